/*
 * Lists play-history records, each showing an index, name, artist and play count, in the same row
 * layouts the song adapter uses. Rows are recycled through a view holder kept in the view's tag.
 * Every bound row gets fresh listeners: sing plays the record's song, while add and delete go to
 * HistoryPresenter. miniMode picks the small layout and message-based playback.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenrevik.sing.presenter.HistoryPresenter;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.MtvHistory;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.UmengStats;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private HistoryPresenter presenter;
    /**
     * Read at inflation for the layout, and at click time for the playback path and the tracking
     * label.
     */
    private boolean miniMode = false;
    private List<MtvHistory> histories;

    private int baseIndex;

    public HistoryAdapter(Context context, HistoryPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Only stores the list; the caller has to call notifyDataSetChanged for the view to refresh.
     */
    public void setHistories(List<MtvHistory> histories) {
        this.histories = histories;
    }

    public void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    public void setMiniMode(boolean miniMode) {
        this.miniMode = miniMode;
    }

    @Override
    public int getCount() {
        return (histories != null ? histories.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (histories != null && position < histories.size() ? histories.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HistoryViewHolder();
            if (miniMode) {
                convertView = View.inflate(context, R.layout.default_mtv_detail_item_window, null);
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
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }


        if ((histories != null) && (position < histories.size())) {
            // Set for every valid row, so the delete button shows whatever the layout's default
            // visibility.
            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            // final so the click listeners below can capture this row's record.
            final MtvHistory history = histories.get(position);
            if (history != null) {
                viewHolder.indexView.setText(String.valueOf(position + 1 + baseIndex));
                viewHolder.nameView.setText(history.getName());
                viewHolder.smallNameView.setText(history.getArtist());
                viewHolder.countView.setVisibility(View.VISIBLE);
                // The count is formatted into the label; e.g. a count of 3 gives 唱了3次.
                viewHolder.countView.setText(String.format("唱了%d次", history.getCount()));

                // Listeners are replaced on every bind, so a recycled row always acts on the
                // record it now shows.
                viewHolder.singButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // miniMode is read on click, not on bind, so a later setMiniMode changes
                        // what rows already shown do.
                        if (miniMode) {
                            UmengStats.trackSongPlay(context, "miniK歌记录");
                            AppNavigator.postPlayMessage(history.getMtv());
                        } else {
                            UmengStats.trackSongPlay(context, "K歌记录");
                            AppNavigator.playMtv(context, history.getMtv());
                        }
                    }
                });
                // The adapter only records the order event; queueing the song is left to the
                // presenter.
                viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengStats.trackSongOrder(context, miniMode ? "miniK歌记录" : "K歌记录");
                        presenter.addMtv(history.getMtv());
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button hands the record to presenter.deleteHistory; this
                        // adapter removes nothing itself.
                        presenter.deleteHistory(history);
                    }
                });
            }
        }

        return convertView;
    }

    public static class HistoryViewHolder {
        TextView indexView;
        TextView nameView;
        TextView smallNameView;
        TextView countView;
        View singButton;
        View addButton;
        View deleteButton;
    }
}
