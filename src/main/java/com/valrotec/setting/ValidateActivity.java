/*
 * Shows the phone-number validation screen. It reads account, number, password and carAccount from
 * the Bundle stored under the "key" extra, sets the title and the SMS-code tip, and attaches a
 * click listener to the OK button.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavo.R;

public class ValidateActivity extends Activity {
	private String account = "";
	private String agentid = "";
	private String codeText = "";
	private String password = "";
	private String phonenumber = "";
	private String carAccount = "";

	private Button btn_Ok;
	private EditText codeEditText;
	private TextView mTipView, mTitleView;
	private ProgressDialog progressDialog = null;

	private int submitCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.validatecode);

		Intent intent = getIntent();
		// The caller must put a Bundle under "key". Its string values are copied into fields by
		// bundle name, with "number" going to phonenumber.
		Bundle bundle = intent.getBundleExtra("key");

		account = bundle.getString("account");
		phonenumber = bundle.getString("number");
		password = bundle.getString("password");
		carAccount = bundle.getString("carAccount");

		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_phone_number_validate);

		mTipView = (TextView) findViewById(R.id.validatecode_tip1);
		mTipView.setText(R.string.app_sms_code);

		codeEditText = (EditText) findViewById(R.id.validatecode_edit1);

		btn_Ok = (Button) findViewById(R.id.validatecode_btn_Ok);
		btn_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
