/*
 * Turns a reply text into plain Java values by walking the JSON tree recursively.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 应答报文解析：JSON对象转为Map，数组转为ArrayList，其余值为String
 */
public class JsonParser {

	@SuppressWarnings("unchecked")
	public static <T> Map<String, T> parserToMap(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("no content");
		}
		// The cast is unchecked: T is whatever the caller declares, and a wrong guess only fails
		// later as a ClassCastException where a value is used. Malformed or empty text makes the
		// JSONObject constructor throw.
		return (Map<String, T>) toJava(new JSONObject(json));
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, toJava(obj.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// Every leaf becomes text: 12 becomes "12", true becomes "true" and JSON null becomes
		// "null", so callers compare strings such as "0".
		return String.valueOf(value);
	}
}
