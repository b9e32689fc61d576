/*
 * Holds the router's SSID, IP and host name as static fields that are filled on first use. Which
 * default is chosen depends on BaseTheme.brand. Setting the IP also rewrites the server URL that
 * MainActivity keeps in App.instance.extraData.
 */
package com.sydalia.ui;

import android.content.Context;
import android.util.Log;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.navigation.BaseTheme;

public class NetworkConfig {
    public static String ssid = "MIFI";
    public static String routerIp = "192.168.3.1";

    /** The router address (host[:port]); the system property "router.host" sets it, else the brand's default. */
    public static String routerHost = System.getProperty("router.host");

    public static final String getStringRes(Context context,int resId){
        return context.getResources().getString(resId);
    }

    public static String getSsid(){
        // ssid starts as "MIFI", so the brand choice runs only after ssid has been set to null.
        if(ssid==null){
            if(BaseTheme.brand==BaseTheme.Brand.HAIER_SMARTFREN_METRO||BaseTheme.brand== BaseTheme.Brand.HAIER_SMARTFREN_OPENGL)
                ssid = "Pocket Router";

            else if(BaseTheme.brand== BaseTheme.Brand.RELIANCE)
                ssid = "Carrier Hotspot";
            else {
                if(App.instance!=null) {
                    // Other brands use the app name; with no App instance, ssid stays null and
                    // null is returned.
                    ssid = App.instance.getString(R.string.app_name);
                }else {
                    Log.d("*********","app becomes null");
                }
            }
        }
        return ssid;
    }

    public static String getRouterIp(){
        if(routerIp==null) {
            String ip = UiUtils.getGatewayIp(App.instance);
            if (ip == null) {
                NetworkConfig.setRouterIp("0.0.0.0");
            } else {
                NetworkConfig.setRouterIp(ip);
            }
        }
        return routerIp;
    }

    public static void setRouterIp(String ip){
        routerIp = ip;
        // Every IP change overwrites the recorded server URL, so isServerUrlUnset becomes false.
        MainActivity.setServerUrl("http://" + routerIp + "/");
    }

    public static String getRouterHost(){
        // Brands not listed here leave routerHost null, and null is returned.
        if(routerHost==null) {
            if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO || BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_OPENGL)
                routerHost = "mobile.router";
            else if (BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART)
                routerHost = "mobile.router";
            else if(BaseTheme.brand==BaseTheme.Brand.ZTE_MTS){
                routerHost = "carrier-router.example";
            }
        }
        return routerHost;
    }
}
