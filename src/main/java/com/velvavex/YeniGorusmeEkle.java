/*
 * Shows a form for recording a meeting with a firm, fills it from the launching Intent extras and
 * the stored preferences, and sends it to a SOAP web service. Long presses on many fields open
 * date and time pickers, or lists started with request codes 1 to 7. Their results come back
 * through onActivityResult into the matching EditText. The dates and times that are sent come from
 * the Calendar fields, not from the field text, and every picker path writes both. The save menu
 * item calls GorusmeKaydet first, which stores the service's reply in gorusno; once gorusno is
 * non-empty, the same item calls GorusmeyiGuncelle and the forwarding and product menu items
 * proceed.
 */
package com.velvavex;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniGorusmeEkle extends AnaMenu {

    /**
     * Address prefix read from preferences. The service URL is this value with "mservice.asmx"
     * appended directly, so any path separator must already be part of the stored value.
     */
    String NAMESPACE;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    EditText gfirma,gtarih,ggorusen,ggorusen2,ggorusulen,ggorusulen2,gsaat,gsaat2;
    EditText grantarih,gransaat,gransaat2,gralan,gaktivite,ghangiyolla,gaciklama,gpazdurum;

    /**
     * gorusmekodu comes from the "kodu" extra in onCreate and is sent as "kodu". The gorusme
     * strings assigned in the save methods hold field text copied just before each request is
     * built, and are overwritten on every attempt.
     */
    String gorusmefirma,gorusmekodu,gorusmetarih,gorusmesaat,gorusmesaat2,gorusmegorusen,gorusmegorusen2,gorusmegorusulen;
    String gorusmegorusulen2,gorusmerantarih,gorusmeransaat,gorusmeransaat2,gorusmeralan,lisans,tekn;
    String gorusmeaktivite,gorusmehangiyolla,gorusmepazdurum,gorusmeaciklama;

    MenuItem isebasla,isibitir;

    Double gboylam;
    Double genlem;

    Double cboylam;
    Double cenlem;

    String firma;
    String kodu;
    String gorusen;
    /**
     * Meeting number from a successful GorusmeKaydet. While it is empty the save item inserts
     * rather than updates, and the forwarding and product items only show a message. Nothing in
     * this class clears it once it is set.
     */
    String gorusno = "";
    int kolonSayisi=0;
    int kolonSayisi2=0;
    int kolonSayisi3=0;
    int tvId = 0;
    int otoID =1;
    int basliksira=0;
    int novy=0;
    int docno=0,blobrefno=0;
    int eklenenresimno=1;


    /**
     * Meeting date, sent as "tarih". The pickers change only year, month and day, so its time of
     * day stays the moment the activity was created.
     */
    Calendar takvim;
    SimpleDateFormat fmtDateAndTime;

    /**
     * Follow-up date, sent as "rtarih" only while grantarih shows text.
     */
    Calendar takvim1;
    SimpleDateFormat fmtDateAndTimertarih;

    /**
     * Start time, sent as "saat". The pickers change only hour and minute, so the date part stays
     * the creation day: a 14:30 pick sends that day at 14:30, with the creation seconds.
     */
    Calendar saat1;
    SimpleDateFormat fmtDateAndTimesaat1;

    /**
     * End time, sent as "saat2". bitsaatdialog and the gsaat2 long press handle it the same way
     * saat1 is handled.
     */
    Calendar saat2;
    SimpleDateFormat fmtDateAndTimesaat2;

    /**
     * rsaat1 and rsaat2 are the follow-up start and end times. They are sent as "rsaat" and
     * "rsaat2" only when grantarih is non-empty, whatever gransaat and gransaat2 show.
     */
    Calendar rsaat1;
    SimpleDateFormat fmtDateAndTimersaat1;

    Calendar rsaat2;
    SimpleDateFormat fmtDateAndTimersaat2;

    ProgressDialog pd;

    private GestureDetector gestureDetector;

    /**
     * Search values from the caller, which onBackPressed hands back to BulunanTumFirmalar. The
     * code value defaults to empty when "gonderilenkodu" is missing, and the other five default to
     * empty when "gonderilenfirma" is missing.
     */
    String gonderilenkodu,gonderilenfirma,gonderilenulke,gonderilensehir,gonderilenilce,gonderilensemt,activity;

    Context context;

    //snackbar
    CoordinatorLayout coordinatorLayout;

    /**
     * Creates every Calendar when the activity is instantiated, so all dates and times start as
     * that moment, and onCreate displays them before any picker is used. Dates use dd/MM/yyyy and
     * times use 24-hour HH:mm.
     */
    public YeniGorusmeEkle()
    {

        takvim = Calendar.getInstance();
        fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
        takvim1 = Calendar.getInstance();
        fmtDateAndTimertarih = new SimpleDateFormat("dd/MM/yyyy");

        saat1 = Calendar.getInstance();
        fmtDateAndTimesaat1 = new SimpleDateFormat("HH:mm");

        saat2 = Calendar.getInstance();
        fmtDateAndTimesaat2 = new SimpleDateFormat("HH:mm");


        rsaat1 = Calendar.getInstance();
        fmtDateAndTimersaat1 = new SimpleDateFormat("HH:mm");

        rsaat2 = Calendar.getInstance();
        fmtDateAndTimersaat2 = new SimpleDateFormat("HH:mm");

    }

    /**
     * Reads the extras, binds the views, loads the settings and fills default values, then
     * attaches the listeners. Kontroller must run before any EditText is touched, because it is
     * the only place they are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yenigorusmeekle);

        Bundle bundle = new Bundle();

        // The launching Intent must carry an extras Bundle with a "firma" value, since both are
        // dereferenced without a fallback.
        Bundle extras = getIntent().getExtras();
        firma = extras.getString("firma");
        kodu = extras.getString("kodu");
        gonderilenkodu = extras.containsKey("gonderilenkodu") ? extras.getString("gonderilenkodu") : "";
        gonderilenfirma = extras.containsKey("gonderilenfirma") ? extras.getString("gonderilenfirma") : "";
        gonderilenulke = extras.containsKey("gonderilenfirma") ? extras.getString("gonderilenulke") : "";
        gonderilensehir = extras.containsKey("gonderilenfirma") ? extras.getString("gonderilensehir") : "";
        gonderilenilce = extras.containsKey("gonderilenfirma") ? extras.getString("gonderilenilce") : "";
        gonderilensemt = extras.containsKey("gonderilenfirma") ? extras.getString("gonderilensemt") : "";
        // The "kodu" extra feeds both kodu, used for the firm-info screen, and gorusmekodu, which
        // is sent to the service and passed to the person lists.
        gorusmekodu = extras.getString("kodu");

        // A non-empty "activity" extra changes onBackPressed so that it only finishes.
        activity = extras.containsKey("activity") ? extras.getString("activity") : "";

        context = this;

        Kontroller();

        gfirma.setText(firma.toString());

    //Ayarları yükllüyoruz
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        // NAMESPACE and lisans come from the default preferences, and lisans is sent as
        // "firmakodu" on every request.
        NAMESPACE=preferences.getString("NAMESPACE", "");


        setTitle(getString(R.string.yenigorusme));

        // The user name preference is shown in ggorusen, but both saves send tekn rather than the
        // field text, so edits to ggorusen are not sent.
        tekn=preferences.getString("kullaniciadi", "").toString();
        ggorusen.setText(tekn.toString());

        lisans= preferences.getString("lisans", "");

        // The date and start/end fields are filled from the constructor's Calendars, so text and
        // Calendar agree until a picker changes both.
        gtarih.setText(fmtDateAndTime.format(takvim.getTime()));

        gsaat.setText(fmtDateAndTimesaat1.format(saat1.getTime()));

        gsaat2.setText(fmtDateAndTimesaat2.format(saat2.getTime()));


        // A long press clears ggorusen2 and opens the personnel list under request code 3, and
        // onActivityResult writes the returned "PERSKODU" here. Returning true consumes the long
        // press, so no ordinary click follows it.
        ggorusen2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View vv) {
                try {


                    ggorusen2.requestFocus();
                    ggorusen2.setText("");

                    Intent intent = new Intent(YeniGorusmeEkle.this, YeniGorusmeEklePersonelListesi.class);

                    startActivityForResult(intent, 3);


                }catch(Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });



        // Opens the full personnel list under request code 4, and the "RANALAN" it returns fills
        // gralan.
        gralan.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    gralan.requestFocus();
                    gralan.setText("");

                    Intent intent = new Intent(YeniGorusmeEkle.this, YeniGorusmeEkleTumPersonelListesi.class);
                    startActivityForResult(intent, 4);


                }catch(Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });



        // Opens YeniGorusmeEkleBulunanKisiler1 under request code 1 with the firm name shown in
        // gfirma and with gorusmekodu. The returned "KISIADI" fills ggorusulen.
        ggorusulen.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View vv) {
                try {

                    ggorusulen.requestFocus();
                    ggorusulen.setText("");

                    Intent intent = new Intent(YeniGorusmeEkle.this, YeniGorusmeEkleBulunanKisiler1.class);
                    intent.putExtra("firma", gfirma.getText().toString());
                    intent.putExtra("kodu", gorusmekodu.toString());
                    startActivityForResult(intent, 1);


                }catch(Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });

        // Works like the ggorusulen picker, but with YeniGorusmeEkleBulunanKisiler2 and request
        // code 2, so the "KISIADI2" result goes to the second field.
        ggorusulen2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View vv) {
                try {


                    ggorusulen2.requestFocus();
                    ggorusulen2.setText("");

                    Intent intent = new Intent(YeniGorusmeEkle.this, YeniGorusmeEkleBulunanKisiler2.class);
                    intent.putExtra("firma", gfirma.getText().toString());
                    intent.putExtra("kodu", gorusmekodu.toString());
                    startActivityForResult(intent, 2);


                }catch(Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });

        // Opens a date picker on today's date, wired to the tarih listener, which rewrites takvim
        // and gtarih when a date is confirmed.
        gtarih.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    gtarih.requestFocus();
                    Calendar cal = Calendar.getInstance();

                    DatePickerDialog takvimbir = new DatePickerDialog(YeniGorusmeEkle.this, tarih,
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    takvimbir.show();

                    // The field shows the current date as soon as the dialog opens, and takvim,
                    // which is what gets sent, takes it, so cancelling keeps the two in step.
                    takvim.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    gtarih.setText(fmtDateAndTime.format(cal.getTime()));
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });






        // Opens a 24-hour start-time picker on the current time. A confirmed time goes through
        // bassaatdialog into saat1 and gsaat.
        gsaat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    gsaat.requestFocus();
                    Calendar cal = Calendar.getInstance();

                    TimePickerDialog takvimsaat1 = new TimePickerDialog(YeniGorusmeEkle.this, bassaatdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                    takvimsaat1.show();

                    // The field shows the current time straight away, and saat1 takes it, so a
                    // cancelled picker saves the time shown.
                    saat1.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    saat1.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    gsaat.setText(fmtDateAndTimesaat1.format(cal.getTime()));
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });


        // Opens the end-time picker. A confirmed time goes through bitsaatdialog into saat2 and
        // gsaat2.
        gsaat2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    gsaat2.requestFocus();
                    Calendar cal = Calendar.getInstance();

                    TimePickerDialog takvimsaat2 = new TimePickerDialog(YeniGorusmeEkle.this, bitsaatdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                    takvimsaat2.show();

                    // The field shows the current time straight away, and saat2 takes it, so a
                    // cancelled picker saves the time shown.
                    saat2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    saat2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    gsaat2.setText(fmtDateAndTimesaat2.format(cal.getTime()));
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });

        // Opens the follow-up date picker. A confirmed date goes through rtarih into takvim1 and
        // grantarih.
        grantarih.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    grantarih.requestFocus();
                    Calendar cal = Calendar.getInstance();

                    DatePickerDialog takvimbir = new DatePickerDialog(YeniGorusmeEkle.this, rtarih,
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    takvimbir.show();

                    // The field is filled at once, so the follow-up block in the save methods is
                    // sent even if the dialog is cancelled, with the date shown in takvim1.
                    takvim1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    grantarih.setText(fmtDateAndTimertarih.format(cal.getTime()));
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });

        // A plain tap clears the follow-up date and both follow-up times. With grantarih empty,
        // the save methods send fixed epoch dates instead of takvim1, rsaat1 and rsaat2, so a tap
        // drops the follow-up from the next save.
        grantarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    grantarih.requestFocus();
                    grantarih.setText("");
                    gransaat.setText("");
                    gransaat2.setText("");
            }
        });


        // Opens the follow-up start-time picker, which feeds rsaatbasdialog.
        gransaat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    gransaat.requestFocus();
                    Calendar cal = Calendar.getInstance();

                    TimePickerDialog takvimsaat1 = new TimePickerDialog(YeniGorusmeEkle.this, rsaatbasdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                    takvimsaat1.show();

                    // The field shows the current time at once, and rsaat1 takes it, so a
                    // cancelled picker saves the time shown.
                    rsaat1.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    rsaat1.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    gransaat.setText(fmtDateAndTimersaat1.format(cal.getTime()));
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });


        // A tap clears only the text. rsaat1 keeps its value and is still sent while grantarih has
        // text.
        gransaat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gransaat.requestFocus();
                gransaat.setText("");
            }
        });

        // Opens the follow-up end-time picker, which feeds rsaatbitdialog.
        gransaat2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    gransaat2.requestFocus();
                    Calendar cal = Calendar.getInstance();

                    TimePickerDialog takvimsaat2 = new TimePickerDialog(YeniGorusmeEkle.this, rsaatbitdialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                    takvimsaat2.show();

                    // The field shows the current time at once, and rsaat2 takes it, so a
                    // cancelled picker saves the time shown.
                    rsaat2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    rsaat2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    gransaat2.setText(fmtDateAndTimersaat2.format(cal.getTime()));
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });


        // A tap clears only the text, as with gransaat, and rsaat2 is unchanged.
        gransaat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gransaat2.requestFocus();
                gransaat2.setText("");
            }
        });

        // Opens OkodListesi under request code 5 with "falan" set to "AKTIVITE", this class's name
        // and a title. The "AKTIVITE" extra in the result fills gaktivite, which must be filled
        // before a save.
        gaktivite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View vv) {
                try{

                    gaktivite.requestFocus();
                    gaktivite.setText("");

                    Intent aktivite = new Intent(YeniGorusmeEkle.this, OkodListesi.class);

                    aktivite.putExtra("falan", "AKTIVITE");
                    aktivite.putExtra("aktivite", "com.velvavex.YeniGorusmeEkle");
                    aktivite.putExtra("activityadi",getString(R.string.aktivite));
                    startActivityForResult(aktivite,5);

                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return true;
            }
        });

        // Opens the same list screen with "IRTIBAT" and request code 6 to fill ghangiyolla, which
        // is also required for saving.
        ghangiyolla.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View vv) {
                try{

                    ghangiyolla.requestFocus();
                    ghangiyolla.setText("");

                    Intent irtibat = new Intent(YeniGorusmeEkle.this, OkodListesi.class);

                    irtibat.putExtra("falan", "IRTIBAT");
                    irtibat.putExtra("aktivite", "com.velvavex.YeniGorusmeEkle");
                    irtibat.putExtra("activityadi",getString(R.string.irtibatsekli));
                    startActivityForResult(irtibat,6);

                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return true;
            }
        });


        // Opens the same list screen with "PAZDURUM" and request code 7. gpazdurum may be empty
        // when saving.
        gpazdurum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View vv) {
                try{


                    gpazdurum.requestFocus();
                    gpazdurum.setText("");

                    Intent pazdurum = new Intent(YeniGorusmeEkle.this, OkodListesi.class);

                    pazdurum.putExtra("falan", "PAZDURUM");
                    pazdurum.putExtra("aktivite", "com.velvavex.YeniGorusmeEkle");
                    pazdurum.putExtra("activityadi",getString(R.string.pazarlamadurumu));
                    startActivityForResult(pazdurum,7);

                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return true;
            }
        });




    }//Oncreate












    /**
     * Inserts a new meeting through the GorusmeEkle SOAP operation. aktivite, irtibat and aciklama
     * are checked in that order; only the first empty one gets an error and focus, and nothing is
     * sent. On success the reply is stored in gorusno, which switches later saves to
     * GorusmeyiGuncelle. Any exception, such as a network failure, is only printed: gorusno stays
     * unchanged and no message appears.
     */
    public void GorusmeKaydet()
    {
        // Old errors are cleared first, so a field fixed since the last attempt no longer shows
        // one.
        gaktivite.setError(null);
        String aktivite = gaktivite.getText().toString().trim();
        ghangiyolla.setError(null);
        String irtibat = ghangiyolla.getText().toString().trim();
        gaciklama.setError(null);
        String aciklama = gaciklama.getText().toString().trim();

        // Values are trimmed only for this check, so a field holding only spaces counts as empty,
        // while the text sent later is the untrimmed field text.
        if(TextUtils.isEmpty(aktivite))
        {
            gaktivite.setError(getString(R.string.error_field_required));
            gaktivite.requestFocus();
        }
        else if(TextUtils.isEmpty(irtibat))
        {
            ghangiyolla.setError(getString(R.string.error_field_required));
            ghangiyolla.requestFocus();
        }
        else if(TextUtils.isEmpty(aciklama))
        {
            gaciklama.setError(getString(R.string.error_field_required));
            gaciklama.requestFocus();
        }
        else{

            try {

        gorusmegorusen2=ggorusen2.getText().toString();
        gorusmegorusulen=ggorusulen.getText().toString();
        gorusmegorusulen2=ggorusulen2.getText().toString();
        gorusmeralan=gralan.getText().toString();
        gorusmeaktivite=gaktivite.getText().toString();
        gorusmehangiyolla=ghangiyolla.getText().toString();
        gorusmepazdurum=gpazdurum.getText().toString();
        gorusmeaciklama=gaciklama.getText().toString();

        MarshalBase64 marshal = new MarshalBase64();
        MarshalDouble md = new MarshalDouble();

        // The SOAPAction is the service namespace followed by the operation name, matching the
        // SoapObject built below.
        String SOAP_ACTION = "http://service.vendor.example/" + "GorusmeEkle";
        String URL = NAMESPACE+"mservice.asmx";

        SoapObject soapObject = new SoapObject("http://service.vendor.example/", "GorusmeEkle");

        soapObject.addProperty("kodu", gorusmekodu.toString());
        // Each Date carries a full instant. takvim supplies the picked day with the creation time
        // of day, while saat1 and saat2 supply the creation day with the picked hour and minute.
        soapObject.addProperty("tarih", new Date(takvim.getTimeInMillis()));
        soapObject.addProperty("saat", new Date(saat1.getTimeInMillis()));
        soapObject.addProperty("saat2", new Date(saat2.getTimeInMillis()));
        soapObject.addProperty("gorusen", tekn.toString());
        soapObject.addProperty("gorusen2", gorusmegorusen2.toString());
        soapObject.addProperty("gorusulen", gorusmegorusulen.toString());
        soapObject.addProperty("gorusulen2", gorusmegorusulen2.toString());
        // Whether the follow-up block is sent depends only on grantarih having text. Empty
        // gransaat or gransaat2 fields make no difference.
        if(grantarih.getText().length()>0) {
            soapObject.addProperty("rtarih", new Date(takvim1.getTimeInMillis()));
            soapObject.addProperty("rsaat", new Date(rsaat1.getTimeInMillis()));
            soapObject.addProperty("rsaat2",new Date(rsaat2.getTimeInMillis()));
        }else
        {
            // With no follow-up date, each value is built from getMinimum(Calendar.ERA). That is 0
            // for a GregorianCalendar, so all three are sent as new Date(0), the epoch instant.
            soapObject.addProperty("rtarih", new Date(takvim1.getMinimum(Calendar.ERA)));
            soapObject.addProperty("rsaat", new Date(rsaat1.getMinimum(Calendar.ERA)));
            soapObject.addProperty("rsaat2",new Date(rsaat2.getMinimum(Calendar.ERA)));
        }
        soapObject.addProperty("ralan",gorusmeralan.toString());
        soapObject.addProperty("aktivite", gorusmeaktivite.toString());
        soapObject.addProperty("irtibat", gorusmehangiyolla.toString());
        soapObject.addProperty("pazdurum", gorusmepazdurum.toString());
        soapObject.addProperty("aciklama",gorusmeaciklama.toString());
        soapObject.addProperty("firmakodu", lisans); //Lisans

        // dotNet = true switches ksoap2 to the element style that ASP.NET (.asmx) services expect.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        // The date marshal is registered on the envelope before the call, so it applies to the
        // Date properties added above.
        MarshalDate md2 = new MarshalDate();
        md2.register(envelope);

        envelope.setOutputSoapObject(soapObject);

        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);

            // A blocking HTTP call. ksoap2 parses the response into envelope.bodyIn.
            httpTransportSE.call(SOAP_ACTION, envelope);


        httpTransportSE.debug = true;

        // The first property of the response body is taken as the service's result string.
        SoapObject sonuc = (SoapObject) envelope.bodyIn;
        String resultFromWebservie = sonuc.getProperty(0).toString();

               // The reply is matched by substring. Text containing this failure message shows the
               // failure snackbar; any other reply counts as success and becomes the meeting
               // number.
               if(resultFromWebservie.contains("Görüşme Kaydı Başarısız"))
               {
                   Log.e("GORUSME", resultFromWebservie);

                   SnackBar.make(coordinatorLayout,getString(R.string.gorusmekaydibasarisiz), Snackbar.LENGTH_LONG).show();
               }else
               {
                   // Başarılı Uyarısı
                   SnackBar.make(coordinatorLayout,getString(R.string.gorusmekaydedildi), Snackbar.LENGTH_LONG).show();
                   // After this, gorusno is non-empty. For example, a reply of "1234" makes the
                   // next save call GorusmeyiGuncelle with gorusno "1234".
                   gorusno = resultFromWebservie.toString();
               }

    }catch(Exception ex)
    {
        ex.printStackTrace();
    }
    }
        }



    /**
     * Updates the meeting saved earlier through GorusmeGuncelle, using the same validation and
     * field mapping as GorusmeKaydet plus "gorusno". gorusno is not changed here. Any reply that
     * does not contain the update-failure text counts as success, and exceptions are only printed.
     */
    public void GorusmeyiGuncelle()
    {
        gaktivite.setError(null);
        String aktivite = gaktivite.getText().toString().trim();
        ghangiyolla.setError(null);
        String irtibat = ghangiyolla.getText().toString().trim();
        gaciklama.setError(null);
        String aciklama = gaciklama.getText().toString().trim();

        if(TextUtils.isEmpty(aktivite))
        {
            gaktivite.setError(getString(R.string.error_field_required));
            gaktivite.requestFocus();
        }
        else if(TextUtils.isEmpty(irtibat))
        {
            ghangiyolla.setError(getString(R.string.error_field_required));
            ghangiyolla.requestFocus();
        }
        else if(TextUtils.isEmpty(aciklama))
        {
            gaciklama.setError(getString(R.string.error_field_required));
            gaciklama.requestFocus();
        }
        else{

            try {

                gorusmegorusen2=ggorusen2.getText().toString();
                gorusmegorusulen=ggorusulen.getText().toString();
                gorusmegorusulen2=ggorusulen2.getText().toString();
                gorusmeralan=gralan.getText().toString();
                gorusmeaktivite=gaktivite.getText().toString();
                gorusmehangiyolla=ghangiyolla.getText().toString();
                gorusmepazdurum=gpazdurum.getText().toString();
                gorusmeaciklama=gaciklama.getText().toString();

                MarshalBase64 marshal = new MarshalBase64();
                MarshalDouble md = new MarshalDouble();

                String SOAP_ACTION = "http://service.vendor.example/" + "GorusmeGuncelle";
                String URL = NAMESPACE+"mservice.asmx";

                SoapObject soapObject = new SoapObject("http://service.vendor.example/", "GorusmeGuncelle");

                // Identifies which stored meeting to update. onOptionsItemSelected calls this
                // method only while gorusno is non-empty.
                soapObject.addProperty("gorusno", gorusno.toString());
                soapObject.addProperty("kodu", gorusmekodu.toString());
                soapObject.addProperty("tarih", new Date(takvim.getTimeInMillis()));
                soapObject.addProperty("saat", new Date(saat1.getTimeInMillis()));
                soapObject.addProperty("saat2", new Date(saat2.getTimeInMillis()));
                soapObject.addProperty("gorusen", tekn.toString());
                soapObject.addProperty("gorusen2", gorusmegorusen2.toString());
                soapObject.addProperty("gorusulen", gorusmegorusulen.toString());
                soapObject.addProperty("gorusulen2", gorusmegorusulen2.toString());
                if(grantarih.getText().length()>0) {
                    soapObject.addProperty("rtarih", new Date(takvim1.getTimeInMillis()));
                    soapObject.addProperty("rsaat", new Date(rsaat1.getTimeInMillis()));
                    soapObject.addProperty("rsaat2",new Date(rsaat2.getTimeInMillis()));
                }else
                {
                    soapObject.addProperty("rtarih", new Date(takvim1.getMinimum(Calendar.ERA)));
                    soapObject.addProperty("rsaat", new Date(rsaat1.getMinimum(Calendar.ERA)));
                    soapObject.addProperty("rsaat2",new Date(rsaat2.getMinimum(Calendar.ERA)));
                }
                soapObject.addProperty("ralan",gorusmeralan.toString());
                soapObject.addProperty("aktivite", gorusmeaktivite.toString());
                soapObject.addProperty("irtibat", gorusmehangiyolla.toString());
                soapObject.addProperty("pazdurum", gorusmepazdurum.toString());
                soapObject.addProperty("aciklama",gorusmeaciklama.toString());
                soapObject.addProperty("firmakodu", lisans);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;

                MarshalDate md2 = new MarshalDate();
                md2.register(envelope);

                envelope.setOutputSoapObject(soapObject);

                HttpTransportSE httpTransportSE = new HttpTransportSE(URL);

                httpTransportSE.call(SOAP_ACTION, envelope);


                httpTransportSE.debug = true;

                SoapObject sonuc = (SoapObject) envelope.bodyIn;
                String resultFromWebservie = sonuc.getProperty(0).toString();

                if(resultFromWebservie.contains("Görüşme Güncelleme Başarısız"))
                {
                    SnackBar.make(coordinatorLayout,getString(R.string.gorusmeguncellemebasarisiz), Snackbar.LENGTH_LONG).show();
                }else
                {
                    // Başarılı Uyarısı
                    SnackBar.make(coordinatorLayout,getString(R.string.gorusmeguncellendi), Snackbar.LENGTH_LONG).show();
                }

            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }










    /**
     * Inflates gorusme_ekle_menu, whose item ids are dispatched in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.gorusme_ekle_menu, menu);
        return true;
    }

    /**
     * Every listed case and the final fall-through return true, so no selection, including an
     * unlisted id, reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // Opens the firm-details screen with the "kodu" extra received in onCreate, and this
            // form stays open.
            case R.id.agfirmabilgisi:


                try {
                    Intent i2 = new Intent(YeniGorusmeEkle.this,  Musteriler2.class);
                    i2.putExtra("kodu2", kodu);
                    startActivity(i2);


                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }


                return true;
            case R.id.gorusmekaydet:
                try {
                    // Chooses insert or update by whether an earlier save stored a meeting number.
                    if(gorusno.toString().length()>0) {
                        GorusmeyiGuncelle();
                    }else
                    {
                        GorusmeKaydet();
                    }

                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;

            case R.id.isyonlendir:


                try {
                    // Forwarding needs a saved meeting. When there is one, it opens the team list
                    // with gorusno and finishes this activity, so Back does not return to the
                    // form.
                    if(gorusno.length()>0) {

                        Intent i = new Intent(YeniGorusmeEkle.this, EkipAktYonlendirBulunanEkipler.class);
                        i.putExtra("gorusno", gorusno);
                        startActivity(i);
                        finish();
                    }else
                    {
                        SnackBar.make(coordinatorLayout,getString(R.string.oncegorusmeyikaydet), Snackbar.LENGTH_SHORT).show();
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;

            case R.id.tanitilanurunler:

                try {
                    // Opens the product list for the saved meeting, passing gorusno as "prmrefno",
                    // and the form stays open.
                    if(gorusno.toString().length()>0) {
                        Intent i2 = new Intent(YeniGorusmeEkle.this, YeniGorusmeTanitilanUrunlerListesi.class);
                        i2.putExtra("prmrefno", gorusno.toString());
                        startActivity(i2);
                    }else
                    {
                        SnackBar.make(coordinatorLayout,getString(R.string.oncegorusmeyikaydet), Snackbar.LENGTH_LONG).show();
                    }

                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }


                return true;

        }
        return true;
    }




    /**
     * Looks up every EditText and the CoordinatorLayout that anchors the snackbars. All field
     * access elsewhere in the class depends on this having run.
     */
    private void Kontroller()
    {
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


        //snackbar
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }




    /**
     * Applies picker results by request code. resultCode is not checked, so any returned Intent is
     * used, and a missing extra leaves the field empty. When data is null the field stays as the
     * long press left it, which is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                String KISIADI = data.getStringExtra("KISIADI");
                ggorusulen.setText(KISIADI);
                ggorusulen.requestFocus();

            }
        }

        if (requestCode == 2) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                String KISIADI2 = data.getStringExtra("KISIADI2");
                ggorusulen2.setText(KISIADI2);
                ggorusulen2.requestFocus();
            }
        }

        if (requestCode == 3) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                String PERSKODU = data.getStringExtra("PERSKODU");
                ggorusen2.setText(PERSKODU);
                ggorusen2.requestFocus();
            }
        }

        if (requestCode == 4) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                String RANALAN = data.getStringExtra("RANALAN");
                gralan.setText(RANALAN);
                gralan.requestFocus();
            }
        }

        // Results 5 and 6 also clear any error a failed save left on these required fields before
        // showing the new value.
        if (requestCode == 5) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                gaktivite.setError(null);
                String AKTIVITE = data.getStringExtra("AKTIVITE");
                gaktivite.setText(AKTIVITE);
                gaktivite.requestFocus();
            }
        }

        if (requestCode == 6) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                ghangiyolla.setError(null);
                String IRTIBAT = data.getStringExtra("IRTIBAT");
                ghangiyolla.setText(IRTIBAT);
                ghangiyolla.requestFocus();
            }
        }

        if (requestCode == 7) {
            if (data != null) {    // Sanki dönüş başarılıymış gibi işlemeye devam edeceğim
                // Önce sonucu alacağım

                String PAZDURUM = data.getStringExtra("PAZDURUM");
                gpazdurum.setText(PAZDURUM);
                gpazdurum.requestFocus();
            }
        }


    }


    /**
     * Applies a confirmed meeting date to takvim and gtarih. monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored as given; March arrives as 2.
     */
    DatePickerDialog.OnDateSetListener tarih = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            takvim.set(Calendar.YEAR, year);
            takvim.set(Calendar.MONTH, monthOfYear);
            takvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            gtarih.setText(fmtDateAndTime.format(takvim.getTime()));

        }
    };



    /**
     * Does the same for the follow-up date in takvim1 and grantarih. Filling grantarih is what
     * makes the saves include the follow-up block.
     */
    DatePickerDialog.OnDateSetListener rtarih = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            takvim1.set(Calendar.YEAR, year);
            takvim1.set(Calendar.MONTH, monthOfYear);
            takvim1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            grantarih.setText(fmtDateAndTimertarih.format(takvim1.getTime()));

        }
    };





    /**
     * Sets only the hour and minute of saat1, leaving the date and seconds from creation. For
     * example, 9 and 5 are shown as 09:05.
     */
    TimePickerDialog.OnTimeSetListener bassaatdialog = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int i1) {
            saat1.set(Calendar.HOUR_OF_DAY,hourOfDay);
            saat1.set(Calendar.MINUTE,i1);
            gsaat.setText(fmtDateAndTimesaat1.format(saat1.getTime()));

        }
    };

    /**
     * Sets the end time in saat2 and shows it in gsaat2 the same way.
     */
    TimePickerDialog.OnTimeSetListener bitsaatdialog = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int i1) {
            saat2.set(Calendar.HOUR_OF_DAY,hourOfDay);
            saat2.set(Calendar.MINUTE,i1);
            gsaat2.setText(fmtDateAndTimesaat2.format(saat2.getTime()));

        }
    };


    /**
     * Sets the follow-up start hour and minute in rsaat1. They are sent only while grantarih has
     * text.
     */
    TimePickerDialog.OnTimeSetListener rsaatbasdialog = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int i1) {
            rsaat1.set(Calendar.HOUR_OF_DAY,hourOfDay);
            rsaat1.set(Calendar.MINUTE,i1);
            gransaat.setText(fmtDateAndTimersaat1.format(rsaat1.getTime()));

        }
    };

    /**
     * Sets the follow-up end hour and minute in rsaat2, under the same grantarih condition.
     */
    TimePickerDialog.OnTimeSetListener rsaatbitdialog = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int i1) {
            rsaat2.set(Calendar.HOUR_OF_DAY,hourOfDay);
            rsaat2.set(Calendar.MINUTE,i1);
            gransaat2.setText(fmtDateAndTimersaat2.format(rsaat2.getTime()));

        }
    };


    /**
     * Back depends on the caller. With no "activity" extra, it reopens BulunanTumFirmalar with the
     * forwarded search values and closes this form; otherwise it only finishes, returning to the
     * previous screen in the task.
     */
    @Override
    public void onBackPressed() {

        if(activity.length()==0) {

            Intent intent = new Intent(this, BulunanTumFirmalar.class);

            intent.putExtra("kodu", gonderilenkodu);
            intent.putExtra("firma", gonderilenfirma);
            intent.putExtra("ulke", gonderilenulke);
            intent.putExtra("sehir", gonderilensehir);
            intent.putExtra("ilce", gonderilenilce);
            intent.putExtra("semt", gonderilensemt);

            startActivity(intent);
            finish();

        }else
        {
            finish();
        }
    }
}
