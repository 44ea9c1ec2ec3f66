/*
 * An Android screen that adds a contact person under a firm. The firm's code and title arrive as
 * intent extras, and the title is shown in its own field. Long presses on the phone fields open
 * the dialer, and long presses on the email fields open an email chooser. The options menu either
 * saves, where KisiKaydet checks the name and calls the KisiEkle SOAP operation, or starts a QR
 * scan whose contact data onActivityResult copies into the fields. NAMESPACE and lisans are read
 * from default shared preferences before any save can run.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YeniKisiEkle extends AnaMenu{
    EditText edittext_adsoyad, edittext_unvan, edittext_telefon,edittext_telefon2,edittext_ceptel,edittext_email,
            edittext_email2,edittext_gorevi,edittext_departman;
    /**
     * kisiustkodu comes from the "kodu" extra and is sent as the parent code; firmaunvan is only
     * displayed.
     */
    String kisiustkodu,firmaunvan;
    String adsoyad,telefon, telefon2, ceptel,email,email2,gorevi,departman;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE,lisans;
    /**
     * activity holds the optional "activity" extra, or an empty string when it is absent.
     */
    String activity,kodu;
    CoordinatorLayout coordinatorLayout;

    ImageButton menuyedon;
    ProgressDialog pd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yenikisiekle);
        setTitle(getString(R.string.kisiekle));
        // Order matters: the fields must be bound before the extras are read, and firmaunvan must
        // be read before it is shown below.
        Kontroller();
        budle_ile_alinanalar();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        NAMESPACE=preferences.getString("NAMESPACE","");
        lisans=preferences.getString("lisans","");
        edittext_unvan.setText(firmaunvan.toString());

        edittext_telefon.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // An empty field does nothing, yet the press is still consumed by returning true,
                // so no other long-press handling runs.
                if (edittext_telefon.getText().toString().length() > 0) {
                    Intent dial = new Intent("android.intent.action.DIAL");
                    // ACTION_DIAL only fills the dialer with the trimmed number; the user still
                    // places the call.
                    dial.setData(Uri.parse("tel:" + edittext_telefon.getText().toString().trim()));
                    startActivity(dial);
                }
                return true;
            }
        });

        edittext_telefon2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (edittext_telefon2.getText().toString().length() > 0) {
                    Intent dial = new Intent("android.intent.action.DIAL");
                    dial.setData(Uri.parse("tel:" + edittext_telefon2.getText().toString().trim()));
                    startActivity(dial);
                }
                return true;
            }
        });

        edittext_ceptel.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (edittext_ceptel.getText().toString().length() > 0) {
                    Intent dial = new Intent("android.intent.action.DIAL");
                    dial.setData(Uri.parse("tel:" + edittext_ceptel.getText().toString().trim()));
                    startActivity(dial);
                }
                return true;
            }
        });
        edittext_email.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (edittext_email.getText().toString().length() > 0) {
                    // EXTRA_EMAIL takes an array, so the single address is wrapped; the
                    // message/rfc822 type steers the chooser toward mail apps. Subject and body
                    // start empty.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{edittext_email.getText().toString()});
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    startActivity(Intent.createChooser(i, getString(R.string.gondermeyoluseciniz)));
                }
                return true;
            }
        });

        // Same as the first email field, using the second address.
        edittext_email2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (edittext_email2.getText().toString().length() > 0) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{edittext_email2.getText().toString()});
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    startActivity(Intent.createChooser(i, getString(R.string.gondermeyoluseciniz)));
                }
                return true;
            }
        });
    }
    /**
     * Checks the name, copies all field texts, sends them synchronously to KisiEkle and closes the
     * screen only on the exact success reply. On a failure or exception the screen stays open with
     * its input intact, so the user can retry.
     */
    public void KisiKaydet(){
        // Clears any earlier error so that a now-valid name is not still flagged.
        edittext_adsoyad.setError(null);
        // Trimming makes a name of only spaces count as empty.
        if (TextUtils.isEmpty(edittext_adsoyad.getText().toString().trim())){
            edittext_adsoyad.setError(getString(R.string.error_field_required));
            edittext_adsoyad.requestFocus();
        }
        else {
            try {
                telefon=edittext_telefon.getText().toString();
                telefon2=edittext_telefon2.getText().toString();
                ceptel =edittext_ceptel.getText().toString();
                email = edittext_email.getText().toString();
                email2=edittext_email2.getText().toString();
                gorevi=edittext_gorevi.getText().toString();
                departman=edittext_departman.getText().toString();

                MarshalBase64 marshal = new MarshalBase64();
                MarshalDouble md = new MarshalDouble();
                String SOAP_ACTION = "http://service.soapapp.example/" + "KisiEkle";
                String URL = NAMESPACE + "mservice.asmx";
                SoapObject request = new SoapObject("http://service.soapapp.example/", "KisiEkle");
                request.addProperty("ustkodu",kisiustkodu.toString());
                // The typed name is sent both as kodu and as firma.
                request.addProperty("kodu",edittext_adsoyad.getText().toString());
                request.addProperty("firma",edittext_adsoyad.getText().toString());
                request.addProperty("telefon",telefon.toString());
                request.addProperty("telefon2",telefon2.toString());
                request.addProperty("ceptel",ceptel.toString());
                request.addProperty("email",email.toString());
                request.addProperty("email2",email2.toString());
                request.addProperty("gorevi",gorevi.toString());
                request.addProperty("departman",departman.toString());
                request.addProperty("firmakodu",lisans);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                new MarshalDate().register(envelope);
                new MarshalDouble().register(envelope);
                envelope.setOutputSoapObject(request);
                HttpTransportSE ht = new HttpTransportSE(URL);
                ht.call(SOAP_ACTION, envelope);
                ht.debug = true;
                SoapObject response = (SoapObject) envelope.bodyIn;
                String joker = response.getProperty(0).toString();
                // Success is recognised only by this exact reply text; anything else shows the
                // generic error.
                if (joker.equals("Kişi Kaydedildi")){
                    SnackBar.make(coordinatorLayout, getString(R.string.kisikaydedildi), Snackbar.LENGTH_LONG).show();
                    if (activity.length()==0){
                        Intent intent = new Intent(this, YeniGorusmeEkleBulunanKisiler1.class);
                        intent.putExtra("firma", firmaunvan.toString());
                        intent.putExtra("kodu", kisiustkodu.toString());
                    }
                    // Returns to the previous screen after the success message is queued.
                    onBackPressed();
                    finish();
                }
                else{
                    SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.kisi_ekle_menu, menu);
        return true;
    }


    /**
     * Both known items, and any other item, report the event as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.kisikaydet:
                try {
                    KisiKaydet();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case R.id.qrcode:
                try{
                    Intent intent=new Intent(this,QRCodeScanner.class);
                    // Request code 0 is the one onActivityResult processes for the scan.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return true;
    }
    /**
     * The "kodu" and "firmaunvan" extras are required, because toString on a missing one throws;
     * "activity" is optional.
     */
    public void budle_ile_alinanalar(){
        Bundle bundle=new Bundle();
        bundle=getIntent().getExtras();
        kisiustkodu=bundle.getString("kodu").toString();
        firmaunvan=bundle.getString("firmaunvan").toString();
        if (bundle.containsKey("activity")){
            activity=bundle.getString("activity");
        }
        else {
            activity="";
        }
    }

    public void Kontroller(){
        edittext_adsoyad = (EditText) findViewById(R.id.edittext_kisiadsoyad);
        edittext_unvan = (EditText) findViewById(R.id.edittext_kisiustkodu);
        edittext_telefon = (EditText) findViewById(R.id.edittext_kisitelefon);
        edittext_telefon2 = (EditText) findViewById(R.id.edittext_kisitelefon2);
        edittext_ceptel= (EditText) findViewById(R.id.edittext_kisicep);
        edittext_email = (EditText) findViewById(R.id.edittext_kisiemail1);
        edittext_email2= (EditText) findViewById(R.id.edittext_kisiemail2);
        edittext_gorevi= (EditText) findViewById(R.id.edittext_kisigorevi);
        edittext_departman= (EditText) findViewById(R.id.edittext_kisidepartman);
        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code 0 is handled, and the scanner must return
        // CommonStatusCodes.SUCCESS as its result code.
        if (requestCode == 0) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode.ContactInfo barcode = data.getParcelableExtra("CONTACT_INFO");
                    if (barcode != null) {
                        // The scanned contact may carry no name object, so a null check comes
                        // before formattedName is read.
                        String kisiadi = barcode.name == null ? null : barcode.name.formattedName;
                        // A missing or empty scanned name keeps whatever was already typed.
                        if (kisiadi != null && kisiadi.length() > 0) {
                            edittext_adsoyad.setText(kisiadi);
                        }
                        // Exactly two emails fill both fields, and one fills only the first,
                        // leaving the second as typed. Any other count, such as 0 or 3, clears
                        // both fields.
                        if (barcode.emails.length == 2) {
                            edittext_email.setText(barcode.emails[0].address);
                            edittext_email2.setText(barcode.emails[1].address);
                        } else if (barcode.emails.length == 1) {
                            edittext_email.setText(barcode.emails[0].address);
                        } else {
                            edittext_email.setText("");
                            edittext_email2.setText("");
                        }

                        // Three phones map in the order first, third, second to telefon, telefon2
                        // and ceptel. Two phones fill telefon and ceptel and leave telefon2
                        // untouched. Any other count, such as 0 or 4, clears all three fields.
                        if (barcode.phones.length == 3) {
                            edittext_telefon.setText(barcode.phones[0].number);
                            edittext_telefon2.setText(barcode.phones[2].number);
                            edittext_ceptel.setText(barcode.phones[1].number);
                        } else {
                            if (barcode.phones.length == 2) {
                                edittext_telefon.setText(barcode.phones[0].number);
                                edittext_ceptel.setText(barcode.phones[1].number);
                            } else if (barcode.phones.length == 1) {
                                edittext_telefon.setText(barcode.phones[0].number);
                            } else {
                                edittext_telefon.setText("");
                                edittext_telefon2.setText("");
                                edittext_ceptel.setText("");
                            }
                        }
                        // A missing title keeps whatever position text is already in the field.
                        if (barcode.title != null) {
                            edittext_gorevi.setText(barcode.title);
                        }
                    }
                }
            }
        }
    }
}
