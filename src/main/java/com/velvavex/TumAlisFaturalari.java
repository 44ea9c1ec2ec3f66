/*
 * Shows a paged list of purchase invoices fetched from a SOAP web service and opens the detail
 * screen for a tapped row. On creation Sonucal asks the service for the first son rows. Scrolling
 * to the bottom, while more rows may still exist, raises son by 50 and runs Sonucal again, and a
 * pull-to-refresh runs Yenile with the current son. Both tasks build the same request in the
 * background and turn each returned element into a FaturaDetayAlanlari with formatted labels. They
 * then replace the list adapter on the UI thread and reattach the click and scroll listeners,
 * sharing the pd dialog, the son and loadingMore paging state and the image_details list.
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

public class TumAlisFaturalari extends AnaMenu {
    ImageButton menuyedon;
    ListView lv1;
    private Context context;
    private ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Becomes true once a response holds fewer rows than son asked for, which stops the scroll
     * listener from asking for more; a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * son is the row count sent to the service and starts at 50; each bottom-of-list fetch adds 50
     * to both son and ilk, so the second request asks for 100 rows. sayi takes the Sayi value of
     * each parsed row, so after a load it holds the last row's value.
     */
    int sayi = 0, ilk = 1, son = 50;
    /**
     * Holds the rows of the last successful load; it is assigned on a background thread at the end
     * of doInBackground, read in onPostExecute, and stays null until a first load succeeds.
     */
    ArrayList<FaturaDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    String url, NAMESPACE, KNO, activityadi, gonderilenfirma, gonderilenkodu, gonderilensehir, gonderilensemt,
            kullaniciadi, sisno, kodu, pkodu, selectquery, userName, password, driver, lisans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;

        // NAMESPACE becomes the base of the service URL, lisans is sent as firmakodu and passed to
        // the detail screen, and the kullaniciadi preference is sent as pkodu; missing preferences
        // become empty strings.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        pkodu = preferences.getString("kullaniciadi", "");
        setTitle(getString(R.string.fatura_alis));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing this before Yenile lets the scroll listener fetch more again,
                        // even after an earlier short response had stopped it.
                        loadingMore = false;
                        new Yenile().execute(new Void[0]);
                        // The swipe spinner is hidden at once because Yenile shows its own
                        // blocking progress dialog instead.
                        yenile.setRefreshing(false);
                    }
                }
        );

        // The first load runs with son at 50, so up to 50 invoices are asked for.
        new Sonucal().execute(new Void[0]);

    }

    @Override
    public void onBackPressed() {
        // Back opens the invoices menu screen and finishes this one, instead of returning through
        // the back stack.
        Intent intent = new Intent(TumAlisFaturalari.this, Faturalar_Menu.class);
        startActivity(intent);
        finish();
    }


    /**
     * Reloads for pull-to-refresh with the current son, so a list paged out to 150 rows is fetched
     * again at 150; unlike Sonucal it scrolls back to the top afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        private boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog goes into the shared pd field: the scroll listener checks it so that no
            // fetch starts while one runs, and onDestroy dismisses it. It cannot be cancelled, so
            // the user waits until onPostExecute closes it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The rows go into a local list that is copied to the activity field only after every
            // row has parsed, so a failure part-way leaves the field as it was.
            ArrayList<FaturaDetayAlanlari> image_details = new ArrayList<FaturaDetayAlanlari>();
            FaturaDetayAlanlari faturaDetayAlanlari2 = new FaturaDetayAlanlari();
            String SOAP_ACTION = "http://ws.vendor.example/" + "FaturaListesi";
            String METHOD_NAME = "FaturaListesi";

            String wsdlurl;
            // The endpoint is the stored NAMESPACE value with mservice.asmx appended directly, so
            // the preference must already end where the file name belongs.
            wsdlurl = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://ws.vendor.example/", METHOD_NAME);
            // The code treats son as the total number of rows wanted, not a page size: the adapter
            // is replaced with just this response, and loadingMore compares son with its size.
            request.addProperty("son", son);
            request.addProperty("pkodu", pkodu);
            // This screen always sends the fixed invoice type Alış.
            request.addProperty("fisturu", "Alış");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form .NET ASMX services expect, and
            // implicitTypes leaves out the xsi:type attributes on the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE HTT = new HttpTransportSE(wsdlurl);
            try {
                HTT.call(SOAP_ACTION, envelope);
                SoapObject response2 = (SoapObject) envelope.getResponse();
                // Each child element is one invoice; properties that are not a SoapObject are
                // skipped.
                for (int i = 0; i < response2.getPropertyCount(); i++) {
                    Object property1 = response2.getProperty(i);
                    if (property1 instanceof SoapObject) {

                        SoapObject child = (SoapObject) property1;
                        // A missing or non-numeric Sayi throws here, and the catch below then
                        // fails the whole load.
                        sayi = Integer.parseInt(child.getProperty("Sayi").toString());
                        FaturaDetayAlanlari faturaDetayAlanlari = new FaturaDetayAlanlari();
                        faturaDetayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.alisfaturasi));
                        faturaDetayAlanlari.setFisno(child.getProperty("Fisno").toString());
                        faturaDetayAlanlari.setKodu(child.getProperty("Kodu").toString());
                        // anyType{} is what an empty element reads as through toString, so each
                        // such check maps an empty field to a default: an empty company, no
                        // representative part, an empty note, 0 for amounts and L for currency.
                        if (child.getProperty("Firma").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setFirma("");
                        else
                            faturaDetayAlanlari.setFirma(child.getProperty("Firma").toString());
                        // Tarih is not checked, so an empty date would show as anyType{} after the
                        // label.
                        if (child.getProperty("Pkodu").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setTarihmustems(getString(R.string.tarih) + " :" + child.getProperty("Tarih").toString());
                        else
                            faturaDetayAlanlari.setTarihmustems(getString(R.string.tarih) + " :" + child.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + child.getProperty("Pkodu").toString());

                        if (child.getProperty("Aciklama").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setAciklama("");
                        else
                            faturaDetayAlanlari.setAciklama(getString(R.string.aciklama) + " :" + child.getProperty("Aciklama").toString());
                        // Amounts may arrive with a decimal comma, which is turned into a dot
                        // before parsing; %.2f then formats in the device locale, so 1234,5
                        // becomes 1234.50, or 1234,50 where the locale uses commas. A value such
                        // as 1.234,5 becomes 1.234.5 and fails to parse.
                        if (child.getProperty("Toptutar").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setToptutar(getString(R.string.top) + " :0");
                        else
                            faturaDetayAlanlari.setToptutar(getString(R.string.top) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Toptutar").toString().replace(",", "."))));

                        if (child.getProperty("Isktutar").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setIsktutar(getString(R.string.isk) + " :0");
                        else
                            faturaDetayAlanlari.setIsktutar(getString((R.string.isk)) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Isktutar").toString().replace(",","."))));

                        if (child.getProperty("Aratutar").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setAratutar(getString(R.string.aratut) + " :0");
                        else
                            faturaDetayAlanlari.setAratutar(getString(R.string.aratut) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Aratutar").toString().replace(",","."))));

                        // An empty currency code is stored as L.
                        if (child.getProperty("Dovkod").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setDovkod("L");
                        else
                            faturaDetayAlanlari.setDovkod(child.getProperty("Dovkod").toString());

                        if (child.getProperty("Kdvtop").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setKdvtop(getString(R.string.kdv) + " :0");
                        else
                            faturaDetayAlanlari.setKdvtop(getString(R.string.kdv) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Kdvtop").toString().replace(",", "."))));

                        if (child.getProperty("Gentop").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setGentop(getString(R.string.gentop) + " :0");
                        else
                            faturaDetayAlanlari.setGentop(getString(R.string.gentop) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Gentop").toString().replace(",", "."))));

                        image_details.add(faturaDetayAlanlari);
                    }
                }
            } catch (Exception ex) {
                // Any failure ends parsing, including one malformed number in a single row. The
                // rows already on screen are kept and the error is shown instead.
                ex.printStackTrace();
                hata = true;
                return null;
            }

            // Reached only when the whole response parsed without an exception.
            TumAlisFaturalari.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // On failure the old adapter and listeners stay as they were; only the dialog is
            // closed and an error message shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The new adapter holds only this response, which is why son counts all rows rather
            // than one page.
            lv1.setAdapter(new FaturaAdapter(TumAlisFaturalari.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // Fewer rows than asked for marks the end of the data: with son 100 and 73 rows
            // returned, loadingMore becomes true and no further request is made until a refresh.
            // Exactly 100 rows keeps it false, so one more request is made even if no rows remain.
            if (son > image_details.size())
                loadingMore = true;

            // Listeners are attached again after each non-empty load; an empty result keeps
            // whatever listeners an earlier load set and only shows the no-records message.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        FaturaDetayAlanlari row;
                        // The adapter item at the tapped position is cast to FaturaDetayAlanlari.
                        row = (FaturaDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(TumAlisFaturalari.this, R.anim.fade_out));
                            Intent myIntent = new Intent(TumAlisFaturalari.this, FaturaDetayi.class);
                            // The detail screen receives the invoice number, code, this class's
                            // full name and lisans; this activity then finishes, so it is not kept
                            // on the back stack.
                            myIntent.putExtra("fisno", row.getFisno().toString());
                            myIntent.putExtra("kodu", row.getKodu().toString());
                            myIntent.putExtra("activity", "com.velvavex.TumAlisFaturalari");
                            myIntent.putExtra("lisans", lisans);
                            startActivity(myIntent);
                            finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Paging is decided only when scrolling stops, in onScrollStateChanged, not while
                // the list moves.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int count = lv1.getCount();

                        // The !pd.isShowing() test keeps a second fetch from starting while a
                        // task's dialog is still up.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pd.isShowing()) {
                            // The last row is in view when getLastVisiblePosition() reaches count
                            // - 1; with 50 rows that is position 49.
                            if (lv1.getLastVisiblePosition() >= count - 1 &&
                                    !loadingMore) {

                                // Both values move by 50 before the new task reads son, so the
                                // next request asks for 100 rows.
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute(new Void[0]);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });

            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the first page from onCreate and every later page from the scroll listener; it differs
     * from Yenile only in keeping the scroll position when the adapter is swapped.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        private boolean hata = false;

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
        protected Void doInBackground(Void... voids) {

            ArrayList<FaturaDetayAlanlari> image_details = new ArrayList<FaturaDetayAlanlari>();
            FaturaDetayAlanlari faturaDetayAlanlari2 = new FaturaDetayAlanlari();
            String SOAP_ACTION = "http://ws.vendor.example/" + "FaturaListesi";
            String METHOD_NAME = "FaturaListesi";

            String wsdlurl;
            wsdlurl = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://ws.vendor.example/", METHOD_NAME);
            // son is read on the background thread after the scroll listener has already raised
            // it, so each run asks for the new total.
            request.addProperty("son", son);
            request.addProperty("pkodu", pkodu);
            request.addProperty("fisturu", "Alış");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE HTT = new HttpTransportSE(wsdlurl);
            try {
                HTT.call(SOAP_ACTION, envelope);
                SoapObject response2 = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response2.getPropertyCount(); i++) {
                    Object property1 = response2.getProperty(i);
                    if (property1 instanceof SoapObject) {

                        SoapObject child = (SoapObject) property1;

                        // As in Yenile, each row overwrites sayi, and a bad value aborts the whole
                        // load.
                        sayi = Integer.parseInt(child.getProperty("Sayi").toString());
                        FaturaDetayAlanlari faturaDetayAlanlari = new FaturaDetayAlanlari();
                        faturaDetayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.alisfaturasi));
                        faturaDetayAlanlari.setFisno(child.getProperty("Fisno").toString());
                        faturaDetayAlanlari.setKodu(child.getProperty("Kodu").toString());
                        if (child.getProperty("Firma").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setFirma("");
                        else
                            faturaDetayAlanlari.setFirma(child.getProperty("Firma").toString());
                        if (child.getProperty("Pkodu").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setTarihmustems(getString(R.string.tarih) + " :" + child.getProperty("Tarih").toString());
                        else
                            faturaDetayAlanlari.setTarihmustems(getString(R.string.tarih) + " :" + child.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + child.getProperty("Pkodu").toString());

                        if (child.getProperty("Aciklama").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setAciklama("");
                        else
                            faturaDetayAlanlari.setAciklama(getString(R.string.aciklama) + " :" + child.getProperty("Aciklama").toString());
                        // The same comma-to-dot parsing as in Yenile; a value that still fails to
                        // parse ends the load through the catch.
                        if (child.getProperty("Toptutar").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setToptutar(getString(R.string.top) + " :0");
                        else
                            faturaDetayAlanlari.setToptutar(getString(R.string.top) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Toptutar").toString().replace(",", "."))));

                        if (child.getProperty("Isktutar").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setIsktutar(getString(R.string.isk) + " :0");
                        else
                            faturaDetayAlanlari.setIsktutar(getString((R.string.isk)) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Isktutar").toString().replace(",", "."))));

                        if (child.getProperty("Aratutar").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setAratutar(getString(R.string.aratut) + " :0");
                        else
                            faturaDetayAlanlari.setAratutar(getString(R.string.aratut) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Aratutar").toString().replace(",", "."))));

                        if (child.getProperty("Dovkod").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setDovkod("L");
                        else
                            faturaDetayAlanlari.setDovkod(child.getProperty("Dovkod").toString());

                        if (child.getProperty("Kdvtop").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setKdvtop(getString(R.string.kdv) + " :0");
                        else
                            faturaDetayAlanlari.setKdvtop(getString(R.string.kdv) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Kdvtop").toString().replace(",", "."))));

                        if (child.getProperty("Gentop").toString().equals("anyType{}"))
                            faturaDetayAlanlari.setGentop(getString(R.string.gentop) + " :0");
                        else
                            faturaDetayAlanlari.setGentop(getString(R.string.gentop) + " :" + String.format("%.2f", Double.valueOf(child.getProperty("Gentop").toString().replace(",", "."))));

                        image_details.add(faturaDetayAlanlari);
                    }
                }
            } catch (Exception ex) {
                // The behaviour here is the same as in Yenile: the rows already on screen are
                // kept, and the error is shown.
                ex.printStackTrace();
                hata = true;
                return null;
            }

            // The field then holds every row up to son from this single response.
            TumAlisFaturalari.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Read before the adapter is replaced, because setting a new adapter resets the list's
            // scroll position.
            int i = lv1.getLastVisiblePosition();

            lv1.setAdapter(new FaturaAdapter(TumAlisFaturalari.this, image_details));
            // Puts the previously last visible row at the top: after the second page loads, index
            // 49 is shown first with the new rows below it.
            lv1.setSelectionFromTop(i, 0);
            pd.dismiss();

            // The same end-of-data rule as in Yenile: 150 asked for and 120 returned sets
            // loadingMore.
            if (son > image_details.size())
                loadingMore = true;

            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        FaturaDetayAlanlari row;
                        row = (FaturaDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(TumAlisFaturalari.this, R.anim.fade_out));
                            Intent myIntent = new Intent(TumAlisFaturalari.this, FaturaDetayi.class);
                            myIntent.putExtra("fisno", row.getFisno().toString());
                            myIntent.putExtra("kodu", row.getKodu().toString());
                            myIntent.putExtra("activity", "com.velvavex.TumAlisFaturalari");
                            myIntent.putExtra("lisans", lisans);
                            startActivity(myIntent);
                            finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Each successful load installs a new listener that replaces the previous one, so
                // only one paging listener is active.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pd.isShowing()) {
                            if (lv1.getLastVisiblePosition() >= count - 1 &&
                                    !loadingMore) {

                                // Each time the bottom is reached son grows by another 50: 50,
                                // 100, 150 and so on.
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute(new Void[0]);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });

            } else
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // A still-showing dialog is closed before the activity is destroyed, which avoids leaking
        // its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
