package com.velvavex;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Print preview of a quote, as SiparisYazdir is for orders: the report page under the teklifyolu
 * preference is shown in a WebView, and the menu downloads it as a PDF or shares it.
 */
public class TeklifYazdir extends AnaMenu {

    WebView fisonizleme;
    /**
     * musteri and evrakno together form the PDF name musteri-evrakno.pdf in the send branch, the
     * download branch and the download request. The send branch finds a downloaded file only
     * because all three build the same name.
     */
    String musteri, evrakno, fisno;
    SharedPreferences preferences;
    CoordinatorLayout coordinatorLayout;
    /**
     * The licence code from preferences, sent to the report page as Kodu. The intent's "kodu"
     * extra (the customer) is kept as musteri and only names the PDF file.
     */
    String kodu;
    String teklifyolu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servisfisiyazdir);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        kodu = preferences.getString("lisans", "");
        // Teklif.aspx is appended to this value with no separator, both for the preview and
        // download loads and for the mailed link.
        teklifyolu = preferences.getString("teklifyolu", "");

        // Aciktekliflerimdetayi, YeniTeklifEkle and TeklifKaydiOlanFirmalarTeklifDetayi all send
        // kodu, fisno and evrakno.
        Bundle bd = getIntent().getExtras();
        fisno = bd.getString("fisno");
        musteri = bd.getString("kodu");
        evrakno = bd.getString("evrakno");

        setTitle(getString(R.string.onizleme));

        fisonizleme = (WebView) findViewById(R.id.fisonizle);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // JavaScript and DOM storage are turned on for the report page, while file URLs are kept
        // from reaching other file or web content.
        fisonizleme.getSettings().setJavaScriptEnabled(true);
        fisonizleme.getSettings().setSupportZoom(true);
        fisonizleme.getSettings().setBuiltInZoomControls(true);
        fisonizleme.getSettings().setDomStorageEnabled(true);
        fisonizleme.getSettings().setAllowFileAccessFromFileURLs(false);
        fisonizleme.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // A wide viewport with overview mode opens the report zoomed out to the screen width, and
        // the zoom settings above let the user enlarge it.
        fisonizleme.getSettings().setUseWideViewPort(true);
        fisonizleme.getSettings().setLoadWithOverviewMode(true);
        // D=O shows the quote; D=I (from the download item) returns it as a file.
        fisonizleme.loadUrl(teklifyolu + "Teklif.aspx?Fisno=" + urlParam(fisno) + "&Kodu=" + urlParam(kodu) + "&D=O");
    }

    /**
     * Encodes a query value as application/x-www-form-urlencoded UTF-8, so a space becomes "+" and
     * "&" becomes "%26" and a value cannot split the query string. UTF-8 is always available on
     * the platform, so the fallback that returns the raw value is not reached in practice.
     */
    private static String urlParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.mailgonder_menu, menu);
        // Only send and download apply to a quote.
        menu.findItem(R.id.fiseekle).setVisible(false);
        return true;
    }

    /**
     * The link sent by mail carries its parameters in the same Base64 form as SiparisYazdir's.
     */
    public String Sifreleme(String value) {
        // If encoding fails, the empty default is returned, so that link parameter is left empty.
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
                    // This is the same public Downloads folder and file name that the download
                    // request below writes to, which is how the send branch finds a finished
                    // download.
                    File indirilenler = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(indirilenler, musteri + "-" + evrakno + ".pdf");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TEKLİF");
                    // The file is present when an earlier download from the indir item has
                    // finished. A download that is still running is not yet seen here, so the link
                    // branch is taken.
                    if (file.exists()) {
                        // A downloaded PDF is attached; otherwise the mail carries a link to it.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                        // The authority must match a FileProvider declared for the app; if it does
                        // not, getUriForFile throws and the catch below only logs it.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.velvavex.fileprovider", file));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Teklifinizi aşağıdaki linke tıklayarak indirebilirsiniz.\n\n" + teklifyolu + "Teklif.aspx?q=" + Sifreleme(fisno) + "&qq=" + Sifreleme(kodu) + "&qqq=" + Sifreleme("O"));
                    }
                    // The rfc822 type steers the chooser toward mail apps.
                    shareIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.gondermeyoluseciniz)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.indir:
                try {
                    File indirilenler = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(indirilenler, musteri + "-" + evrakno + ".pdf");
                    // Removing an earlier copy keeps the name free, so the new download is stored
                    // under exactly the name the send branch looks for.
                    if (file.exists()) {
                        file.delete();
                    }
                    fisonizleme.setDownloadListener(new DownloadListener() {
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // DownloadManager writes the file itself and shows a notification when
                            // it is complete. The file does not exist yet when this method
                            // returns.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, musteri + "-" + evrakno + ".pdf");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                        }
                    });
                    fisonizleme.loadUrl(teklifyolu + "Teklif.aspx?Fisno=" + urlParam(fisno) + "&Kodu=" + urlParam(kodu) + "&D=I");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                // Any other item is consumed here without reaching the superclass handler.
                return true;
        }
    }
}
