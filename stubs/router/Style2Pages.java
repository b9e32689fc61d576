package router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the router stand-in: the pages that the style2 dashboard reads (mts_home, mts_st, statistics) and the
 * 6600 form of the SMS pages (sms_box, sms_show, sms_del without the "wxml/" prefix), which MessagePages hands here.
 *
 * State keys: "netstatus" (shared, 9 = connected, 8 = not; mts_home reports it as 0 = connected, 1 = disconnected),
 * "dial_mode" (0 auto, 1 manual), "sd_st" (0 no card, 1 mounted, 2 local mode), "onex" / "evdo" (signal 0..5 of 1X
 * and HSPA), "radio_mode" (0 no service, 1 1X, 2 HSPA), "sms_sig" (3 = a new SMS came; reported once, then 0),
 * "login_timeout" (minutes), "power_save" (minutes, 0 off), "nat" (1 cone, 0 symmetric), "reboots",
 * "tx", "rx", "all", "active_time" (this session) and "t_tx", "t_rx", "t_all", "t_active_time" (history, cleared by
 * clear_ts), "up_rate" / "dl_rate" (speeds), "users" and "user_cnt". The SMS are MessagePages' "sms_box0" records;
 * the unread count is the number of inbox messages with status 3. The 6600 SMS pages address a message by page (5
 * per page) and its number on the page (1..5).
 */
final class Style2Pages {
	private Style2Pages() {
	}

	static void register(RouterStandIn r) {
		String[][] defaults = { { "evdo", "4" }, { "radio_mode", "2" }, { "sms_sig", "0" }, { "timeout", "0" }, { "active", "1" } };
		for (String[] kv : defaults) r.set(kv[0], kv[1]);

		// the dashboard polls this every second, logged in or not
		r.openPage("mts_home", (x, p) -> status(x, "timeout", "active", "onex", "evdo", "dial_mode", "mode=radio_mode",
				"tx", "rx", "active_time", "user_cnt", "rev=up_rate", "fwd=dl_rate"));
		r.openPage("mts_st", (x, p) -> status(x));
		r.page("mark_ts", (x, p) -> x.render("tx", "rx", "all", "active_time", "t_tx", "t_rx", "t_all", "t_active_time",
				"user_cnt").replace("</xml>", users(x) + "</xml>"));
		r.page("clear_ts", (x, p) -> {
			for (String k : new String[] { "t_tx", "t_rx", "t_all", "t_active_time" }) x.set(k, "0");
			return RouterStandIn.tag("clear", 1);
		});

		// system page: admin account (saved by MvPages' set_sys), login timeout, power save, NAT; reboot and
		// factory reset. The 6600 NAT pages are mark_set_nat / set_nat.
		String[][] sys = { { "login_timeout", "5" }, { "power_save", "0" }, { "nat", "1" } };
		for (String[] kv : sys) r.set(kv[0], kv[1]);
		r.page("mark_set_sys", r.tags("dsc=active", "login_username=admin_user", "login_pwd=admin_pwd", "login_timeout",
				"save=power_save", "nat"));
		r.page("mark_set_nat", r.tags("dsc=active", "nat"));
		r.page("set_nat", r.saves(new String[] { "nat" }, RouterStandIn.tag("nat", 1)));
		r.page("set_restore", (x, p) -> {
			if ("1".equals(p.get("restore"))) {
				// factory settings: the first state of a new router, and the session ends
				RouterStandIn factory = new RouterStandIn("", 0, x.storage);
				x.state.clear();
				x.state.putAll(factory.state);
				x.loggedIn = false;
				return RouterStandIn.tag("restore", 1);
			}
			if ("1".equals(p.get("reset"))) {
				// the reboot ends the session
				x.set("reboots", String.valueOf(x.getInt("reboots") + 1));
				x.loggedIn = false;
				return RouterStandIn.tag("reset", 1);
			}
			return null;
		});
	}

	/** The status tags both polls read, then the given ones; a new-SMS signal is reported once. */
	private static synchronized String status(RouterStandIn x, String... tags) {
		String sig = x.get("sms_sig");
		x.set("sms_sig", "0");
		int net = x.getInt("netstatus");
		String sd = x.get("sd_st");
		int unread = 0;
		for (String[] m : MessagePages.records(x, "sms_box0")) if (m[1].equals("3")) unread++;
		return x.render(tags).replace("<xml>", "<xml>" + RouterStandIn.tag("login", x.loggedIn ? CorePages.LOGGED_IN : 0)
				+ RouterStandIn.tag("sms_num", unread)
				+ RouterStandIn.tag("sms_sig", sig) + RouterStandIn.tag("netstatus", net == 9 ? 0 : net == 8 ? 1 : net)
				+ RouterStandIn.tag("st", sd) + RouterStandIn.tag("sd", "0".equals(sd) ? 0 : 1));
	}

