/*
 * Shows two paged grids of singers: one loaded by the current image object's id, and one filled
 * from a keyword search. Each grid sits in its own frame, and the frames swap with a rotation
 * flip. Construction registers on the default EventBus, reads the start page and image object from
 * the activity's Intent, binds the views and listeners, and then requests the first page. Bus
 * messages return to the first grid, start a search, or move one page back or forward, and paging
 * acts on whichever grid holds focus. Each grid keeps its own paired page counters, bottom flag,
 * last selected view and adapter, and the listener and callback objects are handed this
 * controller.
 */
package com.daltenix.client.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.common.log.AppLogger;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.context.AppConfig;
import cn.zenrevik.sing.tv.context.FeatureFlags;
import com.daltenix.client.logic.DataLoader;
import com.daltenix.client.view.adapter.SingerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Implements OnFocusChangeListener so that both grids share one onFocusChange, which tells them
 * apart by view id.
 */
public class SingerController extends BaseController implements View.OnFocusChangeListener {
	private static final String LOG_TAG = "SingerController";
	private EventBus mEventBus;
	// 定义背景图列表
	List mImageObjectList;
	/**
	 * The fields ending in 4Keyword mirror the field above them, but for the search grid.
	 */
	List mImageObjectList4Keyword;
	// 当前页码
	int mCurrentPageNum = 1;
	// 选定歌手的位置
	int mLastPosition = 0;
	// 显示是否已经在本页最后一首的标记
	boolean mSingerListBottom = false;
	// 当前页码
	int mCurrentPageNum4Keyword = 1;
	// 选定歌手的位置
	int mLastPosition4Keyword = 0;
	// 显示是否已经在本页最后一首的标记
	boolean mSingerListBottom4Keyword = false;
	// 总页码
	int mTotalPageNum;
	/**
	 * Total pages of the search grid, compared against mCurrentPageNum4Keyword before a next-page
	 * load.
	 */
	int mTotalPageNum4Keyword;
	// 上一页选中View
	View lastView;
	/**
	 * Set back to null on each new search, so the focus highlight falls back to the grid's first
	 * child.
	 */
	View lastView4Keyword;
	// 当前显示的组件为搜索结果（true）或热门结果（false）
	private boolean mSearchViewVisible = false;
	private FrameLayout flSinger;
	private FrameLayout flSingerByKeyword;
	GridView gvSinger;
	GridView gvSingerByKeyword;
	SingerAdapter mAdapter;
	SingerAdapter mAdapter4Keyword;
	private DataLoader mListLogic;
	// 保存搜索关键字
	private String mSearchKeyword;
	// 右下角分页信息
	TextView tvSingerPagePrompt;
	// 标识是否为第一次加载
	boolean isFirstLoad = true;
	/**
	 * Set back to true on each new search; the search grid's first gain of focus only clears it
	 * and highlights nothing.
	 */
	private boolean isFirstLoad4Keyword = true;
	ProgressBar progressBar;
	ProgressBar progressBar_singer_byKeyword;
	LinearLayout llSingerRequestFail;
	LinearLayout llSingerRequestFailByKeyword;
	Button btSingerRequestFail;
	Button btSingerRequestFailByKeyword;
	TextView tvSingerSearchEmptyPromptByKeyword;
	ImageView ivSingerPrePagePrompt;
	ImageView ivSingerNextPagePrompt;
	private ImageObject mCurrentImageObject;
	//过渡动画插补器
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();

	public SingerController(Activity activity) {
		super(activity);
		// Order matters: processLogic needs mListLogic and mCurrentImageObject from initData and
		// the progress and failure views from initView.
		initData();
		initView();
		processLogic();
	}

	/**
	 * Messages whose what has no case here, such as 1030 and 1031 that this class posts itself,
	 * are ignored.
	 */
	public void onEvent(Message event) {
		switch (event.what) {
		case 1019: {
			turnBack();
			break;
		}
		case 1018: {
			// 搜索关键字不为空，以搜索结果覆盖此页面
			mSearchKeyword = (String) event.obj;
			requestSingerList(mSearchKeyword);
			// 搜索少儿频道的数据，缓存数据无效
			lastView4Keyword = null;
			isFirstLoad4Keyword = true;
			break;
		}
		case 1026: {
			loadPrePage();
			break;
		}
		case 1027: {
			loadNextPage();
			break;
		}
		}
	}

