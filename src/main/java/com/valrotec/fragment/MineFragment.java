/*
 * Shows the signed-in user's account page and routes its buttons. Each time the fragment resumes,
 * it sends several signed POST requests. Their callbacks fill in the balance, validity date,
 * nickname, avatar and cash balance, and cache a download URL for the QR code dialog. Share text
 * comes from a local database. Every click goes through one onClick switch, which opens
 * activities, the share popup, the QR dialog, the recharge confirm dialog or the logout
 * confirmation. The Common static fields are shared state: the requests write them, initView reads
 * them as cached values, and logout clears them. initView must run before initListener, because
 * the listener calls need the bound views.
 */
package com.valrotec.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrotec.AboutActivity;
import com.valrotec.BrowserActivity;
import com.valrotec.ChongZhiActivity;
import com.valrotec.CircleImageView;
import com.valrotec.Common;
import com.valrotec.UserInfoActivity;
import com.valrotec.V3OrderHistoryActivity;
import com.valrotec.activity.MyAccountActivity;
import com.valrotec.bean.QRCodeBean;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.mode.BalanceModel;
import com.valrotec.mode.UserInfoMode;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.setting.ChargeIntroActivity;
import com.valrotec.setting.HelpCenterActivity;
import com.valrotec.ui.SharePopWin;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every button and both custom dialogs, so each click
 * is told apart by view id in onClick.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	private View mother_view;
	private Button mBtnChongZhi;
	private LinearLayout mBtnShare;
	private LinearLayout mBtnCallSetting;
	private LinearLayout mBtnYouHui;
	private LinearLayout mBtnZiFei;
	private LinearLayout mBtnOfficeUrl;
	private LinearLayout mBtnAbout;
	private LinearLayout mBtnHelp;
	private LinearLayout mine_myorder;
	private TextView mTvBalance;
	private Button mBtnLogout;
	private TextView mTvValideDate;
	/**
	 * Keeps the builder, not a built dialog, so the message and buttons are configured once on the
	 * first logout click and reused after that.
	 */
	private AlertDialog.Builder logout_Dialog;
	private TextView mTvNumber;
	private CircleImageView mBtnUserInfo;
	private LinearLayout mIvHeadBg;
	/**
	 * Filled by getShareMsg from the first database row; when it is null or empty, the share click
	 * falls back to a string resource.
	 */
	private String mShareContent;
	/**
	 * Built lazily on the first showConfirmDialog call and reused, so its listeners are attached
	 * once.
	 */
	private Dialog confirm_Dialog;
	private LinearLayout mine_chongzhi_cash;
	private TextView cash_balance;
	/**
	 * Set by the getBarcode callback with the HTML wrapper stripped; getQRCode refuses to build
	 * the dialog while this is null or empty.
	 */
	protected String download_url;
	/**
	 * Built once around the URL known at that moment; later changes to download_url do not redraw
	 * the image, because the dialog is reused.
	 */
	private Dialog barcodeDialog;
	/**
	 * Read from preferences in initView, with the literal "URL" as the default when the key is
	 * absent.
	 */
	private String downloadUrl;
	private TextView mTvName;

	/**
	 * Both dialog buttons send their clicks to this fragment's onClick, where confirm_cancel
	 * dismisses the dialog and confirm_function opens the recharge screen first.
	 */
	protected void showConfirmDialog() {

		if (confirm_Dialog == null) {
			LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
			View dialog_view = inflaterDl.inflate(R.layout.dialog_confirm, null);
			confirm_Dialog = new Dialog(getActivity(), R.style.confirmDialog);
			confirm_Dialog.setContentView(dialog_view);

			TextView tv_hint = (TextView) confirm_Dialog.findViewById(R.id.confirm_hint);
			tv_hint.setText(R.string.chognzhi_hint);

			TextView confirm_cancel = (TextView) confirm_Dialog.findViewById(R.id.confirm_cancel);
			confirm_cancel.setOnClickListener(this);

			TextView confirm_function = (TextView) confirm_Dialog.findViewById(R.id.confirm_function);
			confirm_function.setOnClickListener(this);
		}

		confirm_Dialog.show();
	}

	/**
	 * Fetches the nickname and avatar URL and stores the nickname in Common. A code other than 1,
	 * or an unparsable body, stops before the view is touched.
	 */
	private void getUserInfo() {
		HttpUtils http = new HttpUtils();
		// The server expects Unix seconds, so milliseconds are divided by 1000 and truncated.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		// The token is the md5 of "agent_id=A&uid=U", with the time and the key appended with no
		// separator. For agent 7, uid 42 and time t, it hashes "agent_id=7&uid=42" + t + key. The
		// key order in the string is fixed, whatever order the body parameters are added in.
		String token = AppUtils.md5("agent_id=" + Common.iAgentId + "&uid=" + Common.iUID + time + Common.tianhanKey);
		System.out.println(time);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);
		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/get_user_info", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.result);
				try {
					// The body is parsed twice. This pass reads only code and msg to decide
					// whether to go on; a JSON error prints the stack trace and returns.
					JSONObject obj = new JSONObject(response.result);
					String data = obj.getString("data");
					System.out.println(data);
					int code = obj.getInt("code");
					if (code == 1) {
					} else {
						Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				// The second pass maps the whole body onto UserInfoMode. Any failure here is
				// swallowed, so a missing data object leaves the nickname and avatar unchanged.
				try {
					Gson gson = new Gson();
					UserInfoMode uim = gson.fromJson(response.result, UserInfoMode.class);
					String url = uim.getData().getHead();
					Common.iNickName = uim.getData().getNickname();
					// Persists the new nickname before the view shows it, so initView can show it
					// from Common when the fragment is next created.
					Common.saveUserInfo(getActivity());
					mTvNumber.setText(Common.iNickName);
					Glide.with(getActivity()).load(url).into(mBtnUserInfo);

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Queries the call balance and validity date by phone number. Unlike the other requests,
	 * success here is code 4000.
	 */
	private void getBalance() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber); // 手机号码
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// The token string puts act, agent_id and mobile in that order, then the time and key,
		// e.g. "act=balance&agent_id=7&mobile=N" + t + key.
		String querystr = "act=" + "balance" + "&agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber + time + Common.tianhanKey;
		String token = AppUtils.md5(querystr);
		params.addBodyParameter("token", token);
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Network callbacks can arrive after the fragment is detached; without an
				// activity, Toast.makeText would get a null context.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject obj = new JSONObject(response.result);
					System.out.println(response.result);
					int code = obj.getInt("code");
					if (code == 4000) {
						Gson gson = new Gson();
						BalanceModel bm = gson.fromJson(response.result, BalanceModel.class);
						String balance = String.valueOf(bm.getData().getBalance());
						// Stored in Common so that initView shows this balance straight away the
						// next time the view is created, before a new response arrives.
						Common.balance = balance;

						String valid_time = String.valueOf(bm.getData().getValid_time());
						Common.valid_time = valid_time;

						mTvValideDate.setText(getResources().getString(R.string.valid_until) + valid_time);
						mTvBalance.setText(balance + getResources().getString(R.string.yuan));

					} else {
						Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches article type "5" and opens the help center with its content. A failed call, a code
	 * other than 1, or empty content opens nothing.
	 */
	private void getHelp() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("type", "5");
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		String querystr = "agent_id=" + Common.iAgentId + "&type=" + "5" + time + Common.tianhanKey;
		String token = AppUtils.md5(querystr);
		params.addBodyParameter("token", token);
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/article/detail", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("************-----------" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Gson gson = new Gson();
					QRCodeBean qr = gson.fromJson(response.result, QRCodeBean.class);
					if (qr.getCode() == 1) {
						Intent intent = new Intent(getActivity(), HelpCenterActivity.class);
						// Each part of the chain is checked so that a missing data object or empty
						// content simply skips starting the activity.
						if (qr.getData() != null && qr.getData().getContent() != null && !qr.getData().getContent().equals("")) {
							String content = qr.getData().getContent();
							intent.putExtra("content", content);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Fetches article type "3", whose content is the address opened in the in-app browser.
	 */
	private void getOfficeWebUrl() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("type", "3");
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		String querystr = "agent_id=" + Common.iAgentId + "&type=" + "3" + time + Common.tianhanKey;
		String token = AppUtils.md5(querystr);
		params.addBodyParameter("token", token);
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/article/detail", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("************-----------" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Gson gson = new Gson();
					QRCodeBean qr = gson.fromJson(response.result, QRCodeBean.class);
					if (qr.getCode() == 1) {

						// The content comes back wrapped as HTML: "<p>abc&nbsp;</p>" becomes "abc"
						// after the three replacements.
						String url = qr.getData().getContent().replace("<p>", "").replace("</p>", "").replace("&nbsp;", "");
						Intent intent = new Intent(getActivity(), BrowserActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Renders download_url as a 300 by 300 QR bitmap inside a dialog, building it on the first
	 * successful call only.
	 */
	private void getQRCode() {

		if (barcodeDialog == null) {
			LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
			View dialog_view = inflaterDl.inflate(R.layout.dialog_barcode, null);
			ImageView dialog_barcode = (ImageView) dialog_view.findViewById(R.id.dialog_barcode);

			int QR_WIDTH = 300, QR_HEIGHT = 300;// 二维码的图片大小
			// Returns without creating the dialog, so a later click tries again once getBarcode
			// has filled the URL.
			if (download_url == null || "".equals(download_url) || download_url.length() < 1) {
				return;
			}

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Asks ZXing to encode the text as UTF-8, so non-ASCII characters in the URL survive.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = null;
			try {
				bitMatrix = new QRCodeWriter().encode(download_url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			// Row-major pixel buffer: the pixel at x=5, y=2 sits at index 2*300+5 = 605.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules become opaque black and all others opaque white, both with
						// full alpha in the ARGB_8888 layout used below.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals the width, because each row in the buffer is exactly QR_WIDTH
			// pixels long.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			dialog_barcode.setImageBitmap(bitmap);
			barcodeDialog = new Dialog(getActivity(), R.style.confirmDialog);
			barcodeDialog.setContentView(dialog_view);
		}
		barcodeDialog.show();
	}

	/**
	 * Reads the share text from the "msg_db" database through the cursor that getCursor returns
	 * for 10, taking column "string" of the first row.
	 */
	private void getShareMsg() {
		DatabaseHelper dbh = new DatabaseHelper(getActivity(), "msg_db", null, 1);
		Cursor c = dbh.getCursor(10);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			mShareContent = c.getString(c.getColumnIndex("string"));
			c.close();
			dbh.close();
		} else {
			c.close();
			dbh.close();
		}
	}

	/**
	 * The popup is always anchored to mBtnShare at the bottom, whatever view is passed in.
	 */
	public void showPopFormBottom(View view, String shareContent) {

		SharePopWin sharePopWin = new SharePopWin(getActivity(), shareContent);
		// 显示窗口
		sharePopWin.showAtLocation(mBtnShare, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Dims the host window to half opacity while the popup is open; the dismiss listener sets
		// it back to 1.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		sharePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Runs on every onResume, so returning from recharge, user info or other screens refreshes all
	 * the account values.
	 */
	private void initData() {
		// 初始化数据， 显示余额，显示有效期至，显示用户名
		getBalance();
		getUserInfo();
		// Reads the cached share text at once, then asks DatabaseHelper.fetch for entry 10 with a
		// callback that reads it again.
		getShareMsg();
		DatabaseHelper.fetch(getActivity(), 10, new Runnable() {
			public void run() {
				// The callback may run after the fragment has left its activity, and getShareMsg
				// needs a context for the database.
				if (getActivity() != null) {
					getShareMsg();
				}
			}
		});
		queryCashBalance();
		// Prefetches the download URL so that the QR button usually has it ready when clicked.
		getBarcode();
	}

	/**
	 * Fetches article type "8", whose stripped content becomes download_url for the QR code.
	 */
	private void getBarcode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("type", "8");
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		String querystr = "agent_id=" + Common.iAgentId + "&type=" + "8" + time + Common.tianhanKey;
		String token = AppUtils.md5(querystr);
		params.addBodyParameter("token", token);
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/article/detail", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("************-----------" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					// Cleared first, so a response with a code other than 1 leaves the URL empty
					// rather than keeping an earlier value.
					download_url = "";
					Gson gson = new Gson();
					QRCodeBean qr = gson.fromJson(response.result, QRCodeBean.class);
					if (qr.getCode() == 1) {
						download_url = qr.getData().getContent();
						download_url = download_url.replace("<p>", "");
						download_url = download_url.replace("</p>", "");
						download_url = download_url.replace("&nbsp;", "");
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Queries the cash balance by uid at the coupon endpoint, where success is code 1.
	 */
	private void queryCashBalance() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// The same signing scheme as getBalance, but with uid in place of mobile:
		// "act=balance&agent_id=7&uid=42" + t + key.
		String querystr = "act=" + "balance" + "&agent_id=" + Common.iAgentId + "&uid=" + Common.iUID + time + Common.tianhanKey;
		String token = AppUtils.md5(querystr);
		params.addBodyParameter("token", token);
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/coupon/query", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Guards getString and the Toast below, which both need an attached activity.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(response.result);
					System.out.println(response.result);
					int code = obj.getInt("code");
					if (code == 1) {
						Gson gson = new Gson();
						BalanceModel bm = gson.fromJson(response.result, BalanceModel.class);
						String balance = String.valueOf(bm.getData().getBalance());

						cash_balance.setText(balance + getString(R.string.yuan));
					} else {
						Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Must run after initView; before that, every one of these fields is still null.
	 */
	private void initListener() {
		mine_chongzhi_cash.setOnClickListener(this);
		mBtnChongZhi.setOnClickListener(this);
		mBtnCallSetting.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnYouHui.setOnClickListener(this);
		mBtnZiFei.setOnClickListener(this);
		mBtnOfficeUrl.setOnClickListener(this);
		mBtnAbout.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		mBtnUserInfo.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mine_myorder.setOnClickListener(this);
	}

	/**
	 * Binds the views and shows whatever Common holds right now, e.g. "" plus the yuan suffix
	 * after a logout, until the network replies overwrite it.
	 */
	private void initView() {

		SharedPreferences spf = getActivity().getSharedPreferences("VALROTEC", Context.MODE_PRIVATE);
		downloadUrl = spf.getString("URL", "URL");

		mBtnChongZhi = (Button) mother_view.findViewById(R.id.btn_chongzhi);
		mBtnCallSetting = (LinearLayout) mother_view.findViewById(R.id.btn_call_setting);
		mBtnShare = (LinearLayout) mother_view.findViewById(R.id.btn_share);
		mBtnYouHui = (LinearLayout) mother_view.findViewById(R.id.btn_youhui);
		mBtnZiFei = (LinearLayout) mother_view.findViewById(R.id.btn_zifei);
		mBtnOfficeUrl = (LinearLayout) mother_view.findViewById(R.id.btn_office_url);
		mBtnAbout = (LinearLayout) mother_view.findViewById(R.id.btn_about);
		mBtnHelp = (LinearLayout) mother_view.findViewById(R.id.btn_help);

		mine_myorder = (LinearLayout) mother_view.findViewById(R.id.mine_myorder);

		mBtnLogout = (Button) mother_view.findViewById(R.id.btn_logout);

		mTvBalance = (TextView) mother_view.findViewById(R.id.tv_balance);
		// Common.balance is concatenated as it is, so a null value would show as the text "null".
		mTvBalance.setText(Common.balance + getResources().getString(R.string.yuan));
		mTvValideDate = (TextView) mother_view.findViewById(R.id.tv_valide_date);
		mTvValideDate.setText(getResources().getString(R.string.valid_until) + Common.valid_time);
		mTvNumber = (TextView) mother_view.findViewById(R.id.tv_number);
		mTvNumber.setText(Common.iNickName);
		mBtnUserInfo = (CircleImageView) mother_view.findViewById(R.id.btn_user_info);
		mIvHeadBg = (LinearLayout) mother_view.findViewById(R.id.iv_head_bg);
		mine_chongzhi_cash = (LinearLayout) mother_view.findViewById(R.id.mine_chongzhi_cash);
		cash_balance = (TextView) mother_view.findViewById(R.id.cash_balance);
		mTvName = (TextView) mother_view.findViewById(R.id.tv_name);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("fragment_create", "MineFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// The layout is inflated with attachToRoot false, because the framework adds the returned
		// view to the container itself.
		mother_view = inflater.inflate(R.layout.fragment_mine, container, false);
		initView();
		initListener();
		return mother_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
		Log.e("fragment_onResume", "MineFragment\ufffd\u0635\ufffd\ufffd\ufffd\u01f0\u0328");
	}

	/**
	 * Each case is chosen by view id. The two dialog ids reach here only because showConfirmDialog
	 * registers this fragment on those buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_cancel:
			confirm_Dialog.dismiss();
			break;
		case R.id.confirm_function:
			// Builds the same bundle as the btn_chongzhi case, with TYPE 3 and a NAME, passed
			// under the extra "KEY".
			Bundle bl = new Bundle();
			bl.putInt("TYPE", 3);
			bl.putString("NAME", getString(R.string.app_chongzhika_3));
			Intent chongzhi_intent = new Intent();

			chongzhi_intent.putExtra("KEY", bl);
			chongzhi_intent.setClass(getActivity(), ChongZhiActivity.class);
			startActivity(chongzhi_intent);
			confirm_Dialog.dismiss();
			break;
		case R.id.btn_user_info:
			// The user info screen needs a bound phone number; without one, the user sees a hint
			// instead.
			if (TextUtils.isEmpty(Common.iMyPhoneNumber)) {
				Toast.makeText(getActivity(), R.string.phone_null_hint, Toast.LENGTH_SHORT).show();
				break;
			} else {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				// Started with request code 0 so that a result can come back to this fragment.
				startActivityForResult(intent, 0);
				break;
			}

		case R.id.btn_chongzhi:
			Bundle bl_chongzhi = new Bundle();
			bl_chongzhi.putInt("TYPE", 3);
			bl_chongzhi.putString("NAME", getString(R.string.app_chongzhika_3));
			Intent chongzhi_intent1 = new Intent();
			chongzhi_intent1.putExtra("KEY", bl_chongzhi);
			chongzhi_intent1.setClass(getActivity(), ChongZhiActivity.class);
			startActivity(chongzhi_intent1);

			break;
		case R.id.btn_share:
			// Uses the database text when it is present and falls back to the app's default share
			// text otherwise.
			if (mShareContent != null && mShareContent.length() > 0) {
				showPopFormBottom(v, mShareContent);
			} else {
				showPopFormBottom(v, getString(R.string.app_commend_5));
			}
			break;
		case R.id.mine_chongzhi_cash:
			Intent chongzhi_intent2 = new Intent();
			chongzhi_intent2.setClass(getActivity(), MyAccountActivity.class);
			startActivity(chongzhi_intent2);

			break;
		case R.id.mine_myorder:
			Intent chongzhi_intent3 = new Intent();
			chongzhi_intent3.setClass(getActivity(), V3OrderHistoryActivity.class);
			startActivity(chongzhi_intent3);

			break;
		case R.id.btn_call_setting:
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), CallSettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_youhui:
			getQRCode();
			break;
		case R.id.btn_zifei:
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), ChargeIntroActivity.class);
			startActivity(intent3);

			break;
		case R.id.btn_office_url:
			getOfficeWebUrl();
			break;
		case R.id.btn_about:
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), AboutActivity.class);
			startActivity(intent5);
			break;
		case R.id.btn_help:
			getHelp();
			break;
		case R.id.btn_logout:
			// Logout is offered only once a phone number is bound; the check reads length, so the
			// field is expected to be non-null.
			if (Common.iMyPhoneNumber.length() == 0) {
				Toast.makeText(getActivity(), R.string.app_tip_bangding, Toast.LENGTH_SHORT).show();
				break;
			}
			if (logout_Dialog == null) {
				logout_Dialog = new AlertDialog.Builder(getActivity());
				logout_Dialog.setMessage(R.string.exit_confirm).setPositiveButton(R.string.app_ok_tip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets the stored account fields to empty, and iVerification to "0",
						// before saving them, so the next start sees no signed-in user.
						Common.iMyPhoneNumber = "";
						Common.iAccount = "";
						Common.iPassword = "";
						Common.balance = "";
						Common.iVerification = "0";
						Common.iHeadPath = "";
						Common.iNickName = "";
						Common.saveUserInfo(getActivity());
						// A sync manager is created before CookieManager is used; removing all
						// cookies ends any web session held by the app's WebViews.
						CookieSyncManager.createInstance(getActivity());
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();

						Intent intent = new Intent();
						intent.setClass(getActivity(), BangDingActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP, together with finishing the host activity,
						// leaves the binding screen in front instead of the signed-in screens.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						getActivity().finish();
					}
				}).setNeutralButton(R.string.cancel_update, null).create();
			}
			logout_Dialog.show();
			break;
		default:
			break;
		}
	}
}
