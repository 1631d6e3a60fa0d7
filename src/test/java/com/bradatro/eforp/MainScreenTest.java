/*
 * Checks MainActivity after a login: the five bottom menu items, the page the Cordova WebView
 * loads for each, the dynamic list with paging and pull-to-refresh, publishing with picked
 * receivers, the user-list screens, the back key and the update download. A test logs in, launches
 * the returned Intent and reaches into views by id. The list helpers unwrap the
 * HeaderViewListAdapter that ListView puts around the adapter once headers or footers exist, so
 * counts cover data rows only. Results from other activities are handed back with receiveResult,
 * because Robolectric does not deliver setResult to the caller by itself. Anything loaded from the
 * server is awaited with waitUntil.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.bradatro.xunjian.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The main screen after a login: menus, web pages, the dynamic list, publishing, user lists, back key, update. */
public class MainScreenTest extends AppTestBase {

	private MainActivity main(String account) throws Exception {
		return launch(login(account, "123456"));
	}

	/**
	 * The shadow records each load, so getLastLoadedUrl tells which page a menu chose.
	 */
	private static ShadowWebView web(MainActivity m) {
		return shadowOf((android.webkit.WebView) m.getWebView());
	}

	/**
	 * Menu items are the children of ll_menus in display order, index 0 first.
	 */
	private static View menu(Activity m, int i) {
		return ((LinearLayout) m.findViewById(R.id.ll_menus)).getChildAt(i);
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	private static int color(Activity a, int id) {
		return a.getResources().getColor(id);
	}

	private static ScrollOverListView list(Activity m) {
		return ((PullDownView) m.findViewById(R.id.orderlist)).getListView();
	}

	/**
	 * The wrapped adapter counts only data rows, so a page of 10 reads 10 and not 10 plus the
	 * footer.
	 */
	private static BaseAdapter rows(ListView lv) {
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String uid(ListView lv, int i) {
		return ((DynamicMessage) rows(lv).getItem(i)).getDynUid();
	}

	/** Opens the 动态 menu and waits for page 1 of 公司动态. */
	private ScrollOverListView dynamics(MainActivity m) throws Exception {
		// Index 2 swaps the WebView for the native list; the wait ends once the first page of 10
		// rows is in.
		menu(m, 2).performClick();
		final ScrollOverListView lv = list(m);
		waitUntil(() -> rows(lv).getCount() == 10);
		return lv;
	}

	/** Launches the started UserListActivity and waits for its n rows. */
	private UserListActivity users(Intent i, final int n) throws Exception {
		// Right after launch the adapter may still be null, so it is checked before counting.
		UserListActivity u = launch(i);
		final ListView lv = (ListView) u.findViewById(R.id.UserList_ListView);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return u;
	}

	private static String name(UserListActivity u, int i) throws Exception {
		ListView lv = (ListView) u.findViewById(R.id.UserList_ListView);
		// Each adapter item is a JSON object in string form, and Name is read from it.
		return new org.json.JSONObject((String) lv.getAdapter().getItem(i)).getString("Name");
	}

	private static void pick(UserListActivity u, int i) {
		ListView lv = (ListView) u.findViewById(R.id.UserList_ListView);
		// performItemClick needs a row view; getView with no recycled view builds one, so the
		// click goes through the list's item listener as a tap would.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void opensWithMenusIndexPageAndBadges() throws Exception {
		// Only create has run at this point, so the check shows that the index page is loaded in
		// onCreate, before start and resume.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456")).create();
		MainActivity m = c.get();
		assertEquals(base + "/Home/Index", web(m).getLastLoadedUrl());
		c.start().resume().visible();
		String[] titles = {"首页", "巡店", "动态", "我的", "更多"};
		assertEquals(5, ((LinearLayout) m.findViewById(R.id.ll_menus)).getChildCount());
		// Only item 0, the selected one, uses the log_edit_bg title color; the other four use
		// name_hui.
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], text(menu(m, i), R.id.tv_menu_title).getText().toString());
			assertNotNull(((android.widget.ImageView) menu(m, i).findViewById(R.id.iv_menu_icon)).getDrawable());
			assertEquals(color(m, i == 0 ? R.color.log_edit_bg : R.color.name_hui),
					text(menu(m, i), R.id.tv_menu_title).getCurrentTextColor());
		}
		assertEquals(View.VISIBLE, m.findViewById(R.id.webview_cordova).getVisibility());
		final MainActivity fm = m;
		// Badge counts arrive later; once item 1's badge shows, item 1 reads 2, item 2 reads 1 and
		// item 0 shows none.
		waitUntil(() -> text(menu(fm, 1), R.id.tv_number).getVisibility() == View.VISIBLE);
		assertEquals("2", text(menu(m, 1), R.id.tv_number).getText().toString());
		assertEquals("1", text(menu(m, 2), R.id.tv_number).getText().toString());
		assertEquals(View.GONE, text(menu(m, 0), R.id.tv_number).getVisibility());
	}

	@Test
	public void menuClickLoadsPageOrShowsDynamics() throws Exception {
		MainActivity m = main("zhangsan");
		// A web item loads its page and takes the selected color from item 0.
		menu(m, 1).performClick();
		assertEquals(base + "/VisitStore/MobileTaskPlan/TaskPlanList", web(m).getLastLoadedUrl());
		assertEquals(color(m, R.color.log_edit_bg), text(menu(m, 1), R.id.tv_menu_title).getCurrentTextColor());
		assertEquals(color(m, R.color.name_hui), text(menu(m, 0), R.id.tv_menu_title).getCurrentTextColor());
		// Item 2 hides the WebView, shows main_linear and checks gsdt; item 3 loads its page and
		// flips the two views back.
		menu(m, 2).performClick();
		assertEquals(View.GONE, m.findViewById(R.id.webview_cordova).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_linear).getVisibility());
		assertTrue(((RadioButton) m.findViewById(R.id.gsdt)).isChecked());
		assertEquals(color(m, R.color.name_hui), text(menu(m, 1), R.id.tv_menu_title).getCurrentTextColor());
		menu(m, 3).performClick();
		assertEquals(base + "/Mid/XdMyBusiness/MyRelevance", web(m).getLastLoadedUrl());
		assertEquals(View.VISIBLE, m.findViewById(R.id.webview_cordova).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.main_linear).getVisibility());
	}

	@Test
	public void dynamicListPagesRefreshesAndShowsTeamFailure() throws Exception {
		MainActivity m = main("zhangsan");
		final ScrollOverListView lv = dynamics(m);
		// Page 1 comes with one footer, which is used to load more.
		assertEquals("DYN001", uid(lv, 0));
		assertEquals(1, lv.getFooterViewsCount());
		// the last row (the footer can't be selected outside touch mode) brings the footer into view
		lv.setSelection(lv.getCount() - 2);
		// Reaching the end asks for page 2; four more rows arrive, 14 in all.
		waitUntil(() -> rows(lv).getCount() == 14);
		assertEquals("DYN014", uid(lv, 13));
		// A third request finds nothing: a toast says so and the footer is removed.
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> "没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getFooterViewsCount());
		// back to the top, then pull the list down past its header and let go: reloads page 1
		lv.setSelection(1);
		// Runs pending layout so the list is at its new position before the scroll.
		shadowOf(Looper.getMainLooper()).idle();
		lv.scrollListBy(-lv.getHeight());
		long t = SystemClock.uptimeMillis();
		// The drag moves from y 10 to y 400, 390 pixels downward, then lifts; the reload must
		// bring the list back to one page of 10.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		waitUntil(() -> rows(lv).getCount() == 10);
		// tddt switches to the team list with its own title; this account gets 8 rows.
		m.findViewById(R.id.tddt).performClick();
		assertEquals("团队动态", text(m.getWindow().getDecorView(), R.id.Title_Text_content).getText().toString());
		waitUntil(() -> rows(lv).getCount() == 8);

		// A second account gets no team rows, so the nodata view shows with its message.
		final MainActivity z = main("zhouba");
		dynamics(z);
		z.findViewById(R.id.tddt).performClick();
		waitUntil(() -> z.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("暂无团队动态", text(z.getWindow().getDecorView(), R.id.nodata_tv).getText().toString());
	}

	@Test
	public void publishesWithReceiversAndReloadsList() throws Exception {
		MainActivity m = main("zhangsan");
		final ScrollOverListView lv = dynamics(m);
		// The right title image opens DynamicActivity with type fabu; an empty text is refused by
		// a toast and the page stays open.
		click(m, R.id.Title_Image_right);
		Intent fabu = nextStarted();
		assertEquals("fabu", fabu.getStringExtra("type"));
		final DynamicActivity d = launch(fabu);
		click(d, R.id.Title_Button_right);
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		type(d, R.id.Dynamic_Edit_content, "门店陈列已检查");

		// Picking rows 0 and 1 of 7 users and confirming sets result code 1004, which is then
		// handed to DynamicActivity.
		click(d, R.id.Dynamic_Button_user);
		Intent i = nextStarted();
		UserListActivity u = users(i, 7);
		pick(u, 0);
		pick(u, 1);
		click(u, R.id.Title_Button_right);
		assertEquals(1004, shadowOf(u).getResultCode());
		shadowOf(d).receiveResult(i, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		assertEquals("接收: 张三,李四", text(d.getWindow().getDecorView(), R.id.Dynamic_Text_receive).getText().toString());

		// In the group list a single tap both picks and returns, with code 1005, and the group
		// replaces the users on the receiver line.
		click(d, R.id.Dynamic_Button_group);
		i = nextStarted();
		u = users(i, 3);
		assertEquals("销售部", name(u, 0));
		pick(u, 0);
		assertEquals(1005, shadowOf(u).getResultCode());
		shadowOf(d).receiveResult(i, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		assertEquals("接收: 销售部", text(d.getWindow().getDecorView(), R.id.Dynamic_Text_receive).getText().toString());

		// A customer pick is no receiver: its name goes into the text between # marks, next to the
		// text typed before.
		click(d, R.id.Dynamic_Button_customer);
		i = nextStarted();
		u = users(i, 5);
		pick(u, 0);
		shadowOf(d).receiveResult(i, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		final String content = text(d.getWindow().getDecorView(), R.id.Dynamic_Edit_content).getText().toString();
		assertTrue(content, content.contains("#永辉超市浦东店#") && content.contains("门店陈列已检查"));

		// Publishing finishes the page with a true type extra; passing that result on makes
		// MainActivity reload until the new text is row 0.
		click(d, R.id.Title_Button_right);
		waitUntil(() -> d.isFinishing());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("type", false));
		shadowOf(m).receiveResult(fabu, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitUntil(() -> rows(lv).getCount() == 10
				&& content.equals(((DynamicMessage) rows(lv).getItem(0)).getContent()));
	}

	@Test
	public void userListSearchesSwitchesAndForwards() throws Exception {
		MainActivity m = main("zhangsan");
		ScrollOverListView lv = dynamics(m);
		// Row 0's forward control opens the user list with key zhuanfa and that row's dynUid.
		rows(lv).getView(0, null, lv).findViewById(R.id.Dyn_Text_zhuanfa).performClick();
		Intent f = nextStarted();
		assertEquals("zhuanfa", f.getStringExtra("key"));
		assertEquals("DYN001", f.getStringExtra("dynUid"));
		final UserListActivity u = users(f, 7);
		click(u, R.id.UserList_Button_Search);
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		// A search narrows the 7 users to 1; picking that user and confirming sends the forward,
		// which finishes the screen and toasts success.
		type(u, R.id.UserList_Edit_Search, "李");
		click(u, R.id.UserList_Button_Search);
		final ListView ul = (ListView) u.findViewById(R.id.UserList_ListView);
		waitUntil(() -> ul.getAdapter().getCount() == 1);
		assertEquals("李四", name(u, 0));
		pick(u, 0);
		click(u, R.id.Title_Button_right);
		waitUntil(() -> u.isFinishing());
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());

		// Opened with type groupList, the screen labels itself 部门 with a leading space; choosing
		// item 0 in the type dialog switches to 群组 and loads that list.
		UserListActivity g = users(new Intent(app, UserListActivity.class).putExtra("type", "groupList"), 3);
		assertEquals(" 部门", text(g.getWindow().getDecorView(), R.id.UserList_Text_type).getText().toString());
		click(g, R.id.UserList_Text_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final UserListActivity fg = g;
		waitUntil(() -> " 群组".equals(text(fg.getWindow().getDecorView(), R.id.UserList_Text_type).getText().toString()));
		assertEquals("华东巡店组", name(g, 0));
	}

	@Test
	public void userListSendsOnlyThePicksOfTheListShown() throws Exception {
		main("zhangsan");
		// Rows 0 and 1 are picked before a search narrows the list to one user; the result holds
		// only the pick made in the filtered list, as id and name joined by |*|&%.
		final UserListActivity u = users(new Intent(app, UserListActivity.class).putExtra("type", "userList"), 7);
		pick(u, 0);
		pick(u, 1);
		type(u, R.id.UserList_Edit_Search, "王");
		click(u, R.id.UserList_Button_Search);
		final ListView ul = (ListView) u.findViewById(R.id.UserList_ListView);
		waitUntil(() -> ul.getAdapter().getCount() == 1);
		pick(u, 0);
		click(u, R.id.Title_Button_right);
		assertEquals("U003|*|&%王五", shadowOf(u).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void forwardAgainAfterAFailureSendsOnlyThePicksShown() throws Exception {
		main("zhangsan");
		final UserListActivity u = users(new Intent(app, UserListActivity.class).putExtra("type", "userList")
				.putExtra("key", "zhuanfa").putExtra("dynUid", "DYN001"), 7);
		// Row 2 is picked and the send fails because the server is stopped.
		pick(u, 2);
		server.stop();
		click(u, R.id.Title_Button_right);
		waitUntil(() -> app.getString(R.string.networ_anomalies).equals(ShadowToast.getTextOfLatestToast()));
		// The restarted server may listen on another port, so Config is pointed at it again.
		server.start();
		Config.URL_API_SERVER = "http://127.0.0.1:" + server.getPort();
		// After row 2 is clicked again and row 5 is picked, the server must hold [U006] as the
		// receivers of DYN001.
		pick(u, 2);
		pick(u, 5);
		click(u, R.id.Title_Button_right);
		waitUntil(() -> u.isFinishing());
		// Reads the server's dynamics list by reflection to see what the forward stored.
		for (Object d : ReflectionHelpers.<java.util.List<?>>getField(server, "dynamics")) {
			if ("DYN001".equals(ReflectionHelpers.getField(d, "uid"))) {
				assertEquals("[U006]", ReflectionHelpers.getField(d, "receivers").toString());
			}
		}
	}

	@Test
	public void backKeyStepsBackThenExits() throws Exception {
		MainActivity m = main("zhangsan");
		// With two history entries, the first back steps the WebView back to the index page and
		// opens no dialog, so the update dialog is still the latest.
		web(m).pushEntryToHistory(base + "/Home/Index");
		web(m).pushEntryToHistory(base + "/VisitStore/MobileTaskPlan/TaskPlanList");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(base + "/Home/Index", m.getWebView().getUrl());
		assertEquals(update, ShadowAlertDialog.getLatestAlertDialog());
		// With no history left, back asks to exit; OK finishes the activity and, once the looper
		// runs, kills the process.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateDownloadsAndStartsInstaller() throws Exception {
		// Any earlier file is deleted so that the length check proves this run wrote it.
		File apk = new File(Config.PATH_TEMP + "quqi.apk");
		apk.delete();
		main("zhangsan");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(update).getTitle().toString());
		// Accepting must download to PATH_TEMP and start a VIEW intent with the APK MIME type for
		// that file; a notification channel with id download must also exist.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel("download"));
	}

	@Test
	public void backAppShowsDynamicsFromWebPage() throws Exception {
		MainActivity m = main("zhangsan");
		// The plugin's effect shows only after the main looper runs: the page is replaced by the
		// dynamics view, with 公司动态 checked and its first page loaded.
		m.getWebView().pluginManager.exec("MapFragment", "action_back_app", "cb1", "[]");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, m.findViewById(R.id.webview_cordova).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_linear).getVisibility());
		assertTrue(((RadioButton) m.findViewById(R.id.gsdt)).isChecked());
		final ScrollOverListView lv = list(m);
		waitUntil(() -> rows(lv).getCount() == 10);
	}
}
