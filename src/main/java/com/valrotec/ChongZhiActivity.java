/*
 * Screen for topping up a phone balance with a card. onCreate picks the title and prefills the
 * mobile field from Common.iMyPhoneNumber, and the submit button checks the input and calls
 * recharge. recharge posts a signed form to the server and shows its reply in a toast. The agent
 * id, signing key and server address all come from static fields of Common.
 */
package com.valrotec;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡充值：输入卡号、卡密和要充值的手机号（默认本机号码），提交后用该卡给这个号码的话费余额充值，
 * 提示服务器的答复，成功时清空卡号和卡密。标题是 Bundle "KEY" 里的 "NAME"（卡种，"TYPE" 1..4）；没有时按
 * "charge_type"：0 点卡充值，1 话费快充。充值走话费余额的接口 /api/oem/query act=recharge。
 */
public class ChongZhiActivity extends Activity implements View.OnClickListener {

	private EditText mEdCard;
	private EditText mEdPassword;
	private EditText mEdMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi);
		TextView title = (TextView) findViewById(R.id.chongzhi_title);
		// A KEY bundle wins over charge_type; with neither extra, charge_type defaults to 0, which
		// gives the card top-up title.
		Bundle bundle = getIntent().getBundleExtra("KEY");
		if (bundle != null) {
			title.setText(bundle.getString("NAME"));
		} else if (getIntent().getIntExtra("charge_type", 0) == 1) {
			title.setText(R.string.quick_charge);
		} else {
			title.setText(R.string.code_charge);
		}
		mEdCard = (EditText) findViewById(R.id.czs1_edit1);
		mEdPassword = (EditText) findViewById(R.id.czs1_edit2);
		mEdMobile = (EditText) findViewById(R.id.czs1_edit3);
		mEdMobile.setText(Common.iMyPhoneNumber);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			String card = mEdCard.getText().toString().trim();
			String mobile = mEdMobile.getText().toString().trim();
			// After trimming, the card number must be non-empty and the mobile exactly 11
			// characters long; the password is not checked and may be empty.
			if (TextUtils.isEmpty(card)) {
				Toast.makeText(this, R.string.chongzhi_tip1, Toast.LENGTH_SHORT).show();
			} else if (mobile.length() != 11) {
				Toast.makeText(this, R.string.please_enter_mobile_phone, Toast.LENGTH_SHORT).show();
			} else {
				recharge(card, mEdPassword.getText().toString().trim(), mobile);
			}
			break;
		}
	}

	private void recharge(String card, String password, String mobile) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "recharge");
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("cardno", card);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("password", password);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time", time);
		// The parameters in key order as key=value joined by &, then time and Common.tianhanKey
		// appended with no separator, are passed to AppUtils.md5. For card 12, password 34, mobile
		// M and time 1000 the text is
		// act=recharge&agent_id=1001&cardno=12&mobile=M&password=341000 followed by the key.
		params.addBodyParameter("token", AppUtils.md5("act=recharge&agent_id=" + Common.iAgentId + "&cardno=" + card
				+ "&mobile=" + mobile + "&password=" + password + time + Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChongZhiActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							// Only code 4000 clears the card and password fields, and the server's
							// msg is toasted for any reply that parses. A reply that is not JSON,
							// or that lacks code or msg, is only logged.
							if (obj.getInt("code") == 4000) {
								mEdCard.setText("");
								mEdPassword.setText("");
							}
							Toast.makeText(ChongZhiActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
