/*
 * Lists locally saved recordings and plays one of them inline. Each record's isOpening flag marks
 * the row that is playing. A play click clears every flag, marks its own record, replaces the
 * single SystemPlayer and redraws the list, so only the open row shows its progress layout. The
 * player's position callback drives that row's time text and seek bar, and user drags on a seek
 * bar seek the player. Deletion is handed to OnDataChangeListener along with the record.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.sing.base.utils.TimeFormatter;
import cn.zenrevik.sing.service.media.OnPositionChangedListener;
import cn.zenrevik.sing.service.media.OnStateChangedListener;
import cn.zenrevik.sing.service.media.SystemPlayer;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;

import java.io.File;
import java.util.List;

public class MyProductAdapter extends BaseAdapter {
    private Context context;
    private List<KSingLocalRecord> records;
    private int baseIndex;
    /**
     * When null, delete clicks do nothing.
     */
    private OnDataChangeListener dataChangeListener;
    /**
     * At most one player exists; null when nothing plays.
     */
    private SystemPlayer player;

    public MyProductAdapter(Context context) {
        this.context = context;
    }

    public void setDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setRecords(List<KSingLocalRecord> records) {
        // Only stores the list; the caller triggers the refresh.
        this.records = records;
    }

    public void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records != null && position < records.size() ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            convertView = View.inflate(context, R.layout.my_product_list_item, null);
            viewHolder.indexView = (TextView) convertView.findViewById(R.id.tvMyProductIndex);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvMyProductName);
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.tvMyProductArtistName);
            viewHolder.playButton = (ImageView) convertView.findViewById(R.id.btMyProductSing);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.btMyProductDelete);
            viewHolder.progressLayout = convertView.findViewById(R.id.myProductProgressLayout);
            viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.myProductSeekbar);
            viewHolder.progressTimeView = (TextView) convertView.findViewById(R.id.myProductProgressTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        // The play button carries its row's holder so the click handler can reach the row's views.
        // It is set for every row, recycled or not.
        viewHolder.playButton.setTag(viewHolder);

        if (records != null && position < records.size()) {
            final KSingLocalRecord record = records.get(position);
            if (record != null) {
                // Row state comes only from the record flag, so a recycled view matches its record
                // again after notifyDataSetChanged.
                if (record.isOpening) {
                    viewHolder.progressLayout.setVisibility(View.VISIBLE);
                    viewHolder.playButton.setBackgroundResource(R.drawable.pause_mtv_selector);
                } else {
                    viewHolder.progressLayout.setVisibility(View.GONE);
                    viewHolder.playButton.setBackgroundResource(R.drawable.play_mtv_selector);
                }

                viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductViewHolder tag = (ProductViewHolder) v.getTag();

                        // Clicking the open row stops it. Clicking any other row first clears
                        // every flag, so at most one record is open.
                        if(record.isOpening) {
                            record.isOpening = false;
                            stopPlayback();
                            tag.playButton.setBackgroundResource(R.drawable.play_mtv_selector);
                        } else {
                            clearOpeningStates();

                            record.isOpening = true;
                            // This stop has to come before startPlayback, which overwrites player
                            // without releasing the old one.
                            stopPlayback();

                            if(tag != null) {
                                startPlayback(record, tag);

                                tag.playButton.setBackgroundResource(R.drawable.pause_mtv_selector);
                            }
                        }
                        // Redrawing applies the new flags to all rows, which hides the progress
                        // layout of the row that was open before.
                        notifyDataSetChanged();
                    }
                });
                viewHolder.deleteButton.setOnClickListener(deleteClickListener);
                viewHolder.deleteButton.setTag(record);

                viewHolder.indexView.setText(String.valueOf(position + 1 + baseIndex));
                viewHolder.nameView.setText(record.name);
                viewHolder.artistView.setText(record.artistName);

                // A positive record duration wins. Otherwise the holder keeps its previous value
                // until startPlayback reads the player's duration.
                if (record.duration != null && record.duration > 0) {
                    viewHolder.durationMs = record.duration;
                }

                // Each bind resets the time text and the seek bar to position 0.
                viewHolder.updateProgress(0);
                viewHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
        }

        return convertView;
    }

    /**
     * Shared by every delete button; the record comes from the tag set in getView.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dataChangeListener != null) {
                dataChangeListener.onDelete((KSingLocalRecord) v.getTag());
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek, so progress set by updateProgress is ignored. E.g. progress 50
            // of max 100 with a duration of 200000 seeks to 100000.
            if (fromUser && (player != null)) {
                float percent = (float) progress / seekBar.getMax();
                int position = (int) (player.getDuration() * percent);

                player.seekTo(position);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    private void startPlayback(final KSingLocalRecord record, final ProductViewHolder holder) {
        // Plays only a non-empty path to an existing file. Otherwise the row is still marked open
        // but nothing plays.
        if (!TextUtils.isEmpty(record.file) && (new File(record.file).exists())) {
            player = new SystemPlayer();
            player.setPositionChangedListener(new OnPositionChangedListener() {
                @Override
                public void onPositionChanged(long position) {
                    if (holder != null) {
                        holder.updateProgress(position);
                    }
                }
            });
            player.setStateChangedListener(new OnStateChangedListener() {
                @Override
                public void onStateChanged(PlaybackState state) {
                    // Completion releases the player and closes the row, which shows its play
                    // icon again and hides its progress layout.
                    if (state == PlaybackState.Complete) {
                        record.isOpening = false;
                        stopPlayback();
                        notifyDataSetChanged();
                    }
                }
            });

            player.prepare(record.file);
            // The player's duration is read after prepare and used only when the record has none.
            if ((record.duration == null) || (record.duration <= 0)) {
                holder.durationMs = player.getDuration();
            }
            player.start();
        }
    }

    /**
     * Stops and releases the player and clears the reference; does nothing when no player exists.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void clearOpeningStates() {
        // Resets isOpening on every record, skipping null entries.
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i) != null) {
                    records.get(i).isOpening = false;
                }
            }
        }
    }

    public interface OnDataChangeListener {
        void onDelete(KSingLocalRecord record);
    }

    public static class ProductViewHolder {
        TextView indexView;
        TextView nameView;
        TextView artistView;
        ImageView playButton;
        ImageView deleteButton;
        View progressLayout;
        SeekBar seekBar;
        TextView progressTimeView;
        long durationMs;

        /**
         * Shows current/total and sets the seek bar to current / durationMs of its max; e.g. 30000
         * of 120000 with max 100 gives 25. With durationMs 0 and current 0, the division gives
         * NaN, which the int cast turns into 0.
         */
        public void updateProgress(long current) {
            String duration = TimeFormatter.formatTime(durationMs);
            String currentString = TimeFormatter.formatTime(current);
            progressTimeView.setText(currentString + "/" + duration);

            float percent = (float) current / durationMs;
            int progress = (int) (percent * seekBar.getMax());
            seekBar.setProgress(progress);
        }
    }
}
