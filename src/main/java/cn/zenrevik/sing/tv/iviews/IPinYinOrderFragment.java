package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;

import java.util.List;

public interface IPinYinOrderFragment extends IView {
	void showInfo(String msg);

	/**
	 * loadMore is passed through to the view. Singer and song lookups each have separate
	 * success and fail callbacks.
	 */
	void loadHotSingerListSuccess(PagedData<ImageObject> imageObjectPagedData, boolean loadMore);

	void loadHotSingerListFail();

	void loadSingerListBySearchSuccess(PagedData<ImageObject> imageObjectPagedData, boolean loadMore);

	void loadSingerListBySearchFail();

	void loadMtvListBySearchSuccess(PagedData<CompatMtv> pagedData);

	void loadMtvListBySearchFail();

	void singerLoading();

	void showMtvLoading();

	void loadHotMtvListFail();

	void loadHotMtvListSuccess(List<CompatMtv> list);

	void noData();

}
