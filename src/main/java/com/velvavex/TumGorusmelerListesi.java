/*
 * Shows a pageable list of records fetched from the TumGorusmeListesi SOAP operation, using the
 * licence, KNO and base address stored in the default shared preferences. Each returned row
 * becomes a FirmaServisleriDetayAlanlari with its texts and a status colour and icon, and the rows
 * are shown in a ListView through FirmaServisleriAdapter. Two AsyncTasks, Sonucal and Yenile,
 * share the same request and parsing steps and the fields son, loadingMore, image_details and pd.
 * Sonucal runs on start and for each further page, and Yenile runs on pull-to-refresh. Paging adds
 * 50 to son when the user stops scrolling on the last row, and stops once a response holds fewer
 * rows than son. Tapping a row opens the detail screen for that record and closes this one.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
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

public class TumGorusmelerListesi extends AnaMenu {


    /**
     * The single list both tasks fill; the click and scroll listeners read rows back from it by
     * position, so they always see the adapter set by the latest load.
     */
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ImageButton menuyedon;

    /*SOAP için */
    String url,KNO,sisno, NAMESPACE,driver,userName,password,selectquery,lisans,kodu;
    /**
     * Inverted flag: false means more pages may still be fetched, and true stops the scroll
     * listener from starting another Sonucal. It becomes true after any response shorter than son,
     * and only pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new non-cancelable dialog. The
     * scroll listener treats a showing dialog as a load in progress, which keeps a second page
     * load from starting while one runs.
     */
    private ProgressDialog pd;
    /**
     * son is the row count sent to the service and starts at 50; each page step adds 50 to it and
     * to ilk. sayi keeps the Sayi value of the last parsed row.
     */
    int sayi =0,ilk=1,son=50;
    /**
     * Written on the worker thread only when doInBackground finishes without an exception, and
     * read in onPostExecute. A failed load leaves the previous list on screen.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
   ArrayList<String> satir = new ArrayList<String>();
String activityadi,gonderilensemt,gonderilenfirma,gonderilensehir,gonderilenkodu;
/**
 * Set in onCreate so the inner tasks can build dialogs and load drawables from the activity.
 */
