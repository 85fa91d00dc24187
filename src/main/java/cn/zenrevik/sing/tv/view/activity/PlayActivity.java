/*
 * Runs playback: a layout is chosen from the platform that PlatformManager reports, and
 * setupPlayer registers a player callback, a SingController and one platform-specific controller.
 * konkaSystem and system each get their own layout and controller; any other platform gets the
 * Vitamio layout and controller. onDestroy releases the platform before the base class tears down.
 */
package cn.zenrevik.sing.tv.view.activity;

import android.os.Bundle;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.context.Platform;
import cn.zenrevik.sing.tv.context.PlatformManager;
import cn.zenrevik.sing.tv.controller.KonkaSystemController;
import cn.zenrevik.sing.tv.controller.SingController;
import cn.zenrevik.sing.tv.controller.SingPlayerCallback;
import cn.zenrevik.sing.tv.controller.SystemPlayerController;
import cn.zenrevik.sing.tv.controller.VitamioPlayerController;

import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

public class PlayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         Platform platform = PlatformManager.getPlatform();
         if (platform == Platform.konkaSystem) {
         setContentView(R.layout.play_activity_konka);
         } else if (platform == Platform.system) {
         setContentView(R.layout.play_activity_sys);
         } else {
        setContentView(R.layout.play_activity_vitamio);
         }

        // The layout is set before super.onCreate, so the views already exist while the base
        // class's creation runs.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setupPlayer() {
        super.setupPlayer();

        // On the Vitamio platform, if the library check fails, setup stops here and nothing is
        // registered.
        if (PlatformManager.getPlatform() == Platform.vitaimio &&
                !LibsChecker.checkVitamioLibs(this)) {
            return;
        }

        // 为音视频平台设置画面表面容器
        PlatformManager.setSurfaceContainer(this);
        // 为音视频平台设置回调接口
        SingPlayerCallback playerCallback = new SingPlayerCallback(this);

        // 设置播放控制器
        SingController controller = new SingController(this, playerCallback);
        // 设置回调控制器
        register(playerCallback);
        // Registration order is the player callback, then SingController, then the platform
        // controller chosen below.
        register(controller);

        // 根据不同的平台设定控制器
        Platform platform = PlatformManager.getPlatform();
        // Uses the same platform mapping as the layout choice in onCreate, so each controller runs
        // against its own layout.
        register(platform == Platform.konkaSystem ? new KonkaSystemController(this)
                : platform == Platform.system ? new SystemPlayerController(this)
                        : new VitamioPlayerController(this));
    }

    @Override
    protected void onDestroy() {
        // Platform resources are released before super.onDestroy.
        PlatformManager.release(this);
        super.onDestroy();
    }
}
