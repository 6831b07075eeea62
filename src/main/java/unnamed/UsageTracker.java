package unnamed;

import android.content.Context;
import android.content.Intent;

import com.veltatro.appmonitor.AppMonitorService;

/**
 * One tick of AppMonitorService's usage listen: once the user has granted usage access in the
 * system settings, brings the app back to the front and ends the listen.
 */
public class UsageTracker {
    public static void trackUsage(Context context) {
        // Without usage access it returns and leaves the listen running.
        if (!LockUtils.isPermissionGranted(context)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // The listen stops even when no launch intent exists.
        AppMonitorService.stopUsageListen(context);
    }
}
