/*
 * Base class for the app's TV fragments. In onCreate it builds the subclass's presenter and then
 * reads the mini-window flag from the arguments. In onCreateView it inflates the subclass's layout
 * and wires the shared bar widgets: back button, pinyin and already-ordered entries, and title.
 * The miniWindow flag decides whether navigation happens inside the mini_contain container or
 * through whole screens. It also sets the suffix on statistics page names and whether background
 * clicks are swallowed. Page statistics are sent only after a subclass calls setPageName, and the
 * presenter is detached in onDestroy.
 */
package cn.zenrevik.sing.tv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.widget.AlreadyOrderLayout;
import cn.zenrevik.sing.tv.widget.PinyinLayout;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.NetworkChecker;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment<T extends IPresenter> extends Fragment {

    /**
     * Argument key for the mini-window flag; the newInstance factories write it and readArguments
     * reads it.
     */
    protected static String KEY_WINDOW_SHOW = "WINDOW_SHOW";

    protected View rootView;

    protected T presenter;

    protected Activity activity;

    protected String TAG = getClass().getName();

    protected boolean miniWindow = false; // whether this fragment is shown in the mini window

    private String pageName;

    /**
     * Stays false until setPageName is called, so a fragment that never names its page sends no
     * page start or end events.
     */
    private boolean statsEnabled = false;

    protected AlreadyOrderLayout alreadyOrderLayout;
    protected PinyinLayout pinyinLayout;
    protected ViewStub emptyLayoutStub;

    protected ImageView backImage;
    private TextView titleView;

    /**
     * Called from onCreate before readArguments, so miniWindow still has its false default while
     * this runs.
     */
    protected abstract T createPresenter();

    /**
     * Called from onCreateView, after readArguments has run, so the choice may depend on
     * miniWindow.
     */
    protected abstract int getLayoutId();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = createPresenter();
        // The presenter already exists here, so a subclass override of readArguments can configure
        // it.
        readArguments();
        // restore the hidden state saved in onSaveInstanceState
        if (savedInstanceState != null) {
            // A bundle without this key yields false, so the fragment is shown.
            boolean state = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (state) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        rootView = inflater.inflate(layoutId, container, false);
        // initViews and its overrides find views through rootView, so rootView must be assigned
        // before the call.
        initViews();
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statsEnabled) {
            // Mini-window instances are counted under a separate page: a page named X is reported
            // as X_mini.
            String name = pageName + (miniWindow ? "_mini" : "");
            MobclickAgent.onPageStart(name); //统计页面
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statsEnabled) {
            String name = pageName + (miniWindow ? "_mini" : "");
            MobclickAgent.onPageEnd(name);
        }

    }

    /**
     * Subclasses call this in onCreate; it names the page and also turns on the start and end
     * events sent from onResume and onPause.
     */
    protected void setPageName(String name) {
        statsEnabled = true;
        pageName = name;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDetachView();
        }
    }

    /**
     * Logs the click event first, then opens pinyin search inside the mini container when in a
     * mini window, otherwise as its own screen through AppNavigator.
     */
    public void openPinyinOrder() {
        MobclickAgent.onEvent(activity, "UMENG_ALL_PINYIN");
        if (miniWindow) {
            showFragment(PinYinOrderFragment.newInstance(true));
        } else {
            AppNavigator.openPinYinOrder(getActivity());
        }
    }

    /**
     * In a mini window this fragment was pushed by showFragment, so popping the back stack returns
     * to the previous fragment; otherwise the hosting activity is closed.
     */
    public void goBack() {
        if (miniWindow) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Replaces whatever fragment is in mini_contain and records the change on the back stack, so
     * goBack can pop it; the host layout must contain that container.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.mini_contain, fragment);
        transaction.addToBackStack("");
        transaction.commit();
    }

    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Each lookup is optional: when the layout lacks a view, its field stays null and its wiring
     * is skipped.
     */
    public void initViews() {
        alreadyOrderLayout = (AlreadyOrderLayout) rootView.findViewById(R.id.to_already_order);
        backImage = (ImageView) rootView.findViewById(R.id.bar_back_image);

        if (backImage != null) {
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            // Without touch input the back icon is hidden but keeps its space, since it is
            // INVISIBLE and not GONE.
            if (!AppContext.touchMode) {
                backImage.setVisibility(View.INVISIBLE);
            }
        }

        pinyinLayout = (PinyinLayout) rootView.findViewById(R.id.to_pinyin_order);
        if (pinyinLayout != null) {
            pinyinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPinyinOrder();
                }
            });
        }

        titleView = (TextView) rootView.findViewById(R.id.bar_title);

        if (miniWindow) { // consume clicks on the background
            View v = rootView.findViewById(R.id.mini_contain_background);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });
            }
        }
    }

    protected void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void showEmpty(String emptyText) {
        // Only the first call finds and inflates the stub. Later calls show it again (a reload
        // hid it), and their emptyText is ignored.
        if (emptyLayoutStub == null) {
            // The stub reference is kept after inflate; ViewStub applies later setVisibility calls
            // to the layout it inflated.
            emptyLayoutStub = (ViewStub) rootView.findViewById(R.id.empty_layout);
            if (emptyLayoutStub != null) {
                emptyLayoutStub.inflate();
                View view = rootView.findViewById(R.id.view_inflate_id);
                View reloadBtn = view.findViewById(R.id.empty_reload);
                reloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without network a reload click does nothing and the empty layout stays
                        // visible. With network the layout is hidden before onReload, so a later
                        // showEmpty call can reveal it again.
                        if(NetworkChecker.isNetworkAvailable(activity)){
                            emptyLayoutStub.setVisibility(View.GONE);
                            onReload();
                        }
                    }
                });
                TextView textView = (TextView)view.findViewById(R.id.empty_text);
                // A null or empty emptyText keeps the text already in the layout.
                if(!TextUtils.isEmpty(emptyText)){
                    textView.setText(emptyText);
                }
            }
        } else {
            emptyLayoutStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook called after a successful reload click; it does nothing by default.
     */
    protected void onReload(){}

    /**
     * Called from onCreate after the presenter exists; without arguments miniWindow keeps its
     * false default.
     */
    protected void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            miniWindow = args.getBoolean(KEY_WINDOW_SHOW, false);
        }
    }

}
