/*
 * Search form for persons by name, company and a location chain ulke, sehir, ilce and semt. A long
 * press on a location field clears that field and every field below it, then opens a picker
 * activity. Each picker uses its own request code, and onActivityResult writes the picked value
 * back into the right field. A picker is refused with a snackbar when a required higher level is
 * empty. The search button turns empty location fields into fixed literal values, passes all
 * criteria plus lisans to BulunanKisiler as Intent extras, and finishes this screen.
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
 * The only view given this class as click listener is btnara, so onClick always means "search".
 */
public class Kisiler2 extends AnaMenu implements View.OnClickListener {


    String userName;
    String password;
    String driver;
    String url;
    String sehir_selectedItem;
    String semt_selectedItem;
    ResultSetMetaData metaData;
    ResultSetMetaData metaData2;

    EditText txtfirma;
    EditText txtadsoyad;
    EditText txtulke;
    EditText txtilce;
    EditText txtsemt;
    EditText txtsehir;
    TableRow renkTableRow;
    private Context context;
    Button btnara;

    String adsoyad;
    String firma;
    String ulke;
    String sehir;
    String ilce;
    String semt;
    private ProgressDialog pd;
    String selectquery;
    int kolonSayisi = 0;
    int tvId = 0;
    int otoID = 1;
    int kolonSayisi2 = 0;
    ArrayList<String> arrayTablolar = new ArrayList<String>();
    ArrayList<String> arrayResults = new ArrayList<String>();
    String NAMESPACE;
    TableLayout tl;
    String lisans;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kisibilgileri);

        InternetKontrol();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        context = this;


        txtfirma = (EditText) findViewById(R.id.txtfirma);
        txtadsoyad = (EditText) findViewById(R.id.txtadsoyad);
        btnara = (Button) findViewById(R.id.btnara);
        txtulke = (EditText) findViewById(R.id.txtulke);
        txtsehir = (EditText) findViewById(R.id.txtsehir);
        txtilce = (EditText) findViewById(R.id.txtilce);
        txtsemt = (EditText) findViewById(R.id.txtsemt);

        // Runs onClick below on each tap of the search button.
        btnara.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        this.setTitle(getString(R.string.kisiara));

        // Country is the top level, so changing it clears all four location fields before opening
        // UlkeListesi with request code 4.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent myIntent = new Intent(Kisiler2.this, UlkeListesi.class);
                    startActivityForResult(myIntent, 4);
                } catch (Exception e) {
                    Toast.makeText(Kisiler2.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    // The city picker needs a country. When ulke is empty, nothing is cleared and
                    // only a snackbar is shown.
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent myIntent = new Intent(Kisiler2.this, SehirListesi.class);
                        myIntent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(myIntent, 1);
                    } else {
                        SnackBar.make(coordinatorLayout,getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(Kisiler2.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    // The district picker checks only sehir. It passes both ulke and sehir and
                    // uses request code 3.
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent myIntent = new Intent(Kisiler2.this, IlceListesi.class);
                        myIntent.putExtra("ulke", txtulke.getText().toString());
                        myIntent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(myIntent, 3);
                    } else {
                        SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(Kisiler2.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    // semt is cleared before the checks, so even a refused pick leaves the field
                    // empty.
                    txtsemt.setText("");
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {
                            Intent myIntent = new Intent(Kisiler2.this, SemtListesi.class);
                            myIntent.putExtra("ulke", txtulke.getText().toString());
                            myIntent.putExtra("ilce", txtilce.getText().toString());
                            myIntent.putExtra("sehir", txtsehir.getText().toString());
                            // Request code 2; the semt picker receives all three higher levels.
                            startActivityForResult(myIntent, 2);
                        } else {
                            SnackBar.make(coordinatorLayout,getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(Kisiler2.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });
    }

    /**
     * True only when an active network exists and reports both available and connected; a null
     * network gives false.
     */
    private boolean InternetKontrol() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View view) {

        adsoyad = txtadsoyad.getText().toString();
        firma = txtfirma.getText().toString();

        // Each empty location field is replaced by its own fixed literal, so BulunanKisiler always
        // gets a non-empty value. For example, a city entered with an empty district sends the
        // city text and the district literal.
        if (txtulke.getText().toString().length() > 0) {
            ulke = txtulke.getText().toString();
        } else {
            ulke = "T\u00fcm \u00dclkeler";
        }

        if (txtsehir.getText().toString().length() > 0) {
            sehir = txtsehir.getText().toString();
        } else {
            sehir = "T\u00fcm \u015eehirler";
        }

        if (txtilce.getText().toString().length() > 0) {
            ilce = txtilce.getText().toString();
        } else {
            ilce = "T\u00fcm \u0130l\u00e7eler";
        }

        if (txtsemt.getText().toString().length() > 0) {
            semt = txtsemt.getText().toString();
        } else {
            semt = "T\u00fcm Semtler";
        }
        // Shows a non-cancelable progress dialog, starts BulunanKisiler with the criteria in the
        // background step, and closes this activity.
        class FetchData extends AsyncTask<Void, Void, Void> {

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

                    Intent intent = new Intent(Kisiler2.this, BulunanKisiler.class);
                    intent.putExtra("firma", firma.toString());
                    intent.putExtra("adsoyad", adsoyad.toString());
                    intent.putExtra("ulke", ulke.toString());
                    intent.putExtra("sehir", sehir.toString());
                    intent.putExtra("ilce", ilce.toString());
                    intent.putExtra("semt", semt.toString());
                    // lisans comes from preferences, not from the form.
                    intent.putExtra("lisans", lisans);
                    startActivity(intent);
                    finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Guards against the dialog never having been created.
                if (pd != null) {
                    pd.dismiss();
                }
            }

        }
        FetchData getData = new FetchData();
        getData.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes map to fields as 1 to sehir, 2 to semt, 3 to ilce and 4 to ulke, and each
        // reads its own extra key. resultCode is not checked. A null data, for example from
        // backing out of a picker, leaves the field as it was cleared.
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
                String sonuc = data.getStringExtra("ULKE");
                txtulke.setText(sonuc);
            }
        }
    }

    /**
     * Goes to Menu explicitly instead of the previous screen, then closes the form.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity is destroyed, which avoids
        // a leaked-window error when the activity finishes during the search.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
