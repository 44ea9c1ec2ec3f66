/*
 * Shows the customers that match search criteria from the launching screen, fetched from a SOAP
 * web service, and lets the user page further, refresh, open one customer or add a new one.
 * onCreate reads the criteria from the intent extras and the service address and identity values
 * from default shared preferences, then starts Sonucal. Sonucal and Yenile send the same
 * MusteriListele request in the background; on success each replaces image_details with a fresh
 * list and then rebuilds the ListView adapter on the UI thread. The two tasks share pd, son and
 * loadingMore: son sets how many rows are requested, loadingMore stops paging once fewer rows come
 * back, and a visible pd keeps the scroll listener from starting a second load.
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

public class BulunanMusteriler extends AnaMenu {
    /**
     * XML namespace of the request element and prefix of the SOAP action, which gives NAMESPACE1 +
     * "MusteriListele".
     */
    static final String NAMESPACE1 = "http://soap.example/";
    Integer ilk = 1;
    /**
     * Row count sent to the service as son. It starts at 50, grows by 50 per page, and is compared
     * with the returned row count to detect the end of results.
     */
    Integer son = 50;
    /**
     * Set to true once a load returns fewer rows than requested, which stops further paging.
     * A pull-to-refresh resets it.
     */
    Boolean loadingMore = false;
    /**
     * Rows currently shown. Each successful load replaces the whole list rather than appending to
     * it, and it is null until the first load succeeds.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    Context context;
    ProgressDialog pd;
    ListView lv1;
    /**
     * NAMESPACE holds the service base URL. KNO and lisans go out with every request as kno and
     * firmakodu.
     */
    String NAMESPACE, KNO, lisans;
    SharedPreferences preferences;
    /**
     * Search criteria from the launching intent, sent unchanged as request properties on every
     * load.
     */
    String kodu, firma, semt, ilce, ulke, sehir, adres;
    ArrayList<String> satir = new ArrayList<>();
    /**
     * Holds the Sayi value of the last row parsed; a non-numeric value makes the whole load fail.
     */
    Integer sayi = 0;
    CoordinatorLayout coordinatorLayout;
    String activityadi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        Bundle bundle = new Bundle();
        Intent mIntent = getIntent();
        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // next line then throws.
        bundle = mIntent.getExtras();
        kodu = bundle.getString("kodu");
        firma = bundle.getString("firma");
        semt = bundle.getString("semt");
        ilce = bundle.getString("ilce");
        // Only ulke has a default, so it becomes an empty string when missing; the other criteria
        // are null when their keys are absent.
        ulke = bundle.getString("ulke","");
        sehir = bundle.getString("sehir");
        adres = bundle.getString("adres");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE is joined directly with "mservice.asmx" to form the endpoint, so the stored
        // value must end with a slash.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.bulunanmusteriler));
        lv1 = findViewById(R.id.musterilistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile2;
        yenile2 = findViewById(R.id.yenile);
        yenile2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the end flag first lets paging resume after a refresh, because Yenile
                // sets it again only if the reloaded list is still short.
                loadingMore = false;
                // Yenile reloads with the current son, so after paging to son = 150 a refresh
                // requests 150 rows again rather than the first 50.
                new Yenile().execute();
                yenile2.setRefreshing(false); // Disables the refresh icon
            }
        });
        // The first load runs with son = 50.
        new Sonucal().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bulunan_musteriler_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item falls through and is still reported as handled.
        if (item.getItemId() == R.id.musteriekle) {
            try {
                Intent i = new Intent(BulunanMusteriler.this, MusteriEkle.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    @Override
    public void onBackPressed() {
            // Back opens Musteriler as a new activity and closes this one, instead of calling the
            // default back handling.
            startActivity(new Intent(this, Musteriler.class));
            finish();
    }

    /**
     * Loads the customer list and keeps the user's scroll position. It runs for the first load and
     * for each further page.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set in the background when the call or parsing fails, then read on the UI thread to
         * choose the error path.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pd, which the scroll listener checks so that no new page starts
            // while this dialog is up.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Built locally and assigned to image_details only at the end, so the adapter never
            // sees a half-filled list.
            final ArrayList<BulunanMusterilerDetayAlanlari> image_details1 = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari sr = new BulunanMusterilerDetayAlanlari();
            final String SOAP_ACTION = NAMESPACE1 + "MusteriListele";
            String URL = NAMESPACE + "mservice.asmx";
            final String METHOD_NAME = "MusteriListele";
            SoapObject entity = new SoapObject(NAMESPACE1, METHOD_NAME);
            // The request carries the fixed value "K" for ckp, the page size son, every search
            // criterion and the two identity values.
            entity.addProperty("ckp", "K");
            entity.addProperty("son", son);
            entity.addProperty("kodu", kodu);
            entity.addProperty("firma", firma);
            entity.addProperty("ulke", ulke);
            entity.addProperty("sehir", sehir);
            entity.addProperty("semt", semt);
            entity.addProperty("ilce", ilce);
            entity.addProperty("adres", adres);
            entity.addProperty("firmakodu", lisans);
            entity.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the style ASP.NET services expect, and
            // implicitTypes leaves out type attributes on the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(entity);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                // A non-object response causes a cast failure, which is caught below and reported
                // as an error.
                SoapObject resultsString = (SoapObject) envelope
                        .getResponse();
                for (int i = 0; i < resultsString.getPropertyCount(); i++) {
                    Object property = resultsString.getProperty(i);
                    // Children that are not SoapObjects are skipped and do not count as rows.
                    if (property instanceof SoapObject) {
                        SoapObject image_obj = (SoapObject) property;
                        // A failure to parse or read a field here ends the loop, and the call
                        // counts as failed.
                        sayi = Integer.parseInt((image_obj.getProperty("Sayi").toString()));
                        sr = new BulunanMusterilerDetayAlanlari();
                        // Each row gets the same customer icon.
                        sr.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        sr.setKodu(image_obj.getProperty("Kodu").toString());
                        // ksoap2 renders an empty element as anyType{}. Firma, Adres and Telefon
                        // map that text to an empty string, while Kodu is taken as it comes.
                        if (image_obj.getProperty("Firma").toString().equals("anyType{}")) {
                            sr.setFirma("");
                        } else {
                            sr.setFirma(image_obj.getProperty("Firma").toString());
                        }
                        if (image_obj.getProperty("Adres").toString().equals("anyType{}")) {
                            sr.setAdres("");
                        } else {
                            sr.setAdres(image_obj.getProperty("Adres").toString());
                        }
                        if (image_obj.getProperty("Telefon").toString().equals("anyType{}")) {
                            sr.setTelefon("");
                        } else {
                            sr.setTelefon(image_obj.getProperty("Telefon").toString());
                        }
                        image_details1.add(sr);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The rows already shown are kept; onPostExecute reports the error.
                hata = true;
                return null;
            }
            image_details = image_details1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG)
                        .show();
                return;
            }
            // Remembers the last visible row so that the view returns near where the user stopped
            // once the adapter is replaced with the longer list. For example, with rows 0 to 49 on
            // screen and 49 last, row 49 is placed at the top after the reload.
            int position = lv1.getLastVisiblePosition();
            BulunanMusterilerAdapter adapter = new BulunanMusterilerAdapter(BulunanMusteriler.this, image_details);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(position, 0);
            pd.dismiss();
            // Example: with son = 100 and 73 rows returned, 100 > 73, so loadingMore becomes true
            // and scrolling no longer asks for pages. Exactly 100 rows keeps it false.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are installed only when rows exist, and each successful non-empty load
            // replaces the earlier listeners with new ones.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long id) {
                        // Reads the row from the adapter by position, so it matches whatever list
                        // is currently shown.
                        BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(BulunanMusteriler.this, R.anim.fade_out));
                            Intent in = new Intent(BulunanMusteriler.this, Musteriler2.class);
                            // The selected customer's code goes to Musteriler2 under the kodu2
                            // key.
                            in.putExtra("kodu2", o.getKodu().toString());
                            startActivity(in);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With threshold 1, the trigger is the last row becoming visible. For
                        // example, 50 rows give count 50, and a last visible position of 49 or
                        // more starts the next page.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The dialog check keeps an idle scroll from starting a second request
                            // while a load is still running.
                            if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count - threshold) {
                                if (loadingMore == false) {
                                    // son grows by 50, for example from 50 to 100, and the new
                                    // Sonucal requests the whole list up to that size again, not
                                    // just the next 50 rows.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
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
                // An empty result shows a no-records message and leaves any earlier click and
                // scroll listeners in place.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Same request and parsing as Sonucal, run for pull-to-refresh, except that the list goes back
     * to its first row afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {

            int i;
            final ArrayList<BulunanMusterilerDetayAlanlari> image_details1 = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari sr = new BulunanMusterilerDetayAlanlari();
            final String SOAP_ACTION = NAMESPACE1 + "MusteriListele";
            String URL = NAMESPACE + "mservice.asmx";
            final String METHOD_NAME = "MusteriListele";
            SoapObject entity = new SoapObject(NAMESPACE1, METHOD_NAME);
            entity.addProperty("ckp", "K");
            // Sends the current son, not the starting 50, so the refresh covers every page loaded
            // so far.
            entity.addProperty("son", son);
            entity.addProperty("kodu", kodu);
            entity.addProperty("firma", firma);
            entity.addProperty("ulke", ulke);
            entity.addProperty("sehir", sehir);
            entity.addProperty("semt", semt);
            entity.addProperty("ilce", ilce);
            entity.addProperty("adres", adres);
            entity.addProperty("firmakodu", lisans);
            entity.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(entity);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject resultsString = (SoapObject) envelope
                        .getResponse();
                for (i = 0; i < resultsString.getPropertyCount(); i++) {
                    Object property = resultsString.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject image_obj = (SoapObject) property;
                        sayi = Integer.parseInt((image_obj.getProperty("Sayi").toString()));
                        sr = new BulunanMusterilerDetayAlanlari();
                        sr.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        sr.setKodu(image_obj.getProperty("Kodu").toString());
                        if (image_obj.getProperty("Firma").toString().equals("anyType{}")) {
                            sr.setFirma("");
                        } else {
                            sr.setFirma(image_obj.getProperty("Firma").toString());
                        }
                        if (image_obj.getProperty("Adres").toString().equals("anyType{}")) {
                            sr.setAdres("");
                        } else {
                            sr.setAdres(image_obj.getProperty("Adres").toString());
                        }
                        if (image_obj.getProperty("Telefon").toString().equals("anyType{}")) {
                            sr.setTelefon("");
                        } else {
                            sr.setTelefon(image_obj.getProperty("Telefon").toString());
                        }
                        image_details1.add(sr);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            image_details = image_details1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG)
                        .show();
                return;
            }

            BulunanMusterilerAdapter adapter = new BulunanMusterilerAdapter(BulunanMusteriler.this, image_details);
            lv1.setAdapter(adapter);
            // Shows the reloaded list from its first row instead of keeping the old position.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // A refresh can set the end-of-results flag; the next pull-to-refresh clears it, so
            // paging stays off until then once the end is reached.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long id) {
                        BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(BulunanMusteriler.this, R.anim.fade_out));
                            Intent in = new Intent(BulunanMusteriler.this, Musteriler2.class);
                            in.putExtra("kodu2", o.getKodu().toString());
                            startActivity(in);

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
                            // Paging started from here runs Sonucal, so later pages keep the
                            // scroll position.
                            if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count - threshold) {
                                if (loadingMore == false) {
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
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
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A task may still hold a visible dialog when the activity is destroyed; dismissing it
        // here keeps the dialog from outliving the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
