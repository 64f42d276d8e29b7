/*
 * Runs a calculator's history panel: it gets the panel view, fills a ListView from the
 * HistoriesData singleton through an inner ArrayAdapter, animates the list in and out, and passes
 * clicks, long presses and left swipes to a HistoryEventListener. On layouts below LAYOUT_TABLET
 * the panel comes from a ViewStub inflated on first open; larger layouts find it already in the
 * activity. Each entry point funnels into initControl, which wires views once (guarded by
 * mIsFirstTimeCreated) and then calls showHide. On small layouts showHide plays the open or close
 * animation; on large ones it switches between the list and an empty-state view. History is saved
 * on pause, on save-instance and whenever a small-layout panel closes.
 */
package com.sec.android.app.popupcalculator.calc.controller;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.model.HistoriesData;
import com.sec.android.app.popupcalculator.calc.model.History;
import com.sec.android.app.popupcalculator.common.controller.BaseController;
import com.sec.android.app.popupcalculator.common.logic.CalculateTool;
import com.sec.android.app.popupcalculator.common.logic.TextCore;
import com.sec.android.app.popupcalculator.common.utils.AccessibilityUtils;
import com.sec.android.app.popupcalculator.common.utils.AnalystUtils;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller is the touch listener for the panel, the list and the clear button; onTouch
 * always returns false, so those views still get their own click and scroll handling.
 */
@SuppressLint({"ClickableViewAccessibility"})
public class HistoryController extends BaseController implements View.OnTouchListener {
    // Used only as the 200 ms duration of the closing slide; every other part of both animations
    // lasts 150 ms.
    private static final int HISTORY_ANIMATION_PERIOD = 200;
    private static final String TAG = "HistoryController";
    // Fetched again on every initControl call, but applied only to the clear button during
    // first-time wiring.
    private AccessibilityDelegateCompat mAccessibilityDelegateCompat;
    private Button mClearHistory;
    // Cast to Activity in initControl, so it must be an Activity; set to null in onDestroy.
    private Context mContext;
    private AnimationSet mCloseListResultAnimation;
    private TranslateAnimation mFadeInListResult;
    // Created only on small layouts, so on tablet layouts onTouch forwards nothing and flings have
    // no effect.
    private GestureDetector mGestureDetector;
    private HistoryAdapter mHistoryAdapter;
    private CalculatorInterfaces.HistoryEventListener mHistoryEventListener;
    private View mHistoryView;
    // Guards the one-time view wiring in initControl; onConfigurationChanged sets it back to true
    // so the next call rewires the new layout.
    private boolean mIsFirstTimeCreated = true;
    // Read by showHide, by the animation listener when choosing list visibility, and by the fling
    // handler.
    private boolean mIsHistoryOpen = false;
    private ListView mListView;
    private AnimationSet mOpenListResultAnimation;
    // Only set on small layouts; showHide dereferences it only on that branch.
    private ViewStub mViewStub;

    // Keeps its own list in values instead of the ArrayAdapter's internal list, and getCount reads
    // values, so rows change only through the constructor or updateContent.
    class HistoryAdapter extends ArrayAdapter<History> {
        PopupWindow mCopySharePopup;
        String saveText;
        private List<History> values = new ArrayList<History>();
        /**
         * Last raw screen position of a touch on a formula or result view; the touch listener
         * stores it before the long press fires, and showCopyShare uses it to place the popup.
         */
        final PointF touch = new PointF(0.0f, 0.0f);
        /**
         * Returning false records the position without consuming the event, so the click and
         * long-click listeners still run.
         */
        private final View.OnTouchListener mOnTouchListener = (View v, MotionEvent event) -> {
                this.touch.x = event.getRawX();
                this.touch.y = event.getRawY();
                return false;
            };
        /**
         * For the result view every "=" is removed from the text before it is offered; formula
         * text is offered as shown. Returning true marks the long press handled, so no click
         * follows it.
         */
        private final View.OnLongClickListener mOnLongClickListener = (View v) -> {
                String curString = ((TextView) v).getText().toString();
                if (v.getId() == R.id.calc_history_item_result) {
                    curString = curString.replaceAll("=", "");
                }
                showCopyShare(v, curString);
                return true;
            };

