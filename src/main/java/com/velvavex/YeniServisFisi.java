/*
 * Builds and submits a new service slip for a customer. onCreate binds the form fields, reads the
 * server base address, license and user from shared preferences, and fills the form from the
 * launching intent's extras. Date and time pickers write into four Calendar fields, which Kaydet
 * and Guncelle later send through ksoap2 to the mservice.asmx web service. afis starts empty and
 * is set from the server's reply after the first successful save; the menu uses it to choose
 * between insert and update and to allow routing or continuing the job.
 */
package com.velvavex;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniServisFisi extends AnaMenu{

	SharedPreferences preferences;
	/**
	 * NAMESPACE, lisans, rtekn and KNO are read from shared preferences in onCreate, each
	 * defaulting to an empty string; kodu and activity come from the intent extras.
	 */
	String NAMESPACE, rtekn, sorgu, kodu, firma, sehir, tekn, driver, password,
			userName, url, lisans, semt, s, s2, gps, KNO="",
			islah_selecteditem, activity;
	ArrayList<String> satir=new ArrayList<>();
	/**
	 * Record number returned by the server after a successful save. While it is empty, the save
	 * item calls Kaydet and the routing and continue items only show a snackbar.
	 */
	String afis="";
	Double genlem, gboylam, cenlem, cboylam;
	int kolonSayisi=0, kolonSayisi2=0,kolonSayisi3=0,tvId=0, otoID=1, basliksira=0,novy=0,docno=0,blobrefno=0, eklenenresimno=1;
	ImageButton imagebutton_starayici,smenuyedon,imagebutton_sservistarihi,
			imagebutton_sservisbitsaati,imagebutton_sservisbassaati;
	EditText sarizanedeni, steknsyen, sfirma, ssistemno,sbildiren,
			saciklama,starih,ssaat,srandtarihi, srandbassaati,srandbitsaati,sservistarihi,sservisbassaati,sservisbitsaati,sstokkod,sstokadi,smiktar;
	ProgressDialog pd;
	static EditText  tarihsecimi;
	Context context;
	CoordinatorLayout coordinatorLayout;
	/**
	 * Holds the reported date. It starts at the moment the activity is built, only the tarih
	 * listener changes it, and its full millisecond value is sent as "tarih".
	 */
	Calendar takvim = Calendar.getInstance();
	/**
	 * Shared day/month/four-digit-year pattern for the date fields; a plain SimpleDateFormat uses
	 * the device's default locale and time zone.
	 */
	SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Copies the chosen year, month and day into takvim, keeping its time part, then shows the
	 * result in starih so the field and the calendar agree.
	 */
	DatePickerDialog.OnDateSetListener tarih = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			takvim.set(Calendar.YEAR, year);
			takvim.set(Calendar.MONTH, monthOfYear);
			takvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			starih.setText(fmtDateAndTime.format(takvim.getTime()));
		}
	};


	/**
	 * Appointment date. Its value is sent only while srandtarihi has text, so clearing that field
	 * switches the save methods to the fixed fallback date without resetting this calendar.
	 */
	Calendar takvim1 = Calendar.getInstance();
	DatePickerDialog.OnDateSetListener rtarih = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			takvim1.set(Calendar.YEAR, year);
			takvim1.set(Calendar.MONTH, monthOfYear);
			takvim1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			srandtarihi.setText(fmtDateAndTime.format(takvim1.getTime()));
		}
	};


	Calendar saat1 = Calendar.getInstance();
	/**
	 * 24-hour pattern shared by the three time fields; for example, hour 9 and minute 5 show as
	 * "09:05".
	 */
	SimpleDateFormat fmtDateAndTimesaat1 = new SimpleDateFormat("HH:mm");
	/**
	 * Sets only the hour and minute of saat1. Its date part stays at the activity's creation
	 * moment, so "saat" carries that date with the picked time.
	 */
	TimePickerDialog.OnTimeSetListener saat = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			saat1.set(Calendar.HOUR_OF_DAY, hourOfDay);
			saat1.set(Calendar.MINUTE, minute);
			ssaat.setText(fmtDateAndTimesaat1.format(saat1.getTime()));
		}
	};

	/**
	 * Appointment start time, sent as "rsaat" whenever the appointment date field is filled, even
	 * if the start time field itself was cleared.
	 */
	Calendar saat2 = Calendar.getInstance();
	TimePickerDialog.OnTimeSetListener rbassaat = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
			saat2.set(Calendar.HOUR_OF_DAY, hourOfDay);
			saat2.set(Calendar.MINUTE, minute);
			srandbassaati.setText(fmtDateAndTimesaat1.format(saat2.getTime()));

		}
	};

	Calendar saat3 = Calendar.getInstance();
	TimePickerDialog.OnTimeSetListener rbitsaat = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
			saat3.set(Calendar.HOUR_OF_DAY, hourOfDay);
			saat3.set(Calendar.MINUTE, minute);
			srandbitsaati.setText(fmtDateAndTimesaat1.format(saat3.getTime()));

		}
	};




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Kontroller looks up views, and Kontroller must run before
		// Bundle_ile_alinanlar and the setText calls below, which write into those views.
		setContentView(R.layout.yeniservisfisi);
		context=this;

		Kontroller();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		NAMESPACE=preferences.getString("NAMESPACE", "");
		lisans =preferences.getString("lisans", "");
		rtekn = preferences.getString("kullaniciadi", "");
		KNO=preferences.getString("KNO", "");

		setTitle(getString(R.string.yeniservis));
		Bundle_ile_alinanlar();
		starih.setText(fmtDateAndTime.format(takvim.getTime()));
		ssaat.setText(fmtDateAndTimesaat1.format(saat1.getTime()));


		// A long press opens the device list for the current customer code, company and system
		// number; the choice comes back in onActivityResult under request code 3.
		ssistemno.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				Intent myIntent = new Intent(YeniServisFisi.this,ServisBulunanCihazlar.class);
				myIntent.putExtra("kodu", kodu.toString());
				myIntent.putExtra("firmaunvan",sfirma.getText().toString());
				myIntent.putExtra("sisno",ssistemno.getText().toString());
				startActivityForResult(myIntent, 3);
				return true;
			}
		});




		// Opens a date dialog starting at takvim; returning true consumes the press so no plain
		// click follows.
		starih.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try {
					DatePickerDialog dpdxx  =new DatePickerDialog(YeniServisFisi.this, tarih,
							takvim.get(Calendar.YEAR),
							takvim.get(Calendar.MONTH),
							takvim.get(Calendar.DAY_OF_MONTH));

					// show() returns at once, so the next line only rewrites the value held before
					// the choice; the picked date arrives later through the tarih listener.
					dpdxx.show();

					starih.setText(fmtDateAndTime.format(takvim.getTime()));
				}catch(Exception ex){ex.printStackTrace();}







				return true;
			}
		});







		ssaat.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				try{
					TimePickerDialog tpdxx  =new TimePickerDialog(YeniServisFisi.this,saat,
							saat1.get(Calendar.HOUR_OF_DAY),
							saat1.get(Calendar.MINUTE),
							true );

					tpdxx.show();
					ssaat.setText(fmtDateAndTimesaat1.format(saat1.getTime()));}catch(Exception ex){ex.printStackTrace();}

				return true;
			}
		});

		srandtarihi.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {


				try {

					DatePickerDialog dpdxx  =new DatePickerDialog(YeniServisFisi.this, rtarih,
							takvim1.get(Calendar.YEAR),
							takvim1.get(Calendar.MONTH),
							takvim1.get(Calendar.DAY_OF_MONTH));

					dpdxx.show();

					srandtarihi.setText(fmtDateAndTime.format(takvim1.getTime()));
				}catch(Exception ex){ex.printStackTrace();}


				return true;
			}
		});
		// A single tap clears the appointment date and both appointment times. With the date
		// empty, the save methods ignore the appointment calendars and send the fixed fallback
		// dates.
		srandtarihi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				srandtarihi.setText("");
				srandbassaati.setText("");
				srandbitsaati.setText("");

			}
		});


		srandbassaati.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try{
					TimePickerDialog tpdxx  =new TimePickerDialog(YeniServisFisi.this,rbassaat,
							saat2.get(Calendar.HOUR_OF_DAY),
							saat2.get(Calendar.MINUTE),
							true );

					tpdxx.show();
					srandbassaati.setText(fmtDateAndTimesaat1.format(saat2.getTime()));}catch(Exception ex){ex.printStackTrace();}


				return true;
			}
		});
		// Clears only the start time text; saat2 keeps its value.
		srandbassaati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				srandbassaati.setText("");
			}
		});

		srandbitsaati.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try{
					TimePickerDialog tpdxx  =new TimePickerDialog(YeniServisFisi.this,rbitsaat,
							saat3.get(Calendar.HOUR_OF_DAY),
							saat3.get(Calendar.MINUTE),
							true );

					tpdxx.show();
					srandbitsaati.setText(fmtDateAndTimesaat1.format(saat3.getTime()));}catch(Exception ex){ex.printStackTrace();}

				return true;
			}
		});
		srandbitsaati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				srandbitsaati.setText("");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.yeniservis_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		// The same item inserts or updates: before a successful save afis is empty and Kaydet
		// runs; afterwards Guncelle sends the stored afis so the same record changes.
		if (id == R.id.yeniserviskaydet) {
			if (afis.toString().length() > 0) {
				Guncelle();
			} else {
				Kaydet();
			}
		}
		// Routing to a team needs a saved record. The record number goes to the team list and this
		// screen closes; otherwise a snackbar asks the user to save first.
		if(id==R.id.isisyonlendir){

			try{
				if(afis.length()>0){
					Intent myIntent = new Intent(this , EkipIsYonlendirBulunanEkipler.class);
					myIntent.putExtra("afis", afis);
					startActivity(myIntent);
					finish();
				}else {
					SnackBar.make(coordinatorLayout, getString(R.string.onceservisfisinikaydet), Snackbar.LENGTH_SHORT).show();
				}}catch(Exception ex){ex.printStackTrace();}






		}

		// Opens the open-service detail for the saved record with the customer code and closes
		// this screen.
		if(id==R.id.isedevamet){

			try{
				if(afis.length()>0){

					Intent myIntent = new Intent(this, Acikservislerimdetayi.class);
					myIntent.putExtra("afis", afis);
					myIntent.putExtra("kodu", kodu);
					startActivity(myIntent);
					finish();

				}else{
					SnackBar.make(coordinatorLayout, getString(R.string.onceservisfisinikaydet), Snackbar.LENGTH_SHORT).show();

				}
			}catch(Exception ex){

				ex.printStackTrace();

			}}




		return true;
	}

	/**
	 * kodu, sisno and firma are read directly, while the values onBackPressed hands back fall back
	 * to an empty string when their guarding key is missing.
	 */
	private void Bundle_ile_alinanlar() {
		Bundle gelenler=new Bundle();
		gelenler=getIntent().getExtras();
		kodu=gelenler.getString("kodu");
		ssistemno.setText(gelenler.getString("sisno"));


		gonderilenkodu=gelenler.containsKey("gonderilenkodu")?gelenler.getString("gonderilenkodu"):"";
		gonderilenfirma=gelenler.containsKey("gonderilenfirma")?gelenler.getString("gonderilenfirma"):"";
		// The country, city, district and area values are read only when the gonderilenfirma key
		// exists, not when their own keys exist.
		gonderilenulke=gelenler.containsKey("gonderilenfirma")?gelenler.getString("gonderilenulke"):"";
		gonderilensehir=gelenler.containsKey("gonderilenfirma")?gelenler.getString("gonderilensehir"):"";
		gonderilenilce=gelenler.containsKey("gonderilenfirma")?gelenler.getString("gonderilenilce"):"";
		gonderilensemt=gelenler.containsKey("gonderilenfirma")?gelenler.getString("gonderilensemt"):"";
		// An empty activity value makes onBackPressed reopen the company list.
		activity=gelenler.containsKey("activity")?gelenler.getString("activity"):"";


		sfirma.setText(gelenler.getString("firma"));

	}


	/**
	 * Inserts a new service slip. The fault reason is required: when it is blank, the field shows
	 * an error, takes focus, and nothing is sent.
	 */
	public void Kaydet(){
		try {
			sarizanedeni.setError(null);
			View focusView = null;
			if (TextUtils.isEmpty(sarizanedeni.getText().toString().trim())) {
				sarizanedeni.setError(getString(R.string.error_field_required));
				focusView = sarizanedeni;
				focusView.requestFocus();
				return;
			}
			MarshalBase64 marshal = new MarshalBase64();
			MarshalDouble md = new MarshalDouble();
			String SOAP_ACTION = "http://service.vendor.example/" + "ServisFisiEkle";
			// The service name is appended directly, so the preference value must already end with
			// a path separator.
			String URL = NAMESPACE + "mservice.asmx";
			SoapObject rpc = new SoapObject("http://service.vendor.example/",
					"ServisFisiEkle");
			rpc.addProperty("kodu", kodu.toString());
			rpc.addProperty("tarih", new Date(takvim.getTimeInMillis()));
			rpc.addProperty("saat", new Date(saat1.getTimeInMillis()));
			rpc.addProperty("sisno", ssistemno.getText().toString());
			rpc.addProperty("bildiren", sbildiren.getText().toString());

			// The appointment date field decides whether the three appointment values come from
			// the pickers or from a fixed date built from each calendar's minimum ERA value, so an
			// unset appointment always reaches the server as the same date.
			if (srandtarihi.getText().length() > 0) {
				rpc.addProperty("rtarih", new Date(takvim1.getTimeInMillis()));
				rpc.addProperty("rsaat", new Date(saat2.getTimeInMillis()));
				rpc.addProperty("rsaat2", new Date(saat3.getTimeInMillis()));

			} else {
				rpc.addProperty("rtarih", new Date(takvim1.getMinimum(Calendar.ERA)));
				rpc.addProperty("rsaat", new Date(saat2.getMinimum(Calendar.ERA)));
				rpc.addProperty("rsaat2", new Date(saat3.getMinimum(Calendar.ERA)));


			}

			rpc.addProperty("rtekn", rtekn);
			rpc.addProperty("bariz", sarizanedeni.getText().toString());
			rpc.addProperty("kno", KNO.toString());
			rpc.addProperty("firmakodu", lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 write parameters the way an ASMX service expects, and
			// MarshalDate is registered so the Date properties can be serialized.
			envelope.dotNet = true;
			new MarshalDate().register(envelope);
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(URL);
			// The call blocks until the reply arrives. Any network or parse error lands in the
			// catch below, leaving afis unchanged with no message shown.
			transport.call(SOAP_ACTION, envelope);
			transport.debug = true;
			// resulttan gelen degeri almak icin yazılir
			SoapObject result = (SoapObject) envelope.bodyIn;

			// The first reply property is either a failure text or the new record number; on
			// success it is kept in afis so later saves become updates.
			if (result.getProperty(0).toString().contains("Servis Kaydı Başarısız")) {
				SnackBar.make(coordinatorLayout, getString(R.string.serviskaydibasarisiz), Snackbar.LENGTH_LONG).show();

				Log.d("HATA", result.getProperty(0).toString());

			} else {
				SnackBar.make(coordinatorLayout, getString(R.string.serviskaydedildi), Snackbar.LENGTH_LONG).show();
				afis = result.getProperty(0).toString();

			}

		}catch(Exception ex){ex.printStackTrace();}
	}



	/**
	 * Updates the record named by afis, sending the same fields as Kaydet plus afis, with the same
	 * validation, appointment rule and reply handling.
	 */
	public void Guncelle(){

		try{
			sarizanedeni.setError(null);
			View focusView = null;
			if (TextUtils.isEmpty(sarizanedeni.getText().toString().trim())) {
				sarizanedeni.setError(getString(R.string.error_field_required));
				focusView = sarizanedeni;
				focusView.requestFocus();
				return;
			}
			MarshalBase64 marshal = new MarshalBase64();
			MarshalDouble md = new MarshalDouble();
			String SOAP_ACTION = "http://service.vendor.example/" + "ServisFisiGuncelle";
			String URL = NAMESPACE + "mservice.asmx";
			SoapObject rpc = new SoapObject("http://service.vendor.example/",
					"ServisFisiGuncelle");
			rpc.addProperty("afis", afis.toString());
			rpc.addProperty("kodu", kodu.toString());
			rpc.addProperty("tarih", new Date(takvim.getTimeInMillis()));
			rpc.addProperty("saat", new Date(saat1.getTimeInMillis()));
			rpc.addProperty("sisno", ssistemno.getText().toString());
			rpc.addProperty("bildiren", sbildiren.getText().toString());

			if (srandtarihi.getText().length() > 0) {
				rpc.addProperty("rtarih", new Date(takvim1.getTimeInMillis()));
				rpc.addProperty("rsaat", new Date(saat2.getTimeInMillis()));
				rpc.addProperty("rsaat2", new Date(saat3.getTimeInMillis()));

			} else {
				rpc.addProperty("rtarih", new Date(takvim1.getMinimum(Calendar.ERA)));
				rpc.addProperty("rsaat", new Date(saat2.getMinimum(Calendar.ERA)));
				rpc.addProperty("rsaat2", new Date(saat3.getMinimum(Calendar.ERA)));


			}
			rpc.addProperty("rtekn", rtekn);
			rpc.addProperty("bariz", sarizanedeni.getText().toString());
			rpc.addProperty("kno", KNO.toString());
			rpc.addProperty("firmakodu", lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			new MarshalDate().register(envelope);
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(URL);
			transport.call(SOAP_ACTION, envelope);
			transport.debug = true;
			// resulttan gelen degeri almak icin yazılir
			SoapObject result = (SoapObject) envelope.bodyIn;

			if (result.getProperty(0).toString().contains("Servis Kaydı Başarısız")) {
				SnackBar.make(coordinatorLayout, getString(R.string.servisguncellestirmebasarisiz), Snackbar.LENGTH_LONG).show();

				Log.d("HATA", result.getProperty(0).toString());
			} else {
				SnackBar.make(coordinatorLayout, getString(R.string.servisguncellendi), Snackbar.LENGTH_LONG).show();

				afis = result.getProperty(0).toString();

			}
		}catch(Exception ex){ex.printStackTrace();}

	}


	/**
	 * Binds the form fields and the snackbar host by id; it has to follow setContentView, since
	 * findViewById searches the current layout.
	 */
	private void Kontroller() {
		sfirma=(EditText)findViewById(R.id.edittext_basfirma);
		ssistemno=(EditText)findViewById(R.id.edittext_bassistemno);
		sarizanedeni=(EditText)findViewById(R.id.edittext_basarizanedeni);
		sbildiren=(EditText)findViewById(R.id.edittext_basbildiren);
		saciklama=(EditText)findViewById(R.id.edittext_basaciklama);
		starih=(EditText)findViewById(R.id.edittext_bastarih);
		ssaat=(EditText)findViewById(R.id.edittext_basbildirilensaat);
		srandtarihi=(EditText)findViewById(R.id.edittext_basrandtarihi);
		sservistarihi=(EditText)findViewById(R.id.edittext_basservistarihi);
		srandbassaati=(EditText)findViewById(R.id.edittext_basrandbaslangicsaati);
		srandbitsaati=(EditText)findViewById(R.id.edittext_basrandbitissaati);
		sservisbassaati=(EditText)findViewById(R.id.edittext_basservisbaslangicsaati);
		sservisbitsaati=(EditText)findViewById(R.id.edittext_basservisbitissaati);

		steknsyen=(EditText)findViewById(R.id.edittext_bastekn);

		coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 carries a team choice; the team number and two technician values are
		// sent with afis to EkipIsYonlendir.
		if (requestCode == 10) {
			if (data != null) {

				String ekipno = data.getStringExtra("EKIPNO");
				String tekn = data.getStringExtra("TEKN");
				String tekn2 = data.getStringExtra("TEKN2");

				try {

					String SOAP_ACTION = "http://service.vendor.example/" + "EkipIsYonlendir";
					String URL = NAMESPACE + "mservice.asmx";
					// parametre gonderilecek
					SoapObject rpc = new SoapObject("http://service.vendor.example/",
							"EkipIsYonlendir");
					rpc.addProperty("afis",afis);
					rpc.addProperty("ekipno", ekipno);
					rpc.addProperty("tekn", tekn);
					rpc.addProperty("tekn2", tekn2);
					rpc.addProperty("firmakodu", lisans);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;

					new MarshalDate().register(envelope);
					new MarshalDouble().register(envelope);
					envelope.setOutputSoapObject(rpc);
					HttpTransportSE transport = new HttpTransportSE(URL);
					transport.call(SOAP_ACTION, envelope);
					transport.debug = true;
					SoapObject result = (SoapObject) envelope.bodyIn;

					// Routing counts as successful only when the service echoes afis back; any
					// other reply shows the general error message.
					if (result.getProperty(0).toString().equals(afis)) {
						SnackBar.make(coordinatorLayout, getString(R.string.isyonlendirildi), Snackbar.LENGTH_LONG).show();

					} else {
						SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();

					}
				}catch(Exception ex){ex.printStackTrace();}}}
		// Request code 3 answers the long press on the system number, and the chosen number
		// replaces the field text.
		if (requestCode == 3) {
			if (data != null) {

				String sisno = data.getStringExtra("SISTEM_NO");

		ssistemno.setText(sisno);


			}}










		// Request code 4 returns a stock item whose code and name fill the stock fields.
		if (requestCode == 4) {
			if (data != null) {

				String kodu = data.getStringExtra("STOK_KODU");
				String cinsi=data.getStringExtra("CINSI");
				sstokkod.setText(kodu);
				sstokadi.setText(cinsi);




			}}
			// Request code 5 returns a Bitmap under the "data" extra, which is kept in bm and
			// shown in iv.
			if(requestCode==5){
				bm = (Bitmap) data.getExtras().get("data");
				iv.setImageBitmap(bm);

			}
		}










	Bitmap bm;




	/**
	 * Values from the launch extras, passed back to the company list by onBackPressed.
	 */
	String gonderilenkodu, gonderilenfirma,gonderilenulke,gonderilensehir,gonderilenilce,gonderilensemt;
	ImageView iv;

	/**
	 * With an empty activity value, starts YeniServisFisiBulunanFirmalar with the saved code,
	 * company, country, city, district and area and closes this screen; with any other value it
	 * only closes.
	 */
	@Override
	public void onBackPressed() {
		if(activity.length()==0){
			Intent myIntent = new Intent(YeniServisFisi.this , YeniServisFisiBulunanFirmalar.class);
			myIntent.putExtra("kodu", gonderilenkodu);
			myIntent.putExtra("firma", gonderilenfirma);
			myIntent.putExtra("ulke", gonderilenulke);
			myIntent.putExtra("sehir", gonderilensehir);
			myIntent.putExtra("ilce", gonderilenilce);
			myIntent.putExtra("semt", gonderilensemt);
			startActivity(myIntent);
			finish();

		}else{
			finish();

		}
	}
}
