/*
 * Shows the used materials recorded for one record, identified by the afis extra, as a list loaded
 * from a SOAP web service. The user can tap a row to edit it, long-press a row to delete it, or
 * use the menu to open an add screen. onCreate reads the service base URL and the lisans value
 * from default shared preferences, then starts Sonucal. Sonucal and Yenile each run the
 * KullanilanMalzemeListele call off the UI thread, turn every returned row into a
 * KullanilanMalzemeModel with defaults for empty fields, replace the ListView adapter and attach
 * the click, long-click and scroll listeners. The fields son, loadingMore, refno and pd are shared
 * state: reaching the bottom raises son by 50 and reloads, a short reply sets loadingMore to stop
 * paging, and a showing pd keeps a second load from starting.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity built on AnaMenu. The rows shown live in kullanilan_malzemeler, and every load rebuilds
 * that list whole instead of appending to it.
 */
public class AcikServislerimKullanilanMalzemeListesi extends AnaMenu {

    /**
     * Set to this in onCreate. Both tasks build their ProgressDialog from it.
     */
    private Context context;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    ListView lv1;
    /**
     * Base URL prefix read from preferences. Each call appends mservice.asmx to it to form the
     * endpoint, so the stored value must end where that path can follow.
     */
    String NAMESPACE;
    /**
     * Read once from the launching Intent. It is sent as the afis parameter of every list request
     * and passed on to the add and update screens.
     */
    String afis;
    float historicX = Float.NaN, historicY = Float.NaN;
    static final int DELTA = 50;
    String gonderilenstokkod,gonderilenstokadi,gonderilenmiktar,tekn,lisans,acikissayisi;
    ImageButton imageButton_ekle,imageButton_tum_servisler,
            imageButton_benim_tum_servislerim,imageButton_benim_acik_servislerim,
            imageButton_acik_servisler;

    enum Direction {
        LEFT, RIGHT;
    }
    /**
     * Raised by 50 together with son on each scroll load. The list request sends only son, not
     * this value.
     */
    int ilk = 1;
    /**
     * Row limit for each list request. Every load fetches the rows up to son and replaces the
     * whole list, so paging works by growing this limit: 50, then 100, then 150. A pull-to-refresh
     * leaves it unchanged, so the refreshed list asks for as many rows as the last scroll load
     * did.
     */
    int son = 50;
    int sayi = 0;
    /**
     * Holds the Refno of the row last long-pressed or tapped. The delete request reads this field,
     * not the row, when the confirm button is pressed.
     */
    int refno = 0;
    /**
     * Stop flag for scroll paging. It is set in onPostExecute and cleared only by the swipe
     * handler.
     */
    Boolean loadingMore = false;
    /**
     * Written only when a load finishes without an exception, from the background thread, and read
     * on the UI thread in onPostExecute. A failed load leaves the previous list here.
     */
    ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;
    String filtres = "";


