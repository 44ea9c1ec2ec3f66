/*
 * Shows a list of activity teams fetched from a SOAP web service, grows it 50 rows at a time as
 * the user scrolls to the bottom, and opens a team's activity list on tap. onCreate reads the
 * license and service base from default shared preferences and starts a Sonucal load, while
 * pull-to-refresh runs Yenile. Both tasks send the same AktEkipListele request with the current
 * son as row count, map each result row to an EkipModel, and replace the whole adapter, so each
 * load refetches every row from the start. They share the activity's son, loadingMore,
 * image_details and a single pd dialog, whose visibility keeps a second scroll-triggered load from
 * starting while one runs.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BulunanAktEkipler extends AnaMenu {

    /**
     * lisans is sent as firmakodu in every request and forwarded to the next screen. NAMESPACE
     * serves as the service base URL, with mservice.asmx appended directly and no separator added,
     * so it must end in a slash. Both default to an empty string when the preference is missing.
     */
    String lisans, userName, password, url, driver, NAMESPACE;
    private Context context;
    ImageButton menuyedon;
    CoordinatorLayout coordinatorLayout;
    /**
     * Shared by both tasks. Each onPreExecute replaces it with a new dialog, and the scroll
     * listeners read isShowing on whichever dialog is current to tell whether a load is in
     * progress.
     */
    private ProgressDialog pd;
    int ilk = 1;
    /**
     * Number of rows asked for in each request. It starts at 50 and grows by 50 per
     * scroll-triggered page, so the third page requests 150 rows. Yenile leaves it unchanged, so a
     * refresh reloads every page fetched so far.
     */
    int son = 50;
    int sayi = 0;
    /**
     * True once a response returned fewer rows than son, meaning the end of the data is reached;
     * while it is true, scrolling to the bottom starts no new load.
     */
    Boolean loadingMore = false;
    TableLayout tl;
    TableRow renkTableRow;
    ResultSetMetaData metaData, metaData2;
    ListView lv1;
    ArrayList<String> satir = new ArrayList<String>();
    /**
     * Last list built by either task. It is replaced rather than appended to on each load, and
     * onPostExecute reads it to build the adapter.
     */
    ArrayList<EkipModel> image_details = null;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanekipler);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans", "");
        NAMESPACE= preferences.getString("NAMESPACE", "");
        setTitle(getString(R.string.aktivitetakip));

        lv1 = (ListView) findViewById(R.id.ekiplistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        // Aşağı çekerek yenileme
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                new Yenile().execute();
                // The spinner is hidden at once because the task's own progress dialog shows the
                // wait, so setRefreshing(false) runs before the task finishes.
                yenile.setRefreshing(false);
            }
        });

        // First load, which requests the initial 50 rows.
        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Gorusmeler_Menu by starting it and finishing this screen, rather
        // than returning to whatever screen came before.
        startActivity(new Intent(BulunanAktEkipler.this, Gorusmeler_Menu.class));
        BulunanAktEkipler.this.finish();
    }

    /**
     * Pull-to-refresh load. It uses the same request and parsing as Sonucal, but scrolls the list
     * back to the top instead of keeping the position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Set by doInBackground on any exception and read in onPostExecute on the UI thread.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // The dialog is not cancelable, so the user cannot close it mid-load. That keeps
            // isShowing true until onPostExecute dismisses it, which the scroll listener relies
            // on.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows are built in a local list that shadows the field; it is assigned to the field
            // once, after the loop or the failure.
            ArrayList<EkipModel> image_details = new ArrayList<>();
            EkipModel mo = new EkipModel();
            // The SOAP action is the service namespace plus the method name. The request is built
            // in that namespace and carries son and firmakodu.
            String SOAP_ACTION = "http://service.example/" + "AktEkipListele";
            String URLL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "AktEkipListele";
            SoapObject Request = new SoapObject("http://service.example/", METHOD_NAME);
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the form .NET ASMX services read, and
            // implicitTypes leaves out the xsi:type attributes on them.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE aht = new HttpTransportSE(URLL);
            try {
                aht.call(SOAP_ACTION, envelope);
                // The response is the result element. Each child SoapObject is one team row, and
                // children of other types are skipped.
                SoapObject result = (SoapObject) envelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject ic = (SoapObject) property;
                        // A non-numeric "Sayi" throws here; the outer catch then stops the loop
                        // and fails the load.
                        sayi = Integer.parseInt(ic.getProperty("Sayi").toString());
                        EkipModel map = new EkipModel();
                        map.setResim(ContextCompat.getDrawable(context, R.drawable.ekipler));
                        map.setEkipno(ic.getProperty("Ekipno").toString());
                        // An empty element comes back as the text anyType{}, so that value means
                        // no team title and the title is left blank instead of showing the label
                        // alone.
                        if (ic.getProperty("EkipBaslik").toString().equals("anyType{}")){
                            map.setTitle("");
                        }else{
                            map.setTitle(getString(R.string.ekipbaslik) + ":" + ic.getProperty("EkipBaslik").toString());
                        }
                        // Builds the second line from the two technician fields. If neither is
                        // present the line is -, if one is present it is that name alone, and if
                        // both are present it reads like A / B.
                        if (ic.getProperty("Tekn2").toString().equals("anyType{}")){
                            if (ic.getProperty("Tekn").toString().equals("anyType{}")){
                                map.setTitle1("-");
                            }else{
                                map.setTitle1(ic.getProperty("Tekn").toString());
                            }
                        }else{
                            if (ic.getProperty("Tekn").toString().equals("anyType{}")){
                                map.setTitle1(ic.getProperty("Tekn2").toString());
                            }else {
                                map.setTitle1(ic.getProperty("Tekn").toString() + " / " + ic.getProperty("Tekn2").toString());
                            }
                        }
                        // Ekipissayisi is stored as text for the row counter and is not parsed.
                        map.setCounter(ic.getProperty("Ekipissayisi").toString());
                        image_details.add(map);
                    }
                }
            } catch (Exception e1) {
                // On any failure, network or parsing, onPostExecute keeps the rows already shown
                // and shows the error message.
                e1.printStackTrace();
                hata = true;
            }
            // Assigned even when hata is set, but in that case onPostExecute returns before using
            // it.
            BulunanAktEkipler.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter over the full list replaces the old one. Each response already holds
            // every row up to son, so nothing is appended.
            lv1.setAdapter(new EkipAdapter(BulunanAktEkipler.this, image_details));
            // A refresh always jumps back to the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Fewer rows than requested means the server has no more. loadingMore is reset to
            // false only by a pull-to-refresh, so paging stays off until then.
            if (son > image_details.size()) {
                // Example: with son at 100, a response of 73 rows sets the flag. Exactly 100 rows
                // leaves it false, so the next scroll to the bottom asks for 150.
                loadingMore = true;
            }

            // Listeners are attached only when rows came back. An empty result shows the
            // no-records message instead.
            if (image_details.size() > 0) {

                // Replaces any click listener set by an earlier load.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                        // The tapped row's EkipModel supplies ekipno, which is passed along with
                        // the license to the team's activity list.
                        EkipModel map = (EkipModel) lv1.getItemAtPosition(pos);
                        try {
                            Animation anim = AnimationUtils.loadAnimation(BulunanAktEkipler.this, R.anim.fade_out);
                            v.startAnimation(anim);
                            Intent intent = new Intent(BulunanAktEkipler.this, EkipAktiviteleriListesi.class);
                            intent.putExtra("ekipno", map.getEkipno().toString());
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            // This screen is finished after the next one starts, so it is not left
                            // on the back stack.
                            BulunanAktEkipler.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With a threshold of 1, a load starts once the last row is visible. With
                        // count 50, it fires when the last visible position reaches 49.
                        int threshold = 1;
                        int count = lv1.getCount();
                        // Checked only when scrolling stops, so one fling triggers at most one
                        // load.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // A showing dialog means a load is still running. Without this check,
                            // a second idle event could start another Sonucal and advance son
                            // twice.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (!loadingMore) {
                                        // Both counters advance by one page before the load, and
                                        // Sonucal then requests son rows.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        // Scroll-triggered pages always use Sonucal, so the
                                        // reading position is kept.
                                        new Sonucal().execute();
                                    }
                                }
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
            } else {
                // Shown when the service returned no team rows at all.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Initial and scroll-triggered load. Unlike Yenile, it keeps the user's place in the list
     * after rebuilding the adapter.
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
        protected Void doInBackground(Void... params) {
            // Same request and row mapping as Yenile.doInBackground: anyType{} marks an empty
            // element, and the technician fields combine the same way.
            ArrayList<EkipModel> image_details = new ArrayList<>();
            EkipModel mo = new EkipModel();
            String SOAP_ACTION = "http://service.example/" + "AktEkipListele";
            String URLL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "AktEkipListele";
            SoapObject Request = new SoapObject("http://service.example/", METHOD_NAME);
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE aht = new HttpTransportSE(URLL);
            try {
                aht.call(SOAP_ACTION, envelope);
                SoapObject result = (SoapObject) envelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject ic = (SoapObject) property;
                        sayi = Integer.parseInt(ic.getProperty("Sayi").toString());
                        EkipModel map = new EkipModel();
                        map.setResim(ContextCompat.getDrawable(context, R.drawable.ekipler));
                        map.setEkipno(ic.getProperty("Ekipno").toString());
                        if (ic.getProperty("EkipBaslik").toString().equals("anyType{}")){
                            map.setTitle("");
                        }else{
                            map.setTitle(getString(R.string.ekipbaslik) + ":" + ic.getProperty("EkipBaslik").toString());
                        }
                        if (ic.getProperty("Tekn2").toString().equals("anyType{}")){
                            if (ic.getProperty("Tekn").toString().equals("anyType{}")){
                                map.setTitle1("-");
                            }else{
                                map.setTitle1(ic.getProperty("Tekn").toString());
                            }
                        }else{
                            if (ic.getProperty("Tekn").toString().equals("anyType{}")){
                                map.setTitle1(ic.getProperty("Tekn2").toString());
                            }else {
                                map.setTitle1(ic.getProperty("Tekn").toString() + " / " + ic.getProperty("Tekn2").toString());
                            }
                        }
                        map.setCounter(ic.getProperty("Ekipissayisi").toString());
                        image_details.add(map);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                hata = true;
            }
            BulunanAktEkipler.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Captured before setAdapter, which resets the scroll. The row that was last visible
            // is then placed at the top, so after growing from 50 to 100 rows, row 49 sits at the
            // top with the new rows right below it.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new EkipAdapter(BulunanAktEkipler.this, image_details));
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                        EkipModel map = (EkipModel) lv1.getItemAtPosition(pos);
                        try {
                            Animation anim = AnimationUtils.loadAnimation(BulunanAktEkipler.this, R.anim.fade_out);
                            v.startAnimation(anim);
                            Intent intent = new Intent(BulunanAktEkipler.this, EkipAktiviteleriListesi.class);
                            intent.putExtra("ekipno", map.getEkipno().toString());
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            BulunanAktEkipler.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The listener is re-created on every successful load and starts this same task
                // type, so paging continues from each new page.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (!loadingMore) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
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
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the window goes away avoids a
        // leaked-window error when the activity is destroyed mid-load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
