package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式：把状态栏设成给定颜色（0 为透明）；给了标题栏时内容延伸到状态栏下，
 * 标题栏顶部让出状态栏的高度。
 */
public class WindowStyleHelper {

    public static void applyStyle(Activity activity, int statusBarColor, View titleBar) {
        // setStatusBarColor does not exist below Lollipop, so nothing is changed there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        // Without a title bar the content stays below the status bar, and only the colour changes.
        if (titleBar != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Without the system dimen 0 is added. The top padding grows on every call.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }
}
