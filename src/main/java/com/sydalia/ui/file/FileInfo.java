/*
 * Plain data holder for a file entry's type, path, name and length; each field starts as an empty
 * string, zero or CLS_DEFAULT.
 */
package com.sydalia.ui.file;

public class FileInfo {
	public static enum FileType {
		CLS_FILE, CLS_CATGORY, CLS_DEFAULT
	}
	
	public FileType type = FileType.CLS_DEFAULT;
	public String path = "";
	public String name = "";
	public long length = 0;
	
	@Override
	public String toString() {
		return "[name: " + name + ", " + "path: " + path + ", " + "length: " + length + "]";
	}
}
