/*
 * This is the app's main tabbed screen. It runs five pages as embedded activities and shows them
 * both in a ViewPager and in a TabHost, and it keeps the bottom radio-button bar, the pager and
 * the tabs in step through onCheckedChanged and setPageSelected. At startup it sends an XML update
 * check on a worker thread; the main-thread handler then offers a download and installs the APK
 * only if its package name and signatures match the installed app. It also fetches callback
 * numbers and stores them as contacts, and it copies the GSM signal strength into Common. State is
 * shared through Common statics, the static instance and misDialCheck, and onCreate must create
 * the manager, then run initView, then initEvent.
 */
package com.valrotec;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.adapter.MyViewpagerAdapater;
import com.valrotec.bean.MessageBean;
import com.valrotec.floatwindow.FloatWindowService;
import com.valrotec.http.HttpOperation;
import com.valrotec.http.UpdateProcessInterface;
import com.valrotec.mode.CallLineModel;
import com.valrotec.mode.UserInfoMode;
import com.valrotec.utils.AnalysisXML;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.utils.AppUpdate;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VIVOActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, UpdateProcessInterface,
        View.OnClickListener {

    /**
     * Appends msg plus CRLF to test.txt in the application's private files directory, through
     * WriterFile.
     */
    void log(String msg) {
        File path = VIVOApplication.getInstance().getFilesDir();
        WriterFile(path + "/test.txt", msg + "\r\n");
    }

    /**
     * Each call opens the file, writes at its end and closes it, so repeated calls build up a log
     * instead of overwriting it. An IOException is printed and then dropped, so a caller never
     * sees a write failure.
     */
    public static void WriterFile(String fileName, String content) {
        try {
            LogUtil.i("WriteStream...");
            RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
            long fileLength = randomFile.length();
            // Seeking to the current length before writing is what makes "rw" mode append; without
            // it, new text would overwrite the start of the file.
            randomFile.seek(fileLength);
            // writeBytes stores one byte per char (the low eight bits), not a UTF-8 encoding.
            randomFile.writeBytes(content);
            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";
    private static final String TAG = "VIVOActivity";

    /**
     * Set in onCreate and read by getInstant, isInstanciated and instance().
     */
    private static VIVOActivity instance;
    private String message = "";
     int request_type = 1;
    private Handler mHandler;
    private ProgressBar mProgressBar;
    private Timer timer = null;
    private List<View> views = new ArrayList<View>();
    private MyViewpagerAdapater myViewpagerAdapater;
    private LocalActivityManager manager;
    private ViewPager viewpager;
    private DisplayMetrics displayMetrics;
    private Dialog dialog;
    private PopupWindow mPopupSysMsg;

    private int version;
    private MyPhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private VIVOApplication mApplication;
    private String responseXml;
    private AnalysisXML _AnalysisXML;
    private String describe;
    /**
     * Created during construction on the main thread, so it is bound to the main looper. The
     * update-check thread (what 1000) and the download thread (what 3) both post here to reach the
     * UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: // 获取最新版本code

                    String code = (String) msg.obj;
                    // A code of "0" from the update response starts the update path; any other
                    // value, or null, does nothing.
                    if (code != null && code.equals("0")) {
                        // responseXml was stored by checkUpdateAPK before it sent this message, so
                        // the worker's write happens before this read on the UI thread.
                        download = _AnalysisXML.paramXml(responseXml, "url");
                        // 保存下载地址
                        SharedPreferences share = getSharedPreferences(
                                "VALROTEC", Context.MODE_PRIVATE);
                        // The download URL is saved under key "URL" in the private "VALROTEC"
                        // preferences even when it is empty; the dialog opens only for a non-empty
                        // URL.
                        share.edit().putString("URL", download)
                                .commit();
                        if (download != null && download.length() > 0) {
                            checkVerson();
                        }
                    }
                    break;
                // The downloaded file is checked before any installer is started; if the check
                // fails, the file is deleted and nothing is launched.
                case 3:
                    File file = (File) msg.obj;
                    if (!isOwnPackageArchive(file)) {
                        file.delete();
                        break;
                    }
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 执行动作
                    intent.setAction(Intent.ACTION_VIEW);
                    // 执行的数据类型
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The file is exposed through the app's FileProvider authority (package name +
                    // ".fileprovider"), and the read-grant flag lets the package installer open
                    // that content URI.
                    intent.setDataAndType(FileProvider.getUriForFile(VIVOActivity.this, getPackageName() + ".fileprovider", file),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    // probes the network submit url to choose the submit mode
    private Thread threadSelect = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                HttpOperation httpOperation = new HttpOperation();
                Map<String, String> requestParams = new HashMap<String, String>();
                String result = httpOperation.postRequestTest(Common.iNetworkSubmitUrl, requestParams,
                        VIVOActivity.this);
                LogUtil.i("threadSelect :" + result);
                // An "ok" body selects mode 0 and any other body selects mode 1. An exception,
                // including one from a null result, leaves Common.iNetworkSubmitMode unchanged.
                if (result.equals("ok")) {
                    Common.iNetworkSubmitMode = 0;
                } else {
                    Common.iNetworkSubmitMode = 1;
                }
            } catch (Exception e) {
            }
        }
    });
    /**
     * The APK URL from the update response, set in handler case 1000 and read by the download
     * thread in downLoadApk.
     */
    private String download;

    private TabHost mHost;
    private Intent mGRSCIntent;
    private Intent mTXLIntent;
    private Intent mMoreIntent;
    private Intent mDialIntent;
    private Intent mWeishopIntent;

    private Intent mDisIntent;
    private Intent mYHSCIntent;

    /**
     * Tracks whether the dial keyboard is in its shown state. Moving to any non-dial tab sets it
     * false, and tapping the dial tab or calling hideKeyBoard flips it.
     */
    public boolean misDialCheck = true;

    private RadioButton mbtnWeishop;
    private FrameLayout mFrameWeishop;

    public LinearLayout mlayCallBar;
    public LinearLayout mlayDialShow;
    public LinearLayout mlayCall;
    public LinearLayout mlayMainTabGroup;
    private ImageButton ibtn_txl;
    private ImageButton ibtn_keyboard;
    private TextView ibtn_keyboard_hint;


    public ImageButton mbtnHideCallBar;
    public interface KeyInterface {
        void popup();
    }
    public ImageButton mbtnAddContact;

    /**
     * Returns null until onCreate has run; instance() throws in that case instead.
     */
    public static VIVOActivity getInstant() {
        return instance;
    }

    /**
     * Returns true only if the archive parses, declares this app's package name and carries a
     * non-empty signature array equal to the installed app's. Arrays.equals compares the arrays
     * element by element and in order, so a different signer or a different signer order fails.
     */
    private boolean isOwnPackageArchive(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            // An unsigned archive parses with null or empty signatures, and this check makes it
            // return false.
            return archiveSignatures != null && archiveSignatures.length > 0
                    && Arrays.equals(archiveSignatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns -1 when the package is not installed or the lookup throws, so callers can tell
     * failure apart from any real versionCode.
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        int ver = -1;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    pkgName, 0);
            ver = pkgInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Both branches build the same two-button dialog and differ only in the message: the server's
     * describe text when it is non-empty, otherwise a fixed notice. Only the "更新" button starts
     * downloadApk; the other button just closes the dialog.
     */
    public void checkVerson() {
        if (describe != null && !describe.equals("")) {
            Dialog mDialog = new AlertDialog.Builder(this).setTitle("版本更新")
                    .setMessage(describe)
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            downLoadApk();
                        }
                    }).create();
            mDialog.show();
        } else {
            Dialog mDialog = new AlertDialog.Builder(this).setTitle("版本更新")
                    .setMessage("当前版本不是最新版本，请更新至最新版本哦")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            downLoadApk();
                        }
                    }).create();
            mDialog.show();
        }
    }

    /**
     * Download progress has to reach a ProgressDialog from a worker thread, so the size message
     * goes through tipHandler, which is created here on the calling (UI) thread.
     */
    @SuppressLint("HandlerLeak")
    protected void downLoadApk() { // 下载apk
        final ProgressDialog pds = new ProgressDialog(this);
        pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pds.setCancelable(false);
        final Handler tipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.arg1 is taken as a byte count and turned into megabytes. For example,
                // 5242880 / 1024 / 1024 = 5.0, which "#0.00" formats as "5.00".
                double mLengTh = msg.arg1 / 1024f / 1024f;
                DecimalFormat df = new DecimalFormat("#0.00");
                System.out.println(mLengTh);
                pds.setMessage("正在下载更新-文件大小" + df.format(mLengTh) + "M");

                // The dialog appears only once AppUpdate sends the size message, not when this
                // method starts.
                pds.show();
            }
        };
        // The network read runs off the UI thread, and the resulting File goes back to handler
        // case 3 for checking and install.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = AppUpdate.getFileFromServer(download, pds,
                            tipHandler);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = file;
                    handler.sendMessage(msg);
                } catch (Exception e) {

                } finally {
                    // Runs on success and on failure, so the non-cancelable progress dialog does
                    // not stay on screen after an exception.
                    pds.dismiss();
                }
            }
        }.start();
    }

    /**
     * Asks the query endpoint for the callback-line numbers of this agent and phone number, then
     * passes them to updateCallBackNumbers. The request runs through xUtils, so both callbacks are
     * delivered without blocking onCreate.
     */
    private void getCall() {

        HttpUtils http = new HttpUtils();

        String mobile = Common.iMyPhoneNumber;
        String time = Long.toString(System.currentTimeMillis() / 1000);
        // The token is the MD5 of the query string, the Unix time in seconds and the shared key,
        // joined in that order. The server recomputes it from the same parts, so the order and the
        // "&" separators must not change.
        String token = AppUtils.md5("act=backline" + "&agent_id="
                + Common.iAgentId + "&mobile=" + mobile + time
                + Common.tianhanKey);
        System.out.println(time);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("act", "backline");
        params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token", token);
        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println(arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            JSONObject obj = new JSONObject(info.result);
                            String data = obj.getString("data");

                            System.out.println(data);
                            // A code of 1 means success; any other code shows the server's msg
                            // text as a toast. A body without "data" or "code" throws
                            // JSONException, which is printed.
                            if (obj.getInt("code") == 1) {
                                Gson gson = new Gson();
                                CallLineModel mode = gson.fromJson(info.result, CallLineModel.class);
                                // The phone field is a comma-separated list; for example,
                                // "111,222" splits into two numbers.
                                String phones[] = mode.getData().getPhone().split(",");
                                int version = mode.getData().getVersion();
                                updateCallBackNumbers(version, phones);
                            } else {
                                Toast.makeText(VIVOActivity.this, obj.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs on a new thread because it deletes and batch-inserts contacts. Nothing changes unless
     * the server's number version is greater than Common.iCallbackNumberVer; the old "专线电话"
     * entries are removed first and the new ones are inserted under the same name.
     */
    private void updateCallBackNumbers(final int numberVer, final String[] numbers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果接口更新了就调用插入电话
                if (numberVer > Common.iCallbackNumberVer) {
                    // 删除专线电话
                    MobileUtil.deleteContact(VIVOActivity.this, "专线电话");
                    // 插入新的专线电话
                    if (numbers != null && numbers.length > 0) {
                        try {
                            int res = MobileUtil.batchAddContact(VIVOActivity.this, numbers, "专线电话");
                            // The version is recorded only when the batch insert returns non-zero.
                            // If the insert reports zero or throws, the next call sees the old
                            // version and tries the replacement again.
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

            }
        }).start();
    }

    /**
     * Builds one TabHost tab whose indicator uses the given string and drawable resources and
     * whose content is the given activity intent.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int titleResId, int iconResId, Intent content) {
        return mHost.newTabSpec(tag).setIndicator(getString(titleResId), getResources().getDrawable(iconResId)).setContent(content);
    }

    /**
     * The phone-state listener starts here and is paired with onPause and onResume. The update
     * check runs on its own thread, and getCall is asynchronous, so neither blocks the first
     * frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        instance = this;
        mApplication = (VIVOApplication) getApplication();
        phoneStateListener = new MyPhoneStateListener();

        telephonyManager = (TelephonyManager) this
                .getSystemService(TELEPHONY_SERVICE);
        // Signal changes update Common.g_Singnal through MyPhoneStateListener.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        version = getPackageVersionCode(this, getPackageName());

        // The TabHost's own manager, given to initView before it starts the embedded activities:
        // a page started under its tab's tag is the one instance that tab and pager both show.
        manager = getLocalActivityManager();
        initView();
        initEvent();
        // Common.getUserInfo runs after initView, so it can rely on the tabs already existing.
        Common.getUserInfo(this);
        Common.mLinkSeletor = true;

        Thread thread = new Thread(runnable);
        thread.start();

        // The floating-window service starts only when Common.iDesktopFloat is 0.
        if (Common.iDesktopFloat == 0) {
            Intent _Intent = new Intent(VIVOActivity.this, FloatWindowService.class);
            startService(_Intent);
        }

        getCall();
    }

    /**
     * Must run after initView, which creates viewpager. A swipe calls setPageSelected, which
     * checks the matching radio button; its onCheckedChanged then asks the pager for the position
     * it already shows.
     */
    private void initEvent() {

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                setPageSelected(position);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Mirrors a pager position onto the radio bar, using the page order set in initView. Position
     * 0 marks the dial button with the selected colour; positions 1 to 4 give it the normal colour
     * and clear misDialCheck. Unknown positions are ignored.
     */
    protected void setPageSelected(int position) {

        switch (position) {
            case 0:

                ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(false);

                ((RadioButton) findViewById(R.id.main_tab_dial))
                        .setTextColor(getResources().getColor(R.color.text_selected));

                break;
            case 1:

                ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                ((RadioButton) findViewById(R.id.main_tab_dial))
                        .setTextColor(getResources().getColor(R.color.text_normol));

                misDialCheck = false;

                break;

            case 2:

                ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng))
                        .setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                ((RadioButton) findViewById(R.id.main_tab_dial))
                        .setTextColor(getResources().getColor(R.color.text_normol));
                misDialCheck = false;
                break;
            case 3:

                ((RadioButton) findViewById(R.id.main_tab_dis)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                ((RadioButton) findViewById(R.id.main_tab_dial))
                        .setTextColor(getResources().getColor(R.color.text_normol));
                misDialCheck = false;
                break;
            case 4:

                ((RadioButton) findViewById(R.id.main_tab_more)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                ((RadioButton) findViewById(R.id.main_tab_dial))
                        .setTextColor(getResources().getColor(R.color.text_normol));
                misDialCheck = false;
                break;

            default:
                break;
        }
    }

    /**
     * Shows an empty progress dialog and posts uid and agent_id with a time-based MD5 token; both
     * callbacks dismiss the dialog before they do anything else.
     */
    private void getUserInfo() {
        dialog = ProgressDialog.show(this, "", "");
        HttpUtils http = new HttpUtils();

        String time = Long.toString(System.currentTimeMillis() / 1000);
        // The signed string is "agent_id=<id>&uid=<uid>" followed directly by the time and the
        // key.
        String token = AppUtils.md5("agent_id=" + Common.iAgentId + "&uid="
                + Common.iUID + time + Common.tianhanKey);
        System.out.println(time);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Common.iUID);
        params.addBodyParameter("agent_id", Common.iAgentId);
        params.addBodyParameter("time", time);
        params.addBodyParameter("token", token);
        http.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/user/get_user_info",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        System.out.println(arg1);
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println(info.result);
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(info.result);
                            String data = obj.getString("data");

                            System.out.println(data);
                            if (obj.getInt("code") == 1) {
                                Gson gson = new Gson();
                                UserInfoMode mode = gson.fromJson(info.result, UserInfoMode.class);
                            } else {
                                Toast.makeText(VIVOActivity.this, obj.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the binding prompt from showBangdingTip.
     */
    private void welcome() {
        showBangdingTip();

    }

    /**
     * Creates the five pager pages, the seven TabHost tabs and the listeners on every tab button.
     * It also stores the screen size in Common, so it needs both the manager and the layout, which
     * onCreate sets up before calling it.
     */
    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        timer = new Timer(true);
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size is stored in Common so other screens can read it without their own
        // DisplayMetrics.
        Common.iWidthPixels = displayMetrics.widthPixels;
        Common.iheightPixels = displayMetrics.heightPixels;
        mbtnWeishop = (RadioButton) findViewById(R.id.main_tab_weishop);
        mFrameWeishop = (FrameLayout) findViewById(R.id.flay_weishop);

        // The weishop button is hidden when Common.iWeiShopUrl is null or empty; otherwise it is
        // shown with Common.iWeiShopName as its label.
        if (Common.iWeiShopUrl == null || Common.iWeiShopUrl.length() == 0) {
            mFrameWeishop.setVisibility(View.GONE);
        } else {
            mFrameWeishop.setVisibility(View.VISIBLE);
            mbtnWeishop.setText(Common.iWeiShopName);
        }
        //********************Activity初始化*****************************************

        mGRSCIntent = new Intent(this, ChongZhiListActivity.class);
        mTXLIntent = new Intent(this, ContactsActivity.class);
        mMoreIntent = new Intent(this, MySelfActivity.class);
        mDialIntent = new Intent(this, DialActivity.class);
        mWeishopIntent = new Intent(this, WeishopActivity.class);
        mDisIntent=new Intent(this, DisActivity.class);
        mYHSCIntent = new Intent(this, YouhuishangchengActivity.class);

        // Pager positions follow this add order: 0 DialActivity, 1 ContactsActivity, 2
        // YouhuishangchengActivity, 3 DisActivity, 4 MySelfActivity. Every setCurrentItem call
        // depends on it. The LocalActivityManager must already exist, which is why onCreate
        // assigns it before initView.
        views.add(manager.startActivity("dial_tab", mDialIntent).getDecorView());
        views.add(manager.startActivity("mtxl_tab", mTXLIntent).getDecorView());
        views.add(manager.startActivity("myhsc_tab", mYHSCIntent).getDecorView());
        views.add(manager.startActivity("dis_tab", mDisIntent).getDecorView());
        views.add(manager.startActivity("more_tab", mMoreIntent).getDecorView());

        // The adapter gets the decor views of the started activities, so the pager shows the same
        // activity instances that the TabHost hosts under those tags.
        myViewpagerAdapater = new MyViewpagerAdapater(this, views);
        viewpager.setAdapter(myViewpagerAdapater);

        mlayMainTabGroup = (LinearLayout) findViewById(R.id.main_tab_group);

        //******************电话拨打画面************************************************
        mlayCallBar = (LinearLayout) findViewById(R.id.lay_show_call);
        mlayCall = (LinearLayout) findViewById(R.id.keyboard_dial);
        // Tapping the dial-keyboard area only posts event 5 for DialActivity on EventBus; this
        // screen changes nothing itself.
        mlayCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageBean("DialActivity", 5));
            }
        });
        ibtn_txl = (ImageButton) findViewById(R.id.ibtn_txl);
        ibtn_txl.setOnClickListener(this);
        ibtn_keyboard = (ImageButton) findViewById(R.id.ibtn_keyboard);
        ibtn_keyboard.setOnClickListener(this);
        ibtn_keyboard_hint = (TextView) findViewById(R.id.ibtn_keyboard_hint);

        //*****************隐藏电话拨打画面*********************************************
        mbtnHideCallBar = (ImageButton) findViewById(R.id.ibtn_dial);
        // Hides the call bar and shows the tab bar again. It then makes dial the current tab and
        // checks its button, which through onCheckedChanged also moves the pager to page 0.
        mbtnHideCallBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // visibility gone
                mlayCallBar.setVisibility(View.GONE);
                mlayMainTabGroup.setVisibility(View.VISIBLE);
                setRadioButtonCheckedToFalse();
                mHost.setCurrentTabByTag("dial_tab");
                ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);

            }
        });

        //*****************添加专线电话************************************************
        mbtnAddContact = (ImageButton) findViewById(R.id.ibtn_add_contact);
        mbtnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on DialActivity.getInstance() being non-null, which holds once initView
                // has started the dial page.
                DialActivity.getInstance().insertContact();
            }
        });
        //***********************************************************************************
        ((RadioButton) findViewById(R.id.main_tab_grsc)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_txl)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_weishop)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_more)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_dis)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setOnCheckedChangeListener(this);

        // toggles the dial keyboard when the dial tab is tapped
        ((RadioButton) findViewById(R.id.main_tab_dial)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length of the typed number decides which events are posted: a non-empty
                // number posts 0 or 2, and an empty one posts 1 or 3 (plus 4 when
                // Common.iIsHasAD).
                int dialloglength = DialActivity.getInstance().numberTextView.getText().toString().length();
                // CompoundButton handles the check change before it calls this click listener, so
                // by now onCheckedChanged has already switched to the dial page. The branch then
                // toggles the keyboard against misDialCheck: true hides it and false shows it.
                if (misDialCheck) {

                    ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(false);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setTextColor(getResources().getColor(R.color.text_selected));
                    misDialCheck = false;
                    // With digits typed, only the keypad is hidden; with no digits, the call log
                    // list is also made visible.
                    if (dialloglength > 0) {
                        DialActivity.getInstance().mlayDial.setVisibility(View.GONE);
                        EventBus.getDefault().post(new MessageBean("DialActivity", 0));

                    } else {
                        DialActivity.getInstance().mlayDial.setVisibility(View.GONE);

                        DialActivity.getInstance().mDiallogList.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new MessageBean("DialActivity", 1));
                    }


                } else {
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
                    // Showing the keyboard hides the call log only when Common.iIsHasAD is set.
                    misDialCheck = true;
                    if (dialloglength > 0) {
                        DialActivity.getInstance().mlayDial.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new MessageBean("DialActivity", 2));

                    } else {
                        DialActivity.getInstance().mlayDial.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new MessageBean("DialActivity", 3));

                        if (Common.iIsHasAD) {
                            DialActivity.getInstance().mDiallogList.setVisibility(View.GONE);
                            EventBus.getDefault().post(new MessageBean("DialActivity", 4));
                        }
                    }
                }
            }
        });
        //********************************************************************************

        mHost = getTabHost();
        // TabHost tags must match those used with manager.startActivity in initView, so that a tab
        // and its pager page share one activity; "mgrsc_tab" and "weishop_tab" exist only in the
        // TabHost and have no pager page.
        mHost.addTab(buildTabSpec("mgrsc_tab", R.string.bar_grsc, R.drawable.grsc, mGRSCIntent));
        mHost.addTab(buildTabSpec("mtxl_tab", R.string.bar_txl, R.drawable.txl, mTXLIntent));
        mHost.addTab(buildTabSpec("more_tab", R.string.bar_more, R.drawable.more, mMoreIntent));
        mHost.addTab(buildTabSpec("dial_tab", R.string.agent_tab, R.drawable.more,
                mDialIntent));
        mHost.addTab(buildTabSpec("weishop_tab", R.string.weishop_tab, R.drawable.more,
                mWeishopIntent));
        mHost.addTab(buildTabSpec("dis_tab", R.string.dis_tab, R.drawable.tab_dis, mDisIntent));
        mHost.addTab(buildTabSpec("myhsc_tab", R.string.bar_yhsc, R.drawable.more, mYHSCIntent));

        // Starts on the dial tab with only the dial button checked.
        mHost.setCurrentTabByTag("dial_tab");
        ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
        ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);

    }

    /**
     * Does the same keyboard toggle as the dial button's click listener, driven by misDialCheck
     * and the typed-number length, but posts no EventBus messages.
     */
    public void hideKeyBoard() {
        int dialloglength = DialActivity.getInstance().numberTextView.getText().toString().length();
        if (misDialCheck) {
            ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(false);
            ((RadioButton) findViewById(R.id.main_tab_dial)).setTextColor(getResources().getColor(R.color.text_selected));
            misDialCheck = false;
            if (dialloglength > 0) {
                DialActivity.getInstance().mlayDial.setVisibility(View.GONE);
            } else {
                DialActivity.getInstance().mlayDial.setVisibility(View.GONE);
                DialActivity.getInstance().mDiallogList.setVisibility(View.VISIBLE);
            }

        } else {
            ((RadioButton) findViewById(R.id.main_tab_dial))
                    .setChecked(true);
            misDialCheck = true;
            if (dialloglength > 0) {
                DialActivity.getInstance().mlayDial.setVisibility(View.VISIBLE);
            } else {
                DialActivity.getInstance().mlayDial.setVisibility(View.VISIBLE);
                if (Common.iIsHasAD) {
                    DialActivity.getInstance().mDiallogList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears six of the seven tab buttons. The youhuishangcheng button is not unchecked here,
     * which is why most cases in onCheckedChanged uncheck it themselves.
     */
    private void setRadioButtonCheckedToFalse() {
        ((RadioButton) findViewById(R.id.main_tab_grsc)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_more)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_weishop)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_dis)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setOnCheckedChangeListener(this);
    }

    /**
     * Only check events act; every uncheck is ignored by the isChecked guard, including those
     * caused by setRadioButtonCheckedToFalse. CompoundButton does not notify a button again from
     * inside its own listener call, so re-checking that button in a case below does not recurse.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            setRadioButtonCheckedToFalse();

            switch (button.getId()) {
                // Each pager case uses the page order from initView: 0 dial, 1 contacts, 2
                // youhuishangcheng, 3 dis, 4 more. Each one except dial also posts event 7 to
                // DialActivity.
                case R.id.main_tab_youhuishangcheng:
                    viewpager.setCurrentItem(2);
                    mHost.setCurrentTabByTag("myhsc_tab");
                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_normol));
                    misDialCheck = false;
                    EventBus.getDefault().post(new MessageBean("DialActivity", 7));
                    break;
                case R.id.main_tab_dis:
                    viewpager.setCurrentItem(3);
                    mHost.setCurrentTabByTag("dis_tab");
                    ((RadioButton) findViewById(R.id.main_tab_dis)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_normol));
                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);
                    misDialCheck = false;
                    EventBus.getDefault().post(new MessageBean("DialActivity", 7));
                    break;

                // The dial case leaves misDialCheck unchanged, so the dial click listener that
                // runs right after it can decide whether to show or hide the keyboard.
                case R.id.main_tab_dial:
                    viewpager.setCurrentItem(0);
                    mHost.setCurrentTabByTag("dial_tab");
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(false);

                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_selected));

                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);
                    break;


                case R.id.main_tab_more:
                    viewpager.setCurrentItem(4);
                    mHost.setCurrentTabByTag("more_tab");
                    ((RadioButton) findViewById(R.id.main_tab_more)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_normol));
                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);
                    misDialCheck = false;
                    EventBus.getDefault().post(new MessageBean("DialActivity", 7));
                    break;

                case R.id.main_tab_txl:
                    viewpager.setCurrentItem(1);
                    mHost.setCurrentTabByTag("mtxl_tab");
                    ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_normol));
                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);
                    misDialCheck = false;
                    EventBus.getDefault().post(new MessageBean("DialActivity", 7));
                    break;

                // Weishop and grsc have no pager page, so these two cases switch only the TabHost
                // tab.
                case R.id.main_tab_weishop:
                    mHost.setCurrentTabByTag("weishop_tab");
                    ((RadioButton) findViewById(R.id.main_tab_weishop)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_normol));
                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);
                    misDialCheck = false;
                    break;
                case R.id.main_tab_grsc:
                    mHost.setCurrentTabByTag("mgrsc_tab");
                    ((RadioButton) findViewById(R.id.main_tab_grsc)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial))
                            .setTextColor(getResources().getColor(R.color.text_normol));
                    ((RadioButton) findViewById(R.id.main_tab_youhuishangcheng)).setChecked(false);
                    misDialCheck = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches to the recharge tab from outside. Checking its button triggers the grsc case of
     * onCheckedChanged, which does not move the pager.
     */
    public void gotoChongZhi() {
        mHost.setCurrentTabByTag("mgrsc_tab");
        ((RadioButton) findViewById(R.id.main_tab_grsc)).setChecked(true);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
        misDialCheck = false;
    }

    /**
     * Checking the more button triggers onCheckedChanged, which also moves the pager to page 4 and
     * posts event 7.
     */
    public void gotoMore() {

        mHost.setCurrentTabByTag("more_tab");
        ((RadioButton) findViewById(R.id.main_tab_more)).setChecked(true);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
        misDialCheck = false;
    }
    //********************************************************************
    // System tip
    //********************************************************************

    private void initSysTipPopupwindow(String pMsg) {
        // Builds the popup and wires its close icon to dismiss it; this method does not show it.
        // The menu-close callbacks and onDestroy dismiss it if it exists.
        View pop = LayoutInflater.from(this).inflate(
                R.layout.activity_notice_pop, null);
        mPopupSysMsg = new PopupWindow(pop, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPopupSysMsg.setAnimationStyle(R.style.popup_style);
        ImageView cancel = (ImageView) pop.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupSysMsg.dismiss();
            }
        });
    }

    /**
     * Started on a plain Thread from onCreate, so the blocking HTTP call in checkUpdateAPK stays
     * off the UI thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            checkUpdateAPK();
        }
    };

    /**
     * POSTs an XML body with the agent id, the platform and Common.iVersionCode to
     * Common.updatePath(). The response is read in full and its code and describe fields are
     * parsed; the code is then handed to the main handler as message 1000. Every failure is
     * printed and ends the check with no dialog.
     */
    private void checkUpdateAPK() {
        StringBuilder xml = new StringBuilder();
        // A sample body is
        // <root><productid>A</productid><platform>android</platform><version>7</version></root>,
        // preceded by the XML declaration.
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<root>");
        xml.append("<productid>" + Common.iAgentId + "</productid>");
        xml.append("<platform>android</platform>");
        xml.append("<version>" + Common.iVersionCode + "</version>");
        xml.append("</root>");

        try {
            byte[] xmlbyte = xml.toString().getBytes("UTF-8");
            System.out.println(xml);
            URL url = new URL(Common.updatePath());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Content-Length is the UTF-8 byte length, not the char count; a non-ASCII agent id
            // would make the two differ.
            conn.setRequestProperty("Content-Length",
                    String.valueOf(xmlbyte.length));
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.getOutputStream().write(xmlbyte);
            conn.getOutputStream().flush();
            conn.getOutputStream().close();
            // Any status other than 200 throws, and the catch below swallows it, so no update
            // prompt appears.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                // Reads in 1024-byte blocks until read returns -1, which signals end of stream.
                while ((len = is.read(buf)) != -1) {

                    out.write(buf, 0, len);
                }
                responseXml = out.toString("UTF-8");
                Log.e("获取到的升级内容=", responseXml);
                out.close();
                _AnalysisXML = new AnalysisXML();

                // An empty response ends the check without posting a message.
                if (responseXml == null || responseXml.length() == 0) {
                    return;
                }
                String code = _AnalysisXML.paramXml(responseXml, "code");
                describe = _AnalysisXML.paramXml(responseXml, "describe");

                // describe is assigned before this send, so checkVerson on the UI thread sees the
                // server text.
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = code;
                handler.sendMessage(msg);
            } else {
                throw new RuntimeException("请求url失败");

            }
        } catch (Exception e) {
            System.out.println(e);

        }

    }

    /**
     * Shows the current message field in a one-button dialog.
     */
    private void showMessageTip() {

        // Returns early when the activity is finishing, because a dialog shown on a finishing
        // window can fail to attach.
        if (isFinishing()) {
            return;
        }

        Log.i(TAG, "showMessageTip = " + message);

        String titleText = getString(R.string.app_tip);
        String okText = getString(R.string.app_ok);
        String msgText = message;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(titleText)
                .setMessage(msgText)
                .setPositiveButton(okText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

        builder.show();
    }

    /**
     * Offers to open BangDingActivity; cancel just closes the dialog. Any exception while building
     * or showing the dialog is printed rather than thrown.
     */
    private void showBangdingTip() {

        if (isFinishing()) {
            return;
        }

        try {

            String titleText = getString(R.string.app_tip);
            String okText = getString(R.string.app_ok);
            String cancelText = getString(R.string.app_cancel);
            String tipText = getString(R.string.app_update_tip3);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(titleText)
                    .setMessage(tipText)
                    .setPositiveButton(okText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent _Intent = new Intent();
                                    _Intent.setClass(VIVOActivity.this,
                                            BangDingActivity.class);
                                    VIVOActivity.this.startActivity(_Intent);
                                }
                            })
                    .setNegativeButton(cancelText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            builder.show();
        } catch (Exception _Exception) {
            _Exception.printStackTrace();
        }

    }

    /**
     * True once onCreate has assigned the static instance.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Unlike getInstant, this throws RuntimeException before onCreate has run instead of returning
     * null.
     */
    public static final VIVOActivity instance() {
        if (instance == null) {
            throw new RuntimeException(
                    "YaloeActivity not instantiated yet");
        }
        return instance;
    }

    /**
     * Callback from UpdateProcessInterface; passes the value to mProgressBar.setProgress.
     */
    @Override
    public void processUpate(int value) {
        mProgressBar.setProgress(value);
    }

    /**
     * The system-tip popup is dismissed whenever the options menu closes, by either of these two
     * callbacks.
     */
    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();
        if (mPopupSysMsg != null) {
            mPopupSysMsg.dismiss();
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        if (mPopupSysMsg != null) {
            mPopupSysMsg.dismiss();
        }
    }

    /**
     * Dismisses the popup if it was created, so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPopupSysMsg != null) {
            mPopupSysMsg.dismiss();
        }

    }

    /**
     * Stops signal updates while the screen is not in the foreground; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        telephonyManager
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private boolean isDataLoadFinish = true;

    @Override
    protected void onResume() {
        super.onResume();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // The worker sets the flag to false and then back to true, so it is true again once the
        // thread has run.
        if (isDataLoadFinish) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    isDataLoadFinish = false;
                    isDataLoadFinish = true;
                }
            }).start();
        }

    }

    /**
     * Turns GSM signal strength in ASU into dBm and stores the absolute value in Common.g_Singnal.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        /* 得到信号更改 */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int asu = signalStrength.getGsmSignalStrength();
            // dBm = 2 * ASU - 113. For example, ASU 31 gives -51, stored as 51, and ASU 0 gives
            // -113, stored as 113.
            double lastSignal = (asu * 2 - 113);
            Common.g_Singnal = Math.abs(lastSignal);
        }

    }

    /**
     * Handles the keyboard and contacts buttons that initView registers with this activity as
     * their listener.
     */
    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        switch (id) {

            case R.id.ibtn_keyboard:  //按加号显示键盘
                // The button's selected state records what was last posted: unselected posts event
                // 0 and becomes selected, and selected posts event 2 and becomes unselected.
                if (!arg0.isSelected()) {
                    EventBus.getDefault().post(new MessageBean("DialActivity", 0));
                    arg0.setSelected(true);
                } else {
                    EventBus.getDefault().post(new MessageBean("DialActivity", 2));
                    arg0.setSelected(false);
                }
                break;

            case R.id.ibtn_txl:     //通讯录按钮
                // Moving the pager to page 1 fires onPageSelected, which checks the contacts
                // button and syncs the TabHost through onCheckedChanged.
                viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

}
