/*
 * Displays purchasable courses from item_course with title, introduction, lesson time, current
 * price, struck-through old price, a remaining-stock line and a cover image. Both prices go
 * through the money format string. The stock line is built from the remaining format string and
 * colored red from a fixed offset to its end. Cover images load asynchronously through Glide, and
 * setCourse_data replaces the held list and notifies observers.
 */
package com.valrotec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrotec.bean.CourseBean;
import com.valrotec.bean.CourseBean.Data.Course;
import com.valsavo.R;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Course> course_data;
	private LayoutInflater inflater;
	private Resources res;
	/**
	 * A single red span, created once in the constructor and attached to each row's new
	 * SpannableString.
	 */
	private ForegroundColorSpan colorspan;

	public CourseListAdapter(Context context,
			ArrayList<CourseBean.Data.Course> course_data2) {
		mContext = context;
		course_data = course_data2;
		inflater = LayoutInflater.from(mContext);
		res = context.getResources();
		colorspan = new ForegroundColorSpan(res.getColor(R.color.red));
	}

	public ArrayList<CourseBean.Data.Course> getCourse_data() {
		return course_data;
	}

	public void setCourse_data(ArrayList<CourseBean.Data.Course> course_data) {
		this.course_data = course_data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires a non-null list; no null check is made here or in getView.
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

			convertView = inflater
					.inflate(R.layout.item_course, parent, false);
			holder.course_title = (TextView) convertView
					.findViewById(R.id.course_title);
			holder.course_img = (ImageView) convertView
					.findViewById(R.id.course_img);

			holder.course_introduce = (TextView) convertView
					.findViewById(R.id.course_introduce);
			holder.course_lesson_time = (TextView) convertView
					.findViewById(R.id.course_lesson_time);
			holder.course_price = (TextView) convertView
					.findViewById(R.id.course_price);
			holder.course_old_price = (TextView) convertView
					.findViewById(R.id.course_old_price);
			// Set once when the row is created, so the struck-through style stays across
			// recycling.
			holder.course_old_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);// 删除线
			holder.course_remaining = (TextView) convertView
					.findViewById(R.id.course_remaining);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Course course = course_data.get(position);

		holder.course_title.setText(course.getTitle());
		holder.course_introduce.setText(course.getIntroduce());
		holder.course_lesson_time.setText(course.getLesson_time());
		// Both prices pass through the money format, so the resource text decides how the value is
		// shown.
		holder.course_price.setText(String.format(
				res.getString(R.string.money), course.getPrice()));
		holder.course_old_price.setText(String.format(
				res.getString(R.string.money), course.getOld_price()));

		SpannableString spannableString = new SpannableString(String.format(
				res.getString(R.string.remaining), course.getStore()));
		// Red covers the characters from offset 5 to the end of the formatted text. That text must
		// be at least 5 characters long, or setSpan throws.
		spannableString.setSpan(colorspan, 5, spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.course_remaining.setText(spannableString);

		// The application context ties the request to the app's lifecycle rather than to a
		// screen's. The placeholder shows while loading, and the same drawable shows on failure.
		// Loading into a recycled ImageView replaces any earlier request for that view.
		Glide.with(mContext.getApplicationContext())
				.load(course.getImg())
				.placeholder(R.drawable.commdity_default)
				.error(R.drawable.commdity_default).into(holder.course_img);

		return convertView;
	}

	private class Holder {
		public TextView course_title;
		public TextView course_old_price;
		public ImageView course_img;
		public TextView course_price;
		public TextView course_introduce;
		public TextView course_lesson_time;
		public TextView course_remaining;
	}
}
