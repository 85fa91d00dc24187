/*
 * A pinyin search page for a TV screen, built around an on-screen number keypad that writes into a
 * search field. Keys 0 and 1 append their own label, and keys 2 to 9 open a SearchKeyboardWindow
 * of letters whose picks come back through onKeyClick. Every edit to the field sends the whole
 * text to the presenter and scrolls both result lists back to the top. Presenter callbacks then
 * fill a horizontal singer strip and a vertical song list, and each list asks for its next page
 * when it nears its end. Keypad focusability is switched off while a singer past the first has
 * focus and switched back on when the song list or the first singer gains focus.
 */
package cn.zenrevik.sing.tv.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.BaseMtvAdapter;
import cn.zenrevik.sing.adapter.SingerAdapter;
import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.PinYinOrderPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.iviews.IPinYinOrderFragment;
import cn.zenrevik.sing.tv.widget.KeyboardKey;
import cn.zenrevik.sing.tv.widget.OnKeyClickListener;
import cn.zenrevik.sing.tv.widget.RecyclerViewGapDecoration;
import cn.zenrevik.sing.tv.widget.SearchKeyboardWindow;
import cn.zenrevik.sing.tv.widget.SelectListView;
import cn.zenrevik.sing.tv.widget.border.recycle.LinearLayoutManagerTV;
import cn.zenrevik.sing.tv.widget.border.recycle.RecyclerViewTV;
import cn.zenrevik.sing.tv.widget.dialog.LoadingDialog;
import cn.zenrevik.sing.tv.widget.dialog.QrCode4PhoneDialog;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DialogUtils;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.ToastUtils;

import java.util.List;

