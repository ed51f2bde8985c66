package com.valrora.activity;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;

import java.io.File;
import java.io.IOException;

class ExamDownloadHandler extends Handler
{
	final MoniListAdapter adapter;
	private final ProgressBar progressBar;
	private final TextView statusView;
	private final String itemId;
	private final String pid;
	private final String sid;
	private final String type;
	private final String name;
	private final String version;
	boolean dataLoaded;//该行有更新
	
	ExamDownloadHandler(MoniListAdapter adapter, ProgressBar progressBar,TextView statusView,String id, String pid,String sid,String type, String name, String version)
	{
		this.adapter = adapter;
		this.progressBar = progressBar;this.statusView = statusView;
		this.itemId = id;
		this.pid = pid;this.sid = sid;this.type = type;
		this.name = name; this.version = version;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		if(msg.what == 1)
		{
			int x = msg.arg1;
			progressBar.setProgress(x);
			statusView.setText(x + "%");
			Log.v("LM2", "正在下载中。。。。x=="+x);
		}
		else if(msg.what == 2)
		{
			String zipFile = (String) msg.obj;
			
			//得到当前下载内容存放目录
			ExamApplication app = (ExamApplication) adapter.activity.getApplication();
			String project_id1 = app.getProjectId();//得到该科目的专业id
			String subject_id1 = app.getSubjectId();//得到该专业的科目id
			String subject1 = app.getCategoryId();//得到分类id
			try 
			{
				//解压到的文件夹
				String upZipPath = ExamUtils.getSavePath()+"venci/"+project_id1+"/"+subject_id1+"/"+subject1+"/"+itemId ;
				String baseDir = ExamUtils.getSavePath()+"venci/"+project_id1+"/"+subject_id1+"/"+subject1;
				if(!isInside(new File(baseDir), new File(upZipPath)))
				{
					throw new IOException("Invalid item id: " + itemId);
				}
				ExamUtils.unzipArchive(zipFile, upZipPath);//解压到的文件夹
				
				Log.v("menu", "比较＝＝.."+"projectId=="+project_id1+"....subjectId=="+subject_id1+"....categoryId=="+subject1+"...pid="+pid+"....sid=="+sid+"...type=="+type);
					
				String mi =  ExamUtils.readFileToString(ExamUtils.getSavePath()+"venci/"+project_id1+"/"+subject_id1+"/"+subject1+"/"+itemId+"/"+"test.xml");
				
				Log.v("menu", "密文＝＝＝" + mi);
				String list = ExamUtils.decryptDes(mi, "CHANGEME");
				Log.v("menu", "密文list＝＝" +  ExamUtils.parseExamXml(list,adapter.activity.dbHelper));
				
				DbManager db = new DbManager(adapter.activity);
				if(adapter.activity.titleView.getText().equals("章节练习")){
					ContentValues cv = new ContentValues();//实例化ContentValues  
					cv.put("ChapterExercises_id", itemId);//添加编号到表里
					cv.put("ChapterExercises_name", name);//添加书籍名称到表里
					String url = ExamUtils.getSavePath()+"venci/"+project_id1+"/"+subject_id1+"/"+subject1+"/"+itemId+"/test.xml";
					cv.put("ChapterExercises_url", url);//添加本地地址到表里
					cv.put("ChapterExercises_ver", version);//添加版本到表里
					cv.put("project_id", project_id1);
					cv.put("subject_id", subject_id1);
					
					//有更新时覆盖原记录并删除相关答题记录，否则新增记录
					if(!dataLoaded){
						long length = db.insert("ChapterExercisesTable", cv);
						Log.v("LM2", "章节插入length=="+length);
					}else{
						long update = db.update("ChapterExercisesTable", cv,"ChapterExercises_id = ?", new String[]{itemId});
						
						db.delete("AnswerResultsTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,subject1,itemId});
						db.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,subject1,itemId});
						db.delete("RightQuestionTable", "project_id = ? and subject_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,itemId});
						
						Log.v("LM2", "章节更新update=="+update);
					}
					
				}else if(adapter.activity.titleView.getText().equals("真题题库")){
					ContentValues cv = new ContentValues();//实例化ContentValues  
					cv.put("ZhentiExam_id", itemId);//添加编号到表里
					cv.put("ZhentiExam_name", name);//添加书籍名称到表里
					String url = ExamUtils.getSavePath()+"venci/"+project_id1+"/"+subject_id1+"/"+subject1+"/"+itemId+"/test.xml";
					cv.put("ZhentiExam_url", url);//添加本地地址到表里
					cv.put("ZhentiExam_ver", version);//添加版本到表里
					cv.put("project_id", project_id1);
					cv.put("subject_id", subject_id1);
					
					//有更新时覆盖原记录并删除相关答题记录，否则新增记录
					if(!dataLoaded){
						long length1 = db.insert("ZhentiExamTable", cv);
						Log.v("LM2", "真题插入length=="+length1);
					}else{
						long update1 = db.update("ZhentiExamTable", cv, "ZhentiExam_id = ?", new String[]{itemId});
						
						db.delete("AnswerResultsTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,subject1,itemId});
						db.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,subject1,itemId});
						db.delete("RightQuestionTable", "project_id = ? and subject_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,itemId});
						
						Log.v("LM2", "真题更新update=="+update1);
					}
				}else{
					ContentValues cv = new ContentValues();//实例化ContentValues  
					cv.put("MockExam_id", itemId);//添加编号到表里
					cv.put("MockExam_name", name);//添加书籍名称到表里
					String url = ExamUtils.getSavePath()+"venci/"+project_id1+"/"+subject_id1+"/"+subject1+"/"+itemId+"/test.xml";
					cv.put("MockExam_url", url);//添加本地地址到表里
					cv.put("MockExam_ver", version);//添加版本到表里
					cv.put("project_id", project_id1);
					cv.put("subject_id", subject_id1);
					
					//有更新时覆盖原记录并删除相关答题记录，否则新增记录
					if(!dataLoaded){
						long length2 = db.insert("MockExamTable", cv);
						Log.v("LM2", "模拟插入length=="+length2);
					}else{
						long update2 = db.update("MockExamTable", cv, "MockExam_id = ?", new String[]{itemId});
						
						db.delete("AnswerResultsTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,subject1,itemId});
						db.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,subject1,itemId});
						db.delete("RightQuestionTable", "project_id = ? and subject_id = ? and exam_id = ?", new String[]{ project_id1,subject_id1,itemId});
						
						Log.v("LM2", "模拟更新update=="+update2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.v("LM", "upZipFile==" + zipFile+ ".....zipFile=="+zipFile);
		}
	}
	
	private static boolean isInside(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
}
