/*
 * Supplies image views for a Gallery that repeats a bitmap array without end, reporting
 * Integer.MAX_VALUE items, wrapping every position into the array with modulo and sizing each view
 * from the hosting Activity's screen.
 */
package com.valrora.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private Bitmap[] bitmaps;
	private ImageView[] imageViews;
	
	public GalleryAdapter(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
		imageViews = new ImageView[this.bitmaps.length];
	}
	
	public int getCount() {
		// The largest int makes scrolling seem endless; with an empty bitmap array every modulo
		// below throws ArithmeticException.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position % bitmaps.length;
	}

	public long getItemId(int position) {
		return position % bitmaps.length;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmaps[position % bitmaps.length]);
		
		// The context must be an Activity, because the cast below reads its window's display size.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int screenW = metrics.widthPixels;
		int screenH = metrics.heightPixels;
		
		// Example: a 1080x1920 screen gives w = 432 and h = 960 + 130 = 1090.
		int w = (int) (screenW / 2.5);
		int h = screenH / 2 + 130;
		
		Log.i("apn", "w*h： \n" + w + "*" + h);
		imageView.setLayoutParams(new Gallery.LayoutParams(w, h));
		
		return imageView;
	}

}
