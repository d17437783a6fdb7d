/*
 * Binds a list of card records to rows built from the item_card layout, keeping a holder in each
 * row's tag so recycled rows skip the view lookups. The list is held by reference and replaced
 * through setmList, which also asks the list to redraw. Each row is colored by the card's numeric
 * status. Its icon is chosen by finding the card's status text in the card_status string array.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotec.bean.CardDataBean.CardData;
import com.valsavo.R;

import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter {

	private ArrayList<CardData> mList;
	private LayoutInflater inflater;

	private Resources res;
	/**
	 * Status texts are loaded once from resources; a match at index i selects the drawable named
	 * icon_status followed by i + 1.
	 */
	private String[] card_status;
	private Context activity;

	public CardListAdapter(ArrayList<CardData> pList, Context activity) {
		this.activity = activity;
		mList = pList;
		card_status = activity.getResources()
				.getStringArray(R.array.card_status);
		inflater = LayoutInflater.from(activity);
		res = activity.getResources();
	}

	/**
	 * Replaces the held list without copying it and notifies observers so visible rows rebind;
	 * null is allowed and makes getCount return 0.
	 */
	public void setmList(ArrayList<CardData> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		if (mList == null) {
			Log.e("test", "getCount 0");
			size = 0;
		} else {
			Log.e("test", "getCount =" + mList.size());
			size = mList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("test", "getView");
		ViewHolder view_holder;
		// convertView is null only when no recycled row is available; only then is the layout
		// inflated and the four child views looked up once and stored in the tag.
		if (convertView == null) {
			view_holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_card, null);
			view_holder.card_name = (TextView) convertView
					.findViewById(R.id.card_name);
			view_holder.card_valid = (TextView) convertView
					.findViewById(R.id.card_valid);
			view_holder.card_type = (TextView) convertView
					.findViewById(R.id.card_type);
			view_holder.card_status = (ImageView) convertView
					.findViewById(R.id.card_status);
			convertView.setTag(view_holder);
		} else {
			view_holder = (ViewHolder) convertView.getTag();
		}
		CardData the_one = mList.get(position);

		// Status 1 uses black text with an orange type line, and any other value grays out all
		// three text views. Both branches set all three colors, so a recycled row never keeps the
		// previous card's colors.
		if (the_one.getStatus() == 1) {
			view_holder.card_name.setTextColor(res.getColor(R.color.black));
			view_holder.card_valid.setTextColor(res.getColor(R.color.black));
			view_holder.card_type.setTextColor(res.getColor(R.color.orange));
		} else {
			view_holder.card_name.setTextColor(res.getColor(R.color.gray));
			view_holder.card_valid.setTextColor(res.getColor(R.color.gray));
			view_holder.card_type.setTextColor(res.getColor(R.color.gray));
		}
		view_holder.card_name.setText(the_one.getName_desc());
		view_holder.card_valid.setText(res.getString(R.string.valid_until)
				+ the_one.getValid_time());
		view_holder.card_type.setText(the_one.getFlowrate());

		// 状态图标
		int size = card_status.length;
		for (int i = 0; i < size; i++) {
			// Every entry is compared, so a status text equal to card_status[2] loads
			// icon_status3. The drawable id is looked up by name in this app's package each time a
			// row is bound.
			if (the_one.getStatus_desc().equals(card_status[i])) {
				view_holder.card_status.setBackgroundResource(res.getIdentifier(
						"icon_status" + (i + 1), "drawable",
						activity.getPackageName()));
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView card_name;
		public TextView card_type;
		public ImageView card_status;
		public TextView card_valid;
	}
}
