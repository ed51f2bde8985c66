/*
 * Runs the account and home-screen flows through the user interface under Robolectric. Each test
 * starts a fresh Backend, points Device at its port, launches Logo and waits for the home screen.
 * Helpers find views by their text, tap them, type into fields, pick list rows, answer alerts and
 * wait for toasts. Tests then check what the screens show, what SharedPreferences hold and how
 * many requests of each kind the backend recorded.
 */
package com.valrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.valrora.Application.ExamApplication;
import com.valrora.Service.NetService;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import stub.Backend;
import stub.Device;

/** Home and account jobs, run from Logo against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String AMY = "amy@test.com", PWD = "secret";
	private Backend backend;
	private ExamApplication app;
	private MainActivity home;

	@Before
	public void setUp() {
		// The backend is started before Device is pointed at its port. Device.next is used
		// throughout to get the activity started from the given one, within a limit in
		// milliseconds.
		backend = new Backend(0);
		backend.start();
		Device.online(backend.port());
		app = (ExamApplication) RuntimeEnvironment.getApplication();
		Logo logo = (Logo) Device.launch();
		home = Device.next(logo, 30000);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	// ---- the user's hands and eyes

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), text);
			if (hit != null)
				return hit;
		}
		return null;
	}

	private static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " on " + a.getClass().getSimpleName(), v);
		// The toast record is cleared before each tap, so toast() only sees toasts raised by this
		// action.
		ShadowToast.reset();
		assertTrue(v.performClick());
	}

	private static void tap(Activity a, int id) {
		ShadowToast.reset();
		assertTrue(a.findViewById(id).performClick());
	}

	private static <T extends Activity> T open(Activity a, String text) {
		tap(a, text);
		return Device.next(a, 5000);
	}

	/** Opens the home screen's settings panel and taps one of its buttons. */
	private <T extends Activity> T setting(MainActivity main, String text) {
		// Taps the settings entry only when the panel is hidden, so calling this with the panel
		// already open goes straight to the requested button.
		if (main.settingLayout.getVisibility() == View.GONE)
			tap(main, "设置");
		return open(main, text);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) {
		// Waits up to 15 seconds for any toast, then requires the latest one to match exactly.
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void pick(ListView list, String text) {
		// populateItems makes the list create its rows under Robolectric so they can be searched
		// by text. Only rows created as children can be picked.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	private static int background(Activity a) {
		return ((ColorDrawable) shadowOf(a.getWindow()).getBackgroundDrawable()).getColor();
	}

	private static void closes(Activity a) {
		assertTrue(Device.waitFor(a::isFinishing, 5000));
	}

	private static boolean dialogUp() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** Answers the latest alert; its buttons act once the main looper runs. */
	private static AlertDialog answer(String message, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked before clicking, so a wrong alert fails the test instead of being
		// dismissed.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		return d;
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Logs in on the login screen; an online success opens a new home screen. */
	private static void logIn(LoginOrRegist login, String email, String pwd, boolean remember) {
		type(login, R.id.et_zhanghao, email);
		type(login, R.id.et_mima, pwd);
		login.rememberCheck.setChecked(remember);
		tap(login, R.id.btn_login);
	}

	private MainActivity loggedIn(MainActivity main, boolean remember) {
		LoginOrRegist login = open(main, "登录");
		logIn(login, AMY, PWD, remember);
		MainActivity next = Device.next(login, 15000);
		toast("登录成功！");
		return next;
	}

	private GridViewActivity grid(MainActivity main) {
		// Calls onItemClick with position 0 directly on the home activity to open the grid screen.
		main.onItemClick(null, null, 0, 0);
		return Device.next(main, 5000);
	}

	private static void tile(GridViewActivity grid, String text) {
		AdapterView<?> gv = grid.findViewById(R.id.gv_gridView);
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			if (text.equals(((Map<?, ?>) gv.getAdapter().getItem(i)).get("textItem"))) {
				ShadowToast.reset();
				gv.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no tile " + text);
	}

	// ---- jobs

	@Test
	public void loginOnline() {
		backend.register(AMY, PWD);
		LoginOrRegist login = open(home, "登录");
		// A wrong password shows the failure toast, leaves no dialog up and stores the remember
		// flag as false even though the box was checked. The second attempt succeeds, so two login
		// requests are recorded, and the email, password, a non-empty md5 and the remember flag
		// are saved.
		logIn(login, AMY, "wrong", true);
		toast("帐号不存在，登录失败！");
		assertFalse(dialogUp());
		assertFalse(prefs("color").getBoolean("cbIschecked", true));
		logIn(login, AMY, PWD, true);
		MainActivity next = Device.next(login, 15000);
		toast("登录成功！");
		assertTrue(login.isFinishing() && !next.isFinishing());
		assertEquals(2, backend.requests("net_login").size());
		SharedPreferences sp = prefs("ExamSystem");
		assertEquals(AMY, sp.getString("email", null));
		assertEquals(PWD, sp.getString("pwd", null));
		assertFalse(sp.getString("md5", "").isEmpty());
		assertTrue(prefs("color").getBoolean("cbIschecked", false));
	}

	@Test
	public void serverDownClosesTheLoginAndRegisterSpinners() {
		// With the backend stopped, login and registration both show the request-failure toast,
		// and their progress dialogs must close on their own.
		backend.stop();
		LoginOrRegist login = open(home, "登录");
		logIn(login, AMY, PWD, false);
		assertTrue(dialogUp());
		toast("请求失败！");
		assertTrue(Device.waitFor(() -> !dialogUp(), 30000));
		Regist r = open(home, "注册");
		fillRegist(r, AMY, "13812345678", PWD, PWD);
		tap(r, R.id.btn_regist);
		toast("请求失败！");
		assertTrue(Device.waitFor(() -> !dialogUp(), 5000));
	}

	@Test
	public void rememberedLogin() {
		backend.register(AMY, PWD);
		MainActivity main = loggedIn(home, true);
		LoginOrRegist login = open(main, "登录");
		CheckBox cb = login.rememberCheck;
		// Each tap on the remember box toggles its drawable and toast. Logging in again with the
		// remembered credentials succeeds with no second login request, so the count stays at one.
		cb.performClick();
		toast("已记住密码！");
		assertEquals(R.drawable.cbafter, shadowOf(cb.getButtonDrawable()).getCreatedFromResId());
		cb.performClick();
		toast("未记住密码！");
		assertEquals(R.drawable.cb, shadowOf(cb.getButtonDrawable()).getCreatedFromResId());
		logIn(login, AMY, PWD, true);
		toast("登录成功！");
		assertNotNull(Device.next(login, 5000));
		assertEquals(1, backend.requests("net_login").size());
	}

	@Test
	public void logout() {
		backend.register(AMY, PWD);
		backend.makeVip(AMY);
		MainActivity main = loggedIn(home, false);
		// Logging out from settings finishes the home screen, prefills the account field and
		// resets the stored vip value to 0. The VIP tile then refuses entry and starts nothing.
		LoginOrRegist login = setting(main, "退出帐号");
		assertTrue(main.isFinishing());
		assertEquals(AMY, login.accountField.getText().toString());
		assertEquals(0, prefs("ExamSystem").getInt("vip", -1));
		GridViewActivity g = grid(open(login, "主页"));
		tile(g, "VIP题库");
		toast("非VIP用户不可用，请注册为VIP用户！");
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	private void fillRegist(Regist r, String email, String phone, String pwd, String pwd2) {
		type(r, R.id.et_findPwdEmail, email);
		type(r, R.id.et_phoneNumber, phone);
		type(r, R.id.et_mima, pwd);
		type(r, R.id.et_mima2, pwd2);
		tap(r, R.id.btn_regist);
	}

	@Test
	public void register() {
		Regist r = open(home, "注册");
		// A first registration succeeds and stores the credentials and an md5. Registering the
		// same email again is refused with a toast, leaving the screen open and no dialog up.
		fillRegist(r, AMY, "13812345678", PWD, PWD);
		toast("注册成功！");
		closes(r);
		SharedPreferences sp = prefs("ExamSystem");
		assertEquals(AMY, sp.getString("email", null));
		assertEquals(PWD, sp.getString("pwd", null));
		assertFalse(sp.getString("md5", "").isEmpty());
		Regist again = open(home, "注册");
		fillRegist(again, AMY, "15912345678", PWD, PWD);
		toast("该邮箱已被注册");
		assertFalse(dialogUp());
		assertFalse(again.isFinishing());
	}

	@Test
	public void findPassword() {
		backend.register(AMY, PWD);
		FindPassword f = open(open(home, "登录"), "找回密码");
		// A malformed email is rejected locally. Only the unregistered and registered addresses
		// reach find_pwd, giving the count of two.
		type(f, R.id.et_findPwdEmail, "amy@test");
		tap(f, R.id.btn_zhaohuimima);
		toast("您输入的邮箱格式不正确!");
		assertFalse(dialogUp());
		type(f, R.id.et_findPwdEmail, "bob@test.com");
		tap(f, R.id.btn_zhaohuimima);
		toast("该邮箱尚未注册");
		assertFalse(f.isFinishing());
		type(f, R.id.et_findPwdEmail, AMY);
		tap(f, R.id.btn_zhaohuimima);
		toast("密码找回成功！");
		closes(f);
		assertEquals(2, backend.requests("find_pwd").size());
	}

	@Test
	public void recommendFriend() {
		backend.register(AMY, PWD);
		FindPassword f = setting(loggedIn(home, false), "推荐好友");
		assertEquals("推荐好友", ((TextView) f.findViewById(R.id.tv_title)).getText().toString());
		type(f, R.id.et_findPwdEmail, "bob@test.com");
		// After failNext the first share shows the busy toast. The retry succeeds, and the second
		// recorded share request carries the typed address.
		backend.failNext("share");
		tap(f, R.id.btn_zhaohuimima);
		toast("服务器繁忙，请稍后再试");
		tap(f, R.id.btn_zhaohuimima);
		toast("分享成功！");
		closes(f);
		assertEquals("bob@test.com", backend.requests("share").get(1).optString("email"));
	}

	private void changePwd(passWordSetting s, String old, String npwd, String confirm) {
		type(s, R.id.old_password_EditText, old);
		type(s, R.id.new_password_EditText, npwd);
		type(s, R.id.confirm_password_EditText, confirm);
		tap(s, R.id.button1);
	}

	@Test
	public void changePassword() {
		backend.register(AMY, PWD);
		MainActivity main = loggedIn(home, true);
		String md5 = prefs("ExamSystem").getString("md5", null);
		passWordSetting s = setting(main, "修改密码");
		// A wrong old password fails with a toast. The right one saves the new password and
		// changes the stored md5, and a later login with it makes the second login request.
		changePwd(s, "wrong", "newpw", "newpw");
		toast("原密码错误");
		assertFalse(dialogUp());
		changePwd(s, PWD, "newpw", "newpw");
		toast("修改密码成功！");
		closes(s);
		assertEquals("newpw", prefs("ExamSystem").getString("pwd", null));
		assertNotEquals(md5, prefs("ExamSystem").getString("md5", null));
		LoginOrRegist login = setting(main, "退出帐号");
		logIn(login, AMY, "newpw", false);
		toast("登录成功！");
		assertEquals(2, backend.requests("net_login").size());
	}

	@Test
	public void skin() {
		SurfaceColor c = setting(home, "皮肤设置");
		assertEquals(app.getColor(R.color.gray), background(c));
		// Picking a mode changes the window background of the skin screen and of screens opened
		// afterwards; gray and green are the resource colours compared.
		pick(c.getListView(), "夜间模式");
		assertEquals(app.getColor(R.color.green), background(c));
		assertEquals(app.getColor(R.color.green), background(open(home, "注册")));
		assertEquals(app.getColor(R.color.green), background(grid(home)));
		pick(c.getListView(), "白天模式");
		assertEquals(app.getColor(R.color.gray), background(open(home, "注册")));
	}

	@Test
	public void settingScreen() {
		GridViewActivity g = grid(home);
		tile(g, "设置");
		SettingActivity s = Device.next(g, 5000);
		pick(s.getListView(), "皮肤设置");
		assertTrue(Device.next(s, 5000) instanceof SurfaceColor);
		pick(s.getListView(), "修改密码");
		assertTrue(Device.next(s, 5000) instanceof passWordSetting);
	}

	@Test
	public void backOnHome() {
		// The first back closes the settings panel without a dialog. A second back asks to quit:
		// the negative button keeps the app and stops no service, while the positive button
		// finishes the home screen, stops NetService and kills the process.
		assertTrue(Device.waitFor(() -> home.settingLayout.getVisibility() == View.GONE, 5000));
		tap(home, "设置");
		back(home);
		assertEquals(View.GONE, home.settingLayout.getVisibility());
		assertFalse(dialogUp());
		back(home);
		answer("您确认要退出程序吗？", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
		back(home);
		answer("您确认要退出程序吗？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertEquals(NetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void appNewsAndSubjectSwitch() {
		GridViewActivity g = grid(home);
		tile(g, "版权信息");
		assertTrue(Device.next(g, 5000) instanceof AppNews);
		TextView title = g.findViewById(R.id.tv_title);
		assertEquals("会计基础", title.getText().toString());
		KumuSwicher k = open(g, "科目切换");
		pick(k.getListView(), "财经法规");
		// After another subject is picked, the grid title changes only once onResume runs, which
		// the test triggers by hand; the subject id becomes 12.
		k.finish();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(g);
		assertEquals("财经法规", title.getText().toString());
		assertEquals("12", app.getSubjectId());
	}

	@Test
	public void vipGate() {
		backend.register(AMY, PWD);
		GridViewActivity g = grid(loggedIn(home, false));
		// The same account is refused the VIP tile before makeVip and admitted to SubjectActivity
		// after logging in again.
		tile(g, "VIP题库");
		toast("非VIP用户不可用，请注册为VIP用户！");
		assertNull(shadowOf(g).getNextStartedActivity());
		backend.makeVip(AMY);
		g = grid(loggedIn(home, false));
		tile(g, "VIP题库");
		assertTrue(Device.next(g, 5000) instanceof SubjectActivity);
	}

	// ---- the rules these jobs rest on

	@Test
	public void emailAndPhoneRules() {
		LoginOrRegist login = open(home, "登录");
		// Each malformed account is refused with a toast before any request. Registration also
		// rejects a bad email, phones of 10 or 12 digits, and 11-digit numbers starting 128 or
		// 147. Mismatched passwords are refused too, and the zero request count confirms nothing
		// was sent. An address using a dot, underscore, plus and hyphen is accepted for both
		// registration and login.
		for (String bad : new String[] { "", "amy@test", "a#b@test.com", "amy@te..st.com", "a@b@test.com" }) {
			logIn(login, bad, PWD, false);
			toast("您输入帐号格式有误!");
		}
		Regist r = open(home, "注册");
		fillRegist(r, "a#b@test.com", "13812345678", PWD, PWD);
		toast("您输入邮箱格式有误!");
		for (String bad : new String[] { "12812345678", "1381234567", "138123456789", "14712345678" }) {
			fillRegist(r, AMY, bad, PWD, PWD);
			toast("您输入手机号码格式有误!");
		}
		fillRegist(r, AMY, "18812345678", PWD, PWD + "x");
		toast("您输入2次密码不一致!");
		assertEquals(0, backend.requests("net_login").size() + backend.requests("register").size());
		fillRegist(r, "a.b_c+d-e@test.com", "13812345678", PWD, PWD);
		toast("注册成功！");
		logIn(login, "a.b_c+d-e@test.com", PWD, false);
		toast("登录成功！");
	}

	@Test
	public void passwordChecks() {
		passWordSetting s = setting(home, "修改密码");
		// Each row holds the old, new and confirm values and the expected alert. A single space
		// counts as an empty new password and 123 is refused as the default password; no case
		// reaches chpwd.
		String[][] cases = { { "", "a1", "a1", "旧密码不能为空！" }, { PWD, " ", "a1", "新密码不能为空！" },
				{ PWD, "a1", "", "确认密码不能为空！" }, { PWD, "123", "123", "新密码不能是默认密码！" },
				{ PWD, "a1", "a2", "两次输入的新密码不一致！" } };
		for (String[] c : cases) {
			changePwd(s, c[0], c[1], c[2]);
			answer(c[3], DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(0, backend.requests("chpwd").size());
	}

	@Test
	public void rememberedLoginBranches() {
		backend.register(AMY, PWD);
		MainActivity main = loggedIn(home, false);
		// A login without remember stores an empty password, and one with remember stores it. With
		// remembered credentials on file, a differently cased account, a wrong password or a
		// single space is refused locally. The password field gets the only animation, the screen
		// stays open and login requests stay at two. The last check shows that a wrong password
		// also clears the stored remember flag.
		assertEquals("", prefs("ExamSystem").getString("pwd", null));
		main = loggedIn(main, true);
		assertEquals(PWD, prefs("ExamSystem").getString("pwd", null));
		LoginOrRegist login = open(main, "登录");
		logIn(login, "Amy@test.com", PWD, true);
		toast("您输入帐号有误!");
		logIn(login, AMY, PWD + "x", true);
		toast("您输入密码有误!");
		logIn(login, AMY, " ", true);
		toast("您输入密码有误!");
		assertEquals(1, shadowOf(login.passwordField).getAnimations().size());
		assertEquals(0, shadowOf(login.accountField).getAnimations().size());
		assertFalse(login.isFinishing());
		assertEquals(2, backend.requests("net_login").size());
		logIn(login, AMY, PWD, false);
		login = open(Device.next(login, 5000), "登录");
		logIn(login, AMY, "wrong", true);
		toast("您输入密码有误!");
		assertFalse(prefs("color").getBoolean("cbIschecked", true));
	}
}
