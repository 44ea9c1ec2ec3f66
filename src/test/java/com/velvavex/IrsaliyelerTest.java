/*
 * Robolectric tests that walk the waybill and goods-delivery screens against an ErpServer, which
 * is started before each test and stopped after it. The helpers open a screen the same way each
 * time: log in with permissions, pick the drawer entry, then pick the sub-menu entry. Each next
 * screen is built from the intent the previous one started, via Ortam.sonraki and Ortam.ac. Picker
 * and camera results are handed back with receiveResult. Tests change the database directly to
 * seed rows or force the service to fail, then check the tables with sorgu. Ortam.bekle waits on
 * conditions wherever a screen fills itself later.
 */
package com.velvavex;

import static com.velvavex.Ortam.uzunBas;
import static com.velvavex.Ortam.tikla;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;

import erp.ErpServer;

/** Waybills and goods delivery, from the drawer's waybills and depot menus. */
@RunWith(RobolectricTestRunner.class)
public class IrsaliyelerTest {

    /**
     * The server for the current test, set in baslat and stopped in durdur; calistir and sorgu
     * reach the database through it.
     */
    private ErpServer erp;

    /**
     * Runs before each test, so each test gets its own server; the tests rely on the same seeded
     * rows each time, such as firms M001 and M002, waybills 1001 and 1002, and 1003 as the next
     * waybill number.
     */
    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    /**
     * Stops this test's server so the next test's baslat can start its own.
     */
    @After
    public void durdur() {
        erp.stop();
    }

