/*
 * Shows the waiting and in-call screen for a callback call. onCreate asks a server to place the
 * call to Common.iCallNumber, plays a ring tone, starts a once-per-second timer, and loads advert
 * images from a local database on a worker thread. When the "autoanswer" preference is set, the
 * layout is shown in an overlay window added through WindowManager instead of as the activity
 * content, and the exit paths remove that overlay before finish(). A PhoneStateListener follows
 * the incoming leg: on ringing it stops the tone and may start the auto-answer service, on
 * off-hook it reapplies the mute and speaker choices, and on idle it closes the screen. The timer
 * thread and the listener reach the UI through mHandler messages and shared Common flags, and
 * onDestroy writes the call to the system call log and resets those flags.
 */
package com.valrotec;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.valrotec.autoanswer.AutoAnswerIntentService;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.service.MediaPlayService;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.PreferencesWrapper;
import com.valrotec.utils.SlideImageLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.valsavo.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CallWaitActivity extends Activity {
	/**
	 * Handler message code that turns the microphone mute and speakerphone off and releases the
	 * ring MediaPlayer.
	 */
	private static final int END_MEDIAO = 10;
	private String TAG = "CallWaitActivity";
	private TextView mtvCallSataus,mtvUserNumber,mtvUserName,mtvCallTime;
	private ImageButton mbtnHFP,mbtnSilence;
	private Button mbtnEndCall;
	/**
	 * mIsRring is true while the ring tone is treated as playing; it guards stopping
	 * MediaPlayService so the stop happens once.
	 */
	private boolean misSilence = true,misHFP = true,mIsRring = false;
	private ViewPager mViewPager=null;
	/**
	 * Elapsed time kept as hours, minutes and seconds, where mCount holds the seconds; only the
	 * timer task advances them.
	 */
	private int mHour = 0,mMinute = 0,mSecond = 0,mCount = 0;
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private Handler mHandler;
	private AudioManager mAudioManager;
	private View mView;
	/**
	 * Counts timer ticks once Common.iIsCalling is true; when it reaches 5, message 6 is sent on
	 * every further tick.
	 */
	private int mWaitCallCount;
	private SlideImageLayout mSlideImageLayout=null;
	private ViewGroup mImageCircleView =null; //圆点
	private ImageView[] mImageCircleViews = null; // 圆点数组
	private	ArrayList<View> mImagePageViews = null; // 图片数组
	private ArrayList<Bitmap> mAdertBitmaps = new ArrayList<Bitmap>();
	/**
	 * Tick counter for the advert pager: it runs 0 to 5, so message 8 turns the page every sixth
	 * second.
	 */
	private int mAdertPlayDelay = 0;
	/**
	 * mSpeak and mMicMute hold the user's speaker and mute choices so the OFFHOOK branch of the
	 * listener can apply them to the live call.
	 */
	private boolean mSpeak;
	private boolean mMicMute;
	private int pageIndex = 0;
	private int mRequestNum = 0;
	private long mSartTime;
	private RelativeLayout mlayCallAdert;
	/**
	 * Number sent to the server; it is non-empty only after callBack runs, and onDestroy logs a
	 * call only in that case.
	 */
	private String callNumber = "";
	TelephonyManager telManager;
	private String mCallFaill;
	private CountDownTimer timer;
	private PreferencesWrapper mPreferencesWrapper;
	private Bitmap mBitmap;
	private PhoneStateListener mPhoneStateListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesWrapper = new PreferencesWrapper(this);
		// In auto-answer mode the layout is inflated into mView and added as an overlay window, so
		// initView must search mView and every exit path must remove it.
		if(!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
			setContentView(R.layout.callwait);
		}else{
			mView = LayoutInflater.from(this).inflate(R.layout.callwait, null);
			showTopWindow(mView);
		}
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// initView must run before initListener and callBack, which use the views it looks up.
		initView();
		initListener();
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is kept in a field so onDestroy can unregister it with LISTEN_NONE.
		telManager.listen(mPhoneStateListener = new MobliePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		
		// Created on the main thread, this Handler carries UI work posted from the timer thread,
		// the advert loader thread and the phone listener.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 2: // refresh call timer
					// Fields are shown without zero padding, so 1 min 5 s appears as 0:1:5.
					mtvCallTime.setText(mHour+":"+mMinute+":"+mCount);
					break;
				case 6: // still ringing after waiting
					// If the incoming leg is still ringing, only this screen is closed; the
					// ringing call itself is not touched.
					if(telManager.getCallState()==TelephonyManager.CALL_STATE_RINGING){
						if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
							clearTopWindow(mView);
						}
						finish();
					}
					break;
				case 7: // advert bitmaps loaded
					initAdetViews();
					break;
				case 8: // advert auto play
					// Nothing is done until initAdetViews has built the pages.
					if(mViewPager==null || mImagePageViews==null || mImageCircleViews.length==0)
					{
						return;
					}
					// Wraps from the last page back to the first, so with 3 pages the order is 0,
					// 1, 2, 0.
					if(mViewPager.getCurrentItem()==mImagePageViews.size() - 1)
					{
						mViewPager.setCurrentItem(0);
					}
					else
					{
						mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
					}
					break;
				case END_MEDIAO:
						// Exceptions are ignored, so this message can be sent from several places,
						// including after the player was already released.
						try {
							mAudioManager.setMicrophoneMute(false);
							mAudioManager.setSpeakerphoneOn(false);
							if(mediaPlayer!=null){
								mediaPlayer.release();
								mediaPlayer.stop();
							}
						} catch (Exception e) {
						}
					break;
				case 5: // stop ring sound
					// The timer sends message 5 on every tick while ringing; clearing mIsRring
					// makes the service stop happen only once.
					if(mIsRring){
						Intent intent = new Intent(CallWaitActivity.this,MediaPlayService.class);
						stopService(intent);
						mIsRring = false;
					}
					break;
				// Message 4 comes from the timer after the listener set Common.iEndCallUIFlag on
				// IDLE.
				case 4: // call ended
					if(mIsRring){
						Intent intent = new Intent(CallWaitActivity.this,MediaPlayService.class);
						stopService(intent);
						mIsRring = false;
					}
					if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
						clearTopWindow(mView);
					}
					finish();
					break;
				}
			}
		};
		// The call is placed only when Common.isConnNetWork returns 3; any other value shows the
		// no-network toast and leaves the screen open with no call placed.
		if(Common.isConnNetWork(CallWaitActivity.this)==3){
			if(Common.iCallNumber.length()>0){
				// Clears call flags left over from an earlier call and arms auto-answer before the
				// new request goes out.
				Common.iIsCalling = false;
				Common.iEndCallUIFlag = false;
				Common.iShowAutoAnswer = true;
				// The request is sent first, then the ring tone starts, then the timer, whose
				// first tick is one second later.
				callBack();
				threadMediaPlay.start();
				mIsRring = true;
				startTimer();
			}else{
				try {
					// There is no number to call; clearTopWindow does nothing when mView is null,
					// which is the case without auto-answer.
					clearTopWindow(mView);
					finish();
				} catch (Exception e) {
				}
				
			}
		}else{
			Toast.makeText(this, R.string.no_network, 3000).show();
		}
		// Decoding the advert blobs runs off the main thread; getAdert posts message 7 so the
		// pages are built on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAdert();
			}
		}).start();
	}
	/**
	 * Both branches look up the same ids; the auto-answer branch searches the overlay root because
	 * the activity has no content view in that mode.
	 */
	private void initView() {
		if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
			mtvCallSataus = (TextView)mView.findViewById(R.id.cw_status_tip);
			mViewPager = (ViewPager)mView.findViewById(R.id.vp_call_ad);
			mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
			mtvUserName = (TextView)mView.findViewById(R.id.cw_tv_name);
			mtvUserName.setText(Common.iCallName);
			mtvUserNumber = (TextView)mView.findViewById(R.id.cw_tv_number);
			mtvUserNumber.setText(Common.iCallNumber);
			mtvCallTime = (TextView)mView.findViewById(R.id.cw_callTimer);
			mtvCallTime.setText("");
			mbtnHFP = (ImageButton)mView.findViewById(R.id.cw_btn_mt);
			mbtnSilence = (ImageButton)mView.findViewById(R.id.cw_btn_voice);
			mbtnEndCall = (Button)mView.findViewById(R.id.cw_btn_end);
			mImageCircleView = (ViewGroup)mView.findViewById(R.id.layout_circle_images);
		}else{
			mtvCallSataus = (TextView)findViewById(R.id.cw_status_tip);
			mViewPager = (ViewPager)findViewById(R.id.vp_call_ad);
			mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
			mtvUserName = (TextView)findViewById(R.id.cw_tv_name);
			mtvUserName.setText(Common.iCallName);
			mtvUserNumber = (TextView)findViewById(R.id.cw_tv_number);
			mtvUserNumber.setText(Common.iCallNumber);
			mtvCallTime = (TextView)findViewById(R.id.cw_callTimer);
			mtvCallTime.setText("");
			mbtnHFP = (ImageButton)findViewById(R.id.cw_btn_mt);
			mbtnSilence = (ImageButton)findViewById(R.id.cw_btn_voice);
			mbtnEndCall = (Button)findViewById(R.id.cw_btn_end);
			mImageCircleView = (ViewGroup)findViewById(R.id.layout_circle_images);
		}
	}
	private void initListener() {
		
		mbtnHFP.setOnClickListener(new OnCallSatausClickListener());
		mbtnSilence.setOnClickListener(new OnCallSatausClickListener());
		mbtnEndCall.setOnClickListener(new OnCallSatausClickListener());
	}
	private MediaPlayer mediaPlayer;
	/**
	 * Plays the raw ring tone once on its own thread; the player is released by its completion or
	 * error listener, or by END_MEDIAO.
	 */
	Thread threadMediaPlay = new Thread(new Runnable() {
		@Override
		public void run() {
			mediaPlayer = MediaPlayer.create(CallWaitActivity.this, R.raw.ring);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mediaPlayer.release();
					return false;
				}
			});
			
		}
	});
	/**
	 * Reads every type-1 advert row and decodes each non-null "bitmap" blob into mAdertBitmaps;
	 * message 7 is posted whenever at least one row exists, even if every blob was null.
	 */
	private void getAdert() {
		AdvertBaseHelper db = new AdvertBaseHelper(this, "advert_db", null, 8);
		Cursor cursor = db.queryByType(1);
		// With no rows, no message is sent, the pager stays empty, and message 8 returns early.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				Bitmap bitmap;
				byte[] img = cursor.getBlob(cursor.getColumnIndex("bitmap"));
				if(img!=null){
					bitmap=BitmapFactory.decodeByteArray(img, 0, img.length);
					mAdertBitmaps.add(bitmap);
				}
			} while (cursor.moveToNext());
			mHandler.sendEmptyMessage(7);
		}
		cursor.close();
		db.close();
		Log.i(TAG, "count size = "+cursor.getCount());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the timer here stops the task from posting more messages to mHandler.
		mHandler.sendEmptyMessage(END_MEDIAO);
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Stops the ring service if ringing had not already been stopped by the listener or by
		// messages 4 and 5.
		if(mIsRring){
			mIsRring = false;
			Intent intent = new Intent(CallWaitActivity.this,MediaPlayService.class);
			stopService(intent);
		}
		// Each placed call (callBack set callNumber) is written to the system call log as
		// outgoing. The duration is in seconds: 1 h, 2 min, 5 s gives 3600 + 120 + 5 = 3725.
		if(callNumber.length()>0){
				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, Common.iCallNumber);
				values.put(CallLog.Calls.DATE, System.currentTimeMillis()); 
				values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
				values.put(CallLog.Calls.DURATION, mHour*60*60+mMinute*60+mCount); 
				values.put(CallLog.Calls.NEW, 1);
				values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
				values.put(CallLog.Calls.CACHED_NUMBER_LABEL, ""); 
				values.put(CallLog.Calls.CACHED_NAME, Common.iCallName);
				getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		}
		// Unregistering prevents later call-state changes from reaching this finished activity.
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Resets the shared flags so the next call screen starts from a clean state.
		Common.iShowAutoAnswer = false;
		Common.iIsCalling = false;
		mAudioManager.setSpeakerphoneOn(false);
		Common.iCallName = "";
	}
	/**
	 * A cancelled Timer cannot be scheduled again, so both fields are nulled and startTimer
	 * creates new ones.
	 */
	private void stopTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	/**
	 * The task first runs after 1 s and then every 1 s on the Timer's own thread, so it posts all
	 * UI work to mHandler.
	 */
	private void startTimer(){
		
		if(mTimer==null){
			mTimer = new Timer();
		}
		if(mTimerTask==null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mCount++;
					// Rollover example: at 0:59:59 the next tick gives 1:0:0.
					if(mCount>59){
						mCount = 0;
						mMinute++;
						if(mMinute>59){
							mMinute = 0;
							mHour++;
						}
					}
					// The wait counter starts only after the listener sets iIsCalling on ringing,
					// so message 6 follows about six seconds after the ring.
					if(Common.iIsCalling){
						if(mWaitCallCount==5){
							mHandler.sendEmptyMessage(6);
						}else{
							mWaitCallCount++;
						}
					}
					if(Common.iEndCallUIFlag){
						// The flag is consumed here so message 4 is sent only once.
						Common.iEndCallUIFlag = false;
						mHandler.sendEmptyMessage(4);
					}
					// Once the incoming leg arrives, message 5 stops the ring tone.
					if(mIsRring){
						if(Common.iIsCalling){
							mHandler.sendEmptyMessage(5);
						}
						
					}
					
					if(mAdertPlayDelay==5)
					{
						mAdertPlayDelay=0;
						mHandler.sendEmptyMessage(8);
					}
					else
					{
						mAdertPlayDelay++;
					}
					mHandler.sendEmptyMessage(2);
				}
			};
		}
		if(mTimer!=null&&mTimerTask!=null)
			mTimer.schedule(mTimerTask, 1000, 1000);
	}
	/**
	 * One instance is attached to each of the three buttons, and it dispatches on the view id.
	 */
	private class OnCallSatausClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch(rid){
			case R.id.cw_btn_mt:
				// Toggles the speakerphone, then reads back the real state to set the icon and
				// mSpeak.
				mAudioManager.setSpeakerphoneOn(!mAudioManager.isSpeakerphoneOn());
				if(mAudioManager.isSpeakerphoneOn()){
					mbtnHFP.setImageResource(R.drawable.mt_select);
					mSpeak = true;
				}else{
					mbtnHFP.setImageResource(R.drawable.mt_none);
					mSpeak = false;
				}
				break;
			case R.id.cw_btn_voice:
				// Toggles the mute choice. mMicMute is applied again once the call is connected.
				if(mMicMute){
					mAudioManager.setMicrophoneMute(false);
					mMicMute = false;
					// Unmuting switches to the communication audio mode (MODE_IN_CALL before
					// Honeycomb), and muting returns to MODE_NORMAL.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					}else {
						mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					}
					mbtnSilence.setImageResource(R.drawable.voice_none);
				}else{
					mAudioManager.setMicrophoneMute(true);
					mMicMute = true;
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
					mbtnSilence.setImageResource(R.drawable.voice_select);
				}
				break;
			case R.id.cw_btn_end:
				// Releases the audio, hangs up an off-hook call, and clears iIsCalling so a later
				// IDLE event does not also finish the activity.
				mHandler.sendEmptyMessage(END_MEDIAO);
				endCall();
				Common.iIsCalling = false;
				if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
					clearTopWindow(mView);
				}
				finish();
				break;
			}
		}
		
	}
	/**
	 * Builds one page and one indicator dot per loaded bitmap; this runs on the main thread
	 * through message 7.
	 */
	private void initAdetViews()
	{
		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout(this);
		mViewPager.setCurrentItem(mAdertBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mAdertBitmaps.size());
		mImageCircleViews = new ImageView[mAdertBitmaps.size()];
		mImageCircleView.removeAllViews();
		for (int i = 0; i < mAdertBitmaps.size(); i++) 
		{
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mAdertBitmaps.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(mImageCircleViews[i],10, 10));
			mViewPager.setAdapter(new SlideImageAdapter());
		}
	}
	/**
	 * Pages are the prebuilt views in mImagePageViews, so instantiateItem returns the view itself
	 * and isViewFromObject compares by identity.
	 */
	private class SlideImageAdapter extends PagerAdapter
	{
		@Override
		public int getCount() {
			return mImagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			try
			{
				((ViewPager)container).addView(mImagePageViews.get(position));
			}
			catch(Exception e)
			{
				
			}
			// Exceptions from addView are swallowed, and the page view is returned either way.
			return mImagePageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			// Positions outside the current list are ignored instead of removed.
			if(mImagePageViews.size()==0||position>=mImagePageViews.size())
			{
				return;
			}
			((ViewPager) container).removeView(mImagePageViews.get(position));
		}
		
	}
	private class ImagePageChangeListener implements OnPageChangeListener 
	{
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Records the index in SlideImageLayout, marks the dot at index as selected and resets
		 * every other dot.
		 */
		@Override
		public void onPageSelected(int index) 
		{
			pageIndex = index;
			mSlideImageLayout.setPageIndex(index);
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index].setImageResource(R.drawable.dot_selected);
				if (index != i) {
					mImageCircleViews[i].setImageResource(R.drawable.dot_none);
				}
			}
		}
	}
	
	/**
	 * Normalises the number through Common.analysePhoneNumber. A 7- or 8-digit result gets
	 * Common.iZone prepended when that is non-empty. When iShowOrHidePhone is 0, the digit 9 is
	 * prefixed by string concatenation, so "5551234" becomes "95551234".
	 */
	private void callBack(){
		Common.iCallNumber = Common.analysePhoneNumber(Common.iCallNumber);
		if((Common.iCallNumber.length()==7||Common.iCallNumber.length()==8)&&Common.iZone.length()!=0){
			Common.iCallNumber = Common.iZone+Common.iCallNumber;
			mtvUserNumber.setText(Common.iCallNumber);
		}
		if(Common.iShowOrHidePhone==0){
			callNumber = 9+Common.iCallNumber;
		}else{
			callNumber = Common.iCallNumber;
		}
		System.out.println(Common.iCallNumber+"****************"+Common.iMyPhoneNumber);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();  
		params.addBodyParameter("call_mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("act", "call");
		params.addBodyParameter("target_mobile", callNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// Unix time in seconds, also included in the token.
		String time =Long.toString(System.currentTimeMillis()/1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// The token is the MD5 of the four parameters in key order written as a query string,
		// directly followed by the time and Common.tianhanKey with no separator.
		params.addBodyParameter("token", AppUtils.md5("act=" + "call" + "&agent_id="+ Common.iAgentId + 
				"&call_mobile=" + Common.iMyPhoneNumber + "&target_mobile="+ callNumber + time + Common.tianhanKey));
		httpUtils.send(HttpMethod.POST, Common.ADVERTISEURL+"/api"+"/oem/query", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("************-----------"+msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					System.out.println(info.result);
					// Any code other than 2000 shows the server's msg, but the screen stays open;
					// failures are only printed.
					if(jsonObject.getInt("code")!=2000){ 
						Toast.makeText(CallWaitActivity.this , jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground releases the ring player and resets the audio routing.
		mHandler.sendEmptyMessage(END_MEDIAO);
	}
	/**
	 * Adds a full-screen window of type TYPE_APPLICATION_OVERLAY, which needs the overlay
	 * permission on API 26 and later. It is added through the application context's WindowManager
	 * and stays until clearTopWindow removes it.
	 */
	public void showTopWindow(View mView){
		      WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		      WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		      wmParams.type=LayoutParams.TYPE_APPLICATION_OVERLAY;
		      wmParams.width=LayoutParams.MATCH_PARENT;
		      wmParams.height=LayoutParams.MATCH_PARENT;
		      wmParams.x=0;
		      wmParams.y=0;
		      mWindowManager.addView(mView, wmParams);
		  }
	/**
	 * Variant that adds a non-focusable, wrap-content TYPE_PHONE window at the top-left;
	 * FLAG_NOT_TOUCH_MODAL lets touches outside it pass to windows behind.
	 */
	public void showTopWindow2(View mView){
	      WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	      WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	      wmParams.type=LayoutParams.TYPE_PHONE;
	      wmParams.flags =LayoutParams.FLAG_NOT_FOCUSABLE| LayoutParams.FLAG_NOT_TOUCH_MODAL;
	      wmParams.gravity = Gravity.LEFT | Gravity.TOP;
	      wmParams.width=LayoutParams.MATCH_PARENT;
	      wmParams.height=LayoutParams.WRAP_CONTENT;
	      wmParams.x=0;
	      wmParams.y=0;
	      mWindowManager.addView(mView, wmParams);
	  }
/**
 * Removes the view only when it is non-null and shown, so several exit paths can call this, and it
 * does nothing outside overlay mode.
 */
public void clearTopWindow(View mView){
	if((mView!=null)&&mView.isShown()){
		WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.removeView(mView);
	}
}

private class MobliePhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// Ringing here is the incoming leg of the callback, so the local ring tone and player
			// are stopped first.
			mHandler.sendEmptyMessage(END_MEDIAO);
			if(mIsRring){
				Intent intent = new Intent(CallWaitActivity.this,MediaPlayService.class);
				stopService(intent);
				mIsRring = false;
			}
			
			// Because iShowAutoAnswer is cleared here and set only in onCreate, the auto-answer
			// service starts at most once per screen.
			if(Common.iShowAutoAnswer){
				if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
					Log.i(TAG, "CALL_STATE_RINGING");
					Common.iShowAutoAnswer = false;
					Common.iIsCalling = true;
					Intent intentAuto  = new Intent(CallWaitActivity.this,AutoAnswerIntentService.class);
					startService(intentAuto);
				}
			}
			if(!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
				Common.iIsCalling = true;
			}
			// Closes the screen (3 + 2) s = 5 s later, whether or not the call is answered.
			startCountDownTime(3);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Run now, not queued: a queued reset would undo the choices applied below.
			mHandler.handleMessage(mHandler.obtainMessage(END_MEDIAO));
			Log.i(TAG, "CALL_STATE_OFFHOOK");
			Common.iShowAutoAnswer = false;
			// Applies the mute and speaker choices made on this screen before the call connected.
			if(mMicMute){
				mAudioManager.setMicrophoneMute(true);
			}else{
				mAudioManager.setMicrophoneMute(false);
			}
			if(mSpeak){
				mAudioManager.setSpeakerphoneOn(true);
			}else{
				mAudioManager.setSpeakerphoneOn(false);
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			// iIsCalling is set only on ringing, so an IDLE event before any ring leaves the
			// screen open.
			if(Common.iIsCalling){
				// Sets the flag so the timer posts message 4, and also closes the screen here
				// directly.
				Common.iEndCallUIFlag = true;
				Common.iIsCalling = false;
				clearTopWindow(mView);
				finish();
			}
			break;
		}
	}
}
 	
    /**
     * Hangs up through TelecomManager.endCall only when a call is off-hook; that method needs API
     * 28 and the ANSWER_PHONE_CALLS permission, and any exception is printed.
     */
    private void endCall(){  
        //获取ITelephony对象  
        TelephonyManager telMag = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);  
        Class<TelephonyManager> c = TelephonyManager.class;  
        try {  
            Method getITelephony = c.getDeclaredMethod("getITelephony",(Class[])null);  
            getITelephony.setAccessible(true);  
            ITelephony iTel= (ITelephony)getITelephony.invoke(telMag, (Object[])null);  
            if(telMag.getCallState()==TelephonyManager.CALL_STATE_OFFHOOK){  
            	((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();//挂断  
            }
        } catch (Exception e) {  
        	e.printStackTrace();  
        }  
    }  
    /**
     * Answers a ringing call through the hidden getITelephony method, obtained by reflection;
     * failures are printed.
     */
    private void startCall(){  
        //获取ITelephony对象  
        TelephonyManager telMag = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);  
        Class<TelephonyManager> c = TelephonyManager.class;  


        try {  
            Method getITelephony = c.getDeclaredMethod("getITelephony",(Class[])null);  
            getITelephony.setAccessible(true);  
            ITelephony iTel= (ITelephony)getITelephony.invoke(telMag, (Object[])null);  
            iTel.answerRingingCall();
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
    /**
     * Runs for (time + 2) seconds, for example 3 gives 5000 ms, with ticks ignored; onFinish
     * removes the overlay and finishes. Each call creates a new timer and keeps only the latest in
     * the field.
     */
    private void startCountDownTime(long time) {
        timer = new CountDownTimer((time+2) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
            	clearTopWindow(mView);
            	finish();
            }
        };
        timer.start();
    }
}
