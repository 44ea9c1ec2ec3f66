/*
 * Gathers firm search criteria from seven text fields and, when btnara is clicked, passes them as
 * extras to CariEkstreBulunanTumFirmalar. The location fields form a chain. A long press on
 * txtulke, txtsehir, txtilce or txtsemt clears that field and the ones after it, then opens a
 * picker activity. onActivityResult uses the request code to decide which field gets the picked
 * value. txtsehir and txtilce open their picker only when the field before them is filled, and
 * txtsemt needs both txtsehir and txtilce. Empty location fields are sent as fixed all-values
 * labels, and pd is the progress dialog that both the click task and onDestroy dismiss.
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

public class CariEkstreFirmaAra extends AnaMenu implements View.OnClickListener {


    EditText txtfirma,txtkodu,txtulke,txtsehir,txtilce,txtsemt,txtadres;


    CoordinatorLayout coordinatorLayout;


    // session nesneleri.
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    // Webservis Harici kullanabileceğimiz değişkenler
    String userName, password, NAMESPACE, lisans, selectquery, url,firma,kodu,ulke,sehir,ilce,adres,semt,sehir_selectedItem,semt_selectedItem;


    Button btnara;

    int kolonSayisi = 0;
    int tvId = 0;
    int otoID = 1;
    int kolonSayisi2 = 0;

    TableLayout tl;

    TableRow renkTableRow;
    private Context context;
    private ProgressDialog pd;
    String driver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        // Network Kontrolü
        InternetKontrol();



        // lisans is forwarded unchanged to the results activity and falls back to an empty string
        // when it was never saved.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        context = this;

        // Kullanacağımız değişkenlerin id tanımlamaları.
        txtfirma=(EditText) findViewById(R.id.txtfirma);
        txtkodu=(EditText) findViewById(R.id.txtkodu);
        btnara =(Button) findViewById(R.id.btnara);
        txtulke=(EditText) findViewById(R.id.txtulke);
        txtsehir=(EditText) findViewById(R.id.txtsehir);
        txtsemt=(EditText) findViewById(R.id.txtsemt);
        txtilce=(EditText) findViewById(R.id.txtilce);
        txtadres=(EditText) findViewById(R.id.txtadres);


        btnara.setOnClickListener(this);



        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        setTitle(getString(R.string.firmaara));


        // A new country makes any city, district or neighbourhood chosen under the old one
        // meaningless, so all four location fields are cleared before the picker opens with
        // request code 4.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    Intent intent;
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    intent = new Intent(CariEkstreFirmaAra.this,UlkeListesi.class);
                    startActivityForResult(intent,4);

                }catch (Exception ex){
                    Toast.makeText(CariEkstreFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }

                // Returning true consumes the long press, so the framework does not also treat it
                // as a normal long click.
                return true;
            }
        });
        // The city picker needs the country to filter by, so it opens only when txtulke has text,
        // and it sends that text as "ulke" with request code 1.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if(txtulke.getText().toString().length()>0){
                        Intent intent;
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        intent = new Intent(CariEkstreFirmaAra.this,SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(intent,1);

                    }else{
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }


                }catch (Exception ex){
                    Toast.makeText(CariEkstreFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });

        // Only txtsehir is checked here, but both country and city are passed so that the district
        // picker can narrow its list; request code 3.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if(txtsehir.getText().toString().length()>0){
                        Intent intent;
                        txtilce.setText("");
                        txtsemt.setText("");
                        intent = new Intent(CariEkstreFirmaAra.this,IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(intent,3);

                    }else{
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }


                }catch (Exception ex){
                    Toast.makeText(CariEkstreFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // txtsemt is cleared before the checks, so even a long press that is refused because a
        // parent field is empty still empties it.
        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    txtsemt.setText("");

                    // City is checked first, so when both city and district are empty the user
                    // sees the city message; request code 2.
                    if(txtsehir.getText().toString().length()>0){
                        if(txtilce.getText().toString().length()>0){
                            Intent intent;
                            intent = new Intent(CariEkstreFirmaAra.this,SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce",txtilce.getText().toString());
                            intent.putExtra("sehir", txtsehir.getText().toString());
                            startActivityForResult(intent,2);

                        }else{
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }

                    }else{
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }


                }catch (Exception ex){
                    Toast.makeText(CariEkstreFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; with no active network the first check short-circuits the rest.
     */
    private boolean InternetKontrol() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {

            return false;
        }
    }

    @Override
    public void onClick(View v) {

        kodu =txtkodu.getText().toString();
        firma = txtfirma.getText().toString();
        // An empty location field is replaced by a fixed all-values label. For example, a country
        // with blank city, district and neighbourhood sends the country plus the three labels,
        // while kodu, firma and adres are always sent as typed, even when empty.
        if(txtulke.getText().toString().length()>0){
            ulke = txtulke.getText().toString();
        }else ulke = "Tüm Ülkeler";

        if(txtsehir.getText().toString().length()>0){
            sehir =txtsehir.getText().toString();
        }else sehir = "Tüm Şehirler";

        if(txtilce.getText().toString().length()>0){
            ilce = txtilce.getText().toString();
        }else ilce = "Tüm İlçeler";

        if(txtsemt.getText().toString().length()>0){
            semt = txtsemt.getText().toString();
        }else semt = "Tüm Semtler";

        adres = txtadres.getText().toString();
        // A non-cancelable dialog is shown before the results activity starts, and it is dismissed
        // once doInBackground returns.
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
            protected Void doInBackground(Void... arg0) {

                try {
                    Intent intent;
                    intent = new Intent(CariEkstreFirmaAra.this,CariEkstreBulunanTumFirmalar.class);
                    intent.putExtra("firma", firma.toString());
                    intent.putExtra("kodu", kodu.toString());
                    intent.putExtra("ulke", ulke.toString());
                    intent.putExtra("sehir", sehir.toString());
                    intent.putExtra("ilce", ilce.toString());
                    intent.putExtra("semt", semt.toString());
                    intent.putExtra("adres", adres.toString());
                    intent.putExtra("lisans", lisans);

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pd != null) {
                    pd.dismiss();
                }

            }
        }.execute((Void[]) null);

    }

    /**
     * resultCode is not checked, so a picker that sets no data leaves its field as the long press
     * cleared it, while any returned data is applied. For example, requestCode 3 with an ILCE
     * extra fills txtilce.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null) {
                String sehir_name = data.getStringExtra("SEHIR");
                txtsehir.setText(sehir_name);
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                String semt_name = data.getStringExtra("SEMT");
                txtsemt.setText(semt_name);
            }
        }
        if (requestCode == 3) {
            if (data != null) {
                String ilce_name = data.getStringExtra("ILCE");
                txtilce.setText(ilce_name);
            }
        }
        if (requestCode == 4) {
            if (data != null) {
                String ulke_name = data.getStringExtra("ULKE");
                txtulke.setText(ulke_name);
            }
        }
    }

    /**
     * Back always opens Menu and finishes this screen rather than returning to whatever screen
     * came before it.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this,Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so that it does not stay attached to a window
        // that is going away.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
