package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.boost.CPUCoolerActivity;
import com.lorvaria.wifi.junkclean.cpu.CPUResultView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The CPU result overlay, where the CPU cooler shows it. */
@RunWith(RobolectricTestRunner.class)
public class CPUResultTest {

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        JunkTestEnv.install("com.demo.reader", "Reader");
        // EXTRA_TEMPERATURE is in tenths of a degree, so 400 is 40.0℃.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 400));
    }

    @Test
    public void coolingDownShowsTheLoweredTemperature() throws Exception {
        CPUCoolerActivity a = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        View button = a.findViewById(R.id.cooldown_button);
        JunkTestEnv.waitUntil(() -> button.getVisibility() == View.VISIBLE, 10000);
        button.performClick();
        JunkTestEnv.waitUntil(() -> a.findViewById(R.id.number_text) != null
                && ((TextView) a.findViewById(R.id.number_text)).getText().length() > 0, 10000);
        // Walks up from the number to the enclosing CPUResultView, since the id alone does not say
        // which view holds it.
        View result = (View) a.findViewById(R.id.number_text).getParent();
        while (!(result instanceof CPUResultView)) result = (View) result.getParent();
        double shown = Double.parseDouble(((TextView) result.findViewById(R.id.number_text)).getText().toString());
        // Only a range is asserted, 2.4 to 4.0 inclusive, not an exact value.
        assertTrue(shown >= 2.4 && shown <= 4.0);
        assertEquals("℃", ((TextView) result.findViewById(R.id.number_text2)).getText().toString());
    }
}
