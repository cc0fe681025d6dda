/*
 * Sends a GET request and returns the whole body as text, after URL-encoding any raw query values.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求工具类
 */
public class NetTool {

	/**
	 * 以GET方式发送请求，返回应答内容；连接失败时返回"sendText error!"。
	 * url的参数值可含原始JSON，发送前逐个进行URL编码；已经URL编码的值（如用户名）原样发送。
	 */
	public static String sendTxt(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeQuery(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any failure, an HTTP error status included, lands in the catch below, so callers get
			// the error text instead of an exception and a JSON parser fed that text throws.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			// Decoding only after the whole body is buffered keeps a multi-byte UTF-8 character
			// from being split at a 4096-byte boundary.
			return new String(out.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "sendText error!";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeQuery(String url) throws Exception {
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		// Values are split on '&', so a value containing '&' must arrive already encoded:
		// "wang%26fang" matches the pattern and is kept, while {"a":1} contains braces and becomes
		// %7B%22a%22%3A1%7D. A parameter with no '=' is copied unchanged.
		String[] params = url.substring(q + 1).split("&");
		for (int i = 0; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			if (i > 0) {
				sb.append('&');
			}
			if (eq < 0) {
				sb.append(params[i]);
			} else {
				String value = params[i].substring(eq + 1);
				sb.append(params[i].substring(0, eq + 1));
				sb.append(value.matches("[\\w.*%+-]*") ? value : URLEncoder.encode(value, "utf-8"));
			}
		}
		return sb.toString();
	}
}
