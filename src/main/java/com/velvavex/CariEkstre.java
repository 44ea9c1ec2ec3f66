/*
 * Shows the current account balance of one company, whose code and name come from the launching
 * intent. onCreate fills the header, reads the server settings and starts DetayYazdirma. That task
 * runs Yazdirma off the main thread to call the FirmaCariEkstresi SOAP operation and stores the
 * returned text in caribakiye. onPostExecute swaps the B or A marker in that text for localized
 * debtor or creditor wording and shows it. A long press on the balance opens CariHareketler for
 * the same company.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CariEkstre extends AnaMenu {
	ProgressDialog pd;
	Context context;
	Integer ilk = 1, son = 50,sayi=0;
	ListView lv1;
	SharedPreferences preferences;
	String lisans,KNO,NAMESPACE,kodu,activityadi,firmaunvani,caribakiye;

	SharedPreferences.Editor editor;
	Boolean loadingMore = false;


	EditText cariekstre;
	TextView firmaunvan,firmakod;
	ArrayList<String> satir = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cariekstre);
		context = this;
		cariekstre = (EditText)findViewById(R.id.firmacariekstre);
		firmaunvan = (TextView)findViewById(R.id.cariekstrefirmaunvani);
		firmakod = (TextView)findViewById(R.id.cariekstrefirmakodu);
		// The activity requires kodu and firma extras; without them the bundle or the values are
		// null and the setText calls fail.
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		kodu = bundle.getString("kodu");
		firmaunvani = bundle.getString("firma");
		firmaunvan.setText(firmaunvani.toString());
		firmakod.setText(kodu.toString());
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		  NAMESPACE = preferences.getString("NAMESPACE", "");
		  KNO = preferences.getString("KNO", "");
		  lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.cariekstre));
		new DetayYazdirma().execute();
		
		// The long press passes the company code and a title built from the company name plus the
		// cariekstre string. Failures to start the activity are ignored, and returning true
		// consumes the event.
		cariekstre.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
				try
				{
				
				Intent intent3 = new Intent(CariEkstre.this, CariHareketler.class);
				intent3.putExtra("kodu",kodu);
				intent3.putExtra("activity", firmaunvani.toString()+" "+getString(R.string.cariekstre));
				startActivity(intent3);
				}
				catch(Exception ex)
				{
					
				}
				
				return true;
				}
				
	            
			});	
	}

	

	/**
	 * Runs on DetayYazdirma's background thread. It returns the balance text and also stores it in
	 * caribakiye, which onPostExecute reads. Any failure, such as a network error or an empty
	 * body, yields "-".
	 */
	public String Yazdirma()
	{
		try{
			 String SOAP_ACTION = "http://api.example/" + "FirmaCariEkstresi";
			 String URL = NAMESPACE + "mservice.asmx";

			 SoapObject request = new SoapObject("http://api.example/", "FirmaCariEkstresi");

			 request.addProperty("kodu", kodu);
			 request.addProperty("firmakodu", lisans);
			 request.addProperty("kno", KNO);
			 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			 envelope.dotNet = true;
			
			 // MarshalDate and MarshalDouble register their handling of date and double values
			 // with the envelope before the call.
			 new MarshalDate().register(envelope);
		 	 new MarshalDouble().register(envelope);
		 	
			 envelope.setOutputSoapObject(request);

			 HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		             androidHttpTransport.call(SOAP_ACTION, envelope);
		             androidHttpTransport.debug = true;
		            
		             // The first property of the response body is taken as the balance text.
		             SoapObject resultArray = (SoapObject) envelope.bodyIn;
		             
		             caribakiye=resultArray.getProperty(0).toString();
		     	    
    	}

	catch(Exception e)
	{
			caribakiye =  "-";
			Log.d("CATCHCARIBAKIYE", e.toString());
	    }

		return caribakiye;
	
	}
private class DetayYazdirma extends AsyncTask<String, Integer, String>{

		
		protected void onPreExecute() {
	 	    pd= new ProgressDialog(context);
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
			// B is checked before A, so a value holding both letters gets only B replaced. For
			// example, "1.250,00 B" becomes "1.250,00 " followed by the borclu text, while a "-"
			// from a failed call shows unchanged.
			if(caribakiye.contains("B"))
			{
				caribakiye = caribakiye.replace("B", getString(R.string.borclu));
				cariekstre.setText(caribakiye);
			}
			else if(caribakiye.contains("A"))
			{
				caribakiye = caribakiye.replace("A", getString(R.string.alacakli));
				cariekstre.setText(caribakiye);
			}
			else
			{
				cariekstre.setText(caribakiye);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is closed if the activity ends while the call is still running.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
