/*
 * Lists shelf codes fetched from a SOAP web service and returns the one the user taps to the
 * caller. onCreate reads the service base and company key, then hooks up search, swipe-to-refresh
 * and a first load, each of which starts a Sonucal task. The task shows a blocking progress dialog
 * and calls RafListele in the background. It then rebuilds the list adapter with its click and
 * scroll listeners. The fields pd, filter, stoklar, son and loadingMore are shared between the
 * activity and these tasks.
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

public class RafKoduListesi extends AnaMenu {

    String tekn;
    private Context context;
    SharedPreferences preferences;
    String NAMESPACE, stokkod, stokadi, lisans, afis, gonderilenstokkod, gonderilenstokadi, acikissayisi;
    ImageButton imageButton_tum_servisler, imageButton_benim_tum_servislerim, imageButton_acik_servisler,
            imageButton_benim_acik_servislerim, imageButton_ekle;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences.Editor editor;
    ListView lv1;
    /**
     * ilk and son advance by 50 on each end-of-list scroll. son is compared with the reply size to
     * set loadingMore, and neither is sent in the request.
     */
    int ilk = 1, son = 50, sayi = 0;
    /**
     * True once a reply had fewer than son rows; while it is set, reaching the list end starts no
     * new load.
     */
    Boolean loadingMore = false;
    ArrayList<DepoModel> stoklar = null;
    ProgressDialog pd;
    String filtres = "";
    /**
     * Sent as the rafkodu parameter. The search box sets it on submit and resets it to empty when
     * the box is cleared.
     */
    String filter = "";
    SearchView txtsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.menulist_search);

        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        // The launching intent must carry extras, since lisans is read from them without a null
        // check.
        lisans = extras.getString("lisans");
        setTitle(getString(R.string.raflistesi));
        lv1 = findViewById(R.id.listview);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        txtsearch = findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting replaces the filter and reloads; returning false leaves the
                // SearchView's default handling in place.
                filter = query;
                new Sonucal().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only clearing the box reloads, with the filter
                // reset to empty.
                if (newText.length() <= 0) {
                    filter = "";
                    new Sonucal().execute();
                }
                return false;
            }
        });

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Sonucal().execute();
                // The swipe spinner is hidden at once because the task's progress dialog already
                // covers the load.
                yenile.setRefreshing(false);
            }
        });
        new Sonucal().execute();
    }

    /**
     * Each instance can run only once, so every reload creates a new one. hata carries a failed
     * call from the background thread to onPostExecute.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog is stored in pd, which onDestroy and the scroll listener
            // also read; each run replaces the previous dialog.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<DepoModel> okl = new ArrayList<DepoModel>();
            DepoModel ttd = new DepoModel();


            String SOAP_ACTION = "http://service.example/" + "RafListele";
            String url = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "RafListele");
            request.addProperty("rafkodu", filter);
            request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the body the way ASMX services expect, and implicitTypes
            // leaves out xsi:type attributes.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(url);

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject diffgram = (SoapObject) envelope.getResponse();
                // Each SoapObject child of the reply becomes one row; plain values among the
                // children are skipped.
                for (int j = 0; j < diffgram.getPropertyCount(); j++) {
                    Object property = diffgram.getProperty(j);
                    if (property instanceof SoapObject) {
                        SoapObject sozlesmeler = (SoapObject) property;
                        DepoModel tds = new DepoModel();

                        // A missing Rafkodu property makes getProperty throw, which sends the
                        // whole call to the catch block.
                        tds.setDepokod(sozlesmeler.getProperty("Rafkodu").toString());
                        // ksoap2 renders an empty element as anyType{}, so that text becomes an
                        // empty shelf name.
                        if (sozlesmeler.getProperty("Rafadi").toString().equals("anyType{}")) {
                            tds.setDepoadi("");
                        } else {
                            tds.setDepoadi(sozlesmeler.getProperty("Rafadi").toString());
                        }


                        okl.add(tds);
                    }


                }

            } catch (Exception e) {
                // On any failure the rows already shown are kept and an error is shown. An empty
                // list leads to the "no records" snackbar.
                e.printStackTrace();
                hata = true;
                return null;
            }

            // Assigned only after every row has parsed, so stoklar holds either the previous list
            // or a complete new reply.
            stoklar = okl;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Remembering the last visible row lets the rebuilt list stay near where the user was
            // instead of jumping to the top.
            int currentPosition = lv1.getLastVisiblePosition();

            DepoAdapter myAdapter = new DepoAdapter(RafKoduListesi.this, stoklar);
            lv1.setAdapter(myAdapter);
            // That row is placed at the top edge. For example, with rows 0 to 9 visible, the
            // rebuilt list opens with row 9 at the top.
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();

            // Fewer rows than son means the end was reached, so further page loads are blocked
            // until a full reply (e.g. after the filter is cleared). For example, son 50 with 30
            // rows sets loadingMore.
            loadingMore = son > stoklar.size();

            if (stoklar.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        DepoModel selectedFromList = (DepoModel) (lv1.getItemAtPosition(i));

                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(RafKoduListesi.this, R.anim.fade_out));
                            Intent returnIntent = new Intent(RafKoduListesi.this, RafKoduListesi.class);
                            returnIntent.putExtra("RAF_KODU", selectedFromList.getDepokod());
                            // The caller reads the code from the RAF_KODU extra under result code
                            // 3; onBackPressed then closes this screen.
                            setResult(3, returnIntent);
                            RafKoduListesi.this.onBackPressed();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With threshold 1, a load fires only once the very last row is visible.
                        // For 50 rows, last visible position 49 meets 49 >= 50 - 1.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Skipping while the dialog shows keeps a second load from starting
                            // during one already running.
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count - threshold && loadingMore == false) {
                                    // After the first page, ilk 1 and son 50 become ilk 51 and son
                                    // 100. The next reply must then hold 100 rows for further
                                    // loads to stay enabled.
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadingMore.booleanValue();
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
        // Dismissing here keeps the dialog from outliving its activity window when the screen
        // closes during a load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
