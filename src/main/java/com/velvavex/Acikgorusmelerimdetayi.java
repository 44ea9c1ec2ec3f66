/*
 * Shows the record for the gorusno passed in the Intent, fetched from the AcikGorusmeDetayi SOAP
 * method, and lets the user edit it and send it back through GorusmeGuncelle or GorusmeSonlandir.
 * onCreate binds the EditText boxes, reads gorusno, kodu and lisans from the extras and NAMESPACE,
 * KNO and the user name from preferences, then starts DetayYazdirma. Its background Yazdirma fills
 * the gorusme* fields, which onPostExecute copies into the boxes and parses into the six Calendar
 * fields. Long presses open pickers that write those Calendars, or list screens whose answers come
 * back through onActivityResult under request codes 1 to 7. The save and close menu items check
 * three boxes, then run a task that sends the box text and the Calendar times and shows sonuc in a
 * snackbar; pd and sonuc are shared by all three tasks.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All work starts from onCreate, the menu handler and three AsyncTask inner classes, which call
 * the SOAP methods of the enclosing instance and so read and write its fields directly, from both
 * the UI thread and the background thread.
 */
public class Acikgorusmelerimdetayi extends AnaMenu{

	/**
	 * Set to this activity in onCreate; each task builds its ProgressDialog from it, so it must be
	 * set before any task starts.
	 */
	Context context;
	/**
	 * One ProgressDialog slot shared by the three tasks: each onPreExecute replaces it, each
	 * onPostExecute dismisses whatever it holds at that moment, and onDestroy dismisses it if it
	 * is still showing.
	 */
	ProgressDialog pd;
	/**
	 * NAMESPACE is the base address from preferences; every request goes to NAMESPACE followed
	 * directly by mservice.asmx, with no separator added, so any trailing slash must be part of
	 * the stored value. KNO is sent only with the load request.
	 */
	String NAMESPACE, KNO;
	int kolonSayisi = 0,kolonSayisi2 = 0,kolonSayisi3 = 0, tvId = 0, otoID=1, basliksira=0,novy=0, docno=0, blobrefno=0, eklenenresimno=1;
	/**
	 * gorusno comes from the extras and goes into every request; kodu and gorusmekodu both start
	 * from the kodu extra, and gorusmekodu is then replaced by the Kodu value that the load
	 * returns.
	 */
	String gorusen, kodu, gorusmekodu, gorusno;
	/**
	 * Loaded values: Yazdirma sets them on the background thread and DetayYazdirma.onPostExecute
	 * shows them. Save and close overwrite most of them with the current box text before sending.
	 */
	String gorusmefirma, gorusmetarih,gorusmesaat, gorusmesaat2, gorusmegorusulen, gorusmegorusulen2, gorusmegorusen, gorusmegorusen2;
	String gorusmerantarih,gorusmeransaat, gorusmeransaat2, gorusmeralan, gorusmeaktivite, gorusmehangiyolla, gorusmepazdurum, gorusmeaciklama;
	/**
	 * The form boxes, bound in Kontroller. A long press either clears its box and opens a list
	 * screen, or shows the current date or time and opens a picker.
	 */
	EditText gfirma, gtarih, gsaat, gsaat2, ggorusulen, ggorusulen2, ggorusen, ggorusen2, grantarih, gransaat, gransaat2, gralan, gaktivite, ghangiyolla, gaciklama, gpazdurum;
	Double cenlem, cboylam, genlem, gboylam;
	/**
	 * tekn is the kullaniciadi preference and is sent as gorusen on every save and close, whatever
	 * ggorusen shows; lisans comes from the extras and is sent as firmakodu; sonuc holds the last
	 * save or close message and is empty after a failure.
	 */
	String tekn, lisans, sonuc, firma;

