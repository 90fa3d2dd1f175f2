/*
 * A text span that draws and measures its range in a Typeface object rather than in a font family
 * looked up by name. Both the draw path and the measure path go through one helper, so measured
 * width and drawn text agree.
 */
package com.landetix.livemobilelocationtracker;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class ActionbarCus extends TypefaceSpan {

        private final Typeface typeface;

        public ActionbarCus(String family, Typeface typeface) {
            super(family);
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, typeface);
        }

        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            // A paint with no typeface counts as normal style, so nothing is faked for it.
            int oldStyle = old == null ? 0 : old.getStyle();

        /* Fake the bold and italic styles the new typeface lacks */
            int fakeStyle = oldStyle & ~tf.getStyle();
            // Example: an old style of BOLD_ITALIC (3) against a BOLD typeface (1) gives 3 & ~1 =
            // 2, so only italic is faked, by skewing.
            if ((fakeStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fakeStyle & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }


}
