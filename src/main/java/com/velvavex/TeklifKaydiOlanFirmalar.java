/*
 * Collects firm search filters and hands them to TeklifKaydiOlanFirmalarBulunanFirmalar, then
 * closes itself. Long-pressing txtulke, txtsehir, txtilce or txtsemt opens a picker activity for
 * that field, and onActivityResult writes the pick back by request code. The four location fields
 * form a chain: each picker needs the fields above it filled and clears the fields below it first.
 * On the search button, the form values are copied into fields and sent as intent extras from an
 * AsyncTask while a progress dialog shows. Back navigates to VerilenTekliflerMenu rather than the
 * previous screen.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class TeklifKaydiOlanFirmalar extends AnaMenu implements View.OnClickListener {

    /**
     * Only kodu, firma, ulke, sehir, ilce, semt and adres are used here: onClick fills them from
     * the form just before they are copied into the result intent.
     */
    String kodu, firma, ulke, sehir, ilce, semt, adres, url, driver, userName, password;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CoordinatorLayout coordinatorLayout;
    private Context context;
    int kolonSayisi = 0, tvId = 0, otoID = 1, kolonSayisi2 = 0;
    Button btnara;
    String lisans, selectquery;
    TableLayout tl;
    TableRow renkTableRow;
    EditText txtkodu, txtfirma, txtulke, txtsehir, txtilce, txtsemt, txtadres;
    String sehir_selectedItem, semt_selectedItem;
    String NAMESPACE;
    /**
     * Created in onPreExecute and dismissed either in onPostExecute or in onDestroy, whichever
     * runs while it is still showing.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);

        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both values default to an empty string when the key has never been stored.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // Kept so the anonymous AsyncTask can build its ProgressDialog against this activity.
        context = this;
        txtfirma = findViewById(R.id.txtfirma);
        txtkodu = findViewById(R.id.txtkodu);
        btnara = findViewById(R.id.btnara);
        txtulke = findViewById(R.id.txtulke);
        txtsehir = findViewById(R.id.txtsehir);
        txtsemt = findViewById(R.id.txtsemt);
        txtilce = findViewById(R.id.txtilce);
        txtadres = findViewById(R.id.txtadres);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);


        btnara.setOnClickListener(this);

        setTitle(getString(R.string.firmaara));

        // Clears all four location fields, because every lower field depends on the txtulke value,
        // then opens UlkeListesi with request code 4. Returning true consumes the long press. Any
        // exception from starting the activity is reported with a toast instead of crashing.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent i = new Intent(TeklifKaydiOlanFirmalar.this, UlkeListesi.class);
                    startActivityForResult(i, 4);
                }catch (Exception e){
                    Toast.makeText(TeklifKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Works only once txtulke has text. It clears txtsehir and the fields below it, passes the
        // current txtulke value as "ulke", and uses request code 1. Otherwise it shows a snackbar
        // and leaves the fields as they are.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    if(txtulke.getText().toString().length()>0){
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent i = new Intent(TeklifKaydiOlanFirmalar.this, SehirListesi.class);
                        i.putExtra("ulke",txtulke.getText().toString());
                        startActivityForResult(i,1);
                    }
                    else{
                        SnackBar.make(coordinatorLayout,(getString(R.string.ulkesecilmemis)),Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(TeklifKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Needs txtsehir filled, passes both upper values to IlceListesi, and uses request code 3.
        // The txtulke field itself is not rechecked.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    if(txtsehir.getText().toString().length()>0){
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent i = new Intent(TeklifKaydiOlanFirmalar.this, IlceListesi.class);
                        i.putExtra("ulke",txtulke.getText().toString());
                        i.putExtra("sehir",txtsehir.getText().toString());
                        startActivityForResult(i,3);
                    }
                    else{
                        SnackBar.make(coordinatorLayout,(getString(R.string.sehirsecilmemis)),Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(TeklifKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    // txtsemt is emptied before the checks, so it ends up blank even when a
                    // snackbar is shown for a missing txtsehir or txtilce.
                    txtsemt.setText("");
                    if(txtsehir.getText().toString().length()>0){

                        if(txtilce.getText().toString().length()>0){
                            Intent i = new Intent(TeklifKaydiOlanFirmalar.this, SemtListesi.class);
                            i.putExtra("ulke",txtulke.getText().toString());
                            i.putExtra("ilce",txtilce.getText().toString());
                            i.putExtra("sehir",txtsehir.getText().toString());
                            // Request code 2 is paired with the "SEMT" extra in onActivityResult.
                            startActivityForResult(i,2);
                        }
                        else{
                            SnackBar.make(coordinatorLayout,(getString(R.string.ilcesecilmemis)),Snackbar.LENGTH_LONG).show();
                        }
                    }
                    else{
                        SnackBar.make(coordinatorLayout,(getString(R.string.sehirsecilmemis)),Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(TeklifKaydiOlanFirmalar.this,getString(R.string.aktivitebulunamadi),Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


    }

    private boolean InternetKontrol() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself both available and
        // connected. With no active network, the null check short-circuits before any method call
        // on it.
        return activeNetwork != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }//Kontrol burada bitiyor...

    @Override
    public void onClick(View view) {
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();
        // An empty location field is replaced by a fixed placeholder label, so the receiving
        // activity always gets a non-empty ulke, sehir, ilce and semt. kodu, firma and adres are
        // passed exactly as typed, possibly empty. For example, a blank txtsehir sends sehir as
        // "Tüm Şehirler".
        if(txtulke.getText().toString().length()>0)
        {ulke = txtulke.getText().toString();}
        else{ulke = "Tüm Ülkeler";}
        if(txtsehir.getText().toString().length()>0)
        {sehir = txtsehir.getText().toString();}
        else{sehir = "Tüm Şehirler";}
        if(txtilce.getText().toString().length()>0)
        {ilce = txtilce.getText().toString();}
        else{ilce = "Tüm İlçeler";}
        if(txtsemt.getText().toString().length()>0)
        {semt = txtsemt.getText().toString();}
        else{semt = "Tüm Semtler";}
        adres = txtadres.getText().toString();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Not cancelable, so the user cannot dismiss the dialog while the launch is in
                // progress.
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
                    // The background step only builds the intent, starts the result activity and
                    // finishes this one. An exception is printed and swallowed, so the user stays
                    // on this form with the dialog dismissed in onPostExecute.
                    Intent intent = new Intent(TeklifKaydiOlanFirmalar.this, TeklifKaydiOlanFirmalarBulunanFirmalar.class);
                    intent.putExtra("firma",firma.toString());
                    intent.putExtra("kodu",kodu.toString());
                    intent.putExtra("ulke",ulke.toString());
                    intent.putExtra("sehir",sehir.toString());
                    intent.putExtra("ilce",ilce.toString());
                    intent.putExtra("semt",semt.toString());
                    intent.putExtra("adres",adres.toString());
                    startActivity(intent);
                    // Finishing removes this form from the back stack after launching the results,
                    // so the form is not kept behind them.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }.execute((Void[]) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code maps to one field and its extra key: 1 to "SEHIR", 2 to "SEMT", 3 to
        // "ILCE" and 4 to "ULKE". resultCode is not checked, so any returned intent updates the
        // field. A missing extra yields null, which setText shows as empty.
        if (requestCode == 1 && data != null) {//Şehir
            String sehir = data.getStringExtra("SEHIR");
            txtsehir.setText(sehir);
        }

        if (requestCode == 2 && data != null) {//Semt
            String semt = data.getStringExtra("SEMT");
            txtsemt.setText(semt);
        }

        if (requestCode == 3 && data != null) {//İlçe
            String ilce = data.getStringExtra("ILCE");
            txtilce.setText(ilce);
        }

        if (requestCode == 4 && data != null) {//Ülke
            String ulke = data.getStringExtra("ULKE");
            txtulke.setText(ulke);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it always opens VerilenTekliflerMenu and closes
        // this screen, whatever activity launched it.
        startActivity(new Intent(TeklifKaydiOlanFirmalar.this, VerilenTekliflerMenu.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before destruction avoids leaking its window,
        // for example when finish() from the background task ends the activity before
        // onPostExecute runs.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
