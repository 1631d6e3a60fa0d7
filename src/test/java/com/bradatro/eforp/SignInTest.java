/*
 * Drives the attendance screen that the kqqd button opens, against the stub server. Each test logs
 * in through main(), opens the screen with kqqd(), opens a slot's location dialog by clicking that
 * slot's image, then checks the views or the server's stored record through sent(). Locations come
 * from the application's LocationClient, which reads the shadow LocationManager's last known
 * location and its own Geocoder. So fix() must run before a dialog starts locating if that dialog
 * is to see the location. idle() lets posted location reports reach the dialog, and waitUntil
 * covers results that arrive after a server round trip.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.xunjian.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 考勤签到: the day's slots, the location dialog, signing in, 补签 and the dialog's closing. */
public class SignInTest extends AppTestBase {
	/**
	 * Both the Geocoder set up in fix() and the clock-in sent in the first test use this value, so
	 * most text assertions compare against it.
	 */
	private static final String ADDR = "上海市黄浦区南京东路1号";

	@Test
	public void showsTheServersDayAndSlots() throws Exception {
		MainActivity m = main();
		// Records a type-2 clock-in straight through the API before the screen opens, so the
		// screen must already show this place in Qd_Text_SWTD and hide that slot's images.
		api("doClockIn", "{\"Type\":\"2\",\"Location\":\"" + ADDR + "\",\"Longitude\":\"121.47\",\"Latitude\":\"31.23\"}");
		// The expected date comes from the server's answer, not the host clock, so the test does
		// not depend on which day it runs.
		JSONObject day = new JSONObject(api("clockIn", "{}")).getJSONObject("businessdata");
		kqqd(m);
		assertEquals(day.getString("TheDate") + " " + day.getString("WeekDay"), text(m.findViewById(R.id.QD_Text_time)));
		assertTrue(shown(m, R.id.RelativeLayout02));
		assertEquals(day.getString("AMEndTime"), text(m.findViewById(R.id.Qd_Text_SWTS)));
		assertEquals(ADDR, text(m.findViewById(R.id.Qd_Text_SWTD)));
		assertFalse(shown(m, R.id.swsbqd_image_zhongwutui) || shown(m, R.id.Qd_Image_SWTD));
		// Only the row for the recorded slot is shown; these three rows stay hidden.
		for (int id : new int[] {R.id.RelativeLayout01, R.id.RelativeLayout03, R.id.RelativeLayout04}) {
			assertFalse(shown(m, id));
		}
		for (int id : new int[] {R.id.swsbqd_image_shanghudao, R.id.swsbqd_image_xiawudao, R.id.swsbqd_image_xiawutui}) {
			assertTrue(shown(m, id));
		}
	}

	@Test
	public void signsInWithTheNetworkFixOfTheConnection() throws Exception {
		MainActivity m = main();
		// main() turned GPS off, so the client skips GPS and reports this as a network location
		// (type 161).
		fix(LocationManager.NETWORK_PROVIDER);
		kqqd(m);
		Dialog d = dialog(m, R.id.swsbqd_image_shanghudao);
		// Nothing has reached the dialog yet because no report has been run, so submitting is
		// refused with a toast.
		tap(d, R.id.Min_Dingwei_Button_TiJiao);
		assertEquals("请先选择签到地址", ShadowToast.getTextOfLatestToast());
		// Runs the report that start() posted, which fills the WIFI row with the geocoded address
		// because main() made the connection WiFi.
		idle();
		assertEquals(ADDR, text(d.findViewById(R.id.Min_Dingwei_Text_WIFI)));
		// No GPS location exists, so the GPS row has no valid address and picking it is refused.
		tap(d, R.id.Min_Dingwei_Relative_GPS);
		assertEquals("地址无效无法选择", ShadowToast.getTextOfLatestToast());
		tap(d, R.id.Min_Dingwei_Relative_WIFI);
		tap(d, R.id.Min_Dingwei_Button_TiJiao);
		assertFalse(d.isShowing());
		// The sign-in result shows only after the server replies, so the test waits for it.
		waitUntil(() -> ADDR.equals(text(m.findViewById(R.id.Qd_Text_SWDD))));
		assertTrue(ShadowToast.showedToast("签到成功"));
		// sent() gives one array entry per slot, and index 0 is the slot opened from
		// swsbqd_image_shanghudao.
		assertEquals(sent("time")[0], text(m.findViewById(R.id.Qd_Text_SWDS)));
		assertEquals("31.23,121.47", sent("latitude")[0] + "," + sent("longitude")[0]);
		// on a mobile connection the mobile row takes the fix
		connect(ConnectivityManager.TYPE_MOBILE);
		Dialog d2 = dialog(m, R.id.swsbqd_image_xiawutui);
		idle();
		assertEquals(ADDR, text(d2.findViewById(R.id.Min_Dingwei_Text_Mobile)));
		tap(d2, R.id.Min_Dingwei_Relative_Mobile);
		tap(d2, R.id.Min_Dingwei_Button_TiJiao);
		waitUntil(() -> ADDR.equals(text(m.findViewById(R.id.Qd_Text_XWTD))));
		// Index 3 is the slot of swsbqd_image_xiawutui; the address sent is the one the mobile row
		// showed.
		assertEquals(ADDR, sent("location")[3]);
	}

