/*
 * Drives the home screen: loadHomeData fetches a map of category lists from SingDataRepository,
 * keeps the hot, star and ranking lists, and passes them with the first topic and full-ranking
 * entries to the view. Two RepeatHandler tickers, created by startTickers, advance hotIndex and
 * starIndex while the scrolling flag is set and report the new index to the view. getCurrentHot
 * and getCurrentStar map those indexes back onto the stored lists. checkUpdate separately fetches
 * update info and shows it when the remote version code is higher, and onDetachView stops both
 * tickers.
 */
package cn.zenrevik.sing.presenter;

import android.text.TextUtils;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.RepeatHandler;
import cn.zenrevik.sing.mode.ListParser;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.activity.MainActivity;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.UpdateInfo;
import cn.zenrevik.sing.tv.iviews.IMainView;

import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class MainPresenter extends BasePresenter<IMainView> {
    private List<HomeBean> hotList;
    private List<HomeBean> starList;
    private List<HomeBean> rankingList;
    /**
     * These counters only ever grow, through the tickers or the setters below. They are wrapped
     * onto the list size only when an item is read.
     */
    private int hotIndex;
    private int starIndex;
    /**
     * Gates both tickers. It is false by default, so no item changes until resumeScrolling is
     * called.
     */
    private boolean scrolling;

    /**
     * Created lazily in startTickers. While a ticker is non-null it is not created again.
     */
    private RepeatHandler hotTicker;
    private RepeatHandler starTicker;

    public MainPresenter(MainActivity activity, IMainView view) {
        super(activity, view);
    }

    /**
     * description：加载首页数据
     */
    public void loadHomeData() {
        addSubscribe(SingDataRepository.getMainData().subscribe(new Action1<Map<String, List<HomeBean>>>() {
            @Override
            public void call(Map<String, List<HomeBean>> map) {
                // The lists are kept by reference so the getters can index into them on later
                // ticks.
                hotList = map.get(ListParser.HOT_CATEGORY);
                starList = map.get(ListParser.STAR_CATEGORY);
                rankingList = map.get(ListParser.RANKING_CATEGORY);

                List<HomeBean> topicList = map.get(ListParser.TOPIC_CATEGORY);
                List<HomeBean> rankingAllList = map.get(ListParser.RANKING_ALL_CATEGORY);

                // Only the first topic and full-ranking entries reach the view. An empty list
                // gives null instead.
                HomeBean topicBean = topicList.size() > 0 ? topicList.get(0) : null;
                HomeBean rankingAllBean = rankingAllList.size() > 0 ? rankingAllList.get(0) : null;

                mView.loadView(hotList, starList, rankingList, topicBean, rankingAllBean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only the throwable's text is passed to the view.
                mView.loadError(throwable.toString());
            }
        }));
    }

    /**
     * The next tick increments from the value set here.
     */
    public void setHotIndex(int hotIndex) {
        this.hotIndex = hotIndex;
    }

    public void setStarIndex(int starIndex) {
        this.starIndex = starIndex;
    }

    public HomeBean getCurrentHot() {
        // hotIndex keeps growing, and the modulo wraps it onto the list. For example, index 7 with
        // 3 items gives item 1. An empty list gives null.
        return hotList == null || hotList.isEmpty() ? null : hotList.get(hotIndex % hotList.size());
    }

    public HomeBean getCurrentStar() {
        // Same wrap-around for starIndex, applied to starList.
        return starList == null || starList.isEmpty() ? null : starList.get(starIndex % starList.size());
    }

    /**
     * A second call while the tickers exist leaves them running unchanged. Per the interval
     * comments, hot items move every 3 s and star items every 6 s.
     */
    public void startTickers() {
        if (hotTicker == null) {
            hotTicker = new RepeatHandler();
            hotTicker.startRepeating(hotRunnable);
            hotTicker.interval = 3000; //3s间隔
        }
        if (starTicker == null) {
            starTicker = new RepeatHandler();
            starTicker.startRepeating(starRunnable);
            starTicker.interval = 6000; //6s间隔
        }
    }

    @Override
    public void onDetachView() {
        super.onDetachView();
        // Stopping the tickers keeps the runnables from calling into a detached view.
        if (starTicker != null) {
            starTicker.stopRepeating();
            starTicker = null;
        }
        if (hotTicker != null) {
            hotTicker.stopRepeating();
            hotList = null;
        }
    }

    public void pauseScrolling() {
        scrolling = false;
    }

    public void resumeScrolling() {
        scrolling = true;
    }

    /**
     * While scrolling is paused a tick does nothing, so the index does not advance. The view gets
     * the raw index and can read the item through getCurrentHot.
     */
    private Runnable hotRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrolling) {
                hotIndex++;
                mView.changeHot(hotIndex);
            }
        }
    };

    /**
     * This works like hotRunnable, but for starIndex and changeStar.
     */
    private Runnable starRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrolling) {
                starIndex++;
                mView.changeStar(starIndex);
            }
        }
    };

    /**
     * Update failures are ignored, so a failed check never reaches the view.
     */
    public void checkUpdate() {
        Subscription subscription = SingDataRepository.getUpdateInfo().subscribe(new Action1<UpdateInfo>() {
            @Override
            public void call(UpdateInfo updateInfo) {
                // An update is shown only if the server sends a non-empty version code, sets the
                // update flag, and its code is a greater number than the local version code.
                if (!TextUtils.isEmpty(updateInfo.getVersionCode())) {
                    // The code is parsed as a long after trimming. For example, " 105 " becomes
                    // 105, and against a local code of 104 compareTo is 1, so the update is shown.
                    int compareTo = Long.valueOf(updateInfo.getVersionCode().trim()).compareTo((long) AppContext.versionCode);
                    if (updateInfo.isUpdate() && compareTo > 0) {
                        mView.showUpdate(updateInfo);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        addSubscribe(subscription);
    }
}
