package com.sydalia.ui.Anima;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * This is a helper class to perform some animations on the UI
 */
public class AnimationHelper {
    /* Use INT constants for accelerate */
    public final int accelerate = 1;
    /* or decelerate operations */
    public final int decelerate = 2;
    /* or no interpolator at all */
    public final int noInterpolator = -1;
    public final int linear = 0;
    public final int accelerateDefault = 1;
    public final int decelerateDefault = 2;
    public final int accelerateDecelerate = 3;
    public final int bounce = 4;
    public final int overshoot = 5;
    public final int anticipate = 6;
    public final int anticipateOvershoot = 7;

    /**
     * This method sets the interpolator selected by
     * <code>interpolatorType</code>, the duration of <code>duration</code>
     * milliseconds and the <code>startOffset</code>, which indicates the delay
     * in milliseconds before this animation should start.
     *
     * @param animation        The animation that will use the interpolator
     * @param interpolatorType Type of this interpolator. Use one of the
     *                         interpolator constants or
     *                         <code>noInterpolator</code>
     * @param duration         The number of milliseconds this animation should take
     * @param startOffset      The number of milliseconds this animation should wait with
     *                         before it is started
     */
    private void applyInterpolator(Animation animation, int interpolatorType,
                                   long duration, long startOffset) {
        if (interpolatorType == linear) {
            animation.setInterpolator(new LinearInterpolator());
        } else if (interpolatorType == accelerateDefault) {
            animation.setInterpolator(new AccelerateInterpolator());
        } else if (interpolatorType == decelerateDefault) {
            animation.setInterpolator(new DecelerateInterpolator());
        } else if (interpolatorType == accelerateDecelerate) {
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
        } else if (interpolatorType == bounce) {
            animation.setInterpolator(new BounceInterpolator());
        } else if (interpolatorType == overshoot) {
            animation.setInterpolator(new OvershootInterpolator());
        } else if (interpolatorType == anticipate) {
            animation.setInterpolator(new AnticipateInterpolator());
        } else if (interpolatorType == anticipateOvershoot) {
            animation.setInterpolator(new AnticipateOvershootInterpolator());
        }

        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
    }

    /**
     * This method will apply the animation object <code>animation</code> to the
     * view <code>view</code> without setting an interpolator. The
     * <code>startOffset</code> indicates the delay in milliseconds before this
     * animation should start.
     *
     * @param view        The view to which the animation is applied. Note that it is
     *                    also this view that is made visible in this method
     * @param animation   The animation that will be applied
     * @param duration    The number of milliseconds this animation should take
     * @param startOffset The number of milliseconds this animation should wait with
     *                    before it is started
     */
    private void showAnimated(View view, Animation animation, long duration,
                              long startOffset) {
        applyInterpolator(animation, noInterpolator, duration, startOffset);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * This method will apply the animation object <code>animation</code> to the
     * view <code>view</code> without setting an interpolator. The
     * <code>startOffset</code> indicates the delay in milliseconds before this
     * animation should start.
     *
     * @param view        The view to which the animation is applied. Note that this
     *                    view is not made invisible in this method, i.e. this is
     *                    done in the <code>onAnimationEnd</code> callback
     *                    method of the animation listener
     * @param animation   The animation that will be applied
     * @param duration    The number of milliseconds this animation should take
     * @param startOffset The number of milliseconds this animation should wait with
     *                    before it is started
     */
    private void hideAnimated(View view, Animation animation, long duration,
                              long startOffset) {
        applyInterpolator(animation, noInterpolator, duration, startOffset);
        animation.setAnimationListener(new HideOnEndListener(view));
        view.startAnimation(animation);
    }

    public void fadeIn(View view, long duration, long startOffset) {
        Animation animation = new AlphaAnimation(0, 1);
        showAnimated(view, animation, duration, startOffset);
    }

    public void fadeOut(View view, long duration, long startOffset) {
        Animation animation = new AlphaAnimation(1, 0);
        hideAnimated(view, animation, duration, startOffset);
    }

    public void slideInFromRight(View view, long duration, long startOffset) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        showAnimated(view, animation, duration, startOffset);
    }

    public void slideInFromLeft(View view, long duration, long startOffset) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        showAnimated(view, animation, duration, startOffset);
    }

    public void slideOutToLeft(View view, long duration, long startOffset) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        hideAnimated(view, animation, duration, startOffset);
    }

    public void slideOutToRight(View view, long duration, long startOffset) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        hideAnimated(view, animation, duration, startOffset);
    }

    public void slideInFromBottom(View view, long duration, long startOffset) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        showAnimated(view, animation, duration, startOffset);
    }

    public void slideOutToBottom(View view, long duration, long startOffset) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f);
        hideAnimated(view, animation, duration, startOffset);
    }

    public void zoomIn(View view, long duration, long startOffset) {
        Animation animation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
                0.5f);
        showAnimated(view, animation, duration, startOffset);
    }

    public void zoomOut(View view, long duration, long startOffset) {
        Animation animation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
                0.5f);
        hideAnimated(view, animation, duration, startOffset);
    }

    public void rotateIn(View view, long duration, long startOffset) {
        Animation animation = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        showAnimated(view, animation, duration, startOffset);
    }

    public void rotateOut(View view, long duration, long startOffset) {
        Animation animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hideAnimated(view, animation, duration, startOffset);
    }

    public void zoomRotateIn(View view, long duration, long startOffset) {
        ScaleAnimation zoomIn = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateIn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(zoomIn);
        animationSet.addAnimation(rotateIn);

        showAnimated(view, animationSet, duration, startOffset);
    }

    public void zoomRotateOut(View view, long duration, long startOffset) {
        ScaleAnimation zoomIn = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateIn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(zoomIn);
        animationSet.addAnimation(rotateIn);

        hideAnimated(view, animationSet, duration, startOffset);
    }

    public void slideFadeIn(View view, long duration, long startOffset) {
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        Animation fade = new AlphaAnimation(0, 1);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(slide);
        animationSet.addAnimation(fade);

        showAnimated(view, animationSet, duration, startOffset);
    }

    public void slideFadeOut(View view, long duration, long startOffset) {
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        Animation fade = new AlphaAnimation(1, 0);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(slide);
        animationSet.addAnimation(fade);

        hideAnimated(view, animationSet, duration, startOffset);
    }

    private class HideOnEndListener implements Animation.AnimationListener {
        private View target;

        public HideOnEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            target.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // nothing needs to happen when the animation starts.
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing needs to happen when the animation repeats.
        }
    }
}
