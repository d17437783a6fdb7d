/*
 * Gson target for a list of sale sessions. Each session carries a start flag and a time.
 */
package com.valrotec.bean;

import java.util.ArrayList;

/**
 * 咚咚抢场次的应答：{code, msg, data:{data:[Data]}}；is_start 1 未开始, 2 已开抢，ddqstime 为秒
 */
public class DdqstimeBean
{
    private String code;
    private String msg;
    private DataList data;

    public DataList getData()
    {
        return data;
    }

    public static class DataList
    {
        /**
         * Null when the reply has no inner data array.
         */
        private ArrayList<Data> data;

        public ArrayList<Data> getData()
        {
            return data;
        }
    }

    public static class Data
    {
        /**
         * Plain int; a missing key gives 0, which matches neither state.
         */
        private int is_start;
        private long ddqstime;

        public int getIs_start()
        {
            return is_start;
        }

        public long getDdqstime()
        {
            return ddqstime;
        }
    }
}
