/*
 * Turns each StokModel in the list into one list row. Group-header entries become a bare View;
 * every other entry is inflated from the stoksecimi2 layout and filled with the model's code and
 * name, its counter and three optional labelled fields. The label prefixes are read from string
 * resources once in the constructor and reused for every row. An optional field is hidden with
 * GONE when its value is empty, so rows can differ in height.
 */
package com.velvavex;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class StokAdapter extends ArrayAdapter<StokModel>
{
	private final Context context;
	/**
	 * Holds the caller's list itself, and getView reads rows from it by position.
	 */
	private final ArrayList<StokModel> modelsArrayList;
	private String Sgrupkodu;
	private String Scinsi2;
	private String Saciklama;
 	
	public StokAdapter(Context context, ArrayList<StokModel> itemsArrayList) 
	{
		super(context, R.layout.menulistdetay, itemsArrayList);
		this.context = context;
		modelsArrayList = itemsArrayList;
		Sgrupkodu=context.getString(R.string.grkod).toString();
		// The second-name label is the stokadi resource text with "2" appended, so a label "Name"
		// becomes "Name2".
		Scinsi2=context.getString(R.string.stokadi)+"2";
		Saciklama=context.getString(R.string.aciklama).toString();
	}
	
	/**
	 * A new row is built on every call and convertView is never reused, so each row is inflated
	 * again whenever it scrolls into view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView;
		
		if (modelsArrayList.get(position).isGroupHeader()) 
		{
			rowView = new View(context);
		} 
		else 
		{
			// 2. Just ListItem exist, so we have position reference
			rowView = inflater.inflate(R.layout.stoksecimi2, parent, false);

			// 3. Get text view reference and set valu
			ImageView picture=(ImageView)rowView.findViewById(R.id.item_icon);
			TextView name = (TextView) rowView.findViewById(R.id.item_title);
			TextView sayi = (TextView) rowView.findViewById(R.id.item_counter);
			TextView grkod = (TextView) rowView.findViewById(R.id.grupkodu);
			TextView cinsi2 = (TextView) rowView.findViewById(R.id.cinsi2);
			TextView aciklama = (TextView) rowView.findViewById(R.id.aciklama);

			ProgressBar Progresbar=(ProgressBar) rowView.findViewById(R.id.progressBar);


			// The bar's progress property animates from 0 to 500 over one second, slowing down,
			// and replays each time the row is rebuilt.
			ObjectAnimator anim = ObjectAnimator.ofInt(Progresbar, "progress", 0, 500);
			anim.setDuration(1000);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.start();

			name.setText(modelsArrayList.get(position).getStokkod() + " - " + modelsArrayList.get(position).getStokadi());
			sayi.setText(modelsArrayList.get(position).getCounter());
			// A null value here would throw. StokBulunanStoklar stores "" for absent fields, and
			// those take the GONE branch.
			if(modelsArrayList.get(position).getGrupkodu().toString().length()>0)
			{
				grkod.setText(Sgrupkodu+" : " + modelsArrayList.get(position).getGrupkodu());
			}
			else
			{
				grkod.setVisibility(View.GONE);
			}
			if(modelsArrayList.get(position).getCinsi2().toString().length()>0)
			{
				cinsi2.setText(Scinsi2+" : " + modelsArrayList.get(position).getCinsi2());
			}
			else
			{
				cinsi2.setVisibility(View.GONE);
			}

			if(modelsArrayList.get(position).getAciklama().toString().length()>0)
			{
				aciklama.setText(Saciklama+" : " +  modelsArrayList.get(position).getAciklama());
			}
			else
			{
				aciklama.setVisibility(View.GONE);
			}
		}

		return rowView;
	}
	public static void changeData(ArrayList<StokModel> myItems) {
	}
}
