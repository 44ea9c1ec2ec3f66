/*
 * Builds the offers submenu, showing the number of open offers for the current user next to the
 * matching entry. onCreate loads the user name, base address, KNO, license key and three
 * permission flags from default shared preferences, then starts Sonucal. That task calls the
 * AcikTekliflerimCount SOAP operation, keeps the count in acikissayisi, and only then builds the
 * menu with generateData so the count is included. Tapping an entry opens its activity and closes
 * this one; a long press adds a home shortcut for it. Back always goes to Menu.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VerilenTekliflerMenu extends AnaMenu {

    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String tekn, NAMESPACE, lisans, KNO, sayi, acikissayisi;
    String filtres = "";
    String teklifgecmisi, yeniteklif, tumteklifler;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.verilenteklifler));

        setContentView((R.layout.menulist));
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        tekn = preferences.getString("kullaniciadi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        yeniteklif = preferences.getString("yeniteklif", "");
        teklifgecmisi = preferences.getString("teklifgecmisi", "");
        tumteklifler = preferences.getString("tumteklifler", "");
        lisans = preferences.getString("lisans", "");

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new Sonucal().execute();
                                            // Hides the swipe spinner at once; the progress dialog
                                            // covers the reload.
                                            yenile.setRefreshing(false);
                                        }
                                    }
        );

        new Sonucal().execute();


    }

    class Sonucal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(VerilenTekliflerMenu.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final String SOAP_ACTION = "http://service.crm.example/" + "AcikTekliflerimCount";
                final String METHOD_NAME = "AcikTekliflerimCount";
                final String NAMESPACE = "http://service.crm.example/";
                // Endpoint is the stored base address plus "mservice.asmx", as the request is
                // built from the user, license and KNO values read in onCreate.
                final String URL = VerilenTekliflerMenu.this.NAMESPACE + "mservice.asmx";


                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("hazirlayan", tekn);
                request.addProperty("firmakodu", lisans);
                request.addProperty("kno", KNO);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                new MarshalDate().register(envelope);
                new MarshalDouble().register(envelope);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                androidHttpTransport.debug = true;
                // The count is read as the first property of the raw response body and kept as
                // text; on any failure acikissayisi keeps its previous value, which is null before
                // the first successful call.
                final SoapObject rt = (SoapObject) envelope.bodyIn;
                acikissayisi = rt.getProperty(0).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.dismiss();
            // Built here, after the count request has finished, so the open-offers entry receives
            // the value just fetched.
            ServisMenuAdapter adb = new ServisMenuAdapter(VerilenTekliflerMenu.this, generateData());
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adb);
            /*Adaptör listeden bir öğeye tıklanıldığında çalışacak olan fonksiyonuna ekleniyor.*/
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    /* Seçilen öğenin verisini model sınıfı olarak değişkene kaydediliyor.*/
                    ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                       /*Açılacak olan sayfa tanımlanıyor ve başlatılıyor.(Default olarak classdan alınıyor.)*/
                    Intent i = new Intent(VerilenTekliflerMenu.this, model.getLink());
                    // The chosen screen is started and this menu finished, so it is not left on
                    // the back stack.
                    startActivity(i);
                    finish();
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                    // Passes the entry title, the target class name and the icon resource id as
                    // text; returning true consumes the long press so the normal click does not
                    // also fire.
                    new KisayolEkle().AddShortcut(context, model.getTitle(), model.getLink().getName(), String.valueOf(model.getIcon()));
                    return true;
                }

            });
        }
    }

    /**
     * Entries are added in a fixed order: create, history, open offers, all offers; only the
     * open-offers entry is unconditional. A flag shows its entry only when it equals "E", and a
     * missing preference reads as "" and hides it. Example: yeniteklif "E" with the other two
     * flags unset gives two entries, create and open offers.
     */
    private ArrayList<ServisMenuModel> generateData() {

        ArrayList<ServisMenuModel> model = new ArrayList<ServisMenuModel>();
        if (yeniteklif.equals("E")) {
            model.add(new ServisMenuModel(R.drawable.verilenteklifler, getString(R.string.teklifolustur), "+", YeniTeklifEkleFirmaAra.class));
        }
        if (teklifgecmisi.equals("E")) {
            model.add(new ServisMenuModel(R.drawable.teklifgecmisi, getString(R.string.teklifgecmisi), "-", TeklifKaydiOlanFirmalar.class));
        }
        model.add(new ServisMenuModel(R.drawable.aciktekliflerim, getString(R.string.aciktekliflerim), acikissayisi, Aciktekliflerimlistesi.class));
        if (tumteklifler.equals("E")) {
            model.add(new ServisMenuModel(R.drawable.tumteklifler, getString(R.string.tumteklifler), ">", TumTekliflerListesi.class));
        }


        return model;
    }

    @Override
    public void onBackPressed() {
        // Back opens Menu explicitly and finishes this screen instead of returning to whatever is
        // below it on the stack.
        startActivity(new Intent(VerilenTekliflerMenu.this, Menu.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity is destroyed during the count request.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
