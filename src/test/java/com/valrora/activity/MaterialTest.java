/*
 * Robolectric tests that drive the app's handout and video screens end to end against a local
 * Backend server. setUp goes from the launched Logo through MainActivity into the first project's
 * GridViewActivity. Each test then opens the 资料下载 (online) or 已下载资料 (downloaded) tile. Inside
 * those tab groups the helpers click tabs and list rows, then return the screen the group shows
 * next, so every check runs on the screen the step really lands on. Downloads finish off the main
 * thread, so results are read from database tables and files through time-limited waits.
 * downloadAll fixes the items 116, 117 and 119 that later paths use.
 */
package com.valrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;
import java.io.File;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stub.Backend;
import stub.Device;

/** Handout and video jobs: browse and download online, read and play what was downloaded, delete. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
	/**
	 * Started anew for every test; the network-failure test replaces it with a new one on the same
	 * port.
	 */
	private Backend backend;
	private ExamApplication app;
	/**
	 * The project grid reached in setUp; tile() opens its entries.
	 */
	private GridViewActivity grid;
	private String dir; // <save>venci/1/11/115/ : the first subject's handout category

	@Before
	public void setUp() {
		// Port 0 lets the OS pick a free port, which is then given to Device.online so the app's
		// requests reach this server.
		backend = new Backend(0);
		backend.start();
		Device.online(backend.port());
		app = (ExamApplication) RuntimeEnvironment.getApplication();
		// Item 0 of the home screen is the first project. The Logo gets a longer limit than later
		// steps because it first syncs the project list with the server.
		Logo logo = (Logo) Device.launch();
		MainActivity home = Device.next(logo, 30000);
		home.onItemClick(null, null, 0, 0);
		grid = Device.next(home, 10000);
		dir = ExamUtils.getSavePath() + "venci/1/11/115/";
	}

	@After
	public void tearDown() {
		// Stops the server and its thread pool, so nothing from this test is still answering when
		// the next test starts its own.
		backend.stop();
	}

	/** Taps the grid tile with this text and returns the screen it opens. */
	private <T extends Activity> T tile(String text) {
		GridView gv = (GridView) grid.findViewById(R.id.gv_gridView);
		for (int i = 0; i < gv.getCount(); i++)
			if (text.equals(((Map) gv.getItemAtPosition(i)).get("textItem"))) {
				grid.onItemClick(gv, null, i, i);
				return Device.next(grid, 10000);
			}
		throw new AssertionError("no tile " + text);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T child(ActivityGroup group) {
		// The tab groups host their screens through LocalActivityManager, so the current child is
		// the screen on display. The cast is unchecked, so a wrong T fails only where the caller
		// uses the result.
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	private static <T extends Activity> T tab(ActivityGroup group, int id) {
		// Clicking the tab view makes the group swap its child before child() reads it.
		group.findViewById(id).performClick();
		return child(group);
	}

	/** Row i of a list screen once the list has been told of it. */
	private static View row(ListActivity screen, int i) {
		ListView lv = screen.getListView();
		// Rows arrive after a network or database load, so the wait covers count > i.
		// populateItems then lays out the items so that getChildAt(i) gives a real view rather
		// than null.
		assertTrue(Device.waitFor(() -> lv.getCount() > i, 20000));
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	private static <T extends Activity> T tapRow(ActivityGroup group, ListActivity screen, int i) {
		// The row view, position and id are passed as a user tap would pass them; the group then
		// shows the screen the tap opened.
		screen.getListView().performItemClick(row(screen, i), i, i);
		return child(group);
	}

	/** A tile (fl1..fl3 / rl_rl1..rl_rl3) in the first row of a grid screen. */
	private static View slot(ListActivity screen, int id) {
		// Each list row holds up to three tiles. With two items the list has one row, so every
		// tile a test uses is in row 0.
		return row(screen, 0).findViewById(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean shows(View parent, int id) {
		ImageView image = (ImageView) parent.findViewById(id);
		// Covers are fetched from the server's /img/ URLs and set later, so a null drawable is
		// retried for up to 10000 ms.
		return Device.waitFor(() -> image.getDrawable() != null, 10000);
	}

	private static void click(View tile, int id) {
		tile.findViewById(id).performClick();
	}

	private List<Map<String, String>> rows(String table) {
		// Each call makes a new DbManager and reads the whole table, so each poll sees rows
		// written by download threads since the last read.
		return new DbManager(app).query(table, null, null, null);
	}

	private boolean stored(String table, int n) {
		// Waits for an exact count, so an extra or duplicated row also keeps this false until the
		// limit runs out.
		return Device.waitFor(() -> rows(table).size() == n, 20000);
	}

	private static void confirm() {
		// The positive button of the newest dialog confirms the deletion. Idling the main looper
		// runs the work its click posted before the test asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 资料下载: downloads both handouts of the first category and its video. */
	private void downloadAll() {
		TabActivityGroupTwo two = tile("资料下载");
		// Category row 0 is 115, so the handouts fetched are 116 (fl1) and 117 (fl2). In the
		// online lists deletezhang is the download button.
		LoadBookActivity books = tapRow(two, tab(two, R.id.ll_book2), 0);
		click(slot(books, R.id.fl1), R.id.deletezhang);
		click(slot(books, R.id.fl2), R.id.deletezhang);
		assertTrue(stored("HandoutTable", 2));
		// Video row 0 is item 119 of category 118, later found under examapp/1/11/118/119.
		LoadMediaActivity media = tapRow(two, tab(two, R.id.ll_media2), 0);
		click(slot(media, R.id.rl_rl1), R.id.deletezhang);
		assertTrue(stored("VideoTable", 1));
	}

	@Test
	public void onlineHandoutCategoriesShowWithCoverAndOpenTheirHandouts() throws Exception {
		TabActivityGroupTwo two = tile("资料下载");
		BookCategoryActivity2 cats = tab(two, R.id.ll_book2);
		View row = row(cats, 0);
		// Subject 11 has two handout categories; the first is checked for its name and its cover.
		assertEquals(2, cats.getListView().getCount());
		assertEquals("会计基础讲义", text(row, R.id.tv_teach_name));
		assertTrue(shows(row, R.id.iv_media_pic));
		// The category list asks materiallist for type "4", the handout type; Backend returns only
		// categories of that type.
		assertEquals("4", backend.requests("materiallist").get(0).getString("type"));
		assertTrue(tapRow(two, cats, 0) instanceof LoadBookActivity);
		// Opening a category stores its id on the application.
		assertEquals("115", app.getCategoryId());
	}

	@Test
	public void onlineHandoutsShowAsTilesWithNameSizeCoverAndDownloadButton() throws Exception {
		TabActivityGroupTwo two = tile("资料下载");
		LoadBookActivity books = tapRow(two, tab(two, R.id.ll_book2), 0);
		String[] names = { "第一章 总论", "会计要素图解" };
		int[] slots = { R.id.fl1, R.id.fl2 };
		for (int i = 0; i < 2; i++) {
			View tile = slot(books, slots[i]);
			assertEquals(View.VISIBLE, tile.getVisibility());
			assertEquals(names[i], text(tile, R.id.tv_name));
			// The size shown comes from the "size" field, which Backend sets to the zip's byte
			// count; for these packages the screen shows 0.0M.
			assertEquals("0.0M", text(tile, R.id.tv_fileSize));
			assertEquals(View.VISIBLE, tile.findViewById(R.id.deletezhang).getVisibility());
			assertTrue(shows(tile, R.id.iv_zhangjie));
		}
		// With two items the third tile stays INVISIBLE, not GONE, so the first two keep their
		// layout space.
		assertEquals(View.INVISIBLE, slot(books, R.id.fl3).getVisibility());
		assertEquals(1, books.getListView().getCount());
		// The item list is an examlist request that carries the tapped category's id as cid.
		assertEquals("115", backend.requests("examlist").get(0).getString("cid"));
	}

	@Test
	public void downloadingHandoutsShowsProgressThenStoresBookAndPageKinds() {
		TabActivityGroupTwo two = tile("资料下载");
		LoadBookActivity books = tapRow(two, tab(two, R.id.ll_book2), 0);
		View book = slot(books, R.id.fl1);
		click(book, R.id.deletezhang);
		// Right after the tap, the same tile swaps its download button for a progress bar.
		assertEquals(View.VISIBLE, book.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.deletezhang).getVisibility());
		click(slot(books, R.id.fl2), R.id.deletezhang);
		assertTrue(stored("HandoutTable", 2));
		assertEquals("100%", text(book, R.id.tv_loadsize));
		// The test reads row 0 as 116 and row 1 as 117, the order in which the downloads were
		// started.
		Map<String, String> html = rows("HandoutTable").get(0), pages = rows("HandoutTable").get(1);
		assertEquals("第一章 总论", html.get("handout_name"));
		// A dtype 1 handout is an HTML book. Its package holds book.zip, whose test.htm is
		// unpacked into 116/book, and that folder is the stored url.
		assertEquals(dir + "116/book", html.get("handout_url"));
		assertTrue(new File(dir + "116/book/test.htm").isFile());
		// A dtype 2 handout stores its page images as one string with each path followed by "|".
		// Two pages therefore give two separators, including a trailing one.
		assertEquals(dir + "117/src/page1.png|" + dir + "117/src/page2.png|", pages.get("handout_url"));
		assertTrue(new File(dir + "117/src/page2.png").isFile());
		// The downloaded packages are removed from venci/zips after unpacking, leaving the folder
		// empty.
		assertEquals(0, new File(ExamUtils.getSavePath() + "venci/zips").list().length);
	}

	@Test
	public void onlineVideosShowAndDownloadIntoVideoTable() throws Exception {
		TabActivityGroupTwo two = tile("资料下载");
		MediaCategroyActivity2 cats = tab(two, R.id.ll_media2);
		View row = row(cats, 0);
		assertEquals("会计基础视频", text(row, R.id.tv_teach_name));
		assertTrue(shows(row, R.id.iv_media_pic));
		// Row 1 is taken now, while the list is populated, so it can be tapped later without
		// waiting again.
		View other = row(cats, 1);
		LoadMediaActivity media = tapRow(two, cats, 0);
		View video = slot(media, R.id.rl_rl1);
		assertEquals("第一讲 会计概述", text(video, R.id.tv_name));
		assertEquals("0.0M", text(video, R.id.tv_size));
		assertTrue(shows(video, R.id.iv_zhangjie2));
		click(video, R.id.deletezhang);
		// While a video downloads, its tile shows the tv_zhengzaixiazai label.
		assertEquals(View.VISIBLE, video.findViewById(R.id.tv_zhengzaixiazai).getVisibility());
		// Category 5 is opened while 119 is still downloading, and the application's category id
		// changes. The stored path below still uses 118, so a download keeps the category it
		// started in.
		cats.getListView().performItemClick(other, 1, 1); // another category opened before the download ends
		assertEquals("5", app.getCategoryId());
		assertTrue(stored("VideoTable", 1));
		// Videos are saved under examapp/, not under venci/ as handouts are.
		String url = ExamUtils.getSavePath() + "examapp/1/11/118/119/movie.mp4";
		assertEquals(url, rows("VideoTable").get(0).get("video_url"));
		assertTrue(new File(url).isFile());
		// A video category's item request uses type "5".
		assertEquals("5", backend.requests("examlist").get(0).getString("type"));
	}

	@Test
	public void downloadedHandoutsListByCategoryWithCoversFromThePackage() {
		downloadAll();
		TabActivityGroupOne one = tile("已下载资料");
		// The downloaded-materials group opens on the handout category list.
		BookCategoryActivity cats = child(one);
		assertEquals("会计基础讲义", text(row(cats, 0), R.id.tv_teach_name));
		BookActivity books = tapRow(one, cats, 0);
		assertEquals("第一章 总论", text(slot(books, R.id.fl1), R.id.tv_name));
		assertEquals("会计要素图解", text(slot(books, R.id.fl2), R.id.tv_name));
		// Checked without waiting: the cover is read from the unpacked package's src/test.jpg, not
		// fetched.
		assertNotNull(((ImageView) slot(books, R.id.fl2).findViewById(R.id.iv_zhangjie)).getDrawable());
		assertEquals(View.INVISIBLE, slot(books, R.id.fl3).getVisibility());
	}

	@Test
	public void readingAHandoutLoadsItsPageOrItsPageImages() {
		downloadAll();
		TabActivityGroupOne one = tile("已下载资料");
		BookActivity books = tapRow(one, child(one), 0);
		click(slot(books, R.id.fl1), R.id.iv_zhangjie);
		// Tapping a tile's cover, not its button, opens the reader.
		ReadBookActivity read = Device.next(books, 10000);
		assertEquals("第一章 总论", text(read.getWindow().getDecorView(), R.id.book_name));
		assertEquals("file://" + dir + "116/book/test.htm",
				shadowOf((WebView) read.findViewById(R.id.webview)).getLastLoadedUrl());
		click(slot(books, R.id.fl2), R.id.iv_zhangjie);
		read = Device.next(books, 10000);
		// The page-image kind has no HTML file. The reader builds a page of img tags from the
		// stored paths, separated by </br>, and loads it with the item's folder as base URL.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) read.findViewById(R.id.webview))
				.getLastLoadDataWithBaseURL();
		assertEquals("file://" + dir + "117/", page.baseUrl);
		assertTrue(page.data.contains("<img src=\"" + dir + "117/src/page1.png\"/></br><img src=\"" + dir
				+ "117/src/page2.png\"/>"));
	}

	@Test
	public void downloadedVideosListAndPlayTheirFile() {
		downloadAll();
		TabActivityGroupOne one = tile("已下载资料");
		MediaCategroyActivity cats = tab(one, R.id.ll_media);
		assertEquals("会计基础视频", text(row(cats, 0), R.id.tv_teach_name));
		MediaActivity media = tapRow(one, cats, 0);
		View video = slot(media, R.id.rl_rl1);
		assertEquals("第一讲 会计概述", text(video, R.id.tv_name));
		assertNotNull(((ImageView) video.findViewById(R.id.iv_zhangjie)).getDrawable());
		click(video, R.id.iv_zhangjie);
		MediaStart player = Device.next(media, 10000);
		// The player gets the path stored in VideoTable, the same file the download wrote.
		assertEquals(ExamUtils.getSavePath() + "examapp/1/11/118/119/movie.mp4",
				shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void deletingAHandoutOrVideoRemovesItsRowAndTheTappedTile() {
		downloadAll();
		TabActivityGroupOne one = tile("已下载资料");
		BookActivity books = tapRow(one, child(one), 0);
		// In the downloaded list deletezhang deletes, after a confirmation dialog.
		click(slot(books, R.id.fl2), R.id.deletezhang);
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("HandoutTable").size());
		// Deleting 117 leaves only 116's row. The list is redrawn with 116 in fl1 and fl2 hidden.
		assertEquals("116", rows("HandoutTable").get(0).get("handout_id"));
		assertEquals("第一章 总论", text(slot(books, R.id.fl1), R.id.tv_name));
		assertEquals(View.INVISIBLE, slot(books, R.id.fl2).getVisibility());
		MediaActivity media = tapRow(one, tab(one, R.id.ll_media), 0);
		click(slot(media, R.id.rl_rl1), R.id.deletezhang);
		// The expected text matches the first deletion's toast, so resetting makes the next
		// assertion depend on a new toast.
		ShadowToast.reset();
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows("VideoTable").isEmpty());
		// Deleting the only video leaves the list with no rows at all.
		assertEquals(0, media.getListView().getCount());
	}

	@Test
	public void tabsSwitchAndBackPopsToThePreviousScreenThenClosesTheGroup() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		TabActivityGroupTwo two = tile("资料下载");
		// Opening screens in both tabs builds a history in the group, and back walks that history
		// before closing.
		assertTrue(tapRow(two, tab(two, R.id.ll_media2), 0) instanceof LoadMediaActivity);
		assertTrue(tapRow(two, tab(two, R.id.ll_book2), 0) instanceof LoadBookActivity);
		// Back from LoadBookActivity returns to the same tab's category list and keeps the group
		// open.
		two.dispatchKeyEvent(back);
		assertTrue(child(two) instanceof BookCategoryActivity2);
		assertFalse(two.isFinishing());
		// At the tab's first screen, back finishes the whole group.
		two.dispatchKeyEvent(back);
		assertTrue(two.isFinishing());
		TabActivityGroupOne one = tile("已下载资料");
		assertTrue(child(one) instanceof BookCategoryActivity);
		assertTrue(tab(one, R.id.ll_media) instanceof MediaCategroyActivity);
		assertTrue(tab(one, R.id.ll_book) instanceof BookCategoryActivity);
		// This group is still at its first screen, so one back finishes it.
		one.dispatchKeyEvent(back);
		assertTrue(one.isFinishing());
	}

	@Test
	public void tileShowsDownloadUpdateOrProgressAndEachDownloadStoresOnlyItself() {
		TabActivityGroupTwo two = tile("资料下载");
		LoadBookActivity books = tapRow(two, tab(two, R.id.ll_book2), 0);
		click(slot(books, R.id.fl1), R.id.deletezhang);
		// getView with no convertView builds a fresh tile from the adapter's own state. This shows
		// the download is tracked there, not only in the tapped view.
		View busy = books.adapter.getView(0, null, books.getListView()).findViewById(R.id.fl1);
		assertEquals(View.VISIBLE, busy.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, busy.findViewById(R.id.tv_fileSize).getVisibility());
		assertTrue(stored("HandoutTable", 1));
		books = tapRow(two, tab(two, R.id.ll_book2), 0);
		// Reopening the list after the download shows no button for 116, because its stored
		// version equals the server's.
		assertEquals(View.GONE, slot(books, R.id.fl1).findViewById(R.id.deletezhang).getVisibility());
		// Raises 116 on the server from version 1 to 2, so the next listing sees a newer version
		// than the stored one.
		backend.bumpVersion(4, 116);
		books = tapRow(two, tab(two, R.id.ll_book2), 0);
		View update = slot(books, R.id.fl1).findViewById(R.id.deletezhang);
		assertEquals(View.VISIBLE, update.getVisibility());
		// The button comes back with the update background instead of the download one.
		assertEquals(R.drawable.update_book_selector, shadowOf(update.getBackground()).getCreatedFromResId());
		click(slot(books, R.id.fl2), R.id.deletezhang); // a first download after an update tile was drawn
		// Handout 117 adds its own row beside 116's.
		assertTrue(stored("HandoutTable", 2));
		// The update tile from the earlier listing still works. It replaces 116's row with version
		// 2 instead of adding a third row.
		update.performClick();
		assertTrue(Device.waitFor(() -> "2".equals(rows("HandoutTable").get(0).get("handout_ver")), 20000));
		assertEquals(2, rows("HandoutTable").size());
		LoadMediaActivity media = tapRow(two, tab(two, R.id.ll_media2), 0);
		click(slot(media, R.id.rl_rl1), R.id.deletezhang);
		assertTrue(stored("VideoTable", 1));
		// The same for video 119: once its version rises, downloading again makes its row read
		// version 2.
		backend.bumpVersion(5, 119);
		media = tapRow(two, tab(two, R.id.ll_media2), 0);
		click(slot(media, R.id.rl_rl1), R.id.deletezhang);
		assertTrue(Device.waitFor(() -> "2".equals(rows("VideoTable").get(0).get("video_ver")), 20000));
	}

	@Test
	public void aDownloadCutOffByTheNetworkCanBeStartedAgain() {
		TabActivityGroupTwo two = tile("资料下载");
		LoadBookActivity books = tapRow(two, tab(two, R.id.ll_book2), 0);
		View book = slot(books, R.id.fl1);
		// The port is kept because the app was pointed at it in setUp, so the new server must
		// listen there again.
		int port = backend.port();
		backend.stop(); // the network drops
		click(book, R.id.deletezhang);
		// A failed download ends its progress bar.
		assertTrue(Device.waitFor(() -> book.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20000));
		// A fresh view from the adapter shows the download button again, so the item can be
		// retried.
		View again = books.adapter.getView(0, null, books.getListView()).findViewById(R.id.fl1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.deletezhang).getVisibility());
		backend = new Backend(port);
		backend.start();
		LoadMediaActivity media = tapRow(two, tab(two, R.id.ll_media2), 0);
		View video = slot(media, R.id.rl_rl1);
		// The video list loads first and the server stops afterwards, so only the download fails.
		backend.stop();
		click(video, R.id.deletezhang);
		// For videos, the downloading label hides on failure.
		assertTrue(Device.waitFor(() -> video.findViewById(R.id.tv_zhengzaixiazai).getVisibility() == View.GONE, 20000));
		again = media.adapter.getView(0, null, media.getListView()).findViewById(R.id.rl_rl1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.deletezhang).getVisibility());
	}

	@Test
	public void aTappedVideoCategoryOpensItsOwnVideos() {
		downloadAll();
		TabActivityGroupTwo two = tile("资料下载");
		// Downloads the first video of the second video category, in addition to 119.
		click(slot(tapRow(two, tab(two, R.id.ll_media2), 1), R.id.rl_rl1), R.id.deletezhang);
		assertTrue(stored("VideoTable", 2));
		TabActivityGroupOne one = tile("已下载资料");
		MediaCategroyActivity cats = tab(one, R.id.ll_media);
		// Among the downloaded categories the second online category is listed first, so rows 0
		// and 1 hold categories in a different order than online.
		assertEquals("会计实务视频", text(row(cats, 0), R.id.tv_teach_name));
		assertEquals("会计基础视频", text(row(cats, 1), R.id.tv_teach_name));
		MediaActivity media = tapRow(one, cats, 0);
		// Tapping row 0 sets category 5 and lists its video, not category 118's, so the tap uses
		// that row's own category.
		assertEquals("5", app.getCategoryId());
		assertEquals("第一讲 填制凭证", text(slot(media, R.id.rl_rl1), R.id.tv_name));
	}
}
