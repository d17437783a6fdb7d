/*
 * Lets a logged-in user change the password through a server request confirmed by an SMS code. The
 * code button calls sendCode, and the submit button checks the form locally before calling
 * editPassword. Both requests post signed parameters built from Common.iMyPhoneNumber and
 * Common.iAgentId, and both read the reply through showMsg. mTimer starts when the code request
 * returns and locks the code button for a minute. Only a reply code of 1 on the edit request
 * updates Common.iPassword, saves it and closes the screen.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.Common;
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
 * 修改密码（已登录）：原密码须与登录时记下的密码相同，新密码两次一致，再加发到本机号码的短信验证码，
 * 提交后服务器改密；成功则记下新密码并关闭。
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	private EditText mEdOld, mEdNew, mEdConfirm, mEdCode;
	private TextView mBtnGetCode;
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		mEdOld = (EditText) findViewById(R.id.changepassword_edit0);
		mEdNew = (EditText) findViewById(R.id.changepassword_edit1);
		mEdConfirm = (EditText) findViewById(R.id.changepassword_edit2);
		mEdCode = (EditText) findViewById(R.id.changepassword_edit3);
		mBtnGetCode = (TextView) findViewById(R.id.btn_get_code);
		mBtnGetCode.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Runs for 60 seconds in 1-second ticks. At 42000 ms left, the button shows 42 through
		// R.string.invalid_after and stays unclickable. onFinish makes it clickable again and
		// shows R.string.re_ver.
		mTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mBtnGetCode.setClickable(false);
				mBtnGetCode.setText(String.format(getString(R.string.invalid_after), String.valueOf(millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				mBtnGetCode.setClickable(true);
				mBtnGetCode.setText(R.string.re_ver);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_get_code:
			sendCode();
			break;
		case R.id.btn_submit:
			// The checks run in order and stop at the first failure: old password equal to
			// Common.iPassword, new password non-empty, confirmation equal after trimming, code
			// non-empty.
			String oldPwd = mEdOld.getText().toString().trim();
			String newPwd = mEdNew.getText().toString().trim();
			String code = mEdCode.getText().toString().trim();
			if (!oldPwd.equals(Common.iPassword)) {
				Toast.makeText(this, R.string.changepassword_2, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(this, R.string.changepassword_3, Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(mEdConfirm.getText().toString().trim())) {
				Toast.makeText(this, R.string.changepassword_4, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.findpassword_5, Toast.LENGTH_SHORT).show();
			} else {
				editPassword(newPwd, code);
			}
			break;
		}
	}

	private void sendCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// Time is in whole seconds, so 123456 ms gives "123". The token is the MD5 of
		// "agent_id=..&mobile=.." with the time and Common.tianhanKey appended without a
		// separator.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber
				+ time + Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/sms_code", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChangePasswordActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The countdown starts on any HTTP success, whatever code the server
						// returns.
						mTimer.start();
						showMsg(info.result);
					}
				});
	}

	private void editPassword(final String newPwd, String code) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("code", code);
		params.addBodyParameter("npwd", newPwd);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time", time);
		// The signed string lists agent_id, code, mobile and npwd in that order, then the time and
		// the key.
		params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&code=" + code + "&mobile="
				+ Common.iMyPhoneNumber + "&npwd=" + newPwd + time + Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/edit_pwd", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChangePasswordActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Only code 1 counts as success. Any other code, or -1 from an unreadable
						// reply, leaves the stored password and the screen as they are.
						if (showMsg(info.result) == 1) {
							Common.iPassword = newPwd;
							Common.saveUserInfo(ChangePasswordActivity.this);
							finish();
						}
					}
				});
	}

	/** 提示答复里的 msg，返回 code（无法解析时 -1） */
	private int showMsg(String result) {
		// The toast is shown before code is read, so a reply without msg shows nothing and returns
		// -1.
		try {
			JSONObject obj = new JSONObject(result);
			Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			return obj.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
