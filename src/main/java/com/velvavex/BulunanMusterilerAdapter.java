/*
 * Binds a list of found customers to ListView rows, inflating one row layout and reusing it
 * through a ViewHolder kept in the view's tag. The adapter reads the list it was given on every
 * call, and positions serve directly as item ids.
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

public class BulunanMusterilerAdapter extends BaseAdapter {
	/**
	 * Per instance, so each adapter keeps its own list.
	 */
	private ArrayList<BulunanMusterilerDetayAlanlari> itemDetails;
	private LayoutInflater l_Inflater;

	public BulunanMusterilerAdapter(Context context,
			ArrayList<BulunanMusterilerDetayAlanlari> results) {
		itemDetails = results;
		l_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id names a row slot rather than a particular customer.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the looked-up views are
		// cached in the tag so that recycled rows skip findViewById.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.bulunanmusterilerdetay, null);
			holder = new ViewHolder();
			holder.txt_kodu = (TextView) convertView.findViewById(R.id.kodu);
			holder.txt_firma = (TextView) convertView.findViewById(R.id.firma);
			holder.txt_adres = (TextView) convertView.findViewById(R.id.adres);
			holder.txt_telefon = (TextView) convertView.findViewById(R.id.telefon);
			holder.resim = (ImageView) convertView.findViewById(R.id.resim);
			holder.txt_sisno = convertView.findViewById(R.id.sisno);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When a sisno value is present it is appended right after the code with no separator,
		// e.g. code A12 and sisno 3 show as A123.
		if (itemDetails.get(position).getSisno()!=null) {
			holder.txt_kodu.setText(itemDetails.get(position).getKodu()+itemDetails.get(position).getSisno());
		} else {
			holder.txt_kodu.setText(itemDetails.get(position).getKodu());

		}
		holder.txt_firma.setText(itemDetails.get(position).getFirma());
		holder.txt_adres.setText(itemDetails.get(position).getAdres());
		holder.txt_telefon.setText(itemDetails.get(position).getTelefon());
		holder.resim.setImageDrawable(itemDetails.get(position).getResim());

		return convertView;
	}

	static class ViewHolder {
		TextView txt_kodu;
		TextView txt_sisno;
		TextView txt_firma;
		TextView txt_adres;
		TextView txt_telefon;
		ImageView resim;
	}

}
