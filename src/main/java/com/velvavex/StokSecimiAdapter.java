/*
 * Builds list rows for StokSecimiModel entries. For each ordinary entry, getView inflates the
 * stoksecimi row, shows stokkod and stokadi joined by a dash as the title and counter as the
 * second text, and plays a short progress animation. Group-header entries get an empty View. The
 * layout passed to the ArrayAdapter constructor is not the one getView inflates.
 */
package com.velvavex;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class StokSecimiAdapter extends ArrayAdapter<StokSecimiModel> {
    private final Context context;
    private final ArrayList<StokSecimiModel> modelsArrayList;

    public StokSecimiAdapter(Context context, ArrayList<StokSecimiModel> modelsArrayList) {

        super(context, R.layout.menulistdetay, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }
    /**
     * The recycled view argument is ignored, so each call inflates a new row.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater

        View rowView = new View(context);
        // Rows flagged as group headers are not inflated, and getView returns an empty view for
        // them.
        if (!modelsArrayList.get(position).isGroupHeader()) {
            rowView = inflater.inflate(R.layout.stoksecimi, parent, false);
            // 3. Get icon,title & counter views from the rowView
            ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
            TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
            TextView counterView = (TextView) rowView.findViewById(R.id.item_counter);
            final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            // Animates the bar's progress from 0 to 500 over 1000 ms, slowing toward the end; how
            // full it looks depends on the bar's max in the layout.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
            // 4. Set the text for textView
            titleView.setText(modelsArrayList.get(position).getStokkod() + " - " + modelsArrayList.get(position).getStokadi());
            // Counter is shown as stored: stokkod 100, stokadi Bolt and counter 5 give the title
            // 100 - Bolt with 5 below.
            counterView.setText(modelsArrayList.get(position).getCounter());
        }
        return rowView;
    }
    public static void changeData(ArrayList<KullanilanMalzemeModel> logs) {
    }
}
