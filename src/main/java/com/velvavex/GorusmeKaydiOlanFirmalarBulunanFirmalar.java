/*
 * Shows the firms returned by a SOAP search for firms that have call records. The search criteria
 * come from the launching Intent, and the server base address and user number come from default
 * SharedPreferences. onCreate reads those values and starts Sonucal for the first page, while a
 * pull-to-refresh runs Yenile instead. Both tasks build the same request in the background and
 * replace the activity's image_details list only when the whole response parsed; back on the UI
 * thread they rebind the ListView, attach click and scroll listeners, and decide whether more
 * pages exist. Scrolling to the end while idle raises son by 50 and runs Sonucal again, and a
 * showing progress dialog in pd keeps the scroll listener from starting a second load.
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

public class GorusmeKaydiOlanFirmalarBulunanFirmalar extends AnaMenu{
    CoordinatorLayout coordinatorLayout;
    Context context;
    Integer ilk = 1;
    /**
     * Row count sent to the service as "son". It starts at 50, grows by 50 for each page loaded by
     * scrolling, and is compared with the returned row count to detect the last page.
     */
    Integer son = 50;
    Integer sayi = 0;
    /**
     * Becomes true once a response returns fewer rows than son. That marks the end of the data and
     * stops further paging. A pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Rows currently bound to the ListView. Each successful load replaces the whole list with a
     * new one rather than appending, so it holds only what the latest response returned.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<>();
    /**
     * Shared by both tasks: each task stores its new progress dialog here, so the scroll listener
     * and onDestroy see the most recent one.
     */
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The first eight come from Intent extras and are sent as search filters, with lisans sent
     * under the name firmakodu. NAMESPACE is the server base address used to build the endpoint
     * URL, and KNO is sent as kno.
     */
    String kodu,firma,semt,sehir,ulke,ilce,adres,lisans,activityadi,NAMESPACE,KNO;
    ListView lv1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        Bundle intent = new Bundle();
        intent = getIntent().getExtras();
        kodu = intent.getString("kodu");
        firma = intent.getString("firma");
        semt = intent.getString("semt");
        sehir = intent.getString("sehir");
        // Only ulke gets a default, so the Log call below has a non-null string when that extra is
        // absent.
        ulke = intent.getString("ulke", "");
        ilce = intent.getString("ilce");
        adres = intent.getString("adres");
        lisans = intent.getString("lisans");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.bulunanfirmalar));
        Log.d("ULKE", ulke.toString());
        lv1 = findViewById(R.id.musterilistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the end-of-data flag lets scrolling request pages again once the
                // refreshed list loads.
                loadingMore = false;
                new Yenile().execute(new Void[0]);
                // The swipe spinner is stopped straight away because Yenile shows its own blocking
                // progress dialog.
                yenile.setRefreshing(false);

            }
        });
        // The first load runs as soon as the views and fields are set up, with son at its starting
        // 50.
        new Sonucal().execute(new Void[0]);

    }

    @Override
    public void onBackPressed() {
        // Back returns to GorusmeKaydiOlanFirmalar by starting it explicitly and finishing this
        // activity, instead of popping the back stack.
        Intent intent = new Intent(this, GorusmeKaydiOlanFirmalar.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reloads the list for the current son without changing it, then jumps to the top;
     * pull-to-refresh is its only caller.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user can't dismiss it while the request runs; the scroll
            // listener treats a showing dialog as a load in progress.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<BulunanMusterilerDetayAlanlari> image_details = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari detay = new BulunanMusterilerDetayAlanlari();
            // This local NAMESPACE is the SOAP namespace of the method and shadows the field; the
            // field, read through the outer instance below, is the server address the endpoint
            // path is appended to.
            String NAMESPACE = "http://service.crm.example/";
            String METHOD_NAME = "GorusmeKaydiOlanFirmalariListele";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String URL = GorusmeKaydiOlanFirmalarBulunanFirmalar.this.NAMESPACE + "mservice.asmx";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("son", son);
            Request.addProperty("kodu", kodu);
            Request.addProperty("firma", firma);
            Request.addProperty("ulke", ulke);
            Request.addProperty("sehir", sehir);
            Request.addProperty("semt", semt);
            Request.addProperty("ilce", ilce);
            Request.addProperty("adres", adres);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Settings suited to an ASMX service: dotNet makes ksoap2 qualify parameters with the
            // method namespace as .NET expects, and implicitTypes leaves out xsi:type attributes.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapObject Result = (SoapObject) soapEnvelope.getResponse();
                // Only SoapObject children become rows; any other kind of property in the response
                // is skipped.
                for (int i = 0; i < Result.getPropertyCount(); i++) {
                    Object property = Result.getProperty(i);

                    if (property instanceof SoapObject) {
                        SoapObject name = (SoapObject) property;

                        // A missing or non-numeric Sayi throws here, which lands in the catch
                        // below and fails the whole load.
                        sayi = Integer.parseInt(name.getProperty("Sayi").toString());

                        BulunanMusterilerDetayAlanlari item = new BulunanMusterilerDetayAlanlari();
                        item.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        item.setKodu(name.getProperty("Kodu").toString());
                        // ksoap2 renders an empty or nil element as the text anyType{}, so such
                        // values become empty strings instead of showing that text. Kodu gets no
                        // such check.
                        if (name.getProperty("Firma").toString().equals("anyType{}")) {
                            item.setFirma("");
                        } else {
                            item.setFirma(name.getProperty("Firma").toString());
                        }
                        if (name.getProperty("Adres").toString().equals("anyType{}")) {
                            item.setAdres("");
                        } else {
                            item.setAdres(name.getProperty("Adres").toString());
                        }
                        if (name.getProperty("Telefon").toString().equals("anyType{}")) {
                            item.setTelefon("");
                        } else {
                            item.setTelefon(name.getProperty("Telefon").toString());
                        }
                        image_details.add(item);
                    }
                }
            } catch (Exception e) {
                // Any failure (transport, a missing property, a bad Sayi, a failed cast) ends the
                // task here before the field is assigned, so the list on screen stays as it was
                // and onPostExecute shows the error message.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Assigned only after the whole response parsed; onPostExecute reads it on the UI
            // thread after this method returns.
            GorusmeKaydiOlanFirmalarBulunanFirmalar.this.image_details = image_details;
            return null;

        }
        @Override
        protected void onPostExecute(Void result2) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(GorusmeKaydiOlanFirmalarBulunanFirmalar.this,image_details));

            // A refresh always scrolls back to the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // With son at 100 and 73 rows returned, 100 > 73 marks the end and scrolling stops
            // requesting pages; exactly 100 rows leaves the flag false so another page can load.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size()>0) {
                // Listeners are attached only when there are rows; an empty result shows the
                // no-records message instead.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari data =
                                (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(GorusmeKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out));
                            Intent intent = new Intent(GorusmeKaydiOlanFirmalarBulunanFirmalar.this, GorusmeKaydiOlanFirmalarGorusmeListesi.class);
                            // Only the row's Kodu is passed on, as the kodu2 extra, to the
                            // call-record list screen.
                            intent.putExtra("kodu2", data.getKodu().toString());
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With 50 rows lastItem is 49. A load starts when scrolling stops with row
                        // 49 or later visible, no dialog showing and the end-of-data flag clear.
                        final int lastItem = lv1.getCount() - 1;

                        // load the next page once scrolling stops at the end of the list
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                                pd.isShowing() == false && (lv1.getLastVisiblePosition() >= lastItem) && loadingMore == false) {
                            // Both counters advance by one page size of 50; son is the value the
                            // next request sends.
                            ilk = ilk + 50;
                            son = son + 50;
                            new Sonucal().execute(new Void[0]);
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
            }
            else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads the first page and each later page. It differs from Yenile only in keeping the scroll
     * position after rebinding.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces pd, so once this runs the scroll listener and onDestroy check this task's
            // dialog.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<BulunanMusterilerDetayAlanlari> image_details = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari detay = new BulunanMusterilerDetayAlanlari();
            String NAMESPACE = "http://service.crm.example/";
            String METHOD_NAME = "GorusmeKaydiOlanFirmalariListele";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String URL = GorusmeKaydiOlanFirmalarBulunanFirmalar.this.NAMESPACE + "mservice.asmx";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("son", son);
            Request.addProperty("kodu", kodu);
            Request.addProperty("firma", firma);
            Request.addProperty("ulke", ulke);
            Request.addProperty("sehir", sehir);
            Request.addProperty("semt", semt);
            Request.addProperty("ilce", ilce);
            Request.addProperty("adres", adres);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapObject Result = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < Result.getPropertyCount(); i++) {
                    Object property = Result.getProperty(i);

                    if (property instanceof SoapObject) {
                        SoapObject name = (SoapObject) property;

                        sayi = Integer.parseInt(name.getProperty("Sayi").toString());

                        BulunanMusterilerDetayAlanlari item = new BulunanMusterilerDetayAlanlari();
                        item.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        item.setKodu(name.getProperty("Kodu").toString());
                        if (name.getProperty("Firma").toString().equals("anyType{}")) {
                            item.setFirma("");
                        } else {
                            item.setFirma(name.getProperty("Firma").toString());
                        }
                        if (name.getProperty("Adres").toString().equals("anyType{}")) {
                            item.setAdres("");
                        } else {
                            item.setAdres(name.getProperty("Adres").toString());
                        }
                        if (name.getProperty("Telefon").toString().equals("anyType{}")) {
                            item.setTelefon("");
                        } else {
                            item.setTelefon(name.getProperty("Telefon").toString());
                        }
                        image_details.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Like Yenile, the field changes only when the whole response parsed, so a failed page
            // keeps the previous list.
            GorusmeKaydiOlanFirmalarBulunanFirmalar.this.image_details = image_details;
            return null;

        }

        @Override
        protected void onPostExecute(Void result2) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before setAdapter because rebinding resets the list to its top.
            // Restoring it returns the user to the row that was last visible, for example row 49
            // after the list grows from 50 to 100 rows.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(GorusmeKaydiOlanFirmalarBulunanFirmalar.this,image_details));

            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();

            // Same end-of-data rule as in Yenile: fewer rows than requested means no further pages
            // until a pull-to-refresh clears the flag.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari data =
                                (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(GorusmeKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out));
                            Intent intent = new Intent(GorusmeKaydiOlanFirmalarBulunanFirmalar.this, GorusmeKaydiOlanFirmalarGorusmeListesi.class);
                            intent.putExtra("kodu2", data.getKodu().toString());
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The count comes from the adapter just bound, so after each page it moves
                        // on, for example from 49 to 99.
                        final int lastItem = lv1.getCount() - 1;

                        // load the next page once scrolling stops at the end of the list
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                                pd.isShowing() == false && (lv1.getLastVisiblePosition() >= lastItem) && loadingMore == false) {
                            // This listener reads son and ilk from the activity at scroll time, so
                            // each page builds on the values left by the previous one.
                            ilk = ilk + 50;
                            son = son + 50;
                            new Sonucal().execute(new Void[0]);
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
            }
            else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing when the activity is destroyed, for example if the user
        // leaves mid-load; a dialog left attached to a destroyed activity leaks its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
