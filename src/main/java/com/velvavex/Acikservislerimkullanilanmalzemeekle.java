/*
 * Collects one stock line (code, quantity, unit, price, up to three percentage discounts, currency
 * and rate, depot, special code) for the record named by the afis extra and sends it to a SOAP web
 * service. Picker screens started for result fill most fields, and text watchers call Hesapla to
 * recompute the amount, net amount and rate-converted totals as quantity, price or discounts
 * change. Saving is a chain: onClick checks the stock code and quantity and starts DepoKodKontrol,
 * which runs DepoKodVarmi off the main thread. Only if that leaves depokodcount at 1 and a depot
 * code is filled does StokharArzKaydet run Kaydet behind a progress dialog. Results pass through
 * fields such as kurbilgisi, kdv, depokodcount and sonuc rather than through return values.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Acikservislerimkullanilanmalzemeekle extends AnaMenu implements View.OnClickListener {
    /**
     * Request values that Kaydet copies from the form just before sending. kdv is set only by the
     * stock picker result, and sonuc holds "1" or "0" after each Kaydet call.
     */
    String lisans,NAMESPACE,stokadi,kstokkod,kmiktar,kbirim,kfiyat,ktutar,kisk1,kisk2,kisk3,knettutar,kdovkod,kdovkur,ktutartl,kkdv,kdepokod,kozelkod,sonuc,kdv,afis;
    /**
     * Working numbers for Hesapla. kurbilgisi stays null until a stock or currency result supplies
     * a rate, and while it is null Hesapla stops before it fills the converted fields.
     */
    Float miktar,fiyat,tutar,iskonto1,iskonto2,iskonto3,tutartl,nettutar,kurbilgisi;
    Button kmbutton_stokekle;
    EditText kmstokkod,kmstokadi,kmstokmiktar,kmstokbirim,kmstokfiyat,kmstoktutar,kmisk1,kmisk2,kmisk3,kmstokpcinsi,kmstokdovkur,kmnettutar,kmstoktutartl,kmstokdepokod,kmstokozelkod;
    SharedPreferences preferences;
    /**
     * depokodcount is written by DepoKodVarmi on the background thread and read in
     * DepoKodKontrol.onPostExecute, which checks this field and not the task's return value.
     */
    Integer depokodcount,refno;
    ProgressDialog pd;  Context context;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kullanilanmalzemeekle);

        context=Acikservislerimkullanilanmalzemeekle.this;
        setTitle(getString(R.string.kullanilanmalzemeler));

        Bundle extras= new Bundle();
        extras = getIntent().getExtras();
        // toString is called on the extra, so the starting intent must carry afis. Kaydet sends it
        // with the request, and both the success path and onBackPressed hand it back to the list
        // screen.
        afis=extras.get("afis").toString();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        // Kontroller has to run before any listener is attached, because it binds every EditText
        // used below.
        Kontroller();

        // A long press starts a fresh stock search. It clears the fields the picker will refill
        // and passes the typed code as the search text. Returning true consumes the press, so the
        // default long-press behaviour does not also run.
        kmstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                kmstokadi.setText("");
                kmstokmiktar.setText("");
                kmstokbirim.setText("");
                kmstokfiyat.setText("");
                kmstoktutar.setText("");
                kmisk1.setText("");
                kmisk2.setText("");
                kmisk3.setText("");
                kmstokpcinsi.setText("");
                kmstokdovkur.setText("");
                kmstoktutartl.setText("");
                kmnettutar.setText("");
                kmstokdepokod.setText("");

                Intent i=new Intent(Acikservislerimkullanilanmalzemeekle.this,ServisBulunanStoklar.class);
                i.putExtra("stokkod",kmstokkod.getText().toString());
                startActivityForResult(i,1);
                return true;
            }
        });


        // The currency picker uses request code 2. Its result sets both the label and the rate,
        // and it recomputes totals.
        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent i=new Intent(Acikservislerimkullanilanmalzemeekle.this,DovizKurlariListesi.class);
                i.putExtra("lisans",lisans);
                startActivityForResult(i,2);
                return true;
            }
        });

        // The depot picker uses request code 3. This check matters when saving, because
        // DepoKodKontrol refuses to save while the depot code is empty.
        kmstokdepokod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent i=new Intent(Acikservislerimkullanilanmalzemeekle.this,IlgiliDepoListesi.class);
                i.putExtra("lisans",lisans);
                startActivityForResult(i,3);
                return true;
            }
        });

        // The special-code picker uses request code 4. The field is cleared first, so a cancelled
        // pick leaves it empty.
        kmstokozelkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    kmstokozelkod.requestFocus();
                    kmstokozelkod.setText("");
                    Intent i= new Intent(Acikservislerimkullanilanmalzemeekle.this,OkodListesi.class);
                    i.putExtra("falan","STHAR");
                    i.putExtra("aktivite","com.velvavex.Acikservislerimkullanilanmalzemeekle");
                    i.putExtra("activityadi",getString(R.string.servisozelkod1));
                    startActivityForResult(i,4);
                }catch (Exception e){
                    Log.d("HATA",e.toString());
                }
                return true;
            }
        });



        // Quantity and price both have to be present before an amount can be computed. Otherwise
        // both amount fields are blanked so no stale total remains.
        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstokmiktar.getText().toString().length()>0 &&  kmstokfiyat.getText().toString().length()>0){
                    Hesapla();
                } else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });
        // The discount watchers recompute only when an amount already exists. An empty amount
        // means quantity or price is missing, so there is nothing to discount.
        kmisk1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                } else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });
        kmisk2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                } else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });
        kmisk3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                } else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });
        kmstokfiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstokmiktar.getText().toString().length()>0 &&  kmstokfiyat.getText().toString().length()>0){
                    Hesapla();
                } else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }

            }
        });


    }

    /**
     * Computes the amount, applies the three discounts one after another, then converts with
     * kurbilgisi. The discounts compound: with an amount of 100 and discounts of 10, 10 and 10,
     * the result is 90, then 81, then 72.9. The converted gross uses the unrounded quantity ×
     * price, while the net uses the discounted amount. Example: quantity 2, price 10, rate 30
     * gives a gross of 600. With a 10% first discount the net is 18 × 30 = 540.
     */
    public void Hesapla(){
        try{

        // The amount is rounded to two decimals, written to the field and read back below, so the
        // discounts below apply to the rounded amount. Example: 3 × 2.555 = 7.665 gives "7.67",
        // and 7.67 is what gets discounted.
        miktar=Float.valueOf(kmstokmiktar.getText().toString().replace(",","."));
        fiyat=Float.valueOf(kmstokfiyat.getText().toString().replace(",","."));
        tutar=(miktar*fiyat);
        // String.format follows the device locale and may use a comma as the decimal mark.
        // Swapping it for a dot keeps the text parseable by the Float.valueOf below and by new Double
        // in Kaydet.
        kmstoktutar.setText(String.format("%.2f", tutar).toString().replace(",","."));


        tutar=Float.valueOf(kmstoktutar.getText().toString().replace(",","."));
        // An empty discount field counts as 0%, so it leaves the amount unchanged.
        if(kmisk1.getText().toString().length()>0){
            iskonto1=Float.valueOf(kmisk1.getText().toString().replace(",","."));
        }else {
            iskonto1=Float.valueOf("0");
        }
        if(kmisk2.getText().toString().length()>0){
            iskonto2=Float.valueOf(kmisk2.getText().toString().replace(",","."));
        }else {
            iskonto2=Float.valueOf("0");
        }
        if(kmisk3.getText().toString().length()>0){
            iskonto3=Float.valueOf(kmisk3.getText().toString().replace(",","."));
        }else {
            iskonto3=Float.valueOf("0");
        }

        tutar=tutar-((tutar*iskonto1)/100);
        tutar=tutar-((tutar*iskonto2)/100);
        tutar=tutar-((tutar*iskonto3)/100);
        // Without a rate, the amount field has already been updated, but the converted gross and
        // net keep their previous text.
        if(kurbilgisi==null){
            return;
        }
        tutartl=(miktar*fiyat)*kurbilgisi;
        nettutar=tutar*kurbilgisi;
        kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",","."));
        kmnettutar.setText(String.format("%.2f",nettutar).toString().replace(",","."));
        }catch (NumberFormatException e){
            kmstoktutartl.setText("");
            kmnettutar.setText("");
        }
    }

    /**
     * Binds every view this screen uses. kmstokpcinsi is bound to the kmstokdovkod view and holds
     * the currency label that Kaydet matches. The activity itself handles clicks on the save
     * button.
     */
    private void Kontroller(){
        kmbutton_stokekle = (Button) findViewById(R.id.kmbutton_stokekle);
        kmstokkod=(EditText) findViewById(R.id.kmstokkod);
        kmstokadi=(EditText) findViewById(R.id.kmstokadi);
        kmstokmiktar=(EditText) findViewById(R.id.kmstokmiktar);
        kmstokmiktar.setFilters(new InputFilter[]{new MaxMinValues("1", "1000000")});
        kmstokbirim=(EditText) findViewById(R.id.kmstokbirim);
        kmstokfiyat=(EditText) findViewById(R.id.kmstokfiyat);
        kmstoktutar=(EditText) findViewById(R.id.kmstoktutar);
        kmisk1=(EditText) findViewById(R.id.edittext_satisk1);
        kmisk2=(EditText) findViewById(R.id.edittext_satisk2);
        kmisk3=(EditText) findViewById(R.id.edittext_satisk3);
        kmstokpcinsi=(EditText) findViewById(R.id.kmstokdovkod);
        kmstokdovkur=(EditText) findViewById(R.id.kmstokdovkur);
        kmnettutar=(EditText) findViewById(R.id.kmstoknettutartl);
        kmstoktutartl=(EditText) findViewById(R.id.kmstoktutartl);
        kmstokdepokod=(EditText) findViewById(R.id.kmstokdepokod);
        kmstokozelkod=(EditText) findViewById(R.id.kmstokozelkod);
        kmstokozelkod.setVisibility(View.VISIBLE);
        kmbutton_stokekle.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Sends the firmakodu to the BaglantiTest operation and reduces the reply to 1 or 0. A first
     * property of exactly "1" gives 1. Any other reply, or any exception such as a network or cast
     * failure, gives 0. This is a blocking network call, so it runs only from
     * DepoKodKontrol.doInBackground.
     */
    public int DepoKodVarmi(){
        try {
            String SOAP_ACTION = "http://service.crmprogrami.com/" + "BaglantiTest";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "BaglantiTest";
            SoapObject Request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, envelope);
            transport.debug=true;
            envelope.getResponse();
            SoapObject response = (SoapObject) envelope.bodyIn;
            Log.d("BAGLANTITESTI",response.getProperty(0).toString());
            // The reply is compared as text, so "1" is the only value that lets saving continue.
            if (response.getProperty(0).toString().equals("1")){
                depokodcount=Integer.parseInt(response.getProperty(0).toString());
            }else{
                depokodcount=0;
            }


        } catch (Exception ex) {
            depokodcount=0;
            ex.printStackTrace();
        }
        return depokodcount;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first empty field, so only one error is shown
        // and focused at a time. Earlier errors are cleared first so a corrected field no longer
        // shows its error.
        if (v.getId() == R.id.kmbutton_stokekle) {
            kmstokkod.setError(null);
            kmstokmiktar.setError(null);
            String kmstokmiktarstring = kmstokmiktar.getText().toString().trim();
            if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
                kmstokkod.setError(getString(R.string.error_field_required));
                kmstokkod.requestFocus();
            } else  if (TextUtils.isEmpty(kmstokmiktarstring)) {
                kmstokmiktar.setError(getString(R.string.error_field_required));
                kmstokmiktar.requestFocus();
            } else{
                // AsyncTask.execute must be called on the main thread, and runOnUiThread runs it
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DepoKodKontrol().execute();
                    }
                });

            }

        }
    }

    private class DepoKodKontrol extends AsyncTask<Integer,Integer,Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            return DepoKodVarmi();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // When depokodcount is not 1, nothing happens: no save and no message. When it is 1,
            // the depot code becomes required before the save task starts.
            if (depokodcount==1){
                kmstokdepokod.setError(null);

                String depokodstring = kmstokdepokod.getText().toString().trim();
                if (TextUtils.isEmpty(depokodstring)) {
                    kmstokdepokod.setError(getString(R.string.error_field_required));
                    kmstokdepokod.requestFocus();
                } else{
                    new StokharArzKaydet().execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }
    /**
     * Runs Kaydet off the main thread behind a progress dialog that cannot be cancelled.
     * onPostExecute then reads the shared sonuc field to choose between the success path and an
     * error message.
     */
    private class StokharArzKaydet extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is stored in the pd field so onDestroy can dismiss it if the activity is
            // destroyed while the save is still running.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Kaydet();
        }
        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // Kaydet sets sonuc on every path, including its catch, so sonuc is not null here.
            if (sonuc.equals("1")){
                // Stock code, depot and special code are not cleared. The screen then finishes and
                // reopens the list for the same afis.
                kmstokadi.setText("");
                kmstokmiktar.setText("");
                kmstokbirim.setText("");
                kmstokfiyat.setText("");
                kmstoktutar.setText("");
                kmisk1.setText("");
                kmisk2.setText("");
                kmisk3.setText("");
                kmstokpcinsi.setText("");
                kmstokdovkur.setText("");
                kmstoktutartl.setText("");
                kmnettutar.setText("");
                SnackBar.make(coordinatorLayout, getString(R.string.kullanilanmalzkaydedildi), Snackbar.LENGTH_LONG).show();
                Intent i=new Intent(Acikservislerimkullanilanmalzemeekle.this,AcikServislerimKullanilanMalzemeListesi.class);
                i.putExtra("afis",afis);
                startActivity(i);
                finish();
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads the form into the k-prefixed fields, builds a KullanilanMalzemeEkle request and calls
     * it synchronously. sonuc becomes "1" only if the first reply property is exactly "Stok
     * Eklendi". It becomes "0" for any other reply, or for any exception while parsing values,
     * building the request or calling the service. It reads EditText contents from whichever
     * thread calls it.
     */
    public String Kaydet() {
        try{
            MarshalBase64 marshal = new MarshalBase64();
            MarshalDouble md= new MarshalDouble();
            kstokkod=kmstokkod.getText().toString();
            kmiktar=kmstokmiktar.getText().toString();
            kbirim=kmstokbirim.getText().toString();
            kfiyat=kmstokfiyat.getText().toString();
            ktutar=kmstoktutar.getText().toString();

            // An empty discount is sent as 0, the same default Hesapla uses.
            if(kmisk1.getText().toString().length()>0){
                kisk1=kmisk1.getText().toString();
            } else {
                kisk1="0";
            }
            if(kmisk2.getText().toString().length()>0){
                kisk2=kmisk2.getText().toString();
            } else {
                kisk2="0";
            }
            if(kmisk3.getText().toString().length()>0){
                kisk3=kmisk3.getText().toString();
            } else {
                kisk3="0";
            }
            knettutar=kmnettutar.getText().toString();
            // This maps the displayed currency label to a one-letter code. If no label matches,
            // kdovkod keeps its previous value. While it is still null, kdovkod.toString() below
            // throws, and the catch reports failure.
            if (kmstokpcinsi.getText().toString().equals("₺ - "+getString(R.string.turklirasi))) { kdovkod = "L"; }
            if (kmstokpcinsi.getText().toString().equals("€ - "+getString(R.string.euro))) { kdovkod = "E"; }
            if (kmstokpcinsi.getText().toString().equals("$ - "+getString(R.string.dolar))) { kdovkod = "D"; }
            if (kmstokpcinsi.getText().toString().equals("£ - "+getString(R.string.sterlin))) { kdovkod = "S"; }
            kdovkur=kmstokdovkur.getText().toString();
            ktutartl=kmstoktutartl.getText().toString();
            // kdv comes only from the stock picker result. Before a stock is picked it is null,
            // this line throws, and the catch makes sonuc "0".
            kkdv=kdv.toString();
            kdepokod=kmstokdepokod.getText().toString();
            kozelkod=kmstokozelkod.getText().toString();

            String SOAP_ACTION = "http://service.crmprogrami.com/" + "KullanilanMalzemeEkle";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "KullanilanMalzemeEkle";
            SoapObject Request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
            Request.addProperty("afis", afis);
            Request.addProperty("stokkod", kstokkod.toString());
            Request.addProperty("miktar", kmiktar.toString());
            Request.addProperty("birim", kbirim.toString());
            // Empty or non-numeric text makes new Double throw. The catch turns that into sonuc
            // "0", so the user sees the generic error snackbar. A typed decimal comma is accepted.
            Request.addProperty("fiyat", new Double(kfiyat.toString().replace(",", ".")));
            // Unlike price and discounts, the amount, rate, converted gross and net are parsed
            // without replacing commas. They rely on Hesapla and onActivityResult having already
            // written them with a dot.
            Request.addProperty("tutar", new Double(ktutar.toString()));
            Request.addProperty("iskonto1", new Double(kisk1.toString().replace(",", ".")));
            Request.addProperty("iskonto2", new Double(kisk2.toString().replace(",", ".")));
            Request.addProperty("iskonto3", new Double(kisk3.toString().replace(",", ".")));
            Request.addProperty("dovkod", kdovkod.toString());
            Request.addProperty("dovkur", new Double(kdovkur.toString()));
            Request.addProperty("tutartl",new Double(ktutartl.toString()));
            Request.addProperty("nettutar",new Double(knettutar.toString()));
            Request.addProperty("kdv", kkdv.toString());
            Request.addProperty("depokod", kdepokod.toString());
            Request.addProperty("ozelkod", kozelkod.toString());
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Both marshals are registered on the envelope before the request is attached and
            // sent.
            new MarshalDate().register(envelope);
            md.register(envelope);
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, envelope);
            transport.debug=true;
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response.getProperty(0).toString().equals("Stok Eklendi")){
                sonuc = "1";}else {sonuc = "0"; Log.d("HATASTOKHARARZ",response.getProperty(0).toString());}
        }catch (Exception ex)
        {sonuc = "0"; ex.printStackTrace();}
        return sonuc;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stock pick. This fills the stock fields, resets all three discounts to "0", stores kdv
        // and parses the rate into kurbilgisi. Each setText on a watched field can trigger Hesapla
        // while these lines run. A null extra makes the chained toString and replace calls throw.
        if(requestCode == 1 && data!=null)
        {
            String kstokkod=data.getStringExtra("STOK_KODU");
            String kstokadi=data.getStringExtra("STOK_ADI");
            String kstokbirimi=data.getStringExtra("BIRIM");
            String kstokfiyati=data.getStringExtra("SATFIYAT");
            String kstokpbinsi=data.getStringExtra("SATPCNS");
            String kstokdovkur=data.getStringExtra("KUR");
            String kstokdepokod=data.getStringExtra("DEPOKOD");
            kdv=data.getStringExtra("KDV");
            String kdovkur1=kstokdovkur.replace(",",".");

            kmstokkod.setText(kstokkod);
            kmstokadi.setText(kstokadi);
            kmstokbirim.setText(kstokbirimi.toString());
            kmstokfiyat.setText(kstokfiyati.toString().replace(",","."));
            kmisk1.setText("0");
            kmisk2.setText("0");
            kmisk3.setText("0");
            kmstokpcinsi.setText(kstokpbinsi.toString().replace(",","."));
            kmstokdovkur.setText(kdovkur1.toString());
            // The rate is stored with a dot so that Float.parseFloat accepts a value sent with a
            // decimal comma, for example "32,5" becomes 32.5.
            kurbilgisi=Float.parseFloat(kdovkur1.toString());
            kmstokdepokod.setText(kstokdepokod);
        }
        // Currency pick. kurbilgisi has to be set before Hesapla runs here, otherwise the
        // converted fields would use the old rate or be skipped.
        if(requestCode == 2 && data!=null)
        {
            String dovizadi=data.getStringExtra("DOVKODADI");
            String dovkur1=data.getStringExtra("KUR").replace(",",".");
            kmstokpcinsi.setText(dovizadi.toString());
            kmstokdovkur.setText(dovkur1.toString());
            kurbilgisi=Float.parseFloat(dovkur1.toString());
            if(kmstokmiktar.getText().toString().length()>0 &&  kmstokfiyat.getText().toString().length()>0){
                Hesapla();
            } else{
                kmstoktutar.setText("");
                kmstoktutartl.setText("");
            }

        }
        // Depot pick. This only fills the field that DepoKodKontrol requires before it saves.
        if(requestCode == 3 && data!=null)
        {
            String depokod=data.getStringExtra("DEPO_KODU");

            kmstokdepokod.setText(depokod);
        }
        // Special-code pick. The value comes back under the same "STHAR" key that was sent as the
        // falan extra.
        if(requestCode == 4 && data!=null)
        {
            String activityden=data.getStringExtra("STHAR");
            kmstokozelkod.setText(activityden);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i=new Intent(Acikservislerimkullanilanmalzemeekle.this,AcikServislerimKullanilanMalzemeListesi.class);
        i.putExtra("afis",afis);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked-window error if the activity is destroyed mid-save.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
