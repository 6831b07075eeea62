package com.veltatro.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.disguiser.NewBadEggActivity;
import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.lock.LockService;
import com.veltatro.setting.data.LockSettingPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockDataManager;
import unnamed.LockFeatureHelper;
import unnamed.LockSettings;

/** MainService binds LockService and relays the lock's messages (the codes of AppLockCallBackManager). */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private static final String PKG = "com.example.bank";
    private Application app;
    private ServiceController<LockService> lock;
    private ServiceController<MainService> main;
    private final List<Integer> heard = new ArrayList<>();
    /**
     * Records every code dispatched under id 10000. Delivery is posted on the main looper, so
     * entries appear only after idle().
     */
    private final Handler listener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            heard.add(msg.what);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Password mode with a secret already set, so the lock screen compares the input instead
        // of asking for a new PIN.
        LockSettingPreferences prefs = new LockSettingPreferences();
        prefs.lockMode = LockSettings.MODE_PASSWORD;
        LockDataManager.getInstance(app).saveSettings(prefs);
        LockSettings.getInstance(app).setPassword("1234");
        LockDataManager.getInstance(app).setLocked(PKG, true);
        lock = Robolectric.buildService(LockService.class).create();
        // Robolectric answers bindService for LockService with this binder, so MainService binds
        // the instance the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockService.class),
                lock.get().onBind(new Intent(app, LockService.class)));
        MainService.launch(app);
        // launch only queues the start intent, and the controller runs the service with that same
        // intent.
        main = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // tearDown must remove this same handler under 10000, or later tests would still feed it
        // codes.
        AppLockCallBackManager.getInstance().addCallback(10000, listener);
        idle();
    }

    @After
    public void tearDown() {
        AppLockCallBackManager.getInstance().removeCallback(10000, listener);
        main.destroy();
        lock.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View showLock() {
        lock.withIntent(new Intent(app, LockService.class).setAction("com.veltatro.lock.action.SHOW_LOCK")
                .putExtra("lock_pkg", PKG)).startCommand(0, 2);
        idle();
        return window();
    }

    private View window() {
        List<View> views = Shadow.<ShadowWindowManagerImpl>extract(lock.get().getSystemService(Context.WINDOW_SERVICE)).getViews();
        // The last added view is the topmost window. Null means LockService has removed its
        // window.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /**
     * Depth-first search that returns the first TextView whose characters match exactly, in tree
     * order.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void lockScreenEventsAndListChangesPassBetweenTheServices() {
        View window = showLock();
        window.findViewById(R.id.lock_actionbar_menu).performClick();
        // Choosing the random keyboard must both save the setting and reach the listener as 10020.
        withText(window, app.getString(R.string.lock_menu_random_pwd)).performClick();
        idle();
        assertTrue("25025 saved, announced as 10020: " + heard, heard.contains(10020));
        assertTrue(LockDataManager.getInstance(app).getLockSettings().randomKeyboard);

        for (char c : "1234".toCharArray()) {
            withText(window, String.valueOf(c)).performClick();
        }
        idle();
        assertNull(window());
        assertTrue("15006 announced as 10022: " + heard, heard.contains(10022));

        assertNotNull(showLock());
        // Taking the app off the list while the lock is shown must make LockService drop its
        // window.
        LockDataManager.getInstance(app).setLocked(PKG, false);
        idle();
        assertTrue(heard.contains(10021));
        assertNull("15021: LockService reads the list again and lets the app go", window());
    }

    @Test
    public void relayCodesSetAndRemoveThePasscodeAndSwitchTheFeature() {
        MainService relay = main.get();
        Bundle code = new Bundle();
        code.putString("passcode", "5678");
        // arg1 0 sets the passcode from the bundle. arg1 1 removes it, but only when the bundle
        // holds the current passcode.
        relay.onMessage(Message.obtain(null, 25006, 0, 0, code));
        assertEquals("5678", LockSettings.getInstance(app).getPassword());
        Bundle other = new Bundle();
        other.putString("passcode", "0000");
        relay.onMessage(Message.obtain(null, 25006, 1, 0, other));
        assertEquals("another passcode is not removed", "5678", LockSettings.getInstance(app).getPassword());
        relay.onMessage(Message.obtain(null, 25006, 1, 0, code));
        assertFalse(LockSettings.getInstance(app).hasSecret());

        // Empties the queue, so the next getNextStartedService returns the start caused by the
        // dispatch.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts of setUp
        }
        // 10025 turns the feature off and starts LockService. 10024 turns it on and starts the
        // monitor.
        AppLockCallBackManager.getInstance().dispatch(10000, 10025);
        idle();
        assertFalse(LockFeatureHelper.isEnabled(app));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppLockCallBackManager.getInstance().dispatch(10000, 10024);
        idle();
        assertTrue(LockFeatureHelper.isEnabled(app));
        assertEquals(AppMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With this preference set, a lock success reported for this app's own package opens
        // NewBadEggActivity.
        app.getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit().putBoolean("bad_egg_enabled", true).apply();
        Bundle self = new Bundle();
        self.putString("lock_success_pkg", app.getPackageName());
        relay.onMessage(Message.obtain(null, 15006, self));
        assertEquals(NewBadEggActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
