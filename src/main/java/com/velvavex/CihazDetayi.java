/*
 * Shows the details of one device, named by the code and system number in the starting intent, by
 * calling a SOAP web service in the background and copying the reply into the form's edit boxes.
 * onCreate reads the extras, binds the views and loads the base address, licence and KNO values
 * from default shared preferences. It then starts DetayYazdirma, whose worker runs Yazdirma and
 * whose completion step fills the form. The options menu opens related screens with the loaded
 * values, and one item reads the current position and saves it through KonumAlTask and KonumAl.
 * The progress dialog field pd is shared by both tasks and the location item.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CihazDetayi extends AnaMenu {

    /**
     * Latitude and longitude of the last location fix. They stay null until the location menu item
     * sets them, and KonumAl calls toString on both, so a save must only start after they are set.
     */
    Double enlem;
    Double boylam;

    /**
     * Read from default shared preferences in onCreate. KNO and lisans go into the SOAP requests,
     * and gps decides whether the location item reads a position: only "E" enables it.
     */
    String KNO;
    String lisans;
    String gps;

    /**
     * Device fields written by Yazdirma on the worker thread and read by
     * DetayYazdirma.onPostExecute on the UI thread. An empty element in the reply is stored as an
     * empty string.
     */
    String cihazkodu;
    String cihazfirma;
    String cihazadres;
    String cihazsehir;
    String cihazilce;
    String cihazsemt;
    String cihazsisno;
    String cihazserino;
    String cihazukodu;
    String cihazmarka;
    String cihazmodel;
    String cihazsistem;
    String cihazfattar;
    String cihazmontarih;
    String cihazsozbast;
    String cihazsozbitt;

    TextView text_kodu;
    TextView text_firma;
    TextView text_cihazadresi;
    TextView text_sehir;
    TextView text_semt;
    TextView text_sisno;
    TextView text_serino;
    TextView text_ukodu;
    TextView text_marka;
    TextView text_model;
    TextView text_sistem;
    TextView text_fattar;
    TextView text_montarih;
    TextView text_sozbast;
    TextView text_sozbitt;

    /**
     * Bound in Kontroller. After loading, these boxes are the source of the values the menu items
     * and KonumAl send on.
     */
    EditText edittext_kodu;
    EditText edittext_firma;
    EditText edittext_cihazadresi;
    EditText edittext_sehir;
    EditText edittext_ilce;
    EditText edittext_semt;
    EditText edittext_sisno;
    EditText edittext_serino;
    EditText edittext_ukodu;
    EditText edittext_marka;
    EditText edittext_model;
    EditText edittext_sistem;
    EditText edittext_fattar;
    EditText edittext_montarih;
    EditText edittext_sozbast;
    EditText edittext_sozbitt;

    /**
     * Base address from preferences. Both service calls append the service file name to it
     * directly, so the stored value must end with the path separator.
     */
    String NAMESPACE;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * One dialog reference for both tasks and the location item. Each creates a new dialog and
     * overwrites this field, and onDestroy dismisses whichever one is current.
     */
    ProgressDialog pd;

    /**
     * Code and system number from the starting intent. KonumAl later overwrites kodu with the
     * service reply or an exception text, and KonumAlTask compares that value to choose its
     * message.
     */
    String kodu, sisno;

    ImageButton menuyedon;
    CoordinatorLayout coordinatorLayout;

    Context context;

    String activityadi;

    ArrayList<String> satir = new ArrayList<String>();

    String gonderilenkodu, gonderilenfirma, gonderilensisno, gonderilenserino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cihazdetayi);

        context = this;

        // The extras must be read before the emptiness check below. Kontroller must run before the
        // task or the snackbar touch any view.
        budle_ile_alinanalar();

        Kontroller();

        // Preferences are loaded before the task starts because Yazdirma builds its address and
        // request from NAMESPACE, lisans and KNO.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO  = preferences.getString("KNO","");
        lisans = preferences.getString("lisans","");
        gps = preferences.getString("gpskullanimi","");

        setTitle(getString(R.string.cihazbilgisi));

        // Both identifiers must be non-empty. Otherwise no request is made and only a not-found
        // message is shown.
        if(kodu.length() >0 && sisno.length() > 0) {

            new DetayYazdirma().execute();

            edittext_kodu.requestFocus();

            // A long press on a non-empty address opens a map query for that text through a view
            // intent. Both branches return true, so the long press is consumed even when the box
            // is empty.
            edittext_cihazadresi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (edittext_cihazadresi.getText().toString().length()>0) {
                        String uri = "http://maps.google.com/maps?q="+edittext_cihazadresi.getText().toString();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                        return true;
                    }
                    return true;
                }

            });

        }

        else{
            SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.cihazlar_menu,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item that opens another screen passes values from the form boxes, so it sends what
        // the service returned rather than the raw extras. A failure to start the screen is only
        // printed, and the item still counts as handled.
        switch (item.getItemId()){

            case R.id.yeniservis:

                try {

                    Intent intent = new Intent(CihazDetayi.this,YeniServisFisi.class);

                    intent.putExtra("kodu", edittext_kodu.getText().toString());
                    intent.putExtra("firma", edittext_firma.getText().toString());
                    intent.putExtra("sisno", edittext_sisno.getText().toString());

                    // The new service slip screen gets empty "gonderilen" values together with the
                    // device code, company and system number.
                    intent.putExtra("gonderilenkodu", "");
                    intent.putExtra("gonderilenfirma", "");
                    intent.putExtra("gonderilensehir", "");
                    intent.putExtra("gonderilensemt", "");

                    CihazDetayi.this.startActivity(intent);
                }

                catch(Exception e){
                    e.printStackTrace();
                }
                return true;

            case R.id.servisler:

                try{

                    Intent intent = new Intent(CihazDetayi.this,ServisKaydiOlanFirmalarServisListesi.class);

                    // The service list and company card screens receive the code under the key
                    // "kodu2"; the other screens use "kodu".
                    intent.putExtra("kodu2", edittext_kodu.getText().toString());
                    intent.putExtra("sisno", edittext_sisno.getText().toString());

                    CihazDetayi.this.startActivity(intent);
                }

                catch(Exception e){
                    e.printStackTrace();
                }

                return true;

            case R.id.firmakarti:

                try{

                    Intent intent = new Intent(CihazDetayi.this,Musteriler2.class);

                    intent.putExtra("kodu2", edittext_kodu.getText().toString());

                    CihazDetayi.this.startActivity(intent);
                }

                catch(Exception e){
                    e.printStackTrace();
                }

                return true;


            case R.id.cnumaratorbilgisi:

                try{

                    Intent intent = new Intent(CihazDetayi.this,Numarator.class);

                    intent.putExtra("kodu", edittext_kodu.getText().toString());
                    intent.putExtra("sisno", edittext_sisno.getText().toString());

                    CihazDetayi.this.startActivity(intent);
                }

                catch(Exception e){
                    e.printStackTrace();
                }

                return true;

            case R.id.cihazaltsistemd:

                try{

                    Intent intent = new Intent(CihazDetayi.this,YeniCihazEkle.class);

                    intent.putExtra("kodu", edittext_kodu.getText().toString());
                    intent.putExtra("firmaunvan", edittext_firma.getText().toString());
                    intent.putExtra("ustsistemno", edittext_sisno.getText().toString());

                    CihazDetayi.this.startActivity(intent);
                }

                catch(Exception e){
                    e.printStackTrace();
                }

                return true;

            case R.id.digeralanlar:
                try{

                    Intent intent = new Intent(CihazDetayi.this,DigerAlanlar.class);

                    // Unlike the other items, this one passes the system number from the intent
                    // extras, not from the form box, together with a fixed table name and key
                    // column.
                    intent.putExtra("tablo", "TEKNIKT");
                    intent.putExtra("pkey", "SISNO");
                    intent.putExtra("value", sisno);

                    CihazDetayi.this.startActivity(intent);
                }

                catch(Exception e){
                    e.printStackTrace();
                }
                return true;

            case R.id.gpsverisial:
                // The dialog is built for both branches but shown only when location use is
                // enabled.
                pd = new ProgressDialog(context);
                pd.setTitle("");
                pd.setMessage(getString(R.string.konumbilgisialiniyor));
                pd.setCancelable(false);
                pd.setIndeterminate(true);


                // With gps set to "E", the callback stores the fix, closes the dialog and posts
                // KonumAlTask to the UI thread, so the task starts there whichever thread delivers
                // the fix.
                if(gps.equals("E")) {

                    GPS.LocationResult locationResult = new GPS.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            // If reading the fix throws, for example on a null location, the
                            // dialog is closed and a could-not-get-location message is shown on
                            // the UI thread.
                            try {
                                enlem = location.getLatitude();
                                boylam = location.getLongitude();
                                pd.dismiss();
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        new KonumAlTask().execute();

                                    }
                                });
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.dismiss();
                                        SnackBar.make(coordinatorLayout, getString(R.string.konumbilgisialinamadi), Snackbar.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    };
                    pd.show();

                    GPS myLocation = new GPS();
                    myLocation.getLocation(this, locationResult);

                    // When the GPS provider is reported off, a settings prompt is shown and the
                    // dialog is closed at once.
                    if (myLocation.gps_enabled == false) {
                        myLocation.showSettingsAlert(this);
                        pd.dismiss();
                    }
                }

                else{
                    // With location use off, both coordinates become zero and this branch sends no
                    // save request.
                    enlem  = 0.0;
                    boylam = 0.0;
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The empty Bundle created first is replaced by getExtras, so kodu and sisno come only from
     * the intent.
     */
    public void budle_ile_alinanalar(){
        Bundle gelenbundle = new Bundle();
        gelenbundle = this.getIntent().getExtras();
        kodu = gelenbundle.getString("kodu");
        sisno = gelenbundle.getString("sisno");
    }

    /**
     * Must run after setContentView, because each id is looked up in that layout. It binds every
     * form box and the layout that hosts snackbars.
     */
    public void Kontroller(){

        edittext_kodu = (EditText) findViewById(R.id.edittext_kodu_s);
        edittext_firma = (EditText) findViewById(R.id.edittext_firma_s);
        edittext_cihazadresi = (EditText) findViewById(R.id.edittext_cihazadresi_s);
        edittext_sehir = (EditText) findViewById(R.id.edittext_sehir_s);
        edittext_ilce = (EditText) findViewById(R.id.edittext_ilce_s);
        edittext_semt = (EditText) findViewById(R.id.edittext_semt_s);
        edittext_sisno = (EditText) findViewById(R.id.edittext_sisno_s);
        edittext_serino = (EditText) findViewById(R.id.edittext_serino_s);
        edittext_ukodu = (EditText) findViewById(R.id.edittext_ukodu_s);
        edittext_marka = (EditText) findViewById(R.id.edittext_marka_s);
        edittext_model = (EditText) findViewById(R.id.edittext_model_s);
        edittext_sistem = (EditText) findViewById(R.id.edittext_sistem_s);
        edittext_fattar = (EditText) findViewById(R.id.edittext_fattar_s);
        edittext_montarih = (EditText) findViewById(R.id.edittext_montarih_s);
        edittext_sozbast = (EditText) findViewById(R.id.edittext_sozbast_s);
        edittext_sozbitt = (EditText) findViewById(R.id.edittext_sozbitt_s);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Loads the device details behind a non-cancelable dialog. doInBackground returns the device
     * code from Yazdirma, and onPostExecute copies it and the device fields into the form.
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
        protected void onPostExecute(String sonuc) {
            // The code box shows the task result, which is cihazkodu or null after a failed call.
            // The other boxes show the cihaz fields as the worker left them.
            edittext_kodu.setText(sonuc);
            edittext_firma.setText(cihazfirma);
            edittext_cihazadresi.setText(cihazadres);
            edittext_sehir.setText(cihazsehir);
            edittext_ilce.setText(cihazilce);
            edittext_semt.setText(cihazsemt);
            edittext_sisno.setText(cihazsisno);
            edittext_serino.setText(cihazserino);
            edittext_ukodu.setText(cihazukodu);
            edittext_marka.setText(cihazmarka);
            edittext_model.setText(cihazmodel);
            edittext_sistem.setText(cihazsistem);
            edittext_fattar.setText(cihazfattar);
            edittext_montarih.setText(cihazmontarih);
            edittext_sozbast.setText(cihazsozbast);
            edittext_sozbitt.setText(cihazsozbitt);

            // The not-registered message appears only when both the code and the system number end
            // up empty, for example when the reply held no record element.
            if(edittext_kodu.getText().length()==0 && edittext_sisno.getText().length()==0){
                SnackBar.make(coordinatorLayout,getString(R.string.cihazkayitlidegil), Snackbar.LENGTH_LONG).show();
            }

            pd.dismiss(); }
    }

    /**
     * Calls the CihazDetayi service method with the code, system number, licence and KNO, then
     * copies each field of the reply into the cihaz fields. It returns the device code, or null
     * when the call or the parsing throws.
     */
    public String Yazdirma(){

        String METHOD_NAME = "CihazDetayi";
        String SOAP_ACTION = "http://api.example/" + METHOD_NAME;
        String URL         =  NAMESPACE + "mservice.asmx";

        SoapObject Request = new SoapObject("http://api.example/", METHOD_NAME);

        Request.addProperty("kodu", kodu.toString());
        Request.addProperty("sisno", sisno.toString());
        Request.addProperty("firmakodu",lisans);
        Request.addProperty("kno",KNO);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // dotNet selects ksoap2's .NET-style namespace handling, and implicitTypes leaves xsi type
        // attributes off the request values.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        //Web servise bağlanıp cihaz bilgilerini okuduk
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            // Each child that is itself a complex object is read as a device record. If several
            // come back, the last one's values remain. If none does, the fields keep their earlier
            // values and cihazkodu is returned unchanged.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                Object property = response.getProperty(i);
                if (property instanceof SoapObject) {
                    SoapObject list = (SoapObject) property;

                    // Only the code is taken as it is. The other fields map ksoap2's "anyType{}"
                    // text for an empty element to an empty string, so the placeholder never
                    // reaches the form.
                    cihazkodu = list.getProperty("Cihazkodu").toString();


                    if(list.getProperty("Cihazfirma").toString().equals("anyType{}")) {
                        cihazfirma = "";
                    }
                    else{
                        cihazfirma = list.getProperty("Cihazfirma").toString();
                    }

                    if(list.getProperty("Cihazadres").toString().equals("anyType{}")) {
                        cihazadres = "";
                    }
                    else{
                        cihazadres = list.getProperty("Cihazadres").toString();
                    }
                    if(list.getProperty("Cihazsehir").toString().equals("anyType{}")) {
                        cihazsehir = "";
                    }
                    else{
                        cihazsehir = list.getProperty("Cihazsehir").toString();
                    }
                    if(list.getProperty("Cihazilce").toString().equals("anyType{}")) {
                        cihazilce = "";
                    }
                    else{
                        cihazilce = list.getProperty("Cihazilce").toString();
                    }
                    if(list.getProperty("Cihazsemt").toString().equals("anyType{}")) {
                        cihazsemt = "";
                    }
                    else{
                        cihazsemt = list.getProperty("Cihazsemt").toString();
                    }
                    if(list.getProperty("Cihazsisno").toString().equals("anyType{}")) {
                        cihazsisno = "";
                    }
                    else{
                        cihazsisno = list.getProperty("Cihazsisno").toString();
                    }
                    if(list.getProperty("Cihazserino").toString().equals("anyType{}")) {
                        cihazserino = "";
                    }
                    else{
                        cihazserino = list.getProperty("Cihazserino").toString();
                    }
                    if(list.getProperty("Cihazukodu").toString().equals("anyType{}")) {
                        cihazukodu = "";
                    }
                    else{
                        cihazukodu = list.getProperty("Cihazukodu").toString();
                    }
                    if(list.getProperty("Cihazmarka").toString().equals("anyType{}")) {
                        cihazmarka = "";
                    }
                    else{
                        cihazmarka = list.getProperty("Cihazmarka").toString();
                    }
                    if(list.getProperty("Cihazmodel").toString().equals("anyType{}")) {
                        cihazmodel = "";
                    }
                    else{
                        cihazmodel = list.getProperty("Cihazmodel").toString();
                    }
                    if(list.getProperty("Cihazsistem").toString().equals("anyType{}")) {
                        cihazsistem = "";
                    }
                    else{
                        cihazsistem = list.getProperty("Cihazsistem").toString();
                    }
                    if(list.getProperty("Cihazfattar").toString().equals("anyType{}")) {
                        cihazfattar = "";
                    }
                    else{
                        cihazfattar = list.getProperty("Cihazfattar").toString();
                    }
                    if(list.getProperty("Cihazmontarih").toString().equals("anyType{}")) {
                        cihazmontarih = "";
                    }
                    else{
                        cihazmontarih = list.getProperty("Cihazmontarih").toString();
                    }
                    if(list.getProperty("Cihazsozbast").toString().equals("anyType{}")) {
                        cihazsozbast = "";
                    }
                    else{
                        cihazsozbast = list.getProperty("Cihazsozbast").toString();
                    }
                    if(list.getProperty("Cihazsozbitt").toString().equals("anyType{}")) {
                        cihazsozbitt = "";
                    }
                    else{
                        cihazsozbitt = list.getProperty("Cihazsozbitt").toString();
                    }

                }
            }

            return cihazkodu;

        } catch (IOException e) {
            e.printStackTrace();

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        }
        // Reached after an IOException or XmlPullParserException, which are printed before
        // returning.
        return null;

    }


    /**
     * Sends the stored coordinates behind a blocking dialog. onPostExecute compares kodu, just
     * overwritten by KonumAl, with the code in the form. A reply equal to the shown code gives the
     * saved message, and an exception text gives the not-saved one.
     */
    private class KonumAlTask extends AsyncTask<String, Integer, String> {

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

            return KonumAl();


        }

        @Override
        protected void onPostExecute(String sonuc) {
            pd.dismiss();

            if(kodu.equals(edittext_kodu.getText().toString())) {
                SnackBar.make(coordinatorLayout, getString(R.string.konumkaydedildi), Snackbar.LENGTH_LONG).show();
            }

            else{
                SnackBar.make(coordinatorLayout, getString(R.string.konumkaydedilemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the form's code and system number, the coordinates and the licence to
     * CihazKonumKaydet, then stores the reply's first property in kodu. Any exception stores its
     * text there instead, and kodu is returned in both cases.
     */
    public String KonumAl() {

        try{

            // This local NAMESPACE is the service namespace and shadows the field. The address
            // line below reaches the preference value through this.
            String NAMESPACE = "http://api.example/";
            String METHOD_NAME = "CihazKonumKaydet";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String URL = this.NAMESPACE + "mservice.asmx";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("kodu", edittext_kodu.getText().toString());
            Request.addProperty("sisno", edittext_sisno.getText().toString());
            // Coordinates are sent as strings; for example, a latitude of 41.0 becomes "41.0".
            Request.addProperty("enlem",enlem.toString());
            Request.addProperty("boylam",boylam.toString());
            Request.addProperty("firmakodu",lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;

            // Registers ksoap2 marshallers with this envelope so Date and Double values can be
            // serialized.
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;

            // The reply is read from bodyIn rather than through getResponse, and its first
            // property is taken as the result.
            SoapObject response = (SoapObject) envelope.bodyIn;

            if(response.getProperty(0).toString().equals(kodu)) {
                kodu = response.getProperty(0).toString();
            }

            else{
                kodu = response.getProperty(0).toString();
            }


        } catch (Exception e){
            kodu = e.toString();
        }

        return kodu;
    }

    /**
     * Closes the shared dialog if it is still showing, so it is not left attached to a window that
     * is being torn down.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
