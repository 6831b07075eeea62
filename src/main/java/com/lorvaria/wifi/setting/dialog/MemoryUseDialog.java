/*
 * Dialog that lets the user pick a memory-usage reminder ratio from four choices, shown as text
 * pages in a ViewPager, and saves the pick in preferences. onCreate sizes the window, builds the
 * label list, then wires the views. The pager starts on the page derived from the saved ratio. The
 * confirm button turns the current page back into a ratio, saves it, notifies the optional
 * listener and dismisses. While the pager scrolls, each label's text size and alpha are recomputed
 * from its distance to the scroll position, so the centred label grows and brightens.
 */
package com.lorvaria.wifi.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.utils.PreferenceUtil;
import com.lorvaria.wifi.utils.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 让用户选择内存占用提醒比例（60% ~ 90%）的对话框
 **/
public class MemoryUseDialog extends Dialog {

    /**
     * Level given to a page one step from the scroll position. Levels above it scale the text
     * between the small and big sizes; levels at or below it get the small size.
     */
    private final float FIRST_LEVEL = 0.8f;
    /**
     * Alpha for every label whose level is not above FIRST_LEVEL; also applied to non-current
     * pages when they are created.
     */
    private final float FIRST_ALPHA_LEVEL = 0.5F;
    private LinearLayout mContainer;
    private Button mSureButton;
    private ViewPager mScrollView;
    private List<String> mInfos;
    /**
     * Optional; when null, the confirm button only saves and dismisses.
     */
    private UpdateRamOverListener mListener;

