/*
 * Declares only private code and msg fields for Gson to fill, with no accessors.
 */
package com.valrotec.bean;

/**
 * 兑换的应答：{code, msg}（内容未被读取）
 */
public class ExchangeBean
{
    private String code;
    private String msg;
}
