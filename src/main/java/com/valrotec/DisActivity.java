/*
 * Shows a grid of shortcut buttons, each opening BrowserActivity on a fixed page, above a sliding
 * advert area. onCreate starts a one-second timer and posts a signed request for advert position
 * 5. When that request returns items, a worker thread downloads each image into mAdertBitmaps and
 * sends message 0. The handler then rebuilds the ViewPager pages, the dot indicators and the
 * AbSlidingPlayView banner from that one bitmap list. The timer sends message 2 every sixth tick
 * to advance the ViewPager, and onDestroy stops it through stopTimer.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.mode.AdverModel;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.ImageLoader;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用分区Activity
 */
public class DisActivity extends Activity implements View.OnClickListener {
	private AbSlidingPlayView mAutoScrollBanner;// 上方广告
	// 需要初始化的属性
	private LinearLayout mBtnBianMin;
	private LinearLayout mBtnMeiTuan, mBtnShiJie;
	private LinearLayout mBtnYingShi;
	private LinearLayout mBtnGouPiao;
	private LinearLayout mBtnMall;
	private LinearLayout mBtnNews;
	private LinearLayout mBtnYouXi;
	private LinearLayout mBtnDianying;
	private LinearLayout mBtnBaiKe;
	private FrameLayout mAdLayout;// 顶部广告
	private SlideImageLayout mSlideImageLayout;// 广告
	private ViewPager mViewPager; // 广告翻页框
	private SlideImageAdapter mSliAdapter; // 广告图片适配器
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set by getAdert when a row at cursor position 0 carries a link; the adapter's
	 * instantiateItem reads it once to push mLinkUrl into mSlideImageLayout for page 0, then
	 * clears it.
	 */
	private boolean mHashmapmark = false;
	private LinearLayout mBtnYinYue;
	private String mLinkUrl = "";
	private ViewGroup mImageCircleView = null; // 广告小圆点
	private ImageView[] mImageCircleViews = null;
	/**
	 * The same list object is held by SlideImageAdapter, so initAdetViews clears and refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<View> mImagePageViews = new ArrayList<View>();
	/**
	 * One bitmap per advert page; setAdScroll reads it by the index of mImagePageViews, so both
	 * lists must have the same length.
	 */
	private ArrayList<Bitmap> mAdertBitmaps = new ArrayList<Bitmap>();
	/**
	 * Maps a page index to its link; only getAdert fills it, so onPageSelected gets null for pages
	 * with no entry.
	 */
	private HashMap<Integer, String> mBitmapLinkMap = new HashMap<Integer, String>();
	/**
	 * Counts timer ticks from 0 to 5; the sixth tick resets it and advances the pager.
	 */
	private int mAdertPlayDelay = 0;// 广告播放延迟
	private int pageIndex = 0;

