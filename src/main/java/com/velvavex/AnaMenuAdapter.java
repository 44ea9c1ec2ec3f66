/*
 * Adapter that turns a list of AnaMenuModel entries into list rows. A regular entry gets an
 * inflated row with icon, title and counter, plus a progress bar animated over one second. A
 * group-header entry gets a blank View.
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

public class AnaMenuAdapter extends ArrayAdapter<AnaMenuModel>{

    private final Context context;
    private final ArrayList<AnaMenuModel> modelsArrayList;

    public AnaMenuAdapter(Context context, ArrayList<AnaMenuModel> modelsArrayList) {

        // The layout id passed to the superclass is not used for rows, because getView inflates
        // its own layout.
        super(context, R.layout.servismenulistdetay, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    /**
     * convertView is ignored and rows are inflated fresh on every call, so the progress animation
     * restarts each time a row is rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = new View(context);
        // Set the data for this row; group headers get an empty view.
        if (!modelsArrayList.get(position).isGroupHeader()) {
            rowView = inflater.inflate(R.layout.anamenuadapter, parent, false);
            ImageView icon = (ImageView) rowView.findViewById(R.id.item_icon);
            TextView title = (TextView) rowView.findViewById(R.id.item_title);
            TextView counter = (TextView) rowView.findViewById(R.id.item_counter);


            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);

            // Animates the bar's "progress" property from 0 to 500 over 1000 ms, slowing toward
            // the end.
            ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0, 500);
            animation.setDuration (1000); //in milliseconds
            animation.setInterpolator (new DecelerateInterpolator());
            animation.start ();


            icon.setImageResource(modelsArrayList.get(position).getIcon());
            title.setText(modelsArrayList.get(position).getTitle());
            counter.setText(modelsArrayList.get(position).getCounter());
        }
        return rowView;
    }

}
