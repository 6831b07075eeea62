package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.appmanager.AppManageActivity;
import com.lorvaria.wifi.boost.BoostActivity;
import com.lorvaria.wifi.boost.CPUCoolerActivity;
import com.lorvaria.wifi.duplicate.DuplicatePhotoActivity;
import com.lorvaria.wifi.floatball.FloatBallSettingActivity;
import com.lorvaria.wifi.gamesboost.GamesBoostActivity;
import com.lorvaria.wifi.junkclean.JunkCleanActivity;
import com.lorvaria.wifi.main.CleanerADStartActivity;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.notificationListen.activity.NotificationGuideActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    @After
    public void tearDown() {
        Flow.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Home's bubble bobs for ever: frames run only when a test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Before Home is built, so its managers take this test's application.
        Flow.freshApp();
        // Agreed already, so the privacy dialog does not open over the cards.
        PreferenceUtil.setIsAgreeUserProtocol(app, true);
    }

    private ViewGroup homeCards() {
        // Marked as opened by the splash; without it Home starts the splash first, as the last
        // test shows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true)).setup().get();
        // Drain what setup started, so that after a click the queue holds only that click's start.
        while (Flow.nextIntent() != null) { }
        return home.findViewById(R.id.ll_cards);
    }

    private String clickCard(ViewGroup cards, int index) {
        View card = cards.getChildAt(index);
        // Click rly_normal, else rly_root, else the card itself.
        View target = card.findViewById(R.id.rly_normal) != null ? card.findViewById(R.id.rly_normal)
                : card.findViewById(R.id.rly_root) != null ? card.findViewById(R.id.rly_root) : card;
        assertTrue(target.performClick());
        Flow.waitUntil(() -> true);
        return Flow.nextActivity();
    }

    @Test
    public void eachCardOpensItsFeature() {
        // Storage granted, so the storage cards open their feature rather than the permission
        // page.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup cards = homeCards();
        // The features array below must follow the cards' order.
        assertEquals(8, cards.getChildCount());
        Class<?>[] features = {JunkCleanActivity.class, BoostActivity.class, CPUCoolerActivity.class,
                DuplicatePhotoActivity.class, GamesBoostActivity.class, AppManageActivity.class,
                NotificationGuideActivity.class, FloatBallSettingActivity.class};
        for (int i = 0; i < features.length; i++) {
            assertEquals("card " + i, features[i].getName(), clickCard(cards, i));
        }
    }

    @Test
    public void cardsNeedingStorageGoThroughThePermissionPage() {
        // No permissions granted in this test.
        ViewGroup cards = homeCards();
        Intent junk = clickAndGet(cards, 0);
        assertEquals(PermissionActivity.class.getName(), junk.getComponent().getClassName());
        // Card 0 and card 3 go to the permission page with page codes 1 and 4.
        assertEquals(1, junk.getIntExtra(PermissionActivity.EXTRA_PAGE, -1));
        assertEquals(4, clickAndGet(cards, 3).getIntExtra(PermissionActivity.EXTRA_PAGE, -1));
        // The app-manager card opens its own page and asks for the permission there.
        Intent apps = clickAndGet(cards, 5);
        assertEquals(AppManageActivity.class.getName(), apps.getComponent().getClassName());
        assertTrue(apps.getBooleanExtra("need_permission", false));
        // Cards that need no storage open their feature at once.
        assertEquals(CPUCoolerActivity.class.getName(), clickCard(cards, 2));
    }

    private Intent clickAndGet(ViewGroup cards, int index) {
        View card = cards.getChildAt(index);
        // Unlike clickCard, tries no rly_root and does not assert that a listener ran.
        View target = card.findViewById(R.id.rly_normal) != null ? card.findViewById(R.id.rly_normal) : card;
        target.performClick();
        Flow.waitUntil(() -> true);
        return Flow.nextIntent();
    }

    @Test
    public void homeNotOpenedByTheSplashRunsTheSplashFirst() {
        // No EXTRA_FROM_START_PAGE.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(CleanerADStartActivity.class.getName(), Flow.nextActivity());
    }
}