	/**
	 * Acts only on the grid that currently has focus, and sets its bottom flag even when no page
	 * follows. For example, on page 2 of 5 it requests page 3 and posts 1031; on page 3 of 3 it
	 * only sets the flag. The requested page is passed in, and the current-page field is not
	 * changed here.
	 */
	final void loadNextPage() {
		if (activity.getCurrentFocus() == gvSinger) {
			mSingerListBottom = true;
			if (mCurrentPageNum < mTotalPageNum) {
				ivSingerNextPagePrompt
						.setImageResource(R.drawable.iv_next_page_pressed);
				loadSingerList(mCurrentPageNum + 1);
				sendEventMsg(1031);
			}
		}
		if (activity.getCurrentFocus() == gvSingerByKeyword) {
			mSingerListBottom4Keyword = true;
			if (mCurrentPageNum4Keyword < mTotalPageNum4Keyword) {
				ivSingerNextPagePrompt
				.setImageResource(R.drawable.iv_next_page_pressed);
				loadSingerListBySearch(mSearchKeyword, mCurrentPageNum4Keyword + 1);
				sendEventMsg(1031);
			}
		}
	}

	/**
	 * Like loadNextPage, but it also requires the grid to be visible, and it clears the bottom
	 * flag. On page 1 nothing is loaded.
	 */
	final void loadPrePage() {
		if (activity.getCurrentFocus() == gvSinger) {
			mSingerListBottom = false;
			if (gvSinger.getVisibility() == View.VISIBLE && mCurrentPageNum > 1) {
				ivSingerPrePagePrompt
						.setImageResource(R.drawable.iv_pre_page_pressed);
				loadSingerList(mCurrentPageNum - 1);
				sendEventMsg(1031);
			}
		}
		if (activity.getCurrentFocus() == gvSingerByKeyword) {
			mSingerListBottom4Keyword = false;
			if (gvSingerByKeyword.getVisibility() == View.VISIBLE && mCurrentPageNum4Keyword > 1) {
				ivSingerPrePagePrompt
				.setImageResource(R.drawable.iv_pre_page_pressed);
				loadSingerListBySearch(mSearchKeyword, mCurrentPageNum4Keyword - 1);
				sendEventMsg(1031);
			}
		}
	}

	/**
	 * 发送事件
	 * 
	 * @param what
	 *            事件编码
	 */
	public void sendEventMsg(int what) {
		// Posts a bare Message on the default bus. This controller is registered there too, so it
		// receives its own message but has no case for these codes.
		Message msg = new Message();
		msg.what = what;
		EventBus.getDefault().post(msg);
	}

	/**
	 * 翻转过渡动画
	 * 
	 * @param viewToHide
	 *            从前台页到后台页
	 * @param viewToShow
	 *            从后台页到前台页
	 */
	private void flipAnimation(View viewToHide, View viewToShow) {
		// The hidden view turns about its Y axis from 0 to 90 degrees and the shown view from -90
		// to 0, each over 500 ms. Only the hide animator is started here, and its listener
		// receives the show animator and both views.
		com.e.a.q hideAnimator = com.e.a.q.a(viewToHide,
				"rotationY", new float[]{0f, 90f});
		hideAnimator.b(500L);
		hideAnimator.a(accelerator);// 插补器
		com.e.a.q showAnimator = com.e.a.q.a(viewToShow,
				"rotationY", new float[]{-90f, 0f});
		showAnimator.b(500L);
		showAnimator.a(decelerator);// 插补器
		hideAnimator.a(new FlipAnimatorListener(this, viewToHide, showAnimator, viewToShow));
		hideAnimator.a();

		// Visibility is swapped right after the animation starts, not when it ends.
		viewToHide.setVisibility(View.GONE);
		viewToShow.setVisibility(View.VISIBLE);
	}

