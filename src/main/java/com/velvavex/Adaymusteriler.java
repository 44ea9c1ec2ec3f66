/*
 * Search form for prospective customers that hands the entered criteria to the
 * BulunanAdayMusteriler results screen. The location fields form a chain (country, city, district
 * as ilce, neighbourhood as semt). Long-pressing a field clears it and the fields below it, then
 * opens a picker activity. onActivityResult writes the picked value back using the request code of
 * that picker. The search button copies the form into string fields, puts placeholder strings in
 * place of empty location fields, and starts the results screen from an AsyncTask while a progress
 * dialog is shown. It then finishes this screen.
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

public class Adaymusteriler extends AnaMenu implements View.OnClickListener{

    EditText txtfirma;
    EditText txtkodu;
    Button btnara;
    EditText txtulke;
    EditText txtsehir;
    EditText txtilce;
    EditText txtsemt;
    EditText txtadres;
    int kolonSayisi = 0;
    int tvId = 0;
    int otoID=1;
    int kolonSayisi2 = 0;
    String url;
    String selectquery;
    String userName;
    String password;
    String driver;
    TableRow renkTableRow;
    TableLayout tl;
    ResultSetMetaData metaData2;
    private ProgressDialog pd;
    String sehir_selectedItem;
    String semt_selectedItem;
    SharedPreferences preferences;
    private Context context;
    String lisans,NAMESPACE;
    CoordinatorLayout coordinatorLayout;
    /**
     * Copy of the form taken on the UI thread in onClick, so the background task reads only plain
     * strings and never the views.
     */
    String kodu,firma,ulke,sehir,semt,ilce,adres;
    /** The results screen the search opens; Musteriler searches customers instead. */
    Class<?> bulunanlar = BulunanAdayMusteriler.class;
    ArrayList<String> arrayTablolar = new ArrayList<>();
    ArrayList<String> arrayResults = new ArrayList<>();
    ResultSetMetaData metaData;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();
        // lisans and NAMESPACE default to an empty string when the keys are absent; lisans is
        // forwarded to the results screen as an extra.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE","");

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

        setTitle(getString(R.string.adaymusteriara));

        // A new country makes any city, district or neighbourhood below it stale, so all four
        // fields are cleared before UlkeListesi opens under request code 4.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {

                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");

                    Intent intent = new Intent(Adaymusteriler.this, UlkeListesi.class);
                    startActivityForResult(intent, 4);

                } catch (Exception ex) {
                    Toast.makeText(Adaymusteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so the view's own long-press handling
                // does not run as well.
                return true;
            }
        });

        // A city can only be picked once a country is filled. The country text goes to
        // SehirListesi, and the three fields below the city are cleared first.
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (txtulke.getText().toString().length() > 0) {

                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(Adaymusteriler.this, SehirListesi.class);
                        intent.putExtra("ulke",txtulke.getText().toString());
                        startActivityForResult(intent, 1);
                    } else {

                        SnackBar.make(coordinatorLayout, Adaymusteriler.this.getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(Adaymusteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Needs a filled city. Both country and city are passed to IlceListesi under request code
        // 3, and the district and neighbourhood are reset first.
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {

                    if (txtsehir.getText().toString().length() > 0) {

                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(Adaymusteriler.this, IlceListesi.class);
                        intent.putExtra("ulke",txtulke.getText().toString());
                        intent.putExtra("sehir",txtsehir.getText().toString());
                        startActivityForResult(intent, 3);
                    } else {

                        SnackBar.make(coordinatorLayout, Adaymusteriler.this.getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(Adaymusteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The neighbourhood is cleared before the checks below, so even a failed check
                    // leaves it blank.
                    txtsemt.setText("");

                    // City is checked before district, so with both empty the user sees the
                    // sehirsecilmemis message rather than ilcesecilmemis; the country is passed
                    // along but not checked.
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {

                            Intent intent = new Intent(Adaymusteriler.this, SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce", txtilce.getText().toString());
                            intent.putExtra("sehir",txtsehir.getText().toString());
                            startActivityForResult(intent, 2);
                        } else {

                            SnackBar.make(coordinatorLayout, Adaymusteriler.this.getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    } else {

                        SnackBar.make(coordinatorLayout, Adaymusteriler.this.getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(Adaymusteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    /**
     * Returns true only when there is an active network that is both available and connected; no
     * active network gives false without touching the other checks.
     */
    private boolean InternetKontrol() {
        ConnectivityManager ConMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return ConMgr.getActiveNetworkInfo() != null && ConMgr.getActiveNetworkInfo().isAvailable()
                && ConMgr.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View view) {

        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();

        // Each empty location field falls back to its fixed placeholder. For example, an empty
        // country with the city filled gives ulke = "Tüm Ülkeler" and sehir = the typed city.
        // kodu, firma and adres are passed as typed, even when empty.
        if (txtulke.getText().toString().length() > 0) {
            ulke = txtulke.getText().toString();
        }
        else{
            ulke = "Tüm Ülkeler";
        }

        if (txtsehir.getText().toString().length() > 0) {
            sehir = txtsehir.getText().toString();
        }
        else{
            sehir = "Tüm Şehirler";
        }

        if (txtilce.getText().toString().length() > 0) {
            ilce = txtilce.getText().toString();
        }
        else{
            ilce = "Tüm İlçeler";
        }

        if (txtsemt.getText().toString().length() > 0) {
            semt = txtsemt.getText().toString();
        }
        else{
            semt = "Tüm Semtler";
        }

        adres = txtadres.getText().toString();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // context was set to this activity in onCreate. The dialog cannot be cancelled, so
                // the form stays blocked until onPostExecute dismisses it.
                pd = new ProgressDialog(Adaymusteriler.this.context);
                pd.setTitle("");
                pd.setMessage(Adaymusteriler.this.getString(R.string.lutfenbekleyiniz));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }
            @Override
            protected Void doInBackground(Void... params) {

                try{

                    // bulunanlar picks the target screen. All eight values travel as string extras
                    // under these keys.
                    Intent k = new Intent(Adaymusteriler.this, bulunanlar);
                    k.putExtra("firma", firma.toString());
                    k.putExtra("kodu",kodu.toString());
                    k.putExtra("ulke",ulke.toString());
                    k.putExtra("sehir",sehir.toString());
                    k.putExtra("semt",semt.toString());
                    k.putExtra("ilce",ilce.toString());
                    k.putExtra("adres",adres.toString());
                    k.putExtra("lisans",lisans);
                    startActivity(k);
                    // Finishing here means that going back from the results screen does not land
                    // on this form again.
                    finish();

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map to pickers as 1 city, 2 neighbourhood, 3 district and 4 country. Each
        // branch acts on any non-null data whatever the resultCode is, and reads the matching
        // upper-case extra key.
        if (requestCode == 1 && data != null) {
            String SEHIR = data.getStringExtra("SEHIR");
            txtsehir.setText(SEHIR);
        }

        if (requestCode == 2 && data != null) {
            String SEMT = data.getStringExtra("SEMT");
            txtsemt.setText(SEMT);
        }

        if (requestCode == 3 && data != null) {
            String ILCE = data.getStringExtra("ILCE");
            txtilce.setText(ILCE);
        }

        if (requestCode == 4 && data != null) {
            String ULKE = data.getStringExtra("ULKE");
            txtulke.setText(ULKE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens Menu and finishes this screen instead of returning to whatever was
        // below it.
        Intent a = new Intent(Adaymusteriler.this,Menu.class);
        startActivity(a);
        Adaymusteriler.this.finish();
    }

    @Override
    protected void onDestroy() {
        // The search task finishes the activity and may leave the dialog showing, so it is
        // dismissed here, before the activity goes away, to keep its window from outliving the
        // activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
