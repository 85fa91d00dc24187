/*
 * The start command: runs the app as a TV runs it, on the TV stand-in (host.Tv) with the content
 * stand-in (host.ContentServer), from the launcher activity. Surefire's default includes don't
 * match its name, so the build's tests leave it out; it runs only when named:
 *   mvn -q test -Dtest=host.TvStandIn -Dkeys="DPAD_DOWN DPAD_CENTER" -Dseconds=0
 * keys: remote-control keys (KeyEvent names) pressed one by one; seconds: how long the app then
 * stays up (a phone can connect to port 8384 meanwhile). After the start and after each key it
 * prints the front activity, the dialogs and popups that show, the focused view and the texts.
 * device (optional): the TV's brand/model, e.g. -Ddevice="Letv/Letv X3-55", a Puremic platform;
 * installed (optional): apps the TV has besides this one, e.g. -Dinstalled=com.garlelin.puremic.
 */
package host;

import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TvStandIn {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void run() {
        String[] device = System.getProperty("device", "").split("/");
        if (device.length == 2) {
            ShadowBuild.setBrand(device[0]);
            ShadowBuild.setModel(device[1]);
        }
        for (String name : System.getProperty("installed", "").trim().split("\\s+")) {
            if (!name.isEmpty()) {
                PackageInfo app = new PackageInfo();
                app.packageName = name;
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
            }
        }
        tv.start();
        tv.until("end of the splash", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.front() == null || !Tv.LAUNCHER.equals(tv.front().getClass().getName());
            }
        });
        tv.settle();
        System.out.println("== start\n" + tv.screen());
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (!key.isEmpty()) {
                tv.press(key);
                System.out.println("== " + key + "\n" + tv.screen());
            }
        }
        long seconds = Long.parseLong(System.getProperty("seconds", "0"));
        if (seconds > 0) {
            System.out.println("== up for " + seconds + " s (phone port 8384)");
            tv.pump(seconds * 1000);
            System.out.println("== after " + seconds + " s\n" + tv.screen());
        }
    }
}
