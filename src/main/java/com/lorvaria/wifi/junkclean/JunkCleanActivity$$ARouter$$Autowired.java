/*
 * Copies routing extras from the target JunkCleanActivity's launch intent into its autowired
 * fields. operationAfterCompletion and autoHandle keep their current values when their extra is
 * absent. source is overwritten with getStringExtra's result, which is null when the extra is
 * missing.
 */
package com.lorvaria.wifi.junkclean;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;

public class JunkCleanActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    JunkCleanActivity substitute = (JunkCleanActivity)target;
    substitute.operationAfterCompletion = substitute.getIntent().getIntExtra("operationAfterCompletion", substitute.operationAfterCompletion);
    substitute.autoHandle = substitute.getIntent().getBooleanExtra("autoHandle", substitute.autoHandle);
    substitute.source = substitute.getIntent().getStringExtra("source");
  }
}
