/*
 * Holds one device's name, IP and MAC, and parses the router's user-list XML into a list of them.
 * parseUserList checks the user_cnt value, then walks user_list blocks until one that contains
 * just -1. parseUsers takes each user block inside a list block, and create drops any entry
 * missing a tag value.
 */
package com.zennora.set;

import java.util.ArrayList;

public class UserInfo {
	public String name;
	public String ip;
	public String mac;

	public static ArrayList<UserInfo> parseUserList(String text) {
		ArrayList<UserInfo> result;
		// The two branches differ only in where the user_list search starts. This branch scans the
		// whole text, while the other first cuts the text past the user_cnt opening tag. In both,
		// an empty or non-integer count returns null.
		if (com.sydalia.ui.UiUtils.is6600Env()) {
			String cntText = text.substring(text.indexOf("<user_cnt>")
					+ "<user_cnt>".length());
			String cntStr = cntText.substring(0, cntText.indexOf("</user_cnt>"));
			if (cntStr.isEmpty()) {
				return null;
			}
			int cnt = 0;
			try {
				cnt = Integer.parseInt(cntStr);
			} catch (Exception ex) {
				return null;
			}

			result = new ArrayList<UserInfo>();

			while (true) {
				int indexUserList = text.indexOf("<user_list>");
				if (indexUserList == -1) {
					break;
				}

				// koniec zoznamu urcuje -1, nie pocet z user_cnt
				text = text.substring(indexUserList + "<user_list>".length()); 
				// Every user_list block needs a closing tag; without one, indexOf gives -1 and
				// substring throws.
				String userListStr = text.substring(0, text
						.indexOf("</user_list>"));
				if (userListStr.equals("-1")) {
					break;
				}
				parseUsers(userListStr, result);
			}

		} else {
			text = text.substring(text.indexOf("<user_cnt>")
					+ "<user_cnt>".length()); // radsej tu znova vzdy ratat
			String cntStr = text.substring(0, text.indexOf("</user_cnt>"));
			if (cntStr.isEmpty()) {
				return null;
			}
			int cnt = 0;
			try {
				cnt = Integer.parseInt(cntStr);
			} catch (Exception ex) {
				return null;
			}

			result = new ArrayList<UserInfo>();

			while (true) {
				int indexUserList = text.indexOf("<user_list>");
				if (indexUserList == -1) {
					break;
				}

				// koniec zoznamu urcuje -1, nie pocet z user_cnt
				text = text.substring(indexUserList + "<user_list>".length()); 
				String userListStr = text.substring(0, text
						.indexOf("</user_list>"));
				if (userListStr.equals("-1")) {
					break;
				}
				parseUsers(userListStr, result);
			}
		}
		return result;
	}

	public static UserInfo create(String name, String ip, String mac) {
		if (name == null || ip == null || mac == null) {
			return null;
		} else
			return new UserInfo(name, ip, mac);
	}

	/**
	 * Leaves all three fields null.
	 */
	public UserInfo() {
	}
	
	private UserInfo(String name, String ip, String mac) {
		this.name = name;
		this.ip = ip;
		this.mac = mac;
	}
	
	/**
	 * Adds one entry for each user block found, going through the blocks recursively; a block
	 * missing any of name, ip or mac is skipped.
	 */
	private static void parseUsers(String text, ArrayList<UserInfo> result) {
		int index = text.indexOf("<user>");
		if (index == -1)
			return;
		text = text.substring(index + "<user>".length());
		// Recursion continues on the text after the opening tag, so each call consumes one user
		// block and the depth grows with the number of users. A user block without a closing tag
		// makes substring throw.
		String userText = text.substring(0, text.indexOf("</user>"));

		UserInfo user = UserInfo.create(extractTag(userText, "name"),
				extractTag(userText, "ip"), extractTag(userText, "mac"));

		if (user != null)
			result.add(user);

		parseUsers(text, result);
	}

	private static String extractTag(String text, String tag)
	{
		String tagBegin = "<" + tag + ">";
		String tagEnd = "</" + tag + ">";
		int tagBeginIndex = text.indexOf(tagBegin);
		int tagEndIndex = text.indexOf(tagEnd);
		// A tag missing from the text yields null.
		if (tagBeginIndex == -1 || tagEndIndex == -1)
			return null;
		// Finds the first opening and first closing tag independently, so for name on
		// <name>pc</name> it returns substring(6, 8), which is pc. A closing tag that comes before
		// the opening tag throws.
		return text.substring(tagBeginIndex + tagBegin.length(), tagEndIndex);
	}
}
