package com.lorvaria.wifi.main.home.bean;

/**
 * 首页配置数据（服务器下发），这里是手机加速任务部分。
 */
public class HomeDataBean {

    /**
     * Filled from JSON by GsonUtil, so field names must match the JSON keys. A missing key leaves
     * the field null.
     */
    private PhoneSpeedTask phoneSpeedTask;

    public PhoneSpeedTask getPhoneSpeedTask() {
        return phoneSpeedTask;
    }

    public void setPhoneSpeedTask(PhoneSpeedTask phoneSpeedTask) {
        this.phoneSpeedTask = phoneSpeedTask;
    }

    /** 手机加速任务：首次加速后引导领取红包 */
    public static class PhoneSpeedTask {

        /**
         * Null when the JSON has no phoneSpeedTaskValue; callers must check before reading
         * harvest.
         */
        private PhoneSpeedTaskValue phoneSpeedTaskValue;

        public PhoneSpeedTaskValue getPhoneSpeedTaskValue() {
            return phoneSpeedTaskValue;
        }

        public void setPhoneSpeedTaskValue(PhoneSpeedTaskValue phoneSpeedTaskValue) {
            this.phoneSpeedTaskValue = phoneSpeedTaskValue;
        }

        public static class PhoneSpeedTaskValue {

            /** 任务奖励是否已领取 */
            private boolean harvest;

            /**
             * False when the key is absent.
             */
            public boolean isHarvest() {
                return harvest;
            }

            public void setHarvest(boolean harvest) {
                this.harvest = harvest;
            }
        }
    }
}
