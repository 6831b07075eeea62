package com.lorvaria.wifi.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.lorvaria.wifi.boost.BoostResultFlowAdFragment;
import com.lorvaria.wifi.broadcastreciever.UninstallAppReceiver;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.keepalive.KeepAliveService;
import com.lorvaria.wifi.test.TestUtil;
import com.lorvaria.wifi.utils.LaunchTimer;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppStateTracker;

/**
 * The application: keeps the context that the preferences and models read app-wide, and starts
 * the libraries (there is no manifest merger, so their own start-up providers do not run).
 */
public class WifiApplication extends Application {

    /**
     * Tag for the warnings logged when a start-up step fails; those steps are skipped so the app
     * still starts.
     */
    private static final String TAG = "WifiApplication";

    /**
     * Route tables made by arouter-compiler: arouter-api's own (autowired and interceptor services)
     * and this app's, which RouteProcessor generates at build time (-AAROUTER_MODULE_NAME=app).
     * They are loaded by name because the app's table does not exist until the processor has run.
     */
    private static final String[] ROUTE_ROOTS = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
    };

    /**
     * Set as early as attachBaseContext, so code that runs before onCreate can read it. It is null
     * only before the application is attached.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Content providers are created between attachBaseContext and onCreate, so the context is
        // set here as well as in onCreate.
        sContext = this;
        // Started at the earliest point app code runs, so the recorded launch time includes all of
        // onCreate.
        LaunchTimer.startRecord("launch");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        Utils.init(this);
        // Registered before any activity exists, because activities are only created after
        // Application.onCreate. The tracker therefore sees the first one.
        registerActivityLifecycleCallbacks(AppStateTracker.getInstance());
        initRouter();
        initImageLoader();
        initSensors();
        UninstallAppReceiver.registerReciever(this);
        startKeepAlive();
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files or through a Gradle plugin;
     * neither works in this build, so each generated group is registered here before init (after
     * init the interceptor service would stay null).
     */
    private void initRouter() {
        if (TestUtil.isDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Each table is tried on its own. A missing or broken one is logged and skipped, and the
        // other table and the rest of start-up still run.
        for (String rootName : ROUTE_ROOTS) {
            try {
                // A fresh map for each root, so groups from one table are not registered again
                // with the next.
                Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
                ((IRouteRoot) Class.forName(rootName).newInstance()).loadInto(groups);
                for (Map.Entry<String, Class<? extends IRouteGroup>> entry : groups.entrySet()) {
                    LogisticsCenter.addRouteGroupDynamic(entry.getKey(), entry.getValue().newInstance());
                }
            } catch (Exception e) {
                Log.w(TAG, "route table not registered: " + rootName, e);
            }
        }
        try {
            // arouter-compiler 1.5.2 knows no androidx Fragment, so this route is added as it would
            LogisticsCenter.addRouteGroupDynamic("boost", atlas -> atlas.put("/boost/BoostResultFlowAdFragment",
                    RouteMeta.build(RouteType.FRAGMENT, BoostResultFlowAdFragment.class,
                            "/boost/boostresultflowadfragment", "boost", null, -1, Integer.MIN_VALUE)));
        } catch (Exception e) {
            Log.w(TAG, "fragment route not registered", e);
        }
        // Must stay after every addRouteGroupDynamic call above.
        ARouter.init(this);
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new CleanerImageUtils.IconImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** 神策：没有配置服务器地址，事件只记录在本地 */
    private void initSensors() {
        // An exception from the analytics SDK is logged and must not stop the rest of start-up.
        try {
            SAConfigOptions options = new SAConfigOptions("");
            options.enableLog(TestUtil.isDebug());
            SensorsDataAPI.startWithConfigOptions(this, options);
        } catch (Exception e) {
            Log.w(TAG, "sensors init failed", e);
        }
    }

    /** 保活服务（它再拉起 CleanerMainService）；用户同意协议之前不启动 */
    private void startKeepAlive() {
        // Checked on every launch. Until the user agrees, the service is not started from here.
        if (!PreferenceUtil.isAgreeUserProtocol(this)) {
            return;
        }
        // A refused startService is logged rather than crashing the application.
        try {
            startService(new Intent(this, KeepAliveService.class));
        } catch (Exception e) {
            Log.w(TAG, "keep-alive service not started", e);
        }
    }
}
