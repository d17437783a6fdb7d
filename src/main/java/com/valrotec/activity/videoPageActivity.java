/*
 * Shows a video page with three parts: a grid of video entries, a sliding image banner and a
 * scrolling text line, each filled from its own HTTP request. initData starts these requests from
 * a background thread. Each callback stores its parsed result in a field and posts a message code
 * to the handler, which updates the views on the main thread. Tapping a grid item or a banner
 * image opens BrowserActivity with that entry's URL. onCreate must call initView before
 * initListener and initData, because both use the view fields that initView looks up.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrotec.BrowserActivity;
import com.google.gson.Gson;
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
import com.oemjiayin.adapter.VideoListAdapter;
import com.valrotec.mode.AdverModel;
import com.oemjiayin.bean.VideoListBean;
import com.oemjiayin.commonValues.CommonValues;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.ui.AutoScrollTextView;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MD5;

import java.util.List;

import org.json.JSONObject;

public class videoPageActivity extends Activity implements View.OnClickListener,
		AbSlidingPlayView.AbOnItemClickListener, AdapterView.OnItemClickListener {
	private GridView video_gridview;
	private AbSlidingPlayView video_playview;
	private AutoScrollTextView video_rolltext;
	private Gson gson;
	private static final int SET_AD = 101;
	private static final int SET_SCROLL_TEXT = 102;
	private static final int SET_VIDEO_LIST = 100;
	private AdverModel adverModel;
	protected VideoListBean video_list;
	protected List<AdverModel.Data> ad_list;
	protected String roll_text;
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there.
	 * The network callbacks only set fields and send one of the three codes; all view changes
	 * happen here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_VIDEO_LIST:
				if (video_list != null) {
					// Each SET_VIDEO_LIST builds a new adapter from the whole current video_list
					// instead of updating the old one.
					video_gridview.setAdapter(new VideoListAdapter(
							videoPageActivity.this, video_list));
				}
				break;
			case SET_AD:
				// banner height is half of its width
				ViewGroup.LayoutParams params = video_playview
						.getLayoutParams();
				// The banner height is derived from the width it has when the message is handled,
				// e.g. a width of 720 gives a height of 360.
				params.height = video_playview.getWidth() / 2;
				video_playview.setLayoutParams(params);
				System.out.println("高=" + params.height + "另一种"
						+ video_playview.getHeight());
				System.out.println("宽=" + params.width + "另一种"
						+ video_playview.getWidth());

				// setAvert reads adverModel, which getAdvert assigns before it sends SET_AD.
				setAvert();
				break;
			case SET_SCROLL_TEXT:
				video_rolltext.setText(roll_text);
				// init is called again after the text changes, the same way initView first calls
				// it.
				video_rolltext.init(getWindowManager());
				break;
			default:
				break;
			}
		};
	};

	private boolean show_button;

	private TextView video_page_title;

	/**
	 * Stops playback and rebuilds the banner with one FIT_XY ImageView per ad, in list order, so
	 * banner index i matches ad_list index i in onClick(int). Playback restarts only when there is
	 * at least one ad. A null or empty list clears the banner and leaves it stopped. Any
	 * exception, such as adverModel still being null, is swallowed and the banner keeps what it
	 * had.
	 */
	protected void setAvert() {
		try {
			video_playview.stopPlay();
			List<AdverModel.Data> mAdsData = adverModel.getData();

			if (mAdsData != null && mAdsData.size() > 0) {
				video_playview.removeAllViews();
				for (int i = 0; i < mAdsData.size(); i++) {
					AdverModel.Data model = mAdsData.get(i);
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					// Glide is bound to the application context, so these loads follow the
					// application's lifecycle rather than this activity's.
					Glide.with(getApplicationContext())
							.load(model.getImg())
							.into(imageView);

					video_playview.addView(imageView);

				}
				video_playview.startPlay();
			} else {
				video_playview.removeAllViews();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_page);
		initView();
		initListener();
		initData();
	}

	private void initData() {
		// gson is created before the thread starts, because all three response callbacks parse
		// with it.
		gson = new Gson();
		new Thread() {
			public void run() {
				getVideoType();
				getAdvert();
				getScrollText();
			};
		}.start();
	}

	/**
	 * Requests the scroll text from the ad endpoint with position "2". The token is the MD5 of
	 * "agent_id=..&mobile=..&position=2" followed directly by time and KEY, with no separator. For
	 * example, time "100" gives "...&position=2100" plus KEY.
	 */
	private void getScrollText() {

		HttpUtils http = new HttpUtils();
		String position = "2";
		RequestParams params = new RequestParams();
		params.addBodyParameter("position", position);
		params.addBodyParameter("mobile", CommonValues.iMyPhoneNumber);
		params.addBodyParameter("agent_id", CommonValues.iAgentId);
		// Time is in whole seconds, and the same string is sent as "time" and hashed into the
		// token, so the two always match.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter(
				"token",
				AppUtils.md5("agent_id=" + CommonValues.iAgentId + "&mobile="
						+ CommonValues.iMyPhoneNumber + "&position="
						+ position + time + CommonValues.KEY));
		http.send(HttpRequest.HttpMethod.POST, CommonValues.ADBASEURL
				+ "/api/agentad/index", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				System.out.println("************-----------" + message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject obj = new JSONObject(info.result);
					System.out.println(info.result);
					// Only a response with code 1 is used. Any other code is dropped silently.
					if (obj.getInt("code") == 1) {
						// Only the first data item's text is shown. An empty data list throws, the
						// catch below handles it, and no message is sent.
						roll_text = gson
								.fromJson(info.result, AdverModel.class)
								.getData().get(0).getText();
						handler.sendEmptyMessage(SET_SCROLL_TEXT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Uses the same request and token scheme as getScrollText, but with position "5" for the
	 * banner ads.
	 */
	private void getAdvert() {

		HttpUtils http = new HttpUtils();
		String position = "5";
		RequestParams params = new RequestParams();
		params.addBodyParameter("position", position);
		params.addBodyParameter("mobile", CommonValues.iMyPhoneNumber);
		params.addBodyParameter("agent_id", CommonValues.iAgentId);
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		params.addBodyParameter("time", time);
		params.addBodyParameter(
				"token",
				AppUtils.md5("agent_id=" + CommonValues.iAgentId + "&mobile="
						+ CommonValues.iMyPhoneNumber + "&position="
						+ position + time + CommonValues.KEY));
		http.send(HttpRequest.HttpMethod.POST, CommonValues.ADBASEURL
				+ "/api/agentad/index", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				System.out.println("************-----------" + message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject obj = new JSONObject(info.result);
					System.out.println(info.result);
					if (obj.getInt("code") == 1) {
						adverModel = gson.fromJson(info.result,
								AdverModel.class);
						// The list is also kept in ad_list so onClick(int) can map a banner index
						// to its URL.
						ad_list = adverModel.getData();
						handler.sendEmptyMessage(SET_AD);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void getVideoType() {

		try {
			String time = Long.toString(System.currentTimeMillis() / 1000);
			// This token covers only agent_id, time and KEY. It has no mobile or position, unlike
			// the ad requests.
			String token = MD5.getMD5("agent_id=" + CommonValues.iAgentId
					+ time + CommonValues.KEY);
			OkGo.<String> post(CommonValues.NEWBASEURL + "/api/video/lists")
					// 请求方式和请求url
					.tag(this)// 请求的 tag, 主要用于取消对应的请求
					.cacheKey("videoList") // 设置当前请求的缓存key
					.cacheMode(CacheMode.NO_CACHE)// 缓存模式
					.params("agent_id", CommonValues.iAgentId).params("time",
							time).params("token", token)
					.execute(new StringCallback() {
						@Override
						public void onSuccess(Response<String> response) {
							try {
								// If parsing fails, the exception is swallowed. video_list keeps
								// its previous value, null on first load, and the grid is not
								// refreshed.
								video_list = gson.fromJson(response.body(),
										VideoListBean.class);
								handler.sendEmptyMessage(SET_VIDEO_LIST);
							} catch (Exception e) {
							}
						}

						@Override
						public void onError(Response<String> response) {
							// A failed request leaves the grid as it was, which is empty on first
							// load.
							super.onError(response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		video_gridview.setOnItemClickListener(this);
		video_playview.setOnItemClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		video_playview = (AbSlidingPlayView) findViewById(R.id.video_playview);
		video_playview.setNavHorizontalGravity(Gravity.CENTER);
		video_rolltext = (AutoScrollTextView) findViewById(R.id.video_rolltext);
		video_rolltext.init(getWindowManager());
		video_gridview = (GridView) findViewById(R.id.video_gridview);
		// The back button gets a click listener only when the starting intent sets "show_button"
		// to true.
		show_button = getIntent().getBooleanExtra("show_button", false);
		if (show_button) {
			findViewById(R.id.btn_back).setOnClickListener(this);
		}

		video_page_title = (TextView) findViewById(R.id.video_page_title);
		video_page_title.setText(R.string.video_page_title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// The grid position is used directly as an index into video_list.getData(). An empty
			// URL opens nothing, and a null list or URL ends in the catch, so again nothing opens.
			String url = video_list.getData().get(position).getUrl();
			if (!url.equals("")) {
				Intent intent = new Intent(videoPageActivity.this,
						BrowserActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", video_list.getData().get(position)
						.getName());
				intent.putExtra("regex", video_list.getData().get(position)
						.getRegex());
				intent.putExtra("video_id", video_list.getData().get(position)
						.getId());
				startActivity(intent);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(int position) {
		try {

			// The banner index comes from AbSlidingPlayView and indexes ad_list. Ads with a null
			// or empty URL are ignored.
			String url = ad_list.get(position).getUrl();
			if (url != null && !url.equals("")) {
				Intent intent = new Intent(videoPageActivity.this,
						BrowserActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on btn_back, so any call here closes the page.
		finish();
	}
}
