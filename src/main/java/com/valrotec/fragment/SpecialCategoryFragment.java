/*
 * Shows a pull-to-refresh list of goods for one category described by a CategoryRequestBean, lets
 * the user re-sort it by discount, price or sales, and opens a detail screen for a tapped item.
 * Every load goes through getCommdityList, which signs the request with an MD5 token and sends it
 * as GET or POST. Its callback appends the returned goods to goods_list and posts message 3, so
 * mHandler refreshes the adapter, the empty text, the progress bar and the refresh state.
 * goods_list, current_page and order are shared by the first load, the pull handlers and the sort
 * taps: clearing the list before a request makes the reply replace it, while a pull-up keeps it
 * and adds the next page. The views must be bound in onCreateView before onActivityCreated starts
 * the first load and attaches the listeners.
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
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;
import com.oemjiayin.adapter.CommdityAdapter;
import com.oemjiayin.bean.CommdityBean;
import com.valrotec.ui.MyListView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 特殊分类的fragment
 */

public class SpecialCategoryFragment extends Fragment implements View.OnClickListener {
    private CategoryRequestBean data;
    /**
     * Root view inflated in onCreateView; initView looks up all the sort controls inside it, so it
     * must be set first.
     */
    private View contactsView;
    private MyListView search_commodity_lv;
    private CommdityAdapter commdityAdapter;
    private int last_page;
    /**
     * Page most recently requested: pull-down and sort taps reset it to 1, pull-up raises it
     * before requesting, and a failed request lowers it again when it is above 1.
     */
    private int current_page = 1;
    private PullToRefreshScrollView selectScroll;
    /**
     * Shared with the adapter, which is built on this same list and is handed it again by setList,
     * so the shown code clears it in place and never assigns a new list.
     */
    private ArrayList<CommdityBean.GoodData> goods_list = new ArrayList<>();
    private LinearLayout mProgress;
    /**
     * Hidden until the first answer arrives; mHandler shows it with the no-goods text when the
     * list is still empty.
     */
    private TextView mNodataTv;
    /**
     * Runs on the looper of the thread that built the fragment. Message 3 means a page was
     * appended to goods_list and the views need to catch up.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // An empty list after loading shows the no-goods text. Either way the adapter
                    // is handed the whole list, not only the new page.
                    if (goods_list.size() == 0) {
                        mNodataTv.setText(R.string.no_good);
                        mNodataTv.setVisibility(View.VISIBLE);
                    } else {
                        mNodataTv.setVisibility(View.GONE);
                    }
                    commdityAdapter.setList(goods_list);
                    mProgress.setVisibility(View.GONE);
                    selectScroll.onRefreshComplete();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here because the Handler is not subclassed.
            return false;
        }
    });

    /**
     * Android re-creates fragments through the public no-argument constructor; data is then read
     * back from the arguments in onCreateView.
     */
    public SpecialCategoryFragment() {
    }

    /**
     * data supplies url, method and cate_id for every request, and initView and the item click
     * listener read its url. It is kept in the arguments, so a page that the system re-creates
     * reads it back.
     */
    public SpecialCategoryFragment(CategoryRequestBean data) {
        this.data = data;
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
    }

    private LinearLayout search_sales_ll;
    private LinearLayout search_price_ll;
    private LinearLayout search_discount_ll;
    private ImageView search_discount_up_iv;
    private ImageView search_discount_down_iv;
    private ImageView search_price_up_iv;
    private ImageView search_price_down_iv;
    private ImageView search_sales_up_iv;
    private ImageView search_sales_down_iv;
    private TextView ranking_order;

    /**
     * 切换箭头
     * 2上，1下  销量 6上，5,下
     * 价格 4上，3下
     */
    private int order;

