/*
 * Hosts a paged home screen whose pages are Fragment classes named in a string-array resource,
 * with the ViewPager and a bottom RadioGroup kept on the same index, and on creation starts three
 * background tasks. A worker thread posts an XML version query, stores the reply in str and
 * describe, and passes its code string to the main-thread handler. The handler reads the package
 * url, saves it in shared preferences and asks the user to confirm; confirming downloads the
 * package behind a progress dialog and opens the installer. A signed POST fetches comma-separated
 * callback numbers with a version, and a newer version replaces the contacts saved under the
 * app_line name.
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
import android.net.Uri;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.Common;
import com.valrotec.adapter.FragmentAdapter;
import com.valrotec.mode.CallLineModel;
import com.valrotec.utils.AnalysisXML;
import com.valrotec.utils.AppUpdate;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivityNew extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Page list, filled once by initFragments and handed to the FragmentAdapter; page i is paired
     * with the i-th child of bottom_bar_rg by the two listeners below.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private FragmentAdapter adapter_adshboard_vp;  // 新首页的
    private ViewPager adshboard_vp; // 新首页的
    private RadioGroup bottom_bar_rg;  // 新首页的
    private TextView keyboard_change;
    private LinearLayout keyboard_dial;
    private TextView keyboard_txl;

    /**
     * Each entry of R.array.fragments must be the fully qualified name of a Fragment with a public
     * no-argument constructor, so the array order is the page order. The first entry that fails
     * ends the loop; the pages created before it are kept and the exception is only printed.
     */
    public void initFragments() {
        try {
            String[] fragment_names = getResources().getStringArray(
                    R.array.fragments);
            for (String fragment_name : fragment_names) {
                Class c = Class.forName(fragment_name);
                fragments.add((Fragment) c.newInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package url parsed from the update reply; written by the handler on the main thread and read
     * later by the download thread.
     */
    protected String download;
    /**
     * Raw XML reply of the version query, set by the updateAPK thread and parsed a second time by
     * the handler to get the url.
     */
    protected String str;
    /**
     * Created in the updateAPK thread before the message is sent, so it is already set when the
     * handler uses it.
     */
    protected AnalysisXML _AnalysisXML;


    //进度条更新
    protected void downLoadApk() {
        // 启动一个下载线程，从新建的下载url下载最新版本的安装包
        final ProgressDialog pds = new ProgressDialog(this);
        // Not cancelable, so the user cannot close the dialog while the download thread still
        // drives it; it is closed only in the finally block below.
        pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pds.setCancelable(false);
        // Passed to AppUpdate.getFileFromServer with the dialog; arg1 is read as a byte count and
        // shown in megabytes with two decimals, e.g. arg1 = 5242880 gives "5.00M". In this method
        // the dialog is shown only from here, once a message arrives.
        Handler tipHandler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                double mLengTh = (double) msg.arg1 / 1024 / 1024;
                DecimalFormat df = new DecimalFormat("#0.00");
                System.out.println(mLengTh);
                pds.setMessage(getResources().getString(R.string.file_size)
                        + df.format(mLengTh) + "M");
                pds.show();
            }
        };
        // The download runs off the main thread. The file is exposed through the FileProvider
        // authority packageName + ".fileprovider" with a read grant, so the package installer can
        // open it. Any exception skips the install intent, and finally closes the dialog in both
        // cases.
        new Thread() {
            public void run() {
                try {
                    File file = AppUpdate.getFileFromServer(
                            download, pds, tipHandler);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(DashBoardActivityNew.this, getPackageName() + ".fileprovider", file),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                } finally {
                    pds.dismiss();
                }
            }
        }.start();
    }

    // 弹出更新对话框
    private String describe;
    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread, where dialogs may be shown. Only what 1000 is handled: code "0" leads to the url
     * being read and stored under "URL" in the VALROTEC preferences. The dialog opens only for a
     * non-empty url; any other or null code does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 版本更新
                case 1000:
                    String code = (String) msg.obj;
                    if (code != null && code.equals("0")) {
                        download = _AnalysisXML.paramXml(str, "url");
                        SharedPreferences share = getSharedPreferences("VALROTEC", Context.MODE_PRIVATE);
                        share.edit().putString("URL", download).commit();
                        if (download != null && download.length() > 0) {
                            confirmUpdate();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The message is describe from the reply, or R.string.app_update_new when describe is null or
     * empty. Only the positive button starts downLoadApk; the negative one just closes the dialog.
     */
    public void confirmUpdate() {
        String content = null;
        if (describe != null && !describe.equals("")) {
            content = describe;
        } else {
            content = getString(R.string.app_update_new);
        }
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.more_title_11)
                .setMessage(content)
                .setPositiveButton(R.string.app_ok_tip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                downLoadApk();
                            }
                        })
                .setNegativeButton(R.string.cancel_update,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Overridden with an empty body and no super call, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds an XML body from Common.iAgentId, the platform name android and Common.iVersionCode,
     * and posts it to Common.updatePath() on a new thread. Its only output is the 1000 message to
     * handler.
     */
    private void updateAPK() {
        Thread thread = new Thread() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                StringBuilder xml = new StringBuilder();
                xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                xml.append("<root>");
                xml.append("<productid>" + Common.iAgentId + "</productid>");
                xml.append("<platform>android</platform>");
                xml.append("<version>" + Common.iVersionCode + "</version>");
                xml.append("</root>");
                try {
                    // Content-Length is taken from the UTF-8 byte count, not the character count,
                    // which differ once the body holds non-ASCII text.
                    byte[] xmlbyte = xml.toString().getBytes("UTF-8");
                    System.out.println(xml);
                    URL url = new URL(Common.updatePath());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);    //设置超时间为5秒
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");      //设置请求方式
                    conn.setRequestProperty("Connection", "Keep-Alive");//设置客户端与服务连接类型
                    conn.setRequestProperty("Charset", "UTF-8");
                    // 设置文件长度
                    conn.setRequestProperty("Content-Length",String.valueOf(xmlbyte.length));
                    // 设置文件类型
                    conn.setRequestProperty("Content-Type","text/xml; charset=UTF-8");//设置发送数据的格式
                    // The body is written, flushed and closed before getResponseCode, which sends
                    // the request and waits for the reply.
                    conn.getOutputStream().write(xmlbyte);
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();
                    // Only status 200 is read; any other status throws, the catch below prints it,
                    // and no message reaches the handler.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();    //获取返回数据
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The whole body is collected in 1024-byte chunks and decoded once at the
                        // end, so a multi-byte character split across two chunks still decodes
                        // correctly.
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        str = out.toString("UTF-8");
                        Log.e("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd=", str);
                        out.close();
                        _AnalysisXML = new AnalysisXML();
                        // An empty body sends no message. describe is assigned before sendMessage,
                        // so confirmUpdate sees this reply's text.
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
            }
        };
        thread.start();
    }

    /**
     * 获取回拨号码
     */
    private void getCall() {
        HttpUtils http = new HttpUtils();
        String mobile = Common.iMyPhoneNumber;
        // Seconds since the epoch, e.g. 1700000000123 ms gives "1700000000"; the same value goes
        // into the token and the time parameter.
        String time = Long.toString(System.currentTimeMillis() / 1000);
        // The MD5 input is "act=backline&agent_id=<id>&mobile=<mobile>" followed by time and
        // Common.tianhanKey with no separator, so the server must join the fields the same way to
        // verify it.
        String token = AppUtils
                .md5("act=backline&agent_id=" + Common.iAgentId + "&mobile="
                        + mobile + time + Common.tianhanKey);

        System.out.println(time);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("act", "backline");
        params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token", token);
        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println(arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // getString("data") runs before the code check and throws when the field
                        // is missing, so such a reply lands in the catch with neither update nor
                        // toast. With code 1 the whole reply is mapped to CallLineModel and phone
                        // is split on commas, e.g. "a,b" gives two numbers; otherwise msg is
                        // toasted.
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            String data = obj.getString("data");
                            System.out.println(data);
                            if (obj.getInt("code") == 1) {
                                Gson gson = new Gson();
                                CallLineModel mode = gson.fromJson(arg0.result,
                                        CallLineModel.class);
                                String[] str = mode.getData().getPhone()
                                        .split(",");
                                int version = mode.getData().getVersion();
                                updateCallBackNumbers(version, str);
                            } else {
                                Toast.makeText(DashBoardActivityNew.this,
                                        obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 更新回拨号码， 线程方式
     *
     * @param numberVer 回拨版本
     * @param numbers   回拨号码数组
     */
    private void updateCallBackNumbers(final int numberVer, final String[] numbers) {
        // Skips the work unless the received version is newer than Common.iCallbackNumberVer, e.g.
        // stored 3 and received 3 does nothing; received 4 proceeds.
        if (numberVer <= Common.iCallbackNumberVer) return; // 回拨号码版本未更新
        // Contact-provider writes run on their own thread, away from the UI thread.
        new Thread(new Runnable() { // 耗时线程
            @Override
            public void run() {
                // 删除之前保存的回拨号码
                MobileUtil.deleteContact(DashBoardActivityNew.this,
                        getString(R.string.app_line));
                if (numbers != null && numbers.length > 0) {
                    try {
                        // 更新到通讯录
                        int res = MobileUtil.batchAddContact(
                                DashBoardActivityNew.this, numbers,
                                getString(R.string.app_line));
                        // The version is recorded only when batchAddContact returns non-zero, so a
                        // zero result leaves the old version and a later fetch with the same
                        // version tries again.
                        if (res != 0) {
                            Common.iCallbackNumberVer = numberVer;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * getCall and updateAPK only start asynchronous work and return at once, so their replies can
     * arrive in either order.
     */
    private void initData() {
        getCall();
        Common.getUserInfo(this);
        updateAPK(); // 联网获取apk版本 apk 下载
    }

    /**
     * Needs initView to have run first, because both views are assigned there.
     */
    private void initListener() {
        bottom_bar_rg.setOnCheckedChangeListener(this);
        adshboard_vp.setOnPageChangeListener(this);

    }

    /**
     * 初始化界面相关
     */
    private void initView() {
        // These values are copied into CommonValues before any fragment is instantiated below.
        CommonValues.BASEURL = Common.BASEURL;
        CommonValues.iAgentId = Common.iAgentId;
        CommonValues.iKey = Common.iKey;
        CommonValues.iMyPhoneNumber = Common.iMyPhoneNumber;
        CommonValues.iUID = Common.iUID;
        CommonValues.KEY = Common.tianhanKey;


        initFragments();
        adapter_adshboard_vp = new FragmentAdapter(
                getSupportFragmentManager(), fragments);
        adshboard_vp = (ViewPager) findViewById(R.id.adshboard_vp);
        // Keeps one page on each side of the current one alive when it goes off screen.
        adshboard_vp.setOffscreenPageLimit(1);
        adshboard_vp.setAdapter(adapter_adshboard_vp);
        bottom_bar_rg = (RadioGroup) findViewById(R.id.bottom_bar_rg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard_new);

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

    /**
     * Assumes the RadioGroup has a child at every page index. Checking it fires onCheckedChanged,
     * which asks for the page already shown; ViewPager ignores a request for its current item, so
     * the two listeners do not loop.
     */
    @Override
    public void onPageSelected(int arg0) {
        bottom_bar_rg.check(bottom_bar_rg.getChildAt(arg0).getId());

    }

    /**
     * Finds the index of the child whose id equals the checked id and shows that page; if no child
     * matches, e.g. an id of -1 after clearCheck, the page stays as it is.
     */
    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        int size = arg0.getChildCount();
        for (int i = 0; i < size; i++) {
            if (arg0.getChildAt(i).getId() == arg1) {
                adshboard_vp.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }

    }

}