private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        // Missing keys come back as empty strings and are sent to the service as they are.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.tumgorusmeler));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile=(SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears loadingMore so paging can resume after a refresh. son is not
                        // reset, so the refresh reloads as many rows as were already paged in. The
                        // swipe spinner stops at once because Yenile shows its own progress
                        // dialog.
                        loadingMore = false;
                        new Yenile().execute();
                        yenile.setRefreshing(false);
                    }
                }
        );
        // First load, sent with son = 50.
        new Sonucal().execute();
    }

    /**
     * Back starts Gorusmeler_Menu as a new activity and finishes this one instead of popping the
     * back stack.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, Gorusmeler_Menu.class));
finish();
    }

    /*SONUÇLARI LİSTELEMEK İÇİN*/
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set when the call or the parsing throws; onPostExecute then shows the error Snackbar and
         * leaves the list untouched.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the UI thread before the worker starts, and non-cancelable, so the user
            // can't dismiss it while the request runs.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Drawable resim = null;

            // Rows are gathered in this local list and handed to image_details only after the
            // whole response parsed, so a partial list is never shown.
            ArrayList<FirmaServisleriDetayAlanlari> gorusme_details = new ArrayList<FirmaServisleriDetayAlanlari>();

            FirmaServisleriDetayAlanlari itemData = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.crm.example/" + "TumGorusmeListesi";
            // NAMESPACE holds the service's base address, and the endpoint is that address with
            // mservice.asmx appended. The XML namespace and SOAP action use the fixed service URI
            // instead.
            String url = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/",
                    "TumGorusmeListesi");
            // The request carries son as a count and no start offset. The parsed result replaces
            // the adapter's list as a whole rather than being appended to it.
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno",KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the form an ASP.NET asmx service
            // expects, and implicitTypes leaves out the xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The cast fails with ClassCastException if the result is a primitive, and that
                // lands in the catch like any other failure.
                SoapObject response = (SoapObject) envelope.getResponse();

                // Children that are not SoapObject are skipped, so each list row comes from one
                // complex element.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject gorusme_satiri = (SoapObject) property;
                        // A non-numeric Sayi throws here. The catch below ends the loop and keeps
                        // the rows already shown.
                        sayi = Integer.parseInt(gorusme_satiri.getProperty("Sayi").toString());

                        FirmaServisleriDetayAlanlari individualdisplay = new FirmaServisleriDetayAlanlari();


                        resim = ContextCompat.getDrawable(context, R.drawable.gorusmegecmisi);
                        individualdisplay.setResim(resim);


                        // Afis carries the record number (Gorusno) and Kodu the code; the click
                        // handler reads both back to open the detail screen. ksoap2's getProperty
                        // by name throws for a missing field, which fails the whole load.
                        individualdisplay.setAfis(gorusme_satiri.getProperty("Gorusno").toString());
                        individualdisplay.setKodu(gorusme_satiri.getProperty("Kodu").toString());
                        // ksoap2 renders an empty element as the text anyType{}, so that value
                        // becomes an empty string instead of being displayed.
                        if(gorusme_satiri.getProperty("Firma").toString().equals("anyType{}")){
                            individualdisplay.setFirma("");
                        }else{
                            individualdisplay.setFirma(gorusme_satiri.getProperty("Firma").toString());
                        }
                        if(gorusme_satiri.getProperty("Gorusulen").toString().equals("anyType{}")){
                            // With an empty Gorusulen the text is the tarih label, " :" and the
                            // Tarih value. Otherwise " - ", the gorusulen label, " :" and the
                            // Gorusulen value are appended.
                            individualdisplay.setAdres(getString(R.string.tarih) +" :" +gorusme_satiri.getProperty("Tarih").toString());
                        }else{
                            individualdisplay.setAdres(getString(R.string.tarih) +" :" +gorusme_satiri.getProperty("Tarih").toString()+" - "+ getString(R.string.gorusulen) +" :"+gorusme_satiri.getProperty("Gorusulen").toString());
                        }
                        // Telefon holds the detail text from GorusDetay, with the same anyType{}
                        // to empty mapping.
                        if(gorusme_satiri.getProperty("GorusDetay").toString().equals("anyType{}")){
                            individualdisplay.setTelefon("");
                        }else{
                            individualdisplay.setTelefon(gorusme_satiri.getProperty("GorusDetay").toString());
                        }
                        // Islah picks the status colour and icon: A or B give green with takipte,
                        // * gives orange with okod, and any other value, including anyType{},
                        // gives red with tekkabul. Each branch replaces the default icon set
                        // above.
                        if(gorusme_satiri.getProperty("Islah").toString().equals("A")||gorusme_satiri.getProperty("Islah").toString().equals("B")) {
                            individualdisplay.setDurum( ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            individualdisplay.setResim( ContextCompat.getDrawable(context,R.drawable.takipte));
                        }else if (gorusme_satiri.getProperty("Islah").toString().equals("*")) {
                            individualdisplay.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_turuncu));
                            individualdisplay.setResim( ContextCompat.getDrawable(context,R.drawable.okod));
                        }else{
                            individualdisplay.setDurum( ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            individualdisplay.setResim( ContextCompat.getDrawable(context,R.drawable.tekkabul));
                        }
                        gorusme_details.add(individualdisplay);

                    }

                }
            } catch (Exception e) {
                // Any failure (network, cast, parse) keeps the rows already shown and shows the
                // error.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Reached only when every row parsed.
            image_details = gorusme_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                // The error text is shown, and the list and listeners from the previous load stay
                // as they were.
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }

            // Read before setAdapter, since a new adapter resets the scroll position. Example:
            // last visible row 49 of 50, son grows to 100, and the new list opens with row 49 at
            // the top.
            int currentPosition = lv1.getLastVisiblePosition();

            lv1.setAdapter(new FirmaServisleriAdapter(TumGorusmelerListesi.this,
                    image_details));
            lv1.setSelectionFromTop(currentPosition, 0);

            pd.dismiss();

            // Fewer rows than requested means everything is loaded; stop paging
            if(son>image_details.size())
            {
                loadingMore = true;
            }
            // When there are rows, both listeners are installed again on every load. An empty
            // result only shows the not-found Snackbar, and because son is then larger than zero,
            // loadingMore has already been set.
            if(image_details.size()>0) {
                    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {

                            // Read through the ListView so the row matches the adapter currently
                            // set, which each load replaces.
                            final FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1
                                    .getItemAtPosition(position);
                            try {
                                Animation animation = AnimationUtils.loadAnimation(TumGorusmelerListesi.this,R.anim.fade_out);
                                view.startAnimation(animation);
                                // Passes the record number, the code and this activity's fully
                                // qualified name under "activity", then finishes this screen. Any
                                // failure here is only logged and the screen stays open.
                                Intent myintent = new Intent(TumGorusmelerListesi.this, GorusmeKaydiOlanFirmalarGorusmeDetayi.class);
                                myintent.putExtra("gorusno", o.getAfis().toString());
                                myintent.putExtra("kodu", o.getKodu().toString());
                                myintent.putExtra("activity", "com.velvavex.TumGorusmelerListesi");
                                startActivity(myintent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                lv1. setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                        // A load starts only when scrolling has stopped, no progress dialog is
                        // showing, loadingMore is false and the last row is visible. Example: 50
                        // rows give count 50 and threshold 1, so a last visible position of 49
                        // starts a load with son 100.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold && !loadingMore) {
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }

                            }
                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            boolean loadMore = loadingMore;
                        }
                    }
                });
            }else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Uses the same request and row building as Sonucal but runs only from pull-to-refresh, and it
     * scrolls to the top after loading instead of keeping the position. Further pages started from
     * its listener still use Sonucal.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Same meaning as in Sonucal: set on any thrown failure, and it keeps onPostExecute away
         * from the list.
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
            Drawable resim = null;

            ArrayList<FirmaServisleriDetayAlanlari> gorusme_details = new ArrayList<FirmaServisleriDetayAlanlari>();

            FirmaServisleriDetayAlanlari itemData = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.crm.example/" + "TumGorusmeListesi";
            String url = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/",
                    "TumGorusmeListesi");
            // Sends the current son, so a refresh after two page steps asks for 150 rows.
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno",KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject gorusme_satiri = (SoapObject) property;
                        // As in Sonucal, a failure on any row discards the whole response and
                        // keeps the current list on screen.
                        sayi = Integer.parseInt(gorusme_satiri.getProperty("Sayi").toString());

                        FirmaServisleriDetayAlanlari individualdisplay = new FirmaServisleriDetayAlanlari();


                        resim = ContextCompat.getDrawable(context, R.drawable.gorusmegecmisi);
                        individualdisplay.setResim(resim);


                        individualdisplay.setAfis(gorusme_satiri.getProperty("Gorusno").toString());
                        individualdisplay.setKodu(gorusme_satiri.getProperty("Kodu").toString());
                        if(gorusme_satiri.getProperty("Firma").toString().equals("anyType{}")){
                            individualdisplay.setFirma("");
                        }else{
                            individualdisplay.setFirma(gorusme_satiri.getProperty("Firma").toString());
                        }
                        if(gorusme_satiri.getProperty("Gorusulen").toString().equals("anyType{}")){
                            individualdisplay.setAdres(getString(R.string.tarih) +" :" +gorusme_satiri.getProperty("Tarih").toString());
                        }else{
                            individualdisplay.setAdres(getString(R.string.tarih) +" :" +gorusme_satiri.getProperty("Tarih").toString()+" - "+ getString(R.string.gorusulen) +" :"+gorusme_satiri.getProperty("Gorusulen").toString());
                        }
                        if(gorusme_satiri.getProperty("GorusDetay").toString().equals("anyType{}")){
                            individualdisplay.setTelefon("");
                        }else{
                            individualdisplay.setTelefon(gorusme_satiri.getProperty("GorusDetay").toString());
                        }
                        if(gorusme_satiri.getProperty("Islah").toString().equals("A")||gorusme_satiri.getProperty("Islah").toString().equals("B")) {
                            individualdisplay.setDurum( ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            individualdisplay.setResim( ContextCompat.getDrawable(context,R.drawable.takipte));
                        }else if (gorusme_satiri.getProperty("Islah").toString().equals("*")) {
                            individualdisplay.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_turuncu));
                            individualdisplay.setResim( ContextCompat.getDrawable(context,R.drawable.okod));
                        }else{
                            individualdisplay.setDurum( ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            individualdisplay.setResim( ContextCompat.getDrawable(context,R.drawable.tekkabul));
                        }
                        gorusme_details.add(individualdisplay);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Published only after the loop completed without an exception.
            image_details = gorusme_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                // The previous adapter and listeners remain, so paging from the old list still
                // works.
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new FirmaServisleriAdapter(TumGorusmelerListesi.this,
                    image_details));
            // Unlike Sonucal, jumps to the first row, because a refresh shows the list afresh
            // rather than continuing a page step.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();

            // Fewer rows than requested means everything is loaded; stop paging
            if(son>image_details.size())
            {
                loadingMore = true;
            }
            // The same not-found handling as in Sonucal applies when the refresh returns no rows.
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

                        final FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {
                            Animation animation = AnimationUtils.loadAnimation(TumGorusmelerListesi.this,R.anim.fade_out);
                            view.startAnimation(animation);
                            Intent myintent = new Intent(TumGorusmelerListesi.this, GorusmeKaydiOlanFirmalarGorusmeDetayi.class);
                            myintent.putExtra("gorusno", o.getAfis().toString());
                            myintent.putExtra("kodu", o.getKodu().toString());
                            myintent.putExtra("activity", "com.velvavex.TumGorusmelerListesi");
                            startActivity(myintent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


                lv1. setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold && !loadingMore) {
                                    ilk=ilk+50;
                                    son=son+50;
                                    // Starts Sonucal, not Yenile, so pages loaded after a refresh
                                    // keep the user's scroll position.
                                    new Sonucal().execute();
                                }

                            }
                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            boolean loadMore = loadingMore;
                        }
                    }
                });
            }else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog if a task is still loading when the activity goes away,
        // since a dialog still showing would outlive its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
