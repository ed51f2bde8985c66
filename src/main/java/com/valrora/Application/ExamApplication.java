/*
 * Holds process-wide state for the exam screens: activities cast getApplication() to this class to
 * share question lists, the selected project, subject and category ids, display and VIP settings
 * and the network flag. One screen writes a value and a later one reads it; for example
 * BookCategoryActivity stores a category id that BookActivity then uses in its query, and
 * NetService stores connectivity. Setters keep the reference they receive, so lists are shared
 * rather than copied. clearSession drops per-exam values while keeping the selections, and exit
 * ends the whole process.
 */
package com.valrora.Application;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ExamApplication extends Application {
	/**
	 * CurrentWrongQuestions reads the "page" key of element 0 here when its review list holds
	 * page-image questions, so this list must be non-empty in that case.
	 */
	private List questionList;
	private List wrongBookList;
	private List wrongList;// 当前錯題
	/**
	 * Every question of the last scoring; CurrentWrongQuestions shows this list when started with
	 * intent flags 2.
	 */
	private List answeredList;// 錯題本

	/**
	 * Starts as an empty list, but clearSession sets it to null, so readers after a clear must
	 * handle null until setDownloadingList is called.
	 */
	private ArrayList downloadingList = new ArrayList();
	private String topicName;// 專題名
	private List subjectList;// 答题记录结果
	private String correctRate;
	private String bookName;
	private String subjectId;
	private String categoryId;
	private String projectId;
	private String savedTimeText;
	private String savedTimeTextSecond;
	private int state;

	/**
	 * Activities use this directly as a drawable resource id and compare it with R.color.gray to
	 * choose dark or light text; it is 0 until set.
	 */
	private int backgroundRes;// 记录当前页面的背景

	private String answerKey;
	private int vipLevel = 0, vipMode = 0;

	private int questionCount, maxScore;

	/**
	 * False until NetService's checkNetwork writes the result of NetworkUtil.isNetworkAvailable.
	 */
	private boolean networkAvailable;
	private ValueHolder valueHolder;

	private ValueHolder counter;

	private ValueHolder ticker;
	
	private String cachedTitle;

	/**
	 * Resets only per-exam fields. The question, wrong-book, wrong, answered and subject lists,
	 * the three ids, question count and maxScore, VIP level and mode, network flag and
	 * backgroundRes all survive a call.
	 */
	public void clearSession() {
		// With the holders nulled, getCounter returns null until setCounter is called again.
		valueHolder = null;
		counter = null;
		ticker = null;
		state = 0;
		cachedTitle = null;
		correctRate = null;

		topicName = null;
		bookName = null;
		savedTimeText = null;
		savedTimeTextSecond = null;
		answerKey = null;
		downloadingList = null;

	}

	public void setState(int state) {
		this.state = state;
	}

	public void setCounter(ValueHolder counter) {
		this.counter = counter;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setDownloadingList(ArrayList downloadingList) {
		this.downloadingList = downloadingList;
	}

	public void setQuestionList(List questionList) {
		this.questionList = questionList;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

	public ValueHolder getCounter() {
		return counter;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setWrongBookList(List wrongBookList) {
		this.wrongBookList = wrongBookList;
	}

	public List getQuestionList() {
		return questionList;
	}

	public void setBackgroundRes(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setSubjectList(List subjectList) {
		this.subjectList = subjectList;
	}

	public int getState() {
		return state;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}

	public void setWrongList(List wrongList) {
		this.wrongList = wrongList;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setVipMode(int vipMode) {
		this.vipMode = vipMode;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setAnsweredList(List answeredList) {
		this.answeredList = answeredList;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setSavedTimeText(String savedTimeText) {
		this.savedTimeText = savedTimeText;
	}

	public List getWrongBookList() {
		return wrongBookList;
	}

	public void setSavedTimeTextSecond(String savedTimeTextSecond) {
		this.savedTimeTextSecond = savedTimeTextSecond;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public String getCorrectRate() {
		return correctRate;
	}

	public List getSubjectList() {
		return subjectList;
	}

	public String getTopicName() {
		return topicName;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public String getBookName() {
		return bookName;
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	public String getSavedTimeText() {
		return savedTimeText;
	}

	public String getSavedTimeTextSecond() {
		return savedTimeTextSecond;
	}

	public List getWrongList() {
		// Returns the stored list itself; CurrentWrongQuestions writes "selectionAnswer" into its
		// maps, so those edits show up through this getter afterwards.
		return wrongList;
	}

	public List getAnsweredList() {
		return answeredList;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public ArrayList getDownloadingList() {
		return downloadingList;
	}

	public int getVipMode() {
		return vipMode;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	/**
	 * 退出程序：结束本应用的进程
	 */
	public void exit() {
		// killProcess on the app's own pid ends the process at once: every field here is lost and
		// pending activity lifecycle callbacks do not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
