/*
 * Builds the home screen from three server requests: a top banner carousel, a paged grid of fixed
 * entries plus advertised entries, and a sliding product carousel. onCreateView inflates the
 * layout, then initView finds the views and builds the grid from the fixed entries alone,
 * initListener wires clicks, and initData starts the three requests. Each network callback parses
 * its body with the shared Gson into a field and posts a message code to the handler, whose
 * handleMessage rebuilds the matching view (banner, grid or products). The click handlers read the
 * same fields, module_model and homepage_product, to choose which screen to start.
 */
package com.valrotec.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valrotec.Common;
import com.valrotec.activity.ChargeBalanceActivity;
import com.valrotec.activity.videoPageActivity;
import com.valrotec.adapter.HomepageModuleAdapter;
import com.valrotec.adapter.HorizantalPagerAdapter;
import com.valrotec.bean.HomepageProductListBean;
import com.valrotec.mode.AdverModel;
import com.valrotec.utils.AppUtils;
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
import com.valrotec.BrowserActivity;
import com.oemjiayin.activity.V3SpecialCommdityDetailActivity;
import com.oemjiayin.recyclerView.PageRecyclerView;
import com.valrotec.scrollad.AbSlidingPlayView;
import com.valrotec.utils.MD5;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面界面框
 */
public class HomepageFragment extends Fragment implements AbSlidingPlayView.AbOnItemClickListener, AdapterView.OnItemClickListener ,View.OnClickListener{
    /**
     * Top banner carousel, refilled by initBanner from top_adverModel each time SET_TOP_AD
     * arrives.
     */
    private AbSlidingPlayView homepage_ad_view;
    /**
     * Product carousel, refilled by initProduct; the position passed to onClick(int) indexes into
     * homepage_product's data list.
     */
    private AbSlidingPlayView homepage_product_sv;

    /**
     * Taken from the activity in initView; initProduct inflates every product card with it, so
     * initView must run before any product message is handled.
     */
    private LayoutInflater inflater;
    private Resources res;

    private ViewPager homepage_vp;
    private PageRecyclerView.PageAdapter module_adapter;
    //暂时隐藏的布局
    private View flow_charge;
    /**
     * These three views are hidden in initView but still receive click listeners in initListener.
     */
    private View shipin_charge;
    private View to_shipin;

    /**
     * One GridView per page of up to 8 module entries, rebuilt from scratch on every initModule
     * call.
     */
    private ArrayList<GridView> gridlist;
    /**
     * Flat list of grid entries, fixed ones first and advertised ones after; a cell's index here
     * is page*8 + position, which onItemClick relies on.
     */
    private ArrayList<HashMap<String, Object>> module_model;
    private View mother_view;

    protected HomepageProductListBean homepage_product;//产品列表返回的数据
    private Gson gson;
    /**
     * Stays null until the position "23" request succeeds; while null, initModule builds only the
     * fixed entries.
     */
    protected AdverModel module_adverModel;
    /**
     * Assigned in the getTopAd callback just before SET_TOP_AD is posted, so initBanner reads the
     * latest response.
     */
    private AdverModel top_adverModel;


