/*
 * Copies intent extras into the fields of a BoostActivity passed to inject, for ARouter field
 * injection. The int and boolean fields keep their current values when their extra is missing,
 * while source becomes whatever getStringExtra returns for an absent key.
 */
package com.lorvaria.wifi.boost;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BoostActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is fetched on each inject call, before any field is read.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BoostActivity substitute = (BoostActivity)target;
    // The field's own value is the default, so a missing extra leaves 0 from the declaration.
    substitute.operationAfterCompletion = substitute.getIntent().getIntExtra("operationAfterCompletion", substitute.operationAfterCompletion);
    substitute.source = substitute.getIntent().getStringExtra("source");
    substitute.shortTime = substitute.getIntent().getBooleanExtra("SHORT_TIME", substitute.shortTime);
  }
}
