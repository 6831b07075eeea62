package com.lorvaria.wifi.notificationListen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.Screens;
import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.main.GuideWindowActivity;
import com.lorvaria.wifi.main.model.NotificationManagerViewModel;
import com.lorvaria.wifi.notificationListen.activity.NotificationGuideActivity;
import com.lorvaria.wifi.notificationListen.activity.NotificationMessageBoxActivity;
import com.lorvaria.wifi.notificationListen.activity.NotificationSettingActivity;
import com.lorvaria.wifi.notificationListen.service.NotificationMonitor;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Notification manager: home card, access guide, capture and hide, message box, settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationManageTest {
    private static final String SHOP = "com.example.shop";
    private static final String NEWS = "com.example.news";
    private static final String WHATSAPP = "com.whatsapp";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private NotificationMonitor monitor;

    @Before
    public void setUp() {
        // Other test classes leave singletons built with their own Application, so they are
        // released before the apps are installed.
        tearDown(); // managers left by other test classes hold their Application
        install(SHOP, "Shop");
        install(NEWS, "News");
        install(WHATSAPP, "WhatsApp");
    }

    @After
    public void tearDown() {
        NotificationListenManger.getInstance(app).destroy();
        AppManager.release();
    }

    @Test
    public void homeCardCountsHiddenAppsAndOpensTheGuide() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout cards = new LinearLayout(home);
        home.setContentView(cards);
        NotificationManagerViewModel card = new NotificationManagerViewModel(home.getLayoutInflater(), cards, home);
        cards.addView(card.getView());
        // Home's app-manager card loads the installed apps; the first visit writes the defaults
        AppManager.getInstance(app).loadInstallApp(false);
        // The first resume fills the count. The next wait covers the defaults being written on
        // first use.
        card.onResume();
        TextView count = home.findViewById(R.id.tv_notification_num);
        waitFor(() -> count.length() > 0);
        waitFor(() -> !SharedPreferencesUtils.getBoolean(app, "first_manage", true));
        // A second resume re-reads the count with the defaults in place.
        card.onResume();
        waitFor(() -> "3".equals(count.getText().toString())); // shop, news and the app itself; WhatsApp is let through

        home.findViewById(R.id.btn_notification_manager).performClick();
        assertEquals(NotificationGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first tap clears this flag.
        assertFalse(SharedPreferencesUtils.getBoolean(app, "first_user_notification_manage", true));
    }

    @Test
    public void guideSendsUserToSettingsWithoutAccessAndToTheBoxWithIt() {
        NotificationGuideActivity guide = Robolectric.buildActivity(NotificationGuideActivity.class).setup().get();
        // Five seconds of looper time lets the slide-in animation end, so the button can be
        // clicked.
        idle(5); // the animation slides the button in
        guide.findViewById(R.id.btn_manage).performClick();
        // Without access, two screens start in this order: the guide window, then the system
        // listener settings. Each getNextStartedActivity call takes one.
        assertEquals(GuideWindowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // the user grants access in the system settings and comes back
        grantAccess();
        // The system settings screen returns CANCELED. The guide checks the access itself rather
        // than the result code.
        shadowOf(guide).receiveResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), Activity.RESULT_CANCELED, null);
        assertEquals(NotificationSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Cleared first, so the assertion at the end shows that the tap sets it.
        SharedPreferencesUtils.commitBoolean(app, "need_manage", false);
        NotificationGuideActivity granted = Robolectric.buildActivity(NotificationGuideActivity.class).setup().get();
        assertEquals(View.VISIBLE, granted.findViewById(R.id.btn_manage).getVisibility());
        granted.findViewById(R.id.btn_manage).performClick();
        assertEquals(NotificationMessageBoxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(granted.isFinishing());
        assertTrue(SharedPreferencesUtils.getBoolean(app, "need_manage", false));
    }

    @Test
    public void monitorHidesNotificationsOfMarkedAppsBehindOneOngoingNotification() throws Exception {
        startMonitor();
        // SHOP is in the hidden set after startMonitor; WHATSAPP is not.
        post(sbn(SHOP, 1, "sale", true));
        post(sbn(WHATSAPP, 2, "hi", true));

        // The SHOP notification is taken off the status bar, leaving only WhatsApp's.
        assertEquals(1, monitor.getActiveNotifications().length);
        assertEquals(WHATSAPP, monitor.getActiveNotifications()[0].getPackageName());
        assertEquals(1, NotificationListenManger.getInstance(app).getMessageMap().get(SHOP).size());
        // The app's own notification is found by its tag, not by package.
        Notification summary = summary();
        assertTrue((summary.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated so their texts and click can be checked.
        View shown = summary.contentView.apply(app, new FrameLayout(app));
        // The count is shown as the number followed by a space.
        assertEquals("1 ", ((TextView) shown.findViewById(R.id.notification_message_quantity)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.icon1).getVisibility());

        shown.findViewById(R.id.notification_layout).performClick();
        assertEquals(NotificationMessageBoxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Destroying the listener removes the ongoing notification.
        monitor.onDestroy();
        assertNull(summary());
    }

    @Test
    public void messageBoxListsOpensAndClearsMessages() throws Exception {
        startMonitor();
        post(sbn(SHOP, 1, "sale", true));
        post(sbn(SHOP, 2, "coupon", true));
        post(sbn(NEWS, 3, "headline", true));
        NotificationMessageBoxActivity box = Robolectric.buildActivity(NotificationMessageBoxActivity.class).setup().get();
        RecyclerView list = box.findViewById(R.id.recycler_view);
        // The app with the newest message comes first, and within an app the newest message comes
        // first. Times are stripped.
        assertEquals(Arrays.asList("News", "headline", "Shop", "coupon", "sale"), strip(texts(list)));

        // opening a message removes it and starts its app
        rowWithText(list, "coupon").performClick();
        assertEquals(SHOP, shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(Arrays.asList("News", "headline", "Shop", "sale"), strip(texts(list)));

        // the head's close button clears that app
        ((View) rowWithText(list, "News").getParent()).findViewById(R.id.message_close).performClick();
        idle(0);
        assertEquals(Arrays.asList("Shop", "sale"), strip(texts(list)));

        box.findViewById(R.id.btn_clean).performClick();
        idle(0);
        assertTrue(NotificationListenManger.getInstance(app).getMessageMap().isEmpty());
        assertEquals(View.VISIBLE, box.findViewById(R.id.no_data_layout).getVisibility());
        assertNull(summary());

        box.findViewById(R.id.action_item).performClick();
        assertEquals(NotificationSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsWriteDefaultsSwitchManagingAndMarkApps() throws Exception {
        AppManager.getInstance(app).loadInstallApp(false);
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        NotificationListenManger manager = NotificationListenManger.getInstance(app);
        // first use: messengers let through (listed first), the other apps hidden
        waitFor(() -> !SharedPreferencesUtils.getBoolean(app, "first_manage", true) && !manager.getNeedListenPkgList().contains(WHATSAPP)
                && list.getAdapter().getItemCount() == 4 && "WhatsApp".equals(strip(texts(list)).get(0)));
        assertTrue(manager.getNeedListenPkgList().contains(SHOP));

        // tapping a row marks the app for hiding
        rowWithText(list, "WhatsApp").performClick();
        assertTrue(manager.getNeedListenPkgList().contains(WHATSAPP));
        // WhatsApp stays at index 0 of the app infos after being marked.
        assertTrue(manager.getAppInfos().get(0).isNeedListenNotification());

        // the switch turns managing off: the list hides and the ongoing notification goes
        bindMonitor();
        post(sbn(SHOP, 1, "sale", true));
        assertNotNull(summary());
        settings.findViewById(R.id.manager_switch).performClick();
        assertFalse(manager.isNeedManage());
        assertEquals(View.GONE, list.getVisibility());
        assertNull(summary());
        // a reload of the app list leaves it off
        AppManager.getInstance(app).loadInstallApp(false);
        // One second of looper time lets the reload finish before the state is read.
        idle(1);
        assertFalse(manager.isNeedManage());
        settings.findViewById(R.id.manager_switch).performClick();
        assertTrue(manager.isNeedManage());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void captureRules() throws Exception {
        startMonitor();
        NotificationListenManger manager = NotificationListenManger.getInstance(app);
        // ongoing notifications and apps not marked stay in the status bar
        StatusBarNotification ongoing = sbn(SHOP, 9, "playing", false);
        post(ongoing);
        post(sbn(WHATSAPP, 1, "hi", true));
        assertTrue(manager.getMessageMap().isEmpty());
        assertEquals(2, monitor.getActiveNotifications().length);

        // per app: newest first, one entry per id; the app with the newest message leads
        post(sbn(SHOP, 1, "old", true));
        post(sbn(NEWS, 2, "headline", true));
        // Same id as "old", so it replaces that entry. SHOP then holds ids 1 and 3, with 3 newest.
        post(sbn(SHOP, 1, "new", true));
        post(sbn(SHOP, 3, "other", true));
        // SHOP leads because its id-3 message is the newest of all.
        assertEquals(Arrays.asList(SHOP, NEWS), manager.getNewestMessagePkgList());
        List<StatusBarNotification> shop = manager.getMessageMap().get(SHOP);
        assertEquals(2, shop.size());
        assertEquals("other", shop.get(0).getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("new", shop.get(1).getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // with managing off nothing more is captured
        manager.stopListen();
        post(sbn(NEWS, 4, "late", true));
        // NEWS keeps only "headline". The id-4 post was not added.
        assertEquals(1, manager.getMessageMap().get(NEWS).size());
    }

    // ---------------------------------------------------------------- helpers

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher entry lets opening a message start the app by package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }

    private void grantAccess() {
        // The setting lists "package/listener class", which is how listener access is seen as
        // granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitor.class.getName());
    }

    /** The system binds the listener once access is granted (it loads the app list); the guide then writes the defaults. */
    private void startMonitor() throws Exception {
        bindMonitor();
        // In the app the guide writes the defaults; here they are written directly.
        NotificationListenManger.getInstance(app).updateAppInfosInNeedListenWithDefault();
        Set<String> hidden = NotificationListenManger.getInstance(app).getNeedListenPkgList();
        waitFor(() -> hidden.contains(SHOP) && !hidden.contains(WHATSAPP));
    }

    private void bindMonitor() {
        grantAccess();
        monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        idle(0);
    }

    private void post(StatusBarNotification sbn) {
        // Registered first, so getActiveNotifications shows what the monitor then cancels or
        // keeps.
        shadowOf(monitor).addActiveNotification(sbn);
        monitor.onNotificationPosted(sbn);
        idle(0);
    }

    private Notification summary() {
        for (StatusBarNotification s : shadowOf(nm).getActiveNotifications()) {
            if (NotificationListenManger.NOTIFICATION_TAG.equals(s.getTag())) return s.getNotification();
        }
        return null;
    }

    private StatusBarNotification sbn(String pkg, int id, String text, boolean clearable) {
        // Using the id as the request code keeps each PendingIntent distinct; with equal intents
        // and the same code they would be the same PendingIntent.
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.app_icon).setContentText(text)
                .setOngoing(!clearable)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build();
        // The tag is null, so only the app's own summary matches NOTIFICATION_TAG.
        return new StatusBarNotification(pkg, pkg, id, null, 1000, 1000, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private static List<String> texts(RecyclerView list) {
        idle(0);
        // A RecyclerView creates its rows only in layout. 1080×4000 is tall enough for every row
        // in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return Screens.allTexts(list);
    }

    /** Drops the times (HH:mm) of the message rows. */
    private static List<String> strip(List<String> texts) {
        List<String> out = new ArrayList<>();
        // Exact HH:mm texts such as "09:41" are dropped; longer texts containing a time are kept.
        for (String t : texts) if (!t.matches("\\d\\d:\\d\\d")) out.add(t);
        return out;
    }

    private static View rowWithText(RecyclerView list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.allTexts(row).contains(text)) {
                View layout = row.findViewById(R.id.message_layout);
                // Message rows have message_layout and settings rows app_layout. App-head rows
                // fall back to the name view.
                if (layout == null) layout = row.findViewById(R.id.app_layout);
                return layout != null ? layout : row.findViewById(R.id.app_name);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 passes of 20 ms gives a 5 s limit.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }
}
