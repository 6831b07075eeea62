/*
 * Draws and sequences the boost result screen as custom canvas layers under an action bar and a
 * child text view. The first draw with a non-zero width calls startAnimationEnter, which flies the
 * rocket in, scrolls the star background and planets, and starts a background thread that keeps
 * posting streak lines until a stop flag is cleared. startAnimationExit runs only after both the
 * planet-6 entry animation and onIssueEnd have finished, whichever comes second. initData fills
 * the text view and loads up to ten app icons off the main thread; the streak thread then also
 * uses them. The onADLayout* callbacks map a 0–1 fraction onto planet scale, position and alpha as
 * a layout rises over the screen.
 */
package com.lorvaria.wifi.boost.view;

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
import com.lorvaria.wifi.anim.LineDrawable;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BoostResultAnimView extends BaseResultAnimView {
    private AnimDrawable mRocket;//火箭动画Drawable

    private AnimDrawable mPlanet4;//星球动画Drawable
    private AnimDrawable mPlanet5;//星球动画Drawable
    private AnimDrawable mPlanet6;//星球动画Drawable

    /**
     * Child view for the number, unit and progress text; inflated in init and driven by initData,
     * setProgress and the exit and fly-up callbacks.
     */
    private BoostResultTextAnimView mText;

    /** 动画当中的Line效果 **/
    private List<LineDrawable> mLines = new ArrayList<LineDrawable>();

    private TimerTask mValidateTask;
    private long mLastValidateTime;

    private AnimDrawable mLighting;
    private AnimDrawable mStarBG;

    /**
     * Set by the host; it is called before the view stops its streaks and closes itself, so the
     * host sees the click first.
     */
    private OnClickListener onBackClickListener;

    /**
     * Two-event gate for the exit animation: the first of planet-6's entry end and onIssueEnd sets
     * it true, and the second one calls startAnimationExit.
     */
    private boolean isCanStartExitAnimNow = false;

    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }


    public BoostResultAnimView(Context context) {
        this(context, null);
    }

    public BoostResultAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private AnimDrawable mBoostAnimLighting1;
    private AnimDrawable mBoostAnimLighting2;

    /**
     * Read by the background streak thread on each loop. It is set false in startAnimationExit,
     * on back and in cleanUp, so the thread keeps posting until one of these happens.
     */
    private volatile boolean isProduceRandomJunk = true;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view; the streak thread uses it so that mLines is changed there and not on the
     * background thread.
     */
    private Handler mLocalHandler = new Handler();
    /**
     * App icons filled by initJunkAppInfo on a worker thread, at most ten; read by the streak
     * thread once mInitedInfo is true.
     */
    private ArrayList<AnimDrawable> mJunks = new ArrayList<AnimDrawable>();
    public BoostResultAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        // Only the rocket, star background, lighting and planets 4 and 6 are built here; mPlanet5
        // stays null until startAnimationExit creates it, and dispatchDraw skips null layers.
        setBackgroundColor(Color.WHITE);
        mPlanet4 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet3);
        mPlanet6 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet6);
        mLighting = new AnimDrawable(getContext(), R.drawable.boost_anim_lighting);
        mRocket = new AnimDrawable(getContext(), R.drawable.boost_anim_rocket);
        mStarBG = new AnimDrawable(getContext(), R.drawable.boost_anim_bg);

        // Inflated with no parent, so the height comes from the layout params passed to addView
        // below.
        mCommonActionBar = (CommonActionBar)LayoutInflater.from(getContext()).inflate(R.layout.common_actionbar_layout, null);
        mCommonActionBar.setTitle(getContext().getString(R.string.junk_clean_back));
        mCommonActionBar.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.junk_clean_action_bar_height));
        mCommonActionBar.setBackButtonOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onBackClickListener != null) {
                    onBackClickListener.onClick(v);
                }
                // Clearing the flag ends the streak thread's loop after its current pass, before
                // the view is closed.
                isProduceRandomJunk = false;
                AnimateManager.getInstance(getContext()).notifyBackBtn();
                //结束当前界面
                AnimateManager.closeBoostResultView(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(mCommonActionBar, layoutParams);

        // Added after the action bar, so it is drawn above the canvas layers and the action bar.
        mText = (BoostResultTextAnimView)LayoutInflater.from(getContext()).inflate(R.layout.text_anim_layout_boost, null);
        addView(mText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void cleanUp() {
        // Stops both the per-frame invalidate loop in dispatchDraw and the streak thread.
        isValidating = false;
        isProduceRandomJunk = false;
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // Entry starts lazily on the first draw after layout, because the animation paths need the
        // measured width and height; until then nothing is drawn.
        if (!isInitAnim && getWidth() != 0) {
            startAnimationEnter();
        }

        if (!isInitAnim) {
            return;
        }

        // Paint order sets the layering: star background, planets, the first lighting drawable,
        // streak lines, rocket, the second lighting drawable, and last the child views through
        // super.dispatchDraw.
        if (mStarBG != null) {
            mStarBG.draw(canvas);
        }
        if (mPlanet4 != null) {
            mPlanet4.draw(canvas);
        }

        if (mPlanet5 != null) {
            mPlanet5.draw(canvas);
        }

        if(mPlanet6 != null) {
            mPlanet6.draw(canvas);
        }

        if(mBoostAnimLighting1!=null) {
            mBoostAnimLighting1.draw(canvas);
        }

        //drawLine
        for (int i = 0; i < mLines.size(); i++) {
            LineDrawable lineDrawable = mLines.get(i);
            lineDrawable.draw(canvas);

            // A finished line is removed during the loop; stepping i back keeps the next element,
            // which has moved into slot i, from being skipped.
            if (lineDrawable.isEnd()) {
                mLines.remove(i);
                i--;
            }
        }

        if (mRocket != null) {
            mRocket.draw(canvas);
        }

        if (mLighting != null) {
            if(mLighting.isNeedDraw()){
                mLighting.draw(canvas);
            }

        }

        super.dispatchDraw(canvas);
        // While the inherited isValidating flag is set, each frame requests the next one, so the
        // drawables' animations and new streak lines keep redrawing.
        if (isValidating) {
            invalidate();
        }
    }

    @Override
    public void startAnimationEnter() {
        isInitAnim = true;
        float h = this.getMeasuredHeight() + mRocket.getIntrinsicHeight() * 0;
        float r = this.getMeasuredWidth() + mRocket.getIntrinsicWidth() * 0;
        // Both the `* 0` terms add nothing, so h and r are the view's measured height and width.
        // Example: 1920 by 1080 gives atan(1.778) ≈ 1.058 rad, times 360/π ≈ 121.3, minus 90 is a
        // rotation of about 31.3.
        float k = (float) (Math.atan(h / r) * 360 / Math.PI) - 90;
        mRocket.setRotate(k);
        // The rocket moves in 1000 ms from just off the left edge at the bottom to the centre of
        // the view.
        ValueAnimator translateAnimator = mRocket.getTranslateAnim(
                -mRocket.getIntrinsicWidth(),
                (getMeasuredWidth() - mRocket.getIntrinsicWidth()) / 2.0f,
                getMeasuredHeight(),
                (getMeasuredHeight() - mRocket.getIntrinsicHeight()) / 2.0f, 1000);
        mRocket.playSequentially(translateAnimator);

        // The star background slides left and down by its own width in the same 1000 ms as the
        // rocket.
        ValueAnimator mRocketAnimator = mStarBG.getTranslateAnim(0, -mStarBG.getIntrinsicWidth(), 0, mStarBG.getIntrinsicWidth(), 1000);
        mStarBG.play(mRocketAnimator);
        mStarBG.startAnim();

        mRocket.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The streak thread starts only once the rocket has reached the centre, and it
                // runs until isProduceRandomJunk is cleared.
                new Thread() {
                    @Override
                    public void run() {
                        Random rand = new Random();
                        while (isProduceRandomJunk) {
                            // Each pass posts four lines: a plain one, an icon one, a second plain
                            // one with the other boolean, and a second icon one. The sleeps of
                            // 50–150, 50–150, 150–300 and 50–150 ms make one pass last 300 to 750
                            // ms.
                            mLocalHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LineDrawable lineDrawable = LineDrawable.prduceLineDrawableForBoost(getContext(), getWidth(), getHeight(), false);
                                    mLines.add(lineDrawable);

                                }
                            });
                            try {
                                sleep((long) (rand.nextFloat() * 100 + 50));
                            } catch (InterruptedException e) {
                            }
                            // Icon lines are added only once initJunkAppInfo has added at least
                            // one icon; before that only plain lines are added.
                            if (mInitedInfo) {
                                mLocalHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LineDrawable lineDrawable = LineDrawable.prduceLineDrawableForBoost(mJunks.get(rand.nextInt(mJunks.size())), getWidth(), getHeight(), true);
                                        mLines.add(lineDrawable);
                                    }
                                });
                            }

                            try {
                                sleep((long) (rand.nextFloat() * 100 + 50));
                            } catch (InterruptedException e) {
                            }
                            mLocalHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LineDrawable lineDrawable = LineDrawable.prduceLineDrawableForBoost(getContext(), getWidth(), getHeight(), true);
                                    mLines.add(lineDrawable);

                                }
                            });

                            try {
                                sleep((long) (rand.nextFloat() * 150 + 150));
                            } catch (InterruptedException e) {
                            }
                            if (mInitedInfo) {
                                mLocalHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LineDrawable lineDrawable = LineDrawable.prduceLineDrawableForBoost(mJunks.get(rand.nextInt(mJunks.size())), getWidth(), getHeight(), false);
                                        mLines.add(lineDrawable);
                                    }
                                });
                            }

                            try {
                                sleep((long) (rand.nextFloat() * 100 + 50));
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }.start();
            }
        });

        //放入第一个星球动画，然后开始动画
        mPlanet4.play(mPlanet4.getTranslateAnim(0, -mPlanet4.getIntrinsicWidth(), -mPlanet4.getIntrinsicHeight() / 2.0f, mPlanet4.getIntrinsicHeight(), 1500));
        mPlanet4.startAnim();

        // Planet 6 enters at 0.6 scale, moving in 1500 ms from half off the right edge to fully
        // inside the bottom-right corner; its end is one of the two events that gate the exit
        // animation.
        mPlanet6.setScale(0.6f);
        mPlanet6.play(mPlanet6.getTranslateAnim(getMeasuredWidth() - mPlanet6.getIntrinsicWidth()/2.0f, getMeasuredWidth() - mPlanet6.getIntrinsicWidth(), getMeasuredHeight() - mPlanet6.getIntrinsicHeight(), getMeasuredHeight(), 1500));
        mPlanet6.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCanStartExitAnimNow) {
                    startAnimationExit();
                } else {
                    isCanStartExitAnimNow = true;
                }
            }
        });
    }

    @Override
    public void startAnimationExit() {
        //停止产生随机垃圾
        isProduceRandomJunk = false;
        //StarBG
        mStarBG.cleanAnim();
        // Previous animations are cleared first and the background is reset to the origin, so it
        // fades in from alpha 0 to 255 over 500 ms in place.
        mStarBG.setPosition(0, 0);
        mStarBG.play(mStarBG.getAlphaAnimator(0, 255, 500));
        mStarBG.startAnim();

        //Rocket 退出动画
        mRocket.cleanAnim();
        // The rocket leaves in 500 ms from the centre to the right edge and above the top.
        ValueAnimator rocketExit = mRocket.getTranslateAnim(
                (getMeasuredWidth() - mRocket.getIntrinsicWidth()) / 2.0f,
                getMeasuredWidth(),
                (getMeasuredHeight() - mRocket.getIntrinsicHeight()) / 2.0f,
                -mRocket.getIntrinsicHeight(), 500);
        mRocket.play(rocketExit);
        mRocket.startAnim();

        //Planet-4 退出动画
        mPlanet4.cleanAnim();
        mPlanet4.play(mPlanet4.getTranslateAnim(-mPlanet4.getIntrinsicWidth()*0.3f, -mPlanet4.getIntrinsicWidth()*0.3f, -mPlanet4.getIntrinsicHeight(), -mPlanet4.getIntrinsicHeight()*0.3f, 500));
        mPlanet4.startAnim();

        //Planet-6
        mPlanet6.cleanAnim();
        mPlanet6.setScale(1f);
        // Planet 6 returns to full scale and rises from the bottom-right corner so that 0.6 of its
        // width and half of its height show.
        mPlanet6.play(mPlanet6.getTranslateAnim(getMeasuredWidth(), getMeasuredWidth() - mPlanet6.getIntrinsicWidth() * 0.6f,
                getMeasuredHeight() - mPlanet6.getIntrinsicHeight(), getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f, 500));
        mPlanet6.startAnim();

        //Planet-5
        mPlanet5 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet3);
        // A new drawable is built on each exit, so mPlanet5 is non-null only from here on. Its 500
        // ms slide from the left edge at mid-height to half its width right and half its height
        // down ends the sequence.
        mPlanet5.cleanAnim();
        mPlanet5.play(mPlanet5.getTranslateAnim(0, mPlanet5.getIntrinsicWidth() * 0.5f, getMeasuredHeight() / 2, getMeasuredHeight() / 2 + mPlanet5.getIntrinsicHeight() / 2.0f, 500));
        // The end of planet 5 is where the host's animation listener learns that the result
        // animation has finished.
        mPlanet5.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimListener != null) {
                    mAnimListener.onAnimEnd();
                }
            }
        });

        // A size of -1 means already fully boosted (see initData), so the freed-size number is
        // hidden and the fully-boosted text is shown.
        if(mSize == -1){
            mText.hideNumber();
            mText.setFullyBoosted();
        }

        mText.showTextAnim();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onADLayoutFlyUp(float alpha) {
        // alpha is a 0–1 fraction. At 1, planets 4, 5 and 6 shrink to 0.75, 0.5 and 0.65 scale;
        // planet 5 moves from where its exit ended to 46% of the width at the top edge, and planet
        // 6 rises to y = 0.
        mPlanet4.setScale(1 - 0.25f * alpha);
        mPlanet5.setScale(1 - 0.5f * alpha);
        mPlanet5.setPosition(mPlanet5.getIntrinsicWidth() * 0.5f + (getMeasuredWidth() * 0.46f - mPlanet5.getIntrinsicWidth() * 0.5f) * alpha, getMeasuredHeight() / 2 + mPlanet5.getIntrinsicHeight() / 2.0f - (getMeasuredHeight() / 2 + mPlanet5.getIntrinsicHeight() / 2.0f) * alpha);
        mPlanet6.setScale(1 - 0.35f * alpha);
        mPlanet6.setPosition(getMeasuredWidth() - mPlanet6.getIntrinsicWidth()*0.6f, getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f + (-(getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f)) * alpha);
        // The alpha drops from 255 at 0 to 76.5, 30% of 255, at 1; for example 0.5 gives 165.75,
        // cast to 165.
        mPlanet4.setAlpha((int) (255 - 178.5f * alpha));
        mPlanet5.setAlpha((int) (255 - 178.5f * alpha));
        mPlanet6.setAlpha((int) (255 - 178.5f * alpha));
        mStarBG.setAlpha((int) (255 - 178.5f * alpha));

        mText.textFlyUpAnim(alpha);
    }

    @Override
    public void onADLayoutFlyUpStart() {
        mText.textFlyUpStart();
    }

    @Override
    public void onADLayoutScroll(float alpha) {
        mText.textScrollUpAnim(alpha);
        // Continues the fade from the value onADLayoutFlyUp ends at: 76.5 at 0 down to 0 at 1.
        mPlanet4.setAlpha((int) (76.5f - alpha * 76.5f));
        mPlanet5.setAlpha((int) (76.5f - alpha * 76.5f));
        mPlanet6.setAlpha((int) (76.5f - alpha * 76.5f));
        mStarBG.setAlpha((int) (76.5f - alpha * 76.5f));
    }

    @Override
    public void onIssueEnd() {
        // Second event of the exit gate, paired with the end of planet-6's entry animation.
        if (isCanStartExitAnimNow) {
            startAnimationExit();
        } else {
            isCanStartExitAnimNow = true;
        }
    }

    /**
     * Kept for startAnimationExit, which checks it for the -1 fully-boosted case.
     */
    private long mSize = 0;
    /**
     * data init
     * @param paths The package names of the boosted apps
     * @param size The boosted size, -1 when already fully boosted
     */
    @Override
    public void initData(ArrayList<String> paths, long size) {
        mSize = size;
        // The call returns the number in slot 0 and the unit in slot 1, shown separately by the
        // text view.
        String[] s = FileUtil.computeFileSizeAndUnit(size, 1);
        mText.setText(s[0], s[1]);
        // The count must be set before setProgress is used, because the progress text divides by
        // it as "position/count".
        mText.setCount(paths != null ? paths.size() : 0);

        initJunkAppInfo(paths);
    }


    //写一个初始化加速的应用信息
    private boolean mInitedInfo = false;

    /**
     * The load runs on its own thread because loadImageSync blocks while it fetches each icon.
     */
    private void initJunkAppInfo(final ArrayList<String> pkgList) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Random rand = new Random();
                if (pkgList != null) {
                    // Stops when the list is empty or ten icons are held; entries are removed from
                    // the caller's list, so it is emptied or shortened.
                    while (pkgList.size()>0&&mJunks.size()<10) {
                        // Apps are picked in random order by removing a random index each pass, so
                        // no package is tried twice.
                        String key = CleanerImageUtils.getAppImageUri(pkgList.remove(rand.nextInt(pkgList.size())));
                        Bitmap r = ImageLoader.getInstance().loadImageSync(key);
                        BitmapDrawable bm = new BitmapDrawable(getContext().getResources(), r);
                        int iconSize = getResources().getDimensionPixelSize(R.dimen.boost_anim_icon_size_max);

                        // Icons wider or taller than boost_anim_icon_size_max are dropped and do
                        // not count toward the ten.
                        if (bm.getIntrinsicWidth() <= iconSize && bm.getIntrinsicHeight() <= iconSize) {
                            AnimDrawable ad = new AnimDrawable(getContext(), bm);
                            mJunks.add(ad);

                            mInitedInfo = true;
                        }
                    }

                }
            }
        }).start();

    }

    /**
     * Forwards to the text view, which shows position over the count from initData plus the size
     * so far.
     */
    public void setProgress(int position, long size, int itemCount) {
        mText.setProgress(position, size, itemCount);
    }

    public void setIsPower(boolean hasPower) {
        mText.setIsPower(hasPower);
    }
}
