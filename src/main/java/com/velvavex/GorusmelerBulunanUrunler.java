/*
 * An Android screen that lists stock items found on a SOAP service for a given stock code and
 * name, and hands the tapped item back to the screen that opened it. onCreate reads the search
 * values and connection settings, then starts Sonucal, which fetches the list in the background
 * and binds it to the ListView. Scrolling to the bottom asks for 50 more rows, pull-to-refresh
 * reloads through Yenile, and a scanned barcode is resolved to a stock code by Yazdirma before the
 * list is fetched again. All the tasks share the son row count, the stokkod filter, the result
 * list and the single progress dialog field pd.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GorusmelerBulunanUrunler extends AnaMenu {


    /**
     * Snackbar messages for errors and empty results are anchored to this layout.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * Held so the background tasks can build their progress dialogs from inside the inner classes.
     */
    private Context context;
    /**
     * Shared by every task: each onPreExecute replaces it with a new dialog, and the scroll
     * listener reads isShowing() on it to tell whether a load is still running.
     */
    ProgressDialog pd;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ListView lv1;

    /**
     * son is the number of rows asked for in each request; it starts at 50 and grows by 50 per
     * page. sayi is overwritten with each row's Sayi value during parsing.
     */
    int son = 50, sayi = 0, ilk = 1;
    ImageButton imageButton_ekle, imageButton_tum_servisler, imageButton_benim_tum_servislerim, imageButton_acik_servisler, imageButton_benim_acik_servislerim;

    /**
     * Holds the full list from the latest successful load; each load replaces it rather than
     * appending to it.
     */
    ArrayList<StokSecimiModel> kullanilan_malzemeler = null;
    String acikissayisi, tekn, filtres = "";
    /**
     * loadingMore is true while the last load returned a short page, which stops paging until a
     * later load returns a full page.
     */
    Boolean loadingMore = false;
    /**
     * barkod holds the last scanned barcode and stokkod the code it resolved to. Together with
     * stokadi, these are the filters sent with every list request.
     */
    String barkod, stokkod, stokadi, gonderilenstokkod, gonderilenstokadi;
    /**
     * NAMESPACE here is the service base address from preferences. The SOAP namespace used in the
     * requests is a separate literal, and mservice.asmx is appended to this value to form the
     * endpoint.
     */
    String NAMESPACE, lisans, KNO, afis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        this.setTitle(getString(R.string.tanitilanurunler));
        setContentView(R.layout.menulist);
        Bundle extras = new Bundle();
        // Assumes the opening intent carries extras. stokkod and stokadi become the initial search
        // filters.
        extras = getIntent().getExtras();
        stokkod = extras.getString("stokkod");
        stokadi = extras.getString("stokadi");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");

        lv1 = (ListView) findViewById(R.id.listview);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        // The refresh spinner is cleared at once, because Yenile shows its own blocking progress
        // dialog while it works.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });

        // The first load runs with son at 50.
        new Sonucal().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bulunanstoklar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the scan item is handled. Every item, handled or not, returns true, so the menu
        // event is always treated as consumed.
        switch (item.getItemId()) {

            case R.id.stokbarkodokut:
                try {

                    Intent i = new Intent(this, BarcodeScanner.class);
                    // Request code 0 is the one onActivityResult checks to recognise the scanner's
                    // answer.
                    startActivityForResult(i, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
        return true;
    }

    /**
     * Looks up the scanned barkod with the StokBakiye SOAP call and stores the returned code in
     * the stokkod field, which the next list load then uses as its filter. Runs on DetayYazdirma's
     * worker thread. It returns the new stokkod, or null when the transport or XML parsing fails;
     * in that case stokkod keeps its earlier value.
     */
    public String Yazdirma() {
        String METHOD_NAME = "StokBakiye";
        // This local name hides the field of the same name, so this line sets only the SOAP
        // namespace and action. The endpoint below reads the field through this.NAMESPACE.
        String NAMESPACE = "http://soap.example/";

        String URL = NAMESPACE + METHOD_NAME;
        String apiUrl = this.NAMESPACE + "mservice.asmx";

        //Set up the query parameters
        SoapObject query = new SoapObject(NAMESPACE, METHOD_NAME);
        query.addProperty("stbarkod", barkod);
        // An empty depokod is sent, so the lookup is not narrowed to one warehouse.
        query.addProperty("depokod", "");
        query.addProperty("firmakodu", lisans);


        //Want to send a SOAP 1.1 request.  SoapEnvelope.VER11
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //Tell it to make .Net friendly SOAP - not Axis friendly.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(query);

        HttpTransportSE transportSE = new HttpTransportSE(apiUrl);
        try {
            transportSE.call(URL, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            // Every complex row overwrites stokkod, so if the service returns several rows, the
            // code from the last row wins. A response with no rows leaves stokkod unchanged.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                Object aProperty = response.getProperty(i);

                if (aProperty instanceof SoapObject) {
                    SoapObject aResult = (SoapObject) aProperty;
                    stokkod = aResult.getProperty("Stokkod").toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }



        return stokkod;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scanner's reply is used only when all three checks pass. A cancelled scan or an
        // intent without data does nothing.
        if (requestCode == 0)
            if (resultCode == CommonStatusCodes.SUCCESS)
                if (intent != null) {
                    Barcode barcode = intent.getParcelableExtra("barcode");
                    barkod = barcode.displayValue;
                    // Resolving the barcode needs a network call, so it runs in DetayYazdirma off
                    // the main thread. That task then reloads the list.
                    new DetayYazdirma().execute();

                }

    }


    /**
     * Pull-to-refresh load. It sends the same request as Sonucal with the current son, but after
     * binding it jumps back to the top of the list instead of keeping the scroll position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground has
         * finished.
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
        protected Void doInBackground(Void... params) {

            ArrayList<StokSecimiModel> oldstokbakiye = new ArrayList<StokSecimiModel>();

            StokSecimiModel dsthest_yuklensin;

            dsthest_yuklensin = new StokSecimiModel();
            String SOAP_NAMESPACE = "http://soap.example/";
            String NAMESPACE_METHOD = "BulunanStoklariListele";
            String URL = SOAP_NAMESPACE + NAMESPACE_METHOD;
            String apiUrl = NAMESPACE + "mservice.asmx";

            //Set up the query parameters
            SoapObject query = new SoapObject(SOAP_NAMESPACE, NAMESPACE_METHOD);
            // Only the row count son is sent, not a start offset. Each request therefore asks for
            // the whole list up to son rows, and the result replaces the adapter contents.
            query.addProperty("son", son);
            query.addProperty("stokkod", stokkod);
            query.addProperty("stokadi", stokadi);
            query.addProperty("firmakodu", lisans);
            query.addProperty("kno", KNO);

            //Want to send a SOAP 1.1 request.  SoapEnvelope.VER11
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Tell it to make .Net friendly SOAP - not Axis friendly.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(query);

            HttpTransportSE transportSE = new HttpTransportSE(apiUrl);
            try {
                transportSE.call(URL, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object aProperty = response.getProperty(i);

                    if (aProperty instanceof SoapObject) {
                        SoapObject aResult = (SoapObject) aProperty;
                        // Any exception here or later in the loop, including a non-numeric "Sayi",
                        // ends parsing at the catch below. The rows already shown are then kept.
                        sayi = Integer.parseInt(aResult.getProperty("Sayi").toString());


                        dsthest_yuklensin = new StokSecimiModel();
                        dsthest_yuklensin.setStokkod(aResult.getProperty("Stokkod").toString());
                        // ksoap2 renders an empty element as the text anyType{}. An empty name is
                        // shown as blank, and an empty balance is shown as 0.
                        if (aResult.getProperty("Stokadi").toString().equals("anyType{}"))
                            dsthest_yuklensin.setStokadi("");
                        else
                            dsthest_yuklensin.setStokadi(aResult.getProperty("Stokadi").toString());
                        if (aResult.getProperty("Bakiye").toString().equals("anyType{}"))
                            dsthest_yuklensin.setCounter("0");
                        else
                            dsthest_yuklensin.setCounter(aResult.getProperty("Bakiye").toString());

                        oldstokbakiye.add(dsthest_yuklensin);


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            // Published only after the whole response has parsed. onPostExecute reads this field
            // on the main thread.
            kullanilan_malzemeler = oldstokbakiye;

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // On failure the dialog is closed and an error is shown, but the adapter and listeners
            // are left as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new StokSecimiAdapter(GorusmelerBulunanUrunler.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // A page shorter than son means the service has no more rows, so paging stops. For
            // example, with son = 100 and 73 rows, loadingMore becomes true; with exactly 100 rows
            // it stays false, and the next scroll to the end asks for 150.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }

            if (kullanilan_malzemeler.size() > 0) {


                // The listeners are installed again after every load. Each one reads rows through
                // lv1, so it always sees the current adapter.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                        StokSecimiModel talep_stokbakiye = (StokSecimiModel) lv1.getItemAtPosition(position);

                        try {
                               v.startAnimation(AnimationUtils.loadAnimation(GorusmelerBulunanUrunler.this, R.anim.fade_out));
                                Intent returnIntent = new Intent(GorusmelerBulunanUrunler.this, ServisBulunanStoklar.class);
                                returnIntent.putExtra("STOK_KODU", talep_stokbakiye.getStokkod());
                                returnIntent.putExtra("STOK_ADI", talep_stokbakiye.getStokadi());
                                // Result code 1 carries the chosen code and name back to the
                                // calling screen. onBackPressed then closes this screen so the
                                // result is delivered.
                                setResult(1, returnIntent);
                                onBackPressed();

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
                            // While a dialog is showing, a load is in progress. This check keeps a
                            // second page request from starting before the first finishes.
                            if (!pd.isShowing()) {
                                // With threshold 1, this fires when the last visible position is
                                // the final row. For example, with 50 rows that is position 49 or
                                // later.
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    // reached the end of the list: load the next page
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    // Uses Sonucal rather than Yenile, so the reader keeps their
                                    // place when the longer list is bound.
                                    new Sonucal().execute();
                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {

                        }
                    }
                });

            } else {
                // No rows: only a message is shown. Listeners from an earlier non-empty load stay
                // attached.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();


            }

        }
    }

    /**
     * The default list load, used on start, when paging, and after a barcode lookup. Its request
     * and parsing match Yenile's; it differs only in restoring the scroll position after binding.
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
        protected Void doInBackground(Void... params) {

            ArrayList<StokSecimiModel> oldstokbakiye = new ArrayList<StokSecimiModel>();

            StokSecimiModel dsthest_yuklensin;

            dsthest_yuklensin = new StokSecimiModel();
            String SOAP_NAMESPACE = "http://soap.example/";
            String NAMESPACE_METHOD = "BulunanStoklariListele";
            String URL = SOAP_NAMESPACE + NAMESPACE_METHOD;
            String apiUrl = NAMESPACE + "mservice.asmx";

            //Set up the query parameters
            SoapObject query = new SoapObject(SOAP_NAMESPACE, NAMESPACE_METHOD);
            query.addProperty("son", son);
            query.addProperty("stokkod", stokkod);
            query.addProperty("stokadi", stokadi);
            query.addProperty("firmakodu", lisans);
            query.addProperty("kno", KNO);

            //Want to send a SOAP 1.1 request.  SoapEnvelope.VER11
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Tell it to make .Net friendly SOAP - not Axis friendly.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(query);

            HttpTransportSE transportSE = new HttpTransportSE(apiUrl);
            try {
                transportSE.call(URL, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object aProperty = response.getProperty(i);

                    if (aProperty instanceof SoapObject) {
                        SoapObject aResult = (SoapObject) aProperty;
                        // A non-numeric Sayi throws here. The catch below then marks the load as
                        // failed and discards every row parsed so far.
                        sayi = Integer.parseInt(aResult.getProperty("Sayi").toString());


                        dsthest_yuklensin = new StokSecimiModel();
                        dsthest_yuklensin.setStokkod(aResult.getProperty("Stokkod").toString());
                        if (aResult.getProperty("Stokadi").toString().equals("anyType{}"))
                            dsthest_yuklensin.setStokadi("");
                        else
                            dsthest_yuklensin.setStokadi(aResult.getProperty("Stokadi").toString());
                        if (aResult.getProperty("Bakiye").toString().equals("anyType{}"))
                            dsthest_yuklensin.setCounter("0");
                        else
                            dsthest_yuklensin.setCounter(aResult.getProperty("Bakiye").toString());

                        oldstokbakiye.add(dsthest_yuklensin);


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            // The previous list is kept when the request fails, because this assignment is skipped
            // on the error path.
            kullanilan_malzemeler = oldstokbakiye;

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Captured before the new adapter is set, since setting it resets the list to the top.
            // Restoring this position keeps the row the reader was looking at in view after a page
            // is added.
            int i = lv1.getLastVisiblePosition();
            lv1.setAdapter(new StokSecimiAdapter(GorusmelerBulunanUrunler.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(i, 0);
            pd.dismiss();

            // Same end-of-data rule as in Yenile: a page shorter than son stops further page
            // requests.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }

            if (kullanilan_malzemeler.size() > 0) {


                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                        StokSecimiModel talep_stokbakiye = (StokSecimiModel) lv1.getItemAtPosition(position);

                        try {
                                v.startAnimation(AnimationUtils.loadAnimation(GorusmelerBulunanUrunler.this, R.anim.fade_out));
                                Intent returnIntent = new Intent(GorusmelerBulunanUrunler.this, ServisBulunanStoklar.class);
                                returnIntent.putExtra("STOK_KODU", talep_stokbakiye.getStokkod());
                                returnIntent.putExtra("STOK_ADI", talep_stokbakiye.getStokadi());
                                setResult(1, returnIntent);
                                onBackPressed();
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
                            if (!pd.isShowing()) {
                                // Each page request raises son by 50, so with the initial value
                                // the requests ask for 50, 100, 150 rows and so on, while the list
                                // is short of son.
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    // reached the end of the list: load the next page
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {

                        }
                    }
                });

            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();


            }

        }
    }


    /**
     * Runs the barcode lookup off the main thread, then chains a fresh list load. Order matters:
     * Sonucal starts only after Yazdirma has updated stokkod.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            // Unlike the list loads, this dialog is indeterminate, because the lookup gives no
            // progress to report.
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            return Yazdirma();
        }

        @Override
        protected void onPostExecute(String result) {

            pd.dismiss();
            // Runs even when Yazdirma returned null. The list is then reloaded with the earlier
            // stokkod filter.
            new Sonucal().execute();

        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog a task left open so its window does not outlive the activity. The null
        // check covers a screen destroyed before any task has created pd.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
