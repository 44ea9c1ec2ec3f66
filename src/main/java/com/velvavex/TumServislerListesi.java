/*
 * Shows the full list of service records from a SOAP web service, in pages that grow as the user
 * scrolls to the end. onCreate reads the license, the service base address and KNO from the
 * default shared preferences, then starts Sonucal. Pull-to-refresh starts Yenile instead. Both
 * tasks send the same request with the current son, rebuild the whole row list from the reply and,
 * on success, replace image_details and the list adapter. Sonucal keeps the scroll position, while
 * Yenile jumps back to the top. The fields son, loadingMore, image_details and the shared dialog
 * pd carry state between the tasks and the scroll listener, and the listener starts a new Sonucal
 * when the last row is visible.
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

public class TumServislerListesi extends AnaMenu {
    /**
     * Base address of the service, read from the "NAMESPACE" preference. Each task appends
     * "mservice.asmx" to it to build its endpoint, and declares a local of the same name that
     * shadows this field.
     */
    String NAMESPACE;
    String url;
    String driver;
    String password;
    String userName;
    String selectquery;
    /**
     * Overwritten with the Sayi value of each parsed row, so after a load it holds the value from
     * the last row in the reply.
     */
    int sayi = 0;
    int ilk = 1;
    /**
     * Number of rows asked for in each request. It starts at 25 and grows by 50 whenever the list
     * end is reached (25, 75, 125 …). Every request asks for all rows up to son, not only the new
     * ones, and the reply replaces the list.
     */
    int son = 25;
    String KNO;
    String lisans;
    String gonderilensehir;
    String gonderilenfirma;
    String gonderilenkodu;
    String gonderilensemt;
    String kullaniciadi;
    String kodu, sisno;
    String activityadi;
    CoordinatorLayout coordinatorLayout;
    private Context context;
    /**
     * Shared by both tasks. Each onPreExecute replaces it with a new dialog, and the scroll
     * listener treats isShowing as a sign that a load is still running.
     */
    private ProgressDialog pd;
    ListView lv1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Set once a reply holds fewer rows than son. That means the server has no more rows. Paging
     * stays off until a pull-to-refresh clears it.
     */
    Boolean loadingMore = false;
    /**
     * Replaced as a whole by each successful task, and null until the first success. A failed load
     * leaves the previous list in place.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Servis_menu.class);
        startActivity(intent);
        finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Missing preferences fall back to empty strings, which are then sent to the service
        // unchanged.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.tumservisler));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is cleared here before the refresh runs, so that the new reply can set
                // loadingMore again if it holds fewer than son rows.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is stopped at once. The blocking progress dialog from Yenile
                // shows the wait instead.
                yenile.setRefreshing(false);

            }
        });
        new Sonucal().execute();
    }

    /**
     * Loads rows for the first screen and for each paging step. It keeps the current scroll
     * position when it swaps in the new adapter.
     */
    class Sonucal extends AsyncTask<Void, Void, Void>
    {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it on either success or failure.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
        ArrayList<FirmaServisleriDetayAlanlari> image_details_t1 = new ArrayList<>();
        FirmaServisleriDetayAlanlari firmaservislerimizdetayAlanlari1;
        firmaservislerimizdetayAlanlari1 = new  FirmaServisleriDetayAlanlari();
        String SOAP_ACTION = "http://service.vendor.example/" + "TumServislerListesi";
        String METHOD_NAME = "TumServislerListesi";
        String NAMESPACE = "http://service.vendor.example/";
        // Built from the preference field, not from the local NAMESPACE above. The suffix is
        // appended as is, so the stored base address must already end with its separator.
        String URL = TumServislerListesi.this.NAMESPACE + "mservice.asmx";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Only son, the license and KNO are sent. The server decides which rows and how many,
            // up to son.
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 encode parameters the way an ASP.NET .asmx service expects them.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            // Each child of the response that is a SoapObject becomes one row. Children of any
            // other type are skipped.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                Object property = response.getProperty(i);
                if (property instanceof SoapObject) {
                    SoapObject ns = (SoapObject) property;

                    // A non-numeric Sayi throws here. The catch below then ends the loop and keeps
                    // the list shown before.
                    sayi = Integer.parseInt(ns.getProperty("Sayi").toString());
                    firmaservislerimizdetayAlanlari1 = new FirmaServisleriDetayAlanlari();
                    // This default icon is always replaced below, because each branch of the Islah
                    // check sets its own icon.
                    firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.servisgecmis));
                    firmaservislerimizdetayAlanlari1.setAfis(ns.getProperty("Afis").toString());
                    firmaservislerimizdetayAlanlari1.setKodu(ns.getProperty("Kodu").toString());
                    // "anyType{}" is the text ksoap2 gives for an element without content, so the
                    // code treats it as an empty value throughout.
                    if (ns.getProperty("Firma").toString().equals("anyType{}")) {
                        firmaservislerimizdetayAlanlari1.setFirma("");
                    } else {
                        firmaservislerimizdetayAlanlari1.setFirma(ns.getProperty("Firma").toString());
                    }
                    // The address line always shows Tarih and adds Bildiren only when present. For
                    // example, an empty Bildiren gives just the date label and Tarih.
                    if (ns.getProperty("Bildiren").toString().equals("anyType{}")) {
                        firmaservislerimizdetayAlanlari1.setAdres(getString(R.string.tarih)+" :" + ns.getProperty("Tarih").toString());
                    } else {
                        firmaservislerimizdetayAlanlari1.setAdres(getString(R.string.tarih)+" :" + ns.getProperty("Tarih").toString() + " - " + getString(R.string.bildiren)+" :" + ns.getProperty("Bildiren").toString());
                    }
                    // The phone line holds up to two lines of text. An empty Bariz gives an empty
                    // string and Netice is then ignored. Bariz alone gives one line. Bariz plus
                    // Netice gives two lines separated by a newline.
                    if (ns.getProperty("Bariz").toString().equals("anyType{}")) {
                        firmaservislerimizdetayAlanlari1.setTelefon("");
                    } else {
                        if (ns.getProperty("Netice").toString().equals("anyType{}")) {
                            firmaservislerimizdetayAlanlari1.setTelefon(getString(R.string.servisnedeni)+" :" + ns.getProperty("Bariz").toString());
                        } else {
                            firmaservislerimizdetayAlanlari1.setTelefon(getString(R.string.servisnedeni)+" :" + ns.getProperty("Bariz").toString() + "\n" + getString(R.string.servissonucu)+" :" + ns.getProperty("Netice").toString());
                        }
                    }

                    // Islah picks the row's status colour and icon. "A" or "B" gives green with
                    // the takipte icon, "*" gives orange with okod, and any other value, including
                    // an empty one, gives red with tekkabul.
                    if (ns.getProperty("Islah").toString().equals("A") || ns.getProperty("Islah").toString().equals("B")) {
                        firmaservislerimizdetayAlanlari1.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                        firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.takipte));
                    } else {
                        if (ns.getProperty("Islah").toString().equals("*")) {
                            firmaservislerimizdetayAlanlari1.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_turuncu));
                            firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.okod));
                        } else {
                            firmaservislerimizdetayAlanlari1.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.tekkabul));
                        }
                    }
                    image_details_t1.add(firmaservislerimizdetayAlanlari1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the assignment to image_details, so onPostExecute only shows
            // the error and the list from before stays on screen.
            hata = true;
            return null;
        }
        // The list is published only after every row has parsed. A failure part way through the
        // reply therefore adds none of its rows.
        image_details = image_details_t1;
        return null;
    }
        protected void onPostExecute(final Void result) {
        if (hata) {
            pd.dismiss();
            SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Read before setAdapter, because the new adapter resets the scroll. Restoring this index
        // keeps the row the user had reached in view after a page is added.
        int mevcutsayi=lv1.getLastVisiblePosition();
        FirmaServisleriAdapter arrayAdapter1 = new FirmaServisleriAdapter(TumServislerListesi.this, image_details);
            lv1.setAdapter(arrayAdapter1);
            lv1.setSelectionFromTop(mevcutsayi,0);
            pd.dismiss();
        // Example: with son at 75 and a reply of 60 rows, 75 > 60 sets loadingMore, and the scroll
        // listener stops asking for more. A reply of exactly 75 rows keeps paging on.
        if (son > image_details.size()) {
            loadingMore = true;
        }
        if(image_details.size()>0)
        {
            // Listeners are attached again after each successful load with rows, and the new ones
            // replace the old ones on the ListView.
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter returns the row object itself, so its afis and kodu can be read
                    // straight from it.
                    FirmaServisleriDetayAlanlari firmaservislerimizdetayAlanlari = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                    try {
                        view.startAnimation(AnimationUtils.loadAnimation(TumServislerListesi.this, R.anim.fade_out));
                        Intent intent = new Intent(TumServislerListesi.this, ServisDetayi.class);
                        intent.putExtra("afis",firmaservislerimizdetayAlanlari.getAfis().toString());
                        intent.putExtra("kodu", firmaservislerimizdetayAlanlari.getKodu().toString());
                        // Besides the row's own keys, the screen's kodu and sisno fields and this
                        // class name under "activity" are passed to ServisDetayi.
                        intent.putExtra("gonderilenkodu", kodu);
                        intent.putExtra("gonderilensisno", sisno);
                        intent.putExtra("activity", "com.velvavex.TumServislerListesi");
                        startActivity(intent);
                        // This list is closed when the detail screen opens, so going back later
                        // rebuilds it from the first page.
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // With threshold 1 the load fires once the last row is visible. For example,
                    // with 25 rows, a last visible index of 24 is at least 25 - 1.
                    int threshold = 1;
                    int count = lv1.getCount();

                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Three guards must all hold: no dialog showing (no load in flight), the
                        // list end in view, and paging not stopped. Without the first, a fast
                        // second idle event could start two loads for the same page.
                        if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count
                                - threshold && !loadingMore) {
                            // ilk and son both move on by 50 before the request, so the next
                            // request asks for 50 more rows than the last.
                            ilk = ilk + 50;
                            son = son + 50;
                            new Sonucal().execute();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        if (!loadingMore) {
                        }
                    }
                }
            });
        } else
        {
            // Shown when a reply has no rows. Listeners from an earlier load stay attached.
            SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }
        }
    }

    /**
     * Runs the same request as Sonucal with the current son, which a refresh does not reset. After
     * paging to 125, a refresh still fetches 125 rows, but it shows them from the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void>
    {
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
        protected Void doInBackground(Void... params) {
        ArrayList<FirmaServisleriDetayAlanlari> image_details_t1 = new ArrayList<>();
        FirmaServisleriDetayAlanlari firmaservislerimizdetayAlanlari1;
        firmaservislerimizdetayAlanlari1 = new FirmaServisleriDetayAlanlari();
        String SOAP_ACTION = "http://service.vendor.example/" + "TumServislerListesi";
        String METHOD_NAME = "TumServislerListesi";
        String NAMESPACE = "http://service.vendor.example/";
        String URL = TumServislerListesi.this.NAMESPACE + "mservice.asmx";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("son", son);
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
                    SoapObject ns = (SoapObject) property;

                    sayi = Integer.parseInt(ns.getProperty("Sayi").toString());
                    firmaservislerimizdetayAlanlari1 = new FirmaServisleriDetayAlanlari();
                    firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.servisgecmis));
                    firmaservislerimizdetayAlanlari1.setAfis(ns.getProperty("Afis").toString());
                    firmaservislerimizdetayAlanlari1.setKodu(ns.getProperty("Kodu").toString());
                    if (ns.getProperty("Firma").toString().equals("anyType{}")) {
                        firmaservislerimizdetayAlanlari1.setFirma("");
                    } else {
                        firmaservislerimizdetayAlanlari1.setFirma(ns.getProperty("Firma").toString());
                    }
                    if (ns.getProperty("Bildiren").toString().equals("anyType{}")) {
                        firmaservislerimizdetayAlanlari1.setAdres(getString(R.string.tarih)+" :" + ns.getProperty("Tarih").toString());
                    } else {
                        firmaservislerimizdetayAlanlari1.setAdres(getString(R.string.tarih)+" :" + ns.getProperty("Tarih").toString() + " - " + getString(R.string.bildiren)+" :" + ns.getProperty("Bildiren").toString());
                    }
                    if (ns.getProperty("Bariz").toString().equals("anyType{}")) {
                        firmaservislerimizdetayAlanlari1.setTelefon("");
                    } else {
                        if (ns.getProperty("Netice").toString().equals("anyType{}")) {
                            firmaservislerimizdetayAlanlari1.setTelefon(getString(R.string.servisnedeni)+" :" + ns.getProperty("Bariz").toString());
                        } else {
                            firmaservislerimizdetayAlanlari1.setTelefon(getString(R.string.servisnedeni)+" :" + ns.getProperty("Bariz").toString() + "\n" + getString(R.string.servissonucu)+" :" + ns.getProperty("Netice").toString());
                        }
                    }

                    if (ns.getProperty("Islah").toString().equals("A") || ns.getProperty("Islah").toString().equals("B")) {
                        firmaservislerimizdetayAlanlari1.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                        firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.takipte));
                    } else {
                        if (ns.getProperty("Islah").toString().equals("*")) {
                            firmaservislerimizdetayAlanlari1.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_turuncu));
                            firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.okod));
                        } else {
                            firmaservislerimizdetayAlanlari1.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            firmaservislerimizdetayAlanlari1.setResim(ContextCompat.getDrawable(context, R.drawable.tekkabul));
                        }
                    }
                    image_details_t1.add(firmaservislerimizdetayAlanlari1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hata = true;
            return null;
        }
        // As in Sonucal, the list is swapped only after the whole reply has parsed without an
        // exception.
        image_details = image_details_t1;
        return null;
        }
        protected void onPostExecute(final Void result) {
        if (hata) {
            pd.dismiss();
            SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            return;
        }
        FirmaServisleriAdapter arrayAdapter1 = new FirmaServisleriAdapter(TumServislerListesi.this, image_details);
            lv1.setAdapter(arrayAdapter1);
            // Unlike Sonucal, the old scroll position is dropped and the list starts at its first
            // row.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
        // Applies the same end-of-data rule as Sonucal, so a short reply to a refresh switches
        // paging off again.
        if (son > image_details.size()) {
            loadingMore = true;
        }
        if (image_details.size() > 0) {

            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FirmaServisleriDetayAlanlari firmaservislerimizdetayAlanlari = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                    try {
                        view.startAnimation(AnimationUtils.loadAnimation(TumServislerListesi.this, R.anim.fade_out));
                        Intent intent = new Intent(TumServislerListesi.this, ServisDetayi.class);
                        intent.putExtra("afis",firmaservislerimizdetayAlanlari.getAfis().toString());
                        intent.putExtra("kodu", firmaservislerimizdetayAlanlari.getKodu().toString());
                        intent.putExtra("gonderilenkodu", kodu);
                        intent.putExtra("gonderilensisno", sisno);
                        intent.putExtra("activity", "com.velvavex.TumServislerListesi");
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    int threshold = 1;
                    int count = lv1.getCount();

                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count
                                - threshold && !loadingMore) {
                            ilk = ilk + 50;
                            son = son + 50;
                            // This listener starts a Sonucal and not a Yenile, so later pages keep
                            // their scroll position even after a refresh.
                            new Sonucal().execute();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (loadingMore)
                        {
                        }
                    }
                }
            });
        } else {
            SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
        }
    }

}

    @Override
    protected void onDestroy() {
        // Closes any dialog still shown when the screen is destroyed during a load, so the window
        // does not outlive the activity it was created with.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
