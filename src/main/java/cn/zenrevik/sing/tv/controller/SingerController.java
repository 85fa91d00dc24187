/*
 * Drives a two-panel singer grid screen: one panel pages through singers for the category passed
 * in the launching Intent, the other pages through keyword search results, and a rotation flip
 * swaps which panel is shown. Requests go through MtvRequestClient with callback objects that are
 * given this controller. Page turns, searches and returns arrive as EventBus Message events
 * handled in onEvent. Each panel keeps its own page counters, bottom flag, last highlighted item
 * and first-load flag, and mSearchViewVisible records which panel is current. The constructor must
 * run initData before initView and processLogic, because the first load reads the image object and
 * the views that those steps set up.
 */
package cn.zenrevik.sing.tv.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import cn.zenrevik.base.log.Logger;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.logic.MtvRequestClient;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.context.AppConfig;
import cn.zenrevik.sing.tv.context.PlatformManager;
import cn.zenrevik.sing.tv.view.adapter.SingerGridAdapter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Listens for focus changes on both grids itself so it can move the item highlight when focus
 * enters or leaves a grid.
 */
public class SingerController extends BaseController implements View.OnFocusChangeListener {
	private static final String LOG_TAG = "SingerController";
	
	private EventBus mEventBus;					//事件总线
	
	private FrameLayout flSinger;					//歌星View
	private FrameLayout flSingerByKeyword;
	
	private MtvRequestClient mListLogic;				//歌星处理逻辑
	
	/**
	 * Read from the Intent in initData; both loading methods dereference it, so the launching
	 * Intent must carry it.
	 */
	private ImageObject mCurrentImageObject;			//传递过来的信息对象
	
	GridView gvSinger;					//歌星展示列表
	TextView tvSingerPagePrompt;				//翻页提示
	ProgressBar progressBar;				//歌星加载提示
	LinearLayout llSingerRequestFail;				//加载失败提示
	Button btSingerRequestFailByKeyword;
	Button btSingerRequestFail;				//失败重试
	SingerGridAdapter mAdapter;				//适配器
	List mImageObjectList;
	ImageView ivSingerPrePagePrompt;
	ImageView ivSingerNextPagePrompt;

	/**
	 * Taken from the Intent extra currentPageNum with default 1; pages are 1-based, since
	 * loadPrePage stops at 1.
	 */
	int mCurrentPageNum = 1;				//当前页码
	int mTotalPageNum;					//总页码
	int mLastPosition = 0;					//记录跳转页面位置
	/**
	 * Set true by loadNextPage and false by loadPrePage whenever gvSinger holds focus, even when
	 * no page is loaded.
	 */
	boolean mSingerListBottom = false;	//是否已经滑到底部
	
	GridView gvSingerByKeyword;	
	View lastView4Keyword;	
	SingerGridAdapter mAdapter4Keyword;
	List mImageObjectList4Keyword;
	int mCurrentPageNum4Keyword = 1;	
	int mTotalPageNum4Keyword;	
	int mLastPosition4Keyword = 0;
	boolean mSingerListBottom4Keyword = false;	
	/**
	 * True while the keyword panel is shown; requestSingerList and turnBack check it so the flip
	 * runs only when the shown panel actually changes.
	 */
	private boolean mSearchViewVisible = false;
	
	ProgressBar progressBar_singer_byKeyword;	
	LinearLayout llSingerRequestFailByKeyword;	
	TextView tvSingerSearchEmptyPromptByKeyword;
	View lastView;						//用来记录上一次点击歌星(歌曲信息)
	boolean isFirstLoad = true;			//是否是首次加载
	/**
	 * While true, the first focus gain on the keyword grid only clears this flag instead of
	 * highlighting the first item; each new search sets it again.
	 */
	private boolean isFirstLoad4Keyword = true;
	private String mSearchKeyword;
	
	private Interpolator accelerator = new AccelerateInterpolator();
    private Interpolator decelerator = new DecelerateInterpolator();
	
	public SingerController(Activity context) {
        super(context);
        initData();
        initView();
        processLogic();
	}
	/**
	 * EventBus订阅
	 * @param msg
	 */
    public void onEvent(Message msg) {
    	switch (msg.what) {    	
			case 1027:
				loadNextPage();
				break;
			case 1026:
				loadPrePage();
				break;
			case 1018:
				mSearchKeyword = (String) msg.obj;
				requestSingerList(mSearchKeyword);
				lastView4Keyword = null;
				isFirstLoad4Keyword = true;
				break;
			case 1019:
				turnBack();
				break;
		}
    }
    
