/*
 * Shows a searchable, paged list of other systems loaded from a SOAP web service, and lets the
 * user link a system to the current record or unlink it. onCreate reads kodu and afis from the
 * launching intent and NAMESPACE, KNO and lisans from the default preferences, then starts
 * Sonucal. The list query runs again on search, barcode scan, swipe refresh, scrolling to the end
 * and after each add or remove. Sonucal and Yenile both call DigerSistemlerListesi, parse the rows
 * into image_details on a background thread, then rebind the adapter and reinstall the click,
 * long-click and scroll listeners on the main thread. A click, or a confirmed long click, sets
 * digersisno and runs DigerSistemEkle, which calls Ekle, shows a message for its one-letter reply
 * and reloads; all tasks share the pd, filter, son and loadingMore fields.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DigerSistemler extends AnaMenu {
	
	/**
	 * Shows image_details; every successful load replaces its adapter with a new
	 * BulunanCihazlarAdapter.
	 */
	ListView lv1;
	CoordinatorLayout coordinatorLayout;
	/**
	 * Set to true once a reply holds fewer rows than son, which stops the scroll listener from
	 * requesting more rows.
	 */
	Boolean loadingMore = false;
	/**
	 * kodu and afis come from the intent extras, and lisans from preferences, where it is sent as
	 * firmakodu; firma is read from the first row only when the add-device menu item is chosen.
	 */
	String kodu,firma,afis,lisans;
	SharedPreferences preferences;
	/**
	 * Moves with son in steps of 50; neither list request sends it.
	 */
	int ilk = 1;
	/**
	 * Number of rows asked for in each list request. It starts at 50 and grows by 50 for each
	 * scroll-triggered load, so every request asks for all rows up to that point rather than one
	 * page; after two scroll loads son is 150.
	 */
	int son = 50;
	int sayi = 0;
	/**
	 * Search text sent with every list request. A search submit sets it, clearing the query box
	 * empties it, and a barcode scan sets it to the scanned value.
	 */
	String filter = "";
	String password;
	/**
	 * Holds the reply code of the last Ekle call; DigerSistemEkle.onPostExecute reads this field
	 * rather than its result parameter, and both hold the same value.
	 */
	String sonuc = "";
	/**
	 * Sisno of the row the user picked; Ekle sends it, and DigerSistemEkle resets it to "" after
	 * each reply.
	 */
	String digersisno = "";
	String serino,model,marka,renkli;
	String driver;
	String activityadi;
	SearchView txtsearch;
	ImageButton menuyedon;
	String NAMESPACE;
	String KNO;
	String userName;
	String url;
	private Context context;
    ArrayList<String> satir = new ArrayList<String>();
	/**
	 * Rows of the last successful load; null until the first load completes. The cihazekle menu
	 * item reads its first row, so while it is null or empty that lookup throws, the exception is
	 * caught and nothing opens.
	 */
	ArrayList<BulunanCihazlarDetayAlanlari> image_details = null;
	TableRow renkTableRow;
	TableLayout tl;
	/**
	 * One progress dialog shared by all three tasks. Each onPreExecute replaces it with a new
	 * dialog, the scroll listener checks it so that no page load starts while it is showing, and
	 * onDestroy dismisses it.
	 */
	private ProgressDialog pd;
	String sisno;
	SharedPreferences.Editor editor;
	String gonderilensisno;

	/**
	 * The launching intent must carry extras, because kodu and afis are read from them without a
	 * null check.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.bulunandigercihazlar);
		context = this;

		final Bundle extras = getIntent().getExtras();
		kodu   = extras.getString("kodu");
		afis  = extras.getString("afis");
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// NAMESPACE is used as the service base address; each SOAP call appends "mservice.asmx" to
		// it.
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.digersistemler));

		lv1 = (ListView) findViewById(R.id.listview);
		coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
		final SwipeRefreshLayout yenile = (SwipeRefreshLayout)findViewById(R.id.yenile);
		yenile.setOnRefreshListener(
			new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The swipe spinner is cleared at once, because the blocking progress dialog
					// opened by Yenile shows the wait instead.
					new Yenile().execute();
					yenile.setRefreshing(false);
				}
			}
		);

		txtsearch = (SearchView) findViewById(R.id.txtsearch);
		txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Typing alone does not query. The list reloads only when the text becomes empty,
			// which clears filter and fetches the unfiltered list. Returning false leaves the
			// SearchView's default handling in place.
			@Override
			public boolean onQueryTextChange(String newText) {
				if(newText.length() >0){}else{
					filter = "";
					new Sonucal().execute();
				}
				return false;
			}
			// A submitted query becomes the filter for this request and for every later reload,
			// until it is cleared or a barcode replaces it.
			public boolean onQueryTextSubmit(String newText) {
				filter = newText;
				new Sonucal().execute();
				return false;
			}
		});

		// First load, using the initial son of 50 and an empty filter.
		new Sonucal().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates cihaz_ekle, which supplies the barkodokut and cihazekle items handled below.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cihaz_ekle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Request code 0 is the value onActivityResult checks before reading a barcode.
		if(id == R.id.barkodokut){
			try {
				Intent i = new Intent(this, BarcodeScanner.class);
				startActivityForResult(i, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(id == R.id.cihazekle){
			// Passes the first row's Firma and this screen's kodu to YeniCihazEkle; finish then
			// closes this screen, so going back does not return to it.
			try {
				firma = image_details.get(0).getFirma();
				Intent otomatikkisno = new Intent(this, YeniCihazEkle.class);
				otomatikkisno.putExtra("firmaunvan", firma.toString());
				otomatikkisno.putExtra("kodu", kodu.toString());
				startActivity(otomatikkisno);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires the scanner to finish with SUCCESS and to put a Barcode under "barcode".
		if (requestCode == 0 && resultCode == CommonStatusCodes.SUCCESS && data != null) {
			Barcode barcode = data.getParcelableExtra("barcode");
			// The scanned value becomes both sisno and the filter, so the reload shows only
			// systems matching the barcode.
			sisno = barcode.displayValue;
			filter = sisno;
			new Sonucal().execute();
		}
	}

	//NESNEYE DİĞER SİSTEM EKLER
	public String Ekle()
	{
		// Makes a blocking network call and so must run off the main thread; only
		// DigerSistemEkle.doInBackground calls it. It sends digersisno, afis and lisans and keeps
		// the first property of the reply as the result.
		try {
			final String NAMESPACE_EKLE = "http://ws.example/";
			String NAMESPACE_ACTION_DONUS = NAMESPACE_EKLE + "DigerSistemlerEkle";
			String URL_DONUS = NAMESPACE + "mservice.asmx";
			SoapObject soapObject = new SoapObject(NAMESPACE_EKLE, "DigerSistemlerEkle");
			soapObject.addProperty("sisno", digersisno);
			soapObject.addProperty("afis", afis);
			soapObject.addProperty("firmakodu", lisans);
			// SOAP 1.1 with dotNet set writes the request in the form .NET services expect;
			// MarshalDate and MarshalDouble are registered so the envelope can serialize dates and
			// doubles.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			MarshalDouble marshaldouble = new MarshalDouble();
			marshaldouble.register(envelope);
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE aht = new HttpTransportSE(URL_DONUS);
			aht.call(NAMESPACE_ACTION_DONUS, envelope);
			aht.debug = true;
			SoapObject result = (SoapObject) envelope.bodyIn;
			// DigerSistemEkle reads this code: "I" means added, "D" means removed and "X" means
			// the system cannot be removed.
			sonuc = result.getProperty(0).toString();
			Log.d("SONUC :",sonuc.toString());
		} catch (Exception e) {
			Log.d("HATAOKODKAYDET", e.toString());
			sonuc = "";
		}
		// If the call throws, sonuc is cleared and "" is returned.
		return sonuc;
	}
	//NESNEYE DİĞER SİSTEM EKLER

	//DİĞER SİSTEMLER BÖLÜMÜNDE BULUNAN LİSTEDEN YENİLE İŞLEMİ
	class Yenile extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the call or parsing throws; onPostExecute then shows the error message and
		 * leaves the list as it was.
		 */
		boolean hata = false;

		/**
		 * A non-cancelable dialog blocks input until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		/**
		 * Sends the same request as Sonucal, with the current son and filter; the two tasks differ
		 * only in how onPostExecute positions the list.
		 */
		protected Void doInBackground(Void... arg0) {
			ArrayList<BulunanCihazlarDetayAlanlari> _BulunanCihazlarDetayAlanlari = new ArrayList<BulunanCihazlarDetayAlanlari>();
			BulunanCihazlarDetayAlanlari BulunanCihazlarDetayAlanlari = new BulunanCihazlarDetayAlanlari();
			String NAMESPACE_LISTELE = "http://ws.example/";
			String METHOD_NAME = "DigerSistemlerListesi";

			String NAMESPACE_ACTION_LISTELE = NAMESPACE_LISTELE + METHOD_NAME;
			String URL_LISTELE = NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject(NAMESPACE_LISTELE, METHOD_NAME);
			request.addProperty("son", son);
			request.addProperty("filter", filter);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);
			request.addProperty("afis", afis);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			// With implicitTypes set, request properties are written without type attributes.
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE android_http_transport = new HttpTransportSE(URL_LISTELE);
			try {
				android_http_transport.call(NAMESPACE_ACTION_LISTELE, envelope);
				// getResponse returns the body's result element; each SoapObject child is one row,
				// and any other child is skipped.
				SoapObject sonuc = (SoapObject) envelope.getResponse();
				for (int i = 0; i < sonuc.getPropertyCount(); i++) {
					Object dizi = sonuc.getProperty(i);
					if (dizi instanceof SoapObject) {
						SoapObject table = (SoapObject) dizi;
						// sayi is overwritten by every row and keeps the last row's value. A
						// non-integer Sayi throws and ends parsing; the rows already shown are
						// then kept and the error is shown.
						sayi = Integer.parseInt(table.getProperty("Sayi").toString());
						BulunanCihazlarDetayAlanlari = new BulunanCihazlarDetayAlanlari();
						// ksoap2 renders an empty element as "anyType{}"; each field that arrives
						// that way is stored as "".
						if(table.getProperty("Kodu").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setKodu("");
						}else{
							BulunanCihazlarDetayAlanlari.setKodu(table.getProperty("Kodu").toString());
						}
						if(table.getProperty("Firma").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setFirma("");
						}else{
							BulunanCihazlarDetayAlanlari.setFirma(table.getProperty("Firma").toString());
						}
						if(table.getProperty("Sisno").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setSisno("");
						}else{
							BulunanCihazlarDetayAlanlari.setSisno(table.getProperty("Sisno").toString());
						}
						if(table.getProperty("Serino").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setSerino("");
						}else{
							BulunanCihazlarDetayAlanlari.setSerino(table.getProperty("Serino").toString());
						}
						// Builds the Telefon line from Marka and Model. With Marka "A" and Model
						// "B" it is the marka label, " :A/ ", the model label and " :B"; with only
						// one of them present it is that label and value alone; with neither it is
						// "".
						if(table.getProperty("Marka").toString().equals("anyType{}")){
							if(table.getProperty("Model").toString().equals("anyType{}")){
								BulunanCihazlarDetayAlanlari.setTelefon("");
							}else{
								BulunanCihazlarDetayAlanlari.setTelefon(getString(R.string.model) + " :"+table.getProperty("Model").toString());
							}
						}else if(table.getProperty("Model").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setTelefon(getString(R.string.marka) + " :"+table.getProperty("Marka").toString());
						}else{
							BulunanCihazlarDetayAlanlari.setTelefon(getString(R.string.marka) + " :"+table.getProperty("Marka").toString() +"/ " + getString(R.string.model) + " :" +table.getProperty("Model").toString());
						}
						// Cnt "0" marks a system that is not yet linked and gets the oneri icon;
						// any other value gets onaylandi. The click and long-click handlers branch
						// on this same value.
						if(table.getProperty("Cnt").toString().equals("0")){
							BulunanCihazlarDetayAlanlari.setCnt(table.getProperty("Cnt").toString());
							BulunanCihazlarDetayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
						}else{
							BulunanCihazlarDetayAlanlari.setCnt(table.getProperty("Cnt").toString());
							BulunanCihazlarDetayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.onaylandi));
						}
						_BulunanCihazlarDetayAlanlari.add(BulunanCihazlarDetayAlanlari);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				hata = true;
				return null;
			}
			// Written on the background thread; onPostExecute reads it after doInBackground
			// returns.
			image_details =  _BulunanCihazlarDetayAlanlari;
			return null;
		}

		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Unlike Sonucal, a refresh always scrolls back to the first row.
			lv1.setAdapter(new BulunanCihazlarAdapter(DigerSistemler.this, image_details));
			lv1.setSelectionFromTop(0,0);
			pd.dismiss();
			// A reply with fewer rows than son means the list is complete. loadingMore is not set
			// back to false here; the next Sonucal (a new filter or a cleared one) does that.
			if(son >  image_details.size()){
			loadingMore = true;
			}
			if(image_details.size() > 0)
			{
				// The listeners are installed again after every load and read the row from the
				// adapter at the touched position.
				lv1.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						BulunanCihazlarDetayAlanlari image_details = (BulunanCihazlarDetayAlanlari) lv1.getItemAtPosition(position);
						String cnt = image_details.getCnt().toString();
						try {
							Animation hyperspaceJump = AnimationUtils.loadAnimation(DigerSistemler.this, R.anim.fade_out);
							view.startAnimation(hyperspaceJump);
							// Only an unlinked row (Cnt "0") sends an add request; a linked row
							// shows the already-registered message and sends nothing.
							if(cnt.equals("0")){
								digersisno = image_details.getSisno();
								new DigerSistemEkle().execute();
							}else{
								digersisno = "";
								SnackBar.make(coordinatorLayout,getString(R.string.cihazkayitli), Snackbar.LENGTH_LONG).show();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				lv1.setOnItemLongClickListener(new OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						BulunanCihazlarDetayAlanlari image_details = (BulunanCihazlarDetayAlanlari) lv1.getItemAtPosition(position);
						digersisno = image_details.getSisno();
						String cnt = image_details.getCnt().toString();
						// A long click on an unlinked row does nothing, but returning true still
						// consumes it, so no click follows.
						if(cnt.equals("0")){
						}else{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(DigerSistemler.this);
							alertDialog.setMessage(getString(R.string.cihazsilinecek))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.sil),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Removal sends the same Ekle call as adding, and the reply
									// letter tells which of the two happened.
									new DigerSistemEkle().execute();
								}
							})
							.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = alertDialog.create();
							alert.show();
						}
						return true;
					}
				});

				// A further load starts only when scrolling stops, no dialog is showing, the last
				// visible position is at least count minus one and loadingMore is false. With 50
				// rows and position 49 visible, 49 >= 49, so son becomes 100 and Sonucal runs
				// again.
				lv1.setOnScrollListener(new OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int threshold = 1;
						int count = lv1.getCount();
						if (scrollState == SCROLL_STATE_IDLE) {
							if (pd.isShowing() == false) { 
								if (lv1.getLastVisiblePosition() >= count
								- threshold && !loadingMore) {
									ilk = ilk + 50;
									son = son + 50;
										new Sonucal().execute();
								}
							}
						}
					}

					public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
							if (loadingMore) {
							}
						}
					}
				});
			}else{
				// An empty reply still replaces the adapter, so the list shows no rows alongside
				// the not-found message.
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}
	//DİĞER SİSTEMLER BÖLÜMÜNDE BULUNAN LİSTEDEN YENİLE İŞLEMİ

	//DİĞER SİSTEMLER BÖLÜMÜNDE BULUNAN LİSTEDE SONUC ALIR
	class Sonucal extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the call or parsing throws; onPostExecute then shows the error message and
		 * keeps the previous list.
		 */
		boolean hata = false;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		/**
		 * Builds and parses exactly as Yenile.doInBackground does, so any change to the row
		 * mapping must be made in both places.
		 */
		protected Void doInBackground(Void... arg0) {
			ArrayList<BulunanCihazlarDetayAlanlari> _BulunanCihazlarDetayAlanlari = new ArrayList<BulunanCihazlarDetayAlanlari>();
			BulunanCihazlarDetayAlanlari BulunanCihazlarDetayAlanlari = new BulunanCihazlarDetayAlanlari();
			String NAMESPACE_LISTELE = "http://ws.example/";
			String METHOD_NAME = "DigerSistemlerListesi";
			String NAMESPACE_ACTION_LISTELE = NAMESPACE_LISTELE + METHOD_NAME;
			String URL_LISTELE = NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject(NAMESPACE_LISTELE, METHOD_NAME);
			request.addProperty("son", son);
			request.addProperty("filter", filter);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);
			request.addProperty("afis", afis);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE android_http_transport = new HttpTransportSE(URL_LISTELE);
			try {
				android_http_transport.call(NAMESPACE_ACTION_LISTELE, envelope);
				SoapObject sonuc = (SoapObject) envelope.getResponse();
				for (int i = 0; i < sonuc.getPropertyCount(); i++) {
					Object dizi = sonuc.getProperty(i);
					if (dizi instanceof SoapObject) {
						SoapObject table = (SoapObject) dizi;
						sayi = Integer.parseInt(table.getProperty("Sayi").toString());
						BulunanCihazlarDetayAlanlari = new BulunanCihazlarDetayAlanlari();
						if(table.getProperty("Kodu").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setKodu("");
						}else{
							BulunanCihazlarDetayAlanlari.setKodu(table.getProperty("Kodu").toString());
						}
						if(table.getProperty("Firma").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setFirma("");
						}else{
							BulunanCihazlarDetayAlanlari.setFirma(table.getProperty("Firma").toString());
						}
						if(table.getProperty("Sisno").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setSisno("");
						}else{
							BulunanCihazlarDetayAlanlari.setSisno(table.getProperty("Sisno").toString());
						}
						if(table.getProperty("Serino").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setSerino("");
						}else{
							BulunanCihazlarDetayAlanlari.setSerino(table.getProperty("Serino").toString());
						}
						if(table.getProperty("Marka").toString().equals("anyType{}")){
							if(table.getProperty("Model").toString().equals("anyType{}")){
								BulunanCihazlarDetayAlanlari.setTelefon("");
							}else{
								BulunanCihazlarDetayAlanlari.setTelefon(getString(R.string.model) + " :"+table.getProperty("Model").toString());
							}
						}else if(table.getProperty("Model").toString().equals("anyType{}")){
							BulunanCihazlarDetayAlanlari.setTelefon(getString(R.string.marka) + " :"+table.getProperty("Marka").toString());
						}else{
							BulunanCihazlarDetayAlanlari.setTelefon(getString(R.string.marka) + " :"+table.getProperty("Marka").toString() +"/ " + getString(R.string.model) + " :" +table.getProperty("Model").toString());
						}

						if(table.getProperty("Cnt").toString().equals("0")){
							BulunanCihazlarDetayAlanlari.setCnt(table.getProperty("Cnt").toString());
							BulunanCihazlarDetayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
						}else{
							BulunanCihazlarDetayAlanlari.setCnt(table.getProperty("Cnt").toString());
							BulunanCihazlarDetayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.onaylandi));
						}
						_BulunanCihazlarDetayAlanlari.add(BulunanCihazlarDetayAlanlari);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				hata = true;
				return null;
			}
			image_details =  _BulunanCihazlarDetayAlanlari;
			return null;
		}

		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Keeps the user near the rows already reached after a page load instead of jumping to
			// the top. If position 49 was last visible and the new adapter holds 100 rows, the
			// list opens at row 49.
			int currentPosition = lv1.getLastVisiblePosition();
			lv1.setAdapter(new BulunanCihazlarAdapter(DigerSistemler.this, image_details));
			lv1.setSelectionFromTop(currentPosition,0);
			pd.dismiss();
			// Worked out again on every load. Asking for 100 and getting 80 sets it true, which
			// stops further scroll loads; getting all 100 sets it false.
			loadingMore = son >  image_details.size();

			if(image_details.size() > 0)
			{
				lv1.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						BulunanCihazlarDetayAlanlari image_details = (BulunanCihazlarDetayAlanlari) lv1.getItemAtPosition(position);
						String cnt = image_details.getCnt().toString();
						try {
							Animation hyperspaceJump = AnimationUtils.loadAnimation(DigerSistemler.this, R.anim.fade_out);
							view.startAnimation(hyperspaceJump);
							if(cnt.equals("0")){
								digersisno = image_details.getSisno();
								new DigerSistemEkle().execute();
							}else{
								digersisno = "";
								SnackBar.make(coordinatorLayout,getString(R.string.cihazkayitli), Snackbar.LENGTH_LONG).show();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Same long-click rule as in Yenile: only linked rows offer removal after
				// confirmation.
				lv1.setOnItemLongClickListener(new OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						BulunanCihazlarDetayAlanlari image_details = (BulunanCihazlarDetayAlanlari) lv1.getItemAtPosition(position);
						digersisno = image_details.getSisno();
						String cnt = image_details.getCnt().toString();
						if(cnt.equals("0")){
						}else{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(DigerSistemler.this);
							alertDialog.setMessage(getString(R.string.cihazsilinecek))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.sil),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									new DigerSistemEkle().execute();
								}
							})
							.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = alertDialog.create();
							alert.show();
						}
						return true;
					}
				});

				// Same load-more rule as in Yenile; this listener replaces the one installed by
				// any earlier load.
				lv1.setOnScrollListener(new OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int threshold = 1;
						int count = lv1.getCount();
						if (scrollState == SCROLL_STATE_IDLE) {
							if (pd.isShowing() == false) { 
								if (lv1.getLastVisiblePosition() >= count
								- threshold && !loadingMore) {
									ilk = ilk + 50;
									son = son + 50;
										new Sonucal().execute();
								}
							}
						}
					}

					public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
							if (loadingMore) {
							}
						}
					}
				});
			}else{
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}
	//DİĞER SİSTEMLER BÖLÜMÜNDE BULUNAN LİSTEDE SONUC ALIR

	//NESNEYE DİĞER SİSTEM EKLER
	private class DigerSistemEkle extends AsyncTask<String, String, String> {
		/**
		 * Uses an indeterminate, non-cancelable dialog that stays up until the reply is handled.
		 */
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected String doInBackground(String... strings) {
			// Ekle also stores its reply in sonuc, which onPostExecute reads.
			return Ekle();
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// Cleared after each reply so the next click starts from an empty selection.
			digersisno = "";
			// Any code other than I, D or X, including the "" that Ekle returns when the call
			// fails, shows the generic error.
			if (sonuc.equals("I") ){
				 SnackBar.make(coordinatorLayout,getString(R.string.cihazeklendi), Snackbar.LENGTH_SHORT).show();
			} else if(sonuc.equals("D")){
				 SnackBar.make(coordinatorLayout,getString(R.string.cihazkaldirildi), Snackbar.LENGTH_SHORT).show();
			} else if(sonuc.equals("X")){
				 SnackBar.make(coordinatorLayout,getString(R.string.cihazsilinemez), Snackbar.LENGTH_SHORT).show();
			} else{
				 SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
			}
			// Reloads with the current filter and son so the row icons show the new link state.
			new Sonucal().execute();
		}
	}
	//NESNEYE DİĞER SİSTEM EKLER

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity is torn down avoids leaking its window when a
		// task is still running.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
