/*
 * Builds ACTION_VIEW intents that hand a local file path to another app as an image, audio, video
 * or Excel file, and reads the launcher icon from an APK file that is not installed. Each intent
 * builder makes a FileProvider content URI and a plain file URI for the same path and logs both.
 * On API 24 and up it uses the content URI with a read grant, and below that the file URI. The
 * methods share no state and can be called in any order.
 */
package com.test.sdcard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.aldenex.util.Logger;

import java.io.File;

public class FileOpener {

    public static Intent getImageIntent(Context context, String filePath) {
        // 设置相片文件的目录位置
        File f = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //添加一个flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // getUriForFile runs on every API level, not only 24 and up, so a path outside the roots
        // configured for this provider authority throws IllegalArgumentException even on older
        // devices where the result is not used.
        Uri uri1 = FileProvider.getUriForFile(context.getApplicationContext(), "com.id.parastar.mv007.fileprovider", f);
        Uri uri2 = Uri.fromFile(f);

        Logger.log("uri1="+uri1.toString());
        Logger.log("uri2="+uri2.toString());

        Uri uri = uri2;
        //如果大于七的话就需要做一个特殊处理
        if (Build.VERSION.SDK_INT >= 24) {//如果大于七，生成的uri不一样，所以特殊处理,增加读权限
            uri = uri1;
            // The read grant lets the receiving app open the content URI, since from API 24 file
            // URIs handed to other apps are rejected; setFlags, unlike addFlags, replaces every
            // flag set above, so here the intent carries only this grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //传一个文件的类型到intent
        intent.setDataAndType(uri, "image/*");
        return intent;
    }

    public static Intent getAudioIntent(Context context, String filePath) {
        // 设置音频文件到intent.
        File f = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);

        // Same URI choice as in getImageIntent; only the flags, extras and MIME type differ
        // between the builders.
        Uri uri1 = FileProvider.getUriForFile(context.getApplicationContext(), "com.id.parastar.mv007.fileprovider", f);
        Uri uri2 = Uri.fromFile(f);

        Logger.log("uri1="+uri1.toString());
        Logger.log("uri2="+uri2.toString());

        Uri uri = uri2;
        //如果大于七的话就需要做一个特殊处理
        if (Build.VERSION.SDK_INT >= 24) {//如果大于七，生成的uri不一样，所以特殊处理,增加读权限
            uri = uri1;
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //传一个文件的类型到intent
        intent.setDataAndType(uri, "audio/*");
        return intent;
    }

    public static Intent getVideoIntent(Context context, String filePath) {
        // 设置视频文件的目录位置
        File f = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri1 = FileProvider.getUriForFile(context.getApplicationContext(), "com.id.parastar.mv007.fileprovider", f);
        Uri uri2 = Uri.fromFile(f);

        Logger.log("uri1="+uri1.toString());
        Logger.log("uri2="+uri2.toString());

        Uri uri = uri2;
        //如果大于七的话就需要做一个特殊处理
        if (Build.VERSION.SDK_INT >= 24) {//如果大于七，生成的uri不一样，所以特殊处理,增加读权限
            uri = uri1;
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //传一个文件的类型到intent
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    public static Intent getExcelIntent(Context context, String filePath) {
        // 设置xls文件到intent.
        File f = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //添加一个flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri1 = FileProvider.getUriForFile(context.getApplicationContext(), "com.id.parastar.mv007.fileprovider", f);
        Uri uri2 = Uri.fromFile(f);

        Logger.log("uri1="+uri1.toString());
        Logger.log("uri2="+uri2.toString());

        Uri uri = uri2;
        //如果大于七的话就需要做一个特殊处理
        if (Build.VERSION.SDK_INT >= 24) {//如果大于七，生成的uri不一样，所以特殊处理,增加读权限
            uri = uri1;
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //传一个文件的类型到intent
        Logger.log("uri="+uri.toString());
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        return intent;
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it; null comes back when the file is not a
        // readable package, and the method then returns null.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // An uninstalled archive's ApplicationInfo has no source paths, so both are pointed at
            // the file; otherwise loadIcon cannot read the archive's own icon resources.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("fwfw", "apk图标加载出错" + e.toString());
            }
        }
        return null;
    }
}
