/*
 * Shows the song queue one page at a time and leaves data and paging to AlreadyPresenter. The
 * presenter calls back reload with a page, or alreadyEmpty when there is nothing to show. The page
 * size is handed to the presenter in readArguments. The first loadPage runs at the end of
 * onViewCreated, after registering on EventBus. From then on, each 1001 message reloads the page
 * until onDestroyView. Only the first reload selects the presenter's row and moves focus; later
 * reloads leave the user where they are.
 */
package cn.zenrevik.sing.tv.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.MtvPlaylistAdapter;
import cn.zenrevik.sing.presenter.AlreadyPresenter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.iviews.IAlreadyFragment;
import cn.zenrevik.sing.tv.widget.SelectListView;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.SlashHighlighter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The ordered songs, a page at a time: sing, move to the top, delete. In the mini window over the
 * playback the playing song's row shows the playing icon. The list follows every queue change
 * (event 1001).
 */
public class AlreadyFragment extends BaseFragment implements View.OnClickListener, IAlreadyFragment {
    /**
     * Argument key for whether a song is playing. Its value becomes the adapter's animating flag.
     */
    private static final String KEY_PLAYING = "PLAYING";

    private SelectListView listView;
    private MtvPlaylistAdapter adapter;
    private TextView pageIndexView;
    private View pageLayout;
    private View emptyLayout;
    private View toOrderView;
    private boolean playing;
    /**
     * Stays true until the first reload, so row selection and focus happen once per view.
     */
    private boolean firstLoad = true;

    public static AlreadyFragment newInstance(boolean miniWindow, boolean playing) {
        AlreadyFragment fragment = new AlreadyFragment();
        Bundle args = new Bundle();
        // The mini-window flag is stored under the base class's KEY_WINDOW_SHOW key.
        args.putBoolean(KEY_WINDOW_SHOW, miniWindow);
        args.putBoolean(KEY_PLAYING, playing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IPresenter createPresenter() {
        return new AlreadyPresenter(getActivity(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_already;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("已点歌曲");
    }

    /**
     * The page size also finds the page that holds the current song.
     */
    @Override
    protected void readArguments() {
        super.readArguments();
        if (getArguments() != null) {
            playing = getArguments().getBoolean(KEY_PLAYING, false);
        }
        ((AlreadyPresenter) presenter).setPageSize(miniWindow ? 6 : 7);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle("已点歌曲");
        pinyinLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageIndexView = (TextView) rootView.findViewById(R.id.page_index);
        pageLayout = rootView.findViewById(R.id.page_layout);
        emptyLayout = rootView.findViewById(R.id.already_empty);
        toOrderView = rootView.findViewById(R.id.already_to_order);
        rootView.findViewById(R.id.pre_page).setOnClickListener(this);
        rootView.findViewById(R.id.next_page).setOnClickListener(this);
        toOrderView.setOnClickListener(this);

        adapter = new MtvPlaylistAdapter(getActivity(), (AlreadyPresenter) presenter);
        adapter.setMiniMode(miniWindow);
        // In the mini window over playback, this flag is what makes the adapter show the playing
        // state.
        adapter.setAnimating(playing);
        listView = (SelectListView) rootView.findViewById(R.id.already_list);
        listView.setAdapter(adapter);
        new ListViewSelector(listView, new int[]{R.id.btMtvSing, R.id.btMtvAdd, R.id.btMtvDelete});

        // Registered only after the adapter and views exist, because a 1001 event calls loadPage,
        // whose callbacks use them.
        EventBus.getDefault().register(this);
        ((AlreadyPresenter) presenter).loadPage();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base teardown, so no event reaches this fragment once its views
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * ThreadMode.MAIN delivers the message on the main thread whatever thread posted it, so the
     * reload can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Message message) {
        // 1001: the ordered songs changed
        if (message.what == 1001 && presenter != null) {
            ((AlreadyPresenter) presenter).loadPage();
        }
    }

    @Override
    public void reload(List<CompatMtv> mtvs, long totalCount, int pageNumber) {
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        pageLayout.setVisibility(View.VISIBLE);
        int pageSize = ((AlreadyPresenter) presenter).pageSize;
        // The base index is the queue position of the page's first song. For example, page 3 at 7
        // per page gives 14.
        adapter.setBaseIndex((pageNumber - 1) * pageSize);
        adapter.setMtvList(mtvs);
        // Ceiling division. For example, 15 songs at 7 per page give (15 + 6) / 7 = 3 pages.
        long pageCount = (totalCount + pageSize - 1) / pageSize;
        // Shows the page as "current/total", for example "2/3".
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(pageNumber + "/" + pageCount));
        // The first page shown is the current song's, so its row is selected.
        if (firstLoad) {
            firstLoad = false;
            int position = ((AlreadyPresenter) presenter).getPositionInPage();
            // A negative position, or one past the rows of this page, leaves the list's default
            // selection.
            if (position >= 0 && position < mtvs.size()) {
                listView.setSelection(position);
            }
            // Focus is requested even when no row was selected, so the list still takes the
            // remote's keys.
            requestFocusWhenShown(listView);
        }
    }

    @Override
    public void alreadyEmpty() {
        // Empties the adapter so no stale rows remain if the list is shown again.
        adapter.setMtvList(null);
        listView.setVisibility(View.GONE);
        pageLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // With the list gone, focus goes to the link to the song platform.
        requestFocusWhenShown(toOrderView);
    }

    /**
     * The first page arrives before the view is attached, so the focus waits until it is.
     */
    private static void requestFocusWhenShown(final View view) {
        // Each call queues its own runnable, which runs on the main thread when the view's queue
        // is processed.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_page:
                ((AlreadyPresenter) presenter).prevPage();
                break;
            case R.id.next_page:
                ((AlreadyPresenter) presenter).nextPage();
                break;
            case R.id.already_to_order:
                // The mini window turns to the song platform inside itself.
                if (miniWindow) {
                    showFragment(SongOrderFragment.newInstance(true));
                } else {
                    AppNavigator.openSongOrder(activity);
                }
                break;
            default:
                break;
        }
    }
}
