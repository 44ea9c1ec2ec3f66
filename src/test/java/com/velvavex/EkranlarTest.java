/*
 * Robolectric tests that drive the app's shared screens against an ErpServer that Ortam.baslat
 * starts fresh for each test. Each test logs in through Ortam.girisYapilmis, opens an activity
 * with Ortam.ac and acts on its views. It then checks one of three things: the next intent the
 * screen started (Ortam.sonraki), a message the screen showed (gosterir), or rows on the server
 * read back through sorgu. Started activities are not run on their own here, so each next screen
 * is opened from the recorded intent. Picker results are handed back by sec through receiveResult.
 */
package com.velvavex;

import static com.velvavex.Ortam.tikla;
import static com.velvavex.Ortam.tercih;
import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import erp.ErpServer;

/**
 * Shared screens as the app joins them: customer search and its place pickers, unread
 * messages, exchange-rate picker, quote preview, customer and technician signatures, and the
 * barcode a search form receives from the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class EkranlarTest {

    /**
     * Holds the server for the current test only; baslat replaces it before every test and durdur
     * stops it after.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        // Runs after every test, whether it passed or failed, so no server outlives its test.
        erp.stop();
    }



    /** Long-presses the field, opens the picker it starts, taps the row and hands back its result. */
    private static void sec(Activity ekran, int alan, Class<? extends Activity> secici, String satir) {
        // performLongClick returns true only when a long-click listener consumed the press, so
        // this fails if the field has no picker behind it.
        assertTrue(ekran.findViewById(alan).performLongClick());
        // The intent the field's long press started; Ortam.sonraki gives null when nothing was
        // started, as ulkeSecilmedenSehirSeciciAcilmaz relies on.
        Intent istek = Ortam.sonraki(ekran);
        Activity liste = Ortam.ac(secici, istek);
        tikla(liste.findViewById(R.id.listview), satir);
        // The tap must finish the picker, otherwise its result code and result intent are not set
        // for the hand-back below.
        assertTrue(liste.isFinishing());
        // Delivers the picker's result to the calling screen as if the picker had returned to it,
        // which is what fills the long-pressed field.
        shadowOf(ekran).receiveResult(istek, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
    }


    /** The intent Servis_menu starts for its row titled so. */
    private static Intent servisMenusunden(int baslik) {
        // Servis_menu is opened fresh on each call, so the returned intent reflects only the row
        // tapped here.
        Servis_menu servis = Ortam.ac(Servis_menu.class);
        tikla(servis.findViewById(R.id.listview), servis.getString(baslik));
        return Ortam.sonraki(servis);
    }
    /**
     * Reads one value from the test server's database as text; an empty column comes back as null,
     * as bosVeyaTemizlenenImzaUyarirVeGonderilmez checks.
     */
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    // ------------------------------------------------------------ customer search (Musteriler)

    @Test
    public void musteriAramasiSecilenYerlerleBulunanMusterileriAcar() {
        Ortam.girisYapilmis(erp);
        Musteriler form = Ortam.ac(Musteriler.class);
        ((EditText) form.findViewById(R.id.txtfirma)).setText("Deniz");
        ((EditText) form.findViewById(R.id.txtadres)).setText("Cumhuriyet");
        // Places are picked from the widest down, because a narrower picker needs the wider choice
        // first (see ulkeSecilmedenSehirSeciciAcilmaz).
        sec(form, R.id.txtulke, UlkeListesi.class, "Türkiye");
        sec(form, R.id.txtsehir, SehirListesi.class, "İzmir");
        sec(form, R.id.txtilce, IlceListesi.class, "Karşıyaka");
        sec(form, R.id.txtsemt, SemtListesi.class, "Bostanlı");
        assertEquals("Türkiye İzmir Karşıyaka Bostanlı", metin(form, R.id.txtulke) + " " + metin(form, R.id.txtsehir)
                + " " + metin(form, R.id.txtilce) + " " + metin(form, R.id.txtsemt));

        // The search finishes the form and starts the results screen, so the test waits for
        // finishing before taking the next intent.
        form.findViewById(R.id.btnara).performClick();
        Ortam.bekle(form::isFinishing);
        Intent arama = Ortam.sonraki(form);
        assertEquals(BulunanMusteriler.class.getName(), arama.getComponent().getClassName());
        String[] anahtarlar = {"kodu", "firma", "ulke", "sehir", "ilce", "semt", "adres"};
        // The code field is never filled, so its extra must arrive as an empty string rather than
        // be left out.
        String[] degerler = {"", "Deniz", "Türkiye", "İzmir", "Karşıyaka", "Bostanlı", "Cumhuriyet"};
        for (int i = 0; i < anahtarlar.length; i++) {
            assertEquals(anahtarlar[i], degerler[i], arama.getStringExtra(anahtarlar[i]));
        }
    }

    @Test
    public void ulkeSecilmedenSehirSeciciAcilmaz() {
        Ortam.girisYapilmis(erp);
        Musteriler form = Ortam.ac(Musteriler.class);
        // Without a country the city picker is refused: a message appears and no intent is
        // started.
        form.findViewById(R.id.txtsehir).performLongClick();
        gosterir(form, form.getString(R.string.ulkesecilmemis));
        assertNull(Ortam.sonraki(form));
    }

    // ------------------------------------------------------------ messages (MesajListesi, MesajDetayi)

    /** Menu → unread messages → the seeded message, opened. */
    private MesajDetayi mesajiAc() {
        Ortam.girisYapilmis(erp, "mesajlar");
        Menu menu = Ortam.ac(Menu.class);
        tikla(menu.findViewById(R.id.anamenulist), menu.getString(R.string.okunmamismesajlarim));
        MesajListesi liste = Ortam.ac(MesajListesi.class, Ortam.sonraki(menu));
        ListView mesajlar = liste.findViewById(R.id.mesajlistesi);
        // The list adapter is set only after the messages load, so the first row is read only once
        // it exists.
        Ortam.bekle(() -> mesajlar.getAdapter() != null);
        // getView with a null convertView builds the first row afresh, and Ortam.metinler gathers
        // its texts for the checks below.
        String satir = Ortam.metinler(mesajlar.getAdapter().getView(0, null, mesajlar));
        assertTrue(satir, satir.contains("02.05.2024 09:30") && satir.contains("Ayşe Kaya")
                && satir.contains("Yarın 10:00 bakım ziyareti"));
        tikla(mesajlar, "Ayşe Kaya");
        MesajDetayi detay = Ortam.ac(MesajDetayi.class, Ortam.sonraki(liste));
        // The recipient of a reply is prefilled as the sender's number and name.
        assertEquals("2 - Ayşe Kaya", metin(detay, R.id.edittext_kimegonderilecek));
        return detay;
    }

    @Test
    public void okunduIsaretlenenMesajListedenDuser() throws SQLException {
        MesajDetayi detay = mesajiAc();
        // Marking the message read finishes the detail screen and starts the list again.
        shadowOf(detay).clickMenuItem(R.id.mesaj_okundu);
        Ortam.bekle(detay::isFinishing);
        // The boolean column reads back as TRUE once the message is marked read.
        assertEquals("TRUE", sorgu("SELECT okundu FROM mesajlar WHERE msgid = 1"));
        MesajListesi liste = Ortam.ac(MesajListesi.class, Ortam.sonraki(detay));
        // With the only seeded message read, the reopened list shows the no-messages text and has
        // zero rows.
        gosterir(liste, liste.getString(R.string.mesajinizbulunmamaktadir));
        assertEquals(0, ((ListView) liste.findViewById(R.id.mesajlistesi)).getAdapter().getCount());
    }

    @Test
    public void yanitGondericiyeGiderVeMesajOkunur() throws SQLException {
        MesajDetayi detay = mesajiAc();
        ((EditText) detay.findViewById(R.id.edittext_mesaj)).setText("Tamam, oradayım");
        shadowOf(detay).clickMenuItem(R.id.mesaj_gonder);
        Ortam.bekle(detay::isFinishing);
        // The reply goes from the logged-in user to the original sender, and the original message
        // is marked read as well.
        assertEquals("1 Demo Kullanıcı -> 2 Ayşe Kaya", sorgu("SELECT CONCAT(kimdenkno, ' ', kimden, ' -> ', kimekno, ' ', kime)"
                + " FROM mesajlar WHERE msgtxt = 'Tamam, oradayım'"));
        assertEquals("TRUE", sorgu("SELECT okundu FROM mesajlar WHERE msgid = 1"));
        assertEquals(MesajListesi.class.getName(), Ortam.sonraki(detay).getComponent().getClassName());
    }

    @Test
    public void bosYanitHataGosterirVeGonderilmez() throws SQLException {
        MesajDetayi detay = mesajiAc();
        // Keeps the latest dialog from before the send, so assertSame can prove no new dialog
        // opened for a refused reply.
        Dialog onceki = ShadowDialog.getLatestDialog();
        ((EditText) detay.findViewById(R.id.edittext_mesaj)).setText("   ");
        shadowOf(detay).clickMenuItem(R.id.mesaj_gonder);
        assertEquals(detay.getString(R.string.error_field_required),
                ((EditText) detay.findViewById(R.id.edittext_mesaj)).getError().toString());
        assertSame(onceki, ShadowDialog.getLatestDialog());
        // Only the seeded message exists, so a count of 1 shows nothing was stored.
        assertEquals("1", sorgu("SELECT COUNT(*) FROM mesajlar"));
        assertFalse(detay.isFinishing());
    }

    // ------------------------------------------------------------ exchange rates (DovizKurlariListesi)

    @Test
    public void secilenDovizKuruSiparisSatiriniHesaplar() {
        Ortam.girisYapilmis(erp);
        AcikSiparislerimStokEkle form = Ortam.ac(AcikSiparislerimStokEkle.class);
        // The picker row text is the euro sign, a dash and the app's euro label, and the picked
        // field shows the same text.
        String euro = "€ - " + form.getString(R.string.euro);
        sec(form, R.id.kmstokdovkod, DovizKurlariListesi.class, euro);
        assertEquals(euro, metin(form, R.id.kmstokdovkod));
        // Picking the currency also fills its rate, which the line totals below use.
        assertEquals("35.4000", metin(form, R.id.kmstokdovkur));

        ((EditText) form.findViewById(R.id.kmstokmiktar)).setText("2");
        ((EditText) form.findViewById(R.id.kmstokfiyat)).setText("10");
        // Quantity 2 times price 10 gives 20.00 in the order currency, and 20 × 35.4 gives 708.00
        // for the converted amount and its net.
        assertEquals("20.00", metin(form, R.id.kmstoktutar));
        assertEquals("708.00", metin(form, R.id.kmstoktutartl));
        assertEquals("708.00", metin(form, R.id.kmstoknettutartl));
    }

    // ------------------------------------------------------------ quote preview (TeklifYazdir)

    /** TeklifYazdir with the extras Aciktekliflerimdetayi's print item sends. */
    private TeklifYazdir teklifYazdir() {
        Ortam.girisYapilmis(erp);
        // Stores the base address the quote page URL is built on.
        tercih("teklifyolu", "http://rapor.example/");
        return Ortam.ac(TeklifYazdir.class, new Intent(RuntimeEnvironment.getApplication(), TeklifYazdir.class)
                .putExtra("kodu", "M001").putExtra("fisno", "T0001").putExtra("evrakno", "TE-1"));
    }

    @Test
    public void teklifOnizlemesiVeIndirmeRaporSayfasiniYukler() {
        TeklifYazdir ekran = teklifYazdir();
        WebView sayfa = ekran.findViewById(R.id.fisonizle);
        // Preview and download load the same page with the same fisno and firm code; only the D
        // parameter changes between them.
        assertEquals("http://rapor.example/Teklif.aspx?Fisno=T0001&Kodu=FIRMA1&D=O", shadowOf(sayfa).getLastLoadedUrl());
        shadowOf(ekran).clickMenuItem(R.id.indir);
        assertEquals("http://rapor.example/Teklif.aspx?Fisno=T0001&Kodu=FIRMA1&D=I", shadowOf(sayfa).getLastLoadedUrl());
    }

    @Test
    public void teklifGonderilinceEpostaIndirmeBaglantisiTasir() throws IOException, ReflectiveOperationException {
        TeklifYazdir ekran = teklifYazdir();
        // Sending opens a chooser that wraps the mail intent.
        shadowOf(ekran).clickMenuItem(R.id.gonder);
        Intent secici = Ortam.sonraki(ekran);
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        Intent eposta = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("TEKLİF", eposta.getStringExtra(Intent.EXTRA_SUBJECT));
        String yazi = eposta.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body ends with a blank line and the page link, whose parameters are encoded.
        assertTrue(yazi, yazi.endsWith("\n\nhttp://rapor.example/Teklif.aspx?q=VDAwMDE=&qq=RklSTUEx&qqq=Tw=="));

        // Once a PDF named from kodu and evrakno exists in the downloads folder, the next send
        // attaches it as a content Uri.
        new File(Ortam.indirilenler(), "M001-TE-1.pdf").createNewFile();
        shadowOf(ekran).clickMenuItem(R.id.gonder);
        Intent ek = Ortam.sonraki(ekran).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) ek.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    // ------------------------------------------------------------ signatures (MusteriImza, TeknisyenImza)

    /** Draws a stroke on the signature pad as a finger would. */
    private static void ciz(Activity ekran) {
        // The signature pad is the first child of the frame, so touch events go to that view
        // directly.
        View ped = ((FrameLayout) ekran.findViewById(R.id.imzaalani)).getChildAt(0);
        // One start time serves as the down time of every event, and each event time steps 10 ms
        // from it.
        long t = SystemClock.uptimeMillis();
        int[] hareketler = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A stroke runs from (20,20) to (80,60); the UP event repeats the last MOVE point so the
        // stroke ends there.
        float[][] noktalar = {{20, 20}, {80, 60}, {80, 60}};
        for (int i = 0; i < hareketler.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, hareketler[i], noktalar[i][0], noktalar[i][1], 0);
            ped.dispatchTouchEvent(e);
            // Each event is returned to the pool once dispatched.
            e.recycle();
        }
    }

    /** The stored signature is a PNG with the drawn stroke black on white. */
    private static void imzaCizildi(String base64) {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap resim = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Point (50,40) lies on the stroke: from x 20 to 50 is half of its 60 width, so y moves
        // half of 40 from 20, giving 40.
        assertEquals(Color.BLACK, resim.getPixel(50, 40));
        // Point (50,5) lies well above the stroke and must stay white background.
        assertEquals(Color.WHITE, resim.getPixel(50, 5));
    }

    private MusteriImza musteriImza(String afis) {
        Ortam.girisYapilmis(erp);
        return Ortam.ac(MusteriImza.class, new Intent(RuntimeEnvironment.getApplication(), MusteriImza.class)
                .putExtra("afis", afis).putExtra("kodu", "M001").putExtra("sisno", "SIS-1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musteriImzasiKaydedilirServisFisiAcilir() throws SQLException {
        MusteriImza ekran = musteriImza("S0001");
        ciz(ekran);
        ekran.findViewById(R.id.btnimzakaydet).performClick();
        Ortam.bekle(ekran::isFinishing);
        // The customer signature is stored on the service row for the afis the screen was opened
        // with.
        imzaCizildi(sorgu("SELECT musteriimza FROM servisler WHERE afis = 'S0001'"));
        Intent fis = Ortam.sonraki(ekran);
        assertEquals(ServisFisiYazdir.class.getName(), fis.getComponent().getClassName());
        // After the signature the service slip screen receives the same afis, kodu and sisno, with
        // donus set to MI.
        assertEquals("S0001 M001 SIS-1 MI", fis.getStringExtra("afis") + " " + fis.getStringExtra("kodu") + " "
                + fis.getStringExtra("sisno") + " " + fis.getStringExtra("donus"));
    }

    @Test
    public void bosVeyaTemizlenenImzaUyarirVeGonderilmez() throws SQLException {
        MusteriImza ekran = musteriImza("S0001");
        // Saving an untouched pad shows a not-signed message.
        ekran.findViewById(R.id.btnimzakaydet).performClick();
        gosterir(ekran, ekran.getString(R.string.imzaatilmamis));
        ciz(ekran);
        // Clearing after drawing makes the pad empty again, so the following save is refused with
        // no dialog, no stored signature and no intent.
        ekran.findViewById(R.id.btnimzatemizle).performClick();
        ekran.findViewById(R.id.btnimzakaydet).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(sorgu("SELECT musteriimza FROM servisler WHERE afis = 'S0001'"));
        assertNull(Ortam.sonraki(ekran));
    }

    @Test
    public void servisAfisDisindaCevaplarsaImzaHatasiGosterir() {
        // No service row has this afis, so the server answers with a failure, the screen shows the
        // not-saved message and stays open.
        MusteriImza ekran = musteriImza("S9999");
        ciz(ekran);
        ekran.findViewById(R.id.btnimzakaydet).performClick();
        gosterir(ekran, ekran.getString(R.string.imzakaydedilemedi));
        assertFalse(ekran.isFinishing());
        assertNull(Ortam.sonraki(ekran));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teknisyenImzasiServisMenusundenKaydedilir() throws SQLException {
        Ortam.girisYapilmis(erp);
        // The technician flow needs the slip base address set as well.
        tercih("fisyolu", "http://rapor.example/");
        TeknisyenImza ekran = Ortam.ac(TeknisyenImza.class, servisMenusunden(R.string.teknimza));
        ciz(ekran);
        ekran.findViewById(R.id.btnimzakaydet).performClick();
        Ortam.bekle(ekran::isFinishing);
        // A saved technician signature is confirmed by a toast before the screen returns to
        // Servis_menu.
        assertEquals(ekran.getString(R.string.imzakaydedildi), ShadowToast.getTextOfLatestToast());
        // The signature is stored on technician P001's row.
        imzaCizildi(sorgu("SELECT imza FROM teknisyenler WHERE tekn = 'P001'"));
        assertEquals(Servis_menu.class.getName(), Ortam.sonraki(ekran).getComponent().getClassName());
    }

    // ------------------------------------------------------------ barcode (BarcodeScanner's caller)

    @Test
    public void okunanBarkodCihazAramasiniBaslatir() {
        Ortam.girisYapilmis(erp, "cihazlar");
        Cihazkartiara form = Ortam.ac(Cihazkartiara.class, servisMenusunden(R.string.cihazlar));
        // Long-pressing the serial-number field starts the barcode scanner rather than a list
        // picker.
        assertTrue(form.findViewById(R.id.edittext_sisno_s).performLongClick());
        Intent tarayici = Ortam.sonraki(form);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());

        Barcode barkod = new Barcode();
        barkod.displayValue = "SN-2024-001";
        // The scanner's reply is a SUCCESS code with a Barcode parcel under the extra "barcode";
        // only displayValue is set here.
        shadowOf(form).receiveResult(tarayici, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barkod));
        assertEquals("SN-2024-001", metin(form, R.id.edittext_sisno_s));
        // The scanned value fills the field and at once starts the device search with it as the
        // sisno extra.
        Intent arama = Ortam.sonraki(form);
        assertEquals(BulunanCihazlar.class.getName(), arama.getComponent().getClassName());
        assertEquals("SN-2024-001", arama.getStringExtra("sisno"));
    }
}
