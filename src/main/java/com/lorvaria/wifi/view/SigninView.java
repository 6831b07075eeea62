/*
 * Shows a daily sign-in progress card. The card is built once from its layout. setData turns a
 * user record into four things: a day count within a seven-day cycle, a headline, a red-packet
 * image level with optional links to the withdraw screen, and six day cells. setData rebuilds
 * everything from the bean and first clears earlier click handlers, so it can be called again on
 * every refresh. The sign-in button posts a tab-change event on the app event bus, and showSignIv
 * only changes that button's visibility.
 */
package com.lorvaria.wifi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.LevelListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.bean.UserInfoBean;
import com.lorvaria.wifi.main.event.ChangeMainTabEvent;
import com.lorvaria.wifi.utils.AppUtils;
import com.lorvaria.wifi.utils.SensorDataUtils;
import com.lorvaria.wifi.utils.font.MyTypefaceSpan;
import com.lorvaria.wifi.withdraw.WithdrawActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.EventBusManager;

/**
 * 签到含礼view
 *
 */
public class SigninView extends RelativeLayout {

    LinearLayout llDays;
    TextView tvSigninDay;
    TextView tvSigninDaysResult;
    ImageView ivRedPacket;
    private TextView mSigninTv;

    public SigninView(Context context) {
        super(context);
        init();
    }