	/**
	 * takvim, saat1, saat2, takvim1, rsaat1 and rsaat2 are what save and close actually send for
	 * the six date and time boxes. Each starts at the moment the activity was created, is replaced
	 * by takvimiKur when the loaded text parses, and is then changed by its picker or long press.
	 */
	Calendar takvim = Calendar.getInstance();
	/**
	 * Each Calendar has its own formatter with the same pattern as the text it parses and shows:
	 * dd/MM/yyyy for the two date Calendars and HH:mm for the four time Calendars.
	 */
	SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged: picking day 5 of
	 * March arrives as 2 and shows as 05/03 followed by the year. The time of day in takvim is
	 * left as it was.
	 */
	DatePickerDialog.OnDateSetListener tarih = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			takvim.set(Calendar.YEAR, year);//year : Secilen yil
			takvim.set(Calendar.MONTH, monthOfYear);//month : Secilen ay
			takvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);//dayOfMonth : Secilen gun
			gtarih.setText(fmtDateAndTime.format(takvim.getTime()));
		}
	};
	/**
	 * Same as takvim and tarih, for the grantarih box. Whether grantarih has text decides if
	 * takvim1, rsaat1 and rsaat2 are sent at all.
	 */
	Calendar takvim1 = Calendar.getInstance();
	SimpleDateFormat fmtDateAndTimertarih = new SimpleDateFormat("dd/MM/yyyy");
	DatePickerDialog.OnDateSetListener rtarih = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			takvim1.set(Calendar.YEAR, year);//year : Secilen yil
			takvim1.set(Calendar.MONTH, monthOfYear);//month : Secilen ay
			takvim1.set(Calendar.DAY_OF_MONTH, dayOfMonth);//dayOfMonth : Secilen gun
			grantarih.setText(fmtDateAndTimertarih.format(takvim1.getTime()));
		}
	};
	/**
	 * HH:mm is the 24-hour form, matching the pickers opened with is24HourView true: a pick of
	 * 2:05 in the afternoon shows as 14:05.
	 */
	Calendar saat1 = Calendar.getInstance();
	SimpleDateFormat fmtDateAndTimesaat1 = new SimpleDateFormat("HH:mm");
	TimePickerDialog.OnTimeSetListener bassaatdialog = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only hour and minute are replaced. The date part and the seconds and milliseconds
			// stay as they were loaded (or created), and they are sent with it. The same holds
			// for saat2, rsaat1 and rsaat2.
			saat1.set(Calendar.HOUR_OF_DAY, hourOfDay);
			saat1.set(Calendar.MINUTE, minute);
			gsaat.setText(fmtDateAndTimesaat1.format(saat1.getTime()));
		}

	};
	Calendar saat2 = Calendar.getInstance();
	SimpleDateFormat fmtDateAndTimesaat2 = new SimpleDateFormat("HH:mm");
	TimePickerDialog.OnTimeSetListener bitsaatdialog = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			saat2.set(Calendar.HOUR_OF_DAY, hourOfDay);
			saat2.set(Calendar.MINUTE, minute);
			gsaat2.setText(fmtDateAndTimesaat2.format(saat2.getTime()));
		}

	};
	/**
	 * rsaat1 and rsaat2 back gransaat and gransaat2; save and close send them only while grantarih
	 * has text.
	 */
	Calendar rsaat1 = Calendar.getInstance();
	SimpleDateFormat fmtDateAndTimersaat1 = new SimpleDateFormat("HH:mm");
	TimePickerDialog.OnTimeSetListener rsaatbasdialog = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			rsaat1.set(Calendar.HOUR_OF_DAY, hourOfDay);
			rsaat1.set(Calendar.MINUTE, minute);
			gransaat.setText(fmtDateAndTimersaat1.format(rsaat1.getTime()));
		}

	};
	Calendar rsaat2 = Calendar.getInstance();
	SimpleDateFormat fmtDateAndTimersaat2 = new SimpleDateFormat("HH:mm");
	TimePickerDialog.OnTimeSetListener rsaatbitdialog = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			rsaat2.set(Calendar.HOUR_OF_DAY, hourOfDay);
			rsaat2.set(Calendar.MINUTE, minute);
			gransaat2.setText(fmtDateAndTimersaat2.format(rsaat2.getTime()));
		}

	};
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	MenuItem isebasla, isibitir;
	private GestureDetector gestureDetector;
	CoordinatorLayout coordinatorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acikgorusmedetayi);

		context = this;
		Kontroller();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		setTitle(getString(R.string.gorusmebilgisi));

		// Without extras, or without a lisans extra, this throws and onCreate stops here.
		Bundle_ile_alinanlar();

		// Without a stored user name, tekn is an empty string and that is what save and close send
		// as gorusen.
		tekn = preferences.getString("kullaniciadi", "").toString();
		NAMESPACE = preferences.getString("NAMESPACE", "");
		KNO = preferences.getString("KNO", "");

		// The load runs in the background; the boxes stay empty until its onPostExecute, while the
		// listeners below are attached at once.
		new DetayYazdirma().execute();

		// Each list box is cleared before its screen opens. onActivityResult refills it only when
		// an Intent comes back, so leaving the list without one leaves the box empty; request code
		// 3 routes the PERSKODU extra here.
		ggorusen2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					ggorusen2.requestFocus();
					ggorusen2.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, YeniGorusmeEklePersonelListesi.class);
					startActivityForResult(intent, 3);
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});

		// Request code 4: the RANALAN extra of the answer goes into gralan.
		gralan.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gralan.requestFocus();
					gralan.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, YeniGorusmeEkleTumPersonelListesi.class);
					startActivityForResult(intent, 4);
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Passes the gfirma text and gorusmekodu to the list screen; request code 1 brings back
		// KISIADI. If gorusmekodu is null, its toString throws, the catch logs it and no screen
		// opens.
		ggorusulen.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					ggorusulen.requestFocus();
					ggorusulen.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, YeniGorusmeEkleBulunanKisiler1.class);
					intent.putExtra("firma", gfirma.getText().toString());
					intent.putExtra("kodu", gorusmekodu.toString());
					startActivityForResult(intent, 1);

				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Same as ggorusulen, under request code 2 with the KISIADI2 extra.
		ggorusulen2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					ggorusulen2.requestFocus();
					ggorusulen2.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, YeniGorusmeEkleBulunanKisiler2.class);
					intent.putExtra("firma", gfirma.getText().toString());
					intent.putExtra("kodu", gorusmekodu.toString());
					startActivityForResult(intent, 2);

				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// The picker always starts on today, not on the loaded date held in takvim.
		gtarih.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gtarih.requestFocus();
					final Calendar cal = Calendar.getInstance();
					new DatePickerDialog(Acikgorusmelerimdetayi.this, tarih, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
					// The picker is not modal, so this fills the box with today's date as soon as
					// the dialog opens, and takvim takes it, so a cancelled dialog sends the date
					// shown.
					takvim.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					gtarih.setText(fmtDateAndTime.format(cal.getTime()));
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// As with gtarih, saat1 takes the current hour and minute at once; a time chosen later in
		// the dialog overwrites them through bassaatdialog.
		gsaat.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gsaat.requestFocus();
					final Calendar cal = Calendar.getInstance();
					new TimePickerDialog(Acikgorusmelerimdetayi.this, bassaatdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
					saat1.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
					saat1.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
					gsaat.setText(fmtDateAndTimesaat1.format(cal.getTime()));
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Same pattern for the end time: saat2 and gsaat2 show now until bitsaatdialog reports a
		// choice.
		gsaat2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gsaat2.requestFocus();
					final Calendar cal = Calendar.getInstance();
					new TimePickerDialog(Acikgorusmelerimdetayi.this, bitsaatdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
					saat2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
					saat2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
					gsaat2.setText(fmtDateAndTimesaat2.format(cal.getTime()));
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Returning true consumes the long press, so the click listener below, which clears the
		// box, does not also run for it.
		grantarih.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					grantarih.requestFocus();
					final Calendar cal = Calendar.getInstance();
					new DatePickerDialog(Acikgorusmelerimdetayi.this, rtarih, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
					takvim1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					grantarih.setText(fmtDateAndTimertarih.format(cal.getTime()));
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Any short tap clears the date and both appointment time boxes. With grantarih empty,
		// save and close send the placeholder Dates for all three, whatever rsaat1 and rsaat2
		// still hold.
		grantarih.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				grantarih.requestFocus();
				grantarih.setText("");
				gransaat.setText("");
				gransaat2.setText("");
			}
		});
		gransaat.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gransaat.requestFocus();
					final Calendar cal = Calendar.getInstance();
					new TimePickerDialog(Acikgorusmelerimdetayi.this, rsaatbasdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
					rsaat1.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
					rsaat1.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
					gransaat.setText(fmtDateAndTimersaat1.format(cal.getTime()));
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Clears only the text; rsaat1 keeps its value and is still sent while grantarih has text.
		gransaat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gransaat.requestFocus();
				gransaat.setText("");
			}
		});
		gransaat2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gransaat2.requestFocus();
					final Calendar cal = Calendar.getInstance();
					new TimePickerDialog(Acikgorusmelerimdetayi.this, rsaatbitdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
					rsaat2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
					rsaat2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
					gransaat2.setText(fmtDateAndTimersaat2.format(cal.getTime()));
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Clears only the text; rsaat2 keeps its value, as with gransaat.
		gransaat2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gransaat2.requestFocus();
				gransaat2.setText("");
			}
		});
		// gaktivite, ghangiyolla and gpazdurum all open OkodListesi, told apart by the falan
		// extra; the same word is the extra read back in onActivityResult, under request codes 5,
		// 6 and 7.
		gaktivite.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gaktivite.requestFocus();
					gaktivite.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, OkodListesi.class);
					intent.putExtra("falan", "AKTIVITE");
					intent.putExtra("aktivite", "com.velvavex.Acikgorusmelerimdetayi");
					intent.putExtra("activityadi", getString(R.string.aktivite));
					startActivityForResult(intent, 5);
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Request code 6; the IRTIBAT extra comes back into ghangiyolla.
		ghangiyolla.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					ghangiyolla.requestFocus();
					ghangiyolla.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, OkodListesi.class);
					intent.putExtra("falan", "IRTIBAT");
					intent.putExtra("aktivite", "com.velvavex.Acikgorusmelerimdetayi");
					intent.putExtra("activityadi", getString(R.string.irtibatsekli));
					startActivityForResult(intent, 6);
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
		// Request code 7; the PAZDURUM extra comes back into gpazdurum.
		gpazdurum.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					gpazdurum.requestFocus();
					gpazdurum.setText("");
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, OkodListesi.class);
					intent.putExtra("falan", "PAZDURUM");
					intent.putExtra("aktivite", "com.velvavex.Acikgorusmelerimdetayi");
					intent.putExtra("activityadi", getString(R.string.pazarlamadurumu));
					startActivityForResult(intent, 7);
				} catch (Exception e) {
					Log.d("HATA",e.toString());
				}
				return true;
			}
		});
	}

	/**
	 * Runs on the background thread of DetayYazdirma and only sets fields; the boxes are filled
	 * later in onPostExecute. Sends gorusno, lisans as firmakodu and KNO, and returns gorusmekodu,
	 * or null on a network or parse failure, in which case the gorusme* fields keep their earlier
	 * values, null before the first load.
	 */
	public String Yazdirma() {
		String METHOD_NAME = "AcikGorusmeDetayi";
		// SOAP_ACTION is the service namespace followed by the method name, the same namespace the
		// request object uses.
		String SOAP_ACTION = "http://soap.vendor.example/"
				+ METHOD_NAME;
		String URL = NAMESPACE + "mservice.asmx";

		SoapObject rest = new SoapObject("http://soap.vendor.example/", METHOD_NAME);
		rest.addProperty("gorusno", gorusno);
		rest.addProperty("firmakodu", lisans);
		rest.addProperty("kno", KNO);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// dotNet sets ksoap2 to the encoding it uses for .NET services, and implicitTypes leaves
		// type attributes out of the request.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(rest);
		HttpTransportSE transport = new HttpTransportSE(URL);
		try {
			transport.call(SOAP_ACTION, envelope);

			// getResponse gives the first property of the body; each SoapObject child of it is one
			// row.
			SoapObject response = (SoapObject) envelope.getResponse();

			// Every SoapObject row overwrites the same fields, so with several rows the last one
			// wins. An empty response leaves every field unchanged and returns the gorusmekodu
			// taken from the extras.
			for (int w = 0; w < response.getPropertyCount(); w++) {
				Object property = response.getProperty(w);

				if (property instanceof SoapObject) {
					SoapObject firma = (SoapObject) property;
					gorusmekodu = firma.getProperty("Kodu").toString();

					// "anyType{}" marks an empty value in the response
					if(firma.getProperty("Firma").toString().equals("anyType{}")){
						gorusmefirma = "";
					}else{
						gorusmefirma = firma.getProperty("Firma").toString();
					}
					if(firma.getProperty("Tarih").toString().equals("anyType{}")){
						gorusmetarih = "";
					}else{
						gorusmetarih = firma.getProperty("Tarih").toString();
					}
					if(firma.getProperty("Bassaat").toString().equals("anyType{}")){
						gorusmesaat = "";
					}else{
						gorusmesaat = firma.getProperty("Bassaat").toString();
					}
					if(firma.getProperty("Bitsaat").toString().equals("anyType{}")){
						gorusmesaat2 = "";
					}else{
						gorusmesaat2 = firma.getProperty("Bitsaat").toString();
					}
					if(firma.getProperty("Gorusulen").toString().equals("anyType{}")){
						gorusmegorusulen = "";
					}else{
						gorusmegorusulen = firma.getProperty("Gorusulen").toString();
					}
					if(firma.getProperty("Gorusulen2").toString().equals("anyType{}")){
						gorusmegorusulen2 = "";
					}else{
						gorusmegorusulen2 = firma.getProperty("Gorusulen2").toString();
					}
					if(firma.getProperty("Gorusen").toString().equals("anyType{}")){
						gorusmegorusen = "";
					}else{
						gorusmegorusen = firma.getProperty("Gorusen").toString();
					}
					if(firma.getProperty("Gorusen2").toString().equals("anyType{}")){
						gorusmegorusen2 = "";
					}else{
						gorusmegorusen2 = firma.getProperty("Gorusen2").toString();
					}
					if(firma.getProperty("Rtarih").toString().equals("anyType{}")){
						gorusmerantarih = "";
					}else{
						gorusmerantarih = firma.getProperty("Rtarih").toString();
					}
					if(firma.getProperty("Rsaat").toString().equals("anyType{}")){
						gorusmeransaat = "";
					}else{
						gorusmeransaat = firma.getProperty("Rsaat").toString();
					}
					if(firma.getProperty("Rsaat2").toString().equals("anyType{}")){
						gorusmeransaat2 = "";
					}else{
						gorusmeransaat2 = firma.getProperty("Rsaat2").toString();
					}
					if(firma.getProperty("Ralan").toString().equals("anyType{}")){
						gorusmeralan = "";
					}else{
						gorusmeralan = firma.getProperty("Ralan").toString();
					}
					if(firma.getProperty("Aktivite").toString().equals("anyType{}")){
						gorusmeaktivite = "";
					}else{
						gorusmeaktivite = firma.getProperty("Aktivite").toString();
					}
					if(firma.getProperty("Irtibat").toString().equals("anyType{}")){
						gorusmehangiyolla = "";
					}else{
						gorusmehangiyolla = firma.getProperty("Irtibat").toString();
					}
					if(firma.getProperty("Aciklama").toString().equals("anyType{}")){
						gorusmeaciklama = "";
					}else{
						gorusmeaciklama = firma.getProperty("Aciklama").toString();
					}
					if(firma.getProperty("Pazdurum").toString().equals("anyType{}")){
						gorusmepazdurum = "";
					}else{
						gorusmepazdurum = firma.getProperty("Pazdurum").toString();
					}
				}

			}
			// DetayYazdirma ignores this value and reads the fields instead.
			return gorusmekodu;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.acikgorusmelerim_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Opens Musteriler2 with gorusmekodu as kodu2, the code the load returned.
			case R.id.agfirmabilgisi:
				try {
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, Musteriler2.class);
					intent.putExtra("kodu2", gorusmekodu);
					startActivity(intent);
				} catch (Exception e) {
					SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_SHORT).show();
				}
				return true;
			// DigerAlanlar gets tablo GORUSMELER, pkey GORUSNO and this gorusno as value.
			case R.id.digeralanlar:
				try {
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, DigerAlanlar.class);
					intent.putExtra("tablo", "GORUSMELER");
					intent.putExtra("pkey", "GORUSNO");
					intent.putExtra("value", gorusno);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			// Save checks gaktivite, ghangiyolla and gaciklama in that order, trimmed. Only the
			// first empty box gets the error and the focus, and the request is sent only when all
			// three have text; errors are cleared first so a box filled since the last try loses
			// its old message.
			case R.id.gorusmekaydet:
				try {

					gaktivite.setError(null);
					String aktivite1 = gaktivite.getText().toString().trim();
					ghangiyolla.setError(null);
					String irtibat = ghangiyolla.getText().toString().trim();
					gaciklama.setError(null);
					String aciklama1 = gaciklama.getText().toString().trim();

					if (TextUtils.isEmpty(aktivite1)) {
						gaktivite.setError(getString(R.string.error_field_required));
						gaktivite.requestFocus();
					}else if(TextUtils.isEmpty(irtibat)){
						ghangiyolla.setError(getString(R.string.error_field_required));
						ghangiyolla.requestFocus();
					}else if(TextUtils.isEmpty(aciklama1)){
						gaciklama.setError(getString(R.string.error_field_required));
						gaciklama.requestFocus();
					}else{
						new GorusmeGuncellemeTask().execute();
					}
				} catch (Exception e) {
					SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_SHORT).show();
				}
				return true;
			// Close runs the same three checks, then asks for confirmation. Only the positive
			// button starts GorusmeSonlandirTask, and setCancelable(false) keeps back presses and
			// outside taps from closing the dialog.
			case R.id.gorusmesonlandir:
				try {
					gaktivite.setError(null);
					String aktivite = gaktivite.getText().toString().trim();
					ghangiyolla.setError(null);
					String irtibat = ghangiyolla.getText().toString().trim();
					gaciklama.setError(null);
					String aciklama = gaciklama.getText().toString().trim();

					if (TextUtils.isEmpty(aktivite)) {
						gaktivite.setError(getString(R.string.error_field_required));
						gaktivite.requestFocus();
					}else if(TextUtils.isEmpty(irtibat)){
						ghangiyolla.setError(getString(R.string.error_field_required));
						ghangiyolla.requestFocus();
					}else if(TextUtils.isEmpty(aciklama)){
						gaciklama.setError(getString(R.string.error_field_required));
						gaciklama.requestFocus();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(Acikgorusmelerimdetayi.this);
						builder.setMessage(getString(R.string.gorusmesonlandirilacak))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.sonlandir),
										new DialogInterface.OnClickListener() {
											public void onClick(
													final DialogInterface dialog,
													final int id) {

												new GorusmeSonlandirTask().execute();
											}
										})
								.setNegativeButton(getString(R.string.vazgec),
										new DialogInterface.OnClickListener() {
											public void onClick(
													final DialogInterface dialog,
													final int id) {
												dialog.cancel();
											}
										});
						final AlertDialog alert = builder.create();
						alert.show();
					}

				}catch(Exception e){
					SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_SHORT).show();
				}
				return true;
			// gorusno goes to the product list as prmrefno.
			case R.id.tanitilanurunler:
				try {
					Intent intent = new Intent(Acikgorusmelerimdetayi.this, YeniGorusmeTanitilanUrunlerListesi.class);
					intent.putExtra("prmrefno", gorusno.toString());
					startActivity(intent);
				} catch (Exception e) {
					SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_SHORT).show();
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * Runs on the background thread of GorusmeGuncellemeTask and reads the boxes from there.
	 * Copies the current box text into the gorusme* fields, sends them with the six Calendar times
	 * to GorusmeGuncelle, and returns sonuc: the failure or success message, or an empty string if
	 * anything throws.
	 */
	public String GorusmeyiGuncelle(){
		try {
			// ggorusen is not read; the request sends tekn as gorusen.
			gorusmegorusen2 = ggorusen2.getText().toString();
			gorusmegorusulen = ggorusulen.getText().toString();
			gorusmegorusulen2 = ggorusulen2.getText().toString();
			gorusmeralan = gralan.getText().toString();
			gorusmeaktivite = gaktivite.getText().toString();
			gorusmehangiyolla = ghangiyolla.getText().toString();
			gorusmepazdurum = gpazdurum.getText().toString();
			gorusmeaciklama = gaciklama.getText().toString();

			MarshalBase64 marshal = new MarshalBase64();
			MarshalDouble md = new MarshalDouble();

			// The Dates sent here come from the Calendar fields, not from the text in gtarih,
			// gsaat or the other boxes. A Calendar starts from the loaded meeting and changes
			// when its picker dialog reports a choice or a long press shows the current time.
			java.util.Date takvimtemp = new java.util.Date(
					takvim.getTimeInMillis());
			java.util.Date saat1temp = new java.util.Date(
					saat1.getTimeInMillis());
			java.util.Date saat2temp = new java.util.Date(
					saat2.getTimeInMillis());
			java.util.Date takvimtemp1 = new java.util.Date(
					takvim1.getTimeInMillis());
			java.util.Date saat1temp1 = new java.util.Date(
					rsaat1.getTimeInMillis());
			java.util.Date saat2temp1 = new java.util.Date(
					rsaat2.getTimeInMillis());

			String METHOD_NAME = "GorusmeGuncelle";
			String SOAP_ACTION = "http://soap.vendor.example/"
					+ METHOD_NAME;
			final String WEBSERVICE = NAMESPACE + "mservice.asmx";
			SoapObject rest = new SoapObject("http://soap.vendor.example/", METHOD_NAME);
			// gorusno and gorusmekodu must not be null: toString would throw, the catch would set
			// sonuc empty and no message would be shown.
			rest.addProperty("gorusno", gorusno.toString());
			rest.addProperty("kodu", gorusmekodu.toString());
			rest.addProperty("tarih", takvimtemp);
			rest.addProperty("saat", saat1temp);
			rest.addProperty("saat2", saat2temp);
			rest.addProperty("gorusen", tekn.toString());
			rest.addProperty("gorusen2", gorusmegorusen2.toString());
			rest.addProperty("gorusulen", gorusmegorusulen.toString());
			rest.addProperty("gorusulen2", gorusmegorusulen2.toString());
			// Only grantarih decides this: with text in it, takvim1, rsaat1 and rsaat2 are sent
			// even if both time boxes were cleared.
			if(grantarih.getText().length() > 0){
				rest.addProperty("rtarih", takvimtemp1);
				rest.addProperty("rsaat", saat1temp1);
				rest.addProperty("rsaat2", saat2temp1);
			}else{
				// Otherwise each is a Date built from the Calendar's minimum ERA value taken as
				// milliseconds; for a GregorianCalendar that minimum is 0, the epoch instant.
				rest.addProperty("rtarih", new Date(takvim1.getMinimum(Calendar.ERA)));
				rest.addProperty("rsaat", new Date(rsaat1.getMinimum(Calendar.ERA)));
				rest.addProperty("rsaat2", new Date(rsaat2.getMinimum(Calendar.ERA)));
			}

			rest.addProperty("ralan", gorusmeralan.toString());
			rest.addProperty("aktivite", gorusmeaktivite.toString());
			rest.addProperty("irtibat", gorusmehangiyolla.toString());
			rest.addProperty("pazdurum", gorusmepazdurum.toString());
			rest.addProperty("aciklama", gorusmeaciklama.toString());
			rest.addProperty("firmakodu", lisans);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			new MarshalDate().register(envelope);
			envelope.setOutputSoapObject(rest);
			HttpTransportSE transport = new HttpTransportSE(WEBSERVICE);
			// The call blocks this background thread until the service answers or the transport
			// fails.
			transport.call(SOAP_ACTION, envelope);
			transport.debug = true;
			// bodyIn is cast to SoapObject; any exception here, a failed cast included, ends in
			// the catch with an empty sonuc.
			SoapObject response = (SoapObject) envelope.bodyIn;
			String sonucTemp = response.getProperty(0).toString();

			// Any reply without this failure text counts as success, an unexpected reply included:
			// a reply containing it shows gorusmeguncellemebasarisiz, any other shows
			// gorusmeguncellendi.
			if(sonucTemp.contains("Görüşme Güncelleme Başarısız")){
				sonuc = getString(R.string.gorusmeguncellemebasarisiz);
			}else{
				sonuc = getString(R.string.gorusmeguncellendi);
			}
		}catch(Exception e){
			sonuc = "";
			e.printStackTrace();
		}
		return sonuc;
	}

	/**
	 * Same field copying, Calendar rules and placeholder Dates as GorusmeyiGuncelle, sent to
	 * GorusmeSonlandir with its own failure text. It runs on the background thread of
	 * GorusmeSonlandirTask, and the screen stays open after the reply.
	 */
	public String GorusmeyiSonlandir(){
		try {
			gorusmegorusen2 = ggorusen2.getText().toString();
			gorusmegorusulen = ggorusulen.getText().toString();
			gorusmegorusulen2 = ggorusulen2.getText().toString();
			gorusmeralan = gralan.getText().toString();
			gorusmeaktivite = gaktivite.getText().toString();
			gorusmehangiyolla = ghangiyolla.getText().toString();
			gorusmepazdurum = gpazdurum.getText().toString();
			gorusmeaciklama = gaciklama.getText().toString();

			MarshalBase64 marshal = new MarshalBase64();
			MarshalDouble md = new MarshalDouble();

			java.util.Date takvimtemp = new java.util.Date(
					takvim.getTimeInMillis());
			java.util.Date saat1temp = new java.util.Date(
					saat1.getTimeInMillis());
			java.util.Date saat2temp = new java.util.Date(
					saat2.getTimeInMillis());
			java.util.Date takvimtemp1 = new java.util.Date(
					takvim1.getTimeInMillis());
			java.util.Date saat1temp1 = new java.util.Date(
					rsaat1.getTimeInMillis());
			java.util.Date saat2temp1 = new java.util.Date(
					rsaat2.getTimeInMillis());

			String METHOD_NAME = "GorusmeSonlandir";
			String SOAP_ACTION = "http://soap.vendor.example/"
					+ METHOD_NAME;
			String WEBSERVICE = NAMESPACE + "mservice.asmx";
			SoapObject rest = new SoapObject("http://soap.vendor.example/", METHOD_NAME);
			rest.addProperty("gorusno", gorusno.toString());
			rest.addProperty("kodu", gorusmekodu.toString());
			rest.addProperty("tarih", takvimtemp);
			rest.addProperty("saat", saat1temp);
			rest.addProperty("saat2", saat2temp);
			rest.addProperty("gorusen", tekn.toString());
			rest.addProperty("gorusen2", gorusmegorusen2.toString());
			rest.addProperty("gorusulen", gorusmegorusulen.toString());
			rest.addProperty("gorusulen2", gorusmegorusulen2.toString());
			// Same grantarih rule as in GorusmeyiGuncelle: the box text, not the time boxes,
			// decides whether the three Calendar times or the placeholders go out.
			if(grantarih.getText().length() > 0){
				rest.addProperty("rtarih", takvimtemp1);
				rest.addProperty("rsaat", saat1temp1);
				rest.addProperty("rsaat2", saat2temp1);
			}else{
				rest.addProperty("rtarih", new Date(takvim1.getMinimum(Calendar.ERA)));
				rest.addProperty("rsaat", new Date(rsaat1.getMinimum(Calendar.ERA)));
				rest.addProperty("rsaat2", new Date(rsaat2.getMinimum(Calendar.ERA)));
			}

			rest.addProperty("ralan", gorusmeralan.toString());
			rest.addProperty("aktivite", gorusmeaktivite.toString());
			rest.addProperty("irtibat", gorusmehangiyolla.toString());
			rest.addProperty("pazdurum", gorusmepazdurum.toString());
			rest.addProperty("aciklama", gorusmeaciklama.toString());
			rest.addProperty("firmakodu", lisans);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			new MarshalDate().register(envelope);
			envelope.setOutputSoapObject(rest);
			HttpTransportSE transport = new HttpTransportSE(WEBSERVICE);
			transport.call(SOAP_ACTION, envelope);
			transport.debug = true;
			SoapObject response = (SoapObject) envelope.bodyIn;
			String sonucTemp = response.getProperty(0).toString();

			// A reply containing the closing failure text shows gorusmesonlandirilamadi; every
			// other reply shows gorusmesonlandirildi.
			if(sonucTemp.contains("Görüşme Sonlandırma Başarısız")){
				sonuc = getString(R.string.gorusmesonlandirilamadi);
			}else{
				sonuc = getString(R.string.gorusmesonlandirildi);
			}
		}catch(Exception e){
			sonuc = "";
			e.printStackTrace();
		}
		return sonuc;
	}

	/**
	 * Both kodu and gorusmekodu take the kodu extra. getString gives null for a missing gorusno or
	 * kodu, while a missing lisans makes toString throw.
	 */
	private void Bundle_ile_alinanlar() {
		new Bundle();
		final Bundle bundle = getIntent().getExtras();
		gorusno = bundle.getString("gorusno");
		kodu = bundle.getString("kodu");
		gorusmekodu = bundle.getString("kodu");
		lisans = bundle.get("lisans").toString();
	}

	/**
	 * Must run after setContentView; findViewById gives null for an id that is not in
	 * acikgorusmedetayi, and the first use of that box would then throw.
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
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
	}
	/**
	 * resultCode is not checked: any returned Intent, even from a cancelled screen, fills the box
	 * with its extra, and a missing extra gives null, which setText shows as empty. Without an
	 * Intent the box stays as the long press left it, cleared.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && data != null) {
			final String result = data.getStringExtra("KISIADI");
			ggorusulen.setText(result);
		}
		if (requestCode == 2 && data != null) {
			final String result = data.getStringExtra("KISIADI2");
			ggorusulen2.setText(result);
		}
		if (requestCode == 3 && data != null) {
			final String result = data.getStringExtra("PERSKODU");
			ggorusen2.setText(result);
		}
		if (requestCode == 4 && data != null) {
			final String result = data.getStringExtra("RANALAN");
			gralan.setText(result);
		}
		if (requestCode == 5 && data != null) {
			final String result = data.getStringExtra("AKTIVITE");
			// Clearing the error here keeps the save check's message from staying on a box that
			// now has a value.
			gaktivite.setError(null);
			gaktivite.setText(result);
		}
		if (requestCode == 6 && data != null) {
			final String result = data.getStringExtra("IRTIBAT");
			ghangiyolla.setError(null);
			ghangiyolla.setText(result);
		}
		if (requestCode == 7 && data != null) {
			final String result = data.getStringExtra("PAZDURUM");
			gpazdurum.setText(result);
		}

	}
	/**
	 * Back always starts Acikgorusmelerimlistesi and finishes this screen instead of returning to
	 * whatever opened it; edits that were not saved are dropped without asking.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Acikgorusmelerimdetayi.this, Acikgorusmelerimlistesi.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The progress dialog cannot be cancelled, so the user waits for the reply. pd is replaced
	 * here, so a dialog from an earlier task that is still running loses its reference.
	 */
	private class GorusmeSonlandirTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected String doInBackground(String... values) {

			return GorusmeyiSonlandir();
		}

		@Override
		protected void onPostExecute(String result) {
			// result and sonuc hold the same string; an empty one means an error, and then no
			// message is shown.
			pd.dismiss();
			if(sonuc.length() > 0){
				SnackBar.make(coordinatorLayout, sonuc.toString(),Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Same dialog handling as GorusmeSonlandirTask, around GorusmeyiGuncelle; the form stays as
	 * edited after the reply.
	 */
	private class GorusmeGuncellemeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected String doInBackground(String... values) {

			return GorusmeyiGuncelle();
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(sonuc.length() > 0){
				SnackBar.make(coordinatorLayout, sonuc.toString(),Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Started once from onCreate; its onPostExecute is the only place the boxes and Calendars are
	 * set from the server.
	 */
	private class DetayYazdirma extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected String doInBackground(String... values) {

			return Yazdirma();
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread after Yazdirma has filled the gorusme* fields. The boxes get
			// the server's text as is, and the Calendars used for saving are set from it.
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
			takvimiKur(takvim, fmtDateAndTime, gorusmetarih);
			takvimiKur(saat1, fmtDateAndTimesaat1, gorusmesaat);
			takvimiKur(saat2, fmtDateAndTimesaat2, gorusmesaat2);
			takvimiKur(takvim1, fmtDateAndTimertarih, gorusmerantarih);
			takvimiKur(rsaat1, fmtDateAndTimersaat1, gorusmeransaat);
			takvimiKur(rsaat2, fmtDateAndTimersaat2, gorusmeransaat2);

			// The dialog is dismissed only after every box and Calendar has been set.
			pd.dismiss();

		}

	}

	/** Sets the Calendar from the loaded text; an empty or unreadable text leaves it as it is. */
	private static void takvimiKur(Calendar takvim, SimpleDateFormat bicim, String metin) {
		// Example: metin 14:30 with HH:mm replaces the whole Calendar with 14:30 on the day
		// SimpleDateFormat uses when no date is parsed, the epoch day in the default time zone, so
		// saat1 then holds that date and not the record's date. Trailing text is ignored, so
		// 14:30:00 gives 14:30. A null metin throws NullPointerException and an unparsable one
		// throws ParseException; both are caught.
		try {
			takvim.setTime(bicim.parse(metin));
		} catch (Exception e) {
			// nothing loaded: the Calendar keeps its time
		}
	}

	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
