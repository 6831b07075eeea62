package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xmiles.sceneadsdk.ad.data.result.NativeAd;
import com.xmiles.sceneadsdk.core.AdWorkerParams;
import com.xmiles.sceneadsdk.core.IAdListener;

/*
 * Stand-in for the xmiles SceneAdSdk ad worker (first commit: unnamed.esj / unnamed.AdWorker; the
 * ad SDK is not available, see the README). An ad never loads here: load() reports onAdFailed to
 * the listener, asynchronously on the main looper (unless the worker was destroyed first), so the
 * app's own failure and timeout paths run. show() shows nothing, and getNativeADData() has no ad.
 */
public class AdWorker {

    public static final String NO_AD_MESSAGE = "无广告：当前版本不包含广告SDK";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String mPosition;
    private IAdListener mListener;
    private boolean mDestroyed;

    public AdWorker(Context context, String position, AdWorkerParams params, IAdListener listener) {
        mPosition = position;
        mListener = listener;
    }

    public String getPosition() {
        return mPosition;
    }

    public void load() {
        MAIN.post(() -> {
            if (!mDestroyed && mListener != null) {
                mListener.onAdFailed(NO_AD_MESSAGE + " (" + mPosition + ")");
            }
        });
    }

    public void show() {
    }

    public NativeAd getNativeADData() {
        return null;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
