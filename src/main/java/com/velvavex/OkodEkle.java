/*
 * Lets the user add a new okod record through a SOAP web service. On start it reads falan,
 * aktivite and activityadi from the intent and NAMESPACE and lisans from default preferences, then
 * DetayYazdirma asks the OkodUzunluk operation for the allowed code length and caps the code field
 * with it. The button checks that the code is not blank and runs OkodKaydet, which sends code,
 * description, falan and lisans to OkodKaydet and reacts to the one-letter reply. Both tasks share
 * the pd dialog field, which onDestroy dismisses.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OkodEkle extends AnaMenu implements View.OnClickListener {

	EditText txtokod,txtaciklama;
	Button btnokod;
	Context context;
	CoordinatorLayout coordinatorLayout;
	SharedPreferences preferences;
	/**
	 * NAMESPACE is the base address that mservice.asmx is appended to, and lisans is sent as
	 * firmakodu on both calls.
	 */
	String NAMESPACE, falan, aktivite, lisans, okod, aciklama;
	String sonuc,activityadi;
	/**
	 * Maximum code length reported by the service; stays null until a call succeeds, and only then
	 * limits the code field.
	 */
	Integer okodboy;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.okodekle);

		context = this;

		txtokod = (EditText) findViewById(R.id.okodekleokod);
		txtaciklama = (EditText) findViewById(R.id.okodekleaciklama);
		btnokod= (Button) findViewById(R.id.btnokod);
		btnokod.setOnClickListener(this);
		coordinatorLayout= (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		Bundle parametre = new Bundle();
		parametre = this.getIntent().getExtras();
		falan = parametre.getString("falan", "");
		aktivite = parametre.getString("aktivite", "");
		// The fallback is the field itself, still null here, so a missing extra leaves activityadi
		// null.
		activityadi = parametre.getString("activityadi", activityadi);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		NAMESPACE = preferences.getString("NAMESPACE", "");
		lisans = preferences.getString("lisans", "");

		// Fetched at start so the length limit is in place before the user types a code.
		new DetayYazdirma().execute();
	}

	/**
	 * Runs on the background thread of DetayYazdirma. Sends falan and lisans to OkodUzunluk and
	 * parses the first property of the reply as an integer, so a reply of 12 gives okodboy 12. Any
	 * network, cast or number format failure is only logged, so okodboy keeps its earlier value
	 * and a first failure returns null.
	 */
	public Integer Yazdirma() {
		try {
			String SOAP_ACTION = "http://service.vendor.example/"+"OkodUzunluk";
			String URL = NAMESPACE + "mservice.asmx";

			SoapObject request = new SoapObject("http://service.vendor.example/", "OkodUzunluk");

			request.addProperty("falan",falan);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 encode the request the way .NET ASMX services expect.
			envelope.dotNet = true;

			new MarshalDate().register(envelope);
			new MarshalDouble().register(envelope);

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION, envelope);

			androidHttpTransport.debug = true;

			SoapObject response = (SoapObject) envelope.bodyIn;

			Log.d("OKODBOY", response.getProperty(0).toString());
			okodboy = Integer.parseInt(response.getProperty(0).toString());

		} catch (Exception e) {
			Log.d("HATAOKOD", e.toString());
		}
		return okodboy;

	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnokod) {
			txtokod.setError(null);
			// Trimming is used only for this blank check, so input of spaces alone is rejected,
			// while Kaydet later sends the field text untrimmed.
			String exoktID = txtokod.getText().toString().trim();
			if (TextUtils.isEmpty(exoktID)) {
				txtokod.setError(getString(R.string.error_field_required));
				txtokod.requestFocus();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new OkodKaydet().execute();
					}
				});
			}
		}

	}

	/**
	 * Runs on the background thread of OkodKaydet and stores the reply in sonuc, which
	 * onPostExecute reads. The reply is the first response property as text; when any step throws,
	 * the error is logged and sonuc keeps its previous value, null on a first attempt.
	 */
	public String Kaydet() {
		try {
			okod= txtokod.getText().toString();
			aciklama =txtaciklama.getText().toString();
			String SOAP_ACTION = "http://service.vendor.example/"+"OkodKaydet";
			String URL = NAMESPACE + "mservice.asmx";

			SoapObject request = new SoapObject("http://service.vendor.example/", "OkodKaydet");

			request.addProperty("falan",falan);
			request.addProperty("okod", okod);
			request.addProperty("aciklama", aciklama);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;

			new MarshalDate().register(envelope);
			new MarshalDouble().register(envelope);

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION, envelope);

			androidHttpTransport.debug = true;

			SoapObject response = (SoapObject) envelope.bodyIn;

			 sonuc=response.getProperty(0).toString();

		} catch (Exception e) {
			Log.d("HATAOKODKAYDET", e.toString());
		}
		return sonuc;

	}

	private class OkodKaydet extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			pd =new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Kaydet();
		}

		@Override
		protected void onPostExecute(String na) {
			pd.dismiss();
			if ("I".equals(sonuc)) {
				SnackBar.make(coordinatorLayout, getString(com.velvavex.R.string.kaydedildi), Snackbar.LENGTH_SHORT).show();
				finish();
			} else if ("P".equals(sonuc)) {
				SnackBar.make(coordinatorLayout, getString(com.velvavex.R.string.kodmevcut), Snackbar.LENGTH_SHORT).show();
			}else{
				SnackBar.make(coordinatorLayout, getString(com.velvavex.R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
			}
		}
	}
	private class DetayYazdirma extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			pd =new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(com.velvavex.R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			return Yazdirma();
		}
		@Override
		protected void onPostExecute(Integer uzunluk) {
			pd.dismiss();

			// the length limit is only known when the service answered
			if (okodboy != null) {
				// setFilters replaces any filters already on the field; with okodboy 8, typing or
				// pasting stops at eight characters.
				txtokod.setFilters(new InputFilter[] {new InputFilter.LengthFilter(okodboy)});
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps the dialog window from outliving the activity when it closes
		// while a task is still running.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
