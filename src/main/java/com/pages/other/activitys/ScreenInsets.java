package com.pages.other.activitys;

/**
 * Process-wide insets, shared by every page. Zero visibleTop means not yet measured.
 */
public class ScreenInsets {

	public static int visibleTop;		// top of the visible window frame (status bar height)
	public static int contentOffset;	// distance from the visible top to the content view
	public static int bottomInset;		// height below the visible window frame
}
