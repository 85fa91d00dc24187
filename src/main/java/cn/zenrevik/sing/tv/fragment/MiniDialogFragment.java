/*
 * A DialogFragment whose content is a stack of child fragments in R.id.mini_contain. It is sized
 * to the screen in onStart and reports its dismissal to one optional listener.
 */
package cn.zenrevik.sing.tv.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.sing.tv.R;

/**
 * The window over the playback: the song platform (type 0) or the ordered songs (type 1), as
 * mini-window fragments in R.id.mini_contain. Keys go to the top fragment first; Back returns to
 * the previous fragment of the window, and closes it from the first one.
 */
public class MiniDialogFragment extends DialogFragment {
    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_PLAYING = "PLAYING";

    /**
     * Kept only in this instance, not in the arguments, so it must be set again if the system
     * recreates the fragment.
     */
    private MiniDismissListener dismissListener;

    public interface MiniDismissListener {
        void onDismiss(Dialog dialog);
    }

    public static MiniDialogFragment newInstance(int type, boolean playing) {
        MiniDialogFragment fragment = new MiniDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putBoolean(KEY_PLAYING, playing);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDismissListener(MiniDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must come before the Dialog is built, because getTheme() on the next line returns the
        // theme that setStyle chose.
        setStyle(STYLE_NO_TITLE, 0);
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Finding by container id returns the fragment currently shown there, which is the
                // top of the child back stack.
                Fragment top = getChildFragmentManager().findFragmentById(R.id.mini_contain);
                // Only BaseFragment children are asked. A true result consumes the key, so the
                // dialog's own handling does not run.
                if (top instanceof BaseFragment && ((BaseFragment) top).onKey(keyCode, event)) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public void onBackPressed() {
                FragmentManager manager = getChildFragmentManager();
                // A count of 0 means only the first fragment is showing, since it was added
                // without addToBackStack. Back then falls to the dialog's default.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mini_dialog, container, false);
        // After recreation the child fragment manager restores the child on its own; adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            // Type 0 picks the song platform, and any other value gives the queue. The playing
            // flag is passed on to the queue.
            Fragment fragment = args.getInt(KEY_TYPE) == 0 ? SongOrderFragment.newInstance(true)
                    : AlreadyFragment.newInstance(true, args.getBoolean(KEY_PLAYING));
            getChildFragmentManager().beginTransaction().add(R.id.mini_contain, fragment).commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Set in onStart, once the dialog's window exists. For example, a 1920 by 1080 screen
        // gives 1920 * 4 / 5 = 1536 by 1080 * 17 / 20 = 918 pixels, with integer division
        // truncating.
        getDialog().getWindow().setLayout(metrics.widthPixels * 4 / 5, metrics.heightPixels * 17 / 20);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Runs after the base dismissal. With no listener set, nothing more happens.
            dismissListener.onDismiss((Dialog) dialog);
        }
    }
}
