/*
 * Shows one offer's details in a three-tab screen: the header fields, the line items, and the
 * totals. onCreate reads the offer number from the launching intent and the service base address
 * and keys from shared preferences, then starts two background tasks. DetayYazdirma calls
 * Yazdirma, which fills the string fields from the TeklifDetayi SOAP reply; its onPostExecute then
 * copies those fields into the views. TeklifKalemleri loads the line items into the list and
 * reloads a bigger page when the user scrolls to the end. Both tasks read views and preferences
 * that onCreate sets up first.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that extends AnaMenu; it is started with "fisno" and "activity" extras, and the back
 * button returns to the activity named by the second extra.
 */
public class TeklifKaydiOlanFirmalarTeklifDetayi extends AnaMenu {

    /**
     * Plain-string copies of the offer fields, written by Yazdirma on a background thread and read
     * by DetayYazdirma.onPostExecute. Any field the service sends as "anyType{}" is stored as "",
     * except kodu, which is stored as received. NAMESPACE, KNO, lisans and teklifyolu come from
     * shared preferences; fisno and activity come from the intent.
     */
    String fisno, kodu, firma, tarih, evrakno, hazirlayan, gorusulen, odemesekli, teklifkonu, gecertar, hazirlaya2, takipte, NAMESPACE, KNO, lisans, activity, teklifyolu, gentop, toptutar, isktutar , kdv1, kdv1top, kdv2, kdv2top, aratutar, rakipsat, revizyon, teslimedildi, tekkabul, kabultar, kabuleden, vazgecildi, aciklama;
    TabHost tabhost;
    ProgressDialog pd, pd2;
    SharedPreferences preferences;
    /**
     * Text views for the header and totals tabs, bound once in Kontroller.
     */
    EditText txtkodu, txtfirma, txttarih, txtevrakno, txthazirlayan, txtgorusulen, txtodemesekli, txtteklifkonu, txtgecertar, txthazirlaya2, txtkabultar, txtkabuleden, txtaciklama, txttoptutar, txtisktutar, txtaratutar, txtkdv1, txtkdv1top, txtkdv2, txtkdv2top, txtgentop;
    /**
     * Flag checkboxes; each one is checked only when its matching string field equals "E".
     */
    CheckBox swtakipte, swrakipsat, swrevizyon, swteslimedildi, swtekkabul, swvazgecildi;
    ListView lv1;
    /**
     * Paging state for the item list. son is the item count sent to the service and grows by 50 on
     * each reload. ilk grows with it. sayi holds the last "Sayi" value parsed from the items.
     */
    int ilk = 1;
    int son = 50;
    int sayi = 0;
    int siphno = 0;
    /**
     * Set to true once a reply holds fewer items than son asked for; after that, scrolling to the
     * end no longer starts another load.
     */
    Boolean loadingMore = false;
    Context context;
    /**
     * Last item list built by TeklifKalemleri; each run replaces the whole list, not only the new
     * page.
     */
    ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;

