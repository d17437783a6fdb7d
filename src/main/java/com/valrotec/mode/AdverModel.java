/*
 * Gson data holder for the ad list reply; fields are filled by reflection from JSON keys of the
 * same name, so renaming a field stops it being parsed. code and msg are parsed but only data is
 * exposed.
 */
package com.valrotec.mode;

import java.util.List;

/**
 * /api/agentad/index 的应答：{code, msg, data:[{img, url, text, name}]}
 */
public class AdverModel
{
    private int code;
    private String msg;
    private List<Data> data;

    public List<Data> getData()
    {
        return data;
    }

    public static class Data
    {
        private String img;
        private String url;
        private String text;
        private String name;

        public String getImg()
        {
            return img;
        }

        public String getUrl()
        {
            return url;
        }

        public String getText()
        {
            return text;
        }

        public String getName()
        {
            return name;
        }
    }
}
