/*
 * Feeds a list view with one row per KonsinyeDetayAlanlari item and reuses row views through a
 * ViewHolder kept in each row's tag. getView inflates konsinyelistesi only when it is offered no
 * recycled view, starts the progress-bar animation on that new row, then writes the item's kodu,
 * firma, stock text and bakiye into the cached text views.
 */
package com.velvavex;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class KonsinyeAdapter extends BaseAdapter {

	/**
	 * Per instance, so each adapter reads the list it was constructed with.
	 */
	private ArrayList<KonsinyeDetayAlanlari> itemDetailsrrayList;

	private LayoutInflater l_Inflater;

	public KonsinyeAdapter(Context context, ArrayList<KonsinyeDetayAlanlari> results) {
		itemDetailsrrayList = results;
		l_Inflater = LayoutInflater.from(context);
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
		// Positions double as IDs, so an item's ID changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.konsinyelistesi, null);
			holder = new ViewHolder();
			holder.txtkodu = (TextView) convertView.findViewById(R.id.chkodu);
			holder.txtfirma = (TextView) convertView.findViewById(R.id.firmaunvani);
			holder.txtstokadi = (TextView) convertView.findViewById(R.id.stokadi);
			holder.txtbakiye = (TextView) convertView.findViewById(R.id.item_counter);
			holder.resim = (ImageView) convertView.findViewById(R.id.item_icon);

			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			// Animates progress from 0 to 500 over 1000 ms, slowing toward the end; only freshly
			// inflated rows run it, so recycled rows never replay it.
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
			animation.setDuration(1000);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();

			// The holder stored in the tag lets later calls skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtkodu.setText(itemDetailsrrayList.get(position).getKodu());
		holder.txtfirma.setText(itemDetailsrrayList.get(position).getFirma());
		// Stock code and name are joined with a dash, so 'A1' and 'Bolt' give 'A1 - Bolt'.
		holder.txtstokadi.setText(itemDetailsrrayList.get(position).getStokkodu() + " - "
				+ itemDetailsrrayList.get(position).getStokadi());
		holder.txtbakiye.setText(itemDetailsrrayList.get(position).getBakiye());

		return convertView;
	}

	/**
	 * Caches a row's views so that rebinding a recycled row only sets text.
	 */
	static class ViewHolder {
		TextView txtkodu;
		TextView txtfirma;
		TextView txtstokadi;
		TextView txtbakiye;
		ImageView resim;

	}
}
