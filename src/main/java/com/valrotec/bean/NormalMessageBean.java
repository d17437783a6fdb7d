/*
 * Gson target for a code and message reply; code stays a String.
 */
package com.valrotec.bean;

/**
 * 课程下单、删除订单的应答：{code:"1" 成功, msg}
 */
public class NormalMessageBean
{
    private String code;
    private String msg;

    public String getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }
}
