/*
 * Checks runtime permissions and sends a permission request to a handler chosen per ROM.
 * hasPermission wraps one name in a list for hasPermissions, which checks each permission through
 * app ops and then through its grant state. applyVendorPermissions picks a branch by API level and
 * then takes the first RomUtils test that matches. The order of those tests decides which handler
 * runs when more than one would match.
 */
package com.mv007.check.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

  public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
    List<String> permissions = new ArrayList<>();
    permissions.add(permission);
    return hasPermissions(context, permissions);
  }

  public static boolean hasPermissions(@NonNull Context context, @NonNull List<String> permissions) {
    // Below Android M (API 23) there are no runtime grants, so every permission is reported as
    // held.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
    for (String permission : permissions) {
      String op = AppOpsManagerCompat.permissionToOp(permission);
      // A permission with no app-op mapping skips the app-op check, and because of continue it
      // also skips the grant-state check.
      if (TextUtils.isEmpty(op)) continue;
      int result = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName());
      // Only MODE_IGNORED fails at this step, and any other mode falls through to the ordinary
      // grant check.
      if (result == AppOpsManagerCompat.MODE_IGNORED) return false;
      if (ContextCompat.checkSelfPermission(context, permission)
              != PackageManager.PERMISSION_GRANTED) return false;
    }
    // An empty list also returns true.
    return true;
  }

  public static void applyVendorPermissions(Context context)
          throws NoSuchFieldException, IllegalAccessException {
    // Each ROM family has its own way to grant the permission
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      if (RomUtils.isDualPageRom()) {
        DualPagePermission.apply(context);
      } else if (RomUtils.isOwnPageRom()) {
        OwnPagePermission.apply(context);
      } else if (RomUtils.isLegacyPageRom()) {
        LegacyPagePermission.apply(context);
      } else if (RomUtils.isSettingsPageRom()) {
        SettingsPagePermission.apply(context);
      } else if (RomUtils.isManagerPageRom()) {
        ManagerPagePermission.apply(context);
      } else {
        RomUtils.applyCommonPermission(context);
      }
    } else {
      // From M on, the manager, common, legacy and default ROMs share the common path, and the
      // dual-page ROM uses its M-specific variant. Anything unmatched gets the standard path.
      if (RomUtils.isOwnPageRom())
        OwnPagePermission.apply(context);
      else if (RomUtils.isManagerPageRom() || RomUtils.isCommonPageRom() || RomUtils.isLegacyPageRom() || RomUtils.isDefaultPageRom())
        RomUtils.applyCommonPermission(context);
      else if (RomUtils.isDualPageRom())
        DualPagePermission.applyOnM(context);
      else
        RomUtils.applyStandardPermission(context);
    }
  }
}
