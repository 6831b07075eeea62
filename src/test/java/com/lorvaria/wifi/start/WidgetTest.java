package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.data.PageVisitRecordCache;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.widget.CleanWidget1x1Widget;
import com.lorvaria.wifi.widget.CleanWidget3x1Widget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest {
    /** Robolectric's widget host leaves out updates by provider, which the 1x1 widget sends: a launcher applies them. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to all its widget ids, so each drawn view gets the update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private CleanerServer server;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = Flow.server();
        Flow.grantStartPermissions();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        Flow.settle();
        server.stop();
    }

    /** Taps the view: the splash is opened with the widget's jump, then runs to its end. */
    private Intent tap(View view) {
        // performClick returns true only when a click listener is set, so a view without its
        // pending intent fails here.
        assertTrue(view.performClick());
        Intent intent = Flow.nextIntent();
        assertEquals(CleanerADStartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CleanerADStartActivity.JUMP_FROM_TYPE_WIDGET, intent.getIntExtra(CleanerADStartActivity.JUMP_FROM, -1));
        return intent;
    }

    /** The launcher's update broadcast, which the system gives to a new 1x1 provider; its view as drawn then. */
    private View update1x1(int id) {
        // Called directly rather than broadcast, so the redraw is done before getViewFor reads it.
        new CleanWidget1x1Widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return widgets.getViewFor(id);
    }

    @Test
    public void oneByOneShowsJunkOrCleanStateAndOpensJunkClean() {
        int id = widgets.createWidget(CleanWidget1x1Widget.class, R.layout.widget_clean_1x1);
        // A clean three hours ago counts as dirty: the junk description shows in place of the
        // icon.
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        View dirty = update1x1(id);
        assertEquals(View.INVISIBLE, dirty.findViewById(R.id.junk_clean_icon).getVisibility());
        assertEquals(View.VISIBLE, dirty.findViewById(R.id.junk_clean_desc).getVisibility());

        // Cleaned just now, so the icon shows and the description hides.
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis());
        View cleaned = update1x1(id);
        assertEquals(View.VISIBLE, cleaned.findViewById(R.id.junk_clean_icon).getVisibility());
        assertEquals(View.INVISIBLE, cleaned.findViewById(R.id.junk_clean_desc).getVisibility());

        Intent jump = tap(cleaned.findViewById(R.id.root));
        // The 1x1 widget jumps with 64, while the 3x1 junk item below uses 8 for the same screen.
        assertEquals(64, jump.getIntExtra(CleanerADStartActivity.JUMP_TO, -1));
        assertTrue(Flow.splash(jump).contains("JunkCleanActivity"));
    }

    @Test
    public void threeByOneShowsRingJunkAndPowerAndEachTapOpensItsFeature() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = 800; // 80 % used
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        JunkCleanModel.saveLastCleanTime(System.currentTimeMillis());
        // A power saving time of 0 means never saved, so the power title turns red like the 80%
        // boost title.
        PageVisitRecordCache.getInstance().setLastUserPowerSavingTime(0);

        View widget = widgets.getViewFor(widgets.createWidget(CleanWidget3x1Widget.class, R.layout.widget_clean_3x1));
        int red = AppUtils.getColor(R.color.color_ff3434);
        assertEquals(red, ((TextView) widget.findViewById(R.id.phone_boost_title)).getCurrentTextColor());
        assertEquals(red, ((TextView) widget.findViewById(R.id.power_saving_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.junk_clean_icon).getVisibility());

        // Each row pairs a view id with the jump code its tap must carry, and features lines up
        // with the rows by index.
        int[][] taps = {{R.id.phone_boost, 32}, {R.id.junk_clean, 8}, {R.id.power_saving, 16}};
        String[] features = {"BoostActivity", "JunkCleanActivity", "PowerBoostShortcutActivity"};
        for (int i = 0; i < taps.length; i++) {
            Intent jump = tap(widget.findViewById(taps[i][0]));
            assertEquals(taps[i][1], jump.getIntExtra(CleanerADStartActivity.JUMP_TO, -1));
            assertTrue(features[i], Flow.splash(jump).contains(features[i]));
        }
    }
}
