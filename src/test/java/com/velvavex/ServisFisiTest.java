/*
 * Drives the service slip's screens under Robolectric against an ErpServer started fresh for each
 * test. Setup resets static caches, gives slip S0001 a fixed date and time in the server's
 * database, writes the logged-in preferences and points the slip address preference at the same
 * server. Most tests reach the slip through fis(), which walks the service menu and the open-slips
 * list, then follow a menu item to the next screen with ac(). Camera, gallery and Google sign-in
 * answers are fed back by hand, and outcomes are checked on screen and by querying the server's
 * database.
 */
package com.velvavex;

import static com.velvavex.Ortam.tercih;
import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import erp.ErpServer;

/**
 * The service slip's print, photos and check lists: the print preview, download,
 * e-mail and Drive copy of the slip, photos from the camera or gallery, as Base64 or to Drive, the
 * slip's photo grid, and check lists picked, filled, saved and previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class ServisFisiTest {

    /**
     * Server for the current test: created in baslat before each test and stopped in durdur after
     * it, so no test sees another's database changes.
     */
    private ErpServer erp;

    @Before
    public void baslat() throws SQLException, ReflectiveOperationException {
        // Runs before anything builds a content URI: FileProvider's cached roots are cleared and
        // Downloads is placed under external storage, so attachment URIs resolve inside this
        // test's sandbox.
        Ortam.indirilenler();
        erp = Ortam.baslat();
        // Gives S0001 a fixed date and time, so what the screens read back does not depend on the
        // day the test runs.
        try (Connection c = erp.db(); PreparedStatement ps = c.prepareStatement(
                "UPDATE servisler SET gtarih = DATE '2024-05-03', vsaat = TIME '10:05:00' WHERE afis = 'S0001'")) {
            ps.executeUpdate();
        }
        // No module names are passed, so only the base login preferences are written.
        Ortam.girisYapilmis(erp);
        // The slip address preference gets the same server URL, which is why print and check-list
        // preview addresses are asserted to start with erp.url().
        tercih("fisyolu", erp.url());
    }

    @After
    public void durdur() {
        // Runs after every test, passed or failed, so no server outlives its test.
        erp.stop();
    }


    /**
     * Waits for an adapter, then builds each row's view and matches its visible text with
     * contains, so a label such as "M001 - SN1001" finds a row that shows more text; the first
     * matching row is clicked.
     */
    private static void tikla(ListView liste, String yazi) {
        Ortam.bekle(() -> liste.getAdapter() != null);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (Ortam.metinler(a.getView(i, null, liste)).contains(yazi)) {
                liste.performItemClick(a.getView(i, null, liste), i, i);
                return;
            }
        }
        // Reached only when no row's text contains the label; the message names the label that was
        // expected.
        throw new AssertionError("no row " + yazi);
    }


    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    /** What the stand-in serves at the address, as a browser would fetch it. */
    private static String sayfa(String adres) throws IOException {
        // Plain HTTP GET straight to the server, because the shadowed WebView only records the URL
        // it was asked to load; the returned HTML is what the tests inspect.
        HttpURLConnection c = (HttpURLConnection) new URL(adres).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Service menu → my open slips → the slip S0001 (work started), once its fields have arrived. */
    private static Acikservislerimdetayi fis() {
        // Each step opens the next screen from the intent the previous one started, and Ortam.ac
        // asserts that the intent names the expected class.
        Servis_menu menu = Ortam.ac(Servis_menu.class);
        tikla(menu.findViewById(R.id.listview), menu.getString(R.string.acikservislerim));
        Acikservislerimlistesi liste = Ortam.ac(Acikservislerimlistesi.class, Ortam.sonraki(menu));
        tikla(liste.findViewById(R.id.musterilistesi), "M001 - SN1001");
        Acikservislerimdetayi ekran = Ortam.ac(Acikservislerimdetayi.class, Ortam.sonraki(liste));
        // The slip's fields arrive asynchronously; returning before edittext_basfirma is filled
        // would let menu actions run against an empty slip.
        Ortam.bekle(() -> metin(ekran, R.id.edittext_basfirma).length() > 0);
        return ekran;
    }

    /** The slip screen's menu item, chosen, and the screen it starts, started. */
    private static <T extends Activity> T ac(Activity ekran, int menu, Class<T> sinif) {
        // The next screen may be started only after background work finishes, so this waits;
        // peekNextStartedActivity leaves the intent queued, so Ortam.sonraki can still take it.
        shadowOf(ekran).clickMenuItem(menu);
        Ortam.bekle(() -> shadowOf(ekran).peekNextStartedActivity() != null);
        return Ortam.ac(sinif, Ortam.sonraki(ekran));
    }

    /** The Google sign-in screen's answer for a signed-in account. */
    private static void girisYap(Activity ekran) {
        // Takes the sign-in request off the started-activity queue and answers it with RESULT_OK,
        // a default account and a success status under the googleSignInAccount and
        // googleSignInStatus extras; idling lets the screen's follow-up work on the main looper
        // run before the test goes on.
        Intent istek = Ortam.sonraki(ekran);
        assertNotNull(istek);
        shadowOf(ekran).receiveResult(istek, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's answer: a picture written where the screen asked for it. */
    private static void fotografCek(Servisfotoekle ekran) throws IOException {
        // The screen chooses the target URI; only its last path segment is used, and a 40x30 JPEG
        // with that name is written into the app's external Pictures folder.
        shadowOf(ekran).clickMenuItem(R.id.kameradan);
        Intent kamera = Ortam.sonraki(ekran);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.getAction());
        Uri hedef = kamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap resim = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File dosya = new File(ekran.getExternalFilesDir(Environment.DIRECTORY_PICTURES), hedef.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(dosya)) {
            resim.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Result data is null: the picture is found through the EXTRA_OUTPUT URI the screen chose,
        // not through the result intent.
        shadowOf(ekran).receiveResult(kamera, Activity.RESULT_OK, null);
    }

    /** The gallery as the device has it: the picked picture's file path under MediaStore's DATA column. */
    public static class Galeri extends ContentProvider {
        /**
         * Set by galeridenSec before the provider is registered; every query returns exactly one
         * row holding this path, whatever the URI, projection or selection.
         */
        static String yol;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] sutunlar, String secim, String[] degerler, String sira) {
            // A single DATA column is enough for a screen that only resolves the picked URI to a
            // file path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {yol});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String secim, String[] degerler) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String secim, String[] degerler) {
            return 0;
        }
    }

    /** The gallery's answer: a picture on the device, picked. */
    private static void galeridenSec(Servisfotoekle ekran) throws IOException {
        shadowOf(ekran).clickMenuItem(R.id.galeriden);
        Intent galeri = Ortam.sonraki(ekran);
        assertEquals(Intent.ACTION_PICK, galeri.getAction());
        // A real JPEG is written under the app's DCIM folder, so the path the provider hands back
        // points at readable bytes.
        File dosya = new File(ekran.getExternalFilesDir(Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
        dosya.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dosya)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Galeri.yol = dosya.getPath();
        Robolectric.setupContentProvider(Galeri.class, MediaStore.AUTHORITY);
        shadowOf(ekran).receiveResult(galeri, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /**
     * Same public Downloads folder that Ortam.indirilenler prepared in setup; downloaded slips are
     * looked up here by file name.
     */
    private static File indirilen(String ad) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ad);
    }

    // ------------------------------------------------------------ slip print

    @Test
    public void fisOnizlenirIndirilirGonderilirVeFiseDonulur() throws IOException {
        Acikservislerimdetayi fis = fis();
        ServisFisiYazdir ekran = ac(fis, R.id.fisyazdir, ServisFisiYazdir.class);
        WebView sayfa = ekran.findViewById(R.id.fisonizle);
        // The preview address is built from slip S0001 and the FIRMA1 value that girisYapilmis
        // stored under lisans.
        String onizleme = erp.url() + "Yazdir.aspx?Afis=S0001&Kodu=FIRMA1&D=O";
        assertEquals(onizleme, shadowOf(sayfa).getLastLoadedUrl());
        String html = sayfa(onizleme);
        assertTrue(html, html.contains("<h1>Servis Fişi S0001</h1><p>Ege Makina A.Ş.</p>"));

        shadowOf(ekran).clickMenuItem(R.id.indir);
        String indir = erp.url() + "Yazdir.aspx?Afis=S0001&Kodu=FIRMA1&D=I";
        assertEquals(indir, shadowOf(sayfa).getLastLoadedUrl());
        // The download listener is called by hand since nothing is downloaded here; the request
        // queued last in DownloadManager must use the same URL and save as customer-serial-slip
        // .pdf.
        shadowOf(sayfa).getDownloadListener().onDownloadStart(indir, "", "", "application/pdf", 0);
        DownloadManager dm = (DownloadManager) ekran.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request istek = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
        assertEquals(Uri.parse(indir), shadowOf(istek).getUri());
        assertTrue(shadowOf(istek).getDestination().toString().endsWith("/M001-SN1001-S0001.pdf"));

        // First send, with no PDF in Downloads yet: the chooser wraps a message whose subject is
        // set and whose text links to the print page.
        shadowOf(ekran).clickMenuItem(R.id.gonder);
        Intent baglanti = Ortam.sonraki(ekran).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SERVİS FİŞİ", baglanti.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(baglanti.getStringExtra(Intent.EXTRA_TEXT).contains(erp.url() + "Yazdir.aspx?q="));

        // Writing what the server serves at the download URL into Downloads makes the second send
        // attach the file instead of linking to it.
        File pdf = indirilen("M001-SN1001-S0001.pdf");
        pdf.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(pdf)) {
            out.write(sayfa(indir).getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(ekran).clickMenuItem(R.id.gonder);
        Intent ek = Ortam.sonraki(ekran).getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the first 35 characters, the scheme plus the FileProvider authority, are compared;
        // the rest of the URI depends on the file's path.
        assertEquals("content://com.velvavex.fileprovider", ((Uri) ek.getParcelableExtra(Intent.EXTRA_STREAM))
                .toString().substring(0, 35));

        // Back does not just close the print screen: it starts the slip screen again, carrying
        // afis and kodu.
        ekran.onBackPressed();
        Intent geri = Ortam.sonraki(ekran);
        assertEquals(Acikservislerimdetayi.class.getName(), geri.getComponent().getClassName());
        assertEquals("S0001 M001", geri.getStringExtra("afis") + " " + geri.getStringExtra("kodu"));
    }

    @Test
    public void indirilenFisDriveaEklenirVeFiseBaglanir() throws IOException, SQLException {
        tercih("gdrive", "E");
        ServisFisiYazdir ekran = ac(fis(), R.id.fisyazdir, ServisFisiYazdir.class);
        // First attempt, before any PDF exists: the screen reports dosyaindirilmemis and asks for
        // no sign-in.
        shadowOf(ekran).clickMenuItem(R.id.fiseekle);
        gosterir(ekran, ekran.getString(R.string.dosyaindirilmemis));

        File pdf = indirilen("M001-SN1001-S0001.pdf");
        pdf.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 servis".getBytes(StandardCharsets.UTF_8));
        }
        // With the PDF in Downloads, the same menu item now asks for Google sign-in, which
        // girisYap answers.
        shadowOf(ekran).clickMenuItem(R.id.fiseekle);
        girisYap(ekran);
        gosterir(ekran, ekran.getString(R.string.fotografeklendi));
        assertEquals("M001-SN1001-S0001.pdf", sorgu("SELECT filename FROM servis_dosyalari WHERE afis = 'S0001'"));
        // .properties files are skipped, so exactly one other file under files/drive shows the PDF
        // was copied there.
        File[] drive = new File(ekran.getFilesDir(), "drive").listFiles((d, ad) -> !ad.endsWith(".properties"));
        assertEquals(1, drive.length);
    }

    // ------------------------------------------------------------ photos

    @Test
    public void kameraFotografiFiseYuklenirVeEklenenResimlerdeGorunur() throws IOException, SQLException {
        Servisfotoekle ekran = ac(fis(), R.id.fotocek, Servisfotoekle.class);
        // Uploading before any photo has been taken must show the yuklenecekfotografbulunamadi
        // message.
        ekran.findViewById(R.id.bfotoyukle).performClick();
        gosterir(ekran, ekran.getString(R.string.yuklenecekfotografbulunamadi));

        fotografCek(ekran);
        ekran.findViewById(R.id.bfotoyukle).performClick();
        gosterir(ekran, ekran.getString(R.string.fotografeklendi));
        // Without the gdrive preference the photo is stored in servis_resimleri as Base64 text;
        // decoding it must give a non-empty byte array.
        byte[] jpeg = Base64.decode(sorgu("SELECT resim FROM servis_resimleri WHERE afis = 'S0001'"), Base64.DEFAULT);
        assertTrue(jpeg.length > 0);
        assertEquals("M001", sorgu("SELECT kodu FROM servis_resimleri WHERE afis = 'S0001'"));

        shadowOf(ekran).clickMenuItem(R.id.eklenenresimler);
        EklenenResimler resimler = Ortam.ac(EklenenResimler.class, Ortam.sonraki(ekran));
        GridView grid = resimler.findViewById(R.id.gridView);
        Ortam.bekle(() -> grid.getAdapter() != null);
        // One uploaded photo gives one cell in the grid.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void driveKullanilincaGaleridenSecilenFotografDriveaYuklenirVeOradanListelenir() throws IOException, SQLException {
        tercih("gdrive", "E");
        Servisfotoekle ekran = ac(fis(), R.id.fotocek, Servisfotoekle.class);
        // With gdrive set to E, the photo screen asks for sign-in when it opens, so that is
        // answered before the gallery pick.
        girisYap(ekran);
        galeridenSec(ekran);
        ekran.findViewById(R.id.bfotoyukle).performClick();
        gosterir(ekran, ekran.getString(R.string.fotografeklendi));
        // The Drive path records a .jpeg file name in servis_dosyalari and writes no row to
        // servis_resimleri.
        assertTrue(sorgu("SELECT filename FROM servis_dosyalari WHERE afis = 'S0001'").endsWith(".jpeg"));
        assertEquals("0", sorgu("SELECT COUNT(*) FROM servis_resimleri"));

        shadowOf(ekran).clickMenuItem(R.id.eklenenresimler);
        EklenenResimler resimler = Ortam.ac(EklenenResimler.class, Ortam.sonraki(ekran));
        girisYap(resimler);
        GridView grid = resimler.findViewById(R.id.gridView);
        // The adapter may be set before the Drive listing arrives, so the wait also requires
        // exactly one item.
        Ortam.bekle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        String ad = sorgu("SELECT filename FROM servis_dosyalari WHERE afis = 'S0001'");
        assertTrue(Ortam.metinler(grid.getAdapter().getView(0, null, grid)).contains(ad));
    }

    // ------------------------------------------------------------ check lists

    @Test
    public void kontrolListesiSecilirDoldurulurKaydedilirVeOnizlenir() throws IOException, SQLException {
        CheckListRaporlari sablonlar = ac(fis(), R.id.checklistitem, CheckListRaporlari.class);
        tikla(sablonlar.findViewById(R.id.listview), "Kombi Bakım Listesi");
        CheckList ekran = Ortam.ac(CheckList.class, Ortam.sonraki(sablonlar));
        // The check list's controls carry ids 101 to 103; control 102 showing checked means the
        // list's stored values have been applied.
        Ortam.bekle(() -> ekran.findViewById(102) != null && ((CheckBox) ekran.findViewById(102)).isChecked());
        for (int kontrol = 101; kontrol <= 103; kontrol++) {
            // getGlobalVisibleRect returns true only when some part of the control lies within the
            // visible window.
            assertTrue("control " + kontrol + " on screen", ekran.findViewById(kontrol).getGlobalVisibleRect(new Rect()));
        }
        EditText basinc = ekran.findViewById(101);
        assertEquals("20", basinc.getText().toString());
        // The label is read from the TextInputLayout two parents above the EditText, where the
        // screen puts each field's hint.
        assertEquals("Gaz basıncı (mbar)", ((TextInputLayout) basinc.getParent().getParent()).getHint().toString());
        assertFalse(((CheckBox) ekran.findViewById(103)).isChecked());

        basinc.setText("21");
        ((CheckBox) ekran.findViewById(103)).setChecked(true);
        shadowOf(ekran).clickMenuItem(R.id.checklistkaydet);
        gosterir(ekran, ekran.getString(R.string.kaydedildi));
        // LISTAGG joins the saved results in control-id order: 101 holds the edited 21, 102 keeps
        // E and 103 became E once checked.
        assertEquals("101=21,102=E,103=E", sorgu("SELECT LISTAGG(CONCAT(controlid, '=', sonuc), ',') WITHIN GROUP "
                + "(ORDER BY controlid) FROM checklist_sonuclari WHERE checkid = 'CL1' AND afis = 'S0001'"));

        shadowOf(ekran).clickMenuItem(R.id.checklistyazdir);
        CheckListYazdir yazdir = Ortam.ac(CheckListYazdir.class, Ortam.sonraki(ekran));
        String adres = shadowOf((WebView) yazdir.findViewById(R.id.fisonizle)).getLastLoadedUrl();
        assertEquals(erp.url() + "CheckList.aspx?Afis=S0001&Kodu=FIRMA1&D=O&Cid=CL1", adres);
        String html = sayfa(adres);
        assertTrue(html, html.contains("<tr><td>Gaz basıncı (mbar)</td><td>21</td></tr>"));
        yazdir.onBackPressed();
        // Unlike the slip print, back here simply finishes the preview screen.
        assertTrue(yazdir.isFinishing());
    }

    @Test
    public void fisEkranindaSecilenKontrolListesiYazdirilir() {
        Acikservislerimdetayi fis = fis();
        // A long press on the check-list field starts the template picker for a result.
        fis.findViewById(R.id.edittext_checklistid).performLongClick();
        Intent secim = Ortam.sonraki(fis);
        CheckListRaporlari sablonlar = Ortam.ac(CheckListRaporlari.class, secim);
        tikla(sablonlar.findViewById(R.id.listview), "Klima Bakım Listesi");
        // The picker's result code and intent are passed to the slip by hand, since the two
        // screens were built separately.
        shadowOf(fis).receiveResult(secim, shadowOf(sablonlar).getResultCode(), shadowOf(sablonlar).getResultIntent());
        assertEquals("Klima Bakım Listesi", metin(fis, R.id.edittext_checklistid));

        // With a check list chosen, the slip's print menu item opens the check-list print screen
        // with Cid=CL2 instead of the slip print.
        CheckListYazdir yazdir = ac(fis, R.id.fisyazdir, CheckListYazdir.class);
        assertEquals(erp.url() + "CheckList.aspx?Afis=S0001&Kodu=FIRMA1&D=O&Cid=CL2",
                shadowOf((WebView) yazdir.findViewById(R.id.fisonizle)).getLastLoadedUrl());
        yazdir.onBackPressed();
        // Back starts the slip screen again, now carrying checkid along with afis and kodu.
        Intent geri = Ortam.sonraki(yazdir);
        assertEquals("S0001 M001 CL2", geri.getStringExtra("afis") + " " + geri.getStringExtra("kodu") + " "
                + geri.getStringExtra("checkid"));
    }

    @Test
    public void kontrolListesiBaglantiYokkenKaydedilinceEkranCokmez() {
        CheckListRaporlari sablonlar = ac(fis(), R.id.checklistitem, CheckListRaporlari.class);
        tikla(sablonlar.findViewById(R.id.listview), "Kombi Bakım Listesi");
        CheckList ekran = Ortam.ac(CheckList.class, Ortam.sonraki(sablonlar));
        Ortam.bekle(() -> ekran.findViewById(102) != null && ((CheckBox) ekran.findViewById(102)).isChecked());

        // The server is stopped only after the list has loaded, so just the save meets a refused
        // connection.
        erp.stop();
        shadowOf(ekran).clickMenuItem(R.id.checklistkaydet);
        // pd is the screen's progress dialog; its closing shows the failed save ran to its end,
        // after which the screen must still be open.
        Ortam.bekle(() -> !ekran.pd.isShowing());
        assertFalse(ekran.isFinishing());
    }

    @Test
    public void fotografSunucuyaYuklenemezseHataGosterilir() throws IOException, SQLException {
        Servisfotoekle ekran = ac(fis(), R.id.fotocek, Servisfotoekle.class);
        fotografCek(ekran);
        try (Connection c = erp.db()) {
            // Dropping the table makes the server fail to store the photo while the screen still
            // has a picture to send.
            c.createStatement().execute("DROP TABLE servis_resimleri");
        }
        ekran.findViewById(R.id.bfotoyukle).performClick();
        gosterir(ekran, ekran.getString(R.string.birhataolustu));
        // The error message must appear and the fotografeklendi success message must not.
        assertFalse(Ortam.metinler(ekran.getWindow().getDecorView()).contains(ekran.getString(R.string.fotografeklendi)));
    }
}
