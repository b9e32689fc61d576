package router;

/**
 * Part of the router stand-in: the router settings pages of com.mv007 (Wi-Fi, network/APN, admin, PIN, quick setup, users and MAC list, parental control, FOTA).
 */
final class MvPages {
	private MvPages() {
	}

	static void register(RouterStandIn r) {
	}
}
