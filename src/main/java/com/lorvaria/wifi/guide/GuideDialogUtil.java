package com.lorvaria.wifi.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.GotoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Guides the user to the next useful job after one has ended: after apps were uninstalled
 * without cleaning their leftovers, detect() offers the junk clean, at most once a day.
 */
public class GuideDialogUtil {

    private static final String PREFS = "guide_dialog";
    private static final String KEY_LAST_DAY = "last_junk_guide_day";

    private final Context mContext;

    public GuideDialogUtil(Context context) {
        mContext = context;
    }

    /** Shows the junk-clean guide if the host screen is alive and it has not been shown today. */
    public void detect() {
        // A dialog needs a live activity window; a finishing activity is skipped, since showing a
        // dialog there can throw.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Local calendar day, so once a day means once per date: a showing at 23:59 does not block
        // one at 00:01.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(prefs.getString(KEY_LAST_DAY, null))) {
            return;
        }
        // Recorded before showing, so a dismissed or back-pressed dialog still counts for today.
        prefs.edit().putString(KEY_LAST_DAY, today).apply();
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.guide_junk_title)
                .setMessage(R.string.guide_junk_message)
                .setPositiveButton(R.string.guide_junk_ok, (d, w) -> GotoUtils.gotoJunkClean(mContext, "卸载引导"))
                .setNegativeButton(R.string.guide_junk_later, null)
                .show();
    }
}
