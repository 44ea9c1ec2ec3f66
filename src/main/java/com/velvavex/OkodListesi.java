/*
 * Shows a paged, searchable list of okod records from the OkodListele SOAP operation and returns
 * the chosen one to the calling screen. onCreate reads falan, aktivite, activityadi and an
 * optional ustokod from the intent and NAMESPACE, lisans and okodyetki from preferences, then runs
 * Sonucal. Sonucal and Yenile each send son, falan, ustokod, the search text and lisans, build an
 * OkodDetayAlanlari per row, publish the list to the image_details field and rebuild the adapter;
 * Sonucal keeps the scroll position, Yenile returns to the top. Reaching the list end raises son
 * by 50 and runs Sonucal again while loadingMore is false. Both tasks share the pd dialog, whose
 * visibility also blocks new page loads.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OkodListesi extends AnaMenu {

    /**
     * falan is sent with every list request and, on selection, picks the result extra key;
     * aktivite names the class the result intent targets.
     */
    String NAMESPACE, falan, ustokod, aktivite, lisans, okodyetki, adsoyad, firma;
    ListView lv1;
    Context context;
    SharedPreferences preferences;
    ProgressDialog pd;
    SharedPreferences.Editor editor;
    /**
     * son is the row count sent to the service and grows by 50 per page; sayi ends up holding the
     * Sayi value of the last row parsed.
     */
    Integer ilk = 1, son = 50, sayi = 0;
    /**
     * Set once a reply held fewer rows than son, meaning no further page; while true, reaching the
     * list end loads nothing.
     */
    Boolean loadingMore = false;
    /**
     * Last successfully loaded rows; each task replaces the whole list after its loop rather than
     * appending, and onPostExecute reads it on the UI thread.
     */
    ArrayList<OkodDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    SearchView txtsearch ;
    /**
     * Search text sent as okod on every list request; it changes only on submit or when the box is
     * cleared.
     */
    String filter ="";
    CoordinatorLayout coordinatorLayout;
    String activityadi;
    String sehir;
    String semt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist_search);
        context = this;

        Bundle parametre = new Bundle();
        parametre = this.getIntent().getExtras();
        activityadi = parametre.getString("activityadi");
        falan = parametre.getString("falan");
        aktivite = parametre.getString("aktivite");
        // ustokod becomes an empty string when absent, so the request always carries that
        // property.
        ustokod = parametre.containsKey("ustokod") ? parametre.getString("ustokod") : "";

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        okodyetki = preferences.getString("okodyetki", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        setTitle(activityadi);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; the progress dialog of Yenile shows the wait
                // instead.
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });

        txtsearch = (SearchView) findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit sets the filter and reloads with the current son.
                filter=query;
                new Sonucal().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only clearing the box resets the filter and
                // reloads, so the full list comes back without a submit.
                if(newText.length()<=0){
                    filter="";
                    new Sonucal().execute();
                }
                return false;
            }
        });
        new Sonucal().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add entry appears only when the okodyetki preference equals E.
        if (okodyetki.equals("E")) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(com.velvavex.R.menu.okod_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.okodekle) {

            try {

                // OkodEkle gets the same falan, aktivite and activityadi, and this list finishes,
                // so it is not on the back stack while a code is added.
                Intent cm2i = new Intent(this, OkodEkle.class);
                cm2i.putExtra("falan", falan);
                cm2i.putExtra("aktivite", aktivite);
                cm2i.putExtra("activityadi", activityadi);
                startActivity(cm2i);
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Reloads with the current filter and son and scrolls back to the top; started by the swipe
     * gesture.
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
        protected Void doInBackground(Void... unsued) {

            OkodDetayAlanlari data_Instance;
            // Rows are collected in a local list and published only after the loop. If the call or
            // parsing fails, the rows already shown are kept and the error is shown.
            ArrayList<OkodDetayAlanlari> image_details = new ArrayList<OkodDetayAlanlari>();
            data_Instance = new OkodDetayAlanlari();
            Drawable resim;
            String soapAction = "http://service.vendor.example/" + "OkodListele";
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.vendor.example/", "OkodListele");
            request.addProperty("son", son);
            request.addProperty("falan", falan);
            request.addProperty("ustokod", ustokod);
            request.addProperty("okod", filter);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            // implicitTypes keeps ksoap2 from writing type attributes on the request parameters.
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(URL);
            try {
                ht.call(soapAction, envelope);
                // Only children that are SoapObject count as rows; plain values in the reply are
                // skipped.
                SoapObject list = (SoapObject) envelope.getResponse();
                for (int i = 0; i < list.getPropertyCount(); i++) {
                    Object property = list.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject map_table = (SoapObject) property;
                        // Each row must carry Sayi, Okod and Aciklama; a missing property or a
                        // non-numeric Sayi throws, and the whole reply is treated as an error.
                        sayi = Integer.parseInt(map_table.getProperty("Sayi").toString());
                        data_Instance = new OkodDetayAlanlari();
                        resim = ContextCompat.getDrawable(context, R.drawable.okod);
                        data_Instance.setResim(resim);

                        data_Instance.setOkod(map_table.getProperty("Okod").toString());
                        // ksoap2 renders an empty element as the text anyType{}, so that text
                        // becomes an empty description.
                        if (map_table.getProperty("Aciklama").toString().equals("anyType{}")) {
                            data_Instance.setAciklama("");
                        } else {
                            data_Instance.setAciklama(map_table.getProperty("Aciklama")
                                    .toString());
                        }
                        image_details.add(data_Instance);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            OkodListesi.this.image_details = image_details;


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is built from the full list each time, and the first row is put at the
            // top.
            lv1.setAdapter(new OkodAdapter(OkodListesi.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // With son 50 and 37 rows returned, 50 > 37 sets loadingMore and paging stops; a full
            // page of 50 leaves the flag as it was.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are attached only when rows exist; an empty reply shows kayitbulunamadi
            // and leaves any earlier listeners on the list.
            if(image_details.size() >0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long id) {
                        OkodDetayAlanlari secilen = (OkodDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            // For SER_SONUC the description goes back under that extra key with
                            // result code 15; otherwise the code goes back under the key named by
                            // falan, with the integer resource of that name as result code, or 0
                            // when no such resource exists.
                            if (falan.equals("SER_SONUC")) {
                                view.startAnimation(AnimationUtils.loadAnimation(OkodListesi.this, R.anim.fade_out));

                                // aktivite must be a fully qualified class name; if it cannot be
                                // loaded the exception is printed and no result is set.
                                Class a = Class.forName(aktivite);
                                Intent i = new Intent(OkodListesi.this, a);
                                i.putExtra("SER_SONUC", secilen.getAciklama().toString());
                                OkodListesi.this.setResult(15, i);
                                // onBackPressed finishes the list, delivering the result set just
                                // above to the caller.
                                onBackPressed();
                            } else {
                                view.startAnimation(AnimationUtils.loadAnimation(OkodListesi.this, R.anim.fade_out));

                                Class a = Class.forName(aktivite);
                                Intent i = new Intent(OkodListesi.this, a);
                                i.putExtra(falan, secilen.getOkod().toString());
                                OkodListesi.this.setResult(getResources().getIdentifier(falan, "integer", getPackageName()), i);
                                onBackPressed();
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // With threshold 1 the load starts once the last row is visible: for 50
                        // rows, last visible position 49 meets 49 >= 50 - 1.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // A showing dialog means a task is running, so no second page request
                            // starts.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold) {
                                    // load the next page of records
                                    if (!loadingMore) {
                                        // Raising son from 50 to 100 makes Sonucal send 100, and
                                        // the adapter is rebuilt from the whole reply rather than
                                        // appended to.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new OkodListesi.Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            loadingMore.booleanValue();
                        }
                    }
                });
            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads the list for the current filter and son; used at start, on search, on clear and for
     * each next page.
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
        protected Void doInBackground(Void... unsued) {
            OkodDetayAlanlari data_Instance;
            ArrayList<OkodDetayAlanlari> image_details = new ArrayList<OkodDetayAlanlari>();
            data_Instance = new OkodDetayAlanlari();
            Drawable resim;
            String soapAction = "http://service.vendor.example/" + "OkodListele";
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.vendor.example/", "OkodListele");
            request.addProperty("son", son);
            request.addProperty("falan", falan);
            request.addProperty("ustokod", ustokod);
            request.addProperty("okod", filter);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(URL);
            try {
                ht.call(soapAction, envelope);
                SoapObject list = (SoapObject) envelope.getResponse();
                for (int i = 0; i < list.getPropertyCount(); i++) {
                    Object property = list.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject map_table = (SoapObject) property;
                        sayi = Integer.parseInt(map_table.getProperty("Sayi").toString());
                        data_Instance = new OkodDetayAlanlari();

                        resim = ContextCompat.getDrawable(context, R.drawable.okod);
                        data_Instance.setResim(resim);

                        data_Instance.setOkod(map_table.getProperty("Okod").toString());
                        if (map_table.getProperty("Aciklama").toString().equals("anyType{}")) {
                            data_Instance.setAciklama("");
                        } else {
                            data_Instance.setAciklama(map_table.getProperty("Aciklama")
                                    .toString());
                        }
                        image_details.add(data_Instance);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }

            OkodListesi.this.image_details = image_details;

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // On failure the old adapter and loadingMore stay as they were and only the error
            // message is shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible row is remembered and moved to the top after the adapter is
            // replaced, so a page load continues near where the user stopped.
            final int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(new OkodAdapter(OkodListesi.this, image_details));
            lv1.setSelectionFromTop(index, 0);

            pd.dismiss();
            // Unlike Yenile, this sets loadingMore both ways: a full reply of son rows clears it
            // so the next page can load, a short one sets it.
            loadingMore = son > image_details.size();
            if(image_details.size() >0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long id) {

                        OkodDetayAlanlari secilen = (OkodDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            if (falan.equals("SER_SONUC")) {
                                view.startAnimation(AnimationUtils.loadAnimation(OkodListesi.this, R.anim.fade_out));

                                Class a = Class.forName(aktivite);
                                Intent i = new Intent(OkodListesi.this, a);

                                i.putExtra("SER_SONUC", secilen.getAciklama().toString());
                                OkodListesi.this.setResult(15, i);
                                onBackPressed();
                            } else {
                                view.startAnimation(AnimationUtils.loadAnimation(OkodListesi.this, R.anim.fade_out));

                                Class a = Class.forName(aktivite);
                                Intent i = new Intent(OkodListesi.this, a);
                                i.putExtra(falan, secilen.getOkod().toString());
                                OkodListesi.this.setResult(getResources().getIdentifier(falan, "integer", getPackageName()), i);
                                onBackPressed();
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold) {
                                    // load the next page of records
                                    if (!loadingMore) {
                                        // Same paging step as in the Yenile listener; both
                                        // listeners start Sonucal, so the scroll position is kept.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new OkodListesi.Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            loadingMore.booleanValue();
                        }
                    }
                });
            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }

    }


    @Override
    protected void onDestroy() {
        // Dismissing the shared dialog before super keeps its window from outliving the activity
        // when it closes during a load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
