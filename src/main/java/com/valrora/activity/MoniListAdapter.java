/*
 * Adapter for the downloadable papers on the SubjectDownload screen. Each row shows a name, a
 * download or update button, a progress bar and a percentage text. Per row, the adapter looks the
 * paper up in one of three local tables, chosen by the screen title, to decide whether it is
 * already stored and whether the item's version is newer. It then wires an ExamDownloadHandler and
 * an ExamDownloadClickListener to that row's views, so the download reports back into that row.
 */
package com.valrora.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MoniListAdapter extends BaseAdapter
{
	final SubjectDownload activity;
	
	private Context context;
	/**
	 * Rows are maps of strings: "name", "url", "size", "id", "ver", "pid", "sid" and "type".
	 * "size" and "ver" must parse as integers.
	 */
	private List     items;
	private LayoutInflater inflater;

	public MoniListAdapter(SubjectDownload activity , Context context) 
	{
		this.activity = activity;this.context = context;
		
		this.items = new ArrayList();
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Only swaps the list reference; nothing here notifies the list view.
	 */
	public void setItems(List items) {
		this.items = items;
	}
	@Override
	public int getCount() 
	{
		Log.v("LM2", "getCount===="+items.size());
		return items.size();
	}
	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the map stored at that position.
		return position;
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated on every call and convertView is ignored, so every row gets its
		// own views, handler and listener.
		View viewItem = inflater.inflate(R.layout.moni_listview_item, null);
		
		Button btn_xiazai = (Button)viewItem.findViewById(R.id.bt_delete);//下载按钮
		TextView tv_moni_name = (TextView)viewItem.findViewById(R.id.tv_moni_name_item);//试卷名称
		final TextView tv_yixiazai = (TextView)viewItem.findViewById(R.id.tv_yixiazai);//显示下载百分比
		final ProgressBar progressBar = (ProgressBar) viewItem.findViewById(R.id.progressBar);//下载进度条
	
		Map item = (Map) items.get(position);
		final String name = (String) item.get("name");
		final String url = (String) item.get("url");
		// Integer.parseInt throws NumberFormatException when "size" is missing or not numeric, and
		// that exception leaves getView.
		final int size = Integer.parseInt((String) item.get("size"));
		final String id = (String) item.get("id");
		final String ver = (String) item.get("ver");
		final String pid = (String) item.get("pid");
		final String sid = (String) item.get("sid");
		final String type = (String) item.get("type");
		
		Log.v("LM2", "url==="+url+";;;;size==="+size);
		
		btn_xiazai.setBackgroundResource(R.drawable.download_selector);
		btn_xiazai.setText("下载");
		List list = new ArrayList();
		String savedVer = "";
		// A title of "章节练习" selects ChapterExercisesTable, "真题题库" selects ZhentiExamTable, and any
		// other title selects MockExamTable. Each lookup matches the app's project and subject
		// plus the item's id.
		if(activity.titleView.getText().equals("章节练习")){
			list = this.activity.dbHelper.query("ChapterExercisesTable", "project_id = ? and subject_id = ? and ChapterExercises_id = ?", new String[]{ this.activity.application.getProjectId(),this.activity.application.getSubjectId(),id }, null);
			if(list.size() == 0){
				btn_xiazai.setVisibility(View.VISIBLE);
			}else{
				savedVer = (String) ((Map)list.get(0)).get("ChapterExercises_ver");
			}
		}else if(activity.titleView.getText().equals("真题题库")){
			list = this.activity.dbHelper.query("ZhentiExamTable", "project_id = ? and subject_id = ? and ZhentiExam_id = ?", new String[]{ this.activity.application.getProjectId(),this.activity.application.getSubjectId(),id }, null);
			if(list.size() == 0){
				btn_xiazai.setVisibility(View.VISIBLE);
			}else{
				savedVer = (String) ((Map)list.get(0)).get("ZhentiExam_ver");
			}
		}else{
			list = this.activity.dbHelper.query("MockExamTable", "project_id = ? and subject_id = ? and MockExam_id = ?", new String[]{ this.activity.application.getProjectId(),this.activity.application.getSubjectId(),id }, null);
			if(list.size() == 0){
				btn_xiazai.setVisibility(View.VISIBLE);
			}else{
				savedVer = (String) ((Map)list.get(0)).get("MockExam_ver");
			}
		}
		
		// A stored row keeps the button hidden unless the item's version is higher. For example,
		// ver "3" against a saved "2" shows it again with the update background and text, while
		// "2" against "2" keeps it hidden.
		if(list.size()>0){
			btn_xiazai.setVisibility(View.GONE);
			
			if(Integer.parseInt(ver) > Integer.parseInt(savedVer)){
				Log.v("LM3", "是否有更新＝＝"+ver+"    newver=="+savedVer);
				btn_xiazai.setVisibility(View.VISIBLE);
				btn_xiazai.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.update_subject_selector));
				btn_xiazai.setText("更新");
			}
		}
		
		ExamDownloadHandler handler = new ExamDownloadHandler(this,progressBar,tv_yixiazai,id,pid,sid,type,name,ver);
		// dataLoaded records whether a local row already existed for this paper.
		handler.dataLoaded = list.size() > 0;
		
		// The click listener gets the url, the size and the prepared handler, so a click starts
		// the download for this row only.
		btn_xiazai.setOnClickListener(new ExamDownloadClickListener(this,progressBar,tv_yixiazai,btn_xiazai,url,size,id,handler));
		
		tv_moni_name.setText(name);
		return viewItem;
	}
}
