/*
 * Builds upper-case initials of a name. getPinYinHeadChar walks the name char by char: it sends
 * each CJK ideograph to getInitial and upper-cases every other char. getInitial maps the
 * ideograph's GB2312 code to a letter through the two parallel tables.
 */
package com.welmera.yeexm.ContactUtil;

import java.io.UnsupportedEncodingException;

/**
 * Initials of a name for grouping and searching contacts, in upper case: a Chinese character
 * gives the first letter of its pinyin, any other character itself ("张三" gives "ZS", "Ann Lee"
 * gives "ANN LEE").
 */
public class PingYinUtil {
	/**
	 * The first-level characters of GB2312 (codes 0xB0A1 to 0xD7F9) are ordered by pinyin; these
	 * are the codes where the words of each initial begin (no pinyin starts with I, U or V).
	 */
	private static final int[] INITIAL_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * INITIAL[i] covers codes from INITIAL_START[i] up to, but not including, INITIAL_START[i +
	 * 1]. INITIAL has one entry fewer, so the last start only closes the Z range.
	 */
	private static final char[] INITIAL = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * Never null; an empty string for a null name.
	 */
	public static String getPinYinHeadChar(String name) {
		StringBuilder sb = new StringBuilder();
		if (name == null)
			return "";
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				sb.append(getInitial(c));
			else
				sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}

	/**
	 * '#' for a character outside GB2312's first level (the rarer characters of the second
	 * level are ordered by radical, not by sound).
	 */
	private static char getInitial(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return '#';
		}
		if (bytes.length != 2)
			return '#';
		// Java bytes are signed, so each is masked to 0..255 before the two are joined; bytes 0xB0
		// and 0xA1 give 0xB0A1, the first A code.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < INITIAL.length; i++) {
			if (code >= INITIAL_START[i] && code < INITIAL_START[i + 1])
				return INITIAL[i];
		}
		return '#';
	}
}
