package com.lorvaria.wifi.boost;

import static com.lorvaria.wifi.boost.BoostKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.lorvaria.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPUCoolerTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void homeCpuCardShowsTheTemperatureAndCoolsDownByStoppingTheApps() {
        install("com.game.alpha", "Alpha", false);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 452 shows as 45.2℃.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 452));
        Intent intent = tapCard(home(), 2);
        CPUCoolerActivity cpu = Robolectric.buildActivity(CPUCoolerActivity.class, intent).setup().get();
        View coolDown = cpu.findViewById(R.id.cooldown_button);
        // The button and the warning appear after an asynchronous read, so both are awaited before
        // asserting.
        waitUntil(() -> coolDown.getVisibility() == View.VISIBLE && shows(cpu, "CPU温度偏高"));
        assertTrue(texts(cpu).toString(), shows(cpu, "45.2℃") && shows(cpu, "CPU温度偏高"));

        coolDown.performClick();
        waitUntil(() -> shows(cpu, "CPU降温完成"));
        assertEquals("com.game.alpha", stopped());
    }
}
