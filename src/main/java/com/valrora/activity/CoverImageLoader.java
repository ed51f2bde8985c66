/*
 * Downloads one category's cover image through ExamUtils.downloadImage, which is also given a
 * local folder and file name, then sets the bitmap on the row's ImageView. CategoryAdapter builds
 * one per row and runs it on its own thread. A failure is printed and leaves the image as it was.
 */
package com.valrora.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valrora.util.ExamUtils;

// 加载图片
class CoverImageLoader implements Runnable {
    final CategoryAdapter adapter;
    private final String previewUrl;
    private final String projectId;
    private final String subjectId;
    private final String categoryId;
    private final String typeId;
    private final ImageView imageView;

 CoverImageLoader(CategoryAdapter adapter, String previewUrl, String projectId, String subjectId,String typeId, String categoryId, ImageView ivImageView) {
  this.adapter = adapter;
  this.previewUrl = previewUrl;
  this.projectId = projectId;
  this.subjectId = subjectId;
  this.typeId = typeId;
  this.categoryId = categoryId;
  this.imageView = ivImageView;
 }

 @Override
 public void run() {//图片url,activity,图片存sd卡位置,图片名字 
  try {
            // The folder is save path + venci/project/subject/typeId/categoryId and the file name
            // is categoryId + .jpg. For example, category 12 gives 12.jpg in a folder ending /12.
            final Bitmap image = ExamUtils.downloadImage(previewUrl,
                    adapter.activity, ExamUtils.getSavePath() + "venci" + "/"
                            + projectId + "/" + subjectId + "/" + typeId + "/"
                            + categoryId, categoryId + ".jpg");
            // views may only be touched on the UI thread
            imageView.post(new Runnable() {
                public void run() {
                    imageView.setImageBitmap(image);
                }
            });
  } catch (Exception e) {
   e.printStackTrace();
  }
 } 
}
