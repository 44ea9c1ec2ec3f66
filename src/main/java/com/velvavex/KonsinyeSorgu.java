/*
 * Collects the stock code, kodu and firma for a consignment search and opens
 * KonsinyeBulunanStoklar with them as extras. A long press on the stock code field opens
 * ServisBulunanStoklar, and the stock code it returns is written back into that field through
 * onActivityResult. The service address and license are read from the default SharedPreferences.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class KonsinyeSorgu extends AnaMenu implements View.OnClickListener {

    String NAMESPACE;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String barkod;
    String stokkodu;
    String stokadi;
    String stokmiktar;

    String lisans;

    CoordinatorLayout coordinatorLayout;

    ProgressDialog pd;
    Button sbbutton_stoksorgula;
    EditText kstokkod;
    EditText kkodu;
    EditText kfirma;
    String afis;
    Context context;

    @Override
    protected void onCreate(Bundle durum) {
        super.onCreate(durum);
        setContentView(R.layout.konsinyeara);

        context=this;
        setTitle(getString(R.string.konsinyesorgu));
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        Kontroller();
        // Opens the stock picker with request code 1, passing whatever is already typed as
        // stokkod. The chosen code comes back in onActivityResult.
        kstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(KonsinyeSorgu.this, ServisBulunanStoklar.class);
                i.putExtra("stokkod", kstokkod.getText().toString());
                i.putExtra("lisans", lisans);
                startActivityForResult(i, 1);
                return true;
            }
        });

    }

    /**
     * Must run after setContentView, because every view is looked up by id in the inflated layout.
     */
    private void Kontroller() {
        sbbutton_stoksorgula = (Button) findViewById(R.id.buton_sbsorgu);
        kstokkod = (EditText) findViewById(R.id.konsinye_stokkod);
        kkodu = (EditText) findViewById(R.id.konsinye_kodu);
        kfirma = (EditText) findViewById(R.id.konsinye_firma);
        sbbutton_stoksorgula.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buton_sbsorgu:
                // The extra keys match what KonsinyeBulunanStoklar reads in onCreate. finish()
                // removes this screen from the stack, which is why the results screen's back
                // button starts a new KonsinyeSorgu.
                Intent intent = new Intent(this, KonsinyeBulunanStoklar.class);
                intent.putExtra("stokkod", kstokkod.getText().toString());
                intent.putExtra("kodu", kkodu.getText().toString());
                intent.putExtra("firma", kfirma.getText().toString());
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                // data is null when the picker closes without returning an Intent. resultCode is
                // not checked, so any returned Intent has its "STOK_KODU" extra placed in the
                // field.
                if (data != null) {
                    String stokkod = data.getStringExtra("STOK_KODU");
                    kstokkod.setText(stokkod);

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to Irsaliye_Menu and finishes, instead of returning to whichever screen opened this
        // one.
        Intent i = new Intent(this, Irsaliye_Menu.class);
        startActivity(i);
        finish();
    }
}
