package com.lorvaria.wifi.setting;

import static org.junit.Assert.assertEquals;

import com.lorvaria.wifi.appmanager.AppEnv;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.setting.comparator.WhiteListComparator;
import com.lorvaria.wifi.setting.sort.CharacterParser;
import com.lorvaria.wifi.setting.sort.PinyinComparator;
import com.lorvaria.wifi.autocheck.AutoCheckController;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules under the settings: the whitelist picker's letters and orders, who reads the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {
    private final AppEnv env = new AppEnv();

    @After
    public void tearDown() {
        // AppEnv holds static state that would otherwise carry into the next test.
        AppEnv.release();
    }

    private static AppInfoBean app(String letters, long whitelistedAt) {
        AppInfoBean bean = new AppInfoBean();
        bean.setSortLetters(letters);
        bean.setInWhiteListUpdateTime(whitelistedAt);
        return bean;
    }

    @Test
    public void pinyinLettersAndTheSortOrders() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("WX", parser.getSelling("微信"));
        assertEquals("ZFB", parser.getSelling("支付宝"));
        // Latin letters are kept as they are; only the Chinese characters become initials (邮箱 →
        // YX).
        assertEquals("Latin letters stay", "QQYX", parser.getSelling("QQ邮箱"));
        assertEquals("1", parser.getSelling("1"));

        List<AppInfoBean> apps = new ArrayList<>(Arrays.asList(app("#", 3), app("Z", 1), app("B", 2)));
        Collections.sort(apps, new PinyinComparator());
        // "#" sorts after every letter.
        assertEquals(Arrays.asList("B", "Z", "#"), Arrays.asList(apps.get(0).getSortLetters(), apps.get(1).getSortLetters(), apps.get(2).getSortLetters()));
        Collections.sort(apps, new WhiteListComparator());
        // The order is by whitelisting time, oldest first: Z at 1, then B at 2, then # at 3.
        assertEquals("the whitelist viewer lists the oldest first", "Z", apps.get(0).getSortLetters());
    }

    /** The frequency the settings store is what the junk reminder reads. */
    @Test
    public void junkReminderRunsEveryFrequencyDays() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        // 2 × 86,400,000 ms is two days.
        String twoDaysAgo = day.format(new Date(System.currentTimeMillis() - 2 * 86_400_000L));
        AutoCheckController reminder = AutoCheckController.getInstance(env.app);
        reminder.checkJunkSize();
        assertEquals("the first check runs at once", today, PreferenceUtil.getJunkPreAutoCheckTime(env.app));
        PreferenceUtil.setJunkPreAutoCheckTime(env.app, twoDaysAgo);
        PreferenceUtil.setJunkCleanFrequency(env.app, 3);
        // With a 3-day frequency, two days since the last check is too soon, so the stored date
        // stays.
        reminder.checkJunkSize();
        assertEquals(twoDaysAgo, PreferenceUtil.getJunkPreAutoCheckTime(env.app));
        PreferenceUtil.setJunkCleanFrequency(env.app, 1);
        // With a 1-day frequency, two days is enough, so the check runs and stores today.
        reminder.checkJunkSize();
        assertEquals(today, PreferenceUtil.getJunkPreAutoCheckTime(env.app));
        AppEnv.run(2000);
    }
}
