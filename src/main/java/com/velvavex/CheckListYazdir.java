/*
 * Shows a check list form rendered by a server page in a WebView and offers three menu actions on
 * it: download it as a PDF through DownloadManager, share it by mail, and upload the downloaded
 * PDF to Google Drive. The Drive path runs in the order signIn, onActivityResult,
 * initializeDriveClient, saveFileToDrive and createFileIntentSender. On success
 * GoogleDriveYukleniyor calls GoogleDriveYukle to report the upload to a SOAP service. Sharing
 * attaches the PDF from the public Downloads folder under fileName only when it is there, and the
 * upload requires it there. The donus extra decides where the back key leads.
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

public class CheckListYazdir extends AnaMenu {
    private Context context;
    /**
     * kodu holds the stored license code, not the kodu extra, which goes to musteri instead. kodu
     * is sent as the Kodu page parameter and as firmakodu, and musteri appears in file names and
     * as the service's kodu.
     */
    String fisyolu,kodu,afis,checkid,checkname,donus,lisans,fileName,strBase64,gdrive;
    SharedPreferences preferences;
    String NAMESPACE,driver,userName,password,musteri,sisno;
    WebView fisonizleme;
    private ProgressDialog pd;
    SharedPreferences.Editor editor;
    final Activity activity = this;

    private static final String TAG = "CheckListPdf";
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    private DataBufferAdapter<Metadata> mResultsAdapter;
    /**
     * Request code that onActivityResult matches to the Google sign-in result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servisfisiyazdir);
        context=this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE=preferences.getString("NAMESPACE","");
        kodu=preferences.getString("lisans","").toString();
        fisyolu=preferences.getString("fisyolu","");
        gdrive=preferences.getString("gdrive","");

        Bundle data= new Bundle();
        data= getIntent().getExtras();
        // All five extras are required. A missing key makes getString return null and the toString
        // call throws, so onCreate fails.
        afis=data.getString("afis").toString();
        musteri=data.getString("kodu").toString();
        checkid=data.getString("checkid").toString();
        checkname=data.getString("checkname").toString();
        donus=data.getString("donus").toString();
        setTitle(getString(R.string.onizleme));

        fisonizleme=findViewById(R.id.fisonizle);
        coordinatorLayout=findViewById(R.id.coordinatorLayout);

        fisonizleme.getSettings().setJavaScriptEnabled(true);
        fisonizleme.getSettings().setPluginState(WebSettings.PluginState.ON);
        fisonizleme.getSettings().setSupportZoom(true);
        fisonizleme.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        fisonizleme.getSettings().setBuiltInZoomControls(true);
        fisonizleme.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        fisonizleme.getSettings().setDomStorageEnabled(true);
        fisonizleme.getSettings().setAllowFileAccessFromFileURLs(true);
        fisonizleme.getSettings().setAllowUniversalAccessFromFileURLs(true);
        fisonizleme.getSettings().setSaveFormData(true);
        fisonizleme.getSettings().setSupportMultipleWindows(true);
        fisonizleme.getSettings().setUseWideViewPort(true);
        fisonizleme.getSettings().setLoadWithOverviewMode(true);
        // The page is first loaded with D=O for the on-screen preview. The download action reloads
        // the same page with D=I.
        fisonizleme.loadUrl(fisyolu+"CheckList.aspx?Afis="+afis+"&Kodu="+kodu+"&D=O&Cid="+checkid);

        // Download, share and Drive upload all find the PDF by this name; for example musteri
        // "M1", checkname "Kontrol" and afis "42" give "M1-Kontrol-42.pdf". The download
        // destination and initializeDriveClient rebuild the same string, so all three must change
        // together.
        fileName=musteri+"-"+checkname+"-"+afis+".pdf";
    }

    private boolean InternetKontrol()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        return  connectivityManager.getActiveNetworkInfo()!=null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.mailgonder_menu, menu);
        // The Drive upload item is shown only when the gdrive preference equals "E".
        if(gdrive.equals("E"))
            menu.findItem(R.id.fiseekle).setVisible(true);
        else
            menu.findItem(R.id.fiseekle).setVisible(false);
        return true;
    }

    /**
     * Encodes the string's UTF-8 bytes with the Base64 helper for the share link, and returns an
     * empty string if UTF-8 is unsupported.
     */
    public String Sifreleme(String source)
    {
        String encodedString = "";

        try
        {
            byte[] bytes = source.getBytes("UTF-8");
            encodedString = Base64.encodeToString(bytes, true);
        }
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
        return encodedString;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.indir:
                try {
                    File dosyapath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(dosyapath, fileName);
                    // Any older copy is deleted first so the new download does not meet an
                    // existing file of the same name.
                    if (file.exists()) {
                        file.delete();

                    }
                    fisonizleme.setDownloadListener(new DownloadListener() {
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, musteri + "-" + checkname + "-" + afis + ".pdf");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                        }
                    });
                    fisonizleme.loadUrl(fisyolu+"CheckList.aspx?Afis="+afis+"&Kodu="+kodu+"&D=I&Cid="+checkid);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;

            case R.id.gonder:

                try
                {
                    File dosyapath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(dosyapath, fileName);
                    // A downloaded PDF is attached through FileProvider, whose authority must
                    // match the provider declared for the app. Otherwise getUriForFile throws, and
                    // the catch below only logs it.
                    if (file.exists())
                    {
                        Uri sourceFileUri = FileProvider.getUriForFile(this, "com.velvavex.fileprovider", file);
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("application/pdf");
                        email.putExtra(Intent.EXTRA_EMAIL, "");
                        email.putExtra(Intent.EXTRA_SUBJECT, checkname);
                        email.putExtra(Intent.EXTRA_TEXT, "");
                        email.putExtra(Intent.EXTRA_STREAM, sourceFileUri);
                        // This second setType replaces application/pdf, so the intent's final type
                        // is message/rfc822.
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, getString(R.string.gondermeyoluseciniz)));
                    }
                    else
                    {
                        // Without a downloaded file the mail carries a link to the page instead.
                        // afis, kodu and the mode letter O pass through Sifreleme, while checkid
                        // is sent as is.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("application/pdf");
                        email.putExtra(Intent.EXTRA_EMAIL, "");
                        email.putExtra(Intent.EXTRA_SUBJECT, checkname);
                        email.putExtra(Intent.EXTRA_TEXT, "Formu aşağıdaki linke tıklayarak indirebilirsiniz.\n\n"+fisyolu+"CheckList.aspx?q="+Sifreleme(afis)+"&qq="+Sifreleme(kodu)+"&qqq="+Sifreleme("O")+"&qqqq="+checkid+"\n\n* Bu form Demo Mobil uygulaması ile gönderildi.\n http://www.demo-firm.example");
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, getString(R.string.gondermeyoluseciniz)));
                    }
                }
                catch (Exception ex)
                {
                    Log.e("HATA",ex.toString());
                }
                return true;

            case R.id.fiseekle:
                try
                {
                    File dosyapath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(dosyapath, fileName);
                    // Upload needs the downloaded PDF, so sign-in starts only when it exists.
                    if (file.exists())
                        signIn();
                    else
                        SnackBar.make(coordinatorLayout,getString(R.string.dosyaindirilmemis),Snackbar.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            return true;

            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {

        // donus picks the back target. "MI" reopens Acikservislerimlistesi, "ASD" reopens
        // Acikservislerimdetayi with the form's extras, and "SD" just closes. super.onBackPressed
        // is never called, so with any other value the back key leaves this screen open.
        if (donus.equals("MI"))
        {
            startActivity(new Intent(CheckListYazdir.this, Acikservislerimlistesi.class));
            finish();
        }
        else if(donus.equals("ASD"))
        {
            Intent intent= new Intent(CheckListYazdir.this, Acikservislerimdetayi.class);
            intent.putExtra("afis", afis);
            intent.putExtra("kodu", musteri);
            intent.putExtra("checkid", checkid);
            intent.putExtra("checkname", checkname);
            startActivity(intent);
            finish();
        }
        else if(donus.equals("SD"))
        {
            finish();
        }
    }

    /**
     * Requires mDriveResourceClient, which initializeDriveClient sets before calling here. The
     * root folder and a new contents buffer are requested in parallel, and whenAll waits for both.
     * The file is then copied and created in the root folder, and only a successful create starts
     * the SOAP report. Asynchronous failures reach the failure listener and are logged, while the
     * catch only covers errors thrown while the chain is being built.
     */
    private void saveFileToDrive(File file) {
        Log.i(TAG, "Creating new contents.");
        final File imagefile = file;

        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();

        final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();
        try {
            Tasks.whenAll(rootFolderTask, createContentsTask)
                    .continueWithTask(task -> {
                        Log.d(TAG, "YÜKLEMEYE BAŞLANDI");
                        DriveFolder parent = rootFolderTask.getResult();
                        DriveContents contents = createContentsTask.getResult();
                        return createFileIntentSender(contents,parent,imagefile);
                    })
                    .addOnSuccessListener(this,
                            driveFile -> {
                                new GoogleDriveYukleniyor().execute();
                                Log.d(TAG,driveFile.getDriveId().encodeToString());
                            })
                    .addOnFailureListener(this, e -> Log.d(TAG, e.toString()));

        }
        catch (Exception e)
        {
            Log.d("CONTENTEX",e.toString());
        }

    }
    /**
     * Always launches the sign-in screen and asks for the Drive file and app folder scopes. The
     * chosen account comes back through onActivityResult.
     */
    protected void signIn() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * The file's existence is checked again here. If it is gone, the clients are set up but
     * nothing is uploaded and no message is shown.
     */
    private void initializeDriveClient(GoogleSignInAccount signInAccount) {
        try {
            mDriveClient = Drive.getDriveClient(context, signInAccount);
            mDriveResourceClient = Drive.getDriveResourceClient(context, signInAccount);
            File dosyapath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dosyapath, musteri+"-"+checkname+"-"+afis+".pdf");
            if (file.exists())
                saveFileToDrive(file);
        }
        catch (Exception e)
        {
            Log.d("EXCEPTION",e.toString());
        }
    }

    /**
     * Copies the local PDF into the Drive contents in 1024-byte chunks and returns the task that
     * creates the file in parent. An IOException while reading or writing is only logged, and the
     * file is still created with whatever was written. The metadata titles it fileName and stores
     * afis both as a public custom property and as the description.
     */
    private Task<DriveFile> createFileIntentSender(DriveContents driveContents, DriveFolder parent, File file) {
        Log.i(TAG, "New contents created.");
        OutputStream outputStream = driveContents.getOutputStream();
        try {
            InputStream in = this.getContentResolver().openInputStream(Uri.fromFile(file));
            if (in != null) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                in.close();
            }
            outputStream.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        final CustomPropertyKey afis2 = new CustomPropertyKey("afis", CustomPropertyKey.PUBLIC);
        final MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setMimeType("application/pdf")
                .setTitle(fileName)
                .setCustomProperty(afis2, afis)
                .setDescription(afis.toString())
                .build();
        return mDriveResourceClient.createFile(parent, changeSet, driveContents);
    }

    /**
     * Only the sign-in request is handled. On failure the whole screen finishes rather than
     * staying on the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                // handleSignInResult only logs the account name or the error. Whether to continue
                // rests on isSuccessful.
                handleSignInResult(getAccountTask);
                if (getAccountTask.isSuccessful())
                    initializeDriveClient(getAccountTask.getResult());
                else {
                    Log.e(TAG, "Sign-in failed.");
                    finish();
                    return;
                }
                break;
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String ad=account.getDisplayName();
            Log.d("GOOGLESIGNIN",ad);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Runs the SOAP report off the main thread behind an indeterminate, non-cancelable dialog that
     * replaces pd, then shows the outcome.
     */
    private class GoogleDriveYukleniyor extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            return GoogleDriveYukle();
        }

        @Override
        protected void onPostExecute(final String cevap) {
            if (pd!=null) {
                pd.dismiss();

                // Only "I" shows the success message; "H" and "" show the error message.
                if(cevap.equals("I"))
                    SnackBar.make(coordinatorLayout,getString(R.string.fotografeklendi),Snackbar.LENGTH_LONG).show();
                else
                    SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Reports the uploaded file to the GoogleDriveFolder service with afis, musteri as kodu,
     * fileName, and the license code as firmakodu. It returns "I" when the first property of the
     * response body is "I", and "H" for any other reply, which is logged. It returns an empty
     * string when the call or parsing throws.
     */
    private String GoogleDriveYukle() {
        String result="I";

        try {
            final String SOAP_ACTION = "http://service.demo-crm.example/" + "GoogleDriveFolder";
            final String METHOD_NAME = "GoogleDriveFolder";
            final String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.demo-crm.example/", METHOD_NAME);
            request.addProperty("afis", afis);
            request.addProperty("kodu", musteri);
            request.addProperty("fileName", fileName);
            request.addProperty("firmakodu", kodu);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            httpTransport.call(SOAP_ACTION, envelope);
            httpTransport.debug = true;
            // The raw body is read instead of getResponse, and its first property carries the
            // status.
            SoapObject response = (SoapObject) envelope.bodyIn;

            if (response.getProperty(0).toString().equals("I"))
                result = "I";
            else
            {
                Log.d("FOTO_YUK_HATA", response.getProperty(0).toString());
                result = "H";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Dismisses an upload dialog still showing so it does not outlive the destroyed activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