    /**
     * The order matters: views are bound and preferences and extras are read before either task
     * starts, because both tasks use these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teklifdetayi);
        context = this;
        // Binds the views before any task can write to them in onPostExecute.
        Kontroller();

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Empty-string defaults mean a missing preference gives a service address of just the file
        // name.
        NAMESPACE = (preferences.getString("NAMESPACE", ""));
        KNO = (preferences.getString("KNO", ""));
        lisans = (preferences.getString("lisans", ""));
        // teklifyolu only decides whether the print menu item is shown (see onCreateOptionsMenu).
        teklifyolu = (preferences.getString("teklifyolu", ""));

        setTitle(getString(R.string.teklifdetayi));

        tabhost = (TabHost) findViewById(R.id.tabhost);
        tabhost.setup();

        TabHost.TabSpec spec = tabhost.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.teklifdetayi));
        tabhost.addTab(spec);

        spec = tabhost.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getString(R.string.teklifkalemleri));
        tabhost.addTab(spec);

        spec = tabhost.newTabSpec("tag3");
        spec.setContent(R.id.tab3);
        spec.setIndicator(getString(R.string.tekliftutari));
        tabhost.addTab(spec);

        // Needs to run before the tasks, because both send fisno in their requests.
        Bundle_ile_alinanlar();
        new DetayYazdirma().execute();
        new TeklifKalemleri().execute();
    }

    /**
     * Runs on the worker thread of DetayYazdirma. It sends fisno, lisans (as firmakodu) and KNO to
     * TeklifDetayi and copies each child object of the reply into the string fields. It returns
     * kodu, or null on a network or XML parse error. If the reply has no child objects, kodu keeps
     * its earlier value, which is null on the first call, so the caller shows the error message.
     */
    public String Yazdirma() {
        String SOAP_ACTION = "http://service.offers.example/" + "TeklifDetayi";
        // The stored NAMESPACE preference is the base address, and the file name is joined to it
        // directly, so any separator must already be part of the stored value.
        String URL = NAMESPACE + "mservice.asmx";
        String METHOD_NAME = "TeklifDetayi";
        SoapObject request = new SoapObject("http://service.offers.example/", METHOD_NAME);
        request.addProperty("fisno", fisno);
        request.addProperty("firmakodu", lisans);
        request.addProperty("kno", KNO);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write the request the way an ASMX (.NET) service expects, and
        // implicitTypes leaves out the xsi:type attributes on the parameters.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            int sonuc1 = result.getPropertyCount();

            // Each child object overwrites the same fields, so when the reply holds several
            // records, the last one wins.
            for (int i = 0; i < sonuc1; i++) {
                Object property = result.getProperty(i);
                if (property instanceof SoapObject) {
                    SoapObject teklifSoapObject = (SoapObject) property;
                    kodu = teklifSoapObject.getProperty("Kodu").toString();
                    // ksoap2 turns an empty or nil element into the text "anyType{}". Each field
                    // maps that text to "" so the views show blank, not the marker.
                    if (teklifSoapObject.getProperty("Firma").toString().equals("anyType{}")) {
                        firma = "";
                    } else {
                        firma = teklifSoapObject.getProperty("Firma").toString();
                    }
                    if (teklifSoapObject.getProperty("Tarih").toString().equals("anyType{}")) {
                        tarih = "";
                    } else {
                        tarih = teklifSoapObject.getProperty("Tarih").toString();
                    }
                    if (teklifSoapObject.getProperty("Evrakno").toString().equals("anyType{}")) {
                        evrakno = "";
                    } else {
                        evrakno = teklifSoapObject.getProperty("Evrakno").toString();
                    }
                    if (teklifSoapObject.getProperty("Hazirlayan").toString().equals("anyType{}")) {
                        hazirlayan = "";
                    } else {
                        hazirlayan = teklifSoapObject.getProperty("Hazirlayan").toString();
                    }
                    if (teklifSoapObject.getProperty("Gorusulen").toString().equals("anyType{}")) {
                        gorusulen = "";
                    } else {
                        gorusulen = teklifSoapObject.getProperty("Gorusulen").toString();
                    }
                    if (teklifSoapObject.getProperty("Odemesekli").toString().equals("anyType{}")) {
                        odemesekli = "";
                    } else {
                        odemesekli = teklifSoapObject.getProperty("Odemesekli").toString();
                    }
                    if (teklifSoapObject.getProperty("Teklifkonu").toString().equals("anyType{}")) {
                        teklifkonu = "";
                    } else {
                        teklifkonu = teklifSoapObject.getProperty("Teklifkonu").toString();
                    }
                    // The validity date is also blanked when it equals the fixed date string
                    // tested here, which is treated the same as no value. Kabultar below uses the
                    // same rule.
                    if ((teklifSoapObject.getProperty("Gecertar").toString().equals("anyType{}")) || (teklifSoapObject.getProperty("Gecertar").toString().equals("30/12/1899"))) {
                        gecertar = "";
                    } else {
                        gecertar = teklifSoapObject.getProperty("Gecertar").toString();
                    }
                    if (teklifSoapObject.getProperty("Hazirlaya2").toString().equals("anyType{}")) {
                        hazirlaya2 = "";
                    } else {
                        hazirlaya2 = teklifSoapObject.getProperty("Hazirlaya2").toString();
                    }
                    // The flag fields keep the raw text; DetayYazdirma later compares them with
                    // "E".
                    if (teklifSoapObject.getProperty("Takipte").toString().equals("anyType{}")) {
                        takipte = "";
                    } else {
                        takipte = teklifSoapObject.getProperty("Takipte").toString();
                    }
                    if (teklifSoapObject.getProperty("Vazgecildi").toString().equals("anyType{}")) {
                        vazgecildi = "";
                    } else {
                        vazgecildi = teklifSoapObject.getProperty("Vazgecildi").toString();
                    }
                    if (teklifSoapObject.getProperty("Rakipsat").toString().equals("anyType{}")) {
                        rakipsat = "";
                    } else {
                        rakipsat = teklifSoapObject.getProperty("Rakipsat").toString();
                    }
                    if (teklifSoapObject.getProperty("Revizyon").toString().equals("anyType{}")) {
                        revizyon = "";
                    } else {
                        revizyon = teklifSoapObject.getProperty("Revizyon").toString();
                    }
                    if (teklifSoapObject.getProperty("Tekkabul").toString().equals("anyType{}")) {
                        tekkabul = "";
                    } else {
                        tekkabul = teklifSoapObject.getProperty("Tekkabul").toString();
                    }
                    if (teklifSoapObject.getProperty("Teslimedildi").toString().equals("anyType{}")) {
                        teslimedildi = "";
                    } else {
                        teslimedildi = teklifSoapObject.getProperty("Teslimedildi").toString();
                    }
                    if ((teklifSoapObject.getProperty("Kabultar").toString().equals("anyType{}")) || (teklifSoapObject.getProperty("Kabultar").toString().equals("30/12/1899"))) {
                        kabultar = "";
                    } else {
                        kabultar = teklifSoapObject.getProperty("Kabultar").toString();
                    }
                    if (teklifSoapObject.getProperty("Kabuleden").toString().equals("anyType{}")) {
                        kabuleden = "";
                    } else {
                        kabuleden = teklifSoapObject.getProperty("Kabuleden").toString();
                    }
                    if (teklifSoapObject.getProperty("Aciklama").toString().equals("anyType{}")) {
                        aciklama = "";
                    } else {
                        aciklama = teklifSoapObject.getProperty("Aciklama").toString();
                    }
                    // The amount fields stay as raw strings here; tutarYaz formats them only when
                    // they are displayed.
                    if (teklifSoapObject.getProperty("Toptutar").toString().equals("anyType{}")) {
                        toptutar = "";
                    } else {
                        toptutar = teklifSoapObject.getProperty("Toptutar").toString();
                    }
                    if (teklifSoapObject.getProperty("Isktutar").toString().equals("anyType{}")) {
                        isktutar = "";
                    } else {
                        isktutar = teklifSoapObject.getProperty("Isktutar").toString();
                    }
                    if (teklifSoapObject.getProperty("Aratutar").toString().equals("anyType{}")) {
                        aratutar = "";
                    } else {
                        aratutar = teklifSoapObject.getProperty("Aratutar").toString();
                    }
                    if (teklifSoapObject.getProperty("Kdv1").toString().equals("anyType{}")) {
                        kdv1 = "";
                    } else {
                        kdv1 = teklifSoapObject.getProperty("Kdv1").toString();
                    }
                    if (teklifSoapObject.getProperty("Kdv1top").toString().equals("anyType{}")) {
                        kdv1top = "";
                    } else {
                        kdv1top = teklifSoapObject.getProperty("Kdv1top").toString();
                    }
                    if (teklifSoapObject.getProperty("Kdv2").toString().equals("anyType{}")) {
                        kdv2 = "";
                    } else {
                        kdv2 = teklifSoapObject.getProperty("Kdv2").toString();
                    }
                    if (teklifSoapObject.getProperty("Kdv2top").toString().equals("anyType{}")) {
                        kdv2top = "";
                    } else {
                        kdv2top = teklifSoapObject.getProperty("Kdv2top").toString();
                    }
                    if (teklifSoapObject.getProperty("Gentop").toString().equals("anyType{}")) {
                        gentop = "";
                    } else {
                        gentop = teklifSoapObject.getProperty("Gentop").toString();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }

        return kodu;
    }

    /**
     * Requires the launching intent to carry extras. If it has none, getExtras returns null and
     * reading from it throws. fisno keys both service calls, and activity must be a fully
     * qualified class name for onBackPressed.
     */
    private void Bundle_ile_alinanlar() {
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        fisno = extras.getString("fisno");
        activity = extras.getString("activity");
    }

    /**
     * Formats an amount string with two decimals. Null or empty gives "". A comma decimal is first
     * turned into a dot so Double can parse it: "1234,5" becomes 1234.5 and prints as "1234.50",
     * with the decimal mark taken from the default locale. Text that is not a number throws
     * NumberFormatException.
     */
    private String tutarYaz(String deger) {
        if (deger == null || deger.length() == 0) {
            return "";
        }
        return String.format("%.2f", Double.valueOf(deger.replace(",", ".")));
    }

    /**
     * Looks up every view once; the IDs belong to the teklifdetayi layout set in onCreate.
     */
    private void Kontroller() {
        txtkodu = (EditText) findViewById(R.id.edittext_teklifkodu);
        txtfirma = (EditText) findViewById(R.id.edittext_tekliffirma);
        txttarih = (EditText) findViewById(R.id.edittext_tekliftarih);
        txtevrakno = (EditText) findViewById(R.id.edittext_teklifevrakno);
        txthazirlayan = (EditText) findViewById(R.id.edittext_teklifhazirlayan);
        txtgorusulen = (EditText) findViewById(R.id.edittext_teklifgorusulen);
        txtodemesekli = (EditText) findViewById(R.id.edittext_teklifodemesekli);
        txtteklifkonu = (EditText) findViewById(R.id.edittext_teklifteklifkonu);
        txtgecertar = (EditText) findViewById(R.id.edittext_teklifgecertar);
        txthazirlaya2 = (EditText) findViewById(R.id.edittext_teklifhazirlaya2);
        swtakipte = (CheckBox) findViewById(R.id.switch_takipte);
        swvazgecildi = (CheckBox) findViewById(R.id.switch_vazgecildi);
        swrakipsat = (CheckBox) findViewById(R.id.switch_rakipsat);
        swrevizyon = (CheckBox) findViewById(R.id.switch_revizyon);
        swtekkabul = (CheckBox) findViewById(R.id.switch_tekkabul);
        swteslimedildi = (CheckBox) findViewById(R.id.switch_teslimedildi);
        txtkabultar = (EditText) findViewById(R.id.edittext_teklifkabultar);
        txtkabuleden = (EditText) findViewById(R.id.edittext_teklifkabuleden);
        txtaciklama = (EditText) findViewById(R.id.edittext_teklifaciklama);
        txttoptutar = (EditText) findViewById(R.id.edittext_tekliftoptutar);
        txtisktutar = (EditText) findViewById(R.id.edittext_teklifisktutar);
        txtaratutar = (EditText) findViewById(R.id.edittext_teklifaratutar);
        txtkdv1 = (EditText) findViewById(R.id.edittext_tekliffkdv);
        txtkdv1top = (EditText) findViewById(R.id.edittext_teklifkdvtop1);
        txtkdv2 = (EditText) findViewById(R.id.edittext_teklifkkdv);
        txtkdv2top = (EditText) findViewById(R.id.edittext_teklifkdvtop2);
        txtgentop = (EditText) findViewById(R.id.edittext_teklifgentop);
        lv1 = (ListView) findViewById(R.id.listview);
    }

    /**
     * The print item is hidden only when the stored teklifyolu is exactly "anyType{}". An empty or
     * missing preference is not equal to that text, so the item is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.verilenteklifler_menu, menu);
        if (!teklifyolu.equals("anyType{}")) {
            menu.findItem(R.id.teklifyazdir).setVisible(true);
        } else {
            menu.findItem(R.id.teklifyazdir).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the customer screen for this offer's company, passing kodu. kodu is still null if
        // the details request has not finished or has failed.
        if (id == R.id.firmabilgisi) {
            try {
                Intent intent = new Intent(TeklifKaydiOlanFirmalarTeklifDetayi.this, Musteriler2.class);
                intent.putExtra("kodu2", kodu);
                startActivity(intent);
            } catch (Exception e) {
                Log.d("HATA", e.toString());
            }
            return true;
        } else if (id == R.id.teklifyazdir) {
            try {
                Intent intent = new Intent(TeklifKaydiOlanFirmalarTeklifDetayi.this, TeklifYazdir.class);
                intent.putExtra("kodu", txtkodu.getText().toString());
                intent.putExtra("fisno", fisno);
                intent.putExtra("evrakno", txtevrakno.getText().toString());
                startActivity(intent);
            } catch (Exception e) {
                Log.d("HATA", e.toString());
            }
            return true;
        }
        return true;
    }

    /**
     * Goes back by starting the activity whose class name came in the "activity" extra, passing
     * kodu as "kodu2", and then finishing this screen. If the name cannot be resolved, the
     * exception is only printed and cls stays null.
     */
    @Override
    public void onBackPressed() {
        Class<?> cls = null;
        try {
            cls = Class.forName(activity);
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        }
        Intent intent = new Intent(TeklifKaydiOlanFirmalarTeklifDetayi.this, cls);
        intent.putExtra("kodu2", kodu);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a blocking progress dialog, runs Yazdirma off the main thread, and then fills the
     * header and totals views on the main thread.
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
            // A null result means the request or parsing failed. The dialog is closed and a
            // message is shown, and the views keep their empty contents.
            if (result == null) {
                pd.dismiss();
                SnackBar.make(findViewById(R.id.coordinatorLayout), getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            txtkodu.setText(kodu);
            txtfirma.setText(firma);
            txttarih.setText(tarih);
            txtevrakno.setText(evrakno);
            txthazirlayan.setText(hazirlayan);
            txtgorusulen.setText(gorusulen);
            txtodemesekli.setText(odemesekli);
            txtteklifkonu.setText(teklifkonu);
            txtgecertar.setText(gecertar);
            txthazirlaya2.setText(hazirlaya2);
            // Any value other than "E", including "" for a missing flag, leaves the checkbox
            // unchecked.
            if (takipte.toString().equals("E")) {
                swtakipte.setChecked(true);
            } else {
                swtakipte.setChecked(false);
            }
            if (vazgecildi.equals("E")) {
                swvazgecildi.setChecked(true);
            } else {
                swvazgecildi.setChecked(false);
            }
            if (rakipsat.equals("E")) {
                swrakipsat.setChecked(true);
            } else {
                swrakipsat.setChecked(false);
            }
            if (revizyon.equals("E")) {
                swrevizyon.setChecked(true);
            } else {
                swrevizyon.setChecked(false);
            }
            if (tekkabul.equals("E")) {
                swtekkabul.setChecked(true);
            } else {
                swtekkabul.setChecked(false);
            }
            if (teslimedildi.equals("E")) {
                swteslimedildi.setChecked(true);
            } else {
                swteslimedildi.setChecked(false);
            }
            txtkabultar.setText(kabultar);
            txtkabuleden.setText(kabuleden);
            txtaciklama.setText(aciklama);
            // Totals and tax fields go through tutarYaz, so a value such as "18" shows as "18.00"
            // and an empty one shows as blank.
            txttoptutar.setText(tutarYaz(toptutar));
            txtisktutar.setText(tutarYaz(isktutar));
            txtaratutar.setText(tutarYaz(aratutar));
            txtkdv1.setText(tutarYaz(kdv1));
            txtkdv1top.setText(tutarYaz(kdv1top));
            txtkdv2.setText(tutarYaz(kdv2));
            txtkdv2top.setText(tutarYaz(kdv2top));
            txtgentop.setText(tutarYaz(gentop));
            // The dialog is closed only after every view is filled, so the user cannot act on
            // partly filled fields.
            pd.dismiss();
        }
    }

    /**
     * Loads the offer's line items into lv1. The first run asks for son = 50 items. Each later
     * run, started from the scroll listener, asks for 50 more and replaces the whole list.
     */
    class TeklifKalemleri extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd2 = new ProgressDialog(context);
            pd2.setTitle("");
            pd2.setMessage(getString(R.string.lutfenbekleyiniz));
            pd2.setCancelable(false);
            pd2.setIndeterminate(false);
            pd2.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A new list on every run. It replaces the activity's list at the end even when the
            // request failed part-way, so the screen then shows only the items parsed before the
            // failure.
            ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = new ArrayList<KullanilanMalzemeModel>();
            KullanilanMalzemeModel stokmodel;
            stokmodel = new KullanilanMalzemeModel();
            String METHOD_NAME = "TeklifKalemleriListele";
            // This local NAMESPACE is the SOAP namespace and hides the activity's field, which is
            // why the URL line names the outer field explicitly.
            String NAMESPACE = "http://service.offers.example/";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String URL = TeklifKaydiOlanFirmalarTeklifDetayi.this.NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Only son, the upper count, is sent together with fisno and lisans, so each reply is
            // expected to hold all items up to that count.
            request.addProperty("son", son);
            request.addProperty("fisno", fisno);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject result = (SoapObject) envelope.getResponse();
                int kalemSayisi = result.getPropertyCount();
                for (int i = 0; i < kalemSayisi; i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject kalemSoapObject = (SoapObject) property;
                        // Sayi and Refno are parsed as integers. A non-numeric value throws, and
                        // the catch below then ends the loop.
                        sayi = Integer.parseInt(kalemSoapObject.getProperty("Sayi").toString());
                        stokmodel = new KullanilanMalzemeModel();
                        stokmodel.setRefno(Integer.parseInt(kalemSoapObject.getProperty("Refno").toString()));
                        stokmodel.setStokkod(kalemSoapObject.getProperty("Stokkod").toString());
                        if (kalemSoapObject.getProperty("Cinsi").toString().equals("anyType{}")) {
                            stokmodel.setStokadi("");
                        } else {
                            stokmodel.setStokadi(kalemSoapObject.getProperty("Cinsi").toString());
                        }
                        // Missing values get display defaults: "0" for quantity and price, "ADET"
                        // for unit, "0.00" for amounts, and Turkish lira for the currency.
                        if (kalemSoapObject.getProperty("Miktar").toString().equals("anyType{}")) {
                            stokmodel.setCounter("0");
                        } else {
                            stokmodel.setCounter(kalemSoapObject.getProperty("Miktar").toString());
                        }
                        if (kalemSoapObject.getProperty("Birim").toString().equals("anyType{}")) {
                            stokmodel.setBirim("ADET");
                        } else {
                            stokmodel.setBirim(kalemSoapObject.getProperty("Birim").toString());
                        }
                        if (kalemSoapObject.getProperty("Fiyat").toString().equals("anyType{}")) {
                            stokmodel.setSatfiyat("0");
                        } else {
                            stokmodel.setSatfiyat(kalemSoapObject.getProperty("Fiyat").toString());
                        }
                        if (kalemSoapObject.getProperty("Tutar").toString().equals("anyType{}")) {
                            stokmodel.setTutar("0.00");
                        } else {
                            stokmodel.setTutar(kalemSoapObject.getProperty("Tutar").toString());
                        }
                        if (kalemSoapObject.getProperty("Pcinsi").toString().equals("anyType{}")) {
                            stokmodel.setSatpcns("₺ - " + getString(R.string.turklirasi));
                        } else {
                            stokmodel.setSatpcns(kalemSoapObject.getProperty("Pcinsi").toString());
                        }
                        if (kalemSoapObject.getProperty("Tutartl").toString().equals("anyType{}")) {
                            stokmodel.setTutartl("0.00");
                        } else {
                            // Rounds to two decimals and then writes the result with a comma. For
                            // example, "7,5" is parsed as 7.5, formatted as "7.50" (in a dot
                            // locale), and stored as "7,50". Nettutar below uses the same steps.
                            stokmodel.setTutartl(String.format("%.2f", Double.valueOf(kalemSoapObject.getProperty("Tutartl").toString().replace(",", "."))).toString().replace(".", ","));
                        }
                        if (kalemSoapObject.getProperty("Nettutar").toString().equals("anyType{}")) {
                            stokmodel.setNettutar("0.00");
                        } else {
                            stokmodel.setNettutar(String.format("%.2f", Double.valueOf(kalemSoapObject.getProperty("Nettutar").toString().replace(",", "."))).toString().replace(".", ","));
                        }
                        kullanilan_malzemeler.add(stokmodel);
                    }
                }
            } catch (Exception e) {
                Log.d("HATAAAAAAAAAAAAAA", e.toString());
            }
            TeklifKaydiOlanFirmalarTeklifDetayi.this.kullanilan_malzemeler = kullanilan_malzemeler;
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter would scroll the list back to the top, so the last visible row is
            // saved here and restored after the adapter is swapped.
            int currentPosition = lv1.getLastVisiblePosition();
            KullanilanMalzemeAdapter adapter = new KullanilanMalzemeAdapter(TeklifKaydiOlanFirmalarTeklifDetayi.this, kullanilan_malzemeler);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(currentPosition, 0);
            pd2.dismiss();
            // Fewer items than requested means the end has been reached. For example, with son =
            // 50 and 30 items returned, loadingMore becomes true and further scrolling triggers no
            // load. With exactly 50 returned, it stays false.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            }
            if (kullanilan_malzemeler.size() > 0) {
                // The listener is set only when at least one item exists, and it is set again
                // after every load.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // With threshold 1, the next page loads when the last row (position count
                        // - 1) is visible and scrolling has stopped. For example, with 50 rows
                        // that is when position 49 shows: son becomes 100 and a new task runs.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Loading also waits until the details progress dialog pd is no longer
                            // on screen.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new TeklifKaydiOlanFirmalarTeklifDetayi.TeklifKalemleri().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes any dialog that is still showing before the activity is destroyed, so no dialog
     * window outlives its activity.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (pd2 != null && pd2.isShowing()) {
            pd2.dismiss();
        }
        super.onDestroy();
    }
}
