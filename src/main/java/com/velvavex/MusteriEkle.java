/*
 * Collects one firm record from a screen of text fields and sends it to a SOAP web service, either
 * as a new record or as an update. onCreate binds the views through kontroller, reads the license,
 * service base address and user name from default shared preferences, and attaches long-press
 * listeners that open picker screens. onActivityResult writes each pick back into its field by
 * request code. The save menu item calls FirmaKaydet, which builds the request on the UI thread,
 * runs the call on a new thread and returns to the UI thread to show the answer. The enabled state
 * of the code field selects between create and update.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen state lives in fields: the EditText references bound by kontroller, the preference values
 * read in onCreate, and the String copies that FirmaKaydet fills just before it builds each
 * request.
 */
public class MusteriEkle extends AnaMenu {

    /**
     * There is one EditText per request property in FirmaKaydet. ok1, ok2, ok3, grkod and bolgekod
     * are filled by long-press pickers, and txtulke, txtsehir, txtilce and txtsemt form a chain in
     * which each picker needs the fields above it.
     */
    EditText kodu,firma,adres,txtulke,txtsehir,txtilce,txtsemt,vdaire,vnumara,yetkili,telefon,telefon2,ceptel,ceptel2,faks,email,email2,webadres,ok1,ok2,ok3,grkod,bolgekod,aciklama;
    CoordinatorLayout coordinatorLayout;
    /**
     * NAMESPACE is the service base address, with mservice.asmx appended at save time. lisans is
     * sent as the firmakodu property.
     */
    String NAMESPACE,lisans;
    String sehir_selectedItem,semt_selectedItem;
    /**
     * These are snapshots of the field texts, overwritten at the start of every save that passes
     * the code check.
     */
    String kodu1,firma1,adres1,ulke1,sehir1,ilce1,semt1,vdaire1,vnumara1,yetkili1,telefon1,telefon21,ceptel1,ceptel12,faks1,email1,email21,webadres1,ok11,ok21,ok31,grkod1,bolgekod1,aciklama1;
    /**
     * This is the value of the kullaniciadi preference, sent as the pkodu property on every save.
     */
    String pkodu;
    ResultSetMetaData metaData,metaData2;
    Integer sonuc = 0;
    ArrayList<String> arrayTablolar = new ArrayList<String>();
    ArrayList<String> arrayResults = new ArrayList<String>();
    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.musteriekle);
        // kontroller must run after setContentView, or findViewById returns null. It must also run
        // before the listeners below are attached, because they dereference the bound views.
        kontroller();
        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // These preferences are read once. A change made while this screen is open is not seen
        // until onCreate runs again.
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        pkodu = preferences.getString("kullaniciadi","");
        context = this;

        setTitle(getString(R.string.musteriekle));

        // Each of the five code fields opens OkodListesi on a long press with its own request
        // code, 1 to 5, and a falan extra naming a key. onActivityResult reads the chosen value
        // back under that same key, so the two must stay in step. Returning true consumes the
        // press.
        ok1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    ok1.requestFocus();
                    Intent intent = new Intent(MusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite", "com.velvavex.MusteriEkle");
                    intent.putExtra("falan", "MOZELKOD1");
                    intent.putExtra("activityadi", getString(R.string.okod1));
                    startActivityForResult(intent,1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        ok2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    ok2.requestFocus();
                    Intent intent = new Intent(MusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite", "com.velvavex.MusteriEkle");
                    intent.putExtra("falan", "MOZELKOD2");
                    intent.putExtra("activityadi", getString(R.string.okod2));
                    startActivityForResult(intent,2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        ok3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    ok3.requestFocus();
                    Intent intent = new Intent(MusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite", "com.velvavex.MusteriEkle");
                    intent.putExtra("falan", "MOZELKOD3");
                    intent.putExtra("activityadi", getString(R.string.okod3));
                    startActivityForResult(intent,3);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        grkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    grkod.requestFocus();
                    Intent intent = new Intent(MusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite", "com.velvavex.MusteriEkle");
                    intent.putExtra("falan", "CKARTGRUP");
                    intent.putExtra("activityadi", getString(R.string.grkod));
                    // Request code 4 pairs with the CKARTGRUP key in onActivityResult.
                    startActivityForResult(intent,4);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        bolgekod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    bolgekod.requestFocus();
                    Intent intent = new Intent(MusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite", "com.velvavex.MusteriEkle");
                    intent.putExtra("falan", "CAR_BOLKOD");
                    intent.putExtra("activityadi", getString(R.string.bolgekod));
                    // Request code 5 pairs with the CAR_BOLKOD key in onActivityResult.
                    startActivityForResult(intent,5);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Picking a country makes every lower choice stale, so all four location fields are
        // cleared before UlkeListesi opens with request code 9. If the picker returns no data
        // intent, the fields stay empty.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");

                    Intent intent = new Intent(MusteriEkle.this,UlkeListesi.class);
                    startActivityForResult(intent,9);
                }catch (Exception e){
                    Toast.makeText(MusteriEkle.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // A city needs a country. With txtulke empty, a long press only shows ulkesecilmemis and
        // clears nothing. Otherwise it clears the city and the two fields below it, then passes
        // the country to SehirListesi with request code 6.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(MusteriEkle.this, SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(intent, 6);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(MusteriEkle.this, getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Only txtsehir is checked here, not txtulke. When it is set, txtilce and txtsemt are
        // cleared, and both country and city go to IlceListesi with request code 7.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(MusteriEkle.this, IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(intent, 7);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(MusteriEkle.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Unlike the other location fields, txtsemt is cleared before the checks run, so a long
        // press with a missing prerequisite still empties it. The city is checked first: with both
        // txtsehir and txtilce empty, the message shown is sehirsecilmemis, not ilcesecilmemis.
        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtsemt.setText("");
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            Intent intent = new Intent(MusteriEkle.this, SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce", txtilce.getText().toString());
                            intent.putExtra("sehir", txtsehir.getText().toString());
                            startActivityForResult(intent, 8);
                        } else {
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(MusteriEkle.this, getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

    }
    /**
     * The result is true only when an active network exists and reports itself both available and
     * connected. Because && short-circuits, isAvailable is never called when getActiveNetworkInfo
     * returns null.
     */
    private boolean InternetKontrol() {
        ConnectivityManager connectivittManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivittManager.getActiveNetworkInfo()!=null
                && connectivittManager.getActiveNetworkInfo().isAvailable()
                && connectivittManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Looks up every input view by its id in the musteriekle layout. coordinatorLayout becomes the
     * anchor for every snackbar message on this screen.
     */
    public void kontroller() {

        kodu = (EditText) findViewById(R.id.edittext_kodu_ekle);
        firma = (EditText) findViewById(R.id.edittext_firma_ekle);
        adres = (EditText) findViewById(R.id.edittext_adres_ekle);
        txtulke = (EditText) findViewById(R.id.edittext_ulke_ekle);
        txtsehir = (EditText) findViewById(R.id.edittext_sehir_ekle);
        txtilce = (EditText) findViewById(R.id.edittext_ilce_ekle);
        txtsemt = (EditText) findViewById(R.id.edittext_semt_ekle);
        vdaire = (EditText) findViewById(R.id.edittext_vdaire_ekle);
        vnumara = (EditText) findViewById(R.id.edittext_vnumara_ekle);
        yetkili = (EditText) findViewById(R.id.edittext_yetkili_ekle);
        telefon = (EditText) findViewById(R.id.edittext_tel_ekle);
        telefon2 = (EditText) findViewById(R.id.edittext_tel2_ekle);
        ceptel = (EditText) findViewById(R.id.edittext_cep_ekle);
        ceptel2 = (EditText) findViewById(R.id.edittext_cep2_ekle);
        faks = (EditText) findViewById(R.id.edittext_faks_ekle);
        email = (EditText) findViewById(R.id.edittext_email1_ekle);
        email2 = (EditText) findViewById(R.id.edittext_email2_ekle);
        webadres = (EditText) findViewById(R.id.edittext_webadres_ekle);
        ok1 = (EditText) findViewById(R.id.edittext_okod1_ekle);
        ok2 = (EditText) findViewById(R.id.edittext_okod2_ekle);
        ok3 = (EditText) findViewById(R.id.edittext_okod3_ekle);
        grkod = (EditText) findViewById(R.id.edittext_grkod_ekle);
        bolgekod = (EditText) findViewById(R.id.edittext_bolgekod_ekle);
        aciklama = (EditText) findViewById(R.id.edittext_aciklama_ekle);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.musteri_ekle_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A disabled code field means the record already exists, so it is updated instead of created.
        switch (item.getItemId()) {
            case R.id.musterikaydet:
                try {
                    // onOptionsItemSelected is already on the UI thread, so runOnUiThread runs
                    // FirmaKaydet at once. The blocking network call is moved to a separate thread
                    // inside FirmaKaydet.
                    if (kodu.isEnabled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FirmaKaydet("kaydet");
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FirmaKaydet("guncelle");
                            }
                        });
                    }
                }catch (Exception e){
                    // An exception here is only logged, and the user sees no message.
                    e.printStackTrace();
                }

                break;
        }
        // true is returned for every item, so items other than musterikaydet are also reported as
        // handled.
        return true;
    }

    /**
     * kayit is either kaydet or guncelle and is sent unchanged as the kayit property. The server's
     * text reply decides which message is shown and whether the code field gets locked.
     */
    public void FirmaKaydet(final String kayit) {
        // Clearing the error first removes any message left over from an earlier attempt with an
        // empty code.
        kodu.setError(null);
        String kod = kodu.getText().toString().trim();

        // The code is the only required field. Because of trim, a code made only of spaces counts
        // as empty and is rejected.
        if (TextUtils.isEmpty(kod)) {
            kodu.setError(getString(R.string.error_field_required));
            kodu.requestFocus();
        } else {
            try {
                // kodu1 re-reads the raw text, not the trimmed kod. A code typed as " A1 " passes
                // the check above but is sent with its spaces.
                kodu1 = kodu.getText().toString();
                firma1 = firma.getText().toString();
                adres1 = adres.getText().toString();
                ulke1 = txtulke.getText().toString();
                sehir1 = txtsehir.getText().toString();
                ilce1 = txtilce.getText().toString();
                semt1 = txtsemt.getText().toString();
                vdaire1 = vdaire.getText().toString();
                vnumara1 = vnumara.getText().toString();
                yetkili1 = yetkili.getText().toString();
                telefon1 = telefon.getText().toString();
                telefon21 = telefon2.getText().toString();
                ceptel1 = ceptel.getText().toString();
                ceptel12 = ceptel2.getText().toString();
                faks1 = faks.getText().toString();
                email1 = email.getText().toString();
                email21 = email2.getText().toString();
                webadres1 = webadres.getText().toString();
                ok11 = ok1.getText().toString();
                ok21 = ok2.getText().toString();
                ok31 = ok3.getText().toString();
                grkod1 = grkod.getText().toString();
                bolgekod1 = bolgekod.getText().toString();
                aciklama1 = aciklama.getText().toString();

                MarshalBase64 marshal = new MarshalBase64();
                MarshalDouble md = new MarshalDouble();
                // SOAP_ACTION joins the fixed namespace and the method name, matching the request
                // object below. URLpath appends mservice.asmx to NAMESPACE with no separator, so
                // any trailing slash must already be in the stored value.
                final String SOAP_ACTION = "http://soap.example/" + "FirmaEkle";
                final String URLpath = NAMESPACE + "mservice.asmx";
                SoapObject request = new SoapObject("http://soap.example/", "FirmaEkle");
                request.addProperty("kodu", kodu1.toString());
                request.addProperty("firma", firma1.toString());
                request.addProperty("adres", adres1.toString());
                request.addProperty("ulke", ulke1.toString());
                request.addProperty("sehir", sehir1.toString());
                request.addProperty("ilce", ilce1.toString());
                request.addProperty("semt", semt1.toString());
                request.addProperty("vdaire", vdaire1.toString());
                request.addProperty("vnumara", vnumara1.toString());
                request.addProperty("yetkili", yetkili1.toString());
                request.addProperty("telefon", telefon1.toString());
                request.addProperty("telefon2", telefon21.toString());
                request.addProperty("ceptel", ceptel1.toString());
                request.addProperty("ceptel2", ceptel12.toString());
                request.addProperty("faks", faks1.toString());
                request.addProperty("email", email1.toString());
                request.addProperty("email2", email21.toString());
                request.addProperty("webadres", webadres1.toString());
                request.addProperty("okod1", ok11.toString());
                request.addProperty("okod2", ok21.toString());
                request.addProperty("okod3", ok31.toString());
                request.addProperty("grkod", grkod1.toString());
                request.addProperty("bolgekod", bolgekod1.toString());
                request.addProperty("aciklama", aciklama1.toString());
                request.addProperty("pkodu", pkodu.toString());
                // ckp is always sent as K. kayit tells the service whether to insert or update,
                // and firmakodu carries the license value.
                request.addProperty("ckp", "K");
                request.addProperty("kayit", kayit);
                request.addProperty("firmakodu", lisans);

                // This is a SOAP 1.1 envelope with dotNet set, which makes ksoap2 encode
                // parameters the way .asmx services expect. The date and double marshals are
                // registered so those types can be serialized.
                final SoapSerializationEnvelope enr = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                enr.dotNet = true;
                new MarshalDate().register(enr);
                new MarshalDouble().register(enr);
                enr.setOutputSoapObject(request);

                // The transport and envelope are final so the background thread can capture them.
                // The call blocks, and Android rejects network access on the main thread, so the
                // call runs on a thread of its own.
                final HttpTransportSE androidHttpTranport = new HttpTransportSE(URLpath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            androidHttpTranport.call(SOAP_ACTION, enr);
                            androidHttpTranport.debug = true;
                            // If the body is not a SoapObject or has no properties, the exception
                            // goes to the catch below and the user sees kayitbasarisiz.
                            SoapObject response = (SoapObject) enr.bodyIn;
                            final String cevap = response.getProperty(0).toString();

                            // Views may only be touched on the UI thread, so the reply is handled
                            // there. The first property is matched against exact strings. Either
                            // success text disables the code field, so the next save from the menu
                            // sends guncelle. Any other reply, including the duplicate-code text,
                            // leaves the field enabled so the user can change the code and try
                            // again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cevap.equals("Firma Kaydedildi")) {
                                        SnackBar.make(coordinatorLayout, getString(R.string.firmakaydedildi), Snackbar.LENGTH_LONG).show();
                                        kodu.setEnabled(false);
                                    } else if (cevap.equals("Firma Güncellendi")) {
                                        SnackBar.make(coordinatorLayout, getString(R.string.firmaguncellendi), Snackbar.LENGTH_LONG).show();
                                        kodu.setEnabled(false);
                                    } else if (cevap.equals("Kod Mevcut. Kayıt Başarısız")) {
                                        SnackBar.make(coordinatorLayout, getString(R.string.kodmevcut), Snackbar.LENGTH_LONG).show();
                                    } else {
                                        SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Network and parsing failures are logged and then reported with the
                            // same kayitbasarisiz message as an unrecognised reply.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
                // This catches failures while the request is being built, before any thread
                // starts. The message is shown directly because this code is already on the UI
                // thread.
                e.printStackTrace();
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code maps to one field and one extra key: 1 to 3 to MOZELKOD1 to MOZELKOD3,
        // 4 to CKARTGRUP, 5 to CAR_BOLKOD, 6 to SEHIR, 7 to ILCE, 8 to SEMT and 9 to ULKE.
        // resultCode is not checked, so any returned data intent is applied. A null data intent
        // changes nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && data != null) {
            // If the extra is absent, getStringExtra returns null, and setText(null) leaves the
            // field empty.
            String okod1 = data.getStringExtra("MOZELKOD1");
            ok1.setText(okod1);
            ok1.requestFocus();
        }
        if (requestCode == 2 && data != null) {
            String okod2 = data.getStringExtra("MOZELKOD2");
            ok2.setText(okod2);
            ok2.requestFocus();
        }
        if (requestCode == 3 && data != null) {
            String okod3 = data.getStringExtra("MOZELKOD3");
            ok3.setText(okod3);
            ok3.requestFocus();
        }
        if (requestCode == 4 && data != null) {
            // The local variable shadows the field of the same name, so this.grkod is needed to
            // reach the view.
            String grkod = data.getStringExtra("CKARTGRUP");
            this.grkod.setText(grkod);
            this.grkod.requestFocus();
        }
        if (requestCode == 5 && data != null) {
            // bolgekod is shadowed the same way, so the view is reached through this.bolgekod.
            String bolgekod = data.getStringExtra("CAR_BOLKOD");
            this.bolgekod.setText(bolgekod);
            this.bolgekod.requestFocus();
        }
        if (requestCode == 6 && data != null) {
            // The location pickers return their value under upper-case keys. After a city pick,
            // txtilce and txtsemt stay empty because the listener cleared them before opening the
            // picker.
            String sehir = data.getStringExtra("SEHIR");
            txtsehir.setText(sehir);
            txtsehir.requestFocus();
        }
        if (requestCode == 7 && data != null) {
            String ilce = data.getStringExtra("ILCE");
            txtilce.setText(ilce);
            txtilce.requestFocus();
        }
        if (requestCode == 8 && data != null) {
            String semt = data.getStringExtra("SEMT");
            txtsemt.setText(semt);
            txtsemt.requestFocus();
        }
        if (requestCode == 9 && data != null) {
            // A country pick fills only txtulke. The three lower fields were cleared by the
            // long-press listener and must be picked again in order.
            String ulke = data.getStringExtra("ULKE");
            txtulke.setText(ulke);
            txtulke.requestFocus();
        }
    }
}
