/*
 * Displays purchased course records from item_course_history, one row per record, with a holder
 * cached in each row's tag. setCourse_data replaces the held list and notifies observers so the
 * rows rebind. Order number and order time are inserted into format strings from resources, while
 * prices are shown as given.
 */
package com.valrotec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrotec.bean.CourseHistoryBean;
import com.valrotec.bean.CourseHistoryBean.Data.CourseHistory;
import com.valsavo.R;

import java.util.ArrayList;

public class CourseHistoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must be non-null, because getCount and getView call it directly. It is held by reference, so
	 * changes made to it elsewhere show up the next time rows are bound.
	 */
	private ArrayList<CourseHistory> course_data;
	private LayoutInflater inflater;
	private Resources res;

	public CourseHistoryAdapter(Context context,
			ArrayList<CourseHistoryBean.Data.CourseHistory> course_data2) {
		mContext = context;
		course_data = course_data2;
		inflater = LayoutInflater.from(mContext);
		res = context.getResources();
	}

	public ArrayList<CourseHistoryBean.Data.CourseHistory> getCourse_data() {
		return course_data;
	}

	public void setCourse_data(
			ArrayList<CourseHistoryBean.Data.CourseHistory> course_data) {
		this.course_data = course_data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return course_data.size();
	}

	@Override
	public Object getItem(int position) {
		return course_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = inflater.inflate(R.layout.item_course_history,
					parent, false);
			holder.course_title = (TextView) convertView
					.findViewById(R.id.course_title);
			holder.course_introduce = (TextView) convertView
					.findViewById(R.id.course_introduce);
			holder.course_order_time = (TextView) convertView
					.findViewById(R.id.course_order_time);
			holder.course_sn = (TextView) convertView
					.findViewById(R.id.course_sn);
			holder.course_price = (TextView) convertView
					.findViewById(R.id.course_price);
			holder.course_old_price = (TextView) convertView
					.findViewById(R.id.course_old_price);
			// Strike-through is applied once, when the row view is created; recycled rows keep it,
			// so binding does not set it again.
			holder.course_old_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);// 删除线
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CourseHistory course = course_data.get(position);

		holder.course_title.setText(course.getTitle());
		holder.course_introduce.setText(course.getIntroduce());
		// String.format puts the order number into the order_sn resource text; if that text has no
		// matching placeholder the extra argument is ignored and the number does not appear.
		holder.course_sn.setText(String.format(
				res.getString(R.string.order_sn), course.getOrder_sn()));
		// Both price fields are shown exactly as received, without passing through a format
		// resource.
		holder.course_price.setText(course.getPrice());
		holder.course_old_price.setText(course.getOld_price());
		// Same pattern as the order number, using the add time and the order_time resource.
		holder.course_order_time.setText(String.format(
				res.getString(R.string.order_time), course.getAdd_time()));

		return convertView;
	}

	private class Holder {
		public TextView course_title;
		public TextView course_old_price;
		public TextView course_price;
		public TextView course_introduce;
		public TextView course_sn;
		public TextView course_order_time;
	}
}
