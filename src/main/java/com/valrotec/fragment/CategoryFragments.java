/*
 * Shows one category's goods in a pull-to-refresh list, loaded page by page from the endpoint,
 * HTTP method and category id held in the CategoryRequestBean passed as an argument. The first
 * load runs in onActivityCreated. After that, a pull-down clears the list and reloads page 1, a
 * pull-up asks for the next page, and each of the three sort headers switches order, clears the
 * list and reloads. getCommdityList signs every request with an MD5 token, and its callback
 * appends each page to goods_list, then posts a message whose handler refreshes the empty text,
 * adapter and indicators. order and current_page are shared state that every request reads.
 */
package com.valrotec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.Common;
import com.valrotec.SpecialCommdityDetailActivity;
import com.valrotec.bean.CategoryRequestBean;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;
import com.oemjiayin.adapter.CommdityAdapter;
import com.oemjiayin.bean.CommdityBean;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CategoryFragments extends Fragment implements View.OnClickListener{

	private View contactsView;
	private CategoryRequestBean data; 
	/**
	 * The one list that the adapter, the response callback, the pull handlers and the sort taps
	 * all share; clearing it before a request is what makes a reload replace the shown goods
	 * rather than extend them.
	 */
	private ArrayList<CommdityBean.GoodData> goods_list = new ArrayList<>();
	private MyListView search_commodity_lv;
	private CommdityAdapter commdityAdapter;
	private LinearLayout mProgress;
	//综合排序控件
	private LinearLayout search_discount_ll;
	private ImageView search_discount_up_iv;
	private ImageView search_discount_down_iv;
	private LinearLayout search_price_ll;
	private ImageView search_price_up_iv;
	private ImageView search_price_down_iv;
	private LinearLayout search_sales_ll;
	private ImageView search_sales_up_iv;
	private ImageView search_sales_down_iv;
	//0表示综合排序 1表示折扣从大到小 2折扣从小到大 3价格从高到低 4价格从低到高
	//5销量从高到低6销量从低到高
	private int order;
	//当前页码
	private int current_page = 1;
	private int last_page;
	private TextView mNodataTv;
	private PullToRefreshScrollView selectScroll;
	public CategoryFragments() {
		
	}
	
	/**
	 * Sorting and pull-to-refresh read data without a null check, so they need an instance built
	 * with this constructor (or re-created by the system with its arguments).
	 */
	public CategoryFragments(CategoryRequestBean data) {
		super();
		this.data = data;
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		setArguments(args);
	}
	
	/**
	 * Marks the single arrow that matches order and resets the other five: down arrows stand for
	 * 1, 3 and 5, up arrows for 2, 4 and 6, and order 0 leaves all six unpressed.
	 */
	private void retSequenceIcon(int order){
		if (order == 2) {
			search_discount_up_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchup_press));
		}else {
			search_discount_up_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchup_default));
		}
		if (order == 1) {
			search_discount_down_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchdown_press));
		}else {
			search_discount_down_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchdown_default));
		}
		if (order == 4) {
			search_price_up_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchup_press));
		}else {
			search_price_up_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchup_default));
		}
		if (order == 3) {
			search_price_down_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchdown_press));
		}else {
			search_price_down_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchdown_default));
		}
		if (order == 6) {
			search_sales_up_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchup_press));
		}else {
			search_sales_up_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchup_default));
		}
		if (order == 5) {
			search_sales_down_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchdown_press));
		}else {
			search_sales_down_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbaosearchdown_default));
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reading the argument here restores data when the system re-creates the fragment through
		// the empty constructor.
		if (getArguments() != null) data = (CategoryRequestBean) getArguments().getSerializable("data");
		contactsView = inflater.inflate(R.layout.activity_tab_contacts, container, false);
		search_commodity_lv = (MyListView) contactsView.findViewById(R.id.search_commodity_lv);
		commdityAdapter = new CommdityAdapter(getActivity(), goods_list);
		search_commodity_lv.setAdapter(commdityAdapter);
		selectScroll = (PullToRefreshScrollView) contactsView.findViewById(R.id.select_scroll);
		mProgress = (LinearLayout) contactsView.findViewById(R.id.commdity_progress_bar_ll);
		mNodataTv = (TextView) contactsView.findViewById(R.id.frag_nodata_text_tv);
		mNodataTv.setVisibility(View.GONE);
		// BOTH turns on the pull-down and pull-up callbacks that initEvent sets.
		selectScroll.setMode(PullToRefreshBase.Mode.BOTH);
		initView();
		return contactsView;
	}
	private void initView(){
		search_discount_ll = (LinearLayout) contactsView.findViewById(R.id.search_discount_ll);
		search_discount_ll.setOnClickListener(this);
		search_price_ll = (LinearLayout) contactsView.findViewById(R.id.search_price_ll);
		search_price_ll.setOnClickListener(this);
		search_sales_ll = (LinearLayout) contactsView.findViewById(R.id.search_sales_ll);
		search_sales_ll.setOnClickListener(this);
		search_discount_up_iv = (ImageView) contactsView.findViewById(R.id.search_discount_up_iv);
		search_discount_down_iv = (ImageView) contactsView.findViewById(R.id.search_discount_down_iv);
		search_price_up_iv = (ImageView) contactsView.findViewById(R.id.search_price_up_iv);
		search_price_down_iv = (ImageView) contactsView.findViewById(R.id.search_price_down_iv);
		search_sales_up_iv = (ImageView) contactsView.findViewById(R.id.search_sales_up_iv);
		search_sales_down_iv = (ImageView) contactsView.findViewById(R.id.search_sales_down_iv);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load waits until onCreateView has built the views, because the response
		// callback touches the adapter, the progress view and the scroll view.
		initData();
		initEvent();
	}

	private void initData() {
		if (data != null) {
			// The first load sends an empty page with the current order.
			getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");
		}
	}
	
	private void getCommdityList(String url, String method,String cate_id, String page) {
		try {
			// Whole seconds since the epoch, sent as the time parameter and also hashed into the
			// token.
			String time = Long.toString(System.currentTimeMillis() / 1000);
			// The hashed text has no separator between page and time: for agent 7, category 12,
			// order 0, page "2" and time 100 it is agent_id=7&cate_id=12&order=0&page=2100
			// followed by the key.
			String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&cate_id="+ cate_id +"&order="+ order +"&page="+ page+ time+ Common.iKey);
			// One answer handler for both methods: each page is appended and the views catch up.
			StringCallback listed = new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					String result = response.body();
					Gson gson = new Gson();
					CommdityBean bean = gson.fromJson(result, CommdityBean.class);
					// An empty body or a failure code (its data is empty) ends the load as
					// an error does.
					if (bean == null || !"000000".equals(bean.getCode())) {
						onError(response);
						return;
					}
					// Results are appended; pull-down and sort taps clear goods_list first.
					goods_list.addAll(bean.getData().getGoods().getData());
					
					// Message 3 is the only one mHandler acts on; it updates the empty text, the
					// adapter and the refresh indicators.
					mHandler.sendEmptyMessage(3);
				}

				@Override
				public void onError(Response<String> response) {
					super.onError(response);
					String result = response.body();
					// The list shows what goods_list still holds (nothing after a
					// pull-down), and a failed pull-up leaves current_page on the last
					// page shown.
					mProgress.setVisibility(View.GONE);
					// onRefreshComplete closes the pull indicator whichever direction started the
					// load.
					selectScroll.onRefreshComplete();
					if (getActivity() != null) // nothing to show on a page the user has left
						Toast.makeText(getActivity(), R.string.network_problem, Toast.LENGTH_SHORT).show();
					commdityAdapter.notifyDataSetChanged();
					if (current_page > 1) current_page--;
				}
			};
			// Any method other than "get" is sent as a POST carrying the same parameters.
			if (method.equals("get")) {
				// Both branches tag the request with this fragment and use NO_CACHE, so each load
				// goes to the network.
				OkGo.<String> get(Common.BASEURL +"/"+ url).tag(this).cacheKey("commdityList").cacheMode(CacheMode.NO_CACHE)
						.params("cate_id", cate_id)
						.params("order",order)
						.params("agent_id",Common.iAgentId)
						.params("page",page)
						.params("time", time)
						.params("token",token)
						.execute(listed);
			} else {
				OkGo.<String> post(Common.BASEURL +"/"+ url).tag(this).cacheKey("commdityList").cacheMode(CacheMode.NO_CACHE)
				.params("cate_id", cate_id)
				.params("order",order)
				.params("agent_id",Common.iAgentId)
				.params("page",page)
				.params("time", time)
				.params("token",token)
						.execute(listed);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		search_commodity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),SpecialCommdityDetailActivity.class);
				// The item is read from the adapter by position; when it is null nothing is
				// started.
				CommdityBean.GoodData data = (CommdityBean.GoodData) commdityAdapter.getItem(position);
				if(data != null) {
					intent.putExtra("id", data.getId());
					intent.putExtra("url", data.getUrl());
					startActivity(intent);
				}
			}
		});
		selectScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing first makes the page-1 result replace the list instead of being
				// appended to it.
				goods_list.clear();
				// The first load, which sends an empty page, is page 1, so the first pull-up
				// requests page 2 and a pull-down resets it to 1.
				current_page = 1;
				getCommdityList(data.getUrl(), data.getMethod(),String.valueOf(data.getCate_id()), String.valueOf(current_page));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Raised before the request; the error callback lowers it again, so a failed
				// pull-up can be retried for the same page.
				current_page++;
				getCommdityList(data.getUrl(), data.getMethod(),String.valueOf(data.getCate_id()), String.valueOf(current_page));
			}
		});
	}
	
	/**
	 * Built with a callback that handles only what 3 and returns false, so the Handler's own
	 * handleMessage also sees each message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// An empty list shows the no-goods text; either way the adapter is handed the list.
				if (goods_list.size() == 0) {
					mNodataTv.setText(R.string.no_good);
					mNodataTv.setVisibility(View.VISIBLE);
				}else {
					mNodataTv.setVisibility(View.GONE);
				}
				// setList gets the same goods_list instance the adapter was built with.
				commdityAdapter.setList(goods_list);
				mProgress.setVisibility(View.GONE);
				selectScroll.onRefreshComplete();
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View view) {
		// Each header toggles between its two orders and starts from the else branch when another
		// order is active: discount goes 1, 2, 1, price goes 4, 3, 4, and sales goes 6, 5, 6. For
		// example, from order 4 a discount tap gives 1, then a price tap gives 4.
		switch (view.getId()) {
		case R.id.search_discount_ll:
			goods_list.clear();
			if (order == 1) {
				order = 2;
			}else {
				order = 1;
			}
			// An empty page asks for the first page again, so the next pull-up asks for page 2.
			current_page = 1;
			getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");
			// The arrows change at once, before the reload answers, and they stay even if it
			// fails.
			retSequenceIcon(order);
			break;
		case R.id.search_price_ll:
			goods_list.clear();
			if (order == 4) {
				order = 3;
			}else {
				order = 4;
			}
			current_page = 1;
			getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");
			retSequenceIcon(order);
			break;
		case R.id.search_sales_ll:
			goods_list.clear();
			if (order == 6) {
				order = 5;
			}else {
				order = 6;
			}
			current_page = 1;
			getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");
			retSequenceIcon(order);
			break;

		default:
			break;
		}
	}
	
}
