/*
 * Binds ranking entries to focusable cover tiles in a RecyclerView; each tile shows the ranking
 * title and opens its detail through AppNavigator on click. When a cover image finishes loading,
 * the holder snapshots the drawn cover into cachedBitmap on the next pre-draw pass and blurs it
 * behind whichever text panel is visible. Focus swaps the panels: a focused tile whose ranking has
 * more than two songs hides the title panel and lists the top three songs over a blurred
 * background. Losing focus restores the title panel. Every focus change is also forwarded to an
 * optional OnItemSelectListener.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.sing.base.utils.BlurUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.RankingBean;
import cn.zenrevik.sing.tv.widget.border.recycle.OnItemSelectListener;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DisplayOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {
    private Context context;
    private List<RankingBean> rankings;
    /**
     * Optional; while null, focus changes only toggle the panels.
     */
    private OnItemSelectListener itemSelectListener;

    public RankingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.song_ranking_item, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RankingViewHolder holder, final int position) {
        final RankingBean ranking = rankings.get(position);
        ImageLoader.getInstance().displayImage(ranking.getPic1(),
                holder.cover, DisplayOptions.getCoverOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Waiting for the next pre-draw lets the loaded image reach the view
                        // before the drawing cache is built from it.
                        holder.cover.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removes itself first, so the snapshot and blur run once per
                                // completed load rather than before every frame.
                                holder.cover.getViewTreeObserver().removeOnPreDrawListener(this);
                                holder.cover.buildDrawingCache();
                                holder.cachedBitmap = holder.cover.getDrawingCache();
                                // Only the panel visible right now is blurred; the other one is
                                // blurred by the focus handler when it is shown.
                                if (holder.titleLayout.getVisibility() == View.VISIBLE) {
                                    BlurUtils.applyBlurBackground(context, holder.cachedBitmap, holder.titleLayout);
                                }
                                if (holder.showLayout.getVisibility() == View.VISIBLE) {
                                    BlurUtils.applyBlurBackground(context, holder.cachedBitmap, holder.showLayout);
                                }
                                // Returning true lets the pending draw go ahead.
                                return true;
                            }
                        });
                    }
                });
        holder.cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.openRankingDetail(context, ranking);
            }
        });
        holder.title.setText(ranking.getTitle());
        holder.rankingTitle.setText(ranking.getTitle());
        holder.cover.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (itemSelectListener != null) {
                    // position is the value captured at bind time, so it is the row's adapter
                    // position as of its last bind.
                    itemSelectListener.onItemSelect(holder.itemView, position, hasFocus);
                }
                if (hasFocus) {
                    List<CompatMtv> list = ranking.getSonglist();
                    // Three rows need at least three songs; with two or fewer the focused tile
                    // keeps its title panel.
                    if (list.size() > 2) {
                        holder.titleLayout.setVisibility(View.INVISIBLE);
                        holder.showLayout.setVisibility(View.VISIBLE);
                        holder.name1.setText("1." + list.get(0).getName());
                        holder.artist1.setText(list.get(0).getArtist());
                        holder.name2.setText("2." + list.get(1).getName());
                        holder.artist2.setText(list.get(1).getArtist());
                        holder.name3.setText("3." + list.get(2).getName());
                        holder.artist3.setText(list.get(2).getArtist());
                        // cachedBitmap lives on the holder and is refreshed only when a cover load
                        // completes, so this uses the latest snapshot the holder has.
                        BlurUtils.applyBlurBackground(context, holder.cachedBitmap, holder.showLayout);
                    }
                } else {
                    holder.showLayout.setVisibility(View.INVISIBLE);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    BlurUtils.applyBlurBackground(context, holder.cachedBitmap, holder.titleLayout);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankings != null ? rankings.size() : 0;
    }

    /**
     * Keeps the caller's list reference and rebinds every row.
     */
    public void setRankings(List<RankingBean> rankings) {
        this.rankings = rankings;
        notifyDataSetChanged();
    }

    public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Holds the views of one song_ranking_item row, plus the cover snapshot that both blurred
     * panels use.
     */
    class RankingViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        LinearLayout showLayout;
        TextView title;
        TextView name1;
        TextView name2;
        TextView name3;
        TextView artist1;
        TextView artist2;
        TextView artist3;
        TextView rankingTitle;
        LinearLayout titleLayout;
        /**
         * Written by the pre-draw snapshot and read by all three blur calls.
         */
        Bitmap cachedBitmap;

        public RankingViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.ranking_item_image);
            showLayout = (LinearLayout) itemView.findViewById(R.id.ranking_show);
            title = (TextView) itemView.findViewById(R.id.ranking_item_title);
            name1 = (TextView) itemView.findViewById(R.id.ranking_item_name1);
            name2 = (TextView) itemView.findViewById(R.id.ranking_item_name2);
            name3 = (TextView) itemView.findViewById(R.id.ranking_item_name3);
            artist1 = (TextView) itemView.findViewById(R.id.ranking_item_artist1);
            artist2 = (TextView) itemView.findViewById(R.id.ranking_item_artist2);
            artist3 = (TextView) itemView.findViewById(R.id.ranking_item_artist3);
            rankingTitle = (TextView) itemView.findViewById(R.id.ranking_title);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ranking_title_layout);
        }
    }
}
