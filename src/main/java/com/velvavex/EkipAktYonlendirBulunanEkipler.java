/*
 * Shows a list of teams fetched from a SOAP web service and, when the user taps one, asks the
 * service to redirect the activity named by the gorusno extra to that team, then opens
 * BulunanAktEkipler. Sonucal and Yenile both call AktEkipListele with the row limit son and the
 * firmakodu from preferences, turn each returned element into an EkipModel, and replace the list's
 * adapter. Sonucal keeps the scroll position and Yenile jumps to the top. Scrolling to the last
 * row while idle raises son by 50 and reruns Sonucal, until a load returns fewer rows than son. A
 * tap splits the row's technician text back into tekn and tekn2 and runs Isyonlendirclass, which
 * calls IsYonlendir; all three tasks share the pd dialog field, whose visibility also gates
 * paging.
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

public class EkipAktYonlendirBulunanEkipler extends AnaMenu {
    CoordinatorLayout coordinatorLayout;
    /**
     * Base address read from preferences; each call appends "mservice.asmx" to it directly, so the
     * stored value must already end with the path separator for the endpoint URL to be well
     * formed.
     */
    String NAMESPACE;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    ListView lv1;
    /**
     * Shared by all three tasks: each onPreExecute replaces it with a new dialog, the scroll
     * listener reads isShowing to block paging, and onDestroy dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Replaced as a whole by each successful load, never appended to; the adapter is built from it
     * in onPostExecute.
     */
    ArrayList<EkipModel> image_details = null;
    /**
     * True means paging is off. A load that returns fewer rows than son sets it, and only a
     * pull-to-refresh clears it.
     */
    Boolean loadingMore = false;
    int ilk=1;
    /**
     * Row limit sent to the service; it starts at 25 and grows by 50 per page, so requests ask for
     * 25, then 75, then 125.
     */
    int son= 25;
    int sayi=0;
    String driver;
    String url;
    ResultSetMetaData metaData;
    ResultSetMetaData metaData2;
    ArrayList<String> satir = new ArrayList<String>();
    TableRow renkTableRow;
    String userName, password;
    ImageButton menuyedon;
    TableLayout tl;
    /**
     * gorusno comes from the launching intent; ekipno, tekn and tekn2 are written by the row click
     * handler on the UI thread before Isyonlendirclass starts, and IsYonlendir reads them on its
     * worker thread.
     */
    String ekipno,  gorusno, tekn, tekn2;
    /**
     * Sent as firmakodu with every request.
     */
    String lisans;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanekipler);
        context=this;
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        // The activity needs a gorusno extra: getExtras returns null when the intent has no
        // extras, and then this line throws before the screen is built.
        gorusno = intent.getExtras().get("gorusno").toString();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // With the empty default the endpoint would be just "mservice.asmx", so every call fails
        // and shows the error snackbar.
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans","");
        setTitle(getString(R.string.isyonekipsec));
        lv1 = (ListView) findViewById(R.id.ekiplistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag re-enables paging, which a short page had turned off.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once; the blocking dialog opened by Yenile shows
                // progress instead.
                yenile.setRefreshing(false);
            }
        });
        // First load of the list, with son at its starting value.
        new Sonucal().execute();
    }

    /**
     * Runs on the background thread of Isyonlendirclass and reads ekipno, tekn and tekn2, which
     * the click handler sets first. Returns "", or null when the call throws.
     */
    public String IsYonlendir() {
        try {

            String METHOD_NAME = "AktiviteYonlendir";
            String NAMESPACE1 = "http://ws.example/";
            String SOAP_ACTION = NAMESPACE1 + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE1, METHOD_NAME);
            request.addProperty("gorusno", gorusno);
            request.addProperty("ekipno", ekipno);
            request.addProperty("tekn", tekn);
            request.addProperty("tekn2", tekn2);
            request.addProperty("firmakodu", lisans);
            // The date and double marshals are registered so the envelope can serialize those
            // types; dotNet makes ksoap2 encode the request the way an .asmx service expects.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            (new MarshalDate()).register(envelope);
            (new MarshalDouble()).register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            SoapObject resultt = (SoapObject) envelope.bodyIn;
            // The answer is the first property of the body; the redirect counts as done only when
            // the server echoes back the same gorusno.
            final String sonuc = resultt.getProperty(0).toString();
            if(sonuc.equals(gorusno)){
                SnackBar.make(coordinatorLayout, getString(R.string.isyonlendirildi), Snackbar.LENGTH_LONG).show();
            }else {
                Log.e("AKTYONLENDIR",sonuc);
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Null is the only failure signal onPostExecute checks.
            return null;
        }



        return "";
    }

    /**
     * Loads the list for the first time and on each page step, keeping the user's scroll position
     * across the adapter swap.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the worker thread when the call or parsing throws, and read in onPostExecute to
         * take the error path.
         */
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             // A new non-cancelable dialog replaces pd, so the user can't dismiss it while the
             // request runs.
             pd =   new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }



        @Override
        protected Void doInBackground(Void... arg0) {

            // This local list shadows the field and is published to it below. On a network or
            // parse error the field keeps the rows it held before this load.
            ArrayList<EkipModel> image_details = new ArrayList<EkipModel>();
            EkipModel ek = new EkipModel();

                String METHOD_NAME = "AktEkipListele";
                String NAMESPACE1 = "http://ws.example/";
                String SOAP_ACTION = NAMESPACE1 + METHOD_NAME;
                String URL = NAMESPACE + "mservice.asmx";
                SoapObject request = new SoapObject(NAMESPACE1, METHOD_NAME);

                // Only son limits the size; the rows returned replace the list instead of being
                // appended, so the list shows exactly what this single response holds.
                request.addProperty("son", son);

                request.addProperty("firmakodu", lisans);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // Leaves type attributes out of the outgoing request.
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(URL);

                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    // The body's result is cast to a complex object; any other shape throws and is
                    // handled as an error.
                    SoapObject response = (SoapObject) envelope.getResponse();


                    for (int i = 0; i < response.getPropertyCount(); i++) {

                        Object ca = response.getProperty(i);

                        // Children that aren't complex objects are skipped without adding a row.
                        if (ca instanceof SoapObject) {
                            SoapObject categ = (SoapObject) ca;
                            // A non-numeric Sayi throws here. The loop stops, and rows already
                            // read are discarded.
                            sayi=Integer.parseInt(categ.getProperty("Sayi").toString());
                            ek = new EkipModel();
                            ek.setResim(ContextCompat.getDrawable(context, R.drawable.ekipler));
                            ek.setEkipno(categ.getProperty("Ekipno").toString());
                            // ksoap2 renders an empty element as the text "anyType{}", so that
                            // value means no heading; otherwise the title becomes the localized
                            // label, a colon and the heading, e.g. heading "A" gives "label:A".
                            if (categ.getProperty("EkipBaslik").toString().equals("anyType{}")) {
                                ek.setTitle("");
                            }else {
                                ek.setTitle(getString(R.string.ekipbaslik)+":"+categ.getProperty("EkipBaslik").toString());
                            }

                            // Tekn and Tekn2 are joined with " / ", and the click handler splits
                            // on that same separator to recover them, so both must change
                            // together. A row that has only Tekn2 shows it after the separator,
                            // so a click sends it as tekn2 with an empty tekn.
                            if (categ.getProperty("Tekn2").toString().equals("anyType{}")) {
                                if (categ.getProperty("Tekn").toString().equals("anyType{}")) {
                                    ek.setTitle1("");
                                }else {
                                    ek.setTitle1(categ.getProperty("Tekn").toString());
                                }
                            }else {
                                if (categ.getProperty("Tekn").toString().equals("anyType{}")) {
                                    ek.setTitle1(" / " + categ.getProperty("Tekn2").toString());
                                }else {
                                    ek.setTitle1(categ.getProperty("Tekn").toString() + " / " + categ.getProperty("Tekn2").toString());
                                }
                            }
                            // Counter shown for the row, taken as text from Ekipissayisi.
                            ek.setCounter(categ.getProperty("Ekipissayisi").toString());
                           image_details.add(ek);
                        }

                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                    hata = true;
                    return null;
                }
            // Published only after every element parsed, so a failed load never leaves a
            // half-built list in the field.
            EkipAktYonlendirBulunanEkipler.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible row is remembered before the adapter is replaced; after a page load
            // the list is placed back there instead of at the top.
            int position = lv1.getLastVisiblePosition();
            lv1.setAdapter(new EkipAdapter(EkipAktYonlendirBulunanEkipler.this,EkipAktYonlendirBulunanEkipler.this.image_details));
            lv1.setSelectionFromTop(position, 0);

            pd.dismiss();
            // Fewer rows than requested means the server has no more. Paging stays off until a
            // pull-to-refresh sets loadingMore back to false.
            if (son > image_details.size()) {
                // E.g. son 75 and 60 rows returned: no further page is requested.
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                // Listeners are set again after each non-empty load and replace the previous ones;
                // Sonucal and Yenile install the same behavior.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        final EkipModel entry = (EkipModel) lv1.getItemAtPosition(arg2);
                        try {
                            final Animation myAnim = AnimationUtils.loadAnimation(EkipAktYonlendirBulunanEkipler.this, R.anim.fade_out);
                            arg1.startAnimation(myAnim);
                            // ekipno must be set before the task starts, because IsYonlendir reads
                            // the field and not the row.
                            ekipno = entry.getEkipno().toString();
                            if (entry.getTitle1().toString().length() > 0) {
                                // "A / B" splits into tekn A and tekn2 B; " / B" splits into an
                                // empty tekn and tekn2 B.
                                if (entry.getTitle1().contains(" / ")) {
                                    String[] kontrol = entry.getTitle1().split(" / ");
                                    tekn = kontrol[0].toString();
                                    tekn2 = kontrol[1].toString();
                                } else {
                                    // Only Tekn was present when the row was built, so tekn2 is
                                    // sent empty.
                                    tekn = entry.getTitle1().toString();
                                    tekn2 = "";
                                }
                            } else {
                                tekn = "";
                                tekn2 = "";
                            }
                            // Each tap starts its own redirect request; the non-cancelable dialog
                            // covers the screen while it runs.
                            new Isyonlendirclass().execute();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // No page is started while any task's dialog is visible, which keeps a
                            // running load from being launched twice.
                            if (!pd.isShowing()) {
                                // With threshold 1 and 75 rows, reaching position 74 while idle
                                // triggers the next page.
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    ilk=ilk+50;
                                    // E.g. son 25 becomes 75, and Sonucal asks for that many rows.
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            }else {
                // No rows found; listeners from an earlier non-empty load, if any, stay attached.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Pull-to-refresh reload; it sends the current son, so it reloads as many rows as paging had
     * reached, and it puts the list back at the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd =   new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }



        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<EkipModel> image_details = new ArrayList<EkipModel>();
            EkipModel ek = new EkipModel();

            String METHOD_NAME = "AktEkipListele";
            String NAMESPACE1 = "http://ws.example/";
            String SOAP_ACTION = NAMESPACE1 + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE1, METHOD_NAME);

            // son isn't reset here, so a refresh after paging still requests the enlarged limit.
            request.addProperty("son", son);

            request.addProperty("firmakodu", lisans);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response.getPropertyCount(); i++) {

                    Object ca = response.getProperty(i);
                    if (ca instanceof SoapObject) {
                        SoapObject categ = (SoapObject) ca;
                        // As in Sonucal, a non-numeric Sayi throws and the whole reload is treated
                        // as a failure.
                        sayi=Integer.parseInt(categ.getProperty("Sayi").toString());
                        ek = new EkipModel();
                        ek.setResim(ContextCompat.getDrawable(context, R.drawable.ekipler));
                        ek.setEkipno(categ.getProperty("Ekipno").toString());
                        if (categ.getProperty("EkipBaslik").toString().equals("anyType{}")) {
                            ek.setTitle("");
                        }else {
                            ek.setTitle(getString(R.string.ekipbaslik)+":"+categ.getProperty("EkipBaslik").toString());
                        }
                        if (categ.getProperty("Tekn2").toString().equals("anyType{}")) {
                            if (categ.getProperty("Tekn").toString().equals("anyType{}")) {
                                ek.setTitle1("");
                            }else {
                                ek.setTitle1(categ.getProperty("Tekn").toString());
                            }
                        }else {
                            if (categ.getProperty("Tekn").toString().equals("anyType{}")) {
                                ek.setTitle1(" / " + categ.getProperty("Tekn2").toString());
                            }else {
                                ek.setTitle1(categ.getProperty("Tekn").toString() + " / " + categ.getProperty("Tekn2").toString());
                            }
                        }
                        ek.setCounter(categ.getProperty("Ekipissayisi").toString());
                        image_details.add(ek);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // Set only when parsing finished without error; on failure the field keeps the
            // previous rows.
            EkipAktYonlendirBulunanEkipler.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new EkipAdapter(EkipAktYonlendirBulunanEkipler.this,EkipAktYonlendirBulunanEkipler.this.image_details));
            // Unlike Sonucal, a refresh always shows the first row.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();
            // Same end test as Sonucal: fewer rows than son turns paging off again.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        final EkipModel entry = (EkipModel) lv1.getItemAtPosition(arg2);
                        try {
                            final Animation myAnim = AnimationUtils.loadAnimation(EkipAktYonlendirBulunanEkipler.this, R.anim.fade_out);
                            arg1.startAnimation(myAnim);
                            ekipno = entry.getEkipno().toString();
                            if (entry.getTitle1().toString().length() > 0) {
                                if (entry.getTitle1().contains(" / ")) {
                                    String[] kontrol = entry.getTitle1().split(" / ");
                                    tekn = kontrol[0].toString();
                                    tekn2 = kontrol[1].toString();
                                } else {
                                    tekn = entry.getTitle1().toString();
                                    tekn2 = "";
                                }
                            } else {
                                tekn = "";
                                tekn2 = "";
                            }
                            new Isyonlendirclass().execute();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    ilk=ilk+50;
                                    son=son+50;
                                    // Paging from a refreshed list continues through Sonucal,
                                    // which keeps the scroll position.
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Sends the redirect request for the tapped team and moves to BulunanAktEkipler unless
     * IsYonlendir threw.
     */
    private class Isyonlendirclass extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            pd =   new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            // Indeterminate, since the single request reports no progress.
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs the SOAP call off the UI thread; the result is "" or null.
            return IsYonlendir();
        }

        @Override
        protected void onPostExecute(String params) {
            pd.dismiss();
            // Null only when IsYonlendir caught an exception; the user stays on the list and may
            // tap again.
            if (params == null) {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // This screen isn't finished, so it stays on the back stack below the next one.
            Intent intent = new Intent(EkipAktYonlendirBulunanEkipler.this, BulunanAktEkipler.class);
            startActivity(intent);
        }

    }
    @Override
    public void onBackPressed() {
        // Back always opens BulunanAktEkipler and closes this screen instead of returning to
        // whatever launched it.
        Intent intent = new Intent(this, BulunanAktEkipler.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
