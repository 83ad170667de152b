package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Values about the installed app.
 */
public class CommonUtils {

    // versionName of this package, "" if it cannot be read
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
