package net.melbeZo.fexplorer;

/**
 * Settings of the file explorer, shared by all its screens.
 */
public class ExplorerSettings {
	private static ExplorerSettings instance;

	private boolean showHiddenFiles = false;

	public static synchronized ExplorerSettings getInstance() {
		if (instance == null)
			instance = new ExplorerSettings();
		return instance;
	}

	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}
}
