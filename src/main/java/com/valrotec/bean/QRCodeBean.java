/*
 * Gson target for a reply whose content field sits under data.
 */
package com.valrotec.bean;

/**
 * /api/article/detail 的应答：{code, msg, data:{content}}
 */
public class QRCodeBean
{
    /**
     * Unlike the String codes elsewhere, this is an int, so the reply must carry a number that
     * Gson can read as an integer.
     */
    private int code;
    private String msg;
    private Data data;

    public int getCode()
    {
        return code;
    }

    public Data getData()
    {
        return data;
    }

    public static class Data
    {
        private String content;

        public String getContent()
        {
            return content;
        }
    }
}
