package com.veltatro.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.daemon.LockDaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** After boot the manifest's LockerBootReceiver brings up the monitor and the daemon, which starts the relay. */
@RunWith(RobolectricTestRunner.class)
public class LockerBootReceiverTest {

    /**
     * Drains the started-service queue in order, so each call sees only starts made since the
     * previous one. The intents list gets the same entries at the same indexes as the returned
     * names.
     */
    private static List<String> startedServices(Application app, List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
            intents.add(i);
        }
        return names;
    }

    @Test
    public void bootStartsTheMonitorAndTheDaemon() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches the receiver only when the main looper runs, so nothing has been
        // started before this idle.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = new ArrayList<>();
        List<String> started = startedServices(app, intents);
        assertTrue(started.toString(), started.contains(AppMonitorService.class.getName()));
        assertTrue(started.toString(), started.contains(LockDaemonService.class.getName()));
        // This lookup is valid only because both lists are filled in the same loop pass.
        Intent monitor = intents.get(started.indexOf(AppMonitorService.class.getName()));
        assertEquals("com.online.get.treasure.intent.action.start_lock_service", monitor.getAction());

        Intent daemon = intents.get(started.indexOf(LockDaemonService.class.getName()));
        // The daemon is started with the exact intent the receiver sent, so the test checks that
        // this start in turn starts MainService and the monitor.
        Robolectric.buildService(LockDaemonService.class, daemon).create().startCommand(0, 1);
        started = startedServices(app, new ArrayList<Intent>());
        assertTrue(started.toString(), started.contains(MainService.class.getName()));
        assertTrue(started.toString(), started.contains(AppMonitorService.class.getName()));
    }
}
