/*
 * Shows a scrollable list of records returned by the AcikGorusmelerimListesi SOAP method for the
 * user, license and KNO values stored in default preferences. onCreate runs Sonucal for the first
 * 50 rows, and pull-to-refresh runs Yenile. Both tasks send the same request, turn each returned
 * element into a BulunanMusterilerDetayAlanlari row and replace image_details and the list adapter
 * wholesale. They share son (rows requested), loadingMore (end-of-data flag) and pd (the one
 * progress dialog). Scrolling to the bottom raises son by 50 and fetches again, and tapping a row
 * opens Acikgorusmelerimdetayi and closes this screen.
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

/**
 * Activity shown under AnaMenu. All network work runs in the two inner AsyncTasks, which write
 * their results into fields that onPostExecute reads back on the UI thread.
 */
public class Acikgorusmelerimlistesi extends AnaMenu {

    /**
     * NAMESPACE holds the service base address from preferences. The tasks append "mservice.asmx"
     * to it and use the result as the HTTP endpoint, while kullaniciadi, lisans and KNO go out as
     * request parameters.
     */
    String NAMESPACE, KNO, kullaniciadi, selectquery, url, driver, userName, password, activityadi, lisans;
    /**
     * One dialog shared by both tasks. Each task replaces it in onPreExecute, and the scroll
     * listener calls isShowing() on it to tell whether a fetch is still running.
     */
    private ProgressDialog pd;

    CoordinatorLayout coordinatorLayout;

