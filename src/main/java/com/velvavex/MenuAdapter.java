/*
 * Array adapter that draws MenuModel items as rows with an icon, a title and a counter from the
 * menulistdetay layout. Items marked as group headers become empty placeholder views.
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

public class MenuAdapter extends ArrayAdapter<MenuModel> {
    private final Context context;
    private final ArrayList<MenuModel> modelsArrayList;

    public MenuAdapter(Context context, ArrayList<MenuModel> modelsArrayList) {
        super(context, R.layout.menulistdetay, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not used, so each row is built
        // straight from its model.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        // Only items that aren't group headers get the icon, title and counter filled from the
        // model at this position.
        if (!modelsArrayList.get(position).isGroupHeader()) {
            rowView = inflater.inflate(R.layout.menulistdetay, parent, false);
            ImageView icon = (ImageView) rowView.findViewById(R.id.item_icon);
            TextView title = (TextView) rowView.findViewById(R.id.item_title);
            TextView counter = (TextView) rowView.findViewById(R.id.item_counter);
            icon.setImageResource(modelsArrayList.get(position).getIcon());
            title.setText(modelsArrayList.get(position).getTitle());
            counter.setText(modelsArrayList.get(position).getCounter());
        } else {
            // A group header gets a bare View with no content, so it shows nothing.
            rowView = new View(context);
        }
        return rowView;
    }
}
