package com.valrora.Application;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by every activity through getApplication(). It outlives each screen
 * and holds the current exam, book and question-list selection.
 */
public class ExamApplication extends Application {
	private List questionList;
	private List handoutList;
	/**
	 * Current wrong questions; CurrentWrongQuestions shows this list when started with intent
	 * flags 1.
	 */
	private List wrongList;// 当前錯題
	/**
	 * Wrong-question book; CurrentWrongQuestions shows this list when started with intent flags 2.
	 */
	private List errorList;// 錯題本

	private ArrayList selectedAnswers = new ArrayList();
	private String topicName;// 專題名
	private List historyList;// 答题记录结果
	private String sectionName;
	private String bookName;
	private String subjectId;
	private String categoryId;
	private String projectId;
	private String examName;
	private String titleText;
	private int state;

	/**
	 * Used by activities as a background drawable resource id, and compared against R.color.gray
	 * to choose text colours.
	 */
	private int pageIndex;// 记录当前页面的背景

	private String answerKey;
	private int currentPage = 0, currentIndex = 0;

	private int score, maxScore;

	private boolean networkAvailable;
	private ValueHolder valueHolder;

	private ValueHolder counter;

	private ValueHolder ticker;
	
	private String cachedTitle;

	/**
	 * Resets only per-exam fields. The question, handout, wrong, error and history lists, the
	 * three ids, scores, page and index, network flag and pageIndex all survive a call.
	 */
	public void clearSession() {
		valueHolder = null;
		counter = null;
		ticker = null;
		state = 0;
		cachedTitle = null;
		sectionName = null;

		topicName = null;
		bookName = null;
		examName = null;
		titleText = null;
		answerKey = null;
		selectedAnswers = null;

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

	public void setSelectedAnswers(ArrayList selectedAnswers) {
		this.selectedAnswers = selectedAnswers;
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

	public void setHandoutList(List handoutList) {
		this.handoutList = handoutList;
	}

	public List getQuestionList() {
		return questionList;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setHistoryList(List historyList) {
		this.historyList = historyList;
	}

	public int getState() {
		return state;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setWrongList(List wrongList) {
		this.wrongList = wrongList;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setErrorList(List errorList) {
		this.errorList = errorList;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public List getHandoutList() {
		return handoutList;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public String getSectionName() {
		return sectionName;
	}

	public List getHistoryList() {
		return historyList;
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

	public int getPageIndex() {
		return pageIndex;
	}

	public String getExamName() {
		return examName;
	}

	public String getTitleText() {
		return titleText;
	}

	public List getWrongList() {
		return wrongList;
	}

	public List getErrorList() {
		return errorList;
	}

	public int getScore() {
		return score;
	}

	public ArrayList getSelectedAnswers() {
		return selectedAnswers;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 退出程序：结束本应用的进程
	 */
	public void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
