/*
 * Fragment for a discount shopping page: an ad banner, a single line of rolling text, a grid of
 * ranking entries and a paged product list, all inside a scroll view that can be pulled down to
 * reload and up for the next page. onCreateView binds the views, registers this fragment as the
 * listener for all of them, then starts three independent network requests. Each successful
 * response posts a message to mHandler, whose cases update the banner (0), the rolling text (2) or
 * the list and grid (3). goodsData is the one list the product adapter shows, and current_page is
 * shared by the two pull handlers and the request error path. Clicks on tiles, grid entries,
 * products and banner pages open other activities, passing url or id extras.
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
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.valrotec.BrowserActivity;
import com.valrotec.CommditySearchHistoryActivity;
import com.valrotec.Common;
import com.valrotec.DDQActivity;
import com.valrotec.OrderHistoryActivity;
import com.valrotec.SpecialCommdityCategoryActivity;
import com.valrotec.SpecialCommdityDetailActivity;
import com.valrotec.adapter.HorizontalListViewAdapter;
import com.valrotec.mode.AdverModel;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MD5;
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
import com.oemjiayin.adapter.CommdityAdapter;
import com.oemjiayin.bean.CommdityBean;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance handles banner page clicks, plain view clicks, grid and list item clicks,
 * scroll events and both pull directions.
 */
