/*
 * Account page. onCreate wires every row in ROWS to one click handler, and onClick maps each row
 * to the screen it opens. onResume shows the bound number and, when there is one, asks the server
 * for the balance. Because this runs on every resume, returning from a top-up shows the new
 * figure, which is also stored in Common.balance.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.setting.AbountIntroActivity;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.setting.ChargeIntroActivity;
import com.valrotec.setting.HelpIntroActivity;
import com.valrotec.setting.NewFavourableActivity;
import com.valrotec.ui.SharePopWin;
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
 * “我”：显示绑定的号码和话费余额（每次回到本页向服务器查询），各行进入充值、余额查询、绑定、账号管理、
 * 优惠、推荐、分享、通话设置、资费、升级、关于、帮助。
 */
public class MeActivity extends Activity implements View.OnClickListener {

	private TextView mTvAccount;
	private TextView mTvBalance;

	/**
	 * Each id listed here gets this activity as its click listener; a row added to the layout
	 * needs its id here and a case in onClick.
	 */
	private static final int[] ROWS = { R.id.me_recharge, R.id.me_balance_inquiry, R.id.me_bindcall,
			R.id.me_Account_Management, R.id.me_new_info, R.id.me_recommend, R.id.me_share, R.id.me_callseeting,
			R.id.me_tariff, R.id.me_upgrade, R.id.me_about, R.id.me_help };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		mTvAccount = (TextView) findViewById(R.id.me_tv_caraccount);
		mTvBalance = (TextView) findViewById(R.id.me_tv_balance);
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTvAccount.setText(Common.iMyPhoneNumber);
		// An empty number skips the query and leaves the balance text as it was.
		if (Common.iMyPhoneNumber.length() > 0) {
			getBalance();
		}
	}

	private void getBalance() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time", time);
		// Signed the same way as the recharge request: parameters in key order as key=value joined
		// by &, then time and Common.tianhanKey appended. With mobile M and time 1000 the hashed
		// text is act=balance&agent_id=1001&mobile=M1000 followed by the key.
		params.addBodyParameter("token", AppUtils.md5("act=balance&agent_id=" + Common.iAgentId + "&mobile="
				+ Common.iMyPhoneNumber + time + Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MeActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							// On code 4000 the balance string from data is shown followed by the
							// R.string.yuan text; any other code shows the server's msg and leaves
							// the old balance on screen.
							if (obj.getInt("code") == 4000) {
								Common.balance = obj.getJSONObject("data").getString("balance");
								mTvBalance.setText(Common.balance + getString(R.string.yuan));
							} else {
								Toast.makeText(MeActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Rows that open a screen set target. The share row instead shows a SharePopWin at the
		// bottom and leaves target null, so no activity starts.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.me_recharge:
			target = ChongZhiListActivity.class;
			break;
		case R.id.me_balance_inquiry:
			target = BalanceActivity.class;
			break;
		case R.id.me_bindcall:
			target = BangDingActivity.class;
			break;
		case R.id.me_Account_Management:
			target = AccountManagerActivity.class;
			break;
		case R.id.me_new_info:
			target = NewFavourableActivity.class;
			break;
		case R.id.me_recommend:
			target = CommendActivity.class;
			break;
		case R.id.me_callseeting:
			target = CallSettingActivity.class;
			break;
		case R.id.me_tariff:
			target = ChargeIntroActivity.class;
			break;
		case R.id.me_upgrade:
			target = AboutActivity.class;
			break;
		case R.id.me_about:
			target = AbountIntroActivity.class;
			break;
		case R.id.me_help:
			target = HelpIntroActivity.class;
			break;
		case R.id.me_share:
			new SharePopWin(this, getString(R.string.app_commend_5)).showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}
}
