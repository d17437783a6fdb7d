/*
 * Completes sign-up with an SMS code for the phone number and password that the launching Intent
 * passes as "num" and "password". The get-code button posts the number to /api/user/sms_code. Any
 * successful HTTP reply starts a 60-second TimeCount, which disables that button and shows the
 * remaining seconds. The submit button posts name, password and code to /api/user/register, and a
 * JSON code of 1 finishes the activity. Both requests are signed with an MD5 over the parameters,
 * timestamp and Common.tianhanKey, and both share mProgressDialog.
 */
package com.valrotec;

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

import com.google.gson.Gson;
import com.valrotec.mode.UserModel;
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

public class SMSVerificationActivity extends Activity {

    private TextView mTvNum;
    private EditText mEdCode;

    private Button mBtnGetCode;
    private Button mBtnSubmit;
    private Button mBtnBangding;

    private String phoneNum;
    /**
     * Shared by both requests; each call replaces it with a new dialog, and each callback
     * dismisses whichever dialog is current.
     */
    ProgressDialog mProgressDialog = null;

    private long mLastSystime = 0;

    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);

        // phoneNum is shown in mTvNum and later sent both as the SMS mobile and as the
        // registration name; either extra is null if the launcher did not set it.
        phoneNum = getIntent().getStringExtra("num");
        password = getIntent().getStringExtra("password");


        initView();
        initListener();

    }

    private void initView() {
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mTvNum.setText(phoneNum);

        mEdCode = (EditText) findViewById(R.id.ed_code);

        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnBangding = (Button) findViewById(R.id.btn_bangding);
    }

    /**
     * 提交验证码注册
     */
    private void register(final  String name,String  password,String code) {

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(SMSVerificationActivity.this, "", 2000)
                    .show();
        } else {
            mProgressDialog = ProgressDialog.show(SMSVerificationActivity.this,
                    "",
                    "\ufffd\ufffd\ufffd\ufffd\u05e2\ufffd\ufffd...", true, false);
            // Made cancelable after creation so the back key closes the dialog; that does not stop
            // the HTTP request, whose callback still runs.
            mProgressDialog.setCancelable(true);

            HttpUtils http = new HttpUtils();

            RequestParams params = new RequestParams();
            params.addBodyParameter("name", name);
            params.addBodyParameter("password", password);
            params.addBodyParameter("code", code);

            params.addBodyParameter("agent_id", Common.iAgentId);
            // Seconds since the epoch as a string; the same value is both the time parameter and
            // part of the token input.
            String time = Long.toString(System.currentTimeMillis() / 1000);
            System.out.println(time);
            params.addBodyParameter("time", time);
            // Token input lists the keys in alphabetical order (agent_id, code, name, password)
            // joined by "&", then appends time and key with no separator; for code 1234 it reads
            // "agent_id=<id>&code=1234&name=<name>&password=<pw><time><key>".
            params.addBodyParameter(
                    "token",
                    AppUtils.md5("agent_id=" + Common.iAgentId
                            + "&code=" + code  + "&name=" + name + "&password=" + password
                            + time + Common.tianhanKey));

            http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL
                            + "/api/user/register", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exc, String content) {
                            System.out.println("************-----------" + content);
                            try {
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> res) {

                            try {
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                // getString("data") throws JSONException when data is missing,
                                // which skips the code check, so there is neither a toast nor a
                                // finish.
                                JSONObject jsonObject = new JSONObject(res.result);
                                String jsonString = jsonObject.getString("data");
                                System.out.println(jsonString);
                                // Here the code is read as an integer and only 1 means success;
                                // for any other value the server's msg is shown.
                                if (jsonObject.getInt("code") == 1) {
                                    Toast.makeText(
                                            SMSVerificationActivity.this,
                                            "",
                                            Toast.LENGTH_SHORT).show();
                                    Gson gson = new Gson();
                                    UserModel mUserModel = gson.fromJson(res.result,
                                            UserModel.class);
                                    // Ends this screen after a successful registration, which
                                    // returns to whatever activity launched it.
                                    finish();
                                } else {
                                    Toast.makeText(
                                            SMSVerificationActivity.this,
                                            jsonObject.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

        }
    }

    private void initListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entered code is trimmed, so input made only of spaces counts as empty in
                // register.
                register(phoneNum,password,mEdCode.getText().toString().trim());
            }
        });
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

    }


    private void sendCode() {
        // The button stays clickable while this request is pending, because only the success
        // callback starts the countdown that disables it.
        mProgressDialog = ProgressDialog.show(SMSVerificationActivity.this,
                "",
                "\ufffd\ufffd\ufffd\u06b7\ufffd\ufffd\ufffd...", true, false);
        mProgressDialog.setCancelable(true);

        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phoneNum);

        params.addBodyParameter("agent_id", Common.iAgentId);
        String time = Long.toString(System.currentTimeMillis() / 1000);
        System.out.println(time);
        params.addBodyParameter("time", time);
        // Signature input is "agent_id=<id>&mobile=<phone>" followed directly by time and key, in
        // the same layout as register's token.
        params.addBodyParameter(
                "token",
                AppUtils.md5("agent_id=" + Common.iAgentId
                        + "&mobile=" + phoneNum
                         + time + Common.tianhanKey));

        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL
                        + "/api/user/sms_code", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exc, String content) {
                        // On failure no countdown starts, so the user can ask for a code again at
                        // once.
                        System.out.println("************-----------" + content);
                        try {
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        System.out.println(res.result);
                        // Starts for every HTTP success, before the JSON code is read, so a reply
                        // with a code other than 1 still locks the button for 60 seconds at
                        // one-second ticks.
                        mTime = new TimeCount(60000, 1000);
                        mTime.start();
                        try {
                            if (mProgressDialog != null
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            // A body without data throws here; the countdown has already started
                            // by then.
                            JSONObject jsonObject = new JSONObject(res.result);
                            String jsonString = jsonObject.getString("data");
                            System.out.println(jsonString);
                            if (jsonObject.getInt("code") == 1) {
                                Toast.makeText(SMSVerificationActivity.this,
                                        "",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        SMSVerificationActivity.this,
                                        jsonObject.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Holds the latest countdown; it is created only in sendCode's success callback.
     */
    private TimeCount mTime;

    // 验证码重发倒计时
    class TimeCount extends CountDownTimer {
        /**
         * sendCode passes 60000 ms total and a 1000 ms interval, which gives about one tick per
         * second for one minute.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Runs when the countdown ends and makes the button clickable again.
            mBtnGetCode.setText("");
            mBtnGetCode.setClickable(true);
            Log.e("test", "time finish");
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division shows whole seconds; e.g. 59800 ms left gives 59. The button is
            // disabled again on each tick.
            mBtnGetCode.setClickable(false);
            mBtnGetCode
                    .setText("" + millisUntilFinished / 1000 + "");
        }
    }

}
