/*
 * Converts between bytes and hex text, two characters per byte, and passes null through in both
 * directions.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm.security;

/**
 * 二进制与16进制字符串的相互转换
 */
public class HexUtil {

	/**
	 * 二进制转换成16进制字符串（大写）
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			// Masking after the shift drops the sign extension: byte -1 gives (-1 >> 4) & 0x0f =
			// 15, so "FF".
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0f, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
		}
		return sb.toString();
	}

	/**
	 * 16进制字符串转换成二进制
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// "FF" parses to 255 and the cast makes it -1. An odd last character is ignored
			// because len rounds down, and a non-hex pair throws NumberFormatException.
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
