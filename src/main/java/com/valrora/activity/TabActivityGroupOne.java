/*
 * Hosts child activities under two tabs by embedding each child's window decor view in the body
 * layout through LocalActivityManager. startedActivities works as a back stack of child classes.
 * startTabActivity pushes a class and shows it, goBack pops and destroys the top entry and reshows
 * the one below, and a tab click resets the stack to that tab's root. tabClassIndex ties each
 * child class to a tab, and updateTabHighlight uses it to mark the active tab. The static instance
 * field points at the most recently created group.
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

public class TabActivityGroupOne extends ActivityGroup implements
		View.OnClickListener {
	private LinearLayout bodyLayout;
	private LinearLayout bookTab;
	private LinearLayout mediaTab;
	private ImageView bookIcon;
	private ImageView mediaIcon;
	private LinkedList startedActivities;
	/**
	 * Every class passed to startTabActivity must be a key in this map, because its value is
	 * unboxed to choose the tab. A missing class yields null and a NullPointerException.
	 */
	private static HashMap tabClassIndex = new HashMap(4);
	public static TabActivityGroupOne instance;

	static {
		tabClassIndex.put(BookCategoryActivity.class, 0);
		tabClassIndex.put(MediaCategroyActivity.class, 1);
		tabClassIndex.put(MediaActivity.class, 1);
		tabClassIndex.put(BookActivity.class, 0);
	}

	private RelativeLayout rootLayout;
	private LocalActivityManager activityManager;
	private int currentTab;

	/**
	 * Must run after setContentView, since it looks up views from tab_activity_group. It must also
	 * run before selectTab, which uses startedActivities.
	 */
	public void initViews() {
		instance = this;
		startedActivities = new LinkedList();
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		activityManager = getLocalActivityManager();
		bodyLayout = (LinearLayout) findViewById(R.id.body);
		bookTab = (LinearLayout) findViewById(R.id.ll_book);
		mediaTab = (LinearLayout) findViewById(R.id.ll_media);

		bookIcon = (ImageView) findViewById(R.id.iv_book);
		mediaIcon = (ImageView) findViewById(R.id.iv_media);
		bookTab.setOnClickListener(this);
		mediaTab.setOnClickListener(this);

	}

	public void selectTab(int index) {
		// Clearing the stack first leaves the tab's category screen as the only entry, so a single
		// back press then finishes the group.
		startedActivities.clear();
		if (index == 0) {
			startTabActivity(BookCategoryActivity.class, true);
		} else if (index == 1) {

			startTabActivity(MediaCategroyActivity.class, true);
		}

	}

	public void startTabActivity(Class cls, boolean push) {
		if (push) {
			startedActivities.add(cls);
			Log.v("LM3", "mStartedActivityClassList=" + startedActivities.size());
		}
		// Only one child window is visible at a time, because the old views are removed before the
		// new decor view is added. The class name serves as the child id and is the same name
		// later passed to removeActivity.
		bodyLayout.removeAllViews();
		Intent intent = new Intent(this, cls);
		Window window = activityManager.startActivity(cls.getName(), intent);
		View decorView = window.getDecorView();
		bodyLayout.addView(decorView);
		updateTabHighlight(((Integer) tabClassIndex.get(cls)).intValue());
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
	 * Index 0 highlights the book tab and 1 highlights the media tab. Any other value, such as the
	 * -1 onClick keeps for a view that is neither tab, changes nothing.
	 */
	public void updateTabHighlight(int index) {
		LinearLayout[] tabButtons = new LinearLayout[] { bookTab, mediaTab, };
		if (index == 0) {
			tabButtons[0].setBackgroundResource(R.drawable.bg_xuanzhong);
			tabButtons[1].setBackgroundColor(Color.TRANSPARENT);
			bookIcon.setBackgroundResource(R.drawable.bookafter);
			mediaIcon.setBackgroundResource(R.drawable.mediabefore);
		} else if (index == 1) {
			tabButtons[1].setBackgroundResource(R.drawable.bg_xuanzhong);
			tabButtons[0].setBackgroundColor(Color.TRANSPARENT);
			bookIcon.setBackgroundResource(R.drawable.bookbefore);
			mediaIcon.setBackgroundResource(R.drawable.mediaafter);
		}

	}

	/**
	 * Example: with the stack [BookCategoryActivity, BookActivity], count is 2. BookActivity is
	 * popped and destroyed, and BookCategoryActivity is shown again with push false, so it is not
	 * added twice. With one entry the group finishes; with none it only returns true.
	 */
	public boolean goBack() {
		int count = startedActivities.size();
		Log.v("LM3", "onGoBack");
		if (count == 0)
			return true;
		String activityId = ((Class) startedActivities.removeLast()).getName();
		removeActivity(activityId);
		if (count != 1) {
			startTabActivity((Class) startedActivities.getLast(), false);
		} else {
			Log.v("LM3", "size==1");
			finish();
		}
		return true;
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
		// so the tapped tab's category screen becomes its only entry.
		if (!startedActivities.isEmpty()) {
			String activityId = ((Class) startedActivities.removeLast())
					.getName();
			removeActivity(activityId);
		}
		if (v == bookTab) {
			index = 0;
			Log.v("LM2", "bookButton...");
			startedActivities.clear();
			startTabActivity(BookCategoryActivity.class, true);

		} else if (v == mediaTab) {
			index = 1;
			startedActivities.clear();
			Log.v("LM2", "mediaButton...");
			startTabActivity(MediaCategroyActivity.class, true);

		}
		// This repeats the highlight that startTabActivity already applied for the same tab.
		updateTabHighlight(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_group);
		initViews();
		// currentTab is never assigned in this class, so it stays 0 and the book category tab
		// opens first.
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
