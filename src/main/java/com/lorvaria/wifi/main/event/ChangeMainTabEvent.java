package com.lorvaria.wifi.main.event;

/**
 * Asks HomeActivity to switch to the tab at tabIndex (0 清理, 1 我的).
 */
public class ChangeMainTabEvent {
    /**
     * Not checked here. Values other than 0 and 1 pass through as given.
     */
    private final int tabIndex;

    public ChangeMainTabEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
