/*
 * Shows a shop page built from three server requests: a paged goods request that fills a category
 * grid and a goods list, an ad request that fills a sliding banner, and a second ad request that
 * supplies a scrolling text line. onCreate sends the requests in initData before initView looks up
 * the views, then wires listeners in initEvent. Ad callbacks keep their results in fields
 * (adverModel, rolltxt) and send mHandler message 0 or 2 to use them. Paging shares current_page,
 * last_page and isRefreshComplete between the scroll listener and the goods request callbacks.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.oemjiayin.adapter.CommdityAdapter;
import com.oemjiayin.bean.CommdityBean;
import com.valrotec.adapter.HorizontalListViewAdapter;
import com.valrotec.mode.AdverModel;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.ui.AutoScrollTextView;
import com.valrotec.ui.HorizontalListView;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MarqueeTextView;
import com.valrotec.utils.SlideImageLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YouhuishangchengActivity extends Activity implements View.OnClickListener {

	private LinearLayout mYhsc_search_ll;
	private ImageView mYhsc_order_iv;
	private SlideImageLayout mSlideImageLayout;
	private ViewPager mViewPager;
	private RelativeLayout mDialer_ad_rl;
	private HorizontalListView mHorLv;
	private MyListView mYouhui_commodity_lv;
	private AdverModel adverModel;
	private ArrayList<Bitmap> mAdertBitmaps = new ArrayList<Bitmap>();
	/**
	 * Maps a pager page index to a link URL; onPageSelected reads it, and a missing key passes
	 * null on to setPageImageUrl.
	 */
	private HashMap<Integer, String> mBitmapLinkMap = new HashMap<Integer, String>();
	/**
	 * When true, the next instantiateItem resets the slide layout to page 0 with mLinkUrl and then
	 * clears the flag, so the reset happens once.
	 */
	private boolean mHashmapmark = false;
	private String mLinkUrl = "";
	private ArrayList<View> mImagePageViews = null;
	private int pageIndex = 0;
	private ImageView[] mImageCircleViews = null;
	private ViewGroup mImageCircleView = null;
	private AutoScrollTextView mAutoScrollTv;
	private String version = "1.0";
	private MarqueeTextView mtvDisplayRolltxt;
	private GridView mCategoryGv;
	private LinearLayout progressLl;
	private PullToRefreshScrollView selectScroll;
	/**
	 * A next page is asked for only while current_page + 1 < last_page; for example current 2 and
	 * last 3 give page 3, which is not below 3, so nothing is requested.
	 */
	int current_page = 0;
	int last_page = 0;
	/**
	 * Gate for scroll loading: true when no goods request is running; each success or error of
	 * getCommdityList sets it back to true.
	 */
	private boolean isRefreshComplete = true;
	private LinearLayout mAdandModelLL;
	private AbSlidingPlayView mAutoScrollBanner;
	private TextView mYhsc_scroll_text_tv;
	/**
	 * Runs getRollText once off the main thread; initData starts it, and a Thread object can be
	 * started only once, so a second start would throw IllegalThreadStateException.
	 */
	Thread queryRollText = new Thread(new Runnable() {
		@Override
		public void run() {
			getRollText();
		}
	});

	// 更新广告栏和滚动文字
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message codes: 0 follows a successful ad response, 1 steps the ad pager one page, 2
			// follows a roll text response.
			switch (msg.what) {
				case 0:
					initAdetViews();
					break;
				case 1:
					if (mViewPager != null && mImagePageViews != null && mImageCircleViews.length != 0) {
						// Wraps from the last page to the first; with 3 pages, item 2 goes to 0
						// and item 1 goes to 2.
						if (mViewPager.getCurrentItem() == (mImagePageViews.size() - 1)) {
							mViewPager.setCurrentItem(0);
						} else {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					}
					break;
				case 2:
					if (rolltxt.length() > 0) {
						mAutoScrollTv.setText(rolltxt);
						mAutoScrollTv.init(getWindowManager());
					}
					break;
			}
			// Returning false means the message is not consumed, so the Handler's own
			// handleMessage still runs after this callback.
			return false;
		}
	});
	private List<CommdityBean.Data.Model> model;
	private String rolltxt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuishangcheng);
		initData();
		initView();
		initEvent();
	}

	// 广告栏
	private void getAdert() {
		// Posts position "11", the agent id, a time in seconds and a token; a response with code 1
		// is parsed into adverModel and handed to the handler, any other code shows the server's
		// msg, and network failures are only printed.
		HttpUtils http = new HttpUtils();
		String position = "11";
		RequestParams params = new RequestParams();
		params.addBodyParameter("position", position);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// The same seconds value goes into the time parameter and into the token, so the two must
		// come from this one variable.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token",
				AppUtils.md5("agent_id=" + Common.iAgentId + "&position=" + position + time + Common.tianhanKey));
		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/agentad/index", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("************-----------" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							JSONObject obj = new JSONObject(result.result);
							System.out.println(result.result);
							if (obj.getInt("code") == 1) {
								adverModel = new AdverModel();
								Gson gson = new Gson();
								// Gson builds a new object here, so the instance made two lines
								// above is replaced.
								adverModel = gson.fromJson(result.result, AdverModel.class);
								mHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(YouhuishangchengActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	// 查询滚动文字
	private void getRollText() {
		// Same request as getAdert with position "10"; only the text of the first returned item is
		// used.
		HttpUtils http = new HttpUtils();
		String positon = "10";
		RequestParams params = new RequestParams();
		params.addBodyParameter("position", positon);
		params.addBodyParameter("agent_id", Common.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token",
				AppUtils.md5("agent_id=" + Common.iAgentId + "&position=" + positon + time + Common.tianhanKey));
		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/agentad/index", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("************-----------" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							JSONObject obj = new JSONObject(result.result);
							System.out.println(result.result);
							if (obj.getInt("code") == 1) {
								Gson gson = new Gson();
								AdverModel adverModel = gson.fromJson(result.result, AdverModel.class);
								// A null data list, an empty one or a null first text leaves
								// rolltxt unset and sends no message.
								if (adverModel.getData() != null && adverModel.getData().size() > 0 && adverModel.getData().get(0).getText() != null) {
									// rolltxt is set before message 2 is sent, so the handler
									// reads the new text.
									rolltxt = adverModel.getData().get(0).getText();
									mHandler.sendEmptyMessage(2);
								}
							} else {
								Toast.makeText(YouhuishangchengActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	/**
	 * Builds one page view and one dot per bitmap in mAdertBitmaps, then fills the banner; with no
	 * bitmaps the pager gets zero pages and a zero-length dot array, which message 1 checks for.
	 */
	private void initAdetViews() {

		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout(this);
		mViewPager.setCurrentItem(mAdertBitmaps.size());
		// 初始化 轮播图片控件
		mSlideImageLayout.setCircleImageLayout(mAdertBitmaps.size());
		mImageCircleViews = new ImageView[mAdertBitmaps.size()];
		mImageCircleView = (ViewGroup) findViewById(R.id.home_circle_images);
		// Old dots are removed first so repeated calls do not stack extra dots.
		mImageCircleView.removeAllViews();
		// 添加图片信息到viewGroup中
		for (int i = 0; i < mAdertBitmaps.size(); i++) {
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mAdertBitmaps.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
		}
		mViewPager.setAdapter(new SlideImageAdapter());

		setAdScroll();
	}

	private void setAdScroll() {
		mAutoScrollBanner.stopPlay();

		List<AdverModel.Data> mAdsData = adverModel.getData();
		if (mAdsData != null && mAdsData.size() > 0) {
			// Starts near the middle of the int range at a multiple of the ad count, leaving room
			// to scroll both ways; with 4 ads, Integer.MAX_VALUE / 2 is 1073741823, minus
			// 1073741823 % 4 = 3 gives 1073741820.
			mAutoScrollBanner.getViewPager().setCurrentItem((Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % mAdsData.size());
			mAutoScrollBanner.removeAllViews();
			for (int i = 0; i < mAdsData.size(); i++) {

				AdverModel.Data model = mAdsData.get(i);
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		  		// Glide loads each ad image by its URL into the view after it is added, using the
		  		// application context rather than the activity.
		  		Glide.with(getApplicationContext()).load(model.getImg()).into(imageView);

				mAutoScrollBanner.addView(imageView);
			}

			mAutoScrollBanner.startPlay();
		} else
			mAutoScrollBanner.removeAllViews();
	}

	private void initEvent() {
		//ListView条目点击事件
		mYouhui_commodity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		//GridView条目点击事件
		mCategoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(YouhuishangchengActivity.this, CommdityCategoryActivity.class);
				// position indexes the model list from the latest successful goods response, the
				// same list given to the grid adapter, so the two stay aligned.
				CommdityBean.Data.Model model2 = model.get(position);
				intent.putExtra("url", model2.getUrl());
				intent.putExtra("method", model2.getMethod());
				startActivity(intent);
			}
		});
		//下拉刷新和加载更多
		selectScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			int loadCount = 2;

			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull down reloads with empty category and page; the header is closed by the
				// request's success or error callback.
				getCommdityList("", "");
			}

			//加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull up sends no request: it only shows a toast when there is no next page and
				// closes the header at once.
				int page = current_page + 1;
				if (page >= last_page) {
					Toast.makeText(YouhuishangchengActivity.this, "\u00fb\ufffd\u0438\ufffd\ufffd\ufffd\ufffd\ufffd\u01b7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				selectScroll.onRefreshComplete();
			}
		});
		//滑动加载
		selectScroll.setOnMyScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int y) {
				int listViewHeight = mYouhui_commodity_lv.getHeight();
				int scrollHeight = selectScroll.getHeight();
				int adHeight = mAdandModelLL.getHeight();
				Log.v("simon", "y=" + y + ",listview=" + listViewHeight + ",scroll=" + scrollHeight + ",ad=" + adHeight + ",\ufffd\ufffd\u05b5=" + (listViewHeight + adHeight - scrollHeight));
				// Fires when y is within 100 px of the content bottom; for example list 2000, ad
				// block 600 and scroll view 1200 give 2000 + 600 - 1200 - 100 = 1300, so y of 1300
				// or more triggers.
				if (y >= listViewHeight + adHeight - scrollHeight - 100) {
					// Only one page request is started per trigger, because the flag is cleared
					// right after this check; the request sets it again when it ends.
					if (isRefreshComplete) {
						int page = current_page + 1;
						if (page >= last_page) {
							isRefreshComplete = true;
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// current_page is read when the thread runs, not when it was
									// created.
									getCommdityList("", String.valueOf(current_page + 1));
								}
							}).start();
						}
						isRefreshComplete = false;
					}
				}
			}
		});

	}

	/**
	 * The goods list is requested first; exceptions thrown while sending the ad request are
	 * swallowed, and the roll text is fetched on its own thread.
	 */
	private void initData() {
		getCommdityList("", "");
		try {
			getAdert();
		} catch (Exception e) {
		}
		queryRollText.start();
	}

	/**
	 * Token is the MD5 of agent_id, cate_id and page in that order followed by time and key;
	 * cate_id "" and page "2" give "agent_id=<id>&cate_id=&page=2" then time and key. If MD5
	 * throws NoSuchAlgorithmException no request is sent and no callback runs, so the flag and
	 * progress bar stay as they are.
	 */
	private void getCommdityList(String cate_id, String page) {
		try {
			String time = Long.toString(System.currentTimeMillis() / 1000);
			String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&cate_id=" + cate_id + "&page=" + page + time + Common.iKey);
			// tag(this) groups the request under this activity so OkGo can cancel it by tag;
			// NO_CACHE makes every call go to the network.
			OkGo.<String>get(Common.BASEURL + "/api/v1/index")
					.tag(this)
					.cacheKey("commdityList")
					.cacheMode(CacheMode.NO_CACHE)
					.params("cate_id", cate_id)
					.params("agent_id", Common.iAgentId)
					.params("page", page)
					.params("time", time)
					.params("token", token)
					.execute(new StringCallback() {
						@Override
						public void onSuccess(Response<String> response) {
							// 排行格子和商品列表，同 DiscountMallFragment 的首页数据
							CommdityBean commdityBean = new Gson().fromJson(response.body(), CommdityBean.class);
							// An empty body or a failure code (its data is empty) ends the load as an
							// error does.
							if (commdityBean == null || !"000000".equals(commdityBean.getCode())) {
								onError(response);
								return;
							}
							// Each success replaces the grid and list adapters with the new data
							// rather than adding to the old list.
							model = commdityBean.getData().getModel();
							mCategoryGv.setAdapter(new HorizontalListViewAdapter(YouhuishangchengActivity.this, model));
							mYouhui_commodity_lv.setAdapter(new CommdityAdapter(YouhuishangchengActivity.this, commdityBean.getData().getGoods().getData()));
							selectScroll.onRefreshComplete();
							progressLl.setVisibility(View.GONE);
							isRefreshComplete = true;
						}

						@Override
						public void onError(Response<String> response) {
							// The error path closes the pull header, hides the progress bar and
							// reopens the scroll gate, as success does, so loading can be tried
							// again.
							super.onError(response);
							String s = response.body();
							// The progress bar and the pull header are hidden on error so they do not
							// stay visible.
							progressLl.setVisibility(View.GONE);
							selectScroll.onRefreshComplete();
							isRefreshComplete = true;
							Toast.makeText(YouhuishangchengActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
						}
					});


		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Looks up every view and sets pull mode BOTH so both pull down and pull up reach the refresh
	 * listener.
	 */
	private void initView() {
		mAutoScrollTv = (AutoScrollTextView) findViewById(R.id.yhsc_auto_scroll_tv);
		mAutoScrollTv.init(getWindowManager());

		mAutoScrollBanner = (AbSlidingPlayView) findViewById(R.id.scroll_ad_playview);
		mAutoScrollBanner.setNavHorizontalGravity(Gravity.CENTER);
		progressLl = (LinearLayout) findViewById(R.id.commdity_progress_bar_ll);
		mAdandModelLL = (LinearLayout) findViewById(R.id.youhui_ad_model_ll);
		mCategoryGv = (GridView) findViewById(R.id.youhui_category_gv);
		mtvDisplayRolltxt = (MarqueeTextView) findViewById(R.id.home_rolltext);
		selectScroll = (PullToRefreshScrollView) findViewById(R.id.select_scroll);
		selectScroll.setMode(PullToRefreshBase.Mode.BOTH);
		mYhsc_search_ll = (LinearLayout) findViewById(R.id.yhsc_search_ll);
		mYhsc_search_ll.setOnClickListener(this);
		mYhsc_order_iv = (ImageView) findViewById(R.id.yhsc_order_iv);
		mYhsc_order_iv.setOnClickListener(this);

		mDialer_ad_rl = (RelativeLayout) findViewById(R.id.dialer_ad_rl);
		mViewPager = (ViewPager) findViewById(R.id.home_ad);
		// The page listener keeps the dots and the slide layout in step with the shown ad page.
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mViewPager.setFocusable(true);
		mViewPager.setFocusableInTouchMode(true);
		mViewPager.requestFocus();
		mYouhui_commodity_lv = (MyListView) findViewById(R.id.youhui_commodity_lv);
	}

	@Override
	public void onClick(View v) {
		// Search opens the search history screen and the order icon opens order history; other ids
		// are ignored.
		switch (v.getId()) {
			case R.id.yhsc_search_ll:
				Intent intent = new Intent(this, CommditySearchHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.yhsc_order_iv:
				Intent intent2 = new Intent(this, OrderHistoryActivity.class);
				startActivity(intent2);
				break;

		}
	}

	/**
	 * Tracks the selected ad page, passes its index and link URL to the slide layout, and
	 * highlights its dot.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		public ImagePageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pageIndex) {
			YouhuishangchengActivity.this.pageIndex = pageIndex;

			mSlideImageLayout.setPageIndex(pageIndex);
			// 更新轮播图片下的 引导图片
			String url = mBitmapLinkMap.get(pageIndex);
			mSlideImageLayout.setPageImageUrl(url);

			// Every pass marks the selected dot and clears dot i unless it is the selected one, so
			// in the end only index pageIndex is marked.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[pageIndex].setBackgroundResource(R.drawable.dot_selected);
				if (pageIndex != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}

		}

	}

	/**
	 * Serves the views in mImagePageViews as pager pages; each page's key object is the view
	 * itself, so isViewFromObject compares by identity.
	 */
	private class SlideImageAdapter extends PagerAdapter {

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
			// Any exception from addView is swallowed and the view is still returned, so the pager
			// always receives its key for this position.
			try {
				if (mHashmapmark) {
					String url = mLinkUrl;
					mSlideImageLayout.setPageIndex(0);
					mSlideImageLayout.setPageImageUrl(url);
					mHashmapmark = false;
				}
				((ViewPager) container).addView(mImagePageViews.get(position));
			} catch (Exception e) {
				return mImagePageViews.get(position);
			}
			return mImagePageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes a view only when the index is still inside the current list, which may have
			// been rebuilt by initAdetViews.
			if (mImagePageViews.size() != 0 && position < mImagePageViews.size()) {
				((ViewPager) container).removeView(mImagePageViews.get(position));
			}
		}

	}

}
