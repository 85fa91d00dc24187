/*
 * User center with two tabs, records and sing history, each shown as a fragment in one container.
 * Tabs switch on focus as well as on click, because gaining focus calls performClick. A
 * UserCenterPresenter created through newPresenter handles record actions. A MyProductAdapter list
 * reports deletions through onDelete, which stops playback and passes the record to the presenter.
 */
package cn.zenrevik.sing.tv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.MyProductAdapter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.UserCenterPresenter;
import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.fragment.HistoryFragment;
import cn.zenrevik.sing.tv.fragment.MyProductFragment;
import cn.zenrevik.sing.tv.iviews.IUserCenter;
import cn.zenrevik.sing.tv.widget.SelectListView;
import cn.zenrevik.sing.utils.ListViewSelector;

public class UserCenterActivity extends BasePresenterActivity implements View.OnClickListener, View.OnFocusChangeListener, MyProductAdapter.OnDataChangeListener, IUserCenter {
    private View pageLayout;
    private TextView pageIndexView;
    private MyProductAdapter productAdapter;

    @Override
    protected IPresenter createPresenter() {
        // Called from BasePresenterActivity.onCreate, before this class's onCreate body, so the
        // presenter exists before setContentView.
        return newPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("个人中心");
        setContentView(R.layout.user_center_layout);
        if (!AppContext.touchMode) {
            findViewById(R.id.bar_back_image).setVisibility(View.INVISIBLE);
        }
        initViews();
    }

    protected UserCenterPresenter newPresenter() {
        // On the first call presenter is still null, so a new presenter is built with this
        // activity as both context and view. Later calls return the existing one instead of
        // building another.
        return presenter == null ? new UserCenterPresenter(this, this) : (UserCenterPresenter) presenter;
    }

    /**
     * Left empty because it runs before setContentView. View setup is done in initViews instead.
     */
    @Override
    protected void initView() {

    }

    private void initViews() {

        pageLayout = findViewById(R.id.page_layout);
        pageIndexView = (TextView) findViewById(R.id.page_index);
        findViewById(R.id.pre_page).setOnClickListener(this);
        findViewById(R.id.next_page).setOnClickListener(this);

        RadioButton recordButton = (RadioButton) findViewById(R.id.user_record);
        recordButton.setOnClickListener(this);
        recordButton.setOnFocusChangeListener(this);
        // The focus listener is attached before this call. If the request gives the tab focus,
        // onFocusChange clicks it and the records page is shown.
        recordButton.requestFocus();
        RadioButton historyButton = (RadioButton) findViewById(R.id.user_history);
        historyButton.setOnClickListener(this);
        historyButton.setOnFocusChangeListener(this);
        productAdapter = new MyProductAdapter(this);
        productAdapter.setDataChangeListener(this);
        final SelectListView progressListView = (SelectListView) findViewById(R.id.myProductProgressListView);
        new ListViewSelector(progressListView, new int[]{R.id.btMyProductSing, R.id.btMyProductDelete});
        progressListView.setAdapter(productAdapter);
    }

    @Override
    public void onClick(View v) {
        // Each tab shows its page: the records or the sing history.
        switch (v.getId()) {
            case R.id.user_record:
                ((UserCenterPresenter) presenter).onItemClick(1);
                showFragment(new MyProductFragment());
                break;
            case R.id.user_history:
                showFragment(new HistoryFragment());
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Fragment管理
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Every click replaces the container with a new fragment instance, even a repeated click
        // on the same tab. Plain commit throws if called after the activity state has been saved.
        transaction.replace(R.id.user_contain, fragment);

        transaction.commit();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clicks the view, so moving remote focus across the tabs switches pages.
        // Losing focus does nothing.
        if (hasFocus) {
            v.performClick();
        }
    }

    @Override
    public void onDelete(KSingLocalRecord record) {
        // Playback is stopped first, then the record is passed to the presenter's onRecordClick.
        productAdapter.stopPlayback();
        ((UserCenterPresenter) presenter).onRecordClick(record);
    }
}