    SharedPreferences preferences;
    /**
     * Becomes true once a response has fewer rows than son asked for, meaning there is nothing
     * more to page in. It then blocks scroll-triggered fetches until pull-to-refresh clears it.
     */
    Boolean loadingMore = false;
    /**
     * The full list on screen. Each successful fetch replaces it with a new list rather than
     * appending to it, and it stays null until the first fetch succeeds.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;

    private Context context;
    ListView lv1;
    /**
     * son is the number of rows asked of the service: it starts at 50 and grows by 50 per page, so
     * the third page asks for 150. sayi keeps the Sayi value of the last parsed row.
     */
    int sayi = 0, ilk = 1, son = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikgorusmelerimlistesi);
        context = this;

        // Missing keys fall back to "", so a missing NAMESPACE leaves the endpoint as just
        // "mservice.asmx".
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        kullaniciadi = preferences.getString("kullaniciadi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.acikgorusmelerim));

        lv1 = findViewById(R.id.musterilistesi);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);


        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets paging resume after a refresh even if an earlier page
                // reached the end of the data.
                loadingMore = false;

                // Refresh keeps the current son, so it reloads every row paged in so far, not just
                // the first 50.
                new Yenile().execute();
                // The swipe spinner is hidden at once, and the blocking dialog from Yenile shows
                // the loading state instead.
                yenile.setRefreshing(false);
            }
        });


        // The first load runs with son at 50.
        new Sonucal().execute();

    }

    @Override
    public void onBackPressed() {

        // Back opens Gorusmeler_Menu and finishes this activity instead of returning through the
        // back stack.
        Intent intent = new Intent(Acikgorusmelerimlistesi.this, Gorusmeler_Menu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Pull-to-refresh load. It sends the same request and parses it the same way as Sonucal, but
     * it scrolls the reloaded list back to the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created on each run. Because it is not cancelable, it covers the
            // screen until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Set Cancelable as False
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Rows are collected locally and published to image_details only after the whole
            // response has parsed, so a failure part way through leaves the earlier list in place.
            ArrayList<BulunanMusterilerDetayAlanlari> horizontalList = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari map = new BulunanMusterilerDetayAlanlari();


            String SOAP_ACTION = "http://service.example/" + "AcikGorusmelerimListesi";
            // This local variable hides the field and holds the full endpoint URL for
            // HttpTransportSE. The request namespace and SOAPAction use the fixed service
            // namespace instead.
            String NAMESPACE = Acikgorusmelerimlistesi.this.NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "AcikGorusmelerimListesi";


            SoapObject request = new SoapObject("http://service.example/", METHOD_NAME);
            request.addProperty("gorusen", kullaniciadi);
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            // dotNet makes ksoap2 encode parameters the way an ASP.NET .asmx service expects, and
            // implicitTypes leaves out xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;

            HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The response must be a SoapObject whose children are the rows. Any other type
                // throws ClassCastException, which the catch below handles, and children that are
                // not SoapObjects are skipped.
                SoapObject soapArray = (SoapObject) envelope.getResponse();
                for (int i = 0; i < soapArray.getPropertyCount(); i++) {
                    Object property = soapArray.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject detay = (SoapObject) property;
                        // parseInt throws on a non-numeric Sayi, which drops the whole response
                        // through the catch. The value is overwritten on each row, so only the
                        // last row's count is kept.
                        sayi = Integer.parseInt(detay.getProperty("Sayi").toString());
                        map = new BulunanMusterilerDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(context, R.drawable.acikgorusmelerim));
                        map.setAfis(detay.getProperty("Gorusno").toString());
                        map.setKodu(detay.getProperty("Kodu").toString());
                        // The text "anyType{}" is what an empty element prints as, so it is mapped
                        // to an empty string here and in the checks below.
                        if (detay.getProperty("Firma").toString().equals("anyType{}"))

                        {
                            map.setFirma("");
                        } else {
                            map.setFirma(detay.getProperty("Firma").toString());
                        }
                        // Builds one display line: the Tarih label and value always, plus " - "
                        // with the Gorusulen label and value only when Gorusulen is present.
                        if (detay.getProperty("Gorusulen").toString().equals("anyType{}"))

                        {

                            map.setAdres(getString(R.string.tarih)+" :"+detay.getProperty("Tarih").toString());

                        } else {

                            map.setAdres(getString(R.string.tarih)+" :" + detay.getProperty("Tarih").toString() +" - "+getString(R.string.gorusulen)+" :"+ detay.getProperty("Gorusulen").toString() );
                        }
                        // GorusDetay goes into the row's telefon slot and is empty when the
                        // element is empty.
                        if (detay.getProperty("GorusDetay").toString().equals("anyType{}"))

                        {
                            map.setTelefon("");
                        } else {
                            map.setTelefon(detay.getProperty("GorusDetay").toString());

                        }
                        horizontalList.add(map);
                    }
                }
            } catch (Exception exception) {

                // Any failure, whether network, cast, missing property or number parse, sets hata
                // and returns early, so image_details is not touched.
                Log.d("HATA", exception.toString());
                hata = true;
                return null;
            }

            image_details = horizontalList;


            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so reading image_details here sees the list
         * that method stored.
         */
        protected void onPostExecute(final Void unused) {
            // On error, only the dialog is closed and a message shown. The adapter, listeners and
            // flags stay as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is built over the full list, and the selection is then moved to the
            // first row.
            lv1.setAdapter(new BulunanMusterilerAdapter(Acikgorusmelerimlistesi.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // With son 50 and 37 rows returned, 50 > 37 sets the flag and paging stops. With
            // exactly 50 rows it stays false, and the next bottom scroll asks for 100.
            if (son > image_details.size())

            {
                loadingMore = true;

            }
            // Click and scroll listeners are attached only when rows came back. An empty result
            // shows the no-records message instead.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // The Afis of the tapped row holds Gorusno and its Kodu holds Kodu, and
                        // both are passed to the detail screen as extras with the license.
                        final BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try {


                            view.startAnimation(AnimationUtils.loadAnimation(Acikgorusmelerimlistesi.this, R.anim.fade_out));
                            Intent intent = new Intent(Acikgorusmelerimlistesi.this, Acikgorusmelerimdetayi.class);
                            intent.putExtra("gorusno", o.getAfis().toString());
                            intent.putExtra("kodu", o.getKodu().toString());
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            // The list activity closes after launching the detail screen.
                            finish();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // Index of the last row. Scrolling until it is visible triggers the next
                        // page.
                        int i = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Skips while a dialog is still showing, so a fetch that is running is
                            // not started a second time.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= i && !loadingMore) {
                                    // son now asks for 50 more rows than the previous request did,
                                    // for example 50 to 100.
                                    ilk = ilk + 50;
                                    son = son + 50;


                                    // Uses Sonucal rather than Yenile so the list keeps its scroll
                                    // position after the larger reload.
                                    new Sonucal().execute();

                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount1) {

                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount1) {
                            if (loadingMore) {

                            }
                        }
                    }
                });
            } else

            {

                final com.google.android.material.snackbar.Snackbar snackBar = SnackBar.make(coordinatorLayout,
                        getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackBar.show();
            }
        }
    }

    /**
     * Loads the first page and each later page. It sends the same request as Yenile but keeps the
     * user's place in the list.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Set Cancelable as False
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<BulunanMusterilerDetayAlanlari> horizontalList = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari map = new BulunanMusterilerDetayAlanlari();


            String SOAP_ACTION = "http://service.example/" + "AcikGorusmelerimListesi";
            String NAMESPACE = Acikgorusmelerimlistesi.this.NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "AcikGorusmelerimListesi";


            SoapObject request = new SoapObject("http://service.example/", METHOD_NAME);
            request.addProperty("gorusen", kullaniciadi);
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject soapArray = (SoapObject) envelope.getResponse();

                for (int i = 0; i < soapArray.getPropertyCount(); i++) {
                    Object property = soapArray.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject detay = (SoapObject) property;
                        sayi = Integer.parseInt(detay.getProperty("Sayi").toString());
                        map = new BulunanMusterilerDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(context, R.drawable.acikgorusmelerim));
                        map.setAfis(detay.getProperty("Gorusno").toString());
                        map.setKodu(detay.getProperty("Kodu").toString());
                        if (detay.getProperty("Firma").toString().equals("anyType{}"))

                        {
                            map.setFirma("");
                        } else {
                            map.setFirma(detay.getProperty("Firma").toString());
                        }
                        if (detay.getProperty("Gorusulen").toString().equals("anyType{}"))

                        {

                            map.setAdres(getString(R.string.tarih) + " :" + detay.getProperty("Tarih").toString());

                        } else {

                            map.setAdres(getString(R.string.tarih) + " :" + detay.getProperty("Tarih").toString() + " - " + getString(R.string.gorusulen) + " :" + detay.getProperty("Gorusulen").toString());
                        }
                        if (detay.getProperty("GorusDetay").toString().equals("anyType{}"))

                        {
                            map.setTelefon("");
                        } else {
                            map.setTelefon(detay.getProperty("GorusDetay").toString());
                        }
                        horizontalList.add(map);
                    }
                }
            } catch (Exception exception) {
                Log.d("HATA", exception.toString());
                hata = true;
                return null;
            }

            // As in Yenile, the list is replaced only after the full response has parsed.
            image_details = horizontalList;


            return null;
        }

        protected void onPostExecute(final Void unused) {
            // son has already been raised by the scroll listener before this fetch, so after an
            // error the next attempt or refresh still asks for the larger count.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is read before setAdapter resets scrolling. Restoring it
            // puts that row at the top, so after paging the user still sees the row they scrolled
            // to.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(Acikgorusmelerimlistesi.this, image_details));
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // Same end-of-data check as in Yenile: fewer rows than son requested means no further
            // pages.
            if (son > image_details.size())

            {

                loadingMore = true;

            }
            // Each successful load replaces the previous listener instances with new ones bound to
            // the current list.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        final BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(Acikgorusmelerimlistesi.this, R.anim.fade_out));
                            Intent intent = new Intent(Acikgorusmelerimlistesi.this, Acikgorusmelerimdetayi.class);
                            intent.putExtra("gorusno", o.getAfis().toString());
                            intent.putExtra("kodu", o.getKodu().toString());
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            finish();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The scroll listener set here replaces the one from the previous load, so only
                // one paging trigger is active at a time.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int i = lv1.getCount() - 1;
                        // Loading starts only in the idle scroll state, after the fling has
                        // stopped.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // The fetch is triggered only when the last row is visible and the
                                // end of the data has not been reached.
                                if (lv1.getLastVisiblePosition() >= i && !loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;


                                    new Sonucal().execute();

                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount1) {

                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount1) {
                            if (loadingMore) {

                            }
                        }
                    }
                });
            } else

            {

                final com.google.android.material.snackbar.Snackbar snackBar = SnackBar.make(coordinatorLayout,
                        getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackBar.show();
            }
        }
    }

    /**
     * Dismissing a dialog that is still showing keeps its window from outliving the activity, for
     * example when the activity is destroyed during a fetch on a configuration change.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