    /**
     * Runs one statement on a fresh connection that try-with-resources closes; tests use it to
     * seed rows, add a failing CHECK constraint or drop a view so a screen's load or save fails.
     */
    private void calistir(String sql) throws SQLException {
        try (Connection c = erp.db(); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }
    /**
     * Returns one value as text from Ortam.sorgu, so assertions build a single string with
     * CONCAT_WS or LISTAGG and compare it whole.
     */
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    /** The texts of every row of the list, once its rows have come. */
    private static String satirlar(ListView liste) {
        // The screen sets its adapter only after its rows load, so reading earlier would hit a
        // null adapter.
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        // Builds each row's view with no recycled view and joins its texts; a "|" closes every
        // row, so "a\n|b\n|" means two rows, and an empty list gives "".
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            sb.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste))).append("|");
        }
        return sb.toString();
    }




    /**
     * Clicks a button of the newest alert dialog, then clears the shadow's record so a later wait
     * for getLatestAlertDialog cannot mistake this dialog for a new one.
     */
    private static void dugme(int hangisi) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(hangisi).performClick();
        ShadowAlertDialog.reset();
    }

    /** Waits until a snackbar with the text is on the screen, letting the one before make way. */
    private static void gosterir(Activity ekran, String yazi) {
        // If the text is not shown yet, the main looper is moved on 50 ms per try, so an earlier
        // snackbar's timer can run out and the queued one can appear.
        Ortam.bekle(() -> {
            if (Ortam.snackbarda(ekran.getWindow().getDecorView(), yazi)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Ortam.snackbarda(ekran.getWindow().getDecorView(), yazi);
        });
    }

    /**
     * Opens the activity that the previous screen started, from the intent it recorded.
     */
    private static <T extends Activity> T ac(Class<T> ekran, Activity onceki) {
        return Ortam.ac(ekran, Ortam.sonraki(onceki));
    }

    /** Menu → the drawer's entry with that id, which the permissions show → its sub-menu. */
    private <T extends Activity> T cekmecedenAc(int id, Class<T> ekran, String... izinler) {
        // Logs in with just these permissions; the tests pass different sets to check which
        // entries are shown.
        Ortam.girisYapilmis(erp, izinler);
        Menu menu = Ortam.ac(Menu.class);
        MenuItem oge = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(id);
        // The entry must be visible for the given permissions before it is selected.
        assertTrue(oge.isVisible());
        // Calls the selection handler directly instead of tapping inside the drawer.
        menu.onNavigationItemSelected(oge);
        return ac(ekran, menu);
    }

    /** The sub-menu's entry titled so, opened. */
    private static <T extends Activity> T menudenAc(Activity menu, int baslik, Class<T> ekran) {
        // Tapping a sub-menu entry also finishes the sub-menu, which the next line checks.
        tikla(menu.findViewById(R.id.listview), menu.getString(baslik));
        assertTrue(menu.isFinishing());
        return ac(ekran, menu);
    }

    /** Long-presses the field, taps the row in the picker it opens and hands its result back. */
    private static void sec(Activity ekran, int alan, Class<? extends Activity> secici, String yazi) {
        // A long press on the field starts the picker; its recorded intent is then opened as the
        // picker screen.
        ekran.findViewById(alan).performLongClick();
        Intent istek = Ortam.sonraki(ekran);
        Activity liste = Ortam.ac(secici, istek);
        tikla(liste.findViewById(R.id.listview), yazi);
        // Hands the picker's result code and intent back to the field's screen, as the system
        // would on return.
        shadowOf(ekran).receiveResult(istek, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
    }

    /** Long-presses the barcode field and hands back what the camera reads. */
    private static void tara(Activity ekran, int alan, int sonuc, String kod) {
        // Only a long press starts the scanner, which must be BarcodeScanner; the result carries a
        // Barcode under "barcode" with displayValue set to the code, and sonuc is the result code.
        ekran.findViewById(alan).performLongClick();
        Intent tarayici = Ortam.sonraki(ekran);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        Barcode barkod = new Barcode();
        barkod.displayValue = kod;
        shadowOf(ekran).receiveResult(tarayici, sonuc, new Intent().putExtra("barcode", barkod));
    }

    // ------------------------------------------------------------ menu and lists

    @Test
    public void irsaliyeMenusuYalnizIzinliGirisleriAcar() {
        // With "irsaliye" and "alisirsaliyeleri", the purchase and firm entries appear but the
        // sales entry does not, since "satisirsaliyeleri" is absent.
        Irsaliye_Menu menu = cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye", "alisirsaliyeleri");
        String girisler = satirlar(menu.findViewById(R.id.listview));
        assertTrue(girisler, girisler.contains(menu.getString(R.string.irsaliye_alis)));
        assertTrue(girisler, girisler.contains(menu.getString(R.string.irsaliye_firma)));
        assertFalse(girisler, girisler.contains(menu.getString(R.string.irsaliye_satis)));
        tikla(menu.findViewById(R.id.listview), menu.getString(R.string.irsaliye_alis));
        assertEquals(TumAlisIrsaliyeleri.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
    }

    /**
     * Adds fifty sales waybills, numbered 1 to 50, for M002, dated earlier than the seeded one, so
     * there are 51 sales waybills in total.
     */
    @Test
    public void satisVeAlisIrsaliyeleriSayfaSayfaListelenirDetayiGosterir() throws SQLException {
        calistir("INSERT INTO irsaliyeler (fisno, fisturu, gc, kodu, tarih) SELECT x, 'Satış', 'C', 'M002',"
                + " DATE '2024-01-01' FROM SYSTEM_RANGE(1, 50)");
        // "cariekstre" is given so the detail screen's statement menu item can be used below.
        Irsaliye_Menu menu = cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye", "satisirsaliyeleri", "cariekstre");
        TumSatisIrsaliyeleri satis = menudenAc(menu, R.string.irsaliye_satis, TumSatisIrsaliyeleri.class);
        ListView liste = satis.findViewById(R.id.musterilistesi);
        String satirlar = satirlar(liste);
        // The first page holds 50 rows; the seeded M001 waybill comes first and the 51st is not
        // loaded yet.
        assertEquals(50, liste.getAdapter().getCount());
        assertTrue(satirlar, satirlar.startsWith("M001\nEge Makina A.Ş.\nTarih :06/05/2024 - Müşteri Temsilcisi :P001\n"
                + "Açıklama :Filtre sevkiyatı\nToplam :900.00 L\nİskonto :0.00 L\nAra Toplam :900.00 L\nKDV :162.00 L\n"
                + "Genel Toplam :1062.00 L\n|"));
        // The purchase waybill's date must not appear among the sales rows.
        assertFalse(satirlar, satirlar.contains("22/04/2024"));
        // Scrolls to the last row and reports the scroll as idle, which makes the list fetch the
        // next page: 50 plus 1 gives 51 rows.
        liste.setSelection(49);
        Ortam.bekle(() -> liste.getLastVisiblePosition() == 49);
        shadowOf(liste).getOnScrollListener().onScrollStateChanged(liste, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Ortam.bekle(() -> liste.getAdapter().getCount() == 51);

        // Tapping the M001 row starts its detail screen, whose items are ready once the adapter is
        // set and the progress dialog is closed.
        tikla(liste, "Tarih :06/05/2024");
        IrsaliyeDetayi detay = ac(IrsaliyeDetayi.class, satis);
        ListView kalemler = detay.findViewById(R.id.listview);
        Ortam.bekle(() -> kalemler.getAdapter() != null && !detay.pd.isShowing());
        assertEquals("M001 Ege Makina A.Ş. 06/05/2024 IRS-1001 07/05/2024 Karşıyaka Şube P001 Filtre sevkiyatı",
                String.join(" ", metin(detay, R.id.edittext_faturakodu), metin(detay, R.id.edittext_faturafirma),
                        metin(detay, R.id.edittext_faturatarih), metin(detay, R.id.edittext_faturaevrakno),
                        metin(detay, R.id.edittext_faturasevktarihi), metin(detay, R.id.edittext_faturasevkyeri),
                        metin(detay, R.id.edittext_faturapkodu), metin(detay, R.id.edittext_faturaaciklama)));
        // One item: 6 units of ST001 for 900; in this row the amount is formatted with a comma and
        // the lira sign, while the header fields use a dot.
        assertEquals(" 6.00 ADET \nST001 - Filtre Kartuşu\n ₺ 900,00 \n|", satirlar(kalemler));
        // The totals are 900 with no discount, 18 % VAT of 900 = 162, and 900 + 162 = 1062.
        assertEquals("900.00 0.00 900.00 18.00 162.00 0.00 0.00 1062.00",
                String.join(" ", metin(detay, R.id.edittext_faturatoptutar), metin(detay, R.id.edittext_faturaisktutar),
                        metin(detay, R.id.edittext_faturaaratutar), metin(detay, R.id.edittext_faturafkdv),
                        metin(detay, R.id.edittext_faturakdvtop1), metin(detay, R.id.edittext_faturakkdv),
                        metin(detay, R.id.edittext_faturakdvtop2), metin(detay, R.id.edittext_faturagentop)));
        // The statement menu item opens CariEkstre for the waybill's firm code, M001.
        shadowOf(detay).clickMenuItem(R.id.cariekstre);
        Intent ekstre = Ortam.sonraki(detay);
        assertEquals(CariEkstre.class.getName(), ekstre.getComponent().getClassName());
        assertEquals("M001", ekstre.getStringExtra("kodu"));

        // Opens the purchase list with only purchase permission; it has one row, waybill 1002 of
        // M002.
        TumAlisIrsaliyeleri alis = menudenAc(cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye", "alisirsaliyeleri"),
                R.string.irsaliye_alis, TumAlisIrsaliyeleri.class);
        ListView alisListesi = alis.findViewById(R.id.musterilistesi);
        assertTrue(satirlar(alisListesi), satirlar(alisListesi).startsWith("M002\nBaşkent Isı Ltd.\nTarih :22/04/2024\n"
                + "Açıklama :Motor girişi\nToplam :10620.00 L\n"));
        assertEquals(1, alisListesi.getAdapter().getCount());
        tikla(alisListesi, "M002");
        Intent detayIstegi = Ortam.sonraki(alis);
        // The detail request carries the waybill number and the name of the list activity it was
        // opened from.
        assertEquals("1002 com.velvavex.TumAlisIrsaliyeleri", detayIstegi.getStringExtra("fisno") + " "
                + detayIstegi.getStringExtra("activity"));
    }

    @Test
    public void irsaliyeGecmisiFirmalariVeFirmaninIrsaliyeleriniGosterir() {
        // "irsaliye" alone is enough for the firm-history entry.
        Irsaliye_Menu menu = cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye");
        IrsaliyeKaydiOlanFirmalar form = menudenAc(menu, R.string.irsaliye_firma, IrsaliyeKaydiOlanFirmalar.class);
        // An empty search is accepted here, and the form starts the results screen once the search
        // returns.
        form.findViewById(R.id.btnara).performClick();
        Ortam.bekle(() -> shadowOf(form).peekNextStartedActivity() != null);
        IrsaliyeKaydiOlanFirmalarBulunanFirmalar firmalar = ac(IrsaliyeKaydiOlanFirmalarBulunanFirmalar.class, form);
        ListView firmaListesi = firmalar.findViewById(R.id.musterilistesi);
        String satirlar = satirlar(firmaListesi);
        // Both firms that have waybills are listed, M001 first.
        assertTrue(satirlar, satirlar.startsWith("M001\nEge Makina A.Ş.\n") && satirlar.contains("|M002\nBaşkent Isı Ltd.\n"));
        assertEquals(2, firmaListesi.getAdapter().getCount());

        tikla(firmaListesi, "M001");
        IrsaliyeKaydiOlanFirmalarIrsaliyeListesi irsaliyeler = ac(IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.class, firmalar);
        ListView liste = irsaliyeler.findViewById(R.id.musterilistesi);
        // M001 has a single waybill; opening it fills the grand total of 1062.00.
        assertTrue(satirlar(liste), satirlar(liste).startsWith("M001\nEge Makina A.Ş.\nTarih :06/05/2024"));
        assertEquals(1, liste.getAdapter().getCount());
        tikla(liste, "M001");
        IrsaliyeDetayi detay = ac(IrsaliyeDetayi.class, irsaliyeler);
        Ortam.bekle(() -> metin(detay, R.id.edittext_faturagentop).length() > 0);
        assertEquals("1062.00", metin(detay, R.id.edittext_faturagentop));
        // Going back starts the firm's waybill list again, with the firm code under "kodu2",
        // instead of just closing the detail.
        detay.onBackPressed();
        Intent geri = Ortam.sonraki(detay);
        assertEquals(IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.class.getName(), geri.getComponent().getClassName());
        assertEquals("M001", geri.getStringExtra("kodu2"));
    }

    // ------------------------------------------------------------ creating a waybill

    /** Depot menu → create waybill → firm search for "Ege" → M001: the new waybill's form. */
    private IrsaliyeOlustur yeniIrsaliye() {
        // Creating a waybill sits under the depot menu, which needs "deposayim".
        Depo_Menu depo = cekmecedenAc(R.id.deposayim, Depo_Menu.class, "deposayim");
        IrsaliyeFirmaAra form = menudenAc(depo, R.string.irsaliyeolustur, IrsaliyeFirmaAra.class);
        ((EditText) form.findViewById(R.id.txtfirma)).setText("Ege");
        form.findViewById(R.id.btnara).performClick();
        // A search that finds firms finishes the search form before the results screen is opened.
        Ortam.bekle(form::isFinishing);
        IrsaliyeBulunanFirmalar firmalar = ac(IrsaliyeBulunanFirmalar.class, form);
        ListView liste = firmalar.findViewById(R.id.musterilistesi);
        // Exactly one firm matches "Ege"; its row shows code, name, address and phone.
        assertEquals("M001\nEge Makina A.Ş.\nCemal Gürsel Cad. No:12\n0232 111 22 33\n|", satirlar(liste));
        tikla(liste, "M001");
        IrsaliyeOlustur irsaliye = ac(IrsaliyeOlustur.class, firmalar);
        // The new waybill form loads firm data behind a progress dialog; the code and name are
        // filled once it closes.
        Ortam.bekle(() -> !irsaliye.pd.isShowing());
        assertEquals("M001 Ege Makina A.Ş.", metin(irsaliye, R.id.edittext_irsaliyekodu) + " "
                + metin(irsaliye, R.id.edittext_irsaliyefirma));
        return irsaliye;
    }

    /** A sales waybill out of depot D01. */
    private IrsaliyeOlustur satisIrsaliyesi() {
        IrsaliyeOlustur irsaliye = yeniIrsaliye();
        // Both the waybill type and the depot are chosen through pickers; without them the barcode
        // field refuses to scan.
        sec(irsaliye, R.id.edittext_irsaliyefisturu, IrsaliyeFisTuru.class, irsaliye.getString(R.string.satisirsaliyesi));
        sec(irsaliye, R.id.edittext_irsaliyedepokod, IlgiliDepoListesi.class, "D01");
        assertEquals("Satış D01", metin(irsaliye, R.id.edittext_irsaliyefisturu) + " "
                + metin(irsaliye, R.id.edittext_irsaliyedepokod));
        return irsaliye;
    }

    /**
     * Types the quantity and triggers the save menu item; a stock must already be read into the
     * form.
     */
    private static void kaydet(IrsaliyeOlustur irsaliye, String miktar) {
        ((EditText) irsaliye.findViewById(R.id.edittext_irsaliyemiktar)).setText(miktar);
        shadowOf(irsaliye).clickMenuItem(R.id.sayim_ekle);
    }

    /**
     * Waits until the item list shows exactly this many rows and the progress dialog has closed,
     * which is how each save or delete is seen to finish.
     */
    private static void kalemGeldi(IrsaliyeOlustur irsaliye, int sayi) {
        ListView kalemler = irsaliye.findViewById(R.id.listview);
        Ortam.bekle(() -> kalemler.getAdapter() != null && kalemler.getAdapter().getCount() == sayi
                && !irsaliye.pd.isShowing());
    }

    @Test
    public void irsaliyeOkunanVeYazilanBarkodlarlaKaydedilir() throws SQLException {
        // For a sales waybill the shelf-code field is visible.
        IrsaliyeOlustur irsaliye = satisIrsaliyesi();
        assertEquals(View.VISIBLE, irsaliye.findViewById(R.id.edittext_irsaliyerafkodu).getVisibility());
        // The scanned barcode resolves to ST001, with a balance of 40.000 in D01 and shelf R01.
        tara(irsaliye, R.id.edittext_irsaliyebarkod, CommonStatusCodes.SUCCESS, "8690000000011");
        Ortam.bekle(() -> metin(irsaliye, R.id.edittext_irsaliyestokkod).equals("ST001"));
        assertEquals("Filtre Kartuşu 40.000 R01", metin(irsaliye, R.id.edittext_irsaliyecinsi) + " "
                + metin(irsaliye, R.id.edittext_irsaliyebakiye) + " " + metin(irsaliye, R.id.edittext_irsaliyerafkodu));
        kaydet(irsaliye, "3");
        kalemGeldi(irsaliye, 1);
        gosterir(irsaliye, irsaliye.getString(R.string.irsaliyekaydedildi));
        // After a successful save the barcode field is emptied for the next scan.
        assertEquals("", metin(irsaliye, R.id.edittext_irsaliyebarkod));

        // A save that the service fails is refused, and the next item still joins this waybill.
        calistir("ALTER TABLE irsaliye_kalemleri ADD CONSTRAINT hata CHECK (miktar <> 1)");
        tara(irsaliye, R.id.edittext_irsaliyebarkod, CommonStatusCodes.SUCCESS, "8690000000011");
        Ortam.bekle(() -> metin(irsaliye, R.id.edittext_irsaliyestokkod).equals("ST001") && !irsaliye.pd.isShowing());
        kaydet(irsaliye, "1");
        gosterir(irsaliye, irsaliye.getString(R.string.kayitbasarisiz));
        kalemGeldi(irsaliye, 1);
        calistir("ALTER TABLE irsaliye_kalemleri DROP CONSTRAINT hata");

        // tapped and typed, above the balance: the company's rule asks first
        EditText barkod = irsaliye.findViewById(R.id.edittext_irsaliyebarkod);
        // A plain tap, down then up, on the barcode field must not start the scanner; only a long
        // press does.
        long t = SystemClock.uptimeMillis();
        for (int hareket : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent dokunus = MotionEvent.obtain(t, t, hareket, 5, 5, 0);
            barkod.dispatchTouchEvent(dokunus);
            dokunus.recycle();
        }
        assertNull(Ortam.sonraki(irsaliye));
        // A typed barcode is looked up when Enter is pressed, giving ST002 with 8.000 in stock.
        barkod.setText("8690000000028");
        barkod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        barkod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Ortam.bekle(() -> metin(irsaliye, R.id.edittext_irsaliyestokkod).equals("ST002"));
        assertEquals("8.000", metin(irsaliye, R.id.edittext_irsaliyebakiye));
        // Saving 10 against a balance of 8 shows a confirmation dialog; the positive button saves
        // anyway.
        kaydet(irsaliye, "10");
        Ortam.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && irsaliye.getString(R.string.stokeksibakiyedikkat)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        dugme(DialogInterface.BUTTON_POSITIVE);
        kalemGeldi(irsaliye, 2);
        assertEquals("ST001 - Filtre Kartuşu\n3.00\n|ST002 - Pompa Motoru\n10.00\n|",
                satirlar(irsaliye.findViewById(R.id.listview)));

        // The new waybill got number 1003, sales type, direction C, firm M001.
        assertEquals("Satış C M001", sorgu("SELECT CONCAT_WS(' ', fisturu, gc, kodu) FROM irsaliyeler WHERE fisno = 1003"));
        // Items in refno order: each with VAT 18, depot D01 and shelf R01, which the second item
        // also took from the form.
        assertEquals("ST001 3.00 18 D01 R01|ST002 10.00 18 D01 R01", sorgu("SELECT LISTAGG(CONCAT_WS(' ', stokkod,"
                + " miktar, kdv, depokod, rafkodu), '|') WITHIN GROUP (ORDER BY refno) FROM irsaliye_kalemleri WHERE fisno = 1003"));
        // The depot balances are reduced by the saved quantities: ST001 40 - 3 = 37 and ST002 8 -
        // 10 = -2.
        assertEquals("37.000 -2.000", sorgu("SELECT LISTAGG(bakiye, ' ') WITHIN GROUP (ORDER BY stokkod)"
                + " FROM depo_bakiyeleri WHERE depokod = 'D01'"));
    }

    @Test
    public void irsaliyeSayfayiDoldurunkaSonrakiKalemlerKaydirincaGelir() throws SQLException {
        IrsaliyeOlustur irsaliye = satisIrsaliyesi();
        // gorunen is the row count expected after each save: 1 after the first, then 50 after the
        // second, because 49 items are inserted between them and a page holds 50.
        for (int gorunen : new int[] {1, 50}) {
            tara(irsaliye, R.id.edittext_irsaliyebarkod, CommonStatusCodes.SUCCESS, "8690000000011");
            Ortam.bekle(() -> metin(irsaliye, R.id.edittext_irsaliyestokkod).equals("ST001") && !irsaliye.pd.isShowing());
            kaydet(irsaliye, "1");
            kalemGeldi(irsaliye, gorunen);
            if (gorunen == 1) {
                // 49 more items on the waybill, as if saved one by one.
                calistir("INSERT INTO irsaliye_kalemleri (fisno, stokkod, miktar) SELECT 1003, 'ST002', 1 FROM SYSTEM_RANGE(1, 49)");
            }
        }
        // Scrolling to the end fetches the rest, so 1 + 49 + 1 = 51 items show.
        Ortam.sonaKaydir(irsaliye.findViewById(R.id.listview));
        kalemGeldi(irsaliye, 51);
    }

    @Test
    public void irsaliyeKalemleriSilinirSonKalemleIrsaliyeDeSilinir() throws SQLException {
        IrsaliyeOlustur irsaliye = satisIrsaliyesi();
        // Two items are saved, 3 of ST001 and 1 of ST002; the code's ending picks the expected
        // count of 1 or 2.
        for (String[] kalem : new String[][] {{"8690000000011", "3"}, {"8690000000028", "1"}}) {
            tara(irsaliye, R.id.edittext_irsaliyebarkod, CommonStatusCodes.SUCCESS, kalem[0]);
            Ortam.bekle(() -> !metin(irsaliye, R.id.edittext_irsaliyestokkod).isEmpty() && !irsaliye.pd.isShowing());
            kaydet(irsaliye, kalem[1]);
            kalemGeldi(irsaliye, kalem[0].endsWith("11") ? 1 : 2);
        }
        ListView kalemler = irsaliye.findViewById(R.id.listview);
        // A long press on an item asks for confirmation; deleting ST001 puts its 3 back, giving 37
        // + 3 = 40.
        uzunBas(kalemler, "ST001");
        dugme(DialogInterface.BUTTON_POSITIVE);
        gosterir(irsaliye, irsaliye.getString(R.string.irsaliyekalemisilindi));
        kalemGeldi(irsaliye, 1);
        assertEquals("40.000", sorgu("SELECT bakiye FROM depo_bakiyeleri WHERE depokod = 'D01' AND stokkod = 'ST001'"));

        // Deleting the last item also deletes the waybill, and ST002 goes back from 7 to 8.
        uzunBas(kalemler, "ST002");
        dugme(DialogInterface.BUTTON_POSITIVE);
        gosterir(irsaliye, irsaliye.getString(R.string.irsaliyesilindi));
        kalemGeldi(irsaliye, 0);
        assertEquals("0", sorgu("SELECT COUNT(*) FROM irsaliyeler WHERE fisno = 1003"));
        assertEquals("8.000", sorgu("SELECT bakiye FROM depo_bakiyeleri WHERE depokod = 'D01' AND stokkod = 'ST002'"));
    }

    @Test
    public void eksikAlanBilinmeyenBarkodVeYasakEksiBakiyeKaydetmez() throws SQLException {
        IrsaliyeOlustur irsaliye = yeniIrsaliye();
        // Without a type and depot, a long press on the barcode field shows a warning and starts
        // nothing, and a save only marks the type field as required.
        irsaliye.findViewById(R.id.edittext_irsaliyebarkod).performLongClick();
        gosterir(irsaliye, irsaliye.getString(R.string.fisturuvedeposeciniz));
        assertNull(Ortam.sonraki(irsaliye));
        kaydet(irsaliye, "1");
        assertEquals(irsaliye.getString(R.string.error_field_required),
                ((EditText) irsaliye.findViewById(R.id.edittext_irsaliyefisturu)).getError().toString());

        sec(irsaliye, R.id.edittext_irsaliyefisturu, IrsaliyeFisTuru.class, irsaliye.getString(R.string.satisirsaliyesi));
        sec(irsaliye, R.id.edittext_irsaliyedepokod, IlgiliDepoListesi.class, "D02");
        // An unknown barcode shows the not-found message and leaves the balance field at "0".
        tara(irsaliye, R.id.edittext_irsaliyebarkod, CommonStatusCodes.SUCCESS, "0000");
        gosterir(irsaliye, irsaliye.getString(R.string.kayitbulunamadi));
        assertEquals("0", metin(irsaliye, R.id.edittext_irsaliyebakiye));

        // Switching the balance rule to K makes a save beyond the stock be refused with a warning
        // instead of asking for confirmation.
        calistir("UPDATE stok_bakiye_kontrolu SET kural = 'K'");
        // The stock code itself is accepted in place of a barcode; ST001 has 5.000 in D02.
        tara(irsaliye, R.id.edittext_irsaliyebarkod, CommonStatusCodes.SUCCESS, "ST001");
        Ortam.bekle(() -> metin(irsaliye, R.id.edittext_irsaliyebakiye).equals("5.000"));
        kaydet(irsaliye, "6");
        gosterir(irsaliye, irsaliye.getString(R.string.stokeksibakiyeuyari));
        // No waybill past 1002 was created and the D02 balance is unchanged.
        assertEquals("0", sorgu("SELECT COUNT(*) FROM irsaliyeler WHERE fisno > 1002"));
        assertEquals("5.000", sorgu("SELECT bakiye FROM depo_bakiyeleri WHERE depokod = 'D02'"));
    }

    // ------------------------------------------------------------ goods delivery

    /** Depot menu → goods delivery by waybill or invoice → the document numbered so. */
    private MalTeslim malTeslim(int baslik, String izin, String fisno) {
        // Each kind of delivery needs its own permission besides "deposayim"; a search that finds
        // the document finishes the query screen.
        Depo_Menu depo = cekmecedenAc(R.id.deposayim, Depo_Menu.class, "deposayim", izin);
        MalTeslimSorgu sorgu = menudenAc(depo, baslik, MalTeslimSorgu.class);
        ((EditText) sorgu.findViewById(R.id.txtfisno)).setText(fisno);
        sorgu.findViewById(R.id.btnara).performClick();
        Ortam.bekle(sorgu::isFinishing);
        MalTeslim teslim = ac(MalTeslim.class, sorgu);
        Ortam.bekle(() -> ((ListView) teslim.findViewById(R.id.listview)).getAdapter() != null);
        return teslim;
    }

    /**
     * Polls until the rows match exactly, since the list reloads after each delivery or undo.
     */
    private static void yenilendi(MalTeslim teslim, String beklenen) {
        ListView liste = teslim.findViewById(R.id.listview);
        Ortam.bekle(() -> satirlar(liste).equals(beklenen));
    }

    @Test
    public void irsaliyeyeKarsiTeslimKaydedilirVeGeriAlinir() throws SQLException {
        MalTeslim teslim = malTeslim(R.string.malteslim, "malteslimirsaliye", "1001");
        assertEquals("1001 M001 Ege Makina A.Ş. 06/05/2024 P001", String.join(" ",
                metin(teslim, R.id.edittext_malteslim_irsaliyeno), metin(teslim, R.id.edittext_malteslim_kodu),
                metin(teslim, R.id.edittext_malteslim_firma), metin(teslim, R.id.edittext_malteslim_tarih),
                metin(teslim, R.id.edittext_malteslim_teslimeden)));
        // The number shown on a row is the quantity still to deliver: 6 units of ST001.
        yenilendi(teslim, "ST001 - Filtre Kartuşu\n6.00\n|");

        // Each scan delivers one unit, so 6 - 1 = 5 remain, and one delivery record of 1.00 is
        // stored.
        tara(teslim, R.id.edittext_malteslim_barkod, CommonStatusCodes.SUCCESS, "8690000000011");
        yenilendi(teslim, "ST001 - Filtre Kartuşu\n5.00\n|");
        assertEquals("Irsaliye 1001 ST001 1.00 M001 Verilen P001", sorgu("SELECT CONCAT_WS(' ', fisturu, fisno, stokkod,"
                + " miktar, kodu, malteslimfistipi, teslimeden) FROM mal_teslimleri WHERE fisno = '1001'"));

        // A long press and the positive button undo the delivery, restoring 6 and deleting the
        // record.
        uzunBas(teslim.findViewById(R.id.listview), "ST001");
        dugme(DialogInterface.BUTTON_POSITIVE);
        yenilendi(teslim, "ST001 - Filtre Kartuşu\n6.00\n|");
        assertEquals("0", sorgu("SELECT COUNT(*) FROM mal_teslimleri WHERE fisno = '1001'"));
    }

    @Test
    public void faturayaKarsiTeslimdeTumStokGeriAlinir() throws SQLException {
        MalTeslim teslim = malTeslim(R.string.malteslimf, "malteslimfatura", "F0001");
        assertEquals(teslim.getString(R.string.malteslimf), teslim.getTitle().toString());
        // Delivery against an invoice uses its own title and shows both of the invoice's items.
        yenilendi(teslim, "ST001 - Filtre Kartuşu\n10.00\n|ST002 - Pompa Motoru\nOK\n|");
        uzunBas(teslim.findViewById(R.id.listview), "ST002");
        // The negative button takes back the whole delivered quantity of ST002, so 2.00 is to
        // deliver again and no delivery records remain.
        dugme(DialogInterface.BUTTON_NEGATIVE);
        yenilendi(teslim, "ST001 - Filtre Kartuşu\n10.00\n|ST002 - Pompa Motoru\n2.00\n|");
        assertEquals("0", sorgu("SELECT COUNT(*) FROM mal_teslimleri"));
    }

    @Test
    public void yanlisVeBilinmeyenUrunKaydedilmezBelgesizSorguUyarir() throws SQLException {
        MalTeslim teslim = malTeslim(R.string.malteslim, "malteslimirsaliye", "1001");
        // ST002 is not on waybill 1001, so scanning it is refused as the wrong product, and an
        // unknown code as not found; neither is saved.
        tara(teslim, R.id.edittext_malteslim_barkod, CommonStatusCodes.SUCCESS, "8690000000028");
        gosterir(teslim, teslim.getString(R.string.yanlisurun));
        tara(teslim, R.id.edittext_malteslim_barkod, CommonStatusCodes.SUCCESS, "0000");
        gosterir(teslim, teslim.getString(R.string.kayitbulunamadi));
        assertEquals("0", sorgu("SELECT COUNT(*) FROM mal_teslimleri WHERE fisno = '1001'"));

        // Going back reopens the query screen; an empty number is marked as required.
        teslim.onBackPressed();
        MalTeslimSorgu sorgu = ac(MalTeslimSorgu.class, teslim);
        sorgu.findViewById(R.id.btnara).performClick();
        assertEquals(sorgu.getString(R.string.error_field_required),
                ((EditText) sorgu.findViewById(R.id.txtfisno)).getError().toString());
        ((EditText) sorgu.findViewById(R.id.txtfisno)).setText("9999");
        // A number with no document shows a toast and leaves the query screen open.
        sorgu.findViewById(R.id.btnara).performClick();
        Ortam.bekle(() -> sorgu.getString(R.string.kayitbulunamadi).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sorgu.isFinishing());
    }

    @Test
    public void irsaliyeDetayiBaslikGelmezseCokmez() throws SQLException {
        Irsaliye_Menu menu = cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye", "satisirsaliyeleri");
        TumSatisIrsaliyeleri satis = menudenAc(menu, R.string.irsaliye_satis, TumSatisIrsaliyeleri.class);
        ListView liste = satis.findViewById(R.id.musterilistesi);
        satirlar(liste);
        // Without the totals view the header cannot be read, yet the detail opens with empty
        // header fields and its one item row.
        calistir("DROP VIEW irsaliye_toplamlari");
        tikla(liste, "M001");
        IrsaliyeDetayi detay = ac(IrsaliyeDetayi.class, satis);
        ListView kalemler = detay.findViewById(R.id.listview);
        Ortam.bekle(() -> kalemler.getAdapter() != null && !detay.pd.isShowing());
        assertEquals("", metin(detay, R.id.edittext_faturakodu) + metin(detay, R.id.edittext_faturagentop));
        assertEquals(1, kalemler.getAdapter().getCount());
    }

    @Test
    public void alisIrsaliyeleriYenilenemezseSatirlarKalirHataGosterilir() throws Exception {
        TumAlisIrsaliyeleri alis = menudenAc(cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye", "alisirsaliyeleri"),
                R.string.irsaliye_alis, TumAlisIrsaliyeleri.class);
        ListView liste = alis.findViewById(R.id.musterilistesi);
        satirlar(liste);
        calistir("DROP VIEW irsaliye_toplamlari");
        // The refresh listener is reached by reflection and called as a swipe would; with the view
        // dropped the refresh fails, the error shows and the loaded row is kept.
        java.lang.reflect.Field dinleyici = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        dinleyici.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) dinleyici.get(alis.findViewById(R.id.yenile))).onRefresh();
        gosterir(alis, alis.getString(R.string.birhataolustu));
        assertEquals(1, liste.getAdapter().getCount());
    }

    @Test
    public void satisIrsaliyelerindeSonrakiSayfaGelmezseSatirlarKalir() throws SQLException {
        calistir("INSERT INTO irsaliyeler (fisno, fisturu, gc, kodu, tarih) SELECT x, 'Satış', 'C', 'M002',"
                + " DATE '2024-01-01' FROM SYSTEM_RANGE(1, 50)");
        Irsaliye_Menu menu = cekmecedenAc(R.id.irsaliyeler, Irsaliye_Menu.class, "irsaliye", "satisirsaliyeleri");
        TumSatisIrsaliyeleri satis = menudenAc(menu, R.string.irsaliye_satis, TumSatisIrsaliyeleri.class);
        ListView liste = satis.findViewById(R.id.musterilistesi);
        satirlar(liste);
        // The view's definition is saved so it can be recreated after the failing scroll.
        String gorunum = sorgu("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = 'IRSALIYE_TOPLAMLARI'");
        calistir("DROP VIEW irsaliye_toplamlari");
        // With the view dropped, loading the next page fails: the error shows and the 50 loaded
        // rows stay.
        Ortam.sonaKaydir(liste);
        gosterir(satis, satis.getString(R.string.birhataolustu));
        assertEquals(50, liste.getAdapter().getCount());

        // Once the view is back, scrolling again loads the next page and the count reaches 51.
        calistir("CREATE VIEW irsaliye_toplamlari AS " + gorunum);
        Ortam.sonaKaydir(liste);
        Ortam.bekle(() -> liste.getAdapter().getCount() == 51);
    }
}
