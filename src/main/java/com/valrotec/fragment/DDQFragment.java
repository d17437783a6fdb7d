/*
 * Shows the goods for one time slot, given as ddqtime in milliseconds, in a list that pulls in
 * more pages by gesture. onCreateView restores ddqtime from the arguments and binds the list view
 * to goods_list. onActivityCreated then makes the first request and attaches the listeners. A
 * successful GET appends to goods_list and sends message 3 to mHandler, which toggles the no-data
 * text, hands the list to the adapter and ends the refresh. Tapping a row opens the detail
 * activity with values taken from that row and from whether the slot has started.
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
import java.util.Calendar;

public class DDQFragment extends Fragment {
    private CommdityAdapter commdityAdapter;
    private MyListView mSearch_commodity_lv;
    /**
     * One-based number of the page most recently requested by a pull gesture.
     */
    private int current_page = 1;
    private ArrayList<CommdityBean.GoodData> goods_list = new ArrayList<CommdityBean.GoodData>();
    private PullToRefreshScrollView selectScroll;
    private TextView mNodataTv;
    private int last_page;
    private CategoryRequestBean data;
    /**
     * Start of the time slot in milliseconds. It is sent and signed in whole seconds.
     */
    private long ddqtime;

    /**
     * With this constructor ddqtime stays 0, so the request sends ddqstime=0, unless the system
     * re-creates the page with the arguments of DDQFragment(long).
     */
    public DDQFragment() {

    }

    /**
     * The value also goes into the arguments because the system re-creates the page through the
     * empty constructor, and onCreateView reads it back from there.
     */
    public DDQFragment(long time) {
        ddqtime = time;
        Bundle args = new Bundle();
        args.putLong("ddqtime", time);
        setArguments(args);
    }

    public DDQFragment(CategoryRequestBean data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The argument value replaces the field, so a rebuilt page keeps the slot it was created
        // for.
        if (getArguments() != null) ddqtime = getArguments().getLong("ddqtime");
        View rootView = inflater.inflate(R.layout.fragment_ddq, container,
                false);
        mSearch_commodity_lv = (MyListView) rootView.findViewById(R.id.search_commodity_lv);

        commdityAdapter = new CommdityAdapter(getActivity(), goods_list);
        mSearch_commodity_lv.setAdapter(commdityAdapter);

        selectScroll = (PullToRefreshScrollView) rootView.findViewById(R.id.select_scroll);
        mNodataTv = (TextView) rootView.findViewById(R.id.frag_nodata_text_tv);
        // The no-data text stays hidden until the first response is handled.
        mNodataTv.setVisibility(View.GONE);


        selectScroll.setMode(PullToRefreshBase.Mode.BOTH);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first request is started before the listeners are attached.
        initData();
        initEvent();
    }

    private void initData() {
        // The first load passes an empty page, so the token contains "&page=" followed by nothing.
        // Pull gestures pass "1", "2" and so on. A rebuilt page starts again from its first page.
        current_page = 1;
        goods_list.clear();
        getCommdityList(ddqtime, "get", "");
    }

    private void getCommdityList(final long ddqtime, String method, String page) {
        //开始发送网络请求
        try {
            String strTime = Long.toString(System.currentTimeMillis() / 1000);
            // The divisions truncate, so for example a ddqtime of 1500999 gives ddqstime=1500. The
            // token covers the agent id, ddqstime, the page string, the time and the key, and the
            // same seconds value is also sent as a parameter.
            String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&ddqstime=" + ddqtime / 1000 + "&page=" + page + strTime + Common.iKey);
            // Only "get" sends a request. Any other method value does nothing.
            if (method.equals("get")) {
                OkGo.<String>get(Common.BASEURL + "/api/v1/ddq/").tag(this)
                        .cacheKey("commdityList") //设置当前请求的缓存key
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("ddqstime", ddqtime / 1000)
                        .params("page", page)
                        .params("agent_id", Common.iAgentId)
                        .params("time", strTime)
                        .params("token", token)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String result = response.body();
                                Gson gson = new Gson();
                                CommdityBean commdityBean = gson.fromJson(result, CommdityBean.class);
                                // An empty body or a failure code (its data is empty) ends the load
                                // as an error does.
                                if (commdityBean == null || !"000000".equals(commdityBean.getCode())) {
                                    onError(response);
                                    return;
                                }
                                // Results are appended. The first load and pull-down clear the list first.
                                goods_list.addAll(commdityBean.getData().getData());
                                // Message 3 is handled by mHandler, which updates the list and the
                                // no-data text.
                                mHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                String error = response.body();
                                // The list shows what goods_list still holds (nothing after a
                                // pull-down), and a failed pull-up leaves current_page on the last
                                // page shown.
                                selectScroll.onRefreshComplete();
                                if (getActivity() != null) // nothing to show on a page the user has left
                                    Toast.makeText(getActivity(), R.string.network_problem, Toast.LENGTH_SHORT).show();
                                // Redraws the list from whatever goods_list currently holds.
                                commdityAdapter.notifyDataSetChanged();
                                if (current_page > 1) current_page--;
                            }
                        });

            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    private void initEvent() {
        mSearch_commodity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //商品详情
                Intent intent = new Intent(getActivity(), SpecialCommdityDetailActivity.class);
                // The row is read from the adapter. If it returns null for this position, nothing
                // is opened.
                CommdityBean.GoodData goodsData = (CommdityBean.GoodData) commdityAdapter.getItem(position);
                if (goodsData != null) {
                    intent.putExtra("id", goodsData.getId());
                    intent.putExtra("url", goodsData.getUrl());
                    // An istmall value of 0 gives item_type 2, and any other value gives 1.
                    if (goodsData.getIstmall() == 0) {
                        intent.putExtra("item_type", 2);
                    } else {
                        intent.putExtra("item_type", 1);
                    }

                    // Both values are in milliseconds. A slot that starts later than now is sent
                    // as order_from 7, and one that has already started as 3.
                    if (ddqtime > Calendar.getInstance().getTimeInMillis()) {
                        intent.putExtra("order_from", 7);
                    } else {
                        intent.putExtra("order_from", 3);
                    }
                    startActivity(intent);
                }

            }
        });


        selectScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                /**
                 * 当前页的刷新
                 */
                current_page = 1;
                goods_list.clear();
                getCommdityList(ddqtime, "get", String.valueOf(current_page));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The counter is raised before the request, so the next page is the one fetched
                // and signed.
                current_page++;
                getCommdityList(ddqtime, "get", String.valueOf(current_page));

            }
        });


    }

    /**
     * Returning false lets the Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // When the list is empty the no-data text is shown and the adapter is told that
                    // its list was emptied.
                    if (goods_list.size() == 0) {
                        mNodataTv.setText(R.string.no_good);
                        mNodataTv.setVisibility(View.VISIBLE);
                    } else {
                        mNodataTv.setVisibility(View.GONE);
                    }
                    // The adapter is given the same goods_list object, so later appends and clears
                    // affect what it holds.
                    commdityAdapter.setList(goods_list);
                    selectScroll.onRefreshComplete();
                    break;
            }
            return false;
        }
    });


}
