/*
 * Shows one converter page for the unit category chosen by an index and passes nearly all of its
 * behaviour to two controllers. newInstance stores the title and index as arguments, onCreate
 * reads them back, and onCreateView picks a layout from the device layout type and the category.
 * onActivityCreated then builds the pager controller from the category's unit names and a fresh
 * layout controller for the inflated view. Lifecycle callbacks and public hooks forward to
 * whichever controller exists, so calls made before creation or after onDestroy do nothing.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterKeypadControllerListener;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseUnitConverterFragment extends Fragment {
    private static String KEY_TITLE = "Title";
    private static String KEY_INDEX = "Index";
    private static String TAG = "BaseUnitConverterFragment";

    private Context mContext;
    private String mTitle;
    private int mUnitIndex;

    private ConverterPagerController mConverterPageController;
    private FragmentLayoutController mFragmentLayoutController;

    /**
     * Puts the title and index in the arguments bundle rather than in constructor fields, because
     * the framework keeps arguments when it recreates the fragment.
     */
    public static BaseUnitConverterFragment newInstance(String title, int unitIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_INDEX, unitIndex);

        BaseUnitConverterFragment fragment = new BaseUnitConverterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing until onActivityCreated has built the layout controller, and again after
     * onDestroy has released it.
     */
    public void arrangeLayout() {
        if (mFragmentLayoutController != null) {
            mFragmentLayoutController.arrangeLayout();
        }
    }

    /**
     * Needs both the inflated view and an attached context; if either is missing it returns early
     * and builds no controller.
     */
    protected void initControl() {
        View view = getView();
        if(view == null) {
            return;
        }
        
        mContext = getContext();
        if(mContext == null) {
            return;
        }
        
        // The unit list is the category's base string array followed by its locale-specific array,
        // so base [a, b] and locale [c] give [a, b, c]; mUnitIndex must be a valid index into both
        // resource-id tables.
        ArrayList<String> convertUnit = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(ConverterUtils.sArrayResIdForSpinner[mUnitIndex])));
        ArrayList<String> localeConvertUnit = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(ConverterUtils.sLocaleArrayResIdForSpinner[mUnitIndex])));
        convertUnit.addAll(localeConvertUnit);
        String[] convertArray = convertUnit.toArray(new String[0]);

        // An existing pager controller is kept, but initControl is still called on it so that it
        // binds to the current view.
        if (mConverterPageController == null) {
            mConverterPageController = new ConverterPagerController(mContext, mUnitIndex, convertArray);
        }
        mConverterPageController.initControl(view);
    }

    /**
     * The old layout controller is destroyed before it is replaced, so the old one stops acting on
     * the view; mContext comes from initControl, so this must run after it.
     */
    protected void initLayoutControl(int unitIndex) {
        if (mFragmentLayoutController != null) {
            mFragmentLayoutController.onDestroy();
        }
        mFragmentLayoutController = new FragmentLayoutController(mContext, unitIndex, getView());
    }

    public void isNeedShowDialogForExchange() {
        if (mConverterPageController != null) {
            mConverterPageController.isNeedShowDialogForExchange();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "Ashby: onActivityCreated Tab = " + mTitle);
        super.onActivityCreated(savedInstanceState);
        // Order matters: initControl sets mContext, which initLayoutControl then hands to the new
        // layout controller.
        initControl();
        initLayoutControl(mUnitIndex);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (mFragmentLayoutController != null) {
            mFragmentLayoutController.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects the arguments set by newInstance; the title is used only in log messages.
        Bundle bundle = getArguments();
        mTitle = bundle.getString(KEY_TITLE);
        mUnitIndex = bundle.getInt(KEY_INDEX);
        Log.d(TAG, "Ashby: onCreate Tab = " + mTitle);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Ashby: onCreateView Tab = " + mTitle);
        // Layout types below 3 use the phone layouts
        boolean isTablet = CommonNew.getTypeLayoutForConverter(getContext()) >= 3;
        // Starts from the default page for the device class, then the tip and exchange-rate
        // categories switch to their own layouts; for example, layout type 2 with UNIT_TIP gives
        // converter_page_tip_phone.
        int idLayout = isTablet ? R.layout.converter_page_tablet : R.layout.converter_page_phone;
        if(!isTablet) {
            if(mUnitIndex == UnitManager.UNIT_TIP) {
                idLayout = R.layout.converter_page_tip_phone;
            } else if(mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE) {
                idLayout = R.layout.converter_page_currency_phone;
            }
        } else {
            if(mUnitIndex == UnitManager.UNIT_TIP) {
                idLayout = R.layout.converter_page_tip_tablet;
            } else if(mUnitIndex == UnitManager.UNIT_EXCHANGE_RATE) {
                idLayout = R.layout.converter_page_currency_tablet;
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(idLayout, container, false);
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            mContext = null;
        }
        // Both controllers are torn down and nulled, so every forwarding method after this point
        // becomes a no-op.
        if (mFragmentLayoutController != null) {
            mFragmentLayoutController.onDestroy();
            mFragmentLayoutController = null;
        }
        if (mConverterPageController != null) {
            mConverterPageController.onDestroy();
            mConverterPageController = null;
        }
        Log.d(TAG, "Ashby: onDestroy Tab = " + mTitle);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only the pager controller is told that the view is going away; both controllers stay
        // alive until onDestroy.
        if (mConverterPageController != null) {
            mConverterPageController.onDestroyView();
        }
        Log.d(TAG, "Ashby: onDestroyView Tab = " + mTitle);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mConverterPageController != null) {
            mConverterPageController.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mConverterPageController != null) {
            mConverterPageController.onResume();
        }
        if (mFragmentLayoutController != null) {
            mFragmentLayoutController.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pager controller writes its state into outState before the base class saves, and
        // reads it back in onViewStateRestored.
        if (mConverterPageController != null) {
            mConverterPageController.onSaveInstanceState(outState);
        }
        Log.d(TAG, "Ashby: onSaveInstanceState Tab = " + mTitle);
        super.onSaveInstanceState(outState);
    }

    public void onSelected() {
        if (mConverterPageController != null) {
            mConverterPageController.onSelected();
        }
    }

    public void onUnSelected() {
        if (mConverterPageController != null) {
            mConverterPageController.onUnSelected();
        }
    }

    public void onUpdateFocusFromDispatchKey(int focusIndex) {
        if (mConverterPageController != null) {
            mConverterPageController.updateFocusFromDispatchKey(focusIndex);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(TAG, "Ashby: onViewStateRestored Tab = " + mTitle);
        super.onViewStateRestored(savedInstanceState);
        if (mConverterPageController != null) {
            mConverterPageController.onViewStateRestored(savedInstanceState);
        }
    }

    public void requestFocusEditTextByScroll() {
        if (mConverterPageController != null) {
            mConverterPageController.requestFocusEditTextByScroll();
        }
    }

    public void requestFocusEditTextFirstEnter() {
        if (mConverterPageController != null) {
            mConverterPageController.requestFocusEditTextFirstEnter();
        }
    }

    /**
     * Returns null when no pager controller exists, so callers must handle a null result.
     */
    public ConverterKeypadControllerListener.ReturnedData requestFromKeypad(int type, String dataFromKeypad) {
        if (mConverterPageController != null) {
            return mConverterPageController.requestFromKeypad(type, dataFromKeypad);
        }

        return null;
    }

    public void updateArrowButtonStatus() {
        if (mConverterPageController != null) {
            // The focused field position is looked up from the context and category on every call
            // rather than cached.
            mConverterPageController.onUpdateArrowButtonState(ConverterUtils.getFocusedEditTextPosition(mContext, mUnitIndex));
        }
    }
}
