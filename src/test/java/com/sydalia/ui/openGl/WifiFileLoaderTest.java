package com.sydalia.ui.openGl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalia.ui.RequestInfo;

import org.junit.Test;

import java.io.File;

import testsupport.AppTestCase;

/** What an upload rests on: the photos folder, the folder naming and the router's upload state. */
public class WifiFileLoaderTest extends AppTestCase {
	@Test
	public void uploadPreconditionsFollowTheRouter() {
		assertTrue(WifiFileLoader.createPhotosFolder());
		assertTrue(WifiFileLoader.createPhotosFolder()); // "exists" counts as ready
		assertTrue(new File(router.storage, "WIFI Photos").isDirectory());

		assertTrue(WifiFileLoader.isUploadDone());
		router.set("upload_state", "1"); // another upload is running
		assertFalse(WifiFileLoader.isUploadDone());

		// long names are grouped by their first ten characters, short ones go to "Other"
		assertEquals("/WIFI Photos/2024-01-02/", WifiFileLoader.buildPhotoPath("/pic/2024-01-02-10-00-00.jpg"));
		assertEquals("/WIFI Photos/Other/", WifiFileLoader.buildPhotoPath("/pic/a_b_c.jpg"));
		RequestInfo info = new RequestInfo();
		assertTrue(WifiFileLoader.createFolder("/pic/2024-01-02-10-00-00.jpg", info));
		assertEquals("2024-01-02/", info.text);
		assertTrue(new File(router.storage, "WIFI Photos/2024-01-02").isDirectory());
	}
}
