/*
 * Screen that edits one used-material line of a service record and sends the change to a SOAP web
 * service. onCreate reads the line's values from the launching intent's extras, fills the form,
 * and wires up long-click pickers and text watchers. The pickers report back through
 * onActivityResult with request codes 1 to 4, and the watchers call Hesapla to recompute the
 * totals. Pressing the save button checks the stock code and quantity, then StokharArzGuncelle
 * shows a progress dialog and runs Guncelle off the UI thread. Guncelle and the task share the
 * outcome through the sonuc field; on success the screen goes back to the material list, passing
 * the afis extra along.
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

/**
 * Inherits from AnaMenu and handles its own save button through onClick.
 */
public class Acikservislerimkullanilanmalzemeguncelle extends AnaMenu implements View.OnClickListener{

    /**
     * Form fields bound in Kontroller. kmstokpcinsi shows a currency label made of a symbol and a
     * name rather than the one-letter code; Guncelle turns that label back into the code.
     */
    EditText kmstokkod, kmnettutar, kmisk1, kmisk2, kmisk3, kmstokozelkod, kmstoktutartl, kmstokdepokod, kmstokdovkur, kmstokpcinsi, kmstoktutar, kmstokfiyat, kmstokbirim, kmstokmiktar, kmstokadi;
    Button kmbutton_stokekle;
    /**
     * sonuc is set to "1" or "0" by Guncelle and read by onPostExecute. NAMESPACE is the base
     * address that mservice.asmx is appended to, and lisans is sent as firmakodu.
     */
    String sonuc, lisans, NAMESPACE, stokdepokod, kdepokod, stokozelkod, kozelkod, stokiskonto, stokiskonto2, stokiskonto3, stoknettutar;
    String stokkodu, stokadi, stokmiktar, stokbirim, stokfiyat, stoktutar, stokdovkod, stokdovkur, stoktutartl;
    String kstokkod, kmiktar, kbirim, kfiyat, ktutar, kisk1, kisk2, kisk3, kdovkod, kdovkur, ktutartl, knettutar;
    String kkdv, kdv;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    Context context;
    /**
     * Working numbers for Hesapla. kurbilgisi is the exchange rate; it starts from the extras and
     * is replaced by the stock and currency pickers.
     */
    Float miktar, fiyat, tutar, kurbilgisi, tutartl, nettutar, iskonto1, iskonto2, iskonto3;
    /**
     * Handed back unchanged to AcikServislerimKullanilanMalzemeListesi whenever this screen is
     * left.
     */
    String afis;
    /**
     * Identifies the line being updated; Bundle.getInt yields 0 if the extra is absent.
     */
    Integer refno;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kullanilanmalzemeekle);

        context = this;
        this.setTitle(getString(R.string.kullanilanmalzemeguncelle));
        // Both preference values default to an empty string when unset.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans","");

        // Every key read below must be present: getString returns null for a missing key, and the
        // following toString call then throws, which ends onCreate.
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        afis = extras.get("afis").toString();
        stokkodu = extras.getString("stokkodu").toString();
        stokadi = extras.getString("stokadi").toString();
        stokmiktar = extras.getString("stokmiktar").toString();
        // Numeric extras may use a comma as the decimal separator, so it is replaced before
        // parsing; for example "12,5" becomes 12.5.
        stokmiktar = stokmiktar.replace(",",".");
        miktar = Float.valueOf(stokmiktar.toString());
        stokbirim = extras.getString("birim").toString();
        stokfiyat = extras.getString("fiyat").toString();
        stokfiyat = stokfiyat.replace(",",".");
        fiyat = Float.valueOf(stokfiyat.toString());
        stoktutar = extras.getString("tutar").toString();
        stoktutar = stoktutar.replace(",",".");
        tutar = Float.valueOf(stoktutar.toString());
        stokdovkod = extras.getString("dovkod").toString();
        stokdovkur = extras.getString("dovkur").toString();
        stokdovkur = stokdovkur.replace(",",".");
        kurbilgisi = Float.valueOf(stokdovkur.toString());
        stoktutartl = extras.getString("tutartl").toString();
        stoktutartl = stoktutartl.replace(",",".");
        tutartl = Float.valueOf(stoktutartl.toString());
        // The VAT value is kept as text and sent as is; picking another stock (request 1) replaces
        // it.
        kdv = extras.getString("kdv").toString();

        stokdepokod = extras.getString("depokod").toString();
        stokozelkod = extras.getString("ozelkod").toString();
        stokiskonto = extras.getString("iskonto1").toString();
        stokiskonto2 = extras.getString("iskonto2").toString();
        stokiskonto3 = extras.getString("iskonto3").toString();
        stoknettutar = extras.getString("nettutar").toString();

        refno = extras.getInt("refno");

        // Must run before the setText calls below, because it binds the EditText fields they use.
        Kontroller();

        kmstokkod.setText(stokkodu.toString());
        kmstokadi.setText(stokadi.toString());
        kmstokmiktar.setText(stokmiktar.toString());
        kmstokbirim.setText(stokbirim.toString());
        kmstokfiyat.setText(stokfiyat.toString());
        kmstoktutar.setText(stoktutar.toString());
        // Maps the one-letter currency code to the label the form shows. A code other than these
        // four leaves the field as the layout set it.
        if(stokdovkod.toString().equals("L")){
            kmstokpcinsi.setText("₺" + " - " + getString(R.string.turklirasi));
        }
        if(stokdovkod.toString().equals("E")){
            kmstokpcinsi.setText("€" + " - " + getString(R.string.euro));
        }
        if(stokdovkod.toString().equals("D")){
            kmstokpcinsi.setText("$" + " - " + getString(R.string.dolar));
        }
        if(stokdovkod.toString().equals("S")){
            kmstokpcinsi.setText("£" + " - " + getString(R.string.sterlin));
        }
        // Shows the parsed rate, so an extra of "30,5" appears as "30.5".
        kmstokdovkur.setText(kurbilgisi.toString());
        kmstoktutartl.setText(stoktutartl.toString());
        kmstokdepokod.setText(stokdepokod.toString());
        kmstokozelkod.setText(stokozelkod.toString());
        kmisk1.setText(stokiskonto.toString());
        kmisk2.setText(stokiskonto2.toString());
        kmisk3.setText(stokiskonto3.toString());
        kmnettutar.setText(stoknettutar.toString());


        // A long press on the stock code clears the dependent fields and opens the stock search,
        // passing the code currently typed; the choice comes back as request 1. Returning true
        // consumes the long press.
        kmstokkod.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {

                kmstokadi.setText("");
                kmstokmiktar.setText("");
                kmstokbirim.setText("");
                kmstokfiyat.setText("");
                kmstoktutar.setText("");
                kmstokpcinsi.setText("");
                kmstokdovkur.setText("");
                kmstoktutartl.setText("");
                kmstokdepokod.setText("");
                kmstokozelkod.setText("");
                kmisk1.setText("");
                kmisk2.setText("");
                kmisk3.setText("");
                kmnettutar.setText("");

                Intent intent = new Intent(Acikservislerimkullanilanmalzemeguncelle.this,ServisBulunanStoklar.class );
                intent.putExtra("stokkod", kmstokkod.getText().toString());
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 1);

                return true;
            }

        });

        // Opens the currency list; the chosen label and rate come back as request 2.
        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {


                Intent intent = new Intent(Acikservislerimkullanilanmalzemeguncelle.this,DovizKurlariListesi.class );
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent,2);
                return true;
            }

        });



        // Clears the depot code and opens the depot list; the chosen code comes back as request 3.
        kmstokdepokod.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {

                kmstokdepokod.requestFocus();
                kmstokdepokod.setText("");
                Intent intent = new Intent(Acikservislerimkullanilanmalzemeguncelle.this,IlgiliDepoListesi.class );
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent,3);
                return true;

            }



        });


        // Opens the special-code list with "STHAR" as the falan extra; the chosen value comes back
        // as request 4 under the same key.
        kmstokozelkod.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
                try {
                    kmstokozelkod.requestFocus();
                    kmstokozelkod.setText("");
                    Intent intent = new Intent(Acikservislerimkullanilanmalzemeguncelle.this,OkodListesi.class );
                    intent.putExtra("falan", "STHAR");
                    intent.putExtra("aktivite", "com.velvavex." + "Acikservislerimkullanilanmalzemeguncelle");
                    intent.putExtra("activityadi", getString(R.string.servisozelkod1));
                    startActivityForResult(intent,4);
                }catch (Exception e){
                    // Any failure while starting the list is only logged, and the long press is
                    // still consumed.
                    Log.d("HATA",e.toString());
                }
                return true;
            }

        });


        // The watchers are attached after the initial values are filled, so loading the form does
        // not recompute anything. From here on, each edit recomputes only while both quantity and
        // price hold text; otherwise the gross and rate-converted totals are cleared.
        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0){
                    Hesapla();
                }
                else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        // The discount watchers only need the gross total to be filled, because Hesapla rereads
        // quantity and price itself.
        kmisk1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                }
                else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                }
                else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        // Follows the same rule as the first two discount fields.
        kmisk3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                }
                else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        // Uses the same condition as the quantity watcher, so editing either field alone keeps the
        // totals in step.
        kmstokfiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0){
                    Hesapla();
                }
                else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

    }

    /**
     * Recomputes the gross total, the rate-converted total and the net total from the quantity,
     * price, three discount percentages and kurbilgisi, and writes each with two decimals. The
     * text watchers and the currency picker call it.
     */
    public void Hesapla() {

        try {
            // Text that is still being typed, such as "." alone, fails to parse; the totals are
            // then cleared and nothing else is computed.
            miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
            fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            kmstoktutar.setText("");
            kmstoktutartl.setText("");
            return;
        }
        tutar = miktar * fiyat;
        // Rounds the gross total to two decimals and reads it back, so the discounts work on the
        // amount shown. The replace turns a locale comma into a dot.
        kmstoktutar.setText(String.format("%.2f", tutar).toString().replace(",", "."));
        tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));
        try {
        if(kmisk1.getText().toString().length()>0) {
            iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", "."));
        }
        else{
            // An empty discount field counts as 0 percent.
            iskonto1 = Float.valueOf("0");
        }
        if(kmisk2.getText().toString().length()>0) {
            iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", "."));
        }
        else{
            iskonto2 = Float.valueOf("0");
        }
        if(kmisk3.getText().toString().length()>0) {
            iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", "."));
        }
        else{
            iskonto3 = Float.valueOf("0");
        }
        } catch (NumberFormatException e) {
            // A discount holding only "." or "-" while typing; the total stays so the discount
            // watchers recompute once it parses.
            kmstoktutartl.setText("");
            kmnettutar.setText("");
            return;
        }
        // Discounts are applied one after another on the remaining amount
        tutar = tutar - ((tutar * iskonto1) / 100);
        tutar = tutar - ((tutar * iskonto2) / 100);
        tutar = tutar - ((tutar * iskonto3) / 100);
        // The rate-converted total uses the undiscounted product, so in the example above it is 21
        // × 30 = 630.00.
        tutartl = miktar * fiyat;
        tutartl = tutartl * kurbilgisi;
        nettutar = tutar * kurbilgisi;
        kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",","."));
        kmnettutar.setText(String.format("%.2f", nettutar).toString().replace(",","."));

    }

    /**
     * Binds the views and registers this activity as the save button's click handler.
     */
    private void Kontroller() {

        kmbutton_stokekle = (Button) findViewById(R.id.kmbutton_stokekle);
        kmstokkod = (EditText) findViewById(R.id.kmstokkod);
        kmstokadi = (EditText) findViewById(R.id.kmstokadi);
        kmstokadi.requestFocus();
        kmstokmiktar = (EditText) findViewById(R.id.kmstokmiktar);
        // The quantity input is given a MaxMinValues filter with the bounds "1" and "1000000".
        kmstokmiktar.setFilters(new InputFilter[]{ new MaxMinValues("1", "1000000")});
        kmstokbirim = (EditText) findViewById(R.id.kmstokbirim);
        kmstokfiyat = (EditText) findViewById(R.id.kmstokfiyat);
        kmstoktutar = (EditText) findViewById(R.id.kmstoktutar);
        kmstokpcinsi = (EditText) findViewById(R.id.kmstokdovkod);
        kmstokdovkur = (EditText) findViewById(R.id.kmstokdovkur);
        kmstoktutartl = (EditText) findViewById(R.id.kmstoktutartl);
        kmstokdepokod = (EditText) findViewById(R.id.kmstokdepokod);
        kmisk1 = (EditText) findViewById(R.id.edittext_satisk1);
        kmisk2 = (EditText) findViewById(R.id.edittext_satisk2);
        kmisk3 = (EditText) findViewById(R.id.edittext_satisk3);
        kmnettutar = (EditText) findViewById(R.id.kmstoknettutartl);
        kmstokozelkod = (EditText) findViewById(R.id.kmstokozelkod);
        // The special-code field is made visible here whatever the layout sets.
        kmstokozelkod.setVisibility(View.VISIBLE);
        kmbutton_stokekle.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }


    /**
     * Only the save button is handled. The stock code is checked first, and the quantity is
     * checked only when the code is filled, so at most one field shows an error at a time.
     */
    public void onClick(View viewRaw) {
        switch (viewRaw.getId()) {

            case R.id.kmbutton_stokekle:

                kmstokkod.setError(null);
                kmstokmiktar.setError(null);
                String mkmiktar = kmstokmiktar.getText().toString().trim();

                if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
                    kmstokkod.setError(getString(R.string.error_field_required));
                    kmstokkod.requestFocus();
                }
                else{
                    if (TextUtils.isEmpty(mkmiktar)) {
                        kmstokmiktar.setError(getString(R.string.error_field_required));
                        kmstokmiktar.requestFocus();
                    }
                    else{
                        // Starts the AsyncTask on the UI thread, which AsyncTask.execute requires.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new StokharArzGuncelle().execute();
                            }
                        });
                    }
                }

                break;
        }
    }



    /**
     * Runs on the background thread from doInBackground. It reads the current form contents, sends
     * them as one KullanilanMalzemeGuncelle request, and stores the outcome in sonuc as well as
     * returning it: "1" for the success reply and "0" otherwise.
     */
    public String Guncelle() {
        try {

            MarshalBase64 marshal = new MarshalBase64();
            MarshalDouble md = new MarshalDouble();

            kstokkod = kmstokkod.getText().toString();
            kmiktar = kmstokmiktar.getText().toString();
            kbirim = kmstokbirim.getText().toString();
            kfiyat = kmstokfiyat.getText().toString();
            ktutar = kmstoktutar.getText().toString();
            kisk1 = kmisk1.getText().toString();
            kisk2 = kmisk2.getText().toString();
            kisk3 = kmisk3.getText().toString();
            knettutar = kmnettutar.getText().toString();


            // Turns the shown currency label back into its one-letter code. If no label matches,
            // kdovkod keeps the value it already had; while that value is null, the toString call
            // below throws and the catch yields "0".
            if (kmstokpcinsi.getText().toString().equals("₺" + " - " + getString(R.string.turklirasi))){
                kdovkod = "L";
            }
            if (kmstokpcinsi.getText().toString().equals("€" + " - " + getString(R.string.euro))){
                kdovkod = "E";
            }
            if (kmstokpcinsi.getText().toString().equals("$" + " - " + getString(R.string.dolar))){
                kdovkod = "D";
            }
            if (kmstokpcinsi.getText().toString().equals("£" + " - " + getString(R.string.sterlin))){
                kdovkod = "S";
            }


            kdovkur = kmstokdovkur.getText().toString();
            ktutartl = kmstoktutartl.getText().toString();
            kkdv = kdv.toString();
            kdepokod = kmstokdepokod.getText().toString();
            kozelkod = kmstokozelkod.getText().toString();


            String SOAP_ACTION = "http://service.vendor.example/" + "KullanilanMalzemeGuncelle";
            // The endpoint is the stored NAMESPACE preference followed by mservice.asmx.
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "KullanilanMalzemeGuncelle";
            String NAMESPACE1 = "http://service.vendor.example/";
            SoapObject Request = new SoapObject(NAMESPACE1, METHOD_NAME);
            // Prices and discounts are sent as Double, with a comma allowed. The totals and the
            // rate are parsed without replacing commas, because Hesapla and onActivityResult
            // always write them with dots; for example "21.00" becomes 21.0. An empty numeric
            // field makes new Double throw, which ends in "0".
            Request.addProperty("refno", refno);
            Request.addProperty("stokkod", kstokkod.toString());
            Request.addProperty("miktar", kmiktar.toString());
            Request.addProperty("birim", kbirim.toString());
            Request.addProperty("fiyat", new Double(kfiyat.toString().replace(",", ".")));
            Request.addProperty("tutar", new Double(ktutar.toString()));
            Request.addProperty("iskonto1", new Double(kisk1.toString().replace(",", ".")));
            Request.addProperty("iskonto2", new Double(kisk2.toString().replace(",", ".")));
            Request.addProperty("iskonto3", new Double(kisk3.toString().replace(",", ".")));
            Request.addProperty("dovkod", kdovkod.toString());
            Request.addProperty("dovkur", new Double(kdovkur.toString()));
            Request.addProperty("tutartl", new Double(ktutartl.toString()));
            Request.addProperty("nettutar", new Double(knettutar.toString()));
            Request.addProperty("kdv", kkdv.toString());
            Request.addProperty("depokod", kdepokod.toString());
            Request.addProperty("ozelkod", kozelkod.toString());
            Request.addProperty("firmakodu", lisans);

            // SoapEnvelope.VER11 is SOAP 1.1. The dotNet flag selects the serialization
            // style ksoap2 uses for .NET services.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            // Registering these marshals lets the envelope serialize Date and Double properties.
            new MarshalDate().register(soapEnvelope);
            new MarshalDouble().register(soapEnvelope);
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // A blocking network call, which is why Guncelle must not run on the UI thread.
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
            androidHttpTransport.debug = true;

            SoapObject response = (SoapObject) soapEnvelope.bodyIn;



            // Success is recognised only when the first response property equals this fixed text;
            // any other reply is logged and counts as failure.
            if (response.getProperty(0).toString().equals("Stok G\u00fcncellendi")) {
                sonuc = "1";
            } else {
                sonuc = "0";
                Log.d("STOKHARARZHATA",response.getProperty(0).toString());
            }
        } catch (Exception e) {
            sonuc = "0";
            Log.d("CATCHSTOKHARARZ",e.toString());
        }


        return sonuc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);

        if(requestCode == 1) {
            if(Data != null) {
                String skod = Data.getStringExtra("STOK_KODU");
                String sadi = Data.getStringExtra("STOK_ADI");
                String sbirim = Data.getStringExtra("BIRIM");
                String sfiyat = Data.getStringExtra("SATFIYAT");
                String spcins = Data.getStringExtra("SATPCNS");
                String skur = Data.getStringExtra("KUR");

                // The chosen stock's VAT replaces the value that came with the extras.
                kdv = Data.getStringExtra("KDV");
                skur = skur.replace(",",".");

                kmstokkod.setText(skod);
                kmstokadi.setText(sadi);
                kmstokbirim.setText(sbirim.toString());
                // Setting the price fires its watcher. The quantity was cleared by the long press,
                // so the totals stay cleared until a quantity is typed.
                kmstokfiyat.setText(sfiyat.toString().replace(",","."));
                // The discounts are reset to 0 for the newly chosen stock.
                kmisk1.setText("0");
                kmisk2.setText("0");
                kmisk3.setText("0");
                kmstokpcinsi.setText(spcins.toString().replace(",","."));
                kmstokdovkur.setText(skur.toString());
                // The rate is updated after the texts are set, so any recompute triggered above
                // would still use the old rate.
                kurbilgisi = Float.parseFloat(skur.toString());

            }
        }


        // Changing the rate fires no watcher, so the totals are recomputed here directly when
        // quantity and price are both present.
        if(requestCode == 2) {
            if(Data != null) {
                String dovkodi = Data.getStringExtra("DOVKODADI");
                String dovkur = Data.getStringExtra("KUR");
                dovkur = dovkur.replace(",",".");

                kmstokpcinsi.setText(dovkodi.toString());
                kmstokdovkur.setText(dovkur.toString());
                kurbilgisi = Float.parseFloat(dovkur.toString());
                if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0){
                    Hesapla();
                }
                else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }

            }
        }

        // Only the depot code field changes.
        if(requestCode == 3) {
            if(Data != null) {
                String deponumarasi = Data.getStringExtra("DEPO_KODU");

                kmstokdepokod.setText(deponumarasi);

            }
        }

        // Only the special-code field changes.
        if(requestCode == 4) {
            if(Data != null) {
                String ozelkod = Data.getStringExtra("STHAR");

                kmstokozelkod.setText(ozelkod);
            }
        }




    }



    /**
     * Wraps Guncelle: a blocking dialog before, the network call in the background, and the result
     * handling on the UI thread afterwards.
     */
    private class StokharArzGuncelle extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            return Guncelle();
        }

        @Override
        protected void onPostExecute(String unused) {
            pd.dismiss();

            // On success the form is cleared, a message is shown, and the material list is opened
            // with afis before this screen finishes.
            if(sonuc.equals("1")){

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
                kmstokozelkod.setText("");
                SnackBar.make(coordinatorLayout,getString( R.string.kullanilanmalzkaydedildi) , Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(Acikservislerimkullanilanmalzemeguncelle.this,AcikServislerimKullanilanMalzemeListesi.class);
                intent.putExtra("afis", afis);
                startActivity(intent);
                finish();
            }else{
                // On failure the form keeps its values, so the user can correct them and save
                // again.
                SnackBar.make(coordinatorLayout,getString( R.string.birhataolustu) , Snackbar.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Acikservislerimkullanilanmalzemeguncelle.this , AcikServislerimKullanilanMalzemeListesi.class);
        intent.putExtra("afis", afis);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
