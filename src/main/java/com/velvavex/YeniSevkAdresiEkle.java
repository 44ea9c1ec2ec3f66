/*
 * Builds an address record for the customer passed in as extras kodu and firmaunvan, and saves it
 * through the SOAP method SevkAdresiKaydet. Kontroller binds the form fields, and onCreate then
 * fills in the customer code and name. Long-pressing sehir or semt opens a picker under request
 * code 6 or 7, and onActivityResult writes the choice back. The save menu item checks that
 * adreskod is non-empty before running SevkAdresiKaydetTask. The task calls SevkAdresiKaydet off
 * the UI thread, and its result arrives in sonuc as one of three fixed strings. onPostExecute
 * turns that string into a snackbar and, on success, closes the screen.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniSevkAdresiEkle extends AnaMenu {
	/**
	 * Both come from default shared preferences: NAMESPACE is the prefix of the service URL, and
	 * lisans is sent as firmakodu.
	 */
	String lisans,NAMESPACE;
	/**
	 * sonuc is written by SevkAdresiKaydet on the background thread and read by onPostExecute.
	 */
	String chkodu, sonuc, firmaunvan;
	EditText kodu,firma,adreskod,adres,sehir,semt,vdaire,vnumara,yetkili,telefon,telefon2,ceptel,faks,email,aciklama;
    private ProgressDialog pd;
	SharedPreferences preferences ;
	SharedPreferences.Editor editor;
	private Context context;
	CoordinatorLayout coordinatorLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.yenisevkadresiekle);
        // Must run before kodu and firma are filled below, or those fields would still be null.
        Kontroller();
		InternetKontrol();
		Bundle bundle = new Bundle();
		
		 /* GET INTENT AND SET VALUES */
        bundle = getIntent().getExtras();
        chkodu = bundle.getString("kodu"); 
        firmaunvan = bundle.getString("firmaunvan"); 
    	preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		lisans = preferences.getString("lisans", "");	
		NAMESPACE = preferences.getString("NAMESPACE", "");	
		context = this;
        setTitle(getString(R.string.sevkadresiekle));
        kodu.setText(chkodu.toString());
        firma.setText(firmaunvan.toString());
        
        // The neighborhood belongs to the city, so picking a city clears it. The form has no
        // country, so the city picker gets an empty one and lists every country's cities.
        sehir.setOnLongClickListener(new View.OnLongClickListener() {
		        
		        @Override
		        public boolean onLongClick(View v) {
		        	  sehir.requestFocus();
		        	  semt.setText("");
		        	  Intent intent2 = new Intent(YeniSevkAdresiEkle.this, SehirListesi.class);
		        	  intent2.putExtra("ulke", "");
					  // The chosen city comes back in onActivityResult under request code 6.
					  startActivityForResult(intent2, 6);
		        	  return true;
		        	
		        }

		    });
		    
		    
		    
		    semt.setOnLongClickListener(new View.OnLongClickListener() {
		        
		        @Override
		        public boolean onLongClick(View v) {
		        	semt.requestFocus();
		        		// A semt can only be chosen once a city is present, and only sehir is sent
		        		// to SemtListesi, with no ulke or ilce extra.
		        		if(sehir.getText().toString().length()>0){
		        			  Intent intent3 = new Intent(YeniSevkAdresiEkle.this, SemtListesi.class);
		 			          intent3.putExtra("sehir",sehir.getText().toString());
		 					  startActivityForResult(intent3, 7);
		        			}
		        		else{
		        			SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis),Snackbar.LENGTH_SHORT).show(); 
		        		}
		        	return true;
		        	
		        }

		    });
	}

	
	/**
	 * Binds all fifteen EditTexts and the coordinator layout; it has to run after setContentView,
	 * because findViewById searches the inflated layout.
	 */
	public void Kontroller() {
		 kodu = (EditText)findViewById(R.id.sevkadresi_kodu);
		 firma = (EditText)findViewById(R.id.sevkadresi_firmaunvani);
		 adreskod = (EditText)findViewById(R.id.sevkadresi_adreskod);
		 adres = (EditText)findViewById(R.id.sevkadresi_adres);
		 sehir = (EditText)findViewById(R.id.sevkadresi_sehir);
		 semt = (EditText)findViewById(R.id.sevkadresi_semt);
		 vdaire = (EditText)findViewById(R.id.sevkadresi_vdaire);
		 vnumara = (EditText)findViewById(R.id.sevkadresi_vnumara);
		 yetkili = (EditText)findViewById(R.id.sevkadresi_yetkili);
		 telefon = (EditText)findViewById(R.id.sevkadresi_telefon);
		 telefon2 = (EditText)findViewById(R.id.sevkadresi_telefon2);
		 ceptel = (EditText)findViewById(R.id.sevkadresi_ceptel);
		 faks = (EditText)findViewById(R.id.sevkadresi_faks);
		 email = (EditText)findViewById(R.id.sevkadresi_email);
		 aciklama = (EditText)findViewById(R.id.sevkadresi_aciklama);
		 coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);	
 	}
	
    //InternetKontrol Başla
    private  boolean InternetKontrol(){
  	    boolean result = true;
  	    ConnectivityManager cm;
  	    cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
  	    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
  	        result = true;// connected to the internet
  	    }
  	    else
  	    {
  	        result = false; // not connected to the internet
  	    }
  	    return result;
  	}
    //InternetKontrol Bitti
	

    
	    
	       @Override
	    	public boolean onCreateOptionsMenu(Menu menu) {
	    		// Inflate the menu; this adds items to the action bar if it is present.
	    		getMenuInflater().inflate(R.menu.sevk_adresi_kaydet_menu, menu);
	    		return true;
	    	}

	    	@Override
	    	public boolean onOptionsItemSelected(MenuItem item) {
	    		int id = item.getItemId();

          	  	// Only the save item is acted on, but every item returns true and so counts as
          	  	// handled here.
          	  	if (id == R.id.sevkadresikaydet){	  
                    try {
                    	// Clears the previous error first, so a corrected field loses its error
                    	// marker on retry.
                    	adreskod.setError(null);
            			// Trimming means a code of only spaces counts as empty.
            			String value = adreskod.getText().toString().trim();
            			// adres kodu boşsa hata göster ve odağı alana ver
            			if (TextUtils.isEmpty(value)) {
            				adreskod.setError(getString(R.string.error_field_required));
            				adreskod.requestFocus();
            			}

            			else {
            				// Each valid save press starts a new task.
            				new SevkAdresiKaydetTask().execute();
            			}
                	} catch (Exception e) {
            			e.printStackTrace();
            		}
                }
                
                return true;
	    	}

	
	
	 /**
	  * Runs on the background thread. It reads every form field, sends them as properties of a
	  * SOAP 1.1 request, and maps the first property of the reply onto one of three sonuc values.
	  */
	 public String SevkAdresiKaydet() {
	    	
			try {
				String METHOD_NAME = "SevkAdresiKaydet";
				String SOAP_ACTION = "http://ws.example/" + METHOD_NAME;
				// The file name is appended without a separator, so the stored NAMESPACE must
				// already end where "mservice.asmx" should follow.
				String URL =  NAMESPACE + "mservice.asmx";
				SoapObject Request = new SoapObject("http://ws.example/", METHOD_NAME);
				Request.addProperty("kodu", kodu.getText().toString());
				Request.addProperty("adreskod", adreskod.getText().toString());
				Request.addProperty("adres", adres.getText().toString());
				Request.addProperty("sehir", sehir.getText().toString());
				Request.addProperty("semt", semt.getText().toString());
				Request.addProperty("vdaire", vdaire.getText().toString());
				Request.addProperty("vnumara", vnumara.getText().toString());
				Request.addProperty("yetkili",yetkili.getText().toString());
				Request.addProperty("telefon", telefon.getText().toString());
				Request.addProperty("telefon2", telefon2.getText().toString());
				Request.addProperty("ceptel", ceptel.getText().toString());
				// The faks field goes to the service under the key "fax".
				Request.addProperty("fax", faks.getText().toString());
				Request.addProperty("email", email.getText().toString());
				Request.addProperty("aciklama", aciklama.getText().toString());
				Request.addProperty("firmakodu", lisans.toString());
				
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet makes ksoap2 encode the request in the form ASMX services expect.
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(Request);
				HttpTransportSE transport = new HttpTransportSE(URL);
				
				transport.call(SOAP_ACTION, soapEnvelope);
				transport.debug = true;
				// Any failure from here on, such as a reply body that is not a SoapObject or one
				// with no property 0, drops into the catch.
				SoapObject response = (SoapObject) soapEnvelope.bodyIn;
					// Only the exact replies "Kaydedildi" and "Kod Mevcut" are recognised; any
					// other text counts as a failed save.
					if (response.getProperty(0).toString().equals("Kaydedildi")) {
						sonuc = "Kaydedildi";
					}else if (response.getProperty(0).toString().equals("Kod Mevcut")) {
						sonuc = "Kod Mevcut";
					} 
					else {
						sonuc = "Kayıt Başarısız";
					}
			}
				 catch (Exception ex) {
					 // Network and parsing errors also become "Kayıt Başarısız", so sonuc is
					 // always set when the method returns.
					 sonuc = "Kayıt Başarısız";
					ex.printStackTrace();
				}
		    		
			return sonuc;

		}
	    
		private class SevkAdresiKaydetTask extends AsyncTask<String, String, String> {

	        protected void onPreExecute() {
	            pd = new ProgressDialog(YeniSevkAdresiEkle.this.context);
	            pd.setTitle("");
	            pd.setMessage(getString(R.string.lutfenbekleyiniz));
	           	pd.setCancelable(false);
	            pd.setIndeterminate(true);
	            pd.show();
	        }

	        @Override
	        protected String doInBackground(String... params) {
	        	// The returned value is the same string stored in sonuc, which onPostExecute reads
	        	// instead of its parameter.
	        	return  SevkAdresiKaydet();
	        }

			@Override
			protected void onPostExecute(final String humstr) {
		           	// The dialog is dismissed before the outcome is shown, whatever the outcome.
		           	pd.dismiss();
		           	if(sonuc.equals("Kaydedildi")){
		    			SnackBar.make(coordinatorLayout,getString(R.string.adreskaydedildi),Snackbar.LENGTH_LONG).show();
		    			finish();
		    		     }
		           	else if(sonuc.equals("Kod Mevcut")){
		    			SnackBar.make(coordinatorLayout,getString(R.string.kodmevcut),Snackbar.LENGTH_LONG).show();
		    		}
		           	else{
		    			SnackBar.make(coordinatorLayout,getString(R.string.kayitbasarisiz),Snackbar.LENGTH_LONG).show();
		    		}
			}


	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   	 	  super.onActivityResult(requestCode, resultCode, data);
	   	      if(data != null) {
		    	      if(requestCode == 6){
		    	    	String sehir1 = data.getStringExtra("SEHIR");
		    	    	sehir.setText(sehir1);
		    	    	sehir.requestFocus();
			    	 }
		    	      if(requestCode == 7){
		    	    	String semt1 = data.getStringExtra("SEMT");
		    	    	semt.setText(semt1);
		    	    	semt.requestFocus();		    
		    	    	  
			    	  }
		    	      
		   	      }
	   	      
	    }
	

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing if the activity is destroyed while a save is
        // running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
