/*
 * Does application-wide setup and holds the shared contact and call-log lists that other code
 * reads through static getters. onCreate starts the web-view kernel, crash reporting and FIR, puts
 * screen size, SIM type and MAC into Common, then opens the greenDAO database. It then restores
 * the lists: names from the KaguPhones table, and the call log and full contact list from JSON in
 * the "contacts" preferences. A content observer on the contacts URI gets mContactsHandler, whose
 * message 0 starts a background reload. The reload sorts the names, writes all three lists back to
 * preferences and the table, and broadcasts REFRESHCONTACTS. startQueryContacts runs a separate
 * asynchronous phone query that appends its rows to contactList.
 */
package com.valrotec;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.greendao.DaoMaster;
import com.greendao.DaoSession;
import com.greendao.KaguPhones;
import com.valrotec.bean.ConfigBean;
import com.valrotec.contacts.HanziToPinyin;
import com.valrotec.observer.CallLogsContentObserver;
import com.valrotec.utils.ContactsManager;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MobileUtil;
import com.valrotec.utils.NumberAddressDBUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import im.fir.sdk.FIR;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VIVOApplication extends Application {


    /**
     * Replaced as a whole by the reload thread and by setCallLogData; saved under CALLLOGKEY.
     */
    public static ArrayList<CallLogData> callLogData = new ArrayList<CallLogData>();

    private static VIVOApplication instance;
    public static Context mContext;
    /**
     * Filled in three ways: from preferences in onCreate, from MobileUtil in the reload thread,
     * and by appending rows in MyAsyncQueryHandler.
     */
    public static List<KaguPhones> contactList = new ArrayList<KaguPhones>();

    /**
     * Name list that is sorted with PinyinComparator before it is saved, and that is mirrored into
     * the KaguPhones table.
     */
    public static List<KaguPhones> contactNameList = new ArrayList<KaguPhones>();

    /**
     * Null until onCreate, so startQueryContacts can only be called after onCreate has run.
     */
    private Handler mHandler = null;

    private AsyncQueryHandler asyncQuery;

    // 通讯录变化的观察者
    private CallLogsContentObserver mContactsObserver;
    /**
     * Backs the "contacts" preferences file that holds the JSON lists under the three keys below.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Separate preferences file for the server config; it is only set and written in initConfig.
     */
    private SharedPreferences sp;

    private String TAG = "YaloeApplication";

    /**
     * Holds the sorted name list as JSON; onCreate restores names from the table, not from this
     * key.
     */
    private static final String CONTACTSKEY = "namdANDphone";

    private static final String ALLCONTACTS = "allphones";

    private static final String CALLLOGKEY = "calllog";

    /**
     * Broadcast action sent after a reload has committed preferences and rewritten the table.
     */
    public static final String REFRESHCONTACTS = "refreshcontacts";

    private Gson gson;

    private Thread getContactThread;

    private DisplayMetrics displayMetrics;

    private DaoMaster.DevOpenHelper mOpenHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private SQLiteDatabase mDatabase;

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the application.
     */
    Handler mContactsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 如果接收到的message标志为 0 ,做出相应的处理,开启线程去查询数据,读取数据
                case 0:
                    startTreadToGetContact();
                    break;
                default:
                    break;
            }

        }

    };

    public static List<KaguPhones> getContactNameList() {
        return contactNameList;
    }

    public static Context getContext() {
        return VIVOApplication.mContext;
    }

    public static void setContactNameList(ArrayList<KaguPhones> contactNameList) {
        VIVOApplication.contactNameList = contactNameList;
    }

    public static List<KaguPhones> getContactList() {
        return contactList;
    }

    /**
     * Keeps the given list itself, not a copy; the size log means a null list throws here.
     */
    public static void setContactList(List<KaguPhones> contactList) {
        VIVOApplication.contactList = contactList;
        LogUtil.e("mVIVOApplication ContactList size :" + contactList.size());
    }

    public static List<CallLogData> getCallLogData() {
        return callLogData;
    }

    public static void setCallLogData(ArrayList<CallLogData> callLogData) {
        VIVOApplication.callLogData = callLogData;
    }

    public static VIVOApplication getInstance() {
        return instance;
    }

    /**
     * 启动一个查询语句,并发送查询请求
     *
     * @param delayMillis 延迟查询
     */
    public void startQueryContacts(int delayMillis) {

        // The runnable runs on the main thread: it clears contactList and then starts the query,
        // whose rows are appended in onQueryComplete.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                contactList.clear();
                String[] projections;
                String sortOrder;
                // 查询的字段
                projections = new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

                // Orders rows by the contact sort key using the locale's collation, ascending.
                sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                        + " COLLATE LOCALIZED asc";

                // Token 0, no cookie, and no selection or arguments, so every phone row is
                // returned.
                asyncQuery.startQuery(
                        0,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projections,
                        null,
                        null,
                        sortOrder);

            }
        }, delayMillis);

    }

    /**
     * 开启线程去查询通讯录数据
     */
    private void startTreadToGetContact() {
        // Each call starts a separate thread that rereads contacts and the call log; the threads
        // take turns, as they share the static lists and the table.
        getContactThread = new Thread() {
            @Override
            public void run() {
              synchronized (VIVOApplication.class) {
                Log.e("新启了线程", "现在时间=" + System.currentTimeMillis());
                // Both lists are replaced by new ones, not filled in place, so a caller that kept
                // an old reference keeps seeing the old data.
                contactNameList = ContactsManager.getContacts(VIVOApplication.this);
                contactList = MobileUtil.getAllContacts(VIVOApplication.this);

                Log.e("完成了数据读取", "数量=" + contactNameList.size());
                Log.e("完成了数据读取", "现在时间=" + System.currentTimeMillis());
                // The number-address database is copied and opened only around the call-log read,
                // and closed right after it.
                NumberAddressDBUtils.copyDBFromRaw(VIVOApplication.this);
                NumberAddressDBUtils.openDatabase();
                callLogData = MobileUtil.getCallLogData(VIVOApplication.this, "", null);
                NumberAddressDBUtils.closeDatabase();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Sorted before saving, so the preferences JSON and the table both get this order.
                Collections.sort(contactNameList, new PinyinComparator());
                // 让名字数据保存到本地
                editor.putString(CONTACTSKEY,gson.toJson(contactNameList));
                editor.putString(CALLLOGKEY,gson.toJson(callLogData));
                editor.putString(ALLCONTACTS,gson.toJson(contactList));
                // deleteAll followed by insertInTx replaces the whole table with the new name
                // list.
                mDaoSession.getKaguPhonesDao().deleteAll();
                mDaoSession.getKaguPhonesDao().insertInTx(contactNameList);
                // commit writes synchronously, so the broadcast below goes out only after the
                // preferences hold the new data.
                editor.commit();
                Intent in = new Intent();
                in.setAction(REFRESHCONTACTS);
                sendBroadcast(in);
                Log.e("发出了广播", "现在时间=" + System.currentTimeMillis());
              }
            }
        };
        getContactThread.start();
    }


    /**
     * Compares only the first character of each pinyin, uppercased: "#" sorts first, then letters,
     * then "@". For example "ba" and "Bz" compare as 0, so Collections.sort, being stable, keeps
     * their earlier order. An empty pinyin makes subSequence throw.
     */
    public class PinyinComparator implements Comparator<KaguPhones> {

        @Override
        public int compare(KaguPhones object1, KaguPhones object2) {
            if (object1.getPinYin().subSequence(0, 1).toString().toUpperCase()
                    .equals("@")
                    || object2.getPinYin().subSequence(0, 1).toString()
                    .toUpperCase().equals("#")) {
                // "@" against anything else gives 1 (after); two entries with the same first
                // character give 0.
                return object1.getPinYin().charAt(0) == object2.getPinYin().charAt(0) ? 0 : 1;
            } else if (object1.getPinYin().subSequence(0, 1).toString()
                    .toUpperCase().equals("#")
                    || object2.getPinYin().subSequence(0, 1).toString()
                    .toUpperCase().equals("@")) {
                // "#" first in object1, or "@" in object2, puts object1 before object2.
                return -1;
            } else {
                return object1.getPinYin().subSequence(0, 1).toString()
                        .toUpperCase().compareTo(object2.getPinYin().subSequence(0, 1).toString().toUpperCase());
            }
        }
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor adds nothing to contactList.
            if (cursor != null && cursor.getCount() > 0) {
                ContentResolver cr = getContentResolver();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Column indexes follow the projection built in startQueryContacts: 0 id, 1
                    // name, 2 number, 3 sort key, 4 photo id, 5 contact id.
                    String str_id = cursor.getString(0);
                    String str_name = cursor.getString(1);
                    if (str_name == null) {
                        str_name = "";
                    }
                    String area = "";
                    String str_number = cursor.getString(2);
                    if (str_number != null) {
                        // 去除"-"和" "(空格)
                        str_number = str_number.replace("-", "").replace(" ", "");
                    }

                    if (str_name == null) {
                        str_number = "";
                    }
                    String str_sortKey = cursor.getString(3);
                    if (str_name == null) {
                        str_sortKey = "";
                    }
                    Long photo_id = cursor.getLong(4);
                    Long contact_id = cursor.getLong(5);
                    Bitmap contact_icon = null;
                    // 有头像时读取联系人头像
                    if (photo_id > 0) {
                        Uri uri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, photo_id);
                        InputStream input = ContactsContract.Contacts
                                .openContactPhotoInputStream(cr, uri);
                        contact_icon = BitmapFactory.decodeStream(input);
                    }


                    // Constructor order is name, id, number, sort key, pinyin, area; the area is
                    // always empty here.
                    KaguPhones contact = new KaguPhones(str_name,
                            str_id, str_number, str_sortKey,getFirstPinYin(str_name),area);

                    // AsyncQueryHandler calls onQueryComplete on the thread that created it, here
                    // the main thread from onCreate.
                    contactList.add(contact);

                }
                cursor.close();
            }
        }
    }

    // 获取全拼
    private String getFirstPinYin(String str) {
        String ret;
        if (str == null) {
            ret = null;
        } else {
            String pinYinStr;
            // 转成全拼
            ArrayList<HanziToPinyin.Token> tokenArr = HanziToPinyin.getInstance().get(str);
            StringBuffer ex = new StringBuffer();
            if (tokenArr != null && tokenArr.size() > 0) {
                for (HanziToPinyin.Token token : tokenArr) {
                    // 类型 2 为拼音
                    if (2 == token.type) {
                        ex.append(token.target);
                    } else {
                        ex.append(token.source);
                    }
                }
            }
            pinYinStr = ex.toString();

            // 转成小写
            ret = pinYinStr.toLowerCase();
        }

        return ret;
    }

    /**
     * 获取本机 mac
     */
    public void getMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Stored globally in Common for other code to read.
        Common.iMac = info.getMacAddress();
    }

    /**
     * 获取屏幕尺寸和 SIM 卡信息
     */
    public void systemInfo() {
        // Needs displayMetrics, so onCreate sets that field before calling this method.
        Common.iWidthPixels = displayMetrics.widthPixels;
        Common.iheightPixels = displayMetrics.heightPixels;

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            try {
                // Without phone-state permission this throws SecurityException, which is treated
                // the same as having no SIM.
                Common.iIMSI = telMgr.getSubscriberId();
            } catch (SecurityException e) {
                Common.iIMSI = null;
            }
            // Maps the IMSI prefix to a type: null gives -1, "46000…" or "46002…" gives 1,
            // "46001…" 2, "46003…" 3, and any other prefix 100.
            if (Common.iIMSI == null) {
                Common.iSIM_TYPE = -1;
            } else if (Common.iIMSI.startsWith("46000") || Common.iIMSI.startsWith("46002")) {
                Common.iSIM_TYPE = 1;
            } else if (Common.iIMSI.startsWith("46001")) {
                Common.iSIM_TYPE = 2;
            } else if (Common.iIMSI.startsWith("46003")) {
                Common.iSIM_TYPE = 3;
            }else {
                Common.iSIM_TYPE = 100;
            }
        }
    }

    private void initDataBase(){
        // Must run before onCreate loads names from mDaoSession and before any reload thread
        // writes the table.
        mOpenHelper = new DaoMaster.DevOpenHelper(this, "VivoContacts.db", null);
        mDatabase = mOpenHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDatabase);
        mDaoSession = mDaoMaster.newSession();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.e("tbs", "View加载完成了" + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("tbs", "Core加载完成了");
            }
        };
        // x5內核初始化接口
        QbSdk.initX5Environment(this, cb);
        // 初始化 bugly
        CrashReport.initCrashReport(getApplicationContext(), Common.iBuglyAppid, false);
        // FIR
        FIR.init(this);

        // instance and mContext are set after the SDK setup, so static getters return null while
        // that setup runs.
        instance = this;
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // 获取屏幕尺寸和 SIM 卡信息
        systemInfo();
        getMacAddress();
        // Must be set before the observer registration below, which gets its resolver through
        // getContext().
        mContext = this;
        mHandler = new Handler();
        // Created on the main thread, so query results are delivered to the main thread.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        gson = new Gson();
        initDataBase();
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("contacts", MODE_PRIVATE);
        }

        // The "[]" defaults make the first launch restore empty lists instead of null.
        String callLog = sharedPreferences.getString(CALLLOGKEY,"[]");
        String allphones = sharedPreferences.getString(ALLCONTACTS,"[]");
        // Names come from the table, which the reload thread rewrites together with the
        // preferences.
        contactNameList = mDaoSession.getKaguPhonesDao().loadAll();
        callLogData = gson.fromJson(callLog, new TypeToken<List<CallLogData>>() {
        }.getType());
        contactList = gson.fromJson(allphones, new TypeToken<List<KaguPhones>>() {
        }.getType());
        // With notifyForDescendants false, only changes reported on the contacts URI itself reach
        // the observer.
        mContactsObserver = new CallLogsContentObserver(this, mContactsHandler);
        VIVOApplication.getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mContactsObserver);
    }

    /**
     * Signs agent_id plus time plus key as MD5, POSTs them, and saves the raw response under
     * "config" only when the parsed code is "1"; failures are ignored.
     */
    private void initConfig() {
        try {
            sp = getSharedPreferences("CONFIG" + getPackageName(), Context.MODE_PRIVATE);
            gson = new Gson();
            HttpUtils http = new HttpUtils();
            long time = System.currentTimeMillis() / 1000;
            String timeStr = Long.toString(time);
            String sign = "agent_id=" + Common.iAgentId + timeStr + Common.tianhanKey;
            String s1 = MD5.getMD5(sign);
            System.out.println(timeStr);
            RequestParams params = new RequestParams();
            params.addBodyParameter("agent_id", Common.iAgentId);
            params.addBodyParameter("time", timeStr);
            params.addBodyParameter("token", s1);
            http.send(HttpRequest.HttpMethod.POST,
                    "http://mp.coupon-service.example/api/coupon_config", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            try {
                                ConfigBean bean = gson.fromJson(arg0.result,
                                        ConfigBean.class);
                                // A body that parses to null or has no code throws here and is
                                // caught by the block below, so nothing is saved.
                                if (bean.getCode().equals("1")) {
                                    sp.edit().putString("config", arg0.result)
                                                      .commit();
                                }
                            }catch (Exception e){
                                Log.e("出现bug",e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
