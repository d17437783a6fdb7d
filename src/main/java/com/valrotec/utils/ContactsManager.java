/*
 * Reads and edits the device contacts and call log through the ContentResolver. It also looks up a
 * number's location in a local SQLite file. getContacts builds one KaguPhones per named contact.
 * It uses getContactPhoneNum for numbers, list2String to pack them into one "/"-separated string,
 * and getFirstPinYin with MobileUtil for pinyin sorting fields. string2List reverses the packing.
 * All helpers are static and keep no state between calls.
 */
package com.valrotec.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.greendao.KaguPhones;
import com.valrotec.contacts.HanziToPinyin;

import java.util.ArrayList;

public class ContactsManager {

    /**
     * Absolute path of the SQLite file that queryAddress opens read-only; that file must already
     * exist here.
     */
    private static final String path = "/data/data/com.qingguow.mobilesafe/files/address.db";

    /**
     * Returns contacts in localized sort_key order. Any exception ends the loop and returns only
     * the contacts collected so far.
     */
    public static ArrayList<KaguPhones> getContacts(Context context) {
        ArrayList<KaguPhones> contactNames = new ArrayList<KaguPhones>();
        try {
            // 1.获取内容解析者
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // 2.生成查询地址
            Uri contacts_uri = ContactsContract.Contacts.CONTENT_URI;
            // 3.查询操作，按 sort_key 排序
            Cursor cursor = resolver.query(
                    contacts_uri,
                    null,
                    null,
                    null,
                    "sort_key COLLATE LOCALIZED asc");
            // 4.解析cursor
            while (cursor.moveToNext()) {
                int nameColumnIndex = cursor.getColumnIndex("display_name");
                String contactName = cursor.getString(nameColumnIndex);// 获得联系人
                String id = cursor.getString(cursor.getColumnIndex("_id"));// 获得联系人ID号

                // Numbers are looked up by display name, not by the id read above. So two contacts
                // that share a name each get the combined, de-duplicated numbers of both.
                ArrayList<String> phoneList = getContactPhoneNum(context, contactName);
                String str_sortKey = "";
                if (!TextUtils.isEmpty(contactName)) {
                    str_sortKey = MobileUtil.getPiYin(contactName);// 获取姓名全拼音
                }

                if (contactName != null) {
                    KaguPhones contact = new KaguPhones();
                    contact.setDisplayName(contactName);
                    contact.setId(id);
                    contact.setSort_key(str_sortKey);
                    contact.setPinYin(getFirstPinYin(contactName));
                    // An empty display name gives an empty pinyin string, so substring throws here
                    // and the catch returns only the contacts added before it.
                    contact.setHeaderWord(getFirstPinYin(contactName).substring(0, 1));
                    contact.setPhoneNumList(list2String(phoneList));
                    contactNames.add(contact);
                }

            }

            // 5.关闭查询
            cursor.close();
            return contactNames;

        } catch (Exception e) {
            return contactNames;

        }

    }

    /**
     * Returns null for null input, and "" when HanziToPinyin yields no tokens.
     */
    private static String getFirstPinYin(String pString) {
        if (pString == null)
            return null;

        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(pString);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // 类型 2 的 token 取拼音，其余取原文
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }

