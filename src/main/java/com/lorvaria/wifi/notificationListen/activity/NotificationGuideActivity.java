/*
 * Plays an introductory animation for the notification-listener feature, then sends the user
 * either to the message box or to the system listener settings. onCreate lays out the screen and
 * posts a 500 ms delayed handler message that runs initAnimation. initAnimation records the window
 * positions of three rows and their target icons, then starts a chain of five animations, each
 * launched from the previous one's end callback. When the listener grant exists at start, the
 * manage button is shown at once; otherwise it slides in after the chain, if the grant is still
 * missing. onActivityResult handles returns from the permission screen and the system settings,
 * and moves on once the grant is present.
 */
package com.lorvaria.wifi.notificationListen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.activity.BaseActivity;
import com.lorvaria.wifi.main.GuideWindowActivity;
import com.lorvaria.wifi.main.PermissionActivity;
import com.lorvaria.wifi.notificationListen.NotificationListenManger;
import com.lorvaria.wifi.notificationListen.utils.NotificationManagerUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppStateTracker;
import unnamed.StatusBarHelper;

public class NotificationGuideActivity extends BaseActivity {

	/**
	 * Request id returned by PermissionActivity.toOpenPermission. It stays null unless the
	 * need_permission extra is true and the 600 ms post has run, and it is handed back in
	 * onActivityResult for request code 1000.
	 */
	private Integer mSinglePermissionId;
	private TextView tv_tips;
	private LinearLayout ll_anim_main;

	/**
	 * Its click handler is attached only through setManageClick, either from initView or after the
	 * slide-in of startManageVisible.
	 */
	private View manage;

	/**
	 * Row that startAnimation2 squashes vertically and moves onto its icon. The four floats below
	 * hold the window x and y of this row and of the icon view, captured once in initAnimation.
	 */
	private LinearLayout ll_anim_twitter;
	private float ll_twitter_rx;
	private float ll_twitter_ry;
	private float twitter_rx;
	private float twitter_ry;
	private View twitter;

	/**
	 * Row moved by startAnimation4, the last of the three rows. Its floats follow the same
	 * row-then-icon layout as the group above.
	 */
	private LinearLayout ll_anim_gallery;
	private float ll_gallery_rx;
	private float ll_gallery_ry;
	private float gallery_rx;
	private float gallery_ry;
	private View gallery;

