/*
 * Lets the user recommend the app to a phone number, taken from a text field or the contact
 * picker, with invitation text from a second field that is pre-filled from a local message table.
 * Pressing the confirm button posts a signed recommendation to the server. postExecute receives
 * the reply and sends the text by SmsManager only when the reply reports success. A broadcast
 * receiver watches the send results and, after a second failure, hands the same number and text to
 * the system SMS screen. m_PhoneNumber and introMsg are shared by all these steps and are reread
 * from the fields on the confirm click and on the fallback.
 */
package com.valrotec;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.List;

/**
 * Implements RequestTaskInterface so the HTTP callbacks below can report through postExecute.
 */
public class CommendNowActivity extends Activity implements
		RequestTaskInterface {
	private static String TAG = "CommendNowActivity";
	private Button btn_AddressBook;
	private Button title_btn_ok;
	private Button title_btn_back;
	private EditText editView1;
	private EditText editView2;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a returning
	 * contact pick from a returning system SMS screen.
	 */
	private final int REQUEST_CONTACT = 1;
	private final int REQUEST_SMS = 2;
	private String contactId = "";
	private int iRequestType = 1;
	private Handler mHandler;
	private String mReturnMSG;

	private String introMsg = "";
	private boolean isRegisetSMS = false;
	/**
	 * Counts failed send reports: 0 until the first failure, then 1; onActivityResult resets it to
	 * 0 when the system SMS screen returns RESULT_OK.
	 */
	private int mSendSMSErrorCount = 0;
	private TextView mTitleView;
	private String m_PhoneNumber = "";
	private ProgressDialog progressDialog = null;
	// 分享出去的内容
	private String mShareContent = "";

	/**
	 * Receives the result of each SENT_SMS_ACTION broadcast. A multi-part message reports once per
	 * part, so two failing parts of one message are enough to trigger the fallback.
	 */
	private BroadcastReceiver smsRet = new BroadcastReceiver() {
		public void onReceive(Context _Context, Intent _Intent) {
			Log.i(TAG, "getResultCode = " + this.getResultCode());
			switch (this.getResultCode()) {
			case Activity.RESULT_OK: {
				// 发送成功
				String str = CommendNowActivity.this
						.getString(R.string.app_commend_7);
				Toast.makeText(CommendNowActivity.this, str, 3000).show();
				break;
			}
			default:
				// 第二次失败时改用系统短信界面发送
				if (mSendSMSErrorCount == 1) {
					m_PhoneNumber = editView1.getText().toString();
					introMsg = editView2.getText().toString();
					if (introMsg == null || introMsg.length() == 0) {
						introMsg = getString(R.string.invite_sms_conent);
					}
					sendSMSFromSystem();
				} else {
					mSendSMSErrorCount = 1;
				}

				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commend_now);
		// 设置标题
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_commend_1);

		editView1 = (EditText) findViewById(R.id.comend_now_edit1);
		editView2 = (EditText) findViewById(R.id.comend_now_edit2);

		// 通讯录取地址
		btn_AddressBook = (Button) findViewById(R.id.commend_now_address);
		btn_AddressBook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent _Intent = new Intent(Intent.ACTION_PICK,
						android.provider.ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(_Intent, REQUEST_CONTACT);
			}
		});
		// 返回按钮
		title_btn_back = (Button) findViewById(R.id.title_btn1);
		// The back button is hidden but is still wired to finish the activity.
		title_btn_back.setVisibility(View.INVISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 确定按钮
		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_commend_3);
		title_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_PhoneNumber = editView1.getText().toString();
				if (m_PhoneNumber.length() == 0) {
					Toast.makeText(CommendNowActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
							3000).show();
				} else {
					introMsg = editView2.getText().toString();
					if (introMsg == null || introMsg.length() == 0) {
						introMsg = getString(R.string.invite_sms_conent);
					}
					// 提交推荐，应答（"1|msg"）交给 postExecute，它关掉进度框
					progressDialog = ProgressDialog
							.show(CommendNowActivity.this, null,
									CommendNowActivity.this
											.getString(R.string.app_more_progress_tip),
									true);
					RequestParams params = new RequestParams();
					params.addBodyParameter("agent_id", Common.iAgentId);
					params.addBodyParameter("mobile", Common.iMyPhoneNumber);
					params.addBodyParameter("target_mobile", m_PhoneNumber);
					// Unix time in seconds, e.g. 5000 ms gives "5"; it is sent as a field and also
					// mixed into the token.
					String time = Long.toString(System.currentTimeMillis() / 1000);
					params.addBodyParameter("time", time);
					// The token is the MD5 of the query-style string of the three fields, followed
					// directly by time and the shared key with no separator, so any change to the
					// fields or their order here changes the token.
					params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber
							+ "&target_mobile=" + m_PhoneNumber + time + Common.tianhanKey));
					AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/recommend", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> info) {
									postExecute(info.result, iRequestType);
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									// With a null result postExecute only dismisses the progress
									// dialog; the timeout toast comes from handler message 3.
									postExecute(null, iRequestType);
									mHandler.sendEmptyMessage(3);
								}
							});
				}
			}
		});

		// Maps message codes to toasts; code 0 shows whatever is currently in mReturnMSG.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Toast.makeText(CommendNowActivity.this, mReturnMSG, 3000)
							.show();
					break;
				case 1:
					Toast.makeText(CommendNowActivity.this,
							R.string.app_commend_7, 3000).show();
					break;
				case 2:
					Toast.makeText(CommendNowActivity.this,
							R.string.app_commend_9, 3000).show();
					break;
				case 3:
					Toast.makeText(CommendNowActivity.this,
							R.string.http_connect_outtime, 3000).show();
					break;
				}
			}
		};

		// 读取分享内容
		getShareMsg();
		// getShareMsg has already run once from the local table; it runs again through this
		// callback, which DatabaseHelper.fetch receives with the same key 10.
		DatabaseHelper.fetch(this, 10, new Runnable() {
			public void run() {
				getShareMsg();
			}
		});
	}

	/**
	 * Reads the first row for key 10 and puts its "string" column in the message field. An empty
	 * value falls back to the app_commend_5 resource, and with no rows the field keeps its layout
	 * text.
	 */
	private void getShareMsg() {
		DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db",
				null, 1);
		Cursor _Cursor = _DatabaseHelper.getCursor(10);
		if (_Cursor != null && _Cursor.getCount() > 0) {
			_Cursor.moveToFirst();
			mShareContent = _Cursor
					.getString(_Cursor.getColumnIndex("string"));
			if (mShareContent != null && mShareContent.length() > 0) {
				editView2.setText(mShareContent);
			} else {
				// 取默认的配置
				editView2.setText(R.string.app_commend_5);
			}
			_Cursor.close();
			_DatabaseHelper.close();
		} else {
			_Cursor.close();
			_DatabaseHelper.close();
		}
	}

	private void sendSMS() {
		if (m_PhoneNumber.length() == 0) {
			Toast.makeText(CommendNowActivity.this, R.string.commend_now_1,
					3000).show();
		} else {
			SmsManager _SmsManager = SmsManager.getDefault();
			Intent _Intent = new Intent("SENT_SMS_ACTION");
			PendingIntent _PendingIntent = PendingIntent.getBroadcast(this, 0,
					_Intent, PendingIntent.FLAG_IMMUTABLE);
			Intent DeliverIntent = new Intent("DELIVERED_SMS_ACTION");
			PendingIntent _DeliverPI = PendingIntent.getBroadcast(this, 0,
					DeliverIntent, PendingIntent.FLAG_IMMUTABLE);
			// Registered on the application context once, at the first send, and only for the sent
			// action; onDestroy unregisters it. No receiver listens for DELIVERED_SMS_ACTION.
			if (!isRegisetSMS) {
				this.getApplication().registerReceiver(smsRet,
						new IntentFilter("SENT_SMS_ACTION"), Context.RECEIVER_NOT_EXPORTED);
				isRegisetSMS = true;
			}

			// Texts over 70 characters, the single-part limit for UCS-2 text, are split by
			// divideMessage. Each part is sent separately with the same pending intents and shows
			// a toast of its own.
			if (introMsg.length() > 70) {
				List<String> messages = _SmsManager.divideMessage(introMsg);
				for (String msg : messages) {
					String str = getString(R.string.app_commend_11);
					Toast.makeText(getBaseContext(), str, 3000).show();
					_SmsManager.sendTextMessage(m_PhoneNumber, null, msg,
							_PendingIntent, _DeliverPI);
				}
			} else {
				_SmsManager.sendTextMessage(m_PhoneNumber, null, introMsg,
						_PendingIntent, _DeliverPI);
			}
		}
	}

	/**
	 * Fallback path: opens the default messaging app addressed to m_PhoneNumber with introMsg in
	 * sms_body. The user sends the message there, and a RESULT_OK return is handled in
	 * onActivityResult.
	 */
	private void sendSMSFromSystem() {
		Intent _Intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ m_PhoneNumber));
		_Intent.putExtra("sms_body", introMsg);
		startActivityForResult(_Intent, REQUEST_SMS);
	}

	// 根据联系人ID查询电话号码
	private String getPhoneNumber2x(String contactId) {
		String _Number = "";
		// Looks up phone rows for the given contact id and returns the first number; with no rows
		// it returns an empty string.
		Cursor _Cursor = getContentResolver().query(Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (_Cursor.moveToFirst()) {
			_Number = _Cursor.getString(_Cursor.getColumnIndex(Phone.NUMBER));
			_Cursor.close();
		}
		return _Number;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or SMS screen is ignored, so the number field and the error count stay
		// as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CONTACT) {
				// The picked contact URI ends in the contact id, which getPhoneNumber2x turns into
				// a number that is written to the number field.
				Uri _Uri = data.getData();
				String contact_id = _Uri.getLastPathSegment();
				m_PhoneNumber = getPhoneNumber2x(contact_id);
				editView1.setText(m_PhoneNumber);
			}
			if (requestCode == REQUEST_SMS) {
				// 发送短消息结束操作
				mSendSMSErrorCount = 0;
			}
		}
	}

	@Override
	public void postExecute(String result, int requType) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result != null) {
			Log.i("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + result);
			// The reply is split on "|"; e.g. "1|ok" gives tmp[0] "1" and a non-empty tmp[1], so
			// the success toast shows and the SMS goes out. Any other two-part reply shows its
			// second part as the message.
			String[] tmp = Common.split(result, "|");
			if (tmp[0].equals("1") && tmp[1].length() != 0) {
				Toast.makeText(this, R.string.commend_now_3, 3000).show();
				// 发送短信
				sendSMS();
			} else {
				if (tmp.length == 2) {
					Toast.makeText(this, tmp[1], 3000).show();
				}
			}
		}
	}

	protected void onDestroy() {
		// Unregisters from the application context, matching where sendSMS registered the
		// receiver.
		if (isRegisetSMS) {
			this.getApplication().unregisterReceiver(smsRet);
		}
		super.onDestroy();
	}
}
