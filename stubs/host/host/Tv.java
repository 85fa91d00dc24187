/*
 * Stand-in for the TV that runs the app, which can't be had: under Robolectric it does the host's
 * part of a TV and no more, for the start command (host.TvStandIn) and for the tests.
 * - the content stand-in: ContentServer.start(), whose settings point the app at it;
 * - MediaPlayer gets media info for whatever source it is handed, a song's video two audio tracks
 *   (original and accompaniment), and a video view's surface is created once the view shows and
 *   destroyed when it goes, as the window manager does;
 * - external storage is mounted before the application is created (by Tv.Boot, a Robolectric
 *   plugin named in META-INF/services, so for every test, as a TV boots with it), and has free space;
 * - the screen is a TV's, 1920x1080 (the qualifiers of robolectric.properties), not in touch mode;
 * - a service that the app binds is created and bound as Android does (robolectric.bindRealServices),
 *   and unbound when the activity that bound it is destroyed;
 * - the microphone hears a 440 Hz tone, paced in real time;
 * - activities run as on a TV: the launcher starts EntryActivity, every activity of the app that is
 *   started is launched (with its intent), the back stack is kept, a finished activity is paused,
 *   stopped and destroyed and the one below resumes, the front window has the window focus;
 * - the main looper runs in step with real time (the clock advances with it), so that delayed
 *   messages and results from background threads both arrive;
 * - remote-control keys go to the front window (a showing focusable dialog or popup, else the front
 *   activity) through its ViewRootImpl, as input does, so that focus moves as on a device.
 *
 * Use in a test (with the Robolectric runner):
 *   @Rule public final Tv tv = new Tv();
 *   tv.start();                                   // the launcher activity; or tv.start(intent)
 *   tv.until("the home page", new Tv.Condition() { public boolean met() {
 *       return tv.front() instanceof MainActivity; } });
 *   tv.press("DPAD_DOWN", "DPAD_CENTER");         // each key, then the app settles
 *   tv.front(); tv.dialog(); tv.focused(); tv.texts(); tv.screen(); tv.outside();
 *   tv.pump(2000);                                // let real time pass
 * When the test ends, every activity is destroyed and the services they bound are unbound.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.media.MediaPlayer.TrackInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.shadows.ShadowMediaPlayerWithTracks;

import static org.robolectric.Shadows.shadowOf;

public final class Tv extends ExternalResource {
    /** The storage a TV boots with, mounted before any application is created. */
    public static final class Boot implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
    }

    /** Something a test waits for. */
    public interface Condition {
        boolean met();
    }

    public static final String LAUNCHER = "cn.zenrevik.sing.tv.activity.EntryActivity";
    /** How long a video (a song's MV) and an audio file (a recording) play. */
    public static final int VIDEO_MS = 30000;
    private static final int AUDIO_MS = 10000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new LinkedHashSet<>();
    private final Map<ServiceConnection, Activity> connections = new HashMap<>();
    private final Set<SurfaceView> surfaces = new LinkedHashSet<>();
    private final List<Intent> outside = new ArrayList<>();
    /** The texts of the toasts that show, and until when (real time). */
    private final Map<String, Long> toasts = new LinkedHashMap<>();
    private int toastsSeen;
    private View focusedWindow;
    private long lastTick;

    @Override
    protected void before() {
        ContentServer.start();
        System.setProperty("robolectric.bindRealServices", "true");
        // a TV's screen is not in touch mode: views take focus as the remote moves it
        ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
        // 8 GiB, 4 GiB of them free, in blocks of ShadowStatFs.BLOCK_SIZE (4 KiB)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String name = ReflectionHelpers.<Object>getField(source, "dataSource").toString();
                if (name.matches("(?i).*\\.(m4a|aac|mp3|wav)")) {
                    return new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 100);
                }
                ShadowMediaPlayerWithTracks.setTrackTypes(source, TrackInfo.MEDIA_TRACK_TYPE_VIDEO,
                        TrackInfo.MEDIA_TRACK_TYPE_AUDIO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                return new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100);
            }
        });
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord microphone) {
                return new Tone(microphone.getSampleRate(), microphone.getChannelCount());
            }
        });
    }

    @Override
    protected void after() {
        closeAll();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the launcher activity, as the TV's launcher does. */
    public Activity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.zenrevik.sing.tv", LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts an activity of the app with this intent, over the ones running, and lets it draw. */
    public Activity start(Intent intent) {
        RuntimeEnvironment.getApplication();
        launch(intent);
        // its first frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        updateWindows();
        lastTick = System.nanoTime();
        return front();
    }

    /** Presses each key (a KeyEvent name such as DPAD_DOWN, DPAD_CENTER, BACK) and lets the app settle. */
    public void press(String... keys) {
        for (String key : keys) {
            int code = ReflectionHelpers.getStaticField(KeyEvent.class, "KEYCODE_" + key);
            tick();
            View window = focusedWindow;
            if (window == null) {
                throw new IllegalStateException("no window takes " + key + "\n" + screen());
            }
            long now = SystemClock.uptimeMillis();
            window.getViewRootImpl().dispatchInputEvent(keyEvent(now, KeyEvent.ACTION_DOWN, code));
            shadowOf(Looper.getMainLooper()).idle();
            updateWindows();
            // as input does: if the key moved the window focus, the window that had it gets a canceled up
            KeyEvent up = keyEvent(now, KeyEvent.ACTION_UP, code);
            if (window.isAttachedToWindow()) {
                window.getViewRootImpl().dispatchInputEvent(focusedWindow == window ? up
                        : KeyEvent.changeFlags(up, up.getFlags() | KeyEvent.FLAG_CANCELED));
            }
            shadowOf(Looper.getMainLooper()).idle();
            settle();
        }
    }

    /** Lets this much real time pass, the app running. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            tick();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition is met; fails after 20 s, naming what was awaited. */
    public void until(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " within 20 s\n" + screen());
            }
            pump(20);
        }
    }

    /** Runs until the screen has not changed for half a second (at most 10 s). */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        String last = screen();
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() - since < 500 && System.currentTimeMillis() < end) {
            pump(50);
            String now = screen();
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            }
        }
    }

    /** The front activity, or null when none runs. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The topmost dialog that shows over the front activity, or null. */
    public Dialog dialog() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogOf(windows.get(i));
            if (dialog != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The view that has the focus in the front window, or null. */
    public View focused() {
        return focusedWindow == null ? null : focusedWindow.findFocus();
    }

    /** The texts of the visible TextViews on the screen, windows from the bottom up, then toasts. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collectTexts(window, texts, true);
        }
        texts.addAll(toasts());
        return texts;
    }

    /** Intents of activities outside the app that the app started (an installer, another app). */
    public List<Intent> outside() {
        return outside;
    }

    /** What a viewer sees: the front activity, dialogs and popups, the focused view, the texts. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity front = front();
        sb.append("activity: ").append(front == null ? "none (the app has ended)" : front.getClass().getName()).append('\n');
        for (View window : windows()) {
            if (front == null || window != front.getWindow().getDecorView()) {
                Dialog dialog = dialogOf(window);
                sb.append(dialog != null ? "dialog: " + dialogName(dialog) : "popup: " + popupName(window)).append('\n');
            }
        }
        for (String toast : toasts()) {
            sb.append("toast: ").append(toast).append('\n');
        }
        for (Intent intent : outside) {
            sb.append("started outside the app: ").append(intent).append('\n');
        }
        View focused = focused();
        sb.append("focus: ").append(focused == null ? "none" : idName(focused) + " (" + focused.getClass().getName() + ")").append('\n');
        sb.append("texts: ").append(String.join(" | ", texts())).append('\n');
        return sb.toString();
    }

    /** One step of the TV: the clock and looper catch up with real time, then the windows and activities. */
    private void tick() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastTick)));
        lastTick = now;
        if (ShadowProcess.wasKilled(Process.myPid())) {
            ShadowProcess.clearKilledProcesses();
            closeAll();
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) {
                collectTexts(toast.getView(), texts, false);
            } else {
                texts.add(ShadowToast.getTextOfLatestToast());
            }
            toasts.put(String.join(" | ", texts), System.currentTimeMillis() + (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000));
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            launch(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(stack.get(i));
            }
        }
        updateWindows();
    }

    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
        stack.add(started);
        started.setup();
        claimConnections(started.get());
        if (below != null) {
            updateWindows();
            below.stop();
            stopped.add(below.get());
        }
    }

    /** Ends an activity as Android does: paused if in front (the one below resumes), stopped, destroyed. */
    private void close(ActivityController<? extends Activity> controller) {
        boolean inFront = front() == controller.get();
        stack.remove(controller);
        if (inFront) {
            controller.pause();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.restart().resume().topActivityResumed(true);
                stopped.remove(below.get());
                claimConnections(below.get());
            }
        }
        updateWindows();
        if (!stopped.remove(controller.get())) {
            controller.stop();
        }
        controller.destroy();
        for (Map.Entry<ServiceConnection, Activity> bound : new ArrayList<>(connections.entrySet())) {
            if (bound.getValue() == controller.get()) {
                connections.remove(bound.getKey());
                if (!shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(bound.getKey())) {
                    controller.get().unbindService(bound.getKey());
                }
            }
        }
    }

    private void closeAll() {
        while (!stack.isEmpty()) {
            close(stack.get(stack.size() - 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connections bound since the last look belong to the activity in front. */
    private void claimConnections(Activity activity) {
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (!connections.containsKey(connection)) {
                connections.put(connection, activity);
            }
        }
    }

    /** The window focus goes to the topmost focusable window; surfaces live while their view shows. */
    private void updateWindows() {
        List<View> windows = windows();
        View target = null;
        for (View window : windows) {
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                target = window;
            }
        }
        if (target != focusedWindow || target != null && !target.hasWindowFocus()) { // or the same window shown again
            if (focusedWindow != null && focusedWindow.isAttachedToWindow()) {
                ((ShadowViewRootImpl) Shadow.extract(focusedWindow.getViewRootImpl())).callWindowFocusChanged(false);
            }
            focusedWindow = target;
            if (target != null) {
                ((ShadowViewRootImpl) Shadow.extract(target.getViewRootImpl())).callWindowFocusChanged(true);
            }
        }
        Set<SurfaceView> showing = new LinkedHashSet<>();
        for (View window : windows) {
            collectSurfaces(window, showing);
        }
        for (SurfaceView view : new ArrayList<>(surfaces)) {
            if (!showing.contains(view)) {
                surfaces.remove(view);
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
        for (SurfaceView view : showing) {
            if (surfaces.add(view)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(view.getHolder());
                    callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    /** The windows of the front activity from the bottom up: its own, then the others as they were added. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity front = front();
        if (front == null) {
            return windows;
        }
        View base = front.getWindow().getDecorView();
        if (base.isAttachedToWindow()) {
            windows.add(base);
        }
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = activityOf(window.getContext());
            boolean own = owner == front || owner == null
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            if (window != base && own && window.isAttachedToWindow() && window.getVisibility() == View.VISIBLE) {
                windows.add(window);
            }
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static Dialog dialogOf(View window) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().peekDecorView() == window) {
                return dialog;
            }
        }
        return null;
    }

    /** A dialog's class, or the dialog fragment's that shows it. */
    private String dialogName(Dialog dialog) {
        if (front() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) front()).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog) {
                    return fragment.getClass().getName();
                }
            }
        }
        return dialog.getClass().getName();
    }

    private static String popupName(View window) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null && popup.getContentView().getRootView() == window) {
            return popup.getClass().getName();
        }
        return "window of " + idName(window);
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "(no id)";
        }
        try {
            if ((view.getId() & 0xff000000) == 0) {
                throw new IllegalArgumentException("not a resource id");
            }
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    private List<String> toasts() {
        List<String> showing = new ArrayList<>();
        for (Map.Entry<String, Long> toast : toasts.entrySet()) {
            if (toast.getValue() > System.currentTimeMillis()) {
                showing.add(toast.getKey());
            }
        }
        return showing;
    }

    /** Texts of the views that show (on screen, if the view is in a window). */
    private static void collectTexts(View view, List<String> texts, boolean inWindow) {
        if (view.getVisibility() != View.VISIBLE || inWindow && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts, inWindow);
            }
        }
    }

    private static void collectSurfaces(View view, Set<SurfaceView> surfaces) {
        if (view instanceof SurfaceView && view.isShown()) {
            surfaces.add((SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSurfaces(((ViewGroup) view).getChildAt(i), surfaces);
            }
        }
    }

    private static KeyEvent keyEvent(long downTime, int action, int code) {
        return new KeyEvent(downTime, SystemClock.uptimeMillis(), action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A microphone that hears a 440 Hz tone, giving its bytes no faster than real time. */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private final int channels;
        private long frame;

        Tone(int rate, int channels) {
            this.rate = rate;
            this.channels = channels;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            size -= size % (2 * channels);
            sleep(1000L * size / (2L * channels * rate));
            for (int at = offset; at < offset + size; frame++) {
                short value = (short) (0.3 * Short.MAX_VALUE * Math.sin(2 * Math.PI * 440 * frame / rate));
                for (int c = 0; c < channels; c++, at += 2) {
                    data[at] = (byte) value;
                    data[at + 1] = (byte) (value >> 8);
                }
            }
            return size;
        }
    }
}
