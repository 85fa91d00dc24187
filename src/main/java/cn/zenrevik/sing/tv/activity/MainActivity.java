/*
 * Home screen of the TV app. It builds a grid of focusable tiles, asks the presenter for home data
 * and update info, and fills the tiles when the presenter calls back through loadView. Focus
 * changes move one shared highlight view, mainUpView, with a scale chosen per tile, and
 * focusedView carries the last tile between moves. Two banner pagers report page changes to the
 * presenter, and the presenter moves them back through changeHot and changeStar; onResume and
 * onPause resume and pause that scrolling. A phone-helper message dispatcher lives from onCreate
 * until the exit dialog or onDestroy, and a socket server service is bound in onStart and unbound
 * in onDestroy.
 */
package cn.zenrevik.sing.tv.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.sing.adapter.HomeBannerAdapter;
import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.utils.BlurUtils;
import cn.zenrevik.sing.base.utils.DimensionUtils;
import cn.zenrevik.sing.mode.PhoneHelperMessageDispatcher;
import cn.zenrevik.sing.mode.socket.NioServerService;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.MainPresenter;
import cn.zenrevik.sing.tv.App;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.UpdateInfo;
import cn.zenrevik.sing.tv.database.KSingLocalRecordHelper;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.tv.iviews.IMainView;
import cn.zenrevik.sing.tv.widget.BadgeView;
import cn.zenrevik.sing.tv.widget.border.MainUpView;
import cn.zenrevik.sing.tv.widget.border.ReflectItemView;
import cn.zenrevik.sing.tv.widget.border.bridge.EffectNoDrawBridge;
import cn.zenrevik.sing.tv.widget.dialog.UpdateDialog;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DisplayOptions;
import cn.zenrevik.sing.utils.UmengStats;