	/**
	 * Created in a field initializer without a Looper, so it runs on the main thread; the worker
	 * thread and the timer reach the views only through messages 0 (show and rebuild), 1 (hide)
	 * and 2 (next page).
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mAdLayout.setVisibility(View.VISIBLE);
				initAdetViews();
				break;
			case 1:
				mAdLayout.setVisibility(View.GONE);
				break;
			case 2:
				if (mViewPager == null || mImagePageViews == null
						|| mImagePageViews.size() == 0)
					return;

				// Wraps to the first page, e.g. with 3 pages item 2 goes to 0 and item 1 goes to
				// 2.
				if (mViewPager.getCurrentItem() == mImagePageViews.size() - 1) {
					mViewPager.setCurrentItem(0);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
				break;
			}
		}
	};

	/**
	 * Reuses an existing Timer or task, and runs the task at once and then every 1000 ms.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Ticks at 0 s to 4 s raise the counter from 0 to 5; the tick at 5 s resets it
					// and sends message 2, so the page changes every 6 seconds.
					if (mAdertPlayDelay < 5) {
						mAdertPlayDelay++;
					} else {
						mAdertPlayDelay = 0;
						mHandler.sendEmptyMessage(2);
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * Must run on the main thread, which the handler's message 0 ensures; it rebuilds one page
	 * view and one dot per bitmap in mAdertBitmaps.
	 */
	private void initAdetViews() {
		if (mImagePageViews != null)
			mImagePageViews.clear();

		// Tells the adapter its list is empty before the new pages are added, so the ViewPager
		// drops the old pages first.
		mSliAdapter.notifyDataSetChanged(mImagePageViews);
		mSlideImageLayout = new SlideImageLayout(DisActivity.this);

		mViewPager.setCurrentItem(mAdertBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mAdertBitmaps.size());
		mImageCircleViews = new ImageView[mAdertBitmaps.size()];
		mImageCircleView = (ViewGroup) findViewById(R.id.home_circle_images);
		mImageCircleView.removeAllViews();
		// For each bitmap i, page i and dot i are built together, so the page index in
		// onPageSelected also indexes mImageCircleViews.
		for (int i = 0; i < mAdertBitmaps.size(); i++) {
			// 滑动广告Layout
			mImagePageViews.add(mSlideImageLayout
					.getSlideImageLayout(mAdertBitmaps.get(i)));

			// 底部圆点Layout
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(
					mImageCircleViews[i], 10, 10));
		}
		mSliAdapter.notifyDataSetChanged(mImagePageViews);
		setAdScroll();
	}

	/**
	 * Rebuilds the auto-playing banner from the same bitmaps; playback is stopped first so it does
	 * not run while its children are replaced.
	 */
	private void setAdScroll() {
		mAutoScrollBanner.stopPlay();
		if (mImagePageViews != null && mImagePageViews.size() > 0) {
			// Starts at the largest multiple of the page count not above 1073741823, e.g. 4 pages
			// gives 1073741823 - 3 = 1073741820, so the start index is a whole number of cycles.
			mAutoScrollBanner.getViewPager().setCurrentItem(
					1073741823 - 1073741823 % mImagePageViews.size());
			mAutoScrollBanner.removeAllViews();
			for (int i = 0; i < mImagePageViews.size(); i++) {
				ImageView iView = new ImageView(this);
				iView.setScaleType(ImageView.ScaleType.FIT_XY);
				iView.setImageBitmap(mAdertBitmaps.get(i));
				mAutoScrollBanner.addView(iView);
			}
			mAutoScrollBanner.startPlay();
		} else {
			mAutoScrollBanner.removeAllViews();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_layout);
		// initView must run before the timer and the request, because their handler messages use
		// mViewPager and mSliAdapter.
		initView();

		startTimer();
		// Any exception while starting the request is discarded, so the screen still opens without
		// adverts.
		try {
			getAdvertise();
		} catch (Exception e) {
		}

	}

	private void stopTimer() {
		// A cancelled Timer cannot be scheduled again, so both fields are nulled and startTimer
		// builds new ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	private void getAdvertise() {
		// Sends position 5, agent_id, the time in seconds and a token; the reply's code decides
		// what is shown.
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("position", "5");// 5 广告位类型
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// The token is the md5 of "agent_id=<id>&position=5" with the time and Common.tianhanKey
		// appended without separators, e.g. id 7 and time 100 hash "agent_id=7&position=5100"
		// followed by the key.
		params.addBodyParameter("token",
				AppUtils.md5("agent_id=" + Common.iAgentId + "&position=5" + time
						+ Common.tianhanKey));
		http.send(
				HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/agentad/index",

				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

						System.out.println("************-----------" + msg);
					}

					// Kept on the callback so the download thread's Runnable can read the parsed
					// data.
					private AdverModel model;

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							System.out.println(info.result);
							int i = obj.getInt("code");
							// Code 1 means adverts were returned; any other code shows the
							// server's msg as a toast.
							if (i == 1) {
								model = new AdverModel();
								Gson gson = new Gson();
								model = gson.fromJson(info.result,
										AdverModel.class);
								if (model.getData().size() > 0) {
									mViewPager.setVisibility(View.VISIBLE);
									// getBitmap blocks on the network, which Android forbids on
									// the main thread, so downloads run on a new thread and only
									// signal the handler when all are done.
									new Thread(new Runnable() {
										@Override
										public void run() {
											for (int i = 0; i < model
													.getData().size(); i++) {

												mAdertBitmaps
														.add(getBitmap(model
																.getData()
																.get(i)
																.getImg()));
											}
											mHandler.sendEmptyMessage(0);
										}
									}).start();

								} else {
									mViewPager.setVisibility(View.GONE);
								}
							} else {
								Toast.makeText(DisActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getAdert() {
		// Reads cached adverts of type 6 from the local "advert_db" database (version 8) and loads
		// them into the same fields the network path fills.
		AdvertBaseHelper mAdBaseHelper = new AdvertBaseHelper(this,
				"advert_db", null, 8);

		Cursor cursors = mAdBaseHelper.queryByType(6);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		HashMap<Integer, String> linkMaps = new HashMap<Integer, String>();
		if (cursors.getCount() > 0) {
			for (int j = 0; j < cursors.getCount(); j++) {
				cursors.moveToPosition(j);
				byte[] bitmapByte = cursors.getBlob(cursors
						.getColumnIndex("bitmap"));
				String name = cursors.getString(cursors
						.getColumnIndex("name"));
				String url = cursors.getString(cursors
						.getColumnIndex("bitmap_link"));
				// Rows without image bytes are skipped, but links are keyed by cursor position j.
				if (bitmapByte != null) {
					Bitmap bitmap = ImageLoader.loadBitmap(name, bitmapByte);
					bitmaps.add(bitmap);
					if (url != null && url.length() > 0) {
						linkMaps.put(j, url);
						// Once position 0 has a link, every later row with a link also overwrites
						// mLinkUrl, so it ends up holding the last such link.
						if (linkMaps.containsKey(0)) {
							mHashmapmark = true;
							mLinkUrl = url;
						}
					}
				}
			}
			cursors.close();
			mAdBaseHelper.close();
		}

		// mAdertBitmaps is refilled in place, while mBitmapLinkMap is replaced by the new map.
		if (mAdertBitmaps != null)
			mAdertBitmaps.clear();
		if (mBitmapLinkMap != null)
			mBitmapLinkMap.clear();
		mAdertBitmaps.addAll(bitmaps);
		mBitmapLinkMap = linkMaps;

		// 根据是否有数据来控制广告显示
		if (bitmaps.size() > 0) {
			// Message 0 shows and rebuilds the advert area; message 1 hides it when the cache is
			// empty.
			mHandler.sendEmptyMessage(0);
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * @Description: 根据url获得bitmap
	 * @param url
	 */
	public Bitmap getBitmap(String url) {
		// Blocking download; returns null if the URL is malformed, is not HTTP (the cast throws),
		// the connection fails or the data does not decode.
		Bitmap bm = null;
		try {
			URL iconUrl = new URL(url);
			URLConnection conn = iconUrl.openConnection();
			HttpURLConnection http = (HttpURLConnection) conn;
			int length = http.getContentLength();
			conn.connect();
			InputStream is = conn.getInputStream();

			// getContentLength returns -1 when the length is unknown, and then an 8192-byte buffer
			// is used.
			BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Binds every shortcut button to this activity's onClick and wires the advert pager; the
	 * adapter is built on the shared mImagePageViews list.
	 */
	private void initView() {
		mBtnBianMin = (LinearLayout) findViewById(R.id.btn_bianmin);
		mBtnMeiTuan = (LinearLayout) findViewById(R.id.btn_meituan);
		mBtnYingShi = (LinearLayout) findViewById(R.id.btn_yingshi);
		mBtnShiJie = (LinearLayout) findViewById(R.id.btn_shijie);
		mBtnGouPiao = (LinearLayout) findViewById(R.id.btn_goupiao);
		mBtnYinYue = (LinearLayout) findViewById(R.id.btn_yinyue);
		mBtnMall = (LinearLayout) findViewById(R.id.btn_mall);
		mBtnNews = (LinearLayout) findViewById(R.id.btn_news);
		mBtnYouXi = (LinearLayout) findViewById(R.id.btn_youxi);
		mBtnBaiKe = (LinearLayout) findViewById(R.id.btn_baike);
		mBtnDianying = (LinearLayout) findViewById(R.id.btn_dianying);
		mBtnBianMin.setOnClickListener(this);
		mBtnMeiTuan.setOnClickListener(this);
		mBtnYingShi.setOnClickListener(this);
		mBtnShiJie.setOnClickListener(this);
		mBtnGouPiao.setOnClickListener(this);
		mBtnYinYue.setOnClickListener(this);
		mBtnMall.setOnClickListener(this);
		mBtnNews.setOnClickListener(this);
		mBtnYouXi.setOnClickListener(this);
		mBtnBaiKe.setOnClickListener(this);
		mBtnDianying.setOnClickListener(this);
		mAdLayout = (FrameLayout) findViewById(R.id.home_oval);

		mAutoScrollBanner = (AbSlidingPlayView) findViewById(R.id.dis_scroll_ad_playview);
		mAutoScrollBanner.setNavHorizontalGravity(Gravity.CENTER);
		mViewPager = (ViewPager) findViewById(R.id.home_ad);

		mSliAdapter = new SlideImageAdapter(mImagePageViews);
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		// viewpager设置adapter
		mViewPager.setAdapter(mSliAdapter);
	}

	/**
	 * 广告图片滑动适配器
	 */
	private class SlideImageAdapter extends PagerAdapter {
		/**
		 * Holds a reference to the page list; getCount reads its live size, so every change to the
		 * list must be followed by notifyDataSetChanged.
		 */
		private List<View> lists;

		public SlideImageAdapter(List<View> list) {
			this.lists = list;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Any exception from adding the page, such as a view that already has a parent, is
		 * discarded and the view is still returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (mHashmapmark) {
					mSlideImageLayout.setPageIndex(0);
					mSlideImageLayout.setPageImageUrl(mLinkUrl);
					mHashmapmark = false;
				}
				((ViewPager) container).addView(lists.get(position));
			} catch (Exception e) {
			}

			// The page view itself is the key object, which isViewFromObject matches by identity.
			return lists.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The list can shrink before the ViewPager destroys old pages, so positions past its
			// end are skipped.
			if (lists.size() != 0 && position < lists.size()) {
				((ViewPager) container).removeView(lists.get(position));
			}
		}

		public void notifyDataSetChanged(List<View> list) {
			this.lists = list;
			super.notifyDataSetChanged();
		}
	}

	/**
	 * 广告图片滑动监听器
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Keeps the link and dot highlight in step with the page shown in the ViewPager.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			pageIndex = index;
			mSlideImageLayout.setPageIndex(index);
			String url = mBitmapLinkMap.get(index);
			mSlideImageLayout.setPageImageUrl(url);
			// For index 1 of 3 dots, dot 1 gets the focused drawable and dots 0 and 2 the normal
			// one.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index]
						.setBackgroundResource(R.drawable.ic_main_dot2_foused);
				if (index != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.ic_main_dot2_normal);
				}
			}
		}
	}

	/**
	 * Each button opens BrowserActivity with a fixed "url" extra; ids not listed do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bianmin: {// 美图
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://www.vsucai.cn/weixintools/index.html");
			startActivity(intent);
			break;
		}
		case R.id.btn_meituan: {// 快递查询
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://m.kuaidi100.com/");
			startActivity(intent);
			break;
		}
		case R.id.btn_yingshi: {// 违章查询
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://m.46644.com/illegal/");
			startActivity(intent);
			break;
		}
		case R.id.btn_shijie: {// 公交地铁
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://m.46644.com/transit/");
			startActivity(intent);
			break;
		}
		case R.id.btn_goupiao: {// 手机维修
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://m.46644.com/shouji/");
			startActivity(intent);
			break;
		}
		case R.id.btn_news: {// 新闻
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://www.163.com/");
			startActivity(intent);
			break;
		}
		case R.id.btn_dianying: {// 电影
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "https://m.douban.com/movie/");
			startActivity(intent);
			break;
		}
		case R.id.btn_yinyue: {// 音乐
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://m.kugou.com/");
			startActivity(intent);
			break;
		}
		case R.id.btn_mall: {// 购物
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "https://www.taobao.com/");
			startActivity(intent);
			break;
		}
		case R.id.btn_youxi: {// 游戏
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://h5wap.sinaapp.com/games/");
			startActivity(intent);
			break;
		}
		case R.id.btn_baike: {// 百科
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", "http://qiqu.uc.cn/?uc_param_str=frpfvedncpssntnwbiprmi#!/index/index");
			startActivity(intent);
			break;
		}
		}
	}

}