    /**
     * Marks one arrow as pressed and resets the other five by matching order against each arrow's
     * value: 2 and 1 are the discount arrows, 4 and 3 the price arrows, 6 and 5 the sales arrows,
     * the higher value being the up arrow. With order still 0, as before any sort tap, all six
     * show the default image.
     */
    private void retSequenceIcon(int order) {
        if (order == 2) {
            search_discount_up_iv.setBackgroundResource(R.drawable.tabbaosearchup_press);
        } else {
            search_discount_up_iv.setBackgroundResource(R.drawable.tabbaosearchup_default);
        }

        if (order == 1) {
            search_discount_down_iv.setBackgroundResource(R.drawable.tabbaosearchdown_press);
        } else {
            search_discount_down_iv.setBackgroundResource(R.drawable.tabbaosearchdown_default);
        }

        if (order == 4) {
            search_price_up_iv.setBackgroundResource(R.drawable.tabbaosearchup_press);
        } else {
            search_price_up_iv.setBackgroundResource(R.drawable.tabbaosearchup_default);
        }

        if (order == 3) {
            search_price_down_iv.setBackgroundResource(R.drawable.tabbaosearchdown_press);
        } else {
            search_price_down_iv.setBackgroundResource(R.drawable.tabbaosearchdown_default);
        }

        if (order == 6) {
            search_sales_up_iv.setBackgroundResource(R.drawable.tabbaosearchup_press);
        } else {
            search_sales_up_iv.setBackgroundResource(R.drawable.tabbaosearchup_default);
        }

        if (order == 5) {
            search_sales_down_iv.setBackgroundResource(R.drawable.tabbaosearchdown_press);
        } else {
            search_sales_down_iv.setBackgroundResource(R.drawable.tabbaosearchdown_default);
        }

    }

    /**
     * Rebuilds data from the arguments rather than relying on the field, so it also works after
     * re-creation through the empty constructor. The adapter is bound to goods_list before any
     * load, and mode BOTH turns on the pull-down and pull-up gestures that initEvent handles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        data = (CategoryRequestBean) getArguments().getSerializable("data");
        contactsView = inflater.inflate(R.layout.activity_tab_contacts, container, false);
        search_commodity_lv = (MyListView) contactsView.findViewById(R.id.search_commodity_lv);
        commdityAdapter = new CommdityAdapter(getActivity(), goods_list);
        search_commodity_lv.setAdapter(commdityAdapter);
        selectScroll = (PullToRefreshScrollView) contactsView.findViewById(R.id.select_scroll);

        mProgress = (LinearLayout) contactsView.findViewById(R.id.commdity_progress_bar_ll);
        mNodataTv = (TextView) contactsView.findViewById(R.id.frag_nodata_text_tv);
        mNodataTv.setVisibility(View.GONE);
        selectScroll.setMode(PullToRefreshBase.Mode.BOTH);

        initView();
        return contactsView;
    }


    /**
     * Binds the three sort tabs to onClick and finds the six arrow images used by retSequenceIcon.
     * When the url contains "tqg" or "jhs" the ranking label gets the saled_product text; for any
     * other url it keeps what the layout gives it.
     */
    private void initView() {

        search_discount_ll = (LinearLayout) contactsView.findViewById(R.id.search_discount_ll);
        search_discount_ll.setOnClickListener(this);
        search_price_ll = (LinearLayout) contactsView.findViewById(R.id.search_price_ll);
        search_price_ll.setOnClickListener(this);
        search_sales_ll = (LinearLayout) contactsView.findViewById(R.id.search_sales_ll);
        search_sales_ll.setOnClickListener(this);
        //升序降序图标
        search_discount_up_iv = (ImageView) contactsView.findViewById(R.id.search_discount_up_iv);
        search_discount_down_iv = (ImageView) contactsView.findViewById(R.id.search_discount_down_iv);
        search_price_up_iv = (ImageView) contactsView.findViewById(R.id.search_price_up_iv);
        search_price_down_iv = (ImageView) contactsView.findViewById(R.id.search_price_down_iv);
        search_sales_up_iv = (ImageView) contactsView.findViewById(R.id.search_sales_up_iv);
        search_sales_down_iv = (ImageView) contactsView.findViewById(R.id.search_sales_down_iv);


        ranking_order = (TextView) contactsView.findViewById(R.id.ranking_order);

        if (data.getUrl().contains("tqg")) {
            ranking_order.setText(getResources().getText(R.string.saled_product));
        } else if (data.getUrl().contains("jhs")) {
            ranking_order.setText(getResources().getText(R.string.saled_product));
        }


    }

