/*
 * Runs the dialer screen: a keypad that types into a number field, a call-log list that turns into
 * a T9 contact search once three or more characters are typed, an ad banner and a scrolling notice
 * fetched over HTTP, and a balance check that runs before a call screen opens. Background threads
 * and HTTP callbacks hand results back through mHandler message codes or EventBus MessageBean
 * events addressed to TAG, which messageEventBus handles on the main thread. Call-log and contact
 * data live in VIVOApplication and are copied into this screen's lists by refreshDataAndUI. A
 * one-second timer runs between onResume and onPause, and onDestroy unregisters the bus, receiver
 * and call-log observer that onCreate set up.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.greendao.KaguPhones;
import com.valrotec.bean.MessageBean;
import com.valrotec.mode.AdverModel;
import com.valrotec.mode.BalanceModel;
import com.valrotec.network.NetWorkActivity;
import com.valrotec.network.TipsToast;
import com.valrotec.observer.CallLogsContentObserver;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.service.MediaPlayService;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.ui.AutoScrollTextView;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.AnimationUtil;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MarqueeTextView;
import com.valrotec.utils.MobileUtil;
import com.valrotec.utils.NumberAddressDBUtils;
import com.valrotec.utils.PlaySoundPool;
import com.valrotec.utils.SlideImageLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DialActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and returned by getInstance so other screens can reach the live dialer.
	 */
	public static DialActivity INSTANCE = null;
	MyListView mDiallogList;// 拨打列表
	/**
	 * Custom adapter whose notifyDataSetChanged takes the list to show, so one adapter switches
	 * between mCallLogList and searchList.
	 */
	private CallLogAdapter mCallLogAdapter; // 拨打记录流水账；
	BroadcastReceiver mBroadcastReceiver;

	private WifiManager mWifiManager;// 显示连接Wifi
	private WifiInfo mWifiInfo; // 连接Wifi信息
	private WifiManager.WifiLock mWifiLock;
	/**
	 * When true, the next page built by SlideImageAdapter pushes mLinkUrl to page index 0 of the
	 * slide layout and then clears the flag.
	 */
	private boolean mHashmapmark = false;// 哈希表传达标识
	private String mLinkUrl = "";// 广告连接
	private MarqueeTextView mtvDisplayRolltxt;// 滚字
	private TextView mtvDisplayNetState;// 联网状态
	private TextView mtvDisplayBalance;// 余额
	private ImageView mivPay;// 充值logo
	private TipsToast tipsToast;

	private String mOnlinePeople = "";
	/**
	 * The what code for mHandler that carries an Integer tone id in msg.obj and plays it through
	 * playTone.
	 */
	private static final int PLAY_TONE = 6;
	private static final int DTMF_DURATION_MS = 120;
	private static boolean mDTMFToneEnabled;
	private ToneGenerator mToneGenerator;
	/**
	 * Guards creation and use of mToneGenerator between initTone and playTone.
	 */
	private Object mToneGeneratorLock = new Object();
	private static final String TAG = "DialActivity";
	private ImageButton btn1 = null, btn10 = null, btn11 = null,
			btn12 = null, btn2 = null, btn3 = null, btn4 = null, btn5 = null, btn6 = null,
			btn7 = null, btn8 = null, btn9 = null;// 拨号按键
	private String version = "1.0";
	private Button btnAdd = null, btnCall = null;
	private ImageView btnDel = null;
	EditText numberTextView = null; // 电话号码
	/**
	 * Maps each keypad character to a tone id; the values equal ToneGenerator's DTMF tone
	 * constants, where 10 and 11 are the star and pound tones.
	 */
	private static final HashMap mToneMap;
	private AudioManager mAudioManager;
	ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();// 通话记录列表
	ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();
	ArrayList<KaguPhones> mContactList = new ArrayList<KaguPhones>();// 联系人列表
	LinearLayout mlayDial;
	FrameLayout mlayOval;
	private VIVOApplication mApplication;
	private ImageButton mBtnDelete;
	/**
	 * Set to 1 by the contact search in the text watcher and back to 0 whenever the call log is
	 * shown again.
	 */
	int itemType; // 0:拨号,1:搜索

	static {
		mToneMap = new HashMap();
		mToneMap.put("1", 1);
		mToneMap.put("2", 2);
		mToneMap.put("3", 3);
		mToneMap.put("4", 4);
		mToneMap.put("5", 5);
		mToneMap.put("6", 6);
		mToneMap.put("7", 7);
		mToneMap.put("8", 8);
		mToneMap.put("9", 9);
		mToneMap.put("0", 0);
		mToneMap.put("*", 10);
		mToneMap.put("#", 11);
	}

	private String rolltxt;
	private AutoScrollTextView autoScrollTextView;

	/**
	 * Main-thread handler whose codes come from startTimer (1, 2, 3 for network state, 5 for
	 * banner paging), getAdert (4), setListItemAdapter (7), getRollText (8) and PLAY_TONE; codes
	 * not listed in the switch are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mtvDisplayNetState.setText(R.string.network_no_connect);
				// tiptime allows one automatic launch of NetWorkActivity per disconnected stretch;
				// case 3 resets it to 0 once connected, so three offline ticks in a row open the
				// screen once.
				if (DialActivity.this.tiptime < 1) {
					DialActivity.this.AutoOpenWifi();
					DialActivity.this.tiptime += 1;
				}
				break;
			case 2:
				mtvDisplayNetState.setText(R.string.network_connecting);
				break;
			case 3:
				mOnlinePeople = mOnlinePeople.replace("\n", "");
				if (TextUtils.isEmpty(mOnlinePeople)) {
					mtvDisplayNetState.setText(R.string.network_connected);
				} else {
					mtvDisplayNetState.setText(getString(R.string.network_connected) + "");
				}
				DialActivity.this.tiptime = 0;
				break;
			case 4:
				initAdetViews();
				break;
			case 5:
				// Advances the ad pager one page per message and wraps from the last page to 0;
				// with 3 pages the order is 0, 1, 2, 0. The null checks skip paging until
				// initAdetViews has built the views.
				if (mViewPager != null && mImagePageViews != null) {
					if (mImageCircleViews.length != 0) {
						int item = mViewPager.getCurrentItem();
						if (item == (mImagePageViews.size() - 1)) {
							mViewPager.setCurrentItem(0);
						} else {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					}
				}
				break;
			case PLAY_TONE:
				Integer tone_id = (Integer) msg.obj;
				if (tone_id != null) {
					playTone(tone_id);
				}
				break;
			case 7:
				// A fresh adapter over mCallLogList replaces whatever list was showing, including
				// search results.
				mCallLogAdapter = new CallLogAdapter(mCallLogList, DialActivity.this);
				mDiallogList.setAdapter(mCallLogAdapter);
				break;
			case 8:
				// A missing or empty notice keeps the static marquee visible; otherwise the
				// auto-scroll view takes over, and isScrollText tells setTitleVisibility which of
				// the two to toggle.
				if (rolltxt == null || rolltxt.equals("")) {
					autoScrollTextView.setVisibility(View.GONE);
					mtvDisplayRolltxt.setVisibility(View.VISIBLE);
					isScrollText = false;
				} else {
					mtvDisplayRolltxt.setVisibility(View.GONE);
					isScrollText = true;
					autoScrollTextView.setText(rolltxt);
					autoScrollTextView.init(getWindowManager());
					autoScrollTextView.setVisibility(View.VISIBLE);
				}
				break;
			case 10:
				mOnlinePeople = mOnlinePeople.replace("\n", "");
				mtvDisplayNetState.setText(getString(R.string.network_connected) + "");
				break;
			}
		};
	};
	/**
	 * startTimer recreates both after stopTimer nulls them, because a cancelled Timer or TimerTask
	 * cannot be scheduled again.
	 */
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;

	private ViewPager mViewPager;
	private SlideImageLayout mSlideImageLayout;
	private ViewGroup mImageCircleView;
	private ImageView[] mImageCircleViews = null;
	private ArrayList<View> mImagePageViews = null;
	private ArrayList<Bitmap> mAdertBitmaps = new ArrayList<Bitmap>();
	/**
	 * Counts timer ticks between banner page turns; see startTimer.
	 */
	private int mAdertPlayDelay = 0;
	private int pageIndex = 0;
	private HashMap<Integer, String> mBitmapLinkMap = new HashMap<Integer, String>();
	private AdverModel model;
	private boolean mshowFundsTip = true;
	private CallLogsContentObserver mCallLogsObserver;

	private boolean mshowTimeTip = true;
	private boolean mshowbalanceTip = true;
	/**
	 * Number of automatic network-screen launches since the last connected tick; see handler cases
	 * 1 and 3.
	 */
	private int tiptime = 0;
	private int mRequestNum = 0;

	/**
	 * Reloads the call log with no filter and the default newest-first ordering.
	 */
	private Runnable queryCalllogRun = new Runnable() {
		public void run() {
			setListItemAdapter("", null);
		}
	};
	Thread queryRollText = new Thread(new Runnable() {
		public void run() {
			getRollText();
		}
	});
	private Runnable getBalanceDateRun = new Runnable() {
		public void run() {
			getNowDate();
		}
	};
	private AbSlidingPlayView mAutoScrollBanner;

	/**
	 * Keeps the slide layout's current index, its link URL and the dot indicator in step with the
	 * page the user lands on.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			pageIndex = index;
			mSlideImageLayout.setPageIndex(index);
			String url = mBitmapLinkMap.get(index);
			Log.i(TAG, "" + url);
			mSlideImageLayout.setPageImageUrl(url);
			// Each pass re-marks the selected dot and resets the others, so after the loop only
			// the dot at pageIndex shows as selected.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[pageIndex]
						.setBackgroundResource(R.drawable.dot_selected);
				if (pageIndex != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * Timestamps around Common.getUserInfo in onCreate, logged as its elapsed milliseconds.
	 */
	long start = 0;
	long end = 0;

	/**
	 * Order matters here: the bus is registered before the background load posts its sticky event,
	 * views are bound before initEvent and before any handler message touches them, and
	 * mApplication is set before the call-log thread uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial);
		EventBus.getDefault().register(this);
		start = System.currentTimeMillis();
		Common.getUserInfo(this);
		end = System.currentTimeMillis();
		Log.v("simon", "" + (end - start));
		initView();
		initTone();
		INSTANCE = this;
		registBroadcast();
		mApplication = (VIVOApplication) getApplication();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		getRollText();
		// The ad request runs on its own thread and any exception thrown there is swallowed.
		new Thread() {
			public void run() {
				try {
					getAdert();
				} catch (Exception e) {
				}
			}
		}.start();
		mPlaySoundPool = new PlaySoundPool(this);
		initEvent();
		initData();

		// Copies the number-location database into place, keeps it open only while
		// MobileUtil.getCallLogData runs, stores the result in VIVOApplication, then posts a
		// sticky event 6 so messageEventBus calls refreshDataAndUI on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NumberAddressDBUtils.copyDBFromRaw(mApplication);
				NumberAddressDBUtils.openDatabase();
				ArrayList<CallLogData> listlog = MobileUtil.getCallLogData(DialActivity.this, "", null);
				NumberAddressDBUtils.closeDatabase();

				VIVOApplication.setCallLogData(listlog);

				EventBus.getDefault().postSticky(new MessageBean(TAG, 6));
			}
		}).start();

	}

	/**
	 * Same load as the end of onCreate, run again when mLogsHandler receives message 0 from the
	 * call-log observer.
	 */
	private void updataLog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NumberAddressDBUtils.copyDBFromRaw(mApplication);
				NumberAddressDBUtils.openDatabase();
				ArrayList<CallLogData> listlog = MobileUtil.getCallLogData(DialActivity.this, "", null);
				NumberAddressDBUtils.closeDatabase();

				VIVOApplication.setCallLogData(listlog);

				EventBus.getDefault().postSticky(new MessageBean(TAG, 6));
			}
		}).start();
	}

	/**
	 * Watches the system call log; CallLogsContentObserver gets mLogsHandler, which reacts to
	 * message 0 by calling updataLog.
	 */
	private void initData() {
		mCallLogsObserver = new CallLogsContentObserver(this, mLogsHandler);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, mCallLogsObserver);
	}

	Handler mLogsHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				updataLog();
				break;
			}
		};
	};
	private PlaySoundPool mPlaySoundPool;

	/**
	 * Tapping a banner item opens BrowserActivity on that ad's URL, and items with an empty URL do
	 * nothing. The position indexes model.getData(), so it depends on getAdert having stored
	 * model.
	 */
	private void initEvent() {
		mAutoScrollBanner
				.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
					@Override
					public void onClick(int position) {
						String str = model.getData().get(position).getUrl();
						if (!TextUtils.isEmpty(str)) {
							Intent intent = new Intent(DialActivity.this, BrowserActivity.class);
							intent.putExtra("url", str);
							startActivity(intent);
						}
					}
				});
	}

	private void registBroadcast() {
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// "fresh_contact_ui" reloads the lists from VIVOApplication; "finish" closes the
				// screen and then ends the whole process, falling back to System.exit if killing
				// throws.
				if (intent.getAction().equals("fresh_contact_ui")) {
					Log.e("mBroadcastReceiver", "DialActivity refreshDataAndUI");
					refreshDataAndUI();
				} else if (intent.getAction().equals("finish")) {
					finish();
					try {
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Exception e) {
						System.exit(0);
					}
				}
			}
		};
		IntentFilter _Filter = new IntentFilter();
		_Filter.addAction("fresh_contact_ui");
		_Filter.addAction("finish");
		// Not exported, so only broadcasts from inside this app reach the receiver.
		registerReceiver(mBroadcastReceiver, _Filter, Context.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * Replaces rather than merges: both local lists are cleared and refilled from
	 * VIVOApplication's static lists, and a null or empty source leaves its list empty. The
	 * adapter is then pointed at the call log even if a search was showing.
	 */
	public void refreshDataAndUI() {
		LogUtil.e("refreshDataAndUI");
		mContactList.clear();
		mCallLogList.clear();
		if (VIVOApplication.contactList != null && VIVOApplication.contactList.size() > 0) {
			mContactList.addAll(VIVOApplication.contactList);
		}

		if (VIVOApplication.callLogData != null && VIVOApplication.callLogData.size() > 0) {
			mCallLogList.addAll(VIVOApplication.callLogData);
		}
		Log.v("simon", "" + mCallLogList.size());
		mCallLogAdapter.notifyDataSetChanged(mCallLogList);
	}

	private void AutoOpenWifi() {

		Intent _Intent = new Intent().setClass(DialActivity.this, NetWorkActivity.class);
		startActivityForResult(_Intent, 1);

	}

	public static DialActivity getInstance() {
		return INSTANCE;
	}

	/**
	 * Each tick runs on the timer thread, calls Common.isConnectingToInternet up to three times
	 * and posts 1, 2 or 3 for the state it returns. mAdertPlayDelay climbs 1 to 5 over five ticks
	 * and on the sixth resets to 0 and posts 5, so the banner advances about every six seconds.
	 */
	private void startTimer() {
		if (mTimer == null)
			this.mTimer = new Timer();
		if (mTimerTask == null) {
			this.mTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (Common.isConnectingToInternet(DialActivity.this) == 1)
						mHandler.sendEmptyMessage(1);
					if (Common.isConnectingToInternet(DialActivity.this) == 2)
						mHandler.sendEmptyMessage(2);
					if (Common.isConnectingToInternet(DialActivity.this) == 3)
						mHandler.sendEmptyMessage(3);
					if (mAdertPlayDelay < 5) {
						mAdertPlayDelay++;
					} else {
						mAdertPlayDelay = 0;
						mHandler.sendEmptyMessage(5);
					}
				}
			};
		}
		// Starts at once, then repeats every 1000 ms.
		if ((this.mTimer != null) && (this.mTimerTask != null)) {
			this.mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * Called from onPause and onDestroy; a second call does nothing because both fields are
	 * already null.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (this.mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Builds one page and one indicator dot per bitmap in mAdertBitmaps, each dot wrapped in a 20
	 * by 20 layout, installs a new SlideImageAdapter and refreshes the banner from model. Reached
	 * through handler message 4 after getAdert succeeds.
	 */
	private void initAdetViews() {
		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout(this);
		mViewPager.setCurrentItem(mAdertBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mAdertBitmaps.size());
		mImageCircleViews = new ImageView[mAdertBitmaps.size()];
		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		mImageCircleView.removeAllViews();
		for (int i = 0; i < mAdertBitmaps.size(); i++) {
			mImagePageViews.add(mSlideImageLayout
					.getSlideImageLayout(mAdertBitmaps.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView
					.addView(mSlideImageLayout.getLinearLayout(
							mImageCircleViews[i], 20, 20));
		}
		mViewPager.setAdapter(new SlideImageAdapter());

		setAdScroll();
	}

	private void setAdScroll() {
		mAutoScrollBanner.stopPlay();
		List<AdverModel.Data> mAdsData = model.getData();
		if (mAdsData != null && mAdsData.size() > 0) {
			// Starts at the largest multiple of the ad count not above 1073741823, so the position
			// is congruent to 0 modulo the count: with 4 ads it is 1073741820, with 3 ads
			// 1073741823 itself.
			mAutoScrollBanner
					.getViewPager()
					.setCurrentItem(
							1073741823
									- 1073741823
									% mAdsData.size());
			// Old ad views are dropped and one Glide-loaded image per entry is added in data order
			// before playback restarts; with no data the banner is just emptied.
			mAutoScrollBanner.removeAllViews();
			for (int i = 0; i < mAdsData.size(); i++) {
				AdverModel.Data model = mAdsData.get(i);
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(getApplicationContext())
						.load(model.getImg()).into(imageView);
				mAutoScrollBanner.addView(imageView);
			}
			mAutoScrollBanner.startPlay();
		} else {
			mAutoScrollBanner.removeAllViews();
		}
	}

	private ScrollView mScrollView;

	private boolean isScrollText = false;

	/**
	 * Binds views and listeners. The twelve keypad buttons and the add, delete and pay controls
	 * all route to onClick; btn10 is the star key, btn11 zero and btn12 pound.
	 */
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.dial_sv);
		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
		autoScrollTextView.init(getWindowManager());
		mAutoScrollBanner = (AbSlidingPlayView) findViewById(R.id.scroll_ad_playview);
		mAutoScrollBanner.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); // 居中并底部对齐
		mAutoScrollBanner.setFocusable(true);
		mAutoScrollBanner.setFocusableInTouchMode(true);
		mAutoScrollBanner.requestFocus();
		// 数字键盘
		btn1 = (ImageButton) findViewById(R.id.popup_key_btn1);
		btn1.setOnClickListener(this);
		btn2 = (ImageButton) findViewById(R.id.popup_key_btn2);
		btn2.setOnClickListener(this);
		btn3 = (ImageButton) findViewById(R.id.popup_key_btn3);
		btn3.setOnClickListener(this);
		btn4 = (ImageButton) findViewById(R.id.popup_key_btn4);
		btn4.setOnClickListener(this);
		btn5 = (ImageButton) findViewById(R.id.popup_key_btn5);
		btn5.setOnClickListener(this);
		btn6 = (ImageButton) findViewById(R.id.popup_key_btn6);
		btn6.setOnClickListener(this);
		btn7 = (ImageButton) findViewById(R.id.popup_key_btn7);
		btn7.setOnClickListener(this);
		btn8 = (ImageButton) findViewById(R.id.popup_key_btn8);
		btn8.setOnClickListener(this);
		btn9 = (ImageButton) findViewById(R.id.popup_key_btn9);
		btn9.setOnClickListener(this);
		btn10 = (ImageButton) findViewById(R.id.popup_key_btn_star);
		btn10.setOnClickListener(this);
		btn11 = (ImageButton) findViewById(R.id.popup_key_btn0);
		btn11.setOnClickListener(this);
		btn12 = (ImageButton) findViewById(R.id.popup_key_btn_hash);
		btn12.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.popup_key_btn_add);
		btnAdd.setOnClickListener(this);
		btnDel = (ImageView) findViewById(R.id.latest_sd_del);
		btnDel.setOnClickListener(this);
		mBtnDelete = (ImageButton) findViewById(R.id.btn_dial_delete);
		mBtnDelete.setOnClickListener(this);

		mlayDial = (LinearLayout) findViewById(R.id.lay_dial);
		mlayOval = (FrameLayout) findViewById(R.id.oval);

		mViewPager = (ViewPager) findViewById(R.id.iv_dial_ad);
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());

		mDiallogList = (MyListView) findViewById(R.id.lv_diallog);
		mCallLogAdapter = new CallLogAdapter(mCallLogList, this);
		mDiallogList.setAdapter(mCallLogAdapter);
		mtvDisplayRolltxt = (MarqueeTextView) findViewById(R.id.tv_rolltext);
		mtvDisplayNetState = (TextView) findViewById(R.id.tv_isonline);
		mtvDisplayNetState.setVisibility(View.GONE);
		mtvDisplayBalance = (TextView) findViewById(R.id.tv_balance);
		mtvDisplayBalance.setVisibility(View.GONE);
		mtvDisplayBalance.setText("");
		mivPay = (ImageView) findViewById(R.id.iv_pay);
		mivPay.setOnClickListener(this);
		mivPay.setVisibility(View.GONE);
		numberTextView = (EditText) findViewById(R.id.latest_sd_text);
		// With TYPE_NULL no soft keyboard appears; text arrives only through keyPressed's
		// synthetic key events and direct setText calls.
		numberTextView.setInputType(InputType.TYPE_NULL);// 屏蔽键盘

		numberTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any text switches into dialing mode: the host activity shows its call bar and
				// hides its tab group, the idle oval is hidden and the list becomes visible.
				if (s.length() > 0) {
					mBtnDelete.setVisibility(View.VISIBLE);
					setTitleVisibility(false);
					numberTextView.setVisibility(View.VISIBLE);
					VIVOActivity.getInstant().mlayCallBar.setVisibility(View.VISIBLE);
					VIVOActivity.getInstant().mlayMainTabGroup.setVisibility(View.GONE);
					mlayOval.setVisibility(View.GONE);
					mDiallogList.setVisibility(View.VISIBLE);
					// Search starts at three characters. A contact matches when the typed text is
					// a substring of its number or of its pinyin's T9 digits: typing "942" finds a
					// pinyin name "zhang", whose digits are "94264".
					if (s.length() >= 3) {
						searchList.clear();
						for (int i = 0; i < mContactList.size(); i++) {

							CallLogData _CallLogData = new CallLogData();
							KaguPhones contact = mContactList.get(i);
							String number = contact.getPhoneNum();
							String t9num = charChangeToNum(contact.getPinYin());

							if (t9num.contains(s) || number.contains(s)) {
								_CallLogData.setName(contact.getDisplayName());
								_CallLogData.setNumber(contact.getPhoneNum());
								_CallLogData.setItemType(1);
								_CallLogData.setTimes(0);
								_CallLogData.setDate("");
								_CallLogData.setT9num(t9num);
								searchList.add(_CallLogData);
							}
						}
						itemType = 1;
						if (searchList.size() > 0) {
							setLayoutParam(searchList.size() * 80);
						}
						mCallLogAdapter.notifyDataSetChanged(searchList);
						Log.e("test", "searchList size = " + searchList.size());
						Log.e("test", "mContactList size = "
								+ mContactList.size());
					}
				} else {
					// Empty text restores the idle layout and, when the call log has entries,
					// shows it again with itemType 0.
					mlayOval.setVisibility(View.VISIBLE);
					mBtnDelete.setVisibility(View.GONE);
					setTitleVisibility(true);
					numberTextView.setVisibility(View.GONE);
					VIVOActivity.getInstant().mlayCallBar.setVisibility(View.GONE);
					VIVOActivity.getInstant().mlayMainTabGroup.setVisibility(View.VISIBLE);
					if (Common.iIsHasAD) {
						mlayOval.setVisibility(View.VISIBLE);
						mDiallogList.setVisibility(View.GONE);
						if (mCallLogList.size() != 0
								&& mCallLogAdapter != null) {
							itemType = 0;
							setLayoutParam(mCallLogList.size() * 80);
							mCallLogAdapter.notifyDataSetChanged(mCallLogList);
						}
					} else {
						if (mCallLogList.size() != 0
								&& mCallLogAdapter != null) {
							itemType = 0;
							setLayoutParam(mCallLogList.size() * 80);
							mCallLogAdapter.notifyDataSetChanged(mCallLogList);

						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Long-pressing pound clears the whole number; returning false lets the normal click still
		// fire on release, which then runs a delete on the already empty field.
		btn12.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				numberTextView.setText("");
				return false;
			}
		});
		// Tapping a row dials it: its name and number go into Common before submitCall runs the
		// balance check.
		mDiallogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CallLogData _CallLogData = (CallLogData) parent.getAdapter()
						.getItem(position);

				Common.iCallName = _CallLogData.name;
				Common.iCallNumber = _CallLogData.number;
				submitCall();
			}

		});

		/**
		 * 触摸拨打记录
		 */
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A drag on the scroll view while the host's dial tab is checked unchecks that tab
				// and posts event 0, which slides the keypad away in messageEventBus.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (VIVOActivity.getInstant().misDialCheck) {
						VIVOActivity.getInstant().misDialCheck = false;
						((RadioButton) VIVOActivity.getInstant().findViewById(
								R.id.main_tab_dial)).setChecked(false);
						((RadioButton) VIVOActivity.getInstant().findViewById(
								R.id.main_tab_dial)).setTextColor(getResources()
								.getColor(R.color.text_selected));
						EventBus.getDefault().post(new MessageBean(TAG, 0));
					}
				}

				return false;
			}
		});

		calLogItemLongClick();
	}

	/**
	 * Shows or hides whichever notice view is active, as chosen by isScrollText in handler message
	 * 8.
	 */
	public void setTitleVisibility(boolean visibable) {
		if (isScrollText) {
			if (visibable) {
				autoScrollTextView.setVisibility(View.VISIBLE);
			} else {
				autoScrollTextView.setVisibility(View.GONE);
			}
		} else {
			if (visibable) {
				mtvDisplayRolltxt.setVisibility(View.VISIBLE);
			} else {
				mtvDisplayRolltxt.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Runs on the main thread for every MessageBean but acts only on those addressed to TAG.
	 * Events 0 and 1 slide the keypad down (1 also shows the list), 2 and 3 slide it up, 4 hides
	 * the list, 5 dials the typed number, 6 reloads the lists and 7 clears the field.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageEventBus(MessageBean event) {
		if (event.activityName.equals(TAG)) {
			switch (event.event) {
			case 0:
				mlayDial.setAnimation(AnimationUtil.moveToViewBottom());
				mlayDial.setVisibility(View.GONE);
				break;
			case 1:
				mlayDial.setAnimation(AnimationUtil.moveToViewBottom());
				mlayDial.setVisibility(View.GONE);
				mDiallogList.setVisibility(View.VISIBLE);
				break;
			case 2:
				mlayDial.setVisibility(View.VISIBLE);
				mlayDial.setAnimation(AnimationUtil.moveToViewLocation());
				break;
			case 3:
				mlayDial.setVisibility(View.VISIBLE);
				mlayDial.setAnimation(AnimationUtil.moveToViewLocation());
				break;
			case 4:
				mDiallogList.setVisibility(View.GONE);
				break;
			case 5:
				sumbitCall2();
				break;
			case 6:
				refreshDataAndUI();
				break;

			case 7:
				numberTextView.setText("");
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Requests position 1 ads. The token is an MD5 of "agent_id=…&position=1" followed directly by
	 * the Unix time in seconds and a key from Common, and that same time string is sent as the
	 * time field. On code 1 the parsed reply replaces model and message 4 rebuilds the banner; any
	 * other code shows the server's msg as a toast.
	 */
	private void getAdert() {
		HttpUtils http = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("position", "1");
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);

		params.addBodyParameter("time", time);

		params.addBodyParameter(
				"token",
				AppUtils.md5("agent_id=" + Common.iAgentId + "&position="
						+ "1" + time + Common.tianhanKey));

		http.send(
				HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/agentad/index", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("************-----------" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject obj;
						try {
							obj = new JSONObject(arg0.result);
							System.out.println(arg0.result);
							if (obj.getInt("code") == 1) {
								model = new AdverModel();
								Gson gson = new Gson();
								model = gson.fromJson(arg0.result,
										AdverModel.class);
								mHandler.sendEmptyMessage(4);
							} else {
								Toast.makeText(DialActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Downloads and decodes an image synchronously, so it cannot run on the main thread. The
	 * buffer is sized to the content length, or 8192 bytes when that is unknown, and any failure
	 * returns null.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			HttpURLConnection http = (HttpURLConnection) conn;
			int length = http.getContentLength();
			conn.connect();
			// 获得图像的字符流
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Balance check before a call, signed like getAdert but over "act=balance&agent_id=…&mobile=…"
	 * plus time and key. A reply without a data field throws JSONException, which is caught so
	 * nothing happens. Any code other than 4000 shows the server's msg.
	 */
	private void submitQuery() {

		HttpUtils myhttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);

		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);

		params.addBodyParameter("time", time);
		params.addBodyParameter(
				"token",
				AppUtils.md5("act=" + "balance" + "&agent_id=" + Common.iAgentId
						+ "&mobile=" + Common.iMyPhoneNumber + time
						+ Common.tianhanKey));

		myhttp.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL
				+ "/api/oem/query", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("************-----------" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject obj;
				try {
					obj = new JSONObject(arg0.result);
					String object = obj.getString("data");
					System.out.println(arg0.result);
					if (obj.getInt("code") == 4000) {
						Gson gson = new Gson();
						BalanceModel model = gson.fromJson(arg0.result, BalanceModel.class);
						String mBalance = String.valueOf(model.getData().getBalance());
						String mValid_time = String.valueOf(model.getData().getValid_time()) ;
						// Balances under 0.5 stop the call with the low-funds dialog: 0.3 shows
						// it, 0.5 opens CallWaitActivity.
						if (Float.parseFloat(mBalance) < 0.5) {
							showNotFundsDialog(getResources().getString(R.string.not_funds_tip1),
									getResources()
											.getString(R.string.not_funds_msg1));
						} else {
							Intent _Intent = new Intent();
							_Intent.setClass(DialActivity.this,
									CallWaitActivity.class);
							startActivity(_Intent);
						}
					} else {
						Toast.makeText(DialActivity.this, obj.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * A number equal to the localized private-number label only shows a toast; any other pair is
	 * stored in Common before ContactDetail opens.
	 */
	public void switchToContactDetail(String pCallName, String pCallNumber) {
		if ((pCallNumber.equals(getString(R.string.number_private)))) {
			String str = getString(R.string.app_net_tip1);
			Toast.makeText(DialActivity.this, str, 3000).show();
		} else {
			Common.iCallName = pCallName;
			Common.iCallNumber = pCallNumber;
			Intent _Intent = new Intent();
			_Intent.setClass(DialActivity.this, ContactDetail.class);
			startActivity(_Intent);
		}
	}

	/**
	 * Hands the typed number to the system insert-contact screen; an empty field does nothing.
	 */
	public void insertContact() {
		if (numberTextView.getText() == null) {
		} else {
			if (numberTextView.getText().toString().equals("")) {
			} else {
				String _insertNumber = numberTextView.getText().toString();
				Intent _Intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				_Intent.putExtra(ContactsContract.Intents.Insert.PHONE, _insertNumber);
				startActivity(_Intent);
			}
		}
	}

	/**
	 * Does nothing unless the user's own number is known, since the balance query sends it.
	 */
	public void submitCall() {
		if (Common.iMyPhoneNumber.length() > 0) {
			submitQuery();
			mtvDisplayBalance.setText("");
		}

	}

	/**
	 * Dials the typed number with an empty name, then clears the field, which drives the text
	 * watcher back to the idle layout.
	 */
	public void sumbitCall2() {
		if (numberTextView.getText() == null) {
		} else {
			if (numberTextView.getText().toString().equals("")) {
			} else {
				Common.iCallName = "";
				String _Number = numberTextView.getText().toString();
				if (_Number != null) {
					Common.iCallNumber = _Number;
				}
				submitCall();
				numberTextView.setText("");
			}
		}

	}

	/**
	 * Sends one key-down to the number field so the digit or deletion lands at the cursor. Every
	 * call also drops the last character of Common.iCallNumber when it is non-empty.
	 */
	private void keyPressed(int keyCode) {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		numberTextView.onKeyDown(keyCode, keyEvent);
		int length = Common.iCallNumber.length();
		if (length > 0)
			Common.iCallNumber = Common.iCallNumber.substring(0, length - 1);
	}

	/**
	 * Digit keys set soundId to their own digit so the sound pool plays the matching key sound;
	 * every other control leaves it at -1 and stays silent. Sounds play only while
	 * Common.iDialerTipSound is 0.
	 */
	@Override
	public void onClick(View v) {
		int _ID = v.getId();
		int soundId = -1;
		switch (_ID) {
		case R.id.iv_pay:
			Intent _Intent = new Intent(DialActivity.this, MeActivity.class);
			startActivity(_Intent);

			break;
		case R.id.btn_dial_delete:
			numberTextView.setText("");
			break;
		case R.id.latest_sd_del:
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		case R.id.popup_key_btn0:
			keyPressed(KeyEvent.KEYCODE_0);
			soundId = 0;
			break;
		case R.id.popup_key_btn1:
			keyPressed(KeyEvent.KEYCODE_1);
			soundId = 1;
			break;
		case R.id.popup_key_btn2:
			keyPressed(KeyEvent.KEYCODE_2);
			soundId = 2;
			break;
		case R.id.popup_key_btn3:
			keyPressed(KeyEvent.KEYCODE_3);
			soundId = 3;
			break;
		case R.id.popup_key_btn4:
			keyPressed(KeyEvent.KEYCODE_4);
			soundId = 4;
			break;
		case R.id.popup_key_btn5:
			keyPressed(KeyEvent.KEYCODE_5);
			soundId = 5;
			break;
		case R.id.popup_key_btn6:
			keyPressed(KeyEvent.KEYCODE_6);
			soundId = 6;
			break;
		case R.id.popup_key_btn7:
			keyPressed(KeyEvent.KEYCODE_7);
			soundId = 7;
			break;
		case R.id.popup_key_btn8:
			keyPressed(KeyEvent.KEYCODE_8);
			soundId = 8;
			break;
		case R.id.popup_key_btn9:
			keyPressed(KeyEvent.KEYCODE_9);
			soundId = 9;
			break;
		// Star opens call settings instead of typing a star.
		case R.id.popup_key_btn_star:
			Intent settingIntent = new Intent();
			settingIntent.setClass(DialActivity.this, CallSettingActivity.class);
			startActivity(settingIntent);

			break;
		// Pound works as backspace; its long press clears all.
		case R.id.popup_key_btn_hash:
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		default:
			break;
		}
		if (Common.iDialerTipSound == 0 && soundId >= 0) {
			mPlaySoundPool.play(soundId, 0);
		}
	}

	/**
	 * Creates the DTMF tone generator at 80 percent of maximum volume and routes the volume keys
	 * to the DTMF stream. If reading the setting or creating the generator throws, tones are
	 * disabled and the generator stays null.
	 */
	private void initTone() {

		try {
			mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
					"", 1) == 1;
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF,
							(int) (ToneGenerator.MAX_VOLUME * 0.8));
					this.setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
	}

	/**
	 * Plays a 120 ms tone only when tones are enabled, Common.iDialerTipSound is not 1, the ringer
	 * is neither silent nor vibrate and a generator exists; each failed check returns quietly.
	 */
	private void playTone(int tone) {
		if (!mDTMFToneEnabled) {
			return;
		}

		if (Common.iDialerTipSound == 1) {
			return;
		}
		int ringerMode = mAudioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, DTMF_DURATION_MS);
		}
	}

	/**
	 * Rebuilds mCallLogList from the system call log, using pCondition as the selection and pQuery
	 * as sort order, defaulting to newest first. Numbers lose dashes and spaces, and numbers of
	 * three characters or fewer are skipped.
	 */
	public void setListItemAdapter(String pCondition, String pQuery) {
		String q = pQuery;
		if (q == null) {
			q = "date DESC";
		}

		itemType = 0;

		mCallLogList.clear();

		Cursor _Cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.TYPE }, pCondition, null, q);
		// Ties the cursor's lifecycle to this activity so it is released with it.
		startManagingCursor(_Cursor);

		// An empty or null cursor leaves the list empty and posts no message.
		if ((_Cursor == null) || (_Cursor.getCount() == 0)) {

		} else {
			for (int i = 0; i < _Cursor.getCount(); i++) {
				_Cursor.moveToPosition(i);
				CallLogData _CallLogData = new CallLogData();
				String _Number = _Cursor.getString(_Cursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				if (_Number != null) {
					_Number = _Number.replace("-", "").replace(" ", "");
				} else {
					_Number = "";
				}

				if (_Number.length() > 3) {

					_CallLogData.number = _Number;
					_CallLogData.name = _Cursor.getString(_Cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					_CallLogData.date = _Cursor.getString(_Cursor
							.getColumnIndex(CallLog.Calls.DATE));
					_CallLogData.type = _Cursor.getString(_Cursor
							.getColumnIndex(CallLog.Calls.TYPE));
					_CallLogData.itemType = 0;

					// Entries with no cached name get In_Phone 0.
					if (_CallLogData.name == null || _CallLogData.name.equals("")) {
						_CallLogData.In_Phone = 0;
					}

					// 去掉 "+86" 和回拨前缀后再合并同一号码
					_Number = Common.analysePhoneNumber(_Number);
					_CallLogData.number = _Number;

					boolean flag = true;
					// After Common.analysePhoneNumber, a repeat of a number adds 1 to times on its
					// first entry instead of adding a row, so three calls to one number give one
					// row that keeps the newest call's date under the default order.
					for (int j = 0; j < mCallLogList.size(); j++) {
						if (mCallLogList.get(j).number.equals(_Number)) {
							mCallLogList.get(j).times++;
							flag = false;
							break;
						} else {
							flag = true;
						}
					}
					if (flag) {
						mCallLogList.add(_CallLogData);
					}
				}
				// Posted once per cursor row, short numbers included, and each message rebuilds
				// the adapter over mCallLogList.
				mHandler.sendEmptyMessage(7);
			}
		}

	}

	/**
	 * Same request as getAdert for position 2. The first entry's text becomes rolltxt, and on code
	 * 1 message 8 is sent even when there is no data, leaving rolltxt as it was.
	 */
	private void getRollText() {
		HttpUtils http = new HttpUtils();
		String position = "2";
		final RequestParams params = new RequestParams();
		params.addBodyParameter("position", position);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);

		params.addBodyParameter("time", time);

		params.addBodyParameter(
				"token",
				AppUtils.md5("agent_id=" + Common.iAgentId + "&position="
						+ position + time + Common.tianhanKey));

		http.send(
				HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/agentad/index", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("************-----------" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject obj;
						try {
							obj = new JSONObject(arg0.result);
							System.out.println(arg0.result);
							if (obj.getInt("code") == 1) {
								Gson gson = new Gson();
								AdverModel model = gson.fromJson(arg0.result,
										AdverModel.class);
								if (model.getData() != null
										&& model.getData().size() > 0) {
									rolltxt = model.getData().get(0).getText();
								}
								mHandler.sendEmptyMessage(8);

							} else {
								Toast.makeText(DialActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Maps letters to phone-keypad digits ignoring case (a to c gives 2, through w to z gives 9)
	 * and drops everything else, so "Li 3" becomes "54".
	 */
	private String charChangeToNum(String string) {
		String lowCaseString = string.toLowerCase();
		StringBuilder numStrBld = new StringBuilder();

		for (int i = 0, m = lowCaseString.length(); i < m; i++) {
			String _chr = Character.toString(lowCaseString.charAt(i));
			if (_chr.equals("a") || _chr.equals("b") || _chr.equals("c")) {
				numStrBld.append("2");
			} else if (_chr.equals("d") || _chr.equals("e") || _chr.equals("f")) {
				numStrBld.append("3");
			} else if (_chr.equals("g") || _chr.equals("h") || _chr.equals("i")) {
				numStrBld.append("4");
			} else if (_chr.equals("j") || _chr.equals("k") || _chr.equals("l")) {
				numStrBld.append("5");
			} else if (_chr.equals("m") || _chr.equals("n") || _chr.equals("o")) {
				numStrBld.append("6");
			} else if (_chr.equals("p") || _chr.equals("q") || _chr.equals("r")
					|| _chr.equals("s")) {
				numStrBld.append("7");
			} else if (_chr.equals("t") || _chr.equals("u") || _chr.equals("v")) {
				numStrBld.append("8");
			} else if (_chr.equals("w") || _chr.equals("x") || _chr.equals("y")
					|| _chr.equals("z")) {
				numStrBld.append("9");
			}
		}
		return numStrBld.toString();
	}

	/**
	 * Long-pressing a row offers item 1, delete this entry, and item 2, delete all, both handled
	 * in onContextItemSelected.
	 */
	private void calLogItemLongClick() {
		mDiallogList
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu pMenu,
							View pView,
							ContextMenu.ContextMenuInfo pMenuInfo) {
						pMenu.add(0, 1, 0, getString(R.string.callLog_delete_entry));
						pMenu.add(0, 2, 0, getString(R.string.callLog_delete_all));// 清除所有
					}
				});
	}

	/**
	 * Resolves the pressed row through the list's current adapter, so it acts on whichever list is
	 * showing; a missing row or menu info of another type returns false. Item 1 deletes every
	 * entry for that number and reloads on success; item 2 asks for confirmation first.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem pMenuItem) {
		CallLogData _CallLogData;
		try {
			AdapterView.AdapterContextMenuInfo _AdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) pMenuItem
					.getMenuInfo();

			_CallLogData = (CallLogData) mDiallogList.getAdapter()
					.getItem(_AdapterContextMenuInfo.position);
			if (_CallLogData == null) {
				return false;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}
		switch (pMenuItem.getItemId()) {
		case 1: // 删除
			String _Number = _CallLogData.number;
			if (_Number != null && _Number.length() > 0) {
				if (!PhoneUtilsFunction.deleteCallLogByNumber(this,
						_Number)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.callLog_delete_fail), 3000)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.callLog_delete_success),
							3000).show();
					setListItemAdapter("", null);
				}
			}

			break;
		case 2:
			if (isFinishing()) {
				return true;
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.callLog_delDialog_title)
					.setMessage(R.string.callLog_delDialog_message)
					.setNeutralButton(R.string.callLog_delDialog_no, null)
					.setPositiveButton(R.string.callLog_delDialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The local list is emptied first; clearCallLog reloads it
									// from the system only if clearing succeeds.
									mCallLogList.clear();
									clearCallLog();
								}
							}).show();
			return true;
		}
		return false;
	}

	private void clearCallLog() {
		if (!PhoneUtilsFunction.clearCallLog(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_fail), 3000).show();
		} else {
			Toast.makeText(getApplicationContext(),	getString(R.string.callLog_delete_success), 3000).show();
			setListItemAdapter("", null);
		}
	}

	/**
	 * Skipped while the activity is finishing, since a dialog cannot attach there. The go button
	 * dismisses and calls the host's gotoMore; the other button only dismisses.
	 */
	private void showNotFundsDialog(String tip, String msg) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setTitle(tip)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(msg)
					.setPositiveButton(R.string.not_funds_go,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									VIVOActivity.getInstant().gotoMore();
								}
							}).setNegativeButton(R.string.not_funds_no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Takes the current time from a fixed public web page's HTTP Date header, in milliseconds. A
	 * zero date leaves Common.iNowDate unchanged, while any exception falls back to the device
	 * clock. It blocks on the network, so it cannot run on the main thread; getBalanceDateRun
	 * wraps it for a worker thread.
	 */
	private void getNowDate() {
		try {
			URL url = new URL("http://www.baidu.com/");
			URLConnection uc = url.openConnection();
			uc.connect();
			uc.setConnectTimeout(2000);
			long iNowdate = uc.getDate();
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
			String string = sdFormat.format(iNowdate);
			Log.i(TAG, "" + string);
			if (iNowdate != 0) {

				Common.iNowDate = iNowdate;

				Log.i(TAG, "format after =" + Common.iNowDate);
			}
			Log.i(TAG, "Nettime=" + iNowdate);
		} catch (Exception e) {
			Common.iNowDate = System.currentTimeMillis();
			Log.i(TAG, "location date" + Common.iNowDate);
		}
		mHandler.sendEmptyMessage(9);
	}

	/**
	 * Restarts the timer, reloads lists from VIVOApplication and stops MediaPlayService if it is
	 * running, each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
		refreshDataAndUI();

		if (Common.deleteCalllogFlag) {
			Common.deleteCalllogFlag = false;
		}

		if (Common.isServiceRunning(DialActivity.this,
				"com.valrotec.service.MediaPlayService")) {
			Intent _Intent = new Intent(DialActivity.this,
					MediaPlayService.class);
			stopService(_Intent);
		}
	}

	/**
	 * Stops the timer so no ticks or handler messages arrive while the screen is hidden.
	 */
	protected void onPause() {
		super.onPause();
		stopTimer();

	}

	/**
	 * Undoes the registrations made in onCreate and initData, and stops the timer.
	 */
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		stopTimer();
		unregisterReceiver(mBroadcastReceiver);
		getContentResolver().unregisterContentObserver(mCallLogsObserver);

	}

	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long mLastSystime;// 上次点击系统按钮时间

	/**
	 * Double-back to exit: a first press, or one more than 3 s after the recorded one, shows a
	 * toast and records the time; a press within 1.5 s of it finishes the host activity. Presses
	 * between 1.5 and 3 s do nothing and keep the old time: 0 s toast, 1 s exits; or 0 s toast, 2
	 * s nothing, 3.5 s toast again. Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mLastSystime == 0
					|| System.currentTimeMillis() - mLastSystime > 3 * 1000) {
				Toast.makeText(DialActivity.this, R.string.exit_tip, 1500).show();
				mLastSystime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - mLastSystime <= 1500) {
				VIVOActivity.getInstant().finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setLayoutParam(int height) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		mDiallogList.setLayoutParams(params);
	}

	/**
	 * Converts dp to pixels with rounding: at density 2.0, 10 dp gives (int)(20 + 0.5) = 20 and
	 * 10.3 dp gives 21.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Serves the pages built by initAdetViews; each page object is its own view, which
	 * isViewFromObject checks by identity.
	 */
	private class SlideImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt view to the pager; an exception while adding is swallowed and the view
		 * is still returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (mHashmapmark) {
					String url = mLinkUrl;
					Log.e(TAG, "" + url);
					mSlideImageLayout.setPageIndex(0);
					mSlideImageLayout.setPageImageUrl(url);
					mHashmapmark = false;
				}
				((ViewPager) container).addView(mImagePageViews.get(position));
			} catch (Exception e) {
			}
			return mImagePageViews.get(position);
		}

		/**
		 * Removes only positions still inside the page list, so a destroy after the list shrank
		 * does nothing.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mImagePageViews.size() != 0) {
				if (position < mImagePageViews.size()) {
					((ViewPager) container).removeView(mImagePageViews.get(position));
				}
			}
		}
	}
}
