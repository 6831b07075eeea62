package com.lorvaria.wifi.main.result

import com.lorvaria.wifi.main.WifiApplication
import com.lorvaria.wifi.utils.PreferenceUtil

/**
 * 结果页样式：888 为旧样式（结果卡片加信息流广告），其他为新样式（CleanResultContainerView）
 */
object CleanResultViewManager {
    /**
     * Only these two values are returned by handleResultStyle.
     */
    const val STYLE_OLD = 888
    const val STYLE_NEW = 1

    /** 审核模式下不展示广告，用新样式；否则用带广告的旧样式 */
    fun handleResultStyle(): Int =
        if (PreferenceUtil.getKeyIsShowTab(WifiApplication.getContext())) STYLE_OLD else STYLE_NEW
}
