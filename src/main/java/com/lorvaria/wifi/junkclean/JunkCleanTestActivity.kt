/*
 * Test screen that inflates a layout holding a JunkCleanScanView and, if the view is found, starts
 * its animation with 100f.
 */
package com.lorvaria.wifi.junkclean

import android.os.Bundle

import com.lorvaria.wifi.R
import com.lorvaria.wifi.base.activity.BaseActivity
import com.lorvaria.wifi.junkclean.view.JunkCleanScanView

class JunkCleanTestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_test_layout)

        val cleanView = findViewById<JunkCleanScanView>(R.id.junk_clean)
        cleanView?.startAnim(100f)
    }

}
