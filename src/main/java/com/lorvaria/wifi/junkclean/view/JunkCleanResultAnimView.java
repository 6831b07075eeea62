/*
 * Plays a full-screen result animation on a white background: two planets, a UFO and a stream of
 * "junk" drawables that fly from the bottom edge toward the centre. The drawables are loaded into
 * mJunks by a loader thread, picked by a generator thread and drawn by dispatchDraw, and every
 * access to the list goes through a lock on mJunks. The enter animation starts on the first draw
 * after layout, and the exit animation runs only once both the 3000 ms enter timer and onIssueEnd
 * have happened, in either order. After the exit, the owning layout's fly-up and scroll fractions
 * fade and shrink the scene.
 */
package com.lorvaria.wifi.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimDrawable;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.anim.BaseResultAnimView;
import com.lorvaria.wifi.anim.UFODrawable;
import com.lorvaria.wifi.boost.view.BoostResultTextAnimView2;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Random;

import com.nostra13.universalimageloader.core.ImageLoader;

public class JunkCleanResultAnimView extends BaseResultAnimView {

	/**
	 * mPlanet4 and mPlanet6 stay null until the exit slide of mPlanet2 ends, which is why
	 * dispatchDraw null-checks them.
	 */
	private AnimDrawable mPlanet1, mPlanet2, mPlanet4, mPlanet6;
	private AnimDrawable mBG;
	/**
	 * Two-sided handshake: whichever of the 3000 ms timer and onIssueEnd runs first only sets this
	 * flag, and the one that runs second calls startAnimationExit.
	 */
	private boolean isCanStartExitAnimNow = false;
	// UFO
	private UFODrawable mUFO;

	// 空间碎片
	private ArrayList<AnimDrawable> mJunks = new ArrayList<AnimDrawable>();

	/**
	 * Written from the UI thread and read by the generator thread. The loop stops only after it
	 * next checks the flag.
	 */
	private volatile boolean isProduceRandomJunk = true;
	
	/**
	 * Created with the no-argument Handler, so it posts to the looper of the thread that builds
	 * the view; it carries the 3000 ms enter timer, and cleanUp clears it.
	 */
	private Handler mLocalHandler = new Handler();
	
	/**
	 * The generator thread posts each junk flight here, so its animators are built and started on
	 * the view's thread.
	 */
	Handler mViewThreadHandler = new Handler();

	private BoostResultTextAnimView2 mText;
	
	public JunkCleanResultAnimView(Context context) {
		this(context, null);
	}

	public JunkCleanResultAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JunkCleanResultAnimView(Context context, AttributeSet attrs,
           int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void init() {
		setBackgroundColor(Color.WHITE);
		mPlanet1 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet3);
		mPlanet2 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet6);
		mBG = new AnimDrawable(getContext(), R.drawable.junk_clean_anim_bg);
		mUFO = new UFODrawable(getContext(), R.drawable.junk_clean_result_ufo);
		
