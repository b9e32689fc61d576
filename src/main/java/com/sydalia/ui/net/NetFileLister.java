package com.sydalia.ui.net;

import a.d.bd;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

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
	private final bd folder;
	private final FileFilter filter;
	private bd[] results;

	public NetFileLister(int mode, bd folder, FileFilter filter) {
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
			ArrayList<bd> list = new ArrayList<bd>();
			for (SmbFile f : files) {
				list.add(new bd(f));
			}
			results = list.toArray(new bd[list.size()]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public bd[] getResults() {
		return results;
	}
}
