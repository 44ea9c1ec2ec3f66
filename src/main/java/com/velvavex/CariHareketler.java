/*
 * Loads account movement rows for the kodu passed in the intent from the CariHareketlerListesi
 * SOAP method and shows them in lv1 through CariHareketlerAdapter. Sonucal and Yenile send the
 * same request and parse the reply the same way. Each one replaces cari_hareketler with a fresh
 * list rather than appending to it. Paging grows son by 50 whenever the list is scrolled to its
 * end, so every page request refetches all rows up to son. loadingMore stops further paging once a
 * reply holds fewer rows than son. Yenile, started by pull-to-refresh, reloads with the current
 * son and jumps to the top, while Sonucal keeps the scroll position. Both share pd, which the
 * scroll listener checks so that a new fetch does not start while one is running.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CariHareketler extends AnaMenu {


    ProgressDialog pd;
    /**
     * KNO and lisans come from shared preferences and are sent as "kno" and "firmakodu"; kodu and
     * activity come from the intent extras.
     */
    String KNO, lisans, NAMESPACE, activity, kodu;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private Context context;
    CoordinatorLayout coordinatorLayout;
    /**
     * son is the row count requested from the server and starts at 50. ilk and son both advance by
     * 50 per page, and sayi keeps the Sayi value of the last row parsed.
     */
    int ilk = 1, son = 50, sayi = 0;
    /**
     * Once set to true, scrolling no longer fetches pages; only a pull-to-refresh sets it back to
     * false.
     */
    Boolean loadingMore = false;

    ListView lv1;
    /**
     * Stays null until the first successful load, and a failed load leaves the previous list in
     * place.
     */
    ArrayList<CariHareketlerModel> cari_hareketler = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.menulist);
        Bundle data_emir = new Bundle();
        // The intent must carry extras: "kodu" selects whose movements are loaded and "activity"
        // becomes the screen title.
        data_emir = getIntent().getExtras();
        kodu = data_emir.getString("kodu");
        activity = data_emir.getString("activity");


        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        setTitle(activity);
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore lets paging resume after a refresh, in case rows were added
                // on the server since the end was reached.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is stopped right away because Yenile shows its own progress
                // dialog.
                yenile.setRefreshing(false);
            }
        });

        // The first load requests the initial 50 rows.
        new Sonucal().execute();

    }

    /**
     * Fetches rows up to son and replaces the list while keeping the current scroll position, and
     * it is used both for the first load and for each further page.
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
        protected Void doInBackground(Void... personal) {
            ArrayList<CariHareketlerModel> s = new ArrayList<CariHareketlerModel>();
            CariHareketlerModel sm = new CariHareketlerModel();

            Integer i;
            // The SOAP action is the fixed service namespace plus the method name. The endpoint is
            // NAMESPACE from preferences with mservice.asmx appended directly, so NAMESPACE must
            // already end with a path separator.
            String soap_action = "http://service.webservis.example/" + "CariHareketlerListesi";
            String NAMESPACE_SONUC = NAMESPACE + "mservice.asmx";

            final String METHOD_NAME = "CariHareketlerListesi";

            final SoapObject Request = new SoapObject("http://service.webservis.example/", METHOD_NAME);

            Request.addProperty("son", son);
            Request.addProperty("kodu", kodu);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the style that .NET ASMX services expect,
            // and implicitTypes leaves out the xsi:type attributes on the properties.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE httpTransport = new HttpTransportSE(NAMESPACE_SONUC);

            try {
                httpTransport.call(soap_action, soapEnvelope);
                // If the reply is not a complex object this cast throws, and the catch below
                // reports it as an error.
                SoapObject sResponse = (SoapObject) soapEnvelope.getResponse();
                SoapObject so;
                Object pj;
                for (i = 0; i < sResponse.getPropertyCount(); i++) {
                    pj = sResponse.getProperty(i);
                    // Only complex children are treated as rows, and primitive children of the
                    // response are skipped.
                    if (pj instanceof SoapObject) {
                        so = (SoapObject) pj;
                        // A non-numeric Sayi throws and ends the loop. Rows already added are
                        // discarded.
                        sayi = Integer.parseInt(so.getProperty("Sayi").toString());
                        sm = new CariHareketlerModel();


                        // ksoap2 renders an empty element as "anyType{}", so an empty Aciklama
                        // becomes an empty string; the other fields are taken as their text
                        // without this mapping.
                        if(so.getProperty("Aciklama").toString().equals("anyType{}")){
                            sm.setAciklama("");
                        }else sm.setAciklama(so.getProperty("Aciklama").toString());
                        sm.setHtarih(so.getProperty("Htarih").toString());
                        sm.setTutar(so.getProperty("Tutar").toString());
                        sm.setDovkod(so.getProperty("Dovkod").toString());
                        String tutartl =so.getProperty("Tutartl").toString();
                        // Tutartl is displayed with a TL suffix, while Tutar is stored without one
                        // and is paired with Dovkod.
                        sm.setTutartl(tutartl +" TL");
                        sm.setBA(so.getProperty("BA").toString());
                        sm.setKA(so.getProperty("KA").toString());
                        s.add(sm);


                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // On any error the list keeps its previous rows and the error is shown. Zero rows
            // show the not-found message.
            if (!hata) cari_hareketler = s;
            return null;

        }

        @Override
        protected void onPostExecute(final Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The adapter is rebuilt because the list is a new object, and restoring the last
            // visible position keeps the user at the row they scrolled to before the page grew.
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new CariHareketlerAdapter(CariHareketler.this, cari_hareketler));
            lv1.setSelectionFromTop(lastVisiblePosition, 0);
            pd.dismiss();
            // A reply shorter than the request means the server has no more rows. For example, son
            // 100 with 73 rows sets loadingMore, while exactly 100 rows allows one more page to be
            // tried.
            if (son > cari_hareketler.size()) loadingMore = true;
            if (cari_hareketler.size() > 0) {
                // A new listener is installed after each load that has rows, and it replaces the
                // previous one.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // With threshold 1 and 50 rows, reaching last visible position 49
                            // while idle passes the check. A fetch then starts with son 100,
                            // unless the end was already reached or a dialog is still showing.
                            if (lv1.getLastVisiblePosition() >= count - threshold && loadingMore == false && pd.isShowing() == false) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore == false) {

                        }
                    }
                });
            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();


        }


    }


    /**
     * Sends the same request as Sonucal with the current son, but scrolls back to the top. Its
     * scroll listener still pages through Sonucal.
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
        protected Void doInBackground(Void... personal) {
            ArrayList<CariHareketlerModel> s = new ArrayList<CariHareketlerModel>();
            CariHareketlerModel sm = new CariHareketlerModel();

            Integer i;
            String soap_action = "http://service.webservis.example/" + "CariHareketlerListesi";
            String NAMESPACE_SONUC = NAMESPACE + "mservice.asmx";

            final String METHOD_NAME = "CariHareketlerListesi";

            final SoapObject Request = new SoapObject("http://service.webservis.example/", METHOD_NAME);

            Request.addProperty("son", son);
            Request.addProperty("kodu", kodu);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE httpTransport = new HttpTransportSE(NAMESPACE_SONUC);

            try {
                httpTransport.call(soap_action, soapEnvelope);
                SoapObject sResponse = (SoapObject) soapEnvelope.getResponse();
                SoapObject so;
                Object pj;
                for (i = 0; i < sResponse.getPropertyCount(); i++) {
                    pj = sResponse.getProperty(i);
                    if (pj instanceof SoapObject) {
                        so = (SoapObject) pj;
                        // As in Sonucal, a non-numeric Sayi throws, the rows parsed so far are
                        // dropped and the error message is shown.
                        sayi = Integer.parseInt(so.getProperty("Sayi").toString());
                        sm = new CariHareketlerModel();


                        if(so.getProperty("Aciklama").toString().equals("anyType{}")){
                            sm.setAciklama("");
                        }else sm.setAciklama(so.getProperty("Aciklama").toString());
                        sm.setHtarih(so.getProperty("Htarih").toString());
                        sm.setTutar(so.getProperty("Tutar").toString());
                        sm.setDovkod(so.getProperty("Dovkod").toString());
                        String tutartl =so.getProperty("Tutartl").toString();
                        sm.setTutartl(tutartl +" TL");
                        sm.setBA(so.getProperty("BA").toString());
                        sm.setKA(so.getProperty("KA").toString());
                        s.add(sm);


                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            if (!hata) cari_hareketler = s;
            return null;

        }

        @Override
        protected void onPostExecute(final Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new CariHareketlerAdapter(CariHareketler.this, cari_hareketler));
            // After a refresh the view jumps to the first row instead of keeping the old position.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // The end-of-data rule is the same as in Sonucal: fewer rows than son marks the list
            // as complete.
            if (son > cari_hareketler.size()) loadingMore = true;
            if (cari_hareketler.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (lv1.getLastVisiblePosition() >= count - threshold && loadingMore == false && pd.isShowing() == false) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore == false) {

                        }
                    }
                });
            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();


        }


    }


    @Override
    protected void onDestroy() {
        // The shared dialog may belong to either task, so it is dismissed here to avoid leaving it
        // on a destroyed activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
