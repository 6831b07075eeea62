/*
 * Draws the CPU cooling result screen: six AnimDrawable layers are painted straight onto the
 * canvas beneath the child views, which are a back bar and a text-animation view that shows the
 * temperature. The first draw with a real width lays out the drawables and starts a pulsing red
 * CPU. The exit sequence runs only after both a 2-second timer and onIssueEnd have fired: the red
 * CPU fades, the blue one fades in, and a fan grows, spins and bursts. When the fan finishes, the
 * text animation starts and mAnimListener is told. initData supplies the temperature text and logs
 * an analytics event, and the onADLayout callbacks move and fade the layers from a progress value.
 */
package com.lorvaria.wifi.junkclean.cpu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.anim.AnimDrawable;
import com.lorvaria.wifi.anim.AnimateManager;
import com.lorvaria.wifi.anim.BaseResultAnimView;
import com.lorvaria.wifi.boost.BoostManager;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.VBoostUtils;
import com.lorvaria.wifi.view.CommonActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：CPU动画
 */
public class CPUResultAnimView extends BaseResultAnimView {
    //动画画板
    private AnimDrawable mPlanet1;
    private AnimDrawable mPlanet2;
    private AnimDrawable mPlanet3;
    private AnimDrawable mCPURed;
    private AnimDrawable mCPUBlue;
    private AnimDrawable mFan;

