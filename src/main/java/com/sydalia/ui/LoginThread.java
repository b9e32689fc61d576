/*
 * Runs a login against the router's web server on a background thread and reports the outcome
 * through UiCallback on the callback's Handler. run first resolves the server address, then picks
 * the challenge flow by UiUtils.environment: prod_LTE uses the wxml endpoints, every other
 * environment the plain xml ones. Both flows fetch a random token, send the user name with an MD5
 * hex of token plus password, and store the status code from the reply in host. The result is true
 * only when that code is "3", or, in the wxml flow, when a login mark is already present.
 */
package com.sydalia.ui;

import com.sydalia.ui.Main.App;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class LoginThread extends Thread {
    UiCallback callback;
    String userName;
    String password;
    /**
     * Starts as App.errorHappenMessage and is overwritten with the server's check code when a
     * login reply arrives; it is the message passed to onResult.
     */
    String host;

    public LoginThread(UiCallback callback, String userName, String password) {
        this.callback = callback;
        this.userName = userName;
        this.password = password;
        this.host = App.errorHappenMessage;
    }

    /**
     * Runs the same address resolution as run, but on the caller's thread, so it makes a blocking
     * HTTP request whenever showBackButton is false.
     */
    public static void probeRouter() {
        resolveRouterAddress();
    }

    /**
     * When BaseTheme.showBackButton is true, the server URL is set to the router IP in either
     * environment and no request is made. Otherwise the current server URL is fetched, and its
     * body, kept as uploadPath, is searched for an http URL whose host and port become the new
     * server URL.
     */
    static private void resolveRouterAddress() {
        if (UiUtils.environment == UiUtils.ServerEnv.prod_6600) {
            if (BaseTheme.showBackButton) {
                MainActivity.setServerUrl("http://" + NetworkConfig.getRouterIp() + "/");
                return;
            }
        } else {
            if (BaseTheme.showBackButton) {
                MainActivity.setServerUrl("http://" + NetworkConfig.getRouterIp() + "/");
                return;
            }
        }
        // ask the router page for the real server address
        try {
            HttpGet httpGet = UiUtils.createHttpGet(MainActivity.getServerUrl());
            HttpClient httpClient = UiUtils.createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // A non-200 reply leaves both the server URL and uploadPath as they were.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String uploadPath = EntityUtils.toString(entity, "UTF-8");
                MainActivity.uploadPath = uploadPath;
                int schemePos = uploadPath.indexOf("http://");
                if (schemePos != -1) {
                    String hostnamePort = uploadPath.substring(schemePos + "http://".length());
                    int pathPos = hostnamePort.indexOf("/");
                    if (pathPos != -1) {
                        MainActivity.setServerUrl("http://" + hostnamePort.substring(0, pathPos) + "/");
                    } else {
                        // With no slash after the host, the server URL is kept and uploadPath is
                        // dropped.
                        MainActivity.uploadPath = null;
                    }
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    private boolean isLoggedIn() {
        // check status
        return UiUtils.checkLoginMark();
    }

    /**
     * Returns the text between the rand tags of mark_lang.w.xml, or null on a non-200 reply, a
     * missing tag or any exception.
     */
    private String fetchMarkRand() {
        final String markLangUrl = MainActivity.getServerUrl() + "mark_lang.w.xml";
        try {
            HttpGet httpGet = UiUtils.createHttpGet(markLangUrl);
            HttpClient httpClient = UiUtils.createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String markRandLang = EntityUtils.toString(entity, "UTF-8");
                String markRand = UiUtils.extractBetween(markRandLang, "<rand>", "</rand>");
                if (markRand != null) {
                    return markRand;
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Works like fetchMarkRand but reads the value tag from rand.xml; null tells the caller that
     * login cannot proceed.
     */
    private String fetchRandToken() {
        final String randXmlUrl = MainActivity.getServerUrl() + "rand.xml";
        try {
            HttpGet httpGet = UiUtils.createHttpGet(randXmlUrl);
            HttpClient httpClient = UiUtils.createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String randXml = EntityUtils.toString(entity, "UTF-8");
                String randToken = UiUtils.extractBetween(randXml, "<value>", "</value>");
                if (randToken != null) {
                    return randToken;
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * If any step fails (no server URL, no token, no hash), the method returns false before the
     * POST is sent.
     */
    private boolean loginViaXml() {
        if (MainActivity.isServerUrlUnset()) {
            return false;
        }

        final String randToken = fetchRandToken();
        if (randToken == null) {
            return false;
        }
        // The password is not posted as entered; the server must compute the same MD5 of token
        // followed by password, e.g. token "ab" and password "pw" hash the string "abpw".
        final String hashedPwd = UiUtils.md5Hex(randToken + password);
        if (hashedPwd == null) {
            return false;
        }
        final String loginUrl = MainActivity.getServerUrl() + "login.xml";
        boolean isolated = false;
        try {
            HttpPost httpPost = UiUtils.createHttpPost(loginUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rand", randToken));
            params.add(new BasicNameValuePair("Name", userName));
            params.add(new BasicNameValuePair("password", hashedPwd));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient httpClient = UiUtils.createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String loginReturn = EntityUtils.toString(entity, "UTF-8");
                // host receives the raw check code even when it is not "3", so onResult sees
                // whatever the server answered.
                host = UiUtils.extractBetween(loginReturn, "<check>", "</check>");
                if (host.equals("3")) {
                    isolated = true;
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return isolated;
    }

    private boolean loginViaWxml() {
        if (MainActivity.isServerUrlUnset()) {
            return false;
        }
        // An existing login mark returns true at once without any request, leaving host at its
        // earlier value.
        if (isLoggedIn()) {
            return true;
        }
        // get markrand
        String markRand = fetchMarkRand();
        if (markRand == null) {
            return false;
        }
        final String hashedPwd = UiUtils.md5Hex(markRand + password);
        if (hashedPwd == null) {
            return false;
        }

        // post_login
        final String postLoginUrl = MainActivity.getServerUrl() + "wxml/post_login.xml";
        boolean isolated = false;
        try {
            HttpPost httpPost = UiUtils.createHttpPost(postLoginUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rand", markRand));
            params.add(new BasicNameValuePair("Name", userName));
            params.add(new BasicNameValuePair("password", hashedPwd));

            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient httpClient = UiUtils.createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String postLoginRet = EntityUtils.toString(entity, "UTF-8");
                host = UiUtils.extractBetween(postLoginRet, "<login_check>", "</login_check>");

                if (host.equals("3")) {
                    isolated = true;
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
        // Resolution runs first so that both flows build their URLs from the current server
        // address.
        resolveRouterAddress();
        final boolean isolated;
        if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
            isolated = loginViaWxml();
        } else {
            isolated = loginViaXml();
        }

        // onResult runs on the thread behind the callback's Handler, not on this worker; isolated
        // is final so the Runnable can capture it.
        callback.getHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(isolated, host);
                    }
                }
        );
    }

}
