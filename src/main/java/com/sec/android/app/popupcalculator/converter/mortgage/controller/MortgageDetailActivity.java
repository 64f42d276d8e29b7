/*
 * Shows one of two row lists from MortgageComputer in a ListView, chosen by the section number
 * passed in the launching intent. The rows come from MortgageComputer's static state. For that
 * reason, a saved-state bundle is pushed back into MortgageComputer's cache before the adapter is
 * built, and onSaveInstanceState writes that cache out again. On destroy, the computer's list is
 * cleared and the adapter releases its memory.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.controller;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.converter.mortgage.logic.MortgageComputer;
import com.sec.android.app.popupcalculator.converter.mortgage.view.ListViewAdapter;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MortgageDetailActivity extends BaseMortgageActivity {
    private static final String TAG = "MortgageDetailActivity";
    /**
     * This section value selects the decreasing list; 1, or any other value, selects the equal
     * list.
     */
    private static final int DECREASING = 2;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;
    private int mSection = 1;

    private ArrayList<HashMap<String, Object>> getDatas() {
        if (mSection == DECREASING)
            return MortgageComputer.getListDecreasing();
        return MortgageComputer.getListEqual();
    }

    private void initCacheData(Bundle bundle) {
        if (bundle != null) {
            MortgageComputer.setCacheData(bundle);
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        mListViewAdapter = new ListViewAdapter(getApplicationContext(), getDatas());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConverterUtils.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);

        setContentView(R.layout.mortgage_detail_activity);
        try {
            // Missing extras throw NullPointerException here. The exception is logged, and
            // mSection keeps its default of 1, which gives the equal list.
            mSection = getIntent().getExtras().getInt(MortgageResultFragment.SECTION_LABEL);
        } catch (NullPointerException e) {
            Log.d(TAG, "onCreate: " + e.toString());
        }

        // The cache must be restored before initView, because the adapter is built from getDatas.
        initCacheData(savedInstanceState);
        initView();

        mListView.setAdapter(mListViewAdapter);
        mListView.setDivider(null);

        setActionBarView();
    }

    @Override
    protected void onDestroy() {
        MortgageComputer.clearList();
        if (mListViewAdapter != null) {
            mListViewAdapter.releaseMemory();
            mListViewAdapter = null;
        }

        if (mListView != null) {
            mListView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All cached computation data goes into the state bundle so that initCacheData can restore
        // it after recreation.
        outState.putAll(MortgageComputer.getCacheData());
        super.onSaveInstanceState(outState);
    }
}
