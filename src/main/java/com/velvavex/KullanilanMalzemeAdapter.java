/*
 * Turns a list of KullanilanMalzemeModel rows into list views. Rows flagged as group headers come
 * out as an empty View. Every other row inflates the kullanilanmalzemeler layout and shows the
 * stock code with the name, the quantity with its unit, and the net amount after a lira sign. Row
 * content is read only from the list given to the constructor.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class KullanilanMalzemeAdapter  extends ArrayAdapter<KullanilanMalzemeModel> {

    private final Context context;
    private final ArrayList<KullanilanMalzemeModel> modelsArrayList;

    public KullanilanMalzemeAdapter (Context context, ArrayList<KullanilanMalzemeModel> modelsArrayList) {

        super(context, R.layout.menulistdetay, modelsArrayList );

        this.context = context;
        this.modelsArrayList = modelsArrayList;

    }

    public static void changeData(ArrayList<KullanilanMalzemeModel> modelsArrayList) {


    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent) {

        // View is a standard layout to each item
        View rowView;

        // inflate the layout to the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header rows get a bare View with no content. Only non-header rows show text.
        if (!modelsArrayList.get(position).isGroupHeader())
        {
            rowView = inflater.inflate(R.layout.kullanilanmalzemeler, parent, false);

            // get controls from the layout
            TextView txtMiktar = (TextView) rowView.findViewById(R.id.item_miktar);
            TextView subtitle = (TextView) rowView.findViewById(R.id.item_title);
            TextView tutar = (TextView) rowView.findViewById(R.id.item_tutartl);

            // set data from the model
            subtitle.setText(modelsArrayList.get(position).getStokkod()+" - "+modelsArrayList.get(position).getStokadi());
            // The quantity and unit are padded with spaces. For example, counter "3" and birim
            // "ADET" show as " 3 ADET ".
            txtMiktar.setText(" "+modelsArrayList.get(position).getCounter()+" "+ modelsArrayList.get(position).getBirim()+" ");
            tutar.setText(" \u20BA "+modelsArrayList.get(position).getNettutar()+" ");

        }
        else

        {
           rowView = new View(context);
        }
        return rowView;
    }
}
