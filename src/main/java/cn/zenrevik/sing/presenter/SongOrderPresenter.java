/*
 * Loads up to 150 KTV hot songs once, keeps them in memory, and pages through them locally in
 * slices of pageSize. Later page moves reuse the stored list and call showPage without a new
 * request.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.iviews.ISongOrderFragment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class SongOrderPresenter extends BasePresenter<ISongOrderFragment> {
	private int pageSize=6;
	private int pageIndex=0;
	private int pageCount;
	private List<CompatMtv>songs;
	/**
	 * The request asks for this many songs at the current pageIndex only on the first load.
	 */
	private int maxSongs=150;

	public SongOrderPresenter(Activity activity,
							  ISongOrderFragment iSongOrderFragment) {
		super(activity, iSongOrderFragment);
	}

	public void loadSongs(){
		mView.startLoad();
		if(songs==null) {
			addSubscribe(SingDataRepository.getHotMtvList(pageIndex, maxSongs, "KTV").subscribe(new Action1<List<CompatMtv>>() {
				@Override
				public void call(List<CompatMtv> o) {
					onSongsLoaded(o);
				}

				public void onSongsLoaded(List<CompatMtv> result) {
					songs = new ArrayList<>();
					songs.addAll(result);
					showPage();
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable o) {
					onLoadError(o);
				}

				public void onLoadError(Throwable throwable) {
					// A failure reports to the view only when no list has been stored yet.
					if(songs==null) {
						mView.loadFail();
					}
				}
			}));
		}else{
			showPage();
		}
	}

	private void showPage(){
		// Ceiling: 98 songs at 6 per page give 17 pages. An empty list still shows 1 page.
		pageCount=(int)Math.ceil(songs.size()*1.0f/pageSize);
		pageCount=pageCount==0?1:pageCount;

		// Example: page 2 at 6 per page gives end 18; with 15 songs it is cut to 15, so the view
		// gets items 12 to 14.
		int end=pageIndex*pageSize+pageSize;
		end=songs.size()>end?end:songs.size();
		mView.reload(songs.subList(pageIndex*pageSize,end),pageIndex+1,pageCount,pageSize);
	}

	public void prevPage(){
		pageIndex--;
		if(pageIndex<0){
			pageIndex=0;
		}
		loadSongs();
	}

	/**
	 * Clamped with the pageCount of the last shown page.
	 */
	public void nextPage(){
		pageIndex++;
		if(pageIndex>pageCount-1){
			pageIndex=pageCount-1;
		}
		loadSongs();
	}
	/**
	 * Takes effect at the next showPage, which recomputes pageCount from the stored list.
	 */
	public void setPageSize(int pageSize){
		this.pageSize=pageSize;
	}

	@Override
	public void delayCall(int position) {
		mView.delayRequestFocus(position);
	}
}
