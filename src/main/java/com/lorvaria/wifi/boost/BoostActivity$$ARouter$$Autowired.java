package com.lorvaria.wifi.boost;

import unnamed.AutowiredInjector;
import unnamed.Router;
import unnamed.SerializationService;

public class BoostActivity$$ARouter$$Autowired implements AutowiredInjector {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().getService(SerializationService.class);
    BoostActivity substitute = (BoostActivity)target;
    // Missing int and boolean extras keep the field's current value. A missing "source" becomes
    // null.
    substitute.operationAfterCompletion = substitute.getIntent().getIntExtra("operationAfterCompletion", substitute.operationAfterCompletion);
    substitute.source = substitute.getIntent().getStringExtra("source");
    substitute.shortTime = substitute.getIntent().getBooleanExtra("SHORT_TIME", substitute.shortTime);
  }
}
