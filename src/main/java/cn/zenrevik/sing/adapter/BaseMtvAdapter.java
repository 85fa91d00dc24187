/*
 * Backs a list of CompatMtv songs for an adapter-driven list view, recycling each row through a
 * view holder stored as the view's tag. Each row shows a one-based index offset by baseIndex, the
 * song name and the artist. The sing button plays the tagged song, and the add button adds it to
 * MtvQueue and shows a toast. miniMode picks a smaller row layout and message-based playback.
 * Subclasses override bindItem to rewire the row buttons after the common text is set.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.MtvQueue;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.ToastUtils;
import cn.zenrevik.sing.utils.UmengStats;

import java.util.ArrayList;
import java.util.List;

public class BaseMtvAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Read when a row is inflated and on each click, so changing it does not re-inflate rows that
     * are already being recycled.
     */
    private boolean miniMode;
    /**
     * Only ever turns the delete button visible; false leaves whatever visibility the layout or
     * the recycled row had.
     */
    private boolean showDelete;
    private List<CompatMtv> mtvList;
    /**
     * Offset added to the one-based index; e.g. baseIndex 20 makes position 0 show 21.
     */
    private int baseIndex;

    public BaseMtvAdapter(Context context) {
        this.context = context;
    }

    public void setMiniMode(boolean miniMode) {
        this.miniMode = miniMode;
    }

    public boolean isMiniMode() {
        return miniMode;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setMtvList(List<CompatMtv> mtvList) {
        // A null list when none is held yet gets an empty list and no refresh. Any other call,
        // including null, replaces the list and notifies observers.
        if (mtvList == null && this.mtvList == null) {
            this.mtvList = new ArrayList<CompatMtv>();
        } else {
            this.mtvList = mtvList;
            notifyDataSetChanged();
        }
    }

    public void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    @Override
    public int getCount() {
        return mtvList != null ? mtvList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mtvList != null && position < mtvList.size() ? mtvList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MtvViewHolder viewHolder;
        // A new row takes its layout from miniMode. Only the mini layout's playing icon is looked
        // up, so playingIcon stays null in full mode.
        if (convertView == null) {
            viewHolder = new MtvViewHolder();
            if (miniMode) {
                convertView = View.inflate(context, R.layout.default_mtv_detail_item_window, null);
                viewHolder.playingIcon = (ImageView) convertView.findViewById(R.id.item_playing_icon);
            } else {
                convertView = View.inflate(context, R.layout.default_mtv_detail_item, null);
            }
            viewHolder.indexView = (TextView) convertView.findViewById(R.id.tvDetailMtvSerialIndex);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvDetailMtvName);
            viewHolder.smallNameView = (TextView) convertView.findViewById(R.id.tvDetailMtvSmallName);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tvDetailCount);
            viewHolder.singButton = convertView.findViewById(R.id.btMtvSing);
            viewHolder.addButton = convertView.findViewById(R.id.btMtvAdd);
            viewHolder.deleteButton = convertView.findViewById(R.id.btMtvDelete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MtvViewHolder) convertView.getTag();
        }

        // Text and listeners are set only for an in-range, non-null item.
        if ((mtvList != null) && (position < mtvList.size())) {
            if (showDelete) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
            CompatMtv mtv = mtvList.get(position);
            if (mtv != null) {
                viewHolder.indexView.setText(String.valueOf(position + 1 + baseIndex));
                viewHolder.nameView.setText(mtv.name);
                viewHolder.smallNameView.setText(mtv.artist);

                bindItem(position, mtv, convertView, viewHolder);
            }
        }

        return convertView;
    }

    /**
     * The sing button carries the song as its tag for the shared listener. The add button gets a
     * fresh listener that captures this row's song.
     */
    protected void bindItem(int position, final CompatMtv mtv, View convertView, MtvViewHolder viewHolder) {
        viewHolder.singButton.setTag(mtv);
        viewHolder.singButton.setOnClickListener(itemClickListener);
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from MtvQueue.add picks either a success toast naming the song or a
                // failure toast.
                if (MtvQueue.add(mtv)) {
                    UmengStats.trackSongOrder(context, miniMode ? "mini点歌台" : "点歌台");
                    ToastUtils.showBottomToast("添加歌曲成功：" + mtv.name);
                } else {
                    ToastUtils.showLongBottomToast("添加失败");
                }
            }
        });
    }

    /**
     * One listener shared by every row's sing button. It reads the song from the clicked view's
     * tag, so it relies on bindItem having set that tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null) {
                // Mini mode posts the song through AppNavigator; full mode opens playback using
                // the clicked view's context.
                if (miniMode) {
                    UmengStats.trackSongPlay(context, "mini点歌台");
                    AppNavigator.postPlayMessage((CompatMtv) obj);
                } else {
                    UmengStats.trackSongPlay(context, "点歌台");
                    AppNavigator.playMtv(v.getContext(), (CompatMtv) obj);
                }
            }
        }
    };

    public static class MtvViewHolder {
        TextView indexView;
        TextView nameView;
        TextView smallNameView;
        TextView countView;
        View singButton;
        View addButton;
        View deleteButton;
        ImageView playingIcon;
    }
}