	/**
	 * Row moved by startAnimation3, between the other two. Its floats follow the same
	 * row-then-icon layout.
	 */
	private LinearLayout ll_anim_facebook;
	private float ll_facebook_rx;
	private float ll_facebook_ry;
	private float facebook_rx;
	private float facebook_ry;
	private View facebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_guide);

		StatusBarHelper.setup(this, null);

		initView();

		// Deferring the animation gives layout time to run, because initAnimation reads window
		// positions that reflect only laid-out views.
		handler.sendEmptyMessageDelayed(0, 500);

		SensorDataUtils.trackEventPageView("通知栏管理");

		// With need_permission true, the permission screen opens 600 ms later with request code
		// 1000, and its result is handled in onActivityResult.
		if (getIntent().hasExtra("need_permission") && getIntent().getBooleanExtra("need_permission", false)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mSinglePermissionId = PermissionActivity.toOpenPermission(NotificationGuideActivity.this, 1000);
				}
			}, 600);
		}
	}

	/**
	 * Any message on this handler starts initAnimation, whatever its what value; only the delayed
	 * empty message from onCreate is sent here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initAnimation();
		}
	};

	private void initView() {
		// 返回
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		tv_tips = (TextView) findViewById(R.id.tv_tips);

		ll_anim_main = (LinearLayout) findViewById(R.id.ll_anim_main);

		manage = findViewById(R.id.btn_manage);
		// With the listener grant already present, the button is usable at once. Otherwise it
		// keeps its layout visibility until startManageVisible reveals it.
		if (NotificationManagerUtils.isEnabled(getApplicationContext())) {
			manage.setVisibility(View.VISIBLE);
			setManageClick();
		}
	}

	/**
	 * Each row's offset is later computed as icon position minus row position. For example, a row
	 * at (40, 300) and an icon at (200, 120) give translations of 160 and -180 pixels.
	 */
	private void initAnimation() {
		ll_anim_twitter = (LinearLayout) findViewById(R.id.ll_anim_twitter);
		int[] ll_twitter_loc = new int[2];
		ll_anim_twitter.getLocationInWindow(ll_twitter_loc);
		ll_twitter_rx = ll_twitter_loc[0];
		ll_twitter_ry = ll_twitter_loc[1];

		twitter = findViewById(R.id.ic_twitter);
		int[] twitter_loc = new int[2];
		twitter.getLocationInWindow(twitter_loc);
		twitter_rx = twitter_loc[0];
		twitter_ry = twitter_loc[1];

		ll_anim_gallery = (LinearLayout) findViewById(R.id.ll_anim_gallery);
		int[] ll_gallery_loc = new int[2];
		ll_anim_gallery.getLocationInWindow(ll_gallery_loc);
		ll_gallery_rx = ll_gallery_loc[0];
		ll_gallery_ry = ll_gallery_loc[1];

		gallery = findViewById(R.id.ic_gallery);
		int[] gallery_loc = new int[2];
		gallery.getLocationInWindow(gallery_loc);
		gallery_rx = gallery_loc[0];
		gallery_ry = gallery_loc[1];

		ll_anim_facebook = (LinearLayout) findViewById(R.id.ll_anim_facebook);
		int[] ll_facebook_loc = new int[2];
		ll_anim_facebook.getLocationInWindow(ll_facebook_loc);
		ll_facebook_rx = ll_facebook_loc[0];
		ll_facebook_ry = ll_facebook_loc[1];

		facebook = findViewById(R.id.ic_facebook);
		int[] facebook_loc = new int[2];
		facebook.getLocationInWindow(facebook_loc);
		facebook_rx = facebook_loc[0];
		facebook_ry = facebook_loc[1];

		startAnimation1();
	}

	private void startAnimation1() {
		ObjectAnimator scaleXAnimator = new ObjectAnimator();
		// The main panel grows to 110% over 500 ms; startAnimation5 shrinks it back from 1.1 to 1.
		scaleXAnimator = ObjectAnimator.ofFloat(ll_anim_main, "scaleX", 1.0f, 1.1f);
		ObjectAnimator scaleYAnimator = new ObjectAnimator();
		scaleYAnimator = ObjectAnimator.ofFloat(ll_anim_main, "scaleY", 1.0f, 1.1f);

		AnimatorSet scaleAnimator = new AnimatorSet();
		scaleAnimator.play(scaleXAnimator).with(scaleYAnimator);
		scaleAnimator.setDuration(500);
		scaleAnimator.start();

		// The end callback fires only after the 500 ms run, so attaching the listener after
		// start() still continues the chain.
		scaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				startAnimation2();
			}
		});
	}

	private void startAnimation2() {
		ObjectAnimator scaleYAnimator = new ObjectAnimator();
		// Collapsing scaleY to 0 while moving by the icon offset makes the row appear to fly into
		// its icon.
		scaleYAnimator = ObjectAnimator.ofFloat(ll_anim_twitter, "scaleY", 1.0f, 0f);
		ObjectAnimator translationXAnimator = new ObjectAnimator();
		translationXAnimator = ObjectAnimator.ofFloat(ll_anim_twitter, "translationX", 0f, twitter_rx - ll_twitter_rx);
		ObjectAnimator translationYAnimator = new ObjectAnimator();
		translationYAnimator = ObjectAnimator.ofFloat(ll_anim_twitter, "translationY", 0f, twitter_ry - ll_twitter_ry);

		AnimatorSet scaleAnimator = new AnimatorSet();
		scaleAnimator.play(scaleYAnimator).with(translationXAnimator).with(translationYAnimator);
		scaleAnimator.setDuration(500);
		scaleAnimator.start();

		scaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// The icon is revealed only once the row has arrived, then the next row starts.
				twitter.setVisibility(View.VISIBLE);

				startAnimation3();
			}
		});
	}

	private void startAnimation3() {
		ObjectAnimator scaleYAnimator = new ObjectAnimator();
		// Same fly-in as startAnimation2, applied to the second row and its icon.
		scaleYAnimator = ObjectAnimator.ofFloat(ll_anim_facebook, "scaleY", 1.0f, 0f);
		ObjectAnimator translationXAnimator = new ObjectAnimator();
		translationXAnimator = ObjectAnimator.ofFloat(ll_anim_facebook, "translationX", 0f, facebook_rx - ll_facebook_rx);
		ObjectAnimator translationYAnimator = new ObjectAnimator();
		translationYAnimator = ObjectAnimator.ofFloat(ll_anim_facebook, "translationY", 0f, facebook_ry - ll_facebook_ry);

		AnimatorSet scaleAnimator = new AnimatorSet();
		scaleAnimator.play(scaleYAnimator).with(translationXAnimator).with(translationYAnimator);
		scaleAnimator.setDuration(500);
		scaleAnimator.start();

		scaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				facebook.setVisibility(View.VISIBLE);

				startAnimation4();
			}
		});
	}

	private void startAnimation4() {
		ObjectAnimator scaleYAnimator = new ObjectAnimator();
		// Same fly-in again for the third row; its end starts the closing step.
		scaleYAnimator = ObjectAnimator.ofFloat(ll_anim_gallery, "scaleY", 1.0f, 0f);
		ObjectAnimator translationXAnimator = new ObjectAnimator();
		translationXAnimator = ObjectAnimator.ofFloat(ll_anim_gallery, "translationX", 0f, gallery_rx - ll_gallery_rx);
		ObjectAnimator translationYAnimator = new ObjectAnimator();
		translationYAnimator = ObjectAnimator.ofFloat(ll_anim_gallery, "translationY", 0f, gallery_ry - ll_gallery_ry);

		AnimatorSet scaleAnimator = new AnimatorSet();
		scaleAnimator.play(scaleYAnimator).with(translationXAnimator).with(translationYAnimator);
		scaleAnimator.setDuration(500);
		scaleAnimator.start();

		scaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				gallery.setVisibility(View.VISIBLE);

				startAnimation5();
			}
		});
	}

	private void startAnimation5() {
		ObjectAnimator scaleXAnimator = new ObjectAnimator();
		scaleXAnimator = ObjectAnimator.ofFloat(ll_anim_main, "scaleX", 1.1f, 1f);
		ObjectAnimator scaleYAnimator = new ObjectAnimator();
		scaleYAnimator = ObjectAnimator.ofFloat(ll_anim_main, "scaleY", 1.1f, 1f);

		ObjectAnimator textAnimator = new ObjectAnimator();
		textAnimator = ObjectAnimator.ofFloat(tv_tips, "alpha", 0f, 1f);
		textAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				// Made visible as the fade begins at alpha 0, so the tip does not flash at full
				// opacity first.
				tv_tips.setVisibility(View.VISIBLE);
			}
		});

		AnimatorSet scaleAnimator = new AnimatorSet();
		// after(textAnimator) runs the text fade-in first, then the panel shrinks back.
		// setDuration(500) applies to each child, so the whole set takes about 1000 ms.
		scaleAnimator.play(scaleXAnimator).with(scaleYAnimator).after(textAnimator);
		scaleAnimator.setDuration(500);
		scaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// The grant is checked again at the end of the chain; the button slides in only
				// when it is still missing.
				if (!NotificationManagerUtils.isEnabled(getApplicationContext())) {
					startManageVisible();
				}
			}
		});
		scaleAnimator.start();
	}

	private void startManageVisible() {
		ObjectAnimator translationXAnimator = new ObjectAnimator();
		translationXAnimator = ObjectAnimator.ofFloat(manage, "translationX", 0f, 0f);

		ObjectAnimator translationYAnimator = new ObjectAnimator();
		// The button starts one button-height below its place and slides up. getHeight() is read
		// at call time, long after layout has run.
		translationYAnimator = ObjectAnimator.ofFloat(manage, "translationY", manage.getHeight(), 0f);

		translationYAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				// Shown only when the slide starts, so the button is not seen resting in place
				// before it moves.
				manage.setVisibility(View.VISIBLE);
			}
		});

		AnimatorSet translationAnimator = new AnimatorSet();
		translationAnimator.play(translationXAnimator).with(translationYAnimator);
		translationAnimator.setDuration(500);
		translationAnimator.start();

		translationAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// Click handling is attached only after the slide finishes, so taps during the
				// slide do nothing.
				setManageClick();
			}
		});
	}

	private void setManageClick() {
		// manage is assigned in initView, which runs before any path that calls this.
		if (manage != null) {
			manage.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Opens the message box when the system grant is present; without it the user
					// is sent to the system settings instead.
					if (NotificationManagerUtils.isEnabled(getApplicationContext())) {
						// Starts listening and opens the message box, finishing this screen so
						// back does not return here.
						NotificationListenManger.getInstance(getApplicationContext()).startListen();
						startActivity(new Intent(getApplicationContext(), NotificationMessageBoxActivity.class));
						finish();
						JSONObject object = new JSONObject();
						try {
							object.put("app_blocked_permission", "已授权");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SensorDataUtils.trackEvent("notification_manage_apply", object);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					} else {
						SensorDataUtils.trackAPPClicked("通知栏管理", "立即管理");
						JSONObject object = new JSONObject();
						try {
							object.put("app_blocked_permission", "未授权");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SensorDataUtils.trackEvent("notification_manage_apply", object);

						try {
							// Opens the system notification-listener settings with request code 0;
							// the return lands in onActivityResult, whose grant check decides
							// whether to move on. If no activity handles the action, the exception
							// is swallowed and only the guide window below opens.
							Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
							startActivityForResult(intent, 0);
						} catch (ActivityNotFoundException e) {
						}

						// The guide window is started right after the settings screen, within the
						// same click.
						Intent intent = new Intent(NotificationGuideActivity.this, GuideWindowActivity.class);
						startActivity(intent);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from any launched screen marks the app as in the foreground before further
		// handling.
		AppStateTracker.setInForeground(true);

		// Only the permission request from onCreate uses code 1000. A successful result that
		// carries data is passed on together with the stored request id.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			if (data != null) {
				PermissionActivity.handlePermissionResult(this, mSinglePermissionId);
			}
		}

		// Runs for every request code, including the settings return with code 0. Once the grant
		// exists, the default app infos are refreshed and the settings screen opens, finishing
		// this one.
		if (NotificationManagerUtils.isEnabled(getApplicationContext())) {
			NotificationListenManger.getInstance(getApplicationContext()).updateAppInfosInNeedListenWithDefault();
			startActivity(new Intent(getApplicationContext(), NotificationSettingActivity.class));
			finish();
		}
	}
}
