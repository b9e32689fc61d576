package router;

import java.util.Map;

/**
 * Part of the router stand-in: login and logout, the status page (mark_title) that the dashboard
 * polls, the device information page, the connect toggle, the FOTA notice and the lookup of the
 * SIM's number through the router's HTTP proxy.
 */
final class CorePages {
	static final int LOGGED_IN = 18;

	private CorePages() {
	}

	static void register(RouterStandIn r) {
		String[][] defaults = {
				{ "admin_user", "admin" }, { "admin_pwd", "admin" },
				{ "onex", "4" }, { "wifi", "1" }, { "batt", "80" }, { "batt_p", "80" }, { "pin", "0" },
				{ "netstatus", "9" }, { "op_mode", "4G" }, { "roam", "0" }, { "rate", "0" },
				{ "up_rate", "12" }, { "dl_rate", "345" }, { "t_all", "1048576" }, { "t_active_time", "3600" },
				{ "fota", "0" }, { "old_fota", "0" }, { "sms_ind", "0,0,0" }, { "user_cnt", "1" },
				{ "limit", "0" }, { "history_month", "0" }, { "ssid", "Pocket Router" }, { "key", "12345678" },
				{ "cspn", "Carrier" }, { "enc_type", "4,3" }, { "all", "2048" }, { "active_time", "1:02:03" },
				{ "uiver", "UI-1.0" }, { "imsi", "510090000000001" }, { "iccid", "8962090000000000001" },
				{ "freq", "1800" }, { "rssi", "-70" }, { "cell", "1234" }, { "ip", "10.0.0.1" }, { "wan", "100.64.0.2" },
				{ "macaddr", "02:00:00:00:00:01" }, { "swver", "SW-1.0.0" }, { "hwver", "HW-1.0" },
				{ "imei", "860000000000001" }, { "max", "10" }, { "wifiRange", "100" } };
		for (String[] kv : defaults) r.set(kv[0], kv[1]);

		r.openPage("mark_lang", (x, p) -> x.render() .replace("</xml>", RouterStandIn.tag("rand", x.newRand()) + "</xml>"));
		r.openPage("post_login", CorePages::login);
		r.openPage("login_exit", (x, p) -> {
			x.loggedIn = false;
			return RouterStandIn.tag("logout", 1);
		});
		r.openPage("login_reset", (x, p) -> "");
		r.openPage("mark_m_login", (x, p) -> RouterStandIn.tag("login", x.loggedIn ? 2 : 0));
		r.openPage("mark_title", (x, p) -> {
			String body = x.render("onex", "wifi", "batt", "batt_p", "pin", "netstatus", "op_mode", "roam", "sd_st",
					"rate", "up_rate", "dl_rate", "t_all", "t_active_time", "fota", "old_fota", "sms_ind", "user_cnt",
					"limit", "history_month", "ssid", "key", "cspn", "enc_type", "all", "active_time");
			String extender = x.get("wpa_state").isEmpty() ? ""
					: RouterStandIn.tag("wpa_state", x.get("wpa_state")) + RouterStandIn.tag("ip_address", x.get("ip_address"));
			return body.replace("<xml>", "<xml>" + RouterStandIn.tag("login", x.loggedIn ? LOGGED_IN : 0) + extender);
		});
		// Open: the dashboard reads the ICCID for its number line before any login.
		r.openPage("mark_about", r.tags("uiver", "imsi", "iccid", "freq", "rssi", "cell", "ssid", "ip", "wan", "macaddr",
				"swver", "hwver", "imei", "max", "wifiRange"));
		r.page("set_wifirange", r.saves(new String[] { "range=wifiRange" }, ""));
		r.page("mark_conn", r.tags("netstatus"));
		r.page("conn", (x, p) -> {
			x.set("netstatus", "0".equals(p.get("conn")) ? "9" : "8");
			return "";
		});
		r.page("fota_clear_new_tips", (x, p) -> {
			x.set("fota", "0");
			return "";
		});
		// The operator lookup of the SIM's number through the router's HTTP proxy: the app posts the
		// request (url, JSON data, timeout) and then reads the proxied answer.
		r.set("msisdn", "6288800000001");
		r.openPage("proxy_post", CorePages::proxyPost);
		r.openPage("httpproxy/post_response", (x, p) -> x.get("proxy_response"));
	}

	/** Answers an opGetMSISDNbyICCIDRq for the router's own ICCID with the SIM's number (state "msisdn"). */
	private static String proxyPost(RouterStandIn r, Map<String, String> p) {
		String data = p.get("data");
		if (data == null || !data.contains("\"opGetMSISDNbyICCIDRq\"")) return null;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"iccid\"\\s*:\\s*\"([^\"]*)\"").matcher(data);
		String answer = m.find() && m.group(1).equals(r.get("iccid"))
				? "\"msisdn\":\"" + r.get("msisdn") + "\"" : "\"errorCode\":\"ICCID_NOT_FOUND\"";
		r.set("proxy_response", "{\"opGetMSISDNbyICCIDRs\":{\"headerRs\":{\"requestId\":\"12345\"}," + answer + "}}");
		return "";
	}

	/** password = md5(rand + lower-case password); 3 = logged in, 1 = refused. */
	private static String login(RouterStandIn r, Map<String, String> p) {
		String expected = RouterStandIn.md5(r.rand + r.get("admin_pwd").toLowerCase());
		boolean ok = !r.rand.isEmpty() && r.rand.equals(p.get("rand")) && r.get("admin_user").equals(p.get("Name"))
				&& expected.equals(p.get("password"));
		r.loggedIn = ok;
		return RouterStandIn.tag("login_check", ok ? 3 : 1);
	}
}
