/*
 * Shows the details of one service record fetched over SOAP. onCreate binds the EditTexts, reads
 * connection settings from the default SharedPreferences and the record key afis from the intent,
 * then starts DetayYazdirma. DetayYazdirma blocks the screen with a progress dialog, runs Yazdirma
 * on a background thread to fill the servis* String fields, and copies those fields into the
 * EditTexts on the UI thread. The options menu opens related screens keyed by afis or kodu, and
 * the settings decide which items appear. Back navigation restarts the caller activity whose class
 * name arrived in the extras.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ServisDetayi extends AnaMenu {
    /**
     * Holds the activity itself so the AsyncTask's onPreExecute can build its ProgressDialog with
     * an activity context.
     */
    Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; onDestroy also dismisses it if it is
     * still on screen.
     */
    ProgressDialog pd;

    /**
     * Bound by Kontroller and filled by onPostExecute, each from the servis* field of the matching
     * name.
     */
    EditText sfirma, starih, ssaat, ssistemno, smarka, smodel, sbildiren, saciklama, sarizanedeni, snot, sevrak, srandtarihi, srandbassaati,
            srandbitsaati, sservistarihi, sservisbassaati, sservisbitsaati, smiktar, steknsyen, sarzokod1, sarzokod2, sarzokod3, sarzokod4, sarzokod5
            , simzalayan, simzalayantel, sarzonayacik, sdmasrafacik, sdgmonay, snum1, sstokkod, srtekn, sstokadi;
    CoordinatorLayout coordinatorLayout;

    /**
     * lisans, NAMESPACE, KNO, servisislem and fisyolu come from preferences in onCreate and
     * default to an empty string when the key is missing.
     */
    String lisans, NAMESPACE, KNO, servisislem, fisyolu, driver, url, userName, password, sorgu, s, firma, s2, islah_selecteditem;

    ArrayList<String> satir = new ArrayList<String>();

    SharedPreferences preferences;

    int kolonSayisi = 0,kolonSayisi2 = 0, kolonSayisi3 = 0 ,tvId = 0, otoID = 1, basliksira=0, novy = 0, docno = 0, blobrefno = 0, eklenenresimno =1;

    Double genlem, cenlem, gboylam, cboylam;

    /**
     * The servis* values are written by Yazdirma on the background thread and read by
     * onPostExecute on the UI thread; afis, kodu, the gonderilen* values and activity come from
     * the intent extras.
     */
    String afis, kodu, gonderilenkodu, gonderilensisno, activity, serviskodu, servisfirma, servisbtarih, servissaat, servissisno, servismarka, servismodel, servisbildiren, servisrtekn, servisrtarih, servisrsaat,
            servisrsaat2, servisbariz, servisgtarih, servisvsaat, servisasaat, servisnetice, servistekn, servisistesalmus, servispdaseri, servisarzonayacik, servisarzokod1, servisarzokod2, servisarzokod3,
            servisarzokod4, servisarzokod5, servisaciklama, servisevrak, servisdgmonay, servisdmasrafacik, servisnum1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmaservisleridetayi);
        context = this;

        // Must run after setContentView, because findViewById only searches the layout that has
        // already been inflated.
        Kontroller();

        // onCreateOptionsMenu reads servisislem and fisyolu, so both must be loaded here. With
        // neither key stored, both are "", which hides servisislemleri ("" is not "E") and shows
        // fisyazdir ("" is not "anyType{}").
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        servisislem = preferences.getString("servisislem", "");
        fisyolu = preferences.getString("fisyolu", "");

        setTitle(getString(R.string.servisbilgisi));

        // Has to precede the task, because Yazdirma sends afis to the service.
        Bundle_ile_alinanlar();
        // Started on every onCreate, so a recreated activity fetches the record again.
        new DetayYazdirma().execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case starts its screen and then breaks. An id with no case falls through to return
        // true, so this method reports every item as handled.
        switch (item.getItemId()) {

            case R.id.digeralanlar:
                try {
                    Intent in = new Intent(ServisDetayi.this, DigerAlanlar.class);
                    // DigerAlanlar receives a table name, a key column and that key's value, so
                    // the record is addressed as ARZ.AFIS = afis.
                    in.putExtra("tablo", "ARZ");
                    in.putExtra("pkey", "AFIS");
                    in.putExtra("value", afis);

                    startActivity(in);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.kullanilanmalzemeler:
                try {
                    Intent in = new Intent(ServisDetayi.this, ServisGecmisiKullanilanMalzemeListesi.class);
                    in.putExtra("afis", afis);
                    startActivity(in);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            case R.id.servisislemleri:
                try {
                    Intent in = new Intent(ServisDetayi.this, ServisGecmisiIslemler.class);
                    in.putExtra("afis", afis);

                    startActivity(in);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.eklenenresimler:
                try {
                    Intent in = new Intent(ServisDetayi.this, EklenenResimler.class);
                    in.putExtra("afis", afis);

                    startActivity(in);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.firmakarti:
                try {
                    Intent in = new Intent(ServisDetayi.this, Musteriler2.class);
                    // The customer code goes under the key "kodu2", the same key onBackPressed
                    // uses when it returns gonderilenkodu.
                    in.putExtra("kodu2", kodu);

                    startActivity(in);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.fisyazdir:
                try {
                    Intent in = new Intent(ServisDetayi.this, ServisFisiYazdir.class);
                    in.putExtra("afis", afis);
                    in.putExtra("kodu", kodu);
                    // sisno is read from the field as it appears when the item is tapped, not from
                    // servissisno.
                    in.putExtra("sisno", ssistemno.getText().toString());
                    in.putExtra("donus", "SD");

                    startActivity(in);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

        }
        return true;
    }


    /**
     * Runs the fetch in three steps: a blocking dialog on the UI thread, Yazdirma on a worker
     * thread, then the results are copied into the views on the UI thread.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Returns serviskodu, or null if the call failed; onPostExecute ignores this value and
            // reads the fields directly.
            return Yazdirma();
        }

        @Override
        protected void onPostExecute(String sonuc) {

            // If Yazdirma failed or found no row, the servis* fields keep their earlier values,
            // which are null on a first load, and a TextView shows null as empty text.
            sfirma.setText(servisfirma);
            starih.setText(servisbtarih);
            ssaat.setText(servissaat);
            ssistemno.setText(servissisno);
            smarka.setText(servismarka);
            smodel.setText(servismodel);
            sbildiren.setText(servisbildiren);
            srtekn.setText(servisrtekn);
            srandtarihi.setText(servisrtarih);
            srandbassaati.setText(servisrsaat);
            srandbitsaati.setText(servisrsaat2);
            sarizanedeni.setText(servisbariz);
            sservistarihi.setText(servisgtarih);
            sservisbassaati.setText(servisvsaat);
            sservisbitsaati.setText(servisasaat);
            saciklama.setText(servisnetice);
            steknsyen.setText(servistekn);
            simzalayan.setText(servisistesalmus);
            simzalayantel.setText(servispdaseri);
            sarzonayacik.setText(servisarzonayacik);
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

            // Dismissed only after every field is set, so the user never sees a half-filled form.
            pd.dismiss();

        }
    }

    /**
     * Sends afis, lisans (as firmakodu) and KNO to AcikServisDetayi and stores each returned
     * column in its servis* field. The URL is NAMESPACE with "mservice.asmx" appended and no
     * separator added, so "abc/" gives "abc/mservice.asmx". The method runs on the AsyncTask's
     * worker thread.
     */
    public String Yazdirma() {
        String METHOD_NAME = "AcikServisDetayi";
        String SOAP_ACTION = "http://service.crm.example/" + METHOD_NAME;
        String URL = NAMESPACE + "mservice.asmx";

        SoapObject request = new SoapObject("http://service.crm.example/", METHOD_NAME);
        request.addProperty("afis", afis);  //kayıt no gönderiyoruz
        request.addProperty("firmakodu", lisans);
        request.addProperty("kno", KNO);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 serialize the request in the form .asmx services expect, and
        // implicitTypes leaves out the xsi:type attributes on the properties.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL);

        try {
            transport.call(SOAP_ACTION, envelope);
            // The result element is cast to SoapObject; each of its children is one row.
            SoapObject response = (SoapObject) envelope.getResponse();

            // Children that are not SoapObjects are skipped. Each row that matches overwrites all
            // servis* fields, so with several rows the last one wins, and with none the fields
            // keep their previous values.
            for (int i = 0; i < response.getPropertyCount(); i++) {

                Object property = response.getProperty(i);
                if (property instanceof SoapObject) {
                    SoapObject ic = (SoapObject) property;
                    // Kodu is copied without the empty-element check that every column below gets.
                    serviskodu = ic.getProperty("Kodu").toString();
                    // ksoap2 turns an empty element into the text "anyType{}" when toString is
                    // called, so each column maps that text to "" and keeps any other value as it
                    // is.
                    if(ic.getProperty("Firma").toString().equals("anyType{}")){servisfirma = ""; } else{ servisfirma = ic.getProperty("Firma").toString();}
                    if(ic.getProperty("Tarih").toString().equals("anyType{}")){servisbtarih = ""; } else{ servisbtarih = ic.getProperty("Tarih").toString();}
                    if(ic.getProperty("Saat").toString().equals("anyType{}")){servissaat = ""; } else{ servissaat = ic.getProperty("Saat").toString();}
                    if(ic.getProperty("Sisno").toString().equals("anyType{}")){servissisno = ""; } else{ servissisno = ic.getProperty("Sisno").toString();}
                    if(ic.getProperty("Marka").toString().equals("anyType{}")){servismarka = ""; } else{ servismarka = ic.getProperty("Marka").toString();}
                    if(ic.getProperty("Model").toString().equals("anyType{}")){servismodel = ""; } else{ servismodel = ic.getProperty("Model").toString();}
                    if(ic.getProperty("Bildiren").toString().equals("anyType{}")){servisbildiren = ""; } else{ servisbildiren = ic.getProperty("Bildiren").toString();}
                    if(ic.getProperty("Rtekn").toString().equals("anyType{}")){servisrtekn = ""; } else{ servisrtekn = ic.getProperty("Rtekn").toString();}
                    if(ic.getProperty("Rtarih").toString().equals("anyType{}")){servisrtarih = ""; } else{ servisrtarih = ic.getProperty("Rtarih").toString();}
                    if(ic.getProperty("Rsaat").toString().equals("anyType{}")){servisrsaat = ""; } else{ servisrsaat = ic.getProperty("Rsaat").toString();}
                    if(ic.getProperty("Rsaat2").toString().equals("anyType{}")){servisrsaat2 = ""; } else{ servisrsaat2 = ic.getProperty("Rsaat2").toString();}
                    if(ic.getProperty("Bariz").toString().equals("anyType{}")){servisbariz = ""; } else{ servisbariz = ic.getProperty("Bariz").toString();}
                    if(ic.getProperty("Gtarih").toString().equals("anyType{}")){servisgtarih = ""; } else{ servisgtarih = ic.getProperty("Gtarih").toString();}
                    if(ic.getProperty("Vsaat").toString().equals("anyType{}")){servisvsaat = ""; } else{ servisvsaat = ic.getProperty("Vsaat").toString();}
                    if(ic.getProperty("Asaat").toString().equals("anyType{}")){servisasaat = ""; } else{ servisasaat = ic.getProperty("Asaat").toString();}
                    if(ic.getProperty("Netice").toString().equals("anyType{}")){servisnetice = ""; } else{ servisnetice = ic.getProperty("Netice").toString();}
                    if(ic.getProperty("Tekn").toString().equals("anyType{}")){servistekn = ""; } else{ servistekn = ic.getProperty("Tekn").toString();}
                    if(ic.getProperty("Istesalmus").toString().equals("anyType{}")){servisistesalmus = ""; } else{ servisistesalmus = ic.getProperty("Istesalmus").toString();}
                    if(ic.getProperty("Pdaseri").toString().equals("anyType{}")){servispdaseri = ""; } else{ servispdaseri = ic.getProperty("Pdaseri").toString();}
                    if(ic.getProperty("Arzonayacik").toString().equals("anyType{}")){servisarzonayacik = ""; } else{ servisarzonayacik = ic.getProperty("Arzonayacik").toString();}
                    if(ic.getProperty("Arzokod1").toString().equals("anyType{}")){servisarzokod1 = ""; } else{ servisarzokod1 = ic.getProperty("Arzokod1").toString();}
                    if(ic.getProperty("Arzokod2").toString().equals("anyType{}")){servisarzokod2 = ""; } else{ servisarzokod2 = ic.getProperty("Arzokod2").toString();}
                    if(ic.getProperty("Arzokod3").toString().equals("anyType{}")){servisarzokod3 = ""; } else{ servisarzokod3 = ic.getProperty("Arzokod3").toString();}
                    if(ic.getProperty("Arzokod4").toString().equals("anyType{}")){servisarzokod4 = ""; } else{ servisarzokod4 = ic.getProperty("Arzokod4").toString();}
                    if(ic.getProperty("Arzokod5").toString().equals("anyType{}")){servisarzokod5 = ""; } else{ servisarzokod5 = ic.getProperty("Arzokod5").toString();}
                    if(ic.getProperty("Aciklama").toString().equals("anyType{}")){servisaciklama = ""; } else{ servisaciklama = ic.getProperty("Aciklama").toString();}
                    if(ic.getProperty("Evrak").toString().equals("anyType{}")){servisevrak = ""; } else{ servisevrak = ic.getProperty("Evrak").toString();}
                    if(ic.getProperty("Dgmonay").toString().equals("anyType{}")){servisdgmonay = ""; } else{ servisdgmonay = ic.getProperty("Dgmonay").toString();}
                    if(ic.getProperty("Dmasrafacik").toString().equals("anyType{}")){servisdmasrafacik = ""; } else{ servisdmasrafacik = ic.getProperty("Dmasrafacik").toString();}
                    if(ic.getProperty("Num1").toString().equals("anyType{}")){servisnum1 = ""; } else{ servisnum1 = ic.getProperty("Num1").toString();}

                }
            }

            // Set only when a row was parsed; otherwise it is whatever an earlier call left, null
            // at first.
            return serviskodu;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // servisgecmisi_menu is inflated before any item can be looked up by id.
        getMenuInflater().inflate(R.menu.servisgecmisi_menu, menu);

        // The service operations entry appears only when the servisislem setting is exactly "E".
        if (servisislem.equals("E")) {
            menu.findItem(R.id.servisislemleri).setVisible(true);
        } else {
            menu.findItem(R.id.servisislemleri).setVisible(false);
        }
        // The print-slip entry is hidden only when fisyolu is the literal "anyType{}"; any other
        // value, "" included, shows it.
        if (!fisyolu.equals("anyType{}")) {
            menu.findItem(R.id.fisyazdir).setVisible(true);
        } else {
            menu.findItem(R.id.fisyazdir).setVisible(false);
        }


        return true;
    }

    private void Bundle_ile_alinanlar() {
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        // getString returns null for any key the caller did not put in the extras.
        afis = extras.getString("afis");
        kodu = extras.getString("kodu");
        // gonderilensisno and gonderilenkodu are not used on this screen; onBackPressed hands them
        // back to the caller.
        gonderilensisno = extras.getString("gonderilensisno");
        gonderilenkodu = extras.getString("gonderilenkodu");
        // Must hold a fully qualified class name, because onBackPressed resolves it with
        // Class.forName.
        activity = extras.getString("activity");
    }

    private void Kontroller() {

        // Each view id must exist in firmaservisleridetayi, or the field stays null and
        // onPostExecute's setText on it throws.
        sfirma = findViewById(R.id.edittext_basfirma);
        ssistemno = findViewById(R.id.edittext_bassistemno);
        smarka = findViewById(R.id.edittext_basmarka);
        smodel = findViewById(R.id.edittext_basmodel);
        sarizanedeni = findViewById(R.id.edittext_basarizanedeni);
        sbildiren = findViewById(R.id.edittext_basbildiren);
        srtekn = findViewById(R.id.edittext_rtekn);
        saciklama = findViewById(R.id.edittext_basaciklama);
        starih = findViewById(R.id.edittext_bastarih);
        ssaat = findViewById(R.id.edittext_basbildirilensaat);
        srandtarihi = findViewById(R.id.edittext_basrandtarihi);
        sservistarihi = findViewById(R.id.edittext_basservistarihi);
        srandbassaati = findViewById(R.id.edittext_basrandbaslangicsaati);
        srandbitsaati = findViewById(R.id.edittext_basrandbitissaati);
        sservisbassaati = findViewById(R.id.edittext_basservisbaslangicsaati);
        sservisbitsaati = findViewById(R.id.edittext_basservisbitissaati);
        steknsyen = findViewById(R.id.edittext_bastekn);
        simzalayan = findViewById(R.id.edittext_istesalmus);
        simzalayantel = findViewById(R.id.edittext_pdaseri);
        sarzonayacik = findViewById(R.id.edittext_basarzonayacik);
        sarzokod1 = findViewById(R.id.edittext_basarzokod1);
        sarzokod2 = findViewById(R.id.edittext_basarzokod2);
        sarzokod3 = findViewById(R.id.edittext_basarzokod3);
        sarzokod4 = findViewById(R.id.edittext_basarzokod4);
        sarzokod5 = findViewById(R.id.edittext_basarzokod5);
        snot = findViewById(R.id.edittext_basnot);
        sevrak = findViewById(R.id.edittext_basevrakno);
        sdgmonay = findViewById(R.id.edittext_basdgmonay);
        sdmasrafacik = findViewById(R.id.edittext_basdmasrafacik);
        snum1 = findViewById(R.id.edittext_basnum1);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

    }

    @Override
    public void onBackPressed() {

        // The back target is built from the activity extra instead of returning through the back
        // stack, and it receives the kodu2 and sisno values this screen was given.
        Class cls = null;
        try {
            cls = Class.forName(activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent in = new Intent(this, cls);
        in.putExtra("kodu2", gonderilenkodu);
        in.putExtra("sisno", gonderilensisno);
        startActivity(in);
        // finish removes this screen so it is not left under the caller that was just restarted.
        finish();

    }

    @Override
    protected void onDestroy() {
        // Covers the activity being destroyed while the task is still running, for example on
        // rotation, so the dialog's window is not left attached to a dead activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
