/*
 * Settings page that adds nothing to ActivityNormal and inherits its layout and touch handling.
 */
package com.pages.other.activitys;

public class ActivitySettings extends ActivityNormal {
}
