package net.melbeZo.fexplorer;

import android.content.Context;

import com.test.sdcard.LocalFileFilter;

import java.io.File;

/**
 * Holds the file filter of a picking screen. With no extensions set, every entry that is not
 * hidden passes; once setFilter has been called, folders pass and files only when their
 * extension is one of the given ones (an empty array leaves folders only).
 */
public class FileFilterHelper {
	private String[] extensions;

	private final LocalFileFilter filter = new LocalFileFilter() {
		@Override
		public boolean accept(File file) {
			if (!super.accept(file))
				return false;
			if (extensions == null || file.isDirectory())
				return true;
			String name = file.getName().toLowerCase();
			for (String ext : extensions) {
				String e = ext.toLowerCase();
				if (!e.startsWith("."))
					e = "." + e;
				if (name.endsWith(e))
					return true;
			}
			return false;
		}
	};

	public FileFilterHelper(Context context) {
	}

	public void setFilter(String[] extensions) {
		this.extensions = extensions;
	}

	public LocalFileFilter getFilter() {
		return filter;
	}
}
