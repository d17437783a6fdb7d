/*
 * Shows a strip of time-slot labels above a ViewPager, with one DDQFragment page per slot, and
 * keeps the strip and the pager on the same slot. onCreate looks up the views, then getSpecialTime
 * fetches the slot list; its HTTP callback posts the parsed bean to mHandler, which builds the
 * pages and labels and then selects the slot that has most recently started. Label clicks,
 * snapping of the horizontal scroll view and pager swipes each set every label to 10sp, enlarge
 * the chosen one to 15sp and move the other control to match. Other methods request goods details
 * or an exchange, signing each request with an MD5 token built from the agent id, a seconds
 * timestamp and a key.
 */
package com.valrotec;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.bean.CommdityDetailBean;
import com.valrotec.bean.DdqstimeBean;
import com.valrotec.bean.ExchangeBean;
import com.valrotec.fragment.DDQFragment;
import com.valrotec.ui.ScrollListenerHorizontalScrollView;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own click events (back button, detail and buy views, slot labels) and ViewPager
 * page changes, so onClick and onPageSelected are the shared entry points for keeping strip and
 * pager in step.
 */
@SuppressLint("ResourceAsColor")
public class DDQActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager dongdongqiang_vp;
	/**
	 * One DDQFragment per slot, in server order, so page index p matches the label at text_views
	 * index p + 2.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Formats a slot start time as hour:minute for the label's first line.
	 */
	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	private ImageButton btn_back;
	private LinearLayout dongqiang_container;
	private ScrollListenerHorizontalScrollView dongdongqiang_hsl;
	private Resources resources;
	/**
	 * Slot labels with two blank padding labels at each end; the label for page p is at index p +
	 * 2. Stays null until message 3 is handled, so the listeners that loop over it rely on that
	 * having happened.
	 */
	protected ArrayList<TextView> text_views;
	/**
	 * Pixel width of one label, a fifth of the screen, so five labels fill the strip exactly.
	 */
	private int width;
	private CommdityDetailBean commdityDetailBean;
	private String url;
	private AlertDialog show;
	/**
	 * Index of the last slot whose start time is already past, or 0 if none has started; message 6
	 * selects it.
	 */
	private int current_time;
	private int id;
	private BigDecimal discount;
	/**
	 * Runs the steps posted by the request callbacks: 3 builds pages and labels from the slot
	 * list, 4 opens the item web page after an exchange, 6 selects the current slot, 7 shows the
	 * tenths digit of a countdown.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		private ArrayList<String> result;
		private int mills;
		private long seconds;
		private FragmentAdapter mFragmentAdapter;
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 活动详情
			case 3:
				DdqstimeBean ddqBean = (DdqstimeBean) msg.obj;
				if(ddqBean!=null){
				result = new ArrayList<String>();
				// Two blank labels in front let the first real slot sit in the middle of the five
				// visible positions when the strip is scrolled to 0.
				result.add("");
				result.add("");
				ArrayList<DdqstimeBean.Data> list = ddqBean.getData().getData();
				int list_size = list.size();
				for(int i = 0;i<list_size;i++){
					DdqstimeBean.Data data = list.get(i);
					String status = "";
					// Picks the second line of the label from the slot's is_start value: 1 and 2
					// each have their own string, and every other value falls back to a third
					// string.
					switch (data.getIs_start()) {
					case 1:
						status = resources.getString(R.string.wkq);
						break;
					case 2:
						status = resources.getString(R.string.ykq);
						break;
					default:
						status = resources.getString(R.string.zzfq);
						break;
					}
					// The server sends start times in seconds; multiplying by 1000L gives
					// milliseconds as a long. For example, 1500000000 becomes 1500000000000.
					Date ddqdate = new Date(data.getDdqstime()*1000L);
					Date now = new Date();
					// Later slots overwrite earlier ones, so with a list ordered by start time the
					// result is the latest slot that has already begun.
					if(now.after(ddqdate)){
						// 获得想要的第几个作为当前活动id"
						current_time = i;
					}
					String ddqtime = format.format(ddqdate);
					result.add(ddqtime+"\n"+status);
					mFragmentList.add(new DDQFragment(data.getDdqstime()*1000L));
				}
				mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),mFragmentList);
				dongdongqiang_vp.setAdapter(mFragmentAdapter);
				// Starts on page 0; message 6, posted below, moves to the current slot once the
				// labels exist.
				dongdongqiang_vp.setCurrentItem(0);
				
				// Two trailing blanks let the last slot also be centred when the strip is scrolled
				// to its end.
				result.add("");
				result.add("");
				int size = result.size();
				text_views = new ArrayList<TextView>();
				for(int i = 0;i<size;i++){
					TextView text = new TextView(DDQActivity.this);
					text.setTextSize(10);
					text.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
					text.setGravity(Gravity.CENTER);
					text.setTextColor(resources.getColor(R.color.white));
					// The tag holds the label's index in text_views; onClick subtracts 2 to get
					// the page index.
					text.setTag(i);
					text.setText(result.get(i));
					text_views.add(text);
					dongqiang_container.addView(text);
					text.setOnClickListener(DDQActivity.this);
					
				}
				// Queued as a separate message so the click in case 6 runs after all labels have
				// been added to the container.
				mHandler.sendEmptyMessage(6);
				}
				break;
			case 4:
				ExchangeBean obj = (ExchangeBean) msg.obj;
				Intent intent = new Intent(DDQActivity.this, TaobaoWebViewActivity.class);
				intent.putExtra("url", commdityDetailBean.getData().getItemsurl());
				startActivity(intent);
				show.dismiss();
				break;
			case 6://选中当前时间对应的场次（前面有两个空白占位）
				// Skips the two leading blanks. For example, current_time 3 clicks label 5, which
				// shows page 3.
				text_views.get(current_time+2).performClick();
				break;
			case 7://更新毫秒倒计时
				// Wraps a countdown digit that has gone below 0 back to 9.
				if(mills<0)mills = 9;
				countdown_mill.setText(mills+"");
				break;
			default:
				break;
			}
			return false;
		}

	});
	private TextView countdown_hour;
	private TextView countdown_minute;
	private TextView countdown_second;
	private TextView countdown_mill;

	// 获取所有场次时间
	private void getSpecialTime() {
		try {
			// The timestamp is in whole seconds and is sent both as a parameter and inside the MD5
			// token, so the two must match.
			String time = Long.toString(System.currentTimeMillis() / 1000);
			String token = MD5.getMD5("agent_id=" + Common.iAgentId + time
					+ Common.iKey);

			OkGo.<String> get(Common.BASEURL + "/api/v1/ddqtime").tag(this)// 请求的tag
					.cacheKey("ddqtime")// 设置当前请求的缓存key,建议每个不同功能的请求设置一个
					.cacheMode(CacheMode.NO_CACHE)// 缓存模式，详细请看缓存介绍
					.params("agent_id", Common.iAgentId)// 请求的参数
					.params("time", time).params("token", token)
					.execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							String body = response.body();

							try {
								JSONObject bodyJson = new JSONObject(body);
								// 返回的状态码
								String code = bodyJson.getString("code");
								// Only the status "000000" is treated as success; any other code
								// shows the server's msg text as a toast.
								if (code.equals("000000")) {
									
									Gson gson = new Gson();
									DdqstimeBean ddqBean = gson.fromJson(
											body, DdqstimeBean.class);
								
									// The parsed bean is handed to mHandler as message 3, which
									// builds the pages and labels.
									mHandler.obtainMessage(3,
											ddqBean).sendToTarget();

								} else {
									String msg = bodyJson.getString("msg");
									Toast.makeText(DDQActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							String s = response.body();
						}
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回到详情页
	 * 
	 * @param url
	 */

	private void skiptoTaobao(String url) {
		/**
		 * 1.检查手机是否有淘宝客户端 2.如果有，则进入淘宝客户端，如果没有，则在内部打开一个webview来访问url
		 */
		if (checkPackage("")) {
			// An empty url starts nothing. When checkPackage returns false, the else branch opens
			// the url in TaobaoWebViewActivity instead.
			if (!url.equals("")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				intent.setClassName("",
						"com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(DDQActivity.this,
					TaobaoWebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	// 兑换产品
	private void exchangeCommdity() {
		try {
			// The exchange token also signs goods_id and mobile, in the same order as the
			// parameters sent with the request.
			final String time = Long.toString(System.currentTimeMillis() / 1000);
			String token = MD5.getMD5("agent_id=" + Common.iAgentId
					+ "&goods_id=" + id + "&mobile=" + Common.iMyPhoneNumber
					+ time + Common.iKey);

			OkGo.<String> post(Common.BASEURL + "/api/v1/exchange").tag(this)// 请求的tag
					.cacheKey("commdityList")// 设置当前请求的缓存key,建议每个不同功能的请求设置一个
					.cacheMode(CacheMode.NO_CACHE)// 缓存模式，详细请看缓存介绍
					.params("agent_id", Common.iAgentId)// 请求的参数
					.params("time", time)
					.params("mobile", Common.iMyPhoneNumber)
					.params("goods_id", id).params("token", token)
					.execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							try {
								// 返回的数据
								String body = response.body();
								JSONObject jsonObj = new JSONObject(
										body);
								String code = jsonObj.optString("code");
								String msg = jsonObj.optString("msg");
								// On success, message 4 opens the item page. A code equal to ""
								// shows the single-button dialog, and any other code shows msg as
								// a toast.
								if (code.equals("000000")) {
									// 解析json
									Gson gson = new Gson();
									ExchangeBean exchangeBean = gson.fromJson(body, ExchangeBean.class);
									// 将得到的exchangeBean发送出去
									mHandler.obtainMessage(4,exchangeBean).sendToTarget();
								} else {
									if (code.equals("")) {
										setAlertDialog(code,msg);

									} else {
										Toast.makeText(DDQActivity.this, msg,
												Toast.LENGTH_SHORT).show();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							String s = response.body();
						}
					});

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给控件设置AlertDialog
	 * 
	 * @param code
	 *            错误码
	 * @param msg
	 *            错误消息
	 */
	private void setAlertDialog(String code, String msg) {

		// Either shows a one-button dialog whose button opens the item page, or a two-button
		// dialog whose confirm button runs exchangeCommdity. Both variants store the dialog in
		// show so later code can dismiss it.
		if (code.equals("")) {
			View inflate = LayoutInflater.from(DDQActivity.this).inflate(
					R.layout.alertdialog_layout, null);
			show = new AlertDialog.Builder(DDQActivity.this,
					R.style.dialogBase).setView(inflate).show();
			
			Button cancelBtn = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
			Button sureBtn = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
			TextView titleTv = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
			TextView remarkTv = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
			
			titleTv.setText(msg);
			
			// Hides the remark line and the cancel button, leaving only the title and the confirm
			// button.
			remarkTv.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);

			sureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DDQActivity.this, TaobaoWebViewActivity.class);
					// Reads the item URL from commdityDetailBean, so that bean must already be set
					// before this button is pressed.
					intent.putExtra("url", commdityDetailBean.getData().getItemsurl());
					startActivity(intent);
					show.dismiss();
				}
			});
		} else {
			View inflate = LayoutInflater.from(DDQActivity.this).inflate(
					R.layout.alertdialog_layout, null);
			show = new AlertDialog.Builder(DDQActivity.this,
					R.style.dialogBase).setView(inflate).show();
			
			Button cancelBtn = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
			Button sureBtn = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
			TextView titleTv = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
			TextView view = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
			
			// The title text is discount written twice.
			titleTv.setText(""+this.discount+""+this.discount+"");
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					show.dismiss();
				}
			});

			
			sureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no stored phone number the exchange is not sent and the dialog stays
					// open.
					if(Common.iMyPhoneNumber==null||"".equals(Common.iMyPhoneNumber)){
						return;
					}
					exchangeCommdity();
					show.dismiss();
					
				}
			});
		}
	}

	private void initData() {
		// 获取所有活动、
		getSpecialTime();
	}

	private void initView() {
		dongdongqiang_vp = (ViewPager) findViewById(R.id.dongdongqiang_vp);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		/*
		 * 通过屏幕的size
		 */
		resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;

		// For example, a 1080-pixel-wide screen gives width 216.
		width = dm.widthPixels/5;

		Log.e("scroll", width + "");

		dongqiang_container = (LinearLayout) findViewById(R.id.dongqiang_container);
		dongdongqiang_hsl = (ScrollListenerHorizontalScrollView) findViewById(R.id.dongdongqiang_hsl);
		// 设置一个handler给控件
		dongdongqiang_hsl.setHandler(mHandler);
		// When scrolling stops, snaps the strip to a whole multiple of width, then highlights and
		// shows the slot now at the centre.
		dongdongqiang_hsl.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
						if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
							int current = dongdongqiang_hsl.getScrollX();
							// Rounds to the nearest label boundary. With width 216, scrollX 300
							// (remainder 84, under 108) snaps back to 216, and scrollX 350
							// (remainder 134) snaps forward to 432.
							if ((current % width) >= (width / 2)) {
								dongdongqiang_hsl.scrollTo(width + current
										- current % width, 0);
							} else {
								dongdongqiang_hsl.scrollTo(
										current - current % width, 0);
							}

							for (TextView textView : text_views) {
								textView.setTextSize(10);
							}
							// After snapping, scrollX / width is the index of the leftmost visible
							// label, which is also the page index, because the centred label is at
							// index pos + 2.
							int pos = dongdongqiang_hsl.getScrollX() / width;
							text_views.get(pos + 2).setTextSize(15);
							dongdongqiang_vp.setCurrentItem(pos);
						}
					}
				});
	}

	

	private void getCommdityDetail(String id) {

		try {
			String time = Long.toString(System.currentTimeMillis() / 1000);
			String token = MD5.getMD5("agent_id=" + Common.iAgentId + time
					+ Common.iKey);

			OkGo.<String> get(Common.BASEURL + "/api/v1/goods/" + id)
					.tag(this)// 请求的tag
					.cacheKey("commdityList")// 设置当前请求的缓存key,建议每个不同功能的请求设置一个
					.cacheMode(CacheMode.NO_CACHE)// 缓存模式，详细请看缓存介绍
					.params("agent_id", Common.iAgentId)// 请求的参数
					.params("time", time).params("token", token)
					.execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							String body = response.body();

							try {
								JSONObject bodyJson = new JSONObject(
										body);
								// 返回的状态码
								String code = bodyJson.getString("code");
								if (code.equals("000000")) {
									Gson gson = new Gson();
									CommdityDetailBean commdityBean = gson
											.fromJson(body,
													CommdityDetailBean.class);

									mHandler.obtainMessage(3,
											commdityBean).sendToTarget();

								} else {
									// On a non-success code, shows msg in a dialog that cannot be
									// cancelled; its only button dismisses the dialog and closes
									// the activity.
									String msg = bodyJson.getString("msg");
									View inflate = LayoutInflater.from(DDQActivity.this)
											.inflate(R.layout.alertdialog_layout, null);
									
									show =  new AlertDialog.Builder(
											DDQActivity.this, R.style.dialogBase).setView(inflate).setCancelable(false).show();
									
									Button cancelBtn = (Button) inflate.findViewById(R.id.alertdialog_layout_cancel_btn);
									Button sureBtn = (Button) inflate.findViewById(R.id.alertdialog_layout_sure_btn);
									TextView titleTv = (TextView) inflate.findViewById(R.id.alertdialog_layout_title_tv);
									TextView remarkTv = (TextView) inflate.findViewById(R.id.alertdialog_layout_remark_tv);
									
									titleTv.setText(msg);
									
									remarkTv.setVisibility(View.GONE);
									cancelBtn.setVisibility(View.GONE);
									
									sureBtn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											show.dismiss();
											finish();
										}
									});
									
	
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							String s = response.body();
						}
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dongdongqiang);
		initView();
		initListener();
		initData();
	}


	private void initListener() {
		dongdongqiang_vp.setOnPageChangeListener(this);
		btn_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			DDQActivity.this.finish();
			break;
		case R.id.commdity_detail_check_detail_tv:
			skiptoTaobao(url);
			break;
		case R.id.commdity_detail_buy_tv:
			setAlertDialog("","");
			break;
		default:
			// Blank padding labels have empty text and are ignored, so only real slots respond to
			// a click.
			if(!((TextView) v).getText().toString().equals("")){
				for (TextView textView : text_views) {
					textView.setTextSize(10);
				}
				// Converts the label index to a page index. For example, tag 4 gives page 2, and
				// the strip scrolls to 2 × width so that label 4 sits in the centre.
				int pos = (Integer) v.getTag() - 2;
				((TextView) v).setTextSize(15);
				// 滚动到上面去
				dongdongqiang_hsl.scrollTo(width * pos, 0);
				// If this changes the page, the ViewPager also calls onPageSelected, which repeats
				// the highlight and scroll for the same slot.
				dongdongqiang_vp.setCurrentItem(pos);
			}
			
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		
		for (TextView textView : text_views) {
			textView.setTextSize(10);
		}
		pos += 2;
		text_views.get(pos).setTextSize(15);
		// 滚动到上面去
		dongdongqiang_hsl.scrollTo(width * (pos - 2), 0);
	}

	
	
	/**
	 * Returns true only when the package manager finds the given package name, including
	 * uninstalled packages. A null or empty name returns false without querying.
	 */
	public boolean checkPackage(String uri) {
		if (uri == null || "".equals(uri))
			return false;
		try {
			getPackageManager().getApplicationInfo(uri,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
