package com.lorvaria.wifi.setting;

import static com.lorvaria.wifi.appmanager.AppEnv.run;
import static com.lorvaria.wifi.appmanager.AppEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.appmanager.AppEnv;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.setting.activity.AppListActivity;
import com.lorvaria.wifi.setting.activity.BlankTaskIgnoreActivity;
import com.lorvaria.wifi.setting.activity.CleanerSettingActivity;
import com.lorvaria.wifi.setting.activity.DesktopShortcutActivity;
import com.lorvaria.wifi.setting.activity.JunkCleanSettingActivity;
import com.lorvaria.wifi.setting.activity.NotificationRemindSettingActivity;
import com.lorvaria.wifi.setting.activity.PhoneBoostSettingActivity;
import com.lorvaria.wifi.setting.activity.UserFeedbackActivity;
import com.lorvaria.wifi.setting.view.CleanerSettingBaseItemView;
import com.lorvaria.wifi.setting.view.SettingItemSwitchView;
import com.lorvaria.wifi.shortcut.PhoneBoostShortcutActivity;
import com.lorvaria.wifi.shortcut.PowerBoostShortcutActivity;
import com.lorvaria.wifi.junkclean.IJunkType;
import com.lorvaria.wifi.junkclean.JunkCleanUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.xmiles.sceneadsdk.lockscreen.LockScreenSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screens, reached from Home's "我的" page and from one another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own AppEnv and
     * nothing installed here carries over through this field.
     */
    private final AppEnv env = new AppEnv();

    /**
     * This runs after every test, pass or fail, so whatever AppEnv holds is released even when an
     * assertion throws.
     */
    @After
    public void tearDown() {
        AppEnv.release();
    }

    /**
     * The screen goes through create, start and resume. The 100 ms run that follows lets work
     * posted during setup finish before a test reads any views.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(100);
        return activity;
    }

    /**
     * The intent is explicit and carries no extras.
     */
    private <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        return open(cls, new Intent(env.app, cls));
    }

    /**
     * Each call consumes one recorded start, so calls must come in the same order as the clicks.
     * If nothing was started, the intent is null and the test fails here.
     */
    private Class<?> next() {
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The cast throws if the row is not a switch view, so a layout change cannot pass unnoticed.
     */
    private static boolean on(Activity screen, int row) {
        return ((SettingItemSwitchView) screen.findViewById(row)).isChecked();
    }

    /** Whitelists the apps, as the whitelist screens do, and waits for the table to hold it. */
    private void whitelist(String... packages) throws InterruptedException {
        AppManager.getInstance(env.app).loadInstallApp();
        for (String pkg : packages) AppManager.getInstance(env.app).addAppInWhiteListByPkgname(pkg);
        AppEnv.settle();
    }

    private List<String> whitelisted() {
        List<String> names = new ArrayList<>();
        // Only entries whose whitelist flag is set are kept. They are returned by display name, so
        // callers compare "Chat" rather than the package.
        for (AppInfoBean bean : AppManager.getInstance(env.app).loadInstallAppInThread(true, false, false, false)) {
            if (bean.isInWhiteList()) names.add(bean.getAppName());
        }
        return names;
    }

    @Test
    public void homeOpensEachSettingsScreen() {
        // Home is only created, not started or resumed, before its rows are clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true)).create().get();
        // The rows and screens arrays are parallel: row i must open screen i, so change both
        // together.
        int[] rows = {R.id.tv_setting, R.id.tv_notification_setting, R.id.tv_junk_clean_setting, R.id.tv_boost_setting, R.id.tv_feedback};
        Class<?>[] screens = {CleanerSettingActivity.class, NotificationRemindSettingActivity.class,
                JunkCleanSettingActivity.class, PhoneBoostSettingActivity.class, UserFeedbackActivity.class};
        // Starts recorded while Home was being created are dropped, so next() sees only the starts
        // caused by the clicks.
        shadowOf(env.app).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i], next());
        }
    }

    @Test
    public void mainSettingsShowTheStoredStateAndStoreEachTap() throws Exception {
        // One installed, whitelisted app gives the ignore-list row a count of 1, which is checked
        // below and in the TASK_LIST_NUM extra.
        env.install("com.example.chat", "Chat", 1000, 1);
        whitelist("com.example.chat");
        PreferenceUtil.setIsBoostScreenLock(env.app, true);
        PreferenceUtil.setIsShowResultBoost(env.app, true);
        PreferenceUtil.setIsShowMemoryReminder(env.app, false);
        PreferenceUtil.setJunkCleanFrequency(env.app, 7);
        PreferenceUtil.setIsShowCleanApkDialog(env.app, false);
        PreferenceUtil.setIsAutoCleanApk(env.app, true);
        CleanerSettingActivity screen = open(CleanerSettingActivity.class);
        CleanerSettingBaseItemView memoryOver = screen.findViewById(R.id.setting_memory_reminder_over);
        assertTrue(on(screen, R.id.setting_boost_screen_lock) && on(screen, R.id.setting_show_auto_boost));
        assertFalse(on(screen, R.id.setting_memory_reminder) || memoryOver.isEnabled());
        List<String> texts = Screens.allTexts(screen.getWindow().getDecorView());
        // The frequency of 7 set above shows as "每7天". No threshold is set in this test, so the
        // "80%" is the stored default.
        assertTrue(texts.toString(), texts.contains("每7天") && texts.contains("80%"));
        // The ignore count is filled in later rather than at setup, so the test waits for it
        // instead of asserting once.
        waitFor(() -> Screens.allTexts(screen.findViewById(R.id.setting_ignore_list)).contains("1"));

        screen.findViewById(R.id.setting_temperature).performClick();
        // Nothing set the unit beforehand, so a single tap switches it to Fahrenheit.
        assertTrue(PreferenceUtil.isTemperatureF(env.app));
        // Turning screen-lock boost off turns the result display off too and greys its row.
        screen.findViewById(R.id.setting_boost_screen_lock).performClick();
        assertFalse(PreferenceUtil.isBoostScreenLock(env.app) || PreferenceUtil.isShowResultBoost(env.app));
        assertFalse(screen.findViewById(R.id.setting_show_auto_boost).isEnabled());
        screen.findViewById(R.id.setting_memory_reminder).performClick();
        assertTrue(PreferenceUtil.isShowMemoryReminder(env.app) && memoryOver.isEnabled());
        screen.findViewById(R.id.setting_experience_program).performClick();
        // The experience program starts on, and one tap turns it off.
        assertFalse(PreferenceUtil.isExperienceProgram(env.app));
        // Showing the APK prompt again ends its silent auto-clean.
        assertFalse(on(screen, R.id.setting_auto_clean_apk_package));
        screen.findViewById(R.id.setting_auto_clean_apk_package).performClick();
        assertTrue(PreferenceUtil.isShowCleanApkDialog(env.app) && !PreferenceUtil.isAutoCleanApk(env.app));

        // Earlier starts are cleared so they cannot be mistaken for the ones these clicks produce.
        shadowOf(env.app).clearNextStartedActivities();
        screen.findViewById(R.id.setting_ignore_list).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        // The default of 0 makes a missing extra fail the check rather than pass it.
        assertEquals(1, list.getIntExtra("TASK_LIST_NUM", 0));
        screen.findViewById(R.id.setting_create_shortcuts).performClick();
        assertEquals(DesktopShortcutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.setting_lockscreen).performClick();
        assertEquals(LockScreenSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void junkCleanSettingsAndFrequencyAreStoredWhereTheScanAndReminderRead() throws Exception {
        // With fresh preferences, all three rows start switched on.
        JunkCleanSettingActivity screen = open(JunkCleanSettingActivity.class);
        assertTrue(on(screen, R.id.rly_scan_memory_junk) && on(screen, R.id.rly_clean_apk) && on(screen, R.id.rly_clean_residual));
        assertTrue(JunkCleanUtils.getJunkTypeList(env.app).contains(IJunkType.MEMORY));
        screen.findViewById(R.id.rly_scan_memory_junk).performClick();
        assertFalse(PreferenceUtil.isScanJunk(env.app));
        assertFalse("the junk scan leaves memory out", JunkCleanUtils.getJunkTypeList(env.app).contains(IJunkType.MEMORY));
        screen.findViewById(R.id.rly_clean_residual).performClick();
        assertFalse(PreferenceUtil.isShowCleanResidualFilesDialog(env.app));

        // The reminder frequency: the main settings row opens the dialog.
        CleanerSettingActivity main = open(CleanerSettingActivity.class);
        main.findViewById(R.id.setting_junk_clean_reminder_frequency).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.junk_clean_frequency_seven_day_button).performClick();
        dialog.findViewById(R.id.junk_clean_frequency_sure_button).performClick();
        assertEquals(7, PreferenceUtil.getJunkCleanFrequency(env.app));
        assertTrue(Screens.allTexts(main.findViewById(R.id.setting_junk_clean_reminder_frequency)).contains("每7天"));
        // Confirming the choice also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationReminderSettingsStoreTheRemindersAndTheMemoryThreshold() throws Exception {
        NotificationRemindSettingActivity screen = open(NotificationRemindSettingActivity.class);
        View threshold = screen.findViewById(R.id.rly_memory_high_remind);
        assertTrue(on(screen, R.id.rly_memory_remind) && threshold.isEnabled());
        assertEquals("the debug row is hidden", View.GONE, screen.findViewById(R.id.rly_new_home).getVisibility());

        threshold.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager wheel = dialog.findViewById(R.id.setting_memory_use_scroll_content);
        // Wheel index 2 stands for 80%, so index 3 stands for 90%, which is stored as the fraction
        // 0.9.
        assertEquals("80% is the stored threshold", 2, wheel.getCurrentItem());
        wheel.setCurrentItem(3);
        dialog.findViewById(R.id.memory_use_sure_button).performClick();
        // The 0.001 tolerance absorbs float rounding in the stored fraction.
        assertEquals(0.9f, PreferenceUtil.getRamOverSize(env.app), 0.001f);
        assertTrue(Screens.allTexts(threshold).contains("90%"));

        screen.findViewById(R.id.rly_memory_remind).performClick();
        // Turning the reminder off also greys out the threshold row.
        assertFalse(PreferenceUtil.isShowMemoryReminder(env.app) || threshold.isEnabled());
        screen.findViewById(R.id.rly_junk_clean_remind).performClick();
        assertFalse(PreferenceUtil.isShowJunkCleanReminder(env.app) || screen.findViewById(R.id.rly_junk_clean_frequence).isEnabled());
    }

    @Test
    public void phoneBoostSettingsAndThePowerBoostDialog() throws Exception {
        env.install("com.example.chat", "Chat", 1000, 1);
        env.install("com.example.mail", "Mail", 1000, 1);
        whitelist("com.example.chat", "com.example.mail");
        PhoneBoostSettingActivity screen = open(PhoneBoostSettingActivity.class);
        // The two whitelisted apps give this row the count "2".
        waitFor(() -> Screens.allTexts(screen.findViewById(R.id.rly_app_white_list)).contains("2"));
        screen.findViewById(R.id.rly_app_white_list).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlankTaskIgnoreActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("TASK_LIST_NUM", 0));
        screen.findViewById(R.id.rly_create_short_cut).performClick();
        assertEquals(DesktopShortcutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Power boost without accessibility asks for it.
        PowerBoostShortcutActivity power = Robolectric.buildActivity(PowerBoostShortcutActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.allTexts(dialog.getWindow().getDecorView()).contains("开启无障碍服务"));
        dialog.findViewById(R.id.enable_now).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(env.app).getNextStartedActivity().getAction());
        // Tapping the button both opens the accessibility settings and finishes the shortcut
        // screen.
        assertTrue(power.isFinishing());
    }

    @Test
    public void whitelistViewerRemovesAnApp() throws Exception {
        env.install("com.example.chat", "Chat", 1000, 1);
        env.install("com.example.mail", "Mail", 1000, 1);
        whitelist("com.example.chat", "com.example.mail");
        // The extra matches the two apps that were whitelisted above.
        BlankTaskIgnoreActivity screen = open(BlankTaskIgnoreActivity.class, new Intent(env.app, BlankTaskIgnoreActivity.class).putExtra("TASK_LIST_NUM", 2));
        ListView list = screen.findViewById(R.id.task_ignore_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The extra run lets the list lay out its rows, so getChildAt(0) returns a row.
        run(100);
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // The removal is stored by background work, so the test settles before counting.
        AppEnv.settle();
        assertEquals(1, list.getAdapter().getCount());
        // whitelisted() reads the stored flags, so this checks the table and not just the adapter.
        assertEquals(1, whitelisted().size());
        screen.findViewById(R.id.task_ignore_list_add).performClick();
        assertEquals(AppListActivity.class, next());
    }

    @Test
    public void addToWhitelistListsAppsByLetterAndAddsTheTickedOnes() throws Exception {
        // The names are two Chinese, one Latin and one starting with a digit; the assertions
        // expect them under W, Z, B and #.
        env.install("com.example.weixin", "微信", 1000, 1);
        env.install("com.example.alipay", "支付宝", 1000, 1);
        env.install("com.example.baidu", "Baidu", 1000, 1);
        env.install("com.example.digits", "123", 1000, 1);
        AppListActivity screen = open(AppListActivity.class);
        ListView list = screen.findViewById(R.id.app_list);
        // The check is at least four, because the list may also hold apps other than these.
        waitFor(() -> list.getAdapter().getCount() >= 4);
        run(100);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            letters.add(((AppInfoBean) list.getAdapter().getItem(i)).getSortLetters());
        }
        assertEquals("A-Z, then #", "#", letters.get(letters.size() - 1));
        assertTrue(letters.toString(), letters.indexOf("B") < letters.indexOf("W") && letters.indexOf("W") < letters.indexOf("Z"));
        List<String> headers = new ArrayList<>();
        // Only rows that are laid out are read here; the tall screen qualifier on the class keeps
        // all of them visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.catalog);
            if (header.getVisibility() == View.VISIBLE) headers.add(header.getText().toString());
        }
        // A header shows only on the first row of each letter, giving exactly one header per
        // section.
        assertEquals("one letter heads each section", Arrays.asList("B", "W", "Z", "#"), headers);

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.applist_name)).getText().toString();
            if (name.equals("微信") || name.equals("Baidu")) row.findViewById(R.id.applist_checkbox).performClick();
        }
        TextView ok = screen.findViewById(R.id.add_to_task_ignore_list);
        // The button counts the ticked apps, so two ticks give "好的(2)".
        assertEquals("好的(2)", ok.getText().toString());
        ok.performClick();
        assertEquals("2个应用已加入白名单", ShadowToast.getTextOfLatestToast());
        // The test settles before reading the table, because the adding happens after the toast.
        AppEnv.settle();
        List<String> added = whitelisted();
        assertTrue(added.toString(), added.size() == 2 && added.containsAll(Arrays.asList("微信", "Baidu")));
    }

    @Test
    public void desktopShortcutsAreCreated() throws Exception {
        DesktopShortcutActivity screen = open(DesktopShortcutActivity.class);
        screen.findViewById(R.id.phone_boost).performClick();
        screen.findViewById(R.id.power_boost).performClick();
        List<Intent> sent = shadowOf(env.app).getBroadcastIntents();
        List<String> targets = new ArrayList<>();
        for (Intent shortcut : sent) {
            // Other broadcasts are skipped. The expected order, phone then power, follows the
            // order of the clicks.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(shortcut.getAction())) {
                Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                targets.add(target.getComponent().getClassName());
            }
        }
        assertEquals(Arrays.asList(PhoneBoostShortcutActivity.class.getName(), PowerBoostShortcutActivity.class.getName()), targets);
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSentWhenFilled() throws Exception {
        // Port 0 lets the system pick a free port, and url() carries the chosen one.
        CleanerServer server = CleanerServer.start(0);
        try {
            // The base URL is stored before the screen opens, so the request goes to this local
            // server.
            SharedPreferencesUtils.commitString(env.app, BaseNetDataUtils.KEY_SERVER_BASE_URL, server.url());
            UserFeedbackActivity screen = open(UserFeedbackActivity.class);
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

            ((EditText) screen.findViewById(R.id.edt_content)).setText("清理后还是很卡");
            ((EditText) screen.findViewById(R.id.edt_contact)).setText("qq 10001");
            // The seven characters of the content count against the limit of 500; the contact text
            // is not counted.
            assertTrue(Screens.allTexts(screen.getWindow().getDecorView()).contains("7/500"));
            screen.findViewById(R.id.btn_submit).performClick();
            // The submission completes asynchronously, and the screen finishes once it has
            // succeeded.
            waitFor(screen::isFinishing);
            assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
            JsonObject stored = server.getFeedbacks().get(0);
            assertEquals("清理后还是很卡", stored.get("content").getAsString());
            assertEquals("qq 10001", stored.get("contact").getAsString());
            assertEquals(0, stored.get("type").getAsInt());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
