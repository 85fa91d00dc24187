/*
 * Network view told when a paged CompatMtv list or a Singer finishes loading.
 */
package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.bean.Singer;

public interface IDetailFragment extends INetworkView {
	void onMtvListSuccess(PagedData<CompatMtv> data);

	void loadSingerInfoSuc(Singer singer);

}
