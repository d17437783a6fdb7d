/*
 * HttpOperation calls this while reading and once more with 100 at the end.
 */
package com.valrotec.http;

/**
 * 进度回调（0-100）
 */
public interface UpdateProcessInterface {

	void processUpate(int value);
}
