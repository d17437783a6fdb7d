/*
 * Shows one commodity's details and lets the user redeem it or open it in Taobao. initData reads
 * "url" and "id" from the Intent and, if an id is present, fetches the item with a signed GET. The
 * response is posted to mHandler as message 3 to fill the views and compute discount. The buy
 * button opens a confirmation dialog whose confirm button posts a signed exchange request. A
 * successful exchange (message 4) or code 700002 leads to TaobaoWebViewActivity with the item's
 * URL. The check-detail link opens the Intent's URL in the Taobao app if it is installed, or else
 * in the in-app web view.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CommdityDetailActivity extends Activity implements View.OnClickListener {

	private ImageButton mBtn_back;
	private TextView mSearch_one_search_tv;
	private ImageView mCommdity_detail_itempic_iv;
	private TextView mCommdity_detail_title_tv;
	private TextView mCommdity_detail_price_tv;
	private TextView mCommdity_detail_sales_tv;
	private TextView mCommdity_detail_discount_tv;
	private TextView mCommdity_detail_check_detail_tv;
	/**
	 * Stays -1 when the Intent has no "id" extra; in that case no detail request is made and
	 * buying stays disabled.
	 */
	private int id;
	private Resources res;
	private String url;
	private TextView mCommdity_detail_buy_tv;
	private AlertDialog show;
	/**
	 * Set by message 3 and read by the confirmation dialog text; null until details load.
	 */
	private BigDecimal discount;
	/**
	 * Non-null only after a successful detail response. onClick relies on this before opening the
	 * exchange dialog, and message 4 and the 700002 dialog read its URL.
	 */
	private CommdityDetailBean commdityDetailBean;

	/**
	 * Both message kinds carry a parsed bean in msg.obj. Case 3 reads res and the views, which
	 * initView assigns.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					commdityDetailBean = (CommdityDetailBean) msg.obj;
					if (commdityDetailBean != null) {
						// The same default drawable shows while loading and when the image fails.
						Glide.with(getApplicationContext()).load(commdityDetailBean.getData().getItempic()).placeholder(R.drawable.commdity_default)
								.error(R.drawable.commdity_default).into(mCommdity_detail_itempic_iv);
						mCommdity_detail_title_tv.setText(commdityDetailBean.getData().getTitle());
						// istmall 0 selects the tbprice label; any other value selects
						// tmalllprice.
						if (commdityDetailBean.getData().getIstmall() == 0) {
							mCommdity_detail_price_tv.setText(res.getString(R.string.tbprice) + commdityDetailBean.getData().getItemfee());
						} else {
							mCommdity_detail_price_tv.setText(res.getString(R.string.tmalllprice) + commdityDetailBean.getData().getItemfee());
						}
						// discount is itemfee minus itemfee2, so fees of 20 and 5 give 15. It
						// fills the discount_percentage format.
						BigDecimal one = new BigDecimal(commdityDetailBean.getData().getItemfee());
						BigDecimal two = new BigDecimal(commdityDetailBean.getData().getItemfee2());
						discount = one.subtract(two);
						mCommdity_detail_discount_tv.setText(String.format(res.getString(R.string.discount_percentage), discount));
						mCommdity_detail_sales_tv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + commdityDetailBean.getData().getItemmsell());
					}
					break;
				case 4:
					// exchangeBean is not read; the jump uses the item URL from the detail bean
					// loaded earlier.
					ExchangeBean exchangeBean = (ExchangeBean) msg.obj;
					/** 跳转到淘宝 */
					Intent intent = new Intent(CommdityDetailActivity.this, TaobaoWebViewActivity.class);
					intent.putExtra("url", commdityDetailBean.getData().getItemsurl());
					startActivity(intent);
					// Closes the dialog that was open when the exchange was requested; show holds
					// the most recently built dialog.
					show.dismiss();
					break;
				default:
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commdity_detail_special);
		// initData only starts the request here; views and res are bound right after in initView.
		initData();
		initView();
	}

	/**
	 * @param code
	 * @param msg
	 */
	private void setAlertDialog(String code, String msg) {
		if (code.equals("700002")) {
			View inflate = LayoutInflater.from(this).inflate(R.layout.alertdialog_layout, null);
			show = new AlertDialog.Builder(this, R.style.dialogBase).setView(inflate).show();
			Button cancel = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
			Button sure = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
			TextView title = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
			TextView remark = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
			title.setText(msg);
			remark.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 跳转到淘宝 */
					Intent intent = new Intent(CommdityDetailActivity.this, TaobaoWebViewActivity.class);
					intent.putExtra("url", commdityDetailBean.getData().getItemsurl());
					startActivity(intent);
					show.dismiss();
				}
			});
		} else {
			View inflate = LayoutInflater.from(this).inflate(R.layout.alertdialog_layout, null);
			show = new AlertDialog.Builder(this, R.style.dialogBase).setView(inflate).show();
			Button cancel = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
			Button sure = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
			TextView title = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
			TextView remark = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
			// The confirmation format takes discount twice, for two placeholders.
			title.setText(String.format(res.getString(R.string.exchange__confirm_hint), discount, discount));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					show.dismiss();
				}
			});
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a stored phone number the confirm button does nothing and the dialog
					// stays open.
					if (Common.iMyPhoneNumber != null && !"".equals(Common.iMyPhoneNumber)) {
						exchangeCommdity();
						show.dismiss();
					}
				}
			});
		}

	}

	private void initData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// -1 doubles as "no id supplied", which skips the request.
		id = intent.getIntExtra("id", -1);
		if (id != -1) {
			getCommdityDetail(String.valueOf(id));
		}

	}

	private void initView() {
		res = getResources();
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
		SpannableString spannableString = new SpannableString(res.getString(R.string.look_into_detail));
		// The first six characters of look_into_detail are grey, and the rest take the second
		// colour; this assumes the string is longer than six characters.
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#616161")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff2332c")), 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mCommdity_detail_check_detail_tv.setText(spannableString);
	}

	/**
	 * Fetches one item by appending its id to the request path. The token is MD5 of "agent_id="
	 * plus the agent id, timestamp seconds and Common.iKey, as in the category request.
	 */
	private void getCommdityDetail(String id) {
		try {
			String request_url = "/api/v2/goods/";
			if (url.contains("")) {
			}
			String timestamp = Long.toString((System.currentTimeMillis() / 1000));
			// request signature
			String string = "agent_id=" + Common.iAgentId + timestamp + Common.iKey;
			String md5String = MD5.getMD5(string);
			OkGo.<String>get(Common.BASEURL + request_url + id).tag(this).cacheKey("commdityList").cacheMode(CacheMode.NO_CACHE).params("agent_id", Common.iAgentId)
					.params("time", timestamp).params("token", md5String).execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							String body = response.body();
							JSONObject json;
							try {
								json = new JSONObject(body);
								String code = json.getString("code");
								// Code 000000 parses the body and posts message 3. Any other code
								// shows msg in a non-cancelable dialog whose only button closes
								// this screen.
								if (code.equals("000000")) {
									Gson gson = new Gson();
									CommdityDetailBean commdityDetailBean = gson.fromJson(body, CommdityDetailBean.class);
									mHandler.obtainMessage(3, commdityDetailBean).sendToTarget();
								} else {
									String msg = json.getString("msg");
									View inflate = LayoutInflater.from(CommdityDetailActivity.this).inflate(R.layout.alertdialog_layout, null);
									show = new AlertDialog.Builder(CommdityDetailActivity.this, R.style.dialogBase).setView(inflate).setCancelable(false)
											.show();
									Button cancel = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
									Button sure = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
									TextView title = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
									TextView remark = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
									title.setText(msg);
									remark.setVisibility(View.GONE);
									cancel.setVisibility(View.GONE);
									sure.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											show.dismiss();
											// Leaving here is the only way out of the error
											// dialog, since it cannot be cancelled and has no
											// cancel button.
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
			case R.id.btn_back:
				finish();
				break;
			case R.id.commdity_detail_check_detail_tv:
				skiptoTaobao(url);
				break;
			case R.id.commdity_detail_buy_tv:
				// Ignores taps until details have loaded, because the dialog and the later jump
				// read discount and the item URL.
				if (commdityDetailBean != null) // 商品详情返回后才能兑换
					setAlertDialog("", "");
				break;
			default:
				break;
		}
	}

	/**
	 * With the Taobao app installed, a non-empty URL is sent as a VIEW intent to the app's detail
	 * activity class, and an empty URL does nothing. Without the app, the URL, even if empty, goes
	 * to TaobaoWebViewActivity.
	 */
	private void skiptoTaobao(String url2) {
		if (checkPackage("com.taobao.taobao")) { // 使用原生淘宝APP
			if (!url2.equals("")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url2);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}
		} else { // 使用H5界面
			Intent intent = new Intent(this, TaobaoWebViewActivity.class);
			intent.putExtra("url", url2);
			startActivity(intent);
		}
	}

	/**
	 * Posts goods id, phone number, agent id, time and token. Code 000000 sends message 4, code
	 * 700002 opens the one-button notice with msg, and any other code shows msg as a toast.
	 */
	private void exchangeCommdity() {
		try {
			String timestamp = Long.toString((System.currentTimeMillis() / 1000));
			// request signature
			String string = "agent_id=" + Common.iAgentId + "&goods_id=" + id + "&mobile=" + Common.iMyPhoneNumber + timestamp + Common.iKey;
			String md5String = MD5.getMD5(string);
			OkGo.<String>post(Common.BASEURL + "/api/v1/exchange").tag(this).cacheKey("commdityList").cacheMode(CacheMode.NO_CACHE)
					.params("agent_id", Common.iAgentId).params("time", timestamp).params("mobile", Common.iMyPhoneNumber).params("goods_id", id)
					.params("token", md5String).execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							JSONObject jsonObj;
							try {
								String body = response.body();
								jsonObj = new JSONObject(body);
								// optString yields an empty string for missing fields, so a body
								// without code falls through to the toast branch instead of
								// failing.
								String code = jsonObj.optString("code");
								String msg = jsonObj.optString("msg");
								if (code.equals("000000")) {
									Gson gson = new Gson();
									ExchangeBean exchangeBean = gson.fromJson(body, ExchangeBean.class);
									mHandler.obtainMessage(4, exchangeBean).sendToTarget();
								} else if (code.equals("700002")) {
									setAlertDialog(code, msg);
								} else {
									Toast.makeText(CommdityDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * check whether some package has been installed;
	 * 
	 * @param packageName
	 * @return [true | false]
	 */
	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also counts packages that were uninstalled but kept their
			// data.
			this.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
