/*
 * Loads a list of log rows from a SOAP service, shows them in a ListView, and opens a detail
 * screen for the row that is tapped. Two AsyncTasks send the same IsAkisi request and parse rows
 * the same way. Sonucal handles the first load and paging, and keeps the reader's place. Yenile
 * handles swipe-refresh and jumps back to the top. Both tasks share the progress dialog pd, the
 * requested row count son, the end-of-data flag loadingMore and the row list image_details. Each
 * successful load rebuilds the adapter and installs the click and scroll listeners again. Paging
 * raises son by 50 and fetches the whole list again.
 */
package com.velvavex;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

public class GunlukIsAkisi extends AnaMenu {

    /**
     * Dialog of the load in progress. Each task's onPreExecute replaces it, and the scroll
     * listener checks isShowing() on it so it does not start a second load while one is running.
     * onDestroy dismisses whichever dialog is current.
     */
    private ProgressDialog pd;
    private Context context;
    SharedPreferences preferences;
    /**
     * Rows currently shown. This is written only after a load has parsed every row, so a failed
     * load leaves the previous list in place. Each successful load replaces the whole list rather
     * than appending to it.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    String kullaniciadi, driver, url, userName, password, msgid, lisans;
    /**
     * The NAMESPACE preference is used as the start of the service URL, with mservice.asmx
     * appended to it. It is not the SOAP namespace, which is fixed inside each task.
     */
    String NAMESPACE, selectquery;
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
    /**
     * Set when the last load returned fewer rows than son, meaning the service had no more. While
     * it is set, reaching the bottom of the list starts no further load.
     */
    Boolean loadingMore = false;
    /**
     * son is the row count sent to the service. It starts at 50 and grows by 50 per page, so the
     * third page asks for 150 rows.
     */
    int sayi = 0, ilk = 1, son = 50;
    String activityadi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mesajlistesi);
        context = this;
        NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notif.cancel(1);

        // These values are read only here. Both tasks build their URL and request from them, so a
        // change made elsewhere takes effect only when this activity is created again.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        kullaniciadi = preferences.getString("kullaniciadi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        setTitle(getString(R.string.isakisi));

        lv1 = (ListView) findViewById(R.id.mesajlistesi);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        // Pulling down reloads through Yenile, which sends the current son unchanged. It therefore
        // fetches every row loaded so far, not just the first 50, and shows the list from the top.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GunlukIsAkisi.Yenile Tasks = new GunlukIsAkisi.Yenile();
                Tasks.execute();
                // The swipe spinner is hidden at once. Yenile's progress dialog shows the wait
                // instead.
                yenile.setRefreshing(false);
            }
        });

        // First load, with son = 50. If it fails, no click or scroll listener is set until a later
        // load succeeds, so neither taps nor paging work until the user pulls to refresh.
        GunlukIsAkisi.Sonucal Tasks = new GunlukIsAkisi.Sonucal();
        Tasks.execute();


    }

    @Override
    public void onBackPressed() {
        // Back always starts Menu as a new activity and closes this one, instead of returning to
        // whatever screen came before.
        Intent i = new Intent(GunlukIsAkisi.this, Menu.class);
        startActivity(i);
        finish();
    }

    /**
     * Swipe-refresh load. It uses the same request and parsing as Sonucal, but rebuilds the list
     * scrolled to the top and can both set and clear loadingMore.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread when the call or the parsing throws. onPostExecute reads it
         * to choose the error path.
         */
        boolean basarisiz = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays up until onPostExecute. Storing it in the
            // shared pd also stops the scroll listener from starting a page load meanwhile.
            pd = new ProgressDialog(GunlukIsAkisi.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanMusterilerDetayAlanlari> tmp = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari sp = new BulunanMusterilerDetayAlanlari();
            String METHOD_NAME = "IsAkisi";
            String NAMESPACE2 = "http://ws.workflow.example/";
            // The SOAP action is the fixed namespace plus the method name. The endpoint is the
            // stored base with mservice.asmx joined directly to it, so the stored base has to end
            // where a file name can follow.
            String SOAP_ACTION = NAMESPACE2 + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject(NAMESPACE2, METHOD_NAME);


            // Only son and the license code are sent. Each call asks for up to son rows, and the
            // whole reply replaces the list.
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet prepares the envelope for an ASP.NET style .asmx service, and implicitTypes
            // leaves type attributes off the values sent.
            envelope.dotNet = true;
            envelope.implicitTypes = true;

            envelope.setOutputSoapObject(Request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                // The network call runs here, on the background thread. An I/O error or a SOAP
                // fault throws into the catch.
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // A reply that is not a SoapObject fails this cast and also ends in the catch.
                SoapObject mesajTableSoapObj = (SoapObject) envelope.getResponse();
                SoapObject mesajListContentSoapObj = null;

                int size = mesajTableSoapObj.getPropertyCount();

                // Each child that is a SoapObject becomes one row. Children of any other type are
                // skipped.
                for (int i = 0; i < size; i++) {
                    Object property = mesajTableSoapObj.getProperty(i);
                    if (property instanceof SoapObject) {

                        mesajListContentSoapObj = (SoapObject) property;

                        BulunanMusterilerDetayAlanlari sp1 = new BulunanMusterilerDetayAlanlari();
                        // Asking for a named field that the row lacks throws. This ends parsing in
                        // the catch below and keeps the list shown before this load.
                        sp1.setKodu(mesajListContentSoapObj.getProperty("Loguser").toString() + " - " + mesajListContentSoapObj.getProperty("Logtarih").toString());
                        // Firma is left empty. The row shows user and date joined by " - " as its
                        // code, and Logacik as its address line.
                        sp1.setFirma("");

                        // When Logacik comes back as the text anyType{}, which ksoap2 produces for
                        // an empty element, the row shows an empty string instead.
                        if (mesajListContentSoapObj.getProperty("Logacik").toString().equals("anyType{}")) {
                            sp1.setAdres("");
                            } else {
                            sp1.setAdres(mesajListContentSoapObj.getProperty("Logacik").toString());
                            }

                        // Chooses the row icon from Activity. Any value other than these five
                        // leaves the row without an icon.
                        if (mesajListContentSoapObj.getProperty("Activity").toString().equals("KART")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("ARZ")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumservisler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("GORUSMELER")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumgorusmeler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("SIPM")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumsiparisler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("TEKLIF")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumteklifler));
                            }

                        // Pkey, Kodu and Activity are stored for the click handler, which uses
                        // them to pick and fill the detail screen.
                        sp1.setLogpkey(mesajListContentSoapObj.getProperty("Pkey").toString());
                        sp1.setLogkodu(mesajListContentSoapObj.getProperty("Kodu").toString());
                        sp1.setLogactivity(mesajListContentSoapObj.getProperty("Activity").toString());

                        tmp.add(sp1);

                    }
                }

            } catch (Exception exception) {
                // A failed call or a failure mid-parse keeps the list shown before this load.
                basarisiz = true;
                Log.d("HATAMESAJ", exception.toString());
                return null;
            }

            // This runs on the background thread. onPostExecute reads the field only after
            // doInBackground has returned.
            image_details = tmp;

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // The failure path dismisses the dialog and shows an error message over
            // coordinatorLayout. The adapter and listeners from the previous load stay in place.
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter over image_details replaces the old one, and setSelectionFromTop(0, 0)
            // then shows the first row.
            lv1.setAdapter(new BulunanMusterilerAdapter(GunlukIsAkisi.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();


            // Fewer rows than requested means the end was reached. For example, son = 100 with 73
            // rows returned sets loadingMore, and scrolling no longer loads more. An empty result
            // does the same. A full result clears it again.
            loadingMore = son > image_details.size();

            // The listeners are installed on every successful load, and each replaces the one set
            // on lv1 before it.
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v,
                                        int position, long arg3) {
                    BulunanMusterilerDetayAlanlari list = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                    try {

                        // Opens the detail screen that matches the row's Activity. ARZ,
                        // GORUSMELER, SIPM and TEKLIF close this activity after starting the next
                        // one, while KART keeps it open. Any other Activity value does nothing on
                        // tap.
                        if (list.getLogactivity().equals("ARZ")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, ServisDetayi.class);
                            i.putExtra("afis", list.getLogpkey().toString());
                            i.putExtra("kodu", list.getLogkodu().toString());
                            i.putExtra("gonderilenkodu", "");
                            i.putExtra("gonderilensisno", "");
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");

                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("GORUSMELER")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, GorusmeKaydiOlanFirmalarGorusmeDetayi.class);
                            i.putExtra("gorusno", list.getLogpkey().toString());
                            i.putExtra("kodu", list.getLogkodu().toString());
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");
                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("SIPM")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, SiparisKaydiOlanFirmalarSiparisDetayi.class);
                            i.putExtra("sipno", list.getLogpkey().toString());
                            i.putExtra("kodu", list.getLogkodu().toString());
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");
                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("TEKLIF")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            // TEKLIF passes only Pkey and this class name, with no Kodu.
                            Intent i = new Intent(GunlukIsAkisi.this, TeklifKaydiOlanFirmalarTeklifDetayi.class);
                            i.putExtra("fisno", list.getLogpkey().toString());
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");
                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("KART")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            // KART passes Pkey under kodu2 and does not finish, so going back from
                            // that screen returns here.
                            Intent i = new Intent(GunlukIsAkisi.this, Musteriler2.class);
                            i.putExtra("kodu2", list.getLogpkey().toString());
                            startActivity(i);

                            }

                        } catch (Exception e) {
                           // Any exception raised while handling a tap is logged, and the tap is
                           // then ignored.
                           Log.e("ERROR", e.toString());
                        }
                }
            });

            lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    int threshold = 1;
                    int count = lv1.getCount();

                    // A page load starts only when scrolling has stopped, no load dialog is
                    // showing, the last row is visible and loadingMore is clear. With 50 rows,
                    // count - threshold is 49, so position 49 must be visible.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (!pd.isShowing()) {
                            if (lv1.getLastVisiblePosition() >= count
                                    - threshold) {
                                if (!loadingMore) {

                                    // son is raised before the request is sent. With 50 rows
                                    // shown, the next call asks for 100.
                                    ilk = ilk + 50;
                                    son = son + 50;

                                    // Paging always goes through Sonucal, even when this listener
                                    // was installed by Yenile, so the new list keeps the reader's
                                    // place.
                                    GunlukIsAkisi.Sonucal Tasks = new GunlukIsAkisi.Sonucal();
                                    Tasks.execute();

                                    }
                                }
                            }
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        if (loadingMore) {
                            } else {
                            loadingMore = false;
                            }
                        }
                    }
            });
        }
    }

    /**
     * First load and paging load. The call and parsing match Yenile, but this task keeps the
     * reader's position and only ever sets loadingMore, never clears it.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean basarisiz = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GunlukIsAkisi.this.context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        /**
         * Sends the same IsAkisi request as Yenile with the current son, and builds rows from the
         * reply in the same way.
         */
        protected Void doInBackground(Void... arg0) {

            ArrayList<BulunanMusterilerDetayAlanlari> tmp = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari sp = new BulunanMusterilerDetayAlanlari();
            String METHOD_NAME = "IsAkisi";
            String NAMESPACE2 = "http://ws.workflow.example/";
            String SOAP_ACTION = NAMESPACE2 + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject(NAMESPACE2, METHOD_NAME);


            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;

            envelope.setOutputSoapObject(Request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                SoapObject mesajTableSoapObj = (SoapObject) envelope.getResponse();
                SoapObject mesajListContentSoapObj = null;

                int size = mesajTableSoapObj.getPropertyCount();

                for (int i = 0; i < size; i++) {
                    Object property = mesajTableSoapObj.getProperty(i);
                    if (property instanceof SoapObject) {

                        mesajListContentSoapObj = (SoapObject) property;
                        BulunanMusterilerDetayAlanlari sp1 = new BulunanMusterilerDetayAlanlari();
                        sp1.setKodu(mesajListContentSoapObj.getProperty("Loguser").toString() + " - " + mesajListContentSoapObj.getProperty("Logtarih").toString());
                        sp1.setFirma("");

                        if (mesajListContentSoapObj.getProperty("Logacik").toString().equals("anyType{}")) {
                            sp1.setAdres("");
                            } else {
                            sp1.setAdres(mesajListContentSoapObj.getProperty("Logacik").toString());
                            }

                        if (mesajListContentSoapObj.getProperty("Activity").toString().equals("KART")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("ARZ")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumservisler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("GORUSMELER")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumgorusmeler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("SIPM")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumsiparisler));
                            } else if (mesajListContentSoapObj.getProperty("Activity").toString().equals("TEKLIF")) {
                            sp1.setResim(ContextCompat.getDrawable(context, R.drawable.tumteklifler));
                            }

                        sp1.setLogpkey(mesajListContentSoapObj.getProperty("Pkey").toString());
                        sp1.setLogkodu(mesajListContentSoapObj.getProperty("Kodu").toString());
                        sp1.setLogactivity(mesajListContentSoapObj.getProperty("Activity").toString());


                        tmp.add(sp1);

                        }
                }

            } catch (Exception exception) {
                // A failed call or a failure mid-parse keeps the list shown before this load.
                basarisiz = true;
                Log.d("HATAMESAJ", exception.toString());
                return null;
            }
            image_details = tmp;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The last visible position is read before the adapter is replaced, because a new
            // adapter shows the list from the top.
            int currentPosition = lv1.getLastVisiblePosition();

            lv1.setAdapter(new BulunanMusterilerAdapter(GunlukIsAkisi.this, image_details));

            // Puts the row that was last visible at the top of the screen, so the newly loaded
            // rows follow below it. For example, with 50 rows and position 49 visible, row 49
            // becomes the first row shown in the 100-row list.
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();


            // Sets the flag and never clears it. Once a short result arrives here, paging stays
            // off until a Yenile load gets a full result.
            if (son > image_details.size()) {
                loadingMore = true;
                }

            // Same tap routing as in Yenile: the row's Activity chooses the detail screen, and the
            // same extras are passed.
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v,
                                        int position, long arg3) {
                    BulunanMusterilerDetayAlanlari list = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);

                    try {

                        if (list.getLogactivity().equals("ARZ")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, ServisDetayi.class);
                            i.putExtra("afis", list.getLogpkey().toString());
                            i.putExtra("kodu", list.getLogkodu().toString());
                            i.putExtra("gonderilenkodu", "");
                            i.putExtra("gonderilensisno", "");
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");

                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("GORUSMELER")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, GorusmeKaydiOlanFirmalarGorusmeDetayi.class);
                            i.putExtra("gorusno", list.getLogpkey().toString());
                            i.putExtra("kodu", list.getLogkodu().toString());
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");
                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("SIPM")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, SiparisKaydiOlanFirmalarSiparisDetayi.class);
                            i.putExtra("sipno", list.getLogpkey().toString());
                            i.putExtra("kodu", list.getLogkodu().toString());
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");
                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("TEKLIF")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, TeklifKaydiOlanFirmalarTeklifDetayi.class);
                            i.putExtra("fisno", list.getLogpkey().toString());
                            i.putExtra("activity", "com.velvavex.GunlukIsAkisi");
                            startActivity(i);
                            finish();

                            }

                        if (list.getLogactivity().equals("KART")) {

                            v.startAnimation(AnimationUtils.loadAnimation(
                                    GunlukIsAkisi.this, R.anim.fade_out));

                            Intent i = new Intent(GunlukIsAkisi.this, Musteriler2.class);
                            i.putExtra("kodu2", list.getLogpkey().toString());
                            startActivity(i);

                            }

                        } catch (Exception e) {
                           Log.e("ERROR", e.toString());
                        }
                }
            });

            // Same paging rule as in Yenile. Scrolling to the last row while idle starts another
            // Sonucal with son raised by 50.
            lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    int threshold = 1;
                    int count = lv1.getCount();

                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (!pd.isShowing()) {
                            if (lv1.getLastVisiblePosition() >= count
                                    - threshold) {
                                if (!loadingMore) {

                                    // ilk and son rise together by 50. Only son goes into the
                                    // request.
                                    ilk = ilk + 50;
                                    son = son + 50;

                                    GunlukIsAkisi.Sonucal Tasks = new GunlukIsAkisi.Sonucal();
                                    Tasks.execute();

                                    }
                                }
                            }
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        if (loadingMore) {
                            } else {
                            loadingMore = false;
                            }
                        }
                    }
            });
        }
    }


    /**
     * A dialog that is still showing is dismissed before the activity is destroyed, so its window
     * does not stay attached to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
