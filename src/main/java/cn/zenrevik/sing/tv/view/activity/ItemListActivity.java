/*
 * Runs the main TV song-browsing screen: in two-pane mode a list fragment chooses which of six
 * detail fragments (tags OrderedMtv, PinyinOrder, MtvRecommend, MtvCategory, SingerCategory, More)
 * fills the right-hand container, through showFragment. On creation it checks the network and asks
 * MtvRequestClient for update info, whose callback comes back into showUpdateDialog. It binds
 * NioServerService while started. Commands arriving as EventBus messages are applied to the shared
 * MtvPlaylistManager singleton, and some are answered with new messages. It also reads the static
 * state in MainApplication (currentItemIndex, jumpToRecommend, recommend fields, isPlaying).
 */
package cn.zenrevik.sing.tv.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zenrevik.common.config.PrefsStore;
import cn.zenrevik.common.env.AppEnv;
import cn.zenrevik.common.log.Logger;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.logic.MtvPlaylistManager;
import cn.zenrevik.sing.tv.logic.MtvRequestClient;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.Mtv;
import cn.zenrevik.sing.tv.bean.UserMtv;
import cn.zenrevik.sing.tv.context.AppConfig;
import cn.zenrevik.sing.tv.context.MainApplication;
import cn.zenrevik.sing.tv.socket.NioServerService;
import cn.zenrevik.sing.tv.utils.BitmapUtils;
import cn.zenrevik.sing.tv.utils.NetworkChangeReceiver;
import cn.zenrevik.sing.tv.utils.NetworkErrorDialog;
import cn.zenrevik.sing.tv.utils.ToastUtils;
import cn.zenrevik.sing.tv.utils.UpdateDialog;
import cn.zenrevik.sing.tv.view.fragment.FragmentSwitchListener;
import cn.zenrevik.sing.tv.view.fragment.ItemListFragment;
import cn.zenrevik.sing.tv.view.fragment.MoreFragment;
import cn.zenrevik.sing.tv.view.fragment.MtvCategoryFragment;
import cn.zenrevik.sing.tv.view.fragment.MtvRecommendFragment;
import cn.zenrevik.sing.tv.view.fragment.OrderedMtvFragment;
import cn.zenrevik.sing.tv.view.fragment.PinyinOrderFragment;
import cn.zenrevik.sing.tv.view.fragment.SingerCategoryFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 歌曲列表Activity
 */
public class ItemListActivity extends BaseActivity implements FragmentSwitchListener {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean twoPane;
    /** 更新提示对话框 */
    private UpdateDialog updateDialog;
    /**
     * Time in milliseconds of the last non-forced update prompt. It is loaded from PrefsStore in
     * onCreate and used by showUpdateDialog to keep prompts at least 24 hours apart.
     */
    private long lastUpdatePromptTime;
    /**
     * Count of non-forced update prompts, loaded in onCreate. showUpdateDialog allows a non-forced
     * prompt only while this is below 3.
     */
    private int updatePromptTimes = 0;
    /** 背景圖片 ，用于回收*/
    private Bitmap background;
    /** 注册系统对话框的接收器 */
    private SystemDialogReceiver systemDialogReceiver = new SystemDialogReceiver(ItemListActivity.this);
    /**
     * Filter for ACTION_CLOSE_SYSTEM_DIALOGS. The receiver is registered with it in onCreate and
     * unregistered in onDestroy, so the two calls must stay paired.
     */
    private IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Connection used by bindService in onStart and by unbindService in onDestroy.
     */
    private ServiceConnection serviceConnection = new ItemServiceConnection(ItemListActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two-pane mode is detected from this layout: it holds only if the inflated layout
        // contains item_detail_container. Without that container, showFragment does nothing.
        setContentView(R.layout.item_twopane_activity);

        FrameLayout layout = ((FrameLayout) findViewById(R.id.item_detail_container));

        if (layout != null) {
            // If this view is present, then the activity is in two-pane mode.
            twoPane = true;
            // 展示右侧背景图片
            if (AppConfig.useImageBackground) {
                // The right-hand background is decoded at a fixed fraction of the screen width and
                // at full screen height. It is kept in the background field so that onDestroy can
                // recycle it.
                background = BitmapUtils.decodeScaled(ItemListActivity.this, R.drawable.item_list_right_bg_first, (int) (AppEnv.screenWidth * 0.8645833F), AppEnv.screenHeight, true);
                layout.setBackgroundDrawable(new BitmapDrawable(background));
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.item_list_right_color));
            }

