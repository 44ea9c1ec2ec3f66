/*
 * Robolectric tests for the order screens, run against an ErpServer started before each test and
 * stopped after it. Each test walks a screen chain by turning each started intent into the next
 * activity. Results are handed back by hand with receiveResult, and checked against on-screen
 * text, totals and SQL queries. Helpers build a new order from the firm search, open the seeded
 * open order SP0001 and its lines, and page through all orders. Other tests change or rename
 * tables and rows directly to make the service refuse a save or a page, and then check what the
 * screens show and keep.
 */
package com.velvavex;

import static com.velvavex.Ortam.sonaKaydir;
import static com.velvavex.Ortam.tikla;
import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;

import erp.ErpServer;

/**
 * Orders: the orders menu and its count, a new order with its person, shipping address
 * and lines, my open orders changed and saved, order history, all orders and the print preview,
 * against the company-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SiparislerTest {

    /**
     * The server every screen and query talks to; baslat replaces it before each test.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
        // Spoken feedback on: snackbars come and go without animation, so that one can follow
        // another under the test's paused looper.
        AccessibilityServiceInfo konusan = new AccessibilityServiceInfo();
        // Only the feedback type is set on this service info; it is the one entry in the enabled
        // list below.
        konusan.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(konusan));
    }

    @After
    public void durdur() {
        // Runs even when a test fails, so each server started in baslat is stopped.
        erp.stop();
    }


    /** Long-presses the field, opens the picker it starts, taps the row and hands back its result. */
    private static void sec(Activity ekran, int alan, Class<? extends Activity> secici, String satir) {
        // performLongClick returns true only if a listener handled it, so a field without a picker
        // fails here.
        assertTrue(ekran.findViewById(alan).performLongClick());
        Intent istek = Ortam.sonraki(ekran);
        // The picker is built from the intent the long press started, so the request codes match
        // when the result is handed back.
        Activity liste = Ortam.ac(secici, istek);
        tikla(liste.findViewById(R.id.musterilistesi), satir);
        assertTrue(liste.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result code and
        // data are delivered to the first screen by hand.
        shadowOf(ekran).receiveResult(istek, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
    }


    /** The intent the orders menu starts for its row titled so. */
    private static Intent menuden(int baslik) {
        // The menu is opened fresh on each call, so each test gets the row intent from a new menu.
        Alinan_Siparisler_Menu menu = Ortam.ac(Alinan_Siparisler_Menu.class);
        tikla(menu.findViewById(R.id.listview), menu.getString(baslik));
        return Ortam.sonraki(menu);
    }

    /** Opens the line form from the screen's menu, picks the stock, types the quantity and adds the line. */
    private static void kalemEkle(Activity ekran, Class<? extends Activity> form, String stok, String miktar,
                                  boolean rezerve) {
        shadowOf(ekran).clickMenuItem(R.id.siphstokekle);
        Intent istek = Ortam.sonraki(ekran);
        // The line form opens from the intent the "add stock" menu item started; that same intent
        // is used to return the line.
        Activity kalem = Ortam.ac(form, istek);
        assertTrue(kalem.findViewById(R.id.kmstokkod).performLongClick());
        Intent secim = Ortam.sonraki(kalem);
        // The stock picker is opened from the field's long press, and the row tapped is matched by
        // its stock code.
        ServisBulunanStoklar stoklar = Ortam.ac(ServisBulunanStoklar.class, secim);
        tikla(stoklar.findViewById(R.id.listview), stok);
        // The picked stock is handed back to the line form by hand before the quantity is typed.
        shadowOf(kalem).receiveResult(secim, shadowOf(stoklar).getResultCode(), shadowOf(stoklar).getResultIntent());
        yaz(kalem, R.id.kmstokmiktar, miktar);
        ((CheckBox) kalem.findViewById(R.id.chcrezerve)).setChecked(rezerve);
        // Adding the line finishes the form; its result is then handed to the order screen, which
        // adds the line and recalculates its totals.
        kalem.findViewById(R.id.kmbutton_stokekle).performClick();
        assertTrue(kalem.isFinishing());
        shadowOf(ekran).receiveResult(istek, shadowOf(kalem).getResultCode(), shadowOf(kalem).getResultIntent());
    }


    /** The screen opened the print preview for the firm, order and document numbers given. */
    private static void yazdirir(Activity ekran, String kodSipEvrak) {
        // Reads the next intent the screen started, so it must be called right after the print
        // menu item.
        Intent yazdir = Ortam.sonraki(ekran);
        assertEquals(SiparisYazdir.class.getName(), yazdir.getComponent().getClassName());
        // The three extras are joined with spaces: firm code, order number and document number.
        assertEquals(kodSipEvrak, yazdir.getStringExtra("kodu") + " " + yazdir.getStringExtra("sipno") + " "
                + yazdir.getStringExtra("evrakno"));
    }
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    private void yurut(String sql) throws SQLException {
        try (Connection c = erp.db()) {
            // Runs any SQL statement, including ALTER TABLE, directly on the server's database.
            c.createStatement().execute(sql);
        }
    }

    /** The orders menu's firm search for a new order → Ege Makina → the new order's screen. */
    private YeniSiparisEkle yeniSiparis() {
        // Only the new-order permission is granted.
        Ortam.girisYapilmis(erp, "yenisiparis");
        YeniSiparisEkleFirmaAra ara = Ortam.ac(YeniSiparisEkleFirmaAra.class, menuden(R.string.siparisolustur));
        // The search text "M00" matches both seeded firms; the search screen finishes once it has
        // started the result list.
        yaz(ara, R.id.txtkodu, "M00");
        ara.findViewById(R.id.btnara).performClick();
        // The search runs asynchronously, so the test waits for the screen to finish rather than
        // reading the next intent at once.
        Ortam.bekle(ara::isFinishing);
        YeniSiparisEkleBulunanTumFirmalar firmalar = Ortam.ac(YeniSiparisEkleBulunanTumFirmalar.class, Ortam.sonraki(ara));
        tikla(firmalar.findViewById(R.id.musterilistesi), "Ege Makina A.Ş.");
        YeniSiparisEkle siparis = Ortam.ac(YeniSiparisEkle.class, Ortam.sonraki(firmalar));
        // The chosen firm's code and title fill the header, with P001 as the salesperson.
        assertEquals("M001 Ege Makina A.Ş. P001", metin(siparis, R.id.edittext_sipmkodu) + " "
                + metin(siparis, R.id.edittext_sipmfirma) + " " + metin(siparis, R.id.edittext_sipmsipalan));
        return siparis;
    }

    /** My open orders → SP0001, once its header and lines have arrived. */
    private Aciksiparislerimdetayi acikSiparis() {
        Ortam.girisYapilmis(erp);
        // Plain login is enough for the open orders row.
        Aciksiparislerimlistesi liste = Ortam.ac(Aciksiparislerimlistesi.class, menuden(R.string.aciksiparislerim));
        tikla(liste.findViewById(R.id.musterilistesi), "Ege Makina A.Ş.");
        Aciksiparislerimdetayi detay = Ortam.ac(Aciksiparislerimdetayi.class, Ortam.sonraki(liste));
        ListView kalemler = detay.findViewById(R.id.listview);
        // The header and lines load apart, so the test waits for both the line adapter and the
        // seeded grand total to appear.
        Ortam.bekle(() -> kalemler.getAdapter() != null && metin(detay, R.id.edittext_sipmgentop).contains("708"));
        return detay;
    }

    // ------------------------------------------------------------ the orders menu

    @Test
    public void cekmecedenAcilanMenuAcikSiparisSayisiniGosterir() {
        // Orders and order history are granted, but all orders is not, so that row must be absent.
        Ortam.girisYapilmis(erp, "alinansiparisler", "siparisgecmisi");
        Menu menu = Ortam.ac(Menu.class);
        // The drawer item is chosen by calling the handler directly, without opening the drawer.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.siparisler));
        Alinan_Siparisler_Menu siparisler = Ortam.ac(Alinan_Siparisler_Menu.class, Ortam.sonraki(menu));
        ListView liste = siparisler.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder satirlar = new StringBuilder();
        // Each row is built with no recycled view, and its texts joined, the same way as satirlar
        // in ServislerTest.
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            satirlar.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste)));
        }
        String ekran = satirlar.toString();
        // The open orders row shows the count of open orders under its title; the seed has one.
        assertTrue(ekran, ekran.contains(siparisler.getString(R.string.aciksiparislerim) + "\n1\n"));
        assertTrue(ekran, ekran.contains(siparisler.getString(R.string.siparisgecmisi)));
        assertFalse(ekran, ekran.contains(siparisler.getString(R.string.tumsiparisler)));
        tikla(liste, siparisler.getString(R.string.aciksiparislerim));
        assertEquals(Aciksiparislerimlistesi.class.getName(), Ortam.sonraki(siparisler).getComponent().getClassName());
    }

    // ------------------------------------------------------------ a new order

    @Test
    public void yeniSiparisKisiAdresVeKalemleriyleKaydedilir() throws SQLException {
        // Setting ST002's VAT to 8 puts the two lines into different VAT slots: 8 % for ST002 and
        // 18 % for ST001.
        yurut("UPDATE stoklar SET kdv = 8 WHERE stokkod = 'ST002'");
        YeniSiparisEkle siparis = yeniSiparis();
        assertTrue(siparis.findViewById(R.id.edittext_sipmevrakno).performLongClick());
        // A long press on the document number field fills in a number from the server; the test
        // waits until it reads SIP000003.
        Ortam.bekle(() -> metin(siparis, R.id.edittext_sipmevrakno).equals("SIP000003"));
        // The person and the shipping address are each chosen from a picker; the address row
        // "Çiğli" fills the field with its code, DEPO.
        sec(siparis, R.id.edittext_sipmsipveren, YeniSiparisEkleBulunanKisiler.class, "Zeynep Demir");
        sec(siparis, R.id.edittext_sipmsevkyeri, YeniSiparisEkleBulunanDigerAdresler.class, "Çiğli");
        assertEquals("Zeynep Demir DEPO", metin(siparis, R.id.edittext_sipmsipveren) + " "
                + metin(siparis, R.id.edittext_sipmsevkyeri));

        // ST002 is added unreserved and ST001 reserved; the line query later shows these as H and
        // E.
        kalemEkle(siparis, YeniSiparisEkleStokEkle.class, "ST002", "1", false);
        kalemEkle(siparis, YeniSiparisEkleStokEkle.class, "ST001", "2", true);
        ListView kalemler = siparis.findViewById(R.id.listview);
        assertEquals(2, kalemler.getAdapter().getCount());
        // Worked through: the ST002 line is 3540.0 and two of ST001 are 300.0, giving 3840.0; VAT
        // is 8 % of 3540 = 283.2 and 18 % of 300 = 54.0; the grand total is 3840 + 283.2 + 54 =
        // 4177.20.
        assertEquals("3840.0 8 283.2 18 54.0 4177.20", metin(siparis, R.id.edittext_sipmtoptutar) + " "
                + metin(siparis, R.id.edittext_sipmfkdv) + " " + metin(siparis, R.id.edittext_sipmkdvtop1) + " "
                + metin(siparis, R.id.edittext_sipmkkdv) + " " + metin(siparis, R.id.edittext_sipmkdvtop2) + " "
                + metin(siparis, R.id.edittext_sipmgentop));

        // The pump motor line goes from 1 to 2; its VAT stays in the 8 % slot.
        tikla(kalemler, "ST002");
        // Tapping a line opens the update form, prefilled with that line's quantity.
        Intent istek = Ortam.sonraki(siparis);
        YeniSiparisEkleStokGuncelle guncelle = Ortam.ac(YeniSiparisEkleStokGuncelle.class, istek);
        assertEquals("1", metin(guncelle, R.id.kmstokmiktar));
        yaz(guncelle, R.id.kmstokmiktar, "2");
        guncelle.findViewById(R.id.kmbutton_stokekle).performClick();
        // After the update result comes back: 2 × 3540 = 7080 plus 300 gives 7380.0; 8 % of 7080 =
        // 566.4; the 54.0 stays; and 7380 + 566.4 + 54 = 8000.40.
        shadowOf(siparis).receiveResult(istek, shadowOf(guncelle).getResultCode(), shadowOf(guncelle).getResultIntent());
        assertEquals("7380.0 566.4 54.0 8000.40", metin(siparis, R.id.edittext_sipmtoptutar) + " "
                + metin(siparis, R.id.edittext_sipmkdvtop1) + " " + metin(siparis, R.id.edittext_sipmkdvtop2) + " "
                + metin(siparis, R.id.edittext_sipmgentop));

        // The new order is stored as SP0002 with its header totals at two decimals, and kapali is
        // FALSE.
        shadowOf(siparis).clickMenuItem(R.id.sipmkaydet);
        gosterir(siparis, siparis.getString(R.string.sipariskaydedildi));
        assertEquals("M001 P001 SIP000003 Zeynep Demir DEPO FALSE 7380.00 8 566.40 18 54.00 8000.40", sorgu("SELECT"
                + " CONCAT_WS(' ', kodu, sipalan, evrakno, sipveren, adreskod, kapali, toptutar, fkdv, kdvtop1, kkdv,"
                + " kdvtop2, gentop) FROM siparisler WHERE sipno = 'SP0002'"));
        // Printing passes the firm code, the new order number and the document number.
        shadowOf(siparis).clickMenuItem(R.id.siparisyazdir);
        yazdirir(siparis, "M001 SP0002 SIP000003");
        // Lines come back in line-number order: ST002 in currency E at rate 35.4 with net 7080.00,
        // not reserved; ST001 in L at rate 1 with net 300.00, reserved.
        assertEquals("ST002 2.000 E 35.4000 7080.00 H; ST001 2.000 L 1.0000 300.00 E", sorgu("SELECT LISTAGG(CONCAT_WS(' ',"
                + " stokkod, miktar, dovkod, dovkur, nettutar, rezerve), '; ') WITHIN GROUP (ORDER BY siphno)"
                + " FROM siparis_kalemleri WHERE sipno = 'SP0002'"));
    }

    @Test
    public void yeniSevkAdresiAdresSecicisindenAcilir() {
        YeniSiparisEkle siparis = yeniSiparis();
        // The shipping-address field opens its address picker, whose menu holds the "add address"
        // item.
        assertTrue(siparis.findViewById(R.id.edittext_sipmsevkyeri).performLongClick());
        YeniSiparisEkleBulunanDigerAdresler adresler = Ortam.ac(YeniSiparisEkleBulunanDigerAdresler.class,
                Ortam.sonraki(siparis));
        shadowOf(adresler).clickMenuItem(R.id.sevkadresiekle);
        Intent yeni = Ortam.sonraki(adresler);
        assertEquals(YeniSevkAdresiEkle.class.getName(), yeni.getComponent().getClassName());
        // The new-address screen gets the firm's code and title, and the picker finishes once it
        // has started it.
        assertEquals("M001 Ege Makina A.Ş.", yeni.getStringExtra("kodu") + " " + yeni.getStringExtra("firmaunvan"));
        assertTrue(adresler.isFinishing());
    }

    @Test
    public void eksikKalemVeReddedilenKayitUyarirDuzelinceYeniSiparisOlur() throws SQLException {
        YeniSiparisEkle siparis = yeniSiparis();
        // Saving an order with no lines shows a warning and does not reach the server.
        shadowOf(siparis).clickMenuItem(R.id.sipmkaydet);
        gosterir(siparis, siparis.getString(R.string.sipariskalemigirilmemis));
        kalemEkle(siparis, YeniSiparisEkleStokEkle.class, "ST001", "1", false);
        kalemEkle(siparis, YeniSiparisEkleStokEkle.class, "ST002", "1", false);

        // The firm card went away meanwhile: the service refuses the order.
        yurut("UPDATE firmalar SET kodu = 'M0G9' WHERE kodu = 'M001'");
        shadowOf(siparis).clickMenuItem(R.id.sipmkaydet);
        gosterir(siparis, siparis.getString(R.string.sipariskaydedilemedi));
        // The refused save leaves only the two seeded orders in the table.
        assertEquals("2", sorgu("SELECT COUNT(*) FROM siparisler"));

        // Once it is back, saving again stores a new order, not an update of order "0".
        yurut("UPDATE firmalar SET kodu = 'M001' WHERE kodu = 'M0G9'");
        shadowOf(siparis).clickMenuItem(R.id.sipmkaydet);
        gosterir(siparis, siparis.getString(R.string.sipariskaydedildi));
        // The lines of M001's orders other than SP0001 are exactly the two just added, so the
        // retry stored them under a new order.
        assertEquals("ST001 ST002", sorgu("SELECT LISTAGG(k.stokkod, ' ') WITHIN GROUP (ORDER BY siphno) FROM"
                + " siparis_kalemleri k JOIN siparisler s ON s.sipno = k.sipno WHERE s.kodu = 'M001' AND s.sipno <> 'SP0001'"));

        // Saved again while the service refuses the first line: the last line goes in, but the
        // order is not reported as saved.
        yurut("ALTER TABLE siparis_kalemleri ADD CONSTRAINT ilk_kalem CHECK (stokkod <> 'ST001') NOCHECK");
        // The check was added with NOCHECK, so it applies only to rows written after this point.
        shadowOf(siparis).clickMenuItem(R.id.sipmkaydet);
        gosterir(siparis, siparis.getString(R.string.sipariskaydedilemedi));
    }

    // ------------------------------------------------------------ my open orders

    @Test
    public void acikSiparisinKalemiSilinipYenisiEklenipKaydedilir() throws SQLException {
        Aciksiparislerimdetayi detay = acikSiparis();
        // The header fields of SP0001 as the screen formats them: dates as day/month/year and the
        // address as its code.
        assertEquals("03/05/2024 SIP000001 10/05/2024 DEPO Ali Yılmaz", metin(detay, R.id.edittext_sipmtarih) + " "
                + metin(detay, R.id.edittext_sipmevrakno) + " " + metin(detay, R.id.edittext_sipmtermintar) + " "
                + metin(detay, R.id.edittext_sipmsevkyeri) + " " + metin(detay, R.id.edittext_sipmsipveren));

        ListView kalemler = detay.findViewById(R.id.listview);
        assertEquals(1, kalemler.getAdapter().getCount());
        // The long-click listener is called directly with position 0, and the dialog it opens is
        // confirmed with its positive button.
        kalemler.getOnItemLongClickListener().onItemLongClick(kalemler, kalemler.getAdapter().getView(0, null, kalemler), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion's follow-up work runs only once the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, kalemler.getAdapter().getCount());
        kalemEkle(detay, AcikSiparislerimStokEkle.class, "ST002", "1", true);
        // With the only line now ST002 at 3540.0, 18 % VAT gives 3540 × 1.18 = 4177.20.
        assertEquals("3540.0 4177.20", metin(detay, R.id.edittext_sipmtoptutar) + " " + metin(detay, R.id.edittext_sipmgentop));

        // Saving an open order updates SP0001 in place; the dates keep their stored values and the
        // totals follow the new line.
        shadowOf(detay).clickMenuItem(R.id.sipmkaydet);
        gosterir(detay, detay.getString(R.string.siparisguncellendi));
        assertEquals("2024-05-03 2024-05-10 3540.00 4177.20", sorgu("SELECT CONCAT_WS(' ', tarih, termintar, toptutar,"
                + " gentop) FROM siparisler WHERE sipno = 'SP0001'"));
        // The replaced line is ST002 in currency E and reserved (E).
        assertEquals("ST002 E E", sorgu("SELECT LISTAGG(CONCAT_WS(' ', stokkod, dovkod, rezerve)) FROM siparis_kalemleri"
                + " WHERE sipno = 'SP0001'"));
    }

    @Test
    public void reddedilenGuncellemeUyarirKalemlerKalir() throws SQLException {
        Aciksiparislerimdetayi detay = acikSiparis();
        // The header's order number is renamed, so the update aimed at SP0001 is refused by the
        // service.
        yurut("UPDATE siparisler SET sipno = 'SP0G8' WHERE sipno = 'SP0001'");
        shadowOf(detay).clickMenuItem(R.id.sipmkaydet);
        gosterir(detay, detay.getString(R.string.siparisguncellenemedi));
        // The refused update leaves the line rows that still carry SP0001 untouched.
        assertEquals("1", sorgu("SELECT COUNT(*) FROM siparis_kalemleri WHERE sipno = 'SP0001'"));
    }

    // ------------------------------------------------------------ order history

    @Test
    public void siparisGecmisiFirmaninSiparisiniGosterirGeriListeyeDoner() {
        Ortam.girisYapilmis(erp, "siparisgecmisi");
        SiparisKaydiOlanFirmalar ara = Ortam.ac(SiparisKaydiOlanFirmalar.class, menuden(R.string.siparisgecmisi));
        // An empty search lists every firm that has orders, two in the seed.
        ara.findViewById(R.id.btnara).performClick();
        Ortam.bekle(ara::isFinishing);
        SiparisKaydiOlanFirmalarBulunanFirmalar firmalar = Ortam.ac(SiparisKaydiOlanFirmalarBulunanFirmalar.class,
                Ortam.sonraki(ara));
        ListView firmaListesi = firmalar.findViewById(R.id.musterilistesi);
        Ortam.bekle(() -> firmaListesi.getAdapter() != null);
        assertEquals(2, firmaListesi.getAdapter().getCount());
        tikla(firmaListesi, "Başkent Isı Ltd.");
        SiparisKaydiOlanFirmalarSiparisListesi liste = Ortam.ac(SiparisKaydiOlanFirmalarSiparisListesi.class,
                Ortam.sonraki(firmalar));
        // The firm's order list shows each order under the firm's title, so the row is tapped by
        // that title.
        tikla(liste.findViewById(R.id.musterilistesi), "Başkent Isı Ltd.");
        SiparisKaydiOlanFirmalarSiparisDetayi detay = Ortam.ac(SiparisKaydiOlanFirmalarSiparisDetayi.class,
                Ortam.sonraki(liste));
        ListView kalemler = detay.findViewById(R.id.listview);
        // The detail loads asynchronously; the line adapter and a non-empty grand total are both
        // awaited.
        Ortam.bekle(() -> kalemler.getAdapter() != null && metin(detay, R.id.edittext_sipmgentop).length() > 0);
        assertEquals("12/04/2024 15/04/2024 16/04/2024 MERKEZ Can Öztürk 4177.20", metin(detay, R.id.edittext_sipmtarih)
                + " " + metin(detay, R.id.edittext_sipmsevktarihi) + " " + metin(detay, R.id.edittext_sipmteslimtarihi)
                + " " + metin(detay, R.id.edittext_sipmsevkyeri) + " " + metin(detay, R.id.edittext_sipmsipveren) + " "
                + metin(detay, R.id.edittext_sipmgentop));
        // The first line's texts include "stock code - stock name".
        assertTrue(Ortam.metinler(kalemler.getAdapter().getView(0, null, kalemler)).contains("ST002 - Pompa Motoru"));
        shadowOf(detay).clickMenuItem(R.id.alinansiparisyazdir);
        yazdirir(detay, "M002 SP0G2 SIP000002");

        // Going back starts the order list again with the firm code in "kodu2", instead of only
        // closing the detail.
        detay.onBackPressed();
        Intent geri = Ortam.sonraki(detay);
        assertEquals(SiparisKaydiOlanFirmalarSiparisListesi.class.getName(), geri.getComponent().getClassName());
        assertEquals("M002", geri.getStringExtra("kodu2"));
    }

    // ------------------------------------------------------------ all orders

    /** All orders, with 55 more orders than the seed, once its first page has arrived. */
    private TumSiparislerListesi tumSiparisler() throws SQLException {
        Ortam.girisYapilmis(erp, "tumsiparisler");
        // 55 orders SP1001 to SP1055 are added, so the 2 seeded orders plus these make 57, more
        // than one page of 50.
        yurut("INSERT INTO siparisler (sipno, sipalan, kodu, tarih) SELECT CONCAT('SP1', LPAD(CAST(x AS VARCHAR), 3,"
                + " '0')), 'P002', 'M002', DATE '2023-01-01' FROM SYSTEM_RANGE(1, 55)");
        TumSiparislerListesi liste = Ortam.ac(TumSiparislerListesi.class, menuden(R.string.tumsiparisler));
        // Returns once the first page's adapter is set.
        Ortam.bekle(() -> ((ListView) liste.findViewById(R.id.musterilistesi)).getAdapter() != null);
        return liste;
    }

    @Test
    public void tumSiparisListesiSayfaSayfaGelirKapaliSiparisiKirmiziGosterir() throws SQLException {
        TumSiparislerListesi liste = tumSiparisler();
        ListView satirlar = liste.findViewById(R.id.musterilistesi);
        // Only the first page of 50 is shown until the list is scrolled to its end.
        assertEquals(50, satirlar.getAdapter().getCount());
        sonaKaydir(satirlar);
        // 50 + 7 = 57 once the second page arrives.
        Ortam.bekle(() -> satirlar.getAdapter().getCount() == 57);
        // The first two items are the seeded orders: SP0001 is open and SP0G2 is closed.
        FirmaServisleriDetayAlanlari acik = (FirmaServisleriDetayAlanlari) satirlar.getAdapter().getItem(0);
        FirmaServisleriDetayAlanlari kapali = (FirmaServisleriDetayAlanlari) satirlar.getAdapter().getItem(1);
        assertEquals("SP0001 SP0G2", acik.getAfis() + " " + kapali.getAfis());
        // A closed order's status drawable is built from rec_kirmizi; an open order's is built
        // from some other resource.
        assertEquals(R.drawable.rec_kirmizi, shadowOf(kapali.getDurum()).getCreatedFromResId());
        assertTrue(R.drawable.rec_kirmizi != shadowOf(acik.getDurum()).getCreatedFromResId());
        tikla(satirlar, "Başkent Isı Ltd.");
        Intent detay = Ortam.sonraki(liste);
        assertEquals(SiparisKaydiOlanFirmalarSiparisDetayi.class.getName(), detay.getComponent().getClassName());
        // Tapping a row opens the order detail with its order number, and this list's class name
        // as the screen to return to.
        assertEquals("SP0G2 com.velvavex.TumSiparislerListesi", detay.getStringExtra("sipno") + " "
                + detay.getStringExtra("activity"));
    }

    // ------------------------------------------------------------ the print preview

    @Test
    public void siparisOnizlemesiIndirilirVeBaglantisiEpostaylaGider() throws IOException, ReflectiveOperationException {
        Ortam.girisYapilmis(erp);
        // The print preview builds its page addresses from this preference, set here to the
        // server's own URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("siparisyolu", erp.url()).commit();
        Aciksiparislerimdetayi detay = acikSiparis();
        shadowOf(detay).clickMenuItem(R.id.siparisyazdir);
        // peekNextStartedActivity keeps the intent queued so yazdirir can still read it, and the
        // same intent then opens the preview.
        Intent yazdir = shadowOf(detay).peekNextStartedActivity();
        yazdirir(detay, "M001 SP0001 SIP000001");
        SiparisYazdir ekran = Ortam.ac(SiparisYazdir.class, yazdir);
        WebView sayfa = ekran.findViewById(R.id.fisonizle);
        // The preview loads the order page with D=O; the download menu item loads the same page
        // again with D=I.
        assertEquals(erp.url() + "Siparis.aspx?Sipno=SP0001&Kodu=FIRMA1&D=O", shadowOf(sayfa).getLastLoadedUrl());
        shadowOf(ekran).clickMenuItem(R.id.indir);
        assertEquals(erp.url() + "Siparis.aspx?Sipno=SP0001&Kodu=FIRMA1&D=I", shadowOf(sayfa).getLastLoadedUrl());

        shadowOf(ekran).clickMenuItem(R.id.gonder);
        Intent secici = Ortam.sonraki(ekran);
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        // The first send has no downloaded file, so the chooser wraps an email whose text carries
        // a print link.
        Intent eposta = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SİPARİŞ", eposta.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(eposta.getStringExtra(Intent.EXTRA_TEXT).contains(erp.url() + "Yazdir.aspx?q="));

        // Once a file named firm code dash document number .pdf exists in the downloads folder,
        // sending attaches it as a content URI instead.
        new File(Ortam.indirilenler(), "M001-SIP000001.pdf").createNewFile();
        shadowOf(ekran).clickMenuItem(R.id.gonder);
        Intent ek = Ortam.sonraki(ekran).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) ek.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void tumSiparisListesiSonrakiSayfaGelmezseSatirlarKalirTekrarIstenir() throws SQLException {
        TumSiparislerListesi liste = tumSiparisler();
        ListView satirlar = liste.findViewById(R.id.musterilistesi);
        // Renaming the table makes the next page request fail on the server.
        yurut("ALTER TABLE siparisler RENAME TO siparisler_gecici");
        sonaKaydir(satirlar);
        gosterir(liste, liste.getString(R.string.birhataolustu));
        // The failed page leaves the 50 rows already shown in place and shows an error message.
        assertEquals(50, satirlar.getAdapter().getCount());
        yurut("ALTER TABLE siparisler_gecici RENAME TO siparisler");
        // With the table back, scrolling to the end again asks for the page once more and the list
        // reaches 57.
        sonaKaydir(satirlar);
        Ortam.bekle(() -> satirlar.getAdapter().getCount() == 57);
    }
}
