/*
 * Builds accessibility delegates for calculator and converter keypad buttons, plus helpers that
 * announce text or blank out accessibility events. The two compat delegate factories relabel the
 * click action, drop long click and report the node as a ViewGroup; the keypad one also flags the
 * node as a text entry key when CommonUtils.isAtLeastR() holds. The converter delegate's
 * announcement override and the hover helper act only when isAtLeastR() is false. There they read
 * the TalkBack and rapid key input settings to decide whether to announce a description or consume
 * a hover exit. speakOut builds a hover enter event that carries the text and hands it to the
 * system accessibility manager.
 */
package com.sec.android.app.popupcalculator.common.utils;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.logic.TextCore;

public class AccessibilityUtils {
    private static final String TAG = "AccessibilityUtils";

    /**
     * Each call returns a new delegate that captures context to look up the select label; the node
     * changes below are reapplied every time the node info is initialised.
     */
    public static AccessibilityDelegateCompat getAccessibilityDelegateCompatFunctionalKeyButton(final Context context) {
        return new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                // The click action is labelled with the select string.
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, context.getResources().getString(R.string.select)));
                // Long click is both flagged off and has its action removed, so a service neither
                // sees the node as long clickable nor lists a long press action.
                info.setLongClickable(false);
                info.removeAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, null));
                // This replaces the class name set by the super call, so the node is reported as a
                // ViewGroup and not as the view's own widget class.
                info.setClassName(ViewGroup.class.getName());
                if (CommonUtils.isAtLeastR()) {
                    // Any state description is cleared, leaving the content description and the
                    // action label as what a service reads.
                    info.setStateDescription(null);
                }
            }
        };
    }

    /**
     * Works like the functional key delegate, except that the node is also marked as a text entry
     * key when isAtLeastR() holds.
     */
    public static AccessibilityDelegateCompat getAccessibilityDelegateCompatKeypadButton(final Context context) {
        return new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, context.getResources().getString(R.string.select)));
                info.setLongClickable(false);
                info.removeAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, null));
                info.setClassName(ViewGroup.class.getName());
                if (CommonUtils.isAtLeastR()) {
                    info.setStateDescription(null);
                    info.setTextEntryKey(true);
                }
            }
        };
    }

    /**
     * This is the framework delegate, not the compat one, so it must be set with
     * View.setAccessibilityDelegate; the click label and text entry flag match the keypad
     * delegate.
     */
    public static View.AccessibilityDelegate getAccessibilityDelegateConverter(final Context context) {
        return new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // The click action is labelled with the select string.
                accessibilityNodeInfo.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, context.getResources().getString(R.string.select)));
                if (CommonUtils.isAtLeastR()) {
                    accessibilityNodeInfo.setTextEntryKey(true);
                }
            }

            @Override
            public void sendAccessibilityEvent(View view, int eventType) {
                CharSequence description;
                // The super call always runs first, so the normal event is still sent; the rest
                // only adds an extra spoken announcement.
                super.sendAccessibilityEvent(view, eventType);
                if (CommonUtils.isAtLeastR()) {
                    return;
                }
                // With TalkBack off or rapid key input at 0, backspace, next and previous add
                // nothing, hover exit reads the description plus the double tap hint, focus reads
                // the description alone, and other types return; with both on, every event type
                // reads the plain description.
                if (!CommonUtils.isTalkBackEnabled(context) || CommonUtils.getSystemRapidKeyInputSettingValue(context) == 0) {
                    if (view.getId() == R.id.converter_keypad_btn_backspace || view.getId() == R.id.converter_keypad_btn_next || view.getId() == R.id.converter_keypad_btn_previous) {
                        return;
                    }
                    if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
                        description = view.getContentDescription() + " " + context.getResources().getString(R.string.tts_double_tap_list_item_description);
                    } else if (eventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        return;
                    } else {
                        description = view.getContentDescription();
                    }
                } else {
                    description = view.getContentDescription();
                }
                view.announceForAccessibility(description);
            }
        };
    }

    /**
     * Returns true only to consume a finger hover exit that ends inside the content area while
     * TalkBack and rapid key input are both on; every other case returns false, and it always
     * returns false when isAtLeastR() holds.
     */
    public static boolean hoverKeypadWhenQuickTyping(View view, MotionEvent motionEvent, Context context) {
        if (CommonUtils.isAtLeastR()) {
            return false;
        }
        boolean isTalkBackEnabled = CommonUtils.isTalkBackEnabled(context);
        int systemRapidKeyInputSettingValue = CommonUtils.getSystemRapidKeyInputSettingValue(context);
        // On hover enter, long click stays off while hovering, and the view takes accessibility
        // focus.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
            view.setLongClickable(false);
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
        // Hover exit from a finger: with rapid key input, consume it while still inside the view's content area
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT && motionEvent.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && motionEvent.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
            if (isTalkBackEnabled && systemRapidKeyInputSettingValue != 0) {
                int paddingLeft = view.getPaddingLeft();
                int contentRight = view.getWidth() - view.getPaddingRight();
                int paddingTop = view.getPaddingTop();
                int contentBottom = view.getHeight() - view.getPaddingBottom();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // The bounds are strict and x, y are truncated to int: a 100 px wide view with 10
                // px side padding accepts x from 11 to 89 only.
                if (x > paddingLeft && x < contentRight && y > paddingTop && y < contentBottom) {
                    return true;
                }
            }
            // Any other finger hover exit restores long click, undoing the hover enter step; a
            // consumed exit returns before this and leaves long click off, and stylus or mouse
            // exits leave it unchanged.
            view.setLongClickable(true);
        }
        return false;
    }

    /**
     * A text change event has its text list emptied. A selection change event keeps its entry
     * count with each entry blanked. True means the event was altered; null
     * and other types give false.
     */
    public static boolean isDismissedAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent != null) {
            if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
                accessibilityEvent.getText().clear();
                return true;
            } else if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
                for (int i = 0; i < accessibilityEvent.getText().size(); i++) {
                    accessibilityEvent.getText().set(i, "");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A null editText does nothing; otherwise the field text is converted by TextCore into its
     * spoken form and passed to the string overload.
     */
    public static void speakOut(EditText editText, Context context) {
        if (editText == null) {
            return;
        }
        speakOut(TextCore.getTextForCalAccessibility(context.getResources(), editText.getText().toString()).toString(), context);
    }

    /**
     * A hover enter event carries the text. It is sent only when the manager exists and is
     * enabled, and either TalkBack is on or touch exploration is off.
     */
    public static void speakOut(String str, Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // obtain takes an event from the framework pool, so it is recycled below whether or not it
        // was sent.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        event.getText().add(str);
        event.setPackageName(context.getPackageName());
        if (accessibilityManager != null && (CommonUtils.isTalkBackEnabled(context) || !accessibilityManager.isTouchExplorationEnabled()) && accessibilityManager.isEnabled()) {
            accessibilityManager.sendAccessibilityEvent(event);
        }
        // recycle throws IllegalStateException when the event was already recycled; here that
        // exception is only logged.
        try {
            event.recycle();
        } catch (IllegalStateException e) {
            Log.d(TAG, "speakOut() : " + e.toString());
        }
    }
}
