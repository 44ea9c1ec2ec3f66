/*
 * Adds a promoted product, given as a stock code and quantity, to the record named by the prmrefno
 * extra, using the TanitilanUrunEkle SOAP method. Long-pressing the code field opens
 * GorusmelerBulunanUrunler to look up a product, and the picked code and name come back through
 * onActivityResult. The add button checks both fields and calls Kaydet. Unless the call threw, it
 * then opens YeniGorusmeTanitilanUrunlerListesi for the same prmrefno and closes this screen.
 */
package com.velvavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniGorusmeTanitilanUrunEkle extends AnaMenu implements View.OnClickListener {
    Integer refno;
    String prmrefno;
    String NAMESPACE;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    EditText tustokkod;
    EditText tustokadi;
    EditText tustokmiktar;
    String stokkodu;
    String stokadi;
    String stokmiktar;
    Button tubutton_stokekle;
    String lisans;
    CoordinatorLayout coordinatorLayout;
    /**
     * Set only when Kaydet throws. A reply other than the expected success text leaves it false,
     * so the list screen still opens.
     */
    boolean hata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanitilanuruneekle);
        this.setTitle(getString(R.string.tanitilanurunler));
        Bundle extras=new Bundle();
        // The starting intent must carry a prmrefno extra; if there are no extras or that value is
        // missing, this line throws a NullPointerException.
        prmrefno=getIntent().getExtras().get("prmrefno").toString();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE=preferences.getString("NAMESPACE", "");
        lisans=preferences.getString("lisans", "");
        Kontroller();
        tustokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The shown name is cleared first so it cannot stay paired with a different code
                // if the lookup returns nothing.
                tustokadi.setText("");
                Intent ekran1= new Intent(YeniGorusmeTanitilanUrunEkle.this,GorusmelerBulunanUrunler.class);
                ekran1.putExtra("stokkod",tustokkod.getText().toString());
                // Request code 1 is the value onActivityResult matches on.
                startActivityForResult(ekran1, 1);
                return true;
            }
        });
    }
    //Button tanım satırları ve onclick listener tanımlamaları
    private void Kontroller() {
        tubutton_stokekle=(Button)findViewById(R.id.tubutton_stokekle);
        tustokkod=(EditText)findViewById(R.id.tustokkod);
        tustokadi =(EditText)findViewById(R.id.tustokadi);
        tustokmiktar =(EditText)findViewById(R.id.tustokmiktar);
        // Quantity input is given a MaxMinValues filter with the limits 1 and 1000000.
        tustokmiktar.setFilters( new InputFilter[]{ new MaxMinValues( "1" , "1000000")});
        tubutton_stokekle.setOnClickListener(this);
        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onClick(View v) {
        if( v.getId()==R.id.tubutton_stokekle){
            tustokkod.setError(null);
            tustokmiktar.setError(null);
            String stokmiktar=tustokmiktar.getText().toString().trim();
            boolean boskontrol = false;
            View focusView = null;
            // Check for empty fields
            if (TextUtils.isEmpty(tustokkod.getText().toString().trim())) {
                tustokkod.setError(getString(R.string.error_field_required));
                focusView = tustokkod;
                focusView.requestFocus();
                boskontrol = true;
            }else if (TextUtils.isEmpty(stokmiktar)) {
                tustokmiktar.setError(getString(R.string.error_field_required));
                focusView = tustokmiktar;
                focusView.requestFocus();
                boskontrol = true;
            } else if (boskontrol) {
                focusView.requestFocus();
            } else {
                // Kaydet reports its outcome through a snackbar. When the call fails this screen
                // stays open; otherwise the list screen opens.
                Kaydet();
                if (hata) return;
                Intent ekran1=new Intent(YeniGorusmeTanitilanUrunEkle.this,YeniGorusmeTanitilanUrunlerListesi.class);
                ekran1.putExtra("prmrefno", prmrefno.toString());
                startActivity(ekran1);
                finish();
            }

        }

    }
    /**
     * Runs the SOAP call synchronously on the calling thread and reports the outcome with a
     * snackbar.
     */
    public void Kaydet() {
        hata = false;
        try{
            MarshalBase64 marshal = new MarshalBase64();
            MarshalDouble md= new MarshalDouble();
            stokkodu = tustokkod.getText().toString();
            stokmiktar = tustokmiktar.getText().toString();
            String LOCATIONURL=NAMESPACE+"mservice.asmx";
            String METHOD_NAME="TanitilanUrunEkle";
            String SOAP_ACTION="http://service.vendor.example/"+METHOD_NAME;
            SoapObject Istek= new SoapObject("http://service.vendor.example/",METHOD_NAME);
            Istek.addProperty("prmrefno",prmrefno);
            Istek.addProperty("stokkod",stokkodu.toString());
            // The quantity goes out as the typed text, not as a number; prmrefno and the stock
            // code are sent as strings as well.
            Istek.addProperty("miktar",stokmiktar.toString());
            Istek.addProperty("firmakodu",lisans.toString());
            SoapSerializationEnvelope zarf= new SoapSerializationEnvelope(SoapEnvelope.VER11);
            zarf.dotNet=true;
            md.register(zarf);
            zarf.setOutputSoapObject(Istek);
            HttpTransportSE androidHttp = new HttpTransportSE(LOCATIONURL);
            androidHttp.call(SOAP_ACTION, zarf);
            androidHttp.debug=true;
            SoapObject result=(SoapObject )zarf.bodyIn;
            // Success is recognised only when the first property of the response body matches this
            // exact text. On success the form is emptied for the next entry.
            if(result.getProperty(0).toString().equals("Ürün Eklendi")) {
                SnackBar.make(coordinatorLayout, getString(R.string.tanitilanurunkaydedildi),Snackbar.LENGTH_LONG ).show();
                tustokadi.setText("");
                tustokkod.setText("");
                tustokmiktar.setText("");
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG ).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            hata = true;
            SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG ).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the lookup started with request code 1 is handled, and a null intent leaves both
        // fields as they are.
        if (requestCode == 1) {
            if (intent != null)
            {
                String stokkodu = intent.getStringExtra("STOK_KODU");
                String stokadi = intent.getStringExtra("STOK_ADI");
                tustokkod.setText(stokkodu);
                tustokadi.setText(stokadi);
            }
        }
    }
}
