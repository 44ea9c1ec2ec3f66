/*
 * Shows an order as a web page in a WebView and lets the user share or download it as a PDF.
 * onCreate reads the server base path, license code and Drive flag from default preferences, takes
 * the order, customer and document numbers from the intent, and loads Siparis.aspx with D=O. The
 * menu's download item installs a DownloadListener before reloading the page with D=I, so
 * DownloadManager saves the result in public Downloads as customer-document.pdf. The share item
 * looks for that same file and attaches it, or sends a text link when it is absent.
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
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SiparisYazdir extends AnaMenu {

    final Activity activity = this;
    /* UI Components */
    WebView fisonizleme;
    String userName, password, driver, strBase64, musteri, evrakno;
    SharedPreferences preferences;
   CoordinatorLayout coordinatorLayout;
    SharedPreferences.Editor editor;
    /**
     * kodu holds the license code from preferences; the intent's "kodu" extra goes into musteri
     * instead.
     */
    String kodu, sipno,NAMESPACE;
    private ProgressDialog pd;
    /**
     * gdrive is compared with "E" to decide whether the fiseekle menu item is shown.
     */
    String lisans,gdrive,siparisyolu;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servisfisiyazdir);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE=preferences.getString("NAMESPACE", "");
        kodu = preferences.getString("lisans","").toString();
        siparisyolu = preferences.getString("siparisyolu","");
        gdrive = preferences.getString("gdrive","");

        Bundle bd = new Bundle();
        // The launching intent must carry string extras sipno, kodu and evrakno; if getExtras()
        // returns null or a key is missing, the toString() calls throw.
        bd = getIntent().getExtras();
        sipno = bd.getString("sipno").toString();
        musteri = bd.getString("kodu").toString();
        evrakno = bd.getString("evrakno").toString();

        setTitle(getString(R.string.onizleme));

        fisonizleme = (WebView) findViewById(R.id.fisonizle);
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
        // siparisyolu is joined directly to the page name, so it must already end with the path
        // separator. For sipno "A 1" the query becomes Sipno=A+1, because urlParam encodes each
        // value.
        fisonizleme.loadUrl(siparisyolu + "Siparis.aspx?Sipno=" + urlParam(sipno) + "&Kodu="+urlParam(kodu)+"&D=O");

    }

    /**
     * Applies form URL encoding: a space becomes '+' and '&' becomes %26, so a value cannot split
     * the query string. The catch returns the raw value, but the JVM is required to support UTF-8.
     */
    private static String urlParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns true only when there is an active network that reports itself both available and
     * connected; a null active network yields false.
     */
    private boolean InternetKontrol() {
        ConnectivityManager check = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (check.getActiveNetworkInfo() != null && check.getActiveNetworkInfo().isAvailable() && check.getActiveNetworkInfo().isConnected()) {
            return true;
        } else
            return false;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.mailgonder_menu, menu);
        // Only the exact string "E" shows the item; the empty default from preferences hides it.
        if (gdrive.equals("E")) {
            menu.findItem(R.id.fiseekle).setVisible(true);
        } else {
            menu.findItem(R.id.fiseekle).setVisible(false);
        }
        return true;
    }

    /**
     * Converts the value to UTF-8 bytes and passes them to Base64.encodeToString with true. It
     * returns the empty string if encoding fails.
     */
    public String Sifreleme(String value) {
        String sendString = "";
        try {
            byte[] sentData = value.getBytes("UTF-8");
            sendString = Base64.encodeToString(sentData, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sendString;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case R.id.gonder:
                try {
                    // The file name musteri-evrakno.pdf matches the name the download item gives
                    // DownloadManager, so the file exists here only after an earlier download has
                    // finished.
                    File sdCard2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file2 = new File(sdCard2, musteri+"-"+evrakno+".pdf");
                    if (file2.exists()) {
                        // getUriForFile throws if no provider with this authority covers the
                        // Downloads path; the catch below then logs the error and nothing is
                        // shared.
                        Uri uri = FileProvider.getUriForFile(this, "com.velvavex.fileprovider", file2);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/pdf");
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SİPARİŞ");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // This second setType replaces application/pdf, so the chooser offers apps
                        // that handle mail messages.
                        shareIntent.setType("message/rfc822");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.gondermeyoluseciniz)));
                    } else{
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/pdf");
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SİPARİŞ");
                        // Each query value, including the D flag "O", goes through Sifreleme
                        // before it is placed in the link.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Siparişinizi aşağıdaki linke tıklayarak indirebilirsiniz.\n\n" + siparisyolu + "Yazdir.aspx?q=" + Sifreleme(sipno) + "&qq=" + Sifreleme(kodu) + "&qqq=" + Sifreleme("O") +"\n\n* Bu form Demo uygulaması ile gönderildi.\n http://www.demo-firma.example");
                        shareIntent.setType("message/rfc822");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.gondermeyoluseciniz)));
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                return true;
            case R.id.indir:
                try {
                    File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(sdCard, musteri+"-"+evrakno+".pdf");
                    // Removes the old copy so that the new download can take the same name that
                    // the share item looks for.
                    if (file.exists()) {
                        file.delete();
                    }

                    // The listener must be set before the loadUrl below, because it only receives
                    // downloads that start after it is attached. Every later download in this
                    // WebView is saved under the same customer-document name.
                    fisonizleme.setDownloadListener(new DownloadListener() {
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {
                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, musteri+"-"+evrakno+".pdf");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                        }
                    });
                    fisonizleme.loadUrl(siparisyolu + "Siparis.aspx?Sipno=" + urlParam(sipno) + "&Kodu="+urlParam(kodu)+"&D=I");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            // Other items, fiseekle included, are reported as handled without any action, and the
            // superclass is not called.
            default:
                return true;
        }
    }

}
