/*
 * Supplies the pages of a converter pager: one title per category, a unit converter fragment for
 * most pages, and a mortgage fragment at the mortgage position. Titles are resolved once in the
 * constructor, and the page count follows from them. Fragments handed out by instantiateItem are
 * cached by position and dropped in destroyItem, so getCurrentFragment finds only pages that are
 * currently attached. After releaseMemory, getCount reports zero pages.
 */
package com.sec.android.app.popupcalculator.converter.controller;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.mortgage.controller.MortgageConverterFragment;
import com.sec.android.app.popupcalculator.converter.model.UnitManager;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

public class ConverterViewPagerAdapter extends FragmentPagerAdapter {
    private Context mContext = null;
    private SparseArray<Fragment> mFragmentList;
    private String[] mTitleList = null;

    public ConverterViewPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.mFragmentList = new SparseArray<>();
        this.mContext = context;
        // The China title count applies only when the China converter is supported and the app is
        // not opening on the lock screen. Either count must not exceed the ten ids below, or the
        // loop throws.
        int listSize = (!ConverterUtils.isSupportingConverterChina() || CommonUtils.getIsOpeningOnLockScreen())
                ? UnitManager.UNIT_MAX_COUNT : UnitManager.UNIT_MAX_COUNT_CHN;
        this.mTitleList = new String[listSize];
        // Array order fixes page order: the title at index i belongs to page position i.
        int[] strIds = new int[]{R.string.category_area, R.string.category_length, R.string.category_temperature, R.string.category_volume, R.string.category_mass, R.string.category_data, R.string.category_speed, R.string.category_time, R.string.category_tip, R.string.expanded_menu_mortgage};
        for (int i = 0; i < listSize; i++) {
            this.mTitleList[i] = this.mContext.getResources().getString(strIds[i]);
        }
    }

    public int getCount() {
        return this.mTitleList == null ? 0 : this.mTitleList.length;
    }

    public Fragment getItem(int position) {
        // The mortgage page gets its own fragment type, with no title passed. Other in-range
        // positions get a base converter fragment named by their title, and out-of-range positions
        // return null.
        if (position == UnitManager.UNIT_MORTGAGE) {
            return MortgageConverterFragment.newInstance(position);
        }
        return (position < 0 || position >= this.mTitleList.length) ? null : BaseUnitConverterFragment.newInstance(this.mTitleList[position], position);
    }

    public CharSequence getPageTitle(int position) {
        return this.mTitleList[position];
    }

    public int getItemPosition(Object object) {
        // Reporting every item as gone makes notifyDataSetChanged rebuild all pages instead of
        // keeping existing fragments.
        return POSITION_NONE;
    }

    public long getItemId(int position) {
        return position;
    }

    public Fragment getCurrentFragment(int position) {
        return this.mFragmentList.get(position);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may reattach a fragment already held by the FragmentManager instead of
        // calling getItem. Caching here records whichever instance is used.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.mFragmentList.put(position, fragment);
        return fragment;
    }

    public Fragment getCurrentFragment(ViewGroup container, int position) {
        Fragment fragment = this.mFragmentList.get(position);
        if (fragment == null) {
            return (Fragment) instantiateItem(container, position);
        }
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed first, so the cache never returns a fragment the superclass has
        // just detached.
        this.mFragmentList.remove(position);
        super.destroyItem(container, position, object);
    }

    public void releaseMemory() {
        if (this.mContext != null) {
            this.mContext = null;
        }
        if (this.mTitleList != null) {
            this.mTitleList = null;
        }
        if (this.mFragmentList != null) {
            this.mFragmentList = null;
        }
    }
}
