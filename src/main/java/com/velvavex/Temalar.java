/*
 * Shows a list of selectable themes and, when a row is tapped, sends its short code to a SOAP
 * service and stores the service's answer as the app's theme. The click handler writes a code into
 * the shared tema field and starts TemaGuncelle. That task shows a blocking progress dialog and
 * calls Temalar() on a worker thread. Temalar() replaces tema with the service reply, or with an
 * empty string. onBackPressed then saves tema to the default preferences under "tema", opens Menu
 * and finishes this screen.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen for picking a theme, built on AnaMenu. Its fields are filled from preferences in onCreate
 * and shared by the click handler, the background task and onBackPressed.
 */
public class Temalar extends AnaMenu {


	/**
	 * Kept so the anonymous listener and the inner task can build animations and the dialog for
	 * this activity.
	 */
	private Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ProgressDialog pd;
	/**
	 * NAMESPACE is the service base address, which gets "mservice.asmx" appended; lisans is sent
	 * as firmakodu; kullaniciadi comes from the "kulladi" key; tema holds the current theme code.
	 */
	String NAMESPACE,lisans,tema,kullaniciadi;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setTitle(getString(R.string.temalar));
        setContentView(R.layout.menulist);
        
       
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // These are read before any tap, so pressing back without choosing saves the stored theme
        // unchanged.
        tema=preferences.getString("tema","");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        kullaniciadi = preferences.getString("kulladi", "");
        
        // Rows come from generateData(), and the click handler matches them by title text, so the
        // two lists must stay in step.
        TemaMenuAdapter menuAdapter = new TemaMenuAdapter(this, generateData());
        final ListView listView = (ListView) findViewById(R.id.listview);
 
