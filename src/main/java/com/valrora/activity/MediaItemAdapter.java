/*
 * Lists video categories for MediaCategroyActivity2. While drawing each row, it saves that
 * category to VideoCategoryTable and starts a ThumbnailLoadTask thread that downloads the preview
 * image. Rows are inflated anew and convertView is ignored. Because getView runs every time a row
 * is drawn or redrawn, the insert and the download thread repeat on each draw, and the activity's
 * application and values fields are reassigned each time.
 */
package com.valrora.activity;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.util.ExamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MediaItemAdapter extends BaseAdapter {
   final MediaCategroyActivity2 activity;
   private Context context;
   private List items;
   private LayoutInflater inflater;

   public MediaItemAdapter(MediaCategroyActivity2 activity, Context context) {
      this.activity = activity;
      this.context = context;
      this.items = new ArrayList();
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Keeps the caller's list by reference; MediaListFetchTask passes activity.items here.
    */
   public void setItems(List items) {
      this.items = items;
   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return position;
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View listItem = this.inflater.inflate(R.layout.media_listview_item, null);
      TextView file_name = (TextView)listItem.findViewById(R.id.tv_teach_name);
      TextView file_time = (TextView)listItem.findViewById(R.id.tv_teach_time);
      ImageView iv_media = (ImageView)listItem.findViewById(R.id.iv_media_pic);
      Button bt_download = (Button)listItem.findViewById(R.id.bt_deleteMedia);
      bt_download.setBackgroundResource(R.drawable.download_selector);
      // The keys name, prv and id match the maps built by MediaListFetchTask.
      Map item = (Map)this.items.get(position);
      String name = (String)item.get("name");
      String prv = (String)item.get("prv");
      String id = (String)item.get("id");
      file_name.setText(name);

      try {
         this.activity.application = (ExamApplication)this.activity.getApplication();
         this.activity.values = new ContentValues();
         String projectId = this.activity.application.getProjectId();
         String subject_id = this.activity.application.getSubjectId();
         this.activity.values.put("videoCategory_id", id);
         this.activity.values.put("videoCategory_name", name);
         // For project 3, subject 7 and id 12 this gives the save path followed by
         // examdata/3/7/12, the same directory ThumbnailLoadTask builds for the jpg.
         this.activity.values.put("videoCategory_url", "" + ExamUtils.getSavePath() + "examdata" + "/" + projectId + "/" + subject_id + "/" + id);
         this.activity.values.put("project_id", projectId);
         this.activity.values.put("subject_id", subject_id);
         long rowId = this.activity.dbHelper.insert("VideoCategoryTable", this.activity.values);
         Log.v("LM2", "视频类length===" + rowId);
         (new Thread(new ThumbnailLoadTask(this, prv, projectId, subject_id, id, file_name, name, iv_media))).start();
      } catch (Exception ex) {
         ex.printStackTrace();
         // Reached when the database insert or any step before it throws; the row then shows the
         // fixed drawable and no thumbnail thread is started.
         iv_media.setBackgroundResource(R.drawable.madie);
      }

      return listItem;
   }
}
