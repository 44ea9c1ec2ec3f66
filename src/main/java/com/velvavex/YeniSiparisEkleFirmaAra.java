/*
 * An Android screen for searching firms: it collects a firm name, a code, an address and four
 * location fields, then hands them to YeniSiparisEkleBulunanTumFirmalar as Intent extras. The
 * location fields txtulke, txtsehir, txtilce and txtsemt are filled by long-pressing them, which
 * starts a picker activity with startActivityForResult. onActivityResult writes the picked value
 * back into the matching field, chosen by request code. Each picker needs the levels above it to
 * be filled and clears the levels below, so the fields stay consistent from top to bottom. Back
 * navigation goes to Alinan_Siparisler_Menu instead of the previous screen.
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
 * Several of the fields below are never read by this class's own methods; the working state is the
 * views, the strings built in onClick, and pd.
 */
public class YeniSiparisEkleFirmaAra extends AnaMenu implements View.OnClickListener{
    EditText txtfirma, txtkodu, txtulke, txtsehir, txtsemt, txtilce, txtadres;
    Button btnara;
    String driver, userName, password, url, selectquery,firma,kodu,ulke,sehir,ilce,adres,sehir_selectedItem,semt_selectedItem;
    /**
     * Shared by the AsyncTask started in onClick and by onDestroy, so either one can dismiss the
     * dialog.
     */
    private ProgressDialog pd;
    String lisans, NAMESPACE;
    TableRow renkTableRow;
    int kolonSayisi = 0, tvId = 0, otoID = 1, kolonSayisi2 = 0;
    ResultSetMetaData metaData;
    ArrayList<String> arrayTablolar = new ArrayList<String>();
    ArrayList<String> arrayResults = new ArrayList<String>();
    CoordinatorLayout coordinatorLayout;
    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ResultSetMetaData metaData2;
    TableLayout tl;
    String semt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        // Returns whether a network is connected, but the result is dropped here, so the screen
        // opens either way.
        InternetKontrol();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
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

