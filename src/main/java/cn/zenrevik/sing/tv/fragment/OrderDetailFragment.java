/*
 * Reuses the singer detail screen for a chart or a playlist. The title comes from the hosting
 * activity's intent, and a rectangular picture of homeBean's image replaces the round one. Songs
 * are loaded by the item's type. The image display options are built in readArguments, which runs
 * during onCreate before the views exist.
 */
package cn.zenrevik.sing.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.presenter.DetailPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.utils.DisplayOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailFragment extends SingerDetailFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("歌单榜单详情页");
    }

    @Override
    protected void initContent() {
        // The title changes only when the intent carries order_title; otherwise the title already
        // set stays.
        CharSequence text = null;
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            text = intent.getCharSequenceExtra("order_title");
        }
        if (text != null) {
            setTitle(text);
        }
        rootView.findViewById(R.id.detail_circle_img).setVisibility(View.GONE);
        ImageView centerImg = (ImageView) rootView.findViewById(R.id.detail_rect_img);
        centerImg.setVisibility(View.VISIBLE);

        // Without homeBean the rectangular view is still made visible, but no name is set and no
        // image is loaded.
        if (homeBean != null) {
            if (!TextUtils.isEmpty(homeBean.getTitle())) {
                ((TextView) rootView.findViewById(R.id.detail_name)).setText(homeBean.getTitle());
            }
            ImageLoader.getInstance().displayImage(homeBean.getPic2(), centerImg, imageOptions);
        }
    }

    @Override
    protected void loadProducts(int page, int pageSize) {
        if (homeBean != null && presenter != null) {
            // Type 1 loads by chart id. Type 2 passes the same id as a string to the type-based
            // loader. Any other type loads nothing but still calls showLoading.
            switch (homeBean.getType()) {
                case 1: // mtv list
                    ((DetailPresenter) presenter).loadMtvPage(homeBean.getBangid(), page, pageSize);
                    break;
                case 2: // order list
                    ((DetailPresenter) presenter).loadMtvListByType(String.valueOf(homeBean.getBangid()), page, pageSize);
                    break;
            }
            showLoading();
        }
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        imageOptions = DisplayOptions.create();
    }
}
