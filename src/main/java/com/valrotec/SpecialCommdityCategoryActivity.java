/*
 * Shows goods of one category group as swipeable pages under a tab strip, and offers a keyword
 * search. The launching Intent supplies url, method and type. getCategoryList sends a signed GET
 * to BASEURL + "/" + url; on "000000" it stores the categories and posts message 0. The handler
 * then builds one SpecialCategoryFragment per category, sharing url and method, and attaches a
 * CategoryTabStrip to the ViewPager. dispatchTouchEvent hides the soft keyboard when a press lands
 * outside the focused EditText.
 */
package com.valrotec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.bean.CategoryListBean;
import com.valrotec.bean.CategoryRequestBean;
import com.valrotec.bean.JDCategoryListBean;
import com.valrotec.fragment.SpecialCategoryFragment;
import com.valrotec.ui.CategoryTabStrip;
import com.valrotec.ui.HorizontalListViewAdapter2;
import com.valrotec.utils.HistorySaveUtil;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCommdityCategoryActivity extends FragmentActivity
        implements View.OnClickListener  {

    private LinearLayout mModelLl;
    private ViewPager mPageVp;

    private EditText mSearchEt;
    private TextView mSearchTv;

    private String url;
    private String method;
    private int type;
    private FragmentAdapter mFragmentAdapter;
    /**
     * initFragment appends to this list and never clears it, so each message 0 adds another full
     * set of pages.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * Replaced by the response's category list; the empty initial list only covers the time before
     * the first response.
     */
    private List<CategoryListBean.Data> mCategoryList = new ArrayList<CategoryListBean.Data>();

    private HorizontalListViewAdapter2 mAdapter;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With zero or one category the tab bar is hidden, e.g. a single category
                    // shows one page with no tabs; the fragments and strip are still built.
                    if(mCategoryList.size() <= 1){
                        mModelLl.setVisibility(View.GONE);
                    }
                    initFragment();
                    initScrollView();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_commdity_category_v2);

        // initView runs first, so mModelLl and mPageVp exist before any response reaches the
        // handler.
        initView();
        initData();
    }

    /**
     * 商品滚动选项卡初始化
     */
    private void initScrollView() {
        CategoryTabStrip categoryTabStrip = new CategoryTabStrip(this);
        categoryTabStrip.setViewPager(mPageVp,mCategoryList);
        // Each call adds a new strip view to mModelLl rather than replacing an earlier one.
        mModelLl.addView(categoryTabStrip);
    }

    /**
     * 初始化分类数对应的Fragment个数
     */
    private void initFragment() {
        int size = mCategoryList.size();
        // For size 0 the loop is skipped and the ViewPager gets an adapter with no pages.
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                CategoryRequestBean categoryRequestBean = new CategoryRequestBean();
                categoryRequestBean.setCate_id(mCategoryList.get(i).getId());
                categoryRequestBean.setUrl(url);
                categoryRequestBean.setMethod(method);
                // Each fragment receives its own request bean holding its category id plus the
                // shared url and method.
                mFragmentList.add(new SpecialCategoryFragment(categoryRequestBean));
            }
        }
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
    }

    /**
     * 获取所有分类标题
     */
    private void initData() {
        // url is required: getCategoryList builds the request path from it, and onClick calls
        // contains and split on it. A missing type defaults to 0.
        url=getIntent().getStringExtra("url");
        method=getIntent().getStringExtra("method");
        type=getIntent().getIntExtra("type",0);
        getCategoryList();
    }

    /**
     * 请求特惠汇商品分类请求
     */
    private void getCategoryList() {
        try {
            String request_url = url;
            String timestamp = Long.toString(System.currentTimeMillis() / 1000);
            // Always page 1. The token input is "agent_id=<id>&page=1" with timestamp and key
            // appended directly; params sends the int 1, which goes out as "1" and matches the
            // signed text.
            String page="1";
            String format = "agent_id=" + Common.iAgentId + "&page="+page + timestamp + Common.iKey;
            String token = MD5.getMD5(format);
            OkGo.<String>get(Common.BASEURL + "/" + request_url) //
                    .tag(this) //
                    .cacheKey("commdityList")
                    .cacheMode(CacheMode.NO_CACHE) //
                    .params("agent_id", Common.iAgentId) //
                    .params("page", 1) //
                    .params("time", timestamp) //
                    .params("token", token) //
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String jsonBody = response.body();
                                JSONObject jsonObject = new JSONObject(jsonBody);
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                if (code.equals("000000")) {
                                    Gson gson = new Gson();
                                    JDCategoryListBean commdityBean = gson.fromJson(jsonBody, JDCategoryListBean.class);
                                    // The categories come from data.cate of the JDCategoryListBean
                                    // parse; a missing data object throws here.
                                    mCategoryList = commdityBean.getData().getCate();
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    // A non-success code only shows the server msg; the pages are
                                    // never built.
                                    Toast.makeText(SpecialCommdityCategoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Errors only read the body, so a failed request leaves the screen
                            // without categories and shows no message.
                            super.onError(response);
                            String jsonBody = response.body();

                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        //标题栏
        mSearchTv = (TextView) findViewById(R.id.search_one_search_tv);
        mSearchTv.setOnClickListener(this);
        mSearchEt= (EditText) findViewById(R.id.search_one_bar_et);

        mModelLl = (LinearLayout) findViewById(R.id.id_tab_model_ll);
        mPageVp = (ViewPager) findViewById(R.id.id_page_vp);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            //返回上一个界面
            case R.id.btn_back:
                finish();
                break;
            //搜索
            case R.id.search_one_search_tv:
                String searchKey = mSearchEt.getText().toString().trim();
                // An empty keyword after trimming shows keyword_not_null and stops before anything
                // is saved or opened.
                if(searchKey.equals("")){
                    Toast.makeText(SpecialCommdityCategoryActivity.this,R.string.keyword_not_null,Toast.LENGTH_SHORT).show();
                    break;
                }
                // The keyword is stored in search history before the search screen opens.
                HistorySaveUtil.saveDataString(this,searchKey);
                Intent intent = new Intent(SpecialCommdityCategoryActivity.this,CommditySearchActivity.class);
                intent.putExtra("search_key",searchKey);
                intent.putExtra("type",type);
                // supplier starts at 0 and may be overwritten by the two url checks that follow.
                intent.putExtra("supplier",0);
                if(url.contains("")){
                    intent.putExtra("supplier",4);
                }
                if(url.contains("")){
                    intent.putExtra("supplier",3);
                }
                // order_type is the third "/"-separated part of url, e.g. "a/b/c/d" gives "c"; a
                // url with fewer than three parts throws ArrayIndexOutOfBoundsException.
                intent.putExtra("order_type",url.split("/")[2]);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //getAction为ACTION_DOWN,代表按下，反之为放开
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                View view=getCurrentFocus();
                if(isShouldHideKeyboard(view,ev)){
                    //隐藏键盘
                    hideKeyboard(view.getWindowToken());
                }

            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true only when the focused view is an EditText and the raw touch lies outside its
     * on-screen bounds. Edges count as outside: a field at left 100 and width 200 gives right 300,
     * and rawX 300 returns true.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {//判断焦点是否在输入框
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was originally shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
