/*
 * Shows the user's past orders fetched from the server, and opens a product detail screen when a
 * row is tapped. onCreate registers with EventBus and then calls getHistoryList, which sends a
 * signed GET request. On a success code the JSON is parsed with Gson and passed to mHandler as
 * message 3. The handler pushes the goods list into the SwipeAdapter and switches the empty-data
 * hint and the progress view. A ShangchengMessageBean event whose message is 0 runs the same
 * reload.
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
import com.valrotec.adapter.SwipeAdapter;
import com.valrotec.bean.OrderHistoryBean;
import com.valrotec.bean.ShangchengMessageBean;
import com.valrotec.ui.SwipeListView;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends Activity {

    private SwipeListView mHistoryLv;
    private SwipeAdapter swipeAdapter;
    /**
     * Assigned only by the handler from a parsed response, so it stays null until the first
     * successful load.
     */
    private List<OrderHistoryBean.Data.GoodData> mHistoryList;

    private TextView mNoDataTv; // 数据为空提示框
    private LinearLayout progress;

    private OrderHistoryBean  orderHistoryBean;

    /**
     * Created during activity construction without a Looper argument, so it binds to the main
     * thread's looper; the request callback hands the parsed bean over as message 3 and the views
     * are then changed here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    orderHistoryBean = (OrderHistoryBean) msg.obj;
                    // getData().getData() is dereferenced without checks, so a response that
                    // parsed but has no data object throws here.
                    mHistoryList = orderHistoryBean.getData().getData();
                    swipeAdapter.updateData(mHistoryList);

                    // The hint is shown only for an empty list: zero goods makes it VISIBLE, three
                    // goods hide it.
                    if(mHistoryList.size() > 0){
                        mNoDataTv.setVisibility(View.GONE);
                    }else{
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }

                    progress.setVisibility(View.GONE);
                    break;
            }
            // Returning false means the message is not marked handled, so Handler.handleMessage
            // also runs; it is not overridden here, so nothing more happens.
            return false;
        }
    });

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Only message value 0 reloads; any
     * other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(ShangchengMessageBean messageBean) {
        switch (messageBean.getMessage()) {
            case 0:
                getHistoryList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_history);
        // Paired with unregister in onDestroy, so the bus does not keep delivering to a finished
        // activity.
        EventBus.getDefault().register(this);

        // initData runs before initView, so the request is already sent when the views and adapter
        // are created; the callbacks use progress and swipeAdapter once a response arrives.
        initData();
        initView();
        initEvent();
    }

    /**
     * 跳转商品详情界面
     */
    private void initEvent() {
        mHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderHistoryActivity.this, SpecialCommdityDetailActivity.class);
                // The adapter item is cast to GoodData; a null item skips the intent, so nothing
                // opens.
                OrderHistoryBean.Data.GoodData goodsData = (OrderHistoryBean.Data.GoodData) swipeAdapter.getItem(position);
                if(goodsData != null) {
                    // Goods id and url come from the nested goods object, and item type and order
                    // source come from the row itself; the detail screen receives all four as
                    // extras.
                    intent.putExtra("id", goodsData.getGoods().getGoods_id());
                    intent.putExtra("url",goodsData.getGoods().getUrl());
                    intent.putExtra("item_type",goodsData.getItem_type());
                    intent.putExtra("order_from",goodsData.getOrder_from());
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
        // mHistoryList is normally still null here because only the handler assigns it; rows
        // arrive later through updateData.
        swipeAdapter = new SwipeAdapter(this, mHistoryList);
        mHistoryLv.setAdapter(swipeAdapter);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getHistoryList() {



        try {
            // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000". The same
            // string is sent as the time parameter.
            String timestamp = Long.toString(System.currentTimeMillis() / 1000);
            // Signature input is "agent_id=<id>&mobile=<phone>" with the timestamp and Common.iKey
            // appended directly, with no separator; its MD5 is sent as token.
            String format = "agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber + timestamp + Common.iKey;
            String token = MD5.getMD5(format);
            String url = Common.BASEURL + "/api/v2/exchange";

            // tag(this) links the request to this activity for OkGo's cancel-by-tag, and NO_CACHE
            // makes it always go to the network.
            OkGo.<String>get(url) //
                    .tag(this) //
                    .cacheKey("commdityList")
                    .cacheMode(CacheMode.NO_CACHE) //
                    .params("mobile", Common.iMyPhoneNumber) //
                    .params("agent_id", Common.iAgentId) //
                    .params("time", timestamp) //
                    .params("token", token) //
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String jsonBody = response.body();
                                JSONObject jsonObject = new JSONObject(jsonBody);
                                // getString throws JSONException when code or msg is missing; that
                                // is only printed, so the progress view stays visible.
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                // Only the exact string "000000" counts as success; any other code
                                // hides the progress and shows the server's msg.
                                if (code.equals("000000")) {
                                    Gson gson = new Gson();
                                    OrderHistoryBean commdityBean = gson.fromJson(jsonBody, OrderHistoryBean.class);
                                    // Parsing runs in the callback, and the resulting bean travels
                                    // to the handler as message 3.
                                    mHandler.obtainMessage(3,commdityBean).sendToTarget();
                                } else {
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(OrderHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // A transport failure hides the progress and shows the network_problem
                            // string resource.
                            progress.setVisibility(View.GONE);
                            Toast.makeText(OrderHistoryActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
