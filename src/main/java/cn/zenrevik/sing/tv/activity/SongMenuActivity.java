/*
 * Song-list grid that reuses SongRankingActivity's screen. It swaps in its own adapter, title and
 * span layout, and loads song lists instead of rankings. After the list arrives, focus goes to the
 * first grid cell after a 200 ms delay; if loading fails, focus goes to alreadyOrderLayout. The
 * load subscription is kept so onDestroy can cancel it.
 */
package cn.zenrevik.sing.tv.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.zenrevik.sing.adapter.SongMenuAdapter;
import cn.zenrevik.sing.base.utils.DimensionUtils;
import cn.zenrevik.sing.mode.SingDataRepository;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.widget.border.recycle.OnItemSelectListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SongMenuActivity extends SongRankingActivity {

  private SongMenuAdapter songMenuAdapter;

  private Subscription loadSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageName("热门歌单");
  }

  /**
   * Overrides the base loading hook. The subscription is stored so onDestroy can cancel a pending
   * load.
   */
  @Override protected void loadRankingData() {
    loadSubscription = SingDataRepository.getSongMenu()
        .subscribe(new Action1<List<HomeBean>>() {

          @Override public void call(final List<HomeBean> menus) {
            songMenuAdapter.setBeans(menus);

            // Waits 200 ms on a new thread, then returns to the main thread before requesting
            // focus. getChildAt(0) can still be null if no child is laid out yet, and the null
            // check covers that case.
            Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                  @Override public void call(Long aLong) {
                    if (menus.size() > 0) {
                      View childAt = layoutManager.getChildAt(0);
                      if (childAt != null) {
                        childAt.requestFocus();
                      }
                    }
                  }
                });
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            // On a load error, focus goes to the already-ordered entry, so the D-pad still has a
            // target.
            alreadyOrderLayout.requestFocus();
          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the song-list load if it is still running, so its callback does not fill the adapter
    // after destroy.
    if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
      loadSubscription.unsubscribe();
    }
  }

  /**
   * Grows the cell by 30dp using its current height. For example, a 150px cell with 30dp = 45px
   * gives 195 / 150 = 1.3.
   */
  private float computeFocusScale(View view) {
    float focusUp = DimensionUtils.dipToPx(context, 30);
    int height = view.getHeight();
    return (focusUp + height) / height;
  }

  @Override public void initView() {
    titleView.setText("热门歌单");
    // With 12 spans, the first three items take 4 each and fill one row of three. Later items take
    // 3 each, giving rows of four.
    layoutManager.setSpanCount(12);
    songMenuAdapter = new SongMenuAdapter(this);
    recyclerView.setAdapter(songMenuAdapter);
    songMenuAdapter.setItemSelectListener(new OnItemSelectListener() {
      // The selected flag is not read, so every callback moves the highlight from the last cell to
      // the given view.
      @Override public void onItemSelect(View view, int position, boolean selected) {
        mainUpView.setFocusView(view, focusedView, computeFocusScale(view));
        focusedView = view;
      }
    });
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int i) {
        switch (i) {
          case 0:
          case 1:
          case 2:
            return 4;
          default:
            return 3;
        }
      }
    });
  }
}
