/*
 * A fragment screen with a grid of shortcut buttons and an auto-scrolling ad banner. When the view
 * is created it looks up its views, attaches itself as the click listener, and posts a signed
 * request for ads. A successful reply is parsed into the model field, and then a message to the
 * handler rebuilds the banner from it. Each button click starts an activity: one goes to a course
 * screen, and the others open the browser activity with a fixed address.
 */
package com.valrotec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valrotec.BrowserActivity;
import com.valrotec.Common;
import com.valrotec.activity.TrainCourseActivity;
import com.valrotec.mode.AdverModel;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面
 * 
 * 
 */
public class DiscoveryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Shortcut buttons found in initView. Each has this fragment as its click listener, so onClick
	 * tells them apart by view id.
	 */
	private LinearLayout mBtnBianMin;
	private LinearLayout mBtnMeiTuan;
	private LinearLayout mBtnYingShi;
	private LinearLayout mBtnShiJie;

	private LinearLayout mBtnGouPiao;
	private LinearLayout mBtnYinYue;
	private LinearLayout mBtnMall;
	private LinearLayout mBtnNews;

	private LinearLayout mBtnYouXi;
	private LinearLayout mBtnBaiKe;
	private LinearLayout mBtnDianying;
	
	private FrameLayout mAdLayout;
	/**
	 * Ad carousel. setAdScroll fills it with one ImageView per ad and restarts its auto-play.
	 */
	private AbSlidingPlayView mAutoScrollBanner;

	/**
	 * Root view inflated in onCreateView; initView finds every other view inside it.
	 */
	private View mother_view;

	/**
	 * Last ad reply parsed in onSuccess and read by setAdScroll; it stays null until a reply with
	 * code 1 arrives.
	 */
	private AdverModel model;
	
	/**
	 * Created without a Looper, so it runs on the thread that built the fragment. Message 0
	 * rebuilds the banner.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setAdScroll();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Stops playback before the children change, then either clears the banner or refills and
	 * restarts it.
	 */
	private void setAdScroll() {
		mAutoScrollBanner.stopPlay();
		List<AdverModel.Data> mAdsData = model.getData();
		// An empty or absent list leaves the banner stopped and empty. Otherwise the start item is
		// the largest multiple of the ad count not above 1073741823. With 4 ads, 1073741823 % 4 =
		// 3, giving item 1073741820, which maps to the first ad.
		if (mAdsData == null || mAdsData.size() <= 0) {
			mAutoScrollBanner.removeAllViews();
			return;
		}

		// 设置中间值，确保开始时可以反向滚动
		mAutoScrollBanner.getViewPager().setCurrentItem(
				1073741823 - 1073741823 % mAdsData.size());
		mAutoScrollBanner.removeAllViews();

		// The local model here is one ad entry and hides the field of the same name. Glide loads
		// each image into its view as it arrives, so the images fill in after the views are added.
		for (int i = 0; i < mAdsData.size(); i++) {
			AdverModel.Data model = mAdsData.get(i);
			ImageView view = new ImageView(getActivity());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			Glide.with(getActivity()).load(model.getImg()).into(view); 
			mAutoScrollBanner.addView(view);
		}

		// Playback resumes only after every page is added.
		mAutoScrollBanner.startPlay();
	}

	/**
	 * Posts position 5 and the agent id with a signed token, then hands the reply to the callback.
	 */
	private void getAdvertise() {

		RequestParams params = new RequestParams();

		params.addBodyParameter("position", "5");
		params.addBodyParameter("agent_id", Common.iAgentId);
		// Unix time in seconds; the same string goes into both the time field and the token.
		String time = Long.toString(System.currentTimeMillis() / 1000L);
		System.out.println(time);
		params.addBodyParameter("time", time);
		// The token is the MD5 of the fields joined as "agent_id=<id>&position=5", then the time
		// and Common.tianhanKey appended with no separator. The position and time must match the
		// body values.
		params.addBodyParameter("token",
				AppUtils.md5("agent_id=" + Common.iAgentId 
						+ "&position=5" + time + Common.tianhanKey));

		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				Common.ADVERTISEURL + "/api/agentad/index", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Failures are only printed, so the banner keeps whatever it showed
						// before.
						System.out.println("************-----------" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// A reply can arrive after the fragment has left its activity. Without one
						// there is no context for the Toast or for Glide, so the reply is dropped.
						if (getActivity() == null)
							return;
						try {
							JSONObject obj = new JSONObject(info.result);
							System.out.println(info.result);
							// Only code 1 counts as success; any other code shows the server's msg
							// text. A body that is not JSON, or lacks "code", ends in the catch.
							if (obj.getInt("code") == 1) {
								model = new AdverModel();
								Gson gson = new Gson();
								model = gson.fromJson(info.result,
										AdverModel.class);
								// The model is set before the message is sent, so the handler
								// always reads the new reply.
								mHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(getActivity(),
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void initData() {
		getAdvertise();
	}

	/**
	 * Must run after initView, since the button fields are null until then.
	 */
	private void initListener() {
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
	}

	private void initView() {
		mBtnBianMin = (LinearLayout) mother_view.findViewById(R.id.btn_bianmin);
		mBtnMeiTuan = (LinearLayout) mother_view.findViewById(R.id.btn_meituan);
		mBtnYingShi = (LinearLayout) mother_view.findViewById(R.id.btn_yingshi);
		mBtnShiJie = (LinearLayout) mother_view.findViewById(R.id.btn_shijie);
		
		mBtnGouPiao = (LinearLayout) mother_view.findViewById(R.id.btn_goupiao);
		mBtnYinYue = (LinearLayout) mother_view.findViewById(R.id.btn_yinyue);
		mBtnMall = (LinearLayout) mother_view.findViewById(R.id.btn_mall);
		mBtnNews = (LinearLayout) mother_view.findViewById(R.id.btn_news);
		
		mBtnYouXi = (LinearLayout) mother_view.findViewById(R.id.btn_youxi);
		mBtnBaiKe = (LinearLayout) mother_view.findViewById(R.id.btn_baike);
		mBtnDianying = (LinearLayout) mother_view.findViewById(R.id.btn_dianying);
		
		mAdLayout = (FrameLayout) mother_view.findViewById(R.id.home_oval);
		mAutoScrollBanner = (AbSlidingPlayView) mother_view.findViewById(R.id.dis_scroll_ad_playview);
		
		mAutoScrollBanner.setNavHorizontalGravity(Gravity.CENTER);
	}
	
	/**
	 * Views must be bound before listeners are set; the ad request starts last and fills the
	 * banner later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("fragment_create","DiscoveryFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		mother_view = inflater.inflate(R.layout.fragment_discovery, container,
				false);
		initView();
		initListener();
		initData();
		return mother_view;
	}

	@Override
	public void onClick(View v) {
		// Only btn_bianmin opens a native screen. Every other button opens BrowserActivity with
		// its page passed in the "url" extra. Ids with no case do nothing.
		switch (v.getId()) {
		case R.id.btn_bianmin:
			Intent intent = new Intent(getActivity(),TrainCourseActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.btn_meituan:
			Intent intent2 = new Intent(getActivity(),BrowserActivity.class);
			intent2.putExtra("url", "http://m.kuaidi100.com/");
			getActivity().startActivity(intent2);
			break;
		case R.id.btn_yingshi:
			Intent intent3 = new Intent(getActivity(),BrowserActivity.class);
			intent3.putExtra("url", "http://m.46644.com/illegal/");
			getActivity().startActivity(intent3);
			break;
		case R.id.btn_shijie:
			Intent intent4 = new Intent(getActivity(),BrowserActivity.class);
			intent4.putExtra("url", "http://m.46644.com/transit/");
			getActivity().startActivity(intent4);
			break;
		case R.id.btn_goupiao:
			Intent intent5 = new Intent(getActivity(),BrowserActivity.class);
			intent5.putExtra("url", "http://m.46644.com/shouji/");
			getActivity().startActivity(intent5);
			break;
		case R.id.btn_yinyue:
			Intent intent6 = new Intent(getActivity(),BrowserActivity.class);
			intent6.putExtra("url", "http://m.kugou.com/");
			getActivity().startActivity(intent6);
			break;
		case R.id.btn_mall:
			Intent intent7 = new Intent(getActivity(),BrowserActivity.class);
			intent7.putExtra("url", "https://www.taobao.com/");
			getActivity().startActivity(intent7);
			break;
		case R.id.btn_news:
			Intent intent8 = new Intent(getActivity(),BrowserActivity.class);
			intent8.putExtra("url", "http://www.163.com/");
			getActivity().startActivity(intent8);
			break;
		case R.id.btn_youxi:
			Intent intent9 = new Intent(getActivity(),BrowserActivity.class);
			intent9.putExtra("url", "http://h5wap.sinaapp.com/games/");
			getActivity().startActivity(intent9);
			break;
		case R.id.btn_dianying:
			Intent intent101 = new Intent(getActivity(),BrowserActivity.class);
			intent101.putExtra("url", "https://m.douban.com/movie/");
			getActivity().startActivity(intent101);
			break;
		case R.id.btn_baike:
			Intent intent10 = new Intent(getActivity(),BrowserActivity.class);
			intent10.putExtra("url", "http://qiqu.uc.cn/?uc_param_str=frpfvedncpssntnwbiprmi#!/index/index");
			getActivity().startActivity(intent10);
			break;
		default:
			break;
		}
	}

}
