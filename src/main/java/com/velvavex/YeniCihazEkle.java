/*
 * Collects a new device's details on an Android form and sends them to a SOAP web service.
 * onCreate binds the form fields and reads the customer code, company name and optional parent
 * system number from the launching intent. It also loads the server base address and licence value
 * from default shared preferences. Long presses on the location and catalogue fields open picker
 * screens, whose replies come back through onActivityResult keyed by request code. A long press on
 * the system number fetches a generated number on a background task, while the menu saves the
 * device or saves it and then reopens this screen with the saved number as parent.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniCihazEkle extends AnaMenu {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    CoordinatorLayout coordinatorLayout;

    Context context;
    /**
     * Progress dialog shared between the YeniCihazNo task, which creates and dismisses it, and
     * onDestroy, which dismisses it if it is still showing.
     */
    ProgressDialog pd;

    EditText txtkodu, txtfirma, txtadres, txtulke, txtsehir, txtilce, txtsemt, txtukodu, txtmarka, txtsisno, txtserino, txtsistem, txtmodel;
    EditText txtustsistemno;
    String kodu, firma, sisno, sistem, ukodu, marka, model, serino, adres, ulke, sehir, semt, ilce, lisans, ustsistemno;
    /**
     * Save mode sent with every CihazKaydet request. It starts as "I" and switches to "U" only
     * after the server answers "Cihaz Kaydedildi", so later saves from this screen send "U" and
     * the sub-system menu item uses it to tell whether the device is stored.
     */
    String kayit = "I";

    /**
     * Last number returned by CihazNo. It is written on the background thread and read in
     * onPostExecute, and it keeps its previous value when the server returns an empty first
     * property.
     */
    String yenisisno;
    /**
     * Base address read from preference key NAMESPACE, or an empty string when unset; both SOAP
     * methods append "mservice.asmx" to it to form the endpoint.
     */
    String NAMESPACE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cihazekle);

        context = this;

        setTitle(getString(R.string.cihazekle));

        // Views must be bound before anything below touches the EditText fields.
        Kontroller();

        // Fills kodu, firma and ustsistemno before they are copied into the header fields a few
        // lines down.
        budle_ile_alinanalar();

        // Preferenceler
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        // Preferenceler


        txtkodu.setText(kodu.toString());
        txtfirma.setText(firma.toString());
        txtustsistemno.setText(ustsistemno.toString());


        // Clears the country and every field below it in the location chain, because a city,
        // district or neighbourhood picked for the old country would no longer match. The picked
        // country returns under request code 4, and a failed launch becomes a toast instead of a
        // crash.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent i = new Intent(YeniCihazEkle.this, UlkeListesi.class);
                    startActivityForResult(i, 4);
                } catch (Exception e) {
                    Toast.makeText(YeniCihazEkle.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();;
                }
                return true;
            }
        });

        // A city list needs a country, so it opens only when txtulke holds text; otherwise a
        // message asks for the country first. The chosen city returns under request code 1.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent i = new Intent(YeniCihazEkle.this, SehirListesi.class);
                        i.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(i, 1);
                    } else
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(YeniCihazEkle.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();;
                }
                return true;
            }
        });

        // Needs a city, and passes both country and city so the list can be narrowed; the reply
        // comes back with request code 7.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent i = new Intent(YeniCihazEkle.this, IlceListesi.class);
                        i.putExtra("ulke", txtulke.getText().toString());
                        i.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(i, 7);
                    } else
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(YeniCihazEkle.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();;
                }
                return true;
            }
        });

        // Unlike the other location fields, the neighbourhood is cleared before the checks, so a
        // long press empties it even when the city or district is missing. Both must be set for
        // the list to open with code 2.
        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    txtsemt.setText("");
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            Intent i = new Intent(YeniCihazEkle.this, SemtListesi.class);
                            i.putExtra("ulke", txtulke.getText().toString());
                            i.putExtra("ilce", txtilce.getText().toString());
                            i.putExtra("sehir", txtsehir.getText().toString());
                            startActivityForResult(i, 2);
                        } else
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();

                    } else
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(YeniCihazEkle.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();;
                }
                return true;
            }
        });


        // Ürün Kodu
        txtukodu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtukodu.requestFocus();
                    // The falan extra names which code list OkodListesi shows, and
                    // onActivityResult reads the pick back under the same key: BRULOR here, with
                    // request code 9.
                    Intent i = new Intent(YeniCihazEkle.this, OkodListesi.class);
                    i.putExtra("aktivite", "com.velvavex.YeniCihazEkle");
                    i.putExtra("falan", "BRULOR");
                    i.putExtra("activityadi", getString(R.string.urunkodu));
                    startActivityForResult(i, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Marka
        txtmarka.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtmarka.requestFocus();

                    // Model depends on the chosen brand, so the old model is cleared before a new
                    // brand is picked.
                    txtmodel.setText("");

                    Intent i = new Intent(YeniCihazEkle.this, OkodListesi.class);
                    i.putExtra("aktivite", "com.velvavex.YeniCihazEkle");
                    i.putExtra("falan", "PANEL");
                    i.putExtra("activityadi", getString(R.string.marka));
                    startActivityForResult(i, 10);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Model
        txtmodel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtmodel.requestFocus();
                    Intent i = new Intent(YeniCihazEkle.this, OkodListesi.class);
                    i.putExtra("aktivite", "com.velvavex.YeniCihazEkle");
                    i.putExtra("falan", "BOYLER");
                    // ustokod passes the current brand so the model list can be narrowed to it; an
                    // empty brand is sent as an empty string.
                    i.putExtra("ustokod", txtmarka.getText().toString());
                    i.putExtra("activityadi", getString(R.string.model));
                    startActivityForResult(i, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Sistemkodu
        txtsistem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtmodel.requestFocus();
                    Intent i = new Intent(YeniCihazEkle.this, OkodListesi.class);
                    i.putExtra("aktivite", "com.velvavex.YeniCihazEkle");
                    i.putExtra("falan", "KAZAN");
                    i.putExtra("activityadi", getString(R.string.sistemkodu));
                    startActivityForResult(i, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }
        });


        // Fetches a generated system number over the network on a background task rather than on
        // the UI thread.
        txtsisno.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    new YeniCihazNo().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }
        });
    }

    /**
     * Validates the system number, copies every field into the string members and sends one
     * CihazEkle SOAP call. The server's reply is reported as a message on coordinatorLayout. The
     * call runs on whichever thread invokes this method. Any exception from the request or reply
     * parsing is caught and only printed, so callers can tell the outcome only through kayit.
     */
    public void CihazKaydet() {

        txtsisno.setError(null);

        // Whitespace-only input counts as empty: the field shows the required error, takes focus,
        // and no request is sent.
        if (TextUtils.isEmpty(txtsisno.getText().toString().trim())) {
            txtsisno.setError(getString(R.string.error_field_required));
            txtsisno.requestFocus();
        } else {

            try {

                kodu = txtkodu.getText().toString();
                ustsistemno = txtustsistemno.getText().toString();
                sisno = txtsisno.getText().toString();
                sistem = txtsistem.getText().toString();
                ukodu = txtukodu.getText().toString();
                marka = txtmarka.getText().toString();
                model = txtmodel.getText().toString();
                serino = txtserino.getText().toString();
                adres = txtadres.getText().toString();
                ulke = txtulke.getText().toString();
                sehir = txtsehir.getText().toString();
                ilce = txtilce.getText().toString();
                semt = txtsemt.getText().toString();

                MarshalBase64 mbase64 = new MarshalBase64();
                MarshalDouble marshalDouble = new MarshalDouble();
                final String SOAP_ACTION = "http://service.crm.example/" + "CihazEkle";
                final String METHOD_NAME = "CihazEkle";

                // The endpoint is built from the preferences field before the local NAMESPACE
                // below is declared. After that line the name refers to the fixed service
                // namespace used for the request and the SOAP action.
                final String URL = NAMESPACE + "mservice.asmx";
                final String NAMESPACE = "http://service.crm.example/";

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("kodu", kodu.toString());
                Request.addProperty("ustsisno", ustsistemno.toString());
                Request.addProperty("sisno", sisno.toString());
                Request.addProperty("sistem", sistem.toString());
                Request.addProperty("ukodu", ukodu.toString());
                Request.addProperty("marka", marka.toString());
                Request.addProperty("model", model.toString());
                Request.addProperty("serino", serino.toString());
                Request.addProperty("adres", adres.toString());
                Request.addProperty("ulke", ulke.toString());
                Request.addProperty("sehir", sehir.toString());
                Request.addProperty("semt", semt.toString());
                Request.addProperty("ilce", ilce.toString());
                Request.addProperty("kayit", kayit.toString());
                // firmakodu carries the licence value read from preferences, not the customer code
                // in kodu.
                Request.addProperty("firmakodu", lisans);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // ksoap2 needs this flag to format requests the way an ASP.NET .asmx service
                // expects.
                envelope.dotNet = true;
                new MarshalDate().register(envelope);
                new MarshalDouble().register(envelope);

                envelope.setOutputSoapObject(Request);
                HttpTransportSE aht = new HttpTransportSE(URL);
                aht.call(SOAP_ACTION, envelope);
                aht.debug = true;

                // The reply is matched on the exact text of its first property. For example, an
                // answer of "Cihaz Mevcut. Kayıt Başarısız" shows the already-exists message,
                // while any text not listed, including a different wording or case, falls to the
                // generic error.
                SoapObject response = (SoapObject) envelope.bodyIn;
                if (response.getProperty(0).toString().equals("Cihaz Kaydedildi")) {

                    SnackBar.make(coordinatorLayout, getString(R.string.cihazkaydedildi), Snackbar.LENGTH_LONG).show();
                    // Only a fresh insert switches the mode; update and already-exists replies
                    // leave kayit as it was.
                    kayit = "U";
                } else if (response.getProperty(0).toString().equals("Cihaz Güncellendi")) {
                    SnackBar.make(coordinatorLayout, getString(R.string.cihazguncellendi), Snackbar.LENGTH_LONG).show();
                } else if (response.getProperty(0).toString().equals("Cihaz Mevcut. Kayıt Başarısız")) {
                    SnackBar.make(coordinatorLayout, getString(R.string.kodmevcut), Snackbar.LENGTH_LONG).show();
                } else {
                    SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cihaz_ekle_menu, menu);
        return true;
    }

    /**
     * Every item, including ids not handled here, returns true, so the event is always treated as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cihazkaydet) {
            try {
                CihazKaydet();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (id == R.id.cihazaltsistem) {
            try {

                // CihazKaydet reports only through snackbars and swallows its exceptions; kayit
                // becomes "U" once this device is on the server, and only then can it take a
                // sub-system.
                CihazKaydet();
                if (!kayit.equals("U")) {
                    return true;
                }

                // Opens a fresh copy of this screen for the same customer, with the just-saved
                // system number as its parent. Finishing this instance means Back does not return
                // to the parent's form.
                Intent i = new Intent(YeniCihazEkle.this, YeniCihazEkle.class);
                i.putExtra("kodu", txtkodu.getText().toString());
                i.putExtra("firmaunvan", txtfirma.getText().toString());
                i.putExtra("ustsistemno", txtsisno.getText().toString());
                startActivity(i);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return true;
    }

    /**
     * Reads the launching intent's extras. kodu and firmaunvan must be present: a null extras
     * bundle or a missing key makes the toString calls throw, and onCreate does not catch this.
     * ustsistemno is optional and becomes an empty string when absent, which the save then sends
     * as an empty ustsisno.
     */
    public void budle_ile_alinanalar() {
        Bundle firmagetir = new Bundle();
        firmagetir = getIntent().getExtras();
        kodu = firmagetir.getString("kodu").toString();
        firma = firmagetir.getString("firmaunvan").toString();

        if (firmagetir.containsKey("ustsistemno"))
            ustsistemno = firmagetir.getString("ustsistemno");
        else
            ustsistemno ="";
    }


    /**
     * Binds every form field and the coordinatorLayout used for messages. It must run after
     * setContentView, because findViewById searches the inflated layout.
     */
    public void Kontroller() {

        txtkodu = (EditText) findViewById(R.id.edittext_kodu_se);
        txtfirma = (EditText) findViewById(R.id.edittext_firma_se);
        txtadres = (EditText) findViewById(R.id.edittext_cihazadresi_se);
        txtulke = (EditText) findViewById(R.id.edittext_ulke_se);
        txtsehir = (EditText) findViewById(R.id.edittext_sehir_se);
        txtilce = (EditText) findViewById(R.id.edittext_ilce_se);
        txtsemt = (EditText) findViewById(R.id.edittext_semt_se);
        txtsisno = (EditText) findViewById(R.id.edittext_sisno_se);
        txtserino = (EditText) findViewById(R.id.edittext_serino_se);
        txtukodu = (EditText) findViewById(R.id.edittext_ukodu_se);
        txtmarka = (EditText) findViewById(R.id.edittext_marka_se);
        txtmodel = (EditText) findViewById(R.id.edittext_model_se);
        txtsistem = (EditText) findViewById(R.id.edittext_sistem_se);
        txtustsistemno = (EditText) findViewById(R.id.edittext_usisno_se);


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    /**
     * Each branch matches a request code used by a long-press listener and copies the named extra
     * into its field; for example, code 7 reads ILCE into txtilce. The result code is not checked,
     * so any reply carrying data is applied, and a reply without the extra sets a null text, which
     * the field shows as empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && data != null) {
            String SEHIR = data.getStringExtra("SEHIR");
            txtsehir.setText(SEHIR);
            txtsehir.requestFocus();
        }

        if (requestCode == 2 && data != null) {
            String SEMT = data.getStringExtra("SEMT");
            txtsemt.setText(SEMT);
            txtsemt.requestFocus();
        }


        if (requestCode == 7 && data != null) {
            String ILCE = data.getStringExtra("ILCE");
            txtilce.setText(ILCE);
            txtilce.requestFocus();
        }

        if (requestCode == 4 && data != null) {
            String ULKE = data.getStringExtra("ULKE");
            txtulke.setText(ULKE);
            txtulke.requestFocus();
        }


        //Ürün Kodu
        if (requestCode == 9 && data != null) {
            // The extra key matches the falan value sent when the list was opened.
            String OKOD = data.getStringExtra("BRULOR");
            txtukodu.setText(OKOD);
            txtukodu.requestFocus();
        }

        //Marka
        if (requestCode == 10 && data != null) {
            String OKOD = data.getStringExtra("PANEL");
            txtmarka.setText(OKOD);
            txtmarka.requestFocus();
        }

        //Model
        if (requestCode == 11 && data != null) {
            String OKOD = data.getStringExtra("BOYLER");
            txtmodel.setText(OKOD);
            txtmodel.requestFocus();
        }

        //Sistemkodu
        if (requestCode == 12 && data != null) {
            String OKOD = data.getStringExtra("KAZAN");
            txtsistem.setText(OKOD);
            txtsistem.requestFocus();
        }

    }


    /**
     * Requests a generated value for field SISNO of table TEKNIKT from OtomatikKodOlustur, passing
     * the licence as firmakodu. It runs on the YeniCihazNo worker thread. A non-empty first
     * property replaces yenisisno, and any exception sets it to empty and logs under tag TEMA. The
     * current yenisisno is returned either way.
     */
    public String CihazNo() {
        try {

            final String SOAP_ACTION = "http://service.crm.example/" + "OtomatikKodOlustur";
            final String METHOD_NAME = "OtomatikKodOlustur";
            // As in CihazKaydet, the endpoint uses the preferences field because it is read before
            // the local namespace constant is declared.
            final String URL = NAMESPACE + "mservice.asmx";
            final String NAMESPACE = "http://service.crm.example/";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("alan", "SISNO");
            Request.addProperty("tablo", "TEKNIKT");
            Request.addProperty("where", "S");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE aht = new HttpTransportSE(URL);
            aht.call(SOAP_ACTION, envelope);
            aht.debug = true;
            Object response = envelope.getResponse();

            SoapObject response1 = (SoapObject) envelope.bodyIn;
            if (response1.getProperty(0).toString().length() > 0)
                yenisisno = response1.getProperty(0).toString();

        } catch (Exception e) {
            yenisisno = "";
            Log.d("TEMA", e.toString());
        }
        return yenisisno;
    }


    /**
     * Wraps CihazNo so the network call happens off the UI thread, with a progress dialog shown
     * while it runs.
     */
    private class YeniCihazNo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Non-cancelable so the user cannot dismiss the dialog while the request runs;
            // onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return CihazNo();
        }


        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Reads the field rather than result, which hold the same value. An empty or failed
            // fetch leaves whatever the user typed in place.
            if (yenisisno != null && yenisisno.length() > 0)
                txtsisno.setText(yenisisno.toString());

        }

    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity if the activity
        // closes while the task is still running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
