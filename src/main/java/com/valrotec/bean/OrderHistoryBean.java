/*
 * Holds a response envelope of a code, a message and a Data page of results. Data carries paging
 * counters and a list of GoodData entries, and each entry has its own order fields plus one nested
 * Goods record. The nesting is four levels of non-static inner classes, so a Goods can only exist
 * inside a GoodData, which sits inside a Data, which sits inside an OrderHistoryBean. Every member
 * is a plain accessor with no validation.
 */
package com.valrotec.bean;

import java.util.List;

public class OrderHistoryBean
{
    private String code;
    private String msg;
    /**
     * Null until setData is called, and nothing here fills it in by itself.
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
     * Needs an enclosing OrderHistoryBean to be created, as do GoodData and Goods further down.
     */
    public class Data
    {
        /**
         * The four paging ints are stored independently. Nothing checks that current_page stays
         * within 1..last_page or that total agrees with per_page and last_page, and each reads 0
         * if unset.
         */
        private int total;
        private int per_page;
        private int current_page;
        private int last_page;
        /**
         * May be null or empty. The class never creates the list itself.
         */
        private List<GoodData> data;

        public void setTotal(int total)
        {
            this.total = total;
        }

        public int getTotal()
        {
            return total;
        }

        /**
         * Accessor names here are camel case (perPage) while the field stays snake case
         * (per_page). Code reading bean properties sees perPage, and code reading fields sees
         * per_page.
         */
        public void setPerPage(int perPage)
        {
            this.per_page = perPage;
        }

        public int getPerPage()
        {
            return per_page;
        }

        public void setCurrentPage(int currentPage)
        {
            this.current_page = currentPage;
        }

        public int getCurrentPage()
        {
            return current_page;
        }

        public void setLastPage(int lastPage)
        {
            this.last_page = lastPage;
        }

        public int getLastPage()
        {
            return last_page;
        }

        /**
         * Stores the caller's list reference, so later changes to that list show through getData.
         */
        public void setData(List<GoodData> data)
        {
            this.data = data;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it alter this
         * object.
         */
        public List<GoodData> getData()
        {
            return data;
        }

        /**
         * Each entry carries both its own goods_id and a nested Goods object. Nothing ties the two
         * ids together.
         */
        public class GoodData
        {
            /**
             * id, order_sn, mobile, agent_id, goods_id, price and add_time use camel-case
             * accessors (getOrderSn, getAddTime). The last three fields keep underscore names
             * (getOrder_from).
             */
            private int id;
            private String order_sn;
            private String mobile;
            private int agent_id;
            private int goods_id;
            /**
             * Held as an int, unlike the String fee fields in Goods. Any unit or scale is set
             * elsewhere.
             */
            private int price;
            /**
             * Stored as a plain int with no conversion to a date type in this class.
             */
            private int add_time;
            private int item_type;
            private int supplier;
            /**
             * Null unless setGoods is called.
             */
            private Goods goods;
            private int order_from;

            public int getOrder_from()
            {
                return order_from;
            }

            public void setOrder_from(int order_from)
            {
                this.order_from = order_from;
            }

            public int getItem_type()
            {
                return item_type;
            }

            public void setItem_type(int item_type)
            {
                this.item_type = item_type;
            }

            public int getSupplier()
            {
                return supplier;
            }

            public void setSupplier(int supplier)
            {
                this.supplier = supplier;
            }

            public void setId(int id)
            {
                this.id = id;
            }

            public int getId()
            {
                return id;
            }

            public void setOrderSn(String orderSn)
            {
                this.order_sn = orderSn;
            }

            public String getOrderSn()
            {
                return order_sn;
            }

            public void setMobile(String mobile)
            {
                this.mobile = mobile;
            }

            public String getMobile()
            {
                return mobile;
            }

            public void setAgentId(int agentId)
            {
                this.agent_id = agentId;
            }

            public int getAgentId()
            {
                return agent_id;
            }

            public void setPrice(int price)
            {
                this.price = price;
            }

            public int getPrice()
            {
                return price;
            }

            public void setGoodsId(int goodsId)
            {
                this.goods_id = goodsId;
            }

            public int getGoodsId()
            {
                return goods_id;
            }

            public void setAddTime(int addTime)
            {
                this.add_time = addTime;
            }

            public int getAddTime()
            {
                return add_time;
            }

            public void setGoods(Goods goods)
            {
                this.goods = goods;
            }

            public Goods getGoods()
            {
                return goods;
            }

            /**
             * Mirrors several fields of CommdityDetailBean.Data under the same names but is a
             * separate type, so values are not shared between the two.
             */
            public class Goods
            {
                private int id;
                private String title;
                private String itemfee;
                private String itemfee2;
                private int istmall;
                private int itemmsell;
                private String itemid;
                private String itemsurl;
                private String url;
                private String itempic;

                /**
                 * Reads goods_id, which is declared further down. Java fields are visible across
                 * the whole class, so the order of declarations has no effect.
                 */
                public int getGoods_id()
                {
                    return goods_id;
                }

                public void setGoods_id(int goods_id)
                {
                    this.goods_id = goods_id;
                }

                /**
                 * Separate from GoodData's goods_id. Both exist and can hold different values.
                 */
                private int goods_id;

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

                public void setItemid(String itemid)
                {
                    this.itemid = itemid;
                }

                public String getItemid()
                {
                    return itemid;
                }

                public void setItemsurl(String itemsurl)
                {
                    this.itemsurl = itemsurl;
                }

                public String getItemsurl()
                {
                    return itemsurl;
                }

                public void setUrl(String url)
                {
                    this.url = url;
                }

                public String getUrl()
                {
                    return url;
                }
            }
        }
    }
}