	/**
	 * 从搜索结果转向热门结果页面
	 */
	private void turnBack() {
		// Flips only while the search frame is showing, so a repeated back event does not flip
		// again. The current page is reloaded either way.
		if (mSearchViewVisible) {
			flipAnimation(flSingerByKeyword, flSinger);
		}
		mSearchViewVisible = false;

		// 读取当前页面的热门结果
		loadSingerList(mCurrentPageNum);
	}

	/**
	 * 从热门结果转向搜索结果
	 * 
	 * @param keyword
	 *            搜索关键字
	 */
	private void requestSingerList(String keyword) {
		// Flips only while the first frame is showing. A new search while results are already
		// shown just reloads from page 1.
		if (!mSearchViewVisible) {
			flipAnimation(flSinger, flSingerByKeyword);
		}

		mSearchViewVisible = true;

		loadSingerListBySearch(keyword, 1);
	}

	final void loadingKeywordAnimationSetting() {
		// With animation enabled, the adapter is wrapped and the wrapper is bound to the grid
		// before being set. Otherwise the plain adapter is used.
		if (AppConfig.animationEnabled) {
			com.b.a.b.a.a scaleAdapter4Keyword = new com.b.a.b.a.a(
					mAdapter4Keyword);
			scaleAdapter4Keyword.a(gvSingerByKeyword);
			gvSingerByKeyword.setAdapter(scaleAdapter4Keyword);
		} else {
			gvSingerByKeyword.setAdapter(mAdapter4Keyword);
		}
	}

	private void initData() {
		// 初始化总线
		mEventBus = EventBus.getDefault();
		mEventBus.register(this);
		// 读取intent中的分页信息
		Intent intent = activity.getIntent();
		// Falls back to page 1 when the Intent has no "currentPageNum" extra.
		mCurrentPageNum = intent.getIntExtra("currentPageNum", 1);
		// 读取当前页面的默认背景
		mCurrentImageObject = (ImageObject) intent
				.getSerializableExtra("currentImageObject");
		// 实例化数据访问实体Logic类
		mListLogic = new DataLoader();
		// 初始化Adapter
		new RequestTracker();
		// Each grid gets its own adapter, so the two result sets never share data.
		mAdapter = new SingerAdapter(activity);
		new RequestTracker();
		mAdapter4Keyword = new SingerAdapter(activity);
	}

