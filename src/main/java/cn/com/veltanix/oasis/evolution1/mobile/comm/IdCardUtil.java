/*
 * Validates an 18-character resident ID number by its format, its birth date and its weighted
 * check character.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验（18位，GB 11643）
 */
public class IdCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 是否为有效的18位身份证号：17位数字、真实的出生日期、正确的校验码
	 */
	public static boolean isIdcard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		df.setLenient(false);
		try {
			// Characters 6 to 13 are the birth date; non-lenient parsing rejects dates such as
			// month 13 or 19900230, and a date in the future fails as well.
			Date birth = df.parse(idcard.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits, taken mod 11, indexes CHECK_CODES: a remainder
		// of 2 demands 'X', and a lowercase x is accepted.
		return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
