/*
 * Shows a fixed list of three practice categories inside the TabActivityGroupTwo tab host. Tapping
 * an item records the choice on the shared ExamApplication and then opens SubjectDownload, which
 * reads that choice back to set its title and subject type.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;

public class SubjectActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView titleView;
	private TabActivityGroupTwo parentGroup;
	private ExamApplication examApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		examApplication = (ExamApplication) getApplication();
		listView = (ListView) findViewById(R.id.ti_list);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The cast succeeds only while this activity is hosted by TabActivityGroupTwo, which
		// starts it as the root of tab 0.
		parentGroup = (TabActivityGroupTwo) this.getParent();
		String items[] = { "章节练习", "真题题库", "模拟试题" };
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_expandable_list_item_1, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0, 1 or 2 becomes the state that SubjectDownload maps to its title. The
		// category id is the one-based position as a string, so position 2 gives "3".
		examApplication.setState(position);
		examApplication.setCategoryId(position + 1 + "");
		Intent intent = new Intent(this, SubjectDownload.class);
		startActivity(intent);
	}

}
