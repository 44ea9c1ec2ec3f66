package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Customer search form. Code, company and address are typed; the location fields are filled only
 * by long-press pickers (country, city, district, neighbourhood), and the search opens
 * BulunanMusteriler with the filters.
 */
public class Musteriler extends AnaMenu implements View.OnClickListener {

    EditText txtfirma;
    EditText txtkodu;
    Button btnara;
    EditText txtulke;
    EditText txtsehir;
    EditText txtilce;
    EditText txtsemt;
    EditText txtadres;
    private ProgressDialog pd;
    private Context context;
    CoordinatorLayout coordinatorLayout;
    String kodu, firma, ulke, sehir, semt, ilce, adres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.musteriler_drawer);
        InternetKontrol();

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

        // Request codes match the result codes the pickers set: 1 city (SEHIR), 2 neighbourhood
        // (SEMT), 3 district (ILCE), 4 country (ULKE). Choosing a country clears all four fields.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    txtulke.setText("");
                    txtsehir.setText("");
                    txtilce.setText("");
                    txtsemt.setText("");

                    Intent intent = new Intent(Musteriler.this, UlkeListesi.class);
                    startActivityForResult(intent, 4);

                } catch (Exception ex) {
                    Toast.makeText(Musteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // A city is chosen inside the country, which the picker gets as "ulke".
                    if (txtulke.getText().toString().length() > 0) {

                        txtsehir.setText("");
                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(Musteriler.this, SehirListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        startActivityForResult(intent, 1);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), 0).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(Musteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtilce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (txtsehir.getText().toString().length() > 0) {

                        txtilce.setText("");
                        txtsemt.setText("");

                        Intent intent = new Intent(Musteriler.this, IlceListesi.class);
                        intent.putExtra("ulke", txtulke.getText().toString());
                        intent.putExtra("sehir", txtsehir.getText().toString());
                        startActivityForResult(intent, 3);
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), 0).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(Musteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    txtsemt.setText("");

                    // City and district must both be set before the neighbourhood picker opens.
                    if (txtsehir.getText().toString().length() > 0) {
                        if (txtilce.getText().toString().length() > 0) {

                            Intent intent = new Intent(Musteriler.this, SemtListesi.class);
                            intent.putExtra("ulke", txtulke.getText().toString());
                            intent.putExtra("ilce", txtilce.getText().toString());
                            intent.putExtra("sehir", txtsehir.getText().toString());
                            startActivityForResult(intent, 2);
                        } else {
                            SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), 0).show();
                        }
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), 0).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(Musteriler.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    private boolean InternetKontrol() {
        ConnectivityManager ConMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return ConMgr.getActiveNetworkInfo() != null && ConMgr.getActiveNetworkInfo().isAvailable()
                && ConMgr.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View view) {

        kodu = txtkodu.getText().toString();
        firma = txtfirma.getText().toString();

        // An empty location field is sent as the fixed "all" label, as the other search forms do.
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

        adres = txtadres.getText().toString();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(Musteriler.this.context);
                pd.setTitle("");
                pd.setMessage(getString(R.string.lutfenbekleyiniz));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The extras BulunanMusteriler reads; it takes lisans, KNO and NAMESPACE from
                    // the preferences itself.
                    Intent k = new Intent(Musteriler.this, BulunanMusteriler.class);
                    k.putExtra("kodu", kodu);
                    k.putExtra("firma", firma);
                    k.putExtra("ulke", ulke);
                    k.putExtra("sehir", sehir);
                    k.putExtra("semt", semt);
                    k.putExtra("ilce", ilce);
                    k.putExtra("adres", adres);
                    startActivity(k);
                    // BulunanMusteriler opens a new search form on back, so this one is closed.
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
        if (requestCode == 1 && data != null) {
            txtsehir.setText(data.getStringExtra("SEHIR"));
        }

        if (requestCode == 2 && data != null) {
            txtsemt.setText(data.getStringExtra("SEMT"));
        }

        if (requestCode == 3 && data != null) {
            txtilce.setText(data.getStringExtra("ILCE"));
        }

        if (requestCode == 4 && data != null) {
            txtulke.setText(data.getStringExtra("ULKE"));
        }
    }

    @Override
    public void onBackPressed() {
        Intent a = new Intent(Musteriler.this, Menu.class);
        startActivity(a);
        Musteriler.this.finish();
    }
}
