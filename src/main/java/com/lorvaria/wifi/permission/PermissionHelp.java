/*
 * Requests camera access through PermissionUtils and reports the result through the two-method
 * PermissionCallBack. The rationale step always asks again. A grant is reported once CAMERA
 * appears in the granted list. On denial, a settings dialog is shown only when some permission is
 * denied forever; a failure toast and onDenied follow in every denial.
 */
package com.lorvaria.wifi.permission;

import android.Manifest;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lorvaria.wifi.utils.AppUtils;

import java.util.List;

import unnamed.ToastHelper;

public class PermissionHelp {

    /**
     * 申请摄像头权限
     */
    public static void autoPermissionCamera(PermissionCallBack permissionCallBack) {
        // "CAMERA" is a group name that PermissionUtils expands; the granted list holds full
        // permission strings, which is why they are compared with Manifest.permission.CAMERA.
        PermissionUtils.permission("CAMERA")
                .rationale((activity, shouldRequest) -> shouldRequest.again(true))
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // onGranted fires once per matching entry, so a grant that does not
                        // include the camera permission produces no callback.
                        for (int i = 0; i < permissionsGranted.size(); i++) {
                            if (Manifest.permission.CAMERA.equals(permissionsGranted.get(i))) {
                                permissionCallBack.onGranted();
                            }
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Permanent denial cannot be undone by asking again, so the user is
                        // offered the app's settings page on the top activity.
                        if (!permissionsDeniedForever.isEmpty()) {
                            AppUtils.startAppPermissionSettingsByDialog(ActivityUtils.getTopActivity(), "摄像头权限授权失败",false);
                        }
                        ToastHelper.showToast(AppUtils.getApplication(),"摄像头权限授权失败");
                        permissionCallBack.onDenied();
                    }
                })
                .theme(ScreenUtils::setFullScreen)
                .request();
    }

    /**
     * Result callback for autoPermissionCamera; exactly one of the two methods is expected per
     * outcome.
     */
    public interface PermissionCallBack {
        void onGranted();

        void onDenied();
    }
}
