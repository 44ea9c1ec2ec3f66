/*
 * Shows the signed-in user's open tasks in a list, fetched from a SOAP web service whose address,
 * user, company code and other key are read from default shared preferences. The two AsyncTask
 * classes send the same request and parse the reply the same way into the shared image_details
 * field, which onPostExecute then hands to a fresh GorevlerAdapter. Sonucal does the first load
 * and every scroll-triggered page and keeps the scroll position, while Yenile runs on
 * pull-to-refresh and jumps back to the top. Paging grows son by 50 and refetches the whole list;
 * loadingMore stops it once a reply comes back shorter than son.
 */
package com.velvavex;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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

public class GorevListesi extends AnaMenu {

	/**
	 * Filled from preferences in onCreate and read on the background thread when each request is
	 * built; msgid holds the reference of the last row tapped.
	 */
	String url, driver, userName, password, msgid, kullaniciadi, NAMESPACE, KNO, lisans;
	ListView lv1;
	SharedPreferences preferences;

	/**
	 * Set to true once the server returns fewer rows than son asked for, which blocks further
	 * scroll paging; pull-to-refresh clears it again.
	 */
	Boolean loadingMore = false;
	/**
	 * Overwritten with each parsed row's Sayi value.
	 */
	int sayi = 0;
	int ilk = 1;
	/**
	 * Row count sent to the service; every page adds 50 to it, so the second request asks for 100
	 * rows and replaces the list rather than appending to it.
	 */
	int son = 50;
	/**
	 * Written from the worker thread at the end of doInBackground and read in onPostExecute, which
	 * runs after it on the UI thread.
	 */
	ArrayList<MesajlarDetayAlanlari> image_details = null;

	private Context context;
	/**
	 * Shared by both tasks; each task replaces it with a new dialog, and the scroll listener reads
	 * it to tell whether a load is still running.
	 */
	private ProgressDialog pd;
	CoordinatorLayout coordinatorLayout;
	
	/**
	 * Reads settings before starting the first load, because the task builds its request from
	 * these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mesajlistesi);

		context = this;

		// Removes any notification this app posted with id 1.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		kullaniciadi = preferences.getString("kullaniciadi", "");
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");

		setTitle(getString(R.string.acikgorevlerim));

		lv1 = (ListView) findViewById(R.id.mesajlistesi);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		// On pull, paging is re-enabled and the list is reloaded with the current son; the spinner
		// is hidden at once because the progress dialog shows the wait instead.
		final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadingMore = false;
				new Yenile().execute();
				yenile.setRefreshing(false);
			}
		});

		// Initial load, which keeps the current scroll position.
		new Sonucal().execute();
	}

	/**
	 * Back opens the Menu activity and finishes this one instead of returning to whatever was
	 * below it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Menu.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Refresh task: reloads the list and scrolls it back to the top.
	 */
	class Yenile extends AsyncTask<Void, Void, Void> {
		boolean hata = false;

		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			// A non-cancelable dialog stops the user from acting on the list while the request is
			// in flight.
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		/**
		 * Runs off the UI thread: builds an AcikGorevlerim call, sends it, and turns each complex
		 * child of the reply into one row object.
		 */
		protected Void doInBackground(Void... inputs) {
			ArrayList<MesajlarDetayAlanlari> image_details = new ArrayList<>();
			MesajlarDetayAlanlari dayAlanlari;
			dayAlanlari = new MesajlarDetayAlanlari();

			String SOAP_ACTION = "http://service.example/" + "AcikGorevlerim";
			// The service URL is the saved NAMESPACE preference with mservice.asmx appended.
			String URL = NAMESPACE + "mservice.asmx";

			SoapObject request = new SoapObject("http://service.example/", "AcikGorevlerim");
			request.addProperty("galan", kullaniciadi);
			// Only son is sent as a paging value.
			request.addProperty("son", son);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// ksoap2 flags used when talking to a .NET ASMX service; implicitTypes leaves type
			// attributes off the request.
			envelope.dotNet = true;

			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(URL);

			try {
				transport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);

					// Reply children that are not SoapObject are skipped, so they add no row.
					if (property instanceof SoapObject) {
						SoapObject element = (SoapObject) property;
						// A non-numeric Sayi throws here; the catch below then fails the load and
						// the rows already shown are kept.
						sayi = Integer.parseInt(element.getProperty("Sayi").toString());
						dayAlanlari = new MesajlarDetayAlanlari();
						dayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.gorevler));
						dayAlanlari.setMsgid(element.getProperty("Refno").toString());

