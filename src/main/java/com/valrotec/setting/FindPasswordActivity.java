/*
 * Resets a password for a phone number without logging in: the user requests an SMS code, then
 * submits the number, a new password and the code. Both requests post agent_id, the time in
 * seconds and an MD5 token over the same fields plus Common.tianhanKey. Each request runs behind
 * the progress dialog held in mProgressDialog. After a code request returns, TimeCount locks the
 * send link for 60 seconds. On the edit request, a reply with code 1 closes the screen, and each
 * parsed reply's msg is shown as a toast.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.Common;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends Activity {
	private Button	mBtnBack;
	private Button	mBtnSubmit;
	private EditText mEdUserName;
	private EditText mEdPassWord;
	private EditText mEdCode;
	private TextView send_message_code;
	/**
	 * Load Dialog control
	 */
	ProgressDialog	mProgressDialog			= null;
	private TimeCount mTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		// A 60-second countdown in 1-second steps, created once and restarted after each code
		// request.
		mTime = new TimeCount(60000, 1000);
		initView();
		initListener();
	}
	private void initView() {
		mBtnBack = (Button)findViewById(R.id.toolbar_back_btn);
		mBtnSubmit = (Button)findViewById(R.id.btn_bangding_submit);
		mEdUserName = (EditText)findViewById(R.id.telphone);
		mEdPassWord = (EditText)findViewById(R.id.password);
		mEdCode = (EditText)findViewById(R.id.message_code);
		send_message_code = (TextView) findViewById(R.id.send_message_code);
	}
	
	/**
	 * Checks phone, password and code in that order and stops at the first empty one with a toast.
	 * The request is sent only when all three are present.
	 */
	private void resetPassword(String user, String password, String code) {
		if (TextUtils.isEmpty(user)) {
			Toast.makeText(FindPasswordActivity.this, R.string.bangding_2, 2000).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(FindPasswordActivity.this, R.string.password_not_null, 2000).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(FindPasswordActivity.this, R.string.findpassword_5, 2000).show();
		} else {
			// Created as indeterminate and not cancelable, then made cancelable at once, so Back
			// can dismiss it while the request runs.
			mProgressDialog = ProgressDialog.show(FindPasswordActivity.this, getString(R.string.findpassword_1), getString(R.string.transfering), true, false);
			mProgressDialog.setCancelable(true);
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", user);
			params.addBodyParameter("code", code);
			params.addBodyParameter("npwd", password);
			params.addBodyParameter("agent_id", Common.iAgentId);
			String time = Long.toString(System.currentTimeMillis()/1000);
			System.out.println(time);
			params.addBodyParameter("time", time);
			// Sign order is agent_id, code, mobile, npwd, then the time and the key with no
			// separator. For example, agent 5, code 1234, mobile 138, npwd ab and time 99 give
			// "agent_id=5&code=1234&mobile=138&npwd=ab99" followed by the key.
			String sign = "agent_id="+Common.iAgentId+"&code="+code+"&mobile="+user+"&npwd="+password+time+Common.tianhanKey;
			params.addBodyParameter("token", AppUtils.md5(sign));
			http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+"/api/user/edit_pwd", params, new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("************-----------"+arg1);
					// On failure the dialog is only closed; no message is shown to the user.
					try {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// data is read before code, so a reply without a data field throws into
						// the catch and shows no toast.
						JSONObject dataObject = new JSONObject(arg0.result);
						String data = dataObject.getString("data");
						System.out.println(data);
						int code = dataObject.getInt("code");
						// Both branches show msg; only code 1 also finishes the screen.
						if (code == 1) {
							Toast.makeText(FindPasswordActivity.this, dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(FindPasswordActivity.this, dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void initListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetPassword(mEdUserName.getText().toString().trim(), mEdPassWord.getText().toString().trim(), mEdCode.getText().toString().trim());
			}
		});
		
		send_message_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A code is only requested when the phone field is non-empty after trimming.
				if (TextUtils.isEmpty(mEdUserName.getText().toString().trim())) {
					Toast.makeText(FindPasswordActivity.this, getString(R.string.app_native_sms_code), 2000).show();
				} else {
					sendCode();
				}
			}
		});
	}

	private void sendCode() {
		mProgressDialog = ProgressDialog.show(FindPasswordActivity.this, getString(R.string.app_phone_number_validate), getString(R.string.transfering), true, false);
		mProgressDialog.setCancelable(true);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mEdUserName.getText().toString().trim());
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis()/1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// Same signing scheme as resetPassword, over agent_id and mobile only.
		String sign = "agent_id="+Common.iAgentId+"&mobile="+mEdUserName.getText().toString().trim()+time+Common.tianhanKey;
		params.addBodyParameter("token", AppUtils.md5(sign));
		http.send(HttpRequest.HttpMethod.POST,Common.ADVERTISEURL+"/api/user/sms_code", params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("************-----------"+arg1);
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println(arg0.result);
				// The countdown starts on any HTTP success, before the reply is parsed.
				mTime.start();
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					JSONObject dataObject = new JSONObject(arg0.result);
					String data = dataObject.getString("data");
					System.out.println(data);
					int code = dataObject.getInt("code");
					// Both branches show the same msg, so the code value does not change the
					// outcome here.
					if (code == 1) {
						Toast.makeText(FindPasswordActivity.this, dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindPasswordActivity.this, dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Drives send_message_code. Each tick disables it and shows the whole seconds left through
		 * R.string.invalid_after, so 30500 ms shows 30. onFinish re-enables it with
		 * R.string.re_ver.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			send_message_code.setText(getString(R.string.re_ver));
			send_message_code.setClickable(true);
			Log.e("test", "time finish");
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_message_code.setClickable(false);
			send_message_code.setText(String.format(getString(R.string.invalid_after), String.valueOf(millisUntilFinished / 1000)));
		}
	}
}
