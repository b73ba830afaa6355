/*
 * Reads the app's own versionName from the package manager, for comparison with the version string
 * the server reports.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
    /**
     * The installed versionName, or "" when it cannot be read; never null, since callers compare
     * it with the server's version string.
     */
    public static String getAPPVersionNameFromAPP(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
