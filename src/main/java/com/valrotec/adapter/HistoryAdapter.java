/*
 * Shows search history strings in a list, one row per array entry with that entry as the row's
 * text. updataData swaps the whole array and asks the list to redraw.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavo.R;

/**
 * 搜索历史记录的Adapter
 */
public class HistoryAdapter extends BaseAdapter {
	private String[] mData;
	private Context mContext;

	public HistoryAdapter(Context context, String[] data) {
		mContext = context;
		mData = data;
	}

	public void updataData(String[] data) {
		mData = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is the array length, so an empty array yields zero rows.
		return mData.length > 0 ? mData.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row already carries its Holder as a tag, so inflation and view lookup happen
		// once per row view and only the text is rebound below.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.history_item_layout, parent, false);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.history_item_text_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String searchName = mData[position];
		holder.tvTitle.setText(searchName);
		return convertView;
	}

	private class Holder {
		TextView tvTitle;
		TextView tvSales;
		TextView tvBrands;
		ImageView mIvIcon;

		public TextView tvRealPrice;
		public TextView tvDiscount;

		public ImageView ivBuy;

	}

}
