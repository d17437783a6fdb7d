/*
 * Gson target for one course's details, read from the data object of the reply. Missing keys leave
 * strings null and numbers 0.
 */
package com.valrotec.bean;

/**
 * 课程详情的应答：{data:CourseDetail}，dead_time 为秒
 */
public class CourseDetailBean
{
    private CourseDetail data;

    public CourseDetail getData()
    {
        return data;
    }

    /**
     * All descriptive fields are Strings filled by exact key match, so a key with different
     * spelling leaves the field null.
     */
    public static class CourseDetail
    {
        private String title;
        private String school;
        private String lesson_time;
        private String teacher;
        private String address;
        /**
         * Course body text, kept as sent by the server.
         */
        private String content;
        private String price;
        private String old_price;
        /**
         * A long, so large second counts cannot overflow.
         */
        private long dead_time;
        /**
         * Integer; 0 when the key is absent.
         */
        private int store;

        public String getTitle()
        {
            return title;
        }

        public String getSchool()
        {
            return school;
        }

        public String getLesson_time()
        {
            return lesson_time;
        }

        public String getTeacher()
        {
            return teacher;
        }

        public String getAddress()
        {
            return address;
        }

        public String getContent()
        {
            return content;
        }

        public String getPrice()
        {
            return price;
        }

        public String getOld_price()
        {
            return old_price;
        }

        public long getDead_time()
        {
            return dead_time;
        }

        public int getStore()
        {
            return store;
        }
    }
}
