/*
 * Runs the older dashboard screen. A ViewPager of fragments stays in step with a bottom
 * RadioGroup, and a ViewSwitcher swaps that bar for a dial keyboard bar. onCreate must run
 * initView, then initListener, then initData, because the listeners and the click handlers use
 * views and the DialFragment built in initView. initData starts a signed request for callback
 * numbers, which are written into system contacts on a worker thread, plus a user-info load and an
 * XML update check. The update check hands its result to the main thread through handler, using
 * fields that a worker thread writes and the handler reads.
 */
package com.valrotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.valrotec.Common;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.fragment.DialFragment;
import com.valrotec.mode.CallLineModel;
import com.valrotec.utils.AnalysisXML;
import com.valrotec.utils.AppUpdate;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;
import com.oemjiayin.commonValues.CommonValues;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, page changes and bottom-bar checks, so all three callbacks
 * below share dial_fragment and the pager.
 */
public class DashBoardActivityOld extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup bottom_bar_rg;
	private ViewSwitcher dashboard_vs;
	private RadioButton main_tab_dial;
	private ViewPager adshboard_vp;
	private TextView keyboard_txl,keyboard_change;
	private LinearLayout keyboard_dial;
	/**
	 * Order here fixes the page index: index 0 is the DialFragment and the rest follow the
	 * resource array, and onPageSelected and onCheckedChanged map indexes 0 to 4 to tabs.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private DialFragment dial_fragment;

	private FragmentAdapter adapter_adshboard_vp;
	
	/**
	 * Builds the pages by reflection from class names in R.array.fragments, skipping its first two
	 * entries; each name must be a Fragment with a public no-argument constructor. Any failure,
	 * such as an unknown class, is only printed, and the pages added before it are kept.
	 */
	public void initFragments() {
		 try
		 {
			 String[] fragment_names = getResources().getStringArray(R.array.fragments);
			 // the list is the new dashboard's: its homepage and dial pages give way to this one's DialFragment
			 this.fragments.add(new DialFragment());
			 // With an array of six names, copyOfRange from 2 to 6 yields the last four, giving
			 // five pages in all.
			 for(String fragment_name:Arrays.copyOfRange(fragment_names, 2, fragment_names.length))
			 {
				 Class c = Class.forName(fragment_name);
				 this.fragments.add((Fragment)c.newInstance());
			 }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		
	}
	/**
	 * Written by the update-check thread and read later by handler on the main thread: str holds
	 * the raw XML reply, _AnalysisXML its parser, and download the new APK URL.
	 */
	protected AnalysisXML _AnalysisXML;
	protected String download;
	protected String str;
	private String describe;
	/**
	 * Created during construction, so it runs on the main thread, where confirmUpdate may show its
	 * dialog; message 1000 carries the code parsed by updateAPK.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:

				String code = (String) msg.obj;
				// Only code "0" offers an update, and a null code ends here. The URL is stored
				// under key URL even when empty, but the dialog needs a non-empty one.
				if (code != null && code.equals("0")) {
					// 获取新版本下载地址
					download = _AnalysisXML.paramXml(str, "url");
					// 存储新版本下载地址
					SharedPreferences share = getSharedPreferences("VALROTEC", Context.MODE_PRIVATE);
					share.edit().putString("URL", download).commit();
					if (download != null && download.length() > 0) {
						confirmUpdate();
					}
				}
				break;
			}
		};
	};
	/**
	 * Shows a non-cancelable horizontal progress dialog, fetches the APK on a new thread, then
	 * asks the package installer to open it; it relies on download having been set by handler.
	 */
	protected void downLoadApk() {
		final ProgressDialog pds = new ProgressDialog(this);
		pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pds.setCancelable(false);
		final Handler tipHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg1 is read as a byte count and shown in megabytes with two decimals: 3145728
				// gives the file_size text followed by 3.00M, and 524288 gives 0.50M.
				double mLengTh = msg.arg1 / 1024.0f / 1024.0f ;
				DecimalFormat df = new DecimalFormat("#0.00");
				System.out.println(mLengTh);
				pds.setMessage(getResources().getString(R.string.file_size) + df.format(mLengTh) + "M");
				pds.show();
				
			}
		};
		// 启动新线程下载软件
		new Thread() {
			@Override
			public void run() {
				try {
					// Blocks until the file is saved; any failure here or in the install step is
					// swallowed, and finally dismisses the dialog either way.
					File file = AppUpdate.getFileFromServer(download, pds,tipHandler);
					// 安装APK文件
					 Intent intent = new Intent();
		             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		             intent.setAction(Intent.ACTION_VIEW);
		             // The installer needs this grant to read the content URI; the authority,
		             // package name plus .fileprovider, must match a declared provider, or
		             // getUriForFile throws and nothing is installed.
		             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		             intent.setDataAndType(FileProvider.getUriForFile(DashBoardActivityOld.this, getPackageName() + ".fileprovider", file),"application/vnd.android.package-archive");
		            startActivity(intent);
				} catch (Exception e) {
				} finally {
					// 取消下载对话框显示
					pds.dismiss();
				}
			};
		}.start();
	}
	/**
	 * The positive button starts downLoadApk; the negative button's empty listener only lets the
	 * dialog close.
	 */
	public void confirmUpdate() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.more_title_11)
				.setMessage(R.string.app_update_new)
				.setPositiveButton(R.string.app_ok_tip,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downLoadApk();
							}
						})
				.setNegativeButton(R.string.cancel_update,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * Child 0 of dashboard_vs is shown when isRGShow is true, child 1 otherwise; it switches only
	 * when the shown child differs, so the slide animations never play for no change.
	 */
	public void setBottonVS(boolean isRGShow) {
		int display_child = dashboard_vs.getDisplayedChild();
		if (isRGShow && display_child != 0) {
			dashboard_vs.setDisplayedChild(0);
		}
		if (!isRGShow && display_child == 0) {
			dashboard_vs.setDisplayedChild(1);
			bottom_bar_rg.setClickable(false);
		}
	}
	/**
	 * Posts an XML request with agent id, platform and current version code to Common.updatePath()
	 * on a worker thread; a 200 reply is parsed for code, and only a non-empty reply sends message
	 * 1000 to handler.
	 */
	private void updateAPK() {
		// 获取新版安装包下载链接
		Thread thread = new Thread() {
			public void run() {
				StringBuilder xml = new StringBuilder();
				xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				xml.append("<root>");
				xml.append("<productid>" + Common.iAgentId
						+ "</productid>");
				xml.append("<platform>android</platform>");
				xml.append("<version>" + Common.iVersionCode
						+ "</version>");
				xml.append("</root>");
				try {
					// Content-Length below uses this UTF-8 byte count, not the character count, so
					// multibyte characters are counted correctly.
					byte[] xmlbyte = xml.toString().getBytes("UTF-8");
					System.out.println(xml);
					URL url = new URL(Common.updatePath());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The 5 s limit covers connecting only; no read timeout is set here.
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);// 允许输出
					conn.setDoInput(true);
					conn.setUseCaches(false); // 不允许缓存
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
					conn.setRequestProperty("Charset", "UTF-8");
					// 获得上传信息的字节大小以及长度
					conn.setRequestProperty("Content-Length",
							String.valueOf(xmlbyte.length));
					conn.setRequestProperty("Content-Type",
							"text/xml; charset=UTF-8");// 设置内容类型

					// 把文本数据写出去
					conn.getOutputStream().write(xmlbyte);
					// 刷新缓冲区
					conn.getOutputStream().flush();
					conn.getOutputStream().close();

					// Any other status throws, which the catch below only prints, so no message is
					// sent and no dialog appears.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len;
						// Reads 1024-byte chunks to end of stream and decodes the whole body as
						// UTF-8 at once, so a character split across chunks stays intact.
						while ((len = is.read(buf)) != -1) {
							out.write(buf, 0, len);
						}

						str = out.toString("UTF-8");
						Log.e("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd=", str);
						out.close();
						_AnalysisXML = new AnalysisXML();
						if (str != null && str.length() != 0) {
							String code = _AnalysisXML.paramXml(str, "code");
							describe = _AnalysisXML.paramXml(str, "describe");
							Message msg = new Message();
							msg.what = 1000;
							msg.obj = code;
							handler.sendMessage(msg);
						}
					} else {
						throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdurl\u02a7\ufffd\ufffd");
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			};
		};
		thread.start();
	}
	/**
	 * Requests the callback line numbers from the oem query endpoint with a signed POST; on
	 * success the numbers go to updateCallBackNumbers.
	 */
	private void getCall() {
		final HttpUtils http = new HttpUtils();
		// 获取回拨号码接口
		String mobile = Common.iMyPhoneNumber;
		String time = Long.toString(System.currentTimeMillis()/1000);
		// The md5 input is the query text with mobile, then time, then key appended without
		// separators; time is whole seconds, so 1234567 ms gives "1234".
		String token = AppUtils.md5("act=backline&agent_id="+Common.iAgentId+"&mobile="+mobile+time+Common.tianhanKey);
		System.out.println(time);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("act", "backline");
		params.addBodyParameter("agent_id", Common.iAgentId);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);
		http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL+"/api/oem/query", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						System.out.println(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							// getString throws when data is missing, before code is checked, so
							// such a reply lands in the catch and no toast is shown.
							String data = obj.getString("data");
							System.out.println(data);
							if (obj.getInt("code") == 1) {
								CallLineModel model =new CallLineModel();
								Gson gson = new Gson();
								model = gson.fromJson(arg0.result,
										CallLineModel.class);
								// The body is parsed a second time, by Gson, into CallLineModel;
								// phone is a comma list, so "a,b" gives two numbers.
								final String[] str = model.getData().getPhone()
										.split(",");
								final int version = model.getData().getVersion();
								updateCallBackNumbers(version,str);
							} else {
								Toast.makeText(DashBoardActivityOld.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	/**
	 * Replaces the callback-number contact on a worker thread, only when numberVer is newer than
	 * Common.iCallbackNumberVer: with 2 stored, version 3 replaces and version 2 does nothing.
	 */
	private void updateCallBackNumbers(final int numberVer , final String[] numbers)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(numberVer>Common.iCallbackNumberVer)
				{
					//删除回拨通讯录标签
					MobileUtil.deleteContact(DashBoardActivityOld.this, getString(R.string.app_line));
					if(numbers!=null&&numbers.length>0)
					{						
						try
						{
							//添加回拨号码到系统通讯录
							int res=MobileUtil.batchAddContact(DashBoardActivityOld.this, numbers, getString(R.string.app_line));
							// The version is recorded only on a non-zero result, so a failed add
							// is retried on the next fetch.
							if(res!=0)
							{
								Common.iCallbackNumberVer=numberVer;
							}
						}
						catch (RemoteException e) 
						{
							e.printStackTrace();
						}
						catch (OperationApplicationException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	/**
	 * getCall and updateAPK return at once and finish on other threads, so this call order does
	 * not fix the order of their results.
	 */
	private void initData() {
		// 初始化回拨列表
		getCall();
		// 获取用户信息
		Common.getUserInfo(this);
		// 检测版本是否有更新，若有，提示用户升级
		updateAPK();
	}

	private void initListener() {
		bottom_bar_rg.setOnCheckedChangeListener(this);
		adshboard_vp.setOnPageChangeListener(this);
		main_tab_dial.setOnClickListener(this);
		keyboard_txl.setOnClickListener(this);
		keyboard_dial.setOnClickListener(this);
		keyboard_change.setOnClickListener(this);
	}

	/**
	 * Copies the session values of Common into the CommonValues statics before initFragments, so
	 * any fragment created from the array finds them already set.
	 */
	private void initView() {
		
		CommonValues.BASEURL = Common.BASEURL;
		CommonValues.iAgentId = Common.iAgentId;
		CommonValues.iKey = Common.iKey;
		CommonValues.iMyPhoneNumber = Common.iMyPhoneNumber;
		CommonValues.iUID = Common.iUID;
		CommonValues.KEY = Common.tianhanKey;
		initFragments();
		adapter_adshboard_vp = new FragmentAdapter(
				getSupportFragmentManager(), fragments);
		// Index 0 holds the DialFragment that initFragments adds ahead of the array entries; the
		// click and page handlers use this reference.
		dial_fragment = (DialFragment) fragments.get(0);

		adshboard_vp = (ViewPager) findViewById(R.id.adshboard_vp);
		// ViewPager treats a limit below 1 as 1, so the neighbours of the current page stay
		// created.
		adshboard_vp.setOffscreenPageLimit(0);
		adshboard_vp.setAdapter(adapter_adshboard_vp);
		// Opens on page 2; listeners are attached only in initListener, so this call neither runs
		// onPageSelected nor checks a tab.
		adshboard_vp.setCurrentItem(2);

		main_tab_dial = (RadioButton) findViewById(R.id.main_tab_dial);

		bottom_bar_rg = (RadioGroup) findViewById(R.id.bottom_bar_rg);
		dashboard_vs = (ViewSwitcher) findViewById(R.id.dashboard_vs);
		dashboard_vs.setInAnimation(this, android.R.anim.slide_in_left);
		dashboard_vs.setOutAnimation(this, android.R.anim.slide_out_right);
		keyboard_change=(TextView)findViewById(R.id.keyboard_change);
		keyboard_txl = (TextView) findViewById(R.id.keyboard_txl);
		keyboard_dial = (LinearLayout) findViewById(R.id.keyboard_dial);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard_old);
		initView();
		initListener();
		initData();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Every page change calls clearChanges on the dial page. The index-to-tab map is the
		// inverse of onCheckedChanged, so checking the matching button asks for the page already
		// shown.
		dial_fragment.clearChanges();
		switch (arg0) {
		case 0:
			bottom_bar_rg.check(R.id.main_tab_dial);
			break;
		case 1:
			bottom_bar_rg.check(R.id.main_tab_txl);
			break;
		case 2:
			bottom_bar_rg.check(R.id.main_tab_youhuishangcheng);
			break;
		case 3:
			bottom_bar_rg.check(R.id.main_tab_dis);
			break;
		case 4:
			bottom_bar_rg.check(R.id.main_tab_more);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		case R.id.main_tab_dis:
			adshboard_vp.setCurrentItem(3);
			break;
		case R.id.main_tab_youhuishangcheng:
			adshboard_vp.setCurrentItem(2);
			break;

		case R.id.main_tab_dial:
			adshboard_vp.setCurrentItem(0);

			break;
		case R.id.main_tab_more:
			adshboard_vp.setCurrentItem(4);
			break;
		case R.id.main_tab_txl:
			adshboard_vp.setCurrentItem(1);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_tab_dial:
			// Toggles the keyboard and marks the tab selected while the keyboard is hidden; as a
			// radio button, its first check also moves to page 0 through onCheckedChanged.
			if (dial_fragment.isKeyboardShown()) {
				main_tab_dial.setSelected(true);
				dial_fragment.animateKeyboard(false);

			} else {
				main_tab_dial.setSelected(false);
				dial_fragment.animateKeyboard(true);
			}
			break;
		case R.id.keyboard_change:
			if (dial_fragment.isKeyboardShown()) {
				dial_fragment.animateKeyboard(false);
				keyboard_change.setSelected(true);
			} else {
				dial_fragment.animateKeyboard(true);				
				keyboard_change.setSelected(false);
			}
			break;
		case R.id.keyboard_dial:
			// Empties Common.iCallName before submitCall, so no earlier name goes with this call.
			Common.iCallName = "";
			dial_fragment.submitCall();
			break;
		// Restores the bottom bar, then moves to page 1, which onPageSelected pairs with
		// main_tab_txl.
		case R.id.keyboard_txl:
			setBottonVS(true);
			adshboard_vp.setCurrentItem(1);
			break;
		}

	}
}
