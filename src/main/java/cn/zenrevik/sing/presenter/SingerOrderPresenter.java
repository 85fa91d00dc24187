/*
 * Pages singer lists for a fragment in three ways: the hot list, a category list, or a keyword
 * search within a category. Each load reads the shared pageIndex, pageSize and category, and
 * handleSingerPage turns the returned total into a page count before handing the data and a
 * 1-based page number to the view. setCategory is the single entry that picks which load runs, so
 * the paging methods call it to refetch.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;
import android.text.TextUtils;

import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.iviews.ISingerOrderFragment;

import rx.Subscription;
import rx.functions.Action1;

public class SingerOrderPresenter extends BasePresenter<ISingerOrderFragment> {
	/**
	 * Caps the total used for hot and category lists; searches are not capped.
	 */
	private final static int MAX_TOTAL=100;
	/**
	 * 21 items per page, shown three by seven.
	 */
	private int pageSize=21;//一页3*7
	private String keyword="";
	private int pageIndex=0;
	private String category="hot";
	/**
	 * Set from each returned total; clearFilter and reloadFirstPage set it to 0 until the next
	 * page arrives.
	 */
	private int pageCount=1;


	public SingerOrderPresenter(Activity activity, ISingerOrderFragment singerOrderFragment) {
		super(activity, singerOrderFragment);
	}

	public void loadHotSingers() {
		Subscription subscription=SingDataRepository.getHotSingerList(pageIndex, pageSize).subscribe(new Action1<PagedData<ImageObject>>() {
			@Override
			public void call(PagedData<ImageObject> o) {
				onSuccess(o);
			}
			public void onSuccess(PagedData<ImageObject> info) {
				if(info!=null) {
					handleSingerPage(info);
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable o) {
				onError(o);
			}
			public void onError(Throwable throwable) {
				mView.loadFail(throwable);
			}
		});
		addSubscribe(subscription);
	}

	public void loadCategorySingers() {
		Subscription subscription=SingDataRepository.getSingerList(category,pageIndex, pageSize).subscribe(new Action1<PagedData<ImageObject>>() {
			@Override
			public void call(PagedData<ImageObject> o) {
				onSuccess(o);
			}
			public void onSuccess(PagedData<ImageObject> singerPagedData) {
				if(singerPagedData!=null) {
					handleSingerPage(singerPagedData);
				}
			}

		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable o) {
				onError(o);
			}
			public void onError(Throwable throwable) {
				mView.loadFail(throwable);
			}

		});
		addSubscribe(subscription);
	}

	/**
	 * Example: a total of 250 is capped to 100, and 100 / 21 leaves 16, so 4 + 1 = 5 pages.
	 */
	private void handleSingerPage(PagedData<ImageObject>singerPagedData){
		int total=singerPagedData.total;
		total=total>MAX_TOTAL?MAX_TOTAL:total;
		pageCount=total%pageSize==0?total/pageSize:total/pageSize+1;
		mView.loadSingerListSuccess(singerPagedData.data, pageIndex+1, pageCount);
	}

	public void searchSingers() {
		Subscription subscription=SingDataRepository.getSingerListByKeyword(category,
				keyword, pageIndex, pageSize).subscribe(new Action1<PagedData<ImageObject>>() {
			@Override
			public void call(PagedData<ImageObject> o) {
				onSuccess(o);
			}
			public void onSuccess(PagedData<ImageObject> singerPagedData) {
				if(singerPagedData!=null) {
					int total=singerPagedData.total;
					// Same rounding up as handleSingerPage but on the raw total: 250 / 21 leaves
					// 19, giving 12 pages.
					pageCount = total%pageSize==0?total/pageSize:total/pageSize+1;
					mView.loadSingerListSuccess(singerPagedData.data, pageIndex+1, pageCount);
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable o) {
				onError(o);
			}
			public void onError(Throwable throwable) {
				mView.loadFail(throwable);
			}
		});
		addSubscribe(subscription);
	}

	public void setKeyword(String keyword) {
		this.keyword=keyword;
	}
	public void setCategory(String category) {
		// A new category clears the keyword and resets paging before loading; the same category
		// keeps them.
		if(!category.equals(this.category)) {
			this.category = category;
			clearFilter();
		}
		// "hot" always loads the hot list and ignores any keyword.
		if(this.category.equals("hot")){
			loadHotSingers();
		}else{
			if(TextUtils.isEmpty(keyword)){
				loadCategorySingers();
			}else{
				searchSingers();
			}
		}
	}

	/**
	 * Loads the category list or search even when the category is "hot".
	 */
	public void reloadFirstPage(){
		this.pageIndex=0;
		this.pageCount=0;
		if(TextUtils.isEmpty(keyword)){
			loadCategorySingers();
		}else{
			searchSingers();
		}
	}

	private void clearFilter(){
		this.keyword="";
		this.pageIndex=0;
		this.pageCount=0;
	}

	/**
	 * At page 0 the index stays 0 but the page is still fetched again.
	 */
	public void loadPreviousPage() {
		if(pageIndex>0) {
			pageIndex--;
		}
		setCategory(category);
	}

	public void loadNextPage() {
		// Advances only while pageIndex is not the last page index computed from the previous
		// load.
		if(pageIndex!=pageCount-1) {
			pageIndex++;
			setCategory(category);
		}
	}
	public String getCategory(){
		return category;
	}
}
