/*
 * Shows one order's header, line items and totals in three tabs, loading them from a SOAP web
 * service. onCreate binds the views, reads connection settings from shared preferences and the
 * order number from the intent extras, then starts two background tasks. DetayYazdirma calls
 * Yazdirma, which stores the header and totals in string fields; its onPostExecute copies those
 * fields into the EditTexts. SiparisKalemleri fetches up to son rows into kullanilan_malzemeler
 * and binds them to the list, and scrolling to the end raises son by 50 and fetches again. The
 * options menu and back key open other activities, passing kodu and sipno forward.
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

public class SiparisKaydiOlanFirmalarSiparisDetayi extends AnaMenu {

	String NAMESPACE , KNO,lisans,sipno,evrakno,tarih,termintar,sevktarihi,teslimtarihi,sevkyeri,odemesekli,sipveren,sipalan,isktutar ;
	String aratutar,toptutar,kdv1,kdv1top,kdv2, kdv2top, gentop, firma,kodu,siparisyolu,activity;
	EditText sipmfirma,sipmkodu,sipmevrakno,sipmtarih,sipmsipno,sipmtermintar,sipmsevkyeri,sipmsevktarihi,sipmteslimtarihi,sipmodemesekli,sipmsipveren;
	EditText sipmsipalan,sipmisktutar,sipmaratutar,sipmtoptutar,sipmfkdv,sipmkdvtop1,sipmkkdv,sipmkdvtop2,sipmgentop;
	SharedPreferences preferences;
	TabHost tabhost;
	ListView lv1;
	/**
	 * ilk and son both step by 50 per extra page; only son goes into the item request, as the row
	 * count to return.
	 */
	int ilk = 1;
	int son = 50;
	/**
	 * Overwritten with the Sayi value of each item row, so after a fetch it holds the last row's
	 * value.
	 */
	int sayi=0;
	int siphno=0;
	Context context;
	ProgressDialog pd,pd2;
	/**
	 * Turns true once a fetch returns fewer rows than son, and from then on the scroll listener
	 * stops requesting more pages.
	 */
	Boolean loadingMore = false;
	/**
	 * Replaced as a whole list by each item fetch, not appended to, and read by onPostExecute to
	 * build the adapter.
	 */
	ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.siparisdetayi);
		context=this;
		// Must run after setContentView so findViewById finds the views, and before
		// Bundle_ile_alinanlar, which writes into sipmkodu.
		Kontroller();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// This NAMESPACE value is used as the base of the service URL, not as the SOAP namespace;
		// the requests use a fixed namespace string instead.
		NAMESPACE=preferences.getString("NAMESPACE", "");
		KNO=preferences.getString("KNO", "");
		lisans=preferences.getString("lisans", "");
		siparisyolu = preferences.getString("siparisyolu", "");
		
		setTitle(getString(R.string.siparisdetayi));
		tabhost = (TabHost) findViewById(R.id.tabhost);
		// Create Tabs, setup() should be called BEFORE adding tabs.
		tabhost.setup();
		TabHost.TabSpec tab1 = tabhost.newTabSpec("tag1");
		tab1.setContent(R.id.tab1);
		// set the text in the tabs
		tab1.setIndicator(getString(R.string.siparisdetayi));
		tabhost.addTab(tab1);
		// same as the first tab
		TabHost.TabSpec tab2 = tabhost.newTabSpec("tag2");
		tab2.setContent(R.id.tab2);
		// set the text in tabs
		tab2.setIndicator(getString(R.string.sipariskalemleri));
		tabhost.addTab(tab2);
		// same as the above two tabs
		TabHost.TabSpec tab3 = tabhost.newTabSpec("tag3");
		tab3.setContent(R.id.tab3);
		// set the text in tabs
		tab3.setIndicator(getString(R.string.siparistutari));
		tabhost.addTab(tab3);
		
		// Sets sipno, which both requests send, so it must run before the tasks are started.
		Bundle_ile_alinanlar();
		
		// The two tasks run independently; each shows and dismisses its own progress dialog (pd
		// and pd2).
		new DetayYazdirma().execute();   
		new SiparisKalemleri().execute();
	}

	/**
	 * Makes a blocking SOAP call, so it must only be called off the main thread, as DetayYazdirma
	 * does. It fills the header and total fields from each SoapObject child of the response, so
	 * with several children the last one wins. It returns kodu on success and null when an
	 * IOException or XmlPullParserException is caught.
	 */
	public String Yazdirma() 
	{
		String SOAP_ACTION = "http://ws.example/" + "SiparisDetayi";
		String METHOD_NAME = "SiparisDetayi";
		String NAMESPACE = "http://ws.example/";
		// The URL is the preference value followed by mservice.asmx; the local NAMESPACE declared
		// above shadows the field, so this.NAMESPACE is needed here.
		String URL=this.NAMESPACE+"mservice.asmx";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("sipno", sipno);
		request.addProperty("firmakodu", lisans);
		request.addProperty("kno", KNO);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// dotNet makes ksoap2 serialize the request the way an ASP.NET asmx service expects, and
		// implicitTypes leaves out xsi:type attributes.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();
			for (int i = 0; i < response.getPropertyCount(); i++) 
			{
				Object property = response.getProperty(i);
				if (property instanceof SoapObject) 
				{
					SoapObject category = (SoapObject) property;

					kodu = category.getProperty("Kodu").toString();
					// ksoap2 renders an empty element as the text anyType{}, so each field is
					// blanked in that case instead of showing that text.
					if(category.getProperty("Firma").toString().equals("anyType{}"))
						firma = "";
					else
						firma = category.getProperty("Firma").toString();
					if(category.getProperty("Evrakno").toString().equals("anyType{}"))
						evrakno = "";
					else
						evrakno = category.getProperty("Evrakno").toString();
					if(category.getProperty("Tarih").toString().equals("anyType{}"))
						tarih = "";
					else
						tarih = category.getProperty("Tarih").toString();
					// The three date fields are also blanked when the server returns the fixed
					// date string compared here, so that value never reaches the screen.
					if(category.getProperty("Termintar").toString().equals("anyType{}") || category.getProperty("Termintar").toString().equals("30/12/1899"))
						termintar = "";
					else
						termintar = category.getProperty("Termintar").toString();
					if(category.getProperty("Sevktar").toString().equals("anyType{}") || category.getProperty("Sevktar").toString().equals("30/12/1899"))
						sevktarihi = "";
					else
						sevktarihi = category.getProperty("Sevktar").toString();
					if(category.getProperty("Teslimtar").toString().equals("anyType{}") || category.getProperty("Teslimtar").toString().equals("30/12/1899"))
						teslimtarihi = "";
					else
						teslimtarihi = category.getProperty("Teslimtar").toString();
					if(category.getProperty("Sevkyeri").toString().equals("anyType{}"))
						sevkyeri = "";
					else
						sevkyeri = category.getProperty("Sevkyeri").toString();
					if(category.getProperty("Odemesekli").toString().equals("anyType{}"))
						odemesekli = "";
					else
						odemesekli = category.getProperty("Odemesekli").toString();
					if(category.getProperty("Sipveren").toString().equals("anyType{}"))
						sipveren = "";
					else
						sipveren = category.getProperty("Sipveren").toString();
					if(category.getProperty("Sipalan").toString().equals("anyType{}"))
						sipalan = "";
					else
						sipalan = category.getProperty("Sipalan").toString();
					if(category.getProperty("Toptutar").toString().equals("anyType{}"))
						toptutar = "";
					else
						toptutar = category.getProperty("Toptutar").toString();
					if(category.getProperty("Isktutar").toString().equals("anyType{}"))
						isktutar = "";
					else
						isktutar = category.getProperty("Isktutar").toString();
					if(category.getProperty("Aratutar").toString().equals("anyType{}"))
						aratutar = "";
					else
						aratutar = category.getProperty("Aratutar").toString();
					if(category.getProperty("Kdv1").toString().equals("anyType{}"))
						kdv1 = "";
					else
						kdv1 = category.getProperty("Kdv1").toString();
					if(category.getProperty("Kdv1top").toString().equals("anyType{}"))
						kdv1top = "";
					else
						kdv1top = category.getProperty("Kdv1top").toString();
					if(category.getProperty("Kdv2").toString().equals("anyType{}"))
						kdv2 = "";
					else
						kdv2 = category.getProperty("Kdv2").toString();
					if(category.getProperty("Kdv2top").toString().equals("anyType{}"))
						kdv2top = "";
					else
						kdv2top = category.getProperty("Kdv2top").toString();
					if(category.getProperty("Gentop").toString().equals("anyType{}"))
						gentop = "";
					else
						gentop = category.getProperty("Gentop").toString();
					
				}
			}
			// kodu is only set inside the loop, so if the response has no SoapObject child it
			// keeps its previous value, which is null on the first load, and onPostExecute then
			// takes the error branch.
			return kodu;
		} 
		catch (IOException e) { 
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs Yazdirma in the background and then shows the stored fields on the main thread; the
	 * result string only tells success from failure.
	 */
	private class DetayYazdirma extends AsyncTask<String,Integer,String>
	{  

		@Override 
		protected void onPreExecute() 
		{
			// The dialog cannot be cancelled by the user, so it stays up until one of the two
			// dismiss calls in onPostExecute runs.
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);

			pd.show(); 

		}

		@Override
		protected String doInBackground(String... sorgu) 
		{
			return Yazdirma();

		}

		@Override
		protected void onPostExecute(String result)
		{
				// A null result means the call failed; the dialog is closed and a snackbar with
				// the error text is shown, and the fields keep their old text.
				if (result == null) {
					pd.dismiss();
					SnackBar.make(findViewById(R.id.coordinatorLayout), getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
					return;
				}
		
				sipmkodu.setText(kodu);
				sipmfirma.setText(firma);   
				sipmevrakno.setText(evrakno);
				sipmtarih.setText(tarih);
				sipmtermintar.setText(termintar);
				sipmsevktarihi.setText(sevktarihi);
				sipmteslimtarihi.setText(teslimtarihi);
				sipmsevkyeri.setText(sevkyeri);
				sipmodemesekli.setText(odemesekli);
				sipmsipveren.setText(sipveren);
				sipmsipalan.setText(sipalan);
				
				// Amount fields are passed through tutarBicimle so they appear with two decimals,
				// while the text fields above are shown as received.
				sipmtoptutar.setText(tutarBicimle(toptutar));
				sipmisktutar.setText(tutarBicimle(isktutar));
				sipmaratutar.setText(tutarBicimle(aratutar));
				sipmfkdv.setText(tutarBicimle(kdv1));
				sipmkdvtop1.setText(tutarBicimle(kdv1top));
				sipmkkdv.setText(tutarBicimle(kdv2));
				sipmkdvtop2.setText(tutarBicimle(kdv2top));
				sipmgentop.setText(tutarBicimle(gentop));

				pd.dismiss(); 
		}
	}

	/**
	 * Expects a non-null string. An empty string stays empty; otherwise commas become dots, the
	 * value is parsed as a double and printed with two decimals in the default locale. For example
	 * "1234,5" becomes 1234.5 and prints as 1234.50, or 1234,50 where the locale uses a decimal
	 * comma. Text that is not a number throws NumberFormatException.
	 */
	private String tutarBicimle(String deger)
	{
		if (deger.length() == 0)
			return "";
		return String.format("%.2f", Double.valueOf(deger.replace(",", ".")));
	}

	/**
	 * Reads the order number, the code to show at once and the name of the activity to return to
	 * from the intent extras; the new Bundle is replaced right away by getExtras().
	 */
	private void Bundle_ile_alinanlar() 
	{
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();

		sipno = bundle.getString("sipno"); 
		// The code extra is shown at once, and the detail response later overwrites it with the
		// server's Kodu.
		sipmkodu.setText(bundle.getString("kodu")); 

		// Holds a fully qualified class name that onBackPressed passes to Class.forName.
		activity = bundle.getString("activity"); 
	}

	/**
	 * Binds each EditText field and the item list once, so later code can set their text without
	 * looking them up again.
	 */
	private void Kontroller() 
	{

		sipmkodu=(EditText)findViewById(R.id.edittext_sipmkodu);
		sipmfirma=(EditText)findViewById(R.id.edittext_sipmfirma);
		sipmevrakno=(EditText)findViewById(R.id.edittext_sipmevrakno);

		sipmtarih=(EditText)findViewById(R.id.edittext_sipmtarih);
		sipmsipno=(EditText)findViewById(R.id.edittext_sipmsipno);
		sipmtermintar=(EditText)findViewById(R.id.edittext_sipmtermintar);

		sipmsevkyeri=(EditText)findViewById(R.id.edittext_sipmsevkyeri);
		sipmsevktarihi=(EditText)findViewById(R.id.edittext_sipmsevktarihi);
		sipmteslimtarihi=(EditText)findViewById(R.id.edittext_sipmteslimtarihi);

		sipmodemesekli=(EditText)findViewById(R.id.edittext_sipmodemesekli);
		sipmsipveren=(EditText)findViewById(R.id.edittext_sipmsipveren);
		sipmsipalan=(EditText)findViewById(R.id.edittext_sipmsipalan);

		sipmtoptutar=(EditText)findViewById(R.id.edittext_sipmtoptutar);
		sipmisktutar=(EditText)findViewById(R.id.edittext_sipmisktutar);
		sipmaratutar=(EditText)findViewById(R.id.edittext_sipmaratutar);

		sipmfkdv=(EditText)findViewById(R.id.edittext_sipmfkdv);
		sipmkdvtop1=(EditText)findViewById(R.id.edittext_sipmkdvtop1);
		sipmkkdv=(EditText)findViewById(R.id.edittext_sipmkkdv);

		sipmkdvtop2=(EditText)findViewById(R.id.edittext_sipmkdvtop2);
		sipmgentop=(EditText)findViewById(R.id.edittext_sipmgentop);
		lv1 = (ListView) findViewById(R.id.listview);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alinansiparisler_menu, menu);
        // The print item is hidden only when the stored path is exactly anyType{}; the empty
        // default from preferences still shows it.
        if(!siparisyolu.equals("anyType{}"))
      	  menu.findItem(R.id.alinansiparisyazdir).setVisible(true);
        else
      	  menu.findItem(R.id.alinansiparisyazdir).setVisible(false);
        return true;
      }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		switch (item.getItemId()) 
		{
		// Passes the code and document number as currently shown, so if the detail load has not
		// finished yet, these are the values taken from the intent.
		case R.id.alinansiparisyazdir:
			try {
				Intent i = new Intent(this, SiparisYazdir.class);
				i.putExtra("kodu",sipmkodu.getText().toString());
				i.putExtra("sipno",sipno);
				i.putExtra("evrakno",sipmevrakno.getText().toString());
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;   
		// Uses the kodu field set by Yazdirma, not the text in sipmkodu.
		case R.id.firmabilgisi:
			try {
				Intent i = new Intent(this, Musteriler2.class);
				i.putExtra("kodu2",kodu);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Returns true for every item, so the menu event counts as handled even for ids not listed
		// in the switch.
		return true;
	}

	/**
	 * Starts the activity named by the activity extra with kodu2 set to the loaded code, then
	 * finishes this one instead of relying on the back stack.
	 */
	@Override
	public void onBackPressed() {

		Class ourClass;
		try {
			ourClass = Class.forName(activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ourClass = null;
		}
		Intent i = new Intent(this, ourClass);
		i.putExtra("kodu2",kodu);
		startActivity(i);
		finish();
	}
	/**
	 * Fetches the order's line items and binds them to lv1. Each run asks for the first son rows
	 * and replaces the whole list, so later pages are re-fetched together with earlier rows rather
	 * than appended.
	 */
	class SiparisKalemleri extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd2 = new ProgressDialog(context);
			pd2.setTitle("");
			pd2.setMessage(getString(R.string.lutfenbekleyiniz));
			pd2.setCancelable(false);
			pd2.setIndeterminate(false);

			pd2.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<KullanilanMalzemeModel> talepler = new ArrayList<KullanilanMalzemeModel>();
			KullanilanMalzemeModel talep = new KullanilanMalzemeModel();
			String SOAP_ACTION = "http://ws.example/" +"SiparisKalemleriListele";
			String METHOD_NAME = "SiparisKalemleriListele";
			String NAMESPACE = "http://ws.example/";
			String URL=SiparisKaydiOlanFirmalarSiparisDetayi.this.NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// son is sent as the number of rows wanted, together with the order number and the
			// licence code read from preferences.
			request.addProperty("son", son);
			request.addProperty("sipno", sipno);
			request.addProperty("firmakodu", lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			try 
			{
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				for (int i = 0; i < response.getPropertyCount(); i++) 
				{
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) 
					{
						SoapObject category = (SoapObject) property;
						sayi=Integer.parseInt(category.getProperty("Sayi").toString());
						KullanilanMalzemeModel talepinceleme1 = new KullanilanMalzemeModel();
						// Siphno is parsed as an int; a non-numeric value throws, which the catch
						// below handles, and parsing stops at that row.
						talepinceleme1.setRefno(Integer.parseInt(category.getProperty("Siphno").toString()));  
						talepinceleme1.setStokkod(category.getProperty("Stokkod").toString());
						if(category.getProperty("Cinsi").toString().equals("anyType{}"))
							talepinceleme1.setStokadi("");
						else
							talepinceleme1.setStokadi(category.getProperty("Cinsi").toString());
						// Empty elements get defaults instead of anyType{}: quantity 0, unit ADET,
						// price 0, amount 0.00, a Turkish lira label for currency and rate 1.
						if(category.getProperty("Miktar").toString().equals("anyType{}"))
							talepinceleme1.setCounter("0");
						else
							talepinceleme1.setCounter(category.getProperty("Miktar").toString());
						if(category.getProperty("Birim").toString().equals("anyType{}"))
							talepinceleme1.setBirim("ADET");
						else
							talepinceleme1.setBirim(category.getProperty("Birim").toString());
						if(category.getProperty("Fiyat").toString().equals("anyType{}"))
							talepinceleme1.setSatfiyat("0");
						else
							talepinceleme1.setSatfiyat(category.getProperty("Fiyat").toString());
						if(category.getProperty("Tutar").toString().equals("anyType{}"))
							talepinceleme1.setTutar("0.00");
						else
							talepinceleme1.setTutar(category.getProperty("Tutar").toString());
						if(category.getProperty("Pcinsi").toString().equals("anyType{}"))
							talepinceleme1.setSatpcns("\u20ba - "+getString(R.string.turklirasi));
						else
							talepinceleme1.setSatpcns(category.getProperty("Pcinsi").toString());
						if(category.getProperty("Kurbilgisi").toString().equals("anyType{}"))
							talepinceleme1.setKur("1");
						else
							talepinceleme1.setKur(category.getProperty("Kurbilgisi").toString());					
						// Tutartl and Nettutar are shown with a decimal comma: comma to dot,
						// parse, format to two decimals, then dot back to comma. For example
						// "12,5" becomes 12.5, then "12.50", then "12,50". Under a decimal-comma
						// locale the formatted text has no dot, so the last replace changes
						// nothing.
						if(category.getProperty("Tutartl").toString().equals("anyType{}"))
							talepinceleme1.setTutartl("0.00");
						else
							talepinceleme1.setTutartl(String.format("%.2f", 
									Double.valueOf(category.getProperty("Tutartl").toString().replace(",", ".").toString())).toString().replace(".", ","));
						if(category.getProperty("Nettutar").toString().equals("anyType{}"))
							talepinceleme1.setNettutar("0.00");
						else
							talepinceleme1.setNettutar(String.format("%.2f", 
									Double.valueOf(category.getProperty("Nettutar").toString().replace(",", ".").toString())).toString().replace(".", ","));
	
						talepler.add(talepinceleme1);
					}
				}
			}
			catch (Exception e) 
			{
				Log.d("HATAAAAAAAAAAAAAA",e.toString());
			}

			// Set on the worker thread and read in onPostExecute, which AsyncTask runs after
			// doInBackground finishes.
			kullanilan_malzemeler = talepler;  
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{  

			// The last visible position is saved before the adapter is replaced and restored
			// after, so after a reload the list stays near where the user was.
			int positionIndex = lv1.getLastVisiblePosition();  
			KullanilanMalzemeAdapter adapter1 = new KullanilanMalzemeAdapter(SiparisKaydiOlanFirmalarSiparisDetayi.this, kullanilan_malzemeler);
			lv1.setAdapter(adapter1);

			lv1.setSelectionFromTop(positionIndex, 0);
			pd2.dismiss();
			// Fewer rows than asked for means the end was reached. For example, with son at 50 and
			// 37 rows returned, loadingMore becomes true and no further page is requested.
			if (son > kullanilan_malzemeler.size()) {
				loadingMore = true;
			}
			// A new listener is attached after each load that returns rows; an empty result leaves
			// the previous listener, if any, in place.
			if (kullanilan_malzemeler.size() > 0) {
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
						// With threshold 1 a load starts when the last row is visible after
						// scrolling stops: with 50 rows, a last visible position of 49 meets 49 >=
						// 50 - 1.
						int threshold = 1;
						int count = lv1.getCount();
						if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (!pd.isShowing()
									&& (lv1.getLastVisiblePosition() >= count
											- threshold) && loadingMore == false) {
								// Both bounds move by 50, so the next request asks for 100 rows
								// when son was 50.
								ilk = ilk + 50;
								son = son + 50;

								new SiparisKalemleri().execute();  
							}  
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						if (firstVisibleItem + visibleItemCount == totalItemCount
								&& loadingMore == true) {
						}
					}
				});    
			}
		}
	}

	/**
	 * Both dialogs are closed before the activity is destroyed, so a dialog still showing does not
	 * outlive its window.
	 */
	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (pd2 != null && pd2.isShowing()) {
			pd2.dismiss();
		}
		super.onDestroy();
	}
}
