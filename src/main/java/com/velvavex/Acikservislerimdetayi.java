/*
 * Shows one open service record named by the afis and kodu extras, lets its fields be edited, and
 * sends its start, update, print and finish to a SOAP service at NAMESPACE plus mservice.asmx.
 * onCreate binds views and reads settings, then DetayYazdirma runs Yazdirma in the background to
 * fill the servis* fields, which onPostExecute copies into the views. Starting writes the local
 * start date and time, which gate finishing, photos and materials, and IseBaslanamadi restores
 * them if the server refuses. Each network call here runs in an AsyncTask sharing the pd dialog,
 * and start, update and finish succeed only when the reply's first property equals afis.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds view references, copies of settings and the values of one loaded record as fields, shared
 * between UI callbacks, location callbacks and the background work of the AsyncTasks below.
 */
public class Acikservislerimdetayi extends AnaMenu {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * One dialog field is reused by every task and by both location steps. Each onPreExecute
     * replaces it, so each onPostExecute closes whichever dialog was assigned last, and onDestroy
     * closes it if it is still showing.
     */
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;

    /**
     * fab_isebasla opens the start confirmation and fab_isibitir the finish confirmation; both are
     * bound in Kontroller.
     */
    FloatingActionButton fab_isebasla, fab_isibitir;

    /**
     * NAMESPACE is the service base address, to which each call appends mservice.asmx. KNO is sent
     * only with the detail query. Both come from settings in onCreate.
     */
    String userName, password, s, s2, driver, url, NAMESPACE, KNO;
    /**
     * lisans goes out as firmakodu with every request. tekn is the logged-in user name, sent by
     * HazirIslemler and used when the record has no Tekn. A gps value of E turns on location
     * capture for start and finish.
     */
    String lisans, tekn, gps, firma;
    /**
     * numarator and servisislem only change the menu, and fisyolu also decides what follows a
     * finished job. afis and kodu come from the launching intent and key every request and child
     * screen.
     */
    String numarator, fisyolu, servisislem, afis, kodu;
    ArrayList<String> satir = new ArrayList<String>();
    Bitmap bm;
    EditText sfirma, ssistemno, sarizanedeni, sbildiren, saciklama, smarka, smodel;
    EditText starih, ssaat, srtekn, srandtarihi, sservistarihi, srandbassaati;
    EditText srandbitsaati, sservisbassaati, sservisbitsaati, snot, steknsyen, simzalayan;
    EditText simzalayantel, sarzonayacik, sarzokod1, sarzokod2, sarzokod3, sarzokod4, sarzokod5;
    EditText sevrak, sdgmonay, sdmasrafacik, snum1, scheckid;
    /**
     * g* hold the coordinates taken at start and c* those taken at finish. They stay null until
     * IseBaslansin or IsBitirilsin sets them, and are 0.0 when gps is not E; IseBasla and IsiBitir
     * call toString on them, so the matching step must run first.
     */
    Double gboylam, genlem, cboylam, cenlem;
    /**
     * Maximum lengths read from the record by Yazdirma; when all three arrive they cap
     * sarizanedeni, saciklama and snot.
     */
    Integer barizboy, neticeboy, aciklamaboy;
    /**
     * mCHECKID is the chosen checklist id and scheckid shows its name; IsiGuncelle and IsiBitir
     * test whether scheckid is empty to choose the checklist path.
     */
    String sorgu, mCHECKID;

    /**
     * Values of the loaded record, written by Yazdirma on the background thread and copied into
     * the views by DetayYazdirma.onPostExecute, with empty elements turned into empty strings.
     * servisgtarih and servisvsaat also serve IseBaslanamadi as the values to restore.
     */
    String serviskodu, servisfirma, servisbtarih, servissaat, servissisno, servisbildiren, servisrtekn;
    String servisrtarih, servisrsaat, servisrsaat2, servisbariz, servisistesalmus, servisgtarih, servisvsaat;
    String servisasaat, servisnetice, servisarzonayacik, servispdaseri, servisteknisyen;
    String servisarzokod1, servisarzokod2, servisarzokod3, servisarzokod4, servisarzokod5;
    String servisaciklama, servisevrak, servisdgmonay, servisdmasrafacik, servisnum1,
    servismarka, servismodel;

    ImageView iv;
    /**
     * dd/MM/yyyy formats the start date. The two HH:mm formats give 24-hour times, for example
     * 21:05, for the start field (saat5) and the end field (saat6).
     */
    SimpleDateFormat fmtDateAndTime2 = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat fmtDateAndTimesaat5 = new SimpleDateFormat("HH:mm");
    SimpleDateFormat fmtDateAndTimesaat6 = new SimpleDateFormat("HH:mm");

