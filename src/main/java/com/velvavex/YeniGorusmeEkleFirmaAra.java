/*
 * Collects company search criteria (name, code, country, city, district, neighbourhood, address)
 * and passes them as intent extras to BulunanTumFirmalar. The four location fields are filled by
 * long-pressing them. Each long press clears that field and the ones below it in the country →
 * city → district → neighbourhood chain, then opens a picker activity. The picker's request code
 * is matched in onActivityResult to write the returned string back. The search button replaces
 * empty location fields with "all" labels, then starts the results screen from an AsyncTask while
 * a progress dialog shows, and finishes this activity.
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

public class YeniGorusmeEkleFirmaAra extends AnaMenu implements View.OnClickListener {
    int kolonSayisi = 0, tvId = 0, otoID = 1, kolonSayisi2 = 0;
    ResultSetMetaData metaData, metaData2;
    TableRow renkTableRow;
    TableLayout tl;
    ArrayList<String> arrayTablolar = new ArrayList<>();
    ArrayList<String> arrayResults = new ArrayList<>();
    /**
     * Created in the AsyncTask's onPreExecute and dismissed both in onPostExecute and in
     * onDestroy, so it is shared between the search task and the activity lifecycle.
     */
    private ProgressDialog pd;
    Button btnara;
    /**
     * firma, kodu, ulke, sehir, ilce, semt and adres are written in onClick and read later by the
     * background task, so they must be set before the task runs.
     */
    String userName, password, url, driver, selectquery, sehir_selectedItem, semt_selectedItem, NAMESPACE, lisans, firma, kodu, ulke, sehir, ilce, semt, adres;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    EditText txtfirma, txtkodu, txtulke, txtsehir, txtilce, txtsemt, txtadres;
    private Context context;
    CoordinatorLayout coordinatorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Both values fall back to an empty string when the key is absent from the default shared
        // preferences.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // Kept so the AsyncTask, an inner class, can build its ProgressDialog against this
        // activity.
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
        setTitle(getString(R.string.firmaara));





        // Clearing city, district and neighbourhood too keeps lower levels from pointing at a
        // previously chosen country; request code 4 is answered by the ULKE branch of
        // onActivityResult.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    final Intent intent = new Intent(YeniGorusmeEkleFirmaAra.this, UlkeListesi.class);
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    // Any exception raised while building or launching the picker ends up here as
                    // a long toast instead of propagating.
                    Toast.makeText(YeniGorusmeEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                // Returning true marks the long press as handled.
                return true;
            }
        });
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The city picker requires a country and receives it as the "ulke" extra; the
                    // country text itself is kept, only the lower levels are cleared, and request
                    // code 1 maps to the SEHIR result.
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        final Intent intent = new Intent(YeniGorusmeEkleFirmaAra.this, SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(intent, 1);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(YeniGorusmeEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The district picker requires a city and gets both country and city; request
                    // code 3 maps to the ILCE result.
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        final Intent intent = new Intent(YeniGorusmeEkleFirmaAra.this, IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(intent, 3);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(YeniGorusmeEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });




        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The neighbourhood is cleared before the checks, so it ends up empty even
                    // when a snackbar reports a missing city or district.
                    txtsemt.setText("");
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            // Only city and district are checked here; the country is still sent
                            // as "ulke" and may be an empty string.
                            final Intent intent = new Intent(YeniGorusmeEkleFirmaAra.this, SemtListesi.class);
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

                } catch (Exception e) {
                    Toast.makeText(YeniGorusmeEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


    }

    private boolean InternetKontrol() {
        // Dinamik anlık internet bağlantısını kontrol ediyoruz
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself both available and connected;
        // a null active network yields false.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected());
    }
    @Override
    public void onClick(View v) {

        // Code and company name are passed on as typed, including empty strings.
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();

        // Each empty location level becomes an "all" label, e.g. a filled country with an empty
        // city sends the typed country with sehir "Tüm Şehirler".
        if (txtulke.getText().toString().length() > 0) {
            ulke = txtulke.getText().toString();
        }else{
            ulke = "Tüm Ülkeler";
        }
        if (txtsehir.getText().toString().length() > 0) {
            sehir = txtsehir.getText().toString();
        }else{
            sehir = "Tüm Şehirler";
        }

        if (txtilce.getText().toString().length() > 0) {
            ilce = txtilce.getText().toString();
        }else{
            ilce = "Tüm İlçeler";
        }

        if (txtsemt.getText().toString().length() > 0) {
            semt = txtsemt.getText().toString();
        }else{
            semt = "Tüm Semtler";
        }


        // The address gets no placeholder, so an empty field is sent as an empty string.
        adres = txtadres.getText().toString();



        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The dialog is non-cancelable and indeterminate, so the user cannot dismiss it
                // while the results screen is being started.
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

                    // All seven extras are read from fields captured in onClick; calling finish()
                    // right after starting BulunanTumFirmalar removes this screen from the back
                    // stack.
                    final Intent intent = new Intent(YeniGorusmeEkleFirmaAra.this, BulunanTumFirmalar.class);
                    intent.putExtra("firma", firma.toString());
                    intent.putExtra("kodu", kodu.toString());
                    intent.putExtra("ulke", ulke.toString());
                    intent.putExtra("sehir", sehir.toString());
                    intent.putExtra("ilce", ilce.toString());
                    intent.putExtra("semt", semt.toString());
                    intent.putExtra("adres", adres.toString());
                    startActivity(intent);
                    finish();


                } catch (Exception e) {

                    // A failure is only printed; the dialog is still dismissed in onPostExecute
                    // and the user stays on this screen.
                    e.printStackTrace();

                }

                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                // The null check is there because pd is only assigned once onPreExecute has run.
                if (pd != null) {
                    pd.dismiss();
                }
            }

        }.execute((Void[]) null);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 to 4 map to the SEHIR, SEMT, ILCE and ULKE extras. Only a non-null data
        // Intent updates a field, so closing a picker without data leaves the field as the long
        // press cleared it.
        if (requestCode == 1) {
            if (data != null) {
                final String result = data.getStringExtra("SEHIR");
                txtsehir.setText(result);

            }
        }
        if (requestCode == 2) {
            if (data != null) {
                final String result = data.getStringExtra("SEMT");
                txtsemt.setText(result);

            }
        }
        if (requestCode == 3) {
            if (data != null) {
                final String result = data.getStringExtra("ILCE");
                txtilce.setText(result);

            }
        }
        if (requestCode == 4) {
            if (data != null) {
                final String result = data.getStringExtra("ULKE");
                txtulke.setText(result);

            }
        }

    }
    @Override
    public void onBackPressed() {
        // Back always opens Gorusmeler_Menu and finishes this activity rather than returning to
        // whatever screen opened it.
        final Intent intent = new Intent(this, Gorusmeler_Menu.class);
        startActivity(intent);
        finish();  //Call once you redirect to another activity
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
