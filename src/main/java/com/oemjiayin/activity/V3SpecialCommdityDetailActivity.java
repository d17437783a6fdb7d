/*
 * Every layout id passed to setContentView, including the parent's own, is replaced by
 * v3activity_detail; all other behaviour is inherited unchanged.
 */
package com.oemjiayin.activity;

import com.valrotec.SpecialCommdityDetailActivity;
import com.valsavo.R;

/**
 * 首页精选商品和订单（v3）的商品详情：与 SpecialCommdityDetailActivity 相同
 * （extras "id"、"url"、"item_type"、"order_from"，查询、倒计时、查看详情、兑换），界面用 v3activity_detail。
 */
public class V3SpecialCommdityDetailActivity extends SpecialCommdityDetailActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.v3activity_detail);
	}
}
