/*
 * Hashes a string's UTF-8 bytes with MessageDigest MD5 and writes the 16-byte digest as 32
 * lowercase hex characters.
 */
package com.valrotec.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * md5 16进制：UTF-8 字节的摘要，32 位小写十六进制
	 */
	public static String getMD5(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff
			// instead of a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
