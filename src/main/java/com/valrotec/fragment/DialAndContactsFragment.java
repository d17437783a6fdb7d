/*
 * Drives a dialer screen. A twelve-key pad builds a number that is held in the shared
 * Common.iCallNumber and mirrored in a text view, and each digit filters the cached contact list
 * by substring. A call-log list is reloaded on a worker thread at each resume. Every way of
 * placing a call (the dial button, a call-log row or a matched contact) goes through submitCall,
 * which posts a balance query and then opens either the call-waiting screen or a recharge dialog.
 * An advert carousel is fetched when the view is created, and a Handler brings the worker and
 * network results back to the thread that owns the views.
 */
package com.valrotec.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.greendao.KaguPhones;
import com.valrotec.CallLogAdapter;
import com.valrotec.CallLogData;
import com.valrotec.CallWaitActivity;
import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.ContactsActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.adapter.MatchContactAdapter;
import com.valrotec.mode.AdverModel;
import com.valrotec.mode.BalanceModel;
import com.valrotec.scrollad.AbSlidingPlayView;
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
 * The fragment is its own listener for clicks, touches, list item clicks and text changes, so each
 * callback switches on the view id to tell the sources apart.
 */
public class DialAndContactsFragment extends Fragment implements TextWatcher,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	// 各种按键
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
	 * btn10 is the star key, btn11 the zero key and btn12 the hash key; initView gives digit tags
	 * only to btn1 to btn9 and btn11.
	 */
	private ImageButton btn10 = null;
	private ImageButton btn11 = null;
	private ImageButton btn12 = null;
	private RelativeLayout mother_view;
	private ImageButton btn_dial_delete, dialandcontacts_control;
	/**
	 * Shows the typed number, or the app_name string as a placeholder when nothing is typed;
	 * several checks compare against that placeholder text.
	 */
	private TextView latest_sd_text;
	ListView contact_list;
	private AbSlidingPlayView scroll_ad_playview;
	private RelativeLayout contacts_container;
	// 通话记录
	MyListView mDiallogList;
	/**
	 * The worker in getCallLog replaces this list object wholesale, and Handler message 1 reads it
	 * afterwards.
	 */
	private ArrayList<CallLogData> callLogData = new ArrayList<CallLogData>();
	private ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();
	private CallLogAdapter mCallLogAdapter;
	/**
	 * This one instance is passed to match_contact_adapter in initView, refilled in place by
	 * matchContacts and indexed by position in onItemClick, so list rows and indices stay aligned.
	 */
	private List<KaguPhones> mSearchList = new ArrayList<KaguPhones>();
	private MatchContactAdapter match_contact_adapter;
	private List<KaguPhones> mContactList;
	private ScrollView mScrollView;
	private LinearLayout latest_sd_content;
	/**
	 * Set only by a successful advert response, before message 0 is sent, so setAdScroll always
	 * sees a parsed model.
	 */
	private AdverModel model;
	private DashBoardActivityNew activity;
	private TranslateAnimation up_animation;
	private TranslateAnimation down_animation;
	private ViewSwitcher dial_vs,dial_top_vs ;
	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, and views are
	 * touched there. Message 0 lays out and fills the carousel, and message 1 attaches the freshly
	 * loaded call log.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("获取高度", latest_sd_content.getHeight() + ":"
						+ mScrollView.getHeight());
				int dial_sv_height = mother_view.findViewById(R.id.dial_sv)
						.getHeight();
				int latest_sd_content_height = mother_view.findViewById(
						R.id.mobile_content).getHeight();

				// The carousel gets whatever height the scroll view leaves under the mobile
				// content; for example, a 1200 px scroll view with 800 px of content gives it 400
				// px.
				scroll_ad_playview.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dial_sv_height - latest_sd_content_height));
				setAdScroll();
				break;

			case 1:
				// A new adapter is built each time because the worker replaced the list object
				// rather than filling the old one.
				mCallLogAdapter = new CallLogAdapter(callLogData, getActivity());
				mDiallogList.setAdapter(mCallLogAdapter);
				break;

			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Case-sensitive substring match: typing "13" keeps every contact whose pinyin, display name
	 * or number list contains "13". An entry whose fields throw, for example a null field, is
	 * silently skipped.
	 */
	private void matchContacts(String match_string)
	{
		contact_list.setVisibility(View.VISIBLE);
		mSearchList.clear();
		// The app's contact cache is read on each key press: each reload replaces that list.
		mContactList = VIVOApplication.getContactNameList();
		for(int i=0;i<mContactList.size();i++)
		{
			try
			{
				KaguPhones _KaguPhones = mContactList.get(i);
				String _DisplayName = _KaguPhones.getDisplayName();
				String _PnoneNumber = _KaguPhones.getPhoneNumList();
				String _PinYin = _KaguPhones.getPinYin();
				if ( _PinYin.contains(match_string) || _DisplayName.contains(match_string) || _PnoneNumber.contains(match_string))
				{
					mSearchList.add(_KaguPhones);
				}
			}
			catch(Exception ex)
			{
			}		
		}
		match_contact_adapter.setList(mSearchList);
	}
	/**
	 * The positive button dismisses the dialog and opens ChongZhiActivity; the negative one only
	 * dismisses it.
	 */
	private void showNotFundsDialog(String tip, String msg)
	{
		if(!this.getActivity().isFinishing())//activity正在finish或者已经finish, 则弹出AlertView出现crash.
		{
			AlertDialog.Builder _Builder = new AlertDialog.Builder(getActivity());			
			_Builder.setTitle(tip)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(msg)
			.setPositiveButton(R.string.not_funds_go, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(getActivity(), ChongZhiActivity.class));
					
				}
			})
			.setNegativeButton(R.string.not_funds_no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			})
			.show();
		}
		
	}
	/**
	 * The token is the MD5 of "act=balance&agent_id=…&mobile=…", with the seconds timestamp and
	 * Common.tianhanKey appended directly and no separator. The parameters appear in alphabetical
	 * order, and the same scheme is used in getAdert.
	 */
	private void submitQuery(){
		final RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);		
		params.addBodyParameter("agent_id", Common.iAgentId);
		// Milliseconds are divided down to whole seconds, so 1700000000123 ms is sent as
		// "1700000000".
		String time = Long.toString(System.currentTimeMillis()/1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token",AppUtils.md5("act="+"balance"+"&agent_id="+Common.iAgentId+"&mobile="+Common.iMyPhoneNumber+time+Common.tianhanKey));	
		
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/oem/query", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String strMsg) {
						System.out.println("************-----------" + strMsg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The user may have left the page before the answer came: nothing to show then.
						if (!isAdded()) {
							return;
						}
						JSONObject obj;
						try {
							obj = new JSONObject(info.result);
							// If "data" is missing this throws JSONException, so neither the
							// dialog nor a toast appears.
							obj.getString("data");
							System.out.println(info.result);
							// This endpoint reports success with code 4000, whereas the advert
							// endpoint uses 1.
							if (obj.getInt("code") == 4000) {
								Gson gson = new Gson();

								BalanceModel model = gson.fromJson(info.result,
										BalanceModel.class);
								String mBalance = String.valueOf(model.getData().getBalance());
								String mValid_Time = String.valueOf(model.getData().getValid_time());
								// Balance below 0.5 offers a recharge: 0.3 shows the dialog, while
								// 0.5 or more opens CallWaitActivity.
								if (Float.parseFloat(mBalance)<0.5){
									showNotFundsDialog(getResources().getString(R.string.not_funds_tip1), getResources().getString(R.string.not_funds_msg1));
								}else{
									Intent _Intent = new Intent();
									_Intent.setClass(getActivity(), CallWaitActivity.class);
									startActivity(_Intent);								
								}									
								
							} else {
								Toast.makeText(getActivity(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}
	/**
	 * Nothing at all happens, with no message to the user, while the user's own number is empty.
	 */
	public void submitCall() 
	{
		if (Common.iMyPhoneNumber.length()>0){
			submitQuery();
		}							
		
	}
	/**
	 * 根据用户意图显示或隐藏小键盘(移动动画）
	 * 
	 * @param is_keyboard_show
	 */
	public void animateKeyboard(boolean is_keyboard_show) {
		// The visibility checks make repeated calls no-ops, so the stream of ACTION_MOVE events
		// from onTouch animates only once. INVISIBLE rather than GONE keeps the pad's space in the
		// layout. The control button is selected exactly while the pad is hidden.
		if (is_keyboard_show) {
			// 想要显示小键盘
			if (latest_sd_content.getVisibility() == View.INVISIBLE) {
				latest_sd_content.setVisibility(View.VISIBLE);
				latest_sd_content.setAnimation(AnimationUtil
						.moveToViewLocation());
				dialandcontacts_control.setSelected(false);
			}
		} else {
			if (latest_sd_content.getVisibility() == View.VISIBLE) {
				latest_sd_content.setAnimation(AnimationUtil.moveToViewBottom());
				latest_sd_content.setVisibility(View.INVISIBLE);
				dialandcontacts_control.setSelected(true);
			}
		}
	}

	/**
	 * 小键盘是否显示
	 * 
	 * @return
	 */
	public boolean isKeyboardShown() {
		// Any state other than INVISIBLE counts as shown, GONE included.
		return latest_sd_content.getVisibility() != View.INVISIBLE;
	}

	/**
	 * 清空所有状态还原初始界面状态
	 */
	public void clearChanges() {
		// Setting the placeholder text fires onTextChanged, but that text is not empty, so
		// clearChanges does not re-enter. If called before the views are bound, the first null
		// view throws and the catch leaves everything unchanged.
		try {
			btn_dial_delete.setVisibility(View.GONE);
			contact_list.setVisibility(View.GONE);
			latest_sd_text.setText(R.string.app_name);
			Common.iCallNumber = "";
		} catch (Exception e) {
		}

	}

	/**
	 * 设置广告轮播
	 */
	private void setAdScroll() {
		// Playback stops first so the carousel can be rebuilt and restarted with the new pages.
		scroll_ad_playview.stopPlay();
		List<AdverModel.Data> mAdsData = this.model.getData();
		if (mAdsData != null && mAdsData.size() > 0) {// 如果集合有值，添加进去并开始轮播
			int startindex = 1073741823;// 必须得添加一个超级大的数据才可以开始轮播
			// The start index is rounded down to a multiple of the ad count: with 2 ads,
			// 1073741823 becomes 1073741822; with 3 ads it stays unchanged.
			scroll_ad_playview.getViewPager().setCurrentItem(
					startindex - (startindex % mAdsData.size()));
			scroll_ad_playview.removeAllViews();
			for (int i = 0; i < mAdsData.size(); i++) {
				// This local model shadows the advert field; it is one entry, used only for its
				// image address.
				final AdverModel.Data model = mAdsData.get(i);
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Glide loads each image asynchronously, and FIT_XY stretches it to the height set
				// in message 0.
				Glide.with(getActivity()).load(model.getImg()).into(imageView);
				scroll_ad_playview.addView(imageView);
			}
			scroll_ad_playview.startPlay();
		} else {// 没有动态数据不填充
			scroll_ad_playview.removeAllViews();

		}

	}

	private void getAdert() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("position", "1");		
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis()/1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// Same signing scheme as the balance query, with agent_id and position in alphabetical
		// order.
		params.addBodyParameter("token",AppUtils.md5("agent_id="+Common.iAgentId+"&position="+"1"+time+Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/agentad/index", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String strMsg) {
						System.out.println("************-----------" + strMsg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// As for the balance: a page left before the answer came shows nothing.
						if (!isAdded()) {
							return;
						}
						JSONObject obj;
						try {
							obj = new JSONObject(info.result);

							System.out.println(info.result);
							if (obj.getInt("code") == 1) {
								model = new AdverModel();
								Gson gson = new Gson();

								model = gson.fromJson(info.result,
										AdverModel.class);
								// Layout goes through message 0, which measures the views when the
								// Handler runs and then calls setAdScroll.
								mHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(getActivity(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	private void initData() {
		// 广告轮播
		getAdert();
	}

	/**
	 * 通话记录
	 */
	private void getCallLog() {
		// The database is copied from raw resources, opened, read and closed in that order, and
		// only then is message 1 sent. The assignment to callLogData therefore happens before the
		// Handler reads it.
		Thread db_thread = new Thread() {
			public void run() {
				NumberAddressDBUtils.copyDBFromRaw(getActivity());
				NumberAddressDBUtils.openDatabase();
				callLogData = MobileUtil.getCallLogData(getActivity(), "",
						null);
				NumberAddressDBUtils.closeDatabase();
				mHandler.sendEmptyMessage(1);
			}
		};
		db_thread.start();

	}

	/**
	 * Must run after initView, because every line dereferences a view that initView binds.
	 */
	private void initListener() {
		contact_list.setOnItemClickListener(this);
		btn_dial_delete.setOnClickListener(this);
		mDiallogList.setOnItemClickListener(this);
		mScrollView.setOnTouchListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		contacts_container.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn11.setOnClickListener(this);
		btn12.setOnClickListener(this);
		dialandcontacts_control.setOnClickListener(this);
		// Through this watcher, emptying the number (for example by deleting its last digit)
		// resets the screen via clearChanges.
		latest_sd_text.addTextChangedListener(this);

	}

	private void initView() {
		// The host activity must be a DashBoardActivityNew, or this cast throws
		// ClassCastException.
		activity = (DashBoardActivityNew) getActivity();
		contact_list = (ListView) mother_view.findViewById(R.id.contact_list);
		match_contact_adapter = new MatchContactAdapter(mSearchList,
				getActivity());
		contact_list.setAdapter(match_contact_adapter);

		mScrollView = (ScrollView) mother_view.findViewById(R.id.dial_sv);
		dialandcontacts_control = (ImageButton) mother_view
				.findViewById(R.id.dialandcontacts_control);
		btn1 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn1);
		// These tags are the strings that onClick's default case appends to the number; star and
		// hash get none, since their ids have their own cases.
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
		btn10 = (ImageButton) mother_view
				.findViewById(R.id.popup_key_btn_star);
		btn11 = (ImageButton) mother_view.findViewById(R.id.popup_key_btn0);
		btn11.setTag("0");
		btn12 = (ImageButton) mother_view
				.findViewById(R.id.popup_key_btn_hash);
		btn_dial_delete = (ImageButton) mother_view
				.findViewById(R.id.btn_dial_delete);
		scroll_ad_playview = (AbSlidingPlayView) mother_view
				.findViewById(R.id.scroll_ad_playview);
		scroll_ad_playview.setNavHorizontalGravity(Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL);
		scroll_ad_playview
				.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
					@Override
					public void onClick(int position) {
						// Tapping an advert hides the pad.
						animateKeyboard(false);
					}
				});
		mDiallogList = (MyListView) mother_view.findViewById(R.id.lv_diallog);
		contacts_container = (RelativeLayout) mother_view
				.findViewById(R.id.contacts_container);
		latest_sd_text = (TextView) mother_view
				.findViewById(R.id.latest_sd_text);
		latest_sd_content = (LinearLayout) mother_view
				.findViewById(R.id.latest_sd_content);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("fragment_create", "DialFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// The layout root must be a RelativeLayout for this cast. Views are bound, then listeners
		// attached, then the advert is fetched, because initListener and the advert callback rely
		// on the bound views.
		mother_view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_dialandcontacts, container, false);
		initView();
		initListener();
		initData();
		return mother_view;
	}

	@Override
	public void onResume() {
		// Reloading in onResume makes calls placed from other screens appear when the user
		// returns.
		super.onResume();
		/*
		 * 先复制db文件 再setapter; read each time the page shows again, as DialActivity.onResume does
		 */
		getCallLog();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_key_btn_hash:		// 删除一个
			String content = latest_sd_text.getText().toString();
			// Nothing is deleted when the number is empty or the pad shows its placeholder. For
			// example, "138" becomes "13". Deleting the last digit leaves empty text, which
			// triggers clearChanges.
			if (Common.iCallNumber.length() > 0
					&& !content.equals(getResources().getString(
							R.string.app_name))) {
				Common.iCallNumber = Common.iCallNumber.substring(0,
						Common.iCallNumber.length() - 1);
				latest_sd_text.setText(Common.iCallNumber);
			}
			break;
		case R.id.popup_key_btn_star:		// 跳转通讯录
			// The star key opens ContactsActivity instead of entering a character.
			Intent _Intent = new Intent();
			_Intent.setClass(getActivity(), ContactsActivity.class);
			startActivity(_Intent);
			break;
		case R.id.contacts_container:		// 通讯录
			break;
		case R.id.btn_dial_delete:			// 清空 
			clearChanges();
			break;
		case R.id.dialandcontacts_control:	// dial
			// The pad is shown again even when a call goes ahead. iCallName is cleared because a
			// typed number has no contact name.
			animateKeyboard(true);
			String mobile_num = latest_sd_text.getText().toString();
			if (!(mobile_num.length() == 0 || mobile_num
					.equals(getString(R.string.app_name)))) {
				Common.iCallName = "";
				submitCall();
			}
			break;
		default:							//默认状态  显示
			// Only the digit keys carry tags ("0" to "9"). Star, hash, delete, control and the
			// contacts container are all caught by the cases above. A pad that shows its
			// placeholder holds no number, whatever another screen left in Common.iCallNumber.
			if (latest_sd_text.getText().toString().equals(getString(R.string.app_name))) {
				Common.iCallNumber = "";
			}
			// For example, "13" plus the tag "8" gives "138", which then also filters the
			// contacts.
			Common.iCallNumber = Common.iCallNumber + (String) v.getTag();
			latest_sd_text.setText(Common.iCallNumber);
			matchContacts(Common.iCallNumber);
			btn_dial_delete.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_diallog:
			// Call-log rows are read through the adapter, and the stored name and number become
			// the call target.
			CallLogData _CallLogData = (CallLogData) parent
					.getAdapter().getItem(position);
			Common.iCallName = _CallLogData.name;
			Common.iCallNumber = _CallLogData.number;
			submitCall();
			break;
		case R.id.contact_list: // 模糊匹配出的通讯录
			// Indexing mSearchList by position works because it is the very list the adapter
			// shows. The single number from getPhoneNum is dialled, whereas matching used
			// getPhoneNumList.
			KaguPhones the_one = mSearchList.get(position);
			latest_sd_text.setText(the_one.getPhoneNum());
			Common.iCallNumber = the_one.getPhoneNum();
			Common.iCallName = the_one.getDisplayName();
			contact_list.setVisibility(View.GONE);
			submitCall();
			break;

		default:
			break;
		}

	}

	/**
	 * 滑动ScrollView时隐藏数字面板
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			animateKeyboard(false);			// 如果触碰滚动出现  那么数字面板就隐藏
		}
		// Returning false lets the ScrollView still handle the touch and scroll.
		return false;
	}

	/**
	 * Required by TextWatcher; only onTextChanged acts.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * 输入框监听，输入全部删掉，恢复初始状态
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only fully empty text resets the screen; the placeholder is not empty, so it does not
		// trigger a reset.
		if (s.toString().equals("")) {
			clearChanges();
		}
	}
}
