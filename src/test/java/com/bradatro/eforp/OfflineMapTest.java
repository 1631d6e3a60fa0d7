/*
 * Exercises the OfflineMap screen: a two-page ViewPager with the download list on page 0 and the
 * city list on page 1, switched by the load and city buttons or by swipes. Each test calls open(),
 * which clears the static MainActivity.mOffline so that the screen sets up its own offline-map
 * object; the test then starts, pauses and removes downloads through that shared object and checks
 * the rows' texts. The main looper only moves when idled, so idle(ms) is what lets download
 * progress advance between checks. After each test, close() destroys the activity unless the test
 * already did.
 */
package com.bradatro.eforp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.bradatro.eforp.models.Map;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.OfflineMap;
import com.bradatro.eforp.views.adapter.CityAdapter;
import com.bradatro.eforp.views.adapter.DownCityAdapter;
import com.bradatro.eforp.views.adapter.Expandadapter;
import com.bradatro.xunjian.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The offline-map screen, driven by its stand-in SDK's cities and timed downloads. */
@Config(qualifiers = "w360dp-h1100dp")
public class OfflineMapTest extends AppTestBase {
	private ActivityController<OfflineMap> ctl;
	private OfflineMap a;
	private ViewPager pager;

	private void open() {
		// This static outlives a single test; nulling it makes each OfflineMap build a fresh
		// object, so no downloads carry over from an earlier test.
		MainActivity.mOffline = null;
		ctl = Robolectric.buildActivity(OfflineMap.class).setup();
		a = ctl.get();
		pager = (ViewPager) a.findViewById(R.id.offline_map);
	}