    /**
     * Runs after onCreateView, so the views that initData's callback and initEvent touch already
     * exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initEvent();
    }

    /**
     * The first load sends an empty page value rather than "1" and leaves order at 0, so no sort
     * is chosen; with no data nothing is requested and the progress view stays as the layout shows
     * it.
     */
    private void initData() {
        if (data != null) {

            getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");
//首次启动时请求列表数据
        }

    }

    /**
     * Builds one signed request and sends it with the HTTP method that data names; both branches
     * carry the same six parameters. The reply reaches the screen only through the shared
     * callback, so callers set up goods_list and current_page before calling.
     */
    private void getCommdityList(String url, String method, String cate_id, String page) {
        try {

            //获取时间戳
            String time = Long.toString(System.currentTimeMillis() / 1000);
            //签名：md5('agent_id=xxx&cate_id=xxx&order=xxx&page=xxx' + time + key)
            String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&cate_id=" + cate_id +
                    "&order=" + order + "&page=" + page + time + Common.iKey);


            // One answer handler for both methods: each page is appended and the views catch up.
            StringCallback listed = new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    final Gson gson = new Gson();
                    CommdityBean commdityBean = gson.fromJson(body, CommdityBean.class);
                    // An empty body or a failure code (its data is empty) ends the load
                    // as an error does.
                    if (commdityBean == null || !"000000".equals(commdityBean.getCode())) {
                        onError(response);
                        return;
                    }
                    // Appends rather than replaces: after a pull-down or sort tap the list was
                    // cleared first, so the new page replaces the old goods, while after a pull-up
                    // it follows them. A 000000 code is taken to mean the data, goods and inner
                    // data list are all present.
                    goods_list.addAll(commdityBean.getData().getGoods().getData());
                    mHandler.sendEmptyMessage(3);//通知handler处理

                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    String s = response.body();
                    // The list shows what goods_list still holds (nothing after a
                    // pull-down or sort tap), and a failed pull-up leaves current_page
                    // on the last page shown.
                    mProgress.setVisibility(View.GONE);
                    selectScroll.onRefreshComplete();
                    if (getActivity() != null) // nothing to show on a page the user has left
                        Toast.makeText(getActivity(), R.string.network_problem, Toast.LENGTH_SHORT).show();
                    commdityAdapter.notifyDataSetChanged();
                    // For example a pull-up from page 3 asks for page 4; if that fails,
                    // current_page drops back to 3, so the next pull-up asks for page 4 again.
                    if (current_page > 1) current_page--;
                }
            };
            // Only the exact lower-case string "get" gives a GET, and any other value a POST;
            // equals throws if method is null.
            if (method.equals("get")) {
                // tag(this) groups the request under this fragment, so OkGo can cancel all such
                // requests by that tag.
                OkGo.<String>get(Common.BASEURL + "/"
                        + url)
                        .tag(this)
                        .cacheKey("commdityList")            //设置当前请求的缓存key,建议每个不同功能的请求设置一个,在sdk中用作缓存的数据读取
                        .cacheMode(CacheMode.NO_CACHE)    //不使用缓存
                        .params("cate_id", cate_id)
                        .params("order", order)
                        .params("agent_id", Common.iAgentId)
                        .params("page", page)
                        .params("time", time)
                        .params("token", token)
                        .execute(listed);
            } else {


                // Same parameters and callback as the GET branch, sent by POST.
                OkGo.<String>post(Common.BASEURL + "/"
                        + url)
                        .tag(this)
                        .cacheKey("commdityList")            //设置当前请求的缓存key,建议每个不同功能的请求设置一个,在sdk中用作缓存的数据读取
                        .cacheMode(CacheMode.NO_CACHE)    //不使用缓存
                        .params("cate_id", cate_id)
                        .params("order", order)
                        .params("agent_id", Common.iAgentId)
                        .params("page", page)
                        .params("time", time)
                        .params("token", token)
                        .execute(listed);
            }

        } catch (NoSuchAlgorithmException e) {
            // Only the MD5 step can throw here; then no request is sent, neither callback runs,
            // and the progress view and refresh state stay as they were.
            e.printStackTrace();
        }

    }

    /**
     * Attaches the item click and both pull handlers; they read data and the views, so this runs
     * only after onCreateView and initData.
     */
    private void initEvent() {
        //点击跳转商品详情
        search_commodity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SpecialCommdityDetailActivity.class);
                // Items are taken from the adapter by list position, and a null item makes the tap
                // do nothing.
                CommdityBean.GoodData goodsData = (CommdityBean.GoodData) commdityAdapter.getItem(position);
                if (goodsData != null) {
                    intent.putExtra("id", goodsData.getId());
                    intent.putExtra("url", goodsData.getUrl());
                    // order_from is 1 for a url containing "/v2/jhs" and 2 for "/v2/tqg/"; when
                    // neither matches the extra is left out, and if both matched the second check
                    // would win with 2.
                    if (data.getUrl().contains("/v2/jhs")) {
                        intent.putExtra("order_from", 1);
                    }
                    if (data.getUrl().contains("/v2/tqg/")) {
                        intent.putExtra("order_from", 2);
                    }
                    intent.putExtra("item_type", goodsData.getItem_type());
                    startActivity(intent);
                }
            }
        });
        //刷新
        selectScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Dropping the old goods first lets page 1 refill the list from scratch; unlike
                // the first load and sort taps, this sends page "1" explicitly.
                goods_list.clear();
                current_page = 1;
                //下拉刷新
                getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), String.valueOf(current_page));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number is raised before the request, so the signature and the page
                // parameter both name the next page, for example 2 after the first load.
                current_page = current_page + 1;
                getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), String.valueOf(current_page));

            }

        });
    }

    @Override
    public void onClick(View v) {

        // Each tab flips between its own two order values, and coming from another tab's value it
        // takes that tab's starting direction: discount starts at 1 and alternates 1 and 2, price
        // starts at 4 then 3, sales starts at 6 then 5. For example order 2 followed by a price
        // tap gives 4, and a second price tap gives 3.
        switch (v.getId()) {
            case R.id.search_discount_ll:
                // Clearing here makes the reloaded first page replace the list rather than follow
                // it, and current_page is set back to that page before the request.
                goods_list.clear();
//2上，1下  销量 6上，5下
//价格 4上，3下
                if (order == 1) {
                    order = 2;
                } else {
                    order = 1;
                }
                current_page = 1;
                // Sends an empty page value like the first load while current_page is 1, so a
                // later pull-up asks for page 2.
                getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");


                // The arrows change right after the request is sent, without waiting for the
                // answer; order already holds the value that request carried.
                retSequenceIcon(order);
            break;
            case R.id.search_price_ll:
                goods_list.clear();
//价格
                if (order == 4) {
                    order = 3;
                } else {
                    order = 4;
                }
                current_page = 1;
                getCommdityList(data.getUrl(), data.getMethod(), String.valueOf(data.getCate_id()), "");

                retSequenceIcon(order);
                break;
            case R.id.search_sales_ll:

                goods_list.clear();
//销量
                if (order == 6) {
                    order = 5;
                } else {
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
