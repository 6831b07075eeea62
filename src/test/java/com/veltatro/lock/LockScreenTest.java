package com.veltatro.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.lock.view.LockContainer;
import com.veltatro.lock.view.PasswordView;
import com.veltatro.lock.view.PatternView;
import com.veltatro.question.MainProgressSecurityActivity;
import com.veltatro.question.SecurityActivity;
import com.veltatro.setting.data.LockSettingPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.LockDataManager;
import unnamed.LockSettings;
import unnamed.MonitorManager;

/** The lock screen LockService puts over a locked app when the monitor reports it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static final String PKG = "com.example.bank";
    private Application app;
    private final List<Message> events = new ArrayList<>();
    private ServiceController<LockService> service;
    private final Handler listener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LockDataManager.getInstance(app).setLocked(PKG, true);
        AppLockCallBackManager.getInstance().addCallback(20000, listener);
    }

    @After
    public void tearDown() {
        AppLockCallBackManager.getInstance().removeCallback(20000, listener);
        if (service != null) {
            service.destroy();
        }
    }

    private void setMode(int lockMode) {
        LockSettingPreferences prefs = new LockSettingPreferences();
        prefs.lockMode = lockMode;
        LockDataManager.getInstance(app).saveSettings(prefs);
    }

    /** The locked app comes to the front: the monitor starts LockService, which shows its window. */
    private LockContainer openLockedApp() {
        MonitorManager.getInstance(app).onForegroundPackage("com.android.launcher");
        MonitorManager.getInstance(app).onForegroundPackage(PKG);
        Intent show = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            show = i;
        }
        assertNotNull(show);
        service = service == null ? Robolectric.buildService(LockService.class, show).create().startCommand(0, 1)
                : service.withIntent(show).startCommand(0, 2);
        idle();
        return find(lockWindow(), LockContainer.class);
    }

    private View lockWindow() {
        List<View> views = Shadow.<ShadowWindowManagerImpl>extract(
                service.get().getSystemService(Context.WINDOW_SERVICE)).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(LockContainer lock, String digits) {
        PasswordView keypad = find(lock, PasswordView.class);
        for (char c : digits.toCharArray()) {
            withText(keypad, String.valueOf(c)).performClick();
        }
        idle();
    }

    /** Draws through the cells (numbered 1-9 row by row) of a 300x300 grid. */
    private static void draw(LockContainer lock, int... cells) {
        PatternView grid = find(lock, PatternView.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = 50 + 100 * ((cells[i] - 1) % 3);
            float y = 50 + 100 * ((cells[i] - 1) / 3);
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tip(LockContainer lock) {
        return ((TextView) lock.findViewById(R.id.lock_pwd_set_tip)).getText().toString();
    }

    private boolean sent(int what, int arg1) {
        for (Message m : events) {
            if (m.what == what && m.arg1 == arg1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pinIsCreatedTwiceThenUnlocksAndAWrongOneShowsTheError() {
        setMode(LockSettings.MODE_PASSWORD);
        LockContainer lock = openLockedApp();
        assertEquals(app.getString(R.string.locker_number_set_pwd_tip), tip(lock));
        type(lock, "1234");
        assertEquals(app.getString(R.string.locker_number_set_pwd_confirm_tip), tip(lock));
        type(lock, "1234");
        assertTrue(sent(20006, 1));
        assertEquals("1234", LockSettings.getInstance(app).getPassword());
        assertNull("the app is uncovered", lockWindow());
        assertEquals(MainProgressSecurityActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        lock = openLockedApp();
        assertNotNull(lockWindow());
        assertEquals(app.getString(R.string.locker_compare_number_tip), tip(lock));
        type(lock, "1111");
        assertTrue(sent(20003, 0));
        assertNotNull("still covered", lockWindow());
        ViewGroup dots = (ViewGroup) find(lock, PasswordView.class).getChildAt(0);
        assertEquals(app.getColor(R.color.lock_error_color),
                ((GradientDrawable) dots.getChildAt(0).getBackground()).getColor().getDefaultColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("", find(lock, PasswordView.class).getPassword());
        type(lock, "1234");
        assertTrue(sent(20001, 1));
        assertNull(lockWindow());

        // The wrong code before that unlock no longer counts: four wrong ones leave the keypad up.
        lock = openLockedApp();
        for (int i = 0; i < 4; i++) {
            type(lock, "1111");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_mode_container).getVisibility());
    }

    @Test
    public void patternCreateAsksAgainAfterAMismatchAndComparesTheSavedPattern() {
        setMode(LockSettings.MODE_PATTERN);
        LockContainer lock = openLockedApp();
        draw(lock, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.locker_pattern_set_pwd_confirm_tip), tip(lock));
        draw(lock, 1, 5, 9);
        assertEquals(app.getString(R.string.pattern_change_not_match), tip(lock));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(app.getString(R.string.locker_pattern_set_pwd_tip), tip(lock));
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 6);
        assertTrue(sent(20006, 0));
        assertEquals("1236", LockSettings.getInstance(app).getPattern());

        lock = openLockedApp();
        draw(lock, 1, 2, 3);
        assertTrue(sent(20003, 0));
        assertNotNull(lockWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        draw(lock, 1, 2, 3, 6);
        assertTrue(sent(20001, 1));
        assertNull(lockWindow());
    }

    @Test
    public void forgotPasswordOpensTheSecurityQuestionWhoseAnswerClearsTheSecret() {
        setMode(LockSettings.MODE_PASSWORD);
        LockSettings.getInstance(app).setPassword("1234");
        LockSettings.getInstance(app).setSecurityQuestion("小学名称", "实验小学");
        LockContainer lock = openLockedApp();
        lock.findViewById(R.id.lock_actionbar_menu).performClick();
        withText(lock, app.getString(R.string.lock_menu_forget_password)).performClick();
        idle();
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals(2, forgot.getIntExtra("intent_mode_extra", 0));
        assertNull("the lock steps aside for the question", lockWindow());

        Activity screen = Robolectric.buildActivity(SecurityActivity.class, forgot).setup().get();
        assertEquals("小学名称", ((TextView) screen.findViewById(R.id.security_question)).getText().toString());
        ((TextView) screen.findViewById(R.id.security_answer)).setText("错");
        screen.findViewById(R.id.security_confirm).performClick();
        assertFalse(screen.isFinishing());
        ((TextView) screen.findViewById(R.id.security_answer)).setText("实验小学");
        screen.findViewById(R.id.security_confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.locker_number_set_pwd_tip), tip(openLockedApp()));
    }
}
