package com.pelvovel.repository.net.core;

import com.google.gson.GsonBuilder;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 请求体构建：addRaw 收集键值，builder() 生成 application/json 的 RequestBody。
 * Java, because callers read the collected fields both as mRawJson and getMRawJson().
 */
public class RequestBodyHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Null until the first addRaw, so callers can tell "nothing added" (they send "" then).
     */
    private HashMap<String, Object> mRawJson;

    /**
     * Adds or replaces one key; a null value is left out of the JSON.
     */
    public RequestBodyHelper addRaw(String key, Object value) {
        if (mRawJson == null) {
            mRawJson = new HashMap<>();
        }
        mRawJson.put(key, value);
        return this;
    }

    public HashMap<String, Object> getMRawJson() {
        return mRawJson;
    }

    /**
     * The collected keys as a JSON object ("{}" when nothing was added).
     */
    public RequestBody builder() {
        String json = mRawJson == null ? "{}" : new GsonBuilder().disableHtmlEscaping().create().toJson(mRawJson);
        return builder(json);
    }

    /**
     * Wraps JSON that was already serialised (a request bean's toJson()).
     */
    public RequestBody builder(String json) {
        return RequestBody.create(JSON, json);
    }
}
