/*
 * Contract for presenters: attach and detach a view, and an addDelay method taking an int and a
 * long.
 */
package cn.zenrevik.sing.presenter;

import cn.zenrevik.sing.tv.iviews.IView;

public interface IPresenter<T extends IView> {
	/**
	 * 将View对象与Presenter进行绑定
	 * @param view 实现IView的view对象
	 */
	void onAttachView(T view);
	
	/**
	 * 将View对象与Presenter进行解绑，取消相应的资源引用，防止内存泄漏
	 */
	void onDetachView();

	void addDelay(int arg, long delay);
}
