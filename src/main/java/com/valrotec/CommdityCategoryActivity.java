/*
 * Shows a searchable screen of commodity categories, one swipeable page per category. onCreate
 * binds the views and then requests the category list from the server with a signed GET. The
 * parsed list goes through mHandler, which builds one CategoryFragments page per category and adds
 * a tab strip bound to the ViewPager. A keyword typed in the search bar is saved to history and
 * handed to CommditySearchActivity. Touches outside a focused EditText hide the soft keyboard.
 */
package com.valrotec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.bean.CategoryListBean;
import com.valrotec.bean.CategoryRequestBean;
import com.valrotec.fragment.CategoryFragments;
import com.valrotec.ui.CategoryTabStrip;
import com.valrotec.ui.HorizontalListViewAdapter2;
import com.valrotec.utils.HistorySaveUtil;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button and the search text view; both listeners are set in initView.
 */
public class CommdityCategoryActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mSearchTv;
	private EditText mSearchEt;
	private HorizontalListViewAdapter2 mAdapter;
	private LinearLayout mModelLl;
	private ViewPager mPageVp;

	/**
	 * Pages given to the ViewPager adapter, one per category, in the order of mCategoryList.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Replaced by the server's list when a non-empty response arrives; until then it is empty, so
	 * no pages exist.
	 */
	private List<CategoryListBean.Data> mCategoryList = new ArrayList<CategoryListBean.Data>();
	private FragmentAdapter mFragmentAdapter;
	private CategoryListBean categoryListBean;
	/**
	 * Taken from the launching Intent in initData and copied into every page's request bean; null
	 * if the extra was not supplied.
	 */
	private String url;
	private String method;

	/**
	 * Receives the parsed response as message 0. It builds the pages and tabs only when the bean
	 * is non-null and its data list is non-empty. Any other message or an empty list leaves the
	 * screen without pages.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					categoryListBean = (CategoryListBean) msg.obj;
					if (categoryListBean != null && categoryListBean.getData().size() > 0) {
						mCategoryList = categoryListBean.getData();
						// Pages must exist before the tab strip is bound to the ViewPager, so
						// initFragment runs before initScrollView.
						initFragment();
						initScrollView();
					}
					break;
				default:
					break;
			}
			// Returning false means the message is treated as unhandled by this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commdity_category_v2);

		// initView has to run first, because the handler touches mPageVp and mModelLl once the
		// request answers.
		initView();
		initData();

	}

	private void initScrollView() {
		// Each call adds another tab strip to mModelLl, so this relies on the category list
		// arriving only once.
		CategoryTabStrip pageIndicator = new CategoryTabStrip(this);
		pageIndicator.setViewPager(mPageVp, mCategoryList);
		mModelLl.addView(pageIndicator);
	}

	private void initFragment() {
		// With a size of 3, for example, three beans get the category ids at indexes 0, 1 and 2.
		// Each bean also gets the same url and method, giving three pages.
		int size = mCategoryList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				CategoryRequestBean categoryRequestBean = new CategoryRequestBean();
				categoryRequestBean.setCate_id(mCategoryList.get(i).getId());
				categoryRequestBean.setUrl(url);
				categoryRequestBean.setMethod(method);
				mFragmentList.add(new CategoryFragments(categoryRequestBean));
			}
		}
		// 给ViewPager设置适配器
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);// 设置ViewPager当前页
	}

	private void initData() {
		url = getIntent().getStringExtra("url");
		method = getIntent().getStringExtra("method");
		getCategoryList();
	}

	/**
	 * Requests the category list with a token equal to the MD5 of "agent_id=" plus the agent id,
	 * the timestamp in seconds and Common.iKey. The server receives the agent id, time and token
	 * as query parameters. NO_CACHE makes every call go to the network.
	 */
	private void getCategoryList() {
		try {
			// Seconds, not milliseconds: 12345678 ms becomes "12345". The same string is both
			// hashed and sent as "time", so they match.
			String timestamp = Long.toString((System.currentTimeMillis() / 1000));
			// request signature
			String string = "agent_id=" + Common.iAgentId + timestamp + Common.iKey;
			String md5String = MD5.getMD5(string);
			OkGo.<String>get(Common.BASEURL + "/api/v1/category").tag(this).cacheKey("commdityList").cacheMode(CacheMode.NO_CACHE)
					.params("agent_id", Common.iAgentId).params("time", timestamp).params("token", md5String).execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							try {
								String body = response.body();
								JSONObject json = new JSONObject(body);
								String code = json.getString("code");
								String msg = json.getString("msg");
								// Only code 000000 leads to parsing the whole body into
								// CategoryListBean. Any other code shows the server's msg as a
								// toast. A body that is not JSON, or lacks code or msg, is only
								// logged.
								if (code.equals("000000")) {
									Gson gson = new Gson();
									CategoryListBean commdityListBean = gson.fromJson(body, CategoryListBean.class);
									mHandler.obtainMessage(0, commdityListBean).sendToTarget();
								} else {
									Toast.makeText(CommdityCategoryActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							String s = response.body();
						}

					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mSearchTv = (TextView) findViewById(R.id.search_one_search_tv);
		mSearchTv.setOnClickListener(this);
		mSearchEt = (EditText) findViewById(R.id.search_one_bar_et);
		mModelLl = (LinearLayout) findViewById(R.id.id_tab_model_ll);
		mPageVp = (ViewPager) findViewById(R.id.id_page_vp);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.search_one_search_tv:
				// Trimmed first, so a keyword of only spaces counts as empty and triggers the
				// toast.
				String search_key = mSearchEt.getText().toString().trim();
				if (search_key.equals("")) {
					Toast.makeText(this, R.string.keyword_not_null, Toast.LENGTH_SHORT).show();
				} else {
					HistorySaveUtil.saveDataString(this, search_key);
					Intent intent = new Intent(this, CommditySearchActivity.class);
					intent.putExtra("search_key", search_key);
					startActivity(intent);
					// This screen closes after launching the search, so Back from the results
					// skips it.
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Works only on ACTION_DOWN and always passes the event on, so the touch still reaches its
		// target after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				View v = getCurrentFocus();
				if (isShouldHideKeyboard(v, ev)) {
					hideKeyboard(v.getWindowToken());
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Whether a touch falls outside the focused EditText.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent ev) {

		// Returns false for anything that is not an EditText, so focus on other views never hides
		// the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationOnScreen(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict. For an EditText at screen (100,200) sized 300x80, a touch counts
			// as inside only for 100<x<400 and 200<y<280. A touch at (50,250) returns true, and
			// one exactly on the edge also counts as outside.
			if (ev.getRawX() > left && ev.getRawX() < right && ev.getRawY() > top && ev.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	private void hideKeyboard(IBinder token) {

		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown explicitly rather than
			// implicitly.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

}
