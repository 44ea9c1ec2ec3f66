/*
 * Loads the current user's unread messages from the SOAP service in a background task and shows
 * them in a list, keeping the scroll position across reloads. Paging works by raising son by 50
 * whenever the list comes to rest at its end, then reloading from the start with the larger limit;
 * loadingMore stops this once a load returns fewer than son rows. A tap hands the message to
 * MesajDetayi and closes this list, and Back always returns to Menu.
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

/**
 * The user's unread messages (the count Menu shows as Okunmamismesajlarim). Tapping a message
 * opens MesajDetayi, which answers it and marks it read, then comes back here.
 */
public class MesajListesi extends AnaMenu {
    CoordinatorLayout coordinatorLayout;
    private Context context;
    private ProgressDialog pd;
    /**
     * Set once a load returns fewer rows than son, which stops paging.
     */
    Boolean loadingMore = false;
    String NAMESPACE, lisans, KNO;
    /**
     * The receiver's name as the service gives it. Every listed message is addressed to this user
     * (kimekno = KNO), so one value serves all rows.
     */
    String kime = "";
    /**
     * son is the row limit sent to the service. It starts at 50 and grows by 50 per page, so the
     * third load asks for 150. sayi ends up holding the Sayi of the last row parsed.
     */
    int sayi = 0, ilk = 1, son = 50;
    SharedPreferences preferences;
    ListView lv1;
    ArrayList<MesajlarDetayAlanlari> image_details = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mesajlistesi);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        KNO = preferences.getString("KNO", "");
        setTitle(getString(R.string.okunmamismesajlarim));
        lv1 = findViewById(R.id.mesajlistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears loadingMore so that paging can resume, but it keeps son, so it
                // reloads as many rows as were already shown.
                loadingMore = false;
                new Sonucal().execute();
                yenile.setRefreshing(false);
            }
        });
        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {
        // Always opens Menu afresh and closes this screen, whichever screen came before.
        startActivity(new Intent(MesajListesi.this, Menu.class));
        finish();
    }

    /**
     * Loads up to son unread messages of this user and keeps the scroll position.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * hata belongs to each task, so one failed load does not affect the next.
         */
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
            ArrayList<MesajlarDetayAlanlari> image_details1 = new ArrayList<MesajlarDetayAlanlari>();
            String SOAP_ACTION = "http://service.crm.example/" + "OkunmamisMesajlarim";
            String METHOD_NAME = "OkunmamisMesajlarim";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", METHOD_NAME);
            request.addProperty("kimekno", KNO);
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
                        // Parsed on every row, so sayi ends as the last row's value; a non-numeric
                        // Sayi throws and fails the whole load.
                        sayi = Integer.parseInt(pii.getProperty("Sayi").toString());
                        MesajlarDetayAlanlari vtDetay1 = new MesajlarDetayAlanlari();
                        vtDetay1.setResim(ContextCompat.getDrawable(context, R.drawable.mesajlarim));
                        vtDetay1.setMsgid(pii.getProperty("Msgid").toString());
                        // The sender's user number is kept as the row's code; MesajDetayi
                        // answers to it.
                        vtDetay1.setKodu(pii.getProperty("Kimdenkno").toString());
                        // ksoap2 gives empty elements as anyType{}, and these become "" so the row
                        // shows a blank.
                        if (pii.getProperty("Tarih").toString().equals("anyType{}")) {
                            vtDetay1.setTarih("");
                        } else {
                            vtDetay1.setTarih(pii.getProperty("Tarih").toString());
                        }
                        if (pii.getProperty("Kimden").toString().equals("anyType{}")) {
                            vtDetay1.setKimden("");
                        } else {
                            vtDetay1.setKimden(pii.getProperty("Kimden").toString());
                        }
                        if (pii.getProperty("Msgtxt").toString().equals("anyType{}")) {
                            vtDetay1.setMesaj("");
                        } else {
                            // Only the message text is trimmed; the other fields keep their
                            // spacing.
                            vtDetay1.setMesaj(pii.getProperty("Msgtxt").toString().trim());
                        }
                        // Overwritten row by row, and left at its old value when a row's Kime is
                        // empty.
                        if (!pii.getProperty("Kime").toString().equals("anyType{}")) {
                            kime = pii.getProperty("Kime").toString();
                        }
                        image_details1.add(vtDetay1);
                    }
                }
            } catch (Exception exception) {
                Log.d("HATAMESAJ", exception.toString());
                hata = true;
                return null;
            }
            // Written on the background thread; AsyncTask makes this write visible to
            // onPostExecute.
            image_details = image_details1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Taken before the adapter is replaced and restored after it, so a reload lands where
            // the user was. For example, if row 49 was the last one visible, the new list opens
            // with row 49 at the top.
            int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(new MesajlarAdapter(MesajListesi.this, image_details));
            lv1.setSelectionFromTop(index, 0);
            pd.dismiss();
            // Fewer rows than asked means the end has been reached: with son at 100 and 73 rows
            // back, loadingMore becomes true and scrolling no longer loads.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are attached only after a non-empty load; an empty result just shows the
            // snackbar.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        MesajlarDetayAlanlari secilen = (MesajlarDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(MesajListesi.this, R.anim.fade_out));
                            // MesajDetayi swaps sender and receiver when it sends the reply.
                            Intent intent = new Intent(MesajListesi.this, MesajDetayi.class);
                            intent.putExtra("kimdenkno", secilen.getKodu());
                            intent.putExtra("kimden", secilen.getKimden());
                            intent.putExtra("kimekno", KNO);
                            intent.putExtra("kime", kime);
                            intent.putExtra("okunanmsgid", secilen.getMsgid());
                            startActivity(intent);
                            // MesajDetayi opens a fresh list when it is done.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        // The next page loads only when scrolling stops on the last row, no load
                        // is running (the dialog is down), and more rows may exist.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - 1 && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.mesajinizbulunmamaktadir), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a leaked-window error if the activity is destroyed mid-load.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
