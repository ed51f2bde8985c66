/*
 * Runs one exam session: it loads the question list from the application object, restores saved
 * progress from ExamStateTable, starts a countdown for timed types, and draws the question body,
 * options and explanation into layout containers. Entry 0 of the list carries paper-level fields
 * such as "dtype" and "page", and real questions start at index 1. Buttons and horizontal swipes
 * move currentIndex and then redraw in the order updateTitle, showQuestionBody, showOptions.
 * Answers go into each question map under "selectionAnswer" and into selectedAnswers as
 * "_"-terminated entries, while scoreQuestion keeps per-question error counts in the database. A
 * broadcast receiver keeps the clock text across an incoming call.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;
import com.valrora.wigget.OptionsLan;
import com.valrora.wigget.TouchView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 答题 */
public class AnswerQuestion2 extends Activity implements View.OnTouchListener {

	/**
	 * Seconds part of the clock; initViews parses its current text with Long.parseLong as the
	 * starting seconds, so the layout must give it a numeric text.
	 */
	TextView timeTextSecond;
	private TextView leftTimeText;
	private LinearLayout questionContainer;

	private LinearLayout explainContent;
	private LinearLayout bottomLayout;
	TextView timeText;

	private Button answerButton;
	private int imageWidth;
	private int imageHeight;
	ExamApplication app;
	private TextView titleView;
	/**
	 * Starts at 1 because entry 0 of the question list holds paper-level data, not a question.
	 */
	int currentIndex = 1;

	private int examType = 1;// 科目类型

	private float downX;
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * These four mode fields change together only in skipMode: practice is reviewMode false,
	 * showAnswerMode false, normalMode true, modeStep 1, and review is the opposite values with
	 * modeStep 2.
	 */
	private boolean reviewMode = false;
	private boolean showAnswerMode = false;
	String subjectId, typeText, projectId, examName, examId;
	private String examTime;
	/**
	 * Each answer is appended followed by "_", for example "A_BC_"; periousQuestion trims the last
	 * entry.
	 */
	StringBuffer selectedAnswers;
	private int modeStep = 1;
	private boolean normalMode = true;
	JSONArray resultArray;
	private int imageOrigWidth;
	private int imageOrigHeight;
	private ScrollView explainScroll;
	private ScrollView contentScroll;
	private String imageDir;
	private ExamCountdownTimer timer;
	private long totalSeconds = 0;
	private TouchView touchView;
	List questions;
	private List examRecords;
	TelephonyManager telephonyManager;
	/**
	 * questionCount is the list size minus entry 0; inCall is 1 from a ringing call until the
	 * phone goes idle; rightCount counts answers newly written to RightQuestionTable.
	 */
	int questionCount, inCall = 0, rightCount = 0;
	HashMap currentQuestion;
	/**
	 * Grows by one entry on each scoreQuestion call that finds the answer wrong, and is handed to
	 * the application after every call.
	 */
	List wrongQuestions = new ArrayList();// 答错的题
	DbManager dbHelper;
	private PhoneStateReceiver phoneStateReceiver;
	List answeredQuestions = new ArrayList();
	private long minutes;
	private long seconds;
	private boolean timeRestored = false;