        txtulke.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v)
            {
                // Request code 4 marks the UlkeListesi result in onActivityResult. All four
                // location fields are cleared first, because lower levels picked under the old
                // txtulke value would no longer match it.
                try {

                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent intent = new Intent(YeniSiparisEkleFirmaAra.this, UlkeListesi.class);

                    startActivityForResult(intent, 4);
                }catch (Exception e){
                    Toast.makeText(YeniSiparisEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so the default long-click handling, such
                // as the text-selection menu, does not also run.
                return true;
            }
        });


        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v)
            {

                try {

                    // A txtsehir list needs a txtulke value to filter by, so an empty txtulke only
                    // shows a message. Request code 1 marks the SehirListesi result.
                    if(txtulke.getText().toString().length()>0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(YeniSiparisEkleFirmaAra.this, SehirListesi.class);
                        intent.putExtra("ulke",txtulke.getText().toString());
                        startActivityForResult(intent, 1);
                    }else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(YeniSiparisEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtilce.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v)
            {

                try {

                    // Needs txtsehir filled and passes both txtulke and txtsehir. Request code 3
                    // marks the IlceListesi result. txtulke is not checked here, but txtsehir can
                    // only be set after txtulke was filled.
                    if(txtsehir.getText().toString().length()>0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(YeniSiparisEkleFirmaAra.this, IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir",txtsehir.getText().toString());
                        startActivityForResult(intent, 3);
                    }else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(YeniSiparisEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v)
            {
                try {

                    // txtsemt is cleared before the checks run, so a failed check still empties
                    // it.
                    txtsemt.setText("");
                    // Both txtsehir and txtilce must be filled. A missing txtsehir is reported
                    // first, even when txtilce is also empty. Request code 2 marks the SemtListesi
                    // result.
                    if(txtsehir.getText().toString().length()>0){
                        if (txtilce.getText().toString().length()>0){

                            Intent intent = new Intent(YeniSiparisEkleFirmaAra.this, SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce", txtilce.getText().toString());
                            intent.putExtra("sehir",txtsehir.getText().toString());
                            startActivityForResult(intent, 2);

                        }else{
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }

                    }else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(YeniSiparisEkleFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

    }

    /**
     * Goes through the ConnectivityManager's active network info and returns true only when it
     * exists, is available and is connected. With no active network it returns false.
     */
    private boolean InternetKontrol() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean sonuc = false;
        if (manager.getActiveNetworkInfo() != null
                && manager.getActiveNetworkInfo().isAvailable()
                && manager.getActiveNetworkInfo().isConnected()) {
            sonuc = true;
        } else
            sonuc = false;

        return sonuc;
    }

    public void onClick(View v) {

        // Empty location fields are replaced by placeholder strings instead of being sent as
        // empty. For example, with only txtsehir filled, the extras are ulke "Tüm Ülkeler", the
        // typed sehir, ilce "Tüm İlçeler" and semt "Tüm Semtler". kodu, firma and adres are passed
        // exactly as typed, even if empty.
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();
        if(txtulke.getText().toString().length()>0){
            ulke = txtulke.getText().toString();
        }
        else {
            ulke = "Tüm Ülkeler";
        }
        if (txtsehir.getText().toString().length()>0){
            sehir =txtsehir.getText().toString();
        }
        else {
            sehir = "Tüm Şehirler";
        }
        if (txtilce.getText().toString().length()>0){
            ilce =txtilce.getText().toString();
        }
        else {
            ilce = "Tüm İlçeler";
        }
        if (txtsemt.getText().toString().length()>0){
            semt =txtsemt.getText().toString();
        }
        else {
            semt = "Tüm Semtler";
        }
        adres = txtadres.getText().toString();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroy
                // dismisses it.
                pd = new ProgressDialog(context);
                pd.setTitle("");
                pd.setMessage(YeniSiparisEkleFirmaAra.this.getString(R.string.lutfenbekleyiniz));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }


            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // All seven extras are read by key on the results screen, so these key strings
                    // must stay in step with it.
                    Intent intent = new Intent(YeniSiparisEkleFirmaAra.this, YeniSiparisEkleBulunanTumFirmalar.class);
                    intent.putExtra("firma",firma.toString());
                    intent.putExtra("kodu",kodu.toString());
                    intent.putExtra("ulke",ulke.toString());
                    intent.putExtra("sehir",sehir.toString());
                    intent.putExtra("ilce",ilce.toString());
                    intent.putExtra("semt",semt.toString());
                    intent.putExtra("adres",adres.toString());

                    startActivity(intent);
                    // finish() takes this search screen off the back stack. Because of that, the
                    // activity may be destroyed before onPostExecute runs, which is why onDestroy
                    // also dismisses pd.
                    finish();

                } catch (Exception e) {
                    // A failure is only printed. The dialog still closes in onPostExecute and the
                    // user stays on this screen.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {


                // pd is set in onPreExecute, which runs before this method, so the null check only
                // guards against a reset elsewhere.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }.execute((Void[]) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code maps to one extra key: 1 to SEHIR, 2 to SEMT, 3 to ILCE and 4 to ULKE.
        // resultCode is not checked, so any returned Intent with data sets the field. If the key
        // is absent, getStringExtra gives null.
        if (requestCode == 1 && data != null) {
            String datas = data.getStringExtra("SEHIR");
            txtsehir.setText(datas);
        }
        if (requestCode == 2 && data != null) {
            String datas = data.getStringExtra("SEMT");
            txtsemt.setText(datas);
        }
        if (requestCode == 3 && data != null) {
            String datas = data.getStringExtra("ILCE");
            txtilce.setText(datas);
        }
        if (requestCode == 4 && data != null) {
            String datas = data.getStringExtra("ULKE");
            txtulke.setText(datas);
        }
    }

    @Override
    public void onBackPressed() {
        // A new Alinan_Siparisler_Menu is started and this screen finishes, so Back leads to that
        // menu no matter how this screen was reached.
        Intent intent = new Intent(YeniSiparisEkleFirmaAra.this, Alinan_Siparisler_Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity goes away keeps its window
        // from outliving the activity. This covers the case where finish() in doInBackground ends
        // the screen while the task is still running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
