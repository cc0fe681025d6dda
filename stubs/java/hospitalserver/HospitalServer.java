/*
 * Stand-in for the hospital server that can't be had: a small working replacement that speaks
 * shared/protocol.md at http://127.0.0.1:8080/wsyy/ComService, plus the update check
 * (/wsyy/version and the file it offers) and the doctors' photos (/wsyy/photo/<ysdm>.png,
 * placeholder squares). Tests start it in-process with start(); main() runs it on its own.
 * Its state (Hospital) lives in memory, starting from /hospital-data.json (stubs/data).
 */
package hospitalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;


/**
 * Serves every /wsyy/ request from one in-memory Hospital built from the class-path JSON.
 * ComService merges the query parameters with the form body, and body values replace query values
 * of the same name, then passes them with the request's Host header to Hospital.handle. The
 * version and APK paths are answered by Hospital, and each photo is a solid-colour PNG drawn here.
 * start() must run before smsCode or setVersion, since both read the static hospital it sets. All
 * server threads are daemons, so only main's endless latch wait keeps the JVM alive.
 */
public class HospitalServer {
	public static final int PORT = 8080;
	/** The loopback address it listens on (system property hospital.host); the app's ConfigsParam.IP points there. */
	public static final String HOST = System.getProperty("hospital.host", "127.0.0.1");
	private static HttpServer http;
	private static Hospital hospital;

	/** Starts the server once on HOST:8080; if the port is already bound, takes it as running. */
	public static synchronized void start() {
		if (http != null) return;
		Hospital h = new Hospital(load());
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.createContext("/wsyy/", ex -> serve(h, ex));
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hospital-stand-in");
			t.setDaemon(true);
			return t;
		}));
		startAsDaemon(s);
		hospital = h;
		http = s;
	}

	/** Starts s from a daemon thread, so that the server's dispatcher thread is a daemon too. */
	public static void startAsDaemon(HttpServer s) {
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Hospital server stand-in at http://" + HOST + ":" + PORT + "/wsyy/ComService");
		new CountDownLatch(1).await();
	}

	/** The last SMS code issued (A003) for that phone, or null. */
	public static String smsCode(String phone) {
		return hospital.smsCode(phone);
	}

	/** Sets the version number that /wsyy/version offers. */
	public static void setVersion(int version) {
		hospital.setVersion(version);
	}

	private static String load() {
		try (InputStream in = HospitalServer.class.getResourceAsStream("/hospital-data.json")) {
			if (in == null) throw new IllegalStateException("hospital-data.json is not on the class path");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void serve(Hospital h, HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) host = HOST + ":" + PORT;
			String apk = "/wsyy/" + h.apkName();
			if (path.equals("/wsyy/ComService")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> params = params(ex.getRequestURI().getRawQuery());
				params.putAll(params(body));
				send(ex, 200, "text/plain; charset=UTF-8", h.handle(params, host).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/wsyy/version")) {
				send(ex, 200, "application/json; charset=UTF-8", h.version(host).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(apk)) {
				send(ex, 200, "application/vnd.android.package-archive", h.apkBytes());
			} else if (path.startsWith("/wsyy/photo/") && path.endsWith(".png")
					&& h.photoColour(path.substring(12, path.length() - 4)) != null) {
				send(ex, 200, "image/png", png(h.photoColour(path.substring(12, path.length() - 4)), 84, 120));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** URL-decoded name=value pairs of a query string or form body. */
	static Map<String, String> params(String query) {
		Map<String, String> m = new HashMap<>();
		if (query == null) return m;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				m.put(k, v); // not URL-encoded after all
			}
		}
		return m;
	}

	/** A solid-colour RGB PNG of w x h. */
	static byte[] png(int rgb, int w, int h) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
