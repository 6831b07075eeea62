package com.lorvaria.wifi.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.account.DeviceActivateManagement;
import com.lorvaria.wifi.junkclean.business.JunkCleanBusiness;
import com.lorvaria.wifi.main.model.CleanNetModel;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;
import com.lorvaria.wifi.router.RouteServiceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * How a test gets the back-end: the server replacement (stubs/com/lorvaria/server/CleanerServer)
 * is started on 127.0.0.1 at a free port, the app's "server_base_url" setting points at it, and it
 * is stopped after the test. The app's network singletons are dropped around each test, since
 * every Robolectric test has its own Application.
 */
public class CleanerServerRule extends ExternalResource {
    /**
     * Set in before(); each test gets its own instance, reached through the rule field.
     */
    public CleanerServer server;

    @Override
    protected void before() throws Exception {
        // Runs before the server starts, so no queue or manager built with an earlier test's
        // Application is reused.
        resetNetSingletons();
        // Port 0 lets the system choose a free port; url() carries the chosen one into the setting
        // below.
        server = CleanerServer.start(0);
        SharedPreferencesUtils.commitString(RuntimeEnvironment.getApplication(), BaseNetDataUtils.KEY_SERVER_BASE_URL, server.url());
    }

    @Override
    protected void after() {
        // The server stops first, then the singletons are cleared, so none keeps its queue pointed
        // at the stopped port.
        server.stop();
        try {
            resetNetSingletons();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stops the server while the setting still points at it: the back-end is down. */
    public void down() {
        server.stop();
    }

    /** Waits for the answers (they come back on the main looper), up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 passes of 20 ms is the 10 s limit. The main looper is idled on each pass because the
        // answers are posted there.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void resetNetSingletons() throws Exception {
        // The old queue is stopped before its field is nulled, so its dispatcher threads do not
        // keep running into the next test.
        RequestQueue queue = (RequestQueue) field(BaseNetModel.class, "sRequestQueue").get(null);
        if (queue != null) {
            queue.stop();
        }
        for (Class<?> c : new Class<?>[]{BaseNetModel.class, RouteServiceManager.class, CleanNetModel.class,
                DeviceActivateManagement.class, JunkCleanBusiness.class}) {
            for (Field f : c.getDeclaredFields()) {
                // && binds before ||, so this matches every static field typed as its own class
                // (the held instance) and every field named sRequestQueue.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c || f.getName().equals("sRequestQueue")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
