/*
 * Gson target for a list of home page products. Each item carries its title, picture, up to three
 * fee strings and a source type.
 */
package com.valrotec.bean;

import java.util.ArrayList;

/**
 * 首页特色商品的应答：{data:[DataDetail]}；item_type 1 天猫, 2 淘宝, 3 京东
 */
public class HomepageProductListBean
{
    private ArrayList<DataDetail> data;

    public ArrayList<DataDetail> getData()
    {
        return data;
    }

    public static class DataDetail
    {
        private int id;
        private String title;
        private String itempic;
        /**
         * The three fees are Strings taken from JSON as sent; this bean does not compare or
         * convert them.
         */
        private String itemfee;
        private String itemfee2;
        private String itemfee3;
        /**
         * A missing key gives 0, which matches none of the listed source types.
         */
        private int item_type;

        public int getId()
        {
            return id;
        }

        public String getTitle()
        {
            return title;
        }

        public String getItempic()
        {
            return itempic;
        }

        public String getItemfee()
        {
            return itemfee;
        }

        public String getItemfee2()
        {
            return itemfee2;
        }

        public String getItemfee3()
        {
            return itemfee3;
        }

        public int getItem_type()
        {
            return item_type;
        }
    }
}
