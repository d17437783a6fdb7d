/*
 * Adapts the recent-calls list. Each row shows a name or number, a second line with the number,
 * the area or a fixed fallback text, a relative date, a direction icon and a call button. The call
 * button opens CallLogDetail with the row's name, cleaned number and In_Phone value, unless the
 * number is the private-number string, in which case a toast appears instead. The adapter also
 * offers switchToContactDetail and submitCall, which navigate through static fields on Common. The
 * list can be swapped through notifyDataSetChanged(list).
 */
package com.valrotec.adapter;

import android.app.Activity;
import android.content.Intent;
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

import com.valrotec.CallLogData;
import com.valrotec.CallLogDetail;
import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.ContactDetail;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.utils.LogUtil;
import com.valsavo.R;

import java.util.ArrayList;

public class CallLogWithHeadAdapter extends BaseAdapter {

	Activity mContext;                                
	private ArrayList<CallLogData> arraylist;
	private AbSlidingPlayView headView;
	
	public CallLogWithHeadAdapter(ArrayList<CallLogData> pCallLogDataList, Activity pContext){
		this.mContext = pContext;
		arraylist = pCallLogDataList;
	}

	/**
	 * Stores the banner view and refreshes the list.
	 */
	public void setHeadView(AbSlidingPlayView head_view) {
		headView = head_view;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return arraylist==null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return arraylist==null ? null : arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The framework only asks for positions below getCount, so the list is non-null whenever
		// this runs.
		final CallLogData callLogData = arraylist.get(position);
		Holder holder;
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.latest_list_item, null);
			holder.number=(TextView)convertView.findViewById(R.id.TextNumber);
			holder.name = (TextView)convertView.findViewById(R.id.TextName);
			holder.date = (TextView)convertView.findViewById(R.id.TextDuration);
			holder.type = (ImageView)convertView.findViewById(R.id.call_type_icon);
			holder.mailButton = (ImageView)convertView.findViewById(R.id.MailButton);
			holder.area = (TextView) convertView.findViewById(R.id.tv_area);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A row with a name shows the name above the number. The times count leads to the same
		// output in both branches.
		if (callLogData.name != null && !callLogData.name.equals("")) {
			if (callLogData.times > 1) {
				holder.name.setText(callLogData.name);
				holder.number.setText(callLogData.number);
			} else {
				holder.name.setText(callLogData.name);
				holder.number.setText(callLogData.number);
			}
		} else {
			if (callLogData.times > 1) {
				holder.name.setText(callLogData.number);
				if (callLogData.area!=null && !"".equals(callLogData.area)) {
					holder.number.setText(callLogData.area);
				}else {
					holder.number.setText("\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}else {
				holder.name.setText(callLogData.number);
				if (callLogData.area!=null && !"".equals(callLogData.area)) {
					holder.number.setText(callLogData.area);
				}else {
					holder.number.setText("\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}
		}
		// An empty date clears the text, so a recycled row never keeps an old date.
		if (callLogData.date != null && !callLogData.date.equals("")) {
			Long dateValue = Long.parseLong(callLogData.date);
			holder.date.setText(DateUtils.getRelativeTimeSpanString(dateValue, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE));
		} else {
			holder.date.setText("");
		}

		// Missed calls use the same icon as incoming calls. A type outside the three known values
		// keeps the icon visible with whatever image the recycled row had.
		if (callLogData.type != null && !callLogData.type.equals("")) {
			int type = Integer.parseInt(callLogData.type);
			holder.type.setVisibility(View.VISIBLE);
			if (type == CallLog.Calls.INCOMING_TYPE) {
				holder.type.setImageResource(R.drawable.ic_call_log_header_incoming_call);
			} else if (type == CallLog.Calls.OUTGOING_TYPE) {
				holder.type.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
			} else if (type == CallLog.Calls.MISSED_TYPE) {
				holder.type.setImageResource(R.drawable.ic_call_log_header_incoming_call);
			}
		} else {
			holder.type.setVisibility(View.GONE);
		}

		// Dashes and spaces are removed from the analysed number, e.g. "12-34 56" becomes
		// "123456".
		final String callNumber = Common.analysePhoneNumber(callLogData.number).replace("-", "").replace(" ", "");
		final String callName = callLogData.name;
		final int itemType = callLogData.itemType;
		final int In_Phone = callLogData.In_Phone;
		holder.mailButton.setImageResource(R.drawable.contact_21);
		// The call button is looked up on every bind and its listener is replaced, so it always
		// captures this row's values rather than those of an earlier row that used the same view.
		ImageView buttonCall = (ImageView)convertView.findViewById(R.id.latest_btn_call);
		buttonCall.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Both branches make the same call and differ only in the log text.
				if (itemType == 0) {
					switchCallLogDetail(callName, callNumber, In_Phone);
					Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f7\ufffd\u05a7\u04bb", "\ufffd\ufffd\u05b5\u03aa1");
				} else {
					switchCallLogDetail(callName, callNumber,In_Phone);
					Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f7\ufffd\u05a7\ufffd\ufffd", "\ufffd\ufffd\u05b5\u03aa"+itemType);
				}
			}
		});
		
		Log.e("test", "adapter index = "+position);
		return convertView;
	}

	 private void switchCallLogDetail(String pName, String pNumber, int pInPhone){
	     // The private-number check compares against the cleaned number passed in, so the resource
	     // string must match it exactly after dashes and spaces are removed.
	     if (pNumber.equals(mContext.getString(R.string.number_private))) {
	         String tip = mContext.getString(R.string.app_net_tip1);
	         Toast.makeText(mContext.getApplicationContext(), tip, 3000).show();
	     } else{
	         Intent intent = new Intent();
		     intent.setClass(mContext, CallLogDetail.class);
		     intent.putExtra("number", pNumber);
		     intent.putExtra("name", pName);
		     intent.putExtra("inphone",pInPhone);
		     mContext.startActivity(intent);
	     }
   }
	/**
	 * Passes the contact through the static Common.iCallName and Common.iCallNumber fields rather
	 * than intent extras, overwriting whatever they held before.
	 */
	public void switchToContactDetail(String pCallName, String pCallNumber) {
        if (pCallNumber.equals(mContext.getString(R.string.number_private))) {
            String tip = mContext.getString(R.string.app_net_tip1);
            Toast.makeText(mContext, tip, 3000).show();
        } else{
            Common.iCallName = pCallName;
            Common.iCallNumber = pCallNumber;
            Intent intent = new Intent();
            intent.setClass(mContext, ContactDetail.class);
            mContext.startActivity(intent);
        }
    }

    public void submitCall(){
        // An empty Common.iMyPhoneNumber shows the binding tip and opens nothing. Otherwise
        // CallWaitActivity starts with no extras.
        if (Common.iMyPhoneNumber.length() == 0){
            Toast.makeText(mContext, R.string.app_tip_bangding, 3000).show();
            return;
        } else{
            Intent intent = new Intent();
            intent.setClass(mContext, CallWaitActivity.class);
            mContext.startActivity(intent);
        }
    }

	
	public void notifyDataSetChanged(ArrayList<CallLogData> pCallLogDataList){
		// The size is logged before the list is assigned, so a null list throws here and the
		// adapter keeps its old data.
		LogUtil.e(pCallLogDataList.size()+"  mCallLogAdapter");
		arraylist = pCallLogDataList;
		super.notifyDataSetChanged();
	}
	public class Holder{
		 public TextView name;
	     public TextView number;
	     public TextView date;
	     public TextView area;
	     public ImageView type;
	     public ImageView mailButton;
	}
}
