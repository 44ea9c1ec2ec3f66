/*
 * Shows the companies that match search criteria passed in the launching intent, loaded from the
 * TumFirmalariListele SOAP operation into a ListView. onCreate stores the criteria and settings,
 * then starts Sonucal. Pull-to-refresh starts Yenile, and scrolling to the bottom while idle
 * raises son by 50 and starts Sonucal again. Both tasks send son with the same criteria, build a
 * fresh row list on a background thread, swap it into the image_details field, and rebuild the
 * adapter in onPostExecute. The shared pd dialog and the loadingMore flag block a new page request
 * while one is showing, or once the server has returned fewer rows than asked for.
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

public class BulunanTumFirmalar extends AnaMenu {
	ProgressDialog pd;
	Context context;
	/**
	 * son is the row count sent to the service: it starts at 50 and grows by 50 per page. ilk
	 * grows alongside it but is not part of the request. sayi receives each row's Sayi value
	 * during parsing.
	 */
	Integer ilk = 1, son = 50,sayi=0;
	ListView lv1;
	SharedPreferences preferences;
	String lisans,NAMESPACE,KNO,kodu,firma,ulke,sehir,semt,ilce,adres;

	CoordinatorLayout coordinatorLayout;

	SharedPreferences.Editor editor;
	/**
	 * Becomes true once a response holds fewer rows than son, and the scroll listener then stops
	 * requesting pages. Only pull-to-refresh sets it back to false.
	 */
	Boolean loadingMore = false;

	/**
	 * Rows currently backing the adapter. Each successful task replaces this reference with a new
	 * list instead of adding to it.
	 */
	ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;

	ArrayList<String> satir = new ArrayList<String>();

	String activityadi;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulunanmusteriler);
		context = this;
		
		// getExtras replaces the new Bundle, so the activity must be started with extras or the
		// getString calls below fail on null. Only ulke has a default, so any other missing key
		// leaves that criterion null.
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		
		kodu = bundle.getString("kodu");
		firma = bundle.getString("firma");
		semt = bundle.getString("semt");
		sehir = bundle.getString("sehir");
		ulke = bundle.getString("ulke","");
		ilce = bundle.getString("ilce");
		adres = bundle.getString("adres");
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		  editor = preferences.edit();

		  lisans = preferences.getString("lisans", "");

		  // NAMESPACE is prepended directly to mservice.asmx to form the endpoint, so it must end
		  // with the path separator.
		  NAMESPACE = preferences.getString("NAMESPACE", "");
		  KNO = preferences.getString("KNO", "");
		  
		setTitle(getString(R.string.bulunanfirmalar));
		lv1 = (ListView)findViewById(R.id.musterilistesi);

		   coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
		   final SwipeRefreshLayout yenile=(SwipeRefreshLayout )findViewById(R.id.yenile);
			
	        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// Clearing the flag lets paging resume after a refresh. son is not reset, so
					// if it has reached 150, the refresh again asks for 150 rows.
					loadingMore = false;
				
					new Yenile().execute();
					// The swipe spinner is hidden at once, and the task's progress dialog shows
					// the wait instead.
					yenile.setRefreshing(false);
				}
			});
		// The first load runs with son = 50.
		new Sonucal().execute();
	}
	
	
	/**
	 * Reloads the list for the current son after a pull-to-refresh and scrolls back to the first
	 * row. Otherwise it works like Sonucal.
	 */
	class Yenile extends AsyncTask<Void, Void, Void>{
		boolean hata = false;

		   
	    protected void onPreExecute() {
	  
	    super.onPreExecute();
	    // The dialog is assigned to the shared field, so the scroll listener's pd.isShowing()
	    // check blocks page loads until onPostExecute dismisses it.
	    pd= new ProgressDialog(context);
		pd.setTitle("");
		pd.setMessage(getString(R.string.lutfenbekleyiniz));
		pd.setCancelable(false);
		pd.setIndeterminate(false);
		pd.show();
		
	    }       
	@Override
	protected Void doInBackground(Void... arg0) {

    	 // This local list replaces the field only after parsing ends. If the call or parsing
    	 // fails partway, the screen keeps the previous list.
    	 ArrayList<BulunanMusterilerDetayAlanlari> image_details = new ArrayList<BulunanMusterilerDetayAlanlari>();
    	BulunanMusterilerDetayAlanlari md=new BulunanMusterilerDetayAlanlari();
    	String SOAP_ACTION = "http://api.example/" + "TumFirmalariListele";
    	String URL = NAMESPACE + "mservice.asmx";
    	// Only son and the search criteria are sent. Each child SoapObject of the response becomes
    	// one company row.
    	SoapObject request = new SoapObject("http://api.example/", "TumFirmalariListele");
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
           SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
           // dotNet adjusts ksoap2's namespace handling for the .asmx service, and implicitTypes
           // leaves xsi:type attributes off the request properties.
           envelope.dotNet = true; 
           envelope.implicitTypes = true;
           envelope.setOutputSoapObject(request);
           HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
    	try
    	{
               androidHttpTransport.call(SOAP_ACTION, envelope);
               SoapObject soapObject = (SoapObject) envelope.getResponse();

               
       		
     	        	// Children that are not SoapObject instances are skipped and produce no row.
     	        	for (int i = 0; i < soapObject.getPropertyCount(); i++) {

             		   Object object = soapObject.getProperty(i);

             		   if (object instanceof SoapObject) {
             			  SoapObject KitapArray = (SoapObject) object;
             			  
             			  // A Sayi value that is not numeric throws here. The catch below stops
             			  // parsing, and the list already shown stays.
             			  sayi = Integer.parseInt(KitapArray.getProperty("Sayi").toString()); 
             			  	md = new BulunanMusterilerDetayAlanlari();
             			  	// Every row gets the same icon.
             			  	md.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
	                   		md.setKodu(KitapArray.getProperty("Kodu").toString());
		                   	
		                   	// ksoap2 renders an empty element as the text anyType{}, so an empty
		                   	// Firma, Adres or Telefon becomes an empty string. Kodu is copied as
		                   	// returned.
		                   	if(KitapArray.getProperty("Firma").toString().equals("anyType{}"))
	                		{
		                		md.setFirma("");
	                		}
		                	else
		                	{
		                		md.setFirma(KitapArray.getProperty("Firma").toString());
		                	}
		                   	
		                   if(KitapArray.getProperty("Adres").toString().equals("anyType{}"))
		                   {
		                	   md.setAdres("");
		                   }
		                   else
		                   {
		                	   md.setAdres(KitapArray.getProperty("Adres").toString());
		                   }
		                   
		                   if(KitapArray.getProperty("Telefon").toString().equals("anyType{}"))
		                   {
		                	   md.setTelefon("");
		                   }
		                   else
		                   {
		                	   md.setTelefon(KitapArray.getProperty("Telefon").toString());
		                   }
		                 
                   	
                   	image_details.add(md);
             			  

             		   }


               }
        

	}
	catch(Exception s)
	{
		Log.d("Hata", s.toString());
		hata = true;
		return null;
	    }    
	
    	
    	// Reached only after every child parsed. The swap happens on the background thread, and
    	// onPostExecute reads the field afterwards.
    	BulunanTumFirmalar.this.image_details = image_details;
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// On failure the dialog closes and an error snackbar shows. The adapter and listeners from
		// the last successful load remain.
		if (hata) {
			pd.dismiss();
			SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
			return;
		}
		BulunanMusterilerAdapter adapter = new BulunanMusterilerAdapter(BulunanTumFirmalar.this,BulunanTumFirmalar.this.image_details);
		
		lv1.setAdapter(adapter);
		
		lv1.setSelectionFromTop(0, 0);
		
		pd.dismiss();
		
		// Example: son = 100 and 73 rows come back. Since 100 > 73, loadingMore turns true and no
		// further page is requested; exactly 100 rows leaves it false.
		if(son>image_details.size())// fewer results than requested: nothing more to load
			loadingMore = true;
		
		// Click and scroll listeners are attached only when there are rows. An empty result
		// shows the "no records" snackbar instead.
		if(BulunanTumFirmalar.this.image_details.size()>0)
		{
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		        public void onItemClick(AdapterView<?> parent, View view, int position, long flng) {

		        	// The adapter item is the BulunanMusterilerDetayAlanlari built during parsing.
		        	BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
  	                try {
                       view.startAnimation(AnimationUtils.loadAnimation(BulunanTumFirmalar.this, R.anim.fade_out));
  	                  Intent intent3 = new Intent(BulunanTumFirmalar.this, YeniGorusmeEkle.class);
  	                  // The chosen company's code and name go out with the original search
  	                  // criteria under the gonderilen keys (adres is not passed). This screen then
  	                  // finishes, so it leaves the back stack.
  	                  intent3.putExtra("kodu",o.getKodu().toString());
  	                  intent3.putExtra("firma",o.getFirma().toString());
  	                  intent3.putExtra("gonderilenkodu",kodu);
					  intent3.putExtra("gonderilenfirma",firma);
					  intent3.putExtra("gonderilenulke",ulke);
					  intent3.putExtra("gonderilensehir",sehir);
					  intent3.putExtra("gonderilenilce",ilce);
					  intent3.putExtra("gonderilensemt",semt);
                      intent3.putExtra("lisans", lisans);
  	                  startActivity(intent3);
  	                BulunanTumFirmalar.this.finish();
  	                 
  	                  }

  	                  catch (Exception e) {
  	                  e.printStackTrace();
  	                  }
  	                  
		        }
		    });	
	
		lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		        
				// With threshold 1, a page load triggers when the last visible position reaches
				// count - 1, i.e. the final row is on screen, e.g. position 49 of 50 rows.
				int threshold = 1;
				int count = lv1.getCount();

				if (scrollState == SCROLL_STATE_IDLE && !(pd.isShowing())) {
					if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {

						// Example: on the first page son = 50. This raises it to 100, and the next
						// Sonucal requests 100 rows whose result replaces the whole list.
						ilk=ilk+50;
						son=son+50;

						new Sonucal().execute();
					}
				}
			}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				    
					if((firstVisibleItem + visibleItemCount) == totalItemCount && !loadingMore){
						
				    }
				}
			});
		}
		else
		{	 
			SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
		}
	}
	}	
	/**
	 * Loads the list for the current son at startup and on each scroll-triggered page. Unlike
	 * Yenile, it keeps the scroll position.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void>{
		boolean hata = false;

		   
	    protected void onPreExecute() {
	  
	    super.onPreExecute();
	    pd= new ProgressDialog(context);
		pd.setTitle("");
		pd.setMessage(getString(R.string.lutfenbekleyiniz));
		pd.setCancelable(false);
		pd.setIndeterminate(false);
		pd.show();
		
	    }       
	@Override
	protected Void doInBackground(Void... arg0) {

    	 ArrayList<BulunanMusterilerDetayAlanlari> image_details = new ArrayList<BulunanMusterilerDetayAlanlari>();
    	BulunanMusterilerDetayAlanlari md=new BulunanMusterilerDetayAlanlari();
    	String SOAP_ACTION = "http://api.example/" + "TumFirmalariListele";
    	String URL = NAMESPACE + "mservice.asmx";
    	SoapObject request = new SoapObject("http://api.example/", "TumFirmalariListele");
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
           SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
           envelope.dotNet = true; 
           envelope.implicitTypes = true;
           envelope.setOutputSoapObject(request);
           HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
    	try
    	{
               androidHttpTransport.call(SOAP_ACTION, envelope);
               SoapObject soapObject = (SoapObject) envelope.getResponse();

               		
     	        	for (int i = 0; i < soapObject.getPropertyCount(); i++) {

             		   Object object = soapObject.getProperty(i);

             		   if (object instanceof SoapObject) {
             			  SoapObject KitapArray = (SoapObject) object;
             			  
             			  // As in Yenile, a non-numeric Sayi throws here and ends this load with
             			  // hata set.
             			  sayi = Integer.parseInt(KitapArray.getProperty("Sayi").toString()); 
             			  	md = new BulunanMusterilerDetayAlanlari();
             			  	md.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
	                   		md.setKodu(KitapArray.getProperty("Kodu").toString());
		                   	
		                   	if(KitapArray.getProperty("Firma").toString().equals("anyType{}"))
	                		{
		                		md.setFirma("");
	                		}
		                	else
		                	{
		                		md.setFirma(KitapArray.getProperty("Firma").toString());
		                	}
		                   	
		                   if(KitapArray.getProperty("Adres").toString().equals("anyType{}"))
		                   {
		                	   md.setAdres("");
		                   }
		                   else
		                   {
		                	   md.setAdres(KitapArray.getProperty("Adres").toString());
		                   }
		                   
		                   if(KitapArray.getProperty("Telefon").toString().equals("anyType{}"))
		                   {
		                	   md.setTelefon("");
		                   }
		                   else
		                   {
		                	   md.setTelefon(KitapArray.getProperty("Telefon").toString());
		                   }
		                 
                     
                     	
                     	image_details.add(md);
             			  

             		   }


               }
        

	}
	catch(Exception s)
	{
		s.printStackTrace();
		// A failed load keeps the rows already shown.
		hata = true;
		return null;
	    }    
	
    	
    	BulunanTumFirmalar.this.image_details = image_details;
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (hata) {
			pd.dismiss();
			SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
			return;
		}
		// The position is read before the adapter is replaced and restored after, so a page load
		// does not jump back to the top.
		int Position = lv1.getLastVisiblePosition();
		BulunanMusterilerAdapter adapter = new BulunanMusterilerAdapter(BulunanTumFirmalar.this,BulunanTumFirmalar.this.image_details);
		
		lv1.setAdapter(adapter);
		
		lv1.setSelectionFromTop(Position, 0);
		
		pd.dismiss();
		
		// Once set, loadingMore stays true until a pull-to-refresh sets it back to false.
		if(son>image_details.size())// fewer results than requested: nothing more to load
			loadingMore = true;
		if(BulunanTumFirmalar.this.image_details.size()>0)
		{
		// Listeners are attached again on every successful load, and each call replaces the
		// previous listener.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		        public void onItemClick(AdapterView<?> parent, View view, int position, long flng) {

		        	BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
  	                try {

  	                	view.startAnimation(AnimationUtils.loadAnimation(BulunanTumFirmalar.this, R.anim.fade_out));
				  	                  Intent intent3 = new Intent(BulunanTumFirmalar.this, YeniGorusmeEkle.class);
				  	                  intent3.putExtra("kodu",o.getKodu().toString());
				  	                  intent3.putExtra("firma",o.getFirma().toString());
				  	                  intent3.putExtra("gonderilenkodu",kodu);
				  	                  intent3.putExtra("gonderilenfirma",firma);
				  	                  intent3.putExtra("gonderilenulke",ulke);
									  intent3.putExtra("gonderilensehir",sehir);
									  intent3.putExtra("gonderilenilce",ilce);
									  intent3.putExtra("gonderilensemt",semt);
				  	                  intent3.putExtra("lisans", lisans);
				  	                  startActivity(intent3);
					BulunanTumFirmalar.this.finish();
  	                }

  	                  catch (Exception e) {
  	                  e.printStackTrace();
  	                  }
  	                  
		        }
		    });	
	
		lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		        
				int threshold = 1;
				int count = lv1.getCount();

				if (scrollState == SCROLL_STATE_IDLE && !(pd.isShowing())) {
					// This is the same bottom-of-list check as in Yenile, and each triggered load
					// starts another Sonucal.
					if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {

						ilk=ilk+50;
						son=son+50;
				
						new Sonucal().execute();
					}
				}
			}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				    
					if((firstVisibleItem + visibleItemCount) == totalItemCount && !loadingMore){
						
				    }
				}
			});
	}else{
		// An empty response shows the no-records snackbar. Listeners set by an earlier non-empty
		// load stay attached.
		SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
	}
	}
	}

	/**
	 * Back always opens YeniGorusmeEkleFirmaAra as a new activity and closes this screen, instead
	 * of the default back behavior.
	 */
	public void onBackPressed() {
		Intent intent5 = new Intent(BulunanTumFirmalar.this, YeniGorusmeEkleFirmaAra.class);
		
	    startActivity(intent5);
	    BulunanTumFirmalar.this.finish();
	}
	
	

	@Override
	protected void onDestroy() {
		// The shared dialog is dismissed if a task left it open, so it does not outlive the
		// activity's window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
