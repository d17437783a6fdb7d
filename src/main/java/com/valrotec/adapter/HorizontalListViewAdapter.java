/*
 * List adapter over the model list of a product response. Each cell gets the model name as text
 * and its picture loaded through Glide, using the view-holder pattern for recycled cells.
 */
package com.valrotec.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oemjiayin.bean.CommdityBean;
import com.valsavo.R;

/**
 * 商城排行入口（金刚区）：每格是排行的图片和名称，顺序同 model 列表。
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommdityBean.Data.Model> models;

	/**
	 * The list is kept by reference; changes show after notifyDataSetChanged.
	 */
	public HorizontalListViewAdapter(Context context, List<CommdityBean.Data.Model> models) {
		this.mContext = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before data arrives.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated with the parent for layout params but not attached; recycled
		// cells reuse the Holder stored as their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hor_list_item, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.hor_list_item_icon_iv);
			holder.name = (TextView) convertView.findViewById(R.id.hor_list_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommdityBean.Data.Model model = models.get(position);
		holder.name.setText(model.getName());
		// Glide loads into the reused ImageView, which replaces any earlier request still bound to
		// that view.
		Glide.with(mContext).load(model.getPicture()).into(holder.icon);
		return convertView;
	}

	private class Holder {
		ImageView icon;
		TextView name;
	}
}