		// Inflated with no parent, so the layout params built on the next line are applied in
		// addView instead.
		mCommonActionBar = (CommonActionBar) LayoutInflater.from(getContext()).inflate(R.layout.common_actionbar_layout, null);
		mCommonActionBar.setTitle(getContext().getString(R.string.junk_clean_back));
		mCommonActionBar.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.junk_clean_action_bar_height));
		mCommonActionBar.setBackButtonOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The back button tells the manager first and then closes the result view, before
				// the click is tracked.
				AnimateManager manager = AnimateManager.getInstance(getContext());
				manager.notifyBackBtn();
				AnimateManager.closeJunckCleanResultView(getContext());
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		addView(mCommonActionBar, layoutParams);

		mText = (BoostResultTextAnimView2) LayoutInflater.from(getContext()).inflate(R.layout.text_anim_layout_boost2, null);
		addView(mText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void cleanUp() {
		// Clearing isProduceRandomJunk stops the generator loop at its next check and hides junk
		// at once. Removing callbacks drops a pending enter timer and any queued junk flights.
		isValidating = false;
		isProduceRandomJunk = false;
		mLocalHandler.removeCallbacksAndMessages(null);
		mViewThreadHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The start is deferred until layout gives a non-zero width, because the UFO path and
		// planet positions use the measured size; until then nothing is drawn.
		if (!isInitAnim && getWidth() != 0) {
			startAnimationEnter();
		}

		if (!isInitAnim) {
			return;
		}

		if (mBG != null)
			mBG.draw(canvas);
		if (mPlanet1 != null)
			mPlanet1.draw(canvas);
		if (mPlanet2 != null)
			mPlanet2.draw(canvas);

		if (mPlanet4 != null) {
			mPlanet4.draw(canvas);
		}

		if (mPlanet6 != null) {
			mPlanet6.draw(canvas);
		}

		// Drawn under the lock because the loader thread may still be appending. Junk is skipped
		// entirely once generation stops, so the exit hides every flight mid-air.
		synchronized (mJunks) {
			if (mJunks.size() > 0 && isProduceRandomJunk) {
				for (int index = 0; index < mJunks.size(); ++index) {
					AnimDrawable line = mJunks.get(index);
					if (line.isNeedDraw())
						line.draw(canvas);
				}
			}
		}

		if (mUFO != null)
			mUFO.draw(canvas);
		
		// Child views (action bar and text) are drawn after the drawables, so they appear on top
		// of them.
		super.dispatchDraw(canvas);
		
		// Requesting a redraw on every frame keeps the drawables' animations visible without each
		// animator invalidating the view.
		invalidate();
	}

	@Override
	public void startAnimationEnter() {
		isInitAnim = true;
		mUFO.startEnterAnim(getWidth(), getHeight());
		mUFO.startAnim(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mUFO.removeListenerAdapter(this);
			}
		});
		// The timer also reports onStartAnimEnd, which the owning layout uses to issue the end if
		// cleaning is already done.
		mLocalHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isCanStartExitAnimNow) {
					startAnimationExit();
				} else {
					isCanStartExitAnimNow = true;
				}
				if (mAnimListener != null) {
					mAnimListener.onStartAnimEnd();
				}
			}
		}, 3000);

		// Waits 1500 ms, then fires bursts of five produceRandomJunk calls spaced 0–50 ms apart,
		// followed by a 100–600 ms pause; for example, nextFloat 0.5 gives a 350 ms pause. An
		// interrupt ends the thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Random random = new Random();
				try {
					// 延时生成空间碎片
					Thread.sleep(1500);
					while (isProduceRandomJunk) {
						produceRandomJunk();
						Thread.sleep((long) (random.nextFloat() * 50));
						produceRandomJunk();
						Thread.sleep((long) (random.nextFloat() * 50));
						produceRandomJunk();
						Thread.sleep((long) (random.nextFloat() * 50));
						produceRandomJunk();
						Thread.sleep((long) (random.nextFloat() * 50));
						produceRandomJunk();
						Thread.sleep((long) (random.nextFloat() * 500 + 100));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Planet1 hangs 20% off the top-left corner. Planet2 shows 60% of its width at the right,
		// 15% down; with a width of 1080 and an intrinsic width of 300, x = 1080 − 180 = 900. The
		// exit slides start from these same coordinates.
		mPlanet1.setPosition(-mPlanet1.getIntrinsicWidth() * 0.2f, -mPlanet1.getIntrinsicHeight() * 0.2f);
		mPlanet2.setPosition(getMeasuredWidth() - mPlanet2.getIntrinsicWidth() * 0.6f, getMeasuredHeight() * 0.15f);
	}

	@Override
	public void startAnimationExit() {
		isProduceRandomJunk = false;

		// Over 200 ms, planet1 slides fully off the top-left, and planet2 slides fully off the
		// right while rising from 15% to 10% of the height.
		mPlanet1.play(mPlanet1.getTranslateAnim(-mPlanet1.getIntrinsicWidth() * 0.2f, -mPlanet1.getIntrinsicWidth(), -mPlanet1.getIntrinsicHeight() * 0.2f, -mPlanet1.getIntrinsicHeight(), 200));
		mPlanet1.startAnim();
		mPlanet2.play(mPlanet2.getTranslateAnim(getMeasuredWidth() - mPlanet2.getIntrinsicWidth() * 0.60f, getMeasuredWidth(), getMeasuredHeight() * 0.15f, getMeasuredHeight() * 0.10f, 200));
		// When planet2's slide ends, the listener hears onAnimEnd and two new planets slide in.
		// Planet4 ends with 75% of its width and half its height showing at the top-left, and
		// planet6 ends half visible at the bottom-right.
		mPlanet2.startAnim(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimListener != null) {
					mAnimListener.onAnimEnd();
				}

				mPlanet4 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet4);
				mPlanet6 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet6);

				mPlanet4.play(mPlanet4.getTranslateAnim(-mPlanet4.getIntrinsicWidth(), -mPlanet4.getIntrinsicWidth() * 0.25f, -mPlanet4.getIntrinsicHeight(), -mPlanet4.getIntrinsicHeight() * 0.5f, 200));
				mPlanet4.startAnim();
				mPlanet6.play(mPlanet6.getTranslateAnim(getMeasuredWidth(), getMeasuredWidth() - mPlanet6.getIntrinsicWidth() * 0.5f, getMeasuredHeight(), getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f, 200));
				mPlanet6.startAnim();
			}
		});
		// Running UFO animations are cleared before the exit path begins.
		mUFO.cleanAnim();
		mUFO.startExitAnim1(getWidth(), getHeight());
		mText.showTextAnim();
		final ValueAnimator bgAnim = ValueAnimator.ofFloat(0f, 1.0f);
		bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		bgAnim.setDuration(500);
		bgAnim.start();
	}

	/**
	 * 初始化应用的图标
	 */
	private void initJunkAppInfo(final ArrayList<String> pkgList) {
		// Loads icons on a background thread because loadImageSync blocks. Packages are drawn at
		// random without repeats and removed from the caller's list. Icon loading stops at ten
		// entries or an empty list, and three fixed junk drawables are then appended.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Random random = new Random();
				while (pkgList.size() > 0 && mJunks.size() < 10) {
					final String pkgName = pkgList.remove(random.nextInt(pkgList.size()));
					String uri = CleanerImageUtils.getAppImageUri(pkgName);
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
					final BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
					final AnimDrawable junk = new AnimDrawable(getContext(), bd);
					synchronized (mJunks) {
						mJunks.add(junk);
					}
				}
				synchronized (mJunks) {
					mJunks.add(new AnimDrawable(getContext(), R.drawable.junk_clean_anim_1));
					mJunks.add(new AnimDrawable(getContext(), R.drawable.junk_clean_anim_2));
					mJunks.add(new AnimDrawable(getContext(), R.drawable.junk_clean_anim_3));
				}
			}
		}).start();
	}

	/**
	 * 生成应用的垃圾碎片
	 */
	private void produceRandomJunk() {
		// Picks a random entry and returns without effect if it is already in flight (isNeedDraw),
		// so one drawable never runs two flights at once.
		final Random random = new Random();
		final AnimDrawable animDrawable;
		synchronized (mJunks) {
			if (mJunks.size() == 0) {
				return;
			}
			animDrawable = mJunks.get(random.nextInt(mJunks.size()));
		}
		if (animDrawable.isNeedDraw()) {
			return;
		}
		mViewThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flight lasts 300–600 ms and runs from a random x on the bottom edge to a
				// horizontally centred spot at 40% of the height. It shrinks to 0.3 scale and
				// fades to 30% alpha. With a width of 1080 and an intrinsic width of 100, the
				// target x is 540 − 50 = 490.
				int duration = (int) (random.nextFloat() * 300 + 300);
				animDrawable.cleanAnim();
				ValueAnimator scaleAnim = animDrawable.getScaleAnimator(1f, 0.3f, duration);
				ValueAnimator translateAnim = animDrawable.getTranslateAnim(getMeasuredWidth() * random.nextFloat(), getMeasuredWidth() / 2f - animDrawable.getIntrinsicWidth() / 2f, getMeasuredHeight(), getMeasuredHeight() * 0.4f, duration);
				ValueAnimator alphaAnim = animDrawable.getAlphaAnimator(255f, 255f * 0.3f, duration);
				animDrawable.playTogether(translateAnim, scaleAnim, alphaAnim);
				animDrawable.startAnim(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						// isNeedDraw stays true only during the flight, so dispatchDraw shows it
						// and produceRandomJunk skips it. Resetting it at the end makes the
						// drawable eligible again.
						animDrawable.setNeedDraw(true);
					};

					@Override
					public void onAnimationEnd(Animator animation) {
						animDrawable.setNeedDraw(false);
					}
				});
			}
		});
	}

	@Override
	public void onADLayoutFlyUp(float fraction) {
		// As the fraction goes from 0 to 1, planet4 shrinks to 75% and planet6 to about 65%, and
		// planet6 rises from its resting y to 0. Planet4, planet6 and the background fade from 255
		// to 76.5; at 0.5 the alpha is (int) 165.75 = 165.
		mPlanet4.setScale(1.0f + (-0.25f) * fraction);
		mPlanet6.setScale(1.0f + (-0.35000002f) * fraction);
		mPlanet6.setPosition(getMeasuredWidth() - mPlanet6.getIntrinsicWidth() * 0.5f, (getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f) + (-(getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f) * fraction));

		mPlanet4.setAlpha((int) (255 - 178.5f * fraction));
		mPlanet6.setAlpha((int) (255 - 178.5f * fraction));
		mBG.setAlpha((int) (255 - 178.5f * fraction));

		mText.textFlyUpAnim(fraction);
	}

	@Override
	public void onADLayoutScroll(float fraction) {
		mText.textScrollUpAnim(fraction);

		// Continues the fade from 76.5, where fly-up ends, down to 0 at a fraction of 1.
		mPlanet4.setAlpha((int) (76.5f - 76.5f * fraction));
		mPlanet6.setAlpha((int) (76.5f - 76.5f * fraction));
		mBG.setAlpha((int) (76.5f - 76.5f * fraction));
	}

	@Override
	public void onIssueEnd() {
		// The other side of the handshake with the 3000 ms timer.
		if (isCanStartExitAnimNow) {
			startAnimationExit();
		} else {
			isCanStartExitAnimNow = true;
		}
	}

	@Override
	public void initData(ArrayList<String>  pkgList, long size) {
		// The byte count becomes a number-and-unit pair shown as two text parts.
		String[] arr = FileUtil.computeFileSizeAndUnit(size, 1);
		mText.setText(arr[0], arr[1]);
		mText.setText1(R.string.junk_clean_clean_string);
		initJunkAppInfo(pkgList);
	}
}
