package com.lorvaria.wifi.main;

import android.net.Uri;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the routed fields of CleanerADStartActivity from its intent extras. Missing extras leave
 * those fields null.
 */
public class CleanerADStartActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The target has to be a CleanerADStartActivity, otherwise the cast throws.
        CleanerADStartActivity substitute = (CleanerADStartActivity)target;
        substitute.routeUri = substitute.getIntent().getParcelableExtra("routeUri");
        substitute.path = substitute.getIntent().getStringExtra("path");
        substitute.from = substitute.getIntent().getStringExtra("from");
    }
}
