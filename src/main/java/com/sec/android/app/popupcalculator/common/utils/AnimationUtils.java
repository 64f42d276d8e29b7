/*
 * Styles and animates keypad button backgrounds built as two-layer LayerDrawables, where layer 0
 * is the base fill and layer 1 a focus overlay. customView builds that pair, initBackgroundButtons
 * resets it to base opaque and overlay transparent, and the run methods animate the overlay's
 * alpha or the button's text size. The alpha and scale animators use the same cubic bezier
 * interpolator. Two translate animations slide a view down by its own height and back up, each
 * over 250 ms.
 */
package com.sec.android.app.popupcalculator.common.utils;

import androidx.core.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.sec.android.app.popupcalculator.R;

public class AnimationUtils {
    /**
     * Replaces the background with a new layer pair sized to the phone keypad button dimensions
     * with a 30 dp corner radius: layer 0 fills with color, has a 3 px strokeColor border and is
     * fully opaque, and layer 1 uses the focus color.
     */
    public static void customView(Context context, View view, int color, int strokeColor) {
        GradientDrawable[] gradientDrawableArr = new GradientDrawable[2];
        GradientDrawable baseLayer = new GradientDrawable();
        baseLayer.setShape(GradientDrawable.RECTANGLE);
        baseLayer.setSize(context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_width_phone), context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_height_phone));
        baseLayer.setCornerRadius(CommonNew.convertDpToPixel(context, 30.0f));
        baseLayer.setColor(color);
        baseLayer.setStroke(3, strokeColor);
        gradientDrawableArr[0] = baseLayer;
        gradientDrawableArr[0].setAlpha(255);
        GradientDrawable focusLayer = new GradientDrawable();
        focusLayer.setShape(GradientDrawable.RECTANGLE);
        focusLayer.setSize(context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_width_phone), context.getResources().getDimensionPixelSize(R.dimen.calc_keypad_btn_height_phone));
        focusLayer.setCornerRadius(CommonNew.convertDpToPixel(context, 30.0f));
        focusLayer.setColor(context.getResources().getColor(R.color.calc_btn_background_color_focus));
        gradientDrawableArr[1] = focusLayer;
        // The overlay starts transparent; runAlphaAnimation later raises its alpha to show focus.
        gradientDrawableArr[1].setAlpha(0);
        view.setBackground(new LayerDrawable(gradientDrawableArr));
    }

    public static void initBackgroundButtons(Context context, View view) {
        // The background is rebuilt only when getSepVersion() is at least 115000, night mode is on
        // and the view is not the equal key, using the platform dark background color looked up by
        // name as both fill and stroke.
        if (CommonUtils.getSepVersion() >= 115000 && CommonUtils.isNightMode(context) && view.getId() != R.id.calc_keypad_btn_equal) {
            int colorId = context.getResources().getIdentifier("tw_screen_background_color_dark", "color", "android");
            customView(context, view, context.getColor(colorId), context.getColor(colorId));
        }
        // Any LayerDrawable background, rebuilt or not, is reset to its resting look; other
        // backgrounds are left untouched.
        if (view.getBackground() instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) view.getBackground();
            Drawable baseLayer = layerDrawable.getDrawable(0);
            layerDrawable.getDrawable(1).setAlpha(0);
            baseLayer.setAlpha(255);
        }
    }

    public static TranslateAnimation moveToViewBottom(Animation.AnimationListener animationListener) {
        // Y goes from 0 to 1.0 of the view's own height, so a 200 px view slides down 200 px over
        // 250 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(250L);
        if (animationListener != null) {
            translateAnimation.setAnimationListener(animationListener);
        }
        return translateAnimation;
    }

    /**
     * Reverse of moveToViewBottom: the view starts one own height below its place and slides back
     * over 250 ms; no listener is attached.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(250L);
        return translateAnimation;
    }

    /**
     * For a LayerDrawable background the overlay layer is animated and the base layer is hidden
     * through setVisible; any other background has its own alpha animated.
     */
    public static void runAlphaAnimation(final View view, int fromAlpha, int toAlpha, long duration, final boolean needSetDefault) {
        Drawable background = view.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            background = layerDrawable.getDrawable(1);
            Drawable baseLayer = layerDrawable.getDrawable(0);
            background.setVisible(true, true);
            baseLayer.setVisible(false, true);
        }
        // The "alpha" property drives Drawable.setAlpha(int), so fromAlpha and toAlpha use the 0
        // to 255 range.
        ObjectAnimator animator = ObjectAnimator.ofInt(background, "alpha", fromAlpha, toAlpha);
        animator.setDuration(duration);
        // The cubic bezier control points (0.33, 0) and (0.4, 1) shape the timing of the change,
        // and the scale animation reuses the same curve.
        animator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.4f, 1.0f));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The reset reads the background the view holds at the end, not the one captured
                // at the start: a LayerDrawable goes back to overlay 0 and base 255, and any other
                // drawable becomes fully transparent.
                if (needSetDefault) {
                    Drawable currentBackground = view.getBackground();
                    if (currentBackground instanceof LayerDrawable) {
                        LayerDrawable layerDrawable = (LayerDrawable) currentBackground;
                        Drawable focusLayer = layerDrawable.getDrawable(1);
                        Drawable baseLayer = layerDrawable.getDrawable(0);
                        focusLayer.setAlpha(0);
                        baseLayer.setAlpha(255);
                        return;
                    }
                    currentBackground.setAlpha(0);
                }
            }
        });
        animator.start();
    }

    /**
     * The background must be a LayerDrawable with at least two layers, or the cast and getDrawable
     * calls throw; the overlay is shown, the base hidden, and nothing is reset when the animation
     * ends.
     */
    public static void runScaleAnimation(final Button button, float fromSize, float toSize, long duration) {
        LayerDrawable layerDrawable = (LayerDrawable) button.getBackground();
        Drawable focusLayer = layerDrawable.getDrawable(1);
        Drawable baseLayer = layerDrawable.getDrawable(0);
        focusLayer.setVisible(true, true);
        baseLayer.setVisible(false, true);
        // The "textSize" property calls TextView.setTextSize(float), which takes scaled pixels, so
        // fromSize and toSize are in sp.
        ObjectAnimator animator = ObjectAnimator.ofFloat(button, "textSize", fromSize, toSize);
        animator.setDuration(duration);
        animator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.4f, 1.0f));
        animator.start();
    }
}
