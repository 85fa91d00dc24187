/*
 * Lets the user mark one of two players, coded 0 and 1, by clicking its row, with a check image
 * showing the current mark, then confirm through the always or once button. The mark starts from
 * the stored PLAYER_TYPE, changes only in memory on row clicks, and is handed to
 * ChooseClickListener on confirm. The always button also stores PLAY_CHOOSE_ALWAYS, and the
 * callback runs only if a listener was set before confirming.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.sing.base.utils.PrefUtils;
import cn.zenrevik.sing.tv.R;

/**
 * Picks player type 0 (choose_kuwo) or 1 (choose_garlelin), either for this play only or
 * permanently.
 */
public class PlayerChooseDialog extends BaseDialog implements View.OnClickListener, View.OnFocusChangeListener {

    private View kuwo_choose;
    private View garlelin_choose;

    private ImageView kuwo_choose_image;
    private ImageView garlelin_choose_image;

    /**
     * Starts at 1 and is replaced by the stored value in onCreate.
     */
    private int playerType = 1;

    private ChooseClickListener chooseClickListener;

    public PlayerChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public PlayerChooseDialog(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_choose);
        kuwo_choose = findViewById(R.id.choose_kuwo);
        kuwo_choose.setOnClickListener(this);
        kuwo_choose.setOnFocusChangeListener(this);

        garlelin_choose = findViewById(R.id.choose_garlelin);
        garlelin_choose.setOnFocusChangeListener(this);
        garlelin_choose.setOnClickListener(this);

        kuwo_choose_image = (ImageView) findViewById(R.id.choose_kuwo_choose);
        garlelin_choose_image = (ImageView) findViewById(R.id.choose_garlelin_choose);

        findViewById(R.id.choose_always).setOnClickListener(this);
        findViewById(R.id.choose_once).setOnClickListener(this);

        setCancelable(true);
        // Touching outside does not close it, but the back key does, because it stays cancelable.
        setCanceledOnTouchOutside(false);

        // Read when the view is built, so the check marks open on the saved choice with 1 as the
        // default.
        playerType = PrefUtils.getInt(getContext(), "PLAYER_TYPE", 1);
        refreshChoose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_garlelin:
                playerType = 1;
                refreshChoose();
                break;
            case R.id.choose_kuwo:
                playerType = 0;
                refreshChoose();
                break;
            case R.id.choose_always:
                // PLAYER_TYPE is written here and, if a listener is set, again with the same value
                // in toPlay.
                PrefUtils.putInt(getContext(), "PLAYER_TYPE", playerType);
                PrefUtils.putBoolean(getContext(), "PLAY_CHOOSE_ALWAYS", true);
                toPlay();
                break;
            case R.id.choose_once:
                // toPlay still stores PLAYER_TYPE whenever a listener is set. "Once" therefore
                // also changes the saved type.
                toPlay();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    private void refreshChoose() {
        // Exactly one check image shows for 0 or 1; any other stored value hides both.
        kuwo_choose_image.setVisibility(playerType == 0 ? View.VISIBLE : View.GONE);
        garlelin_choose_image.setVisibility(playerType == 1 ? View.VISIBLE : View.GONE);
    }

    private void toPlay() {
        // With no listener nothing is saved here and the dialog simply closes.
        if (chooseClickListener != null) {
            // The callback runs before PLAYER_TYPE is written, so code in it that reads the
            // preference sees the old value.
            chooseClickListener.onChooseClick(playerType);
            PrefUtils.putInt(getContext(), "PLAYER_TYPE", playerType);
        }
        dismiss();
    }

    public void setChooseClickListener(ChooseClickListener chooseClickListener) {
        this.chooseClickListener = chooseClickListener;
    }

    public interface ChooseClickListener {
        public void onChooseClick(int playerType);
    }
}