    /**
     * Wires up the screen and starts the first load. The launching Intent must carry extras,
     * because getExtras() is dereferenced without a check. NAMESPACE and lisans must already be
     * saved in the app's default preferences before this screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.kullanilanmalzemeler));
        setContentView(R.layout.menulist);
        Bundle extra = new Bundle();
        afis = getIntent().getExtras().getString("afis");
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans","");
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // The refresh handler clears loadingMore so paging can resume after an earlier short
        // reply, then reloads through Yenile. The swipe spinner is stopped at once because Yenile
        // shows its own modal progress dialog.
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) this.findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // The first load. execute() runs onPreExecute synchronously, so pd is set before onCreate
        // returns.
        new Sonucal().execute();
    }

    /**
     * Returns true for any item, but only stok_ekle acts. It opens the add screen with the same
     * afis and finishes this activity, so this list is not kept on the back stack behind the add
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.stok_ekle)  {
            try {
                Intent i = new Intent(this, Acikservislerimkullanilanmalzemeekle.class);
                i.putExtra("afis",afis);
                startActivity(i);
                finish();
            } catch (Exception e) {e.printStackTrace();}
        }
        return true;
    }

    /**
     * Inflates the menu that holds the stok_ekle item handled above.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kullanilanmalzemeler_menu, menu);
        return true;
    }

    /**
     * Load used for the first fill, for scroll paging and after a delete; unlike Yenile, it keeps
     * the scroll position. hata is set in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the UI thread.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces the shared pd with a new dialog that cannot be cancelled. The
            // scroll listener checks pd.isShowing() to avoid starting a second load while this one
            // runs, and onDestroy dismisses whichever dialog pd points to last.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows are collected in a fresh local list and published to kullanilan_malzemeler only
            // after the whole reply has parsed. The adapter therefore never sees a half-filled
            // list.
            ArrayList<KullanilanMalzemeModel> ik = new ArrayList<KullanilanMalzemeModel>();
            KullanilanMalzemeModel sd;
            sd = new KullanilanMalzemeModel();
            String SOAP_ACTION = "http://service.crmprogrami.com/"+"KullanilanMalzemeListele";
            // The endpoint is NAMESPACE plus mservice.asmx. The SOAP action is the service
            // namespace followed by the method name, which matches the name given to the
            // SoapObject below.
            String SERVICE_URL = NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject("http://service.crmprogrami.com/","KullanilanMalzemeListele");
            // Only three values go out: son as the row limit, afis, and lisans under the name
            // firmakodu.
            request.addProperty("son", son);
            request.addProperty("afis", afis);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap encode the envelope in the form ASP.NET services expect.
            // implicitTypes leaves out the xsi:type attributes on the sent values.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
            try {
                ht.call(SOAP_ACTION, envelope);
                // getResponse returns the first value in the reply body. It is cast to SoapObject,
                // and each of its child properties is one row.
                SoapObject soap = (SoapObject) envelope.getResponse();
                SoapObject ns ;
                // Only children that are SoapObjects are read as rows; any other property of the
                // reply is skipped.
                for(int i=0; i<soap.getPropertyCount(); i++) {
                    Object property = soap.getProperty(i);
                    if (property instanceof SoapObject) {
                        ns = (SoapObject) property;
                        // Sayi and Refno are parsed without the anyType{} check. A missing or
                        // non-numeric value throws here, the catch below ends the loop, and the
                        // rows shown before this load stay. sayi is overwritten per row and ends
                        // with the last row's value.
                        sayi = Integer.parseInt(ns.getProperty("Sayi").toString());
                        sd = new KullanilanMalzemeModel();
                        sd.setRefno(Integer.parseInt(ns.getProperty("Refno").toString()));
                        sd.setStokkod(ns.getProperty("Stokkod").toString());
                        // Every later field follows one pattern: ksoap renders an empty element as
                        // the text anyType{}, and that text is replaced by a default. An empty
                        // name stays empty, Miktar becomes 0 and Birim becomes ADET.
                        if (ns.getProperty("Stokadi").toString().equals("anyType{}"))
                            sd.setStokadi("");
                        else
                            sd.setStokadi(ns.getProperty("Stokadi").toString());
                        if (ns.getProperty("Miktar").toString().equals("anyType{}"))
                            sd.setCounter("0");
                        else
                            sd.setCounter(ns.getProperty("Miktar").toString());
                        if (ns.getProperty("Birim").toString().equals("anyType{}"))
                            sd.setBirim("ADET");
                        else
                            sd.setBirim(ns.getProperty("Birim").toString());
                        if (ns.getProperty("Fiyat").toString().equals("anyType{}"))
                            sd.setSatfiyat("0");
                        else
                            sd.setSatfiyat(ns.getProperty("Fiyat").toString());
                        if (ns.getProperty("Tutar").toString().equals("anyType{}"))
                            sd.setTutar("0");
                        else
                            sd.setTutar(ns.getProperty("Tutar").toString());
                        // An empty Dovkod is stored as L.
                        if (ns.getProperty("Dovkod").toString().equals("anyType{}"))
                            sd.setSatpcns("L");
                        else
                            sd.setSatpcns(ns.getProperty("Dovkod").toString());
                        // The rate also falls back to 1 when it equals 0. Only the exact text 0
                        // matches, so a value like 0.00 is kept as sent.
                        if (ns.getProperty("Dovkur").toString().equals("anyType{}") || ns.getProperty("Dovkur").toString().equals("0"))
                            sd.setKur("1");
                        else
                            sd.setKur(ns.getProperty("Dovkur").toString());
                        if (ns.getProperty("Tutartl").toString().equals("anyType{}"))
                            sd.setTutartl("0");
                        else
                            sd.setTutartl(ns.getProperty("Tutartl").toString());
                        // An empty Kdv defaults to 18, and the next field, Depokod, defaults to
                        // DEPO.
                        if (ns.getProperty("Kdv").toString().equals("anyType{}"))
                            sd.setKdv("18");
                        else
                            sd.setKdv(ns.getProperty("Kdv").toString());
                        if (ns.getProperty("Depokod").toString().equals("anyType{}"))
                            sd.setDepokod("DEPO");
                        else
                            sd.setDepokod(ns.getProperty("Depokod").toString());
                        if (ns.getProperty("Iskonto").toString().equals("anyType{}"))
                            sd.setIskonto("0");
                        else
                            sd.setIskonto(ns.getProperty("Iskonto").toString());
                        if (ns.getProperty("Iskonto2").toString().equals("anyType{}"))
                            sd.setIskonto2("0");
                        else
                            sd.setIskonto2(ns.getProperty("Iskonto2").toString());
                        if (ns.getProperty("Iskonto3").toString().equals("anyType{}"))
                            sd.setIskonto3("0");
                        else
                            sd.setIskonto3(ns.getProperty("Iskonto3").toString());
                        // Only Nettutar has its commas turned into dots; for example, 12,50
                        // becomes 12.50. Every other numeric field keeps the server's text.
                        if (ns.getProperty("Nettutar").toString().equals("anyType{}"))
                            sd.setNettutar("0");
                        else
                            sd.setNettutar(ns.getProperty("Nettutar").toString().replace(",", "."));
                        if (ns.getProperty("Ozelkod").toString().equals("anyType{}"))
                            sd.setOzelkod("");
                        else
                            sd.setOzelkod(ns.getProperty("Ozelkod").toString());
                        // A fresh model is created for each row before it is filled, so each list
                        // entry is its own object.
                        ik.add(sd);
                    }
                }
            } catch (Exception e) {
                Log.d("STOKHAR_ARZ_LISE_HATA", e.toString());
                hata = true;
                return null;
            }
            kullanilan_malzemeler = ik;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // On failure the dialog is dismissed and the method returns early, so the adapter,
            // loadingMore and the listeners stay as the last successful load left them.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before setAdapter, which puts the list back at its top, and
            // restored afterwards so the user stays near where the load started. Example: with 50
            // rows and row 49 visible, a scroll load brings back 100 rows and the list is set to
            // start at row 49.
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new KullanilanMalzemeAdapter(AcikServislerimKullanilanMalzemeListesi.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(lastVisiblePosition, 0);
            pd.dismiss();
            // A reply shorter than son means the server has no more rows. For example, son 100
            // with 73 rows sets loadingMore. Only a pull-to-refresh sets it back to false, so until
            // then, scrolling to the bottom starts no further load.
            if(son > kullanilan_malzemeler.size())
                loadingMore = true;
            // Listeners are attached only when rows came back, and they are created anew on every
            // load. They read the fields refno, afis and lisans, not values captured at this
            // point.
            if (kullanilan_malzemeler.size() > 0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapter, View view, int i, long l) {
                        // getItemAtPosition returns the model held by the adapter. Its Refno is
                        // stored in the shared field that the delete request below reads.
                        final KullanilanMalzemeModel kmm = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
                        refno = kmm.getRefno();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AcikServislerimKullanilanMalzemeListesi.this);
                        // setCancelable(false) means the dialog closes only through one of its two
                        // buttons.
                        builder.setMessage(getString(R.string.kullanilanmalzsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    // Sends refno and lisans to KullanilanMalzemeSil. The delete
                                    // counts as done only when the first property of the reply
                                    // body is exactly Stok Silindi; Sonucal then reloads with the
                                    // current son, so the row count and scroll position are kept.
                                    // Any other reply text, or any exception, shows the generic
                                    // error snackbar and leaves the list as it is.
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            new MarshalBase64();
                                            new MarshalDouble();
                                            String SOAP_ACTION = "http://service.crmprogrami.com/" + "KullanilanMalzemeSil";
                                            final String SERVICE_URL = NAMESPACE + "mservice.asmx";
                                            SoapObject request = new SoapObject("http://service.crmprogrami.com/", "KullanilanMalzemeSil");
                                            request.addProperty("refno", refno);
                                            request.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            envelope.dotNet = true;
                                            // These marshals are registered on the delete envelope
                                            // only; the list request registers none.
                                            new MarshalDate().register(envelope);
                                            new MarshalDouble().register(envelope);
                                            envelope.setOutputSoapObject(request);
                                            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
                                            ht.call(SOAP_ACTION, envelope);
                                            ht.debug = true;
                                            SoapObject sonuc = (SoapObject) envelope.bodyIn;
                                            if (sonuc.getProperty(0).toString().equals("Stok Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.kullanilanmalzsilindi), Snackbar.LENGTH_SHORT).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling only closes the dialog. refno keeps this
                                        // row's value until the next tap or long press.
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        // Returning true consumes the long press, so the item click listener does
                        // not also fire for it.
                        return true;
                    }
                });
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Opens the update screen for the tapped row, then finishes this activity.
                        // Every field of the model goes along as a string extra, with refno as an
                        // int and the lisans value added. Each field was set while parsing, with
                        // empty ones already given defaults. Any exception is printed, and the
                        // screen change does not happen.
                        KullanilanMalzemeModel kmm = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(AcikServislerimKullanilanMalzemeListesi.this, R.anim.fade_out));
                            Intent i2 = new Intent(AcikServislerimKullanilanMalzemeListesi.this, Acikservislerimkullanilanmalzemeguncelle.class);
                            refno = kmm.getRefno();
                            i2.putExtra("afis", afis.toString());
                            i2.putExtra("refno", refno);
                            i2.putExtra("stokkodu", kmm.getStokkod().toString());
                            i2.putExtra("stokadi", kmm.getStokadi().toString());
                            i2.putExtra("stokmiktar", kmm.getCounter().toString());
                            i2.putExtra("birim", kmm.getBirim().toString());
                            i2.putExtra("fiyat", kmm.getSatfiyat().toString());
                            i2.putExtra("tutar", kmm.getTutar().toString());
                            i2.putExtra("dovkod", kmm.getSatpcns().toString());
                            i2.putExtra("dovkur", kmm.getKur().toString());
                            i2.putExtra("tutartl", kmm.getTutartl().toString());
                            i2.putExtra("kdv", kmm.getKdv().toString());
                            i2.putExtra("depokod", kmm.getDepokod().toString());
                            i2.putExtra("ozelkod", kmm.getOzelkod().toString());
                            i2.putExtra("iskonto1", kmm.getIskonto().toString());
                            i2.putExtra("iskonto2", kmm.getIskonto2().toString());
                            i2.putExtra("iskonto3", kmm.getIskonto3().toString());
                            i2.putExtra("nettutar", kmm.getNettutar().toString());
                            i2.putExtra("lisans", lisans);
                            startActivity(i2);
                            finish();
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // lastItem ends up as the adapter's row count; the initial 1 is
                        // overwritten before it is used.
                        int lastItem = 1;
                        lastItem = lv1.getCount();
                        // The check runs in the idle scroll state, once the list stops, not on
                        // every scroll frame.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The bottom is reached when the last visible position is the final
                            // index, count - 1. Example: with 50 rows, position 49 visible, no
                            // dialog showing and loadingMore false, ilk rises to 51, son to 100,
                            // and Sonucal starts.
                            if(!pd.isShowing() && lv1.getLastVisiblePosition() >= lastItem - 1) {
                                if (!loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int current_page = firstVisibleItem + visibleItemCount;
                        if (current_page == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Pull-to-refresh load with the same request, parsing and listeners as Sonucal. It differs in
     * two ways: errors are printed with printStackTrace instead of being logged, and the list
     * jumps to its first row. Deletes and scroll loads started from the listeners it attaches
     * still go through Sonucal.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pd just as Sonucal does, so the scroll check sees this dialog
            // while the refresh runs.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // As in Sonucal, the new list is published only after the whole reply has parsed. A
            // missing or non-numeric Sayi or Refno throws and keeps the old list on screen.
            ArrayList<KullanilanMalzemeModel> ik = new ArrayList<KullanilanMalzemeModel>();
            KullanilanMalzemeModel sd;
            sd = new KullanilanMalzemeModel();
            String SOAP_ACTION = "http://service.crmprogrami.com/"+"KullanilanMalzemeListele";
            String SERVICE_URL = NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject("http://service.crmprogrami.com/","KullanilanMalzemeListele");
            // son is not reset here, so a refresh after scrolling asks for as many rows as the
            // last scroll load did; for example, 150 after two scroll loads.
            request.addProperty("son", son);
            request.addProperty("afis", afis);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
            try {
                ht.call(SOAP_ACTION, envelope);
                SoapObject soap = (SoapObject) envelope.getResponse();
                SoapObject ns ;
                for(int i=0; i<soap.getPropertyCount(); i++) {
                    Object property = soap.getProperty(i);
                    if (property instanceof SoapObject) {
                        ns = (SoapObject) property;
                        sayi = Integer.parseInt(ns.getProperty("Sayi").toString());
                        sd = new KullanilanMalzemeModel();
                        sd.setRefno(Integer.parseInt(ns.getProperty("Refno").toString()));
                        sd.setStokkod(ns.getProperty("Stokkod").toString());
                        if (ns.getProperty("Stokadi").toString().equals("anyType{}"))
                            sd.setStokadi("");
                        else
                            sd.setStokadi(ns.getProperty("Stokadi").toString());
                        if (ns.getProperty("Miktar").toString().equals("anyType{}"))
                            sd.setCounter("0");
                        else
                            sd.setCounter(ns.getProperty("Miktar").toString());
                        if (ns.getProperty("Birim").toString().equals("anyType{}"))
                            sd.setBirim("ADET");
                        else
                            sd.setBirim(ns.getProperty("Birim").toString());
                        if (ns.getProperty("Fiyat").toString().equals("anyType{}"))
                            sd.setSatfiyat("0");
                        else
                            sd.setSatfiyat(ns.getProperty("Fiyat").toString());
                        if (ns.getProperty("Tutar").toString().equals("anyType{}"))
                            sd.setTutar("0");
                        else
                            sd.setTutar(ns.getProperty("Tutar").toString());
                        if (ns.getProperty("Dovkod").toString().equals("anyType{}"))
                            sd.setSatpcns("L");
                        else
                            sd.setSatpcns(ns.getProperty("Dovkod").toString());
                        if (ns.getProperty("Dovkur").toString().equals("anyType{}") || ns.getProperty("Dovkur").toString().equals("0"))
                            sd.setKur("1");
                        else
                            sd.setKur(ns.getProperty("Dovkur").toString());
                        if (ns.getProperty("Tutartl").toString().equals("anyType{}"))
                            sd.setTutartl("0");
                        else
                            sd.setTutartl(ns.getProperty("Tutartl").toString());
                        if (ns.getProperty("Kdv").toString().equals("anyType{}"))
                            sd.setKdv("18");
                        else
                            sd.setKdv(ns.getProperty("Kdv").toString());
                        if (ns.getProperty("Depokod").toString().equals("anyType{}"))
                            sd.setDepokod("DEPO");
                        else
                            sd.setDepokod(ns.getProperty("Depokod").toString());
                        if (ns.getProperty("Iskonto").toString().equals("anyType{}"))
                            sd.setIskonto("0");
                        else
                            sd.setIskonto(ns.getProperty("Iskonto").toString());
                        if (ns.getProperty("Iskonto2").toString().equals("anyType{}"))
                            sd.setIskonto2("0");
                        else
                            sd.setIskonto2(ns.getProperty("Iskonto2").toString());
                        if (ns.getProperty("Iskonto3").toString().equals("anyType{}"))
                            sd.setIskonto3("0");
                        else
                            sd.setIskonto3(ns.getProperty("Iskonto3").toString());
                        if (ns.getProperty("Nettutar").toString().equals("anyType{}"))
                            sd.setNettutar("0");
                        else
                            sd.setNettutar(ns.getProperty("Nettutar").toString().replace(",", "."));
                        if (ns.getProperty("Ozelkod").toString().equals("anyType{}"))
                            sd.setOzelkod("");
                        else
                            sd.setOzelkod(ns.getProperty("Ozelkod").toString());
                        ik.add(sd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            kullanilan_malzemeler = ik;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new KullanilanMalzemeAdapter(AcikServislerimKullanilanMalzemeListesi.this, kullanilan_malzemeler));
            // Scrolls to the first row, unlike Sonucal, which restores the previous last visible
            // position.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // The same short-reply rule applies. For example, son 150 with 120 rows sets
            // loadingMore again, right after the swipe handler cleared it.
            if(son > kullanilan_malzemeler.size())
                loadingMore = true;
            if (kullanilan_malzemeler.size() > 0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapter, View view, int i, long l) {
                        final KullanilanMalzemeModel kmm = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
                        // Stores the long-pressed row's Refno in the shared field read by the
                        // delete request below.
                        refno = kmm.getRefno();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AcikServislerimKullanilanMalzemeListesi.this);
                        builder.setMessage(getString(R.string.kullanilanmalzsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            new MarshalBase64();
                                            new MarshalDouble();
                                            String SOAP_ACTION = "http://service.crmprogrami.com/" + "KullanilanMalzemeSil";
                                            final String SERVICE_URL = NAMESPACE + "mservice.asmx";
                                            SoapObject request = new SoapObject("http://service.crmprogrami.com/", "KullanilanMalzemeSil");
                                            request.addProperty("refno", refno);
                                            request.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            envelope.dotNet = true;
                                            new MarshalDate().register(envelope);
                                            new MarshalDouble().register(envelope);
                                            envelope.setOutputSoapObject(request);
                                            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
                                            ht.call(SOAP_ACTION, envelope);
                                            ht.debug = true;
                                            SoapObject sonuc = (SoapObject) envelope.bodyIn;
                                            // The same exact-text check on the first reply
                                            // property as in Sonucal. A successful delete reloads
                                            // through Sonucal, so the scroll position is kept
                                            // rather than reset.
                                            if (sonuc.getProperty(0).toString().equals("Stok Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.kullanilanmalzsilindi), Snackbar.LENGTH_SHORT).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        return true;
                    }
                });
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same screen change as in Sonucal: every model field goes to the update
                        // screen as an extra, and then this activity finishes.
                        KullanilanMalzemeModel kmm = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(AcikServislerimKullanilanMalzemeListesi.this, R.anim.fade_out));
                            Intent i2 = new Intent(AcikServislerimKullanilanMalzemeListesi.this, Acikservislerimkullanilanmalzemeguncelle.class);
                            refno = kmm.getRefno();
                            i2.putExtra("afis", afis.toString());
                            i2.putExtra("refno", refno);
                            i2.putExtra("stokkodu", kmm.getStokkod().toString());
                            i2.putExtra("stokadi", kmm.getStokadi().toString());
                            i2.putExtra("stokmiktar", kmm.getCounter().toString());
                            i2.putExtra("birim", kmm.getBirim().toString());
                            i2.putExtra("fiyat", kmm.getSatfiyat().toString());
                            i2.putExtra("tutar", kmm.getTutar().toString());
                            i2.putExtra("dovkod", kmm.getSatpcns().toString());
                            i2.putExtra("dovkur", kmm.getKur().toString());
                            i2.putExtra("tutartl", kmm.getTutartl().toString());
                            i2.putExtra("kdv", kmm.getKdv().toString());
                            i2.putExtra("depokod", kmm.getDepokod().toString());
                            i2.putExtra("ozelkod", kmm.getOzelkod().toString());
                            i2.putExtra("iskonto1", kmm.getIskonto().toString());
                            i2.putExtra("iskonto2", kmm.getIskonto2().toString());
                            i2.putExtra("iskonto3", kmm.getIskonto3().toString());
                            i2.putExtra("nettutar", kmm.getNettutar().toString());
                            i2.putExtra("lisans", lisans);
                            startActivity(i2);
                            finish();
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int lastItem = 1;
                        lastItem = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Same bottom check as in Sonucal. The shared pd keeps a scroll load
                            // from starting while the refresh dialog is still up.
                            if(!pd.isShowing() && lv1.getLastVisiblePosition() >= lastItem - 1) {
                                if (!loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int current_page = firstVisibleItem + visibleItemCount;
                        if (current_page == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismisses the last progress dialog if it is still showing when the activity is destroyed. pd
     * is non-null once any load has begun, and onCreate begins one.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
