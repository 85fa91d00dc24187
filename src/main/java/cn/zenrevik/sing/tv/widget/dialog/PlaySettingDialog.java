/*
 * Shows a play-settings panel whose radio buttons mirror the stored PLAY_JUMP, PLAY_RECORD and
 * PLAY_CACHE preferences and, outside window mode, PLAYER_TYPE. onCreate picks a layout by
 * isWindow, then initData reads the stored values into fields before initView checks the buttons
 * from them. Pressing the submit view writes the button states back and dismisses; closing any
 * other way saves nothing.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.utils.AppNavigator;

import com.garlelin.puremic.devmgr.PuremicMgr;

public class PlaySettingDialog extends Dialog {
    private boolean playJump;
    private boolean playRecord;
    private boolean playCache;
    /**
     * Default 1 matches the initData default, and 1 is the value that checks always_open.
     */
    private int playerType = 1;
    /**
     * Chooses the compact window layout and skips all player-type handling; only the two-argument
     * constructor sets it, before onCreate reads it.
     */
    private boolean isWindow = false;

    public PlaySettingDialog(Context context, int theme) {
        // Every constructor routes here, so each instance gets the translucent fullscreen no-title
        // theme.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public PlaySettingDialog(Context context, boolean isWindow) {
        this(context, 0);
        this.isWindow = isWindow;
    }

    public PlaySettingDialog(Context context) {
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isWindow) {
            setContentView(R.layout.play_setting_dialog_window);
        } else {
            setContentView(R.layout.play_setting_dialog);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // initData must run first because initView checks the buttons from the fields it fills.
        initData();
        initView();
    }

    private RadioButton jump_open, record_open, cache_open, always_open;

    private void initView() {

        // In touch mode the description and line rows are forced visible; otherwise they keep
        // their layout visibility.
        if (AppContext.touchMode) {
            findViewById(R.id.des_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.line_layout).setVisibility(View.VISIBLE);
        }

        // The player-choice row appears only outside window mode, when the Puremic platform
        // reports a mic or remote and the com.garlelin.puremic package is installed.
        if (!isWindow
                && PuremicMgr.platformAvailable(getContext())
                && (PuremicMgr.micAvailable(getContext()) || PuremicMgr.remoteControlAvailable(getContext()))
                && AppNavigator.isPackageInstalled(getContext(), "com.garlelin.puremic")) {
            findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.choose_line).setVisibility(View.VISIBLE);
        }

        jump_open = (RadioButton) findViewById(R.id.setting_jump_open);
        jump_open.setChecked(playJump);
        record_open = (RadioButton) findViewById(R.id.setting_record_open);
        record_open.setChecked(playRecord);
        cache_open = (RadioButton) findViewById(R.id.setting_cache_open);
        cache_open.setChecked(playCache);
        // always_open is looked up only outside window mode, and the submit handler checks the
        // same flag, so it is never read while unset.
        if (!isWindow) {
            always_open = (RadioButton) findViewById(R.id.setting_player_always_open);
            // Checked only when the stored type is exactly 1; any other stored value leaves it
            // unchecked, and a later save then writes 0.
            always_open.setChecked(playerType == 1);
        }
        View view = findViewById(R.id.play_setting_submit);
        // Focus starts on submit so a remote can confirm at once.
        view.requestFocus();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrefUtils.putBoolean(getContext(), "PLAY_JUMP", jump_open.isChecked());
                PrefUtils.putBoolean(getContext(), "PLAY_RECORD", record_open.isChecked());
                PrefUtils.putBoolean(getContext(), "PLAY_CACHE", cache_open.isChecked());
                if (!isWindow) {
                    // Player type is stored as 1 when always_open is checked, else 0.
                    PrefUtils.putInt(getContext(), "PLAYER_TYPE", always_open.isChecked() ? 1 : 0);
                }
                dismiss();
            }
        });

    }

    private void initData() {
        // Each flag defaults to false and the player type to 1 when nothing has been saved.
        playJump = PrefUtils.getBoolean(getContext(), "PLAY_JUMP", false);
        playRecord = PrefUtils.getBoolean(getContext(), "PLAY_RECORD", false);
        playCache = PrefUtils.getBoolean(getContext(), "PLAY_CACHE", false);
        playerType = PrefUtils.getInt(getContext(), "PLAYER_TYPE", 1);
    }

}
