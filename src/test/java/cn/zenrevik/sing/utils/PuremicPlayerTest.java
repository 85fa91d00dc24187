/*
 * Tests the player choice on a Puremic platform. home() fakes a listed brand and model and waits
 * until the content server's answers make PuremicMgr report both the platform and the microphone.
 * The tests then sing the first hot song through the chooser dialog and check where playback goes:
 * PlayActivity for the built-in player, or an outside intent for Puremic. A choice made with
 * "always" is remembered, so later songs skip the dialog. Without the Puremic package installed,
 * picking Puremic falls back to PlayActivity.
 */
package cn.zenrevik.sing.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import cn.zenrevik.sing.FreshInstall;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.activity.MainActivity;
import cn.zenrevik.sing.tv.activity.PlayActivity;
import cn.zenrevik.sing.tv.widget.dialog.PlayerChooseDialog;

import com.garlelin.puremic.devmgr.PuremicMgr;

import host.Tv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: on a Puremic platform (a TV that the content stand-in lists), singing asks which player. */
@RunWith(RobolectricTestRunner.class)
public class PuremicPlayerTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void singingOffersPuremicAndStartsItForTheSong() {
        // Only the package name is set, and that is enough for the package manager to report the
        // app as installed.
        PackageInfo puremic = new PackageInfo();
        puremic.packageName = "com.garlelin.puremic";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(puremic);
        home();
        assertEquals(View.VISIBLE, tv.front().findViewById(R.id.main_user_center).getVisibility());
        assertEquals(View.VISIBLE, playSettings().findViewById(R.id.choose_layout).getVisibility());
        // The first Back closes the play-settings dialog and the second leaves the settings
        // screen.
        tv.press("BACK", "BACK");

        tv.front().findViewById(R.id.main_song_order).performClick();
        sing();
        // Built-in player, once: PlayActivity opens and nothing is remembered, so the next song
        // asks again.
        click(R.id.choose_kuwo);
        click(R.id.choose_once);
        assertTrue(tv.front() instanceof PlayActivity);
        tv.front().finish();

        sing();
        click(R.id.choose_garlelin);
        // Puremic, always: the song is sent outside and the choice is stored for later songs.
        click(R.id.choose_always);
        sing(); // remembered: no dialog
        assertNull(tv.dialog());
        // One outside start comes from the choice just made and one from the remembered sing; the
        // second of them is checked.
        assertEquals(2, tv.outside().size());
        Intent intent = tv.outside().get(1);
        assertEquals("puremic", intent.getData().getScheme());
        assertEquals("cn.zenrevik.sing.tv", intent.getData().getQueryParameter("PM_PKG_NAME"));
        assertEquals("com.garlelin.puremic.GarleLinService", intent.getData().getQueryParameter("PM_AIDL_SERVICE_NAME"));
    }

    /** Without the Puremic app the choice of it falls back to the built-in player. */
    @Test
    public void puremicNotInstalledSingsWithTheBuiltInPlayer() {
        home();
        // Without the package the choice row in play settings is hidden, yet the chooser dialog
        // still offers Puremic.
        assertEquals(View.GONE, playSettings().findViewById(R.id.choose_layout).getVisibility());
        tv.press("BACK", "BACK");

        tv.front().findViewById(R.id.main_song_order).performClick();
        sing();
        click(R.id.choose_garlelin);
        click(R.id.choose_once);
        assertTrue(tv.front() instanceof PlayActivity);
        assertTrue(tv.outside().isEmpty());
    }

    /** A TV on the built-in remote-control list has the remote before the server has answered. */
    @Test
    public void builtInRemoteControlDeviceIsSupported() {
        // This brand and model are recognised without waiting for the audio-service answers that
        // home() waits for.
        ShadowBuild.setBrand("Konka");
        ShadowBuild.setModel("Konka Android TV 2991");
        assertTrue(PuremicMgr.remoteControlAvailable(RuntimeEnvironment.getApplication()));
    }

    /** The home page, once the Puremic checks have the content stand-in's answers. */
    private void home() {
        // The platform check sends brand/model to the content server, which answers from its
        // catalog list.
        ShadowBuild.setBrand("Letv");
        ShadowBuild.setModel("Letv X3-55");
        FreshInstall.start(tv);
        final Context app = RuntimeEnvironment.getApplication();
        // The checks are answered asynchronously, so waiting here keeps the later visibility
        // asserts from reading the screens before both answers are in.
        tv.until("the Puremic platform and microphone", new Tv.Condition() {
            @Override
            public boolean met() {
                return PuremicMgr.platformAvailable(app) && PuremicMgr.micAvailable(app);
            }
        });
        tv.press("DPAD_CENTER");
        Screens.updateOffered(tv);
        tv.press("DPAD_CENTER"); // ignores it
        assertTrue(tv.front() instanceof MainActivity);
    }

    /**
     * Returns the dialog's decor view, so that findViewById searches the dialog rather than the
     * activity behind it.
     */
    private View playSettings() {
        tv.front().findViewById(R.id.main_setting).performClick();
        tv.settle();
        tv.front().findViewById(R.id.setting_play).performClick();
        tv.settle();
        return tv.dialog().getWindow().getDecorView();
    }

    /** Sings the first hot song. */
    private void sing() {
        tv.settle();
        tv.front().findViewById(R.id.btMtvSing).performClick();
        tv.settle();
    }

    private void click(int id) {
        // Fails with the current screen's text as its message when the showing dialog is not the
        // player chooser.
        assertTrue(tv.screen(), tv.dialog() instanceof PlayerChooseDialog);
        Screens.click(tv, id);
    }
}
