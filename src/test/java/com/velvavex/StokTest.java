/*
 * Drives the app's depot screens under Robolectric against an ErpServer, checking both what the
 * screens show and what lands in the server's database. Screens open one at a time: a tap or menu
 * action leaves an outgoing intent, Ortam.sonraki picks it up, and Ortam.ac starts the next screen
 * from it. Picker results are fed back by hand through receiveResult. Background work is awaited
 * through Ortam.bekle with a condition, usually that no ProgressDialog is showing and a list or
 * field holds the expected content. Service failures are forced by adding a CHECK constraint to a
 * table for one step and dropping it afterwards, and long lists are built by inserting rows
 * directly with SYSTEM_RANGE.
 */
package com.velvavex;

import static com.velvavex.Ortam.barkod;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Duration;

import erp.ErpServer;

/**
 * The depot menu, stock search, card, picture and balances, new stock card, stock
 * count, depot transfer, consignment stock and barcode labels.
 */
@RunWith(RobolectricTestRunner.class)
public class StokTest {

    /**
     * The server behind every screen and every SQL check. Each test starts one through
     * Ortam.baslat and stops it in durdur. Assertions such as a zero count in sayilanlar or a
     * 40.000 balance rely on the data present when it starts.
     */
    private ErpServer erp;

    /**
     * Runs before each test, so each test works against a server it started itself.
     */
    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        erp.stop();
    }

    /** Types the text into the field and presses Enter, as a scanner in keyboard mode does. */
    private static void enter(Activity a, int id, String deger) {
        // yaz fills the field first, so the Enter handler reads the new text.
        yaz(a, id, deger);
        View alan = a.findViewById(id);
        // Both the down and the up event are sent, because a key listener may act on either
        // action.
        alan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        alan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static boolean bekliyor() {
        // True only while the newest dialog is a ProgressDialog that is still showing. An
        // AlertDialog, or a progress dialog already dismissed, counts as idle.
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Waits until the list shows that many rows and no progress dialog is open. */
    private static ListView satirlar(Activity a, int adet) {
        ListView liste = a.findViewById(R.id.listview);
        // The count must match exactly, and no progress dialog may be showing. A list that already
        // has that many rows while a load still runs is not taken as settled.
        Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() == adet && !bekliyor());
        return liste;
    }

    private static String satir(ListView liste, int i) {
        // Renders row i afresh with no recycled view and gathers its texts, so assertions check
        // what the row would display.
        return Ortam.metinler(liste.getAdapter().getView(i, null, liste));
    }

    private static void tikla(ListView liste, String yazi) {
        // Waiting for at least one row lets screens that load asynchronously fill the list before
        // the search starts.
        Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() > 0);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, liste);
            // This is a substring match, so the first row whose texts contain the string is
            // clicked.
            if (Ortam.metinler(v).contains(yazi)) {
                // The row position is also passed as the item id.
                liste.performItemClick(v, i, i);
                return;
            }
        }
        // Fails the test instead of silently doing nothing when no row matches.
        throw new AssertionError("no row " + yazi);
    }

    /** Long-presses the field, taps the row in the picker it opens and hands back its result. */
    private static void sec(Activity ekran, int alan, Class<? extends Activity> secici, String yazi) {
        // The long click is what opens the picker. Its intent is then taken from the caller, not
        // started by Robolectric.
        ekran.findViewById(alan).performLongClick();
        Intent istek = Ortam.sonraki(ekran);
        // The picker is started by hand from that intent, so the extras the field sent reach it.
        Activity s = Ortam.ac(secici, istek);
        tikla(s.findViewById(R.id.listview), yazi);
        // Choosing a row must finish the picker, or it would hand back no result.
        assertTrue(s.isFinishing());
        // Feeds the picker's result code and data back to the caller as if the framework had
        // returned them. This is the step in which the field gets filled.
        shadowOf(ekran).receiveResult(istek, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private static void gosterir(Activity ekran, String yazi) {
        // Looks through the whole window's view tree for the text, so it matches a label or
        // message wherever it is laid out, but only once no progress dialog is showing.
        Ortam.bekle(() -> !bekliyor() && Ortam.metinler(ekran.getWindow().getDecorView()).contains(yazi));
    }

    /** Long-presses the list row and answers the delete question with "Sil". */
    private static void sil(ListView liste, int i) {
        // Calls the listener directly with a freshly rendered row view, bypassing touch handling.
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getAdapter().getView(i, null, liste), i, i);
        // The delete question is taken as the most recent alert dialog, so it must be the one the
        // long press just opened.
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        soru.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }


    /**
     * Returns the query's single result as text. The degerler bind the ? placeholders in order.
     */
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    private void calistir(String sql) throws SQLException {
        // Opens one connection per statement, closed by try-with-resources. It is used for schema
        // changes and bulk inserts the screens never make themselves.
        try (Connection c = erp.db()) {
            c.createStatement().execute(sql);
        }
    }

    private String bakiye(String depo, String stok) throws SQLException {
        // Balances are compared as formatted text, for example "40.000" for D01/ST001 before any
        // transfer.
        return sorgu("SELECT bakiye FROM depo_bakiyeleri WHERE depokod = ? AND stokkod = ?", depo, stok);
    }

    /** Depo_Menu (with the user's depot flags) → the entry titled so; the screen it opens. */
    private <T extends Activity> T depoMenusunden(int baslik, Class<T> ekran) {
        // Logs in with the deposayim and stokekstre flags. The stock count, depot transfer and
        // stock search entries this class opens are all reached with them.
        Ortam.girisYapilmis(erp, "deposayim", "stokekstre");
        Depo_Menu menu = Ortam.ac(Depo_Menu.class);
        tikla(menu.findViewById(R.id.listview), menu.getString(baslik));
        // The menu must close once an entry is chosen; the test checks this before following its
        // intent.
        assertTrue(menu.isFinishing());
        return Ortam.ac(ekran, Ortam.sonraki(menu));
    }

    /** Stock search → list → the stock card of ST001. */
    private StokDetayi stokKarti() {
        StokAra ara = depoMenusunden(R.string.stokekstre, StokAra.class);
        // Pressing Enter on the barcode runs the search without the search button.
        enter(ara, R.id.sbstokkod, "8690000000011");
        // The search runs in the background. StokAra finishing marks that its result intent is
        // ready.
        Ortam.bekle(ara::isFinishing);
        StokBulunanStoklar liste = Ortam.ac(StokBulunanStoklar.class, Ortam.sonraki(ara));
        // Exactly one stock matches this barcode, and its row is tapped to reach the card.
        tikla(satirlar(liste, 1), "ST001");
        return Ortam.ac(StokDetayi.class, Ortam.sonraki(liste));
    }

    // ------------------------------------------------------------ depot menu

    @Test
    public void depoMenusuYetkiliGirisleriAcar() {
        // These three flags yield exactly five entries, including malteslim but not malteslimf.
        Ortam.girisYapilmis(erp, "deposayim", "malteslimirsaliye", "stokekstre");
        Depo_Menu menu = Ortam.ac(Depo_Menu.class);
        ListView lv = menu.findViewById(R.id.listview);
        assertEquals(5, lv.getAdapter().getCount());
        String basliklar = "";
        for (int i = 0; i < 5; i++) {
            // Joins every row's text, so each title is found regardless of its position.
            basliklar += satir(lv, i);
        }
        for (int baslik : new int[] {R.string.stoksayim, R.string.depotransfer, R.string.irsaliyeolustur,
                R.string.malteslim, R.string.stokekstre}) {
            assertTrue(basliklar, basliklar.contains(menu.getString(baslik)));
        }
        assertFalse(basliklar.contains(menu.getString(R.string.malteslimf)));
        tikla(lv, menu.getString(R.string.malteslim));
        // The delivery entry opens MalTeslimSorgu and passes the slip type as the fisturu extra.
        Intent teslim = Ortam.sonraki(menu);
        assertEquals(MalTeslimSorgu.class.getName(), teslim.getComponent().getClassName());
        assertEquals("Irsaliye", teslim.getStringExtra("fisturu"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void yetkisizDepoMenusuBostur() {
        // With no flags at all, the menu's list exists but is empty.
        Ortam.girisYapilmis(erp);
        Depo_Menu menu = Ortam.ac(Depo_Menu.class);
        assertEquals(0, ((ListView) menu.findViewById(R.id.listview)).getAdapter().getCount());
    }

    // ------------------------------------------------------------ stock search, card, picture, balances

    @Test
    public void stokKoduVeOkunanBarkodlaAranirKartAcilir() {
        // The partial code "ST00" is submitted with the button and returns both seeded stocks,
        // ST001 first.
        StokAra ara = depoMenusunden(R.string.stokekstre, StokAra.class);
        yaz(ara, R.id.sbstokkod, "ST00");
        ara.findViewById(R.id.buton_sbsorgu).performClick();
        StokBulunanStoklar liste = Ortam.ac(StokBulunanStoklar.class, Ortam.sonraki(ara));
        ListView lv = satirlar(liste, 2);
        String ilk = satir(lv, 0);
        assertTrue(ilk, ilk.contains("ST001 - Filtre Kartuşu") && ilk.contains("45.000") && ilk.contains("YEDEK")
                && ilk.contains("FK-200 Kartuş") && ilk.contains("Su arıtma filtresi"));

        // A fresh search screen, where a long press on the code field starts the barcode scanner
        // instead of a picker.
        StokAra ara2 = Ortam.ac(StokAra.class);
        assertTrue(ara2.findViewById(R.id.sbstokkod).performLongClick());
        Intent tarayici = Ortam.sonraki(ara2);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        // Returns a successful scanner result carrying the barcode. The screen searches on it with
        // no further input and finishes.
        shadowOf(ara2).receiveResult(tarayici, CommonStatusCodes.SUCCESS, barkod("8690000000028"));
        Ortam.bekle(ara2::isFinishing);
        Intent bulunan = Ortam.sonraki(ara2);
        // The found stock's code travels on to the list as the stokkod extra.
        assertEquals("ST002", bulunan.getStringExtra("stokkod"));
        assertTrue(satir(satirlar(Ortam.ac(StokBulunanStoklar.class, bulunan), 1), 0).contains("ST002 - Pompa Motoru"));

        StokDetayi kart = stokKarti();
        // The card loads in the background. A non-empty name with no progress dialog means all
        // fields are filled.
        Ortam.bekle(() -> metin(kart, R.id.txtcinsi).length() > 0 && !bekliyor());
        // Nine card fields are joined by spaces in the order the expected string lists them.
        assertEquals("ST001 Filtre Kartuşu FK-200 Kartuş YEDEK 10.000 ADET 18 R01 Su arıtma filtresi", metin(kart, R.id.txtstokkod)
                + " " + metin(kart, R.id.txtcinsi) + " " + metin(kart, R.id.txtcinsi2) + " " + metin(kart, R.id.txtsgrup1)
                + " " + metin(kart, R.id.txtkrtstok) + " " + metin(kart, R.id.txtbirim) + " " + metin(kart, R.id.txtkdv)
                + " " + metin(kart, R.id.txtrafkodu) + " " + metin(kart, R.id.txtaciklama));
    }

    @Test
    public void stokKartindanResimVeDepoBakiyeleriAcilir() throws SQLException {
        // Points ST001's b012 column at an address under the test server's URL, so the picture
        // screen loads from that server.
        try (Connection c = erp.db(); PreparedStatement ps = c.prepareStatement("UPDATE stoklar SET b012 = ? WHERE stokkod = 'ST001'")) {
            ps.setString(1, erp.url() + "resim/ST001.png");
            ps.executeUpdate();
        }
        StokDetayi kart = stokKarti();
        Ortam.bekle(() -> metin(kart, R.id.txtcinsi).length() > 0 && !bekliyor());

        // The balances action sends an intent rather than showing the list itself, so the list
        // screen is started from that intent.
        shadowOf(kart).clickMenuItem(R.id.depobakiye);
        StokDepoBakiyeListesi bakiyeler = Ortam.ac(StokDepoBakiyeListesi.class, Ortam.sonraki(kart));
        ListView lv = satirlar(bakiyeler, 2);
        // D01 holds 40 and D02 holds 5 of ST001. These are the same starting balances the transfer
        // test moves between.
        assertTrue(satir(lv, 0).contains("D01 - Merkez Depo") && satir(lv, 0).contains("40.000"));
        assertTrue(satir(lv, 1).contains("D02 - Servis Aracı") && satir(lv, 1).contains("5.000"));

        // The app's host starts Picasso's provider, as the manifest declares it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velvavex.com.squareup.picasso");
        // This comes after the provider is set up, because the picture screen loads through
        // Picasso.
        shadowOf(kart).clickMenuItem(R.id.stokresimurl);
        Intent resimIstegi = Ortam.sonraki(kart);
        // The card passes the stored address along unchanged in the b012 extra.
        assertEquals(erp.url() + "resim/ST001.png", resimIstegi.getStringExtra("b012"));
        StokResim resim = Ortam.ac(StokResim.class, resimIstegi);
        ImageView gorsel = resim.findViewById(R.id.stokresim);
        // Picasso's dispatcher hands the decoded picture on after a delay: let the clock run.
        Ortam.bekle(() -> {
            // Advances the main looper by 100 ms on each check. Without advancing the clock, the
            // delayed hand-off has no chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return gorsel.getDrawable() != null;
        });
        // A positive intrinsic width shows a decoded image was set, not an empty drawable.
        assertTrue(gorsel.getDrawable().getIntrinsicWidth() > 0);
    }

    // ------------------------------------------------------------ new stock card

    @Test
    public void yeniStokKartiGrupVeBirimSecilerekKaydedilirSonraGuncellenir() throws SQLException {
        // New stock cards are reached from the stock count screen's menu.
        StokSayim sayim = depoMenusunden(R.string.stoksayim, StokSayim.class);
        shadowOf(sayim).clickMenuItem(R.id.stok_ekle);
        StokEkle kart = Ortam.ac(StokEkle.class, Ortam.sonraki(sayim));
        yaz(kart, R.id.txtstokkod, "STD01");
        yaz(kart, R.id.txtcinsi, "Conta Seti");
        // Group and unit are filled only through their pickers, choosing SARF and KUTU.
        sec(kart, R.id.txtsgrup1, OkodListesi.class, "SARF");
        sec(kart, R.id.txtbirim, OkodListesi.class, "KUTU");
        shadowOf(kart).clickMenuItem(R.id.kaydet);
        gosterir(kart, kart.getString(R.string.kaydedildi));
        // The columns not typed in come back as 0.000 and 18 after the first save.
        assertEquals("Conta Seti SARF KUTU 0.000 18", sorgu("SELECT CONCAT_WS(' ', stokadi, grupkodu, birim, krtstok, kdv)"
                + " FROM stoklar WHERE stokkod = 'STD01'"));

        // Saving again from the same screen with the same code updates the row instead of
        // inserting one, and reports guncellendi.
        yaz(kart, R.id.txtkrtstok, "4");
        yaz(kart, R.id.txtaciklama, "Pompa contaları");
        shadowOf(kart).clickMenuItem(R.id.kaydet);
        gosterir(kart, kart.getString(R.string.guncellendi));
        assertEquals("4.000 Pompa contaları", sorgu("SELECT CONCAT_WS(' ', krtstok, aciklama) FROM stoklar WHERE stokkod = 'STD01'"));
    }

    @Test
    public void stokKartiEksikVeyaMevcutKodlaKaydedilmez() throws SQLException {
        Ortam.girisYapilmis(erp);
        StokEkle kart = Ortam.ac(StokEkle.class);
        // An empty code is rejected on the screen with a field error.
        shadowOf(kart).clickMenuItem(R.id.kaydet);
        assertEquals(kart.getString(R.string.error_field_required), ((EditText) kart.findViewById(R.id.txtstokkod)).getError().toString());
        // Making a barcode for an unsaved card only shows a message. No next screen is started, as
        // the assertNull check confirms.
        shadowOf(kart).clickMenuItem(R.id.barkodolustur);
        gosterir(kart, kart.getString(R.string.stokkartikaydedilmemis));
        assertNull(Ortam.sonraki(kart));

        // ST001 already exists, so saving under that code is refused with kodmevcut and the stored
        // name stays "Filtre Kartuşu".
        yaz(kart, R.id.txtstokkod, "ST001");
        yaz(kart, R.id.txtcinsi, "Başka Ad");
        shadowOf(kart).clickMenuItem(R.id.kaydet);
        gosterir(kart, kart.getString(R.string.kodmevcut));
        assertEquals("Filtre Kartuşu", sorgu("SELECT stokadi FROM stoklar WHERE stokkod = 'ST001'"));
    }

    // ------------------------------------------------------------ stock count

    @Test
    public void sayimDepoVeRafSecilerekKaydedilirAcikSayimSurerSilinceIptalOlur() throws SQLException {
        StokSayim sayim = depoMenusunden(R.string.stoksayim, StokSayim.class);
        // Waits for the count screen's initial load before interacting.
        Ortam.bekle(() -> !bekliyor());
        // The shelf field is shown for this user, and the shelf is then chosen through
        // RafKoduListesi.
        assertEquals(View.VISIBLE, sayim.findViewById(R.id.edittext_sayim_rafkodu).getVisibility());
        sec(sayim, R.id.edittext_sayim_depokod, IlgiliDepoListesi.class, "D01");
        sec(sayim, R.id.edittext_sayim_rafkodu, RafKoduListesi.class, "R02");
        enter(sayim, R.id.edittext_sayim_barkod, "8690000000011");
        // The barcode lookup fills code, name and balance; ST001 has 40.000 in D01.
        Ortam.bekle(() -> metin(sayim, R.id.edittext_sayim_stokkod).equals("ST001") && !bekliyor());
        assertEquals("Filtre Kartuşu 40.000", metin(sayim, R.id.edittext_sayim_cinsi) + " " + metin(sayim, R.id.edittext_sayim_bakiye));
        // A lone "." is not a number, so the difference field stays empty instead of showing a
        // value.
        yaz(sayim, R.id.edittext_sayim_sayilan, ".");
        assertEquals("", metin(sayim, R.id.edittext_sayim_fark));
        yaz(sayim, R.id.edittext_sayim_sayilan, "38");
        // The difference is counted minus balance: 38 − 40 = −2, shown as "-2.0".
        assertEquals("-2.0", metin(sayim, R.id.edittext_sayim_fark));

        shadowOf(sayim).clickMenuItem(R.id.sayim_ekle);
        gosterir(sayim, sayim.getString(R.string.sayimeklendi));
        String sayilan = satir(satirlar(sayim, 1), 0);
        assertTrue(sayilan, sayilan.contains("ST001 - Filtre Kartuşu") && sayilan.contains("38.000"));
        // Once a line is saved the count is open, and its depot can no longer be changed.
        assertFalse(sayim.findViewById(R.id.edittext_sayim_depokod).isEnabled());
        // The stored line holds slip 1, depot D01, shelf R02, balance 40, counted 38 and
        // difference −2, all as one string.
        assertEquals("1 D01 R02 40.000 38.000 -2.000", sorgu("SELECT CONCAT_WS(' ', fisno, depokod, rafkodu, depomik, deposay, depofark)"
                + " FROM sayilanlar"));

        // With the count open, a save that the service fails is refused, not reported as counted.
        calistir("ALTER TABLE sayilanlar ADD CONSTRAINT hata CHECK (deposay <> 1)");
        // The constraint rejects a counted value of 1, so the save below fails and no second line
        // is added.
        enter(sayim, R.id.edittext_sayim_barkod, "8690000000011");
        Ortam.bekle(() -> metin(sayim, R.id.edittext_sayim_stokkod).equals("ST001") && !bekliyor());
        yaz(sayim, R.id.edittext_sayim_sayilan, "1");
        shadowOf(sayim).clickMenuItem(R.id.sayim_ekle);
        gosterir(sayim, sayim.getString(R.string.kayitbasarisiz));
        // The constraint is dropped straight away, so the later reopen and delete run against the
        // normal table.
        calistir("ALTER TABLE sayilanlar DROP CONSTRAINT hata");

        // A new count screen picks up the open count: its single line, its depot and the locked
        // depot field.
        StokSayim devam = Ortam.ac(StokSayim.class);
        ListView lv = satirlar(devam, 1);
        assertEquals("D01", metin(devam, R.id.edittext_sayim_depokod));
        assertFalse(devam.findViewById(R.id.edittext_sayim_depokod).isEnabled());
        // Deleting the only line cancels the whole count, clears and unlocks the depot field, and
        // empties sayilanlar.
        sil(lv, 0);
        gosterir(devam, devam.getString(R.string.sayimiptaledildi));
        satirlar(devam, 0);
        assertEquals("", metin(devam, R.id.edittext_sayim_depokod));
        assertTrue(devam.findViewById(R.id.edittext_sayim_depokod).isEnabled());
        assertEquals("0", sorgu("SELECT COUNT(*) FROM sayilanlar"));
    }

    @Test
    public void acikSayimSayfayiDoldurunkaSonrakiSatirlarKaydirincaGelir() throws SQLException {
        // Seeds 49 lines of an open count in D01 directly, one short of the 50 rows the first page
        // shows.
        calistir("INSERT INTO sayilanlar (fisno, depokod, stokkod) SELECT 1, 'D01', 'ST002' FROM SYSTEM_RANGE(1, 49)");
        StokSayim sayim = depoMenusunden(R.string.stoksayim, StokSayim.class);
        satirlar(sayim, 49);
        for (String sayilan : new String[] {"1", "2"}) {
            enter(sayim, R.id.edittext_sayim_barkod, "8690000000011");
            Ortam.bekle(() -> metin(sayim, R.id.edittext_sayim_stokkod).equals("ST001") && !bekliyor());
            yaz(sayim, R.id.edittext_sayim_sayilan, sayilan);
            shadowOf(sayim).clickMenuItem(R.id.sayim_ekle);
            // After the first save 50 rows show. After the second the list stays at 50, because
            // the 51st row lies beyond the first page.
            satirlar(sayim, 50);
        }
        // Scrolling to the end loads the next page, which brings in the 51st row.
        Ortam.sonaKaydir(sayim.findViewById(R.id.listview));
        satirlar(sayim, 51);
    }

    @Test
    public void sayimDepoSecilmedenVeBilinmeyenBarkodlaYapilmaz() throws SQLException {
        StokSayim sayim = depoMenusunden(R.string.stoksayim, StokSayim.class);
        Ortam.bekle(() -> !bekliyor());
        // Scanning before a depot is chosen is refused with deposeciniz.
        enter(sayim, R.id.edittext_sayim_barkod, "8690000000011");
        gosterir(sayim, sayim.getString(R.string.deposeciniz));

        sec(sayim, R.id.edittext_sayim_depokod, IlgiliDepoListesi.class, "D02");
        // An unknown barcode gives kayitbulunamadi and empties the barcode field for the next
        // scan.
        enter(sayim, R.id.edittext_sayim_barkod, "0000");
        gosterir(sayim, sayim.getString(R.string.kayitbulunamadi));
        assertEquals("", metin(sayim, R.id.edittext_sayim_barkod));

        // Saving with the emptied barcode marks the field required, and nothing reaches
        // sayilanlar.
        shadowOf(sayim).clickMenuItem(R.id.sayim_ekle);
        assertEquals(sayim.getString(R.string.error_field_required),
                ((EditText) sayim.findViewById(R.id.edittext_sayim_barkod)).getError().toString());
        assertEquals("0", sorgu("SELECT COUNT(*) FROM sayilanlar"));
    }

    // ------------------------------------------------------------ depot transfer

    @Test
    public void depoTransferiBakiyeleriTasirSatirVeTransferIptalEdilir() throws SQLException {
        DepoTransfer transfer = depoMenusunden(R.string.depotransfer, DepoTransfer.class);
        // D01 is the exit depot and D02 the entry depot for every line below.
        sec(transfer, R.id.edittext_transfer_cdepo, IlgiliDepoListesi.class, "D01");
        sec(transfer, R.id.edittext_transfer_gdepo, IlgiliDepoListesi.class, "D02");
        // The service fails the second line's first try: it is refused, and the retry still joins this slip.
        String[][] kalemler = {{"8690000000011", "5"}, {"8690000000028", "2"}, {"8690000000028", "2"}};
        // There are three lines: ST001×5, then ST002×2 twice. The constraint blocks ST002 only
        // during the second line, so that try fails and the identical third line succeeds.
        for (int i = 0; i < kalemler.length; i++) {
            if (i == 1) {
                calistir("ALTER TABLE depo_transferleri ADD CONSTRAINT hata CHECK (stokkod <> 'ST002')");
            }
            enter(transfer, R.id.edittext_transfer_barkod, kalemler[i][0]);
            Ortam.bekle(() -> metin(transfer, R.id.edittext_transfer_stokkod).length() > 0 && !bekliyor());
            yaz(transfer, R.id.edittext_transfer_miktar, kalemler[i][1]);
            shadowOf(transfer).clickMenuItem(R.id.sayim_ekle);
            // The failed line reports kayitbasarisiz; the others report depotransferiyapildi.
            gosterir(transfer, transfer.getString(i == 1 ? R.string.kayitbasarisiz : R.string.depotransferiyapildi));
            if (i == 1) {
                calistir("ALTER TABLE depo_transferleri DROP CONSTRAINT hata");
            }
        }
        // Only two lines are listed, ST001 first; the failed try left none behind.
        ListView lv = satirlar(transfer, 2);
        assertTrue(satir(lv, 0), satir(lv, 0).contains("ST001 - Filtre Kartuşu") && satir(lv, 0).contains("5.000"));
        // Balances after the moves: ST001 is 40−5=35 in D01 and 5+5=10 in D02. ST002 is 8−2=6 in
        // D01 and 0+2=2 in D02.
        assertEquals("35.000 10.000 6.000 2.000", bakiye("D01", "ST001") + " " + bakiye("D02", "ST001") + " "
                + bakiye("D01", "ST002") + " " + bakiye("D02", "ST002"));
        // A single slip number shows that the line saved after the failure joined the same slip.
        assertEquals("1", sorgu("SELECT COUNT(DISTINCT fisno) FROM depo_transferleri"));

        // Deleting the ST002 line reverses its move, putting D01 back to 8 and D02 back to 0.
        sil(lv, 1);
        gosterir(transfer, transfer.getString(R.string.transfersilindi));
        lv = satirlar(transfer, 1);
        assertEquals("8.000 0.000", bakiye("D01", "ST002") + " " + bakiye("D02", "ST002"));
        // Deleting the last line cancels the transfer and restores ST001 to 40 in D01 and 5 in
        // D02.
        sil(lv, 0);
        gosterir(transfer, transfer.getString(R.string.depotransferiiptaledildi));
        satirlar(transfer, 0);
        assertEquals("40.000 5.000", bakiye("D01", "ST001") + " " + bakiye("D02", "ST001"));
    }

    @Test
    public void transferFisiSayfayiDoldurunkaSonrakiSatirlarKaydirincaGelir() throws SQLException {
        DepoTransfer transfer = depoMenusunden(R.string.depotransfer, DepoTransfer.class);
        sec(transfer, R.id.edittext_transfer_cdepo, IlgiliDepoListesi.class, "D01");
        sec(transfer, R.id.edittext_transfer_gdepo, IlgiliDepoListesi.class, "D02");
        // The first add shows 1 row. After 49 seeded lines, the second add makes 51 lines on the
        // slip, of which 50 are shown.
        for (int gorunen : new int[] {1, 50}) {
            enter(transfer, R.id.edittext_transfer_barkod, "8690000000011");
            Ortam.bekle(() -> metin(transfer, R.id.edittext_transfer_stokkod).length() > 0 && !bekliyor());
            yaz(transfer, R.id.edittext_transfer_miktar, "1");
            shadowOf(transfer).clickMenuItem(R.id.sayim_ekle);
            satirlar(transfer, gorunen);
            // At this point depo_transferleri holds one row, so the cross join with
            // SYSTEM_RANGE(1, 49) copies its slip number into exactly 49 new lines.
            if (gorunen == 1) {
                // 49 more lines on the slip, as if transferred one by one.
                calistir("INSERT INTO depo_transferleri (fisno, stokkod, cdepo, gdepo, miktar)"
                        + " SELECT fisno, 'ST002', 'D01', 'D02', 1 FROM depo_transferleri, SYSTEM_RANGE(1, 49)");
            }
        }
        // Scrolling to the end loads the remaining line, 51 in all.
        Ortam.sonaKaydir(transfer.findViewById(R.id.listview));
        satirlar(transfer, 51);
    }

    @Test
    public void ayniDepoyaVeDeposuzTransferYapilmaz() throws SQLException {
        DepoTransfer transfer = depoMenusunden(R.string.depotransfer, DepoTransfer.class);
        // Scanning with neither depot chosen is refused with cikisvegirisdeposeciniz.
        enter(transfer, R.id.edittext_transfer_barkod, "8690000000011");
        gosterir(transfer, transfer.getString(R.string.cikisvegirisdeposeciniz));
        sec(transfer, R.id.edittext_transfer_cdepo, IlgiliDepoListesi.class, "D01");
        // Choosing D01 as entry while it is already the exit depot is refused with
        // farklideposeciniz, and the entry field is emptied.
        sec(transfer, R.id.edittext_transfer_gdepo, IlgiliDepoListesi.class, "D01");
        gosterir(transfer, transfer.getString(R.string.farklideposeciniz));
        assertEquals("", metin(transfer, R.id.edittext_transfer_gdepo));
        // None of these attempts writes a transfer line.
        assertEquals("0", sorgu("SELECT COUNT(*) FROM depo_transferleri"));
    }

    // ------------------------------------------------------------ consignment

    @Test
    public void konsinyeStokSecilenStokVeFirmayaGoreListelenir() {
        // The irsaliye flag gives access to Irsaliye_Menu, which holds the consignment query
        // entry.
        Ortam.girisYapilmis(erp, "irsaliye");
        Irsaliye_Menu menu = Ortam.ac(Irsaliye_Menu.class);
        tikla(menu.findViewById(R.id.listview), menu.getString(R.string.konsinyesorgu));
        KonsinyeSorgu sorgu = Ortam.ac(KonsinyeSorgu.class, Ortam.sonraki(menu));
        // The stock is chosen through ServisBulunanStoklar, which fills the code field with ST001.
        sec(sorgu, R.id.konsinye_stokkod, ServisBulunanStoklar.class, "ST001");
        assertEquals("ST001", metin(sorgu, R.id.konsinye_stokkod));
        // The lower-case fragment "ege" still finds "Ege Makina A.Ş.", so the firm filter matches
        // regardless of letter case.
        yaz(sorgu, R.id.konsinye_firma, "ege");
        sorgu.findViewById(R.id.buton_sbsorgu).performClick();
        // The query button closes the form and hands the filters on to the result list.
        assertTrue(sorgu.isFinishing());
        KonsinyeBulunanStoklar liste = Ortam.ac(KonsinyeBulunanStoklar.class, Ortam.sonraki(sorgu));
        String s = satir(satirlar(liste, 1), 0);
        // One row is expected: firm code M001, the firm's name, the stock, and 3.000 held on
        // consignment.
        assertTrue(s, s.contains("M001") && s.contains("Ege Makina A.Ş.") && s.contains("ST001 - Filtre Kartuşu") && s.contains("3.000"));
    }

    // ------------------------------------------------------------ barcode labels

    @Test
    public void otomatikBarkodKaydedilirEtiketYaziciyaGider() throws Exception {
        // Both Bluetooth permissions are granted and the shadow adapter is enabled before the
        // print step runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StokDetayi kart = stokKarti();
        Ortam.bekle(() -> metin(kart, R.id.txtcinsi).length() > 0 && !bekliyor());
        shadowOf(kart).clickMenuItem(R.id.barkodolustur);
        // The barcode screen receives the code, name and unit from the card.
        BarkodOlustur ekran = Ortam.ac(BarkodOlustur.class, Ortam.sonraki(kart));
        assertEquals("ST001 Filtre Kartuşu ADET", metin(ekran, R.id.txtstokkod) + " " + metin(ekran, R.id.txtcinsi)
                + " " + metin(ekran, R.id.txtbirim));

        // Automatic creation fills in a barcode, 8690001000011 for ST001.
        shadowOf(ekran).clickMenuItem(R.id.otomatikolustur);
        Ortam.bekle(() -> metin(ekran, R.id.txtbarkod).length() > 0);
        assertEquals("8690001000011", metin(ekran, R.id.txtbarkod));
        // Saving writes the new barcode to barkodlar under ST001.
        ekran.findViewById(R.id.btnbarkodolustur).performClick();
        gosterir(ekran, ekran.getString(R.string.kaydedildi));
        assertEquals("ST001", sorgu("SELECT stokkod FROM barkodlar WHERE barkod = '8690001000011'"));

        // Sending to the printer first prepares the label text in barkodmessage, then waits for a
        // device.
        shadowOf(ekran).clickMenuItem(R.id.yaziciyagonder);
        Ortam.bekle(() -> !bekliyor() && ekran.barkodmessage.length() > 0);
        BluetoothDevice yazici = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // A device-found broadcast carrying the shadow device makes the screen connect. btSocket
        // becoming non-null marks the connection.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, yazici));
        Ortam.bekle(() -> ekran.btSocket != null);
        // Reads everything written to the socket so far.
        InputStream alinan = shadowOf(ekran.btSocket).getOutputStreamSink();
        String etiket = new String(alinan.readNBytes(alinan.available()), StandardCharsets.UTF_8);
        // The label carries only the stock name and the barcode, wrapped in printer commands.
        assertEquals("^XA^CI28^FO30,20^A0N,28,28^FDFiltre Kartuşu^FS^FO30,60^BEN,70,Y,N^FD8690001000011^FS^XZ", etiket);
    }

    @Test
    public void kullanilanBarkodTekrarKaydedilmez() throws SQLException {
        Ortam.girisYapilmis(erp);
        // Opens BarkodOlustur directly with the extras the card would pass, for ST002 with an
        // empty barkod.
        BarkodOlustur ekran = Ortam.ac(BarkodOlustur.class, new Intent(RuntimeEnvironment.getApplication(), BarkodOlustur.class)
                .putExtra("stokkod", "ST002").putExtra("stokadi", "Pompa Motoru").putExtra("birim", "ADET").putExtra("barkod", ""));
        // This barcode already belongs to ST001, so saving it for ST002 is refused with kodmevcut
        // and its owner stays ST001.
        yaz(ekran, R.id.txtbarkod, "8690000000011");
        ekran.findViewById(R.id.btnbarkodolustur).performClick();
        gosterir(ekran, ekran.getString(R.string.kodmevcut));
        assertEquals("ST001", sorgu("SELECT stokkod FROM barkodlar WHERE barkod = '8690000000011'"));
    }
}
