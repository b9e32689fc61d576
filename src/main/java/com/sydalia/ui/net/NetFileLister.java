package com.sydalia.ui.net;

import java.io.File;
import java.io.FileFilter;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

/**
 * Lists a shared (SMB) folder. Mode 1 applies the filter, mode 2 lists every entry. execute()
 * runs the listing on the calling thread; getResults() then gives the entries, or null when the
 * listing failed.
 */
public class NetFileLister {
	private final int mode;
	private final SmbFile folder;
	private final FileFilter filter;
	private SmbFile[] results;

	public NetFileLister(int mode, SmbFile folder, FileFilter filter) {
		this.mode = mode;
		this.folder = folder;
		this.filter = filter;
	}

	public void execute() {
		results = null;
		try {
			SmbFile[] files;
			if (mode == 1 && filter != null) {
				files = folder.listFiles(new SmbFileFilter() {
					@Override
					public boolean accept(SmbFile file) throws SmbException {
						// The filter judges the entry by its name (a leading "." marks it hidden).
						return filter.accept(new File(file.getName()));
					}
				});
			} else {
				files = folder.listFiles();
			}
			results = files;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SmbFile[] getResults() {
		return results;
	}
}
