/*
 * Adds a presenter to BaseActivity. onCreate builds it with createPresenter and then calls
 * initView, and onDestroy calls onDetachView and clears it. Subclasses supply both abstract
 * methods.
 */
package cn.zenrevik.sing.tv.activity;

import android.os.Bundle;

import cn.zenrevik.sing.presenter.IPresenter;

public abstract class BasePresenterActivity<T extends IPresenter> extends BaseActivity {
    protected T presenter = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside super.onCreate, before any code a subclass puts after that call,
        // including its setContentView.
        presenter = createPresenter();
        initView();
    }

    protected abstract void initView();

    protected abstract T createPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDetachView();
            presenter = null;
        }
    }
}
