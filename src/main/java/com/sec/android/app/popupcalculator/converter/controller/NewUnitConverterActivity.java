/*
 * Runs the converter screen: a ViewPager of converter pages with a TabLayout of titles, a shared
 * converter keypad and a mortgage keypad. onCreate resolves the starting tab from the saved unit,
 * sets orientation and layout, then initControl builds the controllers, the tab count, the pager
 * and the tabs in that order. Page callbacks keep the current fragment in mCurrentFragment,
 * persist the selected unit and pass focus, keypad and accessibility state to that fragment.
 * Keypad requests and key events are routed to the page the pager shows. On some devices, posture
 * changes come through a window-manager callback on the main thread and re-arrange the layouts;
 * onDestroy tears all of this down.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.window.DeviceState;
import androidx.window.WindowManager;

import com.google.android.material.tabs.TabLayout;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.interfaces.ConverterKeypadControllerListener;
import com.sec.android.app.popupcalculator.converter.mortgage.controller.MortgageConverterFragment;
import com.sec.android.app.popupcalculator.converter.mortgage.svc.util.MortgageLastStateUtil;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.concurrent.Executor;

/**
 * Implements ConverterKeypadControllerListener so the converter keypad, created in initControl
 * with this activity as its listener, can reach the visible page through requestFromKeypad.
 */
public class NewUnitConverterActivity extends AppCompatActivity implements ConverterKeypadControllerListener {
    private static final String TAG = "NewUnitConverterActivity";
    ViewPager mViewPager;
    TabLayout mTabLayout;
    ConverterKeypadController mConverterKeypadController;
    ConverterViewPagerAdapter mConverterViewPagerAdapter;
    Fragment mCurrentFragment;
    /**
     * Index of the last selected page. It is seeded in onCreate from the saved unit, updated in
     * onPageSelectedFunction and saved again in onBackPressed.
     */
    private int mCurrentTabPosition = 0;
    private ConverterLayoutController mConverterLayoutController;
    /**
     * Number of tab items, set by initMaxCountTabItem before the pager and tabs are built.
     * setupTabs and setTitleTabTextColor loop up to it, and it is the total in the spoken "n of
     * count" index.
     */
    private int mMaxCount;
    /**
     * Stays true until the first page-scroll callback, which uses it to highlight tab 0 once.
     */
    private boolean mFirstEnter = true;
    /**
     * Copy of mFirstEnter taken at the start of each scroll callback. The focus choice later in
     * that callback still sees whether it was the first one after mFirstEnter has been cleared.
     */
    private boolean mIsFirstEnterTab = false;
    private int mOrientation;
    private boolean mIsFirstOpen = false;

    private WindowManager mWindowManager;
    private DeviceStateChangeCallback mDeviceStateChangeCallback;
    /**
     * Main-thread handler that carries the delayed TalkBack tab announcements and backs mExecutor.
     * onDestroy removes its pending work and nulls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts each command to the main thread, so device-state callbacks can touch views directly.
     */
    private Executor mExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    private MortgageKeypadController mMortgageKeypadController;

