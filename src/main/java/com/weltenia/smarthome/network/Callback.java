package com.weltenia.smarthome.network;

import org.json.JSONObject;

/**
 * 描述：请求回调<br/>
 */
public interface Callback {

    /**
     * 请求成功并有数据返回，应用程序应该回调此方法
     * @param data 返回的数据，它的json类型可能多样, 调用者自己需要作出处理与判定
     */
    void onSuccess(JSONObject data, int type, String target);

    /**
     * 请求成功但返回的数据可能存在问题，例如不是msg=0时的情况，应用程序应该回调此方法
     * @param data 返回的数据，可能存在问题
     */

    void onFailure(JSONObject data, int msg, String tip);
    /**
     * 请求异常时调用此方法
     */
    void onError();
}
