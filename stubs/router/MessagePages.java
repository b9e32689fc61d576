package router;

/**
 * Part of the router stand-in: the SMS box, phonebook, USSD, network operators, roaming, DMZ and the status pages of com.pages.
 */
final class MessagePages {
	private MessagePages() {
	}

	static void register(RouterStandIn r) {
	}
}
