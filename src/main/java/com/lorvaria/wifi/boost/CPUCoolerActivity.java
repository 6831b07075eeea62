package com.lorvaria.wifi.boost;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.boost.consts.IBoostConsts;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.boost.view.CPUCoolerListAdapter;
import com.lorvaria.wifi.boost.view.CPUCoolerViewDelegate;
import com.lorvaria.wifi.junkclean.cpu.CPUResultView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * CPU降温：显示手机温度，扫描正在运行的应用并列出图标，"降温"停止这些应用后显示 CPU 降温结果
 * （CPUResultView）；结果页返回或完成（AnimateManager 的 50103）时关闭。
 */
public class CPUCoolerActivity extends BaseActivity {

    /** BoostAnimationHandler 的动画类型：CPU降温，不打开加速结果浮窗 */
    private static final int ANIMATION_TYPE_CPU_COOLER = 2;

    private final CPUCoolerViewDelegate mViewDelegate = new CPUCoolerViewDelegate();
    private CPUCoolerListAdapter mAdapter;
    private ArrayList<BoostAppInfo> mApps = new ArrayList<>();
    private CPUResultView mResultView;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH:
                    showApps((ArrayList<BoostAppInfo>) msg.obj);
                    break;
                case IBoostConsts.What.WHAT_STOP_APP_FINISH:
                    showResult();
                    break;
                case AnimateManager.MSG_BACK_BTN:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mViewDelegate.init(getLayoutInflater(), R.layout.activity_cpu_cooler));
        mViewDelegate.getActionBar().setTitle(R.string.cpu_cooler_title);
        mViewDelegate.getActionBar().setBackButtonOnClickListener(v -> finish());
        showTemperature(BoostManager.getInstance(this).getTemp());
        mAdapter = new CPUCoolerListAdapter(this);
        mViewDelegate.getListView().setAdapter(mAdapter);
        mViewDelegate.hideListView();
        mViewDelegate.hideGoodConditionLayout();
        mViewDelegate.getCoolDownButton().setVisibility(View.GONE);
        mViewDelegate.getCoolDownButton().setOnClickListener(v -> coolDown());
        mViewDelegate.getScanView().startScan();
        AnimateManager.getInstance(this).addCallBackHandler(AnimateManager.MSG_BACK_BTN, mHandler);
        BoostManager boostManager = BoostManager.getInstance(this);
        boostManager.addCallBackHandler(IBoostConsts.What.WHAT_LOAD_RUNNING_APP_FINISH, mHandler);
        boostManager.addCallBackHandler(IBoostConsts.What.WHAT_STOP_APP_FINISH, mHandler);
        boostManager.loadRunningAppInfos();
    }

    private void showTemperature(double temp) {
        mViewDelegate.getCPUTemp().setText(String.format(Locale.CHINA, "%.1f℃", temp));
        int desc = temp < IBoostConsts.Value.VALUE_CPU_TEMPERATURE_LEVEL1 ? R.string.boost_cpu_good_condition
                : temp < IBoostConsts.Value.VALUE_CPU_TEMPERATURE_LEVEL2 ? R.string.boost_cpu_little_hot : R.string.boost_cpu_overheating;
        mViewDelegate.getCPUStatusDesc().setText(desc);
    }

    private void showApps(ArrayList<BoostAppInfo> apps) {
        mViewDelegate.getScanView().stopScan();
        mViewDelegate.getScanView().setVisibility(View.GONE);
        mApps = apps != null ? apps : new ArrayList<BoostAppInfo>();
        if (mApps.isEmpty()) {
            mViewDelegate.showGoodConditionLayout();
            return;
        }
        mAdapter.setDatas(mApps);
        mAdapter.notifyDataSetChanged();
        mViewDelegate.showListView();
        mViewDelegate.getCoolDownButton().setVisibility(View.VISIBLE);
    }

    private void coolDown() {
        mViewDelegate.getCoolDownButton().setEnabled(false);
        BoostAnimationHandler.getInstance(this).setAnimationType(ANIMATION_TYPE_CPU_COOLER);
        BoostManager.getInstance(this).stopApp(mApps, false);
    }

    private void showResult() {
        if (mResultView != null) {
            return;
        }
        ArrayList<String> packageNames = new ArrayList<>();
        long size = 0;
        for (BoostAppInfo app : mApps) {
            packageNames.add(app.getPackageName());
            size += app.getMemorySize();
        }
        mResultView = new CPUResultView(this, CPUResultView.ACTION_COOLDOWN);
        addContentView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mResultView.setData(packageNames, size);
    }

    @Override
    protected void onDestroy() {
        BoostManager.getInstance(this).cleanCallBackHandler(mHandler);
        AnimateManager.getInstance(this).cleanCallBackHandler(mHandler);
        if (mResultView != null) {
            mResultView.cleanUp();
        }
        mViewDelegate.getScanView().stopScan();
        mViewDelegate.destroy();
        super.onDestroy();
    }
}
