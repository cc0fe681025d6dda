/*
 * Wraps DES and MD5 so that any failure returns null instead of throwing, and callers must check
 * for null.
 */
package com.veltanix.common;

import cn.com.veltanix.oasis.evolution1.mobile.comm.security.DES;
import cn.com.veltanix.oasis.evolution1.mobile.comm.security.HexUtil;

import java.security.MessageDigest;

/**
 * 报文加解密：DES（16进制）与MD5摘要
 */
public class Security {

	/**
	 * DES加密，返回16进制字符串；失败时返回null
	 */
	public static String encryptionDes(String text, String key) {
		try {
			return DES.encrypt(text, key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DES解密16进制字符串；失败时返回null
	 */
	public static String decryptionDes(String hex, String key) {
		try {
			return DES.decrypt(hex, key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * MD5摘要，返回32位小写16进制字符串
	 */
	public static String encryptionMd5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// String.valueOf turns a null text into "null", so a null input is hashed as those
			// four characters instead of failing.
			byte[] digest = md.digest(String.valueOf(text).getBytes("utf-8"));
			// The 16-byte digest becomes 32 hex characters, and HexUtil's upper-case output is
			// lowered here.
			return HexUtil.bytesToHexString(digest).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
