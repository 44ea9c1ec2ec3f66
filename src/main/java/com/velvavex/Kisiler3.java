/*
 * Shows one contact's details. onCreate reads the record key from the launching intent and the
 * connection settings from default shared preferences, binds the edit texts, then starts
 * DetayYazdirma. Its background step calls Yazdirma, which sends a KisiDetayi SOAP request and
 * copies the reply into the activity's string fields. onPostExecute then copies those fields into
 * the edit texts and closes the progress dialog. Long-pressing a phone or e-mail field opens the
 * dialer or an e-mail chooser, and the options menu opens Musteriler2 with the kisiustkodu value.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Kisiler3 extends AnaMenu {

	/**
	 * Yazdirma fills the reply fields on the background thread, and onPostExecute and the options
	 * menu read them on the UI thread; until a request completes they stay null.
	 */
	String kodu, adsoyad, NAMESPACE, KNO, email, email2, telefon, telefon2, departman, firmaunvani, ceptel, gorevi, lisans,
			kisiadsoyad, kisiustkodu, kisifirma, kisisemt, kisisehir;

	EditText edittext_adsoyad, edittext_unvan, edittext_telefon, edittext_telefon2, edittext_ceptel, edittext_email,
			edittext_email2, edittext_gorevi, edittext_departman;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	CoordinatorLayout coordinatorLayout;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, and again in onDestroy if it is
	 * still showing.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kisiler);
		this.setTitle(getString(R.string.kisibilgisi));
		// Must run before the task starts, since Yazdirma sends kodu in its request.
		budle_ile_alinanalar();

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		// Missing keys fall back to empty strings; Yazdirma also uses the stored NAMESPACE as the
		// base of the service URL.
		lisans = preferences.getString("lisans", "");
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");

		// Binds the views before the task or the listeners touch them; running it later would
		// leave those fields null when they are dereferenced.
		Kontroller();

		new DetayYazdirma().execute();

		edittext_telefon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// An empty field does nothing, but returning true still consumes the long press,
				// so no default long-press behaviour follows.
				if (edittext_telefon.getText().toString().length() > 0) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only fills in the dialer and places no call; trimming drops
					// surrounding spaces, so ' 555 ' becomes 'tel:555'.
					intent.setData(Uri.parse("tel:" + edittext_telefon.getText().toString().trim()));
					startActivity(intent);
				}
				return true;
			}
		});

		edittext_telefon2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (edittext_telefon2.getText().toString().length() > 0) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + edittext_telefon2.getText().toString().trim()));
					startActivity(intent);
				}
				return true;
			}
		});

		edittext_ceptel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (edittext_ceptel.getText().toString().length() > 0) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + edittext_ceptel.getText().toString().trim()));
					startActivity(intent);
				}
				return true;
			}
		});

		edittext_email.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (edittext_email.getText().toString().length() > 0) {
					Intent intent_mail = new Intent(Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of recipients, and the message/rfc822 type steers
					// the chooser toward apps that handle e-mail.
					intent_mail.putExtra(Intent.EXTRA_EMAIL, new String[] { edittext_email.getText().toString() });
					intent_mail.putExtra(Intent.EXTRA_SUBJECT, "");
					intent_mail.putExtra(Intent.EXTRA_TEXT, "");
					intent_mail.setType("message/rfc822");
					startActivity(Intent.createChooser(intent_mail, getString(R.string.gondermeyoluseciniz)));
				}
				return true;
			}
		});

		edittext_email2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (edittext_email2.getText().toString().length() > 0) {
					Intent intent_mail = new Intent(Intent.ACTION_SEND);
					intent_mail.putExtra(Intent.EXTRA_EMAIL, new String[] { edittext_email2.getText().toString() });
					intent_mail.putExtra(Intent.EXTRA_SUBJECT, "");
					intent_mail.putExtra(Intent.EXTRA_TEXT, "");
					intent_mail.setType("message/rfc822");
					startActivity(Intent.createChooser(intent_mail, getString(R.string.gondermeyoluseciniz)));
				}
				return true;
			}
		});
	}

	/**
	 * Runs the request off the UI thread while the non-cancelable dialog blocks input; results
	 * travel through the activity's fields, not the returned string.
	 */
	private class DetayYazdirma extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(Kisiler3.this);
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
			// Runs on the UI thread after doInBackground, so the fields written there are visible
			// here; after a failed request they keep their earlier values, which are null on a
			// first load.
			edittext_adsoyad.setText(adsoyad);
			edittext_unvan.setText(firmaunvani);
			edittext_telefon.setText(telefon);
			edittext_telefon2.setText(telefon2);
			edittext_ceptel.setText(ceptel);
			edittext_email.setText(email);
			edittext_email2.setText(email2);
			edittext_gorevi.setText(gorevi);
			edittext_departman.setText(departman);

			pd.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.kisiler_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.firmabilgisi:
			Intent i = null;
			try {
				i = new Intent(this, Musteriler2.class);
				// kisiustkodu is null if the details have not loaded yet, and empty if the server
				// sent no value.
				i.putExtra("kodu2", kisiustkodu);
				startActivity(i);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Returns true for every item, including ones not handled by the switch.
		return true;
	}

	public String Yazdirma() {
		String SOAP_ACTION = "http://service.example/" + "KisiDetayi";
		String METHOD_NAME = "KisiDetayi";
		String NAMESPACE = "http://service.example/";
		String URL = this.NAMESPACE + "mservice.asmx";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("kodu", kodu);
		request.addProperty("firmakodu", lisans);
		request.addProperty("kno", KNO);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet prepares the envelope for an ASP.NET service, matching the .asmx endpoint;
		// implicitTypes leaves xsi:type attributes off the parameters.
		envelope.dotNet = true;
		envelope.implicitTypes = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();

			// Each child that is itself a SoapObject overwrites the same fields, so with several
			// records the last one wins; other children are skipped.
			for (int i = 0; i < response.getPropertyCount(); i++) {
				Object property = response.getProperty(i);

				if (property instanceof SoapObject) {
					SoapObject category = (SoapObject) property;

					adsoyad = category.getProperty("Kisiadisoyadi").toString();

					// ksoap2 renders an empty element as the text anyType{}, which is mapped to an
					// empty string so the field shows nothing.
					if (category.getProperty("Kisiustkodu").toString().equals("anyType{}")) {
						kisiustkodu = "";
					} else {
						kisiustkodu = category.getProperty("Kisiustkodu").toString();
					}

					if (category.getProperty("Kisifirmaunvan").toString().equals("anyType{}")) {
						firmaunvani = "";
					} else {
						firmaunvani = category.getProperty("Kisifirmaunvan").toString();
					}

					if (category.getProperty("Kisitelefon").toString().equals("anyType{}")) {
						telefon = "";
					} else {
						telefon = category.getProperty("Kisitelefon").toString();
					}

					if (category.getProperty("Kisitelefon2").toString().equals("anyType{}")) {
						telefon2 = "";
					} else {
						telefon2 = category.getProperty("Kisitelefon2").toString();
					}

					if (category.getProperty("Kisiceptel").toString().equals("anyType{}")) {
						ceptel = "";
					} else {
						ceptel = category.getProperty("Kisiceptel").toString();
					}

					if (category.getProperty("Kisiemail").toString().equals("anyType{}")) {
						email = "";
					} else {
						email = category.getProperty("Kisiemail").toString();
					}

					if (category.getProperty("Kisiemail2").toString().equals("anyType{}")) {
						email2 = "";
					} else {
						email2 = category.getProperty("Kisiemail2").toString();
					}

					if (category.getProperty("Kisigorevi").toString().equals("anyType{}")) {
						gorevi = "";
					} else {
						gorevi = category.getProperty("Kisigorevi").toString();
					}

					if (category.getProperty("Kisidepartman").toString().equals("anyType{}")) {
						departman = "";
					} else {
						departman = category.getProperty("Kisidepartman").toString();
					}

				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Network or parse failures return null, and any fields not yet assigned in this pass
			// keep their previous values.
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		return adsoyad;
	}

	public void budle_ile_alinanalar() {
		new Bundle();

		// The launching intent must carry a kodu string extra.
		kodu = this.getIntent().getExtras().getString("kodu").toString();

	}

	public void Kontroller() {
		edittext_adsoyad = (EditText) findViewById(R.id.edittext_kisiadsoyad);
		edittext_unvan = (EditText) findViewById(R.id.edittext_kisiustkodu);
		edittext_telefon = (EditText) findViewById(R.id.edittext_kisitelefon);
		edittext_telefon2 = (EditText) findViewById(R.id.edittext_kisitelefon2);
		edittext_ceptel = (EditText) findViewById(R.id.edittext_kisicep);
		edittext_email = (EditText) findViewById(R.id.edittext_kisiemail1);
		edittext_email2 = (EditText) findViewById(R.id.edittext_kisiemail2);
		edittext_gorevi = (EditText) findViewById(R.id.edittext_kisigorevi);
		edittext_departman = (EditText) findViewById(R.id.edittext_kisidepartman);

	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed leaks its window, so it is
		// dismissed first.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
