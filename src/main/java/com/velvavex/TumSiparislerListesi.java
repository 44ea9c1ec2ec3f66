/*
 * Shows a list of all orders fetched from a SOAP web service and grows it 50 rows at a time as the
 * user scrolls. onCreate reads the licence, namespace and KNO from the default shared preferences
 * and starts Sonucal; pull-to-refresh starts Yenile instead. Both tasks send son, firmakodu and
 * kno to the TumSiparislerListesi operation, turn each returned row into a
 * FirmaServisleriDetayAlanlari and store the result in image_details. onPostExecute then replaces
 * the adapter and sets click and scroll listeners. Scrolling to the last row while idle raises son
 * by 50 and runs Sonucal again, which rebuilds the whole list; both tasks share pd, loadingMore,
 * son and image_details.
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

public class TumSiparislerListesi extends AnaMenu {
    /**
     * True once a response held fewer rows than son, which stops the scroll listener from starting
     * another page load.
     */
    Boolean loadingMore = false;
    String activityadi,gonderilenfirma,gonderilensehir,gonderilensemt,gonderilenkodu,sisno;
    ImageButton menuyedon;
    String kodu, password, kullaniciadi, driver, url, selectquery, lisans;
    private Context context;
    /**
     * Each task's onPreExecute replaces this dialog, and the scroll listener reads isShowing to
     * tell whether a load is still running.
     */
    private ProgressDialog pd;
    SharedPreferences preferences;
    String KNO;
    SharedPreferences.Editor editor;
    String NAMESPACE;
    /**
     * Written by every parsed row and read nowhere else in this class.
     */
    int sayi = 0;
    /**
     * ilk and son both start one page apart and each grows by 50 per page load, but only son is
     * put into the request.
     */
    int ilk = 1;
    int son = 50;
    CoordinatorLayout coordinatorLayout;
    /**
     * Holds the rows from the last successful response; both tasks replace it whole rather than
     * appending to it.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    String userName;

    ListView lv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acikservislerimlistesi);

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing preferences give empty strings, so the request is still sent and any failure
        // surfaces as the error snackbar.
        lisans = preferences.getString("lisans", "");
        // Used as the base of the service URL: the endpoint is this value followed by
        // "mservice.asmx".
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        TumSiparislerListesi.this.setTitle(getString(R.string.tumsiparisler));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the block lets paging resume after a refresh; Yenile sets it again if
                // the reply is short.
                loadingMore = false;
                // Yenile does not reset son, so after paging to son 150 a refresh asks for 150
                // rows again and scrolls back to the top.
                new Yenile().execute();
                // The swipe spinner is stopped at once because the progress dialog shows the load
                // instead.
                yenile.setRefreshing(false);
            }
        });
        // First load; it uses the initial son of 50.
        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {

        // Back always opens the orders menu explicitly and finishes this screen instead of
        // returning to whatever started it.
        Intent i = new Intent(TumSiparislerListesi.this, Alinan_Siparisler_Menu.class);
        startActivity(i);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog left showing by a task still running, since a window still attached
        // when the activity is destroyed is reported as leaked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Refresh load: it does the same request and row mapping as Sonucal but scrolls the new list
     * to the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute to choose the error path.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage("" + getString(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot act on the list while a load runs.
            pd.setCancelable(false);//dışarıya tıklayınca kapanmasın
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<FirmaServisleriDetayAlanlari> dizi_Musteri = new ArrayList<>();
            FirmaServisleriDetayAlanlari yeni_musteriler;
            // SOAP action is the service namespace followed by the operation name, matching the
            // request object built below.
            String SOAP_ACTIONakssiparisler = "http://service.crm.example/"+ "TumSiparislerListesi";
            String NAMESPACE2 = NAMESPACE + "mservice.asmx";

            SoapObject s_request = new SoapObject("http://service.crm.example/", "TumSiparislerListesi");

            // son is the number of rows asked for; the response replaces the whole list, so later
            // pages bring back the earlier rows too.
            s_request.addProperty("son", son);
            s_request.addProperty("firmakodu", lisans);
            s_request.addProperty("kno", KNO);

            SoapSerializationEnvelope s_envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the envelope in the form ASMX services expect, and
            // implicitTypes leaves out the xsi:type attributes.
            s_envelope.dotNet =true;
            s_envelope.implicitTypes = true;
            s_envelope.setOutputSoapObject(s_request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);

            try {
                androidHttpTransport.call(SOAP_ACTIONakssiparisler, s_envelope);
                // A reply that is not a SoapObject throws here and is handled by the catch below
                // as an error.
                SoapObject response = (SoapObject) s_envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object dongu = response.getProperty(i);

                    // Only nested objects are rows; any primitive property in the reply is
                    // skipped.
                    if (dongu instanceof SoapObject) {

                        SoapObject siparis = (SoapObject) dongu;
                        // sayi is overwritten by every row, so only the last row's value remains.
                        // A value that is not a number throws and the response is discarded.
                        sayi = Integer.parseInt(siparis.getProperty("Sayi").toString());

                        yeni_musteriler = new FirmaServisleriDetayAlanlari();
                        // This default picture is always replaced by one of the three Kapali
                        // branches below.
                        yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.siparisgecmisi));
                        yeni_musteriler.setAfis(siparis.getProperty("Sipno").toString());
                        yeni_musteriler.setKodu(siparis.getProperty("Kodu").toString());

                        // ksoap2 renders an empty element as "anyType{}", so that text is stored
                        // as an empty string instead.
                        if(siparis.getProperty("Firma").toString().equals("anyType{}")){
                            yeni_musteriler.setFirma("");
                        }
                        else{
                            yeni_musteriler.setFirma(siparis.getProperty("Firma").toString());
                        }


                        // Adres becomes the date alone, or the date followed by " - " and the
                        // order taker when Sipalan is present.
                        if(siparis.getProperty("Sipalan").toString().equals("anyType{}")) {

                            yeni_musteriler.setAdres(getString(R.string.tarih)+" :"+siparis.getProperty("Tarih").toString());
                        }
                        else{
                            yeni_musteriler.setAdres(getString(R.string.tarih)+" :"+siparis.getProperty("Tarih").toString()+" - "+getString(R.string.siparisalan)+" :"+siparis.getProperty("Sipalan").toString());
                        }

                        if(siparis.getProperty("Sipveren").toString().equals("anyType{}")){
                            yeni_musteriler.setTelefon("");
                        }
                        else{
                            yeni_musteriler.setTelefon(siparis.getProperty("Sipveren").toString());
                        }


                        // Kapali "E" gives the red status bar with the tekkabul picture, "K" gives
                        // green with kismisevkiyat, and any other value, including an empty
                        // element, gives blue with takipte.
                        if (siparis.getProperty("Kapali").toString().equals("E")) {
                            yeni_musteriler.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.tekkabul));
                        } else if (siparis.getProperty("Kapali").toString().equals("K")) {
                            yeni_musteriler.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.kismisevkiyat));
                        } else {
                            yeni_musteriler.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_mavi));
                            yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.takipte));
                        }

                        dizi_Musteri.add(yeni_musteriler);
                    }
                }
            } catch (Exception e) {
                // Any exception from the call or from reading a row lands here, and the rows
                // parsed so far are thrown away.
                hata = true;
                e.printStackTrace();
                return null;
            }
            // Assigned only after the whole reply parsed, so a failure keeps the previous list.
            image_details = dizi_Musteri;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On error only the dialog is closed and a snackbar shown; the adapter and listeners
            // from an earlier load stay in place.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter is built on each load, so the list view always shows exactly the
            // latest image_details.
            lv1.setAdapter(new FirmaServisleriAdapter(TumSiparislerListesi.this, image_details));
            lv1.setSelectionFromTop(0,0);

            pd.dismiss();

            // Fewer rows than requested means the server has no more, so loadingMore turns true
            // and blocks further page loads. Only a pull-to-refresh sets it back to false.
            // Example: son 100 with 73 rows returned blocks paging until then.
            if (son > image_details.size()) {
                loadingMore = true;

            }

            // Click and scroll listeners are set only when rows exist; an empty reply shows the no
            // records snackbar instead.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast relies on the adapter returning the row object for a position.
                        FirmaServisleriDetayAlanlari image_objem = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(TumSiparislerListesi.this, R.anim.fade_out));
                            // Opens the order detail with the row's Sipno and Kodu, plus this
                            // class name under "activity", and finishes the list screen.
                            Intent i = new Intent(TumSiparislerListesi.this, SiparisKaydiOlanFirmalarSiparisDetayi.class);
                            i.putExtra("sipno", image_objem.getAfis().toString());
                            i.putExtra("kodu", image_objem.getKodu().toString());
                            i.putExtra("activity","com.velvavex.TumSiparislerListesi");
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {

                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Index of the last row: with 50 rows it is 49, so the check below passes
                        // once row 49 is visible.
                        int vizibleitem = 0;
                        vizibleitem = lv1.getCount();
                        --vizibleitem;
                        if (scrollState == SCROLL_STATE_IDLE)
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= vizibleitem && !loadingMore) {

                                // After the first page son becomes 100, so the next request asks
                                // for 100 rows.
                                ilk += 50;
                                son += 50;

                                // Paging always goes through Sonucal, which keeps the scroll
                                // position, never through Yenile.
                                new Sonucal().execute();

                            }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Initial and paging load: same request as Yenile, but it keeps the user's place in the list
     * after rebuilding it.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is assigned before doInBackground starts, so the scroll listener's
            // isShowing check sees this load as running.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage("" + getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);//dışarıya tıklayınca kapanmasın
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            ArrayList<FirmaServisleriDetayAlanlari> dizi_Musteri = new ArrayList<>();
            FirmaServisleriDetayAlanlari yeni_musteriler;
            String SOAP_ACTIONakssiparisler = "http://service.crm.example/"+ "TumSiparislerListesi";
            String NAMESPACE2 = NAMESPACE + "mservice.asmx";

            SoapObject s_request = new SoapObject("http://service.crm.example/", "TumSiparislerListesi");

            s_request.addProperty("son", son);
            s_request.addProperty("firmakodu", lisans);
            s_request.addProperty("kno", KNO);

            SoapSerializationEnvelope s_envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            s_envelope.dotNet =true;
            s_envelope.implicitTypes = true;
            s_envelope.setOutputSoapObject(s_request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);

            try {
                androidHttpTransport.call(SOAP_ACTIONakssiparisler, s_envelope);
                SoapObject response = (SoapObject) s_envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object dongu = response.getProperty(i);

                    if (dongu instanceof SoapObject) {

                        SoapObject siparis = (SoapObject) dongu;
                        // A missing or non-numeric Sayi throws and fails the whole load.
                        sayi = Integer.parseInt(siparis.getProperty("Sayi").toString());

                        yeni_musteriler = new FirmaServisleriDetayAlanlari();
                        yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.siparisgecmisi));
                        yeni_musteriler.setAfis(siparis.getProperty("Sipno").toString());
                        yeni_musteriler.setKodu(siparis.getProperty("Kodu").toString());

                        if(siparis.getProperty("Firma").toString().equals("anyType{}")){
                            yeni_musteriler.setFirma("");
                        }
                        else{
                            yeni_musteriler.setFirma(siparis.getProperty("Firma").toString());
                        }


                        if(siparis.getProperty("Sipalan").toString().equals("anyType{}")) {

                            yeni_musteriler.setAdres(getString(R.string.tarih)+" :"+siparis.getProperty("Tarih").toString());
                        }
                        else{
                            yeni_musteriler.setAdres(getString(R.string.tarih)+" :"+siparis.getProperty("Tarih").toString()+" - "+getString(R.string.siparisalan)+" :"+siparis.getProperty("Sipalan").toString());
                        }

                        if(siparis.getProperty("Sipveren").toString().equals("anyType{}")){
                            yeni_musteriler.setTelefon("");
                        }
                        else{
                            yeni_musteriler.setTelefon(siparis.getProperty("Sipveren").toString());
                        }


                        if (siparis.getProperty("Kapali").toString().equals("E")) {
                            yeni_musteriler.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.tekkabul));
                        } else if (siparis.getProperty("Kapali").toString().equals("K")) {
                            yeni_musteriler.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.kismisevkiyat));
                        } else {
                            yeni_musteriler.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_mavi));
                            yeni_musteriler.setResim(ContextCompat.getDrawable(context,R.drawable.takipte));
                        }

                        dizi_Musteri.add(yeni_musteriler);
                    }
                }
            } catch (Exception e) {
                hata = true;
                e.printStackTrace();
                return null;
            }
            // A failed call keeps the list already shown. An empty list leads to the "no records"
            // snackbar.
            image_details = dizi_Musteri;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On error the old adapter, listeners and scroll position stay as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter is replaced, because a new adapter resets the list view's
            // scroll position.
            final int vizibleitem = lv1.getLastVisiblePosition();

            lv1.setAdapter(new FirmaServisleriAdapter(TumSiparislerListesi.this, image_details));
            // Puts the row that was last visible at the top: paging from 50 rows with row 49
            // visible shows row 49 first in the 100-row list.
            lv1.setSelectionFromTop(vizibleitem,0);

            pd.dismiss();

            // A short reply, such as 73 rows for son 100, sets the block that stops further paging
            // until a refresh.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast relies on the adapter returning the row object for a position.
                        FirmaServisleriDetayAlanlari image_objem = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(TumSiparislerListesi.this, R.anim.fade_out));
                            // Opens the order detail with the row's Sipno and Kodu, plus this
                            // class name under "activity", and finishes the list screen.
                            Intent i = new Intent(TumSiparislerListesi.this, SiparisKaydiOlanFirmalarSiparisDetayi.class);
                            i.putExtra("sipno", image_objem.getAfis().toString());
                            i.putExtra("kodu", image_objem.getKodu().toString());
                            i.putExtra("activity","com.velvavex.TumSiparislerListesi");
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {

                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int vizibleitem = 0;
                        vizibleitem = lv1.getCount();
                        --vizibleitem;
                        // Loading waits until scrolling stops on the last row, no dialog is showing
                        // (so a load already running is not started twice) and paging is not
                        // blocked.
                        if (scrollState == SCROLL_STATE_IDLE)
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= vizibleitem && !loadingMore) {

                                // Each page adds 50 to son, and the next Sonucal asks for that
                                // many rows in total.
                                ilk += 50;
                                son += 50;

                                new Sonucal().execute();

                            }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
