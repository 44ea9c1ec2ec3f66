/*
 * Shows the people found under a company code, fetched from a SOAP KisiListele service, and hands
 * the chosen person's code back to the screen that opened this one. onCreate reads the company
 * codes from the intent and the service address and credentials from default shared preferences,
 * then starts Sonucal. Sonucal and Yenile each send son as the number of rows wanted, rebuild the
 * whole list from the reply and replace the adapter. Sonucal keeps the scroll position, while
 * Yenile returns to the top. Both share pd, image_details and loadingMore with a scroll listener
 * that raises son by 50 and starts another Sonucal when the user stops at the bottom.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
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

public class YeniGorusmeEkleBulunanKisiler2 extends AnaMenu {
	
	String KNO;
	String NAMESPACE;
	String lisans;
	String firma;
	String adsoyad;
	String kodu;
	String sehir;
	String semt;

	/**
	 * son is the row count sent to the service. It starts at 50 and grows by 50 on each scroll
	 * load, and ilk moves by the same step.
	 */
	Integer ilk=1;
	Integer son=50;
	/**
	 * Set from each row's Sayi field, so after a load it holds the value from the last row parsed.
	 * It keeps its earlier value when a reply has no rows.
	 */
	Integer sayi=0;
	String activityadi;

	Context context;
	CoordinatorLayout coordinatorLayout;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Becomes true once a reply returns fewer rows than son, and the scroll listener then stops
	 * asking for more. Only the pull-to-refresh listener sets it back to false.
	 */
	Boolean loadingMore = false;

	/**
	 * Each finished task replaces this with a fresh list built from the full reply, rather than
	 * appending to it.
	 */
	ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
	ListView lv1;
	/**
	 * Each task creates a new dialog and overwrites this reference. Its isShowing state keeps the
	 * scroll listener from starting a load while one is running.
	 */
	ProgressDialog pd;
	ArrayList<String> satir = new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulunanmusteriler);
		context = this;
		Bundle extras = new Bundle();
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with firma and kodu set.
		extras = getIntent().getExtras();
		firma = extras.getString("firma");
		kodu = extras.getString("kodu");

		preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");

		lv1 = (ListView) findViewById(R.id.musterilistesi);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		setTitle(getString(R.string.bulunankisiler));

		final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing the flag lets scroll loads work again even if the earlier reply had
				// ended the list. The refresh reuses the current son, so it reloads as many rows
				// as were already requested.
				loadingMore = false;
				new Yenile().execute((Void[]) null);
				// The swipe spinner hides at once, and the task's progress dialog covers the load
				// instead.
				yenile.setRefreshing(false);
			}
		});

		new Sonucal().execute((Void[]) null);


	}

	/**
	 * Loads the list for the current son and shows it at the same scroll position. hata carries a
	 * failure from the background thread to onPostExecute.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void>{
		boolean hata = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can't be cancelled, so the user can't dismiss it mid-load. It stays up
			// until onPostExecute.
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<BulunanKisilerDetayAlanlari> imageArry = new ArrayList<BulunanKisilerDetayAlanlari>();
			BulunanKisilerDetayAlanlari kisiDetay = new BulunanKisilerDetayAlanlari();

			String SOAP_ACTION = "http://service.contacts.example/"+"KisiListele";
			String METHOD_NAME = "KisiListele";

			// The service path is appended directly, so NAMESPACE needs its own trailing slash,
			// e.g. a base ending in "/api/" gives "/api/mservice.asmx".
			String serviceUrl = NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://service.contacts.example/", METHOD_NAME);
			// City and district filters are fixed to all values. The company code from the intent
			// goes in as ustkodu, and the licence and user number from preferences go in as
			// firmakodu and kno.
			request.addProperty("ckp", "Y");
			request.addProperty("son", son);
			request.addProperty("sehir", "Tüm Şehirler");
			request.addProperty("semt", "Tüm Semtler");
			request.addProperty("ustkodu", firma);
			request.addProperty("firma", "");
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet selects the namespace handling an ASP.NET service expects, and implicitTypes
			// leaves type attributes out of the request.
			envelope.dotNet = true;
			envelope.implicitTypes=true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(serviceUrl);


			// Any failure in the call, the cast or parsing is logged and reported; the rows
			// already shown are kept.
			try{
				transport.call(SOAP_ACTION, envelope);
				// A reply that isn't a SoapObject fails this cast and ends up in the catch below.
				SoapObject soapResult = (SoapObject)envelope.getResponse();
				for(int i=0;i<soapResult.getPropertyCount();i++){
					Object property = soapResult.getProperty(i);
					// Children that are not objects add no row.
					if (property instanceof SoapObject) {
						SoapObject sopro = (SoapObject) property;

						// A missing or non-numeric Sayi throws here, which fails the whole load
						// and drops the rows parsed so far.
						sayi = Integer.parseInt(sopro.getProperty("Sayi").toString());

						kisiDetay = new BulunanKisilerDetayAlanlari();
						kisiDetay.setResim(ContextCompat.getDrawable(context,R.drawable.kisiler));
						// The Firma field becomes the row's code, which is the value a click sends
						// back.
						kisiDetay.setKodu(sopro.getProperty("Firma").toString());
						// ksoap2 renders an empty element as the text anyType{}, so it is stored
						// as an empty string. Telefon is stored through setAdres and Ceptel
						// through setTelefon.
						if(sopro.getProperty("UstKodu").toString().equals("anyType{}")) {
							kisiDetay.setFirma("");
						}else{
							kisiDetay.setFirma(sopro.getProperty("UstKodu").toString());
						}
						if(sopro.getProperty("Telefon").toString().equals("anyType{}")) {
							kisiDetay.setAdres("");
						}else{
							kisiDetay.setAdres(sopro.getProperty("Telefon").toString());
						}
						if(sopro.getProperty("Ceptel").toString().equals("anyType{}")) {
							kisiDetay.setTelefon("");
						}else{
							kisiDetay.setTelefon(sopro.getProperty("Ceptel").toString());
						}

						imageArry.add(kisiDetay);

					}
				}



			}catch(Exception e){
				e.printStackTrace();
				hata = true;
				return null;
			}


			// This is reached only after the whole reply parsed, so a failed load leaves the
			// previous list in place.
			image_details = imageArry;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Pass the results into the adapter, keeping the scroll position
			int position = lv1.getLastVisiblePosition();
			lv1.setAdapter( new BulunanKisilerAdapter(
					YeniGorusmeEkleBulunanKisiler2.this, image_details));
			// The last row that was visible becomes the top row of the new adapter. For example,
			// with rows 0 to 9 on screen, row 9 now sits at the top, just above the newly loaded
			// rows.
			lv1.setSelectionFromTop(position, 0);
			pd.dismiss();
			// Fewer rows than requested means the server has no more, e.g. son 100 with 73 rows.
			// loadingMore then blocks further scroll loads, until a pull-to-refresh sets it back
			// to false.
			if(son > image_details.size()){
				loadingMore = true;
			}
			if(image_details.size()>0) {
				// Capture ListView item click
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					BulunanKisilerDetayAlanlari SeciliKayit = null;

					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						// The record is read from the adapter set by the most recent successful
						// load.
						SeciliKayit = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);

						try {
							Animation animAnim = AnimationUtils.loadAnimation(YeniGorusmeEkleBulunanKisiler2.this, R.anim.fade_out);
							v.startAnimation(animAnim);
							// The intent is used only as result data. It is never passed to
							// startActivity, so its target class does not open.
							Intent intent = new Intent(YeniGorusmeEkleBulunanKisiler2.this, YeniGorusmeEkleBulunanKisiler1.class);

							intent.putExtra("KISIADI2",SeciliKayit.getKodu().toString());

							// Result code 2 with KISIADI2: the caller's second-person field.
							setResult(2,intent );
							// Closing this screen delivers result code 2 and the intent to the
							// activity that started it for a result.
							onBackPressed();

						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				});
				// A new listener is attached after each non-empty load and replaces the previous
				// one.
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView, int i) {
						int threshold = 1;
						int count = lv1.getCount();

						if (i == SCROLL_STATE_IDLE) {
							// With threshold 1, a load starts only when the last row is visible,
							// e.g. with 50 rows the last visible position must reach 49. The pd
							// check stops a second request while one runs.
							if (lv1.getLastVisiblePosition() >= count
									- threshold && !pd.isShowing() && !loadingMore) {

								// Each scroll load asks for 50 more rows, e.g. son goes from 50 to
								// 100, and all 100 rows are fetched again to replace the adapter.
								ilk=ilk+50;
								son=son+50;
								new Sonucal().execute((Void[])null);

							}
						}
					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
						// Checks if scroll has reached bottom of list
						if(firstVisibileItem + visibleItemCount == totalItemCount){

							if(loadingMore){


							}
						}
					}
				});
			}else{
				// On an empty reply son is above zero, so loadingMore is already true and scroll
				// loads stop until a refresh. Listeners from an earlier load stay attached.
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the same request with the same parsing as Sonucal. It is started by pull-to-refresh
	 * and shows the list from its first row.
	 */
	class Yenile extends AsyncTask<Void, Void, Void>{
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
		protected Void doInBackground(Void... params) {
			ArrayList<BulunanKisilerDetayAlanlari> imageArry = new ArrayList<BulunanKisilerDetayAlanlari>();
			BulunanKisilerDetayAlanlari kisiDetay = new BulunanKisilerDetayAlanlari();

			String SOAP_ACTION = "http://service.contacts.example/"+"KisiListele";
			String METHOD_NAME = "KisiListele";

			String serviceUrl = NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://service.contacts.example/", METHOD_NAME);
			request.addProperty("ckp", "Y");
			request.addProperty("son", son);
			request.addProperty("sehir", "Tüm Şehirler");
			request.addProperty("semt", "Tüm Semtler");
			request.addProperty("ustkodu", firma);
			request.addProperty("firma", "");
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes=true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(serviceUrl);


			try{
				transport.call(SOAP_ACTION, envelope);
				SoapObject soapResult = (SoapObject)envelope.getResponse();
				for(int i=0;i<soapResult.getPropertyCount();i++){
					Object property = soapResult.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject sopro = (SoapObject) property;

						sayi = Integer.parseInt(sopro.getProperty("Sayi").toString());

						kisiDetay = new BulunanKisilerDetayAlanlari();
						kisiDetay.setResim(ContextCompat.getDrawable(context,R.drawable.kisiler));
						kisiDetay.setKodu(sopro.getProperty("Firma").toString());
						if(sopro.getProperty("UstKodu").toString().equals("anyType{}")) {
							kisiDetay.setFirma("");
						}else{
							kisiDetay.setFirma(sopro.getProperty("UstKodu").toString());
						}
						if(sopro.getProperty("Telefon").toString().equals("anyType{}")) {
							kisiDetay.setAdres("");
						}else{
							kisiDetay.setAdres(sopro.getProperty("Telefon").toString());
						}
						if(sopro.getProperty("Ceptel").toString().equals("anyType{}")) {
							kisiDetay.setTelefon("");
						}else{
							kisiDetay.setTelefon(sopro.getProperty("Ceptel").toString());
						}

						imageArry.add(kisiDetay);

					}
				}



			}catch(Exception e){
				e.printStackTrace();
				hata = true;
				return null;
			}


			image_details = imageArry;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Pass the results into the adapter and scroll back to the top
			lv1.setAdapter( new BulunanKisilerAdapter(
					YeniGorusmeEkleBulunanKisiler2.this, image_details));
			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();
			// The same end-of-data rule applies, so a short reply sets loadingMore again right
			// after the refresh cleared it.
			if(son > image_details.size()){
				loadingMore = true;
			}
			if(image_details.size()>0) {
				// Capture ListView item click
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					BulunanKisilerDetayAlanlari SeciliKayit = null;

					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						SeciliKayit = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);

						try {
							Animation animAnim = AnimationUtils.loadAnimation(YeniGorusmeEkleBulunanKisiler2.this, R.anim.fade_out);
							v.startAnimation(animAnim);
							Intent intent = new Intent(YeniGorusmeEkleBulunanKisiler2.this, YeniGorusmeEkleBulunanKisiler1.class);

							intent.putExtra("KISIADI2",SeciliKayit.getKodu().toString());

							setResult(2,intent );
							onBackPressed();

						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				});
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView, int i) {
						int threshold = 1;
						int count = lv1.getCount();

						if (i == SCROLL_STATE_IDLE) {
							if (lv1.getLastVisiblePosition() >= count
									- threshold && !pd.isShowing() && !loadingMore) {

								ilk=ilk+50;
								son=son+50;
								// Scroll loads after a refresh go through Sonucal, so they keep
								// the scroll position.
								new Sonucal().execute((Void[])null);

							}
						}
					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
						// Checks if scroll has reached bottom of list
						if(firstVisibileItem + visibleItemCount == totalItemCount){

							if(loadingMore){


							}
						}
					}
				});
			}else{
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
			}
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.gorusme_ekle_bulunan_kisiler_kisi_ekle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.kisiekle){
			try {

				// The company code from the intent goes on as firmaunvan, and kodu is passed
				// unchanged.
				Intent intent = new Intent(YeniGorusmeEkleBulunanKisiler2.this, YeniKisiEkle.class);

				intent.putExtra("firmaunvan", firma.toString());
				intent.putExtra("kodu", kodu);
				startActivity(intent);
				// Finishing removes this list from the back stack, and this path sets no result
				// for the caller.
				finish();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before destruction avoids a leaked window if a
		// task is still running.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
