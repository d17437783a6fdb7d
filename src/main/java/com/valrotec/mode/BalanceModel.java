/*
 * Gson holder for the balance reply; field names such as valid_time must match the JSON keys
 * exactly, and every data value is kept as a string.
 */
package com.valrotec.mode;

/**
 * 余额查询的应答：{code, msg, data:{balance, valid_time, format_valid_time}}
 */
public class BalanceModel
{
    private int code;
    private String msg;
    private Data data;

    public Data getData()
    {
        return data;
    }

    public static class Data
    {
        private String balance;
        private String valid_time;
        private String format_valid_time;

        public String getBalance()
        {
            return balance;
        }

        public String getValid_time()
        {
            return valid_time;
        }

        public String getFormat_valid_time()
        {
            return format_valid_time;
        }
    }
}
