/*
 * Shows the singing history as a paged list of six entries per page, in a full-screen or
 * mini-window layout. The HistoryPresenter is created through createPresenter and is asked for the
 * first page once the views are bound. It answers through reload with a page of data, or through
 * historyEmpty, which swaps the list for an empty prompt. Button clicks for paging, queueing
 * everything, clearing and jumping to the ordered list go to the presenter or to navigation. On
 * the first resume, a one-shot timer moves focus to the list.
 */
package cn.zenrevik.sing.tv.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.HistoryAdapter;
import cn.zenrevik.sing.presenter.HistoryPresenter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.MtvHistory;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.iviews.IHistoryFragment;
import cn.zenrevik.sing.tv.widget.SelectListView;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DialogUtils;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.SlashHighlighter;
import cn.zenrevik.sing.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, IHistoryFragment {

    private SelectListView listView;

    private HistoryAdapter adapter;

    private TextView pageIndexView;

    private Subscription timerSubscription;

    private View pageLayout;
    private LinearLayout emptyLayout;
    private View toAlreadyView;

    @Override
    protected IPresenter createPresenter() {
        return getHistoryPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("K歌记录");
    }


    /**
     * The flag goes into the arguments so that BaseFragment.readArguments finds it on creation and
     * again when the system recreates the fragment.
     */
    public static HistoryFragment newInstance(boolean miniWindow) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WINDOW_SHOW, miniWindow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // reload and historyEmpty use the adapter and views bound here, so binding comes before
        // the page request.
        bindViews();
        ((HistoryPresenter) presenter).loadPage();
    }

    private void bindViews() {
        pageIndexView = (TextView) rootView.findViewById(R.id.page_index);
        rootView.findViewById(R.id.history_add_already).setOnClickListener(this);
        rootView.findViewById(R.id.history_remove_all).setOnClickListener(this);
        rootView.findViewById(R.id.pre_page).setOnClickListener(this);
        rootView.findViewById(R.id.next_page).setOnClickListener(this);
        pageLayout = rootView.findViewById(R.id.page_layout);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.history_empty);
        toAlreadyView = rootView.findViewById(R.id.history_to_already);
        toAlreadyView.setOnClickListener(this);

        adapter = new HistoryAdapter(getActivity(), (HistoryPresenter) presenter);
        adapter.setMiniMode(miniWindow);
        listView = (SelectListView) rootView.findViewById(R.id.history_listView);
        listView.setAdapter(adapter);
        new ListViewSelector(listView, new int[]{R.id.btMtvSing, R.id.btMtvAdd, R.id.btMtvDelete});
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle("最近唱过");
        // The already-ordered entry is shown only full-screen; the pinyin entry appears in both
        // modes, and pressing down from either one moves focus to the add-all button.
        if (!miniWindow) {
            alreadyOrderLayout.setVisibility(View.VISIBLE);
            alreadyOrderLayout.setNextFocusDownId(R.id.history_add_already);
        }
        pinyinLayout.setVisibility(View.VISIBLE);
        pinyinLayout.setNextFocusDownId(R.id.history_add_already);
    }

    /**
     * Creates the presenter lazily. It is called by createPresenter during BaseFragment.onCreate,
     * where activity is already assigned.
     */
    protected HistoryPresenter getHistoryPresenter() {
        if (presenter == null) {
            presenter = new HistoryPresenter(activity, this);
        }
        return (HistoryPresenter) presenter;
    }

    protected int getLayoutId() {
        // Runs after readArguments, so the mini flag picks the window layout.
        return miniWindow ? R.layout.fragment_history_window : R.layout.fragment_history;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is created once per fragment instance. It fires once, 100 ms later, on the
        // main thread to focus the list; later resumes do not refocus because the field stays
        // non-null.
        if (timerSubscription == null) {
            timerSubscription = Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            listView.requestFocus();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes in case the fragment is destroyed before the timer fires, since its
        // callback touches listView.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    public void reload(PagedData<MtvHistory> pageHistories) {
        // Leaves the empty state if historyEmpty showed it earlier, bringing back the list and the
        // paging bar.
        if(emptyLayout.getVisibility() == View.VISIBLE){
            emptyLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
        // The page size of 6 is fixed here. For page 3 the rows are numbered from a base of
        // (3-1)*6 = 12.
        updatePageIndex(pageHistories.page, 6, pageHistories.total);
        adapter.setBaseIndex((pageHistories.page - 1) * 6);
        adapter.setHistories(pageHistories.data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void historyEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        pageLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // Clearing the adapter makes getCount() return 0, so a later clear-all click shows the
        // toast instead of the dialog.
        adapter.setHistories(null);
        adapter.notifyDataSetChanged();
        toAlreadyView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_page:
                ((HistoryPresenter) presenter).nextPage();
                break;
            case R.id.history_add_already:
                ((HistoryPresenter) presenter).addAllToQueue();
                break;
            // When the list is empty a toast is shown; otherwise clearing happens only from the
            // confirmation dialog's callback.
            case R.id.history_remove_all:
                if (adapter.getCount() == 0) {
                    ToastUtils.showBottomToast("列表已经为空！");
                } else {
                    DialogUtils.showExitDialog(activity, "确定要清空最近唱过吗？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((HistoryPresenter) presenter).clearHistory();
                        }
                    },null,1);
                }
                break;
            case R.id.pre_page:
                ((HistoryPresenter) presenter).prevPage();
                break;
            case R.id.history_to_already:
                // In the mini window the ordered list is reached by popping back; otherwise a new
                // screen is opened.
                if (miniWindow) {
                    goBack();
                } else {
                    AppNavigator.openSongOrder(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rounds up to whole pages: a total of 13 at 6 per page gives 13/6 = 2, plus 1 for the
     * remainder, so 3; a total of 12 gives 2; a total of 0 gives 0.
     */
    private void updatePageIndex(int pageIndex, int pageSize, int total) {
        int pageTotal = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(pageIndex + "/" + pageTotal));
    }
}
