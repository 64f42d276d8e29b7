/*
 * Static helpers that size and place calculator UI. They convert between dp, px, sp and percentage
 * resources, sort the current screen into one of four layout types, and shrink a text size until a
 * sample string fits a height or width limit. They also compute popup window rectangles.
 * getCustomTextSize chooses a sample string and a limit for each button id, then hands off to
 * measureTextSizeFitHeight and measureTextSizeFitWidth; setDefaultValueForButtonHandle depends on
 * getTypeLayout. Two static flags hold process-wide state for callers, and several methods cast
 * the Context to Activity, so they need an Activity context.
 */
package com.sec.android.app.popupcalculator.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.calc.view.CustomButton;

public class CommonNew {
    /**
     * Corner codes returned by getAxisPopupType. getRotationPosition uses them to decide which
     * corner of the popup stays fixed when its width and height are swapped.
     */
    public static final int AXIS_LEFT_TOP = 1;
    public static final int AXIS_RIGHT_TOP = 2;
    public static final int AXIS_RIGHT_BOTTOM = 3;
    public static final int AXIS_LEFT_BOTTOM = 4;

    /**
     * Process-wide flags, shared by every caller through the getters and setters below. Both start
     * as true until a setter changes them.
     */
    private static boolean sIsDegree = true;
    private static boolean sFirstPage = true;

    /**
     * Layout types returned by getTypeLayout and getTypeLayoutForConverter, and tested by
     * setDefaultValueForButtonHandle.
     */
    public static final int LAYOUT_PHONE = 1;
    public static final int LAYOUT_PHONE_LAND = 2;
    public static final int LAYOUT_TABLET = 3;
    public static final int LAYOUT_TABLET_LAND = 4;

    /**
     * Returns false for every context; the argument is never read.
     */
    public static boolean isPopupViewModel(Context context) {
        return false;
    }

    /**
     * Uses a fixed factor, not the device's density: 2.25 is 360/160, so 10dp always becomes
     * 22.5px.
     */
    public static float convertDpToPixelDefault(float dp) {
        return dp * 2.25f;
    }

    /**
     * When isUsing is true, the ratio is current width over standard width, e.g. 540/360 = 1.5.
     * Otherwise it scales by the smallest screen width against 360dp and is capped at 1: 320dp
     * gives about 0.889, and 411dp gives 1.
     */
    public static float getRatio(Context context, boolean isUsing, int curWidth, int standardWidth) {
        float ratio;
        if (isUsing) {
            ratio = curWidth / (float) standardWidth;
        } else {
            ratio = context.getResources().getConfiguration().smallestScreenWidthDp / 360f;
            if (context.getResources().getConfiguration().smallestScreenWidthDp >= 360) {
                ratio = 1f;
            }
        }
        return ratio;
    }

