/*
 * An Android screen that edits one product entry already attached to a meeting. It receives the
 * entry's values through intent extras and shows them in three fields. A long press on the stock
 * code field opens a product search for result, and the picked code and name are written back. The
 * button runs Guncelle, which sends the change to the TanitilanUrunGuncelle SOAP operation. It
 * then opens the product list only if Guncelle left guncellemeHatasi false. The service base
 * address (NAMESPACE) and firm code (lisans) come from default shared preferences.
 */
package com.velvavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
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

public class YeniGorusmeTanitilanUrunGuncelle extends AnaMenu implements View.OnClickListener{
    Button tubutton_stokekle;
    EditText tustokkod,tustokadi,tustokmiktar;
    String stokkodu,stokadi,stokmiktar;
    String prmrefno;
    /**
     * Set to true only in Guncelle's catch block; a reply other than the success text leaves it
     * false, so onClick still navigates.
     */
    boolean guncellemeHatasi;
    Integer refno;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE,lisans;
    CoordinatorLayout coordinatorLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanitilanuruneekle);
        setTitle(getString(R.string.tanitilanurunguncelle));
        Bundle bundle=new Bundle();
        bundle=getIntent().getExtras();
        // Each of these extras must be present, because calling toString on a missing one throws
        // and onCreate stops; prmrefno is read with get, so any extra type works once turned into
        // text.
        prmrefno=bundle.get("prmrefno").toString();
        stokkodu=bundle.getString("stokkodu").toString();
        stokadi=bundle.getString("stokadi").toString();
        stokmiktar=bundle.getString("stokmiktar").toString();
        // getInt gives 0 when the "refno" extra is absent.
        refno=bundle.getInt("refno");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        NAMESPACE=preferences.getString("NAMESPACE","");
        lisans=preferences.getString("lisans","");
        // Kontroller binds the EditText fields, so it must run before the setText calls below.
        Kontroller();
        tustokkod.setText(stokkodu.toString());
        tustokadi.setText(stokadi.toString());
        tustokmiktar.setText(stokmiktar.toString());
        tustokkod.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The name is cleared until a pick comes back; it is not sent to the service, only
                // shown.
                tustokadi.setText("");
                Intent i = new Intent(YeniGorusmeTanitilanUrunGuncelle.this, GorusmelerBulunanUrunler.class);
                i.putExtra("stokkod",tustokkod.getText().toString());
                // Request code 1 is the one onActivityResult checks for this search.
                startActivityForResult(i, 1);
                return true;
            }
        });


    }

    private void Kontroller(){
        tubutton_stokekle=(Button)findViewById(R.id.tubutton_stokekle);
        tustokkod=(EditText)findViewById(R.id.tustokkod);
        tustokadi=(EditText)findViewById(R.id.tustokadi);
        tustokmiktar=(EditText)findViewById(R.id.tustokmiktar);
        tustokmiktar.setFilters(new InputFilter[] { new MaxMinValues("1","1000000") });
        tubutton_stokekle.setOnClickListener(this);
        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.tubutton_stokekle){
            // Guncelle catches its own exceptions; if one occurs this screen stays open,
            // otherwise the list opens and this screen closes.
            Guncelle();
            if (guncellemeHatasi) return;
            Intent intent = new Intent(this, YeniGorusmeTanitilanUrunlerListesi.class);
            intent.putExtra("prmrefno",prmrefno);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Runs the SOAP call synchronously on the thread that calls it, here the UI thread from
     * onClick. It rereads code and quantity from the fields, so edits and picked products are the
     * values sent.
     */
    public void Guncelle() {
        // Reset first so that a failed earlier attempt does not block navigation after a later
        // successful one.
        guncellemeHatasi=false;
        try
        {
            MarshalBase64 marshal = new MarshalBase64();
            MarshalDouble md = new MarshalDouble();
            stokkodu=tustokkod.getText().toString();
            stokmiktar=tustokmiktar.getText().toString();
            String SOAP_ACTION = "http://service.soapapp.example/" + "TanitilanUrunGuncelle";
            // NAMESPACE is prefixed directly, so it must end with a path separator for the
            // endpoint to resolve.
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.soapapp.example/", "TanitilanUrunGuncelle");
            request.addProperty("refno",refno);
            request.addProperty("stokkod",stokkodu.toString());
            request.addProperty("miktar",stokmiktar.toString());
            request.addProperty("firmakodu",lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the form ASP.NET asmx services expect.
            envelope.dotNet = true;
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.call(SOAP_ACTION, envelope);
            ht.debug = true;
            SoapObject response = (SoapObject) envelope.bodyIn;
            // The status text is the first property of the response body.
            String joker = response.getProperty(0).toString();

            // Only this exact text counts as success; any other reply just shows the error
            // message.
            if (joker.equals("Ürün Güncellendi"))
            {
                SnackBar.make(coordinatorLayout,getString(R.string.tanitilanurunguncellendi), Snackbar.LENGTH_LONG).show();
                tustokadi.setText("");
                tustokkod.setText("");
                tustokmiktar.setText("");
            }
            else {
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            guncellemeHatasi=true;
            SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; any non-null data fills the fields.
        if (requestCode == 1) {
            if (data != null) {
                // These locals shadow the fields; Guncelle reads the EditText, so the fields need
                // no update.
                String stokkodu = data.getStringExtra("STOK_KODU");
                String stokadi = data.getStringExtra("STOK_ADI");
                tustokkod.setText(stokkodu);
                tustokadi.setText(stokadi);
            }
        }
    }

}
