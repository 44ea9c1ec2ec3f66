/*
 * Search form that collects a firm filter and opens a results screen with it. txtulke, txtsehir,
 * txtilce and txtsemt are filled by long-pressing each field, which opens a picker activity. Each
 * of these fields needs the one above it to be filled first, and clears the fields below it before
 * opening its picker. onActivityResult writes each picker's answer back into its field according
 * to the request code. The search button reads every field, puts a fixed "all" string in place of
 * any blank location field, and passes all values as extras to
 * FaturaKaydiOlanFirmalarBulunanFirmalar. It then closes this form.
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

/**
 * Implements View.OnClickListener so that btnara can register this activity itself, which sends
 * every search tap to onClick.
 */
public class FaturaKaydiOlanFirmalar extends AnaMenu implements View.OnClickListener {
    EditText txtkodu;
    EditText txtfirma;
    EditText txtulke;
    EditText txtsehir;
    EditText txtsemt;
    EditText txtilce;
    EditText txtadres;

    Button btnara;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * These values are set in onClick on the UI thread and then read by the background task as a
     * fixed snapshot of the form.
     */
    String sehir;
    String driver, url, kodu, firma, lisans, adres, NAMESPACE;
    String userName, password;
    String sehir_selectedItem, semt_selectedItem;
    String ulke, ilce, semt;


    private Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute. onDestroy also dismisses it if it is
     * still showing.
     */
    private ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;


    String selectquery;

    int kolonSayisi = 0;
    int tvId = 0;
    int otoID = 1;
    int kolonSayisi2 = 0;

    ResultSetMetaData metaData;
    ResultSetMetaData metaData2;


    TableLayout tl;
    TableRow renkTableRow;

    ArrayList<String> arrayTablolar = new ArrayList<String>();
    ArrayList<String> arrayResults = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();
        // lisans and NAMESPACE fall back to "" when nothing is stored. lisans is read once here
        // and passed unchanged to the results screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // Stored so that the anonymous AsyncTask in onClick can build its ProgressDialog with an
        // activity context.
        this.context = this;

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


        // Changing the country clears all three lower fields before request code 4 opens the
        // picker. This stops a city, txtilce or txtsemt value chosen for the old country from
        // surviving the change.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent intent = new Intent(FaturaKaydiOlanFirmalar.this, UlkeListesi.class);
                    startActivityForResult(intent, 4);

                } catch (Exception e) {
                    Toast.makeText(FaturaKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();

                }
                // Returning true consumes the long press, so no normal click handling follows it.
                return true;
            }
        });

        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // A city can only be picked once txtulke has text, because the picker receives
                    // the country as the "ulke" extra. The lower fields are cleared only on this
                    // path, so an empty country leaves them as they are and shows a message
                    // instead.
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(FaturaKaydiOlanFirmalar.this, SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(intent, 1);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(FaturaKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // Opens the picker with request code 3 and the country and city as extras. It
                    // needs a non-empty txtsehir and clears txtsemt along with txtilce.
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(FaturaKaydiOlanFirmalar.this, IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(intent, 3);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(FaturaKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();

                }
                return true;
            }
        });


        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // txtsemt is cleared before the checks, so it is emptied even when a missing
                    // city or txtilce value stops the picker from opening.
                    txtsemt.setText("");
                    // Only txtsehir and txtilce are checked here, not txtulke. The picker still
                    // receives all three values, using request code 2.
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            Intent intent = new Intent(FaturaKaydiOlanFirmalar.this, SemtListesi.class);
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
                    Toast.makeText(FaturaKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();

                }


                return true;
            }
        });

    }


    /**
     * Returns true only when active network info exists and reports both available and connected.
     * Any missing part gives false.
     */
    private boolean InternetKontrol() {
        boolean internet = false;
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            internet = true;
        }
        return internet;
    }


    @Override
    public void onClick(View v) {
        // All fields are read here on the UI thread, so the background task works only with these
        // strings and never touches the views.
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();
        // A blank location field becomes a fixed placeholder, and a filled one is sent as typed.
        // For example, an empty txtsehir sends sehir = "Tüm Şehirler". A field holding only spaces
        // has length above 0, so it is sent as spaces.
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
        // Unlike the location fields, adres, kodu and firma get no placeholder and may be passed
        // as empty strings.
        adres = txtadres.getText().toString();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The indeterminate, non-cancelable dialog blocks input until onPostExecute runs.
                pd = new ProgressDialog(context);
                pd.setTitle("");
                pd.setMessage(getString(R.string.lutfenbekleyiniz));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The receiving screen reads these extra keys. activityadi is always the same
                    // fixed string.
                    Intent intent = new Intent(FaturaKaydiOlanFirmalar.this, FaturaKaydiOlanFirmalarBulunanFirmalar.class);
                    intent.putExtra("firma", firma.toString());
                    intent.putExtra("kodu", kodu.toString());
                    intent.putExtra("ulke", ulke.toString());
                    intent.putExtra("sehir", sehir.toString());
                    intent.putExtra("ilce", ilce.toString());
                    intent.putExtra("semt", semt.toString());
                    intent.putExtra("adres", adres.toString());
                    intent.putExtra("lisans", lisans);
                    intent.putExtra("activityadi", "Bulunan Müşteriler");

                    startActivity(intent);
                    // Closes this form after launching the results, so it is not left on the back
                    // stack underneath them.
                    finish();
                } catch (Exception e) {
                    // A failure here is only printed. onPostExecute still runs and dismisses the
                    // dialog, so the user stays on the form with no message.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {


                // pd is a shared field, so it is null-checked before use.
                if (FaturaKaydiOlanFirmalar.this.pd != null) {
                    FaturaKaydiOlanFirmalar.this.pd.dismiss();

                }

            }
        }.execute((Void[]) null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 to 4 write the picker result into txtsehir, txtsemt, txtilce and
        // txtulke. resultCode is not checked, so any returned Intent is applied. A null Intent
        // leaves the field as the long press left it, which is already cleared.
        if (requestCode == 1) {
            if (data != null) {
                String sonuc = data.getStringExtra("SEHIR");
                txtsehir.setText(sonuc);
            }

        }

        if (requestCode == 2) {
            if (data != null) {
                String sonuc = data.getStringExtra("SEMT");
                txtsemt.setText(sonuc);
            }
        }
        if (requestCode == 3) {
            if (data != null) {
                String sonuc = data.getStringExtra("ILCE");
                txtilce.setText(sonuc);
            }
        }
        if (requestCode == 4) {
            if (data != null) {
                // Setting the country here does not clear the lower fields again; the long press
                // that opened this picker already cleared them.
                String sonuc = data.getStringExtra("ULKE");
                txtulke.setText(sonuc);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens Faturalar_Menu and closes this form, instead of returning to whatever
        // screen started it.
        Intent intent = new Intent(FaturaKaydiOlanFirmalar.this, Faturalar_Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed, for example
        // after a configuration change during the search. This avoids leaking its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
