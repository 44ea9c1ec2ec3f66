/*
 * Builds the rows of a menu list from ServisMenuModel items. Regular items get an inflated row
 * with an icon, a title and a counter, and a progress bar that animates from 0 to 500 over one
 * second each time the row is built. Group-header items get a blank View with no content.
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

public class ServisMenuAdapter extends ArrayAdapter<ServisMenuModel> {
    private final Context context;
    /**
     * Kept so getView can read the model at each position.
     */
    private final ArrayList<ServisMenuModel> modelsArrayList;

    public ServisMenuAdapter(Context context, ArrayList<ServisMenuModel> modelsArrayList) {
        super(context, R.layout.servismenulistdetay, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater

        View rowView = new View(context);

        // 3. Check for groups
        if (!modelsArrayList.get(position).isGroupHeader()) {
            // A row layout is inflated on every call; the parent is passed only for layout
            // parameters and the view is not attached to it.
            rowView = inflater.inflate(R.layout.servismenulistdetay, parent, false);
            // 4. Get icon,title & counter views from the rowView
            ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
            TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
            TextView counterView = (TextView) rowView.findViewById(R.id.item_counter);
            // 4.1 Set progress bar animation
            ProgressBar pb = (ProgressBar) rowView.findViewById(R.id.progressBar);
            // The bar's progress property goes from 0 to 500 over 1000 ms and slows near the end
            // because of the DecelerateInterpolator.
            ObjectAnimator anim = ObjectAnimator.ofInt(pb, "progress", 0, 500);
            anim.setDuration(1000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            // 5. Set the text for textView
            imgView.setImageResource(modelsArrayList.get(position).getIcon());
            titleView.setText(modelsArrayList.get(position).getTitle());
            counterView.setText(modelsArrayList.get(position).getCounter());

        }
        // 6. return rowView
        return rowView;
    }
}
