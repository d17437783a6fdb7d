/*
 * Handles phone-and-password login against the remote API and moves the user to the dashboard on
 * success. A click on the submit button validates the two fields, shows a blocking progress dialog
 * and calls login, which posts a signed request; its callback dismisses that dialog, stores the
 * returned user id and credentials through Common, clears two advert_db types and opens
 * DashBoardActivityNew. Other clicks open registration, password recovery or the service
 * agreement. Back, whether the toolbar button or the hardware key, returns to StartActivity.
 * Touches outside a focused EditText hide the soft keyboard.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.Common;
import com.valrotec.ServiceAgreementActivity;
import com.valrotec.StartActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.mode.CallLineModel;
import com.valrotec.mode.UserModel;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BangDingActivity extends Activity implements View.OnClickListener {

    private Button mBtnRegister, mBtnGetCode, mbtnBangDing, mBtnFind;
    private Button mBackBtn;
    private TextView mLogin_service_agreement_tv;
	private EditText metPhoneNumber, metCarAccount, metPassword;

    ProgressDialog mProgressDialog;
	private Resources res;
    private String msPnoneNumber;
    /**
     * Set in onClick right before login runs and dismissed in both network callbacks, so a request
     * must never be sent without this dialog being created first.
     */
    private Dialog dialog;
    private int re;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bangding);

        // Loads stored user data into Common before the views are built, so later code reading
        // Common sees saved values.
        Common.getUserInfo(BangDingActivity.this);

        initView();
        initListener();
    }

    private void initListener() {
        mBtnRegister.setOnClickListener(this);
        mbtnBangDing.setOnClickListener(this);
        mBtnFind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bangding_submit) {
			// Both fields must be non-empty; the account field is never checked and never sent.
			if (metPhoneNumber.getText() == null || metPhoneNumber.length() == 0 || metPassword.getText() == null || metPassword.length() == 0) {
				// 用户名为空，弹出框提示
				Toast.makeText(this, R.string.password_not_null, Toast.LENGTH_LONG).show();
			} else {
				// res is filled in initView, which onCreate runs before any click can arrive.
				dialog = ProgressDialog.show(BangDingActivity.this, "", res.getString(R.string.logining));
				login();
            }
        }

        if (v.getId() == R.id.btn_register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.btn_find_pwd) {
            Intent _Intent = new Intent(this, FindPasswordActivity.class);
            startActivity(_Intent);
        }
        // The toolbar back button starts StartActivity and closes this screen, the same as the
        // hardware back key in onKeyDown.
        if (v.getId() == R.id.toolbar_back_btn) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        }
        if (v.getId() == R.id.login_service_agreement_tv) {
            Intent service = new Intent(this, ServiceAgreementActivity.class);
            startActivity(service);
        }
    }

    private void initView() {
		res = getResources();
		mBackBtn = (Button) findViewById(R.id.toolbar_back_btn);
		mBackBtn.setOnClickListener(this);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		metPhoneNumber = (EditText) findViewById(R.id.bangding_edit1);
		metPassword = (EditText) findViewById(R.id.ed_code);
		metCarAccount = (EditText) findViewById(R.id.bangding_edit_agent);
        mbtnBangDing = (Button) findViewById(R.id.btn_bangding_submit);
        mBtnFind = (Button) findViewById(R.id.btn_find_pwd);
        mLogin_service_agreement_tv = (TextView) findViewById(R.id.login_service_agreement_tv);
        mLogin_service_agreement_tv.setOnClickListener(this);
        // 设置提示文字颜色
        SpannableString spannableString = new SpannableString(res.getString(R.string.bangding_hint));
        // Colors the hint from character 7 to the end; a shorter bangding_hint string in any
        // locale would make setSpan throw.
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.dialogText)), 7, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLogin_service_agreement_tv.setText(spannableString);

    }

	/**
	 * Builds a signed POST from the current field values; the server answers asynchronously and
	 * the callbacks below run the rest of the flow.
	 */
	public void login() {
		HttpUtils http = new HttpUtils();
		String mobile = metPhoneNumber.getText().toString();
		String pwd = metPassword.getText().toString();
        // md5 16进制秘钥(name + password+time+agent通讯密匙)
		// 生成时间精确到秒
		String time = Long.toString(System.currentTimeMillis() / 1000);
        // The token is the md5 of "agent_id=…&name=…&password=…" with the seconds timestamp and
        // the shared key appended straight after the password, with no separator; for example,
        // 1234567890123 ms gives time "1234567890", which is also sent as a parameter so the
        // server can rebuild the same string.
        String keyStr = AppUtils.md5("agent_id="+Common.iAgentId+"&name=" + mobile + "&password=" + pwd +  time+ Common.tianhanKey);
        System.out.println(time);
        RequestParams params = new RequestParams();
        // 参数1：请求方法  参数2： 请求URL   参数3：请求 参数      参数4：回调实例
		params.addBodyParameter("name", mobile);
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("time", time);
        // Every value hashed into the token is also sent as a body field, except the key itself.
        params.addBodyParameter("token", keyStr);
        // 登录接口 url。
        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/login", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println(arg1);
						// Dismisses the dialog created in onClick before telling the user the
						// network failed.
						dialog.dismiss();
						Toast.makeText(BangDingActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // This local res is the response text and hides the Resources field of the
                        // same name inside the callback.
                        String res = info.result;
                        System.out.println(res);
						dialog.dismiss();
                        // 请求结果的判断逻辑。
                        try {
                            JSONObject obj;
                            obj = new JSONObject(info.result);
                            // getString throws JSONException when the response has no data field,
                            // so even a failure reply without data skips the message toast and
                            // only prints the stack trace.
                            String data = obj.getString("data");
                            System.out.println(data);
                            // 返回1么是成功
                            if (obj.getInt("code") == 1) {
                                Gson gson = new Gson();
                                // The whole response is parsed a second time into UserModel to
                                // read the user id; code 1 was already checked on the raw JSON.
                                UserModel model = gson.fromJson(res, UserModel.class);
                                re = model.getCode();
                                int uid = model.getData().getId();
                                // 保存手机号确信息；
								msPnoneNumber = mobile;
                                // Phone, password and uid go into Common's static fields first,
                                // because saveUserInfo below persists what those fields hold.
                                Common.iMyPhoneNumber = msPnoneNumber;
								Common.iPassword = pwd;
                                Common.iUID = uid + "";

                                // A new helper is opened and closed for each delete, so rows of
                                // types 9 and 1 are both removed from advert_db before the user
                                // info is saved.
                                AdvertBaseHelper advertBaseHelper = new AdvertBaseHelper(BangDingActivity.this, "advert_db", null,
                                        8);
                                advertBaseHelper.delete(9);
                                advertBaseHelper.close();
                                advertBaseHelper = null;

                                advertBaseHelper = new AdvertBaseHelper(BangDingActivity.this, "advert_db", null,
                                        8);
                                advertBaseHelper.delete(1);
                                advertBaseHelper.close();
                                advertBaseHelper = null;
                                // 做保存操作；
                                Common.saveUserInfo(BangDingActivity.this);

                                System.out.println(Common.iMyPhoneNumber + Common.iUID);
                                // finish follows startActivity so that back from the dashboard
                                // does not return to this login screen.
                                Intent _Intent = new Intent(BangDingActivity.this, DashBoardActivityNew.class);
                                startActivity(_Intent);
                                finish();
                            } else {
                                // Any code other than 1 shows the server's msg text unchanged.
                                Toast.makeText(BangDingActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

				});
	}

	private void getCall() {
        HttpUtils http = new HttpUtils();
		String mobile = msPnoneNumber;
        // md5 16进制秘钥(act + agent_id + mobile + time + agent通讯密匙)
        // 生成时间精确到秒
        String time = Long.toString(System.currentTimeMillis() / 1000);
        String keyStr = AppUtils.md5("act=backline&agent_id=" + Common.iAgentId + "&mobile=" + mobile + "" + time + ""
				+ Common.tianhanKey);
        System.out.println(time);
        RequestParams params = new RequestParams();
        // 参数1：请求方法  参数2： 请求URL   参数3：请求 参数      参数4：回调实例
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("act", "backline");
        params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token", keyStr);
        // 查询回拨线路 url。
        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println(arg1);
						dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        String res = info.result;
                        System.out.println(res);
						dialog.dismiss();
                        // 请求结果的判断逻辑。
                        try {
                            JSONObject obj;
                            obj = new JSONObject(info.result);
                            String data = obj.getString("data");
                            System.out.println(data);
                            // 返回1么是成功
                            if (obj.getInt("code") == 1) {
                                Gson gson = new Gson();
                                CallLineModel model = gson.fromJson(res, CallLineModel.class);
                                String[] str = model.getData().getPhone().split(",");
                                int version = model.getData().getVersion();

                                // 清理旧的号码，并添加新的号码。
                                updateCallBackNumbers(version, str);
                                Intent _Intent = new Intent(BangDingActivity.this, VIVOActivity.class);
                                startActivity(_Intent);
                                finish();
                            } else {
                                Toast.makeText(BangDingActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });

    }

    private void updateCallBackNumbers(final int numberVer, final String[] numbers) {
        Common.iCallbackNumberVer = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 删除原有号码后添加新号码
                if (numberVer > Common.iCallbackNumberVer) {
                    MobileUtil.deleteContact(BangDingActivity.this, BangDingActivity.this.getString(R.string.app_line));

                    if (numbers != null && numbers.length > 0) {
                        try {
                            int res = MobileUtil.batchAddContact(BangDingActivity.this, numbers, BangDingActivity.this
                                    .getString(R.string.app_line));
                            if (res != 0) {
                                Common.iCallbackNumberVer = numberVer;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked, so one gesture hides the keyboard at most once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Needs a focused view with a window token; without one, the event passes through
            // untouched.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                View v = getCurrentFocus();
                // 点击事件
                if (isShouldHideKeyboard(v, event)) { // 点击外部
                    hideKeyboard(v.getWindowToken());
                }
            }
        }

        // 必不可少保留事件分发机制
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断是否点击在输入框外部
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only an EditText can trigger hiding; focus on any other view returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            // Builds the field's screen rectangle from its on-screen origin and size, to compare
            // with the touch's raw screen coordinates.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on an edge counts as outside; for a field
            // at (100,200) sized 300×50, a touch at (250,220) keeps the keyboard and one at
            // (250,260) hides it.
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top
                    && event.getRawY() < bottom) {
                return false;
            } else {
                // 需要隐藏软键盘
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // Guards against a null token, though dispatchTouchEvent already checks it before calling.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly rather
            // than implicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回按钮 进入无登录界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens StartActivity and finishes this screen, and the event is still
            // passed on to the superclass afterwards.
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
