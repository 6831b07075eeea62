package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvaria.server.CleanerServer;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.junkclean.business.JunkCleanModel;
import com.lorvaria.wifi.net.BaseNetDataUtils;
import com.lorvaria.wifi.notificationListen.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The clean result page and the post-clean sequence with its coin reward. */
@RunWith(RobolectricTestRunner.class)
public class CleanResultTest {

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void resultPageShowsTheCleanedSizeAndRewardAndClosesToTheDesktop() {
        // 5 × 1024 × 1024 bytes shows as "5.0" and "MB"; coin 100 and totalCoin 300 fill the
        // reward line.
        ARouter.getInstance().build("/junkclean/CleanResultActivity")
                .withLong("fileSize", 5L * 1024 * 1024).withInt("operationAfterCompletion", 1)
                .withString("beanData", "{\"coin\":100,\"totalCoin\":300,\"earnCoin\":true}").navigation(app());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        CleanResultActivity a = Robolectric.buildActivity(CleanResultActivity.class, intent).setup().get();
        assertEquals("5.0", text(a.getWindow().getDecorView(), R.id.tv_clean_number));
        assertEquals("MB", text(a.getWindow().getDecorView(), R.id.tv_clean_unit));
        assertEquals("恭喜获得+100现金豆，余额300现金豆", text(a.getWindow().getDecorView(), R.id.rrb_view));
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void afterACleanTheAdsFailAndTheServerGivesTheCoinReward() throws Exception {
        CleanerServer server = CleanerServer.start(0);
        try {
            // Points the app's network calls at the local server for this test.
            SharedPreferencesUtils.commitString(app(), BaseNetDataUtils.KEY_SERVER_BASE_URL, server.url());
            // A clean 30 s ago of 2 MB feeds the recent-clean line; the seconds are matched
            // loosely because time passes before it is read.
            JunkCleanModel.saveLastCleanTime(System.currentTimeMillis() - 30_000);
            JunkCleanModel.saveLastCleanFileSize(2L * 1024 * 1024);
            JunkCleanActivity a = Robolectric.buildActivity(JunkCleanActivity.class,
                    new Intent(app(), JunkCleanActivity.class)).setup().get();
            View result = a.findViewById(R.id.crv_view);
            // The reward comes from the server, so the test waits for its line to become visible.
            JunkTestEnv.waitUntil(() -> result.findViewById(R.id.rrb_view).getVisibility() == View.VISIBLE, 20000);
            assertEquals(View.VISIBLE, result.getVisibility());
            assertEquals("恭喜获得+100现金豆，余额100现金豆", text(result, R.id.rrb_view));
            assertTrue(text(result, R.id.tv_clean_recent).matches("\\d+秒前已为您清理了2.0MB"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
