/*
 * Lists the user's cards of one kind, chosen by the card_type extra, and loads them from the
 * server one page at a time into the data list. Pulling down clears the list and reloads page 1,
 * and pulling up appends the next page. current_page is rolled back whenever a page fails. Tapping
 * a card with status 1 opens a reused dialog that takes a phone number and sends a recharge
 * request, and the list then reloads from page 1. Every list update reaches the adapter through
 * the handler's INIT_LIST message.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.adapter.CardListAdapter;
import com.valrotec.bean.CardDataBean;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.ArrayList;

public class MyCardActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2 {
	private View btn_back,dialog_cancel_btn,dialog_yes_btn,my_card_button;
	/**
	 * The message code posted once new rows have been added to data.
	 */
	private final static int INIT_LIST = 100;
	private ViewSwitcher my_card_vs;
	private TextView my_card_tips,my_card_title,my_card_null_tips;
	private Gson gson;
	private Dialog dialog_activate_card;
	private int card_type;
	private EditText phone_input;
	private CardListAdapter adapter;
	private PullToRefreshScrollView my_card_scroll;
	private ListView my_card_list;
	/**
	 * Passes data to the adapter, or replaces the scroll view with the empty view when no rows are
	 * held at all. Both paths end the pull-to-refresh spinner. Because data builds up across
	 * pages, an empty later page still leaves the list showing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_LIST:
				if(data.size()!=0){
					adapter.setmList(data);
				}else{
					my_card_scroll.setVisibility(View.GONE);
					findViewById(R.id.my_card_view).setVisibility(View.VISIBLE);
				}
				my_card_scroll.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The last page requested; paging starts at 1.
	 */
	private int current_page=1;
	/**
	 * Holds every loaded page in order. It is cleared before each reload from page 1 and indexed
	 * by list position in onItemClick and activateCard.
	 */
	private ArrayList<CardDataBean.CardData> data=new ArrayList<CardDataBean.CardData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);
		initView();
		initListener();
		initData();
	}
	private void initData() {
		queryCardList(current_page);
	}
	
	private void queryCardList(int page) {
		String act="";
		String url="";
		// card_type selects both the endpoint and the act name, and the act name also goes into
		// the token.
		switch (card_type) {
			case 0:
				act="getUserVideoCard";
				url="/api/video_card/query";
				break;
			case 1:
				act="getUserFlowrate";
				url="/api/flowrate/query";
				break;
		}
		RequestParams params=new RequestParams();
		params.addBodyParameter("act", act);
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("page", page+"");
		String time = Long.toString(System.currentTimeMillis() / 1000);
		System.out.println(time );
		params.addBodyParameter("time", time);
		// Signed like the other calls: act, agent_id, page and uid in alphabetical order, then the
		// seconds and the key. For example, act=getUserVideoCard&agent_id=7&page=2&uid=5 is
		// followed directly by the timestamp.
		params.addBodyParameter("token", 
					AppUtils.md5("act="+act+"&agent_id="+Common.iAgentId+"&page="+page+"&uid="+Common.iUID+time+Common.tianhanKey));
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				// Steps back so the next pull-up asks for the same page again. A pull-up from page
				// 2 requests 3; if that fails, current_page returns to 2 and the next pull-up
				// requests 3 again. A failed page 1 leaves 0, so the next pull-up asks for page 1.
				current_page=page-1;
				my_card_scroll.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					CardDataBean card_data=gson.fromJson(arg0.result, CardDataBean.class);
					// The code is compared as a string. On 3000 the new rows are appended after
					// those already held.
					if(card_data.getCode().equals("3000")){
						data.addAll(card_data.getData().getData());
						handler.sendEmptyMessage(INIT_LIST);
					}else{
						Toast.makeText(MyCardActivity.this, card_data.getMsg(), Toast.LENGTH_SHORT).show();
						current_page=page-1;
						my_card_scroll.onRefreshComplete();
					}
				} catch (Exception e) {
					// A body that Gson cannot map, or one with no code or data, is only logged.
					e.printStackTrace();
				}
			}
		});
	}

	private void initListener() {
		btn_back.setOnClickListener(this);
		my_card_list.setOnItemClickListener(this);
		my_card_scroll.setOnRefreshListener(this);
		my_card_button.setOnClickListener(this);
	}
	private void initView() {
		gson=new Gson();
		my_card_tips=(TextView) findViewById(R.id.my_card_tips);
		my_card_title=(TextView) findViewById(R.id.my_card_title);
		my_card_button=findViewById(R.id.my_card_button);
		my_card_null_tips=(TextView) findViewById(R.id.my_card_null_tips);
		// A missing extra falls back to 0, the video-card texts.
		card_type=getIntent().getIntExtra("card_type", 0);
		switch (card_type) {
		case 0://视频卡
			my_card_title.setText(R.string.video_card);
			my_card_tips.setText(R.string.video_tips);
			my_card_null_tips.setText(R.string.video__null_hint);
			break;
		case 1://电话卡
			my_card_title.setText(R.string.phone_flow);
			my_card_tips.setText(R.string.card_tips);
			my_card_null_tips.setText(R.string.card__null_hint);
			break;
		}
		btn_back = findViewById(R.id.btn_back);
		my_card_list=(ListView) findViewById(R.id.my_card_list);
		adapter=new CardListAdapter(data, this);
		my_card_list.setAdapter(adapter);
		my_card_scroll=(PullToRefreshScrollView) findViewById(R.id.my_card_scroll);
		// BOTH turns on pull-down refresh and pull-up paging, which reach the OnRefreshListener2
		// callbacks below.
		my_card_scroll.setMode(PullToRefreshBase.Mode.BOTH);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.btn_back:
			finish();
			break;
		//充值
		case R.id.my_card_button:
			Intent intent=new Intent();
			intent.putExtra("charge_type", 0);
			intent.setClass(this,ChongZhiActivity.class);
			startActivity(intent);
			break;
		//取消按钮
		case R.id.dialog_cancel_btn:
			dialog_activate_card.dismiss();
			break;
		//确定按钮
		case R.id.dialog_yes_btn:
			// The tag is the list position that onItemClick stored. The dialog closes right after
			// this call, whether or not the number was accepted.
			activateCard((Integer)v.getTag());
			dialog_activate_card.dismiss();
			break;
		}
	}
	private void activateCard(int position) {
		String mobile=phone_input.getText().toString();
		// Only the length is checked. Any 11 characters pass; anything else shows a toast and
		// sends nothing.
		if(mobile.length()==11){
			int id=data.get(position).getId();
			String url="";
			switch (card_type) {
			case 0:
				// Recharge uses the same endpoint as the list query and is told apart by
				// act=recharge.
				url="/api/video_card/query";
				break;
			case 1:
				url="/api/flowrate/query";
				break;
			}
			RequestParams params=new RequestParams();
			params.addBodyParameter("act", "recharge");
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("id", id+"");
			params.addBodyParameter("agent_id", Common.iAgentId);
			params.addBodyParameter("uid", Common.iUID);
			String time = Long.toString(System.currentTimeMillis() / 1000);
			System.out.println(time );
			params.addBodyParameter("time", time);
			// The token covers act, agent_id, id, mobile and uid in alphabetical order, followed
			// by the time and the key.
			params.addBodyParameter("token", 
						AppUtils.md5("act=recharge&agent_id="+Common.iAgentId+"&id="+id+"&mobile="+mobile+"&uid="+Common.iUID+time+Common.tianhanKey));
			AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+url, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(MyCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						CardDataBean card_data=gson.fromJson(arg0.result, CardDataBean.class);
						// The server's message is shown on success and on failure alike.
						Toast.makeText(MyCardActivity.this, card_data.getMsg(), Toast.LENGTH_SHORT).show();
						if(card_data.getCode().equals("3000")){
							// On success the list is rebuilt from page 1 so the card's new status
							// shows.
							current_page=1;
							data.clear();
							queryCardList(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else
			Toast.makeText(MyCardActivity.this, R.string.bangding_7, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Only cards with status 1 open the dialog; taps on other cards do nothing.
		if(data.get(arg2).getStatus()==1){
			// The dialog, phone_input and both buttons are built on the first tap and reused
			// afterwards, so text typed earlier stays in the field.
			if(dialog_activate_card==null){
				dialog_activate_card=new Dialog(this, R.style.dialogBase);
				dialog_activate_card.setContentView(R.layout.dialog_activate_card);
				TextView alertdialog_layout_title_tv = (TextView) dialog_activate_card.findViewById(R.id.alertdialog_layout_title_tv);
				TextView dialog_content = (TextView) dialog_activate_card.findViewById(R.id.dialog_content);
				TextView phone_hint = (TextView) dialog_activate_card.findViewById(R.id.phone_hint);
				phone_input=(EditText) dialog_activate_card.findViewById(R.id.phone_input);
				switch (card_type) {
				case 0:
					alertdialog_layout_title_tv.setText(R.string.jihuo_dialog_title);
					dialog_content.setText(R.string.video_dialog_content);
					phone_hint.setText(R.string.member_phone);
					break;
				case 1:
					alertdialog_layout_title_tv.setText(R.string.chongzhi_dialog_title);
					dialog_content.setText(R.string.card_dialog_content);
					phone_hint.setText(R.string.phone);
					break;
				}
				dialog_cancel_btn = (View) dialog_activate_card.findViewById(R.id.dialog_cancel_btn);
				dialog_yes_btn = (View) dialog_activate_card.findViewById(R.id.dialog_yes_btn);
				dialog_cancel_btn.setOnClickListener(this);
				dialog_yes_btn.setOnClickListener(this);
			}
			// Reset on every tap so that confirming acts on the card tapped last.
			dialog_yes_btn.setTag(arg2);
			dialog_activate_card.show();
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing data first makes the reloaded page replace the list instead of extending it. If
		// the request fails, the rollback leaves current_page at 0.
		current_page=1;
		data.clear();
		queryCardList(1);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Incremented before the request; the failure paths undo the increment.
		current_page++;
		queryCardList(current_page);
	}
	
}