        return sb.toString();
    }

    // 返回联系人列表
    public static ArrayList<KaguPhones> getContactName(Context context) {
        ArrayList<KaguPhones> contactNames = new ArrayList<KaguPhones>();
        try {
            // 1.获取内容解析者
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // 2.生成查询地址
            Uri contacts_uri = ContactsContract.Contacts.CONTENT_URI;
            // 3.查询操作
            Cursor cursor = resolver.query(
                    contacts_uri,
                    null,
                    null,
                    null,
                    null);
            // 4.解析cursor
            while (cursor.moveToNext()) {
                int nameColumnIndex = cursor.getColumnIndex("display_name");
                String contactName = cursor.getString(nameColumnIndex);// 获得联系人
                String id = cursor.getString(cursor.getColumnIndex("_id"));// 获得联系人ID号

                if (contactName != null) {
                    KaguPhones contact = new KaguPhones();
                    contactNames.add(contact);
                }
            }

            // 5.关闭查询
            cursor.close();
            return contactNames;

        } catch (Exception e) {
            return contactNames;

        }

    }

    // 根据联系人姓名获取其号码
    public static ArrayList<String> getContactPhoneNum(Context context, String name) {
        ArrayList<String> phoneNums = new ArrayList<String>();
        try {
            // 1.获取内容解析者
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // 2.生成查询地址
            Uri contacts_uri = ContactsContract.Contacts.CONTENT_URI;
            // 3.按姓名查询联系人
            Cursor cursor = resolver.query(contacts_uri, null, "display_name=?", new String[] { name }, null);
            // 4.解析cursor
            while (cursor.moveToNext()) {

                // 获得联系人ID号
                String mcontactID = cursor.getString(cursor.getColumnIndex("_id"));
                // 根据联系人ID号来查找该联系人的电话号码
                Cursor phonCursor = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + mcontactID,
                        null, null);
                while (phonCursor.moveToNext()) {
                    String strPhoneNumber = phonCursor.getString(phonCursor.getColumnIndex(Phone.NUMBER));// 电话号码
                    if (phoneNums != null) {
                        phoneNums.add(strPhoneNumber);
                    }
                }
                phonCursor.close();

            }

            // 去除重复号码
            for (int i = 0; i < phoneNums.size(); i++) {
                // 从后往前跟第 i 个元素比较，相等则删除
                for (int j = phoneNums.size() - 1; j > i; j--) {
                    // Walking j backwards keeps the indices valid after a removal and keeps each
                    // first occurrence. For example, [a,b,a,c,b] becomes [a,b,c,b] after i=0 and
                    // [a,b,c] after i=1. The comparison is exact string equality, so differently
                    // formatted forms of one number both remain.
                    if (phoneNums.get(i).equals(phoneNums.get(j))) {
                        phoneNums.remove(j);
                    }
                }
            }
            // 5.关闭查询
            cursor.close();
            return phoneNums;

        } catch (Exception e) {
            return phoneNums;

        }
    }

    /**
     * 删除通话记录
     *
     * @param c
     * @param number 要删除的电话号码
     */
    public static void delectCallLog(Context c, String number) {
        // Removes every call-log row whose number column equals number exactly; the count of
        // deleted rows is discarded.
        c.getContentResolver().delete(
                CallLog.Calls.CONTENT_URI, "number=?", new String[] { number });
    }

    /**
     * 查询电话号码归属地
     *
     * @param phone 电话号码
     * @return 归属地，查不到时为空字符串
     */
    public static String queryAddress(String phone) {
        // Takes the first seven characters of phone as the id in data1, follows its outkey to
        // data2, and returns that row's location, or "" if none matches. A phone shorter than
        // seven characters makes substring throw.
        SQLiteDatabase mCursorDatabase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor mCursor = mCursorDatabase
                .rawQuery(
                        "select location from data2 where id=(select outkey from data1 where id=?)",
                        new String[] { phone.substring(0, 7) });// 按号码前7位查询
        String location = "";
        if (mCursor.moveToNext()) {
            location = mCursor.getString(0);
        } else {
            mCursor.close();
        }
        return location;
    }

    /**
     * 将arraylist转换成字符串
     *
     * @param phoneList
     * @return
     */
    public static String list2String(ArrayList<String> phoneList) {
        // Appends "/" after every number, so ["1","2"] becomes "1/2/" and an empty list becomes
        // "".
        String string = "";

        for (int i = 0, size = phoneList.size(); i < size; i++) {
            string += phoneList.get(i) + "/";
        }

        return string;

    }

    /**
     * 将字符串转换成arraylist
     *
     * @param contactPhoneNum
     * @return
     */
    public static ArrayList<String> string2List(String contactPhoneNum) {
        ArrayList<String> phone = new ArrayList<String>();

        // split drops trailing empty strings, so "1/2/" from list2String comes back as ["1","2"].
        // An empty input, however, gives a list holding one "".
        String[] array = contactPhoneNum.split("/");

        for (int i = 0, size = array.length; i < size; i++) {

            phone.add(array[i]);
        }

        return phone;

    }

    /**
     * Returns null for a null context, a null or blank number, or no match. Otherwise it returns
     * the display name of the first row from the provider's phone-number filter lookup.
     */
    public static String queryNameFromContactsByNumber(Context context, String number) {
        if (context == null || number == null || "".equals(number.trim())) {
            return null;
        }
        String name = null;
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, number);
        Cursor nameCursor = context.getContentResolver().query(uri,
                new String[] { Phone.DISPLAY_NAME }, null, null, null);
        if (nameCursor != null && nameCursor.getCount() > 0) {
            nameCursor.moveToFirst();
            name = nameCursor.getString(0);
        }
        return name;
    }

}
