/*
 * Binds contact records to rows that show name, phone number and area, with an avatar chosen by
 * row position. setList replaces the backing list and redraws. getView fills in a missing phone
 * number on the record itself before displaying it.
 */
package com.valrotec.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.greendao.KaguPhones;
import com.valsavo.R;

import java.util.List;

/**
 * 联系人的adapter
 */
public class MatchContactAdapter extends BaseAdapter {

	private List<KaguPhones> list;
	private LayoutInflater inflater;

	/**
	 * 联系人的adapter的构造方法
	 * 
	 * @param pList
	 *            适配器的数据源
	 * @param activity
	 *            所属的上下文
	 */
	public MatchContactAdapter(List<KaguPhones> pList, Activity activity) {
		list = pList;
		// The inflater is taken from the activity once and reused for every new row.
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * 为适配器设置新数据源 并且执行notifyDataSetChanged的操作
	 * 
	 * @param list
	 *            适配器中的数据
	 */
	public void setList(List<KaguPhones> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.contact_item, null);
			holder.tvAlpha = (TextView) convertView.findViewById(R.id.tv_letters);
			holder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tv_number);
			holder.rltAlpha = convertView.findViewById(R.id.linearLayout8);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
			holder.line = convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		KaguPhones info = list.get(position);
		// When no single number is set, the first '/'-separated entry of the number list is
		// written back to the record, so later binds of the same record skip this step; e.g.
		// "111/222" gives "111", and an empty list gives "".
		if (info.getPhoneNum() == null)
			if (info.getPhoneNumList().length() == 0) {
				info.setPhoneNum("");
			} else {
				info.setPhoneNum(info.getPhoneNumList().split("/")[0]);
			}
		// Both views are reset on every bind because recycled rows keep the visibility set for
		// their previous position; the first row also hides its divider line.
		holder.rltAlpha.setVisibility(View.GONE);
		holder.line.setVisibility(View.VISIBLE);
		if (position == 0) {
			holder.rltAlpha.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}

		holder.tvName.setText(info.getDisplayName());
		holder.tvPhoneNumber.setText(info.getPhoneNum());
		holder.tvArea.setText(info.getArea());
		// Rows 0 to 3 get contact_1 to contact_4 in turn, and every later row reuses contact_4.
		switch (position) {
		case 0:
			holder.ivPhone.setImageResource(R.drawable.contact_1);
			break;
		case 1:
			holder.ivPhone.setImageResource(R.drawable.contact_2);
			break;
		case 2:
			holder.ivPhone.setImageResource(R.drawable.contact_3);
			break;
		case 3:
			holder.ivPhone.setImageResource(R.drawable.contact_4);
			break;
		default:
			holder.ivPhone.setImageResource(R.drawable.contact_4);
			break;
		}
		return convertView;
	}

	private class Holder {
		TextView tvAlpha;
		ImageView ivPhone;
		TextView tvName;
		TextView tvPhoneNumber;
		View rltAlpha;
		TextView tvArea;
		View line;
	}

}
