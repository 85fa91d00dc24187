/*
 * Shows a splash screen. onCreate builds Constants.keyString, shows the version name and loads a
 * screen-sized background. showBackground then waits one second before opening WelcomeActivity,
 * when the welcome-shown preference is still false, or MainActivity otherwise. Either way the
 * splash finishes itself, and onDestroy recycles the background bitmap.
 */
package cn.zenrevik.sing.tv.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.BitmapUtil;
import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.utils.common.Constants;
import cn.zenrevik.sing.utils.key.KeyChars;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EntryActivity extends BaseActivity {

    private ImageView splashView;
    private Bitmap background;

    private Subscription timerSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);


        // Set in onCreate, before the timer can open another screen.
        initStaticKey();
        splashView = (ImageView) findViewById(R.id.iv_entry_bg);
        TextView tvVersion = (TextView) findViewById(R.id.tv_entry_vername);
        tvVersion.setText("版本" + AppContext.versionName);

        loadBackground();

    }


    public void loadBackground() {
        // One channel gets the watermarked artwork and every other channel the plain one, both
        // decoded to the screen size.
        if ("小米".equals(AppContext.channel)) {
            background = BitmapUtil.decodeBitmap(this, R.mipmap.entry_bg_watermark,
                    AppContext.screenWidth, AppContext.screenHeight, false);
        } else {
            background = BitmapUtil.decodeBitmap(this, R.mipmap.entry_bg,
                    AppContext.screenWidth, AppContext.screenHeight, false);
        }
        showBackground(background);
    }

    protected void initStaticKey() {

        // 从字符表中按下标拼出密钥
        char[] chars = KeyChars.chars;
        // The key is assembled from eight entries of KeyChars.chars picked by fixed indices, so
        // the table needs at least 23 entries.
        Constants.keyString = "" + chars[18] + chars[4] + chars[19] + chars[20] + chars[21]
                + chars[15] + chars[13] + chars[22];
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Left empty so the back key cannot leave the splash before the timer fires.
     */
    @Override
    public void onBackPressed() {

    }


    public void showBackground(Bitmap bitmap) {
        splashView.setImageBitmap(bitmap);
        // The callback starts activities and finishes this one, so it is moved onto the main
        // thread.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Until the welcome-shown flag is stored as true, each launch goes through
                        // WelcomeActivity.
                        if (!PrefUtils.getBoolean(context, Constants.welcomeShownKey, false)) {
                            Intent intent=new Intent(context, WelcomeActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            goToMain();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory once, when the splash is destroyed; the view must not
        // draw it afterwards.
        if (background != null && ! background.isRecycled()){
            background.recycle();
            System.gc();
        }

        if (timerSubscription != null && timerSubscription.isUnsubscribed()){
            timerSubscription.unsubscribe();
        }
    }


    private void goToMain() {
        Intent intent = new Intent(EntryActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
