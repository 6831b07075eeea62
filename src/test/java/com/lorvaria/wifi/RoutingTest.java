package com.lorvaria.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvaria.wifi.boost.BoostResultFlowAdFragment;
import com.lorvaria.wifi.junkclean.JunkCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route tables that the build generates reach ARouter at start-up. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    @Test
    public void aPathStartsItsScreenAndItsExtrasFillTheAutowiredFields() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/boost/JunkCleanActivity")
                .withString("source", "widget").navigation(app);
        // Under Robolectric the start is only recorded. getNextStartedActivity returns that
        // recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), started.getComponent().getClassName());

        // get() without setup() leaves the activity uncreated, so only inject can have filled
        // source from the intent's extras.
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class, started).get();
        ARouter.getInstance().inject(activity);
        assertEquals("widget", activity.source);
    }

    @Test
    public void theResultFragmentRouteGivesTheFragment() {
        // A fragment route returns an instance from navigation() instead of starting anything.
        Object fragment = ARouter.getInstance().build("/boost/BoostResultFlowAdFragment").navigation();
        assertTrue(fragment instanceof BoostResultFlowAdFragment);
    }
}
