/*
 * Turns a list of CariHareketlerModel entries into ListView rows. getView reads the list given to
 * the constructor by position. For each entry that is not a group header, it inflates the
 * carihareketler layout and writes the description, the date, and the amount with the BA code in
 * brackets. It also colours the title and amount from the BA and KA codes. Header entries get a
 * bare empty View instead.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CariHareketlerAdapter extends ArrayAdapter<CariHareketlerModel> {
    private final Context context;
    private final ArrayList<CariHareketlerModel> modelsArrayList;
    String dovadi;

    public CariHareketlerAdapter(Context context, ArrayList<CariHareketlerModel> modelsArrayList) {

        // The layout id given to the superclass is not used for rows, because getView below builds
        // every row itself.
        super(context, R.layout.menulistdetay, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

               // 1. Create inflater
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // 2. Get rowView from inflater
                View rowView = null;
                // Header entries yield a plain View with no content, so they take up a row
                // position but show nothing.
                if(!modelsArrayList.get(position).isGroupHeader()) {
                    rowView  = inflater.inflate(R.layout.carihareketler, parent, false);

                    // 3. Get date, title & amount views from the rowView
                    TextView dateView = (TextView) rowView.findViewById(R.id.item_miktar);
                    TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
                    TextView counterView = (TextView) rowView.findViewById(R.id.item_tutartl);

                    // 4. Set the text for textView
                    titleView.setText(modelsArrayList.get(position).getAciklama());
                    dateView.setText(modelsArrayList.get(position).getHtarih());
                    // The amount is followed by the BA code in brackets; for example, tutartl
                    // "150,00" with BA "A" gives "150,00(A)".
                    counterView.setText(modelsArrayList.get(position).getTutartl() + "("+modelsArrayList.get(position).getBA()+")");
                    // Only entries with KA "B" are coloured: BA "A" paints title and amount green,
                    // and BA "B" paints them in colorAccent. Any other pair keeps the layout's
                    // default colours. A null BA or KA throws here.
                    if (modelsArrayList.get(position).getBA().equals("A") && modelsArrayList.get(position).getKA().equals("B")){
                        counterView.setTextColor(context.getResources().getColor(R.color.Yeşil));
                        titleView.setTextColor(context.getResources().getColor(R.color.Yeşil));
                    }
                    if (modelsArrayList.get(position).getBA().equals("B")  && modelsArrayList.get(position).getKA().equals("B")){
                        counterView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }
                } else {
                    rowView = new View(context);
                }

                // 5. return rowView
                return rowView;

    }

    public static void changeData(ArrayList<CariHareketlerModel> list) {
    }
}
