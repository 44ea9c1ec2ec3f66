/*
 * Adapts a list of SehirSemtDetayAlanlari to rows of the sehirsemtdetay layout, each row showing
 * one text value.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SehirSemtAdapter extends BaseAdapter {
    /**
     * Per instance, so each adapter reads only the list it was constructed with.
     */
    private ArrayList<SehirSemtDetayAlanlari> itemDetailsrrayList;

    private LayoutInflater l_Inflater;

    /**
     * The list is kept by reference and must be non-null, since getCount reads its size directly.
     */
    public SehirSemtAdapter(Context context, ArrayList<SehirSemtDetayAlanlari> results) {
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
        // Ids are positions, so they do not follow an item when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled. The ViewHolder kept in its tag spares a
        // findViewById on every reuse.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.sehirsemtdetay, null);
            holder = new ViewHolder();
            holder.txtsehirsemt = (TextView) convertView.findViewById(R.id.sehirsemt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtsehirsemt.setText(itemDetailsrrayList.get(position).getSehirSemt());

        return convertView;
    }

    static class ViewHolder {
        TextView txtsehirsemt;

    }
}