    public MemoryUseDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_memory_use);
        // initData must run before initView, because setting the adapter in initView reads
        // mInfos.size() through getCount.
        initLayout();
        initData();
        initView();
    }

    public void setUpdateRamOverListener(UpdateRamOverListener listener) {
        this.mListener = listener;
    }

    public interface UpdateRamOverListener {
        void updateRamOver();
    }

    private void initLayout() {
        Window window = getWindow();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.setting_junk_clean_frequency_padding);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Dialog width is the screen width minus the padding on both sides; initView reuses the
        // same sum to size the pager.
        lp.width = screenWidth - padding * 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(R.drawable.common_dialog_bg);
        window.setAttributes(lp);
    }

    private void initView() {
        mContainer = findViewById(R.id.setting_memory_use_container);
        mSureButton = findViewById(R.id.memory_use_sure_button);
        mScrollView = findViewById(R.id.setting_memory_use_scroll_content);
        // With four pages, a limit of 3 on each side keeps every page instantiated whichever page
        // is current, so onPageScrolled can restyle all labels.
        mScrollView.setOffscreenPageLimit(3);
        int width = ScreenUtils.getScreenWidth(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.setting_junk_clean_frequency_padding);
        // The pager is one third of the dialog width. For example, a 1080 px screen with 60 px
        // padding gives (1080 - 120) / 3 = 320 px.
        mScrollView.setLayoutParams(new LinearLayout.LayoutParams((width - padding * 2) / 3, WindowManager.LayoutParams.WRAP_CONTENT));
        /// 将容器上的触摸事件转发给 ViewPager
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the pager's result, so the container consumes the gesture only when the
                // pager does.
                return mScrollView.dispatchTouchEvent(event);
            }
        });
        mSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The page index maps back to a ratio, e.g. page 2 gives 0.6 + 0.2 = 0.8. It is
                // saved before the listener runs, so the listener can read the new value.
                float ramOver = getCurrentRamOver();
                PreferenceUtil.setRamOverSize(getContext(), ramOver);
                if (mListener != null) {
                    mListener.updateRamOver();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mScrollView.setAdapter(new ScrollAdapter());
        final int currentItem = getCurrentItem();
        mScrollView.setCurrentItem(currentItem);
        final int textSizeBigger = getContext().getResources().getDimensionPixelSize(R.dimen.setting_memory_use_text_big_size);
        final int textSizeSmaller = getContext().getResources().getDimensionPixelSize(R.dimen.setting_memory_use_text_little_size);
        mScrollView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll, and positionOffset runs from 0
                // to 1 toward the next page. Each label's level is worked out from sub = its index
                // minus position.
                int childCount = mScrollView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mScrollView.getChildAt(i);
                    if (child instanceof TextView) {
                        Object tag = child.getTag();
                        // Labels are matched by the position tag set in instantiateItem; a missing
                        // tag counts as index 0.
                        int index = 0;
                        if (tag instanceof Integer) {
                            index = (int) tag;
                        }
                        float sub = index - position;
                        // Starting level is 1 for the page at position, FIRST_LEVEL for its
                        // neighbours and 0 for pages further away.
                        float level = 1;
                        if (Math.abs(sub) == 1) {
                            level = FIRST_LEVEL;
                        } else if (Math.abs(sub) > 1) {
                            level = 0;
                        }

                        if (sub == 0) {
                            // The left page shrinks from 1 toward 0.8 as the offset grows, e.g.
                            // offset 0.5 gives 1 - 0.5 * 0.2 = 0.9.
                            level = level - positionOffset * (1 - FIRST_LEVEL);
                        } else if (sub == 1) {
                            if (positionOffsetPixels > 0) {
                                // The right neighbour rises from 0.8 toward 1 as it moves in; with
                                // no pixel offset it stays at 0.8.
                                level = level + positionOffset * (1 - FIRST_LEVEL);

                            } else {
                                level = level - positionOffset * FIRST_LEVEL;
                            }
                        } else if (sub == -1) {
                            if (positionOffsetPixels > 0) {
                                // The page left of position falls from 0.8 toward 0 while the
                                // scroll moves right.
                                level = level - positionOffset * FIRST_LEVEL;
                            } else {
                                level = level + positionOffset * FIRST_LEVEL;

                            }

                        } else if (positionOffsetPixels > 0) {
                            if (sub > 1) {
                                // Pages more than one step right climb from 0 toward 0.8 as the
                                // scroll moves toward them; pages more than one step left stay at
                                // 0.
                                level = level + positionOffset * FIRST_LEVEL;
                            } else if (sub < -1) {
                                level = 0;
                            }
                        } else {
                            if (sub < -1) {
                                level = level + positionOffset * FIRST_LEVEL;
                            } else if (sub > 1) {
                                level = 0;
                            }
                        }
                        float targetSize = 0;
                        if (level > FIRST_LEVEL) {
                            // Linear interpolation above FIRST_LEVEL: level 0.9 is halfway from
                            // 0.8 to 1, so it gets the midpoint of the small and big sizes, and
                            // level 1 gets the big size.
                            targetSize = textSizeSmaller + (level - FIRST_LEVEL) * (textSizeBigger - textSizeSmaller) / (1 - FIRST_LEVEL);
                        } else {
                            targetSize = textSizeSmaller;
                        }
                        float alpha = FIRST_ALPHA_LEVEL;
                        if (level > FIRST_LEVEL) {
                            // This reduces to alpha = level, so labels above FIRST_LEVEL get an
                            // alpha between 0.8 and 1 while all others keep FIRST_ALPHA_LEVEL.
                            alpha = FIRST_ALPHA_LEVEL + (level - FIRST_ALPHA_LEVEL);
                        }
                        child.setAlpha(alpha);
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
                    }
                }
            }

            // All restyling happens in onPageScrolled, so selection and scroll-state changes need
            // no handling.
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        mInfos = new ArrayList<>();
        mInfos.add("60%");
        mInfos.add("70%");
        mInfos.add("80%");
        mInfos.add("90%");
    }

    private int getCurrentItem() {
        // Inverse of getCurrentRamOver: a saved 0.8 gives 0.8 * 10 - 6 = 2, the index of "80%".
        // The cast truncates toward zero.
        return (int) (PreferenceUtil.getRamOverSize(getContext()) * 10 - 6);
    }

    private float getCurrentRamOver() {
        // Each page is a 10% step up from 60%, so indexes 0 to 3 give 0.6 to 0.9.
        return 0.6f + mScrollView.getCurrentItem() * 0.1F;
    }

    /**
     * Pages are plain TextViews built on demand, each tagged with its position so onPageScrolled
     * can find its index.
     */
    class ScrollAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Resources resources = getContext().getResources();
            TextView item = new TextView(getContext());
            item.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The page that is current at creation starts big and opaque, and the others start
            // small at FIRST_ALPHA_LEVEL. This matches the resting state onPageScrolled produces
            // at offset 0.
            if (mScrollView.getCurrentItem() == position) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.setting_memory_use_text_big_size));
                item.setTextColor(resources.getColor(R.color.setting_memory_use_text_color));
            } else {
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.setting_memory_use_text_little_size));
                item.setTextColor(resources.getColor(R.color.setting_memory_use_text_color));
                item.setAlpha(FIRST_ALPHA_LEVEL);
            }
            item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            item.setText(mInfos.get(position));
            item.setTag(position);
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page key object is the view itself, so identity comparison is enough.
            return view == object;
        }
    }
}
