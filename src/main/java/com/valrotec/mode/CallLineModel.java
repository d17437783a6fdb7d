/*
 * Gson holder for the callback-line reply; phone carries several numbers in one comma-separated
 * string that callers split themselves.
 */
package com.valrotec.mode;

/**
 * 回拨专线号码的应答：{code, msg, data:{phone:"n1,n2", version}}
 */
public class CallLineModel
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
        private String phone;
        private int version;

        public String getPhone()
        {
            return phone;
        }

        public int getVersion()
        {
            return version;
        }
    }
}