	@Test
	public void withoutFixAndGpsRecordsTimeOnlyThenBuqianAddsThePlace() throws Exception {
		MainActivity m = main();
		kqqd(m);
		Dialog d = dialog(m, R.id.swsbqd_image_zhongwutui);
		idle();
		// With GPS off and no last known location, the client reports no location (62) and the
		// dialog shows its hint instead.
		assertTrue(shown(d.findViewById(R.id.Min_Text_Tishi)));
		// Submitting without a place is still accepted and records only the time.
		tap(d, R.id.Min_Dingwei_Button_TiJiao);
		waitUntil(() -> shown(m, R.id.Qd_Image_SWTD));
		// For a time-only record the server stores -1 for both coordinates and an empty location.
		assertEquals("-1,-1,", sent("latitude")[1] + "," + sent("longitude")[1] + "," + sent("location")[1]);
		// The location is set only now, so the 补签 dialog below is the first one to see a network
		// location.
		fix(LocationManager.NETWORK_PROVIDER);
		Dialog d2 = dialog(m, R.id.Qd_Image_SWTD);
		idle();
		tap(d2, R.id.Min_Dingwei_Relative_WIFI);
		tap(d2, R.id.Min_Dingwei_Button_TiJiao);
		waitUntil(() -> ADDR.equals(text(m.findViewById(R.id.Qd_Text_SWTD))));
		// Once the place is added, the 补签 image is hidden again.
		assertFalse(shown(m, R.id.Qd_Image_SWTD));
		assertEquals("31.23", sent("latitude")[1]);
	}

	@Test
	public void withoutLocationPermissionTheDialogSaysSo() throws Exception {
		MainActivity m = main();
		fix(LocationManager.NETWORK_PROVIDER);
		kqqd(m);
		// Permissions are denied after the screen opens. LocationClient checks them on every
		// report, so this dialog gets type 167.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Dialog d = dialog(m, R.id.swsbqd_image_xiawudao);
		idle();
		assertEquals("请在系统权限中打开定位服务后再试!", text(d.findViewById(R.id.Min_Text_Tishi)));
		assertFalse(shown(d.findViewById(R.id.Min_Dingwei_Relative_WIFI)));
		tap(d, R.id.Min_Dingwei_Button_TiJiao);
		// Submitting in this state leaves the dialog open.
		assertTrue(d.isShowing());
		tap(d, R.id.Min_Dingwei_Button_Quxiao);
	}

	@Test
	public void cancelAndBackCloseStopLocatingAndForgetTheFixes() throws Exception {
		MainActivity m = main();
		fix(LocationManager.NETWORK_PROVIDER);
		kqqd(m);
		LocationClient client = EforpApplication.getInstance().mLocationClient;
		// The first round closes the dialog with cancel and then with back; the second round does
		// the reverse. This way each way of closing is tried both after a location was shown and
		// before any arrived.
		for (int i = 0; i < 2; i++) {
			Dialog d = dialog(m, R.id.swsbqd_image_shanghudao);
			idle();
			assertEquals(ADDR, text(d.findViewById(R.id.Min_Dingwei_Text_WIFI)));
			close(d, i == 0);
			assertFalse(d.isShowing());
			// The reopened dialog starts the client again, but its report has not run yet. An
			// address in the WIFI row now could only be left over from the closed dialog, so the
			// refusal toast shows that it was dropped.
			d = dialog(m, R.id.swsbqd_image_shanghudao);
			assertTrue(client.isStarted());
			// Cleared so that the toast read next can only come from this tap.
			ShadowToast.reset();
			tap(d, R.id.Min_Dingwei_Relative_WIFI);
			assertEquals("地址无效无法选择", ShadowToast.getTextOfLatestToast());
			close(d, i == 1);
			// Closing must stop the client as well as hide the dialog.
			assertFalse(d.isShowing() || client.isStarted());
		}
	}

	@Test
	public void networkFixKeepsLocatingWhileGpsIsOn() throws Exception {
		MainActivity m = main();
		fix(LocationManager.NETWORK_PROVIDER);
		// The GPS provider is on but has no last known location, so the client still reports the
		// network location.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		kqqd(m);
		Dialog d = dialog(m, R.id.swsbqd_image_shanghudao);
		idle();
		assertEquals(ADDR, text(d.findViewById(R.id.Min_Dingwei_Text_WIFI)));
		assertTrue(EforpApplication.getInstance().mLocationClient.isStarted());
		tap(d, R.id.Min_Dingwei_Button_Quxiao);
	}

