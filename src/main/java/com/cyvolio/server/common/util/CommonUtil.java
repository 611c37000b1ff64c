/*
 * Static helpers that pad text to a fixed width with a chosen character and render bytes as
 * lower-case hex.
 */
package com.cyvolio.server.common.util;

/**
 *<p>功能：定长字段与十六进制转换</p>
 */
public class CommonUtil{

	/**
	 * Pads s with pad to length characters: after the text when left is true, before it otherwise.
	 * Longer text is returned as it is.
	 */
	public static String formatString(String s, int length, char pad, boolean left) {
		// Math.max keeps repeat from getting a negative count when s is longer, so such text gets
		// no padding.
		String padding = String.valueOf(pad).repeat(Math.max(0, length - s.length()));
		return left ? s + padding : padding + s;
	}

	/**
	 * Two lower-case hex digits a byte.
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuilder hex = new StringBuilder();
		for (byte one : b) {
			hex.append(String.format("%02x", one));
		}
		return hex.toString();
	}
}
