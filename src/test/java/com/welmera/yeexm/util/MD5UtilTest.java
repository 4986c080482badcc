/*
 * Pins MD5Util's hex form, 32 lower-case digits with every byte padded to two, and checks that the
 * stream variant gives the same digest as the string one.
 */
package com.welmera.yeexm.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void passwordHashIsLowerCaseHexWithLeadingZeros() {
		// login and register send this form of the password
		assertEquals("5f933566e6a228758725650790720349", MD5Util.getStringMd5("password"));
		// a digest that starts with a zero byte keeps its two digits
		assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.getStringMd5("a"));
		assertEquals(MD5Util.getStringMd5("password"),
				MD5Util.getInputStreamMd5(new ByteArrayInputStream("password".getBytes())));
	}
}
