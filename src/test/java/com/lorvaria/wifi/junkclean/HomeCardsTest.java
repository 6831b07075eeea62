package com.lorvaria.wifi.junkclean;

import static com.lorvaria.wifi.junkclean.JunkTestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.duplicate.DuplicatePhotoActivity;
import com.lorvaria.wifi.main.HomeActivity;
import com.lorvaria.wifi.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's junk and photo cards: what they show and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Before
    public void setUp() throws Exception {
        JunkTestEnv.reset();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceUtil.setIsAgreeUserProtocol(app(), true);
        // A 3 MB apk gives the "3.0MB" that the junk card waits for.
        JunkTestEnv.file("Download/old.apk", 3 * 1024 * 1024);
        // Three identical photos: one is kept, so 2 are offered for deletion.
        JunkTestEnv.file("DCIM/Camera/a1.jpg", "picture-a");
        JunkTestEnv.file("DCIM/Camera/a2.jpg", "picture-a");
        JunkTestEnv.file("DCIM/Camera/a3.jpg", "picture-a");
    }

    @Test
    public void theCardsShowTheJunkAndDuplicatesAndOpenTheirScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class).putExtra(HomeActivity.EXTRA_FROM_START_PAGE, true)).setup().get();
        TextView apkSize = home.findViewById(R.id.tv_apk_size);
        View photoCard = (View) home.findViewById(R.id.no_photo_layout).getParent();
        TextView photos = photoCard.findViewById(R.id.title);
        // Both cards fill in asynchronously, and either may finish first.
        JunkTestEnv.waitUntil(() -> "3.0MB".equals(apkSize.getText().toString())
                && photos.getText().toString().equals("智能识别，删除2张重复相片"), 20000);

        // Cleared so the next started activity is the card's, not one started earlier by the home
        // screen.
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.btn_junk_clean).performClick();
        Intent junk = shadowOf(app()).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), junk.getComponent().getClassName());
        assertEquals("垃圾清理", junk.getStringExtra("source"));

        photoCard.performClick();
        assertEquals(DuplicatePhotoActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
