/*
 * Implements every Animator.AnimatorListener callback as a no-op, so a subclass that overrides
 * only onAnimationEnd, for example, still compiles and ignores the rest.
 */
package com.brabevex.corelibrary.listener;

import android.animation.Animator;

/**
 * AnimatorListener with empty methods; subclasses override what they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
