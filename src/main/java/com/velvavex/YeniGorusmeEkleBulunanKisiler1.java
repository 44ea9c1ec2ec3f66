/*
 * Shows a list of people fetched from a SOAP service, grows it page by page as the user scrolls,
 * and hands the tapped entry back to the calling screen. onCreate reads the parent code from the
 * intent extras, and the service base URL, user number and licence from default shared
 * preferences, then starts Sonucal; a pull-to-refresh runs Yenile instead. Both tasks send the
 * same KisiListele request bounded by son, replace the shared image_details list with the reply,
 * rebuild the adapter, and attach click and scroll listeners. Reaching the bottom raises son by 50
 * and runs Sonucal again until a short reply sets loadingMore. The shared progress dialog pd also
 * serves as the marker that a load is still running.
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

public class YeniGorusmeEkleBulunanKisiler1 extends AnaMenu {

    /**
     * NAMESPACE holds the service base URL, not a SOAP namespace. firma is sent as ustkodu and
     * forwarded as firmaunvan. kodu is only forwarded to the add-person screen.
     */
    String NAMESPACE,firma,kodu;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Both tasks replace and show this one dialog. The scroll listener reads isShowing() to tell
     * whether a load is in flight.
     */
    ProgressDialog pd;
    Context context;
    Integer ilk = 1;
    /**
     * Number of rows asked for in each request. It starts at one page of 50 and grows by 50 for
     * each further page.
     */
    Integer son = 50;
    /**
     * Overwritten for every parsed row, so after a load it holds the Sayi value of the last row in
     * the reply.
     */
    Integer sayi = 0;
    /**
     * True once a reply held fewer rows than asked for. After that, scrolling loads no more
     * pages until a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    String KNO;
    ListView lv1;
    /**
     * Replaced as a whole after each successful load and read by onPostExecute to build the
     * adapter.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    CoordinatorLayout coordinatorLayout;
    String sehir,semt,adsoyad,activityadi,lisans;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);

        setTitle(getString(R.string.bulunankisiler));
        context = this;
        Bundle extras = new Bundle();
        // The starting intent must carry extras; getExtras returns null without them and the
        // following getString calls would throw.
        extras = getIntent().getExtras();
        firma = extras.getString("firma");
        kodu = extras.getString("kodu");

        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "mservice.asmx" is appended directly to this value, so the stored URL must already end
        // with the path separator.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO=preferences.getString("KNO","");
        lisans=preferences.getString("lisans","");

        lv1 = (ListView)findViewById(R.id.musterilistesi);

        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile=(SwipeRefreshLayout)findViewById(R.id.yenile);

        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets paging resume after a refresh; the refresh reply sets it
                // again if it is still shorter than son.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is stopped at once because the task runs asynchronously and
                // shows its own progress dialog while it loads.
                yenile.setRefreshing(false);
            }
        });

        new Sonucal().execute();
    }


    /**
     * Loads the rows up to son and keeps the current scroll position, so rows added by a further
     * page appear below where the user already was.
     */
    @SuppressWarnings("unused")
    class Sonucal extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs on the UI
         * thread after doInBackground returns.
         */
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

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanKisilerDetayAlanlari> image_details = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari fd = new BulunanKisilerDetayAlanlari();

            // This local constant is the SOAP namespace; it shadows the field of the same name,
            // which the next lines reach through the outer-class reference to get the base URL.
            final String NAMESPACE = "http://soap.example/";
            final String METHOD_NAME = "KisiListele";
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String URL = YeniGorusmeEkleBulunanKisiler1.this.NAMESPACE + "mservice.asmx";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("ckp", "Y");
            // Only the upper bound son is sent, and the reply replaces the whole list, so each
            // call fetches every row up to son rather than a single page.
            Request.addProperty("son",son);
            Request.addProperty("sehir","Tüm Şehirler");
            Request.addProperty("semt", "Tüm Semtler");
            Request.addProperty("ustkodu",firma);
            Request.addProperty("firma","");
            Request.addProperty("firmakodu",lisans);
            Request.addProperty("kno",YeniGorusmeEkleBulunanKisiler1.this.KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 encode the request the way an ASP.NET asmx service
            // expects.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {

                 transport.call(SOAP_ACTION, envelope);

                // If the response is not a SoapObject, the cast throws and the catch reports the
                // error like any network failure.
                final SoapObject responseBody = (SoapObject) envelope.getResponse();

                for (int i = 0; i < responseBody.getPropertyCount(); i++) {
                    Object property = responseBody.getProperty(i);
                    // Only complex children become rows; any other property in the response is
                    // skipped.
                    if (property instanceof SoapObject) {

                        SoapObject obj = (SoapObject) property;

                        // A missing or non-numeric Sayi throws here, which fails the whole load
                        // and leaves the earlier list untouched.
                        sayi = Integer.parseInt(obj.getProperty("Sayi").toString());

                        fd = new BulunanKisilerDetayAlanlari();

                        fd.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        // The Firma value stored as kodu is what a tap later returns to the caller
                        // as KISIADI.
                        fd.setKodu(obj.getProperty("Firma").toString());
                        // ksoap2 renders an empty or nil element as the text "anyType{}", so that
                        // text is mapped to an empty string. UstKodu goes to firma, Telefon to
                        // adres and Ceptel to telefon.
                        if (obj.getProperty("UstKodu").toString().equals("anyType{}")) {
                            fd.setFirma("");
                        } else {
                            fd.setFirma(obj.getProperty("UstKodu").toString());
                        }
                        if (obj.getProperty("Telefon").toString().equals("anyType{}")) {
                            fd.setAdres("");
                        } else {
                            fd.setAdres(obj.getProperty("Telefon").toString());
                        }
                        if (obj.getProperty("Ceptel").toString().equals("anyType{}")) {
                            fd.setTelefon("");
                        } else {
                            fd.setTelefon(obj.getProperty("Ceptel").toString());
                        }
                        image_details.add(fd);

                    }
                }
            } catch (Exception e) {
                // On a network or parse failure, the error is shown and the current list is left
                // as it was.
                hata = true;
                e.printStackTrace();
                return null;
            }

            // The field is assigned only after the whole loop succeeds, so an exception partway
            // through never leaves a half-built list on screen.
            YeniGorusmeEkleBulunanKisiler1.this.image_details = image_details;

            return null;
        }

        protected void onPostExecute(Void unused) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The position is read before the adapter is replaced. For example, if row 49 was the
            // last visible and the reply now has 100 rows, the list is reselected at row 49
            // instead of jumping to the top.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanKisilerAdapter(YeniGorusmeEkleBulunanKisiler1.this, image_details));

            // Setting new scroll position
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();

            // For example, son of 100 and a reply of 73 rows sets loadingMore, so no further page
            // is requested. A reply of exactly 100 leaves it false, and the next bottom scroll
            // asks for 150.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {
                // The listeners are attached again after each successful non-empty load, replacing
                // the ones set by the previous load.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @SuppressWarnings({"unchecked"})
                    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                        BulunanKisilerDetayAlanlari item;

                        {
                            item = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                            try {
                                v.startAnimation(AnimationUtils.loadAnimation(YeniGorusmeEkleBulunanKisiler1.this, R.anim.fade_out));

                                // The intent only carries the result extra back to the caller; the
                                // class it names is not started.
                                Intent in = new Intent(YeniGorusmeEkleBulunanKisiler1.this, YeniGorusmeEkleBulunanKisiler1.class);
                                in.putExtra("KISIADI", item.getKodu().toString());
                                // Result code 1 with the KISIADI extra is what the caller
                                // receives. onBackPressed then closes this screen.
                                setResult(1,in);
                                onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int lastInScreen = 0;
                        int values = 1;

                        // lastInScreen is the index of the final row. For example, with 50 rows it
                        // is 49, and paging goes on only once row 49 is the last visible one.
                        lastInScreen = lv1.getCount();
                        lastInScreen -= values;

                        // load the next 50 records when the end of the list is reached
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // A showing dialog means a load is still running, so a second request
                            // is not started on top of it.
                            if (pd.isShowing() || (lv1.getLastVisiblePosition() < lastInScreen)) {
                                return;
                            }

                            if (loadingMore) {

                            } else {
                                // Both counters step by the page size of 50, matching the initial
                                // son of 50.
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        boolean lastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
                        if (lastItemVisible) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Re-runs the same request with the current son and scrolls back to the top, so a refresh
     * reloads every row already paged in instead of returning to the first page.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Same role as the flag in Sonucal: set on failure in the background and checked first in
         * onPostExecute.
         */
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

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanKisilerDetayAlanlari> image_details = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari fd = new BulunanKisilerDetayAlanlari();

            final String NAMESPACE = "http://soap.example/";
            final String METHOD_NAME = "KisiListele";
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String URL = YeniGorusmeEkleBulunanKisiler1.this.NAMESPACE + "mservice.asmx";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("ckp", "Y");
            Request.addProperty("son",son);
            Request.addProperty("sehir","Tüm Şehirler");
            Request.addProperty("semt", "Tüm Semtler");
            Request.addProperty("ustkodu",firma);
            Request.addProperty("firma","");
            Request.addProperty("firmakodu",lisans);
            Request.addProperty("kno",YeniGorusmeEkleBulunanKisiler1.this.KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {

                transport.call(SOAP_ACTION, envelope);

                final SoapObject responseBody = (SoapObject) envelope.getResponse();

                for (int i = 0; i < responseBody.getPropertyCount(); i++) {
                    Object property = responseBody.getProperty(i);
                    if (property instanceof SoapObject) {

                        SoapObject obj = (SoapObject) property;

                        sayi = Integer.parseInt(obj.getProperty("Sayi").toString());

                        fd = new BulunanKisilerDetayAlanlari();

                        fd.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        fd.setKodu(obj.getProperty("Firma").toString());
                        if (obj.getProperty("UstKodu").toString().equals("anyType{}")) {
                            fd.setFirma("");
                        } else {
                            fd.setFirma(obj.getProperty("UstKodu").toString());
                        }
                        if (obj.getProperty("Telefon").toString().equals("anyType{}")) {
                            fd.setAdres("");
                        } else {
                            fd.setAdres(obj.getProperty("Telefon").toString());
                        }
                        if (obj.getProperty("Ceptel").toString().equals("anyType{}")) {
                            fd.setTelefon("");
                        } else {
                            fd.setTelefon(obj.getProperty("Ceptel").toString());
                        }
                        image_details.add(fd);

                    }
                }
            } catch (Exception e) {
                hata = true;
                e.printStackTrace();
                return null;
            }

            YeniGorusmeEkleBulunanKisiler1.this.image_details = image_details;

            return null;
        }

        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanKisilerAdapter(YeniGorusmeEkleBulunanKisiler1.this, image_details));
            // Unlike Sonucal, a refresh always shows the list from its first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @SuppressWarnings({"unchecked"})
                    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                        BulunanKisilerDetayAlanlari item;

                        {
                            item = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                            try {
                                v.startAnimation(AnimationUtils.loadAnimation(YeniGorusmeEkleBulunanKisiler1.this, R.anim.fade_out));

                                Intent in = new Intent(YeniGorusmeEkleBulunanKisiler1.this, YeniGorusmeEkleBulunanKisiler1.class);
                                in.putExtra("KISIADI", item.getKodu().toString());
                                setResult(1,in);
                                onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int lastInScreen = 0;
                        int values = 1;

                        lastInScreen = lv1.getCount();
                        lastInScreen -= values;

                        // load the next 50 records when the end of the list is reached
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (pd.isShowing() || (lv1.getLastVisiblePosition() < lastInScreen)) {
                                return;
                            }

                            if (loadingMore) {

                            } else {
                                ilk = ilk + 50;
                                son = son + 50;
                                // Further pages are loaded by Sonucal, so after a refresh the
                                // scroll position is kept once more as rows are added.
                                new Sonucal().execute();
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        boolean lastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
                        if (lastItemVisible) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.gorusme_ekle_bulunan_kisiler_kisi_ekle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        // Opens the add-person screen with firma as firmaunvan and kodu, then finishes this screen
        // so Back does not return to the stale list. A null firma makes toString throw; the catch
        // logs it and nothing opens.
        if (id == R.id.kisiekle) {

            try {
                Intent in = new Intent(this, YeniKisiEkle.class);
                in.putExtra("firmaunvan",firma.toString());
                in.putExtra("kodu",kodu);
                startActivity(in);
                finish();
            }  catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before the superclass tears the activity down.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
