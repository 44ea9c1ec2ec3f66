/*
 * Shows a paged list of firms that match search criteria handed in as intent extras, fetched from
 * a SOAP web service, and lets the user pick one to start a new offer. Two AsyncTasks, Sonucal and
 * Yenile, send the same TumFirmalariListele request, built from the extras plus stored
 * preferences. Each rebuilds the ListView adapter from the whole response, and they differ only in
 * where the list is scrolled afterwards. The shared field son is the row count asked for: reaching
 * the bottom raises it by 50 and runs Sonucal again, while loadingMore stops paging once the
 * server returns fewer rows than asked. The ProgressDialog pd, shared by both tasks, also acts as
 * the busy flag that keeps a second page request from starting mid-fetch.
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

public class YeniTeklifEkleBulunanTumFirmalar extends AnaMenu {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Rows of the last successful fetch. Each task replaces the list as a whole instead of
     * appending to it, and a failed fetch leaves it unchanged.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    String activityadi;
    String kodu,adres,ilce,firma,ulke,sehir,semt,lisans,NAMESPACE,KNO;

    Integer ilk=1;
    /**
     * Number of rows requested through the son property. It starts at one page of 50 and grows by
     * 50 per page, so each request asks for the list up to this count.
     */
    Integer son=50;
    Integer sayi=0;
    /**
     * True once a fetch returned fewer rows than son, meaning no further page exists. It blocks
     * the scroll listener from asking for more until a swipe refresh clears it.
     */
    Boolean loadingMore = false;

    /**
     * Shared by both tasks: created and shown in onPreExecute, dismissed in onPostExecute, and
     * checked by the scroll listener as the sign that a fetch is running.
     */
    ProgressDialog pd;
    Context context;

    ListView lv1;

    CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bulunanmusteriler);

        context = this;
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        // These are the search criteria from the calling screen. Only ulke has a default; the
        // other keys yield null when absent.
        kodu = bundle.getString("kodu");
        firma = bundle.getString("firma");
        semt = bundle.getString("semt");
        ulke = bundle.getString("ulke","");
        sehir = bundle.getString("sehir");
        ilce = bundle.getString("ilce");
        adres = bundle.getString("adres");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // NAMESPACE holds the service base address, to which both tasks append mservice.asmx with
        // no separator. lisans is sent as firmakodu and KNO as kno.
        NAMESPACE =  preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        lisans = preferences.getString("lisans","");

        this.setTitle(getString(R.string.bulunanfirmalar));

        lv1 = (ListView) findViewById(R.id.musterilistesi);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears loadingMore so paging can resume, then refetches with the current son, so
                // the refreshed list holds as many rows as were already paged in. The swipe
                // spinner is stopped at once because the ProgressDialog shows the wait instead.
                loadingMore = false;
                new Yenile().execute(new Void[0]);
                yenile.setRefreshing(false);
            }
        });

        // The initial fetch asks for the first 50 rows, the starting value of son.
        new Sonucal().execute(new Void[0]);

    }

    /**
     * Back starts the firm search screen afresh and closes this one instead of returning through
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(YeniTeklifEkleBulunanTumFirmalar.this,YeniTeklifEkleFirmaAra.class);
        startActivity(i);
        finish();
    }

    /**
     * Refresh task: it sends the same request as Sonucal but puts the list back at its first row
     * afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in the background when the call or the parsing throws, so onPostExecute shows an
         * error message instead of touching the list.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog blocks input during the call, and its visibility tells the
            // scroll listener that a fetch is under way.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<BulunanMusterilerDetayAlanlari> feedback_result_items = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari detay_alanlari = new BulunanMusterilerDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/"+"TumFirmalariListele";
            final String NAMESPACE2 = "http://service.vendor.example/";
            final String URL = NAMESPACE+"mservice.asmx";
            final String METHOD_NAME = "TumFirmalariListele";

            SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME);
            // Only son limits the size of the result; the other properties carry the search
            // criteria and the stored account values.
            request.addProperty("son",son);
            request.addProperty("kodu",kodu);
            request.addProperty("firma",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("semt",semt);
            request.addProperty("ilce",ilce);
            request.addProperty("adres",adres);
            request.addProperty("firmakodu",lisans);

            request.addProperty("kno",KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet makes ksoap2 write parameters in the namespaced form an ASMX service expects,
            // and implicitTypes leaves out xsi:type attributes.
            envelope.dotNet = true;

            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {

                androidHttpTransport.call(SOAP_ACTION,envelope);
                SoapObject response = (SoapObject)envelope.getResponse();

                // Each child of the response that is itself a SoapObject becomes one row; other
                // children are skipped.
                for (int  i = 0; i < response.getPropertyCount(); i++) {

                    Object property = response.getProperty(i);

                    if (property instanceof SoapObject) {

                        SoapObject cstrSoap = (SoapObject)property;

                        sayi = Integer.parseInt(cstrSoap.getProperty("Sayi").toString());

                        detay_alanlari = new BulunanMusterilerDetayAlanlari();

                        // Every row gets the same icon.
                        detay_alanlari.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        detay_alanlari.setKodu(cstrSoap.getProperty("Kodu").toString());

                        // ksoap2 renders an empty element as a SoapObject whose text is anyType{},
                        // so that text is mapped to an empty string. This also means getFirma
                        // never returns null for the click handler.
                        if(cstrSoap.getProperty("Firma").toString().equals("anyType{}")){
                            detay_alanlari.setFirma("");
                        } else{
                            detay_alanlari.setFirma(cstrSoap.getProperty("Firma").toString());
                        }

                        if(cstrSoap.getProperty("Adres").toString().equals("anyType{}")){
                            detay_alanlari.setAdres("");
                        } else{
                            detay_alanlari.setAdres(cstrSoap.getProperty("Adres").toString());
                        }

                        if(cstrSoap.getProperty("Telefon").toString().equals("anyType{}")){
                            detay_alanlari.setTelefon("");
                        } else{
                            detay_alanlari.setTelefon(cstrSoap.getProperty("Telefon").toString());
                        }

                        feedback_result_items.add(detay_alanlari);
                    }
                }
            }

            catch (Exception ex) {

                ex.printStackTrace();
                hata = true;
                // Returning before the assignment below keeps the previous image_details.
                return null;
            }
            // Written on the worker thread and read in onPostExecute; AsyncTask makes this write
            // visible there.
            image_details = feedback_result_items;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter per fetch replaces the old list entirely, and the next line then shows
            // the first row.
            lv1.setAdapter(new BulunanMusterilerAdapter(YeniTeklifEkleBulunanTumFirmalar.this,image_details));

            lv1.setSelectionFromTop(0,0);

            pd.dismiss();

            // Fewer rows than asked means the data has ended. For example, with son at 100 and 73
            // rows returned, 100 > 73 sets loadingMore and scrolling stops asking. If exactly son
            // rows come back, paging stays open and the next request may bring no new rows.
            if(son > image_details.size()){
                loadingMore = true;
            }

            if(image_details.size() > 0) {

                // Listeners are set again after every non-empty fetch, each one replacing the
                // previous listener.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // getItemAtPosition yields the adapter's row object, which carries the
                        // firm code and name passed on to the offer screen.
                        BulunanMusterilerDetayAlanlari oAdapter = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try {
                            // The fade starts, but the next activity is launched right away
                            // without waiting for it to finish.
                            view.startAnimation(AnimationUtils.loadAnimation(YeniTeklifEkleBulunanTumFirmalar.this, R.anim.fade_out));

                            Intent i = new Intent(YeniTeklifEkleBulunanTumFirmalar.this, YeniTeklifEkle.class);

                            i.putExtra("kodu", oAdapter.getKodu().toString());
                            i.putExtra("firma", oAdapter.getFirma().toString());
                            startActivity(i);

                        }catch (Exception e){

                            e.printStackTrace();

                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // The index of the final row, so the test below passes only when that row
                        // is on screen.
                        final int lastItem = lv1.getCount() - 1;

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The dialog is visible from onPreExecute until onPostExecute, so this
                            // check keeps a second page request from starting while one is
                            // running.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= lastItem) {
                                    if (!loadingMore) {

                                        // This moves forward by one page, and Sonucal then reads
                                        // the new son. For example, the first time the bottom is
                                        // reached, son goes from 50 to 100.
                                        ilk = ilk + 50;
                                        son = son + 50;

                                        new Sonucal().execute(new Void[0]);

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount) {

                            if (loadingMore) {
                                ;
                            }
                        }
                    }
                });
            } else{

                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Paging task used for the first load and for every further page; it keeps the scroll position
     * near where the user was.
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
        protected Void doInBackground(Void... voids) {

            ArrayList<BulunanMusterilerDetayAlanlari> feedback_result_items = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari detay_alanlari = new BulunanMusterilerDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/"+"TumFirmalariListele";
            final String NAMESPACE2 = "http://service.vendor.example/";
            final String URL = NAMESPACE+"mservice.asmx";
            final String METHOD_NAME = "TumFirmalariListele";

            SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME);
            request.addProperty("son",son);
            request.addProperty("kodu",kodu);
            request.addProperty("firma",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("semt",semt);
            request.addProperty("ilce",ilce);
            request.addProperty("adres",adres);
            request.addProperty("firmakodu",lisans);

            request.addProperty("kno",KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;

            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {

                androidHttpTransport.call(SOAP_ACTION,envelope);
                SoapObject response = (SoapObject)envelope.getResponse();

                for (int  i = 0; i < response.getPropertyCount(); i++) {

                    Object property = response.getProperty(i);

                    if (property instanceof SoapObject) {

                        SoapObject cstrSoap = (SoapObject)property;

                        sayi = Integer.parseInt(cstrSoap.getProperty("Sayi").toString());

                        detay_alanlari = new BulunanMusterilerDetayAlanlari();

                        detay_alanlari.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        detay_alanlari.setKodu(cstrSoap.getProperty("Kodu").toString());

                        if(cstrSoap.getProperty("Firma").toString().equals("anyType{}")){
                            detay_alanlari.setFirma("");
                        } else{
                            detay_alanlari.setFirma(cstrSoap.getProperty("Firma").toString());
                        }

                        if(cstrSoap.getProperty("Adres").toString().equals("anyType{}")){
                            detay_alanlari.setAdres("");
                        } else{
                            detay_alanlari.setAdres(cstrSoap.getProperty("Adres").toString());
                        }

                        if(cstrSoap.getProperty("Telefon").toString().equals("anyType{}")){
                            detay_alanlari.setTelefon("");
                        } else{
                            detay_alanlari.setTelefon(cstrSoap.getProperty("Telefon").toString());
                        }

                        feedback_result_items.add(detay_alanlari);
                    }
                }
            }

            catch (Exception ex) {

                ex.printStackTrace();
                hata = true;
                return null;
            }
            image_details = feedback_result_items;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Saves the last visible row before the new adapter resets the list, then puts that
            // row at the top. For example, with rows 0 to 49 loaded and 49 last visible, the new
            // list opens at row 49 with rows 50 onward below it.
            int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(YeniTeklifEkleBulunanTumFirmalar.this,image_details));
            lv1.setSelectionFromTop(index,0);

            pd.dismiss();

            // This is the same end-of-data test as in Yenile: a short response closes paging.
            if(son > image_details.size()){
                loadingMore = true;
            }

            if(image_details.size() > 0) {

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari oAdapter = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(YeniTeklifEkleBulunanTumFirmalar.this, R.anim.fade_out));

                            Intent i = new Intent(YeniTeklifEkleBulunanTumFirmalar.this, YeniTeklifEkle.class);

                            i.putExtra("kodu", oAdapter.getKodu().toString());
                            i.putExtra("firma", oAdapter.getFirma().toString());
                            startActivity(i);

                        }catch (Exception e){

                            e.printStackTrace();

                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        final int lastItem = lv1.getCount() - 1;

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Same guards as in Yenile's listener: no running fetch, bottom row
                            // visible, and paging still open.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= lastItem) {
                                    if (!loadingMore) {

                                        ilk = ilk + 50;
                                        son = son + 50;

                                        new Sonucal().execute(new Void[0]);

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount) {

                            if (loadingMore) {
                                ;
                            }
                        }
                    }
                });
            } else{

                // An empty response shows a no-records message, and no listeners are set.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still visible dialog so it is not left attached to the destroyed window, for
        // example when the activity is closed during a fetch.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
