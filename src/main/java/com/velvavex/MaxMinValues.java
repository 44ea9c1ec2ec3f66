/*
 * Input filter that keeps an EditText's numeric value within two bounds. It accepts an edit only
 * when the resulting text parses as a number that lies in the range.
 */
package com.velvavex;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxMinValues implements InputFilter {

    private Float min;
    private Float max;

    public MaxMinValues(Float min, Float max) {
        this.min = min;
        this.max = max;
    }

    public MaxMinValues(String min, String max) {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            // Tests the existing text followed by the new characters. With bounds 0 and 100, text
            // "10" plus "5" gives 105 and is rejected, while "10" plus "0" gives 100 and is kept.
            Float input = Float.valueOf(dest.toString() + source.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException ignored) { }
        // Returning an empty string drops the new characters, while null keeps them; text that
        // isn't a number, such as a lone "-", is also dropped.
        return "";
    }

    // The bounds may be given in either order.
    private boolean isInRange(Float a, Float b, Float c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
