/*
 * Feeds a list of OkodDetayAlanlari to an AdapterView, inflating the okoddetay layout for each row
 * and filling its okod and aciklama text views from the item at that position. A ViewHolder stored
 * as the row's tag lets recycled rows skip the findViewById lookups.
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

public class OkodAdapter extends BaseAdapter {
    /**
     * Per instance, so each OkodAdapter reads only the list it was constructed with.
     * The caller's list is kept, not copied.
     */
    private ArrayList<OkodDetayAlanlari> itemDetailsrrayList;

    private LayoutInflater l_Inflater;

    public OkodAdapter(Context context, ArrayList<OkodDetayAlanlari> results) {
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    /**
     * Reads the size on every call, so changes to the caller's list appear once the adapter is
     * notified.
     */
    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int position) {
        return itemDetailsrrayList.get(position);
    }

    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled convertView reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.okoddetay, null);
            holder = new ViewHolder();
            holder.resim = (ImageView) convertView.findViewById(R.id.resim);
            holder.txtokod = (TextView) convertView.findViewById(R.id.okod);
            holder.txtaciklama = (TextView) convertView.findViewById(R.id.aciklama);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtokod.setText(itemDetailsrrayList.get(position).getOkod());
        holder.txtaciklama.setText(itemDetailsrrayList.get(position).getAciklama());
        return convertView;
    }

    static class ViewHolder {
        ImageView resim;
        TextView txtokod;
        TextView txtaciklama;
    }


}
