/*
 * Deletes the question currently shown in the wrong-question view from ErrorQuestionTable when a
 * dialog button is pressed, then re-reads the remaining entries and redraws the screen from them.
 * All state lives on the WrongQuestions activity: this listener overwrites its list, count and
 * current item fields, then calls the activity's load and show methods.
 */
package com.valrora.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.valrora.db.DbManager;

import java.util.Map;

class DeleteWrongListener implements DialogInterface.OnClickListener
{
	final WrongQuestions activity;

	DeleteWrongListener(WrongQuestions activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		DbManager dbHelper = activity.dbHelper;
		
		// The row is matched on project, subject, type, exam and the current question's "num", so
		// only that question is removed. The returned count is only logged.
		long length = dbHelper.delete("ErrorQuestionTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ? and question_no = ?", new String[] {activity.projectId, activity.subjectId, activity.questionType,activity.questionId,(String) activity.currentQuestion.get("num")});
		// Only rows with error_count above 2 are re-read, so the list and its size already reflect
		// the deletion.
		activity.wrongList = dbHelper.query("ErrorQuestionTable", "project_id=? and subject_id=? and type_id=? and error_count>?", new String[]{ activity.projectId, activity.subjectId, activity.questionType, "2" }, null);
		Log.v("LM3", "menu == "+length);
		Log.v("menu", "删除后的wrongList===" + String.valueOf(activity.wrongList));
		
		// With nothing left, the title and content are cleared and no question is loaded.
		if(activity.wrongList.size() == 0)
		{
			activity.titleView.setText("");
			activity.contentLayout.removeAllViews();
		} 
		else 
		{
			activity.app.setWrongBookList(activity.wrongList);
			activity.updateTitle();//显示错题数
			activity.totalCount = activity.wrongList.size();//保存错题总题数
			// If the deleted entry was the last one, currentIndex now equals the new total, so the
			// previous entry is shown. For example, index 3 in a list that shrank to 3 shows entry
			// 2.
			if(activity.currentIndex < activity.totalCount)
			{
				activity.currentItem = (Map) activity.wrongList.get(activity.currentIndex);
			}
			else
			{
				activity.currentItem = (Map) activity.wrongList.get(activity.currentIndex-1);
			}
			Log.v("menu", "current_question_no===" + activity.currentIndex);
			// questionKey is taken from the newly chosen entry before loadQuestion runs.
			activity.questionKey = (String) activity.currentItem.get("question");
			Log.v("menu", "question===" + activity.questionKey);
			activity.loadQuestion();
			Log.v("menu", "current_question_map2===" + String.valueOf(activity.currentQuestion));
			activity.showContent();//显示题目
			activity.updateTitleNumbered();//显示当前题号
			activity.showOptions();//显示答案／选项
		}
		Toast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
	}
}
