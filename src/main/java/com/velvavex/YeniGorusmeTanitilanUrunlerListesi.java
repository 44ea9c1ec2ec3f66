/*
 * Shows the products recorded for one visit, loads them from a SOAP service, and lets the user
 * add, edit or delete them. The visit is given by the prmrefno extra. Two nested AsyncTasks call
 * TanitilanUrunListele with the shared son row count and parse each returned row into a
 * StokSecimiModel. They store the result in kullanilan_malzemeler, then on the UI thread rebuild
 * the adapter and attach the click, long-click and scroll listeners. Sonucal runs on start, after
 * a delete and when scrolling reaches the end; Yenile runs on pull-to-refresh and puts the list
 * back at the top. The fields son, loadingMore, refno and pd are shared by the tasks and the
 * listeners, and the service address is built from the NAMESPACE preference.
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
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniGorusmeTanitilanUrunlerListesi extends AnaMenu {

	
	ListView lv1;
	ImageButton imageButton_ekle;
	ImageButton imageButton_tum_servisler,imageButton_acik_servisler;
	ImageButton imageButton_benim_tum_servislerim,imageButton_benim_acik_servislerim;
	ProgressDialog pd;
	private Context context;
	CoordinatorLayout coordinatorLayout;
    float historicX = Float.NaN, historicY = Float.NaN;
 
    static final int DELTA = 50;
     
    enum Direction {LEFT, RIGHT;}
    String acikissayisi;
    int ilk=1;
    /**
     * son is sent as the number of rows to request. Each scroll to the end adds 50, so the second
     * load asks for 75 and the third for 125. Only those additions change it, so a refresh asks
     * for as many rows as are already loaded.
     */
    int son=25;
    /**
     * Overwritten with each row's Sayi value while parsing, so after a load it holds the value of
     * the last parsed row.
     */
    int sayi=0;
    /**
     * Set from the row last tapped or long-pressed. The delete confirmation reads this field when
     * its button is pressed, not when the dialog opens.
     */
    int refno=0;
    /**
     * True means the server has no rows past the current list. It blocks scroll loads until a
     * pull-to-refresh clears it.
     */
    Boolean loadingMore = false;
    String prmrefno,gonderilenmiktar,gonderilenstokkod,gonderilenstokadi,tekn;
    /**
     * The service URL is this value with mservice.asmx appended, and no separator is added between
     * them.
     */
    String NAMESPACE ;
	String lisans;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	/**
	 * Null until the first successful load. Each load replaces it with a new list rather than
	 * appending, because every request asks for all rows up to son.
	 */
	ArrayList<StokSecimiModel> kullanilan_malzemeler  =  null;

	String filtres = "";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.tanitilanurunler));
        setContentView(R.layout.menulist);
        
        Bundle bundle = new Bundle();
        // The starting intent must carry a prmrefno extra. It goes into every list request and is
        // passed on to the add and edit screens.
        prmrefno = this.getIntent().getExtras().getString("prmrefno");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
     	NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
       
        final SwipeRefreshLayout yenile;
        
		yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
		yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Clearing the flag lets scroll loads start again after an earlier load hit the
				// end of the data.
				loadingMore = false;
				new Yenile().execute();
				// The swipe spinner stops at once; the task's own progress dialog shows the wait
				// instead.
				yenile.setRefreshing(false);
			}
		});
 
		 // The first load runs as soon as the layout is in place.
		 new Sonucal().execute();
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
			int id = item.getItemId();
			// Only the add item is acted on, yet true is returned for every item. finish() removes
			// this list from the back stack, so pressing back on the add screen does not come back
			// here.
			if (id == R.id.urun_ekle) {
				try {
					
					Intent intent = new Intent(YeniGorusmeTanitilanUrunlerListesi.this,YeniGorusmeTanitilanUrunEkle.class);
					intent.putExtra("prmrefno", prmrefno.toString());
					startActivity(intent);
					finish();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} 
			
			return true;
			
    }
	
	@Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
         getMenuInflater().inflate(R.menu.tanitilanurunler_menu, menu);
         return true;
    }
	
	/**
	 * Reloads the same son rows as Sonucal but scrolls the rebuilt list to the first row. Apart
	 * from that scroll, its steps match Sonucal's.
	 */
	class Yenile extends AsyncTask<Void, Void, Void>{
		boolean hata = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task stores its dialog in the shared pd field, so the scroll listener and
			// onDestroy see only the most recently created dialog.
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			ArrayList<StokSecimiModel> formList = new ArrayList<StokSecimiModel>();
			StokSecimiModel frm = new StokSecimiModel();
			
			String SOAP_ACTION = "http://service.vendor.example/" +"TanitilanUrunListele";
			String METHOD_NAME = "TanitilanUrunListele";
			String  URL = NAMESPACE+"mservice.asmx"; 
			
			// The request carries son, prmrefno and firmakodu, the license preference. The server
			// decides which rows come back.
			SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME);
			
			request.addProperty("son", son);
			request.addProperty("prmrefno", prmrefno.toString());
			request.addProperty("firmakodu", lisans);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
	         
	        // dotNet makes ksoap2 write the parameters in the namespace-qualified form ASP.NET
	        // services expect, and implicitTypes leaves out the xsi:type attributes.
	        envelope.dotNet = true;
	        envelope.implicitTypes=true;
	        envelope.setOutputSoapObject(request);
	        
	        HttpTransportSE httpTransport = new HttpTransportSE(URL);
	        
	        try{
	        	httpTransport.call(SOAP_ACTION, envelope);
	        	
				SoapObject response = (SoapObject)envelope.getResponse();
				
				// Only child elements that are themselves SoapObjects become rows; plain values in
				// the response are skipped.
				for (int i = 0; i < response.getPropertyCount(); i++) {
					
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject obj1 = (SoapObject) property;
						sayi = Integer.parseInt(obj1.getProperty("Sayi").toString()); 
						frm = new StokSecimiModel();
	                    frm.setRefno(Integer.parseInt(obj1.getProperty("Refno").toString()));
	                    frm.setStokkod(obj1.getProperty("Stokkod").toString());
	                    // An empty field prints as anyType{}, so the name falls back to an empty
	                    // string and the quantity to "0".
	                    if(obj1.getProperty("Stokadi").toString().equals("anyType{}")){
	                    	frm.setStokadi(""); 
						}else{
							frm.setStokadi(obj1.getProperty("Stokadi").toString());
						}
	                    if(obj1.getProperty("Miktar").toString().equals("anyType{}")){
	                    	frm.setCounter("0"); 
						}else{
							frm.setCounter(obj1.getProperty("Miktar").toString());
						}
	                    
	                    formList.add(frm);
							
					}
					
				}
				
				
	        }

	         catch (Exception exception){
	            // Any transport or parse failure drops the whole load. kullanilan_malzemeler is
	            // assigned only after the loop completes, so the rows from the last good load
	            // stay.
	            exception.printStackTrace();
	            hata = true;
	            return null;
	        }
	        
	        kullanilan_malzemeler=formList;
	        
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)  {
			// On failure only the dialog and a message change; the adapter and the listeners stay
			// as they were.
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			
			// The adapter is rebuilt from the full new list, and the view jumps to the first row.
			lv1.setAdapter(new StokSecimiAdapter(YeniGorusmeTanitilanUrunlerListesi.this, kullanilan_malzemeler));
			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();
			
			// A short reply, fewer rows than son, marks the end of the data exactly as in Sonucal.
			if(son>kullanilan_malzemeler.size()){
				loadingMore = true;	
			}
			
			// Listeners are attached only when rows came back. With an empty reply, any listeners
			// set by an earlier load remain on the view.
			if(kullanilan_malzemeler.size()>0){
				
				lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		            @Override
		            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		                
		                final StokSecimiModel data1 = (StokSecimiModel) lv1.getItemAtPosition(position);
		                // The field keeps this row's reference for the confirm button handler
		                // below.
		                refno =  data1.getRefno();
		            	
		            	 final AlertDialog.Builder builder = new AlertDialog.Builder(YeniGorusmeTanitilanUrunlerListesi.this);
		      			 builder.setMessage(getString(R.string.tanitilanurunsilinecek))
		      			        .setCancelable(false)
		      			        .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
		      			           // Sends TanitilanUrunSil with the chosen refno and the license
		      			           // code.
		      			           public void onClick(final DialogInterface dialog, final int id2) {
		      			        		   try {
		      			        			   String SOAP_ACTION2 = "http://service.vendor.example/" +"TanitilanUrunSil";
		      			        				String METHOD_NAME2 = "TanitilanUrunSil";
		      			        				String  URL2 = NAMESPACE+"mservice.asmx";
		      			        				
		      			        				MarshalBase64 marshalBase64 = new MarshalBase64();
		      			        				MarshalDouble md = new MarshalDouble();
		      			        				
		      			        				SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME2);
		      			        				request.addProperty("refno", refno);
		      			        				request.addProperty("firmakodu", lisans);
		      			        				
		      			        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
		      			        		         
		      			        				envelope.dotNet = true;
		      			        		        
		      			        				new MarshalDate().register(envelope); //Yalnızca tarih çalışıyorsa
		      			        				new MarshalDouble().register(envelope); //Ondalıklı sayı
		      			        				envelope.setOutputSoapObject(request);
		      			        		         
		      			        		        HttpTransportSE httpTransport2 = new HttpTransportSE(URL2);
		      			        		        
		      			        		        try{
		      			        		        	httpTransport2.call(SOAP_ACTION2, envelope);
		      			        		        	httpTransport2.debug=true;
		      			        		        	// The reply body's first property must equal the
		      			        		        	// exact success text. Any other reply, including a
		      			        		        	// success worded differently, shows the generic
		      			        		        	// error.
		      			        		        	SoapObject  result = (SoapObject) envelope.bodyIn;
		      									    String sonuc = result.getProperty(0).toString();
		      			        		            if(sonuc.equals("Ürün Silindi")){
		      			        		            	com.google.android.material.snackbar.Snackbar snack = SnackBar.make(coordinatorLayout, getString(R.string.tanitilanurunsilindi), Snackbar.LENGTH_LONG);
		      			        		            	snack.show();
		      			        		            	// The reload runs asynchronously and replaces the
		      			        		            	// adapter again when it finishes.
		      			        		            	new Sonucal().execute();
		      			        		            	lv1.setAdapter(new StokSecimiAdapter(YeniGorusmeTanitilanUrunlerListesi.this, kullanilan_malzemeler));
		      			        		            	
		      				    					}else{
		      				    						com.google.android.material.snackbar.Snackbar snack = SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG);
		      				    						snack.show();
		      				    					}
		      			        		        }
		      			        		        	catch (Exception exception)
		      			        		            {
		      			        		        	// Transport and parse errors are only printed, so
		      			        		        	// the user sees no message and the row stays in the
		      			        		        	// list.
		      			        		        	exception.printStackTrace();
		      			        		        	}
		      								} catch (Exception e) {
		      									e.printStackTrace();
		      								}
		      			           }
		      			       })
		      			       .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
		      			           public void onClick(final DialogInterface dialog, final int id) {
		      			                dialog.cancel();
		      			           }
		      			      });
		      			 final AlertDialog alert = builder.create();
		      			 
		      			 alert.show();
		                return true;
		            }
		        });
		        
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						
						// The tapped row's refno, code, name and quantity go to the edit screen
						// together with prmrefno, and this list closes.
						final StokSecimiModel data1 = (StokSecimiModel) lv1.getItemAtPosition(position);
						try {
							
							Animation anim = AnimationUtils.loadAnimation(YeniGorusmeTanitilanUrunlerListesi.this,R.anim.fade_out);
						        view.startAnimation(anim);
							
							Intent intent = new Intent(YeniGorusmeTanitilanUrunlerListesi.this,YeniGorusmeTanitilanUrunGuncelle.class);
							refno = data1.getRefno();
							intent.putExtra("prmrefno", prmrefno.toString());
							intent.putExtra("refno", refno);
							intent.putExtra("stokkodu", data1.getStokkod().toString());
							intent.putExtra("stokadi",data1.getStokadi().toString());
							intent.putExtra("stokmiktar",data1.getCounter().toString());
							startActivity(intent);
							finish();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// With threshold 1, a load starts once the last row is visible. With 25
						// rows, a last visible position of 24 qualifies.
						int threshold = 1;
			            int count = lv1.getCount();
			            
			            if (scrollState == SCROLL_STATE_IDLE) {
			            	// Checking pd keeps a second load from starting while the dialog of a
			            	// running one is still showing.
			            	if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count- threshold ) {
			            	
			                    if(loadingMore == false)
			                    {
			                    	// Each page adds 50 rows: son goes from 25 to 75, and the next
			                    	// request asks for all 75 rows again.
			                    	ilk = ilk + 50;
			                    	son = son + 50;
			                    	new Sonucal().execute();
			                    }
			                }
			            }
					}
					
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (loadingMore == false) {
							}
						}
					}

				});
				
			}
		}
	}

	
	
	
	
	/**
	 * Main loader for the screen. Its onPostExecute registers new listener objects after every
	 * successful non-empty load, and they read the shared fields at event time, not at
	 * registration.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void>{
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
			
			ArrayList<StokSecimiModel> formList = new ArrayList<StokSecimiModel>();
			StokSecimiModel frm = new StokSecimiModel();
			
			String SOAP_ACTION = "http://service.vendor.example/" +"TanitilanUrunListele";
			String METHOD_NAME = "TanitilanUrunListele";
			String  URL = NAMESPACE+"mservice.asmx"; 
			
			SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME);
			
			request.addProperty("son", son);
			request.addProperty("prmrefno", prmrefno.toString());
			request.addProperty("firmakodu", lisans);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
	         
	        envelope.dotNet = true;
	        envelope.implicitTypes=true;
	        envelope.setOutputSoapObject(request);
	        
	        HttpTransportSE httpTransport = new HttpTransportSE(URL);
	        
	        try{
	        	httpTransport.call(SOAP_ACTION, envelope);
	        	
				SoapObject response = (SoapObject)envelope.getResponse();
				
				for (int i = 0; i < response.getPropertyCount(); i++) {
					
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject obj1 = (SoapObject) property;
						// Parsed first, so a bad Sayi stops the row before any model field is set.
						sayi = Integer.parseInt(obj1.getProperty("Sayi").toString()); 
						frm = new StokSecimiModel();
	                    // A Refno or Sayi that is not numeric throws here. The catch below then
	                    // ends the loop, and the rows shown before this load stay.
	                    frm.setRefno(Integer.parseInt(obj1.getProperty("Refno").toString()));
	                    frm.setStokkod(obj1.getProperty("Stokkod").toString());

	                    if(obj1.getProperty("Stokadi").toString().equals("anyType{}")){
	                    	frm.setStokadi(""); 
						}else{
							frm.setStokadi(obj1.getProperty("Stokadi").toString());
						}
	                    if(obj1.getProperty("Miktar").toString().equals("anyType{}")){
	                    	frm.setCounter("0"); 
						}else{
							frm.setCounter(obj1.getProperty("Miktar").toString());
						}
	                    
	                    formList.add(frm);
							
					}
					
				}
				
				
	        }

	         catch (Exception exception){
	            exception.printStackTrace();
	            hata = true;
	            return null;
	        }
	        
	        // Assigned only after every row parsed, which keeps the list shown unchanged on a
	        // failed page.
	        kullanilan_malzemeler=formList;
	        
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)  {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
				return;
			}
			// The last visible position is saved before the adapter is replaced. After a scroll
			// load, the view reopens at the row the user had reached: with 25 rows ending at
			// position 24, the 75-row list opens at row 24.
			final int lastItem = lv1.getLastVisiblePosition() - 0;
			lv1.setAdapter(new StokSecimiAdapter(YeniGorusmeTanitilanUrunlerListesi.this, kullanilan_malzemeler));
			lv1.setSelectionFromTop(lastItem + 0, 0);
			pd.dismiss();
			// Fewer rows than requested means the server has nothing past this point, so the flag
			// stops further scroll loads. With son 25 and 18 rows returned, 25 > 18 sets it.
			// A pull-to-refresh sets it back to false.
			if(son>kullanilan_malzemeler.size()){
				loadingMore = true;	
			}
			
			
			if(kullanilan_malzemeler.size()>0){
				
				// Same delete flow as in Yenile: a long press saves the row's refno and asks for
				// confirmation before calling the service.
				lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		            @Override
		            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		                
		                final StokSecimiModel data1 = (StokSecimiModel) lv1.getItemAtPosition(position);
		                refno =  data1.getRefno();
		            	
		            	 final AlertDialog.Builder builder = new AlertDialog.Builder(YeniGorusmeTanitilanUrunlerListesi.this);
		      			 builder.setMessage(getString(R.string.tanitilanurunsilinecek))
		      			        .setCancelable(false)
		      			        .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
		      			           // Both dialog buttons and the non-cancelable flag mean the
		      			           // dialog closes only through sil or vazgec.
		      			           public void onClick(final DialogInterface dialog, final int id2) {
		      			        		   try {
		      			        			   String SOAP_ACTION2 = "http://service.vendor.example/" +"TanitilanUrunSil";
		      			        				String METHOD_NAME2 = "TanitilanUrunSil";
		      			        				String  URL2 = NAMESPACE+"mservice.asmx";
		      			        				
		      			        				MarshalBase64 marshalBase64 = new MarshalBase64();
		      			        				MarshalDouble md = new MarshalDouble();
		      			        				
		      			        				SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME2);
		      			        				request.addProperty("refno", refno);
		      			        				request.addProperty("firmakodu", lisans);
		      			        				
		      			        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
		      			        		         
		      			        				envelope.dotNet = true;
		      			        		        
		      			        				new MarshalDate().register(envelope); //Yalnızca tarih çalışıyorsa
		      			        				new MarshalDouble().register(envelope); //Ondalıklı sayı
		      			        				envelope.setOutputSoapObject(request);
		      			        		         
		      			        		        HttpTransportSE httpTransport2 = new HttpTransportSE(URL2);
		      			        		        
		      			        		        try{
		      			        		        	httpTransport2.call(SOAP_ACTION2, envelope);
		      			        		        	httpTransport2.debug=true;
		      			        		        	SoapObject  result = (SoapObject) envelope.bodyIn;
		      									    String sonuc = result.getProperty(0).toString();
		      			        		            if(sonuc.equals("Ürün Silindi")){
		      			        		            	com.google.android.material.snackbar.Snackbar snack = SnackBar.make(coordinatorLayout, getString(R.string.tanitilanurunsilindi), Snackbar.LENGTH_LONG);
		      			        		            	snack.show();
		      			        		            	// On success a new Sonucal runs with the current
		      			        		            	// son, so the list keeps its length and scroll place
		      			        		            	// after the delete.
		      			        		            	new Sonucal().execute();
		      			        		            	lv1.setAdapter(new StokSecimiAdapter(YeniGorusmeTanitilanUrunlerListesi.this, kullanilan_malzemeler));
		      			        		            	
		      				    					}else{
		      				    						com.google.android.material.snackbar.Snackbar snack = SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG);
		      				    						snack.show();
		      				    					}
		      			        		        }
		      			        		        	catch (Exception exception)
		      			        		            {
		      			        		        	exception.printStackTrace();
		      			        		        	}
		      								} catch (Exception e) {
		      									e.printStackTrace();
		      								}
		      			           }
		      			       })
		      			       .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
		      			           public void onClick(final DialogInterface dialog, final int id) {
		      			                dialog.cancel();
		      			           }
		      			      });
		      			 final AlertDialog alert = builder.create();
		      			 
		      			 alert.show();
		                return true;
		            }
		        });
		        
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						
						// Tapping plays the fade-out animation on the row, then opens the edit
						// screen. The activity finishes right away, so the animation may not be
						// seen to its end.
						final StokSecimiModel data1 = (StokSecimiModel) lv1.getItemAtPosition(position);
						try {
							
							Animation anim = AnimationUtils.loadAnimation(YeniGorusmeTanitilanUrunlerListesi.this,R.anim.fade_out);
						        view.startAnimation(anim);
							
							Intent intent = new Intent(YeniGorusmeTanitilanUrunlerListesi.this,YeniGorusmeTanitilanUrunGuncelle.class);
							refno = data1.getRefno();
							intent.putExtra("prmrefno", prmrefno.toString());
							intent.putExtra("refno", refno);
							intent.putExtra("stokkodu", data1.getStokkod().toString());
							intent.putExtra("stokadi",data1.getStokadi().toString());
							intent.putExtra("stokmiktar",data1.getCounter().toString());
							startActivity(intent);
							finish();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						int threshold = 1;
			            int count = lv1.getCount();
			            
			            if (scrollState == SCROLL_STATE_IDLE) {
			            	// Both conditions are read at the moment scrolling stops, so a fling
			            	// that ends short of the last row starts no load.
			            	if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count- threshold ) {
			            	
			                    if(loadingMore == false)
			                    {
			                    	ilk = ilk + 50;
			                    	son = son + 50;
			                    	new Sonucal().execute();
			                    }
			                }
			            }
					}
					
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (loadingMore == false) {
							}
						}
					}

				});
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the showing dialog before the activity is destroyed keeps its window from
		// outliving the activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
