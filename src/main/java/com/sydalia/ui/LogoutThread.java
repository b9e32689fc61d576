/*
 * Logs out from the router's web server on a background thread and posts the result to a
 * UiCallback's Handler. The endpoint is chosen by UiUtils.environment: wxml/login_exit.xml for
 * prod_LTE and login_exit.xml otherwise. The logout tag in the reply decides success. The flag
 * passed to onResult is true only when a valid session was found and the logout request did not
 * succeed.
 */
package com.sydalia.ui;

import com.sydalia.ui.Main.LeftPage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class LogoutThread extends Thread {
    UiCallback callback;

    public LogoutThread(UiCallback callback) {
        this.callback = callback;
    }

    /**
     * prod_LTE skips the login-mark check and always attempts the logout.
     */
    private boolean isSessionValid() {
        // check status
        if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
            return true;
        } else {
            return UiUtils.checkLoginMark();
        }
    }

    private boolean requestLogout() {
        String logoutUrl;
        if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
            logoutUrl = MainActivity.getServerUrl() + "wxml/login_exit.xml";
        } else {
            logoutUrl = MainActivity.getServerUrl() + "login_exit.xml";
        }
        // Stays false on a non-200 reply or any exception, so those count as failed logouts.
        boolean isolated = false;
        try {
            HttpPost httpPost = UiUtils.createHttpPost(logoutUrl);
            HttpClient httpClient = UiUtils.createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
                    HttpEntity entity = httpResponse.getEntity();
                    String logoutResponse = EntityUtils.toString(entity, "UTF-8");
                    String logoutCheck = UiUtils.extractBetween(logoutResponse, "<logout>", "</logout>");
                    // A reply without a logout tag, or with "1", counts as success; any other
                    // value, e.g. "0", fails.
                    if (logoutCheck == null || logoutCheck.equals("1")) {
                        isolated = true;
                    } else {
                        isolated = false;
                    }
                } else {
                    HttpEntity entity = httpResponse.getEntity();
                    String logoutResponse = EntityUtils.toString(entity, "UTF-8");
                    String logoutCheck = UiUtils.extractBetween(logoutResponse, "<logout>", "</logout>");
                    if (logoutCheck == null || logoutCheck.equals("1")) {
                        isolated = true;
                    } else {
                        isolated = false;
                    }
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }

        return isolated;
    }

    @Override
    public void run() {
        // With no valid session, no request is sent and false is reported.
        boolean isolated = false;
        if (isSessionValid()) {
            isolated = !requestLogout();
        }

        final boolean finalIsolated = isolated;
        callback.getHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // LeftPage.judgeOnOffKey is read when this Runnable runs on the handler's
                        // thread, not when the worker finishes.
                        callback.onResult(finalIsolated, LeftPage.judgeOnOffKey);
                    }
                }
        );
    }
}
