/*
 * Adapter that shows task rows from a list of MesajlarDetayAlanlari in the task list screen. Each
 * row shows a labelled receiver, giver and task text plus the row's icon. Row views are recycled
 * through a ViewHolder stored in the view's tag.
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

public class GorevlerAdapter extends BaseAdapter {

	private LayoutInflater l_Inflater;
	/**
	 * Held per instance, so building a new adapter does not change the data seen by older ones.
	 */
	private ArrayList<MesajlarDetayAlanlari> itemDetailsrraylist;
	
	/**
	 * Label prefixes read once from resources at construction, so getView does no resource
	 * lookups.
	 */
	private String gorevialan;
	private String goreviveren;
	private String gorev;

	/**
	 * Keeps the list reference it is given, so the caller must not change that list while it is
	 * displayed.
	 */
	public GorevlerAdapter(Context context, ArrayList<MesajlarDetayAlanlari> results) {
		itemDetailsrraylist = results;
		l_Inflater = LayoutInflater.from(context);
		gorevialan = context.getString(R.string.gorevialan);
		goreviveren = context.getString(R.string.goreviveren);
		gorev = context.getString(R.string.gorev);
	}

	@Override
	public int getCount() {
		return itemDetailsrraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDetailsrraylist.get(position);
	}

	/**
	 * Row ids are positions, so they are not stable when the list is replaced.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is offered, then fills the holder's views from the
	 * item at that position; the Kodu value is not displayed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.mesajlardetay, null);
			holder = new ViewHolder();
			holder.txt_tarih = (TextView) convertView.findViewById(R.id.mesaj_tarih);
			holder.txt_kimden = (TextView) convertView.findViewById(R.id.mesaj_kimden);
			holder.txt_mesaj = (TextView) convertView.findViewById(R.id.mesaj_mesaj);
			holder.resim = (ImageView) convertView.findViewById(R.id.resim);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each line is the label, a colon, then the row's value, for example the receiver label
		// followed by the Galan text.
		holder.txt_tarih.setText(gorevialan+" : "+ itemDetailsrraylist.get(position).getTarih());
		holder.txt_kimden.setText(goreviveren+" : "+ itemDetailsrraylist.get(position).getKimden());

		holder.txt_mesaj.setText(gorev+" : "+ itemDetailsrraylist.get(position).getMesaj());
		holder.resim.setImageDrawable(itemDetailsrraylist.get(position).getResim());

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView txt_tarih;
		TextView txt_kimden;
		TextView txt_mesaj;
		ImageView resim;
	}
}
