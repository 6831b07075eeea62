/*
 * Adds home-screen shortcuts that open the phone, power and games boost activities. The phone and
 * power variants send the launcher's install-shortcut broadcast with an icon resource, then show a
 * toast. The games variant draws its icon from the game list; below API 26 it uses the same
 * broadcast with a bitmap icon, and from API 26 it asks ShortcutManager to pin the shortcut
 * instead.
 */
package com.lorvaria.wifi.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.shortcut.GamesBoostShortcutActivity;
import com.lorvaria.wifi.shortcut.PhoneBoostShortcutActivity;
import com.lorvaria.wifi.shortcut.PowerBoostShortcutActivity;

import java.util.ArrayList;

public class CreateShortcutUtils {

    /**
     * Broadcast action read by launchers that accept install-shortcut requests.
     */
    private static final String ACTION_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Action on the intent the shortcut launches; setClass still points that intent at an explicit
     * activity.
     */
    private static final String ACTION_CLEANER_SHORTCUT = "com.lorvaria.wifi.shortcut";
    private static final String KEY_DUPLICATE = "duplicate";

    /**
     * 创建手机加速快捷方式
     */
    public static void createPhoneBoostShortcut(Context context) {
        Intent addShortcutIntent = new Intent(ACTION_SHORTCUT);

        // 快捷方式名称
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_phone_boost));
        // Set to true here, while the games shortcut passes false under the same key.
        addShortcutIntent.putExtra(KEY_DUPLICATE, true);

        Intent intent = new Intent(ACTION_CLEANER_SHORTCUT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(context, PhoneBoostShortcutActivity.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.phone_boost_icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // sendBroadcast returns no result, so the toast below appears whether or not a launcher
        // added the shortcut.
        context.sendBroadcast(addShortcutIntent);

        // 创建成功提示
        Toast.makeText(context, R.string.shortcut_phone_boost_created, Toast.LENGTH_SHORT).show();
    }

    /**
     * 创建省电快捷方式
     */
    public static void createPowerBoostShortcut(Context context) {
        Intent addShortcutIntent = new Intent(ACTION_SHORTCUT);

        // 快捷方式名称
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_power_boost));
        // Same steps as the phone shortcut; only the label, target activity, icon and toast
        // differ.
        addShortcutIntent.putExtra(KEY_DUPLICATE, true);

        Intent intent = new Intent(ACTION_CLEANER_SHORTCUT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(context, PowerBoostShortcutActivity.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.power_boost_icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(addShortcutIntent);

        // 创建成功提示
        Toast.makeText(context, R.string.shortcut_power_boost_created, Toast.LENGTH_SHORT).show();
    }


    /**
     * 游戏加速桌面快捷方式
     *
     * @param context
     */
    public static void createGamesBoostShortcut(Context context, ArrayList<GameBoostAppInfo> gameList) {
        // One bitmap, drawn from the game list, serves as the icon on both paths.
        Bitmap bitmap = BitmapUtils.drawShortcutBitmap(context, gameList);

        // 快捷方式名称
        String title = context.getString(R.string.games_boost_title_text);

        Intent shortcut_intent = new Intent(ACTION_CLEANER_SHORTCUT);
        shortcut_intent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcut_intent.setClass(context, GamesBoostShortcutActivity.class);

        // API 26 and up pin through ShortcutManager; older releases fall back to the launcher
        // broadcast.
        if (Build.VERSION.SDK_INT < 26) {
            Intent install_intent = new Intent(ACTION_SHORTCUT);
            // 快捷方式名称
            install_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            install_intent.putExtra(KEY_DUPLICATE, false);

            install_intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
            // 快捷方式图标
            install_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

            context.sendBroadcast(install_intent);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // With no ShortcutManager, nothing is created and no broadcast is sent.
            if (shortcutManager != null) {
                // Replaces the custom action set at construction with ACTION_VIEW before the
                // intent is handed to ShortcutInfo.
                shortcut_intent.setAction(Intent.ACTION_VIEW);
                // 对于8.0以上系统，使用新的API。
                ShortcutInfo info = new ShortcutInfo.Builder(context, title).setShortLabel(title)
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setIntent(shortcut_intent).setLongLabel(title)
                        .build();

                // The title also serves as the shortcut id. The PendingIntent is the callback the
                // system fires once the pin succeeds; here it opens the games boost activity, and
                // FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with request code 0.
                shortcutManager.requestPinShortcut(info, PendingIntent.getActivity(context, 0, shortcut_intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            }
        }
    }

}
