/*
 * Loads the user's exchange history from the server and shows it in a swipe list; tapping a row
 * opens the commodity detail screen for that row. onCreate registers with EventBus, sends the
 * request, then builds the views and the click listener. On success the request callback parses
 * the JSON and posts the bean to mHandler as message 3, which replaces the adapter data and hides
 * the progress view. A bus event whose message is 0 sends the request again. onDestroy unregisters
 * from the bus.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.adapter.V3SwipeAdapter;
import com.valrotec.bean.OrderHistoryBean;
import com.valrotec.bean.ShangchengMessageBean;
import com.valrotec.ui.SwipeListView;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;
import com.oemjiayin.activity.V3SpecialCommdityDetailActivity;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class V3OrderHistoryActivity extends Activity {

    // 控件
    private TextView mNoDataTv;
    /**
     * The list is a SwipeListView that gets its rows from swipeAdapter; row clicks come in through
     * initEvent.
     */
    private SwipeListView mHistoryLv;
    /**
     * Progress view shown while a request runs; it is hidden by the message-3 handler, by a
     * non-success code and by onError.
     */
    private LinearLayout progress;

    // 数据
    private List<OrderHistoryBean.Data.GoodData> mHistoryList;
    private V3SwipeAdapter swipeAdapter;
    /**
     * Last parsed response; its nested data list is what the adapter shows.
     */
    private OrderHistoryBean orderHistoryBean;

    /**
     * Message 3 uses swipeAdapter and progress, which initView sets, so the request sent from
     * initData must be answered after onCreate has finished.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 3:
                    orderHistoryBean = (OrderHistoryBean) msg.obj;
                    mHistoryList = orderHistoryBean.getData().getData();
                    swipeAdapter.updateData(mHistoryList);
                    // The empty text is only made visible here, so an empty response leaves it on
                    // screen with the now-empty list.
                    if(mHistoryList.size() <= 0) {
                        mNoDataTv.setVisibility(View.VISIBLE);
                        mNoDataTv.setText(R.string.currently_no_data);
                    }
                    progress.setVisibility(View.GONE);
                    break;
            }

            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

    /**
     * Delivered on the main thread, so a refresh request can start from here without posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(ShangchengMessageBean bean) {

        // Only message 0 triggers a refresh; other values are ignored.
        switch (bean.getMessage()) {
            case 0:
                // 刷新数据
                getHistoryList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v3activity_order_history);

        // Registered before the first request so a refresh event can arrive at any time until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The request is sent before initView creates the adapter, so the adapter starts with a
        // null list and only gets rows through updateData.
        initData();
        initView();
        initEvent();
    }

    private void initEvent() {

        // 历史列表点击
        mHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(V3OrderHistoryActivity.this, V3SpecialCommdityDetailActivity.class);

                // The row is looked up through the adapter by position, so it matches whatever
                // list updateData last set.
                OrderHistoryBean.Data.GoodData item = (OrderHistoryBean.Data.GoodData) swipeAdapter.getItem(position);
                if(item != null) {
                    // The detail screen reads these four extras by key: goods id, goods url, item
                    // type and order source.
                    intent.putExtra("id", item.getGoods().getGoods_id());
                    intent.putExtra("url", item.getGoods().getUrl());
                    intent.putExtra("item_type", item.getItem_type());
                    intent.putExtra("order_from", item.getOrder_from());

                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        getHistoryList();
    }

    private void initView() {

        progress = (LinearLayout) findViewById(R.id.commdity_progress_bar_ll);

        mNoDataTv = (TextView) findViewById(R.id.order_no_data_tv);
        mHistoryLv = (SwipeListView) findViewById(R.id.order_history_slv);
        // mHistoryList is still null here, because the response has not been handled yet.
        swipeAdapter = new V3SwipeAdapter(V3OrderHistoryActivity.this, mHistoryList);
        mHistoryLv.setAdapter(swipeAdapter);

        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getHistoryList() {

        try {
            // Seconds since the epoch, truncated: 1999 ms gives "1". The same string is sent as
            // "time" and signed into the token.
            String timeStr = Long.toString(System.currentTimeMillis() / 1000);
            // The parts are joined with no separator after the mobile: agent "7", mobile "m", time
            // "100" and key "k" give "agent_id=7&mobile=m100k", which is MD5-hashed into the
            // token.
            String sign = "agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber + timeStr + Common.iKey;
            String token = MD5.getMD5(sign);
            // NO_CACHE makes every call go to the network, so a refresh always gets the current
            // list.
            OkGo.<String>get(Common.BASEURL + "/api/v3/exchange")
                    .tag(this)
                    .cacheKey("commdityList")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("mobile", Common.iMyPhoneNumber)
                    .params("agent_id", Common.iAgentId)
                    .params("time", timeStr)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String fromServer = response.body();
                                JSONObject jsonObject = new JSONObject(fromServer);
                                // If code or msg is missing, getString throws JSONException, which
                                // the catch below only logs; the progress view stays visible.
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");

                                // Only "000000" is treated as success. Any other code hides the
                                // progress view, shows the server's msg in a toast and leaves the
                                // list unchanged.
                                if (code.equals("000000")) {
                                    Gson gson = new Gson();
                                    OrderHistoryBean commdityBean = gson.fromJson(fromServer, OrderHistoryBean.class);
                                    // The what value 3 must match the case in mHandler, which
                                    // updates the list.
                                    mHandler.obtainMessage(3, commdityBean).sendToTarget();

                                } else {
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(V3OrderHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // On a network failure the progress view is hidden and a generic toast
                            // is shown; the list keeps its previous contents.
                            progress.setVisibility(View.GONE);
                            Toast.makeText(V3OrderHistoryActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Matches the register call in onCreate, so no bus events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
