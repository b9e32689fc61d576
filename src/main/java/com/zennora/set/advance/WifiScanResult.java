/*
 * Holds one Wi-Fi scan result as strings and fills a list of them from tagged text. For each
 * result, parseScanResults reads ssid, mac, ch and sig in that order through one RequestInfo. It
 * adds the result only after all four are read.
 */
package com.zennora.set.advance;

import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public class WifiScanResult {

	public String ssid = "";
	public String mac = "";
	public String channel = "";
	public String signal = "";

	public static void parseScanResults(ArrayList<WifiScanResult> output,
			String buf) {
		RequestInfo res = new RequestInfo();
		res.text = buf;
		for (;;) {
			String ssid = UiUtils.extractFromBuffer(res, "<ssid>", "</ssid>");
			// A field that is null or "-" ends parsing; the result being read is dropped, but
			// results already added stay in output.
			if (!isPresent(ssid))
				return;
			WifiScanResult e = new WifiScanResult();
			e.ssid = ssid;
			ssid = UiUtils.extractFromBuffer(res, "<mac>", "</mac>");
			if (!isPresent(ssid))
				return;
			// Unlike the other fields, the MAC is passed through UiUtils.formatMac before it is
			// stored.
			e.mac = UiUtils.formatMac(ssid);
			ssid = UiUtils.extractFromBuffer(res, "<ch>", "</ch>");
			if (!isPresent(ssid))
				return;
			e.channel = ssid;
			ssid = UiUtils.extractFromBuffer(res, "<sig>", "</sig>");
			if (!isPresent(ssid))
				return;
			e.signal = ssid;
			output.add(e);
		}
	}

	private static boolean isPresent(String mac) {
		return !(mac == null || mac.equals("-"));
	}

}