        /**
         * Child views of one row, stored in the row's tag so a recycled row skips findViewById.
         */
        class Holder {
            TextView degRad;
            TextView formula;
            TextView result;
        }

        /**
         * The copy view puts saveText on the clipboard; any other view that uses this listener
         * (the share view) sends saveText as text/plain through a chooser titled with the app
         * name.
         */
        private final View.OnClickListener mOnClickCopyShareListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.calc_tv_copy) {
                    ((ClipboardManager) HistoryController.this.mContext.getSystemService(
                            Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                            ClipData.newPlainText("Calculator History", HistoryAdapter.this.saveText));
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, HistoryAdapter.this.saveText);
                    HistoryController.this.mContext.startActivity(Intent.createChooser(sendIntent,
                            HistoryController.this.mContext.getResources().getString(R.string.app_name)));
                }
                // Dismissing here leaves saveText unchanged; only hideCopyShareIfNeed clears it.
                HistoryAdapter.this.mCopySharePopup.dismiss();
            }
        };

        /**
         * rowID goes to the superclass, but getView inflates R.layout.history_item itself. A null
         * historiesData leaves the list empty.
         */
        HistoryAdapter(Context context, int rowID, HistoriesData historiesData) {
            super(context, rowID);
            if (historiesData != null) {
                this.values.addAll(historiesData.getHistories());
            }
        }

        public int getCount() {
            return this.values.size();
        }

        /**
         * Rebinds text, accessibility data and listeners on every call, because ListView recycles
         * rows between positions.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(HistoryController.this.mContext).inflate(R.layout.history_item, parent, false);

                holder = new Holder();
                holder.degRad = convertView.findViewById(R.id.calc_history_item_deg_rad);
                holder.formula = convertView.findViewById(R.id.calc_history_item_formula);
                holder.result = convertView.findViewById(R.id.calc_history_item_result);
            } else {
                holder = (Holder) convertView.getTag();
            }
            History historyData = this.values.get(position);
            String degRadText;
            // "0" hides the angle badge, "2" shows the radian label, and any other value shows the
            // degree label.
            if (historyData.getDegRad().equals("0")) {
                degRadText = "";
            } else {
                degRadText = historyData.getDegRad().equals("2") ? HistoryController.this.mContext.getResources().getString(R.string.hero_unicode_rad) : HistoryController.this.mContext.getResources().getString(R.string.hero_unicode_deg);
            }
            holder.degRad.setText(degRadText);
            holder.degRad.setVisibility(historyData.getDegRad().equals("0") ? View.GONE : View.VISIBLE);
            // The formula runs changeSymbols with the entry's grouping and decimal types, then
            // changeTextMinus, then refreshText; the result below goes through the same steps on
            // the edited value.
            holder.formula.setText(CalculateTool.refreshText(
                    TextCore.changeTextMinus(TextCore.changeSymbols(this.values.get(position).getBase(),
                            historyData.getGroupingType(), historyData.getDecimalType()))));
            holder.formula.setOnClickListener(HistoryController.this.mOnClickListener);
            // Built from the text just set, so the formula text must be set before this line.
            holder.formula.setContentDescription(TextCore.getTextForCalAccessibility(HistoryController.this.mContext.getResources(), holder.formula.getText().toString()));
            holder.formula.setAccessibilityDelegate(HistoryController.this.mAccessibilityDelegate);
            
            // The result is formatted from the edited value through the same pipeline as the
            // formula.
            String curResult = CalculateTool.refreshText(
                    TextCore.changeTextMinus(TextCore.changeSymbols(historyData.getEdited(), historyData.getGroupingType(), historyData.getDecimalType())));

            // The shown result goes through the history_result_text format string; the click
            // handler later drops its first character with substring(1) before passing it on.
            holder.result.setText(HistoryController.this.mContext.getResources().getString(R.string.history_result_text, curResult));
            holder.result.setOnClickListener(HistoryController.this.mOnClickListener);
            holder.result.setContentDescription(HistoryController.this.mContext.getResources().getString(R.string.description_equal)
                    + ' ' + TextCore.getTextForCalAccessibility(HistoryController.this.mContext.getResources(), curResult));
            holder.result.setAccessibilityDelegate(HistoryController.this.mAccessibilityDelegate);
            // Both text views get the touch recorder and the long-click handler, so either one can
            // open the copy/share popup.
            holder.result.setOnTouchListener(this.mOnTouchListener);
            holder.result.setOnLongClickListener(this.mOnLongClickListener);
            holder.formula.setOnTouchListener(this.mOnTouchListener);
            holder.formula.setOnLongClickListener(this.mOnLongClickListener);
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Clears saveText only when a popup is actually showing; the controller calls this when
         * the panel closes.
         */
        private void hideCopyShareIfNeed() {
            if (this.mCopySharePopup != null && this.mCopySharePopup.isShowing()) {
                this.mCopySharePopup.dismiss();
                this.saveText = null;
            }
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Replaces the whole list with the current entries (empty for null) and notifies, so the
         * ListView redraws from the new data.
         */
        public void updateContent(HistoriesData historiesData) {
            this.values.clear();
            if (historiesData != null) {
                this.values.addAll(historiesData.getHistories());
            }
            notifyDataSetChanged();
        }

        /**
         * Stores the text for the copy/share listener, then builds a new PopupWindow on every
         * call, sized from the measured button labels.
         */
        private void showCopyShare(View vParent, String text) {
            this.saveText = text;
            View contentView = ((LayoutInflater) HistoryController.this.mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calc_copy_dialog, null);

            // Both sizes are WRAP_CONTENT. Being focusable and outside-touchable lets a
            // touch outside dismiss the popup.
            this.mCopySharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.mCopySharePopup.setOutsideTouchable(true);
            this.mCopySharePopup.setFocusable(true);
            TextView copy = contentView.findViewById(R.id.calc_tv_copy);
            TextView share = contentView.findViewById(R.id.calc_tv_share);
            
            copy.setOnClickListener(this.mOnClickCopyShareListener);
            share.setOnClickListener(this.mOnClickCopyShareListener);
            vParent.getLocationOnScreen(new int[2]);
            int containerPadding = HistoryController.this.mContext.getResources()
                    .getDimensionPixelSize(R.dimen.calc_history_copy_share_container_padding);
            int itemTextSize = HistoryController.this.mContext.getResources()
                    .getDimensionPixelSize(R.dimen.calc_history_copy_share_item_text_size);
            Rect rectCopy = CommonNew.getTextViewSize(HistoryController.this.mContext.getString(android.R.string.copy), itemTextSize);
            Rect rectShare = CommonNew.getTextViewSize(HistoryController.this.mContext.getString(R.string.share), itemTextSize);
            // Width is both label widths plus two horizontal paddings and two right margins; for
            // example labels of 60 and 70 pixels with both dimensions at 12 give 60 + 70 + 24 + 24
            // = 178.
            int viewWidth = ((rectCopy.width() + rectShare.width())
                    + (HistoryController.this.mContext.getResources()
                    .getDimensionPixelSize(R.dimen.calc_history_copy_share_text_horizontal) * 2))
                    + (HistoryController.this.mContext.getResources()
                    .getDimensionPixelSize(R.dimen.calc_history_copy_text_right) * 2);
            // Height uses only the copy label's height; a 40-pixel label with vertical padding 8
            // gives 56. With touch y 900, padding 10 and a 120-pixel row, the top is 900 - 20 - 28
            // - 120 = 732.
            int viewHeight = rectCopy.height() + HistoryController.this.mContext.getResources()
                    .getDimensionPixelSize(R.dimen.calc_history_copy_share_text_vertical) * 2;
            // Example: touch at x=500, viewWidth 178 and containerPadding 10 gives left 500 - (89
            // + 10) = 401, which centres the popup on the finger. The vertical offset also
            // subtracts the row height so the popup sits above the pressed row. NO_GRAVITY makes x
            // and y offsets from the top-left.
            // Centre the popup horizontally on the touch point and place it above the touched row
            this.mCopySharePopup.showAtLocation(vParent, Gravity.NO_GRAVITY, ((int) this.touch.x) - ((viewWidth / 2) + containerPadding),
                    ((((int) this.touch.y) - (containerPadding * 2)) - (viewHeight / 2)) - vParent.getHeight());
        }
    }

    // Stores the context and layout type; on small layouts no views exist until the first
    // onOpenCloseHistory.
    public HistoryController(Context context, int typeLayout) {
        super(typeLayout);
        this.mContext = context;
        // Large layouts (LAYOUT_TABLET and up) already contain the history view, so they are wired up at
        // once. Smaller layouts wait for the first onOpenCloseHistory, which inflates the stub.
        if (getTypeLayout() >= CommonNew.LAYOUT_TABLET) {
            initControl();
        }
    }

    // Every public entry point that touches views comes through here. The mIsFirstTimeCreated flag
    // keeps the stub from being inflated twice, since a ViewStub can inflate only once.
    private void initControl() {
        this.mAccessibilityDelegateCompat = AccessibilityUtils.getAccessibilityDelegateCompatKeypadButton(this.mContext);
        if (this.mIsFirstTimeCreated) {
            this.mIsFirstTimeCreated = false;
            if (getTypeLayout() < CommonNew.LAYOUT_TABLET) {
                initHistoryGestureDetector();
                this.mViewStub = ((Activity) this.mContext).findViewById(R.id.calc_viewstub_history);
                this.mHistoryView = this.mViewStub.inflate();
            } else {
                this.mHistoryView = ((Activity) this.mContext).findViewById(R.id.calc_history);
            }
            // The controller listens to panel touches so they reach the gesture detector.
            this.mHistoryView.setOnTouchListener(this);
            initListView();
            this.mClearHistory = this.mHistoryView.findViewById(R.id.calc_history_btn_clear);
            this.mClearHistory.setOnTouchListener(this);
            this.mClearHistory.setOnClickListener(this.mOnClickListener);
            this.mClearHistory.setContentDescription(this.mContext.getResources().getString(R.string.clear_history) + ' ' + this.mContext.getResources().getString(R.string.button));
            ViewCompat.setAccessibilityDelegate(this.mClearHistory, this.mAccessibilityDelegateCompat);
            initHistoryAnimation();
        }
        // Runs on every call, not only the first, so each open or close request updates the panel.
        showHide();
    }

    // Each animation is created only while its field is null, so the same objects are reused
    // across configuration changes. Both sets report to mAnimationListener, which sets the list's
    // visibility when either one starts.
    private void initHistoryAnimation() {
        if (this.mFadeInListResult == null) {
            // RELATIVE_TO_SELF values are fractions of the view's own size. The list slides up from 15% of its height
            // below its place; the close animation slides down by the same amount.
            this.mFadeInListResult = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.15f, Animation.RELATIVE_TO_SELF, 0.0f);
            // Cubic Bezier control points for the slide's easing curve.
            this.mFadeInListResult.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
            this.mFadeInListResult.setDuration(150);
            this.mFadeInListResult.setZAdjustment(Animation.ZORDER_TOP);
        }
        if (this.mOpenListResultAnimation == null) {
            // Open set: the list fades from transparent to opaque while sliding up into place.
            this.mOpenListResultAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(150);
            alphaAnim.setInterpolator(PathInterpolatorCompat.create(0.6f, 0.0f, 1.0f, 1.0f));
            this.mOpenListResultAnimation.addAnimation(alphaAnim);
            this.mOpenListResultAnimation.addAnimation(this.mFadeInListResult);
            this.mOpenListResultAnimation.setAnimationListener(this.mAnimationListener);
        }
        if (this.mCloseListResultAnimation == null) {
            // Close set: the list fades out over 150 ms while sliding down over 200 ms.
            this.mCloseListResultAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnim2 = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim2.setDuration(150);
            alphaAnim2.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.4f, 1.0f));
            TranslateAnimation fadeOutListResult = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.15f);
            fadeOutListResult.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
            fadeOutListResult.setDuration(HISTORY_ANIMATION_PERIOD);
            this.mCloseListResultAnimation.addAnimation(alphaAnim2);
            this.mCloseListResultAnimation.addAnimation(fadeOutListResult);
            this.mCloseListResultAnimation.setAnimationListener(this.mAnimationListener);
        }
    }

    // Created once and kept; only initControl's small-layout branch calls this.
    private void initHistoryGestureDetector() {
        if (this.mGestureDetector == null) {
            this.mGestureDetector = new GestureDetector(this.mContext, this.mOnGestureListener);
        }
    }

    // Builds a new adapter from the current HistoriesData each time it runs. setItemsCanFocus lets
    // the formula and result views in each row take focus and clicks.
    private void initListView() {
        this.mListView = this.mHistoryView.findViewById(R.id.calc_history_list_view);
        this.mListView.setItemsCanFocus(true);
        this.mHistoryAdapter = new HistoryAdapter(this.mContext, R.layout.history_item, HistoriesData.getInstance(this.mContext));
        this.mListView.setAdapter(this.mHistoryAdapter);
        this.mListView.setOnTouchListener(this);
    }

    // Small layouts drive the panel from mIsHistoryOpen: opening reloads entries and plays the
    // open animation, closing saves data and plays the close one. Large layouts keep the panel in
    // place and only show the list or the empty-state text.
    private void showHide() {
        int visibility;
        View tvNoHisHistory;
        // Once inflated, setting the stub's visibility applies to the inflated history view.
        if (getTypeLayout() < CommonNew.LAYOUT_TABLET) {
            if (this.mIsHistoryOpen) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
            this.mViewStub.setVisibility(visibility);
            if (this.mIsHistoryOpen) {
                this.mHistoryAdapter.updateContent(HistoriesData.getInstance(this.mContext));
                openHistoryAnimation();
            } else {
                HistoriesData.getInstance(this.mContext).save();
                closeHistoryAnimation();
            }
        } else {
            // The empty-state view may be absent from the layout, hence the null checks below.
            tvNoHisHistory = this.mHistoryView.findViewById(R.id.calc_history_tv_no_history);
            if (HistoriesData.getInstance(this.mContext).isHistoriesDataExists()) {
                this.mListView.setVisibility(View.VISIBLE);
                if (tvNoHisHistory != null) {
                    tvNoHisHistory.setVisibility(View.INVISIBLE);
                }
                this.mClearHistory.setEnabled(true);
                this.mClearHistory.setAlpha(1.0f);
            } else {
                this.mListView.setVisibility(View.INVISIBLE);
                if (tvNoHisHistory != null) {
                    tvNoHisHistory.setVisibility(View.VISIBLE);
                }
                this.mClearHistory.setEnabled(false);
                // With no entries the clear button is disabled and dimmed to 40% opacity.
                this.mClearHistory.setAlpha(0.4f);
            }
        }
    }

    // Does nothing before the panel view exists; the list is looked up again if its field was
    // cleared.
    public void closeHistoryAnimation() {
        if (this.mHistoryView != null) {
            if (this.mListView == null) {
                this.mListView = this.mHistoryView.findViewById(R.id.calc_history_list_view);
            }
            if (this.mListView != null) {
                this.mListView.startAnimation(this.mCloseListResultAnimation);
            }
        }
    }

    public boolean isHistoriesDataExists() {
        return HistoriesData.getInstance(this.mContext).isHistoriesDataExists();
    }

    public boolean isHistoryOpen() {
        return this.mIsHistoryOpen;
    }

    // Resets to a closed, unwired state and rewires for the new layout type; on small layouts this
    // inflates the stub again and plays the close animation.
    public void onConfigurationChanged(int typeLayout) {
        setTypeLayout(typeLayout);
        this.mIsFirstTimeCreated = true;
        this.mIsHistoryOpen = false;
        initControl();
    }

    // Drops view, adapter and animation references and detaches the touch listeners from the panel
    // and the list.
    public void onDestroy() {
        if (this.mContext != null) {
            this.mContext = null;
        }
        if (this.mHistoryView != null) {
            this.mHistoryView.setOnTouchListener(null);
            this.mHistoryView = null;
        }
        if (this.mClearHistory != null) {
            this.mClearHistory = null;
        }
        if (this.mHistoryAdapter != null) {
            this.mHistoryAdapter = null;
        }
        if (this.mGestureDetector != null) {
            this.mGestureDetector = null;
        }
        if (this.mViewStub != null) {
            this.mViewStub = null;
        }
        if (this.mListView != null) {
            this.mListView.setOnTouchListener(null);
            this.mListView = null;
        }
        if (this.mFadeInListResult != null) {
            this.mFadeInListResult = null;
        }
        if (this.mOpenListResultAnimation != null) {
            this.mOpenListResultAnimation = null;
        }
        if (this.mCloseListResultAnimation != null) {
            this.mCloseListResultAnimation = null;
        }
    }

    // The new state is stored before initControl, so showHide acts on it. Closing also dismisses
    // an open copy/share popup.
    public void onOpenCloseHistory(boolean isHistoryOpen) {
        this.mIsHistoryOpen = isHistoryOpen;
        initControl();
        if (!this.mIsHistoryOpen && this.mHistoryAdapter != null) {
            this.mHistoryAdapter.hideCopyShareIfNeed();
        }
    }

    // Saves the history whenever the activity pauses.
    public void onPause() {
        HistoriesData.getInstance(this.mContext).save();
    }

    public void onSaveInstanceState() {
        HistoriesData.getInstance(this.mContext).save();
    }

    // Events from the panel or the list go to the gesture detector when one exists. A press on the
    // clear button gives haptic feedback on ACTION_DOWN only.
    public boolean onTouch(View view, MotionEvent event) {
        if (this.mHistoryView != null && view.getId() == this.mHistoryView.getId()) {
            if (!(this.mGestureDetector == null || event == null)) {
                this.mGestureDetector.onTouchEvent(event);
            }
        } else if (!(this.mListView == null || view.getId() != this.mListView.getId() || this.mGestureDetector == null || event == null)) {
            this.mGestureDetector.onTouchEvent(event);
        }
        if (view.getId() == R.id.calc_history_btn_clear && event != null) {
            // Haptic feedback fires once per press on the clear button.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CommonUtils.onHapticFeedback(this.mContext, view, CommonUtils.HAPTIC_GENERAL_PRESS);
            }
        }
        return false;
    }

    // After starting the open animation, selects the last adapter position so that entry is in
    // view; an empty list skips the selection.
    public void openHistoryAnimation() {
        if (this.mHistoryView != null) {
            if (this.mListView == null) {
                this.mListView = this.mHistoryView.findViewById(R.id.calc_history_list_view);
            }
            if (this.mListView != null) {
                this.mListView.startAnimation(this.mOpenListResultAnimation);
                int lastIndex = this.mHistoryAdapter.getCount() - 1;
                if (lastIndex >= 0) {
                    this.mListView.setSelection(lastIndex);
                }
            }
        }
    }

    // Does nothing until initControl has created the adapter; otherwise it refreshes the rows and
    // the panel state.
    public void reloadHistory() {
        if (this.mHistoryAdapter != null) {
            this.mHistoryAdapter.updateContent(HistoriesData.getInstance(this.mContext));
            showHide();
        }
    }

    public void setHistoryEventListener(CalculatorInterfaces.HistoryEventListener listener) {
        this.mHistoryEventListener = listener;
    }

    // Shared by the clear button and every row's formula and result views; each click is logged
    // with its view id and layout type first.
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AnalystUtils.insertLogClick(HistoryController.this.mContext, view.getId(), true, HistoryController.this.getTypeLayout());
            // Clearing runs only when entries exist. It empties the store and the adapter, marks
            // the panel closed, then notifies the listener and announces the change for TalkBack.
            if (view.getId() == R.id.calc_history_btn_clear && HistoriesData.getInstance(HistoryController.this.mContext).isHistoriesDataExists()) {
                HistoriesData.getInstance(HistoryController.this.mContext).clear();
                HistoryController.this.mHistoryAdapter.updateContent(HistoriesData.getInstance(HistoryController.this.mContext));
                // Marking the panel closed makes showHide on small layouts save the data and play
                // the close animation.
                HistoryController.this.mIsHistoryOpen = false;
                HistoryController.this.showHide();
                if (HistoryController.this.mHistoryEventListener != null) {
                    HistoryController.this.mHistoryEventListener.onClearHistory();
                }
                AccessibilityUtils.speakOut(HistoryController.this.mContext.getResources().getString(R.string.talkback_string_history_cleared), HistoryController.this.mContext);
            }
            // A formula click passes the shown formula text to the listener.
            if (view.getId() == R.id.calc_history_item_formula && HistoryController.this.mHistoryEventListener != null && (view instanceof TextView)) {
                HistoryController.this.mHistoryEventListener.onClickHistory(((TextView) view).getText().toString());
            }
            if (view.getId() == R.id.calc_history_item_result && HistoryController.this.mHistoryEventListener != null && (view instanceof TextView)) {
                // A result click passes the shown result text minus its first character.
                HistoryController.this.mHistoryEventListener.onClickHistory(((TextView) view).getText().toString().substring(1));
            }
        }
    };

    // Only the start callback acts, so the list's visibility follows mIsHistoryOpen as soon as
    // either animation begins.
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (HistoryController.this.mListView != null) {
                HistoryController.this.mListView.setVisibility(HistoryController.this.mIsHistoryOpen ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };
    // Only onFling has an effect; every other callback returns false or does nothing.
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            try {
                // disX is start x minus end x, so it is positive when the finger moves left. From
                // 400 to 250 with 50 pixels of vertical drift gives disX 150 and diffY 50, which
                // passes the check.
                int disX = (int) (motionEvent.getX() - motionEvent2.getX());
                int diffY = Math.abs((int) (motionEvent.getY() - motionEvent2.getY()));
                // A mostly horizontal swipe to the left while the history is open
                if (disX > 100 && diffY < 200 && HistoryController.this.mIsHistoryOpen) {
                    HistoryController.this.mHistoryEventListener.onUpdateHistoryButtonState();
                }
            } catch (NullPointerException nullException) {
                Log.d(HistoryController.TAG, nullException.toString());
            }
            return false;
        }

        public void onLongPress(MotionEvent motionEvent) {
        }

        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent motionEvent) {
        }

        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    };
    // Attached to each row's formula and result views; it adds nothing once onDestroy has cleared
    // the context.
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            if (HistoryController.this.mContext != null) {
                String enterCalculation = HistoryController.this.mContext.getResources().getString(R.string.enter_calculation);
                // It keeps the click action but labels it "enter calculation" for accessibility
                // services.
                AccessibilityNodeInfo.AccessibilityAction enter = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, enterCalculation);
                info.addAction(enter);
            }
        }
    };
}
