/*
 * Base activity for mortgage screens that wires a custom action bar with a title and a back
 * button. setActionBarView must run after setContentView, because it looks up both views in the
 * inflated layout. The back button sends clicks to onClick, which calls onBackPressed. In
 * multi-window mode the title size comes from a dimension resource, and in right-to-left layouts
 * the back icon is turned 180 degrees.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

public class BaseMortgageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mActionBarBack;
    private TextView mActionBarTitle;

    @Override
    public void onClick(View view) {
        // Only the back button id triggers navigation; clicks from any other view are ignored.
        if (view.getId() == R.id.converter_btn_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The clipboard UI is dismissed before the view references are released and
        // super.onDestroy runs.
        CommonUtils.destroyAndDismissClipboardUi(getApplicationContext());

        if (mActionBarTitle != null) {
            mActionBarTitle = null;
        }
        if (mActionBarBack != null) {
            mActionBarBack = null;
        }

        super.onDestroy();
    }

    protected void setActionBarView() {
        mActionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        mActionBarTitle.setText(R.string.mortgage);
        if (CommonUtils.isInMultiWindow(this)) {
            mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.converter_multiwindow_actionbar_text_size));
        }
        mActionBarTitle.setNextFocusLeftId(R.id.converter_btn_back);

        mActionBarBack = (ImageView) findViewById(R.id.converter_btn_back);
        mActionBarBack.setVisibility(View.VISIBLE);
        mActionBarBack.setOnClickListener(this);
        if(ConverterUtils.isRtl(this)) {
            mActionBarBack.setRotation(180f);
        }
    }
}
