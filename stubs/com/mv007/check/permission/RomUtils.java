/*
 * Stand-in for the vendor permission-page helpers (ROM detection and the vendor "grant permission"
 * pages), which are served by no repository. This stand-in knows no vendor page: every ROM check
 * answers false, and each "apply" opens the system's application-details settings page of this app,
 * where the user can grant the permission by hand.
 */
package com.mv007.check.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class RomUtils {

  public static boolean isDualPageRom() {
    return false;
  }

  public static boolean isOwnPageRom() {
    return false;
  }

  public static boolean isLegacyPageRom() {
    return false;
  }

  public static boolean isSettingsPageRom() {
    return false;
  }

  public static boolean isManagerPageRom() {
    return false;
  }

  public static boolean isCommonPageRom() {
    return false;
  }

  public static boolean isDefaultPageRom() {
    return false;
  }

  /** Opens the application-details settings page of this app. */
  public static void applyCommonPermission(Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.getPackageName(), null));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /** On M and above the standard page is the same application-details page. */
  public static void applyStandardPermission(Context context) {
    applyCommonPermission(context);
  }
}