    public SigninView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SigninView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view. Every
     * constructor calls this, so the fields are looked up once before setData or showSignIv can
     * run.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_signin, this, true);
        llDays = view.findViewById(R.id.ll_days);
        tvSigninDay = view.findViewById(R.id.tv_signin_days);
        tvSigninDaysResult = view.findViewById(R.id.tv_signin_days_result);
        ivRedPacket = view.findViewById(R.id.iv_red_packet);
        mSigninTv = view.findViewById(R.id.tv_signin);
        mSigninTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Posts ChangeMainTabEvent(1) on the event bus instead of starting a screen
                // itself, then records the click with the "我的" and "去签到" labels.
                EventBusManager.getInstance().post(new ChangeMainTabEvent(1));
                SensorDataUtils.trackAPPClicked("我的", "去签到");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Expects a non-null bean; it is dereferenced at once and never checked.
     */
    public void setData(UserInfoBean userInfoBean) {
        int day = 0;
        // Folds the total sign count into a 1..7 cycle: 7 and 14 give 7, 9 gives 2, and 0 or a
        // negative count leaves 0.
        if (userInfoBean.getSignCount() > 0) {
            if(userInfoBean.getSignCount()%7 == 0){
                day = 7;
            } else {
                day = userInfoBean.getSignCount()%7;
            }
        }
        // The "not signed today" headline stays unless the last sign time is after today's
        // midnight.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("今日还未签到");
        // Today's midnight in the Asia/Shanghai zone, used both for the headline and for the
        // six-day branch below.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"), Locale.CHINA);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // getLastSign is a boxed value in epoch milliseconds, so it needs the null check. A time
        // after midnight means the user signed today, and the button text switches to "去赚更多".
        if (userInfoBean.getLastSign() != null && userInfoBean.getLastSign() > calendar.getTimeInMillis()) {
            mSigninTv.setText("去赚更多");
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "DIN Alternate Bold.ttf");
            if(day == 1) {
                stringBuilder = new SpannableStringBuilder("已签到 " + day + " 天");
                // Indexes 4..5 cover the single digit after "已签到 ". For example, in "已签到 1 天"
                // index 4 is '1'. The day is at most 7, so it is always one character.
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_FD7522)), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new MyTypefaceSpan(typeFace), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Every other count uses the longer wording, where the digit sits at index 6, just
                // after "已连续签到 ".
                stringBuilder = new SpannableStringBuilder("已连续签到 " + day + " 天");
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_FD7522)), 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new MyTypefaceSpan(typeFace), 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        tvSigninDay.setText(stringBuilder);

        // Clears the handlers from an earlier call so links from a previous state don't survive a
        // rebind.
        ivRedPacket.setOnClickListener(null);
        tvSigninDaysResult.setMovementMethod(null);
        // The image must carry a LevelListDrawable. Level 2 is set when the packet is unlocked, 1
        // while it is still unclaimed and not unlocked, and 3 once the coupon is received.
        LevelListDrawable drawable = (LevelListDrawable) ivRedPacket.getDrawable();
        SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder("连续签到得大礼");
        // Branches are checked in this order: coupon unclaimed with day 7; unclaimed with day 6
        // and last sign before today; any other unclaimed case; claimed with day 7; claimed
        // otherwise.
        if (!userInfoBean.isReceiveCoupon() && day > 6) {//已签到>= 7天 且未提现
            ivRedPacket.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), WithdrawActivity.class);
                    AppUtils.startActivitySafely(v.getContext(), intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            drawable.setLevel(2);
            // The colour and clickable spans both start at index 7, right after "连续签到7天，", so they
            // cover the rest of the text, including the trailing " >".
            stringBuilder1 = new SpannableStringBuilder("连续签到7天，5元红包已成功激活 >");
            stringBuilder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_FF7300)), 7, stringBuilder1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Opens the same withdraw screen as the image. updateDrawState keeps the orange colour
            // and removes the default link underline.
            stringBuilder1.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), WithdrawActivity.class);
                    AppUtils.startActivitySafely(v.getContext(), intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(getContext(), R.color.color_FF7300));
                    ds.setUnderlineText(false);
                }
            }, 7, stringBuilder1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan gets no taps. It was cleared earlier,
            // so only this branch makes the text clickable.
            tvSigninDaysResult.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!userInfoBean.isReceiveCoupon() && day == 6 && (userInfoBean.getLastSign() != null &&
                userInfoBean.getLastSign() < calendar.getTimeInMillis())) {//未签到 且已签到= 6天
            // The user has six days and hasn't signed today. The packet is already clickable at
            // level 2, but the text keeps the default "连续签到得大礼".
            ivRedPacket.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), WithdrawActivity.class);
                    AppUtils.startActivitySafely(v.getContext(), intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            drawable.setLevel(2);
        } else if (!userInfoBean.isReceiveCoupon()) {
            // Unclaimed, with fewer than six days or already signed on day six, so the packet is
            // shown locked with the seven-day goal text.
            drawable.setLevel(1);
            stringBuilder1 = new SpannableStringBuilder("连续签到7天得5元红包");
        } else if (day > 6) {//已提现且已签到>=7
            // Coupon already received and the cycle is full, so the text invites another seven
            // days.
            stringBuilder1 = new SpannableStringBuilder("再签到7天继续领大礼");
            drawable.setLevel(3);
        } else {//已提现
            drawable.setLevel(3);
        }
        tvSigninDaysResult.setText(stringBuilder1);
        int childCount = llDays.getChildCount();
        // Only even child indexes are read as day cells (i = 0, 2, … 10), and j stops at 5, so at
        // most six cells are filled. A cell is selected when j < day. For example, day 3 selects
        // the cells for 1, 2 and 3; day 7 selects all six.
        for (int i = 0, j = 0; i < childCount && j <= 5; i += 2, j++) {
            if (j <= day - 1) {
                TextView childView = (TextView) llDays.getChildAt(i);
                childView.setSelected(true);
                // The label is "(j+1)天" with its first character enlarged 1.75 times. Since j+1 is
                // at most 6, that character is the whole number.
                SpannableStringBuilder signinDay = new SpannableStringBuilder((j + 1) + "天");
                signinDay.setSpan(new RelativeSizeSpan(1.75f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                childView.setText(signinDay);
            } else {
                TextView childView = (TextView) llDays.getChildAt(i);
                childView.setSelected(false);
                SpannableStringBuilder signinDay = new SpannableStringBuilder((j + 1) + "天");
                signinDay.setSpan(new RelativeSizeSpan(1.75f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                childView.setText(signinDay);
            }
        }
    }

    /**
     * 显示或隐藏签到按钮
     */
    public void showSignIv(boolean isSign) {
        if (mSigninTv != null) {
            // INVISIBLE hides the button but keeps its space, so the card's layout does not shift.
            mSigninTv.setVisibility(isSign ? VISIBLE : INVISIBLE);
        }
    }
}
