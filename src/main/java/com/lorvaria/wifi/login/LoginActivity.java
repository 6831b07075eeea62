/*
 * Runs the WeChat sign-in screen. It checks that the WeChat client is installed, then authorizes
 * through WeixinAuthorizeActivity. It hands the returned openid, uid, avatar URL and name to
 * LoginNetController and separately asks the main route service to bind the WeChat account.
 * Replies arrive as Messages on MyHandler, which finishes the screen with RESULT_OK, shows an
 * error text, or opens SelectDeviceActivity. That screen's RESULT_OK for request 1001 is passed on
 * through onActivityResult, so the caller sees one success result either way.
 */
package com.lorvaria.wifi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.veltatro.base.activity.BaseActivity;
import com.lorvaria.wifi.R;
import com.lorvaria.wifi.account.weixin.WeixinAuthorizeActivity;
import com.lorvaria.wifi.account.weixin.WeixinLoginBean;
import com.lorvaria.wifi.account.weixin.WeixinLoginCallback;
import com.lorvaria.wifi.router.RouteServiceManager;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StatusBarHelper;

public class LoginActivity extends BaseActivity {

    /**
     * Created before loginNetController, because the controller receives this handler in its
     * constructor.
     */
    private MyHandler myHandler;
    private LoginNetController loginNetController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        StatusBarHelper.setup(LoginActivity.this, null);
        myHandler = new MyHandler(this);
        loginNetController = new LoginNetController(this, myHandler);

        SensorDataUtils.trackEventPageView("登录");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1001 equals SelectDeviceActivity.REQUEST_CODE_SELECT_USER, so a successful selection
        // there closes this screen too and forwards RESULT_OK; any other result leaves it open.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The system back press and the toolbar back button record the same analytics click.
        SensorDataUtils.trackAPPClicked("登录", "退出登录页");
    }

    public void onBackClick(View view) {
        finish();

        SensorDataUtils.trackAPPClicked("登录", "退出登录页");
    }

    public void weChatLogin(View view) {

        SensorDataUtils.trackAPPClicked("登录", "微信登录");

        // Returns after a toast when WeChat is missing, so authorization never starts.
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            ToastUtils.showShort(R.string.toast_platform_not_install);
            return;
        }

        WeixinAuthorizeActivity.authorize(this, new WeixinLoginCallback() {
            @Override
            public void onComplete(WeixinLoginBean weixinLoginBean) {

                loginNetController.login(weixinLoginBean.openid, weixinLoginBean.uid, weixinLoginBean.iconUrl, weixinLoginBean.name);

                // The bind request is independent of the login call above: its callbacks are empty
                // and any thrown exception is only printed, so a bind failure cannot interrupt the
                // login flow.
                try {
                    RouteServiceManager.getInstance().getMainService().bindWeixin(weixinLoginBean, s -> {
                    }, throwable -> {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShort(getString(R.string.toast_wechat_authorization_fail));

                JSONObject argForSensorsData = new JSONObject();
                try {
                    argForSensorsData.put("msg", msg);
                    argForSensorsData.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the activity through a SoftReference so pending messages do not keep a closed screen
     * reachable; a cleared reference drops the message.
     */
    static class MyHandler extends Handler {
        private SoftReference<LoginActivity> reference;

        public MyHandler(LoginActivity activity) {
            this.reference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LoginActivity loginActivity = reference.get();

            if (loginActivity == null) {
                return;
            }

            // Code 1024 opens device selection with msg.obj as a SelectDeviceBean, 1023 toasts and
            // finishes with RESULT_OK, and 1022 toasts msg.obj as a String; other codes are
            // ignored.
            if (msg.what == 1024) {
                SelectDeviceActivity.goToSelectDevice(loginActivity, (SelectDeviceBean) msg.obj);
            } else if (msg.what == 1023) {

                Toast.makeText(loginActivity.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                loginActivity.setResult(RESULT_OK);
                loginActivity.finish();

            } else if (msg.what == 1022) {
                Toast.makeText(loginActivity.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
