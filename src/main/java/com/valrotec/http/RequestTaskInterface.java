/*
 * Single callback receiving a request's text result together with an int request type.
 */
package com.valrotec.http;

/**
 * 请求结束回调：result 为 "1|msg" 形式的文本
 */
public interface RequestTaskInterface {

	void postExecute(String result, int requestType);
}
