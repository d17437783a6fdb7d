/*
 * Gson target whose categories sit under data.cate rather than directly under data.
 */
package com.valrotec.bean;

import java.util.List;

/**
 * 频道分类的应答：{code, msg, data:{cate:[CategoryListBean.Data]}}
 */
public class JDCategoryListBean
{
    private String code;
    private String msg;
    private Data data;

    public Data getData()
    {
        return data;
    }

    public static class Data
    {
        /**
         * Reuses CategoryListBean.Data, so each entry maps the same id and name keys.
         */
        private List<CategoryListBean.Data> cate;

        public List<CategoryListBean.Data> getCate()
        {
            return cate;
        }
    }
}
