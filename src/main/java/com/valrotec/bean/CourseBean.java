/*
 * Gson target for a course list reply. Courses sit under data.item, and each field is filled from
 * the JSON key of the same name.
 */
package com.valrotec.bean;

import java.util.ArrayList;

/**
 * 课程列表的应答：{code, msg, data:{item:[Course]}}
 */
public class CourseBean
{
    private Data data;

    public Data getData()
    {
        return data;
    }

    public static class Data
    {
        /**
         * Null when the reply has no item array.
         */
        private ArrayList<Course> item;

        public ArrayList<Course> getItem()
        {
            return item;
        }

        /**
         * One course entry. Prices and the lesson time stay as text exactly as the server sends
         * them.
         */
        public static class Course
        {
            private int id;
            private String title;
            private String introduce;
            private String lesson_time;
            /**
             * Kept as a String, so showing the price needs no formatting, but arithmetic would
             * need parsing first.
             */
            private String price;
            private String old_price;
            /**
             * Integer count; it is 0 when the key is missing.
             */
            private int store;
            /**
             * Image location given as text, as sent by the server.
             */
            private String img;

            public int getId()
            {
                return id;
            }

            public String getTitle()
            {
                return title;
            }

            public String getIntroduce()
            {
                return introduce;
            }

            public String getLesson_time()
            {
                return lesson_time;
            }

            public String getPrice()
            {
                return price;
            }

            public String getOld_price()
            {
                return old_price;
            }

            public int getStore()
            {
                return store;
            }

            public String getImg()
            {
                return img;
            }
        }
    }
}
