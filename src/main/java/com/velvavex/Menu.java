/*
 * Main menu screen that shows the user, fetches open-item counts and shortcuts from the SOAP
 * service, and lists them as tappable entries. onCreate loads the user, license, base address and
 * per-module "E" flags from default shared preferences, then starts Sonucal. Sonucal fetches the
 * counters into fields and, when done, starts Dashboard. Dashboard builds the list from the
 * server's shortcuts and the enabled modules and installs it in the ListView. Both tasks share the
 * counter fields, and Dashboard runs after Sonucal so it sees their values; pull-to-refresh
 * repeats the same chain.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Menu extends AnaMenu {

    SharedPreferences preferences;
    TextView txtkullanici;
    /**
     * The counter strings are filled by Sonucal on a background thread and read by Dashboard; they
     * stay null if the counts call fails before reaching them.
     */
    String NAMESPACE, lisans, kullaniciadi, kullanicikodu, acikissayisi, acikgorusmesayisi, acikteklifsayisi, aciksiparissayisi, mesajsayisi;
    Context context;
    ProgressDialog pd;
    /**
     * servisler through gorevler hold "E" when the matching module entry should appear in the
     * menu.
     */
    String servisler, gorusmeler, teklifler, siparisler, mesajlar, gorevler, acikgorevsayisi, sistemmesajlarim, KNO, resimyolu;
    ImageView takimlogo;
    ArrayList<AnaMenuModel> items_details = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_drawer);
        context = this;
        final SwipeRefreshLayout yenile =(SwipeRefreshLayout)findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a fresh fetch chain and stops the swipe spinner at once; the progress
                // dialog shown by Sonucal covers the loading instead.
                new Sonucal().execute();
                yenile.setRefreshing(false);
            }
        });
        txtkullanici = (TextView) findViewById(R.id.txtkullanici);
        takimlogo = (ImageView) findViewById(R.id.takimlogo);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        FloatingActionButton fab_theme = (FloatingActionButton) findViewById(R.id.fab_theme);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        fab_theme.startAnimation(animation);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent3 = new Intent(Menu.this, Hakkimizda.class);
                startActivity(newIntent3);
            }
        });
        fab_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent3 = new Intent(Menu.this, Temalar.class);
                startActivity(newIntent3);
                // Choosing a theme finishes the menu, so leaving Temalar does not come back to
                // this instance.
                finish();
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        kullaniciadi = preferences.getString("kullaniciadi", "");
        KNO = preferences.getString("KNO", "");
        // The user code is stored under "kulladi" and sent as "kadi" in both service calls.
        kullanicikodu = preferences.getString("kulladi", "");
        servisler = preferences.getString("servisler", "");
        gorusmeler = preferences.getString("gorusmeler", "");
        teklifler = preferences.getString("verilenteklifler", "");
        siparisler = preferences.getString("alinansiparisler", "");
        mesajlar = preferences.getString("mesajlar", "");
        gorevler = preferences.getString("gorevler", "");
        txtkullanici.setText(kullaniciadi + "\n" + kullanicikodu);
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        tema = preferences.getString("tema", "");
        resimyolu = preferences.getString("resimyolu","").toString();
        fab_theme.setImageResource(R.drawable.esnmobileapp);
        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the menu for the login screen and finishes this activity.
        Intent newIntent = new Intent(this, KullaniciGirisi.class);
        startActivity(newIntent);
        finish();
    }

    class Sonucal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Menu.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                final SoapSerializationEnvelope envelope3;
                final SoapObject response3;

                // This local NAMESPACE is the fixed SOAP namespace; the endpoint comes from the
                // stored base address field.
                final String NAMESPACE = "http://service.crmprogrami.com/";
                final String SOAP_ACTION = NAMESPACE + "Sayilar";
                final String METHOD_NAME = "Sayilar";
                final String URL1 = Menu.this.NAMESPACE + "mservice.asmx";
                final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("tekn", kullaniciadi);
                request.addProperty("kadi", kullanicikodu);
                request.addProperty("firmakodu", lisans);
                request.addProperty("kno", KNO);
                envelope3 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope3.dotNet = true;
                envelope3.implicitTypes = true;
                envelope3.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);
                androidHttpTransport.call(SOAP_ACTION, envelope3);
                response3 = (SoapObject) envelope3.getResponse();
                // Each counter is read by property name. If any read fails, the catch below only
                // logs it, and the counters not yet assigned keep their previous values.
                acikissayisi = response3.getProperty("Acikservislerim").toString();
                acikgorusmesayisi = response3.getProperty("Acikgorusmelerim").toString();
                acikteklifsayisi = response3.getProperty("Aciktekliflerim").toString();
                aciksiparissayisi = response3.getProperty("Aciksiparislerim").toString();
                mesajsayisi = response3.getProperty("Okunmamismesajlarim").toString();
                acikgorevsayisi = response3.getProperty("Acikgorevlerim").toString();
                sistemmesajlarim = response3.getProperty("SistemMesajlarim").toString();
            } catch (Exception e) {
                Log.d("hata", e.toString());
            }
            return null;
        }
        protected void onPostExecute(Void result) {
            // Dashboard starts only here, after the counters are set, so its entries show the
            // fresh values; the dialog closes while Dashboard is still running.
            new Dashboard().execute();
            pd.dismiss();
        }
    }

    class Dashboard extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Entries go into a local list that is published to items_details only at the end, so
            // a failure part way through keeps the entries added so far.
            ArrayList<AnaMenuModel> ListViewItem = new ArrayList<AnaMenuModel>();
            final SoapSerializationEnvelope envelope;
            final SoapObject response;
            try {
                final String SOAP_ACTION = "http://service.crmprogrami.com/" + "Dashboard";
                final String NAMESPACE = "http://service.crmprogrami.com/";
                final String method_name = "Dashboard";
                final String URL = Menu.this.NAMESPACE + "mservice.asmx";
                final SoapObject request = new SoapObject(NAMESPACE, method_name);
                // Dashboard sends only the user code, unlike Sayilar, which also sends the name,
                // license and KNO.
                request.addProperty("kadi", kullanicikodu);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                final HttpTransportSE AndroidHttpTransport = new HttpTransportSE(URL);
                AndroidHttpTransport.call(SOAP_ACTION, envelope);
                response = (SoapObject) envelope.getResponse();
                // Shortcuts delivered by the server: icon, name and target activity class
                for (int u = 0; u < response.getPropertyCount(); u++) {
                    Object property = response.getProperty(u);
                    if (property instanceof SoapObject) {
                        SoapObject kisayol = (SoapObject) property;
                        // A shortcut whose icon isn't an integer, or whose class can't be loaded,
                        // is skipped on its own without dropping the rest.
                        try {
                            // Sclink must be a fully qualified class name, because Class.forName
                            // loads it exactly as given; the ">" counter is what the long-press
                            // handler checks.
                            ListViewItem.add(new AnaMenuModel(Integer.parseInt(kisayol.getProperty("Scicon").toString()), kisayol.getProperty("Scname").toString(), ">", Class.forName(kisayol.getProperty("Sclink").toString())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Module entries follow the shortcuts in a fixed order, each only when its flag is
                // exactly "E"; each counter comes from Sonucal and may be null if that call
                // failed.
                if (servisler.equals("E"))
                    ListViewItem.add(new AnaMenuModel(R.drawable.servisler, getString(R.string.acikservislerim), acikissayisi, Acikservislerimlistesi.class));
                if (gorusmeler.equals("E"))
                    ListViewItem.add(new AnaMenuModel(R.drawable.gorusmeler, getString(R.string.acikgorusmelerim), acikgorusmesayisi, Acikgorusmelerimlistesi.class));
                if (teklifler.equals("E"))
                    ListViewItem.add(new AnaMenuModel(R.drawable.verilenteklifler, getString(R.string.aciktekliflerim), acikteklifsayisi, Aciktekliflerimlistesi.class));
                if (siparisler.equals("E"))
                    ListViewItem.add(new AnaMenuModel(R.drawable.alinansiparisler, getString(R.string.aciksiparislerim), aciksiparissayisi, Aciksiparislerimlistesi.class));
                if (mesajlar.equals("E"))
                    ListViewItem.add(new AnaMenuModel(R.drawable.mesajlarim, getString(R.string.okunmamismesajlarim), mesajsayisi, MesajListesi.class));
                if (gorevler.equals("E"))
                    ListViewItem.add(new AnaMenuModel(R.drawable.gorevler, getString(R.string.acikgorevlerim), acikgorevsayisi, GorevListesi.class));
                // System messages are always listed, whatever the flags say.
                ListViewItem.add(new AnaMenuModel(R.drawable.sistemmesajlari, getString(R.string.sistemmesajlari), sistemmesajlarim, SistemMesajlari.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assigned even after an exception, so onPostExecute always gets a list, which may be
            // empty.
            items_details = ListViewItem;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            AnaMenuAdapter customPlantList = null;
            // Each run installs a new adapter, so a refresh replaces the whole list.
            customPlantList = new AnaMenuAdapter(Menu.this, items_details);
            ListView listView = (ListView) findViewById(R.id.anamenulist);
            listView.setAdapter(customPlantList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Opens the entry's target class and finishes the menu; any failure while
                    // starting is printed and the menu stays open.
                    AnaMenuModel object = (AnaMenuModel) listView.getItemAtPosition(position);
                    Intent newIntent = null;
                    try {
                        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        newIntent = new Intent(Menu.this, object.getLink());
                        startActivity(newIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Long press removes a server-delivered shortcut (counter ">")
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Returning true consumes the long press, so the click handler does not also
                    // open the entry.
                    AnaMenuModel object = (AnaMenuModel) listView.getItemAtPosition(position);
                    String sayac = object.getCounter();
                    if (sayac.equals(">")) {
                        // The shortcut is identified to DeleteShortcut by its title.
                        new KisayolEkle().DeleteShortcut(Menu.this.context, object.getTitle());
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it doesn't outlive the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
