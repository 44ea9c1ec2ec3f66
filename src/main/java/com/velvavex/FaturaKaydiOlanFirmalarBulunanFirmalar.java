/*
 * Lists the companies with invoice records that match the search criteria passed in by the
 * previous screen, fetched from a SOAP web service. onCreate reads the criteria and service
 * settings once and starts Sonucal. Sonucal and Yenile send the same request on a background
 * thread, then rebuild the list adapter on the UI thread from the rows returned. Paging runs
 * through the shared fields son and loadingMore: scrolling to the end raises son by 50 and runs
 * Sonucal again, and a reply with fewer rows than son sets loadingMore, which stops paging until a
 * pull-to-refresh clears it. The shared pd dialog stays up during each call and also gates new
 * page loads.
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

public class FaturaKaydiOlanFirmalarBulunanFirmalar extends AnaMenu {
    Context context;
    ProgressDialog pd;
    ListView lv1;
    /**
     * Rows currently shown. A successful call replaces the whole list rather than appending to it.
     * It is null until the first call succeeds, which is why both onPostExecute methods return
     * early on failure before reading it.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    CoordinatorLayout coordinatorLayout;

    /**
     * Search criteria from the launching intent, sent unchanged with every request. lisans is sent
     * under the name firmakodu.
     */
    String kodu, firma, semt, ulke, sehir, ilce, adres, lisans;
    String activityadi;

    /**
     * son is the row count placed in each request: 50 at first, then 50 more for each page loaded
     * by scrolling. ilk moves in step with it.
     */
    Integer ilk = 1, son = 50;
    Integer sayi = 0;
    /**
     * Set to true once a reply holds fewer rows than son, which marks the end of the data. While
     * it is true, the scroll listener loads no more pages. Only pull-to-refresh sets it back to
     * false.
     */
    Boolean loadingMore = false;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ArrayList<String> satir = new ArrayList<String>();
    /**
     * Service base address taken from settings; the request URL is built by appending to it. KNO
     * is sent with each request as kno.
     */
    String NAMESPACE;
    String KNO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bulunanmusteriler);

        context = this;

        Bundle INTENT = new Bundle();

        // getExtras returns null for an intent with no extras, and the next line would then throw,
        // so callers must always pass extras. Only ulke has a default of ""; any other missing key
        // leaves its field null and is sent that way.
        INTENT = this.getIntent().getExtras();
        kodu = INTENT.getString("kodu");
        firma = INTENT.getString("firma");
        semt = INTENT.getString("semt");
        ulke = INTENT.getString("ulke","");
        sehir = INTENT.getString("sehir");
        ilce = INTENT.getString("ilce");
        adres = INTENT.getString("adres");
        lisans = INTENT.getString("lisans");

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.editor = preferences.edit();
        // Read once here, so a settings change only takes effect when the activity is created
        // again.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");

        setTitle(getString(R.string.bulunanfirmalar));

        lv1 = (ListView) findViewById(R.id.musterilistesi);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);

        // A refresh clears the end-of-data flag and runs the request again with the current son,
        // so it asks for as many rows as are already loaded. The swipe spinner is hidden at once
        // because pd shows progress instead.
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadingMore = false;
                        new Yenile().execute();
                        yenile.setRefreshing(false);
                    }
                }
        );

        // First load with son at 50.
        new Sonucal().execute();

    }

    /**
     * Back starts the search screen fresh and finishes this one, so the result list is not kept on
     * the back stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(FaturaKaydiOlanFirmalarBulunanFirmalar.this, FaturaKaydiOlanFirmalar.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the first page and each later page reached by scrolling, and keeps the scroll position
     * when the list is rebuilt.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        // True when the service call or the parsing of a row failed.
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run creates a new dialog and overwrites pd, so the scroll listener and
            // onDestroy always see the newest one. Because it is not cancelable, it stays up until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // Rows are collected locally and assigned to the field after the try block. After a
            // failed call, image_details keeps its previous rows.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_al = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari image_detailt;

            /* SOAP Bağlantısı - Sonuçları ayrıştırıyoruz (Parse) */
            final String NAMESPACE1 = "http://service.crm.example/";
            final String METHOD_NAME1 = "FaturaKaydiOlanFirmalariListele";
            final String SOAP_ACTION1 = NAMESPACE1 + METHOD_NAME1;
            // The suffix is appended directly, so the stored base address must end with its own
            // path separator.
            final String URL1 = NAMESPACE + "mservice.asmx";

            SoapObject rpc2 = new SoapObject(NAMESPACE1, METHOD_NAME1);

            // son is the only paging value placed in the request.
            rpc2.addProperty("son", son);
            rpc2.addProperty("kodu", kodu);
            rpc2.addProperty("firma", firma);
            rpc2.addProperty("ulke", ulke);
            rpc2.addProperty("sehir", sehir);
            rpc2.addProperty("semt", semt);
            rpc2.addProperty("ilce", ilce);
            rpc2.addProperty("adres", adres);
            rpc2.addProperty("firmakodu", lisans);
            rpc2.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the form an ASP.NET asmx service
            // expects. implicitTypes leaves out the xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(rpc2);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

            try {
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                // Each child of the result that is a SoapObject is one company row. The instanceof
                // check skips any other children.
                SoapObject sor = (SoapObject) envelope.getResponse();

                for (int i = 0; i < sor.getPropertyCount(); i++) {
                    Object property = sor.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject kayit = (SoapObject) property;

                        // A missing or non-numeric "Sayi" throws here and ends the loop. The
                        // call then counts as failed.
                        sayi = Integer.parseInt(kayit.getProperty("Sayi").toString());
                        image_detailt = new BulunanMusterilerDetayAlanlari();
                        // Every row gets the same fixed icon.
                        image_detailt.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        image_detailt.setKodu(kayit.getProperty("Kodu").toString());

                        // ksoap2 parses an empty element as an empty SoapObject whose text is
                        // anyType{}, so that text is mapped to an empty string and the list shows
                        // a blank field.
                        if (kayit.getProperty("Firma").toString().equals("anyType{}")) {
                            image_detailt.setFirma("");
                        } else {
                            image_detailt.setFirma(kayit.getProperty("Firma").toString());
                        }

                        if (kayit.getProperty("Adres").toString().equals("anyType{}")) {
                            image_detailt.setAdres("");
                        } else {
                            image_detailt.setAdres(kayit.getProperty("Adres").toString());
                        }

                        if (kayit.getProperty("Telefon").toString().equals("anyType{}")) {
                            image_detailt.setTelefon("");
                        } else {
                            image_detailt.setTelefon(kayit.getProperty("Telefon").toString());
                        }

                        image_details_al.add(image_detailt);

                    }
                }
            } catch (Exception e) {
                // Failures are logged. The screen keeps the rows it already had, and paging is not
                // marked as finished, so the next scroll to the end tries again.
                hata = true;
                e.printStackTrace();
                return null;
            }

            // Reached only when every row was parsed, so the list is never left half-replaced.
            image_details = image_details_al;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before setAdapter, which resets the position. Restoring it puts the previously
            // last visible row at the top. For example, with rows 0 to 49 loaded and row 49 at the
            // bottom, after 100 rows load, row 49 is at the top and new rows follow below it.
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(FaturaKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            lv1.setSelectionFromTop(lastVisiblePosition, 0);

            pd.dismiss();
            // Example: son is 100 and the reply has 73 rows, so 100 > 73 sets loadingMore and
            // paging stops. A reply of exactly 100 rows leaves it false, and the next scroll to
            // the end asks for 150.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            // On an empty reply no listeners are set and a "no records" message is shown. Because
            // son is at least 50, the check above has already set loadingMore.
            if (image_details.size() > 0) {

                // Attached again after each load; setting a listener replaces the previous one.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari ilanListe = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(FaturaKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out));
                            Intent dongu = new Intent(FaturaKaydiOlanFirmalarBulunanFirmalar.this, FaturaKaydiOlanFirmalarFaturaListesi.class);
                            // The row's code is passed as kodu2. This activity is not finished, so
                            // back returns to the list.
                            dongu.putExtra("kodu2", ilanListe.getKodu().toString());
                            startActivity(dongu);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                        // A threshold of 1 means loading starts once the last row is visible. With
                        // 50 rows, getLastVisiblePosition must be at least 49.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (i == SCROLL_STATE_IDLE) {
                            // A showing dialog means a call from this screen is still running.
                            // Checking for it keeps a second page load from starting on top of it.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                // Both counters are raised before the task starts, so the new
                                // Sonucal sends son 100 after the first page.
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
                        }
                    }
                });

            } else {
                com.google.android.material.snackbar.Snackbar snackBar = SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackBar.show();

            }

        }
    }

    /**
     * Pull-to-refresh version of Sonucal. It sends the same request and parses the rows the same
     * way, but shows the list from the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Same role as hata in Sonucal.
         */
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


            ArrayList<BulunanMusterilerDetayAlanlari> image_details_al = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari image_detailt;

            /* SOAP Bağlantısı - Sonuçları ayrıştırıyoruz (Parse) */
            final String NAMESPACE1 = "http://service.crm.example/";
            final String METHOD_NAME1 = "FaturaKaydiOlanFirmalariListele";
            final String SOAP_ACTION1 = NAMESPACE1 + METHOD_NAME1;
            final String URL1 = NAMESPACE + "mservice.asmx";

            SoapObject rpc2 = new SoapObject(NAMESPACE1, METHOD_NAME1);

            rpc2.addProperty("son", son);
            rpc2.addProperty("kodu", kodu);
            rpc2.addProperty("firma", firma);
            rpc2.addProperty("ulke", ulke);
            rpc2.addProperty("sehir", sehir);
            rpc2.addProperty("semt", semt);
            rpc2.addProperty("ilce", ilce);
            rpc2.addProperty("adres", adres);
            rpc2.addProperty("firmakodu", lisans);
            rpc2.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(rpc2);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

            try {
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                SoapObject sor = (SoapObject) envelope.getResponse();

                for (int i = 0; i < sor.getPropertyCount(); i++) {
                    Object property = sor.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject kayit = (SoapObject) property;

                        sayi = Integer.parseInt(kayit.getProperty("Sayi").toString());
                        image_detailt = new BulunanMusterilerDetayAlanlari();
                        image_detailt.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        image_detailt.setKodu(kayit.getProperty("Kodu").toString());

                        if (kayit.getProperty("Firma").toString().equals("anyType{}")) {
                            image_detailt.setFirma("");
                        } else {
                            image_detailt.setFirma(kayit.getProperty("Firma").toString());
                        }

                        if (kayit.getProperty("Adres").toString().equals("anyType{}")) {
                            image_detailt.setAdres("");
                        } else {
                            image_detailt.setAdres(kayit.getProperty("Adres").toString());
                        }

                        if (kayit.getProperty("Telefon").toString().equals("anyType{}")) {
                            image_detailt.setTelefon("");
                        } else {
                            image_detailt.setTelefon(kayit.getProperty("Telefon").toString());
                        }

                        image_details_al.add(image_detailt);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            image_details = image_details_al;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(FaturaKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            // Jumps to the first row instead of restoring the previous scroll position.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();
            // Same end-of-data rule as in Sonucal. Because the refresh asks for the current son, a
            // reply as long as before leaves paging on.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari ilanListe = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(FaturaKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out));
                            Intent dongu = new Intent(FaturaKaydiOlanFirmalarBulunanFirmalar.this, FaturaKaydiOlanFirmalarFaturaListesi.class);
                            dongu.putExtra("kodu2", ilanListe.getKodu().toString());
                            startActivity(dongu);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (i == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                // Pages loaded after a refresh go through Sonucal, which keeps the
                                // scroll position.
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
                        }
                    }
                });

            } else {
                com.google.android.material.snackbar.Snackbar snackBar = SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackBar.show();

            }

        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed mid-call, so its
        // window does not outlive the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
