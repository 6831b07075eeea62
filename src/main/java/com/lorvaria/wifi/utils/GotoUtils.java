package com.lorvaria.wifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvaria.wifi.boost.CPUCoolerActivity;
import com.lorvaria.wifi.duplicate.DuplicatePhotoActivity;
import com.lorvaria.wifi.floatball.FloatBallSettingActivity;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.main.ProtocolActivity;
import com.lorvaria.wifi.main.cybersecurity.SafetyInspectionActivity;
import com.lorvaria.wifi.notificationListen.activity.NotificationGuideActivity;
import com.lorvaria.wifi.shortcut.PowerBoostShortcutActivity;

/**
 * Opens the feature screens. Routed screens go through ARouter (which adds NEW_TASK for a
 * non-activity context); the others through startActivitySafely.
 */
public class GotoUtils {

    /** Part of the hot-start handshake with the splash; the splash clears it in onNewIntent. */
    public static boolean goToMainHomeFlag = false;

    /**
     * entry reaches the page as the "source" string extra.
     */
    public static void gotoJunkClean(Context context, String entry) {
        ARouter.getInstance().build("/boost/JunkCleanActivity").withString("source", entry).navigation(context);
    }

    public static void gotoAppManager(Context context) {
        ARouter.getInstance().build("/boost/AppManagerActivity").navigation(context);
    }

    public static void gotoGamesBoostActivity(Context context) {
        ARouter.getInstance().build("/boost/GameBoostActivity").navigation(context);
    }

    public static void gotoCPUCooler(Context context) {
        // The goto* methods ignore the boolean result of startActivitySafely, so a screen that
        // cannot start simply does not open.
        startActivitySafely(context, new Intent(context, CPUCoolerActivity.class));
    }

    public static void gotoDuplicatePhotos(Context context) {
        startActivitySafely(context, new Intent(context, DuplicatePhotoActivity.class));
    }

    public static void gotoNotificationManager(Context context) {
        startActivitySafely(context, new Intent(context, NotificationGuideActivity.class));
    }

    /** The security check page. */
    public static void gotoVirusClean(Context context) {
        startActivitySafely(context, new Intent(context, SafetyInspectionActivity.class));
    }

    /** The power-boost screen of the launcher shortcut. */
    public static void gotoPowerSaving(Context context) {
        startActivitySafely(context, new Intent(context, PowerBoostShortcutActivity.class));
    }

    public static void gotoFloatBallSetting(Context context) {
        startActivitySafely(context, new Intent(context, FloatBallSettingActivity.class));
    }

    public static void gotoUserProtocol(Context context) {
        startActivitySafely(context, new Intent(context, ProtocolActivity.class)
                .putExtra(ProtocolActivity.EXTRA_TYPE, ProtocolActivity.TYPE_USER_PROTOCOL));
    }

    public static void gotoPrivatePolicy(Context context) {
        startActivitySafely(context, new Intent(context, ProtocolActivity.class)
                .putExtra(ProtocolActivity.EXTRA_TYPE, ProtocolActivity.TYPE_PRIVACY_POLICY));
    }

    /**
     * Opens a page whose permissions are missing: the screens that ask by themselves get
     * need_permission, the others go through PermissionActivity, which opens the page once granted.
     */
    public static void gotoOpenPermission(Context context, int page) {
        switch (page) {
            case IPageConsts.PAGE_BOOST:
                // Each routed screen reads need_permission and asks for its own permissions before
                // it does its work.
                ARouter.getInstance().build("/boost/BoostActivity").withBoolean("need_permission", true).navigation(context);
                break;
            case IPageConsts.PAGE_APP:
                ARouter.getInstance().build("/boost/AppManagerActivity").withBoolean("need_permission", true).navigation(context);
                break;
            case IPageConsts.PAGE_GAME:
                ARouter.getInstance().build("/boost/GameBoostActivity").withBoolean("need_permission", true).navigation(context);
                break;
            case IPageConsts.PAGE_NOTIFY:
                // The notification guide handles its own permission step, so it gets the flag as
                // an extra instead of going through PermissionActivity.
                startActivitySafely(context, new Intent(context, NotificationGuideActivity.class).putExtra("need_permission", true));
                break;
            default:
                // Every other page goes through PermissionActivity, which receives the page id and
                // opens that page after the grant.
                startActivitySafely(context, new Intent(context, PermissionActivity.class).putExtra(PermissionActivity.EXTRA_PAGE, page));
                break;
        }
    }

    /** Opens a page of IPageConsts without any permission step. */
    public static void gotoPage(Context context, int page) {
        switch (page) {
            // The "垃圾清理" string is passed on as the source extra.
            case IPageConsts.PAGE_CLEAN: gotoJunkClean(context, "垃圾清理"); break;
            case IPageConsts.PAGE_BOOST: ARouter.getInstance().build("/boost/BoostActivity").navigation(context); break;
            case IPageConsts.PAGE_COOL: gotoCPUCooler(context); break;
            case IPageConsts.PAGE_PHOTO: gotoDuplicatePhotos(context); break;
            case IPageConsts.PAGE_GAME: gotoGamesBoostActivity(context); break;
            case IPageConsts.PAGE_APP: gotoAppManager(context); break;
            case IPageConsts.PAGE_NOTIFY: gotoNotificationManager(context); break;
            // A page id with no case here does nothing.
            default: break;
        }
    }

    public static void gotoSettingsAppDetail(Context context, String packageName) {
        // This opens the system "App info" screen for the given package.
        startActivitySafely(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }

    public static void gotoActivityByPackageName(Context context, String packageName) {
        // The launch intent is null when the package is not installed or has no launcher activity.
        // In that case nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivitySafely(context, intent);
        }
    }

    /** Starts the intent, adding NEW_TASK for a non-activity context; false when it cannot start. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            // Starting an activity from a non-activity context without NEW_TASK throws. Activities
            // start in their own task as usual.
            if (!(context instanceof Activity)) {
                // The flag is added to the caller's intent object itself, so it stays set if the
                // intent is reused.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
