/*
 * Lays out downloaded handouts in a grid of three books per list row. Each cover opens the reader
 * and each delete button opens a confirmation dialog. getCount turns the flat item list into a row
 * count, and getView maps row position back to flat indices position*3 through position*3+2.
 * Listeners get the flat index, which is the index removeItem expects.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valrora.util.ExamUtils;

class BookGridAdapter extends BaseAdapter {
	final BookActivity activity;
	private Context context;
	private List items;
	private LayoutInflater inflater;

	public BookGridAdapter(BookActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		this.items = new ArrayList();
		inflater = LayoutInflater.from(context);

	}

	/**
	 * index is a flat item index, not a row number; the view is not refreshed here.
	 */
	public void removeItem(int index) {
		items.remove(index);
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// three books per row
		int rowCount = items.size() / 3;
		// A partial last row still counts. With 7 items, 7/3 gives 2 full rows and the remainder
		// of 1 adds a third; 0 items give 0 rows.
		if (items.size() % 3 > 0) {
			rowCount++;
		}
		return rowCount;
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
		View rowView = inflater.inflate(R.layout.book_listview_item, null);
		for (int i = 0; i < 3; i++) {
			int currentPosition = position * 3 + i;
			Log.v("LM2", "getview===index" + currentPosition);
			// On a short last row, items.get throws for the empty slots and the empty catch skips
			// them, so those frames are never made visible. With 7 items, row 2 fills slot 0
			// (index 6) and skips indices 7 and 8.
			try {
				final Map<String, Object> item = (Map) items
						.get(currentPosition);
				int flId = 0;
				if (i == 0) {
					flId = R.id.fl1;
				} else if (i == 1) {
					flId = R.id.fl2;
				} else if (i == 2) {
					flId = R.id.fl3;
				}
				View fl = rowView.findViewById(flId);
				fl.setVisibility(View.VISIBLE);
				ImageButton ibDeleteBook = (ImageButton) fl
						.findViewById(R.id.deletezhang);
				TextView tvBookName = (TextView) fl.findViewById(R.id.tv_name);
				TextView tvSize = (TextView) fl.findViewById(R.id.tv_fileSize);
				ImageView ivCover = (ImageView) fl
						.findViewById(R.id.iv_zhangjie);
				String projectId = activity.app.getProjectId();
				String subjectId = activity.app.getSubjectId();
				String categoryId = activity.app.getCategoryId();
				String coverUrl = ExamUtils.getSavePath() + "venci/" + projectId
						+ "/" + subjectId + "/" + categoryId + "/"
						+ (String) item.get("handout_id") + "/src/test.jpg";
				Log.v("LM2", "ssssssss==========" + coverUrl + "......"
						+ BitmapFactory.decodeFile(coverUrl));
				ivCover.setImageBitmap(BitmapFactory.decodeFile(coverUrl));
				ibDeleteBook.setBackgroundResource(R.drawable.deletezhang_selector);
				tvBookName.setText((CharSequence) item.get("handout_name"));
				tvSize.setText((CharSequence) item.get("size"));

				String htmlUrl = (String) item.get("handout_url");
				final String handoutId = (String) item.get("handout_id");
				Log.v("menu", "laiguolaeeeee==" + htmlUrl);
				// A URL without a trailing '|' is treated as an unpacked zip: 'x/y' becomes
				// 'x/y/test.htm' with isZip true, while 'x/y|' passes unchanged with isZip false.
				// A null handout_url throws here, leaving the book shown but with no click
				// listeners.
				boolean isZip = false;
				if (!htmlUrl.endsWith("|")) {// 判断是zip包用test.htm否则不用
					isZip = true;
					htmlUrl += "/test.htm";
				}
				Log.v("LM2", "htmlUrl========tester==" + htmlUrl);
				ivCover.setOnClickListener(new BookReadClickListener(this,
						htmlUrl, isZip, handoutId, tvBookName));
				ibDeleteBook.setOnClickListener(new BookDeleteClickListener(this, handoutId, currentPosition));
			} catch (Exception e) {
			}
		}

		return rowView;
	}

}
