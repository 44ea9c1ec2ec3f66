/*
 * Shows the user's open offers in a list loaded from a SOAP web service, with pull-to-refresh and
 * scroll-driven paging. onCreate reads the user, license and service address from default shared
 * preferences, then starts Sonucal. A swipe starts Yenile instead. Both tasks send the same
 * AcikTekliflerimListesi request with the current son value and turn each SoapObject row into a
 * FirmaServisleriDetayAlanlari. On success they swap the whole list into image_details and rebuild
 * the adapter. They share pd, son and loadingMore: scrolling to the bottom raises son by 50 and
 * reruns Sonucal, so each page reloads every row up to the new bound.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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

public class Aciktekliflerimlistesi extends AnaMenu {

    String selectquery, activityadi;
    /**
     * Filled from shared preferences in onCreate. kullaniciadi, lisans and KNO are sent as
     * hazirlayan, firmakodu and kno, and NAMESPACE is the base address that mservice.asmx is
     * appended to.
     */
    String sisno, kodu, gonderilenfirma, gonderilenkodu, gonderilensemt, gonderilensehir, userName, password, url, kullaniciadi, NAMESPACE, driver, lisans, KNO;
    SharedPreferences preferences;
    private Context context;
    /**
     * A single progress dialog field serves both tasks. Each task creates a new dialog in
     * onPreExecute, and the scroll listeners read it so that no page load starts while one is
     * showing.
     */
    private ProgressDialog pd;

    SharedPreferences.Editor editor;

    CoordinatorLayout coordinatorLayout;
    ListView lv1;
    ImageButton menuyedon;
    /**
     * Becomes true once a reply returns fewer rows than son asked for, which stops scroll paging.
     * Only a swipe refresh sets it back to false.
     */
    Boolean loadingMore = false;

    /**
     * son is the row count asked of the service. It starts at 50 and grows by 50 per page, and ilk
     * grows alongside it. sayi takes each row's Sayi value in turn.
     */
    int sayi = 0, ilk = 1, son = 50;

    /**
     * Rows behind the list. It is null until the first successful reply, and after that it is
     * replaced whole rather than appended to.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;

    ArrayList<String> satir = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);

        context = this;


        // Missing keys fall back to empty strings, so requests still go out with blank values.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        kullaniciadi = preferences.getString("kullaniciadi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.aciktekliflerim));

        lv1 = (ListView) findViewById(R.id.musterilistesi);


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        yenile.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the flag lets scroll paging resume after a refresh. son is not
                        // reset, so the refresh asks for as many rows as are loaded now, e.g. 150
                        // after two extra pages.
                        loadingMore = false;
                        new Aciktekliflerimlistesi.Yenile().execute();
                        // The swipe spinner stops at once, and the task's progress dialog shows
                        // the wait instead.
                        yenile.setRefreshing(false);
                    }
                }
        );

        // Initial load with son = 50. Sonucal keeps the scroll position, which is still at the top
        // here.
        new Aciktekliflerimlistesi.Sonucal().execute();

    }

    @Override
    public void onBackPressed() {
        // Back always opens VerilenTekliflerMenu and closes this screen, whatever screen opened
        // this one.
        startActivity(new Intent(Aciktekliflerimlistesi.this, VerilenTekliflerMenu.class));
        finish();
    }

    /**
     * Full reload that ends scrolled to the top. Apart from that, its request, parsing and list
     * handling match Sonucal.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute. Each run uses a new task instance, so
         * it starts false.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Not cancelable, so the user cannot close it while the call runs, and the scroll
            // check on pd keeps a second load from starting.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<>();
            FirmaServisleriDetayAlanlari MapCont = new FirmaServisleriDetayAlanlari();
            // The SOAP action is the service namespace followed by the method name, the form an
            // ASMX service matches on.
            String SOAP_ACTION = "http://ws.example/" + "AcikTekliflerimListesi";

            // The "NAMESPACE" preference holds the service base address. If it is empty, the URL
            // is relative, the call fails and an error is shown.
            String url = NAMESPACE + "mservice.asmx";

            SoapObject Mstedbilgileri = new SoapObject("http://ws.example/", "AcikTekliflerimListesi");
            Mstedbilgileri.addProperty("hazirlayan", kullaniciadi);
            // son is only an upper bound on rows. The list is not fetched in slices; it is fetched
            // again with a larger bound.
            Mstedbilgileri.addProperty("son", son);
            Mstedbilgileri.addProperty("firmakodu", lisans);
            Mstedbilgileri.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // These ksoap2 flags shape the envelope for a .NET service: parameters carry the
            // method's namespace, and no xsi:type attributes are written.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Mstedbilgileri);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);

            // Make the soap call.
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // If the reply is a primitive rather than an object, this cast throws and the
                // catch below sets hata.
                SoapObject response = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object ad = response.getProperty(i);
                    SoapObject coklu = null;
                    // Only complex child elements become rows; any primitive children are skipped.
                    if (ad instanceof SoapObject) {
                        coklu = (SoapObject) ad;
                        // A non-numeric "Sayi" throws here. That ends the loop and the reply is
                        // discarded.
                        sayi = Integer.parseInt(coklu.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari MapContliste = new FirmaServisleriDetayAlanlari();

                        MapContliste.setResim(ContextCompat.getDrawable(context, R.drawable.aciktekliflerim));
                        MapContliste.setAfis(coklu.getProperty("Fisno").toString());
                        MapContliste.setKodu(coklu.getProperty("Kodu").toString());
                        // ksoap2 renders an empty element as anyType{}, so that text is treated as
                        // a blank field.
                        if (coklu.getProperty("Firma").toString().equals("anyType{}")) {
                            MapContliste.setFirma("");
                        } else {
                            MapContliste.setFirma(coklu.getProperty("Firma").toString());
                        }
                        // With no preparer only the date line is shown. Otherwise the date and
                        // preparer are joined with " - ", each behind its localized label.
                        if (coklu.getProperty("Hazirlayan").toString().equals("anyType{}")) {
                            MapContliste.setAdres(getString(R.string.tarih) + " :" + coklu.getProperty("Tarih").toString());
                        } else {
                            MapContliste.setAdres(getString(R.string.tarih) + " :" + coklu.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + coklu.getProperty("Hazirlayan").toString());
                        }
                        if (coklu.getProperty("Teklifkonu").toString().equals("anyType{}")) {
                            MapContliste.setTelefon("");
                        } else {
                            MapContliste.setTelefon(getString(R.string.teklifkonusu) + " :" + coklu.getProperty("Teklifkonu").toString());
                        }

                        image_details.add(MapContliste);

                    }
                }
            } catch (Exception exception) {
                // Any failure (network, cast, missing property) is logged and shown to the user.
                // The list already on screen is left as it was.
                Log.d("HATA", exception.toString());
                hata = true;
            }

            if (!hata) {
                // Written on the background thread, but read only in onPostExecute, which runs
                // after doInBackground returns.
                Aciktekliflerimlistesi.this.image_details = image_details;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new FirmaServisleriAdapter(Aciktekliflerimlistesi.this, image_details));
            // Jumps back to the first row, while Sonucal restores the previous position.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();

            // Fewer rows than requested means the service has no more. For example, son = 50 with
            // 37 rows sets loadingMore, while exactly 50 rows leaves paging on.
            if(son > image_details.size()) {
                loadingMore = true;
            }

            if(image_details.size()>0){
                // The listeners are set again after every successful load, replacing the ones from
                // the previous run.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        FirmaServisleriDetayAlanlari vo = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {
                            Animation animation1 = AnimationUtils.loadAnimation(Aciktekliflerimlistesi.this, R.anim.fade_out);
                            view.startAnimation(animation1);
                            Intent senin = new Intent(Aciktekliflerimlistesi.this, Aciktekliflerimdetayi.class);
                            // Passes the row's Fisno as the fisno extra, then finishes this screen
                            // so it is not left behind the detail screen.
                            senin.putExtra("fisno", vo.getAfis().toString());
                            startActivity(senin);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount() - 1;
                        // Loads the next page only when scrolling stops with the last row visible,
                        // no dialog showing and the end not yet reached. From son = 50 this asks
                        // for 100 rows, and the new list replaces the old one.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pd.isShowing() && lv1.getLastVisiblePosition() >= count && !loadingMore) {
                            ilk = ilk + 50;
                            son = son + 50;
                            new Aciktekliflerimlistesi.Sonucal().execute();
                        }


                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {

                        }

                    }
                });
            }else {
                // A successful but empty reply shows the no-records message. The adapter was still
                // replaced, so the list is now empty.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Initial and next-page load. It sends the same request and parses it like Yenile, but puts
     * the user back at their place in the list.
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

            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<>();
            FirmaServisleriDetayAlanlari MapCont = new FirmaServisleriDetayAlanlari();
            String SOAP_ACTION = "http://ws.example/" + "AcikTekliflerimListesi";

            String url = NAMESPACE + "mservice.asmx";

            SoapObject Mstedbilgileri = new SoapObject("http://ws.example/", "AcikTekliflerimListesi");
            Mstedbilgileri.addProperty("hazirlayan", kullaniciadi);
            Mstedbilgileri.addProperty("son", son);
            Mstedbilgileri.addProperty("firmakodu", lisans);
            Mstedbilgileri.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Mstedbilgileri);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);

            // Make the soap call.
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object ad = response.getProperty(i);
                    SoapObject coklu = null;
                    if (ad instanceof SoapObject) {
                        coklu = (SoapObject) ad;
                        sayi = Integer.parseInt(coklu.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari MapContliste = new FirmaServisleriDetayAlanlari();

                        MapContliste.setResim(ContextCompat.getDrawable(context, R.drawable.aciktekliflerim));
                        MapContliste.setAfis(coklu.getProperty("Fisno").toString());
                        MapContliste.setKodu(coklu.getProperty("Kodu").toString());
                        if (coklu.getProperty("Firma").toString().equals("anyType{}")) {
                            MapContliste.setFirma("");
                        } else {
                            MapContliste.setFirma(coklu.getProperty("Firma").toString());
                        }
                        if (coklu.getProperty("Hazirlayan").toString().equals("anyType{}")) {
                            MapContliste.setAdres(getString(R.string.tarih) + " :" + coklu.getProperty("Tarih").toString());
                        } else {
                            MapContliste.setAdres(getString(R.string.tarih) + " :" + coklu.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + coklu.getProperty("Hazirlayan").toString());
                        }
                        if (coklu.getProperty("Teklifkonu").toString().equals("anyType{}")) {
                            MapContliste.setTelefon("");
                        } else {
                            MapContliste.setTelefon(getString(R.string.teklifkonusu) + " :" + coklu.getProperty("Teklifkonu").toString());
                        }

                        image_details.add(MapContliste);

                    }
                }
            } catch (Exception exception) {
                Log.d("HATA", exception.toString());
                hata = true;
            }

            if (!hata) {
                Aciktekliflerimlistesi.this.image_details = image_details;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Read before setAdapter resets the list and used afterwards to restore the place. If
            // row 49 was last visible when paging from 50 to 100 rows, row 49 is placed at the
            // top.
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new FirmaServisleriAdapter(Aciktekliflerimlistesi.this, image_details));
            lv1.setSelectionFromTop(lastVisiblePosition, 0);

            pd.dismiss();

            // The same end-of-data rule as in Yenile: a short reply turns scroll paging off until
            // the next swipe refresh.
            if(son > image_details.size()) {
                loadingMore = true;
            }

            if(image_details.size()>0){
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        FirmaServisleriDetayAlanlari vo = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);

                        try {
                            Animation animation1 = AnimationUtils.loadAnimation(Aciktekliflerimlistesi.this, R.anim.fade_out);
                            view.startAnimation(animation1);
                            Intent senin = new Intent(Aciktekliflerimlistesi.this, Aciktekliflerimdetayi.class);
                            senin.putExtra("fisno", vo.getAfis().toString());
                            startActivity(senin);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount() - 1;
                        // The same paging rule as Yenile's listener, so a page load can follow
                        // either task.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pd.isShowing() && lv1.getLastVisiblePosition() >= count && !loadingMore) {
                            ilk = ilk + 50;
                            son = son + 50;
                            new Aciktekliflerimlistesi.Sonucal().execute();
                        }


                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {

                        }

                    }
                });
            }else {
                // An empty result is reported as "no records"; a failed call returned above.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the screen goes away, e.g. after finish() from an
        // item click or back press, so it is not left attached to a destroyed activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
