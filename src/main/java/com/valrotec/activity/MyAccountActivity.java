/*
 * Shows the user's phone-credit and cash balances, each with its expiry date, and sends taps on to
 * the card list and charge screens. Both balances are fetched again in every onResume, so the
 * figures refresh when the user returns from another screen. Each fetch is a signed POST. Its
 * callback fills the TextViews found in initView and parses dates with the shared sDateFormat, so
 * initView must run before any request goes out.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.mode.BalanceModel;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener {
	/**
	 * The huafei_* views show the phone-credit result of getBalance, and the cash_* views show the
	 * result of queryCashBalance.
	 */
	private TextView huafei_balance,huafei_valid,cash_balance,cash_valid;
	private View btn_back,video_card_list,phone_card_list;
	/**
	 * Reads expiry strings in yyyy/MM/dd form in the device's default time zone. It is created in
	 * initView and used by both response callbacks.
	 */
	private SimpleDateFormat sDateFormat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate on first start, so onCreate does not send a request of
		// its own.
		initData();
	}
	private void initData() {
		getBalance();
		// The two requests are independent, so one can fail and show its toast while the other
		// still fills its views.
		queryCashBalance();
	}
	private void getBalance() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// This is seconds since the epoch: 1700000000123 ms becomes "1700000000". The same string
		// goes into the body and into the token.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time );
		params.addBodyParameter("time", time);
		// The token is an MD5 of the parameters in alphabetical order, joined like a query string,
		// followed directly by the time and then Common.tianhanKey. With agent_id 7 and mobile
		// 13800000000, the hashed text begins act=balance&agent_id=7&mobile=13800000000 and the
		// timestamp follows with no separator. Any parameter change must be made in this string as
		// well.
		params.addBodyParameter("token", 
				AppUtils.md5("act=balance&agent_id="+Common.iAgentId+"&mobile="+Common.iMyPhoneNumber+time+Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+"/api/oem/query", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyAccountActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj=new JSONObject(arg0.result);
					System.out.println(arg0.result);
					// This endpoint signals success with code 4000. Any other code shows the
					// server's msg text instead.
					if(obj.getInt("code") == 4000){
						Gson gson=new Gson();
						BalanceModel model=gson.fromJson(arg0.result, BalanceModel.class);
						String mBalance = String.valueOf(model.getData().getBalance());
						// Kept in static fields of Common, where the values outlive this screen.
						Common.balance = mBalance;
						String valid_time = String.valueOf(model.getData().getValid_time());
						Common.valid_time = valid_time;
						huafei_valid.setText(getResources().getString(R.string.valid_until)+valid_time);
						huafei_balance.setText(mBalance+getResources().getString(R.string.yuan));
						//判断0.00元和是否过期
						if (mBalance.equals("0.00")) {
							// This is an exact string comparison, so only the text 0.00 hides the
							// expiry line. The amount itself stays visible.
							huafei_valid.setVisibility(View.INVISIBLE);
						}
						if ((valid_time != null) && !valid_time.equals("")) {
							try {
								// A parsed date earlier than now appends the expired suffix to the
								// text set above. Text that does not match yyyy/MM/dd is only
								// logged and gets no suffix.
								if (sDateFormat.parse(valid_time).before(new Date()))
									huafei_valid.setText(huafei_valid.getText().toString()+getString(R.string.expired));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}else{
						Toast.makeText(MyAccountActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Bad JSON, a missing code or a null data object ends here and leaves the
					// views as they were.
					e.printStackTrace();
				}
			}
		});
	}
	private void queryCashBalance() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time );
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", 
				AppUtils.md5("act=balance&agent_id="+Common.iAgentId+"&uid="+Common.iUID+time+Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+"/api/coupon/query", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyAccountActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj=new JSONObject(arg0.result);
					System.out.println(arg0.result);
					// The coupon endpoint uses code 1 for success, and its expiry comes
					// preformatted from getFormat_valid_time.
					if(obj.getInt("code") == 1){
						Gson gson=new Gson();
						BalanceModel model=gson.fromJson(arg0.result, BalanceModel.class);
						String mBalance = String.valueOf(model.getData().getBalance());
						String valid = model.getData().getFormat_valid_time();
						cash_balance.setText(mBalance+getString(R.string.yuan));
						cash_valid.setText(getResources().getString(R.string.valid_until)+valid);
						//判断0.00元和是否过期
						if (mBalance.equals("0.00")) {
							cash_valid.setVisibility(View.INVISIBLE);
						}
						if ((valid != null) && !valid.equals("")) {
							try {
								if (sDateFormat.parse(valid).before(new Date()))
									cash_valid.setText(cash_valid.getText().toString()+getString(R.string.expired));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}else{
						Toast.makeText(MyAccountActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void initListener() {
		btn_back.setOnClickListener(this);
		video_card_list.setOnClickListener(this);
		phone_card_list.setOnClickListener(this);
		findViewById(R.id.account_card_charge).setOnClickListener(this);
		findViewById(R.id.account_quick_charge).setOnClickListener(this);
	}
	private void initView() {
		btn_back=findViewById(R.id.btn_back);
		sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		huafei_balance=(TextView) findViewById(R.id.huafei_balance);
		huafei_valid=(TextView) findViewById(R.id.huafei_valid);
		cash_balance=(TextView) findViewById(R.id.cash_balance);
		cash_valid=(TextView) findViewById(R.id.cash_valid);
		video_card_list=findViewById(R.id.video_card_list);
		phone_card_list=findViewById(R.id.phone_card_list);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键   
		case R.id.btn_back:
			finish();
			break;
		// 视频卡列表
		case R.id.video_card_list:
			Intent intent1=new Intent(this,MyCardActivity.class);
			intent1.putExtra("card_type", 0);//0为视频卡
			startActivity(intent1);
			break;
		// 电话卡列表
		case R.id.phone_card_list:
			Intent intent2=new Intent(this,MyCardActivity.class);
			intent2.putExtra("card_type", 1);//1为电话卡
			startActivity(intent2);
			break;
		// 点卡充值
		case R.id.account_card_charge:
			Intent intent3=new Intent(this,ChongZhiActivity.class);
			intent3.putExtra("charge_type", 0);//0为点卡
			startActivity(intent3);
			break;
		// 话费快充
		case R.id.account_quick_charge:
			Intent intent4=new Intent(this,ChongZhiActivity.class);
			intent4.putExtra("charge_type",1);//1为话费
			startActivity(intent4);
			break;
		}
	}
}
