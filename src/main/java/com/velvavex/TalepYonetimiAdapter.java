/*
 * Builds list rows for TalepYonetimiModel entries with the stoksecimi row layout. For each
 * ordinary entry, getView puts the entry's resim drawable in the icon, stokkod and stokadi joined
 * by a dash in the title and counter in the second text, and starts a progress animation.
 * Group-header entries get an empty View.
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

public class TalepYonetimiAdapter extends ArrayAdapter<TalepYonetimiModel> {
    private final Context context;
    private final ArrayList<TalepYonetimiModel> modelsArrayList;

    public TalepYonetimiAdapter(Context context, ArrayList<TalepYonetimiModel> modelsArrayList) {

        super(context, R.layout.menulistdetay, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }
    /**
     * Each call inflates a fresh row, and the convertView argument is never reused.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater

        View rowView = new View(context);
        // Rows flagged as group headers get an empty view.
        if (!modelsArrayList.get(position).isGroupHeader()) {
            rowView = inflater.inflate(R.layout.stoksecimi, parent, false);
            // 3. Get icon,title & counter views from the rowView
            ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
            // Text and image come straight from the model: stokkod 7, stokadi Pipe and counter 3
            // render as 7 - Pipe with 3 below, and a null resim leaves the icon blank.
            TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
            TextView counterView = (TextView) rowView.findViewById(R.id.item_counter);
            final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            // Progress runs from 0 to 500 over 1000 ms with deceleration and restarts whenever the
            // row is rebuilt.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
            // 4. Set the text for textView
            imgView.setImageDrawable(modelsArrayList.get(position).getResim());
            titleView.setText(modelsArrayList.get(position).getStokkod() + " - " + modelsArrayList.get(position).getStokadi());
            counterView.setText(modelsArrayList.get(position).getCounter());
        }
        return rowView;
    }
    public static void changeData(ArrayList<KullanilanMalzemeModel> logs) {
    }
}
