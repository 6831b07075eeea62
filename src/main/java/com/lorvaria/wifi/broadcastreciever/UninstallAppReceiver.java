/*
 * Reports every package install and removal broadcast and may then open InstallAdActivity for that
 * package. Each matching event is handed to TaskRunner, which sends the package name and "install"
 * or "uninstall" to SensorDataUtils as an "install_monitor" event. It then starts the activity
 * unless a full junk clean finished within the last five minutes or the removal is part of an
 * update. registerReciever registers a new receiver at runtime for both actions on the "package"
 * data scheme.
 */
package com.lorvaria.wifi.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veltatro.homead.InstallAdActivity;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.utils.SensorDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TaskRunner;

/**
 * 监听程序是否安装/卸载了
 */
public class UninstallAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The work runs through TaskRunner instead of inline in onReceive; it reads intent
                // and action through the captured finals.
                TaskRunner.execute(new Runnable() {

                    @Override
                    public void run() {
                        String name = null;
                        try {
                            // Package broadcasts carry a URI such as package:com.example.app, so
                            // the scheme-specific part is the bare package name; a missing URI
                            // leaves name null.
                            name = intent.getData().getSchemeSpecificPart();
                        } catch (NullPointerException e){
                        } finally {
                            // Built inside finally so the tracking event is still sent when the
                            // name could not be read or a put fails; a null name is sent as an
                            // empty string.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("package_name", name == null? "" : name);
                                jsonObject.put("in_un", action.equals(Intent.ACTION_PACKAGE_REMOVED)? "uninstall": "install");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                SensorDataUtils.trackEvent("install_monitor", jsonObject);
                            }
                        }
                        // 若名称不为空则进行程序安装和卸载判断
                        if (name != null) {
                            long lastCleanTime = JunkCleanModel.getLastCleanTime();
                            // 5*60*1000 is 300000 ms: with isCleanAllFile true, a clean at time T
                            // and a broadcast at T+120000 ms are 120000 ms apart, which is under
                            // the limit, so nothing is launched.
                            if (JunkCleanModel.isCleanAllFile() && (System.currentTimeMillis() - lastCleanTime < 5*60*1000)) {
                                return;
                            } else {
                                boolean installApp = !Intent.ACTION_PACKAGE_REMOVED.equals(action);
                                //更新的时候，也会收到广播消息，过滤更新的广播
                                if (!installApp) {
                                    // EXTRA_REPLACING is true when the removal is part of an app
                                    // update; only removals are checked, so ADDED broadcasts reach
                                    // the activity whatever this extra holds.
                                    boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                                    if (isReplace) {
                                        return;
                                    }
                                }
                                Intent uninstallActivity = new Intent(context, InstallAdActivity.class);
                                // Needed because startActivity is called from a non-Activity
                                // context here.
                                uninstallActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // 1 marks an install and 0 an uninstall.
                                uninstallActivity.putExtra("flag", ( installApp ? 1 : 0) );
                                uninstallActivity.putExtra("name", name);
                                context.startActivity(uninstallActivity);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 注册卸载程序广播
     *
     * @param context  Context
     */
    public static void registerReciever(final Context context) {
        try {
            UninstallAppReceiver m_loc_sms_reci = new UninstallAppReceiver();
            final IntentFilter filter1 = new IntentFilter();
            filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter1.addDataScheme("package");
            // Exceptions from building or registering are swallowed, so a failed registration
            // leaves no receiver and no error.
            context.registerReceiver(m_loc_sms_reci, filter1);
        } catch (Exception ignored) {
        }
    }

}
