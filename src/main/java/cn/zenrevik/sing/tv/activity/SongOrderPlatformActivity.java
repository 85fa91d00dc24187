/*
 * Shows one song-ordering screen at a time in a single container, chosen by the integer "tokey"
 * intent extra, which must be 0 to 8. switchFragment swaps the displayed fragment and remembers it
 * in currentFragment. onKeyDown offers each key to that fragment first and falls back to the
 * activity's default handling when the fragment does not consume it.
 */
package cn.zenrevik.sing.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.fragment.AlreadyFragment;
import cn.zenrevik.sing.tv.fragment.BaseFragment;
import cn.zenrevik.sing.tv.fragment.HistoryFragment;
import cn.zenrevik.sing.tv.fragment.LanguageOrderFragment;
import cn.zenrevik.sing.tv.fragment.MyProductFragment;
import cn.zenrevik.sing.tv.fragment.OrderDetailFragment;
import cn.zenrevik.sing.tv.fragment.PinYinOrderFragment;
import cn.zenrevik.sing.tv.fragment.SingerDetailFragment;
import cn.zenrevik.sing.tv.fragment.SingerOrderFragment;
import cn.zenrevik.sing.tv.fragment.SongOrderFragment;

public class SongOrderPlatformActivity extends BaseActivity {
    /**
     * Holds the fragment last passed to switchFragment. It is null before the first switch and
     * after a switch to null.
     */
    private BaseFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_song_order_platform);
        Intent intent = getIntent();
        // Stays -1 when there is no intent or no extra, which reaches the default branch and
        // throws.
        int p = -1;
        if (intent != null) {
            p = intent.getIntExtra("tokey", -1);
        }
        switch (p) {
            case 0:
                //拼音
                switchFragment(null, new PinYinOrderFragment());
                break;
            case 1:
                //歌曲
                showFragment(new SongOrderFragment());
                break;
            case 2:
                //演唱者
                showFragment(new SingerDetailFragment());
                break;
            case 3:
                //历史
                showFragment(new HistoryFragment());
                break;
            case 4:
                //语言
                showFragment(new LanguageOrderFragment());
                break;
            case 5:
                //歌手
                showFragment(new SingerOrderFragment());
                break;
            case 6:
                showFragment(new OrderDetailFragment());
                break;
            case 7:
                //已点
                showFragment(new AlreadyFragment());
                break;
            case 8:
                //我的作品
                showFragment(new MyProductFragment());
                break;
            default:
                // Any value outside 0 to 8, including the -1 fallback, makes onCreate throw and
                // the activity crash.
                throw new RuntimeException("点歌台调整页面不正确");
        }
    }

    public void showFragment(BaseFragment f) {
        switchFragment(currentFragment, f);
    }

    /**
     * 切换Fragment
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        // Removing the outgoing fragment and replacing the container contents happen in one
        // transaction. commitAllowingStateLoss lets the switch commit even after state has been
        // saved, but then the change is not restored with the activity.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            //首次进入不需要移除当前
            ft.remove(from);
        }
        if (to != null) {
            ft.replace(R.id.song_order_platfom_container, to);
        }
        // This is updated even when the target is null, so afterwards keys go straight to the
        // activity's default handling.
        currentFragment = to;
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null) {
            // Returning true from onKey consumes the key. Returning false passes it to
            // BaseActivity.onKeyDown, which includes the default back handling.
            boolean handled = currentFragment.onKey(keyCode, event);
            if (!handled) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
