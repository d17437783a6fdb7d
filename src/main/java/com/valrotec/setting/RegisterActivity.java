/*
 * Lets a user register with a phone number, a password and an SMS code. The get-code button posts
 * the number to the sms_code endpoint and, on success, starts a 60-second countdown that locks the
 * button. The submit button runs bangDing, which checks the fields and hands them to register;
 * register posts to the register endpoint and opens BangDingActivity on success. Both requests are
 * signed the same way, with an md5 token over key=value pairs, the time in seconds and
 * Common.tianhanKey. Both also share the mProgressDialog field.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.Common;
import com.valrotec.ServiceAgreementActivity;
import com.valrotec.StartActivity;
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

public class RegisterActivity extends Activity {

    private EditText metPhoneNumber, metPassword, metCarAccount, metCode;

    private Button mbtnBangDing, mBackBtn, mBtnGetCode;

    private String msPnoneNumber, msPassword;
    private TextView mLogin_service_agreement_tv;
    ProgressDialog mProgressDialog;

    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);

        Common.getUserInfo(this);
        initView();
    }

    private void initView() {
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        // The handler reads metPhoneNumber, which is assigned a few lines below. This works
        // because clicks only arrive after initView has returned.
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneNum  = metPhoneNumber.getText()
                        .toString().trim();
                // Only an empty trimmed number is refused here. The number is sent as typed,
                // without the blank and hyphen stripping that bangDing applies.
                if("".equals(phoneNum)){
                    Toast.makeText(RegisterActivity.this, R.string.bangding_2, Toast.LENGTH_SHORT).show();
                }else {
                    sendCode();
                }
            }
        });

        metPhoneNumber = (EditText) findViewById(R.id.bangding_edit1);
        // metPassword is bound to the view ed_code, and metCode to ed_code_2. bangDing reads the
        // password from the first and the SMS code from the second.
        metPassword = (EditText) findViewById(R.id.ed_code);
        metCode = (EditText) findViewById(R.id.ed_code_2);
        metCarAccount = (EditText) findViewById(R.id.bangding_edit_agent);

        mbtnBangDing = (Button) findViewById(R.id.btn_bangding_submit);
        mbtnBangDing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bangDing();
            }
        });

        mLogin_service_agreement_tv = (TextView) findViewById(R.id.login_service_agreement_tv);
        mLogin_service_agreement_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent service = new Intent(RegisterActivity.this,
                        ServiceAgreementActivity.class);
                startActivity(service);

            }
        });
        SpannableString spannableString = new SpannableString(getResources()
                .getString(R.string.register_hint));
        // Colors the hint from character index 7 to its end. For a 20-character hint, characters 7
        // through 19 take the dialogText color and the first seven keep the default.
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.dialogText)), 7, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLogin_service_agreement_tv.setText(spannableString);
        mBackBtn = (Button) findViewById(R.id.toolbar_back_btn);
        // Like the hardware back key in onKeyDown, this opens StartActivity and then closes this
        // screen.
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RegisterActivity.this,
                        StartActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Shows a progress dialog, then posts mobile, agent_id, time and token. The signed string
     * lists the parameters in alphabetical key order. For example, agent_id 5 and mobile
     * 13800000000 give "agent_id=5&mobile=13800000000", and the seconds timestamp and the key are
     * appended before hashing.
     */
    private void sendCode(){

        mProgressDialog=ProgressDialog.show(this, getResources().getString(R.string.app_phone_number_validate),
                getResources().getString(R.string.sending_hint), true, false);
        // The show call passed false for cancelable, so this line re-enables it. The user can then
        // dismiss the dialog with back while waiting.
        mProgressDialog.setCancelable(true);

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phoneNum);
        params.addBodyParameter("agent_id", Common.iAgentId);
        String unsignkey = "agent_id=" + Common.iAgentId + "&mobile="
                + phoneNum;
        String time = Long.toString(System.currentTimeMillis() / 1000);
        System.out.println(time);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token",
                AppUtils.md5(unsignkey + time + Common.tianhanKey));

        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/sms_code", params, new RequestCallBack<String>() {
            private TimeCount mTime;

            @Override
            public void onFailure(HttpException exception, String msg) {
                System.out.println("************-----------" + msg);
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                // The countdown starts on every HTTP success, before the body is parsed, so it
                // also runs when the server answers with a code other than 1. Each response
                // creates a new TimeCount, held in mTime.
                mTime = new TimeCount(60000, 1000);
                mTime.start();
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String data = jsonObject.getString("data");
                    System.out.println(data);
                    int codeNum = jsonObject.getInt("code");
                    // Code 1 shows the fixed app_sms_code text; any other code shows the server's
                    // msg field. A body missing data, code or msg throws JSONException, so no
                    // toast appears.
                    if (codeNum == 1) {
                        Toast.makeText(RegisterActivity.this,
                                R.string.app_sms_code, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(RegisterActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Locks the get-code button while counting down and restores it with the re_ver label when
     * time runs out. As an inner class, it reaches the enclosing activity's mBtnGetCode and
     * getString.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            mBtnGetCode.setText(getString(R.string.re_ver));
            mBtnGetCode.setClickable(true);
            Log.e("test", "time finish");

        }

        @Override
        public void onTick(long millisUntilFinished) {

            mBtnGetCode.setClickable(false);
            // Seconds left come from integer division, so 59500 ms shows 59. That number is
            // formatted into the invalid_after string, and every tick marks the button unclickable
            // again.
            mBtnGetCode.setText(String.format(getString(R.string.invalid_after), (millisUntilFinished / 1000)+""));

        }

    }

    /**
     * 注册
     *
     * @param name
     * @param password
     */
    private void register(String name, String password, String code) {

        // An empty code shows app_code and sends nothing. Otherwise the request carries name,
        // password, code, agent_id, time and token. The signed string orders the four fields by
        // key: agent_id, code, name, password.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.app_code,
                    2000).show();
        }else {
            mProgressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.register_info_22),
                    getResources().getString(R.string.logining), true, false);
            mProgressDialog.setCancelable(true);
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("name", name);
            params.addBodyParameter("password", password);
            params.addBodyParameter("code", code);
            params.addBodyParameter("agent_id", Common.iAgentId);
            String unsignkey = "agent_id=" + Common.iAgentId + "&code="
                    + code + "&name=" + name + "&password=" + password;
            String time = Long.toString(System.currentTimeMillis() / 1000);
            System.out.println(time);
            params.addBodyParameter("time", time);
            params.addBodyParameter("token",
                    AppUtils.md5(unsignkey + time + Common.tianhanKey));

            http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/register", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException exception, String msg) {
                    System.out.println("************-----------"
                            + msg);
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String data = jsonObject.getString("data");
                        System.out.println(data);
                        int codeNum = jsonObject.getInt("code");
                        // On code 1 the app opens BangDingActivity and closes this screen. Any
                        // other code shows the server's msg and keeps the form for another try; a
                        // JSON error is only printed.
                        if (codeNum == 1) {
                            //注册成功

                            Toast.makeText(RegisterActivity.this,
                                    R.string.register_info_20, Toast.LENGTH_SHORT)
                                    .show();
                            Gson gson = new Gson();
                            UserModel userModel = gson.fromJson(responseInfo.result, UserModel.class);

                            Intent intent = new Intent(RegisterActivity.this,
                                    BangDingActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(RegisterActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Checks the form in order and stops at a failed phone or password check with a toast. The
     * phone number loses blanks through Common.replaceBlank and hyphens through replaceAll, and
     * must then be exactly 11 characters. For example, "138-0000-0000" becomes "13800000000" and
     * passes, while "1380000000" fails.
     */
    private void bangDing() {
        msPnoneNumber = metPhoneNumber.getText().toString();
        msPnoneNumber = Common.replaceBlank(msPnoneNumber);
        msPnoneNumber = msPnoneNumber.replaceAll("-", "");
        if (msPnoneNumber.length() != 11) {
            Toast.makeText(this, R.string.bangding_7, 3000)
                    .show();
            return;
        }

        msPassword = metPassword.getText().toString();
        if (msPassword.length() == 0) {
            Toast.makeText(this, R.string.bangding_8, 3000)
                    .show();
            return;
        }

        String code  = metCode.getText()
                .toString().trim();
        // An empty code shows findpassword_5 without returning. register then runs, shows its own
        // app_code message and sends nothing.
        if("".equals(code)){
            Toast.makeText(this, R.string.findpassword_5, 3000)
                    .show();
        }

        register(msPnoneNumber, msPassword, code);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For the back key, this opens StartActivity and finishes before the superclass handles
        // the event. Other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
