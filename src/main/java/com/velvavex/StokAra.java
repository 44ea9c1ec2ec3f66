/*
 * Looks up a stock item from a typed code or a scanned barcode, starting a scan when the code
 * field is long-pressed. Pressing Enter or a successful scan sends the value as a barcode to the
 * StokBakiye SOAP operation in a background task. The stock code from the reply replaces the field
 * text and is forwarded to StokBulunanStoklar, and this screen then finishes. The query button
 * skips the lookup and forwards the typed text as it is. The service address prefix and the lisans
 * value come from default shared preferences in onCreate, before any lookup can start.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("ALL")
public class StokAra extends AnaMenu implements View.OnClickListener {
    EditText sbstokkod, sbstokadi;
    Button sbbutton_stoksorgula;
    ProgressDialog pd;
    String stokkodu,stokadi,stokmiktar,afis;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    String NAMESPACE;
    String lisans,barkod;
    Context context;
    /**
     * Keeps one Enter press to one lookup. The first Enter event starts the task and sets this
     * flag; the next one, for example the matching key-up, finds it set, clears it and is passed
     * on.
     */
    Boolean kontrol=false;
    CoordinatorLayout coordinatorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stokara);
        context=this;
        setTitle(getString(R.string.stokara));
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Holds the address prefix that Yazdirma puts in front of mservice.asmx, not the SOAP
        // namespace.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans","");
        // Must run before the listeners below are attached, since it is what assigns sbstokkod.
        Kontroller();
        sbstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(StokAra.this, BarcodeScanner.class);
                // Request code 0 is the one onActivityResult checks to pick up the scanned
                // barcode.
                startActivityForResult(intent, 0);
                return true;
            }
        });
        sbstokkod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_ENTER) {
                    if (!kontrol) {
                        kontrol = true;
                        // barkod is set here on the UI thread before the task starts, because
                        // Yazdirma reads the field on the worker thread.
                        barkod = sbstokkod.getText().toString();
                        new DetayYazdirma().execute();
                        return true;
                    }
                }
                kontrol=false;
                return false;
            }
        });
    }



    private void Kontroller() {
        sbbutton_stoksorgula = (Button) findViewById(R.id.buton_sbsorgu);
        sbstokkod = (EditText) findViewById(R.id.sbstokkod);
        sbbutton_stoksorgula.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    @Override
    public void onClick(View v) {
        // The button forwards the typed text without the StokBakiye lookup. This screen then
        // finishes, so StokBulunanStoklar reopens it explicitly on back.
        if (v.getId() == R.id.buton_sbsorgu) {
            Intent in = new Intent(this, StokBulunanStoklar.class);
            in.putExtra("stokkod", sbstokkod.getText().toString());
            startActivity(in);

            finish();

        }
    }

    /**
     * Runs Yazdirma off the UI thread behind a non-cancelable progress dialog held in pd.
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
        protected  String doInBackground(final String... args) {
            return Yazdirma();
        }
        @Override
        protected void onPostExecute(final String result) {

            pd.dismiss();
            if (result == null) {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The field is updated first and then read back, so the code sent on is the server's
            // Stokkod rather than the scanned barcode.
            sbstokkod.setText(stokkodu);
            Intent in = new Intent(StokAra.this, StokBulunanStoklar.class);
            in.putExtra("stokkod", sbstokkod.getText().toString());
            startActivity(in);

            finish();

        }

    }

    /**
     * Sends one StokBakiye request with the barcode, an empty depokod and the lisans value. It
     * then takes Stokkod from each complex child of the reply, so with several children the last
     * one wins.
     */
    public String Yazdirma() {
        final String SOAP_ACTION = "http://service.stock-soap.example/" + "StokBakiye";
        String url = NAMESPACE + "mservice.asmx";
        final String METHOD_NAME = "StokBakiye";
        // This local constant shadows the field, so url must be built from the field before this
        // line, as it is above.
        final String NAMESPACE = "http://service.stock-soap.example/";
        final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        {
            request.addProperty("stbarkod", barkod);
            request.addProperty("depokod", "");
            request.addProperty("firmakodu", lisans);
        }
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet adjusts the envelope for a .NET service, and implicitTypes leaves out xsi:type
        // attributes on the parameters.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        final HttpTransportSE androidHttpTransport = new HttpTransportSE(url);

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            final SoapObject response = (SoapObject) envelope.getResponse();

            for (int i = 0; i < response.getPropertyCount(); i++) {
                final Object property = response.getProperty(i);
                if (property instanceof SoapObject) {


                    final SoapObject items = (SoapObject) property;
                    stokkodu = items.getProperty("Stokkod").toString();

                }

            }

        } catch (IOException e) {
            // Network and XML parse failures reset the code to "" and return null, so the search
            // screen stays open with the error.
            stokkodu="";
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            stokkodu="";
            e.printStackTrace();
            return null;
        }
        // null is kept for a failed call; a first lookup without a match passes "" on as before.
        return stokkodu != null ? stokkodu : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {
            // Only a SUCCESS result that comes with an intent starts a lookup; a cancelled scan
            // leaves the field and the screen as they are.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (intent != null) {
                    Barcode barcode = intent.getParcelableExtra("barcode");
                    barkod = barcode.displayValue;

                    new DetayYazdirma().execute();
                }
            }
        }
    }

    ///////////geri butonu için yazılan kod
    @Override
    public void onBackPressed() {
        // Back opens Depo_Menu and finishes this screen rather than returning to whatever lies
        // below it in the task.
        Intent in = new Intent(this, Depo_Menu.class);
        startActivity(in);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A task still running at destroy time may have left its dialog showing; dismissing it
        // here keeps it from outliving the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
