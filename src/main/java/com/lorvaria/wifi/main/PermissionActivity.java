package com.lorvaria.wifi.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvaria.wifi.permission.CommonPermissionStyle2Dialog;
import com.lorvaria.wifi.permission.PermissionManagement;
import com.lorvaria.wifi.utils.GotoUtils;

import unnamed.ToastHelper;

/**
 * Transparent page that asks again for the permissions a feature needs (the re-ask dialog). It
 * returns RESULT_OK with the dialog's status in "status"; started with a page of IPageConsts it
 * opens that page once the permissions are granted.
 */
public class PermissionActivity extends FragmentActivity {
    /**
     * Key of the start intent and key of the result intent.
     */
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_STATUS = "status";

    /**
     * Opens this page for result when phone or storage is missing. Returns the first missing
     * permission type, which handlePermissionResult checks later, or null when nothing is missing.
     */
    public static Integer toOpenPermission(Activity activity, int requestCode) {
        // Phone and storage are checked together, but only the first missing type is returned, so
        // handlePermissionResult checks just that one.
        int[] missing = PermissionManagement.missingTypes(activity, PermissionManagement.TYPE_PHONE, PermissionManagement.TYPE_STORAGE);
        if (missing.length == 0) {
            return null;
        }
        activity.startActivityForResult(new Intent(activity, PermissionActivity.class), requestCode);
        return missing[0];
    }

    /** Tells the user when the permission asked for by toOpenPermission is still missing. */
    public static void handlePermissionResult(Activity activity, Integer id) {
        // A null id means nothing was missing, so no toast is shown.
        if (id != null && !PermissionManagement.hasPermission(activity, id)) {
            ToastHelper.show(activity, "权限未开启，部分功能将无法使用");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no target page, and then both phone and storage are asked for.
        int page = getIntent().getIntExtra(EXTRA_PAGE, -1);
        // The pages that PreferenceUtil.isCanJumpToPage gates need storage only.
        int[] missing = page == -1
                ? PermissionManagement.missingTypes(this, PermissionManagement.TYPE_PHONE, PermissionManagement.TYPE_STORAGE)
                : PermissionManagement.missingTypes(this, PermissionManagement.TYPE_STORAGE);
        if (missing.length == 0) {
            // Status 1 counts as granted: with nothing missing, the activity finishes at once and
            // opens the page if one was given.
            finishWith(1);
        } else if (savedInstanceState == null) {
            // The dialog reports its status back through finishWith.
            new CommonPermissionStyle2Dialog(this, this::finishWith, missing).show();
        }
    }

    private void finishWith(int status) {
        // The result code is always RESULT_OK, so callers must read EXTRA_STATUS to learn the
        // outcome.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, status));
        int page = getIntent().getIntExtra(EXTRA_PAGE, -1);
        // The target page opens only on status 1, and only when a page was passed in.
        if (status == 1 && page != -1) {
            GotoUtils.gotoPage(this, page);
        }
        finish();
    }
}
