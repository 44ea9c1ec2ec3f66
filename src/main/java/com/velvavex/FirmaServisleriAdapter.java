/*
 * Supplies rows for an adapter view from a list of FirmaServisleriDetayAlanlari, one row per
 * entry. getCount and getItem read that list directly. getView inflates the bulunanmusterilerdetay
 * layout only when no recycled row is offered, keeps the row's child views in a ViewHolder stored
 * as the view's tag, and then fills the kodu, firma, adres and telefon texts, the resim image and
 * the durum background from the entry at that position.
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

public class FirmaServisleriAdapter extends BaseAdapter {
    /**
     * Per instance, so each adapter reads only the list it was constructed with.
     */
    private ArrayList<FirmaServisleriDetayAlanlari> itemDetailsrrayList;


    private LayoutInflater l_Inflater;

    public FirmaServisleriAdapter(Context context, ArrayList<FirmaServisleriDetayAlanlari> results) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list are
        // what getCount and getView report.
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int position) {
        return itemDetailsrrayList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when entries before it are added
        // or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.bulunanmusterilerdetay, null);
            holder = new ViewHolder();
            holder.txt_kodu = (TextView) convertView.findViewById(R.id.kodu);
            holder.txt_firma = (TextView) convertView.findViewById(R.id.firma);
            holder.txt_adres = (TextView) convertView.findViewById(R.id.adres);
            holder.txt_telefon = (TextView) convertView.findViewById(R.id.telefon);
            holder.resim = (ImageView) convertView.findViewById(R.id.resim);
            holder.durum=(TextView) convertView.findViewById(R.id.durum);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set by setTag above, so the findViewById
            // lookups run once per inflated row.
            holder = (ViewHolder) convertView.getTag();
        }


        // Every field is rewritten on each call because a recycled row still shows the values of
        // the entry it last displayed.
        holder.txt_kodu.setText(itemDetailsrrayList.get(position).getKodu());
        holder.txt_firma.setText(itemDetailsrrayList.get(position).getFirma());
        holder.txt_adres.setText(itemDetailsrrayList.get(position).getAdres());
        holder.txt_telefon.setText(itemDetailsrrayList.get(position).getTelefon());
        holder.resim.setImageDrawable(itemDetailsrrayList.get(position).getResim());
        holder.durum.setBackground(itemDetailsrrayList.get(position).getDurum());


        return convertView;
    }

    static class ViewHolder {
        TextView txt_kodu;
        TextView txt_firma;
        TextView txt_adres;
        TextView txt_telefon;
        TextView durum;
        ImageView resim;

    }
}
