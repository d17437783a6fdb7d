/*
 * Gson target for the card listing reply. Fields are filled by matching JSON names, and missing
 * fields stay null or 0.
 */
package com.valrotec.bean;

import java.util.ArrayList;

/**
 * 卡券查询的应答：{code:"3000", msg, data:{data:[CardData]}}
 */
public class CardDataBean
{
    /**
     * ChargeBalanceActivity treats "3000" as success and shows msg for any other value.
     */
    private String code;
    private String msg;
    private Data data;

    public String getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }

    public Data getData()
    {
        return data;
    }

    public static class Data
    {
        private ArrayList<CardData> data;

        public ArrayList<CardData> getData()
        {
            return data;
        }
    }

    /**
     * One card. ChargeBalanceActivity keeps only cards with status 1.
     */
    public static class CardData
    {
        /**
         * Sent as the "id" parameter of the recharge request.
         */
        private int id;
        private int status;
        private String status_desc;
        private String name_desc;
        /**
         * Shown after the valid_until text in the remarks line of each list item.
         */
        private String valid_time;
        private String flowrate;

        public int getId()
        {
            return id;
        }

        public int getStatus()
        {
            return status;
        }

        public String getStatus_desc()
        {
            return status_desc;
        }

        public String getName_desc()
        {
            return name_desc;
        }

        public String getValid_time()
        {
            return valid_time;
        }

        public String getFlowrate()
        {
            return flowrate;
        }
    }
}
