/*
 * Turns each NumaratorModel into one row of the counter list for a ListView. The constructor
 * passes the list to ArrayAdapter, which takes the row count from it. getView reads the same list
 * by position, filling in the date, the system number, the four size counts and the total. Entries
 * flagged as group headers get a blank view instead.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NumaratorAdapter extends ArrayAdapter<NumaratorModel> {
    private final Context context;
    private final ArrayList<NumaratorModel> modelsArrayList;
    String dovadi;

    public NumaratorAdapter(Context context, ArrayList<NumaratorModel> modelsArrayList) {

        // The layout given here is not used for rows, since getView inflates its own layout and
        // never calls the superclass.
        super(context, R.layout.menulistdetay, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;

    }

    public static void changeData(ArrayList<NumaratorModel> modelsArrayList) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a new row, and convertView is not reused. Group-header entries get
        // an empty view.
        View rowView = new View(context);
        // 2. Get rowView from inflater

        if (!modelsArrayList.get(position).isGroupHeader()) {

            // Passing parent with attachToRoot false applies the list's layout parameters without
            // adding the row to it, because the ListView adds the row itself.
            rowView = inflater.inflate(R.layout.numaratorbilgileri, parent, false);

            TextView tarih = (TextView) rowView.findViewById(R.id.item_numtarih);
            TextView sisno = (TextView) rowView.findViewById(R.id.item_numsisno);

            TextView a4sb = (TextView) rowView.findViewById(R.id.item_a4sb);
            TextView a3sb = (TextView) rowView.findViewById(R.id.item_a3sb);
            TextView a4r = (TextView) rowView.findViewById(R.id.item_a4r);
            TextView a3r = (TextView) rowView.findViewById(R.id.item_a3r);

            TextView toplamnumarator = (TextView) rowView.findViewById(R.id.item_toplamnumarator);

            tarih.setText(modelsArrayList.get(position).getNumTarih());
            sisno.setText(modelsArrayList.get(position).getNumSisno());
            // The count texts already carry their labels, such as A4 Renkli = 12, which were added
            // when the task built the model.
            a4sb.setText(modelsArrayList.get(position).getNuma4sb());
            a3sb.setText(modelsArrayList.get(position).getNuma3sb());
            a4r.setText(modelsArrayList.get(position).getNuma4r());
            a3r.setText(modelsArrayList.get(position).getNuma3r());
            toplamnumarator.setText(modelsArrayList.get(position).getNumToplam());

        }
        return rowView;

    }

}
