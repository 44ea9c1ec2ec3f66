/*
 * Shows the details of one meeting record, which it reads from a SOAP web service. onCreate binds
 * the EditText fields and reads the service URL prefix, license and KNO values from the default
 * shared preferences. It then takes the meeting number and related codes from the intent extras
 * and starts DetayYazdirma. That task shows a blocking progress dialog and runs Yazdirma on a
 * background thread, and Yazdirma fills the gorusme* string fields. onPostExecute then copies
 * those fields into the EditTexts on the UI thread. Menu items and back navigation pass gorusno,
 * kodu and ekipno on to other screens.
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
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EkipAktiviteleriDetayi extends AnaMenu {

	/**
	 * Yazdirma writes these off the UI thread and onPostExecute reads them afterwards. Each one is
	 * set to "" when the service sends an empty element.
	 */
	String gorusmefirma, gorusmetarih, gorusmesaat, gorusmesaat2,
			gorusmegorusulen, gorusmegorusulen2, gorusmegorusen,
			gorusmegorusen2, gorusmerantarih, gorusmeransaat, gorusmeransaat2,
			gorusmeralan, gorusmeaktivite, gorusmehangiyolla, gorusmeaciklama,
			gorusmepazdurum, gorusmekodu;

	/**
	 * kodu comes from the intent extras. lisans comes from preferences and is sent to the service
	 * as firmakodu. tekn is read from the "kullaniciadi" preference.
	 */
	String kodu, tekn, lisans, gorusen;
	String gorusno, activity;
	int kolonSayisi = 0, kolonSayisi2 = 0, kolonSayisi3 = 0, tvId = 0, otoID = 1, basliksira = 0, novy = 0, docno = 0, blobrefno = 0, eklenenresimno = 1;

	/**
	 * NAMESPACE is the URL prefix that Yazdirma joins with "mservice.asmx" to form the endpoint.
	 * KNO is sent as the kno parameter.
	 */
	String NAMESPACE, KNO;

	Context context;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, or in onDestroy if the activity goes
	 * away first.
	 */
	ProgressDialog pd;

	Double genlem, gboylam, cenlem, cboylam;
	private GestureDetector gestureDetector;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	EditText gfirma, gtarih, gsaat, gsaat2, ggorusulen, ggorusulen2,
			ggorusen2, ggorusen, grantarih, gransaat, gransaat2, gralan,
			gaktivite, ghangiyolla, gaciklama, gpazdurum;

	MenuItem isebasla, isibitir;
	/**
	 * ekipno comes from the extras and is handed back to the list screen and the routing screen.
	 */
	String firma, ekipno;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gorusmedetayi);
		context = this;
		// Must run after setContentView, because findViewById searches the layout that has just
		// been inflated.
		Kontroller();
		// Preferences are read before the task starts because Yazdirma builds its URL and request
		// from NAMESPACE, lisans and KNO.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.gorusmebilgisi));
		// Sets gorusno, which the SOAP request needs, so it must run before execute.
		Bundle_ile_alinanlar();
		tekn = preferences.getString("kullaniciadi", "").toString();
		DetayYazdirma detayyazdir = new DetayYazdirma();
		// execute runs doInBackground off the UI thread, so the blocking network call in Yazdirma
		// does not freeze the screen.
		detayyazdir.execute();
	}

	private class DetayYazdirma extends AsyncTask<String, Integer, String> {
		/**
		 * Runs on the UI thread. The dialog cannot be cancelled, so the user waits until
		 * onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			return Yazdirma();
		}

		@Override
		protected void onPostExecute(String kayitlar) {
			// Runs on the UI thread after Yazdirma returns, which makes touching the views safe.
			// After a failed call the fields still hold whatever they held before.
			gfirma.setText(gorusmefirma);
			gtarih.setText(gorusmetarih);
			gsaat.setText(gorusmesaat);
			gsaat2.setText(gorusmesaat2);
			ggorusulen.setText(gorusmegorusulen);
			ggorusulen2.setText(gorusmegorusulen2);
			ggorusen.setText(gorusmegorusen);
			ggorusen2.setText(gorusmegorusen2);
			grantarih.setText(gorusmerantarih);
			gransaat.setText(gorusmeransaat);
			gransaat2.setText(gorusmeransaat2);
			gralan.setText(gorusmeralan);
			gaktivite.setText(gorusmeaktivite);
			ghangiyolla.setText(gorusmehangiyolla);
			gaciklama.setText(gorusmeaciklama);
			gpazdurum.setText(gorusmepazdurum);
			pd.dismiss();
		}
	}

	public String Yazdirma() {
		// The SOAP action is the namespace followed by the method name, matching the SoapObject
		// built just below.
		String SOAP_ACTION = "http://service.vendor.example/"
				+ "AcikGorusmeDetayi";
		String URL = NAMESPACE + "mservice.asmx";
		SoapObject request = new SoapObject("http://service.vendor.example/",
				"AcikGorusmeDetayi");
		request.addProperty("gorusno", gorusno);
		request.addProperty("firmakodu", lisans);
		request.addProperty("kno", KNO);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// dotNet makes ksoap2 format the request the way ASMX services expect, and implicitTypes
		// leaves out xsi:type attributes.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		// setup envelope
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(URL);
		try {
			// Blocking HTTP request; it throws IOException on network failure and
			// XmlPullParserException on a malformed reply.
			transport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// Only children that are SoapObjects, that is rows, are read. Each row overwrites the
			// same fields, so with two rows the screen shows the second.
			for (int i = 0; i < response.getPropertyCount(); i++) {
				Object result = response.getProperty(i);
				if (result instanceof SoapObject) {
					SoapObject soapfinal = (SoapObject) result;
					gorusmekodu = soapfinal.getProperty("Kodu").toString();
					// ksoap2 renders an empty element as "anyType{}" through toString, so each
					// field maps that text to "" instead of displaying it.
					if (soapfinal.getProperty("Firma").toString()
							.equals("anyType{}"))
						gorusmefirma = "";
					else
						gorusmefirma = soapfinal.getProperty("Firma")
								.toString();

					if (soapfinal.getProperty("Tarih").toString()
							.equals("anyType{}"))
						gorusmetarih = "";
					else
						gorusmetarih = soapfinal.getProperty("Tarih")
								.toString();

					if (soapfinal.getProperty("Bassaat").toString()
							.equals("anyType{}"))
						gorusmesaat = "";
					else
						gorusmesaat = soapfinal.getProperty("Bassaat")
								.toString();

					if (soapfinal.getProperty("Bitsaat").toString()
							.equals("anyType{}"))
						gorusmesaat2 = "";
					else
						gorusmesaat2 = soapfinal.getProperty("Bitsaat")
								.toString();

					if (soapfinal.getProperty("Gorusulen").toString()
							.equals("anyType{}"))
						gorusmegorusulen = "";
					else
						gorusmegorusulen = soapfinal.getProperty("Gorusulen")
								.toString();

					if (soapfinal.getProperty("Gorusulen2").toString()
							.equals("anyType{}"))
						gorusmegorusulen2 = "";
					else
						gorusmegorusulen2 = soapfinal.getProperty("Gorusulen2")
								.toString();

					if (soapfinal.getProperty("Gorusen").toString()
							.equals("anyType{}"))
						gorusmegorusen = "";
					else
						gorusmegorusen = soapfinal.getProperty("Gorusen")
								.toString();

					if (soapfinal.getProperty("Gorusen2").toString()
							.equals("anyType{}"))
						gorusmegorusen2 = "";
					else
						gorusmegorusen2 = soapfinal.getProperty("Gorusen2")
								.toString();

					if (soapfinal.getProperty("Rtarih").toString()
							.equals("anyType{}"))
						gorusmerantarih = "";
					else
						gorusmerantarih = soapfinal.getProperty("Rtarih")
								.toString();

					if (soapfinal.getProperty("Rsaat").toString()
							.equals("anyType{}"))
						gorusmeransaat = "";
					else
						gorusmeransaat = soapfinal.getProperty("Rsaat")
								.toString();

					if (soapfinal.getProperty("Rsaat2").toString()
							.equals("anyType{}"))
						gorusmeransaat2 = "";
					else
						gorusmeransaat2 = soapfinal.getProperty("Rsaat2")
								.toString();

					if (soapfinal.getProperty("Ralan").toString()
							.equals("anyType{}"))
						gorusmeralan = "";
					else
						gorusmeralan = soapfinal.getProperty("Ralan")
								.toString();

					if (soapfinal.getProperty("Aktivite").toString()
							.equals("anyType{}"))
						gorusmeaktivite = "";
					else
						gorusmeaktivite = soapfinal.getProperty("Aktivite")
								.toString();

					// The Irtibat element is stored in gorusmehangiyolla and shown in ghangiyolla.
					if (soapfinal.getProperty("Irtibat").toString()
							.equals("anyType{}"))
						gorusmehangiyolla = "";
					else
						gorusmehangiyolla = soapfinal.getProperty("Irtibat")
								.toString();

					if (soapfinal.getProperty("Aciklama").toString()
							.equals("anyType{}"))
						gorusmeaciklama = "";
					else
						gorusmeaciklama = soapfinal.getProperty("Aciklama")
								.toString();

					if (soapfinal.getProperty("Pazdurum").toString()
							.equals("anyType{}"))
						gorusmepazdurum = "";
					else
						gorusmepazdurum = soapfinal.getProperty("Pazdurum")
								.toString();


				}
			}
			// Returns the code of the last row read. On a first load with no row, this is null.
			return gorusmekodu;
		} catch (IOException e) {
			// On either failure the stack trace is printed and null is returned, leaving every
			// field as it was.
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Action Bar'ı şişir
		MenuInflater mi2 = getMenuInflater();
		mi2.inflate(R.menu.ekipaktiviteleri_menu, menu);
		return true;
	}

	/**
	 * Returns true for every item, including ids not handled below.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case R.id.firmakarti:
			try {
				// Opens the customer screen, passing kodu under the key "kodu2".
				intent = new Intent(this, Musteriler2.class);
				intent.putExtra("kodu2", kodu);
				startActivity(intent);
			} catch (Exception e) {
				Log.d("HATA", e.toString());
			}
			break;

		case R.id.tgtanitilanurunler:
			try {
				intent = new Intent(this, GorusmelerTanitilanUrunlerListesi.class);
				// If gorusno is null, toString throws; the catch logs the error and the screen is
				// not opened.
				intent.putExtra("prmrefno", gorusno.toString());
				startActivity(intent);
			} catch (Exception e) {
				Log.d("HATA", e.toString());
			}

			break;

		case R.id.ekipisyonlendir:
			try {
				intent = new Intent(this, EkipAktYonlendirBulunanEkipler.class);
				intent.putExtra("gorusno", gorusno);
				intent.putExtra("ekipno", ekipno);
				intent.putExtra("kodu", kodu);
				startActivity(intent);
				// finish removes this detail screen from the back stack after handing off to the
				// routing screen.
				finish();
			} catch (Exception e) {
				Log.d("HATA", e.toString());
			}

			break;

		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Goes back to the list explicitly with ekipno so the list reopens for the same team.
		// finish drops this screen.
		Intent intent = new Intent(this, EkipAktiviteleriListesi.class);
		intent.putExtra("ekipno", ekipno);
		startActivity(intent);
		finish();
	}

	private void Bundle_ile_alinanlar() {
		Bundle mhmGonder = new Bundle();
		// getExtras returns null when the intent carries no extras, and the getString calls below
		// would then throw.
		mhmGonder = getIntent().getExtras();
		gorusno = mhmGonder.getString("gorusno");
		kodu = mhmGonder.getString("kodu");
		ekipno = mhmGonder.getString("ekipno");
		activity = mhmGonder.getString("activity");

	}

	/**
	 * Links each EditText to its layout id. Each field later receives one service value or one
	 * picker result.
	 */
	private void Kontroller() {
		gfirma = (EditText) findViewById(R.id.edittext_bagfirma);
		gtarih = (EditText) findViewById(R.id.edittext_bagtarih);
		gsaat = (EditText) findViewById(R.id.edittext_bagbassaat);
		gsaat2 = (EditText) findViewById(R.id.edittext_bagbitsaat);
		ggorusulen = (EditText) findViewById(R.id.edittext_baggorusulen);
		ggorusulen2 = (EditText) findViewById(R.id.edittext_baggorusulen2);
		ggorusen = (EditText) findViewById(R.id.edittext_baggorusen);
		ggorusen2 = (EditText) findViewById(R.id.edittext_baggorusen2);
		grantarih = (EditText) findViewById(R.id.edittext_bagrandtarihi);
		gransaat = (EditText) findViewById(R.id.edittext_bagransaat);
		gransaat2 = (EditText) findViewById(R.id.edittext_bagransaat2);
		gralan = (EditText) findViewById(R.id.edittext_bagranalan);
		gaktivite = (EditText) findViewById(R.id.edittext_bagaktivite);
		ghangiyolla = (EditText) findViewById(R.id.edittext_bagirtibat);
		gaciklama = (EditText) findViewById(R.id.edittext_bagaciklama);
		gpazdurum = (EditText) findViewById(R.id.edittext_bagpazdurum);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 7 each map to one returned extra and one field. A null data, such as
		// from a cancelled picker, leaves the field unchanged. These results change only the
		// screen, not the service.
		if (requestCode == 1 && data != null) {
			String sonuc = data.getStringExtra("KISIADI");
			ggorusulen.setText(sonuc);
		}

		if (requestCode == 2 && data != null) {
			String sonuc = data.getStringExtra("KISIADI2");
			ggorusulen2.setText(sonuc);
		}

		if (requestCode == 3 && data != null) {
			String sonuc = data.getStringExtra("PERSKODU");
			ggorusen2.setText(sonuc);
		}

		if (requestCode == 4 && data != null) {
			String sonuc = data.getStringExtra("RANALAN");
			gralan.setText(sonuc);
		}

		if (requestCode == 5 && data != null) {
			String sonuc = data.getStringExtra("AKTIVITE");
			gaktivite.setText(sonuc);
		}

		if (requestCode == 6 && data != null) {
			String sonuc = data.getStringExtra("IRTIBAT");
			ghangiyolla.setText(sonuc);
		}
		if (requestCode == 7 && data != null) {
			String sonuc = data.getStringExtra("PAZDURUM");
			gpazdurum.setText(sonuc);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing mid-load so its window is not left attached to a
		// destroyed activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
