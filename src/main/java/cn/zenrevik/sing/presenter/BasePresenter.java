package cn.zenrevik.sing.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.sing.tv.iviews.IView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every presenter: holds its view and context, and the subscriptions that end with the view.
 */
public abstract class BasePresenter<T extends IView> implements IPresenter<T> {

    protected T mView;
    protected Context mContext;
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private Handler delayHandler;

    public BasePresenter(Context context, T view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onAttachView(T view) {
        mView = view;
    }

    /**
     * Ends every subscription and lets the view go.
     */
    @Override
    public void onDetachView() {
        mCompositeSubscription.unsubscribe();
        mCompositeSubscription = new CompositeSubscription();
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        mView = null;
    }

    /**
     * Calls delayCall(arg) on the main thread after delay ms.
     */
    @Override
    public void addDelay(final int arg, long delay) {
        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper());
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayCall(arg);
            }
        }, delay);
    }

    public void delayCall(int arg) {
    }

    protected void addSubscribe(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }
}
