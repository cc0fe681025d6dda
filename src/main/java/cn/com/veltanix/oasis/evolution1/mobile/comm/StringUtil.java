/*
 * Replaces every occurrence of the separator with a newline and passes null text through.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 把文本中的分隔符（如"&lt;br&gt;"）换成换行
	 */
	public static String parseTxtFormat(String text, String separator) {
		if (text == null) {
			return null;
		}
		return text.replace(separator, "\n");
	}
}
