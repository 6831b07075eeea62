/*
 * Builds a home-screen card that leads to the floating-ball settings. On resume, the card hides
 * itself when PreferenceUtil reports the floating ball as open. Both clickable views open the
 * settings page.
 */
package com.lorvaria.wifi.main.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.GotoUtils;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class FloatBallViewModel extends BaseViewModel implements View.OnClickListener {

    private Context mContext;
    private View mFloatBallView;

    public FloatBallViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        mContext = context;
        // Listeners are attached only when inflation returned a view.
        mFloatBallView = inflater.inflate(R.layout.home_float_ball, parent, false);
        if (mFloatBallView != null) {
            initView();
        }
    }

    private void initView() {
        mFloatBallView.findViewById(R.id.rly_root).setOnClickListener(this);
        mFloatBallView.findViewById(R.id.btn_junk_clean).setOnClickListener(this);
    }

    @Override
    public View getView() {
        return mFloatBallView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the card disappears once the floating ball has been
        // turned on elsewhere.
        if (PreferenceUtil.isOpenFloatBall(mContext.getApplicationContext())){
            mFloatBallView.setVisibility(View.GONE);
        }else {
            mFloatBallView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_junk_clean:
            case R.id.rly_root:
                GotoUtils.gotoFloatBallSetting(mContext);
                break;
        }
        // Reported to analytics for any clicked view, after the navigation.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void getToAutoPermisson(){
    }
}