    /**
     * Advances only the grid that holds focus; with neither grid focused nothing happens. Example:
     * gvSinger focused at page 3 of 5 requests page 4, while at page 5 of 5 only the bottom flag
     * is set. The counters are not changed here; the request is given the target page number.
     */
    final void loadNextPage() {
    	if (activity.getCurrentFocus() == gvSinger) {		
			mSingerListBottom = true;
			if (mCurrentPageNum < mTotalPageNum) {
				ivSingerNextPagePrompt.setImageResource(R.drawable.iv_next_page_pressed);
				loadSingerList(mCurrentPageNum + 1);				
				sendEventMsg(1031);
			}
		}
		if (activity.getCurrentFocus() == gvSingerByKeyword) {
			mSingerListBottom4Keyword = true;			
			if (mCurrentPageNum4Keyword < mTotalPageNum4Keyword) {
				ivSingerNextPagePrompt.setImageResource(R.drawable.iv_next_page_pressed);
				loadSingerListBySearch(mSearchKeyword, mCurrentPageNum4Keyword + 1);				
				sendEventMsg(1031);
			}
		}
    }
    
    /**
     * Mirror of loadNextPage that also requires the focused grid to be visible and stops at page
     * 1: page 2 requests page 1, while page 1 only clears the bottom flag.
     */
    final void loadPrePage() {
    	if (activity.getCurrentFocus() == gvSinger) {		
			mSingerListBottom = false;
			if (gvSinger.getVisibility() == View.VISIBLE && mCurrentPageNum > 1) {
				ivSingerPrePagePrompt.setImageResource(R.drawable.iv_pre_page_pressed);
				loadSingerList(mCurrentPageNum - 1);				
				sendEventMsg(1031);
			}
		}
		if (activity.getCurrentFocus() == gvSingerByKeyword ) {		
			mSingerListBottom4Keyword = false;
			if (gvSingerByKeyword.getVisibility() == View.VISIBLE && mCurrentPageNum4Keyword > 1) {
				ivSingerPrePagePrompt.setImageResource(R.drawable.iv_pre_page_pressed);
				loadSingerListBySearch(mSearchKeyword, mCurrentPageNum4Keyword -1);				
				sendEventMsg(1031);
			}
		}
    }
    
    /**
     * Posts a new Message with only what set to the default bus; this controller is registered
     * there, so an id it handles in onEvent would come back to it.
     */
    public void sendEventMsg(int msgId) {
		Message msg = new Message();
		msg.what = msgId;
		EventBus.getDefault().post(msg);	
	}
    
