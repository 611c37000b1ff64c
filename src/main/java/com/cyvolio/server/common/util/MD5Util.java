/*
 * Returns the 16-byte MD5 digest of data, turning the checked missing-algorithm exception into an
 * unchecked IllegalStateException.
 */
package com.cyvolio.server.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *<p>功能：MD5摘要</p>
 */
public class MD5Util{

	public static byte[] MD5Encode(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
