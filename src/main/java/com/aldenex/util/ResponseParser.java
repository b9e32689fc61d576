/*
 * Turns the router's XML-like response text into model objects by plain string searching, not a
 * real XML parser. Every field is read through getTagValue, which takes the first matching start
 * tag and the next matching end tag and unescapes the text between them; a missing tag yields
 * null. Numbers pass through parseIntOrDefault, so a missing or non-numeric value becomes 0 or a
 * chosen default instead of an exception. Repeated elements are collected by loops that read the
 * first element and then cut the string just past its closing tag. Two parsers decode JSON carried
 * inside a tag.
 */
package com.aldenex.util;

import android.util.Log;

import com.aldenex.model.ApnEntry;
import com.aldenex.model.ApnSettings;
import com.aldenex.model.BaseModel;
import com.aldenex.model.ConnectionList;
import com.aldenex.model.DeviceInfo;
import com.aldenex.model.DeviceStatus;
import com.aldenex.model.ExtenderInfo;
import com.aldenex.model.MacFilterConfig;
import com.aldenex.model.MacFilterEntry;
import com.aldenex.model.NetworkSetting;
import com.aldenex.model.PingSettings;
import com.aldenex.model.RecordModel;
import com.aldenex.model.WifiApSettings;
import com.aldenex.model.WifiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * Each field is an independent look-up over the whole text, so tag order does not matter; pin
	 * defaults to -1 so a missing value differs from 0.
	 */
	public static BaseModel parseMainStatus(String xml) {
		DeviceStatus status = new DeviceStatus();
		status.login = parseIntOrZero(getTagValue(xml, "login"));
		status.signal = parseIntOrZero(getTagValue(xml, "onex"));
		status.wifi = parseIntOrZero(getTagValue(xml, "wifi"));
		status.battery = parseIntOrZero(getTagValue(xml, "batt"));
		status.batteryPercent = parseIntOrZero(getTagValue(xml, "batt_p"));
		status.pin = parseIntOrDefault(getTagValue(xml, "pin"), -1);
		status.networkStatus = parseIntOrZero(getTagValue(xml, "netstatus"));
		status.networkMode = getTagValue(xml, "op_mode");
		status.roam = parseIntOrZero(getTagValue(xml, "roam"));
		status.sdcard = parseIntOrZero(getTagValue(xml, "sd_st"));
		status.rate = getTagValue(xml, "rate");
		status.rateUpload = getTagValue(xml, "up_rate");
		status.rateDownload = getTagValue(xml, "dl_rate");
		status.usageTotal = getTagValue(xml, "t_all");
		status.usageTotalTime = getTagValue(xml, "t_active_time");
		status.fota = parseIntOrZero(getTagValue(xml, "fota"));
		status.fotaOld = parseIntOrZero(getTagValue(xml, "old_fota"));
		
		status.smsInformation = getTagValue(xml, "sms_ind");
		status.userCount = parseIntOrZero(getTagValue(xml, "user_cnt"));
		status.dataLimit = getTagValue(xml, "limit");
		status.historyMonth = getTagValue(xml, "history_month");
		status.extender = parseExtender(xml);
		status.ssid = getTagValue(xml, "ssid");
		status.wifiKey = getTagValue(xml, "key");
		status.cspn = getTagValue(xml, "cspn");
		status.encType = getTagValue(xml, "enc_type");
		status.totalUsage = getTagValue(xml, "all");
		status.totalTime = stripTimeSuffix(getTagValue(xml, "active_time"));		
		return status;
	}

	/**
	 * Cuts from the last colon on: "12:34:56" becomes "12:34", a value without a colon is returned
	 * unchanged, and null passes through.
	 */
	private static String stripTimeSuffix(String val) {
		if (val == null) {
			return null;
		}
		int index = val.lastIndexOf(":");
		if (index != -1) {
			return val.substring(0, index);
		}
		return val;
	}

	private static ExtenderInfo parseExtender(String xml) {
		// The presence of the wpa_state text anywhere in the response decides whether an extender
		// object exists; without it the field stays null.
		if (!xml.contains("wpa_state")) {
			return null;
		}
		ExtenderInfo extender = new ExtenderInfo();
		extender.wpaState = getTagValue(xml, "wpa_state");
		extender.ipAdress = getTagValue(xml, "ip_address");
		extender.ssid = getTagValue(xml, "ssid");
		return extender;
	}

	public static BaseModel parseDeviceInfo(String xml) {
		DeviceInfo info = new DeviceInfo();
		info.uiVersion = getTagValue(xml, "uiver");
		info.imsi = getTagValue(xml, "imsi");
		info.iccid = getTagValue(xml, "iccid");
		info.frequency = getTagValue(xml, "freq");
		info.rssi = getTagValue(xml, "rssi");
		info.cell = getTagValue(xml, "cell");
		info.ssid = getTagValue(xml, "ssid");
		info.ip = getTagValue(xml, "ip");
		info.wan = getTagValue(xml, "wan");
		info.macAddress = getTagValue(xml, "macaddr");
		info.softwareVersion = getTagValue(xml, "swver");
		info.hardwareVersion = getTagValue(xml, "hwver");
		info.imei = getTagValue(xml, "imei");
		info.max = getTagValue(xml, "max");
		info.wifiRange = parseIntOrZero(getTagValue(xml, "wifiRange"));
		return info;
	}

	/**
	 * The outer loop walks each user_list block and the inner loop each user inside it; each pass
	 * drops the text through the first closing tag, so the loops end once no start tag remains.
	 * The ip and mac values go into the entry's username and password fields.
	 */
	public static List<ApnEntry> parseUserList(String xml) {
		List<ApnEntry> userList = new ArrayList<ApnEntry>();
		while (xml.indexOf("<user_list>") != -1) {
			String userListStr = getTagValue(xml, "user_list");
			Log.v("ADDC", "userList == " + userListStr);
			while (userListStr.indexOf("<user>") != -1) {
				String userStr = getTagValue(userListStr, "user");
				ApnEntry user = new ApnEntry();
				user.name = getTagValue(userStr, "name");
				user.username = getTagValue(userStr, "ip");
				user.password = getTagValue(userStr, "mac");
				userList.add(user);
				userListStr = userListStr.substring(userListStr.indexOf("</user>") + "</user>".length());
			}
			xml = xml.substring(xml.indexOf("</user_list>") + "</user_list>".length());
		}
		return userList;
	}

	public static BaseModel parseWifiSecurity(String xml) {
		WifiConfig security = new WifiConfig();
		security.ssid = getTagValue(xml, "ssid");
		String secMode = getTagValue(xml, "sec_mode");
		// A sec_mode such as "3,1" sets encType 3 and wpa 1; any other number of comma parts
		// leaves both fields untouched.
		if (secMode != null) {
			String[] secArray = secMode.split(",");
			if (secArray.length == 2) {
				security.encType = parseIntOrZero(secArray[0]);
				security.wpa = parseIntOrZero(secArray[1]);
			}
		}
		security.mode = getTagValue(xml, "key");
		security.key = getTagValue(xml, "wifikey");
		security.password = getTagValue(xml, "loginpwd");
		return security;
	}

	public static BaseModel parseWlanSettings(String xml) {
		WifiApSettings wlanSettings = new WifiApSettings();
		wlanSettings.brd = parseIntOrZero(getTagValue(xml, "brd"));
		wlanSettings.ssid = getTagValue(xml, "ssid");
		// Same two-part rule as sec_mode: "4,1" sets encType 4 and sw 1.
		String encTypeString = getTagValue(xml, "enc_type");
		if (encTypeString != null) {
			String[] encTypeArray = encTypeString.split(",");
			if (encTypeArray.length == 2) {
				wlanSettings.encType = parseIntOrZero(encTypeArray[0]);
				wlanSettings.sw = parseIntOrZero(encTypeArray[1]);
			}
		}
		wlanSettings.key = getTagValue(xml, "key");
		wlanSettings.bgn = parseIntOrZero(getTagValue(xml, "bgn"));
		wlanSettings.channel = parseIntOrZero(getTagValue(xml, "ch"));
		wlanSettings.max = parseIntOrZero(getTagValue(xml, "max"));
		wlanSettings.mode = parseIntOrZero(getTagValue(xml, "mode"));
		return wlanSettings;
	}

	public static BaseModel parseNetworkSettings(String xml) {
		NetworkSetting networkSetting = new NetworkSetting();
		networkSetting.connectMode = parseIntOrZero(getTagValue(xml, "dial_mode"));
		networkSetting.networkModem = parseIntOrZero(getTagValue(xml, "mode"));
		// A missing or non-numeric netstatus becomes 8 here, unlike the zero default used for the
		// other numbers.
		networkSetting.networkStatus = parseIntOrDefault(getTagValue(xml, "netstatus"), 8);
		networkSetting.apnMode = parseIntOrZero(getTagValue(xml, "apn_mode"));
		networkSetting.apnIndex = parseIntOrZero(getTagValue(xml, "apn_active"));
		networkSetting.ipMode = parseIntOrZero(getTagValue(xml, "ip_mode"));
		networkSetting.dnsMode = getTagValue(xml, "dns_mode");
		networkSetting.setDns1(getTagValue(xml, "dns1"));
		networkSetting.setDns2(getTagValue(xml, "dns2"));
		networkSetting.upnp = getTagValue(xml, "upnp");
		networkSetting.ping = getTagValue(xml, "ping");
		networkSetting.wanAccess = getTagValue(xml, "wan_access");

		List<ApnSettings> apnList = new ArrayList<ApnSettings>();
		// The search string includes the closing bracket, so apn_name or apn_apn tags do not
		// match; each pass reads the first apn block and then removes everything through its
		// closing tag.
		while (xml.contains("<apn>")) {
			String apnString = getTagValue(xml, "apn");
			ApnSettings apnSetting = new ApnSettings();
			apnSetting.setApnName(getTagValue(apnString, "apn_name"));
			apnSetting.setApn(getTagValue(apnString, "apn_apn"));
			apnSetting.setUsername(getTagValue(apnString, "user"));
			apnSetting.setPassword(getTagValue(apnString, "pwd"));
			apnSetting.setNumber(getTagValue(apnString, "number"));
			apnSetting.authMode = getTagValue(apnString, "authmode");
			apnList.add(apnSetting);
			xml = xml.substring(xml.indexOf("</apn>") + "</apn>".length());
		}
		// An empty list is not assigned, so apnList keeps whatever value NetworkSetting starts
		// with when no apn block exists.
		if (apnList.size() > 0) {
			networkSetting.apnList = apnList;
		}

		return networkSetting;
	}

	public static String getRandomValue(String xml) {
		return getTagValue(xml, "rand");
	}

	public static int parseLoginCheck(String xml) {
		return parseIntOrZero(getTagValue(xml, "login_check"));
	}

	public static BaseModel parseParentalControl(String xml) {
		MacFilterConfig filterConfig = new MacFilterConfig();
		filterConfig.enabled = parseIntOrZero(getTagValue(xml, "enable"));
		filterConfig.mode = parseIntOrZero(getTagValue(xml, "mode"));
		List<MacFilterEntry> parentals = new ArrayList<MacFilterEntry>();
		// Each parentals element holds a MAC followed by comma-separated items: "m,a,b" yields
		// macAddress "m" and list [a, b]; a lone "-" is a placeholder and is skipped.
		while (xml.indexOf("<parentals>") != -1) {
			String parentalsStr = getTagValue(xml, "parentals");
			if (!parentalsStr.equals("-")) {
				String[] values = parentalsStr.split(",");
				MacFilterEntry filterEntry = new MacFilterEntry();
				filterEntry.macAddress = values[0];
				filterEntry.list = new ArrayList<String>();
				for (int i = 1; i < values.length; i++) {
					filterEntry.list.add(values[i]);
				}
				parentals.add(filterEntry);
			}
			xml = xml.substring(xml.indexOf("</parentals>") + "</parentals>".length());
		}
		filterConfig.entries = parentals;
		return filterConfig;
	}

	public static PingSettings parsePinStatus(String xml) {
		PingSettings pingSettings = new PingSettings();
		// Values are stored under different names: state, pin and puk go into mode, count and
		// interval, each defaulting to -1.
		pingSettings.mode = parseIntOrDefault(getTagValue(xml, "state"), -1);
		pingSettings.count = parseIntOrDefault(getTagValue(xml, "pin"), -1);
		pingSettings.interval = parseIntOrDefault(getTagValue(xml, "puk"), -1);
		return pingSettings;
	}

	public static PingSettings parsePinResult(String xml) {
		PingSettings pingSettings = new PingSettings();
		// ret and result are stored in size and timeout, with -1 when absent or non-numeric.
		pingSettings.size = parseIntOrDefault(getTagValue(xml, "ret"), -1);
		pingSettings.timeout = parseIntOrDefault(getTagValue(xml, "result"), -1);
		return pingSettings;
	}

	public static List<String> parseMacList(String xml) {

		List<String> connectionListNames;
		connectionListNames = new ArrayList<String>();
		String tag = "mac_addr";

		while (xml.indexOf("<" + tag + ">") != -1) {
			String mac = getTagValue(xml, "mac_addr");
			// A "-" entry marks an empty slot and is left out of the list.
			if (!mac.equals("-")) {
				connectionListNames.add(mac);
			}
			// The offset added is the length of "</mac_addr>", eleven characters, so the next
			// search starts after this element.
			xml = xml.substring(xml.indexOf("</" + tag + ">") + "</".length() + tag.length() + ">".length());
			Logger.debug("|" + mac);
		}

		return connectionListNames;
	}

	/**
	 * parseUserList and parseMacList each get the same full text; Java passes the String reference
	 * and strings are immutable, so their internal trimming does not affect this method's copy.
	 */
	public static ConnectionList parseHostInfo(String xml) {
		ConnectionList connectionList = new ConnectionList();
		connectionList.count = parseIntOrZero(getTagValue(xml, "user_cnt"));
		connectionList.entries = parseUserList(xml);
		connectionList.index = parseIntOrZero(getTagValue(xml, "mode"));
		connectionList.names = parseMacList(xml);
		return connectionList;
	}

	public static RecordModel parseFotaState(String xml) {
		RecordModel fotaInfo = new RecordModel();
		fotaInfo.state = parseIntOrZero(getTagValue(xml, "state"));
		fotaInfo.subState = parseIntOrZero(getTagValue(xml, "check_result"));

		// State 2 reads download progress and result, state 3 install progress and result; other
		// states leave info and resultCode as RecordModel constructs them.
		if (fotaInfo.state == 2) {
			fotaInfo.info = getTagValue(xml, "dl_progress");
			fotaInfo.resultCode = parseIntOrDefault(getTagValue(xml, "dl_result"), -1);
		} else if (fotaInfo.state == 3) {
			fotaInfo.info = getTagValue(xml, "install_progress");
			fotaInfo.resultCode = parseIntOrDefault(getTagValue(xml, "install_result"), -1);
		}

		return fotaInfo;
	}

	/**
	 * 获取当前版本
	 */
	public static String parseFotaVersion(String xml) {

		String json = getTagValue(xml, "curr_ver");
		String version = json;
		// A missing tag returns null at once; otherwise a parse failure or a missing
		// current_version key returns the raw tag text.
		if (json == null) {
			return version;
		}

		try {
			JSONObject object = new JSONObject(json);
			version = (String) object.get("current_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return version;

	}

	public static RecordModel parseReleaseNote(String xml) {

		String json = getTagValue(xml, "note");
		RecordModel fotaInfo = new RecordModel();

		// Fields are read in order, so a JSONException on a later key leaves the earlier ones set
		// and the rest unset.
		try {
			JSONObject object = new JSONObject(json);
			fotaInfo.newVersion = (String) object.get("release_version");
			fotaInfo.newSize = (String) object.get("size");
			fotaInfo.newDate = (String) object.get("date");
			fotaInfo.newInfo = (String) object.get("release_note");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return fotaInfo;

	}

	/**
	 * 获取响应主体值
	 */
	public static final String getTagValue(String data, String key) {
		// For key "rand" and data "<x><rand>42</rand></x>" the result is "42".
		String start = "<" + key + ">";
		String end = "</" + key + ">";
		return getBetween(data, start, end);
	}

	public static final String getBetween(String data, String start, String end) {
		// Only the first start tag is used and the end search begins after it, so the value ends
		// at the nearest matching end tag; null comes back when either tag is absent.
		int startIndex = data.indexOf(start);
		if (startIndex == -1) {
			return null;
		}
		String temp = data.substring(startIndex + start.length());
		int endIndex = temp.indexOf(end);
		if (endIndex == -1) {
			return null;
		}
		String value = unescapeXml(temp.substring(0, endIndex));
		return value;
	}

	public static final String unescapeXml(String str) {
		if (str == null) {
			return null;
		}
		// Turns the five predefined XML entities back into characters, so "a &lt;b&gt;" becomes "a
		// <b>".
		return str.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"");
	}

	public static final int parseIntOrZero(String value) {
		return parseIntOrDefault(value, 0);
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null as well as for text like "12a", so
	 * both return defaultValue; surrounding spaces also fail.
	 */
	public static final int parseIntOrDefault(String value, int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			// Just return default value.
		}
		return result;
	}

	public static final boolean isAuthorizedPage(String html) {
		boolean isAuthorizedPage = true;
		// Lowercasing makes the search case-insensitive; a page that redirects itself to login.htm
		// or login.html in the same window counts as not authorized.
		html = html.toLowerCase(Locale.ENGLISH);
		if (html.contains("login.htm\",\"_self\"") || html.contains("login.html\",\"_self\"")) {
			isAuthorizedPage = false;
		}
		return isAuthorizedPage;
	}

}
