/*
 * Gson target that ChargeBalanceActivity fills from its own {"info": [...]} object. Keys of each
 * item that have no matching field, such as name, are dropped.
 */
package com.valrotec.bean;

import java.util.List;

/**
 * 流量套餐：FlowrateType 含多个 PackageDetail（desc 内容, remarks 说明）
 */
public class FlowratePackageBean
{
    public static class FlowrateType
    {
        /**
         * Order matches the JSON array, which is the order the cards were listed in.
         */
        private List<PackageDetail> info;

        public List<PackageDetail> getInfo()
        {
            return info;
        }
    }

    public static class PackageDetail
    {
        private String desc;
        private String remarks;

        public String getDesc()
        {
            return desc;
        }

        public String getRemarks()
        {
            return remarks;
        }
    }
}
