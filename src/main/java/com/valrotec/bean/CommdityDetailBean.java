/*
 * Holds a response envelope of a String code, a String message and one item record held in an
 * inner Data object. Every member is a plain getter or setter that stores or returns the field as
 * given, with no checks or conversion.
 */
package com.valrotec.bean;

public class CommdityDetailBean
{
    private String code;
    private String msg;
    /**
     * Stays null until setData is called, so callers of getData must handle null.
     */
    private Data data;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    public Data getData()
    {
        return data;
    }

    /**
     * Data is a non-static inner class, so creating one outside this class needs an enclosing
     * instance (outer.new Data()), and each Data keeps a hidden reference to that instance.
     */
    public class Data
    {
        /**
         * Until a setter is called, the int fields read 0 and the String fields read null, so a 0
         * cannot be told apart from a value that was never set.
         */
        private int id;
        private String title;
        private String itempic;
        private int istmall;
        private int supplier;
        private int isjhs;
        private int itemmsell;
        private int istqg;
        private String itemfee2;
        private String itemfee;
        private String itemsurl;
        /**
         * Stored as a raw String. Nothing here parses or checks its format.
         */
        private String itemyhj_etime;
        private String platformurl;
        /**
         * Accessors keep the field's underscore spelling (getItem_type), unlike the other
         * accessors in this class, so the bean property name matches the field name.
         */
        private int item_type;

        public int getItem_type()
        {
            return item_type;
        }

        public void setItem_type(int item_type)
        {
            this.item_type = item_type;
        }

        public String getPlatformurl()
        {
            return platformurl;
        }

        public void setPlatformurl(String platformurl)
        {
            this.platformurl = platformurl;
        }

        public int getSupplier()
        {
            return supplier;
        }

        public void setSupplier(int supplier)
        {
            this.supplier = supplier;
        }

        public int getIsjhs()
        {
            return isjhs;
        }

        public void setIsjhs(int isjhs)
        {
            this.isjhs = isjhs;
        }

        public int getIstqg()
        {
            return istqg;
        }

        public void setIstqg(int istqg)
        {
            this.istqg = istqg;
        }

        public String getItemyhj_etime()
        {
            return itemyhj_etime;
        }

        public void setItemyhj_etime(String itemyhj_etime)
        {
            this.itemyhj_etime = itemyhj_etime;
        }

        public String getItemsurl()
        {
            return itemsurl;
        }

        public void setItemsurl(String itemsurl)
        {
            this.itemsurl = itemsurl;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getTitle()
        {
            return title;
        }

        public void setItemfee(String itemfee)
        {
            this.itemfee = itemfee;
        }

        public String getItemfee()
        {
            return itemfee;
        }

        public void setItemfee2(String itemfee2)
        {
            this.itemfee2 = itemfee2;
        }

        public String getItemfee2()
        {
            return itemfee2;
        }

        public void setItempic(String itempic)
        {
            this.itempic = itempic;
        }

        public String getItempic()
        {
            return itempic;
        }

        public void setIstmall(int istmall)
        {
            this.istmall = istmall;
        }

        public int getIstmall()
        {
            return istmall;
        }

        public void setItemmsell(int itemmsell)
        {
            this.itemmsell = itemmsell;
        }

        public int getItemmsell()
        {
            return itemmsell;
        }
    }
}
