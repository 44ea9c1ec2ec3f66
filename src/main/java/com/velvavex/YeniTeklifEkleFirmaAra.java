/*
 * Collects company search criteria and hands them to the YeniTeklifEkleBulunanTumFirmalar screen:
 * name, code, an address text and a four-level location chain of country, city, district and
 * neighborhood. The location fields are filled by long-pressing them. Each long press clears that
 * field and the fields below it in the chain, then opens a picker activity under its own request
 * code. onActivityResult writes the picked value back into the matching field. The search button
 * copies every field into instance strings, replaces empty location fields with fixed literals,
 * starts the result screen behind a progress dialog and closes this one.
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
 * Registered in onCreate as the search button's only click listener, so onClick below handles just
 * that button.
 */
public class YeniTeklifEkleFirmaAra extends AnaMenu implements View.OnClickListener{
    int kolonSayisi = 0, tvId = 0, otoID = 1, kolonSayisi2 = 0;
    TableLayout tl;
    TableRow renkTableRow;
    Button btnara;

    EditText txtfirma,txtkodu,txtulke,txtsehir,txtsemt,txtilce,txtadres;
    ResultSetMetaData metaData,metaData2;
    ArrayList<String> arrayTablolar= new ArrayList<String>();
    ArrayList<String> arrayResults =  new ArrayList<String>();

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE,lisans,userName,password,firma,kodu,semt_selectedItem,sehir_selectedItem;

    String driver,url,selectquery,ulke,sehir,ilce,semt,adres;

    /**
     * Shared by the AsyncTask in onClick and by onDestroy; a new dialog is created on every
     * search, so only the latest one is referenced.
     */
    private ProgressDialog pd;
    private Context context;

