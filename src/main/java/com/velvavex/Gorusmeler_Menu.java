/*
 * Builds the meetings menu. Sonucal first asks the AcikGorusmelerimCount SOAP call for the
 * open-meeting count, then onPostExecute builds the entries with generateData and binds them with
 * click and long-click handlers. Which entries appear depends on "E" flags read from default
 * SharedPreferences in onCreate, and the fetched count is passed to the open-meetings entry.
 * Choosing an entry opens its activity and closes this one; pull-to-refresh repeats the count call
 * and rebuilds the list.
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

public class Gorusmeler_Menu extends AnaMenu {
    private Context context;
    ImageButton imageButton_ekle,imageButton_benim_acik_servislerim,imageButton_benim_tum_servislerim,imageButton_acik_servisler,imageButton_tum_servisler;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE,KNO,lisans;
    /**
     * Permission flags read from preferences; an entry is shown only when its flag is exactly "E".
     */
    String yenigorusme,gorusmegecmisi,tumgorusmeler;
    ProgressDialog pd;
    String tekn;
    String aktstep;
    String filtres = "";
    /**
     * acikissayisi is set only by a successful count call and stays null if the first call fails.
     */
    String acikissayisi,sayi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.gorusmeler));
        setContentView(R.layout.menulist);
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE= preferences.getString("NAMESPACE", "");
        KNO= preferences.getString("KNO", "");
        tekn=preferences.getString("kullaniciadi", "");
        yenigorusme=preferences.getString("yenigorusme","");
        gorusmegecmisi=preferences.getString("gorusmegecmisi","");
        tumgorusmeler=preferences.getString("tumgorusmeler","");
        lisans= preferences.getString("lisans", "");
        aktstep = preferences.getString("aktstep", "");
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh reruns the count call, then replaces the adapter and both item
                // listeners.
                new Sonucal().execute();
                yenile.setRefreshing(false);
            }
        });
        new Sonucal().execute();
    }
    /**
     * Entries always come in the same order, and only the open-meetings entry is added
     * unconditionally. With every flag "E" the list has five rows; with no flag "E" it has one.
     * The third argument is "-", "+", ">" or, for open meetings, the fetched count.
     */
    private ArrayList<ServisMenuModel> generateData(){
        ArrayList<ServisMenuModel> models = new ArrayList<ServisMenuModel>();

        if(aktstep.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.ekipler, getString(R.string.aktivitetakip), "-", BulunanAktEkipler.class));
        }

        if(yenigorusme.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.gorusmeler, getString(R.string.yenigorusme), "+", YeniGorusmeEkleFirmaAra.class));
        }
        if(gorusmegecmisi.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.gorusmegecmisi, getString(R.string.gorusmegecmisi), "-", GorusmeKaydiOlanFirmalar.class));
        }
        models.add(new ServisMenuModel(R.drawable.acikgorusmelerim,getString(R.string.acikgorusmelerim),acikissayisi,Acikgorusmelerimlistesi.class));
        if(tumgorusmeler.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.tumgorusmeler, getString(R.string.tumgorusmeler), ">", TumGorusmelerListesi.class));
        }
        return models;
	}

    class Sonucal extends AsyncTask<Void, Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

                String SOAP_ACTION = "http://service.crm-vendor.example/"+"AcikGorusmelerimCount";
                String METHOD_NAME = "AcikGorusmelerimCount";
                String NAMESPACE = Gorusmeler_Menu.this.NAMESPACE+"mservice.asmx";
                SoapObject client = new SoapObject("http://service.crm-vendor.example/", METHOD_NAME);

                // Every value sent comes from preferences: the stored login name as gorusen,
                // lisans as firmakodu and KNO as kno.
                client.addProperty("gorusen",tekn);
                client.addProperty("firmakodu",lisans);
                client.addProperty("kno",KNO);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.dotNet = true;
                new MarshalDate().register(soapEnvelope);
                new MarshalDouble().register(soapEnvelope);
                soapEnvelope.setOutputSoapObject(client);

                HttpTransportSE httpTransport = new HttpTransportSE(NAMESPACE);
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                httpTransport.debug = true;

                // The count is the first property of the response body, taken as a string. Any
                // failure leaves acikissayisi unchanged and is only logged.
                SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                acikissayisi=result.getProperty(0).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The menu is built even when the count call failed, so the entries still appear.
            pd.dismiss();

            ServisMenuAdapter adapter=null;
            adapter = new ServisMenuAdapter(Gorusmeler_Menu.this,generateData());
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                    view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_out));
                    Intent intent = new Intent(Gorusmeler_Menu.this, model.getLink());
                    // The open-meetings row is recognised by its title text, and only that row
                    // gets the "activityadi" extra.
                    if (model.getTitle().equals(getString(R.string.acikgorusmelerim))) {
                        intent.putExtra("activityadi","Açık Görüşmelerim");
                    }
                    startActivity(intent);
                    // The menu finishes once the target starts, so it is not left on the back
                    // stack.
                    finish();
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                    KisayolEkle kisayol = new KisayolEkle();
                    // A long press adds a shortcut through KisayolEkle, passing the title, the
                    // target class's full name and the icon resource id as text. Returning true
                    // consumes the press, so no click follows.
                    kisayol.AddShortcut(context,model.getTitle(),model.getLink().getName(),String.valueOf(model.getIcon()));
                    return true;
                }
            });
        }
    }

    /**
     * Back opens Menu and finishes this activity instead of returning to the screen that came
     * before.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this,Menu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from leaking after the activity is
        // destroyed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

}
