package cn.zenrevik.sing.tv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.tv.widget.BadgeView;
import cn.zenrevik.sing.tv.widget.dialog.UpdateDialog;
import cn.zenrevik.sing.utils.ToastUtils;

import java.util.Arrays;

import host.ContentServer;
import host.Tv;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the intents a user's presses lead to, texts, toasts and badges, the network. */
public final class Screens {

    public static Intent activity(String name) {
        return new Intent().setClassName("cn.zenrevik.sing.tv", "cn.zenrevik.sing.tv.activity." + name);
    }

    /** A page of the song platform, as AppNavigator opens it. */
    public static Intent songPage(int tokey) {
        return activity("SongOrderPlatformActivity").putExtra("tokey", tokey);
    }

    /** Starts the home page, and runs until it offers the server's update. */
    public static void home(final Tv tv) {
        tv.start(activity("MainActivity"));
        updateOffered(tv);
    }

    /** Runs until the home page offers the server's update (the stand-in's config always does). */
    public static void updateOffered(final Tv tv) {
        tv.until("the update dialog", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.dialog() instanceof UpdateDialog;
            }
        });
    }

    /** Runs until all these texts show. */
    public static void showing(final Tv tv, final String... texts) {
        tv.until(Arrays.toString(texts), new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.texts().containsAll(Arrays.asList(texts));
            }
        });
    }

    /** Runs until the view of this id has the focus. */
    public static void focusOn(final Tv tv, final int id) {
        tv.until("the focus on #" + Integer.toHexString(id), new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.focused() != null && tv.focused().getId() == id;
            }
        });
    }

    /** Clicks the view of this id in the front window (the dialog that shows, else the activity). */
    public static void click(Tv tv, int id) {
        Dialog dialog = tv.dialog();
        View view = dialog != null ? dialog.findViewById(id) : tv.front().findViewById(id);
        view.performClick();
        tv.settle();
    }

    /**
     * The text of the app's last toast, which may have gone already (a toast shows for 2 s or
     * 3.5 s). ToastUtils keeps one Toast, made with the first test's application, for the run.
     */
    public static String toast() {
        Toast toast = ReflectionHelpers.getStaticField(ToastUtils.class, "lastToast");
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** The count on the first badge under this view, or null when none shows. */
    public static String badge(View view) {
        if (view instanceof BadgeView) {
            return view.isShown() ? ((BadgeView) view).getText().toString() : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String count = badge(((ViewGroup) view).getChildAt(i));
            if (count != null) {
                return count;
            }
        }
        return null;
    }

    /**
     * No network, or (false) the network is back. Offline, the content servers can't be reached
     * and the answers cached on disk are gone.
     */
    public static void offline(boolean offline) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(offline ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (offline) {
            System.setProperty("http.proxyPort", "1");
            FileUtils.deleteRecursive(DirectoryManager.getDirPath("CACHE"));
            DirectoryManager.getDir("CACHE").mkdirs();
        } else {
            ContentServer.start();
        }
    }
}
