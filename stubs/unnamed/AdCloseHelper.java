package unnamed;

import android.view.View;

/*
 * Stand-in for the xmiles SceneAdSdk helper that the first commit names unnamed.emb (emb.a(card))
 * and unnamed.AdCloseHelper (close(card)); the ad SDK is not available, see the README. The
 * callers use it on the ad's button: it passes the tap on to the ad card, like AdClickHelper.
 */
public class AdCloseHelper {

    public static void close(View adCard) {
        AdClickHelper.click(adCard);
    }
}
