/*
 * Tests HttpUtil against the stub server set up in AppTestBase. They cover cookie saving and
 * sending with get, requestHttp's result codes, multipart upload, image loading with defaults,
 * token checks on the release API, and MapSize formatting. setUp clears the saved cookie, so each
 * test that needs a session logs in first. Replies come back on the main looper, so every wait
 * goes through waitUntil, which keeps running that looper.
 */
package com.bradatro.eforp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request.Method;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.MapSize;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.xunjian.R;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HttpUtilTest extends AppTestBase {
	private Activity act;
	private Message msg;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Removing the cookie keeps one test's session out of the next. The file name must match
		// the one PreferenceUtils writes.
		app.getSharedPreferences("eforp_prefs", 0).edit().remove("cookie").commit();
	}

	/**
	 * Blocks until the listener fires. A failed request still delivers a non-null empty string, so
	 * the wait also ends then.
	 */
	private String get(String url) throws Exception {
		final String[] body = new String[1];
		HttpUtil.get(act, url, r -> body[0] = r, false);
		waitUntil(() -> body[0] != null);
		return body[0];
	}

	private String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Logs in as LoginActivity does; returns the token. */
	private String login() throws Exception {
		// Same p JSON as the login screen sends; the reply's token is what later requests put into
		// p.
		String p = new JSONObject().put("account", "zhangsan").put("pwd", "123456").toString();
		return new JSONObject(get(base + Config.URL_LOGIN + "?p=" + enc(p))).getString("token");
	}

	private Message request(String function, String b, ArrayList<HashMap<String, File>> files,
			int method, String token) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", new JSONObject().put("token", token).put("function", function).toString());
		params.put("b", b);
		// Reset so the wait below can't be satisfied by the previous call's message.
		msg = null;
		// The handler is tied to the main looper so that waitUntil's looper runs deliver its
		// message.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// The looper recycles a message after handleMessage returns, so a copy is kept for
				// the assertions.
				msg = Message.obtain(m);
			}
		};
		HttpUtil.requestHttp(act, base + Config.URL_GET_RELEASE, params, files, method, h, false);
		waitUntil(() -> msg != null);
		return msg;
	}

	private static long dispatchers() {
		// Counts live Volley NetworkDispatcher threads, to show whether a request started new
		// ones.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void getSavesLoginCookieSendsItBackAndGivesEmptyOnFailure() throws Exception {
		String token = login();
		String saved = app.getSharedPreferences("eforp_prefs", 0).getString("cookie", "");
		// The cookie saved after login starts with "SessionId=" and the token the reply returned.
		assertTrue(saved, saved.startsWith("SessionId=" + token));
		// A bare socket records the next request's headers: the saved value goes out as Cookie.
		final ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		new Thread(() -> {
			try (Socket s = peer.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Header lines are read until the blank line that ends them. They are lowercased
				// so the check below ignores case.
				for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
					heard.add(l.toLowerCase());
				}
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
			} catch (IOException e) {
				// test fails on the missing reply
			}
		}).start();
		String url = "http://127.0.0.1:" + peer.getLocalPort() + "/x";
		assertEquals("ok", get(url));
		assertTrue(heard.toString(), heard.contains(("Cookie: " + saved).toLowerCase()));
		// With the socket closed the connection fails, and get is expected to give an empty
		// string.
		peer.close();
		assertEquals("", get(url));
	}

	@Test
	public void requestHttpGetPostNoCookieAndFilesWithGet() throws Exception {
		String token = login();
		// A GET with a name filter in b returns only matching users, with what 1.
		Message m = request("userList", "{\"Name\":\"张\"}", null, Method.GET, token);
		assertEquals(1, m.what);
		assertTrue(m.obj.toString().contains("张三"));
		assertFalse(m.obj.toString().contains("李四"));
		// The same filtering works over POST for departments.
		m = request("deptList", "{\"Name\":\"运营\"}", null, Method.POST, token);
		assertEquals(1, m.what);
		assertTrue(m.obj.toString().contains("运营部"));
		assertFalse(m.obj.toString().contains("销售部"));
		ArrayList<HashMap<String, File>> files = new ArrayList<HashMap<String, File>>();
		HashMap<String, File> f = new HashMap<String, File>();
		f.put("file", File.createTempFile("shot", ".png"));
		files.add(f);
		// Sending files with GET returns what 3 instead of sending anything.
		assertEquals(3, request("publishdyn", "{\"Content\":\"x\"}", files, Method.GET, token).what);
		// An empty cookie and a removed one both count as missing and give what 2. The second case
		// also checks the obj text.
		PreferenceUtils.setCookie("");
		assertEquals(2, request("deptList", "{}", null, Method.POST, token).what);
		app.getSharedPreferences("eforp_prefs", 0).edit().remove("cookie").commit();
		m = request("deptList", "{}", null, Method.GET, token);
		assertEquals(2, m.what);
		assertEquals("no cookie", m.obj);
	}

	@Test
	public void requestHttpUploadsFilesAsMultipart() throws Exception {
		String token = login();
		byte[] png;
		// The test image is fetched from the stub server so the upload can be compared byte for
		// byte.
		try (InputStream in = new URL(base + "/Images/store02.png").openStream()) {
			png = in.readAllBytes();
		}
		File shot = new File(act.getCacheDir(), "shot.png");
		Files.write(shot.toPath(), png);
		ArrayList<HashMap<String, File>> files = new ArrayList<HashMap<String, File>>();
		HashMap<String, File> f = new HashMap<String, File>();
		// The map key is the multipart field name the file is sent under.
		f.put("image0", shot);
		files.add(f);
		Message m = request("publishdyn", "{\"Content\":\"门店陈列已整改\",\"ReceiveID\":\"\"}", files,
				Method.POST, token);
		assertEquals(1, m.what);
		assertEquals("1", new JSONObject(m.obj.toString()).getJSONObject("businessdata").getString("success"));
		// After the upload, page 1 of the company list has the new post at index 0.
		m = request("getdynlist", "{\"Type\":\"comp\",\"pageindex\":1,\"pagesize\":10}", null, Method.GET, token);
		JSONObject first = new JSONObject(m.obj.toString()).getJSONObject("businessdata")
				.getJSONArray("Datas").getJSONObject(0);
		assertEquals("门店陈列已整改", first.getString("Content"));
		String image = first.getJSONArray("Images").getJSONObject(0).getString("Url");
		// The image URL in the list serves back exactly the uploaded bytes.
		try (InputStream in = new URL(image).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
		// a second upload runs on the same upload threads
		long dispatchers = dispatchers();
		assertEquals(1, request("publishdyn", "{\"Content\":\"第二次\",\"ReceiveID\":\"\"}", files, Method.POST, token).what);
		assertEquals(dispatchers, dispatchers());
	}

	@Test
	public void imagesShowFromServerOrDefault() throws Exception {
		String good = base + "/Images/store01.png", bad = base + "/Images/none.png";
		final ImageView[] v = new ImageView[4];
		for (int i = 0; i < 4; i++) {
			v[i] = new ImageView(act);
		}
		HttpUtil.imageRequest(v[0], R.drawable.dyn_image, good);
		HttpUtil.imageRequest(v[1], R.drawable.dyn_image, bad);
		// The third argument is the placeholder and the fourth the error image. So for the bad
		// URL, cacheImageRequest ends on dyn_photo, while imageRequest keeps its single default.
		HttpUtil.cacheImageRequest(v[2], good, R.drawable.dyn_image, R.drawable.dyn_photo);
		HttpUtil.cacheImageRequest(v[3], bad, R.drawable.dyn_image, R.drawable.dyn_photo);
		// ImageLoader hands replies over after a short delay: let the main looper's clock run.
		waitUntil(() -> {
			// idleFor also moves the looper's clock forward, so delayed image deliveries become
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// 120 is the expected width of the served image's bitmap. A resource drawable counts
			// as 0 in width().
			return width(v[0]) == 120 && width(v[2]) == 120 && res(v[1]) == R.drawable.dyn_image
					&& res(v[3]) == R.drawable.dyn_photo;
		});
	}

	private static int width(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static int res(ImageView v) {
		// Robolectric records which resource a drawable came from; 0 means no drawable.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void releaseApiRefusesBadOrMissingToken() throws Exception {
		String b = "&b=" + enc("{\"Type\":\"comp\"}");
		// One p has an unknown token and one has none. Both must get ret "0" with a non-empty msg.
		String[] ps = {"{\"token\":\"bad\",\"function\":\"getdynlist\"}", "{\"function\":\"getdynlist\"}"};
		for (String p : ps) {
			JSONObject r = new JSONObject(get(base + Config.URL_GET_RELEASE + "?p=" + enc(p) + b));
			assertEquals("0", r.getString("ret"));
			assertFalse(r.getString("msg").isEmpty());
		}
	}

	@Test
	public void formatDataSize() {
		// As asserted, 1536 bytes shows as "1K" with no fraction, while 1572864 bytes shows as
		// "1.5M".
		assertEquals("1K", MapSize.formatDataSize(1536));
		assertEquals("1.5M", MapSize.formatDataSize(1572864));
	}
}
