/*
 * Checks that getPinYinHeadChar gives the initials of Chinese names, upper-cases Latin text with
 * its spaces kept, and gives an empty string for null.
 */
package com.welmera.yeexm.ContactUtil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PingYinUtilTest {

	@Test
	public void initialsGroupContacts() {
		assertEquals("ZS", PingYinUtil.getPinYinHeadChar("张三"));
		assertEquals("ANN LEE", PingYinUtil.getPinYinHeadChar("Ann Lee"));
		assertEquals("", PingYinUtil.getPinYinHeadChar(null));
	}
}
