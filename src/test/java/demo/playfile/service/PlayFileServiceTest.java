/*
 * Starts a local SMB share and the play-file service before each test, and stops both after it.
 * The tests then fetch files over HTTP from the address and port the service publishes in
 * ServerConfig. One test checks that a file's bytes and content type come through unchanged. The
 * other checks that a wrong path prefix, an empty file and a missing file each get 400.
 */
package demo.playfile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import demo.playfile.share.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import testsupport.AppTestCase;
import testsupport.SambaServer;

/** The play-file share service: files of the SMB share served over HTTP (GET /smb/host/share/file). */
public class PlayFileServiceTest extends AppTestCase {
	private SambaServer samba;
	private ServiceController<PlayFileService> service;

	@Before
	public void startSambaAndService() throws Exception {
		// Set before the share and the service start.
		System.setProperty("smb.host", "127.0.0.1");
		samba = SambaServer.start();
		// Reset to 0 so the wait below passes only once this service has published its port, not
		// one left from an earlier test.
		ServerConfig.serverPort = 0;
		service = Robolectric.buildService(PlayFileService.class).create();
		assertTrue(waitUntil(5000, () -> ServerConfig.serverPort != 0));
	}

	@After
	public void stop() throws Exception {
		// The service is destroyed before the share it reads from is closed.
		service.destroy();
		samba.close();
	}

	private static HttpURLConnection get(String path) throws Exception {
		// Built from the ServerConfig values the service filled in at start-up.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + ServerConfig.hostAddress + ":"
				+ ServerConfig.serverPort + path).openConnection();
		c.setReadTimeout(10000);
		return c;
	}

	@Test
	public void servesAFileOfTheShare() throws Exception {
		// 300000 bytes from seed 7 are the same in every run, and they take many 8192-byte reads
		// to copy.
		byte[] song = new byte[300000];
		new Random(7).nextBytes(song);
		Files.write(new File(samba.share, "my song.mp3").toPath(), song);

		// The space is sent as %20, and "&player=1" sits in the path itself; the .mp3 file is
		// served as audio/mpeg.
		HttpURLConnection c = get("/smb/127.0.0.1/share/my%20song.mp3&player=1");
		assertEquals(200, c.getResponseCode());
		assertEquals("audio/mpeg", c.getContentType());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
		}
		assertArrayEquals(song, body.toByteArray());
	}

	@Test
	public void refusesOtherPathsEmptyAndMissingFiles() throws Exception {
		Files.write(new File(samba.share, "empty.mp4").toPath(), new byte[0]);
		// A prefix other than /smb, an empty file and a file that does not exist each give 400.
		assertEquals(400, get("/other/127.0.0.1/share/empty.mp4").getResponseCode());
		assertEquals(400, get("/smb/127.0.0.1/share/empty.mp4").getResponseCode());
		assertEquals(400, get("/smb/127.0.0.1/share/missing.mp4").getResponseCode());
	}
}
