/*
 * Main TV screen activity: it hosts the tab list and a detail pane, and acts on remote commands
 * that arrive as EventBus messages. In onCreate it registers a receiver, warns when offline, loads
 * the update-prompt counters and starts DataLoader. onStart binds NioServerService, and onDestroy
 * undoes the receiver and the binding. Remote requests usually carry the requester's tag in slot
 * 0, which is echoed back when the current queue or favorites list is posted. The shared state is
 * PlaylistManager, FavoritesManager and the static flags on MainApplication.
 */
package com.daltenix.client.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.log.AppLogger;
import cn.zenrevik.base.net.NetworkManager;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.Mtv;
import cn.zenrevik.sing.tv.context.MainApplication;

import com.common.prefs.PrefsHelper;
import com.daltenix.client.data.DataLoader;
import com.daltenix.client.data.FavoritesManager;
import com.daltenix.client.data.PlaylistManager;
import com.daltenix.client.socket.NioServerService;
import com.daltenix.client.utils.NetworkChangeReceiver;
import com.daltenix.client.utils.ExitDialog;
import com.daltenix.client.utils.ToastUtils;
import com.daltenix.client.utils.UpdateDialog;
import com.daltenix.client.view.fragment.ItemListCallbacks;
import com.daltenix.client.view.fragment.ItemListFragment;
import com.daltenix.client.view.fragment.MtvCategoryFragment;
import com.daltenix.client.view.fragment.MtvRecommendFragment;
import com.daltenix.client.view.fragment.MyFragment;
import com.daltenix.client.view.fragment.OrderedMtvFragment;
import com.daltenix.client.view.fragment.PinyinOrderFragment;
import com.daltenix.client.view.fragment.SingerCategoryFragment;
import com.daltenix.client.view.fragment.TabFragment;
import com.garlelin.puremic.MicHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stats.analytics.core.AnalyticsTracker;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class ItemListActivity extends BaseActivity implements ItemListCallbacks {
    /**
     * Fragment shown in the detail pane. onKeyDown gives it keys first. It stays null until
     * selectFragment picks a known tab, and is set to null for an unknown tab id.
     */
    private TabFragment currentFragment;
    /**
     * Set in onCreate only when the layout has the detail container. selectFragment does nothing
     * unless this is true.
     */
    private boolean twoPane;
    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy; the
     * two calls must stay paired.
     */
    private SystemDialogReceiver systemDialogReceiver = new SystemDialogReceiver(this);
    private IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Binding is made in onStart and released in onDestroy through this same instance.
     */
    private ServiceConnection serviceConnection = new NioServiceConnection(this);
    private UpdateDialog updateDialog;
    /**
     * Count of non-forced update prompts already shown, loaded from preferences in onCreate;
     * showUpdateDialog stops prompting once it reaches 3.
     */
    private int promptCount = 0;
    /**
     * Epoch milliseconds of the last non-forced prompt; the default of 0 makes the first 24-hour
     * check pass.
     */
    private long lastPromptTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_twopane_activity);
        if (findViewById(R.id.item_detail_container) != null) {
            // If this view is present, then the activity should be in two-pane mode.
            twoPane = true;
            // In two-pane mode, list items should be given the activated state.
            int currentTab = MainApplication.selectedTab;
            ItemListFragment listFragment = ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list));
            // Only tabs 0 to 4 are accepted as the activated list row; any other stored value,
            // such as -1 or 5, falls back to row 2.
            if (currentTab < 0 || currentTab > 4) {
                listFragment.setActivatedPosition(2);
            } else {
                listFragment.setActivatedPosition(currentTab);
            }
        }
        // Registered before any early-exit path so the unregister in onDestroy always has a
        // matching registration.
        registerReceiver(systemDialogReceiver, closeDialogFilter);

        if (!NetworkManager.getInstance().isConnected()) {
            try {
                // show() is called before the window's content is replaced so the dialog window
                // already exists; the custom layout then supplies the prompt text and buttons.
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.custom_alert_dialog);
                TextView text = (TextView) dialog.getWindow().findViewById(R.id.tvPlayControllerExitPrompt);
                text.setText("您的电视当前没连网络");
                dialog.getWindow().findViewById(R.id.btPlayControllerExitOk).setOnClickListener(new ExitDialogOkListener(this, dialog));
                // Only the OK button is left, so the offline notice offers a single choice.
                dialog.getWindow().findViewById(R.id.btPlayControllerExitCancel).setVisibility(View.GONE);
            } catch (Exception ex) {
                AppLogger.warn("ItemListActivity", "play mtv, show exit dialog error");
            }
        }

        // The counters are read once here; showUpdateDialog updates both the fields and the stored
        // values.
        promptCount = PrefsHelper.getInt("UPDATE_PROMPT_TIMES", 0);
        lastPromptTime = PrefsHelper.getLong("UPDATE_LAST_PROMPT_TIME", 0L);

        // Content loading is skipped entirely when offline; ContentLoadCallback gets this activity
        // as its context.
        if (NetworkManager.getInstance().isConnected()) {
            new DataLoader().load(new ContentLoadCallback(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 绑定NIO通信服务
        Intent intent = new Intent(this, NioServerService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        AnalyticsTracker.onPageStart(this, "main page");

        //打开缓存家庭影视的使用次数
        int cacheType = PrefsHelper.getInt("kw_cache_type", 2);
        if (cacheType == 1 || cacheType == 0) {
            MobclickAgent.onEvent(this, "KS_UMENG_OPEN_CACHE_MV");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        AnalyticsTracker.onPageEnd();
    }

    /**
     * Callback method from {@link ItemListCallbacks} indicating that the item with the given ID was selected.
     */
    @Override
    public final void selectFragment(String tabId) {
        //每次切换Fragment，要stop图片加载的线程
        ImageLoader.getInstance().stop();

        // Throws NumberFormatException for a non-numeric id, before any transaction is started.
        int tab = Integer.parseInt(tabId);
        if (twoPane) {
            FragmentManager manager = getSupportFragmentManager();
            // Every tab fragment found by tag is hidden first, then exactly one is shown or added.
            // An unknown tab therefore leaves the pane empty.
            FragmentTransaction transaction = manager.beginTransaction();

            Fragment orderedMtv = manager.findFragmentByTag("OrderedMtv");
            Fragment pinyinOrder = manager.findFragmentByTag("PinyinOrder");
            Fragment mtvRecommend = manager.findFragmentByTag("MtvRecommend");
            Fragment mtvCategory = manager.findFragmentByTag("MtvCategory");
            Fragment singerCategory = manager.findFragmentByTag("SingerCategory");
            Fragment my = manager.findFragmentByTag("My");
            // hide all fragments
            if (orderedMtv != null) {
                transaction.hide(orderedMtv);
            }
            if (pinyinOrder != null) {
                transaction.hide(pinyinOrder);
            }
            if (mtvRecommend != null) {
                transaction.hide(mtvRecommend);
            }
            if (mtvCategory != null) {
                transaction.hide(mtvCategory);
            }
            if (singerCategory != null) {
                transaction.hide(singerCategory);
            }
            if (my != null) {
                transaction.hide(my);
            }
            // 只显示当前的Fragment
            switch (tab) {
                // Tab map: 0 My, 1 OrderedMtv, 2 MtvRecommend, 3 PinyinOrder, 4 SingerCategory, 5
                // MtvCategory. An existing fragment is reused; otherwise a new one is added under
                // its tag so later lookups find it.
                case 0:
                    if (my != null) {
                        transaction.show(my);
                        currentFragment = (TabFragment) my;
                        // Only tabs 0 and 1 call show() on the reused fragment so it can refresh;
                        // the other tabs are just made visible again.
                        currentFragment.show();
                        break;
                    } else {
                        currentFragment = new MyFragment();
                        transaction.add(R.id.item_detail_container, currentFragment, "My");
                    }
                    break;
                case 1:
                    if (orderedMtv != null) {
                        transaction.show(orderedMtv);
                        currentFragment = (TabFragment) orderedMtv;
                        currentFragment.show();
                        break;
                    } else {
                        currentFragment = new OrderedMtvFragment();
                        transaction.add(R.id.item_detail_container, currentFragment, "OrderedMtv");
                    }
                    break;
                case 2:
                    if (mtvRecommend != null) {
                        transaction.show(mtvRecommend);
                        currentFragment = (TabFragment) mtvRecommend;
                        break;
                    } else {
                        currentFragment = new MtvRecommendFragment();
                        transaction.add(R.id.item_detail_container, currentFragment, "MtvRecommend");
                    }
                    break;
                case 3:
                    if (pinyinOrder != null) {
                        transaction.show(pinyinOrder);
                        currentFragment = (TabFragment) pinyinOrder;
                        break;
                    } else {
                        currentFragment = new PinyinOrderFragment();
                        transaction.add(R.id.item_detail_container, currentFragment, "PinyinOrder");
                    }
                    break;
                case 5:
                    if (mtvCategory != null) {
                        transaction.show(mtvCategory);
                        currentFragment = (TabFragment) mtvCategory;
                        break;
                    } else {
                        currentFragment = new MtvCategoryFragment();
                        transaction.add(R.id.item_detail_container, currentFragment, "MtvCategory");
                    }
                    break;
                case 4:
                    if (singerCategory != null) {
                        transaction.show(singerCategory);
                        currentFragment = (TabFragment) singerCategory;
                        break;
                    } else {
                        currentFragment = new SingerCategoryFragment();
                        transaction.add(R.id.item_detail_container, currentFragment, "SingerCategory");
                    }
                    break;
                default:
                    currentFragment = null;
                    break;
            }
            // Commits even if the activity state has already been saved. A change made that late
            // can be lost if the state is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Static flag shared with NetworkChangeReceiver, telling it this activity is no longer in
        // the foreground.
        NetworkChangeReceiver.isActivityStopped = true;
    }

    @Override
    protected void onDestroy() {
        //注销超音K歌
        if (Build.HOST.equalsIgnoreCase("letv")) {
            AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            am.setParameters("karaoke_dev_init=0;");
        }

        unregisterReceiver(systemDialogReceiver);

        // Pairs with the bindService in onStart; super.onDestroy runs last.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onEvent(Message msg) {
        // Remote messages carry an Object[] in obj: slot 0 is the requester tag echoed in replies,
        // slot 1 the Mtv, and slot 3 an index string read by parseIndex.
        switch (msg.what) {
            case 102:
                Object[] objs = (Object[]) msg.obj;
                Mtv mtv = (Mtv) objs[1];
                if (mtv != null) {
                    PlaylistManager.getInstance().addToQueue(mtv);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("远程添加  ").append(mtv.name).append(" 到待唱列表");
                    // The prefix holds six characters, so the name starts at index 6. The span [5,
                    // name.length()+6) colours the last prefix space and the name; for a
                    // 3-character name that is [5, 9).
                    builder.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ToastUtils.show(builder, false);
                }
                break;

            // Plays the Mtv in slot 1 when present. When only slot 2 is set, a notice is shown
            // instead.
            case 103:
                Object[] objs2 = (Object[]) msg.obj;
                Mtv mtv2 = (Mtv) objs2[1];
                Object netMtv = objs2[2];
                if (mtv2 != null) {
                    playMtvRemote(mtv2);
                } else if (netMtv != null) {
                    ToastUtils.show("暂停播放网友作品", false);
                }
                break;
            // Replies with code 105, the requester tag and the full FavoritesManager list.
            case 104:
                Object[] objs3 = (Object[]) msg.obj;
                List<Mtv> favorites = FavoritesManager.getInstance().getFavorites();
                Message fmsg = new Message();
                fmsg.what = 105;
                fmsg.obj = new Object[]{objs3[0], favorites};
                EventBus.getDefault().post(fmsg);
                break;
            case 106:
                Object[] objs4 = (Object[]) msg.obj;
                Mtv mtv4 = (Mtv) objs4[1];
                String pagecount4 = (String) objs4[3];
                if (mtv4 != null) {
                    int page = parseIndex(pagecount4);
                    playMtvRemote(mtv4);
                }
                break;
            // Queues the song only when online. Whenever slot 1 is non-null, code 212 is still
            // posted back with the requester tag, even offline.
            case 107:
                Object[] objs5 = (Object[]) msg.obj;
                Mtv mtv5 = (Mtv) objs5[1];
                String pagecount5 = (String) objs5[3];
                if (mtv5 != null) {
                    int page = parseIndex(pagecount5);
                    if (mtv5 != null) {
                        if (!NetworkManager.getInstance().isConnected()) {
                            ToastUtils.show("当前没有网络！", false);
                        } else {
                            PlaylistManager.getInstance().addToQueue(mtv5);
                            SpannableStringBuilder buffer = new SpannableStringBuilder();
                            buffer.append("远程添加  ").append(mtv5.name);
                            buffer.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv5.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ToastUtils.show(buffer, false);
                        }
                    }
                    Message fmsg5 = new Message();
                    fmsg5.what = 212;
                    fmsg5.obj = new Object[]{objs5[0]};
                    EventBus.getDefault().post(fmsg5);
                }
                break;
            // Removes the favorite at the parsed index when online. Whenever slot 1 is non-null,
            // code 213 is still posted back with the requester tag.
            case 108:
                Object[] objs6 = (Object[]) msg.obj;
                Mtv mtv6 = (Mtv) objs6[1];
                String pagecount6 = (String) objs6[3];
                if (mtv6 != null) {
                    int page = parseIndex(pagecount6);
                    if (mtv6 != null) {
                        if (!NetworkManager.getInstance().isConnected()) {
                            ToastUtils.show("当前没有网络！", false);
                        } else {
                            FavoritesManager.getInstance().removeFavorite(mtv6, page);
                            SpannableStringBuilder buffer6 = new SpannableStringBuilder();
                            buffer6.append("远程删除  ").append(mtv6.name);
                            buffer6.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv6.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ToastUtils.show(buffer6, false);
                        }
                    }
                    Message fmsg6 = new Message();
                    fmsg6.what = 213;
                    fmsg6.obj = new Object[]{objs6[0]};
                    EventBus.getDefault().post(fmsg6);
                }
                break;
            // The FavoritesManager version of adding a favorite; it needs no network check and
            // sends no reply.
            case 109:
                // 添加歌曲到我的收藏
                Object[] objs7 = (Object[]) msg.obj;
                Mtv mtv7 = (Mtv) objs7[1];
                if (mtv7 != null) {
                    FavoritesManager.getInstance().addFavorite(mtv7);
                    SpannableStringBuilder builder7 = new SpannableStringBuilder();
                    builder7.append("远程添加  ").append(mtv7.name).append(" 到我的收藏");
                    builder7.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv7.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ToastUtils.show(builder7, false);
                }
                break;
            // Replies with code 112 and the current queue, the same payload postPlaylistUpdate
            // sends.
            case 111:
                Object[] objsp1 = (Object[]) msg.obj;
                List<Mtv> playlists = PlaylistManager.getInstance().getQueue();
                Message fmsg1 = new Message();
                fmsg1.what = 112;
                fmsg1.obj = new Object[]{objsp1[0], playlists};
                EventBus.getDefault().post(fmsg1);
                break;
            // Replies with code 114 and PlaylistManager's favorites, the same payload
            // postFavoriteUpdate sends.
            case 113:
                Object[] objspf1 = (Object[]) msg.obj;
                List<Mtv> plfavorites = PlaylistManager.getInstance().getFavorites();
                Message fmsgf1 = new Message();
                fmsgf1.what = 114;
                fmsgf1.obj = new Object[]{objspf1[0], plfavorites};
                EventBus.getDefault().post(fmsgf1);
                break;
            case 115:
                Object[] objp2 = (Object[]) msg.obj;
                Mtv mtvp2 = (Mtv) objp2[1];
                String pagecountp2 = (String) objp2[3];
                // Cases 115 to 117 pass the queue actions play (1), move to top (2) and remove
                // (3).
                handleRemotePlaylistAction(objp2[0], 1, mtvp2, parseIndex(pagecountp2));
                break;
            case 116:
                Object[] objp3 = (Object[]) msg.obj;
                Mtv mtvp3 = (Mtv) objp3[1];
                String pagecountp3 = (String) objp3[3];
                handleRemotePlaylistAction(objp3[0], 2, mtvp3, parseIndex(pagecountp3));
                break;
            case 117:
                Object[] objp4 = (Object[]) msg.obj;
                Mtv mtvp4 = (Mtv) objp4[1];
                String pagecountp4 = (String) objp4[3];
                handleRemotePlaylistAction(objp4[0], 3, mtvp4, parseIndex(pagecountp4));
                break;
            case 118:
                Object[] objpf2 = (Object[]) msg.obj;
                Mtv mtvpf2 = (Mtv) objpf2[1];
                String pagecountpf2 = (String) objpf2[3];
                // Cases 118 to 120 pass the same three actions for the favorites list kept in
                // PlaylistManager.
                handleRemoteFavoriteAction(objpf2[0], 1, mtvpf2, parseIndex(pagecountpf2));
                break;
            case 119:
                Object[] objpf3 = (Object[]) msg.obj;
                Mtv mtvpf3 = (Mtv) objpf3[1];
                String pagecountpf3 = (String) objpf3[3];
                handleRemoteFavoriteAction(objpf3[0], 2, mtvpf3, parseIndex(pagecountpf3));
                break;
            case 120:
                Object[] objpf4 = (Object[]) msg.obj;
                Mtv mtvpf4 = (Mtv) objpf4[1];
                String pagecountpf4 = (String) objpf4[3];
                handleRemoteFavoriteAction(objpf4[0], 3, mtvpf4, parseIndex(pagecountpf4));
                break;
            case 121:
                boolean dealed = false;
                // 添加全部收藏歌曲到待唱列表
                List<Mtv> list = FavoritesManager.getInstance().getFavorites();
                // A non-empty list is queued in one call and the count is shown, for example "成功添加
                // 5 首歌曲" for five favorites.
                if (list != null && list.size() > 0) {
                    PlaylistManager.getInstance().addAllToQueue(FavoritesManager.getInstance().getFavorites());
                    ToastUtils.show("成功添加 " + list.size() + " 首歌曲", false);
                    dealed = true;
                } else {
                    ToastUtils.show("收藏歌曲为空！", false);
                }
                // 收藏为空时通知请求方
                Object[] objs8 = (Object[]) msg.obj;
                // The requester is only told, with code 122, when nothing was added; success sends
                // no reply.
                if (!dealed) {
                    Message fmsg8 = new Message();
                    fmsg8.what = 122;
                    fmsg8.obj = new Object[]{objs8[0]};
                    EventBus.getDefault().post(fmsg8);
                }
                break;
            // Slot 1 holds the device name. Its first character is dropped before display, and the
            // span is offset the same way as the other notices.
            case 205:
                Object[] objs9 = (Object[]) msg.obj;
                String phoneName = (String) objs9[1];
                SpannableStringBuilder builder9 = new SpannableStringBuilder();
                builder9.append("成功连接  ").append(phoneName.substring(1));
                builder9.setSpan(new ForegroundColorSpan(0xffffff00), 5, phoneName.substring(1).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ToastUtils.show(builder9, false);
                break;
        }
        // The base class sees every message after this switch, including codes not handled here.
        super.onEvent(msg);
    }

    /**
     * 远程播放歌曲
     */
    private boolean playMtvRemote(Mtv mtv) {
        boolean dealed = false;
        if (mtv != null) {
            if (!NetworkManager.getInstance().isConnected()) {
                ToastUtils.show("当前没有网络！", false);
            } else {
                // 调用提醒播放歌曲
                MicHelper.play(this, mtv);

                // 将当前歌曲添加进正在唱列表
                PlaylistManager.getInstance().playNow(mtv);
                // 如果在k歌模式下 需要在把歌曲添加进列表中第一位
                if (MainApplication.karaokeMode) {
                    // In karaoke mode the song is also placed next in the queue, after playNow.
                    PlaylistManager.getInstance().addNext(mtv);
                }

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("远程播放  ").append(mtv.name);
                builder.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ToastUtils.show(builder, false);
                dealed = true;
            }
        }
        return dealed;
    }

    /**
     * @param action 播放：1;置顶:2;删除:3
     * @return 是否已处理
     */
    private boolean handleRemotePlaylistAction(Object no, int action, Mtv mtv, int index) {
        boolean dealed = false;
        if (mtv != null) {
            if (!NetworkManager.getInstance().isConnected()) {
                ToastUtils.show("当前没有网络！", false);
            } else {
                boolean calcd = false;//下标与歌曲不一致时只回传当前列表
                // A bad index, including -1 from parseIndex, skips the lookup so queueItem is
                // never called out of range.
                if (index < 0 || index >= PlaylistManager.getInstance().queueSize()) {
                    calcd = true;
                }
                Mtv m = calcd ? null : PlaylistManager.getInstance().queueItem(index);
                if (m == null) {
                    calcd = true;
                } else {
                    if (!m.rid.equals(mtv.rid)) {
                        calcd = true;
                    }
                }
                if (calcd) {
                    // The current queue is posted to the requester in every online outcome,
                    // changed or not.
                    postPlaylistUpdate(no);
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (action == 1) {
                        // 调用提醒播放歌曲
                        MicHelper.play(this, mtv);

                        // 将列表中这一项添加到正在唱列表
                        PlaylistManager.getInstance().playAt(index);

                        // 如果在k歌模式下 需要在把歌曲添加进列表中第一位
                        if (MainApplication.karaokeMode) {
                            PlaylistManager.getInstance().addNext(mtv);
                        }

                        builder.append("远程播放  ").append(mtv.name);
                    } else if (action == 2) {
                        PlaylistManager.getInstance().moveToTop(index);
                        builder.append("远程置顶  ").append(mtv.name);
                    } else if (action == 3) {
                        PlaylistManager.getInstance().removeAt(index);
                        builder.append("远程删除  ").append(mtv.name);
                    }
                    // Every action's prefix is six characters long, so the same span bounds work
                    // for all three branches.
                    builder.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ToastUtils.show(builder, false);
                    postPlaylistUpdate(no);
                    dealed = true;
                }
            }
        }
        return dealed;
    }

    /**
     * Mirrors handleRemotePlaylistAction for PlaylistManager's favorites list, with the reply
     * coming from postFavoriteUpdate. Here the item matches when its rid ends with the requested
     * rid.
     */
    private boolean handleRemoteFavoriteAction(Object no, int action, Mtv mtv, int index) {
        boolean dealed = false;
        if (mtv != null) {
            if (!NetworkManager.getInstance().isConnected()) {
                ToastUtils.show("当前没有网络！", false);
            } else {
                boolean calcd = false;//下标与歌曲不一致时只回传当前列表
                // A bad index, including -1 from parseIndex, skips the lookup so favoriteItem is
                // never called out of range.
                if (index < 0 || index >= PlaylistManager.getInstance().favoritesSize()) {
                    calcd = true;
                }
                Mtv m = calcd ? null : PlaylistManager.getInstance().favoriteItem(index);
                if (m == null) {
                    calcd = true;
                } else {
                    if (!m.rid.endsWith(mtv.rid)) {
                        calcd = true;
                    }
                }
                if (calcd) {
                    postFavoriteUpdate(no);
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (action == 1) {
                        // 调用提醒播放歌曲
                        MicHelper.play(this, mtv);

                        PlaylistManager.getInstance().playFavoriteAt(index);

                        // 如果在k歌模式下 需要在把歌曲添加进列表中第一位
                        if (MainApplication.karaokeMode) {
                            PlaylistManager.getInstance().addNext(mtv);
                        }

                        builder.append("远程播放  ").append(mtv.name);
                    } else if (action == 2) {
                        // Action 2 moves the favorite to the top, though its notice uses the "添加"
                        // wording.
                        PlaylistManager.getInstance().topFavoriteAt(index);

                        builder.append("远程添加  ").append(mtv.name);
                    } else if (action == 3) {
                        PlaylistManager.getInstance().removeFavoriteAt(index);

                        builder.append("远程删除  ").append(mtv.name);
                    }
                    builder.setSpan(new ForegroundColorSpan(0xffffff00), 5, mtv.name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ToastUtils.show(builder, false);
                    postFavoriteUpdate(no);
                    dealed = true;
                }
            }
        }
        return dealed;
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so null or non-numeric input
     * gives -1, which the range checks then reject.
     */
    private static int parseIndex(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Sends code 112 with the requester tag and the current queue, the same reply shape as onEvent
     * case 111.
     */
    private static void postPlaylistUpdate(Object no) {
        List<Mtv> playlist = PlaylistManager.getInstance().getQueue();
        Message msg = new Message();
        msg.what = 112;
        msg.obj = new Object[]{no, playlist};
        EventBus.getDefault().post(msg);
    }

    /**
     * Sends code 114 with the requester tag and PlaylistManager's favorites, the same reply shape
     * as onEvent case 113.
     */
    private static void postFavoriteUpdate(Object no) {
        List<Mtv> favorite = PlaylistManager.getInstance().getFavorites();
        Message msg = new Message();
        msg.what = 114;
        msg.obj = new Object[]{no, favorite};
        EventBus.getDefault().post(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside karaoke mode the visible fragment may consume the key first; a true result stops
        // all further handling here.
        if (!MainApplication.karaokeMode) {
            if (currentFragment != null) {
                if (currentFragment.onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Outside karaoke mode, Back shows the exit dialog and then still falls through to
                // super.onKeyDown.
                if (!MainApplication.karaokeMode) {
                    try {
                        ExitDialog dialog = new ExitDialog(this);
                        dialog.show();
                    } catch (Exception ex) {
                        AppLogger.error(ex);
                    }
                } else {
                    // In karaoke mode, Back calls MicHelper.play with null, posts code 1011 and
                    // consumes the key, so super never sees it.
                    MicHelper.play(this, null);

                    Message msg = new Message();
                    msg.what = 1011;
                    EventBus.getDefault().post(msg);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void showUpdateDialog(JSONObject jObject) {
        // A version different from the last prompted one writes a count of 0 to preferences. The
        // promptCount field is not changed here, so the reset takes effect when onCreate next
        // reads it.
        boolean isNewVersion = !PrefsHelper.getString("LAST_PROMPT_VERSION", "").equals(jObject.optString("version"));
        if (isNewVersion) {
            // 版本升级，更新提醒次数
            PrefsHelper.putInt("UPDATE_PROMPT_TIMES", 0).commit();
        }
        // A forced update shows at once and is never counted or rate limited.
        if (jObject.optInt("force") == 1) {
            updateDialog = new UpdateDialog(this, jObject);
            updateDialog.show();
        } else {
            if (promptCount < 3) {
                long cur = System.currentTimeMillis();
                // Elapsed whole hours since the last prompt: 30 hours ago gives 108,000,000 ms /
                // 3,600,000 = 30, which is at least 24, so the prompt is shown.
                long diff = (cur - lastPromptTime) / (1000 * 60 * 60);
                if (diff >= 24) {
                    // 距离上一次提醒已满24个小时
                    updateDialog = new UpdateDialog(this, jObject);
                    // The count, time and version are stored before show(), so a dialog that is
                    // later dismissed still counts toward the limit of 3.
                    PrefsHelper.putInt("UPDATE_PROMPT_TIMES", ++promptCount).commit();
                    PrefsHelper.putLong("UPDATE_LAST_PROMPT_TIME", System.currentTimeMillis()).commit();
                    PrefsHelper.putString("LAST_PROMPT_VERSION", jObject.optString("version")).commit();
                    updateDialog.show();
                }
            }
        }
    }

    public final void showPromptDialog(String message, int updateType, JSONObject jObject) {
        // Create our AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Type 0 offers a confirm button that acts on jObject; any other type offers only an exit
        // button.
        if (updateType == 0) {
            builder.setPositiveButton("确定", new UpdateConfirmListener(this, jObject));
        } else {
            builder.setPositiveButton("退出", new ExitConfirmListener(this));
        }
        AlertDialog dialog = builder.create();
        // Not cancelable, so Back or an outside touch cannot dismiss it; the only way out is the
        // single button.
        dialog.setCancelable(false);
        dialog.show();
    }
}
