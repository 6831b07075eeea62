package com.lorvaria.wifi.boost;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lorvaria.wifi.appmanager.AppManager;
import com.lorvaria.wifi.appmanager.data.AppInfoBean;
import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.strategy.BoostRunningStrategyFactory;
import com.lorvaria.wifi.boost.strategy.IBoostRunningStrategy;
import com.lorvaria.wifi.utils.PreferenceUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 加速引擎：加载正在运行的应用、读取内存与存储信息、停止应用（普通停止或经无障碍服务强行停止）。
 * 结果通过 IBoostConsts.What 的消息码发给注册的 Handler：30100/30101/30102 加载，30200/30202/30201
 * 停止，30401 内存与存储信息。耗时的工作在自己的工作线程上完成。
 */
public class BoostManager extends BaseHandlerCallBackModel {

    /** 加速后这段时间内视为"已加速"，不再列出可加速的应用 */
    private static final long FULLY_BOOSTED_TIME = 3 * 60 * 1000;
    /** 无障碍强行停止时，每个应用等待设置页面响应的最长时间 */
    private static final long FORCE_STOP_TIMEOUT = 5000;
    private static final int BATCH_SIZE = 5;
    private static final String[] FORCE_STOP_TEXTS = {"强行停止", "强制停止", "结束运行", "Force stop"};
    private static final String[] CONFIRM_TEXTS = {"确定", "强行停止", "强制停止", "OK"};

    private static BoostManager sSelf;

    private final Context mContext;
    private final Handler mWorkHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IBoostRunningStrategy mStrategy;
    /** stopCurrentWork 让它加一，进行中的工作发现编号变了就不再上报 */
    private volatile int mWorkId;
    private HashMap<String, Long> mRamAndRomInfo;

    // 无障碍强行停止的进度
    private int mStopLevel;
    private ArrayList<BoostAppInfo> mForceStopApps;
    private int mForceStopIndex;
    private long mForceStopFreed;
    /** 在应用详情页点过的"强行停止"按钮，确认框出现前不把它当作确认按钮 */
    private AccessibilityNodeInfo mClickedForceStop;
    private final Runnable mForceStopTimeout = this::forceStopNext;

