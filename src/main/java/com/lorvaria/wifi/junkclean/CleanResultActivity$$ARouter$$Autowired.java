/*
 * Copies launch Intent extras into the @Autowired fields of a CleanResultActivity, with extra keys
 * equal to the field names. Each primitive extra falls back to the field's current value, so a
 * missing operationAfterCompletion stays 0. A missing beanData becomes null.
 */
package com.lorvaria.wifi.junkclean;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.launcher.ARouter;

public class CleanResultActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // target must be a CleanResultActivity, otherwise this cast throws ClassCastException.
    CleanResultActivity substitute = (CleanResultActivity)target;
    substitute.fileSize = substitute.getIntent().getLongExtra("fileSize", substitute.fileSize);
    substitute.lastCleanTime = substitute.getIntent().getLongExtra("lastCleanTime", substitute.lastCleanTime);
    substitute.isOnekeyClean = substitute.getIntent().getBooleanExtra("isOnekeyClean", substitute.isOnekeyClean);
    substitute.operationAfterCompletion = substitute.getIntent().getIntExtra("operationAfterCompletion", substitute.operationAfterCompletion);
    substitute.beanData = substitute.getIntent().getStringExtra("beanData");
  }
}
