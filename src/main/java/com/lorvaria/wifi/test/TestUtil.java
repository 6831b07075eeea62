package com.lorvaria.wifi.test;

/**
 * 调试开关（默认关）：打开后输出调试日志、显示调试提示并使用测试地址。Java 调用 isDebug()，
 * Kotlin 里也可读字段 TestUtil.isDebug。
 */
public class TestUtil {

    /**
     * Public and mutable, so any code can switch debug mode at runtime.
     */
    public static boolean isDebug = false;

    private TestUtil() {
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
