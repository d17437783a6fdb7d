/*
 * Gson target that ChargeBalanceActivity fills from its own {"info": [...]} object. It keeps desc,
 * name and remarks for each item.
 */
package com.valrotec.bean;

import java.util.List;

/**
 * 视频会员套餐：VideoInfo 含多个 VideoPackages（desc 内容, name 名称, remarks 说明）
 */
public class VideoPackageBean
{
    public static class VideoInfo
    {
        /**
         * Order matches the JSON array, and so the order of the listed cards.
         */
        private List<VideoPackages> info;

        public List<VideoPackages> getInfo()
        {
            return info;
        }
    }

    public static class VideoPackages
    {
        private String desc;
        private String name;
        private String remarks;

        public String getDesc()
        {
            return desc;
        }

        public String getName()
        {
            return name;
        }

        public String getRemarks()
        {
            return remarks;
        }
    }
}
