/*
 * Plain record of one call log entry. All fields are public, so they can be read or written
 * directly as well as through the partial set of getters and setters, and a serializer that works
 * on fields sees every one of them; the setters only assign.
 */
package com.valrotec;

/**
 * 通话记录条目（gson 存入 "contacts" 偏好）。date 为毫秒时间，type "1" 呼入 "2" 呼出 "3" 未接
 */
public class CallLogData {

	public String name;
	public String number;
	public String date;
	public String type;
	public String area;
	public String t9num;
	public int duration;
	public int times;
	public int itemType;
	public int In_Phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setT9num(String t9num) {
		this.t9num = t9num;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setIn_Phone(int In_Phone) {
		this.In_Phone = In_Phone;
	}
}
