/*
 * Fetches check list names from a SOAP web service and shows them in a searchable list, from which
 * the user picks one. Each load runs a new Sonucal task. Its onPreExecute shows a blocking
 * progress dialog, doInBackground sends the current filter and license code and fills
 * image_details with one row per returned record, and onPostExecute binds the rows to the list and
 * wires item clicks. The search box writes the filter field and the next task reads it, and
 * onDestroy dismisses pd if it is still showing. A pick either hands the choice back to the caller
 * or opens CheckList, depending on the activityadi extra.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CheckListRaporlari extends AnaMenu {
    Context context;
    SharedPreferences preferences;
    String NAMESPACE;
    String lisans,kodu,afis,activityadi;
    CoordinatorLayout coordinatorLayout;
    ListView lv1;
    SearchView txtsearch;
    ProgressDialog pd;
    String sonuc;
    LinearLayout items;

    ArrayList<OkodDetayAlanlari> image_details = null;

    ArrayList<CheckListDetayAlanlari> checkitems = null;
    String filter ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menulist_search);
        context=this;
        setTitle("Check List");
        Bundle data = new Bundle();
        // The launching intent must carry extras: without them data is null and the getString call
        // below throws. activityadi defaults to an empty string, and afis and kodu fall back to
        // empty strings when their keys are absent.
        data = getIntent().getExtras();
        activityadi =data.getString("activityadi","");
        afis = data.containsKey("afis") ? data.getString("afis"):"";
        kodu = data.containsKey("kodu") ? data.getString("kodu"):"";

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE is joined directly to mservice.asmx to build the service URL, so it must end
        // with a path separator. lisans is sent to the service as firmakodu.
        NAMESPACE=preferences.getString("NAMESPACE","");
        lisans=preferences.getString("lisans","");

        coordinatorLayout=findViewById(R.id.coordinatorLayout);
        lv1=findViewById(R.id.listview);

        final SwipeRefreshLayout yenile=findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new Sonucal().execute();
                // The swipe spinner is turned off at once because the task's own progress dialog
                // covers the wait.
                yenile.setRefreshing(false);
            }
        });
        txtsearch=findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String source) {
                // Submitting stores the text as the server-side filter, sent as checklistname, and
                // reloads. Returning false leaves the SearchView's default handling in place.
                filter=source;
                new Sonucal().execute();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String source) {
                // Only clearing the box triggers a reload here, and it resets the filter so the
                // full list comes back. Typing alone sends no request until the query is
                // submitted.
                if(source.length()<=0)
                {
                    filter="";
                    new Sonucal().execute();
                }
                return false;
            }
        });

        // First load, with the empty filter.
        new Sonucal().execute();
    }


    /**
     * Each execute builds a new task, so every reload creates its own progress dialog and replaces
     * pd.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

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
        protected Void doInBackground(Void...voids) {
            ArrayList<OkodDetayAlanlari> Bdetay = new ArrayList<OkodDetayAlanlari>();
            OkodDetayAlanlari bdetay = new OkodDetayAlanlari();

            final String SOAP_ACTION = "http://service.demo-crm.example/"+ "CheckListRaporlari";
            final String METHOD_NAME = "CheckListRaporlari";
            final String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.demo-crm.example/", METHOD_NAME);
            request.addProperty("checklistname", filter);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.implicitTypes = true;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try
            {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject)envelope.getResponse();
                // Only child properties that are themselves SoapObject records become rows, and
                // primitive children are skipped. Checkid becomes the row code and Checklistname
                // its description.
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    Object property=response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject kategori=(SoapObject) property;
                        bdetay = new OkodDetayAlanlari();
                        bdetay.setResim(ContextCompat.getDrawable(context,R.drawable.fatura));
                        bdetay.setOkod(kategori.getProperty("Checkid").toString());

                        // an empty SOAP value arrives as "anyType{}"
                        if (!kategori.getProperty("Checklistname").toString().equals("anyType{}"))
                            bdetay.setAciklama(kategori.getProperty("Checklistname").toString());
                        else
                            bdetay.setAciklama("");

                        Bdetay.add(bdetay);

                    }
                }

            }
            catch (Exception exception){exception.printStackTrace();}
            // Assigned after the try block, so image_details is not left unset by a failure. If
            // the call or parsing throws, the rows parsed before the failure are kept, and a
            // failure before any row yields an empty list.
            image_details=Bdetay;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv1.setAdapter(new OkodAdapter(CheckListRaporlari.this, image_details));
            pd.dismiss();
            // The click listener is attached only when rows exist. With zero rows the user sees
            // the no-records message instead.
            if(image_details.size()>0)
            {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                        // getItemAtPosition returns the adapter's item, so OkodAdapter must hand
                        // back OkodDetayAlanlari objects for this cast to hold.
                        final OkodDetayAlanlari secilen= (OkodDetayAlanlari) lv1.getItemAtPosition(position);
                        try
                        {
                            view.startAnimation(AnimationUtils.loadAnimation(CheckListRaporlari.this, R.anim.fade_out));

                            // With activityadi "ASD" the choice goes back to the caller as result
                            // code 21 with the checkid and checkname extras, and onBackPressed
                            // closes this screen so the result is delivered. Any other value opens
                            // CheckList as a new screen and forwards afis and kodu as well.
                            if(activityadi.equals("ASD"))
                            {
                                Intent intent= new Intent(CheckListRaporlari.this, CheckList.class);
                                intent.putExtra("checkid", secilen.getOkod());
                                intent.putExtra("checkname", secilen.getAciklama());
                                setResult(21,intent);
                                onBackPressed();
                            }
                            else
                            {
                                Intent intent= new Intent(CheckListRaporlari.this, CheckList.class);
                                intent.putExtra("afis", afis);
                                intent.putExtra("kodu", kodu);
                                intent.putExtra("checkid", secilen.getOkod());
                                intent.putExtra("checkname", secilen.getAciklama());
                                startActivity(intent);
                            }
                        }
                        catch (Exception exception){exception.printStackTrace();}
                    }
                });
            }
            else
            {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog still showing when the activity is destroyed, for example mid-load,
        // keeps it from outliving its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
