/*
 * Feeds a ListView from a list of BulunanCihazlarDetayAlanlari rows, inflating one row layout per
 * item. getView reuses recycled views through a ViewHolder, so findViewById runs only when a row
 * is first inflated. It then fills in the code, the company, a system/serial line, the brand/model
 * text and the icon.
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

public class BulunanCihazlarAdapter extends BaseAdapter {

    private String sisno,serino;


    /**
     * Per instance, so each adapter keeps the list it was constructed with.
     */
    private ArrayList<BulunanCihazlarDetayAlanlari> itemDetailsrrayList;

    private LayoutInflater l_Inflater;

    /**
     * Stores the given list reference and reads the system and serial number labels once from
     * resources; getView joins these labels with each row's values.
     */
    public BulunanCihazlarAdapter(Context context, ArrayList<BulunanCihazlarDetayAlanlari> results) {
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);

        sisno= context.getString(R.string.sistemno);
        serino= context.getString(R.string.serino);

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
        // Ids are list positions, so they change whenever the list is rebuilt.
        return position;
    }

    @Override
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

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_kodu.setText(itemDetailsrrayList.get(position).getKodu());
        holder.txt_firma.setText(itemDetailsrrayList.get(position).getFirma());
        // With labels L1 and L2 and values 12 and A7, this reads "L1 :12 / L2 :A7".
        holder.txt_adres.setText(sisno+" :"+ itemDetailsrrayList.get(position).getSisno()+" / "+serino+ " :"+itemDetailsrrayList.get(position).getSerino());
        holder.txt_telefon.setText(itemDetailsrrayList.get(position).getTelefon());
        holder.resim.setImageDrawable(itemDetailsrrayList.get(position).getResim());


        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView txt_kodu;
        TextView txt_firma;
        TextView txt_adres;
        TextView txt_telefon;
        ImageView resim;
    }
}
