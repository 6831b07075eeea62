/*
 * Dialog offering a power boost, with a status view that a checkbox controls and "later" and
 * "boost" buttons. Button listeners can be set before or after onCreate: the setters store them
 * and attach them if the buttons exist, and initView attaches whatever was stored. Toggling the
 * checkbox updates the status view's enabled state, swaps its background and logo, restarts its
 * animation and reports the change to Sensors Data analytics.
 */
package com.lorvaria.wifi.boost.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.boost.view.BoostPowerStatusView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 
 * <p>
 * BoostPowerDialog
 * </p>
 */
public class BoostPowerDialog extends BaseDialog {
	
	private TextView mButtonLater;
	private TextView mButtonBoost;
	private CheckBox mOpenCheck;
	private BoostPowerStatusView mStatus;
	private View.OnClickListener mLaterOnClickListener;
	private View.OnClickListener mBoostOnClickListener;
	
	private boolean mHasCreate;
	
	public BoostPowerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.boost_power_boost_dialog);
		mHasCreate = true;
		initView();
		initLayout();
	} 
 
	private void initView() {
		mStatus = (BoostPowerStatusView) findViewById(R.id.power_boost_status);
		// The animation starts as soon as the view is found, before any checkbox change has set
		// its enabled state or images.
		mStatus.startAnimation();
		mOpenCheck = (CheckBox) findViewById(R.id.open_check);
		mOpenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@SensorsDataInstrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tracking call runs on this early-return path too, so every checkbox change
				// is reported even when no status view was found.
				if(mStatus == null){
					SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
					return;
				}
				
				mStatus.setEnable(isChecked);
				
				// Checked state picks the enable background and logo; unchecked picks the disable
				// pair. The view's state and its images are always updated together.
				if(isChecked){
					mStatus.setBackgroundResource(R.drawable.boost_power_boost_dialog_status_enable_bg);
					mStatus.setImageResource(R.drawable.boost_power_boost_dialog_status_enable_logo);
				}else{
					mStatus.setBackgroundResource(R.drawable.boost_power_boost_dialog_status_disable_bg);
					mStatus.setImageResource(R.drawable.boost_power_boost_dialog_status_disable_logo);
				}
				
				// Restarted after the images change so the animation runs with the new background
				// and logo.
				mStatus.startAnimation();
				SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
			}
		});
		
		mButtonLater = (TextView) findViewById(R.id.button_later);
		// Attaches any listener stored by setLaterOnClickListener before onCreate; otherwise null
		// is set until the setter is called.
		mButtonLater.setOnClickListener(mLaterOnClickListener);
		
		mButtonBoost = (TextView) findViewById(R.id.button_boost);
		mButtonBoost.setOnClickListener(mBoostOnClickListener);
	}
	
	/**
	 * Stores the listener and attaches it at once if initView has already found the button.
	 */
	public void setLaterOnClickListener(View.OnClickListener laterOnClickListener) {
		mLaterOnClickListener = laterOnClickListener;
		if(mButtonLater != null){
			mButtonLater.setOnClickListener(mLaterOnClickListener);
		}
	}
	
	public void setBoostOnClickListener(View.OnClickListener boostOnClickListener) {
		mBoostOnClickListener = boostOnClickListener;
		if(mButtonBoost != null){
			mButtonBoost.setOnClickListener(mBoostOnClickListener);
		}
	}
	
	/**
	 * Returns null until onCreate has run initView, so callers need to show the dialog before
	 * reading the checkbox state.
	 */
	public CheckBox getOpenCheck(){
		return mOpenCheck;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		
	}
	
	
}
