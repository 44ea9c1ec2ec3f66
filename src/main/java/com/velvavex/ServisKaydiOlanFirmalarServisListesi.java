/*
 * Shows one firm's service records as a list loaded from a SOAP web service, asking for more rows
 * as the user scrolls to the bottom. onCreate reads connection settings from the default
 * SharedPreferences and the firm's keys from the launching intent, then starts Sonucal; a
 * pull-to-refresh starts Yenile instead. Both tasks send the same request with the current son as
 * the row count, replace image_details with the parsed rows and rebuild the adapter. They share
 * the single ProgressDialog field pd and the paging fields son and loadingMore. Tapping a row
 * opens ServisDetayi with that record's keys and finishes this screen.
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
import android.view.animation.Animation;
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

public class ServisKaydiOlanFirmalarServisListesi extends AnaMenu {
    /**
     * Set to true when a response has fewer rows than son asked for, which stops the scroll
     * listener from requesting more; only onRefresh sets it back to false.
     */
    Boolean loadingMore = false;
    CoordinatorLayout coordinatorLayout;
    int sayi = 0;
    //lazy loading for datas from webservice
    int ilk = 1;
    /**
     * Sent as the "son" request property, so it is the number of rows requested; it starts at 25
     * and each bottom-of-list load adds 50, giving 25, 75, 125 and so on.
     */
    int son = 25;
    /**
     * Replaced as a whole by each successful fetch, never appended to. It is written on the
     * background thread and read in onPostExecute.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ListView lv1;
    ArrayList<String> satir = new ArrayList<>();
    SharedPreferences preferences;
    /**
     * Base address from preferences; the tasks append "mservice.asmx" to it to build the endpoint
     * URL.
     */
    String NAMESPACE;
    String KNO;
    String lisans;
    String selectquery;
    SharedPreferences.Editor editor;
    /**
     * Kept so the background tasks can build the ProgressDialog and load drawables from this
     * activity.
     */
    private Context context;
    /**
     * Shared by both tasks: each onPreExecute replaces it, and the scroll listeners read
     * isShowing() so a new load does not start while one is still running.
     */
    private ProgressDialog pd;
    String url;
    String userName;
    String password;
    String kodu;
    String sisno;
    String driver;
    String gonderilenkodu;
    String gonderilenfirma;
    String gonderilensehir;
    String gonderilensemt;
    String kullaniciadi;
    String activityadi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Missing keys read as empty strings and are sent unchanged in every request.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");

        Bundle extras  = new Bundle();
        // The new Bundle is replaced at once; the activity must be started with extras, because
        // getExtras() returns null otherwise and the next line throws.
        extras = getIntent().getExtras();
        kodu = extras.getString("kodu2");
        sisno=  extras.getString("sisno");
        gonderilenkodu= extras.getString("gonderilenkodu");
        gonderilenfirma= extras.getString("gonderilenfirma");
        gonderilensehir= extras.getString("gonderilensehir");
        gonderilensemt= extras.getString("gonderilensemt");

        setTitle(getString(R.string.firmaservisleri));
        lv1 = (ListView) findViewById(R.id.musterilistesi);

        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the flag lets the scroll listener page again after the list has reached
                // its end.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner stops at once; the non-cancelable dialog from Yenile shows the
                // progress instead.
                yenile.setRefreshing(false);
            }

        });
        // First load, asking for son = 25 rows.
        new Sonucal().execute();
    }

    //for web service action soap xml for ksoap 2
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set on any exception in doInBackground; onPostExecute then only shows an error and
         * leaves the current list and listeners as they were.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it on both the error and the success path.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Rows are collected here and only assigned to image_details if the whole call and
            // parse succeed, so a half-parsed response never reaches the list.
            ArrayList<FirmaServisleriDetayAlanlari> al = new ArrayList<>();
            FirmaServisleriDetayAlanlari SetGet = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/FirmaServisListesi";
            // URL is built before the local NAMESPACE below is declared, so it still uses the
            // field read from preferences.
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "FirmaServisListesi";
            String NAMESPACE = "http://service.vendor.example/";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("kodu", kodu);
            request.addProperty("sisno",sisno);
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet and implicitTypes shape the ksoap2 envelope for an .asmx service and leave
            // out explicit type attributes.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                // Only SoapObject children are treated as rows; any other property in the response
                // is skipped.
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {

                        final SoapObject so = (SoapObject) property;
                        // sayi is overwritten for every row, so after the loop it holds the last
                        // row's value. A non-numeric value throws and fails the load.
                        sayi=Integer.parseInt(so.getProperty("Sayi").toString());
                        SetGet = new FirmaServisleriDetayAlanlari();

                        // Every row gets the same drawable.
                        SetGet.setResim(ContextCompat.getDrawable(context, R.drawable.servisgecmis));

                        SetGet.setAfis(so.getProperty("Afis").toString());
                        SetGet.setKodu(so.getProperty("Kodu").toString());

                        // ksoap2 renders an empty element as the text "anyType{}", so that value
                        // is mapped to an empty string here and in the checks below.
                        if (so.getProperty("Firma").toString().equals("anyType{}")) {
                            SetGet.setFirma("");
                        } else {
                            SetGet.setFirma(so.getProperty("Firma").toString());
                        }

                        if (so.getProperty("Bildiren").toString().equals("anyType{}")) {
                            // The address line holds the date and, when a reporter is present, the
                            // reporter too, as "<tarih> :<Tarih> - <bildiren> :<Bildiren>".
                            SetGet.setAdres(getString(R.string.tarih)+" :"+so.getProperty("Tarih").toString());
                        } else {
                            SetGet.setAdres(getString(R.string.tarih)+" :"+so.getProperty("Tarih").toString() +" - "+getString(R.string.bildiren)+" :"+so.getProperty("Bildiren").toString());

                        }

                        // The Bariz value is stored in the telefon field, with empty turned into
                        // "".
                        if (so.getProperty("Bariz").toString().equals("anyType{}")) {
                            SetGet.setTelefon("");
                        } else {
                            SetGet.setTelefon(so.getProperty("Bariz").toString());
                        }
                        al.add(SetGet);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }

            // On failure image_details keeps the previous list.
            if (!hata) image_details = al;

            return null;
        }

        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                // The error message is shown and the method returns before touching the adapter.
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // Set the adapter
            lv1.setAdapter(new FirmaServisleriAdapter(ServisKaydiOlanFirmalarServisListesi.this, image_details));

            // A refresh always shows the list from the top.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();
            // Example: son is 75 and 60 rows come back, so the server has no more and no further
            // page is requested.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are only attached when rows exist; otherwise a "no records" message is
            // shown.
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                        // Items come from the adapter by position, so they are
                        // FirmaServisleriDetayAlanlari entries from image_details.
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {
                            Animation myAnim = AnimationUtils.loadAnimation(ServisKaydiOlanFirmalarServisListesi.this, R.anim.fade_out);
                            v.startAnimation(myAnim);
                            Intent i = new Intent(ServisKaydiOlanFirmalarServisListesi.this,  ServisDetayi.class);
                            //bundle takes to id name and his values and send other activity
                            i.putExtra("afis", o.getAfis().toString());
                            i.putExtra("kodu", o.getKodu().toString());
                            i.putExtra("gonderilenkodu", kodu);
                            i.putExtra("gonderilensisno", sisno);
                            i.putExtra("activity", "com.velvavex.ServisKaydiOlanFirmalarServisListesi");
                            startActivity(i);
                            // This screen is closed after ServisDetayi is started, so it is not
                            // left on the back stack.
                            finish();

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }

                });
                // A new page is requested only when scrolling stops with the last row visible, no
                // dialog is showing and loadingMore is false.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int lastindex = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()
                                && lv1.getLastVisiblePosition() >= (lastindex)
                                && loadingMore == false) {
                            ilk = ilk + 50;
                            // son grows by 50, so the next request asks for every row up to the
                            // new count and the adapter is rebuilt with the full list.
                            son = son + 50;
                            new Sonucal().execute();

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount
                                && loadingMore == true) {
                        }
                    }
                });
            }else{
                // Shown when the service returned no rows.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();

            }

        }

    }

    //for web service action soap xml for ksoap 2
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Plays the same role as in Yenile: on failure onPostExecute only shows an error.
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

            // The request and the parsing match Yenile.doInBackground; only onPostExecute differs,
            // by keeping the scroll position.
            ArrayList<FirmaServisleriDetayAlanlari> al = new ArrayList<>();
            FirmaServisleriDetayAlanlari SetGet = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/FirmaServisListesi";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "FirmaServisListesi";
            String NAMESPACE = "http://service.vendor.example/";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("kodu", kodu);
            request.addProperty("sisno",sisno);
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {

                        final SoapObject so = (SoapObject) property;
                        sayi=Integer.parseInt(so.getProperty("Sayi").toString());
                        SetGet = new FirmaServisleriDetayAlanlari();

                        SetGet.setResim(ContextCompat.getDrawable(context, R.drawable.servisgecmis));

                        SetGet.setAfis(so.getProperty("Afis").toString());
                        SetGet.setKodu(so.getProperty("Kodu").toString());

                        if (so.getProperty("Firma").toString().equals("anyType{}")) {
                            SetGet.setFirma("");
                        } else {
                            SetGet.setFirma(so.getProperty("Firma").toString());
                        }

                        if (so.getProperty("Bildiren").toString().equals("anyType{}")) {
                            SetGet.setAdres(getString(R.string.tarih)+" :"+so.getProperty("Tarih").toString());
                        } else {
                            SetGet.setAdres(getString(R.string.tarih)+" :"+so.getProperty("Tarih").toString() +" - "+getString(R.string.bildiren)+" :"+so.getProperty("Bildiren").toString());

                        }

                        if (so.getProperty("Bariz").toString().equals("anyType{}")) {
                            SetGet.setTelefon("");
                        } else {
                            SetGet.setTelefon(so.getProperty("Bariz").toString());
                        }
                        al.add(SetGet);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }

            // A failed load keeps the previous list.
            if (!hata) image_details = al;

            return null;
        }


        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter is replaced, because setAdapter resets the list to the top.
            int currentPosition = lv1.getLastVisiblePosition();
            // Set the adapter
            lv1.setAdapter(new FirmaServisleriAdapter(ServisKaydiOlanFirmalarServisListesi.this, image_details));

            // Example: if row 24 was the last visible one and 75 rows now load, row 24 is placed
            // at the top, so the user continues near where they stopped.
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // A short page means the end of the data, and paging stops until a refresh.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {
                            Animation myAnim = AnimationUtils.loadAnimation(ServisKaydiOlanFirmalarServisListesi.this, R.anim.fade_out);
                            v.startAnimation(myAnim);
                            Intent i = new Intent(ServisKaydiOlanFirmalarServisListesi.this,  ServisDetayi.class);
                            //bundle takes to id name and his values and send other activity
                            i.putExtra("afis", o.getAfis().toString());
                            i.putExtra("kodu", o.getKodu().toString());
                            i.putExtra("gonderilenkodu", kodu);
                            i.putExtra("gonderilensisno", sisno);
                            i.putExtra("activity", "com.velvavex.ServisKaydiOlanFirmalarServisListesi");
                            startActivity(i);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
                // Each successful load attaches a new scroll listener, replacing the previous one;
                // the trigger rules match those in Yenile.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int lastindex = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()
                                && lv1.getLastVisiblePosition() >= (lastindex)
                                && loadingMore == false) {
                            ilk = ilk + 50;
                            son = son + 50;
                            // Loads the next page with the larger son; that task's onPostExecute
                            // attaches the listener again.
                            new Sonucal().execute();

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount
                                && loadingMore == true) {
                        }
                    }
                });
            }else{
                // Shown when the response held no rows.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();

            }
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing stops its window from outliving the activity
        // when it closes during a load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
