/*
 * Shows a list of EkipModel rows loaded from the EkipListele SOAP operation and sends
 * EkipIsYonlendir for the row the user taps. Sonucal loads the first 25 rows on start. Scrolling
 * to the bottom raises son by 50 and runs Sonucal again, which reloads every row up to son and
 * keeps the scroll position. Pull-to-refresh runs Yenile, which reloads the same count and jumps
 * to the top. A tap stores ekipno, tekn and tekn2 in fields, and Isyonlendirclass then reads them
 * on its worker thread through IsYonlendir. All three tasks share the single pd dialog and the
 * loadingMore flag.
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EkipIsYonlendirBulunanEkipler extends AnaMenu {
	/**
	 * afis comes from the starting intent, and NAMESPACE and lisans come from default shared
	 * preferences. NAMESPACE is the base joined with "mservice.asmx" to form each endpoint.
	 * ekipno, tekn and tekn2 are written by the row click handlers just before IsYonlendir reads
	 * them.
	 */
	String driver,url,userName,kodu,password,tekn2,tekn,lisans,afis,NAMESPACE,ekipno;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Each task's onPreExecute replaces this dialog. The scroll listeners check it to avoid
	 * starting a page while any task is running, and onDestroy dismisses it.
	 */
	private ProgressDialog pd;
	ListView lv1;
	TableLayout tl;
	ImageButton menuyedon;
	TableRow renkTableRow;
	private Context context;
	CoordinatorLayout coordinatorLayout;
	ResultSetMetaData metaData,metaData2;
	/**
	 * While true, scrolling to the end requests no further page. A load that returns fewer rows
	 * than son sets it, and only a pull-to-refresh clears it.
	 */
	Boolean loadingMore = false;
	int ilk = 1;
	/**
	 * son is the only size sent to EkipListele, and each page adds 50 to it, so the requests ask
	 * for 25, then 75, then 125 rows and so on.
	 */
	int son = 25;
	int sayi = 0;
	ArrayList<String> satir = new ArrayList<String>();
	/**
	 * Each successful or failed load replaces this list wholesale, and the adapter built in
	 * onPostExecute wraps it.
	 */
	ArrayList<EkipModel> image_details = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulunanekipler);
		context = this;
		final Bundle b = new Bundle();
		
		// The starting intent must carry extras with an afis key, otherwise this toString call
		// throws and the activity cannot start.
		afis = getIntent().getExtras().get("afis").toString();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		NAMESPACE = preferences.getString("NAMESPACE", "");
		lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.isyonekipsec));
		lv1 = (ListView) findViewById(R.id.ekiplistesi);	
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
		
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		    	// Clearing the flag re-enables scroll paging. son is left as it is, so the refresh
		    	// reloads as many rows as are currently requested.
		    	loadingMore=false;
		    	new Yenile().execute();
		    	// The spinner is stopped at once because the modal pd dialog shows progress while
		    	// Yenile runs.
		    	yenile.setRefreshing(false);
		    }
		});
		
		// First load, which asks for son = 25 rows.
		new Sonucal().execute();
	}

	/**
	 * Runs on the AsyncTask worker thread and returns "", or null when the call throws. The outcome
	 * is shown as a snackbar: success when the first property of the response equals afis. On an
	 * exception the stack trace is printed.
	 */
	public String IsYonlendir() {
		try {
			
			// The SOAP action is the namespace URI followed by the operation name, and it matches
			// the namespace and name given to the request object below.
			String SOAP_ACTION = "http://service.teamservice.example/"+"EkipIsYonlendir";
			String URL = NAMESPACE +"mservice.asmx";
		    SoapObject request = new SoapObject("http://service.teamservice.example/","EkipIsYonlendir");
		    
		    // The property names are the parameter names the service expects. tekn and tekn2 hold
		    // the values split from the tapped row's Title1.
		    request.addProperty("afis",afis);
            request.addProperty("ekipno", ekipno);
            request.addProperty("tekn", tekn);
            request.addProperty("tekn2", tekn2);
            request.addProperty("firmakodu",lisans);			
		    
		    SoapSerializationEnvelope   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    // dotNet makes ksoap2 write and read elements the way .NET ASMX services expect.
		    envelope.dotNet = true;
		    new MarshalDate().register(envelope); 
		    new MarshalDouble().register(envelope); 
		    
		    envelope.setOutputSoapObject(request);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);		    
	        
	        androidHttpTransport.call(SOAP_ACTION, envelope);
	        androidHttpTransport.debug = true;	        
	        
	        // When the service returns a SOAP fault, bodyIn holds a SoapFault, this cast throws,
	        // and the catch below makes the method return null.
	        SoapObject response = (SoapObject)envelope.bodyIn;
	        if(response.getProperty(0).toString().equals(afis))
	        	SnackBar.make(coordinatorLayout,getString(R.string.isyonlendirildi), android.widget.Toast.LENGTH_SHORT).show();
	        else
	        	SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), android.widget.Toast.LENGTH_SHORT).show();
		  }
		catch (Exception e) { e.printStackTrace();
			return null;
        } 	
		return "";
	}

	
	@Override
	public void onBackPressed() {
		// Back always opens BulunanEkipler explicitly and finishes this screen instead of
		// returning to whatever started it.
		Intent intent =  new Intent(EkipIsYonlendirBulunanEkipler.this, BulunanEkipler.class);
		startActivity(intent);		
		finish();
		return;
	}
	
	/**
	 * Runs IsYonlendir off the UI thread behind a modal dialog and navigates on completion.
	 */
	private class Isyonlendirclass extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EkipIsYonlendirBulunanEkipler.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // A non-cancelable dialog keeps the user from tapping another row while the redirect
            // call runs. A second call would overwrite ekipno, tekn and tekn2.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
        @Override
        protected String doInBackground(String... aurl) {
        	return IsYonlendir();
        }

        @Override
        protected void onPostExecute(String result) {
        	// BulunanEkipler is opened unless the call threw. This activity is
        	// not finished here.
        	pd.dismiss();
        	if (result == null) {
        		SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), android.widget.Toast.LENGTH_SHORT).show();
        		return;
        	}
        	Intent intent =  new Intent(EkipIsYonlendirBulunanEkipler.this, BulunanEkipler.class);
    		startActivity(intent);
            }
	
        }
	
	
	/**
	 * Identical to Sonucal in loading and parsing, but after success it scrolls the list back to
	 * the first row.
	 */
	class Yenile extends AsyncTask<Void, Void, Void> {
		/**
		 * Set on the worker thread and read in onPostExecute. AsyncTask makes writes in
		 * doInBackground visible to onPostExecute.
		 */
		boolean hata = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(EkipIsYonlendirBulunanEkipler.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

		}

		@Override
		protected Void doInBackground(Void... unused) {
			// This local list shadows the field. It is copied into the field at the end, even when
			// the call failed; onPostExecute then keeps the adapter already shown.
			ArrayList<EkipModel> image_details = new ArrayList<EkipModel>();
		    EkipModel it=new EkipModel();
		    
		    
			String SOAP_ACTION = "http://service.teamservice.example/"+"EkipListele";
			String URL = NAMESPACE +"mservice.asmx";
		    SoapObject request = new SoapObject("http://service.teamservice.example/","EkipListele");
		    
		    // Only son is sent, never ilk, so each call describes the whole list from its start up
		    // to son rows.
		    request.addProperty("son",son);
		    request.addProperty("firmakodu",lisans);
		    
		    SoapSerializationEnvelope   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.dotNet = true;
		    // implicitTypes leaves the xsi:type attributes off the outgoing properties.
		    envelope.implicitTypes = true;
		    envelope.setOutputSoapObject(request);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);		  
	        
	        try {
	            androidHttpTransport.call(SOAP_ACTION, envelope);
	            // getResponse() must return a SoapObject. Any other result throws, is caught
	            // below, and counts as a failed call.
	            SoapObject response = (SoapObject)envelope.getResponse();	            
	            // Only SoapObject children become rows, and any primitive properties in the
	            // response are skipped.
	            for(int i=0; i<response.getPropertyCount(); i++) {	               
	            	Object property = response.getProperty(i);
		            if (property instanceof SoapObject) {
		            	SoapObject category = (SoapObject) property;
		            	// sayi is overwritten by every row and ends with the last row's value. A
		            	// non-numeric Sayi throws, and the call counts as failed.
		            	sayi=Integer.parseInt(category.getProperty("Sayi").toString());
		            	
		            	EkipModel hm = new EkipModel();
		            	hm.setResim(ContextCompat.getDrawable(EkipIsYonlendirBulunanEkipler.this.context, R.drawable.ekipler));
		            	hm.setEkipno(category.getProperty("Ekipno").toString());
		            	// An element that ksoap2 renders as anyType{} is treated as empty and
		            	// gives a blank title. Any other value is prefixed with the ekipbaslik
		            	// string and a colon.
		            	if(category.getProperty("EkipBaslik").toString().equals("anyType{}"))		            		
		            		hm.setTitle("");		            		
		            	else
		            		hm.setTitle(getString(R.string.ekipbaslik)+":"+category.getProperty("EkipBaslik").toString());
		            	
		            	// Title1 is "Tekn / Tekn2", Tekn alone, " / Tekn2", or "". The click handler
		            	// splits this text back into tekn and tekn2, so the " / " separator must
		            	// match there.
		            	if(category.getProperty("Tekn2").toString().equals("anyType{}"))
		            	{
		            		if(category.getProperty("Tekn").toString().equals("anyType{}"))
			            		hm.setTitle1("");
			            	else		            	
			            		hm.setTitle1(category.getProperty("Tekn").toString());
		            	}
		            	else
		            	{
		            		if(category.getProperty("Tekn").toString().equals("anyType{}"))		            	
			            		hm.setTitle1(" / " + category.getProperty("Tekn2").toString());
			            	else		            	
			            		hm.setTitle1(category.getProperty("Tekn").toString()+" / "+category.getProperty("Tekn2").toString());
		            	}
		            	
		            	// The Ekipissayisi value is stored as text and is not parsed.
		            	hm.setCounter(category.getProperty("Ekipissayisi").toString());
		            	
		            	image_details.add(hm);
		            }
	            }
	            
	        } catch (Exception e) { e.printStackTrace(); hata = true; }     

		    EkipIsYonlendirBulunanEkipler.this.image_details=image_details;
			return null;
		}
	
			
		@Override
		protected void onPostExecute(Void unused) {
			// On failure, only the dialog and the error message are handled. The adapter and
			// listeners from the previous successful load stay in place.
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
		    EkipIsYonlendirBulunanEkipler.this.lv1.setAdapter(new EkipAdapter(EkipIsYonlendirBulunanEkipler.this, image_details));
		    // A refresh always shows the first row, unlike Sonucal, which keeps the position.
		    EkipIsYonlendirBulunanEkipler.this.lv1.setSelectionFromTop(0,0);
			pd.dismiss();
			// Fewer rows than asked means the end of the data. loadingMore is set back to false
			// only by a pull-to-refresh, so no further page is requested until then. For example, son=75 with 60 rows.
			if(son>image_details.size())loadingMore=true;
			// Listeners are attached only when rows exist. Each non-empty load replaces them with
			// new ones that close over the same fields.
			if(image_details.size()>0){
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
		            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		            final EkipModel o = (EkipModel) lv1.getItemAtPosition(position);
		            try{
		            	v.startAnimation(AnimationUtils.loadAnimation(EkipIsYonlendirBulunanEkipler.this, R.anim.fade_out));
		            	
		            	ekipno=o.getEkipno().toString();
		            	// Title1 is parsed back into the two values. For example, "A / B" gives
		            	// tekn "A" and tekn2 "B". " / B" splits into "" and "B". "A" gives tekn
		            	// "A" and an empty tekn2. An empty Title1 clears both.
		            	if(o.getTitle1().toString().length()>0)
		            	{
		            		if(o.getTitle1().contains(" / "))
		            		{
		            			String[] parts = o.getTitle1().split(" / ");
			            		tekn=parts[0].toString();
			            		tekn2=parts[1].toString();
		            		}
		            		else
		            		{
		            			tekn=o.getTitle1().toString();
		            			tekn2="";
		            		}
		            	}
		            	else
		            	{
		            		tekn="";
		            		tekn2="";
		            	}		            	
		            	// The fields are set before the task starts, so IsYonlendir on the worker
		            	// thread sees this row's values.
		            	new Isyonlendirclass().execute();
		            	
			            }catch(Exception e){ e.printStackTrace(); } 
		            }
			     });
				
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// With threshold 1, the condition below holds once the last row is
						// visible. For example, with 25 rows, a last visible position of 24
						// triggers a load.
						int threshold = 1;
						int count = lv1.getCount();						
						// Paging starts only when scrolling stops and no task dialog is showing,
						// so a load cannot start on top of another load or a redirect call.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pd.isShowing()) {														
							if (lv1.getLastVisiblePosition() >= count - threshold &&	!loadingMore) {																					
								ilk+=50;
								// son grows by 50, for example from 25 to 75, and Sonucal fetches
								// the full larger list again.
								son+=50;
								new Sonucal().execute();
							}
						}						
					}
					
					@Override
				    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						 final int lastItem = firstVisibleItem + visibleItemCount;
						 if (lastItem == totalItemCount) {
						        if (!loadingMore) {            	
						        }
						    }
					}
				});
			
		      }else
		    	  SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), android.widget.Toast.LENGTH_SHORT).show();
		}
	}
	
