package com.pelvovel.repository.net.core;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * Turns a failed request's exception into the message shown to the user.
 * Java, because callers read it both as errorMessage and getErrorMessage().
 */
public class ErrorHandler {

    private final String errorMessage;

    public ErrorHandler(Throwable e) {
        errorMessage = messageOf(e);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private static String messageOf(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof SSLException) {
            return "安全连接失败，请稍后重试";
        }
        if (e instanceof HttpException) {
            return "服务器异常（" + ((HttpException) e).code() + "），请稍后重试";
        }
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException
                || e instanceof MalformedJsonException) {
            return "数据解析错误";
        }
        if (e instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        return "请求失败，请稍后重试";
    }
}
