package com.lorvaria.wifi;

import static org.junit.Assert.assertSame;

import com.blankj.utilcode.util.Utils;
import com.lorvaria.wifi.main.WifiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiApplicationTest {

    @Test
    public void startKeepsTheContextAndStartsTheLibraries() {
        // The application must have stored itself and set up Utils during Robolectric's start,
        // before the test body runs.
        assertSame(RuntimeEnvironment.getApplication(), WifiApplication.getContext());
        assertSame(RuntimeEnvironment.getApplication(), Utils.getApp());
    }
}
