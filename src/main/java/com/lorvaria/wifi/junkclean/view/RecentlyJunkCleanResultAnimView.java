/*
 * Draws a full-screen "recently cleaned" result scene over a text child view. The scene has a
 * background, planets, a UFO and a stream of small icons that fly from the bottom toward the
 * middle. setLastData fills the text and starts a worker thread that loads app icons plus three
 * fixed images into mJunks. dispatchDraw starts the enter animation on the first frame that has a
 * non-zero width, then asks for a new frame every time it draws. During the enter phase a
 * background thread spawns icons, and a 3-second timer and onIssueEnd share isCanStartExitAnimNow:
 * whichever comes first sets it, and the next call starts the exit. The exit moves the first two
 * planets off screen and then brings in two more, which onADLayoutFlyUp and onADLayoutScroll later
 * scale and fade.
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
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.utils.FileUtil;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Random;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecentlyJunkCleanResultAnimView extends BaseResultAnimView
{

    private AnimDrawable mPlanet1;

    private AnimDrawable mPlanet2;

    private AnimDrawable mPlanet4;

    private AnimDrawable mPlanet6;

    private AnimDrawable mBG;

    /**
     * Set by whichever of the 3-second timer or onIssueEnd runs first; the next of the two sees
     * true and calls startAnimationExit.
     */
    private boolean isCanStartExitAnimNow = false;

    /**
     * Pool the spawner picks from. initJunkAppInfo's worker thread adds to it while the UI thread
     * draws from it, so adds, draws and picks all lock on the list.
     */
    private ArrayList<AnimDrawable> mJunks = new ArrayList<AnimDrawable>();

    /**
     * Volatile because the spawner thread polls it while the UI thread clears it in
     * startAnimationExit or cleanUp. Once it is false, the spawn loop ends and dispatchDraw stops
     * drawing icons.
     */
    private volatile boolean isProduceRandomJunk = true;

    /**
     * Holds the 3-second exit timer posted in startAnimationEnter. Like mViewThreadHandler, it is
     * bound to the looper of the thread that built the view, and cleanUp clears both.
     */
    private Handler mLocalHandler = new Handler();

    Handler mViewThreadHandler = new Handler();

    private UFODrawable mUFO;

    /**
     * The text overlay: setLastData sets its strings, the exit shows it, and the fly-up and scroll
     * callbacks move it.
     */
    private RecentlyCleanResultTextAnimView mText;

    public RecentlyJunkCleanResultAnimView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RecentlyJunkCleanResultAnimView(Context context)
    {
        this(context, null, 0);
    }

    public RecentlyJunkCleanResultAnimView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    public void init()
    {
        setBackgroundColor(Color.WHITE);

        // Only planets 1 and 2 exist here. Planets 4 and 6 are created when the exit animation
        // ends, and until then dispatchDraw skips them as null.
        mPlanet1 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet3); 
        mPlanet2 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet6); 
        mBG = new AnimDrawable(getContext(), R.drawable.junk_clean_anim_bg); 
        mUFO = new UFODrawable(getContext(), R.drawable.junk_clean_result_ufo);

        // Inflated with no parent, so the params passed to addView below set its size: full width
        // and the fixed action bar height.
        mCommonActionBar = (CommonActionBar)LayoutInflater.from(getContext()).inflate(R.layout.common_actionbar_layout, null);
        mCommonActionBar.setTitle(getContext().getString(R.string.junk_clean_back));
        mCommonActionBar.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, 
            getResources().getDimensionPixelSize(R.dimen.junk_clean_action_bar_height) );
        mCommonActionBar.setBackButtonOnClickListener(new OnClickListener(){

            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                AnimateManager.closeJunckCleanResultView(getContext());    
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }});
        addView(mCommonActionBar, params);
        

        // Added after the action bar, so it is drawn above it, and both are drawn by
        // super.dispatchDraw on top of the canvas drawables.
        mText = (RecentlyCleanResultTextAnimView) LayoutInflater.from(getContext()).inflate(R.layout.text_anim_layout_recently_clean, null);
        addView(mText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
    }

    @Override
    public void initData(ArrayList<String> appPkgNames, long junkSize)
    {
    }

    @Override
    public void cleanUp()
    {
        // Clearing isProduceRandomJunk ends the spawner loop at its next check. Removing all
        // callbacks drops the pending 3-second exit timer and any queued spawn animations.
        isValidating = false;
        isProduceRandomJunk = false;
        mLocalHandler.removeCallbacksAndMessages(null);
        mViewThreadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // The enter animation is started lazily on the first draw with a laid-out width, because
        // it places the UFO and planets from the view's size. Until then the method returns
        // without drawing anything.
        if (!isInitAnim)
        {
            if (getWidth() != 0)
            {
                startAnimationEnter();
            }
        }
        if(!isInitAnim)
        {
            return;
        }

        // Draw order runs back to front: background, planets, flying icons, UFO, then the child
        // views on top.
        if (mBG != null)
        {
            mBG.draw(canvas);
        }
        
        if( mPlanet1 != null )
        {
            mPlanet1.draw( canvas );
        }
        
        if( mPlanet2 != null )
        {
            mPlanet2.draw( canvas );
        }
        
        if( mPlanet4 != null )
        {
            mPlanet4.draw( canvas );
        }
        
        if( mPlanet6 != null )
        {
            mPlanet6.draw( canvas );
        }

        // mJunks is appended from a worker thread in initJunkAppInfo while this loop reads it, so
        // access to the list is synchronized on it.
        synchronized (mJunks)
        {
            // Icons are drawn only while spawning is on, so startAnimationExit hides any icon
            // still in flight at once.
            if (mJunks.size() > 0 && isProduceRandomJunk)
            {
                for (int i = 0; i < mJunks.size(); i++)
                {
                    AnimDrawable animDrawable = mJunks.get(i);
                    // isNeedDraw is true only between an icon's animation start and end, as set by
                    // the listener in produceRandomJunk.
                    if (animDrawable.isNeedDraw())
                    {
                        animDrawable.draw(canvas);
                    }
                }
            }
        }

        if (mUFO != null)
        {
            mUFO.draw(canvas);
        }
        super.dispatchDraw(canvas);

        // Requests the next frame straight away, so the view keeps redrawing and picks up the
        // drawables' animated state.
        invalidate();
    }

    @Override
    public void startAnimationEnter()
    {
        // Set first so the next dispatchDraw does not call this method again.
        isInitAnim = true;

        mUFO.startEnterAnim(getWidth(), getHeight());
        mUFO.startAnim(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mUFO.removeListenerAdapter(this);
            }
        });

        // After 3 s, if onIssueEnd has already come in, the exit starts; otherwise this marks the
        // timer side as done. onStartAnimEnd is reported in both cases.
        mLocalHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isCanStartExitAnimNow)
                {
                    startAnimationExit();
                }
                else
                {
                    isCanStartExitAnimNow = true;
                }
                if (mAnimListener != null)
                {
                    mAnimListener.onStartAnimEnd();
                }
            }
        }, 3000);

        // Junk spawner: waits 1.5 s, then bursts of five spawns about 0 to 50 ms apart, with a 100
        // to 600 ms pause between bursts. It stops once startAnimationExit or cleanUp clears
        // isProduceRandomJunk.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Random random = new Random();
                try
                {
                    Thread.sleep(1500);
                    while (isProduceRandomJunk)
                    {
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
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();

        // Planet 1 rests 20% of its size past the top-left corner. Planet 2 shows 60% of its width
        // at the right edge, at 15% of the height; for example, a 1080 px wide view and a 300 px
        // planet give x = 1080 - 180 = 900.
        mPlanet1.setPosition( -mPlanet1.getIntrinsicWidth() * 0.2f, -mPlanet1.getIntrinsicHeight() * 0.2f);
        mPlanet2.setPosition( getMeasuredWidth() - mPlanet2.getIntrinsicWidth() * 0.6f, getMeasuredHeight() * 0.15f);
    }

    @Override
    public void startAnimationExit()
    {
        // Stops the spawner and hides the flying icons in dispatchDraw.
        isProduceRandomJunk = false;

        // Over 200 ms, planet 1 slides from its resting spot until it is fully off the top-left.
        // Planet 2 slides right to the edge and rises from 15% to 10% of the height.
        mPlanet1.play( mPlanet1.getTranslateAnim( 
            -mPlanet1.getIntrinsicWidth() * 0.2f, -mPlanet1.getIntrinsicWidth(), 
            -mPlanet1.getIntrinsicHeight() * 0.2f, -mPlanet1.getIntrinsicHeight(), 200 ) );
        mPlanet1.startAnim();
        
        mPlanet2.play( mPlanet2.getTranslateAnim( 
            getMeasuredWidth() -  mPlanet2.getIntrinsicWidth() * 0.6f, getMeasuredWidth(), 
            getMeasuredHeight() * 0.15f, getMeasuredHeight() * 0.1f, 200 ) );

        // When planet 2's exit ends, onAnimEnd is reported and planets 4 and 6 are created. Planet
        // 4 slides in from past the top-left until 75% of its width and half its height show.
        // Planet 6 slides in from past the bottom-right until half of it shows.
        mPlanet2.startAnim(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (mAnimListener != null)
                {
                    mAnimListener.onAnimEnd();
                }
                mPlanet4 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet4); 
                mPlanet6 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet6); 
                
                mPlanet4.play( mPlanet4.getTranslateAnim( 
                    -mPlanet4.getIntrinsicWidth(), -mPlanet4.getIntrinsicWidth() * 0.25f, 
                    -mPlanet4.getIntrinsicHeight(), -mPlanet4.getIntrinsicHeight() * 0.5f, 200 ) );
                mPlanet4.startAnim();
                
                mPlanet6.play( mPlanet6.getTranslateAnim( 
                    getMeasuredWidth(), getMeasuredWidth() - mPlanet6.getIntrinsicWidth() * 0.5f, 
                    getMeasuredHeight(), getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f, 200 ) );
                mPlanet6.startAnim();
            }
        });

        mUFO.cleanAnim();
        mUFO.startExitAnim1(getWidth(), getHeight());
        mText.showTextAnim();

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
            }
        });
        valueAnimator.setDuration(500L);
        valueAnimator.start();
    }

    /**
     * Picks packages at random, loads each app icon synchronously off the UI thread and adds it to
     * the pool. It stops when the list is empty or ten entries exist, then appends three fixed
     * drawables. For example, 4 packages give 4 icons plus 3 = 7 entries.
     */
    private void initJunkAppInfo( final ArrayList< String > pkgList )
    {
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                Random random = new Random();
                while( pkgList.size() > 0 && mJunks.size() < 10 )
                {
                    // Removing the picked entry from the caller's list means each package is used
                    // at most once, and the loop ends when the list runs out.
                    String pkgName = pkgList.remove( random.nextInt( pkgList.size() ) );
                    String imageUri = CleanerImageUtils.getAppImageUri(pkgName);
                    final Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUri);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable( getContext().getResources(), bm );
                    AnimDrawable animDrawable = new AnimDrawable( getContext(), bitmapDrawable );
                    synchronized (mJunks)
                    {
                        mJunks.add(animDrawable);
                    }
                }
                synchronized (mJunks)
                {
                    mJunks.add( new AnimDrawable( getContext(), R.drawable.junk_clean_anim_1 ) );
                    mJunks.add( new AnimDrawable( getContext(), R.drawable.junk_clean_anim_2 ) );
                    mJunks.add( new AnimDrawable( getContext(), R.drawable.junk_clean_anim_3 ) );
                }
            }
        } ).start();
    }

    /**
     * Runs on the spawner thread. With an empty pool it does nothing, and it skips an entry that
     * is already in flight instead of restarting it, so a burst of five can launch fewer than five
     * icons.
     */
    private void produceRandomJunk()
    {
        final Random random = new Random();

        final AnimDrawable animDrawable;
        synchronized (mJunks)
        {
            if (mJunks.size() == 0)
            {
                return;
            }
            animDrawable = mJunks.get(random.nextInt(mJunks.size()));
        }
        if (animDrawable.isNeedDraw())
        {
            return;
        }
        // mViewThreadHandler was created on the thread that built the view, so the animator starts
        // there and not on the spawner thread.
        mViewThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // 动画时间为randomTime
                int randomTime = (int) (random.nextFloat() * 300 + 300);

                // Drops the entry's previous animators before setting up a new flight.
                animDrawable.cleanAnim();

                // 缩放效果+平移效果+alpha效果
                ValueAnimator valueAnimatorScale = animDrawable.getScaleAnimator(1, 0.3f, randomTime);
                // Each icon starts at a random x on the bottom edge and ends centred across the
                // width at 40% of the height, for 300 to 600 ms. For example, a 1080 px view and a
                // 100 px icon end at x = 540 - 50 = 490.
                ValueAnimator valueAnimatorTranslate = animDrawable.getTranslateAnim(
                        getMeasuredWidth() * random.nextFloat(), getMeasuredWidth() / 2.0f - animDrawable.getIntrinsicWidth() / 2.0f,
                        getMeasuredHeight(), getMeasuredHeight() * 0.4f, randomTime);
                ValueAnimator valueAnimatorAlpha = animDrawable.getAlphaAnimator(255, 255 * 0.3f, randomTime);
                animDrawable.playTogether(valueAnimatorTranslate, valueAnimatorScale, valueAnimatorAlpha);
                animDrawable.startAnim(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Hides the icon again so dispatchDraw skips it and produceRandomJunk may
                        // pick it again.
                        animDrawable.setNeedDraw(false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        animDrawable.setNeedDraw(true);
                    }
                });
            }
        });
    }

    @Override
    public void onADLayoutFlyUp(float ratio)
    {
        // ratio runs from 0 to 1. Over that range planet 4 scales from 1 to 0.75, planet 6 scales
        // from 1 to 0.65, and planet 6's y goes from its half-shown spot base to base*(1-ratio),
        // reaching 0 at ratio 1.
        mPlanet4.setScale(-0.25f * ratio + 1.0f);
         
        mPlanet6.setScale(-0.35000002f * ratio + 1.0f);

        mPlanet6.setPosition( 
            getMeasuredWidth() - mPlanet6.getIntrinsicWidth() * 0.5f, 
            getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f + ( -(getMeasuredHeight() - mPlanet6.getIntrinsicHeight() * 0.5f) * ratio) );

        // Alpha falls from 255 to 76 at ratio 1. At ratio 0.5 it is 255 - 89.25, which truncates
        // to 165.
        int alpha = (int) (255 - 255 * 0.7f * ratio);
        mPlanet4.setAlpha( alpha );
        mPlanet6.setAlpha( alpha );
        mBG.setAlpha( alpha );

        mText.textFlyUpAnim(ratio);
    }

    @Override
    public void onADLayoutScroll(float ratio)
    {
        mText.textScrollUpAnim(ratio);
        
        // Carries on from where fly-up stops: 255 * 0.3 = 76.5 truncates to 76 at ratio 0, and
        // alpha reaches 0 at ratio 1.
        int alpha = (int) (255 * 0.3f - 0.3f * 255 * ratio);
        mPlanet4.setAlpha( alpha );
        mPlanet6.setAlpha( alpha );
        mBG.setAlpha( alpha );
    }

    @Override
    public void onIssueEnd()
    {
        // Same handshake as the 3-second timer in startAnimationEnter.
        if (isCanStartExitAnimNow)
        {
            startAnimationExit();
        }
        else
        {
            isCanStartExitAnimNow = true;
        }
    }

    public void setLastData(ArrayList<String> pkgList, long cleanSize , long cleanTime)
    {
        // cleanTime is in milliseconds, and the difference becomes whole seconds. Above 60 s it
        // shows minutes plus any non-zero leftover seconds, so 125 s gives 2 minutes 5 seconds and
        // 120 s gives just 2 minutes. Exactly 60 s takes the else branch and shows 60 seconds.
        long timeDiffer = (System.currentTimeMillis() - cleanTime) / 1000;

        String time = "";
        if (timeDiffer > 60)
        {
            time += timeDiffer / 60 + "分";
            long rSeconds = (timeDiffer % 60);
            if (rSeconds != 0)
            {
                time += rSeconds + "秒";
            }
        }
        else
        {
            time += timeDiffer + "秒";
        }

        // Element 0 is joined into the main sentence and element 1 is passed to setText
        // separately.
        String[] cleanSizeArr = FileUtil.computeFileSizeAndUnit(cleanSize, 1);
        mText.setText(time + "前" + "为您清理了" + cleanSizeArr[0], cleanSizeArr[1]);
        mText.setText1( R.string.junk_clean_recent_cleaned );

        // The spawner thread waits 1.5 s and does nothing while the pool is empty, so icons appear
        // only once this loader has added some.
        initJunkAppInfo(pkgList);
    }

}
