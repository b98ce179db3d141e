/*
 * Result callback for asynchronous operations, with separate success and failure paths.
 */
package com.weltenia.api.util;

/**
 * 异步操作结果回调
 */
public interface Callback {

	void onSuccess(Object result);

	void onFail(Object result);
}
