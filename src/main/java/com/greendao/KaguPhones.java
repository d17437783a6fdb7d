/*
 * Plain serializable contact record that holds id, names, a number, pinyin, sort key, area, an
 * initial letter and a phone-number list, all as strings with getters and setters. The full
 * constructor stores every field as given. The two shorter constructors take the name before the
 * id and derive the initial from the pinyin.
 */
package com.greendao;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type such as String for instances to be
 * written whole.
 */
public class KaguPhones implements Serializable {
	
	private String id;    								//联系人ID
	private String displayName;  					//联系人姓名
	private String nickName;    					//联系人别名
	private String phoneNum;							// 号码
	private String pinYin;								// 拼音
	private String sort_key;							// 排序键
	private String area;                      //地区
	private String headerWord;                //联系人首字母
    private String phoneNumList;    
     
    /**
     * The no-argument constructor leaves every field null.
     */
    public KaguPhones()           //自定义默认构造函数
	{
	}
      
    public KaguPhones(String id, String displayName, String nickName, String phoneNum, 
    		String  pinYin,String sort_key, String area, String headerWord, String phoneNumList){
       
        this.id = id;
        this.displayName = displayName;
        this.nickName = nickName;
        this.phoneNum = phoneNum;
        this.pinYin = pinYin;
        this.sort_key = sort_key;
        this.area = area;
        this.headerWord = headerWord;
        this.phoneNumList= phoneNumList;
        
    }
    //自定义构造函数，首字母取自拼音
    public KaguPhones(  String displayName,String id,  String phoneNum, String sort_key, String pinYin, String area) 
    {
    	 
    	this.displayName = displayName;     //联系人姓名
    	this.id = id;
    	this.phoneNum = phoneNum;
    	this.sort_key = sort_key;
    	this.pinYin =  pinYin;	
    	// Takes the first character, so pinYin "zhangsan" gives "z". A null pinYin throws
    	// NullPointerException and an empty one throws StringIndexOutOfBoundsException. nickName
    	// and phoneNumList stay null here.
    	this.headerWord = pinYin.substring(0,1);    	
    	this.area = area;
    	 
    }
  //自定义构造函数(不带地区)
    public KaguPhones(  String displayName,String id,  String phoneNum, String sort_key, String pinYin)
    {
    	 
    	this.displayName = displayName;     //联系人姓名
    	this.id = id;
    	this.phoneNum = phoneNum;
    	this.sort_key = sort_key;
    	this.pinYin =  pinYin;	
    	// Same derivation as the six-argument constructor. area is also left null, so callers of
    	// getArea() must allow for it.
    	this.headerWord = pinYin.substring(0,1);
    	 
    }
    
    
   public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
   

	public String getDisplayName() {
		return displayName;  
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNickName() {
		return nickName;    
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNum() {
		return phoneNum;  
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;	
	}
	public String getPinYin() {
		return pinYin;
	}
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
	public String getSort_key() {
		return sort_key;
	}
	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}
	
     public String getArea() {
 		return area;
 	}

 	public void setArea(String area) {
 		this.area = area;
 	}
 	
    public String getHeaderWord() {
  		return headerWord;
  	}

  	public void setHeaderWord(String headerWord) {
  		this.headerWord = headerWord; 
  	}
  	  	
	public String getPhoneNumList() {
		return phoneNumList;    
	}

	public void setPhoneNumList(String phoneNumList) {
		this.phoneNumList = phoneNumList;
	}
}
