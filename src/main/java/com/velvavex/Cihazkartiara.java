/*
 * Collects device search criteria and opens BulunanCihazlar with six string extras: sisno, serino,
 * kodu, firma, marka and model. Brand and model are picked through OkodListesi (request codes 10
 * and 11). System and serial numbers can be scanned through BarcodeScanner (request codes 0 and
 * 1). onActivityResult writes each returned value into its field. A successful scan starts the
 * search at once, while typed input starts it only from the query button after a connectivity
 * check.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class Cihazkartiara extends AnaMenu implements View.OnClickListener
{
    /**
     * The four search inputs plus brand and model; all six are sent as extras on every search,
     * empty text included.
     */
    EditText edittext_sorgu,edittext_kodu,edittext_sistemno,edittext_serino,txtmarka,txtmodel;
    Button buton_sorgu,buton_barkod;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String lisans,userName,driver,url,password,NAMESPACE;
    private ProgressDialog pd;
    private Context context;

    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cihazkartiara);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans=preferences.getString("lisans", "");
        NAMESPACE=preferences.getString("NAMESPACE", "");
        context= this;
        edittext_sorgu=(EditText)findViewById(R.id.edittext_sorgu_s);
        edittext_kodu=(EditText)findViewById(R.id.edittext_kodu_s);
        edittext_sistemno=(EditText)findViewById(R.id.edittext_sisno_s);
        edittext_serino=(EditText)findViewById(R.id.edittext_serino_s);
        txtmarka=(EditText)findViewById(R.id.txtmarka);
        txtmodel=(EditText)findViewById(R.id.txtmodel);
        buton_sorgu=(Button)findViewById(R.id.buton_sorgu_s);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        buton_sorgu.setOnClickListener(this);
        setTitle(getString(R.string.cihazara));
        // Long-pressing the brand field clears both brand and model, because the model picker is
        // given the brand text as "ustokod". It then asks OkodListesi for a choice under key
        // "PANEL", and onActivityResult reads the reply from that same key for request 10.
        txtmarka.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    txtmarka.setText("");
                    txtmodel.setText("");
                    Intent intent = new Intent(Cihazkartiara.this, OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.Cihazkartiara");
                    intent.putExtra("falan","PANEL");
                    intent.putExtra("activityadi",getString(R.string.marka));
                    startActivityForResult(intent,10);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The current brand text goes as "ustokod"; with no brand chosen that is an empty string.
        // The reply comes back under key "BOYLER" with request code 11.
        txtmodel.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    txtmodel.setText("");
                    txtmodel.requestFocus();
                    Intent intent = new Intent(Cihazkartiara.this, OkodListesi.class);
                    intent.putExtra("aktivite","com.velvavex.Cihazkartiara");
                    intent.putExtra("falan","BOYLER");
                    intent.putExtra("ustokod",txtmarka.getText().toString());
                    intent.putExtra("activityadi",getString(R.string.model));
                    startActivityForResult(intent,11);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The request code alone tells onActivityResult which field a scan fills: 0 here for the
        // system number, 1 below for the serial number.
        edittext_sistemno.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(Cihazkartiara.this, BarcodeScanner.class);
                startActivityForResult(intent, 0);
                return true;
            }
        });
        edittext_serino.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(Cihazkartiara.this, BarcodeScanner.class);
                startActivityForResult(intent, 1);
                return true;
            }
        });
    }

    /**
     * True only when an active network exists and reports both available and connected. A null
     * active network yields false before the other calls run, thanks to short-circuit &&.
     */
    private boolean InternetKontrol()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.buton_sorgu_s: {

                try
                {
                    // Without connectivity the search is not started; the message is shown on the
                    // coordinator layout and the method returns.
                    if (InternetKontrol()==false)
                    {
                        SnackBar.make(coordinatorLayout,getString(R.string.internetbaglantisi), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        // Same six keys as the two scan paths in onActivityResult; keep all three
                        // in step when adding a criterion.
                        Intent irsaliye = new Intent(Cihazkartiara.this, BulunanCihazlar.class);
                        irsaliye.putExtra("sisno",edittext_sistemno.getText().toString());
                        irsaliye.putExtra("serino",edittext_serino.getText().toString());
                        irsaliye.putExtra("kodu", edittext_kodu.getText().toString());
                        irsaliye.putExtra("firma", edittext_sorgu.getText().toString());
                        irsaliye.putExtra("marka", txtmarka.getText().toString());
                        irsaliye.putExtra("model", txtmodel.getText().toString());
                        startActivity(irsaliye);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            } break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Picker results are accepted whenever data is non-null, without checking resultCode. A
        // missing extra gives null, which setText shows as empty text.
        if (requestCode==10 && data!=null)
        {
            final String msg=data.getStringExtra("PANEL");
            txtmarka.setText(msg);
            txtmarka.requestFocus();
        }
        if (requestCode==11 && data!=null)
        {
            final String msg=data.getStringExtra("BOYLER");
            txtmodel.setText(msg);
            txtmodel.requestFocus();
        }
        // Only a SUCCESS result with non-null data is handled. Request code 0 came from the
        // system-number field, so the scanned value goes there.
        if (requestCode == 0 && resultCode == CommonStatusCodes.SUCCESS && data != null)
        {
            // The scanner returns a Barcode parcelable under "barcode"; displayValue is its
            // readable text.
            Barcode barcode = data.getParcelableExtra("barcode");
            edittext_sistemno.setText(barcode.displayValue);

            // A scan starts the search straight away with every current field value, without the
            // connectivity check the button path makes.
            Intent irsaliyefatura = new Intent(Cihazkartiara.this, BulunanCihazlar.class);
            irsaliyefatura.putExtra("sisno",edittext_sistemno.getText().toString());
            irsaliyefatura.putExtra("serino",edittext_serino.getText().toString());
            irsaliyefatura.putExtra("kodu", edittext_kodu.getText().toString());
            irsaliyefatura.putExtra("firma", edittext_sorgu.getText().toString());
            irsaliyefatura.putExtra("marka", txtmarka.getText().toString());
            irsaliyefatura.putExtra("model", txtmodel.getText().toString());
            startActivity(irsaliyefatura);
        }

        // Same flow as request 0, but the scanned value fills the serial-number field.
        if (requestCode == 1 && resultCode == CommonStatusCodes.SUCCESS && data != null)
        {
            Barcode barcode = data.getParcelableExtra("barcode");
            edittext_serino.setText(barcode.displayValue);

            Intent irsaliyefatura = new Intent(Cihazkartiara.this, BulunanCihazlar.class);
            irsaliyefatura.putExtra("sisno",edittext_sistemno.getText().toString());
            irsaliyefatura.putExtra("serino",edittext_serino.getText().toString());
            irsaliyefatura.putExtra("kodu", edittext_kodu.getText().toString());
            irsaliyefatura.putExtra("firma", edittext_sorgu.getText().toString());
            irsaliyefatura.putExtra("marka", txtmarka.getText().toString());
            irsaliyefatura.putExtra("model", txtmodel.getText().toString());
            startActivity(irsaliyefatura);
        }
    }

    /**
     * Back always opens Servis_menu and finishes this activity, instead of returning to whatever
     * screen lay beneath.
     */
    @Override
    public void onBackPressed()
    {
        Intent servis = new Intent(Cihazkartiara.this, Servis_menu.class);
        startActivity(servis);
        finish();
    }
}
