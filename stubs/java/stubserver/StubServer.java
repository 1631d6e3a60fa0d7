// Stands in for the company's server (its mobile API, web pages and files), which can't be had here.
// It answers on 127.0.0.1 from its data file (stubs/server-data.json, or the file named by the system
// property "stubserver.data") and from what the app sends, kept in memory while it runs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	private static final String TOKEN_LOST = "登录已失效，请重新登录";
	private static final String[] MENU_IDS = {"01", "02", "03", "04", "05"};
	/** Clock-in slots; doClockIn's Type "1".."4" picks one. */
	private static final String[] SLOTS = {"AMStart", "AMEnd", "PMStart", "PMEnd"};

	private final int wantedPort;
	private ServerSocket socket;
	private ExecutorService pool;
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());

	private final JsonObject data;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<Dyn> dynamics = new ArrayList<Dyn>();
	private final Map<String, Served> files = new HashMap<String, Served>();
	private final Map<String, JsonObject> pages = new HashMap<String, JsonObject>();
	private final Map<String, Record> records = new HashMap<String, Record>();
	private int nextId = 1;

	/** port 0 takes a free port. */
	public StubServer(int port) {
		wantedPort = port;
		String path = System.getProperty("stubserver.data", "stubs/server-data.json");
		try {
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException("stub server data " + path, e);
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			users.put(str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account();
			a.account = str(o, "account");
			a.password = str(o, "password");
			a.name = str(o, "name");
			a.userId = str(o, "UserId");
			a.neededitpwd = o.has("neededitpwd") && o.get("neededitpwd").getAsBoolean();
			a.editpwdnote = str(o, "editpwdnote");
			for (String id : MENU_IDS) {
				a.unread.put(id, intOf(data.getAsJsonObject("unread"), id, 0));
			}
			accounts.put(a.account, a);
		}
		for (JsonElement e : data.getAsJsonArray("dynamics")) {
			JsonObject o = e.getAsJsonObject();
			Dyn d = new Dyn();
			d.uid = str(o, "DynUid");
			d.creatorId = str(o, "CreateUserId");
			d.date = str(o, "CreateDate");
			d.content = str(o, "Content");
			d.location = str(o, "Location");
			d.longitude = str(o, "Longitude");
			d.latitude = str(o, "Latitude");
			for (JsonElement i : o.getAsJsonArray("Images")) {
				d.images.add(str(i.getAsJsonObject(), "Url"));
			}
			for (JsonElement f : o.getAsJsonArray("Files")) {
				d.files.add(new String[] {str(f.getAsJsonObject(), "Name"), str(f.getAsJsonObject(), "Url")});
			}
			d.receivers.addAll(ids(str(o, "ReceiveID")));
			int at = 0;
			while (at < dynamics.size() && dynamics.get(at).date.compareTo(d.date) >= 0) {
				at++;
			}
			dynamics.add(at, d);
		}
		for (JsonElement e : data.getAsJsonArray("images")) {
			JsonObject o = e.getAsJsonObject();
			files.put("/Images/" + str(o, "Name"), new Served("image/png",
					png(intOf(o, "Width", 48), intOf(o, "Height", 48), Integer.parseInt(str(o, "Color"), 16))));
		}
		for (JsonElement e : data.getAsJsonArray("files")) {
			JsonObject o = e.getAsJsonObject();
			files.put("/Files/" + str(o, "Name"), new Served("text/plain; charset=utf-8", str(o, "Text").getBytes(StandardCharsets.UTF_8)));
		}
		files.put(str(data, "appfile"), new Served("application/vnd.android.package-archive", appFile(str(data, "appversion"))));
		for (JsonElement e : data.getAsJsonArray("pages")) {
			pages.put(str(e.getAsJsonObject(), "Path"), e.getAsJsonObject());
		}
	}

	public void start() {
		try {
			socket = new ServerSocket(wantedPort, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket s = socket.accept();
						open.add(s);
						pool.execute(new Runnable() {
							@Override
							public void run() {
								connection(s);
							}
						});
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		});
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		List<java.io.Closeable> all = new ArrayList<java.io.Closeable>();
		all.add(socket);
		synchronized (open) {
			all.addAll(open);
		}
		for (java.io.Closeable c : all) {
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("Stub server at http://127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP
	// A plain HTTP/1.1 loop on a socket: the JDK's HttpServer writes header names as "Set-cookie", and
	// HttpUtil only stores a cookie from a header whose name contains "Set-Cookie".

	private void connection(Socket s) {
		try {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (exchange(in, out)) {
				// next request on the same connection
			}
		} catch (IOException e) {
			// connection dropped or timed out
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Reads one request and answers it; false when the connection is to be closed. */
	private boolean exchange(InputStream in, OutputStream out) throws IOException {
		String requestLine = line(in);
		while (requestLine != null && requestLine.isEmpty()) {
			requestLine = line(in);
		}
		String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
		if (request.length < 3) {
			return false;
		}
		Map<String, String> headers = new HashMap<String, String>();
		String header = line(in);
		while (header != null && !header.isEmpty()) {
			int colon = header.indexOf(':');
			if (colon > 0) {
				headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
			}
			header = line(in);
		}
		if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? chunked(in)
				: read(in, headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0);

		String target = request[1];
		int q = target.indexOf('?');
		Map<String, String> params = new HashMap<String, String>();
		List<Upload> uploads = new ArrayList<Upload>();
		parseQuery(q < 0 ? null : target.substring(q + 1), params);
		String type = headers.get("content-type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, params, uploads);
		} else if (type != null && type.toLowerCase().contains("x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), params);
		}
		String host = headers.get("host");
		Served reply;
		try {
			synchronized (this) {
				reply = route(q < 0 ? target : target.substring(0, q), params, uploads, "http://" + (host != null ? host : "127.0.0.1:" + getPort()));
			}
		} catch (RuntimeException e) {
			reply = new Served("text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			reply.code = 500;
		}

		boolean close = "close".equalsIgnoreCase(headers.get("connection")) || request[2].equals("HTTP/1.0");
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(reply.code).append(reply.code == 200 ? " OK" : reply.code == 404 ? " Not Found" : " Error").append("\r\n");
		head.append("Content-Type: ").append(reply.type).append("\r\n");
		head.append("Content-Length: ").append(reply.bytes.length).append("\r\n");
		if (reply.cookie != null) {
			head.append("Set-Cookie: ").append(reply.cookie).append("\r\n");
		}
		if (close) {
			head.append("Connection: close\r\n");
		}
		head.append("\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (!request[0].equals("HEAD")) {
			out.write(reply.bytes);
		}
		out.flush();
		return !close;
	}

	/** One CRLF-ended line without its end; null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c = in.read();
		if (c < 0) {
			return null;
		}
		while (c >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
			c = in.read();
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] read(InputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		int done = 0;
		while (done < length) {
			int n = in.read(b, done, length - done);
			if (n < 0) {
				throw new IOException("body cut short");
			}
			done += n;
		}
		return b;
	}

	private static byte[] chunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while (true) {
			String size = line(in);
			if (size == null) {
				throw new IOException("chunked body cut short");
			}
			int n = Integer.parseInt(size.replaceAll(";.*", "").trim(), 16);
			if (n == 0) {
				String trailer = line(in);
				while (trailer != null && !trailer.isEmpty()) {
					trailer = line(in);
				}
				return body.toByteArray();
			}
			body.write(read(in, n));
			line(in);
		}
	}

	private Served route(String path, Map<String, String> params, List<Upload> uploads, String base) {
		if (path.equals("/MobileApi/Login")) {
			return login(json(params.get("p")), base);
		}
		if (path.equals("/MobileApi/LoginBg")) {
			JsonObject r = new JsonObject();
			r.addProperty("ret", 1);
			r.addProperty("msg", "");
			return new Served(r);
		}
		if (path.equals("/MobileApi/MessageInfo")) {
			return messageInfo(json(params.get("p")));
		}
		if (path.equals("/MobileApi/Release")) {
			return release(json(params.get("p")), json(params.get("b")), uploads, base);
		}
		if (files.containsKey(path)) {
			return files.get(path);
		}
		JsonObject page = pages.get(path);
		if (page != null) {
			String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<title>" + str(page, "Title") + "</title></head>\n<body><h2>" + str(page, "Title") + "</h2>\n"
					+ str(page, "Body") + "\n</body></html>\n";
			return new Served("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
		Served notFound = new Served("text/plain; charset=utf-8", ("404 " + path).getBytes(StandardCharsets.UTF_8));
		notFound.code = 404;
		return notFound;
	}

	// ---------------------------------------------------------------- login, message info

	private Served login(JsonObject p, String base) {
		Account a = p == null ? null : accounts.get(str(p, "account"));
		JsonObject r = new JsonObject();
		if (a == null || !a.password.equals(str(p, "pwd"))) {
			r.addProperty("ret", 0);
			r.addProperty("msg", "用户名或密码错误");
			return new Served(r);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.account);
		r.addProperty("ret", 1);
		r.addProperty("msg", "");
		r.addProperty("token", token);
		r.addProperty("neededitpwd", a.neededitpwd ? "true" : "false");
		r.addProperty("editpwdnote", a.editpwdnote);
		r.addProperty("appversion", str(data, "appversion"));
		r.addProperty("appurl", base + str(data, "appfile"));
		r.addProperty("indexurl", base + str(data, "indexpage"));
		r.addProperty("menusver", str(data, "menusver"));
		JsonObject user = new JsonObject();
		user.addProperty("Name", a.name);
		r.add("User", user);
		Served s = new Served(r);
		s.cookie = "SessionId=" + token + "; Path=/; HttpOnly";
		return s;
	}

	private Served messageInfo(JsonObject p) {
		Account a = p == null ? null : accounts.get(tokens.get(str(p, "token")));
		JsonObject r = new JsonObject();
		if (a == null) {
			r.addProperty("ret", 0);
			r.addProperty("msg", TOKEN_LOST);
			return new Served(r);
		}
		JsonArray info = new JsonArray();
		for (String id : MENU_IDS) {
			JsonObject o = new JsonObject();
			o.addProperty("menuid", id);
			o.addProperty("number", a.unread.get(id));
			info.add(o);
		}
		r.addProperty("ret", 1);
		r.add("messageinfo", info);
		return new Served(r);
	}

	// ---------------------------------------------------------------- release API

	private Served release(JsonObject p, JsonObject b, List<Upload> uploads, String base) {
		Account a = p == null ? null : accounts.get(tokens.get(str(p, "token")));
		if (a == null) {
			return fail(TOKEN_LOST, null);
		}
		if (b == null) {
			b = new JsonObject();
		}
		String function = str(p, "function");
		if (function.equals("getdynlist")) {
			return dynList(a, b, base);
		} else if (function.equals("publishdyn")) {
			return publish(a, b, uploads, base);
		} else if (function.equals("forwarddyn")) {
			return forward(a, b);
		} else if (function.equals("userList")) {
			return list(data.getAsJsonArray("users"), "Id", b);
		} else if (function.equals("groupList")) {
			return list(data.getAsJsonArray("groups"), "Id", b);
		} else if (function.equals("deptList")) {
			return list(data.getAsJsonArray("departments"), "ID", b);
		} else if (function.equals("customerList")) {
			return list(data.getAsJsonArray("customers"), "Id", b);
		} else if (function.equals("clockIn")) {
			return clockIn(a);
		} else if (function.equals("doClockIn")) {
			return doClockIn(a, b);
		} else if (function.equals("updateLocation")) {
			return updateLocation(a, b);
		} else if (function.equals("editpwd")) {
			return editPassword(a, b);
		}
		return fail("未知的功能：" + function, null);
	}

	/** Type "comp": every dynamic; "team": those of the user's groups and those sent to the user. Newest first. */
	private Served dynList(Account a, JsonObject b, String base) {
		String type = str(b, "Type");
		if (!type.equals("comp") && !type.equals("team")) {
			return fail("动态类型不正确", null);
		}
		List<Dyn> shown = new ArrayList<Dyn>();
		for (Dyn d : dynamics) {
			if (type.equals("comp") || inTeam(a, d)) {
				shown.add(d);
			}
		}
		if (shown.isEmpty()) {
			return fail(type.equals("comp") ? "暂无公司动态" : "暂无团队动态", null);
		}
		int size = Math.max(1, intOf(b, "pagesize", 10));
		int index = Math.max(1, intOf(b, "pageindex", 1));
		JsonArray datas = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(index * size, shown.size()); i++) {
			datas.add(dynJson(shown.get(i), base));
		}
		JsonObject bd = new JsonObject();
		bd.addProperty("PageCount", (shown.size() + size - 1) / size);
		bd.add("Datas", datas);
		return ok(bd);
	}

	private boolean inTeam(Account a, Dyn d) {
		if (d.creatorId.equals(a.userId) || addressed(a.userId, d.receivers)) {
			return true;
		}
		for (JsonElement g : data.getAsJsonArray("groups")) {
			Set<String> members = members(g.getAsJsonObject());
			if (members.contains(a.userId) && members.contains(d.creatorId)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a user is among the receiver ids: the user, a group holding the user, or the user's department. */
	private boolean addressed(String userId, Set<String> receivers) {
		if (receivers.contains(userId)) {
			return true;
		}
		JsonObject user = users.get(userId);
		if (user != null && receivers.contains(str(user, "DeptID"))) {
			return true;
		}
		for (JsonElement g : data.getAsJsonArray("groups")) {
			if (receivers.contains(str(g.getAsJsonObject(), "Id")) && members(g.getAsJsonObject()).contains(userId)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject dynJson(Dyn d, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("DynUid", d.uid);
		o.addProperty("Content", d.content);
		JsonObject creator = new JsonObject();
		JsonObject user = users.get(d.creatorId);
		creator.addProperty("Name", user == null ? "" : str(user, "Name"));
		creator.addProperty("Photo", user == null ? "" : url(base, str(user, "Photo")));
		o.add("CreateUser", creator);
		o.addProperty("CreateDate", d.date);
		o.addProperty("CommentCount", "0");
		o.addProperty("Longitude", d.longitude);
		o.addProperty("Latitude", d.latitude);
		o.addProperty("Location", d.location);
		JsonArray images = new JsonArray();
		for (String i : d.images) {
			JsonObject image = new JsonObject();
			image.addProperty("Url", url(base, i));
			images.add(image);
		}
		o.add("Images", images);
		JsonArray fs = new JsonArray();
		for (String[] f : d.files) {
			JsonObject file = new JsonObject();
			file.addProperty("Name", f[0]);
			file.addProperty("Url", url(base, f[1]));
			fs.add(file);
		}
		o.add("Files", fs);
		return o;
	}

	/** b: Content, ReceiveID (comma-separated user, group or department ids; empty = everyone), ReceiveType, Longitude, Latitude, Location; files come as multipart parts. */
	private Served publish(Account a, JsonObject b, List<Upload> uploads, String base) {
		String content = str(b, "Content");
		if (content.trim().isEmpty()) {
			return fail("动态内容不能为空", null);
		}
		Dyn d = new Dyn();
		d.uid = "DYN-" + nextId++;
		d.creatorId = a.userId;
		d.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		d.content = content;
		d.location = str(b, "Location");
		d.longitude = str(b, "Longitude");
		d.latitude = str(b, "Latitude");
		d.receivers.addAll(ids(str(b, "ReceiveID")));
		for (Upload u : uploads) {
			String name = u.fileName.replaceAll(".*[/\\\\]", "");
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
			String path = "/Upload/" + nextId++ + ext;
			boolean image = (u.type != null && u.type.startsWith("image/")) || ext.matches("\\.(png|jpe?g|gif|bmp|webp)");
			files.put(path, new Served(u.type != null ? u.type : image ? "image/" + ext.substring(1) : "application/octet-stream", u.bytes));
			if (image) {
				d.images.add(path);
			} else {
				d.files.add(new String[] {name, path});
			}
		}
		dynamics.add(0, d);
		raiseUnread(a, d.receivers);
		JsonObject bd = new JsonObject();
		bd.addProperty("success", "1");
		bd.addProperty("DynUid", d.uid);
		return ok(bd);
	}

	/** b: DynUid, ReceiveID, ReceiveType ("2" group, "3" department, "4" users), Longitude, Latitude, Location. */
	private Served forward(Account a, JsonObject b) {
		JsonObject bd = new JsonObject();
		bd.addProperty("success", "0");
		Dyn found = null;
		for (Dyn d : dynamics) {
			if (d.uid.equals(str(b, "DynUid"))) {
				found = d;
			}
		}
		Set<String> to = ids(str(b, "ReceiveID"));
		if (found == null) {
			return fail("动态不存在", bd);
		}
		if (to.isEmpty()) {
			return fail("请选择转发对象", bd);
		}
		found.receivers.addAll(to);
		raiseUnread(a, to);
		bd.addProperty("success", "1");
		return ok(bd);
	}

	/** Raises the 动态 menu's ("03") unread count of every other account the receivers reach (all when empty). */
	private void raiseUnread(Account from, Set<String> receivers) {
		for (Account other : accounts.values()) {
			if (other != from && (receivers.isEmpty() || addressed(other.userId, receivers))) {
				other.unread.put("03", other.unread.get("03") + 1);
			}
		}
	}

	/** b: Name (part of the name; empty = all), pagesize, pageindex. */
	private Served list(JsonArray source, String idKey, JsonObject b) {
		String name = str(b, "Name").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : source) {
			if (str(e.getAsJsonObject(), "Name").contains(name)) {
				JsonObject o = new JsonObject();
				o.addProperty(idKey, str(e.getAsJsonObject(), idKey));
				o.addProperty("Name", str(e.getAsJsonObject(), "Name"));
				found.add(o);
			}
		}
		int size = Math.max(1, intOf(b, "pagesize", 1000));
		int index = Math.max(1, intOf(b, "pageindex", 1));
		JsonArray datas = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(index * size, found.size()); i++) {
			datas.add(found.get(i));
		}
		JsonObject bd = new JsonObject();
		bd.addProperty("PageCount", (found.size() + size - 1) / size);
		bd.add("Datas", datas);
		return ok(bd);
	}

	// ---------------------------------------------------------------- clock-in

	private Record today(Account a) {
		String date = LocalDate.now().toString();
		for (Record r : records.values()) {
			if (r.account.equals(a.account) && r.date.equals(date)) {
				return r;
			}
		}
		Record r = new Record();
		r.id = String.valueOf(nextId++);
		r.account = a.account;
		r.date = date;
		records.put(r.id, r);
		return r;
	}

	private Served clockIn(Account a) {
		Record r = today(a);
		JsonObject bd = new JsonObject();
		JsonObject user = new JsonObject();
		user.addProperty("ID", r.id);
		user.addProperty("Name", a.name);
		bd.add("User", user);
		bd.addProperty("TheDate", r.date);
		bd.addProperty("WeekDay", "星期" + "一二三四五六日".charAt(LocalDate.parse(r.date).getDayOfWeek().getValue() - 1));
		for (int i = 0; i < SLOTS.length; i++) {
			bd.addProperty(SLOTS[i] + "Time", r.time[i]);
			bd.addProperty(SLOTS[i] + "Location", r.location[i]);
		}
		return ok(bd);
	}

	/** b: Type "1".."4", Location, Longitude, Latitude, Mac. result "1" recorded, "2" slot already recorded, "0" bad Type. */
	private Served doClockIn(Account a, JsonObject b) {
		int slot = intOf(b, "Type", 0) - 1;
		String result = "0";
		if (slot >= 0 && slot < SLOTS.length) {
			Record r = today(a);
			if (!r.time[slot].isEmpty()) {
				result = "2";
			} else {
				r.time[slot] = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
				setPlace(r, slot, b);
				result = "1";
			}
		}
		JsonObject bd = new JsonObject();
		bd.addProperty("result", result);
		return ok(bd);
	}

	/** b: Id (the record's ID from clockIn), Type, Location, Longitude, Latitude. result "1" when that slot of the account's record is recorded, else "0". */
	private Served updateLocation(Account a, JsonObject b) {
		Record r = records.get(str(b, "Id"));
		int slot = intOf(b, "Type", 0) - 1;
		String result = "0";
		if (r != null && r.account.equals(a.account) && slot >= 0 && slot < SLOTS.length && !r.time[slot].isEmpty()) {
			setPlace(r, slot, b);
			result = "1";
		}
		JsonObject bd = new JsonObject();
		bd.addProperty("result", result);
		return ok(bd);
	}

	private static void setPlace(Record r, int slot, JsonObject b) {
		r.location[slot] = str(b, "Location");
		r.longitude[slot] = str(b, "Longitude");
		r.latitude[slot] = str(b, "Latitude");
	}

	// ---------------------------------------------------------------- password

	/** b: NewPwd. */
	private Served editPassword(Account a, JsonObject b) {
		String pwd = str(b, "NewPwd");
		if (pwd.isEmpty()) {
			return fail("新密码不能为空", null);
		}
		a.password = pwd;
		a.neededitpwd = false;
		a.editpwdnote = "";
		JsonObject r = new JsonObject();
		r.addProperty("ret", "1");
		r.addProperty("msg", "密码修改成功");
		JsonObject bd = new JsonObject();
		bd.addProperty("success", "1");
		r.add("businessdata", bd);
		return new Served(r);
	}

	// ---------------------------------------------------------------- replies and parsing

	/** ret is the string "1": UserListActivity compares it with equals("1"). */
	private static Served ok(JsonObject businessdata) {
		JsonObject r = new JsonObject();
		r.addProperty("ret", "1");
		r.addProperty("msg", "");
		r.add("businessdata", businessdata);
		return new Served(r);
	}

	/** ret is the string "0": MainActivity's dynamic list compares it with equals("0"). */
	private static Served fail(String msg, JsonObject businessdata) {
		JsonObject r = new JsonObject();
		r.addProperty("ret", "0");
		r.addProperty("msg", msg);
		if (businessdata != null) {
			r.add("businessdata", businessdata);
		}
		return new Served(r);
	}

	private static String url(String base, String path) {
		return path.startsWith("/") ? base + path : path;
	}

	private static Set<String> ids(String list) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static Set<String> members(JsonObject group) {
		Set<String> members = new LinkedHashSet<String>();
		for (JsonElement m : group.getAsJsonArray("Members")) {
			members.add(m.getAsString());
		}
		return members;
	}

	private static JsonObject json(String text) {
		try {
			JsonElement e = JsonParser.parseString(text == null ? "" : text);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int intOf(JsonObject o, String key, int def) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			into.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Text parts go into params, parts with a filename into uploads. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, List<Upload> uploads) {
		String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(all, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
				break;
			}
			int headersStart = indexOf(all, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int headersEnd = headersStart < 0 ? -1 : indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = headersEnd < 0 ? -1 : indexOf(all, delimiter, headersEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(all, headersStart + 2, headersEnd - headersStart - 2, StandardCharsets.UTF_8);
			byte[] content = new byte[next - headersEnd - 4];
			System.arraycopy(all, headersEnd + 4, content, 0, content.length);
			String name = null;
			String fileName = null;
			String type = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					fileName = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			if (fileName != null) {
				Upload u = new Upload();
				u.fileName = fileName;
				u.type = type;
				u.bytes = content;
				uploads.add(u);
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String headerParam(String line, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(line);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- generated files

	/** A solid-colour RGB PNG. */
	private static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16 & 0xff);
					z.write(rgb >> 8 & 0xff);
					z.write(rgb & 0xff);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(header);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] bytes) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(bytes.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		d.write(t);
		d.write(bytes);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(bytes);
		d.writeInt((int) crc.getValue());
	}

	/** The app update offered at login: a small archive naming the server's app version. */
	private static byte[] appFile(String version) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("巡店助手 " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---------------------------------------------------------------- state

	private static class Account {
		String account, password, name, userId, editpwdnote;
		boolean neededitpwd;
		final Map<String, Integer> unread = new HashMap<String, Integer>();
	}

	private static class Dyn {
		String uid, creatorId, date, content, location, longitude, latitude;
		final List<String> images = new ArrayList<String>();
		final List<String[]> files = new ArrayList<String[]>();
		/** User, group and department ids the dynamic was sent to; empty = everyone. */
		final Set<String> receivers = new LinkedHashSet<String>();
	}

	private static class Record {
		String id, account, date;
		final String[] time = {"", "", "", ""};
		final String[] location = {"", "", "", ""};
		final String[] longitude = {"", "", "", ""};
		final String[] latitude = {"", "", "", ""};
	}

	private static class Upload {
		String fileName, type;
		byte[] bytes;
	}

	/** A reply: status, content type, body and an optional cookie. */
	private static class Served {
		int code = 200;
		final String type;
		final byte[] bytes;
		String cookie;

		Served(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}

		Served(JsonObject json) {
			this("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
