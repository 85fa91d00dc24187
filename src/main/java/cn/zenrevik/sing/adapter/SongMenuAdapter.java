/*
 * Binds song menu entries to cover tiles in a RecyclerView. The first three positions inflate a
 * separate hot layout and the rest use the normal layout. Each cover loads the entry's pic1 image,
 * opens the song menu detail through AppNavigator on click, and forwards focus changes to an
 * optional OnItemSelectListener along with the item view and bound position. setBeans swaps in a
 * new list and rebinds every row.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.widget.border.recycle.OnItemSelectListener;
import cn.zenrevik.sing.utils.AppNavigator;
import cn.zenrevik.sing.utils.DisplayOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SongMenuAdapter extends RecyclerView.Adapter<SongMenuAdapter.SongMenuViewHolder> {

     private Context context;
     private List<HomeBean> beans;
     private OnItemSelectListener itemSelectListener;

     /**
      * View type codes returned by getItemViewType and switched on in onCreateViewHolder; being
      * final ints with constant values lets them serve as case labels.
      */
     private final int viewTypeHot = 0;
     private final int viewTypeNormal = 1;

     public SongMenuAdapter(Context context) {
         this.context = context;
     }

     public void setBeans(List<HomeBean> beans) {
         this.beans = beans;
         notifyDataSetChanged();
     }

     @Override
     public SongMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         SongMenuViewHolder viewHolder = null;
         // getItemViewType only produces these two codes, one per layout.
         switch (viewType) {
             case viewTypeHot: {
                 View view = LayoutInflater.from(context).inflate(R.layout.song_menu_item_hot, parent, false);
                 viewHolder = new SongMenuViewHolder(view);
                 break;
             }
             case viewTypeNormal: {
                 View view = LayoutInflater.from(context).inflate(R.layout.song_menu_item, parent, false);
                 viewHolder = new SongMenuViewHolder(view);
                 break;
             }
         }
         return viewHolder;
     }

     @Override
     public void onBindViewHolder(final SongMenuViewHolder holder, final int position) {
         final HomeBean bean = beans.get(position);
         ImageLoader.getInstance().displayImage(bean.getPic1(),
                 holder.cover, DisplayOptions.getCoverOptions());
         holder.cover.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 AppNavigator.openSongMenuDetail(context, bean);
             }
         });
         holder.cover.setOnFocusChangeListener(new View.OnFocusChangeListener() {

             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if (itemSelectListener != null) {
                     // position is captured at bind time, so it is the row's position as of that
                     // bind.
                     itemSelectListener.onItemSelect(holder.itemView, position, hasFocus);
                 }
             }
         });
     }


     @Override
     public int getItemCount() {
         return beans != null ? beans.size() : 0;
     }

     @Override
     public int getItemViewType(int position) {
         // Positions 0, 1 and 2 get the hot layout and every later position gets the normal one,
         // so a list of 5 shows 3 hot rows and 2 normal rows.
         switch (position) {
             case 0:
             case 1:
             case 2:
                 return viewTypeHot;
         }
         return viewTypeNormal;
     }

     public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
         this.itemSelectListener = itemSelectListener;
     }

     /**
      * One holder type serves both layouts, so each layout must contain song_menu_item_image.
      */
     class SongMenuViewHolder extends RecyclerView.ViewHolder {
         ImageView cover;

         public SongMenuViewHolder(View itemView) {
             super(itemView);
             cover = (ImageView) itemView.findViewById(R.id.song_menu_item_image);
         }
     }
 }
