/*
 * Shows a paged grid of singers for a TV song-ordering screen, filtered by a category tab and an
 * optional initial-letter keyboard. Clicking a tab, or only focusing it, sends a category string
 * to SingerOrderPresenter. The presenter answers through loadSingerListSuccess or loadFail, which
 * fill the adapter and the page label. The keyboard popup sets the presenter keyword, restarts at
 * page one, and its dismissal brings the switcher back. selectedTab, focusedItemPosition and
 * savedKeyboardText outlive onDestroyView, so onCreateView can rebuild the same tab, the same
 * letter label and, in the mini window, the focused grid item.
 */
package cn.zenrevik.sing.tv.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.SingerAdapter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.SingerOrderPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.iviews.ISingerOrderFragment;
import cn.zenrevik.sing.tv.widget.OnKeyClickListener;
import cn.zenrevik.sing.tv.widget.RecyclerViewGapDecoration;
import cn.zenrevik.sing.tv.widget.SingleKeyboardWindow;
import cn.zenrevik.sing.tv.widget.border.recycle.GridLayoutManagerTV;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.SlashHighlighter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, popup-dismiss, item-click, key-click and presenter view callback, so each
 * listener registered below routes back into this instance.
 */
public class SingerOrderFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener, SingerAdapter.OnItemClickListener, ISingerOrderFragment, OnKeyClickListener {


    private RecyclerView singerList;
    private SingerAdapter adapter;


    private TextView pageIndexView;


    /**
     * The tab whose category is current. It is kept across view rebuilds, but only its id is
     * reused, because onCreateView looks the tab up again in the new hierarchy.
     */
    private View selectedTab;
    private TextView keyboardSwitcherText;
    private View keyboardSwitcher;
    private SingleKeyboardWindow keyboardWindow;

    /**
     * Its left-focus target starts at the hot tab and is then moved by tabFocusListener to
     * whichever tab last gained focus.
     */
    private View prePageButton;

    /**
     * Switcher label captured in onDestroyView. setKeyboardSwitcherVisible(true) uses it once and
     * then sets it back to null.
     */
    private CharSequence savedKeyboardText;


    private TextView emptyView;

    /**
     * Grid child index to refocus after the view is rebuilt, where -1 means the tab gets focus
     * instead. Only the mini-window item focus listener sets another value, and page buttons and
     * tab focus reset it to -1.
     */
    private int focusedItemPosition = -1;

