/*
 * Downloads one video category's preview image to the save path's
 * examdata/project/subject/videoId/videoId.jpg and then shows it in the row. Before downloading,
 * it checks that both the directory and the file resolve inside examdata, and it stops if either
 * does not. The view updates are posted through nameView so they run on the UI thread.
 * MediaItemAdapter.getView starts one of these per drawn row.
 */
package com.valrora.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrora.util.ExamUtils;

import java.io.File;
import java.io.IOException;

class ThumbnailLoadTask implements Runnable {
   final MediaItemAdapter adapter;
   private final String preview;
   private final String projectId;
   private final String subjectId;
   private final String videoId;
   private final TextView nameView;
   private final String name;
   private final ImageView thumbView;

   ThumbnailLoadTask(MediaItemAdapter adapter, String preview, String projectId, String subjectId, String videoId, TextView nameView, String name, ImageView thumbView) {
      this.adapter = adapter;
      this.preview = preview;
      this.projectId = projectId;
      this.subjectId = subjectId;
      this.videoId = videoId;
      this.nameView = nameView;
      this.name = name;
      this.thumbView = thumbView;
   }

   public void run() {
      try {
         String baseDir = "" + ExamUtils.getSavePath() + "examdata";
         String saveDir = baseDir + "/" + this.projectId + "/" + this.subjectId + "/" + this.videoId;
         String fileName = "" + this.videoId + ".jpg";
         // For example, videoId "../../../x" resolves to the save path's x, which lacks the
         // examdata prefix, so the task logs the id and downloads nothing.
         if(!isWithin(new File(baseDir), new File(saveDir)) || !isWithin(new File(baseDir), new File(saveDir, fileName))) {
            Log.v("LM2", "invalid video id: " + this.videoId);
            return;
         }

         final Bitmap bitMap = ExamUtils.downloadImage(this.preview, this.adapter.activity, saveDir, fileName);
         Log.v("LM2", "bitMap==" + bitMap);
         // views may only be touched on the UI thread
         this.nameView.post(new Runnable() {
            public void run() {
               nameView.setText(name);
               thumbView.setImageBitmap(bitMap);
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static boolean isWithin(File base, File target) throws IOException {
      String basePath = base.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      // The separator is appended so that a sibling such as examdata2 does not pass as being
      // inside examdata. A target equal to the base itself does not match either.
      return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
   }
}
