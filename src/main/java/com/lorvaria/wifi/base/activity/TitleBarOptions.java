package com.lorvaria.wifi.base.activity;

/**
 * What the title bar of a {@link BaseTransparentActivity} shows: a title and whether the back
 * button is visible. A screen returning null from titleBarOptions() gets no title bar.
 */
public class TitleBarOptions {

    public String title;
    /**
     * The back button shows unless the two-argument constructor turns it off.
     */
    public boolean showBack = true;

    public TitleBarOptions(String title) {
        this.title = title;
    }

    public TitleBarOptions(String title, boolean showBack) {
        this.title = title;
        this.showBack = showBack;
    }
}
