/*
 * Gson target for a list of course orders under data.item. Each order links back to its course
 * through lesson_id.
 */
package com.valrotec.bean;

import java.util.ArrayList;

/**
 * 课程订单的应答：{data:{item:[CourseHistory]}}
 */
public class CourseHistoryBean
{
    private Data data;

    public Data getData()
    {
        return data;
    }

    public static class Data
    {
        private ArrayList<CourseHistory> item;

        public ArrayList<CourseHistory> getItem()
        {
            return item;
        }

        /**
         * One order row; Gson fills it by field name.
         */
        public static class CourseHistory
        {
            /**
             * Order number kept as text, so leading zeros and long values stay intact.
             */
            private String order_sn;
            /**
             * Course id of the ordered lesson; 0 if absent.
             */
            private int lesson_id;
            private String title;
            private String introduce;
            private String price;
            private String old_price;
            /**
             * Kept as a String in whatever format the server sends.
             */
            private String add_time;

            public String getOrder_sn()
            {
                return order_sn;
            }

            public int getLesson_id()
            {
                return lesson_id;
            }

            public String getTitle()
            {
                return title;
            }

            public String getIntroduce()
            {
                return introduce;
            }

            public String getPrice()
            {
                return price;
            }

            public String getOld_price()
            {
                return old_price;
            }

            public String getAdd_time()
            {
                return add_time;
            }
        }
    }
}
