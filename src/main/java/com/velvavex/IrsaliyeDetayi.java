/*
 * Shows one waybill in three tabs (header, line items, totals) by pulling it from a SOAP web
 * service. onCreate reads the service base address and credentials from shared preferences and the
 * waybill number from the intent extras. It then starts two background tasks. DetayYazdirma calls
 * Yazdirma, which fills the header string fields, and then copies them into the edit texts.
 * IrsaliyeKalemleri fetches the line items into kullanilan_malzemeler, binds them to the list, and
 * fetches a larger batch when the user scrolls to the bottom. Back navigation returns to the
 * screen named in the "activity" extra.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Most state lives in fields: the background tasks write the strings and the list, and their
 * onPostExecute methods read them on the UI thread.
 */
public class IrsaliyeDetayi extends AnaMenu {

	/**
	 * Read once in onCreate; NAMESPACE is used as the base address that "mservice.asmx" is
	 * appended to, so it must end where that file name can follow.
	 */
	SharedPreferences preferences;
	String NAMESPACE, KNO, lisans, ekstre;
	TabHost tabhost;
	Context context;
	// faturadetayi
	String fisno, evrakno, kodu, kodu2, firma, tarih, sevktarihi, sevkyeri,
			ok1, ok2, pkodu, aciklama, toptutar, isktutar, aratutar, kdv1,
			kdv1top, kdv2, kdv2top, gentop, activity;
	EditText txtkodu, txtfirma, txttarih, txtevrakno, txtsevktarihi,
			txtsevkyeri, txtok1, txtok2, txtpkodu, txtaciklama, txttoptutar,
			txtisktutar, txtaratutar, txtkdv1, txtkdv1top, txtkdv2, txtkdv2top,
			txtgentop;
	ListView lv1;
 
