package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A titled group of apps in the app-lock list; AppLockAdapter shows one row per app. */
public class AppLockGroup {
    public final String title;
    public final List<String> packages = new ArrayList<>();

    public AppLockGroup(String title) {
        this.title = title;
    }

    public int getCount() {
        // Counts the live list, so packages added after construction are included.
        return packages.size();
    }
}
