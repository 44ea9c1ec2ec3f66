/*
 * Collects four numerator counts and a fire count on one screen, keeps a running total of the four
 * counts, and sends everything to a SOAP service along with the afis, sisno and kodu received from
 * the previous screen. onCreate reads those three extras and the lisans, kullaniciadi and
 * NAMESPACE preferences, then calls Kontroller to wire the views before the four text watchers are
 * attached. The save button starts NumaratorKaydet, whose background step calls Kaydet; its result
 * decides between returning to Numarator and showing a failure toast. Both a successful save and
 * the back key restart Numarator with the same three extras and finish this screen.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/*
*
* NUMARATOR GİRİŞ EKRANI
*
* */

public class NumaratorEkle extends AnaMenu implements View.OnClickListener{

    //Butonlar
    Button button_numaratorekle;
    //EditTextler
    EditText a4sb,a3sb,a4r,a3r,fire,toplam;
    //Servis Metotu
    String NAMESPACE;
    //Şirket özel kodu
    String lisans;
    //Kullanıcı Adı
    String kullaniciadi;
    //Önceki ekrandan gelen afiş bilgisi
    String afis;
    //Servis metoduna Gidecek Stringler Başı=>
    String a4siy,a4renkli,a3siy,a3renkli,fires,topnum,kodu,sisno;
    //Parseden Çektiğimiz verileri toplamak için
    Integer a4sibe,a3sibe,a4re,a3re,toplamnumarator;
    //Contetxt Dialog için
    Context context;
    //Progress Dialog
    ProgressDialog pd;
    //Shared Preferences
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate; each key falls back to an empty string when it has not been stored.
     */
    SharedPreferences preferences;
    //Refno
    Integer refno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numaratorekle);
        // Kept so that NumaratorKaydet's onPreExecute can build the ProgressDialog with the
        // activity as its context.
        context=this;
        setTitle("Numaratör Girişi");

        //Menüden gelen bilgileri almaya yarıyor
        Bundle bundle=new Bundle();
        // Assumes the starting intent carries extras, because getExtras returns null otherwise;
        // afis, sisno and kodu are used both in the request and in the return intent.
        Intent intentim=getIntent();
        bundle=intentim.getExtras();
        afis=bundle.getString("afis");
        sisno=bundle.getString("sisno");
        kodu=bundle.getString("kodu");

        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans=preferences.getString("lisans","");
        kullaniciadi=preferences.getString("kullaniciadi","");
        NAMESPACE=preferences.getString("NAMESPACE","");

        // Kontroller must run first, because it looks up the EditTexts the watchers are attached
        // to, and its setText("0") calls happen before any watcher exists, so they trigger no
        // recalculation.
        Kontroller();
        a4sb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The total is recomputed only when all four count fields are non-empty; clearing
                // one leaves toplam at its last value. For example, 3, 2, 0 and 5 give toplam
                // "10". The fire value is not part of this sum.
                if(a4sb.getText().toString().length()>0&&a3sb.getText().toString().length()>0&&a4r.getText().toString().length()>0&&a3r.getText().toString().length()>0) {
                    a4sibe=Integer.valueOf(a4sb.getText().toString());
                    a3sibe=Integer.valueOf(a3sb.getText().toString());
                    a4re=Integer.valueOf(a4r.getText().toString());
                    a3re=Integer.valueOf(a3r.getText().toString());
                    toplamnumarator=a4sibe+a3sibe+a4re+a3re;
                    toplam.setText(toplamnumarator.toString());
                }
            }
        });
        // Same recalculation as the a4sb watcher, so editing any of the four count fields
        // refreshes the total.
        a3sb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(a4sb.getText().toString().length()>0&&a3sb.getText().toString().length()>0&&a4r.getText().toString().length()>0&&a3r.getText().toString().length()>0) {
                    a4sibe=Integer.valueOf(a4sb.getText().toString());
                    a3sibe=Integer.valueOf(a3sb.getText().toString());
                    a4re=Integer.valueOf(a4r.getText().toString());
                    a3re=Integer.valueOf(a3r.getText().toString());
                    toplamnumarator=a4sibe+a3sibe+a4re+a3re;
                    toplam.setText(toplamnumarator.toString());
                }
            }
        });
        a4r.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(a4sb.getText().toString().length()>0&&a3sb.getText().toString().length()>0&&a4r.getText().toString().length()>0&&a3r.getText().toString().length()>0) {
                    a4sibe=Integer.valueOf(a4sb.getText().toString());
                    a3sibe=Integer.valueOf(a3sb.getText().toString());
                    a4re=Integer.valueOf(a4r.getText().toString());
                    a3re=Integer.valueOf(a3r.getText().toString());
                    toplamnumarator=a4sibe+a3sibe+a4re+a3re;
                    toplam.setText(toplamnumarator.toString());
                }
            }
        });
        a3r.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(a4sb.getText().toString().length()>0&&a3sb.getText().toString().length()>0&&a4r.getText().toString().length()>0&&a3r.getText().toString().length()>0) {
                    a4sibe=Integer.valueOf(a4sb.getText().toString());
                    a3sibe=Integer.valueOf(a3sb.getText().toString());
                    a4re=Integer.valueOf(a4r.getText().toString());
                    a3re=Integer.valueOf(a3r.getText().toString());
                    toplamnumarator=a4sibe+a3sibe+a4re+a3re;
                    toplam.setText(toplamnumarator.toString());
                }
            }
        });

    }

    /**
     * Binds the button and six fields; each of the five input fields gets a single MaxMinValues
     * filter built from "0" and "100000000", and setFilters replaces any filters set in the
     * layout.
     */
    private void Kontroller() {
        //Buton ve EditTextler
        button_numaratorekle=(Button)findViewById(R.id.button_numaratorekle);

        a4sb=(EditText)findViewById(R.id.numarator_a4sb);
        a4sb.setFilters(new InputFilter[]{new MaxMinValues("0","100000000")});

        a3sb=(EditText)findViewById(R.id.numarator_a3sb);
        a3sb.setFilters(new InputFilter[]{new MaxMinValues("0","100000000")});

        a4r=(EditText)findViewById(R.id.numarator_a4r);
        a4r.setFilters(new InputFilter[]{new MaxMinValues("0","100000000")});

        a3r=(EditText)findViewById(R.id.numarator_a3r);
        a3r.setFilters(new InputFilter[]{new MaxMinValues("0","100000000")});

        fire=(EditText)findViewById(R.id.numarator_fire);
        fire.setFilters(new InputFilter[]{new MaxMinValues("0","100000000")});

        // toplam has no filter; only the watchers write it, and its text is what Kaydet sends as
        // toplamnumarator.
        toplam=(EditText)findViewById(R.id.numarator_toplam);

        //Değerler
        a4sb.setText("0");
        // Every field starts at "0" so the watcher condition already holds when the user edits any
        // single field.
        a4r.setText("0");
        a3sb.setText("0");
        a3r.setText("0");
        fire.setText("0");
        toplam.setText("0");

        //Listeners
        button_numaratorekle.setOnClickListener(this);
    }

    //Tıklama İşlemleri
    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener in Kontroller, so it is the only
        // case handled.
        switch(v.getId()) {
            case R.id.button_numaratorekle:
                new NumaratorKaydet().execute();
                break;
        }

    }

    /**
     * Runs Kaydet off the UI thread; the params and progress types are not used, and the String
     * result reaches onPostExecute.
     */
    private class NumaratorKaydet extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            // pd is stored in a field so that onDestroy can dismiss it if the activity goes away
            // mid-save.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // A non-cancelable, indeterminate dialog blocks the screen until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Kaydet();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Kaydet returns "1", "0" or ""; only "1" counts as success, and both other values
            // show the failure toast.
            if(result.equals("1")){
                // Passes the same three extras back so Numarator opens on the same record.
                Intent it=new Intent(NumaratorEkle.this,Numarator.class);
                it.putExtra("afis",afis);
                it.putExtra("sisno",sisno);
                it.putExtra("kodu",kodu);
                startActivity(it);//Menüye geri döner
                finish();
            }else{
                Toast.makeText(NumaratorEkle.this,getString(R.string.kayitbasarisiz),Toast.LENGTH_LONG).show();
            }
        }
    }

    //WEB SERVİSE BAĞLANIP BİLGİ GÖNDEREN FONKSİYON
    public String Kaydet(){
        // cevap starts at "0", so any exception in the try block, including network errors from
        // call, ends in a non-success return.
        String cevap="0";
        try{
            // Field texts are sent exactly as entered; nothing is parsed here.
            a4siy=a4sb.getText().toString();
            a4renkli=a4r.getText().toString();
            a3siy=a3sb.getText().toString();
            a3renkli=a3r.getText().toString();
            fires=fire.getText().toString();
            topnum=toplam.getText().toString();

            String SOAP_ACTION = "http://ws.soap-endpoint.example/" + "NumaratorEkle";
            // The endpoint is the NAMESPACE preference with "mservice.asmx" appended, so the
            // stored value must end where that file name can follow directly.
            String URL = NAMESPACE+"mservice.asmx";
            String METHOD_NAME = "NumaratorEkle";
            // Each addProperty name is the parameter name the service method receives; the count
            // values go out as strings.
            SoapObject request = new SoapObject("http://ws.soap-endpoint.example/", METHOD_NAME);
            request.addProperty("afis", afis);
            request.addProperty("a4sb", a4siy.toString());
            request.addProperty("a4r", a4renkli.toString());
            request.addProperty("a3sb", a3siy.toString());
            request.addProperty("a3r", a3renkli.toString());
            request.addProperty("fire", fires.toString());
            request.addProperty("toplamnumarator", topnum.toString());
            request.addProperty("kodu",kodu);
            request.addProperty("sisno", sisno);
            request.addProperty("kullanici", kullaniciadi);
            request.addProperty("firmakodu", lisans);

            // A SOAP 1.1 envelope with dotNet set, so ksoap2 serializes the parameters in the form
            // ASP.NET asmx services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // A blocking network call, acceptable here only because Kaydet runs inside
            // doInBackground.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug=true;
            // A SOAP fault sets cevap to "", which onPostExecute treats like any other failure.
            if (envelope.bodyIn instanceof SoapFault) {
                Log.d("HATA", ((SoapFault) envelope.bodyIn).toString());
                cevap="";
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                Object resultVal = result.getProperty(0);
                // Success requires the first property of the reply to match the fixed confirmation
                // text exactly; any other reply is logged and cevap stays "0".
                if (resultVal.toString().equals("Numaratör Kaydedildi")) {
                    cevap="1";
                } else {
                    Log.d("NUMARATOR_KAYDEDILMEDI",resultVal.toString());
                }
            }
        }catch(Exception e){
            Log.d("NUMARATOR_HATA", e.toString());
        }
        return cevap;
    }

    //Android backbutun işlemi Menü ekranına yönlendiriyor
    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour: instead of only closing, it starts Numarator with
        // the same extras and finishes, just like after a successful save.
        Intent it=new Intent(NumaratorEkle.this,Numarator.class);
        it.putExtra("afis",afis);
        it.putExtra("sisno",sisno);
        it.putExtra("kodu",kodu);
        startActivity(it);//Menüye geri döner
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if it is still showing, so its window is not leaked when the
        // activity is destroyed during a save.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
