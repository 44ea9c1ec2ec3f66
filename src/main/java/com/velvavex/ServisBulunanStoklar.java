/*
 * Shows the stock rows a SOAP service returns for one stock code, loaded in growing pages, and
 * hands the tapped row back to the calling screen as an activity result. onCreate reads the stock
 * code from the launching intent and the service settings from default shared preferences, then
 * starts Sonucal. Sonucal and Yenile send the same BulunanStoklariListele request, turn each
 * returned row into a StokSecimiModel and replace the whole list. Scrolling to the bottom raises
 * son by 50 and runs Sonucal again. A barcode scan from the menu runs DetayYazdirma, which calls
 * StokBakiye to swap in a new stock code and then reloads. All these tasks share pd, son,
 * loadingMore and kullanilan_malzemeler.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ServisBulunanStoklar extends AnaMenu {

	/**
	 * Progress dialog shared by every task here; each task's onPreExecute replaces it with a new
	 * one. The scroll listener reads whether it is showing to tell whether a fetch is still
	 * running.
	 */
	ProgressDialog pd;
	private Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String NAMESPACE, stokkod, stokadi, KNO, birim, afis, lisans, satfiyat,
			satpcns, acikissayisi, tekn, gonderilenstokkod, gonderilenstokadi,
			barkod;
	ListView lv1;
	/**
	 * son is the row count sent with each list request and grows by 50 per page. sayi ends up
	 * holding the Sayi value of the last row parsed.
	 */
	int ilk = 1, son = 50, sayi = 0;
	/**
	 * Set to true once a response holds fewer rows than son, which stops further page loads. Only
	 * pull-to-refresh sets it back to false.
	 */
	Boolean loadingMore = false;
	/**
	 * Rows from the latest successful list response; each response replaces the list rather than
	 * adding to it.
	 */
	ArrayList<StokSecimiModel> kullanilan_malzemeler = null;
	ImageButton imageButton_ekle, imageButton_benim_acik_servislerim,
			imageButton_benim_tum_servislerim, imageButton_tum_servisler,
			imageButton_acik_servisler;
	CoordinatorLayout coordinatorLayout;
	String filtres = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the tasks can build their progress dialogs on this activity.
		context = this;
		setTitle(getString(R.string.bulunanstoklar));
		setContentView(R.layout.menulist);
		Bundle bundle = new Bundle();
		// The extras must carry stokkod, because both list tasks send it. If the activity starts
		// with no extras, bundle is null and the next line throws.
		bundle = getIntent().getExtras();
		stokkod = bundle.getString("stokkod");
		stokadi = bundle.getString("stokadi");

		// start sharedpreferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		editor = preferences.edit();
		// NAMESPACE is used as the base address of the service, with "mservice.asmx" appended to
		// it, so it has to end with a path separator.
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");
		// ---end sharedpreferences
		lv1 = (ListView) findViewById(R.id.listview);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clears the end-of-data flag so that scrolling can load more pages again after
				// the refresh.
				loadingMore = false;
				new Yenile().execute();
				// The swipe spinner is stopped at once, because Yenile shows its own blocking
				// progress dialog while it works.
				yenile.setRefreshing(false);

			}
		});
		// First load, which asks for son = 50 rows.
		new Sonucal().execute();

	}

	/**
	 * Reloads the list for pull-to-refresh. The request keeps the current son, so after two page
	 * loads a refresh still asks for 150 rows, and the list jumps back to the top.
	 */
	class Yenile extends AsyncTask<Void, Void, Void> {
		boolean hata = false;
		// çalışmaya başladığında
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot leave the screen in a half-loaded state while the
			// request runs.
			pd = new ProgressDialog(ServisBulunanStoklar.this.context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		// çalışıyorken
		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<StokSecimiModel> sonuc = new ArrayList<StokSecimiModel>();
			StokSecimiModel model = new StokSecimiModel();
			final String SOAP_ACTION = "http://service.example/"
					+ "BulunanStoklariListele";
			String URL = NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject(
					"http://service.example/", "BulunanStoklariListele");
			// Only son is sent, never ilk, so the service is asked for the first son rows each
			// time.
			request.addProperty("son", son);
			request.addProperty("stokkod", stokkod);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet switches ksoap2 to .NET-style encoding for the ASMX endpoint, and
			// implicitTypes leaves xsi type attributes out of the request.
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.getResponse();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					final Object parse = result.getProperty(i);
					if (parse instanceof SoapObject) {
						SoapObject master = (SoapObject) parse;
						sayi = Integer.parseInt(master.getProperty("Sayi")
								.toString());

						StokSecimiModel temp = new StokSecimiModel();
						temp.setStokkod(master.getProperty("Stokkod")
								.toString());
						// ksoap2 renders an empty or nil element as the text "anyType{}", so each
						// field is checked for it and given a default: empty name, balance "0",
						// unit "ADET", price "0", rate "1", VAT "18", empty warehouse code.
						if (master.getProperty("Stokadi").toString()
								.equals("anyType{}")) {
							temp.setStokadi("");
						} else {
							temp.setStokadi(master.getProperty("Stokadi")
									.toString());
						}

						if (master.getProperty("Bakiye").toString()
								.equals("anyType{}")) {
							temp.setCounter("0");
						} else {
							temp.setCounter(master.getProperty("Bakiye")
									.toString());
						}

						if (master.getProperty("Birim").toString()
								.equals("anyType{}")) {
							temp.setBirim("ADET");
						} else {
							temp.setBirim(master.getProperty("Birim").toString());
						}

						if (master.getProperty("Satfiyat").toString()
								.equals("anyType{}")) {
							temp.setSatfiyat("0");
						} else {
							temp.setSatfiyat(master.getProperty("Satfiyat")
									.toString());
						}

						// Maps the currency letter to a symbol plus a localized name: D dollar, E
						// euro, S sterling, L or empty lira. A letter outside these four leaves
						// satpcns unset on the row.
						if (master.getProperty("Satpcns").toString()
								.equals("anyType{}")) {
							temp.setSatpcns("₺ - " + getString(R.string.turklirasi));
						} else {
							if (master.getProperty("Satpcns").toString()
									.equals("D")) {
								temp.setSatpcns("$ - " + getString(R.string.dolar));
							}
							if (master.getProperty("Satpcns").toString()
									.equals("E")) {
								temp.setSatpcns("€ - " + getString(R.string.euro));
							}
							if (master.getProperty("Satpcns").toString()
									.equals("S")) {
								temp.setSatpcns("£ - " + getString(R.string.sterlin));
							}
							if (master.getProperty("Satpcns").toString()
									.equals("L")) {
								temp.setSatpcns("₺ - " + getString(R.string.turklirasi));
							}
						}

						if (master.getProperty("Dovkur").toString()
								.equals("anyType{}")) {
							temp.setKur("1");
						} else {
							temp.setKur(master.getProperty("Dovkur").toString());
						}
						if (master.getProperty("Kdv").toString()
								.equals("anyType{}")) {
							temp.setKdv("18");
						} else {
							temp.setKdv(master.getProperty("Kdv").toString());
						}
						if (master.getProperty("Depokod").toString()
								.equals("anyType{}")) {
							temp.setDepokod("");
						} else {
							temp.setDepokod(master.getProperty("Depokod")
									.toString());
						}
						sonuc.add(temp);

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure, including a Sayi that is not a number, flags an error. The list
				// keeps its old rows because kullanilan_malzemeler is not replaced.
				hata = true;
				return null;
			}
			// Assigned on the worker thread and read in onPostExecute, which runs on the UI thread
			// after this method returns.
			kullanilan_malzemeler = sonuc;
			return null;
		}

		// çalıştıktan sonra
		@Override
		protected void onPostExecute(Void result) {
			// On error only the dialog is closed and a message is shown; the adapter and listeners
			// from the last good load stay in place.
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}

			lv1.setAdapter(new StokSecimiAdapter(ServisBulunanStoklar.this,
					kullanilan_malzemeler));
			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();
			// Fewer rows than requested means the service has no more, so paging stops. With son =
			// 100 and 73 rows returned, loadingMore becomes true. Until a pull-to-refresh sets it
			// back to false, no later scroll asks for more.
			if (son > kullanilan_malzemeler.size()) {
				loadingMore = true;
			}

			// The click and scroll listeners are set only when rows came back. An empty result
			// shows "no records" and keeps any listeners from an earlier load.
			if (kullanilan_malzemeler.size() > 0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						StokSecimiModel dataModel = null;
						dataModel = (StokSecimiModel) lv1
								.getItemAtPosition(position);
						try {

							v.startAnimation(AnimationUtils.loadAnimation(
									ServisBulunanStoklar.this, R.anim.fade_out));

							// The intent only carries the result back, since it is passed to
							// setResult and never started. The caller receives resultCode 1 with
							// the row's code, name, unit, price, currency, rate, VAT and
							// warehouse.
							Intent intent = new Intent(ServisBulunanStoklar.this,
									ServisBulunanStoklar.class);
							intent.putExtra("STOK_KODU",
									dataModel.getStokkod());
							intent.putExtra("STOK_ADI",
									dataModel.getStokadi());
							intent.putExtra("BIRIM",
                                    dataModel.getBirim());
							intent.putExtra("SATFIYAT",
									dataModel.getSatfiyat());
							intent.putExtra("SATPCNS",
									dataModel.getSatpcns());
							intent.putExtra("KUR",
									dataModel.getKur());
							intent.putExtra("KDV",
									dataModel.getKdv());
							intent.putExtra("DEPOKOD",
									dataModel.getDepokod());


							setResult(1, intent);
							// Closes this screen, so the result set just above is delivered to the
							// activity that started it.
							onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// sonuna geldiği zaman aşağı yukarı kaydırırken yeni sayfa
				// oluşturup listeye ekleme
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					// kaydırma
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// With 50 rows, count is 50 and a next page is asked for once the last
						// visible position reaches 49.
						int threshold = 1;
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							// A showing dialog means a fetch is still in flight, so this guard
							// keeps a second request from starting on top of it.
							if (pd.isShowing() == false) {
								if (lv1.getLastVisiblePosition() >= count
										- threshold) {
									if (loadingMore == false) {

										// ilk is raised along with son but is not sent in the
										// request; only son changes what the service is asked for.
										ilk = ilk + 50;
										son = son + 50;

										new Sonucal().execute();
									}
								}
							}
						}

					}

					// kaydırma bitince
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (loadingMore) {
							}
						}
					}
				});
			} else {
				SnackBar
						.make(coordinatorLayout,
								getString(R.string.kayitbulunamadi),
								0).show();
			}

		}

	}

	/**
	 * Runs the first load, the scroll page loads and the reload after a barcode scan. It differs
	 * from Yenile only in keeping the scroll position after it replaces the adapter.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void> {
		boolean hata = false;
		// çalışmaya başladığında
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ServisBulunanStoklar.this.context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		// çalışıyorken
		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<StokSecimiModel> sonuc = new ArrayList<StokSecimiModel>();
			StokSecimiModel model = new StokSecimiModel();
			final String SOAP_ACTION = "http://service.example/"
					+ "BulunanStoklariListele";
			String URL = NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject(
					"http://service.example/", "BulunanStoklariListele");
			request.addProperty("son", son);
			request.addProperty("stokkod", stokkod);
			request.addProperty("firmakodu", lisans);
			request.addProperty("kno", KNO);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.getResponse();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					final Object parse = result.getProperty(i);
					if (parse instanceof SoapObject) {
						SoapObject master = (SoapObject) parse;
						sayi = Integer.parseInt(master.getProperty("Sayi")
								.toString());

						StokSecimiModel temp = new StokSecimiModel();
						temp.setStokkod(master.getProperty("Stokkod")
								.toString());
						if (master.getProperty("Stokadi").toString()
								.equals("anyType{}")) {
							temp.setStokadi("");
						} else {
							temp.setStokadi(master.getProperty("Stokadi")
									.toString());
						}

						if (master.getProperty("Bakiye").toString()
								.equals("anyType{}")) {
							temp.setCounter("0");
						} else {
							temp.setCounter(master.getProperty("Bakiye")
									.toString());
						}

						if (master.getProperty("Birim").toString()
								.equals("anyType{}")) {
							temp.setBirim("ADET");
						} else {
							temp.setBirim(master.getProperty("Birim").toString());
						}

						if (master.getProperty("Satfiyat").toString()
								.equals("anyType{}")) {
							temp.setSatfiyat("0");
						} else {
							temp.setSatfiyat(master.getProperty("Satfiyat")
									.toString());
						}

						if (master.getProperty("Satpcns").toString()
								.equals("anyType{}")) {
							temp.setSatpcns("₺ - " + getString(R.string.turklirasi));
						} else {
							if (master.getProperty("Satpcns").toString()
									.equals("D")) {
								temp.setSatpcns("$ - " + getString(R.string.dolar));
							}
							if (master.getProperty("Satpcns").toString()
									.equals("E")) {
								temp.setSatpcns("€ - " + getString(R.string.euro));
							}
							if (master.getProperty("Satpcns").toString()
									.equals("S")) {
								temp.setSatpcns("£ - " + getString(R.string.sterlin));
							}
							if (master.getProperty("Satpcns").toString()
									.equals("L")) {
								temp.setSatpcns("₺ - " + getString(R.string.turklirasi));
							}
						}

						if (master.getProperty("Dovkur").toString()
								.equals("anyType{}")) {
							temp.setKur("1");
						} else {
							temp.setKur(master.getProperty("Dovkur").toString());
						}
						if (master.getProperty("Kdv").toString()
								.equals("anyType{}")) {
							temp.setKdv("18");
						} else {
							temp.setKdv(master.getProperty("Kdv").toString());
						}
						if (master.getProperty("Depokod").toString()
								.equals("anyType{}")) {
							temp.setDepokod("");
						} else {
							temp.setDepokod(master.getProperty("Depokod")
									.toString());
						}

						sonuc.add(temp);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				hata = true;
				return null;
			}
			kullanilan_malzemeler = sonuc;
			return null;
		}

		// çalıştıktan sonra
		@Override
		protected void onPostExecute(Void result) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// Read before the adapter is replaced, because a new adapter resets the list to the
			// top. If the last visible row was 49, the reloaded list opens with row 49 at its top
			// edge.
			int currentPosition = lv1.getLastVisiblePosition();

			lv1.setAdapter(new StokSecimiAdapter(ServisBulunanStoklar.this,
					kullanilan_malzemeler));
			lv1.setSelectionFromTop(currentPosition, 0);
			pd.dismiss();
			// Each response replaces the whole list, so comparing its size with son tells whether
			// the service had rows left to give.
			if (son > kullanilan_malzemeler.size()) {
				loadingMore = true;
			}

			if (kullanilan_malzemeler.size() > 0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						StokSecimiModel dataModel = null;
						dataModel = (StokSecimiModel) lv1
								.getItemAtPosition(position);
						try {

							v.startAnimation(AnimationUtils.loadAnimation(
									ServisBulunanStoklar.this, R.anim.fade_out));

							Intent intent = new Intent(ServisBulunanStoklar.this,
									ServisBulunanStoklar.class);
							intent.putExtra("STOK_KODU",
									dataModel.getStokkod());
							intent.putExtra("STOK_ADI",
									dataModel.getStokadi());
							intent.putExtra("BIRIM",
									dataModel.getBirim());
							intent.putExtra("SATFIYAT",
									dataModel.getSatfiyat());
							intent.putExtra("SATPCNS",
									dataModel.getSatpcns());
							intent.putExtra("KUR",
									dataModel.getKur());
							intent.putExtra("KDV",
									dataModel.getKdv());
							intent.putExtra("DEPOKOD",
									dataModel.getDepokod());
							setResult(1, intent);
							onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// sonuna geldiği zaman aşağı yukarı kaydırırken yeni sayfa
				// oluşturup listeye ekleme
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					// kaydırma
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						int threshold = 1;
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							if (pd.isShowing() == false) {
								if (lv1.getLastVisiblePosition() >= count
										- threshold) {
									if (loadingMore == false) {

										ilk = ilk + 50;
										son = son + 50;

										new Sonucal().execute();
									}
								}
							}
						}

					}

					// kaydırma bitince
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (loadingMore) {
							}
						}
					}
				});
			} else {
				SnackBar
						.make(coordinatorLayout,
								getString(R.string.kayitbulunamadi),
								0).show();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.bulunanstoklar_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Request code 0 ties the scanner's answer to the check in onActivityResult.
		if (id == R.id.stokbarkodokut) {
			Intent intent = new Intent(this, BarcodeScanner.class);

			try {

				startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Runs on DetayYazdirma's worker thread. It asks StokBakiye which stock code matches the
	 * scanned barcode, across all warehouses because depokod is sent empty, and stores that code
	 * in stokkod.
	 */
	public String Yazdirma() {

		final String SOAP_ACTION = "http://service.example/"
				+ "StokBakiye";
		String URL = NAMESPACE + "mservice.asmx";
		SoapObject request = new SoapObject("http://service.example/",
				"StokBakiye");
		request.addProperty("stbarkod", barkod);
		request.addProperty("depokod", "");
		request.addProperty("firmakodu", lisans);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				final Object parse = result.getProperty(i);
				if (parse instanceof SoapObject) {
					SoapObject master = (SoapObject) parse;
					// If more than one item comes back, each overwrites stokkod, so the last one
					// wins. If none comes back, stokkod keeps its old value.
					stokkod = master.getProperty("Stokkod").toString();

				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// On a network or parse error, stokkod is left as it was and null is returned.
			return null;

		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
			return null;
		}

		return stokkod;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CommonStatusCodes.SUCCESS is the code the scanner is expected to return when a barcode
		// was read; a cancelled scan does nothing here.
		if (requestCode == 0) {
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					Barcode barcode = data.getParcelableExtra("barcode");
					// Stored in a field because Yazdirma reads barkod rather than taking it as a
					// parameter.
					barkod = barcode.displayValue;
					new DetayYazdirma().execute();
				}
			}
		}
	}

	/**
	 * Looks up the scanned barcode, then reloads the list for the stock code it found.
	 */
	private class DetayYazdirma extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ServisBulunanStoklar.this.context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Yazdirma();
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// The result is ignored. The reload uses whatever stokkod holds now, the new code on
			// success or the old one after a failure, and son keeps its current page size.
			new Sonucal().execute();

		}
	}

	@Override
	protected void onDestroy() {
		// Closes any dialog still showing, so that it does not outlive the activity window it was
		// built on.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
