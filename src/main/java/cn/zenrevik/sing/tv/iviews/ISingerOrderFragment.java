/*
 * View contract receiving a page of ImageObject singers with page counts, or a Throwable on
 * failure.
 */
package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.ImageObject;

import java.util.List;

public interface ISingerOrderFragment extends IView {
	void loadSingerListSuccess(List<ImageObject> singers, int currentPage,
			int totalPage);

	void loadFail(Throwable error);
}
