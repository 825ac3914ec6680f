/*
 * Span that switches a run of text to a given Typeface both when drawing and when measuring, so
 * measured widths match what is drawn; both paths call the same helper.
 */
package app.sync;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Style-aware replacement for {@link TypefaceSpan} that also forces FAKE_BOLD or FAKE_ITALIC
 * when the current {@link Typeface} does not natively contain the relevant style.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypefaceStyle(Paint textPaint, Typeface typeface) {
        Typeface currentTypeface = textPaint.getTypeface();

        int currentStyle = currentTypeface == null ? 0 : currentTypeface.getStyle();
        int requestedStyle = typeface.getStyle();
        // Styles the paint's current typeface has but the new one lacks are simulated: a current
        // BOLD_ITALIC (3) with a requested NORMAL (0) gives 3, so both fake bold and a -0.25 skew
        // apply.
        int fakeStyle = currentStyle & ~requestedStyle;

        if ((fakeStyle & Typeface.BOLD) != 0) {
            textPaint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            textPaint.setTextSkewX(-0.25f);
        }

        textPaint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypefaceStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }
}
