/*
 * Shows the user's locally saved recordings as a paged list whose rows can be sung or deleted. The
 * MyProductPresenter is created in onCreate and is asked for the current page once the views are
 * bound. It answers through loadDataSuccess, which shows either the list or an empty prompt with a
 * shortcut to song ordering. Delete requests come from the adapter through onDelete and pass a
 * confirmation dialog. Paging, back, confirmed deletes and destruction all stop the adapter's
 * playback first.
 */
package cn.zenrevik.sing.tv.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.MyProductAdapter;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.MyProductPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.iviews.IMyProductFragment;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DialogUtils;
import cn.zenrevik.sing.utils.ListViewSelector;
import cn.zenrevik.sing.utils.SlashHighlighter;

public class MyProductFragment extends BaseFragment implements View.OnClickListener, MyProductAdapter.OnDataChangeListener, IMyProductFragment {

    private ListView listView;

    private TextView pageIndexView;
    private View pageLayout;

    private MyProductAdapter adapter;

    @Override
    protected IPresenter createPresenter() {
        return getMyProductPresenter();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("我的作品");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    /**
     * The page request comes last because loadDataSuccess fills the adapter and list that are set
     * up here.
     */
    private void bindViews() {
        pageLayout = rootView.findViewById(R.id.page_layout);
        pageIndexView = (TextView) rootView.findViewById(R.id.page_index);
        rootView.findViewById(R.id.pre_page).setOnClickListener(this);
        rootView.findViewById(R.id.next_page).setOnClickListener(this);
        rootView.findViewById(R.id.my_product_to_songOrder).setOnClickListener(this);

        adapter = new MyProductAdapter(getActivity());
        // Registering as the adapter's listener routes its row delete requests to onDelete.
        adapter.setDataChangeListener(this);
        listView = (ListView) rootView.findViewById(R.id.myProductProgressListView);
        new ListViewSelector(listView, new int[]{R.id.btMyProductSing, R.id.btMyProductDelete});
        listView.setAdapter(adapter);

        ((MyProductPresenter) presenter).reloadPage();
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle("我的作品");

    }

    protected MyProductPresenter getMyProductPresenter() {
        if (presenter == null) {
            presenter = new MyProductPresenter(activity, this);
        }
        return (MyProductPresenter) presenter;
    }

    protected int getLayoutId() {
        return R.layout.fragment_my_product;
    }


    /**
     * Left empty, so miniWindow stays false whatever arguments are passed and all base-class
     * navigation takes the full-screen path.
     */
    protected void readArguments() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_page:
                adapter.stopPlayback();
                ((MyProductPresenter) presenter).nextPage();
                break;
            case R.id.my_product_to_songOrder:
                AppNavigator.openSongOrder(getContext());
                break;
            // Back stops playback before closing the activity.
            case R.id.common_back_title:
                adapter.stopPlayback();
                getActivity().finish();
                break;
            case R.id.pre_page:
                adapter.stopPlayback();
                ((MyProductPresenter) presenter).prevPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDelete(final KSingLocalRecord record) {
        // The record is final so the dialog callback can use it; playback stops before the
        // presenter deletes the record and reloads the page.
        DialogUtils.showExitDialog(getActivity(), "确定删除该作品？", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.stopPlayback();
                ((MyProductPresenter) presenter).deleteRecordAndReload(record);
            }
        },1);
    }

    @Override
    public void loadDataSuccess(PagedData<KSingLocalRecord> pageData, int pageSize) {

        // A null page, null data or an empty list all count as empty. The adapter is cleared and
        // focus goes to the song-order shortcut; the empty view is looked up through the activity,
        // not through rootView.
        if (pageData == null || pageData.data == null || pageData.data.size() <= 0) {
            adapter.setRecords(null);
            adapter.notifyDataSetChanged();
            getActivity().findViewById(R.id.my_product_empty).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.my_product_to_songOrder).requestFocus();
        } else {
            getActivity().findViewById(R.id.my_product_empty).setVisibility(View.GONE);
            adapter.setRecords(pageData.data);
            // Rows are numbered from (page-1)*pageSize; for example, page 2 at size 6 starts at 6.
            adapter.setBaseIndex((pageData.page-1)*pageSize);
            adapter.notifyDataSetChanged();
            listView.requestFocus();
            updatePageIndex(pageData.page, pageSize, pageData.total);
        }
    }

    @Override
    public void loadDataFail() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.stopPlayback();
    }

    private void updatePageIndex(int page, int pageSize, int total) {
        // With a total of 0 the label is left as it was; otherwise the total is rounded up to
        // pages, so 7 records at 6 per page give 2.
        if(total==0) return;
        int pageTotal = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
        pageIndexView.setText(SlashHighlighter.colorBeforeSlash(page + "/" + pageTotal));
    }
}