	@After
	public void close() {
		// Tests that destroyed the activity themselves are skipped so that it is not destroyed
		// twice.
		if (!a.isDestroyed()) {
			ctl.destroy();
		}
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due in that time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The page's list: the city list or the download list. */
	private ListView list(boolean city) {
		// Idling first lets pending adapter changes reach the rows; both pages use the
		// map_city_list id, so the adapter type tells them apart.
		idle(20);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.map_city_list);
			if (l.getAdapter() instanceof CityAdapter == city) {
				return l;
			}
		}
		throw new AssertionError();
	}

	private static String text(View v) {
		// Walks depth-first and returns the first text found, or null if the view holds no
		// TextView; row() matches names against that first text.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		String t = null;
		for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			t = text(((ViewGroup) v).getChildAt(i));
		}
		return t;
	}

	private static List<String> texts(ListView l) {
		List<String> t = new ArrayList<String>();
		// Only rows laid out on screen are children, so a list longer than the 1100dp-tall screen
		// would be read in part.
		for (int i = 0; i < l.getChildCount(); i++) {
			t.add(text(l.getChildAt(i)));
		}
		return t;
	}

	private static View row(ListView l, String name) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (name.equals(text(l.getChildAt(i)))) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + texts(l));
	}

	/**
	 * Reads the down_progeress text of the named row in the download list.
	 */
	private String progress(String name) {
		return ((TextView) row(list(false), name).findViewById(R.id.down_progeress)).getText().toString();
	}

	/**
	 * The short idle lets the list redraw before the next read.
	 */
	private void click(String name, int id) {
		row(list(false), name).findViewById(id).performClick();
		idle(20);
	}

	/**
	 * Page 0 belongs to load and page 1 to city; the current page's button must be selected and
	 * colored log_edit_bg, the other white.
	 */
	private void assertPage(int page) {
		Button load = (Button) a.findViewById(R.id.load), city = (Button) a.findViewById(R.id.city);
		int on = a.getResources().getColor(R.color.log_edit_bg), off = a.getResources().getColor(R.color.white);
		assertEquals(page, pager.getCurrentItem());
		assertEquals(page == 0, load.isSelected());
		assertEquals(page == 1, city.isSelected());
		assertEquals(page == 0 ? on : off, load.getCurrentTextColor());
		assertEquals(page == 1 ? on : off, city.getCurrentTextColor());
	}

	/**
	 * Ten moves 20 ms apart carry x from "from" to "to" at half height, e.g. 0.9w to 0.1w in steps
	 * of 0.08w; the up event at 220 ms and a second of idling let the pager settle.
	 */
	private void swipe(float from, float to) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
		idle(1000);
	}

	@Test
	public void pagesSwitchByButtonsAndSwipesAndBackCloses() {
		open();
		assertEquals("下载管理", ((Button) a.findViewById(R.id.load)).getText());
		assertEquals("城市列表", ((Button) a.findViewById(R.id.city)).getText());
		assertPage(0);
		a.findViewById(R.id.city).performClick();
		idle(1000);
		assertPage(1);
		a.findViewById(R.id.load).performClick();
		idle(1000);
		assertPage(0);
		float w = pager.getWidth();
		// A right-to-left swipe goes to page 1, and the reverse swipe goes back to page 0.
		swipe(w * 0.9f, w * 0.1f);
		assertPage(1);
		swipe(w * 0.1f, w * 0.9f);
		assertPage(0);
		a.findViewById(R.id.offline_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cityListShowsHotAndAllCitiesAndProvinceOpensItsCities() {
		open();
		// The expected rows are 热门城市, the hot cities, 全国城市, then all cities in the order the
		// offline object lists them; the first record with cityType 1 is kept as the province to
		// open.
		List<String> want = new ArrayList<String>();
		want.add("热门城市");
		for (MKOLSearchRecord r : MainActivity.mOffline.getHotCityList()) {
			want.add(r.cityName);
		}
		want.add("全国城市");
		MKOLSearchRecord province = null;
		for (MKOLSearchRecord r : MainActivity.mOffline.getOfflineCityList()) {
			want.add(r.cityName);
			province = r.cityType == 1 && province == null ? r : province;
		}
		ListView l = list(true);
		assertEquals(want, texts(l));
		// Before it is opened, the province's ExpandableListView holds one child, its group row;
		// clicking it lists the province and then its child cities, and the outer list must stay
		// unchanged.
		ExpandableListView e = (ExpandableListView) row(l, province.cityName).findViewById(R.id.expandlist);
		assertEquals(1, e.getChildCount());
		e.performItemClick(e.getChildAt(0), 0, 0);
		idle(100);
		List<String> kids = new ArrayList<String>();
		kids.add(province.cityName);
		for (MKOLSearchRecord r : province.childCities) {
			kids.add(r.cityName);
		}
		assertEquals(kids, texts(e));
		assertEquals(want, texts(list(true)));
		// a child city's start button downloads it too
		MKOLSearchRecord kid = province.childCities.get(1);
		// Starting the child city at index 1 must register update info for it and switch to page 0
		// at 0%.
		row(e, kid.cityName).findViewById(R.id.start).performClick();
		idle(20);
		assertNotNull(MainActivity.mOffline.getUpdateInfo(kid.cityID));
		assertPage(0);
		assertEquals("正在下载0%", progress(kid.cityName));
	}

	@Test
	public void startButtonDownloadsAndDownloadPageFollowsProgress() {
		open();
		a.findViewById(R.id.city).performClick();
		// Starting a city jumps to the download page at 0%; the test expects 20% after one second
		// and 已下载 five seconds later, when the reset_map button is hidden.
		row(list(true), "北京市").findViewById(R.id.start).performClick();
		idle(20);
		assertPage(0);
		assertEquals("正在下载0%", progress("北京市"));
		idle(1000);
		assertEquals("正在下载20%", progress("北京市"));
		idle(5000);
		assertEquals("已下载", progress("北京市"));
		assertEquals(View.GONE, row(list(false), "北京市").findViewById(R.id.reset_map).getVisibility());
	}

	@Test
	public void downloadListPausesResumesRemovesAndLooks() throws Exception {
		open();
		// Two downloads are started directly through the shared object rather than through the
		// city list.
		MainActivity.mOffline.start(131);
		MainActivity.mOffline.start(289);
		idle(1000);
		assertEquals(texts(list(false)).toString(), "正在下载20%", progress("北京市"));
		// Pausing freezes the row at 20% and relabels the button 开始下载; two idle seconds leave it
		// there, and after resuming 500 ms bring it to 30%.
		click("北京市", R.id.reset_map);
		assertEquals("已暂停20%", progress("北京市"));
		assertEquals("开始下载", ((Button) row(list(false), "北京市").findViewById(R.id.reset_map)).getText());
		idle(2000);
		assertEquals("已暂停20%", progress("北京市"));
		click("北京市", R.id.reset_map);
		idle(500);
		assertEquals("正在下载30%", progress("北京市"));
		// Removing the other download drops its row and its update info.
		click("上海市", R.id.remove_map);
		assertEquals(1, texts(list(false)).size());
		assertNull(MainActivity.mOffline.getUpdateInfo(289));
		idle(5000);
		assertEquals("已下载", progress("北京市"));
		// look_map must open MainActivity with the city's coordinates as the x and y extras,
		// compared within 1e-6.
		click("北京市", R.id.look_map);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(39.9042, i.getDoubleExtra("x", 0), 1e-6);
		assertEquals(116.4074, i.getDoubleExtra("y", 0), 1e-6);
		assertFalse(launch(i).isFinishing());
	}

	@Test
	public void leftScreenGetsNoMoreProgress() {
		open();
		// The list is kept from before destroy; the first item must still read 10 after another
		// second with the screen gone.
		MainActivity.mOffline.start(131);
		idle(600);
		ListView l = list(false);
		ctl.destroy();
		idle(1000);
		assertEquals(10, ((MKOLUpdateElement) l.getAdapter().getItem(0)).ratio);
	}

	@Test
	public void downloadRowsActOnTheirOwnStatus() {
		open();
		// Replaces the shared object with one that records which city id pause receives.
		final int[] paused = {0};
		MainActivity.mOffline = new MKOfflineMap() {
			@Override
			public void pause(int cityID) {
				paused[0] = cityID;
			}
		};
		ArrayList<MKOLUpdateElement> rows = new ArrayList<MKOLUpdateElement>();
		// Each row's cityID equals its status, so the id recorded by pause shows which row acted.
		for (int status : new int[] {MKOLUpdateElement.FINISHED, MKOLUpdateElement.SUSPENDED, MKOLUpdateElement.WAITING}) {
			MKOLUpdateElement e = new MKOLUpdateElement();
			e.cityID = status;
			e.cityName = "城市" + status;
			e.status = status;
			e.ratio = status == MKOLUpdateElement.FINISHED ? 100 : 30;
			rows.add(e);
		}
		DownCityAdapter adapter = new DownCityAdapter(a, rows);
		// A finished row hides reset_map.
		View row = adapter.getView(0, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.reset_map).getVisibility());
		// a paused download bound to the row a finished one used shows its start button again
		row = adapter.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.reset_map).getVisibility());
		// a waiting download's 暂停下载 pauses it
		adapter.getView(2, row, null).findViewById(R.id.reset_map).performClick();
		assertEquals(MKOLUpdateElement.WAITING, paused[0]);
	}

	@Test
	public void provinceWithoutCitiesShowsItsNameAlone() {
		open();
		// An empty child list gives zero children, while the group view still shows the province
		// name.
		Map province = new Map();
		province.setCityName("台湾省");
		province.setChildcities(new ArrayList<MKOLSearchRecord>());
		Expandadapter adapter = new Expandadapter(a, province);
		assertEquals(0, adapter.getChildrenCount(0));
		assertEquals("台湾省", text(adapter.getGroupView(0, false, null, null)));
	}
}
