/*
 * Shows a paged list of firms returned by a SOAP search and opens a firm's offer list when one is
 * tapped. onCreate reads the search filters from the intent extras and the endpoint and account
 * values from shared preferences, then starts Sonucal for the first page. Both AsyncTask classes
 * send the same request, with the filters and the running row count son, and replace image_details
 * with the whole response. Scrolling to the end raises son by 50 and reruns Sonucal, until a reply
 * holds fewer rows than asked for. Pulling to refresh runs Yenile, which reloads the same count
 * and jumps back to the top.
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

public class TeklifKaydiOlanFirmalarBulunanFirmalar extends AnaMenu {
    String KNO;
	Context context;
	ProgressDialog pd;
	String adres, ulke;
	/**
	 * son is the total number of rows requested so far, not a page size: each page grows it by 50,
	 * so the reply holds all rows from the first onward.
	 */
	Integer ilk = 1, son = 50, sayi = 0;
	/**
	 * Becomes true once a reply returns fewer rows than son; from then on, scrolling to the end no
	 * longer asks for more.
	 */
	Boolean loadingMore=false;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	CoordinatorLayout coordinatorLayout;
	/**
	 * Replaced only by a successful load, so after a failed call the adapter keeps the previous
	 * rows.
	 */
	ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
	ArrayList<String> satir = new ArrayList<String>();
	ListView lv1;
	String NAMESPACE,kodu,firma,sehir,semt,ilce,activityadi,lisans;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulunanmusteriler);
		context = this;
		new Bundle();
		// The activity must be started with extras; otherwise getExtras returns null and this line
		// throws. Only ulke has a default (""); the other missing keys stay null and are sent that
		// way.
		Bundle extras = getIntent().getExtras();kodu=extras.getString("kodu");firma=extras.getString("firma");semt=extras.getString("semt");ulke=extras.getString("ulke","");sehir=extras.getString("sehir");ilce=extras.getString("ilce");adres=extras.getString("adres");
		preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=preferences.edit();
		// NAMESPACE from preferences is the base address; both tasks append "mservice.asmx" to it
		// to form the endpoint URL.
		NAMESPACE=preferences.getString("NAMESPACE","");
		KNO=preferences.getString("KNO","");
		lisans=preferences.getString("lisans","");
		setTitle(getString(R.string.bulunanfirmalar));
		lv1 = (ListView)findViewById(R.id.musterilistesi);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing the flag lets scrolling page again after a refresh, even if an earlier
				// reply had ended paging.
				loadingMore=false;
				new Yenile().execute();
				// The spinner is stopped at once because the blocking progress dialog shows the
				// load instead.
				yenile.setRefreshing(false);
			}
		});
		new Sonucal().execute();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to a fresh TeklifKaydiOlanFirmalar screen and closes this one,
		// rather than relying on the back stack.
		Intent intent = new Intent(TeklifKaydiOlanFirmalarBulunanFirmalar.this, TeklifKaydiOlanFirmalar.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reload task for pull-to-refresh; it sends the current son unchanged, so the rows already
	 * paged in are fetched again, and the list goes back to the top.
	 */
	class Yenile extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in the background on any failure and read in onPostExecute on the main thread.
		 */
		boolean hata = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog is stored in the shared pd field, which the scroll listener checks to
			// avoid starting a second load while one is running.
			pd =new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			// Not cancelable, so the user cannot dismiss it before onPostExecute does.
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(final Void... arg0) {

			final ArrayList<BulunanMusterilerDetayAlanlari> resultsList = new ArrayList<BulunanMusterilerDetayAlanlari>();
			BulunanMusterilerDetayAlanlari detay = new BulunanMusterilerDetayAlanlari();

			final String SOAP_ACTION_satir = "http://service.example/"+ "TeklifKaydiOlanFirmalariListele";
			final String METHOD_NAME_satir = "TeklifKaydiOlanFirmalariListele";
			final String NAMESPACE_satir = "http://service.example/";
			final String URL_satir = NAMESPACE + "mservice.asmx";

			final SoapObject request = new SoapObject(NAMESPACE_satir, METHOD_NAME_satir);
			request.addProperty("son", son);
			request.addProperty("kodu", kodu);
			request.addProperty("firma", firma);
			request.addProperty("ulke", ulke);
			request.addProperty("sehir", sehir);
			request.addProperty("semt", semt);
			request.addProperty("ilce", ilce);
			request.addProperty("adres", adres);
			request.addProperty("firmakodu",lisans);
			request.addProperty("kno",KNO);

			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the request in the style expected by .NET ASMX services;
			// implicitTypes leaves type attributes out of the parameters.
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			final HttpTransportSE httpTransport = new HttpTransportSE(URL_satir);
			try {
				// A network error, a SOAP fault or a non-object response throws here and sets
				// hata, so no partial list is published.
				httpTransport.call(SOAP_ACTION_satir, envelope);
				final SoapObject response = (SoapObject) envelope.getResponse();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					// Only child elements that are objects become rows; plain values at this level
					// are skipped.
					if (property instanceof SoapObject) {
						final SoapObject alanlar = (SoapObject) property;

						// A non-numeric or missing Sayi throws here, ending the loop and failing
						// the load; the rows already shown are kept.
						sayi = Integer.parseInt(alanlar.getProperty("Sayi").toString());
						detay = new BulunanMusterilerDetayAlanlari();
						detay.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
						// Kodu is used as given with no empty-value check, unlike the three fields
						// below; it is the key passed on when a row is tapped.
						detay.setKodu(alanlar.getProperty("Kodu").toString());
						// ksoap2 turns an empty XML element into an object whose text is
						// "anyType{}", so that text is mapped to an empty string for display.
						if(alanlar.getProperty("Firma").toString().equals("anyType{}")){
							detay.setFirma("");
						} else {
							detay.setFirma(alanlar.getProperty("Firma").toString());
						}
						if(alanlar.getProperty("Adres").toString().equals("anyType{}")){
							detay.setAdres("");
						} else {
							detay.setAdres(alanlar.getProperty("Adres").toString());
						}
						if(alanlar.getProperty("Telefon").toString().equals("anyType{}")){
							detay.setTelefon("");
						} else {
							detay.setTelefon(alanlar.getProperty("Telefon").toString());
						}
						resultsList.add(detay);
					}
				}
			} catch (final Exception e) {

				hata = true;
				e.printStackTrace();
			}
			if (!hata) {
				image_details = resultsList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, TeklifKaydiOlanFirmalarBulunanFirmalar.this.getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// A new adapter is built over the full list each time, not appended to the old one.
			lv1.setAdapter(new BulunanMusterilerAdapter(TeklifKaydiOlanFirmalarBulunanFirmalar.this, image_details));
			lv1.setSelectionFromTop(0,0);
			pd.dismiss();
			// Worked example: with son 100 and a reply of 73 rows, 100 > 73 ends paging; with
			// exactly 100 rows, paging stays open and the next scroll to the end asks for 150.
			if (son > image_details.size()) {loadingMore=true; }
			if (image_details.size() > 0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						// The row comes from the adapter by position, so it matches the list
						// currently shown.
						final BulunanMusterilerDetayAlanlari clickedItem = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
						try {
							final Animation animAlpha = AnimationUtils.loadAnimation(TeklifKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out);
							view.startAnimation(animAlpha);
							final Intent intent = new Intent(TeklifKaydiOlanFirmalarBulunanFirmalar.this, TeklifKaydiOlanFirmalarTeklifListesi.class);
							// The tapped firm's Kodu is passed as "kodu2" to the offer list
							// screen.
							intent.putExtra("kodu2", clickedItem.getKodu().toString());
							startActivity(intent);
						}
						catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(final AbsListView view, final int scrollState) {
						// limit is the index of the last row; with 50 rows it is 49.
						final int limit = lv1.getCount() - 1;
						// at the end of the list, request the next 50 records
						if (scrollState == SCROLL_STATE_IDLE) {
							// Skips paging while a load's dialog is still on screen, so idle
							// events during a load do not queue duplicate requests.
							if (!pd.isShowing()) {
								if (lv1.getLastVisiblePosition() >= limit && !loadingMore) {
									// ilk grows along with son, but only son is sent in the
									// request.
									ilk=ilk+50;
									son=son+50;
									new Sonucal().execute();
								}
							}
						}
					}
					public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							loadingMore.booleanValue();
						}
					}
				});
			} else {
				// Reached when a successful reply has no rows; click and scroll listeners are not
				// set in this case.
				SnackBar.make(coordinatorLayout, TeklifKaydiOlanFirmalarBulunanFirmalar.this.getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Loads the first page and each later page. Unlike Yenile, it keeps the reader's place in the
	 * list when the rows are replaced.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void> {
		boolean hata = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd =new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(final Void... arg0) {

			final ArrayList<BulunanMusterilerDetayAlanlari> resultsList = new ArrayList<BulunanMusterilerDetayAlanlari>();
			BulunanMusterilerDetayAlanlari detay = new BulunanMusterilerDetayAlanlari();

			final String SOAP_ACTION_satir = "http://service.example/"+ "TeklifKaydiOlanFirmalariListele";
			final String METHOD_NAME_satir = "TeklifKaydiOlanFirmalariListele";
			final String NAMESPACE_satir = "http://service.example/";
			final String URL_satir = NAMESPACE + "mservice.asmx";

			final SoapObject request = new SoapObject(NAMESPACE_satir, METHOD_NAME_satir);
			request.addProperty("son", son);
			request.addProperty("kodu", kodu);
			request.addProperty("firma", firma);
			request.addProperty("ulke", ulke);
			request.addProperty("sehir", sehir);
			request.addProperty("semt", semt);
			request.addProperty("ilce", ilce);
			request.addProperty("adres", adres);
			request.addProperty("firmakodu",lisans);
			request.addProperty("kno",KNO);

			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			final HttpTransportSE httpTransport = new HttpTransportSE(URL_satir);
			try {
				httpTransport.call(SOAP_ACTION_satir, envelope);
				final SoapObject response = (SoapObject) envelope.getResponse();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						final SoapObject alanlar = (SoapObject) property;

						// Sayi is parsed for every row, so a bad value fails the whole page the
						// same way as in Yenile.
						sayi = Integer.parseInt(alanlar.getProperty("Sayi").toString());
						detay = new BulunanMusterilerDetayAlanlari();
						detay.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
						detay.setKodu(alanlar.getProperty("Kodu").toString());
						if(alanlar.getProperty("Firma").toString().equals("anyType{}")){
							detay.setFirma("");
						} else {
							detay.setFirma(alanlar.getProperty("Firma").toString());
						}
						if(alanlar.getProperty("Adres").toString().equals("anyType{}")){
							detay.setAdres("");
						} else {
							detay.setAdres(alanlar.getProperty("Adres").toString());
						}
						if(alanlar.getProperty("Telefon").toString().equals("anyType{}")){
							detay.setTelefon("");
						} else {
							detay.setTelefon(alanlar.getProperty("Telefon").toString());
						}
						resultsList.add(detay);
					}
				}
			} catch (final Exception e) {

				hata = true;
				e.printStackTrace();
			}
			if (!hata) {
				image_details = resultsList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, TeklifKaydiOlanFirmalarBulunanFirmalar.this.getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Read before the adapter is swapped, because setting a new adapter resets the scroll
			// position.
			final int currentPosition = lv1.getLastVisiblePosition();
			lv1.setAdapter(new BulunanMusterilerAdapter(TeklifKaydiOlanFirmalarBulunanFirmalar.this, image_details));
			// Puts the row that was last visible at the top: if row 49 of 50 was on screen, the
			// 100-row list opens with row 49 first.
			lv1.setSelectionFromTop(currentPosition,0);
			pd.dismiss();
			// The same end-of-data test as in Yenile, which also closes paging after a failed page
			// leaves the count short.
			if (son > image_details.size()) {loadingMore=true; }
			if (image_details.size() > 0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						final BulunanMusterilerDetayAlanlari clickedItem = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
						try {
							final Animation animAlpha = AnimationUtils.loadAnimation(TeklifKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out);
							view.startAnimation(animAlpha);
							final Intent intent = new Intent(TeklifKaydiOlanFirmalarBulunanFirmalar.this, TeklifKaydiOlanFirmalarTeklifListesi.class);
							intent.putExtra("kodu2", clickedItem.getKodu().toString());
							startActivity(intent);
						}
						catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(final AbsListView view, final int scrollState) {
						final int limit = lv1.getCount() - 1;
						// at the end of the list, request the next 50 records
						if (scrollState == SCROLL_STATE_IDLE) {
							if (!pd.isShowing()) {
								// Only fires when the list has settled with its last row visible,
								// paging is still open, and no load is showing.
								if (lv1.getLastVisiblePosition() >= limit && !loadingMore) {
									ilk=ilk+50;
									son=son+50;
									// Each page is a new task, because an AsyncTask instance can
									// be executed only once.
									new Sonucal().execute();
								}
							}
						}
					}
					public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							loadingMore.booleanValue();
						}
					}
				});
			} else {
				SnackBar.make(coordinatorLayout, TeklifKaydiOlanFirmalarBulunanFirmalar.this.getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}


	@Override
	protected void onDestroy() {
		// pd may be null if no task has started, and a dialog still showing when the activity is
		// destroyed would leak its window, so it is closed first.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