	private OptionsLan optionsView;
	/**
	 * Filled by calculateScore with one {num, ch} object for each question that scored zero or
	 * less.
	 */
	JSONArray wrongNos;
	String correctRate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_question2);
		this.setTheme(R.style.AnswerQuestionTheme);
		app = (ExamApplication) getApplication();
		selectedAnswers = new StringBuffer();
		Log.v("LM", "sb");
		// setContentView must run first, because initViews looks up every view by id and ends by
		// drawing the first question.
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		phoneStateReceiver = new PhoneStateReceiver(this);
		// Registered here and unregistered in onDestroy, so call-state changes are seen only while
		// this activity exists.
		this.registerReceiver(phoneStateReceiver, filter);
		// scoreQuestion writes serialized question files into this directory, so it is created up
		// front.
		File file = new File(ExamUtils.getSavePath()+"venci/serial");
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (phoneStateReceiver!=null) {
			unregisterReceiver(phoneStateReceiver);
		}
	}
	/**
	 * Binds the views, loads the questions, derives the image folder from the first question's
	 * fields, restores any saved state, starts the timer and draws the current question.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		timeTextSecond = (TextView) findViewById(R.id.tv_time2);
		timeText = (TextView) findViewById(R.id.tv_time);
		leftTimeText = (TextView) findViewById(R.id.left_time);

		questionContainer = (LinearLayout) findViewById(R.id.rl_webview);
		explainScroll = (ScrollView) findViewById(R.id.jiexi_lan);
		contentScroll = (ScrollView) findViewById(R.id.scrollView);
		explainContent = (LinearLayout) findViewById(R.id.jiexi_content);

		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		answerButton = (Button) findViewById(R.id.bt_answer);
		telephonyManager = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		resultArray = new JSONArray();
		questions = app.getQuestionList();
		// The first question supplies pid, sid, type, name and id for the whole exam, so all
		// questions are assumed to share them.
		currentQuestion = (HashMap) questions.get(currentIndex);
		Log.i("sql2", currentIndex +" 题目" +currentQuestion +"\n\n\n");
		// With 101 list entries this gives 100, shown as "/100" in the title.
		questionCount = questions.size() - 1;
		app.setQuestionCount(questionCount);
		// This value is replaced further down by the parsed "type" field, so the intent flags do
		// not outlast this method.
		examType = getIntent().getFlags();
		projectId = (String) currentQuestion.get("pid");
		subjectId = (String) currentQuestion.get("sid");
		typeText = (String) currentQuestion.get("type");// 科目的类型（1，科一……）
		examName = (String) currentQuestion.get("name");
		examId = (String) currentQuestion.get("id");
		examType = Integer.parseInt(typeText);// 科目类型
		// For pid "p1", sid "s2", type 3 and id "e4" this yields savePath + "venci/p1/s2/3/e4";
		// every image file name is resolved against it.
		imageDir = ExamUtils.getSavePath() + "venci/" + projectId + "/"
				+ subjectId + "/" + examType + "/" + examId;
		dbHelper = new DbManager(this);
		// A matching row means the exam was left earlier and is resumed; no row means a fresh
		// start.
		examRecords = dbHelper.query("ExamStateTable",
				"project_id = ? and subject_id = ? and type_id = ? and exam_id = ?",
				new String[] { projectId, subjectId, typeText, examId }, null);
		// Types "1" and "2" run without a clock. No saved state: other types start from the
		// question's "time" in minutes plus the seconds already shown on screen.
		if (typeText.equals("1") || typeText.equals("2")) {
			timeText.setVisibility(View.GONE);
			leftTimeText.setVisibility(View.GONE);
		}
		if (examRecords.size() == 0) {
			if (!typeText.equals("1") && !typeText.equals("2")) {
				examTime = (String) currentQuestion.get("time");
				timeText.setText("时间:" + examTime);
				// For "time" "45" and a second text of "0", the timer below gets 45 × 60 + 0 =
				// 2700 seconds.
				String sec = timeTextSecond.getText().toString();
				minutes = Long.parseLong(examTime);
				seconds = Long.parseLong(sec);
			}
		} else {
			// With no rightSum the saved currentNo is used as is; otherwise rightSum is
			// subtracted, so currentNo 30 with rightSum 10 resumes at index 20.
			String rightSum = (String) ((Map) examRecords.get(0)).get("rightSum");
			if (rightSum.equals("")) {
				currentIndex = Integer.parseInt((String) ((Map) examRecords.get(0))
						.get("currentNo"));
				currentQuestion = (HashMap) questions.get(currentIndex);
			} else {
				currentIndex = Integer.parseInt((String) ((Map) examRecords.get(0))
						.get("currentNo"))
						- Integer.parseInt(rightSum);// 当前题号-答对的题量
				// When currentNo equals rightSum the index becomes 0, which is the paper entry, so
				// question 1 is shown instead; updateTitle also prints 1 in this case.
				if (currentIndex == 0) {
					currentQuestion = (HashMap) questions.get(1);
				} else {
					currentQuestion = (HashMap) questions.get(currentIndex);
				}
			}
			// 上次已选择的答案
			String subNos = (String) ((Map) examRecords.get(0)).get("youSelecter");
			Log.v("LM", "...查库上次选择的答案nos==" + subNos);
			// The stored time keeps the prefix written by the fresh-start branch; substring(3)
			// skips its three characters, so a saved text ending in "45" gives 45 minutes.
			examTime = (String) ((Map) examRecords.get(0)).get("examTime");
			// 考试时间
			if (!examTime.equals("")) {
				timeRestored = true;
				timeText.setText(examTime);
				minutes = Long.parseLong(examTime.substring(3, examTime
						.length()));// 分
				String sec = timeTextSecond.getText().toString();// 秒
				seconds = Long.parseLong(sec);
			}
			if (!subNos.equals("")) {
				// Removes the trailing "_" so single and multiple answers can be told apart by
				// length.
				subNos = subNos.substring(0, subNos.length() - 1);
				// A single letter is copied to every question before the current one: currentIndex
				// 4 with "A" gives questions 1 to 3 the answer "A" and selectedAnswers "A_A_A_".
				if (subNos.length() == 1) {// 只有一个答案
					for (int i = 0; i < currentIndex - 1; i++) {
						Log.v("LM", "subNos只有一个");
						((HashMap) questions.get(i + 1)).put("selectionAnswer",
								subNos);
						selectedAnswers.append(subNos).append("_");
					}
				} else {
					try {
						// Entry i goes to question i + 1; if there are more entries than
						// questions, the out-of-range get throws, the catch logs it, and the
						// entries already assigned remain.
						String[] arr = subNos.split("_");// 多个答案
						for (int i = 0; i < arr.length; i++) {
							Log.v("LM", "subNos有多个＝＝" + arr.length
									+ "...current_question_no==" + currentIndex);
							Log.v("LM", "list.size()==" + questions.size()
									+ "   i+1===" + (i + 1));
							((HashMap) questions.get(i + 1)).put(
									"selectionAnswer", arr[i]);
							selectedAnswers.append(arr[i]).append("_");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// If neither branch set the clock (types "1" and "2", or an empty saved time), minutes and
		// seconds stay 0 and the timer gets zero milliseconds.
		totalSeconds = minutes * 60 + seconds;
		// Receives the total in milliseconds and a tick of 1000 ms.
		timer = new ExamCountdownTimer(this, (totalSeconds) * 1000, 1000);
		timer.start();
		// The scroll view reports raw touches so onTouch can turn horizontal swipes into
		// navigation.
		contentScroll.setOnTouchListener(this);
		updateTitle();
		showQuestionBody();// 当前题文字页
		showOptions();
	}

	/**
	 * Builds a title such as "(多)第3/100题": multiple-choice when the correct answer "ans" has more
	 * than one character, otherwise single; index 0 is printed as 1.
	 */
	private void updateTitle() {
		StringBuffer sb = new StringBuffer("("); //(多)第1/100题
		Log.v("menu",  "show title=======" +currentQuestion);
		if (((String) currentQuestion.get("ans")).length()>1) {
			sb.append("多").append(")");
		} else {
			sb.append("单").append(")");
		}
		if(currentIndex==0){
			sb.append("第").append("1").append("/").append(""+questionCount).append("题");
			
		}else{
			sb.append("第").append(""+currentIndex).append("/").append(""+questionCount).append("题");
		}
		titleView.setText(sb);
	}

	/**
	 * When entry 0 has "dtype" "2", the paper is shown as page images that are added only once and
	 * stay while navigating; otherwise the current question's own content is rebuilt on each move.
	 */
	private void showQuestionBody() {
		if ("2".equals(((Map<String, Object>) questions.get(0)).get("dtype"))) {// 先看图片考试还是文本考试
			if (questionContainer.getChildCount() <= 0) {// 还没有添加图片时才添加
				showImages();
			}
		} else {
			showQuestionContent();
		}
	}

	/**
	 * Clears the container first so only the current question's explanation shows; "expType" "txt"
	 * gives text, anything else, including a missing value, is treated as an image file under
	 * imageDir.
	 */
	private void showExplain() {
		explainScroll.setVisibility(View.VISIBLE);
		explainContent.removeAllViews();
		View view = null;
		if (currentQuestion.get("expType") != null
				&& ((String) currentQuestion.get("expType")).equals("txt")) {// 文本解析
			view = createTextView((String) currentQuestion.get("explain"));
			Log.i("sql2",""+currentIndex+"---解析---是文本-------");
		} else {// 图片解析
			view = createImageView(imageDir + "/"
					+ (String) currentQuestion.get("explain"));
			Log.i("sql2",""+currentIndex+"---解析---是图片-------"+imageDir + "/"
					+ (String) currentQuestion.get("explain") );
		}
		if (view != null) {
			explainContent.addView(view);
		}
	}
	/**
	 * Draws an optional stem first, present when "tag" is set and not "0", with "tag_type" "1" for
	 * text and "2" for an image; any other tag_type adds no stem.
	 */
	private void showQuestionContent() {
		questionContainer.removeAllViews();
		View view = null;
		if (currentQuestion.get("tag") != null
				&& !((String) currentQuestion.get("tag")).equals("0")) {// 有子题干
			String tagContentType = (String) currentQuestion.get("tag_type");// 图文
			if ("1".equals(tagContentType)) {
				view = createTextView((String) currentQuestion.get("tag_content"));
				Log.i("sql2",""+currentIndex+"------有题干，是文本-------");
			} else if ("2".equals(tagContentType)) {
				view = createImageView(imageDir
						+ "/"
						+ (String) currentQuestion.get("tag_content"));
				Log.i("sql2",""+currentIndex+"------有题干，是图片-------"+imageDir
						+ "/"
						+ (String) currentQuestion.get("tag_content"));
			}
		}
		if (view != null) {
			questionContainer.addView(view, layoutParams);
		}
		// Reset so a stem view cannot be added a second time if the question view is not created.
		view = null;
		// "queType" "txt" gives a text view; any other value makes the question an image file
		// under imageDir.
		if (currentQuestion.get("queType") != null
				&& ((String) currentQuestion.get("queType")).equals("txt")) {// 文本题
			view = createTextView((String) currentQuestion.get("question"));
			Log.i("sql2",""+currentIndex+"------是文本-------");
		} else {// 图片题
			view = createImageView(imageDir + "/"
					+ (String) currentQuestion.get("question"));
			Log.i("sql2",""+currentIndex+"------是图片-------"+imageDir + "/"
					+ (String) currentQuestion.get("question"));
		}
		if (view != null) {
			questionContainer.addView(view, layoutParams);
		}
	}

	/**
	 * Each call replaces touchView, so it always refers to the most recently created image; the
	 * size read here is what handleSwipe compares against to decide whether the image was zoomed.
	 */
	private ImageView createImageView(String imageSrc) {
		touchView = new TouchView(this);
		imageOrigWidth = touchView.getWidth();
		imageOrigHeight = touchView.getHeight();
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
		// view without an image.
		Bitmap bitmap = BitmapFactory.decodeFile(imageSrc);
		touchView.setImageBitmap(bitmap);
		return touchView;
	}
	private TextView createTextView(String text) {
		TextView textView = new TextView(this);
		// Text colour follows the application's background choice, matching the window background
		// set in onResume.
		if(((ExamApplication)getApplication()).getBackgroundRes()==R.color.gray){
			textView.setTextColor(Color.BLACK);
		}else
			textView.setTextColor(getResources().getColor(R.color.yejianzi));
		textView.setTextSize(15);
		textView.setText(text);
		return textView;
	}
	/**
	 * Splits the paper-level "page" field, for example "a.png|b.png|" into ["a.png", "b.png"], and
	 * lets ExamUtils add one view per page; an empty "page" string makes substring throw.
	 */
	private void showImages() {
		String allPages = (String) ((Map) questions.get(0)).get("page");
		Log.v("menu", "imageUrl==" + allPages);
		// Removes the trailing separator before splitting on "|" (escaped because split takes a
		// regex).
		String imageUrls=allPages.substring(0, allPages.length()-1);//去掉末尾的分隔符
		String[] pages=imageUrls.split("\\|");
		ExamUtils.addImageViews(questionContainer, pages.length, this,
				pages);
	}
	private void showOptions() {
		// Practice mode of type 1 hides the clock and passes true as the fourth argument; review
		// mode passes the correct answer as the selection; other types pass showAnswerMode with
		// the stored selection.
		if ((examType == 1) && !reviewMode) {
			Log.v("LM2", "11");
			leftTimeText.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
			bottomLayout.removeAllViews();
			String ss = (String) currentQuestion.get("selectionAnswer");
			Log.v("LM3", "....." + ss);
			String selected;
			// A stored "null" string counts as no selection, because saveSelection writes ""+tag,
			// which is "null" when nothing was chosen.
			if (currentQuestion.get("selectionAnswer") != null
					&& !"null".equals(currentQuestion.get("selectionAnswer"))) {// 选择了答案
				selected = (String) currentQuestion.get("selectionAnswer");
			} else {
				selected = "";
			}
			optionsView = new OptionsLan(this,
					(String) currentQuestion.get("sel"),
					(String) currentQuestion.get("ans"), true, selected);
			bottomLayout.addView(optionsView, layoutParams);
		} else {
			Log.v("LM2", "12");
			if ((examType == 1) && reviewMode) {
				bottomLayout.removeAllViews();
				optionsView = new OptionsLan(this,
						(String) currentQuestion.get("sel"),
						(String) currentQuestion.get("ans"), showAnswerMode,
						(String) currentQuestion.get("ans"));
				bottomLayout.addView(optionsView, layoutParams);
			} else {
				Log.v("LM2", "13");
				String selected;
				if (currentQuestion.get("selectionAnswer") != null
						&& !"null".equals(currentQuestion.get("selectionAnswer"))) {// 选择了答案
					selected = (String) currentQuestion.get("selectionAnswer");
				} else {
					selected = "";
				}
				bottomLayout.removeAllViews();
				optionsView = new OptionsLan(this,
						(String) currentQuestion.get("sel"),
						(String) currentQuestion.get("ans"), showAnswerMode, selected);
				bottomLayout.addView(optionsView, layoutParams);
			}
		}
	}

	/**
	 * Reads the selection from the options view's tag; a null tag is stored as the string "null".
	 */
	private void saveSelection() {
		// 记录选择的答案
		currentQuestion.put("selectionAnswer", "" + optionsView.getTag());
	}



	/**
	 * Scores every question from index 1 on, counts exact matches, and saves one
	 * AnswerResultsTable row holding total, score, wrong numbers and rate; calling scoreQuestion
	 * here also updates the error table for each question scored as wrong.
	 */
	final String calculateScore() {
		wrongNos = new JSONArray();
		int rightCount = 0;
		int score = 0, maxScore = 0;
		for (int i = 1; i < questions.size(); i++) {
			JSONObject wrong = new JSONObject();
			HashMap question = (HashMap) questions.get(i);
			int s = (scoreQuestion(question));
			if (question.get("ans").equals(question.get("selectionAnswer")))
				rightCount++;
			Log.i("sql3",question.get("num") +" 正确答案："+question.get("ans") +"    选择答案："+question.get("selectionAnswer")+"    得分"+s);
			// A partial-credit score above zero still adds to the score, so such a question is not
			// listed in wrongNos even though it is not an exact match.
			if (s > 0) {
				score += s;
			} else {
				try {
					wrong.put("num", question.get("num"));
					wrong.put("ch", question.get("ch"));
					wrongNos.put(wrong);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			maxScore += Integer.parseInt((String) question.get("point"));
		}
		Log.v("LM2", "错误的题号及相应章节＝＝" + wrongNos.toString());
		int percent = 0;
		app.setMaxScore(maxScore);
		// Percent of exact matches over questionCount, rounded: 37 right out of 50 gives 74,
		// stored as "74%".
		percent = Math.round(((float) rightCount + 0) / questionCount * 100);

		correctRate = percent + "%";

		ContentValues values = new ContentValues();
		values.put("project_id", projectId);
		values.put("subject_id", subjectId);
		values.put("type_id", examType);
		values.put("exam_id", examId);
		values.put("total", maxScore);
		values.put("score", score);
		values.put("error_nos", wrongNos.toString());
		values.put("ques_name", app.getBookName());
		values.put("correct_rate", correctRate);
		long rowId = dbHelper.insert("AnswerResultsTable", values);
		Log.i("LM2", "插入答题结果＝＝" + rowId);
		return correctRate;
	}

	/**
	 * Full "point" value for an exact, non-null match; otherwise the wrong case is recorded and
	 * partial credit is checked.
	 */
	private int scoreQuestion(HashMap question) {
		int score = 0;
		answeredQuestions.add(question);
		if (isAnswerEqual((String) question.get("selectionAnswer"),
				(String) question.get("ans"))
				&& (question.get("selectionAnswer") != null)) {// 答对
			Log.i("sql3",question.get("num") +" 是对的");
			score += Integer.parseInt((String) question.get("point"));
		} else {// 答错
			wrongQuestions.add(question);
			Log.i("sql3",question.get("num") +" 是错的" );
			Log.i("LM2", question.get("ans")+"..."+question.get("selectionAnswer") +"包含正确答案么" );
			// Partial credit needs the selection to be a contiguous substring of "ans": "AB" in
			// "ABC" gives 2 × 0.5 = 1, "A" gives 0.5, which the int compound assignment truncates
			// to 0, and "AC" gets nothing.
			if (question.get("selectionAnswer") != null &&((String)question.get("ans")).contains((String)question.get("selectionAnswer"))) {
				score +=((String)question.get("selectionAnswer")).length()*0.5;
			}
			// 记录错题次数
			List rows = dbHelper
					.query("ErrorQuestionTable",
							"project_id=? and subject_id=? and type_id=? and exam_id=? and question_no=?",
							new String[] { projectId, subjectId,
									examType + "", examId,
									(String) question.get("num") }, null);
			// First miss inserts a row with count 1; later misses update that row by its id.
			if (rows.size() < 1) {
				ContentValues values = new ContentValues();
				values.put("project_id", projectId);
				values.put("subject_id", subjectId);
				values.put("type_id", examType);
				values.put("exam_id", examId);
				values.put("question_no", (String) question.get("num"));
				values.put("question", "");
				values.put("error_count", 1);
				dbHelper.insert("ErrorQuestionTable", values);
			}else{
				Map row =(Map) rows.get(0);
				String id = (String)row.get("id");
				int count = Integer.parseInt((String)row.get("error_count"))+1;
				ContentValues values = new ContentValues();
				// From the third miss on, the question map is serialized to a file named from
				// project, subject, type, exam and question number, and that path is kept in the
				// "question" column.
				if(count>=3){//错题大于等于三次时序列化保存
					boolean saveInfo =dbHelper.saveObject(question,
							ExamUtils.getSavePath()+"venci/serial/"+projectId+subjectId
							+examType+examId+(String) question.get("num")+".txt");
					values.put("question",ExamUtils.getSavePath()+"venci/serial/"+projectId+subjectId
							+examType+examId+(String) question.get("num")+".txt");
					Log.i("LM2", "序列化b===="+saveInfo);
					values.put("error_count", count);
				}else{
					values.put("error_count", count);
				}
				dbHelper.update("ErrorQuestionTable", values,"id=?" ,new String[]{id});
			}
		}
		// Handed to the application after every call, so other screens see the lists as they are
		// right now.
		app.setWrongList(wrongQuestions);
		app.setAnsweredList(answeredQuestions);
		return score;
	}

	protected void submitIfNeeded() {
		// Uploading starts on a separate thread only when the application reports a network
		// connection.
		if (app.isNetworkAvailable()) {
			new Thread(new ExamCountUploader(this)).start();
		}
	}

	/**
	 * Treats a null answer as "", so null equals an empty standard; otherwise this is an exact,
	 * case-sensitive string match.
	 */
	private boolean isAnswerEqual(String answer, String standard) {
		if (answer == null)
			answer = "";
		return answer.equals(standard);
	}

	// 播放完后释放，错题页面也用它
	static final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * Saves the selection in either branch and plays the matching sound, then reveals the answers
	 * and scores the question at once.
	 */
	public void answerOK(View view) {
		if (!isAnswerEqual((String)optionsView.getTag(), (String) currentQuestion.get("ans"))) {
			saveSelection();
			MediaPlayer player = MediaPlayer.create(this, R.raw.wrong);
			player.setOnCompletionListener(releasePlayer);
			player.start();
		} else {
			saveSelection();
			MediaPlayer player = MediaPlayer.create(this, R.raw.right);
			player.setOnCompletionListener(releasePlayer);
			player.start();
		}
		optionsView.showAnswers();
		scoreQuestion(currentQuestion);
	}

	/**
	 * Records answers first, then counts right answers in practice mode, then moves on; without a
	 * selection it only shows a toast.
	 */
	public void followQuestion(View view) {

		if (examType == 1 && reviewMode && !normalMode && modeStep == 2) {
			selectedAnswers.append(optionsView.getTag()).append("_");
		}
		// 存入选择的答案，科目一答对或未选择时不存
		if ((!((String) currentQuestion.get("ans")).equals(optionsView.getTag()) || examType != 1)
				&& optionsView.getTag() != null) {
			selectedAnswers.append(optionsView.getTag()).append("_");
			Log.v("LM", " 答案不为空，存入optionsLan.getTag()==" + optionsView.getTag());
		}
		// 科目一正常模式下记录答对的题
		if (examType == 1 && !reviewMode && normalMode && modeStep == 1) {
			saveSelection();
			Log.v("LM2", "1");
			// 已记为答对的题不再重复计数
			if (isAnswerEqual((String) optionsView.getTag(),
					(String) currentQuestion.get("ans"))
					&& dbHelper.query("RightQuestionTable",
							"project_id = ? and subject_id = ? and exam_id = ? and question_no = ?",
							new String[] { app.getProjectId(), app.getSubjectId(),
									(String) currentQuestion.get("id"), (String) currentQuestion.get("num") },
							null).size() == 0) {
				// 答对的题数
				rightCount++;
				Log.v("LM2", "rightSum==" + rightCount);

				// 答对的题插入数据库
				ContentValues values = new ContentValues();
				values.put("project_id", app.getProjectId());
				values.put("subject_id", app.getSubjectId());
				values.put("exam_id", (String)currentQuestion.get("id"));
				values.put("question_no", (String) currentQuestion.get("num"));
				long rightLength = dbHelper.insert("RightQuestionTable", values);
				Log.v("LM2", "答对的题插库：rightLength==" + rightLength);
			}
		}
		if (optionsView.getTag() == null) {// 未选择答案
			Log.v("LM2", "没答题");
			Toast.makeText(this, "您还没有选择！", Toast.LENGTH_SHORT).show();
		} else if (examType == 1 && !reviewMode && normalMode) {
			// On the last question (currentIndex equal to questionCount) nothing moves, in this
			// branch and in the two below.
			if (currentIndex < questionCount) {
				saveSelection();
				Log.v("LM2", "2");
				Log.v("LM2", "score===" + scoreQuestion(currentQuestion));
				currentIndex++;
				currentQuestion = (HashMap)questions.get(currentIndex);
				explainScroll.setVisibility(View.GONE);
				updateTitle();
				showQuestionBody();
				showOptions();
			}
		} else if (examType == 1 && reviewMode && !normalMode && modeStep == 2) {
			Log.v("LM2", "浏览模式");
			if (currentIndex < questionCount) {
				saveSelection();
				Log.v("LM2", "score===" + scoreQuestion(currentQuestion));
				currentIndex++;
				currentQuestion = (HashMap)questions.get(currentIndex);
				explainScroll.setVisibility(View.GONE);
				updateTitle();
				showQuestionBody();
				showOptions();
				showExplain();
			}
		} else {
			// Types other than 1 store the selection and advance without scoring here.
			if (currentIndex < questionCount) {
				Log.v("LM2", "3");
				saveSelection();
				currentIndex++;
				currentQuestion = (HashMap) questions.get(currentIndex);
				Log.i("sql2", currentIndex +" 题目" +currentQuestion +"\n\n\n");
				explainScroll.setVisibility(View.GONE);
				updateTitle();
				showQuestionBody();
				showOptions();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back opens a confirmation instead of reaching the superclass handler; confirming hands
		// control to SaveStateListener.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确认要退出考试吗？")
					.setPositiveButton("确定", new SaveStateListener(this))
					.setNegativeButton("取消", null).create().show();
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("LM2", "answerquestion__onPause==");
	}

	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");
		// The background is gray2 when the application's background choice is gray, otherwise
		// green.
		if(((ExamApplication)getApplication()).getBackgroundRes()==R.color.gray){
			getWindow().setBackgroundDrawableResource(R.color.gray2);
		}else{
			getWindow().setBackgroundDrawableResource(R.color.green);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			Log.e("LM2", "onTouch() downX=" + downX);
			break;
		case MotionEvent.ACTION_UP:
			float moveX = event.getX();
			Log.e("LM2", "move x=" + (moveX - downX));
			handleSwipe(moveX - downX);
			break;
		}
		return false;
	}

	/**
	 * A move of more than 50 pixels to the right goes back, more than 50 to the left goes forward:
	 * pressing at 300 and releasing at 200 gives -100, so the next question.
	 */
	private void handleSwipe(float dis) {
		if (touchView == null) {
			if (dis > 50) {
				periousQuestion(null);
			} else if (dis < -50) {
				followQuestion(null);
			}
		} else {
			imageWidth = touchView.getWidth();
			imageHeight = touchView.getHeight();
			// When an image view exists, navigation happens only if its size still matches the
			// recorded one; touchView is then cleared, so later swipes skip this check until a new
			// image view is created.
			if (imageOrigWidth != imageWidth || imageOrigHeight != imageHeight) {
				Log.v("LM3", "图片放大或缩小中。。。！");
			} else {
				Log.v("LM3", "图片原样大小中。。。！");
				if (dis > 50) {
					periousQuestion(null);
				} else if (dis < -50) {
					followQuestion(null);
				}
			}
			if (touchView != null) {
				touchView = null;
			}
		}
	}

	public void periousQuestion(View view) {
		// Review mode of type 1 steps back without touching selectedAnswers and shows the
		// explanation again.
		if (examType == 1 && reviewMode) {
			if (currentIndex > 1) {
				currentIndex--;
				currentQuestion = (HashMap) questions.get(currentIndex);
				explainScroll.setVisibility(View.GONE);

				updateTitle();
				showQuestionBody();
				showOptions();
				showExplain();
			}
		} else {
			if (currentIndex > 1) {
				// Drops the previous question's answer with its "_": "A_B_ACD_" becomes "A_B_". A
				// subject-one question answered right stored none, so nothing is dropped for it.
				HashMap previous = (HashMap) questions.get(currentIndex - 1);
				// lastIndexOf searches from length - 2 to find the "_" before the final entry;
				// with a single entry such as "A_" it returns -1, so the buffer becomes empty.
				if (selectedAnswers.length() >= 2 && (examType != 1 || !isAnswerEqual(
						(String) previous.get("selectionAnswer"), (String) previous.get("ans")))) {
					String select = selectedAnswers.toString().substring(0,
							selectedAnswers.lastIndexOf("_", selectedAnswers.length() - 2) + 1);// 去掉最后一个选项（是当前题的）
					selectedAnswers = new StringBuffer(select);
				}
				Log.v("LM", "去掉最后一个选项==" + selectedAnswers);
				// Saves the current question's selection before leaving it.
				saveSelection();
				currentIndex--;
				currentQuestion = (HashMap)questions.get(currentIndex);
				Log.i("sql2", currentIndex +" 题目" +currentQuestion +"\n\n\n");
				explainScroll.setVisibility(View.GONE);

				updateTitle();
				showQuestionBody();
				showOptions();
			}
		}
	}

	/**
	 * For type 1, switches between practice and review and redraws, showing the explanation only
	 * in review; other types save the selection and ask before submitting through
	 * SubmitClickListener.
	 */
	public void skipMode(View view) {
		if (examType == 1) {
			if (!reviewMode && !showAnswerMode && normalMode) {
				reviewMode = true;
				showAnswerMode = true;
				normalMode = false;
				modeStep = 2;
				updateTitle();
				showQuestionBody();
				showOptions();
				showExplain();
			} else if (reviewMode && showAnswerMode && !normalMode) {
				reviewMode = false;
				showAnswerMode = false;
				normalMode = true;
				modeStep = 1;
				updateTitle();
				showQuestionBody();
				showOptions();
				explainScroll.setVisibility(View.GONE);
			}
		} else {
			saveSelection();
			new AlertDialog.Builder(this).setTitle("交卷").setMessage("您确认要交卷吗？")
					.setPositiveButton("确定", new SubmitClickListener(this))
					.setNegativeButton("取消", null).create().show();
		}
	}

	/**
	 * Keeps a reference to the activity so it can read the telephony manager and the clock views
	 * directly.
	 */
	static class PhoneStateReceiver
			extends BroadcastReceiver
	{
		final AnswerQuestion2 activity;

		public PhoneStateReceiver(AnswerQuestion2 answerQuestion)
		{
			this.activity=answerQuestion;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

				switch (activity.telephonyManager.getCallState())
				{
				// Only the displayed clock text is copied to the application, and only while the
				// clock is visible; the timer object is not touched.
				case TelephonyManager.CALL_STATE_RINGING: //来电响铃
					if (activity.timeText.getVisibility() == View.VISIBLE)
					{
						activity.inCall = 1;
						activity.app.setSavedTimeText(activity.timeText.getText().toString());
						activity.app.setSavedTimeTextSecond(activity.timeTextSecond.getText().toString());
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE: 
					// The text is written back only when the phone goes idle after a ring seen by
					// this receiver; inCall is then reset for the next call.
					if ((activity.timeText.getVisibility() == View.VISIBLE) && (activity.inCall == 1))
					{
						activity.timeText.setText(activity.app.getSavedTimeText());
						activity.timeTextSecond.setText(activity.app.getSavedTimeTextSecond());
					}
					activity.inCall = 0;
					break;
				}
			}
		}
	}
}
