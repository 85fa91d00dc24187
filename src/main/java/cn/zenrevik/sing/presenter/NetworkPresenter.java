/*
 * Abstract base for presenters of an INetworkView that also serve as the Rx error callback, so
 * each concrete subclass must implement call(Throwable).
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.tv.iviews.INetworkView;

import rx.functions.Action1;

public abstract class NetworkPresenter<T extends INetworkView> extends BasePresenter<T> implements Action1<Throwable> {

    public NetworkPresenter(Activity activity, T view) {
        super(activity, view);
    }
}
