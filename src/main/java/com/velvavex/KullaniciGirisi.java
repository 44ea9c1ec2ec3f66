/*
 * Runs the login screen: the typed user name and password go to a SOAP verification call, and its
 * reply fills a large set of permission and path fields on the activity. A tap calls attemptLogin,
 * which starts Gorev. Gorev runs Servis off the main thread, then checks connectivity, GPS, app
 * version and licence, and on success starts BaglantiTestiYap. That task calls BaglantiTesti
 * against the server path Servis returned; only an answer of "1" copies every field into default
 * SharedPreferences, hooks up Firebase messaging and opens Menu. The order is fixed because
 * BaglantiTesti and Tokenler read servisyolu, lisans and pkodu, which only Servis sets.
 */
package com.velvavex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KullaniciGirisi extends AppCompatActivity{

    /**
     * SOAP action strings are built by appending a method name to this namespace, for example
     * NAMESPACE + METHOD_TOKEN_GUNCELLE for the token update call.
     */
    static final String NAMESPACE = "http://soap.example/";
    static final String METHOD_BAGLANTI_TESTI = "BaglantiTest";
    static final String METHOD_KULLANICI_DOGRULAMA = "KullaniciDogrulama";
    static final String METHOD_TOKEN_GUNCELLE = "TokenGuncelle";
    /**
     * The same default preferences file is read in onCreate for the remembered login and written
     * in BaglantiTestiYap.onPostExecute, so key names must match in both places ("kulladi",
     * "sifre", "hatirla").
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Button btngiris;
    CheckBox benihatirla;
    ImageView imageView;
    private EditText txtkullaniciadi, txtsifre;
    private ProgressDialog pd;
    private View mLoginFormView;
    CoordinatorLayout coordinatorLayout;
    private View mProgressView;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Servis fills these strings from same-named properties of the verification reply, and
     * BaglantiTestiYap copies each of them into preferences. They are instance state, so a later
     * attempt that fails partway through Servis keeps values from the earlier attempt.
     */
    String musteriler,adaymusteriler,kisiler,servisler,cihazlar,gorusmeler,verilenteklifler,alinansiparisler,
            stokekstre,cariekstre,ekiptakip,servisgecmisi,yeniservis,servisislem,yenigorusme,gorusmegecmisi,yenisiparis,siparisgecmisi,
            yeniteklif,teklifgecmisi,servisyolu,resimyolu,fisyolu,teklifyolu,siparisyolu,harita,
            mesaj,deposayim,talepyonetimi,gorevler,tema,uyari,fatura,irsaliye,tumteklifler,tumsiparisler,tumgorusmeler,
            tumservisler,alisirsaliyeleri,satisirsaliyeleri,alisfaturalari,satisfaturalari,malteslimirsaliye,
            malteslimfatura,okodyetki,isakisi,numarator,gdrive,aktstep;
    String lisanskontrol = "";
    String kullanici,userName,driver,sifresi,password,pkodu,gps,kno,bayiweb,navigasyon,bayimail,bayitel;
    String lisans;
    /**
     * sayi and versiyonkodu are parsed as integers in Servis. baglantitesti holds BaglantiTesti's
     * result and is 1 only after a successful connection test.
     */
    int sayi = 0,versiyonkodu=0,baglantitesti = 0;
    /**
     * token is written by the Firebase success callback and then overwritten by Tokenler with
     * either the echoed token or an empty string.
     */
    String dkullanici, dsifre,token,url2;
    Uri uri;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kullanici_girisi);
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        txtkullaniciadi = (EditText) findViewById(R.id.txtkullaniciadi);
        txtsifre = (EditText) findViewById(R.id.txtsifre);
        benihatirla = (CheckBox) findViewById(R.id.sifreyihatirla);
        btngiris = (Button) findViewById(R.id.btngiris);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        imageView = (ImageView) findViewById(R.id.imageView1);

        // An empty default means a missing key behaves like an unchecked remember box.
        String kadi1=preferences.getString("kulladi", "");
        String sif=preferences.getString("sifre", "");
        String hatirla = preferences.getString("hatirla","");

        // The fields are restored only when "hatirla" is "E" and both stored values are non-empty.
        // With "E" but an empty password, the fields keep their layout defaults and the box stays
        // unchecked.
        if (hatirla.equals("E")){
            if (kadi1.length()>0 && sif.length()>0){
                txtkullaniciadi.setText(kadi1);
                txtsifre.setText(sif);
                benihatirla.setChecked(true);
            }
        }else {
            txtkullaniciadi.setText("");
            txtsifre.setText("");
            benihatirla.setChecked(false);
        }

        btngiris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    /**
     * Clears earlier errors, flags each empty field, and starts the network task only when both
     * fields have text.
     */
    private void attemptLogin() {

        txtkullaniciadi.setError(null);
        txtsifre.setError(null);

        String email = txtkullaniciadi.getText().toString();
        String password = txtsifre.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            txtkullaniciadi.setError(getString(R.string.error_field_required));
            focusView = txtkullaniciadi;
            cancel = true;
        }

        // This check comes after the user name check, so when both fields are empty the focus ends
        // on the password field, since the later assignment wins.
        if (TextUtils.isEmpty(password)) {
            txtsifre.setError(getString(R.string.error_field_required));
            focusView = txtsifre;
            cancel = true;
        }

        if (cancel) {

            focusView.requestFocus();
        } else {
            // Every tap that passes validation starts a new Gorev. The non-cancelable progress
            // dialog it shows is what blocks a second tap while a request runs.
            new Gorev().execute();
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 1;
    }
    /**
     * On API 13 and above, the form and the progress view fade in opposite directions over the
     * platform's short animation time. The end listeners set the final visibility again once the
     * fade finishes. Older versions only switch visibility.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Returns 1 only when the call succeeds and every property below is read. A transport error, a
     * missing property, or a non-numeric "Kullaniciadi" or "Versiyonkodu" throws, is logged, and
     * yields 0, with the fields assigned before the failure left in place. It reads the EditText
     * contents directly and runs from Gorev.doInBackground.
     */
    public int Servis() {

        String SOAP_ACTION = NAMESPACE + METHOD_KULLANICI_DOGRULAMA;
        SoapObject request = new SoapObject(NAMESPACE,
                METHOD_KULLANICI_DOGRULAMA);

        request.addProperty("kadi", txtkullaniciadi.getText().toString());
        request.addProperty("sifre", txtsifre.getText().toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet makes ksoap2 serialize the request in the style an ASMX service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("http://soap.example/mservice.asmx");

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            // sayi takes the numeric "Kullaniciadi" value. The return value does not depend on it:
            // any fully parsed reply returns 1.
            sayi= Integer.parseInt(response.getProperty("Kullaniciadi").toString());
            pkodu = response.getProperty("PersonelKodu").toString();
            kno = response.getProperty("Kno").toString();
            lisans= response.getProperty("Firma").toString();
            gps = response.getProperty("GPS").toString();
            musteriler = response.getProperty("Musteriler").toString();
            adaymusteriler = response.getProperty("Adaymusteriler").toString();
            kisiler = response.getProperty("Kisiler").toString();
            cihazlar = response.getProperty("Cihazlar").toString();
            servisler = response.getProperty("Servisler").toString();
            gorusmeler = response.getProperty("Gorusmeler").toString();
            verilenteklifler = response.getProperty("Verilenteklifler").toString();
            alinansiparisler = response.getProperty("Alinansiparisler").toString();
            stokekstre = response.getProperty("Stokekstre").toString();
            cariekstre = response.getProperty("Cariekstre").toString();
            servisgecmisi = response.getProperty("Servisgecmisi").toString();
            ekiptakip = response.getProperty("Ekiptakip").toString();
            yeniservis = response.getProperty("Yeniservis").toString();
            servisislem = response.getProperty("Servisislem").toString();
            yenigorusme = response.getProperty("Yenigorusme").toString();
            gorusmegecmisi = response.getProperty("Gorusmegecmisi").toString();
            yenisiparis = response.getProperty("Yenisiparis").toString();
            siparisgecmisi = response.getProperty("Siparisgecmisi").toString();
            yeniteklif = response.getProperty("Yeniteklif").toString();
            teklifgecmisi = response.getProperty("Teklifgecmisi").toString();
            // servisyolu is the base path that BaglantiTesti and Tokenler append "mservice.asmx"
            // to, and it is also stored under the preference key "NAMESPACE".
            servisyolu = response.getProperty("ServisYolu").toString();
            numarator = response.getProperty("Numarator").toString();
            resimyolu = response.getProperty("ResimYolu").toString();
            fisyolu = response.getProperty("Fisyolu").toString();
            teklifyolu = response.getProperty("Teklifyolu").toString();
            siparisyolu = response.getProperty("Siparisyolu").toString();
            harita = response.getProperty("Harita").toString();
            mesaj = response.getProperty("Mesaj").toString();
            deposayim = response.getProperty("DepoSayim").toString();
            talepyonetimi = response.getProperty("TalepYonetimi").toString();
            gorevler = response.getProperty("Gorevler").toString();
            tema = response.getProperty("Tema").toString();
            navigasyon = response.getProperty("Navigasyon").toString();
            bayiweb = response.getProperty("Bayiweb").toString();
            bayimail = response.getProperty("Bayimail").toString();
            bayitel = response.getProperty("Bayitel").toString();
            // versiyonkodu is compared against 62 in Gorev.onPostExecute to decide whether the
            // update dialog appears.
            versiyonkodu= Integer.parseInt(response.getProperty("Versiyonkodu").toString());
            uyari = response.getProperty("Uyari").toString();
            // lisanskontrol keeps its initial empty string until a reply sets it, so the
            // equals("X") check in Gorev cannot hit a null.
            lisanskontrol= response.getProperty("Lisanssure").toString();
            fatura = response.getProperty("Fatura").toString();
            irsaliye = response.getProperty("Irsaliye").toString();
            tumteklifler = response.getProperty("Tumteklifler").toString();
            tumsiparisler = response.getProperty("Tumsiparisler").toString();
            tumgorusmeler = response.getProperty("Tumgorusmeler").toString();
            tumservisler = response.getProperty("Tumservisler").toString();
            alisirsaliyeleri= response.getProperty("Alisirsaliyeleri").toString();
            satisirsaliyeleri = response.getProperty("Satisirsaliyeleri").toString();
            alisfaturalari = response.getProperty("Alisfaturalari").toString();
            satisfaturalari = response.getProperty("Satisfaturalari").toString();
            malteslimirsaliye = response.getProperty("Malteslimirsaliye").toString();
            malteslimfatura = response.getProperty("Malteslimfatura").toString();
            gdrive = response.getProperty("Gdrive").toString();
            okodyetki = response.getProperty("Okod").toString();
            aktstep = response.getProperty("Aktstep").toString();
            isakisi = response.getProperty("Isakisi").toString();

            return 1;

        } catch (Exception e) {
            Log.d("e",e.toString());
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns false when there is no active network, or when it is unavailable or not connected.
     * It is checked after the SOAP call, so a failed call on a dead network reaches the user as
     * the internet message, not as a wrong-password message.
     */
    private boolean InternetKontrol() {
        ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect.getActiveNetworkInfo()== null || !connect.getActiveNetworkInfo().isAvailable() || !connect.getActiveNetworkInfo().isConnected()) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Builds the positive handler for the update dialog. It opens the app store's market details
     * URI for this package name, then finishes the login activity.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener() {

        DialogInterface.OnClickListener googleMapsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                startActivity(new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + getPackageName()
                                .toString())));
                finish();
            }
        };

        return googleMapsListener;
    }
    /**
     * The negative handler of the update dialog only dismisses it, leaving the login form in place
     * for another try.
     */
    public DialogInterface.OnClickListener Vazgec() {

        DialogInterface.OnClickListener googleMapsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
            }
        };

        return googleMapsListener;
    }
    /**
     * Sends the licence code from Servis to the server path from Servis, so it must run after a
     * successful Servis. The result is 1 only when the first property of the response body is
     * exactly "1". Any other value or any exception stores and returns 0.
     */
    public Integer BaglantiTesti() {

        try {

            String SOAP_ACTION = NAMESPACE + METHOD_BAGLANTI_TESTI;
            String URL = servisyolu+"mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE,
                    METHOD_BAGLANTI_TESTI);
            request.addProperty("firmakodu",lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            final HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            envelope.getResponse();
            // The first child of bodyIn is read, not the value returned by getResponse. The
            // comparison with "1" is a string comparison, so a value such as "01" counts as a
            // failure.
            SoapObject resSOAP = (SoapObject) envelope.bodyIn;
            Log.d("BAGLANTITESTI", resSOAP.getProperty(0).toString());
            if (resSOAP.getProperty(0).toString().equals("1")) {
                baglantitesti = Integer.parseInt(resSOAP.getProperty(0).toString());
            }else{
                baglantitesti=0;
            }

        } catch (Exception e) {
            baglantitesti=0;
            e.printStackTrace();
        }
        return baglantitesti;
    }
    /**
     * Sends token, pkodu and lisans to the token update method and keeps token only when the
     * server echoes the same string back. A different answer or an exception leaves token empty.
     * It needs token and pkodu set beforehand; a null in either throws and is caught here.
     */
    public String Tokenler() {

        try {

            String SOAP_ACTION = NAMESPACE + METHOD_TOKEN_GUNCELLE;
            String URL = servisyolu+"mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE,
                    METHOD_TOKEN_GUNCELLE);
            request.addProperty("token",token.toString());
            request.addProperty("pkodu",pkodu.toString());
            request.addProperty("firmakodu",lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            final HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            envelope.getResponse();
            SoapObject resSOAP = (SoapObject) envelope.bodyIn;
            if (resSOAP.getProperty(0).toString().equals(token)) {
                token = resSOAP.getProperty(0).toString();
            }else{
                token="";
            }

        } catch (Exception e) {
            token = "";
            e.printStackTrace();
        }
        return token;
    }
    /**
     * Runs the credential check in the background. onPostExecute then applies the gates in a fixed
     * order: network, GPS when required, app version, licence expiry, and finally the call result.
     */
    private class Gorev extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled. Every branch of onPostExecute dismisses it, except
            // the success branch, which hands it to BaglantiTestiYap to dismiss.
            pd = new ProgressDialog(KullaniciGirisi.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lisansdogrulaniyor));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return Servis();
        }

        @Override
        protected void onPostExecute(Integer a) {


            try{
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!InternetKontrol()){

                    pd.dismiss();
                    SnackBar.make(coordinatorLayout, getString(R.string.internetbaglantisi), Snackbar.LENGTH_LONG).show();

                }
                else if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && gps.equals("E")) {

                    pd.dismiss();
                    buildAlertMessageNoGps();
                }
                // the server reports a newer app version than this build
                else if (62 < versiyonkodu) {
                    pd.dismiss();

                    AlertDialog.Builder builder =new AlertDialog.Builder(KullaniciGirisi.this);
                    builder.setMessage(getString(R.string.yeniversiyon));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.surumguncelle),
                            getGoogleMapsListener());
                    builder.setNegativeButton(getString(R.string.surumvazgec),
                            Vazgec());
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                else if (lisanskontrol.equals("X")) {
                    pd.dismiss();

                    SnackBar.make(coordinatorLayout, getString(R.string.lisanssuresidoldu), Snackbar.LENGTH_LONG).show();
                }
                else if (a == 1) {
                    pd.setMessage(getString(R.string.lisansdogrulandi));
                    pd.setMessage(getString(R.string.baglantikontrolediliyor));
                    new BaglantiTestiYap().execute();

                }
                else{
                    SnackBar.make(coordinatorLayout, getString(R.string.kulsifreyanlis), Snackbar.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }
            catch (Exception e){
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                pd.dismiss();
            }


        }

    }
    /**
     * Runs Tokenler off the main thread. The returned string is ignored; the only effect is the
     * token field that Tokenler sets.
     */
    private class TokenGuncelle extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            return Tokenler();
        }

        @Override
        protected void onPostExecute(String s) {

        }

    }
    /**
     * Runs the server connection test after a successful credential check. Only when it passes
     * does it persist the session and open the main menu.
     */
    private class BaglantiTestiYap extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // A fresh receiver is created for each attempt and later registered for action "C".
            // The unregister call here is wrapped so that IllegalArgumentException is only logged
            // and the test still runs.
            broadcastReceiver = new RestartServiceReceiver();
            try {
                unregisterReceiver(broadcastReceiver);
            }catch (IllegalArgumentException e) {
                Log.d("RECIEVER", e.toString());
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return BaglantiTesti();

        }

        @Override
        protected void onPostExecute(Integer a) {

            // This reads the baglantitesti field that BaglantiTesti set, which equals the
            // parameter a.
            if (baglantitesti ==1) {
                editor = preferences.edit();
                // With the box checked, the raw credentials are saved for onCreate to prefill.
                // Unchecking removes all three keys, so the next launch shows empty fields.
                if(benihatirla.isChecked()){
                    kullanici = txtkullaniciadi.getText().toString();
                    sifresi = txtsifre.getText().toString();
                    editor.putString("kulladi", kullanici.toString());
                    editor.putString("sifre",sifresi.toString());
                    editor.putString("hatirla","E");
                }
                else{
                    editor.remove("kulladi");
                    editor.remove("sifre");
                    editor.remove("hatirla");

                }


                // Everything from Servis is copied under the keys that other screens are expected
                // to read. Any field left null here throws on toString and aborts the rest of this
                // method.
                editor.putString("kullaniciadi",pkodu.toString());
                editor.putString("KNO",kno.toString());
                editor.putString("lisans",lisans);
                editor.putString("NAMESPACE",servisyolu);
                editor.putString("numarator",numarator);
                editor.putString("gpskullanimi", gps);
                editor.putString("musteriler",musteriler.toString());
                editor.putString("adaymusteriler",adaymusteriler.toString());
                editor.putString("kisiler",kisiler.toString());
                editor.putString("cihazlar",cihazlar.toString());
                editor.putString("servisler",servisler.toString());
                editor.putString("gorusmeler",gorusmeler.toString());
                editor.putString("verilenteklifler",verilenteklifler.toString());
                editor.putString("alinansiparisler",alinansiparisler.toString());
                editor.putString("stokekstre",stokekstre.toString());
                editor.putString("cariekstre",cariekstre.toString());
                editor.putString("servisgecmisi",servisgecmisi.toString());
                editor.putString("ekiptakip",ekiptakip.toString());
                editor.putString("yeniservis",yeniservis.toString());
                editor.putString("servisislem",servisislem.toString());
                editor.putString("yenigorusme",yenigorusme.toString());
                editor.putString("gorusmegecmisi",gorusmegecmisi.toString());
                editor.putString("yenisiparis",yenisiparis.toString());
                editor.putString("siparisgecmisi",siparisgecmisi.toString());
                editor.putString("yeniteklif",yeniteklif.toString());
                editor.putString("teklifgecmisi",teklifgecmisi.toString());
                editor.putString("resimyolu",resimyolu.toString());
                editor.putString("fisyolu",fisyolu.toString());
                editor.putString("teklifyolu",teklifyolu.toString());
                editor.putString("siparisyolu",siparisyolu.toString());
                editor.putString("harita",harita.toString());
                editor.putString("mesajlar",mesaj.toString());
                editor.putString("deposayim",deposayim.toString());
                editor.putString("talepyonetimi",talepyonetimi.toString());
                editor.putString("gorevler",gorevler.toString());
                editor.putString("tema",tema.toString());
                editor.putString("navigasyon",navigasyon.toString());
                editor.putString("bayiweb",bayiweb.toString());
                editor.putString("bayimail",bayimail.toString());
                editor.putString("bayitel",bayitel.toString());
                editor.putString("uyari",uyari.toString());
                editor.putString("fatura",fatura.toString());
                editor.putString("irsaliye",irsaliye.toString());
                editor.putString("tumteklifler",tumteklifler.toString());
                editor.putString("tumsiparisler",tumsiparisler.toString());
                editor.putString("tumgorusmeler",tumgorusmeler.toString());
                editor.putString("tumservisler",tumservisler.toString());
                editor.putString("alisirsaliyeleri",alisirsaliyeleri.toString());
                editor.putString("satisirsaliyeleri",satisirsaliyeleri.toString());
                editor.putString("alisfaturalari",alisfaturalari.toString());
                editor.putString("satisfaturalari",satisfaturalari.toString());

                editor.putString("malteslimirsaliye",malteslimirsaliye.toString());
                editor.putString("malteslimfatura",malteslimfatura.toString());
                editor.putString("gdrive",gdrive.toString());
                editor.putString("okodyetki",okodyetki.toString());
                editor.putString("aktstep",aktstep.toString());
                editor.putString("isakisi",isakisi.toString());
                // commit writes synchronously, so the values are on disk before Menu starts below.
                editor.commit();
                // The licence code is used as the messaging topic name, so all devices of one
                // licence receive the same topic messages.
                FirebaseMessaging.getInstance().subscribeToTopic(lisans);
                // The token arrives asynchronously, possibly after Menu has started. The listener
                // stores it in the token field before starting TokenGuncelle, which reads that
                // field.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(KullaniciGirisi.this, new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {

                                token = instanceIdResult.getToken();

                                Log.d("TAG", "token received");
                                new TokenGuncelle().execute();

                            }
                        });
                pd.dismiss();
                try {
                    // Registers the receiver for action "C" with the default category. The
                    // broadcast right after carries the same action, so it is delivered to the
                    // receiver registered here, among any others.
                    IntentFilter intentFilter = new IntentFilter("C");
                    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                    registerReceiver(broadcastReceiver, intentFilter);
                } catch (IllegalArgumentException e) {
                    Log.d("RECIEVER", e.toString());
                }
                sendBroadcast(new Intent("C"));
                Intent intent = new Intent(KullaniciGirisi.this, Menu.class);
                startActivity(intent);

            }else{
                // A failed connection test leaves preferences untouched and keeps the user on the
                // login form.
                SnackBar.make(coordinatorLayout, getString(R.string.baglantisaglanamiyor), Snackbar.LENGTH_LONG).show();
                pd.dismiss();
            }

        }

    }
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the activities below it in the same task, so
        // back from login leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }
    /**
     * Shown only from Gorev when GPS is required but off. It is not cancelable. Yes opens the
     * system location settings; No just closes the dialog, and the user must tap login again
     * either way.
     */
    private void buildAlertMessageNoGps() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.gpsacilsinmi))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.evet),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(getString(R.string.hayir),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }

                        });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Scales imageView to 1.03 on both axes over 310 ms and reverses forever, giving a steady
     * pulse until the view or activity goes away.
     */
    public void AnimasyonEkle(){

        PropertyValuesHolder hyperbolicX = PropertyValuesHolder.ofFloat("scaleX", 1.03f);
        PropertyValuesHolder hyperbolicY = PropertyValuesHolder.ofFloat("scaleY", 1.03f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(imageView,
                hyperbolicX, hyperbolicY);

        anim.setDuration(310);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked window error, for example when the screen closes while Gorev is running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
