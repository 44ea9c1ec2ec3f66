/*
 * Shows the details of one recorded meeting, fetched from a SOAP web service, in sixteen read-out
 * fields. onCreate binds the fields, reads connection settings from the default shared preferences
 * and the launch extras, and then starts an AsyncTask. The task's background step, Yazdirma,
 * stores each response property in a string field, and onPostExecute copies those fields into the
 * views. Kontroller and Bundle_ile_alinanlar must run before the task, because the request needs
 * gorusno and the post step needs the bound views. The menu opens related screens keyed by gorusno
 * or kodu, onActivityResult fills single fields by request code, and Back restarts the screen
 * named in the "activity" extra.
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
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GorusmeKaydiOlanFirmalarGorusmeDetayi extends AnaMenu {
    MenuItem isibitir, isebasla;
    /**
     * Bound once in Kontroller from the gorusmedetayi layout, filled in onPostExecute, and partly
     * overwritten by onActivityResult.
     */
    EditText gfirma, gtarih, gsaat, gsaat2, ggorusulen, ggorusulen2, ggorusen, ggorusen2, grantarih, gransaat, gransaat2, gralan, gaktivite, ghangiyolla, gaciklama, gpazdurum;
    /**
     * Read from shared preferences in onCreate. NAMESPACE is the base that Yazdirma appends the
     * service path to, and KNO and lisans go out as request parameters.
     */
    String NAMESPACE, KNO, lisans;
    /**
     * Written by Yazdirma on the background thread and read by onPostExecute on the UI thread.
     * AsyncTask makes the background writes visible to onPostExecute, so nothing else here
     * synchronises them.
     */
    String gorusmefirma, gorusmetarih, gorusmesaat, gorusmesaat2, gorusmegorusulen, gorusmegorusulen2, gorusmegorusen, gorusmegorusen2, gorusmerantarih, gorusmeransaat, gorusmeransaat2, gorusmeralan, gorusmeaktivite, gorusmehangiyolla, gorusmeaciklama, gorusmepazdurum;
    /**
     * gorusmekodu starts as the "kodu" extra and is overwritten by each record's "Kodu". kodu
     * keeps the extra and is what the menu and Back pass on.
     */
    String gorusmekodu, kodu, activity;
    private GestureDetector gestureDetector;
    int kolonSayisi = 0, kolonSayisi2 = 0, kolonSayisi3 = 0, tvId = 0, otoID = 1, basliksira = 0, novy = 0, docno=0, blobrefno=0, eklenenresimno=1;
    /**
     * Created in onPreExecute and dismissed either in onPostExecute or, if the activity dies
     * first, in onDestroy.
     */
    ProgressDialog pd;
    Context context;
    String tekn;
    SharedPreferences preferences;
    String gorusen, firma;
    /**
     * Meeting number from the launch intent. It is the request key and is passed to the menu's
     * child screens.
     */
    String gorusno;
    Double gboylam, genlem, cboylam, cenlem;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gorusmedetayi);
        context = this;
        // Views must be bound before the task starts, because onPostExecute writes into them
        // without null checks.
        Kontroller();

        // An unset NAMESPACE defaults to "", which leaves Yazdirma with the relative URL
        // "mservice.asmx".
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.gorusmebilgisi));

        // Must run before the task is started, since Yazdirma sends gorusno and may return the
        // gorusmekodu seeded here.
        Bundle_ile_alinanlar();

        tekn = preferences.getString("kullaniciadi", "").toString();

        DetayYazdirma detayYazdirma = new DetayYazdirma();
        detayYazdirma.execute();
    }

    /**
     * Runs Yazdirma off the main thread, because Android rejects network calls on the UI thread,
     * and shows a blocking spinner meanwhile.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getText(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot dismiss the spinner and edit fields before the
            // response fills them.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Yazdirma();
        }

        @Override
        protected void onPostExecute(String s) {
            // The result s is ignored and the fields are read directly. After a failed call or a
            // response with no record, the views show whatever the fields already held.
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
            // Dismissed only after every view is set, so the spinner covers the whole update.
            pd.dismiss();
        }
    }

    /**
     * Calls AcikGorusmeDetayi with gorusno, lisans as firmakodu and KNO as kno, and copies each
     * record's properties into the gorusme* fields. It returns the last record's code, the seeded
     * gorusmekodu when no record arrives, or null on a transport or parse error.
     */
    public String Yazdirma() {
        final String METHOD_NAME2 = "AcikGorusmeDetayi";
        String SOAP_ACTION2 = "http://service.vendor.example/" + METHOD_NAME2;
        // Plain concatenation adds no separator, so the stored NAMESPACE must end with "/". For
        // example, "x/" gives "x/mservice.asmx", but "x" gives "xmservice.asmx".
        String URL2 = NAMESPACE + "mservice.asmx";

        final SoapObject request = new SoapObject("http://service.vendor.example/", METHOD_NAME2);
        request.addProperty("gorusno", gorusno);
        request.addProperty("firmakodu", lisans);
        request.addProperty("kno", KNO);


        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet makes ksoap2 namespace-qualify the parameters the way ASP.NET services expect,
        // and implicitTypes leaves out the xsi:type attributes.
        envelope.dotNet = true;
        envelope.implicitTypes = true;

        envelope.setOutputSoapObject(request);

        final HttpTransportSE androidHttpTransport = new HttpTransportSE(
                URL2);
        SoapObject response;

        try {
            androidHttpTransport.call(SOAP_ACTION2, envelope);
            // The cast assumes the body's first property is a complex object whose children are
            // the records.
            response = (SoapObject) envelope.getResponse();


            // Children that are not SoapObjects are skipped. Each record overwrites every field,
            // so with several records the last one wins, and with none the fields keep their old
            // values.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                Object element = response.getProperty(i);
                if (element instanceof SoapObject) {
                    SoapObject kayit = (SoapObject) element;
                    // Read without the empty-value check the other properties get, so an empty
                    // Kodu stays as the literal "anyType{}".
                    gorusmekodu = kayit.getProperty("Kodu").toString();
                    // "anyType{}" is how ksoap2 renders an empty value
                    if (kayit.getProperty("Firma").toString().equals("anyType{}")) {
                        gorusmefirma = "";
                    } else {
                        gorusmefirma = kayit.getProperty("Firma").toString();
                    }
                    if (kayit.getProperty("Tarih").toString().equals("anyType{}")) {
                        gorusmetarih = "";
                    } else {
                        gorusmetarih = kayit.getProperty("Tarih").toString();
                    }
                    if (kayit.getProperty("Bassaat").toString().equals("anyType{}")) {
                        gorusmesaat = "";
                    } else {
                        gorusmesaat = kayit.getProperty("Bassaat").toString();
                    }
                    if (kayit.getProperty("Bitsaat").toString().equals("anyType{}")) {
                        gorusmesaat2 = "";
                    } else {
                        gorusmesaat2 = kayit.getProperty("Bitsaat").toString();
                    }
                    if (kayit.getProperty("Gorusulen").toString().equals("anyType{}")) {
                        gorusmegorusulen = "";
                    } else {
                        gorusmegorusulen = kayit.getProperty("Gorusulen").toString();
                    }
                    if (kayit.getProperty("Gorusulen2").toString().equals("anyType{}")) {
                        gorusmegorusulen2 = "";
                    } else {
                        gorusmegorusulen2 = kayit.getProperty("Gorusulen2").toString();
                    }
                    if (kayit.getProperty("Gorusen").toString().equals("anyType{}")) {
                        gorusmegorusen = "";
                    } else {
                        gorusmegorusen = kayit.getProperty("Gorusen").toString();
                    }
                    if (kayit.getProperty("Gorusen2").toString().equals("anyType{}")) {
                        gorusmegorusen2 = "";
                    } else {
                        gorusmegorusen2 = kayit.getProperty("Gorusen2").toString();
                    }
                    if (kayit.getProperty("Rtarih").toString().equals("anyType{}")) {
                        gorusmerantarih = "";
                    } else {
                        gorusmerantarih = kayit.getProperty("Rtarih").toString();
                    }
                    if (kayit.getProperty("Rsaat").toString().equals("anyType{}")) {
                        gorusmeransaat = "";
                    } else {
                        gorusmeransaat = kayit.getProperty("Rsaat").toString();
                    }
                    if (kayit.getProperty("Rsaat2").toString().equals("anyType{}")) {
                        gorusmeransaat2 = "";
                    } else {
                        gorusmeransaat2 = kayit.getProperty("Rsaat2").toString();
                    }
                    if (kayit.getProperty("Ralan").toString().equals("anyType{}")) {
                        gorusmeralan = "";
                    } else {
                        gorusmeralan = kayit.getProperty("Ralan").toString();
                    }
                    if (kayit.getProperty("Aktivite").toString().equals("anyType{}")) {
                        gorusmeaktivite = "";
                    } else {
                        gorusmeaktivite = kayit.getProperty("Aktivite").toString();
                    }
                    // The service's "Irtibat" (contact channel) value goes to gorusmehangiyolla,
                    // which feeds the ghangiyolla view.
                    if (kayit.getProperty("Irtibat").toString().equals("anyType{}")) {
                        gorusmehangiyolla = "";
                    } else {
                        gorusmehangiyolla = kayit.getProperty("Irtibat").toString();
                    }
                    if (kayit.getProperty("Aciklama").toString().equals("anyType{}")) {
                        gorusmeaciklama = "";
                    } else {
                        gorusmeaciklama = kayit.getProperty("Aciklama").toString();
                    }
                    if (kayit.getProperty("Pazdurum").toString().equals("anyType{}")) {
                        gorusmepazdurum = "";
                    } else {
                        gorusmepazdurum = kayit.getProperty("Pazdurum").toString();
                    }
                }
            }
            // Reached only after the whole loop, so the value comes from the last record or from
            // the intent seed.
            return gorusmekodu;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gorusmeler_menu, menu);

        // Returning true makes the inflated gorusmeler_menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All three known items and any unknown id return true, so super is never consulted.
        switch (item.getItemId()) {
            case R.id.digeralanlar:
                try {
                    Intent intent = new Intent(this, DigerAlanlar.class);
                    // DigerAlanlar receives a table name, its key column and the key value, here
                    // the GORUSMELER row for this gorusno.
                    intent.putExtra("tablo", "GORUSMELER");
                    intent.putExtra("pkey", "GORUSNO");
                    intent.putExtra("value", gorusno);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.tgfirmabilgisi:
                try {
                    Intent n = new Intent(this, Musteriler2.class);
                    // Passed under "kodu2", the same extra name onBackPressed uses when returning
                    // to the previous screen.
                    n.putExtra("kodu2", kodu);
                    startActivity(n);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;

            case R.id.tgtanitilanurunler:
                try {
                    Intent reinte = new Intent(this, GorusmelerTanitilanUrunlerListesi.class);
                    // If the "gorusno" extra was missing, toString throws here, and the catch
                    // below only logs it.
                    reinte.putExtra("prmrefno", gorusno.toString());
                    startActivity(reinte);

                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
        }
        return true;
    }

    /**
     * Copies the launch intent's extras into fields. getExtras returns null when no extras were
     * sent, so callers must always send them.
     */
    private void Bundle_ile_alinanlar() {
        Bundle ozelliklerb = new Bundle();
        ozelliklerb = getIntent().getExtras();
        gorusno = ozelliklerb.getString("gorusno");
        kodu = ozelliklerb.getString("kodu");
        // Seeds gorusmekodu with the same "kodu" extra, so Yazdirma still returns a value when the
        // response has no record.
        gorusmekodu = ozelliklerb.getString("kodu");
        // Expected to be a fully qualified class name, because onBackPressed resolves it with
        // Class.forName.
        activity = ozelliklerb.getString("activity");
    }

    /**
     * findViewById needs setContentView to have run first, so this call must stay after it in
     * onCreate.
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String kisiadi, kisiadi2, perskodu, ralan, aktivite, irtibat, pazdurum;
        // Request codes 1 to 7 each map one picker's extra to one field. resultCode is not
        // checked, so any non-null data, even from a cancelled picker, is applied.
        if (requestCode == 1) {
            if (data != null) {
                kisiadi = data.getStringExtra("KISIADI");
                ggorusulen.setText(kisiadi);
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                kisiadi2 = data.getStringExtra("KISIADI2");
                ggorusulen2.setText(kisiadi2);
            }
        }
        // Code 3 writes the returned PERSKODU into ggorusen2, and ggorusen is never touched here.
        if (requestCode == 3) {
            if (data != null) {
                perskodu = data.getStringExtra("PERSKODU");
                ggorusen2.setText(perskodu);
            }
        }
        if (requestCode == 4) {
            if (data != null) {
                ralan = data.getStringExtra("RANALAN");
                gralan.setText(ralan);
            }
        }
        if (requestCode == 5) {
            if (data != null) {
                aktivite = data.getStringExtra("AKTIVITE");
                gaktivite.setText(aktivite);
            }
        }
        if (requestCode == 6) {
            if (data != null) {
                irtibat = data.getStringExtra("IRTIBAT");
                ghangiyolla.setText(irtibat);
            }
        }
        if (requestCode == 7) {
            if (data != null) {
                pazdurum = data.getStringExtra("PAZDURUM");
                gpazdurum.setText(pazdurum);
            }
        }
    }

    /**
     * Instead of popping the back stack, it starts the activity named in the "activity" extra with
     * kodu as "kodu2", then finishes this one. For example, "com.velvavex.Musteriler2" reopens
     * that screen for the same company code.
     */
    @Override
    public void onBackPressed() {
        Class c = null;
        try {
            c = Class.forName(activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent n = new Intent(this, c);
        n.putExtra("kodu2", kodu);
        startActivity(n);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the window from leaking when the activity is destroyed while the
        // task is still running, since onPostExecute would otherwise be the only place that closes
        // it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
