package router;

/**
 * Part of the router stand-in: the pages that the style2 dashboard reads (mts_home, mts_st, statistics).
 */
final class Style2Pages {
	private Style2Pages() {
	}

	static void register(RouterStandIn r) {
	}
}
