package com.lorvaria.wifi.utils;

import android.transition.Transition;

/**
 * 转场动画辅助。
 */
public class TransitionUtils {

    private TransitionUtils() {
    }

    /** 空实现的 TransitionListener，按需覆写 */
    public static class TransitionListenerAdapter implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
