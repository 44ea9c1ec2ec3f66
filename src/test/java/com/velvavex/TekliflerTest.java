/*
 * Drives the quotes screens end to end under Robolectric against an ErpServer started fresh for
 * each test, checking both what the screens show and what the service's database holds afterwards.
 * Each test logs in with the rights it needs, opens screens by following the intent the previous
 * screen started, and hands results back with receiveResult where one screen returns to another.
 * Helpers build the shared paths: reaching the new-quote screen through the firm search, opening
 * open quote T0001 once its data has loaded, and adding a line through a stock picker. Direct SQL
 * through yurut sets up database state, or breaks it, before a screen saves; sorgu reads the
 * stored rows back.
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
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;

import erp.ErpServer;

/**
 * Quotes: the quotes menu and its count, a new quote with lines, my open quotes changed
 * and saved, quote history, all quotes and the print preview, against the company-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TekliflerTest {

    /**
     * Started in baslat and stopped in durdur, so no test sees rows written by another.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
        // Spoken feedback on: snackbars come and go without animation, so that one can follow
        // another under the test's paused looper.
        AccessibilityServiceInfo konusan = new AccessibilityServiceInfo();
        konusan.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(konusan));
    }

    @After
    public void durdur() {
        // Without this the server would outlive the test and the next baslat would start another
        // beside it.
        erp.stop();
    }



    /** The intent the quotes menu starts for its row titled so. */
    private static Intent menuden(int baslik) {
        // Opened anew on each call, so the intent returned is the one this click produced and not
        // one left over from an earlier screen.
        VerilenTekliflerMenu menu = Ortam.ac(VerilenTekliflerMenu.class);
        tikla(menu.findViewById(R.id.listview), menu.getString(baslik));
        return Ortam.sonraki(menu);
    }

    /** Opens the line form from the screen's menu, picks the stock, types the quantity and adds the line. */
    private static Activity kalemEkle(Activity ekran, Class<? extends Activity> form, String stok, String miktar) {
        // The same menu item adds a line on both the new-quote and open-quote screens, so the form
        // class is passed in to open the right one.
        shadowOf(ekran).clickMenuItem(R.id.tekharstokekle);
        Intent istek = Ortam.sonraki(ekran);
        Activity kalem = Ortam.ac(form, istek);
        assertTrue(kalem.findViewById(R.id.kmstokkod).performLongClick());
        Intent secim = Ortam.sonraki(kalem);
        ServisBulunanStoklar stoklar = Ortam.ac(ServisBulunanStoklar.class, secim);
        tikla(stoklar.findViewById(R.id.listview), stok);
        // Hands the picked stock back to the line form as the activity result, the way Android
        // would when the picker finishes.
        shadowOf(kalem).receiveResult(secim, shadowOf(stoklar).getResultCode(), shadowOf(stoklar).getResultIntent());
        yaz(kalem, R.id.kmstokmiktar, miktar);
        kalem.findViewById(R.id.kmbutton_stokekle).performClick();
        // Only a form that passed its checks finishes; otherwise the main screen gets no result
        // and the open form is returned, so callers can read its field errors.
        if (kalem.isFinishing()) {
            shadowOf(ekran).receiveResult(istek, shadowOf(kalem).getResultCode(), shadowOf(kalem).getResultIntent());
        }
        return kalem;
    }


    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    /**
     * Runs one statement on a connection that try-with-resources closes even when the statement
     * throws.
     */
    private void yurut(String sql) throws SQLException {
        try (Connection c = erp.db()) {
            c.createStatement().execute(sql);
        }
    }

    /** The quotes menu's firm search for a new quote → the firm → the new quote's screen. */
    private YeniTeklifEkle yeniTeklif() {
        Ortam.girisYapilmis(erp, "yeniteklif");
        YeniTeklifEkleFirmaAra ara = Ortam.ac(YeniTeklifEkleFirmaAra.class, menuden(R.string.teklifolustur));
        yaz(ara, R.id.txtfirma, "Ege");
        ara.findViewById(R.id.btnara).performClick();
        // The search screen finishes once results are in, and only then has it started the firm
        // list.
        Ortam.bekle(ara::isFinishing);
        YeniTeklifEkleBulunanTumFirmalar firmalar = Ortam.ac(YeniTeklifEkleBulunanTumFirmalar.class, Ortam.sonraki(ara));
        tikla(firmalar.findViewById(R.id.musterilistesi), "Ege Makina A.Ş.");
        YeniTeklifEkle teklif = Ortam.ac(YeniTeklifEkle.class, Ortam.sonraki(firmalar));
        // Confirms the firm code, firm name and preparer were filled in before any test goes on to
        // use the quote.
        assertEquals("M001 Ege Makina A.Ş. P001", metin(teklif, R.id.edittext_teklifkodu) + " "
                + metin(teklif, R.id.edittext_tekliffirma) + " " + metin(teklif, R.id.edittext_teklifhazirlayan));
        return teklif;
    }

    /** My open quotes → T0001, once its header and lines have arrived. */
    private Aciktekliflerimdetayi acikTeklif() {
        Ortam.girisYapilmis(erp);
        Aciktekliflerimlistesi liste = Ortam.ac(Aciktekliflerimlistesi.class, menuden(R.string.aciktekliflerim));
        tikla(liste.findViewById(R.id.musterilistesi), "Ege Makina A.Ş.");
        Aciktekliflerimdetayi detay = Ortam.ac(Aciktekliflerimdetayi.class, Ortam.sonraki(liste));
        ListView kalemler = detay.findViewById(R.id.listview);
        // Header and lines arrive separately, so the wait holds until both the list adapter and
        // the firm field are set.
        Ortam.bekle(() -> kalemler.getAdapter() != null && metin(detay, R.id.edittext_tekliffirma).length() > 0);
        return detay;
    }

    // ------------------------------------------------------------ the quotes menu

    @Test
    public void cekmecedenAcilanMenuAcikTeklifSayisiniGosterir() {
        // Only these two rights are passed to login, so the menu should show all quotes but not
        // the row for creating one.
        Ortam.girisYapilmis(erp, "verilenteklifler", "tumteklifler");
        Menu menu = Ortam.ac(Menu.class);
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.teklifler));
        VerilenTekliflerMenu teklifler = Ortam.ac(VerilenTekliflerMenu.class, Ortam.sonraki(menu));
        ListView liste = teklifler.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder satirlar = new StringBuilder();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // Each row is rendered as a view and its texts collected, so the check covers what a
            // user would see rather than the adapter's data.
            satirlar.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste)));
        }
        String ekran = satirlar.toString();
        // The open-quotes label must be followed by its count of 1, the single open quote T0001.
        assertTrue(ekran, ekran.contains(teklifler.getString(R.string.aciktekliflerim) + "\n1\n"));
        assertTrue(ekran, ekran.contains(teklifler.getString(R.string.tumteklifler)));
        assertFalse(ekran, ekran.contains(teklifler.getString(R.string.teklifolustur)));
        tikla(liste, teklifler.getString(R.string.tumteklifler));
        assertEquals(TumTekliflerListesi.class.getName(), Ortam.sonraki(teklifler).getComponent().getClassName());
    }

    // ------------------------------------------------------------ a new quote

    @Test
    public void yeniTeklifKalemleriVeKdvToplamlariylaKaydedilir() throws SQLException {
        // Moves ST002 into the 8 % VAT slot, so the two lines fill different VAT totals.
        yurut("UPDATE stoklar SET kdv = 8 WHERE stokkod = 'ST002'");
        YeniTeklifEkle teklif = yeniTeklif();
        assertTrue(teklif.findViewById(R.id.edittext_teklifevrakno).performLongClick());
        // A long click fetches the next document number from the service, which arrives
        // asynchronously.
        Ortam.bekle(() -> metin(teklif, R.id.edittext_teklifevrakno).equals("TKL000003"));

        kalemEkle(teklif, YeniTeklifEkleStokEkle.class, "ST001", "2");
        kalemEkle(teklif, YeniTeklifEkleStokEkle.class, "ST002", "1");
        ListView kalemler = teklif.findViewById(R.id.listview);
        assertEquals(2, kalemler.getAdapter().getCount());
        // ST001 at 18 % gives 54.0 of VAT, so its base is 300; ST002 at 8 % gives 283.2, so its
        // base is 3540. The subtotal is 300 + 3540 = 3840.0 and the grand total is 3840 + 54 +
        // 283.2 = 4177.20.
        assertEquals("3840.0 18 54.0 8 283.2 4177.20", metin(teklif, R.id.edittext_tekliftoptutar) + " "
                + metin(teklif, R.id.edittext_tekliffkdv) + " " + metin(teklif, R.id.edittext_teklifkdvtop1) + " "
                + metin(teklif, R.id.edittext_teklifkkdv) + " " + metin(teklif, R.id.edittext_teklifkdvtop2) + " "
                + metin(teklif, R.id.edittext_teklifgentop));

        // The first line goes from 2 to 3 filter cartridges; its VAT stays in the 18 % slot.
        tikla(kalemler, "ST001");
        Intent istek = Ortam.sonraki(teklif);
        YeniTeklifEkleStokGuncelle guncelle = Ortam.ac(YeniTeklifEkleStokGuncelle.class, istek);
        assertEquals("2", metin(guncelle, R.id.kmstokmiktar));
        yaz(guncelle, R.id.kmstokmiktar, "3");
        // Currency text that matches no label keeps the line's own currency.
        yaz(guncelle, R.id.kmstokdovkod, "");
        guncelle.findViewById(R.id.kmbutton_stokekle).performClick();
        shadowOf(teklif).receiveResult(istek, shadowOf(guncelle).getResultCode(), shadowOf(guncelle).getResultIntent());
        // Three units make ST001's base 450, so the subtotal is 450 + 3540 = 3990.0, the 18 % VAT
        // is 450 × 0.18 = 81.0, the 8 % VAT is unchanged and the grand total is 3990 + 81 + 283.2
        // = 4354.20.
        assertEquals("3990.0 81.0 283.2 4354.20", metin(teklif, R.id.edittext_tekliftoptutar) + " "
                + metin(teklif, R.id.edittext_teklifkdvtop1) + " " + metin(teklif, R.id.edittext_teklifkdvtop2) + " "
                + metin(teklif, R.id.edittext_teklifgentop));

        // Accepted and delivered.
        teklif.findViewById(R.id.switch_tekkabul).performClick();
        teklif.findViewById(R.id.switch_teslimedildi).performClick();
        shadowOf(teklif).clickMenuItem(R.id.teklifkaydet);
        gosterir(teklif, teklif.getString(R.string.teklifkaydedildi));
        // Checks the saved header, including the flags and totals, under the quote number T0002
        // that this save produced.
        assertEquals("M001 P001 TKL000003 H E E 3990.00 18 81.00 8 283.20 4354.20", sorgu("SELECT CONCAT_WS(' ', kodu,"
                + " hazirlayan, evrakno, takipte, tekkabul, teslimedildi, toptutar, fkdv, kdvtop1, kkdv, kdvtop2, gentop)"
                + " FROM teklifler WHERE fisno = 'T0002'"));
        shadowOf(teklif).clickMenuItem(R.id.teklifyazdir);
        yazdirir(teklif, "M001 T0002 TKL000003");
        // The stored lines hold the updated quantity of 3 and the net amounts 450.00 and 3540.00
        // traced above.
        assertEquals("ST001 3.000 L 450.00; ST002 1.000 E 3540.00", sorgu("SELECT LISTAGG(CONCAT_WS(' ', stokkod, miktar,"
                + " dovkod, nettutar), '; ') WITHIN GROUP (ORDER BY refno) FROM teklif_kalemleri WHERE fisno = 'T0002'"));

        // Saving again, no longer delivered, updates the same quote and sends its lines once more.
        teklif.findViewById(R.id.switch_teslimedildi).performClick();
        shadowOf(teklif).clickMenuItem(R.id.teklifkaydet);
        // Polls the database until the second save has landed; a count of 2 shows the lines were
        // replaced, not added again.
        Ortam.bekle(() -> {
            try {
                return "2 H".equals(sorgu("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM teklif_kalemleri k"
                        + " WHERE k.fisno = t.fisno), teslimedildi) FROM teklifler t WHERE fisno = 'T0002'"));
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        // Two quotes were there before the test, so 3 means the second save updated T0002 instead
        // of inserting a new quote.
        assertEquals("3", sorgu("SELECT COUNT(*) FROM teklifler"));
    }

    @Test
    public void eksikKalemVeReddedilenKayitUyarirDuzelinceYeniTeklifOlur() throws SQLException {
        YeniTeklifEkle teklif = yeniTeklif();
        // Saving with no lines is refused before anything is sent.
        shadowOf(teklif).clickMenuItem(R.id.teklifkaydet);
        gosterir(teklif, teklif.getString(R.string.teklifkalemigirilmemis));

        // The line form wants a stock and a quantity.
        shadowOf(teklif).clickMenuItem(R.id.tekharstokekle);
        YeniTeklifEkleStokEkle form = Ortam.ac(YeniTeklifEkleStokEkle.class, Ortam.sonraki(teklif));
        // Pressing add with nothing entered leaves the form open with the stock code marked as
        // required.
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.kmstokkod)).getError().toString());
        // A picked stock with an empty quantity still fails, this time on the quantity field.
        Activity kalem = kalemEkle(teklif, YeniTeklifEkleStokEkle.class, "ST001", "");
        assertFalse(kalem.isFinishing());
        assertEquals(form.getString(R.string.error_field_required), ((EditText) kalem.findViewById(R.id.kmstokmiktar)).getError().toString());
        kalemEkle(teklif, YeniTeklifEkleStokEkle.class, "ST001", "1");
        kalemEkle(teklif, YeniTeklifEkleStokEkle.class, "ST002", "1");

        // The firm card went away meanwhile: the service refuses the quote.
        yurut("UPDATE firmalar SET kodu = 'M0G9' WHERE kodu = 'M001'");
        shadowOf(teklif).clickMenuItem(R.id.teklifkaydet);
        gosterir(teklif, teklif.getString(R.string.teklifkaydedilemedi));
        // Still 2 quotes, so the refused save stored no header.
        assertEquals("2", sorgu("SELECT COUNT(*) FROM teklifler"));

        // Once it is back, saving again stores a new quote, not an update of quote "0".
        yurut("UPDATE firmalar SET kodu = 'M001' WHERE kodu = 'M0G9'");
        shadowOf(teklif).clickMenuItem(R.id.teklifkaydet);
        gosterir(teklif, teklif.getString(R.string.teklifkaydedildi));
        // Counts lines on any M001 quote other than T0001, which is only the one just created: 2
        // lines, none left over from the refused attempt.
        assertEquals("2", sorgu("SELECT COUNT(*) FROM teklif_kalemleri k JOIN teklifler t ON t.fisno = k.fisno"
                + " WHERE t.kodu = 'M001' AND t.fisno <> 'T0001'"));

        // Saved again while the service refuses the first line: the last line goes in, but the
        // quote is not reported as saved.
        yurut("ALTER TABLE teklif_kalemleri ADD CONSTRAINT ilk_kalem CHECK (stokkod <> 'ST001') NOCHECK");
        shadowOf(teklif).clickMenuItem(R.id.teklifkaydet);
        gosterir(teklif, teklif.getString(R.string.teklifkaydedilemedi));
    }

    // ------------------------------------------------------------ my open quotes

    @Test
    public void acikTeklifDegistirilipKaydedilir() throws SQLException {
        Aciktekliflerimdetayi detay = acikTeklif();
        // The header fields loaded for T0001, with a grand total of 354.00 from its single line.
        assertEquals("02/05/2024 TKL000001 Ali Yılmaz Yedek Parça 354.00", metin(detay, R.id.edittext_tekliftarih) + " "
                + metin(detay, R.id.edittext_teklifevrakno) + " " + metin(detay, R.id.edittext_teklifgorusulen) + " "
                + metin(detay, R.id.edittext_teklifteklifkonu) + " " + metin(detay, R.id.edittext_teklifgentop));
        assertTrue(((CheckBox) detay.findViewById(R.id.switch_takipte)).isChecked());
        assertEquals(1, ((ListView) detay.findViewById(R.id.listview)).getAdapter().getCount());

        // Accepted by Zeynep Demir and delivered, with a pump motor added.
        detay.findViewById(R.id.switch_tekkabul).performClick();
        detay.findViewById(R.id.switch_teslimedildi).performClick();
        // Marking the quote delivered clears the follow-up flag on the screen.
        assertFalse(((CheckBox) detay.findViewById(R.id.switch_takipte)).isChecked());
        yaz(detay, R.id.edittext_teklifkabuleden, "Zeynep Demir");
        kalemEkle(detay, AcikTekliflerimStokEkle.class, "ST002", "1");
        // ST002 keeps 18 % VAT in this test. The original line is 300 base + 54 VAT = 354; the
        // added line is 3540 + 637.2. That gives a subtotal of 300 + 3540 = 3840.0 and a grand
        // total of 354 + 3540 + 637.2 = 4531.20.
        assertEquals("3840.0 4531.20", metin(detay, R.id.edittext_tekliftoptutar) + " "
                + metin(detay, R.id.edittext_teklifgentop));
        shadowOf(detay).clickMenuItem(R.id.teklifkaydet);
        gosterir(detay, detay.getString(R.string.teklifkaydedildi));

        assertEquals("2024-05-02 H E E Zeynep Demir 4531.20", sorgu("SELECT CONCAT_WS(' ', tarih, takipte, tekkabul,"
                + " teslimedildi, kabuleden, gentop) FROM teklifler WHERE fisno = 'T0001'"));
        // The original line is kept and the new one follows it, each with its currency code.
        assertEquals("ST001 L; ST002 E", sorgu("SELECT LISTAGG(CONCAT_WS(' ', stokkod, dovkod), '; ')"
                + " WITHIN GROUP (ORDER BY refno) FROM teklif_kalemleri WHERE fisno = 'T0001'"));
    }

    @Test
    public void reddedilenGuncellemeUyarir() throws SQLException {
        Aciktekliflerimdetayi detay = acikTeklif();
        // Renumbering the stored quote leaves the screen updating a quote the service can no
        // longer find.
        yurut("UPDATE teklifler SET fisno = 'T0G8' WHERE fisno = 'T0001'");
        shadowOf(detay).clickMenuItem(R.id.teklifkaydet);
        gosterir(detay, detay.getString(R.string.teklifguncellenemedi));
        // The refused update must not touch T0001's lines, which still number one.
        assertEquals("1", sorgu("SELECT COUNT(*) FROM teklif_kalemleri WHERE fisno = 'T0001'"));

        // Once the quote is back, saving again updates it under its own number.
        yurut("UPDATE teklifler SET fisno = 'T0001' WHERE fisno = 'T0G8'");
        shadowOf(detay).clickMenuItem(R.id.teklifkaydet);
        gosterir(detay, detay.getString(R.string.teklifkaydedildi));
        // The successful save replaces the lines rather than adding to them, so the count stays 1.
        assertEquals("1", sorgu("SELECT COUNT(*) FROM teklif_kalemleri WHERE fisno = 'T0001'"));
    }

    // ------------------------------------------------------------ quote history

    @Test
    public void teklifGecmisiFirmaninTeklifiniGosterirGeriListeyeDoner() {
        Ortam.girisYapilmis(erp, "teklifgecmisi");
        TeklifKaydiOlanFirmalar ara = Ortam.ac(TeklifKaydiOlanFirmalar.class, menuden(R.string.teklifgecmisi));
        // Searching with an empty field lists every firm that has quotes, and the check below
        // expects two.
        ara.findViewById(R.id.btnara).performClick();
        Ortam.bekle(ara::isFinishing);
        TeklifKaydiOlanFirmalarBulunanFirmalar firmalar = Ortam.ac(TeklifKaydiOlanFirmalarBulunanFirmalar.class,
                Ortam.sonraki(ara));
        ListView firmaListesi = firmalar.findViewById(R.id.musterilistesi);
        Ortam.bekle(() -> firmaListesi.getAdapter() != null);
        assertEquals(2, firmaListesi.getAdapter().getCount());
        tikla(firmaListesi, "Başkent Isı Ltd.");
        TeklifKaydiOlanFirmalarTeklifListesi liste = Ortam.ac(TeklifKaydiOlanFirmalarTeklifListesi.class,
                Ortam.sonraki(firmalar));
        tikla(liste.findViewById(R.id.musterilistesi), "Pompa Değişimi");
        TeklifKaydiOlanFirmalarTeklifDetayi detay = Ortam.ac(TeklifKaydiOlanFirmalarTeklifDetayi.class, Ortam.sonraki(liste));
        ListView kalemler = detay.findViewById(R.id.listview);
        // Waits until both the lines and the grand total have arrived.
        Ortam.bekle(() -> kalemler.getAdapter() != null && metin(detay, R.id.edittext_teklifgentop).length() > 0);
        assertEquals("10/04/2024 20/04/2024 Can Öztürk 4177.20", metin(detay, R.id.edittext_tekliftarih) + " "
                + metin(detay, R.id.edittext_teklifkabultar) + " " + metin(detay, R.id.edittext_teklifkabuleden) + " "
                + metin(detay, R.id.edittext_teklifgentop));
        assertTrue(((CheckBox) detay.findViewById(R.id.switch_tekkabul)).isChecked());
        assertTrue(Ortam.metinler(kalemler.getAdapter().getView(0, null, kalemler)).contains("ST002 - Pompa Motoru"));
        shadowOf(detay).clickMenuItem(R.id.teklifyazdir);
        yazdirir(detay, "M002 T0G2 TKL000002");

        // Going back starts the quote list again and passes the firm code, so the list reopens for
        // the same firm.
        detay.onBackPressed();
        Intent geri = Ortam.sonraki(detay);
        assertEquals(TeklifKaydiOlanFirmalarTeklifListesi.class.getName(), geri.getComponent().getClassName());
        assertEquals("M002", geri.getStringExtra("kodu2"));
    }

    // ------------------------------------------------------------ all quotes

    @Test
    public void tumTeklifListesiHerTeklifiDurumuylaSayfaSayfaGosterir() throws SQLException {
        Ortam.girisYapilmis(erp, "tumteklifler");
        // Adds 55 older quotes numbered T1001 to T1055, so with the 2 already stored there are 57,
        // more than one page.
        yurut("INSERT INTO teklifler (fisno, hazirlayan, kodu, tarih, teklifkonu) SELECT CONCAT('T1', LPAD(CAST(x AS"
                + " VARCHAR), 3, '0')), 'P002', 'M002', DATE '2023-01-01', 'Eski' FROM SYSTEM_RANGE(1, 55)");
        TumTekliflerListesi liste = Ortam.ac(TumTekliflerListesi.class, menuden(R.string.tumteklifler));
        ListView satirlar = liste.findViewById(R.id.musterilistesi);
        Ortam.bekle(() -> satirlar.getAdapter() != null);
        // The first page holds 50 rows; scrolling to the end loads the remaining 7.
        assertEquals(50, satirlar.getAdapter().getCount());
        sonaKaydir(satirlar);
        Ortam.bekle(() -> satirlar.getAdapter().getCount() == 57);
        // The first two rows get their icon from their status: T0001 is in follow-up and T0G2 is
        // accepted.
        int[] resimler = {R.drawable.takipte, R.drawable.tekkabul};
        for (int i = 0; i < resimler.length; i++) {
            FirmaServisleriDetayAlanlari satir = (FirmaServisleriDetayAlanlari) satirlar.getAdapter().getItem(i);
            assertEquals(new String[] {"T0001", "T0G2"}[i], satir.getAfis());
            assertEquals(resimler[i], shadowOf(satir.getResim()).getCreatedFromResId());
        }
        tikla(satirlar, "Başkent Isı Ltd.");
        Intent detay = Ortam.sonraki(liste);
        assertEquals(TeklifKaydiOlanFirmalarTeklifDetayi.class.getName(), detay.getComponent().getClassName());
        // The detail screen is told which quote to open and which list opened it.
        assertEquals("T0G2 com.velvavex.TumTekliflerListesi", detay.getStringExtra("fisno") + " "
                + detay.getStringExtra("activity"));
    }

    // ------------------------------------------------------------ the print preview

    /** The screen opened the print preview for the firm, quote and document numbers given. */
    private static void yazdirir(Activity ekran, String kodFisEvrak) {
        Intent yazdir = Ortam.sonraki(ekran);
        assertEquals(TeklifYazdir.class.getName(), yazdir.getComponent().getClassName());
        assertEquals(kodFisEvrak, yazdir.getStringExtra("kodu") + " " + yazdir.getStringExtra("fisno") + " "
                + yazdir.getStringExtra("evrakno"));
    }

    /** Whether the screen's options menu, as Android builds it, shows the print item. */
    private static boolean yazdirGorunur(Activity ekran) {
        // A PopupMenu is used only to get an empty Menu that the screen's own onCreateOptionsMenu
        // can fill.
        android.view.Menu menu = new PopupMenu(ekran, ekran.findViewById(R.id.listview)).getMenu();
        ekran.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.teklifyazdir).isVisible();
    }

    @Test
    public void acikTeklifYazdirOnizlemeyiAcarYolYoksaGizlenir() {
        // With the preference holding this value instead of the service URL, the print item should
        // stay hidden.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("teklifyolu", "anyType{}").commit();
        Aciktekliflerimdetayi yolsuz = acikTeklif();
        assertFalse(yazdirGorunur(yolsuz));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("teklifyolu", erp.url()).commit();
        Aciktekliflerimdetayi detay = acikTeklif();
        assertTrue(yazdirGorunur(detay));
        shadowOf(detay).clickMenuItem(R.id.teklifyazdir);
        // Peeked first so the intent is kept for opening the preview after yazdirir has taken it
        // from the queue.
        Intent yazdir = shadowOf(detay).peekNextStartedActivity();
        yazdirir(detay, "M001 T0001 TKL000001");
        TeklifYazdir ekran = Ortam.ac(TeklifYazdir.class, yazdir);
        // The preview loads a page under the service URL built from the quote number, a firm code
        // and a fixed parameter.
        assertEquals(erp.url() + "Teklif.aspx?Fisno=T0001&Kodu=FIRMA1&D=O",
                shadowOf((android.webkit.WebView) ekran.findViewById(R.id.fisonizle)).getLastLoadedUrl());
    }

    @Test
    public void acikTeklifKalemiSecimsizYazilincaKaydetmezUyarir() {
        Aciktekliflerimdetayi detay = acikTeklif();
        shadowOf(detay).clickMenuItem(R.id.tekharstokekle);
        AcikTekliflerimStokEkle form = Ortam.ac(AcikTekliflerimStokEkle.class, Ortam.sonraki(detay));
        yaz(form, R.id.kmstokkod, "ST002");
        yaz(form, R.id.kmstokmiktar, "2");
        yaz(form, R.id.kmstokfiyat, "10");
        // The amount follows as quantity × price, 2 × 10 = 20.00.
        assertEquals("20.00", metin(form, R.id.kmstoktutar));
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        // A stock code typed by hand instead of picked from the list is treated as missing, so the
        // form stays open.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.kmstokkod)).getError().toString());
    }

    @Test
    public void acikTeklifSonrakiKalemSayfasiKalemleriYinelemezEklenenKalemKalir() throws SQLException {
        // Fifty extra ST001 lines give T0001 51 lines, one more than a page.
        yurut("INSERT INTO teklif_kalemleri (fisno, tarih, stokkod, miktar, birim, fiyat, dovkod, tutar, tutartl, kdv,"
                + " nettutar) SELECT 'T0001', DATE '2024-05-02', 'ST001', 1, 'ADET', 1, 'L', 1, 1, 18, 1 FROM SYSTEM_RANGE(1, 50)");
        Aciktekliflerimdetayi detay = acikTeklif();
        ListView kalemler = detay.findViewById(R.id.listview);
        assertEquals(50, kalemler.getAdapter().getCount());
        // The added line is appended after the 50 shown before the next page has loaded.
        kalemEkle(detay, AcikTekliflerimStokEkle.class, "ST002", "1");

        Ortam.sonaKaydir(kalemler);
        // The progress dialog closing marks the end of the next page's load.
        Ortam.bekle(() -> !detay.pd2.isShowing());
        // 50 loaded + 1 added + 1 from the second page = 52; a repeated page would give more.
        assertEquals(52, kalemler.getAdapter().getCount());
        assertEquals("ST002", ((KullanilanMalzemeModel) kalemler.getAdapter().getItem(50)).getStokkod());
    }
}
