/*
 * Shows the user's account page: balance and expiry date, nickname and head image, plus entries
 * for top-up, call settings, sharing, a download QR code, tariff info, official site, about, help
 * and logout. Data flows from signed POST requests into the static fields of Common, which other
 * screens also read, and then into the views. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy, so broadcasts from this and other screens can trigger refreshes.
 * getDataAndFresh runs from onCreate, on every onResume, and when a UserInfoActivity event
 * arrives.
 */
package com.valrotec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrotec.bean.MessageBean;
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
import com.valrotec.utils.DownLoadImageTask;
import com.valrotec.utils.ImageLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.valsavo.R;

import java.io.File;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MySelfActivity extends Activity implements OnClickListener {

	private LinearLayout mBtnCallSetting;
	private LinearLayout mBtnShare;
	private LinearLayout mBtnOfficeUrl;
	private LinearLayout mBtnAbout;
	private LinearLayout mBtnHelp;
	
	private LinearLayout mBtnZiFei;
	private LinearLayout mBtnYouHui;
	private Button mBtnLogout;
	private Button mBtnChongZhi;
	private TextView mTvBalance;
	private CircleImageView mBtnUserInfo;
	private LinearLayout mIvHeadBg;

	private TextView mTvValideDate;
	private TextView mTvNumber;
	private TextView mTvName;
	private Dialog confirm_Dialog;
	/**
	 * Share text read from the local message database by getShareMsg; it stays empty when no row
	 * exists, and the share button then falls back to a string resource.
	 */
	private String mShareContent = "";
	/**
	 * Built once by getQRCode and reused on later clicks, so the QR image is encoded only the
	 * first time.
	 */
	private Dialog barcodeDialog;
	/**
	 * URL encoded into the QR code, read from preferences in initView.
	 */
	private String downloadUrl;

	/**
	 * Subfolder under external storage where downloaded head images are cached by file name.
	 */
	private String mImageUpLoadPath = "bocall";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_layout);
		// Registration comes before the first refresh, so events posted by getUserNickName and
		// submitQuery during onCreate already reach messageEventBus.
		EventBus.getDefault().register(this);
		initView();
		initListener();
		getShareMsg();
		getDataAndFresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes whenever the page becomes visible again. On first launch this runs right after
		// onCreate, so the refresh then happens twice.
		getDataAndFresh();
	}

	/**
	 * Runs on the main thread, so it may touch views. Any UserInfoActivity event triggers a full
	 * refresh; event 1 also sets the nickname text. An updatabalance/2 event redraws balance and
	 * expiry from Common, including the event that submitQuery in this activity posts itself.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageEventBus(MessageBean event) {
		if (event.activityName.equals("UserInfoActivity")) {
			getDataAndFresh();
		}
		if (event.activityName.equals("UserInfoActivity") && event.event == 1) {
			mTvNumber.setText(Common.iNickName);
		}
		if (event.activityName.equals("updatabalance") && event.event == 2) {
			mTvValideDate.setText("\ufffd\ufffd\u0427\ufffd\ufffd\ufffd\ufffd : " + Common.valid_time);
			mTvBalance.setText(Common.balance + "\u052a");
		}
	}

	/**
	 * Loads the balance only when a phone number is bound, and always re-checks the nickname. It
	 * shows the head image from the cached file when Common.iHeadPath is set. If the path is set
	 * but the file is gone, nothing is loaded. Only an empty path triggers getUserInfo. The label
	 * shows the nickname, or the phone number when there is no nickname.
	 */
	private void getDataAndFresh() {
		if (Common.iMyPhoneNumber.length() > 0) {
			submitQuery();
		}
		getUserNickName();
		if (!TextUtils.isEmpty(Common.iHeadPath)) {
			File file = new File(Common.iHeadPath);
			if (file.exists()) {
				Bitmap bitmap = ImageLoader.loadBitmap(Common.iHeadPath, 110, 110);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				mBtnUserInfo.setImageDrawable(drawable);
			}
		} else {
			getUserInfo();
		}
		if (!TextUtils.isEmpty(Common.iNickName)) {
			mTvNumber.setText(Common.iNickName);
		} else {
			mTvNumber.setText(Common.iMyPhoneNumber);
		}
	}

	private void getUserInfo() {
		HttpUtils http = new HttpUtils();
		// Unix time in seconds. It is sent as a field and is also part of the signed string, so
		// the token matches only this request's time.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		// Token is the MD5 of the form fields in alphabetical order, followed by the timestamp and
		// Common.tianhanKey.
		String token = AppUtils
				.md5("agent_id=" + Common.iAgentId + "&uid=" + Common.iUID + time + Common.tianhanKey);
		System.out.println(time);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);
		http.send(HttpMethod.POST, Common.ADVERTISEURL + "/api/user/get_user_info", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println(info.result);
						try {
							JSONObject obj = new JSONObject(info.result);
							// getString throws JSONException when data is missing. The catch below
							// then ends the callback with nothing updated.
							String data = obj.getString("data");
							System.out.println(data);
							// Code 1 means success for this endpoint. Any other code shows the
							// server's msg as a toast.
							if (obj.getInt("code") == 1) {
								UserInfoMode model;
								Gson gson = new Gson();
								model = gson.fromJson(info.result, UserInfoMode.class);
								String url = model.getData().getHead();
								Common.iNickName = model.getData().getNickname();
								// Persists the nickname before the image download starts, so a
								// failed download does not lose it.
								Common.saveUserInfo(MySelfActivity.this);
								if (!TextUtils.isEmpty(url)) {
									downHeadImage(mBtnUserInfo, mIvHeadBg, url);
								}
							} else {
								Toast.makeText(MySelfActivity.this, obj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends the same signed request as getUserInfo but only syncs the nickname. For example, if
	 * the server returns a nickname that differs from the stored empty one, it stores and saves
	 * the new name and posts UserInfoActivity/1. messageEventBus then refreshes, which calls this
	 * method again. That second call finds the names equal and posts nothing, so the cycle stops.
	 */
	private void getUserNickName() {
		HttpUtils http = new HttpUtils();
		String time = Long.toString(System.currentTimeMillis() / 1000);
		String token = AppUtils
				.md5("agent_id=" + Common.iAgentId + "&uid=" + Common.iUID + time + Common.tianhanKey);
		System.out.println(time);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);
		http.send(HttpMethod.POST, Common.ADVERTISEURL + "/api/user/get_user_info", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println(info.result);
						try {
							JSONObject obj = new JSONObject(info.result);
							String data = obj.getString("data");
							System.out.println(data);
							if (obj.getInt("code") == 1) {
								UserInfoMode model;
								Gson gson = new Gson();
								model = gson.fromJson(info.result, UserInfoMode.class);
								// TextUtils.equals treats two nulls as equal and compares without
								// throwing on null.
								if (!TextUtils.equals(model.getData().getNickname(), Common.iNickName)) {
									Common.iNickName = model.getData().getNickname();
									Common.saveUserInfo(MySelfActivity.this);
									EventBus.getDefault().post(new MessageBean("UserInfoActivity", 1));
								}
							} else {
								Toast.makeText(MySelfActivity.this, obj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void submitQuery() {
		HttpUtils myhttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// Signs act, agent_id and mobile in alphabetical order, then the timestamp and key, in the
		// same scheme as the other requests.
		params.addBodyParameter("token", AppUtils.md5("act=balance&agent_id=" + Common.iAgentId + "&mobile="
				+ Common.iMyPhoneNumber + time + Common.tianhanKey));
		myhttp.send(HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MySelfActivity.this,
						"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject obj = new JSONObject(info.result);
					String data = obj.getString("data");
					System.out.println(info.result);
					// The balance endpoint reports success with code 4000, not 1 as the user-info
					// and article endpoints do.
					if (obj.getInt("code") == 4000) {
						BalanceModel model;
						Gson gson = new Gson();
						model = gson.fromJson(info.result, BalanceModel.class);
						String mBalance = String.valueOf(model.getData().getBalance());
						// Stored in Common so that other screens, and this one on an updatabalance
						// event, can redraw without a new request.
						Common.balance = mBalance;
						String valid_time = String.valueOf(model.getData().getValid_time());
						Common.valid_time = valid_time;

						mTvValideDate.setText("\ufffd\ufffd\u0427\ufffd\ufffd\ufffd\ufffd : " + valid_time);
						mTvBalance.setText(mBalance + "\u052a");

						// notify all mod change event.
						EventBus.getDefault().post(new MessageBean("updatabalance", 2));
					} else {
						Toast.makeText(MySelfActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Reads the first row returned by the database helper for id 10 and takes its string column.
	 * The cursor and helper are closed on both paths, and mShareContent keeps its previous value
	 * when no row exists.
	 */
	private void getShareMsg() {
		DatabaseHelper dbHelper = new DatabaseHelper(this, "msg_db", null, 1);
		Cursor cursor = dbHelper.getCursor(10);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			mShareContent = cursor.getString(cursor.getColumnIndex("string"));
			cursor.close();
			dbHelper.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	private void initView() {
		SharedPreferences prefs = getSharedPreferences("VALROTEC", Context.MODE_PRIVATE);
		// When the URL key is absent, the literal "URL" is used, so getQRCode then encodes that
		// text.
		downloadUrl = prefs.getString("URL", "URL");
		mBtnChongZhi = (Button) findViewById(R.id.btn_chongzhi);
		mBtnCallSetting = (LinearLayout) findViewById(R.id.btn_call_setting);
		mBtnShare = (LinearLayout) findViewById(R.id.btn_share);
		mBtnYouHui = (LinearLayout) findViewById(R.id.btn_youhui);
		mBtnZiFei = (LinearLayout) findViewById(R.id.btn_zifei);
		mBtnOfficeUrl = (LinearLayout) findViewById(R.id.btn_office_url);
		mBtnAbout = (LinearLayout) findViewById(R.id.btn_about);
		mBtnHelp = (LinearLayout) findViewById(R.id.btn_help);
		
		mBtnLogout = (Button) findViewById(R.id.btn_logout);

		mTvBalance = (TextView) findViewById(R.id.tv_balance);
		mTvValideDate = (TextView) findViewById(R.id.tv_valide_date);

		mTvNumber = (TextView) findViewById(R.id.tv_number);
		mBtnUserInfo = (CircleImageView) findViewById(R.id.btn_user_info);
		mIvHeadBg = (LinearLayout) findViewById(R.id.iv_head_bg);

		mTvName = (TextView) findViewById(R.id.tv_name);
	}

	/**
	 * Wires each menu row to its action. Most open another activity; share, QR code, official site
	 * and help are handled here or through a request.
	 */
	private void initListener() {
		mBtnChongZhi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// TYPE 3 and NAME are nested in a bundle under KEY for ChongZhiActivity, the same
				// extras that the confirm_function branch of onClick builds.
				bundle.putInt("TYPE", 3);
				bundle.putString("NAME", getString(R.string.app_chongzhika_3));
				Intent intent = new Intent();
				intent.putExtra("KEY", bundle);
				intent.setClass(MySelfActivity.this, ChongZhiActivity.class);
				startActivity(intent);
			}
		});

		mBtnCallSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySelfActivity.this, CallSettingActivity.class);
				startActivity(intent);
			}
		});

		mBtnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty share text falls back to the app_commend_5 string, so the popup
				// always has content.
				if (mShareContent != null && mShareContent.length() > 0) {
					showPopFormBottom(v, mShareContent);
				} else {
					showPopFormBottom(v, getString(R.string.app_commend_5));
				}
			}
		});

		mBtnYouHui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getQRCode();
			}
		});

		mBtnZiFei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySelfActivity.this, ChargeIntroActivity.class);
				startActivity(intent);
			}
		});

		mBtnOfficeUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getOfficeWebUrl();
			}
		});

		mBtnAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySelfActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		mBtnHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getHelp();
				
			}
		});
		mBtnLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout needs a bound phone number. Without one, it only shows the binding tip.
				if (Common.iMyPhoneNumber.length() == 0) {
					Toast.makeText(MySelfActivity.this, R.string.app_tip_bangding, Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(MySelfActivity.this).setMessage("\u0237\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd")
							.setPositiveButton("\ufffd\u02f3\ufffd", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Clears every cached credential and profile field, then
									// persists the cleared state with saveUserInfo, so the next
									// start also sees a logged-out user.
									Common.iMyPhoneNumber = "";
									Common.iAccount = "";
									Common.iPassword = "";
									Common.balance = "";
									Common.iVerification = "0";
									Common.iHeadPath = "";
									Common.iNickName = "";
									Common.saveUserInfo(MySelfActivity.this);

									// CookieSyncManager is created before CookieManager is used,
									// which older Android releases require. All WebView cookies
									// are then removed.
									CookieSyncManager.createInstance(MySelfActivity.this);
									CookieManager.getInstance().removeAllCookie();
									Intent intent = new Intent();
									intent.setClass(MySelfActivity.this, BangDingActivity.class);
									// CLEAR_TOP plus finish removes this screen, so Back from the
									// binding screen does not return to a logged-out account page.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}).setNeutralButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* User clicked Cancel */
								}
							}).create().show();
				}
			}
		});

		mBtnUserInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile editor opens only for a bound phone number.
				if (TextUtils.isEmpty(Common.iMyPhoneNumber)) {
					Toast.makeText(MySelfActivity.this, "\ufffd\ufffd\ufffd\u0230\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd", 2000).show();
				} else {
					Intent intent = new Intent(MySelfActivity.this, UserInfoActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Creates the dialog once and keeps it. Both of its buttons go to this activity's
	 * onClick(View), which is why the class implements OnClickListener.
	 */
	protected void showConfirmDialog() {
		if (confirm_Dialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
			confirm_Dialog = new Dialog(this, R.style.confirmDialog);
			confirm_Dialog.setContentView(view);
			((TextView) confirm_Dialog.findViewById(R.id.confirm_hint)).setText(R.string.chognzhi_hint);
			TextView confirm_cancel = (TextView) confirm_Dialog.findViewById(R.id.confirm_cancel);
			confirm_cancel.setOnClickListener(this);
			TextView confirm_function = (TextView) confirm_Dialog.findViewById(R.id.confirm_function);
			confirm_function.setOnClickListener(this);
		}

		confirm_Dialog.show();
	}

	/**
	 * The popup is anchored to the btn_share view found in this activity, shown at the bottom and
	 * centred horizontally.
	 */
	public void showPopFormBottom(View view, String shareContent) {
		SharePopWin sharePopWin = new SharePopWin(this, shareContent);
		// show the share popup at the bottom, centered horizontally
		sharePopWin.showAtLocation((View) this.findViewById(R.id.btn_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// dim the background while the popup is shown
		setBackgroundAlpha(0.5f);
		// restore the background when the popup closes
		sharePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
	}

	/**
	 * Sets the alpha on the window of the activity returned by VIVOActivity.getInstant(), not on
	 * this activity's window. Callers pass 0.5 while the share popup is open and 1 on dismiss.
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = VIVOActivity.getInstant().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		VIVOActivity.getInstant().getWindow().setAttributes(lp);
	}

	/**
	 * Caches the image under external storage using the last path segment of the URL as its file
	 * name. For example, a URL ending in /upload/face.jpg becomes <storage>/bocall/face.jpg. A
	 * cached file is shown at once; otherwise DownLoadImageTask fetches it and its callback shows
	 * it. Either way, the local path is saved to Common.iHeadPath, so later refreshes load it from
	 * disk.
	 */
	@SuppressLint("NewApi")
	private void downHeadImage(final CircleImageView view, final LinearLayout viewBg, String imageUrl) {
		String fileDir = Environment.getExternalStorageDirectory() + "/" + mImageUpLoadPath;
		File mFileDir = new File(fileDir);
		if (!mFileDir.exists()) {
			// mkdir creates only this one level, under the external storage root.
			mFileDir.mkdir();
		}

		String mImageUrl = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

		final String file = fileDir + "/" + mImageUrl;
		final File mFile = new File(file);
		Log.e("test", " image = " + file + " image url = " + imageUrl);
		if (mFile.exists()) {
		Bitmap bitmap = ImageLoader.loadBitmap(file, 110, 110);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
			view.setImageDrawable(drawable);
			Common.iHeadPath = file;
			Common.saveUserInfo(MySelfActivity.this);
		} else {
			DownLoadImageTask down = new DownLoadImageTask(new DownLoadImageTask.CallBackForDownload() {

				@Override
				public void postExecute(String filePath) {
					File files = new File(filePath);
					// The callback checks the file again, so a download that produced no file
					// leaves the view and stored path unchanged.
					if (files.exists()) {
						Bitmap bitmap = ImageLoader.loadBitmap(filePath, 110, 110);
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						view.setImageDrawable(drawable);
						Common.iHeadPath = filePath;
						Common.saveUserInfo(MySelfActivity.this);
					}
				}
			}, imageUrl, mImageUrl, this);
			down.execute();
		}
	}

	/**
	 * Requests article type 5 and opens HelpCenterActivity with its content. A non-1 code, missing
	 * data or empty content does nothing visible, and a failure is only printed.
	 */
	private void getHelp(){
		HttpUtils myhttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("type", "5");
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&type=5" + time + Common.tianhanKey));
		myhttp.send(HttpMethod.POST, Common.ADVERTISEURL + "/api/article/detail", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("************-----------" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				
				QRCodeBean model;
				Gson gson = new Gson();
				// The article response is parsed into QRCodeBean, the same model that
				// getOfficeWebUrl uses, and only code and data.content are read.
				model = gson.fromJson(info.result, QRCodeBean.class);
				int code = model.getCode();
				if (code == 1) {
					Intent intent = new Intent(MySelfActivity.this, HelpCenterActivity.class);
					if (model.getData() != null) {
						if (model.getData().getContent() != null && !model.getData().getContent().equals("")) {
							String content = model.getData().getContent();
							intent.putExtra("content", content);
							startActivity(intent);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Requests article type 3, whose content holds the site address wrapped in HTML.
	 */
	private void getOfficeWebUrl() {
		HttpUtils myhttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("type", "3");
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&type=3" + time + Common.tianhanKey));
		myhttp.send(HttpMethod.POST, Common.ADVERTISEURL + "/api/article/detail", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("************-----------" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				
				QRCodeBean model;
				Gson gson = new Gson();
				model = gson.fromJson(info.result, QRCodeBean.class);
				int code = model.getCode();
				if (code == 1) {

					// Strips paragraph tags and non-breaking-space entities to leave a bare
					// address. For example, "<p>abc&nbsp;</p>" becomes "abc".
					String url = model.getData().getContent().replace("<p>", "")
							.replace("</p>", "").replace("&nbsp;", "");
					Intent intent = new Intent(MySelfActivity.this, BrowserActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds the QR dialog once. The first time, it encodes downloadUrl into a 400x400 matrix with
	 * a UTF-8 hint and renders it in the dialog's ImageView. Later calls only show the existing
	 * dialog.
	 */
	private void getQRCode() {
		if (barcodeDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_barcode, null);
			barcodeDialog = new Dialog(this, R.style.confirmDialog);
			barcodeDialog.setContentView(view);
			try {
				int QR_SIZE = 400;
				if (downloadUrl == null || "".equals(downloadUrl) || downloadUrl.length() < 1) {
					return;
				}
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix bitMatrix = new QRCodeWriter().encode(downloadUrl, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
						hints);
				int[] pixels = new int[QR_SIZE * QR_SIZE];
				// Converts the matrix to opaque ARGB pixels in row-major order: set modules become
				// black and others white. For example, x=3 and y=2 go to index 2*400+3 = 803.
				for (int y = 0; y < QR_SIZE; y++) {
					for (int x = 0; x < QR_SIZE; x++) {
						if (bitMatrix.get(x, y)) {
							pixels[y * QR_SIZE + x] = 0xff000000;
						} else {
							pixels[y * QR_SIZE + x] = 0xffffffff;
						}
					}
				}

				Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
				// A stride of QR_SIZE matches the row-major layout of the pixels array.
				bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
				ImageView dialog_barcode = (ImageView) view.findViewById(R.id.dialog_barcode);
				dialog_barcode.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}

		barcodeDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here means the bus no longer delivers events to a destroyed activity or
		// keeps a reference to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Handles only the two buttons of the confirm dialog. The menu rows have their own anonymous
	 * listeners.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.confirm_cancel: {
			confirm_Dialog.dismiss();
			break;
		}
		case R.id.confirm_function: {
			Bundle bundle = new Bundle();
			bundle.putInt("TYPE", 3);
			bundle.putString("NAME", getString(R.string.app_chongzhika_3));
			Intent intent = new Intent();
			intent.putExtra("KEY", bundle);
			intent.setClass(this, ChongZhiActivity.class);
			startActivity(intent);
			break;
		}
		}
	}
}
