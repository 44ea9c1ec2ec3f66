/*
 * Shows sales waybills as a list fetched from a SOAP service, fifty rows at a time. onCreate reads
 * lisans, NAMESPACE, KNO and kullaniciadi from default preferences, wires pull-to-refresh to
 * Yenile and starts Sonucal for the first load. Both tasks send the same IrsaliyeListesi request
 * with the current son count, turn each returned record into a FaturaDetayAlanlari row with
 * formatted labels, and replace image_details and the whole adapter. Scrolling to the last row
 * while idle raises son by 50 and runs Sonucal again, until a reply holds fewer than son rows and
 * sets loadingMore. Tapping a row opens IrsaliyeDetayi and closes this screen.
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
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The list state lives in fields shared by the activity, both AsyncTasks and the listeners they
 * attach. Those listeners all run on the main thread, so son, loadingMore and pd are read and
 * written there, apart from image_details and sayi, which doInBackground assigns.
 */
public class TumSatisIrsaliyeleri extends AnaMenu {
    /**
     * Shared by both tasks. Each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whatever it refers to at that moment. The scroll listener checks it
     * to avoid starting a fetch while one is running.
     */
    private ProgressDialog pd;
    private Context context;
    ListView lv1;
    /**
     * Once true it stops further page loads; a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    String url, password, userName, NAMESPACE, driver, lisans, selectquery;
    String activityadi;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String pkodu, KNO, kodu, gonderilensemt, gonderilenfirma, gonderilensehir, gonderilenkodu, kullaniciadi, sisno;
    /**
     * son is the number of rows asked for in each request. It starts at 50 and grows by 50 per
     * page, and it is also the bar for deciding whether more pages exist.
     */
    int sayi = 0, ilk = 1, son = 50;
    /**
     * Stays null until the first fetch succeeds. doInBackground assigns a list, which may be
     * empty, only when the fetch succeeds.
     */
    ArrayList<FaturaDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    ImageButton menuyedon;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        // Preferences are read once here. A value changed later takes effect only when the
        // activity is created again.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        // The NAMESPACE preference is used as the prefix of the service URL, not as the SOAP
        // namespace. Both tasks append "mservice.asmx" to it.
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        // The stored user name becomes pkodu, which each request sends under the property name
        // "pkodu".
        pkodu = preferences.getString("kullaniciadi", "");
        setTitle(getString(R.string.irsaliye_satis));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        //yenilemek için
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the flag lets scrolling page again after a reply with fewer
                        // than son rows had stopped it. son itself is kept, so the refresh asks
                        // for as many rows as are already loaded.
                        loadingMore = false;
                        new Yenile().execute();
                        // The swipe spinner is hidden at once, because the task's own modal
                        // ProgressDialog shows the wait instead.
                        yenile.setRefreshing(false);
                    }
                }
        );
        // Set up the list data with asynch task.
        new Sonucal().execute();

    }

    /**
     * Opens Irsaliye_Menu explicitly and finishes, rather than relying on the back stack, so back
     * always leads to that menu.
     */
    @Override
    public void onBackPressed() {
        // Return to the waybill menu.
        Intent intent = new Intent(TumSatisIrsaliyeleri.this, Irsaliye_Menu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reloads the list for pull-to-refresh and scrolls it back to the top. Otherwise it does the
     * same fetch and setup as Sonucal.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground when the fetch fails, and read in onPostExecute on the main thread
         * to choose the error path.
         */
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set dialog box.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            // Since the dialog can't be cancelled by the user, it stays until onPostExecute
            // dismisses it. Swipes and list taps are blocked until then.
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<FaturaDetayAlanlari> map = new ArrayList<FaturaDetayAlanlari>();
            FaturaDetayAlanlari model = new FaturaDetayAlanlari();
            // The SOAP action is the service namespace followed by the method name, matching the
            // method element built below.
            String SOAP_ACTION = "http://ws.example/" + "IrsaliyeListesi";
            final String NAMESPACE = "http://ws.example/";
            // The class-qualified name is needed because the local NAMESPACE above shadows the
            // field. The field holds the base URL, while the local constant is the XML namespace.
            final String URL = TumSatisIrsaliyeleri.this.NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE, "IrsaliyeListesi");
            // Only son is sent as a paging value, so each reply is expected to hold the whole list
            // up to that many rows, not just the next page.
            request.addProperty("son", son);
            request.addProperty("pkodu", pkodu);
            request.addProperty("fisturu","Satış");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form ASP.NET services expect, and
            // implicitTypes leaves out the xsi:type attributes on the parameters.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // If the reply body is not a complex object, this cast throws, and the catch below
                // treats it as a failed fetch.
                SoapObject response = (SoapObject) envelope.getResponse();
                // Any exception, such as a network or parse failure, ends the loop. The list shown
                // before is then kept, because map is not assigned.
                for (int j = 0; j < response.getPropertyCount(); j++) {
                    Object property = response.getProperty(j);
                    // dizideki her bir nesne soapobject ise ; (xml içerisindeki <d> elementi ayrıştırılmış olacak.)
                    if (property instanceof SoapObject) {
                        SoapObject irsaliye = (SoapObject) property;
                        // A Sayi value that is not an integer throws NumberFormatException here
                        // and fails the whole fetch.
                        sayi = Integer.parseInt(irsaliye.getProperty("Sayi").toString());
                        FaturaDetayAlanlari map1 = new FaturaDetayAlanlari();
                        map1.setResim(ContextCompat.getDrawable(context,R.drawable.satisirsaliyeleri));
                        map1.setFisno(irsaliye.getProperty("Fisno").toString());
                        map1.setKodu(irsaliye.getProperty("Kodu").toString());
                        // The service's empty elements come back as the text "anyType{}", so each
                        // optional field is tested for it and given a blank or zero default.
                        if (irsaliye.getProperty("Firma").toString().equals("anyType{}")) {
                            map1.setFirma("");
                        } else {
                            map1.setFirma(irsaliye.getProperty("Firma").toString());
                        }
                        if (irsaliye.getProperty("Pkodu").toString().equals("anyType{}")) {
                            // When Pkodu is empty the label holds only the date, otherwise the
                            // date, " - " and the representative label with Pkodu.
                            map1.setTarihmustems(getString(R.string.tarih)+" :" + irsaliye.getProperty("Tarih").toString());
                        } else {
                            map1.setTarihmustems(getString(R.string.tarih)+" :" + irsaliye.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + irsaliye.getProperty("Pkodu").toString());
                        }
                        if (irsaliye.getProperty("Aciklama").toString().equals("anyType{}")) {
                            map1.setAciklama("");
                        } else {
                            map1.setAciklama(getString(R.string.aciklama)+" :" + irsaliye.getProperty("Aciklama").toString());
                        }
                        if (irsaliye.getProperty("Toptutar").toString().equals("anyType{}")) {
                            map1.setToptutar(getString(R.string.top)+" :" + "0");
                        } else {
                            // The comma is turned into a dot before parsing, so "1234,5" becomes
                            // 1234.5 and is shown as "1234.50". String.format uses the default
                            // locale, so a locale with a decimal comma prints "1234,50".
                            map1.setToptutar(getString(R.string.top)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Toptutar").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Isktutar").toString().equals("anyType{}")) {
                            map1.setIsktutar(getString(R.string.isk)+" :" + "0");
                        } else {
                            map1.setIsktutar(getString(R.string.isk)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Isktutar").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Aratutar").toString().equals("anyType{}")) {
                            map1.setAratutar(getString(R.string.aratut)+" :" + "0");
                        } else {
                            map1.setAratutar(getString(R.string.aratut)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Aratutar").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Dovkod").toString().equals("anyType{}")) {
                            // A missing currency code falls back to "L".
                            map1.setDovkod("L");
                        } else {
                            map1.setDovkod(irsaliye.getProperty("Dovkod").toString());
                        }
                        if (irsaliye.getProperty("Kdvtop").toString().equals("anyType{}")) {
                            map1.setKdvtop(getString(R.string.kdv)+" :" + "0");
                        } else {
                            map1.setKdvtop(getString(R.string.kdv)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Kdvtop").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Gentop").toString().equals("anyType{}")) {
                            map1.setGentop(getString(R.string.gentop)+" :" + "0");
                        } else {
                            map1.setGentop(getString(R.string.gentop)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Gentop").toString().replace(",", "."))));
                        }
                        map.add(map1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Assigned from the background thread, and read in onPostExecute after the task
            // completes.
            image_details = map;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // On failure the previous adapter and listeners stay in place, and only the dialog is
            // closed.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter replaces the whole list, and the selection goes to row 0, so a refresh
            // always lands at the top.
            lv1.setAdapter(new FaturaAdapter(TumSatisIrsaliyeleri.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            // Close dialog.
            pd.dismiss();
            // Fewer rows than requested: no more pages to load.
            if ((son > image_details.size())) {
                // Example: after one page son is 100. A reply of 87 rows gives 100 > 87, so paging
                // stops, while 100 rows leave it open. An empty reply also stops it, since son is
                // never below 50.
                loadingMore = true;
            }
            // With no rows no listeners are attached, though any from an earlier load stay on lv1.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        FaturaDetayAlanlari o = (FaturaDetayAlanlari) lv1.getItemAtPosition(position);
                        try {

                            // The fade-out is started just before the screen is replaced, so it
                            // may barely be seen.
                            itemView.startAnimation(AnimationUtils.loadAnimation(TumSatisIrsaliyeleri.this, R.anim.fade_out));
                            Intent intent = new Intent(TumSatisIrsaliyeleri.this, IrsaliyeDetayi.class);
                            intent.putExtra("fisno", o.getFisno().toString());
                            intent.putExtra("kodu", o.getKodu().toString());
                            // The caller's class name and lisans are sent along with the waybill
                            // keys fisno and kodu.
                            intent.putExtra("activity", "com.velvavex.TumSatisIrsaliyeleri");
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            // This list is finished, so its loaded pages and scroll position are
                            // lost once the detail screen opens.
                            finish();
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
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Skipping while the dialog is showing keeps a second Sonucal from
                            // starting over one that is still loading.
                            if (pd.isShowing() == false) {
                                // With threshold 1 and 100 rows, this holds once position 99, the
                                // final row, is visible.
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    // Load the next page.
                                    if (!loadingMore) {
                                        // son grows 50, 100, 150 and so on. The next Sonucal asks
                                        // for that many rows and keeps the current scroll
                                        // position.
                                        ilk =ilk+50;
                                        son =son+50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                                && (loadingMore)) {

                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }
    /**
     * Does the first load and every next page. Unlike Yenile, it keeps the scroll position when it
     * swaps in the larger list.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set on a failed fetch in doInBackground, and read in onPostExecute to show the error
         * message instead of touching the list.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set dialog box.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<FaturaDetayAlanlari> map = new ArrayList<FaturaDetayAlanlari>();
            FaturaDetayAlanlari model = new FaturaDetayAlanlari();
            String SOAP_ACTION = "http://ws.example/" + "IrsaliyeListesi";
            final String NAMESPACE = "http://ws.example/";
            final String URL = TumSatisIrsaliyeleri.this.NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE, "IrsaliyeListesi");
            request.addProperty("son", son);
            request.addProperty("pkodu", pkodu);
            request.addProperty("fisturu", "Satış");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A network error, a reply that is not a complex object, a bad Sayi or a bad
                // amount all throw. Every one of these goes to the catch below and marks the fetch
                // as failed.
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int j = 0; j < response.getPropertyCount(); j++) {
                    Object property = response.getProperty(j);
                    // dizideki her bir nesne soapobject ise ; (xml içerisindeki <d> elementi ayrıştırılmış olacak.)
                    if (property instanceof SoapObject) {
                        SoapObject irsaliye = (SoapObject) property;
                        // Overwritten for each record, so after the loop it holds the value from
                        // the last record parsed.
                        sayi = Integer.parseInt(irsaliye.getProperty("Sayi").toString());
                        FaturaDetayAlanlari map1 = new FaturaDetayAlanlari();
                        map1.setResim(ContextCompat.getDrawable(context,R.drawable.satisirsaliyeleri));
                        map1.setFisno(irsaliye.getProperty("Fisno").toString());
                        map1.setKodu(irsaliye.getProperty("Kodu").toString());
                        if (irsaliye.getProperty("Firma").toString().equals("anyType{}")) {
                            map1.setFirma("");
                        } else {
                            map1.setFirma(irsaliye.getProperty("Firma").toString());
                        }
                        if (irsaliye.getProperty("Pkodu").toString().equals("anyType{}")) {
                            map1.setTarihmustems(getString(R.string.tarih)+" :" + irsaliye.getProperty("Tarih").toString());
                        } else {
                            map1.setTarihmustems(getString(R.string.tarih)+" :" + irsaliye.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + irsaliye.getProperty("Pkodu").toString());
                        }
                        if (irsaliye.getProperty("Aciklama").toString().equals("anyType{}")) {
                            map1.setAciklama("");
                        } else {
                            map1.setAciklama(getString(R.string.aciklama)+" :" + irsaliye.getProperty("Aciklama").toString());
                        }
                        if (irsaliye.getProperty("Toptutar").toString().equals("anyType{}")) {
                            map1.setToptutar(getString(R.string.top)+" :" + "0");
                        } else {
                            // "56,75" becomes "56.75" before Double.valueOf and is shown with two
                            // decimals, for example "56.75" in a locale that uses a dot.
                            map1.setToptutar(getString(R.string.top)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Toptutar").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Isktutar").toString().equals("anyType{}")) {
                            map1.setIsktutar(getString(R.string.isk)+" :" + "0");
                        } else {
                            map1.setIsktutar(getString(R.string.isk)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Isktutar").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Aratutar").toString().equals("anyType{}")) {
                            map1.setAratutar(getString(R.string.aratut)+" :" + "0");
                        } else {
                            map1.setAratutar(getString(R.string.aratut)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Aratutar").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Dovkod").toString().equals("anyType{}")) {
                            // A missing currency code is stored as "L".
                            map1.setDovkod("L");
                        } else {
                            map1.setDovkod(irsaliye.getProperty("Dovkod").toString());
                        }
                        if (irsaliye.getProperty("Kdvtop").toString().equals("anyType{}")) {
                            map1.setKdvtop(getString(R.string.kdv)+" :" + "0");
                        } else {
                            map1.setKdvtop(getString(R.string.kdv)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Kdvtop").toString().replace(",", "."))));
                        }
                        if (irsaliye.getProperty("Gentop").toString().equals("anyType{}")) {
                            map1.setGentop(getString(R.string.gentop)+" :" + "0");
                        } else {
                            map1.setGentop(getString(R.string.gentop)+" :" + String.format("%.2f", Double.valueOf(irsaliye.getProperty("Gentop").toString().replace(",", "."))));
                        }
                        map.add(map1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Reached only when the fetch succeeds; the adapter below replaces whatever was shown
            // before.
            image_details = map;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter swap, because a new adapter resets the list. Example: row 49
            // was the last visible, so after loading 100 rows row 49 is placed at the top and the
            // new rows follow below it.
            final int scrollTo = lv1.getLastVisiblePosition();
            lv1.setAdapter(new FaturaAdapter(TumSatisIrsaliyeleri.this, image_details));
            lv1.setSelectionFromTop(scrollTo, 0);
            // Close dialog.
            pd.dismiss();
            // Fewer rows than requested: no more pages to load.
            if ((son > image_details.size())) {
                loadingMore = true;
            }
            // Re-attaching the listeners on each load replaces the earlier ones, so only one
            // scroll and one click listener are active at a time.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // The clicked row object supplies the fisno and kodu that the detail
                        // screen receives.
                        FaturaDetayAlanlari o = (FaturaDetayAlanlari) lv1.getItemAtPosition(position);
                        try {

                            itemView.startAnimation(AnimationUtils.loadAnimation(TumSatisIrsaliyeleri.this, R.anim.fade_out));
                            Intent intent = new Intent(TumSatisIrsaliyeleri.this, IrsaliyeDetayi.class);
                            intent.putExtra("fisno", o.getFisno().toString());
                            intent.putExtra("kodu", o.getKodu().toString());
                            intent.putExtra("activity", "com.velvavex.TumSatisIrsaliyeleri");
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            // Finishing here means that coming back rebuilds this screen from its
                            // first page.
                            finish();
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
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Paging waits until no dialog is shown, so scroll events during a
                            // load don't queue extra requests.
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    // Load the next page.
                                    if (!loadingMore) {
                                        // Each page adds 50 to son, so the next request covers all
                                        // rows shown so far plus up to 50 more.
                                        ilk =ilk+50;
                                        son =son+50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                                && (loadingMore)) {

                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first. The null check covers an activity that is destroyed before any task has
        // started.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
