/*
 * Offers two background modes in a single-choice list. The pick is saved to the color preferences
 * and applied both to this window and to ExamApplication, where the tab groups read it again in
 * their onResume.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrora.Application.ExamApplication;

public class SurfaceColor extends ListActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private int mSelected = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_selecter);
		listView = getListView();
		
		Log.v("LM", "onCreate＝＝");
		String items[] = { "白天模式", "夜间模式" };
		listView = getListView();
	    listView.setItemsCanFocus(false);
	    setListAdapter( new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, items));
	    listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
	    listView.setOnItemClickListener( this );
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SharedPreferences sp=getSharedPreferences("color",MODE_PRIVATE);
		// Stores the picked index as color-flag, sets flag to 1 and isshow to false. commit writes
		// these values synchronously.
		sp.edit().putInt("color-flag", position).putInt("flag", 1).putBoolean("isshow",false).commit();
		// The array is indexed by list position: 0 gives R.color.gray and 1 gives R.color.green.
		// It must therefore have one entry per item in the list.
		int []myColor=new int[]{R.color.gray,R.color.green};
		getWindow().setBackgroundDrawableResource(myColor[position]);
		ExamApplication application=(ExamApplication) getApplication();
		application.setBackgroundRes(myColor[position]);
	}
	
	
	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");
		ExamApplication application=(ExamApplication) getApplication();
		// Reapplies the resource held by ExamApplication, so the window matches the last pick
		// whenever it returns to the foreground.
		getWindow().setBackgroundDrawableResource(application.getBackgroundRes());
	}
}
