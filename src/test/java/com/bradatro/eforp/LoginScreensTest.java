/*
 * Drives the entry screens under Robolectric: welcome, login, the server-address dialog, the
 * first-login password change, help, and the web register and find-password pages with the plugins
 * that switch server, log out or exit. Each test starts activities, acts on their views, then
 * checks the Intent started next, the latest toast or dialog, and what PreferenceUtils and
 * Config.URL_API_SERVER hold. Replies from the server arrive later, so toasts are awaited by
 * polling rather than asserted at once. Preference state set in one step carries into the next
 * activity started in the same test, so the order of steps within a test matters.
 */
package com.bradatro.eforp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.*;
import com.bradatro.eforp.views.custom.ServerURLDialog;
import com.bradatro.xunjian.R;

import java.net.ServerSocket;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Welcome, server address, login, password change, help, register pages, their plugins. */
public class LoginScreensTest extends AppTestBase {

	/**
	 * Stores a user the way a saved login would look; as welcome() shows, the remember flag
	 * decides whether WelcomeActivity goes straight to MainActivity or to LoginActivity.
	 */
	private static void saveUser(String name, String pwd, boolean remember) {
		User u = new User();
		u.setUserName(name);
		u.setPassword(pwd);
		u.setRemeberPassword(remember);
		PreferenceUtils.setUser(u);
	}

