/*
 * Adapts a list of one party's call-log entries for display. Each row shows a relative date,
 * either a duration in seconds or a fixed label when the duration is zero, and a direction label.
 * A null list is treated as empty. The list can be swapped through the overload
 * notifyDataSetChanged(list).
 */
package com.valrotec.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrotec.CallLogData;
import com.valsavo.R;

import java.util.ArrayList;

public class CallLogDetailAdapter extends BaseAdapter{
	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		public TextView typeView;
		public TextView durationView;
		public TextView dateView;
	}
	 private Context activity=null;
	 private ArrayList<CallLogData> mList;
	 public CallLogDetailAdapter(ArrayList<CallLogData> pList, Context activity) {
		this.activity = activity;
	   this.mList = pList;
	}
    @Override
    public int getCount(){
        int count = 0;
        // A null list reports zero rows, so getView is never asked for a position.
        if(mList == null) {
            Log.e("test", "getCount 0");
            count = 0;
        } else {
            Log.e("test", "getCount =" + mList.size());
            count = mList.size();
        }
       return count;
    }

    @Override
    public Object getItem(int position){
        return mList==null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Log.e("test", "getView");
    	CallLogData callLogData = mList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.calllogdetail_item, null);
            holder.typeView= (TextView) convertView.findViewById(R.id.calllog_detail_from);
            holder.dateView = (TextView) convertView.findViewById(R.id.calllogdetail_item_date);
            holder.durationView = (TextView)convertView.findViewById(R.id.calllogdetail_item_duration);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // date must be a millisecond timestamp string, because parseLong throws on null or
        // non-numeric text. It is shown relative to now, in abbreviated form, with minute
        // resolution.
        Long dateValue = Long.parseLong(callLogData.date);
		holder.dateView.setText(DateUtils.getRelativeTimeSpanString(dateValue, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE));
        
        // A nonzero duration is shown in seconds followed by the unit string, e.g. 42 gives "42"
        // plus calllogdetail_sec. Zero shows calllog_call_wjt, the same string used below for
        // missed calls.
        if (callLogData.duration != 0) {
        	holder.durationView.setText(String.valueOf(callLogData.duration) + activity.getString(R.string.calllogdetail_sec));
		}
        else {
        	holder.durationView.setText(R.string.calllog_call_wjt);
		}
        // Only the incoming, outgoing and missed types set a label. Any other type, or an empty
        // type, leaves a recycled row's previous label in place.
        if (callLogData.type != null && !callLogData.type.equals("")) {
			int type = Integer.parseInt(callLogData.type);
			if (type == CallLog.Calls.INCOMING_TYPE) {
				holder.typeView.setText(activity.getString(R.string.calllog_type_in));
			} else if (type == CallLog.Calls.OUTGOING_TYPE) {
				holder.typeView.setText(activity.getString(R.string.calllog_type_out));
			} else if (type == CallLog.Calls.MISSED_TYPE) {
				holder.typeView.setText(activity.getString(R.string.calllog_call_wjt));
			}
		}

        return convertView;
    }
	
	public void notifyDataSetChanged(ArrayList<CallLogData> pList){
		mList = pList;
		// pList.size() is called before refreshing, so a null list throws here even though
		// getCount accepts null.
		Log.e("test", "mList size = " + mList.size());
		super.notifyDataSetChanged();
	}
}
