/*
 * The mode comes from the intent, and it picks the API path, the list action and which input area
 * is visible. queryPackages fills the parallel cards list and an adapter built from a synthetic
 * JSON object. onItemClick then reads cards at the clicked position and sends a recharge for that
 * card. Both requests go through signed, which adds the agent id, a timestamp and an MD5 token. A
 * successful recharge calls queryPackages again, so the used card drops out of the list.
 */
package com.valrotec.activity;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrotec.Common;
import com.valrotec.adapter.ChargePackageAdapter;
import com.valrotec.bean.CardDataBean;
import com.valrotec.bean.FlowratePackageBean;
import com.valrotec.bean.VideoPackageBean;
import com.valrotec.utils.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import org.json.JSONObject;

/**
 * 流量充值（"charge_type" 1）或视频会员充值（没有或 0）：列出用户未使用的流量卡 / 视频卡作为可充的套餐，
 * 输入手机号后点一个套餐，就用这张卡给该号码充值，提示服务器的答复，成功后重新列出。
 * 流量套餐在号码是 11 位时才显示为可充。卡的查询和充值即 MyCardActivity 用的卡接口。
 */
public class ChargeBalanceActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * 1 selects flow recharge; any other value, including the missing default 0, selects video.
	 */
	private int charge_type;
	/**
	 * The same endpoint path serves both listing and recharging; only the act parameter differs.
	 */
	private String url;
	/**
	 * Act name for the listing call, which depends on the mode.
	 */
	private String listAct;
	private EditText mobile_et;
	private ListView packages_lv;
	private ChargePackageAdapter adapter;
	/** 与列表同序的卡，点套餐时取卡号 */
	private final ArrayList<CardDataBean.CardData> cards = new ArrayList<CardDataBean.CardData>();
	private final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_balance);
		charge_type = getIntent().getIntExtra("charge_type", 0);
		TextView title = (TextView) findViewById(R.id.balance_title);
		if (charge_type == 1) {
			title.setText(R.string.flow_charge);
			url = "/api/flowrate/query";
			listAct = "getUserFlowrate";
			findViewById(R.id.shipin_area).setVisibility(View.GONE);
			mobile_et = (EditText) findViewById(R.id.liuliang_mobile);
		} else {
			title.setText(R.string.video_purchase);
			url = "/api/video_card/query";
			listAct = "getUserVideoCard";
			findViewById(R.id.liuliang_area).setVisibility(View.GONE);
			mobile_et = (EditText) findViewById(R.id.shipin_mobile);
		}
		// Prefilled with the stored phone number; the watcher is attached after this, so the
		// prefill does not trigger it.
		mobile_et.setText(Common.iMyPhoneNumber);
		mobile_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// adapter stays null until the first list reply arrives, so edits made before then
				// only take effect when the list is built.
				if (adapter != null) {
					adapter.setChargable(isMobile());
					adapter.notifyDataSetChanged();
				}
			}
		});
		packages_lv = (ListView) findViewById(R.id.balance_packages_lv);
		packages_lv.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		queryPackages();
	}

	/**
	 * Checks length only, after trimming the ends: "13800138000" passes, while "138 0013 8000" has
	 * 13 characters and fails. Digits are not checked.
	 */
	private boolean isMobile() {
		return mobile_et.getText().toString().trim().length() == 11;
	}

	private RequestParams signed(String act, String... kv) {
		// kv: 除 act、agent_id 外的参数，按字母顺序成对给出
		RequestParams params = new RequestParams();
		// The signature string starts with act and agent_id and then gets each extra pair in the
		// order given. For example signed("recharge", "id", "7", "mobile", "13800138000", "uid",
		// "U") signs "act=recharge&agent_id=A&id=7&mobile=13800138000&uid=U".
		StringBuilder sign = new StringBuilder("act=" + act + "&agent_id=" + Common.iAgentId);
		params.addBodyParameter("act", act);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// kv must have an even length; an odd count throws ArrayIndexOutOfBoundsException on kv[i
		// + 1].
		for (int i = 0; i < kv.length; i += 2) {
			params.addBodyParameter(kv[i], kv[i + 1]);
			sign.append('&').append(kv[i]).append('=').append(kv[i + 1]);
		}
		// Unix time in seconds. It is sent as its own parameter and also appended to the signed
		// string with no separator.
		String time = Long.toString(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time", time);
		// The token is the MD5 of the signed string plus time plus Common.tianhanKey, so the
		// server can rebuild it from the same parameters.
		params.addBodyParameter("token", AppUtils.md5(sign + time + Common.tianhanKey));
		return params;
	}

	/** 列出未使用（status 1）的卡 */
	private void queryPackages() {
		// Only page 1 is requested, so cards beyond the first page never appear.
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + url,
				signed(listAct, "page", "1", "uid", Common.iUID), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChargeBalanceActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						CardDataBean bean = gson.fromJson(info.result, CardDataBean.class);
						// Any code other than "3000" shows the server message and leaves the
						// current list and cards untouched.
						if (!bean.getCode().equals("3000")) {
							Toast.makeText(ChargeBalanceActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
							return;
						}
						// cards and info_list are filled in the same loop so that list position n
						// is always cards index n, which onItemClick depends on.
						cards.clear();
						JsonArray info_list = new JsonArray();
						for (CardDataBean.CardData card : bean.getData().getData()) {
							// Cards whose status is not 1 are skipped in both lists.
							if (card.getStatus() != 1) {
								continue;
							}
							cards.add(card);
							JsonObject item = new JsonObject();
							item.addProperty("name", card.getName_desc());
							// A flow item repeats name_desc as its desc; a video item shows
							// status_desc instead.
							item.addProperty("desc", charge_type == 1 ? card.getName_desc() : card.getStatus_desc());
							item.addProperty("remarks", getString(R.string.valid_until) + card.getValid_time());
							info_list.add(item);
						}
						JsonObject packages = new JsonObject();
						packages.add("info", info_list);
						// The synthetic {"info": [...]} object is parsed into the bean type that
						// matches the mode. Each call builds a new adapter, replacing the old one.
						if (charge_type == 1) {
							adapter = new ChargePackageAdapter(ChargeBalanceActivity.this,
									gson.fromJson(packages, FlowratePackageBean.FlowrateType.class));
						} else {
							adapter = new ChargePackageAdapter(ChargeBalanceActivity.this,
									gson.fromJson(packages, VideoPackageBean.VideoInfo.class));
						}
						adapter.setChargable(isMobile());
						packages_lv.setAdapter(adapter);
					}
				});
	}

	/** 用所点的卡给输入的号码充值 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Recharge is refused until the number has 11 characters, matching what the adapter shows
		// as chargeable.
		if (!isMobile()) {
			Toast.makeText(this, R.string.please_enter_mobile_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		String card_id = String.valueOf(cards.get(position).getId());
		String mobile = mobile_et.getText().toString().trim();
		AppUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + url,
				signed("recharge", "id", card_id, "mobile", mobile, "uid", Common.iUID), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChargeBalanceActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							// A missing "msg" or "code" key, or a body that is not JSON, throws
							// and lands in the catch, so no toast appears and the list is not
							// refreshed.
							JSONObject obj = new JSONObject(info.result);
							Toast.makeText(ChargeBalanceActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							// Only "3000" triggers the refresh; on any other code the server
							// message is shown and the list stays as it is.
							if (obj.getString("code").equals("3000")) {
								queryPackages();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
