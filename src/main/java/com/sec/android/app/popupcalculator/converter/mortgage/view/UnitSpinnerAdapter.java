/*
 * Supplies the unit spinner's collapsed view and its drop-down rows from a private copy of the
 * unit labels. getView builds the single-line collapsed label, using a mortgage layout or a
 * standard one whose look follows a system button-background setting. getDropDownView draws each
 * row with an optional bracketed unit symbol, and marks the row whose index was last passed to
 * setSelectedItemPos with a colour, a bolder typeface, a check icon and a "selected" description.
 * Multi-window mode, default-font use and layout direction are read once in the constructor and
 * then shape every view the adapter creates.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.converter.utils.ConverterUtils;

public class UnitSpinnerAdapter extends ArrayAdapter<CharSequence> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final String[] mUnitValues;
    private final int mCategoryId;
    private int mPos = 0;
    private final boolean isRtl;
    private boolean isMortgage = false;
    private boolean isInMultiwindow = false;
    private boolean isUsedDefaultFontOnDevice = false;

    /**
     * Marks the view as not selected when its accessibility info is built and adds a click action
     * labelled with the "select" string, so accessibility services announce the action.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View v,
                                                      AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(v, info);
            v.setSelected(false);
            AccessibilityNodeInfo.AccessibilityAction select = new AccessibilityNodeInfo.AccessibilityAction(
                    AccessibilityNodeInfo.ACTION_CLICK, mContext.getResources().getString(R.string.select));
            info.addAction(select);
        }
    };

    /**
     * The context must be an Activity, because the inflater is fetched through a cast to Activity.
     */
    public UnitSpinnerAdapter(Context context, int resource, String[] objects, int categoryId) {
        super(context, resource, objects);
        mContext = context;
        mInflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The labels are copied, so later writes to the caller's array do not change what the
        // adapter shows.
        mUnitValues = new String[objects.length];
        System.arraycopy(objects, 0, mUnitValues, 0, objects.length);
        mCategoryId = categoryId;

        // These three values are read only here, so a later change in window mode, font or
        // direction needs a new adapter.
        isInMultiwindow = CommonUtils.isInMultiWindow(context);
        this.isUsedDefaultFontOnDevice = CommonUtils.isUsedDefaultFontOnDevice(context);
        isRtl = ConverterUtils.isRtl(context);
    }

    private boolean getMortgageFlag() {
        return isMortgage;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Typeface typeface = Typeface.create(mContext.getResources().getString(R.string.roboto_regular),
                Typeface.NORMAL);

        DropDownViewHolder holder;
        View view = convertView;

        // A recycled row keeps the layout, direction and text size set when it was inflated, so
        // only its content is rebound below.
        if (convertView != null) {
            holder = (DropDownViewHolder) convertView.getTag();
        } else {
            view = mInflater.inflate(R.layout.unit_spinner_rows, parent, false);
            int iconId;
            // The row holds a check icon on each side; only the one matching the layout direction
            // is kept and the other area is removed.
            if (isRtl) {
                iconId = R.id.dropdown_ic_checked_rtl;
                view.findViewById(R.id.ic_checked_ltr_area).setVisibility(View.GONE);
            } else {
                iconId = R.id.dropdown_ic_checked_ltr;
                view.findViewById(R.id.ic_checked_rtl_area).setVisibility(View.GONE);
            }

            holder = new DropDownViewHolder();
            holder.icChecked = (ImageView)view.findViewById(iconId);
            holder.tvUnitSymbol = (TextView)view.findViewById(R.id.tv_unit_symbol_adapter_item);
            holder.tvUnitItem = (TextView)view.findViewById(R.id.tv_unit_adapter_item);

            if (isRtl) {
                view.findViewById(R.id.unit_adapter_item_area).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                view.findViewById(R.id.unit_adapter_item_area).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            if (isInMultiwindow) {
                holder.tvUnitItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimensionPixelSize(R.dimen.converter_multiwindow_drop_down_item_text_size));
                holder.tvUnitSymbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimensionPixelSize(R.dimen.converter_multiwindow_drop_down_item_text_size));
            }

            view.setTag(holder);
        }

        // A recycled view without a holder tag is returned as it is, with no content bound.
        if (holder == null) {
            return view;
        }

        holder.tvUnitItem.setText(mUnitValues[position]);
        // The colour is reset on every bind because a recycled row may still carry the selected
        // colour.
        holder.tvUnitItem.setTextColor(mContext.getResources().getColor(R.color.converter_spinner_default));

        // A category id of -1 means the items carry no separate unit symbol
        if (mCategoryId == -1
                || mUnitValues[position].contains("(" + ConverterUtils.getUnitSymbol(mContext, mCategoryId, position) + ")")
                || mUnitValues[position].contains("(cm3)")) {
            // The symbol is hidden when the label already contains it in brackets, so a label such
            // as "Metre (m)" with symbol "m" does not show "(m)" twice.
            holder.tvUnitSymbol.setVisibility(View.GONE);
        } else {
            holder.tvUnitSymbol.setText("(" + ConverterUtils.getUnitSymbol(mContext, mCategoryId, position) + ")");
            holder.tvUnitSymbol.setTextColor(mContext.getResources().getColor(R.color.converter_spinner_default));
            holder.tvUnitSymbol.setVisibility(View.VISIBLE);
            if (isUsedDefaultFontOnDevice) {
                holder.tvUnitSymbol.setTypeface(typeface, Typeface.NORMAL);
            }
        }

        // The icon and the regular typeface are reset first, so a recycled row that was last drawn
        // as selected returns to normal.
        holder.icChecked.setVisibility(View.GONE);
        if (isUsedDefaultFontOnDevice) {
            holder.tvUnitItem.setTypeface(typeface, Typeface.NORMAL);
        }

        // mPos starts at 0, so the first row shows as selected until setSelectedItemPos is called.
        if (mPos == position) {
            holder.tvUnitItem.setContentDescription(getContext().getResources().getString(R.string.selected) + " " +
                    holder.tvUnitItem.getText());
            holder.tvUnitItem.setTextColor(mContext.getResources().getColor(R.color.converter_spinner_select));
            Typeface selectTypeface = Typeface.create(
                    mContext.getResources().getString(R.string.roboto_medium), Typeface.BOLD);
            if (mCategoryId != -1) {
                holder.tvUnitSymbol.setTextColor(mContext.getResources().getColor(R.color.converter_spinner_select));
                if (isUsedDefaultFontOnDevice) {
                    holder.tvUnitSymbol.setTypeface(selectTypeface);
                }
            }
            if (isUsedDefaultFontOnDevice) {
                holder.tvUnitItem.setTypeface(selectTypeface);
            }
            holder.icChecked.setVisibility(View.VISIBLE);
        } else {
            holder.tvUnitItem.setContentDescription(getContext().getResources().getString(R.string.not_selected) + " " +
                    holder.tvUnitItem.getText());
        }
        return view;
    }

    public String getSelectedItemText() {
        // An unset or stale index, such as -1 or one past the last label, yields an empty string
        // and not an exception.
        if (mPos < 0 || mPos >= mUnitValues.length) {
            return "";
        }
        return mUnitValues[mPos];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convView = convertView;
        ViewHolder viewHolder;
        if (convView == null) {
            // The layout is chosen only when a view is first inflated, so setMortgageFlag must be
            // called before the spinner asks for its first view.
            if (getMortgageFlag()) {
                convView = mInflater.inflate(R.layout.unit_spinner_mtg, parent, false);
            } else {
                convView = mInflater.inflate(R.layout.unit_spinner, parent, false);

                if(mContext != null) {
                    // The setting counts as on only when it equals 1; when it is absent the
                    // default 0 leaves it off.
                    boolean isShowButtonBackgroundEnabled = Settings.System
                            .getInt(mContext.getContentResolver(), "show_button_background", 0) == 1;
                    // The background goes on the LinearLayout that holds the arrow's
                    // RelativeLayout, not on the arrow itself.
                    LinearLayout spinnerLinear = (LinearLayout)((RelativeLayout)convView.findViewById(R.id.spinner_item_arrow)).getParent();

                    if (isShowButtonBackgroundEnabled) {
                        spinnerLinear.setBackground(mContext.getResources().getDrawable(R.drawable.converter_spinner_show_button_shape_bg));
                        ((TextView) convView.findViewById(R.id.spinner_item_top_tv)).setTextColor(mContext.getColor(R.color.windowBackground));
                        ((ImageView) convView.findViewById(R.id.spinner_item_arrow_img)).setColorFilter(mContext.getColor(R.color.windowBackground));
                        // Top and bottom padding are set to zero; start and end padding are kept.
                        convView.setPadding(convView.getPaddingStart(), 0, convView.getPaddingEnd(), 0);
                    }
                }
            }
            viewHolder = new ViewHolder(convView);
            convView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convView.getTag();
        }

        TextView textView = viewHolder.mTextView;

        if (mContext != null) {
            if (isUsedDefaultFontOnDevice) {
                Typeface regularTypeface = Typeface.create(
                        mContext.getResources().getString(R.string.roboto_regular), Typeface.NORMAL);
                textView.setTypeface(regularTypeface);
            }

            if (isInMultiwindow) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimensionPixelSize(R.dimen.converter_multiwindow_spinner_textview_text_size));
            }

            // This runs after the multi-window size, so in mortgage mode the mortgage size wins.
            if (getMortgageFlag()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimensionPixelSize(R.dimen.mtg_items_spn_text_size));
            }

            // A position past the end shows the last label; with 5 labels, position 7 shows index
            // 4.
            textView.setText(position < mUnitValues.length ? mUnitValues[position] : mUnitValues[mUnitValues.length - 1]);
            // The description joins the label with the "unit" and "drop down list" strings so the
            // collapsed spinner is read as a unit list.
            textView.setContentDescription(textView.getText() + " "
                    + mContext.getResources().getString(R.string.unit) + " "
                    + mContext.getResources().getString(R.string.drop_down_list));

            textView.setAccessibilityDelegate(mAccessibilityDelegate);

            // The label is kept to one line and cut with an ellipsis at its end.
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);

            textView.setIncludeFontPadding(false);
        }
        return convView;
    }

    /**
     * Only views inflated after this call pick up the new layout, because getView chooses the
     * layout at inflation time.
     */
    public void setMortgageFlag(boolean flag) {
        this.isMortgage = flag;
    }

    /**
     * This only stores the index; rows already drawn keep their look until the adapter next binds
     * them.
     */
    public void setSelectedItemPos(int pos) {
        this.mPos = pos;
    }

    /**
     * Holds the collapsed view's label, stored in the view's tag so recycled views skip the
     * lookup.
     */
    public static class ViewHolder {
        public TextView mTextView;

        public ViewHolder(View rootView) {
            mTextView = (TextView) rootView.findViewById(R.id.spinner_item_top_tv);
        }
    }

    /**
     * Holds the check icon for the active direction, the symbol text and the label text of one
     * drop-down row, all set once when the row is inflated.
     */
    static class DropDownViewHolder {
        ImageView icChecked;
        TextView tvUnitSymbol;
        TextView tvUnitItem;
    }
}