        listView.setAdapter(menuAdapter);
        
        
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        
        // Pull-to-refresh reloads nothing and only hides the spinner at once, because the theme
        // list is fixed.
        OnRefreshListener listener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
            	yenile.setRefreshing(false);
            	
            }
        };
        
        yenile.setOnRefreshListener(listener);
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // The adapter's items are TemaMenuModel objects, so the cast holds for any row
                // tapped.
                TemaMenuModel data = (TemaMenuModel) listView.getItemAtPosition(position);

                try {
                    // The branches are separate ifs rather than else-ifs. Each one that matches
                    // fades the row out, sets a code and starts a new TemaGuncelle task.
                    if (data.getTitle() == "Esn Sistem") {
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        tema="";
         	    		new TemaGuncelle().execute();
                    }
                    
                    if (data.getTitle() == "Siyah Beyaz") {
                    	 v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    	 tema="BJK";
          	    		new TemaGuncelle().execute();
                         
                    }
                    
                    if (data.getTitle() == "Sar\u0131 Lacivert") {
                    	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
          	    		tema="FB";
          	    		new TemaGuncelle().execute();
                        
                    }
                    if (data.getTitle() == "Sar\u0131 K\u0131rm\u0131z\u0131") {
                    	 v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    	 tema="GS";
          	    		new TemaGuncelle().execute();
                        
                    }

                    if (data.getTitle() == "Bordo Mavi") {
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        tema="TS";
          	    		new TemaGuncelle().execute();
                        
                    }

                    if (data.getTitle() == "Ye\u015fil Beyaz") {
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        tema="BS";
          	    		new TemaGuncelle().execute();
                        
                    }
                    if (data.getTitle() == "K\u0131rm\u0131z\u0131 Beyaz") {
                    	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
          	    		 tema="TR";
          	    		 new TemaGuncelle().execute();
                        
                    }
                    // From here on, titles are looked up from string resources, as in
                    // generateData(), and compared with equals.
                    if (data.getTitle().equals(getString(R.string.turuncu))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		 tema="TU";
           	    		 new TemaGuncelle().execute();
                         
                     }
                    if (data.getTitle().equals(getString(R.string.mavi))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		 tema="MAV";
           	    		 new TemaGuncelle().execute();
                         
                     }
                    
                    if (data.getTitle().equals(getString(R.string.mor))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		 tema="MOR";
           	    		 new TemaGuncelle().execute();
                         
                     }
                    if (data.getTitle().equals(getString(R.string.pembe))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		 tema="PEM";
           	    		 new TemaGuncelle().execute();
                         
                     }
                    if (data.getTitle().equals(getString(R.string.kahverengi))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		 tema="KAH";
           	    		 new TemaGuncelle().execute();
                         
                     }
                    if (data.getTitle().equals(getString(R.string.koyuyesil))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		 tema="KYS";
           	    		new TemaGuncelle().execute();
                         
                     }
                    
                    if (data.getTitle().equals(getString(R.string.acikyesil))) {
                     	v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
           	    		tema="YSL";
           	    		 new TemaGuncelle().execute();
                         
                     }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        
    }
    /**
     * This is an ordinary method despite sharing the class name, because it declares a return
     * type. It does blocking network I/O, so it is only called from doInBackground.
     */
    public String Temalar(){
		
		// istediğimiz servisi belirledik...
    	try {
    		  final String METHOD_NAME = "TemaGuncelle"; // servisin sayfasının adı
	  
    		  // The SOAP action is the service namespace followed by the method name.
    		  String SOAP_ACTION = "http://soap.example/" + METHOD_NAME;
    	    		 
    	      final String URL = NAMESPACE + "mservice.asmx";
    	    		 
    	      SoapObject Request = new SoapObject("http://soap.example/", METHOD_NAME);
    	    		 
    	    		        
    	      // The chosen code, the username and the license are sent as three properties. tema
    	      // must be non-null here, or the exception path clears it.
    	      Request.addProperty("tema", this.tema.toString());	     
    	      Request.addProperty("kullaniciadi", this.kullaniciadi);	 
    	      Request.addProperty("firmakodu",lisans);	 
    	        
    
    	      		 
    	      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    	        		SoapEnvelope.VER11);
    	        		 
    	      // Makes the envelope use .NET style serialization for the asmx endpoint.
    	      envelope.dotNet = true;
    	        		 
    	      envelope.setOutputSoapObject(Request);
    	        		 
    	      HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
    	      androidHttpTransport.call(SOAP_ACTION, envelope);
    	        	
    	      androidHttpTransport.debug = true;
    	      envelope.getResponse();
  	      
    	      // The reply is read from bodyIn, not from the getResponse() value. The first
    	      // property of the reply carries the theme code.
    	      SoapObject response = (SoapObject) envelope.bodyIn;
    	      // only short theme codes are accepted from the service
    	      if (response.getProperty(0).toString().length()<4){
    	    	  // For example, a reply "FB" has length 2 and is kept, while a reply of four or
    	    	  // more characters such as "ABCD" sets tema to an empty string.
    	    	  tema=response.getProperty(0).toString();
    	      }else{
    	    	  tema= "";	  
    	      }
	      
    		} catch (Exception e) {
    			// Any failure, such as a network error, a cast error or a missing property, clears
    			// the theme and logs it under the tag "TEMA".
    			tema= "";
    			Log.d("TEMA", e.toString());
    		}
    	    
    // The returned value is the same one written to the field. Callers read the field.
    return tema;
            
	}
    /**
     * Builds the 14 rows in the order they are shown. The first row has its own icon and the rest
     * share one.
     */
    private ArrayList<TemaMenuModel> generateData() {

        ArrayList<TemaMenuModel> models = new ArrayList<TemaMenuModel>();
        models.add(new TemaMenuModel(R.drawable.esnmobileapp, "Esn Sistem", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, "Siyah Beyaz", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, "Sar\u0131 Lacivert", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, "Sar\u0131 K\u0131rm\u0131z\u0131", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, "Bordo Mavi", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, "Ye\u015fil Beyaz", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, "K\u0131rm\u0131z\u0131 Beyaz", ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.turuncu), ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.mavi), ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.mor), ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.pembe), ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.kahverengi), ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.koyuyesil), ""));
        models.add(new TemaMenuModel(R.drawable.temalar, getString(R.string.acikyesil), ""));
        return models;

    }
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * tema is written on the worker thread before onPostExecute reads it.
     */
    private class TemaGuncelle extends AsyncTask<String, String, String>{
    	   @Override
    	    protected void onPreExecute() {
    	     
    	          // The dialog is kept in the activity field so that onDestroy can dismiss it if
    	          // the activity goes away while it is showing.
    	          pd = new ProgressDialog(context);
    	   
    	          pd.setTitle("");
    	          pd.setMessage(getString(R.string.lutfenbekleyiniz));
    	   
    	          // A non-cancelable dialog blocks further taps until the service call ends, so a
    	          // second task cannot be started from the screen.
    	          pd.setCancelable(false);
    	          pd.setIndeterminate(true);

    	          pd.show();
    	    }
    	   
    	            @Override
    	            protected String doInBackground(String... params) {
    	      
    	               return Temalar();
    	            }
    	   
    	            @Override
    	            protected void onPostExecute(String result) {
    	           // Both branches below lead to onBackPressed, so the screen always saves tema
    	           // and returns to Menu, whatever the length check finds.
    	           pd.dismiss();
    	   
    	           if ((tema.length())<4){
    	        		onBackPressed();
    	        	}else{
    	        		onBackPressed();   
    	        	}
    	        
    	            }
    }
    /**
     * Overridden so that leaving this screen by the back key or after an update always persists
     * tema before navigating.
     */
    @Override
    public void onBackPressed() {
		editor = preferences.edit();
		editor.putString("tema",tema.toString());
		// commit writes the preferences synchronously, so the value is stored before Menu starts
		// and reads it.
		editor.commit();
		Intent intent = new Intent(Temalar.this, Menu.class);
	    startActivity(intent);
	    // Finishing removes this screen from the back stack, so Menu does not return here.
	    finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing avoids leaking its window when the activity is
		// destroyed mid-request.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
