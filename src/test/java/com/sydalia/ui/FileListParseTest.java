/*
 * Feeds UiUtils.parseFileList hand-built listing replies and checks the FileInfo arrays it
 * returns. page() wraps entries in an envelope with init, cnt, tcap and free fields. entry()
 * builds one succ/path/name/size group.
 */
package com.sydalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydalia.ui.file.FileInfo;

import org.junit.Test;

import testsupport.AppTestCase;

/** UiUtils.parseFileList, which reads every page of the router's card listing (sd_show_curr, sd_show_search). */
public class FileListParseTest extends AppTestCase {
	private static String page(int cnt, String entries) {
		return "<?xml version=\"1.0\"?><xml><init>1</init><cnt>" + cnt + "</cnt><tcap>3800</tcap><free>100</free>"
				+ entries + "</xml>";
	}

	private static String entry(String path, String name, long size) {
		return "<succ>1</succ><path>" + path + "</path><name>" + name + "</name><size>" + size + "</size>";
	}

	@Test
	public void readsEntriesUpToTheCountAndAtMostOnePage() {
		// an empty card, or a count with no entry behind it (or an end marker first), is an empty list
		assertEquals(0, UiUtils.parseFileList(page(0, "")).length);
		assertEquals(0, UiUtils.parseFileList(page(3, "")).length);
		assertEquals(0, UiUtils.parseFileList(page(1, "<succ>0</succ>")).length);

		// A count of 5 with only two entries gives two, because the entries actually present set
		// the length. A size of -1 is kept, and the &amp; entity is decoded.
		FileInfo[] two = UiUtils.parseFileList(page(5, entry("/", "Music", -1) + entry("/", "a &amp; b.txt", 12)));
		assertEquals(2, two.length);
		assertEquals("Music", two[0].name);
		assertEquals(-1, two[0].length);
		assertEquals("a & b.txt", two[1].name);
		assertEquals(12, two[1].length);

		StringBuilder many = new StringBuilder();
		for (int i = 0; i < 120; i++) many.append(entry("/", "f" + i, 1));
		// 120 entries with a count of 120 still yield 100, the most one page returns.
		assertEquals(100, UiUtils.parseFileList(page(120, many.toString())).length);

		// A null result marks an unusable reply: init 0, a body without the envelope, or a count
		// that is not a number.
		assertNull(UiUtils.parseFileList("<init>0</init>"));
		assertNull(UiUtils.parseFileList("<html>login</html>"));
		assertNull(UiUtils.parseFileList("<init>1</init><cnt>x</cnt>"));
	}
}
