package net.melbeZo.fexplorer;

import android.os.Environment;

import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;

import java.io.File;
import java.io.FileFilter;

/**
 * Builds list rows from local files, local or remote UnifiedFiles and entries listed from the
 * router's card, and tells which paths the explorer shows.
 */
public class FileUtil {

	/**
	 * A row for a local file, or null when the filter rejects it or it is hidden and hidden files
	 * are not shown.
	 */
	public static FileItem getFileItem(File f, FileFilter filter, boolean showHidden) {
		if (f == null)
			return null;
		if (filter != null && !filter.accept(f))
			return null;
		if (!showHidden && f.isHidden())
			return null;
		FileItem item = new FileItem();
		item.fileName = f.getName();
		item.filePath = f.getPath();
		item.isDir = f.isDirectory();
		item.fileSize = item.isDir ? 0 : f.length();
		return item;
	}

	/**
	 * A row for an entry of the router's card: path is the folder holding it, a size of -1 marks a
	 * folder. Entries without a name are skipped (null).
	 */
	public static FileItem getFileItem(FileInfo f, FileFilter filter, boolean showHidden) {
		if (f == null || f.name == null)
			return null;
		if (!showHidden && f.name.startsWith("."))
			return null;
		FileItem item = new FileItem();
		item.fileName = f.name;
		item.filePath = f.path;
		item.isDir = f.length == -1;
		item.fileSize = item.isDir ? 0 : f.length;
		item.type = FileItem.TYPE_ROUTER;
		return item;
	}

	/**
	 * A row for a UnifiedFile; its path is the full path of the file.
	 */
	public static FileItem getFileItem(UnifiedFile f, FileFilter filter, boolean showHidden) {
		if (f == null)
			return null;
		if (f.getType() == UnifiedFile.FileType.LOCAL_FILE)
			return getFileItem((File) f.target, filter, showHidden);
		String name = f.getName2();
		if (name == null || (!showHidden && f.isHidden2()))
			return null;
		FileItem item = new FileItem();
		item.fileName = name;
		item.filePath = f.getAbsolutePath2();
		item.isDir = f.isDirectory2();
		item.fileSize = item.isDir ? 0 : f.length2();
		return item;
	}

	/**
	 * The phone's shared storage, or null when it is not mounted.
	 */
	public static String getHomeDirectory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * False for the kernel's virtual file systems, which hold no user files.
	 */
	public static boolean isNormalFile(String fullPath) {
		String p = fullPath + "/";
		return !(p.startsWith("/proc/") || p.startsWith("/sys/") || p.startsWith("/dev/"));
	}

	/**
	 * False for hidden entries (name starting with '.') unless hidden files are shown.
	 */
	public static boolean shouldShowFile(String fullPath) {
		if (ExplorerSettings.getInstance().isShowHiddenFiles())
			return true;
		return !new File(fullPath).getName().startsWith(".");
	}
}