import com.garlelin.puremic.devmgr.PuremicMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BasePresenterActivity
    implements View.OnFocusChangeListener, IMainView {

  private ImageView userCenterButton;
  private ImageView settingButton;
  private ImageView alreadyImage;
  private ImageView topicImage;
  private ImageView ranking1Image;
  private ImageView ranking2Image;
  private ImageView ranking3Image;
  private ImageView bigDefaultImage;
  private ImageView starDefaultImage;

  private TextView ranking1Text;
  private TextView ranking2Text;
  private TextView ranking3Text;
  private TextView topicText;

  private LinearLayout ranking1Layout;
  private LinearLayout ranking2Layout;
  private LinearLayout ranking3Layout;
  private LinearLayout topicLayout;

  private ReflectItemView songOrderItem;
  private ReflectItemView bigItem;
  private ReflectItemView ranking3Item;
  private ReflectItemView starItem;
  private ReflectItemView ranking1Item;
  private ReflectItemView ranking2Item;
  private ReflectItemView songHistoryItem;
  private ReflectItemView alreadyListItem;
  private ReflectItemView topicItem;

  private ViewPager hotViewPager;
  private ViewPager starViewPager;
  private MainUpView mainUpView;

  /**
   * Tile that holds the highlight now. It is passed to mainUpView as the previous view on the next
   * move, so the border animates from it.
   */
  View focusedView;
  private Dialog exitDialog;
  private BadgeView badgeView;
  private HomeBannerAdapter hotAdapter;
  private HomeBannerAdapter starAdapter;
  /**
   * Set only in loadView, from the first two ranking entries. mainClick reads them, and they stay
   * null until enough ranking data has arrived.
   */
  private HomeBean ranking1Bean;
  private HomeBean ranking2Bean;
  private int focusedViewId;
  /**
   * Last scale given to mainUpView: 1f for the two top buttons, and a computed value for the
   * tiles.
   */
  private float focusScale = 1f;
  /**
   * Created in onCreate. It is released in onDestroy, or earlier by the exit dialog's OK button.
   */
  private PhoneHelperMessageDispatcher messageDispatcher;
  private ServiceConnection serverConnection;

  /**
   * The presenter comes from getMainPresenter, which keeps an existing one or builds a
   * MainPresenter with this activity as both context and view.
   */
  @Override protected IPresenter createPresenter() {
    return getMainPresenter();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageName("主页面");
    setContentView(R.layout.activity_main);
    // initViews runs before the presenter calls, because loadView and the pager listeners use the
    // adapters and views it sets up.
    initViews();
    checkNetwork();
    ((MainPresenter) presenter).loadHomeData();
    ((MainPresenter) presenter).checkUpdate();

    // The dispatcher gets the activity here, after the presenter calls have started.
    messageDispatcher = new PhoneHelperMessageDispatcher();
    messageDispatcher.onActivityCreate(this);
  }

  @Override
  protected void reloadData() {
    // After the base reload, home data is fetched again, and the results come back through
    // loadView.
    super.reloadData();
    ((MainPresenter) presenter).loadHomeData();
  }

  private void initViews() {
    userCenterButton = (ImageView) findViewById(R.id.main_user_center);
    settingButton = (ImageView) findViewById(R.id.main_setting);
    // Both top buttons share one focus listener, which keeps their scale at 1 and swaps their
    // icons.
    settingButton.setOnFocusChangeListener(this);
    userCenterButton.setOnFocusChangeListener(this);

    alreadyImage = (ImageView) findViewById(R.id.main_already_image);
    topicImage = (ImageView) findViewById(R.id.main_topic_image);
    ranking1Image = (ImageView) findViewById(R.id.main_ranking1_image);
    ranking2Image = (ImageView) findViewById(R.id.main_ranking2_image);
    ranking3Image = (ImageView) findViewById(R.id.main_ranking3_image);
    bigDefaultImage = (ImageView) findViewById(R.id.main_big_default);
    starDefaultImage = (ImageView) findViewById(R.id.main_star_default);

    ranking1Text = (TextView) findViewById(R.id.main_ranking1_text);
    ranking2Text = (TextView) findViewById(R.id.main_ranking2_text);
    ranking3Text = (TextView) findViewById(R.id.main_ranking3_text);
    topicText = (TextView) findViewById(R.id.main_topic_text);

    ranking1Layout = (LinearLayout) findViewById(R.id.main_ranking1_layout);
    ranking2Layout = (LinearLayout) findViewById(R.id.main_ranking2_layout);
    ranking3Layout = (LinearLayout) findViewById(R.id.main_ranking3_layout);
    topicLayout = (LinearLayout) findViewById(R.id.main_topic_layout);

    songOrderItem = (ReflectItemView) findViewById(R.id.main_song_order);
    bigItem = (ReflectItemView) findViewById(R.id.main_big);
    ranking3Item = (ReflectItemView) findViewById(R.id.main_ranking3);
    starItem = (ReflectItemView) findViewById(R.id.main_star);
    ranking1Item = (ReflectItemView) findViewById(R.id.main_ranking1);
    ranking2Item = (ReflectItemView) findViewById(R.id.main_ranking2);
    songHistoryItem = (ReflectItemView) findViewById(R.id.main_song_history);
    alreadyListItem = (ReflectItemView) findViewById(R.id.main_already_list);
    topicItem = (ReflectItemView) findViewById(R.id.main_topic);

    songOrderItem.setOnFocusChangeListener(this);
    bigItem.setOnFocusChangeListener(this);
    ranking3Item.setOnFocusChangeListener(this);
    starItem.setOnFocusChangeListener(this);
    ranking1Item.setOnFocusChangeListener(this);
    ranking2Item.setOnFocusChangeListener(this);
    songHistoryItem.setOnFocusChangeListener(this);
    alreadyListItem.setOnFocusChangeListener(this);
    topicItem.setOnFocusChangeListener(this);

    // The user-center button is made visible in touch mode or when local singing records exist.
    // Nothing in this class hides it again.
    if (AppContext.touchMode || KSingLocalRecordHelper.count() > 0) {
      userCenterButton.setVisibility(View.VISIBLE);
    }

    // The button is also shown when the mic platform is present and either a microphone or a
    // remote control can be used.
    if (PuremicMgr.platformAvailable(context)) {
      if (PuremicMgr.micAvailable(context)
          || PuremicMgr.remoteControlAvailable(context)) {//话筒或遥控器可用
        userCenterButton.setVisibility(View.VISIBLE);
      }
    }

    hotViewPager = (ViewPager) findViewById(R.id.hot_viewPage);
    hotAdapter = new HomeBannerAdapter(context);
    hotViewPager.setAdapter(hotAdapter);
    // The pagers are not focusable, so D-pad focus stays on the tiles around them. Their page is
    // set through changeHot and changeStar.
    hotViewPager.setFocusable(false);
    hotViewPager.setOffscreenPageLimit(1);
    hotViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i2) {
      }

      // Keeps the presenter's hot index in step with the visible page, so getCurrentHot at click
      // time matches what is shown.
      @Override public void onPageSelected(int i) {

        ((MainPresenter) presenter).setHotIndex(i);
      }

      @Override public void onPageScrollStateChanged(int i) {
      }
    });
    starViewPager = (ViewPager) findViewById(R.id.star_viewPage);
    starAdapter = new HomeBannerAdapter(context);
    starViewPager.setFocusable(false);
    starViewPager.setAdapter(starAdapter);
    starViewPager.setOffscreenPageLimit(1);
    starViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i2) {
      }

      // Same for the star pager: getCurrentStar in mainClick depends on this index.
      @Override public void onPageSelected(int i) {
        ((MainPresenter) presenter).setStarIndex(i);
      }

      @Override public void onPageScrollStateChanged(int i) {
      }
    });
    // The badge needs alreadyImage and the highlight needs the layout's mainUpView, so both are
    // set up after the views are found.
    initBadgeView();
    initMainUpView();
  }

  private void initBadgeView() {
    badgeView = BadgeView.getDefaultBadgeView(context, alreadyImage);
    // The badge shows the number of queued songs. onResume reads the count again.
    badgeView.set99Text(MtvQueue.count());
  }

  private void initMainUpView() {
    mainUpView = (MainUpView) findViewById(R.id.mainUpView);

    // On API 17 only, the highlight uses a no-draw effect bridge with a transparent border. Other
    // versions keep the view's default bridge.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
      initEffectBridge();
    }
  }

  /**
   * Brings the tile to the front so its scaled drawing overlaps its neighbours. mainUpView then
   * moves from the old focused view to the new one, and the new one is recorded.
   */
  private void moveFocusTo(View view, float scale) {
    //移动mainUp并设置放大比例
    if (view != null) {
      view.bringToFront();
    }
    focusScale = scale;
    mainUpView.setFocusView(view, focusedView, scale);
    focusedView = view;
    focusedViewId = focusedView.getId();
  }

  private void initEffectBridge() {
    EffectNoDrawBridge effectNoDrawBridge = new EffectNoDrawBridge();
    // A 200 ms transition between tiles, with 4px padding around the drawn rectangle.
    effectNoDrawBridge.setTranDurAnimTime(200);
    mainUpView.setEffectBridge(effectNoDrawBridge);
    mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
    mainUpView.setDrawUpRectPadding(new Rect(4, 4, 4, 4));
  }

  protected MainPresenter getMainPresenter() {
    // If the base class already holds a presenter, that one is returned. Otherwise a new
    // MainPresenter is built, and createPresenter hands it to the base.
    return (MainPresenter) (presenter == null ? new MainPresenter(this, this) : presenter);
  }

  /**
   * Views are built in initViews, called from onCreate, so this hook is left empty.
   */
  @Override protected void initView() {

  }

  /**
   * Fires both when a view gains focus and when it loses it. The border moves in both cases, and
   * only the icon swap depends on hasFocus.
   */
  @Override public void onFocusChange(View view, boolean hasFocus) {
    // The two top buttons keep scale 1. Every other view that uses this listener is a tile and
    // goes to computeFocusScale.
    switch (view.getId()) {
      case R.id.main_user_center:
        moveFocusTo(userCenterButton, 1f);
        if (hasFocus) {
          userCenterButton.setImageResource(R.mipmap.user_center_focus);
        } else {
          userCenterButton.setImageResource(R.mipmap.user_center_normal);
        }
        break;
      case R.id.main_setting:
        moveFocusTo(settingButton, 1f);
        if (hasFocus) {
          settingButton.setImageResource(R.mipmap.setting_focus);
        } else {
          settingButton.setImageResource(R.mipmap.setting_normal);
        }
        break;
      default:
        computeFocusScale(view);
        break;
    }
  }

  /**
   * The scale grows the view by a fixed 30dp, whatever its size. For example, a 200px tile with
   * 30dp = 45px gives (45 + 200) / 200 = 1.225. The first focus comes before the first layout;
   * the tile's height is then the one its layout gives it.
   */
  private void computeFocusScale(View view) {
    float focusUp = DimensionUtils.dipToPx(context, 30);
    int height = view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams().height;
    moveFocusTo(view, (focusUp + height) / height);
  }

  @Override protected void onResume() {
    super.onResume();
    ((MainPresenter) presenter).resumeScrolling();
    // The queue count is read again on every resume, so the badge reflects changes made while this
    // screen was hidden.
    if (badgeView != null) badgeView.set99Text(MtvQueue.count());
  }

  @Override protected void onPause() {
    super.onPause();
    ((MainPresenter) presenter).pauseScrolling();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Back opens the exit confirmation. The key event is still passed to the base class
      // afterwards.
      case KeyEvent.KEYCODE_BACK:
        showExitDialog();
        break;
      default:
        break;
    }

    return super.onKeyDown(keyCode, event);
  }

  //显示退出提示信息
  private void showExitDialog() {
    // The dialog is built on the first Back press and reused on later ones.
    if (exitDialog == null) {
      exitDialog =
          new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
      View contentView = LayoutInflater.from(this).inflate(R.layout.exit_dialog_layout, null);
      View ok = contentView.findViewById(R.id.btExitDialogOk);
      ok.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Clearing the dispatcher here stops onDestroy from calling onActivityDestroy a second
          // time.
          if (messageDispatcher != null) {
            messageDispatcher.onActivityDestroy();
            messageDispatcher = null;
          }
          // The dialog is dismissed before finish, so it is not left attached to a closing window.
          // The process is then ended through App.killProcess.
          exitDialog.dismiss();
          finish();
          App.killProcess();
        }
      });
      View cancel = contentView.findViewById(R.id.btExitDialogCancel);
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          exitDialog.dismiss();
        }
      });
      exitDialog.setContentView(contentView);
      // Neither an outside touch nor Back closes it, so the user must pick OK or Cancel.
      exitDialog.setCanceledOnTouchOutside(false);
      exitDialog.setCancelable(false);
    }
    exitDialog.show();
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The top buttons become focusable each time the window gains focus. After the first time,
    // this has no further effect.
    if (hasFocus) {
      settingButton.setFocusable(true);
      userCenterButton.setFocusable(true);
    }
  }

  /**
   * Each case records a click event with a label, then opens the matching screen or dispatches the
   * tile's HomeBean. Unknown IDs do nothing.
   */
  public void mainClick(View view) {
    switch (view.getId()) {
      case R.id.main_user_center://跳转到个人中心
        UmengStats.mainClick(context, "个人中心");
        AppNavigator.openMyProducts(this);
        break;
      case R.id.main_setting://跳转到设置页面
        UmengStats.mainClick(context, "设置");
        startActivity(new Intent(this, SettingActivity.class));
        break;
      case R.id.main_song_order://跳转到点歌台
        UmengStats.mainClick(context, "点歌台");
        AppNavigator.openSongOrder(context);
        break;
      case R.id.main_big://推荐歌单
        UmengStats.mainClick(context, "推荐歌单");
        // The big tile opens whichever hot banner the presenter holds as current, which the pager
        // listener keeps in step.
        AppNavigator.dispatchHomeBean(context, ((MainPresenter) presenter).getCurrentHot());
        break;
      case R.id.main_song_history://跳转到K歌记录
        UmengStats.mainClick(context, "K歌记录");
        AppNavigator.openHistory(context);
        break;
      case R.id.main_already_list://跳转到已点列表
        UmengStats.mainClick(context, "已点歌曲");
        AppNavigator.openAlreadyOrdered(this);
        break;
      case R.id.main_ranking1://榜单1
        UmengStats.mainClick(context, "榜单1");
        // ranking1Bean is null here until loadView has received at least two rankings. The same
        // holds for ranking2Bean below.
        AppNavigator.dispatchHomeBean(context, ranking1Bean);
        break;
      case R.id.main_topic://歌单专区
        UmengStats.mainClick(context, "所有歌单");
        startActivity(new Intent(this, SongMenuActivity.class));
        break;
      case R.id.main_ranking2://榜单2
        UmengStats.mainClick(context, "榜单2");
        AppNavigator.dispatchHomeBean(context, ranking2Bean);
        break;
      case R.id.main_ranking3://榜单
        UmengStats.mainClick(context, "所有榜单");
        startActivity(new Intent(this, SongRankingActivity.class));
        break;
      case R.id.main_star://推荐歌星
        UmengStats.mainClick(context, "推荐歌星");
        AppNavigator.dispatchHomeBean(context, ((MainPresenter) presenter).getCurrentStar());
        break;
      default:
        break;
    }
  }

  /**
   * Called by the presenter with fresh home data. It fills both banner adapters, hides the
   * placeholder images, and sets the title and image of the topic and ranking tiles; each image is
   * blurred into its layout's background once it loads. A null topic or ranking3 leaves that tile
   * as it was.
   */
  @Override public void loadView(List<HomeBean> currentHot, List<HomeBean> currentStar,
      List<HomeBean> currentRanking, HomeBean currentTopic, HomeBean ranking3) {
    hotAdapter.setBeans(currentHot);
    starAdapter.setBeans(currentStar);

    starDefaultImage.setVisibility(View.GONE);
    bigDefaultImage.setVisibility(View.GONE);

    if (currentTopic != null) {
      topicText.setText(currentTopic.getTitle());
      // When the image finishes loading, cacheViewInto blurs the view on its next pre-draw, so the
      // drawing cache already holds the new bitmap.
      ImageLoader.getInstance()
          .displayImage(currentTopic.getPic1(), topicImage, DisplayOptions.createDisplayOptions(),
              new SimpleImageLoadingListener() {

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  super.onLoadingComplete(imageUri, view, loadedImage);
                  cacheViewInto(topicImage, topicLayout);
                }
              });
    }

    if (ranking3 != null) {
      ranking3Text.setText(ranking3.getTitle());
      ImageLoader.getInstance()
          .displayImage(ranking3.getPic1(), ranking3Image, DisplayOptions.createDisplayOptions(),
              new SimpleImageLoadingListener() {

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  super.onLoadingComplete(imageUri, view, loadedImage);
                  cacheViewInto(ranking3Image, ranking3Layout);
                }
              });
    }
    // The beans are replaced only when at least two entries arrive. With 0 or 1 entries, both keep
    // their earlier values, which are null on the first load.
    if (currentRanking.size() > 1) {
      ranking1Bean = currentRanking.get(0);
      ranking2Bean = currentRanking.get(1);
    }
    if (ranking1Bean != null) {
      ranking1Text.setText(ranking1Bean.getTitle());
      ImageLoader.getInstance()
          .displayImage(ranking1Bean.getPic1(), ranking1Image,
              DisplayOptions.createDisplayOptions(), new SimpleImageLoadingListener() {

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  super.onLoadingComplete(imageUri, view, loadedImage);

                  cacheViewInto(ranking1Image, ranking1Layout);
                }
              });
    }
    if (ranking2Bean != null) {
      ranking2Text.setText(ranking2Bean.getTitle());
      ImageLoader.getInstance()
          .displayImage(ranking2Bean.getPic1(), ranking2Image,
              DisplayOptions.createDisplayOptions(), new SimpleImageLoadingListener() {

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  super.onLoadingComplete(imageUri, view, loadedImage);
                  cacheViewInto(ranking2Image, ranking2Layout);
                }
              });
    }
    ((MainPresenter) presenter).startTickers();
  }

  //绘制前取view的绘制缓存，设置为layout的模糊背景
  private void cacheViewInto(final View view, final View layout) {
    // The listener removes itself on its first call, so each loaded image is blurred once.
    // Returning true lets that draw go ahead.
    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // buildDrawingCache followed by getDrawingCache gives a bitmap of the view as it is drawn
        // now, and this bitmap is the source for the blur.
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        BlurUtils.applyBlurBackground(context, bitmap, layout);
        return true;
      }
    });
  }

  /**
   * Load errors produce no change on this screen.
   */
  @Override public void loadError(String errorMsg) {
  }

  @Override public void changeHot(int index) {
    // Moving to a different index fires onPageSelected, which writes the same index back to the
    // presenter.
    hotViewPager.setCurrentItem(index);
  }

  @Override public void changeStar(int index) {
    starViewPager.setCurrentItem(index);
  }

  /**
   * Called by the presenter with update info. A new dialog is built on each call.
   */
  @Override public void showUpdate(UpdateInfo updateInfo) {
    new UpdateDialog(context, updateInfo).show();
  }

  @Override protected void onStart() {
    super.onStart();

    // Bound at the first start only, and unbound in onDestroy. BIND_AUTO_CREATE creates the
    // service if it is not already running. Both connection callbacks do nothing.
    if (serverConnection != null) {
      return;
    }
    Intent service = new Intent(this, NioServerService.class);
    bindService(service, serverConnection = new ServiceConnection() {
      @Override public void onServiceConnected(ComponentName name, IBinder service) {

      }

      @Override public void onServiceDisconnected(ComponentName name) {

      }
    },Context.BIND_AUTO_CREATE);
  }

  @Override public void onDestroy() {
    // The dispatcher is released here unless the exit dialog already released it. The service
    // bound in onStart is then unbound, and both steps come before the base teardown.
    if (messageDispatcher != null) {
      messageDispatcher.onActivityDestroy();
      messageDispatcher = null;
    }
    if (serverConnection != null) {
      unbindService(serverConnection);
    }
    super.onDestroy();
  }
}
