/*
 * A list adapter that shows message rows. Each row puts the date, sender and text from a
 * MesajlarDetayAlanlari under fixed labels, and shows the row's drawable in an image view. The
 * labels are read from string resources once, in the constructor. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, so the views are looked up only once per row.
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
 * Binds the user's messages to R.layout.mesajlardetay as "label : value" lines for the date, the
 * sender and the text, like SistemMesajlariAdapter does for system messages.
 */
public class MesajlarAdapter extends BaseAdapter {
    /**
     * The list is kept as passed in, so changes to it show up after the list view is refreshed.
     */
    private ArrayList<MesajlarDetayAlanlari> itemDetailsrraylist;
    private LayoutInflater inflater;
    /**
     * Label prefixes, resolved once here so getView does no resource lookups.
     */
    private String tarih, kimden, mesaj;

    public MesajlarAdapter(Context context, ArrayList<MesajlarDetayAlanlari> results) {
        itemDetailsrraylist = results;
        inflater = LayoutInflater.from(context);
        tarih = context.getString(R.string.tarih);
        kimden = context.getString(R.string.kimden);
        mesaj = context.getString(R.string.mesaj);
    }

    public int getCount() {
        return itemDetailsrraylist.size();
    }

    public Object getItem(int position) {
        return itemDetailsrraylist.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it is not stable if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so no layout params come from the list.
            convertView = inflater.inflate(R.layout.mesajlardetay, null);
            holder = new ViewHolder();
            holder.txt_tarih = convertView.findViewById(R.id.mesaj_tarih);
            holder.txt_kimden = convertView.findViewById(R.id.mesaj_kimden);
            holder.txt_mesaj = convertView.findViewById(R.id.mesaj_mesaj);
            holder.resim = convertView.findViewById(R.id.resim);
            // The holder goes in the tag, so a recycled row gets its views back in the else branch
            // without findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With label L and value V the line reads "L : V". Every field is set on every call, so a
        // recycled row shows nothing from its earlier item.
        holder.txt_tarih.setText(tarih + " : " + itemDetailsrraylist.get(position).getTarih());
        holder.txt_kimden.setText(kimden + " : " + itemDetailsrraylist.get(position).getKimden());
        holder.txt_mesaj.setText(mesaj + " : " + itemDetailsrraylist.get(position).getMesaj());
        // A null drawable clears the image view, so a reused row does not keep its earlier
        // picture.
        holder.resim.setImageDrawable(itemDetailsrraylist.get(position).getResim());
        return convertView;
    }

    /**
     * Holds the row's views so that they are found only once, when the row is first created.
     */
    static class ViewHolder {
        TextView txt_tarih;
        TextView txt_kimden;
        TextView txt_mesaj;
        ImageView resim;
    }
}
