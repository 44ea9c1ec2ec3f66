/*
 * Fetches one text for a record from the DigerAlanlar SOAP method and shows it as HTML in a
 * TextView. The "tablo", "pkey" and "value" extras of the launching intent are sent together with
 * the stored "lisans" as "firmakodu". DetayYazdirma runs the call off the UI thread at start and
 * on each pull-to-refresh, with a non-cancelable progress dialog shown meanwhile. The response
 * reaches the UI through the digerAlanlar field, not through the task's result.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DigerAlanlar extends AnaMenu {
    SharedPreferences preferences;
    TextView lbldigeralanlar;
    String lisans,NAMESPACE,TABLO,PKEY,VALUE,digerAlanlar;
    Context context;
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digeralanlar);
        context = this;
        setTitle(getString(R.string.digeralanlar));
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        lbldigeralanlar = (TextView) findViewById(R.id.lbldigeralanlar);
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        // The empty Bundle created above is replaced by the intent's extras, which supply all
        // three request values.
        bundle = intent.getExtras();
        TABLO = bundle.getString("tablo");
        PKEY = bundle.getString("pkey");
        VALUE = bundle.getString("value");
        final SwipeRefreshLayout yenile=(SwipeRefreshLayout)findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // setRefreshing(false) runs right after execute, so the swipe spinner hides at
                // once and the progress dialog takes over.
                new DetayYazdirma().execute();
                yenile.setRefreshing(false);
            }
        });
        new DetayYazdirma().execute();
    }

    /**
     * Called from doInBackground, so the blocking network call stays off the main thread.
     */
    public String Yazdirma()
    {
        try
        {
            String tablo;
            tablo = "DigerAlanlar";

// 1. The soap action consists of the namespace and the
// method to be called
            String soapAction = "http://service.example/" + tablo;

// 2. Create the SoapObject request object
            SoapObject Request = new SoapObject("http://service.example/", tablo);

// 3. Add the data to the webmethd by using the addProperty()
            Request.addProperty("tablo", TABLO);
            Request.addProperty("pkey", PKEY);
            Request.addProperty("value", VALUE);
            Request.addProperty("firmakodu", lisans);
            // 4. Create soap Serialization Envelope. set variables and set Enveloper with request

            SoapSerializationEnvelope soapEnveloper = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request in the style ASMX services expect.
            soapEnveloper.dotNet = true;
            new MarshalDate().register(soapEnveloper);
            new MarshalDouble().register(soapEnveloper);

            soapEnveloper.setOutputSoapObject(Request);
            HttpTransportSE aht = new HttpTransportSE(NAMESPACE + "mservice.asmx");

// 5. Transport variales and call
            aht.call(soapAction, soapEnveloper);
            aht.debug = true;
            final SoapObject result = (SoapObject) soapEnveloper.bodyIn;

            // The first property of the response body holds the returned text.
            digerAlanlar = result.getProperty(0).toString();
// 7. Return all string data
            return digerAlanlar;

        } catch (Exception ex) {
            // Any failure, whether network, cast or missing property, is logged and leaves
            // digerAlanlar empty, which onPostExecute then renders as empty HTML.
            Log.d("EX", ex.toString());
            digerAlanlar = "";
            return "";
        }
    }

    private class DetayYazdirma extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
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
            // The task's result is ignored and the field is read instead. ksoap2 prints an empty
            // element as "anyType{}", which is treated here as no record.
            if (digerAlanlar.equals("anyType{}")) {
                lbldigeralanlar.setText(getString(R.string.kayitbulunamadi));
            } else {
                lbldigeralanlar.setText(Html.fromHtml(digerAlanlar));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it is destroyed while a
        // call is running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
