/*
 * Lays out the media list as rows of three videos. getCount turns the flat item list into a row
 * count, and getView fills each row's three cells from item maps. Each cell shows the video's name
 * and size and sets the download button from the app's downloading list and the local VideoTable
 * version. It also starts an ImageLoadTask for the preview and wires a click listener to a
 * progress handler.
 */
package com.valrora.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MediaListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List items;

	final LoadMediaActivity activity;

	public MediaListAdapter(LoadMediaActivity activity,
			Context context) {
		super();
		this.activity = activity;
		this.context = context;
		this.items = new ArrayList();
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 items give 7/3 = 2 full rows plus 1 for the remainder, so 3 rows; an empty
		// list gives 0.
		int count = items.size() / 3;
		count = items.size() % 3 > 0 ? count + 1 : count;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Map map;
		int column = 0;
		// A fresh row is inflated on every call, so convertView is never reused and each row gets
		// new cells and listeners.
		convertView = inflater.inflate(R.layout.media_activity_listview_item,
				null);
		while (column < 3) {
			// 最后一行不足三项或数据异常时跳过该项
			try {
				// With 7 items, row 2 reads indices 6, 7 and 8; 7 and 8 throw
				// IndexOutOfBoundsException, so those cells stay as inflated.
				map = ((Map) items.get(position * 3 + column));
				// isUpdate is reset for every cell and set true only when an older local version
				// is found, so afterwards it reflects the last cell read.
				activity.isUpdate = false;
				int tempid;
				int id = R.id.rl_rl1;
				if (column == 0) {
					tempid = R.id.rl_rl1;
				} else if (column == 1) {
					tempid = R.id.rl_rl2;
				} else if (column == 2) {
					tempid = R.id.rl_rl3;
				} else {
					tempid = id;
				}

				view = convertView.findViewById(tempid);
				view.setVisibility(View.VISIBLE);
				Log.i("MediaDebug", "view2=" + view);
				ImageButton download = (ImageButton) view
						.findViewById(R.id.deletezhang);
				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progressBar);
				TextView tv_loadsize2 = (TextView) view
						.findViewById(R.id.tv_loadsize);
				TextView tv = (TextView) view.findViewById(R.id.tv_name);
				TextView downloadingText = (TextView) view
						.findViewById(R.id.tv_zhengzaixiazai);
				TextView size = (TextView) view.findViewById(R.id.tv_size);
				ImageView logo = (ImageView) view.findViewById(R.id.iv_zhangjie2);
				String videoName = (String) map.get("name");
				final String video_size = (String) map.get("size");
				String videoPreviewUrl = (String) map.get("prv");
				String videoUrl = (String) map.get("url");
				String videoVer = (String) map.get("ver");
				String videoId = (String) map.get("id");
				final String categoryId = activity.app.getCategoryId();
				final String projectId = activity.app.getProjectId();
				final String subjectId = activity.app.getSubjectId();
				ArrayList list = activity.app.getDownloadingList();
				tv.setText(videoName);

				// Downloads in progress are keyed by the concatenated project, subject, category
				// and video ids, and such cells show progress instead of the button and size.
				if (list.size() > 0
						&& list.contains(projectId + subjectId + categoryId
								+ videoId)) {
					download.setVisibility(View.GONE);
					size.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					tv_loadsize2.setVisibility(View.VISIBLE);
				} else {
					float size_ = Float.valueOf(video_size);
					// 视频显示的大小
					String videoSize = (float) (Math.round(size_
							/ (float) 1048576 * 100)) / 100 + "M";
					size.setText(videoSize);
					List results = activity.dbHelper.query("VideoTable",
							"project_id = ? and subject_id = ? and videoCategory_id = ? and video_id = ?",
							new String[] { activity.app.getProjectId(),
									activity.app.getSubjectId(),
									activity.app.getCategoryId(), videoId }, null);
					// With no matching row the button stays as laid out. A matching row hides it
					// unless the online ver is greater than video_ver, which shows it again with
					// the update background.
					if (results.size() == 0) {
					} else if (results.size() > 0) {
						Log.v("LM2", videoName + " 数据库中有视频，隐藏下载按钮！");
						download.setVisibility(View.GONE);
						Map videoInformation = (Map) results.get(0);
						String videoVer2 = (String) videoInformation
								.get("video_ver");
						int ver_local = Integer.parseInt(videoVer2);
						int ver_online = Integer.parseInt(videoVer);
						if (ver_online > ver_local) {
							download.setVisibility(View.VISIBLE);
							download.setBackgroundResource(R.drawable.update_book_selector);
							activity.isUpdate = true;
						}
					}

				}
				new Thread(new ImageLoadTask(MediaListAdapter.this,
						videoPreviewUrl, projectId, subjectId, categoryId, videoId,
						logo)).start();

				// The click listener gets this same handler, tying one download to the progress
				// widgets of this cell.
				MediaDownloadHandler handler = new MediaDownloadHandler(
						MediaListAdapter.this, progressBar, tv_loadsize2, videoName,
						projectId, subjectId, categoryId, videoId, downloadingText,
						videoVer);
				download.setOnClickListener(new MediaDownloadClickListener(
						MediaListAdapter.this, projectId, subjectId, categoryId,
						videoId, downloadingText, progressBar, tv_loadsize2,
						videoUrl, handler));
			} catch (Exception e) {
			}

			column++;

		}

		return convertView;
	}
}
