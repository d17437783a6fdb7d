/*
 * Shows order history records as rows that pair an order content view with a delete view inside a
 * SwipeItemLayout. getView binds the image, order number, price by item type, discount and time,
 * and wires the delete view to deleteOrder. deleteOrder posts a signed request and, on success,
 * broadcasts ShangchengMessageBean(0) over EventBus; the adapter's own list changes only through
 * updateData.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valrotec.Common;
import com.valrotec.bean.OrderHistoryBean;
import com.valrotec.bean.ShangchengMessageBean;
import com.valrotec.ui.SwipeItemLayout;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeAdapter extends BaseAdapter {
	private List<OrderHistoryBean.Data.GoodData> orders;
	private Context mContext;
	private Resources res;

	public SwipeAdapter(Context context, List<OrderHistoryBean.Data.GoodData> orders) {
		this.orders = orders;
		this.mContext = context;
		res = mContext.getResources();
	}

	public void updateData(List<OrderHistoryBean.Data.GoodData> orders) {
		this.orders = orders;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Two layouts are inflated for each new row and their child views are looked up before
			// both are wrapped, because the holder is then stored as the tag of the
			// SwipeItemLayout that is returned to the list.
			View deleteView = LayoutInflater.from(mContext).inflate(R.layout.test2, parent, false);
			final View contentView = LayoutInflater.from(mContext).inflate(R.layout.order_history_item_layout, parent,
					false);
			holder = new ViewHolder();
			holder.touxiangIv = (ImageView) contentView.findViewById(R.id.youhui_goodslist_item_icon_iv);
			holder.orderNumTv = (TextView) contentView.findViewById(R.id.order_list_order_num_tv);
			holder.titleTv = (TextView) contentView.findViewById(R.id.youhui_goodslist_item_title_tv);
			holder.priceTv = (TextView) contentView.findViewById(R.id.youhui_goodslist_item_teal_price_tv);
			holder.discountTv = (TextView) contentView.findViewById(R.id.order_list_discount_tv);
			holder.castTv = (TextView) contentView.findViewById(R.id.order_list_cast_tv);
			holder.timeTv = (TextView) contentView.findViewById(R.id.youhui_goodslist_item_discount_tv);
			holder.deleteIv = (RelativeLayout) deleteView.findViewById(R.id.log_delete_iv);
			holder.mIvLabel = (ImageView) contentView.findViewById(R.id.youhui_goodslist_item_label_iv);
			convertView = new SwipeItemLayout(contentView, deleteView, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderHistoryBean.Data.GoodData data = orders.get(position);
		OrderHistoryBean.Data.GoodData.Goods goods = data.getGoods();
		Glide.with(mContext.getApplicationContext()).load(goods.getItempic())
				.centerCrop().placeholder(R.drawable.commdity_default).error(R.drawable.commdity_default)
				.into(holder.touxiangIv);
		holder.orderNumTv.setText(String.format(res.getString(R.string.order_sn), data.getOrderSn()));
		holder.orderNumTv.getPaint().setFakeBoldText(true);
		holder.titleTv.setText(goods.getTitle());
		switch (data.getItem_type()) {
		case 1:
			// 天猫
			holder.priceTv.setText(res.getString(R.string.tmalllprice) + goods.getItemfee());
			holder.mIvLabel.setBackgroundResource(R.drawable.taobaoshopcelltm);
			break;

		case 2:
			// 淘宝
			holder.priceTv.setText(res.getString(R.string.tbprice) + goods.getItemfee());
			holder.mIvLabel.setBackgroundResource(R.drawable.taobaoshopcelltb);
			break;

		// Any item type other than 1 or 2, including 0, uses the jdprice format and icon_jd_label.
		default:
			holder.priceTv.setText(String.format(res.getString(R.string.jdprice), goods.getItemfee()));
			holder.mIvLabel.setBackgroundResource(R.drawable.icon_jd_label);
			break;
		}
		// The discount is itemfee minus itemfee2 as BigDecimal, passed twice to the
		// discount_amount template; e.g. 30 and 25 fill both slots with 5.
		BigDecimal fee1 = new BigDecimal(goods.getItemfee());
		BigDecimal fee2 = new BigDecimal(goods.getItemfee2());
		BigDecimal quanliuzi = fee1.subtract(fee2);
		holder.discountTv.setText(
				String.format(res.getString(R.string.discount_amount), quanliuzi, quanliuzi));
		// The cost text is hidden on every bind, so this adapter never shows it.
		holder.castTv.setVisibility(View.GONE);
		// addTime is taken as seconds and scaled to milliseconds. The long literal makes the
		// product long, so a value such as 1,600,000,000 becomes 1,600,000,000,000 instead of
		// overflowing int arithmetic.
		String time = getDateToString(data.getAddTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
		holder.timeTv.setText(String.format(res.getString(R.string.order_time),time));
		// A new listener is set on each bind, so a recycled delete view acts on the order now
		// shown; the final data captured here supplies its id.
		holder.deleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteOrder(String.valueOf(data.getId()));
			}
		});

		return convertView;
	}
	private void deleteOrder(String id) {
		try {
			// The timestamp is in whole seconds and is used both inside the signed string and as
			// the time parameter, so both must hold the same value.
			String time = Long.toString((System.currentTimeMillis() / 1000));
			// The signed string lists act, agent_id, id and mobile as query pairs, then appends
			// the time and Common.iKey with no separator; its MD5 is sent as token. Changing any
			// parameter means changing this string to match.
			String sign = "act=delete&agent_id=" + Common.iAgentId + "&id=" + id + "&mobile="
					+ Common.iMyPhoneNumber + time + Common.iKey;
			String token = MD5.getMD5(sign);

			// The request is tagged with the adapter so OkGo can cancel it by that tag.
			OkGo.<String>post(Common.BASEURL + "/api/v1/exchange")//
					.tag(this)//
					.cacheKey("commdityList")//
					.cacheMode(CacheMode.NO_CACHE)//
					.params("mobile", Common.iMyPhoneNumber)//
					.params("act", "delete")//
					.params("id", String.valueOf(id))//
					.params("agent_id", Common.iAgentId)//
					.params("time", time)//
					.params("token", token)//
					.execute(new StringCallback() {
						@Override
						public void onSuccess(Response<String> response) {
							try {
								String s = response.body();
								JSONObject jsonObject = new JSONObject(s);
								String code = jsonObject.getString("code");
								String msg = jsonObject.getString("msg");

								// Only code "000000" posts the EventBus message, and both branches
								// show the server's msg as a toast. A missing code or msg field
								// ends in a JSONException, which is only printed.
								if (code.equals("000000")) {
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

									EventBus.getDefault().post(new ShangchengMessageBean(0));
								} else {
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							String s = response.body();

						}
					});

		} catch (NoSuchAlgorithmException e) {
			// MD5.getMD5 declares NoSuchAlgorithmException; if it is thrown, no request is sent.
			e.printStackTrace();
		}
	}

	class ViewHolder {
		public ImageView touxiangIv;
		public TextView orderNumTv;
		TextView titleTv;
		TextView priceTv;
		TextView discountTv;
		ImageView typeIv;
		public TextView castTv;
		public TextView timeTv;
		public RelativeLayout deleteIv;
		ImageView moreBtn;
		public RelativeLayout moreRl;
		public ImageView mIvLabel;
	}
	/**
	 * 从毫秒值转换成制定格式时间
	 *
	 * @param milSecond 毫秒值
	 * @param pattern   时间格式
	 * @return 转换成指定格式时间
	 */

	public static String getDateToString(long milSecond, String pattern) {

		// Formats in the default time zone and locale, with a new SimpleDateFormat for each call,
		// so no formatter instance is shared; e.g. 0 ms with pattern yyyy-MM-dd gives 1970-01-01
		// in UTC.
		Date date = new Date(milSecond);

		SimpleDateFormat format = new SimpleDateFormat(pattern);

		return format.format(date);

	}

}
