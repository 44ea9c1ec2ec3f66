/*
 * Order menu that shows how many open orders the current user has alongside the order actions that
 * user may open. Sonucal runs when the screen is created and again on each swipe-to-refresh. It
 * asks the SOAP service AcikSiparislerimCount for the count, then rebuilds the list from
 * generateData. Entries for creating orders, order history and all orders appear only when their
 * preference flag is "E". The open-orders entry is always there and carries the fetched count.
 * Tapping an entry opens its linked activity and finishes this menu; a long press makes a
 * home-screen shortcut through KisayolEkle.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Alinan_Siparisler_Menu extends AnaMenu{

    SharedPreferences preferences;
    private Context context;
    String lisans;
    String tekn;
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    String NAMESPACE;
    /**
     * Open-order count as returned by the service; generateData shows it on the open-orders entry.
     * It stays null until the first call succeeds.
     */
    String acikissayisi;
    String sayi;
    String KNO;
    String yenisiparis;
    String siparisgecmisi;
    ImageButton imageButton_benim_acik_servislerim;
    ImageButton imageButton_acik_servisler;
    ImageButton imageButton_benim_tum_servislerim;
    ImageButton imageButton_tum_servisler;
    ImageButton imageButton_ekle;
    String tumsiparisler;
    String filtres = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.alinansiparisler));
        setContentView(R.layout.menulist);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // tekn comes from the "kullaniciadi" key and is sent to the service as sipalan. The three
        // feature flags below decide which menu entries exist.
        tekn = preferences.getString("kullaniciadi","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        yenisiparis = preferences.getString("yenisiparis","");
        siparisgecmisi = preferences.getString("siparisgecmisi","");
        tumsiparisler = preferences.getString("tumsiparisler","");
        lisans = preferences.getString("lisans","");

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        // The swipe spinner is stopped right after the task starts, because the task's
        // ProgressDialog already covers the wait.
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new Sonucal().execute();
                        yenile.setRefreshing(false);
                    }
                }
        );
        new Sonucal().execute();
    }

    /**
     * Builds the entries in a fixed order: create, history, open orders, all orders. The third
     * constructor argument is a fixed symbol for the gated entries and the fetched count for the
     * open-orders entry.
     */
    private ArrayList<ServisMenuModel> generateData(){

        ArrayList<ServisMenuModel> models = new ArrayList<ServisMenuModel>();

        // Only the exact value "E" enables an entry; a missing key reads as "" and hides it.
        if (yenisiparis.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.alinansiparisler, getString(R.string.siparisolustur), "+", YeniSiparisEkleFirmaAra.class));
        }

        if (siparisgecmisi.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.siparisgecmisi, getString(R.string.siparisgecmisi), "-", SiparisKaydiOlanFirmalar.class));
        }

        models.add(new ServisMenuModel(R.drawable.aciksiparislerim,getString(R.string.aciksiparislerim),acikissayisi, Aciksiparislerimlistesi.class));

        if (tumsiparisler.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.tumsiparisler, getString(R.string.tumsiparisler), ">", TumSiparislerListesi.class));
        }

        return models;
    }

    @Override
    public void onBackPressed() {
        Intent a = new Intent(Alinan_Siparisler_Menu.this,Menu.class);
        startActivity(a);
        Alinan_Siparisler_Menu.this.finish();
    }

    /**
     * Fetches the count in the background, then builds the list and its listeners on the UI
     * thread.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Alinan_Siparisler_Menu.this.context);
            pd.setTitle("");
            pd.setMessage(Alinan_Siparisler_Menu.this.getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // The SOAP action is the service namespace followed by the method name, and the
                // request object below uses the same namespace.
                String SOAP_ACTION = "http://api.ornek-hizmet.example/" + "AcikSiparislerimCount";
                String METHOD_NAME = "AcikSiparislerimCount";
                // No separator is inserted, so the stored NAMESPACE has to end with the one needed
                // before mservice.asmx.
                String url = NAMESPACE + "mservice.asmx";

                SoapObject request = new SoapObject("http://api.ornek-hizmet.example/", METHOD_NAME);

                PropertyInfo ProSorgulayan = new PropertyInfo();
                ProSorgulayan.setName("sipalan");
                ProSorgulayan.setValue(tekn);
                ProSorgulayan.setType(String.class);
                request.addProperty(ProSorgulayan);

                PropertyInfo ProSorumluKisi = new PropertyInfo();
                ProSorumluKisi.setName("firmakodu");
                ProSorumluKisi.setValue(lisans);
                ProSorumluKisi.setType(String.class);
                request.addProperty(ProSorumluKisi);

                // This local PropertyInfo hides the KNO field, so the field is reached through
                // Alinan_Siparisler_Menu.this.KNO.
                PropertyInfo KNO = new PropertyInfo();
                KNO.setName("kno");
                KNO.setValue(Alinan_Siparisler_Menu.this.KNO);
                KNO.setType(String.class);
                request.addProperty(KNO);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the style .NET ASMX services expect;
                // the date and double marshals are registered on the same envelope.
                envelope.dotNet = true;
                MarshalDate md = new MarshalDate();
                md.register(envelope);
                MarshalDouble mDouble = new MarshalDouble();
                mDouble.register(envelope);
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(url);
                httpTransport.call(SOAP_ACTION, envelope);
                httpTransport.debug = true;
                SoapObject s = (SoapObject) envelope.bodyIn;
                // The count is the first property of the response body, kept as text.
                acikissayisi = s.getProperty(0).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();

            // A new adapter and new listeners are attached on every run, so a refresh replaces
            // both the entries and the count.
            ServisMenuAdapter adapter = new ServisMenuAdapter(Alinan_Siparisler_Menu.this, generateData());
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    final ServisMenuModel itemValue = (ServisMenuModel) listView.getItemAtPosition(position);

                    // The fade starts on the tapped row, but the next activity starts and this one
                    // finishes straight away.
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    view.startAnimation(animation);

                    Intent i1 = new Intent(Alinan_Siparisler_Menu.this, itemValue.getLink());

                    startActivity(i1);
                    Alinan_Siparisler_Menu.this.finish();

                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                               int position, long id) {

                    final ServisMenuModel itemValue = (ServisMenuModel) listView.getItemAtPosition(position);
                    KisayolEkle ke = new KisayolEkle();
                    // The shortcut gets the entry title, the target activity's class name, and the
                    // icon resource id written as a string.
                    ke.AddShortcut(context, itemValue.getTitle(), itemValue.getLink().getName(), String.valueOf(itemValue.getIcon()));
                    // Returning true consumes the long press, so the item click does not fire
                    // after it.
                    return true;
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // The dialog may still be showing if the user leaves through a tap while a fetch is
        // running, so it is dismissed before destruction.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
