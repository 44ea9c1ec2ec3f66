/*
 * Shows a list of open service records fetched from a SOAP web service, and on a tap opens driving
 * directions in Google Maps to that record's position or address. onCreate reads the user and
 * service settings from the default shared preferences and, when GPS use is enabled, waits for a
 * device location before starting Sonucal. A pull-to-refresh runs the same sequence but starts
 * Yenile. Both tasks send an identical request whose "son" count grows by 50 each time the list is
 * scrolled to its end. Each task rebuilds the full row list, swaps in a new adapter and reattaches
 * the tap and scroll listeners. The shared ProgressDialog pd is shown for every load, and its
 * showing state keeps a second page load from starting while one is running.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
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
 * Activity for the open-service navigation list. It keeps the request window, the last device
 * position and the current rows in fields that both background tasks read and write.
 */
public class AcikServislerimNavigasyon extends AnaMenu {
    String userName, password, url, selectquery, lisans;
    String kullaniciadi,driver,activityadi;
    /**
     * gps is compared with "E" to decide whether a device location is fetched first. NAMESPACE
     * here is the service base address from preferences, with "mservice.asmx" appended for the
     * endpoint. Inside the tasks it is hidden by a local of the same name that holds the XML
     * namespace.
     */
    String gps, NAMESPACE,KNO,KM;

    ListView lv1;
    Context context;
    ImageButton menuyedon;
    BulunanMusterilerAdapter adapter;
    /**
     * Set to true once a response returns fewer rows than were asked for. Paging stops until a
     * pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * The one progress dialog that both tasks and the location waits use. A location wait replaces
     * it with a new instance, and the task that follows reuses whatever instance is current. The
     * scroll listener reads isShowing() as its "load in progress" flag.
     */
    public ProgressDialog pd;
    /**
     * sayi is overwritten with each row's "Sayi" value, so after a load it holds the last row's
     * value. ilk and son start at 1 and 50 and each grows by 50 per page request, but only son is
     * sent. For example, after two page loads son is 150, so up to 150 rows are requested and the
     * whole list is rebuilt from them.
     */
    int sayi=0,ilk=1,son=50;
    /**
     * genlem and gboylam carry the device latitude and longitude that are sent with every request.
     * They are set to 0.0 when GPS use is off.
     */
    Double genlem,gboylam,tenlem,tboylam;

    private CoordinatorLayout coordinatorLayout;

