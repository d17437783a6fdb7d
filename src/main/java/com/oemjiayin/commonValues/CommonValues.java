/*
 * The two server fields copy Common.ADVERTISEURL once, when this class first loads, so a later
 * change to Common.ADVERTISEURL is not seen here.
 */
package com.oemjiayin.commonValues;

import com.valrotec.Common;

/**
 * 视频页的参数：BASEURL、iAgentId、iKey、iMyPhoneNumber、iUID、KEY 由首页从 Common 复制；
 * 广告和视频列表的服务器地址与 Common.ADVERTISEURL 相同
 */
public class CommonValues {

	public static String ADBASEURL = Common.ADVERTISEURL;
	public static String NEWBASEURL = Common.ADVERTISEURL;
	public static String BASEURL = "";
	public static String iAgentId = "";
	public static String iKey = "";
	public static String iMyPhoneNumber = "";
	public static String iUID = "";
	public static String KEY = "";
}
