// Stand-in for kobjects' org.kobjects.base64.Base64: standard Base64, lines of 60 characters
// split by "\r\n"; hands on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {

	private static final java.util.Base64.Encoder ENCODER = java.util.Base64.getMimeEncoder(60, new byte[] { '\r', '\n' });

	public static String encode(byte[] data) {
		return ENCODER.encodeToString(data);
	}
}
