package com.lorvaria.wifi.boost;

import unnamed.gz;
import unnamed.hi;
import unnamed.hj;

public class BoostResultFlowAdFragment$$ARouter$$Autowired implements hi {
  private gz serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is looked up but not used for these two boolean fields.
    serializationService = hj.a().a(gz.class);
    BoostResultFlowAdFragment substitute = (BoostResultFlowAdFragment)target;
    // getArguments() must be non-null here; missing keys read as false.
    substitute.shortTime = substitute.getArguments().getBoolean("shortTime");
    substitute.showPhoneSpeedTask = substitute.getArguments().getBoolean("showPhoneSpeedTask");
  }
}
