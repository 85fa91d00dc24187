/*
 * Presenter for the user center view whose record-click and action-click handlers are empty, so
 * those view events do no work here.
 */
package cn.zenrevik.sing.presenter;

import android.content.Context;

import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.iviews.IUserCenter;

public class UserCenterPresenter extends BasePresenter<IUserCenter> {


    public UserCenterPresenter(Context context, IUserCenter userCenter) {
        super(context, userCenter);
    }

    public void onRecordClick(KSingLocalRecord localRecord) {

    }

    public void onItemClick(int actionCode) {

    }
}
