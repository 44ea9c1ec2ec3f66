/*
 * Collects search criteria for firms and hands them to IrsaliyeBulunanFirmalar, the screen that
 * shows the results. The country, city, district and semt fields are filled by long-pressing them.
 * Each long-press clears the fields that depend on it and opens a picker activity with its own
 * request code, and onActivityResult writes the returned value back into the matching field. The
 * pickers form a chain: city needs a country, district needs a city, and semt needs both a city
 * and a district. The search button reads every field, puts fixed labels in place of empty
 * location fields, and starts the results screen while a progress dialog is shown.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class IrsaliyeFirmaAra extends AnaMenu implements View.OnClickListener  {
    String NAMESPACE;
    String driver;
    String url;
    String userName;
    String password;
    int kolonSayisi =0;
    int tvId = 0;
    int otoID = 1;
    int kolonSayisi2 =0;
    String sehir_selectedItem;
    String semt_selectedItem;
    EditText txtfirma;
    EditText txtkodu;
    Button btnara;
    TableLayout tl;
    TableRow renkTableRow;
    String selectquery;
    ArrayList<String> arrayTablolar = new ArrayList<>();
    ArrayList<String> arrayResults = new ArrayList<>();
    EditText txtulke;
    EditText txtsehir;
    EditText txtsemt;
    EditText txtilce;
    EditText txtadres;
    String kodu;
    String firma;
    String ulke;
    String sehir;
    String semt;
    String ilce;
    String adres;
    /**
     * Shared by the AsyncTask started in onClick and by onDestroy, which dismisses it if it is
     * still showing so the dialog does not outlive the activity.
     */
    private ProgressDialog pd;
    private Context context;
    SharedPreferences preferences ;
    SharedPreferences.Editor editor ;
    ResultSetMetaData metaData;
    ResultSetMetaData metaData2;
    CoordinatorLayout coordinatorLayout;

    /**
     * Read from default preferences in onCreate (empty string if never stored) and forwarded
     * unchanged to the results screen as the "lisans" extra.
     */
    String lisans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.editor = preferences.edit();
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        // Kept so the anonymous AsyncTask in onClick can build its ProgressDialog against this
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

        setTitle(getString(R.string.musteriara));

        // Choosing a new country clears all four location fields, because the city, district and
        // semt chosen before belong to the old country; the picker's answer comes back under
        // request code 4 as "ULKE".
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent intent = new Intent(IrsaliyeFirmaAra.this,UlkeListesi.class);
                    startActivityForResult(intent,4);
                }
                catch (Exception ex){
                    Toast.makeText(IrsaliyeFirmaAra.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                // Returning true marks the long-press as consumed, so the view's default
                // long-click handling does not also run.
                return true;
            }
        });

        // The city picker is opened only when a country is present, which it receives as the
        // "ulke" extra; it clears city, district and semt and answers under request code 1. With
        // no country, a message is shown and nothing is cleared.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (txtulke.getText().toString().length()>0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(IrsaliyeFirmaAra.this,SehirListesi.class);
                        intent.putExtra("ulke",txtulke.getText().toString());
                        startActivityForResult(intent,1);
                    }
                    else {
                        SnackBar.make(coordinatorLayout,getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex){
                    Toast.makeText(IrsaliyeFirmaAra.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // The district picker needs a city and receives both country and city; it clears district
        // and semt and answers under request code 3 as "ILCE".
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (txtsehir.getText().toString().length()>0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(IrsaliyeFirmaAra.this,IlceListesi.class);
                        intent.putExtra("ulke",txtulke.getText().toString());
                        intent.putExtra("sehir",txtsehir.getText().toString());
                        startActivityForResult(intent,3);
                    }
                    else {
                        SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex){
                    Toast.makeText(IrsaliyeFirmaAra.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Semt is cleared before the checks, so it is emptied even when a missing city
                    // or district keeps the picker from opening.
                    txtsemt.setText("");
                    // City and district are both required before the semt picker opens (request
                    // code 2); country is passed along but is not checked here.
                    if (txtsehir.getText().toString().length()>0) {
                        if (txtilce.getText().toString().length()>0) {
                            Intent intent = new Intent(IrsaliyeFirmaAra.this,SemtListesi.class);
                            intent.putExtra("ulke",txtulke.getText().toString());
                            intent.putExtra("ilce",txtilce.getText().toString());
                            intent.putExtra("sehir",txtsehir.getText().toString());
                            startActivityForResult(intent,2);
                        }
                        else {
                            SnackBar.make(coordinatorLayout,getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    else {
                        SnackBar.make(coordinatorLayout,getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex){
                    Toast.makeText(IrsaliyeFirmaAra.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

    }

    /**
     * Snapshots every field into the String fields before the background task runs, so the task
     * works from values read on the UI thread.
     */
    @Override
    public void onClick(View view) {
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();
        // Each empty location field is replaced by a fixed label, so the results screen always
        // receives a non-empty value. For example, if the country is set but the city is blank,
        // sehir becomes "Tüm Şehirler".
        if (txtulke.getText().toString().length()>0) {
            ulke = txtulke.getText().toString();
        }
        else {
            ulke="Tüm Ülkeler";
        }
        if (txtsehir.getText().toString().length()>0) {
            sehir = txtsehir.getText().toString();
        }
        else {
            sehir="Tüm Şehirler";
        }
        if (txtilce.getText().toString().length()>0) {
            ilce = txtilce.getText().toString();
        }
        else {
            ilce="Tüm İlçeler";
        }
        if (txtsemt.getText().toString().length()>0) {
            semt = txtsemt.getText().toString();
        }
        else {
            semt="Tüm Semtler";
        }
        // Code, firm name and address are sent as typed, and may be empty strings.
        adres = txtadres.getText().toString();

        // onPreExecute shows an indeterminate, non-cancelable dialog on the UI thread,
        // doInBackground starts the results screen, and onPostExecute dismisses the dialog.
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
                    // The extra keys here ("firma", "kodu", "ulke", "sehir", "ilce", "semt",
                    // "adres", "lisans") must match what IrsaliyeBulunanFirmalar reads.
                    Intent intent = new Intent(IrsaliyeFirmaAra.this,IrsaliyeBulunanFirmalar.class);
                    intent.putExtra("firma",firma.toString());
                    intent.putExtra("kodu",kodu.toString());
                    intent.putExtra("ulke",ulke.toString());
                    intent.putExtra("sehir",sehir.toString());
                    intent.putExtra("ilce",ilce.toString());
                    intent.putExtra("semt",semt.toString());
                    intent.putExtra("adres",adres.toString());
                    intent.putExtra("lisans",lisans);
                    startActivity(intent);
                    // finish() takes this search screen off the activity stack once the results
                    // screen has been started.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pd!=null) {
                    pd.dismiss();//close the progress dialog box
                }
            }
        }.execute();
    }

    /**
     * Maps each picker's request code to its field and extra key: 1 SEHIR, 2 SEMT, 3 ILCE, 4 ULKE.
     * resultCode is not checked, so any returned intent is applied. When data is null, the field
     * keeps the empty value the long-press handler gave it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data!=null) {
                String result = data.getStringExtra("SEHIR");
                txtsehir.setText(result);
            }
        }
        if (requestCode == 2) {
            if (data!=null) {
                String result = data.getStringExtra("SEMT");
                txtsemt.setText(result);
            }
        }
        if (requestCode == 3) {
            if (data!=null) {
                String result = data.getStringExtra("ILCE");
                txtilce.setText(result);
            }
        }
        if (requestCode == 4) {
            if (data!=null) {
                String result = data.getStringExtra("ULKE");
                txtulke.setText(result);
            }
        }
    }

    /**
     * Back always opens Depo_Menu and finishes this screen instead of returning to whatever
     * launched it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(IrsaliyeFirmaAra.this,Depo_Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is torn down keeps its
        // window from outliving the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
