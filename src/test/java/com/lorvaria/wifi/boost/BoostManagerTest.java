package com.lorvaria.wifi.boost;

import static com.lorvaria.wifi.boost.BoostKit.*;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.boost.data.BoostAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Which running apps the boost lists and how it stops them. */
@RunWith(RobolectricTestRunner.class)
public class BoostManagerTest {
    private final List<Message> messages = new ArrayList<>();
    private BoostManager manager;

    @Before
    public void setUp() throws Exception {
        reset();
        install("com.game.alpha", "Alpha", false);
        manager = BoostManager.getInstance(app());
        manager.addCallBackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles a message once handleMessage returns, which
                // would blank the stored one.
                messages.add(Message.obtain(msg));
            }
        });
    }

    private List<String> load(Runnable start) {
        // Cleared first so last() can only match a message from this run, not one left by setUp or
        // an earlier load.
        messages.clear();
        start.run();
        waitUntil(() -> last() != null && last().what == 30102);
        List<String> names = new ArrayList<>();
        for (Object app : (List<?>) last().obj) names.add(((BoostAppInfo) app).getPackageName());
        return names;
    }

    private Message last() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void systemAppsTheAppItselfAndWhitelistedAppsAreNotListed() {
        install("com.game.beta", "Beta", false);
        install("com.android.phone", "Phone", true);
        AppManager apps = AppManager.getInstance(app());
        for (AppInfoBean bean : apps.loadInstallAppInThread(false, false, false, false)) {
            if (bean.getPackageName().equals("com.game.beta")) {
                apps.addAppInWhiteList(bean);
                // Whitelisting completes on another thread; reading the list before the flag is
                // set could still show Beta.
                waitUntil(bean::isInWhiteList);
            }
        }
        assertEquals(List.of("com.game.alpha"), load(manager::loadRunningAppInfos));
    }

    @Test
    public void aLoadWithinTheRecentlyBoostedWindowListsNothingUnlessForced() {
        manager.setLastBoostTime();
        // forceDoBoost lists Alpha even inside the window that leaves loadRunningAppInfos empty.
        assertEquals(List.of(), load(manager::loadRunningAppInfos));
        assertEquals(List.of("com.game.alpha"), load(manager::forceDoBoost));
    }

    @Test
    public void stopAppStopsEachAppAndReportsTheFreedMemory() {
        load(manager::forceDoBoost);
        ArrayList<?> list = (ArrayList<?>) last().obj;
        long size = ((BoostAppInfo) list.get(0)).getMemorySize();
        messages.clear();
        manager.stopApp(list, false);
        waitUntil(() -> last() != null && last().what == 30201);
        assertEquals("com.game.alpha", stopped());
        assertEquals(30200, messages.get(0).what);
        assertEquals(30202, messages.get(1).what);
        assertEquals(1, messages.get(1).arg1);
        // With one app stopped, the reported amount equals that app's size from the list.
        assertEquals(size, (long) (Long) messages.get(1).obj);
    }
}
