/*
 * Lists the customers that match search filters passed in the intent extras, fetched from the
 * MusteriListele SOAP operation, and opens the order screen for the one the user taps. Sonucal
 * runs at start and each time the list is scrolled to its last row while idle. Before each scroll
 * load, son grows by 50 and the whole list is fetched again up to that size; rows are never
 * appended page by page. Yenile runs on pull-to-refresh, fetches with the current son and jumps to
 * the top. Both tasks share pd, image_details, son and loadingMore with the activity, and a reply
 * shorter than son sets loadingMore, which stops further scroll loads.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public	class YeniSiparisEkleBulunanTumFirmalar extends AnaMenu {

	ListView lv1;
	CoordinatorLayout coordinatorLayout;
	Context context;
	Integer ilk=1;
	/**
	 * Row count sent to the service as son. It starts at 50 and grows by 50 before each
	 * scroll-triggered load, so the third load asks for 150 rows.
	 */
	Integer son=50;
	/**
	 * Overwritten with each returned row's Sayi value, so after a fetch it holds the last row's
	 * value.
	 */
	Integer sayi=0;
	/**
	 * Once set, this is cleared only by a pull-to-refresh, so reaching the end stops all further
	 * scroll fetches until then.
	 */
	Boolean loadingMore = false;
	/**
	 * Each task run creates a new dialog and stores it here; the scroll handlers check it so that
	 * no fetch starts while one is showing.
	 */
	ProgressDialog pd;
	/**
	 * Holds the full result of the latest successful fetch. A new fetch replaces it rather than
	 * appending to it, and a failed fetch leaves it as it was.
	 */
	ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
	ArrayList<String> satir = new ArrayList<String>();

	/**
	 * The filters come from the intent extras and the connection settings from default
	 * preferences; every request sends all of them, and NAMESPACE is the base URL that
	 * mservice.asmx is appended to.
	 */
	String NAMESPACE, KNO, lisans, activityadi, kodu, firma, ulke, sehir, semt, ilce, adres;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.bulunanmusteriler);
		context = this;
		Bundle aktarma = new Bundle();
		// getExtras returns null when the intent has no extras, so the reads below would throw if
		// this screen were started without them.
		aktarma=this.getIntent().getExtras();

		kodu=aktarma.getString("kodu");
		firma=aktarma.getString("firma");
		semt=aktarma.getString("semt");
		// Only ulke has a default, so a missing country becomes an empty string while any other
		// missing filter stays null.
		ulke=aktarma.getString("ulke", "");
		sehir=aktarma.getString("sehir");
		ilce=aktarma.getString("ilce");
		adres=aktarma.getString("adres");

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.bulunanfirmalar));
		lv1 = (ListView) findViewById(R.id.musterilistesi);
		coordinatorLayout=findViewById(R.id.coordinatorLayout);

		final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clears the end-of-data flag so scroll loading can resume; son is kept, so the
				// refresh reloads as many rows as are already shown.
				loadingMore = false;
				new Yenile().execute();
				// Hides the swipe spinner at once, since the task's progress dialog shows the wait
				// instead.
				yenile.setRefreshing(false);
			}
		});

		// First load, with son still at 50.
		new Sonucal().execute();
	}

	public void onBackPressed() {
		// Back starts the search screen again and closes this one, instead of returning to
		// whatever activity lies below.
		startActivity(new Intent(YeniSiparisEkleBulunanTumFirmalar.this, YeniSiparisEkleFirmaAra.class));
		finish();
	}

	/**
	 * Sends the same request and parses the reply the same way as Sonucal, but shows the result
	 * scrolled to the top.
	 */
	class Yenile extends AsyncTask<Void, Void, Void> {
		boolean hata = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... urls) {

			ArrayList<BulunanMusterilerDetayAlanlari> arr = new ArrayList<BulunanMusterilerDetayAlanlari>();
			BulunanMusterilerDetayAlanlari sp=new BulunanMusterilerDetayAlanlari();

			String METHOD_NAME="MusteriListele";
			String SOAP_ACTION="http://soap.example/"+METHOD_NAME;
			String URL = NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://soap.example/", "MusteriListele");

			// ckp is fixed at K; son is the requested row count and is compared with the reply
			// size after the fetch.
			request.addProperty("ckp","K");
			request.addProperty("son", son);
			request.addProperty("kodu", kodu);
			request.addProperty("firma", firma);
			request.addProperty("ulke", ulke);
			request.addProperty("sehir", sehir);
			request.addProperty("semt", semt);
			request.addProperty("ilce", ilce);
			request.addProperty("adres", adres);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet sets ksoap2's encoding to match .NET ASMX services.
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();
				// Only child SoapObjects become rows; any primitive children of the response are
				// skipped.
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject detay = (SoapObject) property;
						// A missing or non-numeric Sayi throws here and fails the whole fetch
						// through the catch below.
						sayi=Integer.parseInt(detay.getProperty("Sayi").toString());

						BulunanMusterilerDetayAlanlari adapter = new BulunanMusterilerDetayAlanlari();
						adapter.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
						adapter.setKodu(detay.getProperty("Kodu").toString());
						// A property that prints as anyType{}, which is how ksoap2 renders an
						// empty element, is stored as an empty string so that the marker never
						// reaches the list.
						if (detay.getProperty("Firma").toString().equals("anyType{}")) {
							adapter.setFirma("");
						} else {
							adapter.setFirma(detay.getProperty("Firma").toString());
						}
						if (detay.getProperty("Adres").toString().equals("anyType{}")) {
							adapter.setAdres("");
						} else {
							adapter.setAdres(detay.getProperty("Adres").toString());
						}
						if (detay.getProperty("Telefon").toString().equals("anyType{}")) {
							adapter.setTelefon("");
						} else {
							adapter.setTelefon(detay.getProperty("Telefon").toString());
						}
						arr.add(adapter);
					}
				}
			} catch (Exception e) {
				// A network, cast or parse failure marks the task, and onPostExecute then only
				// dismisses the dialog and shows the error.
				e.printStackTrace();
				hata = true;
				return null;
			}
			// Published only after the loop ends, so a failed fetch never shows a partial list.
			image_details = arr;
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Each run builds a new adapter over the full list to replace the old one.
			BulunanMusterilerAdapter adapter = new BulunanMusterilerAdapter(YeniSiparisEkleBulunanTumFirmalar.this, image_details);
			lv1.setAdapter(adapter);
			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();

			// Fewer rows than requested means the server has no more. With son at 100 and 73 rows
			// back, 100 > 73 sets the flag and scroll loading stops; 100 rows back keeps it going.
			if(son > image_details.size()) {
				loadingMore = true;
			}

			// The click and scroll listeners are attached only when there are rows.
			if(image_details.size()>0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						BulunanMusterilerDetayAlanlari veri = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
						try {
							Animation animation = AnimationUtils.loadAnimation(YeniSiparisEkleBulunanTumFirmalar.this, R.anim.fade_out);
							v.startAnimation(animation);
							Intent i = new Intent(YeniSiparisEkleBulunanTumFirmalar.this, YeniSiparisEkle.class);
							// The chosen customer's code and firm name go to the order screen; any
							// exception here, such as a null getter result, is only logged.
							i.putExtra("kodu", veri.getKodu().toString());
							i.putExtra("firma", veri.getFirma().toString());
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int count = lv1.getCount() - 1;
						if (scrollState == SCROLL_STATE_IDLE) {
							// With 50 rows, count is 49, so a load fires only when row 49 is on
							// screen, the list has stopped, no dialog is up, and the end has not
							// been reached.
							if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count && !loadingMore) {
								ilk = ilk += 50;
								// Moves son from 50 to 100, so the next fetch returns the rows the
								// list already has plus up to 50 more.
								son = son += 50;
								new Sonucal().execute();
							}
						}
					}
					//Called when the list is being scrolled.
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if(firstVisibleItem + visibleItemCount == totalItemCount){
							if(loadingMore) {

							} else {

							}
						}
					}

					});
			} else {
				SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Handles the first load and every scroll-triggered load, keeping the user's place after each
	 * reload.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void> {
		boolean hata = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... urls) {

			ArrayList<BulunanMusterilerDetayAlanlari> arr = new ArrayList<BulunanMusterilerDetayAlanlari>();
			BulunanMusterilerDetayAlanlari sp = new BulunanMusterilerDetayAlanlari();

			String METHOD_NAME = "MusteriListele";
			String SOAP_ACTION = "http://soap.example/" + METHOD_NAME;
			String URL = NAMESPACE + "mservice.asmx";

			SoapObject request = new SoapObject("http://soap.example/", "MusteriListele");

			request.addProperty("ckp", "K");
			request.addProperty("son", son);
			request.addProperty("kodu", kodu);
			request.addProperty("firma", firma);
			request.addProperty("ulke", ulke);
			request.addProperty("sehir", sehir);
			request.addProperty("semt", semt);
			request.addProperty("ilce", ilce);
			request.addProperty("adres", adres);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject detay = (SoapObject) property;
						sayi = Integer.parseInt(detay.getProperty("Sayi").toString());

						BulunanMusterilerDetayAlanlari adapter = new BulunanMusterilerDetayAlanlari();
						adapter.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
						adapter.setKodu(detay.getProperty("Kodu").toString());
						if (detay.getProperty("Firma").toString().equals("anyType{}")) {
							adapter.setFirma("");
						} else {
							adapter.setFirma(detay.getProperty("Firma").toString());
						}
						if (detay.getProperty("Adres").toString().equals("anyType{}")) {
							adapter.setAdres("");
						} else {
							adapter.setAdres(detay.getProperty("Adres").toString());
						}
						if (detay.getProperty("Telefon").toString().equals("anyType{}")) {
							adapter.setTelefon("");
						} else {
							adapter.setTelefon(detay.getProperty("Telefon").toString());
						}
						arr.add(adapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hata = true;
				return null;
			}
			image_details = arr;
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Read before the adapter is swapped, because setAdapter resets the scroll position;
			// restoring it keeps the user at the row they scrolled to.
			int lastIndex = lv1.getLastVisiblePosition();
			BulunanMusterilerAdapter adapter = new BulunanMusterilerAdapter(YeniSiparisEkleBulunanTumFirmalar.this, image_details);
			lv1.setAdapter(adapter);
			lv1.setSelectionFromTop(lastIndex, 0);
			pd.dismiss();

			// Same end-of-data rule as in Yenile: a short reply stops scroll loading until the
			// next refresh.
			if(son > image_details.size()) {
				loadingMore = true;
			}

			if(image_details.size()>0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						BulunanMusterilerDetayAlanlari veri = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
						try {
							Animation animation = AnimationUtils.loadAnimation(YeniSiparisEkleBulunanTumFirmalar.this, R.anim.fade_out);
							v.startAnimation(animation);
							Intent i = new Intent(YeniSiparisEkleBulunanTumFirmalar.this, YeniSiparisEkle.class);
							i.putExtra("kodu", veri.getKodu().toString());
							i.putExtra("firma", veri.getFirma().toString());
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int count = lv1.getCount() - 1;
						if (scrollState == SCROLL_STATE_IDLE) {
							if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count && !loadingMore) {
								ilk = ilk += 50;
								son = son += 50;
								new Sonucal().execute();
							}
						}
					}
					//Called when the list is being scrolled.
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if(firstVisibleItem + visibleItemCount == totalItemCount){
							if(loadingMore) {

							} else {

							}
						}
					}
				});
			} else {
				// An empty reply shows only the no-records message.
				SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi) , Snackbar.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing when the activity is destroyed, for example
		// when the screen closes mid-fetch, so its window is not leaked.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
