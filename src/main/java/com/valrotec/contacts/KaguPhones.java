/*
 * Describes one contact: display name, phone number or list of numbers, pinyin, sort key,
 * nickname, area and a head photo. headerWord is derived from the first character of pinYin by
 * both full constructors and by setPingYin. Only setHeaderWord upper-cases it. Equality compares
 * only the id string.
 */
package com.valrotec.contacts;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contact entry. serialVersionUID is pinned at 1L, so the stream identity of the class does not
 * change when it is recompiled. The head photo (a Bitmap, not serializable) is left out of the
 * serialized form, so a deserialized copy has none.
 */
public class KaguPhones implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String displayName;// 显示姓名
    private String phoneNum;// 电话号码
    private String pinYin;
    private String headerWord;
    private String id;
    private String sort_key;
    private String nickName;
    private transient Bitmap headPhoto;
    /**
     * Stored by reference, so the caller's list and this object share changes.
     */
    private ArrayList<String> phoneNumList;
    private String area;

    public String getHeaderWord()
    {
        return headerWord;
    }

    public void setHeaderWord(String headerWord)
    {
        // Upper-cases on store, so setHeaderWord("z") keeps "Z". A null argument throws
        // NullPointerException.
        this.headerWord = headerWord.toUpperCase();
    }

    public ArrayList<String> getPhoneNumList()
    {
        return phoneNumList;
    }

    public void setPhoneNumList(ArrayList<String> phoneNumList)
    {
        this.phoneNumList = phoneNumList;
    }

    /**
     * Leaves every field null. headerWord is only filled by a later setHeaderWord or setPingYin.
     */
    public KaguPhones()
    {

    }

    public KaguPhones(String displayName, String id, String phoneNum,
                      String sortKey, String pinYin, Bitmap headPhoto)
    {
        super();
        this.displayName = displayName;
        this.id = id;
        this.phoneNum = phoneNum;
        this.sort_key = sortKey;
        this.pinYin = pinYin;
        // Takes the first character unchanged, so pinYin "zhang" gives "z", not "Z". pinYin must
        // be non-null and non-empty, or this line throws.
        this.headerWord = this.pinYin.substring(0, 1);
        this.headPhoto = headPhoto;
    }

    public KaguPhones(String displayName, String id, String phoneNum,
                      String sortKey, String pinYin, Bitmap headPhoto, String area)
    {
        super();
        this.displayName = displayName;
        this.id = id;
        this.phoneNum = phoneNum;
        this.sort_key = sortKey;
        this.pinYin = pinYin;
        this.headPhoto = headPhoto;
        // Same derivation as the six-argument constructor, with the same non-null, non-empty
        // requirement on pinYin.
        this.headerWord = this.pinYin.substring(0, 1);
        this.area = area;
    }

    /**
     * Two contacts are equal when their id strings match, whatever the other fields hold. obj must
     * be a KaguPhones and this.id must be non-null for the comparison to run.
     */
    @Override
    public boolean equals(Object obj)
    {
        KaguPhones other = (KaguPhones) obj;
        return this.id.equals(other.getId());
    }

    public String getArea()
    {
        return area;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Bitmap getHeadPhoto()
    {
        return headPhoto;
    }

    public String getId()
    {
        return id;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getPhoneNum()
    {
        return phoneNum;
    }

    public String getPinYin()
    {
        return pinYin;
    }

    public String getSort_key()
    {
        return sort_key;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setHeadPhoto(Bitmap headPhoto)
    {
        this.headPhoto = headPhoto;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setPhoneNum(String phoneNum)
    {
        this.phoneNum = phoneNum;
    }

    /**
     * Keeps headerWord in step with the new pinyin by taking its first character without changing
     * case. An empty or null argument throws.
     */
    public void setPingYin(String pinYin)
    {
        this.pinYin = pinYin;
        this.headerWord = this.pinYin.substring(0, 1);
    }

    public void setSort_key(String sort_key)
    {
        this.sort_key = sort_key;
    }
}