    @Override
    protected IPresenter createPresenter() {
        // Delegates to the lazy getPresenter, so both paths yield the same single presenter.
        return getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId, and every id below is used without a null check, so
        // each must exist in both the window and the full layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        keyboardSwitcherText = (TextView) view.findViewById(R.id.singer_order_keyboard_switcher);
        keyboardSwitcher = view.findViewById(R.id.keyboard_switcher);
        keyboardSwitcher.setOnClickListener(this);
        pageIndexView = (TextView) view.findViewById(R.id.page_index);

        // Each tab gets the same click handler and focus listener. Focusing a tab is enough to
        // select it, because tabFocusListener performs a click.
        View hotTab = view.findViewById(R.id.singer_order_hot_tab);
        hotTab.setOnClickListener(this);
        hotTab.setOnFocusChangeListener(tabFocusListener);

        View gangTaiManTab = view.findViewById(R.id.singer_order_GangTai_man_tab);
        gangTaiManTab.setOnClickListener(this);
        gangTaiManTab.setOnFocusChangeListener(tabFocusListener);

        View gangTaiWomanTab = view.findViewById(R.id.singer_order_GangTai_woman_tab);
        gangTaiWomanTab.setOnClickListener(this);
        gangTaiWomanTab.setOnFocusChangeListener(tabFocusListener);

        View gangTaiBandTab = view.findViewById(R.id.singer_order_GangTai_band_tab);
        gangTaiBandTab.setOnClickListener(this);
        gangTaiBandTab.setOnFocusChangeListener(tabFocusListener);

        View manTab = view.findViewById(R.id.singer_order_man_tab);
        manTab.setOnClickListener(this);
        manTab.setOnFocusChangeListener(tabFocusListener);

        View womanTab = view.findViewById(R.id.singer_order_woman_tab);
        womanTab.setOnClickListener(this);
        womanTab.setOnFocusChangeListener(tabFocusListener);

        View bandTab = view.findViewById(R.id.singer_order_band_tab);
        bandTab.setOnClickListener(this);
        bandTab.setOnFocusChangeListener(tabFocusListener);

        View japanKoreaTab = view.findViewById(R.id.singer_order_Japan_Korea_tab);
        japanKoreaTab.setOnClickListener(this);
        japanKoreaTab.setOnFocusChangeListener(tabFocusListener);

        View europeAmericaTab = view.findViewById(R.id.singer_order_Europe_America_tab);
        europeAmericaTab.setOnClickListener(this);
        europeAmericaTab.setOnFocusChangeListener(tabFocusListener);

        View nextPageButton = view.findViewById(R.id.next_page);
        nextPageButton.setNextFocusUpId(R.id.gv_singer_order_singers);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that a later rebuild focuses the tab rather than a grid index from a
                // different page.
                focusedItemPosition = -1;
                ((SingerOrderPresenter) presenter).loadNextPage();
            }
        });
        prePageButton = view.findViewById(R.id.pre_page);
        emptyView = (TextView) view.findViewById(R.id.singer_empty);
        prePageButton.setNextFocusUpId(R.id.gv_singer_order_singers);
        prePageButton.setNextFocusLeftId(R.id.singer_order_hot_tab);
        prePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedItemPosition = -1;
                ((SingerOrderPresenter) presenter).loadPreviousPage();
            }
        });

        adapter = new SingerAdapter(getActivity(), 1);
        adapter.setWindowMode(miniWindow);
        singerList = (RecyclerView) view.findViewById(R.id.gv_singer_order_singers);

        // Vertical grid with seven columns per row.
        GridLayoutManagerTV layoutManagerTV = new GridLayoutManagerTV(getActivity(), 7);
        layoutManagerTV.setOrientation(LinearLayoutManager.VERTICAL);
        singerList.setLayoutManager(layoutManagerTV);
        // Only the bottom value of the decoration's Rect is set, with the smaller dimension in the
        // mini window.
        singerList.addItemDecoration(new RecyclerViewGapDecoration(new Rect(0, 0, 0, miniWindow ? getResources().getDimensionPixelSize(R.dimen.dm_25px) : getResources().getDimensionPixelSize(R.dimen.dm_30px))));
        adapter.setItemClickListener(this);
        if (miniWindow) {
            // Item focus is tracked only in the mini window, which is why focus can only return to
            // a grid item there.
            adapter.setItemFocusListener(new SingerAdapter.OnItemFocusListener() {
                @Override
                public void onItemFocus(View view, boolean hasFocus, int position) {
                    focusedItemPosition = position;
                }
            });
        }

        singerList.setAdapter(adapter);
        singerList.setNextFocusLeftId(R.id.singer_order_hot_tab);
        // A non-null selectedTab means the view is being rebuilt. The old View belongs to the
        // destroyed hierarchy, so its id finds the matching tab here, falling back to the hot tab.
        if (selectedTab != null) {
            selectedTab = view.findViewById(selectedTab.getId());
            if (selectedTab == null) {
                selectedTab = view.findViewById(R.id.singer_order_hot_tab);
            }

            // Requesting focus fires tabFocusListener, which clicks the tab. Otherwise the tab is
            // only checked, leaving focus free for the grid item once layout has run.
            if (focusedItemPosition == -1) {
                selectedTab.requestFocus();
            } else {
                ((RadioButton) selectedTab).setChecked(true);
                // Grid children exist only after layout, so focus waits for it. The listener acts
                // on each layout while focusedItemPosition is not -1, until it has focused the item.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (focusedItemPosition != -1) {
                            View v = singerList.getChildAt(focusedItemPosition);
                            if (v != null) {
                                v.requestFocus();
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
            }

            // The click sends the tab's category again and sets the switcher's visibility. For a
            // letter-capable tab it also restores savedKeyboardText as the label.
            selectedTab.performClick();
        } else {
            // On first creation the hot tab is focused and clicked, so the starting category is
            // "hot" and the switcher is hidden.
            selectedTab = view.findViewById(R.id.singer_order_hot_tab);
            selectedTab.requestFocus();
            selectedTab.performClick();
        }
        //加载分类后面的数据
        ((SingerOrderPresenter) presenter).setCategory(((SingerOrderPresenter) presenter).getCategory());
        return view;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        setPageName("歌手点歌");
    }

    /**
     * Moving focus onto a tab selects it. The page button, the grid and the switcher then take
     * this tab as their left-focus target, so pressing left returns to it. Losing focus does
     * nothing.
     */
    private View.OnFocusChangeListener tabFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                focusedItemPosition = -1;
                v.performClick();
                selectedTab = v;
                if (prePageButton != null) {
                    prePageButton.setNextFocusLeftId(v.getId());
                }

                if (singerList != null) {
                    singerList.setNextFocusLeftId(v.getId());
                }

                if (keyboardSwitcher != null) {
                    keyboardSwitcher.setNextFocusLeftId(v.getId());
                }
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setTitle("歌手点歌");
        // The pinyin area is shown in both sizes, but the already-ordered area only on the full
        // page.
        pinyinLayout.setVisibility(View.VISIBLE);
        if (!miniWindow) {
            alreadyOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mini-window flag is stored in the arguments under BaseFragment.KEY_WINDOW_SHOW.
     */
    public static SingerOrderFragment newInstance(boolean showWindow) {
        SingerOrderFragment fragment = new SingerOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseFragment.KEY_WINDOW_SHOW, showWindow);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the presenter on first use, with this fragment as its view callback, and returns the
     * same instance afterwards.
     */
    protected SingerOrderPresenter getPresenter() {
        if (presenter == null) {
            this.presenter = new SingerOrderPresenter(getActivity(), this);
        }
        return (SingerOrderPresenter) presenter;
    }

    @Override
    protected int getLayoutId() {
        return miniWindow ? R.layout.fragment_singer_order_window : R.layout.fragment_singer_order;
    }

    /**
     * Showing hides the switcher and builds a new popup anchored to it on every call; onDismiss
     * makes the switcher visible again. Hiding dismisses and drops any open popup, and does
     * nothing when none is open.
     */
    private void toggleKeyboard(boolean show) {
        if (show) {
            setKeyboardSwitcherVisible(false);
            keyboardWindow = new SingleKeyboardWindow();
            keyboardWindow.setWindow(miniWindow);
            keyboardWindow.setOnKeyClickListener(this);
            keyboardWindow.showKeyBoard(getActivity(), keyboardSwitcher, 7, this);
        } else {
            if (keyboardWindow != null) {
                keyboardWindow.dismiss();
                keyboardWindow = null;
            }
        }
    }


    @Override
    public void onKeyClick(View parent, String str, int categoryId) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (categoryId == 0) {
            ((SingerOrderPresenter) presenter).setKeyword("");
        } else {
            ((SingerOrderPresenter) presenter).setKeyword(str);
        }

        ((SingerOrderPresenter) presenter).reloadFirstPage();
        keyboardWindow.dismiss();

        String keyboard = str.equals("热") ? "热门" : str;
        keyboardSwitcherText.setText(keyboard);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.singer_order_hot_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(false);
                toggleKeyboard(false);
                ((SingerOrderPresenter) presenter).setCategory("hot");
                break;
            }
            case R.id.singer_order_GangTai_man_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("港台男");
                break;
            }
            case R.id.singer_order_GangTai_woman_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("港台女");
                break;
            }
            case R.id.singer_order_GangTai_band_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("港台组合");
                break;
            }
            case R.id.singer_order_man_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("大陆男");
                break;
            }
            case R.id.singer_order_woman_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("大陆女");
                break;
            }
            case R.id.singer_order_band_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("大陆组合");
                break;
            }
            case R.id.singer_order_Japan_Korea_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("日韩");
                break;
            }
            case R.id.singer_order_Europe_America_tab: {
                selectedTab = v;
                setKeyboardSwitcherVisible(true);
                ((SingerOrderPresenter) presenter).setCategory("欧美");
                break;
            }
            case R.id.keyboard_switcher: {
                toggleKeyboard(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing until the views are bound. Showing sets the label to the saved text once, then
     * falls back to "热门". Hiding uses INVISIBLE, so the switcher keeps its layout space.
     */
    private void setKeyboardSwitcherVisible(boolean visible) {
        if (keyboardSwitcherText != null) {
            if (visible) {
                keyboardSwitcher.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(savedKeyboardText)) {
                    keyboardSwitcherText.setText("热门");
                } else {
                    keyboardSwitcherText.setText(savedKeyboardText);
                    savedKeyboardText = null;
                }

            } else {
                keyboardSwitcher.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onItemClick(ImageObject imageObject) {
        if (imageObject != null) {
            if (miniWindow) {
                showFragment(SingerDetailFragment.newInstance(true, HomeBean.fromImageObject(imageObject)));
            } else {
                AppNavigator.openSingerDetail(getActivity(), HomeBean.fromImageObject(imageObject));
            }
        }
    }


    @Override
    public void loadFail(Throwable t) {
        adapter.setImages(new ArrayList<ImageObject>());
        adapter.notifyDataSetChanged();
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash("1/1"));
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadSingerListSuccess(List<ImageObject> list, int currentPage, int totalPage) {
        // Hides the empty view left by an earlier failure.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setImages(list);
        adapter.notifyDataSetChanged();
        // For example, page 2 of 5 becomes "2/5" before SlashHighlighter styles it.
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(currentPage + "/" + totalPage));
    }

    @Override
    public void onDestroyView() {
        if (keyboardSwitcherText != null) {
            savedKeyboardText = keyboardSwitcherText.getText();
        }

        super.onDestroyView();
    }

    @Override
    public void onDismiss() {
        if (keyboardSwitcher != null) {
            keyboardSwitcher.setVisibility(View.VISIBLE);
            keyboardSwitcher.requestFocus();
        }
    }
}
