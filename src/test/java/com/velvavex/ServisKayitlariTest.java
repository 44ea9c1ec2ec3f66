/*
 * Robolectric tests drive the service screens against an ErpServer that is started before each
 * test and stopped after it. Each test logs in under a role name, opens Servis_menu and taps an
 * entry. Every screen that follows is opened with Ortam.ac from the intent that Ortam.sonraki
 * takes from the previous screen. The tests check what rows and fields show through satirlar and
 * metin, and check the database directly through sorgu and calistir. The only state the tests
 * share is the erp field, so baslat must run before anything touches it.
 */
package com.velvavex;

import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.SQLException;

import erp.ErpServer;

/**
 * Service records as the user meets them from the service menu: a new service slip, the service history
 * of a firm down to a past slip's materials, all services with their status colours, and a
 * team's slips forwarded to another team.
 */
@RunWith(RobolectricTestRunner.class)
public class ServisKayitlariTest {

    /**
     * One server per test; sorgu and calistir reach its database, so tests can check what the
     * screens wrote or change rows behind a screen's back.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        // Each test gets its own server from Ortam.baslat, and durdur stops it, so inserted rows
        // and renamed tables are tied to this test's server.
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        // JUnit runs this after every test, failing ones included.
        erp.stop();
    }

    /** Waits for the list's rows and answers what each row shows, one row per line block. */
    private static String satirlar(ListView liste) {
        // The adapter is only set once the rows have loaded, so reading it earlier would meet
        // null.
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built afresh with getView(i, null, liste), so the text is what the
            // adapter renders; the trailing "--\n" keeps adjacent rows apart in contains checks.
            sb.append(Ortam.metinler(a.getView(i, null, liste))).append("--\n");
        }
        return sb.toString();
    }

    /** Waits for the list's rows, then taps the first row showing the text; answers its view. */
    private static View tikla(ListView liste, String satir) {
        Ortam.bekle(() -> liste.getAdapter() != null);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, liste);
            if (Ortam.metinler(v).contains(satir)) {
                // Position and id are both i; the inflated view is returned so callers such as
                // durum can read its background.
                liste.performItemClick(v, i, i);
                return v;
            }
        }
        // The failure message lists every row, which shows why the match failed.
        throw new AssertionError("no row " + satir + " in\n" + satirlar(liste));
    }


    /** Opens the service menu (with the module flags) and taps its entry titled so. */
    private static Intent servisMenusunden(int baslik) {
        // If the logged-in role has no such menu entry, tikla throws with the menu's rows.
        Servis_menu servis = Ortam.ac(Servis_menu.class);
        tikla(servis.findViewById(R.id.listview), servis.getString(baslik));
        return Ortam.sonraki(servis);
    }

    private String sorgu(String sql, String... degerler) throws SQLException {
        // Values bind to the ? placeholders in order, and the single result comes back as a
        // String, so counts are compared as "2", not 2.
        return Ortam.sorgu(erp, sql, degerler);
    }

    private void calistir(String sql) throws SQLException {
        // A fresh connection is opened per statement and closed by try-with-resources.
        try (Connection c = erp.db()) {
            c.createStatement().execute(sql);
        }
    }

    // ------------------------------------------------------------ new service slip

    /** Service menu → firm search → the firm picked → the new-slip form for Ege Makina. */
    private YeniServisFisi yeniFis() {
        // The role name decides which menu entries and data the screens offer.
        Ortam.girisYapilmis(erp, "yeniservis");
        YeniServisFisiFirmaAra arama = Ortam.ac(YeniServisFisiFirmaAra.class, servisMenusunden(R.string.servisac));
        yaz(arama, R.id.txtfirma, "ege");
        arama.findViewById(R.id.btnara).performClick();
        // The search screen finishes once it has started the result screen, so its intent is read
        // only after that.
        Ortam.bekle(arama::isFinishing);
        YeniServisFisiBulunanFirmalar firmalar = Ortam.ac(YeniServisFisiBulunanFirmalar.class, Ortam.sonraki(arama));
        String bulunan = satirlar(firmalar.findViewById(R.id.musterilistesi));
        // Searching "ege" must find firm M001 and exclude M002.
        assertTrue(bulunan, bulunan.contains("M001") && !bulunan.contains("M002"));
        tikla(firmalar.findViewById(R.id.musterilistesi), "Ege Makina");
        YeniServisFisi fis = Ortam.ac(YeniServisFisi.class, Ortam.sonraki(firmalar));
        assertEquals("Ege Makina A.Ş.", metin(fis, R.id.edittext_basfirma));
        return fis;
    }

    @Test
    public void yeniServisFisiCihaziVeRandevusuylaAcilirDegisirVeAcikServislerdeGorunur() throws SQLException {
        YeniServisFisi fis = yeniFis();
        // A long click on the system number opens the device picker; performLongClick answers true
        // only if a listener handled it.
        assertTrue(fis.findViewById(R.id.edittext_bassistemno).performLongClick());
        Intent istek = Ortam.sonraki(fis);
        ServisBulunanCihazlar cihazlar = Ortam.ac(ServisBulunanCihazlar.class, istek);
        tikla(cihazlar.findViewById(R.id.cihazlistesi), "SN1001");
        // Robolectric does not return results between activities, so the picker's result code and
        // intent are handed to the form by hand.
        shadowOf(fis).receiveResult(istek, shadowOf(cihazlar).getResultCode(), shadowOf(cihazlar).getResultIntent());
        assertEquals("SN1001", metin(fis, R.id.edittext_bassistemno));

        assertTrue(fis.findViewById(R.id.edittext_basrandtarihi).performLongClick());
        DatePickerDialog takvim = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: 5 is June, so the field reads "10/06/2024".
        takvim.updateDate(2024, 5, 10);
        takvim.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ortam.bekle(() -> metin(fis, R.id.edittext_basrandtarihi).equals("10/06/2024"));
        yaz(fis, R.id.edittext_basbildiren, "Ali Yılmaz");
        yaz(fis, R.id.edittext_basarizanedeni, "Kombi yanmıyor");
        shadowOf(fis).clickMenuItem(R.id.yeniserviskaydet);
        gosterir(fis, fis.getString(R.string.serviskaydedildi));

        String afis = sorgu("SELECT afis FROM servisler WHERE bariz = 'Kombi yanmıyor'");
        assertEquals("S0100", afis);
        // CONCAT_WS joins with spaces; "tarih = CURRENT_DATE" renders TRUE and an open slip has
        // kapali FALSE, and rtarih shows the chosen appointment date.
        assertEquals("M001 SN1001 Ali Yılmaz P001 P001 2024-06-10 TRUE FALSE", sorgu("SELECT CONCAT_WS(' ', kodu, sisno,"
                + " bildiren, tekn, rtekn, rtarih, tarih = CURRENT_DATE, kapali) FROM servisler WHERE afis = ?", afis));

        // Saving again from the same form updates the row with afis S0100 instead of inserting a
        // new one, as the different message confirms.
        yaz(fis, R.id.edittext_basarizanedeni, "Kombi hiç yanmıyor");
        shadowOf(fis).clickMenuItem(R.id.yeniserviskaydet);
        gosterir(fis, fis.getString(R.string.servisguncellendi));
        assertEquals("Kombi hiç yanmıyor", sorgu("SELECT bariz FROM servisler WHERE afis = ?", afis));
        // Two open P001 slips are expected after both saves; a second insert would make it three.
        assertEquals("2", sorgu("SELECT COUNT(*) FROM servisler WHERE tekn = 'P001' AND NOT kapali"));

        // Continuing work hands afis and kodu to the open-service detail screen.
        shadowOf(fis).clickMenuItem(R.id.isedevamet);
        Intent devam = Ortam.sonraki(fis);
        assertEquals(Acikservislerimdetayi.class.getName(), devam.getComponent().getClassName());
        assertEquals(afis + " M001", devam.getStringExtra("afis") + " " + devam.getStringExtra("kodu"));
        Acikservislerimlistesi acik = Ortam.ac(Acikservislerimlistesi.class, servisMenusunden(R.string.acikservislerim));
        String liste = satirlar(acik.findViewById(R.id.musterilistesi));
        assertTrue(liste, liste.contains("Kombi hiç yanmıyor"));
    }

    @Test
    public void yeniServisFisindeEksikArizaKaydedilmemisFisVeKapanmisFisUyarilir() throws SQLException {
        YeniServisFisi fis = yeniFis();
        // With no fault text the save only sets the field's error; the count for today stays 0, so
        // nothing was written.
        shadowOf(fis).clickMenuItem(R.id.yeniserviskaydet);
        EditText ariza = fis.findViewById(R.id.edittext_basarizanedeni);
        assertEquals(fis.getString(R.string.error_field_required), String.valueOf(ariza.getError()));
        assertEquals("0", sorgu("SELECT COUNT(*) FROM servisler WHERE tarih = CURRENT_DATE"));

        // Forwarding before the first save only shows a message and starts no screen.
        shadowOf(fis).clickMenuItem(R.id.isisyonlendir);
        gosterir(fis, fis.getString(R.string.onceservisfisinikaydet));
        assertNull(Ortam.sonraki(fis));

        yaz(fis, R.id.edittext_basarizanedeni, "Gaz kokusu");
        shadowOf(fis).clickMenuItem(R.id.yeniserviskaydet);
        gosterir(fis, fis.getString(R.string.serviskaydedildi));
        // Closing the slip directly in the database makes the form's next update fail, and the
        // count of 1 shows no new row was added.
        calistir("UPDATE servisler SET kapali = TRUE WHERE bariz = 'Gaz kokusu'");
        yaz(fis, R.id.edittext_basarizanedeni, "Gaz kokusu geçti");
        shadowOf(fis).clickMenuItem(R.id.yeniserviskaydet);
        gosterir(fis, fis.getString(R.string.servisguncellestirmebasarisiz));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM servisler WHERE bariz = 'Gaz kokusu'"));
    }

    // ------------------------------------------------------------ service history

    @Test
    public void servisGecmisiFirmadanGecmisServisinMalzemelerineIner() {
        Ortam.girisYapilmis(erp, "servisgecmisi");
        ServisKaydiOlanFirmalar arama = Ortam.ac(ServisKaydiOlanFirmalar.class, servisMenusunden(R.string.servisgecmisi));
        // An empty search field lists every firm that has service records; Marmara Otel has none.
        arama.findViewById(R.id.btnara).performClick();
        Ortam.bekle(arama::isFinishing);
        ServisKaydiOlanFirmalarBulunanFirmalar firmalar = Ortam.ac(ServisKaydiOlanFirmalarBulunanFirmalar.class,
                Ortam.sonraki(arama));
        ListView firmaListesi = firmalar.findViewById(R.id.musterilistesi);
        String bulunan = satirlar(firmaListesi);
        assertTrue(bulunan, bulunan.contains("Ege Makina") && bulunan.contains("Başkent Isı")
                && !bulunan.contains("Marmara Otel"));

        tikla(firmaListesi, "Ege Makina");
        ServisKaydiOlanFirmalarServisListesi servisler = Ortam.ac(ServisKaydiOlanFirmalarServisListesi.class,
                Ortam.sonraki(firmalar));
        ListView servisListesi = servisler.findViewById(R.id.musterilistesi);
        String liste = satirlar(servisListesi);
        // Order is checked through indexOf, and a slip of another firm must be absent.
        assertTrue(liste, liste.indexOf("Kombi su akıtıyor") < liste.indexOf("Yıllık bakım")
                && !liste.contains("Pompa ses yapıyor"));
        // Each row reads "<tarih label> :11.03.2024 - <bildiren label> :Zeynep Demir" followed by
        // the fault on its own line.
        assertTrue(liste, liste.contains(servisler.getString(R.string.tarih) + " :11.03.2024 - "
                + servisler.getString(R.string.bildiren) + " :Zeynep Demir\nYıllık bakım"));

        tikla(servisListesi, "Yıllık bakım");
        ServisDetayi detay = Ortam.ac(ServisDetayi.class, Ortam.sonraki(servisler));
        // The detail fields fill in after loading, so the test waits before reading them.
        Ortam.bekle(() -> metin(detay, R.id.edittext_basarizanedeni).equals("Yıllık bakım"));
        assertEquals("10:00", metin(detay, R.id.edittext_basbildirilensaat));
        shadowOf(detay).clickMenuItem(R.id.kullanilanmalzemeler);
        ServisGecmisiKullanilanMalzemeListesi malzemeler = Ortam.ac(ServisGecmisiKullanilanMalzemeListesi.class,
                Ortam.sonraki(detay));
        String satir = satirlar(malzemeler.findViewById(R.id.listview));
        // Prices show a comma decimal separator, as in "354,00".
        assertTrue(satir, satir.contains("ST001") && satir.contains("Filtre Kartuşu") && satir.contains("354,00"));
    }

    @Test
    public void servisKaydiOlmayanFirmaAramasiKayitYokDer() {
        Ortam.girisYapilmis(erp, "servisgecmisi");
        ServisKaydiOlanFirmalar arama = Ortam.ac(ServisKaydiOlanFirmalar.class, servisMenusunden(R.string.servisgecmisi));
        yaz(arama, R.id.txtfirma, "Marmara");
        arama.findViewById(R.id.btnara).performClick();
        Ortam.bekle(arama::isFinishing);
        ServisKaydiOlanFirmalarBulunanFirmalar firmalar = Ortam.ac(ServisKaydiOlanFirmalarBulunanFirmalar.class,
                Ortam.sonraki(arama));
        gosterir(firmalar, firmalar.getString(R.string.kayitbulunamadi));
        // The adapter is read without waiting, so it must already be set, with zero rows, when the
        // message shows.
        assertEquals(0, ((ListView) firmalar.findViewById(R.id.musterilistesi)).getAdapter().getCount());
    }

    // ------------------------------------------------------------ all services

    private static int durum(View satir) {
        // The row's R.id.durum view carries the status colour as its background.
        Drawable d = satir.findViewById(R.id.durum).getBackground();
        // No background gives 0, so a missing colour fails the comparison with an R.drawable id
        // instead of throwing.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void tumServislerDurumRenkleriyleListelenirVeDetayiAcilir() {
        Ortam.girisYapilmis(erp, "tumservisler");
        TumServislerListesi tum = Ortam.ac(TumServislerListesi.class, servisMenusunden(R.string.tumservisler));
        ListView liste = tum.findViewById(R.id.musterilistesi);
        String satir = satirlar(liste);
        assertTrue(satir, satir.indexOf("Basınç düşüyor") < satir.indexOf("Pompa ses yapıyor")
                && satir.indexOf("Kombi su akıtıyor") < satir.indexOf("Yıllık bakım"));
        assertTrue(satir, satir.contains(tum.getString(R.string.servisnedeni) + " :Yıllık bakım\n"
                + tum.getString(R.string.servissonucu) + " :Filtre değiştirildi"));
        // Each status colour is checked on the row view that tikla returns.
        assertEquals(R.drawable.rec_yesil, durum(tikla(liste, "Pompa ses yapıyor")));
        assertEquals(R.drawable.rec_turuncu, durum(tikla(liste, "Basınç düşüyor")));
        assertEquals(R.drawable.rec_kirmizi, durum(tikla(liste, "Yıllık bakım")));
        // The tapped rows start the detail screen, which receives afis and kodu as extras.
        Intent detay = Ortam.sonraki(tum);
        assertEquals(ServisDetayi.class.getName(), detay.getComponent().getClassName());
        assertEquals("S0E1 M001", detay.getStringExtra("afis") + " " + detay.getStringExtra("kodu"));
    }

    /** All services, with 30 more services than the seed, once its first page has arrived. */
    private TumServislerListesi tumServisler() throws SQLException {
        // SYSTEM_RANGE(1, 30) yields X from 1 to 30: X = 1 gives afis S0E11, date 2024-01-02 and
        // fault "Arıza 1"; X = 30 gives S0E40, 2024-01-31 and "Arıza 30".
        calistir("INSERT INTO servisler (afis, tekn, kodu, tarih, bariz) SELECT CONCAT('S0E', X + 10), 'P002', 'M002',"
                + " DATEADD(DAY, X, DATE '2024-01-01'), CONCAT('Arıza ', X) FROM SYSTEM_RANGE(1, 30)");
        Ortam.girisYapilmis(erp, "tumservisler");
        TumServislerListesi tum = Ortam.ac(TumServislerListesi.class, servisMenusunden(R.string.tumservisler));
        // Returns only after the first page is in the adapter.
        Ortam.bekle(() -> ((ListView) tum.findViewById(R.id.musterilistesi)).getAdapter() != null);
        return tum;
    }

    @Test
    public void tumServislerSonaKaydirilincaSonrakiSayfayiGetirir() throws SQLException {
        TumServislerListesi tum = tumServisler();
        ListView liste = tum.findViewById(R.id.musterilistesi);
        // The first page holds 25 rows, fewer than the seed plus the 30 inserted rows.
        assertEquals(25, liste.getAdapter().getCount());
        // Scrolling to the last row asks for the next page.
        Ortam.sonaKaydir(liste);
        int hepsi = Integer.parseInt(sorgu("SELECT COUNT(*) FROM servisler"));
        // The test waits until every row in the table is listed, whatever the seed count.
        Ortam.bekle(() -> liste.getAdapter().getCount() == hepsi);
        // The trailing newline keeps "Arıza 1" from matching "Arıza 10" to "Arıza 19".
        assertTrue(satirlar(liste).contains("Arıza 1\n"));
    }

    // ------------------------------------------------------------ team services

    @Test
    public void ekipServisiBaskaEkibeYonlendirilir() throws SQLException {
        Ortam.girisYapilmis(erp, "ekiptakip");
        BulunanEkipler ekipler = Ortam.ac(BulunanEkipler.class, servisMenusunden(R.string.ekiptakip));
        ListView ekipListesi = ekipler.findViewById(R.id.ekiplistesi);
        String ekip = satirlar(ekipListesi);
        // A team row shows its name, its technicians joined by " / " and then the number 2.
        assertTrue(ekip, ekip.contains("İzmir Servis\nP001 / P002\n2\n"));
        tikla(ekipListesi, "İzmir Servis");
        EkipServisleriListesi servisler = Ortam.ac(EkipServisleriListesi.class, Ortam.sonraki(ekipler));
        ListView servisListesi = servisler.findViewById(R.id.musterilistesi);
        String liste = satirlar(servisListesi);
        // Only the İzmir team's slips are listed; the Başınç slip belongs elsewhere.
        assertTrue(liste, liste.contains("Kombi su akıtıyor") && liste.contains("Pompa ses yapıyor")
                && !liste.contains("Basınç düşüyor"));
        assertEquals(R.drawable.rec_kirmizi, durum(tikla(servisListesi, "Kombi su akıtıyor")));
        assertEquals(R.drawable.rec_yesil, durum(tikla(servisListesi, "Pompa ses yapıyor")));

        // The intent comes from the taps above; the wait on the fault text confirms the detail
        // shows the Pompa slip.
        EkipServisleriDetayi detay = Ortam.ac(EkipServisleriDetayi.class, Ortam.sonraki(servisler));
        Ortam.bekle(() -> metin(detay, R.id.edittext_basarizanedeni).equals("Pompa ses yapıyor"));
        assertEquals("Başkent Isı Ltd. SN2001 Termo 14:40", metin(detay, R.id.edittext_basfirma) + " "
                + metin(detay, R.id.edittext_bassistemno) + " " + metin(detay, R.id.edittext_basmarka) + " "
                + metin(detay, R.id.edittext_basservisbaslangicsaati));
        shadowOf(detay).clickMenuItem(R.id.ekipisyonlendir);
        EkipIsYonlendirBulunanEkipler hedef = Ortam.ac(EkipIsYonlendirBulunanEkipler.class, Ortam.sonraki(detay));
        tikla(hedef.findViewById(R.id.ekiplistesi), "Ankara Servis");
        // Forwarding starts another screen once it has finished, so the test waits for that before
        // checking the message.
        Ortam.bekle(() -> Ortam.sonraki(hedef) != null);
        gosterir(hedef, hedef.getString(R.string.isyonlendirildi));
        // Slip S0E2 must now carry team EK2 and technician P003.
        assertEquals("EK2 P003", sorgu("SELECT CONCAT_WS(' ', ekipno, tekn, tekn2) FROM servisler WHERE afis = 'S0E2'"));
    }

    @Test
    public void tumServislerSayfasiGelmezseSatirlarKalirSonraTekrarIstenir() throws SQLException {
        TumServislerListesi tum = tumServisler();
        ListView liste = tum.findViewById(R.id.musterilistesi);
        String ilkSayfa = satirlar(liste);
        // Renaming the table makes the next page request fail while the first page is already
        // shown.
        calistir("ALTER TABLE servisler RENAME TO servisler_yedek");
        Ortam.sonaKaydir(liste);
        gosterir(tum, tum.getString(R.string.birhataolustu));
        // A failed page leaves the rows already shown unchanged.
        assertEquals(ilkSayfa, satirlar(liste));

        // With the table back, scrolling to the end again requests the page that failed, and the
        // list then grows to the full count.
        calistir("ALTER TABLE servisler_yedek RENAME TO servisler");
        Ortam.sonaKaydir(liste);
        int hepsi = Integer.parseInt(sorgu("SELECT COUNT(*) FROM servisler"));
        Ortam.bekle(() -> liste.getAdapter().getCount() == hepsi);
    }
}
