package com.lorvaria.wifi.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PermissionChecker;

/**
 * The app's runtime permissions and the dialogs that ask for them. Permission types: 0 phone
 * state, 1 storage, 2 location. Results given to PermissionCallBack: 1 all granted, 2 the dialog
 * was closed (trial mode), 3 some permission denied for good, 4 some permission denied, 5 not
 * asked because the first-start dialog was already shown.
 */
public class PermissionManagement {
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_LOCATION = 2;

    /**
     * Rows are indexed by the TYPE_ constants. A type outside 0..2 throws
     * ArrayIndexOutOfBoundsException in hasPermission and requestPermissions.
     */
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.READ_PHONE_STATE},
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}};

    public interface PermissionCallBack {
        void askPermissionResult(int status);
    }

    /**
     * Splash step: goes on at once when the phone and storage permissions are held or the Home
     * permission dialog was already shown; otherwise shows the first-start dialog, which asks for
     * location too, or its style 2 (the non-location permissions only) when location is held.
     */
    public static void checkPermissionOnStart(Activity activity, PermissionCallBack callBack) {
        // Only phone and storage are required to continue. A missing location permission alone
        // does not stop the splash.
        if (missingTypes(activity, TYPE_PHONE, TYPE_STORAGE).length == 0) {
            callBack.askPermissionResult(1);
        } else if (PreferenceUtil.getPermissionHadShowConfig() || !(activity instanceof FragmentActivity)) {
            callBack.askPermissionResult(5);
        } else if (hasPermission(activity, TYPE_LOCATION)) {
            // Location is already held, so the style 2 dialog asks only for the remaining
            // permissions.
            new FirstStartPermissionStyle2Dialog((FragmentActivity) activity, callBack).show();
        } else {
            new FirstStartPermissionDialog((FragmentActivity) activity, callBack).show();
        }
    }

    /**
     * Shows the Home permission dialog over the top activity while phone or storage is missing
     * and that dialog has never been shown; true when it is shown.
     */
    public static boolean showPermissionDialog() {
        Activity top = ActivityUtils.getTopActivity();
        if (!(top instanceof FragmentActivity) || PreferenceUtil.getPermissionHadShowConfig()
                || missingTypes(top, TYPE_PHONE, TYPE_STORAGE).length == 0) {
            return false;
        }
        // The result of this dialog is ignored. The caller only learns whether it was shown.
        new FirstStartHomePermissionDialog((FragmentActivity) top, status -> { }).show();
        return true;
    }

    public static void requestAllPermissions(FragmentActivity activity, PermissionCallBack callBack) {
        requestPermissions(activity, callBack, TYPE_PHONE, TYPE_STORAGE, TYPE_LOCATION);
    }

    public static void requestAllPermissionsWithoutLocation(FragmentActivity activity, PermissionCallBack callBack) {
        requestPermissions(activity, callBack, TYPE_PHONE, TYPE_STORAGE);
    }

    public static void requestPermissions(FragmentActivity activity, PermissionCallBack callBack, int... types) {
        List<String> permissions = new ArrayList<>();
        for (int type : types) {
            Collections.addAll(permissions, PERMISSIONS[type]);
        }
        PermissionUtils.permission(permissions.toArray(new String[0]))
                .callback((isAllGranted, granted, deniedForever, denied) -> {
                    if (callBack != null) {
                        // All granted gives 1. Otherwise any permanent denial gives 3, even if
                        // others were only denied; else 4. Results 2 and 5 never come from here.
                        callBack.askPermissionResult(isAllGranted ? 1 : !deniedForever.isEmpty() ? 3 : 4);
                    }
                })
                .request();
    }

    public static boolean hasPermission(Context context, int type) {
        // A type counts as held only when every permission in its row is held, e.g. location needs
        // both fine and coarse.
        for (String permission : PERMISSIONS[type]) {
            if (!PermissionChecker.hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** The types among the given ones whose permissions are not all held. */
    public static int[] missingTypes(Context context, int... types) {
        int count = 0;
        int[] missing = new int[types.length];
        for (int type : types) {
            if (!hasPermission(context, type)) {
                missing[count++] = type;
            }
        }
        int[] result = new int[count];
        System.arraycopy(missing, 0, result, 0, count);
        return result;
    }
}
