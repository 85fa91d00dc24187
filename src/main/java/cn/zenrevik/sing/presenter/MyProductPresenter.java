/*
 * Pages through locally recorded songs held by KSingLocalRecordHelper, ten per page, and can
 * delete one record and its recording file before reloading. loadPageData deletes, counts and
 * queries on an io thread, then gives a PagedData to the view on the main thread. currentPage and
 * totalCount track the position. prevPage and nextPage move within bounds and reload, while
 * reloadPage and deleteRecordAndReload reuse the current page.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.database.KSingLocalRecordHelper;
import cn.zenrevik.sing.tv.iviews.IMyProductFragment;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyProductPresenter extends BasePresenter<IMyProductFragment> {
    private static final int ITEM_PER_PAGE = 10;
    /**
     * Page numbers start at 1.
     */
    private int currentPage = 1;
    /**
     * Set by each load. While it is still -1, nextPage's check fails, so no paging happens before
     * the first count.
     */
    private int totalCount = -1;

    public MyProductPresenter(Activity activity, IMyProductFragment view) {
        super(activity, view);
    }

    public void reloadPage() {
        loadPage(currentPage, ITEM_PER_PAGE);
    }

    public void loadPage(int page, int pageSize) {
        loadPageData(page, pageSize, null, false);
    }

    public void deleteRecordAndReload(final KSingLocalRecord record) {
        loadPageData(currentPage, ITEM_PER_PAGE, record, true);
    }

    /**
     * The view is always told ITEM_PER_PAGE as the page size, even when loadPage passes a
     * different pageSize.
     */
    public void loadPageData(final int page, final int pageSize,
                             final KSingLocalRecord record, final boolean deleteRecord) {
        Observable.create(new Observable.OnSubscribe<PagedData<KSingLocalRecord>>() {
            @Override
            public void call(Subscriber<? super PagedData<KSingLocalRecord>> subscriber) {
                try {
                    if (deleteRecord) {
                        // With a null record, the call returns before anything is emitted, so
                        // neither view callback runs.
                        if (record == null) {
                            return;
                        }
                        //删除记录
                        KSingLocalRecordHelper.delete(record);
                        //删除录音文件
                        FileUtils.deleteRecursive(record.file);
                    }
                    //查询结果
                    totalCount = (int) KSingLocalRecordHelper.count();
                    PagedData<KSingLocalRecord> data = new PagedData<>();
                    data.page = page;
                    data.total = totalCount;
                    // With no records, the page query is skipped and an empty list is sent.
                    if (data.total > 0) {
                        // For example, page 3 with pageSize 10 gives offset 20, and page 1 or
                        // lower gives 0.
                        int offset = page > 1 ? (page - 1) * pageSize : 0;
                        data.data = KSingLocalRecordHelper.queryPage(offset, pageSize);
                    } else {
                        data.data = new ArrayList<>();
                    }
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                    Log2.logException(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PagedData<KSingLocalRecord>>() {
                               @Override
                               public void call(PagedData<KSingLocalRecord> data) {
                                   // A null result is handled the same way as an error.
                                   if (data != null) {
                                       mView.loadDataSuccess(data, ITEM_PER_PAGE);
                                   } else {
                                       mView.loadDataFail();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.loadDataFail();
                            }
                        });
    }

    public void prevPage() {
        // Never goes below page 1.
        if (currentPage > 1) {
            currentPage--;
            loadPage(currentPage, ITEM_PER_PAGE);
        }
    }

    public void nextPage() {
        // For example, with 25 records, page 2 can advance because 20 < 25, but page 3 cannot
        // because 30 is not less than 25.
        if (currentPage * ITEM_PER_PAGE < totalCount) {
            currentPage++;
            loadPage(currentPage, ITEM_PER_PAGE);
        }
    }
}
