package com.lorvaria.wifi.router;

import com.lorvaria.wifi.account.AccountService;
import com.lorvaria.wifi.main.WifiApplication;
import com.lorvaria.wifi.router.account.IAccountService;

/**
 * 各服务的入口，服务在第一次使用时创建
 */
public class RouteServiceManager {
    private static RouteServiceManager sInstance;
    private MainNetService mMainService;
    private IAccountService mAccountProvider;

    public static synchronized RouteServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new RouteServiceManager();
        }
        return sInstance;
    }

    /**
     * Created on the first call and reused afterwards. Synchronized so concurrent first calls
     * still create only one.
     */
    public synchronized MainNetService getMainService() {
        if (mMainService == null) {
            mMainService = new MainNetService(WifiApplication.getContext());
        }
        return mMainService;
    }

    /**
     * Created lazily in the same way. Later calls return the same AccountService.
     */
    public synchronized IAccountService getAccountProvider() {
        if (mAccountProvider == null) {
            mAccountProvider = new AccountService(WifiApplication.getContext());
        }
        return mAccountProvider;
    }
}