	/**
	 * son is the row count requested from the service and grows by 50 per extra page; ilk moves in
	 * step with it; sayi receives each row's "Sayi" value.
	 */
	int ilk=1, son=50, sayi=0, siphno=0;
	/**
	 * Replaced by a fresh list after each successful item load; stays null until the first one
	 * succeeds.
	 */
	ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;
	ProgressDialog pd, pd2;
	/**
	 * Set to true once a load returns fewer rows than son asked for, which stops the scroll
	 * listener from requesting more.
	 */
	Boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faturadetayi);
		context = IrsaliyeDetayi.this;
		// Views must be looked up before the tasks start, since their onPostExecute writes into
		// them.
		Kontroller();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");
		ekstre = preferences.getString("cariekstre", "");
		setTitle(getString(R.string.irsaliyedetayi));
		// TAB HOST
		tabhost = (TabHost) findViewById(R.id.tabhost);
		tabhost.setup();
		TabHost.TabSpec tab1 = tabhost.newTabSpec("tag1");
		tab1.setContent(R.id.tab1);
		tab1.setIndicator(getString(R.string.irsaliyedetayi));
		tabhost.addTab(tab1);
		TabHost.TabSpec tab3 = tabhost.newTabSpec("tag2");
		tab3.setContent(R.id.tab2);
		tab3.setIndicator(getString(R.string.irsaliyekalemleri));
		tabhost.addTab(tab3);
		TabHost.TabSpec tab6 = tabhost.newTabSpec("tag3");
		tab6.setContent(R.id.tab3);
		tab6.setIndicator(getString(R.string.irsaliyetutari));
		tabhost.addTab(tab6);
		// Must run before the tasks are started, because both requests send fisno.
		Bundle_ile_alinanlar();
		// With plain execute() the framework runs AsyncTasks one after another, so the header call
		// finishes before the item call starts.
		new DetayYazdirma().execute();
		new IrsaliyeKalemleri().execute();
	}

	/**
	 * Runs on a background thread and makes a blocking SOAP call for the header of waybill fisno.
	 * It returns kodu when parsing gets that far, or null on a network or XML parse failure. If
	 * the response holds no row, kodu keeps its earlier value, which is null on a first load.
	 */
	public String Yazdirma() {
		String metotadi = "IrsaliyeDetayi";
		String SOAP_ACTION = "http://api.vendor.example/" + metotadi;
		String NAMESPACE2 = NAMESPACE + "mservice.asmx";
		String METHOD_NAME = metotadi;
		SoapObject request = new SoapObject("http://api.vendor.example/", METHOD_NAME);
		request.addProperty("fisno", fisno);
		request.addProperty("firmakodu", lisans);
		request.addProperty("kno", KNO);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 encode the request for an ASP.NET style service.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(NAMESPACE2);

		try {
			httpTransport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			// Each child SoapObject is one header row; if several come back, the last one's values
			// are the ones left in the fields.
			for (int i = 0; i < result.getPropertyCount(); i++) {
				Object property = result.getProperty(i);
				if (property instanceof SoapObject) {
					SoapObject ic = (SoapObject) property;
					kodu = ic.getProperty("Kodu").toString();
						// ksoap2 renders an empty element as the text anyType{}, so each such
						// value is turned into an empty string, or into "0"/"0.00" for amounts so
						// they can be parsed as numbers later.
						if (ic.getProperty("Firma").toString()	.equals("anyType{}")) { firma = ""; } 
						else { firma = ic.getProperty("Firma").toString(); }
						if (ic.getProperty("Tarih").toString()	.equals("anyType{}")) { tarih = ""; }	
						else { tarih = ic.getProperty("Tarih").toString(); }
						if (ic.getProperty("Evrakno").toString().equals("anyType{}")) {evrakno = ""; }	
						else { evrakno = ic.getProperty("Evrakno").toString(); }
						// The ship date is also blanked when it equals one fixed date value, not
						// only when empty.
						if (ic.getProperty("Sevktarihi").toString().equals("anyType{}") || ic.getProperty("Sevktarihi").toString().equals("30/12/1899")) { sevktarihi = ""; }	
						else { sevktarihi = ic.getProperty("Sevktarihi").toString();}
						if (ic.getProperty("Sevkyeri").toString().equals("anyType{}")) { sevkyeri = ""; }	
						else { sevkyeri = ic.getProperty("Sevkyeri").toString(); }
						if (ic.getProperty("Ok1").toString().equals("anyType{}")) { ok1 = "";}	
						else { ok1 = ic.getProperty("Ok1").toString(); }
						if (ic.getProperty("Ok2").toString().equals("anyType{}")) { ok2 = ""; }	
						else { ok2 = ic.getProperty("Ok2").toString(); }
						if (ic.getProperty("Pkodu").toString().equals("anyType{}")) { pkodu = ""; }	
						else { pkodu = ic.getProperty("Pkodu").toString(); }
						if (ic.getProperty("Aciklama").toString().equals("anyType{}")) { aciklama = ""; }				
						else { aciklama = ic.getProperty("Aciklama").toString(); }
						if (ic.getProperty("Toptutar").toString().equals("anyType{}")) { toptutar = "0.00"; }	
						else { toptutar = ic.getProperty("Toptutar").toString(); }
						if (ic.getProperty("Isktutar").toString().equals("anyType{}")) { isktutar = "0.00";	}
						else { isktutar = ic.getProperty("Isktutar").toString(); }
						if (ic.getProperty("Aratutar").toString().equals("anyType{}")) { aratutar = "0.00"; }				
						else { aratutar = ic.getProperty("Aratutar").toString(); }
						if (ic.getProperty("Kdv1").toString().equals("anyType{}")) { kdv1 = "0"; }	
						else { kdv1 = ic.getProperty("Kdv1").toString(); }
						if (ic.getProperty("Kdv1top").toString().equals("anyType{}")) { kdv1top = "0.00";	}
						else { kdv1top = ic.getProperty("Kdv1top").toString(); }
						if (ic.getProperty("Kdv2").toString().equals("anyType{}")) { kdv2 = "0"; }
						else { kdv2 = ic.getProperty("Kdv2").toString(); }
						if (ic.getProperty("Kdv2top").toString().equals("anyType{}")) { kdv2top = "0.00"; }
						else { kdv2top = ic.getProperty("Kdv2top").toString(); }
						if (ic.getProperty("Gentop").toString().equals("anyType{}")) { gentop = "0.00"; }
						else { gentop = ic.getProperty("Gentop").toString(); }
				} 
			}
			return kodu;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The intent must carry extras with "fisno", "kodu" and "activity"; the new Bundle created
	 * first is discarded at once.
	 */
	private void Bundle_ile_alinanlar() {
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		fisno = bundle.getString("fisno");
		kodu2 = bundle.getString("kodu");
		activity = bundle.getString("activity");
	}

	private void Kontroller() {
		txtkodu = (EditText) findViewById(R.id.edittext_faturakodu);
		txtfirma = (EditText) findViewById(R.id.edittext_faturafirma);
		txttarih = (EditText) findViewById(R.id.edittext_faturatarih);
		txtevrakno = (EditText) findViewById(R.id.edittext_faturaevrakno);
		txtsevktarihi = (EditText) findViewById(R.id.edittext_faturasevktarihi);
		txtsevkyeri = (EditText) findViewById(R.id.edittext_faturasevkyeri);
		txtok1 = (EditText) findViewById(R.id.edittext_faturaok1);
		txtok2 = (EditText) findViewById(R.id.edittext_faturaok2);
		txtpkodu = (EditText) findViewById(R.id.edittext_faturapkodu);
		txtaciklama = (EditText) findViewById(R.id.edittext_faturaaciklama);
		txttoptutar = (EditText) findViewById(R.id.edittext_faturatoptutar);
		txtisktutar = (EditText) findViewById(R.id.edittext_faturaisktutar);
		txtaratutar = (EditText) findViewById(R.id.edittext_faturaaratutar);
		txtkdv1 = (EditText) findViewById(R.id.edittext_faturafkdv);
		txtkdv1top = (EditText) findViewById(R.id.edittext_faturakdvtop1);
		txtkdv2 = (EditText) findViewById(R.id.edittext_faturakkdv);
		txtkdv2top = (EditText) findViewById(R.id.edittext_faturakdvtop2);
		txtgentop = (EditText) findViewById(R.id.edittext_faturagentop);
		lv1 = (ListView) findViewById(R.id.listview);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.faturalar_menu, menu);
		// The statement menu item is shown only when the "cariekstre" permission is "E".
		if (ekstre.equals("E")) {
			menu.findItem(R.id.cariekstre).setVisible(true);
		} else {
			menu.findItem(R.id.cariekstre).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		// Passes the customer code returned by the service, not the on-screen text, as the "kodu2"
		// extra.
		case R.id.firmabilgisi:
			try {
				intent = new Intent(IrsaliyeDetayi.this, Musteriler2.class);
				intent.putExtra("kodu2", kodu);
				startActivity(intent);
			} catch (Exception e) {
				Log.d("HATA", e.toString());
			}

			break;
		case R.id.cariekstre:
			try {
				// Uses the current contents of the code and company fields, so before the header
				// loads these are whatever the layout holds.
				intent = new Intent(IrsaliyeDetayi.this, CariEkstre.class);
				intent.putExtra("kodu", txtkodu.getText().toString());
				intent.putExtra("firma", txtfirma.getText().toString());
				startActivity(intent);
			} catch (Exception e) {
				Log.d("HATA", e.toString());
			}
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		// The "activity" extra must be a fully qualified class name; the matching screen is
		// reopened with kodu2 and this one is finished, instead of just popping the back stack.
		Class gidilecek_class = null;
		try {
			gidilecek_class = Class.forName(activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(IrsaliyeDetayi.this, gidilecek_class);
		intent.putExtra("kodu2", kodu2.toString());
		startActivity(intent);
		finish();
	}

	private class DetayYazdirma extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... data) {
			return Yazdirma();
		}

		@Override
		protected void onPostExecute(String result) {
			// No header came (a failed call or no such waybill): the amounts below are unset.
			if (result == null) { pd.dismiss(); return; }
			txtkodu.setText(kodu);
			txtfirma.setText(firma);
			txttarih.setText(tarih);
			txtevrakno.setText(evrakno);
			txtsevktarihi.setText(sevktarihi);
			txtsevkyeri.setText(sevkyeri);
			txtok1.setText(ok1);
			txtok2.setText(ok2);
			txtpkodu.setText(pkodu);
			// Amounts may use a decimal comma, so it is turned into a point before parsing. For
			// example "1250,5" becomes 1250.5 and is shown as "1250.50", or with a comma in a
			// locale that formats that way, since String.format uses the default locale.
			txttoptutar.setText(String.format("%.2f",	Double.valueOf(toptutar.toString().replace(",", "."))));
			txtisktutar.setText(String.format("%.2f",	Double.valueOf(isktutar.toString().replace(",", "."))));
			txtaratutar.setText(String.format("%.2f",	Double.valueOf(aratutar.toString().replace(",", "."))));
			txtkdv1.setText(String.format("%.2f",	Double.valueOf(kdv1.toString().replace(",", "."))));
			txtkdv1top.setText(String.format("%.2f",	Double.valueOf(kdv1top.toString().replace(",", "."))));
			txtkdv2.setText(String.format("%.2f",	Double.valueOf(kdv2.toString().replace(",", "."))));
			txtkdv2top.setText(String.format("%.2f",	Double.valueOf(kdv2top.toString().replace(",", "."))));
			txtgentop.setText(String.format("%.2f",	Double.valueOf(gentop.toString().replace(",", "."))));
			txtaciklama.setText(aciklama);
			pd.dismiss();
		}
	}
	
	/**
	 * Loads the waybill's line items; each run asks for rows up to son and rebuilds the whole list
	 * rather than appending.
	 */
	class IrsaliyeKalemleri extends AsyncTask<Void, Void, Void> {
		/**
		 * Set on any failure in doInBackground so onPostExecute can show an error instead of
		 * rebinding the list.
		 */
		boolean hata = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd2 = new ProgressDialog(IrsaliyeDetayi.this.context);
		    pd2.setTitle("");
		    pd2.setMessage(getString(R.string.lutfenbekleyiniz));
		    pd2.setCancelable(false);
		    pd2.setIndeterminate(false);
		    pd2.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<KullanilanMalzemeModel> itemList = new ArrayList<KullanilanMalzemeModel>();
			KullanilanMalzemeModel item;
			String metotadi = "IrsaliyeKalemleriListele";
		    String SOAP_ACTION = "http://api.vendor.example/" + metotadi;
		    String METHOD_NAME = metotadi;
		    String NAMESPACE2 = NAMESPACE + "mservice.asmx";
		    SoapObject request = new SoapObject("http://api.vendor.example/", METHOD_NAME);
		    request.addProperty("son", son);
			request.addProperty("fisno", fisno);
			request.addProperty("firmakodu", lisans);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.getResponse();
				for(int i=0;i<result.getPropertyCount();i++) {
					Object property=result.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject ic=(SoapObject)property;
						// Integer.parseInt throws on a missing or non-numeric value here or in
						// Refno; the catch below turns that into the error path, so one bad row
						// drops the whole batch.
						sayi = Integer.parseInt(ic.getProperty("Sayi").toString());
								item = new KullanilanMalzemeModel();
								item.setRefno(Integer.parseInt(ic.getProperty("Refno").toString()));
								item.setStokkod(ic.getProperty("Stokkod").toString());
								if (ic.getProperty("Cinsi").toString().equals("anyType{}")) { item.setStokadi(""); }	
								else { item.setStokadi(ic.getProperty("Cinsi").toString()); }
								if (ic.getProperty("Miktar").toString().equals("anyType{}")) { item.setCounter("0"); }	
								else { item.setCounter(ic.getProperty("Miktar").toString()); }
								// Defaults are chosen per field: no unit gives "ADET", and no
								// currency gives the lira label.
								if (ic.getProperty("Birim").toString().equals("anyType{}")) { item.setBirim("ADET");	}
								else { item.setBirim(ic.getProperty("Birim").toString()); }
								if (ic.getProperty("Fiyat").toString().equals("anyType{}")) { item.setSatfiyat("0");	}
								else { item.setSatfiyat(ic.getProperty("Fiyat").toString()); }
								if (ic.getProperty("Tutar").toString().equals("anyType{}")) { item.setTutar("0.00");	}
								else { item.setTutar(ic.getProperty("Tutar").toString()); }
								if (ic.getProperty("Pcinsi").toString().equals("anyType{}")) { item.setSatpcns("₺ - " + getString(R.string.turklirasi)); } 
								else { item.setSatpcns(ic.getProperty("Pcinsi").toString()); }
								if (ic.getProperty("Tutartl").toString().equals("anyType{}")) { item.setTutartl("0.00");	}
								else { item.setTutartl(String.format("%.2f",	Double.valueOf(ic.getProperty("Tutartl").toString().replace(",", "."))).toString().replace(".", ",")); }
								if (ic.getProperty("Nettutar").toString().equals("anyType{}")) { item.setNettutar("0.00"); }
								else { item.setNettutar(String.format("%.2f",	Double.valueOf(ic.getProperty("Nettutar").toString().replace(",", "."))).toString().replace(".", ",")); }
								itemList.add(item);							
					} 
				}				
			} catch (Exception e) {
				Log.d("HATAAAAAAAAAAAAAA", e.toString());
				// The rows already shown are kept; onPostExecute reports the error.
				hata = true;
				return null;
			}	
			// Published only after the whole batch parsed, so a failed call leaves the previous
			// list in place.
			kullanilan_malzemeler = itemList;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (hata) {
				pd2.dismiss();
				SnackBar.make(findViewById(R.id.coordinatorLayout), getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// The last visible position is saved before the adapter is replaced and restored
			// afterwards. Without that, loading the next batch would jump the list back to the
			// top.
			int currentPosition = lv1.getLastVisiblePosition();
			lv1.setAdapter(new KullanilanMalzemeAdapter(IrsaliyeDetayi.this, kullanilan_malzemeler));
			lv1.setSelectionFromTop(currentPosition, 0);
			pd2.dismiss();
			// Example: son is 50 and 30 rows arrive, so 50 > 30 and no more pages are requested.
			// If exactly 50 arrive, scrolling to the end asks for 100.
			if(son > kullanilan_malzemeler.size()) { loadingMore = true; }
			if (kullanilan_malzemeler.size() > 0) {
				// A new listener replaces the old one on each successful load; none is set when
				// the list is empty.
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int threshold = 1;
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							// With threshold 1, this fires once the last row is visible and
							// scrolling has stopped, and only while loadingMore is false.
							if (lv1.getLastVisiblePosition() >= count - threshold && !pd.isShowing() && !loadingMore ) {
								ilk = ilk+50;
								son = son+50;
								new IrsaliyeKalemleri().execute();
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						if (((firstVisibleItem + visibleItemCount) == totalItemCount) && loadingMore) {
						}
					}
				});
			}
		}
	}	

	@Override
	protected void onDestroy() {
		// Dialogs still showing when the activity is destroyed are dismissed here, or the window
		// they belong to would leak.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (pd2 != null && pd2.isShowing()) {
			pd2.dismiss();
		}
		super.onDestroy();
	}
}