public class DiscountMallFragment extends Fragment implements
		AbSlidingPlayView.AbOnItemClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MyScrollView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private View mother_view;
	private AbSlidingPlayView mAutoScrollBanner;// 轮播
	private PullToRefreshScrollView selectScroll;// 可上下拉刷新的滚动容器
	private MyListView mYouhui_commodity_lv;// 商品列表，会下拉刷新，上滑更新
	private GridView mCategoryGv;// 排名Gridview
	private TextView mAutoScrollTv;
	private LinearLayout progressLl;// 转圈部分
	private LinearLayout mAdandModelLL;// 广告的包含部分
	private RelativeLayout mDialer_ad_rl;// 小广告部分
	private ImageView mYhsc_order_iv;// 历史订单图标
	private LinearLayout mYhsc_search_ll;// 搜索框
	private CommdityAdapter commdityAdapter;// 商品列表适配器,广告下面部分
	/**
	 * One-based page of the product list last requested: pull-down sets it to 1, pull-up adds one,
	 * a failed pull-up takes one back, and a case 4 message sets it to the server's page.
	 */
	private int current_page = 1;
	private boolean isRefreshComplete = true;
	/**
	 * Starts as an empty model and is replaced by each successful banner response.
	 */
	private AdverModel adverModel = new AdverModel();// 总的实体
	/**
	 * Set together with adverModel, so banner page positions index the same entries that were
	 * turned into pages.
	 */
	private List<AdverModel.Data> ad_list;// 广告集合
	private String rolltxt = "";// 广告滚动条的内容
	/**
	 * The same list instance is handed to CommdityAdapter, so clearing or appending here changes
	 * what the list shows once the adapter is notified.
	 */
	private ArrayList<CommdityBean.GoodData> goodsData = new ArrayList<>();// 商品列表数据
	/**
	 * Replaced on every list response; grid click positions index into it.
	 */
	private List<CommdityBean.Data.Model> model;// 所有分组的model
	private RelativeLayout discount_jd;// 京东
	private RelativeLayout discount_qiang_gou;// 抢购
	private RelativeLayout discount_ju;// 聚
	private RelativeLayout discount_dong_qiang;// 东
	private int last_page;// 商品列表的分页数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		Log.e("fragment_create", "DiscountMallFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// attachToRoot is false because the fragment manager adds the returned view itself.
		mother_view = inflater.inflate(R.layout.fragment_discountmall,
				container, false);
		// initView must come first: initListener and the request callbacks dereference the view
		// fields it assigns.
		initView();
		initListener();
		initData();
		return mother_view;
	}

	/**
	 * 设置轮播广告
	 */
	private void setAdScroll() {
		// Playback stops while pages are rebuilt and restarts only when there is at least one ad.
		mAutoScrollBanner.stopPlay();
		List<AdverModel.Data> mAdsData = adverModel.getData();

		if (mAdsData != null && mAdsData.size() > 0) {
			// 处理循环滚动
			mAutoScrollBanner.getViewPager().setCurrentItem(
					Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % mAdsData.size());
			mAutoScrollBanner.removeAllViews();

			for (int i = 0; i < mAdsData.size(); i++) {
				AdverModel.Data model = mAdsData.get(i);
				ImageView mImageView = new ImageView(getActivity());
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(getActivity()).load(model.getImg())
						.into(mImageView);

				mAutoScrollBanner.addView(mImageView);
			}
			mAutoScrollBanner.startPlay();
		} else {
			// Null or empty data leaves an empty, stopped banner.
			mAutoScrollBanner.removeAllViews();
		}
	}

	/**
	 * 获取滚动条的内容
	 */
	private void getRollText() {
		HttpUtils http = new HttpUtils();
		// Ad slot requested for the rolling text; getAdert differs by using slot 11 and adding
		// user_id.
		String position = "10";
		RequestParams params = new RequestParams();// 参数：广告位、代理ID
		params.addBodyParameter("position", position);
		params.addBodyParameter("agent_id", Common.iAgentId);

		// Unix time in seconds; this one value feeds both the time parameter and the signature, so
		// the two always match.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		// MD5签名：参数按字母顺序拼接，后接time和key
		String token = AppUtils.md5("agent_id=" + Common.iAgentId
				+ "&position=" + position + time + Common.tianhanKey);

		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);

		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL
						+ "/api/agentad/index", params,
				new RequestCallBack<String>() {
					private AdverModel rolltext_model;

					@Override
					public void onFailure(HttpException error, String msg) {
						// msg是错误信息
						System.out.println("************-----------" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The response can arrive after the fragment is detached; without an
						// activity there is no context for the toast or the views.
						if (getActivity() == null)
							return;
						JSONObject obj;
						try {
							obj = new JSONObject(info.result);
							System.out.println(info.result);
							// This endpoint reports success as integer code 1, whereas the product
							// endpoint uses the string "000000".
							if (obj.getInt("code") == 1) {
								Gson gson = new Gson();
								rolltext_model = gson.fromJson(
										info.result, AdverModel.class);
								// Only the first entry's text is used; with no entries or a null
								// text nothing is posted and the previous text stays.
								if (rolltext_model.getData() != null && rolltext_model.getData().size() > 0 && rolltext_model.getData().get(0).getText() != null) {
									rolltxt = rolltext_model.getData().get(0).getText();
									mHandler.sendEmptyMessage(2);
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
	 * 获取广告位
	 */
	private void getAdert() {
		HttpUtils http = new HttpUtils();
		String position = "11";
		RequestParams params = new RequestParams();// 参数1：广告位  参数2：用户iD参数3：代理ID
		params.addBodyParameter("position", position);
		params.addBodyParameter("user_id", Common.iUID);
		params.addBodyParameter("agent_id", Common.iAgentId);

		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time);
		// MD5签名：参数按字母顺序拼接，后接time和key
		String token = AppUtils.md5("agent_id=" + Common.iAgentId
				+ "&position=" + position + "&user_id=" + Common.iUID + time
				+ Common.tianhanKey);

		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);

		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL
						+ "/api/agentad/index",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// msg是错误信息
						System.out.println("************-----------" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (getActivity() == null)
							return;
						JSONObject obj;
						try {
							obj = new JSONObject(info.result);
							System.out.println(info.result);
							if (obj.getInt("code") == 1) {
								Gson gson = new Gson();
								// adverModel and ad_list are replaced together before message 0,
								// so setAdScroll builds pages from the same data that banner
								// clicks look up.
								adverModel = gson.fromJson(info.result,
										AdverModel.class);
								ad_list = adverModel.getData();
								mHandler.sendEmptyMessage(0);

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
	 * 获取商品列表和排名数据
	 *
	 * @param cate_id
	 * @param page
	 */
	private void getCommdityList(String cate_id, String page) {

		String time = null;
		try {
			time = Long.toString(System.currentTimeMillis() / 1000);
			// Signed with MD5.getMD5 and Common.iKey rather than the AppUtils.md5 and key used by
			// the ad requests; getMD5 declares NoSuchAlgorithmException, and if it is thrown no
			// request is sent and no callback runs.
			String token = MD5.getMD5("agent_id=" + Common.iAgentId
					+ "&cate_id=" + cate_id + "&page=" + page + time
					+ Common.iKey);
			// A GET tagged with this fragment; with NO_CACHE the cache key is neither read nor
			// written.
			OkGo.<String>get(Common.BASEURL + Common.JDHOMAPAGE)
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
							String json = response.body();
							Gson gson = new Gson();
							CommdityBean commdityBean = gson.fromJson(json, CommdityBean.class);
							// An empty body or a failure code (its data is empty) ends the load as an
							// error does; case 3 reads the data unchecked.
							if (commdityBean == null || !"000000".equals(commdityBean.getCode())) {
								onError(response);
								return;
							}
							// The parsed bean travels as msg.obj to handler case 3.
							mHandler.obtainMessage(3, commdityBean)
									.sendToTarget();
						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							String json = response.body();
							// On error the spinner and the pull header are hidden and a network
							// message is shown. The list shows whatever goodsData still holds (nothing
							// after a pull-down), and a failed pull-up steps current_page back so the
							// next pull-up asks for the same page.
							progressLl.setVisibility(View.GONE);
							selectScroll.onRefreshComplete();
							if (getActivity() != null)
								Toast.makeText(getActivity(), R.string.network_problem, Toast.LENGTH_SHORT).show();
							commdityAdapter.notifyDataSetChanged();
							// Example: a pull-up from page 1 requests page 2; if it fails
							// current_page returns to 1. After a pull-down it is already 1 and
							// stays there.
							if (current_page > 1) current_page--;
						}
					});

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// The three requests run concurrently and may complete in any order, since each updates
		// separate views.
		getCommdityList("", String.valueOf(current_page));
		getAdert();
		getRollText();
	}

	/**
	 * 控件的监听
	 */
	private void initListener() {
		mAutoScrollBanner.setOnItemClickListener(this);
		mYhsc_search_ll.setOnClickListener(this);
		mYhsc_order_iv.setOnClickListener(this);
		mYouhui_commodity_lv.setOnItemClickListener(this);
		mCategoryGv.setOnItemClickListener(this);
		selectScroll.setOnRefreshListener(this);
		selectScroll.setOnMyScrollListener(this);
		discount_jd.setOnClickListener(this);
		discount_qiang_gou.setOnClickListener(this);
		discount_ju.setOnClickListener(this);
		discount_dong_qiang.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mAutoScrollTv = (TextView) mother_view.findViewById(R.id.mAutoScrollTv);
		mAutoScrollBanner = (AbSlidingPlayView) mother_view.findViewById(R.id.scroll_ad_playview);
		mAutoScrollBanner.setNavHorizontalGravity(Gravity.CENTER);
		progressLl = (LinearLayout) mother_view.findViewById(R.id.commdity_progress_bar_ll);
		mAdandModelLL = (LinearLayout) mother_view.findViewById(R.id.youhui_ad_model_ll);
		mCategoryGv = (GridView) mother_view.findViewById(R.id.youhui_category_gv);
		selectScroll = (PullToRefreshScrollView) mother_view.findViewById(R.id.select_scroll);
		// BOTH enables pulling in both directions, so both onPullDownToRefresh and
		// onPullUpToRefresh can fire.
		selectScroll.setMode(PullToRefreshBase.Mode.BOTH);
		mYhsc_search_ll = (LinearLayout) mother_view.findViewById(R.id.yhsc_search_ll);
		mYhsc_order_iv = (ImageView) mother_view.findViewById(R.id.yhsc_order_iv);
		mDialer_ad_rl = (RelativeLayout) mother_view.findViewById(R.id.dialer_ad_rl);
		mYouhui_commodity_lv = (MyListView) mother_view.findViewById(R.id.youhui_commodity_lv);
		commdityAdapter = new CommdityAdapter(getActivity(), goodsData);
		mYouhui_commodity_lv.setAdapter(commdityAdapter);
		discount_jd = (RelativeLayout) mother_view.findViewById(R.id.discount_jd);
		discount_qiang_gou = (RelativeLayout) mother_view.findViewById(R.id.discount_qiang_gou);
		discount_ju = (RelativeLayout) mother_view.findViewById(R.id.discount_ju);
		discount_dong_qiang = (RelativeLayout) mother_view.findViewById(R.id.discount_dong_qiang);
	}

	/**
	 * 点击事件的处理
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The first three tiles open SpecialCommdityCategoryActivity with an API path and method
		// "get"; the last opens DDQActivity with no extras.
		switch (v.getId()) {
			case R.id.yhsc_search_ll:// 搜索
				Intent intent = new Intent(getActivity(),
						CommditySearchHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.yhsc_order_iv:// 订单
				Intent intent2 = new Intent(getActivity(),
						OrderHistoryActivity.class);
				startActivity(intent2);
				break;
			case R.id.discount_jd:// 京东
				Intent category_intent = new Intent(getActivity(),
						SpecialCommdityCategoryActivity.class);
				category_intent.putExtra("url", "api/v2/siftgoods");
				category_intent.putExtra("method", "get");
				startActivity(category_intent);
				break;
			case R.id.discount_qiang_gou:// 抢购
				// Reuses the variable declared in an earlier case, since every case of a switch
				// shares one scope.
				category_intent = new Intent(getActivity(),
						SpecialCommdityCategoryActivity.class);
				category_intent.putExtra("url", "api/v2/tqg/");
				category_intent.putExtra("method", "get");
				startActivity(category_intent);
				break;
			case R.id.discount_ju:// 聚
				category_intent = new Intent(getActivity(),
						SpecialCommdityCategoryActivity.class);
				category_intent.putExtra("url", "api/v2/jhs/");
				category_intent.putExtra("method", "get");
				startActivity(category_intent);
				break;
			case R.id.discount_dong_qiang:// 东
				Intent dong_intent = new Intent(getActivity(), DDQActivity.class);
				startActivity(dong_intent);
		}
	}

	/**
	 * 排名和商品列表的点击事件处理
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		// The grid and the product list share this listener, so the parent's id decides which data
		// the position indexes.
		switch (parent.getId()) {
			case R.id.youhui_category_gv:// 点击排行
				Intent category_intent = new Intent(getActivity(),
						SpecialCommdityCategoryActivity.class);
				CommdityBean.Data.Model clickedModel = model.get(position);
				category_intent.putExtra("url", clickedModel.getUrl());
				category_intent.putExtra("method", clickedModel.getMethod());
				// The type extra comes from the first substring found, checked in the order hot,
				// price, news; a url containing both "hot" and "price" gets 1, and one with none
				// gets no type extra.
				if (clickedModel.getUrl().contains("hot")) {
					category_intent.putExtra("type", 1);
				} else if (clickedModel.getUrl().contains("price")) {
					category_intent.putExtra("type", 2);
				} else if (clickedModel.getUrl().contains("news")) {
					category_intent.putExtra("type", 3);
				}
				startActivity(category_intent);
				break;
			case R.id.youhui_commodity_lv:// 点击商品列表
				Intent intent = new Intent(getActivity(),
						SpecialCommdityDetailActivity.class);
				// The local goodsData hides the field of the same name inside this case.
				CommdityBean.GoodData goodsData = (CommdityBean.GoodData) commdityAdapter.getItem(position);
				if (goodsData != null) {
					intent.putExtra("id", goodsData.getId());
					intent.putExtra("url", goodsData.getUrl());
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the looper of the thread that constructed the fragment; returning false lets
	 * Handler.handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					setAdScroll();
					break;
				case 2:
					TranslateAnimation RightAnim;
					RightAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.translate_textview);
					mAutoScrollTv.setText(rolltxt);
					mAutoScrollTv.startAnimation(RightAnim);
					break;
				case 3:// 加载商品列表和金刚区排名数据
					CommdityBean commdityBean = (CommdityBean) msg.obj;
					// Appending is what makes pull-up pages accumulate; a pull-down cleared the
					// list beforehand, so its page 1 ends up alone.
					goodsData.addAll(commdityBean.getData().getGoods().getData());
					model = commdityBean.getData().getModel();
					// The grid adapter is rebuilt from each response's model list, so every page
					// reloads the ranking entries too.
					HorizontalListViewAdapter horizontalListViewAdapter = new HorizontalListViewAdapter(getActivity(), model);
					mCategoryGv.setAdapter(horizontalListViewAdapter);
					commdityAdapter.setList(goodsData);
					// Ends whichever pull is active and hides the spinner shown during the first
					// load.
					selectScroll.onRefreshComplete();
					progressLl.setVisibility(View.GONE);
					break;
				case 4:// 商品列表刷新数据,上滑刷新
					CommdityBean commdityMoreBean = (CommdityBean) msg.obj;
					// Only a bean carrying code "000000" updates current_page and ends the pull.
					if (commdityMoreBean != null && commdityMoreBean.getCode().equals("000000")) {
						commdityMoreBean.getData().getGoods().getData();
						current_page = commdityMoreBean.getData().getGoods().getCurrentPage();
						selectScroll.onRefreshComplete();
						isRefreshComplete = true;
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * 下拉刷新
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The list is cleared before the request, so the response appends onto an empty list.
		goodsData.clear();
		current_page = 1;
		getCommdityList("", String.valueOf(current_page));
	}

	/**
	 * 上拉加载更多
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Incremented before the request; onError steps it back if the request fails.
		current_page++;
		getCommdityList("", String.valueOf(current_page));
	}

	@Override
	public void onScroll(int scrollY) {

	}

	/**
	 * 广告栏的点击事件
	 * @param position This is ViewPage's position.
	 */
	@Override
	public void onClick(int position) {
		// Position is the banner page's index into ad_list; an empty url opens nothing.
		String url = ad_list.get(position).getUrl();
		if (!url.equals("")) {
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
}
