package net.melbeZo.fexplorer;

import java.util.Comparator;

/**
 * Order of a file list: folders first, then by name, ignoring case.
 */
public class FileSortHelper {
	private final Comparator<FileItem> comparator = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem a, FileItem b) {
			if (a.isDir != b.isDir)
				return a.isDir ? -1 : 1;
			return a.fileName.compareToIgnoreCase(b.fileName);
		}
	};

	public Comparator<FileItem> getComparator() {
		return comparator;
	}
}