    /**
     * Used on tab title views. It reports them as not selected and adds a click action labelled
     * with the select string, so the selected state is spoken only through the content description
     * set in setTitleTabTextColor.
     */
    private final View.AccessibilityDelegate mSelectTitleDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setSelected(false);
            AccessibilityNodeInfo.AccessibilityAction clickAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.select));
            info.addAction(clickAction);
        }
    };

    /**
     * Adds nothing to the default node info; it is attached to the back arrow in initActionBar.
     */
    private View.AccessibilityDelegate mAccessibilityActionBarBack = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
        }
    };

    /**
     * Refreshes the plus/minus key, then forwards the new configuration to the layout controller,
     * the mortgage keypad and, if it is showing, the mortgage page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPlusminusBtnStatus();
        if (mConverterLayoutController != null) {
            mConverterLayoutController.onConfigurationChanged(newConfig);
        }
        if (mMortgageKeypadController != null) {
            mMortgageKeypadController.onConfigurationChanged(newConfig);
        }
        if (mCurrentFragment instanceof MortgageConverterFragment) {
            ((MortgageConverterFragment)mCurrentFragment).onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On the first open, all saved cursor data is cleared
        Intent intent = getIntent();
        // The extra marks a fresh open. Saved per-unit data is cleared for every tab but the
        // current one, and the extra is then removed so later reads of this intent no longer see
        // it.
        mIsFirstOpen = intent.getBooleanExtra("openConverter", false);
        if (mIsFirstOpen) {
            clearCursorArray();
            mIsFirstOpen = false;
            intent.removeExtra("openConverter");
        }
        // The activity may show over the lock screen when it was opened from there.
        setShowWhenLocked(CommonUtils.getIsOpeningOnLockScreen());

        mCurrentTabPosition = ConverterUtils.getCurrentUnit(this);
        // Need to check current tab position.
        if (ConverterUtils.isSupportingConverterChina() && mCurrentTabPosition >= UnitManager.UNIT_MORTGAGE) {
            // In China builds a saved tab at or past UNIT_MORTGAGE falls back to tab 0 on the lock
            // screen and to tab 9 otherwise, and the fallback is saved. For example, saved
            // UNIT_MORTGAGE opened on the lock screen becomes 0.
            if (CommonUtils.getIsOpeningOnLockScreen()) {
                mCurrentTabPosition = 0;
            } else {
                mCurrentTabPosition = 9;
            }
            ConverterUtils.saveCurrentUnit(this, mCurrentTabPosition);
        }

        // Orientation is requested before super.onCreate, and portrait is forced only on the sub
        // screen.
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (CommonUtils.isWinnerSubScreen(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        setRequestedOrientation(requestedOrientation);

        super.onCreate(savedInstanceState);
        // Uses the phone layout for any layout type below LAYOUT_TABLET and the tablet layout
        // otherwise.
        int layoutID = CommonNew.getTypeLayout(this) < CommonNew.LAYOUT_TABLET ? R.layout.converter_activity_phone : R.layout.converter_activity_tablet;
        setContentView(layoutID);
        // Euro mode and the separator type are set before initControl creates the controllers and
        // pages.
        CommonUtils.initEuroMode(this);
        TextCore.setCurrentSeparatorType();

        // Orientation is captured once here. Scroll focus and updateCurrentLayoutState compare
        // against this value.
        mOrientation = getResources().getConfiguration().orientation;

        ConverterUtils.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
        initControl();

        // Posture tracking is registered only where CommonUtils.isTopProject holds and the app is
        // not in multi-window. The callback runs through mExecutor, the current posture is stored
        // right away, and onDestroy unregisters it when mWindowManager is set.
        if (CommonUtils.isTopProject() && !CommonUtils.isInMultiWindow(this)) {
            mDeviceStateChangeCallback = new DeviceStateChangeCallback();
            mWindowManager = new WindowManager(this, null);
            mWindowManager.registerDeviceStateChangeCallback(mExecutor, mDeviceStateChangeCallback);
            CommonUtils.setPosture(mWindowManager.getDeviceState().getPosture());
        }
    }

    /**
     * Disposes any previous layout controller, then creates the three controllers.
     * initMaxCountTabItem must run before initViewPager and initTabLayout, because setupTabs sizes
     * its loop by mMaxCount.
     */
    private void initControl() {
        if (mConverterLayoutController != null) {
            mConverterLayoutController.onDestroy();
        }
        mConverterLayoutController = new ConverterLayoutController(this);
        mConverterKeypadController = new ConverterKeypadController(this, this);
        mMortgageKeypadController = new MortgageKeypadController(this);

        initActionBar();
        initMaxCountTabItem();
        initViewPager();
        initTabLayout();
    }

    /**
     * In RTL the back arrow is turned 180 degrees. A click goes through onBackPressed, so the
     * mortgage keypad can hold back the exit.
     */
    private void initActionBar() {
        ImageView image = findViewById(R.id.converter_btn_back);
        if (ConverterUtils.isRtl(this)) {
            image.setRotation(180);
        }
        image.setTooltipText(getResources().getString(R.string.navigate_up));
        image.setContentDescription(getResources().getString(R.string.navigate_up));
        image.setAccessibilityDelegate(mAccessibilityActionBarBack);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Releases any earlier adapter before building a new one on the application context. In RTL
     * the pager is rotated 180 degrees, and accessibility is turned off for the pager and all its
     * children.
     */
    private void initViewPager() {
        mViewPager = findViewById(R.id.converter_view_pager_content);
        if (mConverterViewPagerAdapter != null) {
            mConverterViewPagerAdapter.releaseMemory();
            mConverterViewPagerAdapter = null;
        }
        mConverterViewPagerAdapter = new ConverterViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        mViewPager.setAdapter(mConverterViewPagerAdapter);
        if (ConverterUtils.isRtl(this)) {
            mViewPager.setRotation(180);
        }

        mViewPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        final int currentUnit = ConverterUtils.getCurrentUnit(getApplicationContext());
        // The page listener is added only after this, so the initial item does not reach
        // onPageSelectedFunction through it.
        mViewPager.setCurrentItem(currentUnit);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // The mortgage page alone gets an explicit selection call, posted to run after the pager's
        // pending work. The guard skips it if the activity is already finishing or destroyed.
        if (currentUnit == UnitManager.UNIT_MORTGAGE) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (mViewPager == null || isDestroyed() || isFinishing()) {
                        return;
                    }
                    mOnPageChangeListener.onPageSelected(currentUnit);
                }
            });
        }
    }

    /**
     * Forwards scroll and selection events to the activity's handlers; scroll-state changes are
     * ignored.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPageScrolledFunction(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            onPageSelectedFunction(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Runs on each scroll callback. It tracks the fragment at the reported position, moves focus
     * into it or attaches the mortgage page to its keypad, and hides the mortgage keypad while the
     * exchange-rate page is reported.
     */
    private void onPageScrolledFunction(int position, float positionOffset, int positionOffsetPixels) {
        mIsFirstEnterTab = mFirstEnter;
        // Only a callback with position 0 and zero pixel offset while mFirstEnter is set
        // highlights tab 0. Any other callback just clears the flag.
        if (position == 0 && positionOffsetPixels == 0) { // highlight the first tab title on the first scroll callback
            if (mFirstEnter) {
                setTitleTabTextColor(0);
                mFirstEnter = false;
            }
        } else {
            mFirstEnter = false;
        }
        Log.d(TAG, "onPageScrolled position = " + position);
        mCurrentFragment = mConverterViewPagerAdapter.getCurrentFragment(position);
        if (mCurrentFragment instanceof BaseUnitConverterFragment) {
            // The first-enter focus path is taken only on the first callback in multi-window with
            // landscape captured at creation; every other callback uses the scroll variant.
            if (mIsFirstEnterTab && isInMultiWindowMode() && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((BaseUnitConverterFragment) mCurrentFragment).requestFocusEditTextFirstEnter();
            } else {
                ((BaseUnitConverterFragment) mCurrentFragment).requestFocusEditTextByScroll();
            }
            ((BaseUnitConverterFragment) mCurrentFragment).updateArrowButtonStatus();
        } else if (mCurrentFragment instanceof MortgageConverterFragment) {
            // This is the case that user moves to "Mortgage" tab item from other tab item except "Mortgage".
            mMortgageKeypadController.setMortgageConverterFragment(mCurrentFragment);
            ((MortgageConverterFragment) mCurrentFragment).requestUpdateStateView();
        }

        if (position == UnitManager.UNIT_EXCHANGE_RATE) {
            if (mMortgageKeypadController.needToShowOrHideKeypad()) {
                mMortgageKeypadController.hideKeypad();
            }
        }
    }

    /**
     * Highlights the tab, stores the position and persists it. setPlusminusBtnStatus reads the
     * saved unit, so the save must come first.
     */
    private void onPageSelectedFunction(int position) {
        setTitleTabTextColor(position);
        mCurrentTabPosition = position;
        ConverterUtils.saveCurrentUnit(this, position);
        setPlusminusBtnStatus();
        Log.d(TAG, "onPageSelected position = " + position);
        mCurrentFragment = mConverterViewPagerAdapter.getCurrentFragment(mViewPager, mCurrentTabPosition);
        // Unlike the scroll path, this hands the fragment to the mortgage keypad whatever its
        // type, and initKeypad then runs on every selection.
        mMortgageKeypadController.setMortgageConverterFragment(mCurrentFragment);
        if (mCurrentFragment instanceof BaseUnitConverterFragment) {
            ((BaseUnitConverterFragment) mCurrentFragment).onSelected();
            ((BaseUnitConverterFragment) mCurrentFragment).initLayoutControl(position);

            if (mCurrentTabPosition == UnitManager.UNIT_EXCHANGE_RATE) {
                ((BaseUnitConverterFragment) mCurrentFragment).isNeedShowDialogForExchange();
            }
        }
        mMortgageKeypadController.initKeypad();
        AnalystUtils.insertLogClickTabLayoutTitle(this, position);
    }

    /**
     * setupWithViewPager creates the tabs from the adapter. The selection listener is added next,
     * and setupTabs then swaps in custom title views.
     */
    private void initTabLayout() {
        mTabLayout = findViewById(R.id.converter_tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With TalkBack on, announce the tab title, its index and the selected state
                if (!CommonUtils.isTalkBackEnabled(getApplicationContext())) {
                    return;
                }
                // The announcement is delayed 4 seconds. It reads the title, then the 1-based
                // index out of mMaxCount, then "selected". For example, the third of 10 tabs gives
                // index 3 and count 10. It goes through mHandler, whose pending jobs onDestroy
                // removes along with the tabs.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (tab != null) {
                            // The text joins the tab label, the formatted index and the selected
                            // word, with spaces between.
                            String title = "";
                            title = tab.getText().toString() + " "
                                    + String.format(getResources().getString(R.string.description_tablayout_item), tab.getPosition() + 1, mMaxCount)
                                    + " " + getResources().getString(R.string.selected);
                            AccessibilityUtils.speakOut(title, getApplicationContext());
                        }
                    }
                }, 4000L);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Uses the tab's own position: after a swipe the pager already shows the new page
                // when this callback fires.
                Fragment currentFragment = mConverterViewPagerAdapter.getCurrentFragment(mViewPager, tab.getPosition());
                if (currentFragment instanceof BaseUnitConverterFragment) {
                    ((BaseUnitConverterFragment) currentFragment).onUnSelected();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setupTabs();
    }

    @SuppressLint("StringFormatInvalid")
    // Updates selection, content description, font and text color of every tab title.
    private void setTitleTabTextColor(int pos) {
        for (int i = 0; i < mMaxCount; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                return;
            }
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            TextView tabTextView = customView.findViewById(R.id.converter_tab_item_title);
            String indexFormat = getResources().getString(R.string.description_tablayout_item);
            String textIndex = " " + String.format(indexFormat, i + 1, mMaxCount);
            if (i == pos) {
                tabTextView.setSelected(true);
                tabTextView.setContentDescription(String.valueOf(tab.getText()) + textIndex + " " + getResources().getString(R.string.selected));
                if (CommonUtils.isUsedDefaultFontOnDevice(this)) {
                    tabTextView.setTypeface(Typeface.create(getResources().getString(R.string.roboto_medium), Typeface.BOLD));
                }
            } else {
                tabTextView.setSelected(false);
                tabTextView.setContentDescription(String.valueOf(tab.getText()) + textIndex + " ");
                if (CommonUtils.isUsedDefaultFontOnDevice(this)) {
                    tabTextView.setTypeface(Typeface.create(getResources().getString(R.string.roboto_regular), Typeface.NORMAL));
                }
            }
            tabTextView.setAccessibilityDelegate(mSelectTitleDelegate);
            tabTextView.setTextColor(i == pos ? getResources().getColor(R.color.calc_tab_title_selected, null) : getResources().getColor(R.color.calc_tab_title_default, null));
        }
    }

    /**
     * Inflates a custom title view for each tab, without a parent, and copies in the tab text. The
     * matching child of the tab strip, found at index 0 of the TabLayout, is hidden from
     * accessibility and loses its default focus highlight, so the custom title is what gets
     * focused and read.
     */
    private void setupTabs() {
        for (int i = 0; i < mMaxCount; i++) {
            View customView = LayoutInflater.from(this).inflate(R.layout.converter_tab_item, null);

            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(customView);
                TextView text = customView.findViewById(R.id.converter_tab_item_title);
                text.setText(tab.getText());

                ViewGroup slidingTabs = (ViewGroup) mTabLayout.getChildAt(0);
                View tabView = slidingTabs.getChildAt(i);
                if (tabView != null) {
                    tabView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    tabView.setDefaultFocusHighlightEnabled(false);
                }
            }
        }
    }

    /**
     * Resets saved state for unit indices 0 to 9, except the current unit. Each gets text "1",
     * focus on field 0, a cursor from 0 to 1 and a first-open flag of false. Mortgage data is
     * cleared unless the mortgage tab is current, and tip 15 and one person are restored unless
     * the tip tab is current. For example, with current tab 3, indices 0 to 2 and 4 to 9 are
     * reset.
     */
    void clearCursorArray() {
        int currentTab = ConverterUtils.getCurrentUnit(this);

        if (currentTab != UnitManager.UNIT_MORTGAGE) {
            MortgageLastStateUtil.clearDataAndLastLoanType(this);
        }

        for (int i = 0; i < 10; i++) {
            if (i == currentTab) {
                continue;
            }
            ConverterUtils.saveEditTextData(this, 0/* dummy */, i, "1");
            ConverterUtils.saveFocusedEditTextPosition(this, i, 0);

            ConverterUtils.saveCursorStart(this, i, 0);
            ConverterUtils.saveCursorEnd(this, i, 1);

            ConverterUtils.saveFirstOpenUnit(this, i, false);
        }

        if (currentTab != UnitManager.UNIT_TIP) {
            ConverterUtils.saveTipNumber(this, 15);
            ConverterUtils.savePersonNumber(this, 1);
        }
    }

    @Override
    protected void onResume() {
        // The orientation request repeats the one from onCreate before super.onResume.
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (CommonUtils.isWinnerSubScreen(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        setRequestedOrientation(requestedOrientation);

        super.onResume();
        CommonUtils.updateAppState(this);
        setPlusminusBtnStatus();

        if (mConverterLayoutController != null) {
            mConverterLayoutController.onResume();
        }

        // After 200 ms, scrolls the tab strip to the saved unit. The null check covers onDestroy
        // having cleared mTabLayout before this runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mTabLayout != null) {
                    mTabLayout.setScrollPosition(ConverterUtils.getCurrentUnit(getApplicationContext()), 0, true);
                }
            }
        }, 200);

        // Recolors the titles right away from the saved unit, without waiting for the delayed
        // scroll.
        setTitleTabTextColor(ConverterUtils.getCurrentUnit(getApplicationContext()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // bRet is still false when checked below, so any key the keypad does not consume falls
        // through to the default handling.
        boolean bRet = false;
        switch (keyCode) {
            // Back skips the keypad and goes straight to the default handling.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                if (mConverterKeypadController.onKeyDown(event)) {
                    return true;
                }
                break;
        }

        if (!bRet) {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    /**
     * Does nothing while the mortgage keypad controller reports it cannot go back. Otherwise it
     * saves the tab, clears the other tabs' saved state, returns result code 1 and finishes.
     */
    @Override
    public void onBackPressed() {
        if (!mMortgageKeypadController.isGoBack()) {
            return;
        }
        ConverterUtils.saveCurrentUnit(this, mCurrentTabPosition);
        clearCursorArray();
        setResult(1, new Intent());
        finish();
    }

    /**
     * Closes the clipboard UI and unregisters posture updates, then disposes the controllers, the
     * current unit page, the tabs and the adapter. Last, it drops pending handler work before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        CommonUtils.dismissClipboardUi(getApplicationContext());

        if (mWindowManager != null) {
            mWindowManager.unregisterDeviceStateChangeCallback(mDeviceStateChangeCallback);
            mWindowManager = null;
        }

        if (mConverterLayoutController != null) {
            mConverterLayoutController.onDestroy();
            mConverterLayoutController = null;
        }
        if (mConverterKeypadController != null) {
            mConverterKeypadController.onDestroy();
            mConverterKeypadController = null;
        }
        if (mCurrentFragment != null && mCurrentFragment instanceof BaseUnitConverterFragment) {
            ((BaseUnitConverterFragment) mCurrentFragment).onDestroy();
            mCurrentFragment = null;
        }


        if (mTabLayout != null) {
            // need to call removeAllViews to release TabLayout inner view elements.
            mTabLayout.removeAllTabs();
            mTabLayout.removeAllViews();
            mTabLayout = null;
        }

        if (mConverterViewPagerAdapter != null) {
            mConverterViewPagerAdapter.releaseMemory();
            mConverterViewPagerAdapter = null;
        }

        if (mViewPager != null) {
            mViewPager = null;
        }

        if(mDeviceStateChangeCallback != null) {
            mDeviceStateChangeCallback = null;
        }

        if(mHandler != null) {
            // Passing null removes every pending runnable and message, including queued tab
            // announcements.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Looks up the page from the pager's current item rather than mCurrentFragment, and forwards
     * the command to a unit or mortgage page. It returns null for any other fragment or none.
     */
    @Override
    public ReturnedData requestFromKeypad(int command, String value) {
        Fragment fragment = mConverterViewPagerAdapter.getCurrentFragment(mViewPager, mViewPager.getCurrentItem());
        if (fragment instanceof BaseUnitConverterFragment) {
            return ((BaseUnitConverterFragment) fragment).requestFromKeypad(command, value);
        } else if (fragment instanceof MortgageConverterFragment) {
            return ((MortgageConverterFragment) fragment).requestFromKeypad(command, value);
        }
        return null;
    }

    /**
     * Enables the plus/minus key only when the saved unit is UNIT_TEMP.
     */
    private void setPlusminusBtnStatus() {
        int currentPos = ConverterUtils.getCurrentUnit(getApplicationContext());
        ConverterUtils.setEnabledButton(this, R.id.converter_keypad_btn_plusminus, currentPos == UnitManager.UNIT_TEMP);
    }

    /**
     * Maps the three edit-text ids to indexes 0, 1 and 2. Any other id keeps the focused position
     * saved for the current tab.
     */
    private int focusIndexFromViewIdFocus(int viewId) {
        int currentTabPosition = mCurrentTabPosition;
        int focusIndex = ConverterUtils.getFocusedEditTextPosition(this, currentTabPosition);
        if (viewId == R.id.converter_pager_edt_1) {
            focusIndex = 0;
        } else if (viewId == R.id.converter_pager_edt_2) {
            focusIndex = 1;
        } else if (viewId == R.id.converter_pager_edt_3) {
            focusIndex = 2;
        }

        return focusIndex;
    }

    /**
     * True for D-pad left or right, and for any key pressed with Shift held.
     */
    private boolean checkLeftRightShiftDpadKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || event.isShiftPressed()) {
            return true;
        }
        return false;
    }

    /**
     * Consumes right on backspace, clear, previous and next, and left on 7, 4, 1 and plus/minus.
     */
    private boolean handlingDpadLeftRight(View focusView, int keyCode) {
        if (focusView != null && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && (focusView.getId() == R.id.converter_keypad_btn_backspace || focusView.getId() == R.id.converter_keypad_btn_clear || focusView.getId() == R.id.converter_keypad_btn_previous
                || focusView.getId() == R.id.converter_keypad_btn_next)) {
            return true;
        }

        if (focusView != null && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && (focusView.getId() == R.id.converter_keypad_btn_07 || focusView.getId() == R.id.converter_keypad_btn_04
                || focusView.getId() == R.id.converter_keypad_btn_01 || focusView.getId() == R.id.converter_keypad_btn_plusminus)) {
            return true;
        }
        return false;
    }

    // Blocks left/right moves off the keypad edges, tracks the focused edit text and its cursor,
    // and routes the remaining keys to the keypad controller or a click on the focused view.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        View focusView = getCurrentFocus();
        if (focusView != null && handlingDpadLeftRight(focusView, keyCode)) {
            return true;
        }

        boolean isLeftRightOrShift = checkLeftRightShiftDpadKey(keyCode, event);

        // Only unit pages below UNIT_MORTGAGE track the focused field. For keys that can move
        // focus, the selection is saved first so the cursor can be restored later.
        if ((focusView instanceof EditText) && (mCurrentFragment instanceof BaseUnitConverterFragment) && mCurrentTabPosition < UnitManager.UNIT_MORTGAGE) {
            int focusIndex = focusIndexFromViewIdFocus(focusView.getId());
            ((BaseUnitConverterFragment) mCurrentFragment).onUpdateFocusFromDispatchKey(focusIndex);
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_TAB || isLeftRightOrShift) {
                EditText editText = (EditText) focusView;
                ConverterUtils.saveCursorStart(this, mCurrentTabPosition, editText.getSelectionStart());
                ConverterUtils.saveCursorEnd(this, mCurrentTabPosition, editText.getSelectionEnd());
            }
        }

        // Keys other than back, left, right or Shift: a press goes to onKeyDown and the keypad; a
        // release of center, space or enter clicks the focused view. Every other event takes the
        // default dispatch.
        if (keyCode != KeyEvent.KEYCODE_BACK && !isLeftRightOrShift) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return onKeyDown(event.getKeyCode(), event);
            } else {
                if (focusView != null && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_SPACE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    focusView.performClick();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * In China builds off the lock screen, uses the China tab count and copies the bundled
     * exchange-rate file on first use. Otherwise it uses UNIT_MAX_COUNT.
     */
    public void initMaxCountTabItem() {
        if (ConverterUtils.isSupportingConverterChina() && !CommonUtils.getIsOpeningOnLockScreen()) {
            mMaxCount = UnitManager.UNIT_MAX_COUNT_CHN;

            if (ConverterUtils.isFirstExchangeRate(getApplicationContext())) {
                ConverterUtils.copyAssetFileToFiles(getApplicationContext(),
                        ConverterUtils.EXCHANGE_RATE_LOCALFILE_NAME);
            }
        } else {
            mMaxCount = UnitManager.UNIT_MAX_COUNT;
        }
    }

    /**
     * Re-arranges the layouts after a device posture change.
     */
    public void updateCurrentLayoutState() {
        // Uses the same gate as the posture registration in onCreate, so it only acts where that
        // callback was registered.
        if (!CommonUtils.isTopProject() || CommonUtils.isInMultiWindow(this)) {
            return;
        }

        if (mConverterLayoutController!= null) {
            mConverterLayoutController.arrangeLayout();
        }
        if (mCurrentFragment instanceof BaseUnitConverterFragment) {
            ((BaseUnitConverterFragment)mCurrentFragment).arrangeLayout();
            ((BaseUnitConverterFragment)mCurrentFragment).updateArrowButtonStatus();
        } else if (mCurrentFragment instanceof MortgageConverterFragment) {
            ((MortgageConverterFragment)mCurrentFragment).updateFlexModeLayout();
        }
        // Re-initializes the mortgage keypad only when the orientation captured at creation was
        // landscape.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE){
            mMortgageKeypadController.initKeypad();
        }
    }

    /**
     * Receives posture changes on the main thread through mExecutor. It ignores null, stores the
     * posture and then re-arranges the layouts.
     */
    public class DeviceStateChangeCallback implements Consumer<DeviceState> {
        @Override
        public void accept(DeviceState deviceState) {
            if(deviceState == null) {
                return;
            }
            CommonUtils.setPosture(deviceState.getPosture());
            updateCurrentLayoutState();
        }
    }
}
