package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.lorvaria.wifi.appmanager.AppManageActivity;
import com.lorvaria.wifi.boost.BoostActivity;
import com.lorvaria.wifi.main.AutoBoostReceiver;
import com.lorvaria.wifi.main.CleanerJunkReceiver;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // So the singletons are made with this test's application and alarm manager.
        Flow.freshApp();
    }

    private List<String> alarmActions() {
        List<String> actions = new ArrayList<>();
        // The action of the intent saved in each alarm's PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    private boolean registered(Class<?> receiver, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Both the receiver's class and the filter's action must match.
            if (receiver.isInstance(wrapper.getBroadcastReceiver()) && wrapper.getIntentFilter().hasAction(action)) return true;
        }
        return false;
    }

    private ServiceController<CleanerMainService> start(Intent intent) {
        // create, then one start command; the intent's action picks what the service does.
        return Robolectric.buildService(CleanerMainService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void createRegistersItsReceiversAndReminders() {
        start(new Intent(CleanerMainService.ACTION_APPONCREATE));
        assertTrue(registered(AutoBoostReceiver.class, Intent.ACTION_SCREEN_OFF));
        assertTrue(registered(CleanerJunkReceiver.class, CleanerJunkReceiver.CHECK_MEMORY_USE));
        assertTrue(alarmActions().contains(CleanerJunkReceiver.CHECK_MEMORY_USE));
        // Not agreed yet: no junk-data alarm.
        assertTrue(!alarmActions().contains(CleanerJunkReceiver.UPLOAD_JUNK_INFO_ACTION));
    }

    @Test
    public void userBroadcastSchedulesTheJunkDataAlarmsOnceAgreed() {
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
        start(new Intent(CleanerMainService.ACTION_USERBROADCAST));
        assertTrue(alarmActions().contains(CleanerJunkReceiver.JUNK_INIT_INFO_ACTION));
        assertTrue(alarmActions().contains(CleanerJunkReceiver.UPLOAD_JUNK_INFO_ACTION));
    }

    @Test
    public void usageListenReopensTheAppManagerOnceAccessIsGranted() {
        start(new Intent(CleanerMainService.ACTION_START_USAGE_LISTEN));
        // Usage access is granted only after the service is listening; it must notice the change
        // itself.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent[] opened = new Intent[1];
        // nextIntent takes the start off the queue, so it is kept here for the checks.
        Flow.waitUntil(() -> (opened[0] = Flow.nextIntent()) != null);
        assertEquals(AppManageActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(CleanerMainService.ACTION_OPEN_USAGE, opened[0].getAction());
    }

    @Test
    public void listenForceTellsBoostWhichStoppedProcessIsGone() {
        ArrayList<Integer> pids = new ArrayList<>();
        pids.add(Integer.MAX_VALUE); // no such process under /proc
        start(new Intent(CleanerMainService.ACTION_BEGIN_LISTEN_FORCE)
                .putIntegerArrayListExtra(CleanerMainService.KEY_PIDS, pids).putExtra(CleanerMainService.KEY_INDEX, 3));
        Intent[] opened = new Intent[1];
        Flow.waitUntil(() -> (opened[0] = Flow.nextIntent()) != null);
        assertEquals(BoostActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(3, opened[0].getIntExtra(CleanerMainService.KEY_INDEX, -1));
    }
}
