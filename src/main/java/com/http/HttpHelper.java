/*
 * Static helpers that send blocking HTTP GET and POST requests through HttpURLConnection and
 * return the outcome as an HttpResult with a numeric code and a body. Every request replaces the
 * Host header with NetworkConfig.getRouterHost(). Each request uses one timeout for both
 * connecting and reading. A 200 body is read line by line and the line breaks are dropped. Callers
 * build query strings with appendParam and then appendQueryParam, and can call showDataFailure to
 * report a failed fetch.
 */
package com.http;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    /**
     * Outcome of a request: code is 0 when an HTTP 200 body was read, -1 on failure,
     * and 2 when a POST went out but its response could not be read.
     */
    public static class HttpResult {
        /**
         * Stays empty unless a 200 response body was read.
         */
        public String body = "";
        public int code = -1;
    }

    /**
     * Hands UiUtils.runOnUi a Runnable that shows the getting_data_failed toast and sends a
     * broadcast with action com.sydalia.fail.get.data, so receivers registered for that action
     * learn that the fetch failed.
     */
    public static void showDataFailure(final Context context) {
        UiUtils.runOnUi(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction("com.sydalia.fail.get.data");
                context.sendBroadcast(intent);
            }
        });
    }

    public static void appendParam(StringBuffer url, String key, String value) {
        url.append(key + "=" + value);
    }

    public static void appendQueryParam(StringBuffer url, String key, String value) {
        url.append("&" + key + "=" + value);
    }

    public static HttpResult httpGet(String url) {
        // The 20000 ms timeout applies separately to connecting and to reading.
        return httpGet(url, 20000);
    }

    public static HttpResult httpGet(String url, int timeout) {
        HttpResult result = new HttpResult();
        BufferedReader reader = null;
        InputStreamReader read = null;
        String readLine;
        int responseCode;
        int resultCode = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Host", NetworkConfig.getRouterHost());
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            responseCode = conn.getResponseCode();
            // For a 4xx or 5xx status getInputStream throws, so the catch leaves the code at -1.
            // Other non-200 statuses get past this line but skip the read below, which also gives
            // -1.
            read = new InputStreamReader(conn.getInputStream());
            reader = new BufferedReader(read);
            String backData = "";
            if (responseCode == HttpURLConnection.HTTP_OK) {
                while ((readLine = reader.readLine()) != null) {
                    // Lines are joined without separators, so a body "a\nb" comes back as "ab".
                    backData += readLine;
                }
                resultCode = 0;
                result.body = backData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (read != null) {
                    read.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Disconnect runs on every path after the readers close, including when openConnection
            // or getResponseCode threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        result.code = resultCode;
        return result;
    }

    public static HttpResult httpPost(String url, String xml) {
        return httpPost(url, xml, 20000);
    }

    public static HttpResult httpPost(String url, String xml, int timeout) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        BufferedOutputStream out = null;
        InputStreamReader read = null;
        BufferedReader reader = null;
        String readLine;
        int responseCode;
        // stays 2 if the request went out but its response could not be read
        int resultCode = 2;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            // An empty xml sends no body and goes straight to the status. A null xml throws here
            // and the outer catch gives -1.
            if (!xml.isEmpty()) {
                conn.setDoOutput(true);
            }
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Host", NetworkConfig.getRouterHost());
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (xml.isEmpty()) {
                responseCode = conn.getResponseCode();
            } else {
                out = new BufferedOutputStream(conn.getOutputStream());
                // getBytes uses the platform default charset.
                byte[] xmlData = xml.getBytes();
                out.write(xmlData, 0, xmlData.length);
                out.flush();
                try {
                    responseCode = conn.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This return still runs the outer finally, which closes out and disconnects.
                    result.code = resultCode;
                    return result;
                }
            }
            conn.getResponseMessage();
            try {
                // For a 4xx or 5xx status getInputStream throws and the inner catch keeps the code
                // at 2. Only non-200 statuses that still open a stream, such as 204, reach the -1
                // branch below.
                read = new InputStreamReader(conn.getInputStream());
                reader = new BufferedReader(read);
                String backData = "";
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    while ((readLine = reader.readLine()) != null) {
                        backData += readLine;
                    }
                    result.body = backData;
                    resultCode = 0;
                } else {
                    resultCode = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (read != null) {
                        read.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures before the status is known, such as a malformed URL or a failed write, give
            // -1.
            resultCode = -1;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        result.code = resultCode;
        return result;
    }

}
