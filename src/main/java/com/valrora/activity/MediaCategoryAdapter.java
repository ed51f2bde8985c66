/*
 * Shows one row per video category map, with its videoCategory_name and a fixed drawable. Each
 * getView call inflates a new row and ignores convertView. As a side effect, drawing a row writes
 * that row's videoCategory_id into activity.categoryId, so the field holds the id of whichever row
 * was drawn last.
 */
package com.valrora.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MediaCategoryAdapter extends BaseAdapter {
   final MediaCategroyActivity activity;
   private Context context;
   private List items;
   private LayoutInflater inflater;

   public MediaCategoryAdapter(MediaCategroyActivity activity, Context context) {
      this.activity = activity;
      this.context = context;
      this.items = new ArrayList();
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Keeps the caller's list by reference, and getCount follows its current size.
    */
   public void setItems(List items) {
      this.items = items;
   }

   public int getCount() {
      return this.items.size();
   }

   /**
    * Returns the position rather than the row map, so callers must index items to get the row
    * data.
    */
   public Object getItem(int position) {
      return position;
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View listItem = this.inflater.inflate(R.layout.media_listview_item, null);
      TextView tv_teach_name = (TextView)listItem.findViewById(R.id.tv_teach_name);
      ImageView iv_media = (ImageView)listItem.findViewById(R.id.iv_media_pic);
      Map item = (Map)this.items.get(position);
      Log.v("LM2", "" + item);
      tv_teach_name.setText((CharSequence)item.get("videoCategory_name"));
      String picPath = (String)item.get("video_url");
      // Overwritten by every drawn row: after rows 0 to 3 are drawn, the field holds row 3's id.
      this.activity.categoryId = (String)item.get("videoCategory_id");
      iv_media.setBackgroundResource(R.drawable.madie);
      return listItem;
   }
}
