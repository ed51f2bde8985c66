/*
 * Robolectric tests that drive the exam app the way a user would, against a local stub backend:
 * setUp starts the backend, goes from the logo screen to the main screen and on to the tile grid.
 * Helpers then tap grid tiles, download exams into the database, open an answer screen, tick
 * option letters, step between questions and confirm dialogs. Tests check screens, toasts, backend
 * requests and database rows. Every test depends on the grid reached in setUp and on the stored
 * rows, so helpers such as open assume a matching download already ran in the same test.
 */
package com.valrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import stub.Backend;
import stub.Device;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	/**
	 * Indexed by download category, so TABLE[0], TABLE[1] and TABLE[2] are the tables that
	 * categories 0, 1 and 2 of downloads store their rows in.
	 */
	static final String[] TABLE = { "ChapterExercisesTable", "ZhentiExamTable", "MockExamTable" };
	Backend backend;
	ExamApplication app;
	/**
	 * The tile grid reached in setUp; tile and the subject switcher start from it.
	 */
	GridViewActivity grid;
	DbManager db;

	@Before
	public void setUp() {
		// The backend is started before Device.online gets its port, so the app's first requests
		// during launch reach it.
		backend = new Backend(0);
		backend.start();
		Device.online(backend.port());
		Application a = RuntimeEnvironment.getApplication();
		// The logo screen gets a larger limit (30000) than later screens (10000) before the main
		// screen must appear; tapping item 0 there opens the grid.
		Logo logo = (Logo) Device.launch();
		MainActivity home = Device.next(logo, 30000);
		home.onItemClick(null, null, 0, 0);
		grid = Device.next(home, 10000);
		app = (ExamApplication) a;
		// A separate DbManager on the same application, used to read and seed the tables the app
		// writes.
		db = new DbManager(a);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	// ---- helpers: what a user taps

	<T extends Activity> T tile(String text) {
		// Every tile whose textItem equals text is tapped, because the loop has no break;
		// Device.next then returns the activity started from the grid.
		GridView gv = grid.findViewById(R.id.gv_gridView);
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			if (text.equals(((Map) gv.getAdapter().getItem(i)).get("textItem")))
				grid.onItemClick(gv, null, i, i); // the tile a user taps
		return Device.next(grid, 10000);
	}

	/** 资料下载 → the group's first tab → category (0 章节练习, 1 真题题库, 2 模拟试题), rows shown. */
	SubjectDownload downloads(int category) {
		TabActivityGroupTwo group = tile("资料下载");
		// The download screen is a tab group, so its first tab's activity is taken from the
		// group's LocalActivityManager rather than from Device.next.
		SubjectActivity subjects = (SubjectActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView list = subjects.findViewById(R.id.ti_list);
		shadowOf(list).performItemClick(category);
		SubjectDownload d = Device.next(subjects, 10000);
		ListView rows = d.findViewById(R.id.ti_list);
		// Rows come from the backend after the list opens, so the helper waits for at least one
		// child before callers read them.
		assertTrue(Device.waitFor(() -> rows.getChildCount() > 0, 15000));
		return d;
	}

	/** Downloads the first row of a category and waits until it is stored. */
	void download(int category) {
		download(category, 0);
	}

	void download(int category, int n) {
		// The row count is taken before the tap so the wait below can tell that exactly one new
		// exam row was stored, even when earlier downloads already filled the table.
		int stored = rows(TABLE[category]).size();
		SubjectDownload d = downloads(category);
		View row = ((ListView) d.findViewById(R.id.ti_list)).getChildAt(n);
		// Despite its id, bt_delete is the per-row download or update button on this screen.
		row.findViewById(R.id.bt_delete).performClick();
		assertTrue(Device.waitFor(() -> rows(TABLE[category]).size() == stored + 1, 15000));
	}

	/** Opens the first stored exam of a grid tile; returns the answer screen. */
	AnswerQuestion2 open(String tile) {
		return open(tile, 0);
	}

	AnswerQuestion2 open(String tile, int n) {
		MoniExamActivity list = tile(tile);
		ListView lv = list.findViewById(R.id.moni_listview);
		// populateItems lays out the list rows so getChildAt(n) is not null before the click.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(n), n, n);
		Activity next = Device.next(list, 10000);
		// Some exams open a start screen first; its 开始答题 button leads on to the answer screen, so
		// both paths end with an AnswerQuestion2.
		if (next instanceof AnswerAndShowScore) {
			click(next, "开始答题");
			next = Device.next(next, 10000);
		}
		return (AnswerQuestion2) next;
	}

	static View find(View v, String text) {
		// Depth-first search for a visible TextView with exactly this text; CompoundButtons are
		// TextViews, so option letters are found the same way. Visibility is checked only on the
		// matched view, not on its ancestors.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		// The text is the assertion message, so a failed lookup names the button that was not
		// found.
		assertNotNull(text, v);
		v.performClick();
		// A wait whose condition already holds, called after each click as in confirm.
		Device.waitFor(() -> true, 0);
	}

	/** Ticks the options whose letters are given, in that order, in the options bar under container. */
	static void choose(Activity a, int container, String letters) {
		// Each letter is found as its own button and clicked, so "DAC" ticks D, then A, then C,
		// letting tests tick options out of order.
		for (char c : letters.toCharArray())
			((CompoundButton) find(a.findViewById(container), c + "")).performClick();
	}

	static void choose(AnswerQuestion2 a, String letters) {
		choose(a, R.id.ll_bottom, letters);
	}

	static boolean checked(Activity a, String letter) {
		// The wrong-answer review screen keeps its options in a different bar, ll_bottom3, so the
		// bar is chosen by screen type.
		int bar = a instanceof CurrentWrongQuestions ? R.id.ll_bottom3 : R.id.ll_bottom;
		return ((CompoundButton) find(a.findViewById(bar), letter)).isChecked();
	}

	static void next(Activity a) {
		a.findViewById(R.id.iv_xiayiti).performClick();
	}

	static void back(AnswerQuestion2 a) {
		// The back key must raise the exit dialog; its message is asserted before confirm presses
		// the positive button.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确认要退出考试吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
	}

	static void minutes(double m) {
		// Advances the main looper by m minutes plus 100 ms so the tick at the whole minute is
		// past; minutes(2) idles 120100 ms, minutes(0.02) idles 1300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (m * 60000) + 100));
	}

	void insert(String table, String... kv) {
		ContentValues cv = new ContentValues();
		// Defaults for project 1 and subject 11 come first, so a kv pair with the same key
		// replaces them.
		cv.put("project_id", "1");
		cv.put("subject_id", "11");
		for (int i = 0; i < kv.length; i += 2)
			cv.put(kv[i], kv[i + 1]);
		// The insert is asserted to return a positive row id, so a rejected seed row fails the
		// test here.
		assertTrue(db.insert(table, cv) > 0);
	}

	List<Map> rows(String table) {
		// No selection or arguments, so every row of the table is returned.
		return db.query(table, null, null, null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void confirm() {
		// Presses the positive button of the latest dialog, then makes the same zero-time wait as
		// click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> true, 0);
	}

	// ---- jobs

	@Test
	public void downloadStoresExamAndListsIt() throws Exception {
		SubjectDownload d = downloads(0);
		View row = ((ListView) d.findViewById(R.id.ti_list)).getChildAt(0);
		assertEquals("会计基础 第一章练习", ((TextView) row.findViewById(R.id.tv_moni_name_item)).getText().toString());
		TextView button = row.findViewById(R.id.bt_delete);
		// Visibility and text are joined into one string so a single assertion checks both.
		assertEquals(View.VISIBLE + "下载", button.getVisibility() + button.getText().toString());
		JSONObject rq = backend.requests("examlist").get(0);
		// The exam list request must carry pid 1, sid 11, type 1 and vip 0.
		assertEquals("1/11/1/0", rq.get("pid") + "/" + rq.get("sid") + "/" + rq.get("type") + "/" + rq.get("vip"));
		button.performClick();
		assertTrue(Device.waitFor(() -> rows("ChapterExercisesTable").size() == 1, 15000));
		// The same row view is read after the download, so its progress text must reach 100% in
		// place.
		assertEquals("100%", ((TextView) row.findViewById(R.id.tv_yixiazai)).getText().toString());
		String dir = ExamUtils.getSavePath() + "venci/1/11/1/111";
		assertEquals(dir + "/test.xml", rows("ChapterExercisesTable").get(0).get("ChapterExercises_url"));
		assertTrue(new File(dir, "test.xml").exists());
		MoniExamActivity list = tile("章节练习");
		ListView lv = list.findViewById(R.id.moni_listview);
		shadowOf(lv).populateItems();
		assertEquals("会计基础 第一章练习", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_moni_name_item)).getText().toString());
	}

	@Test
	public void examWithoutTagAttributesOrExplanationsOpens() throws Exception {
		download(0);
		File xml = new File(ExamUtils.getSavePath() + "venci/1/11/1/111/test.xml");
		// The stored file is decrypted and re-encrypted with the same key, so only the removed tag
		// attributes and explain elements differ from the download.
		String plain = ExamUtils.decryptDes(ExamUtils.readFileToString(xml.getPath()), "CHANGEME");
		// Strips every tag="0" attribute and every explain element, leaving questions with no tag
		// and no explanation.
		plain = plain.replace(" tag=\"0\"", "").replaceAll("<explain[^<]*</explain>", "");
		try (FileOutputStream out = new FileOutputStream(xml)) {
			out.write(ExamUtils.encryptDes(plain, "CHANGEME").getBytes());
		}
		assertEquals("(单)第1/3题", text(open("章节练习"), R.id.title));
	}

	@Test
	public void deleteExamRemovesRowStateAndRightAnswers() {
		download(0);
		AnswerQuestion2 q = open("章节练习");
		// One right answer, then leaving, must create both a saved state row and a right-answer
		// row, so the delete below has all three tables to clear.
		choose(q, "A");
		next(q);
		back(q);
		assertEquals(1, rows("ExamStateTable").size());
		assertEquals(1, rows("RightQuestionTable").size());
		MoniExamActivity list = tile("章节练习");
		ListView lv = list.findViewById(R.id.moni_listview);
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(R.id.bt_delete).performClick();
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
		// Summing the three tables proves the exam row, its saved state and its right answers are
		// all removed.
		assertEquals(0, rows("ChapterExercisesTable").size() + rows("ExamStateTable").size() + rows("RightQuestionTable").size());
	}

	@Test
	public void chapterPractice() {
		download(0); // questions: 1 A, 2 ACD, 3 D
		AnswerQuestion2 q = open("章节练习");
		assertEquals("(单)第1/3题", text(q, R.id.title));
		// Toggling the answer view on and off must leave the question unanswered, so the next step
		// still shows the no-choice toast.
		q.findViewById(R.id.bt_answer).performClick(); // review mode on and off again
		q.findViewById(R.id.bt_answer).performClick();
		next(q);
		assertEquals("您还没有选择！", ShadowToast.getTextOfLatestToast());
		choose(q, "A");
		click(q, "确定");
		next(q);
		// Going back and forward twice over question 1 must not add a second RightQuestionTable
		// row.
		for (int i = 0; i < 2; i++) { // ← → over the right answer: still counted once
			q.findViewById(R.id.iv_shangyiti).performClick();
			next(q);
		}
		assertEquals("(多)第2/3题", text(q, R.id.title));
		choose(q, "AC");
		click(q, "确定");
		View sv = q.findViewById(R.id.scrollView); // swipe left
		// A drag from x 300 to x 100 on the scroll view is a left swipe, which moves to question 3
		// like the next button.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals("(单)第3/3题", text(q, R.id.title));
		q.findViewById(R.id.iv_shangyiti).performClick();
		assertEquals("(多)第2/3题", text(q, R.id.title));
		q.findViewById(R.id.bt_answer).performClick(); // review mode: answers and explanation
		assertTrue(checked(q, "D"));
		assertNotNull(find(q.findViewById(R.id.jiexi_lan), "预收账款属于负债，其余三项属于资产。"));
		List<Map> right = rows("RightQuestionTable");
		// Only question 1 was right, so a single row with question_no 1 is expected.
		assertEquals("1/1", right.size() + "/" + right.get(0).get("question_no"));
		List<Map> errors = rows("ErrorQuestionTable"); // only question 2, missed on 确定 and on leaving it
		assertEquals(1, errors.size());
		assertEquals("2/2", errors.get(0).get("question_no") + "/" + errors.get(0).get("error_count"));
		back(q); // resumed at question 2, with the right one left out
		// The resumed exam skips the question already answered right, so three questions become
		// two and question 2 is shown as 1/2.
		assertEquals("(多)第1/2题", text(open("章节练习"), R.id.title));
	}

	@Test
	public void realExamScoreHistoryAndExplanations() {
		download(1); // questions: ACD(3), D(2), A(2), ABC(3)
		AnswerQuestion2 q = open("真题题库");
		// Order of ticking must not matter: DAC is scored as ACD.
		choose(q, "DAC"); // ticked out of order
		next(q);
		choose(q, "D");
		next(q);
		// A pause and resume in the middle of the paper must keep the answers given so far.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(q); // a call or the screen off
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(q);
		choose(q, "B");
		next(q);
		choose(q, "AB");
		click(q, "交卷");
		confirm();
		LookScore s = Device.next(q, 10000);
		// Two exact answers out of four give 50%; score 6 of total 10 (3+2+2+3) matches 3 and 2
		// for the exact ones plus 1 for the partial AB, with B wrong.
		assertEquals("50%", text(s, R.id.tv_zhengquelv));
		assertEquals("本轮答题4题，正确率为：", text(s, R.id.ques_num));
		Map r = rows("AnswerResultsTable").get(0);
		assertEquals("6/10/2/112", r.get("score") + "/" + r.get("total") + "/" + r.get("type_id") + "/" + r.get("exam_id"));
		click(s, "历史成绩");
		LookHistoryScore h = Device.next(s, 10000);
		assertEquals("50%|50%", text(h, R.id.message1) + "|" + h.getIntent().getStringExtra("zhengquelv"));
		// With a single stored result, the second history line is hidden.
		assertEquals(View.GONE, h.findViewById(R.id.messageTitleLan2).getVisibility());
		for (int i = 2; i <= 6; i++)
			insert("AnswerResultsTable", "type_id", "2", "exam_id", "112", "ques_name", app.getBookName(), "correct_rate", i + "%");
		click(s, "历史成绩");
		h = Device.next(s, 10000);
		// The newest hand-in stays on the first line at 50%, and the fifth line reads 5%, the
		// fourth seeded row.
		assertEquals("50%|5%", text(h, R.id.message1) + "|" + text(h, R.id.message5));
		click(s, "全部解析");
		CurrentWrongQuestions all = Device.next(s, 10000);
		assertEquals("(多)第1/4题", text(all, R.id.title3));
		// The full review starts at question 1 with the user's own ticks, not the right answer.
		assertTrue(checked(all, "A") && checked(all, "C") && checked(all, "D")); // the user's own picks
		click(s, "错题解析");
		CurrentWrongQuestions w = Device.next(s, 10000);
		// The wrong-only review holds the two missed questions, B on question 3 first.
		assertEquals("(单)第1/2题", text(w, R.id.title3));
		assertTrue(checked(w, "B"));
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Records the shadow of every MediaPlayer created from here on, so the sound played on 确定
		// can be checked after it ends.
		ShadowMediaPlayer.setCreateListener((p, sp) -> sounds.add(sp));
		click(w, "确定");
		assertNotNull(find(w.findViewById(R.id.jiexi_lan3), "借贷记账法以“有借必有贷，借贷必相等”为记账规则。"));
		minutes(0.02); // the sound plays out and its player is let go
		// After 1300 ms of looper time the player must have been released, which leaves it in
		// state END.
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
	}

	@Test
	public void practiceBackOverRightAnswerKeepsMissedOne() {
		download(0); // questions: 1 A, 2 ACD, 3 D
		AnswerQuestion2 q = open("章节练习");
		choose(q, "B");
		next(q);
		choose(q, "ACD");
		next(q);
		// Stepping back from question 3 over question 2's right answer must leave only question
		// 1's wrong B in the saved selections.
		q.findViewById(R.id.iv_shangyiti).performClick(); // back over the right answer, which stored none
		back(q);
		// Saved selections join each stored answer with a trailing underscore, so a single stored
		// B reads "B_".
		assertEquals("B_", rows("ExamStateTable").get(0).get("youSelecter"));
	}

	@Test
	public void leaveAndResumeMockExam() {
		download(2); // questions: A, ACD, D, A, ABC
		AnswerQuestion2 q = open("模拟考试");
		// The mock exam's clock starts at 30 minutes.
		assertEquals("时间:30", text(q, R.id.tv_time));
		back(q); // left before any answer: the clock is kept and counts on
		q = open("模拟考试");
		choose(q, "A");
		next(q);
		minutes(2);
		assertEquals("时间:28", text(q, R.id.tv_time));
		back(q);
		assertTrue(q.isFinishing());
		q = open("模拟考试");
		// Resumes at question 2 with the clock where it was left, 28 minutes, not restarted.
		assertEquals("(多)第2/5题|时间:28", text(q, R.id.title) + "|" + text(q, R.id.tv_time));
		choose(q, "ACD");
		next(q);
		// Going back drops question 2's stored answer and going forward stores it again, so the
		// saved list still holds it once.
		q.findViewById(R.id.iv_shangyiti).performClick(); // back drops question 2's answer, next stores it again
		next(q);
		minutes(20); // under ten minutes the clock still shows its minutes
		// 28 minus 20 leaves 8, shown with a leading zero as 08.
		assertEquals("时间:08", text(q, R.id.tv_time));
		back(q);
		Map st = rows("ExamStateTable").get(0);
		// State after question 3 is reached: current number 3, selections "A_ACD_", and the shown
		// clock text itself.
		assertEquals("3/A_ACD_/时间:08", st.get("currentNo") + "/" + st.get("youSelecter") + "/" + st.get("examTime"));
		q = open("模拟考试");
		q.findViewById(R.id.iv_shangyiti).performClick();
		// Resumed answers are ticked again on earlier questions: ACD on question 2 and A on
		// question 1.
		assertTrue(checked(q, "A") && checked(q, "C") && checked(q, "D"));
		q.findViewById(R.id.iv_shangyiti).performClick();
		assertTrue(checked(q, "A"));
	}

	@Test
	public void wrongQuestionBook() {
		download(0);
		AnswerQuestion2 q = open("章节练习");
		choose(q, "A");
		next(q);
		choose(q, "AC");
		for (int i = 0; i < 3; i++)
			click(q, "确定"); // missed three times
		Map missed = rows("ErrorQuestionTable").get(0); // and a mock exam's, in another category
		// Copies the missed question's text into a row of category 3 for exam 113, so the book has
		// entries in two categories.
		insert("ErrorQuestionTable", "type_id", "3", "exam_id", "113", "question_no", "2", "error_count", "3", "question", (String) missed.get("question"));
		ShowWrongQuestion book = tile("错题库");
		shadowOf((ListView) book.findViewById(R.id.ti_list)).performItemClick(0);
		WrongQuestions w = Device.next(book, 10000);
		// The first category lists only the chapter exam's question 2, as 1/1.
		assertEquals("(多)第1/1题", text(w, R.id.title2));
		choose(w, R.id.ll_bottom22, "ACD");
		click(w, "确定");
		assertNotNull(find(w.findViewById(R.id.jiexi_lan2), "预收账款属于负债，其余三项属于资产。"));
		click(w, "已掌握");
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Marking the only question as mastered leaves an empty title and removes only that row;
		// the category-3 row remains.
		assertEquals("|3", text(w, R.id.title2) + "|" + rows("ErrorQuestionTable").get(0).get("type_id"));
	}

	@Test
	public void uploadsCountAndExecount() throws Exception {
		download(0);
		AnswerQuestion2 q = open("章节练习");
		choose(q, "A");
		next(q);
		back(q);
		// Leaving the practice paper must send one execount report carrying the exam id 111.
		assertTrue(Device.waitFor(() -> backend.reports("execount").size() == 1, 10000));
		assertEquals("111", backend.reports("execount").get(0).get("id"));
		download(1);
		q = open("真题题库");
		choose(q, "ACD");
		click(q, "交卷");
		confirm();
		assertTrue(Device.waitFor(() -> backend.reports("count").size() == 1, 10000));
		JSONObject r = backend.reports("count").get(0);
		assertEquals("1/11/112/会计基础 2012年真题", r.get("pid") + "/" + r.get("sid") + "/" + r.get("id") + "/" + r.get("name"));
		Map paper = rows("AnswerResultsTable").get(0); // the submitted paper's own points and misses
		// The count report's points and err must equal the stored result's total and error_nos.
		assertEquals(paper.get("total") + "/" + paper.get("error_nos"), r.get("points") + "/" + r.get("err"));
	}

	@Test
	public void incomingCallKeepsShownClock() {
		download(2);
		AnswerQuestion2 q = open("模拟考试");
		minutes(1);
		// Both clock views are captured after one minute, before the call starts.
		String shown = text(q, R.id.tv_time) + "|" + text(q, R.id.tv_time2);
		call(TelephonyManager.CALL_STATE_RINGING);
		minutes(1.25);
		// While the phone rings the clock still runs: 1 and 1.25 minutes off 30 show 27.
		assertEquals("时间:27", text(q, R.id.tv_time));
		call(TelephonyManager.CALL_STATE_IDLE);
		// Once the call ends, both views show again what they showed before the call.
		assertEquals(shown, text(q, R.id.tv_time) + "|" + text(q, R.id.tv_time2));
	}

	void call(int state) {
		// Sets the shadowed call state, then broadcasts the phone-state change and drains the main
		// looper so the app's receiver runs before the caller reads the screen.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void subjectSwitchListsEachSubjectOnce() {
		// A subject whose name holds a comma is added for project 1.
		insert("SubjectTable", "subject_id", "13", "subject_name", "会计基础,初级");
		// The application's subject list is reloaded from the table, so the switcher sees the new
		// subject.
		app.setSubjectList(db.query("SubjectTable", "project_id=?", new String[] { "1" }, null)); // as the grid keeps it
		grid.kumuSwitcher(null);
		KumuSwicher k = Device.next(grid, 10000);
		ListView lv = k.getListView();
		// Each subject appears once, so the switcher's rows equal the list's size.
		assertEquals(app.getSubjectList().size(), lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(lv.getAdapter().getCount() - 1);
		// Tapping the last row selects the new subject with its full name and id 13.
		assertEquals("会计基础,初级/13", app.getTopicName() + "/" + app.getSubjectId());
	}

	// ---- pictures, shared stems and page exams

	static final String STEM = "某企业月初库存现金2000元，本月收入5000元，支出4000元。";

	/** What an area shows, in order: each text, and each picture as its size and centre colour ("none": not decoded). */
	static String shown(View v) {
		if (v instanceof ImageView) {
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			// A null bitmap reads "none"; otherwise width x height and the centre pixel in hex,
			// such as "90x40 ff466ec8|".
			return (b == null ? "none" : b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2))) + "|";
		}
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		// Views that are neither images, texts nor groups add nothing, since the loop runs only
		// for ViewGroups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Picks letter on this question and the next (the last), hands the paper in and returns the result. */
	static LookScore handIn(AnswerQuestion2 q, String letter) {
		// Assumes the current question is the second to last: one answer, next, one answer, then
		// hand in and confirm.
		choose(q, letter);
		next(q);
		choose(q, letter);
		click(q, "交卷");
		confirm();
		return Device.next(q, 10000);
	}

	@Test
	public void pictureExamShowsPicturesAndSharedStem() {
		// Row 1 of the mock category is the picture exam.
		download(2, 1); // a picture question (B) with a picture explanation, then a text one (B), under one stem
		String pic = STEM + "|90x40 ff466ec8|", exp = "90x30 ff3caa5a|";
		AnswerQuestion2 q = open("模拟考试");
		assertEquals(pic, shown(q.findViewById(R.id.rl_webview)));
		View picture = ((ViewGroup) q.findViewById(R.id.rl_webview)).getChildAt(1);
		// The picture's left edge and its screen position are read before the drag so the touch
		// lands 5 pixels inside it.
		int left = picture.getLeft(), at[] = new int[2];
		picture.getLocationOnScreen(at);
		// Touches go to the decor view: a down, one jump of 100, then steps of 10 pixels.
		for (int dx : new int[] { 0, 100, 110, 120, 130 }) // dragged: a quick first move, then small ones it follows
			q.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, dx == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at[0] + 5 + dx, at[1] + 5, 0));
		// Despite 130 pixels of finger travel, the picture's left edge must end exactly 10 pixels
		// from where it started.
		assertEquals(left + 10, picture.getLeft());
		choose(q, "A");
		next(q);
		// The second question shows the shared stem first, then its own text.
		assertTrue(shown(q.findViewById(R.id.rl_webview)).startsWith(STEM + "|月末库存现金余额为（ ）元。"));
		LookScore s = handIn(q, "A");
		for (int i = 0; i < 2; i++) // missed three times in all
			s = handIn(open("模拟考试"), "A");
		click(s, "全部解析");
		CurrentWrongQuestions w = Device.next(s, 10000);
		assertEquals(pic, shown(w.findViewById(R.id.rl_webview3)));
		click(w, "确定");
		// The explanation of the picture question is a picture too.
		assertEquals(exp, shown(w.findViewById(R.id.jiexi_content3)));
		next(w);
		assertTrue(shown(w.findViewById(R.id.rl_webview3)).startsWith(STEM + "|月末"));
		ShowWrongQuestion book = tile("错题库");
		// Item 2 of the wrong-question book opens the mock exam category.
		shadowOf((ListView) book.findViewById(R.id.ti_list)).performItemClick(2);
		WrongQuestions b = Device.next(book, 10000);
		assertEquals(pic, shown(b.findViewById(R.id.rl_webview2)));
		click(b, "确定");
		assertEquals(exp, shown(b.findViewById(R.id.jiexi_content2)));
	}

	@Test
	public void pageExamShowsItsPagesInOrder() {
		// Row 2 of the mock category is the page exam.
		download(2, 2); // two pages; questions A, D
		String pages = "60x80 ffe65a96|60x80 ff64b4e6|";
		AnswerQuestion2 q = open("模拟考试");
		assertEquals(pages, shown(q.findViewById(R.id.rl_webview)));
		choose(q, "B");
		next(q);
		// Both pages stay shown on question 2, whose title reads 2/2.
		assertEquals(pages + "(单)第2/2题", shown(q.findViewById(R.id.rl_webview)) + text(q, R.id.title));
		LookScore s = handIn(q, "B");
		for (int i = 0; i < 2; i++)
			s = handIn(open("模拟考试"), "B");
		click(s, "错题解析");
		CurrentWrongQuestions w = Device.next(s, 10000);
		assertEquals(pages, shown(w.findViewById(R.id.rl_webview3)));
		ShowWrongQuestion book = tile("错题库");
		shadowOf((ListView) book.findViewById(R.id.ti_list)).performItemClick(2);
		WrongQuestions b = Device.next(book, 10000);
		assertEquals(pages, shown(b.findViewById(R.id.rl_webview2)));
		next(b);
		// In the book the pages also stay on the second question.
		assertEquals(pages + "(单)第2/2题", shown(b.findViewById(R.id.rl_webview2)) + text(b, R.id.title2));
	}

	// ---- rules

	@Test
	public void scoringRules() {
		download(2); // questions: A(2), ACD(3), D(2), A(2), ABC(3)
		AnswerQuestion2 q = open("模拟考试");
		// exact, a part of a multiple answer, wrong, none, one letter of a multiple answer
		String[] picks = { "A", "AC", "C", null, "A" };
		for (int i = 0; i < picks.length; i++)
			((Map) q.questions.get(i + 1)).put("selectionAnswer", picks[i]);
		// One exact answer of five is 20%.
		assertEquals("20%", q.calculateScore());
		Map r = rows("AnswerResultsTable").get(0);
		// Score 3 of total 12 (2+3+2+2+3): 2 for the exact A plus 1 for the partial AC. error_nos
		// lists questions 3, 4 and 5, not the partial AC.
		assertEquals("3/12/[{\"num\":\"3\",\"ch\":\"1\"},{\"num\":\"4\",\"ch\":\"2\"},{\"num\":\"5\",\"ch\":\"2\"}]",
				r.get("score") + "/" + r.get("total") + "/" + r.get("error_nos"));
		// All four answers that are not exact reach the wrong list and ErrorQuestionTable.
		assertEquals(4, app.getWrongList().size());
		assertEquals(4, rows("ErrorQuestionTable").size());
	}

	@Test
	public void wrongBookKeepsEachQuestionsOwnExam() {
		download(2);
		download(2, 1); // the picture exam
		download(2, 2); // the page exam
		// Opens rows 0, 1 and 2 of the mock list in turn, one per downloaded exam.
		for (int n = 0; n < 3; n++) {
			AnswerQuestion2 q = open("模拟考试", n);
			for (int i = 0; i < 3; i++)
				q.calculateScore(); // nothing picked: every question missed three times
		}
		ShowWrongQuestion book = tile("错题库");
		shadowOf((ListView) book.findViewById(R.id.ti_list)).performItemClick(2);
		WrongQuestions w = Device.next(book, 10000);
		for (int i = 0; i < 5; i++)
			next(w); // past the first exam's five questions
		assertEquals(STEM + "|90x40 ff466ec8|", shown(w.findViewById(R.id.rl_webview2)));
		next(w);
		// The picture exam has two questions, so two steps reach the page exam's first.
		next(w); // the page exam's first question, after the stem question
		assertEquals("60x80 ffe65a96|60x80 ff64b4e6|", shown(w.findViewById(R.id.rl_webview2)));
		click(w, "已掌握");
		confirm();
		// Mastering that question deletes only exam 1111's question 1.
		assertEquals(0, db.query("ErrorQuestionTable", "exam_id=? and question_no=?", new String[] { "1111", "1" }, null).size());
		// Nine questions (5 + 2 + 2) were missed; one mastered leaves 8.
		assertEquals(8, rows("ErrorQuestionTable").size());
	}

	@Test
	public void submittedExamStartsAfresh() {
		download(1);
		AnswerQuestion2 q = open("真题题库");
		choose(q, "ACD");
		next(q);
		back(q);
		q = open("真题题库"); // resumed, and still without a clock
		assertEquals("(单)第2/4题|" + View.GONE, text(q, R.id.title) + "|" + q.findViewById(R.id.tv_time).getVisibility());
		click(q, "交卷");
		confirm();
		Device.next(q, 10000);
		assertEquals(0, rows("ExamStateTable").size());
		assertEquals("(多)第1/4题", text(open("真题题库"), R.id.title));
	}

	@Test
	public void updateDecisionRules() {
		download(1);
		ListView lv = downloads(1).findViewById(R.id.ti_list);
		// An exam stored at the version the backend lists has no download button.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.bt_delete).getVisibility()); // stored, same version
		// A result, a miss and a right answer for exam 112 are seeded so the update must clear
		// them.
		insert("AnswerResultsTable", "type_id", "2", "exam_id", "112");
		insert("ErrorQuestionTable", "type_id", "2", "exam_id", "112", "question_no", "1", "error_count", "1");
		insert("RightQuestionTable", "exam_id", "112", "question_no", "1");
		backend.bumpVersion(2, 112);
		SubjectDownload d = downloads(1);
		ListView list = d.findViewById(R.id.ti_list);
		TextView update = list.getChildAt(0).findViewById(R.id.bt_delete);
		// After the version bump the same row offers 更新.
		assertEquals(View.VISIBLE + "更新", update.getVisibility() + update.getText().toString());
		// a new exam in the same list is still added, not taken as an update
		Map added = new HashMap((Map) d.items.get(0));
		added.put("id", "115");
		d.items.add(added);
		d.adapter.notifyDataSetChanged();
		assertTrue(Device.waitFor(() -> list.getChildCount() == 2, 5000));
		list.getChildAt(0).findViewById(R.id.bt_delete).performClick();
		// The update keeps exam 112 as the first row with version 2.
		assertTrue(Device.waitFor(() -> "2".equals(rows("ZhentiExamTable").get(0).get("ZhentiExam_ver")), 15000));
		list.getChildAt(1).findViewById(R.id.bt_delete).performClick();
		// The added exam is stored as a second row, not as another update of 112.
		assertTrue(Device.waitFor(() -> rows("ZhentiExamTable").size() == 2, 15000));
		// The update of 112 removed its results, misses and right answers.
		assertEquals(0, rows("AnswerResultsTable").size() + rows("ErrorQuestionTable").size() + rows("RightQuestionTable").size());
	}
}
