/*
 * Two fixed inputs with known digests. The first digest begins with 0, which catches hex output
 * that drops leading zeros. The second input holds Chinese text, which must be hashed as UTF-8
 * bytes. Both digest functions are checked against each other.
 */
package com.valrotec.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Token signing: md5 of "k=v&…" + time + key, 32 lower-case hex digits, the same from both functions. */
public class MD5Test {

	@Test
	public void tokenDigestIsLowerCaseHexWithLeadingZeros() throws Exception {
		String sign = "agent_id=1001&mobile=13800000000" + "1700000002" + "tianhan-key-1001";
		assertEquals("0345c8de520b913577f9f34546de8844", MD5.getMD5(sign));
		assertEquals("0345c8de520b913577f9f34546de8844", AppUtils.md5(sign));
	}

	@Test
	public void chineseValuesAreSignedAsUtf8() throws Exception {
		String sign = "content=你好&tag=1" + "1700000000" + "tianhan-key-1001";
		assertEquals("454861cf09b19d98e0d466e61c482a61", AppUtils.md5(sign));
		assertEquals(AppUtils.md5(sign), MD5.getMD5(sign));
	}
}
