package com.aldenex.util;

/**
 * 请求返回后回调接口，用于监听返回的数据类型
 */
public interface ResponseListener {
    /**
     *获取返回数据
     * @param httpCode      http返回码
     * @param responseStr   response数据
     */
    public void onResponse(int httpCode, String responseStr);
}
