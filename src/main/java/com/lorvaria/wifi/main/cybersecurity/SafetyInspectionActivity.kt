/*
 * Screen that inflates the safety-inspection layout on creation and adds no behaviour of its own
 * beyond BaseActivity.
 */
package com.lorvaria.wifi.main.cybersecurity

import android.os.Bundle

import com.lorvaria.wifi.R
import com.lorvaria.wifi.base.activity.BaseActivity

class SafetyInspectionActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_safety_inspection)

    }



}
