/*
 * Drives the invoice screens under Robolectric against an ErpServer that each test starts fresh
 * and stops afterwards, so every insert, drop or rename made through calistir stays inside one
 * test. Each test walks the app as a user would: log in, open Menu, pick a drawer or list entry,
 * then open the next screen from the intent the previous one started. Every list read first waits
 * until the list's adapter is set. Assertions compare row texts, field texts and intent extras
 * with the seeded data. Several tests break the database partway through and check that the
 * screens keep their rows and show the shared error text.
 */
package com.velvavex;

import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;

import erp.ErpServer;

/** Invoices and the account statement, from the drawer's invoices menu and Menu. */
@RunWith(RobolectricTestRunner.class)
public class FaturalarTest {

    /**
     * The server whose database answers the app's requests; a new one is built for each test.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        // A fresh server per test means the drops and inserts made by one test never reach
        // another.
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        erp.stop();
    }

    private void calistir(String sql) throws SQLException {
        // The statement and connection close when the SQL ends, also when it fails; an
        // SQLException passes on and fails the test.
        try (Connection c = erp.db(); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /** The texts of every row of the list, once its rows have come. */
    private static String satirlar(ListView liste) {
        // The adapter is only set once the screen's rows have come from the server, so reading
        // earlier would meet null.
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        // Each row is built anew with a null convertView and its texts are followed by "|".
        // Assertions can therefore use startsWith for the first row and contains("|...") for a
        // later one.
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            sb.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste))).append("|");
        }
        return sb.toString();
    }

    /** Taps the first row of the list showing the text, once its rows have come. */
    private static void tikla(ListView liste, String satir) {
        Ortam.bekle(() -> liste.getAdapter() != null);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Matching is a substring test over all of a row's texts, so the first row that
            // contains the text wins even if later rows contain it too.
            if (Ortam.metinler(a.getView(i, null, liste)).contains(satir)) {
                liste.performItemClick(a.getView(i, null, liste), i, i);
                return;
            }
        }
        // When no row matches, the test fails and the message names the text it looked for.
        throw new AssertionError("no row " + satir);
    }

    private static <T extends Activity> T ac(Class<T> ekran, Activity onceki) {
        // Ortam.sonraki yields the intent the previous screen started last. The new screen is
        // opened with that intent, so it sees the extras exactly as the app passed them.
        return Ortam.ac(ekran, Ortam.sonraki(onceki));
    }

    /** Menu → the drawer's invoices entry (the "fatura" permission shows it). */
    private Faturalar_Menu faturalarMenusu(String... izinler) {
        Ortam.girisYapilmis(erp, izinler);
        // A second login adds "fatura". faturalarMenusuYalnizIzinliGirisleriAcar relies on the
        // sales entry still showing afterwards.
        Ortam.girisYapilmis(erp, "fatura");
        Menu menu = Ortam.ac(Menu.class);
        MenuItem oge = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.faturalar);
        // The entry must be visible before it is selected, which ties the drawer's item to the
        // permission.
        assertTrue(oge.isVisible());
        // Calling the handler directly selects the item without opening the drawer. Menu then
        // starts Faturalar_Menu, which ac opens.
        menu.onNavigationItemSelected(oge);
        return ac(Faturalar_Menu.class, menu);
    }

    /** The invoices menu's entry titled so, opened. */
    private <T extends Activity> T menudenAc(Faturalar_Menu menu, int baslik, Class<T> ekran) {
        tikla(menu.findViewById(R.id.listview), menu.getString(baslik));
        // The invoices menu finishes itself when one of its entries opens, so it is not left on
        // the back stack.
        assertTrue(menu.isFinishing());
        return ac(ekran, menu);
    }

    /** Sales invoices → F0001, opened. */
    private FaturaDetayi satisFaturasiAc(String... izinler) {
        Faturalar_Menu menu = faturalarMenusu(izinler);
        TumSatisFaturalari liste = menudenAc(menu, R.string.fatura_satis, TumSatisFaturalari.class);
        // F0001 is found by its date, because list rows show the firm and date but not the invoice
        // number.
        tikla(liste.findViewById(R.id.musterilistesi), "Tarih :03/05/2024");
        return ac(FaturaDetayi.class, liste);
    }

    private static void detayGeldi(FaturaDetayi detay) {
        ListView kalemler = detay.findViewById(R.id.listview);
        // The line-item adapter and the progress dialog pd change separately. Fields are read only
        // after both show that loading is done.
        Ortam.bekle(() -> kalemler.getAdapter() != null && !detay.pd.isShowing());
    }

    @Test
    public void faturalarMenusuYalnizIzinliGirisleriAcar() {
        Faturalar_Menu menu = faturalarMenusu("satisfaturalari");
        String girisler = satirlar(menu.findViewById(R.id.listview));
        assertTrue(girisler, girisler.contains(menu.getString(R.string.fatura_satis)));
        assertTrue(girisler, girisler.contains(menu.getString(R.string.fatura_firma)));
        // Only the sales permission was granted besides "fatura", so the purchase entry is absent
        // while the sales and firm-history entries show.
        assertFalse(girisler, girisler.contains(menu.getString(R.string.fatura_alis)));
        tikla(menu.findViewById(R.id.listview), menu.getString(R.string.fatura_firma));
        // The intent's target is checked without opening the firm-history screen.
        assertEquals(FaturaKaydiOlanFirmalar.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
    }

    @Test
    public void satisVeAlisFaturalariSayfaSayfaListelenirDetayiAcilir() throws SQLException {
        // SYSTEM_RANGE(10, 59) yields 50 rows, FX10 to FX59. All are sales for M001 dated
        // 2024-01-01, older than every seeded invoice.
        calistir("INSERT INTO faturalar (fisno, fisturu, kodu, tarih) SELECT CONCAT('FX', x), 'Satış', 'M001',"
                + " DATE '2024-01-01' FROM SYSTEM_RANGE(10, 59)");
        Faturalar_Menu menu = faturalarMenusu("satisfaturalari", "alisfaturalari");
        TumSatisFaturalari satis = menudenAc(menu, R.string.fatura_satis, TumSatisFaturalari.class);
        ListView liste = satis.findViewById(R.id.musterilistesi);
        String satirlar = satirlar(liste);
        // The first page stops at 50 rows even though more sales exist; the rest must come with a
        // later page.
        assertEquals(50, liste.getAdapter().getCount());
        // Rows come newest first, so M002's invoice of 10/05/2024 leads.
        assertTrue(satirlar, satirlar.startsWith("M002\nBaşkent Isı Ltd.\nTarih :10/05/2024\n"));
        // The totals follow from each other: 8580.00 minus the 100.00 discount gives 8480.00, and
        // adding 818.40 KDV gives 9298.40.
        assertTrue(satirlar, satirlar.contains("M001\nEge Makina A.Ş.\nTarih :03/05/2024 - Müşteri Temsilcisi :P001\n"
                + "Açıklama :Mayıs bakım malzemeleri\nToplam :8580.00 L\nİskonto :100.00 L\nAra Toplam :8480.00 L\n"
                + "KDV :818.40 L\nGenel Toplam :9298.40 L\n"));
        // The purchase invoice of 20/04/2024 must not appear among the sales.
        assertFalse(satirlar, satirlar.contains("20/04/2024"));

        // Selecting the last row does not load anything by itself. The test calls the list's
        // scroll listener with SCROLL_STATE_IDLE, as a finished scroll would, and that asks for
        // the next page.
        liste.setSelection(49);
        Ortam.bekle(() -> liste.getLastVisiblePosition() == 49);
        shadowOf(liste).getOnScrollListener().onScrollStateChanged(liste, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 52 rows means the 50 already shown plus the two that the second page brought.
        Ortam.bekle(() -> liste.getAdapter().getCount() == 52);

        tikla(liste, "Tarih :03/05/2024");
        Intent detay = Ortam.sonraki(satis);
        assertEquals(FaturaDetayi.class.getName(), detay.getComponent().getClassName());
        // The detail receives the invoice number, the firm code and the list's class name. It uses
        // the class name to go back to that list.
        assertEquals("F0001 M001 com.velvavex.TumSatisFaturalari", detay.getStringExtra("fisno") + " "
                + detay.getStringExtra("kodu") + " " + detay.getStringExtra("activity"));

        // A new login with only the purchases permission. The purchase list holds one invoice,
        // FA001 of M002.
        TumAlisFaturalari alis = menudenAc(faturalarMenusu("alisfaturalari"), R.string.fatura_alis, TumAlisFaturalari.class);
        ListView alisListesi = alis.findViewById(R.id.musterilistesi);
        assertTrue(satirlar(alisListesi), satirlar(alisListesi).startsWith("M002\nBaşkent Isı Ltd.\nTarih :20/04/2024"));
        assertEquals(1, alisListesi.getAdapter().getCount());
        tikla(alisListesi, "M002");
        assertEquals("FA001", Ortam.sonraki(alis).getStringExtra("fisno"));
    }

    @Test
    public void faturaDetayiBaslikKalemlerToplamlarVeCariEkstreyiGosterir() {
        // The cariekstre permission makes the toolbar's statement item available; compare the
        // hidden item in the error test.
        FaturaDetayi detay = satisFaturasiAc("satisfaturalari", "cariekstre");
        detayGeldi(detay);
        // Header fields are read in order: firm code and name, date, document number, shipment
        // date and place, the two ok fields, staff code and description.
        assertEquals("M001 Ege Makina A.Ş. 03/05/2024 A-1001 04/05/2024 İzmir Fabrika BAYI EGE P001 Mayıs bakım malzemeleri",
                String.join(" ", metin(detay, R.id.edittext_faturakodu), metin(detay, R.id.edittext_faturafirma),
                        metin(detay, R.id.edittext_faturatarih), metin(detay, R.id.edittext_faturaevrakno),
                        metin(detay, R.id.edittext_faturasevktarihi), metin(detay, R.id.edittext_faturasevkyeri),
                        metin(detay, R.id.edittext_faturaok1), metin(detay, R.id.edittext_faturaok2),
                        metin(detay, R.id.edittext_faturapkodu), metin(detay, R.id.edittext_faturaaciklama)));
        String kalemler = satirlar(detay.findViewById(R.id.listview));
        // Item rows show the quantity with its unit, then code and name, then the amount with ₺
        // and a comma decimal, unlike the dot decimals of the total fields.
        assertEquals(" 10.00 ADET \nST001 - Filtre Kartuşu\n ₺ 1400,00 \n| 2.00 ADET \nST002 - Pompa Motoru\n ₺ 7080,00 \n|",
                kalemler);
        // Here 566.40 is 8.00% of 7080.00 and 252.00 is 18.00% of 1400.00. Together they make the
        // 818.40 of KDV that lies between 8480.00 and 9298.40.
        assertEquals("8580.00 100.00 8480.00 8.00 566.40 18.00 252.00 9298.40",
                String.join(" ", metin(detay, R.id.edittext_faturatoptutar), metin(detay, R.id.edittext_faturaisktutar),
                        metin(detay, R.id.edittext_faturaaratutar), metin(detay, R.id.edittext_faturafkdv),
                        metin(detay, R.id.edittext_faturakdvtop1), metin(detay, R.id.edittext_faturakkdv),
                        metin(detay, R.id.edittext_faturakdvtop2), metin(detay, R.id.edittext_faturagentop)));

        // clickMenuItem runs the toolbar menu handler, which starts CariEkstre for the invoice's
        // firm.
        shadowOf(detay).clickMenuItem(R.id.cariekstre);
        CariEkstre ekstre = ac(CariEkstre.class, detay);
        // The statement loads after the screen opens, so the test waits for the balance text
        // before comparing it.
        Ortam.bekle(() -> metin(ekstre, R.id.firmacariekstre).length() > 0);
        assertEquals("4298.40 Borçlu", metin(ekstre, R.id.firmacariekstre));
        assertEquals("Ege Makina A.Ş. M001", metin(ekstre, R.id.cariekstrefirmaunvani) + " "
                + metin(ekstre, R.id.cariekstrefirmakodu));

        // Back does not simply finish the detail. It starts the list named by its activity extra
        // again, with the firm code passed as kodu2.
        detay.onBackPressed();
        Intent geri = Ortam.sonraki(detay);
        assertEquals(TumSatisFaturalari.class.getName(), geri.getComponent().getClassName());
        assertEquals("M001", geri.getStringExtra("kodu2"));
    }

    @Test
    public void faturaGecmisiFirmalariVeFirmaninFaturalariniGosterir() {
        // Firm history needs only the "fatura" permission.
        Faturalar_Menu menu = faturalarMenusu("fatura");
        FaturaKaydiOlanFirmalar form = menudenAc(menu, R.string.fatura_firma, FaturaKaydiOlanFirmalar.class);
        // The search runs with empty criteria, and the form finishes once it has started the
        // screen of found firms.
        form.findViewById(R.id.btnara).performClick();
        Ortam.bekle(form::isFinishing);
        FaturaKaydiOlanFirmalarBulunanFirmalar firmalar = ac(FaturaKaydiOlanFirmalarBulunanFirmalar.class, form);
        ListView firmaListesi = firmalar.findViewById(R.id.musterilistesi);
        String satirlar = satirlar(firmaListesi);
        assertTrue(satirlar, satirlar.contains("M001\nEge Makina A.Ş.\n") && satirlar.contains("M002\nBaşkent Isı Ltd.\n"));
        // A001 must be absent, because only firms with invoice records are listed.
        assertFalse(satirlar, satirlar.contains("A001"));

        tikla(firmaListesi, "M002");
        FaturaKaydiOlanFirmalarFaturaListesi faturalar = ac(FaturaKaydiOlanFirmalarFaturaListesi.class, firmalar);
        ListView faturaListesi = faturalar.findViewById(R.id.musterilistesi);
        String faturaSatirlari = satirlar(faturaListesi);
        // M002's two invoices appear newest first: the sale of 10/05/2024, then the purchase of
        // 20/04/2024.
        assertTrue(faturaSatirlari, faturaSatirlari.startsWith("M002\nBaşkent Isı Ltd.\nTarih :10/05/2024\n")
                && faturaSatirlari.contains("|M002\nBaşkent Isı Ltd.\nTarih :20/04/2024"));
        assertEquals(2, faturaListesi.getAdapter().getCount());

        tikla(faturaListesi, "Tarih :20/04/2024");
        FaturaDetayi detay = ac(FaturaDetayi.class, faturalar);
        detayGeldi(detay);
        // The purchase invoice FA001 opens in the same detail screen as the sales, showing its own
        // grand total.
        assertEquals("17700.00", metin(detay, R.id.edittext_faturagentop));
        detay.onBackPressed();
        Intent geri = Ortam.sonraki(detay);
        // Back returns to the firm's invoice list the detail came from, not to all sales, and
        // passes kodu2 M002.
        assertEquals(FaturaKaydiOlanFirmalarFaturaListesi.class.getName(), geri.getComponent().getClassName());
        assertEquals("M002", geri.getStringExtra("kodu2"));
    }

    @Test
    public void cariEkstreFirmaAranirBakiyeVeHareketleriGosterir() {
        // No invoice permissions are given; the statement search is reached from the main menu
        // list.
        Ortam.girisYapilmis(erp);
        Menu menu = Ortam.ac(Menu.class);
        tikla(menu.findViewById(R.id.anamenulist), "Cari Ekstre");
        CariEkstreFirmaAra form = ac(CariEkstreFirmaAra.class, menu);
        ((EditText) form.findViewById(R.id.txtfirma)).setText("başkent");
        form.findViewById(R.id.btnara).performClick();
        // This form is awaited by the screen it has started rather than by its finishing.
        Ortam.bekle(() -> shadowOf(form).peekNextStartedActivity() != null);
        CariEkstreBulunanTumFirmalar firmalar = ac(CariEkstreBulunanTumFirmalar.class, form);
        ListView liste = firmalar.findViewById(R.id.musterilistesi);
        assertTrue(satirlar(liste), satirlar(liste).startsWith("M002\nBaşkent Isı Ltd.\n"));
        assertEquals(1, liste.getAdapter().getCount());
        tikla(liste, "M002");

        CariEkstre ekstre = ac(CariEkstre.class, firmalar);
        Ortam.bekle(() -> metin(ekstre, R.id.firmacariekstre).length() > 0);
        // 17700.00 from the purchase minus 708.00 from the sale gives 16992.00, which is shown as
        // Alacaklı.
        assertEquals("16992.00 Alacaklı", metin(ekstre, R.id.firmacariekstre));
        // performLongClick returns true only when a long-click listener handled the press. Here
        // the press starts the movements screen.
        assertTrue(ekstre.findViewById(R.id.firmacariekstre).performLongClick());
        CariHareketler hareketler = ac(CariHareketler.class, ekstre);
        assertEquals("Başkent Isı Ltd. Cari Ekstre", hareketler.getTitle().toString());
        // Movements run oldest first with dotted dates, each followed by its amount and A or B
        // side.
        assertEquals("20.04.2024\nAlış Faturası FA001\n17700.00 TL(A)\n|10.05.2024\nSatış Faturası F0002\n708.00 TL(B)\n|",
                satirlar(hareketler.findViewById(R.id.listview)));
    }

    @Test
    public void izinsizEkstreGizlenirServisHatasindaEkranlarCokmez() throws SQLException {
        Faturalar_Menu menu = faturalarMenusu("satisfaturalari");
        TumSatisFaturalari liste = menudenAc(menu, R.string.fatura_satis, TumSatisFaturalari.class);
        ListView satirlar = liste.findViewById(R.id.musterilistesi);
        // The rows are loaded before the drops, so the list itself stays intact.
        satirlar(satirlar);
        // With the totals view and the movements table gone, the detail's header and totals
        // queries fail. The statement query fails too.
        calistir("DROP VIEW fatura_toplamlari");
        calistir("DROP TABLE cari_hareketler");

        tikla(satirlar, "Tarih :03/05/2024");
        FaturaDetayi detay = ac(FaturaDetayi.class, liste);
        detayGeldi(detay);
        // Header and grand total stay empty instead of the screen crashing.
        assertEquals("", metin(detay, R.id.edittext_faturakodu) + metin(detay, R.id.edittext_faturagentop));
        // The two line items still load, because their query does not depend on the dropped
        // objects.
        assertEquals(2, ((ListView) detay.findViewById(R.id.listview)).getAdapter().getCount());
        Toolbar arac = detay.findViewById(R.id.toolbar);
        // Without cariekstre the item stays hidden, so the statement is opened directly below with
        // the extras the item would pass.
        assertFalse(arac.getMenu().findItem(R.id.cariekstre).isVisible());

        // the statement as FaturaDetayi's item opens it for a user who has it
        CariEkstre ekstre = Ortam.ac(CariEkstre.class, new Intent(detay, CariEkstre.class)
                .putExtra("kodu", "M001").putExtra("firma", "Ege Makina A.Ş."));
        Ortam.bekle(() -> metin(ekstre, R.id.firmacariekstre).length() > 0);
        // "-" stands in the balance field when the statement cannot be read.
        assertEquals("-", metin(ekstre, R.id.firmacariekstre));

        // A fresh sales list now fails on its first page, because the dropped view is needed for
        // it.
        TumSatisFaturalari bos = menudenAc(faturalarMenusu("satisfaturalari"), R.string.fatura_satis, TumSatisFaturalari.class);
        // a snackbar still on from an earlier screen makes way as the clock moves on
        Ortam.bekle(() -> {
            // Each poll moves the main-looper clock 50 ms, which lets an older snackbar time out
            // and the error text appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Ortam.metinler(bos.getWindow().getDecorView()).contains(bos.getString(R.string.birhataolustu));
        });
        // No rows at all are shown when the first page fails.
        assertEquals(0, ((ListView) bos.findViewById(R.id.musterilistesi)).getCount());
    }

    @Test
    public void satisFaturalariSayfasiGelmezseSatirlarKalirHataGosterilir() throws SQLException {
        calistir("INSERT INTO faturalar (fisno, fisturu, kodu, tarih) SELECT CONCAT('FX', x), 'Satış', 'M001',"
                + " DATE '2024-01-01' FROM SYSTEM_RANGE(10, 59)");
        TumSatisFaturalari satis = menudenAc(faturalarMenusu("satisfaturalari"), R.string.fatura_satis, TumSatisFaturalari.class);
        ListView liste = satis.findViewById(R.id.musterilistesi);
        satirlar(liste);
        // Only the next page's query fails now, since the first page is already on screen.
        calistir("DROP VIEW fatura_toplamlari");

        liste.setSelection(49);
        Ortam.bekle(() -> liste.getLastVisiblePosition() == 49);
        // The same scroll trigger as the paging test asks for the second page, which now fails.
        shadowOf(liste).getOnScrollListener().onScrollStateChanged(liste, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Ortam.gosterir(satis, satis.getString(R.string.birhataolustu));
        // The 50 rows of the first page remain after the failed load.
        assertEquals(50, liste.getAdapter().getCount());
        // loadingMore returns to false, so a later scroll may try to load again.
        assertFalse(satis.loadingMore);
    }

    @Test
    public void firmaListesiYenilenemezseSatirlarKalirHataGosterilir() throws Exception {
        FaturaKaydiOlanFirmalar form = menudenAc(faturalarMenusu("fatura"), R.string.fatura_firma, FaturaKaydiOlanFirmalar.class);
        form.findViewById(R.id.btnara).performClick();
        Ortam.bekle(form::isFinishing);
        FaturaKaydiOlanFirmalarBulunanFirmalar firmalar = ac(FaturaKaydiOlanFirmalarBulunanFirmalar.class, form);
        ListView firmaListesi = firmalar.findViewById(R.id.musterilistesi);
        String once = satirlar(firmaListesi);
        // Renaming faturalar makes the refresh query fail while the earlier rows are still on
        // screen.
        calistir("ALTER TABLE faturalar RENAME TO faturalar_yedek");
        // SwipeRefreshLayout keeps its listener in a private field. Reading it and calling
        // onRefresh acts like a user's pull-down without a touch gesture.
        Field dinleyici = SwipeRefreshLayout.class.getDeclaredField("mListener");
        dinleyici.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) dinleyici.get(firmalar.findViewById(R.id.yenile))).onRefresh();
        Ortam.gosterir(firmalar, firmalar.getString(R.string.birhataolustu));
        // A failed refresh must leave every row exactly as it was before.
        assertEquals(once, satirlar(firmaListesi));
    }
}
