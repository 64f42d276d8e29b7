/*
 * Hosts three child MortgageInputFragment instances, one each for the commercial (1), fund (2) and
 * hybrid (3) loan types, and switches between them from a spinner. Keypad commands arrive through
 * requestFromKeypad and, like the other input methods overridden here, are forwarded to
 * mCurrentFragment, the child now shown. The chosen type is read from MortgageLastStateUtil in
 * onCreateView and written back in onStop. After recreation, children are found again through
 * fragment tags and saved-state keys. A long press on backspace starts BackSpaceHandler, which
 * keeps deleting until the touch flag in ConverterUtils is cleared.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sec.android.app.popupcalculator.Calculator;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterKeypadControllerListener;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.MortgageLastStateUtil;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.MortgageUtil;
import com.sec.android.app.popupcalculator.converter.mortgage.view.CustomizedConverterSpinner;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.lang.ref.WeakReference;

public class MortgageConverterFragment extends BaseConverterFragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "MortgageInputActivity";
    /**
     * These loan type flags also serve as the child fragment tags and as the stored last type;
     * each spinner position is the flag minus one.
     */
    private static final int FLAG_COMMERCIAL_LOAN = 1;
    private static final int FLAG_FUND_LOAN = 2;
    private static final int FLAG_HYBRID_LOAN = 3;

    /**
     * Each child field is filled either from saved state or by initFragment, and stays null until
     * onCreateView runs.
     */
    private MortgageInputFragment mCommercialFragment = null;
    private MortgageInputFragment mFundFragment = null;
    private MortgageInputFragment mBothFragment = null;

    /**
     * Starts as an unadded placeholder so that delegated calls have a target before the first
     * spinner selection; the first showFragment replaces it with a real child.
     */
    private MortgageInputFragment mCurrentFragment = new MortgageInputFragment();

    private CustomizedConverterSpinner mSlidingTab;
    private Context mContext;
    private NotificationConverter mNotificationConverter;
    private SharedPreferences mSharedPreferences;

    private int mCurrentType;

    private androidx.fragment.app.FragmentManager mFragmentManager;

    /**
     * Repeats backspace while the key is held. Each message 0 deletes through requestFromKeypad
     * and schedules the next message 50 ms later, which gives about 20 deletions per second. The
     * fragment is held through a WeakReference, so a pending message does not keep it alive.
     */
    public static class BackSpaceHandler extends Handler {
        private WeakReference<MortgageConverterFragment> mWeakRefFragment = null;

        public BackSpaceHandler(MortgageConverterFragment fragment) {
            mWeakRefFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            MortgageConverterFragment fragment = mWeakRefFragment.get();
            if (fragment == null) {
                Log.d(TAG, "MortgageConverterFragment is NULL.");
                return;
            }
            if (message.what == 0) {
                // Once the touch flag is cleared, no further message is posted, which ends the
                // loop.
                if (!ConverterUtils.sIsBackSpaceTouch) {
                    return;
                }
                fragment.requestFromKeypad(ConverterKeypadControllerListener.COMMAND_BACK_SPACE, "");
                fragment.mBackSpaceHandler.sendEmptyMessageDelayed(0, 50);
            }
        }
    }

    public BackSpaceHandler mBackSpaceHandler = new BackSpaceHandler(MortgageConverterFragment.this);


    /**
     * Seeds the mortgage preferences with the default rate data when the "sp_is_exist" flag is
     * false. If no context is available, seeding is skipped and the flag is checked again on the
     * next onCreate. mContext is already set here because onAttach runs before onCreate.
     */
    private void checkAndCreateDefaultRateSP() {
        mSharedPreferences = mContext.getSharedPreferences(MortgageUtil.MORTGAGE_SP, Context.MODE_PRIVATE);
        if (!mSharedPreferences.getBoolean("sp_is_exist", false)) {
            if (getContext() == null) {
                return;
            }

            Log.d(TAG, "SharedPreferences: mortgage_sp don't exist -> create");
            MortgageUtil.saveToPref(getContext(), MortgageUtil.DEFAULT_RATE_JSON);
        }
    }

    /**
     * Maps a loan type to its spinner position; for example, FLAG_HYBRID_LOAN (3) gives 2. Any
     * other value falls back to position 0, the commercial type.
     */
    private int getFragmentPosition(int type) {
        switch (type) {
            case FLAG_COMMERCIAL_LOAN:
            case FLAG_FUND_LOAN:
            case FLAG_HYBRID_LOAN:
                return type - 1;
        }

        return 0;
    }

    /**
     * Mortgage converter Event listener
     */
    private void initEvent() {
        if (mSlidingTab != null) {
            mSlidingTab.setOnItemSelectedListener(this);
        }
    }

    /**
     * For each type, reuses a child already registered in the child FragmentManager under its type
     * tag, or creates a new one. Fields already restored from saved state are kept.
     */
    private void initFragment() {
        if (mCommercialFragment == null) {
            mCommercialFragment = (MortgageInputFragment) mFragmentManager.findFragmentByTag(String.valueOf(FLAG_COMMERCIAL_LOAN));
            if (mCommercialFragment == null) {
                mCommercialFragment = MortgageInputFragment.newInstance(FLAG_COMMERCIAL_LOAN);
            }
        }
        if (mFundFragment == null) {
            mFundFragment = (MortgageInputFragment) mFragmentManager.findFragmentByTag(String.valueOf(FLAG_FUND_LOAN));
            if (mFundFragment == null) {
                mFundFragment = MortgageInputFragment.newInstance(FLAG_FUND_LOAN);
            }
        }
        if (mBothFragment == null) {
            mBothFragment = (MortgageInputFragment) mFragmentManager.findFragmentByTag(String.valueOf(FLAG_HYBRID_LOAN));
            if (mBothFragment == null) {
                mBothFragment = MortgageInputFragment.newInstance(FLAG_HYBRID_LOAN);
            }
        }
    }

    private void initViews(View view) {
        mSlidingTab = (CustomizedConverterSpinner) view.findViewById(R.id.sliding_tab);

        if (mSlidingTab != null && getActivity() != null) {
            mSlidingTab.initMtgTypeSpinner(getActivity());
        }
    }

    /**
     * The type is stored as the "SelectedType" argument, but onCreateView takes the starting type
     * from MortgageLastStateUtil instead.
     */
    public static MortgageConverterFragment newInstance(final int type) {
        MortgageConverterFragment fragment = new MortgageConverterFragment();
        Bundle args = new Bundle();
        args.putInt("SelectedType", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives a child the NotificationConverter this fragment holds; children that are not a
     * BaseConverterFragment are left alone.
     */
    private void onAttachChildFragmentListener(Fragment fragment) {
        if (fragment != null && fragment instanceof BaseConverterFragment) {
            ((BaseConverterFragment) fragment).setListener(mNotificationConverter);
        }
    }

    private void onFragmentSelected(MortgageInputFragment fragment, final int flag) {
        switchFragment(fragment, flag);

        // Posted to the spinner's queue so the offset reset runs later. It acts on whichever child
        // is current when it runs.
        mSlidingTab.post(new Runnable() {
            @Override
            public void run() {
                mCurrentFragment.resetSpinnerOffset();
            }
        });
    }

    private void persistenceFragmentFocus() {
        mCurrentFragment.persistenceFragmentFocus();
    }

    /**
     * Hides the current child and makes the target current, then either adds it under the tag on
     * first show or just shows it. Passing the child that is already current does nothing. The tag
     * equals the loan type, so initFragment can find the child with findFragmentByTag after
     * recreation.
     */
    private void showFragment(MortgageInputFragment fragment, String tag) {
        if (mCurrentFragment != fragment) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            ft.hide(mCurrentFragment);
            mCurrentFragment = fragment;

            if (!fragment.isAdded()) {
                ft.add(R.id.container, fragment, tag);
                ft.show(fragment);
                ft.commit();
            } else {
                ft.show(fragment).commit();
            }
        }
    }

    /**
     * The listener is set before the child is shown. Focus and the state refresh are requested
     * only while getUserVisibleHint reports this fragment as visible.
     */
    private void switchFragment(MortgageInputFragment fragment, int flag) {
        fragment.setListener(mNotificationConverter);
        showFragment(fragment, String.valueOf(flag));
        mCurrentType = flag;

        if (getUserVisibleHint()) {
            fragment.requestFocusToView();
            fragment.requestUpdateStateView();
        }
    }

    @Override
    protected void clearAllText() {
        mCurrentFragment.clearAllText();
    }

    @Override
    public void clearCurrentFocus() {
        mCurrentFragment.clearCurrentFocus();
    }

    public MortgageInputFragment getCurFragment() {
        return mCurrentFragment;
    }

    /**
     * Asks the current child to persist its focus before returning its focused field.
     */
    @Override
    public EditText getFocusedEdit() {
        persistenceFragmentFocus();
        return mCurrentFragment.getFocusedEdit();
    }

    @Override
    public void insertText(String key) {
        mCurrentFragment.insertText(key);
    }

    @Override
    public boolean isNotHasText() {
        return mCurrentFragment.isNotHasText();
    }

    /**
     * mContext is kept for preference access in onCreate and onCreateView and for saving the loan
     * type in onStop.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");

        mContext = context;
    }

    /**
     * Every child attached to the child manager, including those restored by the system, receives
     * the current listener here.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        onAttachChildFragmentListener(childFragment);
    }

    @Override
    public boolean onBackspace() {
        return mCurrentFragment.onBackspace();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCurrentFragment != null) {
            mCurrentFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        checkAndCreateDefaultRateSP();
    }

    /**
     * Order matters in this method. The child manager and the last loan type are needed before
     * children are restored or created. The spinner must be set up and given its listener before
     * setSelection, because the selection drives onItemSelected, which shows the matching child.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mCurrentType = MortgageLastStateUtil.getLastLoanType(mContext, FLAG_COMMERCIAL_LOAN);
        mFragmentManager = getChildFragmentManager();

        final View view = inflater.inflate(R.layout.mortgage_input_activity, container, false);

        // In right-to-left layouts the whole inflated view is rotated 180 degrees.
        if (ConverterUtils.isRtl(mContext)) {
            view.setRotation(180f);
        }

        initViews(view);

        // Children are restored under the keys written in onSaveInstanceState; any left null are
        // then created by initFragment.
        if (savedInstanceState != null) {
            mCommercialFragment = (MortgageInputFragment) mFragmentManager.getFragment(savedInstanceState, "commercial");
            mFundFragment = (MortgageInputFragment) mFragmentManager.getFragment(savedInstanceState, "fund");
            mBothFragment = (MortgageInputFragment) mFragmentManager.getFragment(savedInstanceState, "both");
        }

        initFragment();
        initEvent();

        mSlidingTab.setSelection(getFragmentPosition(mCurrentType));

        return view;
    }

    /**
     * Drops the spinner and listener references while the child fragment fields stay set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSlidingTab != null) {
            mSlidingTab = null;
        }

        if (mNotificationConverter != null) {
            mNotificationConverter = null;
        }
    }

    /**
     * Positions 0, 1 and 2 select commercial, fund and hybrid. The keypad is refreshed after every
     * callback, whatever the position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                onFragmentSelected(mCommercialFragment, FLAG_COMMERCIAL_LOAN);
                break;
            case 1:
                onFragmentSelected(mFundFragment, FLAG_FUND_LOAN);
                break;
            case 2:
                onFragmentSelected(mBothFragment, FLAG_HYBRID_LOAN);
                break;
        }
        if (mNotificationConverter != null) {
            mNotificationConverter.updateKeypad();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getContext(), Calculator.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if(getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Logs an analytics event each time the fragment resumes.
        AnalystUtils.insertSaLog("005");
    }

    /**
     * Only children that are already added are stored, under keys that must match those read in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mCommercialFragment != null && mCommercialFragment.isAdded()) {
            mFragmentManager.putFragment(outState, "commercial", mCommercialFragment);
        }

        if (mFundFragment != null && mFundFragment.isAdded()) {
            mFragmentManager.putFragment(outState, "fund", mFundFragment);
        }

        if (mBothFragment != null && mBothFragment.isAdded()) {
            mFragmentManager.putFragment(outState, "both", mBothFragment);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Persists the loan type now shown so the next onCreateView reopens it.
     */
    @Override
    public void onStop() {
        super.onStop();
        MortgageLastStateUtil.saveLastLoanType(mContext, mCurrentType);
    }

    @Override
    public void requestFocusToView() {
        mCurrentFragment.requestFocusToView();
    }

    /**
     * Turns a keypad command into an action on the current child and reports in ReturnedData
     * whether backspace should stay enabled. Commands that do not set this leave its default
     * value. For example, backspace on a field holding "7" empties it, onBackspace returns true,
     * and isEnabledBackspaceBtn becomes false.
     */
    public ConverterKeypadControllerListener.ReturnedData requestFromKeypad(int type, String num) {
        ConverterKeypadControllerListener.ReturnedData data = new ConverterKeypadControllerListener.ReturnedData();
        switch (type) {
            case ConverterKeypadControllerListener.COMMAND_INSERT_TEXT:
                insertText(num);
                // After an insert or a clear, backspace is enabled whenever some field has focus.
                data.isEnabledBackspaceBtn = getFocusedEdit() != null;
                break;
            case ConverterKeypadControllerListener.COMMAND_CLEAR_ALL_TEXT:
                clearAllText();
                data.isEnabledBackspaceBtn = getFocusedEdit() != null;
                break;
            case ConverterKeypadControllerListener.COMMAND_BACK_SPACE:
                data.isEnabledBackspaceBtn = !onBackspace();
                break;
            case ConverterKeypadControllerListener.COMMAND_FOCUS_PREVIOUS:
                requestPreviousOrNext(true);
                break;
            case ConverterKeypadControllerListener.COMMAND_FOCUS_NEXT:
                requestPreviousOrNext(false);
                break;
            case ConverterKeypadControllerListener.COMMAND_BACK_SPACE_LONG_CLICK:
                // The touch flag is set before the first message; otherwise BackSpaceHandler would
                // return at once and stop.
                ConverterUtils.setBackSpaceTouch(true);
                mBackSpaceHandler.sendEmptyMessage(0);
                break;
            case ConverterKeypadControllerListener.COMMAND_ON_TOUCH_UP_BACK_SPACE:
                data.isEnabledBackspaceBtn = !isNotHasText();
                break;
        }
        return data;
    }

    @Override
    public void requestPreviousOrNext(boolean isPrevious) {
        mCurrentFragment.requestPreviousOrNext(isPrevious);
    }

    public void requestUpdateStateView() {
        mCurrentFragment.requestUpdateStateView();
    }

    @Override
    public void setFocusedEditText(EditText editText) {
        mCurrentFragment.setFocusedEditText(editText);
    }

    /**
     * Stores the listener and forwards it to the current child. Children attached later receive it
     * through onAttachFragment and switchFragment.
     */
    @Override
    public void setListener(NotificationConverter listener) {
        mNotificationConverter = listener;
        if (mCurrentFragment != null) {
            onAttachChildFragmentListener(mCurrentFragment);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Make sure that we are currently visible
        if (isVisibleToUser) {
            getCurFragment().requestUpdateStateView();
        }
    }

    public void updateFlexModeLayout() {
        // Flex layout applies only when isTopProject() holds, getPosture() returns 2, the app is
        // not in multi-window and the screen is landscape. The result is passed on to the current
        // child.
        boolean isFlexMode = CommonUtils.isTopProject() && CommonUtils.getPosture() == 2 &&
                !CommonUtils.isInMultiWindow(mContext) && CommonUtils.isLandscape(mContext);
        mCurrentFragment.updateFlexModeLayout(isFlexMode);
    }
}
