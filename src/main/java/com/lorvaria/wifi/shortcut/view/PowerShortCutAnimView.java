/*
 * Plays the power-saving shortcut animation: init places a background and a circular clip path,
 * then runs a rocket that shakes in place and flies off up and to the right. While the rocket
 * shakes, a background thread posts LineDrawable creation to mHandler, so mLines grows on the
 * handler's thread and is drawn and pruned in drawInClipPath. The shake's end clears isProduce,
 * which stops that thread.
 */
package com.lorvaria.wifi.shortcut.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimDrawable;
import com.lorvaria.wifi.anim.LineDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 省电快捷方式动画控件
 */
public class PowerShortCutAnimView extends BaseShortCutAnimView {

	private List<LineDrawable> mLines = new ArrayList<LineDrawable>();
	private LineDrawable mLine;
	private Handler mHandler = new Handler();

	public PowerShortCutAnimView(Context context, Rect boundRect) {
		super(context, boundRect);
	}

	public PowerShortCutAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PowerShortCutAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView(Rect boundRect) {
		super.initView(boundRect);
		// 初始化动画元素
		mRocket = new AnimDrawable(getContext(), R.drawable.short_cut_anim_rocket);
		mBG = new AnimDrawable(getContext(), R.drawable.short_cut_anim_bg1);
	}

	@Override
	protected void init() {
		// 初始化paint
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);

		isInit = true;
		// 设置bg位置
		float bgTop = getHeight() * 0.05f;
		// Centres the background horizontally, 5% of the view height down; the clip circle below
		// shares its centre and uses half its width as the radius.
		mBG.setPosition(getWidth() / 2 - mBG.getIntrinsicWidth() / 2f, bgTop);
		// 设置clippath为圆形
		mPath.addCircle(getWidth() / 2, mBG.getTransY() + (mBG.getIntrinsicHeight() / 2f), mBG.getIntrinsicWidth() / 2f, Path.Direction.CW);

		// 设置火箭动画
		float fromX = getWidth() / 2 - mRocket.getIntrinsicWidth() / 2f;
		float fromY = bgTop + mBG.getIntrinsicHeight() / 2f - mRocket.getIntrinsicHeight() / 2f;
		ValueAnimator reversAnim = mRocket.getTranslateAnim(fromX, fromX - 5, fromY, fromY - 5, 200);
		// Five repeats in REVERSE mode give six 200 ms legs, back and forth by 5 px, so about 1200
		// ms of shaking before the fly leg.
		reversAnim.setRepeatCount(5);
		reversAnim.setRepeatMode(ValueAnimator.REVERSE);
		// 抖动动画结束，停止生产线条
		reversAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isProduce = false;
			}
		});
		ValueAnimator flyAnim = mRocket.getTranslateAnim(fromX, fromX + mBG.getIntrinsicWidth(), fromY, fromY - mBG.getIntrinsicWidth(), 300);
		flyAnim.setInterpolator(new FastOutLinearInInterpolator());
		mRocket.playSequentially(reversAnim, flyAnim);
		mRocket.startAnim();

		// 开始随机生产线条
		new Thread() {
			@Override
			public void run() {
				Random random = new Random();
				// Each pass posts two lines, one built with true and one with false, each followed
				// by a 50 to 150 ms pause; the loop ends at the first check after the shake
				// listener clears isProduce.
				while (isProduce) {
					// 生产一条线条
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mLine = LineDrawable.prduceLineDrawable(getWidth(), getWidth(), true);
							mLines.add(mLine);
						}
					});

					// 随机间隔50~150ms
					try {
						sleep((long) (random.nextFloat() * 100 + 50));
					} catch (InterruptedException e) {}

					// 再生产一条线条
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mLine = LineDrawable.prduceLineDrawable(getWidth(), getWidth(), false);
							mLines.add(mLine);
						}
					});
					try {
						sleep((long) (random.nextFloat() * 100 + 50));
					} catch (InterruptedException e) {}
				}
			}
		}.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Requesting another draw after each one keeps lines and points moving without any other
		// trigger.
		invalidate();
	}

	@Override
	protected void drawInClipPath(Canvas canvas) {
		for (int i = 0; i < mLines.size(); i++) {
			LineDrawable line = mLines.get(i);
			line.draw(canvas);

			if (line.isEnd()) {
				mLines.remove(i);
				// Steps back after a removal so the item shifted into slot i is still drawn: with
				// [a, b, c] and b ended at i = 1, c moves to slot 1 and comes next.
				i--;
			}
		}
	}

	@Override
	protected void randomProduce() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Random random = new Random();
				final AnimDrawable point = new AnimDrawable(getContext(), R.drawable.short_cut_anim_ufo_point);
				mPoints.add(point);
				float minY = mBG.getIntrinsicHeight() + getWidth();
				// startY ranges from -width up to just under the background height; with width 400
				// and height 300, that is -400 to 300.
				float startY = -getWidth() + random.nextFloat() * minY;
				// Each point crosses from the right edge to x = 0 while dropping one view width,
				// over 800 to 1300 ms, and is drawn only between its start and end callbacks.
				ValueAnimator anim = point.getTranslateAnim(getWidth(), 0, startY, startY + getWidth(), (int) (random.nextFloat() * 500 + 800));
				point.play(anim);
				point.startAnim(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						point.setNeedDraw(true);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						point.setNeedDraw(false);
					}

				});

			}

		});
	}

}
