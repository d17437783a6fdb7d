/*
 * Collects a feedback text and one of four category options, then posts them with a signed token
 * to the feedback endpoint. The four TextViews share this activity's onClick through tags 0 to 3,
 * which set selectedIndex and highlight the matching ImageView and TextView pair. Submitting shows
 * a progress dialog, sends the category as selectedIndex + 1, and closes the screen when the
 * reply's code is 1.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 反馈
 * 
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private Button mBtnSubmit;
	private EditText mEdContent;
	private ImageButton mBtnBack;
	/**
	 * ivs and tvs are parallel lists: the same index is the same option, and onClick relies on
	 * their sizes being equal.
	 */
	private ArrayList<ImageView> ivs = new ArrayList<ImageView>();
	private ArrayList<TextView> tvs = new ArrayList<TextView>();
	/**
	 * Zero-based option index; the default 0 matches the first option highlighted in initView, and
	 * the server receives values 1 to 4.
	 */
	private Integer selectedIndex = 0;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		// Called before any submit reads Common's uid and phone fields.
		Common.getUserInfo(this);
		initView();
		initListener();
	}

	private void initView() {
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mEdContent = (EditText) findViewById(R.id.ed_content);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		ivs.add((ImageView) findViewById(R.id.feedback_comment1_iv));
		ivs.add((ImageView) findViewById(R.id.feedback_comment2_iv));
		ivs.add((ImageView) findViewById(R.id.feedback_comment3_iv));
		ivs.add((ImageView) findViewById(R.id.feedback_comment4_iv));

		tvs.add((TextView) findViewById(R.id.feedback_comment1));
		tvs.add((TextView) findViewById(R.id.feedback_comment2));
		tvs.add((TextView) findViewById(R.id.feedback_comment3));
		tvs.add((TextView) findViewById(R.id.feedback_comment4));

		int index = 0;
		for (TextView tv : tvs) {
			tv.setTag(index);
			tv.setOnClickListener(this);
			index++;
		}

		ivs.get(0).setSelected(true);
		tvs.get(0).setTextColor(getResources().getColor(R.color.dialogText));
	}

	private void initListener() {
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFanKui(mEdContent.getText().toString().trim());
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the four option TextViews use this listener, so the tag is always an Integer, e.g.
		// clicking the third option sets index 2 and sends tag 3.
		selectedIndex = (Integer) v.getTag();
		int size = tvs.size();
		for (int i = 0; i < size; i++) {
			ivs.get(i).setSelected(false);
			tvs.get(i).setTextColor(this.getResources().getColor(R.color.gray1));
		}
		ivs.get(selectedIndex).setSelected(true);
		tvs.get(selectedIndex).setTextColor(
				this.getResources().getColor(R.color.dialogText));
	}

	private void submitFanKui(String content) {
		// The dialog is created non-cancelable and then made cancelable; cancelling only hides it,
		// and the request and its callbacks still run.
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		mProgressDialog.setCancelable(true);

		HttpUtils http = new HttpUtils();
		String mobile = Common.iMyPhoneNumber;
		String time = Long.toString(System.currentTimeMillis() / 1000);
		// Signs the same values sent in the body, in alphabetical key order with qq empty and
		// mobile_type 2, then appends the time and key without separators; content is already
		// trimmed by the caller, so body and token agree.
		String token = AppUtils.md5("agent_id=" + Common.iAgentId + "&content="
				+ content + "&mobile=" + mobile + "&mobile_type=2&qq=&tag="
				+ String.valueOf(selectedIndex +1) + "&uid="
				+ Common.iUID + time+Common.tianhanKey);
		System.out.println(time);

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.iUID);
		System.out.println(Common.iUID);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("content", content);
		params.addBodyParameter("mobile_type", "2");
		params.addBodyParameter("qq", "");
		params.addBodyParameter("tag", String.valueOf(selectedIndex+1));
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);
		http.send(HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/feedback/addFeedback",

				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is dismissed but no message is shown.
						System.out.println(msg);
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						System.out.println(info.result);
						try {
							JSONObject obj = new JSONObject(info.result);
							// Throws JSONException when the reply has no "data" key, in which case
							// no toast is shown and the screen stays open.
							obj.getString("data");
							Log.e("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0137\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", obj.toString());
							int i = obj.getInt("code");
							// Code 1 closes the screen after the toast; other codes keep it open
							// with the server's message so the user can resubmit.
							if (i == 1) {
								Toast.makeText(FeedbackActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
								FeedbackActivity.this.finish();
							} else {
								Toast.makeText(FeedbackActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace(); 
						}

					}
				});
	}
}
