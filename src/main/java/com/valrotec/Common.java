/*
 * Process-wide static state: server addresses and agent parameters, the signed-in user's details
 * and settings, call flags and device values, plus small helpers. getUserInfo loads the persisted
 * subset from the VALROTEC preferences into these fields, and saveUserInfo writes the same subset
 * back. A field added to one must therefore be added to the other under the same key. All other
 * fields live only in memory and reset to their defaults whenever the process starts.
 */
package com.valrotec;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrotec.utils.MobileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局参数：服务器地址、代理商参数、用户信息、通话状态和设置
 */
public class Common {

	// 服务器地址（系统属性 valrotec.server），结尾不带 "/"
	private static final String SERVER = System.getProperty("valrotec.server", "http://127.0.0.1:18686");

	/**
	 * ADVERTISEURL and BASEURL are built from SERVER when the class loads. updatePath reads SERVER
	 * itself, so reassigning these public fields later does not change it.
	 */
	public static String ADVERTISEURL = SERVER;
	public static String BASEURL = SERVER + "/mall";
	public static String JDHOMAPAGE = "/api/v1/index";
	public static String tianhanKey = "tianhan-key-1001";
	public static String iKey = "mall-key-1001";
	public static String iAgentId = "1001";
	public static String iBuglyAppid = "";

	public static String iOfficeWebUrl = "";
	public static String iWeiShopUrl = "";
	public static String iWeiShopName = "";
	public static String iNetworkSubmitUrl = "";
	public static String serviceTel = "";
	public static String iQrcode = "";
	public static String iOldqrcode = "";
	public static String iQrcodefilePath = "";
	public static String iMac = "";
	public static String iIMSI = "";

	// 用户信息
	public static String iMyPhoneNumber = "";
	public static String iUID = "";
	public static String iPassword = "";
	public static String iAccount = "";
	public static String iBycontent = "";
	public static String iVerification = "";
	public static String iHeadPath = "";
	public static String iNickName = "";
	public static String iZone = "";
	public static String balance = "";
	public static String valid_time = "";
	public static String filePath = "";
	public static int iBaoyue;
	public static int iRechargSetting;
	public static int iCallbackNumberVer;

	// 通话状态
	public static String iCallNumber = "";
	public static String iCallName = "";
	public static boolean iIsCalling;
	public static boolean iEndCallUIFlag;
	public static boolean iShowAutoAnswer;
	public static boolean iManualReciveCall;
	public static boolean iCallFromPhone;
	public static boolean deleteCalllogFlag;
	public static boolean deleteContactFlag;
	public static boolean iIsHasAD;
	public static boolean mLinkSeletor;

	// 设置（0 开 / 1 关）
	public static int iCallTip;
	public static int iDesktopFloat;
	public static int iDialerTipSound;
	public static int iShowOrHidePhone;
	public static int iCallRecFont;

	// 设备
	public static int iSIM_TYPE;
	public static int iWidthPixels;
	public static int iheightPixels;
	public static double g_Singnal;
	public static long iNowDate;
	public static int iNetworkSubmitMode;
	public static int iVersionCode;

	/**
	 * The preferences file shared by getUserInfo and saveUserInfo, always opened in private mode.
	 */
	private static final String PREFS = "VALROTEC";

	/**
	 * 检查更新的地址
	 */
	public static String updatePath() {
		return SERVER + "/update";
	}

