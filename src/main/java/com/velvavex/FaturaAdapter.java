/*
 * Binds a list of FaturaDetayAlanlari to rows inflated from the faturalistdetay layout for a list
 * view. getView inflates a row only when no recycled view is supplied, and it caches the row's
 * views in a ViewHolder stored as the view's tag. Each amount is shown followed by the row's
 * currency code.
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

public class FaturaAdapter extends BaseAdapter {

	/**
	 * Per instance, so each adapter keeps the list it was constructed with.
	 */
	private ArrayList<FaturaDetayAlanlari> itemDetailsrrayList;
	private LayoutInflater l_Inflater;

	public FaturaAdapter(Context context, ArrayList<FaturaDetayAlanlari> results) {
		// The list is kept by reference, so later changes by the caller appear once
		// notifyDataSetChanged is called.
		itemDetailsrrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return itemDetailsrrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsrrayList.get(position);
	}

	/**
	 * Ids are positions, so they change whenever the list is reordered or changed.
	 */
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			// Inflating with a null parent ignores the root layout's parameters from the XML.
			convertView = l_Inflater.inflate(R.layout.faturalistdetay, null);
			holder = new ViewHolder();
			holder.txtkodu = (TextView) convertView.findViewById(R.id.kodu);
			holder.txtfirma = (TextView) convertView.findViewById(R.id.firma);
			holder.txttarihmustems = (TextView) convertView.findViewById(R.id.tarihmustems);
			holder.txtaciklama = (TextView) convertView.findViewById(R.id.aciklama);
			holder.txttoptutar = (TextView) convertView.findViewById(R.id.toptutar);
			holder.txtisktutar = (TextView) convertView.findViewById(R.id.isktutar);
			holder.txtaratutar = (TextView) convertView.findViewById(R.id.aratutar);
			holder.txtkdvtop = (TextView) convertView.findViewById(R.id.kdvtop);
			holder.txtgentop = (TextView) convertView.findViewById(R.id.gentop);
			holder.resim = (ImageView) convertView.findViewById(R.id.resim);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		holder.txtkodu.setText(itemDetailsrrayList.get(position).getKodu());
		holder.txtfirma.setText(itemDetailsrrayList.get(position).getFirma());
		holder.txttarihmustems.setText(itemDetailsrrayList.get(position).getTarihmustems());
		holder.txtaciklama.setText(itemDetailsrrayList.get(position).getAciklama());
		// Plain string concatenation: toptutar "150.00" with dovkod "TL" shows "150.00 TL", and a
		// null amount shows as "null TL".
		holder.txttoptutar.setText(itemDetailsrrayList.get(position).getToptutar() + " " + itemDetailsrrayList.get(position).getDovkod());
		holder.txtisktutar.setText(itemDetailsrrayList.get(position).getIsktutar() + " " + itemDetailsrrayList.get(position).getDovkod());
		holder.txtaratutar.setText(itemDetailsrrayList.get(position).getAratutar() + " " + itemDetailsrrayList.get(position).getDovkod());
		holder.txtkdvtop.setText(itemDetailsrrayList.get(position).getKdvtop() + " " + itemDetailsrrayList.get(position).getDovkod());
		holder.txtgentop.setText(itemDetailsrrayList.get(position).getGentop() + " " + itemDetailsrrayList.get(position).getDovkod());
		// A null drawable clears the image, so a recycled row never keeps the previous row's
		// picture.
		holder.resim.setImageDrawable(itemDetailsrrayList.get(position).getResim());
		return convertView;
	}
	
	/**
	 * Holds a row's view references so that scrolling skips the repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView txtkodu;
		TextView txtfirma;
		TextView txttarihmustems;
		TextView txtaciklama;
		TextView txttoptutar;
		TextView txtisktutar;
		TextView txtaratutar;
		TextView txtkdvtop;
		TextView txtgentop;
		ImageView resim;
	}
}
