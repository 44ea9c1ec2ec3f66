/*
 * Adapts a caller-owned list of EkipModel to a ListView using the view-holder pattern. getView
 * inflates a row only when no recycled view is offered, then fills four views from the model at
 * that position. The list is kept by reference, so later changes to it appear only after
 * notifyDataSetChanged or a new adapter.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds team rows to the ekipdetay row layout: the team icon, its heading, its technicians and
 * its job count.
 */
public class EkipAdapter extends BaseAdapter {

    private ArrayList<EkipModel> itemDetailsrrayList;

    private LayoutInflater l_Inflater;

    public EkipAdapter(Context context, ArrayList<EkipModel> results) {
        // The list is stored as given, not copied; a null list makes getCount throw.
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itemDetailsrrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetailsrrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable key, so the position is used as the id.
        return position;
    }

    /**
     * Recycled rows reuse the views held in their ViewHolder tag, and every field is set again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root layout_ attributes of ekipdetay are ignored and the
            // ListView applies its own.
            convertView = l_Inflater.inflate(R.layout.ekipdetay, null);
            holder = new ViewHolder();
            holder.resim = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.txt_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.txt_title1 = (TextView) convertView.findViewById(R.id.item_title1);
            holder.txt_counter = (TextView) convertView.findViewById(R.id.item_counter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null drawable clears the icon, so a recycled row never keeps the previous team's
        // picture.
        holder.resim.setImageDrawable(itemDetailsrrayList.get(position).getResim());
        holder.txt_title.setText(itemDetailsrrayList.get(position).getTitle());
        holder.txt_title1.setText(itemDetailsrrayList.get(position).getTitle1());
        holder.txt_counter.setText(itemDetailsrrayList.get(position).getCounter());

        return convertView;
    }

    static class ViewHolder {
        ImageView resim;
        TextView txt_title;
        TextView txt_title1;
        TextView txt_counter;
    }
}
