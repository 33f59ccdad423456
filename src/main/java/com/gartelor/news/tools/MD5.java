package com.gartelor.news.tools;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

	// Lowercase hex of the MD5 digest, used as a cache file name.
	public static String getMD5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
