/*
 * Renders warehouse rows. A non-header item inflates a stoksecimi row showing "code - name", a
 * counter text, and a progress bar that animates each time the row is built. A group-header item
 * gets an empty View.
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

public class DepoAdapter extends ArrayAdapter<DepoModel>
{
    private final Context context;
    private final ArrayList<DepoModel> modelsArrayList;

    public DepoAdapter(Context context, ArrayList<DepoModel> modelsArrayList)
    {
        // The layout handed to super is not what rows use, because getView inflates its own
        // layout.
        super(context, R.layout.menulistdetay, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    public static void changeData(ArrayList<DepoModel> filteredData)
    {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Header rows are returned as this blank View, with nothing inflated.
        View rowView = new View(context);
        // 1. Check if the row is a group header
        final boolean isGroupHeader = this.modelsArrayList.get(position).isGroupHeader();
        if (!isGroupHeader)
        {
            // convertView is ignored, so every call inflates a fresh row.
            rowView =  inflater.inflate(R.layout.stoksecimi, parent, false);
            // 3. Get icon, title & counter views from the rowView
            ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
            TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
            TextView counterView = (TextView) rowView.findViewById(R.id.item_counter);
            ProgressBar progressBar= (ProgressBar) rowView.findViewById(R.id.progressBar);
            // Animates progress from 0 to 500 over 1000 ms, slowing toward the end. It restarts
            // whenever a row is rebuilt, for example when scrolled back into view.
            ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0, 500);
            animation.setDuration (1000); //in milliseconds
            animation.setInterpolator (new DecelerateInterpolator());
            animation.start ();

            // Example: depokod "A1" and depoadi "Main" give "A1 - Main".
            titleView.setText(this.modelsArrayList.get(position).getDepokod()+" - " +this.modelsArrayList.get(position).getDepoadi());
            counterView.setText(this.modelsArrayList.get(position).getCounter());

        }
        return rowView;
    }
}
