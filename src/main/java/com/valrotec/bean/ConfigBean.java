/*
 * Holds a response envelope of a code, a message and a Data group of four Config entries named
 * coupon, tb, jd and video. Each Config carries a UI icon record plus three int settings, and each
 * UI is three strings. All members are plain accessors, so any field left unset stays null or 0.
 */
package com.valrotec.bean;

public class ConfigBean
{
    private String code;
    private String msg;
    private Data data;

    public Data getData()
    {
        return data;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    /**
     * A non-static inner class like Config and UI, so building one needs a ConfigBean instance to
     * attach to.
     */
    public class Data
    {
        /**
         * Each of the four entries has the same Config shape and may be null independently of the
         * others.
         */
        private Config coupon;
        private Config tb;
        private Config jd;
        private Config video;

        public Config getCoupon()
        {
            return coupon;
        }

        public void setCoupon(Config coupon)
        {
            this.coupon = coupon;
        }

        public Config getJd()
        {
            return jd;
        }

        public void setJd(Config jd)
        {
            this.jd = jd;
        }

        public Config getTb()
        {
            return tb;
        }

        public void setTb(Config tb)
        {
            this.tb = tb;
        }

        public Config getVideo()
        {
            return video;
        }

        public void setVideo(Config video)
        {
            this.video = video;
        }
    }

    /**
     * Shared by all four entries in Data, so a change here changes the shape of each of them.
     */
    public class Config
    {
        private UI icon;
        /**
         * Plain ints that default to 0 when unset. Nothing in this class gives meaning to
         * particular values.
         */
        private int is_show;
        private int show_type;
        private int version;

        public int getIs_show()
        {
            return is_show;
        }

        public void setIs_show(int is_show)
        {
            this.is_show = is_show;
        }

        public int getShow_type()
        {
            return show_type;
        }

        public void setShow_type(int show_type)
        {
            this.show_type = show_type;
        }

        public int getVersion()
        {
            return version;
        }

        public void setVersion(int version)
        {
            this.version = version;
        }

        public UI getIcon()
        {
            return icon;
        }

        public void setIcon(UI icon)
        {
            this.icon = icon;
        }
    }

    /**
     * Holds three independent strings. Any of them may be null if it was never set.
     */
    public class UI
    {
        private String name;
        private String normal;
        private String select;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getNormal()
        {
            return normal;
        }

        public void setNormal(String normal)
        {
            this.normal = normal;
        }

        public String getSelect()
        {
            return select;
        }

        public void setSelect(String select)
        {
            this.select = select;
        }
    }
}
