// Stand-in for the xmiles ad SDK (not served here): the base of a launch handle that the SDK's
// launch dispatcher asks to open a page described by a JSON parameter.
package unnamed;

import android.content.Context;

public abstract class BaseLaunchHandle {
    /**
     * @return true when this handle opened the page the parameter names
     */
    public abstract boolean doLaunchSelf(Context context, String param);
}
