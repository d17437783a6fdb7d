/*
 * Shows one special-offer item, fetched from the server by the id passed in the Intent, and lets
 * the user exchange it. The network callbacks parse the JSON and pass beans to a main-thread
 * Handler: message 3 fills the views, and message 4 opens the item page after a successful
 * exchange. For order sources 1 to 3, a Timer drives a countdown through messages 6 and 7 to the
 * same Handler. The buy button opens a confirmation dialog whose confirm button posts the exchange
 * request. The exchange request takes the discount and item URLs from the detail that message 3
 * stored.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valrotec.bean.CommdityDetailBean;
import com.valrotec.bean.ExchangeBean;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SpecialCommdityDetailActivity extends Activity implements
		OnClickListener {

	/**
	 * Cached in initView and used for format strings in message 3 and in the confirmation dialog.
	 */
	private Resources res;
	private ImageButton mBtn_back;
	private TextView mSearch_one_search_tv;
	private ImageView mCommdity_detail_itempic_iv;

	private TextView mCommdity_detail_title_tv;
	private TextView mCommdity_detail_price_tv;
	private TextView mCommdity_detail_sales_tv;
	private TextView mCommdity_detail_discount_tv;
	private TextView mCommdity_detail_check_detail_tv;
	private TextView mCommdity_detail_buy_tv;


	private int id;  //根据页面传过来的id判断查询哪个商品的信息
	private int item_type; //商品类型
	private String taobao_url = ""; //淘宝检查详情时候的url

	private CommdityDetailBean commdityDetailBean;
	/**
	 * Main-thread hub: 3 receives the fetched detail, 4 the exchange result, 6 redraws
	 * hours/minutes/seconds, and 7 redraws the tenths digit. Messages 6 and 7 carry no payload and
	 * read the shared seconds and mills fields.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 3: //得到某个商品的基本信息
				commdityDetailBean = (CommdityDetailBean) msg.obj;
				if(commdityDetailBean!=null){
					Glide.with(getApplicationContext())
					.load(commdityDetailBean.getData().getItempic())
					.placeholder(R.drawable.commdity_default)
					.error(R.drawable.commdity_default)
					.into(mCommdity_detail_itempic_iv);
				mCommdity_detail_title_tv.setText(commdityDetailBean.getData().getTitle());
				taobao_url = commdityDetailBean.getData().getPlatformurl();
				// The discount is the difference of the two fees as BigDecimal, so 19.90 and 9.90
				// give 10.00 with no floating-point error. A value that is not a number makes the
				// constructor throw.
				BigDecimal b1 = new BigDecimal(commdityDetailBean.getData().getItemfee());
				BigDecimal b2 = new BigDecimal(commdityDetailBean.getData().getItemfee2());
				discount = b1.subtract(b2);
				mCommdity_detail_discount_tv.setText(String.format(res.getString(R.string.discount_percentage), discount));
				mCommdity_detail_sales_tv.setText(String.format(res.getString(R.string.sales_to_be), commdityDetailBean.getData().getItemmsell()));

				// Sources 1, 2 and 3 differ only in the countdown background. Source 7 repeats the
				// disabled buy state already set in initData. Other sources show no countdown.
				switch(order_from){
				case 1:
					detail_countdown.setVisibility(View.VISIBLE);
					detail_countdown.setBackgroundResource(R.drawable.bg_countdown_jhs);
					startCountDown(commdityDetailBean);
					mCommdity_detail_buy_tv.setText(R.string.buy_now);
					break;
				case 2:
					detail_countdown.setVisibility(View.VISIBLE);
					detail_countdown.setBackgroundResource(R.drawable.bg_countdown_tqg);
					startCountDown(commdityDetailBean);
					mCommdity_detail_buy_tv.setText(R.string.buy_now);
					break;
				case 3:
					detail_countdown.setVisibility(View.VISIBLE);
					detail_countdown.setBackgroundResource(R.drawable.bg_countdown_ddq);
					startCountDown(commdityDetailBean);
					mCommdity_detail_buy_tv.setText(R.string.buy_now);
					break;
				case 7:
					mCommdity_detail_buy_tv.setText(getResources().getString(R.string.wkq));
					mCommdity_detail_buy_tv.setClickable(false);
					break;
				}
				// The price label follows the item_type in the response, not the one from the
				// Intent. Type 3 also swaps the sales text written just above for the remain_to_be
				// wording.
				switch (commdityDetailBean.getData().getItem_type()) {
				case 1:
					mCommdity_detail_price_tv.setText(getResources().getString(R.string.tmalllprice)+commdityDetailBean.getData().getItemfee());
					break;
				case 2:
					mCommdity_detail_price_tv.setText(getResources().getString(R.string.tbprice)+commdityDetailBean.getData().getItemfee());
					break;
				case 3:
					mCommdity_detail_price_tv.setText(String.format(getResources().getString(R.string.jdprice), commdityDetailBean.getData().getItemfee()));
					mCommdity_detail_sales_tv.setText(String.format(getResources().getString(R.string.remain_to_be), commdityDetailBean.getData().getItemmsell()));
					break;
				default :
					break;
				}
				// Enabled only now, because skiptoTaobao dereferences commdityDetailBean and would
				// fail before the detail arrives.
				mCommdity_detail_check_detail_tv.setClickable(true);
				}
				break;
			case 4://兑换商品
				ExchangeBean exchangeBean = (ExchangeBean) msg.obj;
				Intent intent = new Intent(SpecialCommdityDetailActivity.this, TaobaoWebViewActivity.class);
				// The exchange result itself is not read. The page opened is the item URL from the
				// detail loaded by message 3.
				intent.putExtra("url", commdityDetailBean.getData().getItemsurl());
				startActivity(intent);
				show.dismiss();
				break;
			case 6:
				countdown_hour.setText(seconds / 3600 + "");
				countdown_minute.setText(seconds % 3600 / 60 + "");
				countdown_second.setText(seconds % 3600 % 60 + "");
				break;
			case 7:
				// The tenths task decrements without bound, so the wrap happens here. It shows 9,
				// 8, ..., 0, and then -1 is reset to 9.
				if(mills<0){
					mills = 9;
				}
				countdown_mill.setText(mills+"");
				break;
			}
			return false;
		}
	});
	/**
	 * Holds the most recently shown dialog. The button listeners dismiss it through this field, so
	 * a newer dialog replaces the reference.
	 */
	private AlertDialog show;
	/**
	 * Set in message 3 and read by the exchange confirmation text in setAlertDialog.
	 */
	private BigDecimal discount;
	/**
	 * Taken from the Intent and defaulting to 0. Values 1 to 3 enable the countdown, and 7
	 * disables buying. It is also sent as the from parameter of the exchange.
	 */
	private int order_from;
	private RelativeLayout detail_countdown;

	private TextView countdown_hour;

	private TextView countdown_minute;

	private TextView countdown_second;

	private TextView countdown_mill;

	/**
	 * Tenths digit for the countdown. The 100 ms task counts it down and the handler wraps it back
	 * to 9.
	 */
	private int mills;

	/**
	 * Seconds left. It is written by the Timer thread and read by the handler for message 6.
	 */
	private long seconds;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commdity_detail_special);
		// initView must run first, because initData writes to the buy view it looks up.
		initView();
		initData();
	}

	protected void startCountDown(CommdityDetailBean commdityDetailBean2) {
		try {
			// Reads the field set by message 3 just before this call. A missing or non-numeric end
			// time throws NumberFormatException, and the catch below skips the countdown.
			String des_datetime = commdityDetailBean.getData().getItemyhj_etime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date end_date = new Date(Long.valueOf(des_datetime)*1000);
			// The end time is in epoch seconds, so remaining seconds = end - now (0 once past). For
			// 3725 s left the labels show 1, 2 and 5 (hours, minutes, seconds), with no zero padding.
			seconds = Math.max(0, (end_date.getTime() - System.currentTimeMillis()) / 1000);
			mills = 9;
			timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					// The message goes out before the decrement, so the first tick shows the full
					// remaining time. Both tasks change the fields off the main thread and let the
					// handler draw them. At zero (or an end time already past) both tasks stop.
					mHandler.sendEmptyMessage(6);
					if (seconds <= 0) {
						seconds = 0;
						timer.cancel();
					} else {
						seconds--;
					}
				}
			};
			TimerTask mills_task = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(7);
					mills--;
				}
			};
			// Both tasks share one Timer and start at once, with periods of 1000 ms and 100 ms, so
			// the timer.cancel() inside the seconds task stops the tenths task too.
			timer.schedule(task, 0, 1000);
			timer.schedule(mills_task, 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the page stops the countdown.
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Two modes. Code "700002" shows the server message with a single button that opens the item
	 * page. Any other code shows the exchange confirmation, with Cancel and Confirm buttons.
	 */
	private void setAlertDialog(String code, String msg) {
		if(code.equals("700002")){
			View inflate = LayoutInflater.from(SpecialCommdityDetailActivity.this).inflate(R.layout.alertdialog_layout, null);
			show = new AlertDialog.Builder(SpecialCommdityDetailActivity.this,R.style.dialogBase).setView(inflate).show();
			Button cancel_btn = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
			Button sure_btn = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
			TextView tv_title = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
			TextView tv_remark = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
			
			// The server may send a backslash followed by n as two literal characters. These
			// become a real line break, so "a\nb" splits over two lines.
			if(msg.contains("\\n")){
				msg = msg.replace("\\n", "\n");
			}
			tv_title.setText(msg);
			tv_remark.setVisibility(View.GONE);
			cancel_btn.setVisibility(View.GONE);
			
			sure_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SpecialCommdityDetailActivity.this, TaobaoWebViewActivity.class);
					intent.putExtra("url", commdityDetailBean.getData().getItemsurl());
					startActivity(intent);
					show.dismiss();
				}
			});
		}else{
			View inflate = LayoutInflater.from(SpecialCommdityDetailActivity.this).inflate(R.layout.alertdialog_layout, null);
			show = new AlertDialog.Builder(SpecialCommdityDetailActivity.this,R.style.dialogBase).setView(inflate).show();
			Button cancel_btn = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
			Button sure_btn = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
			TextView tv_title = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
			TextView tv_remark = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
			// The same discount value fills both placeholders of the confirmation string.
			tv_title.setText(String.format(res.getString(R.string.exchange__confirm_hint), discount,discount));
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					show.dismiss();
				}
			});
			
			sure_btn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(android.view.View v) {
					// Without a stored phone number, confirming does nothing and the dialog stays
					// open, since the number is part of the exchange request and its token.
					if(Common.iMyPhoneNumber!=null&&!"".equals(Common.iMyPhoneNumber)){
						exchangeCommdity();
						show.dismiss();
					}
				};
			});
		}
	}

	private void initData() {
		id = getIntent().getIntExtra("id", -1);
		// Without an id extra no request is sent, and the page keeps its empty layout. The type
		// defaults to 3 and goes into the request and its token.
		item_type = getIntent().getIntExtra("item_type", 3);
		order_from = getIntent().getIntExtra("order_from", 0);
		switch (order_from) {
		case 7:
			mCommdity_detail_buy_tv.setText(getResources().getString(R.string.wkq));
			mCommdity_detail_buy_tv.setClickable(false);
			break;
		}
		if(id!=-1){
			getCommdityDetail(String.valueOf(id));
		}
		
	}

	private void initView() {
		res = getResources();
		detail_countdown = (RelativeLayout) findViewById(R.id.detail_countdown);
		mBtn_back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_back.setOnClickListener(this);
		mSearch_one_search_tv = (TextView) findViewById(R.id.search_one_search_tv);

		mCommdity_detail_itempic_iv = (ImageView) findViewById(R.id.commdity_detail_itempic_iv);
		mCommdity_detail_title_tv = (TextView) findViewById(R.id.commdity_detail_title_tv);
		mCommdity_detail_price_tv = (TextView) findViewById(R.id.commdity_detail_price_tv);
		mCommdity_detail_sales_tv = (TextView) findViewById(R.id.commdity_detail_sales_tv);
		mCommdity_detail_discount_tv = (TextView) findViewById(R.id.commdity_detail_discount_tv);
		
		mCommdity_detail_check_detail_tv = (TextView) findViewById(R.id.commdity_detail_check_detail_tv);
		mCommdity_detail_check_detail_tv.setOnClickListener(this);
		mCommdity_detail_buy_tv = (TextView) findViewById(R.id.commdity_detail_buy_tv);
		mCommdity_detail_buy_tv.setOnClickListener(this);
		
		
		SpannableString str = new SpannableString(res.getString(R.string.look_into_detail));
		// The first 6 characters are grey and the rest red. The string must be at least 6
		// characters long, or setSpan throws.
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#616161")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#fff2332c")), 6, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mCommdity_detail_check_detail_tv.setText(str);
		// Stays disabled until message 3 delivers the detail.
		mCommdity_detail_check_detail_tv.setClickable(false);
		
		countdown_hour = (TextView) findViewById(R.id.countdown_hour);
		countdown_minute = (TextView) findViewById(R.id.countdown_minute);
		countdown_second = (TextView) findViewById(R.id.countdown_second);
		countdown_mill = (TextView) findViewById(R.id.countdown_mill);
	}

	/**
	 * 根据商品id 去得到基本信息
	 * @param id
	 */
	private void getCommdityDetail(String id) {
		try {
			String request_url = "/api/v2/goods/";
			String times = Long.toString(System.currentTimeMillis()/1000);
			// The token is the MD5 of the signed parameters, written as key=value pairs in
			// alphabetical key order, followed directly by the Unix seconds and Common.iKey. Each
			// value here must match the params sent below.
			String token = MD5.getMD5("agent_id="+Common.iAgentId+"&type="+item_type+times + Common.iKey);
			// The id is appended to the path, and the other values travel as query parameters.
			// Tagging with this ties the request to the activity.
			OkGo.<String>get(Common.BASEURL+request_url+id)
			.tag(this)
			.cacheKey("commdityList")
			.cacheMode(CacheMode.NO_CACHE)
			.params("agent_id", Common.iAgentId)
			.params("type", item_type)
			.params("time", times)
			.params("token", token)
			.execute(new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					String body = response.body();
					try {
						JSONObject bodyJson = new JSONObject(body);
						// A body without a code field throws JSONException here and is only
						// logged. Any code other than "000000" shows the server message instead.
						if(bodyJson.getString("code").equals("000000")){
							Gson gson = new Gson();
							CommdityDetailBean commdityBean = gson.fromJson(body, CommdityDetailBean.class);
							// Hands the parsed bean to the handler, where message 3 updates the
							// views.
							mHandler.obtainMessage(3, commdityBean).sendToTarget();
						}else{
							String msg = bodyJson.getString("msg");
							View inflate = LayoutInflater.from(SpecialCommdityDetailActivity.this).inflate(R.layout.alertdialog_layout, null);
							// Not cancelable, so the user must press the single button, which also
							// closes the activity because there is no item to show.
							show = new AlertDialog.Builder(SpecialCommdityDetailActivity.this,R.style.dialogBase).setView(inflate).setCancelable(false).show();
							Button cancel_btn = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
							Button sure_btn = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
							TextView tv_title = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
							TextView tv_remark = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
							tv_title.setText(msg);
							tv_remark.setVisibility(View.GONE);
							cancel_btn.setVisibility(View.GONE);
							
							sure_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									show.dismiss();
									finish();
								}
							});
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回
			finish();
			break;
		case R.id.commdity_detail_check_detail_tv://查看详情
			skiptoTaobao(taobao_url);
			break;
		case R.id.commdity_detail_buy_tv://弹出兑换确认框
			// An empty code selects the exchange confirmation dialog, once message 3 has brought the
			// detail that its discount and the exchanged item's page come from.
			if (commdityDetailBean != null)
				setAlertDialog("", "");
			break;
		}
	}

	private void skiptoTaobao(String url) {
		// Type 3 always opens the item's platform URL in the in-app web view. Other types try the
		// external app named in checkPackage and fall back to the web view when it is absent.
		switch (commdityDetailBean.getData().getItem_type()) {
		default:
			if(!checkPackage("com.taobao.taobao")){ //不存在淘宝客户端，用内置网页打开
				Intent intent = new Intent(SpecialCommdityDetailActivity.this, TaobaoWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}else{
				// With the app installed but an empty URL, the click does nothing.
				if(!url.equals("")){
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);  
					// Targets a fixed activity inside the external app with the VIEW action and
					// the item URL as data.
					intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
					startActivity(intent);
				}
			}
			break;
		case 3:
			Intent intent = new Intent(SpecialCommdityDetailActivity.this, TaobaoWebViewActivity.class);
			intent.putExtra("url", commdityDetailBean.getData().getPlatformurl());
			startActivity(intent);
			break;
		}

	}
	/**
	 * Posts the exchange for the current item and phone number. Code "000000" goes to message 4,
	 * code "700002" to the single-button dialog, and any other code to a toast of the server
	 * message.
	 */
	private void exchangeCommdity(){
		try {
			String request_url = "/api/v2/exchange";
			String times = Long.toString(System.currentTimeMillis()/1000);
			// Signed like the detail request: the keys are in alphabetical order and the values
			// match the params below, followed by the time and Common.iKey.
			String token = MD5.getMD5("agent_id="+Common.iAgentId+"&from="+order_from+"&goods_id="+id+"&mobile="+Common.iMyPhoneNumber+"&type="+item_type+times + Common.iKey);
			OkGo.<String>post(Common.BASEURL+request_url)
			.tag(this)
			.cacheKey("commdityList")
			.cacheMode(CacheMode.NO_CACHE)
			.params("agent_id", Common.iAgentId)
			.params("time", times)
			.params("from", order_from)
			.params("mobile", Common.iMyPhoneNumber)
			.params("type", item_type)
			.params("goods_id", id)
			.params("token", token)
			.execute(new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					try {
						String body = response.body();
						JSONObject jsonObj = new JSONObject(body);
						// optString returns an empty string for missing fields, so a body without
						// code ends in the toast branch with whatever msg holds.
						String code = jsonObj.optString("code");
						String msg = jsonObj.optString("msg");
						if(code.equals("000000")){//兑换成功
							Gson gson = new Gson();
							ExchangeBean exchangeBean = gson.fromJson(body, ExchangeBean.class);
							mHandler.obtainMessage(4, exchangeBean).sendToTarget();
						}else if(code.equals("700002")){//弹窗提示后跳转商品页
							setAlertDialog(code, msg);
						}else{//其他错误
							Toast.makeText(SpecialCommdityDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	/**
	 * 检测是否有该应用程序 ---true 安装 ---false 未安装
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean checkPackage(String packageName) {
		// Null or empty names count as not installed without asking the PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Throws NameNotFoundException when the package is absent. The flag also matches apps
			// removed while keeping their data.
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
