package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.main.CleanerMainService;
import com.lorvaria.wifi.main.CleanerStartActivity;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchShowsStartPageAndItsButtonOpensHome() {
        // On first launch the start page shows its name with the version line.
        CleanerStartActivity start = Robolectric.buildActivity(CleanerStartActivity.class).setup().get();
        assertEquals("WiFi清理大师全新升级 V1.0.0",
                ((TextView) start.findViewById(R.id.activity_start_name)).getText().toString());

        // The button records both the start-page visit and the protocol agreement, starts Home and
        // the main service, and finishes.
        start.findViewById(R.id.activity_start_begin_button).performClick();

        assertTrue(PreferenceUtil.isEnteredStartActivity(app));
        assertTrue(PreferenceUtil.isAgreeUserProtocol(app));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CleanerMainService.class.getName(), service.getComponent().getClassName());
        assertEquals(CleanerMainService.ACTION_USERBROADCAST, service.getAction());
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToHome() {
        // A recorded visit makes the page skip its layout. No button is found, and Home and the
        // service start at once.
        PreferenceUtil.setIsEnteredStartActivity(app, true);

        CleanerStartActivity start = Robolectric.buildActivity(CleanerStartActivity.class).setup().get();

        assertNull(start.findViewById(R.id.activity_start_begin_button));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CleanerMainService.ACTION_USERBROADCAST, shadowOf(app).getNextStartedService().getAction());
        assertTrue(start.isFinishing());
    }
}