public class PinYinOrderFragment extends BaseFragment implements View.OnClickListener, IPinYinOrderFragment,
        OnKeyClickListener {

    private TextView singerTitle, mtvTitle;
    private RecyclerViewTV singerListView;
    private View clearKey, deleteKey;
    private TextView num0Key, num1Key, num2Key, num3Key, num4Key, num5Key, num6Key, num7Key, num8Key, num9Key;

    private SingerAdapter hotSingerAdapter;
    private BaseMtvAdapter songAdapter;

    private SelectListView songListView;
    private View qrCode4PhoneView;
    private LoadingDialog loadingDialog;

    private LinearLayoutManagerTV layoutManager;

    /**
     * Holds the last focus state reported by any singer item, whether gained or lost; onKey reads
     * it to redirect D-pad up and down.
     */
    private boolean singerFocused;
    private EditText searchInput;

    /**
     * Mirrors the focusability last applied by setKeysFocusable, so repeated calls with the same
     * value do nothing; it starts true to match the keys' initial state.
     */
    private boolean keysFocusable = true;

    /**
     * Creates the presenter on first use and caches it in the inherited field; the anonymous
     * listeners below cast that field directly, so it must already hold a PinYinOrderPresenter
     * when they fire.
     */
    protected PinYinOrderPresenter getPresenter() {
        if (presenter == null)
            presenter = new PinYinOrderPresenter(getActivity(), this);
        return (PinYinOrderPresenter) presenter;
    }

    /**
     * Stores the small-window flag under KEY_WINDOW_SHOW; getLayoutId, the adapters and the focus
     * rules all branch on miniWindow.
     */
    public static PinYinOrderFragment newInstance(boolean showWindow) {
        PinYinOrderFragment f = new PinYinOrderFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WINDOW_SHOW, showWindow);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        setPageName("拼音点歌");
        if (miniWindow) {

        }
    }

    @Override
    protected int getLayoutId() {
        // The window layout and the full-screen layout must both define every view id looked up in
        // onCreateView, except the QR code view, which is null-checked.
        return miniWindow ? R.layout.fragment_pin_yin_order_window : R.layout.fragment_pin_yin_order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        searchInput = (EditText) view.findViewById(R.id.pinyin_order_editext);

        singerTitle = (TextView) view.findViewById(R.id.pin_yin_result_singer_title);
        mtvTitle = (TextView) view.findViewById(R.id.pin_yin_result_mtv_title);

        deleteKey = view.findViewById(R.id.key_delete);
        deleteKey.setOnClickListener(this);
        clearKey = view.findViewById(R.id.key_clear);
        clearKey.setOnClickListener(this);

        num1Key = (TextView) view.findViewById(R.id.key_num1);
        // Key 1 takes initial focus as soon as it is found, before any key has been bound.
        num1Key.requestFocus();
        num0Key = (TextView) view.findViewById(R.id.key_num0);
        // bindNumKey gives each key a label of its digit, plus any letters, and a tag holding the
        // digit as an Integer; onClick reads that tag back for keys 2 to 9.
        bindNumKey(0, num0Key, this);
        bindNumKey(1, num1Key, this);
        num2Key = (TextView) view.findViewById(R.id.key_num2);
        bindNumKey(2, num2Key, this);
        num3Key = (TextView) view.findViewById(R.id.key_num3);
        bindNumKey(3, num3Key, this);
        num4Key = (TextView) view.findViewById(R.id.key_num4);
        bindNumKey(4, num4Key, this);
        num5Key = (TextView) view.findViewById(R.id.key_num5);
        bindNumKey(5, num5Key, this);
        num6Key = (TextView) view.findViewById(R.id.key_num6);
        bindNumKey(6, num6Key, this);
        num7Key = (TextView) view.findViewById(R.id.key_num7);
        bindNumKey(7, num7Key, this);
        num8Key = (TextView) view.findViewById(R.id.key_num8);
        bindNumKey(8, num8Key, this);
        num9Key = (TextView) view.findViewById(R.id.key_num9);
        bindNumKey(9, num9Key, this);

        qrCode4PhoneView = view.findViewById(R.id.pinyin_QrCode4Phone);
        // The QR code view is optional here; in touch mode it is hidden but still gets the click
        // listener.
        if (qrCode4PhoneView != null) {
            if (AppContext.touchMode)
                qrCode4PhoneView.setVisibility(View.GONE);
            qrCode4PhoneView.setOnClickListener(this);
        }
        initSingerList(view);
        initSongList(view);
        // The field is filled only through append, delete and clear on its Editable, and each of
        // those ends in afterTextChanged.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((PinYinOrderPresenter) presenter).setSearchKey(searchInput.getText().toString());
                // Only resets scroll positions and redraws the current adapter contents; new
                // results reach the lists later through the load...Success callbacks.
                updateResults();
            }
        });

        // Requests the first page of singers and songs; the presenter field must be set by the
        // time onCreateView returns.
        loadInitialData();

        return view;
    }

    private void updateResults() {
        // Selects and scrolls to row 0 so the first row of a new result set is visible.
        songListView.setSelection(0);
        songListView.smoothScrollToPosition(0);
        songAdapter.notifyDataSetChanged();

        singerListView.scrollToPosition(0);
        hotSingerAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle("拼音点歌");
        if (!miniWindow)
            alreadyOrderLayout.setVisibility(View.VISIBLE);
    }

    private void initSongList(View contentView) {
        songAdapter = new BaseMtvAdapter(getActivity());
        songAdapter.setMiniMode(miniWindow);

        songListView = (SelectListView) contentView.findViewById(R.id.lv_pin_yin_result_song);
        // Lets D-pad selection inside each song row move between its sing and add buttons.
        ListViewSelector listViewSelector = new ListViewSelector(songListView, new int[]{R.id.btMtvSing, R.id.btMtvAdd});
        songListView.setAdapter(songAdapter);
        // Reaching the bottom of the song list requests the next page of songs (load-more flag
        // true).
        songListView.setOnBottomPullUp(new SelectListView.MyPullUpListViewCallBack() {

            @Override
            public void scrollBottomState() {
                ((PinYinOrderPresenter) presenter).loadMtvs(true);
            }
        });
        // Any focus on the song list makes the keypad reachable again.
        listViewSelector.setFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setKeysFocusable(true);
                }
            }
        });
    }

    @Override
    public void showMtvLoading() {
        // One dialog is created lazily and reused; singerLoading shares it, so a single
        // hideLoading dismisses it for both loads.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);
        loadingDialog.showLoading();
    }

    @Override
    public void singerLoading() {
        showMtvLoading();
    }

    @Override
    public void showInfo(String tip) {
        DialogUtils.showConfirmDialog(activity, tip, null);
    }

    private void initSingerList(View contentView) {
        singerListView = (RecyclerViewTV) contentView.findViewById(R.id.gv_pin_yin_result_singer);

        layoutManager = new LinearLayoutManagerTV(activity, LinearLayoutManager.HORIZONTAL, false);
        singerListView.setLayoutManager(layoutManager);

        hotSingerAdapter = new SingerAdapter(activity, 2);
        hotSingerAdapter.setWindowMode(miniWindow);
        singerListView.setAdapter(hotSingerAdapter);
        // The RecyclerView itself is made unfocusable, so D-pad focus goes to its item views
        // instead.
        singerListView.setFocusable(false);
        singerListView.setSelectedItemAtCentered(false);
        singerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The last visible position is compared against the item count after every scroll
                // step.
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                // load the next page of singers shortly before the end of the list is reached
                int adapterCount = layoutManager.getItemCount();
                // This is an exact match: with 20 items it fires when the last visible position is
                // 15, and it does not fire for a scroll that jumps from 14 straight to 16.
                if (adapterCount - 5 == lastPosition) {
                    ((PinYinOrderPresenter) presenter).loadSingers(true);
                }
            }
        });
        // A focus event at position 0 always re-enables the keys; at position 1 or higher, gaining
        // focus disables them and losing focus changes nothing.
        hotSingerAdapter.setItemFocusListener(new SingerAdapter.OnItemFocusListener() {

            @Override
            public void onItemFocus(View view, boolean hasFocus, int position) {
                singerFocused = hasFocus;
                if (position < 1)
                    setKeysFocusable(true);
                else {
                    if (hasFocus)
                        setKeysFocusable(false);
                }
            }
        });
        hotSingerAdapter.setItemClickListener(new SingerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(ImageObject imageObject) {
                if (imageObject == null)
                    return;
                // In the small window the singer detail opens as a fragment inside this host;
                // otherwise it opens through AppNavigator.
                if (miniWindow) {
                    showFragment(SingerDetailFragment.newInstance(true, HomeBean.fromImageObject(imageObject)));
                } else
                    AppNavigator.openSingerDetail(getActivity(), HomeBean.fromImageObject(imageObject));

            }
        });

        // The Rect's right value sets the gap between singer cards: dm_5px in the window layout
        // and dm_40px otherwise.
        singerListView.addItemDecoration(new RecyclerViewGapDecoration(new Rect(0, 0, miniWindow ? getResources()
                .getDimensionPixelSize(R.dimen.dm_5px) : getResources().getDimensionPixelSize(R.dimen.dm_40px), 0)));
    }

    /**
     * In full-screen mode this also toggles the song list and the QR code view, and it always
     * leaves alreadyOrderLayout unfocusable; onKey turns that layout back on for D-pad up. The ten
     * digit keys, delete and clear are toggled in both modes.
     */
    public void setKeysFocusable(boolean focusable) {
        if (keysFocusable != focusable) {
            keysFocusable = focusable;
            if (!miniWindow) {
                alreadyOrderLayout.setFocusable(false);
                songListView.setFocusable(focusable);
                qrCode4PhoneView.setFocusable(focusable);
            }
            num1Key.setFocusable(focusable);
            num2Key.setFocusable(focusable);
            num3Key.setFocusable(focusable);
            num4Key.setFocusable(focusable);
            num5Key.setFocusable(focusable);
            num6Key.setFocusable(focusable);
            num7Key.setFocusable(focusable);
            num8Key.setFocusable(focusable);
            num9Key.setFocusable(focusable);
            num0Key.setFocusable(focusable);
            deleteKey.setFocusable(focusable);
            clearKey.setFocusable(focusable);
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // D-pad up from the singer strip in full-screen mode moves focus to the
                // already-ordered layout, which setKeysFocusable keeps unfocusable at other times.
                if (!miniWindow && singerFocused) {
                    alreadyOrderLayout.setFocusable(true);
                    alreadyOrderLayout.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // D-pad down from the singer strip makes the song list focusable, even while the
                // keypad is switched off.
                if (singerFocused) {
                    songListView.setFocusable(true);
                }
                break;
            default:
                break;
        }
        return super.onKey(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pinyin_QrCode4Phone:
                new QrCode4PhoneDialog(getContext()).show();
                break;
            case R.id.key_num0:
            case R.id.key_num1:
                TextView tv = (TextView) v;
                // Keys 0 and 1 append their whole visible label, which is just the digit when
                // MULT_KEYS has no entry for that index.
                onKeyClick(tv, tv.getText().toString(), 0);
                break;
            case R.id.key_num2:
            case R.id.key_num3:
            case R.id.key_num4:
            case R.id.key_num5:
            case R.id.key_num6:
            case R.id.key_num7:
            case R.id.key_num8:
            case R.id.key_num9:
                int digital = (Integer) v.getTag();
                String chars = null;
                // The range check keeps the lookup inside MULT_KEYS; a null entry means no popup
                // opens.
                if (digital > 0 && digital < KeyboardKey.MULT_KEYS.length) {
                    chars = KeyboardKey.MULT_KEYS[digital];
                }
                if (chars != null) {
                    // A new popup is built for every press, and the letter picked in it comes back
                    // through onKeyClick.
                    SearchKeyboardWindow keyboardWindow = new SearchKeyboardWindow();
                    keyboardWindow.isWindow = miniWindow;
                    keyboardWindow.digital = digital;
                    keyboardWindow.chars = chars.toCharArray();
                    keyboardWindow.setOnKeyClickListener(this);
                    keyboardWindow.showKeyBoard(v.getContext(), v);
                }
                break;
            case R.id.key_clear:
                if (searchInput.getEditableText() != null)
                    searchInput.getEditableText().clear();
                break;
            case R.id.key_delete:
                if (searchInput.getEditableText() != null) {
                    int len = searchInput.getEditableText().length();
                    // Removes only the last character; on an empty field nothing changes and the
                    // watcher is not triggered.
                    if (len > 0)
                        searchInput.getEditableText().delete(len - 1, len);
                }
                break;
        }
    }

    private void bindNumKey(int num, TextView textView, View.OnClickListener listener) {
        String text = String.valueOf(num);
        // MULT_KEYS must have at least ten entries, because indexes 0 to 9 are read here. If entry
        // 2 holds letters L, key 2 shows "2", a newline, then L.
        if (KeyboardKey.MULT_KEYS[num] != null)
            text += "\n" + KeyboardKey.MULT_KEYS[num];
        textView.setText(text);
        textView.setTag(num);
        if (listener != null)
            textView.setOnClickListener(listener);
    }

    @Override
    public void onKeyClick(View v, String text, int digital) {
        // Appending fires the text watcher, which starts a new search; the digit argument is not
        // used.
        searchInput.append(text);
    }

    @Override
    public void loadHotSingerListSuccess(PagedData<ImageObject> data, boolean isLoadMore) {
        singerTitle.setText(R.string.pin_yin_result_singer_title);
        // Passes the load-more flag to the adapter along with the page's items.
        hotSingerAdapter.addImages(data.data, isLoadMore);
        hideLoading();
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void loadHotSingerListFail() {
    }

    /**
     * Replaces the whole song list, unlike singers, which may be added page by page.
     */
    @Override
    public void loadHotMtvListSuccess(List<CompatMtv> list) {
        mtvTitle.setText(R.string.pin_yin_result_mtv_title);
        songAdapter.setMtvList(list);
        songAdapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void loadHotMtvListFail() {
        hideLoading();
    }

    @Override
    public void loadSingerListBySearchSuccess(PagedData<ImageObject> pagedData, boolean isLoadMore) {
        // The title shows the total number of matches reported by the server, not the number
        // loaded so far.
        String title = "搜索到歌手 " + pagedData.total;
        singerTitle.setText(title);
        hotSingerAdapter.addImages(pagedData.data, isLoadMore);
        hideLoading();
    }

    @Override
    public void loadSingerListBySearchFail() {
        hideLoading();
    }

    @Override
    public void loadMtvListBySearchSuccess(PagedData<CompatMtv> pagedData) {
        String title = "搜索到歌曲 " + pagedData.total;
        mtvTitle.setText(title);
        // Search results replace the list as a whole, including those that arrive through the
        // pull-up load.
        songAdapter.setMtvList(pagedData.data);
        songAdapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void loadMtvListBySearchFail() {
        hideLoading();
    }

    @Override
    public void noData() {
        ToastUtils.showLongBottomToast("没有了。。。");
        hideLoading();
    }

    @Override
    protected IPresenter createPresenter() {
        return getPresenter();
    }

    /**
     * The false flag asks for a first page, where the scroll and pull-up listeners pass true for
     * follow-on pages.
     */
    private void loadInitialData() {
        ((PinYinOrderPresenter) presenter).loadSingers(false);
        ((PinYinOrderPresenter) presenter).loadMtvs(false);
    }
}
