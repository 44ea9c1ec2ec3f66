/*
 * Lists the stock items that a BulunanStoklariListele SOAP call returns for one stock code, shown
 * through StokAdapter in a ListView. Each request sends the current son value, and each reply
 * replaces the whole list. Sonucal runs for the first load and, when the list is scrolled to its
 * end, for the next page after son grows by 50, keeping the scroll position; Yenile runs on
 * pull-to-refresh and jumps back to the top. A reply with fewer rows than son sets loadingMore,
 * which stops further paging. Both tasks share stoklar, the paging counters, loadingMore and the
 * pd dialog through the activity's fields, and tapping a row opens StokDetayi for its code.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StokBulunanStoklar extends AnaMenu {
    ImageButton imageButton_tum_servisler;
    ImageButton imageButton_benim_acik_servislerim;
    ImageButton imageButton_benim_tum_servislerim;
    ImageButton imageButton_acik_servisler;
    ImageButton imageButton_ekle;
    ProgressDialog pd;
    String acikissayisi;
    String tekn;
    ListView lv1;
    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE;
    String lisans,KNO;
    CoordinatorLayout coordinatorLayout;
    String filtres="";
    /**
     * son starts at 50 and is the only counter sent with each request. ilk and son both grow by 50
     * when the list is scrolled to its end, and sayi takes each parsed row's Sayi value.
     */
    int ilk = 1, son = 50, sayi = 0;
    /**
     * True once a reply has fewer rows than son, which stops the scroll listener from asking for
     * more; pull-to-refresh clears it before reloading.
     */
    Boolean loadingMore=false;
    String afis;
    String gonderilenstokkod,gonderilenstokadi;
    String stokadi;
    /**
     * Replaced as a whole only after a full reply parses, and null until the first successful
     * load, so onPostExecute reads it only when hata is false.
     */
    ArrayList<StokModel> stoklar = null;
    String stokkod;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.stokbakiyesi));
        setContentView(R.layout.menulist);
        Bundle b1 = new Bundle();
        // getExtras() is used without a check, so this screen needs an Intent with the stokkod
        // extra, which both StokAra paths supply.
        stokkod = getIntent().getExtras().getString("stokkod");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans","");
        // The stored prefix of the service address; both tasks put it in front of mservice.asmx.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets paging resume after a refresh. The swipe spinner is
                // stopped at once, and Yenile's progress dialog shows the wait instead.
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // The first load sends son = 50.
        new Sonucal().execute();
    }


    @Override
    public void onBackPressed() {
        // StokAra finished itself when it opened this screen, so back starts it again explicitly.
        startActivity(new Intent(this, StokAra.class));
        finish();
    }

    /**
     * Loads the first page and each later page. It sends the current son and, on success, swaps in
     * a new adapter built on the fresh list while keeping the viewport near where the user was.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
         * thread after doInBackground returns.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Each load stores its own dialog in the shared pd field; the scroll listeners and
            // onDestroy read pd to tell whether a load is still running.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<StokModel> stokListesi = new ArrayList<StokModel>();
            final StokModel si = new StokModel();

            final String SOAP_ACTION = "http://service.stock-soap.example/"
                    + "BulunanStoklariListele";

            final String METHOD_NAME = "BulunanStoklariListele";
            String url = NAMESPACE + "mservice.asmx";

            // This local constant shadows the field, so url above had to be built first from the
            // stored address.
            final String NAMESPACE = "http://service.stock-soap.example/";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("son", son);
            request.addProperty("stokkod", stokkod);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    url);

            try {
                // The call blocks this worker thread until the reply arrives or fails; any
                // exception from here on goes to the catch below.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final SoapObject response = (SoapObject) envelope.getResponse();

                // Only complex children become rows; a primitive child of the reply is skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    final Object property = response.getProperty(i);

                    if (property instanceof SoapObject) {

                        final SoapObject items = (SoapObject) property;
                        // A non-numeric Sayi throws into the catch below. The loop stops there,
                        // and the rows shown before this load stay.
                        sayi = Integer.parseInt(items.getProperty("Sayi")
                                .toString());
                        final StokModel stmodel = new StokModel();
                        stmodel.setStokkod(items.getProperty("Stokkod")
                                .toString());
                        // A value whose text is anyType{} is stored as "", which StokAdapter
                        // treats as absent and hides.
                        if (items.getProperty("Stokadi").toString().equals("anyType{}"))
                        {
                            stmodel.setStokadi("");
                        }
                        else {
                            stmodel.setStokadi(items.getProperty("Stokadi")
                                    .toString());
                        }
                        if (items.getProperty("Bakiye").toString().equals("anyType{}"))
                        {
                            // A missing Bakiye shows as 0 in the counter instead of a blank.
                            stmodel.setCounter("0");
                        }
                        else {
                            stmodel.setCounter(items.getProperty("Bakiye")
                                    .toString());
                        }
                        if (items.getProperty("Grupkodu").toString().equals("anyType{}"))
                        {
                            stmodel.setGrupkodu("");
                        }
                        else {
                            stmodel.setGrupkodu(items.getProperty("Grupkodu")
                                    .toString());
                        }
                        if (items.getProperty("Cinsi2").toString().equals("anyType{}"))
                        {
                            stmodel.setCinsi2("");
                        }
                        else {
                            stmodel.setCinsi2(items.getProperty("Cinsi2")
                                    .toString());
                        }
                        if (items.getProperty("Aciklama").toString().equals("anyType{}"))
                        {
                            stmodel.setAciklama("");
                        }
                        else {
                            stmodel.setAciklama(items.getProperty("Aciklama")
                                    .toString());
                        }

                        stokListesi.add(stmodel);
                    }
                }

            } catch (final Exception e) {
                // Any failure, including an unreachable server, keeps the rows already shown.
                hata = true;
                e.printStackTrace();
                return null;
            }

            // Written on the worker thread and read in onPostExecute, which AsyncTask orders after
            // this point.
            stoklar = stokListesi;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                // On error the dialog still closes, and any adapter from an earlier load stays on
                // screen.
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before setAdapter resets the list. Example: with rows 0 to 49 loaded and row 49
            // at the bottom, the 100-row reload is placed with row 49 at the top.
            final int lastVisiblePos = lv1.getLastVisiblePosition();

            lv1.setAdapter(new StokAdapter(StokBulunanStoklar.this, stoklar));
            // keep the scroll position after loading more rows
            lv1.setSelectionFromTop(lastVisiblePos, 0);
            pd.dismiss();
            // Example: with son 100, a reply of 73 rows sets loadingMore and no further page is
            // asked for. A reply of exactly 100 leaves it false, so reaching the end asks for 150.
            if (son > stoklar.size()) {
                loadingMore = true;
            }
            // The click and scroll listeners are set again after every non-empty load, replacing
            // the earlier ones.
            if (stoklar.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                                            final int position, long id) {
                        // The row comes from the adapter at the tapped position, and only its
                        // Stokkod is passed to StokDetayi.
                        final StokModel ix = (StokModel) lv1.getItemAtPosition(position);

                        try {

                            // The fade-out starts and StokDetayi opens at once, without waiting
                            // for the animation; an exception is only logged.
                            view.startAnimation(AnimationUtils.loadAnimation(StokBulunanStoklar.this, R.anim.fade_out));
                            {
                                Intent in=new Intent(StokBulunanStoklar.this, StokDetayi.class);
                                in.putExtra("stokkod", ix.getStokkod());
                                startActivity(in);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView listView, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // More rows load only when scrolling has stopped with the last row
                            // visible, no dialog is showing and loadingMore is false. Example:
                            // with 50 rows, last visible position 49 ≥ 50 − 1, so ilk goes from 1
                            // to 51, son from 50 to 100, and Sonucal refetches.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count
                                    - threshold && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            } else {
                // An empty reply has already replaced the adapter above, so the list is empty when
                // this message shows.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Refresh loader: it makes the same request and parsing as Sonucal with the current son, but
     * afterwards the list goes back to the top.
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

            ArrayList<StokModel> stokListesi = new ArrayList<StokModel>();
            final StokModel si = new StokModel();

            final String SOAP_ACTION = "http://service.stock-soap.example/"
                    + "BulunanStoklariListele";

            final String METHOD_NAME = "BulunanStoklariListele";
            String url = NAMESPACE + "mservice.asmx";

            final String NAMESPACE = "http://service.stock-soap.example/";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // son is not reset, so a refresh after paging to 150 asks for 150 rows again.
            request.addProperty("son", son);
            request.addProperty("stokkod", stokkod);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    url);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final SoapObject response = (SoapObject) envelope.getResponse();

                for (int i = 0; i < response.getPropertyCount(); i++) {
                    final Object property = response.getProperty(i);

                    if (property instanceof SoapObject) {

                        final SoapObject items = (SoapObject) property;
                        sayi = Integer.parseInt(items.getProperty("Sayi")
                                .toString());
                        final StokModel stmodel = new StokModel();
                        stmodel.setStokkod(items.getProperty("Stokkod")
                                .toString());
                        // Same anyType{} handling as Sonucal, so both loaders build identical rows
                        // from the same reply.
                        if (items.getProperty("Stokadi").toString().equals("anyType{}"))
                        {
                            stmodel.setStokadi("");
                        }
                        else {
                            stmodel.setStokadi(items.getProperty("Stokadi")
                                    .toString());
                        }
                        if (items.getProperty("Bakiye").toString().equals("anyType{}"))
                        {
                            stmodel.setCounter("0");
                        }
                        else {
                            stmodel.setCounter(items.getProperty("Bakiye")
                                    .toString());
                        }
                        if (items.getProperty("Grupkodu").toString().equals("anyType{}"))
                        {
                            stmodel.setGrupkodu("");
                        }
                        else {
                            stmodel.setGrupkodu(items.getProperty("Grupkodu")
                                    .toString());
                        }
                        if (items.getProperty("Cinsi2").toString().equals("anyType{}"))
                        {
                            stmodel.setCinsi2("");
                        }
                        else {
                            stmodel.setCinsi2(items.getProperty("Cinsi2")
                                    .toString());
                        }
                        if (items.getProperty("Aciklama").toString().equals("anyType{}"))
                        {
                            stmodel.setAciklama("");
                        }
                        else {
                            stmodel.setAciklama(items.getProperty("Aciklama")
                                    .toString());
                        }

                        stokListesi.add(stmodel);
                    }
                }

            } catch (final Exception e) {
                // On failure stoklar keeps its old value, and the list and listeners from the last
                // good load remain.
                hata = true;
                e.printStackTrace();
                return null;
            }

            stoklar = stokListesi;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new StokAdapter(StokBulunanStoklar.this, stoklar));
            // Unlike Sonucal, the view is put back on the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Sets loadingMore again when the refreshed reply is short, overriding the reset done
            // in onRefresh.
            if (son > stoklar.size()) {
                loadingMore = true;
            }
            if (stoklar.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                                            final int position, long id) {
                        final StokModel ix = (StokModel) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(StokBulunanStoklar.this, R.anim.fade_out));
                            {
                                Intent in=new Intent(StokBulunanStoklar.this, StokDetayi.class);
                                in.putExtra("stokkod", ix.getStokkod());
                                startActivity(in);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView listView, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count
                                    - threshold && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                // Later pages after a refresh load through Sonucal, so they keep
                                // the scroll position just as after the first load.
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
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
        // Dismisses whichever dialog a still-running Sonucal or Yenile last stored in pd, so it
        // does not outlive the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
