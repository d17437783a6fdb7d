/*
 * Grouping class with nested Gson targets for search results; the outer classes hold no data of
 * their own.
 */
package com.valrotec.bean;

/**
 * 商品搜索结果的数据（列表项 GoodData，排行模块 Model）
 */
public class SearchCommdityBeans
{
    public static class Data
    {
        /**
         * Holds a request location and its method as text, in the same form as
         * CategoryRequestBean.
         */
        public static class Model
        {
            private String url;
            private String method;

            public String getUrl()
            {
                return url;
            }

            public String getMethod()
            {
                return method;
            }
        }

        /**
         * One search result. Fees stay as Strings and the flags are ints.
         */
        public static class GoodData
        {
            private String title;
            private String itemfee;
            private String itemfee2;
            private String itempic;
            /**
             * These three flags are ints filled from JSON, and a missing key leaves them at 0.
             */
            private int istmall;
            private int isjhs;
            private int istqg;
            /**
             * A source type code, as in HomepageProductListBean.
             */
            private int item_type;
            /**
             * Integer count from the itemmsell key; 0 if absent.
             */
            private int itemmsell;

            public String getTitle()
            {
                return title;
            }

            public String getItemfee()
            {
                return itemfee;
            }

            public String getItemfee2()
            {
                return itemfee2;
            }

            public String getItempic()
            {
                return itempic;
            }

            public int getIstmall()
            {
                return istmall;
            }

            public int getIsjhs()
            {
                return isjhs;
            }

            public int getIstqg()
            {
                return istqg;
            }

            public int getItem_type()
            {
                return item_type;
            }

            public int getItemmsell()
            {
                return itemmsell;
            }
        }

        public static class Gooddetail
        {
        }
    }
}
