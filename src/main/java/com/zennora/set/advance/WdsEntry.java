/*
 * Holds one WDS entry as three display strings and fills a list of them from tagged text.
 * parseEntries calls extractFromBuffer on a single RequestInfo again and again for each mac, rate
 * and comment group. It stops at the first mac that is null or "-".
 */
package com.zennora.set.advance;

import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WdsEntry {

	public String mac = "";
	public String rate = "";
	public String comment = "";

	// Parse the WdsEntry list, and append it to the output arrayList.
	public static void parseEntries(ArrayList<WdsEntry> output, String buf,
			String rateStr) {
		RequestInfo res = new RequestInfo();
		res.text = buf;
		for (;;) {
			String mac = UiUtils.extractFromBuffer(res, "<mac>", "</mac>");
			if (!isPresent(mac))
				break;
			WdsEntry e = new WdsEntry();
			// Colons become dashes and letters become upper case, so "aa:bb:cc:dd:ee:ff" becomes
			// "AA-BB-CC-DD-EE-FF".
			e.mac = mac.replace(":", "-").toUpperCase(Locale.getDefault());
			String rateTmp = UiUtils.extractFromBuffer(res, "<rate>",
					"</rate>");
			// The rate tag's own value is not used; when the tag is found the shown rate is the
			// caller's rateStr, otherwise it is empty.
			e.rate = rateTmp == null ? "" : rateStr;
			String commentTmp = UiUtils.extractFromBuffer(res, "<comment>",
					"</comment>");
			if (commentTmp == null)
				commentTmp = "";
			e.comment = commentTmp;
			output.add(e);
		}
	}

	private static boolean isPresent(String mac) {
		return !(mac == null || mac.equals("-"));
	}

}