            // 以下是为了设置激活状态的
            ItemListFragment listFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list);

            // Indices 0 to 4 restore the previous selection; anything else falls back to position
            // 2. For example, a stored -1 or 5 activates position 2, so the More entry (5) is
            // never restored here.
            if (MainApplication.currentItemIndex >= 0 && MainApplication.currentItemIndex <= 4) {
                listFragment.activatePosition(MainApplication.currentItemIndex);
            } else {
                listFragment.activatePosition(2); // 默认激活位置2
            }

        }

        // 注册系统广播接收器
        registerReceiver(systemDialogReceiver, closeDialogFilter);

        // The network is checked twice: once here to warn the user, and once below to decide
        // whether to request update info.
        if (!AppEnv.getInstance().isNetworkAvailable()) {
            // 弹出网络错误提示
            showNoNetworkDialog();
        }
        // The stored prompt count and time are loaded before the update request is sent, so
        // showUpdateDialog can compare against them when the callback arrives.
        updatePromptTimes = PrefsStore.get("UPDATE_PROMPT_TIMES", 0);
        lastUpdatePromptTime = PrefsStore.get("UPDATE_LAST_PROMPT_TIME", 0L);
        // 判断当前是否有网络
        if (AppEnv.getInstance().isNetworkAvailable()) {
            MtvRequestClient req = new MtvRequestClient();
            req.requestUpdateInfo(new UpdateCheckCallback(ItemListActivity.this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is bound with BIND_AUTO_CREATE each time the activity starts. The only
        // unbindService call is in onDestroy.
        bindService(new Intent(this, NioServerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A recommendation jump is followed only while the recommendation tab (index 2) is
        // current. The flag is cleared after startActivity, so the jump happens at most once per
        // setting.
        if (MainApplication.jumpToRecommend && MainApplication.currentItemIndex == 2) {
            Intent intent = new Intent(ItemListActivity.this, SecondItemListActivity.class);
            ImageObject currentImageObject = new ImageObject();
            currentImageObject.id = MainApplication.recommendId;
            currentImageObject.name = MainApplication.recommendName;
            currentImageObject.pic = MainApplication.recommendPic;
            currentImageObject.type = MainApplication.recommendType;
            intent.putExtra("flag", "fromMtvRecommend");
            intent.putExtra("currentImageObject", currentImageObject);
            intent.putExtra("needSearch", false);
            startActivity(intent);
            MainApplication.jumpToRecommend = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Called with the server's update info. A forced update (force == 1) always shows the dialog
     * and changes no stored counters. Otherwise the dialog shows only under the count and 24-hour
     * limits below, and showing it records the count, the time and the version.
     */
    public void showUpdateDialog(JSONObject jsonObject) {
        String last_prompt_version = PrefsStore.get("LAST_PROMPT_VERSION", "");
        // A version different from LAST_PROMPT_VERSION counts as new. A missing "version" key
        // yields an empty string from optString.
        boolean isNewVersion = last_prompt_version.equals(jsonObject.optString("version")) ? false : true;
        // 之前提示过的版本跟现在比较如果不相同就置为首次提示
        if (isNewVersion) {
            // Only the stored count is reset here. The field updatePromptTimes tested below keeps
            // the value read in onCreate.
            PrefsStore.put("UPDATE_PROMPT_TIMES", 0).commit();
        }
        // 判断更新是否为强制更新
        if (jsonObject.optInt("force") == 1) {
            updateDialog = new UpdateDialog(ItemListActivity.this, jsonObject);
            updateDialog.show();
        } else {
            // Elapsed time is converted to whole hours by integer division. Example: 23 h 59 min
            // gives 23, so no prompt; 30 h with updatePromptTimes 2 shows the dialog and stores 3,
            // which blocks every later non-forced prompt.
            if (updatePromptTimes < 3 && (System.currentTimeMillis() - lastUpdatePromptTime) / (1000 * 60 * 60) >= 24) {
                updateDialog = new UpdateDialog(ItemListActivity.this, jsonObject);
                // 更新提示次数
                PrefsStore.put("UPDATE_PROMPT_TIMES", ++updatePromptTimes).commit();
                PrefsStore.put("UPDATE_LAST_PROMPT_TIME", System.currentTimeMillis()).commit();
                // 版本提示之后记录提示进去里面
                PrefsStore.put("LAST_PROMPT_VERSION", jsonObject.optString("version")).commit();
                updateDialog.show();
            }
        }
    }

    /**
     * 弹出消息通知框
     *
     * @param message
     *            消息内容
     * @param dialogType
     *            对话框类型，0 为确定按钮，其他为退出按钮
     * @param jsonObject
     *            交给确定按钮监听器的数据
     */
    public void showMessageDialog(String message, int dialogType, JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ItemListActivity.this);
        builder.setTitle("提示").setMessage(message);
        // Type 0 gives a confirm button whose listener receives jsonObject; any other value gives
        // an exit button.
        if (dialogType == 0) {
            builder.setPositiveButton("确定", new ExitConfirmListener(ItemListActivity.this, jsonObject));
        } else {
            builder.setPositiveButton("退出", new ExitDialogListener(ItemListActivity.this));
        }
        AlertDialog exitDialog = builder.create();
        // The dialog cannot be cancelled, so Back does not dismiss it; the user must press its one
        // button.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    private void showNoNetworkDialog() {
        try {
            // show() comes before setContentView on the window, because AlertDialog installs its
            // own content when first shown and would replace a view set earlier.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.custom_alert_dialog);
            ((TextView) dialog.getWindow().findViewById(R.id.tvPlayControllerExitPrompt)).setText("您的电视当前没连网络");

            dialog.getWindow().findViewById(R.id.btPlayControllerExitOk).setOnClickListener(new NoNetworkDialogListener(this, dialog));
            // The cancel button is hidden, so only the OK button remains. Its listener receives
            // the dialog so it can act on it.
            dialog.getWindow().findViewById(R.id.btPlayControllerExitCancel).setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error("ItemListActivity", "play mtv, show exit dialog error");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // When nothing is playing, Back shows a NetworkErrorDialog and still falls through to
            // super.onKeyDown.
            if (!MainApplication.isPlaying) {// 如果此时已经在播放了就打开播放界面，否则弹出退出确认对话框
                try {
                    NetworkErrorDialog dialog = new NetworkErrorDialog(this);
                    dialog.show();
                } catch (Exception e) {
                    Logger.log(e);
                }
            } else {
                // While playing, Back reopens PlayActivity and posts message 1011. It returns
                // true, so the key does not reach super.
                Intent intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                Message msg = new Message();
                msg.what = 1011;
                EventBus.getDefault().post(msg);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showFragment(String index) {
        // Pending image loads are stopped before the detail pane is switched. The index string is
        // parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException.
        ImageLoader.getInstance().stop();
        FragmentManager fragmentManager = null;
        FragmentTransaction fragmentTransaction = null;
        Fragment orderedMtvFragment = null;
        Fragment pinyinOrderFragment = null;
        Fragment mtvRecommendFragment = null;
        Fragment mtvCategoryFragment = null;
        Fragment singerCategoryFragment = null;
        Fragment moreFragment;
        int fragmentIndex = Integer.parseInt(index);
        // Every existing detail fragment is first hidden, then the chosen one is shown, or created
        // and added under its tag if absent. Created fragments are kept rather than replaced. An
        // index outside 0 to 5 leaves all of them hidden.
        if (twoPane) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // These tags must match the tags passed to add below. Otherwise the lookups miss and a
            // duplicate fragment is added on each switch.
            orderedMtvFragment = fragmentManager.findFragmentByTag("OrderedMtv");
            pinyinOrderFragment = fragmentManager.findFragmentByTag("PinyinOrder");
            mtvRecommendFragment = fragmentManager.findFragmentByTag("MtvRecommend");
            mtvCategoryFragment = fragmentManager.findFragmentByTag("MtvCategory");
            singerCategoryFragment = fragmentManager.findFragmentByTag("SingerCategory");
            moreFragment = fragmentManager.findFragmentByTag("More");
            // 先隐藏所有的Fragment
            if (orderedMtvFragment != null) {
                fragmentTransaction.hide(orderedMtvFragment);
            }
            if (pinyinOrderFragment != null) {
                fragmentTransaction.hide(pinyinOrderFragment);
            }
            if (mtvRecommendFragment != null) {
                fragmentTransaction.hide(mtvRecommendFragment);
            }
            if (mtvCategoryFragment != null) {
                fragmentTransaction.hide(mtvCategoryFragment);
            }
            if (singerCategoryFragment != null) {
                fragmentTransaction.hide(singerCategoryFragment);
            }
            if (moreFragment != null) {
                fragmentTransaction.hide(moreFragment);
            }
            switch (fragmentIndex) {
            case 0:
                if (orderedMtvFragment != null) {
                    fragmentTransaction.show(orderedMtvFragment);
                } else {
                    orderedMtvFragment = new OrderedMtvFragment();
                    fragmentTransaction.add(R.id.item_detail_container, orderedMtvFragment, "OrderedMtv");
                }
                break;
            case 1:
                if (pinyinOrderFragment != null) {
                    fragmentTransaction.show(pinyinOrderFragment);
                } else {
                    pinyinOrderFragment = new PinyinOrderFragment();
                    fragmentTransaction.add(R.id.item_detail_container, pinyinOrderFragment, "PinyinOrder");
                }
                break;
            case 2:
                if (mtvRecommendFragment != null) {
                    fragmentTransaction.show(mtvRecommendFragment);
                } else {
                    mtvRecommendFragment = new MtvRecommendFragment();
                    fragmentTransaction.add(R.id.item_detail_container, mtvRecommendFragment, "MtvRecommend");
                }
                break;
            case 3:
                if (mtvCategoryFragment != null) {
                    fragmentTransaction.show(mtvCategoryFragment);
                } else {
                    mtvCategoryFragment = new MtvCategoryFragment();
                    fragmentTransaction.add(R.id.item_detail_container, mtvCategoryFragment, "MtvCategory");
                }
                break;
            case 4:
                if (singerCategoryFragment != null) {
                    fragmentTransaction.show(singerCategoryFragment);
                } else {
                    singerCategoryFragment = new SingerCategoryFragment();
                    fragmentTransaction.add(R.id.item_detail_container, singerCategoryFragment, "SingerCategory");
                }
                break;
            case 5:
                if (moreFragment != null) {
                    fragmentTransaction.show(moreFragment);
                } else {
                    moreFragment = new MoreFragment();
                    fragmentTransaction.add(R.id.item_detail_container, moreFragment, "More");
                }
                break;
            default:
                break;
            }
            // Hiding, showing and adding all take effect together in this one commit.
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets a static flag shared with NetworkChangeReceiver. Nothing in this class sets it back
        // to false.
        NetworkChangeReceiver.appStopped = true;
    }

    @Override
    protected void onDestroy() {
        // On devices whose Build.HOST equals "letv" in any case, the audio parameter string is
        // written before teardown.
        if (Build.HOST.equalsIgnoreCase("letv")) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setParameters("karaoke_dev_init=0;");
        }

        unregisterReceiver(systemDialogReceiver);
        // The bitmap is recycled only when the image background was used and is still live. The
        // field is then cleared so it is not used again.
        if (AppConfig.useImageBackground && background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
            System.gc();
        }
        // Matches the bindService call in onStart.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * msg.obj is an Object[] whose slots are read by position: [0] is echoed back in replies, [1]
     * is an Mtv (for 205, an address string), [2] is a UserMtv, and [3] is a position string.
     * super.onEvent runs after every case.
     */
    @Override
    protected void onEvent(Message msg) {
        switch (msg.what) {
        case 102:
            addToPlaylist((Mtv) ((Object[]) msg.obj)[1]);
            break;
        case 103:
            Object[] objs = (Object[]) msg.obj;
            Object mtv = objs[1];
            Object userMtv = objs[2];
            // If the array carries both an Mtv and a UserMtv, the Mtv wins.
            if (mtv != null) {
                playMtv((Mtv) mtv, -1);
            } else if (userMtv != null) {
                playUserMtv((UserMtv) userMtv);
            }
            break;
        case 104:
            Object[] strs = (Object[]) msg.obj;
            // Answers a playlist query with message 105, carrying the caller's slot 0 and the
            // current playlist.
            List<Mtv> listStr = MtvPlaylistManager.getInstance().getPlaylist();
            Message msg_2 = new Message();
            msg_2.what = 105;
            msg_2.obj = new Object[] { strs[0], listStr };
            EventBus.getDefault().post(msg_2);
            break;
        case 106:
            Object[] objs_play_inner = (Object[]) msg.obj;
            Mtv mtv_play_inner = (Mtv) objs_play_inner[1];
            String pos = (String) objs_play_inner[3];
            if (mtv_play_inner != null) {
                // Integer.valueOf throws NumberFormatException on a non-numeric position string.
                // The same holds for the 107 and 108 cases.
                playMtv(mtv_play_inner, Integer.valueOf(pos));
            }
            break;
        case 107:
            Object[] objs_top = (Object[]) msg.obj;
            Mtv mtv_top = (Mtv) objs_top[1];
            String top_pos = (String) objs_top[3];
            if (mtv_top != null) {
                setTopMtv(mtv_top, Integer.valueOf(top_pos));
                Logger.log("ItemListActivity", "远程置顶成功");
                Message msg_top = new Message();
                // The 212 reply is posted whenever the Mtv is non-null, even if setTopMtv returned
                // false because there was no network. The 213 reply below behaves the same way.
                msg_top.what = 212;
                msg_top.obj = new Object[] { objs_top[0] };
                EventBus.getDefault().post(msg_top);
            }
            break;
        case 108:
            Object[] objs_del = (Object[]) msg.obj;
            Mtv mtv_del = (Mtv) objs_del[1];
            String del_pos = (String) objs_del[3];
            if (mtv_del != null) {
                deleteMtv(mtv_del, Integer.valueOf(del_pos));
                Logger.log("ItemListActivity", "远程删除成功");
                Message msg_del = new Message();
                msg_del.what = 213;
                msg_del.obj = new Object[] { objs_del[0] };
                EventBus.getDefault().post(msg_del);
            }
            break;
        case 205:
            String ip = (String) ((Object[]) msg.obj)[1];
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("成功连接  ").append(ip.substring(1));
            builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + ip.substring(1).length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ToastUtils.show(builder, false);
            break;
        default:
            break;
        }
        super.onEvent(msg);
    }

    /**
     * Adds the Mtv to the shared playlist and shows a toast with the name highlighted. It returns
     * false, with no toast, for null. The span uses the same 6-character prefix arithmetic as the
     * connection toast.
     */
    private boolean addToPlaylist(Mtv mtv) {
        if (mtv != null) {
            MtvPlaylistManager.getInstance().add(mtv);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("远程添加  ").append(mtv.name).append(" 到已点列表");
            builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + mtv.name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ToastUtils.show(builder, false);
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null Mtv or no network. Otherwise PlayActivity is started before the
     * playlist is updated.
     */
    private boolean playMtv(Mtv mtv, int pos) {
        if (mtv != null) {
            if (!AppEnv.getInstance().isNetworkAvailable()) {
                ToastUtils.show("当前没有网络！", false);
            } else {
                Intent intent = new Intent(ItemListActivity.this, PlayActivity.class);
                intent.putExtra("mtv", mtv);
                startActivity(intent);

                // A negative pos (the 103 case passes -1) adds the Mtv for play with no position.
                // A non-negative pos adds it at that position.
                if (pos < 0) {
                    MtvPlaylistManager.getInstance().addForPlay(this.getApplication(), mtv, false, -1);
                } else {
                    // When addForPlay returns -1, the method returns false without a toast, but
                    // PlayActivity has already been started.
                    if (MtvPlaylistManager.getInstance().addForPlay(this.getApplication(), mtv, true, pos) == -1) {
                        return false;
                    }
                }

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("远程播放  ").append(mtv.name);
                builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + mtv.name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ToastUtils.show(builder, false);
                return true;
            }
        }
        return false;
    }

    /**
     * mtv is not null-checked here; the 103 case calls this only with a non-null UserMtv.
     */
    private boolean playUserMtv(UserMtv mtv) {
        if (!AppEnv.getInstance().isNetworkAvailable()) {
            ToastUtils.show("当前没有网络！", false);
        } else {
            // If something is already playing, message 1013 is posted before PlayUserMtvActivity
            // is started.
            if (MainApplication.isPlaying) {
                Message msg = new Message();
                msg.what = 1013;
                EventBus.getDefault().post(msg);
            }

            Intent intent = new Intent(ItemListActivity.this, PlayUserMtvActivity.class);
            intent.putExtra("userMtv", mtv);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Moving to top needs the network. It returns false for a null Mtv or no network, and true
     * once moveToTop has been called.
     */
    private boolean setTopMtv(Mtv mtv, int pos) {
        if (mtv != null) {
            if (!AppEnv.getInstance().isNetworkAvailable()) {
                ToastUtils.show("当前没有网络！", false);
            } else {
                MtvPlaylistManager.getInstance().moveToTop(mtv, pos);
                return true;
            }
        }
        return false;
    }

    /**
     * Same checks as setTopMtv. The Mtv and its position are passed to the playlist manager's
     * remove.
     */
    private boolean deleteMtv(Mtv mtv, int pos) {
        if (mtv != null) {
            if (!AppEnv.getInstance().isNetworkAvailable()) {
                ToastUtils.show("当前没有网络！", false);
            } else {
                MtvPlaylistManager.getInstance().remove(mtv, pos);
                return true;
            }
        }
        return false;
    }

}
