/*
 * Records goods delivered against one waybill or invoice, talking to a SOAP service whose base
 * address and licence code come from shared preferences. IrsaliyeKalemleri loads the document
 * lines into the control tab. A barcode typed and confirmed with Enter, or returned by
 * BarcodeScanner, is saved by MalTeslimKaydiYap through MalTeslimKaydi. A long press on a line
 * deletes through MalTeslimSil and MalTeslimhsil. The background methods leave their outcome in
 * the fields kodu and malteslimhsilsonuc, which the matching onPostExecute reads, and each
 * successful save or delete reloads the list.
 */
package com.velvavex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MalTeslim extends AnaMenu {
    EditText txtbarkod, txtmiktar,txtirsaliyeno,txtkodu,txtfirma,txttarih,txtteslimeden,txtaciklama;
    /**
     * NAMESPACE is the base address that mservice.asmx is appended to; lisans goes out as
     * firmakodu on every call.
     */
    String NAMESPACE, lisans, fisnumarasi,malteslimfistipi,fisturu,malteslimhsilsonuc;
    SharedPreferences preferences;
    Boolean loadingMore = false;
    Context context;
    int ilk = 1;
    int son = 50;
    ListView lv1;
    TabHost tabHost;
    CoordinatorLayout coordinatorLayout;
    /**
     * Rows for the control tab, replaced as a whole by each successful IrsaliyeKalemleri run and
     * handed to a new adapter.
     */
    ArrayList<TalepYonetimiModel> teslim_edilenler = null;
    String tarih,fisnoveyaevrakno,stokkod,fistipi,barkod;
    int sayi = 0;
    int refno = 0;
    int fisno = 0;
    /**
     * Outcome text of the last MalTeslimKaydi call, empty on failure; MalTeslimKaydiYap chooses
     * its message from it.
     */
    String kodu = "";
    /**
     * Progress dialog shared by both write tasks: MalTeslimKaydiYap reuses an existing one,
     * MalTeslimSil always makes a new one, and onDestroy closes whichever is showing.
     */
    ProgressDialog pd;
    /**
     * Set by the first Enter key event so that the next Enter event does not send a second save.
     */
    Boolean kontrol=false;
    int pozisyon=0;
    String firma="";
    /**
     * Delete mode sent as sil: Tek from the quantity button, Tumu from the stock button.
     */
    String silmeyontemi="";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.malteslim);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans", "");

        txtbarkod = (EditText) findViewById(R.id.edittext_malteslim_barkod);
        txtmiktar = (EditText) findViewById(R.id.edittext_malteslim_miktar);
        txtirsaliyeno = (EditText) findViewById(R.id.edittext_malteslim_irsaliyeno);
        txtkodu = (EditText) findViewById(R.id.edittext_malteslim_kodu);
        txtfirma = (EditText) findViewById(R.id.edittext_malteslim_firma);
        txttarih = (EditText) findViewById(R.id.edittext_malteslim_tarih);
        txtteslimeden = (EditText) findViewById(R.id.edittext_malteslim_teslimeden);
        txtaciklama = (EditText) findViewById(R.id.edittext_malteslim_aciklama);

        // kullaniciadi is later sent as teslimeden by MalTeslimKaydi; the delivered-by field only
        // displays it, and its text is not sent.
        kullaniciadi = preferences.getString("kullaniciadi","");
        txtteslimeden.setText(kullaniciadi);
        txtmiktar.setText("1");


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        lv1 = (ListView) findViewById(R.id.listview);
        tabHost = (TabHost) findViewById(R.id.tabhost);

        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        // All six extras must be present, since toString on a missing one throws and the screen
        // never opens; fisno also fills the document number field.
        fisnumarasi = extras.getString("fisno").toString();
        fisturu = extras.getString("fisturu").toString();
        txtkodu.setText(extras.getString("kodu").toString());
        txtfirma.setText(extras.getString("firma").toString());
        txttarih.setText(extras.getString("tarih").toString());
        malteslimfistipi = extras.getString("malteslimfistipi").toString();
        txtirsaliyeno.setText(fisnumarasi);

        // Any document type other than Irsaliye gets the invoice title and the invoice number
        // hint.
        if(fisturu.equals("Irsaliye")){
            setTitle(getString(R.string.malteslim));
        }
        else{
            setTitle(getString(R.string.malteslimf));
            txtirsaliyeno.setHint(R.string.fatfisno);
        }

        tabHost.setup();
        TabHost.TabSpec tabSpec;

        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.islemgirisi));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.urunkontrol));
        tabHost.addTab(tabSpec);

        // Only Irsaliye and Fatura load the lines on opening; another type shows an empty list
        // until a pull-to-refresh, which loads whatever the type.
        if (fisturu.equals("Irsaliye")) {
            new IrsaliyeKalemleri().execute();
        }

        if (fisturu.equals("Fatura")) {
            new IrsaliyeKalemleri().execute();
        }

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new IrsaliyeKalemleri().execute();
                // The spinner is hidden at once, not when the load ends; the load keeps running in
                // the background and replaces the list on success.
                yenile.setRefreshing(false);
            }
        });

        txtbarkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(MalTeslim.this, BarcodeScanner.class);
                // Request code 0 is the one onActivityResult checks for the scan result.
                startActivityForResult(i,0);
                return true;
            }
        });

        txtbarkod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                txtmiktar.setError(null);
                // The quantity must not be blank before a save is sent.
                final String miktar = txtmiktar.getText().toString().trim();
                // One Enter press reaches this listener twice, on key down and on key up. The
                // first event sees kontrol false, sends the save and sets it true. The second
                // falls to the else branch, resets it to false and returns false, so one press
                // sends one save. A blank quantity shows an error instead and leaves kontrol
                // false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && kontrol==false) {
                    if (TextUtils.isEmpty(miktar)) {
                        txtmiktar.setError(getString(R.string.error_field_required));
                        txtmiktar.requestFocus();
                    } else {
                        kontrol=true;
                        new MalTeslimKaydiYap().execute();

                    }
                    return true;
                }
                else{
                    kontrol=false;
                }
                return false;
            }
        });

    lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's stock code goes into the stokkod field because MalTeslimhsil reads it from
            // there on the background thread.
            pozisyon=position;
            TalepYonetimiModel listItem = (TalepYonetimiModel)lv1.getItemAtPosition(pozisyon);
            stokkod=listItem.getStokkod().toString();


            AlertDialog.Builder builder = new AlertDialog.Builder(MalTeslim.this);
            // The dialog cannot be dismissed with Back or an outside touch, so it closes only
            // through one of its two delete buttons.
            builder.setMessage(R.string.silmeyonteminiseciniz)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.miktarsil), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            silmeyontemi="Tek";
                            new MalTeslimSil().execute();

                        }
                    })
                    .setNegativeButton(R.string.stoksil, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            silmeyontemi="Tumu";
                            new MalTeslimSil().execute();

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
    });
    }

    private class MalTeslimKaydiYap extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is created on the first save and reused for later ones.
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return MalTeslim.this.MalTeslimKaydi();
        }

        protected void onPostExecute(String result) {

            try{
                // Reads the field kodu, which holds the same text as result. Only Kaydedildi
                // reloads the list and resets the quantity to 1. Stok Bulunamadı and Yanlis show
                // their own messages. Anything else, including the empty text left by a failed
                // call, counts as a failed save. Every branch clears the barcode and puts focus
                // back on it for the next scan.
                if (kodu.equals("Kaydedildi")) {
                    pd.dismiss();
                    SnackBar.make(coordinatorLayout, getString(R.string.kaydedildi), Snackbar.LENGTH_LONG).show();
                    new IrsaliyeKalemleri().execute();
                    txtbarkod.setText("");
                    txtbarkod.requestFocus();
                    txtmiktar.setText("1");

                }  else if (kodu.equals("Stok Bulunamadı")) {
                    pd.dismiss();
                    SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
                    txtbarkod.setText("");
                    txtbarkod.requestFocus();

                } else if(kodu.equals("Yanlis")){
                    pd.dismiss();
                    SnackBar.make(coordinatorLayout, getString(R.string.yanlisurun),Snackbar.LENGTH_LONG).show();
                    txtbarkod.setText("");
                    txtbarkod.requestFocus();
                }
                else {
                    pd.dismiss();
                    Log.d("HATAMALZEMETESLİM", kodu.toString());
                    SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_LONG).show();
                    txtbarkod.setText("");
                    txtbarkod.requestFocus();
                }
            } catch (final Exception e) {
                Log.e("MALTESLIMHATASI",""+e.toString());
                pd.dismiss();

            }
        }
    }

    /**
     * Each run builds a new list. A failure keeps the rows already shown and tells the user.
     */
    class IrsaliyeKalemleri extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows are collected in a local list and published to teslim_edilenler only after the
            // whole response is read, so a half-read response never reaches the adapter.
            ArrayList<TalepYonetimiModel> oList = new ArrayList<>();
            TalepYonetimiModel liste = new TalepYonetimiModel();
            SoapObject request = null;
            String SOAP_ACTION="http://service.crmprogrami.com/"+"MalTeslimKontrol";
            String METHOD_NAME="MalTeslimKontrol";
            String URL=NAMESPACE+"mservice.asmx";
            request=new SoapObject("http://service.crmprogrami.com/",METHOD_NAME);
            request.addProperty("fisno",fisnumarasi);
            request.addProperty("fisturu",fisturu);
            request.addProperty("firmakodu",lisans);

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet selects the encoding .NET asmx services expect; implicitTypes leaves type
            // attributes off the written parameters.
            envelope.dotNet=true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE aht =new HttpTransportSE(URL);
            try {
                aht.call(SOAP_ACTION, envelope);
                SoapObject result = (SoapObject) envelope.getResponse();

                // Each complex child of the response is one line; simple children are skipped.
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    final Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        final SoapObject soapObject1 = (SoapObject) property;
                        sayi = Integer.parseInt(soapObject1.getProperty("Sayi").toString());
                        TalepYonetimiModel item = new TalepYonetimiModel();
                        item.setRefno(Integer.parseInt(soapObject1.getProperty("Refno").toString()));
                        item.setStokkod(soapObject1.getProperty("Stokkod").toString());
                        // An empty element comes back as the text anyType{}, so it is turned into
                        // an empty name.
                        if (soapObject1.getProperty("Stokadi").toString().equals("anyType{}")){
                            item.setStokadi("");
                        }else {
                            item.setStokadi(soapObject1.getProperty("Stokadi").toString());
                        }
                        // Miktar decides the row's state: empty or 0 shows OK with the approved
                        // image, and any other value is shown as is with the other image. For
                        // example Miktar 3 shows 3, and Miktar 0 shows OK.
                        if (soapObject1.getProperty("Miktar").toString().equals("anyType{}")){
                            item.setCounter("OK");
                            item.setResim(ContextCompat.getDrawable(context, R.drawable.onaylandi));

                        } else if(soapObject1.getProperty("Miktar").toString().equals("0")){
                            item.setCounter("OK");
                            item.setResim(ContextCompat.getDrawable(context, R.drawable.onaylandi));

                        }else {
                            item.setCounter(soapObject1.getProperty("Miktar").toString());
                            item.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
                        }
                        oList.add(item);
                    }
                }


            } catch (Exception e) {
                Log.d("HATAAAAAAAAAAAAAA",e.toString());
                hata = true;
                return null;
            }
            teslim_edilenler = oList;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (hata) {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
                return;
            }
            // The row last visible before the reload becomes the top row afterwards; with rows 0
            // to 9 on screen, row 9 is shown at the top.
            int poz = lv1.getLastVisiblePosition();
            lv1.setAdapter(new TalepYonetimiAdapter(MalTeslim.this, teslim_edilenler));
            lv1.setSelectionFromTop(poz, 0);
        }
    }

    private class MalTeslimSil extends AsyncTask<String, String, String> {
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
            return MalTeslim.this.MalTeslimhsil();
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            // Compares the field set by MalTeslimhsil; only Silindi reloads the list.
            if(malteslimhsilsonuc.equals("Silindi")){
               SnackBar.make(coordinatorLayout,getString(R.string.silindi), Snackbar.LENGTH_SHORT).show();
                new IrsaliyeKalemleri().execute();
            }
            else{
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
            }
         }
    }

    /**
     * Sends the long-pressed row's stock code with the delete mode, document type, document number
     * and licence. Returns Silindi only when the first property of the response body reads
     * Silindi. Any other reply is logged and, like an exception, yields the empty string. The
     * result is also left in malteslimhsilsonuc.
     */
    public String MalTeslimhsil() {
                SoapObject request = null;

                try {
                    MarshalBase64 marshal = new MarshalBase64();
                    MarshalDouble md = new MarshalDouble();
                    String SOAP_ACTION = "http://service.crmprogrami.com/" + "MalTeslimhSil";
                    String METHOD_NAME = "MalTeslimhSil";
                    String URL = NAMESPACE + "mservice.asmx";


                request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
                request.addProperty("stokkod",stokkod);
                request.addProperty("fisturu",fisturu);
                request.addProperty("fisno",fisnumarasi);
                request.addProperty("sil",silmeyontemi);
                request.addProperty("firmakodu",lisans);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // Date and double marshallers are registered on the envelope before the request is
                // set on it.
                MarshalDate md2 = new MarshalDate();
                md2.register(envelope);
                MarshalDouble markDouble = new MarshalDouble();
                markDouble.register(envelope);
                envelope.setOutputSoapObject(request);

                //Web servisine bağlanma işlemleri
                HttpTransportSE aht = new HttpTransportSE(URL);
                aht.call(SOAP_ACTION, envelope);
                aht.debug = true;
                // bodyIn is read instead of getResponse, so property 0 is the first child of the
                // response body.
                SoapObject response = (SoapObject) envelope.bodyIn;
                    if (response.getProperty(0).toString().equals("Silindi")) {
                        malteslimhsilsonuc = "Silindi";
                    } else {
                        Log.d("HATAMALTESLIMSIL",response.getProperty(0).toString());
                        malteslimhsilsonuc = "";
                    }
                } catch (Exception e) {
                    malteslimhsilsonuc = "";
                }
                return malteslimhsilsonuc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Barkod okuma işleminden sonra dönen değer
        if (requestCode == 0) {
            if(resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanner returns a Barcode parcel under the barcode key; its displayValue
                    // replaces whatever was typed.
                    Barcode barcode = data.getParcelableExtra("barcode");
                    txtbarkod.setText(barcode.displayValue);
                    txtmiktar.setError(null);
                    final String miktar = txtmiktar.getText().toString().trim();
                    // Same quantity check as the Enter path, but without kontrol, since a scan
                    // result arrives only once.
                    if (TextUtils.isEmpty(miktar)) {
                        txtmiktar.setError(getString(R.string.error_field_required));
                        txtmiktar.requestFocus();
                    } else {
                        new MalTeslimKaydiYap().execute();

                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed(){
        // Back goes to MalTeslimSorgu with the document type instead of returning through the back
        // stack, and this screen is finished.
        Intent i = new Intent(MalTeslim.this, MalTeslimSorgu.class);
        i.putExtra("fisturu",fisturu);
        startActivity(i);
        finish();
    }

    /**
     * Sends the typed barcode and quantity with the document fields, the user from preferences as
     * teslimeden, and the licence. The first property of the response body becomes kodu. An empty
     * property or any exception leaves kodu empty, which MalTeslimKaydiYap shows as a failed save.
     */
    public String MalTeslimKaydi() {
        SoapObject request = null;

        try {

            String SOAP_ACTION = "http://service.crmprogrami.com/" + "MalTeslimKaydi";
            String METHOD_NAME = "MalTeslimKaydi";
            String URL = NAMESPACE + "mservice.asmx";

            request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
            request.addProperty("kodu",txtkodu.getText().toString());
            request.addProperty("malteslimfistipi",malteslimfistipi);
            request.addProperty("miktar",txtmiktar.getText().toString());
            request.addProperty("teslimeden",kullaniciadi);
            request.addProperty("aciklama",txtaciklama.getText().toString());
            request.addProperty("fisno",fisnumarasi);
            request.addProperty("fisturu",fisturu);
            request.addProperty("stbarkod",txtbarkod.getText().toString());
            request.addProperty("firmakodu",lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            //Web servisine bağlanma işlemleri
            HttpTransportSE aht = new HttpTransportSE(URL);
            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;

            envelope.getResponse();
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response.getProperty(0).toString().length()>0){
                kodu = response.getProperty(0).toString();
                Log.d("KODU",response.getProperty(0).toString());
            }else{
                kodu ="";
            }

        }  catch (Exception e) {
            Log.d("MALTESLIMKAYDI",e.toString());
            kodu ="";
        }


        return kodu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    protected void onDestroy() {
        // Closing a showing dialog before the activity goes keeps its window from leaking.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
