/*
 * Keeps one process-wide set of live activities behind a singleton that is created on first use.
 * Screens register with addActivity and unregister with removeActivity. logout, resetPassword and
 * exit then finish groups of those activities together. logout also clears the stored login state
 * and leaves a single guide screen open. loginAndJump and startUseAndJump pick the next screen
 * from a first-run flag and an integer flag, and pass type 1 whenever they open the device-adding
 * screen.
 */
package com.king.world.linkto.sports.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.AddDeviceSeriesActivity;
import com.king.world.linkto.sports.ui.activity.ForgetPasswordActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.SetPasswordActivity;
import com.king.world.linkto.sports.ui.activity.SetUserInfoActivity;
import com.king.world.linkto.sports.ui.activity.UserGuideActivity;
import com.king.world.linkto.sports.ui.activity.VerificationCodeActivity;

import java.util.HashSet;
import java.util.Set;

public class ActivityManager {
    /**
     * Built by the first getInstance call; that method is synchronized, so concurrent first calls
     * still create a single instance.
     */
    private static ActivityManager activityManager;
    /**
     * Created by the first addActivity call; being a HashSet, it holds each activity once and
     * gives no fixed iteration order.
     */
    private Set<Activity> allActivities;

    public static synchronized ActivityManager getInstance() {
        if (activityManager == null) {
            activityManager = new ActivityManager();
        }
        return activityManager;
    }

    public void addActivity(Activity activity) {
        if (allActivities == null) {
            allActivities = new HashSet<>();
        }
        allActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (allActivities != null) {
            allActivities.remove(activity);
        }
    }

    public void logout() {
        // The login flag and the stored user id are cleared before any screen is closed.
        SharedPreferencesUtils.setIsLogin(false);
        SharedPreferencesUtils.setUserId(null);
        int num = 0;
        boolean isHasGuide = false;
        // Every activity except UserGuideActivity is finished. On the last entry, if no guide has
        // been seen yet, a guide is started from that activity before it finishes. For example,
        // with three entries and the guide met second, the third entry is finished without
        // starting a second guide.
        for (Activity activity : allActivities) {
            num++;
            if (activity instanceof UserGuideActivity) {
                isHasGuide = true;
            } else {
                if (num == allActivities.size() && !isHasGuide) {
                    activity.startActivity(new Intent(activity, UserGuideActivity.class));
                }
                activity.finish();
            }
        }
    }

    public void exit() {
        if (allActivities != null) {
            synchronized (allActivities) {
                for (Activity activity : allActivities) {
                    activity.finish();
                }
            }
        }
        // Static OTA platform code and version are reset before the process is killed.
        MyApplication.DEVICE_OTA_PLATFORMCODE = 0;
        MyApplication.DEVICE_OTA_VERSION = "";
        // Kills this process by its own pid; System.exit(0) then ends the JVM if execution reaches
        // it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void loginAndJump(Context context, int isBind) {
        // On first run the user-info screen opens and receives isBind. Otherwise isBind 1 opens
        // the main screen, and any other value opens device adding with type 1.
        if (SharedPreferencesUtils.isFirst()) {
            Intent intent = new Intent(context, SetUserInfoActivity.class);
            intent.putExtra("isBind", isBind);
            context.startActivity(intent);
        } else if (isBind == 1) {
            context.startActivity(new Intent(context, MainActivity.class));
        } else {
            Intent intent = new Intent(context, AddDeviceSeriesActivity.class);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        }
    }

    public void startUseAndJump(Context context, int type) {
        // Only type 1 opens the main screen; any other value opens device adding with type 1.
        if (type == 1) {
            context.startActivity(new Intent(context, MainActivity.class));
        } else {
            Intent intent = new Intent(context, AddDeviceSeriesActivity.class);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        }
    }

    public void resetPassword() {
        // Finishes only the three password-recovery screens; every other registered activity stays
        // open.
        for (Activity activity : allActivities) {
            if (activity instanceof SetPasswordActivity || activity instanceof VerificationCodeActivity || activity instanceof ForgetPasswordActivity) {
                activity.finish();
            }
        }
    }
}
