/*
 * Lists goods records as product rows with title, price, discount, sales text and an image loaded
 * by Glide. The price label depends on getIstmall, and item type 3 then overrides both the price
 * text and the label. updataData appends to the current list while setList replaces it; both
 * trigger a redraw.
 */
package com.valrotec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrotec.CallLogData;
import com.valrotec.bean.SearchCommdityBeans;
import com.valrotec.ui.GlideRoundTransform;
import com.valsavo.R;

import java.math.BigDecimal;
import java.util.List;

public class SearchCommdityAdapters extends BaseAdapter{
	private Context mContext;
	private List<SearchCommdityBeans.Data.GoodData> list;
	public List<CallLogData> mlistSelect;
	private Resources res;
	private LayoutInflater inflater;
	public SearchCommdityAdapters(Context mContext,List<SearchCommdityBeans.Data.GoodData> items) {
		super();
		this.mContext = mContext;
		this.list = items;
		// Resources are kept for building the price, discount and sales strings in getView.
		res = mContext.getResources();
	}
	public void updataData(List<SearchCommdityBeans.Data.GoodData> data) {
		 // Appends in place rather than replacing, so the list given to the constructor or setList
		 // must support addAll and is itself modified.
		 this.list.addAll(data);
		this.notifyDataSetChanged();
	}
	
	public List<SearchCommdityBeans.Data.GoodData> getList()
    {
        return list;
    }
	public void setList(List<SearchCommdityBeans.Data.GoodData> data)
    {
		this.list = data;
        notifyDataSetChanged();
    }
    @Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return  list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    Holder holder ;
		// A recycled row reuses the Holder stored in its tag; only a new row is inflated and has
		// its views looked up.
		if(convertView==null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_homepage_product, parent,false);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.youhui_goodslist_item_title_tv);
			holder.tvSales = (TextView) convertView
					.findViewById(R.id.youhui_goodslist_item_sales_tv);
			holder.tvRealPrice = (TextView) convertView
					.findViewById(R.id.youhui_goodslist_item_teal_price_tv);
			holder.tvDiscount = (TextView) convertView
					.findViewById(R.id.youhui_goodslist_item_discount_tv);
			holder.mIvIcon = (ImageView) convertView
					.findViewById(R.id.youhui_goodslist_item_icon_iv);
			holder.mIvLabel = (ImageView) convertView
					.findViewById(R.id.youhui_goodslist_item_label_iv);
			holder.ivBuy = (ImageView) convertView
					.findViewById(R.id.youhui_goodslist_item_buy_iv);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		SearchCommdityBeans.Data.GoodData goodsData = list.get(position);
		holder.tvTitle.setText(goodsData.getTitle());
		
		// An istmall value of 0 selects the tbprice prefix and the taobaoshopcelltb label; any
		// other value selects tmalllprice and taobaoshopcelltm.
		if (goodsData.getIstmall() == 0)
		{
			holder.tvRealPrice.setText(res.getString(R.string.tbprice)
					+ goodsData.getItemfee());
			holder.mIvLabel.setBackgroundResource(R.drawable.taobaoshopcelltb);
		}
		else
		{
			holder.tvRealPrice.setText(res.getString(R.string.tmalllprice)
					+ goodsData.getItemfee());
			holder.mIvLabel.setBackgroundResource(R.drawable.taobaoshopcelltm);
		}
		// The discount shown is itemfee minus itemfee2, computed as BigDecimal; e.g. itemfee 30
		// and itemfee2 25 display the fee_discount text followed by 5.
		BigDecimal fee1 = new BigDecimal(goodsData.getItemfee());
		BigDecimal fee2 = new BigDecimal(goodsData.getItemfee2());
		BigDecimal quanliuzi = fee1.subtract(fee2);
		
		holder.tvDiscount.setText(res.getString(R.string.fee_discount)
				+ quanliuzi);
		
		// The application context is given to Glide rather than the row's context. The image is
		// center-cropped, passed through GlideRoundTransform with 15, and shows commdity_default
		// while loading or on failure.
		Glide.with(mContext.getApplicationContext())
				.load(goodsData.getItempic())
				.centerCrop()
				.placeholder(R.drawable.commdity_default)
				.error(R.drawable.commdity_default)
				.transform(new GlideRoundTransform(mContext.getApplicationContext(), 15))
				.into(holder.mIvIcon);
		if (goodsData.getIsjhs() == 1 || goodsData.getIstqg() == 1)
		{
			holder.ivBuy.setBackgroundResource(R.drawable.icon_purchase);
		}
		else
		{
			holder.ivBuy.setBackgroundResource(R.drawable.icon_buy);
		}
		
		// This runs after the istmall branch, so for item type 3 the price text and label set
		// there are replaced by the jdprice format and icon_jd_label. Sales text uses remain_to_be
		// for type 3 and sales_to_be for every other type.
		switch (goodsData.getItem_type()) {
		case 3:
			holder.tvRealPrice.setText(String.format(res.getString(R.string.jdprice), goodsData.getItemfee()));
			holder.mIvLabel.setBackgroundResource(R.drawable.icon_jd_label);
			holder.tvSales.setText(String.format(res.getString(R.string.remain_to_be), goodsData.getItemmsell()));
			break;
		default:
			holder.tvSales.setText(String.format(res.getString(R.string.sales_to_be), goodsData.getItemmsell()));
			break;
		}
		holder.ivBuy.setBackgroundResource(R.drawable.icon_purchase);
		return convertView;
	}

	private class Holder
	{
		TextView tvTitle;
		TextView tvSales;
		TextView tvBrands;
		ImageView mIvIcon;
		ImageView mIvLabel;
		
		public TextView tvRealPrice;
		public TextView tvDiscount;
		
		public ImageView ivBuy;
	
	}
	
}
