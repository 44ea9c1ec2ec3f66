/*
 * An Android screen that loads one service record from a SOAP web service and shows it in
 * read-only form fields. onCreate binds the fields, reads the service base address, user number
 * and licence from the default shared preferences, and reads the record key from the launching
 * intent. It then starts DetayYazdirma, which shows a blocking progress dialog and runs Yazdirma
 * on a background thread. Yazdirma stores the parsed values in the servis* fields, and
 * onPostExecute copies them into the EditTexts on the UI thread. The options menu and the back key
 * move to other screens, passing ekipno, afis or kodu along.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The servis* strings are the hand-off between the background thread, which writes them in
 * Yazdirma, and the UI thread, which reads them in onPostExecute.
 */
public class EkipServisleriDetayi extends AnaMenu{

	/* ***************************************************
	 *	PROJE GENEL BİLGİLER
	 * ***************************************************
	 * */
	ArrayList<String> satir = new ArrayList<String>();
	int kolonSayisi=0,kolonSayisi2=0,kolonSayisi3,tvId=0,otoID=1,basliksira=0,novy=0;
	int docno=0,blobrefno=0,eklenenresimno=1;
	Bitmap bm;
	/* ***************************************************
	 *	  STRING , INTEGER ,BOOLEAN VS. TANIMLANAN DEĞİŞKENLER
	 * ***************************************************
	 * */
	String ekipno,islah_selecteditem,s,s2,dekipno;
	String gonderilenkodu,firma,gonderilensisno,tekn,driver,activity,url,dtekn,dtekn2;
	Double cenlem,cboylam,genlem,gboylam;
	/**
	 * NAMESPACE is a prefix: Yazdirma appends "mservice.asmx" to it directly. It must already end
	 * where that name can follow, and it is empty when the preference is missing.
	 */
	String  userName, password,NAMESPACE, KNO, sorgu, lisans, kodu, afis;
	/**
	 * Created in onPreExecute and dismissed either in onPostExecute or in onDestroy, whichever
	 * comes first while it is showing.
	 */
	ProgressDialog pd;
	Context context;
	/* ***************************************************
	 *	SERVİSTEN ALINAN DETAY DEĞERLERİ
	 * ***************************************************
	 * */
	String servisfirma, servisbtarih, serviskodu, servissisno, servissaat, servismarka, servismodel, 
	servisbildiren, servisrtekn,servisrtarih,servisrsaat,servisrsaat2,servisbariz,servisgtarih,servisvsaat,servisasaat
	,servisnetice,servistekn,servisistesalmus,servispdaseri,servisarzonayacik,servisarzokod1
	,servisarzokod2,servisarzokod3,servisarzokod4,servisarzokod5,servisaciklama,servisevrak
	,servisdgmonay,servisdmasrafacik,servisnum1,servisislem;
	/* ***************************************************
	 *	EDITTEXT OBJECT'LERİ
	 * ***************************************************
	 * */
	EditText sfirma, ssistemno, smarka, smodel, sarizanedeni, sbildiren, saciklama, srtekn ,starih, ssaat
	, srandtarihi, sservistarihi, srandbassaati, srandbitsaati, sservisbassaati
	, sservisbitsaati, steknsyen, simzalayan, simzalayantel,sarzonayacik,sarzokod1,sarzokod2,
	sarzokod3,sarzokod4,sarzokod5,snot,sevrak,sdgmonay,sdmasrafacik,snum1,sstokkod,sstokadi,smiktar;
	TableLayout tl;
	/* ***************************************************
	 *	IMAGE OBJECT'LERİ
	 * ***************************************************
	 * */
	ImageView iv;
	/* ***************************************************
	 * IMAGE BUTTON OBJECT'LERİ
	 * ***************************************************
	 * */
	ImageButton smenuyedon;
	/* ***************************************************
	 *	Diğer Classlarlar
	 * ***************************************************
	 * */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmaservisleridetayi);
		context=this;
		// findViewById only works after setContentView, and every field bound here must exist
		// before onPostExecute writes to it.
		Kontroller();
		// The three preference values must be read before the task starts, because Yazdirma reads
		// them on the background thread.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");
		lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.servisbilgisi));

		// afis has to be set before execute, since it is the key sent in the SOAP request.
		Bundle_ile_alinanlar();

		// Starts the fetch. The form stays empty until onPostExecute runs.
		new DetayYazdirma().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items with other ids fall through the switch and do nothing.
		switch (item.getItemId()){
		case R.id.ekipisyonlendir:
			try
			{
			// The redirect screen gets all three keys. This screen then finishes, so it is not
			// left on the back stack.
			Intent ekipisyonlendir = new Intent(EkipServisleriDetayi.this, EkipIsYonlendirBulunanEkipler.class);
			ekipisyonlendir.putExtra("afis", afis);
			ekipisyonlendir.putExtra("ekipno", ekipno);
			ekipisyonlendir.putExtra("kodu", kodu);
			startActivity(ekipisyonlendir);
			EkipServisleriDetayi.this.finish();
			}catch (Exception e) {
				Log.d("HATA", e.toString());
			}
			break;

		case R.id.firmakarti:
			try{
			// The customer screen receives the customer code under the key "kodu2". This screen
			// stays open underneath it.
			Intent firmakarti = new Intent(EkipServisleriDetayi.this, Musteriler2.class);
			firmakarti.putExtra("kodu2", kodu);
			startActivity(firmakarti);
			}catch (Exception e) {
				Log.d("HATA", e.toString());
			}
			break;
		}
		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back starts a new list screen for the same team instead of returning to the previous
		// activity, then closes this one.
		Intent ekipservis=new Intent(EkipServisleriDetayi.this,EkipServisleriListesi.class);
		ekipservis.putExtra("ekipno", ekipno);
		startActivity(ekipservis);
		finish();
	}

	/**
	 * Blocking network call, so it runs only from doInBackground. It sends afis, the licence and
	 * the user number, and copies each response field into a servis* string. It returns the
	 * service code, or null when an IOException or XmlPullParserException is caught.
	 */
	public String Yazdirma()
	{
		String  SOAP_ACTION = "http://service.vendor.example/" + "AcikServisDetayi";
		String METHOD_NAME = "AcikServisDetayi";
		// For example, NAMESPACE "base/" gives "base/mservice.asmx".
		String URL = NAMESPACE + "mservice.asmx";
		SoapObject request = new SoapObject("http://service.vendor.example/",METHOD_NAME);
		request.addProperty("afis", afis);
		request.addProperty("firmakodu", lisans);
		request.addProperty("kno", KNO);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 write parameters in the namespace-qualified form ASMX services
		// expect. implicitTypes leaves out the xsi:type attributes.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(URL);
		try {
			transport.call(SOAP_ACTION, envelope);
			SoapObject result = null;
			result = (SoapObject) envelope.getResponse();
			// Properties that are not SoapObjects are skipped. If the response holds several
			// records, each one overwrites the same fields. With two records, for example, the
			// form shows the second.
			for (int i = 0; i < result.getPropertyCount(); i++) 
			{
				Object property = result.getProperty(i);
				if (property instanceof SoapObject) 
				{
					SoapObject soapele = (SoapObject) property;			
					// Kodu is copied without the empty check, so an empty element yields the
					// literal text rather than "".
					serviskodu=soapele.getProperty("Kodu").toString();
					// ksoap2 turns an empty XML element into an object whose toString is
					// "anyType{}". Each field maps that text to "" so the form shows a blank
					// instead.
					if (soapele.getProperty("Firma").toString().equals("anyType{}"))
					{
						servisfirma="";
					}else{
						servisfirma=soapele.getProperty("Firma").toString();
					}
					if (soapele.getProperty("Tarih").toString().equals("anyType{}"))
					{
						servisbtarih="";
					}else{
						servisbtarih=soapele.getProperty("Tarih").toString();
					}
					if (soapele.getProperty("Saat").toString().equals("anyType{}"))
					{
						servissaat="";
					}else{
						servissaat=soapele.getProperty("Saat").toString();
					}
					if (soapele.getProperty("Sisno").toString().equals("anyType{}"))
					{
						servissisno="";
					}else{
						servissisno=soapele.getProperty("Sisno").toString();
					}
					if (soapele.getProperty("Marka").toString().equals("anyType{}"))
					{
						servismarka="";
					}else{
						servismarka=soapele.getProperty("Marka").toString();
					}
					if (soapele.getProperty("Model").toString().equals("anyType{}"))
					{
						servismodel="";
					}else{
						servismodel=soapele.getProperty("Model").toString();
					}
					if (soapele.getProperty("Bildiren").toString().equals("anyType{}"))
					{
						servisbildiren="";
					}else{
						servisbildiren=soapele.getProperty("Bildiren").toString();
					}
					if (soapele.getProperty("Rtekn").toString().equals("anyType{}"))
					{
						servisrtekn="";
					}else{
						servisrtekn=soapele.getProperty("Rtekn").toString();
					}
					if (soapele.getProperty("Rtarih").toString().equals("anyType{}"))
					{
						servisrtarih="";
					}else{
						servisrtarih=soapele.getProperty("Rtarih").toString();
					}
					if (soapele.getProperty("Rsaat").toString().equals("anyType{}"))
					{
						servisrsaat="";
					}else{
						servisrsaat=soapele.getProperty("Rsaat").toString();
					}
					if (soapele.getProperty("Rsaat2").toString().equals("anyType{}"))
					{
						servisrsaat2="";
					}else{
						servisrsaat2=soapele.getProperty("Rsaat2").toString();
					}
					if (soapele.getProperty("Bariz").toString().equals("anyType{}"))
					{
						servisbariz="";
					}else{
						servisbariz=soapele.getProperty("Bariz").toString();
					}
					if (soapele.getProperty("Gtarih").toString().equals("anyType{}"))
					{
						servisgtarih="";
					}else{
						servisgtarih=soapele.getProperty("Gtarih").toString();
					}
					if (soapele.getProperty("Vsaat").toString().equals("anyType{}"))
					{
						servisvsaat="";
					}else{
						servisvsaat=soapele.getProperty("Vsaat").toString();
					}
					if (soapele.getProperty("Asaat").toString().equals("anyType{}"))
					{
						servisasaat="";
					}else{
						servisasaat=soapele.getProperty("Asaat").toString();
					}
					if (soapele.getProperty("Netice").toString().equals("anyType{}"))
					{
						servisnetice="";
					}else{
						servisnetice=soapele.getProperty("Netice").toString();
					}
					if (soapele.getProperty("Tekn").toString().equals("anyType{}"))
					{
						servistekn="";
					}else{
						servistekn=soapele.getProperty("Tekn").toString();
					}
					if (soapele.getProperty("Istesalmus").toString().equals("anyType{}"))
					{
						servisistesalmus="";
					}else{
						servisistesalmus=soapele.getProperty("Istesalmus").toString();
					}
					if (soapele.getProperty("Pdaseri").toString().equals("anyType{}"))
					{
						servispdaseri="";
					}else{
						servispdaseri=soapele.getProperty("Pdaseri").toString();
					}
					if (soapele.getProperty("Arzonayacik").toString().equals("anyType{}"))
					{
						servisarzonayacik="";
					}else{
						servisarzonayacik=soapele.getProperty("Arzonayacik").toString();
					}
					if (soapele.getProperty("Arzokod1").toString().equals("anyType{}"))
					{
						servisarzokod1="";
					}else{
						servisarzokod1=soapele.getProperty("Arzokod1").toString();
					}
					if (soapele.getProperty("Arzokod2").toString().equals("anyType{}"))
					{
						servisarzokod2="";
					}else{
						servisarzokod2=soapele.getProperty("Arzokod2").toString();
					}
					if (soapele.getProperty("Arzokod3").toString().equals("anyType{}"))
					{
						servisarzokod3="";
					}else{
						servisarzokod3=soapele.getProperty("Arzokod3").toString();
					}
					if (soapele.getProperty("Arzokod4").toString().equals("anyType{}"))
					{
						servisarzokod4="";
					}else{
						servisarzokod4=soapele.getProperty("Arzokod4").toString();
					}
					if (soapele.getProperty("Arzokod5").toString().equals("anyType{}"))
					{
						servisarzokod5="";
					}else{
						servisarzokod5=soapele.getProperty("Arzokod5").toString();
					}
					if (soapele.getProperty("Aciklama").toString().equals("anyType{}"))
					{
						servisaciklama="";
					}else{
						servisaciklama=soapele.getProperty("Aciklama").toString();
					}
					if (soapele.getProperty("Evrak").toString().equals("anyType{}"))
					{
						servisevrak="";
					}else{
						servisevrak=soapele.getProperty("Evrak").toString();
					}
					if (soapele.getProperty("Dgmonay").toString().equals("anyType{}"))
					{
						servisdgmonay="";
					}else{
						servisdgmonay=soapele.getProperty("Dgmonay").toString();
					}
					if (soapele.getProperty("Dmasrafacik").toString().equals("anyType{}"))
					{
						servisdmasrafacik="";
					}else{
						servisdmasrafacik=soapele.getProperty("Dmasrafacik").toString();
					}
					if (soapele.getProperty("Num1").toString().equals("anyType{}"))
					{
						servisnum1="";
					}else{	
						servisnum1=soapele.getProperty("Num1").toString();
					}
				}			
			}

		}catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (XmlPullParserException e) {e.printStackTrace(); return null;}
		// onPostExecute ignores this return value and reads the servis* fields directly.
		return serviskodu;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu inflated here supplies the ids handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.ekipservisleri_menu, menu);
		return true;
	}
	private void Bundle_ile_alinanlar()
	{
		// The new Bundle is replaced at once by the intent's extras. Three keys are read: afis
		// feeds the SOAP request, ekipno the back navigation and redirect, and kodu the menu
		// targets.
		Bundle b = new Bundle();
		b = this.getIntent().getExtras();
		afis = b.getString("afis");
		ekipno= b.getString("ekipno");
		kodu = b.getString("kodu");
	}

	private void Kontroller()
	{
		// Each EditText is bound to its layout id. onPostExecute relies on every one bound here
		// being non-null.
		sfirma =(EditText) findViewById(R.id.edittext_basfirma);
		ssistemno =(EditText) findViewById(R.id.edittext_bassistemno);
		smarka =(EditText) findViewById(R.id.edittext_basmarka);
		smodel =(EditText) findViewById(R.id.edittext_basmodel);
		sarizanedeni =(EditText) findViewById(R.id.edittext_basarizanedeni);
		sbildiren =(EditText) findViewById(R.id.edittext_basbildiren);
		srtekn =(EditText) findViewById(R.id.edittext_rtekn);
		saciklama =(EditText) findViewById(R.id.edittext_basaciklama);
		starih=(EditText) findViewById(R.id.edittext_bastarih);
		ssaat =(EditText) findViewById(R.id.edittext_basbildirilensaat);
		srandtarihi=(EditText) findViewById(R.id.edittext_basrandtarihi);
		sservistarihi=(EditText) findViewById(R.id.edittext_basservistarihi);
		srandbassaati=(EditText) findViewById(R.id.edittext_basrandbaslangicsaati);
		srandbitsaati=(EditText) findViewById(R.id.edittext_basrandbitissaati);
		sservisbassaati=(EditText) findViewById(R.id.edittext_basservisbaslangicsaati);
		sservisbitsaati=(EditText) findViewById(R.id.edittext_basservisbitissaati);
		steknsyen=(EditText) findViewById(R.id.edittext_bastekn);
		simzalayan=(EditText) findViewById(R.id.edittext_istesalmus);
		// simzalayantel is bound to the pdaseri view and later receives servispdaseri.
		simzalayantel=(EditText) findViewById(R.id.edittext_pdaseri);
		sarzonayacik=(EditText) findViewById(R.id.edittext_basarzonayacik);
		sarzokod1=(EditText) findViewById(R.id.edittext_basarzokod1);
		sarzokod2=(EditText) findViewById(R.id.edittext_basarzokod2);
		sarzokod3=(EditText) findViewById(R.id.edittext_basarzokod3);
		sarzokod4=(EditText) findViewById(R.id.edittext_basarzokod4);
		sarzokod5=(EditText) findViewById(R.id.edittext_basarzokod5);
		snot=(EditText) findViewById(R.id.edittext_basnot);
		sevrak=(EditText) findViewById(R.id.edittext_basevrakno);
		sdgmonay=(EditText) findViewById(R.id.edittext_basdgmonay);
		sdmasrafacik=(EditText) findViewById(R.id.edittext_basdmasrafacik);
		snum1=(EditText) findViewById(R.id.edittext_basnum1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 3, the SISTEM_NO extra of the result replaces the system-number field.
		// A null result intent is ignored.
		if(requestCode == 3)
		{
			if (data!=null) 
			{
				String result = data.getStringExtra("SISTEM_NO");
				ssistemno.setText(result);
			}
		}
		// For request code 4, the STOK_KODU and CINSI extras go into the stock code and stock name
		// fields.
		if(requestCode == 4)
		{
			if (data!=null) 
			{
				String result = data.getStringExtra("STOK_KODU");
				String result2 = data.getStringExtra("CINSI");
				sstokkod.setText(result);
				sstokadi.setText(result2);
			}
		}
	}
	/**
	 * The String params are not used. The result is Yazdirma's return value.
	 */
	@SuppressWarnings("unused")
	private class DetayYazdirma extends AsyncTask<String , Integer , String>
	{
		@Override
		protected void onPreExecute() 
		{
			// The dialog cannot be cancelled, so the user waits until onPostExecute or onDestroy
			// dismisses it.
			pd=new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Runs off the UI thread. It only fills fields and touches no views.
			return Yazdirma();
		}
		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread after Yazdirma. A field never set by the response is still
			// null, and setText(null) shows empty text.
			sfirma.setText(servisfirma);
			starih.setText(servisbtarih);
			ssaat.setText(servissaat);
			ssistemno.setText(servissisno);
			smarka.setText(servismarka);
			smodel.setText(servismodel);
			sbildiren.setText(servisbildiren);
			srtekn.setText(servisrtekn);
			srandtarihi.setText(servisrtarih);
			srandbassaati.setText(servisrsaat);
			srandbitsaati.setText(servisrsaat2);
			sarizanedeni.setText(servisbariz);
			sservistarihi.setText(servisgtarih);
			sservisbassaati.setText(servisvsaat);
			sservisbitsaati.setText(servisasaat);
			// The pairing does not follow the names: Netice goes to saciklama, and Aciklama goes
			// to snot further down.
			saciklama.setText(servisnetice);
			steknsyen.setText(servistekn);
			simzalayan.setText(servisistesalmus);
			simzalayantel.setText(servispdaseri);
			sarzonayacik.setText(servisarzonayacik);
			sarzokod1.setText(servisarzokod1);
			sarzokod2.setText(servisarzokod2);
			sarzokod3.setText(servisarzokod3);
			sarzokod4.setText(servisarzokod4);
			sarzokod5.setText(servisarzokod5);
			snot.setText(servisaciklama);
			sevrak.setText(servisevrak);
			sdgmonay.setText(servisdgmonay);
			sdmasrafacik.setText(servisdmasrafacik);
			snum1.setText(servisnum1);
			// Dismissed only after every field is filled, so the user never sees a half-filled
			// form.
			pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-visible dialog here avoids a leaked window if the activity is
		// destroyed while the task is running.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
