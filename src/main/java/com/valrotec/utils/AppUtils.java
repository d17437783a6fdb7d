/*
 * md5 rethrows a missing-algorithm failure from MD5.getMD5 as an unchecked exception, and
 * getHttpUtils builds a new HttpUtils on every call.
 */
package com.valrotec.utils;

import com.lidroid.xutils.HttpUtils;

import java.security.NoSuchAlgorithmException;

public class AppUtils {

	/**
	 * 与 MD5.getMD5 相同的摘要（32 位小写十六进制）
	 */
	public static String md5(String str) {
		try {
			return MD5.getMD5(str);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static HttpUtils getHttpUtils() {
		return new HttpUtils();
	}
}
