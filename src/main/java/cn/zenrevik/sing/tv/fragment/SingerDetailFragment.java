/*
 * Shows one singer's songs seven at a time, with previous and next buttons and a "current/total"
 * page label. The HomeBean comes from the host activity's intent and is replaced by the fragment
 * arguments' value when arguments exist. onCreateView builds the list, fills the header through
 * initContent and requests the first page. The presenter replies through onMtvListSuccess, which
 * sets the song count, page count, rows and row numbering. onResume schedules a focus request on
 * the list 100 ms later, and onDestroy cancels it.
 */
package cn.zenrevik.sing.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.BaseMtvAdapter;
import cn.zenrevik.sing.presenter.DetailPresenter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.bean.Singer;
import cn.zenrevik.sing.tv.iviews.IDetailFragment;
import cn.zenrevik.sing.tv.widget.SelectListView;
import cn.zenrevik.sing.tv.widget.dialog.LoadingDialog;
import cn.zenrevik.sing.utils.DisplayOptions;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.SlashHighlighter;
import cn.zenrevik.sing.utils.UrlUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SingerDetailFragment extends BaseFragment implements View.OnClickListener, IDetailFragment {

    protected BaseMtvAdapter detailAdapter;
    /**
     * The page size drives the load requests, the page count and the row numbering offset.
     */
    private static int PAGE_SIZE = 7;

    /**
     * Creates the presenter lazily and caches it in the inherited presenter field.
     */
    protected DetailPresenter getPresenter() {
        if (presenter == null)
            presenter = new DetailPresenter(getActivity(), this);
        return (DetailPresenter) presenter;
    }

    private ImageView circleImage;
    private TextView productNumView;
    private TextView pageIndexView;
    private SelectListView productList;
    protected LoadingDialog loadingDialog;
    protected DisplayImageOptions imageOptions;
    protected HomeBean homeBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("歌手详情页");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base return value is ignored; every lookup uses the inherited rootView, which is
        // also what this method returns.
        super.onCreateView(inflater, container, savedInstanceState);

        pageIndexView = (TextView) rootView.findViewById(R.id.page_index);
        rootView.findViewById(R.id.pre_page).setOnClickListener(this);
        rootView.findViewById(R.id.next_page).setOnClickListener(this);
        productList = (SelectListView) rootView.findViewById(R.id.detail_product_list);
        productList.requestFocus();
        new ListViewSelector(productList, new int[]{R.id.btMtvSing, R.id.btMtvAdd});
        detailAdapter = new BaseMtvAdapter(getActivity());
        detailAdapter.setMiniMode(miniWindow);
        productList.setAdapter(detailAdapter);
        productNumView = (TextView) rootView.findViewById(R.id.detail_product_num);
        initContent();
        // pageIndex is still at its initial value of 1 here, so the first request is page 1.
        loadProducts(pageIndex, PAGE_SIZE);
        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (!miniWindow)
            alreadyOrderLayout.setVisibility(View.VISIBLE);
        pinyinLayout.setVisibility(View.VISIBLE);
    }

    public static SingerDetailFragment newInstance(boolean showWindow, HomeBean homeBean) {
        SingerDetailFragment f = new SingerDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WINDOW_SHOW, showWindow);
        // The key must match the one read in readArguments.
        args.putSerializable("currentImageObject", homeBean);
        f.setArguments(args);
        return f;
    }

    protected void initContent() {
        CharSequence productTitle = null;
        // An order_title from the activity intent sets the page title; in the small window, the
        // singer's name set below replaces it.
        Intent intent = getActivity().getIntent();
        if (intent != null)
            productTitle = intent.getCharSequenceExtra("order_title");
        if (productTitle != null) {
            setTitle(productTitle);
        }

        circleImage = (ImageView) rootView.findViewById(R.id.detail_circle_img);
        if (homeBean != null) {
            if (miniWindow)
                setTitle(homeBean.getTitle());
            if (!TextUtils.isEmpty(homeBean.getTitle()))
                ((TextView) rootView.findViewById(R.id.detail_name)).setText(homeBean.getTitle());
            if (homeBean.getPic1().contains("http://")) {
                ((DetailPresenter) presenter).loadSingerInfo(homeBean.getBangid());
            } else {
                ImageLoader.getInstance().displayImage(UrlUtils.replaceStarHead(homeBean.getPic1(), "300"),
                        circleImage, DisplayOptions.getDefaultOptions(), DisplayOptions.getDisplayListener());
            }
        }
    }

    protected void loadProducts(int page, int pSize) {
        // Without a singer or a presenter nothing is requested and no loading dialog appears.
        if (homeBean != null && presenter != null) {
            showLoading();
            getPresenter().loadMtvListByKey(String.valueOf(homeBean.getBangid()), page, pSize);
        }

    }

    public void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);
        loadingDialog.showLoading();
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return miniWindow ? R.layout.fragment_detail_window : R.layout.fragment_detail;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Intent intent = getActivity().getIntent();
        // The intent value is read first and then overwritten when arguments exist; a bundle
        // without this key sets homeBean to null.
        if (intent != null)
            homeBean = (HomeBean) intent.getSerializableExtra("currentImageObject");
        Bundle arguments = getArguments();
        if (arguments != null)
            homeBean = (HomeBean) arguments.getSerializable("currentImageObject");
        imageOptions = DisplayOptions.getDefaultOptions();
    }

    /**
     * Pages are 1-based; pageCount stays 0 until the first response sets it.
     */
    private int pageIndex = 1;
    private int pageCount;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_page:
                // Increments first and then clamps: with pageCount 3 and pageIndex 3, it becomes
                // 4, is set back to 3 and nothing loads.
                pageIndex++;
                if (pageIndex > pageCount) {
                    pageIndex = pageCount;
                    break;
                }
                loadProducts(pageIndex, PAGE_SIZE);
                break;
            case R.id.pre_page:
                // The first page has no previous page, so page 1 ignores the button.
                if (pageIndex > 1) {
                    pageIndex--;
                    loadProducts(pageIndex, PAGE_SIZE);
                }
                break;
        }
    }

    @Override
    public void onMtvListSuccess(PagedData<CompatMtv> pagedData) {
        if (miniWindow)
            productNumView.setText(pagedData.total + "首作品");
        else
            productNumView.setText("/" + pagedData.total + "首");
        updatePageCount(pagedData.page, PAGE_SIZE, pagedData.total);
        detailAdapter.setMtvList(pagedData.data);
        // Rows keep numbering across pages: page 3 starts at base index (3 - 1) * 7 = 14.
        detailAdapter.setBaseIndex((pagedData.page - 1) * PAGE_SIZE);
        detailAdapter.notifyDataSetChanged();
        hideLoading();

    }

    @Override
    public void loadSingerInfoSuc(Singer singer) {
        ImageLoader.getInstance().displayImage(singer.getBig_pic(), circleImage, imageOptions);
    }

    private Subscription subscription;

    @Override
    public void onResume() {
        super.onResume();
        // The subscription is kept after the timer fires, so only the first resume requests focus.
        if (subscription == null) {
            // give the list focus shortly after the fragment is shown
            subscription = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {

                        @Override
                        public void call(Long aLong) {
                            onTick(aLong);
                        }

                        public void onTick(Long aLong) {
                            productList.requestFocus();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    @Override
    protected void onReload() {
        super.onReload();
        loadProducts(pageIndex, PAGE_SIZE);
    }

    @Override
    public void networkFail(Object obj) {
        // A network failure shows the empty view and dismisses the loading dialog.
        showEmpty("");
        hideLoading();
    }

    @Override
    protected IPresenter createPresenter() {
        return getPresenter();
    }

    private void updatePageCount(int currPage, int pageSize, int totalNum) {
        // Rounds up: a total of 15 gives 2 full pages plus 1, so 3, while 14 gives exactly 2 and 0
        // gives 0. The label then reads, for example, "2/3".
        pageCount = totalNum % pageSize == 0 ? totalNum / pageSize : (totalNum / pageSize) + 1;
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(currPage + "/" + pageCount));
    }
}
