/*
 * Stand-in for a vendor permission-page helper (served by no repository): with no vendor page known,
 * it opens the application-details settings page of this app through RomUtils.
 */
package com.mv007.check.permission;

import android.content.Context;

public class OwnPagePermission {

  public static void apply(Context context) {
    RomUtils.applyCommonPermission(context);
  }
}