    private int mCleanMarginTop1 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_top1);
    private int mCleanMarginTop2 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_top2);

    private int mNumberMarginTop1 = getResources().getDimensionPixelSize(R.dimen.cpu_anim_text_margin_top1);
    private int mNumberMarginTop2 = getResources().getDimensionPixelSize(R.dimen.cpu_anim_text_margin_top2);

    private int mNumberMarginTop3 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_margin_top3);
    private int mNumberMarginTop4 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_margin_top4);

    private int mCleanTextSize1 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_text_size1);
    private int mCleanTextSize2 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_text_size2);

    private int mNumberTextSize1 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_text_size1);
    private int mNumberTextSize2 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_number_text_size2);

    private int mMBTextSize1 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_mb_text_size1);
    private int mMBTextSize2 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_mb_text_size2);

    private int mNumberMarginLeft1 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left1);
    private int mNumberMarginLeft2 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left2);

    private int mCleanMarginLeft1 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left1);
    private int mCleanMarginLeft2 = getResources().getDimensionPixelSize(R.dimen.junk_clean_anim_clean_margin_left3);

    //清理
    private TextView mCleanText;
    private TextView mNumberText;
    private TextView mMBText;

    private TextView mBackText;

    //文字动画
    public CPUResultTextAnimView2 mText;

    /**
     * Whichever of the 2-second timer and onIssueEnd runs first sets this flag. The second one
     * then starts the exit animation, so the exit waits for both.
     */
    private boolean isCanStartExitAnimNow = false;

    /**
     * Only the back button handler sets this flag; it is public so that other code can read it.
     */
    public boolean isDestroy = false;

    /**
     * Handler() binds to the looper of the thread that builds the view, so the delayed exit check
     * posted in startAnimationEnter runs on that thread.
     */
    Handler mLocalHandler = new Handler();

    public CPUResultAnimView(Context context) {
        this(context, null, 0);
    }

    public CPUResultAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CPUResultAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds every drawable and child view. The three TextViews are added and then hidden, so the
     * visible readout comes from mText, which is added last and fills the whole view.
     */
    @Override
    public void init() {
        //背景色
        setBackgroundColor(Color.WHITE);

        //动画
        mPlanet1 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet6);
        mPlanet2 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet4);
        mPlanet3 = new AnimDrawable(getContext(), R.drawable.junk_clean_result_planet4);
        mCPURed = new AnimDrawable(getContext(), R.drawable.cpu_animate_cpu_red);
        mCPUBlue = new AnimDrawable(getContext(), R.drawable.cpu_animate_cpu_blue);
        mFan = new AnimDrawable(getContext(), R.drawable.cpu_animate_fan);

        //清理
        mCleanText = new TextView(getContext());
        mCleanText.setText(R.string.cpu_string);
        mCleanText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCleanTextSize1);
        mCleanText.setTextColor(getResources().getColor(R.color.junk_clean_suggest_color));
        RelativeLayout.LayoutParams cleanParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanParam.topMargin = mNumberMarginTop1;
        cleanParam.leftMargin = mCleanMarginLeft1;
        addView(mCleanText, cleanParam);

        //数字
        mNumberText = new TextView(getContext());
        mNumberText.setText("606.6");
        mNumberText.setId(R.id.junk_result_number_text);
        mNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNumberTextSize1);
        mNumberText.setTextColor(getResources().getColor(R.color.base_ad_charge_left_bg));
        RelativeLayout.LayoutParams numberParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        numberParam.leftMargin = mNumberMarginLeft1;
        numberParam.topMargin = mCleanMarginTop1;
        addView(mNumberText, numberParam);

        //MB
        mMBText = new TextView(getContext());
        mMBText.setText(R.string.junk_clean_mb_string);
        mMBText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMBTextSize1);
        mMBText.setTextColor(getResources().getColor(R.color.base_ad_charge_left_bg));
        RelativeLayout.LayoutParams mbParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the unit text to the right of the number and aligns its bottom with the number's
        // bottom. These rules depend on the id set on mNumberText above.
        mbParam.addRule(RelativeLayout.ALIGN_BOTTOM, mNumberText.getId());
        mbParam.addRule(RelativeLayout.RIGHT_OF, mNumberText.getId());
        // The value 40 is raw pixels, not a dimension resource, so it does not scale with screen
        // density.
        mbParam.bottomMargin = 40;
        addView(mMBText, mbParam);

        // The action bar is inflated with no parent, so its size comes from actionBarParams when
        // it is added below.
        mCommonActionBar = (CommonActionBar) LayoutInflater.from(getContext()).inflate(R.layout.common_actionbar_layout, null);
        mCommonActionBar.setTitle(getContext().getString(R.string.junk_clean_back));
        mCommonActionBar.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams actionBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.junk_clean_action_bar_height));
        // AnimateManager is notified first and then asked to close the CPU result view; after that
        // the view is marked destroyed and the click is sent to analytics.
        mCommonActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View e) {

                AnimateManager.getInstance(getContext()).notifyBackBtn();
                AnimateManager.closeCPUResultView(getContext());

                isDestroy = true;
                SensorsDataAutoTrackHelper.trackViewOnClick(e);
            }
        });
        addView(mCommonActionBar, actionBarParams);

        //文字anim
        mMBText.setVisibility(GONE);
        mCleanText.setVisibility(GONE);
        mNumberText.setVisibility(GONE);
        //文字动画
        mText = (CPUResultTextAnimView2) LayoutInflater.from(getContext()).inflate(R.layout.text_anim_layout_cpu2, null);
        // Added last with MATCH_PARENT size, so it draws above all the other children.
        addView(mText, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void cleanUp() {
        isValidating = false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Waits for the first draw with a non-zero width, because startAnimationEnter positions
        // the drawables from the measured size. Once isInitAnim is set, this call does not run
        // again.
        if (!isInitAnim && getWidth() != 0) {
            startAnimationEnter();
        }

        // Until the enter animation has started, nothing is drawn, including the child views.
        if (!isInitAnim) {
            return;
        }

        // The drawables paint back to front in this order, and all of them sit beneath the
        // children drawn by super.dispatchDraw.
        if (mPlanet1 != null) {
            mPlanet1.draw(canvas);
        }
        if (mPlanet2 != null) {
            mPlanet2.draw(canvas);
        }
        if (mPlanet3 != null) {
            mPlanet3.draw(canvas);
        }
        if (mCPURed != null) {
            mCPURed.draw(canvas);
        }
        if (mCPUBlue != null) {
            mCPUBlue.draw(canvas);
        }
        if (mFan != null) {
            mFan.draw(canvas);
        }

        super.dispatchDraw(canvas);

        // Asks for another frame on every draw, so the changing AnimDrawable state keeps being
        // repainted.
        invalidate();
    }

    @Override
    public void startAnimationEnter() {
        isInitAnim = true;

        // The blue CPU is centred but invisible until startAnimationExit fades it in.
        mCPUBlue.setAlpha(0);
        mCPUBlue.setPosition((getMeasuredWidth() - mCPUBlue.getIntrinsicWidth()) / 2f, (getMeasuredHeight() - mCPUBlue.getIntrinsicHeight()) / 2f);

        mCPURed.setPosition((getMeasuredWidth() - mCPURed.getIntrinsicWidth()) / 2f, (getMeasuredHeight() - mCPURed.getIntrinsicHeight()) / 2f);
        // The red CPU pulses between full and 60% opacity (153/255), taking 500 ms each way and
        // reversing with no end, until startAnimationExit replaces this animation.
        ValueAnimator redAlphaAnim = mCPURed.getAlphaAnimator(255, 153, 500);
        redAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        redAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        mCPURed.play(redAlphaAnim);
        mCPURed.startAnim();

        mFan.setPosition((getMeasuredWidth() - mFan.getIntrinsicWidth()) / 2f, (getMeasuredHeight() - mFan.getIntrinsicHeight()) / 2f);

        // Planet1 hangs over the top-left corner: it is shifted left by 30% of its width and up by
        // 40% of its height, and then scaled to 0.6.
        mPlanet1.setPosition(-mPlanet1.getIntrinsicWidth() * 0.3f, -mPlanet1.getIntrinsicHeight() * 0.4f);
        mPlanet1.setScale(0.6f);

        mPlanet2.setPosition(-mPlanet2.getIntrinsicWidth() * 0.5f, getMeasuredHeight() * 0.6f);
        mPlanet3.setPosition(getMeasuredWidth() - mPlanet3.getIntrinsicWidth() * 0.7f, getMeasuredHeight() - mPlanet3.getIntrinsicHeight() * 0.7f);

        // The fan is centred but scaled to 0, so it stays invisible until the exit sequence grows
        // it.
        mFan.setScale(0);

        // After 2 s, this either starts the exit, if onIssueEnd has already run, or records that
        // the minimum display time has passed.
        mLocalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCanStartExitAnimNow) {
                    startAnimationExit();
                } else {
                    isCanStartExitAnimNow = true;
                }
            }
        }, 2000);
    }

    @Override
    public void startAnimationExit() {
        // Called before the new fade so that the red drawable does not keep its infinite pulse
        // from startAnimationEnter.
        mCPURed.cleanAnim();
        ValueAnimator redAlphaAnim = mCPURed.getAlphaAnimator(255, 0, 300);
        mCPURed.play(redAlphaAnim);
        mCPURed.startAnim();

        ValueAnimator blueAlphaAnim = mCPUBlue.getAlphaAnimator(0, 255, 500);
        mCPUBlue.play(blueAlphaAnim);
        mCPUBlue.startAnim();

        // The fan's phases run one after another: it grows from scale 0 to 1 in 500 ms at alpha
        // 204 (80%), then spins with repeat count 3, which is four plays in all, then grows to 3x
        // while fading to 0 over 500 ms.
        mFan.setAlpha(204);
        ValueAnimator scaleAnim = mFan.getScaleAnimator(0, 1, 500);

        ValueAnimator rotateAnim = mFan.getRotateSelfAnim(500);
        rotateAnim.setRepeatCount(3);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mFan.getScaleAnimator(1, 3, 500), mFan.getAlphaAnimator(204, 0, 500));
        mFan.playSequentially(scaleAnim, rotateAnim, animatorSet);
        // The text animation and mAnimListener wait only for the end of the fan sequence; the red
        // and blue fades are not awaited.
        mFan.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mText.showTextAnim();
                if (mAnimListener != null) {
                    mAnimListener.onAnimEnd();
                }
            }
        });

        ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }

        });
        mValueAnimator.setDuration(500);
        mValueAnimator.start();

    }

    /**
     * Treats value as progress: at 0 every layer is at its enter position, and at 1 planet1 has
     * moved a further 70% of its width left and 60% of its height up, to (-width, -height).
     */
    @Override
    public void onADLayoutFlyUp(float value) {
        mText.textFlyUpAnim(value);

        mPlanet1.setPosition(
                -mPlanet1.getIntrinsicWidth() * 0.3f + (-mPlanet1.getIntrinsicWidth() * 0.7f * value),
                -mPlanet1.getIntrinsicHeight() * 0.4f + (-mPlanet1.getIntrinsicHeight() * 0.6f * value));

        // Planet2 drifts right by 10% of its width, and its top rises from 60% to 20% of the view
        // height as value goes from 0 to 1.
        mPlanet2.setPosition(
                -mPlanet2.getIntrinsicWidth() * 0.5f + (mPlanet2.getIntrinsicWidth() * 0.1f * value),
                getHeight() * 0.6f + (-getHeight() * 0.4f * value));

        // Interpolates as start + (end - start) × value. The blue CPU goes from the centre to x =
        // view width - 0.8 × its width and y = -0.2 × its height, so at 1 a fifth of it lies past
        // the right and top edges. Planet3 and the fan do not move.
        mCPUBlue.setPosition((getMeasuredWidth() - mCPUBlue.getIntrinsicWidth()) / 2f +
                        ((getWidth() - mCPUBlue.getIntrinsicWidth() * 0.8f) - (getMeasuredWidth() - mCPUBlue.getIntrinsicWidth()) / 2f) * value,
                (getMeasuredHeight() - mCPUBlue.getIntrinsicHeight()) / 2f +
                        (-(mCPUBlue.getIntrinsicHeight() * 0.2f) - (getMeasuredHeight() - mCPUBlue.getIntrinsicHeight()) / 2f) * value);
    }

    @Override
    public void onADLayoutFlyUpStart() {
        mText.textFlyUpStart();
    }

    @Override
    public void onADLayoutScroll(float value) {
        mText.textScrollUpAnim(value);

        // Alpha falls as value rises. For example, 0.5 gives 255 - 127 = 128, because the cast
        // truncates 127.5. Planet3 and the fan keep their alpha.
        mPlanet1.setAlpha(255 - (int) (255 * value));
        mPlanet2.setAlpha(255 - (int) (255 * value));
        mCPUBlue.setAlpha(255 - (int) (255 * value));
    }

    @Override
    public void onIssueEnd() {
        // This is the same two-event gate as the 2 s timer in startAnimationEnter: if the timer
        // has already fired, the exit starts now; otherwise it is left to the timer.
        if (isCanStartExitAnimNow) {
            startAnimationExit();
        } else {
            isCanStartExitAnimNow = true;
        }
    }

    @Override
    public void initData(ArrayList<String> data, long extra) {

        // Worked example: temp 50.0 with nextInt(5) returning 2 removes 92%, and 50 - 46 gives
        // 4.0.
        double temp = BoostManager.getInstance(getContext()).getTemp();
        //随机降低90%~94%
        double newTemp = temp - (new Random().nextInt(5) + 90)*temp/100;

        // The reduced value is stored even when the branch below shows the unreduced temperature.
        VBoostUtils.setCoolNum((float) newTemp);
        // With null or empty data, the current temperature is shown with no unit; otherwise the
        // reduced one is shown with ℃. Both are rounded half-up to one decimal, so 36.25 becomes
        // "36.3".
        if (data == null || data.isEmpty()) {
            //状态良好
            BigDecimal bigDecimal = new BigDecimal(temp);
            bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
            String mTemp = bigDecimal.toString();
            mText.setText(mTemp, null);
        } else {
            BigDecimal bigDecimal = new BigDecimal(newTemp);
            bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
            String mTemp = bigDecimal.toString();
            mText.setText(mTemp,"℃");
        }

        // Logs a "cleaning" analytics event. If put throws a JSONException, only the stack trace
        // is printed and the event is not sent.
        try {
            JSONObject properties = new JSONObject();
            properties.put("clean_ram", 0);
            properties.put("clean_resule", ((data == null) ? "状态良好" : "可清理"));
            properties.put("clean_time", "");
            properties.put("clean_type", "CPU降温");
            properties.put("doing_state", "已完成");
            properties.put("open_entrance", SensorDataUtils.getEntryName());
            SensorDataUtils.trackEvent("cleaning", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：1退出动画
     */
    public void setAction(int action) {
        // Only action 1 does anything. It starts the exit sequence directly, without waiting for
        // the 2 s timer and onIssueEnd, and then sets the red CPU's alpha and scale to 0.
        if (action == 0) {

        } else if (action == 1) {
            //退出动画
            startAnimationExit();
            mCPURed.setAlpha(0);
            mCPURed.setScale(0);
        }
    }
}
