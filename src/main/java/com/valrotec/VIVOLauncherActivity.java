/*
 * Shows the splash layout, loads user info through Common, requests contact and call-log
 * permissions, and then, on a background thread, adds a home-screen shortcut unless the launcher
 * already lists one. That thread messages mHandler, which opens StartActivity when
 * Common.iMyPhoneNumber is empty or DashBoardActivityNew otherwise, and finishes the splash. A
 * second route fetches ad images with a signed POST and shows them through initAdetViews, which
 * sets isHaveAd. onServiceReady reads isHaveAd to choose its delay before the same redirect, and
 * ServiceWaitThread counts mCount down before calling it.
 */
package com.valrotec;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrotec.activity.DashBoardActivityNew;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;
import com.zhy.m.permission.MPermissions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIVOLauncherActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		
		Common.getUserInfo(this);
		// The request returns without waiting for the user's answer, so initData starts right
		// after it.
		MPermissions.requestPermissions(VIVOLauncherActivity.this, 0,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.WRITE_CALL_LOG);
		initData();
	}

	
	/**
	 * The redirect message is sent only after addShortcut returns, so the splash stays up for as
	 * long as the provider query and broadcast take.
	 */
	private void initData(){
		Thread mThread = new Thread(){
			@Override
			public void run() {
				addShortcut();
				mHandler.sendEmptyMessage(START_ACTIVITY);
			}
		};
		mThread.start();
	}


	/**
	 * Each bitmap is set on the same ImageView in turn, so only the last stays visible: with three
	 * entries, the third shows. A null entry from a failed getBitmap still counts toward the size
	 * and sets isHaveAd true.
	 */
	private void initAdetViews(){
		mLauncherImageView = (ImageView) findViewById(R.id.launcherID);
		if(mAdertBitmaps.size() != 0){
			Bitmap bitmap = null;
			for(int i=0;i<mAdertBitmaps.size();i++){
				bitmap = mAdertBitmaps.get(i);
				mLauncherImageView.setImageBitmap(bitmap);
				Log.i(TAG, "bitmap set suc!!"+bitmap);
				isHaveAd = true;
			}
		}else{
			mLauncherImageView.setImageDrawable(getResources().getDrawable(R.drawable.splashscreen));
			Log.i(TAG, "set location image---------");
			isHaveAd = false;
		}
	}
	
	/**
	 * On code 1, every entry's img URL is downloaded into mAdertBitmaps before initAdetViews runs.
	 * Any other code shows the server's msg as a toast, and JSON errors only print.
	 */
	private void getAdert() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("position", "4");
		params.addBodyParameter("agent_id", Common.iAgentId);
		// Whole seconds: 1234567890123 ms becomes "1234567890".
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// There is no separator before the time, so with agent id 7 the hashed text starts
		// "agent_id=7&position=41234567890", followed by the key.
		params.addBodyParameter("token", AppUtils.md5("agent_id="
				+ Common.iAgentId + "&position=" + "4" + time
				+ Common.tianhanKey));
		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL
				+ "/api/agentad/index", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("************-----------" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject _JsonObject = new JSONObject(info.result);
							int _Code = _JsonObject.getInt("code");
							if (_Code == 1) {
								JSONArray adArr = _JsonObject.getJSONArray("data");
								for(int i=0;i<adArr.length();i++){
									JSONObject jsonObject = adArr.getJSONObject(i);
									mAdertBitmaps.add(getBitmap(jsonObject.getString("img")));
								}
								initAdetViews();
							} else {
								String _MsgString = _JsonObject.getString("msg");
								Toast.makeText(VIVOLauncherActivity.this, _MsgString, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The read buffer is sized to the reported content length, or 8192 bytes when that is -1
	 * (unknown) or 0. Any exception is printed and null is returned, and decodeStream also gives
	 * null for data it cannot decode.
	 */
	public Bitmap getBitmap(String url)
    	{
    		Bitmap bm = null;
    		try 
    		{
    			URL iconUrl = new URL(url);
    			URLConnection conn = iconUrl.openConnection();
    			HttpURLConnection http = (HttpURLConnection) conn;
    			
    			int length = http.getContentLength();
    			
    			conn.connect();
    			// 获得图像的输入流
    			InputStream is = conn.getInputStream();
    			BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);
    			bm = BitmapFactory.decodeStream(bis);
    			bis.close();
    			is.close();// 关闭流
    		} 
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		return bm;
    	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	
	private static final int START_ACTIVITY = 101;
	private String TAG = "LauncherActivity";
	/**
	 * Waits 2100 ms when an ad is shown, or 300 ms otherwise, so initAdetViews must run first for
	 * the longer delay to apply. It then clears isHaveAd and finishes.
	 */
	protected void onServiceReady() {
		long delay = isHaveAd?2100:300;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (Common.iMyPhoneNumber.length() == 0) {
					Intent _Intent = new Intent();
					_Intent.setClass(VIVOLauncherActivity.this, StartActivity.class);
					startActivity(_Intent);
				} else {
					Intent _Intent = new Intent();
					_Intent.setClass(VIVOLauncherActivity.this, DashBoardActivityNew.class);
					startActivity(_Intent);
				}
				isHaveAd = false;
				VIVOLauncherActivity.this.finish();
			}
		}, delay);
	}
	
	/**
	 * Built with the activity on the main thread, so messages sent from worker threads run
	 * startActivity and finish there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_ACTIVITY:
				if (Common.iMyPhoneNumber.length() == 0) {
					Intent _Intent = new Intent();
					_Intent.setClass(VIVOLauncherActivity.this, StartActivity.class);
					startActivity(_Intent);
				} else {
					Intent _Intent = new Intent();
					_Intent.setClass(VIVOLauncherActivity.this, DashBoardActivityNew.class);
					startActivity(_Intent);
				}
				VIVOLauncherActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};




	private Thread mThread;
	
	/**
	 * Sleeps 30 ms per step while mCount is above zero: starting from 5, that is about 150 ms.
	 * mCount is never reset, so a second run would not wait. An interrupt becomes a
	 * RuntimeException, and onServiceReady is then not posted.
	 */
	private class ServiceWaitThread extends Thread {
		public void run() {
			while (mCount > 0) {
				try {
					Thread.sleep(30);
					mCount--;
				} catch (InterruptedException ex) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}

			mHandler.post(new Runnable() {
				public void run() {
					onServiceReady();
				}
			});
			mThread = null;
		}
	}

	private int mCount = 5;
	private ImageView mLauncherImageView;
	private ArrayList<Bitmap> mAdertBitmaps = new ArrayList<Bitmap>();
	private boolean isHaveAd = false;
		
	
	/**
	 * 判断是否已经创建过快捷图标
	 * 
	 * @return
	 */
	private boolean hasShortcut() {
		// Any row in the launcher favorites whose title equals the trimmed app name counts as an
		// existing shortcut. A null cursor counts as none, so addShortcut then broadcasts.
		boolean result = false;
		// 获取当前应用名称
		String title = this.getString(R.string.app_name).trim();

		final String AUTHORITY = "com.android.launcher.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");

		// 找得到对应记录且有数据，说明已经创建了图标。
		ContentResolver resolver = this.getContentResolver();
		String[] colums = new String[] { "title", "iconResource", };
		Cursor cursor = resolver.query(CONTENT_URI, colums, "title=?", new String[] { title }, null);
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 在需要创建快捷图标的地方调用该方法
	 */
	private void addShortcut() {
		// The shortcut's intent is ACTION_MAIN for this activity's class, so tapping it reopens
		// the splash, and "duplicate" false asks the launcher not to add a second copy.
		if (!(hasShortcut())) {
			Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

			// 快捷方式的标题
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));

			// 不允许重复创建
			addShortcutIntent.putExtra("duplicate", false);

			// 指定当前的Activity为快捷方式启动的对象（如：com.example.MainActivity）
			addShortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName(this.getPackageName(), this.getClass().getName());
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(Intent.ACTION_MAIN).setComponent(componentName));

			// 快捷方式的图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 发送广播
			this.sendBroadcast(addShortcutIntent);
		}
	}

}
