package unnamed;

import android.content.Context;

import com.xmiles.sceneadsdk.core.AdWorkerParams;
import com.xmiles.sceneadsdk.core.IAdListener;

/*
 * The ad SDK's worker under the name the junk-clean screen uses; same stand-in as AdWorker (the
 * ad SDK is not available, see the README).
 */
public class AdWorkerClient extends AdWorker {

    public AdWorkerClient(Context context, String position, AdWorkerParams params, IAdListener listener) {
        super(context, position, params, listener);
    }
}
