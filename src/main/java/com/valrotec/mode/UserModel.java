/*
 * Gson holder for login and register replies; unlike the other models it exposes code, and id
 * stays 0 when absent.
 */
package com.valrotec.mode;

/**
 * 登录、注册的应答：{code, msg, data:{id}}
 */
public class UserModel
{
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
        private int id;

        public int getId()
        {
            return id;
        }
    }
}
