package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.CompatMtv;

import java.util.List;

public interface ISongOrderFragment extends IView {

	void loadFail();

	/**
	 * reload carries the page number, limit and total alongside the items.
	 */
	void reload(List<CompatMtv> dataList, int pageNum, int limit, int total);

	void startLoad();

	void delayRequestFocus(int position);

}