	@Test
	public void gpsFixGoesToTheOutsideGeocoderAndEndsInItsFailureToast() throws Exception {
		MainActivity m = main();
		// A GPS location (type 61) is expected to be resolved through an HTTP request to an
		// outside host, not through the Geocoder.
		fix(LocationManager.GPS_PROVIDER);
		kqqd(m);
		// No outside network, whatever the machine has: requests to other hosts than the stub fail.
		DefaultHttpClient http = ReflectionHelpers.getStaticField(HttpUtil.class, "httpClient");
		// Kept so that the finally block can restore it; the client is a static field, so the
		// failing planner would otherwise outlive this test.
		HttpRoutePlanner routes = http.getRoutePlanner();
		String[] outside = new String[1];
		http.setRoutePlanner((target, request, context) -> {
			// Loopback requests still reach the stub server through the original planner.
			if (target.getHostName().equals("127.0.0.1")) {
				return routes.determineRoute(target, request, context);
			}
			// Records the host so that the test can check that an outside request was attempted.
			outside[0] = target.getHostName();
			throw new HttpException("no network");
		});
		try {
			Dialog d = dialog(m, R.id.swsbqd_image_shanghudao);
			waitUntil(() -> "GPS坐标解析失败,请重新点击".equals(ShadowToast.getTextOfLatestToast()));
			assertNotNull(outside[0]);
			// After the failure the client is expected to be stopped.
			assertFalse(EforpApplication.getInstance().mLocationClient.isStarted());
			tap(d, R.id.Min_Dingwei_Button_Quxiao);
		} finally {
			http.setRoutePlanner(routes);
		}
	}

	/** Logs in as zhangsan on WiFi with GPS off and no fix. */
	private MainActivity main() throws Exception {
		MainActivity m = launch(login("zhangsan", "123456"));
		// Set before the screen is used, so each test starts from the same value of this static
		// field.
		ReflectionHelpers.setStaticField(MainActivity.class, "typexuanze", 0);
		// WiFi makes the WIFI row take the location; GPS off means only fix() turns a provider on.
		connect(ConnectivityManager.TYPE_WIFI);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		return m;
	}

	private static void kqqd(MainActivity m) throws Exception {
		click(m, R.id.kqqd);
		waitUntil(() -> shown(m, R.id.QD_LinearLayout01));
	}

	private void connect(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix at 31.23,121.47 from the provider, whose address the Geocoder knows. */
	private void fix(String provider) {
		Location fix = new Location(provider);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// LocationClient reads getLastKnownLocation, so the provider needs both enabled and a last
		// known location.
		shadowOf(locations()).setProviderEnabled(provider, true);
		shadowOf(locations()).setLastKnownLocation(provider, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, ADDR);
		// The client keeps a single Geocoder for its whole life, so answers set on this instance
		// are the ones its lookups get.
		Geocoder geocoder = ReflectionHelpers.getField(EforpApplication.getInstance().mLocationClient, "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
	}

	/** The release API answer for zhangsan, asked directly. */
	private String api(String function, String b) throws Exception {
		// The token and the function name go in the p parameter and the body in b, each as
		// URL-encoded JSON.
		String p = "{\"token\":\"" + PreferenceUtils.getUser().getToken() + "\",\"function\":\"" + function + "\"}";
		URL url = new URL(base + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(p, "UTF-8") + "&b=" + URLEncoder.encode(b, "UTF-8"));
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** What the server holds for today's record, per slot. */
	private String[] sent(String field) {
		// Takes the first record in the server's map, which assumes the map holds only zhangsan's
		// record for today.
		Map<?, ?> records = ReflectionHelpers.getField(server, "records");
		return ReflectionHelpers.getField(records.values().iterator().next(), field);
	}

	private static Dialog dialog(Activity m, int id) {
		click(m, id);
		// If the click opened no dialog, this returns whichever dialog was shown last.
		return ShadowDialog.getLatestDialog();
	}

	private static void close(Dialog d, boolean cancel) {
		if (cancel) {
			tap(d, R.id.Min_Dingwei_Button_Quxiao);
		} else {
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	private static void tap(Dialog d, int id) {
		// performClick runs the click listener at once, on this thread.
		d.findViewById(id).performClick();
	}

	private static void idle() {
		// Runs the tasks that are due now on the main looper, such as the report posted by
		// start(); repeats delayed by the scan span stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(Activity a, int id) {
		return shown(a.findViewById(id));
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	private static String text(View v) {
		// The cast assumes the view is a TextView.
		return ((TextView) v).getText().toString();
	}
}
