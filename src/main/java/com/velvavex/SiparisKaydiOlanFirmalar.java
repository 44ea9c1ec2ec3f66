/*
 * Provides a company search screen: the user types a company name, code and address, and fills
 * country, city, district and neighbourhood by long-pressing those fields. Each long press opens a
 * picker activity with a distinct request code, and onActivityResult writes the picked value back
 * into the matching field. The location pickers form a chain: a field can only be picked once its
 * parent is filled, and picking a parent clears every field below it. The search button packs all
 * values into an Intent for SiparisKaydiOlanFirmalarBulunanFirmalar, then finishes this screen
 * behind a progress dialog.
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

public class SiparisKaydiOlanFirmalar extends AnaMenu implements View.OnClickListener {
    private ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    TableLayout tl;
    TableRow renkTableRow;
    int kolonSayisi = 0, tvId = 0, otoID = 1, kolonSayisi2 = 0;
    String NAMESPACE;
    String password, userName, url, sehir_selectedItem, semt_selectedItem, selectquery, driver, kodu;
    String firma, ulke, sehir, ilce, semt, adres;
    Button btnara;
    EditText txtfirma, txtkodu, txtulke, txtsehir, txtilce, txtsemt, txtadres;
    /**
     * Holds the activity itself so the anonymous AsyncTask can build its ProgressDialog, since
     * inside the task `this` refers to the task.
     */
    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String lisans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();
        // Both settings fall back to an empty string when the key was never stored.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");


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
        // Picking a country clears city, district and neighbourhood, so that values chosen under
        // an earlier country are not kept alongside the new one.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");
                    Intent intent = new Intent(SiparisKaydiOlanFirmalar.this, UlkeListesi.class);
                    // Request code 4 routes the returned ULKE extra into txtulke in
                    // onActivityResult.
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    Toast.makeText(SiparisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so no normal click or context handling
                // follows it.
                return true;
            }
        });
        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // A city list needs a country. With txtulke empty, no picker opens and the
                    // ulkesecilmemis message is shown instead.
                    if (txtulke.getText().toString().length() > 0) {
                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(SiparisKaydiOlanFirmalar.this, SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        // Request code 1 routes the returned SEHIR extra into txtsehir.
                        startActivityForResult(intent, 1);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SiparisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Only the city is checked here, but both country and city are passed to the
                    // district picker.
                    if (txtsehir.getText().toString().length() > 0) {
                        txtilce.setText("");
                        txtsemt.setText("");
                        Intent intent = new Intent(SiparisKaydiOlanFirmalar.this, IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        // Request code 3 routes the returned ILCE extra into txtilce.
                        startActivityForResult(intent, 3);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(SiparisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Unlike the other handlers, this clears the neighbourhood before the checks,
                    // so a long press empties it even when no picker opens.
                    txtsemt.setText("");
                    // Both city and district must be filled, tested in that order. For example, an
                    // empty city reports sehirsecilmemis even when a district is present.
                    if (txtsehir.getText().toString().length() > 0){
                        if (txtilce.getText().toString().length() > 0) {
                            Intent intent = new Intent(SiparisKaydiOlanFirmalar.this, SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce", txtilce.getText().toString());
                            intent.putExtra("sehir", txtsehir.getText().toString());
                            // Request code 2 routes the returned SEMT extra into txtsemt.
                            startActivityForResult(intent, 2);
                        } else {
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
                        }
                    }else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SiparisKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

    }

  private boolean InternetKontrol() {
    ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no active network, so the null test must
    // come first. The && chain stops there before any method is called on null.
    if (con.getActiveNetworkInfo() != null && con.getActiveNetworkInfo().isAvailable() && con.getActiveNetworkInfo().isConnected()) {
      return true;
    } else {
      return false;
    }
  }

    @Override
    public void onClick(View v) {
        // Name, code and address are passed through as typed and may be empty strings, while the
        // four location fields get placeholder text.
        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();
        if (txtulke.getText().toString().length() > 0){
            ulke = txtulke.getText().toString();
        }else {
            // An empty location field becomes a fixed "Tüm ..." label, so the receiving screen
            // always gets a non-empty value. For example, with only a city typed, ulke is "Tüm
            // Ülkeler" and ilce is "Tüm İlçeler".
            ulke = "Tüm Ülkeler";
        }
        if (txtsehir.getText().toString().length() > 0){
            sehir = txtsehir.getText().toString();
        }else {
            sehir = "Tüm Şehirler";
        }
        if (txtilce.getText().toString().length() > 0){
            ilce = txtilce.getText().toString();
        }else {
            ilce = "Tüm İlçeler";
        }
        if (txtsemt.getText().toString().length() > 0){
            semt = txtsemt.getText().toString();
        }else {
            semt = "Tüm Semtler";
        }
        adres = txtadres.getText().toString();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The dialog cannot be cancelled, so it blocks input until onPostExecute or
                // onDestroy dismisses it.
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
                    // The values were copied into fields on the UI thread before the task started,
                    // so this method reads those copies and not the EditTexts.
                    Intent in = new Intent(SiparisKaydiOlanFirmalar.this, SiparisKaydiOlanFirmalarBulunanFirmalar.class);
                    in.putExtra("firma", firma.toString());
                    in.putExtra("kodu", kodu.toString());
                    in.putExtra("ulke", ulke.toString());
                    in.putExtra("sehir", sehir.toString());
                    in.putExtra("ilce", ilce.toString());
                    in.putExtra("semt", semt.toString());
                    in.putExtra("adres", adres.toString());
                    startActivity(in);
                    // Finishing removes this search screen from the back stack, so going back from
                    // the results does not return here.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // pd is set in onPreExecute, and the null check guards the dismiss in case the
                // field was not set.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }.execute((Void[]) null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code maps to exactly one extra key and one field: 1 city, 2 neighbourhood,
        // 3 district, 4 country. resultCode is not checked, so any returned Intent is applied.
        if (requestCode == 1) {
            // data is null when the picker closes without returning an Intent, and then the field
            // stays as the long-press handler left it, which is usually cleared.
            if (data != null) {
                String message = data.getStringExtra("SEHIR");
                txtsehir.setText(message);
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                String message = data.getStringExtra("SEMT");
                txtsemt.setText(message);
            }
        }
        if (requestCode == 3) {
            if (data != null) {
                String message = data.getStringExtra("ILCE");
                txtilce.setText(message);
            }
        }
        if (requestCode == 4) {
            if (data != null) {
                String message = data.getStringExtra("ULKE");
                txtulke.setText(message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens Alinan_Siparisler_Menu as a new activity and finishes this one, instead of
        // simply popping to whatever screen came before.
        Intent in=new Intent(this,Alinan_Siparisler_Menu.class);
        startActivity(in);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The search task finishes this activity before its onPostExecute can run. Dismissing a
        // dialog that is still showing here keeps it from outliving its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
