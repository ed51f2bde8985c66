/*
 * Shows the handout categories fetched by MaterialListFetcher in a list, each row with a name, a
 * download-style button and a cover image. Rendering a row also records the category in the local
 * HandoutCategoryTable through the activity's shared values map and dbHelper. It then starts a
 * background CoverImageLoader that downloads the cover and sets it on that row's ImageView.
 */
package com.valrora.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valrora.util.ExamUtils;

class CategoryAdapter extends BaseAdapter {
	final BookCategoryActivity2 activity;
	private Context context;
	private List items;
	private LayoutInflater inflater;

	public CategoryAdapter(BookCategoryActivity2 activity, Context context) {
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
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;// 返回当前点击的位置
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = inflater.inflate(R.layout.media_listview_item, null);
		TextView tvCategoryName = (TextView) itemView
				.findViewById(R.id.tv_teach_name);
		TextView tvTeachTime = (TextView) itemView
				.findViewById(R.id.tv_teach_time);
		final ImageView ivImageView = (ImageView) itemView
				.findViewById(R.id.iv_media_pic);
		Button btDownload = (Button) itemView
				.findViewById(R.id.bt_deleteMedia);
		btDownload.setBackgroundResource(R.drawable.download_selector);
		// The keys name, prv and id are the ones MaterialListFetcher puts in each map.
		final Map item = (Map) items.get(position);

		final String cName = (String) item.get("name");
		final String cImg = (String) item.get("prv");
		final String cId = (String) item.get("id");

		tvCategoryName.setText(cName);
		Log.v("LM2", "name==" + cName);
		// typeId is the app's category id. It is passed to CoverImageLoader before cId, matching
		// that constructor's typeId, categoryId order, and that order decides the folder the cover
		// is saved to.
		final String typeId = activity.app.getCategoryId();
		final String projectId = activity.app.getProjectId();
		final String subjectId = activity.app.getSubjectId();
		// values is the activity's map, reused for every row. Each put replaces the previous row's
		// entry, so the insert below sees only this category. The stored URL is the category's
		// local folder, e.g. save path + venci/p/s/c for project p, subject s and category id c.
		activity.values.put("handoutCategory_id", cId);
		activity.values.put("handoutCategory_name", cName);
		activity.values.put("handoutCategory_url", ExamUtils.getSavePath()
				+ "venci" + "/" + projectId + "/" + subjectId + "/" + cId);
		activity.values.put("subject_id", subjectId);
		activity.values.put("project_id", projectId);
		// This runs on every getView call, so each redraw of a row issues another insert; the
		// returned value is only logged.
		long length = activity.dbHelper.insert("HandoutCategoryTable",
				activity.values);
		Log.v("LM2", "讲义类length===" + length + "....id=" + cId + "....name="
				+ cName + "....subjectId=" + subjectId + "....subjectId="
				+ subjectId);
		// the cover image is downloaded on a background thread
		new Thread(new CoverImageLoader(this, cImg, projectId, subjectId,
				typeId, cId, ivImageView)).start();

		return itemView;
	}

}
