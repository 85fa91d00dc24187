package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.CompatMtv;

import java.util.List;

public interface ISongOrderFragment extends IView {

	void loadFail();

	/**
	 * reload carries the page number, page count and page size alongside the items.
	 */
	void reload(List<CompatMtv> mtvs, int current, int totalPageCount, int pageSize);

	void startLoad();

	void delayRequestFocus(int position);

}
