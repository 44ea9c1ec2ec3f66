/*
 * Adapter for DovizKurlariModel rows. Each non-header item inflates a dovizkurlari row and fills
 * its title and counter texts from the model. Group headers return an empty View.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DovizKurlariAdapter extends ArrayAdapter<DovizKurlariModel>
{
    private final Context context;
    private final ArrayList<DovizKurlariModel> modelsArrayList;

    public DovizKurlariAdapter(Context context, ArrayList<DovizKurlariModel> modelsArrayList)
    {
        // The layout handed to super is not what rows use, because getView inflates its own
        // layout.
        super(context, R.layout.menulistdetay, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    public static void changeData(ArrayList<DovizKurlariModel> filteredData)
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
            rowView =  inflater.inflate(R.layout.dovizkurlari, parent, false);

            // 3. Get icon, title & counter views from the rowView

            ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
            TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
            TextView counterView = (TextView) rowView.findViewById(R.id.item_counter);
            titleView.setText(modelsArrayList.get(position).getTitle());
            counterView.setText(modelsArrayList.get(position).getCounter());


        }

        return rowView;
    }
}
