/*
 * Shows one team's service records as a list loaded from a SOAP web service. onCreate reads the
 * team number from the launching intent and the license, base address and KNO from default shared
 * preferences, then starts Sonucal. A swipe-to-refresh gesture starts Yenile instead. Both tasks
 * send the same EkipServisListesi request with the current son window size, turn each returned
 * record into a FirmaServisleriDetayAlanlari row, and on success replace image_details and rebuild
 * the adapter. Scrolling to the end while no dialog shows and loadingMore is false widens the
 * window by 50 and runs Sonucal again, with pd, son, loadingMore and image_details shared between
 * the activity and its tasks.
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

public class EkipServisleriListesi extends AnaMenu {

    android.content.SharedPreferences.Editor editor;
    /**
     * Default shared preferences of the app; onCreate reads lisans, NAMESPACE and KNO from them
     * once, so later preference changes are not seen until the activity is created again.
     */
    android.content.SharedPreferences preferences;
    ImageButton menuyedon;
    String kullaniciadi,userName,password;

    /**
     * The activity itself, kept so the tasks can build progress dialogs and load row drawables
     * from doInBackground.
     */
    private Context context;
    String selectquery;
    /**
     * Dialog of the most recent task; each onPreExecute replaces it, the scroll listener reads
     * isShowing as its busy flag, and onDestroy dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Starts false and changes only in a task's onPostExecute after a successful load; a failed
     * load leaves it as it was.
     */
    Boolean loadingMore = false;
    /**
     * Each parsed record overwrites it, so after a load it holds the Sayi of the last record.
     */
    int sayi=0;

    /**
     * Null until the first successful load, then swapped as a whole by a finished task; rows are
     * never appended to it in place.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ArrayList<String> satir =  new ArrayList<String>();
    ListView lv1;
    /**
     * ekipno comes from the intent extras and goes both into every request and to the detail
     * screen.
     */
    String url, ekipno;
    String lisans, KNO, driver, activityadi;

    /**
     * son is the number of rows requested: 25 at first, then 75, 125 and so on as each scroll load
     * adds 50.
     */
    int ilk = 1, son = 25;

    /**
     * Base address read from preferences; "mservice.asmx" is appended directly, so it must end
     * with a slash to form a valid endpoint.
     */
    String NAMESPACE;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);

        context=this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        new Bundle();


        // Expects the launching intent to carry extras with an "ekipno" string.
        Bundle extra = this.getIntent().getExtras();
        ekipno = extra.getString("ekipno");

        // Missing keys give empty strings, which then go into the URL and the request unchanged.
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.ekipservisleri));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);



        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        // Each pull starts a Yenile task, which reloads with the current son rather than resetting
        // it to 25.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Yenile yenileGorevi = new Yenile();
                yenileGorevi.execute();


                // The swipe spinner is cleared at once because the task's own blocking dialog
                // shows the wait.
                yenile.setRefreshing(false);
            }
        });

        // First load, sent with son = 25.
        Sonucal sonucal = new Sonucal();
        sonucal.execute();
    }

    /**
     * Reloads the list and scrolls back to the top; its request and parsing match Sonucal, and
     * only the restored position differs.
     */
    class Yenile extends AsyncTask<Void, Void, Void>{

        /**
         * Set in doInBackground on any exception and read afterwards in onPostExecute on the UI
         * thread.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so the user cannot touch the list while the request runs.
            pd= new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A local list shadows the field, so the rows on screen stay untouched until parsing
            // has finished.
            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<FirmaServisleriDetayAlanlari>();
            final FirmaServisleriDetayAlanlari map = new FirmaServisleriDetayAlanlari();

            final String NAMESPACE_en_son_transferler = "http://service.example/";

            final String URL_en_son_transferler = NAMESPACE + "mservice.asmx";

            final String METHOD_NAME_en_son_transferler =  "EkipServisListesi";
            // The SOAP action is the namespace followed by the method name, as the .asmx endpoint
            // expects.
            final String SOAP_ACTION_en_son_transferler = NAMESPACE_en_son_transferler + METHOD_NAME_en_son_transferler;
            // XML Document
            SoapObject Request_en_son_transferler = new SoapObject(NAMESPACE_en_son_transferler, METHOD_NAME_en_son_transferler);

            // son carries the window size, e.g. 75 after one scroll load; the parsed result
            // replaces the whole list instead of being added to it.
            Request_en_son_transferler.addProperty("ekipno", ekipno);
            Request_en_son_transferler.addProperty("son",son);
            Request_en_son_transferler.addProperty("firmakodu",lisans);
            Request_en_son_transferler.addProperty("kno", KNO);


            SoapSerializationEnvelope soapEnvelope_en_son_transferler = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 qualify the parameters the way .NET services read them, and
            // implicitTypes leaves out the xsi:type attributes.
            soapEnvelope_en_son_transferler.dotNet = true;
            soapEnvelope_en_son_transferler.implicitTypes = true;
            soapEnvelope_en_son_transferler.setOutputSoapObject(Request_en_son_transferler);

            HttpTransportSE androidHttpTransport_en_son_transferler = new HttpTransportSE(URL_en_son_transferler);

            try {
                // A blocking network call, allowed here because doInBackground runs off the UI
                // thread; network errors and SOAP faults throw into the catch.
                androidHttpTransport_en_son_transferler.call(SOAP_ACTION_en_son_transferler, soapEnvelope_en_son_transferler);

                SoapObject response_en_son_transferler = (SoapObject) soapEnvelope_en_son_transferler.getResponse();

                // A missing property or a non-numeric Sayi throws here, and the catch below ends
                // the load. The current list is then kept.
                for (int i = 0; i < response_en_son_transferler.getPropertyCount(); i++) {
                    Object property = response_en_son_transferler.getProperty(i);

                    // Children that are not SoapObject records are skipped.
                    if (property instanceof SoapObject) {
                        SoapObject aday = (SoapObject) property;

                        sayi = Integer.parseInt(aday.getProperty("Sayi").toString());

                        FirmaServisleriDetayAlanlari detayAlanlari = new FirmaServisleriDetayAlanlari();

                        // The three checks run in order and later matches override earlier ones:
                        // Isebaslanmamis gives red, Islah "*" then gives orange, and Isebaslanmis
                        // gives green. A record with Vsaat Isebaslanmamis and Islah "*" ends
                        // orange, and one matching none gets no durum or resim here.
                        if (aday.getProperty("Vsaat").toString().equals("Isebaslanmamis")) {
                            detayAlanlari.setDurum(ContextCompat.getDrawable(context,R.drawable.rec_kirmizi));
                            detayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.acikservislerim));
                        }

                        if (aday.getProperty("Islah").toString().equals("*")) {
                            detayAlanlari.setDurum(ContextCompat.getDrawable(context,R.drawable.rec_turuncu));
                            detayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.okod));
                        }

                        if (aday.getProperty("Vsaat").toString().equals("Isebaslanmis")) {
                            detayAlanlari.setDurum(ContextCompat.getDrawable(context,R.drawable.rec_yesil));
                            detayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.isebaslanmis));
                        }
                        // Afis and Kodu are copied as they are, since the item click later passes
                        // both to the detail screen.
                        detayAlanlari.setAfis(aday.getProperty("Afis").toString());
                        detayAlanlari.setKodu(aday.getProperty("Kodu").toString());
                        // ksoap2 renders an empty element as "anyType{}", so that text is mapped
                        // to an empty string here and below.
                        if (aday.getProperty("Firma").toString().equals("anyType{}")) {
                            detayAlanlari.setFirma("");
                        } else {
                            detayAlanlari.setFirma(aday.getProperty("Firma").toString());
                        }
                        if (aday.getProperty("Bildiren").toString().equals("anyType{}")) {
                            // Builds the date label, " :" and Tarih, and adds " - ", the reporter
                            // label, " :" and Bildiren only when Bildiren is present.
                            detayAlanlari.setAdres(getString(R.string.tarih)+" :"+ aday.getProperty("Tarih").toString());
                        } else {
                            detayAlanlari.setAdres(getString(R.string.tarih)+" :" + aday.getProperty("Tarih").toString() + " - "+getString(R.string.bildiren)+" :" + aday.getProperty("Bildiren").toString());
                        }
                        // Bariz fills the telephone field, or an empty string when the element is
                        // empty.
                        if (aday.getProperty("Bariz").toString().equals("anyType{}")) {
                            detayAlanlari.setTelefon("");
                        } else {
                            detayAlanlari.setTelefon(aday.getProperty("Bariz").toString());
                        }
                        image_details.add(detayAlanlari);

                    }
                }

            } catch (Exception e) {
                // Returning here skips the field assignment, so the rows shown before the failure
                // stay in place.
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Only a completed load replaces the field. A failed load keeps the current list.
            EkipServisleriListesi.this.image_details = image_details;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // On error, only the dialog is closed and a message shown; the adapter, listeners and
            // loadingMore stay unchanged.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is built on every success, because image_details is a new list object
            // each time.
            lv1.setAdapter(new FirmaServisleriAdapter(EkipServisleriListesi.this, image_details));
            // A refresh always returns to the first row.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
            // Fewer rows than requested means the service has no more. loadingMore is set again
            // after every completed load, so a full window enables scroll loads again.
            loadingMore = son > image_details.size();
            // Listeners are attached only when there are rows. An empty result shows the
            // "no records" message instead.
            if(image_details.size()>0) {

                // The click and scroll listeners are set again after each success, each replacing
                // the one set before.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked row's Afis and Kodu, together with ekipno and lisans, are
                        // what the detail screen receives.
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(EkipServisleriListesi.this, R.anim.fade_out));
                            Intent i = new Intent(EkipServisleriListesi.this, EkipServisleriDetayi.class);
                            i.putExtra("afis", o.getAfis().toString());
                            i.putExtra("ekipno", ekipno);
                            i.putExtra("kodu", o.getKodu().toString());
                            i.putExtra("lisans", lisans);
                            startActivity(i);
                            // finish() removes this list from the back stack once the detail
                            // screen is started.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // count - 1 is the index of the last row, e.g. 24 when 25 rows are loaded.
                        int count = lv1.getCount();

                        count = count-1;
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // A load starts only when scrolling has stopped at the last row, no
                            // dialog shows, and the last load filled its window.
                            if (pd.isShowing() == false && lv1.getLastVisiblePosition()  >= count && loadingMore == false) {
                                // With son at 25 this makes 75, so the next request asks for 50
                                // more rows than before.
                                ilk=ilk+50;
                                son=son+50;
                                // Scroll loads use Sonucal, which keeps the reading position
                                // instead of jumping to the top.
                                new Sonucal().execute();
                            }

                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if(firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }else{
                // An empty result leaves no rows to click or scroll, so only the "no records"
                // message is shown.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Runs the first load and every scroll load; it matches Yenile except that it keeps the scroll
     * position after the adapter swap.
     */
    class Sonucal extends AsyncTask<Void, Void, Void>{

        /**
         * Error flag for this task only, written in the background and read in onPostExecute.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each new dialog replaces pd, which the scroll listener checks while this task runs.
            pd= new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // As in Yenile, a local list keeps the shown rows until the whole response is parsed.
            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<FirmaServisleriDetayAlanlari>();
            final FirmaServisleriDetayAlanlari map = new FirmaServisleriDetayAlanlari();

            final String NAMESPACE_en_son_transferler = "http://service.example/";
            final String URL_en_son_transferler = NAMESPACE + "mservice.asmx";
            final String METHOD_NAME_en_son_transferler =  "EkipServisListesi";
            final String SOAP_ACTION_en_son_transferler = NAMESPACE_en_son_transferler + METHOD_NAME_en_son_transferler;
            // XML Document
            SoapObject Request_en_son_transferler = new SoapObject(NAMESPACE_en_son_transferler, METHOD_NAME_en_son_transferler);
            Request_en_son_transferler.addProperty("ekipno", ekipno);
            // The window size at the time this task runs; the scroll listener has already raised
            // son by 50 before starting it.
            Request_en_son_transferler.addProperty("son",son);
            Request_en_son_transferler.addProperty("firmakodu",lisans);
            Request_en_son_transferler.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope_en_son_transferler = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope_en_son_transferler.dotNet = true;
            soapEnvelope_en_son_transferler.implicitTypes = true;
            soapEnvelope_en_son_transferler.setOutputSoapObject(Request_en_son_transferler);
            HttpTransportSE androidHttpTransport_en_son_transferler = new HttpTransportSE(URL_en_son_transferler);

            try {
                androidHttpTransport_en_son_transferler.call(SOAP_ACTION_en_son_transferler, soapEnvelope_en_son_transferler);

                SoapObject response_en_son_transferler = (SoapObject) soapEnvelope_en_son_transferler.getResponse();
                for (int i = 0; i < response_en_son_transferler.getPropertyCount(); i++) {
                    Object property = response_en_son_transferler.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject aday = (SoapObject) property;
                        // Only the last record's Sayi is left in the field once the loop ends.
                        sayi = Integer.parseInt(aday.getProperty("Sayi").toString());

                        FirmaServisleriDetayAlanlari detayAlanlari = new FirmaServisleriDetayAlanlari();

                        // Same drawable order as in Yenile: red, then orange for Islah "*", then
                        // green, with later matches winning.
                        if (aday.getProperty("Vsaat").toString().equals("Isebaslanmamis")) {
                            detayAlanlari.setDurum(ContextCompat.getDrawable(context,R.drawable.rec_kirmizi));
                            detayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.acikservislerim));
                        }

                        if (aday.getProperty("Islah").toString().equals("*")) {
                            detayAlanlari.setDurum(ContextCompat.getDrawable(context,R.drawable.rec_turuncu));
                            detayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.okod));
                        }

                        if (aday.getProperty("Vsaat").toString().equals("Isebaslanmis")) {
                            detayAlanlari.setDurum(ContextCompat.getDrawable(context,R.drawable.rec_yesil));
                            detayAlanlari.setResim(ContextCompat.getDrawable(context,R.drawable.isebaslanmis));
                        }
                        detayAlanlari.setAfis(aday.getProperty("Afis").toString());
                        detayAlanlari.setKodu(aday.getProperty("Kodu").toString());
                        // "anyType{}" for an empty element is mapped to empty text, as in Yenile.
                        if (aday.getProperty("Firma").toString().equals("anyType{}")) {
                            detayAlanlari.setFirma("");
                        } else {
                            detayAlanlari.setFirma(aday.getProperty("Firma").toString());
                        }
                        if (aday.getProperty("Bildiren").toString().equals("anyType{}")) {
                            detayAlanlari.setAdres(getString(R.string.tarih)+" :"+ aday.getProperty("Tarih").toString());
                        } else {
                            detayAlanlari.setAdres(getString(R.string.tarih)+" :" + aday.getProperty("Tarih").toString() + " - "+getString(R.string.bildiren)+" :" + aday.getProperty("Bildiren").toString());
                        }
                        if (aday.getProperty("Bariz").toString().equals("anyType{}")) {
                            detayAlanlari.setTelefon("");
                        } else {
                            detayAlanlari.setTelefon(aday.getProperty("Bariz").toString());
                        }
                        image_details.add(detayAlanlari);
                    }
                }

            } catch (Exception e) {
                // The field keeps its old rows, so the list shown before the scroll load stays
                // usable.
                e.printStackTrace();
                hata = true;
                return null;
            }
            EkipServisleriListesi.this.image_details = image_details;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // On failure son has already been widened by the scroll listener, and loadingMore
            // keeps its old value, so scrolling to the end again retries with a still larger
            // window.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter swap, which would reset it. With rows 0 to 24 loaded and row
            // 24 at the bottom, the new list opens with row 24 at the top and rows 25 onward below
            // it.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new FirmaServisleriAdapter(EkipServisleriListesi.this, image_details));
            lv1.setSelectionFromTop(currentPosition,0);

            pd.dismiss();
            // The same end-of-data rule applies as in Yenile. While fewer than son rows arrive, no
            // further scroll loads start.
            loadingMore = son > image_details.size();
            if(image_details.size()>0) {
                // Same navigation as in Yenile: the clicked row's codes go to the detail screen
                // and this screen finishes.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(EkipServisleriListesi.this, R.anim.fade_out));
                            Intent i = new Intent(EkipServisleriListesi.this, EkipServisleriDetayi.class);
                            i.putExtra("afis", o.getAfis().toString());
                            i.putExtra("ekipno", ekipno);
                            i.putExtra("kodu", o.getKodu().toString());
                            i.putExtra("lisans", lisans);
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Index of the last row, e.g. 74 once 75 rows are loaded.
                        int count = lv1.getCount();

                        count = count - 1;
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The isShowing check keeps a second load from starting while this
                            // task's dialog is still up.
                            if (pd.isShowing() == false && lv1.getLastVisiblePosition() >= count && loadingMore == false) {
                                ilk = ilk + 50;
                                // Raising son before execute matters, because doInBackground reads
                                // the field when the request is built.
                                son = son + 50;

                                    Sonucal sonucal = new Sonucal();
                                    sonucal.execute();

                            }

                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }else{
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Back always opens BulunanEkipler and closes this screen, whatever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, BulunanEkipler.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps Android from reporting a leaked window
        // when the activity is destroyed mid-load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
