/*
 * Shows one invoice on a three-tab screen: header fields, line items and totals, all fetched from
 * a SOAP service whose base address comes from shared preferences. onCreate reads the preferences
 * and the intent extras, then starts DetayYazdirma and FaturaKalemleri. DetayYazdirma runs
 * Yazdirma off the UI thread to fill the header string fields, then copies them into the
 * EditTexts. FaturaKalemleri fetches the line rows and replaces the list adapter. Its scroll
 * listener raises son by 50 and starts another FaturaKalemleri when the last row is reached. The
 * options menu and back key open other activities using the loaded values and the extras.
 */
package com.velvavex;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FaturaDetayi extends AnaMenu{
	
	// Global degiskenler
	
	int ilk = 1;
	/**
	 * Row count sent as "son" to FaturaKalemleriListele; it grows by 50 on each paging step, so
	 * the second request sends 100.
	 */
	int son = 50;
	/**
	 * Overwritten with each row's "Sayi" value while the line items are parsed.
	 */
	int sayi = 0;
	
	/**
	 * KNO comes from preferences; activity is the fully qualified class name that onBackPressed
	 * returns to.
	 */
	String KNO,activity;
	TabHost tabhost;
	ListView lv1;
	EditText txtkodu, txtfirma, txttarih, txtevrakno, txtsevktarihi, txtsevkyeri, txtok1, txtok2, txtpkodu,
	         txttoptutar, txtisktutar, txtaratutar, txtkdv1, txtkdv2, txtkdv1top, txtkdv2top, txtgentop, txtaciklama;
	ProgressDialog pd, pd2;
	String fisno;
	 
	int siphno = 0;
	/**
	 * Header values written by Yazdirma on the background thread and read by
	 * DetayYazdirma.onPostExecute; kodu2 comes from the extras and is handed back on Back.
	 */
	String kodu,gentop,aciklama,firma,tarih,evrakno,sevktarihi,sevkyeri,ok1,ok2,pkodu,toptutar,isktutar,
		   aratutar,kdv1,kdv2,kdv1top,kdv2top,kodu2;
	String lisans,ekstre;
	SharedPreferences preferences;
	
	/**
	 * Base address of the service; "mservice.asmx" is appended to it to form each request URL.
	 */
	String NAMESPACE ;
	Context context;

	
	/**
	 * True once a page came back with fewer rows than requested; the scroll listener then stops
	 * asking for more.
	 */
	Boolean loadingMore = false;
	
	/**
	 * Replaced as a whole by each successful FaturaKalemleri run and passed straight to a new
	 * adapter.
	 */
	ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faturadetayi);
		
		context = this;
		
		// Must follow setContentView, since findViewById only finds views in the inflated layout.
		Kontroller();
		
		// Preferences sorgulamalari
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Missing keys fall back to "", so an unset NAMESPACE gives the bare URL "mservice.asmx".
		NAMESPACE 	= 	preferences.getString("NAMESPACE","");
		KNO   		=	preferences.getString("KNO","");
		lisans      =   preferences.getString("lisans","");
		ekstre      =   preferences.getString("cariekstre","");
		setTitle(getString(R.string.faturadetayi));
		
		tabhost=(TabHost)findViewById(R.id.tabhost);
		// setup() must run before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		tabhost.setup();
		TabSpec ts = tabhost.newTabSpec("tag1");
		ts.setContent(R.id.tab1);
		ts.setIndicator(getString(R.string.faturadetayi));
		tabhost.addTab(ts);
		
		TabSpec ts2 = tabhost.newTabSpec("tag2");
		ts2.setContent(R.id.tab2);
		ts2.setIndicator(getString(R.string.faturakalemleri));
		tabhost.addTab(ts2);
		
		TabSpec ts3 = tabhost.newTabSpec("tag3");
		ts3.setContent(R.id.tab3);
		ts3.setIndicator(getString(R.string.faturatutari));
		tabhost.addTab(ts3);
		
		// Gönderilen Bundlelarý almak
		
		Bundle_ile_alinanlar();
		
		// Asenkron yazdýrmayý baþlatýyoruz
		
		new DetayYazdirma().execute();
		
		// Asenkron yazdýrmayý baþlatýyoruz
		
		new FaturaKalemleri().execute();
	
	
	}
	
	/**
	 * Calls the FaturaDetayi SOAP method for fisno and stores each header value in a field,
	 * returning kodu. Each SoapObject child of the response overwrites the fields, so the last
	 * child wins. Returns null on IOException or XmlPullParserException, and also when no child is
	 * found and kodu is still unset.
	 */
	public String Yazdirma() { 

		String namespace="http://api.example/"; 
		String SOAPACTION="http://api.example/FaturaDetayi"; 
		
		String METHOD_NAME="FaturaDetayi"; 
		String URL=NAMESPACE + "mservice.asmx"; 

		SoapObject request=new SoapObject(namespace, METHOD_NAME); 

		request.addProperty("fisno",fisno);
		request.addProperty("firmakodu",lisans);
		request.addProperty("kno",KNO);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope
		(SoapEnvelope.VER11); 
		// Sets the envelope's dotNet and implicitTypes flags for the .asmx service.
		envelope.dotNet=true;
		envelope.implicitTypes=true;
		envelope.setOutputSoapObject(request); 
		HttpTransportSE androidHttpTransport=new HttpTransportSE(URL); 
		SoapObject response;
	
		try {
			androidHttpTransport.call(SOAPACTION, envelope); 
			// getResponse gives the result element, whose SoapObject children each hold one header
			// record.
			response = (SoapObject)envelope.getResponse();
			for (int i = 0; i < response.getPropertyCount() ; i++) 
		    {
				Object property = null;
				property = response.getProperty(i);
				if (property instanceof SoapObject) 
				{
					SoapObject ic = (SoapObject) property;
					kodu = ic.getProperty("Kodu").toString();		
	                // An empty element reads back as the text anyType{}; text fields then become
	                // "", so the EditTexts show blanks.
	                if(ic.getProperty("Firma").toString().equals("anyType{}"))
					{firma = "";
					}else{firma = ic.getProperty("Firma").toString();}
		                if(ic.getProperty("Tarih").toString().equals("anyType{}"))
						{tarih = "";
						}else{tarih = ic.getProperty("Tarih").toString();}
			                if(ic.getProperty("Evrakno").toString().equals("anyType{}"))
							{evrakno = "";
							}else{evrakno = ic.getProperty("Evrakno").toString();}
				                // Sevktarihi is also blanked when it equals this fixed sentinel
				                // string.
				                if(ic.getProperty("Sevktarihi").toString().equals("anyType{}") || ic.getProperty("Sevktarihi").toString().equals("30/12/1899"))
								{sevktarihi = "";
								}else{sevktarihi = ic.getProperty("Sevktarihi").toString();}
					                if(ic.getProperty("Sevkyeri").toString().equals("anyType{}"))
									{sevkyeri = "";
									}else{sevkyeri = ic.getProperty("Sevkyeri").toString();}
						                if(ic.getProperty("Ok1").toString().equals("anyType{}"))
										{ok1 = "";
										}else{ok1 = ic.getProperty("Ok1").toString();}
							                if(ic.getProperty("Ok2").toString().equals("anyType{}"))
											{ok2 = "";
											}else{ok2 = ic.getProperty("Ok2").toString();}
								                if(ic.getProperty("Pkodu").toString().equals("anyType{}"))
												{pkodu = "";
												}else{pkodu = ic.getProperty("Pkodu").toString();}
									                if(ic.getProperty("Aciklama").toString().equals("anyType{}"))
													{aciklama = "";
													}else{aciklama = ic.getProperty("Aciklama").toString();}
						                			// Numeric fields default to "0.00" or "0" rather
						                			// than "", because onPostExecute parses each of them
						                			// with Double.valueOf.
						                			if(ic.getProperty("Toptutar").toString().equals("anyType{}"))
							                		{toptutar = "0.00";
							                		}else{toptutar = ic.getProperty("Toptutar").toString();}
										                if(ic.getProperty("Isktutar").toString().equals("anyType{}"))
														{isktutar = "0.00";
														}else{isktutar = ic.getProperty("Isktutar").toString();}
											                if(ic.getProperty("Aratutar").toString().equals("anyType{}"))
															{aratutar = "0.00";
															}else{aratutar = ic.getProperty("Aratutar").toString();}
												                if(ic.getProperty("Kdv1").toString().equals("anyType{}"))
																{kdv1 = "0";
																}else{kdv1 = ic.getProperty("Kdv1").toString();}
												                	if(ic.getProperty("Kdv1top").toString().equals("anyType{}"))
																	{kdv1top = "0.00";
																	}else{kdv1top = ic.getProperty("Kdv1top").toString();}
													                	if(ic.getProperty("Kdv2").toString().equals("anyType{}"))
																		{kdv2 = "0";
																		}else{kdv2 = ic.getProperty("Kdv2").toString();}
												                				if(ic.getProperty("Kdv2top").toString().equals("anyType{}"))
																				{kdv2top = "0.00";
																				}else{kdv2top = ic.getProperty("Kdv2top").toString();}	
																					if(ic.getProperty("Gentop").toString().equals("anyType{}"))
																					{gentop = "0.00";
																					}else{gentop = ic.getProperty("Gentop").toString();}	

															
				}
			
			}
			// The field kodu is returned as the success signal that DetayYazdirma.onPostExecute
			// checks for null.
			return kodu;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null; 



	}
	
	/**
	 * Reads fisno, kodu and activity from the launching intent; it must run before the two tasks
	 * start, since both send fisno.
	 */
	private void Bundle_ile_alinanlar() {
		
		// Bundle tan bilgileri almak
		
		Bundle extras = new Bundle();
		extras=getIntent().getExtras();
		fisno    = extras.getString("fisno");
		kodu2    = extras.getString("kodu");
		activity = extras.getString("activity");
	}
	
	
	private void Kontroller() {
		// ideclare etmek
		
		txtkodu         = (EditText) findViewById(R.id.edittext_faturakodu);
		txtfirma        = (EditText) findViewById(R.id.edittext_faturafirma);
		txttarih     	= (EditText) findViewById(R.id.edittext_faturatarih);
		txtevrakno      = (EditText) findViewById(R.id.edittext_faturaevrakno);
		txtsevktarihi 	= (EditText) findViewById(R.id.edittext_faturasevktarihi);
		txtsevkyeri 	= (EditText) findViewById(R.id.edittext_faturasevkyeri);
		txtok1    		= (EditText) findViewById(R.id.edittext_faturaok1);
		txtok2     		= (EditText) findViewById(R.id.edittext_faturaok2);
		txtpkodu 	    = (EditText) findViewById(R.id.edittext_faturapkodu);
		txtaciklama   	= (EditText) findViewById(R.id.edittext_faturaaciklama);
		
		txttoptutar 	= (EditText) findViewById(R.id.edittext_faturatoptutar);
		txtisktutar    	= (EditText) findViewById(R.id.edittext_faturaisktutar);
		txtaratutar    	= (EditText) findViewById(R.id.edittext_faturaaratutar);
		txtkdv1    		= (EditText) findViewById(R.id.edittext_faturafkdv);
		txtkdv1top    	= (EditText) findViewById(R.id.edittext_faturakdvtop1);
		txtkdv2    		= (EditText) findViewById(R.id.edittext_faturakkdv);
		txtkdv2top    	= (EditText) findViewById(R.id.edittext_faturakdvtop2);
		txtgentop    	= (EditText) findViewById(R.id.edittext_faturagentop);
		
		lv1 			= (ListView) findViewById(R.id.listview);
	}
	
	/**
	 * Reads ekstre, so it depends on onCreate having already loaded the preferences.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.faturalar_menu,menu);
		// The statement menu item is shown only when the "cariekstre" permission is "E".
		if(ekstre.equals("E"))
		{
			menu.findItem(R.id.cariekstre).setVisible(true);
		}else
		{
			menu.findItem(R.id.cariekstre).setVisible(false);
		}
		return true;
	}
	/**
	 * Both items start other activities and always return true. A failure while starting one is
	 * logged under "HATA" and leaves this screen open.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.cariekstre) 
		{
			try{
				// Ýntent sýnýfýnýn tanýmlanmasý
				
				Intent ekstre = new Intent(FaturaDetayi.this,CariEkstre.class);
				// The code and firm name are read from the EditTexts, so they are empty until
				// DetayYazdirma has filled them.
				ekstre.putExtra("kodu",txtkodu.getText().toString());
				ekstre.putExtra("firma",txtfirma.getText().toString());
				startActivity(ekstre);
			
			}catch (Exception e){
				Log.d("HATA", e.toString());
			}
		}
		else if(id == R.id.firmabilgisi )
		{

			try{
				// Ýntent sýnýfýnýn tanýmlanmasý
				Intent ekin = new Intent(FaturaDetayi.this,Musteriler2.class);
				// Passes the code loaded by Yazdirma, under the key "kodu2" that onBackPressed
				// also uses.
				ekin.putExtra("kodu2",kodu);
				startActivity(ekin);
				
			}catch (Exception e){
				Log.d("HATA", e.toString());
			}
		}
		return true;
	}
	
	  /**
	   * Instead of the default Back, reopens the activity whose class name came in the "activity"
	   * extra, returns kodu2 to it, and finishes this one.
	   */
	  @SuppressWarnings("rawtypes")
	  @Override
	  public void onBackPressed() 
	  
	  {
			// Class.forName needs the fully qualified name, for example a name starting with
			// com.velvavex.
			Class gidilecek_class = null;
			try {
				gidilecek_class = Class.forName(activity);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			Intent i = new Intent(FaturaDetayi.this, gidilecek_class);
			i.putExtra("kodu2", kodu2.toString());
			startActivity(i);
		    finish();
	  } 
	
	/**
	 * Shows a blocking progress dialog, runs Yazdirma in the background and writes the results
	 * into the header and totals fields.
	 */
	private class DetayYazdirma extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			// Not cancelable, so the user cannot dismiss it before the header arrives.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
			
		}
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			return Yazdirma();
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// No header came (a failed call or no such invoice): the amounts below are unset.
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
			
			// A decimal comma is turned into a point before parsing, then formatted with two
			// decimals in the default locale. For example "1234,5" becomes 1234.5 and shows as
			// 1234.50 or 1234,50.
			txttoptutar.setText(String.format("%.2f",Double.valueOf(toptutar.toString().replace(",", "."))));
			txtisktutar.setText(String.format("%.2f",Double.valueOf(isktutar.toString().replace(",", "."))));
			txtaratutar.setText(String.format("%.2f",Double.valueOf(aratutar.toString().replace(",", "."))));
			txtkdv1.setText(String.format("%.2f",Double.valueOf(kdv1.toString().replace(",", "."))));
			txtkdv1top.setText(String.format("%.2f",Double.valueOf(kdv1top.toString().replace(",", "."))));
			txtkdv2.setText(String.format("%.2f",Double.valueOf(kdv2.toString().replace(",", "."))));
			txtkdv2top.setText(String.format("%.2f",Double.valueOf(kdv2top.toString().replace(",", "."))));
			txtgentop.setText(String.format("%.2f",Double.valueOf(gentop.toString().replace(",", "."))));
			txtaciklama.setText(aciklama);
			
			pd.dismiss();
		}
	}
	
	/**
	 * Fetches one page of line items and rebuilds the list, then attaches the scroll listener that
	 * loads the next, larger page. The hata flag carries a failure from the background thread to
	 * onPostExecute.
	 */
	class FaturaKalemleri extends AsyncTask<Void, Void, Void> {

		boolean hata = false;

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
		protected Void doInBackground(Void... args) {
			// Rows are gathered in a fresh list and published to kullanilan_malzemeler only after
			// the loop ends without error.
			ArrayList<KullanilanMalzemeModel> resultArrayList = new ArrayList<KullanilanMalzemeModel>();
			KullanilanMalzemeModel list = new KullanilanMalzemeModel();

			String SOAPACTION="http://api.example/";
			SOAPACTION += "FaturaKalemleriListele";
			String URL=NAMESPACE + "mservice.asmx"; 
			SoapObject request = new SoapObject("http://api.example/", "FaturaKalemleriListele");
			
			// Only son, fisno and lisans are sent. Each request asks for the first son rows, and
			// the reply replaces the whole list.
			request.addProperty("son" , son);
			request.addProperty("fisno" , fisno);
			request.addProperty("firmakodu" , lisans);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);		

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			SoapObject response;	
			try{
				androidHttpTransport.call(SOAPACTION, envelope);
				response = (SoapObject)envelope.getResponse();
				for(int i = 0; i <response.getPropertyCount(); i++)
			    {
					Object property = null;
					property = response.getProperty(i);
					if (property instanceof SoapObject) 
					{
						SoapObject ic = (SoapObject)property;
						// Refno and Sayi are parsed with Integer.parseInt, so a non-numeric value
						// throws and the page counts as failed.
						sayi = Integer.parseInt(ic.getProperty("Sayi").toString());
						list = new KullanilanMalzemeModel();

		                list.setRefno(Integer.parseInt(ic.getProperty("Refno").toString()));
		                list.setStokkod(ic.getProperty("Stokkod").toString());
		                if(ic.getProperty("Cinsi").toString().equals("anyType{}"))
		                {list.setStokadi("");
		                }else{list.setStokadi(ic.getProperty("Cinsi").toString());}
		                    if(ic.getProperty("Miktar").toString().equals("anyType{}"))
		                    {list.setCounter("0");
		                    }else{list.setCounter(ic.getProperty("Miktar").toString());}	
			                     // An empty unit defaults to "ADET", and an empty currency to the
			                     // lira label below.
			                     if(ic.getProperty("Birim").toString().equals("anyType{}"))
			                     {list.setBirim("ADET");
			                     }else{list.setBirim(ic.getProperty("Birim").toString());}
				                     if(ic.getProperty("Fiyat").toString().equals("anyType{}"))
				                     {list.setSatfiyat("0");
				                     }else{list.setSatfiyat(ic.getProperty("Fiyat").toString());}
					                     if(ic.getProperty("Tutar").toString().equals("anyType{}"))
					                     {list.setTutar("0.00");
					                     }else{list.setTutar(ic.getProperty("Tutar").toString());}	
						                     if(ic.getProperty("Pcinsi").toString().equals("anyType{}"))
						                     {list.setSatpcns("₺ - " +getString(R.string.turklirasi));
						                     }else{list.setSatpcns(ic.getProperty("Pcinsi").toString());}	
						                    
								                 // Tutartl and Nettutar are reformatted with a
								                 // decimal comma. For example "12,5" becomes 12.5,
								                 // then "12.50" in a point locale, then "12,50".
								                 if(ic.getProperty("Tutartl").toString().equals("anyType{}"))
							                     {list.setTutartl("0.00");
							                     }else{list.setTutartl(String.format("%.2f",Double.valueOf(ic.getProperty("Tutartl").toString().replace(",", "."))).toString().replace(".", ","));}	
								                 if(ic.getProperty("Nettutar").toString().equals("anyType{}"))
								                     {list.setNettutar("0.00");
								                     }else{list.setNettutar(String.format("%.2f",Double.valueOf(ic.getProperty("Nettutar").toString().replace(",", "."))).toString().replace(".", ","));}	

		                
		             
						resultArrayList.add(list);

	
					}
					
					
				}
			}
			catch(Exception exception)
			{
				// On any exception the rows already shown are kept, the user is told, and the next
				// scroll asks again.
				Log.d("HATAAAAAAAAAAAAAA",exception.toString());
				hata = true;
				return null;
			}

			// Written on the background thread before onPostExecute reads it on the UI thread.
			kullanilan_malzemeler = resultArrayList;
			return null;

		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if (hata)
			{
				pd2.dismiss();
				SnackBar.make(findViewById(R.id.coordinatorLayout), getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// The last visible position is saved before the adapter swap and restored afterwards,
			// so a reload does not jump back to the top.
			int index = lv1.getLastVisiblePosition();
			lv1.setAdapter(new KullanilanMalzemeAdapter(FaturaDetayi.this, kullanilan_malzemeler));
			lv1.setSelectionFromTop(index, 0);
			pd2.dismiss();
			// A short page marks the end of the data. For example, with son at 50 and 37 rows
			// returned, loadingMore turns true and scrolling fetches no more.
			if(son > kullanilan_malzemeler.size())
			{
				loadingMore = true;
			}
			// The scroll listener is only attached when at least one row came back; each
			// successful run attaches a new listener in place of the old one.
			if(kullanilan_malzemeler.size() > 0)
			{
				
				lv1.setOnScrollListener(new OnScrollListener() 
				{
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					
						// With a threshold of 1 and 50 rows, loading starts once position 49, the
						// last row, is visible after scrolling stops.
						int threshold = 1;
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) 
						{
							// Paging waits while the header dialog pd is still showing.
							if( pd.isShowing() == false)
							{
								if (lv1.getLastVisiblePosition() >= count - threshold)
								{
									
									if(loadingMore == false){

										// Both bounds move by one page. The next task sends the
										// larger son, for example 100, and gets back the full list
										// up to that count.
										ilk += 50;
										son += 50;
										
										new FaturaKalemleri().execute();}
								}
							}
						}



					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) 
					{
						if(firstVisibleItem + visibleItemCount == totalItemCount)
						{
							loadingMore.booleanValue();
						}
						
					}
					
				});
				
			}
		}} 
	

	/**
	 * Dismisses any progress dialog still open, because a dialog left showing when its activity is
	 * destroyed leaks its window.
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
