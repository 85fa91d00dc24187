/*
 * Binds a settings view to the base presenter and adds no behaviour of its own.
 */
package cn.zenrevik.sing.presenter;

import android.app.Activity;

import cn.zenrevik.sing.tv.iviews.ISettingView;

public class SettingPresenter extends BasePresenter<ISettingView> {

    public SettingPresenter(Activity activity, ISettingView settingView) {
        super(activity, settingView);
    }
}
