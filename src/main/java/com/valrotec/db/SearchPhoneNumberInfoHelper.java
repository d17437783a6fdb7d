package com.valrotec.db;

/**
 * 号码信息查询库的辅助类（ContactsActivity 只声明了该类型的字段）
 */
public class SearchPhoneNumberInfoHelper {
}
