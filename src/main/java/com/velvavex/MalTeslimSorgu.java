/*
 * Looks up one slip by its number through a SOAP call and, when a record of a supported type comes
 * back, opens MalTeslim with its details. onCreate reads the license, the service base address and
 * KNO from default shared preferences, and the required "fisturu" extra from the launching intent.
 * A button click checks the number field and starts DetayYazdirma. That task shows a blocking
 * progress dialog, runs Yazdirma on a background thread, and decides in onPostExecute from the
 * fields Yazdirma filled. The kodu field, which starts empty, is the shared signal of whether a
 * record was found.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MalTeslimSorgu extends AnaMenu implements View.OnClickListener {
    SharedPreferences preferences;
    private Context context;
    /**
     * NAMESPACE holds the stored service base address, to which "mservice.asmx" is appended; it is
     * not the fixed SOAP namespace used inside Yazdirma.
     */
    String lisans, KNO, fisturu, fisno, fisnumarasi, fistipi, malteslimfistipi, tarih, firma, NAMESPACE;
    /**
     * Starts empty so that onPostExecute can treat an empty code as no record found.
     */
    String kodu="";
    CoordinatorLayout coordinatorLayout;
    Button btnara;
    private ProgressDialog pd;
    EditText txtfisno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.malteslimsorgu);
        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        new Bundle();
        // getExtras() is dereferenced directly, so the activity must be started with a "fisturu"
        // extra; the value is sent unchanged to the service and passed on to MalTeslim.
        fisturu = getIntent().getExtras().getString("fisturu").toString();
        context = this;
        txtfisno = (EditText) findViewById(R.id.txtfisno);
        btnara = (Button) findViewById(R.id.btnara);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        btnara.setOnClickListener(this);
        setTitle(getString(R.string.malteslimsorgu));
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected.
     */
    private boolean InternetKontrol() {
        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity.getActiveNetworkInfo() == null ||
                !mConnectivity.getActiveNetworkInfo().isAvailable() ||
                !mConnectivity.getActiveNetworkInfo().isConnected()) {
            return false;

        }
        return true;
    }

    /**
     * Runs on the background thread and blocks on the network call. It sends the typed slip
     * number, fisturu, license and KNO to FisDetayiMalTeslim. It copies fields from every nested
     * SoapObject in the response into the activity fields, so when there are several rows the last
     * one wins. It returns kodu on success and null on any exception, leaving earlier field values
     * in place.
     */
    public String Yazdirma() {
        final SoapSerializationEnvelope envelope;
        final SoapObject response;
        try {
            final String SOAP_ACTION = "http://service.crmprogrami.com/" + "FisDetayiMalTeslim";
            final String NAMESPACE = "http://service.crmprogrami.com/";
            final String method_name = "FisDetayiMalTeslim";
            // The endpoint is the stored base address plus "mservice.asmx", while the local
            // NAMESPACE above shadows the field and names the fixed SOAP namespace.
            final String URL = this.NAMESPACE + "mservice.asmx";
            final SoapObject request = new SoapObject(NAMESPACE, method_name);
            request.addProperty("fisno", txtfisno.getText().toString());
            request.addProperty("fisturu", fisturu);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            final HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            response = (SoapObject) envelope.getResponse();
            // Properties that are not SoapObjects are skipped, so a response with no nested
            // objects leaves kodu unchanged.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                Object property = response.getProperty(i);
                if (property instanceof SoapObject) {
                    SoapObject fisDetay = (SoapObject) property;
                    fisnumarasi = fisDetay.getProperty("Fisno").toString();
                    kodu = fisDetay.getProperty("Kodu").toString();
                    firma = fisDetay.getProperty("Firma").toString();
                    tarih = fisDetay.getProperty("Tarih").toString();
                    fistipi = fisDetay.getProperty("Fisturu").toString();
                }
            }
            return kodu;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clears any earlier error first, so a valid entry doesn't keep showing the old message.
        txtfisno.setError(null);
        fisno = this.txtfisno.getText().toString() ;
        // An empty number shows the required-field error and moves focus to the field instead of
        // calling the service.
        if (TextUtils.isEmpty(fisno)) {
            txtfisno.setError(getString(R.string.error_field_required));
            txtfisno.requestFocus();
        }
        else
            new DetayYazdirma().execute();
    }

    @Override
    public void onBackPressed() {
        // Back always opens Depo_Menu and finishes this activity, rather than returning to
        // whatever screen came before.
        Intent newIntent4 = new Intent(MalTeslimSorgu.this, Depo_Menu.class);
        startActivity(newIntent4);
        finish();
    }

    private class DetayYazdirma extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Uses the activity context saved in onCreate; the dialog can't be cancelled, so the
            // user waits until the call finishes.
            pd = new ProgressDialog(MalTeslimSorgu.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            return Yazdirma();
        }
        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Decides from the kodu field, not from result: kodu stays empty when no record was
            // found or when the call failed before setting it.
            if(kodu.length()==0){
                Toast.makeText(MalTeslimSorgu.this, getString(R.string.kayitbulunamadi), Toast.LENGTH_LONG).show();
            }
            else{
                // Maps the returned slip type to the value MalTeslim receives. "Satış" gives
                // "Verilen" and "Alış" gives "Alınan". Any other type gives an empty string, which
                // is reported as no record.
                if (fistipi.equals("Satış"))
                    malteslimfistipi = "Verilen";
                else if (fistipi.equals("Alış"))
                    malteslimfistipi = "Alınan";
                else
                    malteslimfistipi = "";
                if(malteslimfistipi.length()>0){
                    // Passes the fetched code, company, date and slip number together with the
                    // original fisturu, then finishes this screen so it leaves the back stack.
                    Intent intent = new Intent(MalTeslimSorgu.this,MalTeslim.class);
                    intent.putExtra("kodu", kodu);
                    intent.putExtra("firma", firma);
                    intent.putExtra("tarih", tarih);
                    intent.putExtra("fisno", fisnumarasi);
                    intent.putExtra("fisturu", fisturu);
                    intent.putExtra("malteslimfistipi", malteslimfistipi);
                    startActivity(intent);
                    finish();
                }
                else
                    Toast.makeText(com.velvavex.MalTeslimSorgu.this, getString(R.string.kayitbulunamadi), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it doesn't outlive the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
