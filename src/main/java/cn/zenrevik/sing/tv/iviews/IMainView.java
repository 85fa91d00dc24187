package cn.zenrevik.sing.tv.iviews;

import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.UpdateInfo;

import java.util.List;

public interface IMainView extends IView {

	void loadError(String msg);
	
	/**
	 * The topic and the all-rankings entry are single entries, passed apart from the three lists.
	 */
	void loadView(List<HomeBean> listHot, List<HomeBean> listStar,
			List<HomeBean> listRanking, HomeBean topic, HomeBean rankingAll);

	void showUpdate(UpdateInfo params);

	void changeHot(int current);

	void changeStar(int index);

}
