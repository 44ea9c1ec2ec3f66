/*
 * Binds IslemlerModel items to rows of the islemler layout, filling the description, date and time
 * texts. Rows whose model reports a group header are returned as freshly inflated rows with no
 * text set.
 */
package com.velvavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class IslemlerAdapter extends ArrayAdapter<IslemlerModel> {

	private final Context context;
	private final ArrayList<IslemlerModel> modelsArrayList;
	String dovadi;

	public IslemlerAdapter(Context context, ArrayList<IslemlerModel> modelsArrayList) {

		// The layout given to super is not what getView shows, because getView inflates its own
		// row.
		super(context, R.layout.menulistdetay, modelsArrayList);

		this.context = context;
		this.modelsArrayList = modelsArrayList;

	}

	public static void changeData(
			ArrayList<CariHareketlerModel> arrayCariHareketler) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 2. Get rowView from inflater
		View rowView = inflater.inflate(R.layout.islemler, parent, false);

		// Header rows skip this block, so their TextViews keep whatever the layout defines.
		if (!modelsArrayList.get(position).isGroupHeader()) {

			// 3. Get textView references from the rowView
			TextView itemSaat = (TextView) rowView
					.findViewById(R.id.item_saat);
			// The variable names do not match their views: itemIcon holds item_aciklama and
			// infoIcon holds item_tarih.
			TextView itemIcon = (TextView) rowView
					.findViewById(R.id.item_aciklama);
			TextView infoIcon = (TextView) rowView
					.findViewById(R.id.item_tarih);

			// 4. Set the text for textView
			itemIcon.setText(modelsArrayList.get(position).getAciklama());
			infoIcon.setText(modelsArrayList.get(position).getTarih());
			itemSaat.setText(modelsArrayList.get(position).getSaat());
		}

		return rowView;
	}

}
