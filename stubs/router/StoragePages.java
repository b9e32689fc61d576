package router;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the router stand-in: the storage card pages (sd_*), downloads (GET /sd/path) and the
 * multipart upload on port 61726, all on the stand-in's folder. State key "sd_st": 0 = no card.
 */
final class StoragePages {
	static final int PAGE = 100;

	private StoragePages() {
	}

	static void register(RouterStandIn r) {
		r.set("sd_st", "1");
		r.set("upload_state", "0");
		r.openPage("sd_show_curr", (x, p) -> list(x, p.get("path"), p.get("page"), p.get("filter"), null));
		r.openPage("sd_show_search", (x, p) -> list(x, p.get("path"), p.get("page"), null, p.get("search")));
		r.openPage("sd_new", (x, p) -> {
			File dir = file(x, p.get("path"), p.get("name"));
			if (dir.exists()) return RouterStandIn.tag("exist", 1);
			return RouterStandIn.tag("new", dir.mkdirs() ? 1 : 0);
		});
		r.openPage("sd_rename", (x, p) -> {
			File from = file(x, p.get("path"), p.get("old_name"));
			File to = file(x, p.get("path"), p.get("new_name"));
			if (to.exists()) return RouterStandIn.tag("exist", 1);
			return RouterStandIn.tag("rename", from.exists() && from.renameTo(to) ? 1 : 0);
		});
		r.openPage("sd_del", (x, p) -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= 5 || p.containsKey("file" + i); i++) {
				String name = p.get("file" + i);
				if (name == null || name.isEmpty()) continue;
				sb.append(RouterStandIn.tag("del", delete(file(x, p.get("path" + i), name)) ? 1 : 0));
			}
			return sb.toString();
		});
		r.openPage("sd_format", (x, p) -> {
			File[] all = x.storage.listFiles();
			if (all != null) for (File f : all) delete(f);
			return RouterStandIn.tag("format", 1);
		});
		r.set("upload_file_id", "100");
		r.openPage("sd_upload_state", (x, p) -> {
			// A post with "count" reserves that many upload ids and answers the first of them.
			String first = x.get("upload_file_id");
			if (parse(p.get("count")) > 0) x.set("upload_file_id", String.valueOf(parse(first) + parse(p.get("count"))));
			return RouterStandIn.tag("state", x.get("upload_state")) + RouterStandIn.tag("count", 0)
					+ RouterStandIn.tag("upload_file_id", first);
		});
	}

	/** "/a/" + "b" inside the storage folder; "sd/a" and "a" are the same path. */
	static File file(RouterStandIn r, String dir, String name) {
		String d = dir == null ? "" : dir.replace('\\', '/');
		if (d.startsWith("sd/")) d = d.substring(2);
		String rel = (d + "/" + (name == null ? "" : name)).replaceAll("/+", "/");
		if (rel.contains("..")) throw new IllegalArgumentException("bad path " + rel);
		return new File(r.storage, rel);
	}

	static boolean delete(File f) {
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) delete(k);
		return f.delete();
	}

	private static String list(RouterStandIn r, String path, String pageStr, String filterStr, String search) {
		if ("0".equals(r.get("sd_st"))) {
			return RouterStandIn.tag("sd_st", 4);
		}
		int page = parse(pageStr), filter = parse(filterStr);
		// Paths come back in the style they were asked in: "sd/a/" for "sd/a/", "/a/" for "/a/".
		String style = path != null && path.startsWith("sd/") ? "sd" : "";
		String dir = path == null || path.isEmpty() ? "/" : path;
		if (dir.startsWith("sd/")) dir = dir.substring(2);
		if (!dir.startsWith("/")) dir = "/" + dir;
		if (!dir.endsWith("/")) dir = dir + "/";
		List<String[]> entries = new ArrayList<String[]>();
		File base = file(r, dir, "");
		boolean byType = filter == 1 || filter == 2 || filter == 4 || filter == 8 || filter == 16;
		collect(base, dir, byType || search != null, byType ? filter : 0, search, entries);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>");
		sb.append(RouterStandIn.tag("init", 1)).append(RouterStandIn.tag("cnt", entries.size()));
		long total = Math.max(1, r.storage.getTotalSpace() / (1024 * 1024));
		long free = r.storage.getUsableSpace() / (1024 * 1024);
		sb.append(RouterStandIn.tag("tcap", total)).append(RouterStandIn.tag("free", free));
		sb.append(RouterStandIn.tag("path", style + dir)); // the listed folder, before the entries
		for (int i = page * PAGE; i < entries.size() && i < (page + 1) * PAGE; i++) {
			String[] e = entries.get(i);
			sb.append(RouterStandIn.tag("succ", 1)).append(RouterStandIn.tag("path", style + e[0]))
					.append(RouterStandIn.tag("name", e[1])).append(RouterStandIn.tag("size", e[2]));
		}
		return sb.append("</xml>").toString();
	}

	private static void collect(File dir, String rel, boolean deep, int filter, String search, List<String[]> out) {
		File[] kids = dir.listFiles();
		if (kids == null) return;
		Arrays.sort(kids, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
		for (File k : kids) {
			boolean match = search == null ? (filter == 0 || (!k.isDirectory() && type(k.getName()) == filter))
					: k.getName().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
			if (match && (!deep || search != null || !k.isDirectory())) {
				out.add(new String[] { rel, k.getName(), k.isDirectory() ? "-1" : String.valueOf(k.length()) });
			}
			if (deep && k.isDirectory()) collect(k, rel + k.getName() + "/", true, filter, search, out);
		}
	}

	/** 1 picture, 2 music, 4 video, 8 document, 16 package, 0 other. */
	static int type(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
		if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext)) return 1;
		if (Arrays.asList("mp3", "wav", "aac", "ogg", "amr", "wma").contains(ext)) return 2;
		if (Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "rmvb").contains(ext)) return 4;
		if (Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf").contains(ext)) return 8;
		if (Arrays.asList("apk", "zip", "rar", "7z").contains(ext)) return 16;
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static byte[] download(RouterStandIn r, String rel) throws IOException {
		File f = file(r, "/", rel);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** multipart/form-data: field "path" ("sd/dir/" or "/dir/") and one or more file parts. */
	static String upload(RouterStandIn r, String contentType, byte[] body) throws IOException {
		if (contentType == null || !contentType.contains("boundary=")) return "FAIL";
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
		String path = "/";
		List<Object[]> files = new ArrayList<Object[]>();
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, sep, headEnd);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null && !fileName.isEmpty()) {
				files.add(new Object[] { fileName.substring(fileName.replace('\\', '/').lastIndexOf('/') + 1), data });
			} else if ("path".equals(name)) {
				path = new String(data, StandardCharsets.UTF_8);
			}
			pos = next;
		}
		if (files.isEmpty()) return "FAIL";
		for (Object[] f : files) {
			File target = file(r, path, (String) f[0]);
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), (byte[]) f[1]);
		}
		return "OK";
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		if (from < 0) return -1;
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}
}
