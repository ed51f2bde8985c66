package com.valrora.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.valrora.db.DbManager;

import java.util.Map;

class DeleteWrongListener implements DialogInterface.OnClickListener
{
	final WrongQuestions questions;

	DeleteWrongListener(WrongQuestions questions) {
		this.questions = questions;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		DbManager dbHelper = questions.dbHelper;
		
		long length = dbHelper.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ? and question_no = ?", new String[] {questions.projectId, questions.subjectId, questions.questionType,questions.questionId,(String) questions.currentQuestion.get("num")});
		questions.wrongList = dbHelper.query("ErrorQuestionTable", "project_id=? and subject_id=? and type_id=? and error_count>?", new String[]{ questions.projectId, questions.subjectId, questions.questionType, "2" }, null);
		Log.v("LM3", "menu == "+length);
		Log.v("menu", "删除后的wrongList===" + String.valueOf(questions.wrongList));
		
		if(questions.wrongList.size() == 0)
		{
			questions.titleView.setText("");
			questions.contentLayout.removeAllViews();
		} 
		else 
		{
			questions.app.setWrongBookList(questions.wrongList);
			questions.updateTitle();//显示错题数
			questions.totalCount = questions.wrongList.size();//保存错题总题数
			if(questions.currentIndex < questions.totalCount)
			{
				questions.currentItem = (Map) questions.wrongList.get(questions.currentIndex);
			}
			else
			{
				questions.currentItem = (Map) questions.wrongList.get(questions.currentIndex-1);
			}
			Log.v("menu", "current_question_no===" + questions.currentIndex);
			questions.questionKey = (String) questions.currentItem.get("question");
			Log.v("menu", "question===" + questions.questionKey);
			questions.loadQuestion();
			Log.v("menu", "current_question_map2===" + String.valueOf(questions.currentQuestion));
			questions.showContent();//显示题目
			questions.updateTitleNumbered();//显示当前题号
			questions.showOptions();//显示答案／选项
		}
		Toast.makeText(questions, "删除成功！", Toast.LENGTH_SHORT).show();
	}
}
