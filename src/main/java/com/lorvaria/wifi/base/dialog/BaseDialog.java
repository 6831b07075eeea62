package com.lorvaria.wifi.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.lorvaria.wifi.R;

/**
 * Plain dialog base: no title, a transparent window background (the content layout draws its own
 * card) and a dimmed screen behind it. Subclasses set their content in onCreate and then call
 * initLayout() to size the window.
 */
public class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        // Without a theme argument, every dialog uses BaseDialogTheme.
        this(context, R.style.BaseDialogTheme);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the content's own card is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Centres the window, as wide as the screen less a margin on each side. */
    protected void initLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The margin is 24 dp on each side. For example, with density 3 and a screen width of 1080
        // px, the margin is 72 px and the width is 936 px.
        int margin = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        int width = getContext().getResources().getDisplayMetrics().widthPixels - 2 * margin;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }
}
