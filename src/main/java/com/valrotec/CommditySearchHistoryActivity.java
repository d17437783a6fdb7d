/*
 * Lists the stored search keywords and opens the search results page for one of them or for newly
 * typed text. HistorySaveUtil is the store: initData reads it into the list, the search button
 * writes to it before leaving, and the clear button empties it and reloads the list. Both ways of
 * searching put the keyword in the search_key extra and then finish this page, so going back from
 * the results skips it.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.adapter.HistoryAdapter;
import com.valrotec.utils.HistorySaveUtil;
import com.valsavo.R;

/**
 * 微商城的搜索历史页面
 * 
 */
public class CommditySearchHistoryActivity extends Activity implements
		View.OnClickListener {

	private ImageButton mBackBtn;
	private ListView mHistoryLv;
	private EditText mSearchEt;
	private TextView mSearchTv;
	private TextView mClearData;
	private HistoryAdapter historyAdapter;
	/**
	 * Snapshot of HistorySaveUtil.getData, reloaded after clearing.
	 */
	private String[] mDatas;
	private String history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commdity_search_history);
		initView();
		initData();
		initEvent();
	}

	/** 历史搜索数据点击事件 */
	private void initEvent() {

		// The clicked row's adapter item is the keyword itself. It is passed on as it is, without
		// trimming and without saving it again.
		mHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(
						CommditySearchHistoryActivity.this,
						CommditySearchActivity.class);
				String search_key = (String) historyAdapter.getItem(position);
				intent.putExtra("search_key", search_key);
				// The results page reads search_key and order_type. No order_type is sent from
				// here, so that page searches with an empty type.
				intent.putExtra("supplier", 0);
				intent.putExtra("type", 4);
				startActivity(intent);
				finish();

			}
		});

	}

	private void initData() {

		mDatas = HistorySaveUtil.getData(this);
		// With no stored data the list gets no adapter and stays empty.
		if (mDatas != null) {
			historyAdapter = new HistoryAdapter(this, mDatas);
			mHistoryLv.setAdapter(historyAdapter);

		}

	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		mSearchEt = (EditText) findViewById(R.id.search_one_bar_et);
		mSearchTv = (TextView) findViewById(R.id.search_one_search_tv);
		mSearchTv.setOnClickListener(this);
		mHistoryLv = (ListView) findViewById(R.id.search_one_history_lv);
		mClearData = (TextView) findViewById(R.id.history_clear_tv);
		mClearData.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.search_one_search_tv:
			String search_key = mSearchEt.getText().toString().trim();
			// A blank or all-space entry shows a toast and stays on this page without saving
			// anything.
			if (search_key.equals("")) {
				Toast.makeText(this, R.string.keyword_not_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Saved before the results page starts, whatever that search returns.
			HistorySaveUtil.saveDataString(this, search_key);
			Intent intent = new Intent(this,
					CommditySearchActivity.class);
			intent.putExtra("search_key", search_key);
			intent.putExtra("type", 4);
			intent.putExtra("supplier", 0);
			startActivity(intent);
			finish();
			break;
		case R.id.history_clear_tv:

			// The list is read again from the store after clearing instead of being set to empty
			// directly, so the adapter shows whatever the store now returns.
			HistorySaveUtil.clearData(this);
			mDatas = HistorySaveUtil.getData(this);

			historyAdapter.updataData(mDatas);

			break;
		}
	}


	/**
	 * 以下为出现以及隐藏小键盘 1.执行 dispatchTouchEvent 方法 2.执行hideKeyboard方法
	 * */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A down touch outside the focused EditText hides the keyboard, and the event is still
		// dispatched.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationOnScreen(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// Edges count as outside because the comparisons are strict, so a touch exactly on the
			// top edge hides the keyboard.
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
