/*
 * Toggles visibility, making a GONE view VISIBLE and a VISIBLE one INVISIBLE.
 */
package com.lorvaria.wifi.ex

import android.view.View

fun View.toggleVisibility() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
    else visibility = View.INVISIBLE
}
