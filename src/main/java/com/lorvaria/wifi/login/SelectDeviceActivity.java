/*
 * Lets the user choose one of two account entries linked to a WeChat login and bind to it.
 * goToSelectDevice starts this screen for a result, passing a Serializable SelectDeviceBean.
 * onCreate unpacks the nickname, openid and entry list from that bean, and initView fills two
 * fixed cards from entries 0 and 1. Tapping a card updates selectedDevice, and onConfirm sends
 * that entry's token and the openid through LoginNetController. MyHandler receives the replies: on
 * code 1021 it finishes with RESULT_OK, and on 1020 it shows msg.obj as a toast.
 */
package com.lorvaria.wifi.login;

import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.bean.CheckManyUserDto;
import com.lorvaria.wifi.utils.status.StatusBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SelectDeviceActivity extends BaseActivity {

    /**
     * LoginActivity checks for this same value in onActivityResult to forward success.
     */
    public static final int REQUEST_CODE_SELECT_USER = 1001;

    private MyHandler myHandler;
    private LoginNetController loginNetController;
    private String wxOpenid;
    private String wxNickname;
    /**
     * initView reads indices 0 and 1 directly, so the list must hold at least two entries.
     */
    private ArrayList<CheckManyUserDto.UserMessageDtos> devices;
    /**
     * Index into devices of the highlighted card; it starts at 0 to match rl_one being preselected
     * in initView.
     */
    private int selectedDevice = 0;

    public static void goToSelectDevice(Activity activity, SelectDeviceBean selectDeviceBean) {
        Intent intent = new Intent(activity, SelectDeviceActivity.class);
        intent.putExtra("data", selectDeviceBean);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_USER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_device);

        StatusBar.setStatusBarLightMode(this, Color.WHITE);

        // The getters below run immediately, so this needs a SelectDeviceBean stored under "data",
        // as goToSelectDevice puts it.
        SelectDeviceBean selectDeviceBean = (SelectDeviceBean) getIntent().getSerializableExtra("data");

        myHandler = new MyHandler(this);
        loginNetController = new LoginNetController(this, myHandler);

        wxNickname = selectDeviceBean.getWxNickName();
        wxOpenid = selectDeviceBean.getWxOpenid();
        devices = selectDeviceBean.getList();

        initView();
    }

    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("多设备重复提示");

        TextView tvTips = (TextView) findViewById(R.id.tv_tips_text);

        SpannableStringBuilder tips = new SpannableStringBuilder("检测到微信账户" + wxNickname + "在不同设备登录过，不同设备账户信息将不会同步到同一账号，请选择账户进行绑定，绑定后将继续使用该账号的信息。绑定之后不可撤销，请你知悉~");
        // The fixed prefix before the nickname is 7 characters, so the span runs from 7 to 7 plus
        // the nickname length and colors only the nickname. For example, a 4-character nickname is
        // colored over 7..11.
        tips.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_F5A623)), 7, 7 + wxNickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTips.setText(tips);

        CheckManyUserDto.UserMessageDtos d1 = devices.get(0);
        TextView tvDeviceOne = findViewById(R.id.tv_device_one);
        tvDeviceOne.setText(TextUtils.isEmpty(d1.getMobileName()) ? "未知设备" : d1.getMobileName());
        TextView tvDeviceOneWallet = findViewById(R.id.tv_device_one_wallet);
        SpannableStringBuilder sb0 = new SpannableStringBuilder("钱   包:  " + d1.getRemain() + "元");
        // The label is one character, three spaces, one character and a colon, which puts the
        // colon at 5. Starting at 6 colors the padding, the amount and its unit.
        sb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_434343)), 6, sb0.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        tvDeviceOneWallet.setText(sb0);
        TextView tvDeviceOneCoin = findViewById(R.id.tv_device_one_coin);
        SpannableStringBuilder sb1 = new SpannableStringBuilder("现金豆:  " + d1.getCoin());
        // The colon sits at index 3, so from index 4 the padding and coin count are colored and
        // drawn 1.7 times larger.
        sb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_FE981C)), 4, sb1.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        sb1.setSpan(new RelativeSizeSpan(1.7f), 4, sb1.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        tvDeviceOneCoin.setText(sb1);
        TextView tvDeviceOneRate = findViewById(R.id.tv_device_one_rate);
        // Coins convert at 10000 per unit, shown to two decimals in the default locale; for
        // example, 12345 gives 约1.23元. A count of zero or below shows a plain 0元.
        if (d1.getCoin() > 0) {
            tvDeviceOneRate.setText("约" + String.format("%.2f", d1.getCoin() / 10000.0) + "元");
        } else {
            tvDeviceOneRate.setText("0元");
        }
        TextView tvDeviceOneCoupon = findViewById(R.id.tv_device_one_coupon);
        // A coupon amount of zero or below shows a placeholder word instead of an amount.
        SpannableStringBuilder s2 = new SpannableStringBuilder("红包券:  " + (d1.getCouponMoney() > 0 ? d1.getCouponMoney() + "元" : "无"));
        s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_434343)), 4, s2.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        tvDeviceOneCoupon.setText(s2);

        // The second card repeats the first card's formatting for entry 1.
        CheckManyUserDto.UserMessageDtos d2 = devices.get(1);
        TextView tvDeviceTwo = findViewById(R.id.tv_device_two);
        tvDeviceTwo.setText(TextUtils.isEmpty(d2.getMobileName()) ? "未知设备" : d2.getMobileName());
        TextView tvDeviceTwoWallet = findViewById(R.id.tv_device_two_wallet);
        SpannableStringBuilder sb3 = new SpannableStringBuilder("钱   包:  " + d2.getRemain() + "元");
        sb3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_434343)), 6, sb3.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        tvDeviceTwoWallet.setText(sb3);
        TextView tvDeviceTwoCoin = findViewById(R.id.tv_device_two_coin);
        SpannableStringBuilder sb4 = new SpannableStringBuilder("现金豆:  " + d2.getCoin());
        sb4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_FE981C)), 4, sb4.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        sb4.setSpan(new RelativeSizeSpan(1.7f), 4, sb4.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        tvDeviceTwoCoin.setText(sb4);
        TextView tvDeviceTwoRate = findViewById(R.id.tv_device_two_rate);
        if (d2.getCoin() > 0) {
            tvDeviceTwoRate.setText("约" + String.format("%.2f", d2.getCoin() / 10000.0) + "元");
        } else {
            tvDeviceTwoRate.setText("0元");
        }
        TextView tvDeviceTwoCoupon = findViewById(R.id.tv_device_two_coupon);
        SpannableStringBuilder s5 = new SpannableStringBuilder("红包券:  " + (d2.getCouponMoney() > 0 ? d2.getCouponMoney() + "元" : "无"));
        s5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_434343)), 4, s5.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        tvDeviceTwoCoupon.setText(s5);

        RelativeLayout rlOne = findViewById(R.id.rl_one);
        // Card one starts selected so that the UI agrees with selectedDevice = 0.
        rlOne.setSelected(true);
        RelativeLayout rlTwo = findViewById(R.id.rl_two);
        // The two listeners keep exactly one card selected and keep selectedDevice in step with
        // it.
        rlOne.setOnClickListener(v -> {
            rlOne.setSelected(true);
            rlTwo.setSelected(false);
            selectedDevice = 0;
        });
        rlTwo.setOnClickListener(v -> {
            rlOne.setSelected(false);
            rlTwo.setSelected(true);
            selectedDevice = 1;
        });
    }

    public void onConfirm(View view) {
        // Sends the chosen entry's token together with the WeChat openid; replies sent to
        // myHandler are handled in MyHandler.
        loginNetController.selectUser(devices.get(selectedDevice).getToken(), wxOpenid);
    }

    static class MyHandler extends Handler {
        private SoftReference<SelectDeviceActivity> reference;

        public MyHandler(SelectDeviceActivity activity) {
            this.reference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            SelectDeviceActivity activity = reference.get();

            // Besides a cleared reference, this also drops messages after destruction, so a late
            // reply cannot toast from or finish a destroyed screen.
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            // On 1021, RESULT_OK is set here; LoginActivity then finishes with its own RESULT_OK.
            // On 1020, msg.obj is shown as a String. Other codes are ignored.
            if (msg.what == 1021) {
                Toast.makeText(activity.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                activity.setResult(RESULT_OK);
                activity.finish();
            } else if (msg.what == 1020) {
                Toast.makeText(activity.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
