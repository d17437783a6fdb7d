/*
 * Gson target for a category list; each Data pairs an id with a name.
 */
package com.valrotec.bean;

import java.util.List;

/**
 * 商品分类的应答：{code, msg, data:[{id, name}]}，name 为分类标签的标题
 */
public class CategoryListBean
{
    private String code;
    private String msg;
    private List<Data> data;

    public List<Data> getData()
    {
        return data;
    }

    public static class Data
    {
        /**
         * Identifier of the category, as returned by the server.
         */
        private int id;
        private String name;

        public int getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }
    }
}
