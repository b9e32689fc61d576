/*
 * Static builders that turn model objects and simple values into string maps of request
 * parameters, plus MD5 hex helpers. Each builder returns a new HashMap. Values are turned into
 * text by concatenating them with an empty string, so a null object field becomes the text "null".
 * The fixed-slot builders always fill keys with indexes 0 to 9 and send empty strings for unused
 * slots.
 */
package com.aldenex.util;

import android.text.TextUtils;

import com.aldenex.model.ApnSettings;
import com.aldenex.model.MacFilterConfig;
import com.aldenex.model.MacFilterEntry;
import com.aldenex.model.NetworkSetting;
import com.aldenex.model.WifiApSettings;
import com.aldenex.model.WifiConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams 
{
	/**
	 *  登陆参数(用户名加上MD5加密的密码)
	 */
	public static final Map<String, String> buildLoginParams(String username, String password, String randomString)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", username);
        // The password is lowercased, prefixed with the random string and hashed; the random
        // string also goes out as rand. For example, rand "ab" with password "Pw" hashes the text
        // "abpw". The password must be non-null.
        params.put("password", RequestParams.md5(randomString + password.toLowerCase(Locale.ENGLISH)));
        params.put("rand", randomString);
        return params;
    }

    /**
     * 构建MAC过滤器参数
     */
    public static final Map<String, String> buildMacFilterParams(MacFilterConfig config)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("enable", "" + config.enabled);
        // There are always ten slots, mac0 to mac9. Entries past the tenth are dropped, and
        // entries with an empty MAC become blank slots.
        for (int i = 0; i < 10; ++i)
        {
            // Checking the size first keeps the read inside the list. config.entries must be
            // non-null.
            if (i < config.entries.size() && !TextUtils.isEmpty(config.entries.get(i).macAddress))
            {
                MacFilterEntry entry = config.entries.get(i);
                StringBuilder sb = new StringBuilder();
                // Joins the list with semicolons, so [a, b, c] becomes "a;b;c" and an empty list
                // gives "". entry.list must be non-null whenever macAddress is set.
                for (int j = 0; j < entry.list.size(); ++j)
                {
                    if (j > 0)
                    {
                        sb.append(";" + entry.list.get(j));
                    }
                    else
                    {
                        sb.append(entry.list.get(j));
                    }
                }

                params.put("mac" + i, entry.macAddress);
                params.put("urllist" + i, sb.toString());
            }
            else
            {
                params.put("mac" + i, "");
                params.put("urllist" + i, "");
            }
        }

        return params;
    }

    /**
     * 凭证参数(用户名、密码 )
     */
    public static final Map<String, String> buildCredentialParams(String username, String password)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }
    
    /**
     * 无线网络参数
     */
    public static final Map<String, String> buildWifiParams(WifiConfig wifiConfig, boolean restart)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssid", wifiConfig.ssid);
        params.put("enc_type", "" + wifiConfig.encType);
        params.put("wpa", "" + wifiConfig.wpa);
        params.put("key", wifiConfig.key);
        // Lowercased with the English locale, so the case folding doesn't depend on the device
        // locale. The password must be non-null.
        params.put("password", wifiConfig.password.toLowerCase(Locale.ENGLISH));

        // When restart is false, the restart key is left out entirely rather than sent as 0.
        if (restart)
        {
            params.put("restart", "1");
        }

        return params;
    }

    /**
     * 接入点参数
     */
    public static final Map<String, String> buildApParams(WifiApSettings apConfig)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssid", apConfig.ssid);
        params.put("enc_type", "" + apConfig.encType);
        // wpa and sw are sent as constants and not taken from apConfig, and restart is always 1.
        params.put("wpa", "NaN");
        params.put("key", apConfig.key);
        params.put("brd", "" + apConfig.brd);
        params.put("sw", "1");
        params.put("ch", "" + apConfig.channel);
        params.put("bgn", "" + apConfig.bgn);
        params.put("max", "" + apConfig.max);
        params.put("mode", "" + apConfig.mode);
        params.put("restart", "1");
        return params;
    }

    /**
     * 网络设置参数
     */
    public static final Map<String, String> buildNetworkParams(NetworkSetting networkSetting, ApnSettings apnSettings)
    {
        Map<String, String> params = new HashMap<String, String>();
        // Every network field goes out as text, so a null string such as dns1 becomes "null".
        params.put("dial_mode", "" + networkSetting.connectMode);
        params.put("net_mode", "" + networkSetting.networkModem);
        params.put("apn_mode", "" + networkSetting.apnMode);
        params.put("upnp", "" + networkSetting.upnp);
        params.put("ping", "" + networkSetting.ping);
        params.put("wan_access", "" + networkSetting.wanAccess);
        params.put("dns_mode", "" + networkSetting.dnsMode);
        params.put("pri_dns", "" + networkSetting.dns1);
        params.put("sec_dns", "" + networkSetting.dns2);
        params.put("ip_mode", "" + networkSetting.ipMode);

        // The APN fields, including apn_index, are sent only when a profile is given. authmode
        // goes out as the stored string, not as getAuthModeCode's int.
        if (apnSettings != null)
        {
            params.put("apn_index", "" + networkSetting.apnIndex);
            params.put("apn_name", apnSettings.apnName);
            params.put("user", apnSettings.username);
            params.put("pwd", apnSettings.password);
            params.put("apn", apnSettings.apn);
            params.put("number", apnSettings.number);
            params.put("authmode", apnSettings.authMode);
        }

        return params;
    }

    public static final Map<String, String> buildRangeParams(int range)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("range", "" + range);
        params.put("restart", "1");
        return params;
    }

    public static final Map<String, String> buildActionParams(int action, String param1, String param2)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "" + action);

        // The two arguments swap when param2 is present. Action 5 with ("x", "y") sends arg1=y and
        // arg2=x, while ("x", null) sends arg1=x and an empty arg2.
        if (param2 != null)
        {
            params.put("arg1", "" + param2);
            params.put("arg2", "" + param1);
        }
        else
        {
            params.put("arg1", "" + param1);
            params.put("arg2", "");
        }
        return params;
    }

    /**
     * 构建模式和MAC参数
     */
    public static final Map<String, String> buildModeMacParams(int mode, List<String> list)
    {
        // The list must be non-null.
        int count = list.size();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", "" + mode);

        // Ten fixed slots, mac0 to mac9; list items past the tenth are dropped.
        for (int i = 0; i < 10; ++i)
        {
            if (i < count)
            {
                String value = list.get(i);
                String key = "mac" + i;

                // An empty value, a null value and the dash placeholder all become an empty slot.
                if (TextUtils.isEmpty(value) || value.equals("-"))
                {
                    value = "";
                }

                params.put(key, value);
            }
            else
            {
                params.put("mac" + i, "");
            }
        }

        return params;
    }

    /**
     * 构建获取参数
     */
    public static final Map<String, String> buildGetParams()
    {
        return buildSingleParam("get");
    }

    public static final Map<String, String> buildCheckResultParams()
    {
        // Starts from the get=1 map and adds flags to it; this is possible because each call
        // returns a fresh map.
        Map<String, String> params = buildGetParams();
        params.put("check_result", "1");
        return params;
    }

    public static final Map<String, String> buildDownloadProgressParams()
    {
        Map<String, String> params = buildGetParams();
        params.put("dl_result", "1");
        params.put("dl_progress", "1");
        return params;
    }

    public static final Map<String, String> buildInstallProgressParams()
    {
        Map<String, String> params = buildGetParams();
        params.put("install_result", "1");
        params.put("install_progress", "1");
        return params;
    }

    public static final Map<String, String> buildCurrParams()
    {
        return buildSingleParam("curr");
    }

    public static final Map<String, String> buildNoteParams()
    {
        return buildSingleParam("note");
    }

    public static final Map<String, String> buildDownloadParams()
    {
        return buildSingleParam("download");
    }

    public static final Map<String, String> buildCancelDownloadParams()
    {
        return buildSingleParam("cancel_dl");
    }

    public static final Map<String, String> buildPauseParams()
    {
        return buildSingleParam("pause");
    }

    public static final Map<String, String> buildResumeParams()
    {
        return buildSingleParam("resume");
    }

    public static final Map<String, String> buildCheckParams()
    {
        return buildSingleParam("check");
    }

    public static final Map<String, String> buildUncheckParams()
    {
        return buildSingleParam("uncheck");
    }

    public static final Map<String, String> buildInstallParams()
    {
        return buildSingleParam("install");
    }

    public static final Map<String, String> buildCancelInstallParams()
    {
        return buildSingleParam("cancel_install");
    }

    public static final Map<String, String> buildRebootParams()
    {
        return buildSingleParam("reboot");
    }

    public static final String md5(String source)
    {
        // Segment 0 gives the full 32-character hex digest.
        return md5Segment(source, 0);
    }

    public static final String md5Segment(String source, int segmentIndex)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(source.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer("");

            for (int index = 0; index < digest.length; ++index)
            {
                // Java bytes are signed, and adding 256 maps -1 to 255. Values under 16 get a
                // leading zero so each byte yields two hex digits; for example, 10 becomes "0a".
                int b = digest[index];

                if (b < 0)
                {
                    b += 256;
                }

                if (b < 16)
                {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(b));
            }

            // Any nonzero segmentIndex returns the middle 16 characters, indexes 8 to 23 of the
            // 32-character digest.
            return (segmentIndex == 0) ? sb.toString() : sb.toString().substring(8, 24);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // Reached only if MD5 is unavailable, in which case callers get null.
        return null;
    }

    public static final Map<String, String> buildSingleParam(String key)
    {
        Map<String, String> params = new HashMap<String, String>();
        // The flag is sent with the value "1", so buildRebootParams gives {reboot=1}.
        params.put(key, "1");
        return params;
    }
}
