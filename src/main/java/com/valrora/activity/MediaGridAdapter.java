/*
 * Grid adapter that lays out a flat list of video maps three per row. Each row inflates a
 * three-cell layout, shows a thumbnail and name in each filled cell, and wires a play listener and
 * a delete listener to it. Thumbnails are read from a folder path built from the application's
 * current project, subject and category plus the video id. The delete listener receives the item's
 * index in the flat list, so removeItem and the row count work on the same indexing.
 */
package com.valrora.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrora.util.ExamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MediaGridAdapter extends BaseAdapter {
	final MediaActivity activity;

	public MediaGridAdapter(MediaActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
		inflater = LayoutInflater.from(context);
	}

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The list holds maps keyed by video_id, video_name and video_url. setItems swaps in the
	 * caller's list object itself.
	 */
	private List items; // 直接在构造器中初始化

	/**
	 * The position is an index into the flat item list, not a row number. A refresh of the grid is
	 * needed afterwards for the rows to reflect it.
	 */
	public void removeItem(int position) {
		items.remove(position);
	}

	public void setItems(List list) {
		items = list;
	}

	@Override
	public int getCount() {
		int count = items.size();
		int line = count / 3;
		// The row count rounds up, so a partly filled last row is still shown. For example, 7
		// items give 7 / 3 = 2 plus 1 for the remainder, which is 3 rows.
		line += (count % 3 > 0) ? 1 : 0;
		return line;
	}

	@Override
	public Object getItem(int position) {
		// Both the item and its id are simply the row position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = 3;
		// A fresh row is inflated on every call, so convertView from the list is never reused.
		convertView = inflater.inflate(R.layout.media_activity_listview_item,
				null);
		for (int i = 0; i < count; i++) {
			try {
				// Cell i of row p shows item p*3+i. For the last row of 7 items, p=2 gives index
				// 6, then 7 and 8, which throw. The empty catch leaves those cells untouched, so
				// they do not become visible.
				final Map<String, Object> data = (Map<String, Object>) items
						.get(position * 3 + i);
				int id = 0;
				switch (i) {
				case 0:
					id = R.id.rl_rl1;
					break;
				case 1:
					id = R.id.rl_rl2;
					break;
				case 2:
					id = R.id.rl_rl3;
					break;
				}
				View rl_temp = convertView
						.findViewById(id);
				// Only cells backed by an item are made visible here.
				rl_temp.setVisibility(View.VISIBLE);

				ImageButton deletezhang = (ImageButton) rl_temp
						.findViewById(R.id.deletezhang);
				TextView tv_name = (TextView) rl_temp.findViewById(R.id.tv_name);
				TextView title = (TextView) rl_temp.findViewById(R.id.tv_title);
				TextView size = (TextView) rl_temp.findViewById(R.id.tv_size);
				ImageView zhangjie = (ImageView) rl_temp
						.findViewById(R.id.iv_zhangjie);

				deletezhang.setBackgroundResource(R.drawable.deletezhang_selector);

				String projectId = activity.app.getProjectId();
				String subject_id = activity.app.getSubjectId();
				String videoCategory_id = activity.app.getCategoryId();
				String video_id = (String) data.get("video_id");
				// The thumbnail path is built from the app's current ids. If that file is absent,
				// decodeFile yields no bitmap and the image is left empty.
				String image_url = ExamUtils.getSavePath() + "examapp/"
						+ projectId + "/" + subject_id + "/" + videoCategory_id
						+ "/" + video_id + "/" + "src/test.jpg";
				Log.v("TAG2", "ssssssss==========" + image_url + "......"
						+ BitmapFactory.decodeFile(image_url));
				zhangjie.setImageBitmap(BitmapFactory.decodeFile(image_url));
				Map<String, Object> map = (Map<String, Object>) items
						.get(position * 3 + i);

				Log.v("TAG2", "视频map===" + data);
				tv_name.setText((CharSequence) map.get("video_name"));
				final String videoUrl = (String) map.get("video_url");
				final String videoId = (String) map.get("video_id");

				zhangjie.setOnClickListener(new MediaPlayClickListener(this,videoUrl));

				// The delete listener gets the flat index p*3+i, which matches what removeItem
				// expects.
				deletezhang.setOnClickListener(new DeleteClickListener(this,videoId,position * 3 + i));
			} catch (Exception e) {

			}
		}
		return convertView;
	}

}
