/*
 * Shows a short snackbar whose standard content is replaced by an inflated custom text layout. The
 * snackbar has a transparent background and a fade animation. It is sized to its content and
 * placed at the bottom center of the given view, with a bottom margin taken from an integer
 * resource and the screen height. Nothing is shown unless the context is an Activity.
 */
package com.sec.android.app.popupcalculator.common.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;

public class CustomSnackBar {
    /**
     * Shows text in a snackbar with a custom layout.
     *
     * @param view view
     * @param context context
     * @param text text
     *
     */

    public static void show(View view, Context context, String text) {
        // The Activity is needed for its layout inflater and window manager; any other context
        // shows nothing.
        if (!(context instanceof Activity)) {
            return;
        }

        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater inflater =  ((Activity) context).getLayoutInflater();
        View snackbarView = inflater.inflate(R.layout.custom_snackbar_layout, null, false);
        // The default snackbar children are removed, so only the inflated layout appears, on a
        // transparent background.
        layout.setBackgroundColor(Color.TRANSPARENT);
        snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        layout.removeAllViews();
        layout.addView(snackbarView, 0);

        // Screen size in pixels; only the height is used, for the bottom margin.
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);

        int ymax = size.y;

        FrameLayout.LayoutParams parentParams =
                (FrameLayout.LayoutParams) layout.getLayoutParams();
        // The snackbar shrinks to the width of its content and sits at the bottom center of the
        // parent.
        if (parentParams != null) {
            parentParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            parentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        layout.setLayoutParams(parentParams);


        // Read after addView, which gives the view inflated without a root default layout params
        // from the snackbar layout.
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        if (textParams != null) {
            textParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            textParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The margin comes from the integer resource together with the screen height ymax.
            textParams.bottomMargin = CommonNew.convertPercentToPixels(context,
                    R.integer.snackbar_bottom_margin_percent, ymax);
        }
        snackbarView.setLayoutParams(textParams);
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setText(text);
        snackbar.show();
    }
}
