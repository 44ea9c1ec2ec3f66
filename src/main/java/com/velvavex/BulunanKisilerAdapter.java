/*
 * Binds each row of the BulunanKisiler result list to the bulunanmusterilerdetay layout, reading
 * items straight from the list given to the constructor. getView inflates a row once, caches its
 * four text views and its image in a ViewHolder stored as the view's tag, and on reuse only sets
 * the values for the new position.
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

public class BulunanKisilerAdapter extends BaseAdapter {
    private LayoutInflater l_Inflater;
    /**
     * Each adapter instance keeps its own result list.
     */
    private ArrayList<BulunanKisilerDetayAlanlari> itemDetailsrrayList;

    public BulunanKisilerAdapter(Context context, ArrayList<BulunanKisilerDetayAlanlari> results) {
        // The given list reference is stored as is, without copying.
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
        // The position serves as the id, since rows carry no separate key.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from XML are not applied.
            convertView = l_Inflater.inflate(R.layout.bulunanmusterilerdetay, null);
            holder = new ViewHolder();
            holder.txt_kodu = (TextView) convertView.findViewById(R.id.kodu);
            holder.txt_firma = (TextView) convertView.findViewById(R.id.firma);
            holder.txt_adres = (TextView) convertView.findViewById(R.id.adres);
            holder.txt_telefon = (TextView) convertView.findViewById(R.id.telefon);
            holder.resim = (ImageView) convertView.findViewById(R.id.resim);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its cached views, so findViewById runs only once per row view.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt_kodu.setText(itemDetailsrrayList.get(position).getKodu());
        holder.txt_firma.setText(itemDetailsrrayList.get(position).getFirma());
        holder.txt_adres.setText(itemDetailsrrayList.get(position).getAdres());
        holder.txt_telefon.setText(itemDetailsrrayList.get(position).getTelefon());
        holder.resim.setImageDrawable(itemDetailsrrayList.get(position).getResim());
        return convertView;
    }
    /**
     * Holds a row's views between binds, attached to the row through setTag.
     */
    static class ViewHolder {
        TextView txt_kodu;
        TextView txt_firma;
        TextView txt_adres;
        TextView txt_telefon;
        ImageView resim;
    }
}
