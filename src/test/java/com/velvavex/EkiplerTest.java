/*
 * Robolectric tests that drive the team, task, work log and material request screens as a user
 * would, then check the results in the ErpServer database. Each test starts its own server in
 * baslat, logs in with the permissions it needs, and stops the server in durdur. Local helpers
 * read list rows as text, tap rows by what they show, press dialog buttons and open drawer items.
 * calistir writes to the database directly, so tests can add teams, mark a task closed or rename a
 * table to force a failure mid-test. Started intents are taken with Ortam.sonraki and opened with
 * Ortam.ac.
 */
package com.velvavex;

import static com.velvavex.Ortam.uzunBas;
import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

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
 * Teams as the user meets them: service and activity teams and forwarding to them, my tasks,
 * the daily work log and material requests.
 */
@RunWith(RobolectricTestRunner.class)
public class EkiplerTest {

    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        erp.stop();
    }

    /**
     * Joins the text of every row, each followed by a "--" line, once the list has its adapter.
     */
    private static String satirlar(ListView liste) {
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            sb.append(Ortam.metinler(a.getView(i, null, liste))).append("--\n");
        }
        return sb.toString();
    }

    /**
     * Returns the index of the first row whose text contains yazi. When no row matches, it fails
     * with the whole list's text, so a failing test shows what was on screen.
     */
    private static int satir(ListView liste, String yazi) {
        Ortam.bekle(() -> liste.getAdapter() != null);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (Ortam.metinler(a.getView(i, null, liste)).contains(yazi)) {
                return i;
            }
        }
        throw new AssertionError("no row " + yazi + " in\n" + satirlar(liste));
    }

    /** Taps the first row showing the text; answers that row's view. */
    private static View tikla(ListView liste, String yazi) {
        // The returned view is the one passed to the click, so callers can inspect that row, for
        // example its status background.
        int i = satir(liste, yazi);
        View v = liste.getAdapter().getView(i, null, liste);
        liste.performItemClick(v, i, i);
        return v;
    }



    /** Presses the latest dialog's button and lets its handler run. */
    private static void dugme(int hangisi) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(hangisi).performClick();
        Ortam.bekle(() -> true);
    }

    /** Opens the drawer item of the dashboard, as the user does, and answers the intent it starts. */
    private static Intent cekmeceden(int oge) {
        Menu menu = Ortam.ac(Menu.class);
        android.view.Menu cekmece = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        assertTrue(cekmece.findItem(oge).isVisible());
        menu.onNavigationItemSelected(cekmece.findItem(oge));
        return Ortam.sonraki(menu);
    }

    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    private void calistir(String sql) throws SQLException {
        // The connection is closed by try-with-resources after the single statement.
        try (Connection c = erp.db()) {
            c.createStatement().execute(sql);
        }
    }

    // ------------------------------------------------------------ service teams

    @Test
    public void yeniServisFisiEkibeYonlendirilirVeEkipSayisiArtar() throws SQLException {
        // Searching firm code M002 and choosing its row opens a new service slip, which is saved
        // with a failure reason that the later queries use to find it.
        Ortam.girisYapilmis(erp, "yeniservis");
        Servis_menu servis = Ortam.ac(Servis_menu.class);
        tikla(servis.findViewById(R.id.listview), servis.getString(R.string.servisac));
        YeniServisFisiFirmaAra arama = Ortam.ac(YeniServisFisiFirmaAra.class, Ortam.sonraki(servis));
        yaz(arama, R.id.txtkodu, "M002");
        arama.findViewById(R.id.btnara).performClick();
        Ortam.bekle(arama::isFinishing);
        YeniServisFisiBulunanFirmalar firmalar = Ortam.ac(YeniServisFisiBulunanFirmalar.class, Ortam.sonraki(arama));
        tikla(firmalar.findViewById(R.id.musterilistesi), "Başkent Isı");
        YeniServisFisi fis = Ortam.ac(YeniServisFisi.class, Ortam.sonraki(firmalar));
        yaz(fis, R.id.edittext_basarizanedeni, "Radyatör ısınmıyor");
        shadowOf(fis).clickMenuItem(R.id.yeniserviskaydet);
        gosterir(fis, fis.getString(R.string.serviskaydedildi));
        // Team EK3 is added after the slip is saved but before the forwarding list opens, so it
        // appears in that list. It has a second technician only.
        calistir("INSERT INTO ekipler (ekipno, ekipbaslik, tekn2) VALUES ('EK3', 'Bursa Servis', 'P002')");
        shadowOf(fis).clickMenuItem(R.id.isisyonlendir);
        EkipIsYonlendirBulunanEkipler hedef = Ortam.ac(EkipIsYonlendirBulunanEkipler.class, Ortam.sonraki(fis));
        ListView ekipler = hedef.findViewById(R.id.ekiplistesi);
        assertTrue(satirlar(ekipler).contains("Ankara Servis\nP003\n1\n"));
        // A team with only a second technician hands him on as tekn2; the slip keeps its own tekn.
        tikla(ekipler, "Bursa Servis");
        Ortam.bekle(() -> shadowOf(hedef).peekNextStartedActivity() != null);
        assertEquals("EK3 P001 P002", sorgu("SELECT CONCAT_WS(' ', ekipno, tekn, tekn2) FROM servisler WHERE bariz = ?",
                "Radyatör ısınmıyor"));
        // Clearing the started intents makes the next wait depend on the start caused by the
        // second tap.
        shadowOf(hedef).clearNextStartedActivities();
        tikla(ekipler, "Ankara Servis");
        Ortam.bekle(() -> shadowOf(hedef).peekNextStartedActivity() != null);
        gosterir(hedef, hedef.getString(R.string.isyonlendirildi));
        // Forwarding to EK2 puts its technician P003 in tekn. P001 and P002 from the previous
        // forwarding no longer appear, since CONCAT_WS leaves out null columns.
        assertEquals("EK2 P003", sorgu("SELECT CONCAT_WS(' ', ekipno, tekn, tekn2) FROM servisler WHERE bariz = ?",
                "Radyatör ısınmıyor"));

        BulunanEkipler liste = Ortam.ac(BulunanEkipler.class, Ortam.sonraki(hedef));
        // Team EK2's count in the team list rises from 1 to 2 with this slip.
        assertTrue(satirlar(liste.findViewById(R.id.ekiplistesi)).contains("Ankara Servis\nP003\n2\n"));
    }

    // ------------------------------------------------------------ activity teams

    @Test
    public void ekipGorusmesiBaskaAktiviteEkibineYonlendirilir() throws SQLException {
        Ortam.girisYapilmis(erp, "aktstep");
        Gorusmeler_Menu gorusmeler = Ortam.ac(Gorusmeler_Menu.class);
        tikla(gorusmeler.findViewById(R.id.listview), gorusmeler.getString(R.string.aktivitetakip));
        BulunanAktEkipler ekipler = Ortam.ac(BulunanAktEkipler.class, Ortam.sonraki(gorusmeler));
        ListView ekipListesi = ekipler.findViewById(R.id.ekiplistesi);
        // The team row shows the team name, the member P001 and the count 2.
        assertTrue(satirlar(ekipListesi).contains("Ege Satış\nP001\n2\n"));
        tikla(ekipListesi, "Ege Satış");
        EkipAktiviteleriListesi aktiviteler = Ortam.ac(EkipAktiviteleriListesi.class, Ortam.sonraki(ekipler));
        ListView liste = aktiviteler.findViewById(R.id.musterilistesi);
        String satir = satirlar(liste);
        // Meetings are listed with "Bakım sözleşmesi" above "Kazan bakımı konuşuldu", and their
        // status views use the green and orange backgrounds.
        assertTrue(satir, satir.indexOf("Bakım sözleşmesi") < satir.indexOf("Kazan bakımı konuşuldu"));
        assertEquals(R.drawable.rec_yesil, shadowOf(tikla(liste, "Bakım sözleşmesi").findViewById(R.id.durum)
                .getBackground()).getCreatedFromResId());
        // The last tapped row, meeting G0001, is the one whose detail screen opens next.
        View g0001 = tikla(liste, "Kazan bakımı");
        assertEquals(R.drawable.rec_turuncu, shadowOf(g0001.findViewById(R.id.durum).getBackground()).getCreatedFromResId());

        EkipAktiviteleriDetayi detay = Ortam.ac(EkipAktiviteleriDetayi.class, Ortam.sonraki(aktiviteler));
        Ortam.bekle(() -> metin(detay, R.id.edittext_bagfirma).equals("Ege Makina A.Ş."));
        assertEquals("02/05/2024 10:00 11:30 Ali Yılmaz P001", metin(detay, R.id.edittext_bagtarih) + " "
                + metin(detay, R.id.edittext_bagbassaat) + " " + metin(detay, R.id.edittext_bagbitsaat) + " "
                + metin(detay, R.id.edittext_baggorusulen) + " " + metin(detay, R.id.edittext_baggorusen));
        shadowOf(detay).clickMenuItem(R.id.ekipisyonlendir);
        // AK3 is added after the forward item is clicked but before its list screen is created, so
        // the list loads it. It has only gorusen2 set.
        calistir("INSERT INTO akt_ekipler (ekipno, ekipbaslik, tekn2) VALUES ('AK3', 'Marmara Satış', 'P005')");
        EkipAktYonlendirBulunanEkipler hedef = Ortam.ac(EkipAktYonlendirBulunanEkipler.class, Ortam.sonraki(detay));
        shadowOf(hedef).clearNextStartedActivities();
        // A team with only a second member hands her on as gorusen2; the meeting keeps its gorusen.
        tikla(hedef.findViewById(R.id.ekiplistesi), "Marmara Satış");
        Ortam.bekle(() -> shadowOf(hedef).peekNextStartedActivity() != null);
        assertEquals("AK3 P001 P005", sorgu("SELECT CONCAT_WS(' ', ekipno, gorusen, gorusen2) FROM gorusmeler"
                + " WHERE gorusno = 'G0001'"));
        shadowOf(hedef).clearNextStartedActivities();
        // Renaming the table makes the forwarding update fail, so the error snackbar shows and
        // nothing is started. Renaming it back lets the same tap succeed.
        calistir("ALTER TABLE gorusmeler RENAME TO gorusmeler_yedek");
        tikla(hedef.findViewById(R.id.ekiplistesi), "İç Anadolu Satış");
        gosterir(hedef, hedef.getString(R.string.birhataolustu));
        assertNull(shadowOf(hedef).peekNextStartedActivity());
        calistir("ALTER TABLE gorusmeler_yedek RENAME TO gorusmeler");
        tikla(hedef.findViewById(R.id.ekiplistesi), "İç Anadolu Satış");
        Ortam.bekle(() -> shadowOf(hedef).peekNextStartedActivity() != null);
        gosterir(hedef, hedef.getString(R.string.isyonlendirildi));
        // AK2 replaces gorusen with P004, while gorusen2 keeps the P005 set by the AK3 forwarding.
        // After that, the screen returns to the activity team list.
        assertEquals("AK2 P004 P005", sorgu("SELECT CONCAT_WS(' ', ekipno, gorusen, gorusen2) FROM gorusmeler"
                + " WHERE gorusno = 'G0001'"));
        assertEquals(BulunanAktEkipler.class.getName(), Ortam.sonraki(hedef).getComponent().getClassName());
    }

    // ------------------------------------------------------------ my tasks

    /** Dashboard → my open tasks → the seeded task, opened. */
    private GorevDetayi goreviAc() {
        // Logs in with "gorevler", opens the open-tasks row of the dashboard and checks the seeded
        // task's user and text before opening it.
        Ortam.girisYapilmis(erp, "gorevler");
        Menu menu = Ortam.ac(Menu.class);
        tikla(menu.findViewById(R.id.anamenulist), menu.getString(R.string.acikgorevlerim));
        GorevListesi liste = Ortam.ac(GorevListesi.class, Ortam.sonraki(menu));
        ListView gorevler = liste.findViewById(R.id.mesajlistesi);
        String satir = satirlar(gorevler);
        assertTrue(satir, satir.contains("P001") && satir.contains("Ayşe Kaya") && satir.contains("Ege Makina cihaz sayımını yap"));
        tikla(gorevler, "Ege Makina cihaz sayımını yap");
        GorevDetayi detay = Ortam.ac(GorevDetayi.class, Ortam.sonraki(liste));
        assertEquals("Ayşe Kaya M001", metin(detay, R.id.edittext_gveren) + " " + metin(detay, R.id.edittext_gkodu));
        return detay;
    }

    @Test
    public void gorevSonucuKaydedilirSonraGorevKapatilir() throws SQLException {
        GorevDetayi detay = goreviAc();
        yaz(detay, R.id.edittext_sonuc, "Sayım yarın");
        shadowOf(detay).clickMenuItem(R.id.gorevkaydet);
        gosterir(detay, detay.getString(R.string.gorevguncellendi));
        // Saving writes the result but leaves kapali FALSE. Only the close item with a confirmed
        // dialog sets it TRUE.
        assertEquals("Sayım yarın FALSE", sorgu("SELECT CONCAT_WS(' ', sonuc, kapali) FROM gorevler WHERE refno = 1"));

        yaz(detay, R.id.edittext_sonuc, "Sayım yapıldı");
        shadowOf(detay).clickMenuItem(R.id.gorevkapat);
        dugme(DialogInterface.BUTTON_POSITIVE);
        Ortam.bekle(detay::isFinishing);
        assertEquals("Sayım yapıldı TRUE", sorgu("SELECT CONCAT_WS(' ', sonuc, kapali) FROM gorevler WHERE refno = 1"));
        GorevListesi liste = Ortam.ac(GorevListesi.class, Ortam.sonraki(detay));
        // Once the task is closed, the reopened list has no open task and says so.
        gosterir(liste, liste.getString(R.string.acikgorevinizbulunmamaktadir));
    }

    @Test
    public void bosSonucVazgecilenVeKapanmisGorevKaydedilmez() throws SQLException {
        GorevDetayi detay = goreviAc();
        // Saving with an empty result only sets the required-field error.
        shadowOf(detay).clickMenuItem(R.id.gorevkaydet);
        assertEquals(detay.getString(R.string.error_field_required),
                String.valueOf(((EditText) detay.findViewById(R.id.edittext_sonuc)).getError()));

        yaz(detay, R.id.edittext_sonuc, "Sayım yapıldı");
        shadowOf(detay).clickMenuItem(R.id.gorevkapat);
        // Declining the close dialog writes nothing, and the task stays open.
        dugme(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("FALSE", sorgu("SELECT kapali FROM gorevler WHERE refno = 1"));

        // The task is marked closed directly in the database, so the next confirmed close meets an
        // already closed task.
        calistir("UPDATE gorevler SET kapali = TRUE WHERE refno = 1");
        shadowOf(detay).clickMenuItem(R.id.gorevkapat);
        dugme(DialogInterface.BUTTON_POSITIVE);
        Ortam.bekle(() -> !detay.pd.isShowing());
        assertFalse(detay.isFinishing());
        assertEquals("0", detay.msgid);
        // The activity stays open with msgid "0", and the typed result is not written, so sonuc
        // stays null.
        assertEquals(null, sorgu("SELECT sonuc FROM gorevler WHERE refno = 1"));
    }

    // ------------------------------------------------------------ daily work log

    @Test
    public void gunlukIsAkisiSatirlariKayitlarininDetayiniAcar() {
        Ortam.girisYapilmis(erp, "isakisi");
        GunlukIsAkisi akis = Ortam.ac(GunlukIsAkisi.class, cekmeceden(R.id.gunlukisakisi));
        ListView liste = akis.findViewById(R.id.mesajlistesi);
        String satir = satirlar(liste);
        // The newest entry comes first and its header is "user - date time", above the entry's
        // text.
        assertTrue(satir, satir.startsWith("Demo Kullanıcı - 06.05.2024 17:00\nFirma kartı güncellendi\n"));
        String[][] beklenen = {
            {"Servis fişi açıldı", ServisDetayi.class.getName(), "afis", "S0001"},
            {"Görüşme kaydedildi", GorusmeKaydiOlanFirmalarGorusmeDetayi.class.getName(), "gorusno", "G0001"},
            {"Sipariş alındı", SiparisKaydiOlanFirmalarSiparisDetayi.class.getName(), "sipno", "SP0001"},
            {"Teklif verildi", TeklifKaydiOlanFirmalarTeklifDetayi.class.getName(), "fisno", "T0001"},
            {"Firma kartı güncellendi", Musteriler2.class.getName(), "kodu2", "M002"},
        };
        // Each row opens the detail screen of its own record type. The key travels under a
        // different extra for each type: afis, gorusno, sipno, fisno or kodu2.
        for (String[] b : beklenen) {
            tikla(liste, b[0]);
            Intent detay = Ortam.sonraki(akis);
            assertEquals(b[1], detay.getComponent().getClassName());
            assertEquals(b[3], detay.getStringExtra(b[2]));
        }
    }

    // ------------------------------------------------------------ material requests

    @Test
    public void secilenStokIcinTalepVerilirListelenirVeSilinir() throws SQLException {
        Ortam.girisYapilmis(erp, "talepyonetimi");
        TalepYonetimi talep = Ortam.ac(TalepYonetimi.class, cekmeceden(R.id.talepyonetimi));
        ListView liste = talep.findViewById(R.id.listview);
        assertTrue(satirlar(liste).contains("ST002 - Pompa Motoru"));

        // A long click on the stock code field starts the stock list for a result. Its result code
        // and intent are fed back to the request screen by hand, which fills code, name and unit.
        assertTrue(talep.findViewById(R.id.edittext_talep_stokkod).performLongClick());
        Intent istek = Ortam.sonraki(talep);
        ServisBulunanStoklar stoklar = Ortam.ac(ServisBulunanStoklar.class, istek);
        tikla(stoklar.findViewById(R.id.listview), "Filtre Kartuşu");
        shadowOf(talep).receiveResult(istek, shadowOf(stoklar).getResultCode(), shadowOf(stoklar).getResultIntent());
        assertEquals("ST001 Filtre Kartuşu ADET", metin(talep, R.id.edittext_talep_stokkod) + " "
                + metin(talep, R.id.edittext_talep_stokadi) + " " + metin(talep, R.id.edittext_talep_birim));
        yaz(talep, R.id.edittext_talep_miktar, "3");
        yaz(talep, R.id.edittext_talep_aciklama, "Araç stoğu");
        shadowOf(talep).clickMenuItem(R.id.sayim_ekle);
        gosterir(talep, talep.getString(R.string.talepeklendi));
        // The quantity comes back as 3.000, and the new request gets refno 2 for user P001.
        assertEquals("ST001 3.000 Araç stoğu", sorgu("SELECT CONCAT_WS(' ', stokkod, miktar, aciklama) FROM talepler"
                + " WHERE refno = 2 AND kullaniciadi = 'P001'"));
        Ortam.bekle(() -> satirlar(liste).contains("ST001 - Filtre Kartuşu"));
        // After a successful add, the list refreshes and the form is cleared.
        assertEquals("", metin(talep, R.id.edittext_talep_stokkod));

        uzunBas(liste, "ST001 - Filtre Kartuşu");
        dugme(DialogInterface.BUTTON_POSITIVE);
        gosterir(talep, talep.getString(R.string.talepsilindi));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM talepler"));
    }

    @Test
    public void talepSayfayiDoldurunkaSonrakiTaleplerKaydirincaGelir() throws SQLException {
        // Adding 48 rows to the seeded one gives 49, just below what the first page holds.
        calistir("INSERT INTO talepler (kullaniciadi, stokkod, miktar) SELECT 'P001', 'ST002', 1 FROM SYSTEM_RANGE(1, 48)");
        Ortam.girisYapilmis(erp, "talepyonetimi");
        TalepYonetimi talep = Ortam.ac(TalepYonetimi.class, cekmeceden(R.id.talepyonetimi));
        ListView liste = talep.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() == 49);
        for (int i = 0; i < 2; i++) {
            yaz(talep, R.id.edittext_talep_stokkod, "ST001");
            yaz(talep, R.id.edittext_talep_miktar, "1");
            Ortam.yenilenir(liste, () -> shadowOf(talep).clickMenuItem(R.id.sayim_ekle));
        }
        assertEquals(50, liste.getAdapter().getCount());
        Ortam.sonaKaydir(liste);
        // Scrolling to the end loads the next page, bringing the list to 51 rows.
        Ortam.bekle(() -> liste.getAdapter().getCount() == 51);
    }

    @Test
    public void eksikMiktarBilinmeyenStokVeOnaylanmisTalepReddedilir() throws SQLException {
        Ortam.girisYapilmis(erp, "talepyonetimi");
        TalepYonetimi talep = Ortam.ac(TalepYonetimi.class, cekmeceden(R.id.talepyonetimi));
        ListView liste = talep.findViewById(R.id.listview);
        yaz(talep, R.id.edittext_talep_stokkod, "ST999");
        // The quantity is required before the stock code is looked up, so unknown code ST999 first
        // meets the required-field error.
        shadowOf(talep).clickMenuItem(R.id.sayim_ekle);
        assertEquals(talep.getString(R.string.error_field_required),
                String.valueOf(((EditText) talep.findViewById(R.id.edittext_talep_miktar)).getError()));

        yaz(talep, R.id.edittext_talep_miktar, "2");
        // With quantity 2, the unknown stock code makes the save fail, and the table keeps its
        // single row.
        shadowOf(talep).clickMenuItem(R.id.sayim_ekle);
        gosterir(talep, talep.getString(R.string.kayitbasarisiz));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM talepler"));

        // The seeded ST002 request cannot be deleted, so confirming the delete shows the
        // could-not-delete snackbar and the row count stays 1.
        uzunBas(liste, "ST002 - Pompa Motoru");
        dugme(DialogInterface.BUTTON_POSITIVE);
        gosterir(talep, talep.getString(R.string.talepsilinemedi));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM talepler"));
    }
}