    CoordinatorLayout coordinatorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);

        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // An empty string is the fallback when nothing has been saved under the key.
        lisans=preferences.getString("lisans","");
        NAMESPACE=preferences.getString("NAMESPACE","");

        // Kept so the anonymous AsyncTask can build its ProgressDialog with this activity as the
        // context.
        this.context = this;

        txtfirma = (EditText)findViewById(R.id.txtfirma);
        txtkodu=(EditText)findViewById(R.id.txtkodu);
        btnara=(Button)findViewById(R.id.btnara);
        txtulke=(EditText)findViewById(R.id.txtulke);
        txtsehir=(EditText)findViewById(R.id.txtsehir);
        txtsemt=(EditText)findViewById(R.id.txtsemt);
        txtilce=(EditText)findViewById(R.id.txtilce);
        txtadres=(EditText)findViewById(R.id.txtadres);

        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        btnara.setOnClickListener(this);

        setTitle(getString(R.string.firmaara));

        // Country is the top of the chain, so a long press clears all four location fields before
        // opening the country picker under request code 4. If starting the activity throws, a
        // toast is shown instead, and the long press is still reported as consumed.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try{
                    txtulke.setText("");txtsehir.setText("");txtilce.setText("");txtsemt.setText("");
                    Intent i = null;
                    i = new Intent(YeniTeklifEkleFirmaAra.this, UlkeListesi.class);
                    startActivityForResult(i, 4);
                }catch (Exception e){
                    Toast.makeText(YeniTeklifEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try{
                    // A city list is filtered by country; without one, only a message is shown and
                    // nothing is cleared.
                    if(txtulke.getText().toString().length()>0){
                        txtsehir.setText("");txtilce.setText("");txtsemt.setText("");
                        Intent i = null;
                        i = new Intent(YeniTeklifEkleFirmaAra.this, SehirListesi.class);
                        i.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(i, 1);
                    }
                    else{
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(YeniTeklifEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // The district picker is sent both country and city and answers under request code 3.
        // District and neighborhood are cleared first, so no value from an older city survives a
        // new choice.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try {
                    if(txtsehir.getText().toString().length()>0){
                        txtilce.setText("");txtsemt.setText("");
                        Intent i = null;
                        i = new Intent(YeniTeklifEkleFirmaAra.this, IlceListesi.class);
                        i.putExtra("ulke", txtulke.getText().toString());
                        i.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(i, 3);
                    }
                    else{
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(YeniTeklifEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try {
                    // Unlike the other pickers, this field is cleared before the checks. A long
                    // press therefore empties it even when city or district is missing and no
                    // picker opens.
                    txtsemt.setText("");
                    // City is checked before district, so a missing city is reported ahead of a
                    // missing district.
                    if(txtsehir.getText().toString().length()>0){
                        if(txtilce.getText().toString().length()>0){
                            Intent i = null;
                            i = new Intent(YeniTeklifEkleFirmaAra.this, SemtListesi.class);
                            i.putExtra("ulke", txtulke.getText().toString());
                            i.putExtra("ilce", txtilce.getText().toString());
                            i.putExtra("sehir", txtsehir.getText().toString());
                            startActivityForResult(i, 2);
                        }
                        else{
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    else{
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(YeniTeklifEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. A null active network short-circuits to false before the two later calls.
     */
    private boolean InternetKontrol(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return  cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds the search request from the current field text. For example, country "A" with the
     * city empty gives ulke "A", and sehir gets the fixed city literal below. The result screen
     * then receives that literal instead of an empty string.
     */
    @Override
    public void onClick(View v) {
        kodu=txtkodu.getText().toString();
        firma=txtfirma.getText().toString();

        if(txtulke.getText().toString().length()>0) {
            ulke = txtulke.getText().toString();
        }
        else{
            ulke="Tüm Ülkeler";
        }

        if(txtsehir.getText().toString().length()>0) {
            sehir = txtsehir.getText().toString();
        }
        else{
            sehir="Tüm Şehirler";
        }

        if(txtilce.getText().toString().length()>0) {
            ilce = txtilce.getText().toString();
        }
        else{
            ilce="Tüm İlçeler";
        }

        if(txtsemt.getText().toString().length()>0) {
            semt = txtsemt.getText().toString();
        }
        else{
            semt="Tüm Semtler";
        }

        // Address, name and code are passed exactly as typed, empty strings included, with no
        // placeholder.
        adres = txtadres.getText().toString();

        // onPreExecute runs on the UI thread and shows a non-cancelable, indeterminate dialog.
        // doInBackground then starts the result screen and finishes this activity, and
        // onPostExecute dismisses the dialog.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                YeniTeklifEkleFirmaAra.this.pd = new ProgressDialog(YeniTeklifEkleFirmaAra.this.context);
                YeniTeklifEkleFirmaAra.this.pd.setTitle("");
                YeniTeklifEkleFirmaAra.this.pd.setMessage(getString(R.string.lutfenbekleyiniz));
                YeniTeklifEkleFirmaAra.this.pd.setCancelable(false);
                YeniTeklifEkleFirmaAra.this.pd.setIndeterminate(true);
                YeniTeklifEkleFirmaAra.this.pd.show();
            }
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                   // These extra keys must match what the result screen reads. All seven values
                   // are non-null, since each was set above from getText or a literal.
                   Intent intent = new Intent(YeniTeklifEkleFirmaAra.this, YeniTeklifEkleBulunanTumFirmalar.class);
                    intent.putExtra("firma", firma.toString());
                    intent.putExtra("kodu", kodu.toString());
                    intent.putExtra("ulke", ulke.toString());
                    intent.putExtra("sehir", sehir.toString());
                    intent.putExtra("ilce", ilce.toString());
                    intent.putExtra("semt", semt.toString());
                    intent.putExtra("adres", adres.toString());
                    startActivity(intent);
                    // Finishing here means this search screen is not left beneath the result
                    // screen.
                    finish();

                } catch (Exception e) {e.printStackTrace();}

                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                if (pd  != null) {
                    pd.dismiss();
                }
            }
        }.execute((Void[])null);
    }

    /**
     * Maps each request code to its picker: 1 city, 2 neighborhood, 3 district, 4 country. The
     * result code is not checked, and a null data intent leaves the field as it was. Lower levels
     * are not cleared here, because the long press already did that before the picker opened.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode , Intent data ) {
        super.onActivityResult( requestCode , resultCode , data ) ;

        if (requestCode == 1) {
            if (data != null) {
                String sehir = data.getStringExtra("SEHIR");
                txtsehir.setText(sehir);
            }
        }

        if (requestCode == 2) {
            if (data != null) {
                String semt = data.getStringExtra("SEMT");
                txtsemt.setText(semt);
            }
        }

        if (requestCode == 3) {
            if (data != null) {
                String ilce = data.getStringExtra("ILCE");
                txtilce.setText(ilce);
            }
        }

        if (requestCode == 4) {
            if (data != null) {
                String ulke = data.getStringExtra("ULKE");
                txtulke.setText(ulke);
            }
        }
    }

    /**
     * Back always opens VerilenTekliflerMenu as a new activity and closes this screen, in place of
     * the default back-stack behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, VerilenTekliflerMenu.class));
        finish();
    }

    /**
     * Dismisses a progress dialog that is still visible, so its window is not left attached to a
     * destroyed activity. This can happen because finish() is called while the search task is
     * still running.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
