/*
 * Reports whether this app's package is not in the foreground, checking running processes on API
 * levels above 20 and the top activity of the most recent task on older ones; it keeps no state
 * between calls.
 */
package com.ixbelix.zajel.zajelmobnnu.appstate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

//to check whether the app is in the background
public class ForegroundChecker {
    public static boolean isInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Starts as true, so when no branch finds a match the app is reported as in the
        // background.
        boolean isInBackground = true;

        if (Build.VERSION.SDK_INT > 20) {
            for(ActivityManager.RunningAppProcessInfo runningAppProcess : activityManager.getRunningAppProcesses()) {
                if(runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // One process can host several packages, so each entry is compared with this
                    // app's package; a match only sets the flag to false.
                    for(String activeProcess : runningAppProcess.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Only the most recent task is requested, and the package of its top activity alone
            // decides the answer.
            List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
}
