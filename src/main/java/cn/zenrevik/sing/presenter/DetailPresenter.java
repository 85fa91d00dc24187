/*
 * Loads MTV lists and singer details from SingDataRepository as Rx subscriptions registered with
 * addSubscribe, and hands each result to the view. List requests use this presenter's
 * call(Throwable) as their error handler, which reports networkFail. Singer-info errors are
 * swallowed. loadMtvPage fetches a whole topic list and cuts the requested page out of it locally.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.bean.Singer;
import cn.zenrevik.sing.tv.iviews.IDetailFragment;

import java.util.List;

import rx.functions.Action1;

public class DetailPresenter extends NetworkPresenter<IDetailFragment> {

	public DetailPresenter(Activity activity, IDetailFragment view) {
		super(activity, view);
	}
	public void loadMtvListByKey(String key, final int page, final int pageSize){

		addSubscribe(SingDataRepository.getMtvListBySinger(key, page, pageSize)
		.subscribe(new Action1<PagedData<CompatMtv>>() {
			@Override
			public void call(PagedData<CompatMtv> rsc) {
				handlePage(rsc);
			}

			private void handlePage(PagedData<CompatMtv> rsc) {
				mView.onMtvListSuccess(rsc);
			}
		},this));
	}

	public void loadMtvListByType(String type, final int page, final int pageSize) {
		addSubscribe(SingDataRepository.getMtvList(type, page, pageSize)
		.subscribe(new Action1<PagedData<CompatMtv>>() {
			@Override
			public void call(PagedData<CompatMtv> rsc) {
				handlePage(rsc);
			}

			private void handlePage(PagedData<CompatMtv> rsc) {
				mView.onMtvListSuccess(rsc);
			}
		},this));
	}

	public void showError(Throwable throwable) {
		mView.networkFail(throwable);
	}

	public void loadMtvPage(long typeId, final int page,final int pageSize) {
		addSubscribe(SingDataRepository.getTopicList(typeId)
		.subscribe(new Action1<List<CompatMtv>>() {
			@Override
			public void call(List<CompatMtv> rsc) {
				handleList(rsc);
			}

			private void handleList(List<CompatMtv> datas) {

				try {
					int tot = datas.size();
					int toIndex = page * pageSize;
					if(toIndex > tot){
						toIndex = tot;
					}
					// Pages are 1-based: 20 items, page 3 and size 7 give indexes 14 to 20, i.e. 6
					// items. A page past the end or a page below 1 makes subList throw; the
					// exception is only logged and the view gets no callback.
					List<CompatMtv> data = datas.subList((page - 1) * pageSize,toIndex);
					// An empty page also produces no callback.
					if (data.size() > 0){
						PagedData<CompatMtv> rsc = new PagedData<>();
						rsc.page = page;
						// total is the size of the whole list, not of this page.
						rsc.total = datas.size();
						rsc.data = data;
						mView.onMtvListSuccess(rsc);
					}
				}catch (Exception e){
					Log2.logException(e);
				}

			}
		},this));

	}

	/**
	 * Error handler passed as this to the three list subscriptions.
	 */
	@Override
	public void call(Throwable throwable) {
		showError(throwable);
	}



	public void loadSingerInfo(int singerId) {
		addSubscribe(SingDataRepository.getSingerInfo(singerId+"")
		.subscribe(new Action1<Singer>() {
			@Override
			public void call(Singer singer) {
				handleSinger(singer);
			}

			private void handleSinger(Singer singer) {
				mView.loadSingerInfoSuc(singer);
			}
		},new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				handleError(throwable);
			}

			// Errors from the singer lookup are dropped, so the view receives no callback on
			// failure.
			private void handleError(Throwable throwable) {

			}
		}));
	}
}
