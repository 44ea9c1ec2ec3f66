/*
 * Builds a checklist form at run time from a SOAP service and sends the answers back. onCreate
 * reads afis, checkid, kodu and checkname from the intent, and NAMESPACE and lisans from default
 * preferences, then starts Sonucal. Sonucal fetches the controls and adds to items either an
 * EditText inside a TextInputLayout or a CheckBox per control. It then starts VeriGetir, which
 * fills those views with stored answers found by control id. Saving runs Sil and then Kaydet,
 * while refresh clears items and repeats the load chain. Each task shows the shared pd dialog
 * while it runs.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

    public class CheckList extends AnaMenu {

    String checkname;
    LinearLayout items;
    /**
     * Control definitions from the CheckList call; Sonucal replaces this on each load and builds
     * the views from it.
     */
    ArrayList<CheckListDetayAlanlari> checkitems = null;
    /**
     * Stored answers from CheckListDetayi, written by VeriGetir on its worker thread and read in
     * its onPostExecute.
     */
    ArrayList<CheckListDetayAlanlari> checkDitems = null;
    String kodu;
    /**
     * Base address read from preferences; every request URL is this value followed by
     * "mservice.asmx".
     */
    String NAMESPACE;
    String activityadi;
    Context context;
    String falan;
    /**
     * Shared layout params (full width, content height) used for every control added to items and
     * for each EditText inside its TextInputLayout.
     */
    LinearLayout.LayoutParams lp;
    /**
     * Single dialog slot shared by all four tasks; each onPreExecute replaces it, and onDestroy
     * dismisses whichever one is still showing.
     */
    ProgressDialog pd;
    String lisans;
    String checkid;
    String afis;
    /**
     * Last service reply or error text, written by CheckListSil and CheckListKaydet and tested by
     * Kaydet.onPostExecute.
     */
    String sonuc;
    SharedPreferences preferences;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist);
        context = this;

        Bundle extras = new Bundle();
        // The extras supply the ids every request sends; afis is also dereferenced with toString()
        // when saving.
        extras = getIntent().getExtras();
        afis = extras.getString("afis");
        checkid = extras.getString("checkid");
        kodu = extras.getString("kodu");
        checkname = extras.getString("checkname");

        setTitle(checkname);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE prefixes the service URL, and lisans is sent as firmakodu in every call.
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans", "");

        coordinatorLayout  = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        items = (LinearLayout)findViewById(R.id.checklistlayout);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Loading starts here: Sonucal creates the views and then chains VeriGetir to fill them.
        new Sonucal().execute();

    }

        @Override
        public boolean onCreateOptionsMenu(android.view.Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.checklist_menu, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Intent i;

            switch (item.getItemId()) {

                // Views are removed first so the reload does not append a second copy of every
                // control.
                case R.id.checklistyenile:
                    items.removeAllViews();
                    new Sonucal().execute();
                    return true;

                case R.id.checklistkaydet:
                    try{
                        // Save first deletes the stored answers with Sil, whose onPostExecute then
                        // starts Kaydet to send the current ones, so the two calls run one after
                        // the other.
                        new Sil().execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;

                case R.id.checklistyazdir:
                    // Hands the same afis, kodu, checkid and checkname on to CheckListYazdir, with
                    // donus set to "SD".
                    i = new Intent(this, CheckListYazdir.class);
                    i.putExtra("afis", afis);
                    i.putExtra("kodu", kodu);
                    i.putExtra("checkid", checkid);
                    i.putExtra("checkname", checkname);
                    i.putExtra("donus", "SD");
                    startActivity(i);
                    return true;


                // Unknown items are also reported as handled, so none reach the superclass.
                default:
                    return true;
            }
        }

    /**
     * Runs on a worker thread from Kaydet. It sends one CheckListKaydet call per child of items
     * and returns the reply of the last call, or stops at the first call that fails and returns
     * its error.
     */
    public String CheckListKaydet() {
        // One request per control; the last answer is kept in sonuc
        for(int i=0; i<items.getChildCount(); i++) {
            // Each pass builds a fresh request. The URL line reads the field NAMESPACE because the
            // local NAMESPACE is declared only on a later line, so the host comes from preferences
            // while the XML namespace is the fixed service one.
            String SOAP_ACTION = "http://service.vendor.example/" + "CheckListKaydet";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "CheckListKaydet";
            String NAMESPACE = "http://service.vendor.example/";


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            View children = items.getChildAt(i);
            // A text control sends its text, or "" when it is blank: "  " sends "", while " ab "
            // is sent untrimmed. A checkbox sends "E" if checked and "H" otherwise. Both send the
            // view id set in Sonucal as controlid.
            if (children instanceof TextInputLayout){
                TextInputLayout textview;
                textview = (TextInputLayout) children;

                EditText editText =textview.getEditText();

                if (editText.getText().toString().trim().length() > 0){
                    request.addProperty("checkid", checkid);
                    request.addProperty("controlid", editText.getId());
                    request.addProperty("sonuc", editText.getText().toString());
                    request.addProperty("afis", afis.toString());
                    request.addProperty("firmakodu", lisans);
                }else {
                    request.addProperty("checkid", checkid);
                    request.addProperty("controlid", editText.getId());
                    request.addProperty("sonuc", "");
                    request.addProperty("afis", afis.toString());
                    request.addProperty("firmakodu", lisans);
                }

            }else if (children instanceof CheckBox){
                CheckBox checkBox;
                checkBox = (CheckBox) children;
                if (checkBox.isChecked()){
                    request.addProperty("checkid", checkid);
                    request.addProperty("controlid", checkBox.getId());
                    request.addProperty("sonuc", "E");
                    request.addProperty("afis", afis);
                    request.addProperty("firmakodu", lisans);
                }else {
                    request.addProperty("checkid", checkid);
                    request.addProperty("controlid", checkBox.getId());
                    request.addProperty("sonuc", "H");
                    request.addProperty("afis", afis);
                    request.addProperty("firmakodu", lisans);
                }
            }

            // The VER11 envelope has dotNet set, as an asmx service expects, and MarshalDate and
            // MarshalDouble are registered on it before the call.
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
            } catch (IOException e) {
                e.printStackTrace();
                sonuc = e.toString();
                return sonuc;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                sonuc = e.toString();
                return sonuc;
            }
            androidHttpTransport.debug = true;
            SoapObject ReceivedData = (SoapObject) envelope.bodyIn;
            // The first property of the reply body becomes sonuc; Kaydet shows its success message
            // only when the final value is "I".
            sonuc = ReceivedData.getProperty(0).toString();

        }
        return sonuc;
    }

        /**
         * Runs on a worker thread from Sil. It sends checkid, afis and lisans to CheckListSil and
         * returns the first property of the reply, or the exception text on a transport or parse
         * failure; either result is also stored in sonuc.
         */
        public String CheckListSil() {

            String SOAP_ACTION = "http://service.vendor.example/" + "CheckListSil";
            // As in CheckListKaydet, URL uses the preference field, while the local declared next
            // only sets the XML namespace.
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "CheckListSil";
            String NAMESPACE = "http://service.vendor.example/";


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                    request.addProperty("checkid", checkid);
                    request.addProperty("afis", afis.toString());
                    request.addProperty("firmakodu", lisans);


            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);

            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
            } catch (IOException e) {
                e.printStackTrace();
                sonuc = e.toString();
                return sonuc;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                sonuc = e.toString();
                return sonuc;
            }
            androidHttpTransport.debug = true;
            SoapObject ReceivedData = (SoapObject) envelope.bodyIn;
            sonuc = ReceivedData.getProperty(0).toString();


        return sonuc;
    }


    /**
     * First step of saving: runs CheckListSil off the UI thread behind a dialog that cannot be
     * cancelled.
     */
    class Sil extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return CheckListSil();
        }

        @Override
        protected void onPostExecute(String sonuc) {
            pd.dismiss();
            // Kaydet starts whatever the reply was, after this dialog is dismissed, since Kaydet
            // puts its own dialog into pd.
            new Kaydet().execute();

        }
    }

    /**
     * Second step of saving: sends every control's answer through CheckListKaydet, then reports
     * the outcome.
     */
    class Kaydet extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return CheckListKaydet();
        }

        @Override
        protected void onPostExecute(String sonuc) {
            pd.dismiss();
            // The outer field sonuc is tested here; CheckListKaydet returns that same field. A
            // value of "I" shows the saved snackbar, and any other reply or error text is only
            // logged.
            if (CheckList.this.sonuc.equals("I")){
                SnackBar.make(coordinatorLayout,getString(R.string.kaydedildi),Snackbar.LENGTH_SHORT).show();
            }else {
                Log.d("ERROR", CheckList.this.sonuc);
            }
        }
    }

    /**
     * Loads stored answers with CheckListDetayi and writes them into the views Sonucal created, so
     * it has to run after those views exist.
     */
    class VeriGetir extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... params) {

            ArrayList<CheckListDetayAlanlari> checklistDAlanlari = new ArrayList<CheckListDetayAlanlari>();
            CheckListDetayAlanlari checklistDetayAlanlari = new CheckListDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/" + "CheckListDetayi";
            String URL = NAMESPACE+ "mservice.asmx";
            String METHOD_NAME = "CheckListDetayi";
            String NAMESPACE = "http://service.vendor.example/";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("afis", afis);
            request.addProperty("checkid", checkid);
            request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject ReceivedData = (SoapObject) envelope.getResponse();
                for (int i = 0; i < ReceivedData.getPropertyCount(); i++) {
                    Object property = ReceivedData.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject obj = (SoapObject) property;

                        checklistDetayAlanlari = new CheckListDetayAlanlari();

                        // Controlid must parse as an int; a NumberFormatException, like any other
                        // failure here, is caught below and keeps the entries parsed so far.
                        checklistDetayAlanlari.setControlid(Integer.parseInt(obj.getProperty("Controlid").toString()));
                        checklistDetayAlanlari.setControltype(obj.getProperty("Controltype").toString());
                        // An empty Sonuc element comes back from ksoap2 as the text "anyType{}",
                        // which is mapped to "" so the EditText is left empty.
                        if(obj.getProperty("Sonuc").toString().equals("anyType{}")){
                            checklistDetayAlanlari.setControlsonuc("");
                        }else {
                            checklistDetayAlanlari.setControlsonuc(obj.getProperty("Sonuc").toString());
                        }

                        checklistDAlanlari.add(checklistDetayAlanlari);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assigned even after a failure, so onPostExecute gets a list, possibly empty.
            checkDitems = checklistDAlanlari;
            return null;
        }
        protected void onPostExecute(Void result) {
            pd.dismiss();

                for (int i =0; i<checkDitems.size(); i++){

                    if (checkDitems.get(i).getControltype().equals("text")){
                        // Views are looked up by control id across the whole activity.
                        EditText tv = (EditText)findViewById(checkDitems.get(i).getControlid());
                        tv.setText(checkDitems.get(i).getControlsonuc());
                    }else if (checkDitems.get(i).getControltype().equals("check")){
                        CheckBox cv = (CheckBox)findViewById(checkDitems.get(i).getControlid());
                        // Only "E" checks the box; any other answer leaves it as created,
                        // unchecked.
                        if (checkDitems.get(i).getControlsonuc().equals("E")){
                            cv.setChecked(true);
                        }
                    }
                }
        }
    }

    /**
     * Fetches the control definitions with the CheckList call and builds one input view per
     * definition in items.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... params) {

            ArrayList<CheckListDetayAlanlari> checklistAlanlari = new ArrayList<CheckListDetayAlanlari>();
            CheckListDetayAlanlari checklistayAlanlari = new CheckListDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/" + "CheckList";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "CheckList";
            String NAMESPACE = "http://service.vendor.example/";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("checkid", checkid);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject obj = (SoapObject) property;

                        checklistayAlanlari = new CheckListDetayAlanlari();

                        // Controlid and Controlmax must parse as ints; any failure is caught below
                        // and keeps the definitions read so far.
                        checklistayAlanlari.setControlid(Integer.parseInt(obj.getProperty("Controlid").toString()));
                        checklistayAlanlari.setControlhint(obj.getProperty("Controlhint").toString());
                        checklistayAlanlari.setControlmax(Integer.parseInt(obj.getProperty("Controlmax").toString()));
                        checklistayAlanlari.setControltype(obj.getProperty("Controltype").toString());

                        checklistAlanlari.add(checklistayAlanlari);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaced with the new list even when the call failed, in which case it is empty and
            // no controls are built.
            checkitems = checklistAlanlari;
            return null;
        }
        protected void onPostExecute(Void result) {
            pd.dismiss();

                for (int i =0; i<checkitems.size(); i++){

                    // A "text" control becomes an EditText inside a TextInputLayout with the hint;
                    // a "check" control becomes a CheckBox labelled with the hint; other types get
                    // no view. Each view takes Controlid as its id, which CheckListKaydet sends
                    // back and VeriGetir looks up.
                    if (checkitems.get(i).getControltype().equals("text")){
                        TextInputLayout text = new TextInputLayout(context);
                        items.addView(text, lp);
                        EditText tv = new EditText(context);
                        tv.setId(checkitems.get(i).getControlid());
                        tv.setHint(checkitems.get(i).getControlhint());

                        text.addView(tv, lp);
                    }else if (checkitems.get(i).getControltype().equals("check")){
                        CheckBox cv = new CheckBox(context);
                        cv.setId(checkitems.get(i).getControlid());
                        cv.setText(checkitems.get(i).getControlhint());
                        items.addView(cv,lp);
                    }
                }

            // Started only after all views are added, since VeriGetir finds them by id.
            new VeriGetir().execute();

            }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing when the activity ends, before its window goes away.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
