/*
 * Stand-in for the hospital server that can't be had: its state, in memory, and the transactions
 * of shared/protocol.md, every answer computed from that state and the request.
 */
package hospitalserver;

import com.veltanix.common.Security;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Hospital {
	static final String SHARED_KEY = "DES_KEY_PLACEHOLDER";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	private static final DateTimeFormatter NOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final SecureRandom random = new SecureRandom();
	private final JSONArray hospitals, depts, doctors, illnesses, users, bookings = new JSONArray();
	/** Taken times (fzxh) of each schedule (pbid), made when first asked for. */
	private final Map<String, Set<Integer>> taken = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final String apk;
	private int version, nextUser = 1, nextBooking = 1;

	/** A pbid resolved: doctor, date and half-day ("1" morning, "2" afternoon). */
	private static final class Session {
		JSONObject doctor;
		LocalDate date;
		String bc, pbid;
	}

	Hospital(String data) {
		try {
			JSONObject d = new JSONObject(data);
			hospitals = d.getJSONArray("hospitals");
			depts = d.getJSONArray("depts");
			doctors = d.getJSONArray("doctors");
			illnesses = d.getJSONArray("illnesses");
			users = d.getJSONArray("users");
			version = d.getInt("version");
			apk = d.getString("apk");
			for (JSONObject u : list(users)) nextUser = Math.max(nextUser, Integer.parseInt(u.getString("yhid")) + 1);
			LocalDate today = LocalDate.now();
			for (JSONObject b : list(d.getJSONArray("bookings"))) {
				JSONObject doc = find(doctors, "ysdm", b.getString("ysdm"));
				LocalDate day = today.plusDays(b.getInt("day"));
				String bc = b.getString("bc");
				JSONObject k = book(b.getString("yhid"), doc, day, bc, Integer.parseInt(b.getString("fzxh")), b);
				k.put("yyzt", b.getString("yyzt"));
				if (b.has("qxday")) k.put("qxsj", today.plusDays(b.getInt("qxday")) + " 10:15:00");
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad hospital-data.json", e);
		}
	}

	// ---- test hooks and the update check ----

	public synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	public synchronized void setVersion(int v) {
		version = v;
	}

	String apkName() {
		return apk;
	}

	byte[] apkBytes() {
		return ("PK\3\4 placeholder update file of the hospital server stand-in, version " + version).getBytes(StandardCharsets.UTF_8);
	}

	synchronized String version(String host) {
		return ok(obj("version", String.valueOf(version), "name", apk, "url", "http://" + host + "/wsyy/" + apk,
				"size", String.valueOf(apkBytes().length))).toString();
	}

	/** The placeholder photo's colour of a doctor, or null when there is no such photo. */
	synchronized Integer photoColour(String ysdm) {
		JSONObject d = find(doctors, "ysdm", ysdm);
		return d == null || d.optString("photo").isEmpty() ? null : Integer.parseInt(d.optString("photo"), 16);
	}

	// ---- the transactions ----

	/** Answers one ComService request (parameters yhm jym bwnr zy, URL-decoded). */
	synchronized String handle(Map<String, String> p, String host) {
		String jym = p.getOrDefault("jym", ""), bwnr = p.getOrDefault("bwnr", ""), zy = p.getOrDefault("zy", "");
		char series = jym.isEmpty() ? ' ' : jym.charAt(0);
		boolean digest = series == 'A' || series == 'C' || jym.equals("B010");
		boolean zyBad = !zy.equals(Security.encryptionMd5(bwnr)) && (digest || !zy.isEmpty());
		try {
			if (series == 'A') {
				String msg = zyBad ? null : Security.decryptionDes(bwnr, SHARED_KEY);
				JSONObject body = body(msg);
				JSONObject reply = zyBad ? err("报文摘要校验失败") : body == null ? err("报文解密失败") : a(jym, body);
				return Security.encryptionDes(reply.toString(), SHARED_KEY);
			}
			if (series == 'C') {
				if (zyBad) return err("报文摘要校验失败").toString();
				JSONObject user = find(users, "yhm", p.getOrDefault("yhm", ""));
				String key = user == null ? "" : user.optString("gzmy");
				if (key.isEmpty()) return err("-2", "登录已失效，请重新登录").toString();
				JSONObject body = body(Security.decryptionDes(bwnr, key));
				if (body == null) return err("-2", "登录已失效，请重新登录").toString();
				JSONObject reply = user.getString("yhid").equals(body.optString("yhid")) ? c(jym, body, user) : err("用户信息不符");
				return Security.encryptionDes(reply.toString(), key);
			}
			if (zyBad) return err("报文摘要校验失败").toString();
			JSONObject body = body(bwnr);
			return (body == null ? err("报文格式错误") : b(jym, body, host)).toString();
		} catch (JSONException e) {
			return err("报文格式错误").toString();
		}
	}

	private JSONObject a(String jym, JSONObject b) throws JSONException {
		switch (jym) {
		case "A003": { // SMS code; the gateway is not rebuilt: the code goes to this server's output
			String sjhm = b.optString("sjhm");
			if (!sjhm.matches("1\\d{10}")) return err("手机号码格式不正确");
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(sjhm, code);
			System.out.println("SMS code for " + sjhm + ": " + code);
			return ok(obj("sjhm", sjhm));
		}
		case "A001": { // register
			String yhm = b.optString("yhm"), mm = b.optString("mm"), sjhm = b.optString("sjhm");
			if (yhm.isEmpty() || mm.isEmpty()) return err("用户名和密码不能为空");
			if (b.optString("yzm").isEmpty() || !b.optString("yzm").equals(sms.get(sjhm))) return err("验证码错误");
			if (find(users, "yhm", yhm) != null) return err("用户名已存在");
			sms.remove(sjhm);
			JSONObject u = obj("yhid", String.valueOf(nextUser++), "yhm", yhm, "mm", mm);
			for (String f : new String[] { "xm", "sfzhm", "xb", "csny", "sjhm", "dz" }) u.put(f, b.optString(f));
			users.put(u);
			return login(u);
		}
		case "A002": { // login
			JSONObject u = find(users, "yhm", b.optString("yhm"));
			if (u == null || !u.getString("mm").equals(b.optString("mm"))) return err("用户名或密码错误");
			return login(u);
		}
		case "A004": { // reset password
			JSONObject u = find(users, "yhm", b.optString("yhm"));
			if (u == null) return err("用户名不存在");
			if (!u.getString("sjhm").equals(b.optString("sjhm"))) return err("手机号码与用户不符");
			u.put("mm", token(8));
			return ok(obj("result", u.getString("mm")));
		}
		default:
			return err("交易码不存在");
		}
	}

	private JSONObject b(String jym, JSONObject b, String host) throws JSONException {
		switch (jym) {
		case "B001": { // hospitals, yymj filters by name
			JSONArray out = new JSONArray();
			for (JSONObject h : list(hospitals))
				if (h.getString("yymc").contains(b.optString("yymj"))) out.put(pick(h, "hospid", "yymc", "yyjc", "yydj", "yydz", "yydh"));
			return okList(out);
		}
		case "B002": {
			JSONObject h = find(hospitals, "hospid", b.optString("hospid"));
			return h == null ? err("医院不存在") : ok(pick(h, "hospid", "yymc", "yyjc", "yydj", "yydz", "yydh", "yyjs", "bz"));
		}
		case "B003": // department tree: deptid "0"/"" the first level, else its children; hospid keeps that hospital's
		case "B004": {
			String deptid = b.optString("deptid"), hospid = b.optString("hospid");
			String parent = deptid.equals("0") ? "" : deptid;
			Set<String> own = new HashSet<>();
			for (JSONObject d : list(doctors))
				if (hospid.isEmpty() || d.getString("hospid").equals(hospid)) {
					own.add(d.getString("deptid"));
					own.add(find(depts, "deptid", d.getString("deptid")).getString("parent"));
				}
			JSONArray out = new JSONArray();
			for (JSONObject d : list(depts))
				if (d.getString("parent").equals(parent) && own.contains(d.getString("deptid"))) out.put(pick(d, "deptid", "bzksdm", "bzksmc"));
			return okList(out);
		}
		case "B005": {
			JSONArray out = new JSONArray();
			List<JSONObject> all = list(illnesses);
			all.sort((x, y) -> x.optString("pyjc").compareTo(y.optString("pyjc")));
			for (JSONObject i : all) out.put(pick(i, "bzjbdm", "bzjbmc", "pyjc"));
			return okList(out);
		}
		case "B006": return doctorList(b, host);
		case "B007": {
			JSONObject d = doctor(b);
			if (d == null) return err("医生不存在");
			JSONObject r = doctorRow(d, host);
			r.put("ysjs", d.getString("ysjs"));
			return ok(r);
		}
		case "B008": { // the doctor's schedules over the next 14 days from today
			JSONObject d = doctor(b);
			if (d == null) return err("医生不存在");
			JSONArray out = new JSONArray();
			LocalDate today = LocalDate.now();
			for (int i = 0; i < 14; i++)
				for (String bc : new String[] { "1", "2" }) {
					Session s = session(d.getString("ysdm") + "-" + today.plusDays(i).format(ID_DAY) + "-" + bc);
					if (s != null && (b.optString("pbid").isEmpty() || b.optString("pbid").equals(s.pbid))) out.put(sessionRow(s));
				}
			return okList(out);
		}
		case "B009": { // free times of one schedule
			Session s = session(b.optString("pbid"));
			if (s == null) return err("排班不存在");
			if (stopped(s)) return err("该班次已停诊");
			JSONArray out = new JSONArray();
			for (int i = 1; i <= count(s); i++)
				if (!taken(s).contains(i)) out.put(obj("yysj", time(s, i), "fzxh", String.valueOf(i)));
			return okList(out);
		}
		case "B010": { // patients this user booked for before
			if (find(users, "yhid", b.optString("yhid")) == null) return err("用户不存在");
			Set<String> seen = new LinkedHashSet<>();
			JSONArray out = new JSONArray();
			for (JSONObject k : list(bookings))
				if (k.getString("yhid").equals(b.optString("yhid")) && seen.add(k.getString("brxm") + "/" + k.getString("sfzhm")))
					out.put(pick(k, "brxm", "sfzhm"));
			return okList(out);
		}
		default:
			return err("交易码不存在");
		}
	}

	private JSONObject c(String jym, JSONObject b, JSONObject u) throws JSONException {
		switch (jym) {
		case "C001": { // book: takes the time, lowers kyrs
			Session s = session(b.optString("pbid"));
			if (s == null) return err("排班不存在");
			if (stopped(s)) return err("该班次已停诊");
			if (b.optString("brxm").isEmpty() || b.optString("sfzhm").isEmpty()) return err("就诊人姓名和身份证号不能为空");
			int n = -1;
			try {
				n = Integer.parseInt(b.optString("fzxh"));
			} catch (NumberFormatException e) { // no fzxh: find it by the time in yysj
				for (int i = 1; i <= count(s); i++) if (b.optString("yysj").contains(" " + time(s, i))) n = i;
			}
			if (n < 1 || n > count(s)) return err("预约时间不存在");
			if (taken(s).contains(n)) return err("该时间已被预约");
			JSONObject k = book(u.getString("yhid"), s.doctor, s.date, s.bc, n, b);
			return ok(pick(k, "yylsh", "yysj", "fzxh", "yymc", "bzksmc", "ysmc"));
		}
		case "C002": { // the user's bookings, newest first; a yyzt in the request keeps only that status
			JSONArray out = new JSONArray();
			for (int i = bookings.length() - 1; i >= 0; i--) {
				JSONObject k = bookings.getJSONObject(i);
				if (k.getString("yhid").equals(u.getString("yhid")) && (b.optString("yyzt").isEmpty() || b.optString("yyzt").equals(k.getString("yyzt"))))
					out.put(pick(k, "yylsh", "yyzt", "yysj", "fzxh", "yymc", "bzksmc", "ysmc", "qxsj", "brxm", "hospid"));
			}
			return okList(out);
		}
		case "C004": { // complete information
			if (b.optString("xm").isEmpty() || b.optString("sfzhm").isEmpty()) return err("姓名和身份证号不能为空");
			for (String f : new String[] { "xm", "sfzhm", "xb", "csny", "sjhm", "dz" }) u.put(f, b.optString(f));
			return ok(pick(u, "xm", "sfzhm", "xb", "csny", "sjhm", "dz"));
		}
		case "C005": { // cancel: the booking becomes "-1" with qxsj, its time is free again
			JSONObject k = find(bookings, "yylsh", b.optString("yylsh"));
			if (k == null || !k.getString("yhid").equals(u.getString("yhid"))) return err("预约记录不存在");
			if (!k.getString("yyzt").equals("0")) return err("该预约不能取消");
			k.put("yyzt", "-1");
			k.put("qxsj", LocalDateTime.now().format(NOW));
			Set<Integer> t = taken.get(k.getString("pbid"));
			if (t != null) t.remove(Integer.parseInt(k.getString("fzxh")));
			return ok(pick(k, "yylsh", "yyzt", "qxsj"));
		}
		case "C006": { // change password
			if (!u.getString("mm").equals(b.optString("yymm"))) return err("原密码错误");
			if (b.optString("mm").isEmpty()) return err("新密码不能为空");
			u.put("mm", b.optString("mm"));
			return ok(new JSONObject());
		}
		default:
			return err("交易码不存在");
		}
	}

	// ---- doctors and their schedules ----

	private JSONObject doctorList(JSONObject b, String host) throws JSONException {
		String deptid = b.optString("deptid"), hospid = b.optString("hospid"), bzksdm = b.optString("bzksdm"), pym = b.optString("pym");
		try {
			pym = URLDecoder.decode(pym, "UTF-8"); // the app URL-encodes pym inside the message
		} catch (Exception e) {
			// kept as sent
		}
		pym = pym.trim().toUpperCase();
		JSONObject illness = b.optString("bzjbdm").isEmpty() ? find(illnesses, "bzjbmc", b.optString("bzjbmc")) : find(illnesses, "bzjbdm", b.optString("bzjbdm"));
		int size = Math.max(1, num(b.optString("xssl"), 8)), page = Math.max(1, num(b.optString("dqym"), 1));
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject d : list(doctors)) {
			JSONObject dept = find(depts, "deptid", d.getString("deptid"));
			boolean ok;
			if (!deptid.isEmpty() && !deptid.equals("0")) ok = dept.getString("deptid").equals(deptid) || dept.getString("parent").equals(deptid);
			else ok = (hospid.isEmpty() || d.getString("hospid").equals(hospid)) && (bzksdm.isEmpty() || dept.getString("bzksdm").equals(bzksdm)
					|| find(depts, "deptid", dept.getString("parent")).getString("bzksdm").equals(bzksdm));
			if (illness != null) ok &= d.getString("deptid").equals(illness.getString("deptid")) || d.getString("scjb").contains(illness.getString("bzjbmc"));
			if (!pym.isEmpty()) ok &= d.getString("ysmc").contains(pym) || d.getString("pyjc").toUpperCase().startsWith(pym);
			if (ok) hits.add(d);
		}
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) out.put(doctorRow(hits.get(i), host));
		JSONObject r = okList(out);
		r.getJSONObject("body").put("zts", String.valueOf(hits.size()));
		return r;
	}

	private JSONObject doctor(JSONObject b) {
		JSONObject d = find(doctors, "ysdm", b.optString("ysdm"));
		return d == null || !b.optString("hospid").isEmpty() && !d.optString("hospid").equals(b.optString("hospid")) ? null : d;
	}

	private JSONObject doctorRow(JSONObject d, String host) throws JSONException {
		JSONObject r = pick(d, "ysdm", "ysmc", "yszc", "scjb", "hospid", "pyjc");
		JSONObject dept = find(depts, "deptid", d.getString("deptid"));
		r.put("bzksdm", dept.getString("bzksdm")).put("bzksmc", dept.getString("bzksmc"));
		r.put("yymc", find(hospitals, "hospid", d.getString("hospid")).getString("yymc"));
		r.put("yszp", d.optString("photo").isEmpty() ? "" : "http://" + host + "/wsyy/photo/" + d.getString("ysdm") + ".png");
		return r;
	}

	/** The schedule a pbid ("ysdm-yyyyMMdd-bc") names, if that doctor works then, within the next 14 days. */
	private Session session(String pbid) {
		String[] f = pbid.split("-");
		if (f.length != 3 || !(f[2].equals("1") || f[2].equals("2"))) return null;
		Session s = new Session();
		s.doctor = find(doctors, "ysdm", f[0]);
		try {
			s.date = LocalDate.parse(f[1], ID_DAY);
		} catch (RuntimeException e) {
			return null;
		}
		s.bc = f[2];
		s.pbid = pbid;
		LocalDate today = LocalDate.now();
		boolean inWindow = !s.date.isBefore(today) && s.date.isBefore(today.plusDays(14));
		return s.doctor != null && inWindow && has(s, "work") ? s : null;
	}

	private JSONObject sessionRow(Session s) throws JSONException {
		JSONObject dept = find(depts, "deptid", s.doctor.getString("deptid"));
		return obj("pbid", s.pbid, "jzrq", s.date.format(DAY), "bcmc", s.bc.equals("1") ? "上午" : "下午", "bcbm", s.bc,
				"kyrs", String.valueOf(count(s) - taken(s).size()), "jlzt", stopped(s) ? "-1" : "0",
				"bzksdm", dept.getString("bzksdm"), "bzksmc", dept.getString("bzksmc"),
				"ysdm", s.doctor.getString("ysdm"), "ysmc", s.doctor.getString("ysmc"), "hospid", s.doctor.getString("hospid"));
	}

	/** Whether the doctor's field (work, stop, full) names this weekday and half-day, e.g. "3A". */
	private static boolean has(Session s, String field) {
		String token = s.date.getDayOfWeek().getValue() + (s.bc.equals("1") ? "A" : "P");
		return (" " + s.doctor.optString(field) + " ").contains(" " + token + " ");
	}

	private static boolean stopped(Session s) {
		return has(s, "stop");
	}

	private static int count(Session s) {
		return s.doctor.optInt("n", 6);
	}

	/** The time of the n-th place: from 08:00 (morning) or 14:00 (afternoon), 20 minutes apart. */
	private static String time(Session s, int n) {
		return LocalTime.of(s.bc.equals("1") ? 8 : 14, 0).plusMinutes(20L * (n - 1)).format(HM);
	}

	private Set<Integer> taken(Session s) {
		return taken.computeIfAbsent(s.pbid, k -> {
			Set<Integer> t = new HashSet<>();
			if (has(s, "full")) for (int i = 1; i <= count(s); i++) t.add(i); // fully booked by others
			return t;
		});
	}

	/** Records a waiting booking of place n of that doctor's half-day; takes the place when it is in the window. */
	private JSONObject book(String yhid, JSONObject d, LocalDate date, String bc, int n, JSONObject b) throws JSONException {
		Session s = new Session();
		s.doctor = d;
		s.date = date;
		s.bc = bc;
		s.pbid = d.getString("ysdm") + "-" + date.format(ID_DAY) + "-" + bc;
		if (session(s.pbid) != null) taken(s).add(n);
		JSONObject dept = find(depts, "deptid", d.getString("deptid"));
		JSONObject k = obj("yylsh", String.format("YY%06d", nextBooking++), "yhid", yhid, "yyzt", "0", "qxsj", "",
				"yysj", date.format(DAY) + " " + time(s, n), "fzxh", String.valueOf(n), "pbid", s.pbid,
				"hospid", d.getString("hospid"), "yymc", find(hospitals, "hospid", d.getString("hospid")).getString("yymc"),
				"ysdm", d.getString("ysdm"), "ysmc", d.getString("ysmc"), "bzksdm", dept.getString("bzksdm"), "bzksmc", dept.getString("bzksmc"));
		for (String f : new String[] { "brxm", "sfzhm", "brxb", "csny", "sjhm", "lxdz" }) k.put(f, b.optString(f));
		bookings.put(k);
		return k;
	}

	// ---- helpers ----

	private JSONObject login(JSONObject u) throws JSONException {
		u.put("gzmy", token(16)); // a new key for this user's C-series messages
		return ok(pick(u, "yhid", "yhm", "xm", "sfzhm", "xb", "csny", "sjhm", "dz", "gzmy"));
	}

	private String token(int len) {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
		return sb.toString();
	}

	/** The body of a message, or null when it is not a JSON message. */
	private static JSONObject body(String msg) {
		if (msg == null) return null;
		try {
			JSONObject m = new JSONObject(msg);
			return m.optJSONObject("body") == null ? new JSONObject() : m.getJSONObject("body");
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONObject ok(JSONObject body) {
		return reply("0", "", body);
	}

	private static JSONObject okList(JSONArray list) throws JSONException {
		return ok(new JSONObject().put("list", list));
	}

	private static JSONObject err(String msg) {
		return err("-1", msg);
	}

	private static JSONObject err(String flag, String msg) {
		return reply(flag, msg, new JSONObject());
	}

	private static JSONObject reply(String flag, String msg, JSONObject body) {
		return obj("head", obj("succflag", flag, "retmsg", msg), "body", body);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** The named fields of o, each as a string. */
	private static JSONObject pick(JSONObject o, String... fields) {
		Object[] kv = new Object[2 * fields.length];
		for (int i = 0; i < fields.length; i++) {
			kv[2 * i] = fields[i];
			kv[2 * i + 1] = o.optString(fields[i]);
		}
		return obj(kv);
	}

	private static JSONObject find(JSONArray a, String field, String value) {
		for (JSONObject o : list(a)) if (o.optString(field).equals(value)) return o;
		return null;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
