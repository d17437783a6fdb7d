/*
 * Builds a date picker from three NumberPickers inflated from a layout. Year runs from FIRST_YEAR
 * to the current year, month from 1 to 12, and day from 1 to the length of the selected month. One
 * shared listener on year and month recomputes the day maximum. setDate fixes year and month
 * first, then narrows the day range, and only then sets the day. The OK button formats the three
 * current values, and with no listener set the click does nothing.
 */
package com.valrotec.ui.loopview;

import java.util.Calendar;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valsavo.R;

/**
 * 日期滚轮：年、月、日三个滚轮，日的范围随年月变化。“今天”把滚轮拨到今天，
 * “确定”把选中的日期以 yyyy-MM-dd 交给 OnListenerOKClick。
 */
public class DataWheelView extends LinearLayout {

	/** 最早可选的年份 */
	private static final int FIRST_YEAR = 1900;

	public interface OnListenerOKClick {
		void selectData(String date);
	}

	private final NumberPicker mYearView;
	private final NumberPicker mMonthView;
	private final NumberPicker mDayView;
	private final TextView mTitleView;
	private OnListenerOKClick mListenerOKClick;

	public DataWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_loop_data, this, true);
		mTitleView = (TextView) findViewById(R.id.tv_data_title);
		mYearView = (NumberPicker) findViewById(R.id.loopView_year);
		mMonthView = (NumberPicker) findViewById(R.id.loopView_mooth);
		mDayView = (NumberPicker) findViewById(R.id.loopView_day);

		Calendar today = Calendar.getInstance();
		mYearView.setMinValue(FIRST_YEAR);
		// The year ceiling is read once from the clock, at construction.
		mYearView.setMaxValue(today.get(Calendar.YEAR));
		mMonthView.setMinValue(1);
		mMonthView.setMaxValue(12);
		mDayView.setMinValue(1);
		// The day picker needs no listener, because only year and month affect the month's length.
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		mYearView.setOnValueChangedListener(dayRange);
		mMonthView.setOnValueChangedListener(dayRange);
		// NumberPicker.setValue does not fire change listeners, which is why setDate calls
		// updateDayRange itself.
		setDate(today);

		findViewById(R.id.tv_selectToday).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDate(Calendar.getInstance());
			}
		});
		findViewById(R.id.tv_selectOK).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListenerOKClick != null) {
					// Locale.US keeps the digits ASCII. %04d pads the year to four digits, and
					// %02d pads month and day to two.
					mListenerOKClick.selectData(String.format(Locale.US, "%04d-%02d-%02d",
							mYearView.getValue(), mMonthView.getValue(), mDayView.getValue()));
				}
			}
		});
	}

	public void setListenerOKClick(OnListenerOKClick listener) {
		mListenerOKClick = listener;
	}

	/** 滚轮到头就停，不再从另一端接着转 */
	public void setNotLoop() {
		mYearView.setWrapSelectorWheel(false);
		mMonthView.setWrapSelectorWheel(false);
		mDayView.setWrapSelectorWheel(false);
	}

	public void setTitleName(String title) {
		mTitleView.setText(title);
	}

	private void setDate(Calendar date) {
		mYearView.setValue(date.get(Calendar.YEAR));
		// Calendar months are zero-based, so January's 0 becomes picker value 1.
		mMonthView.setValue(date.get(Calendar.MONTH) + 1);
		updateDayRange();
		// The day is set after its range is narrowed because NumberPicker clamps to its current
		// bounds. A 31 set while the maximum is still 28 would stick at 28.
		mDayView.setValue(date.get(Calendar.DAY_OF_MONTH));
	}

	private void updateDayRange() {
		Calendar month = Calendar.getInstance();
		// clear() drops the time fields, so set(year, month, 1) gives a clean first of the month.
		// getActualMaximum then yields 28 to 31, for example 29 for February of a leap year. If
		// the current day is above the new maximum, setMaxValue pulls it down.
		month.clear();
		month.set(mYearView.getValue(), mMonthView.getValue() - 1, 1);
		mDayView.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
