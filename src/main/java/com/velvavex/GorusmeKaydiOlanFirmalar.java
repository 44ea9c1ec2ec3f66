/*
 * Shows a company search form and hands the entered criteria to
 * GorusmeKaydiOlanFirmalarBulunanFirmalar. The country, city, district and neighbourhood fields
 * form a hierarchy. Long-pressing one clears it and the levels below it, then opens a picker
 * activity under its own request code, and onActivityResult writes the picked value back. Pickers
 * for lower levels open only when the levels above them hold text. The search button reads every
 * field, puts a fixed "all" label in each empty location field, adds the licence value from
 * default preferences, starts the results screen and finishes this one.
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

public class GorusmeKaydiOlanFirmalar extends AnaMenu implements  View.OnClickListener  {
    TableRow renkTableRow;
    TableLayout tl ;
    int kolonSayisi = 0;
    int tvId = 0;
    int otoID = 1;

    EditText txtfirma;
    EditText txtkodu;
    EditText txtulke;
    EditText txtsehir;
    EditText txtsemt;
    EditText txtilce;
    EditText txtadres;

    String adres;
    String kodu;
    String firma;
    String ulke;
    String sehir;
    String semt;
    String ilce;
    String sehir_selectedItem;
    String semt_selectedItem;
    int kolonSayisi2 = 0;

    String selectquery;
    ResultSetMetaData metaData;
    ResultSetMetaData metaData2;
    Button btnara;
    String lisans;
    String NAMESPACE;

    /**
     * Shared by the AsyncTask's onPreExecute and onPostExecute and by onDestroy, so whichever of
     * them runs can dismiss the dialog that was last shown.
     */
    private ProgressDialog pd;
    private Context context;

    ArrayList<String> arrayTablolar = new ArrayList<>();
    ArrayList<String> arrayResults = new ArrayList<>();

    String url;
    String userName;
    String password;
    String driver;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CoordinatorLayout coordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Falls back to an empty string when no "lisans" preference is stored. onClick forwards
        // this value unchanged as the "lisans" extra.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // Stored so the anonymous AsyncTask in onClick can build its ProgressDialog on this
        // activity.
        context = this;
        txtfirma = (EditText) findViewById(R.id.txtfirma);
        txtkodu = (EditText) findViewById(R.id.txtkodu);
        btnara = (Button) findViewById(R.id.btnara);
        txtulke = (EditText) findViewById(R.id.txtulke);
        txtsehir =  (EditText) findViewById(R.id.txtsehir);
        txtsemt =  (EditText) findViewById(R.id.txtsemt);
        txtilce = (EditText) findViewById(R.id.txtilce);
        txtadres =  (EditText) findViewById(R.id.txtadres);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);


        btnara.setOnClickListener(this);
        GorusmeKaydiOlanFirmalar.this.setTitle(getString(R.string.firmaara));



        // Country is the top level, so choosing it again clears all four location fields before
        // the picker opens with request code 4.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");

                    Intent intent = new Intent(GorusmeKaydiOlanFirmalar.this,UlkeListesi.class);
                    startActivityForResult(intent, 4);
                } catch (Exception cx)
                {
                    Toast.makeText(GorusmeKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                // Returning true marks the long click as consumed. This happens even when the
                // picker could not be started.
                return true;
            }
        });

        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // The city picker needs a country. It receives the country as the "ulke"
                    // extra, and only the city and the levels below it are cleared. The country is
                    // kept.
                    if (txtulke.getText().toString().length() > 0) {

                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(GorusmeKaydiOlanFirmalar.this,SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(intent, 1);

                    } else {
                        // With no country entered, nothing is cleared and only a message appears
                        // in the coordinator layout.
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }
                catch ( Exception cx)
                {
                    Toast.makeText(GorusmeKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try
                {
                    // Only the city field is checked here, but both country and city go to the
                    // district picker as extras. District and neighbourhood are cleared before it
                    // opens with request code 3.
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(GorusmeKaydiOlanFirmalar.this,IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(intent, 3);

                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception cx)
                {
                    Toast.makeText(GorusmeKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });



        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // The neighbourhood is cleared before the checks, so it stays empty even when
                    // the picker is refused for a missing city or district.
                    txtsemt.setText("");
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            Intent intent = new Intent(GorusmeKaydiOlanFirmalar.this,SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce", txtilce.getText().toString());
                            intent.putExtra("sehir", txtsehir.getText().toString());
                            startActivityForResult(intent, 2);
                        } else {
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception cx)
                {
                    Toast.makeText(GorusmeKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }


    /**
     * Returns true only when an active network exists and is both available and connected. A null
     * active network gives false.
     */
    private boolean InternetKontrol() {

        ConnectivityManager ConMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (ConMan.getActiveNetworkInfo() != null
                && ConMan.getActiveNetworkInfo().isAvailable()
                && ConMan.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onClick(View view) {

        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();

        // Empty location fields get fixed labels, so every location extra is non-empty. For
        // example, with country "Türkiye" and the other three fields blank, the results screen
        // receives "Türkiye", "Tüm Şehirler", "Tüm İlçeler" and "Tüm Semtler".
        if (txtulke.getText().toString().length() > 0) {
            ulke = txtulke.getText().toString();
        }
        else
        {
            ulke = "Tüm Ülkeler";
        }

        if (txtsehir.getText().toString().length() > 0)
        {
            sehir = txtsehir.getText().toString();
        }
        else
        {
            sehir = "Tüm Şehirler";
        }

        if (txtilce.getText().toString().length() > 0)
        {
            ilce = txtilce.getText().toString();
        }
        else
        {
            ilce = "Tüm İlçeler";
        }

        if (txtsemt.getText().toString().length() > 0)
        {
            semt = txtsemt.getText().toString();
        }
        else
        {
            semt = "Tüm Semtler";
        }

        // Code, name and address get no substitute label and are passed as typed, possibly empty.
        adres = txtadres.getText().toString();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The indeterminate, non-cancelable dialog blocks the form while the task runs.
                // onPostExecute closes it.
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
                    // Extras use lower-case keys. "activityadi" carries a fixed label rather than
                    // anything from the form.
                    Intent intent = new Intent(GorusmeKaydiOlanFirmalar.this,GorusmeKaydiOlanFirmalarBulunanFirmalar.class);
                    intent.putExtra("firma", firma.toString());
                    intent.putExtra("kodu", kodu.toString());
                    intent.putExtra("ulke", ulke.toString());
                    intent.putExtra("sehir", sehir.toString());
                    intent.putExtra("ilce", ilce.toString());
                    intent.putExtra("semt", semt.toString());
                    intent.putExtra("adres", adres.toString());
                    intent.putExtra("lisans", lisans);
                    intent.putExtra("activityadi","Bulunan Müşteriler");
                    startActivity(intent);
                    // Finishing removes this form from the back stack once the results screen has
                    // been started.
                    GorusmeKaydiOlanFirmalar.this.finish();

                } catch (Exception x) {
                    x.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute closes the dialog. onDestroy also closes it if it is still
                // showing.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }.execute((Void[]) null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each request code is checked on its own, and resultCode is never looked at. A null
        // intent, for example when a picker closes without sending data, leaves the matching field
        // untouched.
        super.onActivityResult(requestCode, resultCode, intent);

        // request codes: 1 = city, 2 = neighbourhood, 3 = district, 4 = country
        if (requestCode == 1 && intent != null) {
            // The picker returns its value under an upper-case key, "SEHIR" here, unlike the
            // lower-case keys this activity sends.
            String sehir = intent.getStringExtra("SEHIR");
            txtsehir.setText(sehir);
        }

        if (requestCode == 2 && intent != null) {
            String semt = intent.getStringExtra("SEMT");
            txtsemt.setText(semt);
        }

        if (requestCode == 3 && intent != null) {
            String ilce = intent.getStringExtra("ILCE");
            txtilce.setText(ilce);
        }

        if (requestCode == 4 && intent != null) {
            String ulke = intent.getStringExtra("ULKE");
            txtulke.setText(ulke);
        }

    }

    @Override
    public void onBackPressed() {
        // Back opens Gorusmeler_Menu and finishes this activity, instead of just returning to
        // whatever screen was below it.
        startActivity(new Intent(GorusmeKaydiOlanFirmalar.this,Gorusmeler_Menu.class));
        GorusmeKaydiOlanFirmalar.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed keeps its
        // window from outliving the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
