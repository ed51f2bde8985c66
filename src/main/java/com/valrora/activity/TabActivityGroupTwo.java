/*
 * Hosts subject, book and media screens under three tabs, embedding each child activity's decor
 * view in the body layout through LocalActivityManager. startedActivities is the back stack of
 * child classes. selectTab or a tab click resets it to that tab's root. startTabActivity pushes a
 * class and shows it. goBack pops and destroys the top entry, then either reshows the entry below
 * or finishes the group. tabClassIndex ties each child class to tab 0, 1 or 2 for highlighting,
 * and SubjectActivity casts its parent to this class.
 */
package com.valrora.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrora.Application.ExamApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TabActivityGroupTwo extends ActivityGroup implements
		android.view.View.OnClickListener {
	private LinearLayout bodyLayout;
	private LinearLayout bookTab;
	private LinearLayout mediaTab;
	private LinearLayout subjectTab;
	private ImageView bookIcon;
	private ImageView mediaIcon;
	private ImageView subjectIcon;
	private LinkedList startedActivities;
	/**
	 * Tab numbers follow the order subject 0, book 1, media 2, which matches tabButtons in
	 * updateTabHighlight. Any class passed to startTabActivity must be a key here, or unboxing its
	 * null value throws.
	 */
	private static HashMap tabClassIndex = new HashMap(6);
	public static TabActivityGroupTwo instance;

	static {
		tabClassIndex.put(SubjectActivity.class, 0);
		tabClassIndex.put(SubjectDownload.class, 0);
		tabClassIndex.put(BookCategoryActivity2.class, 1);
		tabClassIndex.put(LoadBookActivity.class, 1);
		tabClassIndex.put(MediaCategroyActivity2.class, 2);
		tabClassIndex.put(LoadMediaActivity.class, 2);
	}

	private RelativeLayout rootLayout;
	private LocalActivityManager activityManager;
	private int currentTab;

	/**
	 * Must run after setContentView with tab_activity_group_two, since the view ids come from that
	 * layout. It must also run before selectTab, which uses startedActivities.
	 */
	private void initViews() {
		instance = this;
		startedActivities = new LinkedList();
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root2);
		activityManager = getLocalActivityManager();
		bodyLayout = (LinearLayout) findViewById(R.id.body2);
		bookTab = (LinearLayout) findViewById(R.id.ll_book2);
		mediaTab = (LinearLayout) findViewById(R.id.ll_media2);
		subjectTab = (LinearLayout) findViewById(R.id.ll_ti2);
		bookIcon = (ImageView) findViewById(R.id.iv_book);
		mediaIcon = (ImageView) findViewById(R.id.iv_media);
		subjectIcon = (ImageView) findViewById(R.id.iv_ti);
		bookTab.setOnClickListener(this);
		mediaTab.setOnClickListener(this);
		subjectTab.setOnClickListener(this);

	}

	/**
	 * Index 0 opens SubjectActivity, 1 opens BookCategoryActivity2 and 2 opens
	 * MediaCategroyActivity2. Any other value only clears the stack and leaves the body unchanged.
	 */
	public void selectTab(int index) {
		startedActivities.clear();
		if (index == 1)
			startTabActivity(BookCategoryActivity2.class, true);
		else if (index == 2)
			startTabActivity(MediaCategroyActivity2.class, true);
		else if (index == 0)
			startTabActivity(SubjectActivity.class, true);
	}

	/**
	 * Passing true pushes cls; goBack passes false because the class is already on top. The class
	 * name is the id that removeActivity later destroys.
	 */
	public void startTabActivity(Class cls, boolean push) {
		if (push) {
			startedActivities.add(cls);
			Log.v("LM3", "mStartedActivityClassList2="
					+ startedActivities.size());
		}
		bodyLayout.removeAllViews();
		Intent intent = new Intent(this, cls);
		// FLAG_ACTIVITY_SINGLE_TOP
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Every child intent started here carries the boolean extra change set to true.
		intent.putExtra("change", true);
		View decorView;
		Window window = activityManager.startActivity(cls.getName(), intent);
		decorView = window.getDecorView();
		// The earlier removeAllViews guarantees the body holds only this child's decor view.
		bodyLayout.addView(decorView);
		updateTabHighlight(((Integer) tabClassIndex.get(cls)).intValue());
	}

	/**
	 * Example: with the stack [BookCategoryActivity2, LoadBookActivity], count is 2.
	 * LoadBookActivity is popped and destroyed, and BookCategoryActivity2 is reshown with push
	 * false. With a single entry the group finishes; with an empty stack it just returns true.
	 */
	public boolean goBack() {
		int count = startedActivities.size();
		if (count == 0)
			return true;
		String activityId = ((Class) startedActivities.removeLast()).getName();
		removeActivity(activityId);
		if (count != 1) {
			startTabActivity((Class) startedActivities.getLast(), false);

		} else {
			finish();
		}
		return true;
	}

	public boolean removeActivity(String activityName) {
		boolean destroyed = false;
		LocalActivityManager lam = activityManager;
		if (lam != null) {
			lam.destroyActivity(activityName, false);
			// destroyActivity leaves the entry behind; drop it from the manager's internal records
			try {
				// After the child is destroyed, reflection removes its id from the manager's
				// mActivities map. It also removes the matching record from mActivityArray, found
				// by comparing each record's id field. Any exception, such as a missing field, is
				// printed and skipped.
				Field activitiesField = LocalActivityManager.class
						.getDeclaredField("mActivities");
				if (null != activitiesField) {
					activitiesField.setAccessible(true);
					Map mActivities = (Map) activitiesField.get(lam);
					if (null != mActivities) {
						mActivities.remove(activityName);
					}
					Field activityArrayField = LocalActivityManager.class
							.getDeclaredField("mActivityArray");
					if (null != activityArrayField) {
						activityArrayField.setAccessible(true);
						ArrayList mActivityArrays = (ArrayList) activityArrayField.get(lam);
						if (null != mActivityArrays) {
							for (Object record : mActivityArrays) {
								Field idField = record.getClass().getDeclaredField(
										"id");
								if (null != idField) {
									idField.setAccessible(true);
									String activityId = (String) idField
											.get(record);
									if (activityName.equals(activityId)) {
										mActivityArrays.remove(record);
										// Leaving the for-each right after the list is modified
										// means the iterator is never advanced over a changed
										// list.
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The result is true whenever the manager exists, even if the reflective cleanup
			// threw.
			destroyed = true;
		}
		return destroyed;
	}

	/**
	 * The selected tab gets the bg_xuanzhong background and the other two become transparent, and
	 * the selected tab's icon switches to its after drawable. For example, index 2 highlights
	 * media and resets the subject icon to ti. An index of -1 leaves everything unchanged.
	 */
	public void updateTabHighlight(int index) {
		LinearLayout tabButtons[] = { subjectTab, bookTab, mediaTab };
		if (index == 0) {
			tabButtons[0].setBackgroundResource(R.drawable.bg_xuanzhong);
			tabButtons[1].setBackgroundColor(Color.TRANSPARENT);
			tabButtons[2].setBackgroundColor(Color.TRANSPARENT);
			subjectIcon.setBackgroundResource(R.drawable.tiafter);
			bookIcon.setBackgroundResource(R.drawable.bookbefore);
			mediaIcon.setBackgroundResource(R.drawable.mediabefore);
		} else if (index == 1) {

			tabButtons[1].setBackgroundResource(R.drawable.bg_xuanzhong);
			tabButtons[0].setBackgroundColor(Color.TRANSPARENT);
			tabButtons[2].setBackgroundColor(Color.TRANSPARENT);
			bookIcon.setBackgroundResource(R.drawable.bookafter);
			mediaIcon.setBackgroundResource(R.drawable.mediabefore);
			subjectIcon.setBackgroundResource(R.drawable.ti);
		}
		if (index == 2) {
			tabButtons[2].setBackgroundResource(R.drawable.bg_xuanzhong);
			tabButtons[0].setBackgroundColor(Color.TRANSPARENT);
			tabButtons[1].setBackgroundColor(Color.TRANSPARENT);
			bookIcon.setBackgroundResource(R.drawable.bookbefore);
			mediaIcon.setBackgroundResource(R.drawable.mediaafter);
			subjectIcon.setBackgroundResource(R.drawable.ti);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		// A BACK press goes to goBack and skips super, while release events still pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				goBack();
				handled = false;
			} else {
				handled = super.dispatchKeyEvent(event);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;

	}

	@Override
	public void onClick(View v) {
		int index = -1;
		// The current top child is destroyed before the switch. Each branch then clears the stack
		// so the tapped tab's root screen becomes its only entry.
		if (!startedActivities.isEmpty()) {
			String activityId = ((Class) startedActivities.removeLast())
					.getName();
			removeActivity(activityId);
		}
		if (v == bookTab) {
			index = 1;
			startedActivities.clear();

			startTabActivity(BookCategoryActivity2.class, true);
		} else if (v == mediaTab) {
			index = 2;
			startedActivities.clear();
			startTabActivity(MediaCategroyActivity2.class, true);
		} else if (v == subjectTab) {
			index = 0;
			startedActivities.clear();
			startTabActivity(SubjectActivity.class, true);

		}
		// This repeats the highlight that startTabActivity already applied. If the view is none of
		// the three tabs, index stays -1 and nothing changes.
		updateTabHighlight(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_group_two);
		initViews();
		// currentTab is never assigned in this class, so it stays 0 and the subject tab opens
		// first.
		selectTab(currentTab);
	}

	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		ExamApplication application=(ExamApplication) getApplication();
		// Picks up any background chosen in SurfaceColor each time the group comes back to the
		// foreground.
		getWindow().setBackgroundDrawableResource(application.getBackgroundRes());
	}
}
