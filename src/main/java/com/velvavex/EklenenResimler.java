/*
 * Shows the photos attached to one slip, keyed by the "afis" intent extra, in a grid loaded from
 * one of two sources chosen by the "gdrive" preference. When that preference is "E", signIn starts
 * the Google sign-in screen. onActivityResult then builds the Drive clients, and a successful sync
 * starts DetayListFiles, which binds a ResultsAdapter and queries Drive for files tagged with the
 * same slip key. Otherwise DetayYazdirma runs GetImages in the background to fetch base64 images
 * from the SOAP service, then binds a GridViewAdapter. Each loading task replaces the shared
 * ProgressDialog field pd, and onDestroy dismisses it.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.widget.DataBufferAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EklenenResimler extends AnaMenu{
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    /**
     * Written only by GetImages and read by DetayYazdirma.onPostExecute; null means the last
     * service load failed, while an empty list means the service returned no images.
     */
    ArrayList<GridViewModel> imageItems = null;
    private static final String TAG = "QueryFiles";
    /**
     * Request code passed to startActivityForResult in signIn and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private DriveResourceClient mDriveResourceClient;
    private DriveClient mDriveClient;
    /**
     * Set in DetayListFiles.onPreExecute and read by the item click listener, so it is non-null
     * only after a Drive listing has started.
     */
    private DataBufferAdapter<Metadata> mResultsAdapter;
    /**
     * NAMESPACE holds the service base address from preferences, and GetImages appends the
     * endpoint to it; afis is the slip key sent to the service and used as the Drive property
     * filter; mCurrentPhotoPath is written by createImageFile.
     */
    String NAMESPACE,gdrive,lisans,afis,mCurrentPhotoPath;
    SharedPreferences preferences;
    Context context;
    ProgressDialog pd;
    CoordinatorLayout coordinatorLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eklenenresimler);
        context = this;
        gridView = (GridView) findViewById(R.id.gridView);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        setTitle(getString(R.string.eklenenresimler));

        Bundle acilisla = new Bundle();
        // The key defaults to an empty string when the extras have no "afis" entry, and that value
        // is then sent to the service or Drive query unchanged.
        afis = getIntent().getExtras().getString("afis","");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans","");
        gdrive= preferences.getString("gdrive","");
        // The Drive path cannot query until the user has signed in, so its loading continues in
        // onActivityResult instead of here.
        if(gdrive.equals("E")){
            signIn();
        }else{
            new DetayYazdirma().execute();
        }

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(gdrive.equals("E")){
                    signIn();
                }else{
                    new DetayYazdirma().execute();
                }
                // The pull-down indicator is cleared at once because both loading paths show their
                // own blocking progress dialog.
                yenile.setRefreshing(false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // Only Drive-mode cells carry metadata with a web content link; in service mode a
                // tap does nothing.
                if(gdrive.equals("E")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mResultsAdapter.getItem(position).getWebContentLink()));
                    startActivity(intent);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
                // Sharing works only in service mode, where each grid item is a GridViewModel
                // holding a decoded Bitmap.
                if(!gdrive.equals("E")){
                    GridViewModel item = (GridViewModel) parent.getItemAtPosition(position);
                    OutputStream fOut = null;
                    try {
                        File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        long time = System.currentTimeMillis();
                        // The name comes from the current millisecond count, so shares made in
                        // different milliseconds write separate files.
                        File file = new File(root,time+".jpeg");
                        fOut = new FileOutputStream(file);
                        item.getImage().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws and the catch shows the error snackbar; the content
                        // URI lets the receiving app read a file in app-specific storage.
                        Uri uri = FileProvider.getUriForFile(EklenenResimler.this, "com.velvavex.fileprovider",file);
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setType(context.getContentResolver().getType(uri));
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intentShareFile);
                    } catch (Exception e) {
                        Log.d("ERRORIMAGE", e.toString());
                        SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                    }
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }
    /**
     * File.createTempFile inserts random characters between the timestamp prefix and the ".jpg"
     * suffix, so each call creates a new empty file, and its path is kept in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /**
     * Makes a blocking network call, so it runs from DetayYazdirma.doInBackground; it reports its
     * result through the imageItems field, and the return value is always null.
     */
    public Void GetImages()
    {
        try{
            // The results collect in this local list and reach the field only at the end, so a
            // failure halfway through never publishes a partial list.
            ArrayList<GridViewModel> imageItems = new ArrayList<>();
            GridViewModel imageItem = new GridViewModel();

            String SOAP_ACTION = "http://ws.vendor.example/" + "Photos";
            String METHOD_NAME = "Photos";
            String NAMESPACE = "http://ws.vendor.example/";
            // The endpoint comes from the preference base address held in the field, while the
            // local NAMESPACE above is the fixed SOAP namespace used for the request element.
            String URL = this.NAMESPACE + "mservice.asmx";

            SoapObject Request = new SoapObject(NAMESPACE,METHOD_NAME);

            Request.addProperty("afis",afis);
            Request.addProperty("firmakodu", lisans);

            // dotNet=true matches the ASMX service's element style.
            SoapSerializationEnvelope soapEnvolope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvolope.dotNet = true;
            // Registering these marshals lets the envelope serialize date and double values.
            new MarshalDate().register(soapEnvolope);
            new MarshalDouble().register(soapEnvolope);
            soapEnvolope.setOutputSoapObject(Request);

            HttpTransportSE HttpTransport = new HttpTransportSE(URL);
            HttpTransport.call(SOAP_ACTION, soapEnvolope);
            HttpTransport.debug = true;

            SoapObject response = (SoapObject) soapEnvolope.getResponse();

            for (int i = 0; i < (response.getPropertyCount()); i++) {
                Object property = response.getProperty(i);

                // Only complex children become grid items; each must carry a Base64String
                // property.
                if (property instanceof SoapObject) {
                    SoapObject su = (SoapObject) property;
                    GridViewModel item = new GridViewModel();

                    String strBase64 = su.getProperty("Base64String").toString();
                    byte[] decodedString = android.util.Base64.decode(strBase64, android.util.Base64.DEFAULT);
                    // BitmapFactory returns null when the bytes are not a decodable image, and the
                    // item then holds a null bitmap.
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    item.setImage(decodedByte);
                    //Resim ekleme işlemi
                    imageItems.add(item);

                }
            }
            this.imageItems = imageItems;

        }catch (Exception Ex){
            Log.d("HATAOKOD",Ex.toString());
            this.imageItems = null;
        }

        return null;
    }
    /**
     * Loads the slip's photos from the service through GetImages and shows them in the grid. A
     * failed load shows the error snackbar and leaves the grid as it was.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        protected String doInBackground(String... params) {
            GetImages();
            return null;
        }

        protected void onPostExecute(final String result) {
            pd.dismiss();
            if (imageItems == null) {
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // An empty list still replaces the adapter, so the grid is cleared before the
            // not-found snackbar appears.
            gridAdapter = new GridViewAdapter(context, imageItems);
            gridView.setAdapter(gridAdapter);
            if (imageItems.size() == 0) {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Always opens the sign-in screen, even when an account is already signed in; the outcome
     * arrives in onActivityResult under REQUEST_CODE_SIGN_IN.
     */
    protected void signIn() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Adds the Drive file and app-folder scopes to the default sign-in so the clients built
        // later can query Drive.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private void initializeDriveClient(GoogleSignInAccount signInAccount) {
        try{
            mDriveClient = Drive.getDriveClient(context, signInAccount);
            mDriveResourceClient = Drive.getDriveResourceClient(context, signInAccount);
            Log.d("MDRIVECLIENT",mDriveClient.toString());
            Log.d("MDRIVERESOURCECLIENT",mDriveResourceClient.toString());
            // Listing starts only after the sync succeeds, so the query sees current metadata; a
            // failed sync or an exception is only logged and the grid stays as it was.
            mDriveClient.requestSync().addOnSuccessListener(new OnSuccessListener<Void>(){
                @Override
                public void onSuccess(Void aVoid) {
                    new DetayListFiles().execute();
                }
            });
        }catch (Exception ex){
            Log.d("EXCEPTION",ex.toString());
        }

    }
    private class DetayListFiles extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

            // A fresh, empty adapter is bound before the query, so results from an earlier refresh
            // are dropped before new ones are appended.
            mResultsAdapter = new ResultsAdapter(context, mDriveResourceClient);
            gridView.setAdapter(mResultsAdapter);

        }

        protected String doInBackground(String... strings)
        {
            return listFiles();
        }
        protected void onPostExecute(String result)
        {
            Log.d(TAG, result.toString());
            // The Drive query completes asynchronously, so the dialog closes once the query has
            // been issued, not when its results arrive.
            pd.dismiss();
        }
    }
    private String listFiles() {
        try{
            // The "afis" key is a public custom property, so only files tagged with that key and
            // the current slip value match.
            CustomPropertyKey afiskey = new CustomPropertyKey("afis", CustomPropertyKey.PUBLIC);

            Query query = new Query.Builder()
                    .addFilter(Filters.eq(afiskey, afis))
                    .addFilter(Filters.eq(SearchableField.TRASHED, false))
                    .build();


            // On success the metadata buffer is appended to the bound adapter, which fills the
            // grid; on failure the activity finishes.
            Task<MetadataBuffer> queryTask =
                    mDriveResourceClient
                            .query(query)
                            .addOnSuccessListener(this,
                                    metadataBuffer -> {
                                        mResultsAdapter.append(metadataBuffer);
                                    })
                            .addOnFailureListener(this, e -> {
                                Log.e(TAG, "Error retrieving files", e);
                                finish();
                            });
            // "success" only means the query was issued; its real outcome is handled by the
            // listeners above.
            return "success";
        }catch(Exception Ex){
            return Ex.toString();
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // getSignedInAccountFromIntent turns the returned intent into a task; a failed
                // sign-in finishes the activity, so nothing is loaded.
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(getAccountTask);
                if (getAccountTask.isSuccessful()) {
                    initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e(TAG, "Sign-in failed.");
                    finish();
                }
                break;
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) throws the API error when sign-in failed, and its
            // status code is logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String displayName = account.getDisplayName();
            Log.d("GOOGLESIGNIN",displayName);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
