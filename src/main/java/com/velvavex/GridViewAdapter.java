/*
 * Adapts a list of decoded bitmaps to grid cells using the view-holder pattern. The list is held
 * by reference, and each getView call reinflates only when no recycled cell is offered, then sets
 * that cell's bitmap from the model at the position.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Binds the service photos of EklenenResimler to the eklenenresimlerdetay cell, the same cell the
 * Drive results use. Only the picture is set.
 */
public class GridViewAdapter extends BaseAdapter {

    private ArrayList<GridViewModel> itemDetailsrrayList;

    private LayoutInflater l_Inflater;

    public GridViewAdapter(Context context, ArrayList<GridViewModel> results) {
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
        // Cells have no stable key, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root layout_ attributes of the cell layout are ignored and
            // the grid applies its own.
            convertView = l_Inflater.inflate(R.layout.eklenenresimlerdetay, null);
            holder = new ViewHolder();
            holder.resim = (ImageView) convertView.findViewById(R.id.resim);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bitmap is replaced on every call, even with null, so a reused cell never keeps a
        // stale photo.
        holder.resim.setImageBitmap(itemDetailsrrayList.get(position).getImage());

        return convertView;
    }

    static class ViewHolder {
        ImageView resim;
    }
}
