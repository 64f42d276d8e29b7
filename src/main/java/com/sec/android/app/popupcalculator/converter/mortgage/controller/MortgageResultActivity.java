/*
 * Shows mortgage results as two pages in a ViewPager tied to a TabLayout. Each page is a
 * MortgageResultFragment built with its 1-based page number and the intent extras, and
 * REPAYMENT_METHOD picks the starting page. After setupWithViewPager creates the tabs, setUpTabs
 * gives each a custom title view. onPageSelected, and one early onPageScrolled report, call
 * onTabSelect to recolour titles and rewrite their spoken descriptions. Extras are copied into the
 * saved state, and onDestroy drops listeners and references.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.mortgage.logic.MortgageComputer;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

public class MortgageResultActivity extends BaseMortgageActivity implements
        ViewPager.OnPageChangeListener {
    private static final String TAG = "MortgageResultActivity";
    /**
     * Shared by the adapter count and both tab loops; the page title array needs at least this
     * many entries.
     */
    private static final int TOTAL_PAGES = 2;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private boolean mIsInMultiWindow;
    private TabLayout mSlidingTab;
    /**
     * Clears the node's selected state whenever node info is built, so only the content
     * description says selected or not selected. Click is labelled with the select string.
     */
    private final View.AccessibilityDelegate mSelectTitleDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(final View host,
                final AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            // Dropping the selected flag leaves the selected or not selected wording to the
            // content description set in onTabSelect.
            info.setSelected(false);
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                    AccessibilityNodeInfo.ACTION_CLICK, getResources()
                            .getString(R.string.select)));
        }
    };
    /**
     * Lets onPageScrolled stand in for a page selection only once.
     */
    private boolean mIsFirstScroll = true;

    /**
     * Needs the tabs that setupWithViewPager creates; it stops at the first missing tab, and the
     * title is copied from the tab's own text.
     */
    private void setUpTabs() {
        for (int i = 0; i < MortgageResultActivity.TOTAL_PAGES; i++) {
            final View tabItem = LayoutInflater.from(this).inflate(R.layout.converter_tab_item, null);
            final TabLayout.Tab tab = mSlidingTab.getTabAt(i);
            if (tab == null) {
                return;
            }

            tab.setCustomView(tabItem);

            final TextView tabTitleView = (TextView) tabItem.findViewById(R.id.converter_tab_item_title);
            if (mIsInMultiWindow) {
                tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.converter_multiwindow_tab_title_text_size));
            }
            tabTitleView.setGravity(Gravity.CENTER_VERTICAL);
            tabTitleView.setText(tab.getText());
            tabTitleView.setTextColor(getResources().getColor(R.color.calc_tab_title_default, null));

            final int paddingHorizontal = getApplicationContext()
                    .getResources()
                    .getDimensionPixelSize(
                            R.dimen.converter_tab_item_margin_horizontal);

            final int paddingVertical = getApplicationContext()
                    .getResources()
                    .getDimensionPixelSize(
                            R.dimen.converter_tab_item_margin_vertical);

            tabTitleView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal,
                    paddingVertical);

            // The TabLayout's first child is used as the holder of the tab views, indexed like the
            // tabs.
            final View tabView = ((ViewGroup) mSlidingTab.getChildAt(0))
                    .getChildAt(i);
            if (tabView != null) {
                tabView.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Stored mortgage data is cleared before going back, so the results shown here are not
        // kept.
        MortgageComputer.clearAllData();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        super.onCreate(savedInstanceState);
        ConverterUtils.hideStatusBarForLandscape(this,
                getResources().getConfiguration().orientation);
        setContentView(R.layout.mortgage_result_activity);

        bundle = getIntent().getExtras();
        setTitle(R.string.mortgage);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mSlidingTab = (TabLayout) findViewById(R.id.sliding_tab);

        mIsInMultiWindow = CommonUtils.isInMultiWindow(this);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.mortgage_result_page_title));
        // The listener and tabs are wired before setUpTabs, which relies on the tabs
        // setupWithViewPager creates.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mSlidingTab.setupWithViewPager(mViewPager);
        setActionBarView();

        setUpTabs();

        if (bundle != null) {
            // The extra is 1-based while pages are 0-based, e.g. method 2 opens page 1; getInt
            // gives 0 when the key is absent.
            mViewPager.setCurrentItem(bundle.getInt(MortgageInputFragment.REPAYMENT_METHOD) - 1);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        CommonUtils.destroyAndDismissClipboardUi(getApplicationContext());

        if (mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter = null;
        }
        if (mViewPager != null) {
            // The listener is removed before the pager is released so no page events reach this
            // activity afterwards.
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeAllViews();
            mViewPager = null;
        }
        if (mSlidingTab != null) {
            mSlidingTab.removeAllTabs();
            mSlidingTab.removeAllViews();
            mSlidingTab = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Empty method
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // The first scroll report on page 0 with zero offset is handled as selecting page 0,
        // giving that page its selected styling and description.
        if (mIsFirstScroll && position == 0 && positionOffsetPixels == 0) {
            onPageSelected(0);
            mIsFirstScroll = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        onTabSelect(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalystUtils.insertSaLog("006");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The launching extras are merged into the saved state before the superclass writes its
        // own state.
        if (outState != null && getIntent() != null
                && getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
        super.onSaveInstanceState(outState);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final String[] mPageTitles;

        SectionsPagerAdapter(final FragmentManager fm, final String[] title) {
            super(fm);
            mPageTitles = title;
        }

        @Override
        public int getCount() {
            return MortgageResultActivity.TOTAL_PAGES;
        }

        @Override
        public Fragment getItem(int position) {
            // Page numbers passed on are 1 and 2, matching the 1-based REPAYMENT_METHOD value used
            // in onCreate.
            return MortgageResultFragment.newInstance(position + 1, getIntent()
                    .getExtras());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitles[position];
        }
    }

    @SuppressLint("StringFormatInvalid")
    public void onTabSelect(int pos) {
        AnalystUtils.insertSaLog("004", "1026");
        CommonUtils.dismissClipboardUi(this);
        for (int i = 0; i < MortgageResultActivity.TOTAL_PAGES; i++) {
            final TabLayout.Tab tab = mSlidingTab.getTabAt(i);
            if (tab == null) {
                return;
            }

            final View tabView = tab.getCustomView();
            if (tabView == null) {
                return;
            }

            final TextView tabTitleView = (TextView) tabView.findViewById(R.id.converter_tab_item_title);

            // The leading space separates the tab text from the formatted position text.
            String indexStr = " "
                    + getResources().getString(R.string.description_tablayout_item);

            // Fills in the 1-based tab position and the page count, e.g. the second tab gets 2 and
            // 2.
            indexStr = String.format(indexStr, i + 1, MortgageResultActivity.TOTAL_PAGES);

            if (i == pos) {
                tabTitleView.setContentDescription(tab.getText() + indexStr + " "
                        + getResources().getString(R.string.selected));
            } else {
                tabTitleView.setContentDescription(tab.getText() + indexStr + " "
                        + getResources().getString(R.string.not_selected));
            }

            // The shared delegate makes the spoken selected state come from the content
            // description set just above.
            tabTitleView.setAccessibilityDelegate(mSelectTitleDelegate);

            if (i == pos) {
                tabTitleView.setTextColor(getResources().getColor(
                        R.color.calc_tab_title_selected, null));
            } else {
                tabTitleView.setTextColor(getResources().getColor(
                        R.color.calc_tab_title_default, null));
            }
        }
    }
}
