/*
 * View contract for MtvHistory, with either an empty callback or a reload of paged data.
 */
package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.MtvHistory;
import cn.zenrevik.sing.tv.bean.PagedData;

public interface IHistoryFragment extends IView {

	void historyEmpty();

	void reload(PagedData<MtvHistory> data);
	
}
