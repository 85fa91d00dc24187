/*
 * Specializes the song adapter for the ordered queue. The delete button always shows, the add
 * button gets another background, and add and delete clicks go to AlreadyPresenter's updateMtv and
 * deleteMtv. In miniMode, the row for MtvQueue's current song hides its buttons and shows an
 * animated playing icon that posts an event when clicked. The animating flag decides whether that
 * animation runs.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;

import cn.zenrevik.sing.presenter.AlreadyPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.UmengStats;

import org.greenrobot.eventbus.EventBus;

public class MtvPlaylistAdapter extends BaseMtvAdapter {
    private AlreadyPresenter presenter;
    /**
     * Applied only when a row is bound, so after setAnimating the list has to be redrawn for the
     * icon to start or stop.
     */
    private boolean animating;

    public MtvPlaylistAdapter(Context context, AlreadyPresenter presenter) {
        super(context);
        setShowDelete(true);
        this.presenter = presenter;
    }

    @Override
    protected void bindItem(int index, final CompatMtv mtv, View convertView, MtvViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolder.addButton.setBackgroundResource(R.drawable.top_mtv_selector);

            if (isMiniMode()) {
                CompatMtv currentMtv = MtvQueue.getCurrent();
                // Songs match on the long value of their ids, so distinct Long objects holding the
                // same number still match; a null id on either side never matches.
                if (currentMtv != null && currentMtv.getId() != null
                        && mtv.getId() != null && mtv.getId().longValue() == currentMtv.getId().longValue()) {
                    // A recycled row may have been either kind, so both branches set the
                    // visibility of all four views explicitly.
                    viewHolder.singButton.setVisibility(View.GONE);
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.deleteButton.setVisibility(View.GONE);

                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                    viewHolder.playingIcon.setImageResource(R.drawable.show_audio_mode);
                    // A null drawable skips both start and stop.
                    AnimationDrawable drawable = (AnimationDrawable) viewHolder.playingIcon.getDrawable();
                    if (animating) {
                        if (drawable != null) {
                            drawable.start();
                        }
                    } else {
                        if (drawable != null) {
                            drawable.stop();
                        }
                    }

                    viewHolder.playingIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A Message with what 1005 goes to the default EventBus for its
                            // subscribers.
                            Message msg = new Message();
                            msg.what = 1005;
                            EventBus.getDefault().post(msg);
                        }
                    });
                } else {
                    viewHolder.singButton.setVisibility(View.VISIBLE);
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.playingIcon.setVisibility(View.GONE);
                }
            }

            // These replace the listeners the base bindItem would set, since super is not called,
            // so the base add-to-queue action is not used here.
            viewHolder.singButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMiniMode()) {
                        UmengStats.trackSongPlay(context, "mini已点歌曲");
                        AppNavigator.postPlayMessage(mtv);
                    } else {
                        UmengStats.trackSongPlay(context, "已点歌曲");
                        AppNavigator.playMtv(context, mtv);
                    }
                }
            });
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter gets the song and the mini flag as read at click time.
                    presenter.updateMtv(mtv, isMiniMode());
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.deleteMtv(mtv);
                }
            });
        }
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
