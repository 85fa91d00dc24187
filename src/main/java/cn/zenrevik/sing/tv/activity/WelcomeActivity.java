/*
 * Entry screen with a single entry button. Clicking it opens MainActivity, saves a preference flag
 * marking the welcome screen as shown, and finishes. A touch on the button first switches the app
 * into touch mode and saves that choice. The back key is swallowed, so the screen can only be left
 * through the button.
 */
package cn.zenrevik.sing.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.utils.config.Constants;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TextView welcomeEntry = (TextView) findViewById(R.id.welcome_entry);
        welcomeEntry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch mode is set both in memory and in preferences, so other screens see it now
                // and on later launches.
                AppContext.touchMode = true;
                PrefUtils.putBoolean(WelcomeActivity.this, AppContext.touchModeKey, true);
                // Returning false leaves the touch unconsumed, so the click listener still fires.
                return false;
            }
        });
        welcomeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MainActivity.class));
                PrefUtils.putBoolean(context, Constants.KEY_WELCOME_SHOWN, true);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the user on this screen until the entry button is used.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
