/*
 * Gson holder for the user-info reply; every data field, sex and birthday included, is a raw
 * string, and a missing key leaves its field null. code and msg are parsed but not exposed.
 */
package com.valrotec.mode;

/**
 * /api/user/get_user_info 的应答：{code, msg, data:{head, nickname, sex, birthday}}
 */
public class UserInfoMode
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
        private String head;
        private String nickname;
        private String sex;
        private String birthday;

        public String getHead()
        {
            return head;
        }

        public String getNickname()
        {
            return nickname;
        }

        public String getSex()
        {
            return sex;
        }

        public String getBirthday()
        {
            return birthday;
        }
    }
}
