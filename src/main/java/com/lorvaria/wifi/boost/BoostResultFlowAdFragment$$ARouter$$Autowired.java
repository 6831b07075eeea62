/*
 * Copies the fragment's "shortTime" and "showPhoneSpeedTask" boolean arguments into its fields
 * when ARouter injection runs. A missing key reads as false, which is the Bundle.getBoolean
 * default.
 */
package com.lorvaria.wifi.boost;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BoostResultFlowAdFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BoostResultFlowAdFragment substitute = (BoostResultFlowAdFragment)target;
    substitute.shortTime = substitute.getArguments().getBoolean("shortTime");
    substitute.showPhoneSpeedTask = substitute.getArguments().getBoolean("showPhoneSpeedTask");
  }
}
