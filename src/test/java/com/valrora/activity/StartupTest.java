/*
 * Robolectric tests of what happens from launch to the home screen. The Logo syncs the project
 * list through Backend's pslist act and reports network and server errors. MainActivity shows the
 * advert, a cover gallery and a settings panel. Each test runs its own Backend on a free port and
 * points Device at it. Results are read from toasts, SharedPreferences, the database and files
 * under ExamUtils.getSavePath(). One test also leaves zip packages in the zips folder and checks
 * that the next launch imports them.
 */
package com.valrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.Backend;
import stub.Device;

/** Start-up jobs: project sync, offline start, errors, advert, side-loaded packages, home. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private Backend backend;
	private Application app;

	@Before
	public void setUp() {
		backend = new Backend(0);
		backend.start();
		Device.online(backend.port());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private boolean toast(String text) {
		// Waits on the latest toast, because messages appear only after a request returns or
		// fails.
		return Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	private int rows(String table) {
		return new DbManager(app).query(table, null, null, null).size();
	}

	@Test
	public void launcherOpensLogoOfflineWithoutProjectsAndStays() {
		Device.offline();
		Activity logo = Device.launch();
		// An offline Logo keeps its progress bar, shows the network toast, sends no pslist request
		// and does not move on.
		assertNotNull(logo.findViewById(R.id.rl_progressBar));
		assertTrue(toast("网络异常，请稍候重试！"));
		assertTrue(backend.requests("pslist").isEmpty());
		assertFalse(logo.isFinishing());
		assertTrue(ExamUtils.getSavePath().startsWith(Environment.getExternalStorageDirectory().getPath()));
	}

	@Test
	public void firstStartSyncsProjectsThenSecondAndOfflineStartsUseThem() {
		MainActivity home = Device.next(Device.launch(), 30000);
		// The first start saves two projects and four subjects from the pslist package, and "ver"
		// keeps the content version "1".
		assertEquals(2, rows("ProjectTable"));
		assertEquals(4, rows("SubjectTable"));
		assertEquals("1", app.getSharedPreferences("ExamSystem", 0).getString("ver", null));
		MyGallery gallery = (MyGallery) home.findViewById(R.id.gallery);
		// The gallery's adapter repeats the two covers, so position 2 maps back to item 0.
		assertEquals(0, gallery.getAdapter().getItem(2)); // two covers, repeated
		for (int i = 0; i < 2; i++)
			assertNotNull(((ImageView) gallery.getAdapter().getView(i, null, gallery)).getDrawable());

		File images = new File(ExamUtils.getSavePath() + "examapp/images");
		// Deleting pslist.json shows whether a second start fetches the package again. Backend
		// answers pslist with an empty lnk when the sent ver is at least its own, so the file
		// stays absent while a second request is still made.
		assertTrue(new File(images, "pslist.json").delete());
		Device.next(Device.launch(), 30000);
		assertFalse(new File(images, "pslist.json").exists()); // same ver: nothing downloaded
		assertEquals(2, backend.requests("pslist").size());

		Device.offline();
		backend.stop();
		// With Device offline and the server stopped, this start uses the stored projects and
		// sends no third request.
		MainActivity offline = Device.next(Device.launch(), 30000);
		assertEquals(2, backend.requests("pslist").size());
		// The condition never holds, so this only lets one second pass before the advert is
		// clicked.
		Device.waitFor(() -> false, 1000);
		offline.adImage.performClick(); // no advert loaded: nothing opens
		assertEquals(null, shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void serverErrorsShowTheirMessagesOnLogo() {
		// failNext makes the next pslist answer res "0" with a note, and the Logo shows its own
		// error text.
		backend.failNext("pslist");
		Activity logo = Device.launch();
		assertTrue(toast("网络异常，未获取到数据，请稍候重试！"));
		// With the server gone the request cannot connect, which gives the timeout text.
		backend.stop();
		Device.launch();
		assertTrue(toast("网络连接超时!"));
		assertFalse(logo.isFinishing());
		// tearDown then stops this new, never-started instance instead of the one already stopped.
		backend = new Backend(0);
	}

	@Test
	public void advertIsShownClosedAndOpensItsLink() {
		MainActivity home = Device.next(Device.launch(), 30000);
		assertTrue(Device.waitFor(() -> home.adImage.getDrawable() != null, 20000));
		home.adImage.performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is get_ad's lnk: /ad on this server's port.
		assertEquals("http://127.0.0.1:" + backend.port() + "/ad", link.getDataString());
		home.close(null);
		assertEquals(View.GONE, home.adImage.getVisibility());
	}

	@Test
	public void sideLoadedPackagesAreImportedAtStart() throws Exception {
		// Three exam packages, one for each exam type 1 to 3, are left before the first launch,
		// and the start imports them into the three exam tables.
		leave("1_11_1_111", "1_11_2_112", "1_11_3_113"); // before the very first start
		MainActivity home = Device.next(Device.launch(), 30000);
		assertTrue(Device.waitFor(() -> rows("ChapterExercisesTable") + rows("ZhentiExamTable") + rows("MockExamTable") == 3, 20000));

		home.onItemClick(null, null, 0, 0);
		GridViewActivity grid = Device.next(home, 5000);
		GridView gv = grid.findViewById(R.id.gv_gridView);
		for (int i = 0; i < gv.getCount(); i++)
			if ("资料下载".equals(((Map<?, ?>) gv.getItemAtPosition(i)).get("textItem")))
				grid.onItemClick(gv, null, i, i);
		TabActivityGroupTwo two = Device.next(grid, 5000);
		for (int tab : new int[] { R.id.ll_book2, R.id.ll_media2 }) { // the categories are listed
			two.findViewById(tab).performClick();
			ListView list = ((ListActivity) two.getLocalActivityManager().getCurrentActivity()).getListView();
			assertTrue(Device.waitFor(() -> list.getCount() == 2, 20000));
			shadowOf(list).populateItems();
		}
		leave("1_11_4_41", "1_11_4_42", "1_11_118_119");
		// A second launch imports the two handouts, one of them the HTML book 41, and the video.
		Device.launch();
		assertTrue(Device.waitFor(() -> rows("HandoutTable") == 2 && rows("VideoTable") == 1, 20000));
		assertTrue(new File(ExamUtils.getSavePath() + "venci/1/11/4/41/book/test.htm").isFile());
		// a handout of two questions keeps its own row and the first question's pages
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(ExamUtils.getSavePath() + "examapp/zips/1_11_4_43.zip"))) {
			z.putNextEntry(new ZipEntry("test.xml"));
			// The test.xml is encrypted with ExamUtils.encryptDes, as in the server's packages.
			// The book has two ques elements with one page each.
			z.write(ExamUtils.encryptDes("<book type=\"4\" pid=\"1\" sid=\"11\" id=\"43\" ver=\"1\" vid=\"0\" name=\"两章\" dtype=\"2\">"
					+ "<ques><page var=\"1\">a.png</page></ques><ques><page var=\"1\">b.png</page></ques></book>", "CHANGEME").getBytes());
		}
		Device.launch();
		String[] row = { "43", ExamUtils.getSavePath() + "venci/1/11/4/43/a.png|" };
		// Only the first question's page is kept, so the stored url is a.png followed by "|".
		assertTrue(Device.waitFor(() -> new DbManager(app).query("HandoutTable", "handout_id = ? and handout_url = ?", row, null).size() == 1, 20000));
	}

	/** Leaves these packages from the stand-in in the app's zips folder, as a user copying them in does. */
	private void leave(String... names) throws Exception {
		// mkdirs is needed because the folder may not exist yet before the first start.
		File zips = new File(ExamUtils.getSavePath() + "examapp/zips");
		zips.mkdirs();
		for (String name : names)
			try (InputStream in = new URL("http://127.0.0.1:" + backend.port() + "/dl/" + name + ".zip").openStream();
					FileOutputStream out = new FileOutputStream(new File(zips, name + ".zip"))) {
				// Copies the zip served at /dl/NAME.zip byte for byte.
				in.transferTo(out);
			}
	}

	@Test
	public void homePanelHidesThenTogglesAndACoverOpensItsProject() {
		MainActivity home = Device.next(Device.launch(), 30000);
		// The settings panel is hidden once the home screen settles, and each mySetting call flips
		// it.
		assertTrue(Device.waitFor(() -> home.settingLayout.getVisibility() == View.GONE, 5000));
		home.mySetting(null);
		assertEquals(View.VISIBLE, home.settingLayout.getVisibility());
		home.mySetting(null);
		assertEquals(View.GONE, home.settingLayout.getVisibility());

		// With two covers repeating, position 3 is the second project, whose grid title is
		// checked.
		home.onItemClick(null, null, 3, 0);
		Activity grid = Device.next(home, 5000);
		assertEquals(2, grid.getIntent().getFlags());
		assertEquals("计算机基础知识", ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
	}
}
