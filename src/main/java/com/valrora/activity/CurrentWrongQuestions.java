/*
 * Reviews a list of question maps one question at a time: intent flags 1 selects ExamApplication's
 * wrong list, flags 2 its answered list. For the current index it shows a title, the question body
 * as text or images, and an OptionsLan answer widget; confirming shows the explanation, plays a
 * right or wrong sound and reveals the answers. currentIndex and currentQuestion are the state
 * that next, previous and horizontal swipes move, and each move first writes the chosen answer
 * into the map being left, so it is restored on return.
 */
package com.valrora.activity;

import android.app.Activity;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前错题和错题本的显示
 */
public class CurrentWrongQuestions extends Activity implements View.OnTouchListener {
	private int currentIndex = 0;

	private TextView titleView;

	private ExamApplication app;

	private LinearLayout questionContainer, bottomContainer;

	private ScrollView explainScroll;

	private LinearLayout explainContent;

	private List questionList;

	private OptionsLan optionsView;

	private boolean showOptions = true, answerVisible = true;

	private int questionCount;

	private ScrollView questionScroll;

	private HashMap currentQuestion;

	private DbManager dbHelper;

	private int questionType = 1;

	private String projectId;
	private String subjectId;
	private String categoryType;
	private String questionId;
	private String imageBaseDir;

	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private TextView createTextView(String str) {

		TextView textView = new TextView(CurrentWrongQuestions.this);
		// Black text on the gray setting and the yejianzi color otherwise, matching the window
		// background chosen in onResume.
		int backgroundRes = ((ExamApplication) getApplication()).getBackgroundRes();
		if (backgroundRes == R.color.gray) {
			textView.setTextColor(Color.BLACK);
		} else {
			textView.setTextColor(getResources().getColor(R.color.yejianzi));
		}
		textView.setTextSize(15);
		textView.setText(str);
		return textView;
	}

	private void bindViews() {

		titleView = (TextView) findViewById(R.id.title3);
		questionContainer = (LinearLayout) findViewById(R.id.rl_webview3);
		explainScroll = (ScrollView) findViewById(R.id.jiexi_lan3);
		questionScroll = (ScrollView) findViewById(R.id.scrollView3);
		explainContent = (LinearLayout) findViewById(R.id.jiexi_content3);
		bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom3);
		app = (ExamApplication) getApplication();
		// Any flags value other than 1 or 2 leaves questionList null, and an empty list also fails
		// on the get below, so callers must pass 1 or 2 with a non-empty list.
		int flags = getIntent().getFlags();
		if (flags == 1) {
			questionList = app.getWrongList();
		} else if (flags == 2) {
			questionList = app.getAnsweredList();
		}

		Log.i("LM2", ".....显示错题＝＝" + questionList);

		currentQuestion = (HashMap) questionList.get(currentIndex);
		Log.v("LM2", "cuotijiexi===" + currentQuestion.get("explain"));
		questionCount = questionList.size();

		// 解析项目id,科目id他将自动的插入到路径所在的位置。
		projectId = (String) currentQuestion.get("pid");
		// These four values form imageBaseDir below: pid 3, sid 7, type 1 and id 42 give the save
		// path plus venci/3/7/1/42, and image file names from the map are appended after another
		// slash.
		subjectId = (String) currentQuestion.get("sid");
		categoryType = (String) currentQuestion.get("type");
		questionId = (String) currentQuestion.get("id");

		// questionType and imageBaseDir come from the first question only and are not recomputed
		// when navigating; parseInt throws if "type" is not numeric.
		questionType = Integer.parseInt(categoryType);

		// 這裡是獲取圖片的路徑
		imageBaseDir = ExamUtils.getSavePath() + "venci/" + projectId + "/"
				+ subjectId + "/" + categoryType + "/" + questionId;
		dbHelper = new DbManager(this);

		// 设置滑屏事件
		questionScroll.setOnTouchListener(this);