    /**
     * The rows currently shown. A finished background load replaces the whole list, and
     * onPostExecute then reads it on the main thread to build the adapter.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        // Cancels this app's notification with id 0 so that it is cleared once this screen opens.
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        // Every setting defaults to an empty string. With an empty NAMESPACE the endpoint becomes
        // just "mservice.asmx", and any gps value other than "E" skips the location step.
        kullaniciadi=preferences.getString("kullaniciadi","");
        lisans=preferences.getString("lisans","");
        gps=preferences.getString("gpskullanimi","");
        NAMESPACE=preferences.getString("NAMESPACE","");
        KNO=preferences.getString("KNO","");

        setTitle(getString(R.string.navigasyon));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        // Declared final so that the anonymous refresh listener and its location callback can stop
        // the spinner.
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        pd=new ProgressDialog(context);
        // A refresh first clears loadingMore so that paging can resume. son is not reset, so after
        // paging a refresh asks again for every row loaded so far.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore=false;
                if (gps.equals("E")) {
                    // A fresh dialog is built for the location wait. It becomes the shared pd that
                    // Yenile later reconfigures and shows again.
                    pd=new ProgressDialog(context);
                    pd.setTitle("");
                    pd.setMessage(getString(R.string.konumbilgisialiniyor));
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    // gotLocation receives the fix from GPS. If location is null, getLatitude
                    // throws, and the catch shows the "location could not be obtained" message and
                    // stops the spinner.
                    GPS.LocationResult locationResult = new GPS.LocationResult(){
                        @Override
                        public void gotLocation(final Location location){
                            try {
                                genlem = location.getLatitude();
                                gboylam = location.getLongitude();
                                // The location dialog is dismissed before Yenile shows the same
                                // instance with its own message.
                                pd.dismiss();
                                // Yenile is started through runOnUiThread because
                                // AsyncTask.execute and the view calls must run on the main
                                // thread, and the thread this callback arrives on is not fixed
                                // here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Yenile().execute();
                                        yenile.setRefreshing(false);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                AcikServislerimNavigasyon.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        SnackBar.make(coordinatorLayout, getString(R.string.konumbilgisialinamadi), Snackbar.LENGTH_LONG).show();
                                        yenile.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    };
                    // The dialog is shown before the location request, so it stays up until
                    // gotLocation or the gps_enabled check below dismisses it.
                    pd.show();
                    GPS myLocation = new GPS();
                    myLocation.getLocation(AcikServislerimNavigasyon.this, locationResult);
                    // gps_enabled is read after getLocation has run. When it is false, the
                    // settings prompt appears and the dialog and spinner are cleared without any
                    // load.
                    if (!myLocation.gps_enabled){
                        myLocation.showSettingsAlert(AcikServislerimNavigasyon.this);
                        pd.dismiss();
                        yenile.setRefreshing(false);
                    }
                }
                else{
                    // With GPS use off, zero coordinates are sent and the load starts at once.
                    genlem = 0.00;
                    gboylam = 0.00;
                    new Yenile().execute();
                    // The spinner stops right away, because Yenile's progress dialog marks the
                    // load from here on.
                    yenile.setRefreshing(false);
                }
            }
        });

        // The first load follows the same location steps as a refresh but runs Sonucal. If the
        // location fails or GPS is disabled, no list is loaded until the user pulls to refresh.
        if (gps.equals("E")) {
            pd=new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.konumbilgisialiniyor));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            GPS.LocationResult locationResult = new GPS.LocationResult(){
                @Override
                public void gotLocation(final Location location){
                    try {
                        genlem = location.getLatitude();
                        gboylam = location.getLongitude();
                        pd.dismiss();
                        runOnUiThread(new Runnable(){
                            public void run() {
                                new Sonucal().execute();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        AcikServislerimNavigasyon.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                SnackBar.make(coordinatorLayout, getString(R.string.konumbilgisialinamadi), Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            };
            pd.show();
            GPS myLocation = new GPS();
            myLocation.getLocation(this, locationResult);
            // When GPS is disabled, the settings prompt is shown and the dialog is dismissed, so
            // nothing is fetched.
            if (!myLocation.gps_enabled){
                myLocation.showSettingsAlert(this);
                pd.dismiss();
            }
        }
        else{
            // Zero coordinates stand for "no device position" in the request.
            genlem = 0.00;
            gboylam = 0.00;
            new Sonucal().execute();
        }
    }

    /**
     * Reload task used by pull-to-refresh. Its request and parsing match Sonucal, but afterwards
     * it scrolls the list back to the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Set when anything in doInBackground throws. onPostExecute reads it on the main thread to
         * choose between the error message and the new rows.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reconfigures the current shared dialog instead of creating one, so isShowing() on pd
            // reflects this load for the scroll listener.
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
            Log.d("PROGRESS DIGALOG YENILE", "SHOW");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows collect in a local list so that image_details never holds a partly parsed
            // reply.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_ = new ArrayList<>();
            BulunanMusterilerDetayAlanlari image_detail = new BulunanMusterilerDetayAlanlari();
            // The SOAP action is the service namespace followed by the method name, while the
            // endpoint address comes from the base stored in preferences.
            String SOAP_ACTION = "http://service.vendor.example/" + "AcikServislerimNavigasyon";
            String METHOD_NAME = "AcikServislerimNavigasyon";
            String NAMESPACE = "http://service.vendor.example/";
            String URL = AcikServislerimNavigasyon.this.NAMESPACE+"mservice.asmx";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Request fields: tekn is the user name from preferences, the coordinates go as text,
            // son is the number of rows wanted, firmakodu is the licence value and kno is passed
            // as stored.
            Request.addProperty("tekn", kullaniciadi);
            Request.addProperty("genlem", genlem.toString());
            Request.addProperty("gboylam", gboylam.toString());
            // son is the only paging value sent. The server is asked for the first son rows each
            // time, not for the next page alone.
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            // SoapEnvelope.VER11 is SOAP 1.1. dotNet = true matches the
            // document/literal style of an ASMX service. implicitTypes leaves out xsi:type
            // attributes.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // Any failure here (network, a cast, a missing property, a bad number) is logged and
            // the rows already shown are kept; onPostExecute shows the error.
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Each child of the response that is a SoapObject becomes one row. Children that
                // are plain values are skipped, though the counter still advances past them.
                SoapObject response = (SoapObject) envelope.getResponse();
                int count = 0;
                while (count < response.getPropertyCount()) {
                    Object top = response.getProperty(count);
                    if (top instanceof SoapObject) {
                        SoapObject result = (SoapObject) top;
                        // Integer.parseInt throws for a missing or non-numeric "Sayi". That ends
                        // the whole load through the catch below.
                        sayi=Integer.parseInt(result.getProperty("Sayi").toString());
                        image_detail = new BulunanMusterilerDetayAlanlari();
                        // An "Acil" value of exactly "E" picks the urgent icon. Any other value,
                        // including an empty element, picks the normal icon.
                        if (result.getProperty("Acil").toString().equals("E"))
                            image_detail.setResim(ContextCompat.getDrawable(context, R.drawable.acikservislerimacil));
                        else
                            image_detail.setResim(ContextCompat.getDrawable(context, R.drawable.acikservislerim));
                        image_detail.setAfis(result.getProperty("Afis").toString());
                        image_detail.setKodu(result.getProperty("Kodu").toString());
                        // ksoap2 renders an empty element as "anyType{}" through toString, which
                        // these checks catch. For example, an empty Sisno with Km "120" gives " -
                        // 120", while Sisno "A5" gives " - A5 - 120".
                        if (result.getProperty("Sisno").toString().equals("anyType{}"))
                            image_detail.setSisno(" - " + result.getProperty("Km").toString());
                        else
                            image_detail.setSisno(" - " + result.getProperty("Sisno").toString()+" - "+result.getProperty("Km").toString());
                        if (result.getProperty("Firma").toString().equals("anyType{}"))
                            image_detail.setFirma("");
                        else
                            image_detail.setFirma(result.getProperty("Firma").toString());
                        // The address line always starts with the date label and Tarih. The
                        // reporter label and name are added only when Bildiren is not empty.
                        if (result.getProperty("Bildiren").toString().equals("anyType{}"))
                            image_detail.setAdres(getString(R.string.tarih)+" :" + result.getProperty("Tarih").toString());
                        else
                            image_detail.setAdres(getString(R.string.tarih)+" :" + result.getProperty("Tarih").toString() + " - "+getString(R.string.bildiren)+" :" + result.getProperty("Bildiren").toString());
                        // Bariz is stored in the telefon field and Km in the KM field, each as an
                        // empty string when the element is empty.
                        if (result.getProperty("Bariz").toString().equals("anyType{}"))
                            image_detail.setTelefon("");
                        else
                            image_detail.setTelefon(result.getProperty("Bariz").toString());
                        if (result.getProperty("Km").toString().equals("anyType{}"))
                            image_detail.setKM("");
                        else
                            image_detail.setKM(result.getProperty("Km").toString());
                        // The row and card coordinates are kept as text. The tap handler later
                        // tests them against "anyType{}" and turns them into numbers with
                        // Double.parseDouble.
                        if (result.getProperty("Enlem").toString().equals("anyType"))
                            image_detail.setEnlem("");
                        else
                            image_detail.setEnlem(result.getProperty("Enlem").toString());
                        if (result.getProperty("Boylam").toString().equals("anyType"))
                            image_detail.setBoylam("");
                        else
                            image_detail.setBoylam(result.getProperty("Boylam").toString());
                        // Adres1 and KartAdres are the fallback destinations the tap handler uses
                        // when coordinates are absent.
                        if (result.getProperty("Adres1").toString().equals("anyType{}"))
                            image_detail.setAdres1("");
                        else
                            image_detail.setAdres1(result.getProperty("Adres1").toString());
                        if (result.getProperty("KartEnlem").toString().equals("anyType"))
                            image_detail.setKartEnlem("");
                        else
                            image_detail.setKartEnlem(result.getProperty("KartEnlem").toString());
                        if (result.getProperty("KartBoylam").toString().equals("anyType"))
                            image_detail.setKartBoylam("");
                        else
                            image_detail.setKartBoylam(result.getProperty("KartBoylam").toString());
                        if (result.getProperty("KartAdres").toString().equals("anyType{}"))
                            image_detail.setKartAdres("");
                        else
                            image_detail.setKartAdres(result.getProperty("KartAdres").toString());

                        image_details_.add(image_detail);
                    }
                    count++;
                }
            } catch (Exception e)
            {
                Log.d("YENILEEXECUTE", e.toString());
                hata = true;
                return null;
            }

            image_details = image_details_;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the adapter is left as it was, so the rows from the previous load stay on
            // screen under the error message.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is created for each load, and setSelectionFromTop(0, 0) returns the
            // view to the first row.
            lv1.setAdapter(new BulunanMusterilerAdapter(AcikServislerimNavigasyon.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // For example, with son at 50 a reply of 30 rows sets loadingMore and paging stops. A
            // reply of exactly 50 leaves it false, so the next scroll to the end asks for 100.
            if (son>image_details.size())
                loadingMore=true;
            // Tap and scroll listeners are attached only when rows exist. An empty reply shows
            // "no records" instead.
            if (image_details.size()>0) {
                // A tap picks a destination in this order: the row's own coordinates, then Adres1,
                // then the card coordinates, then KartAdres. If none is usable, it shows a
                // "location not found" message.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Directions need the Maps app. Without it, a dialog offers to install it
                        // or to cancel.
                        if (isGoogleMapsInstalled()){
                            BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                            // The row's own coordinates are used unless either of them equals
                            // "anyType{}". In that case the address and card fields are tried
                            // instead.
                            if (o.getEnlem().toString().equals("anyType{}") || o.getBoylam().toString().equals("anyType{}")) {
                                // An address counts as usable only when it is longer than two
                                // characters.
                                if (o.getAdres1().toString().length()>2){
                                    String url = "http://maps.google.com/maps?f=d&daddr=" + o.getAdres1().toString() + "&dirflg=d&layer=t";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    // The intent names the Maps activity explicitly, so no app
                                    // chooser appears and the address text goes to it as the daddr
                                    // destination.
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(intent);
                                    Log.d("ADRES1", o.getAdres1().toString());
                                }
                                else if (o.getKartEnlem().toString().equals("anyType{}") || o.getKartBoylam().toString().equals("anyType{}")) {
                                    if (o.getKartAdres().toString().length()>2){
                                        String url = "http://maps.google.com/maps?f=d&daddr=" + o.getKartAdres().toString() + "&dirflg=d&layer=t";
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                        startActivity(intent);
                                        Log.d("KARTADRES", o.getKartAdres().toString());
                                    }
                                    else
                                        SnackBar.make(coordinatorLayout, getString(R.string.konumbulunamadi), Snackbar.LENGTH_LONG).show();
                                }
                                else{
                                    // The coordinate text is parsed and written back as numbers,
                                    // so "41.0100" becomes 41.01 in the destination. Text that is
                                    // not a number makes parseDouble throw.
                                    String url = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(o.getKartEnlem().toString()) + "," + Double.parseDouble(o.getKartBoylam().toString()) + "&dirflg=d&layer=t";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(intent);
                                    Log.d("KARTENLEM", o.getKartEnlem().toString());
                                    Log.d("KARTBOYLAM", o.getKartBoylam().toString());
                                }
                            }
                            else {
                                // The row's own coordinates have the highest priority and are
                                // formatted the same way as the card coordinates.
                                String url = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(o.getEnlem().toString()) + "," + Double.parseDouble(o.getBoylam().toString()) + "&dirflg=d&layer=t";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                startActivity(intent);
                                Log.d("ENLEM", o.getEnlem().toString());
                                Log.d("BOYLAM", o.getBoylam().toString());
                            }
                        }
                        else
                        {
                            // The dialog is cancelable. Its positive button opens the store
                            // listing through getGoogleMapsListener, and the negative button only
                            // closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AcikServislerimNavigasyon.this);
                            builder.setMessage(getString(R.string.googlemapsgerekiyor));
                            builder.setCancelable(true);
                            builder.setPositiveButton(getString(R.string.yukle),getGoogleMapsListener());
                            builder.setNegativeButton(getString(R.string.vazgec),Vazgec());
                            builder.create().show();
                        }
                    }});
                // Paging trigger: when scrolling stops with the last row visible, no load in
                // progress and loadingMore false, the window grows by 50 and Sonucal reloads the
                // list.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (arg1 == SCROLL_STATE_IDLE) {
                            // With threshold 1 and 50 rows, the condition holds once the last
                            // visible position reaches 49. The pd.isShowing() check stops an idle
                            // event during a running load from starting a second one.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                ilk=ilk+50;
                                son=son+50;
                                // Sonucal is used rather than Yenile so that the list keeps its
                                // scroll position after the larger reply arrives.
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadingMore.booleanValue();
                        }
                    }
                });
            }
            else
            {
                // An empty reply leaves the new empty adapter in place and shows the "no records"
                // message.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Task for the first load and for each page load. It sends the same request as Yenile and
     * builds rows the same way, but restores the scroll position afterwards.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        /**
         * Failure flag, set on the background thread and checked in onPostExecute before the list
         * is touched.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
            Log.d("PROGRESS DIALOG SONUC", "SHOW");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // As in Yenile, rows are gathered locally and published to image_details only after
            // every child has been read.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_ = new ArrayList<>();
            BulunanMusterilerDetayAlanlari image_detail = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://service.vendor.example/" + "AcikServislerimNavigasyon";
            String METHOD_NAME = "AcikServislerimNavigasyon";
            String NAMESPACE = "http://service.vendor.example/";
            String URL = AcikServislerimNavigasyon.this.NAMESPACE+"mservice.asmx";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("tekn", kullaniciadi);
            Request.addProperty("genlem", genlem.toString());
            Request.addProperty("gboylam", gboylam.toString());
            // son already includes any increase made by the scroll listener just before this task
            // was started.
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // Any exception in the call or the parsing marks the task as failed and leaves
            // image_details unchanged.
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                int count = 0;
                while (count < response.getPropertyCount()) {
                    Object top = response.getProperty(count);
                    if (top instanceof SoapObject) {
                        SoapObject result = (SoapObject) top;
                        sayi=Integer.parseInt(result.getProperty("Sayi").toString());
                        image_detail = new BulunanMusterilerDetayAlanlari();
                        if (result.getProperty("Acil").toString().equals("E"))
                            image_detail.setResim(ContextCompat.getDrawable(context, R.drawable.acikservislerimacil));
                        else
                            image_detail.setResim(ContextCompat.getDrawable(context, R.drawable.acikservislerim));
                        image_detail.setAfis(result.getProperty("Afis").toString());
                        image_detail.setKodu(result.getProperty("Kodu").toString());
                        // Same Sisno and Km combination as in Yenile. The Km value is also written
                        // to the debug log.
                        if (result.getProperty("Sisno").toString().equals("anyType{}")) {
                            image_detail.setSisno(" - " + result.getProperty("Km").toString() );
                            Log.d("KM", result.getProperty("Km").toString());
                        }
                        else {
                            image_detail.setSisno(" - " + result.getProperty("Sisno").toString() + " - "+result.getProperty("Km").toString());
                            Log.d("KM1", result.getProperty("Km").toString());
                        }
                        if (result.getProperty("Firma").toString().equals("anyType{}"))
                            image_detail.setFirma("");
                        else
                            image_detail.setFirma(result.getProperty("Firma").toString());
                        if (result.getProperty("Bildiren").toString().equals("anyType{}"))
                            image_detail.setAdres(getString(R.string.tarih)+" :" + result.getProperty("Tarih").toString());
                        else
                            image_detail.setAdres(getString(R.string.tarih)+" :" + result.getProperty("Tarih").toString() + " - "+getString(R.string.bildiren)+" :" + result.getProperty("Bildiren").toString());
                        if (result.getProperty("Bariz").toString().equals("anyType{}"))
                            image_detail.setTelefon("");
                        else
                            image_detail.setTelefon(result.getProperty("Bariz").toString());
                        if (result.getProperty("Km").toString().equals("anyType{}"))
                            image_detail.setKM("");
                        else
                            image_detail.setKM(result.getProperty("Km").toString());
                        if (result.getProperty("Enlem").toString().equals("anyType"))
                            image_detail.setEnlem("");
                        else
                            image_detail.setEnlem(result.getProperty("Enlem").toString());
                        if (result.getProperty("Boylam").toString().equals("anyType"))
                            image_detail.setBoylam("");
                        else
                            image_detail.setBoylam(result.getProperty("Boylam").toString());
                        if (result.getProperty("Adres1").toString().equals("anyType{}"))
                            image_detail.setAdres1("");
                        else
                            image_detail.setAdres1(result.getProperty("Adres1").toString());
                        if (result.getProperty("KartEnlem").toString().equals("anyType"))
                            image_detail.setKartEnlem("");
                        else
                            image_detail.setKartEnlem(result.getProperty("KartEnlem").toString());
                        if (result.getProperty("KartBoylam").toString().equals("anyType"))
                            image_detail.setKartBoylam("");
                        else
                            image_detail.setKartBoylam(result.getProperty("KartBoylam").toString());
                        if (result.getProperty("KartAdres").toString().equals("anyType{}"))
                            image_detail.setKartAdres("");
                        else
                            image_detail.setKartAdres(result.getProperty("KartAdres").toString());

                        image_details_.add(image_detail);
                    }
                    count++;
                }
            } catch (Exception e)
            {
                Log.d("SONUCALEXECUTE", e.toString());
                hata = true;
                return null;
            }

            image_details = image_details_;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On error the previous adapter, listeners and position stay as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is captured before the adapter is replaced, then scrolled
            // to the top edge. For example, if row 49 was last on screen before 100 rows arrive,
            // row 49 sits at the top afterwards.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(AcikServislerimNavigasyon.this, image_details));
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // The same end-of-data rule as in Yenile: fewer rows than son means the server has no
            // more.
            if (son>image_details.size())
                loadingMore=true;
            if (image_details.size()>0) {
                // Same destination order as the Yenile handler. The listener is recreated here
                // because a new adapter was just set.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (isGoogleMapsInstalled()){
                            BulunanMusterilerDetayAlanlari o = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                            if (o.getEnlem().toString().equals("anyType{}") || o.getBoylam().toString().equals("anyType{}")) {
                                if (o.getAdres1().toString().length()>2){
                                    String url = "http://maps.google.com/maps?f=d&daddr=" + o.getAdres1().toString() + "&dirflg=d&layer=t";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(intent);
                                    Log.d("ADRES1", o.getAdres1().toString());
                                }
                                else if (o.getKartEnlem().toString().equals("anyType{}") || o.getKartBoylam().toString().equals("anyType{}")) {
                                    if (o.getKartAdres().toString().length()>2){
                                        String url = "http://maps.google.com/maps?f=d&daddr=" + o.getKartAdres().toString() + "&dirflg=d&layer=t";
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                        startActivity(intent);
                                        Log.d("KARTADRES", o.getKartAdres().toString());
                                    }
                                    else
                                        SnackBar.make(coordinatorLayout, getString(R.string.konumbulunamadi), Snackbar.LENGTH_LONG).show();
                                }
                                else{
                                    String url = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(o.getKartEnlem().toString()) + "," + Double.parseDouble(o.getKartBoylam().toString()) + "&dirflg=d&layer=t";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(intent);
                                    Log.d("KARTENLEM", o.getKartEnlem().toString());
                                    Log.d("KARTBOYLAM", o.getKartBoylam().toString());
                                }
                            }
                            else {
                                String url = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(o.getEnlem().toString()) + "," + Double.parseDouble(o.getBoylam().toString()) + "&dirflg=d&layer=t";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                startActivity(intent);
                                Log.d("ENLEM", o.getEnlem().toString());
                                Log.d("BOYLAM", o.getBoylam().toString());
                            }
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AcikServislerimNavigasyon.this);
                            builder.setMessage(getString(R.string.googlemapsgerekiyor));
                            builder.setCancelable(true);
                            builder.setPositiveButton(getString(R.string.yukle),getGoogleMapsListener());
                            builder.setNegativeButton(getString(R.string.vazgec),Vazgec());
                            builder.create().show();
                        }
                    }});
                // Each page load replaces this listener with an identical one, so exactly one
                // scroll listener is active at a time.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (arg1 == SCROLL_STATE_IDLE) {
                            // Same trigger as in Yenile. The window grows only from here, and a
                            // pull-to-refresh does not shrink it.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                ilk=ilk+50;
                                son=son+50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadingMore.booleanValue();
                        }
                    }
                });
            }
            else
            {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Returns whether the Maps package is installed, found by looking up its application info. A
     * NameNotFoundException means it is absent.
     */
    public boolean isGoogleMapsInstalled()
    {
        try
        {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Opens the Maps listing through a market: URI and then closes this screen. After installing,
     * the user returns through the app's own navigation.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener()
    {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
                finish();
            }
        };

    }
    /**
     * Listener for the cancel button. It only closes the dialog, and the list stays as it was.
     */
    public DialogInterface.OnClickListener Vazgec()
    {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

    }
    /**
     * Back starts Servis_menu explicitly and finishes this activity instead of returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Servis_menu.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
