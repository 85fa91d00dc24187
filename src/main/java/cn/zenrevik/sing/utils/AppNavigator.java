/*
 * Static helpers that start playback and open the app's screens. playMtv checks the network, saves
 * the song with MtvQueue.saveOrUpdate and then picks a player. It can play through the Puremic
 * service, through the player type saved in preferences, through a choice dialog, or directly in
 * PlayActivity. Each playWith helper returns true once playback has started, so a false result
 * lets the caller fall back to the built-in player. Most open methods start
 * SongOrderPlatformActivity with a tab number in the "tokey" extra, and dispatchHomeBean maps a
 * HomeBean's type to one of them.
 */
package cn.zenrevik.sing.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.activity.ExternalLinkActivity;
import cn.zenrevik.sing.tv.activity.PlayActivity;
import cn.zenrevik.sing.tv.activity.SongOrderPlatformActivity;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.media.ServerConfig;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.widget.dialog.PlayerChooseDialog;

import com.garlelin.puremic.devmgr.PuremicMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppNavigator {

    /**
     * Does nothing for a null song and only shows a short toast when there is no network. The
     * player choice below is offered only when the server permits use, the Puremic platform is
     * present and either a mic or a remote control is available; otherwise the song goes straight
     * to the built-in player.
     */
    public static void playMtv(final Context context, final CompatMtv mtv) {
        if (mtv != null) {
            if (NetworkChecker.isNetworkAvailable(context)) {
                MtvQueue.saveOrUpdate(mtv);
                if (ServerConfig.getInstance().isPermitUse() && PuremicMgr.platformAvailable(context)
                        && (PuremicMgr.micAvailable(context) || PuremicMgr.remoteControlAvailable(context))) {
                    boolean played = false;
                    // For these channels GarleLin is tried first without asking. If it succeeds,
                    // nothing else runs.
                    if (AppContext.channel.equals("极米") || AppContext.channel.equals("小米") || AppContext.channel.equals("NELDTV")) {
                        played = playWithGarleLin(context, mtv);
                    }
                    if (played) {
                        return;
                    }
                    // With "always use this player" set, the saved PLAYER_TYPE is used without a
                    // dialog; it defaults to 0, the built-in player. If that type fails or is
                    // unknown, control leaves this block and reaches the built-in player call
                    // below.
                    if (PrefUtils.getBoolean(context, "PLAY_CHOOSE_ALWAYS", false)) {
                        int playerType = PrefUtils.getInt(context, "PLAYER_TYPE", 0);
                        if (playWithPlayerType(context, mtv, playerType)) {
                            return;
                        }
                    } else {
                        // In the dialog path this method returns right after show(), and playback
                        // happens later in the listener. The listener falls back to the built-in
                        // player when the chosen type fails or is not 0 or 1.
                        PlayerChooseDialog dialog = new PlayerChooseDialog(context);
                        dialog.setChooseClickListener(new PlayerChooseDialog.ChooseClickListener() {
                            @Override
                            public void onChooseClick(int type) {
                                if (playWithPlayerType(context, mtv, type)) {
                                    // This return only ends the callback; it does not affect
                                    // playMtv, which has already returned.
                                    return;
                                }
                                playWithBuiltinPlayer(context, mtv);
                            }
                        });
                        dialog.show();
                        return;
                    }
                }
                // Reached when the capability check fails, or when the saved player type could not
                // start playback.
                playWithBuiltinPlayer(context, mtv);
            } else {
                ToastUtils.makeShortToast("无网络");
            }
        }
    }

    /**
     * Type 0 is the built-in player and type 1 is GarleLin. Any other type returns false so
     * callers fall back.
     */
    private static boolean playWithPlayerType(Context context, CompatMtv mtv, int type) {
        boolean played = false;
        switch (type) {
            case 0:
                played = playWithBuiltinPlayer(context, mtv);
                break;
            case 1:
                played = playWithGarleLin(context, mtv);
                break;
            default:
                break;
        }
        return played;
    }

    /**
     * Starts the named Puremic service. Only on success does it touch the queue's current entry
     * and send the analytics event, so a false result leaves the queue untouched.
     */
    private static boolean playWithGarleLin(Context context, CompatMtv mtv) {
        if (PuremicMgr.startPlayer(context, "com.garlelin.puremic.GarleLinService")) {
            MtvQueue.touch(MtvQueue.getCurrent());
            MobclickAgent.onEvent(context, "UMENG_GARLELIN_PLAY");
            return true;
        }
        return false;
    }

    /**
     * Loads the queue cache before starting PlayActivity with the song under the "mtv" extra. It
     * has no failure path and always returns true, which is why every fallback ends here.
     */
    private static boolean playWithBuiltinPlayer(Context context, CompatMtv mtv) {
        MtvQueue.loadCache();
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("mtv", mtv);
        context.startActivity(intent);
        return true;
    }

    /**
     * Posts an android.os.Message with what set to 1003 and the song as obj to the default
     * EventBus, so any subscriber for Message receives it.
     */
    public static void postPlayMessage(CompatMtv mtv) {
        Message msg = new Message();
        msg.what = 1003;
        msg.obj = mtv;
        EventBus.getDefault().post(msg);
    }

    /**
     * Checks each installed package, comparing names without regard to case, and stops at the
     * first match. It returns false when nothing matches or the list is empty.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean exist = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(pkgName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public static void openAlreadyOrdered(Context context) {
        openOrderTab(context, 7);
    }

    /**
     * Like the other open methods with a null check, this silently does nothing when context is
     * null.
     */
    public static void openPinYinOrder(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SongOrderPlatformActivity.class);
            intent.putExtra("tokey", 0);
            context.startActivity(intent);
        }
    }

    public static void openSongOrder(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SongOrderPlatformActivity.class);
            intent.putExtra("tokey", 1);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike most open methods, this one has no null check on context.
     */
    public static void openExternalLink(Context context, HomeBean homebean) {
        Intent intent = new Intent(context, ExternalLinkActivity.class);
        intent.putExtra("EXTERNAL_LINK", homebean);
        context.startActivity(intent);
    }

    public static void openHistory(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SongOrderPlatformActivity.class);
            intent.putExtra("tokey", 3);
            context.startActivity(intent);
        }
    }

    public static void openLanguageOrder(Context context) {
        openOrderTab(context, 4);
    }

    public static void openSingerOrder(Context context) {
        openOrderTab(context, 5);
    }

    /**
     * Shared by several wrappers. The tab number travels in the "tokey" extra that
     * SongOrderPlatformActivity receives.
     */
    public static void openOrderTab(Context context, int tab) {
        if (context != null) {
            Intent intent = new Intent(context, SongOrderPlatformActivity.class);
            intent.putExtra("tokey", tab);
            context.startActivity(intent);
        }
    }

    public static void openSingerDetail(Context context, HomeBean homebean) {
        openOrderTabWithBean(context, 2, "歌手详情", homebean);
    }

    public static void openRankingDetail(Context context, HomeBean homebean) {
        openOrderTabWithBean(context, 6, "榜单详情", homebean);
    }

    /**
     * Uses the same tab, 6, as openRankingDetail; only the title extra differs.
     */
    public static void openSongMenuDetail(Context context, HomeBean homebean) {
        openOrderTabWithBean(context, 6, "歌单详情", homebean);
    }

    /**
     * Adds the title under "order_title" and the bean under "currentImageObject" on top of the tab
     * number.
     */
    private static void openOrderTabWithBean(Context context, int tab, String title, HomeBean homebean) {
        if (context != null) {
            Intent intent = new Intent(context, SongOrderPlatformActivity.class);
            intent.putExtra("tokey", tab);
            intent.putExtra("order_title", title);
            intent.putExtra("currentImageObject", homebean);
            context.startActivity(intent);
        }
    }

    public static void openMyProducts(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SongOrderPlatformActivity.class);
            intent.putExtra("tokey", 8);
            context.startActivity(intent);
        }
    }

    /**
     * Types 1 to 3 open detail tabs, and type 4 opens the external link and records the click. A
     * null bean or any other type does nothing. For example, type 2 goes to openRankingDetail,
     * which opens tab 6 with the ranking title.
     */
    public static void dispatchHomeBean(Context context, HomeBean homeBean) {
        if (homeBean != null) {
            switch (homeBean.getType()) {
                case 1:
                    openSongMenuDetail(context, homeBean);
                    break;
                case 2:
                    openRankingDetail(context, homeBean);
                    break;
                case 3:
                    openSingerDetail(context, homeBean);
                    break;
                case 4:
                    openExternalLink(context, homeBean);
                    UmengStats.trackHomeLinkClick(context, homeBean);
                    break;
            }
        }
    }
}
