/*
 * Adds to IView a single failure callback that takes an untyped result object.
 */
package cn.zenrevik.sing.tv.iviews;

public interface INetworkView extends IView {
	void networkFail(Object result);
}
