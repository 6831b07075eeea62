package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvaria.wifi.R;

/** Puts an app icon into a view, or the lock's default icon when there is none. */
public class IconLoader {
    private static final IconLoader INSTANCE = new IconLoader();

    public static IconLoader getInstance() {
        return INSTANCE;
    }

    public void display(Drawable icon, ImageView view) {
        if (icon != null) {
            view.setImageDrawable(icon);
        } else {
            view.setImageResource(R.drawable.lock_default_wallpaper_icon);
        }
    }
}