						// Empty reply fields come back as the text anyType{}, so each one is
						// mapped to an empty string rather than shown as-is.
						if (element.getProperty("Galan").toString().equals("anyType{}"))
							dayAlanlari.setTarih("");
						else
							dayAlanlari.setTarih(element.getProperty("Galan").toString());

						if (element.getProperty("Gveren").toString().equals("anyType{}"))
							dayAlanlari.setKimden("");
						else
							dayAlanlari.setKimden(element.getProperty("Gveren").toString());

						if (element.getProperty("Gorev").toString().equals("anyType{}"))
							dayAlanlari.setMesaj("");
						else
							dayAlanlari.setMesaj(element.getProperty("Gorev").toString().trim());

						if (element.getProperty("Kodu").toString().equals("anyType{}"))
							dayAlanlari.setKodu("");
						else
							dayAlanlari.setKodu(element.getProperty("Kodu").toString().trim());

						// Each row gets the same task icon; Refno becomes the row's message id and
						// is passed on to the detail screen.
						image_details.add(dayAlanlari);
					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				// Marks the load as failed; any exception, network or parsing, lands here.
				hata = true;
			}

			// On failure this still stores the rows parsed before the error, but onPostExecute
			// returns before using them.
			GorevListesi.this.image_details = image_details;

