/*
 * Turns a list of commodity records into rows of youhui_commdity_item_layout, recycling row views
 * through a Holder stored in each view's tag. The adapter keeps a reference to the caller's list
 * rather than a copy, so rows redraw only after setList or notifyDataSetChanged. Each getView call
 * fills the text fields from one record and starts an asynchronous Glide load for its picture.
 */
package com.oemjiayin.adapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oemjiayin.bean.CommdityBean;
import com.valrotec.ui.GlideRoundTransform;
import com.valsavo.R;

/**
 * 商品列表：图片、平台标签、标题、平台价、券后优惠（itemfee - itemfee2）、销量。
 * setList() 换成调用方的列表（通常是同一个对象，已追加了新的一页）并刷新。
 */
public class CommdityAdapter extends BaseAdapter {

	private Context mContext;
	private Resources res;
	private ArrayList<CommdityBean.GoodData> list;

	public CommdityAdapter(Context context, ArrayList<CommdityBean.GoodData> list) {
		this.mContext = context;
		this.res = context.getResources();
		this.list = list;
	}

	public void setList(ArrayList<CommdityBean.GoodData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	/** 该位置的商品，位置越界时为 null */
	@Override
	public Object getItem(int position) {
		if (list == null || position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled view is offered; the Holder caches the seven
		// child lookups, so a scrolled-in row reuses them without calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.youhui_commdity_item_layout, parent, false);
			holder = new Holder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.youhui_goodslist_item_icon_iv);
			holder.ivLabel = (ImageView) convertView.findViewById(R.id.youhui_goodslist_item_label_iv);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.youhui_goodslist_item_title_tv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.youhui_goodslist_item_teal_price_tv);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.youhui_goodslist_item_discount_tv);
			holder.tvSales = (TextView) convertView.findViewById(R.id.youhui_goodslist_item_sales_tv);
			holder.ivBuy = (ImageView) convertView.findViewById(R.id.youhui_goodslist_item_buy_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CommdityBean.GoodData goods = list.get(position);
		holder.tvTitle.setText(goods.getTitle());
		// item_type 1 and 2 prepend a label string to the price. Every other value, 3 or unknown,
		// fills the jdprice format string with the price and uses the third label icon.
		switch (goods.getItem_type()) {
		case 1:
			holder.tvPrice.setText(res.getString(R.string.tmalllprice) + goods.getItemfee());
			holder.ivLabel.setBackgroundResource(R.drawable.icon_tm);
			break;
		case 2:
			holder.tvPrice.setText(res.getString(R.string.tbprice) + goods.getItemfee());
			holder.ivLabel.setBackgroundResource(R.drawable.icon_tb);
			break;
		default:
			holder.tvPrice.setText(String.format(res.getString(R.string.jdprice), goods.getItemfee()));
			holder.ivLabel.setBackgroundResource(R.drawable.icon_jd);
			break;
		}
		// Exact decimal subtraction of the two price strings: itemfee "19.90" and itemfee2 "9.90"
		// give 10.00, kept at two places with no binary rounding.
		BigDecimal discount = new BigDecimal(goods.getItemfee()).subtract(new BigDecimal(goods.getItemfee2()));
		holder.tvDiscount.setText(res.getString(R.string.fee_discount) + discount);
		holder.tvSales.setText(String.format(res.getString(R.string.sales_to_be), goods.getItemmsell()));
		holder.ivBuy.setBackgroundResource(goods.getIsjhs() == 1 || goods.getIstqg() == 1
				? R.drawable.icon_purchase : R.drawable.icon_buy);
		// The load uses the application context, so Glide does not tie the request to the
		// activity's lifecycle. commdity_default shows while the image loads and if the load
		// fails, and GlideRoundTransform is given 5.
		Glide.with(mContext.getApplicationContext())
				.load(goods.getItempic())
				.placeholder(R.drawable.commdity_default)
				.error(R.drawable.commdity_default)
				.transform(new GlideRoundTransform(mContext.getApplicationContext(), 5))
				.into(holder.ivIcon);
		return convertView;
	}

	private class Holder {
		ImageView ivIcon;
		ImageView ivLabel;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvDiscount;
		TextView tvSales;
		ImageView ivBuy;
	}
}
