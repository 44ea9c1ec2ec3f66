/*
 * Shows the products introduced under the record passed in as the "prmrefno" extra, fetched page
 * by page from the TanitilanUrunListele SOAP call. onCreate starts Sonucal. Each task builds its
 * request from the shared son counter, parses every returned row into a StokSecimiModel list,
 * stores that list in kullanilan_malzemeler and rebinds the ListView to a new adapter over the
 * whole list. After each load a scroll listener raises son by 50 and runs Sonucal again once the
 * last row is visible and scrolling has stopped, until a response holds fewer rows than son.
 * Pull-to-refresh runs Yenile, which reloads with the current son and jumps to the top; both tasks
 * share pd, whose showing state blocks a second load while one runs.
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

public class GorusmelerTanitilanUrunlerListesi extends AnaMenu {

    private Context context;
    CoordinatorLayout coordinatorLayout;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE;
    String lisans;
    ProgressDialog pd;
    ListView lv1;
    /**
     * son is sent as the row bound of every request and grows by 50 per page: starting at 50, the
     * third request sends 150. ilk is advanced alongside it.
     */
    int ilk=1,son=50;
    /**
     * Overwritten by each parsed row's Sayi field, so after a load it holds the value from the
     * last row.
     */
    int sayi=0;
    int refno=0;
    String gonderilenstokkod,gonderilenstokadi,gonderilenmiktar;
    String prmrefno;

    /**
     * Once true, the scroll listener stops asking for more pages. A pull-to-refresh sets it
     * back to false.
     */
    Boolean loadingMore = false;

    /**
     * Replaced, never appended to, by each task's doInBackground, then read in onPostExecute to
     * build the adapter and set loadingMore. It is not null after the first task finishes, because
     * a list is stored even when the call fails.
     */
    ArrayList<StokSecimiModel> kullanilan_malzemeler=null;
    String acikissayisi;
    ImageButton imageButton_ekle,imageButton_benim_acik_servislerim,imageButton_benim_tum_servislerim,imageButton_acik_servisler,imageButton_tum_servisler;
    String tekn;
    String filtres = "";
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.tanitilanurunler));
        setContentView(R.layout.menulist);
        Bundle extras=new Bundle();
        extras = getIntent().getExtras();
        //gelen değerler
        prmrefno	= extras.getString("prmrefno");
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE holds the service base address. The tasks append "mservice.asmx" to it to form
        // the endpoint URL, while the SOAP namespace itself is a fixed string.
        NAMESPACE= preferences.getString("NAMESPACE", "");
        lisans= preferences.getString("lisans", "");
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets scrolling load further pages again after a refresh, even
                // if an earlier load had reached the end.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once, because the ProgressDialog shown by Yenile
                // serves as the progress indicator.
                yenile.setRefreshing(false);
            }
        });

        // The first load runs with son at 50.
        new Sonucal().execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing when the activity is destroyed keeps its
        // window from leaking.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Reload used by pull-to-refresh. It sends the same request and parses rows the same way as
     * Sonucal, but puts the list back at its first row.
     */
    class Yenile extends AsyncTask<Void, Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The non-cancelable dialog covers the screen during the call, and its isShowing state
            // is what the scroll listener checks to avoid overlapping loads.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<StokSecimiModel> KULLANILAN_MALZEMELER_LISTESI = new ArrayList<StokSecimiModel>();
            StokSecimiModel StokSecimiModel = new StokSecimiModel();

            String SOAP_ACTION = "http://service.crm-vendor.example/"+"TanitilanUrunListele";
            String METHOD_NAME = "TanitilanUrunListele";
            // This local NAMESPACE is the full endpoint URL and shadows the activity field of the
            // same name.
            String NAMESPACE = GorusmelerTanitilanUrunlerListesi.this.NAMESPACE+"mservice.asmx";
            SoapObject client = new SoapObject("http://service.crm-vendor.example/", METHOD_NAME);

            // The request carries only son, prmrefno, and lisans sent as firmakodu.
            client.addProperty("son",son);
            client.addProperty("prmrefno",prmrefno.toString());
            client.addProperty("firmakodu",lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form .NET ASMX services read, and
            // implicitTypes leaves out xsi:type attributes on the parameters.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(client);
            HttpTransportSE httpTransport = new HttpTransportSE(NAMESPACE);
            try {

                httpTransport.call(SOAP_ACTION, soapEnvelope);

                SoapObject result =(SoapObject)soapEnvelope.getResponse();

                // Each child that is a SoapObject becomes one row; other children are skipped.
                for (int j = 0; j < result.getPropertyCount(); ++j)
                {
                    Object property = result.getProperty(j);

                    if(property instanceof SoapObject) {
                        SoapObject s_deals = (SoapObject) property;
                        // Sayi and Refno are parsed as integers. A non-numeric value throws and
                        // ends parsing, keeping only the rows added before it.
                        sayi =Integer.parseInt(s_deals.getProperty("Sayi").toString());
                        StokSecimiModel = new StokSecimiModel();

                        StokSecimiModel.setRefno(Integer.parseInt(s_deals.getProperty("Refno").toString()));
                        StokSecimiModel.setStokkod(s_deals.getProperty("Stokkod").toString());
                        // ksoap2 renders an empty element as the text "anyType{}". An empty name
                        // therefore becomes "" and an empty quantity becomes "0" instead of that
                        // text.
                        if(s_deals.getProperty("Stokadi").toString().equals("anyType{}"))
                        {
                            StokSecimiModel.setStokadi("");
                        }else {
                            StokSecimiModel.setStokadi(s_deals.getProperty("Stokadi").toString());
                        }
                        if(s_deals.getProperty("Miktar").toString().equals("anyType{}"))
                        {
                            StokSecimiModel.setCounter("0");

                        }else {

                            StokSecimiModel.setCounter(s_deals.getProperty("Miktar").toString());

                        }
                        KULLANILAN_MALZEMELER_LISTESI.add(StokSecimiModel);

                    }

                }
            }
            catch (Exception e) {
                // Network, cast and parse failures are only logged. The rows gathered up to that
                // point are still published below, and that list may be empty.
                e.printStackTrace();
            }
            kullanilan_malzemeler = KULLANILAN_MALZEMELER_LISTESI;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            lv1.setAdapter(new StokSecimiAdapter(GorusmelerTanitilanUrunlerListesi.this, kullanilan_malzemeler));
            // Unlike Sonucal, a refresh scrolls back to the first row.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();

            // A response shorter than son ends paging. With son at 100 and 73 rows returned, 100 >
            // 73 sets loadingMore; a response of exactly son rows leaves it false.
            if(son >kullanilan_malzemeler.size()){
                loadingMore = true;
            }
            if(kullanilan_malzemeler.size()>0) {
                // This listener replaces the one set by the previous load. It is installed only
                // when rows exist, so an empty result leaves any earlier listener in place.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // With threshold 1 the check passes once the last row is visible: for 50
                        // rows, last visible position 49 >= 49.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // All three conditions must hold: no load is running, the end of the
                            // list is reached, and paging has not finished.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                // Raising son by 50 makes the next Sonucal request 50 more rows
                                // than the last, and the adapter is then rebuilt from the full
                                // returned list.
                                ilk=ilk+50;
                                son=son+50;
                                new Sonucal().execute();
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
            }else{
                // An empty result shows the no-records message, whether no data came back or the
                // call failed.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loader used for the first page and for every later page; when it rebinds the list it keeps
     * the user's scroll position.
     */
    class Sonucal extends AsyncTask<Void, Void,Void>{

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
            ArrayList<StokSecimiModel> KULLANILAN_MALZEMELER_LISTESI = new ArrayList<StokSecimiModel>();
            StokSecimiModel StokSecimiModel = new StokSecimiModel();

            String SOAP_ACTION = "http://service.crm-vendor.example/"+"TanitilanUrunListele";
            String METHOD_NAME = "TanitilanUrunListele";
            String NAMESPACE = GorusmelerTanitilanUrunlerListesi.this.NAMESPACE+"mservice.asmx";
            SoapObject client = new SoapObject("http://service.crm-vendor.example/", METHOD_NAME);

            // The request uses the value of son at the moment the task runs, so the scroll
            // listener has to raise son before it executes the task.
            client.addProperty("son",son);
            client.addProperty("prmrefno",prmrefno.toString());
            client.addProperty("firmakodu",lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(client);
            HttpTransportSE httpTransport = new HttpTransportSE(NAMESPACE);
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);

                SoapObject result =(SoapObject)soapEnvelope.getResponse();

                for (int j = 0; j < result.getPropertyCount(); ++j)
                {
                    Object property = result.getProperty(j);

                    if(property instanceof SoapObject) {
                        SoapObject s_deals = (SoapObject) property;
                        sayi =Integer.parseInt(s_deals.getProperty("Sayi").toString());
                        StokSecimiModel = new StokSecimiModel();

                        StokSecimiModel.setRefno(Integer.parseInt(s_deals.getProperty("Refno").toString()));
                        StokSecimiModel.setStokkod(s_deals.getProperty("Stokkod").toString());
                        if(s_deals.getProperty("Stokadi").toString().equals("anyType{}"))
                        {
                            StokSecimiModel.setStokadi("");
                        }else {
                            StokSecimiModel.setStokadi(s_deals.getProperty("Stokadi").toString());
                        }
                        if(s_deals.getProperty("Miktar").toString().equals("anyType{}"))
                        {
                            StokSecimiModel.setCounter("0");

                        }else {

                            StokSecimiModel.setCounter(s_deals.getProperty("Miktar").toString());

                        }
                        KULLANILAN_MALZEMELER_LISTESI.add(StokSecimiModel);

                    }

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            kullanilan_malzemeler = KULLANILAN_MALZEMELER_LISTESI;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // keep the list position after reloading
            int lastPosition = lv1.getLastVisiblePosition();

            lv1.setAdapter(new StokSecimiAdapter(GorusmelerTanitilanUrunlerListesi.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(lastPosition,0);
            pd.dismiss();

            // Same end-of-data rule as in Yenile: fewer rows than son stops further page loads.
            if(son >kullanilan_malzemeler.size()){
                loadingMore = true;
            }
            if(kullanilan_malzemeler.size() >0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                ilk=ilk+50;
                                son=son+50;
                                // Each page is loaded by a Sonucal started from the previous
                                // Sonucal's listener, so paging continues as a chain of tasks
                                // until loadingMore becomes true.
                                new Sonucal().execute();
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
            }else{
                // Because the whole list is replaced, a failed page load also empties the list and
                // shows this message.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }

    }

}
