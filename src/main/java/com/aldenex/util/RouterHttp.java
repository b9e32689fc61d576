/*
 * Sends HTTP GET and POST requests to the router through the Apache HTTP client and reports the
 * outcome both to an optional ResponseListener and as a small integer code. Relative paths are
 * joined to baseUrl, and requests whose URL names the router host or the Wi-Fi gateway IP get a
 * fixed Host header. Each call builds a new client with its own connect timeout, four seconds for
 * GET and eight for POST, plus a four-second read timeout. The endpoint wrappers at the end fetch
 * mark pages with GET and submit settings forms with POST.
 */
package com.aldenex.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.sydalia.ui.Main.App;
import com.sydalia.ui.NetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RouterHttp {
	
    public static final int getUrl(String relativeUrl, ResponseListener listener) {
        return getUrlWithParams(relativeUrl, null, listener);
    }

    /**
     * Pairs are joined in the map's iteration order with keys and values appended as given: {a=1}
     * on "x.xml" gives "x.xml?a=1"; an empty non-null map leaves a bare "?".
     */
    public static final int getUrlWithParams(String relativeUrl, Map<String, String> params, ResponseListener listener) {
        StringBuilder url = new StringBuilder(relativeUrl);
        if (params != null) {
            url.append("?");
            int i = 0;
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                if (i > 0) {
                    url.append("&");
                }

                url.append(entry.getKey() + "=" + entry.getValue());
                i++;
            }
        }
        return executeGet(url.toString(), 4000, listener);
    }

    public static final int executeGet(String relativeUrl, int timeout, ResponseListener listener) {
        int type = 400;
        int resultCode = 400;
        String result = "";

        // URLs naming mark_title or mark_home are not logged here or after the response.
        if(!relativeUrl.contains("mark_title")&&!relativeUrl.contains("mark_home"))
        Log.v("ADDC", "url：" + relativeUrl);

        HttpGet httpGet = null;
        try {
            DefaultHttpClient httpClient = newHttpClient(timeout);
            httpGet = createGet(absoluteUrl(relativeUrl));
            HttpResponse response = httpClient.execute(httpGet);
            result = EntityUtils.toString(response.getEntity());
            resultCode = response.getStatusLine().getStatusCode();
            
            if(!relativeUrl.contains("mark_title")&&!relativeUrl.contains("mark_home")) {
            	Log.v("ADDC", "resultCode：" + resultCode);
            	Log.v("ADDC", "result length：" + result.length());
            }
            
            // The listener sees the raw status and body before mapping; it runs inside the try, so
            // an exception it throws is also reported as 5, and it is never called when the
            // request itself fails.
            if(listener != null) {
            	listener.onResponse(resultCode, result);
            }

            // Maps the HTTP status to the return code: 200 to 1, 401 to 2, 404 to 3, anything else
            // to 4; any exception gives 5.
            if(resultCode == 200 )
				type = 1 ; 
			else if(resultCode == 401)
				type = 2 ; 
			else if(resultCode == 404)
				type = 3 ;
			else 
				type = 4;
			
        } catch (Exception e) {
            e.printStackTrace();
            type = 5;
            Logger.error("get type = 5");
        }

        return type;
    }

	public static HttpGet createGet(String absoluteUrl) {
		
		HttpGet request ; 
		
		// Requests to the router, by name or by gateway IP, carry the router's host name
		if( absoluteUrl.indexOf(baseUrl()) != -1){
			request = new HttpGet(absoluteUrl);
			request.setHeader("Host", "mobile.router");
		}else if( absoluteUrl.indexOf( getGatewayIp(App.instance) ) != -1  ){
			request = new HttpGet(absoluteUrl);
			request.setHeader("Host", "mobile.router");
		}else {
			 request = new HttpGet(absoluteUrl);
		}
		
		return request ;
	}

	/**
	 * POST gets twice the GET connect timeout, eight seconds against four.
	 */
	public static final int postUrl(String relativeUrl, Map<String, String> params, ResponseListener listener) {
        return executePost(relativeUrl, params, 8000, listener);
    }

    public static final int executePost(String relativeUrl, Map<String, String> params, int timeout, ResponseListener listener) {
        int result = 400;
        int resultCode = 400;
        String resultStatus = "";

        try {
            HttpPost request = createPost(absoluteUrl(relativeUrl));
            DefaultHttpClient httpClient = newHttpClient(timeout);

            // With null params the request is sent with no body; otherwise the pairs are
            // form-encoded as UTF-8.
            if (params != null) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                    nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            }

            HttpResponse response = httpClient.execute(request);
            resultStatus = EntityUtils.toString(response.getEntity());
            resultCode = response.getStatusLine().getStatusCode();

            // Bodies containing check_result are logged in full under the fota result label.
            if( resultStatus.contains("check_result"))
            	Logger.debug("fota result->\n"+ resultStatus );

            if(listener != null) {
            	listener.onResponse(resultCode, resultStatus);
            }

            // Same status mapping as executeGet: 1, 2, 3 or 4 for 200, 401, 404 or other, and 5 on
            // any exception.
            if(resultCode == 200 )
				result = 1 ; 
			else if(resultCode == 401)
				result = 2 ; 
			else if(resultCode == 404)
				result = 3 ;
			else 
				result = 4;
        } catch (Exception e) {
            e.printStackTrace();
            result = 5;
        }
        return result;
    }

	public static HttpPost createPost(String absoluteUrl) {
		HttpPost request ; 
		
		// Requests to the router, by name or by gateway IP, carry the router's host name
		if( absoluteUrl.indexOf(baseUrl()) != -1){
			request = new HttpPost(absoluteUrl);
			request.setHeader("Host", "mobile.router");
		}else if( absoluteUrl.indexOf( getGatewayIp(App.instance) ) != -1  ){
			request = new HttpPost(absoluteUrl);
			request.setHeader("Host", "mobile.router");
		}else {
			 request = new HttpPost(absoluteUrl);
		}
		
		return request ;
	}

	/**
	 * Plain concatenation: "wxml/set_pin.xml" becomes baseUrl followed by that path, since baseUrl
	 * already ends with a slash.
	 */
	public static final String absoluteUrl(String relativeUrl) {
        return baseUrl() + relativeUrl;
    }

	
    public static final String getGatewayIp(Context context)
    {
        // Reads the gateway from the current Wi-Fi DHCP info; null when no DHCP info is available.
        DhcpInfo dhcpinfo = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        if(dhcpinfo == null)
            return null;
        else
            return intToIp(dhcpinfo.gateway);
    }

    public static final String intToIp(int i)
    {
        return (new StringBuffer()).append(i & 0xff).append('.').append(i >> 8 & 0xff).append('.').append(i >> 16 & 0xff).append('.').append(i >> 24 & 0xff).toString();
    }
	
    public static final DefaultHttpClient newHttpClient(int connectTimeout) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Connect timeout comes from the caller, while the socket read timeout is fixed at 4000 ms
        // for every request.
        httpClient.getParams().setParameter("http.connection.timeout", connectTimeout);
        httpClient.getParams().setParameter("http.socket.timeout", 4000);
        return httpClient;
    }

    public static final String baseUrl() {
        // The router host is fetched from NetworkConfig on every call rather than cached here.
        return "http://" + NetworkConfig.getRouterHost() + "/";
    }

	public static int resetLogin() {
		// No params and no listener, so only the status code comes back.
		return postUrl("wxml/login_reset.xml", null, null);
	}

	public static int postLogin(Map<String, String> params,ResponseListener listener) {
		return postUrl("wxml/post_login.xml", params, listener);
	}

	public static int loginExit(ResponseListener listener) {
		return postUrl("wxml/login_exit.xml", null, listener);
	}

	/**
	 * Mark pages are fetched with GET and no parameters under the four-second connect timeout.
	 */
	public static int fetchLangMark(ResponseListener listener) {
		return getUrl( "mark_lang.w.xml", listener);
	}

	public static int fetchTitleMark(ResponseListener listener) {
		return getUrl( "mark_title.w.xml", listener);
	}
	
	public static int fetchParentalMark(ResponseListener listener) {
		return getUrl( "mark_set_parental.w.xml", listener );
	}
	
	public static int setParental(Map<String, String> params,	ResponseListener listener) {
		return postUrl("wxml/set_parental.xml", params, listener); 
	}

	public static int setSys(Map<String, String> params, ResponseListener listener) {
		return postUrl( "wxml/set_sys.xml", params, listener);
	}

	public static int fetchBasicMark(ResponseListener listener) {
		return getUrl( "mark_set_basic.w.xml", listener);
	}

	public static int setBasic(Map<String, String> params, ResponseListener listener) {
		 return postUrl("wxml/setting_basic.xml", params, listener );
	}

	public static int setBasicLogout(Map<String, String> params,ResponseListener listener) {
		 return postUrl("wxml/set_basic_logout.xml", params, listener );
	}

	public static int fetchWifiMark(ResponseListener listener) {
		return getUrl( "mark_set_wifi.w.xml", listener);
	}

	public static int setWifi(Map<String, String> params, ResponseListener listener) {
		 return postUrl("wxml/setting_wifi.xml", params, listener );
	}

	public static int fetchNetMark(ResponseListener listener) {
		return getUrl( "mark_set_net.w.xml", listener);
	}

	public static int setNet(Map<String, String> params, ResponseListener listener) {
		 return postUrl("wxml/set_net.xml", params, listener );
	}

	public static int fetchAboutMark(ResponseListener listener) {
		return getUrl( "mark_about.w.xml", listener);
	}

	public static int setWifiRange(Map<String, String> params, ResponseListener listener) {
		return postUrl("wxml/set_wifirange.xml", params, listener );
	}

	public static int clearFotaTips(ResponseListener listener) {
		Logger.info("执行清除 fota标签");
		// The only wrapper that builds its own params, sending clear=1.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clear", "1");
		return postUrl("wxml/fota_clear_new_tips.xml", params, listener );
	}

	public static int fetchConnMark(ResponseListener listener) {
		return getUrl( "mark_conn.w.xml", listener);
	}

	public static int setConn(Map<String, String> params, ResponseListener listener) {
		return postUrl("wxml/conn.xml", params, listener);
	}

	public static int fetchPinMark(ResponseListener listener) {
		return getUrl("mark_set_pin.w.xml", listener);
	}

	public static int setPin(Map<String, String> params, ResponseListener listener) {
		 return postUrl("wxml/set_pin.xml", params,listener);
	}

	public static int fetchMacMark(ResponseListener listener) {
		return getUrl("mark_set_mac.w.xml", listener);
	}

	public static int setMac(Map<String, String> params, ResponseListener listener) {
		return postUrl("wxml/set_mac.xml", params, listener);
	}

	/**
	 * Both FOTA calls go through POST and pass the caller's params unchanged.
	 */
	public static int getFotaState(Map<String, String> params, ResponseListener listener) {
		return postUrl( "wxml/fota_state.xml", params, listener );
	}

	public static int fotaOperate(Map<String, String> params, ResponseListener listener) {
		return postUrl( "wxml/fota_op.xml", params, listener );
	}

	

}
