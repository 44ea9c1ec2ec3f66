/*
 * A search form that collects a company name, code, address and a country, city, district and
 * neighborhood chain, then passes them to a results screen. Long-pressing a location field clears
 * it and the fields below it, then opens a picker activity under a request code. onActivityResult
 * writes the picked value back into the matching field. The levels must be filled top-down:
 * country before city, city before district, and city and district before neighborhood. The search
 * button fills a fixed label for each empty location field, starts
 * ServisKaydiOlanFirmalarBulunanFirmalar with every value as an extra, and closes this screen.
 */
package com.velvavex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

public class ServisKaydiOlanFirmalar extends AnaMenu implements View.OnClickListener {


    ///////////// Müşteri arama ///////////////////////

    String userName, password, semt, ilce;
    /**
     * Read in onCreate from the default shared preferences under key "NAMESPACE", falling back to
     * an empty string.
     */
    String NAMESPACE;
    String url, kodu, driver, selectquery, ulke, sehir;
    String sehir_selectedItem, semt_selectedItem, firma, adres;

    ResultSetMetaData metaData, metaData2;
    int kolonSayisi = 0;
    int tvId = 0;
    int otoID = 1;
    int kolonSayisi2 = 0;
    ArrayList<String> arrayTablolar = new ArrayList<String>();
    ArrayList<String> arrayResults = new ArrayList<String>();

    EditText txtfirma, txtkodu, txtulke, txtsehir, txtsemt, txtilce, txtadres;
    Button btnara;
    TableLayout tl;
    TableRow renkTableRow;
    /**
     * Created anew on each search in onPreExecute, so a later search replaces the reference. It is
     * dismissed in onPostExecute, or in onDestroy if it is still showing.
     */
    private ProgressDialog pd;
    /**
     * Set to this activity in onCreate; the progress dialog uses it as its owner.
     */
    private Context context;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String lisans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // An empty string stands for a missing "lisans" entry.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        context = this;

        txtfirma = (EditText) findViewById(R.id.txtfirma);
        txtkodu = (EditText) findViewById(R.id.txtkodu);
        btnara = (Button) findViewById(R.id.btnara);
        txtulke = (EditText) findViewById(R.id.txtulke);
        txtsehir = (EditText) findViewById(R.id.txtsehir);
        txtsemt = (EditText) findViewById(R.id.txtsemt);
        txtilce = (EditText) findViewById(R.id.txtilce);
        txtadres = (EditText) findViewById(R.id.txtadres);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        btnara.setOnClickListener(this);


        setTitle(getString(R.string.musteriara));

        // The country field heads the chain, so all four location fields are cleared before the
        // country picker opens. Request code 4 routes the picked country back to this field in
        // onActivityResult.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent i = new Intent(ServisKaydiOlanFirmalar.this, UlkeListesi.class);
                    startActivityForResult(i, 4);
                } catch (Exception ex) {
                    Toast.makeText(ServisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                // Returning true marks the long press as consumed, so no further long-click
                // handling runs for the view.
                return true;
            }
        });
        // The city field is cleared together with the district and neighborhood, and the picker
        // opens only once a country is present. The current country is passed under "ulke" for the
        // picker; the result returns under request code 1.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent i = new Intent(ServisKaydiOlanFirmalar.this, SehirListesi.class);
                        i.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(i, 1);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ServisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // Requires a city. Passes both country and city to the district picker, and the result
        // returns under request code 3.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent i = new Intent(ServisKaydiOlanFirmalar.this, IlceListesi.class);
                        i.putExtra("ulke", txtulke.getText().toString());
                        i.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(i, 3);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ServisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The neighborhood is cleared before the checks, so it is emptied even when a
                // snackbar reports a missing city or district.
                try {
                    txtsemt.setText("");

                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            Intent i = new Intent(ServisKaydiOlanFirmalar.this, SemtListesi.class);
                            i.putExtra("ulke", txtulke.getText().toString());
                            i.putExtra("ilce", txtilce.getText().toString());
                            i.putExtra("sehir", txtsehir.getText().toString());
                            // Request code 2 routes the picked neighborhood back in
                            // onActivityResult.
                            startActivityForResult(i, 2);
                        } else {
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ServisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. No active network gives false.
     */
    private boolean InternetKontrol() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }

    @SuppressLint("WrongThread")
    @Override
    public void onClick(View v) {

        // The code, company name and address are passed exactly as typed, even when empty; only
        // the four location fields get substitute labels.
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();

        // For example, an empty country field sets ulke to "Tüm Ülkeler", so the results screen
        // receives that label rather than an empty string. The same pattern applies to city,
        // district and neighborhood.
        if (txtulke.getText().toString().length() > 0) {
            ulke = txtulke.getText().toString();
        } else {
            ulke = "Tüm Ülkeler";
        }
        if (txtsehir.getText().toString().length() > 0) {
            sehir = txtsehir.getText().toString();
        } else {
            sehir = "Tüm Şehirler";
        }
        if (txtilce.getText().toString().length() > 0) {
            ilce = txtilce.getText().toString();
        } else {
            ilce = "Tüm İlçeler";
        }
        if (txtsemt.getText().toString().length() > 0) {
            semt = txtsemt.getText().toString();
        } else {
            semt = "Tüm Semtler";
        }
        adres = txtadres.getText().toString();


        // onPreExecute runs on the UI thread and shows a non-cancelable, indeterminate dialog.
        // doInBackground then launches the results screen and finishes this one, and onPostExecute
        // dismisses the dialog.
        new AsyncTask<Void, Void, Void>() {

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
            protected Void doInBackground(Void... params) {

                try {
                    // Carries the seven values read above under the keys firma, kodu, ulke, sehir,
                    // ilce, semt and adres.
                    Intent i = new Intent(ServisKaydiOlanFirmalar.this, ServisKaydiOlanFirmalarBulunanFirmalar.class);
                    i.putExtra("firma", firma.toString());
                    i.putExtra("kodu", kodu.toString());
                    i.putExtra("ulke", ulke.toString());
                    i.putExtra("sehir", sehir.toString());
                    i.putExtra("ilce", ilce.toString());
                    i.putExtra("semt", semt.toString());
                    i.putExtra("adres", adres.toString());
                    startActivity(i);

                    // Finishing the form keeps it from staying beneath the results screen.
                    finish();

                } catch (Exception e) {
                    // A failure is only printed. doInBackground still returns null, so
                    // onPostExecute runs and the dialog is dismissed.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Guards against the dialog reference being unset when the task completes.
                if (pd != null) {
                    pd.dismiss();
                }
            }

        }.execute();
    }

    /**
     * Maps each request code to its picker. Code 1 fills the city from "SEHIR", 2 the neighborhood
     * from "SEMT", 3 the district from "ILCE", and 4 the country from "ULKE". When the picker
     * returns no Intent, the field keeps its cleared or earlier content.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                String value = data.getStringExtra("SEHIR");
                txtsehir.setText(value);
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                String value = data.getStringExtra("SEMT");
                txtsemt.setText(value);
            }
        }
        if (requestCode == 3) {
            if (data != null) {
                String value = data.getStringExtra("ILCE");
                txtilce.setText(value);

            }
        }
        if (requestCode == 4) {
            if (data != null) {
                String value = data.getStringExtra("ULKE");
                txtulke.setText(value);

            }
        }

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it always opens Servis_menu and finishes this form.
        Intent i = new Intent(ServisKaydiOlanFirmalar.this, Servis_menu.class);
        startActivity(i);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still on screen when the activity is destroyed, so its window is not
        // left attached to a dead activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
