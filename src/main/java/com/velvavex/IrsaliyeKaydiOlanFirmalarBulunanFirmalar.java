/*
 * An Android screen that asks a SOAP service for companies matching search filters passed in by
 * the previous screen, and lists them in a ListView. onCreate reads the filters from the intent
 * extras and the base URL and user number from shared preferences, then starts Sonucal. Sonucal
 * and Yenile build the same request, parse each returned row into a
 * BulunanMusterilerDetayAlanlari, and swap the whole list into a new adapter. They share son,
 * loadingMore, image_details and the progress dialog pd. Scrolling to the end raises son by 50 and
 * runs Sonucal again; pull-to-refresh runs Yenile; tapping a row opens the waybill list for that
 * company's code.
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

public class IrsaliyeKaydiOlanFirmalarBulunanFirmalar extends AnaMenu {
    Context context;
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
    String kodu, firma, semt, ulke, sehir, ilce, adres, lisans, KNO, NAMESPACE;
    /**
     * son is the row count sent to the service and grows by 50 per page, for example 50, then 100,
     * then 150. sayi is overwritten with each parsed row's Sayi value.
     */
    Integer ilk = 1, son = 50,sayi=0;
    String activityadi;
    /**
     * While true, the scroll listener requests no further page; a result shorter than son sets it
     * and only a refresh clears it.
     */
    Boolean loadingMore = false;
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Stays null until the first successful call, then is replaced as a whole by each successful
     * load and never appended to.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        // The filter values are forwarded unchanged as request properties. Only ulke has a default
        // of an empty string; the others are null when the extra is absent.
        kodu = bundle.getString("kodu");
        firma = bundle.getString("firma");
        semt = bundle.getString("semt");
        ulke = bundle.getString("ulke","");
        sehir = bundle.getString("sehir");
        ilce = bundle.getString("ilce");
        adres = bundle.getString("adres");
        lisans = bundle.getString("lisans");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Read from preferences saved elsewhere; prefixed to mservice.asmx to form the endpoint
        // address of every request.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.bulunanfirmalar));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Cleared first so that paging can resume after a refresh, even if an earlier
                // short result had stopped it.
                loadingMore = false;
                new Yenile().execute();
                // The spinner is hidden at once because Yenile shows its own blocking progress
                // dialog.
                yenile.setRefreshing(false);

            }
        });
        Sonucal sonucal = new Sonucal();
        sonucal.execute();
    }

    @Override
    public void onBackPressed() {
        // Returns explicitly to the search screen and finishes this one, so it does not stay on
        // the back stack.
        Intent intent = new Intent(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, IrsaliyeKaydiOlanFirmalar.class);
        startActivity(intent);
        finish();
    }

    /**
     * Handles the first load and each further page, keeping the reader near the rows they were
     * looking at. hata records a failed call for onPostExecute.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces pd on every run. Because it cannot be cancelled, it blocks
            // input until onPostExecute dismisses it, and the scroll listener checks it to avoid
            // starting overlapping loads.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows are collected in this local list off the UI thread, so the adapter never sees a
            // half-filled list.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_ara = new ArrayList<>();
            BulunanMusterilerDetayAlanlari detay = new BulunanMusterilerDetayAlanlari();
            // url is the SOAPAction header, the service namespace plus the method name; linkk is
            // the HTTP endpoint built from the preference value.
            String url = "http://service.example/" + "IrsaliyeKaydiOlanFirmalariListele";
            String linkk = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "IrsaliyeKaydiOlanFirmalariListele");
            // Only son is sent as the paging value, so each page is a request for the whole list
            // up to son rows, not for the new rows alone.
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
            // dotNet and implicitTypes set ksoap2's serialization for a .NET ASMX service and
            // leave xsi type attributes off the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(linkk);
            try {
                httpTransport.call(url, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // Properties that are not SoapObject rows are skipped, so the list can be shorter
                // than the property count.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object satirler = response.getProperty(i);
                    if (satirler instanceof SoapObject) {
                        SoapObject alanlar = (SoapObject) satirler;
                        // A missing field or a non-numeric Sayi throws here, and the catch below
                        // then treats the whole call as failed, discarding rows already parsed.
                        sayi=Integer.parseInt(alanlar.getProperty("Sayi").toString());
                        detay = new BulunanMusterilerDetayAlanlari();
                        detay.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        detay.setKodu(alanlar.getProperty("Kodu").toString());

                        // ksoap2 renders an empty element as the text anyType{}, so each optional
                        // text field is mapped to an empty string instead of showing that text.
                        if(alanlar.getProperty("Firma").toString().equals("anyType{}"))
                            detay.setFirma("");
                        else
                            detay.setFirma(alanlar.getProperty("Firma").toString());

                        if(alanlar.getProperty("Adres").toString().equals("anyType{}"))
                            detay.setAdres("");
                        else
                            detay.setAdres(alanlar.getProperty("Adres").toString());

                        if(alanlar.getProperty("Telefon").toString().equals("anyType{}"))
                            detay.setTelefon("");
                        else
                            detay.setTelefon(alanlar.getProperty("Telefon").toString());
                        image_details_ara.add(detay);
                    }
                }
            } catch (Exception e) {
                // Any exception, whether network, cast, missing property or number parsing, ends
                // the task with hata set.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // This is assigned only when the call succeeds. A failure keeps the previous list and
            // onPostExecute shows the error.
            image_details = image_details_ara;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the previous adapter and list stay on screen; only the dialog is closed
            // and an error message shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The index of the last visible row is taken before the adapter is replaced and then
            // placed at the top. For example, with rows 0 to 49 loaded and row 49 visible at the
            // end, the new 100-row list opens with row 49 at the top, so the new rows follow
            // directly below it.
            int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            lv1.setSelectionFromTop(index, 0);
            pd.dismiss();

            // Fewer rows than asked for means the service has no more, for example son 100 with 73
            // rows back. Only a pull-to-refresh sets loadingMore back to false, so no further page
            // is requested until then.
            if (son > image_details.size())
                loadingMore = true;

            // Listeners are attached again on every successful load, each replacing the previous
            // one. An empty result only shows the no-records message.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        // The row object comes from the current adapter, so it matches whatever
                        // list was last loaded.
                        BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) (lv1.getItemAtPosition(position));
                        try {
                            Animation myanim = AnimationUtils.loadAnimation(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out);
                            v.startAnimation(myanim);
                            Intent intent = new Intent(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.class);
                            // The next screen receives only the company code, under the key kodu2.
                            intent.putExtra("kodu2", o.getKodu().toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // A page is requested only when all four checks pass: scrolling has
                        // stopped, no load is in progress, the last row is visible, and the
                        // previous result was not short. With son at 50, this sends a request for
                        // 100 rows.
                        int count = lv1.getCount();
                        // load the next 50 rows once scrolling stops at the end of the list
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing())
                                if ((lv1.getLastVisiblePosition()) >= (count - 1)) {
                                    if (!loadingMore) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        Sonucal sonucal = new Sonucal();
                                        sonucal.execute();
                                    }
                                }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Runs on every scroll frame but currently takes no action; paging is
                        // driven only by onScrollStateChanged.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }
                        }
                    }
                });
            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                        .show();
        }
    }

    /**
     * Repeats the Sonucal request with the current son, so a refresh reloads as many rows as were
     * already loaded, not just the first 50. It differs from Sonucal only in scrolling back to the
     * top.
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
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_ara = new ArrayList<>();
            BulunanMusterilerDetayAlanlari detay = new BulunanMusterilerDetayAlanlari();
            String url = "http://service.example/" + "IrsaliyeKaydiOlanFirmalariListele";
            String linkk = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "IrsaliyeKaydiOlanFirmalariListele");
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
            HttpTransportSE httpTransport = new HttpTransportSE(linkk);
            try {
                httpTransport.call(url, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object satirler = response.getProperty(i);
                    if (satirler instanceof SoapObject) {
                        SoapObject alanlar = (SoapObject) satirler;
                        sayi=Integer.parseInt(alanlar.getProperty("Sayi").toString());
                        detay = new BulunanMusterilerDetayAlanlari();
                        detay.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        detay.setKodu(alanlar.getProperty("Kodu").toString());

                        if(alanlar.getProperty("Firma").toString().equals("anyType{}"))
                            detay.setFirma("");
                        else
                            detay.setFirma(alanlar.getProperty("Firma").toString());

                        if(alanlar.getProperty("Adres").toString().equals("anyType{}"))
                            detay.setAdres("");
                        else
                            detay.setAdres(alanlar.getProperty("Adres").toString());

                        if(alanlar.getProperty("Telefon").toString().equals("anyType{}"))
                            detay.setTelefon("");
                        else
                            detay.setTelefon(alanlar.getProperty("Telefon").toString());
                        image_details_ara.add(detay);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // As in Sonucal, the list is replaced only after the whole response has parsed, so a
            // failed refresh leaves the displayed rows untouched.
            image_details = image_details_ara;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The list is rebuilt and positioned at its first row, dropping the previous scroll
            // position.
            lv1.setAdapter(new BulunanMusterilerAdapter(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // The same end-of-data rule as in Sonucal. A full result leaves loadingMore false, as
            // onRefresh set it, so paging can continue.
            if (son > image_details.size())
                loadingMore = true;

            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) (lv1.getItemAtPosition(position));
                        try {
                            Animation myanim = AnimationUtils.loadAnimation(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out);
                            v.startAnimation(myanim);
                            Intent intent = new Intent(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.this, IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.class);
                            intent.putExtra("kodu2", o.getKodu().toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        // load the next 50 rows once scrolling stops at the end of the list
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing())
                                if ((lv1.getLastVisiblePosition()) >= (count - 1)) {
                                    if (!loadingMore) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        // Later pages requested after a refresh go through
                                        // Sonucal, which keeps the scroll position instead of
                                        // jumping to the top.
                                        Sonucal sonucal = new Sonucal();
                                        sonucal.execute();
                                    }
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
            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                        .show();
        }
    }

    @Override
    protected void onDestroy() {
        // A task can still be running when the activity is destroyed, so its dialog is closed here
        // to keep its window from outliving the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