    /**
     * Standard dp to px conversion, scaling by densityDpi/160; at 480dpi, 10dp becomes 30px.
     */
    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * The resource must hold a float percentage, read with references resolved. For example, a
     * value of 40 applied to 1080px gives round(432.0) = 432.
     */
    public static int convertPercentToPixels(Context context, int id, int curPixel) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(id, outValue, true);
        return Math.round(curPixel * outValue.getFloat() / 100f);
    }

    /**
     * Looks up the platform's navigation bar dimension by name and returns 0 when it is absent.
     * The pixels are converted to dp and truncated by the int cast, e.g. 144px at 480dpi gives 48.
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        return (int) convertPixelsToDp(context, height);
    }

    /**
     * Same lookup as getNavigationBarHeight, but returns raw pixels with no dp conversion.
     */
    public static int getNavigationBarHeightPixel(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Status bar height in dp, truncated to an int; 0 when the platform dimension cannot be found.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        return (int) convertPixelsToDp(context, height);
    }

    /**
     * Status bar height in raw pixels, or 0 when the dimension cannot be found.
     */
    public static int getStatusBarHeightPixel(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Inverse of convertDpToPixel: divides by densityDpi/160, so 30px at 480dpi gives 10dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * scaledDensity includes the user's font scale, so the same pixel size gives a smaller sp
     * value when larger fonts are chosen.
     */
    public static float convertPixelToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Scales fontSize by how much of the system display the activity's display size covers. A
     * full-height window or one under half height uses the smallest of three ratios. Otherwise it
     * uses 0.75 of the height ratio; for example, a height ratio of 0.6 multiplies the font by
     * 0.45.
     */
    public static float getRealTextSizeForMultiwindow(Context context, float fontSize) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;
        float displayHeight = size.y;

        // Despite its name, windowWidth is the system display's full pixel width, taken from
        // Resources.getSystem(), not from the activity.
        int windowWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        float heightRatio = displayHeight / Resources.getSystem().getDisplayMetrics().heightPixels;
        float widthRatio = displayWidth / windowWidth;
        if (heightRatio == 1f || heightRatio < 0.5f) {
            // Example: with height ratio 1, width ratio 0.5 and height/width 2.0, the font is
            // halved.
            float realSize = minOf(heightRatio, widthRatio, displayHeight / windowWidth);
            fontSize *= realSize;
        } else {
            fontSize *= heightRatio * 0.75f;
        }
        return fontSize;
    }

    /**
     * Returns the smallest of the three values. The negated comparisons mean a tie, or a NaN in a,
     * lets the later argument take a's place.
     */
    private static float minOf(float a, float b, float c) {
        if (!(a < b)) {
            a = b;
        }
        if (!(a < c)) {
            a = c;
        }
        return a;
    }

    public static boolean getIsDegree() {
        return sIsDegree;
    }

    public static void setIsDegree(boolean isDegree) {
        sIsDegree = isDegree;
    }

    public static boolean getFirstPage() {
        return sFirstPage;
    }

    public static void setFirstPage(boolean isFirst) {
        sFirstPage = isFirst;
    }

    /**
     * Fills in only width and height on params, using dimension resources for the layout type; the
     * caller must apply params to a view. Tablet and tablet-landscape share the tablet dimensions.
     */
    public static void setDefaultValueForButtonHandle(Context context, View v, RelativeLayout.LayoutParams params) {
        int typeLayout = getTypeLayout(context);

        if (typeLayout == LAYOUT_PHONE) {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_width_phone);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_height_phone);
        } else if (typeLayout == LAYOUT_PHONE_LAND) {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_width_phone_land);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_height_phone_land);
        } else {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_width_tablet);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.calc_handle_btn_height_tablet);
        }
    }

    /**
     * Returns curTextSize unchanged when it or textSizeLimit is zero. Otherwise the usable height
     * is the view height minus its vertical padding.
     */
    public static float measureTextSizeFitHeightForView(View view, String maxText, float textSizeLimit, float curTextSize, float ratio, boolean isReduceMargin) {
        float height;
        if (curTextSize == 0.0f || textSizeLimit == 0.0f) {
            return curTextSize;
        }
        height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float heightParams = view.getLayoutParams().height * ratio;
        // Before layout, getHeight() can be 0, so the scaled layout-param height is used when it
        // is larger. MATCH_PARENT and WRAP_CONTENT are negative and never pass this test.
        if (heightParams > view.getHeight()) {
            height = (view.getLayoutParams().height * ratio) - view.getPaddingTop() - view.getPaddingBottom();
        }
        // When the room is at least the current size: with isReduceMargin and room below the
        // limit, it shrinks to fit the room; without isReduceMargin it returns min(room, limit)
        // without measuring; otherwise it shrinks to fit the limit.
        if (height >= curTextSize) {
            if (isReduceMargin && height < textSizeLimit) {
                return measureTextSizeFitHeight(maxText, height, curTextSize);
            }
            if (!isReduceMargin) {
                return height < textSizeLimit ? height : textSizeLimit;
            }
            return measureTextSizeFitHeight(maxText, textSizeLimit, curTextSize);
        }
        // When the room is smaller than the current size, the sample is still shrunk against
        // textSizeLimit, not against the room.
        return measureTextSizeFitHeight(maxText, textSizeLimit, curTextSize);
    }

    /**
     * Only a CustomButton is resized; any other button gets textSize back.
     */
    public static float getCustomTextSize(Context context, Button btn, float textSize, int btnWidth, int btnHeight) {
        // For the clear, parenthesis, percentage and plus-minus keys, charData stays as the
        // button's own label.
        String charData = "";
        float heightVar = 0f;
        float widthVar = 0f;
        float returnTextSize = textSize;

        if (btn instanceof CustomButton) {
            charData = btn.getText().toString();
            int btnId = btn.getId();
            // Height limits use integer division
            if (compareIdCustomTextSizeMethod(btnId)) {
                // Digits and dot measure a fixed sample string against half the button height,
                // e.g. 130px gives 65.
                heightVar = btnHeight * 30 / 60;
                charData = context.getResources().getString(R.string.unicode_9);
            } else if (R.id.calc_keypad_btn_clear == btnId
                    || R.id.calc_keypad_btn_parenthesis == btnId
                    || R.id.calc_keypad_btn_percentage == btnId) {
                // Truncating division: a height of 100 gives 2500/60 = 41.
                heightVar = btnHeight * 25 / 60;
            } else if (R.id.calc_keypad_btn_div == btnId
                    || R.id.calc_keypad_btn_mul == btnId
                    || R.id.calc_keypad_btn_sub == btnId
                    || R.id.calc_keypad_btn_add == btnId
                    || R.id.calc_keypad_btn_equal == btnId) {
                // Operator keys are fitted by width only and return at once, skipping the height
                // fit and the length check. A 198px-wide button gives a limit of 78.
                charData = context.getResources().getString(R.string.unicode_div);
                return measureTextSizeFitWidth(charData, btnWidth * 26f / 66f, textSize);
            } else if (R.id.calc_keypad_btn_plusminus == btnId) {
                // A height of 100 gives 2700/60 = 45.
                heightVar = btnHeight * 27 / 60;
            } else {
                // Every other CustomButton uses 15/35 of its height with a fixed sample; 70px
                // gives 30.
                heightVar = btnHeight * 15 / 35;
                charData = context.getResources().getString(R.string.unicode_asinh);
            }

            // The height fit runs first; the width fit then starts from its result, so the final
            // size never exceeds the height-fitted size.
            returnTextSize = measureTextSizeFitHeight(charData, heightVar, textSize);
            // Only samples longer than three characters are also fitted to 75% of the width, e.g.
            // 200px gives 150.
            if (charData.length() > 3) {
                widthVar = btnWidth * 75 / 100f;
                returnTextSize = measureTextSizeFitWidth(charData, widthVar, returnTextSize);
            }
        }
        return returnTextSize;
    }

    /**
     * Linear search over the ten digit ids and the dot, with the array rebuilt on each call.
     * Unlike isNumericKeypadButton, it does not include plus-minus.
     */
    public static boolean compareIdCustomTextSizeMethod(int id) {
        int[] idData = new int[]{R.id.calc_keypad_btn_00
                , R.id.calc_keypad_btn_01
                , R.id.calc_keypad_btn_02
                , R.id.calc_keypad_btn_03
                , R.id.calc_keypad_btn_04
                , R.id.calc_keypad_btn_05
                , R.id.calc_keypad_btn_06
                , R.id.calc_keypad_btn_07
                , R.id.calc_keypad_btn_08
                , R.id.calc_keypad_btn_09
                , R.id.calc_keypad_btn_dot};
        boolean isCheck = false;
        for (int i = 0; i < idData.length; i++) {
            if (idData[i] == id) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    /**
     * Lowers the size by 1 per step until the tight glyph bounds, not the line height, fit
     * heightLimit, or until the size is no longer positive. An empty sample has zero-height bounds
     * and is returned unchanged. maxText must not be null.
     */
    public static float measureTextSizeFitHeight(String maxText, float heightLimit, float curTextSize) {
        if (heightLimit == 0.0f || curTextSize == 0.0f) {
            return curTextSize;
        }
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        textPaint.setTextSize(curTextSize);
        textPaint.getTextBounds(maxText, 0, maxText.length(), bounds);
        while (bounds.height() > heightLimit) {
            if (curTextSize > 0) {
                curTextSize--;
                textPaint.setTextSize(curTextSize);
                textPaint.getTextBounds(maxText, 0, maxText.length(), bounds);
            } else {
                break;
            }
        }
        return curTextSize;
    }

    /**
     * Returns early for an empty or null sample, or for zero inputs.
     */
    public static float measureTextSizeFitWidth(String maxText, float widthLimit, float curTextSize) {
        if (TextUtils.isEmpty(maxText) || widthLimit == 0.0f || curTextSize == 0.0f) {
            return curTextSize;
        }
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        textPaint.setTextSize(curTextSize);
        textPaint.getTextBounds(maxText, 0, maxText.length(), bounds);
        // The first check uses tight ink bounds. Later steps use measureText, the advance width,
        // which can be a little wider.
        int width = bounds.width();
        while (width > widthLimit) {
            if (curTextSize > 0) {
                // Steps down by 2, so the result can overshoot a tighter fit by up to one step.
                curTextSize -= 2;
                textPaint.setTextSize(curTextSize);
                width = (int) textPaint.measureText(maxText);
                // Stops when the float width reaches the int range, where the int cast above would
                // clamp the value.
                if (textPaint.measureText(maxText) >= 2147483648.0f || textPaint.measureText(maxText) <= -2147483648.0f) {
                    break;
                }
            } else {
                break;
            }
        }
        return curTextSize;
    }

    /**
     * Returns an all-zero Rect for empty text or a zero size. Otherwise the bounds are relative to
     * the baseline origin, so top is normally negative.
     */
    public static Rect getTextViewSize(String text, float textSize) {
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        if (TextUtils.isEmpty(text) || textSize == 0.0f) {
            return bounds;
        }
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * A null context gives LAYOUT_PHONE; any other context must be an Activity. A non-tablet
     * outside desktop mode becomes PHONE_LAND only when landscape and not in multi-window; in
     * multi-window it stays PHONE.
     */
    public static int getTypeLayout(Context context) {
        int type = LAYOUT_PHONE;
        if (context == null) {
            return type;
        }
        boolean isMultiWindow = ((Activity) context).isInMultiWindowMode();
        boolean isDesktopMode = CommonUtils.isDesktopModeOnDualType(context);
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isTablet = isTablet(context);
        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (isTablet || orientation != Configuration.ORIENTATION_LANDSCAPE || isMultiWindow || isDesktopMode) {
            // For tablets or desktop mode, 600dp or more splits by orientation, e.g. 800dp
            // landscape gives TABLET_LAND. Below 600dp, landscape gives PHONE_LAND and anything
            // else stays PHONE.
            if (isTablet || isDesktopMode) {
                if (smallestScreenWidthDp >= 600 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    type = LAYOUT_TABLET;
                } else if (smallestScreenWidthDp >= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    type = LAYOUT_TABLET_LAND;
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    type = LAYOUT_PHONE_LAND;
                }
            }
        } else {
            type = LAYOUT_PHONE_LAND;
        }
        return type;
    }

    //for Converter view only
    public static int getTypeLayoutForConverter(Context context) {
        // Same decision as getTypeLayout, except multi-window is ignored and the Context is never
        // cast to Activity. A non-tablet in portrait stays PHONE, in landscape becomes PHONE_LAND,
        // and with an undefined orientation stays PHONE.
        int type = LAYOUT_PHONE;

        if (context == null) {
            return type;
        }
        boolean isDesktopMode = CommonUtils.isDesktopModeOnDualType(context);
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isTablet = isTablet(context);
        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (isTablet || orientation != Configuration.ORIENTATION_PORTRAIT || isDesktopMode) {
            if (isTablet || orientation != Configuration.ORIENTATION_LANDSCAPE || isDesktopMode) {
                if (smallestScreenWidthDp >= 600 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    type = LAYOUT_TABLET;
                } else if (smallestScreenWidthDp >= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    type = LAYOUT_TABLET_LAND;
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    type = LAYOUT_PHONE_LAND;
                }
            }
            else {
                type = LAYOUT_PHONE_LAND;
            }
        }
        return type;
    }


    /**
     * Any negative height, width or margin means leave as is, so MATCH_PARENT and WRAP_CONTENT
     * cannot be set here. Margins apply only when exactly four are given, in left, top, right,
     * bottom order, and only to LinearLayout or RelativeLayout params.
     */
    public static void updateParamView(View view, int height, int width, final int... margin) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                if (height > -1) {
                    params.height = height;
                }
                if (width > -1) {
                    params.width = width;
                }
                if (margin.length == 4) {
                    if (params instanceof LinearLayout.LayoutParams) {
                        if (margin[0] > -1) {
                            ((LinearLayout.LayoutParams) params).leftMargin = margin[0];
                        }
                        if (margin[1] > -1) {
                            ((LinearLayout.LayoutParams) params).topMargin = margin[1];
                        }
                        if (margin[2] > -1) {
                            ((LinearLayout.LayoutParams) params).rightMargin = margin[2];
                        }
                        if (margin[3] > -1) {
                            ((LinearLayout.LayoutParams) params).bottomMargin = margin[3];
                        }
                    } else if (params instanceof RelativeLayout.LayoutParams) {
                        if (margin[0] > -1) {
                            ((RelativeLayout.LayoutParams) params).leftMargin = margin[0];
                        }
                        if (margin[1] > -1) {
                            ((RelativeLayout.LayoutParams) params).topMargin = margin[1];
                        }
                        if (margin[2] > -1) {
                            ((RelativeLayout.LayoutParams) params).rightMargin = margin[2];
                        }
                        if (margin[3] > -1) {
                            ((RelativeLayout.LayoutParams) params).bottomMargin = margin[3];
                        }
                    }
                }
                // Reassigning the params asks the view to lay out again with the new values.
                // Nothing happens when the view or its params are null.
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Tests a device-category system feature; a null PackageManager counts as not a tablet.
     */
    public static boolean isTablet(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm != null && pm.hasSystemFeature("com.samsung.feature.device_category_tablet");
    }

    /**
     * Returns null when no window service is available. Display.getSize can exclude system
     * decorations, unlike the getRealSize used by the popup methods.
     */
    public static Point getDisplayedSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            return point;
        }
        return null;
    }

    /**
     * True for clear, parenthesis, percentage, the four operators and equals, or for any id
     * accepted by isNumericKeypadButton.
     */
    public static boolean isNumericKeypadButtonPortrait(int id) {
        final int idArr[] = {R.id.calc_keypad_btn_clear,
                R.id.calc_keypad_btn_parenthesis,
                R.id.calc_keypad_btn_percentage,
                R.id.calc_keypad_btn_div,
                R.id.calc_keypad_btn_mul,
                R.id.calc_keypad_btn_sub,
                R.id.calc_keypad_btn_add,
                R.id.calc_keypad_btn_equal};

        for (int buttonId : idArr) {
            if (buttonId == id) {
                return true;
            }
        }
        return isNumericKeypadButton(id);
    }

    /**
     * Digits, plus-minus and dot.
     */
    public static boolean isNumericKeypadButton(int id) {
        final int idArr[] = {R.id.calc_keypad_btn_00,
                R.id.calc_keypad_btn_01,
                R.id.calc_keypad_btn_02,
                R.id.calc_keypad_btn_03,
                R.id.calc_keypad_btn_04,
                R.id.calc_keypad_btn_05,
                R.id.calc_keypad_btn_06,
                R.id.calc_keypad_btn_07,
                R.id.calc_keypad_btn_08,
                R.id.calc_keypad_btn_09,
                R.id.calc_keypad_btn_plusminus,
                R.id.calc_keypad_btn_dot};

        for (int buttonId : idArr) {
            if (buttonId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null context counts as portrait. Otherwise the keypad is portrait when the activity's
     * hierarchy has no degree/radian button, so the views must already be inflated.
     */
    public static boolean isPortraitKeypad(Context context) {
        if (context == null) {
            return true;
        }

        Activity activity = (Activity) context;
        return activity.findViewById(R.id.calc_keypad_btn_deg_rad) == null;
    }

    /**
     * Returns left, top, right, bottom in real display pixels. The popup is right-aligned with a
     * margin and centred vertically. In landscape, the percentages apply to the swapped sides, so
     * the size stays the same as in portrait.
     */
    public static int[] getSimpleDefaultPosition(Context context) {
        Point point = new Point();
        int[] position = new int[4];
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        int height = point.y;
        int width = point.x;
        int marginRight = (int) context.getResources().getDimension(R.dimen.tablet_popup_simple_margin_right);
        int curWidth = 0;
        int curHeight = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            curWidth = convertPercentToPixels(context, R.integer.tablet_popup_simple_width, width);
            curHeight = convertPercentToPixels(context, R.integer.tablet_popup_simple_height, height);
        } else {
            curWidth = convertPercentToPixels(context, R.integer.tablet_popup_simple_width, height);
            curHeight = convertPercentToPixels(context, R.integer.tablet_popup_simple_height, width);
        }
        // Example in portrait, 1600x2560: 40% width gives 640, 50% height gives 1280, and a 32px
        // margin gives (928, 640, 1568, 1920).
        position[0] = width - curWidth - marginRight;
        position[1] = (height - curHeight) / 2;
        position[2] = position[0] + curWidth;
        position[3] = position[1] + curHeight;
        return position;
    }

    /**
     * Swaps the popup's width and height while keeping its nearest screen corner fixed. From
     * Android R onward it reads the current window bounds and ignores the position argument.
     */
    public static int[] getRotationPosition(Context context, int[] position) {
        Point point = new Point();
        int[] newPosition = new int[4];
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        int height = point.y;
        int width = point.x;

        Rect rect = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager wm = activity.getWindowManager();
            rect = wm.getCurrentWindowMetrics().getBounds();
        } else {
            rect = new Rect(position[0], position[1], position[2], position[3]);
        }

        // Example on 1080x1920 with rect (100,200,500,900): the left gap 100 ≤ 580 and the top gap
        // 200 < 1020 give LEFT_TOP, so the result is (100,200,800,600).
        int type = getAxisPopupType(width, height, rect);
        switch (type) {
            case AXIS_LEFT_TOP:
                newPosition[0] = rect.left;
                newPosition[1] = rect.top;
                newPosition[2] = newPosition[0] + (rect.bottom - rect.top);
                newPosition[3] = newPosition[1] + (rect.right - rect.left);
                break;
            case AXIS_LEFT_BOTTOM:
                newPosition[0] = rect.left;
                newPosition[1] = rect.bottom - (rect.right - rect.left);
                newPosition[2] = newPosition[0] + (rect.bottom - rect.top);
                newPosition[3] = rect.bottom;
                break;
            case AXIS_RIGHT_TOP:
                newPosition[0] = rect.right - (rect.bottom - rect.top);
                newPosition[1] = rect.top;
                newPosition[2] = rect.right;
                newPosition[3] = newPosition[1] + (rect.right - rect.left);
                break;
            // The default case is AXIS_RIGHT_BOTTOM, the only other value getAxisPopupType
            // returns.
            default:
                newPosition[0] = rect.right - (rect.bottom - rect.top);
                newPosition[1] = rect.bottom - (rect.right - rect.left);
                newPosition[2] = rect.right;
                newPosition[3] = rect.bottom;
                break;
        }
        return newPosition;
    }

    /**
     * Compares opposite margins to find the nearest corner. An equal horizontal gap counts as
     * left, while an equal vertical gap counts as bottom, because the second test is strict.
     */
    private static int getAxisPopupType(int width, int height, Rect rect) {
        int type;
        if (rect.left <= width - rect.right) {
            if (rect.top < height - rect.bottom) {
                type = AXIS_LEFT_TOP;
            } else {
                type = AXIS_LEFT_BOTTOM;
            }
        } else {
            if (rect.top < height - rect.bottom) {
                type = AXIS_RIGHT_TOP;
            } else {
                type = AXIS_RIGHT_BOTTOM;
            }
        }
        return type;
    }
}
