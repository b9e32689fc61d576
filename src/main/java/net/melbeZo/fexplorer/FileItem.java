package net.melbeZo.fexplorer;

/**
 * One row of a file list. For a local file filePath is the full path; for an entry on the
 * router's card (type 2) filePath is the folder holding it and fileName its name, so the
 * entry's own path is filePath + fileName.
 */
public class FileItem {
	/** type of an entry listed from the router's card */
	public static final int TYPE_ROUTER = 2;

	public String fileName;
	public String filePath;
	public boolean isDir;
	public long fileSize;
	public boolean selected;
	public int type;
}
