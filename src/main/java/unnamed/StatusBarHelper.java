package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到状态栏下，topView（可为 null）加上状态栏高度的上边距
 */
public class StatusBarHelper {

    public static void setup(Activity activity, View topView) {
        Window window = activity.getWindow();
        // Translucent status must be off and the bar backgrounds drawn, or setStatusBarColor has
        // no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (topView != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Without the system dimen 0 is added. The padding adds to the current top, so a
            // second call adds it twice.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + height,
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }
}
