package com.lorvaria.wifi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.global.IPageConsts;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.permission.CommonPermissionStyle2Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The page a Home card opens when storage is missing: the "ask again" dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPageTest {
    @After
    public void tearDown() {
        Flow.settle();
    }


    /**
     * Opens the photo page. Its dialog must already be up once the page is set up.
     */
    private Activity page() {
        Activity page = Robolectric.buildActivity(PermissionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PermissionActivity.class).putExtra(PermissionActivity.EXTRA_PAGE, IPageConsts.PAGE_PHOTO)).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonPermissionStyle2Dialog);
        return page;
    }

    @Test
    public void grantingOpensTheCardsPageAndClosingOpensNothing() {
        Activity declined = page();
        // Closing the dialog finishes the page and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(declined.isFinishing());
        assertNull(Flow.nextIntent());

        // This is a second page, so the latest dialog is now its own.
        Activity granted = page();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.granted_permission).performClick();
        // The page waits for the system prompt's answer before it finishes and opens the photo
        // screen that PAGE_PHOTO names.
        Flow.allowSystemPrompt();
        assertTrue(granted.isFinishing());
        assertEquals("com.lorvaria.wifi.duplicate.DuplicatePhotoActivity", Flow.nextActivity());
    }
}