    /**
     * Builds one rotationY animation object per view, fromView going from 0 to 90 with the
     * accelerating interpolator and toView from -90 to 0 with the decelerating one, and hands the
     * toView object and both views to FlipAnimationListener.
     */
    private void flipAnimation(View fromView, View toView) {
    	com.c.a.r anim = com.c.a.r.a(fromView, "rotationY", new float[]{0.f, 90.f});
        anim.b(500L);
        anim.a(accelerator);
        com.c.a.r taAnim = com.c.a.r.a(toView, "rotationY", new float[]{-90.f, 0.f});
        taAnim.b(500L);
        taAnim.a(decelerator);
        anim.a(new FlipAnimationListener(this,fromView, taAnim, toView));
        anim.a();
        // Visibility switches at once instead of waiting for the rotation; flSingerByKeyword
        // starts at rotationY -90 from initView, matching the toView start angle.
        fromView.setVisibility(View.GONE);
        toView.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Flips back only if the search panel is showing, but always reloads the current category
     * page, so the grid is refreshed even without a flip.
     */
    private void turnBack () {
    	if (mSearchViewVisible) {
			flipAnimation(flSingerByKeyword, flSinger);
		}
    	mSearchViewVisible = false;
    	loadSingerList(mCurrentPageNum);
    }
    
    /**
     * Every new keyword starts at page 1; the flip happens only on the first search after
     * returning to the category panel.
     */
    private void requestSingerList(String keyword) {
    	if (!mSearchViewVisible) {
    		flipAnimation(flSinger, flSingerByKeyword);
		}
    	mSearchViewVisible = true;
    	loadSingerListBySearch(keyword, 1);
    }
    
    /**
     * When AppConfig.listAnimationEnabled is set, mAdapter4Keyword is wrapped, the wrapper is
     * given the grid and becomes its adapter; otherwise the plain adapter is set.
     */
    final void loadingKeywordAnimationSetting() {
    	// 动画设置
    	if (AppConfig.listAnimationEnabled) {
    		com.haarman.listviewanimations.a.a.a animAdapter = new com.haarman.listviewanimations.a.a.a(mAdapter4Keyword);
            animAdapter.a(gvSingerByKeyword);
            gvSingerByKeyword.setAdapter(animAdapter);
		} else {
			gvSingerByKeyword.setAdapter(mAdapter4Keyword);
		}
	}
	
	/**
	 * Registers with EventBus first so onEvent can receive messages; the two grids get separate
	 * SingerGridAdapter instances, each with its own SingerAdapterCallback.
	 */
	private void initData() {
		mEventBus = EventBus.getDefault();
		mEventBus.register(this);
		Intent intent = activity.getIntent();
		mCurrentPageNum = intent.getIntExtra("currentPageNum", 1);
		mCurrentImageObject = (ImageObject) intent.getSerializableExtra("currentImageObject");
		mListLogic = new MtvRequestClient();	
		mAdapter = new SingerGridAdapter(activity, new SingerAdapterCallback());
		mAdapter4Keyword = new SingerGridAdapter(activity, new SingerAdapterCallback());
	}
	
	/**
	 * Looks up every view from the activity layout, hides the progress, failure and empty-search
	 * views, and wires the click, scroll, selection and focus listeners.
	 */
	private void initView() {
		flSinger = (FrameLayout) activity.findViewById(R.id.flSinger);
		flSingerByKeyword = (FrameLayout) activity.findViewById(R.id.flSingerByKeyword);
		
		progressBar_singer_byKeyword = (ProgressBar) activity.findViewById(R.id.progressBar_singer_byKeyword);	
		tvSingerSearchEmptyPromptByKeyword = (TextView) activity.findViewById(R.id.tvSingerSearchEmptyPromptByKeyword);
		tvSingerSearchEmptyPromptByKeyword.setVisibility(View.INVISIBLE);	
		
		ivSingerPrePagePrompt = (ImageView) activity.findViewById(R.id.ivSingerPrePagePrompt);
		ivSingerPrePagePrompt.setOnClickListener(new PrePageClickListener(this));
		ivSingerNextPagePrompt = (ImageView) activity.findViewById(R.id.ivSingerNextPagePrompt);
		ivSingerNextPagePrompt.setOnClickListener(new NextPageClickListener(this));
		
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar_singer);
		progressBar.setVisibility(View.INVISIBLE);
		llSingerRequestFail = (LinearLayout) activity.findViewById(R.id.llSingerRequestFail);
		llSingerRequestFail.setVisibility(View.INVISIBLE);
		
		llSingerRequestFailByKeyword = (LinearLayout) activity.findViewById(R.id.llSingerRequestFailByKeyword);
		llSingerRequestFailByKeyword.setVisibility(View.INVISIBLE);
		btSingerRequestFailByKeyword = (Button) activity.findViewById(R.id.btSingerRequestFailByKeyword);
		btSingerRequestFailByKeyword.setOnClickListener(new KeywordRetryClickListener(this));
		btSingerRequestFail = (Button) activity.findViewById(R.id.btSingerRequestFail);
		btSingerRequestFail.setOnClickListener(new SingerRetryClickListener(this));
		
		// 加载关键字歌星列表
		gvSingerByKeyword = (GridView) activity.findViewById(R.id.gvSingerByKeyword);
		// 竖直滚动条
		try {  
	        // Walks by reflection from View's private mScrollCache to its scrollBar and then to
	        // that bar's mVerticalThumb, replacing the thumb with list_scrollbar; any exception,
	        // such as a field absent on a platform, is only logged and the default thumb stays.
	        Field fmScrollCache = View.class.getDeclaredField("mScrollCache");  
	        fmScrollCache.setAccessible(true);  
	        Object mScrollCache = fmScrollCache.get(gvSingerByKeyword);  
	        Field fscrollBar = fmScrollCache.getType().getDeclaredField("scrollBar");  
	        fscrollBar.setAccessible(true);  
	        Object scrollBar = fscrollBar.get(mScrollCache);  
	        Field fthumb = fscrollBar.getType().getDeclaredField("mVerticalThumb");  
	        fthumb.setAccessible(true);  
	        Drawable thumb = (Drawable) fthumb.get(scrollBar);  
	        fthumb.set(scrollBar,activity.getResources().getDrawable(R.drawable.list_scrollbar));
		} catch (Exception e) {
			Logger.error(LOG_TAG, e);
		}
		
		// 去除item选择框
		gvSingerByKeyword.setSelector(new ColorDrawable(0));
		// 滑动过程中停止加载图片，提高加载效率
		gvSingerByKeyword.setOnScrollListener(new com.d.a.b.a.i(com.d.a.b.g.a(), true, true));
		gvSingerByKeyword.setOnItemClickListener(new KeywordSingerItemClickListener(this));
		gvSingerByKeyword.setOnItemSelectedListener(new KeywordSingerItemSelectedListener(this));
		// The keyword panel starts turned -90 degrees, which is where the flip to it begins
		// rotating.
		flSingerByKeyword.setRotationY(-90);
		
		gvSinger = (GridView) activity.findViewById(R.id.gvSinger);
		//竖直滚动条
		try {  
	        Field fmScrollCache = View.class.getDeclaredField("mScrollCache");  
	        fmScrollCache.setAccessible(true);  
	        Object mScrollCache = fmScrollCache.get(gvSinger);  
	        Field fscrollBar = fmScrollCache.getType().getDeclaredField("scrollBar");  
	        fscrollBar.setAccessible(true);  
	        Object scrollBar = fscrollBar.get(mScrollCache);  
	        Field fthumb = fscrollBar.getType().getDeclaredField("mVerticalThumb");  
	        fthumb.setAccessible(true);  
	        Drawable thumb = (Drawable) fthumb.get(scrollBar);  
	        fthumb.set(scrollBar,activity.getResources().getDrawable(R.drawable.list_scrollbar));
		} catch (Exception e) {
			Logger.error(LOG_TAG, e);
		}
		
		
		//去除item选择框
		gvSinger.setSelector(new ColorDrawable(0));
		//滑动过程中停止加载图片，提高加载效率
		gvSinger.setOnScrollListener(new com.d.a.b.a.i(com.d.a.b.g.a(), true, true));

		gvSinger.setOnItemClickListener(new SingerItemClickListener(this));		
		// The focus listeners for both grids are attached only when PlatformManager.focusEnabled
		// is set; without it, onFocusChange is not registered here.
		if (PlatformManager.focusEnabled) {
			// 特殊处理 focus
			gvSinger.setOnFocusChangeListener(this);						
			gvSingerByKeyword.setOnFocusChangeListener(this);
		}	
		gvSinger.setOnItemSelectedListener(new SingerItemSelectedListener(this));
		tvSingerPagePrompt = (TextView) activity.findViewById(R.id.tvSingerPagePrompt);
	}
	
