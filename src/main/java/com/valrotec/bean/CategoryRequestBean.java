/*
 * Holds the request details for one category page. It implements Serializable, so it can travel in
 * an Intent extra or a Bundle.
 */
package com.valrotec.bean;

/**
 * 分类页请求参数：分类 id、地址和方法（"get" 为 GET）
 */
public class CategoryRequestBean implements java.io.Serializable
{
    /**
     * Default is 0 until set.
     */
    private int cate_id;
    private String url;
    /**
     * Compared with "get" to choose GET; anything else is treated as another method.
     */
    private String method;

    public int getCate_id()
    {
        return cate_id;
    }

    public void setCate_id(int cate_id)
    {
        this.cate_id = cate_id;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }
}
