/*
 * Settings screen. Each button opens its own dialog, and a global focus listener moves the
 * highlight view to whatever view gains focus, at scale 1.2. The layout's own effect bridge is
 * used with a shadow border; on API 17 a no-draw bridge with a transparent border replaces it. The
 * presenter is created on first request and stored in the base class field.
 */
package cn.zenrevik.sing.tv.activity;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.presenter.IPresenter;
import cn.zenrevik.sing.presenter.SettingPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.iviews.ISettingView;
import cn.zenrevik.sing.tv.widget.border.MainLayout;
import cn.zenrevik.sing.tv.widget.border.MainUpView;
import cn.zenrevik.sing.tv.widget.border.bridge.EffectNoDrawBridge;
import cn.zenrevik.sing.tv.widget.border.bridge.OpenEffectBridge;
import cn.zenrevik.sing.tv.widget.dialog.CacheMgrDialog;
import cn.zenrevik.sing.tv.widget.dialog.DecodeDialog;
import cn.zenrevik.sing.tv.widget.dialog.MicrophoneHelpDialog;
import cn.zenrevik.sing.tv.widget.dialog.PlaySettingDialog;
import cn.zenrevik.sing.tv.widget.dialog.QrCode4PhoneDialog;
import cn.zenrevik.sing.tv.widget.dialog.UserFeedbackDialog;

public class SettingActivity extends BasePresenterActivity implements ISettingView{

  private MainLayout mainLayout;
  private MainUpView mainUpView;
	
  private OpenEffectBridge effectBridge;
  private View focusedView;

  @Override protected IPresenter createPresenter() {
    return getSettingPresenter();
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("设置页");
        setContentView(R.layout.activity_setting);
        initViews();

    }

  private void initViews() {
    // INVISIBLE keeps the back arrow's space in the layout, but the arrow is shown only in touch
    // mode.
    if (!AppContext.touchMode) {
      findViewById(R.id.bar_back_image).setVisibility(View.INVISIBLE);
    }

    mainUpView = (MainUpView) findViewById(R.id.setting_mainUp);

    // The cast requires the layout's MainUpView to carry an OpenEffectBridge. A 0 ms transition
    // makes the border jump to the new view without animation.
    effectBridge = (OpenEffectBridge)mainUpView.getEffectBridge();
    mainUpView.setUpRectResource(R.drawable.main_up_shadow);
    mainUpView.setDrawUpRectPadding(new Rect(40, 40, 40, 40));
    effectBridge.setTranDurAnimTime(0);

    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
      initEffectBridge();
    }


    mainLayout = (MainLayout) findViewById(R.id.setting_mainLayout);

    // Every focus change anywhere in this view tree moves the highlight, so no per-view focus
    // listeners are needed.
    mainLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
      @Override
      public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        moveFocusTo(newFocus, 1.2f);
      }
    });

    // 部分渠道隐藏播放设置
    if("小米".equals(AppContext.channel) || "NELDTV".equals(AppContext.channel) || "garlelin_ZTE".equals(AppContext.channel)){
      findViewById(R.id.setting_play).setVisibility(View.GONE);
    }
  }

  /**
   * Unlike the home screen, no scale is stored. The previous focusedView is passed so the border
   * moves from it.
   */
  private void moveFocusTo(View view, float scale) {
    if (view != null) {
      view.bringToFront();
    }
    mainUpView.setFocusView(view, focusedView, scale);
    focusedView = view;
  }

  private void initEffectBridge() {
    EffectNoDrawBridge effectNoDrawBridge = new EffectNoDrawBridge();
    // The field is replaced so that it refers to the bridge actually set on mainUpView.
    effectBridge = effectNoDrawBridge;
    effectNoDrawBridge.setTranDurAnimTime(0);
    mainUpView.setEffectBridge(effectNoDrawBridge);
    mainUpView.setUpRectResource(R.color.kw_common_cl_transparent);
    mainUpView.setDrawUpRectPadding(new Rect(40, 40, 40, 40));
  }

  protected SettingPresenter getSettingPresenter() {
    // Unlike the home screen, the new presenter is also stored in the presenter field, so later
    // calls return the same instance.
    if (presenter == null) {
      presenter = new SettingPresenter(this, this);
    }
    return (SettingPresenter) presenter;
  }

  @Override protected void initView() {

  }

  /**
   * The back arrow finishes the screen. Each other listed ID opens a newly built dialog on every
   * click, and unlisted IDs do nothing.
   */
  public void settingClick(View view) {
    switch (view.getId()) {
      case R.id.bar_back_image:
        finish();
        break;
      case R.id.setting_QrCode4Phone:
        new QrCode4PhoneDialog(this).show();
        break;
      case R.id.setting_MicHelp:
        new MicrophoneHelpDialog(this).show();
        break;
      case R.id.setting_decode:
        new DecodeDialog(this).show();
        break;
      case R.id.setting_cache:
        new CacheMgrDialog(this).show();
        break;
      case R.id.setting_play:
        new PlaySettingDialog(this).show();
        break;
      case R.id.setting_feedback:
        new UserFeedbackDialog(this).show();
        break;
    }
  }
}