	/**
	 * Loads the starting page during construction and posts 1031, the same id posted after each
	 * page turn.
	 */
	private void processLogic() {	
		loadSingerList(mCurrentPageNum);
		sendEventMsg(1031);
	}
		
	/**
	 * Hides the progress and failure views before requesting; the image object's id picks the
	 * category, and SingerListCallback is given this controller for the result.
	 */
	final void loadSingerList(int pageNum) {
		com.d.a.b.g.a().b();
		progressBar.setVisibility(View.INVISIBLE);
		llSingerRequestFail.setVisibility(View.INVISIBLE);

		mListLogic.getSingerList(mCurrentImageObject.id, pageNum, new SingerListCallback(this));
	}
	
	/**
	 * Same pattern for search, scoped by the image object's inner value; unlike the category load,
	 * it also posts 1030 right after issuing the request.
	 */
	private void loadSingerListBySearch(String keyword, int pageNum) {
		com.d.a.b.g.a().b();
		progressBar_singer_byKeyword.setVisibility(View.INVISIBLE);
		llSingerRequestFailByKeyword.setVisibility(View.INVISIBLE);

		mListLogic.searchSingerList(mCurrentImageObject.inner, keyword, pageNum, new SingerSearchCallback(this));
		sendEventMsg(1030);
	}
	
	/**
	 * Category-grid counterpart of loadingKeywordAnimationSetting, choosing between the wrapped
	 * and the plain mAdapter for gvSinger.
	 */
	final void loadingAnimationSetting() {
    	// 动画设置
    	if (AppConfig.listAnimationEnabled) {
    		com.haarman.listviewanimations.a.a.a animAdapter = new com.haarman.listviewanimations.a.a.a(mAdapter);
            animAdapter.a(gvSinger);
            gvSinger.setAdapter(animAdapter);
		} else {
			gvSinger.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mEventBus != null) {
    		mEventBus.unregister(this);
    	}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.gvSingerByKeyword:
			if (hasFocus) {
				if (lastView4Keyword != null) {
					lastView4Keyword.findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector);
				} else if (!isFirstLoad4Keyword){
					if (gvSingerByKeyword.getChildAt(0) != null) {
						gvSingerByKeyword.getChildAt(0).findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector);
					}
				}  else {
					isFirstLoad4Keyword = false;
				}
			} else {
				if (lastView4Keyword != null) {
					lastView4Keyword.findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector_transparent);
				} else {
					if (gvSingerByKeyword.getChildAt(0) != null) {
						gvSingerByKeyword.getChildAt(0).findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector_transparent);
					}
				}
			}
			break;
		case R.id.gvSinger:
			if (hasFocus) {
				if (lastView != null) {
					lastView.findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector);
					
				} else {
					if (gvSinger.getChildAt(0) != null) {
						gvSinger.getChildAt(0).findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector);
					}					
				}
			} else {
				if (lastView != null) {
					lastView.findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector_transparent);
				} else {
					if (gvSinger.getChildAt(0) != null) {
						gvSinger.getChildAt(0).findViewById(R.id.ivSingerItem).setBackgroundResource(R.drawable.iv_bg_selector_transparent);
					}					
				}
			}
			break;
		}
		
	}
}
