/*
 * Builds Material Snackbars styled from the current theme: colorPrimary for the background, the
 * color attribute for the text and action, 16sp centred text, and bottom gravity. The resource-id
 * overload only resolves the text and hands it to the CharSequence version.
 */
package com.velvavex;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class SnackBar {
    public static Snackbar make(View view, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.getView().setBackgroundColor(getAttribute(view.getContext(), R.attr.colorPrimary));
        // Requires the Snackbar to be hosted by a CoordinatorLayout; otherwise this cast throws
        // ClassCastException.
        CoordinatorLayout.LayoutParams sbLayoutParams = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
        TextView text1 = snackbar.getView().findViewById(R.id.snackbar_text);
        text1.setTextColor(getAttribute(view.getContext(), R.attr.color));
        // setTextSize with a plain number uses scaled pixels.
        text1.setTextSize(16);
        text1.setGravity(Gravity.CENTER_HORIZONTAL);
        sbLayoutParams.gravity = Gravity.BOTTOM;
        snackbar.setActionTextColor(getAttribute(view.getContext(), R.attr.color));
        snackbar.getView().setLayoutParams(sbLayoutParams);
        return snackbar;
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * Resolves a theme attribute and returns its raw data. Resolving references yields the final
     * colour int, and an attribute the theme lacks leaves the data at 0.
     */
    private static int getAttribute(final Context context, final int attribute) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        return typedValue.data;
    }
}
