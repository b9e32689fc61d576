/*
 * Broadcast receiver that offers a system update when the "update_on" preference is true. Choosing
 * Update launches CommonActivity on its firmware-update content, while Cancel only closes the
 * dialog. Both buttons write the same flag back as true.
 */
package com.pages.other;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;

public class UpdateReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(final Context context, Intent intent) {
      // Mode 0 is Context.MODE_PRIVATE, and the flag defaults to false when it has never been
      // stored.
      final SharedPreferences prefs = context.getSharedPreferences("UpdateReceiver", 0);
      if(prefs.getBoolean("update_on", false)) {
         new AlertDialog.Builder(context).setTitle("Reminds!").setMessage("System update available").setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean("update_on", true);
               editor.commit();
               Intent launch = new Intent();
               launch.setClass(context, CommonActivity.class);
               // A receiver's context is no Activity: the page needs a task of its own.
               launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // The content type travels as an enum ordinal, so reordering ContentType changes
               // which page opens.
               launch.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
               context.startActivity(launch);
            }
         }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean("update_on", true);
               editor.commit();
            }
         }).show();
      }
   }
}
