/*
 * Shows a title-less tips dialog whose close icon dismisses it. Its root layout width is set to a
 * percentage of the display width, with the portrait or landscape percent chosen by layout type.
 * The constructor only stores the layout type, and onCreate applies it once the views exist.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;

public class CalculatorTips extends Dialog {
    private RelativeLayout mRootLayout;
    /**
     * Read only once, in onCreate. Later changes go straight through updateLayout with a new type.
     */
    private int mTypeLayout;

    /**
     * The layout type is only stored here. It is applied in onCreate because mRootLayout exists
     * only after setContentView.
     */
    public CalculatorTips(Activity activity, int theme, int typeLayout) {
        super(activity, theme);
        mTypeLayout = typeLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calc_tips_dialog);
        ImageView clearButton = findViewById(R.id.tips_delete);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard makes a repeated tap on an already dismissed dialog do nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        mRootLayout = findViewById(R.id.smart_tip_layout);
        // mRootLayout is assigned just above, so this order matters. Calling updateLayout before
        // onCreate would dereference a null mRootLayout.
        updateLayout(mTypeLayout);
    }

    public void updateLayout(int typeLayout) {
        int currentLayoutWidth, tipWidthPercent;
        // Only LAYOUT_PHONE selects the portrait percent. Every other value uses the landscape percent.
        if (typeLayout == CommonNew.LAYOUT_PHONE) {
            tipWidthPercent = R.integer.dialog_smart_tip_width_percent_portrait;
        } else {
            tipWidthPercent = R.integer.dialog_smart_tip_width_percent_landscape;
        }
        // The width base is the full display width from the display metrics, not the dialog's own
        // or the window's width.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // A resource id, not a percent value, is passed here, and convertPercentToPixels resolves
        // it against the context.
        currentLayoutWidth = CommonNew.convertPercentToPixels(getContext(), tipWidthPercent, width);
        mRootLayout.getLayoutParams().width = currentLayoutWidth;
    }
}
