/*
 * Shows one customer record that a SOAP service returns, and lets the user act on it. onCreate
 * reads feature flags and service settings from the default preferences and takes the record code
 * from the "kodu2" extra. It then binds the views and starts DetayYazdirma, which runs Yazdirma
 * off the UI thread to fill the firma* fields and copies them into the edit texts when it
 * finishes. Long-presses open maps, the dialer, an email chooser or a browser, and menu items
 * launch related screens for the displayed code. The GPS item gets a location and has KonumAlTask
 * send it through KonumAl; the ProgressDialog in pd and the kodu field are shared across these
 * paths.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity for a single customer's detail screen, built on AnaMenu, which receives menu items this
 * class does not handle. Network calls run only inside the two AsyncTask subclasses, and their
 * results reach the views in onPostExecute.
 */
public class Musteriler2 extends AnaMenu {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Context context;
    ResultSetMetaData metaData2;
    String driver;
    String url;
    String userName;
    String password;
    String sehir;
    String semt;
    ArrayList<String> satir = new ArrayList<String>();
    int kolonSayisi2 = 0;
    TextToSpeech t1;
    String sorgu;
    EditText edittext_kodu, edittext_firma, edittext_yetkili, edittext_adres, edittext_sehir, edittext_semt, edittext_ilce, edittext_ulke,
            edittext_tel, edittext_cep, edittext_faks, edittext_email1, edittext_email2, edittext_webadres, edittext_aciklama
            , edittext_cep2, edittext_tel2, edittext_vdaire, edittext_vnumara, edittext_okod1, edittext_okod2, edittext_okod3, edittext_grkod, edittext_bolgekod;
    TextView text_kodu, text_firma, text_yetkili, text_adres, text_sehir, text_semt, text_ulke,
            text_tel, text_cep, text_faks, text_email1, text_email2, text_webadres, text_aciklama
            , text_tel2, text_vdaire, text_vnumara, text_okod1, text_okod2, text_okod3, text_grkod, text_bolgekod;
    /**
     * NAMESPACE is used as the base address that "mservice.asmx" is appended to. KNO is sent as
     * the "kno" parameter of the detail request.
     */
    String NAMESPACE, KNO;
    String firma;
    /**
     * The code returned by the detail service, which becomes the text of edittext_kodu. Later menu
     * actions and the GPS save use that text, not the requested code.
     */
    String firmakodu;
    /**
     * Like the other firma* strings below, this is written by Yazdirma on the background thread
     * and read in DetayYazdirma.onPostExecute after the task completes. It is "" when the service
     * sends an empty element, and null if no record was parsed.
     */
    String firmaadi;
    String firmayetkili;
    String firmaadres;
    String firmasehir;
    String firmaulke;
    String firmaceptel;
    String firmatelefon;
    String firmafaks;
    String firmaemail;
    String firmawebadres;
    String firmaozelkod1;
    String firmaozelkod2;
    String firmaozelkod3;
    String firmagrkod;
    String firmabolgekod;
    String firmavdaire;
    String firmavnumara;
    String firmasemt;
    String firmailce;
    String firmaaciklama;
    String firmaceptel2;
    String firmatelefon2;
    /**
     * Latitude and longitude set by the GPS callback, or zeroed when GPS use is off. KonumAl
     * converts them with toString, so they must be non-null before KonumAlTask runs.
     */
    Double enlem;
    Double boylam;
    /**
     * This field holds the record code from the "kodu2" extra, which Yazdirma sends. KonumAl then
     * overwrites it with the service reply or an exception text, and KonumAlTask compares it
     * against the displayed code.
     */
    String kodu, lisans, musteriler, adaymusteriler, kisiler, cihazlar, servisler, gorusmeler, verilenteklifler, alinansiparisler,
            stokekstre, cariekstre, irsaliye, fatura, kodu1, yeniteklif, yenigorusme, yeniservis, yenisiparis, gps;
    String firmaemail2;
    /**
     * Single dialog slot shared by both tasks and the GPS menu flow; each of them replaces it with
     * a new dialog, so dismiss calls act on whichever was created last.
     */
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before Kontroller, because findViewById looks inside this content
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler);
        this.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        editor = preferences.edit();
        // Every preference is read with a "" default, so a missing flag never equals "E" and the
        // matching menu item is hidden.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        musteriler = preferences.getString("musteriler", "").toString();
        adaymusteriler = preferences.getString("adaymusteriler", "").toString();
        kisiler = preferences.getString("kisiler", "").toString();
        cihazlar = preferences.getString("cihazlar", "").toString();
        servisler = preferences.getString("servisler", "").toString();
        gorusmeler = preferences.getString("gorusmeler", "").toString();
        verilenteklifler = preferences.getString("verilenteklifler", "").toString();
        alinansiparisler = preferences.getString("alinansiparisler", "").toString();
        stokekstre = preferences.getString("stokekstre", "").toString();
        cariekstre = preferences.getString("cariekstre", "").toString();
        irsaliye = preferences.getString("irsaliye", "").toString();
        fatura = preferences.getString("fatura", "").toString();
        yeniteklif = preferences.getString("yeniteklif", "").toString();
        yenigorusme = preferences.getString("yenigorusme", "");
        yeniservis = preferences.getString("yeniservis", "");
        yenisiparis = preferences.getString("yenisiparis", "");
        // The GPS flag is stored under the key "gpskullanimi" but kept in the field gps.
        gps = preferences.getString("gpskullanimi", "").toString();

        // The extra must be read before the task starts, since Yazdirma sends kodu. Kontroller
        // must run before the listeners are attached and before onPostExecute writes into the
        // views.
        budle_ile_alinanalar();
        Kontroller();

        setTitle(getString(R.string.firmabilgisi));

        // The load is asynchronous, so the views are still empty when focus is requested just
        // below. The non-cancelable dialog keeps the user from acting until the data is in.
        new DetayYazdirma().execute();
        edittext_kodu.requestFocus();

        /********* ADRESI HARITALARDA AC *********/
        edittext_adres.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty address launches nothing. Returning true still consumes the long-press.
                if (edittext_adres.getText().toString().length() > 0) {
                    String mapsUri = "http://maps.google.com/maps?q=" + edittext_adres.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUri));
                    startActivity(intent);
                }
                // Returning true tells Android the long-click was handled, so no other long-press
                // handling runs for this field.
                return true;
            }
        });
        /********* ADRESI HARITALARDA AC *********/

        edittext_tel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (edittext_tel.getText().toString().length() > 0) {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is involved. trim drops spaces around the
                    // number.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + edittext_tel.getText().toString().trim()));
                    startActivity(callIntent);
                }
                return true;
            }
        });

        // Same dial behavior for the second phone field.
        edittext_tel2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (edittext_tel2.getText().toString().length() > 0) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + edittext_tel2.getText().toString().trim()));
                    startActivity(callIntent);
                }
                return true;
            }
        });

        // Same dial behavior for the mobile field.
        edittext_cep.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (edittext_cep.getText().toString().length() > 0) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + edittext_cep.getText().toString().trim()));
                    startActivity(callIntent);
                }
                return true;
            }
        });

        // Same dial behavior for the second mobile field.
        edittext_cep2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (edittext_cep2.getText().toString().length() > 0) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + edittext_cep2.getText().toString().trim()));
                    startActivity(callIntent);
                }
                return true;
            }
        });

        edittext_email1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (edittext_email1.getText().toString().length() > 0) {
                    // EXTRA_EMAIL takes an array of recipients, here just the field text. The
                    // "message/rfc822" type limits the chooser to apps that handle email.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{edittext_email1.getText().toString()});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.gondermeyoluseciniz)));
                }
                return true;
            }
        });

        // Same email behavior for the second address field.
        edittext_email2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (edittext_email2.getText().toString().length() > 0) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{edittext_email2.getText().toString()});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.gondermeyoluseciniz)));
                }
                return true;
            }
        });

        edittext_webadres.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String webadres = edittext_webadres.getText().toString();
                if (!webadres.startsWith("http://") && !webadres.startsWith("https://")) {
                    if (edittext_webadres.getText().toString().length() > 0) {
                        String webUri = "http://" + webadres;
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUri));
                        startActivity(webIntent);
                    }
                } else {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webadres));
                    startActivity(webIntent);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each list item is shown only when its flag is exactly "E", so any other value, including
        // "", hides it.
        getMenuInflater().inflate(R.menu.musteriler_menu, menu);
        if (verilenteklifler.equals("E")) {
            menu.findItem(R.id.teklifler).setVisible(true);
        } else {
            menu.findItem(R.id.teklifler).setVisible(false);
        }
        if (gorusmeler.equals("E")) {
            menu.findItem(R.id.gorusmeler).setVisible(true);
        } else {
            menu.findItem(R.id.gorusmeler).setVisible(false);
        }

        if (servisler.equals("E")) {
            menu.findItem(R.id.servisler).setVisible(true);
        } else {
            menu.findItem(R.id.servisler).setVisible(false);
        }

        if (alinansiparisler.equals("E")) {
            menu.findItem(R.id.siparisler).setVisible(true);
        } else {
            menu.findItem(R.id.siparisler).setVisible(false);
        }

        if (kisiler.equals("E")) {
            menu.findItem(R.id.kisiler).setVisible(true);
        } else {
            menu.findItem(R.id.kisiler).setVisible(false);
        }

        if (cihazlar.equals("E")) {
            menu.findItem(R.id.firmacihazlari).setVisible(true);
        } else {
            menu.findItem(R.id.firmacihazlari).setVisible(false);
        }

        if (irsaliye.equals("E")) {
            menu.findItem(R.id.irsaliyeler).setVisible(true);
        } else {
            menu.findItem(R.id.irsaliyeler).setVisible(false);
        }

        if (fatura.equals("E")) {
            menu.findItem(R.id.faturalar).setVisible(true);
        } else {
            menu.findItem(R.id.faturalar).setVisible(false);
        }

        if (gps.equals("E")) {
            menu.findItem(R.id.gpsverisial).setVisible(true);
        } else {
            menu.findItem(R.id.gpsverisial).setVisible(false);
        }

        if (cariekstre.equals("E")) {
            menu.findItem(R.id.cariekstre).setVisible(true);
        } else {
            menu.findItem(R.id.cariekstre).setVisible(false);
        }

        // The add items are only ever hidden here, never forced visible. When their flag is "E",
        // they keep whatever visibility the menu resource gives them.
        if (!yeniteklif.equals("E")) {
            menu.findItem(R.id.teklifekle).setVisible(false);
        }
        // Adding a person is gated by the kisiler list flag, and adding a device (below) by the
        // cihazlar flag, not by separate add flags.
        if (!kisiler.equals("E")) {
            menu.findItem(R.id.kisiekle).setVisible(false);
        }
        if (!yenigorusme.equals("E")) {
            menu.findItem(R.id.gorusmeekle).setVisible(false);
        }
        if (!yeniservis.equals("E")) {
            menu.findItem(R.id.servisekle).setVisible(false);
        }
        if (!cihazlar.equals("E")) {
            menu.findItem(R.id.cihazekle).setVisible(false);
        }
        if (!yenisiparis.equals("E")) {
            menu.findItem(R.id.siparisekle).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch passes the code as currently displayed in edittext_kodu, which after loading
        // is the code the service returned. List screens receive it under "kodu2", and add and
        // statement screens under "kodu" with the name under "firma" or "firmaunvan". Exceptions
        // from building or starting an Intent are caught and only logged, so the screen stays
        // open.
        switch (item.getItemId()) {
            case R.id.firmacihazlari:
                try {
                    Intent cihazlarActivity = new Intent(this, BulunanCihazlar.class);
                    cihazlarActivity.putExtra("kodu", edittext_kodu.getText().toString());
                    cihazlarActivity.putExtra("firma", edittext_firma.getText().toString());
                    startActivity(cihazlarActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.teklifler:
                try {
                    Intent muhtelif = new Intent(this, TeklifKaydiOlanFirmalarTeklifListesi.class);
                    muhtelif.putExtra("kodu2", edittext_kodu.getText().toString());
                    startActivity(muhtelif);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.siparisler:
                try {
                    Intent siparislerActivity = new Intent(this, SiparisKaydiOlanFirmalarSiparisListesi.class);
                    siparislerActivity.putExtra("kodu2", edittext_kodu.getText().toString());
                    startActivity(siparislerActivity);
                } catch (Exception e) {
                    Log.d("hata", e.toString());
                }
                break;

            case R.id.gorusmeler:
                try {
                    Intent gorusmelerActivity = new Intent(this, GorusmeKaydiOlanFirmalarGorusmeListesi.class);
                    gorusmelerActivity.putExtra("kodu2", edittext_kodu.getText().toString());
                    startActivity(gorusmelerActivity);
                } catch (Exception e) {
                    Log.d("hata", e.toString());
                }
                break;

            case R.id.servisler:
                try {
                    Intent servislerActivity = new Intent(this, ServisKaydiOlanFirmalarServisListesi.class);
                    servislerActivity.putExtra("kodu2", edittext_kodu.getText().toString());
                    startActivity(servislerActivity);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                break;

            case R.id.faturalar:
                try {
                    Intent faturalarActivity = new Intent(this, FaturaKaydiOlanFirmalarFaturaListesi.class);
                    faturalarActivity.putExtra("kodu2", edittext_kodu.getText().toString());
                    startActivity(faturalarActivity);
                } catch (Exception e) {
                    Log.d("hata", e.toString());
                }
                break;

            case R.id.irsaliyeler:
                try {
                    Intent irsaliyelerActivity = new Intent(this, IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.class);
                    irsaliyelerActivity.putExtra("kodu2", edittext_kodu.getText().toString());
                    startActivity(irsaliyelerActivity);
                } catch (Exception e) {
                    Log.d("hata", e.toString());
                }
                break;

            case R.id.cariekstre:
                try {
                    Intent ekstreActivity = new Intent(this, CariEkstre.class);
                    ekstreActivity.putExtra("kodu", edittext_kodu.getText().toString());
                    ekstreActivity.putExtra("firma", edittext_firma.getText().toString());
                    startActivity(ekstreActivity);
                } catch (Exception e) {
                    Log.d("Hatacariekstre", e.toString());
                }
                break;

            case R.id.teklifekle:
                try {
                    Intent yeniTeklif = new Intent(this, YeniTeklifEkle.class);
                    yeniTeklif.putExtra("kodu", edittext_kodu.getText().toString());
                    yeniTeklif.putExtra("firma", edittext_firma.getText().toString());
                    startActivity(yeniTeklif);
                } catch (Exception e) {
                    Log.d("Hatateklifekle", e.toString());
                }
                break;

            case R.id.kisiekle:
                try {
                    Intent yeniKisi = new Intent(this, YeniKisiEkle.class);
                    yeniKisi.putExtra("kodu", edittext_kodu.getText().toString());
                    yeniKisi.putExtra("firmaunvan", edittext_firma.getText().toString());
                    // The "activity" extra carries this screen's name to the next screen.
                    yeniKisi.putExtra("activity", "Musteriler2");
                    startActivity(yeniKisi);
                } catch (Exception e) {
                    Log.d("Hatakisiekle", e.toString());
                }
                break;

            case R.id.gorusmeekle:
                try {
                    Intent yeniGorusme = new Intent(this, YeniGorusmeEkle.class);
                    yeniGorusme.putExtra("kodu", edittext_kodu.getText().toString());
                    yeniGorusme.putExtra("firma", edittext_firma.getText().toString());
                    yeniGorusme.putExtra("activity", "Musteriler2");
                    startActivity(yeniGorusme);
                } catch (Exception e) {
                    Log.d("Hatagorusmeekle", e.toString());
                }
                break;

            case R.id.servisekle:
                try {
                    Intent yeniServis = new Intent(this, YeniServisFisi.class);
                    yeniServis.putExtra("kodu", edittext_kodu.getText().toString());
                    yeniServis.putExtra("firma", edittext_firma.getText().toString());
                    // A new service slip is opened with an empty "sisno".
                    yeniServis.putExtra("sisno", "");
                    yeniServis.putExtra("activity", "Musteriler2");
                    startActivity(yeniServis);
                } catch (Exception e) {
                    Log.d("Hataservisekle", e.toString());
                }
                break;

            case R.id.cihazekle:
                try {
                    Intent yeniCihaz = new Intent(this, YeniCihazEkle.class);
                    yeniCihaz.putExtra("kodu", edittext_kodu.getText().toString());
                    yeniCihaz.putExtra("firmaunvan", edittext_firma.getText().toString());
                    startActivity(yeniCihaz);
                } catch (Exception e) {
                    Log.d("Hatacihazekle", e.toString());
                }
                break;

            case R.id.siparisekle:
                try {
                    Intent yeniSiparis = new Intent(this, YeniSiparisEkle.class);
                    yeniSiparis.putExtra("kodu", edittext_kodu.getText().toString());
                    yeniSiparis.putExtra("firma", edittext_firma.getText().toString());
                    startActivity(yeniSiparis);
                } catch (Exception e) {
                    Log.d("Hatasiparisekle", e.toString());
                }
                break;

            case R.id.kisiler:
                // Unlike the other branches, the people list receives only the company name and no
                // code.
                try {
                    Intent kisilerActivity = new Intent(this, MusterilerBulunanKisiler.class);
                    kisilerActivity.putExtra("firma", edittext_firma.getText().toString());
                    startActivity(kisilerActivity);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                break;

            case R.id.gpsverisial:
                // The dialog is prepared before the flag check, but it is shown only in the GPS
                // branch below.
                pd = new ProgressDialog(context);
                pd.setTitle("");
                pd.setMessage(getString(R.string.konumbilgisialiniyor));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                if (gps.equals("E")) {
                    // Because the callback may arrive off the UI thread, UI work and the task
                    // start are posted with runOnUiThread. If location is null, getLatitude
                    // throws, and the catch hides the dialog and shows the "location could not be
                    // taken" snackbar.
                    GPS.LocationResult locationResult = new GPS.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            try {
                                enlem = location.getLatitude();
                                boylam = location.getLongitude();
                                // The waiting dialog is closed before KonumAlTask, since
                                // onPreExecute replaces pd with a new dialog.
                                pd.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new KonumAlTask().execute();
                                    }
                                });
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        SnackBar.make(coordinatorLayout, getString(R.string.konumbilgisialinamadi), Snackbar.LENGTH_LONG).show();
                                    }
                                });
                            }

                        }
                    };
                    pd.show();
                    // This local GPS object shadows the String field gps for the rest of the
                    // block; the flag test above still reads the field.
                    GPS gps = new GPS();
                    gps.getLocation(this, locationResult);
                    // gps_enabled is read right after getLocation. When it is false, the settings
                    // prompt is shown and the dialog is closed, so the user is not left waiting.
                    if (!gps.gps_enabled) {
                        gps.showSettingsAlert(this);
                        pd.dismiss();
                    }
                } else {
                    // With GPS use off, the coordinates are only zeroed and nothing is sent.
                    enlem = 0.0;
                    boylam = 0.0;
                }

                break;

            default:
            {
                // Items not matched above go to AnaMenu's handler, and its result is returned
                // unchanged.
                return super.onOptionsItemSelected(item);
            }

        }
        // Every case matched above reports the item as handled.
        return true;
    }

    /**
     * Precondition: the starting Intent must carry a String extra "kodu2". With no extras or no
     * such key, the toString call throws NullPointerException during onCreate.
     */
    public void budle_ile_alinanalar() {
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        kodu = bundle.getString("kodu2").toString();
    }

    /**
     * Runs on KonumAlTask's background thread and returns the new value of kodu. On success, that
     * is the first property of the reply body as a string. On any exception, including a SOAP
     * fault body failing the SoapObject cast, it is the exception's text.
     */
    public String KonumAl() {
        try {
            // The SOAP action is the service namespace plus the method name and must match what
            // the service declares for GPSVerisiKaydet.
            String SOAP_ACTION = "http://service.crm.example/" + "GPSVerisiKaydet";
            // The stored NAMESPACE preference serves as the base address of the service, and
            // "mservice.asmx" is appended to it directly.
            String URL = this.NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", "GPSVerisiKaydet");
            // The displayed code, not the kodu field, identifies the record, and the license
            // string is sent as "firmakodu". The coordinates go as text, e.g. 41.0 becomes "41.0".
            request.addProperty("kodu", edittext_kodu.getText().toString());
            request.addProperty("enlem", enlem.toString());
            request.addProperty("boylam", boylam.toString());
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 encodes the request in the form an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            SoapObject soapObject = (SoapObject) envelope.bodyIn;
            // The reply is stored in kodu whatever it contains. KonumAlTask then treats a reply
            // equal to the displayed code as success.
            if (soapObject.getProperty(0).toString().equals(kodu)) {
                kodu = soapObject.getProperty(0).toString();
            } else {
                kodu = soapObject.getProperty(0).toString();
            }
            return kodu;
        } catch (Exception e) {
            kodu = e.toString();
        }

        return kodu;
    }

    /**
     * Binds the edit texts, and the layout used as the snackbar anchor, from the musteriler
     * layout. It must run before any listener is attached and before any task writes to the views.
     */
    public void Kontroller() {
        edittext_kodu = (EditText) findViewById(R.id.edittext_kodu_m);
        edittext_firma = (EditText) findViewById(R.id.edittext_firma_m);
        edittext_yetkili = (EditText) findViewById(R.id.edittext_yetkili_m);
        edittext_adres = (EditText) findViewById(R.id.edittext_adres_m);
        edittext_sehir = (EditText) findViewById(R.id.edittext_sehir_m);
        edittext_ilce = (EditText) findViewById(R.id.edittext_ilce_m);
        edittext_semt = (EditText) findViewById(R.id.edittext_semt_m);
        edittext_ulke = (EditText) findViewById(R.id.edittext_ulke_m);
        edittext_tel = (EditText) findViewById(R.id.edittext_tel_m);
        edittext_cep = (EditText) findViewById(R.id.edittext_cep_m);
        edittext_cep2 = (EditText) findViewById(R.id.edittext_cep2_m);
        edittext_tel2 = (EditText) findViewById(R.id.edittext_tel2_m);
        edittext_faks = (EditText) findViewById(R.id.edittext_faks_m);
        edittext_email1 = (EditText) findViewById(R.id.edittext_email1_m);
        edittext_email2 = (EditText) findViewById(R.id.edittext_email2_m);
        edittext_webadres = (EditText) findViewById(R.id.edittext_webadres_m);
        edittext_aciklama = (EditText) findViewById(R.id.edittext_aciklama_m);
        edittext_vdaire = (EditText) findViewById(R.id.edittext_vdaire_m);
        edittext_vnumara = (EditText) findViewById(R.id.edittext_vnumara_m);
        edittext_okod1 = (EditText) findViewById(R.id.edittext_okod1_m);
        edittext_okod2 = (EditText) findViewById(R.id.edittext_okod2_m);
        edittext_okod3 = (EditText) findViewById(R.id.edittext_okod3_m);
        edittext_grkod = (EditText) findViewById(R.id.edittext_grkod_m);
        edittext_bolgekod = (EditText) findViewById(R.id.edittext_bolgekod_m);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Blocking SOAP call to FirmaDetayi for the code in kodu, so it must not run on the UI thread.
     * It fills the firma* fields and returns the code the service reports.
     */
    public String Yazdirma() {
        String SOAP_ACTION = "http://service.crm.example/" + "FirmaDetayi";
        String URL = this.NAMESPACE + "mservice.asmx";
        SoapObject request = new SoapObject("http://service.crm.example/", "FirmaDetayi");
        request.addProperty("kodu", kodu);
        request.addProperty("firmakodu", lisans);
        request.addProperty("kno", KNO);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        // implicitTypes makes ksoap2 leave xsi:type attributes off the request elements.
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // getResponse returns the first element of the reply body. Each SoapObject child of it
            // is read as one record.
            SoapObject sonuc = (SoapObject) envelope.getResponse();

            // Children that are not SoapObject are skipped. If several records arrive, each
            // overwrites the same fields and the last one wins; with none, firmakodu keeps its
            // earlier value, null on first load.
            for (int i = 0; i < sonuc.getPropertyCount(); i++) {
                Object objectinfo = sonuc.getProperty(i);
                if (objectinfo instanceof SoapObject) {
                    SoapObject co_objectinfo = (SoapObject) objectinfo;
                    // Firmakod is copied without the empty-element check the other fields get.
                    firmakodu = co_objectinfo.getProperty("Firmakod").toString();
                    // ksoap2 renders an empty element's value as "anyType{}", so that text is
                    // mapped to "" rather than shown to the user. Each field below follows the
                    // same rule.
                    if (co_objectinfo.getProperty("Firmaunvan").toString().equals("anyType{}")) {
                        firmaadi = "";
                    } else {
                        firmaadi = co_objectinfo.getProperty("Firmaunvan").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaadres").toString().equals("anyType{}")) {
                        firmaadres = "";
                    } else {
                        firmaadres = co_objectinfo.getProperty("Firmaadres").toString();
                    }

                    if (co_objectinfo.getProperty("Firmasehir").toString().equals("anyType{}")) {
                        firmasehir = "";
                    } else {
                        firmasehir = co_objectinfo.getProperty("Firmasehir").toString();
                    }

                    if (co_objectinfo.getProperty("Firmailce").toString().equals("anyType{}")) {
                        firmailce = "";
                    } else {
                        firmailce = co_objectinfo.getProperty("Firmailce").toString();
                    }

                    if (co_objectinfo.getProperty("Firmasemt").toString().equals("anyType{}")) {
                        firmasemt = "";
                    } else {
                        firmasemt = co_objectinfo.getProperty("Firmasemt").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaulke").toString().equals("anyType{}")) {
                        firmaulke = "";
                    } else {
                        firmaulke = co_objectinfo.getProperty("Firmaulke").toString();
                    }

                    if (co_objectinfo.getProperty("Firmavdaire").toString().equals("anyType{}")) {
                        firmavdaire = "";
                    } else {
                        firmavdaire = co_objectinfo.getProperty("Firmavdaire").toString();
                    }

                    if (co_objectinfo.getProperty("Firmavnumara").toString().equals("anyType{}")) {
                        firmavnumara = "";
                    } else {
                        firmavnumara = co_objectinfo.getProperty("Firmavnumara").toString();
                    }


                    if (co_objectinfo.getProperty("Firmayetkili").toString().equals("anyType{}")) {
                        firmayetkili = "";
                    } else {
                        firmayetkili = co_objectinfo.getProperty("Firmayetkili").toString();
                    }

                    if (co_objectinfo.getProperty("Firmatelefon").toString().equals("anyType{}")) {
                        firmatelefon = "";
                    } else {
                        firmatelefon = co_objectinfo.getProperty("Firmatelefon").toString();
                    }

                    if (co_objectinfo.getProperty("Firmatelefon2").toString().equals("anyType{}")) {
                        firmatelefon2 = "";
                    } else {
                        firmatelefon2 = co_objectinfo.getProperty("Firmatelefon2").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaceptel").toString().equals("anyType{}")) {
                        firmaceptel = "";
                    } else {
                        firmaceptel = co_objectinfo.getProperty("Firmaceptel").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaceptel2").toString().equals("anyType{}")) {
                        firmaceptel2 = "";
                    } else {
                        firmaceptel2 = co_objectinfo.getProperty("Firmaceptel2").toString();
                    }

                    if (co_objectinfo.getProperty("Firmafaks").toString().equals("anyType{}")) {
                        firmafaks = "";
                    } else {
                        firmafaks = co_objectinfo.getProperty("Firmafaks").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaemail").toString().equals("anyType{}")) {
                        firmaemail = "";
                    } else {
                        firmaemail = co_objectinfo.getProperty("Firmaemail").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaemail2").toString().equals("anyType{}")) {
                        firmaemail2 = "";
                    } else {
                        firmaemail2 = co_objectinfo.getProperty("Firmaemail2").toString();
                    }

                    if (co_objectinfo.getProperty("Firmawebadres").toString().equals("anyType{}")) {
                        firmawebadres = "";
                    } else {
                        firmawebadres = co_objectinfo.getProperty("Firmawebadres").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaozelkod1").toString().equals("anyType{}")) {
                        firmaozelkod1 = "";
                    } else {
                        firmaozelkod1 = co_objectinfo.getProperty("Firmaozelkod1").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaozelkod2").toString().equals("anyType{}")) {
                        firmaozelkod2 = "";
                    } else {
                        firmaozelkod2 = co_objectinfo.getProperty("Firmaozelkod2").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaozelkod3").toString().equals("anyType{}")) {
                        firmaozelkod3 = "";
                    } else {
                        firmaozelkod3 = co_objectinfo.getProperty("Firmaozelkod3").toString();
                    }

                    if (co_objectinfo.getProperty("Firmagrkod").toString().equals("anyType{}")) {
                        firmagrkod = "";
                    } else {
                        firmagrkod = co_objectinfo.getProperty("Firmagrkod").toString();
                    }

                    if (co_objectinfo.getProperty("Firmabolgekod").toString().equals("anyType{}")) {
                        firmabolgekod = "";
                    } else {
                        firmabolgekod = co_objectinfo.getProperty("Firmabolgekod").toString();
                    }

                    if (co_objectinfo.getProperty("Firmaaciklama").toString().equals("anyType{}")) {
                        firmaaciklama = "";
                    } else {
                        firmaaciklama = co_objectinfo.getProperty("Firmaaciklama").toString();
                    }
                }
            }
            // Only IOException and XmlPullParserException are caught here, both giving null. Any
            // other exception leaves the method and the background task.
            return firmakodu;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the record through Yazdirma under a non-cancelable dialog, then copies the parsed
     * fields into the views on the UI thread.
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
        protected String doInBackground(String... arg0) {
            return Yazdirma();
        }

        @Override
        protected void onPostExecute(String result) {
            // The result may be null after a network or parse error. setText(null) shows an empty
            // field, and any firma* strings still null also show empty.
            edittext_kodu.setText(result);
            edittext_firma.setText(firmaadi);
            edittext_adres.setText(firmaadres);
            edittext_sehir.setText(firmasehir);
            edittext_ilce.setText(firmailce);
            edittext_semt.setText(firmasemt);
            edittext_ulke.setText(firmaulke);
            edittext_vdaire.setText(firmavdaire);
            edittext_vnumara.setText(firmavnumara);
            edittext_yetkili.setText(firmayetkili);
            edittext_tel.setText(firmatelefon);
            edittext_tel2.setText(firmatelefon2);
            edittext_cep.setText(firmaceptel);
            edittext_cep2.setText(firmaceptel2);
            edittext_faks.setText(firmafaks);
            edittext_email1.setText(firmaemail);
            edittext_email2.setText(firmaemail2);
            edittext_webadres.setText(firmawebadres);
            edittext_okod1.setText(firmaozelkod1);
            edittext_okod2.setText(firmaozelkod2);
            edittext_okod3.setText(firmaozelkod3);
            edittext_grkod.setText(firmagrkod);
            edittext_bolgekod.setText(firmabolgekod);
            edittext_aciklama.setText(firmaaciklama);
            // The dialog is dismissed only after all views are filled.
            pd.dismiss();
        }
    }

    /**
     * Sends the last location through KonumAl under a non-cancelable dialog. It reports success or
     * failure by comparing the value left in kodu with the displayed code.
     */
    private class KonumAlTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... arg0) {
            return KonumAl();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // A reply equal to the shown code, e.g. "120.01" on both sides, counts as saved. A
            // different reply or an exception text counts as not saved.
            if (kodu.equals(edittext_kodu.getText().toString())) {
                SnackBar.make(coordinatorLayout, getString(R.string.konumkaydedildi), Snackbar.LENGTH_LONG).show();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.konumkaydedilemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so
        // whichever dialog pd holds is closed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
