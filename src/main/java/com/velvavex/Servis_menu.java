/*
 * Shows a service menu screen built from stored settings and one server call. onCreate reads the
 * server base address, the user and the per-feature flags from default shared preferences, then
 * starts Sonucal. Sonucal asks the SOAP service for a count in the background, and when it
 * finishes, generateData turns the flags and that count into list entries. A tap opens the chosen
 * entry's activity and closes this screen, and a long press hands the entry's title, class name
 * and icon to KisayolEkle. The progress dialog pd is shared by the task and onDestroy.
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
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Servis_menu extends AnaMenu {
    /**
     * acikissayisi is written by the background task and read by generateData, so it stays null
     * until a call succeeds.
     */
    String NAMESPACE, KNO,acikissayisi,sayi,tekn,fisyolu,lisans,filtres="";
    String servisgecmisi,ekiptakip,yeniservis,navigasyon,tumservisler,cihazlar;
    ProgressDialog pd;
    ImageButton imageButton_ekle,imageButton_acik_servisler,imageButton_tum_servisler,imageButton_benim_acik_servislerim
            ,imageButton_benim_tum_servislerim;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.servismenu));
        setContentView(R.layout.menulist);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // The field NAMESPACE holds the base address that the request puts in front of
        // "mservice.asmx". With the empty default, the URL is just "mservice.asmx".
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        tekn = preferences.getString("kullaniciadi", "");
        servisgecmisi = preferences.getString("servisgecmisi", "");
        ekiptakip = preferences.getString("ekiptakip", "");
        fisyolu = preferences.getString("fisyolu", "");
        yeniservis = preferences.getString("yeniservis", "");
        navigasyon = preferences.getString("navigasyon", "");
        tumservisler = preferences.getString("tumservisler", "");
        lisans = preferences.getString("lisans", "");
        cihazlar = preferences.getString("cihazlar", "").toString();

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        // Each pull starts a new task and hides the spinner at once, since the new progress dialog
        // shows the wait instead. It also replaces the dialog held in pd.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                yenile.setRefreshing(false);
            }
        });

        // The list is not built here but in onPostExecute, once the count request ends.
        new Sonucal().execute();
    }
    /**
     * The order of the adds sets the order of the list. Flagged entries appear only when their
     * flag is exactly "E", so the empty default hides them. The open-services entry is always
     * added, with the count as its side text.
     */
    private ArrayList<ServisMenuModel> generateData(){
        ArrayList<ServisMenuModel> models = new ArrayList<ServisMenuModel>();
        if (cihazlar.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.cihazlar, getString(R.string.cihazlar), ">",Cihazkartiara.class));
        }
        if (ekiptakip.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.ekipler, getString(R.string.ekiptakip), "-",BulunanEkipler.class));
        }
        if (yeniservis.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.servisler, getString(R.string.servisac), "+",YeniServisFisiFirmaAra.class));
        }
        if (servisgecmisi.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.servisgecmis, getString(R.string.servisgecmisi), "-",ServisKaydiOlanFirmalar.class));
        }
        models.add(new ServisMenuModel(R.drawable.acikservislerim, getString(R.string.acikservislerim), acikissayisi,Acikservislerimlistesi.class));
        if (navigasyon.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.harita, getString(R.string.navigasyon), ">",AcikServislerimNavigasyon.class));
        }
        // The signature entry is hidden only when fisyolu equals that literal, so a missing
        // preference (empty string) still shows it.
        if (!fisyolu.equals("anyType{}")) {
            models.add(new ServisMenuModel(R.drawable.imza, getString(R.string.teknimza), ">",TeknisyenImza.class));
        }
        if (tumservisler.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.tumservisler, getString(R.string.tumservisler), ">",TumServislerListesi.class));
        }
        return models;
    }
    class Sonucal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user. It is kept in pd so that onPostExecute
            // and onDestroy can close it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This local NAMESPACE shadows the field. It names the SOAP namespace, while the
                // field, reached through Servis_menu.this, gives the host address.
                String NAMESPACE = "http://service.crm.example/";
                String METHOD_NAME = "AcikServislerimCount";
                String URL = Servis_menu.this.NAMESPACE+"mservice.asmx";
                // The SOAP action is the namespace followed by the method name, e.g. the namespace
                // plus "AcikServislerimCount".
                String SOAP_ACTION = NAMESPACE+METHOD_NAME;

                SoapObject istek = new SoapObject(NAMESPACE, METHOD_NAME);
                // The property names tekn, firmakodu and kno are sent as they are, so they must
                // match the parameter names of the web method.
                istek.addProperty("tekn", tekn);
                istek.addProperty("firmakodu", lisans);
                istek.addProperty("kno", KNO);
                SoapSerializationEnvelope zarf = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                zarf.dotNet = true;
                new MarshalDate().register(zarf);
                new MarshalDouble().register(zarf);
                zarf.setOutputSoapObject(istek);
                HttpTransportSE taşıyıcı = new HttpTransportSE(URL);
                taşıyıcı.call(SOAP_ACTION,zarf);
                taşıyıcı.debug = true;
                // The first property of the response body is taken as the count. If the body is
                // not a SoapObject, the cast throws and acikissayisi keeps its previous value.
                SoapObject cevap = (SoapObject) zarf.bodyIn;
                acikissayisi = cevap.getProperty(0).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void s) {
            pd.dismiss();
            ServisMenuAdapter adapter = new ServisMenuAdapter(Servis_menu.this,generateData());
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each list item is the ServisMenuModel that generateData made for that
                    // position.
                    ServisMenuModel secilen = (ServisMenuModel) listView.getItemAtPosition(position);
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    Intent cagir = new Intent(Servis_menu.this, secilen.getLink());
                    startActivity(cagir);
                    // Finishing here removes this menu from the back stack after it has opened the
                    // chosen screen.
                    finish();
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ServisMenuModel titles = (ServisMenuModel) listView.getItemAtPosition(position);
                    // The icon resource id is passed as text, and the target class by its full
                    // name.
                    new KisayolEkle().AddShortcut(context,titles.getTitle(),titles.getLink().getName(),String.valueOf(titles.getIcon()));
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        // Back always opens Menu explicitly and closes this screen, rather than popping the stack.
        Intent intent = new Intent(Servis_menu.this, Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closing a dialog that is still shown keeps its window from outliving the activity when
        // the task is still running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