    public static synchronized BoostManager getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new BoostManager(context);
        }
        return sSelf;
    }

    private BoostManager(Context context) {
        mContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread(BoostManager.class.getName() + ".WorkThread");
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
        mStrategy = BoostRunningStrategyFactory.getBoostStrategy(mContext);
    }

    /**
     * 加载正在运行的应用；刚加速过（shouldEnterFullyBoosted）时 30102 带一个空列表。
     */
    public void loadRunningAppInfos() {
        loadRunningAppInfos(shouldEnterFullyBoosted());
    }

    /** 不管上次加速的时间，重新加载正在运行的应用 */
    public void forceDoBoost() {
        loadRunningAppInfos(false);
    }

    private void loadRunningAppInfos(final boolean recentlyBoosted) {
        final int workId = mWorkId;
        notifyCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_START);
        mWorkHandler.post(() -> {
            ArrayList<BoostAppInfo> apps = new ArrayList<>();
            if (!recentlyBoosted) {
                final HashSet<String> ignored = ignoredPackages();
                ArrayList<BoostAppInfo> loaded = null;
                try {
                    loaded = mStrategy.loadRunningAppInfos(BATCH_SIZE, list -> {
                        if (workId == mWorkId) {
                            send(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_BATCH_FINISH, 0, 0, filterApps(list, ignored));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loaded != null) {
                    apps = filterApps(loaded, ignored);
                }
            }
            if (workId == mWorkId) {
                send(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH, 0, 0, apps);
            }
        });
    }

    /** 不加速的包名：本应用、过滤名单中的应用和用户加入加速白名单的应用 */
    private HashSet<String> ignoredPackages() {
        HashSet<String> ignored = new HashSet<>(IBoostConsts.FILTER_PKGNAMES);
        ignored.add(mContext.getPackageName());
        ArrayList<AppInfoBean> installed = AppManager.getInstance(mContext).loadInstallAppInThread(false, false, false, false);
        if (installed != null) {
            for (AppInfoBean app : installed) {
                if (app != null && app.isInWhiteList()) {
                    ignored.add(app.getPackageName());
                }
            }
        }
        return ignored;
    }

    private static ArrayList<BoostAppInfo> filterApps(ArrayList<BoostAppInfo> apps, HashSet<String> ignored) {
        ArrayList<BoostAppInfo> result = new ArrayList<>();
        for (BoostAppInfo app : apps) {
            if (app != null && !ignored.contains(app.getPackageName())) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * 停止应用。apps 里是 30102 带来的 BoostAppInfo（包名字符串也接受），可为 null。
     * 先发 30200（obj 为应用列表，arg1 为 1 表示走无障碍强行停止），每停一个发 30202（arg1 已停止个数，
     * obj 累计释放的字节数，arg2 总数），最后发 30201。
     *
     * @param useAccessibility true 时经无障碍服务在系统设置里强行停止，否则 killBackgroundProcesses
     */
    public void stopApp(ArrayList apps, boolean useAccessibility) {
        final ArrayList<BoostAppInfo> list = toAppInfos(apps);
        final int workId = mWorkId;
        send(IBoostConsts.What.WHAT_STOP_APP_START, useAccessibility ? 1 : 0, list.size(), list);
        if (useAccessibility) {
            mMainHandler.post(() -> {
                if (workId != mWorkId) {
                    return;
                }
                mForceStopApps = list;
                mForceStopIndex = -1;
                mForceStopFreed = 0;
                forceStopNext();
            });
            return;
        }
        mWorkHandler.post(() -> {
            long freed = 0;
            for (int i = 0; i < list.size(); i++) {
                if (workId != mWorkId) {
                    return;
                }
                killBackgroundProcesses(list.get(i).getPackageName());
                freed += list.get(i).getMemorySize();
                send(IBoostConsts.What.WHAT_STOP_APP_PROGRESS, i + 1, list.size(), freed);
            }
            if (workId == mWorkId) {
                notifyCallBackHandler(IBoostConsts.What.WHAT_STOP_APP_FINISH);
            }
        });
    }

    /**
     * 按包名停止应用（普通停止），完成后只发 doneWhat（obj 为这些包名），不发 30200/30201。
     */
    public void stopAppsByPkgname(final ArrayList<String> pkgNames, final int doneWhat) {
        if (pkgNames == null) {
            return;
        }
        final ArrayList<String> names = new ArrayList<>(pkgNames);
        mWorkHandler.post(() -> {
            for (String name : names) {
                killBackgroundProcesses(name);
            }
            send(doneWhat, names.size(), 0, names);
        });
    }

    /** 停止正在进行的加载或停止，之后不再上报它们的消息 */
    public void stopCurrentWork() {
        mWorkId++;
        mMainHandler.removeCallbacks(mForceStopTimeout);
        mStopLevel = 0;
        mForceStopApps = null;
    }

    public void setLastBoostTime() {
        PreferenceUtil.setBoostPreCleanTime(System.currentTimeMillis());
    }

    /** 上次加速在 FULLY_BOOSTED_TIME 以内 */
    public boolean shouldEnterFullyBoosted() {
        long passed = System.currentTimeMillis() - PreferenceUtil.getBoostPreCleanTime();
        return passed >= 0 && passed < FULLY_BOOSTED_TIME;
    }

    /** 首页卡片用：与 shouldEnterFullyBoosted 同一个时间窗口 */
    public boolean shouldEnterFullyBoostedByMain() {
        return shouldEnterFullyBoosted();
    }

    /** 发出 30401：上次读到的内存与存储信息；还没有时先读取 */
    public void getRamAndRomInfo() {
        HashMap<String, Long> info = mRamAndRomInfo;
        if (info == null) {
            refreshRamAndRomInfo();
        } else {
            send(IBoostConsts.What.WHAT_GET_RAM_AND_ROM_INFO_FINISH, 0, 0, new HashMap<>(info));
        }
    }

    /** 重新读取内存与存储信息，发出 30400、30401（obj 为 HashMap，键见 IBoostConsts.Key） */
    public void refreshRamAndRomInfo() {
        notifyCallBackHandler(IBoostConsts.What.WHAT_GET_RAM_AND_ROM_INFO_START);
        mWorkHandler.post(() -> {
            HashMap<String, Long> info = new HashMap<>();
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memoryInfo);
            info.put(IBoostConsts.Key.KEY_TOTAL_MEMORY, memoryInfo.totalMem);
            info.put(IBoostConsts.Key.KEY_AVAIL_MEMORY, memoryInfo.availMem);
            try {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                info.put(IBoostConsts.Key.KEY_TOTAL_ROM, statFs.getTotalBytes());
                info.put(IBoostConsts.Key.KEY_AVAIL_ROM, statFs.getAvailableBytes());
            } catch (Exception e) {
                info.put(IBoostConsts.Key.KEY_TOTAL_ROM, 0L);
                info.put(IBoostConsts.Key.KEY_AVAIL_ROM, 0L);
            }
            mRamAndRomInfo = info;
            send(IBoostConsts.What.WHAT_GET_RAM_AND_ROM_INFO_FINISH, 0, 0, new HashMap<>(info));
        });
    }

    /**
     * 手机温度（摄氏度）：电池温度，读不到时用 thermal_zone0 的温度，都没有时为 0。
     */
    public double getTemp() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int tenths = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) : 0;
        if (tenths > 0) {
            return tenths / 10d;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"))) {
            double value = Double.parseDouble(reader.readLine().trim());
            return value > 1000 ? value / 1000 : value;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 由 CleanerAccessibilityService 转来的事件：强行停止进行中时，在应用详情页点"强行停止"，
     * 在确认框点"确定"，然后返回并处理下一个应用。
     */
    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityService service) {
        if (mStopLevel == 0 || event == null || service == null) {
            return;
        }
        int type = event.getEventType();
        if (type != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            return;
        }
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (mStopLevel == IBoostConsts.StopLevel.STOP_LEVEL_GOTO_SETTING) {
            AccessibilityNodeInfo forceStop = findNode(root, null, FORCE_STOP_TEXTS);
            if (forceStop == null) {
                return;
            }
            if (forceStop.isEnabled()) {
                mStopLevel = IBoostConsts.StopLevel.STOP_LEVEL_CLICK_FORCESTOP;
                mClickedForceStop = forceStop;
                forceStop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            } else {
                // 按钮不可用：应用已经停止
                exitSetting(service);
            }
        } else if (mStopLevel == IBoostConsts.StopLevel.STOP_LEVEL_CLICK_FORCESTOP) {
            AccessibilityNodeInfo confirm = findNode(root, "android:id/button1", CONFIRM_TEXTS);
            if (confirm != null && confirm.isEnabled() && !confirm.equals(mClickedForceStop)) {
                mStopLevel = IBoostConsts.StopLevel.STOP_LEVEL_CONFRIM;
                confirm.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                exitSetting(service);
            }
        }
    }

    private void exitSetting(AccessibilityService service) {
        mStopLevel = IBoostConsts.StopLevel.STOP_LEVEL_EXIT;
        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        forceStopNext();
    }

    /** 上一个应用（如有）记为已停止，再打开下一个应用的详情页；全部完成时发 30201 */
    private void forceStopNext() {
        mMainHandler.removeCallbacks(mForceStopTimeout);
        ArrayList<BoostAppInfo> apps = mForceStopApps;
        if (apps == null) {
            return;
        }
        if (mForceStopIndex >= 0) {
            mForceStopFreed += apps.get(mForceStopIndex).getMemorySize();
            send(IBoostConsts.What.WHAT_STOP_APP_PROGRESS, mForceStopIndex + 1, apps.size(), mForceStopFreed);
        }
        mForceStopIndex++;
        if (mForceStopIndex >= apps.size()) {
            mStopLevel = 0;
            mForceStopApps = null;
            notifyCallBackHandler(IBoostConsts.What.WHAT_STOP_APP_FINISH);
            return;
        }
        mStopLevel = IBoostConsts.StopLevel.STOP_LEVEL_GOTO_SETTING;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", apps.get(mForceStopIndex).getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMainHandler.postDelayed(mForceStopTimeout, FORCE_STOP_TIMEOUT);
    }

    /** 先按 viewId 找，再按文字找；返回可点击的节点（本身或最近的可点击父节点） */
    private static AccessibilityNodeInfo findNode(AccessibilityNodeInfo root, String viewId, String[] texts) {
        List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        if (viewId != null) {
            nodes.addAll(root.findAccessibilityNodeInfosByViewId(viewId));
        }
        for (String text : texts) {
            nodes.addAll(root.findAccessibilityNodeInfosByText(text));
        }
        for (AccessibilityNodeInfo node : nodes) {
            for (AccessibilityNodeInfo n = node; n != null; n = n.getParent()) {
                if (n.isClickable()) {
                    return n;
                }
            }
        }
        return null;
    }

    private void killBackgroundProcesses(String packageName) {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ArrayList<BoostAppInfo> toAppInfos(ArrayList apps) {
        ArrayList<BoostAppInfo> list = new ArrayList<>();
        if (apps == null) {
            return list;
        }
        for (Object item : apps) {
            if (item instanceof BoostAppInfo) {
                list.add((BoostAppInfo) item);
            } else if (item instanceof String) {
                BoostAppInfo info = new BoostAppInfo();
                PackageInfo packageInfo = new PackageInfo();
                packageInfo.packageName = (String) item;
                info.setPackageInfo(packageInfo);
                list.add(info);
            }
        }
        return list;
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        notifyCallBackHandler(msg);
    }
}
