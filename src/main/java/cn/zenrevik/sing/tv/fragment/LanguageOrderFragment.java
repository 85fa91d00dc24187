/*
 * Lists songs filtered by language under a row of tabs, with page buttons, in a full-screen or
 * mini-window layout. Each tab carries its language label as its tag. Clicking a tab, or focusing
 * it, which triggers a click, passes that label to the LanguageOrderPresenter. The presenter
 * answers through loadMtvListByLanguageSuccess with one page of songs. The presenter is created
 * and given its page size during onCreate; the tabs, page buttons and adapter are set up in
 * onCreateView, which starts on the first tab.
 */
package cn.zenrevik.sing.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.BaseMtvAdapter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.LanguageOrderPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.iviews.ILanguageOrderFragment;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.SlashHighlighter;

import java.util.List;

/**
 * 国 粤 闽南 欧美 日韩
 */
public class LanguageOrderFragment extends BaseFragment implements View.OnClickListener, ILanguageOrderFragment {

	private ListView listView;

	private BaseMtvAdapter languageAdapter;

	private TextView pageIndexView;

    private View prePageView;
    /**
     * Gaining focus clicks the tab, so moving across the tabs with the D-pad switches the
     * language. It also points the pre-page button's left focus at that tab, so moving left from
     * the page buttons lands on the current language.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.performClick();
                if (prePageView != null) {
                    prePageView.setNextFocusLeftId(v.getId());
                }
            }
        }
    };

	@Override
	protected IPresenter createPresenter() {
		return getLanguagePresenter();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("语种点歌");
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The base class assigned rootView during inflation; it is the same object as view here.
		pageIndexView = (TextView) rootView.findViewById(R.id.page_index);

        prePageView = rootView.findViewById(R.id.pre_page);
		prePageView.setOnClickListener(this);
		rootView.findViewById(R.id.next_page).setOnClickListener(this);

		final View chineseTab = view.findViewById(R.id.language_order_Chinese_tab);
        // Each tag is the label that selectLanguageTab passes to the presenter.
        chineseTab.setTag("国语");
		chineseTab.setOnClickListener(this);
        // Focus and the click happen before this tab gets its focus listener, so this first focus
        // does not fire the listener.
        chineseTab.requestFocus();
        chineseTab.performClick();

        chineseTab.setOnFocusChangeListener(focusListener);
        selectLanguageTab(chineseTab);
        // Default left target of the pre-page button until another tab gains focus.
        prePageView.setNextFocusLeftId(R.id.language_order_Chinese_tab);

        View yueyuTab = view.findViewById(R.id.language_order_Yueyu_tab);
        yueyuTab.setTag("粤语");
        yueyuTab.setOnClickListener(this);
        yueyuTab.setOnFocusChangeListener(focusListener);

		View minnanTab = view.findViewById(R.id.language_order_Minnan_tab);
        minnanTab.setTag("闽南语");
        minnanTab.setOnClickListener(this);
        minnanTab.setOnFocusChangeListener(focusListener);

		View englishTab = view.findViewById(R.id.language_order_English_tab);
        englishTab.setTag("欧美");
        englishTab.setOnClickListener(this);
        englishTab.setOnFocusChangeListener(focusListener);

		View japanTab = view.findViewById(R.id.language_order_Japan_tab);
        japanTab.setTag("日音");
        japanTab.setOnClickListener(this);
        japanTab.setOnFocusChangeListener(focusListener);

		View koreaTab = view.findViewById(R.id.language_order_Korea_tab);
        koreaTab.setTag("韩流");
        koreaTab.setOnClickListener(this);
        koreaTab.setOnFocusChangeListener(focusListener);

		languageAdapter = new BaseMtvAdapter(getActivity());
        languageAdapter.setMiniMode(miniWindow);
		listView = (ListView) view.findViewById(R.id.language_order_list);
		listView.setAdapter(languageAdapter);
		new ListViewSelector(listView, new int[] { R.id.btMtvSing, R.id.btMtvAdd });

		return view;
	}

    @Override
    protected void readArguments() {
        super.readArguments();
        if (miniWindow) {
            ((LanguageOrderPresenter) presenter).resetPageSize(6);
        } else {
            ((LanguageOrderPresenter) presenter).resetPageSize(7);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle("语种点歌");
        // The already-ordered entry is shown only full-screen; the pinyin entry appears in both
        // modes.
        if (!miniWindow) {
            alreadyOrderLayout.setVisibility(View.VISIBLE);
        }
        pinyinLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the presenter lazily; it is called by createPresenter during BaseFragment.onCreate.
     */
    protected LanguageOrderPresenter getLanguagePresenter() {
        if (presenter == null) {
            presenter = new LanguageOrderPresenter(getActivity(), this);
        }
        return (LanguageOrderPresenter) presenter;
    }

	protected int getLayoutId() {
		return miniWindow ? R.layout.fragment_languague_order_window : R.layout.fragment_languague_order;
	}


	public static LanguageOrderFragment newInstance(boolean miniWindow) {
		LanguageOrderFragment fragment = new LanguageOrderFragment();

		Bundle args = new Bundle();
		args.putBoolean(KEY_WINDOW_SHOW, miniWindow);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) { // /切换语种
        case R.id.next_page:
            ((LanguageOrderPresenter) presenter).nextPage();
            break;
		case R.id.language_order_Chinese_tab:
		case R.id.language_order_Yueyu_tab:
		case R.id.language_order_Minnan_tab:
		case R.id.language_order_English_tab:
		case R.id.language_order_Japan_tab:
		case R.id.language_order_Korea_tab:// 选择语言
            selectLanguageTab(view);
            break;
        case R.id.pre_page:
            ((LanguageOrderPresenter) presenter).prevPage();
            break;
		}
	}

	/**
	 * The label comes from the view's tag, so a tab needs a String tag set before it can be
	 * selected.
	 */
	private void selectLanguageTab(View curTabView) {
        String tag = (String) curTabView.getTag();

        ((LanguageOrderPresenter) presenter).setLanguage(tag);
	}

	@Override
	public void networkFail(Object error) {
	}

	@Override
	public void loadMtvListByLanguageSuccess(List<CompatMtv> mtvList, int page, int totalPage, int pageSize) {
        // Pages are 1-based: page 2 with pageSize 7 numbers its rows from 2*7-7 = 7. The total
        // page count comes from the presenter instead of being computed here.
        languageAdapter.setBaseIndex((page * pageSize - pageSize));
        languageAdapter.setMtvList(mtvList);
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(page + "/" + totalPage));
    }
}
