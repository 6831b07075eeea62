package kotlinx.android.synthetic.main.view_result_new_boost.view

import android.view.View
import android.widget.TextView
import com.lorvaria.wifi.R
import com.lorvaria.wifi.junkclean.view.CleanCompleteLogoView

// Does what the Kotlin Android Extensions plugin generated for layout view_result_new_boost:
// one View extension property per view id, looked up under the receiver.
val View.tv_tip_video: TextView get() = findViewById<TextView>(R.id.tv_tip_video)!!
/**
 * Each access looks the view up again. !! throws when the id is not under the receiver.
 */
val View.iv_complete_logo: CleanCompleteLogoView get() = findViewById<CleanCompleteLogoView>(R.id.iv_complete_logo)!!
val View.layout_result_complete: View get() = findViewById<View>(R.id.layout_result_complete)!!
val View.tv_result_memory_complete: TextView get() = findViewById<TextView>(R.id.tv_result_memory_complete)!!
