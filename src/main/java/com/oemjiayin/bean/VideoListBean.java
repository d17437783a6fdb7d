/*
 * Holds one entry per video line behind read-only getters; VideoListAdapter shows a null data list
 * as an empty grid.
 */
package com.oemjiayin.bean;

import java.util.List;

/**
 * 视频线路列表的返回：{data:[{id, name, url, regex, img}]}。
 */
public class VideoListBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String id;
		private String name;
		private String url;
		private String regex;
		private String img;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getRegex() {
			return regex;
		}

		public String getImg() {
			return img;
		}
	}
}
