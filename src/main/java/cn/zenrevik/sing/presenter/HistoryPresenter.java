/*
 * Shows play history six items per page, counting at most maxHistory entries toward paging. The
 * constructor registers this presenter on the default EventBus and onDetachView unregisters it, so
 * a message with what == 1002 reloads the page. Other actions add a song to the queue, delete or
 * clear history, and move history into the local list, with toasts on success.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;
import android.os.Message;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.database.MtvHistoryHelper;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.iviews.IHistoryFragment;
import cn.zenrevik.sing.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryPresenter extends BasePresenter<IHistoryFragment> {

	private int page = 1;
	/**
	 * Shared by every instance; it caps the count used for paging and for the reported total.
	 */
	public static int maxHistory = 200;
	private PagedData<MtvHistory> pagedData;

	public HistoryPresenter(Activity activity, IHistoryFragment view) {
		super(activity, view);
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		pagedData = new PagedData<>();
	}

	/**
	 * With no thread mode given, EventBus delivers this on the posting thread, whatever the
	 * method's name says.
	 */
	@Subscribe
	public void onEventMainThread(Message msg){
		switch (msg.what){
			case 1002:
				loadPage();
				break;
			default:
				break;
		}
	}

	public void addMtv(CompatMtv mtv){
		boolean added = MtvQueue.add(mtv);
		if(added){
			ToastUtils.showBottomToast("添加歌曲成功："+mtv.getName());
		}
	}
	public void deleteHistory(MtvHistory mtv){
		MtvHistoryHelper.delete(mtv);
	}

	public void prevPage() {
		if (page > 1) {
			page--;
			loadPage();
		}
	}

	public void nextPage() {
		// With 250 entries the count is capped at 200: page 33 gives 198 < 200, so page 34 shows
		// the last two.
		long count = (MtvHistoryHelper.count() > maxHistory ? maxHistory : MtvHistoryHelper.count());
		if (page * 6 < count) {
			page++;
			loadPage();
		}
	}

	public void loadPage(){
		// The empty check uses the uncapped count; the cap applies only to the total passed to the
		// view.
		long count = MtvHistoryHelper.count();
		if(count == 0){
			mView.historyEmpty();

		}else {
			List<MtvHistory> current = MtvHistoryHelper.queryPage(page, 6);
			if(current.size() == 0){
				prevPage();
			}else {
				count = MtvHistoryHelper.count() > maxHistory ? maxHistory : MtvHistoryHelper.count();
				pagedData.data = current;
				pagedData.total = (int) count;
				pagedData.page = page;
				mView.reload(pagedData);
			}
		}
	}
	@Override
	public void onDetachView() {
		super.onDetachView();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	public void clearHistory() {
		boolean cleared = MtvHistoryHelper.clearAll();
		if(cleared){
			ToastUtils.makeToast("清空成功");
		}
	}
	public void addAllToQueue() {
		if(MtvHistoryHelper.count()>0L) {
			boolean moved = MtvHistoryHelper.moveOldestToLocal();
			if (moved) {
				// The toast reports the count read after the move has run.
				ToastUtils.makeLongToast("成功添加" + MtvHistoryHelper.count() + "首歌曲");
			}
		}
	}
}
