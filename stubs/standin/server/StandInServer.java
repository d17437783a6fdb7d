// Stand-in for the operator's server that the app talks to: accounts and the SMS gateway (codes are printed to stdout),
// callback calls and the callback line, phone/cash balances and recharge cards, ads, articles, feedback, recommendations, courses
// (Common.ADVERTISEURL), the discount mall (Common.BASEURL = base + "/mall"), the video page's lists
// (CommonValues.ADBASEURL/NEWBASEURL), the XML update check (Common.updatePath() = base + "/update") and the files those
// replies name (images, uploaded heads, the update APK). JDK HTTP server + gson; state in memory, seeded from seed.json.
// Base: system property valrotec.server (default http://127.0.0.1:18686). Test-only calls under /standin/ (unsigned).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer implements HttpHandler {
	public static final String SETTING = "valrotec.server";
	static final int MALL_PAGE = 5, PAGE = 10;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Server stand-in listening on " + base());
	}

	/** The server base from the setting, without a trailing "/". */
	public static String base() {
		String s = System.getProperty(SETTING, "http://127.0.0.1:18686");
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/** Starts the server on the host/port of base(), once per class; throws java.net.BindException if the port is taken. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		URI u = URI.create(base());
		HttpServer s = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 0);
		s.createContext("/", new StandInServer(base(), u.getPath()));
		s.start();
		server = s;
	}

	static class User {
		int id;
		String mobile, password, nickname, birthday = "", head, valid_time = "", format_valid_time = "";
		int sex;
		BigDecimal balance = BigDecimal.ZERO, coupon = BigDecimal.ZERO;
	}

	final String baseUrl, prefix, agentId, tianhanKey, mallKey;
	final JsonObject seed, mall;
	final List<JsonObject> goods = new ArrayList<>(), courses = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final List<JsonObject> calls = new ArrayList<>(), feedback = new ArrayList<>(), cards = new ArrayList<>(),
			lessonOrders = new ArrayList<>(), orders = new ArrayList<>(), recommends = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, JsonObject> phoneCards = new HashMap<>();
	final long[] ddq;
	final Random rnd = new Random();
	int uidSeq = 10000, seq = 0, version;
	String versionUrl, describe;

	StandInServer(String base, String prefix) throws IOException {
		baseUrl = base;
		this.prefix = prefix == null || prefix.equals("/") ? "" : prefix;
		String text;
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: new String(Files.readAllBytes(Paths.get("stubs/standin/server/seed.json")), StandardCharsets.UTF_8);
		}
		seed = JsonParser.parseString(text.replace("{S}", baseUrl)).getAsJsonObject();
		agentId = seed.get("agent_id").getAsString();
		tianhanKey = seed.get("tianhan_key").getAsString();
		mallKey = seed.get("mall_key").getAsString();
		mall = seed.getAsJsonObject("mall");
		long now = now(), etime = now + 3 * 86400;
		for (JsonElement e : mall.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			int id = g.get("id").getAsInt();
			String ch = g.get("ch").getAsString();
			g.addProperty("url", baseUrl + "/page/goods/" + id);
			g.addProperty("istmall", g.get("item_type").getAsInt() == 1 ? 1 : 0);
			g.addProperty("isjhs", ch.equals("jhs") ? 1 : 0);
			g.addProperty("istqg", ch.equals("tqg") ? 1 : 0);
			g.addProperty("itempic", baseUrl + "/img/goods" + id + ".png");
			g.addProperty("itemfee3", money(fee(g, "itemfee").subtract(fee(g, "itemfee2"))));
			g.addProperty("itemsurl", baseUrl + "/page/coupon/" + id);
			g.addProperty("platformurl", baseUrl + "/page/item/" + id);
			g.addProperty("itemyhj_etime", "" + etime);
			g.addProperty("supplier", 1);
			goods.add(g);
		}
		for (JsonElement e : seed.getAsJsonArray("courses"))
			courses.add(e.getAsJsonObject());
		JsonArray hours = mall.getAsJsonArray("ddq_hours");
		ddq = new long[hours.size()];
		for (int i = 0; i < ddq.length; i++)
			ddq[i] = now / 3600 * 3600 + hours.get(i).getAsLong() * 3600;
		setVersion(seed.getAsJsonObject("latest").get("version").getAsInt(),
				seed.getAsJsonObject("latest").get("describe").getAsString(), null);
	}

	// ---- HTTP ----

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!prefix.isEmpty() && path.startsWith(prefix))
				path = path.substring(prefix.length());
			while (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			boolean post = ex.getRequestMethod().equals("POST");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> parts = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type, p, parts);
			else if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				form(new String(body, StandardCharsets.UTF_8), p);

			if (path.startsWith("/standin/")) {
				Object r = admin(path, post, p);
				if (r == null)
					send(ex, 400, "text/plain; charset=utf-8", "bad request".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, r instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
							(r instanceof String ? (String) r : GSON.toJson(r)).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/update")) {
				send(ex, 200, "text/xml; charset=UTF-8", update(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (files.containsKey(path)) {
				send(ex, 200, path.startsWith("/apk/") ? "application/vnd.android.package-archive" : "image/jpeg", files.get(path));
			} else if (path.equals("/api/user/recommend")) {
				String bad = verify(p, tianhanKey);
				send(ex, 200, "text/plain; charset=utf-8", (bad != null ? "0|" + bad : recommend(p)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/page/")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				boolean isMall = path.startsWith("/mall/");
				String api = isMall ? path.substring(5) : path;
				String bad = verify(p, isMall && !api.equals("/api/v3/best") ? mallKey : tianhanKey);
				JsonElement empty = api.equals("/api/agentad/index") || api.equals("/api/video/lists") || api.equals("/api/v3/best")
						|| api.equals("/api/v1/category") ? new JsonArray() : new JsonObject();
				JsonObject r = bad != null ? (isMall ? r("100001", bad, empty) : r(0, bad, empty))
						: isMall ? mall(api, post, p) : adv(api, p, parts);
				if (r == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			else if (!kv.isEmpty())
				p.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
		}
	}

	/** multipart/form-data: text parts into p, file parts (with a filename) into files. */
	static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename="))
				files.put(name.group(1), bytes);
			else
				p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/**
	 * A call's signature: token = md5(the other parameters as k=v sorted by name and joined by "&", then time, then
	 * the key), time within 300 s of now, and agent_id the agent's; null when good, else the refusal message.
	 */
	String verify(Map<String, String> p, String key) throws Exception {
		String time = p.get("time"), token = p.get("token");
		if (time == null || token == null || !time.matches("\\d+"))
			return "缺少签名";
		if (Math.abs(now() - Long.parseLong(time)) > 300)
			return "请求已过期";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
			if (!e.getKey().equals("time") && !e.getKey().equals("token"))
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		if (!md5(sb + time + key).equalsIgnoreCase(token))
			return "签名错误";
		return agentId.equals(p.get("agent_id")) ? null : "代理商不存在";
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	// ---- reply helpers ----

	static JsonObject r(Object code, String msg, Object data) {
		return obj("code", code, "msg", msg, "data", data);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonArray page(List<JsonObject> all, String page, int size) {
		int n = page == null || !page.matches("\\d+") ? 1 : Math.max(1, Integer.parseInt(page));
		JsonArray a = new JsonArray();
		for (int i = (n - 1) * size; i < Math.min(all.size(), n * size); i++)
			a.add(all.get(i));
		return a;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal fee(JsonObject g, String k) {
		return new BigDecimal(g.get(k).getAsString());
	}

	static boolean mobile(String m) {
		return m != null && m.matches("1\\d{10}");
	}

	static String date(String pattern, long s) {
		return new SimpleDateFormat(pattern).format(new Date(s * 1000));
	}

	User user(String uid) {
		for (User u : users.values())
			if (String.valueOf(u.id).equals(uid))
				return u;
		return null;
	}

	User newUser(String m, String password) {
		User u = new User();
		u.id = ++uidSeq;
		u.mobile = m;
		u.password = password;
		u.nickname = m;
		u.head = baseUrl + "/img/head.png";
		users.put(m, u);
		return u;
	}

	boolean smsOk(String m, String code) {
		if (code == null || !code.equals(sms.get(m)))
			return false;
		sms.remove(m);
		return true;
	}

	/** A recommendation (CommendNowActivity, a "1|msg" or "0|msg" text reply): an unregistered valid mobile. */
	String recommend(Map<String, String> p) {
		String m = p.get("target_mobile");
		if (!users.containsKey(p.get("mobile")))
			return "0|用户不存在";
		if (!mobile(m))
			return "0|手机号码格式不正确";
		if (users.containsKey(m))
			return "0|该号码已注册";
		recommends.add(obj("mobile", p.get("mobile"), "target_mobile", m, "time", now()));
		return "1|推荐成功";
	}

	// ---- ADVERTISEURL (accounts, billing, ads, articles, feedback, courses, video lists) ----

	JsonObject adv(String api, Map<String, String> p, Map<String, byte[]> parts) {
		JsonObject none = new JsonObject();
		String act = p.getOrDefault("act", "");
		switch (api) {
		case "/api/user/sms_code": {
			String m = p.get("mobile");
			if (!mobile(m))
				return r(0, "手机号码格式不正确", none);
			String code = String.format("%06d", rnd.nextInt(1000000));
			sms.put(m, code);
			System.out.println("[SMS gateway stand-in] to " + m + ": code " + code);
			return r(1, "验证码已发送", none);
		}
		case "/api/user/register": {
			String m = p.get("name"), pwd = p.getOrDefault("password", "");
			if (!mobile(m))
				return r(0, "手机号码格式不正确", none);
			if (users.containsKey(m))
				return r(0, "该手机号已注册", none);
			if (pwd.isEmpty())
				return r(0, "请输入密码", none);
			if (!smsOk(m, p.get("code")))
				return r(0, "验证码错误", none);
			return r(1, "注册成功", obj("id", newUser(m, pwd).id));
		}
		case "/api/user/login": {
			User u = users.get(p.get("name"));
			if (u == null || !u.password.equals(p.get("password")))
				return r(0, "手机号或密码错误", none);
			return r(1, "登录成功", obj("id", u.id));
		}
		case "/api/user/edit_pwd": {
			User u = users.get(p.get("mobile"));
			String pwd = p.getOrDefault("npwd", "");
			if (u == null)
				return r(0, "该手机号未注册", none);
			if (pwd.isEmpty())
				return r(0, "请输入新密码", none);
			if (!smsOk(u.mobile, p.get("code")))
				return r(0, "验证码错误", none);
			u.password = pwd;
			return r(1, "密码修改成功", none);
		}
		case "/api/user/get_user_info": {
			User u = user(p.get("uid"));
			if (u == null)
				return r(0, "用户不存在", none);
			return r(1, "ok", obj("head", u.head, "nickname", u.nickname, "sex", u.sex == 0 ? "" : "" + u.sex,
					"birthday", u.birthday));
		}
		case "/api/user/set_user_info": {
			User u = user(p.get("uid"));
			if (u == null)
				return r(0, "用户不存在", none);
			if (p.containsKey("nickname"))
				u.nickname = p.get("nickname");
			if (p.containsKey("birthday"))
				u.birthday = p.get("birthday");
			if ("1".equals(p.get("sex")) || "2".equals(p.get("sex")))
				u.sex = Integer.parseInt(p.get("sex"));
			byte[] head = parts.get("head");
			if (head != null && head.length > 0) {
				String path = "/head/" + u.id + "_" + (++seq) + ".jpg";
				files.put(path, head);
				u.head = baseUrl + path;
			}
			return r(1, "保存成功", none);
		}
		case "/api/oem/query": {
			if (act.equals("backline")) {
				JsonObject b = seed.getAsJsonObject("backline");
				List<String> phones = new ArrayList<>();
				b.getAsJsonArray("phone").forEach(e -> phones.add(e.getAsString()));
				return r(1, "ok", obj("phone", String.join(",", phones), "version", b.get("version").getAsInt()));
			}
			String m = act.equals("call") ? p.get("call_mobile") : p.get("mobile");
			User u = users.get(m);
			if (!act.equals("balance") && !act.equals("call") && !act.equals("recharge"))
				return r(0, "未知操作", none);
			if (u == null)
				return r(0, "用户不存在", none);
			if (act.equals("balance"))
				return r(4000, "ok", obj("balance", money(u.balance), "valid_time", u.valid_time));
			if (act.equals("recharge"))
				return recharge(u, p.get("cardno"), p.get("password"));
			boolean funded = u.balance.compareTo(new BigDecimal("0.5")) >= 0;
			calls.add(obj("call_mobile", m, "target_mobile", p.get("target_mobile"), "time", now(), "code", funded ? 2000 : 0));
			return funded ? r(2000, "回拨请求已受理，请等待来电", none) : r(0, "余额不足，请先充值", none);
		}
		case "/api/coupon/query": {
			User u = user(p.get("uid"));
			if (u == null || !act.equals("balance"))
				return r(0, u == null ? "用户不存在" : "未知操作", none);
			return r(1, "ok", obj("balance", money(u.coupon), "format_valid_time", u.format_valid_time));
		}
		case "/api/video_card/query":
			return cards(p, act, "video", "getUserVideoCard");
		case "/api/flowrate/query":
			return cards(p, act, "flow", "getUserFlowrate");
		case "/api/agentad/index": {
			JsonArray ads = seed.getAsJsonObject("ads").getAsJsonArray(p.getOrDefault("position", ""));
			return ads == null ? r(0, "暂无广告", new JsonArray()) : r(1, "ok", ads);
		}
		case "/api/article/detail": {
			JsonElement c = seed.getAsJsonObject("articles").get(p.getOrDefault("type", ""));
			return c == null ? r(0, "暂无内容", none) : r(1, "ok", obj("content", c));
		}
		case "/api/feedback/addFeedback":
			if (p.getOrDefault("content", "").trim().isEmpty())
				return r(0, "请填写反馈内容", none);
			feedback.add(obj("uid", p.get("uid"), "mobile", p.get("mobile"), "content", p.get("content"), "tag", p.get("tag"),
					"mobile_type", p.get("mobile_type"), "qq", p.get("qq"), "time", now()));
			return r(1, "感谢您的反馈", none);
		case "/api/video/lists":
			return r(1, "ok", seed.getAsJsonArray("videos"));
		case "/api/lesson":
			return r(1, "ok", obj("item", page(courses, p.get("page"), PAGE)));
		case "/api/lesson/detail": {
			JsonObject c = course(p.get("id"));
			return c == null ? r(0, "课程不存在", none) : r(1, "ok", c);
		}
		case "/api/lesson/order": {
			JsonObject c = course(p.get("id"));
			User u = user(p.get("uid"));
			if (u == null || c == null)
				return r("0", u == null ? "用户不存在" : "课程不存在", none);
			if (now() >= c.get("dead_time").getAsLong())
				return r("0", "报名已截止", none);
			if (c.get("store").getAsInt() <= 0)
				return r("0", "名额已满", none);
			c.addProperty("store", c.get("store").getAsInt() - 1);
			String sn = "L" + date("yyyyMMddHHmmss", now()) + (++seq);
			lessonOrders.add(0, obj("order_sn", sn, "uid", u.id, "lesson_id", c.get("id"), "title", c.get("title"),
					"introduce", c.get("introduce"), "price", c.get("price"), "old_price", c.get("old_price"),
					"add_time", date("yyyy-MM-dd HH:mm", now())));
			return r("1", "报名成功", obj("order_sn", sn));
		}
		case "/api/lessonorder": {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject o : lessonOrders)
				if (o.get("uid").getAsString().equals(p.get("uid")))
					mine.add(o);
			return r(1, "ok", obj("item", page(mine, p.get("page"), PAGE)));
		}
		case "/api/lessonorder/del":
			for (JsonObject o : lessonOrders)
				if (o.get("order_sn").getAsString().equals(p.get("order_sn"))) {
					lessonOrders.remove(o);
					return r("1", "删除成功", none);
				}
			return r("0", "订单不存在", none);
		}
		return null;
	}

	/**
	 * ChongZhiActivity's recharge card (act=recharge; a success answers as act=balance does, code 4000 with balance
	 * and valid_time): a card issued by /standin/phonecard credits its amount to the mobile's phone balance once and
	 * extends valid_time to the card's; an unknown number, a wrong password or a used card is refused.
	 */
	JsonObject recharge(User u, String cardno, String password) {
		JsonObject c = phoneCards.get(cardno);
		if (c == null || !c.get("password").getAsString().equals(password))
			return r(0, "卡号或密码错误", new JsonObject());
		if (c.has("mobile"))
			return r(0, "该卡已使用", new JsonObject());
		c.addProperty("mobile", u.mobile);
		u.balance = u.balance.add(c.get("amount").getAsBigDecimal());
		if (c.get("valid_time").getAsString().compareTo(u.valid_time) > 0)
			u.valid_time = c.get("valid_time").getAsString();
		return r(4000, "充值成功", obj("balance", money(u.balance), "valid_time", u.valid_time));
	}

	JsonObject course(String id) {
		for (JsonObject c : courses)
			if (c.get("id").getAsString().equals(id))
				return c;
		return null;
	}

	/** Card list (codes are strings: "3000" success) and act=recharge of an unused (status 1) card. */
	JsonObject cards(Map<String, String> p, String act, String kind, String listAct) {
		User u = user(p.get("uid"));
		if (u == null)
			return r("3001", "用户不存在", obj("data", new JsonArray()));
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject c : cards)
			if (c.get("uid").getAsInt() == u.id && c.get("kind").getAsString().equals(kind))
				mine.add(c);
		if (act.equals(listAct))
			return r("3000", "ok", obj("data", page(mine, p.get("page"), PAGE)));
		if (!act.equals("recharge"))
			return r("3001", "未知操作", obj("data", new JsonArray()));
		for (JsonObject c : mine)
			if (c.get("id").getAsString().equals(p.get("id")) && c.get("status").getAsInt() == 1) {
				if (!mobile(p.get("mobile")))
					return r("3002", "手机号码格式不正确", obj("data", new JsonArray()));
				c.addProperty("status", 2);
				c.addProperty("status_desc", "已使用");
				c.addProperty("mobile", p.get("mobile"));
				return r("3000", "充值成功", obj("data", new JsonArray()));
			}
		return r("3001", "该卡不可用", obj("data", new JsonArray()));
	}

	// ---- BASEURL (mall) ----

	JsonObject mall(String api, boolean post, Map<String, String> p) {
		JsonObject none = new JsonObject();
		if (api.matches("/api/v[12]/goods/\\d+")) {
			JsonObject g = goods(api.substring(api.lastIndexOf('/') + 1));
			return g == null ? r("100404", "商品不存在", none) : r("000000", "ok", g);
		}
		String mob = p.getOrDefault("mobile", "");
		switch (api) {
		case "/api/v1/index": {
			List<JsonObject> list = channel("", p.get("cate_id"));
			String page = p.getOrDefault("page", "");
			return r("000000", "ok", obj("goods", obj("data", page(list, page, MALL_PAGE), "current_page",
					page.matches("\\d+") ? Integer.parseInt(page) : 1), "model", mall.get("models")));
		}
		case "/api/v1/category":
			return r("000000", "ok", mall.get("cates"));
		case "/api/v2/siftgoods": case "/api/v2/tqg": case "/api/v2/jhs": case "/api/v2/hot": case "/api/v2/price": case "/api/v2/news": {
			String ch = api.substring(8);
			if (!p.containsKey("cate_id")) {
				JsonArray cates = new JsonArray();
				for (JsonElement c : mall.getAsJsonArray("cates"))
					if (!channel(ch, c.getAsJsonObject().get("id").getAsString()).isEmpty())
						cates.add(c);
				return r("000000", "ok", obj("cate", cates));
			}
			List<JsonObject> list = sort(channel(ch, p.get("cate_id")), p.get("order"));
			return r("000000", "ok", obj("goods", obj("data", page(list, p.get("page"), MALL_PAGE))));
		}
		case "/api/v2/search": {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject g : channel(p.getOrDefault("type", ""), null))
				if (g.get("title").getAsString().contains(p.getOrDefault("keyword", "")))
					list.add(g);
			return r("000000", "ok", obj("goods", obj("data", page(sort(list, p.get("order")), p.get("page"), MALL_PAGE))));
		}
		case "/api/v1/ddqtime": {
			JsonArray a = new JsonArray();
			long now = now();
			for (int i = 0; i < ddq.length; i++)
				a.add(obj("ddqstime", ddq[i], "is_start", ddq[i] > now ? 1 : i + 1 < ddq.length && ddq[i + 1] <= now ? 2 : 3));
			return r("000000", "ok", obj("data", a));
		}
		case "/api/v1/ddq": {
			List<JsonObject> list = new ArrayList<>();
			for (int i = 0; i < ddq.length; i++)
				if (String.valueOf(ddq[i]).equals(p.get("ddqstime")))
					for (JsonObject g : goods)
						if (g.has("slot") && g.get("slot").getAsInt() == i)
							list.add(g);
			return r("000000", "ok", obj("data", page(list, p.get("page"), MALL_PAGE)));
		}
		case "/api/v2/exchange": case "/api/v3/exchange":
			if (post)
				return exchange(p);
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject o : orders)
				if (o.get("mobile").getAsString().equals(mob))
					mine.add(0, o);
			return r("000000", "ok", obj("total", mine.size(), "per_page", mine.size(), "current_page", 1, "last_page", 1,
					"data", page(mine, "1", Math.max(1, mine.size()))));
		case "/api/v1/exchange":
			if (!p.containsKey("act"))
				return exchange(p);
			for (JsonObject o : orders)
				if ("delete".equals(p.get("act")) && o.get("id").getAsString().equals(p.get("id")) && o.get("mobile").getAsString().equals(mob)) {
					orders.remove(o);
					return r("000000", "删除成功", none);
				}
			return r("100003", "订单不存在", none);
		case "/api/v3/best": {
			JsonArray a = new JsonArray();
			for (JsonElement id : mall.getAsJsonArray("best"))
				a.add(goods(id.getAsString()));
			return r("000000", "ok", a);
		}
		}
		return null;
	}

	JsonObject goods(String id) {
		for (JsonObject g : goods)
			if (g.get("id").getAsString().equals(id))
				return g;
		return null;
	}

	/** Goods of a channel (siftgoods, tqg, jhs, ddq; hot/price/news rank all goods; "" or other = all), in a cate if given. */
	List<JsonObject> channel(String ch, String cate) {
		List<JsonObject> list = new ArrayList<>();
		boolean all = !ch.matches("siftgoods|tqg|jhs|ddq");
		for (JsonObject g : goods)
			if ((all || g.get("ch").getAsString().equals(ch)) && (cate == null || cate.isEmpty() || g.get("cate").getAsString().equals(cate)))
				list.add(g);
		if (ch.equals("hot"))
			list.sort(Comparator.comparing(g -> -g.get("itemmsell").getAsInt()));
		if (ch.equals("price"))
			list.sort(Comparator.comparing(g -> fee(g, "itemfee2")));
		if (ch.equals("news"))
			list.sort(Comparator.comparing(g -> -g.get("id").getAsInt()));
		return list;
	}

	/** order: 1/2 discount (itemfee - itemfee2) down/up, 3/4 price (itemfee2) down/up, 5/6 sales (itemmsell) down/up. */
	static List<JsonObject> sort(List<JsonObject> list, String order) {
		int o = order == null || !order.matches("[1-6]") ? 0 : Integer.parseInt(order);
		if (o == 0)
			return list;
		Comparator<JsonObject> c = Comparator.comparing(g -> o <= 2 ? fee(g, "itemfee").subtract(fee(g, "itemfee2"))
				: o <= 4 ? fee(g, "itemfee2") : new BigDecimal(g.get("itemmsell").getAsInt()));
		list.sort(o % 2 == 1 ? c.reversed() : c);
		return list;
	}

	/** An exchange: "000000" records an order; the same goods again for the same mobile gives "700002". */
	JsonObject exchange(Map<String, String> p) {
		String mob = p.getOrDefault("mobile", "");
		JsonObject g = goods(p.get("goods_id"));
		if (mob.isEmpty())
			return r("100002", "请先登录", new JsonObject());
		if (g == null)
			return r("100404", "商品不存在", new JsonObject());
		for (JsonObject o : orders)
			if (o.get("mobile").getAsString().equals(mob) && o.get("goods_id").getAsInt() == g.get("id").getAsInt())
				return r("700002", "您已兑换过该商品\\n请直接领券购买", new JsonObject());
		int id = ++seq;
		JsonObject o = obj("id", id, "order_sn", "E" + date("yyyyMMddHHmmss", now()) + id, "mobile", mob, "agent_id", Integer.parseInt(agentId),
				"goods_id", g.get("id"), "price", fee(g, "itemfee2").intValue(), "add_time", now(),
				"item_type", g.get("item_type"), "supplier", g.get("supplier"), "order_from", Integer.parseInt(p.getOrDefault("from", "0")),
				"goods", obj("goods_id", g.get("id"), "id", g.get("id"), "title", g.get("title"), "itemfee", g.get("itemfee"),
						"itemfee2", g.get("itemfee2"), "itempic", g.get("itempic"), "url", g.get("url"), "itemsurl", g.get("itemsurl"),
						"itemid", g.get("id").getAsString(), "istmall", g.get("istmall"), "itemmsell", g.get("itemmsell")));
		orders.add(o);
		return r("000000", "兑换成功", obj("id", id, "order_sn", o.get("order_sn")));
	}

	// ---- update check and its APK ----

	void setVersion(int v, String describe, String url) throws IOException {
		version = v;
		this.describe = describe;
		String path = "/apk/valsavo-" + v + ".apk";
		versionUrl = url != null && !url.isEmpty() ? url : baseUrl + path;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("versionCode=" + v + "\n").getBytes(StandardCharsets.UTF_8));
		}
		files.put(path, b.toByteArray());
	}

	String update(String xml) {
		Matcher m = Pattern.compile("<version>\\s*(\\d+)\\s*</version>").matcher(xml);
		boolean newer = m.find() && Integer.parseInt(m.group(1)) < version;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><ret><code>" + (newer ? 0 : 1) + "</code><describe>"
				+ (newer ? describe : "已是最新版本") + "</describe><url>" + versionUrl + "</url></ret></root>";
	}

	/** A 48x48 PNG of one colour taken from the seed. */
	static byte[] png(int seed) throws IOException {
		int w = 48, h = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(0x40 | (seed >> 16) & 0xbf);
					z.write(0x40 | (seed >> 8) & 0xbf);
					z.write(0x40 | seed & 0xbf);
				}
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).writeInt(w);
		new DataOutputStream(ihdr).writeInt(h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	// ---- test-only calls (unsigned) ----

	Object admin(String path, boolean post, Map<String, String> p) throws IOException {
		String m = p.get("mobile");
		User u = m != null ? users.get(m) : user(p.get("uid"));
		switch (path) {
		case "/standin/sms":
			return sms.getOrDefault(m, "");
		case "/standin/user":
			if (post && mobile(m) && u == null)
				u = newUser(m, p.getOrDefault("password", ""));
			return u == null ? (post ? null : new JsonObject()) : u;
		case "/standin/credit":
		case "/standin/coupon":
			if (u == null || !p.getOrDefault("balance", "").matches("-?\\d+(\\.\\d+)?"))
				return null;
			if (path.endsWith("credit")) {
				u.balance = u.balance.add(new BigDecimal(p.get("balance")));
				u.valid_time = p.getOrDefault("valid_time", u.valid_time);
			} else {
				u.coupon = u.coupon.add(new BigDecimal(p.get("balance")));
				u.format_valid_time = p.getOrDefault("format_valid_time", u.format_valid_time);
			}
			return u;
		case "/standin/card": {
			String kind = p.getOrDefault("kind", "");
			if (u == null || !kind.matches("video|flow"))
				return null;
			int id = ++seq;
			String flow = p.getOrDefault("flowrate", kind.equals("flow") ? "500M" : "");
			cards.add(obj("id", id, "uid", u.id, "kind", kind, "status", 1, "status_desc", "未使用",
					"name_desc", kind.equals("video") ? "视频会员卡" : "流量卡" + flow, "flowrate", flow,
					"valid_time", p.getOrDefault("valid_time", date("yyyy/MM/dd", now() + 30 * 86400L))));
			return obj("id", id);
		}
		case "/standin/goods": {
			JsonObject g = goods(p.get("id"));
			if (g == null || !p.getOrDefault("itemyhj_etime", "").matches("\\d+"))
				return null;
			g.addProperty("itemyhj_etime", p.get("itemyhj_etime"));
			return g;
		}
		case "/standin/phonecard": {
			if (!p.getOrDefault("amount", "").matches("\\d+(\\.\\d+)?"))
				return null;
			String no = String.format("%012d", 880000000000L + ++seq), pwd = String.format("%06d", rnd.nextInt(1000000));
			phoneCards.put(no, obj("cardno", no, "password", pwd, "amount", p.get("amount"),
					"valid_time", p.getOrDefault("valid_time", date("yyyy/MM/dd", now() + 365 * 86400L))));
			return phoneCards.get(no);
		}
		case "/standin/calls":
			return calls;
		case "/standin/feedback":
			return feedback;
		case "/standin/recommends":
			return recommends;
		case "/standin/version":
			if (!p.getOrDefault("version", "").matches("\\d+"))
				return null;
			setVersion(Integer.parseInt(p.get("version")), p.getOrDefault("describe", describe), p.get("url"));
			return obj("version", version, "url", versionUrl);
		}
		return null;
	}
}
