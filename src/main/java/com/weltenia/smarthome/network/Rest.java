/*
 * Sends HTTP requests to the server through the shared OkHttp client from GlobalApplication and
 * reports the JSON reply on the main thread. A caller creates one instance with a path, adds
 * parameters, then calls one verb method. get and delete put the parameters in the query string,
 * post and put send them as a url-encoded form, and postFile sends a multipart body. send enqueues
 * the call, and its worker-thread callback reads the integer "state" and the optional "msg". State
 * 1 goes to onSuccess, any other state goes to onFailure, and transport errors, non-2xx replies or
 * bodies that cannot be parsed go to onError, all posted through the main-thread Handler.
 */
package com.weltenia.smarthome.network;

import android.os.Handler;
import android.os.Looper;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.config.Api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：服务器接口请求，地址为Api.api + path；回调在主线程<br/>
 */
public class Rest {
    /**
     * Api.api and the path are joined as they are, so any separator between them must come from
     * one of the two.
     */
    private final String mUrl;
    /**
     * Insertion-ordered, so parameters are encoded in the order they were first added. Adding an
     * existing key again replaces its value but keeps its first position. Every verb method reads
     * this same map.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
    /**
     * Bound to the main looper, so callbacks run on the UI thread even though OkHttp delivers
     * results on its own worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Rest(String path) {
        mUrl = Api.api + path;
    }

    /**
     * @param value String、File或JSONArray（以json文本发送）
     */
    public void addParam(String key, Object value) {
        // A null value is dropped, so its key is left out of the request rather than sent as the
        // text "null".
        if (value != null) {
            mParams.put(key, value);
        }
    }

    public void get(Callback callback) {
        // Each parameter becomes a query parameter through String.valueOf. For example, adding a=1
        // and then b=2 gives mUrl?a=1&b=2.
        send(new Request.Builder().url(queryUrl()).get().build(), callback);
    }

    public void delete(Callback callback) {
        send(new Request.Builder().url(queryUrl()).delete().build(), callback);
    }

    public void post(Callback callback) {
        // The same parameters go into an application/x-www-form-urlencoded body, where a File
        // value is sent only as its String.valueOf text.
        send(new Request.Builder().url(mUrl).post(formBody()).build(), callback);
    }

    public void put(Callback callback) {
        send(new Request.Builder().url(mUrl).put(formBody()).build(), callback);
    }

    /**
     * multipart/form-data：File作为文件，其他作为表单字段
     */
    public void postFile(Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                // The name is lowercased only for the extension test. "IMG.JPG" is therefore sent
                // as image/jpeg while the part keeps its original name, and any other extension,
                // for example ".png", falls back to application/octet-stream.
                String name = file.getName().toLowerCase();
                String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                builder.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
            } else {
                // Every value that is not a File becomes a text part through String.valueOf; for a
                // JSONArray this is its JSON text.
                builder.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(mUrl).post(builder.build()).build(), callback);
    }

    private HttpUrl queryUrl() {
        // Rebuilt on each call from the current parameters. addQueryParameter percent-encodes keys
        // and values, so callers pass them unencoded.
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build();
    }

    private RequestBody formBody() {
        // With no parameters this gives an empty form, so POST and PUT still always carry a body.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            builder.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build();
    }

    private void send(Request request, final Callback callback) {
        // enqueue runs the call asynchronously, and both okhttp3 callback methods run on an OkHttp
        // worker thread; that is why every path below ends in a Handler post.
        GlobalApplication.getInstance().getHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations arrive here and are reported as
                // onError, with no server data.
                error(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any status outside 200-299 is treated like a transport error, and the body
                    // is not read.
                    if (!response.isSuccessful()) {
                        error(callback);
                        return;
                    }
                    // Parsing happens on the worker thread, and only the delivery is posted. A
                    // body that is not a JSON object throws JSONException and ends in onError.
                    final JSONObject raw = new JSONObject(response.body().string());
                    // getInt throws when "state" is missing or not numeric, which also ends in
                    // onError, while a missing "msg" only gives an empty string. For example,
                    // {"state":0,"msg":"busy"} reaches onFailure with state 0 and msg "busy".
                    final int state = raw.getInt("state");
                    final String msg = raw.optString("msg");
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (state == 1) {
                                callback.onSuccess(raw, state, msg);
                            } else {
                                callback.onFailure(raw, state, msg);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    error(callback);
                } finally {
                    // The finally block closes the response on every outcome, including the early
                    // return for a failed status.
                    response.close();
                }
            }
        });
    }

    /**
     * Shared by every error path, so onError also runs on the main thread.
     */
    private void error(final Callback callback) {
        mHandler.post(new Runnable() {
            public void run() {
                callback.onError();
            }
        });
    }
}
