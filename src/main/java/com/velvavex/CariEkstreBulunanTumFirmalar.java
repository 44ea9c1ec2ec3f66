/*
 * Lists the firms that match the search criteria passed in the intent, fetched from a SOAP
 * service, and opens CariEkstre for a tapped row. onCreate reads the criteria from the extras, and
 * the service address and identifiers from default shared preferences. It then starts Sonucal,
 * while a pull-to-refresh runs Yenile. Both tasks send the same TumFirmalariListele request with
 * son as the row limit, parse each returned row, and on the UI thread replace the list adapter
 * with the whole result. Scrolling to the last row raises son by 50 and runs Sonucal again, until
 * loadingMore shows the server returned fewer rows than asked for.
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

public class CariEkstreBulunanTumFirmalar extends AnaMenu {

    Context context;
    /**
     * Starts at 1 and is advanced by 50 together with son on each scroll-triggered load.
     */
    Integer ilk = 1;
    /**
     * Row limit sent as "son" in every request. It starts at 50, grows by 50 per scroll load, and
     * nothing here resets it, so a refresh reloads as many rows as scrolling has reached.
     */
    Integer son = 50;
    /**
     * Overwritten with the Sayi value of each parsed row, so after a load it holds the last row's
     * value. A non-numeric Sayi throws, and the whole load is reported as an error.
     */
    Integer sayi = 0;
    /**
     * True means no more rows are expected: it is set when a response has fewer rows than son.
     * While true it blocks scroll loads, and only a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Rows bound to the list. It is null until the first successful load, and each load replaces
     * it with a new list instead of appending to it.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<>();
    /**
     * Dialog of the most recently started task, since each task replaces it. The scroll listener
     * checks pd.isShowing() so that a new load cannot start while one is still running.
     */
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    ListView lv1;
    /**
     * "mservice.asmx" is appended to this stored value with no separator, so the value must
     * already end where a file name can follow.
     */
    String NAMESPACE;
    String KNO;
    String activityadi;
    String kodu, firma, ulke, sehir, semt, ilce, adres, lisans;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        Bundle extras = new Bundle();
        // getExtras() returns null when the intent has no extras, and the getString calls below
        // need it to be non-null. Only ulke falls back to "" when its key is absent; the others
        // can be null.
        extras = getIntent().getExtras();
        kodu = extras.getString("kodu");
        firma = extras.getString("firma");
        semt = extras.getString("semt");
        sehir = extras.getString("sehir");
        ulke = extras.getString("ulke", "");
        ilce = extras.getString("ilce");
        adres = extras.getString("adres");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.bulunanfirmalar));
        lv1 = findViewById(R.id.musterilistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        // A pull-to-refresh reloads the current row count through Yenile and jumps back to the
        // top.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Clearing the end-of-list flag lets scroll loading resume after the refresh.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden right away; the modal progress dialog from Yenile
                // shows the wait instead.
                yenile.setRefreshing(false);
            }
        });
        // First load, with son at 50.
        new Sonucal().execute();
    }

    /**
     * Reload started by pull-to-refresh. It builds the same request and parses rows the same way
     * as Sonucal, and differs only in scrolling to the first row afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        /**
         * Shows a non-cancelable dialog on the UI thread before the network call, so the user
         * cannot interact with the list during the load.
         */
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
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_getsetArrayList = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari image_details_getset = new BulunanMusterilerDetayAlanlari();
            // The SOAP action is the request namespace followed by the method name, and the
            // endpoint comes from the NAMESPACE preference.
            String SOAP_ACTION = "http://service.crm.example/" + "TumFirmalariListele";
            String METHOD_NAME = "TumFirmalariListele";
            String URLN = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", METHOD_NAME);
            // son is the only paging value sent, so each call asks for the whole list up to son
            // rather than only the next 50 rows.
            request.addProperty("son", son);
            request.addProperty("kodu", kodu);
            request.addProperty("firma", firma);
            request.addProperty("ulke", ulke);
            request.addProperty("sehir", sehir);
            request.addProperty("semt", semt);
            request.addProperty("ilce", ilce);
            request.addProperty("adres", adres);
            // The license value from preferences is sent under the parameter name "firmakodu".
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the namespace-qualified form an ASP.NET
            // .asmx service reads, and implicitTypes leaves out xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URLN);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = null;
                // Any failure lands in the catch below and sets hata. This covers transport
                // errors, a result that is not a SoapObject, a missing
                // Kodu/Firma/Adres/Telefon/Sayi property, and an unparsable Sayi.
                response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    Object property = response.getProperty(i);
                    // Children that are not SoapObject are skipped, so they add no row.
                    if (property instanceof SoapObject) {
                        SoapObject rsObject = (SoapObject) property;
                        sayi = Integer.parseInt(rsObject.getProperty("Sayi").toString());
                        BulunanMusterilerDetayAlanlari SubCatNews = new BulunanMusterilerDetayAlanlari();
                        SubCatNews.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        SubCatNews.setKodu(rsObject.getProperty("Kodu").toString());

                        // ksoap2 renders an empty element as the text "anyType{}". Firma, Adres
                        // and Telefon map that to an empty string, while Kodu is copied as it
                        // comes.
                        if (rsObject.getProperty("Firma").toString().equals("anyType{}")) {
                            SubCatNews.setFirma("");
                        } else {
                            SubCatNews.setFirma(rsObject.getProperty("Firma").toString());
                        }

                        if (rsObject.getProperty("Adres").toString().equals("anyType{}")) {
                            SubCatNews.setAdres("");
                        } else {
                            SubCatNews.setAdres(rsObject.getProperty("Adres").toString());
                        }

                        if (rsObject.getProperty("Telefon").toString().equals("anyType{}")) {
                            SubCatNews.setTelefon("");
                        } else {
                            SubCatNews.setTelefon(rsObject.getProperty("Telefon").toString());
                        }

                        image_details_getsetArrayList.add(SubCatNews);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // Set only when the whole response was read. A failure keeps the rows already shown;
            // an empty response shows the no-record message.
            image_details = image_details_getsetArrayList;
            return null;
        }

        protected void onPostExecute(Void paramString) {
            // On error the previous adapter and rows stay on screen, and only the dialog is closed
            // and a message shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(CariEkstreBulunanTumFirmalar.this, image_details));
            // After a refresh the list starts again at the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Example: son is 100 and the server returns 73 rows, so 100 > 73 sets loadingMore and
            // further scroll loads stop. Exactly 100 rows would leave it false, so the next scroll
            // asks for 150.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                // The listeners are attached again on each successful non-empty load, together
                // with the new adapter.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v,
                                            int position, long arg3) {
                        // The tapped row's kodu and firma are passed to CariEkstre. Any exception
                        // while animating or starting the activity is only logged.
                        BulunanMusterilerDetayAlanlari p = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(CariEkstreBulunanTumFirmalar.this, R.anim.fade_out));
                            Intent i = new Intent(CariEkstreBulunanTumFirmalar.this, CariEkstre.class);
                            i.putExtra("kodu", p.getKodu().toString());
                            i.putExtra("firma", p.getFirma().toString());
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // With 50 rows, count - threshold is 49, so the load fires once the row at
                        // position 49, the last one, is visible and scrolling stops.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Checking the dialog stops a second request from starting while the
                            // previous task is still showing its dialog.
                            if (!pd.isShowing() && (lv1.getLastVisiblePosition() >= count - threshold)) {
                                if (!loadingMore) {
                                    // Both bounds advance together; the next Sonucal re-requests
                                    // everything up to the new son.
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            } else {
                // An empty result shows the no-record message. Here son is positive, so
                // loadingMore was already set above.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the first load and every scroll-triggered load, sending the same request as Yenile but
     * keeping the scroll position.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_getsetArrayList = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari image_details_getset = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://service.crm.example/" + "TumFirmalariListele";
            String METHOD_NAME = "TumFirmalariListele";
            String URLN = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", METHOD_NAME);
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
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URLN);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = null;
                response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject rsObject = (SoapObject) property;
                        sayi = Integer.parseInt(rsObject.getProperty("Sayi").toString());
                        BulunanMusterilerDetayAlanlari SubCatNews = new BulunanMusterilerDetayAlanlari();
                        SubCatNews.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        SubCatNews.setKodu(rsObject.getProperty("Kodu").toString());

                        if (rsObject.getProperty("Firma").toString().equals("anyType{}")) {
                            SubCatNews.setFirma("");
                        } else {
                            SubCatNews.setFirma(rsObject.getProperty("Firma").toString());
                        }

                        if (rsObject.getProperty("Adres").toString().equals("anyType{}")) {
                            SubCatNews.setAdres("");
                        } else {
                            SubCatNews.setAdres(rsObject.getProperty("Adres").toString());
                        }

                        if (rsObject.getProperty("Telefon").toString().equals("anyType{}")) {
                            SubCatNews.setTelefon("");
                        } else {
                            SubCatNews.setTelefon(rsObject.getProperty("Telefon").toString());
                        }

                        image_details_getsetArrayList.add(SubCatNews);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // Same rule as in Yenile: rows are published only after the whole response has been
            // parsed.
            image_details = image_details_getsetArrayList;
            return null;
        }

        protected void onPostExecute(Void paramString) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
        	// The last visible position is read before the adapter is swapped. Example: if row 49
        	// was last on screen, it becomes the top row of the reloaded list, and rows 50 onward
        	// follow below it.
        	int currentPosition = lv1.getLastVisiblePosition();
        		lv1.setAdapter(new BulunanMusterilerAdapter(CariEkstreBulunanTumFirmalar.this, image_details));
        		lv1.setSelectionFromTop(currentPosition, 0);
        		pd.dismiss();
        	
            // Same end-of-list rule as in Yenile: fewer rows than son means the server has no
            // more.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v,
                                            int position, long arg3) {
                        BulunanMusterilerDetayAlanlari p = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(CariEkstreBulunanTumFirmalar.this, R.anim.fade_out));
                            Intent i = new Intent(CariEkstreBulunanTumFirmalar.this, CariEkstre.class);
                            i.putExtra("kodu", p.getKodu().toString());
                            i.putExtra("firma", p.getFirma().toString());
                            startActivity(i);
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
                            if (!pd.isShowing() && (lv1.getLastVisiblePosition() >= count - threshold)) {
                                // Scroll loads chain only through Sonucal, each one raising son by
                                // 50 until a short response sets loadingMore.
                                if (!loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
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

    @Override
    protected void onDestroy() {
        // The dialog is closed here because a task may still be running when the activity is
        // destroyed, and a showing dialog would stay attached to the destroyed activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
