/*
 * Lets a technician record service operations for the record passed in as afis, and list or delete
 * the operations already saved for it, using a SOAP service whose base address comes from the
 * NAMESPACE preference. The entry tab collects a status code, a description, and start and end
 * times held in saat1 and saat2. The save menu item runs IslemGirisi, which calls ServisIslemEkle
 * off the UI thread. The list tab is filled by Sonucal at start, after a save or delete and when
 * the list reaches its bottom, or by Yenile on a swipe; both fetch the first son rows and replace
 * the adapter. The shared fields pd, son and loadingMore tie the tasks together: a showing pd
 * blocks further paging, and loadingMore stops it once a load comes back short.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IslemEkle extends AnaMenu {

    ListView lv1;
    Context context;
    EditText txtdurumkodu,txtaciklama,txtsaat1,txtsaat2;
    /**
     * lisans and pkodu come from preferences and go out as firmakodu and teknisyen; afis comes
     * from the starting intent and is sent with every list and save request.
     */
    String lisans,pkodu,durumkodu,aciklama,afis;
    /**
     * Every request appends mservice.asmx to this prefix, so the stored value is expected to end
     * with a path separator.
     */
    String NAMESPACE;
    SharedPreferences preferences;
    TabHost tabHost;
    /**
     * One progress dialog slot shared by all three tasks. Each task overwrites it in onPreExecute,
     * and the scroll listeners treat a showing dialog as a load still running.
     */
    ProgressDialog pd;
    int ilk = 1;
    /**
     * Number of rows asked for on each list request. The list always starts from its first row and
     * grows by 50 at the bottom, so requests ask for 50, then 100, then 150 rows.
     */
    int son = 50;
    int sayi = 0;
    /**
     * Reference of the row last long-pressed. The delete request built when the dialog's delete
     * button is pressed reads it.
     */
    int refno = 0;
    /**
     * Outcome of the last save: 1 when the service replied with its success text, otherwise 0,
     * including after any exception.
     */
    int sonuc = 0;
    CoordinatorLayout coordinatorLayout;
    /**
     * True when the last list load came back with fewer rows than son, meaning there is nothing
     * more to page in.
     */
    Boolean loadingMore = false;
    /**
     * Rows from the last list request. They are written in the background and read in
     * onPostExecute to build the adapter.
     */
    ArrayList<IslemlerModel> kullanilan_malzemeler = null;
    String islemrefno = "";
    /**
     * Start time sent with a new operation. The pickers change only the hour and minute, so the
     * date and seconds stay as they were when the activity was created.
     */
    Calendar saat1 = Calendar.getInstance();
    /**
     * HH:mm is a 24-hour format, matching the pickers, which are opened with is24HourView set to
     * true.
     */
    SimpleDateFormat fmtDateAndTimesaat1 = new SimpleDateFormat("HH:mm");
    /**
     * Runs when the user confirms the picker: it writes the picked hour and minute into saat1,
     * which the save request reads, and shows them in the start box.
     */
    TimePickerDialog.OnTimeSetListener bassaatdialog = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            saat1.set(Calendar.HOUR_OF_DAY, hourOfDay);
            saat1.set(Calendar.MINUTE, minute);
            txtsaat1.setText(fmtDateAndTimesaat1.format(saat1.getTime()));
        }
    };
    Calendar saat2 = Calendar.getInstance();
    SimpleDateFormat fmtDateAndTimesaat2 = new SimpleDateFormat("HH:mm");
    /**
     * Same as the start-time listener, but it writes into saat2 and the end-time box.
     */
    TimePickerDialog.OnTimeSetListener bitsaatdialog = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            saat2.set(Calendar.HOUR_OF_DAY, hourOfDay);
            saat2.set(Calendar.MINUTE, minute);
            txtsaat2.setText(fmtDateAndTimesaat2.format(saat2.getTime()));
        }
    };
    /**
     * Reads the connection settings and afis, builds both tabs, and wires the swipe refresh, the
     * status picker and the time pickers. It then starts the first list load with Sonucal.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.servis_islemler);

        // A missing key yields an empty string, which is then used as it is in the request URL and
        // properties.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        pkodu = preferences.getString("kullaniciadi", "");

        // afis is read from the starting intent's extras, and the same value scopes both the
        // listed rows and any new entry.
        Bundle b = new Bundle();
        b = getIntent().getExtras();
        afis = b.getString("afis");
        setTitle(getString(R.string.servisislemleri));

        txtdurumkodu = (EditText) findViewById(R.id.edittext_servisislem_durumkodu);
        txtaciklama = (EditText) findViewById(R.id.edittext_servisislem_aciklama);
        txtsaat1 = (EditText) findViewById(R.id.edittext_servisislem_saat1);
        txtsaat2 = (EditText) findViewById(R.id.edittext_servisislem_saat2);

        // Both boxes start at the creation time held in saat1 and saat2, so saving without picking
        // a time sends that time.
        txtsaat1.setText(fmtDateAndTimesaat1.format(saat1.getTime()));
        txtsaat2.setText(fmtDateAndTimesaat2.format(saat2.getTime()));

        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() must run before addTab when the TabHost is found with findViewById rather than
        // supplied by a TabActivity.
        tabHost.setup();

        // tag1 is the entry tab; the save path switches back to it by this tag when the
        // description is missing.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("tag1");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(getString(R.string.islemgirisi));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("tag2");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator(getString(R.string.islemler));
        tabHost.addTab(spec3);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore lets paging resume after the refresh; Yenile then sets it
                // again from its own result.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once, because Yenile shows its own progress
                // dialog instead.
                yenile.setRefreshing(false);

            }
        });

        // First load of the list, with son still at 50.
        new Sonucal().execute();

        txtdurumkodu.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The picker is started for a result with request code 13. onActivityResult then
                // puts the ISLEMDURUM extra it returns into the status box.
                Intent intent = new Intent(IslemEkle.this, OkodListesi.class);
                intent.putExtra("aktivite", "com.velvavex.IslemEkle");
                intent.putExtra("falan", "ISLEMDURUM");
                intent.putExtra("activityadi", IslemEkle.this.getString(R.string.islemdurumlistesi));
                startActivityForResult(intent, 13);
                // Returning true marks the long press as handled, so it does not fall through to
                // the default long-press handling.
                return true;
            }
        });

        txtsaat1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtsaat1.requestFocus();
                    // The dialog opens at the current time in 24-hour view. bassaatdialog updates
                    // saat1 again only if the user confirms a different time.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(IslemEkle.this, bassaatdialog,hour, minute, true);
                    mTimePicker.show();
                    // Shows the current time at once and takes it into saat1, which the request
                    // sends, so a cancelled picker saves the time shown.
                    saat1.set(Calendar.HOUR_OF_DAY, hour);
                    saat1.set(Calendar.MINUTE, minute);
                    txtsaat1.setText(fmtDateAndTimesaat1.format(mcurrentTime.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;                }
        });

        txtsaat2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    txtsaat2.requestFocus();
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    // bitsaatdialog is the end-time counterpart, writing into saat2.
                    mTimePicker = new TimePickerDialog(IslemEkle.this, bitsaatdialog, hour, minute, true);
                    mTimePicker.show();

                    // As for the start time, saat2 takes the time shown.
                    saat2.set(Calendar.HOUR_OF_DAY, hour);
                    saat2.set(Calendar.MINUTE, minute);
                    txtsaat2.setText(fmtDateAndTimesaat2.format(mcurrentTime.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }
    /**
     * Resets the entry form after every save attempt, whether it succeeded or failed, so a
     * rejected entry has to be typed again.
     */
    public void Temizle(){
        islemrefno ="";
        txtdurumkodu.setText("");
        txtaciklama.setText("");
        // Times go back to the values held in saat1 and saat2 (the last picked or long-pressed),
        // not to the current time.
        txtsaat1.setText(fmtDateAndTimesaat1.format(saat1.getTime()));
        txtsaat2.setText(fmtDateAndTimesaat2.format(saat2.getTime()));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.islem_ekle_menu, menu);
        return true;
    }

    /**
     * Only islemkaydet does anything. A blank description sends the user back to the entry tab
     * with an error on that field; otherwise IslemGirisi posts the form. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.islemkaydet) {
            try {
                // trim makes a description of only spaces count as empty: "   " is refused, while
                // " a " goes through.
                if (TextUtils.isEmpty(txtaciklama.getText().toString().trim())) {
                    tabHost.setCurrentTabByTag("tag1");
                    txtaciklama.setError(getString(R.string.error_field_required));
                    txtaciklama.requestFocus();
                } else {
                    new IslemGirisi().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return true;
    }

    /**
     * Builds and sends the ServisIslemEkle call synchronously, so it has to run off the UI thread,
     * as IslemGirisi runs it. It reads the text boxes directly, stores the outcome in sonuc and
     * returns it.
     */
    public Integer ServisIslemEkle(){
        try {
            String SOAP_ACTION = "http://service.example/" + "ServisIslemEkle";
            String URL = NAMESPACE+ "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.example/","ServisIslemEkle");
            // Both times go out as java.util.Date values taken from the Calendars, so they keep
            // the creation date along with the chosen hour and minute.
            Request.addProperty("saat1", new Date(saat1.getTimeInMillis()));
            Request.addProperty("saat2", new Date(saat2.getTimeInMillis()));
            Request.addProperty("afis", afis);
            Request.addProperty("durum", txtdurumkodu.getText().toString());
            Request.addProperty("aciklama", txtaciklama.getText().toString());
            Request.addProperty("teknisyen", pkodu.toString());
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 writes the request in the form an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;

            // MarshalDate is registered before the request is set on the envelope, so the two Date
            // properties are written through it.
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            httpTransport.call(SOAP_ACTION, envelope);
            httpTransport.debug = true;
            Object response = envelope.getResponse();
            // The reply is read from the first property of bodyIn and compared with the exact
            // success text the service returns. Any other text counts as a failure.
            SoapObject obj = (SoapObject) envelope.bodyIn;
            Log.d("IslemSonucu", obj.getProperty(0).toString());
            if (obj.getProperty(0).toString().equals("İşlem Kaydedildi")){
                sonuc = 1;
            }else
            {
                sonuc = 0;
            }
        } catch(Exception ex) {
            // Any exception, from the transport or from reading the reply, ends in sonuc 0, so
            // callers only ever see 0 or 1.
            sonuc = 0;
            Log.d("STOKSAYIM",ex.toString());
        }
        return sonuc;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 13 with returned data is handled. A picker that returns no intent leaves
        // the status box as it was.
        if (requestCode == 13 && data != null) {
            String result = data.getStringExtra("ISLEMDURUM");
            txtdurumkodu.setText(result);
        }
    }
    /**
     * Shows a non-cancellable progress dialog while ServisIslemEkle runs in the background, then
     * reports the outcome on the UI thread.
     */
    private class IslemGirisi extends AsyncTask<Integer, Integer, Integer> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return ServisIslemEkle();
        }

        @Override
        protected void onPostExecute(Integer islemsonuc) {
            pd.dismiss();
            // sonuc holds the same value that doInBackground returned. On success the list is
            // reloaded through Sonucal at the current son, keeping the scroll position, and on
            // either outcome the form is cleared.
            if (sonuc == 1) {
                SnackBar.make(coordinatorLayout, getString(R.string.islemkaydedildi),
                        Snackbar.LENGTH_LONG).show();
                new Sonucal().execute();
                Temizle();
            }else
            {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz),
                        Snackbar.LENGTH_LONG).show();
                Temizle();
            }
        }
    }
    /**
     * Reloads the operation list from the SOAP service and scrolls back to the top.
     * */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in the background when the call or the parsing throws, and read in onPostExecute on
         * the UI thread after doInBackground has finished.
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
            ArrayList<IslemlerModel> islembilgileri = new ArrayList<>();
            IslemlerModel islemler = new IslemlerModel();
            String SOAP_ACTION = "http://service.example/" + "ServisIslemListesi";
            String URL =NAMESPACE+ "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.example/","ServisIslemListesi");
            // Only son is sent, so each request returns the rows from the start up to son, not
            // just the next page.
            Request.addProperty("son", son);
            Request.addProperty("afis", afis);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // implicitTypes leaves the xsi:type attributes off the written properties.
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                // getResponse gives the result element. Each child that is a SoapObject becomes
                // one row, and other children are skipped.
                SoapObject response = (SoapObject)envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object obj = response.getProperty(i);
                    if (obj instanceof SoapObject) {
                        SoapObject j_obj = (SoapObject) obj;
                        // A missing or non-numeric Sayi or Refno throws here and aborts the whole
                        // load, not just that row.
                        sayi = Integer.parseInt(j_obj.getProperty("Sayi").toString());
                        islemler = new IslemlerModel();
                        islemler.setRefno(Integer.parseInt(j_obj.getProperty("Refno").toString()));
                        islemler.setTarih(j_obj.getProperty("Tarih").toString());
                        islemler.setSaat(j_obj.getProperty("Saat").toString());
                        // ksoap2 prints an empty element as anyType{}, so a blank description is
                        // stored as an empty string rather than as that text.
                        if (j_obj.getProperty("Aciklama").toString().equals("anyType{}")){
                            islemler.setAciklama("");
                        }else
                        {
                            islemler.setAciklama(j_obj.getProperty("Aciklama").toString());
                        }
                        islembilgileri.add(islemler);
                    }
                }
            } catch (Exception ex) {
                // On a failed call or a bad row the list already shown is kept and the error
                // message is shown.
                ex.printStackTrace();
                hata = true;
            }
            // This runs even after an error, so the field can hold the rows parsed before the
            // failure; onPostExecute then returns before the adapter is rebuilt.
            kullanilan_malzemeler = islembilgileri;
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter replaces the old one and the list jumps to the first row, whereas
            // Sonucal keeps the last visible position.
            IslemlerAdapter adapter = new IslemlerAdapter(IslemEkle.this, kullanilan_malzemeler);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Fewer rows than requested means the end was reached, e.g. son 100 and 73 rows, and
            // reaching the bottom starts no more loads. A full page, as once saved operations
            // have filled it, lets them start again.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }
            // Listeners are attached only when rows came back; after an empty result, the ones set
            // by an earlier load stay in place.
            if(kullanilan_malzemeler.size()>0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView parent, View v, int position, long itemId) {
                        // The row is read back from the adapter by its position, and its Refno is
                        // kept in the refno field for the delete request.
                        IslemlerModel arama_bilgilerimiz = (IslemlerModel) lv1.getItemAtPosition(position);
                        refno = arama_bilgilerimiz.getRefno();
                        AlertDialog.Builder builder = new AlertDialog.Builder(IslemEkle.this);
                        builder.setMessage(getString(R.string.islemsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The delete call runs directly in the click handler. On
                                        // the exact deletion text the list is reloaded through
                                        // Sonucal; any other reply shows a failure message, and
                                        // exceptions are only printed.
                                        try {
                                            MarshalBase64 md = new MarshalBase64();
                                            MarshalDouble md1 = new MarshalDouble();
                                            String SOAP_ACTION = "http://service.example/" + "ServisIslemSil";
                                            String URL = NAMESPACE + "mservice.asmx";
                                            SoapObject Request = new SoapObject("http://service.example/","ServisIslemSil");
                                            Request.addProperty("refno", refno);
                                            Request.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            envelope.dotNet = true;
                                            MarshalDate mdate = new MarshalDate();
                                            mdate.register(envelope);
                                            md1.register(envelope);
                                            envelope.setOutputSoapObject(Request);
                                            HttpTransportSE httpTransport = new HttpTransportSE(URL);
                                            httpTransport.call(SOAP_ACTION, envelope);
                                            httpTransport.debug = true;
                                            SoapObject obj = (SoapObject) envelope.bodyIn;
                                            String gelen_cevap = obj.getProperty(0).toString();
                                            // Success is decided only by this exact reply text;
                                            // anything else is reported as not deleted.
                                            if (gelen_cevap.equals("İşlem Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.islemsilindi),
                                                        Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.islemsilinemedi),
                                                        Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling just closes the dialog; refno keeps the value
                                        // from the long press.
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });


            lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (pd.isShowing() == false) {
                                // With threshold 1, a load starts once the last row is visible:
                                // with 50 rows, the last visible position 49 meets the condition
                                // 49 >= 49. The list must also be idle, with no progress dialog
                                // showing and loadingMore false. son then grows by 50, and Sonucal
                                // fetches the rows from the start up to son again.
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (loadingMore == false) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount);

                        if (loadMore && loadingMore) {

                        }
                    }
                }

            );
        }

        }

    }
    /**
     * Sends the same request and parses it the same way as Yenile. After loading, it returns the
     * list to the last visible position from before the reload, so paging and reloads after a save
     * or delete keep the user's place.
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

            ArrayList<IslemlerModel> islembilgileri = new ArrayList<>();
            IslemlerModel islemler = new IslemlerModel();

            String SOAP_ACTION = "http://service.example/" + "ServisIslemListesi";
            String URL =NAMESPACE+ "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.example/","ServisIslemListesi");
            Request.addProperty("son", son);
            Request.addProperty("afis", afis);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject)envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object obj = response.getProperty(i);
                    if (obj instanceof SoapObject) {
                        SoapObject j_obj = (SoapObject) obj;
                        sayi = Integer.parseInt(j_obj.getProperty("Sayi").toString());
                        islemler = new IslemlerModel();
                        islemler.setRefno(Integer.parseInt(j_obj.getProperty("Refno").toString()));
                        islemler.setTarih(j_obj.getProperty("Tarih").toString());
                        islemler.setSaat(j_obj.getProperty("Saat").toString());
                        if (j_obj.getProperty("Aciklama").toString().equals("anyType{}")){
                            islemler.setAciklama("");
                        }else
                        {
                            islemler.setAciklama(j_obj.getProperty("Aciklama").toString());
                        }
                        islembilgileri.add(islemler);
                    }
                }
            } catch (Exception ex) {
                // Same as in Yenile: a failure keeps the list already shown.
                ex.printStackTrace();
                // As in Yenile, kullanilan_malzemeler is still assigned below, but onPostExecute
                // returns before any adapter is built.
                hata = true;
            }
            kullanilan_malzemeler = islembilgileri;

            return null;

        }
        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is read before the adapter is swapped. At row 49 of 50, once son rises
            // to 100, the new list opens with row 49 at the top, just above the newly added rows.
            int currentPosition = lv1.getLastVisiblePosition();
            IslemlerAdapter adapter = new IslemlerAdapter(IslemEkle.this, kullanilan_malzemeler);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // A short result, e.g. son 150 and 120 rows, sets loadingMore and stops further bottom
            // loads until a reload fills a whole page again.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }
            if(kullanilan_malzemeler.size()>0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView parent, View v, int position, long itemId) {
                        IslemlerModel arama_bilgilerimiz = (IslemlerModel) lv1.getItemAtPosition(position);
                        // Same delete flow as in Yenile: refno is taken from the pressed row, and
                        // a successful delete reloads through a new Sonucal at the current son.
                        refno = arama_bilgilerimiz.getRefno();
                        AlertDialog.Builder builder = new AlertDialog.Builder(IslemEkle.this);
                        builder.setMessage(getString(R.string.islemsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            MarshalBase64 md = new MarshalBase64();
                                            MarshalDouble md1 = new MarshalDouble();
                                            String SOAP_ACTION = "http://service.example/" + "ServisIslemSil";
                                            String URL = NAMESPACE + "mservice.asmx";
                                            SoapObject Request = new SoapObject("http://service.example/","ServisIslemSil");
                                            Request.addProperty("refno", refno);
                                            Request.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            envelope.dotNet = true;
                                            MarshalDate mdate = new MarshalDate();
                                            mdate.register(envelope);
                                            md1.register(envelope);
                                            envelope.setOutputSoapObject(Request);
                                            HttpTransportSE httpTransport = new HttpTransportSE(URL);
                                            httpTransport.call(SOAP_ACTION, envelope);
                                            httpTransport.debug = true;
                                            SoapObject obj = (SoapObject) envelope.bodyIn;
                                            String gelen_cevap = obj.getProperty(0).toString();
                                            if (gelen_cevap.equals("İşlem Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.islemsilindi),
                                                        Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.islemsilinemedi),
                                                        Snackbar.LENGTH_LONG).show();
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
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });


                // The scroll listener is replaced on every successful non-empty load, and each
                // copy works on the shared son, loadingMore and pd fields.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                              @Override
                              public void onScrollStateChanged(AbsListView view, int scrollState) {
                                  int threshold = 1;
                                  int count = lv1.getCount();

                                  if (scrollState == SCROLL_STATE_IDLE) {
                                      // A showing pd means a load is still running, which keeps
                                      // repeated idle events at the bottom from starting a second
                                      // Sonucal.
                                      if (pd.isShowing() == false) {
                                          if (lv1.getLastVisiblePosition() >= count - threshold) {
                                              if (loadingMore == false) {
                                                  ilk = ilk + 50;
                                                  son = son + 50;
                                                  new Sonucal().execute();

                                              }
                                          }
                                      }
                                  }
                              }

                              @Override
                              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                   int totalItemCount) {
                                  boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount);

                                  if (loadMore && loadingMore) {

                                  }
                              }
                          }

                );
            }

        }

    }

    /**
     * Dismissing a showing pd before the activity is torn down avoids leaking its window when the
     * activity is destroyed during a load.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
