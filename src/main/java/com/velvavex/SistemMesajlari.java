/*
 * Shows the signed-in user's system messages in a list fetched from a SOAP web service, and lets
 * the user delete one message by long-press or all of them from the menu. onCreate reads the user
 * code, service base address and licence code from default shared preferences and starts Sonucal.
 * Pull-to-refresh and delete-all start Yenile. Both tasks build a new row list in the background,
 * swap it into image_details, then rebuild the adapter and listeners on the main thread. Paging
 * raises the shared son counter by 50 and reruns Sonucal when the list comes to rest at its end
 * while loadingMore is false. Every task stores its progress dialog in the one shared pd field.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity screen whose fields are shared between the main thread and the background tasks: tasks
 * write image_details and sayi in doInBackground, and the main thread reads them in onPostExecute
 * and the listeners.
 */
public class SistemMesajlari extends AnaMenu {
    CoordinatorLayout coordinatorLayout;
    private Context context;
    /**
     * Reassigned by every task's onPreExecute, so the dialog dismissed in onPostExecute and
     * checked by the scroll listener belongs to whichever task started last.
     */
    private ProgressDialog pd;
    /**
     * Becomes true once a fetch returns fewer rows than son, which stops further paging; only the
     * pull-to-refresh listener sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * kullaniciadi, NAMESPACE and lisans come from preferences in onCreate; NAMESPACE is the base
     * address to which mservice.asmx is appended for every call.
     */
    String kullaniciadi, activityadi, selectquery, driver, url, userName, password, msgid, NAMESPACE, lisans;
    /**
     * son is the row count sent with each list request: 50 at first, then 100, 150 and so on as
     * pages load; ilk moves in step with it, and sayi holds the Sayi value of the most recently
     * parsed row.
     */
    int sayi = 0, ilk = 1, son = 50;
    SharedPreferences preferences;
    ListView lv1;
    /**
     * Stays null until the first successful fetch, and is replaced as a whole rather than appended
     * to.
     */
    ArrayList<MesajlarDetayAlanlari> image_details = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mesajlistesi);
        context = this;
        NotificationManager manager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // Clears notification id 1 on entry, so opening this screen removes that notification from
        // the status bar.
        manager.cancel(1);
        //Kullanici adini almak icin
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each preference read falls back to an empty string when its key is absent.
        kullaniciadi = preferences.getString("kullaniciadi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.sistemmesajlari));
        lv1 = findViewById(R.id.mesajlistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // Declared final so the anonymous refresh listener can use it to hide the spinner.
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore re-enables scroll paging after a short page had turned it
                // off.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once; the blocking dialog from Yenile shows
                // progress instead.
                yenile.setRefreshing(false);
            }
        });
        // First load, asking for son = 50 rows.
        new Sonucal().execute();
    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.sistemmesajlari_menu, menu);
        return true;
    }

    /**
     * Only the delete-all item opens a dialog; every item, known or not, is reported as handled by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tummesajlarisil:
                // Deletion starts only from the positive button, and setCancelable(false) stops
                // back or an outside touch from closing the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.tummesajlarsilinecek))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //sil
                                new TumMesajlariSil().execute();
                            }
                        })
                        .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Called on the background thread by TumMesajlariSil. Sends a TumSistemMesajlariniSil SOAP 1.1
     * request with the user code and licence, then only logs whether the first response property
     * equals the success text. Any exception is printed and swallowed, so the calling task always
     * goes on to reload the list.
     */
    public String TumMesajlarSil() {
        try {
            String SOAP_ACTION4 = "http://service.crmprogrami.com/" + "TumSistemMesajlariniSil";
            String METHOD_NAME4 = "TumSistemMesajlariniSil";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request4 = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME4);
            request4.addProperty("pkodu", kullaniciadi);
            request4.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope4 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form an ASP.NET asmx service expects.
            envelope4.dotNet = true;
            envelope4.setOutputSoapObject(request4);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION4, envelope4);
            androidHttpTransport.debug = true;
            // bodyIn is the parsed response body; property 0 is the call's result string.
            SoapObject response = (SoapObject) envelope4.bodyIn;
            String getCevap = response.getProperty(0).toString();
            if (getCevap.equals("Mesajlar Silindi")) {
                Log.d("Mesaj", "MESAJLAR SİLİNDİ");
            } else {
                Log.d("Mesaj", "MESAJLAR SİLİNEMEDİ");
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        return msgid;
    }

    /**
     * Wraps TumMesajlarSil in a blocking, non-cancelable progress dialog and reloads the list
     * afterwards.
     */
    private class TumMesajlariSil extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        protected String doInBackground(String... params) {
            return TumMesajlarSil();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Reloads with Yenile rather than Sonucal, so the list returns to its first row after
            // everything was deleted.
            new Yenile().execute();
        }
    }

    /**
     * Back always opens the Menu activity and finishes this one, instead of returning to whatever
     * screen came before.
     */
    public void onBackPressed() {
        startActivity(new Intent(SistemMesajlari.this, Menu.class));
        finish();
    }

    /**
     * Initial and paging load. Each run requests son rows in one call and rebuilds the whole list,
     * and onPostExecute keeps the scroll position so a grown list does not jump back to the top.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread.
         */
        boolean hata = false;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... params) {
            // A fresh list is built every call. If the call fails, the screen keeps its rows and
            // shows the error.
            ArrayList<MesajlarDetayAlanlari> image_details1 = new ArrayList<MesajlarDetayAlanlari>();
            MesajlarDetayAlanlari vtDetay = new MesajlarDetayAlanlari();
            String SOAP_ACTION = "http://service.crmprogrami.com/" + "SistemMesajlarim";
            String METHOD_NAME = "SistemMesajlarim";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
            request.addProperty("pkodu", kullaniciadi);
            // Only son is sent as a size; ilk is not part of the request.
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // implicitTypes stops ksoap2 from writing xsi:type attributes on the request elements.
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // getResponse returns the body's result element; each row is one of its child
                // objects.
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    // Primitive children are skipped, so only complex entries become rows.
                    if (property instanceof SoapObject) {
                        SoapObject pii = (SoapObject) property;
                        // parseInt throws on a non-numeric "Sayi". The catch below then keeps the
                        // rows already shown.
                        sayi = Integer.parseInt(pii.getProperty("Sayi").toString());
                        MesajlarDetayAlanlari vtDetay1 = new MesajlarDetayAlanlari();
                        // Every row gets the same icon.
                        vtDetay1.setResim(ContextCompat.getDrawable(context, R.drawable.sistemmesajlari));
                        vtDetay1.setMsgid(pii.getProperty("Id").toString());
                        // ksoap2 renders an empty element as the text anyType{}, so that text is
                        // turned into an empty string for each shown field.
                        if (pii.getProperty("Tarih").toString().equals("anyType{}")) {
                            vtDetay1.setTarih("");
                        } else {
                            vtDetay1.setTarih(pii.getProperty("Tarih").toString());
                        }
                        if (pii.getProperty("Title").toString().equals("anyType{}")) {
                            vtDetay1.setKimden("");
                        } else {
                            vtDetay1.setKimden(pii.getProperty("Title").toString());
                        }
                        if (pii.getProperty("Message").toString().equals("anyType{}")) {
                            vtDetay1.setMesaj("");
                        } else {
                            // After trimming, semicolons become line breaks, so a message sent as
                            // a;b shows on two lines.
                            vtDetay1.setMesaj(pii.getProperty("Message").toString().trim().replace(";", "\n"));
                        }
                        image_details1.add(vtDetay1);
                    }
                }
            } catch (Exception exception) {
                // On any failure the rows already shown are kept and the error is shown.
                Log.d("HATAMESAJ", exception.toString());
                hata = true;
                return null;
            }
            // Assigned only after the whole loop succeeds, so the main thread never sees a
            // half-filled list.
            image_details = image_details1;
            return null;
        }

        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                // On failure the old adapter stays in place; only the dialog is closed and an
                // error Snackbar is shown.
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            SistemMesajlariAdapter imageDetailsAdapter = new SistemMesajlariAdapter(SistemMesajlari.this, image_details);
            // Remembers the last visible row so it is placed at the top of the rebuilt list; for
            // example, after resting on row 49 and loading 100 rows, row 49 is at the top and row
            // 50 follows.
            int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(imageDetailsAdapter);
            lv1.setSelectionFromTop(index, 0);
            pd.dismiss();
            // A short result means no more rows can come: with son = 100 and 73 rows returned,
            // paging stops until a pull-to-refresh.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are set only when rows exist, and each run replaces those set by the
            // previous run.
            if (image_details.size() > 0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long id) {
                        // Takes the item from the current adapter, so the id belongs to the
                        // pressed row even after a reload.
                        MesajlarDetayAlanlari currentItem = (MesajlarDetayAlanlari) lv1.getItemAtPosition(pos);
                        final String finalMesajid = currentItem.getMsgid();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SistemMesajlari.this);
                        builder.setMessage(getString(R.string.mesajsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    // Sends SistemMesajiSil with the row id and licence from
                                    // inside this click handler. On the exact success text it
                                    // shows a confirmation and reloads with Sonucal, keeping the
                                    // scroll position; any other text shows a failure message, and
                                    // exceptions are only printed.
                                    public void onClick(DialogInterface dialog, int id) {
                                        //sil
                                        try {
                                            MarshalBase64 marshal = new MarshalBase64();
                                            MarshalDouble marshalDouble = new MarshalDouble();
                                            String SOAP_ACTION = "http://service.crmprogrami.com/" + "SistemMesajiSil";
                                            String METHOD_NAME = "SistemMesajiSil";
                                            String URL = NAMESPACE + "mservice.asmx";
                                            SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
                                            request.addProperty("id", finalMesajid.toString());
                                            request.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            envelope.dotNet = true;
                                            // MarshalDate and MarshalDouble register their types
                                            // with the envelope before the request is written.
                                            new MarshalDate().register(envelope);
                                            new MarshalDouble().register(envelope);
                                            envelope.setOutputSoapObject(request);
                                            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                                            androidHttpTransport.call(SOAP_ACTION, envelope);
                                            androidHttpTransport.debug = true;
                                            SoapObject response = (SoapObject) envelope.bodyIn;
                                            String getCevap = response.getProperty(0).toString();
                                            if (getCevap.equals("Mesaj Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.mesajsilindi), Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.mesajsilinemedi), Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create();
                        builder.show();
                        return true;
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With threshold 1, paging starts once the last row is visible: with 50
                        // rows, last visible position 49 >= 50 - 1.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Skipped while the latest task's dialog is still showing, so an idle
                            // event during a load does not start a second one.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    // Grows the request by one page: son goes from 50 to 100, and
                                    // Sonucal then fetches all 100 rows.
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.sistemmesajinizbulunmamaktadir), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same fetch and parsing as Sonucal, used for pull-to-refresh and after delete-all. On success
     * it sets a new adapter and jumps to the first row instead of keeping the scroll position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Void doInBackground(Void... params) {
            ArrayList<MesajlarDetayAlanlari> image_details1 = new ArrayList<MesajlarDetayAlanlari>();
            MesajlarDetayAlanlari vtDetay = new MesajlarDetayAlanlari();
            String SOAP_ACTION = "http://service.crmprogrami.com/" + "SistemMesajlarim";
            String METHOD_NAME = "SistemMesajlarim";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
            request.addProperty("pkodu", kullaniciadi);
            // Uses the current son, which a refresh does not reset, so after paging to 150 a
            // refresh reloads all 150 rows.
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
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
                        SoapObject pii = (SoapObject) property;
                        sayi = Integer.parseInt(pii.getProperty("Sayi").toString());
                        MesajlarDetayAlanlari vtDetay1 = new MesajlarDetayAlanlari();
                        vtDetay1.setResim(ContextCompat.getDrawable(context, R.drawable.sistemmesajlari));
                        vtDetay1.setMsgid(pii.getProperty("Id").toString());
                        if (pii.getProperty("Tarih").toString().equals("anyType{}")) {
                            vtDetay1.setTarih("");
                        } else {
                            vtDetay1.setTarih(pii.getProperty("Tarih").toString());
                        }
                        if (pii.getProperty("Title").toString().equals("anyType{}")) {
                            vtDetay1.setKimden("");
                        } else {
                            vtDetay1.setKimden(pii.getProperty("Title").toString());
                        }
                        if (pii.getProperty("Message").toString().equals("anyType{}")) {
                            vtDetay1.setMesaj("");
                        } else {
                            vtDetay1.setMesaj(pii.getProperty("Message").toString().trim().replace(";", "\n"));
                        }
                        image_details1.add(vtDetay1);
                    }
                }
            } catch (Exception exception) {
                // The error is printed rather than logged under a tag; the rows already shown
                // stay.
                exception.printStackTrace();
                hata = true;
                return null;
            }
            image_details = image_details1;
            return null;
        }

        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new SistemMesajlariAdapter(SistemMesajlari.this, image_details));
            // A refresh always shows the list from its first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Same rule as in Sonucal: fewer rows than son turns paging off.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long id) {
                        MesajlarDetayAlanlari currentItem = (MesajlarDetayAlanlari) lv1.getItemAtPosition(pos);
                        final String finalMesajid = currentItem.getMsgid();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SistemMesajlari.this);
                        builder.setMessage(getString(R.string.mesajsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //sil
                                        try {
                                            MarshalBase64 marshal = new MarshalBase64();
                                            MarshalDouble marshalDouble = new MarshalDouble();
                                            String SOAP_ACTION = "http://service.crmprogrami.com/" + "SistemMesajiSil";
                                            String METHOD_NAME = "SistemMesajiSil";
                                            String URL = NAMESPACE + "mservice.asmx";
                                            SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
                                            request.addProperty("id", finalMesajid.toString());
                                            request.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            envelope.dotNet = true;

                                            new MarshalDate().register(envelope);
                                            new MarshalDouble().register(envelope);
                                            envelope.setOutputSoapObject(request);
                                            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                                            androidHttpTransport.call(SOAP_ACTION, envelope);
                                            androidHttpTransport.debug = true;
                                            SoapObject response = (SoapObject) envelope.bodyIn;
                                            String getCevap = response.getProperty(0).toString();
                                            if (getCevap.equals("Mesaj Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.mesajsilindi), Snackbar.LENGTH_LONG).show();
                                                // Reloads through Sonucal, which keeps the scroll
                                                // position instead of jumping to the top as this
                                                // task does.
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.mesajsilinemedi), Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create();
                        builder.show();
                        return true;
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // Raises son by 50 and loads through Sonucal, so paging started
                                // after a refresh also keeps its position.
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.sistemmesajinizbulunmamaktadir), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still open from a running task so it does not outlive the activity's
        // window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
