package com.lorvaria.wifi.main.event;

/**
 * Asks HomeActivity to show a guide; type 2 is the junk-clean guide shown after the new-user gift
 * dialog closes.
 */
public class HomeGuideEvent {
    public static final int TYPE_CLEAN_GUIDE = 2;

    /**
     * Only TYPE_CLEAN_GUIDE has a constant. Any other int passes through unchecked.
     */
    private final int type;

    public HomeGuideEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
