/*
 * Button that draws its own label centred in the canvas clip bounds, using one of several layouts
 * chosen by calcType. The layouts are plain, a smaller raised second part, a small raised first
 * character, a split sign, or a lowered dot. The baseline comes from a reference string, so labels
 * of different heights share one vertical position. The type comes from the XML attribute or from
 * setType. A bold typeface is applied when the global "bold_text" setting is 1.
 */
package com.sec.android.app.popupcalculator.calc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.sec.android.app.popupcalculator.R;

public class CustomButton extends AppCompatButton {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_E_X = 1;
    public static final int TYPE_THREE_V_X = 2;
    public static final int TYPE_ASIN = 3;
    public static final int TYPE_ASINH = 4;
    public static final int TYPE_PLUSMINUS = 5;
    public static final int TYPE_DOT = 6;

    /**
     * Holds one of the TYPE_ constants. A value outside 0..6 matches no branch in drawCenter, so
     * no label is drawn.
     */
    private int mType = TYPE_NORMAL;

    // Reference text for vertical alignment
    private String mBaseString;

    /**
     * This constructor skips init, so the type stays TYPE_NORMAL and the bold setting is not read.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void drawCenter(Canvas canvas, Paint paint, String text) {
        PointF pt;
        // If no reference string is set, the first text drawn becomes the reference. Later labels
        // then keep that label's baseline unless setBaseString changes it.
        if (mBaseString == null || mBaseString.length() == 0) mBaseString = text;
        pt = getXY(canvas, paint, mBaseString);

        // When the label differs from the reference, x is recentred on the label itself but y
        // keeps the reference baseline.
        if (!mBaseString.equals(text)) {
            float y = pt.y;
            pt = getXY(canvas, paint, text);
            pt.y = y;
        }

        if (mType == TYPE_E_X) {
            // The index pairs mark the full-size part and the raised part: here index 0 is normal
            // and index 1 is raised. For asin the split is 0..3 and 3..5, for asinh 0..4 and 4..6.
            drawPowText(canvas, paint, text, 0, 1, 1, 2);
        } else if (mType == TYPE_ASIN) { // asin
            drawPowText(canvas, paint, text, 0, 3, 3, 5);
        } else if (mType == TYPE_ASINH) { // asinh
            drawPowText(canvas, paint, text, 0, 4, 4, 6);
        } else if (mType == TYPE_THREE_V_X) {
            Rect bounds = new Rect();

            float x = pt.x;
            float y = pt.y;
            float size = paint.getTextSize();
            // The first character is drawn at 60% size and raised by a quarter of the baseline.
            // For example, a baseline of 80 draws it at 60.
            paint.setTextSize(size * 0.6f);
            canvas.drawText(text, 0, 1, x, y - (y / 4.0f), paint);

            paint.setTextSize(size);
            paint.getTextBounds(text, 0, 1, bounds);
            x = pt.x + bounds.width();
            y = pt.y;
            // The rest is drawn at full size, starting after the first character's full-size width
            // plus 2 px.
            canvas.drawText(text, 1, text.length(), x + 2.0f, y, paint);
        } else if (mType == TYPE_PLUSMINUS) {
            canvas.drawText(text, 0, 1, pt.x, pt.y, paint);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, 1, bounds);
            float x = pt.x + bounds.width();
            float y = pt.y;
            // With fewer than two characters, only the first one is shown.
            if (text.length() < 2) return;
            canvas.drawText(text, 1, 2, x, y, paint);
            paint.getTextBounds(text, 1, 2, bounds);
            // bounds now holds the second character, so the third is placed two of its widths past
            // pt.x and one pixel lower.
            x = pt.x + bounds.width() + bounds.width();
            y++;
            canvas.drawText(text, 2, 3, x, y, paint);
        } else if (mType == TYPE_DOT) {
            float x = pt.x;
            float y = pt.y;
            // The dot is lowered by a third of the baseline. For example, y = 60 becomes 80.
            y += y / 3.0f;
            canvas.drawText(text, x, y, paint);
        } else if (mType == TYPE_NORMAL) {
            canvas.drawText(text, pt.x, pt.y, paint);
        }
    }

    /**
     * Draws the first part of the text normally and the second part smaller and raised.
     */
    private void drawPowText(Canvas canvas, Paint paint, String text, int base1, int end1, int base2, int end2) {
        // Centring here uses the clip bounds directly and ignores the reference string.
        Rect clip = new Rect();
        canvas.getClipBounds(clip);

        Rect one = new Rect();
        Rect two = new Rect();
        paint.getTextBounds(text, base1, end1, one);

        float size = paint.getTextSize();
        // The raised part is measured at 75% size, then the size is restored because the paint is
        // shared with the view.
        paint.setTextSize(size * 0.75f);
        paint.getTextBounds(text, base2, end2, two);
        paint.setTextSize(size);

        int width = one.width() + two.width();
        // Adding a fifth of the base glyph height leaves room for the raised part in the vertical
        // centring.
        int height = one.height() + one.height() / 5;
        float x = clip.width() / 2.0f - width / 2.0f - one.left;
        float y = clip.height() / 2.0f + height / 2.0f - one.bottom;
        canvas.drawText(text, base1, end1, x, y, paint);

        x = x + one.width() + 2.0f;
        // The raised part sits three quarters of the base glyph height higher. For example, a
        // height of 40 raises it by 30 px.
        y = y - one.height() * 3 / 4.0f;
        paint.setTextSize(size * 0.75f);
        canvas.drawText(text, base2, end2, x, y, paint);
        paint.setTextSize(size);
    }

    private PointF getXY(Canvas canvas, Paint paint, String text) {
        Rect rect = new Rect();
        canvas.getClipBounds(rect);

        int cHeight = rect.height();
        int cWidth = rect.width();
        // Left alignment makes the x passed to drawText the left edge that the centring math
        // assumes.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), rect);
        // Bounds are relative to the text origin, so left and bottom are subtracted. For example,
        // with a 200x100 clip and bounds of width 40, left 2, height 30, bottom 0, this gives x =
        // 100 - 20 - 2 = 78 and y = 50 + 15 - 0 = 65.
        float x = cWidth / 2.0f - rect.width() / 2.0f - rect.left;
        float y = cHeight / 2.0f + rect.height() / 2.0f - rect.bottom;
        return new PointF(x, y);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);

        try {
            mType = a.getInt(R.styleable.CustomButton_calcType, TYPE_NORMAL);
        } finally {
            a.recycle();
        }

        // The global bold setting is read once, at construction time.
        if (Settings.Global.getInt(getContext().getContentResolver(), "bold_text", 0) == 1) {
            setTypeface(getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();

        Paint paint = getPaint();
        // The paint is reset from the view's size, typeface and default colour on every draw,
        // since the drawing code changes its size.
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        paint.setColor(getTextColors().getDefaultColor());

        drawCenter(canvas, paint, text);
    }

    /**
     * Passing null or an empty string makes the next draw adopt the current label as the
     * reference.
     */
    public void setBaseString(String text) {
        mBaseString = text;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    public void setType(int type) {
        mType = type;
    }
}
