/*
 * On a dialog click, stores the quiz state of AnswerQuestion2 in ExamStateTable, then calls
 * submitIfNeeded and closes the quiz. The row is keyed by project, subject, type and exam. It
 * holds the current index, the visible timer text, the selected answers and the right count. An
 * existing row is updated and also gets a JSON summary of earlier questions. Without a row, one is
 * inserted only when the quiz is not at its last question.
 */
package com.valrora.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SaveStateListener implements DialogInterface.OnClickListener
{
	final AnswerQuestion2 quiz;

	SaveStateListener(AnswerQuestion2 quiz) {
		this.quiz = quiz;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		ContentValues values = new ContentValues();
		
		String examTime = "";
		// The time is saved only while the timer view is not GONE; otherwise an empty string is
		// stored.
		if(this.quiz.timeText.getVisibility() != View.GONE)
		{
			examTime = this.quiz.timeText.getText().toString();
		}
		
		
		values.put("project_id", this.quiz.projectId);
		values.put("subject_id", this.quiz.subjectId);
		values.put("type_id", this.quiz.typeText);
		values.put("exam_id", this.quiz.examId);
		values.put("ques_name", this.quiz.examName);
		values.put("currentNo", this.quiz.currentIndex);
		values.put("examTime", examTime);
		values.put("youSelecter", this.quiz.selectedAnswers.toString());
		values.put("rightSum", this.quiz.rightCount);
		
		Log.v("LM", "选择的所有选项youSelecter=="+this.quiz.selectedAnswers.toString()+".....答对的个数rightSum=="+this.quiz.rightCount);
		
		List list = this.quiz.dbHelper.query("ExamStateTable", "project_id = ? and subject_id = ? and type_id = ? and exam_id = ?", new String[] {this.quiz.projectId, this.quiz.subjectId, this.quiz.typeText, this.quiz.examId}, null);
		// The branch depends on whether a state row already exists for this exam.
		if(list.size() > 0)
		{
			String stateId = (String) ((Map) list.get(0)).get("id");
			// The loop runs from 1 up to but not including currentIndex. For currentIndex 4, it
			// records entries 1, 2 and 3, and entry 0 is not included.
			for(int k = 1; k < this.quiz.currentIndex; k++)
			{
				JSONObject json = new JSONObject();
				Map content = (HashMap) this.quiz.questions.get(k);
				String num = (String) content.get("num");
				String ch = (String) content.get("ch");
				
				try 
				{
					
					json.put("num", num);
					json.put("ch", ch);
					
					// res is 1 when "ans" equals "selectionAnswer", and 0 otherwise.
					if(((String)content.get("ans")).equals(content.get("selectionAnswer"))){
						json.put("res", 1);
					}else{
						json.put("res", 0);
					}
					
					this.quiz.resultArray.put(json);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			String jStr = "";
			// For type "2" or "3", the summary is saved as an empty string.
			if(!this.quiz.typeText.equals("2") && !this.quiz.typeText.equals("3"))
			{
				jStr = this.quiz.resultArray.toString();
			}
			
			values.put("que", jStr);
			
			Log.v("LM3", "  que==="+jStr);
			
			this.quiz.dbHelper.update("ExamStateTable", values, "id = ?", new String[] {stateId});
			Log.v("LM", "更新－－当前存入的题号=="+this.quiz.currentIndex);
		}
		else if(this.quiz.currentIndex != this.quiz.questionCount)
		{
			Log.v("LM", "添加－－当前存入的题号=="+this.quiz.currentIndex);
			values.put("que", "");
			
			long length = this.quiz.dbHelper.insert("ExamStateTable", values);
			Log.v("LM3", "  stateId==="+length);
		}
		// Runs on every branch, before finish closes the screen.
		this.quiz.submitIfNeeded();
		this.quiz.finish();
	}
}
