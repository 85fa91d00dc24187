package cn.zenrevik.sing;

import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.activity.WelcomeActivity;

import host.Tv;

import org.robolectric.util.ReflectionHelpers;

/** Starts the app as newly installed on the TV, up to its welcome page. */
public final class FreshInstall {

    public static void start(final Tv tv) {
        forgetSettings();
        tv.start();
        tv.until("the welcome page", new Tv.Condition() {
            @Override
            public boolean met() {
                return tv.front() instanceof WelcomeActivity;
            }
        });
    }

    /** The app caches its settings in statics, which outlive a test. */
    public static void forgetSettings() {
        ReflectionHelpers.setStaticField(PrefUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(PrefUtils.class, "editor", null);
    }
}
