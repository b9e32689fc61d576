/*
 * Runs UnifiedFile and SmbBrowser against a local Samba server that the Before method starts for
 * each test and the After method closes. The share holds a 20-byte file, a hidden file and an
 * empty folder. byName keys a listing by getName2 in a TreeMap, so the key set prints sorted and
 * the assertions do not depend on the server's order.
 */
package com.sydalia.ui.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydalia.ui.smb.SmbBrowser;
import com.test.sdcard.LocalFileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import jcifs.smb.SmbFile;
import testsupport.AppTestCase;
import testsupport.SambaServer;

/** SMB paths of UnifiedFile (NetFileLister, jcifs under its short names) and SmbBrowser, against smbd. */
public class UnifiedFileSmbTest extends AppTestCase {
	private SambaServer samba;

	@Before
	public void startSamba() throws Exception {
		// The smb.host property is set to the server's address before the server starts or
		// anything is listed.
		System.setProperty("smb.host", "127.0.0.1");
		samba = SambaServer.start();
		Files.write(new File(samba.share, "song.mp3").toPath(), "ID3 not really music".getBytes("UTF-8"));
		Files.write(new File(samba.share, ".hidden").toPath(), new byte[] {1});
		new File(samba.share, "docs").mkdir();
	}

	@After
	public void stopSamba() throws Exception {
		samba.close();
	}

	private static Map<String, UnifiedFile> byName(UnifiedFile[] files) {
		Map<String, UnifiedFile> out = new TreeMap<String, UnifiedFile>();
		// A later entry with the same name replaces an earlier one.
		for (UnifiedFile f : files) out.put(f.getName2(), f);
		return out;
	}

	@Test
	public void listsAndReadsTheShare() throws Exception {
		UnifiedFile folder = new UnifiedFile("smb://127.0.0.1/share/");
		assertEquals(UnifiedFile.FileType.NET_FILE, folder.getType());
		Map<String, UnifiedFile> files = byName(folder.listFiles3());
		assertEquals("[.hidden, docs, song.mp3]", files.keySet().toString());
		assertTrue(files.get("docs").isDirectory2());
		UnifiedFile song = files.get("song.mp3");
		assertTrue(song.isFile2());
		// "ID3 not really music" is 20 bytes in UTF-8.
		assertEquals(20, song.length2());
		try (InputStream in = song.openInputStream()) {
			assertArrayEquals("ID3 not really music".getBytes("UTF-8"), readAll(in));
		}

		StringBuilder shares = new StringBuilder();
		// Browsing the host root lists its shares, and each share name ends with a slash.
		for (SmbFile f : new SmbBrowser().browse("smb://127.0.0.1/")) shares.append(f.getName()).append(' ');
		assertTrue(shares.toString(), shares.toString().contains("share/"));
	}

	@Test
	public void filterDropsHiddenEntriesAndFailedListingsGiveNull() throws Exception {
		UnifiedFile folder = new UnifiedFile("smb://127.0.0.1/share/");
		// LocalFileFilter drops the dot-file and keeps the folder and the song.
		assertEquals("[docs, song.mp3]", byName(folder.listFiles4(new LocalFileFilter())).keySet().toString());

		// For a missing share, listFiles3 returns null while SmbBrowser returns an empty array.
		assertNull(new UnifiedFile("smb://127.0.0.1/nosuchshare/").listFiles3());
		assertEquals(0, new SmbBrowser().browse("smb://127.0.0.1/nosuchshare/").length);
		// another host is not the share: it is taken for a path on the router's storage
		assertEquals(UnifiedFile.FileType.HTTP_FILE, new UnifiedFile("smb://10.9.9.9/share/").getType());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads 4096-byte chunks until read returns -1, copying only the n bytes each call filled.
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
