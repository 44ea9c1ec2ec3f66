/*
 * Runs an Android form screen for entering a prospect company record and sending it to a SOAP web
 * service. onCreate binds the text fields through kontroller, reads the service base address,
 * license and user code from default shared preferences, and attaches long-press pickers. Those
 * pickers return their values through onActivityResult, keyed by request codes 1 to 9. The save
 * menu item calls FirmaKaydet, which copies every field and posts a FirmaEkle request on a
 * background thread. After a successful save the code field is disabled, so the next save is sent
 * as an update instead of a new insert.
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
import android.util.Log;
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
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdayMusteriEkle extends AnaMenu {
    /**
     * Form inputs bound in kontroller; every picker listener and FirmaKaydet reads them, so they
     * must be bound before any of those run.
     */
    EditText  ulke,semt,email,email2,ceptel,ceptel2,telefon,telefon2,faks,webadres;
    EditText kodu,firma,adres,vdaire, vnumara,yetkili,aciklama,ok1,ok2,ok3,grkod,bolgekod;
    EditText txtulke,txtsehir,txtilce,txtsemt;
    CoordinatorLayout coordinatorLayout;
    /**
     * String copies of the field texts, taken in FirmaKaydet just before the request is built.
     */
    String webadres1,adres1,telefon1,telefon21,faks1, ulke1,sehir1,ilce1,semt1,email1,email21,ceptel1,ceptel12;
    /**
     * pkodu and lisans come from shared preferences in onCreate; lisans is sent to the service
     * under the name firmakodu, not lisans.
     */
    String kodu1,firma1,vdaire1,vnumara1,yetkili1,aciklama1,ok11,ok21,ok31,grkod1,bolgekod1,pkodu,lisans;

    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    Integer sonuc=0;
    private ProgressDialog pd;
    String NAMESPACE;
    private Context context;

    ResultSetMetaData metaData,metaData2;
    ArrayList<String> arrayTablolar = new ArrayList<String>();
    ArrayList<String> arrayResults = new ArrayList<String>();
    String sehir_selectedItem,semt_selectedItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before kontroller, because findViewById can only find views in
        // the inflated layout; the listeners below dereference the bound fields, so binding must
        // also come first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriekle);
        kontroller();
        InternetKontrol();

        // Preferences are read once here, so a changed address, license or user code only takes
        // effect when the screen is created again.
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        lisans =preferences.getString("lisans","");
        NAMESPACE =preferences.getString("NAMESPACE","");
        pkodu =preferences.getString("kullaniciadi","");
        context = AdayMusteriEkle.this;
        setTitle(getString(R.string.adaymusteriekle));

        // A long press opens OkodListesi with key MOZELKOD1 and request code 1; onActivityResult
        // reads the result back under the same key. Returning true consumes the long press, and a
        // failure to start the screen is only logged.
        ok1.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    ok1.requestFocus();
                    Intent intent=new Intent(AdayMusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.AdayMusteriEkle");
                    intent.putExtra("falan","MOZELKOD1");
                    intent.putExtra("activityadi",getString(R.string.okod1));
                    startActivityForResult(intent,1);}catch(Exception e){Log.d("HATA",e.toString());}
                return true;
            }
        });

        // Same picker flow as ok1, with key MOZELKOD2 and request code 2.
        ok2.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    ok2.requestFocus();
                    Intent intent=new Intent(AdayMusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.AdayMusteriEkle");
                    intent.putExtra("falan","MOZELKOD2");
                    intent.putExtra("activityadi",getString(R.string.okod2));
                    startActivityForResult(intent,2);}catch(Exception e){Log.d("HATA",e.toString());}
                return true;
            }
        });

        // Same picker flow, with key MOZELKOD3 and request code 3.
        ok3.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    ok3.requestFocus();
                    Intent intent=new Intent(AdayMusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.AdayMusteriEkle");
                    intent.putExtra("falan","MOZELKOD3");
                    intent.putExtra("activityadi",getString(R.string.okod3));
                    startActivityForResult(intent,3);}catch(Exception e){Log.d("HATA",e.toString());}
                return true;
            }
        });


        // Group code picker, with key CKARTGRUP and request code 4; the key must match the one
        // read in onActivityResult.
        grkod.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    grkod.requestFocus();
                    Intent intent=new Intent(AdayMusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.AdayMusteriEkle");
                    intent.putExtra("falan","CKARTGRUP");
                    intent.putExtra("activityadi",getString(R.string.grkod));
                    startActivityForResult(intent,4);}catch(Exception e){Log.d("HATA",e.toString());}
                return true;
            }
        });

        // Region code picker, with key CAR_BOLKOD and request code 5.
        bolgekod.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    bolgekod.requestFocus();
                    Intent intent=new Intent(AdayMusteriEkle.this,OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.AdayMusteriEkle");
                    intent.putExtra("falan","CAR_BOLKOD");
                    intent.putExtra("activityadi",getString(R.string.bolgekod));
                    startActivityForResult(intent,5);}catch(Exception e){Log.d("HATA",e.toString());}
                return true;
            }
        });

        // Choosing a country starts a new location cascade, so city, district and neighbourhood
        // are cleared along with it; values picked under the old country would no longer fit. The
        // result comes back as request code 8.
        txtulke.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    txtulke.setText("");txtsehir.setText("");txtilce.setText("");txtsemt.setText("");
                    Intent intent=new Intent(AdayMusteriEkle.this,UlkeListesi.class);
                    startActivityForResult(intent,8);}catch(Exception e){Toast.makeText(AdayMusteriEkle.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();}
                return true;
            }
        });

        // City needs a country first. Only the city and the levels below it are cleared, and the
        // country text is passed to SehirListesi so it can filter; request code 6.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    if(txtulke.getText().toString().length()>0){txtsehir.setText("");txtilce.setText("");txtsemt.setText("");Intent intent=new Intent(AdayMusteriEkle.this,SehirListesi.class);intent.putExtra("ulke",txtulke.getText().toString());startActivityForResult(intent,6);}else{SnackBar.make(coordinatorLayout,getString(R.string.ulkesecilmemis),Snackbar.LENGTH_LONG).show();}}
                catch(Exception e){Toast.makeText(AdayMusteriEkle.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }return true;
            }
        });


        // District checks only that a city is filled in, then passes both country and city;
        // request code 9. The district and neighbourhood are cleared first so no stale lower level
        // remains.
        txtilce.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    if(txtsehir.getText().toString().length()>0){txtilce.setText("");txtsemt.setText("");Intent intent=new Intent(AdayMusteriEkle.this,IlceListesi.class);intent.putExtra("ulke",txtulke.getText().toString());intent.putExtra("sehir",txtsehir.getText().toString());startActivityForResult(intent,9);}else{SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis),Snackbar.LENGTH_LONG).show();}}
                catch(Exception e){Toast.makeText(AdayMusteriEkle.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }return true;
            }
        });

        // The neighbourhood is cleared even when the checks fail. City is checked before district,
        // so when both are empty the missing-city message is shown. Request code 7.
        txtsemt.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try{
                    txtsemt.setText("");if(txtsehir.getText().toString().length()>0){if(txtilce.getText().toString().length()>0){Intent intent=new Intent(AdayMusteriEkle.this,SemtListesi.class);intent.putExtra("ulke",txtulke.getText().toString());intent.putExtra("ilce",txtilce.getText().toString());intent.putExtra("sehir",txtsehir.getText().toString());startActivityForResult(intent,7);}else{SnackBar.make(coordinatorLayout,getString(R.string.ilcesecilmemis),Snackbar.LENGTH_LONG).show();}}else{SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis),Snackbar.LENGTH_LONG).show();}}
                catch(Exception e){Toast.makeText(AdayMusteriEkle.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }return true;
            }
        });

    }



    /**
     * True only when an active network exists and reports both available and connected; a null
     * network info short-circuits to false before any method is called on it.
     */
    private boolean InternetKontrol()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Binds the form inputs and the coordinator layout that all Snackbar messages are anchored to.
     */
    public void kontroller()
    {
        kodu=(EditText)findViewById(R.id.edittext_kodu_ekle);
        firma=(EditText)findViewById(R.id.edittext_firma_ekle);
        adres=(EditText)findViewById(R.id.edittext_adres_ekle);
        txtulke =(EditText)findViewById(R.id.edittext_ulke_ekle);
        txtsehir=(EditText)findViewById(R.id.edittext_sehir_ekle);
        txtilce=(EditText)findViewById(R.id.edittext_ilce_ekle);
        txtsemt=(EditText)findViewById(R.id.edittext_semt_ekle);
        vdaire=(EditText)findViewById(R.id.edittext_vdaire_ekle);
        vnumara=(EditText)findViewById(R.id.edittext_vnumara_ekle);
        yetkili=(EditText)findViewById(R.id.edittext_yetkili_ekle);
        telefon=(EditText)findViewById(R.id.edittext_tel_ekle);
        telefon2=(EditText)findViewById(R.id.edittext_tel2_ekle);
        ceptel=(EditText)findViewById(R.id.edittext_cep_ekle);
        ceptel2=(EditText)findViewById(R.id.edittext_cep2_ekle);
        faks=(EditText)findViewById(R.id.edittext_faks_ekle);
        email=(EditText)findViewById(R.id.edittext_email1_ekle);
        email2=(EditText)findViewById(R.id.edittext_email2_ekle);
        webadres=(EditText)findViewById(R.id.edittext_webadres_ekle);
        ok1=(EditText)findViewById(R.id.edittext_okod1_ekle);
        ok2=(EditText)findViewById(R.id.edittext_okod2_ekle);
        ok3=(EditText)findViewById(R.id.edittext_okod3_ekle);
        grkod=(EditText)findViewById(R.id.edittext_grkod_ekle);
        bolgekod=(EditText)findViewById(R.id.edittext_bolgekod_ekle);
        aciklama=(EditText)findViewById(R.id.edittext_aciklama_ekle);
        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.musteri_ekle_menu, menu);
        return true;
    }

    /**
     * Handles the action bar items; every item returns true, including ones other than the save
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.musterikaydet) {
            try {
                // A still-editable code field means the record has not been saved yet
                if(kodu.isEnabled()){
                    // onOptionsItemSelected already runs on the UI thread, so runOnUiThread
                    // executes the Runnable immediately; the "kaydet" or "guncelle" argument
                    // becomes the kayit property of the request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FirmaKaydet("kaydet");
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FirmaKaydet("guncelle");
                        }
                    });
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return true;
    }


    /**
     * Validates the code field, snapshots every field and sends one FirmaEkle call; the server
     * reply decides the message shown and whether the code field gets locked. The empty check uses
     * trimmed text, so "   " is rejected, while " A1 " passes and is sent untrimmed as " A1 ".
     */
    public void FirmaKaydet(String kayit){
        kodu.setError(null);
        if (TextUtils.isEmpty(kodu.getText().toString().trim())) {
            kodu.setError(getString(R.string.error_field_required));
            kodu.requestFocus();
        } else {
            try {
                // All view texts are read here on the UI thread, because the background thread
                // below must not touch views and works only on these strings and the envelope.
                kodu1= kodu.getText().toString();
                firma1=firma.getText().toString();
                adres1=adres.getText().toString();
                ulke1=txtulke.getText().toString();
                sehir1= txtsehir.getText().toString();
                ilce1=txtilce.getText().toString();
                semt1=txtsemt.getText().toString();
                vdaire1=vdaire.getText().toString();
                vnumara1=vnumara.getText().toString();
                yetkili1=yetkili.getText().toString();
                telefon1=telefon.getText().toString();
                telefon21=telefon2.getText().toString();
                ceptel1=ceptel.getText().toString();
                ceptel12=ceptel2.getText().toString();
                faks1=faks.getText().toString();
                email1=email.getText().toString();
                email21=email2.getText().toString();
                webadres1=webadres.getText().toString();
                ok11=ok1.getText().toString();
                ok21=ok2.getText().toString();
                ok31=ok3.getText().toString();
                grkod1=grkod.getText().toString();
                bolgekod1=bolgekod.getText().toString();
                aciklama1=aciklama.getText().toString();

                SoapObject request = null;

                MarshalBase64 marshal = new MarshalBase64();
                MarshalDouble marshal2 =  new MarshalDouble();

                // SOAP action is the service namespace followed by the method name; it must match
                // the name of the request object built below.
                final String SOAP_ACTION = "http://service.vendor.example/" +"FirmaEkle";

                // Built from NAMESPACE as loaded in onCreate.
                final String url = NAMESPACE + "mservice.asmx";


                request = new SoapObject("http://service.vendor.example/" ,"FirmaEkle");

                // Property names and order form the request parameters the web method receives, so
                // renaming one here changes what the server sees.
                request.addProperty("kodu", kodu1.toString());
                request.addProperty("firma", firma1.toString()) ;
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
                request.addProperty("ckp", "P");
                request.addProperty("kayit", kayit);
                // The license value read from preferences travels as firmakodu.
                request.addProperty("firmakodu", lisans);

                // A SOAP 1.1 envelope with dotNet set, the ksoap2 setting for ASP.NET style .asmx
                // services. Date and double marshals are registered so values of those types can
                // be serialized.
                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                new MarshalDate().register(envelope);
                new MarshalDouble().register(envelope);
                envelope.setOutputSoapObject(request);

                // The HTTP call runs on a new thread because Android rejects network access on the
                // main thread; each save starts its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpTransportSE ht = new HttpTransportSE(url);
                            ht.call(SOAP_ACTION, envelope);
                            ht.debug = true;

                            // The first property of the response body is taken as the server reply
                            // text; a fault body or missing property throws into the catch below.
                            SoapObject response = (SoapObject) envelope.bodyIn;
                            final String cevap = response.getProperty(0).toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replies are matched as exact strings. Both success replies
                                    // disable the code field, so the next save sends "guncelle". A
                                    // duplicate code leaves the field editable so another code can
                                    // be tried. Any other reply is logged under H_ADAY_INS and
                                    // reported as a failure.
                                    if (cevap.equals("Firma Kaydedildi")) {

                                        SnackBar.make(coordinatorLayout,getString(R.string.firmakaydedildi),Snackbar.LENGTH_LONG).show();
                                        kodu.setEnabled(false);
                                    }else if(cevap.equals("Firma Güncellendi")){
                                        SnackBar.make(coordinatorLayout,getString(R.string.firmaguncellendi),Snackbar.LENGTH_LONG).show();
                                        kodu.setEnabled(false);
                                    }else if(cevap.equals("Kod Mevcut. Kayıt Başarısız"))
                                    {SnackBar.make(coordinatorLayout,getString(R.string.kodmevcut),Snackbar.LENGTH_LONG).show();
                                    }else
                                    {Log.d("H_ADAY_INS", cevap);SnackBar.make(coordinatorLayout,getString(R.string.kayitbasarisiz),Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Transport or parsing errors are logged and then reported on the UI
                            // thread, since the Snackbar touches views.
                            Log.d("Hata:",e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnackBar.make(coordinatorLayout,getString(R.string.kayitbasarisiz),Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();

            }catch(Exception e){Log.d("Hata:",e.toString());SnackBar.make(coordinatorLayout,getString(R.string.kayitbasarisiz),Snackbar.LENGTH_LONG).show();}

        }
    }





    /**
     * Maps each request code to its field, checking only that data is non-null and not resultCode.
     * Each picker returns its value under the same key it was started with.
     */
    @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Codes 1 to 5 match the keys passed as the falan extra: MOZELKOD1 to MOZELKOD3, CKARTGRUP and
    // CAR_BOLKOD.
    if(requestCode==1 && data!=null){String okod1=data.getStringExtra("MOZELKOD1");ok1.setText(okod1);ok1.requestFocus();}
    if(requestCode==2 && data!=null){String okod2=data.getStringExtra("MOZELKOD2");ok2.setText(okod2);ok2.requestFocus();}
    if(requestCode==3 && data!=null){String okod3=data.getStringExtra("MOZELKOD3");ok3.setText(okod3);ok3.requestFocus();}
    if(requestCode==4 && data!=null){String grupkod=data.getStringExtra("CKARTGRUP");grkod.setText(grupkod);grkod.requestFocus();}
    if(requestCode==5 && data!=null){String bolgekodu=data.getStringExtra("CAR_BOLKOD");bolgekod.setText(bolgekodu);bolgekod.requestFocus();}

    // Location codes are not in cascade order: 8 is country, 6 city, 9 district and 7
    // neighbourhood, each returned under its own upper-case key.
    if(requestCode==6 && data!=null){String sehir=data.getStringExtra("SEHIR");txtsehir.setText(sehir);txtsehir.requestFocus();}
    if(requestCode==7 && data!=null){String semt=data.getStringExtra("SEMT");txtsemt.setText(semt);txtsemt.requestFocus();}
    if(requestCode==8 && data!=null){String ulke=data.getStringExtra("ULKE");txtulke.setText(ulke);txtulke.requestFocus();}
    if(requestCode==9 && data!=null){String ilce=data.getStringExtra("ILCE");txtilce.setText(ilce);txtilce.requestFocus();}

  }
    }