	private void initView() {
		flSinger = (FrameLayout) activity.findViewById(R.id.flSinger);
		flSingerByKeyword = (FrameLayout) activity.findViewById(R.id.flSingerByKeyword);
		// 关键字搜索
		progressBar_singer_byKeyword = (ProgressBar) activity
				.findViewById(R.id.progressBar_singer_byKeyword);
		tvSingerSearchEmptyPromptByKeyword = (TextView) activity
				.findViewById(R.id.tvSingerSearchEmptyPromptByKeyword);
		// The empty-search prompt, progress bars and failure panels all start hidden and are shown
		// only later.
		tvSingerSearchEmptyPromptByKeyword.setVisibility(View.INVISIBLE);
		// 上一页、下一页标识
		ivSingerPrePagePrompt = (ImageView) activity
				.findViewById(R.id.ivSingerPrePagePrompt);
		ivSingerPrePagePrompt.setOnClickListener(new PrePageClickListener(this));
		ivSingerNextPagePrompt = (ImageView) activity
				.findViewById(R.id.ivSingerNextPagePrompt);
		ivSingerNextPagePrompt.setOnClickListener(new NextPageClickListener(this));
		// 请求失败页
		progressBar = (ProgressBar) activity
				.findViewById(R.id.progressBar_singer);
		progressBar.setVisibility(View.INVISIBLE);
		llSingerRequestFail = (LinearLayout) activity
				.findViewById(R.id.llSingerRequestFail);
		llSingerRequestFail.setVisibility(View.INVISIBLE);
		// 请求失败页，根据keyword重试
		llSingerRequestFailByKeyword = (LinearLayout) activity
				.findViewById(R.id.llSingerRequestFailByKeyword);
		llSingerRequestFailByKeyword.setVisibility(View.INVISIBLE);
		// 请求失败页，根据keyword重试
		btSingerRequestFailByKeyword = (Button) activity
				.findViewById(R.id.btSingerRequestFailByKeyword);
		btSingerRequestFailByKeyword.setOnClickListener(new RetryByKeywordClickListener(this));
		btSingerRequestFail = (Button) activity
				.findViewById(R.id.btSingerRequestFail);
		btSingerRequestFail.setOnClickListener(new RetryClickListener(this));
		gvSingerByKeyword = (GridView) activity
				.findViewById(R.id.gvSingerByKeyword);
		// 通过反射替换滚动条样式
		try {
			Field f_mScrollCache2 = View.class
					.getDeclaredField("mScrollCache");
			f_mScrollCache2.setAccessible(true);

			Object obj_mScrollCache2 = f_mScrollCache2.get(gvSingerByKeyword);
			Field f_scrollBar = f_mScrollCache2.getType().getDeclaredField(
					"scrollBar");
			f_scrollBar.setAccessible(true);

			Object obj_scrollBar = f_scrollBar.get(obj_mScrollCache2);
			Field f_verticalThumb = f_scrollBar.getType().getDeclaredField(
					"mVerticalThumb");
			f_verticalThumb.setAccessible(true);
			f_verticalThumb.get(obj_scrollBar);

			f_verticalThumb.set(obj_scrollBar, activity.getResources()
					.getDrawable(R.drawable.list_scrollbar));
		} catch (Exception e) {
			AppLogger.error(LOG_TAG, e);
		}
		// The selector is transparent because the highlight is drawn instead by switching the item
		// image background in onFocusChange.
		gvSingerByKeyword.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Universal Image Loader's PauseOnScrollListener pauses image loading while the grid
		// scrolls or flings.
		gvSingerByKeyword.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		gvSingerByKeyword.setOnItemClickListener(new KeywordItemClickListener(this));
		gvSingerByKeyword.setOnItemSelectedListener(new KeywordItemSelectedListener(this));
		// Starts the search frame at -90 degrees, which matches the start value of the flip's show
		// animator.
		flSingerByKeyword.setRotationY(-90);
		gvSinger = (GridView) activity.findViewById(R.id.gvSinger);
		try {
			Field f_mScrollCache2 = View.class
					.getDeclaredField("mScrollCache");
			f_mScrollCache2.setAccessible(true);

			Object obj_mScrollCache2 = f_mScrollCache2.get(gvSinger);
			Field f_scrollBar = f_mScrollCache2.getType().getDeclaredField(
					"scrollBar");
			f_scrollBar.setAccessible(true);

			Object obj_scrollBar = f_scrollBar.get(obj_mScrollCache2);
			Field f_verticalThumb = f_scrollBar.getType().getDeclaredField(
					"mVerticalThumb");
			f_verticalThumb.setAccessible(true);
			f_verticalThumb.get(obj_scrollBar);

			f_verticalThumb.set(obj_scrollBar, activity.getResources()
					.getDrawable(R.drawable.list_scrollbar));
		} catch (Exception e) {
			AppLogger.error(LOG_TAG, e);
		}
		gvSinger.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSinger.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		gvSinger.setOnItemClickListener(new ItemClickListener(this));
		// 焦点变化
		if (FeatureFlags.focusEnabled) {
			gvSinger.setOnFocusChangeListener(this);
			gvSingerByKeyword.setOnFocusChangeListener(this);
		}
		gvSinger.setOnItemSelectedListener(new ItemSelectedListener(this));
		// 右下角页码信息
		tvSingerPagePrompt = (TextView) activity
				.findViewById(R.id.tvSingerPagePrompt);
	}

	/**
	 * Loads the page read from the Intent, then posts 1031, the same code that list paging posts.
	 */
	private void processLogic() {
		// 异步获取歌手列表
		loadSingerList(mCurrentPageNum);
		// 发送控制事件
		sendEventMsg(1031);
	}

