package router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the router stand-in: the SMS box, phonebook, USSD, network operators, roaming, DMZ and the status pages of com.pages.
 *
 * Lists live in the state as records: "sms_box0" (inbox), "sms_box1" (outbox), "pb" (phone book) and
 * "op_list" (operators found by a search), records separated by RS (\u001e), fields by US (\u001f).
 * An SMS is id, status, time ("dd-MM-yy HH:mm:ss"), number, text; status 3 (inbox) or 7 (outbox) is
 * unread, 1 and 5 read. A contact is id, gid, name, number, pri. An operator is numeric code, name,
 * network type (0 GSM, 2 WCDMA, 7 4G), forbidden flag; "op_registered" is the code it is on.
 */
final class MessagePages {
	static final String RS = "\u001e", US = "\u001f";
	/** Messages per page of sms_box, operators per page of op_list. */
	static final int SMS_PAGE = 10, OP_PAGE = 10;

	private MessagePages() {
	}

	static void register(RouterStandIn r) {
		String[][] defaults = {
				{ "sms_box0", sms("1", "1", "02-03-24 08:15:00", "+6281100001", "Your data package is active.")
						+ RS + sms("2", "3", "05-03-24 19:40:12", "+6281100002", "See you at seven, bring the map.")
						+ RS + sms("3", "3", "04-03-24 10:00:00", "777", "Balance 25000, valid to 30-04-24.") },
				{ "sms_box1", sms("4", "5", "03-03-24 12:30:45", "+6281100002", "On my way.") },
				{ "sms_next_id", "5" },
				{ "pb", String.join(US, "1", "0", "Ayu", "+6281100002", "0") + RS + String.join(US, "2", "0", "Office", "0215550000", "0") },
				{ "pb_next_id", "3" },
				{ "ussd_action", "0" }, { "ussd_res", "-" },
				{ "ussd_reply", "1:1 Balance 2 Packages" }, { "ussd_answer_reply", "0:Balance 25000, valid to 30-04-24" },
				{ "op_select_mode", "0" }, { "op_registered", "51009" },
				{ "op_list", String.join(US, "51009", "Carrier", "7", "0") + RS + String.join(US, "51010", "Telco Two", "2", "0")
						+ RS + String.join(US, "51011", "Old Net", "0", "1") },
				{ "stk_roam", "2" },
				{ "dmz_enable", "0" }, { "dmz_ip", "10.0.0.100" },
				{ "tx", "1024" }, { "rx", "4096" }, { "t_tx", "65536" }, { "t_rx", "983040" } };
		for (String[] kv : defaults) r.set(kv[0], kv[1]);
		unreadChanged(r);

		// SMS (MessageLayout1, MessageLayout, MessageLayoutNew)
		r.page("sms_box", (x, p) -> Style2Pages.plain() ? Style2Pages.smsBox(x, p) : smsBox(x, p));
		r.page("sms_show", (x, p) -> {
			if (Style2Pages.plain()) return Style2Pages.smsShow(x, p);
			for (int box = 0; box < 2; box++) {
				List<String[]> list = records(x, "sms_box" + box);
				for (String[] m : list) {
					if (m[0].equals(p.get("read_id"))) {
						if (m[1].equals("3")) m[1] = "1";
						if (m[1].equals("7")) m[1] = "5";
						store(x, "sms_box" + box, list);
						unreadChanged(x);
						return "<xml>" + smsTags(m) + "</xml>";
					}
				}
			}
			return RouterStandIn.tag("show", 0);
		});
		r.page("sms_del", (x, p) -> {
			if (Style2Pages.plain()) return Style2Pages.smsDel(x, p);
			String key = "sms_box" + p.get("href");
			List<String[]> list = records(x, key);
			boolean removed = false;
			for (int i = list.size() - 1; i >= 0; i--) {
				for (Map.Entry<String, String> e : p.entrySet()) {
					if (e.getKey().startsWith("no") && e.getValue().equals(list.get(i)[0])) {
						list.remove(i);
						removed = true;
						break;
					}
				}
			}
			store(x, key, list);
			unreadChanged(x);
			return RouterStandIn.tag("del", removed ? 1 : 0);
		});
		r.page("sms_send", (x, p) -> {
			String number = p.get("number"), content = p.get("content"), time = p.get("time");
			// The router refuses a message without a number or text, or with a number that is no phone number.
			if (number == null || content == null || content.isEmpty() || !number.matches("[0-9#*+]{1,20}")
					|| time == null || !time.matches("\\d{12}")) {
				return RouterStandIn.tag("submit", "0,0");
			}
			String id = nextId(x, "sms_next_id");
			String when = time.substring(4, 6) + "-" + time.substring(2, 4) + "-" + time.substring(0, 2) + " "
					+ time.substring(6, 8) + ":" + time.substring(8, 10) + ":" + time.substring(10, 12);
			List<String[]> out = records(x, "sms_box1");
			out.add(new String[] { id, "5", when, number, content });
			store(x, "sms_box1", out);
			return RouterStandIn.tag("submit", "1," + id);
		});

		// Phone book (MessageLayout's tab, PhoneBookLayout)
		r.page("mark_pb1", (x, p) -> {
			List<String[]> list = records(x, "pb");
			StringBuilder sb = new StringBuilder("<xml>").append(RouterStandIn.tag("cnt", list.size()));
			for (String[] c : list) {
				sb.append("<record>").append(RouterStandIn.tag("id", c[0])).append(RouterStandIn.tag("gid", c[1]))
						.append(RouterStandIn.tag("name", c[2])).append(RouterStandIn.tag("num", c[3]))
						.append(RouterStandIn.tag("pri", c[4])).append("</record>");
			}
			return sb.append("</xml>").toString();
		});
		r.page("del_pb_contact", (x, p) -> {
			StringBuilder reply = new StringBuilder();
			List<String[]> list = records(x, "pb");
			for (int n = 0; p.containsKey("id" + n); n++) {
				boolean removed = false;
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i)[0].equals(p.get("id" + n))) {
						list.remove(i);
						removed = true;
					}
				}
				reply.append(RouterStandIn.tag("del" + n, removed ? 1 : 0));
			}
			store(x, "pb", list);
			return reply.toString();
		});
		r.page("add_pb_contact", (x, p) -> {
			String name = p.get("name"), num = p.get("num");
			if (name == null || name.isEmpty() || num == null || !num.matches("[0-9#*+]{1,20}")) {
				return RouterStandIn.tag("add", 0);
			}
			List<String[]> list = records(x, "pb");
			list.add(new String[] { nextId(x, "pb_next_id"), "0", name, num, "0" });
			store(x, "pb", list);
			return RouterStandIn.tag("add", 1);
		});

		// USSD (USSDLayout): a sent code gets "ussd_reply", an answer "ussd_answer_reply"; the reply is
		// "flag:text" (flag 1 = the network waits for an answer) and is read once from ussd_res.
		r.page("mark_set_action", r.tags("action=ussd_action"));
		r.page("ussd_send", (x, p) -> ussd(x, "ussd_sent", p.get("send"), x.get("ussd_reply")));
		r.page("ussd_answer", (x, p) -> ussd(x, "ussd_answered", p.get("send"), x.get("ussd_answer_reply")));
		r.page("ussd_cancel", (x, p) -> {
			x.set("ussd_action", "0");
			x.set("ussd_res", "-");
			return RouterStandIn.tag("cancel", 0);
		});
		r.page("ussd_res", (x, p) -> {
			String res = x.get("ussd_res");
			x.set("ussd_res", "-");
			return "<xml>" + RouterStandIn.tag("res", res.isEmpty() ? "-" : res) + "</xml>";
		});

		// Network operators (NetOperationLayout): mode 0 automatic, 1 manual (search and register).
		r.page("mark_search_op", r.tags("mode=op_select_mode"));
		r.page("set_op", (x, p) -> {
			if (p.containsKey("mode")) {
				if (!p.get("mode").matches("[01]")) return RouterStandIn.tag("mode", -1);
				x.set("op_select_mode", p.get("mode"));
				return RouterStandIn.tag("mode", x.get("op_select_mode"));
			}
			if ("1".equals(p.get("start"))) {
				x.set("op_searched", "1");
				return RouterStandIn.tag("search", 0);
			}
			if (p.containsKey("plmn")) {
				String[] plmn = p.get("plmn").split(",");
				for (String[] op : records(x, "op_list")) {
					if (op[0].equals(plmn[0]) && op[3].equals("0")) {
						x.set("op_registered", op[0]);
						return RouterStandIn.tag("register", 0);
					}
				}
				return RouterStandIn.tag("register", 1);
			}
			return null;
		});
		r.page("op_list", (x, p) -> {
			List<String[]> list = "1".equals(x.get("op_searched")) ? records(x, "op_list") : new ArrayList<String[]>();
			int page = parse(p.get("page"));
			StringBuilder sb = new StringBuilder("<xml>").append(RouterStandIn.tag("cnt", list.size()));
			for (int i = page * OP_PAGE; i < list.size() && i < (page + 1) * OP_PAGE; i++) {
				String[] op = list.get(i);
				String status = op[3].equals("1") ? "3" : op[0].equals(x.get("op_registered")) ? "2" : "1";
				sb.append(RouterStandIn.tag("op", status + ",\"" + op[1] + "\",\"" + op[1] + "\",\"" + op[0] + "\"," + op[2]));
			}
			return sb.append("</xml>").toString();
		});

		// Roaming (RoamLayout): stk_roam 0 = roaming on, 2 = off.
		r.page("mark_set_stk", r.tags("stk_roam"));
		r.page("set_stk", (x, p) -> {
			String v = p.get("stk_roam");
			if (v == null || !v.matches("[02]")) return RouterStandIn.tag("stk_roam", -1);
			x.set("stk_roam", v);
			return RouterStandIn.tag("stk_roam", v);
		});

		// DMZ (DMZLayout): the DMZ host must be an address of the LAN ("ip" is the router's own).
		r.page("mark_dmz", r.tags("dmz_enable", "dmz_ip", "dhcp_ip=ip"));
		r.page("set_dmz", (x, p) -> {
			String enable = p.get("dmz_enable"), ip = p.get("dmz_ip");
			String lan = x.get("ip");
			boolean ok = "0".equals(enable) || "1".equals(enable) && ip != null && !ip.equals(lan)
					&& ip.matches("(\\d{1,3}\\.){3}\\d{1,3}") && ip.startsWith(lan.substring(0, lan.lastIndexOf('.') + 1));
			if (!ok) return RouterStandIn.tag("commit", 0);
			x.set("dmz_enable", enable);
			if ("1".equals(enable)) x.set("dmz_ip", ip);
			return RouterStandIn.tag("commit", 1);
		});

		// Traffic status that HeartBeatService polls.
		r.openPage("simplifed_mark_m_status", r.tags("net_type=op_mode", "tx", "rx", "all", "active_time", "t_tx", "t_rx",
				"t_all", "t_active_time", "user_cnt"));
	}

	/** One page of a box: sms_count is "all,inbox,outbox", then the messages of that page in stored order. */
	private static String smsBox(RouterStandIn x, Map<String, String> p) {
		List<String[]> box = records(x, "sms_box" + p.get("href"));
		int page = parse(p.get("page"));
		StringBuilder sb = new StringBuilder("<xml>");
		int in = records(x, "sms_box0").size(), out = records(x, "sms_box1").size();
		sb.append(RouterStandIn.tag("sms_count", (in + out) + "," + in + "," + out));
		for (int i = page * SMS_PAGE; i < box.size() && i < (page + 1) * SMS_PAGE; i++) {
			sb.append(smsTags(box.get(i)));
		}
		return sb.append("</xml>").toString();
	}

	private static String smsTags(String[] m) {
		return RouterStandIn.tag("sms_src", "0," + m[3]) + RouterStandIn.tag("sms_id", m[0])
				+ RouterStandIn.tag("sms_body", "0," + m[4].replace("\n", "\r\n")) + RouterStandIn.tag("sms_time", m[2])
				+ RouterStandIn.tag("sms_status", m[1]);
	}

	private static String ussd(RouterStandIn x, String key, String code, String reply) {
		if (code == null || code.isEmpty()) return RouterStandIn.tag("send", 1);
		x.set(key, code);
		x.set("ussd_res", reply);
		x.set("ussd_action", reply.startsWith("1") ? "1" : "0");
		return RouterStandIn.tag("send", 0);
	}

	/** The unread count is field 1 of mark_title's sms_ind. */
	static void unreadChanged(RouterStandIn x) {
		int unread = 0;
		for (String[] m : records(x, "sms_box0")) if (m[1].equals("3")) unread++;
		String[] ind = (x.get("sms_ind").isEmpty() ? "0,0,0" : x.get("sms_ind")).split(",", -1);
		if (ind.length == 3) x.set("sms_ind", ind[0] + "," + unread + "," + ind[2]);
	}

	static String sms(String id, String status, String time, String number, String text) {
		return String.join(US, id, status, time, number, text);
	}

	static List<String[]> records(RouterStandIn x, String key) {
		List<String[]> list = new ArrayList<String[]>();
		for (String rec : x.get(key).split(RS)) {
			if (!rec.isEmpty()) list.add(rec.split(US, -1));
		}
		return list;
	}

	static void store(RouterStandIn x, String key, List<String[]> list) {
		List<String> recs = new ArrayList<String>();
		for (String[] f : list) recs.add(String.join(US, f));
		x.set(key, String.join(RS, recs));
	}

	private static String nextId(RouterStandIn x, String key) {
		int id = x.getInt(key);
		x.set(key, String.valueOf(id + 1));
		return String.valueOf(id);
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