	/**
	 * Reduces the started component to its bare class name: the greedy .*\. strips everything up
	 * to the last dot, so ".views.activity.LoginActivity" becomes "LoginActivity".
	 */
	private static String cls(Intent i) {
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/**
	 * Polls until the newest toast has exactly this text, because toasts raised after a network
	 * reply appear only after the click has returned.
	 */
	private void toast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fails if the most recent dialog is no longer showing, so a call made after a dismissal
	 * proves that a new dialog was opened.
	 */
	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * setup() runs create, start, resume and visible, so the views exist and are laid out before
	 * the test touches them.
	 */
	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Returns the same LoginActivity so that callers can keep acting on the screen after the login
	 * press.
	 */
	private static LoginActivity enter(String account, String pwd) {
		LoginActivity l = start(LoginActivity.class);
		type(l, R.id.et_username, account);
		type(l, R.id.et_password, pwd);
		click(l, R.id.btn_login);
		return l;
	}

	@Test
	public void welcome() throws Exception {
		WelcomeActivity w = start(WelcomeActivity.class);
		// With no saved user, the welcome screen starts nothing by itself.
		assertNull(shadowOf(app).getNextStartedActivity());
		click(w, R.id.Welecome_Text_Login);
		assertEquals("LoginActivity", cls(nextStarted()));
		// The register button passes the server's RegisterOne page as the serverUrl extra.
		click(start(WelcomeActivity.class), R.id.Welecome_Button_Zhuce);
		Intent i = nextStarted();
		assertEquals("WebRegisterActivity", cls(i));
		assertTrue(i.getStringExtra("serverUrl").endsWith("/RegisterOne?appId=2"));
		click(w = start(WelcomeActivity.class), R.id.Welecome_Button_TiYan);
		// The qx button only dismisses the dialog, so the second press must build a new one, which
		// dialog() checks is showing.
		Dialog d = dialog();
		d.findViewById(R.id.qx).performClick();
		assertFalse(d.isShowing());
		click(w, R.id.Welecome_Button_TiYan);
		// Confirming through zjlty sets the TY flag and stores base as the server address; the
		// test then expects the network-anomaly toast.
		dialog().findViewById(R.id.zjlty).performClick();
		assertTrue(PreferenceUtils.getTY());
		assertEquals(base, PreferenceUtils.getServerURL());
		toast(app.getString(R.string.networ_anomalies));

		// Clears TY and points Config at base so the saved-user checks below start from a plain
		// login.
		PreferenceUtils.setTY(false);
		Config.URL_API_SERVER = base;
		// With the remember flag set, the welcome screen starts MainActivity on base +
		// /Home/Index, and that activity stays open when launched.
		saveUser("zhangsan", "123456", true);
		start(WelcomeActivity.class);
		i = nextStarted();
		assertEquals(base + "/Home/Index", i.getStringExtra("indexurl"));
		assertFalse(launch(i).isFinishing());
		// Without the flag, the welcome screen finishes itself and sends the user to
		// LoginActivity.
		saveUser("zhangsan", "123456", false);
		assertTrue(start(WelcomeActivity.class).isFinishing());
		assertEquals("LoginActivity", cls(nextStarted()));
	}

	@Test
	public void serverAddress() throws Exception {
		// With both the stored and the in-memory address empty, a login has nowhere to go and must
		// ask for one.
		PreferenceUtils.setServerURL("");
		Config.URL_API_SERVER = "";
		LoginActivity l = enter("zhangsan", "123456");
		toast("请输入服务器地址");
		ServerURLDialog d = (ServerURLDialog) dialog();
		EditText et = (EditText) d.findViewById(R.id.et_server_url);
		// Confirming an empty field leaves the dialog open and sets an error on the field.
		d.findViewById(R.id.btn_server_confirm).performClick();
		assertNotNull(et.getError());
		assertTrue(d.isShowing());
		et.setText(base);
		d.findViewById(R.id.btn_server_confirm).performClick();
		assertFalse(d.isShowing());
		assertEquals(base, PreferenceUtils.getServerURL());
		assertEquals(base, Config.URL_API_SERVER);
		toast("服务器验证成功");

		// Port 0 asks the OS for a free port; closing the socket at once leaves an address where
		// nothing listens, so the check must fail.
		ServerSocket s = new ServerSocket(0);
		String closed = "http://127.0.0.1:" + s.getLocalPort();
		s.close();
		click(l, R.id.btn_scan);
		d = (ServerURLDialog) dialog();
		((EditText) d.findViewById(R.id.et_server_url)).setText(closed);
		d.findViewById(R.id.btn_server_confirm).performClick();
		// A failed check shows a different dialog instance, but the typed address is still saved.
		toast("服务器地址不正确");
		assertNotSame(d, dialog());
		assertEquals(closed, PreferenceUtils.getServerURL());
	}

	@Test
	public void login() throws Exception {
		// Without ticking the box, the account is stored with the remember flag off.
		Intent i = login("zhangsan", "123456");
		assertEquals("MainActivity", cls(i));
		assertEquals(base + "/Home/Index", i.getStringExtra("indexurl"));
		assertFalse(PreferenceUtils.getUser().isRemeberPassword());
		// This account is sent to UpdataPassActivity with a non-empty token, the path that
		// changePassword() continues.
		i = login("lisi", "123456");
		assertEquals("UpdataPassActivity", cls(i));
		assertFalse(i.getStringExtra("token").isEmpty());
		// A wrong password only toasts and starts nothing; an empty password has its own message.
		enter("zhangsan", "bad");
		toast("用户名或密码错误");
		assertNull(shadowOf(app).getNextStartedActivity());
		enter("zhangsan", "");
		toast("密码不能为空");

		// Each field title stays hidden until its field takes focus, and the name title stays
		// shown after focus moves on while the field holds text.
		LoginActivity l = start(LoginActivity.class);
		View name = l.findViewById(R.id.Log_Name_title), pwd = l.findViewById(R.id.Log_Psd_title);
		assertEquals(View.GONE, name.getVisibility());
		l.findViewById(R.id.et_username).requestFocus();
		assertEquals(View.VISIBLE, name.getVisibility());
		type(l, R.id.et_username, "zhangsan");
		l.findViewById(R.id.et_password).requestFocus();
		assertEquals(View.VISIBLE, pwd.getVisibility());
		assertEquals(View.VISIBLE, name.getVisibility());
		// Log_Del empties the name and then hides itself.
		click(l, R.id.Log_Del);
		assertEquals("", ((EditText) l.findViewById(R.id.et_username)).getText().toString());
		assertEquals(View.GONE, l.findViewById(R.id.Log_Del).getVisibility());

		// Ticking remember before the login makes the next LoginActivity skip straight to
		// MainActivity.
		type(l, R.id.et_username, "zhangsan");
		type(l, R.id.et_password, "123456");
		click(l, R.id.cb_remember_password);
		click(l, R.id.btn_login);
		assertEquals("MainActivity", cls(nextStarted()));
		start(LoginActivity.class);
		assertEquals("MainActivity", cls(nextStarted()));
	}

	@Test
	public void changePassword() throws Exception {
		UpdataPassActivity u = launch(login("lisi", "123456"));
		assertEquals("为了账号安全，首次登录请修改初始密码",
				((TextView) u.findViewById(R.id.updatapass_note)).getText().toString());
		// Empty and mismatched passwords are each refused by a toast, and the mismatch starts
		// nothing.
		click(u, R.id.btn_updatapass);
		toast("新密码不能为空");
		type(u, R.id.et_new_password, "abc123");
		type(u, R.id.et_confirm_password, "abc124");
		click(u, R.id.btn_updatapass);
		toast("两次输入的密码不一致");
		assertNull(shadowOf(app).getNextStartedActivity());
		// A matching pair returns to LoginActivity and closes this page; the new password then
		// logs in to MainActivity.
		type(u, R.id.et_confirm_password, "abc123");
		click(u, R.id.btn_updatapass);
		assertEquals("LoginActivity", cls(nextStarted()));
		assertTrue(u.isFinishing());
		assertEquals("MainActivity", cls(login("lisi", "abc123")));
	}

	@Test
	public void help() throws Exception {
		LoginActivity l = start(LoginActivity.class);
		// YYZNActivity must load into its WebView exactly the url extra it was given.
		click(l, R.id.Log_Text_YYZN);
		Intent i = nextStarted();
		assertEquals(base + "/Help/QuQi.htm", i.getStringExtra("url"));
		YYZNActivity y = launch(i);
		assertEquals(i.getStringExtra("url"),
				shadowOf((WebView) y.findViewById(R.id.yyzn_webview)).getLastLoadedUrl());
		click(y, R.id.Title_Image_life);
		assertTrue(y.isFinishing());
		// With the stored address emptied, the link still builds a URL, one ending in
		// /xundian/Help/QuQi.htm.
		PreferenceUtils.setServerURL("");
		click(l, R.id.Log_Text_YYZN);
		assertTrue(nextStarted().getStringExtra("url").endsWith("/xundian/Help/QuQi.htm"));
	}

	@Test
	public void registerPages() throws Exception {
		click(start(LoginActivity.class), R.id.btn_psd);
		Intent i = nextStarted();
		assertTrue(i.getStringExtra("serverUrl").endsWith("/FindPasswordOne?appId=2"));
		WebRegisterActivity w = launch(i);
		// The back image returns to LoginActivity when the page was opened from login, and to
		// WelcomeActivity when it was opened from the welcome register button.
		click(w, R.id.Title_Image_life);
		assertEquals("LoginActivity", cls(nextStarted()));
		assertTrue(w.isFinishing());
		click(start(WelcomeActivity.class), R.id.Welecome_Button_Zhuce);
		click(w = launch(nextStarted()), R.id.Title_Image_life);
		assertEquals("WelcomeActivity", cls(nextStarted()));

		PreferenceUtils.setTY(true);
		String other = base + "/other";
		w = launch(i);
		// The argument is a JSON array holding one string that is itself a JSON object,
		// {"serverurl": base + "/other"}; the plugin must store that address in both places, clear
		// TY and return to login.
		w.getWebView().pluginManager.exec("Serverurl", "x", "c1",
				"[\"{\\\"serverurl\\\":\\\"" + other + "\\\"}\"]");
		assertEquals(other, PreferenceUtils.getServerURL());
		assertEquals(other, Config.URL_API_SERVER);
		assertFalse(PreferenceUtils.getTY());
		assertEquals("LoginActivity", cls(nextStarted()));
		assertTrue(w.isFinishing());
		w = launch(i);
		// Updatapsd needs no arguments and also returns to LoginActivity and closes the page.
		w.getWebView().pluginManager.exec("Updatapsd", "action_updatapsd", "c2", "[]");
		assertEquals("LoginActivity", cls(nextStarted()));
		assertTrue(w.isFinishing());
	}

	@Test
	public void logoutAndExit() throws Exception {
		MainActivity m = launch(login("zhangsan", "123456"));
		// TY and a junk Config address are set so that the logout can be seen resetting both.
		PreferenceUtils.setTY(true);
		Config.URL_API_SERVER = "x";
		// Each exec uses a new callback id; cancel closes the dialog and leaves MainActivity
		// running.
		m.getWebView().pluginManager.exec("LogoutAndExit", "action_logout_exit", "c1", "[]");
		Dialog d = dialog();
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		assertFalse(m.isFinishing());
		m.getWebView().pluginManager.exec("LogoutAndExit", "action_logout_exit", "c2", "[]");
		// Logout keeps only the user name, clears the password, token, remember flag and TY,
		// restores Config to base and opens LoginActivity with the name filled in.
		dialog().findViewById(R.id.btn_logout).performClick();
		User u = PreferenceUtils.getUser();
		assertEquals("zhangsan", u.getUserName());
		assertTrue(u.getPassword().isEmpty() && u.getToken().isEmpty());
		assertFalse(u.isRemeberPassword() || PreferenceUtils.getTY());
		assertEquals(base, Config.URL_API_SERVER);
		assertTrue(m.isFinishing());
		LoginActivity l = launch(nextStarted());
		assertEquals("zhangsan", ((EditText) l.findViewById(R.id.et_username)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		m = launch(login("zhangsan", "123456"));
		m.getWebView().pluginManager.exec("LogoutAndExit", "action_logout_exit", "c3", "[]");
		// btn_exit reaches System.exit, which would end the test JVM; this manager allows every
		// permission but turns exit into an exception carrying the status.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog().findViewById(R.id.btn_exit).performClick();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even on failure so that later tests run without it.
			System.setSecurityManager(old);
		}
		assertTrue(m.isFinishing());
	}
}
