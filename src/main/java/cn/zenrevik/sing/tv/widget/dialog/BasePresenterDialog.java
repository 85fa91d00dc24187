/*
 * Dialog base that ties a presenter to the dialog's visible life: each onStart asks the subclass
 * for one through getPresenter, and detaching from the window tells it to drop its view and clears
 * the field.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.content.Context;

import cn.zenrevik.sing.presenter.IPresenter;

/**
 * 对话框基类
 *
 */

public abstract class BasePresenterDialog<T extends IPresenter> extends BaseDialog {
    protected T mPresenter = null;
    protected Context mContext;

    public BasePresenterDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BasePresenterDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate inside show, so mPresenter is still null while onCreate runs;
        // every later show asks for a presenter again.
        mPresenter = getPresenter();
    }

    protected abstract T getPresenter();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPresenter != null) {
            mPresenter.onDetachView();
            mPresenter = null;
        }
    }
}