		// 设置问题显示的title
		showTitle();
		// 解析并设置问题主要内容
		showQuestion();
		// 显示ABCD选项
		showOptionsView();
	}

	/**
	 * offset is up x minus down x in pixels: over 50 (a rightward swipe) goes back, under -50 goes
	 * forward, anything between is ignored. Example: down at 300, up at 200 gives -100, so the
	 * next question opens.
	 */
	private void onSwipe(float offset) {
		if (offset > 50) {
			periousQuestion(null);
		} else if (offset < -50) {
			followQuestion(null);
		}
	}

	/**
	 * A null selection is compared as an empty string; a null b always yields false.
	 */
	private boolean equalsAnswer(String a, String b) {
		if (a == null) {
			a = "";
		}
		return a.equals(b);
	}

	/**
	 * 创建一个ImageView
	 * 
	 * @param path
	 */
	private ImageView createImageView(String path) {
		TouchView touchView = new TouchView(CurrentWrongQuestions.this);
		// decodeFile returns null for a missing or unreadable file, which leaves the view without
		// an image rather than failing.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		touchView.setImageBitmap(bitmap);
		return touchView;
	}

	private float touchDownX;

	/**
	 * 显示题目标题：单选/多选及题号
	 */
	private void showTitle() {
		// Builds e.g. "(多)第3/10题" for answer "AC" at index 2 of 10; any answer longer than one
		// character counts as multiple choice, and a null "ans" throws.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		String answer = (String) currentQuestion.get("ans");
		if (answer.length() > 1) {
			sb.append("多").append(")");
		} else {
			sb.append("单").append(")");
		}
		sb.append("第").append((currentIndex + 1) + "").append("/")
				.append((questionCount) + "").append("题");
		titleView.setText(sb);
	}

	/**
	 * 显示问题
	 */
	private void showQuestion() {
		// dtype is taken from the first question, so the whole list is shown either as page images
		// or as per-question content; page images are added only while the container is empty, so
		// they load once and stay while navigating.
		String queIsPic = (String) ((Map) questionList.get(0)).get("dtype");
		// 若题目为图片
		if ("2".equals(queIsPic)) {
			// 如果容器为空
			if (questionContainer.getChildCount() <= 0) {
				showPageImages();
			}
		} else {
			// 如是文本类型，直接填入
			showQuestionBody();
		}
	}

	private void showExplanation() {
		explainScroll.setVisibility(View.VISIBLE);
		explainContent.removeAllViews();
		View explainView = null;

		// Only expType "txt" is shown as text; anything else, including a missing value, treats
		// "explain" as an image file under imageBaseDir.
		if (currentQuestion.get("expType") != null
				&& ((String) currentQuestion.get("expType")).equals("txt")) {
			explainView = createTextView((String) currentQuestion.get("explain"));
			Log.i("sql2", currentIndex + "---解析---是文本-------");
		} else {
			explainView = createImageView(imageBaseDir + "/"
					+ (String) currentQuestion.get("explain"));
			Log.i(
					"sql2",
					currentIndex + "---解析---是图片-------" + imageBaseDir + "/"
							+ (String) currentQuestion.get("explain"));
		}

		if (explainView != null)
			explainContent.addView(explainView);
	}

	/**
	 * 显示问题本身,包含判断是否有题干
	 */
	private void showQuestionBody() {
		// Clearing first leaves only the current question's stem and body after navigation.
		questionContainer.removeAllViews();
		View tagView = null;
		// A missing tag or "0" means no stem; tag_type "1" shows text, "2" an image, and any other
		// value adds nothing.
		if (currentQuestion.get("tag") != null
				&& !((String) currentQuestion.get("tag")).equals("0")) {
			// 文本或图片显示在questionContainer中
			String tagType = (String) currentQuestion.get("tag_type");

			if ("1".equals(tagType)) {
				tagView = createTextView((String) currentQuestion
						.get("tag_content"));
				Log.i("sql2", currentIndex + "------有题干，是文本-------");

			} else if ("2".equals(tagType)) {
				tagView = createImageView(imageBaseDir
						+ "/"
						+ (String) currentQuestion.get("tag_content"));
				Log.i(
						"sql2",
						currentIndex + "------有题干，是图片-------" + imageBaseDir
								+ "/"
								+ (String) currentQuestion.get("tag_content"));
			}
		}
		if (tagView != null)
			questionContainer.addView(tagView, layoutParams);

		View questionView = null;
		if (currentQuestion.get("queType") != null
				&& ((String) currentQuestion.get("queType")).equals("txt")) {
			questionView = createTextView((String) currentQuestion
					.get("question"));
			Log.i("sql2", currentIndex + "------是文本-------");
		} else {
			questionView = createImageView(imageBaseDir
					+ "/"
					+ (String) currentQuestion.get("question"));
			Log.i(
					"sql2",
					currentIndex + "------是图片-------" + imageBaseDir + "/"
							+ (String) currentQuestion.get("question"));
		}

		if (questionView != null)
			questionContainer.addView(questionView, layoutParams);
	}

	private void showPageImages() {
		// Reads from ExamApplication's question list rather than questionList.
		String imageUrl = (String) ((Map) app.getQuestionList().get(0)).get("page");
		Log.v("menu", "imageUrl==" + imageUrl);
		// Drops the trailing '|' before splitting on '|': "a|b|" gives 2 paths, both shown.
		String imageUrlStr = imageUrl.substring(0, imageUrl.length() - 1);
		// 返回一个字符串数组
		String[] imagesUrl = imageUrlStr.split("\\|");
		ExamUtils.addImageViews(questionContainer, imagesUrl.length, this,
				imagesUrl);

	}

	/**
	 * 显示答案选项
	 */
	private void showOptionsView() {
		// For type 1 with showOptions set, the widget's last argument is the correct answer
		// itself; every other case passes the saved selection, or an empty string when none was
		// saved.
		if (questionType == 1 && showOptions) {

			// 每次切换问题，清空答案
			bottomContainer.removeAllViews();
			optionsView = new OptionsLan(this,
					(String) currentQuestion.get("sel"),
					(String) currentQuestion.get("ans"), answerVisible,
					(String) currentQuestion.get("ans"));

			bottomContainer.addView(optionsView, layoutParams);
		} else {
			// 如果中保存的有答案，而自动选中
			String existAnswer = "";
			if (currentQuestion.get("selectionAnswer") != null
					&& !"null".equals(currentQuestion.get("selectionAnswer"))) {
				existAnswer = (String) currentQuestion.get("selectionAnswer");
			}

			bottomContainer.removeAllViews();
			optionsView = new OptionsLan(this,
					(String) currentQuestion.get("sel"),
					(String) currentQuestion.get("ans"), answerVisible,
					existAnswer);

			bottomContainer.addView(optionsView, layoutParams);
		}

	}

	/**
	 * save Selected Answer
	 */
	private void saveSelection() {
		// Concatenating with an empty string turns a null tag into "null", which showOptionsView
		// treats the same as no saved answer.
		currentQuestion.put("selectionAnswer", "" + optionsView.getTag());

	}

	// 点击确定后，播放声音
	public void answerOK(View view) {

		showExplanation();

		saveSelection();
		// Compares exact strings, so a multiple-choice selection must list letters in the same
		// order as "ans": "CA" does not match "AC".
		if (!equalsAnswer((String) optionsView.getTag(),
				(String) currentQuestion.get("ans"))) {
			MediaPlayer player = MediaPlayer.create(
					CurrentWrongQuestions.this, R.raw.wrong);
			player.setOnCompletionListener(AnswerQuestion2.releasePlayer);
			player.start();
		} else {
			MediaPlayer player = MediaPlayer.create(
					CurrentWrongQuestions.this, R.raw.right);
			player.setOnCompletionListener(AnswerQuestion2.releasePlayer);
			player.start();
		}

		/**
		 * 答对答错后显示正确或者错误
		 */
		optionsView.showAnswers();
	}

	public void followQuestion(View view) {

		// Stops at the last question; saveSelection runs before the index changes so the answer
		// lands in the question being left.
		if (currentIndex + 1 < questionCount) {

			saveSelection();
			currentIndex++;
			currentQuestion = (HashMap) questionList.get(currentIndex);
			Log.i("sql2", currentIndex + " 题目" + currentQuestion + "\n\n\n");

			// Hides the previous question's explanation until answerOK is pressed again.
			explainScroll.setVisibility(View.GONE);

			// 设置题目title
			showTitle();
			// 解析并设置问题主要内容
			showQuestion();
			// 显示ABCD选项
			showOptionsView();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_wrong_questions);

		this.setTheme(R.style.AnswerQuestionTheme);

		bindViews();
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

		ExamApplication app = (ExamApplication) getApplication();// 獲取共享的對象
		int backgroundRes = app.getBackgroundRes();
		// The gray setting gives a gray2 window; every other value, including the default 0, gives
		// green.
		if (backgroundRes == R.color.gray) {
			getWindow().setBackgroundDrawableResource(R.color.gray2);
		} else {
			getWindow().setBackgroundDrawableResource(R.color.green);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			Log.e("LM2", "onTouch() downX=" + touchDownX);
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			Log.e("LM2", "move x=" + (upX - touchDownX));
			onSwipe(upX - touchDownX);
			break;
		default:
		}
		// Returning false leaves the event to the ScrollView, so vertical scrolling still works
		// alongside swipe detection.
		return false;
	}

	// 点击上一题，问题将重新显示。但选项还是会显示
	public void periousQuestion(View v) {
		// Same as currentIndex > 0, so the first question has no previous one.
		if (currentIndex + 1 > 1) {

			currentIndex--;

			// Still writes into the question being left, because currentQuestion is reassigned
			// only on the next line.
			saveSelection();
			currentQuestion = (HashMap) questionList.get(currentIndex);
			Log.i("sql2", currentIndex + " 题目" + currentQuestion + "\n\n\n");

			explainScroll.setVisibility(View.GONE);

			// 设置题目title
			showTitle();
			// 解析并设置问题主要内容
			showQuestion();
			// 显示ABCD选项
			showOptionsView();

		}

	}
}
