/*
 * Binds MesajlarDetayAlanlari rows to the mesajlardetay layout, showing each row's icon and
 * putting a localized label in front of its date, subject and message. The three labels are read
 * once in the constructor. Rows use the ViewHolder pattern so recycled views skip findViewById.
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

public class SistemMesajlariAdapter extends BaseAdapter {
    /**
     * Per instance, so building a new adapter does not change what an existing one reads.
     */
    private ArrayList<MesajlarDetayAlanlari> itemDetailsrraylist;
    private LayoutInflater inflater;
    private String tarih, konu, mesaj;

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public SistemMesajlariAdapter(Context mesajlar, ArrayList<MesajlarDetayAlanlari> results) {
        itemDetailsrraylist = results;
        inflater = LayoutInflater.from(mesajlar);
        tarih = mesajlar.getString(R.string.tarih);
        konu = mesajlar.getString(R.string.konu);
        mesaj = mesajlar.getString(R.string.mesaj);
    }

    public int getCount() {
        return itemDetailsrraylist.size();
    }

    public Object getItem(int position) {
        return itemDetailsrraylist.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across reloads.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout attributes are replaced by the
            // list's defaults.
            convertView = inflater.inflate(R.layout.mesajlardetay, null);
            holder = new ViewHolder();
            holder.txt_tarih = convertView.findViewById(R.id.mesaj_tarih);
            holder.txt_kimden = convertView.findViewById(R.id.mesaj_kimden);
            holder.txt_mesaj = convertView.findViewById(R.id.mesaj_mesaj);
            holder.resim = convertView.findViewById(R.id.resim);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each text is the label, then " : ", then the field value.
        holder.txt_tarih.setText(tarih + " : " + itemDetailsrraylist.get(position).getTarih());
        holder.txt_kimden.setText(konu + " : " + itemDetailsrraylist.get(position).getKimden());
        holder.txt_mesaj.setText(mesaj + " : " + itemDetailsrraylist.get(position).getMesaj());
        holder.resim.setImageDrawable(itemDetailsrraylist.get(position).getResim());
        return convertView;
    }

    /**
     * Caches the row's views in the row's tag so a recycled row is rebound without lookups.
     */
    static class ViewHolder {
        TextView txt_tarih;
        TextView txt_kimden;
        TextView txt_mesaj;
        ImageView resim;
    }
}
