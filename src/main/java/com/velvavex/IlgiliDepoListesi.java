/*
 * Lists the Depokod and Depoadi rows that the DepoBakiyeleriListele SOAP operation returns for the
 * KNO preference, and lets the user pick one, returned as an activity result. lisans comes from
 * the intent extras, while NAMESPACE and KNO come from default shared preferences. Each load is a
 * new Sonucal task that shows a blocking dialog and calls the service in the background. On
 * success it replaces stoklar and rebinds the list while keeping the scroll place. The search box
 * sets filter, sent as depokod, and scrolling to the end can start another load governed by ilk,
 * son and loadingMore.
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
import android.widget.SearchView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IlgiliDepoListesi extends AnaMenu {
    /**
     * ilk and son advance by 50 together when the list end is reached; neither is sent in the
     * request, and son only sets how many rows a reply must reach for scrolling to load again.
     */
    int ilk = 1, son = 50, sayi = 0;
    /**
     * True once a reply holds fewer rows than son, which blocks further end-of-list loads.
     */
    Boolean loadingMore = false;
    ArrayList<DepoModel> stoklar = null;
    private Context context;
    ListView lv1;
    SearchView txtsearch;
    /**
     * filter starts empty, so the first load sends an empty depokod.
     */
    String filter = "", filtres = "", NAMESPACE, KNO, lisans, tekn, stokkod, stokadi, acikissayisi, afis;
    String gonderilenstokkod, gonderilenstokadi;
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CoordinatorLayout coordinatorLayout;
    ImageButton imageButton_benim_acik_servislerim, imageButton_ekle, imageButton_benim_tum_servislerim, imageButton_acik_servisler, imageButton_tum_servisler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.menulist_search);
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        tekn = preferences.getString("kullaniciadi", "").toString();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO=preferences.getString("KNO","");
        // getExtras is used without a null check, so the screen must be opened with extras
        // carrying lisans.
        lisans = bundle.getString("lisans");
        setTitle(getString(R.string.depolistesi));
        lv1 = findViewById(R.id.listview);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                yenile.setRefreshing(false);
            }
        });
        txtsearch = (SearchView) findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                filter = query;

                new Sonucal().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (newText.length() <= 0) {
                    filter = "";
                    new Sonucal().execute();
                }
                return false;
            }
        });
        new Sonucal().execute();

    }

    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Per-task flag set by doInBackground on failure and read in onPostExecute; an AsyncTask
         * runs only once, so each load needs a new task.
         */
        boolean hata = false;
        // tüm işlemlerden önce progress dialog çalışır ve cancel edilebilir olmadan çalışır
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

        // tüm işlemleri arka planda çalıştıran methot burada yapılacak işlemler
        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<DepoModel> ailelericek = new ArrayList<DepoModel>();
            DepoModel aileler = new DepoModel();
            String METHOD_NAME = "DepoBakiyeleriListele";
            String NAMESPACE_NAME = "http://service.vendor.example/";
            String SOAP_ACTION = NAMESPACE_NAME + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject soapObject = new SoapObject(NAMESPACE_NAME, METHOD_NAME);
            // KNO from preferences is sent as ilgili and the search text as depokod.
            soapObject.addProperty("ilgili",KNO);
            soapObject.addProperty("depokod", filter);
            soapObject.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.dotNet = true;
            // implicitTypes stops ksoap2 from writing xsi:type attributes on the parameters.
            soapSerializationEnvelope.implicitTypes = true;
            soapSerializationEnvelope.setOutputSoapObject(soapObject);
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            try {
                httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelope);
                SoapObject result = (SoapObject) soapSerializationEnvelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object obj = result.getProperty(i);
                    if (obj instanceof SoapObject) {
                        SoapObject soapObjectEntity = (SoapObject) obj;
                        aileler = new DepoModel();
                        aileler.setDepokod(soapObjectEntity.getProperty("Depokod").toString());

                        // ksoap2 renders an empty element as the text anyType{}, so an empty
                        // Depoadi is stored as an empty string instead; Depokod gets no such
                        // check.
                        if (soapObjectEntity.getProperty("Depoadi").toString().equals("anyType{}")) {
                            aileler.setDepoadi("");
                        } else {
                            aileler.setDepoadi(soapObjectEntity.getProperty("Depoadi").toString());
                        }
                        ailelericek.add(aileler);
                    }
                }

            } catch (Exception e) {
                // If the call fails, the rows already shown are kept and the error is shown.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Only reached when the whole reply parsed, so stoklar is replaced only by a complete
            // list.
            stoklar = ailelericek;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Returning early leaves stoklar, the adapter and loadingMore as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The last visible row is captured before the adapter swap, and setSelectionFromTop
            // then puts that row at the top; for example, if rows 40 to 49 were on screen, row 49
            // is first after the reload.
            final int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new DepoAdapter(IlgiliDepoListesi.this, stoklar));
            lv1.setSelectionFromTop(currentPosition, 0);

            pd.dismiss();
            // For example, with son 50 and 30 rows returned, loadingMore turns true and scrolling
            // to the end no longer reloads, until a full reply (e.g. after the filter is cleared).
            loadingMore = son > stoklar.size();

            // With zero rows the empty adapter stays bound and the kayitbulunamadi snackbar shows;
            // listeners set by earlier loads stay on the list.
            if (stoklar.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DepoModel listele = (DepoModel)
                                lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(IlgiliDepoListesi.this, R.anim.fade_out));
                            // The intent names this same class but is never started; it only
                            // carries DEPO_KODU back to the caller under result code 3.
                            Intent i = new Intent(IlgiliDepoListesi.this, IlgiliDepoListesi.class);
                            i.putExtra("DEPO_KODU", listele.getDepokod());
                            setResult(3, i);
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Read when the scroll state changes, so the count reflects the adapter
                        // bound by the last successful load.
                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // A reload starts only after scrolling stops, with no load dialog up,
                            // the last row visible and loadingMore false. Example: a first reply
                            // of 50 rows leaves loadingMore false (50 is not greater than son 50),
                            // so reaching row 49 moves ilk to 51 and son to 100 and loads again. A
                            // second 50-row reply then sets loadingMore true.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - 1 && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                                //Liste sonuna geldi
                            }
                        }

                    }
                });

            } else {
                com.google.android.material.snackbar.Snackbar snackBar = SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackBar.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving an activity destroyed mid-load, which
        // Android reports as a leaked window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
