package unnamed;

import android.view.View;

/*
 * Stand-in for the xmiles SceneAdSdk click helper (the ad SDK is not available, see the README):
 * forwards a tap on an ad's button to the ad card, where the ad (registerView) counts clicks.
 */
public class AdClickHelper {

    public static void click(View adCard) {
        if (adCard != null) {
            adCard.performClick();
        }
    }

    public static void performClick(View adCard) {
        click(adCard);
    }
}
