package router;

/**
 * Part of the router stand-in: the advanced settings pages of com.zennora.set (SMS settings, storage, DHCP, filters, port forwarding, DDNS, WPS, WDS and the Wi-Fi survey, mobile status, quick setup).
 */
final class ZennoraPages {
	private ZennoraPages() {
	}

	static void register(RouterStandIn r) {
	}
}
