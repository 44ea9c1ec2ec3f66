/*
 * Builds a menu of irsaliye-related screens and shows only the entries whose feature flags, read
 * from default SharedPreferences, equal "E". Tapping an entry opens the screen held by the
 * ServisMenuModel and finishes this one. A long press asks KisayolEkle to save that entry as a
 * shortcut. Back always returns to Menu.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class Irsaliye_Menu extends AnaMenu {

	ProgressDialog pd;
	private Context context;
	String NAMESPACE;
	String tekn;
	String lisans;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	String gunlukfaturalar;
	String alisfaturasi;
	String satisfaturasi;
	String irsaliyeler;
	String alisirsaliyeleri;
	String satisirsaliyeleri;
	String sayi;
	String firmafaturalari;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;
		setTitle(getString(R.string.irsaliye));

		setContentView(R.layout.menulist);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();

		// Each value falls back to "" when the key is missing, so the equals("E") checks in
		// generateData fail and the matching entries are hidden.
		NAMESPACE = preferences.getString("NAMESPACE", "");
		tekn = preferences.getString("kullaniciadi", "");
		lisans = preferences.getString("lisans", "");
		irsaliyeler = preferences.getString("irsaliye", "");
		alisirsaliyeleri = preferences.getString("alisirsaliyeleri", "");
		satisirsaliyeleri = preferences.getString("satisirsaliyeleri", "");

		final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
		// The refresh gesture only stops the spinner at once; the list is not rebuilt.
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				yenile.setRefreshing(false);
			}
		});

		// generateData reads the flag fields, so it must run after they are loaded above.
		ServisMenuAdapter adapter = new ServisMenuAdapter(this, generateData());
		final ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServisMenuModel item = (ServisMenuModel) listView.getItemAtPosition(position);
				view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
				Intent intent = new Intent(Irsaliye_Menu.this, item.getLink());
				startActivity(intent);
				// finish() removes this menu from the back stack, so the opened screen cannot
				// return here with the default back action.
				finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ServisMenuModel item = (ServisMenuModel) listView.getItemAtPosition(position);
				// Passes the target class's fully qualified name and the drawable id as a decimal
				// string. Returning true consumes the long press, so the normal click listener
				// does not also fire.
				new KisayolEkle().AddShortcut(context, item.getTitle(), item.getLink().getName(), String.valueOf(item.getIcon()));
				return true;
			}
		});

	}

	/**
	 * Order in the list follows the checks below. The irsaliye flag adds two entries at once. If
	 * every flag is off, the list is empty.
	 */
	private ArrayList<ServisMenuModel> generateData() {

		ArrayList<ServisMenuModel> items = new ArrayList<>();

		if (satisirsaliyeleri.equals("E"))
			items.add(new ServisMenuModel(R.drawable.satisirsaliyeleri, getString(R.string.irsaliye_satis), ">", TumSatisIrsaliyeleri.class));
		if (alisirsaliyeleri.equals("E"))
			items.add(new ServisMenuModel(R.drawable.alisirsaliyeleri, getString(R.string.irsaliye_alis), ">", TumAlisIrsaliyeleri.class));
		if (irsaliyeler.equals("E")){
			items.add(new ServisMenuModel(R.drawable.firmairsaliyeleri, getString(R.string.irsaliye_firma), ">", IrsaliyeKaydiOlanFirmalar.class));
			items.add(new ServisMenuModel(R.drawable.filtre, getString(R.string.konsinyesorgu), ">", KonsinyeSorgu.class));
		}


		return items;
	}

	/**
	 * Replaces the default back behaviour by starting Menu explicitly and closing this screen.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, Menu.class);
		startActivity(intent);
		finish();
	}

}
