/*
 * Holds a parsed commodity list response for Gson, which fills the private fields by reflection,
 * so each field name or SerializedName must match its JSON key. Only getters are exposed, so the
 * rest of the app can only read these objects. A key absent from the JSON leaves object fields
 * null and int fields 0.
 */
package com.oemjiayin.bean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 商城商品列表的返回：{code, msg, data:{goods:{data:[商品], current_page}, model:[排行], data:[商品]}}。
 * 列表和分类接口的商品在 data.goods.data，咚咚抢接口的商品在 data.data。
 */
public class CommdityBean {

	private String code;
	private String msg;
	private Data data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private Goods goods;
		private List<Model> model;
		private ArrayList<GoodData> data;

		public Goods getGoods() {
			return goods;
		}

		public List<Model> getModel() {
			return model;
		}

		public ArrayList<GoodData> getData() {
			return data;
		}

		public static class Goods {
			private ArrayList<GoodData> data;
			/**
			 * Either current_page or currentPage is accepted from the JSON; when neither is
			 * present the page stays 0.
			 */
			@SerializedName(value = "current_page", alternate = {"currentPage"})
			private int currentPage;

			public ArrayList<GoodData> getData() {
				return data;
			}

			public int getCurrentPage() {
				return currentPage;
			}
		}

		/** 排行榜入口：名称、图片，点击按 url/method 打开分类页 */
		public static class Model {
			private String url;
			private String method;
			private String name;
			private String picture;

			public String getUrl() {
				return url;
			}

			public String getMethod() {
				return method;
			}

			public String getName() {
				return name;
			}

			public String getPicture() {
				return picture;
			}
		}
	}

	/** 一件商品；item_type 1 天猫，2 淘宝，3 京东 */
	public static class GoodData {
		private int id;
		private String url;
		private int item_type;
		private int istmall;
		private String title;
		private String itempic;
		/**
		 * Prices arrive as strings, and CommdityAdapter passes them to BigDecimal, so they must be
		 * plain decimal numbers.
		 */
		private String itemfee;
		private String itemfee2;
		private int itemmsell;
		/**
		 * isjhs and istqg are 0/1 flags; either one being 1 switches the list's buy icon to the
		 * purchase icon.
		 */
		private int isjhs;
		private int istqg;

		public int getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public int getItem_type() {
			return item_type;
		}

		public int getIstmall() {
			return istmall;
		}

		public String getTitle() {
			return title;
		}

		public String getItempic() {
			return itempic;
		}

		public String getItemfee() {
			return itemfee;
		}

		public String getItemfee2() {
			return itemfee2;
		}

		public int getItemmsell() {
			return itemmsell;
		}

		public int getIsjhs() {
			return isjhs;
		}

		public int getIstqg() {
			return istqg;
		}
	}
}
