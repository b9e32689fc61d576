package com.sydalia.ui.smb;

import android.util.Log;

import jcifs.smb.SmbFile;

/**
 * Lists the entries of a shared (SMB) folder, such as the router's share, with jcifs. Runs on the
 * calling thread, which must not be the UI thread.
 */
public class SmbBrowser {

	/** The entries at url ("smb://host/..."), or an empty array when the listing fails. */
	public SmbFile[] browse(String url) {
		try {
			SmbFile[] files = new SmbFile(url).listFiles();
			for (SmbFile file : files) {
				Log.v("SmbBrowser", url + " -> " + file.getName());
			}
			return files;
		} catch (Exception e) {
			e.printStackTrace();
			return new SmbFile[0];
		}
	}
}
