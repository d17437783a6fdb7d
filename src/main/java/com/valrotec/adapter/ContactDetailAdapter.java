/*
 * Lists phone number strings, one row each, with a button that opens an SMS compose screen
 * addressed to that row's number. The adapter is its own click listener: each bind stores the row
 * position on the button as a string tag, and onClick reads it back to pick the number from the
 * current list.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsavo.R;

import java.util.ArrayList;

public class ContactDetailAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<String> mPhoneNum;

	private Context mContext;

	public ContactDetailAdapter(Context context, ArrayList<String> phoneNum) {
		this.mPhoneNum = phoneNum;
		this.mContext = context;

	}

	public void updateData(ArrayList<String> phoneNum) {
		mPhoneNum = phoneNum;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPhoneNum != null ? mPhoneNum.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPhoneNum.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_show_num_item_layout,
					parent, false);
			vh = new ViewHolder();
			vh.phoneNumTv = (TextView) convertView.findViewById(R.id.contact_detail_number_no);
			vh.sendSmsIbtn = (ImageButton) convertView.findViewById(R.id.contact_detail_sms_normal);
			convertView.setTag(vh);
			// Registered once per inflated row; one listener serves every row because the position
			// comes from the tag.
			vh.sendSmsIbtn.setOnClickListener(this);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind so a recycled button points at its new row; a view reused for
		// row 7 now carries "7".
		vh.sendSmsIbtn.setTag(R.id.contact_detail_sms_normal, "" + position);
		vh.phoneNumTv.setText(mPhoneNum.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView phoneNumTv;
		ImageButton sendSmsIbtn;
	}

	@Override
	public void onClick(View arg0) {
		int position = Integer.parseInt(arg0.getTag(R.id.contact_detail_sms_normal).toString());
		// The number is placed in an smsto URI, which ACTION_SENDTO uses as the message recipient.
		Uri smsToUri = Uri.parse("smsto:" + mPhoneNum.get(position));
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mContext.startActivity(intent);
	}
}
