/*
 * Shows a paged list of orders fetched from a SOAP service for the code passed in the launching
 * intent, and opens a detail screen when a row is tapped. Sonucal runs on start and whenever the
 * list is scrolled to its last row, and Yenile runs on pull-to-refresh. Both send the same
 * request, build the whole row list from the response and replace the adapter. They share pd,
 * image_details, son and loadingMore with the activity. Each scroll load raises son by 50 first,
 * and loadingMore stops further scroll loads once a response holds fewer rows than son.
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

public class SiparisKaydiOlanFirmalarSiparisListesi extends AnaMenu {

    /**
     * One dialog field shared by both tasks and onDestroy; each task replaces it in onPreExecute,
     * and the scroll listener reads it to skip new loads while one is running.
     */
    private ProgressDialog pd;
    private Context context;
    SharedPreferences preferences;


    /**
     * Rows of the last successful response; null until the first load succeeds, and replaced as a
     * whole, never appended to, on each load.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<>();

    SharedPreferences.Editor editor;
    String sisno;
    String activityadi;
    String gonderilensemt;
    String gonderilenkodu;
    String gonderilensehir;
    String gonderilenfirma;
    String selectquery;
    String userName;
    String password;
    String kullaniciadi;

    String url;
    String kodu;
    String lisans;
    String KNO;

    String NAMESPACE;
    ImageButton menuyedon;
    /**
     * Guards the scroll listener: while true, reaching the last row starts no request.
     */
    Boolean loadingMore = false;
    int sayi = 0;
    int ilk = 1;
    /**
     * son is the row count sent to the service; it starts at 50 and each scroll load adds 50, so
     * the third page asks for 150. ilk moves in step with it but is not part of the request.
     */
    int son = 50;

    String driver;

    CoordinatorLayout coordinatorLayout;
    ListView lv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;

        // NAMESPACE is the base of the service address, and lisans and KNO go into every request
        // as firmakodu and kno; missing keys give empty strings.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO", "");


        Bundle b = new Bundle();
        b = getIntent().getExtras();
        // The launching intent must carry extras, since b is used without a null check; the kodu2
        // value is sent as kodu in every request.
        kodu = b.getString("kodu2");

        setTitle(getString(R.string.alinansiparisler));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // son is not reset here, so a refresh asks for as many rows as the last page did.
                loadingMore = false;
                new Yenile().execute();
                // The spinner is stopped at once because the task shows its own progress dialog
                // instead.
                yenile.setRefreshing(false);
            }
        });

        // First load; son is still 50 here.
        new Sonucal().execute();

    }

    /**
     * Reloads the list for pull-to-refresh; its request matches Sonucal's, and it differs only in
     * returning the list to the top afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        private boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays until onPostExecute or onDestroy
            // dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final ArrayList<FirmaServisleriDetayAlanlari> modrooms = new ArrayList<>();
            FirmaServisleriDetayAlanlari servisacma = new FirmaServisleriDetayAlanlari();
            String SOAP_ACTION = "http://soap.vendor.example/" + "FirmaSiparisListesi";
            // The request URL is NAMESPACE followed directly by mservice.asmx, with nothing
            // inserted between them.
            String url = NAMESPACE +"mservice.asmx";
            SoapObject Request = new SoapObject("http://soap.vendor.example/", "FirmaSiparisListesi");
            Request.addProperty("kodu", kodu);
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way .NET asmx services expect;
            // implicitTypes leaves out type attributes on the properties.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(url);

            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject  response = (SoapObject ) soapEnvelope.getResponse();
                // Each SoapObject child of the response becomes one row, in response order; other
                // child types are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {

                        SoapObject obj = (SoapObject) property;
                        // Sayi is parsed on every row, so a non-numeric value fails the whole load
                        // through the catch below; the field keeps the last row's value.
                        sayi = Integer.parseInt((obj.getProperty("Sayi")).toString());
                        FirmaServisleriDetayAlanlari newsData = new FirmaServisleriDetayAlanlari();

                        // Every row gets the same icon.
                        newsData.setResim(ContextCompat.getDrawable(context, R.drawable.siparisgecmisi));

                        // Sipno is stored through setAfis and Kodu through setKodu; the click
                        // handler reads both back as extras for the detail screen.
                        newsData.setAfis(obj.getProperty("Sipno").toString());
                        newsData.setKodu(obj.getProperty("Kodu").toString());

                        // empty SOAP values arrive as "anyType{}"
                        if (obj.getProperty("Firma").toString().equals("anyType{}")) {
                            newsData.setFirma("");
                        } else {
                            newsData.setFirma(obj.getProperty("Firma").toString());
                        }
                        // Without Sipalan the line reads like "<tarih> :<Tarih>"; with it, " - "
                        // and the siparisalan label plus the value are appended, both labels
                        // coming from string resources.
                        if (obj.getProperty("Sipalan").toString().equals("anyType{}")) {
                            newsData.setAdres(getString(R.string.tarih)+" :" + (obj.getProperty("Tarih")).toString());
                        } else {
                            newsData.setAdres(getString(R.string.tarih)+" :" + (obj.getProperty("Tarih")).toString()+" - "+getString(R.string.siparisalan)+" :"+ (obj.getProperty("Sipalan").toString()));
                        }
                        if (obj.getProperty("Sipveren").toString().equals("anyType{}")) {
                            newsData.setTelefon("");
                        } else {
                            newsData.setTelefon(obj.getProperty("Sipveren").toString());
                        }

                        modrooms.add(newsData);

                    }
                }
            } catch (Exception e) {
                // hata tells onPostExecute to take the error branch; on the first load
                // image_details stays null.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // This runs only when the call and parsing succeed, so a failed call keeps the rows
            // already shown. A short list sets loadingMore in onPostExecute.
            image_details = modrooms;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // The normal dismiss below is skipped by the return, so the dialog is closed here; the
            // previous adapter and rows stay in place.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is built over the full list each time, so the list view shows exactly
            // the last successful response.
            FirmaServisleriAdapter adapter = new FirmaServisleriAdapter(SiparisKaydiOlanFirmalarSiparisListesi.this, image_details);
            lv1.setAdapter(adapter);
            // Refresh always scrolls back to the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // loadingMore is set only here and in the matching Sonucal check, and goes back to false
            // only on a pull-to-refresh. Once the service returns fewer rows than asked for,
            // scrolling triggers no other load until then.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            // Listeners are registered only when rows exist; each registration replaces the one
            // from an earlier load, since a list view keeps one click and one scroll listener.
            if (image_details.size() > 0) {

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is the row object from image_details at the tapped position.
                        FirmaServisleriDetayAlanlari dataModel = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(SiparisKaydiOlanFirmalarSiparisListesi.this, R.anim.fade_out));

                            Intent hareket = new Intent(SiparisKaydiOlanFirmalarSiparisListesi.this, SiparisKaydiOlanFirmalarSiparisDetayi.class);
                            // sipno and kodu identify the order for the detail screen, and
                            // activity carries this class name.
                            hareket.putExtra("sipno", dataModel.getAfis().toString());
                            hareket.putExtra("kodu", dataModel.getKodu().toString());
                            hareket.putExtra("activity", "com.velvavex.SiparisKaydiOlanFirmalarSiparisListesi");
                            startActivity(hareket);
                            // This list instance closes as the detail screen opens, discarding its
                            // loaded rows and paging state.
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Loads the next page when scrolling stops with the last row on screen.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // With threshold 1 the last row must be visible: for 50 rows,
                        // getLastVisiblePosition must reach 49.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // A showing dialog means a load is running, so no second request is
                            // started.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (!loadingMore) {
                                        // Both counters are raised before the task starts, so a
                                        // request that fails still leaves them raised.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount && loadingMore) {
                        }
                    }
                });
            } else {

                // The adapter was already replaced above, so an empty response clears any rows
                // shown before this message.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Loads the first page on start and each further page from the scroll listener; it sends the
     * same request as Yenile but keeps the scroll position when the list is rebuilt.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        private boolean hata = false;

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
            final ArrayList<FirmaServisleriDetayAlanlari> modrooms = new ArrayList<>();
            FirmaServisleriDetayAlanlari servisacma = new FirmaServisleriDetayAlanlari();
            String SOAP_ACTION = "http://soap.vendor.example/" + "FirmaSiparisListesi";
            String url = NAMESPACE +"mservice.asmx";
            SoapObject Request = new SoapObject("http://soap.vendor.example/", "FirmaSiparisListesi");
            Request.addProperty("kodu", kodu);
            // For scroll loads son was raised before this task started, so this is the new, larger
            // row count.
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(url);

            try {
                transport.call(SOAP_ACTION, soapEnvelope);

                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {

                        SoapObject obj = (SoapObject) property;
                        sayi = Integer.parseInt((obj.getProperty("Sayi")).toString());

                        FirmaServisleriDetayAlanlari newsData = new FirmaServisleriDetayAlanlari();

                        newsData.setResim(ContextCompat.getDrawable(context, R.drawable.siparisgecmisi));

                        newsData.setAfis(obj.getProperty("Sipno").toString());
                        newsData.setKodu(obj.getProperty("Kodu").toString());

                        if (obj.getProperty("Firma").toString().equals("anyType{}")) {
                            newsData.setFirma("");
                        } else {
                            newsData.setFirma(obj.getProperty("Firma").toString());
                        }
                        if (obj.getProperty("Sipalan").toString().equals("anyType{}")) {
                            newsData.setAdres(getString(R.string.tarih)+" :" + (obj.getProperty("Tarih")).toString());
                        } else {
                            newsData.setAdres(getString(R.string.tarih)+" :" + (obj.getProperty("Tarih")).toString()+" - "+getString(R.string.siparisalan)+" :"+ (obj.getProperty("Sipalan").toString()));
                        }
                        if (obj.getProperty("Sipveren").toString().equals("anyType{}")) {
                            newsData.setTelefon("");
                        } else {
                            newsData.setTelefon(obj.getProperty("Sipveren").toString());
                        }

                        modrooms.add(newsData);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            image_details = modrooms;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // A failed page leaves son raised by 50, so the next scroll load asks for 50 more
            // again rather than retrying the same count.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before the adapter is replaced, because setting a new adapter
            // resets the list to its top.
            int position = lv1.getLastVisiblePosition();
            FirmaServisleriAdapter adapter = new FirmaServisleriAdapter(SiparisKaydiOlanFirmalarSiparisListesi.this, image_details);
            lv1.setAdapter(adapter);
            // Example: with row 49 last visible before a 100-row load, row 49 is put at the top,
            // so the new rows follow below it.
            lv1.setSelectionFromTop(position, 0);
            pd.dismiss();


            // Example: son 100 and 80 rows returned gives 100 > 80, so loadingMore turns true;
            // exactly 100 rows would leave it false.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {

                // Same handler as Yenile's, registered again after every successful non-empty
                // load.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        FirmaServisleriDetayAlanlari dataModel = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(SiparisKaydiOlanFirmalarSiparisListesi.this, R.anim.fade_out));

                            Intent hareket = new Intent(SiparisKaydiOlanFirmalarSiparisListesi.this, SiparisKaydiOlanFirmalarSiparisDetayi.class);
                            hareket.putExtra("sipno", dataModel.getAfis().toString());
                            hareket.putExtra("kodu", dataModel.getKodu().toString());
                            hareket.putExtra("activity", "com.velvavex.SiparisKaydiOlanFirmalarSiparisListesi");
                            startActivity(hareket);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (!loadingMore) {
                                        // Overlapping triggers are held off only by the dialog
                                        // check above, since the counters change before the task
                                        // shows its dialog.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount && loadingMore) {
                        }
                    }
                });
            } else {

                // Listeners from an earlier non-empty load stay registered.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Both tasks write the same pd field, so only the latest dialog is checked; it is closed
        // here so it does not outlive the activity window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
