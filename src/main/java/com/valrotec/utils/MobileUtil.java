/*
 * Static helpers for phone numbers and contacts. They classify a Chinese mobile number's carrier
 * either from its prefix or through a remote HTTP lookup, read the device's phone contacts and
 * call log into app model objects, and add or delete contacts through the ContactsContract
 * provider. Numbers read from the providers have dashes and spaces removed. Call-log numbers are
 * also passed through analysePhoneNumber before duplicates are merged, and contact names get
 * pinyin sort keys. lastClickTime is the only static field that changes, and isFastClick guards it
 * with the class lock. log and WriterFile append debug text to a file in the app's files
 * directory.
 */
package com.valrotec.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.greendao.KaguPhones;
import com.valrotec.CallLogData;
import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.contacts.HanziToPinyin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileUtil {
    /**
     * Carrier codes returned by getMobileType and getMobileTypeByTaoBao and accepted by
     * getMobileTypebyInt; UNKNOWN covers invalid input and prefixes that are not listed.
     */
    public static final int UNKNOWN = -1;
    public static final int CMCC = 0;
    public static final int TELECOM = 1;
    public static final int UNICOM = 2;
    /**
     * Time in epoch milliseconds of the last click that isFastClick accepted; it starts at 0, so
     * the first call always counts as a normal click.
     */
    private static long lastClickTime;

    /**
     * Returns true only when every char is a digit, so an empty string passes. Character.isDigit
     * also accepts non-ASCII Unicode digits.
     */
    private static boolean isNum(String phonenum) {
        for (int i = 0; i < phonenum.length(); i++) {
            if (!Character.isDigit(phonenum.charAt(i))) {
                return false;
            }

        }

        return true;
    }

    /**
     * 根据号码前缀判断运营商
     */
    public static int getMobileType(String phone) {
        int mobileType = UNKNOWN;
        // The raw length check runs before any prefix is stripped, so "+86" input must have at
        // least 11 characters before stripping.
        String mobile = phone.trim();
        boolean cmcctemp1 = false, cmcctemp2 = false, unicomtemp = false, telecomtemp = false;
        if (null == mobile || mobile.length() < 11) {

            System.out.println("length<11");
        } else {
            // A leading "+" is removed first and then a leading "86", so "+8613500000000",
            // "8613500000000" and "13500000000" all reduce to the same 11 digits.
            if (mobile.startsWith("+")) {
                mobile = mobile.substring(1);
            }
            if (mobile.startsWith("86")) {
                mobile = mobile.substring(2);
            }
            // After stripping, the number must be exactly 11 ASCII-style digits, or the method
            // returns UNKNOWN and only prints a debug line to stdout.
            if (mobile.length() != 11) {
                System.out.println("not = 11");// 如果不是11位
            } else if (!isNum(mobile)) {
                System.out.println(" not num");
            } else {
                // Prefixes are tested in a fixed order: three-digit China Mobile, then four-digit
                // 134x China Mobile, then Unicom, then Telecom. For example, "13500000000" gives
                // "135" and so CMCC. "13490000000" matches no list because 1349 is absent, so it
                // stays UNKNOWN.
                String mobile1 = mobile.substring(0, 3);
                String mobile2 = mobile.substring(0, 4);

                /**
                 * <p><b>China Mobile:</b><br>139  138  137
                 136  135  159  158  157  152  151
                 150  188  187  147  182
                 </p>
                 */
                cmcctemp1 = mobile1.equals("135") || mobile1.equals("136")
                        || mobile1.equals("137") || mobile1.equals("138")
                        || mobile1.equals("139") || mobile1.equals("147")
                        || mobile1.equals("150") || mobile1.equals("151")
                        || mobile1.equals("152") || mobile1.equals("157")
                        || mobile1.equals("158") || mobile1.equals("159")
                        || mobile1.equals("182") || mobile1.equals("187")
                        || mobile1.equals("188");
                if (cmcctemp1) {
                    mobileType = CMCC;
                } else {
                    /**
                     * <p><b>China Mobile:</b><br/>
                     *First4: 1340 1341 1342 1343 1344 1345 1346 1347 1348
                     </p>
                     **/

                    cmcctemp2 = mobile2.equals("1340") || mobile2.equals("1341")
                            || mobile2.equals("1342") || mobile2.equals("1343")
                            || mobile2.equals("1344") || mobile2.equals("1345")
                            || mobile2.equals("1346") || mobile2.equals("1347") || mobile2.equals("1348");
                    if (cmcctemp2) {
                        mobileType = CMCC;
                    } else {
                        /**
                         * <p><b>China Unicom:</b><br/>
                         *First3:130,131,132,155,156,185,186,145
                         </p>
                         **/
                        unicomtemp = mobile1.equals("130") || mobile1.equals("131")
                                || mobile1.equals("132") || mobile1.equals("145")
                                || mobile1.equals("155") || mobile1.equals("156")
                                || mobile1.equals("185") || mobile1.equals("186");
                        if (unicomtemp) {
                            mobileType = UNICOM;
                        } else {
                            /**
                             * <p><b>China Telecom:<b><br/>
                             *First3:133, 153,180,189
                             </p>
                             **/
                            telecomtemp = mobile1.equals("133") || mobile1.equals("153") || mobile1.equals("180") || mobile1.equals("189");
                            if (telecomtemp) {
                                mobileType = TELECOM;
                            }
                        }
                    }
                }
            }

        }

        return mobileType;
    }
    /**
     * Maps a carrier code to the string literal used for display. UNKNOWN, or any int that is not
     * a listed code, keeps the initial literal through the default branch.
     */
    public static String getMobileTypebyInt(int mobileType){
        String result = "\u03b4\u05aa";
                switch (mobileType) {
                    case CMCC:
                        result = "\ufffd\u0439\ufffd\ufffd\u01b6\ufffd";
                        break;
                    case TELECOM:
                        result = "\ufffd\u0439\ufffd\ufffd\ufffd\ufffd\ufffd";
                        break;
                    case UNICOM:
                        result = "\ufffd\u0439\ufffd\ufffd\ufffd\u0368";
                        break;
                    default:
                        break;
                }
        return result;
    }
    /**
     * Asks a remote HTTP service for the carrier by appending the raw number to the query URL. The
     * number is not stripped or validated first. The reply's catName field is compared with the
     * same literals that getMobileTypebyInt returns for each code.
     */
    public static int getMobileTypeByTaoBao(String mobileNumber) throws Exception{
    JSONObject jsonObj = null;
    String urlString = "http://tcc.taobao.com/cc/json/mobile_tel_segment.htm?tel=" + mobileNumber;//定义字符串存储网络地址
    StringBuffer sb = new StringBuffer();                                    //StringBuffer对象存储解析的数据

    URL url = new URL(urlString);                                            //创建URL对象，传递urlString

    try {                                                                    //处理异常
        InputStream in = url.openStream();                                    //将特定URL中的数据流，存储到in中
        // The response body is decoded as GB2312 and concatenated without line breaks before it is
        // parsed.
        BufferedReader buffer = new BufferedReader(new InputStreamReader(in,"gb2312"));//读取in中的数据，用gb2312解析

        String line = null;
        while( null != (line = buffer.readLine()) )                            //读取每行数据到line中，并判断当读取结束时为null
            sb.append(line);                                                //将读取的数据传递给sb

        in.close();                                                            //关闭in
        buffer.close();                                                        //关闭buffer

        String takeString = sb.toString();                                    //将sb转换为字符串，传递给takeString

        // The regex removes a leading assignment prefix and puts "[" in its place: one underscore,
        // exactly 14 word characters, then a run of underscores, spaces or equals signs. Adding
        // "]" afterwards turns "prefix = {...}" into the JSON array "[{...}]".
        takeString = takeString.replaceAll("^[__]\\w{14}+[_ = ]+", "[");    //用[替换开头的变量名前缀
        takeString += "]";
        JSONArray jsonArray = new JSONArray(takeString);                        //创建JSONArray对象，传递takeString

        jsonObj = jsonArray.getJSONObject(0);                                    //取takeString中的第0个对象
    } catch (Exception e) {
        e.printStackTrace();                                                    //输出异常
    }

    // Any catName that does not equal one of the three literals maps to UNKNOWN.
    String catName = jsonObj.getString("catName");                                //定义catName,并解析其中catName的内容
    if(catName.equals("\ufffd\u0439\ufffd\ufffd\u01b6\ufffd"))
        return CMCC;
    else if(catName.equals("\ufffd\u0439\ufffd\ufffd\ufffd\ufffd\ufffd"))
        return TELECOM;
    else if(catName.equals("\ufffd\u0439\ufffd\ufffd\ufffd\u0368"))
        return UNICOM;
    else
        return UNKNOWN;
}
    /**
     * 搜索所有联系人
     */
    public static List<KaguPhones> getAllContacts(Context context) {
        // Builds one KaguPhones per phone-number row, not per contact, so a contact with two
        // numbers yields two entries.
        List<KaguPhones> mList = new ArrayList<KaguPhones>();
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        Cursor cursor = null;
        try {
            // Rows come back ordered by the provider's sort_key using the device locale collation.
            // The list keeps that order.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                    null, null, "sort_key COLLATE LOCALIZED asc");

            if (null == cursor || cursor.getCount() == 0) {
                return mList;
            }

            if (null != cursor && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String str_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    String str_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)  );
                    str_name = (str_name == null ? "" : str_name);
                    String str_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Dashes and spaces are removed from the number, and a null number or name
                    // becomes "", so later string calls cannot see null.
                    str_number = (str_number == null ? "" : str_number.replace("-", "").replace(" ", ""));
                    String str_sortKey = "";
                    if (!TextUtils.isEmpty(str_name)) {
                        // The full pinyin of the name becomes the sort key. An empty name keeps ""
                        // and skips the conversion.
                        str_sortKey = getPiYin(str_name);
                    }
                    KaguPhones _KaguPhones = new KaguPhones(str_name, str_id, str_number, str_sortKey, getFirstPinYin(str_name));
                    // Rows whose display name equals this literal are left out of the list.
                    if (!str_name.equals("专线"))
                    mList.add(_KaguPhones);
                }
            }
            // The cursor is closed on the normal path, in the catch and in finally. The isClosed
            // check makes the repeat closes harmless. Any exception is swallowed, so the caller
            // gets whatever rows were collected before it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return mList;

    }

    /**
     * Converts Chinese characters to lowercase pinyin without tone marks, writes ü as "v" and
     * joins syllables with no separator. If pinyin4j rejects the format combination, the input is
     * returned unchanged.
     */
    public static String getPiYin(String src) {

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);

        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        try {

            src = PinyinHelper.toHanyuPinyinString(src, format, "");

        } catch (BadHanyuPinyinOutputFormatCombination e) {

            e.printStackTrace();

        }

        return src;

    }

    /**
     * Returns null for null input. Otherwise it joins every token from HanziToPinyin, using the
     * pinyin target for type-2 tokens and the original source text for the others.
     */
    private static String getFirstPinYin(String pString) {
        String result = null;
        if (pString == null) {
            result = null;
        } else {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(pString);
            StringBuilder sb = new StringBuilder();
            if (tokens != null && tokens.size() > 0) {
                for (HanziToPinyin.Token token : tokens) {
                    // 类型2为拼音
                    if (2 == token.type) {
                        sb.append(token.target);
                    } else {
                        sb.append(token.source);
                    }
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * pCondition is passed as the raw selection with no arguments. A null pQuery falls back to the
     * call log's default sort order.
     */
    public static ArrayList<CallLogData> getCallLogData(Context context, String pCondition, String pQuery) {
        ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();

        pQuery = (pQuery == null ? CallLog.Calls.DEFAULT_SORT_ORDER : pQuery);

        Cursor _Cursor = null;
        try {
            _Cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE}, pCondition, null, pQuery);

            mCallLogList.clear();
            if (null == _Cursor || _Cursor.getCount() == 0) {
                return mCallLogList;
            }
            // Only the first 50 cursor rows are examined. Rows skipped for short numbers still
            // count toward that limit.
            for (int i = 0; i < _Cursor.getCount(); i++) {
                if (i < 50) {
                    _Cursor.moveToPosition(i);

                    final CallLogData _CallLogData = new CallLogData();
                    String _Number = _Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.NUMBER));

                    _Number = (_Number == null ? "" : _Number.replace("-", "").replace(" ", ""));

                    // Numbers of three characters or fewer are dropped, for example short service
                    // codes or an empty number.
                    if (_Number.length() <= 3) {
                        continue;
                    }
                    _CallLogData.setNumber(_Number);
                    _CallLogData.setName(_Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                    _CallLogData.setDate(_Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.DATE)));
                    _CallLogData.setType(_Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.TYPE)));
                    _CallLogData.setItemType(0);
                    // When the call log has no cached name, the entry is marked as not in the
                    // phone book and an area is looked up from the number before it is normalized.
                    if (_CallLogData.getName() == null || _CallLogData.getName().equals("")) {
                        _CallLogData.setIn_Phone(0);
                        String address = NumberAddressDBUtils.getAddress(_CallLogData.getNumber());
                        _CallLogData.setArea(address);
                    }
                    // The stored number and the duplicate key drop the "+86" and call-back prefixes.
                    _Number = MobileUtil.analysePhoneNumber(_Number);
                    _CallLogData.setNumber(_Number);

                    boolean addFlag = true;
                    // Duplicates are found by a linear scan on the normalized number. A repeat
                    // only increments the Times count of the entry that was kept first, so the
                    // earliest row in sort order supplies the shown date and type.
                    for (int x = 0; x < mCallLogList.size(); x++) {
                        if (mCallLogList.get(x).getNumber().equals(_Number)) {
                            mCallLogList.get(x).setTimes(mCallLogList.get(x).getTimes() + 1);
                            addFlag = false;
                            break;
                        }
                    }

                    if (addFlag) {
                        mCallLogList.add(_CallLogData);
                    }
                } else {
                    break;
                }
            }

            if (_Cursor != null && !_Cursor.isClosed()) {
                _Cursor.close();
            }
        } catch (Exception e) {
            if (_Cursor != null && !_Cursor.isClosed()) {
                _Cursor.close();
            }
        } finally {
            if (_Cursor != null && !_Cursor.isClosed()) {
                _Cursor.close();
            }
        }

        return mCallLogList;
    }
        /**
         * Strips the country code and call-back prefixes. Everything up to and including the first
         * "+86" is dropped, then everything up to and including any remaining "+". Trace:
         * "+861795113800000000" becomes "1795113800000000", and its first five chars "17951" match
         * a listed prefix, so the result is "13800000000".
         */
        public static String analysePhoneNumber(String phoneNumber)
        {

        String number = Common.replaceBlank(phoneNumber);
        int i = number.indexOf("+86");
        if(i!=-1){
            number = number.substring(i+3);
        }
        int j = number.indexOf("+");
        if(j!=-1){
            number = number.substring(j+1);
        }
        // 处理去掉电话号码前面的 17951 等前缀
        if (number.length()>5){
            String prefix = number.substring(0,5);
            if (prefix.equals("17951")||prefix.equals("12593")||prefix.equals("17911")||prefix.equals("10193")||prefix.equals("17909")){
                number = number.substring(5);
            }
        }
            return number;
        }
    /**
     * Resolves the host name through DNS and returns its textual IP address. It returns "" when
     * the host is unknown. Either outcome is appended to the debug log file.
     */
    public static String getInetAddress(String host) {
            String IPAddress = "";
            InetAddress inetAddress;
            try {
                inetAddress = java.net.InetAddress.getByName(host);
                IPAddress = inetAddress.getHostAddress()+"";
                log("host|"+IPAddress);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                log("host|UnknownHostException");
            }
            return IPAddress;
        }

        /**
         * Appends the message plus CRLF to test.txt in the application's internal files directory.
         */
        public static void log(String msg) {
            File filesDir = VIVOApplication.getInstance().getFilesDir();
            WriterFile(filesDir + "/test.txt", msg + "\r\n");
        }

        public static void WriterFile(String fileName, String content) {
            try {
                LogUtil.i("WriteStream...");
                // The "rw" mode creates the file if it is missing. Seeking to the current length
                // makes each write an append. writeBytes keeps only the low byte of each char, so
                // only single-byte text is written intact.
                RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
                long fileLength = randomFile.length();
                randomFile.seek(fileLength);
                randomFile.writeBytes(content);
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    /**
     * 方法描述：insertContact方法, 本方法适合添加单个用户信息
     * @param context 上下文
     * @param mobile 电话号码
     * @param name 联系人姓名
     * @see MobileUtil
     */
    public static void insertContact(Context context, String mobile, String name)
    {
        ContentValues values = new ContentValues();
        // An empty raw contact is inserted first because its generated id, parsed from the
        // returned URI, links the name and phone rows below.
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);

        // 向data表插入name数据
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);


        // 向data表插入电话数据
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // The three inserts are separate provider calls rather than one batch, so they are not
        // applied as a single transaction.
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
    /**
     * 方法描述：getContactID方法,修改联系人需要用到联系人ID
     * @param context 上下文
     * @param name 联系人姓名
     * @return String 联系人ID
     * @see MobileUtil
     */
    public static String getContactID(Context context,String name)
    {
        String contactID = "-1";
        // Matches DISPLAY_NAME exactly and returns the _ID of the first matching contact, or "-1"
        // when none match.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String []{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME+"=?", new String[]{name}, null);
        if (cursor.moveToNext())
        {
            contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        // 通过名字返回联系人
        return contactID;
    }

    /**
     * 方法描述：deleteContact方法 ,根据姓名删除联系人
     * @param context 上下文
     * @param name 联系人姓名
     * @return String 联系人ID
     * @see MobileUtil
     */
    public static String deleteContact(Context context,String name)
    {
        String contactId = "0";
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String [] { ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME+"=?", new String[]{name}, null);
        if(cursor != null){
            // Each contact with this exact display name is deleted with its own batch: first its
            // raw contacts, then its data rows, both selected by contact id. A batch failure is
            // printed and the loop goes on. The method returns the last id processed, or "0" if
            // nothing matched.
            while(cursor.moveToNext()){
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID +"=" + contactId, null)
                        .build());
                ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data.CONTACT_ID +"=" + contactId, null)
                        .build());

                try {
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contactId;
    }

    /**
     * 方法描述：batchAddContact方法, 本方法适合批量添加一个联系人的多个电话信息
     * @param context 上下文
     * @param mobile 电话号码
     * @param name 联系人姓名
     * @return int 成功添加个数
     * @throws android.os.RemoteException、OperationApplicationException
     * @see MobileUtil
     */
    public static int batchAddContact(Context context, String[] mobile, String name) throws RemoteException, OperationApplicationException {
        int result = 0;
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Operation 0 inserts a raw contact with null account type and name. Later operations use
        // withValueBackReference(…, 0), so they take RAW_CONTACT_ID from operation 0's result
        // within the same batch.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        operationList.add(builder.build()); // 添加
        builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(
                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                0);
        // 第0个操作语句
        builder.withValue(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // 姓名
        builder.withValue(
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                name);
        operationList.add(builder.build()); // 添加
        // One phone row of mobile type is added per array element. The batch therefore holds 2 +
        // mobile.length operations, for example 5 for three numbers.
        if (mobile != null && !"".equals(mobile)) {
            for (int i = 0; i < mobile.length; i++) {
                builder = ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        0);
                builder.withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile[i]);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                operationList.add(builder.build()); // 添加
            }
        }

        if (operationList != null) {
            try {
                final ContentProviderResult[] results = context
                        .getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, operationList);

                // On success the return value is the number of results, which equals the operation
                // count, for example 5 above. An IllegalArgumentException is printed and leaves 0.
                // RemoteException and OperationApplicationException propagate to the caller.
                if (results != null) {
                    for (ContentProviderResult result2 : results) {
                        // Each result is logged with its URI as the tag and its count as the
                        // message.
                        Log.e("URI:" + result2.uri, "count:" + result2.count);
                    }
                    result = results.length;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static boolean isMobile(String str) {
            // Requires exactly 11 characters: a leading "1", one character from the class, then
            // nine digits. "13800000000" matches. A "+86" prefix or any separators make it fail.
            Pattern pattern = Pattern
                    .compile("^[1][3,4,5,7,8][0-9]{9}$"); // 验证手机号
            Matcher m = pattern.matcher(str);
            return m.matches();
        }
    /**
     * 是否是连续点击
     */
    public static synchronized boolean isFastClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long interval = currentTimeMillis - lastClickTime;
        if (interval < 500) {
            return true;
        } else {
            lastClickTime = currentTimeMillis;
            return false;
        }
    }

}
