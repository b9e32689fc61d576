package router;

import static router.MvPages.dash;
import static router.MvPages.ok;
import static router.Style2Pages.value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the router stand-in: the advanced settings pages of com.zennora.set (SMS settings, storage, DHCP, filters, port forwarding, DDNS, WPS, WDS and the Wi-Fi survey, mobile status, quick setup).
 *
 * State keys: SMS "sms_report", "sms_del"; storage "rlogin_user", "rlogin_pwd", "usb_st", "sd_mode" (0 local, 1 Wi-Fi,
 * 2 internet; local mode shows as "sd_st" 2), WAN address "wan"; DHCP "ip" (the router's LAN address), "submask",
 * "dhcp_enable", "dhcp_start", "dhcp_end", "dhcp_time"; filters "ip_filter_enable", "ip_filter", "url_filter_enable",
 * "url_filter", "port_filter_enable", "port_filter" (";"-separated; ports as "from,to"); port forwarding "pf_enable",
 * "pf{i}" ("name,mac,localport,wanport" or "-", i &lt; PF_RULES), connected users "users" (see MvPages), the router's
 * own MAC "macaddr"; DDNS "ddns_enable", "ddns_server", "ddns_domain", "ddns_user", "ddns_pwd"; WPS "wps_state"
 * (0 off, 1 on), "wps_session" ("" none, "pbc" or "pin:NNNN"), "wps_last" (the last session started), "wps_polls";
 * WDS "wds_state", "wds_mode" (0 off, 3 on), "wds" ("mac,rate,comment;..."), "wifi_restarts"; neighbours "survey"
 * ("ssid,mac,ch,sig;..."); the quick setup reads and saves MvPages' "dial_mode", "apn_active", "apn{i}_name|_user|_pwd" and
 * the Wi-Fi "ssid", "key", "brd", "enc_type" ("auth,cipher"). The mobile status reads the keys of CorePages and MessagePages ("netstatus", "op_mode",
 * "onex", "tx", "rx", "all", "t_all", ...).
 */
final class ZennoraPages {
	static final int FILTERS = 10;
	static final int PF_RULES = 5;
	static final int WDS_PEERS = 8;
	/** Entries per page of the WDS list and the Wi-Fi survey. */
	static final int PAGE = 5;

	private ZennoraPages() {
	}

	static void register(RouterStandIn r) {
		String lan = r.get("ip");
		String net = lan.substring(0, lan.lastIndexOf('.') + 1);
		String[][] defaults = {
				{ "sms_report", "0" }, { "sms_del", "1" },
				{ "rlogin_user", "guest" }, { "rlogin_pwd", "guest1" }, { "usb_st", "0" }, { "sd_mode", "1" },
				{ "submask", "255.255.255.0" }, { "dhcp_enable", "1" }, { "dhcp_start", net + "100" }, { "dhcp_end", net + "200" },
				{ "dhcp_time", "86400" },
				{ "ip_filter_enable", "0" }, { "ip_filter", "" }, { "url_filter_enable", "0" }, { "url_filter", "" },
				{ "port_filter_enable", "0" }, { "port_filter", "" },
				{ "pf_enable", "0" },
				{ "ddns_enable", "0" }, { "ddns_server", "no-ip.com" }, { "ddns_domain", "-" }, { "ddns_user", "-" },
				{ "ddns_pwd", "-" },
				{ "wps_state", "1" }, { "wps_session", "" }, { "wps_last", "" }, { "wps_polls", "0" },
				{ "wds_state", "0" }, { "wds_mode", "0" }, { "wds", "" }, { "wifi_restarts", "0" },
				{ "survey", "Cafe,00:11:22:33:44:01,1,-45;Library,00:11:22:33:44:02,6,-60;Office,00:11:22:33:44:03,11,-70;"
						+ "Home-5,00:11:22:33:44:04,3,-72;Guest,00:11:22:33:44:05,9,-80;Shop,00:11:22:33:44:06,4,-82;"
						+ "Lobby,00:11:22:33:44:07,2,-88" } };
		for (String[] kv : defaults) r.set(kv[0], kv[1]);
		for (int i = 0; i < PF_RULES; i++) r.set("pf" + i, "-");
		if (r.get("brd").isEmpty()) r.set("brd", "1");

		// SMS settings: delivery report and auto delete
		r.page("mark_set_sms", r.tags("report=sms_report", "del=sms_del"));
		r.page("set_sms", (x, p) -> {
			x.saves(new String[] { "report=sms_report", "del=sms_del" }, "").handle(x, p);
			return ok("report", "del");
		});

		// storage: remote login and the card's mode
		r.page("mark_set_sd", r.tags("rlogin_username=rlogin_user", "rlogin_pwd", "wan_ip=wan", "usb_st", "sd_st", "sd_mode"));
		r.page("set_sd", (x, p) -> {
			x.saves(new String[] { "r_user=rlogin_user", "r_pwd=rlogin_pwd" }, "").handle(x, p);
			String reply = ok("ruser", "rpwd");
			String mode = p.get("mode");
			if (mode != null) {
				x.set("sd_mode", mode);
				if (!"0".equals(x.get("sd_st"))) x.set("sd_st", "0".equals(mode) ? "2" : "1");
				reply += ok("mode");
			}
			return reply;
		});

		// LAN address and DHCP server
		r.page("mark_set_dhcp", r.tags("ip", "submask", "enable=dhcp_enable", "start=dhcp_start", "end=dhcp_end", "time=dhcp_time"));
		r.page("set_dhcp", (x, p) -> {
			x.saves(new String[] { "srv_ip=ip", "submask", "enable=dhcp_enable", "start=dhcp_start", "end=dhcp_end",
					"time=dhcp_time" }, "").handle(x, p);
			return ok("srv_ip", "submask", "enable");
		});

		// IP, URL and port filters: up to FILTERS entries each, "-" for an empty slot
		r.page("mark_set_ip", (x, p) -> filter(x, "ip"));
		r.page("mark_set_url", (x, p) -> filter(x, "url"));
		r.page("mark_set_port", (x, p) -> filter(x, "port"));
		r.page("set_ip", (x, p) -> saveFilter(x, p, "ip", "enable"));
		r.page("set_url", (x, p) -> saveFilter(x, p, "url", "enable"));
		r.page("set_port", (x, p) -> saveFilter(x, p, "port", "mode"));

		// port forwarding: PF_RULES slots
		r.page("mark_set_pf", ZennoraPages::portForward);
		r.page("set_pf", (x, p) -> {
			x.set("pf_enable", value(p, "enable", x.get("pf_enable")));
			for (int i = 0; i < PF_RULES; i++) {
				String name = value(p, "name" + i, "-");
				x.set("pf" + i, name.equals("-") ? "-"
						: name + "," + value(p, "mac" + i, "-") + "," + value(p, "rm" + i, "-") + "," + value(p, "um" + i, "-"));
			}
			return ok("enable");
		});

		// dynamic DNS
		r.page("mark_set_ddns", (x, p) -> {
			boolean up = x.getInt("ddns_enable") == 1 && !x.get("ddns_domain").equals("-") && !x.get("ddns_user").equals("-")
					&& !x.get("ddns_pwd").equals("-");
			return x.render("ddns_enable", "server=ddns_server", "domain=ddns_domain", "ddns_user",
					"ddns_pwd").replace("</xml>", RouterStandIn.tag("dsc", 1) + RouterStandIn.tag("ddns_state", up ? 1 : 0)
							+ RouterStandIn.tag("ddns_ip_addr", up ? x.get("wan") : "-") + "</xml>");
		});
		r.page("set_ddns", (x, p) -> {
			x.saves(new String[] { "enable=ddns_enable", "server=ddns_server" }, "").handle(x, p);
			x.set("ddns_domain", dash(p.get("domain")));
			x.set("ddns_user", dash(p.get("username")));
			x.set("ddns_pwd", dash(p.get("password")));
			return ok("enable", "set0", "set1", "set2", "set3", "commit");
		});

		// WPS: on/off, push button and PIN sessions; a session ends (a client joined) at its second poll
		r.page("mark_wps", (x, p) -> x.render("state=wps_state", "wps=wps_session", "enc_type", "brd"));
		r.page("wps", ZennoraPages::wps);
		r.page("wps_end", (x, p) -> {
			synchronized (x) {
				if (x.get("wps_session").isEmpty()) return RouterStandIn.tag("end", 2);
				int polls = x.getInt("wps_polls") + 1;
				x.set("wps_polls", String.valueOf(polls));
				if (polls < 2) return RouterStandIn.tag("end", 0);
				x.set("wps_session", "");
				return RouterStandIn.tag("end", 1);
			}
		});

		// mobile status (read after mark_conn's netstatus); Style2Pages' clear_ts clears the history
		r.page("mark_m_status", r.tags("cspn", "net_type=op_mode", "sig=onex", "dial_mode", "netstatus", "tx", "rx", "all",
				"active_time", "t_tx", "t_rx", "t_all", "t_active_time", "user_cnt"));

		// quick setup wizard: MvPages' APN profiles and dial mode, the Wi-Fi keys, and one post that saves them all
		r.page("mark_m_apn", (x, p) -> {
			StringBuilder apns = new StringBuilder();
			for (int i = 0; i < MvPages.APNS; i++) apns.append(RouterStandIn.tag("apn_name", x.get("apn" + i + "_name")))
					.append(RouterStandIn.tag("user", x.get("apn" + i + "_user"))).append(RouterStandIn.tag("pwd", x.get("apn" + i + "_pwd")));
			return x.render("apn_active", "dial_mode").replace("</xml>", apns + "</xml>");
		});
		r.page("mark_m_wifi", r.tags("ssid", "brd", "enc_type", "key"));
		r.page("set_m_quick", (x, p) -> {
			x.saves(new String[] { "dial_mode", "ssid", "key", "brd" }, "").handle(x, p);
			int i = p.containsKey("apn_index") ? parse(p.get("apn_index")) : -1;
			if (i >= 0 && i < MvPages.APNS) {
				x.set("apn_active", String.valueOf(i));
				for (String f : new String[] { "name", "user", "pwd" }) x.set("apn" + i + "_" + f, dash(p.get(f.equals("name") ? "apn_name" : f)));
			}
			// "auth,cipher" as the wizard reads it back
			if (p.containsKey("enc_type")) x.set("enc_type", p.get("enc_type") + "," + value(p, "wpa", "0"));
			return ok("dial_mode", "apn", "ssid", "enc_type", "key", "brd");
		});

		// WDS peers and the Wi-Fi survey
		r.page("wifi_survey", ZennoraPages::survey);
		r.page("wds", ZennoraPages::wds);
		r.page("wds_add", ZennoraPages::wdsAdd);
		r.page("wds_del", (x, p) -> {
			List<String> peers = list(x.get("wds"));
			int page = parse(p.get("page"));
			boolean done = false;
			for (int n = 1; n <= PAGE; n++) {
				int i = page * PAGE + n - 1;
				if (p.containsKey("no" + n) && i < peers.size()) {
					peers.set(i, null);
					done = true;
				}
			}
			peers.removeIf(s -> s == null);
			x.set("wds", String.join(";", peers));
			return RouterStandIn.tag("del", done ? 1 : 0);
		});
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static List<String> list(String joined) {
		return joined.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(joined.split(";")));
	}

	private static String filter(RouterStandIn x, String kind) {
		List<String> entries = list(x.get(kind + "_filter"));
		StringBuilder sb = new StringBuilder("<" + kind + "_filter>");
		for (int i = 0; i < FILTERS; i++) sb.append(RouterStandIn.tag(kind, i < entries.size() ? entries.get(i) : "-"));
		sb.append("</" + kind + "_filter>");
		String enable = x.get(kind + "_filter_enable");
		return x.render().replace("</xml>", RouterStandIn.tag("dsc", 1) + RouterStandIn.tag("enable", enable) + sb + "</xml>");
	}

	/** Slots kind0..kind9 (ports: from/to pairs); an empty or "-" slot holds nothing. */
	private static String saveFilter(RouterStandIn x, Map<String, String> p, String kind, String enableParam) {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < FILTERS; i++) {
			String v = kind.equals("port") ? (value(p, "from" + i, "").isEmpty() ? "" : p.get("from" + i) + "," + value(p, "to" + i, ""))
					: value(p, kind + i, "");
			if (!v.isEmpty() && !v.equals("-")) entries.add(v);
		}
		x.set(kind + "_filter_enable", value(p, enableParam, x.get(kind + "_filter_enable")));
		x.set(kind + "_filter", String.join(";", entries));
		return ok("enable");
	}

	private static String portForward(RouterStandIn x, Map<String, String> p) {
		StringBuilder sb = new StringBuilder(RouterStandIn.tag("dsc", 1)).append(MvPages.userList(x)).append("<user_list>-1</user_list>");
		sb.append(RouterStandIn.tag("pf_enable", x.get("pf_enable")));
		for (int i = 0; i < PF_RULES; i++) {
			String[] f = x.get("pf" + i).equals("-") ? new String[] { "-", "-", "-", "-" } : x.get("pf" + i).split(",", -1);
			sb.append("<pf_list>").append(RouterStandIn.tag("cfg_name", f[0])).append(RouterStandIn.tag("mac_addr", f[1]))
					.append(RouterStandIn.tag("um", f[3])).append(RouterStandIn.tag("rm", f[2])).append("</pf_list>");
		}
		sb.append(RouterStandIn.tag("dev_mac", x.get("macaddr"))).append(RouterStandIn.tag("wan_ip", x.get("wan")));
		return x.render().replace("</xml>", sb + "</xml>");
	}

	/** enable=0/1 switches WPS; start=1 / stop=1 run a push-button session; pin=N starts a PIN session. */
	private static synchronized String wps(RouterStandIn x, Map<String, String> p) {
		if (p.containsKey("enable")) {
			x.set("wps_state", p.get("enable"));
			if (!"1".equals(p.get("enable"))) x.set("wps_session", "");
			return RouterStandIn.tag("state", 1);
		}
		boolean on = x.getInt("wps_state") == 1;
		if (p.containsKey("start")) {
			if (on) start(x, "pbc");
			return RouterStandIn.tag("start", on ? 1 : 0);
		}
		if (p.containsKey("stop")) {
			x.set("wps_session", "");
			return RouterStandIn.tag("stop", 1);
		}
		if (p.containsKey("pin")) {
			boolean ok = on && p.get("pin").matches("\\d{4}|\\d{8}");
			if (ok) start(x, "pin:" + p.get("pin"));
			return RouterStandIn.tag("start_pin", ok ? 1 : 0);
		}
		return RouterStandIn.tag("state", 0);
	}

	private static void start(RouterStandIn x, String session) {
		x.set("wps_session", session);
		x.set("wps_last", session);
		x.set("wps_polls", "0");
	}

	/** page=N&amp;scan=1: the count, then PAGE neighbours of page N. */
	private static String survey(RouterStandIn x, Map<String, String> p) {
		List<String> aps = list(x.get("survey"));
		int page = parse(p.get("page"));
		StringBuilder sb = new StringBuilder(RouterStandIn.tag("cnt", aps.size()));
		for (int i = page * PAGE; i < aps.size() && i < (page + 1) * PAGE; i++) {
			String[] f = aps.get(i).split(",");
			sb.append(RouterStandIn.tag("ssid", f[0])).append(RouterStandIn.tag("mac", f[1])).append(RouterStandIn.tag("ch", f[2]))
					.append(RouterStandIn.tag("sig", f[3]));
		}
		return x.render().replace("</xml>", sb + "</xml>");
	}

	/** page=N: the WDS state, then PAGE peers of page N. */
	private static String wds(RouterStandIn x, Map<String, String> p) {
		List<String> peers = list(x.get("wds"));
		int page = parse(p.get("page"));
		StringBuilder sb = new StringBuilder();
		for (int i = page * PAGE; i < peers.size() && i < (page + 1) * PAGE; i++) {
			String[] f = peers.get(i).split(",", -1);
			sb.append(RouterStandIn.tag("mac", f[0])).append(RouterStandIn.tag("rate", f[1])).append(RouterStandIn.tag("comment", f[2]));
		}
		return x.render("wifi", "mode=wds_mode", "state=wds_state").replace("</xml>",
				RouterStandIn.tag("cnt", peers.size()) + sb + "</xml>");
	}

	/** enable/mode switch WDS; mac/rate/comment add a peer; restart=1 restarts Wi-Fi. */
	private static synchronized String wdsAdd(RouterStandIn x, Map<String, String> p) {
		StringBuilder reply = new StringBuilder();
		if (p.containsKey("enable")) {
			x.set("wds_state", p.get("enable"));
			x.set("wds_mode", value(p, "mode", x.get("wds_mode")));
			reply.append(ok("enable"));
		}
		if (p.containsKey("mac")) {
			List<String> peers = list(x.get("wds"));
			String mac = p.get("mac").replaceAll("[-:]", "").toUpperCase();
			boolean ok = mac.matches("[0-9A-F]{12}") && peers.size() < WDS_PEERS;
			for (String peer : peers) ok &= !peer.replace(":", "").startsWith(mac);
			if (ok) {
				peers.add(mac.replaceAll("(..)(?!$)", "$1:") + "," + value(p, "rate", "0") + "," + value(p, "comment", ""));
				x.set("wds", String.join(";", peers));
			}
			reply.append(RouterStandIn.tag("add", ok ? 1 : 0));
		}
		if ("1".equals(p.get("restart"))) {
			x.set("wifi_restarts", String.valueOf(x.getInt("wifi_restarts") + 1));
			reply.append(ok("restart"));
		}
		return reply.toString();
	}
}
