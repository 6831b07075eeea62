package unnamed;

import android.util.Log;

/**
 * 按标签输出调试日志：DebugMessageHelper.withTag(tag).d(msg)
 */
public class DebugMessageHelper {

    private final String mTag;

    private DebugMessageHelper(String tag) {
        mTag = tag;
    }

    public static DebugMessageHelper withTag(String tag) {
        // Each call makes a new helper, and its tag cannot change afterwards.
        return new DebugMessageHelper(tag);
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }
}
