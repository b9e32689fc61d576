package router;

import static router.Style2Pages.value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the router stand-in: the router settings pages of com.mv007 (Wi-Fi, network/APN, admin, PIN, quick setup, users and MAC list, parental control, FOTA).
 *
 * State keys: Wi-Fi "ssid", "key", "enc_type" ("enc,sw"), "brd", "bgn", "ch", "max", "wifi_mode"; network "dial_mode",
 * "net_mode", "apn_mode", "apn_active", "ip_mode", "dns_mode", "dns1", "dns2", "upnp", "ping", "wan_access" and
 * APN profiles "apn{i}_name|_apn|_user|_pwd|_number|_auth" (i &lt; APNS, "-" = empty); admin "admin_user", "admin_pwd";
 * SIM "pin" (-1 no SIM, 0 PIN off, 1 PIN on, 2 PIN needed, 3 PUK needed), "pin_tries", "puk_tries", "sim_pin",
 * "sim_puk"; users "users" ("name,ip,mac;..."), "user_cnt"; MAC list "mac_mode" (1 blacklist), "mac_filter"
 * ("mac;mac"); parental "parental_enable", "parental_mode", "parental{i}" ("MAC,url,url" or "-"); FOTA "fota_state"
 * (0 idle, 1 check, 2 download, 3 install, 4 reboot; mirrored to the status page's "fota"), "fota_new_version"
 * (empty: no update), "fota_size", "fota_date", "fota_note", "fota_done", "fota_install", "fota_dl_error" and
 * "fota_install_error" (set to "1": the next download / install fails), "batt_p" (below FOTA_MIN_BATTERY the install
 * is refused), "swver" (the current version, also on the about page).
 */
final class MvPages {
	static final int APNS = 3;
	static final int MACS = 10;
	static final int FOTA_MIN_BATTERY = 30;
	/** Bytes the download moves on at each progress poll. */
	static final int FOTA_STEP = 1048576;

	private MvPages() {
	}

	static void register(RouterStandIn r) {
		String[][] defaults = {
				{ "brd", "1" }, { "bgn", "2" }, { "ch", "0" }, { "wifi_mode", "0" },
				{ "dial_mode", "0" }, { "net_mode", "0" }, { "apn_mode", "0" }, { "apn_active", "0" }, { "ip_mode", "0" },
				{ "dns_mode", "0" }, { "dns1", "0" }, { "dns2", "0" }, { "upnp", "0" }, { "ping", "0" }, { "wan_access", "0" },
				{ "apn0_name", "Default" }, { "apn0_apn", "internet" }, { "apn0_user", "-" }, { "apn0_pwd", "-" },
				{ "apn0_number", "*99#" }, { "apn0_auth", "3" },
				{ "apn1_name", "Office" }, { "apn1_apn", "office.apn" }, { "apn1_user", "staff" }, { "apn1_pwd", "secret" },
				{ "apn1_number", "*99#" }, { "apn1_auth", "1" },
				{ "apn2_name", "-" }, { "apn2_apn", "-" }, { "apn2_user", "-" }, { "apn2_pwd", "-" },
				{ "apn2_number", "-" }, { "apn2_auth", "3" },
				{ "pin_tries", "3" }, { "puk_tries", "10" }, { "sim_pin", "1234" }, { "sim_puk", "12345678" },
				{ "users", "laptop,192.168.0.100,A0-B1-C2-D3-E4-F5;phone,192.168.0.101,10-22-33-44-55-66" }, { "user_cnt", "2" },
				{ "mac_mode", "0" }, { "mac_filter", "" },
				{ "parental_enable", "0" }, { "parental_mode", "0" },
				{ "fota_state", "0" }, { "fota_new_version", "SW-1.1.0" }, { "fota_size", "5242880" },
				{ "fota_date", "2024-05-06T07:08:09.000" }, { "fota_note", "Fixes and improvements" },
				{ "fota_check", "0" }, { "fota_done", "0" }, { "fota_dl", "0" }, { "fota_install", "0" },
				{ "fota_install_result", "0" }, { "fota_dl_error", "0" }, { "fota_install_error", "0" } };
		for (String[] kv : defaults) r.set(kv[0], kv[1]);
		for (int i = 0; i < MACS; i++) r.set("parental" + i, "-");

		// Wi-Fi access point
		r.page("mark_set_wifi", (x, p) -> x.render("brd", "ssid", "enc_type", "key", "bgn", "ch", "max", "mode=wifi_mode", "ind=wifi"));
		r.page("setting_wifi", (x, p) -> {
			x.saves(new String[] { "ssid", "key", "brd", "ch", "bgn", "max", "mode=wifi_mode", "sw=wifi" }, "").handle(x, p);
			if (p.containsKey("enc_type")) x.set("enc_type", p.get("enc_type") + "," + value(p, "sw", "1"));
			return ok("ssid", "key", "enc_type", "brd", "ch", "max", "sw", "mode");
		});

		// network mode and APN profiles
		r.page("mark_set_net", MvPages::network);
		r.page("set_net", (x, p) -> {
			x.saves(new String[] { "dial_mode", "net_mode", "apn_mode", "upnp", "ping", "wan_access", "dns_mode",
					"pri_dns=dns1", "sec_dns=dns2", "ip_mode" }, "").handle(x, p);
			if (p.containsKey("apn_index")) {
				int i = Integer.parseInt(p.get("apn_index"));
				x.set("apn_active", String.valueOf(i));
				if (p.containsKey("apn_name") && i >= 0 && i < APNS) {
					String[][] fields = { { "apn_name", "_name" }, { "apn", "_apn" }, { "user", "_user" }, { "pwd", "_pwd" },
							{ "number", "_number" }, { "authmode", "_auth" } };
					for (String[] f : fields) x.set("apn" + i + f[1], dash(p.get(f[0])));
				}
			}
			return ok("net_mode", "dial_mode", "apn");
		});

		// admin account
		r.page("set_sys", (x, p) -> {
			x.saves(new String[] { "username=admin_user", "password=admin_pwd", "user=admin_user", "pwd=admin_pwd",
					"timeout=login_timeout", "save=power_save", "nat" }, "").handle(x, p);
			return ok("user", "pwd") + (p.containsKey("nat") ? ok("nat") : "");
		});

		// SIM PIN / PUK
		r.page("mark_set_pin", r.tags("state=pin", "pin=pin_tries", "puk=puk_tries"));
		r.page("set_pin", MvPages::pin);

		// quick setup: Wi-Fi name, security, key and the admin password
		r.page("mark_set_basic", (x, p) -> x.render("ssid", "sec_mode=enc_type", "key", "wifikey=key", "loginpwd=admin_pwd"));
		r.page("setting_basic", MvPages::basic);
		r.page("set_basic_logout", (x, p) -> {
			String reply = basic(x, p);
			x.loggedIn = false;
			return reply;
		});

		// connected users and the MAC blacklist
		r.page("mark_set_mac", MvPages::macs);
		r.page("set_mac", (x, p) -> {
			x.set("mac_mode", value(p, "mode", x.get("mac_mode")));
			List<String> macs = new ArrayList<String>();
			for (int i = 0; i < MACS; i++) {
				String mac = p.get("mac" + i);
				if (mac != null && !mac.isEmpty() && !mac.equals("-")) macs.add(mac);
			}
			x.set("mac_filter", String.join(";", macs));
			return ok("mode");
		});

		// parental control: per device MAC a list of blocked URLs
		r.page("mark_set_parental", (x, p) -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < MACS; i++) sb.append(RouterStandIn.tag("parentals", x.get("parental" + i)));
			return x.render("enable=parental_enable", "mode=parental_mode").replace("</xml>", sb + "</xml>");
		});
		r.page("set_parental", (x, p) -> {
			x.set("parental_enable", value(p, "enable", x.get("parental_enable")));
			int n = 0;
			for (int i = 0; i < MACS; i++) {
				String mac = p.get("mac" + i);
				if (mac == null || mac.isEmpty()) continue;
				String urls = value(p, "urllist" + i, "");
				x.set("parental" + n++, urls.isEmpty() ? mac : mac + "," + urls.replace(";", ","));
			}
			while (n < MACS) x.set("parental" + n++, "-");
			return ok("enable");
		});

		// firmware update
		r.page("fota_state", MvPages::fotaState);
		r.page("fota_op", MvPages::fotaOp);
	}

	/** The reply of a save: each named field "1" (accepted). */
	static String ok(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (String f : fields) sb.append(RouterStandIn.tag(f, 1));
		return sb.toString();
	}

	static String dash(String v) {
		return v == null || v.isEmpty() ? "-" : v;
	}

	private static String network(RouterStandIn x, Map<String, String> p) {
		StringBuilder apns = new StringBuilder();
		for (int i = 0; i < APNS; i++) {
			apns.append("<apn>").append(RouterStandIn.tag("apn_name", x.get("apn" + i + "_name")))
					.append(RouterStandIn.tag("apn_apn", x.get("apn" + i + "_apn")))
					.append(RouterStandIn.tag("user", x.get("apn" + i + "_user")))
					.append(RouterStandIn.tag("pwd", x.get("apn" + i + "_pwd")))
					.append(RouterStandIn.tag("number", x.get("apn" + i + "_number")))
					.append(RouterStandIn.tag("authmode", x.get("apn" + i + "_auth"))).append("</apn>");
		}
		// in the router's order: the style2 and zennora pages read the tags one after the other
		StringBuilder tail = new StringBuilder();
		for (String k : new String[] { "dns_mode", "dns1", "dns2", "upnp", "ping", "wan_access" }) tail.append(RouterStandIn.tag(k, x.get(k)));
		return x.render("dial_mode", "mode=net_mode", "netstatus", "apn_mode", "ip_mode", "apn_active").replace("</xml>",
				apns + tail.toString() + "</xml>");
	}

	/** action 0 enable, 1 disable, 2 change (arg1 old, arg2 new), 3 verify, 4 unblock (arg1 PUK, arg2 new PIN). */
	private static synchronized String pin(RouterStandIn x, Map<String, String> p) {
		int action = Integer.parseInt(value(p, "action", "-1"));
		int state = x.getInt("pin");
		String arg1 = value(p, "arg1", ""), arg2 = value(p, "arg2", "");
		int[] needs = { 0, 1, 1, 2, 3 };
		boolean ok = false;
		if (action >= 0 && action < needs.length && needs[action] == state && state != -1) {
			if (action == 4) {
				ok = x.getInt("puk_tries") > 0 && arg1.equals(x.get("sim_puk"));
				if (ok) {
					x.set("sim_pin", arg2);
					x.set("pin", "1");
					x.set("pin_tries", "3");
					x.set("puk_tries", "10");
				} else {
					x.set("puk_tries", String.valueOf(Math.max(0, x.getInt("puk_tries") - 1)));
				}
			} else {
				ok = arg1.equals(x.get("sim_pin"));
				if (ok) {
					x.set("pin_tries", "3");
					if (action == 0 || action == 3) x.set("pin", "1");
					else if (action == 1) x.set("pin", "0");
					else x.set("sim_pin", arg2);
				} else {
					int tries = Math.max(0, x.getInt("pin_tries") - 1);
					x.set("pin_tries", String.valueOf(tries));
					if (tries == 0) x.set("pin", "3");
				}
			}
		}
		return RouterStandIn.tag("ret", 2) + RouterStandIn.tag("result", ok ? 0 : 1);
	}

	private static String basic(RouterStandIn x, Map<String, String> p) throws java.io.IOException {
		x.saves(new String[] { "ssid", "key", "password=admin_pwd" }, "").handle(x, p);
		if (p.containsKey("enc_type")) x.set("enc_type", p.get("enc_type") + "," + value(p, "wpa", "0"));
		return ok("ssid");
	}

	/** The count of the connected devices, then their user_list. */
	static String userList(RouterStandIn x) {
		String users = Style2Pages.users(x);
		return RouterStandIn.tag("user_cnt", users.split("<user>", -1).length - 1) + users;
	}

	private static String macs(RouterStandIn x, Map<String, String> p) {
		String[] macs = x.get("mac_filter").isEmpty() ? new String[0] : x.get("mac_filter").split(";");
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < MACS; i++) list.append(RouterStandIn.tag("mac_addr", i < macs.length ? macs[i] : "-"));
		return x.render().replace("</xml>", userList(x) + RouterStandIn.tag("mode", x.get("mac_mode")) + list + "</xml>");
	}

	private static void fota(RouterStandIn x, int state) {
		x.set("fota_state", String.valueOf(state));
		x.set("fota", String.valueOf(state));
	}

	/**
	 * Each poll moves the machine on: a check finds the new version (or none, back to idle); a running download
	 * gains FOTA_STEP bytes (an error when "fota_dl_error" is set), then reports done once and waits in state 3
	 * for "install"; a running install gains 25% (fails when "fota_install_error" is set), then goes to state 4.
	 */
	private static synchronized String fotaState(RouterStandIn x, Map<String, String> p) {
		int state = x.getInt("fota_state");
		StringBuilder sb = new StringBuilder();
		if (state == 1) {
			// fota_check: 0 checking, 1 none (reported once, then back to idle), 2 found
			if (x.getInt("fota_check") == 1) {
				fota(x, 0);
				state = 0;
			} else {
				x.set("fota_check", x.get("fota_new_version").isEmpty() ? "1" : "2");
			}
			sb.append(RouterStandIn.tag("check_result", x.get("fota_check")));
		} else if (state == 2) {
			int total = x.getInt("fota_size");
			int done = x.getInt("fota_done");
			// fota_dl: 1 running, 2 done, 3 error, 4 paused
			int dl = x.getInt("fota_dl");
			if (dl == 1 && x.getInt("fota_dl_error") == 1) {
				dl = 3;
				x.set("fota_dl_error", "0");
			} else if (dl == 1) {
				done = Math.min(total, done + FOTA_STEP);
				if (done == total) dl = 2;
			} else if (dl == 2) {
				// the package is complete: wait for the install
				fota(x, 3);
				state = 3;
				x.set("fota_install_result", "-1");
				x.set("fota_install", "0");
			}
			x.set("fota_done", String.valueOf(done));
			x.set("fota_dl", String.valueOf(dl));
			if (state == 2) {
				sb.append(RouterStandIn.tag("dl_progress", done + "," + total)).append(RouterStandIn.tag("dl_result", dl));
			}
		}
		if (state == 3) {
			// fota_install_result: -1 waiting, 1 running, 2 done, 3 failed, 5 battery too low
			int result = x.getInt("fota_install_result");
			int percent = x.getInt("fota_install");
			if (result == 1 && x.getInt("fota_install_error") == 1) {
				result = 3;
				x.set("fota_install_error", "0");
			} else if (result == 1) {
				percent = Math.min(100, percent + 25);
				if (percent == 100) result = 2;
			} else if (result == 2) {
				fota(x, 4);
				state = 4;
			}
			x.set("fota_install", String.valueOf(percent));
			x.set("fota_install_result", String.valueOf(result));
			if (state == 3) {
				sb.append(RouterStandIn.tag("install_progress", percent)).append(RouterStandIn.tag("install_result", result));
			}
		}
		return RouterStandIn.tag("state", state) + sb;
	}

	private static synchronized String fotaOp(RouterStandIn x, Map<String, String> p) {
		int state = x.getInt("fota_state");
		if (p.containsKey("curr")) {
			return RouterStandIn.tag("curr_ver", "{\"current_version\":\"" + x.get("swver") + "\"}");
		} else if (p.containsKey("note")) {
			if (x.get("fota_new_version").isEmpty()) return RouterStandIn.tag("note", "-1");
			return RouterStandIn.tag("note", "{\"release_version\":\"" + x.get("fota_new_version") + "\",\"size\":\""
					+ x.get("fota_size") + "\",\"date\":\"" + x.get("fota_date") + "\",\"release_note\":\""
					+ x.get("fota_note") + "\"}");
		} else if (p.containsKey("check")) {
			if (state == 0) {
				fota(x, 1);
				x.set("fota_check", "0");
			}
		} else if (p.containsKey("uncheck")) {
			if (state == 1) fota(x, 0);
		} else if (p.containsKey("download")) {
			if (state == 1 && x.getInt("fota_check") == 2 || state == 2) {
				fota(x, 2);
				x.set("fota_dl", "1");
				x.set("fota_done", "0");
			}
		} else if (p.containsKey("pause")) {
			if (state == 2 && x.getInt("fota_dl") == 1) x.set("fota_dl", "4");
		} else if (p.containsKey("resume")) {
			if (state == 2 && x.getInt("fota_dl") == 4) x.set("fota_dl", "1");
		} else if (p.containsKey("cancel_dl")) {
			if (state == 2) fota(x, 0);
		} else if (p.containsKey("install")) {
			if (state == 3) {
				boolean charging = x.getInt("batt") >= 1024;
				x.set("fota_install_result", !charging && x.getInt("batt_p") < FOTA_MIN_BATTERY ? "5" : "1");
			}
		} else if (p.containsKey("cancel_install")) {
			if (state == 3) fota(x, 0);
		} else if (p.containsKey("reboot")) {
			if (state == 4) {
				x.set("swver", x.get("fota_new_version"));
				x.set("fota_new_version", "");
			}
			if (state == 3 || state == 4) fota(x, 0);
		}
		return RouterStandIn.tag("result", 1);
	}
}
