/*
 * Handles an exam download's messages on the UI thread: what 1 updates the percentage, what 2 (zip
 * path in obj) installs the download, and other codes are ignored. Installing unpacks the zip into
 * a per-item folder under venci/project/subject/category. It then decrypts and parses that
 * folder's test.xml through ExamUtils with the activity's dbHelper, and records the item in the
 * table chosen by the screen title. When dataLoaded is set, the existing row is updated and that
 * exam's stored answer, error and right-question records are deleted; otherwise a new row is
 * inserted.
 */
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
	/**
	 * dataLoaded starts false and is package-visible. Whoever builds the handler must set it
	 * before the completion message arrives for the update branch to run.
	 */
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
			int percent = msg.arg1;
			progressBar.setProgress(percent);
			statusView.setText(percent + "%");
			Log.v("LM2", "正在下载中。。。。x=="+percent);
		}
		else if(msg.what == 2)
		{
			String zipFile = (String) msg.obj;
			
			//得到当前下载内容存放目录
			ExamApplication app = (ExamApplication) adapter.activity.getApplication();
			// The ids are read from the application when the download finishes. The pid, sid and
			// type passed in are only logged.
			String projectId = app.getProjectId();//得到该科目的专业id
			String subjectId = app.getSubjectId();//得到该专业的科目id
			String categoryId = app.getCategoryId();//得到分类id
			try 
			{
				//解压到的文件夹
				String unzipPath = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+itemId ;
				String baseDir = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId;
				// Both paths are resolved canonically, and the item folder must lie strictly
				// inside the category folder. An itemId such as ../x, or an empty one, is
				// therefore rejected before anything is unpacked; the IOException goes to the
				// catch below and nothing is written.
				if(!isInside(new File(baseDir), new File(unzipPath)))
				{
					throw new IOException("Invalid item id: " + itemId);
				}
				ExamUtils.unzipArchive(zipFile, unzipPath);//解压到的文件夹
				
				Log.v("menu", "比较＝＝.."+"projectId=="+projectId+"....subjectId=="+subjectId+"....categoryId=="+categoryId+"...pid="+pid+"....sid=="+sid+"...type=="+type);
					
				String cipherText =  ExamUtils.readFileToString(ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+itemId+"/"+"test.xml");
				
				Log.v("menu", "密文＝＝＝" + cipherText);
				String examXml = ExamUtils.decryptDes(cipherText, "CHANGEME");
				// parseExamXml runs inside this log statement with the activity's dbHelper, so
				// deleting the line would also drop that call.
				Log.v("menu", "密文list＝＝" +  ExamUtils.parseExamXml(examXml,adapter.activity.dbHelper));
				
				DbManager db = new DbManager(adapter.activity);
				// The table is chosen by comparing the title view's text with two fixed titles,
				// selecting ChapterExercisesTable or ZhentiExamTable. Any other title falls
				// through to MockExamTable.
				if(adapter.activity.titleView.getText().equals("章节练习")){
					ContentValues cv = new ContentValues();//实例化ContentValues  
					cv.put("ChapterExercises_id", itemId);//添加编号到表里
					cv.put("ChapterExercises_name", name);//添加书籍名称到表里
					// The stored url points at test.xml inside the unpacked folder, e.g.
					// .../venci/1/12/3/55/test.xml for item 55 under project 1, subject 12,
					// category 3.
					String url = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+itemId+"/test.xml";
					cv.put("ChapterExercises_url", url);//添加本地地址到表里
					cv.put("ChapterExercises_ver", version);//添加版本到表里
					cv.put("project_id", projectId);
					cv.put("subject_id", subjectId);
					
					//有更新时覆盖原记录并删除相关答题记录，否则新增记录
					if(!dataLoaded){
						long rowId = db.insert("ChapterExercisesTable", cv);
						Log.v("LM2", "章节插入length=="+rowId);
					}else{
						long updatedRows = db.update("ChapterExercisesTable", cv,"ChapterExercises_id = ?", new String[]{itemId});
						
						// Answer and error records are matched on type_id as well as the ids,
						// while RightQuestionTable is matched without the category.
						db.delete("AnswerResultsTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ projectId,subjectId,categoryId,itemId});
						db.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ projectId,subjectId,categoryId,itemId});
						db.delete("RightQuestionTable", "project_id = ? and subject_id = ? and exam_id = ?", new String[]{ projectId,subjectId,itemId});
						
						Log.v("LM2", "章节更新update=="+updatedRows);
					}
					
				}else if(adapter.activity.titleView.getText().equals("真题题库")){
					ContentValues cv = new ContentValues();//实例化ContentValues  
					cv.put("ZhentiExam_id", itemId);//添加编号到表里
					cv.put("ZhentiExam_name", name);//添加书籍名称到表里
					String url = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+itemId+"/test.xml";
					cv.put("ZhentiExam_url", url);//添加本地地址到表里
					cv.put("ZhentiExam_ver", version);//添加版本到表里
					cv.put("project_id", projectId);
					cv.put("subject_id", subjectId);
					
					//有更新时覆盖原记录并删除相关答题记录，否则新增记录
					if(!dataLoaded){
						long rowId = db.insert("ZhentiExamTable", cv);
						Log.v("LM2", "真题插入length=="+rowId);
					}else{
						long updatedRows = db.update("ZhentiExamTable", cv, "ZhentiExam_id = ?", new String[]{itemId});
						
						db.delete("AnswerResultsTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ projectId,subjectId,categoryId,itemId});
						db.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ projectId,subjectId,categoryId,itemId});
						db.delete("RightQuestionTable", "project_id = ? and subject_id = ? and exam_id = ?", new String[]{ projectId,subjectId,itemId});
						
						Log.v("LM2", "真题更新update=="+updatedRows);
					}
				}else{
					ContentValues cv = new ContentValues();//实例化ContentValues  
					cv.put("MockExam_id", itemId);//添加编号到表里
					cv.put("MockExam_name", name);//添加书籍名称到表里
					String url = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+categoryId+"/"+itemId+"/test.xml";
					cv.put("MockExam_url", url);//添加本地地址到表里
					cv.put("MockExam_ver", version);//添加版本到表里
					cv.put("project_id", projectId);
					cv.put("subject_id", subjectId);
					
					//有更新时覆盖原记录并删除相关答题记录，否则新增记录
					if(!dataLoaded){
						long rowId = db.insert("MockExamTable", cv);
						Log.v("LM2", "模拟插入length=="+rowId);
					}else{
						long updatedRows = db.update("MockExamTable", cv, "MockExam_id = ?", new String[]{itemId});
						
						db.delete("AnswerResultsTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ projectId,subjectId,categoryId,itemId});
						db.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[]{ projectId,subjectId,categoryId,itemId});
						db.delete("RightQuestionTable", "project_id = ? and subject_id = ? and exam_id = ?", new String[]{ projectId,subjectId,itemId});
						
						Log.v("LM2", "模拟更新update=="+updatedRows);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.v("LM", "upZipFile==" + zipFile+ ".....zipFile=="+zipFile);
		}
	}
	
	/**
	 * Compares canonical paths with a separator appended to the base. A sibling such as .../3x is
	 * not taken as inside .../3, and the base folder itself does not count as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
}
