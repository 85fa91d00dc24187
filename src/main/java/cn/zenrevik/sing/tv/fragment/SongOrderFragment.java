/*
 * Runs the main song-order page: a paged song list plus entry buttons for the pinyin, singer,
 * language and history ordering screens. Those screens open as in-window fragments in the mini
 * window, or through AppNavigator otherwise. SongOrderPresenter starts loading after the activity
 * is created and on reload, and answers through startLoad, reload and loadFail. A MainUpView frame
 * follows focus across buttons and list rows, driven by onFocusChange and the ListViewSelector
 * callbacks. In the mini window, onResume and delayRequestFocus together hold back the back
 * button's focus and return focus to the entry button last used.
 */
package cn.zenrevik.sing.tv.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.SongOrderAdapter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.SongOrderPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.iviews.ISongOrderFragment;
import cn.zenrevik.sing.tv.widget.LoadingImage;
import cn.zenrevik.sing.tv.widget.border.ListViewTV;
import cn.zenrevik.sing.tv.widget.border.MainUpView;
import cn.zenrevik.sing.tv.widget.border.bridge.EffectNoDrawBridge;
import cn.zenrevik.sing.tv.widget.border.bridge.OpenEffectBridge;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.SlashHighlighter;

import java.util.List;

/**
 * 点歌主页
 */
public class SongOrderFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, ISongOrderFragment {
    private ListViewTV songList;
    private SongOrderAdapter songAdapter;


    private OpenEffectBridge effectBridge;
    /**
     * The view the focus frame currently surrounds. focusView passes it as the frame's starting
     * point.
     */
    private View focusedView;
    private MainUpView mainUpView;
    private ListViewSelector selectionHelper;
    private boolean firstSelection = true;// the first selection of row 0 does not move the focus frame

    private ImageView starOrderButton;
    private ImageView languageButton;
    private ImageView historyButton;
    private ImageView pinYinOrderButton;


    private TextView prePageView;
    private TextView nextPageView;
    private TextView pageIndexView;
    private View pageLayout;
    private LoadingImage loadingImage;

    @Override
    protected IPresenter createPresenter() {
        return getPresenter();
    }