	/** The connected devices of "users" ("name,ip,mac;...") as one user_list. */
	static String users(RouterStandIn x) {
		StringBuilder sb = new StringBuilder("<user_list>");
		for (String u : x.get("users").split(";")) {
			String[] f = u.split(",", -1);
			if (f.length < 3) continue;
			sb.append("<user>").append(RouterStandIn.tag("name", f[0])).append(RouterStandIn.tag("ip", f[1]))
					.append(RouterStandIn.tag("mac", f[2])).append("</user>");
		}
		return sb.append("</user_list>").toString();
	}

	static String value(Map<String, String> p, String name, String def) {
		String v = p.get(name);
		return v == null ? def : v;
	}

	/** True when the request names the page without "wxml/" and ".w.xml": the 6600 form. */
	static boolean plain() {
		String path = RouterStandIn.PATH.get();
		return path != null && !path.contains("wxml/") && !path.endsWith(".w.xml");
	}

	private static int index(Map<String, String> p, String no) {
		try {
			return Integer.parseInt(value(p, "page", "0").trim()) * SMS_PAGE + Integer.parseInt(no.trim()) - 1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static final int SMS_PAGE = 5;

	/** One page of a box: sms_count (messages in the box), then 5 slots; an empty slot has the source "-". */
	static String smsBox(RouterStandIn x, Map<String, String> p) {
		List<String[]> box = MessagePages.records(x, "sms_box" + value(p, "href", "0"));
		int first = index(p, "1");
		StringBuilder sb = new StringBuilder("<xml>").append(RouterStandIn.tag("sms_count", box.size()));
		for (int i = first; i < first + SMS_PAGE; i++) {
			String[] m = i >= 0 && i < box.size() ? box.get(i) : new String[] { "-", "-", "-", "-", "-" };
			sb.append(RouterStandIn.tag("sms_src", m[3])).append(RouterStandIn.tag("sms_body", m[4]))
					.append(RouterStandIn.tag("sms_time", m[2])).append(RouterStandIn.tag("sms_status", m[1]))
					.append(RouterStandIn.tag("sms_id", m[0]));
		}
		return sb.append("</xml>").toString();
	}

	/** Message "no" of "page": shows it and marks it read. */
	static String smsShow(RouterStandIn x, Map<String, String> p) {
		String key = "sms_box" + value(p, "href", "0");
		List<String[]> box = MessagePages.records(x, key);
		int i = index(p, value(p, "no", "0"));
		if (i < 0 || i >= box.size()) return "<xml>" + RouterStandIn.tag("show", 0) + "</xml>";
		String[] m = box.get(i);
		if (m[1].equals("3")) m[1] = "1";
		MessagePages.store(x, key, box);
		MessagePages.unreadChanged(x);
		return "<xml>" + RouterStandIn.tag("src", m[3]) + RouterStandIn.tag("body", m[4]) + RouterStandIn.tag("time", m[2])
				+ RouterStandIn.tag("id", m[0]) + "</xml>";
	}

	/** Deletes the messages "no&lt;N&gt;=N" of "page"; each of no1..no5 is 1 when that slot was deleted. */
	static String smsDel(RouterStandIn x, Map<String, String> p) {
		String href = value(p, "href", "0");
		List<String[]> box = MessagePages.records(x, "sms_box" + href);
		List<String[]> gone = new ArrayList<String[]>();
		StringBuilder sb = new StringBuilder("<xml>").append(RouterStandIn.tag("set_box", href));
		for (int n = 1; n <= SMS_PAGE; n++) {
			int i = p.containsKey("no" + n) ? index(p, String.valueOf(n)) : -1;
			boolean del = i >= 0 && i < box.size();
			if (del) gone.add(box.get(i));
			sb.append(RouterStandIn.tag("no" + n, del ? 1 : 0));
		}
		box.removeAll(gone);
		MessagePages.store(x, "sms_box" + href, box);
		MessagePages.unreadChanged(x);
		return sb.append(RouterStandIn.tag("del_done", 1)).append("</xml>").toString();
	}
}
