/*
 * Lists a customer's other delivery addresses from a SOAP service and hands the tapped address
 * code back to the calling screen. onCreate reads the customer code and server settings, then
 * Sonucal loads the first rows. Scrolling to the end runs Sonucal again with a row count 50
 * higher, and pull-to-refresh runs Yenile with the current count. Both tasks send the same
 * KartDigerAdreslerListesi request, replace image_details as a whole, rebuild the adapter and
 * share the pd dialog and the loadingMore flag, which together decide when another scroll load may
 * start. A tap sets result code 1 with an ADRESKOD extra and goes back, while the menu item opens
 * YeniSevkAdresiEkle and finishes this screen.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class YeniSiparisEkleBulunanDigerAdresler extends AnaMenu {
    ListView lv1;
    String activityadi, kodu, firma, adsoyad,sehir,semt,NAMESPACE,lisans;
    Context context;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    /**
     * ilk and son both grow by 50 on each scroll load, but only son goes into the request, and the
     * reply replaces the whole list, so each load fetches every row up to son rather than just the
     * next 50.
     */
    Integer ilk = 1;
    Integer son = 50;
    Integer sayi = 0;
    /**
     * True once a reply held fewer rows than son, which blocks further scroll loads; only the
     * pull-to-refresh listener sets it back to false.
     */
    Boolean loadingMore=false;
    /**
     * Rows of the latest successful reply, written on the background thread by either task and
     * read in its onPostExecute; a failed load leaves the previous value in place.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        final Bundle form = new Bundle();
        Bundle b = getIntent().getExtras();
        // The caller must pass extras holding kodu and firmaunvan; getExtras returns null when the
        // intent has none, and this line would then throw.
        kodu = b.getString("kodu");
        firma = b.getString("firmaunvan");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE is joined directly to mservice.asmx in both tasks, so it must already end with
        // the path separator, and lisans is sent as the firmakodu property.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        setTitle(getString(R.string.sevkadresi));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets scroll loads resume after a refresh, even if the last
                // reply was short.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is stopped right after the task starts, so only the progress
                // dialog shows that the reload is running.
                yenile.setRefreshing(false);
            }
        });
        // First load, sent with son at its starting value of 50.
        new Sonucal().execute();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sevk_adresi_ekle_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Opening the add form finishes this screen, so it leaves the back stack without setting a
        // result here.
        if (item.getItemId() == R.id.sevkadresiekle) {
            try {
                Intent sevkadresi = new Intent(this, YeniSevkAdresiEkle.class);
                sevkadresi.putExtra("firmaunvan", firma.toString());
                sevkadresi.putExtra("kodu", kodu);
                startActivity(sevkadresi);
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Pull-to-refresh reload, sending the same request as Sonucal and then jumping to the top; son
     * is not reset, so after two scroll loads (son 150) it asks for 150 rows again.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each run replaces the shared pd field, and the scroll listeners check pd.isShowing()
            // on this newest dialog so that no second load starts while one is running; it cannot
            // be cancelled, so the user cannot close it early.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanKisilerDetayAlanlari> Sonuclar = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari bulunankisi_items = new BulunanKisilerDetayAlanlari();

            final String SOAP_ACTION = "http://service.example/" + "KartDigerAdreslerListesi";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "KartDigerAdreslerListesi");
            request.addProperty("son", son);
            request.addProperty("kodu", kodu);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet suits an ASMX endpoint, and implicitTypes leaves out the xsi:type attributes
            // that ksoap2 would otherwise write.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                // Each SoapObject child of the response is one address row; any other child is
                // skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object aline = response.getProperty(i);
                    if (aline instanceof SoapObject) {
                        SoapObject diziobjesi = (SoapObject) aline;
                        // A Sayi value that is not an integer throws here, and the catch below
                        // then treats the whole load as failed.
                        sayi = Integer.parseInt(diziobjesi.getProperty("Sayi").toString());
                        bulunankisi_items = new BulunanKisilerDetayAlanlari();
                        bulunankisi_items.setResim(ContextCompat.getDrawable(context, R.drawable.harita));
                        bulunankisi_items.setKodu(diziobjesi.getProperty("Adreskod").toString());

                        // ksoap2 prints an empty element as anyType{}, which becomes an empty
                        // string; Adres, Sehir and Semt fill the item's firma, adres and telefon
                        // slots, while Adreskod gets no such check.
                        if(diziobjesi.getProperty("Adres").toString().equals("anyType{}")){
                            bulunankisi_items.setFirma("");
                        }else {
                            bulunankisi_items.setFirma(diziobjesi.getProperty("Adres").toString());
                        }
                        if(diziobjesi.getProperty("Sehir").toString().equals("anyType{}")){
                            bulunankisi_items.setAdres("");
                        }else {
                            bulunankisi_items.setAdres(diziobjesi.getProperty("Sehir").toString());
                        }
                        if(diziobjesi.getProperty("Semt").toString().equals("anyType{}")){
                            bulunankisi_items.setTelefon("");
                        }else {
                            bulunankisi_items.setTelefon(diziobjesi.getProperty("Semt").toString());
                        }
                        Sonuclar.add(bulunankisi_items);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Assigned only after the loop has finished, so a partly parsed reply never reaches
            // the list.
            image_details = Sonuclar;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On error only the dialog is closed and a message shown; the list and its listeners
            // stay as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanKisilerAdapter(YeniSiparisEkleBulunanDigerAdresler.this, image_details));
            // A refresh always lands on the first row, unlike Sonucal, which keeps the user's
            // place.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // A reply shorter than the requested "son" means the server has no more rows, so
            // loadingMore stops further scroll loads. Example: son 100 and 73 rows returned.
            // A pull-to-refresh sets loadingMore back to false.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // The click and scroll listeners are attached only when the reply had rows; an empty
            // reply shows the not-found message instead.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BulunanKisilerDetayAlanlari bulunan_secilen = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(YeniSiparisEkleBulunanDigerAdresler.this, R.anim.fade_out));
                            Intent adres = new Intent(YeniSiparisEkleBulunanDigerAdresler.this, YeniSiparisEkleBulunanDigerAdresler.class);
                            adres.putExtra("ADRESKOD", bulunan_secilen.getKodu().toString());
                            // Result code 1 with ADRESKOD goes back to the screen that started
                            // this one for a result; the class named in the Intent is never
                            // started. setResult must come before onBackPressed, because the
                            // result is delivered when the activity finishes.
                            setResult(1, adres);
                            onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int items = lv1.getCount();
                        // True when the last row is on screen; with 50 rows and last visible
                        // position 49, 49 <= 49 holds.
                        boolean limit = items - 1 <= lv1.getLastVisiblePosition();
                        // Example: son 50 and 50 rows returned leaves loadingMore false, so
                        // reaching the end loads son 100; if that reply holds 73 rows, loadingMore
                        // becomes true and scrolling stops loading.
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()
                                && limit && !loadingMore) {
                            ilk += 50;
                            son += 50;
                            // A scroll load uses Sonucal rather than Yenile, so the list keeps its
                            // position when the larger reply arrives.
                            new Sonucal().execute();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                        if (loadMore && loadingMore) {

                        }
                    }
                });

            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * First load and every scroll load; same request and parsing as Yenile, but after the adapter
     * is rebuilt it scrolls back to where the user was.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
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
        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanKisilerDetayAlanlari> Sonuclar = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari bulunankisi_items = new BulunanKisilerDetayAlanlari();

            final String SOAP_ACTION = "http://service.example/" + "KartDigerAdreslerListesi";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "KartDigerAdreslerListesi");
            // son already holds the value raised by the scroll listener before this task was
            // created.
            request.addProperty("son", son);
            request.addProperty("kodu", kodu);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object aline = response.getProperty(i);
                    if (aline instanceof SoapObject) {
                        SoapObject diziobjesi = (SoapObject) aline;
                        sayi = Integer.parseInt(diziobjesi.getProperty("Sayi").toString());
                        bulunankisi_items = new BulunanKisilerDetayAlanlari();
                        bulunankisi_items.setResim(ContextCompat.getDrawable(context, R.drawable.harita));
                        bulunankisi_items.setKodu(diziobjesi.getProperty("Adreskod").toString());

                        if(diziobjesi.getProperty("Adres").toString().equals("anyType{}")){
                            bulunankisi_items.setFirma("");
                        }else {
                            bulunankisi_items.setFirma(diziobjesi.getProperty("Adres").toString());
                        }
                        if(diziobjesi.getProperty("Sehir").toString().equals("anyType{}")){
                            bulunankisi_items.setAdres("");
                        }else {
                            bulunankisi_items.setAdres(diziobjesi.getProperty("Sehir").toString());
                        }
                        if(diziobjesi.getProperty("Semt").toString().equals("anyType{}")){
                            bulunankisi_items.setTelefon("");
                        }else {
                            bulunankisi_items.setTelefon(diziobjesi.getProperty("Semt").toString());
                        }
                        Sonuclar.add(bulunankisi_items);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Replaces the earlier, shorter list; rows from the previous load are not kept,
            // because the reply already contains them.
            image_details = Sonuclar;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter is swapped, since a new adapter resets the list to the top.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanKisilerAdapter(YeniSiparisEkleBulunanDigerAdresler.this, image_details));
            // Puts the last row seen before the load at the top; example: with rows 40 to 49 on
            // screen and 100 rows loaded, row 49 comes first and rows 50 onward follow it.
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // Same short-reply rule as in Yenile, applied after each scroll load.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are attached again for each new adapter, and each listener again starts a
            // Sonucal, so every scroll load can set off the next one.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BulunanKisilerDetayAlanlari bulunan_secilen = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(YeniSiparisEkleBulunanDigerAdresler.this, R.anim.fade_out));
                            Intent adres = new Intent(YeniSiparisEkleBulunanDigerAdresler.this, YeniSiparisEkleBulunanDigerAdresler.class);
                            // The selected row's Adreskod, stored by doInBackground through
                            // setKodu, is what the caller receives.
                            adres.putExtra("ADRESKOD", bulunan_secilen.getKodu().toString());
                            setResult(1, adres);
                            onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int items = lv1.getCount();
                        boolean limit = items - 1 <= lv1.getLastVisiblePosition();
                        // The pd check matters here because this Sonucal's own dialog is the
                        // shared field at this point, so no new load starts while it is showing.
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()
                                && limit && !loadingMore) {
                            ilk += 50;
                            son += 50;
                            new Sonucal().execute();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                        if (loadMore && loadingMore) {

                        }
                    }
                });

            } else {
                // Empty reply: the message is shown and loadingMore is already true, since son is
                // larger than zero rows.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Closes a progress dialog left open by a load still running, so it does not outlive the
     * activity window.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