			return null;
		}

		/**
		 * Back on the UI thread: shows an error snackbar and stops on failure, otherwise replaces
		 * the adapter and wires the click and paging listeners.
		 */
		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			lv1.setAdapter(new GorevlerAdapter(GorevListesi.this, image_details));
			// Jumps to the first row.
			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();

			// Example: son 50 and 30 rows returned, so 50 > 30 sets loadingMore and no more pages
			// are requested; with exactly 50 rows it stays false.
			if (son > image_details.size()) {
				loadingMore = true;
			}

			// The listeners are only set when rows came back; an empty reply shows a no-open-tasks
			// snackbar instead.
			if (image_details.size() > 0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						MesajlarDetayAlanlari text = (MesajlarDetayAlanlari) lv1.getItemAtPosition(position);

						msgid = text.getMsgid();

						try {
							v.startAnimation(AnimationUtils.loadAnimation(GorevListesi.this, R.anim.fade_out));
							Intent intent = new Intent(GorevListesi.this, GorevDetayi.class);
							intent.putExtra("galan", text.getTarih().toString());
							intent.putExtra("gveren", text.getKimden().toString());
							intent.putExtra("gorev", text.getMesaj().toString());
							intent.putExtra("kodu", text.getKodu().toString());
							intent.putExtra("refno", msgid.toString());
							startActivity(intent);
							// The tapped row's fields go to GorevDetayi as extras, and this
							// activity is finished so it is rebuilt on return.
							finish();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				});

				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// With a threshold of 1 a page loads once the last row is visible and
						// scrolling has stopped.
						int threshold = 1;
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							// While the dialog is still showing a load is running, so no second
							// request is started.
							if (!pd.isShowing()) {
								if (lv1.getLastVisiblePosition() >= count - threshold) {
									if (loadingMore == false) {
										// Both bounds move by one page; only son is sent to the
										// service.
										ilk = ilk + 50;
										son = son + 50;
										new Sonucal().execute();
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (loadingMore) {
							}
						}
					}
				});
			} else {
				// No open tasks were returned.
				SnackBar.make(coordinatorLayout, getString(R.string.acikgorevinizbulunmamaktadir), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Load task used on start and for each page; it does the same request as Yenile but keeps the
	 * list near where the user was.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void> {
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

		protected Void doInBackground(Void... inputs) {
			ArrayList<MesajlarDetayAlanlari> image_details = new ArrayList<>();
			MesajlarDetayAlanlari dayAlanlari;
			dayAlanlari = new MesajlarDetayAlanlari();

			String SOAP_ACTION = "http://service.example/" + "AcikGorevlerim";
			String URL = NAMESPACE + "mservice.asmx";

			SoapObject request = new SoapObject("http://service.example/", "AcikGorevlerim");
			request.addProperty("galan", kullaniciadi);
			request.addProperty("son", son);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(URL);

			try {
				transport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);

					if (property instanceof SoapObject) {
						SoapObject element = (SoapObject) property;
						// Parsing matches Yenile row for row, so the two tasks must be changed
						// together.
						sayi = Integer.parseInt(element.getProperty("Sayi").toString());
						dayAlanlari = new MesajlarDetayAlanlari();
						dayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.gorevler));
						dayAlanlari.setMsgid(element.getProperty("Refno").toString());

						if (element.getProperty("Galan").toString().equals("anyType{}"))
							dayAlanlari.setTarih("");
						else
							dayAlanlari.setTarih(element.getProperty("Galan").toString());

						if (element.getProperty("Gveren").toString().equals("anyType{}"))
							dayAlanlari.setKimden("");
						else
							dayAlanlari.setKimden(element.getProperty("Gveren").toString());

						if (element.getProperty("Gorev").toString().equals("anyType{}"))
							dayAlanlari.setMesaj("");
						else
							dayAlanlari.setMesaj(element.getProperty("Gorev").toString().trim());

						if (element.getProperty("Kodu").toString().equals("anyType{}"))
							dayAlanlari.setKodu("");
						else
							dayAlanlari.setKodu(element.getProperty("Kodu").toString().trim());

						image_details.add(dayAlanlari);
					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				hata = true;
			}

			// Stored for onPostExecute as in Yenile.
			GorevListesi.this.image_details = image_details;

			return null;
		}

		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// The last visible position is taken before the adapter swap and restored after it, so
			// a 50-row list that grows to 100 still shows around row 49.
			int currentPosition = lv1.getLastVisiblePosition();
			lv1.setAdapter(new GorevlerAdapter(GorevListesi.this, image_details));
			lv1.setSelectionFromTop(currentPosition, 0);
			pd.dismiss();

			// A short reply ends paging, as in Yenile.
			if (son > image_details.size()) {
				loadingMore = true;
			}

			if (image_details.size() > 0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						MesajlarDetayAlanlari text = (MesajlarDetayAlanlari) lv1.getItemAtPosition(position);

						msgid = text.getMsgid();

						try {
							v.startAnimation(AnimationUtils.loadAnimation(GorevListesi.this, R.anim.fade_out));
							Intent intent = new Intent(GorevListesi.this, GorevDetayi.class);
							intent.putExtra("galan", text.getTarih().toString());
							intent.putExtra("gveren", text.getKimden().toString());
							intent.putExtra("gorev", text.getMesaj().toString());
							intent.putExtra("kodu", text.getKodu().toString());
							intent.putExtra("refno", msgid.toString());
							startActivity(intent);
							finish();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				});

				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int threshold = 1;
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							// Each page's listener starts another Sonucal, so later pages keep the
							// scroll position.
							if (!pd.isShowing()) {
								if (lv1.getLastVisiblePosition() >= count - threshold) {
									if (loadingMore == false) {
										ilk = ilk + 50;
										son = son + 50;
										new Sonucal().execute();
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (loadingMore) {
							}
						}
					}
				});
			} else {
				// Shown when the reply held no rows.
				SnackBar.make(coordinatorLayout, getString(R.string.acikgorevinizbulunmamaktadir), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Dismisses a dialog left showing, since a dialog still attached when its activity is
	 * destroyed leaks its window.
	 */
	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
