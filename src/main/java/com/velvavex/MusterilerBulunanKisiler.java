/*
 * Shows, as a paged list, the people that the SOAP method KisiListele returns for the firma extra
 * of the starting intent, and opens Kisiler3 for a tapped row. onCreate reads the service base
 * address, KNO and licence from default shared preferences and starts Sonucal; a pull-to-refresh
 * runs Yenile instead. Both tasks send the same request, with son as the row count, and parse the
 * reply into BulunanKisilerDetayAlanlari rows in the background. Back on the main thread they
 * replace the whole adapter and attach fresh click and scroll listeners. The scroll listener
 * raises son by 50 and runs Sonucal again, so each page asks for every row from the start.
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

public class MusterilerBulunanKisiler extends AnaMenu {

    /**
     * Progress dialog of the latest task. Each task's onPreExecute replaces it, the scroll
     * listener checks isShowing so that no load starts while one is running, and onDestroy
     * dismisses it.
     */
    ProgressDialog pd;
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
    /**
     * Rows from the last reply that parsed without error. It stays null until the first success
     * and is always replaced as a whole, never appended to.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    String adsoyad, sehir, semt, firma, activityadi,lisans;
    Context context;
    /**
     * son is the row count sent to the service and grows by 50 for each page: 50, 100, 150. ilk
     * also moves by 50 but never goes into the request. sayi ends up holding the Sayi value of the
     * last parsed row.
     */
    Integer ilk = 1, son = 50,sayi=0;
    /**
     * This becomes true once a result holds fewer rows than son asked for, and the scroll listener
     * then stops requesting pages. A pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    String NAMESPACE,KNO;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        final Bundle extras = new Bundle();
        // getExtras() must be non-null here. The firma extra becomes the ustkodu value of every
        // request.
        firma = getIntent().getExtras().getString("firma");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The endpoint is built as NAMESPACE plus mservice.asmx, so the stored value must end
        // where the file name can follow directly.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.bulunankisiler));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore lets scrolling request pages again. son keeps its current
                // value, so the refresh asks for as many rows as have already been paged in.
                loadingMore = false;
                new Yenile().execute();
                // The spinner stops at once because the task shows its own progress dialog.
                yenile.setRefreshing(false);
            }
        });
        // The first load runs with son = 50.
        new Sonucal().execute();
    }

    /**
     * Reloads the list for a pull-to-refresh and then returns to the first row. Its request and
     * parsing match Sonucal's.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces the shared pd. The dialog can't be cancelled, so the user waits
            // until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanKisilerDetayAlanlari> imageDetails = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari imageDetail = new BulunanKisilerDetayAlanlari();
            final String SOAP_ACTION = "http://ws.vendor.example/" + "KisiListele";
            String URL = NAMESPACE + "mservice.asmx";
            // son sets how many rows come back, sehir and semt are fixed texts, ustkodu carries
            // the firma extra and firmakodu the licence.
            SoapObject request = new SoapObject("http://ws.vendor.example/", "KisiListele");
            request.addProperty("ckp", "Y");
            request.addProperty("son", son);
            request.addProperty("sehir", "Tüm Şehirler");
            request.addProperty("semt", "Tüm Semtler");
            request.addProperty("ustkodu", firma);
            request.addProperty("firma", "");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form an ASMX service expects, and
            // implicitTypes leaves the xsi:type attributes off the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Any failure lands in the catch: network errors, a non-object response, a missing
                // property or a non-numeric Sayi. The rows already shown are then kept and the
                // error message is shown.
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    // Only child objects become rows; plain values in the reply are skipped.
                    if (property instanceof SoapObject) {
                        SoapObject root = (SoapObject) property;
                        // This is parsed for every row, so a single non-numeric Sayi discards the
                        // whole reply.
                        sayi = Integer.parseInt(root.getProperty("Sayi").toString());
                        imageDetail = new BulunanKisilerDetayAlanlari();
                        imageDetail.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        imageDetail.setKodu(root.getProperty("Firma").toString());
                        // ksoap2 renders an empty element as anyType{}, and these checks turn that
                        // into an empty string. UstKodu fills the firma field, Telefon the address
                        // field and Ceptel the telephone field.
                        if (root.getProperty("UstKodu").toString().equals("anyType{}")) imageDetail.setFirma("");
                        else imageDetail.setFirma(root.getProperty("UstKodu").toString());
                        if (root.getProperty("Telefon").toString().equals("anyType{}")) imageDetail.setAdres("");
                        else imageDetail.setAdres(root.getProperty("Telefon").toString());
                        if (root.getProperty("Ceptel").toString().equals("anyType{}")) imageDetail.setTelefon("");
                        else imageDetail.setTelefon(root.getProperty("Ceptel").toString());
                        imageDetails.add(imageDetail);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // Assigned only when the whole reply was read.
            if (!hata) image_details = imageDetails;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the list, its adapter and its listeners stay as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanKisilerAdapter(MusterilerBulunanKisiler.this, image_details));
            // A refresh always returns to the top row.
            lv1.setSelectionFromTop(0, 0);
            // Close the progressdialog
            pd.dismiss();
            // Fewer rows than requested means the server has no more, so paging stops. For
            // example, son 100 with 73 rows returned sets loadingMore. A reply of exactly son rows
            // leaves paging on.
            if (son > image_details.size()) loadingMore = true;
            // Listeners are attached again after each successful load. An empty result keeps
            // whatever listeners were set before and only shows the no-records message.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int i, long id) {
                        // The tapped row's kodu goes to Kisiler3 together with the licence and a
                        // fixed screen title.
                        BulunanKisilerDetayAlanlari clickedItem = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(i);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(MusterilerBulunanKisiler.this, R.anim.fade_out));
                            Intent intent = new Intent(MusterilerBulunanKisiler.this, Kisiler3.class);
                            intent.putExtra("kodu", clickedItem.getKodu().toString());
                            intent.putExtra("lisans",lisans);
                            intent.putExtra("activityadi","Kişi Bilgileri");
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // kontrol becomes the last index after the pre-decrement below. A page
                        // load starts only when scrolling has stopped, the last row is visible, no
                        // dialog is showing and more rows may exist.
                        int kontrol = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= --kontrol && !loadingMore) {
                                // Example: with 50 rows shown and the last one visible, ilk
                                // becomes 51 and son 100. Sonucal then asks for up to 100 rows and
                                // replaces the list.
                                ilk += 50;
                                son += 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        final int yeniSayi = firstVisibleItem + visibleItemCount;
                        if (yeniSayi == totalItemCount && !loadingMore) {
                        }
                    }
                });
            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the first page and every later one. Unlike Yenile, it keeps the reader's place in the
     * list after reloading.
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

            ArrayList<BulunanKisilerDetayAlanlari> imageDetails = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari imageDetail = new BulunanKisilerDetayAlanlari();
            final String SOAP_ACTION = "http://ws.vendor.example/" + "KisiListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://ws.vendor.example/", "KisiListele");
            request.addProperty("ckp", "Y");
            request.addProperty("son", son);
            request.addProperty("sehir", "Tüm Şehirler");
            request.addProperty("semt", "Tüm Semtler");
            request.addProperty("ustkodu", firma);
            request.addProperty("firma", "");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject root = (SoapObject) property;
                        sayi = Integer.parseInt(root.getProperty("Sayi").toString());
                        imageDetail = new BulunanKisilerDetayAlanlari();
                        imageDetail.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        imageDetail.setKodu(root.getProperty("Firma").toString());
                        if (root.getProperty("UstKodu").toString().equals("anyType{}")) imageDetail.setFirma("");
                        else imageDetail.setFirma(root.getProperty("UstKodu").toString());
                        if (root.getProperty("Telefon").toString().equals("anyType{}")) imageDetail.setAdres("");
                        else imageDetail.setAdres(root.getProperty("Telefon").toString());
                        if (root.getProperty("Ceptel").toString().equals("anyType{}")) imageDetail.setTelefon("");
                        else imageDetail.setTelefon(root.getProperty("Ceptel").toString());
                        imageDetails.add(imageDetail);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // As in Yenile, image_details changes only when the whole reply parsed.
            if (!hata) image_details = imageDetails;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Get index

            int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanKisilerAdapter(MusterilerBulunanKisiler.this, image_details));
            lv1.setSelectionFromTop(index, 0);
            // Close the progressdialog
            pd.dismiss();
            if (son > image_details.size()) loadingMore = true;
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int i, long id) {
                        BulunanKisilerDetayAlanlari clickedItem = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(i);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(MusterilerBulunanKisiler.this, R.anim.fade_out));
                            Intent intent = new Intent(MusterilerBulunanKisiler.this, Kisiler3.class);
                            // This listener passes only kodu to Kisiler3.
                            intent.putExtra("kodu", clickedItem.getKodu().toString());
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int kontrol = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= --kontrol && !loadingMore) {
                                ilk += 50;
                                son += 50;
                                // Each page runs a new Sonucal, whose onPostExecute sets a new
                                // scroll listener in place of this one.
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        final int yeniSayi = firstVisibleItem + visibleItemCount;
                        if (yeniSayi == totalItemCount && !loadingMore) {
                        }
                    }
                });
            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        // A running task's onPostExecute can still run after this.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
