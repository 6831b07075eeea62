/*
 * Collects a feedback category, a message body and an optional contact, and sends them through
 * FeedbackNetController. onCreate builds the views first and then creates the controller, handing
 * it mUiHandler. That handler runs on the main looper, so its toasts and finish() can touch the
 * UI. A tap on the submit button goes through handleSubmit, which rejects an empty body before any
 * request is made. A message with what 2 closes the screen, while what 4 shows the error and
 * leaves the form open for another try.
 */
package com.lorvaria.wifi.setting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.setting.FeedbackNetController;
import com.lorvaria.wifi.setting.view.TabView;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private CommonActionBar               mActionBar;
    private TabView mTabView;
    private Button mBtnSubmit;
    private EditText mEdtContent;
    private EditText mEdtContact;
    private TextView mTvInputNum;

    /**
     * Labels are passed to TabView in this order, but handleSubmit sends mTabView.getCurrentTab()
     * rather than the label text.
     */
    private String[] mTabs = new String[]{
            "产品建议",
            "使用故障",
            "我要吐槽"
    };

    private FeedbackNetController mFeedbackNetController;

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread;
     * what codes other than 2 and 4 are ignored.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 提交成功
                case 2:
                    Toast.makeText(UserFeedbackActivity.this, "反馈提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // 提交失败，obj 为错误信息
                case 4:
                    String message = (String) msg.obj;
                    Toast.makeText(UserFeedbackActivity.this, message , Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        initView();
        // The controller gets this activity and mUiHandler, so any reply it delivers through the
        // handler is processed on the main thread.
        mFeedbackNetController = new FeedbackNetController(this, mUiHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        initActionBar();
        mTabView = (TabView) findViewById(R.id.tab_view);
        // Copied into a java.util.ArrayList, because Arrays.asList alone returns a fixed-size list
        // backed by mTabs.
        ArrayList<String> tabs = new ArrayList<>(Arrays.asList(mTabs));
        mTabView.setTabList(tabs);
        mEdtContent = (EditText) findViewById(R.id.edt_content);
        mEdtContact = (EditText) findViewById(R.id.edt_contact);
        mTvInputNum = (TextView) findViewById(R.id.tv_input_num);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so pasting or deleting also refreshes the counter; for
                // example, 12 characters shows "12/500".
                if (s != null) {
                    int length = s.length();
                    mTvInputNum.setText(length + "/500");
                }
            }
        });
    }

    private void initActionBar() {
        mActionBar = (CommonActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("用户反馈");
        // The activity itself listens to the back button, so onClick must handle R.id.back_button
        // as well as the submit button.
        mActionBar.setBackButtonOnClickListener(this);
    }

    private void handleSubmit() {
        String contact = mEdtContact.getText().toString();
        String content = mEdtContent.getText().toString();
        int currentTab = mTabView.getCurrentTab();
        // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text passes
        // this check and is submitted.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            contact = "";
        }
        // Nothing is returned here; the result arrives later as a message on mUiHandler.
        mFeedbackNetController.submitFeedback(contact, content, currentTab);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids other than these two fall through, but every click is still reported to the
        // analytics helper after the switch.
        switch (v.getId()) {
            case R.id.back_button :
                finish();
                break;
            case R.id.btn_submit:
                handleSubmit();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
