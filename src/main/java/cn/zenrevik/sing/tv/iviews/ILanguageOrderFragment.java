/*
 * Network view receiving a CompatMtv list with page, total page count and page size.
 */
package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.CompatMtv;

import java.util.List;

public interface ILanguageOrderFragment extends INetworkView{
	void loadMtvListByLanguageSuccess(List<CompatMtv> mtvList, int page,
			int totalPage, int pageSize);

}