	final void loadSingerList(int pageNum) {
		// Stops the shared ImageLoader before each request, so image loads for the previous page
		// do not keep running.
		ImageLoader.getInstance().stop();
		progressBar.setVisibility(View.INVISIBLE);
		llSingerRequestFail.setVisibility(View.INVISIBLE);
		mListLogic.loadSingerList(mCurrentImageObject.id, pageNum, new SingerListCallback(this, (byte) 0));
	}

	/**
	 * 调用搜索接口得到数据，更新界面
	 * 
	 * @param keyword
	 *            搜索参数
	 */
	private void loadSingerListBySearch(String keyword, int pageNum) {
		ImageLoader.getInstance().stop();
		progressBar_singer_byKeyword.setVisibility(View.INVISIBLE);
		llSingerRequestFailByKeyword.setVisibility(View.INVISIBLE);
		// 调用搜索接口得到数据
		mListLogic.searchSingerList(mCurrentImageObject.inner, keyword, pageNum, new SearchResultCallback(this, (byte) 0));
		// 发送控制事件
		sendEventMsg(1030);
	}

	final void loadingAnimationSetting() {
		if (AppConfig.animationEnabled) {
			com.b.a.b.a.a scaleAdapter = new com.b.a.b.a.a(
					mAdapter);
			scaleAdapter.a(gvSinger);
			gvSinger.setAdapter(scaleAdapter);
		} else {
			gvSinger.setAdapter(mAdapter);
		}
	}

	@Override
	public void onDestroy() {
		// 注销消息总线
		super.onDestroy();
		// Unregisters from the bus so that the bus no longer delivers events to this controller
		// after destroy.
		if (mEventBus != null) {
			mEventBus.unregister(this);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.gvSinger:
			if (hasFocus) {
				if (lastView != null) {
					lastView.findViewById(R.id.ivSingerItem)
							.setBackgroundResource(R.drawable.iv_bg_selector);
					break;
				} else {
					// 默认选择第一个高亮
					if (gvSinger.getChildAt(0) != null) {
						gvSinger.getChildAt(0)
								.findViewById(R.id.ivSingerItem)
								.setBackgroundResource(
										R.drawable.iv_bg_selector);
						break;
					}
				}
			} else {
				if (lastView != null) {
					lastView.findViewById(R.id.ivSingerItem)
							.setBackgroundResource(
									R.drawable.iv_bg_selector_transparent);
					break;
				} else {
					// 取消第一个高亮
					if (gvSinger.getChildAt(0) != null) {
						gvSinger
								.getChildAt(0)
								.findViewById(R.id.ivSingerItem)
								.setBackgroundResource(
										R.drawable.iv_bg_selector_transparent);
						break;
					}
				}
			}
			// The inner breaks end the switch early; when no view matched, control reaches this
			// break with no background change.
			break;
		case R.id.gvSingerByKeyword:
			if (hasFocus) {
				if (lastView4Keyword != null) {
					lastView4Keyword.findViewById(R.id.ivSingerItem)
							.setBackgroundResource(R.drawable.iv_bg_selector);
					break;
				} else if (!isFirstLoad4Keyword) {
					// 默认选择第一个高亮
					if (gvSingerByKeyword.getChildAt(0) != null) {
						gvSingerByKeyword.getChildAt(0)
								.findViewById(R.id.ivSingerItem)
								.setBackgroundResource(
										R.drawable.iv_bg_selector);
						break;
					}
				} else {
					isFirstLoad4Keyword = false;
				}
			} else {
				if (lastView4Keyword != null) {
					lastView4Keyword.findViewById(R.id.ivSingerItem)
							.setBackgroundResource(
									R.drawable.iv_bg_selector_transparent);
					break;
				} else {
					// 取消第一个高亮
					if (gvSingerByKeyword.getChildAt(0) != null) {
						gvSingerByKeyword
								.getChildAt(0)
								.findViewById(R.id.ivSingerItem)
								.setBackgroundResource(
										R.drawable.iv_bg_selector_transparent);
						break;
					}
				}
			}
			break;
		}
	}
}
