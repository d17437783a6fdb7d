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

/**
 * Adapter for the order-history list. Each row is a SwipeItemLayout that wraps the order content
 * view and a delete view.
 */
public class V3SwipeAdapter extends BaseAdapter {
    private List<OrderHistoryBean.Data.GoodData> orders;
    private Context mContext;
    private Resources res;

    public V3SwipeAdapter(Context context, List<OrderHistoryBean.Data.GoodData> orders) {
        this.orders = orders;
        mContext = context;
        this.res = mContext.getResources();
    }

    public void updateData(List<OrderHistoryBean.Data.GoodData> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView still assume the list is non-null and
        // the position is in range.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // Both views are inflated with attachToRoot false because SwipeItemLayout becomes
            // their container, not the ListView.
            View deleteView = LayoutInflater.from(mContext).inflate(R.layout.test2, parent, false);// 删除布局
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.v3_order_history_item_layout, parent, false);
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
            // The holder goes on the wrapper, because the wrapper is what the ListView hands back
            // later as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Kept final so the delete listener below captures this row's item.
        final OrderHistoryBean.Data.GoodData goodData = orders.get(position);
        OrderHistoryBean.Data.GoodData.Goods goods = goodData.getGoods();

        Glide.with(mContext.getApplicationContext()).load(goods.getItempic()).centerCrop()
                .placeholder(R.drawable.commdity_default)
                .error(R.drawable.commdity_default)
                .into(holder.touxiangIv);

        holder.orderNumTv.setText(String.format(res.getString(R.string.order_sn), goodData.getOrderSn()));
        holder.titleTv.setText("      " + goods.getTitle() );
        // Only item_type 1 and 2 get their own label. Any other value takes the default branch.
        switch (goodData.getItem_type()) {
            case 1:
                holder.priceTv.setText(res.getString(R.string.tmalllprice) + goods.getItemfee());
                holder.mIvLabel.setBackgroundResource(R.drawable.icon_tm);
                break;
            case 2:
                holder.priceTv.setText(res.getString(R.string.tbprice) + goods.getItemfee());
                holder.mIvLabel.setBackgroundResource(R.drawable.icon_tb);
                break;
            default:
                holder.priceTv.setText(String.format(res.getString(R.string.jdprice), goods.getItemfee()));
                holder.mIvLabel.setBackgroundResource(R.drawable.icon_jd);
                break;
        }

        // The amount already discounted is itemfee minus itemfee2. For example, 19.90 - 15.50
        // shows 4.40.
        BigDecimal b1 = new BigDecimal(goods.getItemfee());
        BigDecimal b2 = new BigDecimal(goods.getItemfee2());
        BigDecimal cost = b1.subtract(b2);

        holder.discountTv.setText(String.format(res.getString(R.string.already_discounted_amount), cost));
        holder.castTv.setVisibility(View.GONE);
        // addTime is in seconds. The 1000L keeps the multiply in long: 1500000000 * 1000 would
        // overflow int.
        String dateToString = getDateToString(goodData.getAddTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
        holder.timeTv.setText(String.format(res.getString(R.string.order_time), dateToString));

        // The listener is replaced on every bind, so a recycled row deletes its current item and
        // not an earlier one.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteOrder(String.valueOf(goodData.getId()));
            }
        });
        return convertView;
    }

    /**
     * Sends a delete for one order. The list is not changed here; a refresh depends on the
     * EventBus post after success.
     */
    private void deleteOrder(String id) {

        try {
            String time = Long.toString(System.currentTimeMillis() / 1000);
            // The hashed string must list the same fields and values as the params sent below,
            // followed by time and Common.iKey. Change the params and this string together.
            String token = MD5.getMD5("act=delete"+"&agent_id="+Common.iAgentId+"&id="+id+"&mobile="+Common.iMyPhoneNumber + time + Common.iKey );
            // tag(this) lets requests started here be cancelled by this adapter as tag. NO_CACHE
            // means a delete result is never read from cache.
            OkGo.<String>post(Common.BASEURL + "/api/v1/exchange").tag(this).cacheKey("commdityList")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("mobile",Common.iMyPhoneNumber)
                    .params("act","delete")
                    .params("id",String.valueOf(id))
                    .params("agent_id",Common.iAgentId)
                    .params("time",time)
                    .params("token",token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String body = response.body();
                                JSONObject jsonObject = new JSONObject(body);
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                // "000000" means success. Either way the server's msg is shown.
                                if (code.equals("000000")) {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    // ShangchengMessageBean(0) tells subscribers to reload. This
                                    // adapter's list is not edited locally.
                                    EventBus.getDefault().post(new ShangchengMessageBean(0));
                                }else {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            String body = response.body();
                        }
                    });

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    // long类型转成日期格式字符串
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    class ViewHolder {
        ImageView typeIv;
        public ImageView touxiangIv;
        public TextView timeTv;
        ImageView moreBtn;
        TextView priceTv;
        TextView discountTv;
        public TextView castTv;
        TextView titleTv;
        public TextView orderNumTv;
        public RelativeLayout moreRl;
        public RelativeLayout deleteIv;
        public ImageView mIvLabel;
    }
}