/**
 * Performs the first load and every scroll page. It refetches all rows up to son and replaces the
 * adapter while keeping the user's place.
 */
class Sonucal extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the worker thread and read in onPostExecute, like the flag in Yenile.
		 */
		boolean hata = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(EkipIsYonlendirBulunanEkipler.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

		}

		@Override
		protected Void doInBackground(Void... unused) {
		    ArrayList<EkipModel> image_details = new ArrayList<EkipModel>();
		    EkipModel it=new EkipModel();
		    
		    
			String SOAP_ACTION = "http://service.teamservice.example/"+"EkipListele";
			String URL = NAMESPACE +"mservice.asmx";
		    SoapObject request = new SoapObject("http://service.teamservice.example/","EkipListele");
		    
		    request.addProperty("son",son);
		    request.addProperty("firmakodu",lisans);
		    
		    SoapSerializationEnvelope   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.dotNet = true;
		    envelope.implicitTypes = true;
		    envelope.setOutputSoapObject(request);
	
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);		  
	        
	        try {
	            androidHttpTransport.call(SOAP_ACTION, envelope);
	            SoapObject response = (SoapObject)envelope.getResponse();	            
	            for(int i=0; i<response.getPropertyCount(); i++) {	               
	            	Object property = response.getProperty(i);
		            if (property instanceof SoapObject) {
		            	SoapObject category = (SoapObject) property;
		            	// As in Yenile, a non-numeric Sayi throws, and the whole load counts as
		            	// failed.
		            	sayi=Integer.parseInt(category.getProperty("Sayi").toString());
		            	
		            	EkipModel hm = new EkipModel();
		            	hm.setResim(ContextCompat.getDrawable(EkipIsYonlendirBulunanEkipler.this.context, R.drawable.ekipler));
		            	hm.setEkipno(category.getProperty("Ekipno").toString());
		            	if(category.getProperty("EkipBaslik").toString().equals("anyType{}"))		            		
		            		hm.setTitle("");		            		
		            	else
		            		hm.setTitle(getString(R.string.ekipbaslik)+":"+category.getProperty("EkipBaslik").toString());
		            	
		            	// Builds the same "Tekn / Tekn2" text as Yenile. The click handler below
		            	// splits on the same " / " separator.
		            	if(category.getProperty("Tekn2").toString().equals("anyType{}"))
		            	{
		            		if(category.getProperty("Tekn").toString().equals("anyType{}"))
			            		hm.setTitle1("");
			            	else		            	
			            		hm.setTitle1(category.getProperty("Tekn").toString());
		            	}
		            	else
		            	{
		            		if(category.getProperty("Tekn").toString().equals("anyType{}"))		            	
			            		hm.setTitle1(" / " + category.getProperty("Tekn2").toString());
			            	else		            	
			            		hm.setTitle1(category.getProperty("Tekn").toString()+" / "+category.getProperty("Tekn2").toString());
		            	}
		            	
		            	hm.setCounter(category.getProperty("Ekipissayisi").toString());		            	
		            	image_details.add(hm);
		            }
	            }
	            
	        } catch (Exception e) { e.printStackTrace(); hata = true; }     

		    // The field is replaced even after a failure. Because onPostExecute then returns
		    // early, the list keeps showing the old adapter.
		    EkipIsYonlendirBulunanEkipler.this.image_details=image_details;
			return null;
		}
	
			
		@Override
		protected void onPostExecute(Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			// setAdapter resets the scroll to the top, so the last visible position is saved
			// first. For example, if row 24 was last visible before loading 75 rows, row 24 is
			// placed at the top, and the rows after it follow.
			int currentPosition = EkipIsYonlendirBulunanEkipler.this.lv1.getLastVisiblePosition();
			EkipIsYonlendirBulunanEkipler.this.lv1.setAdapter(new EkipAdapter(EkipIsYonlendirBulunanEkipler.this, image_details));
			EkipIsYonlendirBulunanEkipler.this.lv1.setSelectionFromTop(currentPosition,0);
		    
			pd.dismiss();
			// The end-of-data rule is the same as in Yenile. For example, asking for son = 125 and
			// getting 110 rows stops further paging.
			if(son>image_details.size())loadingMore=true;
			if(image_details.size()>0){
				// This handler matches Yenile's: it sets ekipno, tekn and tekn2 from the tapped
				// row and starts Isyonlendirclass.
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
		            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		            final EkipModel o = (EkipModel) lv1.getItemAtPosition(position);
		            try{
		            	v.startAnimation(AnimationUtils.loadAnimation(EkipIsYonlendirBulunanEkipler.this, R.anim.fade_out));
		            	
		            	ekipno=o.getEkipno().toString();
		            	if(o.getTitle1().toString().length()>0)
		            	{
		            		if(o.getTitle1().contains(" / "))
		            		{
		            			String[] parts = o.getTitle1().split(" / ");
			            		tekn=parts[0].toString();
			            		tekn2=parts[1].toString();
		            		}
		            		else
		            		{
		            			tekn=o.getTitle1().toString();
		            			tekn2="";
		            		}
		            	}
		            	else
		            	{
		            		tekn="";
		            		tekn2="";
		            	}		            	
		            	new Isyonlendirclass().execute();
		            	
			            }catch(Exception e){ e.printStackTrace(); } 
		            }
			     });
				
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int threshold = 1;
						int count = lv1.getCount();						
						// Same paging trigger as in Yenile. It needs the list idle and pd not
						// showing.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pd.isShowing()) {														
							if (lv1.getLastVisiblePosition() >= count - threshold &&	!loadingMore) {																					
								ilk+=50;
								son+=50;
								new Sonucal().execute();
							}
						}						
					}
					
					@Override
				    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						 final int lastItem = firstVisibleItem + visibleItemCount;
						 if (lastItem == totalItemCount) {
						        if (!loadingMore) {            	
						        }
						    }
					}
				});
			
		      }else
		    	  SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed before super.onDestroy.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
