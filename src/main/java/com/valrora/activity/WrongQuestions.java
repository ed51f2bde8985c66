/*
 * Lets the user step through the wrong-answer book one question at a time. Each book entry's
 * "question" key is loaded from DbManager into currentQuestion. It is then drawn as title, content
 * and options, and an explanation can be revealed. Navigation changes currentIndex, then reloads
 * and redraws in that order: loadQuestion, updateTitle, showContent, showOptions. A horizontal
 * swipe on the question area does the same as the previous and next buttons.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;
import com.valrora.wigget.OptionsLan;
import com.valrora.wigget.TouchView;

import java.util.List;
import java.util.Map;

public class WrongQuestions extends Activity implements View.OnTouchListener{
	
	TextView titleView;  //题目标题
	LinearLayout contentLayout;		//题目内容
	int currentIndex = 0; 	//题号从0开始
	int totalCount; 		//题目总数
	int questionMode = 1; 	//试卷模式，取自题目类型
	List wrongList;			//错题集题目清单
	Map currentItem; 		//错题集当前题目
	/**
	 * Shared by every added content and option view: full width, height sized to the content.
	 */
	LinearLayout.LayoutParams layoutParams= new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);;
	private LinearLayout explainLayout;
	private ScrollView questionScroll;
	private ScrollView explainScroll;
	private LinearLayout optionsLayout;
	private OptionsLan optionsView;
	private boolean active=true; 
	
	DbManager dbHelper;
	ExamApplication app;
	Map currentQuestion;	//当前题目的数据
	String imageDir; 
	String projectId,subjectId,questionType,questionId,questionKey;
	/**
	 * X of the last ACTION_DOWN, kept so the matching ACTION_UP can measure the swipe distance.
	 */
	private float touchStartX;
	
	/**
	 * Text colour follows the night/day background: black on the gray background, the resource
	 * colour otherwise.
	 */
	private TextView createTextView(String content) {
		TextView textView = new TextView(this);
		//判断颜色
		if(((ExamApplication)getApplication()).getBackgroundRes()==R.color.gray){
			textView.setTextColor(Color.BLACK);
        }else{
        	textView.setTextColor(getResources().getColor(R.color.yejianzi));
        }
		textView.setTextSize(15);
		textView.setText(content);
		return textView;
	}

	private ImageView createImageView(String path) {
		TouchView imageView = new TouchView(this);
		Bitmap bitmap=BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
	//题目头部
	final void updateTitle(){
		StringBuffer sb=new StringBuffer("(");
		// An answer string longer than one character means several right options. For example, ans
		// "AC" at index 2 of 10 gives "(多)第3/10题".
		if(((String)currentQuestion.get("ans")).length()>1){
			sb.append("多").append(")");
		}else{
			sb.append("单").append(")");
		}
		sb.append("第").append(""+(currentIndex+1)).append("/").append(""+totalCount).append("题");
		titleView.setText(sb);
	}
	//显示题目内容
	final void showContent(){
		// dtype "2" shows the question as a set of page images instead of separate question and
		// stem views.
		if("2".equals(currentQuestion.get("dtype"))){
			contentLayout.removeAllViews();
			showPageImages();
		}else{
			showQuestionViews();
		}
	}
	
	//显示解析
		private void showExplain(){
			explainScroll.setVisibility(View.VISIBLE);
			explainLayout.removeAllViews();
			View explainView = null;
			// The explanation is shown as text only when expType is "txt". Otherwise, including a
			// missing expType, the explain value is read as an image file name under imageDir.
			if(currentQuestion.get("expType")!=null&&((String) currentQuestion.get("expType")).equals("txt")){
				explainView = createTextView((String) currentQuestion.get("explain"));
				Log.i("sql2", currentIndex+"---解析---是文本-------");
			}else{
				explainView = createImageView(imageDir+"/"+(String) currentQuestion.get("explain"));
				Log.i("sql2", currentIndex+"---解析---是图片-------"+imageDir+"/"+(String) currentQuestion.get("explain"));
			}
			if(explainView != null){
				explainLayout.addView(explainView);
			}
		}
		
		//显示题目内容
		private void showQuestionViews(){
			contentLayout.removeAllViews();
			View contentView = null;
			// A stem is drawn only when tag is present and not "0". Its tag_type picks text ("1")
			// or image ("2"), and any other type adds no stem.
			if(currentQuestion.get("tag")!=null&&!((String) currentQuestion.get("tag")).equals("0")){
				String tagType = (String) currentQuestion.get("tag_type");
				if ("1".equals(tagType)) {
					contentView = createTextView((String) currentQuestion.get("tag_content"));
					Log.i("sql2", currentIndex+"------有题干，是文本-------");
				} else if ("2".equals(tagType)) {
					contentView = createImageView(imageDir+"/"+(String) currentQuestion.get("tag_content"));
					Log.i("sql2", currentIndex+"------有题干，是图片-------"+imageDir+"/"+(String) currentQuestion.get("tag_content"));
				}
			}
			if(contentView!= null){
				contentLayout.addView(contentView, layoutParams);
			}
			
		View questionView = null;
		if(currentQuestion.get("queType")!=null&&((String) currentQuestion.get("queType")).equals("txt")){
			questionView = createTextView((String) currentQuestion.get("question"));
			Log.i("sql2", currentIndex+"------是文本-------");
		}else{
			questionView = createImageView(imageDir+"/"+(String) currentQuestion.get("question"));
			Log.i("sql2", currentIndex+"------是图片-------"+imageDir+"/"+(String) currentQuestion.get("question"));
		}
		if(questionView != null){
			contentLayout.addView(questionView, layoutParams);
		}
		
	}
	
	//显示以图片形式展示的内容
	private void showPageImages(){
		String imageUrl = (String) currentQuestion.get("page");
		Log.v("menu", "imageUrl=="+imageUrl);
		// The page value is expected to end with a separator. The last character is dropped before
		// splitting on "|", so "a.png|b.png|" gives two images.
		String[] imageUrlArray = imageUrl.substring(0, imageUrl.length()-1).split("\\|"); 
		ExamUtils.addImageViews(contentLayout,imageUrlArray.length,this,imageUrlArray);
	}
	
	final void showOptions(){
		optionsLayout.removeAllViews();
		// OptionsLan shows the options from "sel" and holds the picked answer in its view tag,
		// which answerOK reads later.
		optionsView = new OptionsLan(this,(String)currentQuestion.get("sel"),(String)currentQuestion.get("ans"),true,"");
		optionsLayout.addView(optionsView, layoutParams);
	}
	
	//显示题目头部
	final void updateTitleNumbered(){
		StringBuffer tbuf=new StringBuffer("(");
		if(((String)currentQuestion.get("ans")).length()>1){
			tbuf.append("多").append(")");
		}else{
			tbuf.append("单").append(")");
		}
		// Index 0 and index 1 both show as question 1 here, while other indexes print currentIndex
		// without adding one.
		if(currentIndex==0){
			tbuf.append("第").append(""+(1)).append("/").append(""+totalCount).append("题");
		}else{
			tbuf.append("第").append(""+(currentIndex)).append("/").append(""+totalCount).append("题");
		}
		titleView.setText(tbuf);
	}
	/**
	 * 判断答案是否正确
	 */
	private boolean isSameAnswer(String left,String right){
		boolean comparison = false;
		// A null pick is treated as "", so it never matches a real answer. A null right side
		// always returns false.
		if(left==null){
			left = "";
		}
		if(left.equals(right)){
			comparison = true;
		}
		return comparison;
	}

	
	//初始化元素
	private void initViews() {
		titleView=(TextView)findViewById(R.id.title2);
		contentLayout=(LinearLayout)findViewById(R.id.rl_webview2);
		explainScroll=(ScrollView)findViewById(R.id.jiexi_lan2);
		
		questionScroll = (ScrollView)findViewById(R.id.scrollView22);
		explainLayout = (LinearLayout)findViewById(R.id.jiexi_content2);
		optionsLayout = (LinearLayout)findViewById(R.id.ll_bottom22);
		
		dbHelper=new DbManager(this);
		questionScroll.setOnTouchListener(this);
		
		// app must already be set, which onCreate does before calling this. With an empty list
		// nothing is loaded and totalCount stays 0.
		wrongList=app.getWrongBookList();
		Log.v("menu", "wrongList==="+wrongList);
		if (wrongList.size()!= 0) {
			currentItem = (Map) wrongList.get(currentIndex);
			Log.i("sql2", currentIndex+" 题目"+currentItem+"\n\n\n");
			totalCount = wrongList.size();
			// The intent flags are kept only until loadQuestion replaces questionMode with the
			// question's own type.
			questionMode = this.getIntent().getFlags();
			
			questionKey = (String) currentItem.get("question");
			loadQuestion();
			updateTitle();
			showContent();
			showOptions();
			
			
		}
	}

	//取出题目数据及其所属试卷
	final void loadQuestion(){
		// Everything later reads currentQuestion, so this must run before the title, content and
		// options are drawn. Integer.parseInt throws when the stored type is not numeric.
		currentQuestion = (Map) dbHelper.loadObject(questionKey);
		projectId = (String)currentQuestion.get("pid");
		subjectId = (String)currentQuestion.get("sid");
		questionType = (String)currentQuestion.get("type");
		questionId = (String)currentQuestion.get("id");
		questionMode = Integer.parseInt(questionType);
		// Images for a question are looked up under the save path, grouped by project, subject,
		// type and question id.
		imageDir = ExamUtils.getSavePath()+"venci/"+projectId+"/"+subjectId+"/"+questionType+"/"+questionId;
	}

	// 向左滑为下一页，向右滑为上一页
		private void handleSwipe(float offsetX) {
			// The swipe must exceed 50 pixels either way. For example, a press at x=300 and
			// release at x=200 gives -100, which moves to the next question.
			if(offsetX>50){
				periousQuestion(null);
			}else if(offsetX<-50){
				followQuestion(null);
			}
			
		}
	public void answerOK(View view){
		showExplain();
		// The sound picked depends on whether the selection matches "ans". Each player gets
		// AnswerQuestion2.releasePlayer as its completion listener, and the correct options are
		// shown afterwards either way.
		if(!isSameAnswer((String)optionsView.getTag(), (String)currentQuestion.get("ans"))){
			MediaPlayer mPlayer = MediaPlayer.create(this,R.raw.wrong);
			mPlayer.setOnCompletionListener(AnswerQuestion2.releasePlayer);
			mPlayer.start();
		}else{
			MediaPlayer mPlayer = MediaPlayer.create(this,R.raw.right);
			mPlayer.setOnCompletionListener(AnswerQuestion2.releasePlayer);
			mPlayer.start();
		}
		optionsView.showAnswers();
	}
		//下一题
		public void followQuestion(View view){
			currentIndex++;
			Log.v("LM2", "大小current_question_no=="+currentIndex);
			// Past the last question the increment is undone, so currentIndex stays at
			// totalCount-1 and the view is unchanged.
			if(currentIndex<totalCount){
			currentItem=(Map) wrongList.get(currentIndex);
			questionKey = (String) currentItem.get("question");
			loadQuestion();
			Log.i("sql2", currentIndex+" 题目"+currentItem+"\n\n\n");
			// The explanation from the previous question is hidden before the new one is drawn.
			explainScroll.setVisibility(View.GONE);
			updateTitle();
			showContent();
			showOptions();
		}else{
			//已是最后一题，题号不再增加
			currentIndex--;
		}
			
		}
		
		//删除错题确认
		public void learnWell(View view){
			// Deletion happens only through DeleteWrongListener when the user confirms. Cancel
			// just closes the dialog.
			new AlertDialog.Builder(WrongQuestions.this).setTitle("删除").setMessage("您确认要删除此题吗？").setPositiveButton("确定",new DeleteWrongListener(this)).setNegativeButton("取消",null).create().show();
			}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question);
		// setTheme runs after setContentView here.
		setTheme(R.style.AnswerQuestionTheme);
		app=(ExamApplication)getApplication();
		initViews();	
	}
	protected void onPause(){
		super.onPause();
	}
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		//判断颜色
		if(((ExamApplication)getApplication()).getBackgroundRes()==R.color.gray){
			getWindow().setBackgroundDrawableResource(R.color.gray2);
        }else{
        	getWindow().setBackgroundDrawableResource(R.color.green);	
        }
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	touchStartX = event.getX();
        	Log.e("LM2", "onTouch() downX="+touchStartX);
            break;
            // 手指抬起时按水平位移翻题
        case MotionEvent.ACTION_UP:
        	float upX = event.getX();
        	Log.e("LM2", "move x="+ (upX-touchStartX));
            handleSwipe(upX-touchStartX);
            break;
        }

        // Returning false leaves the event to the ScrollView, so vertical scrolling keeps working
        // alongside swipe detection.
        return false;
	}
	
	
	public void periousQuestion(View view){
		// At the first question nothing happens, so the index never goes below 0.
		if(currentIndex>0){
			currentIndex--;
			currentItem=(Map) wrongList.get(currentIndex);
			questionKey = (String) currentItem.get("question");
			loadQuestion();
			Log.i("sql2", currentIndex+" 题目"+currentItem+"\n\n\n");
			explainScroll.setVisibility(View.GONE);
			updateTitle();
			showContent();
			showOptions();
		}
	}
	
	
}
