/*
 * Shows the user's open service records in a list loaded from a SOAP web service, with
 * pull-to-refresh and loading of more rows on scroll. On creation it clears notification 0, reads
 * account values from the default shared preferences and runs Sonucal, while a pull-to-refresh
 * runs Yenile. Both tasks show the shared progress dialog pd, call AcikServislerimListesi with the
 * row limit son, parse each returned row into a BulunanMusterilerDetayAlanlari, store the list in
 * image_details and replace the list adapter with it. After each successful load they attach
 * click, long-click and scroll listeners again: a tap opens Acikservislerimdetayi, a long press
 * opens the dialer, and scrolling to the end raises son by 50 and runs Sonucal again until a load
 * returns fewer rows than son. Sonucal keeps the last visible row in view, while Yenile returns
 * the list to the top.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class Acikservislerimlistesi extends AnaMenu {
    ImageButton menuyedon;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Filled from shared preferences in onCreate with "" as the default: kullaniciadi, lisans and
     * KNO go into every request, NAMESPACE is the base address of the service, and gps is passed
     * on to the detail screen.
     */
    String kullaniciadi, lisans, gps, KNO,NAMESPACE;
    /**
     * Holds the progress dialog of the most recently started task, because each task's
     * onPreExecute replaces it. The scroll listeners and onDestroy read it.
     */
    public ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    ListView lv1;
    String selectquery, userName, password, activityadi, driver, url;
    /**
     * Set to this activity in onCreate. The tasks use it for the progress dialog and, inside
     * doInBackground, to load the row icons.
     */
    Context context;
    /**
     * True once a load returned fewer rows than son. While it is true, scrolling to the end starts
     * no new load. Only the pull-to-refresh listener sets it back to false.
     */
    Boolean loadingMore = false;
    Double tenlem, tboylam, genlem, gboylam;
    String KM;
    /**
     * son is the row limit sent with each request. It starts at 50 and grows by 50 for each load
     * started from scrolling, so the requests ask for 50, 100, 150 rows and so on.
     */
    int sayi = 0, ilk = 1, son = 50;
    /**
     * Holds the rows of the latest finished load. doInBackground writes it at the end of the task,
     * and onPostExecute reads it to build the adapter and count the rows.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    BulunanMusterilerAdapter adapter;

    /**
     * Sets up the screen and starts the first load. The preference fields must be read before
     * Sonucal is executed, because its request is built from them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;

        /*
         ****************************************************
         Bildirim kaldır
         ****************************************************
         */
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes only this app's notification posted with id 0 and no tag, so opening the list
        // clears that alert. Other notifications stay.
        mNotifyMgr.cancel(0);

        /*
         ****************************************************
         Sharedpreference ile kullanıcı bilgilerini çekme
         ****************************************************
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        kullaniciadi = preferences.getString("kullaniciadi", "");
        lisans = preferences.getString("lisans", "");
        gps = preferences.getString("gpskullanimi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");

        /*
         ****************************************************
         Başlığı ayarla
         ****************************************************
         */
        setTitle(getString(R.string.acikservislerim));

        /*
         ****************************************************
         Listview ve arkaplanı ayarla
         ****************************************************
         */
        lv1 = findViewById(R.id.musterilistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        /*
         ****************************************************
         Refresh ayarla
         ****************************************************
         */
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        // A pull-to-refresh clears loadingMore first, so loading more on scroll can start again if
        // the refreshed result fills the limit.
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadingMore = false;
                        // execute() returns at once and the work runs in the background, so the
                        // swipe spinner is hidden on the next line while the progress dialog shows
                        // the wait instead.
                        new Acikservislerimlistesi.Yenile().execute();
                        yenile.setRefreshing(false);
                    }
                }
        );

        /*
         ****************************************************
         ilk liste yüklenir
         ****************************************************
         */
        new Acikservislerimlistesi.Sonucal().execute();

    }

    /**
     * Back does not call the default handling. It opens Servis_menu and finishes this activity, so
     * the list is not left on the back stack.
     */
    public void onBackPressed() {
        /*
         * Geri tuşuna basılınca eski aktiviteye döner
         */
        Intent intent = new Intent(this, Servis_menu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the list in the background and keeps the scroll position. It is used for the first
     * load and for every load started by scrolling to the end.
     */
    class Sonucal extends AsyncTask<Void, Integer, Void> {
        /**
         * Set to true by doInBackground on any exception. onPostExecute then shows the error
         * message instead of binding rows.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            /*
             *****************************************************
             Progress dilog başlat
             *****************************************************
             */
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Progress dilog zorunlu/buton yok
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            // Progress dialogu göster
            pd.show();

        }

        protected Void doInBackground(Void... arg0) {
            // This local list hides the field of the same name. Building a fresh list means each
            // load replaces the rows rather than adding to the previous ones.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari musterilerdetaybilgileri = new BulunanMusterilerDetayAlanlari();
            String namespace = "http://service.crmprogrami.com/";
            String methodName = "AcikServislerimListesi";
            // The SOAPAction value is the namespace followed by the method name, and it must match
            // the operation the service publishes.
            String soapAction = namespace + methodName;
            // NAMESPACE comes from preferences and is used as a base address. It must end with "/"
            // for the service file name to be appended. If it is empty, the call fails inside the
            // try and the error message is shown.
            String URL = NAMESPACE + "mservice.asmx";
            // The server receives the username as tekn, the license as firmakodu, KNO as kno and
            // the current row limit son. A preference that is missing is sent as an empty string.
            final SoapObject Request = new SoapObject(namespace, methodName);
            Request.addProperty("tekn", kullaniciadi);
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the form an ASP.NET .asmx service
            // expects. implicitTypes leaves out the xsi:type attributes on them.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                // This call is blocking network I/O. It must stay in doInBackground, because
                // Android throws NetworkOnMainThreadException for network use on the UI thread.
                androidHttpTransport.call(soapAction, envelope);
                // If the response is not a SoapObject, for example on a fault or an empty reply,
                // the cast throws. The catch then keeps the rows already shown and the error
                // message is shown.
                SoapObject soapObject = (SoapObject) envelope.getResponse();
                // Only child elements that are SoapObject become rows. Plain values in the
                // response are skipped.
                for (int j = 0; j < soapObject.getPropertyCount(); j++) {
                    Object obj = soapObject.getProperty(j);
                    if (obj instanceof SoapObject) {
                        SoapObject st = (SoapObject) obj;
                        // Every row overwrites `sayi`, so it keeps the value from the last row
                        // parsed. A value that is not a number throws into the catch below and
                        // fails the load.
                        sayi = Integer.parseInt(st.getProperty("Sayi").toString());
                        musterilerdetaybilgileri = new BulunanMusterilerDetayAlanlari();
                        // Only the exact value "E" selects the urgent icon. Any other value,
                        // including an empty one, gets the normal icon.
                        if (st.getProperty("Acil").toString().equals("E")) {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.acikservislerimacil);
                            musterilerdetaybilgileri.setResim(drawable);

                        } else {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.acikservislerim);
                            musterilerdetaybilgileri.setResim(drawable);

                        }
                        musterilerdetaybilgileri.setAfis(st.getProperty("Afis").toString());
                        musterilerdetaybilgileri.setKodu(st.getProperty("Kodu").toString());
                        // ksoap2 turns an empty element into the text "anyType{}", so that text is
                        // treated as missing. A present Sisno such as 123 is stored as " - 123",
                        // and a missing one as "".
                        if (st.getProperty("Sisno").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setSisno("");
                        } else {
                            musterilerdetaybilgileri.setSisno(" - " + st.getProperty("Sisno").toString());
                        }

                        if (st.getProperty("Firma").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setFirma("");
                        } else {
                            musterilerdetaybilgileri.setFirma(st.getProperty("Firma").toString());
                        }

                        if (st.getProperty("Bildiren").toString().equals("anyType{}")) {
                            // Tarih is always included, and Bildiren is added only when present. A
                            // row with both becomes the date label, " :", the date, " - ", the
                            // reporter label, " :" and the name.
                            musterilerdetaybilgileri.setAdres(getString(R.string.tarih) + " :" + st.getProperty("Tarih").toString());
                        } else {
                            musterilerdetaybilgileri.setAdres(getString(R.string.tarih) + " :" + st.getProperty("Tarih").toString() + " - " + getString(R.string.bildiren) + " :" + st.getProperty("Bildiren").toString());
                        }

                        // Bariz is stored through setTelefon, while the Telefon and Telefon2
                        // fields go to setPhone and setPhone2. The long-press dialer reads only
                        // the Phone and Phone2 values.
                        if (st.getProperty("Bariz").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setTelefon("");
                        } else {
                            musterilerdetaybilgileri.setTelefon(st.getProperty("Bariz").toString());
                        }

                        if (st.getProperty("Telefon").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setPhone("");
                        } else {
                            musterilerdetaybilgileri.setPhone(st.getProperty("Telefon").toString());
                        }
                        if (st.getProperty("Telefon2").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setPhone2("");
                        } else {
                            musterilerdetaybilgileri.setPhone2(st.getProperty("Telefon2").toString());
                        }
                        image_details.add(musterilerdetaybilgileri);

                    }
                }

            } catch (Exception e) {
                // The exception is only logged, and hata makes onPostExecute show the error
                // message. Any rows parsed before the failure still reach the field on the next
                // step.
                Log.d("SONUCALEXECUTE", e.toString());
                hata = true;
            }

            // Hands the list to the activity field, which onPostExecute reads. Inside
            // onPostExecute, the name image_details means this field, because the local list
            // belongs to doInBackground.
            Acikservislerimlistesi.this.image_details = image_details;
            return (null);
        }

        /**
         * Runs on the UI thread after doInBackground. On success it binds the rows and attaches
         * the listeners again. On failure it returns early, so the adapter and listeners from the
         * last good load stay in place.
         */
        protected void onPostExecute(Void unused) {

            /*
             *****************************************************
             Listview bağla.
             *****************************************************
             */
            if (hata) {
                // The dialog has to be dismissed on this path too, because it cannot be cancelled
                // and the scroll listener starts no new load while it is showing.
                pd.dismiss();
                SnackBar.make(coordinatorLayout,
                        getString(R.string.birhataolustu),
                        Snackbar.LENGTH_LONG).show();
                return;
            }
            // This position is read before the adapter is replaced, because the new adapter resets
            // the list.
            int currentPosition = lv1.getLastVisiblePosition();
            // A new adapter is built with the whole result each time, so the list shows exactly
            // the rows of the latest load.
            lv1.setAdapter(new BulunanMusterilerAdapter(Acikservislerimlistesi.this, image_details));
            /*
             *****************************************************
             Yeniden çekilen listenin aynı noktada başlamasını sağlar
             *****************************************************
             */
            lv1.setSelectionFromTop(currentPosition, 0);

            /*
             *****************************************************
             Progress dialogu durdur.
             *****************************************************
             */
            pd.dismiss();

            // Fewer rows than asked for means the server has no more. For example, with son = 100
            // and 73 rows returned, further scroll loads stop until a
            // pull-to-refresh sets this back to false.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // The listeners are attached only when rows exist. An empty result shows the
            // no-records message, and because son is greater than 0, that result has already set
            // loadingMore.
            if (image_details.size() > 0) {
                /*
                 * Listview lerle ilgili ayarlamalar
                 */
                //kullanıcı liste itemlerine tıkladıgında yapilacaklar
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Listview de tıklanan alındır
                        BulunanMusterilerDetayAlanlari musteriler = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {
                            // geçiş efekti
                            Animation startAnimation = AnimationUtils.loadAnimation(Acikservislerimlistesi.this, R.anim.fade_out);
                            view.startAnimation(startAnimation);
                            // The detail screen receives afis, kodu and the GPS preference under
                            // these keys. finish() follows, so pressing Back on the detail screen
                            // does not return to this list.
                            final Intent intent = new Intent(Acikservislerimlistesi.this, Acikservislerimdetayi.class);
                            intent.putExtra("afis", musteriler.getAfis()
                                    .toString());
                            intent.putExtra("kodu", musteriler.getKodu()
                                    .toString());
                            intent.putExtra("gpskullanimi", gps);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            // The exception is only printed. If a getter returns null, the screen
                            // simply stays on the list and nothing opens.
                            e.printStackTrace();
                        }
                    }
                });

                //kullanıcı liste itemlerine uzun tıkladıgında yapilacaklar
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Tıklanan değer alınır
                        BulunanMusterilerDetayAlanlari musteri = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        final String telefon = musteri.getPhone();
                        final String telefon2 = musteri.getPhone2();

                        if (telefon.length() > 0 && telefon2.length() > 0) {
                            // With both numbers present, each dialog button is labelled with one
                            // number. setCancelable(true) lets Back or a touch outside close the
                            // dialog without dialing.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Acikservislerimlistesi.this);
                            builder.setMessage("Arayacağınız numarayı seçiniz")
                                    .setCancelable(true)
                                    .setPositiveButton(telefon, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,  int which) {
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in but does not place the call. trim removes spaces
                                            // around the number before it goes into the tel: URI.
                                            callIntent.setData(Uri.parse("tel:" + telefon.toString().trim()));
                                            startActivity(callIntent);
                                        }
                                    })
                                    .setNegativeButton(telefon2, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int which) {
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            callIntent.setData(Uri.parse("tel:" + telefon2.toString().trim()));
                                            startActivity(callIntent);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (telefon.length() > 0) {
                                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                                intent1.setData(Uri.parse("tel:" + telefon.toString().trim()));
                                startActivity(intent1);
                            } else if (telefon2.length() > 0) {
                                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                                intent2.setData(Uri.parse("tel:" + telefon2.toString().trim()));
                                startActivity(intent2);
                            }
                        }
                        // Returning true consumes the long press, so the normal click listener
                        // does not also open the detail screen. This holds even when the row has
                        // no number and nothing is dialed.
                        return true;
                    }
                });
                //Listview içindeki title değerleri aşağı kaydırınca buna ilişkin yapması gerekenler
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int last = lv1.getCount() - 1;
                        // A new page loads only when scrolling has stopped (the idle state), no
                        // progress dialog is showing and the last row is visible. The dialog check
                        // keeps a second request from starting while one is running, since `pd`
                        // always holds the most recently shown dialog.
                        if (scrollState == SCROLL_STATE_IDLE == true && pd.isShowing() == false && lv1.getLastVisiblePosition() >= last && !loadingMore) {
                            // Each page asks for 50 more rows. For example, son moves from 50 to
                            // 100, and the new request fetches up to 100 rows that replace the
                            // list.
                            ilk = ilk + 50;
                            son = son + 50;
                            new Acikservislerimlistesi.Sonucal().execute();


                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore)
                                return;
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,
                        getString(R.string.kayitbulunamadi),
                        Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Reloads the list after a pull-to-refresh. It sends the same request as Sonucal, but shows
     * the result from the first row.
     */
    class Yenile extends AsyncTask<Void, Integer, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            /*
             *****************************************************
             Progress dilog başlat
             *****************************************************
             */
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // Progress dilog zorunlu/buton yok
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            // Progress dialogu göster
            pd.show();
            // Logs each time the refresh dialog is shown, under its own tag.
            Log.d("PROGRESS DIGALOG YENILE","SHOW");

        }

        protected Void doInBackground(Void... arg0) {
            // A fresh local list, as in Sonucal, so a refresh never keeps rows from earlier loads.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari musterilerdetaybilgileri = new BulunanMusterilerDetayAlanlari();
            String namespace = "http://service.crmprogrami.com/";
            String methodName = "AcikServislerimListesi";
            String soapAction = namespace + methodName;
            String URL = NAMESPACE + "mservice.asmx";
            final SoapObject Request = new SoapObject(namespace, methodName);
            Request.addProperty("tekn", kullaniciadi);
            // son is not reset here. After two page loads son is 150, so a refresh asks for 150
            // rows and keeps the same amount loaded.
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(soapAction, envelope);
                // A response that is not a SoapObject throws here. The catch then sets hata, and
                // onPostExecute shows the error message.
                SoapObject soapObject = (SoapObject) envelope.getResponse();
                for (int j = 0; j < soapObject.getPropertyCount(); j++) {
                    Object obj = soapObject.getProperty(j);
                    if (obj instanceof SoapObject) {
                        SoapObject st = (SoapObject) obj;
                        // Overwritten per row, so the last row's value is kept. A value that is
                        // not a number ends parsing and fails the load.
                        sayi = Integer.parseInt(st.getProperty("Sayi").toString());
                        musterilerdetaybilgileri = new BulunanMusterilerDetayAlanlari();
                        if (st.getProperty("Acil").toString().equals("E")) {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.acikservislerimacil);
                            musterilerdetaybilgileri.setResim(drawable);

                        } else {
                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.acikservislerim);
                            musterilerdetaybilgileri.setResim(drawable);

                        }
                        musterilerdetaybilgileri.setAfis(st.getProperty("Afis").toString());
                        musterilerdetaybilgileri.setKodu(st.getProperty("Kodu").toString());
                        // "anyType{}" marks an empty element, so it is stored as "". A present
                        // value gets the leading " - " separator.
                        if (st.getProperty("Sisno").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setSisno("");
                        } else {
                            musterilerdetaybilgileri.setSisno(" - " + st.getProperty("Sisno").toString());
                        }

                        if (st.getProperty("Firma").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setFirma("");
                        } else {
                            musterilerdetaybilgileri.setFirma(st.getProperty("Firma").toString());
                        }

                        if (st.getProperty("Bildiren").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setAdres(getString(R.string.tarih) + " :" + st.getProperty("Tarih").toString());
                        } else {
                            musterilerdetaybilgileri.setAdres(getString(R.string.tarih) + " :" + st.getProperty("Tarih").toString() + " - " + getString(R.string.bildiren) + " :" + st.getProperty("Bildiren").toString());
                        }

                        if (st.getProperty("Bariz").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setTelefon("");
                        } else {
                            musterilerdetaybilgileri.setTelefon(st.getProperty("Bariz").toString());
                        }

                        if (st.getProperty("Telefon").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setPhone("");
                        } else {
                            musterilerdetaybilgileri.setPhone(st.getProperty("Telefon").toString());
                        }
                        if (st.getProperty("Telefon2").toString().equals("anyType{}")) {
                            musterilerdetaybilgileri.setPhone2("");
                        } else {
                            musterilerdetaybilgileri.setPhone2(st.getProperty("Telefon2").toString());
                        }
                        image_details.add(musterilerdetaybilgileri);

                    }
                }

            } catch (Exception e) {
                // Logged under its own tag, so a failed refresh can be told apart from a failed
                // page load in the log.
                Log.d("YENILEEXECUTE", e.toString());
                hata = true;
            }

            // Publishes the refreshed list to the field, which onPostExecute uses for the adapter
            // and for the row count.
            Acikservislerimlistesi.this.image_details = image_details;
            return (null);
        }

        /**
         * Binds the refreshed rows the same way as Sonucal, except that the list starts at the
         * top. An error leaves the old list and listeners unchanged.
         */
        protected void onPostExecute(Void unused) {

            /*
             *****************************************************
             Listview bağla.
             *****************************************************
             */
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,
                        getString(R.string.birhataolustu),
                        Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(Acikservislerimlistesi.this, image_details));
            /*
             *****************************************************
             Yenilenen liste en baştan gösterilir
             *****************************************************
             */
            lv1.setSelectionFromTop(0, 0);

            /*
             *****************************************************
             Progress dialogu durdur.
             *****************************************************
             */
            pd.dismiss();

            // This sets loadingMore again if the refresh returned fewer rows than son, for example
            // 40 rows when 50 were asked for. onRefresh cleared it just before the task ran.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                /*
                 * Listview lerle ilgili ayarlamalar
                 */
                //kullanıcı liste itemlerine tıkladıgında yapilacaklar
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Listview de tıklanan alındır
                        BulunanMusterilerDetayAlanlari musteriler = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {
                            // geçiş efekti
                            Animation startAnimation = AnimationUtils.loadAnimation(Acikservislerimlistesi.this, R.anim.fade_out);
                            view.startAnimation(startAnimation);
                            final Intent intent = new Intent(Acikservislerimlistesi.this, Acikservislerimdetayi.class);
                            intent.putExtra("afis", musteriler.getAfis()
                                    .toString());
                            intent.putExtra("kodu", musteriler.getKodu()
                                    .toString());
                            intent.putExtra("gpskullanimi", gps);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                //kullanıcı liste itemlerine uzun tıkladıgında yapilacaklar
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Tıklanan değer alınır
                        BulunanMusterilerDetayAlanlari musteri = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);

                        final String telefon = musteri.getPhone();
                        final String telefon2 = musteri.getPhone2();

                        if (telefon.length() > 0 && telefon2.length() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Acikservislerimlistesi.this);
                            // Unlike the dialog in Sonucal, this one is not cancellable: Back and
                            // a touch outside do nothing, so it closes only when one of the two
                            // numbers is chosen, which opens the dialer.
                            builder.setMessage("Arayacağınız numarayı seçiniz")
                                    .setCancelable(false)
                                    .setPositiveButton(telefon, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            callIntent.setData(Uri.parse("tel:" + telefon.toString().trim()));
                                            startActivity(callIntent);
                                        }
                                    })
                                    .setNegativeButton(telefon2, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            callIntent.setData(Uri.parse("tel:" + telefon2.toString().trim()));
                                            startActivity(callIntent);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (telefon.length() > 0) {
                                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                                intent1.setData(Uri.parse("tel:" + telefon.toString().trim()));
                                startActivity(intent1);
                            } else if (telefon2.length() > 0) {
                                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                                intent2.setData(Uri.parse("tel:" + telefon2.toString().trim()));
                                startActivity(intent2);
                            }
                        }
                        return true;
                    }
                });
                //Listview içindeki title değerleri aşağı kaydırınca buna ilişkin yapması gerekenler
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    // After a refresh, reaching the end starts Sonucal and not Yenile, so later
                    // pages keep the scroll position.
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int last = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE == true && pd.isShowing() == false && lv1.getLastVisiblePosition() >= last && !loadingMore) {
                            // ilk and son both grow by 50. Only son goes into the request, so 150
                            // becomes 200.
                            ilk = ilk + 50;
                            son = son + 50;
                            new Acikservislerimlistesi.Sonucal().execute();


                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore)
                                return;
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout,
                        getString(R.string.kayitbulunamadi),
                        Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Dismisses the dialog held in pd before the activity is destroyed, so its window does not
     * outlive the activity. Only the latest dialog is reachable through pd.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
