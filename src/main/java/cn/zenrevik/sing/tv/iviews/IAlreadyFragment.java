/*
 * View contract with an empty callback and a reload carrying items, total count and page number.
 */
package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.CompatMtv;

import java.util.List;

public interface IAlreadyFragment extends IView {

	void alreadyEmpty();
	
	void reload(List<CompatMtv> mtvs, long totalCount, int pageNumber);

}
