/*
 * Shows singer pictures as circular tiles with a name below in a RecyclerView. The item layout is
 * chosen from windowMode and layoutStyle. Each bound row loads its picture through
 * UrlUtils.replaceStarHead with "300", marks its cover as selected while focused, and reports
 * focus and clicks to the optional listeners. setImages replaces the list without any change
 * notification, while addImages grows or replaces it and notifies the inserted range.
 */
package cn.zenrevik.sing.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.utils.DisplayOptions;
import cn.zenrevik.sing.utils.UrlUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SingerAdapter extends RecyclerView.Adapter<SingerAdapter.SingerViewHolder> {
     private Context context;
     private List<ImageObject> images;
     private int layoutStyle;
     /**
      * Read only in onCreateViewHolder, so a change affects holders created afterwards, not rows
      * already inflated.
      */
     private boolean windowMode;
     private OnItemFocusListener focusListener;
     private OnItemClickListener clickListener;

     /**
      * layoutStyle 1 selects the below-text window layout, and any other value selects the pinyin
      * window layout; both apply only while windowMode is true.
      */
     public SingerAdapter(Activity context, int layoutStyle) {
         this.context = context;
         this.layoutStyle = layoutStyle;
     }

     /**
      * Stores the caller's list without notifying, so the rows change only on a later refresh.
      */
     public void setImages(List<ImageObject> images) {
         this.images = images;
     }

     public interface OnItemClickListener{
         void onItemClick(ImageObject imageObject);
     }

     public interface OnItemFocusListener{
         void onItemFocus(View itemView,boolean hasFocus,int position);
     }

     @Override
     public SingerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view;
         if (windowMode) {
             switch (layoutStyle) {
                 case 1: {
                     view = LayoutInflater.from(context).inflate(R.layout.circleimage_below_text_item_window, parent, false);
                     break;
                 }
                 default: {
                     view = LayoutInflater.from(context).inflate(R.layout.circleimage_pinyin_window, parent, false);
                     break;
                 }
             }
         } else {
             view = LayoutInflater.from(context).inflate(R.layout.circleimage_below_text_item, parent, false);
         }
         return new SingerViewHolder(view);
     }

     @Override
     public void onBindViewHolder(final SingerViewHolder holder, final int position) {
         final ImageObject object = images.get(position);
         // A null entry returns before any binding, so the holder keeps the text, image and
         // listeners from its previous bind.
         if (object == null) {
             return;
         }
         holder.nameText.setText(object.name);
         ImageLoader.getInstance().displayImage(UrlUtils.replaceStarHead(object.pic, "300"),
                 holder.cover, DisplayOptions.getCircleImageOptions(), DisplayOptions.getCircleImageListener());
         holder.itemView.setFocusable(true);
         holder.itemView.setClickable(true);
         holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 // Mirrors focus into the cover's selected state before the listener is told.
                 holder.cover.setSelected(hasFocus);
                 if(focusListener!=null){
                     focusListener.onItemFocus(v,hasFocus,position);
                 }
             }
         });
         holder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(clickListener!=null){
                     clickListener.onItemClick(object);
                 }
             }
         });
     }


     @Override
     public int getItemCount() {
         return images != null ? images.size() : 0;
     }

     public void setItemFocusListener(OnItemFocusListener focusListener) {
         this.focusListener = focusListener;
     }

     public void setWindowMode(boolean windowMode) {
         this.windowMode = windowMode;
     }

     public void setItemClickListener(OnItemClickListener clickListener) {
         this.clickListener = clickListener;
     }

     /**
      * With isNew true the images are appended; with false the list is cleared first, so the call
      * replaces it. The list is created on first use. Example: 10 existing images plus 5 new ones
      * notifies an insertion of 5 starting at 15 - 5 = 10.
      */
     public void addImages(List<ImageObject> images, boolean isNew) {
         if (this.images == null) {
             this.images = new ArrayList<ImageObject>();
         }
         if (!isNew) {
             this.clearImages();
         }
         this.images.addAll(images);
         int size = images.size();
         // The start index is the new total minus the added count, which is where the appended
         // block begins.
         this.notifyItemRangeInserted(this.images.size() - size, size);
     }

     public void clearImages() {
         if(images!=null){
             images.clear();
             this.notifyDataSetChanged();
         }
     }

     class SingerViewHolder extends RecyclerView.ViewHolder {
         ImageView cover;
         TextView nameText;

         public SingerViewHolder(View itemView) {
             super(itemView);
             cover = (ImageView) itemView.findViewById(R.id.up_circleimage_item);
             nameText = (TextView) itemView.findViewById(R.id.down_txtname_item);
         }
     }

 }
