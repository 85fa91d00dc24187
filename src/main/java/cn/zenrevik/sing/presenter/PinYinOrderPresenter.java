/*
 * Backs a song-and-singer lookup screen. With an empty search key it loads hot MTVs and hot
 * singers, and otherwise it searches MTVs by song and singers by keyword, one page at a time
 * through SingDataRepository. setSearchKey resets the page counters and starts fresh loads of both
 * lists, and loadMtvs or loadSingers with loadMore true advance a page and append. mtvList gathers
 * MTV results across pages, and lastKey holds the key of the last successful response so load-more
 * requests reuse it. A fixed keyword also makes the view show device and app details.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.iviews.IPinYinOrderFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PinYinOrderPresenter extends BasePresenter<IPinYinOrderFragment> {
    /**
     * Both sizes are 20. defaultPageSize also caps hot MTV paging at 20 pages in loadMtvs.
     */
    private final int pageSize = 20;
    private final int defaultPageSize = 20;
    /**
     * Collects MTV results across pages. This same list instance is handed to the view.
     */
    private List<CompatMtv> mtvList = new ArrayList<>();
    private Subscription searchSubscription;
    /**
     * Page counters start at 0 and are reset by setSearchKey and onDetachView.
     */
    private int mtvPage;
    private Subscription singerSubscription;
    private int singerPage;
    private String searchKey;
    private int totalSingers;
    /**
     * Load-more restores searchKey from this value before requesting the next page.
     */
    private String lastKey;

    public PinYinOrderPresenter(Activity activity, IPinYinOrderFragment view) {
        super(activity, view);
    }

    /**
     * description：加载热门歌手列表
     */
    public void loadHotSingers(final boolean loadMore) {
        Subscription subscription = SingDataRepository.getHotSingerList(singerPage, pageSize).subscribe(
                new Action1<PagedData<ImageObject>>() {
                    @Override
                    public void call(PagedData<ImageObject> data) {
                        // The total is stored so loadSingers can tell when every page has been
                        // fetched.
                        totalSingers = data.total;
                        mView.loadHotSingerListSuccess(data, loadMore);
                        lastKey = searchKey;
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.loadHotSingerListFail();
                    }
                }

        );
        addSubscribe(subscription);
    }

    public void loadHotMtvs(final boolean loadMore) {
        // Hot MTVs are requested with the 0-based mtvPage as it is.
        Subscription mtvSubscription = SingDataRepository.getHotMtvList(mtvPage, defaultPageSize, "pinyin")
                .subscribe(new Action1<List<CompatMtv>>() {
                    @Override
                    public void call(List<CompatMtv> list) {
                        // A fresh load replaces the list, and load-more appends to it.
                        if (!loadMore) {
                            mtvList.clear();
                        }
                        mtvList.addAll(list);
                        lastKey = searchKey;
                        mView.loadHotMtvListSuccess(mtvList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.loadHotMtvListFail();
                    }
                });
        addSubscribe(mtvSubscription);
    }

    public void loadSingersBySearch(final boolean loadMore) {
        // Kept in a field so setSearchKey can remove it from mCompositeSubscription when the key
        // is cleared.
        singerSubscription = SingDataRepository.getSingerListByKeyword("QUANBU_ARTIST", searchKey, singerPage, pageSize).subscribe(
                new Action1<PagedData<ImageObject>>() {
                    @Override
                    public void call(PagedData<ImageObject> data) {
                        totalSingers = data.total;
                        mView.loadSingerListBySearchSuccess(data, loadMore);
                        lastKey = searchKey;
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.loadSingerListBySearchFail();
                        Log2.logTest(throwable.toString());
                    }
                }
        );
        addSubscribe(singerSubscription);
    }

    public void loadMtvsBySearch(final boolean loadMore) {
        // The search request gets mtvPage + 1, so page counter 0 is requested as page 1.
        searchSubscription = SingDataRepository.getMtvListBySong(searchKey, mtvPage + 1, pageSize).subscribe(new Action1<PagedData<CompatMtv>>() {
            @Override
            public void call(PagedData<CompatMtv> data) {
                if (!loadMore) {
                    mtvList.clear();
                }
                lastKey = searchKey;
                mtvList.addAll(data.data);
                // The response's data is swapped for the whole accumulated list, so the view gets
                // every page so far along with this response's paging fields.
                data.data = mtvList;
                mView.loadMtvListBySearchSuccess(data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log2.logTest(throwable.toString());
                mView.loadMtvListBySearchFail();
            }
        });
        addSubscribe(searchSubscription);
    }

    /**
     * description：加载mtv
     *
     * @param loadMore 是否是加载更多
     */
    public void loadMtvs(boolean loadMore) {
        if (loadMore) {
            if (TextUtils.isEmpty(searchKey)) {
                // Hot MTV paging stops once mtvPage reaches 20, and the view is told there is no
                // more data.
                if (mtvPage >= defaultPageSize) {
                    mView.noData();
                    return;
                }
            } else {
                // Search load-more only goes ahead if every page so far came back full. For
                // example, at mtvPage 1 it needs at least 1*20+20 = 40 items.
                if ((mtvList.size()) < (mtvPage * pageSize + pageSize)) return;
            }
            // Restores the key from the last successful load before the page counter moves.
            searchKey = lastKey;
            mView.showMtvLoading();
            mtvPage++;
        }
        if (TextUtils.isEmpty(searchKey)) {
            loadHotMtvs(loadMore);
        } else {
            loadMtvsBySearch(loadMore);
        }
    }

    /**
     * description：加载歌手
     *
     * @param loadMore 是否是加载更多
     */
    public void loadSingers(boolean loadMore) {
        if (loadMore) {
            // For example, with 45 singers, singerPage 1 gives 40 < 45, so the next page loads,
            // and singerPage 2 gives 60 >= 45, which stops. Right after setSearchKey, totalSingers
            // is 0, so load-more does nothing until a response arrives.
            if ((singerPage * pageSize + pageSize) >= totalSingers) return;
            searchKey = lastKey;
            singerPage++;
            mView.singerLoading();
        }
        if (TextUtils.isEmpty(searchKey)) {
            loadHotSingers(loadMore);
        } else {
            loadSingersBySearch(loadMore);
        }
    }

    public void setSearchKey(String searchKey) {
        // Clearing the key removes any pending search subscriptions, which also unsubscribes them,
        // before the hot lists load.
        if (TextUtils.isEmpty(searchKey)) {
            if (singerSubscription != null) {
                mCompositeSubscription.remove(singerSubscription);
            }
            if (searchSubscription != null) {
                mCompositeSubscription.remove(searchSubscription);
            }
        }
        this.searchKey = searchKey;
        this.mtvPage = 0;
        this.singerPage = 0;
        this.totalSingers = 0;
        // Both lists restart at page 0 with loadMore false, which replaces earlier results.
        loadMtvs(false);
        loadSingers(false);
        //检查暗号
        if (searchKey.equalsIgnoreCase("info000")) {
            // SUPPORTED_ABIS exists only from API 21, so older devices fall back to the single
            // CPU_ABI.
            String abi = Build.VERSION.SDK_INT >= 21 ? Arrays.toString(Build.SUPPORTED_ABIS) : Build.CPU_ABI;
            String info = "BRAND:  " + Build.BRAND +
                    "\nMODEL:  " + Build.MODEL +
                    "\n版本:  " + AppContext.versionName +
                    "\nSCREEN:  " + AppContext.screenWidth + "×" + AppContext.screenHeight +
                    "\nCPU_API:  " + abi;
            mView.showInfo(info);
        }
    }

    /**
     * Clears the key, both page counters and the gathered MTVs. lastKey and totalSingers are left
     * as they are.
     */
    @Override
    public void onDetachView() {
        super.onDetachView();
        searchKey = "";
        mtvPage = 0;
        singerPage = 0;
        mtvList.clear();
    }
}
