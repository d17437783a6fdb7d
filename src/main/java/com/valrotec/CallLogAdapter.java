/*
 * Binds a list of CallLogData entries to latest_list_item rows for a list view, reusing row views
 * through a Holder kept in each view's tag. Each row shows a name and secondary text, a relative
 * call time and a direction icon. Its call button opens CallLogDetail for the entry's cleaned-up
 * number unless that number equals the number_private string. The list is held by reference and
 * replaced through notifyDataSetChanged(list); submitCall and switchToContactDetail open other
 * screens, the latter passing its values through static fields on Common.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavo.R;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {
	private ArrayList<CallLogData> arraylist;
	Activity mContext;
	private Resources res;

	/**
	 * The list is kept by reference, not copied. Any exception here is swallowed; for example, a
	 * null context throws at getResources, leaving res and the list null, so getCount reports 0.
	 */
	public CallLogAdapter(ArrayList<CallLogData> pCallLogDataList, Activity pContext) {

		try {

			mContext = pContext;
			res = mContext.getResources();
			arraylist = pCallLogDataList;
		} catch (Exception e) {

		}
	}

	/**
	 * Caches a row's child views so that getView looks each one up only once per inflated row, not
	 * on every bind.
	 */
	public class Holder {

		/** TextView number **/

		public TextView number;

		/** TextView name **/

		public TextView name;
		public TextView area;

		/** TextView date **/

		public TextView date;

		/** ImageView type **/

		public ImageView type;

		/** imageView mailButton **/

		public ImageView mailButton;

	}

	public int getCount() {

		// A null list counts as empty, so the list view shows no rows.
		return arraylist == null ? 0 : arraylist.size();

	}

	@Override
	public Object getItem(int position) {

		return arraylist == null ? null : arraylist.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CallLogData _CallLogData = arraylist.get(position);

		Holder _Holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.latest_list_item, null);

			_Holder = new Holder();

			_Holder.number = (TextView) convertView.findViewById(R.id.TextNumber);

			_Holder.name = (TextView) convertView.findViewById(R.id.TextName);

			_Holder.date = (TextView) convertView.findViewById(R.id.TextDuration);

			_Holder.type = (ImageView) convertView.findViewById(R.id.call_type_icon);

			_Holder.mailButton = (ImageView) convertView.findViewById(R.id.MailButton);

			_Holder.area = (TextView) convertView.findViewById(R.id.tv_area);

			convertView.setTag(_Holder);

		} else {

			_Holder = (Holder) convertView.getTag();

		}

		// With no contact name, the number goes in the name slot and the area goes in the number
		// slot, or the unknownarea string when the area is null or empty; with a name, the name
		// and number are shown as they are.
		if (_CallLogData.name == null || _CallLogData.name.equals("")) {

			if (_CallLogData.times > 1) {

				_Holder.name.setText(_CallLogData.number);

				if (_CallLogData.area != null && !"".equals(_CallLogData.area)) {
					_Holder.number.setText(_CallLogData.area);
				} else {
					_Holder.number.setText(res.getString(R.string.unknownarea));
				}

			} else {

				_Holder.name.setText(_CallLogData.number);

				if (_CallLogData.area != null && !"".equals(_CallLogData.area)) {
					_Holder.number.setText(_CallLogData.area);
				} else {
					_Holder.number.setText(res.getString(R.string.unknownarea));
				}

			}

		} else {

			if (_CallLogData.times > 1) {

				_Holder.name.setText(_CallLogData.name);

				_Holder.number.setText(_CallLogData.number);

			} else {

				_Holder.name.setText(_CallLogData.name);

				_Holder.number.setText(_CallLogData.number);

			}

		}

		// date is a string of epoch milliseconds, shown relative to now at minute resolution in
		// abbreviated form, so a call three minutes old shows a short "minutes ago" style phrase.
		if (_CallLogData.date != null && !_CallLogData.date.equals("")) {

			Long _LongDate = Long.parseLong(_CallLogData.date);

			_Holder.date.setText(DateUtils.getRelativeTimeSpanString(_LongDate, System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));

		} else {

			_Holder.date.setText("");

		}

		// type is parsed as a CallLog.Calls constant, and missed calls reuse the incoming icon. A
		// null or empty type hides the icon; a value matching none of the three cases keeps
		// whatever image the recycled view last showed.
		if (_CallLogData.type != null && !_CallLogData.type.equals("")) {

			final int type = Integer.parseInt(_CallLogData.type);
			_Holder.type.setVisibility(View.VISIBLE);

			if (type == CallLog.Calls.INCOMING_TYPE) {

				_Holder.type.setImageResource(R.drawable.ic_call_log_header_incoming_call);

			} else if (type == CallLog.Calls.OUTGOING_TYPE) {

				_Holder.type.setImageResource(R.drawable.ic_call_log_header_outgoing_call);

			} else if (type == CallLog.Calls.MISSED_TYPE) {

				_Holder.type.setImageResource(R.drawable.ic_call_log_header_incoming_call);

			}

		} else {

			_Holder.type.setVisibility(View.GONE);
		}

		// Common.analysePhoneNumber's result is stripped of dashes and spaces, so "555-01 23"
		// becomes "5550123" if that call returns it unchanged.
		final String _CallNumber = Common.analysePhoneNumber(_CallLogData.number).replace("-", "").replace(" ", "");
		final String _CallName = _CallLogData.name;
		final int itemType = _CallLogData.itemType;
		final int inPhone = _CallLogData.In_Phone;
		_Holder.mailButton.setImageResource(R.drawable.contact_21);
		// callBtn is looked up on every bind instead of being cached in Holder, and gets a new
		// listener each time, so a recycled row always opens the entry now bound to it.
		ImageView callBtn = (ImageView) convertView.findViewById(R.id.latest_btn_call);
		callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches open the same detail screen; itemType only changes what is logged.
				if (itemType == 0) {
					switchCallLogDetail(_CallName, _CallNumber, inPhone);
					Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f7\ufffd\u05a7\u04bb", "\ufffd\ufffd\u05b5\u03aa1");
				} else {
					switchCallLogDetail(_CallName, _CallNumber, inPhone);
					Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f7\ufffd\u05a7\ufffd\ufffd",
							"\ufffd\ufffd\u05b5\u03aa" + itemType);
				}
			}
		});
		return convertView;

	}

	/** switch to Call Log Detail **/
	private void switchCallLogDetail(String pName, String pNumber,int pInPhone) {

		// A number equal to the number_private string opens nothing and shows the app_net_tip1
		// message instead.
		if (pNumber.equals(mContext.getString(R.string.number_private))) {

			String _CharSeq = mContext.getString(R.string.app_net_tip1);

			Toast.makeText(mContext.getApplicationContext(), _CharSeq, 3000).show();

		} else {

			Intent _Intent = new Intent();

			_Intent.setClass(mContext, CallLogDetail.class);

			_Intent.putExtra("number", pNumber);

			_Intent.putExtra("name", pName);
			_Intent.putExtra("inphone", pInPhone);

			mContext.startActivity(_Intent);

		}

	}

	public void switchToContactDetail(String pCallName, String pCallNumber) {

		if (pCallNumber.equals(mContext.getString(R.string.number_private))) {
			String _CharSeq = mContext.getString(R.string.app_net_tip1);
			Toast.makeText(mContext, _CharSeq, 3000).show();
		} else {
			// ContactDetail receives the name and number through these static Common fields, not
			// intent extras, so they are set before startActivity.
			Common.iCallName = pCallName;
			Common.iCallNumber = pCallNumber;
			Intent _Intent = new Intent();
			_Intent.setClass(mContext, ContactDetail.class);
			mContext.startActivity(_Intent);
		}
	}

	/** submit Call **/

	public void submitCall() {

		// Common.iMyPhoneNumber must be non-null here; when it is empty, the app_tip_bangding
		// message is shown instead of opening CallWaitActivity.
		if (Common.iMyPhoneNumber.length() == 0) {

			Toast.makeText(mContext, R.string.app_tip_bangding, 3000).show();

		} else {

			Intent _Intent = new Intent();

			_Intent.setClass(mContext, CallWaitActivity.class);

			mContext.startActivity(_Intent);

		}

	}

	public void notifyDataSetChanged(ArrayList<CallLogData> pCallLogDataList) {

		// The held list is replaced before notifying, so the next getCount and getView calls read
		// the new one; passing null empties the view.
		arraylist = pCallLogDataList;

		super.notifyDataSetChanged();

	}
}
