/*
 * Shows the per-warehouse balances of one stock code, fetched from a SOAP service and bound to a
 * ListView through DepoAdapter. onCreate reads the code from the intent and the service address
 * and firm code from preferences, then starts Sonucal; a pull-to-refresh starts Yenile instead.
 * Both tasks make the same DepoBakiyeleriListele call off the main thread and replace stoklar with
 * the parsed rows. Back on the main thread they rebuild the adapter and install a scroll listener
 * that starts another Sonucal when the user stops at the end of the list. The tasks and listeners
 * share pd, stoklar and the counters son and loadingMore.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StokDepoBakiyeListesi extends AnaMenu {

    /**
     * Held so the tasks' ProgressDialog can be built from inside the inner classes.
     */
    private Context context;
    CoordinatorLayout coordinatorLayout;
    ListView lv1;
    /**
     * ilk and son start at 1 and 50 and step by 50 together on each scroll-triggered load; only
     * son is read, and it is compared with the size of the latest result.
     */
    int ilk = 1;
    int son = 50;
    int sayi = 0;
    /**
     * Once this is set to true it stops every further scroll-triggered load until a
     * pull-to-refresh resets it.
     */
    Boolean loadingMore = false;
    /**
     * Rows from the latest successful call; null until one succeeds, and replaced as a whole
     * rather than appended.
     */
    ArrayList<DepoModel> stoklar = null;
    /**
     * Each task creates a new dialog here in onPreExecute, and the scroll listener checks it so no
     * load starts while one is showing.
     */
    ProgressDialog pd;

    String tekn,afis,NAMESPACE,lisans,acikissayisi,stokadi,stokkod,gonderilenstokadi,gonderilenstokkod;
    String filtres = "";

    ImageButton imageButton_benim_acik_servislerim, imageButton_tum_servisler, imageButton_acik_servisler, imageButton_benim_tum_servislerim, imageButton_ekle;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.menulist);

        Bundle extras = new Bundle();
        extras = this.getIntent().getExtras();
        // The stock code comes from the launching intent; StokDetayi puts it under this key from
        // its stock code field.
        stokkod = extras.getString("stokkod");

        //preferences kullanımı...
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        // NAMESPACE here is the service base address, to which the tasks append mservice.asmx;
        // lisans goes out as the firmakodu parameter.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        setTitle(stokkod + " - " + getString(R.string.depobakiyeraporu));

        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore re-enables scroll loads, though Yenile's own result may set
                // it again. The swipe spinner is turned off at once because the ProgressDialog
                // shows the progress instead.
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // Initial load; the scroll listener is attached only after a load succeeds with at least
        // one row.
        new Sonucal().execute();
    }

    /**
     * Reload started by pull-to-refresh; it makes the same request and parsing as Sonucal and
     * differs only in returning to the top after rebuilding the list.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread when the call or parsing throws, and read on the main
         * thread in onPostExecute.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<DepoModel> values = new ArrayList<DepoModel>();
            DepoModel item = new DepoModel();
            // Reads the NAMESPACE field, because the local of the same name declared just after is
            // not yet in scope; the field is the service address and the local is the SOAP
            // namespace.
            String wsdlurl = NAMESPACE + "mservice.asmx";
            String NAMESPACE = "http://api.example/";
            String METHOD_NAME = "DepoBakiyeleriListele";
            // SOAP_ACTION is the namespace followed by the method name, the form ASMX services
            // expect.
            String SOAP_ACTION = "http://api.example/" + METHOD_NAME;
            SoapSerializationEnvelope envelope;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapObject Result = null;
            // Soap değişkenlerini tanımlama
            Request.addProperty("stokkod",stokkod);
            Request.addProperty("ilgili","");
            Request.addProperty("depokod","");
            Request.addProperty("firmakodu", lisans);

            // Serialize


            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the method's namespace as .NET services
            // read them, and implicitTypes leaves out xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(wsdlurl);
            try {
                transport.call(SOAP_ACTION, envelope);
                // getResponse yields the first body element, whose children are read as one row
                // per warehouse; a response that is not an object fails the cast and lands in the
                // catch.
                Result = (SoapObject) envelope.getResponse();
                int count = Result.getPropertyCount();
                Object property;
                for (int i = 0; i < count; i++) {
                    property = Result.getProperty(i);
                    // Children that are not objects are skipped, so the row count equals the
                    // number of complex children.
                    if (property instanceof SoapObject)
                    {
                        SoapObject fhd = (SoapObject) property;
                        item = new DepoModel();
                        item.setDepokod(fhd.getProperty("Depokod").toString());
                        // ksoap2 prints an empty element as anyType{}, so a warehouse without a
                        // name gets a blank name instead of that text.
                        if(fhd.getProperty("Depoadi").toString().equals("anyType{}")) {
                            item.setDepoadi("");
                        } else {
                            item.setDepoadi(fhd.getProperty("Depoadi").toString());
                        }
                        item.setCounter(fhd.getProperty("Bakiye").toString());
                        values.add(item);

                    }}
            } catch (Exception e) {
                // Any failure keeps the rows already shown, and the error is reported.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after this returns.
            stoklar=values;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // stoklar may still be null here if no load has ever succeeded, so the error path must
            // return before it is used.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A fresh DepoAdapter is built each time instead of updating the old one, and the list
            // jumps to the first row.
            lv1.setAdapter(new DepoAdapter(StokDepoBakiyeListesi.this, stoklar));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Example: son is 50 and 30 rows come back, so loadingMore becomes true and no further
            // scroll load starts; with 60 rows it keeps its previous value.
            if (son > stoklar.size())
                loadingMore = true;
            // setOnScrollListener replaces the listener from the previous non-empty load; an empty
            // result leaves the previous one in place.
            if (stoklar.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // A load starts only when scrolling stops, no dialog is showing, the
                            // last visible row is within threshold of the end, and loadingMore is
                            // false. Example: with 50 rows and threshold 1, last visible position
                            // 49 meets 49 and triggers it.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                // Both counters advance before the next Sonucal, so son becomes
                                // 100 and the size check after that load compares against 100.
                                ilk += 50;
                                son += 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (!loadingMore) {

                            } else {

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
     * Initial and scroll-triggered load; same request and parsing as Yenile, but after rebuilding
     * the list it restores the last row that was visible.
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
        protected Void doInBackground(Void... voids) {
            ArrayList<DepoModel> values = new ArrayList<DepoModel>();
            DepoModel item = new DepoModel();
            // The same scope rule applies: the field address is read before the local namespace
            // shadows it.
            String wsdlurl = NAMESPACE + "mservice.asmx";
            String NAMESPACE = "http://api.example/";
            String METHOD_NAME = "DepoBakiyeleriListele";
            String SOAP_ACTION = "http://api.example/" + METHOD_NAME;
            SoapSerializationEnvelope envelope;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapObject Result = null;
            // Soap değişkenlerini tanımlama
            Request.addProperty("stokkod",stokkod);
            Request.addProperty("ilgili","");
            Request.addProperty("depokod","");
            Request.addProperty("firmakodu", lisans);

            // Serialize
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(wsdlurl);
            try {
                transport.call(SOAP_ACTION, envelope);
                Result = (SoapObject) envelope.getResponse();
                int count = Result.getPropertyCount();
                Object property;
                for (int i = 0; i < count; i++) {
                    property = Result.getProperty(i);
                    if (property instanceof SoapObject)
                    {
                        SoapObject fhd = (SoapObject) property;
                        item = new DepoModel();
                        item.setDepokod(fhd.getProperty("Depokod").toString());
                        if(fhd.getProperty("Depoadi").toString().equals("anyType{}")) {
                            item.setDepoadi("");
                        } else {
                            item.setDepoadi(fhd.getProperty("Depoadi").toString());
                        }
                        item.setCounter(fhd.getProperty("Bakiye").toString());
                        values.add(item);

                    }}
            } catch (Exception e) {
                e.printStackTrace();
                // An error leaves stoklar, the listener and loadingMore untouched, so stopping at
                // the end of the list again starts a new attempt.
                hata = true;
                return null;
            }
            stoklar=values;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter swap, because the new adapter would otherwise start the list
            // at the top; restoring it keeps the user near the rows just scrolled to.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new DepoAdapter(StokDepoBakiyeListesi.this, stoklar));
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            if (son > stoklar.size())
                loadingMore = true;
            if (stoklar.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                ilk += 50;
                                son += 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (!loadingMore) {

                            } else {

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
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed first; pd is null only before the first task's onPreExecute.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
