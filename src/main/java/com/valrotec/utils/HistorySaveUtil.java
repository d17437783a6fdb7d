/*
 * Keeps a click history as one string under key "history" in the "history" SharedPreferences file.
 * Each entry there is followed by "+". saveDataString prepends new entries and skips ones already
 * present. getData(Context) splits the stored string back into an array, and clearData resets it
 * to "".
 */
package com.valrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * 保存通话记录的点击历史，各条记录以 "+" 分隔
 *
 */
public class HistorySaveUtil {


    /**
     * 保存字符串数据
     *
     * @param context
     * @param data
     */
    public static void saveData(Context context, String data) {
        String key = "history";
        String FILE_NAME="history";
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(key, data);


        editor.commit();
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param defaultObject
     * @return
     */
    public static <T> T getData(Context context, Object defaultObject) {
        // The default's class decides which typed getter reads the key. A null default throws
        // NullPointerException, and an unlisted type reaches the RuntimeException below.
        String key = "history";
        String type = defaultObject.getClass().getSimpleName();
        String FILE_NAME="history";
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // defaultObject为默认值，如果在进行getInteger操作，
        // 那么我们将defaultObject强制转换为Integer类型进行处理
        if ("Integer".equals(type)) {
            return (T) (Integer) sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return (T) (Boolean) sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return (T) sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return (T) (Float) sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return (T) (Long) sharedPreferences.getLong(key, (Long) defaultObject);
        }

        throw new RuntimeException("get SharedPrefrences error!!");
    }

    /**
     * 存字符串
     */
    public static void saveDataString(Context context,String str)
    {
        // The newest entry goes first and a repeat is not moved. For example, with "a+" stored,
        // saving "b" gives "b+a+", and saving "a" again leaves "b+a+" unchanged.
        String def="";
        if(getData(context,def).equals(""))
        {
            saveData(context,str+"+");
        }
        else {
           String ret= getData(context,def);
            // Pattern.quote is needed because "+" is a regex quantifier and split takes a regex.
            String[] split=ret.split(Pattern.quote("+"));
            if(judgeContacts(split,str))
            {
                ret=getData(context,def);
                saveData(context,ret);
            }
            else {
                ret=str+"+"+ret;
                saveData(context,ret);
            }
        }
    }

    /**
     * 清空
     *
     * @param context
     */
    public static void clearData(Context context) {
      saveData(context,"");

    }

    /**
     *  得到字符串数组
     */
    public static String[] getData(Context context)
    {
        // "" yields an empty array; "b+a+" yields ["b","a"] because split drops the trailing empty
        // string.
        String ret = getData(context,"");
        String str[] = {};
        if(ret.equals(""))
        {
            str=new String[str.length];
            return str;

        }
        else {
            str=ret.split(Pattern.quote("+"));
            return str;
        }

    }

    /**
     * Exact, case-sensitive match against each stored entry.
     */
    private static boolean judgeContacts(String[] contactNames, String str)
    {
        boolean isContain = false;
        for (int i = 0; i < contactNames.length; i++)
        {
            if(contactNames[i].equals(str))
            {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

}