    String islah_selecteditem;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benimacikservislerim2);
        // Used as the owner of every ProgressDialog built in this class.
        context = Acikservislerimdetayi.this;
        // Views must be bound before Bundle_ile_alinanlar writes scheckid and before any listener
        // below is attached.
        Kontroller();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        setTitle(getString(R.string.servisbilgisi));
        // Sets afis, kodu and the checklist values. An intent without extras makes getExtras
        // return null, and this call then fails.
        Bundle_ile_alinanlar();

        // Each setting falls back to an empty string, so the later comparisons with E are simply
        // false when a key is missing.
        tekn = preferences.getString("kullaniciadi", "").toString();
        numarator = preferences.getString("numarator", "");
        gps = preferences.getString("gpskullanimi", "");
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        fisyolu = preferences.getString("fisyolu","");
        servisislem = preferences.getString("servisislem","");
        // The detail load starts only after afis, NAMESPACE, lisans and KNO are set, because
        // Yazdirma reads them from the background thread.
        new DetayYazdirma().execute();

        // Start and finish both ask for confirmation first. setCancelable(false) means back or a
        // touch outside does not close the dialog, so only its two buttons do.
        fab_isebasla.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Acikservislerimdetayi.this);
                builder1.setMessage(getString(R.string.isebaslanacak)).setCancelable(false)
                        .setPositiveButton(getString(R.string.isebasla), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                IseBaslansin();
                            }
                        })

                        .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert1 = builder1.create();

                alert1.show();
            }
        });

        // IsBitirilsin checks on its own that the job was started and that saciklama is filled, so
        // a confirmed finish can still end with only an error shown.
        fab_isibitir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Acikservislerimdetayi.this);
                builder1.setMessage(getString(R.string.isbitirilecek)).setCancelable(false)
                        .setPositiveButton(getString(R.string.isibitir), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                IsBitirilsin();
                            }
                        })

                        .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert1 = builder1.create();

                alert1.show();
            }
        });

        // A long press opens the device list for this customer under request code 3. kodu and
        // servisfirma must already be set, the latter only once the detail load has finished.
        ssistemno.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                final Intent intent = new Intent(Acikservislerimdetayi.this, ServisBulunanCihazlar.class);
                intent.putExtra("kodu", kodu.toString());
                intent.putExtra("firmaunvan", servisfirma.toString());
                intent.putExtra("sisno", "");
                startActivityForResult(intent, 3);
                return true;
            }
        });

        // Any edit to the system number clears brand and model, so they never describe a different
        // system. Code that sets all three must set ssistemno first, as onActivityResult code 3
        // and DetayYazdirma.onPostExecute do.
        ssistemno.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                smarka.setText("");
                smodel.setText("");

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                smarka.setText("");
                smodel.setText("");
            }

        });

        // A long press on each arzokod field clears it and opens OkodListesi with falan naming the
        // field. The choice returns through onActivityResult under that field's code: 14, 16, 18,
        // 19 and 20 for fields 1 to 5.
        sarzokod1.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    sarzokod1.requestFocus();
                    sarzokod1.setText("");
                    final Intent intent = new Intent(Acikservislerimdetayi.this, OkodListesi.class);
                    intent.putExtra("falan", "ARZOKOD1");
                    intent.putExtra("aktivite", "com.velvavex.Acikservislerimdetayi");
                    intent.putExtra("activityadi", getString(R.string.servisozelkod1));
                    startActivityForResult(intent, 14);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        sarzokod2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    sarzokod2.requestFocus();
                    sarzokod2.setText("");
                    final Intent intent = new Intent(Acikservislerimdetayi.this, OkodListesi.class);
                    intent.putExtra("falan", "ARZOKOD2");
                    intent.putExtra("aktivite", "com.velvavex.Acikservislerimdetayi");
                    intent.putExtra("activityadi", getString(R.string.okod2));
                    startActivityForResult(intent, 16);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        sarzokod3.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    sarzokod3.requestFocus();
                    sarzokod3.setText("");
                    final Intent intent = new Intent(Acikservislerimdetayi.this, OkodListesi.class);
                    intent.putExtra("falan", "ARZOKOD3");
                    intent.putExtra("aktivite", "com.velvavex.Acikservislerimdetayi");
                    intent.putExtra("activityadi", getString(R.string.okod3));
                    startActivityForResult(intent, 18);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        sarzokod4.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    sarzokod4.requestFocus();
                    sarzokod4.setText("");
                    final Intent intent = new Intent(Acikservislerimdetayi.this, OkodListesi.class);
                    intent.putExtra("falan", "ARZOKOD4");
                    intent.putExtra("aktivite", "com.velvavex.Acikservislerimdetayi");
                    intent.putExtra("activityadi", getString(R.string.okod4));
                    startActivityForResult(intent, 19);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        sarzokod5.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    sarzokod5.requestFocus();
                    sarzokod5.setText("");
                    final Intent intent = new Intent(Acikservislerimdetayi.this, OkodListesi.class);
                    intent.putExtra("falan", "ARZOKOD5");
                    intent.putExtra("aktivite", "com.velvavex.Acikservislerimdetayi");
                    intent.putExtra("activityadi", getString(R.string.okod5));
                    startActivityForResult(intent, 20);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        // Unlike the arzokod fields, this one is not cleared: code 15 appends the chosen SER_SONUC
        // text to what is already typed.
        saciklama.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    saciklama.requestFocus();
                    final Intent intent = new Intent(Acikservislerimdetayi.this, OkodListesi.class);
                    intent.putExtra("falan", "SER_SONUC");
                    intent.putExtra("aktivite", "com.velvavex.Acikservislerimdetayi");
                    intent.putExtra("activityadi", getString(R.string.servissonucu));
                    startActivityForResult(intent, 15);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        // Picks rtekn from the personnel list; the result arrives under code 4 in the RANALAN
        // extra.
        srtekn.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    srtekn.requestFocus();
                    srtekn.setText("");
                    final Intent intent = new Intent(Acikservislerimdetayi.this, YeniGorusmeEkleTumPersonelListesi.class);
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

        // mCHECKID is cleared together with the visible name so the two stay in step if the picker
        // returns nothing. The choice comes back under code 21.
        scheckid.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    scheckid.requestFocus();
                    scheckid.setText("");
                    mCHECKID = "";
                    final Intent intent = new Intent(Acikservislerimdetayi.this, CheckListRaporlari.class);
                    intent.putExtra("activityadi", "ASD");
                    startActivityForResult(intent, 21);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            }
        });

    }

    /**
     * Each of numaratorbilgisi, adimekle and fisyazdir is shown only when its setting allows:
     * numarator equal to E, servisislem equal to E, and fisyolu other than the text anyType{}. A
     * missing fisyolu key reads as an empty string, which is not anyType{}, so fisyazdir is then
     * shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.servis_menu, menu);

        if (numarator.equals("E")) {
            menu.findItem(R.id.numaratorbilgisi).setVisible(true);
        } else {
            menu.findItem(R.id.numaratorbilgisi).setVisible(false);
        }

        if (servisislem.equals("E")) {
            menu.findItem(R.id.adimekle).setVisible(true);
        } else {
            menu.findItem(R.id.adimekle).setVisible(false);
        }

        if (!fisyolu.equals("anyType{}")) {
            menu.findItem(R.id.fisyazdir).setVisible(true);
        } else {
            menu.findItem(R.id.fisyazdir).setVisible(false);
        }

        return true;
    }

    /**
     * Every id, including ids with no case, returns true, so the selection is always reported as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.adimekle:
                try {
                    Intent i = new Intent(Acikservislerimdetayi.this, IslemEkle.class);
                    i.putExtra("afis", afis);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            // Passes afis and kodu with an empty activityadi, unlike the scheckid picker, which
            // sends ASD.
            case R.id.checklistitem:
                Intent i;
                i = new Intent(Acikservislerimdetayi.this, CheckListRaporlari.class);
                i.putExtra("activityadi", "");
                i.putExtra("afis", afis.toString());
                i.putExtra("kodu", kodu.toString());
                startActivity(i);
                return true;

            case R.id.cihazbilgisi:
                try {
                    // Device details need a system number; an empty field shows kayitbulunamadi
                    // through SnackBar instead.
                    if (ssistemno.getText().toString().length() > 0) {
                        Intent intent = new Intent(Acikservislerimdetayi.this, CihazDetayi.class);
                        intent.putExtra("kodu", kodu);
                        intent.putExtra("sisno", ssistemno.getText().toString());
                        startActivity(intent);
                    } else {

                        SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            // Opens the extra fields of the ARZ table row whose AFIS key equals afis.
            case R.id.digeralanlar:
                try {
                    Intent intent = new Intent(Acikservislerimdetayi.this, DigerAlanlar.class);
                    intent.putExtra("tablo", "ARZ");
                    intent.putExtra("pkey", "AFIS");
                    intent.putExtra("value", afis);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            case R.id.digersistemler:
                i = new Intent(Acikservislerimdetayi.this, DigerSistemler.class);
                i.putExtra("kodu", kodu.toString());
                i.putExtra("afis", afis.toString());
                startActivity(i);
                return true;

            case R.id.firmabilgisi:
                try {
                    Intent intent = new Intent(Acikservislerimdetayi.this, Musteriler2.class);
                    intent.putExtra("kodu2", kodu);
                    intent.putExtra("activityadi", "Firma Bilgisi");
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            // Saves all fields through IsiGuncelle, which opens the print screen once the server
            // echoes afis.
            case R.id.fisyazdir:
                try {
                    new IsiGuncelleTask().execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            case R.id.fotocek:
                try {
                    // Photos need a started job: both the start date and the start time must be
                    // non-empty, the same test IsBitirilsin uses.
                    if (sservistarihi.getText().length() > 0 && sservisbassaati.getText().length() > 0) {
                        Intent intent = new Intent(Acikservislerimdetayi.this, Servisfotoekle.class);
                        intent.putExtra("kodu", kodu.toString());
                        intent.putExtra("fisno", afis.toString());
                        startActivity(intent);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.isebaslanmamis), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            // Saves all fields with the same request as fisyazdir, but only reports the result and
            // prints nothing.
            case R.id.guncelle:
                try {
                    new ServisFisiGuncelleTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.kullanilanmalzemeekle:
                try {
                    // Materials use the same started-job test as photos.
                    if (sservistarihi.getText().length() > 0 && sservisbassaati.getText().length() > 0) {
                        Intent intent = new Intent(Acikservislerimdetayi.this, AcikServislerimKullanilanMalzemeListesi.class);
                        intent.putExtra("afis", afis);
                        startActivity(intent);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.isebaslanmamis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            case R.id.mesaibasla:
                // The shift and break items each send a fixed durum and aciklama pair.
                // HazirIslemlerTask passes element 0 as durum and element 1 as aciklama.
                String[] parametre1 = new String[2];
                parametre1[0] = "MESAİ BAŞLA";
                parametre1[1] = "MESAİYE BAŞLANDI";
                new HazirIslemlerTask().execute(parametre1);
                return true;

            case R.id.mesaibitir:
                String[] parametre2 = new String[2];
                parametre2[0] = "MESAİ BİTİR";
                parametre2[1] = "MESAİ BİTİRİLDİ";
                new HazirIslemlerTask().execute(parametre2);
                return true;

            case R.id.molabitir:
                String[] parametre3 = new String[2];
                parametre3[0] = "MOLA BİTİR";
                parametre3[1] = "MOLA BİTİRİLDİ";
                new HazirIslemlerTask().execute(parametre3);
                return true;

            case R.id.molaver:
                String[] parametre4 = new String[2];
                parametre4[0] = "MOLA VER";
                parametre4[1] = "MOLA VERİLDİ";
                new HazirIslemlerTask().execute(parametre4);
                return true;

            case R.id.numaratorbilgisi:
                // The numarator screen needs a system number and also receives the gps setting and
                // afis.
                if (ssistemno.getText().toString().length() > 0) {
                    try {
                        Intent intent = new Intent(Acikservislerimdetayi.this, Numarator.class);
                        intent.putExtra("kodu", kodu);
                        intent.putExtra("sisno", ssistemno.getText().toString());
                        intent.putExtra("gpskullanimi", gps);
                        intent.putExtra("afis", afis);
                        intent.putExtra("activityadi", "Numaratör Bilgisi");
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
                }

                return true;

            case R.id.yolacik:
                String[] parametre5 = new String[2];
                parametre5[0] = "YOLA ÇIK";
                parametre5[1] = "YOLA ÇIKILDI";
                new HazirIslemlerTask().execute(parametre5);
                return true;

            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts Acikservislerimlistesi and finishes this screen instead of the default back
        // behaviour. IsiBitir uses the same path after a finish when fisyolu is anyType{}.
        Intent intent = new Intent(Acikservislerimdetayi.this, Acikservislerimlistesi.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the IsiGuncelleTask thread. Sends every editable field under IsiGuncelle and, when
     * the first reply property equals afis, opens ServisFisiYazdir when no checklist is chosen, or
     * CheckListYazdir with mCHECKID and the checklist name otherwise. Exceptions are only printed,
     * and afis is returned in every case, so the return value carries no outcome.
     */
    public String IsiGuncelle() {
        try {
            // The SOAP action is the service namespace followed by the method name, and the URL is
            // the configured base plus mservice.asmx; every call in this class builds them the
            // same way.
            String SOAP_ACTION = "http://service.vendor.example/" + "IsiGuncelle";
            String METHOD_NAME = "IsiGuncelle";  //Webservisdeki Metot adı
            String SERVIS_NAMESPACE = "http://service.vendor.example/";  //Webservisdeki Metotların bulunduğu namespace
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject Request = new SoapObject(SERVIS_NAMESPACE, METHOD_NAME);

            // netice carries saciklama and aciklama carries snot, the same pairing Yazdirma uses
            // when it loads Netice into saciklama and Aciklama into snot. ServisFisiGuncelle sends
            // this exact set, and IsiBitir adds asaat, enlem and boylam.
            Request.addProperty("afis", afis);
            Request.addProperty("sisno", ssistemno.getText().toString());
            Request.addProperty("netice", saciklama.getText().toString());
            Request.addProperty("istesalmus", simzalayan.getText().toString());
            Request.addProperty("pdaseri", simzalayantel.getText().toString());
            Request.addProperty("arzonayacik", sarzonayacik.getText().toString());
            Request.addProperty("arzokod1", sarzokod1.getText().toString());
            Request.addProperty("arzokod2", sarzokod2.getText().toString());
            Request.addProperty("arzokod3", sarzokod3.getText().toString());
            Request.addProperty("arzokod4", sarzokod4.getText().toString());
            Request.addProperty("arzokod5", sarzokod5.getText().toString());
            Request.addProperty("aciklama", snot.getText().toString());
            Request.addProperty("evrak", sevrak.getText().toString());
            Request.addProperty("dgmonay", sdgmonay.getText().toString());
            Request.addProperty("dmasrafacik", sdmasrafacik.getText().toString());
            Request.addProperty("num1", snum1.getText().toString());
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way a .NET asmx endpoint expects.
            envelope.dotNet = true;

            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(Request);

            HttpTransportSE aht = new HttpTransportSE(URL);

            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;
            // get the response
            SoapObject response = (SoapObject) envelope.bodyIn;

            // Success means the server echoes afis as the first property. Any other text, such as
            // an error message, falls to the else branch, and a reply without properties throws
            // into the catch below.
            if (response.getProperty(0).toString().equals(afis)) {
                // An empty scheckid means no checklist was chosen, so the ordinary service form is
                // printed. donus is ASD in both branches.
                if (scheckid.getText().length() == 0) {
                    Intent i = new Intent(Acikservislerimdetayi.this, ServisFisiYazdir.class);
                    i.putExtra("afis", afis);
                    i.putExtra("kodu", kodu);
                    i.putExtra("sisno", ssistemno.getText().toString());
                    i.putExtra("donus", "ASD");
                    startActivity(i);
                } else {
                    Intent i = new Intent(Acikservislerimdetayi.this, CheckListYazdir.class);
                    i.putExtra("afis", afis);
                    i.putExtra("kodu", kodu);
                    i.putExtra("checkid", mCHECKID.toString());
                    i.putExtra("checkname", scheckid.getText().toString());
                    i.putExtra("donus", "ASD");
                    startActivity(i);
                }
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return afis;
    }

    /**
     * Sends the same request to the same IsiGuncelle method as IsiGuncelle, but on success only
     * reports servisguncellendi and opens no screen.
     */
    public String ServisFisiGuncelle() {
        try {
            String SOAP_ACTION = "http://service.vendor.example/" + "IsiGuncelle";
            String METHOD_NAME = "IsiGuncelle";  //Webservisdeki Metot adı
            String SERVIS_NAMESPACE = "http://service.vendor.example/";  //Webservisdeki Metotların bulunduğu namespace
            String URL = NAMESPACE+"mservice.asmx";

            SoapObject Request = new SoapObject(SERVIS_NAMESPACE, METHOD_NAME);

            Request.addProperty("afis", afis);
            Request.addProperty("sisno", ssistemno.getText().toString());
            Request.addProperty("netice", saciklama.getText().toString());
            Request.addProperty("istesalmus", simzalayan.getText().toString());
            Request.addProperty("pdaseri", simzalayantel.getText().toString());
            Request.addProperty("arzonayacik", sarzonayacik.getText().toString());
            Request.addProperty("arzokod1", sarzokod1.getText().toString());
            Request.addProperty("arzokod2", sarzokod2.getText().toString());
            Request.addProperty("arzokod3", sarzokod3.getText().toString());
            Request.addProperty("arzokod4", sarzokod4.getText().toString());
            Request.addProperty("arzokod5", sarzokod5.getText().toString());
            Request.addProperty("aciklama", snot.getText().toString());
            Request.addProperty("evrak", sevrak.getText().toString());
            Request.addProperty("dgmonay", sdgmonay.getText().toString());
            Request.addProperty("dmasrafacik", sdmasrafacik.getText().toString());
            Request.addProperty("num1", snum1.getText().toString());
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(Request);

            HttpTransportSE aht = new HttpTransportSE(URL);
            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;
            // get the response
            SoapObject response = (SoapObject) envelope.bodyIn;

            if (response.getProperty(0).toString().equals(afis)) {
                SnackBar.make(coordinatorLayout, getString(R.string.servisguncellendi), Snackbar.LENGTH_LONG).show();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return afis;
    }

    /**
     * Called from IsiBitirTask after IsBitirilsin has set cenlem, cboylam and the end time field.
     * asaat is taken again here as the current moment rather than read from sservisbitsaati.
     */
    public String IsiBitir() {
        try {
            Calendar atarih = Calendar.getInstance();

            String SOAP_ACTION = "http://service.vendor.example/" + "IsiBitir";
            String METHOD_NAME = "IsiBitir";  //Webservisdeki Metot adı
            String SERVIS_NAMESPACE = "http://service.vendor.example/";  //Webservisdeki Metotların bulunduğu namespace
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject Request = new SoapObject(SERVIS_NAMESPACE, METHOD_NAME);

            Request.addProperty("afis", afis);
            Request.addProperty("asaat", new Date(atarih.getTimeInMillis()));
            Request.addProperty("sisno", ssistemno.getText().toString());
            // toString on a null coordinate throws, and the catch below only prints it, so nothing
            // is sent unless IsBitirilsin set these first.
            Request.addProperty("enlem", cenlem.toString());
            Request.addProperty("boylam", cboylam.toString());
            Request.addProperty("netice", saciklama.getText().toString());
            Request.addProperty("istesalmus", simzalayan.getText().toString());
            Request.addProperty("pdaseri", simzalayantel.getText().toString());
            Request.addProperty("arzonayacik", sarzonayacik.getText().toString());
            Request.addProperty("arzokod1", sarzokod1.getText().toString());
            Request.addProperty("arzokod2", sarzokod2.getText().toString());
            Request.addProperty("arzokod3", sarzokod3.getText().toString());
            Request.addProperty("arzokod4", sarzokod4.getText().toString());
            Request.addProperty("arzokod5", sarzokod5.getText().toString());
            Request.addProperty("aciklama", snot.getText().toString());
            Request.addProperty("evrak", sevrak.getText().toString());
            Request.addProperty("dgmonay", sdgmonay.getText().toString());
            Request.addProperty("dmasrafacik", sdmasrafacik.getText().toString());
            Request.addProperty("num1", snum1.getText().toString());
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(Request);

            HttpTransportSE aht = new HttpTransportSE(URL);

            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;

            SoapObject response = (SoapObject) envelope.bodyIn;

            if (response.getProperty(0).toString().equals(afis)) {
                // The follow-up touches views and starts activities, so it is posted to the UI
                // thread from this background method.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Acikservislerimdetayi.this, getString(R.string.isbitirildi), Toast.LENGTH_LONG).show();
                        // When fisyolu holds a value, the customer signature screen follows,
                        // carrying the checklist id and name only when one was chosen. When it is
                        // anyType{}, onBackPressed returns to the open-service list.
                        if(!fisyolu.equals("anyType{}")){
                            Intent i;
                            i = new Intent(Acikservislerimdetayi.this, MusteriImza.class);
                            i.putExtra("afis", afis);
                            i.putExtra("kodu", kodu);
                            i.putExtra("sisno", servissisno);
                            if (scheckid.getText().length() == 0) {
                                startActivity(i);
                            } else {
                                i.putExtra("checkid", mCHECKID);
                                i.putExtra("checkname", scheckid.getText().toString());
                                startActivity(i);
                            }
                        }else{
                            onBackPressed();
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return afis;
    }

    /**
     * Sends the start under IseBasla with gtarih and vsaat both set to the current moment, read
     * from two Calendar instances created a moment apart, plus the genlem and gboylam set by
     * IseBaslansin. A reply other than afis, or any exception, goes through IseBaslanamadi so the
     * start fields on screen fall back to the loaded values.
     */
    public String IseBasla() {
        try {
            final Calendar atarih = Calendar.getInstance();
            final Calendar avsaat = Calendar.getInstance();
            String SOAP_ACTION = "http://service.vendor.example/" + "IseBasla";
            String METHOD_NAME = "IseBasla";  //Webservisdeki Metot adı
            String SERVIS_NAMESPACE = "http://service.vendor.example/";  //Webservisdeki Metotların bulunduğu namespace
            String URL = NAMESPACE+"mservice.asmx";

            SoapObject Request = new SoapObject(SERVIS_NAMESPACE, METHOD_NAME);

            Request.addProperty("afis", afis);
            Request.addProperty("gtarih", new Date(atarih.getTimeInMillis()));
            Request.addProperty("vsaat", new Date(avsaat.getTimeInMillis()));
            Request.addProperty("sisno", ssistemno.getText().toString());
            Request.addProperty("bariz", sarizanedeni.getText().toString());
            Request.addProperty("bildiren", sbildiren.getText().toString());
            Request.addProperty("rtekn", srtekn.getText().toString());
            // genlem and gboylam must be non-null here; IseBaslansin sets them before it starts
            // IseBaslaTask.
            Request.addProperty("enlem", genlem.toString());
            Request.addProperty("boylam", gboylam.toString());
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(Request);

            HttpTransportSE aht = new HttpTransportSE(URL);

            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;
            // get the response
            SoapObject response = (SoapObject) envelope.bodyIn;

            if (response.getProperty(0).toString().equals(afis)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        SnackBar.make(coordinatorLayout, getString(R.string.isebaslandi), Snackbar.LENGTH_LONG).show();

                    }
                });
            } else {
                // The refused reply is logged before the screen is reverted.
                Log.e("ERRORESN", response.getProperty(0).toString());
                IseBaslanamadi();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            IseBaslanamadi();
        }
        return afis;
    }

    /**
     * The start was not recorded, so the date and start time IseBaslansin wrote go back to the
     * loaded values and finishing stays blocked.
     */
    private void IseBaslanamadi() {
        // Posted to the UI thread because IseBasla calls it from the task's background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                sservistarihi.setText(servisgtarih);
                sservisbassaati.setText(servisvsaat);
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the DetayYazdirma thread and loads the record with afis, lisans and KNO. Each child
     * of the reply that is a SoapObject overwrites all servis* fields, so with several rows the
     * last one wins, and with none serviskodu keeps its earlier value. Returns serviskodu, or null
     * after an IO or XML parsing error, which onPostExecute shows as an error.
     */
    public String Yazdirma() {

        String SOAP_ACTION = "http://service.vendor.example/" + "AcikServisDetayi";
        String METHOD_NAME = "AcikServisDetayi";  //Webservisdeki Metot adı
        String SERVIS_NAMESPACE = "http://service.vendor.example/";  //Webservisdeki Metotların bulunduğu namespace
        String URL = NAMESPACE+"mservice.asmx";
        SoapObject Request = new SoapObject(SERVIS_NAMESPACE, METHOD_NAME);
        Request.addProperty("afis", afis);
        Request.addProperty("firmakodu", lisans);
        Request.addProperty("kno", KNO);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        // implicitTypes makes ksoap2 leave type attributes off the outgoing elements.
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(Request);

        HttpTransportSE aht = new HttpTransportSE(URL);

        try {
            aht.call(SOAP_ACTION, envelope);
            // getResponse yields the method's result element, whose children are read as rows
            // below.
            final SoapObject root = (SoapObject) envelope.getResponse();

            for (int i = 0; i < root.getPropertyCount(); i++) {
                Object subRoot = root.getProperty(i);
                if (subRoot instanceof SoapObject) {
                    SoapObject co = (SoapObject) subRoot;

                    // Kodu is taken as it is. Every other text field below turns anyType{}, which
                    // ksoap2 gives for an empty element, into an empty string.
                    serviskodu = co.getProperty("Kodu").toString();
                    if(co.getProperty("Firma").toString().equals("anyType{}")) {
                        servisfirma = "";
                    }else{
                        servisfirma = co.getProperty("Firma").toString();
                    }
                    if(co.getProperty("Tarih").toString().equals("anyType{}")) {
                        servisbtarih = "";
                    }else{
                        servisbtarih = co.getProperty("Tarih").toString();
                    }
                    if(co.getProperty("Saat").toString().equals("anyType{}")) {
                        servissaat = "";
                    }else{
                        servissaat = co.getProperty("Saat").toString();
                    }
                    if(co.getProperty("Sisno").toString().equals("anyType{}")) {
                        servissisno = "";
                    }else{
                        servissisno = co.getProperty("Sisno").toString();
                    }
                    if(co.getProperty("Bildiren").toString().equals("anyType{}")) {
                        servisbildiren = "";
                    }else{
                        servisbildiren = co.getProperty("Bildiren").toString();
                    }
                    if(co.getProperty("Rtekn").toString().equals("anyType{}")) {
                        servisrtekn = "";
                    }else{
                        servisrtekn = co.getProperty("Rtekn").toString();
                    }
                    if(co.getProperty("Rtarih").toString().equals("anyType{}")) {
                        servisrtarih = "";
                    }else{
                        servisrtarih = co.getProperty("Rtarih").toString();
                    }
                    if(co.getProperty("Rsaat").toString().equals("anyType{}")) {
                        servisrsaat = "";
                    }else{
                        servisrsaat = co.getProperty("Rsaat").toString();
                    }
                    if(co.getProperty("Rsaat2").toString().equals("anyType{}")) {
                        servisrsaat2 = "";
                    }else{
                        servisrsaat2 = co.getProperty("Rsaat2").toString();
                    }
                    if(co.getProperty("Bariz").toString().equals("anyType{}")) {
                        servisbariz = "";
                    }else{
                        servisbariz = co.getProperty("Bariz").toString();
                    }
                    if(co.getProperty("Istesalmus").toString().equals("anyType{}")) {
                        servisistesalmus = "";
                    }else{
                        servisistesalmus = co.getProperty("Istesalmus").toString();
                    }
                    if(co.getProperty("Gtarih").toString().equals("anyType{}")) {
                        servisgtarih = "";
                    }else{
                        servisgtarih = co.getProperty("Gtarih").toString();
                    }
                    if(co.getProperty("Vsaat").toString().equals("anyType{}")) {
                        servisvsaat = "";
                    }else{
                        servisvsaat = co.getProperty("Vsaat").toString();
                    }
                    if(co.getProperty("Asaat").toString().equals("anyType{}")) {
                        servisasaat = "";
                    }else{
                        servisasaat = co.getProperty("Asaat").toString();
                    }
                    if(co.getProperty("Netice").toString().equals("anyType{}")) {
                        servisnetice = "";
                    }else{
                        servisnetice = co.getProperty("Netice").toString();
                    }
                    if(co.getProperty("Arzonayacik").toString().equals("anyType{}")) {
                        servisarzonayacik = "";
                    }else{
                        servisarzonayacik = co.getProperty("Arzonayacik").toString();
                    }
                    if(co.getProperty("Pdaseri").toString().equals("anyType{}")) {
                        servispdaseri = "";
                    }else{
                        servispdaseri = co.getProperty("Pdaseri").toString();
                    }
                    // Barizboy and Neticeboy must be integer text; parseInt otherwise throws
                    // NumberFormatException, which the catches below do not cover.
                    barizboy = Integer.parseInt(co.getProperty("Barizboy").toString());
                    neticeboy = Integer.parseInt(co.getProperty("Neticeboy").toString());
                    // An empty Tekn falls back to the logged-in user name from settings rather
                    // than to an empty string.
                    if(co.getProperty("Tekn").toString().equals("anyType{}")) {
                        servisteknisyen = tekn;
                    }else{
                        servisteknisyen = co.getProperty("Tekn").toString();
                    }
                    if(co.getProperty("Arzokod1").toString().equals("anyType{}")) {
                        servisarzokod1 = "";
                    }else{
                        servisarzokod1 = co.getProperty("Arzokod1").toString();
                    }
                    if(co.getProperty("Arzokod2").toString().equals("anyType{}")) {
                        servisarzokod2 = "";
                    }else{
                        servisarzokod2 = co.getProperty("Arzokod2").toString();
                    }
                    if(co.getProperty("Arzokod3").toString().equals("anyType{}")) {
                        servisarzokod3 = "";
                    }else{
                        servisarzokod3 = co.getProperty("Arzokod3").toString();
                    }
                    if(co.getProperty("Arzokod4").toString().equals("anyType{}")) {
                        servisarzokod4 = "";
                    }else{
                        servisarzokod4 = co.getProperty("Arzokod4").toString();
                    }
                    if(co.getProperty("Arzokod5").toString().equals("anyType{}")) {
                        servisarzokod5 = "";
                    }else{
                        servisarzokod5 = co.getProperty("Arzokod5").toString();
                    }
                    // Aciklamaboy is parsed the same way and becomes the length cap for snot.
                    aciklamaboy = Integer.parseInt(co.getProperty("Aciklamaboy").toString());
                    if(co.getProperty("Aciklama").toString().equals("anyType{}")) {
                        servisaciklama = "";
                    }else{
                        servisaciklama = co.getProperty("Aciklama").toString();
                    }
                    if(co.getProperty("Evrak").toString().equals("anyType{}")) {
                        servisevrak = "";
                    }else{
                        servisevrak = co.getProperty("Evrak").toString();
                    }
                    if(co.getProperty("Dgmonay").toString().equals("anyType{}")) {
                        servisdgmonay = "";
                    }else{
                        servisdgmonay = co.getProperty("Dgmonay").toString();
                    }
                    if(co.getProperty("Dmasrafacik").toString().equals("anyType{}")) {
                        servisdmasrafacik = "";
                    }else{
                        servisdmasrafacik = co.getProperty("Dmasrafacik").toString();
                    }
                    if(co.getProperty("Num1").toString().equals("anyType{}")) {
                        servisnum1 = "";
                    }else{
                        servisnum1 = co.getProperty("Num1").toString();
                    }
                    // Marka and Model are what smarka and smodel show until the system number
                    // changes.
                    if(co.getProperty("Marka").toString().equals("anyType{}")) {
                        servismarka = "";
                    }else{
                        servismarka = co.getProperty("Marka").toString();
                    }
                    if(co.getProperty("Model").toString().equals("anyType{}")) {
                        servismodel = "";
                    }else{
                        servismodel = co.getProperty("Model").toString();
                    }
                }
            }

            return serviskodu;

        } catch (final IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (final XmlPullParserException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * afis and kodu are needed by nearly every request and child screen. checkid and checkname are
     * optional and default to empty, so no checklist is chosen unless the launcher supplies one.
     */
    private void Bundle_ile_alinanlar() {
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        afis = bundle.getString("afis");
        kodu = bundle.getString("kodu");
        mCHECKID = bundle.containsKey("checkid") ? bundle.getString("checkid") : "";
        // scheckid must already be bound, which is why Kontroller runs before this in onCreate.
        scheckid.setText(bundle.containsKey("checkname") ? bundle.getString("checkname") : "");
    }

    /**
     * Shows a progress dialog that cannot be cancelled, runs Yazdirma off the UI thread, then
     * copies the loaded values into the views.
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
        protected String doInBackground(String... params) {
            return Yazdirma();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the load failed; the dialog closes and the views keep whatever
            // they held.
            if (result == null) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Filters are set before the texts so that loaded values longer than the limit are cut
            // too; with Barizboy 50, only the first 50 characters of Bariz show in sarizanedeni.
            // Without all three lengths, no limit is set.
            if (barizboy != null && neticeboy != null && aciklamaboy != null) {
                sarizanedeni.setFilters(new InputFilter[]{new InputFilter.LengthFilter(barizboy)});
                saciklama.setFilters(new InputFilter[]{new InputFilter.LengthFilter(neticeboy)});
                snot.setFilters(new InputFilter[]{new InputFilter.LengthFilter(aciklamaboy)});
            }

            sfirma.setText(servisfirma);
            starih.setText(servisbtarih);
            ssaat.setText(servissaat);
            // ssistemno is set before smarka and smodel because its text watcher clears them.
            ssistemno.setText(servissisno);
            sbildiren.setText(servisbildiren);
            srtekn.setText(servisrtekn);
            srandtarihi.setText(servisrtarih);
            srandbassaati.setText(servisrsaat);
            srandbitsaati.setText(servisrsaat2);
            sarizanedeni.setText(servisbariz);
            sservistarihi.setText(servisgtarih);
            sservisbassaati.setText(servisvsaat);
            sservisbitsaati.setText(servisasaat);
            sarzonayacik.setText(servisarzonayacik);
            saciklama.setText(servisnetice);
            simzalayan.setText(servisistesalmus);
            simzalayantel.setText(servispdaseri);
            steknsyen.setText(servisteknisyen);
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
            smarka.setText(servismarka);
            smodel.setText(servismodel);

            // Closed only after every field is filled, so the screen cannot be used while it is
            // half loaded.
            pd.dismiss();

        }

    }

    /**
     * Wraps IsiGuncelle in the shared progress dialog; the result string is not used.
     */
    private class IsiGuncelleTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... params) {
            return IsiGuncelle();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
        }

    }

    /**
     * Wraps ServisFisiGuncelle the same way; the outcome is shown inside that method.
     */
    private class ServisFisiGuncelleTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... params) {
            return ServisFisiGuncelle();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

        }

    }

    /**
     * Started from IseBaslansin once the start time, date and coordinates are set; failure
     * handling lives in IseBasla.
     */
    private class IseBaslaTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... params) {
            return IseBasla();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
        }

    }

    /**
     * Started from IsBitirilsin after the end time field and cenlem and cboylam are set.
     */
    private class IsiBitirTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... params) {
            return IsiBitir();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

        }

    }

    /**
     * Expects exactly two parameters, durum then aciklama; fewer would throw
     * ArrayIndexOutOfBoundsException in doInBackground.
     */
    private class HazirIslemlerTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... params) {
            return HazirIslemler(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
        }
    }

    /**
     * Binds the fields to views of benimacikservislerim2, so it must follow setContentView.
     */
    private void Kontroller() {
        sfirma = (EditText) findViewById(R.id.edittext_basfirma);
        ssistemno = (EditText) findViewById(R.id.edittext_bassistemno);
        sarizanedeni = (EditText) findViewById(R.id.edittext_basarizanedeni);
        sbildiren = (EditText) findViewById(R.id.edittext_basbildiren);
        saciklama = (EditText) findViewById(R.id.edittext_basaciklama);
        starih = (EditText) findViewById(R.id.edittext_bastarih);
        ssaat = (EditText) findViewById(R.id.edittext_basbildirilensaat);
        srtekn = (EditText) findViewById(R.id.edittext_rtekn);
        srandtarihi = (EditText) findViewById(R.id.edittext_basrandtarihi);
        sservistarihi = (EditText) findViewById(R.id.edittext_basservistarihi);
        srandbassaati = (EditText) findViewById(R.id.edittext_basrandbaslangicsaati);
        srandbitsaati = (EditText) findViewById(R.id.edittext_basrandbitissaati);
        sservisbassaati = (EditText) findViewById(R.id.edittext_basservisbaslangicsaati);
        sservisbitsaati = (EditText) findViewById(R.id.edittext_basservisbitissaati);
        steknsyen = (EditText) findViewById(R.id.edittext_bastekn);
        simzalayan = (EditText) findViewById(R.id.edittext_istesalmus);
        simzalayantel = (EditText) findViewById(R.id.edittext_pdaseri);
        sarzonayacik = (EditText) findViewById(R.id.edittext_basarzonayacik);
        sarzokod1 = (EditText) findViewById(R.id.edittext_basarzokod1);
        sarzokod2 = (EditText) findViewById(R.id.edittext_basarzokod2);
        sarzokod3 = (EditText) findViewById(R.id.edittext_basarzokod3);
        sarzokod4 = (EditText) findViewById(R.id.edittext_basarzokod4);
        sarzokod5 = (EditText) findViewById(R.id.edittext_basarzokod5);
        snot = (EditText) findViewById(R.id.edittext_basnot);
        sevrak = (EditText) findViewById(R.id.edittext_basevrakno);
        sdgmonay = (EditText) findViewById(R.id.edittext_basdgmonay);
        sdmasrafacik = (EditText) findViewById(R.id.edittext_basdmasrafacik);
        snum1 = (EditText) findViewById(R.id.edittext_basnum1);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        fab_isebasla = (FloatingActionButton) findViewById(R.id.fab_isebasla);
        fab_isibitir = (FloatingActionButton) findViewById(R.id.fab_isibitir);
        scheckid = (EditText) findViewById(R.id.edittext_checklistid);
        smarka = (EditText) findViewById(R.id.edittext_basmarka);
        smodel = (EditText) findViewById(R.id.edittext_basmodel);
    }

    /**
     * Most request codes match a picker started in onCreate, and for those a null intent, as when
     * the picker closes without a choice, leaves the field as the long press left it. The arzokod
     * codes skip 17.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 2 copies a SCAN_RESULT extra into the system number.
        if (requestCode == 2) {
            if (intent != null) {
                String ranalan = intent.getStringExtra("SCAN_RESULT");
                ssistemno.setText(ranalan);
            }
        }

        if (requestCode == 3) {
            if (intent != null) {
                String ranalan = intent.getStringExtra("SISTEM_NO");
                String marka = intent.getStringExtra("MARKA");
                String model = intent.getStringExtra("MODEL");
                // Setting ssistemno fires the watcher that clears brand and model, so MARKA and
                // MODEL must be written after it.
                ssistemno.setText(ranalan);
                smarka.setText(marka);
                smodel.setText(model);
            }
        }

        if (requestCode == 4) {
            if (intent != null) {
                String ranalan = intent.getStringExtra("RANALAN");
                srtekn.setText(ranalan);
            }
        }

        if (requestCode == 5) {
            bm = (Bitmap) intent.getExtras().get("data");
            iv.setImageBitmap(bm);
        }

        // The five arzokod pickers each return the choice under the field's own key, ARZOKOD1 to
        // ARZOKOD5.
        if (requestCode == 14) {
            if (intent != null) {
                String ranalan = intent.getStringExtra("ARZOKOD1");
                sarzokod1.setText(ranalan);
            }
        }

        if (requestCode == 15) {
            if (intent != null) {
                String ranalan1 = intent.getStringExtra("SER_SONUC");
                String ranalan2 = saciklama.getText().toString();
                // Appends with a space: current text A and chosen text B give A B. An empty field
                // gives a leading space, and a missing SER_SONUC appends the text null.
                saciklama.setText(ranalan2 + " " + ranalan1);
            }
        }
        if (requestCode == 16) {
            if (intent != null) {
                String ranalan1 = intent.getStringExtra("ARZOKOD2");
                sarzokod2.setText(ranalan1);
            }
        }

        if (requestCode == 18) {
            if (intent != null) {
                String ranalan1 = intent.getStringExtra("ARZOKOD3");
                sarzokod3.setText(ranalan1);
            }
        }

        if (requestCode == 19) {
            if (intent != null) {
                String ranalan1 = intent.getStringExtra("ARZOKOD4");
                sarzokod4.setText(ranalan1);
            }
        }

        if (requestCode == 20) {
            if (intent != null) {
                String ranalan1 = intent.getStringExtra("ARZOKOD5");
                sarzokod5.setText(ranalan1);
            }
        }

        if (requestCode == 21) {
            if (intent != null) {
                // checkid must be in the result; getStringExtra would return null and toString
                // would then throw.
                mCHECKID = intent.getStringExtra("checkid").toString();
                String ranalan1 = intent.getStringExtra("checkname");
                scheckid.setText(ranalan1);
            }
        }

    }

    /**
     * Marks the job as started on screen, then sends the start. The start time and date are
     * written first, which already unlocks finishing, photos and materials, and IseBaslanamadi
     * puts them back if the server refuses. With gps E the work waits for a location callback,
     * otherwise both coordinates are 0.0 and the task starts at once.
     */
    public void IseBaslansin() {
        try {
            // The dialog is built here but shown only on the gps path, while a location is
            // awaited.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.konumbilgisialiniyor));
            pd.setCancelable(false);
            pd.setIndeterminate(true);

            if (gps.equals("E")) {
                GPS.LocationResult locationResult = new GPS.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        try {
                            // A null location makes getLatitude throw; the catch below shows
                            // konumbilgisialinamadi and starts nothing.
                            genlem = location.getLatitude();
                            gboylam = location.getLongitude();

                            Calendar gtarih = Calendar.getInstance();
                            Calendar gsaat = Calendar.getInstance();

                            // At 9:05 in the evening the time field reads 21:05, and the date
                            // field takes the dd/MM/yyyy form.
                            sservisbassaati.setText(fmtDateAndTimesaat5.format(gsaat.getTime()).toString());
                            sservistarihi.setText(fmtDateAndTime2.format(gtarih.getTime()).toString());
                            pd.dismiss();

                            // AsyncTask.execute belongs on the main thread, so the start is posted
                            // there whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new IseBaslaTask().execute();
                                }
                            });

                        } catch (final Exception ex) {
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    pd.dismiss();
                                    Log.d("HATA", ex.toString());
                                    SnackBar.make(coordinatorLayout, getString(R.string.konumbilgisialinamadi), Snackbar.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                };

                // Shown before the request so the wait for a location is visible.
                pd.show();
                GPS myLocation = new GPS();
                myLocation.getLocation(Acikservislerimdetayi.this, locationResult);
                // When GPS is off, the dialog closes and the settings prompt is shown.
                if (!myLocation.gps_enabled) {
                    myLocation.showSettingsAlert(Acikservislerimdetayi.this);
                    pd.dismiss();
                }

            } else {
                // Without gps, zero coordinates are sent, so the server gets 0.0 rather than a
                // null field.
                genlem = 0.0;
                gboylam = 0.0;
                final Calendar gtarih = Calendar.getInstance();
                final Calendar gsaat = Calendar.getInstance();

                sservisbassaati.setText(fmtDateAndTimesaat5.format(gsaat.getTime()).toString());
                sservistarihi.setText(fmtDateAndTime2.format(gtarih.getTime()).toString());

                runOnUiThread(new Runnable() {
                    public void run() {
                        new IseBaslaTask().execute();
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finishes only a started job whose saciklama holds text. With gps E it waits for a location
     * to fill cenlem and cboylam, otherwise both are 0.0; either way it writes the end time and
     * starts IsiBitirTask.
     */
    public void IsBitirilsin() {
        try {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.konumbilgisialiniyor));
            pd.setCancelable(false);
            pd.setIndeterminate(true);

            // A non-empty start date and start time together are the local sign that the job was
            // started.
            if (sservistarihi.getText().length() > 0 && sservisbassaati.getText().length() > 0) {
                // Clearing the error first removes a mark left by an earlier attempt.
                saciklama.setError(null);
                // trim makes text of only spaces count as empty; three spaces, for example, still
                // trigger the required-field error.
                if (TextUtils.isEmpty(saciklama.getText().toString().trim())) {
                    saciklama.setError(getString(R.string.error_field_required));
                    saciklama.requestFocus();
                } else {

                    if (gps.equals("E")) {
                        GPS.LocationResult locationResult = new GPS.LocationResult() {
                            @Override
                            public void gotLocation(Location location) {
                                try {
                                    cenlem = location.getLatitude();
                                    cboylam = location.getLongitude();

                                    final Calendar gsaat = Calendar.getInstance();
                                    // Only the end time shown on screen is set here; the end
                                    // moment sent to the server is taken again in IsiBitir.
                                    sservisbitsaati.setText(fmtDateAndTimesaat6.format(gsaat.getTime()).toString());

                                    pd.dismiss();

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            new IsiBitirTask().execute();
                                        }
                                    });

                                } catch (final Exception ex) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            pd.dismiss();
                                            Log.d("HATA", ex.toString());
                                            SnackBar.make(coordinatorLayout, getString(R.string.konumbilgisialinamadi), Snackbar.LENGTH_LONG).show();

                                        }
                                    });
                                }
                            }
                        };

                        pd.show();
                        GPS myLocation = new GPS();
                        myLocation.getLocation(Acikservislerimdetayi.this, locationResult);
                        if (!myLocation.gps_enabled) {
                            myLocation.showSettingsAlert(Acikservislerimdetayi.this);
                            pd.dismiss();
                        }
                    } else {
                        // As at start, zero coordinates are sent when gps is not E.
                        cenlem = 0.0;
                        cboylam = 0.0;
                        final Calendar gsaat = Calendar.getInstance();
                        sservisbitsaati.setText(fmtDateAndTimesaat6.format(gsaat.getTime()).toString());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new IsiBitirTask().execute();
                            }
                        });
                    }
                }
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.isebaslanmamis), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("HATA", e.toString());

        }
    }

    /**
     * Sends a ready-made step for this afis under HazirServisIslemEkle with the user name and the
     * given durum and aciklama. Unlike the other calls, success is an exact match of the first
     * reply property with a fixed message, so any other wording counts as an error. afis is
     * returned whatever the outcome.
     */
    public String HazirIslemler(String durum, String aciklama){
        try{

            String SOAP_ACTION = "http://service.vendor.example/" + "HazirServisIslemEkle";
            String METHOD_NAME = "HazirServisIslemEkle";  //Webservisdeki Metot adı
            String SERVIS_NAMESPACE = "http://service.vendor.example/";  //Webservisdeki Metotların bulunduğu namespace
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject Request = new SoapObject(SERVIS_NAMESPACE, METHOD_NAME);

            Request.addProperty("afis", afis);
            Request.addProperty("aciklama", aciklama);
            Request.addProperty("teknisyen", tekn);
            Request.addProperty("durum", durum);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(Request);
            HttpTransportSE aht = new HttpTransportSE(URL);
            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;

            SoapObject response = (SoapObject) envelope.bodyIn;

            // The comparison is exact and case-sensitive, so a reply that differs only in letter
            // case or spacing still takes the error branch.
            if (response.getProperty(0).toString().equals("İşlem Kaydedildi")) {
                SnackBar.make(coordinatorLayout, getString(R.string.islemkaydedildi), Snackbar.LENGTH_LONG).show();
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        }

        catch(Exception ex){
            ex.printStackTrace();
        }
        return afis;

    }

    /**
     * A dialog still showing when the activity is destroyed would leak its window, so the last one
     * assigned to pd is closed first.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
