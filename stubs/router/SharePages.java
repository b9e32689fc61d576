package router;

/**
 * Part of the router stand-in: the HTTP-share login of the storage (mark_status_PC, rlogin).
 *
 * State keys: "desc" (the device description that mark_status_PC reports), the remote-login account
 * "rlogin_user" / "rlogin_pwd" (set on the storage settings page, see ZennoraPages), and "rlogin"
 * (1 once a remote login succeeded, the share's session).
 */
final class SharePages {
	private SharePages() {
	}

	static void register(RouterStandIn r) {
		r.set("desc", "Pocket Router");
		r.set("rlogin", "0");
		r.openPage("mark_status_PC", r.tags("desc"));
		// POST rand (empty), Name, password = md5 of the share password; 3 = logged in, 1 = refused.
		r.openPage("rlogin", (x, p) -> {
			boolean ok = x.get("rlogin_user").equals(p.get("Name"))
					&& RouterStandIn.md5(x.get("rlogin_pwd")).equals(p.get("password"));
			x.set("rlogin", ok ? "1" : "0");
			return RouterStandIn.tag("check", ok ? 3 : 1);
		});
	}
}
