/*
 * Shows one team's activity records, fetched from a SOAP web service, and lets the user page
 * through them, refresh them and open one. onCreate reads the team number from the launching
 * intent and the license, base address and user number from default preferences, then starts
 * Sonucal for the first load. Sonucal and Yenile send the same request with a row count `son`,
 * rebuild the whole list from the reply on the UI thread, and install click and scroll listeners.
 * Scrolling to the end raises `son` by 50 and runs Sonucal again, while pull-to-refresh runs
 * Yenile and jumps to the top. The shared dialog `pd` and the flag `loadingMore` decide when a
 * load may start.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EkipAktiviteleriListesi extends AnaMenu {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Read from default preferences in onCreate. lisans and KNO are sent as firmakodu and kno, and
     * NAMESPACE is the base address that "mservice.asmx" is appended to for the endpoint, not the
     * SOAP namespace.
     */
    String lisans, NAMESPACE, KNO;
    String activityadi;
    String userName, password;
    /**
     * ekipno comes from the intent extras, goes with every request and is passed on to the detail
     * screen.
     */
    String kullaniciadi,ekipno;

    String url;
    /**
     * The activity itself, kept for building dialogs and for drawable lookups made on the
     * background thread.
     */
    private Context context;
    /**
     * Set to true once a reply holds fewer rows than son, which blocks scroll-triggered loads.
     * Only the refresh listener sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Overwritten with each parsed row's "Sayi" value, so after a load it holds the last row's
     * value.
     */
    int sayi=0;
    String selectquery;
    String driver;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the scroll
     * listeners and onDestroy check whichever dialog is current.
     */
    private ProgressDialog pd;

    ImageButton menuyedon;
    CoordinatorLayout coordinatorLayout;
    /**
     * Rows of the last successful load. Each load replaces the list as a whole rather than
     * appending to it, and it is null until the first success.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    ListView lv1;

    /**
     * ilk and son rise by 50 together on each scroll load, but only son is sent. The requested
     * counts therefore go 25, 75, 125 and so on.
     */
    int ilk = 1;
    int son  = 25;

    /**
     * The extras and preferences must be read before Sonucal starts, because its background thread
     * reads ekipno, lisans, NAMESPACE and KNO.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        ekipno = extras.getString("ekipno");
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");

        setTitle(getString(R.string.ekipaktiviteleri));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Clearing the flag lets paging resume after the end was reached. The reload uses
                // the current son rather than resetting it to 25.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner stops at once because Yenile's modal progress dialog shows the
                // load instead.
                yenile.setRefreshing(false);

            }
        });

        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {
        // Back opens BulunanAktEkipler as a new activity and finishes this one, rather than
        // returning to whatever lies beneath it in the back stack.
        Intent anamenu = new Intent(EkipAktiviteleriListesi.this, BulunanAktEkipler.class);
        startActivity(anamenu);
        finish();
    }

    /**
     * Refresh load. It sends the same request and parses rows the same way as Sonucal, but after
     * success it puts the first row back at the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread when the call or parsing throws, and read by onPostExecute
         * on the UI thread to pick the error path.
         */
        boolean hata = false;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot close the dialog while the request runs. Only
            // onPostExecute or onDestroy dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... unused) {

            ArrayList<FirmaServisleriDetayAlanlari> results = new ArrayList<FirmaServisleriDetayAlanlari>();
            new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://ws.vendor.example/" + "EkipAktiviteListesi";
            String METHOD_NAME = "EkipAktiviteListesi";
            String NAMESPACE = "http://ws.vendor.example/";
            // The local NAMESPACE shadows the field, so the endpoint is built from the qualified
            // outer field, which holds the base address from preferences.
            String URL = EkipAktiviteleriListesi.this.NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("ekipno",ekipno);
            // The reply is used as the complete list, so son acts as the total number of rows on
            // screen rather than a page offset.
            request.addProperty("son",son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way an asmx service expects, and
            // implicitTypes leaves out the xsi:type attributes on the parameters.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                // A blocking call on the background thread. Any transport error, SOAP fault or
                // failed cast of the response goes to the catch below.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                // Each child of the response that is itself a SoapObject becomes one row; children
                // of any other type are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject j_obj = (SoapObject) property;
                        // The parse throws on a missing or non-numeric "Sayi". The catch below
                        // then ends the loop, and the load is reported as failed.
                        sayi = Integer.parseInt(j_obj.getProperty("Sayi").toString());

                        FirmaServisleriDetayAlanlari HashNamesmap = new FirmaServisleriDetayAlanlari();

                        // Islah equal to "*" selects the orange status marker and the okod icon;
                        // any other value selects green and the other icon.
                        if(j_obj.getProperty("Islah").toString().equals("*")) {
                            HashNamesmap.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_turuncu));
                            HashNamesmap.setResim(ContextCompat.getDrawable(context, R.drawable.okod));
                        } else {
                            HashNamesmap.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            HashNamesmap.setResim(ContextCompat.getDrawable(context, R.drawable.acikgorusmelerim));
                        }
                        // Gorusno is stored through setAfis and read back with getAfis to fill the
                        // "gorusno" extra when a row is clicked.
                        HashNamesmap.setAfis(j_obj.getProperty("Gorusno").toString());
                        HashNamesmap.setKodu(j_obj.getProperty("Kodu").toString());

                        // A field that prints as "anyType{}" is treated as having no value and
                        // becomes an empty string instead of that literal text.
                        if(j_obj.getProperty("Firma").toString().equals("anyType{}")){
                            HashNamesmap.setFirma("");
                        } else {
                            HashNamesmap.setFirma(j_obj.getProperty("Firma").toString());
                        }
                        // The date is always shown. " - " followed by the Gorusulen label and
                        // value is added only when that field has content.
                        if(j_obj.getProperty("Gorusulen").toString().equals("anyType{}")){
                            HashNamesmap.setAdres(getString(R.string.tarih) + " :" + j_obj.getProperty("Tarih").toString());
                        } else {
                            HashNamesmap.setAdres( getString(R.string.tarih) + " :" + j_obj.getProperty("Tarih").toString() + " - " + getString(R.string.gorusulen) + " :" + j_obj.getProperty("Gorusulen").toString());
                        }

                        // GorusDetay is stored in the row's telephone slot, and an absent value
                        // becomes an empty string.
                        if(j_obj.getProperty("GorusDetay").toString().equals("anyType{}")){
                            HashNamesmap.setTelefon("");
                        } else {
                            HashNamesmap.setTelefon(j_obj.getProperty("GorusDetay").toString());
                        }

                        results.add(HashNamesmap);

                    }
                }

            } catch (Exception e) {
                // The exception is only logged here; hata carries the failure to onPostExecute.
                e.printStackTrace();
                hata = true;
                return null;
            }

            // Assigned after the try. A network or parse failure returns early and leaves the
            // shown list as it was.
            image_details = results;
            return null;
        }

        /**
         * Runs on the UI thread. On failure it closes the dialog, shows an error snackbar and
         * keeps the previous adapter and listeners.
         */
        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                com.velvavex.SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A fresh adapter is built from the full result list on every successful load.
            lv1.setAdapter(new FirmaServisleriAdapter(EkipAktiviteleriListesi.this, image_details));
            // Unlike Sonucal, a refresh ignores the old scroll position and shows the list from
            // its first row.
            lv1.setSelectionFromTop(0, 0);


            pd.dismiss();

            // Fewer rows than requested means the end was reached. Example: son 75 with 60 rows
            // returned. Paging stops until a pull-to-refresh sets the flag back to
            // false.
            if(son > image_details.size()) {
                loadingMore = true;
            }

            // Click and scroll listeners are set only when rows came back. An empty reply shows
            // the no-records snackbar instead.
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        // The row object comes from the adapter, so its Gorusno and Kodu values
                        // fill the extras for the detail screen.
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1
                                .getItemAtPosition(position);

                        try {

                            Animation animation = AnimationUtils.loadAnimation(EkipAktiviteleriListesi.this, R.anim.fade_out);
                            v.startAnimation(animation);
                            Intent musteribilgileri = new Intent(EkipAktiviteleriListesi.this, EkipAktiviteleriDetayi.class);
                            musteribilgileri.putExtra("gorusno", o.getAfis().toString());
                            musteribilgileri.putExtra("ekipno", ekipno);
                            musteribilgileri.putExtra("kodu", o.getKodu().toString());
                            startActivity(musteribilgileri);
                            // This activity is finished, so the detail screen does not sit above
                            // the list in the back stack.
                            finish();
                        } catch (Exception e) { e.printStackTrace(); }
                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // A load starts only when scrolling has stopped, no dialog is showing (so
                        // no load is running), the last row is visible and loadingMore is false.
                        // Example: with 25 rows and position 24 visible, 24 >= 24 holds, son
                        // becomes 75 and Sonucal reloads.
                        int count = lv1.getCount();
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                && !pd.isShowing()
                                && lv1.getLastVisiblePosition() >= count-1
                                && !loadingMore) {

                            ilk = ilk + 50;
                            son = son + 50;
                            // Sonucal, not Yenile, runs here so the reader keeps their place in
                            // the longer list.
                            new Sonucal().execute();

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if(firstVisibleItem + visibleItemCount == totalItemCount){
                            if(loadingMore){

                            }
                        }
                    }
                });
            } else {
                com.velvavex.SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First load and each scroll-triggered load. It sends the same request as Yenile and parses
     * rows the same way, but keeps the current scroll position.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... unused) {

            ArrayList<FirmaServisleriDetayAlanlari> results = new ArrayList<FirmaServisleriDetayAlanlari>();
            new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://ws.vendor.example/" + "EkipAktiviteListesi";
            String METHOD_NAME = "EkipAktiviteListesi";
            String NAMESPACE = "http://ws.vendor.example/";
            String URL = EkipAktiviteleriListesi.this.NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("ekipno",ekipno);
            // The value of son at the moment the task runs is sent, so a scroll that raised it to
            // 75 requests 75 rows.
            request.addProperty("son",son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject j_obj = (SoapObject) property;
                        sayi = Integer.parseInt(j_obj.getProperty("Sayi").toString());

                        FirmaServisleriDetayAlanlari HashNamesmap = new FirmaServisleriDetayAlanlari();

                        if(j_obj.getProperty("Islah").toString().equals("*")) {
                            HashNamesmap.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_turuncu));
                            HashNamesmap.setResim(ContextCompat.getDrawable(context, R.drawable.okod));
                        } else {
                            HashNamesmap.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            HashNamesmap.setResim(ContextCompat.getDrawable(context, R.drawable.acikgorusmelerim));
                        }
                        HashNamesmap.setAfis(j_obj.getProperty("Gorusno").toString());
                        HashNamesmap.setKodu(j_obj.getProperty("Kodu").toString());

                        if(j_obj.getProperty("Firma").toString().equals("anyType{}")){
                            HashNamesmap.setFirma("");
                        } else {
                            HashNamesmap.setFirma(j_obj.getProperty("Firma").toString());
                        }
                        if(j_obj.getProperty("Gorusulen").toString().equals("anyType{}")){
                            HashNamesmap.setAdres(getString(R.string.tarih) + " :" + j_obj.getProperty("Tarih").toString());
                        } else {
                            HashNamesmap.setAdres( getString(R.string.tarih) + " :" + j_obj.getProperty("Tarih").toString() + " - " + getString(R.string.gorusulen) + " :" + j_obj.getProperty("Gorusulen").toString());
                        }

                        if(j_obj.getProperty("GorusDetay").toString().equals("anyType{}")){
                            HashNamesmap.setTelefon("");
                        } else {
                            HashNamesmap.setTelefon(j_obj.getProperty("GorusDetay").toString());
                        }

                        results.add(HashNamesmap);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            image_details = results;
            return null;
        }

        /**
         * On failure the old list stays and paging remains possible, because loadingMore is left
         * unchanged.
         */
        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                com.velvavex.SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before the adapter is replaced, and that row is then placed at
            // the top of the new list. Example: with 25 rows and row 24 last visible, the 75-row
            // list opens with row 24 at the top.
            final int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new FirmaServisleriAdapter(EkipAktiviteleriListesi.this, image_details));
            lv1.setSelectionFromTop(currentPosition, 0);

            pd.dismiss();

            // The same end-of-data rule as in Yenile. Example: son 125 with 110 rows returned sets
            // loadingMore, and no further scroll loads start.
            if(son > image_details.size()) {
                loadingMore = true;
            }

            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1
                                .getItemAtPosition(position);

                        try {

                            Animation animation = AnimationUtils.loadAnimation(EkipAktiviteleriListesi.this, R.anim.fade_out);
                            v.startAnimation(animation);
                            Intent musteribilgileri = new Intent(EkipAktiviteleriListesi.this, EkipAktiviteleriDetayi.class);
                            musteribilgileri.putExtra("gorusno", o.getAfis().toString());
                            musteribilgileri.putExtra("ekipno", ekipno);
                            musteribilgileri.putExtra("kodu", o.getKodu().toString());
                            startActivity(musteribilgileri);
                            finish();
                        } catch (Exception e) { e.printStackTrace(); }
                    }

                });
                // A new listener is registered after each successful load, replacing the earlier
                // one. Because it starts Sonucal itself, loads keep chaining as the user scrolls.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                && !pd.isShowing()
                                && lv1.getLastVisiblePosition() >= count-1
                                && !loadingMore) {

                            // Both counters move by 50 before the new task reads son in
                            // doInBackground.
                            ilk = ilk + 50;
                            son = son + 50;
                            new Sonucal().execute();

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if(firstVisibleItem + visibleItemCount == totalItemCount){
                            if(loadingMore){

                            }
                        }
                    }
                });
            } else {
                // Shown when the service returned no rows.
                com.velvavex.SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // pd is null if no task has started yet. Dismissing a dialog that is still showing before
        // the activity goes away keeps the window from being leaked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
