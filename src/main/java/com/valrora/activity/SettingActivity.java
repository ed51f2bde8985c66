/*
 * Shows the settings list from SettingListAdapter and routes taps by the row's visible label. The
 * skin-settings row opens SurfaceColor, the change-password row toggles its radio button and opens
 * passWordSetting, and any other row only toggles its radio button.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;

public class SettingActivity extends ListActivity implements
	AdapterView.OnItemClickListener {

    private ListView listView;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	this.setContentView(R.layout.setting);

	listView = getListView();

	SettingListAdapter adapter = new SettingListAdapter(this, this);

	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
	Log.v("LM", "onCreate");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	
	RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_setting_flag);
	TextView textSettingName=(TextView)view.findViewById(R.id.tv_setting_name);
	String name = textSettingName.getText().toString();
	Log.v("LM", "Name="+name);
	// Matching is on the displayed text, so renaming a label in the adapter changes which branch a
	// row takes.
	if(name.equals("皮肤设置")){
	    
	    Intent intent=new Intent(this,SurfaceColor.class);
	   
	    this.startActivity(intent);
	    
	}else{
	// The toggle changes only the RadioButton in the row view; nothing here stores the new state.
	if (radioButton.isChecked()) {
	    radioButton.setChecked(false);

	} else {
	    radioButton.setChecked(true);
	}
	}
	if(name.equals("修改密码")){
	    
	    Intent intent=new Intent(this,passWordSetting.class);
	   
	    this.startActivity(intent);
	    
	}

    }
    @Override
    protected void onResume() {
	Log.v("LM", "onResume");
	super.onResume();
	Log.v("LM", "onResume");
	ExamApplication app = (ExamApplication) getApplication();
	// Reapplied on each resume so that a skin picked in SurfaceColor shows when the user comes
	// back.
	getWindow().setBackgroundDrawableResource(app.getBackgroundRes());
    };

}