	/**
	 * 读取保存的用户信息和设置，并取得本应用的版本号
	 */
	public static void getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		iMyPhoneNumber = sp.getString("iMyPhoneNumber", "");
		iUID = sp.getString("iUID", "");
		iPassword = sp.getString("iPassword", "");
		iAccount = sp.getString("iAccount", "");
		iBycontent = sp.getString("iBycontent", "");
		iVerification = sp.getString("iVerification", "");
		iHeadPath = sp.getString("iHeadPath", "");
		iNickName = sp.getString("iNickName", "");
		iZone = sp.getString("iZone", "");
		balance = sp.getString("balance", "");
		valid_time = sp.getString("valid_time", "");
		filePath = sp.getString("filePath", "");
		iOldqrcode = sp.getString("iOldqrcode", "");
		iQrcodefilePath = sp.getString("iQrcodefilePath", "");
		iBaoyue = sp.getInt("iBaoyue", 0);
		iRechargSetting = sp.getInt("iRechargSetting", 0);
		iCallbackNumberVer = sp.getInt("iCallbackNumberVer", 0);
		iCallTip = sp.getInt("iCallTip", 0);
		iDesktopFloat = sp.getInt("iDesktopFloat", 0);
		iDialerTipSound = sp.getInt("iDialerTipSound", 0);
		iShowOrHidePhone = sp.getInt("iShowOrHidePhone", 0);
		iCallRecFont = sp.getInt("iCallRecFont", 0);
		try {
			// A missing package leaves iVersionCode at its previous value, which is 0 before any
			// successful read.
			iVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户信息和设置
	 */
	public static void saveUserInfo(Context context) {
		// commit writes synchronously and returns only once the preferences are stored.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("iMyPhoneNumber", iMyPhoneNumber)
				.putString("iUID", iUID)
				.putString("iPassword", iPassword)
				.putString("iAccount", iAccount)
				.putString("iBycontent", iBycontent)
				.putString("iVerification", iVerification)
				.putString("iHeadPath", iHeadPath)
				.putString("iNickName", iNickName)
				.putString("iZone", iZone)
				.putString("balance", balance)
				.putString("valid_time", valid_time)
				.putString("filePath", filePath)
				.putString("iOldqrcode", iOldqrcode)
				.putString("iQrcodefilePath", iQrcodefilePath)
				.putInt("iBaoyue", iBaoyue)
				.putInt("iRechargSetting", iRechargSetting)
				.putInt("iCallbackNumberVer", iCallbackNumberVer)
				.putInt("iCallTip", iCallTip)
				.putInt("iDesktopFloat", iDesktopFloat)
				.putInt("iDialerTipSound", iDialerTipSound)
				.putInt("iShowOrHidePhone", iShowOrHidePhone)
				.putInt("iCallRecFont", iCallRecFont)
				.commit();
	}

	/**
	 * 网络状态：3 可用，其余同 isConnectingToInternet
	 */
	public static int isConnNetWork(Context context) {
		return isConnectingToInternet(context);
	}

	/**
	 * 网络状态：1 无网络，2 正在连接，3 已连接
	 */
	public static int isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnected is checked before isConnectedOrConnecting because the latter is also true
		// once connected; testing it first would report 2 for a live network.
		if (info == null) {
			return 1;
		}
		if (info.isConnected()) {
			return 3;
		}
		return info.isConnectedOrConnecting() ? 2 : 1;
	}

	/**
	 * 去掉 "+86"、"+" 和 17951 等前缀（同 MobileUtil.analysePhoneNumber）
	 */
	public static String analysePhoneNumber(String number) {
		return MobileUtil.analysePhoneNumber(number);
	}

	/**
	 * 去掉空白字符
	 */
	public static String replaceBlank(String str) {
		// \s matches spaces, tabs and line breaks, so "138 0000\n" becomes "1380000".
		return str.replaceAll("\\s", "");
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Every service the ActivityManager reports is compared by exact class name, and
		// Integer.MAX_VALUE asks for all of them; the first match returns true.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否全为数字 0-9
	 */
	public static boolean isNumeric(String str) {
		// The * also matches the empty string, so isNumeric("") is true, while signs, decimal
		// points or spaces make it false.
		return str.matches("[0-9]*");
	}

	/**
	 * 按字面分隔符拆分（"|" 不当作正则），保留空字段："1|" 为 {"1", ""}
	 */
	public static String[] split(String str, String separator) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int index;
		// indexOf takes the separator literally; each separator found closes one field, and the
		// search resumes just past it. For "a||b" split on "|" this gives a, then the empty field
		// between the bars, then b after the loop.
		while ((index = str.indexOf(separator, start)) != -1) {
			list.add(str.substring(start, index));
			start = index + separator.length();
		}
		// The text after the last separator is always added, so a string without the separator
		// yields itself as one field, and "" yields one empty field.
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}
}
