/*
 * Loads one page of MTVs for a language, using a 0-based page and a resettable page size. The view
 * receives page + 1 and a totalPages value computed from the reply. A null reply or an error goes
 * to networkFail. setLanguage reloads from page 0 only when the language actually changes, and
 * nextPage stops at the last known page.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.iviews.ILanguageOrderFragment;

import rx.functions.Action1;

public class LanguageOrderPresenter extends NetworkPresenter<ILanguageOrderFragment> {

    private  int pageSize=7;
    private String language = "";
    private int page = 0;
    private int totalPages = 0;

    public LanguageOrderPresenter(Activity activity, ILanguageOrderFragment view) {
        super(activity, view);
    }

    public void loadMtvList() {
        addSubscribe(SingDataRepository.getMtvListByLang(language, page, pageSize)
        .subscribe(new Action1<PagedData<CompatMtv>>() {
            @Override
            public void call(PagedData<CompatMtv> rsc) {
                handlePage(rsc);
            }

            private void handlePage(PagedData<CompatMtv> rsc) {
                int total;
                if (rsc != null){
                    total = rsc.total;
                    // Rounds up: 15 items with size 7 give 3 pages, 14 give 2.
                    totalPages = total % pageSize == 0 ? total/pageSize : total/pageSize+1;
                    mView.loadMtvListByLanguageSuccess(rsc.data,page+1,totalPages,pageSize);
                }else {
                    mView.networkFail(null);
                }

            }
        },this));
    }

    public void showError(Throwable throwable) {
        mView.networkFail(throwable);
    }

    /**
     * Sets the page size to i. It takes effect on the next load.
     */
    public void resetPageSize(int i) {
        this.pageSize=i;
    }

    @Override
    public void call(Throwable throwable) {
        showError(throwable);
    }

    /**
     * Reloads even when already on page 0, refreshing the first page.
     */
    public void prevPage() {
        if (page > 0) {
            page--;
        }
        loadMtvList();
    }

    public void nextPage() {
        // totalPages stays 0 until a load succeeds, so no page follows until then.
        if (page < totalPages - 1) {
            page++;
            loadMtvList();
        }
    }
    public void setLanguage(String language){
        if(!this.language.equals(language)){
            this.language = language;
            page = 0;
            loadMtvList();
        }
    }
}
