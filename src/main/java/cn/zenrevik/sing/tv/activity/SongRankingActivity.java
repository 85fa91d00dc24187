/*
 * Shows the hot song ranking in a three-column vertical TV grid, with a highlight frame that
 * follows the selected item. onCreate binds the views, wires the two top buttons and the adapter,
 * checks the network, and loads rankings from SingDataRepository. When the data arrives, the first
 * grid cell gets focus after a short delay. If loading fails, focus goes to the ordered-songs
 * button instead. mainUpView moves the highlight on item selection, and the highlight's scale
 * resets when either top button gains or loses focus.
 */
package cn.zenrevik.sing.tv.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.RankingAdapter;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.RankingBean;
import cn.zenrevik.sing.tv.widget.AlreadyOrderLayout;
import cn.zenrevik.sing.tv.widget.PinyinLayout;
import cn.zenrevik.sing.tv.widget.border.MainUpView;
import cn.zenrevik.sing.tv.widget.border.bridge.RecyclerViewBridge;
import cn.zenrevik.sing.tv.widget.border.recycle.GridLayoutManagerTV;
import cn.zenrevik.sing.tv.widget.border.recycle.OnItemSelectListener;
import cn.zenrevik.sing.tv.widget.border.recycle.RecyclerViewTV;
import cn.zenrevik.sing.utils.AppNavigator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SongRankingActivity extends BaseActivity implements View.OnFocusChangeListener {

    public RecyclerViewTV recyclerView;
    protected MainUpView mainUpView;
    public RecyclerViewBridge effectBridge;
    /**
     * Holds the last selected grid item. It is passed as the old view so the highlight animates
     * away from it, and it is shrunk back in onFocusChange.
     */
    protected View focusedView;
    public GridLayoutManagerTV layoutManager;
    protected AlreadyOrderLayout alreadyOrderLayout;
    protected TextView titleView;
    protected PinyinLayout pinyinLayout;
    /**
     * Kept so that onDestroy can cancel a pending load. Each call to loadRankingData overwrites
     * it, so only the latest load is cancelled.
     */
    private Subscription subscription;
    private RankingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first onResume, so the analytics page start already uses this name.
        setPageName("热门榜单");
        setContentView(R.layout.activity_song_menu);
        // The order matters: bindViews creates recyclerView and mainUpView, initViews finds
        // titleView, and initAdapter uses all three.
        bindViews();
        initViews();
        initAdapter();
        initView();
        // checkNetwork only shows a dialog, so the load below starts regardless. reloadData
        // repeats the load after the network returns.
        checkNetwork();
        loadRankingData();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        loadRankingData();
    }

    private void initViews() {
        alreadyOrderLayout = (AlreadyOrderLayout) findViewById(R.id.to_already_order);
        alreadyOrderLayout.setVisibility(View.VISIBLE);
        pinyinLayout = (PinyinLayout) findViewById(R.id.to_pinyin_order);
        // 返回键
        ImageView backImage = (ImageView) findViewById(R.id.bar_back_image);
        // In remote-control mode the back image is hidden but keeps its space. In touch mode,
        // tapping it closes the activity.
        if (!AppContext.touchMode) {
            backImage.setVisibility(View.INVISIBLE);
        } else if (backImage != null) {
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        pinyinLayout.setVisibility(View.VISIBLE);
        if (pinyinLayout != null) {
            pinyinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openPinYinOrder(SongRankingActivity.this);
                }
            });
        }
        titleView = (TextView) findViewById(R.id.bar_title);
        // Both top buttons send focus changes to onFocusChange below.
        alreadyOrderLayout.setOnAlreadyFocusChangeListener(this);

        pinyinLayout.setOnPinyinFocusChangeListener(this);
    }

    /**
     * init adapter
     */
    public void initAdapter() {
        titleView.setText("热门榜单");
        adapter = new RankingAdapter(this);

        // item选中监听
        adapter.setItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelect(View view, int position, boolean hasFocus) {
                // Scale 1.2 enlarges the newly selected item, and the previous focusedView is
                // passed so the frame moves from it.
                mainUpView.setFocusView(view, focusedView, 1.2f);
                focusedView = view;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hook for subclasses, run after initAdapter. Does nothing here.
     */
    protected void initView() {
    }

    protected void loadRankingData() {
        subscription = SingDataRepository.getSongRanking().subscribe(new Action1<List<RankingBean>>() {
            @Override
            public void call(final List<RankingBean> rankings) {
                adapter.setRankings(rankings);
                // The 200 ms wait gives the grid time to lay out the new rows so that
                // getChildAt(0) can return the first cell. The null check skips the focus request
                // when no child exists yet.
                Observable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // An empty ranking list leaves focus where it is.
                        if (rankings.size() > 0) {
                            View child = layoutManager.getChildAt(0);
                            if (child != null) {
                                child.requestFocus();
                            }
                        }
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a load error focus moves to the ordered-songs button, so a remote user still
                // has a focused control.
                alreadyOrderLayout.requestFocus();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void bindViews() {
        recyclerView = (RecyclerViewTV) findViewById(R.id.song_menu_recycle);
        mainUpView = (MainUpView) findViewById(R.id.song_menu_mainUpView);
        // The bridge is installed and then read back as effectBridge, which onFocusChange uses to
        // reset the highlight's scale.
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();
        // The frame is drawn with a transparent colour resource and a padding of 4 px on each
        // side, and moves in 100 ms.
        mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
        effectBridge.setTranDurAnimTime(100);
        mainUpView.setDrawUpRectPadding(new Rect(4, 4, 4, 4));
        // Three spans in a vertical grid. The RecyclerView itself is not focusable, so focus lands
        // on its items.
        layoutManager = new GridLayoutManagerTV(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window regains focus the top buttons are made focusable again. Losing
        // focus changes nothing.
        if (hasFocus) {
            setTopFocusable(true);
        }
    }

    void setTopFocusable(boolean focusable) {
        alreadyOrderLayout.setFocusable(focusable);
        pinyinLayout.setFocusable(focusable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // When either top button gains or loses focus, the last grid item's highlight returns to
        // scale 1.0.
        switch (v.getId()) {
            case R.id.to_pinyin_order:
            case R.id.to_already_order:
                effectBridge.setFocusView(focusedView, 1.0f);
                break;
        }
    }

}
