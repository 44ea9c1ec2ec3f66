/*
 * Shows the firms that match a search passed in through intent extras, loads them from the
 * MusteriListele SOAP operation, and opens IrsaliyeOlustur for the tapped firm. onCreate reads the
 * criteria and the stored license, user number and service base address, then starts Sonucal;
 * pull-to-refresh starts Yenile instead. Both tasks send the same request bounded by son, replace
 * image_details only when the whole response parses, rebuild the adapter and install click and
 * scroll listeners. Scrolling to the bottom while idle raises son by 50 and runs Sonucal again,
 * until a response returns fewer rows than son, which sets loadingMore and stops paging.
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

/**
 * The list view, progress dialog and paging fields are shared by both tasks and by the listeners
 * they install; doInBackground writes image_details and sayi off the main thread, and everything
 * else is touched on the main thread.
 */
public class IrsaliyeBulunanFirmalar extends AnaMenu {
    /**
     * Search criteria from the launching intent; each is sent unchanged as a request property by
     * both tasks.
     */
    String firma, semt, ulke, sehir, ilce, adres, kodu;
    ListView lv1;
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * lisans is sent as firmakodu and KNO as kno; this NAMESPACE holds the service base address
     * from preferences, to which mservice.asmx is appended, not the SOAP namespace the tasks
     * declare locally.
     */
    String lisans, KNO, NAMESPACE;
    /**
     * son is the number of rows asked of the server, starting at 25 and growing by 50 per page, so
     * successive requests ask for 25, 75, 125 rows; sayi keeps the Sayi field of the last parsed
     * row.
     */
    Integer ilk = 1, son = 25, sayi = 0;
    /**
     * Rows currently shown; null until the first successful load, then replaced as a whole by each
     * successful task.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    /**
     * When true, reaching the bottom of the list starts no further load; it is set once a response
     * returns fewer rows than son and cleared only by pull-to-refresh.
     */
    Boolean loadingMore = false;
    String activityadi;
    Context context;
    CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);

        context = this;
        Bundle extras = new Bundle();
        // Keys missing from the intent come back as null and go into the request that way; only
        // ulke falls back to an empty string.
        extras = getIntent().getExtras();
        kodu = extras.getString("kodu");
        firma = extras.getString("firma");
        semt = extras.getString("semt");
        ulke = extras.getString("ulke", "");
        sehir = extras.getString("sehir");
        ilce = extras.getString("ilce");
        adres = extras.getString("adres");
        // The three stored values are read once here, so changes to them take effect only when the
        // screen is created again.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO","");

        setTitle(getString(R.string.bulunanfirmalar));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing loadingMore before the reload lets scrolling resume paging if
                        // the refreshed result fills the son bound again.
                        loadingMore = false;
                        new Yenile().execute();
                        // The swipe spinner is stopped at once; the progress dialog shown by
                        // Yenile covers the wait instead.
                        yenile.setRefreshing(false);
                    }
                });

        // First load, asking for 25 rows.
        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {
        // Back goes explicitly to IrsaliyeFirmaAra and finishes this screen rather than relying on
        // the back stack.
        startActivity(new Intent(IrsaliyeBulunanFirmalar.this, IrsaliyeFirmaAra.class));
        finish();
    }

    /**
     * Reloads the list with the current son bound. Rows already paged in are fetched again, and
     * son is not reset (loadingMore is reset by the pull-to-refresh that starts it).
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set by any exception in doInBackground and read in onPostExecute to take the error path.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigned to the shared pd field, which the scroll listener checks so no page load
            // starts while a task runs; it is not cancelable, so the user waits until the load
            // ends.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows are gathered in a fresh list and published only at the end, so onPostExecute
            // never sees a partly filled list.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details1 = new ArrayList<BulunanMusterilerDetayAlanlari>();
            final BulunanMusterilerDetayAlanlari map1 = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://service.soap.example/" + "MusteriListele";
            String METHOD_NAME = "MusteriListele";
            // The local NAMESPACE is the SOAP namespace and shadows the field; the endpoint is
            // built from the field through IrsaliyeBulunanFirmalar.this.
            String NAMESPACE = "http://service.soap.example/";
            String URL = IrsaliyeBulunanFirmalar.this.NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // son asks for that many rows in one response and the result replaces the whole list,
            // which is why the stop check later compares son with the list size.
            request.addProperty("ckp", "K");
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

            // dotNet makes ksoap2 serialize the request in the form an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            // implicitTypes leaves out xsi:type attributes on the serialized properties.
            envelope.implicitTypes = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                // Blocking network call on the background thread; any transport error or SOAP
                // fault lands in the catch and marks the load as failed.
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // A response that is not a SoapObject throws ClassCastException. The catch below
                // treats that as a failed load.
                SoapObject response1 = (SoapObject) envelope.getResponse();
                //response1 her kayıt için bir SoapObject içerir
                for (int i = 0; i < response1.getPropertyCount(); i++) {
                    Object property = response1.getProperty(i);
                    // Properties that are not SoapObjects are skipped without counting as errors.
                    if (property instanceof SoapObject) {
                        SoapObject category = (SoapObject) property;

                        // sayi is overwritten by every row, so only the last row's value remains.
                        // A non-numeric value throws here, and the outer catch marks the load
                        // as failed.
                        sayi=Integer.parseInt(category.getProperty("Sayi").toString());
                        final BulunanMusterilerDetayAlanlari map = new BulunanMusterilerDetayAlanlari();
                        // Every row gets the same customer icon.
                        map.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
                        map.setKodu(category.getProperty("Kodu").toString());
                        // ksoap2 renders an empty or nil element as anyType{}, so that text
                        // becomes an empty string for Firma, Adres and Telefon; Kodu is copied
                        // without this mapping.
                        if(category.getProperty("Firma").toString().equals("anyType{}")) map.setFirma("");else map.setFirma(category.getProperty("Firma").toString());
                        if(category.getProperty("Adres").toString().equals("anyType{}")) map.setAdres("");else map.setAdres(category.getProperty("Adres").toString());
                        if(category.getProperty("Telefon").toString().equals("anyType{}")) map.setTelefon("");else map.setTelefon(category.getProperty("Telefon").toString());
                        image_details1.add(map);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // After a failed call or a bad row the previous list is kept. An empty list leads
            // to the "no records" snackbar in onPostExecute.
            if (!hata) image_details = image_details1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure only the dialog closes and an error snackbar shows; the adapter and
            // listeners from the previous load stay in place.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(IrsaliyeBulunanFirmalar.this,image_details));
            // Refresh jumps back to the first row, while Sonucal keeps the user's scroll position.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Fewer rows than the requested bound means the server has no more, so loadingMore
            // blocks further page loads. A pull-to-refresh sets it back to false, which resumes
            // paging. Example: son = 75 with 58 rows returned stops here.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                // The row object comes from getItemAtPosition, so the adapter must hand back
                // BulunanMusterilerDetayAlanlari items; the code and firm name go to
                // IrsaliyeOlustur and this screen finishes.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari category = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(IrsaliyeBulunanFirmalar.this, R.anim.fade_out));
                            Intent intent = new Intent(IrsaliyeBulunanFirmalar.this, IrsaliyeOlustur.class);
                            intent.putExtra("kodu", category.getKodu().toString());
                            intent.putExtra("firma", category.getFirma().toString());
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A page load starts only when scrolling has stopped, no dialog is showing, the
                // last row is visible and loadingMore is false. Example: with son 25 and 25 rows
                // shown, stopping on row 24 raises son to 75 and runs Sonucal.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        final int lastItem = lv1.getCount();
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= lastItem - 1) {
                                    if (loadingMore == false) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            } else {
                            }
                        }
                    }
                });
            } else {
                // An empty result still sets loadingMore above, since son is larger than zero, so
                // scrolling cannot request more until a refresh.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Loads the first page and each later one; request and parsing match Yenile, and only
     * onPostExecute differs by keeping the scroll position.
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
        protected Void doInBackground(Void... arg0) {
            ArrayList<BulunanMusterilerDetayAlanlari> image_details1 = new ArrayList<BulunanMusterilerDetayAlanlari>();
            final BulunanMusterilerDetayAlanlari map1 = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://service.soap.example/" + "MusteriListele";
            String METHOD_NAME = "MusteriListele";
            String NAMESPACE = "http://service.soap.example/";
            // Same endpoint as in Yenile, built from the preference value through
            // IrsaliyeBulunanFirmalar.this because the local NAMESPACE shadows the field.
            String URL = IrsaliyeBulunanFirmalar.this.NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("ckp", "K");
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

            envelope.setOutputSoapObject(request);

            envelope.implicitTypes = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // A response that is not a SoapObject throws here and is treated as a failed load,
                // as in Yenile.
                SoapObject response1 = (SoapObject) envelope.getResponse();
                //response1 her kayıt için bir SoapObject içerir
                for (int i = 0; i < response1.getPropertyCount(); i++) {
                    Object property = response1.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject category = (SoapObject) property;

                        sayi=Integer.parseInt(category.getProperty("Sayi").toString());
                        final BulunanMusterilerDetayAlanlari map = new BulunanMusterilerDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
                        map.setKodu(category.getProperty("Kodu").toString());
                        if(category.getProperty("Firma").toString().equals("anyType{}")) map.setFirma("");else map.setFirma(category.getProperty("Firma").toString());
                        if(category.getProperty("Adres").toString().equals("anyType{}")) map.setAdres("");else map.setAdres(category.getProperty("Adres").toString());
                        if(category.getProperty("Telefon").toString().equals("anyType{}")) map.setTelefon("");else map.setTelefon(category.getProperty("Telefon").toString());
                        image_details1.add(map);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // The shown list changes only when every row parsed; otherwise the earlier rows remain
            // and onPostExecute reports the error.
            if (!hata) image_details = image_details1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is read before the adapter is replaced, so after a page
            // load the list reopens where the user stopped, for example at row 24 after the first
            // 25 rows.
            int position = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(IrsaliyeBulunanFirmalar.this,image_details));
            lv1.setSelectionFromTop(position, 0);
            pd.dismiss();
            // Same stop rule as in Yenile; a first load with son 25 that returns 10 rows stops
            // paging at once.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        BulunanMusterilerDetayAlanlari category = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(IrsaliyeBulunanFirmalar.this, R.anim.fade_out));
                            Intent intent = new Intent(IrsaliyeBulunanFirmalar.this, IrsaliyeOlustur.class);
                            intent.putExtra("kodu", category.getKodu().toString());
                            intent.putExtra("firma", category.getFirma().toString());
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Each successful load installs a fresh listener replacing the earlier one; the
                // next page is requested from here by starting another Sonucal with son raised by
                // 50.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        final int lastItem = lv1.getCount();
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= lastItem - 1) {
                                    if (loadingMore == false) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            } else {
                            }
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog here keeps its window from outliving the activity when the
        // screen closes while a load is running.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
