package com.test.sdcard;

import android.view.View;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.test.sd.files.FileItem;
import com.test.sd.files.FileList;
import com.test.sd.files.FileRecord;
import com.test.sd.files.SwitchFlags;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Wi-Fi disk helpers: the router urls, the parsers of the router's sd_*.xml replies, the file
 * name check and small view helpers.
 */
public class FileUtils {

	/** Router base url, e.g. "http://host/"; built from the router address setting. */
	public static String baseUrl = MainActivity.getServerUrl();
	/** Base of the card's files: a path "/a/" is served at sdUrl + "/a/". */
	public static String sdUrl = baseUrl + "sd";
	/** The router's upload service (port 61726). */
	public static String uploadUrl = baseUrl.substring(0, baseUrl.length() - 1) + ":61726/upload";

	private static long lastClickTime;

	/**
	 * File category by extension, using the router's filter bits: 1 image, 2 audio, 4 video,
	 * 8 document, 16 package; 0 for anything else.
	 */
	public static int fileType(String name) {
		if (name == null) {
			return 0;
		}
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return 0;
		}
		String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		if (matches(ext, "jpg", "jpeg", "png", "gif", "bmp", "webp")) {
			return 1;
		} else if (matches(ext, "mp3", "wav", "wma", "aac", "ogg", "flac", "m4a", "amr", "ape")) {
			return 2;
		} else if (matches(ext, "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "ts")) {
			return 4;
		} else if (matches(ext, "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf", "htm", "html", "xml", "csv")) {
			return 8;
		} else if (matches(ext, "zip", "rar", "7z", "tar", "gz", "bz2", "apk", "iso")) {
			return 16;
		}
		return 0;
	}

	private static boolean matches(String ext, String... list) {
		for (String s : list) {
			if (s.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses a page of sd_show_curr.xml / sd_show_search.xml with UiUtils.parseFileList:
	 * "<init>1</init><cnt>N</cnt>" (N = all entries of the folder), "<tcap>" and "<free>" (MB),
	 * then per entry "<succ>1</succ><path><name><size>" (size -1 = folder). The folder's own path
	 * is the "<path>" before the first entry, else the path of the first entry. total = cnt,
	 * page = tcap, pageSize = free. Never returns null; a reply without "<init>1" gives an empty
	 * list.
	 */
	public static FileList parseFileList(String response) {
		FileList list = new FileList();
		list.files = new ArrayList<FileItem>();
		FileInfo[] entries = response == null ? null : UiUtils.parseFileList(response);
		if (entries == null) {
			return list;
		}
		list.page = UiUtils.parseIntOrDefault(UiUtils.extractTag(response, "tcap"), 0);
		list.pageSize = UiUtils.parseIntOrDefault(UiUtils.extractTag(response, "free"), 0);
		list.total = UiUtils.parseIntOrDefault(UiUtils.extractTag(response, "cnt"), 0);
		int firstEntry = response.indexOf("<succ>");
		list.path = UiUtils.extractTag(firstEntry < 0 ? response : response.substring(0, firstEntry), "path");
		for (FileInfo entry : entries) {
			if (entry.path == null || entry.name == null) {
				break;
			}
			FileItem item = new FileItem();
			item.path = entry.path;
			item.name = entry.name;
			item.size = String.valueOf(entry.length);
			list.files.add(item);
		}
		if (list.path == null && list.files.size() > 0) {
			list.path = list.files.get(0).path;
		}
		return list;
	}

	/**
	 * Parses sd_upload_state.xml: localPath = "<upload_file_id>" (first id for the next upload),
	 * remotePath = "<state>", hash = "<count>".
	 */
	public static FileRecord parseStatus(String response) {
		FileRecord record = new FileRecord();
		if (response != null) {
			record.localPath = UiUtils.extractTag(response, "upload_file_id");
			record.remotePath = UiUtils.extractTag(response, "state");
			record.hash = UiUtils.extractTag(response, "count");
		}
		return record;
	}

	/** sd_rename.xml: primary "1" renamed, "2" the new name exists, else "0". */
	public static SwitchFlags parseRename(String response) {
		return parseResult(response, "rename");
	}

	/** sd_new.xml: primary "1" created, "2" the name exists, else "0". */
	public static SwitchFlags parseNewFolder(String response) {
		return parseResult(response, "new");
	}

	private static SwitchFlags parseResult(String response, String tag) {
		SwitchFlags flags = new SwitchFlags();
		String done = response == null ? null : UiUtils.extractTag(response, tag);
		String exist = response == null ? null : UiUtils.extractTag(response, "exist");
		if ("1".equals(done == null ? null : done.trim())) {
			flags.primary = "1";
		} else if ("1".equals(exist == null ? null : exist.trim())) {
			flags.primary = "2";
		} else {
			flags.primary = "0";
		}
		flags.secondary = exist;
		return flags;
	}

	/** sd_format.xml: the value of "<format>" (1 = formatted), -1 when missing. */
	public static int parseFormat(String response) {
		return UiUtils.parseIntOrDefault(response == null ? null : UiUtils.extractTag(response, "format"), -1);
	}

	/**
	 * A name the card accepts: not empty or blank, not "." or "..", at most 255 characters, no
	 * control character and none of \ / : * ? " < > |.
	 */
	public static boolean isValidFileName(String name) {
		if (name == null || name.trim().length() == 0 || name.length() > 255) {
			return false;
		}
		if (name.equals(".") || name.equals("..")) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** Megabytes as gigabytes with up to two decimals: 1536 gives "1.5". */
	public static String formatNumber(int mb) {
		String str = String.format(Locale.ENGLISH, "%.2f", mb / 1024f);
		if (str.endsWith(".00")) {
			str = str.substring(0, str.indexOf("."));
		} else if (str.endsWith("0")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/** False for a second click within 500 ms of the last accepted one. */
	public static boolean isNotRapidClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 500) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	public static void showViews(View... views) {
		setVisibility(View.VISIBLE, views);
	}

	public static void hideViews(View... views) {
		setVisibility(View.GONE, views);
	}

	public static void invisibleViews(View... views) {
		setVisibility(View.INVISIBLE, views);
	}

	private static void setVisibility(int visibility, View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
	}
}
