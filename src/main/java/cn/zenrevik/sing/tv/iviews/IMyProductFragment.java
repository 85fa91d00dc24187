package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.bean.PagedData;

public interface IMyProductFragment extends IView{

	/**
	 * The page size is passed separately from the paged data itself.
	 */
	void loadDataSuccess(PagedData<KSingLocalRecord> data, int pageSize);

	void loadDataFail();

}