    /**
     * The call order matters: initView must come first because initListener needs the found views
     * and initData's callbacks use gson, res and inflater.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("fragment_create","MineFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        mother_view = inflater.inflate(R.layout.fragment_homepage,container,false);
        initView();
        initListener();
        initData();

        return  mother_view;
    }

    /**
     * Message codes sent by the three request callbacks; each selects one rebuild in the handler
     * below.
     */
    private static final int SET_TOP_AD= 100;
    private static final int SET_MODULE_AD = 101;
    private static final int SET_BOTTOM_AD =102;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing the
     * fragment, and each rebuild runs there rather than inside the network callback.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Codes other than the three defined ones are ignored.
            if(msg.what==SET_TOP_AD){
                initBanner();
            }else if(msg.what== SET_MODULE_AD ){
                initModule();
            }else if(msg.what== SET_BOTTOM_AD){
                initProduct();
            }
        }
    };


    /**
     * Rebuilds the product carousel from homepage_product, one inflated card per entry, then
     * restarts playback; any exception during the rebuild is swallowed, leaving whatever cards
     * were already added.
     */
    protected void initProduct() {
        try{
            // Playback is stopped before the children are replaced and restarted only when at
            // least one card was added, so an empty result leaves a stopped, cleared carousel.
            homepage_product_sv.stopPlay();//停止播放
            ArrayList<HomepageProductListBean.DataDetail> mAdsData = homepage_product.getData();
            if(mAdsData!=null && mAdsData.size()>0){
                homepage_product_sv.removeAllViews();
                for (int i = 0; i < mAdsData.size(); i++) {
                    //添加视图
                    View child_view=inflater.inflate(R.layout.item_homepage_product,null);//创建子View
                    TextView item_title_tv=(TextView) child_view.findViewById(R.id.item_title_tv);
                    TextView item_teal_price_tv=(TextView) child_view.findViewById(R.id.item_teal_price_tv);
                    TextView item_sales_tv=(TextView) child_view.findViewById(R.id.item_sales_tv);
                    TextView item_buy_iv=(TextView) child_view.findViewById(R.id.item_buy_iv);

                    // The sales view gets a strike-through; it carries the reference price written
                    // in the switch below, while item_teal_price_tv shows itemfee2.
                    item_sales_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                    item_buy_iv.setText(mAdsData.get(i).getItemfee3());
                    item_teal_price_tv.setText(res.getString(R.string.actual_price_with_dot)+res.getString(R.string.dollar)+mAdsData.get(i).getItemfee2());
                    item_title_tv.setText("      "+mAdsData.get(i).getTitle());
                    ImageView item_label=(ImageView) child_view.findViewById(R.id.item_label);

                    //1 为天猫，2为淘宝 3京东
                    switch (mAdsData.get(i).getItem_type()){
                        case 1:
                            item_sales_tv.setText(res.getString(R.string.tmalllprice)+res.getString(R.string.dollar)+ mAdsData.get(i).getItemfee());
                            item_label.setBackgroundResource(R.drawable.icon_tm);
                            break;
                        case 2:
                            item_sales_tv.setText(res.getString(R.string.tbprice)+res.getString(R.string.dollar)+ mAdsData.get(i).getItemfee());
                            item_label.setBackgroundResource(R.drawable.icon_tb);
                            break;
                        case 3:
                            item_sales_tv.setText(res.getString(R.string.jdprice)+res.getString(R.string.dollar)+ mAdsData.get(i).getItemfee());
                            item_label.setBackgroundResource(R.drawable.icon_jd);
                            break;
                    }

                    ImageView item_icon_iv=(ImageView) child_view.findViewById(R.id.item_icon_iv);
                    // Glide is bound to the hosting activity, so image loads follow that
                    // activity's lifecycle.
                    Glide.with(getActivity()).load(mAdsData.get(i).getItempic()).into(item_icon_iv);

                    homepage_product_sv.addView(child_view);
                }

                homepage_product_sv.startPlay();
            }else{
                homepage_product_sv.removeAllViews();
            }

        }catch (Exception e){

        }
        // Runs after the try block, so the navigation is hidden even when the rebuild threw.
        homepage_product_sv.setNavVisibility(false);
    }

    /**
     * Runs twice in normal flow: from initView with module_adverModel still null, and again on
     * SET_MODULE_AD once the advertised entries have arrived.
     */
    private void initModule() {
        //模块的数据是固定的，但是广告可以变
        module_model=new ArrayList<HashMap<String,Object>>();
        String[] pic_array=getResources().getStringArray(R.array.homepage_fixed_array);
        // Paired by index with the names in homepage_fixed_array; "pic" therefore holds an Integer
        // resource id for fixed entries and the image value from the server for advertised ones.
        int[] drawables = { R.drawable.icon_liuliang,R.drawable.icon_shipin,R.drawable.icon_yingshi,R.drawable.icon_qiandao,R.drawable.icon_choujiang};
        for (int i = 0; i < pic_array.length; i++) {
            HashMap<String,Object> data=new HashMap<String,Object>();
            data.put("pic",drawables[i]);
            data.put("name",pic_array[i]);
            // Fixed entries get an empty url because onItemClick handles indices 0 to 4 by
            // hard-coded cases instead.
            data.put("url","");
            module_model.add(data);
        }

        // Advertised entries are appended after the fixed ones, so their indices start at
        // pic_array.length and reach onItemClick's default branch.
        if(module_adverModel !=null){
            for (int i = 0; i < module_adverModel.getData().size(); i++) {
                HashMap<String,Object> data=new HashMap<String,Object>();
                data.put("pic", module_adverModel.getData().get(i).getImg());
                data.put("name", module_adverModel.getData().get(i).getName());
                data.put("url", module_adverModel.getData().get(i).getUrl());
                module_model.add(data);
            }
        }

        //每页8个，向上取整计算页数
        int t_pages= (module_model.size()+7)/8;

        // Page count is rounded up in groups of 8. Example: 5 fixed plus 6 advertised entries
        // gives (11+7)/8 = 2 pages, and an empty list gives 0 pages.
        gridlist=new ArrayList<GridView>();
        for(int i=0;i<t_pages;i++){
            GridView gridView=new GridView(getActivity());
            //去除底部黄线
            gridView.setSelector(new ColorDrawable(0));
            gridView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
            gridView.setNumColumns(4);
            // The page index stored as the tag is read back in onItemClick to turn a cell position
            // into a module_model index.
            gridView.setTag(i);
            gridView.setOnItemClickListener(this);
            ArrayList<HashMap<String, Object>> child_data=new ArrayList<HashMap<String,Object>>();
            // The bounds check lets the last page hold fewer than 8 cells; with 11 entries, page 1
            // gets indices 8 to 10.
            for(int j=0;j<8;j++){
                if(i*8+j < module_model.size())//判断是否越界
                {
                    child_data.add(module_model.get(i*8+j));
                }
            }
            HomepageModuleAdapter adapter=new HomepageModuleAdapter(getActivity(),child_data);
            gridView.setAdapter(adapter);
            gridlist.add(gridView);
        }
        HorizantalPagerAdapter adapter=new HorizantalPagerAdapter(gridlist);
        // Setting a new adapter swaps out the pages built by the earlier call.
        homepage_vp.setAdapter(adapter);
    }

    /**
     * Rebuilds the banner with one FIT_XY ImageView per advertised image and restarts playback
     * only if there was at least one; exceptions are swallowed like in initProduct.
     */
    protected void initBanner() {
        try{
            // The height is read only for the log line below.
            int ihight=homepage_ad_view.getLayoutParams().height;
            Log.e("广告轮播图的高","高="+ihight+"宽="+ Common.iWidthPixels);

            homepage_ad_view.stopPlay();//停止播放
            List<AdverModel.Data> mAdsData = top_adverModel.getData();
            if(mAdsData!=null && mAdsData.size()>0){
                homepage_ad_view.removeAllViews();
                for (int i = 0; i < mAdsData.size(); i++) {
                    AdverModel.Data model=mAdsData.get(i);
                    //添加视图
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(getActivity()).load(model.getImg()).into(imageView);
                    homepage_ad_view.addView(imageView);
                }

                homepage_ad_view.startPlay();
            }else{
                homepage_ad_view.removeAllViews();
            }
        }catch (Exception e){

        }

    }



    /**
     * The three requests run independently and may finish in any order; each success triggers only
     * its own rebuild message.
     */
    private void initData() {
        getTopAd();
        getModule();
        getProduct();

    }

    /**
     * Requests the product list with a token made by MD5 of "agent_id=…&mobile=…", the seconds
     * timestamp and Common.tianhanKey joined with no separator; the same time string is also sent
     * as a parameter.
     */
    private void getProduct() {
        try {
            String time= Long.toString(System.currentTimeMillis()/1000);
            String token= MD5.getMD5("agent_id="+ Common.iAgentId+"&mobile="+Common.iMyPhoneNumber+time+Common.tianhanKey);

            // Tagged with the fragment so its requests can be grouped by it; NO_CACHE sends every
            // call to the network.
            OkGo.<String>get(Common.BASEURL+"/api/v3/best")
                    .tag(this)
                    .cacheKey("commdityList")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("agent_id", Common.iAgentId)
                    .params("mobile", Common.iMyPhoneNumber)
                    .params("time", time)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // If parsing throws, no message is posted and the carousel keeps
                                // its previous cards.
                                homepage_product = gson.fromJson(response.body(), HomepageProductListBean.class);
                                System.out.println(response.body());
                                handler.sendEmptyMessage(SET_BOTTOM_AD);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            System.out.println("test point");
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            // A NoSuchAlgorithmException from MD5.getMD5 means the request is never sent.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the grid's advertised entries for position "23"; unlike getProduct, the token string
     * also includes "&position=" plus the position before the timestamp and key.
     */
    private void getModule() {
        String positon = "23";
        RequestParams params = new RequestParams();
        params.addBodyParameter("position", positon);
        params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("mobile", Common.iMyPhoneNumber);
        String time = Long.toString(System.currentTimeMillis() / 1000);
        System.out.println(time);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber + "&position=" + positon + time + Common.tianhanKey));
        AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+"/api/agentad/index", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                System.out.println("************-----------"+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // Skips the response once the fragment has no activity, which also keeps the Toast
                // below from getting a null context.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject obj=new JSONObject(info.result);
                    System.out.println(info.result);
                    int code = obj.getInt("code");
                    // Only code 1 is treated as success; any other code shows the server's msg,
                    // and a body that isn't JSON or lacks "code" ends in the JSONException branch
                    // with nothing updated.
                    if (code==1) {
                        module_adverModel = gson.fromJson(info.result, AdverModel.class);
                        handler.sendEmptyMessage(SET_MODULE_AD);
                    }else{
                        Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same request and token scheme as getModule, but for position "24", storing the result in
     * top_adverModel and posting SET_TOP_AD.
     */
    private void getTopAd() {
        String positon = "24";
        RequestParams params = new RequestParams();
        params.addBodyParameter("position", positon);
        params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("mobile", Common.iMyPhoneNumber);
        String time = Long.toString(System.currentTimeMillis() / 1000);
        System.out.println(time);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token", AppUtils.md5("agent_id=" + Common.iAgentId + "&mobile=" + Common.iMyPhoneNumber + "&position=" + positon + time + Common.tianhanKey));
        AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+"/api/agentad/index", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                System.out.println("************-----------"+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject obj=new JSONObject(info.result);
                    System.out.println(info.result);
                    int code = obj.getInt("code");

                    if (code==1) {
                        top_adverModel = gson.fromJson(info.result, AdverModel.class);
                        handler.sendEmptyMessage(SET_TOP_AD);
                    }else{
                        Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Carousel item clicks go to onClick(int); the grid cells get their listener in initModule
     * instead.
     */
    private void initListener() {
        flow_charge.setOnClickListener(this);
        shipin_charge.setOnClickListener(this);
        to_shipin.setOnClickListener(this);
        homepage_product_sv.setOnItemClickListener(this);
    }

    /**
     * Sets up gson, res and inflater, which every later step uses, and ends with initModule so the
     * fixed entries show before any advertised ones arrive.
     */
    private void initView() {
        gson = new Gson();
        res=getResources();
        inflater=LayoutInflater.from(getActivity());
        //banner
        homepage_ad_view =(AbSlidingPlayView) mother_view.findViewById(R.id.homepage_ad_view);
        homepage_ad_view.setNavHorizontalGravity(Gravity.CENTER);
        //产品列表
        homepage_product_sv=(AbSlidingPlayView)mother_view.findViewById(R.id.homepage_product_sv);
        homepage_product_sv.setNavHorizontalGravity(Gravity.CENTER);

        homepage_vp=(ViewPager)mother_view.findViewById(R.id.homepage_vp);
        flow_charge = mother_view.findViewById(R.id.flow_charge);
        shipin_charge = mother_view.findViewById(R.id.shipin_charge);
        to_shipin = mother_view.findViewById(R.id.to_shipin);
        flow_charge.setVisibility(View.GONE);
        shipin_charge.setVisibility(View.GONE);
        to_shipin.setVisibility(View.GONE);

        initModule();
    }


    @Override
    public void onClick(View view) {
        // to_shipin has a listener but no case here, so clicks on it do nothing.
        switch(view.getId()){
            case R.id.flow_charge:
                Intent i=new Intent(getActivity(),ChargeBalanceActivity.class);
                // The charge_type extra of 1 is the only difference from the shipin_charge case,
                // which starts the same activity with no extra.
                i.putExtra("charge_type",1);
                startActivity(i);
                break;
            case R.id.shipin_charge:
                Intent i1=new Intent(getActivity(),ChargeBalanceActivity.class );
                startActivity(i1);

                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Converts the cell to a module_model index; for example, tag 1 and position 2 give index
        // 10.
        int page=(int)adapterView.getTag();
        // Indices 0 to 4 are the fixed entries with hard-coded targets; cases 0 and 1 start the
        // same screens as the flow_charge and shipin_charge buttons.
        switch(page*8+i){
            case 0://流量充值
                Intent i1=new Intent(getActivity(),ChargeBalanceActivity.class);
                i1.putExtra("charge_type",1);
                startActivity(i1);
                break;
            case 1://视频充值
                Intent i2=new Intent(getActivity(),ChargeBalanceActivity.class);
                startActivity(i2);
                break;
            case 2://视频版面
                Intent i3=new Intent(getActivity(),videoPageActivity.class);
                i3.putExtra("show_button",true);
                startActivity(i3);
                break;
            case 3://签到
                Intent i4=new Intent(getActivity(),BrowserActivity.class);
                i4.putExtra("url","https://static.app-host.example/valrotec/sign.html"+"?mobile="+ Common.iMyPhoneNumber+"&uid="+Common.iUID+"&agent_id="+ Common.iAgentId);
                // The browser title comes from the fixed entry name at the same index.
                i4.putExtra("title",(String)module_model.get(3).get("name"));
                startActivity(i4);
                break;
            case 4://抽奖
                Intent i5=new Intent(getActivity(),BrowserActivity.class);
                i5.putExtra("url","https://static.app-host.example/valrotec/prize.html"+"?mobile="+ Common.iMyPhoneNumber+"&uid="+Common.iUID+"&agent_id="+ Common.iAgentId);
                i5.putExtra("title",(String)module_model.get(4).get("name"));
                startActivity(i5);
                break;
            default:
                //跳到网页
                String url=(String)module_model.get(page*8+i).get("url");
                if(url == null || url.equals("")){

                }else{
                    Intent i6=new Intent(getActivity(),BrowserActivity.class);
                    // The user's mobile, uid and agent_id are appended to the entry url as query
                    // parameters, the same three values the fixed web entries send.
                    i6.putExtra("url",url+"?mobile="+ Common.iMyPhoneNumber+"&uid="+Common.iUID+"&agent_id="+ Common.iAgentId);
                    i6.putExtra("title",(String)module_model.get(page*8+i).get("name"));
                    startActivity(i6);
                }
                break;
        }
    }

    //特色商品点击
    @Override
    public void onClick(int position) {
        // position indexes homepage_product's data list; a null entry at that position starts
        // nothing.
        Intent intent=new Intent(getActivity(),V3SpecialCommdityDetailActivity.class);
        HomepageProductListBean.DataDetail goodsData=homepage_product.getData().get(position);
        if(goodsData!=null){
            intent.putExtra("id", goodsData.getId());
            startActivity(intent);
        }
    }
}
