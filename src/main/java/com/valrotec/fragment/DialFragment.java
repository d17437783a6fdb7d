/*
 * Runs a dial-pad screen. Digit keys build a number in the shared Common.iCallNumber, show it in a
 * text view and filter the call-log list by substring. On creation the fragment inflates its
 * layout, binds the views and wires the listeners. It then starts an HTTP request for banner ads
 * and a background thread that reads the call log, and both results reach the views through
 * mHandler. Tapping a log entry copies its name and number into Common and checks the balance:
 * below 0.5 a top-up dialog appears, otherwise CallWaitActivity starts. Dragging the scroll view
 * hides the keypad panel.
 */
package com.valrotec.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valrotec.CallLogAdapter;
import com.valrotec.CallLogData;
import com.valrotec.CallWaitActivity;
import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.activity.DashBoardActivityOld;
import com.valrotec.mode.AdverModel;
import com.valrotec.mode.BalanceModel;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.AnimationUtil;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MobileUtil;
import com.valrotec.utils.NumberAddressDBUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and list-item listener; onClick tells the views apart by id, and
 * any id it does not list falls to the default branch, which reads a digit from the view's tag.
 */
public class DialFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	private ImageButton btn7 = null;
	private ImageButton btn8 = null;
	private ImageButton btn9 = null;
	/**
	 * The star key; it has no tag and its click opens CallSettingActivity.
	 */
	private ImageButton btn10 = null;
	private ImageButton btn11 = null;
	/**
	 * The hash key; it has no tag and its click removes the last digit of the current number.
	 */
	private ImageButton btn12 = null;
	private ImageButton btn_dial_delete = null;
	private MyListView mDiallogList;// 历史通话列表
	private CallLogAdapter mCallLogAdapter;
	/**
	 * Replaced as a whole by the call-log thread; searchList is cleared and refilled in place on
	 * each filter pass.
	 */
	private ArrayList<CallLogData> callLogData = new ArrayList<CallLogData>();
	private ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();

	private LinearLayout latest_sd_content;
	private ViewSwitcher dial_vs;
	private ScrollView mScrollView;
	private RelativeLayout mother_view;
	private TextView latest_sd_text;
	private AbSlidingPlayView mAutoScrollBanner;
	private ViewSwitcher dial_top_vs;
	private TranslateAnimation up_animation, down_animation;
	private AdverModel model;
	private DashBoardActivityOld activity;

	/**
	 * Message 0 rebuilds the banner from model and message 1 binds the full call log to the list;
	 * senders pass only the message code and leave the data in fields.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setAdScroll();
				break;
			case 1:
				// The adapter starts from the full callLogData, so a filter run before this
				// message only fills searchList and updates no list.
				mCallLogAdapter = new CallLogAdapter(callLogData, getActivity());
				mDiallogList.setAdapter(mCallLogAdapter);
				break;
			}
			return false;
		}
	});

	/**
	 * 匹配包含该字符串的通话记录
	 * 
	 * @param match_string
	 */
	private void matchCallLog(String match_string) {
		// Clearing first keeps matches from earlier keystrokes from piling up; an empty match
		// string keeps every entry, because contains("") is true.
		searchList.clear();
		for (CallLogData log : callLogData) {
			if (log.getNumber().contains(match_string)) {
				searchList.add(log);
			}
		}
		if (mCallLogAdapter != null) {
			mCallLogAdapter.notifyDataSetChanged(searchList);
		}
	}

	/**
	 * 显示充值提示
	 */
	private void showNotFundsDialog(String tip, String msg) {
		// Skips the dialog when the host activity is finishing, so none is shown over a screen
		// that is closing.
		if (!getActivity().isFinishing()) {
			new AlertDialog.Builder(getActivity())
					.setTitle(tip)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(msg)
					.setPositiveButton(R.string.not_funds_go,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(getActivity(), ChongZhiActivity.class));

								}
							})
					.setNegativeButton(R.string.not_funds_no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * 查询余额
	 */
	private void submitQuery() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// The time is in seconds. The token is the MD5 of the sorted parameter pairs, then the
		// time, then the shared key from Common, e.g. act=balance&agent_id=A&mobile=M1700000000
		// followed by the key.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", AppUtils.md5("act=balance&agent_id="
				+ Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber + time
				+ Common.tianhanKey));

		AppUtils.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/oem/query",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("************-----------" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							JSONObject obj = new JSONObject(res.result);
							String data = obj.getString("data");
							System.out.println(res.result);
							// This endpoint signals success with code 4000, while the ad endpoint
							// uses 1; any other code shows the server's msg as a toast.
							if (obj.getInt("code") == 4000) {
								Gson gson = new Gson();
								BalanceModel model = gson.fromJson(res.result,
										BalanceModel.class);

								String mBalance = String.valueOf(model.getData()
										.getBalance());
								String mValidTime = String.valueOf(model
										.getData().getValid_time());
								// The balance goes through a string before the compare: 0.3 opens
								// the top-up dialog, while 0.5 or more starts the call-waiting
								// screen.
								if (Float.parseFloat(mBalance) < 0.5) {
									showNotFundsDialog(
											getResources().getString(
													R.string.not_funds_tip1),
											getResources().getString(
													R.string.not_funds_msg1));
								} else {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											CallWaitActivity.class);
									startActivity(intent);
								}
							} else {
								Toast.makeText(getActivity(),
										obj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 拨打电话
	 */
	public void submitCall() {
		// Without the user's own number no query is sent, so a tap on a log entry does nothing.
		if (Common.iMyPhoneNumber.length() > 0)
			submitQuery();
	}

	/**
	 * 键盘弹起|落下动画
	 * 
	 * @param on_show
	 */
	public void animateKeyboard(boolean on_show) {
		if (on_show) {// 当前需要显示
			// The visibility checks let repeated calls, such as one per ACTION_MOVE event, run
			// each animation only once per change.
			if (this.latest_sd_content.getVisibility() == View.GONE) {
				latest_sd_content.setVisibility(View.VISIBLE);
				latest_sd_content.setAnimation(AnimationUtil
						.moveToViewLocation());
			}
		} else {// 当前需要隐藏
			if (this.latest_sd_content.getVisibility() == View.VISIBLE) {
				// The exit animation is attached before the view goes GONE.
				latest_sd_content.setAnimation(AnimationUtil
						.moveToViewBottom());
				latest_sd_content.setVisibility(View.GONE);
			}
		}
	}

	public boolean isKeyboardShown() {
		if (latest_sd_content.getVisibility() != View.GONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清除改变
	 */
	public void clearChanges() {
		// Any exception is swallowed, so a call made before initView has bound the views leaves
		// the screen unchanged.
		try {
			btn_dial_delete.setVisibility(View.GONE);
			mScrollView.scrollTo(0, 0);
			if (mAutoScrollBanner.getVisibility() != View.VISIBLE)
				mAutoScrollBanner.setVisibility(View.VISIBLE);

			activity.setBottonVS(true);
			latest_sd_text.setText(R.string.app_name);
			// Resetting the shared number makes the next key press start a new number, while the
			// text shows the app name in place of an empty field.
			Common.iCallNumber = "";
		} catch (Exception es) {
		}
	}

	/**
	 * 填充数据
	 */
	private void setAdScroll() {
		// Playback stops before the child views are replaced, and it restarts only when there is
		// at least one ad.
		mAutoScrollBanner.stopPlay();
		List<AdverModel.Data> mAdsData = model.getData();
		if (mAdsData != null && mAdsData.size() > 0) {
			AdverModel.Data ad = null;
			// Starts the pager at a multiple of the ad count: with 3 ads 1073741823 % 3 = 0,
			// giving 1073741823; with 4 ads the remainder is 3, giving 1073741820.
			mAutoScrollBanner.getViewPager().setCurrentItem(
					1073741823 - 1073741823 % mAdsData.size());// 设置首页面
			mAutoScrollBanner.removeAllViews();
			for (int i = 0; i < mAdsData.size(); i++) {
				ad = mAdsData.get(i);
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(getActivity()).load(ad.getImg())
						.into(imageView);
				mAutoScrollBanner.addView(imageView);
			}
			mAutoScrollBanner.startPlay();
		} else {
			mAutoScrollBanner.removeAllViews();
		}
	}

	/**
	 * 查询广告位
	 */
	private void getAdert() {

		RequestParams params = new RequestParams();
		// The token is built in the same way as the balance query: agent_id then position,
		// followed by the time and the key.
		params.addBodyParameter("position", "1");
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter(
				"token",
				AppUtils.md5("agent_id=" + Common.iAgentId + "&position=1"
						+ time + Common.tianhanKey));

		AppUtils.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/agentad/index",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("************-----------" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							JSONObject obj = new JSONObject(res.result);
							System.out.println(res.result);
							if (obj.getInt("code") == 1) {
								model = new AdverModel();
								Gson gson = new Gson();
								model = gson.fromJson(res.result,
										AdverModel.class);
								// The banner rebuild is handed to mHandler's case 0, which reads
								// the model stored just above.
								mHandler.sendEmptyMessage(0);// 填充广告
							} else {
								Toast.makeText(getActivity(),
										obj.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The ad request and the call-log thread run at the same time, and either may finish
		// first.
		getAdert();// 查询广告
		getCallLog();
	}

	/**
	 * 获取拨打记录
	 */
	private void getCallLog() {
		Thread db_thread = new Thread() {
			@Override
			public void run() {
				// The number database is copied from raw resources before it is opened. It is
				// closed after the read, and message 1 is posted only after callLogData has been
				// reassigned.
				NumberAddressDBUtils.copyDBFromRaw(getActivity());
				NumberAddressDBUtils.openDatabase();
				callLogData = MobileUtil.getCallLogData(getActivity(), "", null);
				NumberAddressDBUtils.closeDatabase();
				mHandler.sendEmptyMessage(1);
			}
		};

		db_thread.start();
	}

	private void initListener() {
		btn_dial_delete.setOnClickListener(this);
		mDiallogList.setOnItemClickListener(this);
		mScrollView.setOnTouchListener(this);
		latest_sd_text.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn11.setOnClickListener(this);
		btn12.setOnClickListener(this);
	}

	private void initView() {
		// Requires the host to be DashBoardActivityOld, or the cast throws ClassCastException;
		// later code calls setBottonVS on it.
		activity = (DashBoardActivityOld) getActivity();
		mScrollView = (ScrollView) mother_view.findViewById(R.id.dial_sv);
		btn1 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn1);
		// Digit tags are the text that onClick's default branch appends to the number.
		btn1.setTag("1");
		btn2 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn2);
		btn2.setTag("2");
		btn3 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn3);
		btn3.setTag("3");
		btn4 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn4);
		btn4.setTag("4");
		btn5 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn5);
		btn5.setTag("5");
		btn6 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn6);
		btn6.setTag("6");
		btn7 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn7);
		btn7.setTag("7");
		btn8 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn8);
		btn8.setTag("8");
		btn9 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn9);
		btn9.setTag("9");
		// The star and hash keys get no tag, since onClick handles them by id before the default
		// branch.
		btn10 = (ImageButton) mother_view
				.findViewById(R.id.popup_key_btn_star);

		btn11 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn0);
		btn11.setTag("0");
		btn12 = (ImageButton) mother_view
				.findViewById(R.id.popup_key_btn_hash);

		btn_dial_delete = (ImageButton) mother_view
				.findViewById(R.id.btn_dial_delete);
		mAutoScrollBanner = (AbSlidingPlayView) mother_view
				.findViewById(R.id.scroll_ad_playview);
		mAutoScrollBanner.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		mDiallogList = (MyListView) mother_view.findViewById(R.id.lv_diallog);

		latest_sd_text = (TextView) mother_view
				.findViewById(R.id.latest_sd_text);
		latest_sd_content = (LinearLayout) mother_view
				.findViewById(R.id.lay_dial);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("fragment_create", "DialFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		mother_view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_dial, container, false);
		// The views must be bound before listeners are attached, and data loading comes last
		// because its callbacks use those views.
		initView();
		initListener();
		initData();
		return mother_view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.latest_sd_text:

			break;
		case R.id.btn_dial_delete:
			clearChanges();// 清除改变
			// This runs even if clearChanges stopped early on a swallowed exception.
			activity.setBottonVS(true);
			break;
		case R.id.popup_key_btn_star:
			Intent intent = new Intent();
			intent.setClass(getActivity(), CallSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.popup_key_btn_hash:
			// 删除
			if (Common.iCallNumber.length() > 0)
				Common.iCallNumber = Common.iCallNumber.substring(0,
						Common.iCallNumber.length() - 1);

			// The guard leaves an empty number unchanged, and 123 becomes 12; unlike digit keys,
			// deleting does not filter the list again.
			latest_sd_text.setText(Common.iCallNumber);
			break;
		default:
			// Appends the key's tag, e.g. 12 becomes 123, then filters the log by the new number,
			// shows the delete button, hides the banner and switches the bottom bar.
			Common.iCallNumber += (String) v.getTag();
			latest_sd_text.setText(Common.iCallNumber);
			matchCallLog(Common.iCallNumber);
			btn_dial_delete.setVisibility(View.VISIBLE);
			mAutoScrollBanner.setVisibility(View.GONE);
			activity.setBottonVS(false);
			break;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Only drags hide the keypad, and returning false lets the scroll view go on handling the
		// touch.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			animateKeyboard(false);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 请求拨打
		CallLogData callLogItem = (CallLogData) parent
				.getAdapter().getItem(position);
		// The entry is read through the list's adapter at the tapped position, and its values go
		// into shared state before submitCall reads it.
		Common.iCallName = callLogItem.name;
		Common.iCallNumber = callLogItem.number;
		submitCall();
	}
}