    public static SongOrderFragment newInstance(boolean showWindow) {
        SongOrderFragment fragment = new SongOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseFragment.KEY_WINDOW_SHOW, showWindow);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Views are bound here. onActivityCreated runs after this and starts the first load, so the
     * adapter exists before data arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SongOrderPresenter) presenter).loadSongs();
    }

    @Override
    protected void onReload() {
        super.onReload();
        ((SongOrderPresenter) presenter).loadSongs();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        setPageName("点歌台");
        // Mini-window pages hold five songs. reload later receives the page size back and uses it
        // for the row base index.
        if (miniWindow) {
            ((SongOrderPresenter) presenter).setPageSize(5);
        }
    }

    private void bindViews() {
        songList = (ListViewTV) rootView.findViewById(R.id.song_order_list);

        pinYinOrderButton = (ImageView) rootView.findViewById(R.id.song_pinYin_order);
        pinYinOrderButton.setOnClickListener(this);
        pinYinOrderButton.setOnFocusChangeListener(this);

        historyButton = (ImageView) rootView.findViewById(R.id.song_order_history);
        historyButton.setOnClickListener(this);
        historyButton.setOnFocusChangeListener(this);

        starOrderButton = (ImageView) rootView.findViewById(R.id.song_star_order);
        starOrderButton.setOnFocusChangeListener(this);
        starOrderButton.setOnClickListener(this);

        languageButton = (ImageView) rootView.findViewById(R.id.song_language_order);
        languageButton.setOnFocusChangeListener(this);
        languageButton.setOnClickListener(this);

        prePageView = (TextView) rootView.findViewById(R.id.pre_page);
        nextPageView = (TextView) rootView.findViewById(R.id.next_page);
        prePageView.setOnClickListener(SongOrderFragment.this);
        nextPageView.setOnClickListener(SongOrderFragment.this);
        prePageView.setOnFocusChangeListener(this);
        nextPageView.setOnFocusChangeListener(this);


        pageIndexView = (TextView) rootView.findViewById(R.id.page_index);
        pageLayout = rootView.findViewById(R.id.page_layout);
        loadingImage = (LoadingImage)rootView.findViewById(R.id.loading_image);

        songAdapter = new SongOrderAdapter(activity, (SongOrderPresenter) presenter);
        songAdapter.setMiniMode(miniWindow);
        songList.setAdapter(songAdapter);
        // The helper is given the ids of the two per-row buttons and reports row selection and
        // list focus changes through the listeners below.
        selectionHelper = new ListViewSelector(songList, new int[]{R.id.btMtvSing, R.id.btMtvAdd});
        selectionHelper.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && firstSelection) {
                    firstSelection = false;
                } else {
                    focusView(view, 1.0f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        selectionHelper.setFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                onListFocusChanged(hasFocus);

            }
        });
        initEffectBridge();
    }

    @Override
    public void initViews() {
        super.initViews();
        // On the full page the already-ordered area is shown but stays unfocusable until
        // delayRequestFocus(0), and left from it goes to the singer button. In the mini window the
        // back image stays unfocusable until the first delayed focus.
        if (!miniWindow) {
            alreadyOrderLayout.setVisibility(View.VISIBLE);
            alreadyOrderLayout.setFocusable(false);
            alreadyOrderLayout.setOnAlreadyFocusChangeListener(this);
            alreadyOrderLayout.setNextFocusLeftId(R.id.song_star_order);
        } else {
            if (!hasDelayedFocus) {
                backImage.setFocusable(false);
            }
        }
        // The back image also moves the focus frame through onFocusChange.
        backImage.setOnFocusChangeListener(this);
        setTitle("点歌台");
    }

    private void initEffectBridge() {
        mainUpView = (MainUpView) rootView.findViewById(R.id.song_order_mainUpView);
        effectBridge = (OpenEffectBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(150);
        // On API 17 the bridge is replaced by EffectNoDrawBridge with a transparent frame and
        // 4-pixel padding. Other versions keep the layout's bridge with an animation time of 150.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initNoDrawBridge();
        }
    }


    @SuppressWarnings("deprecation")
    private void focusView(View v, float scale) {
        if (v != null) {
            v.bringToFront();
        }
        mainUpView.setFocusView(v, focusedView, scale);
        focusedView = v;
    }

    private void initNoDrawBridge() {
        effectBridge = new EffectNoDrawBridge();
        effectBridge.setTranDurAnimTime(150);
        mainUpView.setEffectBridge(effectBridge);
        mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
        mainUpView.setDrawUpRectPadding(new Rect(4, 4, 4, 4));
    }


    protected SongOrderPresenter getPresenter() {
        if (presenter == null) {
            this.presenter = new SongOrderPresenter(activity, this);
        }
        return (SongOrderPresenter) presenter;
    }

    @Override
    protected int getLayoutId() {
        return miniWindow?  R.layout.fragment_song_order_window:R.layout.fragment_song_order;
    }

    @Override
    public void reload(List<CompatMtv> mtvs, int current, int totalPageCount, int pageSize) {
        if(pageLayout.getVisibility()!= View.VISIBLE){
            pageLayout.setVisibility(View.VISIBLE);
        }
        loadingImage.setVisibility(View.GONE);
        songAdapter.setMtvList(mtvs);
        songAdapter.setBaseIndex((current - 1) * pageSize);
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(current + "/" + totalPageCount));
    }

    @Override
    public void loadFail() {
        loadingImage.setVisibility(View.GONE);
        showEmpty(activity.getString(R.string.error_data));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.bar_back_image:
            case R.id.to_already_order:
            case R.id.next_page:
            case R.id.pre_page:
                if (hasFocus) {
                    mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
                    focusView(v, 1.0f);
                }
                break;
            default:
                if (hasFocus) {
                    mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
                    focusView(v, 1.2f);
                }
                break;
        }
    }


    /**
     * Entering the list jumps the frame to the selected row with zero animation time. Leaving sets
     * 200, so the next move outside the list is animated.
     */
    private void onListFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
            effectBridge.setTranDurAnimTime(0);
            View view = songList.getSelectedView();
            if (view != null) {
                focusView(view, 1.0f);
            }

        } else {
            effectBridge.setTranDurAnimTime(200);
        }
    }

    /**
     * Id of the entry button used to open an in-window screen; delayRequestFocus focuses it when
     * the page comes back. It stays -1 until onResume sets the pinyin button as the default.
     */
    private int lastClickedId = -1;

    /**
     * Entry buttons open their screen in the window and record themselves there, or go through
     * AppNavigator on the full page. Page buttons ask the presenter for the next or previous page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_page: {
                ((SongOrderPresenter) presenter).nextPage();
                break;
            }
            case R.id.song_pinYin_order: {
                if (miniWindow) {
                    this.lastClickedId = v.getId();
                    showFragment(PinYinOrderFragment.newInstance(true));
                } else {
                    AppNavigator.openPinYinOrder(activity);
                }
                break;
            }
            case R.id.song_star_order: {
                if (miniWindow) {
                    this.lastClickedId = v.getId();
                    showFragment(SingerOrderFragment.newInstance(true));
                } else {
                    AppNavigator.openSingerOrder(activity);
                }
                break;
            }
            case R.id.song_language_order: {
                if (miniWindow) {
                    this.lastClickedId = v.getId();
                    showFragment(LanguageOrderFragment.newInstance(true));
                } else {
                    AppNavigator.openLanguageOrder(activity);
                }
                break;
            }
            case R.id.song_order_history: {
                if (miniWindow) {
                    this.lastClickedId = v.getId();
                    showFragment(HistoryFragment.newInstance(true));
                } else {
                    AppNavigator.openHistory(activity);
                }
                break;
            }
            case R.id.pre_page: {
                ((SongOrderPresenter) presenter).prevPage();
                break;
            }

            default:
                break;
        }

    }
    @Override
    public void onResume() {
        // Each resume disables back-image focus in the mini window and passes index 0 and 300L to
        // the presenter's addDelay; delayRequestFocus handles index 0.
        super.onResume();
        if (lastClickedId == -1) {
            lastClickedId = R.id.song_pinYin_order;
        }
        if (miniWindow) {
            backImage.setFocusable(false);
        }
        ((SongOrderPresenter) presenter).addDelay(0, 300L);
    }

    /**
     * False until index 0 first arrives. It tells delayRequestFocus whether the page is returning
     * from an in-window screen.
     */
    private boolean hasDelayedFocus = false;

    @Override
    public void delayRequestFocus(int index) {
        switch (index) {
            case 0:
                if (miniWindow) {
                    if (hasDelayedFocus) {
                        focusedView = null;
                        rootView.findViewById(lastClickedId).requestFocus();
                    }
                    backImage.setFocusable(true);
                } else {
                    if (!hasDelayedFocus) {
                        alreadyOrderLayout.setFocusable(true);
                    }
                }
                hasDelayedFocus = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void startLoad() {
        // The spinner stays until reload or loadFail hides it.
        loadingImage.setVisibility(View.VISIBLE);
    }
}
