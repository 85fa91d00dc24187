/*
 * Supplies a ViewPager with an image banner that can be swiped in either direction without
 * reaching an end. setBeans builds one ImageView per HomeBean, loading the bean's pic1 image and
 * dispatching that bean through AppNavigator on click. instantiateItem maps each virtual page
 * number onto those cached views by modulo. setBeans must run with a non-null list before pages
 * are requested.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DisplayOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdapter extends PagerAdapter {
	private List<HomeBean> beans;
	private Context context;
	private List<View> views;

	public HomeBannerAdapter(Context context) {
		this.context = context;
	}

	public void setBeans(List<HomeBean> beans) {
		this.beans = beans;
		initViews();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the cached view list in place, one view per bean, so calling setBeans again
	 * replaces every banner view.
	 */
	private void initViews() {
		if (views == null) {
			views = new ArrayList<View>();
		}
		views.clear();
		for (int i = 0; i < beans.size(); i++) {
			ImageView imageView = new ImageView(this.context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(beans.get(i % beans.size()).getPic1(), imageView,
					DisplayOptions.getBannerOptions());
			// Copy of the loop index for the click handler, so view 2 of 5 always opens bean 2.
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HomeBean bean = beans.get(position % beans.size());
					AppNavigator.dispatchHomeBean(context, bean);
				}
			});
			views.add(imageView);
		}
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 pages. One banner gives 1 page, so it cannot swipe. A
		// longer list gives Integer.MAX_VALUE pages.
		return (beans == null || beans.isEmpty()) ? 0 : (beans.size() == 1 ? 1 : Integer.MAX_VALUE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageView = null;
		if (views != null) {
			// Wraps the virtual page onto the cached views: with 3 views, page 7 shows view 7 % 3
			// = 1.
			imageView = views.get(position % views.size());
			// The same view serves several page numbers and may still be attached, and adding a
			// view that has a parent throws, so it is detached first.
			if (imageView.getParent() != null) {
				ViewGroup gp = (ViewGroup) imageView.getParent();
				gp.removeView(imageView);
			}
			container.addView(imageView, 0);
		}

		return imageView;
	}

}
