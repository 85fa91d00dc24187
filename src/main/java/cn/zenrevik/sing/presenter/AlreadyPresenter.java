/*
 * Shows the play queue page by page, using 1-based pages of pageSize items. loadPage shows the
 * empty state, or the current page. When the current page has emptied, for example after deleting
 * its last item, loadPage steps back a page and tries again. setPageSize recomputes where the
 * current item sits and moves page to it, so getPositionInPage reflects that item.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.iviews.IAlreadyFragment;

import java.util.List;

public class AlreadyPresenter extends BasePresenter<IAlreadyFragment> {

	private int page = 1;
	public int pageSize = 7;
	private int position = -1;

	public AlreadyPresenter(Activity activity, IAlreadyFragment view) {
		super(activity, view);
	}

	public void loadPage() {
		long count = MtvQueue.count();
		if(count == 0){
			mView.alreadyEmpty();

		}else {
			List<CompatMtv> current = MtvQueue.listPage(page,pageSize);
			if(current.size() == 0){
				// prevPage recurses into loadPage only above page 1; on page 1 an empty result
				// shows nothing.
				prevPage();
			}else {
				mView.reload(current,MtvQueue.count(),page);
			}
		}
	}
	@Override
    public void onDetachView() {
        super.onDetachView();
    }
	public void updateMtv(CompatMtv mtv,boolean top){
		MtvQueue.reorder(mtv,top);
	}
	public void deleteMtv(CompatMtv item) {
		MtvQueue.remove(item);
		loadPage();
	}

	public void prevPage() {
		if (page > 1) {
			page--;
			loadPage();
		}
	}

	public void nextPage() {
		// For example page 2 with size 7 and 15 items gives 14 < 15, so page 3 exists.
		if (page * pageSize < MtvQueue.count()) {
			page++;
			loadPage();
		}
	}

	public void setPageSize(int size) {
		this.pageSize = size;
		locateCurrent();
	}

	/**
	 * Before setPageSize has run, position is -1 and this returns -1.
	 */
	public int getPositionInPage(){
		return position % pageSize;
	}
	/**
	 * Finds the current item's index in the full queue; with no current item or a null id the
	 * index is 0, and an id not found gives the queue length. For example index 9 with size 7
	 * gives page 2 and in-page position 2.
	 */
	private void locateCurrent(){
		int pos = 0;
		CompatMtv currentItem = MtvQueue.getCurrent();
		if(currentItem != null && currentItem.getId() != null){
			for (CompatMtv item : MtvQueue.listAll()) {
				if (currentItem.getId().longValue() == item.getId().longValue()) {
					break;
				}
				pos++;
			}
		}

		position = pos;

		if (position != -1) {
			page = (position / pageSize) + 1;
		}
	}
}
