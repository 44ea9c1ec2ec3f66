/*
 * Shows a server-rendered service form in a WebView and lets the user download it as a PDF into
 * the public Downloads folder, send it by email, or upload it to Google Drive. The Drive path runs
 * in order: the fiseekle menu item, then signIn, onActivityResult, initializeDriveClient,
 * saveFileToDrive and createFileIntentSender. A successful upload starts GoogleDriveYukleniyor,
 * which reports the file to a SOAP service through GoogleDriveYukle. All actions share fileName,
 * built once in onCreate from the intent extras, and the preference values read there.
 * onBackPressed picks the next screen from the donus extra.
 */
package com.velvavex;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.widget.DataBufferAdapter;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServisFisiYazdir extends AnaMenu {

    /**
     * afis, musteri, sisno and donus come from the intent extras. kodu, fisyolu, NAMESPACE and
     * gdrive come from default preferences. fileName joins musteri, sisno and afis with dashes.
     */
    String fileName,sisno,lisans,kodu,musteri,fisyolu,donus,afis,NAMESPACE,driver,gdrive;
    WebView fisonizleme;
    /**
     * Kept so the anonymous DownloadListener can reach DOWNLOAD_SERVICE through the activity.
     */
    final Activity activity = this;
    CoordinatorLayout coordinatorLayout;
    private static final String TAG = "ServisFisiPdf";
    /**
     * onActivityResult matches this code to recognise the Google sign-in result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Set only in initializeDriveClient, so saveFileToDrive can run only after a successful
     * sign-in.
     */
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    private DataBufferAdapter<Metadata> mResultsAdapter;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String strBase64, userName, password;

    /**
     * Set in onCreate and used later by the Drive client factories and the ProgressDialog, where
     * this would point at an inner class.
     */
    private Context context;

    /**
     * Shared between GoogleDriveYukleniyor, which creates and dismisses it, and onDestroy, which
     * dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.servisfisiyazdir);

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();


        // Used as the base URL of the SOAP endpoint in GoogleDriveYukle, which also declares a
        // local of the same name.
        NAMESPACE = preferences.getString("NAMESPACE","");

        // The firm code is read from the "lisans" key and sent as Kodu, qq and firmakodu.
        kodu = preferences.getString("lisans", "").toString();
        fisyolu = preferences.getString("fisyolu","");

        gdrive = preferences.getString("gdrive","");

        // The intent must carry afis, kodu, sisno and donus. A missing bundle or key gives null,
        // and the toString calls below then throw.
        Bundle b = new Bundle();
        b = getIntent().getExtras();
        this.afis =  b.getString("afis").toString();
        this.musteri =  b.getString("kodu").toString();
        this.sisno =  b.getString("sisno").toString();
        this.donus =  b.getString("donus").toString();


        this.setTitle(getString(R.string.onizleme));
        fisonizleme = (WebView) this.findViewById(R.id.fisonizle);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        fisonizleme.getSettings().setJavaScriptEnabled(true);
        fisonizleme.getSettings().setPluginState(WebSettings.PluginState.ON);
        fisonizleme.getSettings().setSupportZoom(true);
        fisonizleme.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        fisonizleme.getSettings().setBuiltInZoomControls(true);
        fisonizleme.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        fisonizleme.getSettings().setDomStorageEnabled(true);
        fisonizleme.getSettings().setAllowFileAccessFromFileURLs(false);
        fisonizleme.getSettings().setAllowUniversalAccessFromFileURLs(false);
        fisonizleme.getSettings().setSaveFormData(true);
        fisonizleme.getSettings().setSupportMultipleWindows(true);
        fisonizleme.getSettings().setUseWideViewPort(true);
        fisonizleme.getSettings().setLoadWithOverviewMode(true);

        fisonizleme.loadUrl(fisyolu+"Yazdir.aspx?Afis="+Uri.encode(afis)+"&Kodu="+Uri.encode(kodu)+"&D=O");


        // For example, musteri "M01", sisno "5" and afis "123" give "M01-5-123.pdf". The same name
        // is used for the Downloads lookups, the Drive title and the SOAP request.
        fileName = this.musteri+"-"+this.sisno+"-"+afis +".pdf";

    }

    /**
     * Returns true only when there is an active network, it is available, and it is connected. A
     * null network gives false before any other check runs.
     */
    private boolean InternetKontrol() {

        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())     {
            return true;
        }
        else{
            return false;
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mailgonder_menu, menu);

        // The Drive upload item shows only when the gdrive preference is exactly "E". The empty
        // default and any other value hide it.
        if (gdrive.equals("E"))
            menu.findItem(R.id.fiseekle).setVisible(true);
        else
            menu.findItem(R.id.fiseekle).setVisible(false);

        return true;

    }

    /**
     * Gets the UTF-8 bytes of the value and passes them to Base64.encodeToString with the flag
     * true. If UTF-8 is not supported, it returns an empty string.
     */
    public String Sifreleme(String sifrelemekistenendeger){

        byte[] data = new byte[0];
        try {
            data = sifrelemekistenendeger.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return Base64.encodeToString(data, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {


            // The upload works only on a PDF that the indir action has already saved. Otherwise
            // only the dosyaindirilmemis message is shown.
            case R.id.fiseekle:

                 try {
                     File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    final File file  = new File(downloadsFolder,fileName);

                    if (file.exists())  {
                         signIn();
                     }else {
                         SnackBar.make(coordinatorLayout, getString(R.string.dosyaindirilmemis), Snackbar.LENGTH_LONG).show();

                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            // If the PDF exists, it is attached. If not, the mail carries a link to the form
            // instead.
            case R.id.gonder:
                try {
                    File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file  = new File(downloadsFolder,fileName);

                     if (file.exists())  {
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws and the error is only logged below.
                        Uri path = FileProvider.getUriForFile(this, "com.velvavex.fileprovider", file);
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("application/pdf");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SERVİS FİŞİ");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                        // setType replaces the earlier application/pdf type, so the chooser is
                        // offered message/rfc822 handlers.
                        emailIntent.setType("message/rfc822");
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.gondermeyoluseciniz)));
                    } else {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("application/pdf");
                        sendIntent.putExtra(
                                android.content.Intent.EXTRA_EMAIL, "");
                        sendIntent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT, "SERVİS FİŞİ");
                        // The link uses the parameters q, qq and qqq, which hold Sifreleme of
                        // afis, kodu and "O". It does not use the plain Afis, Kodu and D
                        // parameters that the preview uses.
                        sendIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        "Servis Fişinizi aşağıdaki linke tıklayarak indirebilirsiniz.\n\n"
                                                +fisyolu+"Yazdir.aspx?q="
                                                + Sifreleme(afis)+"&qq="+Sifreleme(kodu)+"&qqq="+Sifreleme("O")
                                                + "\n\n* Bu form Acme uygulaması ile gönderildi.\n http://www.acme.example");

                        sendIntent.setType("message/rfc822");
                        startActivity(Intent
                                .createChooser(
                                        sendIntent,getString(R.string.gondermeyoluseciniz)));

                    }

                } catch (Exception ex) {

                    Log.e("HATA", ex.toString());
                }
                return true;

            case R.id.indir:

                try {

                    File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file  = new File(downloadsFolder,fileName);
                    // Deleting an older copy frees the exact fileName that the other actions look
                    // for in Downloads.
                    if (file.exists())  file.delete();

                    fisonizleme.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {
                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // The destination name is rebuilt from the same three parts as
                            // fileName, so the saved file matches the lookups.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, musteri+"-"+
                                    sisno+"-"+afis+".pdf");
                            DownloadManager dm = (DownloadManager) getSystemService(activity.DOWNLOAD_SERVICE);
                            dm.enqueue(request);

                        }
                    });

                    fisonizleme.loadUrl(fisyolu+"Yazdir.aspx?Afis="+Uri.encode(afis)+"&Kodu="+Uri.encode(kodu)+"&D=I");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            default:
                return true;
        }

    }

    @Override
    public void onBackPressed() {

        // "MI" opens the open-services list, "ASD" opens the detail screen for this afis and
        // customer, and "SD" just finishes. With any other value the activity stays open, because
        // super.onBackPressed is not called.
        if (donus.equals("MI")){
            Intent intent3 = new Intent(this,Acikservislerimlistesi.class);
            startActivity(intent3);
            finish();
        }else if (donus.equals("ASD")){
            Intent intent2 = new Intent(this,Acikservislerimdetayi.class);
            intent2.putExtra("afis", this.afis);
            intent2.putExtra("kodu", this.musteri);
            startActivity(intent2);
            finish();
        }else if (donus.equals("SD")){
            finish();
        }

    }


    /**
     * Asks Drive for the root folder and for new empty contents at the same time. Tasks.whenAll
     * waits for both before the continuation copies the file and creates it. If either request
     * failed, getResult throws inside the continuation, which fails the chain and sends the error
     * to the failure listener, where it is only logged. The listeners are bound to this activity.
     */
    private void saveFileToDrive(final File file) {
        Log.i(TAG, "Creating new contents.");
        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();

        try {
            Tasks.whenAll(rootFolderTask, createContentsTask)
                    .continueWithTask(task -> {
                        Log.d(TAG,"YÜKLEMEYE BAŞLANDI");

                        DriveFolder parent = rootFolderTask.getResult();
                        DriveContents contents = createContentsTask.getResult();
                        return createFileIntentSender(contents, parent, file);
                    })
                    .addOnSuccessListener(this,
                            driveFile -> {
                                // Only after Drive confirms the new file is the server told about
                                // it, through the background SOAP task.
                                new GoogleDriveYukleniyor().execute();
                                Log.d(TAG,driveFile.getDriveId().encodeToString());
                            })
                    .addOnFailureListener(this, e -> Log.d(TAG,e.toString()));
        } catch (Exception e) {
            Log.d("CONTENTEX",e.toString());
        }
    }


    /**
     * Always shows the sign-in screen and requests the Drive file and app-folder scopes. The
     * result arrives in onActivityResult under REQUEST_CODE_SIGN_IN.
     */
    protected void signIn() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
            startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }


    /**
     * Builds both Drive clients for the signed-in account. It then checks the PDF again, because
     * the file may have been removed while the sign-in screen was open. If the file is gone,
     * nothing is uploaded and no message is shown.
     */
    private void initializeDriveClient(GoogleSignInAccount signInAccount) {
        try {

        mDriveClient = Drive.getDriveClient(context, signInAccount);
        mDriveResourceClient = Drive.getDriveResourceClient(context, signInAccount);

        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file  = new File(downloadsFolder,musteri+"-"+
                sisno+"-"+afis+".pdf");

        if (file.exists()) {
            saveFileToDrive(file);
        }

        } catch (Exception e) {
            Log.d("EXCEPTION",e.toString());
        }
    }




    /**
     * Copies the PDF into the Drive contents 1024 bytes at a time. It then creates the file in the
     * given folder as a PDF titled fileName, with afis as its description and its public custom
     * property. An IOException while copying is only logged, and the file is still created with
     * whatever was written.
     */
    private Task<DriveFile> createFileIntentSender(DriveContents driveContents, DriveFolder parent, File file) {
        Log.i(TAG, "New contents created.");

        OutputStream outputStream = driveContents.getOutputStream();

        try {

            // Opens the local file through the content resolver with a file URI. It is read only
            // when the stream is not null.
            InputStream in = getContentResolver().openInputStream(Uri.fromFile(file));

            if (in != null) {

                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) != -1) {

                    //write the  contents of the buffer (len) to the outputStream
                    outputStream.write(buf, 0, len);

                }

                in.close();
            }

            // The Drive output stream is closed before createFile is called on the same contents.
            outputStream.close();

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }


        CustomPropertyKey imageKey = new CustomPropertyKey("afis", CustomPropertyKey.PUBLIC);
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setMimeType("application/pdf")
                .setTitle(fileName)
                .setCustomProperty(imageKey, afis)
                .setDescription(afis.toString())
                .build();

        return mDriveResourceClient.createFile(parent, changeSet, driveContents);
    }


    /**
     * A failed or cancelled sign-in closes the whole activity. A successful one goes on to the
     * upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(getAccountTask);
            if (getAccountTask.isSuccessful()) {
                initializeDriveClient(getAccountTask.getResult());
            } else {
                Log.e(TAG, "Sign-in failed.");
                finish();
            }
        }
    }


    /**
     * Only logs the outcome. The upload decision is made by the caller from isSuccessful.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String name =  account.getDisplayName();
            Log.d("GOOGLESIGNIN",name);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.e(TAG,e.toString());
        }
    }


    /**
     * Tells the SOAP service which file was uploaded, with afis, customer code, fileName and firm
     * code. It returns "I" when the first response property is "I", "H" for any other value, and
     * an empty string if the call throws.
     */
    private String GoogleDriveYukle() {

        String sonuc = "I";
        String SOAP_ACTION = "http://service.crmprogrami.com/" + "GoogleDriveFolder";
        // URL uses the NAMESPACE field read from preferences, because the local NAMESPACE is
        // declared two lines later. The request namespace below uses that local.
        String URL = NAMESPACE+"mservice.asmx";
        String METHOD_NAME = "GoogleDriveFolder";
        String NAMESPACE = "http://service.crmprogrami.com/";

        try {


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("afis", afis);
            request.addProperty("kodu", musteri);
            request.addProperty("fileName", fileName);
            request.addProperty("firmakodu", kodu);


            // dotNet is set for the .asmx service.
            SoapSerializationEnvelope sEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            sEnvelope.dotNet = true;
            sEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, sEnvelope);
            androidHttpTransport.debug = true;
            SoapObject response = (SoapObject) sEnvelope.bodyIn;

            // The service's answer is read as the first property of the response body. A missing
            // body throws and lands in the catch, which gives "".
            if (!response.getProperty(0).toString().equals("I")) {
                sonuc = "H";
                Log.d("FOTO_YUK_HATA",response.getProperty(0).toString());
            }


        } catch (Exception e) {
            sonuc = "";
            e.printStackTrace();
        }
        return sonuc;
    }

    /**
     * Runs GoogleDriveYukle off the main thread. The blocking, non-cancelable dialog stops the
     * user from acting until the server has answered.
     */
    private class GoogleDriveYukleniyor extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.lutfenbekleyiniz));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            return GoogleDriveYukle();
        }

        @Override
        protected void onPostExecute(String s) {

            // The success message shows only on "I". Both "H" and an empty result show the error
            // message.
            if (progressDialog != null) {

                // The dialog is dismissed before the outcome message is shown, on every result.
                progressDialog.dismiss();

                if (s.equals("I"))
                SnackBar.make(coordinatorLayout, getString(R.string.fotografeklendi), Snackbar.LENGTH_LONG).show();
                else
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();

            }

        }
    }



    /**
     * Dismisses a dialog that is still showing, so it does not outlive the destroyed activity's
     * window if the background task is still running.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
