/*
 * Reports whether an app package is installed by asking the context's PackageManager for its
 * PackageInfo; checkYouTubekExist runs the same check on the fixed name in youTubePkgName.
 */
package com.king.world.linkto.sports.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckApkExistUtils {
    private static String youTubePkgName = "com.facebook.katana";

    /**
     * 检查packagename对应的软件包是否存在
     */
    public static boolean checkApkExist(Context context, String packagename) {
        if (packagename == null || "".equals(packagename))
            return false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package throws NameNotFoundException, which leaves packageInfo null, so the
        // method returns false.
        return packageInfo != null;
    }

    public static boolean checkYouTubekExist(Context context) {
        return checkApkExist(context, youTubePkgName);
    }
}
