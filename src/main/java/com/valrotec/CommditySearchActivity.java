/*
 * Shows a paged, sortable list of goods that the server's search endpoint returns for a keyword.
 * The keyword and an optional order_type come from the launching Intent, and initView, initData
 * and initEvent run in that order, so the views and the adapter exist before the first request is
 * sent. Every load goes through getCommdityList, which signs the query and appends the parsed
 * goods to goods_list. The Handler then passes that list to the adapter and closes the progress
 * and pull states. New searches, sort taps and pull-down clear goods_list and restart at page 1,
 * while pull-up asks for the next page.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.HistorySaveUtil;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;
import com.oemjiayin.adapter.CommdityAdapter;
import com.oemjiayin.bean.CommdityBean;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微商城搜索结果页
 *
 */
public class CommditySearchActivity extends Activity implements
		View.OnClickListener {

	private ImageButton mBtn_back;
	private MyListView mSearch_commodity_lv;
	private EditText mSearch_one_bar_et;
	private TextView mSearch_one_search_tv;
	private TextView search_ranking;
	private LinearLayout mSearch_discount_ll;// 折扣排序的布局
	private ImageView mSearch_discount_up_iv;// 折扣升序
	private ImageView mSearch_discount_down_iv;// 折扣降序
	private LinearLayout mSearch_price_ll;// 价格排序的布局
	private ImageView mSearch_price_up_iv; // 价格升序
	private ImageView mSearch_price_down_iv;// 价格降序
	private LinearLayout mSearch_sales_ll;// 销量排序的布局
	private ImageView mSearch_sales_up_iv;// 销量升序
	private ImageView mSearch_sales_down_iv;// 销量降序
	private PullToRefreshScrollView selectScroll;
	private ScrollView refreshableView;
	private LinearLayout mProgress;
	
	/**
	 * Page last requested (a failed one is stepped back). Page 1 starts a fresh list, and each
	 * higher page is appended to goods_list.
	 */
	int current_page = 1;
	int last_page = 0;
	/**
	 * Sort code sent as the order parameter. It is 0 until a sort bar is tapped, then 1 to 6 with
	 * the meanings listed on retSequenceIcon.
	 */
	private int order = 0;
	private int supplier;
	private CommdityAdapter commdityAdapter;
	/**
	 * The adapter is built on this list. A fresh search clears it first, and each successful
	 * response appends to it.
	 */
	private ArrayList<CommdityBean.GoodData> goods_list = new ArrayList<CommdityBean.GoodData>();
	private String search_key;
	/**
	 * Not null after initData: it is empty when the Intent carries no order_type, and it is sent
	 * as the type parameter on every request.
	 */
	private String order_type;
	private TextView no_data_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**隐藏标题栏*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commdity_search);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		/**接收从搜索历史页面传递过来的搜索关键字，并根据关键字进行搜索*/
		search_key = getIntent().getStringExtra("search_key");
		order_type = getIntent().getStringExtra("order_type")!=null?getIntent().getStringExtra("order_type"):"";
		// Both tqg and jhs show the same saled_product title. Any other value leaves the text set
		// by the layout.
		if(order_type.equals("tqg")){
			search_ranking.setText(R.string.saled_product);
		}else if(order_type.equals("jhs")){
			search_ranking.setText(R.string.saled_product);
		}
		// The first load always uses page 1 and the starting order 0. current_page is left alone
		// because it already starts at 1.
		getCommdityList(String.valueOf(order), "1", search_key);
	}
	private void getCommdityList(String order, String page, String keyword){
		try {
			// Unix time in seconds. It is sent as time and is also folded into the token, so both
			// must come from this one value.
			String time = Long.toString(System.currentTimeMillis() / 1000L);
			String url = "api/v2/search";
			// The signed string joins the parameters in alphabetical name order, then appends the
			// time and the key with no separator. For keyword tea, order 0, page 1 and an empty
			// type it begins agent_id=...&keyword=tea&order=0&page=1&type= followed by the time
			// digits. If a parameter sent below changes without this string changing too, the
			// token no longer matches the sent values.
			String md = "agent_id=" + Common.iAgentId + "&keyword=" + keyword
					+ "&order=" + order + "&page=" + page + "&type="
					+ order_type + time + Common.iKey;
			String token = MD5.getMD5(md);
			OkGo.<String> get(Common.BASEURL + "/" + url).tag(this)//
					.cacheKey("commdityList")
					.cacheMode(CacheMode.NO_CACHE)
					.params("order", order)// 添加参数
					.params("type", order_type)// 添加参数
					.params("agent_id", Common.iAgentId)// 添加参数
					.params("keyword", keyword)// 添加参数
					.params("page", page)// 添加参数
					.params("time",time)
					.params("token",token)
					.execute(new StringCallback() {
						@Override
						public void onSuccess(Response<String> response) {
							
							try {
								String responseData = response.body();
								Gson gson = new Gson();
								// 外面获取到的第一层的json对象
								JSONObject jsonObject;
								// The body is parsed twice: JSONObject reads code and msg, and
								// Gson maps the whole body to CommdityBean only on success. A
								// missing code or msg raises JSONException, which is only printed,
								// so neither message 3 nor onError runs for that response.
								jsonObject = new JSONObject(responseData);
								String code = jsonObject.getString("code");
								String msg = jsonObject.getString("msg");
							// Only code "000000" counts as success. Any other code shows the
							// server's msg and ends the load as a network error does.
							if(code.equals("000000")){
									CommdityBean commdityBean = gson.fromJson(
											responseData, CommdityBean.class);
									// This appends rather than replaces, so page 2 results follow
									// page 1. Callers must clear goods_list before starting a
									// fresh search.
									goods_list.addAll(commdityBean.getData()
											.getGoods().getData());
									// Message 3 is the only case the Handler acts on.
									mHandler.sendEmptyMessage(3);
								}
								else {
									Toast.makeText(CommditySearchActivity.this, msg, Toast.LENGTH_SHORT).show();
									onError(response);
								}
								} catch (JSONException e) {
							
									e.printStackTrace();
								}
						}
						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							// On a network error the progress layout and the pull header are hidden,
							// the list shows what goods_list still holds (nothing after a pull-down)
							// and a failed pull-up leaves current_page on the last page shown.
							mProgress.setVisibility(View.GONE);
							selectScroll.onRefreshComplete();
							commdityAdapter.notifyDataSetChanged();
							if (current_page > 1) current_page--;
						}
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is created in a field initializer with no Looper argument, so it binds to the
	 * Looper of the thread that builds the Activity, and handleMessage updates views there.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
								
				// An empty list after a load shows the no_good hint, for example for a keyword
				// with no matches or a pull-down that returned nothing.
				if (goods_list.size() == 0) {
					no_data_hint.setText(R.string.no_good);
					no_data_hint.setVisibility(View.VISIBLE);
				} else {
					no_data_hint.setVisibility(View.GONE);
				}	
				commdityAdapter.setList(goods_list);
				mProgress.setVisibility(View.GONE);
				selectScroll.onRefreshComplete();
				break;
			}
			return false;
		}
	});

	private void initEvent() {
		mSearch_commodity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When getItem returns null the click does nothing. order_from is 2 for tqg, 1 for
				// jhs and 3 for ddq, and is left out for any other type, including the empty
				// default.
				CommdityBean.GoodData goodsData = (CommdityBean.GoodData) commdityAdapter.getItem(position);
				Intent intent = new Intent(CommditySearchActivity.this,
						SpecialCommdityDetailActivity.class);
				if(goodsData!=null){
				intent.putExtra("id", goodsData.getId());
				intent.putExtra("url", goodsData.getUrl());
				if(order_type.equals("tqg")){
					intent.putExtra("order_from", 2);
				}else if(order_type.equals("jhs")){
					intent.putExtra("order_from", 1);
				}else if (order_type.equals("ddq")) {
					intent.putExtra("order_from", 3);
				}
				intent.putExtra("item_type", goodsData.getItem_type());
				startActivity(intent);
				}
			}
		});
		
		selectScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resets to the first page and empties the list before the request, so a refresh
				// replaces the results instead of extending them.
				current_page=1;
				goods_list.clear();
				getCommdityList(String.valueOf(order), String.valueOf(current_page),search_key);
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Incremented before the call so the request carries the next page number, for
				// example 2 after the first load.
				current_page++;
				getCommdityList(String.valueOf(order), String.valueOf(current_page),search_key);
				
			}
		});
	}

	private void initView() {
		search_ranking = (TextView) findViewById(R.id.search_ranking);// 热销排行
		no_data_hint=(TextView)findViewById(R.id.no_data_hint);
		mBtn_back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_back.setOnClickListener(this);
		mSearch_one_bar_et = (EditText) findViewById(R.id.search_one_bar_et); // 搜索关键词
		mSearch_one_search_tv = (TextView) findViewById(R.id.search_one_search_tv); // 搜索
		mSearch_one_search_tv.setOnClickListener(this);
		mSearch_discount_ll = (LinearLayout) findViewById(R.id.search_discount_ll); // 折扣排序
		mSearch_discount_ll.setOnClickListener(this);
		mSearch_price_ll = (LinearLayout) findViewById(R.id.search_price_ll); // 价格排序
		mSearch_price_ll.setOnClickListener(this);
		mSearch_sales_ll = (LinearLayout) findViewById(R.id.search_sales_ll); // 销量排序
		mSearch_sales_ll.setOnClickListener(this);
		mSearch_commodity_lv = (MyListView) findViewById(R.id.search_commodity_lv); // 根据查询条件显示的结果
		// Built on goods_list before any request is sent, so the first response already has an
		// adapter to fill.
		commdityAdapter = new CommdityAdapter(this,goods_list);
		mSearch_commodity_lv.setAdapter(commdityAdapter);
        selectScroll=(PullToRefreshScrollView) findViewById(R.id.select_scroll);
		// Mode BOTH enables both the pull-down refresh and the pull-up load that initEvent
		// handles.
		selectScroll.setMode(PullToRefreshBase.Mode.BOTH);
		refreshableView = selectScroll.getRefreshableView();
		
		mSearch_discount_up_iv = (ImageView) findViewById(R.id.search_discount_up_iv); // 折扣升序
		mSearch_discount_down_iv = (ImageView) findViewById(R.id.search_discount_down_iv); // 折扣降序
		mSearch_price_up_iv = (ImageView) findViewById(R.id.search_price_up_iv); // 价格升序
		mSearch_price_down_iv = (ImageView) findViewById(R.id.search_price_down_iv); // 价格降序
		mSearch_sales_up_iv = (ImageView) findViewById(R.id.search_sales_up_iv); // 销量升序
		mSearch_sales_down_iv = (ImageView) findViewById(R.id.search_sales_down_iv); // 销量降序
		mProgress = (LinearLayout) findViewById(R.id.commdity_progress_bar_ll);

	}
	/**根据排序的图标的不同，点击的排序的图标就换成另一种显示。
	 * con = 1 : 折扣降序选中
	 * con = 2 : 折扣升序选中
	 * con = 3 : 价格降序选中
	 * con = 4 : 价格升序选中
	 * con = 5 : 销量降序选中
	 * con = 6 : 销量升序选中
	 * 其他值 : 均为默认
	 * */
	private void retSequenceIcon(int con) {
		// All six icons are set on every call, and each shows pressed only for its own code. So at
		// most one arrow is pressed, and order 0 resets every icon to its default.
		if (con == 2) {
			mSearch_discount_up_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchup_press));
		} else {
			mSearch_discount_up_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchup_default));
		}
		if (con == 1) {
			mSearch_discount_down_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchdown_press));
		} else {
			mSearch_discount_down_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchdown_default));
		}
		if (con == 4) {
			mSearch_price_up_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchup_press));
		} else {
			mSearch_price_up_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchup_default));
		}
		if (con == 3) {
			mSearch_price_down_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchdown_press));
		} else {
			mSearch_price_down_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchdown_default));
		}
		if (con == 6) {
			mSearch_sales_up_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchup_press));
		} else {
			mSearch_sales_up_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchup_default));
		}
		if (con == 5) {
			mSearch_sales_down_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchdown_press));
		} else {
			mSearch_sales_down_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.tabbaosearchdown_default));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.search_one_search_tv:
			// This local variable shadows the field. The field is replaced only after the trimmed
			// text passes the empty check, so a blank entry keeps the previous keyword and list.
			String search_key = mSearch_one_bar_et.getText().toString().trim();
			if (search_key.equals("")) {
				Toast.makeText(this, R.string.keyword_not_null,
						Toast.LENGTH_SHORT).show();
			} else {
				goods_list.clear();
				// The keyword is saved to history before the request is sent, whatever the request
				// returns.
				HistorySaveUtil.saveDataString(this, search_key);
				this.search_key = search_key;
				current_page = 1;
				getCommdityList(String.valueOf(order), "1", this.search_key);
			}
			break;
		case R.id.search_discount_ll:// 折扣排序的布局
			goods_list.clear();
			current_page = 1;
			// Tapping discount toggles between 1 and 2, and starts at 1 when coming from any other
			// sort. For example, order 3 becomes 1, the next tap gives 2, and the tap after that
			// gives 1.
			if (order == 1) {
				order = 2;// 升序
			} else {
				order = 1;
			}
			getCommdityList(String.valueOf(order), "1", this.search_key);
			// The icons follow the new order as soon as the request starts, without waiting for
			// its result.
			retSequenceIcon(order);
			break;
		case R.id.search_price_ll:// 价格排序的布局
			goods_list.clear();
			current_page = 1;
			// Price starts at 4 (up arrow) and then alternates with 3. The sales case below works
			// the same way with 6 and 5.
			if (order == 4) {
				order = 3;
			} else {
				order = 4;
			}
			getCommdityList(String.valueOf(order), "1", this.search_key);
			retSequenceIcon(order);
			break;
		case R.id.search_sales_ll:// 销量排序的布局
			goods_list.clear();
			current_page = 1;
			if (order == 6) {
				order = 5;
			} else {
				order = 6;
			}
			getCommdityList(String.valueOf(order), "1", this.search_key);
			retSequenceIcon(order);
			break;
		}
	}
	/**
	 * 以下为出现以及隐藏小键盘
	 * 1.执行 dispatchTouchEvent 方法
	 * 2.执行hideKeyboard方法
	 * */
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and super always receives the event, so the touch still
		// reaches its view after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
			//获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）  
			View v = getCurrentFocus();  
			if (isShouldHideKeyboard(v, ev)) {               
				hideKeyboard(v.getWindowToken());
			}  
		}  
		return super.dispatchTouchEvent(ev);  
	}  
	private boolean isShouldHideKeyboard(View v, MotionEvent event){  
		if(v!=null&&(v instanceof EditText)){
			int[] l = {0,0};  
			v.getLocationOnScreen(l);  
			int left = l[0],  
					top = l[1],  
					bottom = top+v.getHeight(),  
					right=left+v.getWidth();  
			// The bounds use strict comparisons on screen coordinates. For an EditText at left 100
			// with width 200, right is 300, so a touch at rawX 300 counts as outside and hides the
			// keyboard.
			if(event.getRawX()>left&&event.getRawX()<right&&event.getRawY()>top&&event.getRawY()<bottom){  
				// 点击EditText的事件，忽略它。  
				return false;  
			}else{  
				return true;  
			}  
		}  
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点  
		return false;  
	}  
	private void hideKeyboard(IBinder token){  
		// A view with no window has a null token, and then nothing is hidden.
		if(token!=null){  
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}  

	
}
