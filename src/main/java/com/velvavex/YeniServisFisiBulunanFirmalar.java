/*
 * Shows a paged list of customer firms that match search criteria passed in by the previous
 * screen, fetched from a SOAP MusteriListele service, and opens the service-slip screen for the
 * chosen firm. onCreate reads the criteria from the intent extras and the service address, license
 * and user number from default shared preferences, then starts a Sonucal task. A swipe refresh
 * runs Yenile instead. Both tasks share pd, son, loadingMore and image_details: each sends the
 * current son, replaces image_details with the parsed rows on success, rebuilds the adapter and
 * re-attaches click and scroll listeners. Scrolling to the end while idle raises son by 50 and
 * runs Sonucal again, until a reply returns fewer rows than son.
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

public class YeniServisFisiBulunanFirmalar extends AnaMenu {

    /**
     * These hold the search criteria from the intent plus the service base address (NAMESPACE),
     * user number (KNO) and license from preferences; every request sends them unchanged.
     */
    String NAMESPACE, KNO, kodu, firma, ulke, sehir, semt, ilce, lisans, adres;

    ListView lv1;
    CoordinatorLayout coordinatorLayout;

    ProgressDialog pd;
    /**
     * Once true, the scroll listener stops requesting more rows. It is set when a reply holds
     * fewer rows than son and cleared by a swipe refresh.
     */
    Boolean loadingMore = false;


    /**
     * The rows currently shown. A successful request replaces the whole list; a failed one leaves
     * it as it was.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * son is the row count sent to the service: 25 at first, then 75, 125 and so on, growing by 50
     * per page load, with ilk moving up by 50 alongside it. sayi keeps the Sayi value of the last
     * parsed row.
     */
    Integer ilk = 1, son = 25, sayi = 0;

    String activityadi;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;


        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the reads below would then throw.
        Bundle dataBundle = new Bundle();
        dataBundle = getIntent().getExtras();
        kodu = dataBundle.getString("kodu");
        firma = dataBundle.getString("firma");
        semt = dataBundle.getString("semt");
        ilce = dataBundle.getString("ilce");
        // Only ulke has a default, so a missing country is sent as an empty string while other
        // missing criteria stay null.
        ulke = dataBundle.getString("ulke", "");
        sehir = dataBundle.getString("sehir");
        adres = dataBundle.getString("adres");

        // The service URL is built from NAMESPACE, so that value and the license and user number
        // must already be stored in default preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.bulunanmusteriler));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore lets paging resume after a refresh. son keeps its current
                // value, so the refresh asks for as many rows as are already loaded.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once because Yenile shows its own progress dialog
                // while it runs.
                yenile.setRefreshing(false);
            }
        });

        // First load, sent with son at 25.
        new Sonucal().execute();
    }


    /**
     * Back starts the firm search screen as a new activity and closes this one, so this list does
     * not stay on the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(YeniServisFisiBulunanFirmalar.this, YeniServisFisiFirmaAra.class));
        finish();
    }

    /**
     * Reloads the list for a swipe refresh. It works like Sonucal except that it scrolls back to
     * the top afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs on the main
         * thread after doInBackground returns.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is shared with Sonucal, and the newest task's dialog replaces the reference. The
            // scroll listener checks it to tell whether a load is under way.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // Rows are gathered in a local list and published to image_details only after the
            // whole reply has parsed.
            ArrayList<BulunanMusterilerDetayAlanlari> image_detailss = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari worldpopulation = new BulunanMusterilerDetayAlanlari();

            // The action and namespace are fixed; only the endpoint address comes from
            // preferences.
            String SOAP_ACTION = "http://service.example/" + "MusteriListele";
            String METHOD_NAME = "MusteriListele";

//Mservice jWebService
            final String MyJWebServiceWSDL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", METHOD_NAME);
            request.addProperty("ckp", "K");
            // son tells the service how many rows to return. The other properties repeat the
            // search criteria, license and user number.
            request.addProperty("son", son);
            request.addProperty("kodu", kodu);
            request.addProperty("firma", firma);
            request.addProperty("ulke", ulke);
            request.addProperty("sehir", sehir);
            request.addProperty("semt", semt);
            request.addProperty("ilce", ilce);
            request.addProperty("adres", adres);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet and implicitTypes make ksoap2 write the request in the form ASP.NET asmx
            // services expect, without xsi type attributes on the values.
            envelope.dotNet = true;

            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(MyJWebServiceWSDL);


            try {
                // This is a blocking HTTP call on the AsyncTask worker thread. Network errors, a
                // reply that is not a SoapObject, and missing or unparsable fields all end in the
                // catch below.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();


                // Only child elements that are themselves SoapObject become rows; plain values in
                // the reply are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object obj = response.getProperty(i);

                    if (obj instanceof SoapObject) {
                        SoapObject category_list = (SoapObject) obj;
                        // A non-numeric Sayi throws here and fails the whole load, not just this
                        // row.
                        sayi = Integer.parseInt(category_list.getProperty("Sayi").toString());

                        // Each row gets a fresh item, so every list entry keeps its own fields.
                        worldpopulation = new BulunanMusterilerDetayAlanlari();

                        worldpopulation.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        worldpopulation.setKodu(category_list.getProperty("Kodu").toString());
                        // ksoap2 renders an element with no content as anyType{}, so an empty
                        // Firma, Adres or Telefon is stored as an empty string instead of that
                        // text.
                        if (category_list.getProperty("Firma").toString().equals("anyType{}")) {
                            worldpopulation.setFirma("");
                        } else {
                            worldpopulation.setFirma(category_list.getProperty("Firma").toString());
                        }
                        if (category_list.getProperty("Adres").toString().equals("anyType{}")) {
                            worldpopulation.setAdres("");
                        } else {
                            worldpopulation.setAdres(category_list.getProperty("Adres").toString());
                        }

                        if (category_list.getProperty("Telefon").toString().equals("anyType{}")) {
                            worldpopulation.setTelefon("");
                        } else {
                            worldpopulation.setTelefon(category_list.getProperty("Telefon").toString());
                        }

                        image_detailss.add(worldpopulation);

                    }
                }


            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
            }

            // On failure the rows parsed so far are dropped with the local list, and the list
            // already shown is kept.
            if (!hata) {
                image_details = image_detailss;
            }


            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            // An error leaves the adapter and listeners as they were and only shows the generic
            // error message.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Each load builds a new adapter over the whole list instead of appending to the old
            // one.
            lv1.setAdapter(new BulunanMusterilerAdapter(YeniServisFisiBulunanFirmalar.this, image_details));
            // A refresh always shows the list from its first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // For example, with son at 75 a reply of 60 rows gives 75 > 60, so loadingMore becomes
            // true and no further page is requested. A reply of exactly 75 rows keeps paging on.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            // The listeners are only set inside this branch, so after an empty reply those from an
            // earlier load stay attached to the list.
            if (image_details.size() > 0) {


                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, final View arg1,
                                            int position, long arg3) {

                        // The item comes from the adapter just set, so it is one of the
                        // image_details entries.
                        BulunanMusterilerDetayAlanlari selecteditem = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {

                            arg1.startAnimation(AnimationUtils.loadAnimation(YeniServisFisiBulunanFirmalar.this, R.anim.fade_out));
                            // Passes the chosen firm's code and name and an empty sisno. It also
                            // copies the original search criteria under gonderilen keys; adres is
                            // not among them.
                            Intent yollamakposu = new Intent(YeniServisFisiBulunanFirmalar.this, YeniServisFisi.class);
                            yollamakposu.putExtra("kodu", selecteditem.getKodu().toString());
                            yollamakposu.putExtra("firma", selecteditem.getFirma().toString());
                            yollamakposu.putExtra("sisno", "");
                            yollamakposu.putExtra("gonderilenkodu", kodu);
                            yollamakposu.putExtra("gonderilenfirma", firma);
                            yollamakposu.putExtra("gonderilenulke", ulke);
                            yollamakposu.putExtra("gonderilensehir", sehir);
                            yollamakposu.putExtra("gonderilenilce", ilce);
                            yollamakposu.putExtra("gonderilensemt", semt);
                            startActivity(yollamakposu);
                            // This screen closes after opening the slip screen, so it does not
                            // stay on the back stack.
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Paging is triggered when scrolling comes to rest with the last row on screen.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // A page loads only when no dialog is showing, the last row is visible
                            // and no short reply has ended paging. For example, with 25 rows
                            // loaded, resting on row index 24 raises son from 25 to 75 and starts
                            // a load.
                            if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count - 1 && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;

                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the first load and each further page. After rebuilding the adapter it returns to the
     * last row that was visible, so the user stays near the point where paging began.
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
        protected Void doInBackground(Void... unused) {
            // Same local-list approach as Yenile: nothing replaces image_details unless the whole
            // reply parses.
            ArrayList<BulunanMusterilerDetayAlanlari> image_detailss = new ArrayList<BulunanMusterilerDetayAlanlari>();

            BulunanMusterilerDetayAlanlari worldpopulation = new BulunanMusterilerDetayAlanlari();

            String SOAP_ACTION = "http://service.example/" + "MusteriListele";
            String METHOD_NAME = "MusteriListele";

            //Mservice jWebService
            final String MyJWebServiceWSDL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", METHOD_NAME);
            request.addProperty("ckp", "K");
            // The request carries the running son, so each page asks for every row so far rather
            // than only the new ones.
            request.addProperty("son", son);
            request.addProperty("kodu", kodu);
            request.addProperty("firma", firma);
            request.addProperty("ulke", ulke);
            request.addProperty("sehir", sehir);
            request.addProperty("semt", semt);
            request.addProperty("ilce", ilce);
            request.addProperty("adres", adres);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(MyJWebServiceWSDL);


            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();


                // Rows keep the order in which they appear in the reply.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object obj = response.getProperty(i);

                    if (obj instanceof SoapObject) {
                        SoapObject category_list = (SoapObject) obj;
                        // Sayi is overwritten by every row, so only the last row's value survives.
                        // If any of these fields is missing or fails to parse, the catch below
                        // ends the loop and the list already shown is kept.
                        sayi = Integer.parseInt(category_list.getProperty("Sayi").toString());

                        worldpopulation = new BulunanMusterilerDetayAlanlari();

                        worldpopulation.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        worldpopulation.setKodu(category_list.getProperty("Kodu").toString());
                        if (category_list.getProperty("Firma").toString().equals("anyType{}")) {
                            worldpopulation.setFirma("");
                        } else {
                            worldpopulation.setFirma(category_list.getProperty("Firma").toString());
                        }
                        if (category_list.getProperty("Adres").toString().equals("anyType{}")) {
                            worldpopulation.setAdres("");
                        } else {
                            worldpopulation.setAdres(category_list.getProperty("Adres").toString());
                        }

                        if (category_list.getProperty("Telefon").toString().equals("anyType{}")) {
                            worldpopulation.setTelefon("");
                        } else {
                            worldpopulation.setTelefon(category_list.getProperty("Telefon").toString());
                        }

                        image_detailss.add(worldpopulation);

                    }
                }


            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
            }

            // Only a fully parsed reply replaces the shown list.
            if (!hata) {
                image_details = image_detailss;
            }

            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A failed page load leaves the earlier rows, listeners and paging state untouched.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before setAdapter, because a new adapter sends the list back to
            // its top.
            int currentPosition = lv1.getLastVisiblePosition();

            lv1.setAdapter(new BulunanMusterilerAdapter(YeniServisFisiBulunanFirmalar.this, image_details));
            // Puts the previously last visible row at the top, so with 25 rows shown and row 24
            // visible, the new list opens at row 24.
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // This is the same end-of-data rule as in Yenile: a reply smaller than son stops
            // paging.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            // An empty result shows the no-records message instead of attaching listeners.
            if (image_details.size() > 0) {


                // The listeners are replaced on every successful load, and each one reads the
                // activity's current fields when it fires.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, final View arg1,
                                            int position, long arg3) {

                        BulunanMusterilerDetayAlanlari selecteditem = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {

                            arg1.startAnimation(AnimationUtils.loadAnimation(YeniServisFisiBulunanFirmalar.this, R.anim.fade_out));
                            Intent yollamakposu = new Intent(YeniServisFisiBulunanFirmalar.this, YeniServisFisi.class);
                            yollamakposu.putExtra("kodu", selecteditem.getKodu().toString());
                            yollamakposu.putExtra("firma", selecteditem.getFirma().toString());
                            yollamakposu.putExtra("sisno", "");
                            yollamakposu.putExtra("gonderilenkodu", kodu);
                            yollamakposu.putExtra("gonderilenfirma", firma);
                            yollamakposu.putExtra("gonderilenulke", ulke);
                            yollamakposu.putExtra("gonderilensehir", sehir);
                            yollamakposu.putExtra("gonderilenilce", ilce);
                            yollamakposu.putExtra("gonderilensemt", semt);
                            startActivity(yollamakposu);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The pd check keeps a second load from starting while this task's
                            // dialog is still on screen.
                            if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count - 1 && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;

                                // Each page starts a new task, because an AsyncTask instance can
                                // be executed only once.
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A dialog still showing when the activity is destroyed is dismissed first, so it does not
     * outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
