/*
 * Feeds a grid laid out as rows of three handout tiles. Each adapter row inflates one layout with
 * three frames and fills one frame per item from the list of maps. For each item it decides
 * whether to show the download button, an update button or neither, by checking the application's
 * downloading list and comparing the online version with the one stored in HandoutTable. It then
 * starts a thread to load the cover image. Finally it wires the button to a
 * BookDownloadClickListener and a BookDownloadHandler bound to the same tile's widgets.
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

class OnlineBookGridAdapter extends BaseAdapter {

/**
 * The adapter reads the activity's app, dbHelper and isUpdate, and the download listener and
 * handler reach the activity through this field.
 */
final LoadBookActivity activity;

	private List items;
	private LayoutInflater inflater;
	private Context context;

	public OnlineBookGridAdapter(LoadBookActivity activity, Context context) {
		this.activity=activity;
		this.context = context;
		items = new ArrayList();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the backing list. getView reads each item as a map with the keys name, size, prv,
	 * url, ver and id.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * Returns grid rows, not items: the item count divided by three, rounded up. For example, 7
	 * items give 2 full rows plus 1 for the remainder, so 3; an empty list gives 0.
	 */
	public int getCount()// 行数，每行3个
	{
		int gvCount = 0;// gridview中垂直方向的上图片个数
		int len = items.size();
		gvCount = len / 3;
		if (len % 3 > 0) {
			gvCount = gvCount + 1;
		}
		Log.v("LM2","loadbook===getCount"+gvCount);
		return gvCount; 
	}

	public Object getItem(int position)  
	{
		// Returns the row index itself rather than an item.
		return position;
	}

	public long getItemId(int position) {
		return position;// 返回position
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int truePosition = 0;
		// A new row view is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.book_listview_item, null);
		// 循环来对gridview中的每一个图片单独处理
		for (int i = 0; i < 3; i++) {
			int frameId = 0;
			// Row 2, column 1 maps to item 7. Past the end of the list, get throws and the catch
			// leaves that frame in its layout's default state.
			truePosition = position * 3 + i;// 这个值是用来标记在list集合中每一条的位置的
			Log.v("LM2","loadbook  getview===index"+truePosition);
			try {
				Map map = (Map) items.get(truePosition);
				// Reset for each item and set to true only when a newer online version is found.
				// The BookDownloadHandler built later in this same pass therefore captures this
				// tile's value.
				activity.isUpdate = false;
				// 这里要考虑GridView的内容要展示在哪个FrameLayout中
				if (i == 0) {
					frameId = R.id.fl1;
				} else if (i == 1) {
					frameId = R.id.fl2;
				} else if (i == 2) {
					frameId = R.id.fl3;
				}
				View view2 = view.findViewById(frameId);
				view2.setVisibility(View.VISIBLE);
				Log.i("LM3", "view2=" + view2);
				ImageButton imageButton = (ImageButton) view2
						.findViewById(R.id.deletezhang);
				ProgressBar progressBar = (ProgressBar) view2
						.findViewById(R.id.progressBar);
				TextView loadSizeText = (TextView) view2
						.findViewById(R.id.tv_loadsize);
				TextView textView_name = (TextView) view2
						.findViewById(R.id.tv_name);
				TextView textView_title = (TextView) view2
						.findViewById(R.id.tv_title);

				TextView textView_fileSize = (TextView) view2
						.findViewById(R.id.tv_fileSize);
				ImageView imageView = (ImageView) view2
						.findViewById(R.id.iv_zhangjie);
				String name = (String) map.get("name");
				textView_name.setText(name);
				String fileSize = (String) map.get("size");
				String zhangjie_url = (String) map.get("prv");
				String down_url = (String) map.get("url");
				String ver = (String) map.get("ver");
				String handout_id = (String) map.get("id");
				String handout_type = (String) map.get("type");
				String handoutCategory_id = activity.app.getCategoryId();
				String project_id = activity.app.getProjectId();
				String subject_id = activity.app.getSubjectId();
				Map<String, String> handoutMap;
				ArrayList<String> downloadingList = activity.app.getDownloadingList();
				// A tile whose concatenated ids are in the downloading list keeps its progress
				// widgets visible and its button hidden across rebuilds.
				if (downloadingList.size() > 0 && downloadingList.contains(project_id
						+ subject_id + handoutCategory_id + handout_id)) {
					imageButton.setVisibility(View.GONE);
					textView_fileSize.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					loadSizeText.setVisibility(View.VISIBLE);
				} else {
					// size is a byte count held as text, converted to megabytes rounded to two
					// places: 1572864 gives 1.5, shown as 1.5M. A missing or non-numeric size
					// throws and ends work on this tile.
					Float d = Float.valueOf(fileSize) / 1024.0f / 1024.0f;
					// 在gridview的每一个gridview的子项下面，都会有一个只显示文件大小的Textview控件
					textView_fileSize.setText(Math.round(d * 100) / 100.00f
							+ "M");
					List storedHandouts = activity.dbHelper.query("HandoutTable",
							"project_id = ? and subject_id = ? and handoutCategory_id = ? and handout_id = ?",
							new String[] {
									activity.app.getProjectId(),
									activity.app.getSubjectId(),
									activity.app.getCategoryId(),
									handout_id }, null);
					Log.v("LM2", " 数据库中有讲义，list==" + storedHandouts);
					if (storedHandouts.size() == 0) {
						Log.v("LM2", " 数据库中有讲义");
					} else if (storedHandouts.size() > 0) {
						Log.v("LM2", " 数据库中有讲义，隐藏下载按钮！");
						imageButton.setVisibility(View.GONE);
						handoutMap = (Map) storedHandouts.get(0);
						String handout_ver = (String) handoutMap
								.get("handout_ver");
						int onlineVer = Integer.parseInt(ver);
						int storedVer = Integer.parseInt(handout_ver);
						if (onlineVer > storedVer) {
							imageButton.setVisibility(View.VISIBLE);
							imageButton
									.setBackgroundResource(R.drawable.update_book_selector);
							activity.isUpdate = true;
						}
					}

				}
				// 加载封面图片
				Thread thread = new Thread(new CoverImageRunnable(this,
						zhangjie_url, project_id, subject_id,
						handoutCategory_id, handout_id, imageView));
				// Each binding starts another cover thread for this tile's image view.
				thread.start();
				// 开启线程去下载
				BookDownloadHandler handler = new BookDownloadHandler(this,
						progressBar, loadSizeText, name, project_id,
						subject_id, handoutCategory_id, handout_id,
						ver);
				// The listener and handler share this tile's progress bar and text, so progress
				// messages update the tile the user tapped.
				imageButton.setOnClickListener(new BookDownloadClickListener(
						this, project_id, subject_id,
						handoutCategory_id, handout_id, textView_fileSize,
						progressBar, loadSizeText, down_url, handler));
			} catch (Exception error) {

			}
		}
		return view;

	}
}
