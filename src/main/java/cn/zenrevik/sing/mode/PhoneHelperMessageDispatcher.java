/*
 * Handles remote-control messages posted on the default EventBus, which ask the TV app to queue,
 * play, reorder or delete songs, send back history, or report a connection. Most messages carry an
 * Object[] with the sending client in slot 0 and the payload in slot 1. Replies go back on the
 * same bus as new Message codes (105, 112, 212, 213), with slot 0 passed along as the client
 * address. onActivityCreate must run first to register and to supply the Context that playback
 * needs, and onActivityDestroy unregisters and drops that Context.
 */
package cn.zenrevik.sing.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.zenrevik.sing.tv.App;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;
import cn.zenrevik.sing.tv.database.MtvHistoryHelper;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhoneHelperMessageDispatcher {

    /**
     * Set only between onActivityCreate and onActivityDestroy, and checked before playback starts
     * outside the play screen.
     */
    private Context mContext;

    public void onActivityCreate(Context context) {
        mContext = context;
        // The isRegistered check keeps a repeated create from registering twice, which EventBus
        // would reject.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * With the context cleared, play requests (103/106/115) are ignored until the next create,
     * except while the play screen is open.
     */
    public void onActivityDestroy() {
        mContext = null;

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * No threadMode is given, so this runs on the posting thread, and the toasts and database
     * calls below happen on whatever thread posted the message.
     */
    @Subscribe
    public void onEvent(Message message) {
        switch (message.what) {
            // For 102 and 107 the song is queued with its id cleared. Only 107 then acknowledges
            // the sender, with a 212 message that carries just slot 0, and only when add succeeds.
            case 102:
            case 107:
                Object[] source = (Object[]) message.obj;
                if (source != null && source.length > 0 && source[1] != null) {
                    CompatMtv compatMtv = (CompatMtv) source[1];
                    if (compatMtv.id != null) {
                        compatMtv.id = null;
                    }
                    if (MtvQueue.add(compatMtv)) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        sb.append("远程添加  ").append(compatMtv.name);
                        // The prefix is six characters (four plus two spaces), so the span from 5
                        // to 6 + name length colours the second space and the whole name yellow.
                        // For example, a 3-character name spans 5 to 9, the end of the 9-character
                        // text.
                        sb.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + compatMtv.name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ToastUtils.showBottomToast(sb);
                        if (107 == message.what) {
                            Message msg = new Message();
                            msg.what = 212;
                            msg.obj = new Object[]{source[0]};
                            EventBus.getDefault().post(msg);
                        }
                    }
                }
                break;

            case 103:
            case 106:
            case 115:
                Object[] object = (Object[]) message.obj;
                if (object != null && object.length > 0) {
                    Object aParam = object[1];
                    if (aParam != null) {
                        // While the play screen is open the play request is posted to it, and no
                        // queue update goes back to the sender.
                        if (App.playScreenOpen) {
                            AppNavigator.postPlayMessage((CompatMtv) aParam);
                            break;
                        }else {
                            // After playback starts, the sender gets the current queue back as a
                            // 112 reply.
                            if (mContext != null) {
                                AppNavigator.playMtv(mContext, (CompatMtv) aParam);
                                notifyPhoneClientAlreadyUpdate(object[0]);
                            }
                        }
                    }
                }

                break;

            // Replies to a history request with every history entry, as a 105 message addressed to
            // slot 0 of the request.
            case 104:
                List<MtvHistory> historyList = MtvHistoryHelper.queryAll();
                Object[] object3 = (Object[]) message.obj;
                Message msg = new Message();
                msg.what = 105;
                msg.obj = new Object[]{object3[0], historyList};
                EventBus.getDefault().post(msg);
                break;

            case 108:
                Object[] history = (Object[]) message.obj;
                if (history != null && history.length > 0 && history[1] != null) {
                    CompatMtv mtv = (CompatMtv) history[1];
                    // The history row to delete is rebuilt from the song's fields, with a final
                    // value of 1. The toast and the 213 acknowledgement follow only if the delete
                    // reports success.
                    if (MtvHistoryHelper.delete(new MtvHistory(mtv.getId(), mtv.getRid(), mtv.getDate(), mtv.getName(), mtv.getArtist(), mtv.getHasEcho(), mtv.getHasKdatx(), Integer.valueOf(1)))) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        sb.append("远程删除  ").append(mtv.name);
                        sb.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + mtv.name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ToastUtils.showBottomToast(sb);

                        Message msg2 = new Message();
                        msg2.what = 213;
                        msg2.obj = new Object[]{history[0]};
                        EventBus.getDefault().post(msg2);
                    }
                }

                break;

            // Removes the song from the queue. The toast shows only when removal succeeds, and no
            // reply is posted.
            case 117:
                Object[] objects = (Object[]) message.obj;
                if (objects != null && objects.length > 0 && objects[1] != null) {
                    CompatMtv mtv = (CompatMtv) objects[1];
                    if (MtvQueue.remove(mtv)) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        sb.append("远程删除  ").append(mtv.name);
                        sb.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + mtv.name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ToastUtils.showBottomToast(sb);
                    }
                }
                break;

            // Reorders the song in the queue, passing whether the play screen is open. The toast
            // is shown without checking any result.
            case 116:
                Object[] objects2 = (Object[]) message.obj;
                if (objects2 != null && objects2.length > 0 && objects2[1] != null) {
                    CompatMtv mtv = (CompatMtv) objects2[1];
                    MtvQueue.reorder(mtv, App.playScreenOpen);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append("远程置顶  ").append(mtv.name);
                    sb.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + mtv.name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ToastUtils.showBottomToast(sb);
                }
                break;

            // Answers a queue refresh with the current queue for the requesting client.
            case 111:
                Object[] updateA = (Object[]) message.obj;
                if (updateA != null && updateA.length > 0) {
                    notifyPhoneClientAlreadyUpdate(updateA[0]);
                }
                break;

            // 1001 and 1002 post the queue or the history with a null client in slot 0.
            case 1001:
                notifyPhoneClientAlreadyUpdate(null);
                break;

            case 1002:
                notifyPhoneClientHistoryUpdate(null);
                break;

            case 121:
                // The count is taken before moveOldestToLocal, so the toast reports how many
                // history rows existed beforehand. Nothing is shown when there are none or the
                // move fails.
                long realCount = MtvHistoryHelper.count();
                if (realCount > 0) {
                    if (MtvHistoryHelper.moveOldestToLocal()) {
                        ToastUtils.makeLongToast("远程成功添加 " + realCount + " 首歌曲");
                        notifyPhoneClientAlreadyUpdate(null);
                    }
                }
                break;
            case 205:
                Object[] objTmp = (Object[]) message.obj;
                // Slot 1 holds the nickname. Its first character is dropped before display, and
                // the span covers the second space and the rest of the name, as in the queue
                // toasts.
                String nickName = (String) objTmp[1];
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append("成功连接  ").append(nickName.substring(1));
                sb.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + nickName.substring(1).length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ToastUtils.showBottomToast(sb);

                break;
        }
    }

    /**
     * Posts a 112 message that pairs the given client, or null, with the full list from
     * MtvQueue.listAll.
     */
    private void notifyPhoneClientAlreadyUpdate(Object clientAddress) {
        List<CompatMtv> list = MtvQueue.listAll();
        Message msg = new Message();
        msg.what = 112;
        msg.obj = new Object[]{clientAddress, list};
        EventBus.getDefault().post(msg);
    }

    /**
     * Same shape as the 104 reply: a 105 message with the client and every history entry.
     */
    private void notifyPhoneClientHistoryUpdate(Object clientAddress) {
        List<MtvHistory> historyList = MtvHistoryHelper.queryAll();
        Message msg = new Message();
        msg.what = 105;
        msg.obj = new Object[]{clientAddress, historyList};
        EventBus.getDefault().post(msg);
    }
}
