/*
 * Robolectric tests that walk the meeting screens against an ErpServer started before each test.
 * Each test begins already logged in with the same four extra arguments to girisYapilmis. Most
 * flows start from Gorusmeler_Menu through menudenAc. Each following screen is opened from the
 * intent the previous one started, and the test waits with Ortam.bekle until asynchronously loaded
 * list rows or fields appear. Pickers are chained by sec, which can also pull the list to refresh
 * before tapping, and results are handed back through receiveResult. After each test the main
 * looper is idled so a pending snackbar ends before the server stops.
 */
package com.velvavex;

import static com.velvavex.Ortam.onayla;
import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;

import erp.ErpServer;

/**
 * The meeting screens as the app joins them: the meetings menu and its open-meeting
 * count, a new meeting with its persons, staff and follow-up, the products presented, the user's
 * open meetings (change, end), the meeting history by firm and the list of all meetings.
 */
@RunWith(RobolectricTestRunner.class)
public class GorusmelerTest {

    private ErpServer erp;

    @Before
    public void baslat() {
        // Every test gets a fresh server and a fresh login, so changes written by one test never
        // reach another.
        erp = Ortam.baslat();
        Ortam.girisYapilmis(erp, "gorusmeler", "yenigorusme", "gorusmegecmisi", "tumgorusmeler");
    }

    @After
    public void durdur() {
        idle(10); // the last snackbar times out, so the next test's snackbars are not queued behind it
        erp.stop();
    }

    /**
     * Advances the main looper's clock by the given seconds, running every message timed within
     * it, such as a snackbar's dismissal.
     */
    private static void idle(int saniye) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(saniye));
    }

    /** Index of the first row showing the text, or -1. */
    private static int satir(ListView liste, String yazi) {
        // A list whose adapter is not yet set has no rows, so the loop yields -1 instead of
        // failing.
        ListAdapter a = liste.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built afresh with a null convertView, and a match anywhere in its
            // gathered texts counts.
            if (Ortam.metinler(a.getView(i, null, liste)).contains(yazi)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a row showing the text, then taps it. */
    private static void tikla(ListView liste, String yazi) {
        Ortam.bekle(() -> satir(liste, yazi) >= 0);
        // The index is looked up again after the wait, because the wait condition does not return
        // it.
        int i = satir(liste, yazi);
        // The row's position doubles as its id, and the click goes through the list's item-click
        // listener as a tap would.
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    private static void uzunBas(ListView liste, String yazi) {
        Ortam.bekle(() -> satir(liste, yazi) >= 0);
        int i = satir(liste, yazi);
        // Calls the list's long-click listener directly with the matching row, as a long press on
        // it would.
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getAdapter().getView(i, null, liste), i, i);
    }


    private static ListView liste(Activity a) {
        // Screens use one of two list ids, so the customer-list id is tried first and the generic
        // one otherwise.
        View v = a.findViewById(R.id.musterilistesi);
        return (ListView) (v != null ? v : a.findViewById(R.id.listview));
    }


    /** Long-presses the field, opens the picker it starts, taps the row and hands back its result. */
    private static <T extends Activity> void sec(Activity ekran, int alan, Class<T> secici, String yazi,
                                                 boolean yenileyerek) {
        assertTrue(ekran.findViewById(alan).performLongClick());
        Intent istek = Ortam.sonraki(ekran);
        T liste = Ortam.ac(secici, istek);
        // Some pickers need a pull-to-refresh before their rows can be tapped; the rows are
        // awaited first, then the refresh, then the refresh's dialog must close.
        if (yenileyerek) {
            Ortam.bekle(() -> satir(liste(liste), yazi) >= 0);
            cek(liste);
            Ortam.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        tikla(liste(liste), yazi);
        assertTrue(liste.isFinishing());
        shadowOf(ekran).receiveResult(istek, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
    }

    /** Pulls the list down, as the user refreshes it. */
    private static void cek(Activity a) {
        try {
            // setRefreshing alone does not call the refresh listener, so the layout's private
            // listener is read and called as a pull would.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.yenile))).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an assertion error, so callers need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The intent Gorusmeler_Menu starts for its row titled so. */
    private static Intent menudenAc(int baslik) {
        // A new menu is opened on each call, so the returned intent belongs to the tapped row
        // alone.
        Gorusmeler_Menu menu = Ortam.ac(Gorusmeler_Menu.class);
        tikla(liste(menu), menu.getString(baslik));
        return Ortam.sonraki(menu);
    }
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    // ------------------------------------------------------------ meetings menu

    @Test
    public void menuAcikGorusmeSayisiniGosterirVeListeyiAcar() {
        Gorusmeler_Menu menu = Ortam.ac(Gorusmeler_Menu.class);
        ListView liste = liste(menu);
        tikla(liste, menu.getString(R.string.acikgorusmelerim));
        // The open-meetings row shows its count between newlines, and one meeting is seeded as
        // open.
        String satir = Ortam.metinler(liste.getAdapter().getView(satir(liste, menu.getString(R.string.acikgorusmelerim)), null, liste));
        assertTrue(satir, satir.contains("\n1\n"));
        Intent acik = Ortam.sonraki(menu);
        assertEquals(Acikgorusmelerimlistesi.class.getName(), acik.getComponent().getClassName());
        // The open-meetings list is told its title through the activityadi extra.
        assertEquals("Açık Görüşmelerim", acik.getStringExtra("activityadi"));
    }

    // ------------------------------------------------------------ new meeting

    /** Gorusmeler_Menu → firm search → found firms → the new-meeting form for the firm. */
    private YeniGorusmeEkle yeniGorusme() {
        YeniGorusmeEkleFirmaAra ara = Ortam.ac(YeniGorusmeEkleFirmaAra.class, menudenAc(R.string.yenigorusme));
        // Searching firms by part of the name leads through the found-firms list to the
        // new-meeting form.
        yaz(ara, R.id.txtfirma, "Ege");
        ara.findViewById(R.id.btnara).performClick();
        Ortam.bekle(ara::isFinishing);
        BulunanTumFirmalar bulunan = Ortam.ac(BulunanTumFirmalar.class, Ortam.sonraki(ara));
        tikla(liste(bulunan), "Ege Makina A.Ş.");
        YeniGorusmeEkle form = Ortam.ac(YeniGorusmeEkle.class, Ortam.sonraki(bulunan));
        // The new form is prefilled with the chosen firm and with P001 as the person meeting.
        assertEquals("Ege Makina A.Ş. P001", metin(form, R.id.edittext_bagfirma) + " " + metin(form, R.id.edittext_baggorusen));
        return form;
    }

    @Test
    public void yeniGorusmeKisilerPersonelVeRandevuIleKaydedilir() throws SQLException {
        YeniGorusmeEkle form = yeniGorusme();
        sec(form, R.id.edittext_baggorusulen, YeniGorusmeEkleBulunanKisiler1.class, "Ali Yılmaz", false);
        // Only this contact picker is refreshed before the tap, to prove a pulled list can still
        // be picked from.
        sec(form, R.id.edittext_baggorusulen2, YeniGorusmeEkleBulunanKisiler2.class, "Zeynep Demir", true);
        sec(form, R.id.edittext_baggorusen2, YeniGorusmeEklePersonelListesi.class, "Mert Aksoy", false);
        sec(form, R.id.edittext_bagranalan, YeniGorusmeEkleTumPersonelListesi.class, "Selin Koç", false);
        // Contacts are shown by name while staff fields show staff codes.
        assertEquals("Ali Yılmaz Zeynep Demir PF01 PF02", metin(form, R.id.edittext_baggorusulen) + " "
                + metin(form, R.id.edittext_baggorusulen2) + " " + metin(form, R.id.edittext_baggorusen2) + " "
                + metin(form, R.id.edittext_bagranalan));

        form.findViewById(R.id.edittext_bagrandtarihi).performLongClick();
        DatePickerDialog tarih = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so month 4 is shown as 05.
        shadowOf(tarih).getOnDateSetListenerCallback().onDateSet(tarih.getDatePicker(), 2024, 4, 20);
        form.findViewById(R.id.edittext_bagransaat).performLongClick();
        TimePickerDialog saat = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog, and its positive button then hands it to the form.
        saat.updateTime(14, 30);
        saat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20/05/2024 14:30", metin(form, R.id.edittext_bagrandtarihi) + " " + metin(form, R.id.edittext_bagransaat));

        yaz(form, R.id.edittext_bagaktivite, "ZİYARET");
        yaz(form, R.id.edittext_bagirtibat, "YÜZ YÜZE");
        yaz(form, R.id.edittext_bagaciklama, "Yeni hat önerildi");
        shadowOf(form).clickMenuItem(R.id.gorusmekaydet);
        gosterir(form, form.getString(R.string.gorusmekaydedildi));
        // The first save inserts the next meeting number, fills today's date and leaves the
        // meeting open (kapali FALSE).
        assertEquals("M001 P001 PF01 Ali Yılmaz Zeynep Demir 2024-05-20 14:30 PF02 ZİYARET YÜZ YÜZE Yeni hat önerildi FALSE",
                sorgu("SELECT CONCAT_WS(' ', kodu, gorusen, gorusen2, gorusulen, gorusulen2, rtarih,"
                        + " FORMATDATETIME(rsaat, 'HH:mm'), ralan, aktivite, irtibat, aciklama, kapali)"
                        + " FROM gorusmeler WHERE gorusno = 'G0002'"));
        assertEquals(java.time.LocalDate.now().toString(), sorgu("SELECT tarih FROM gorusmeler WHERE gorusno = 'G0002'"));

        // A second save changes the same meeting; its products are then reachable. A follow-up
        // date and time whose pickers are cancelled after a long press are saved as shown.
        for (int alan : new int[] {R.id.edittext_bagrandtarihi, R.id.edittext_bagransaat}) {
            form.findViewById(alan).performLongClick();
            ShadowDialog.getLatestDialog().cancel();
        }
        yaz(form, R.id.edittext_bagaciklama, "Yeni hat ve filtre önerildi");
        shadowOf(form).clickMenuItem(R.id.gorusmekaydet);
        gosterir(form, form.getString(R.string.gorusmeguncellendi));
        // After both pickers are cancelled, the stored follow-up date is today and the stored time
        // equals the text the field shows.
        assertEquals(java.time.LocalDate.now() + " " + metin(form, R.id.edittext_bagransaat),
                sorgu("SELECT CONCAT_WS(' ', rtarih, FORMATDATETIME(rsaat, 'HH:mm')) FROM gorusmeler WHERE gorusno = 'G0002'"));
        // P001's meeting count is 3 here, one more than the 2 left after a refused insert in the
        // next test, so the second save changed G0002 rather than adding a row.
        assertEquals("3 Yeni hat ve filtre önerildi", sorgu("SELECT CONCAT((SELECT COUNT(*) FROM gorusmeler WHERE gorusen = 'P001'), ' ', aciklama)"
                + " FROM gorusmeler WHERE gorusno = 'G0002'"));
        shadowOf(form).clickMenuItem(R.id.tanitilanurunler);
        // The products screen is reached with the meeting number in prmrefno.
        assertEquals("G0002", Ortam.sonraki(form).getStringExtra("prmrefno"));
    }

    @Test
    public void eksikAlanlaGorusmeGonderilmezBilinmeyenFirmaKaydedilmez() throws SQLException {
        YeniGorusmeEkle form = yeniGorusme();
        yaz(form, R.id.edittext_bagaktivite, "ZİYARET");
        yaz(form, R.id.edittext_bagaciklama, "Not");
        // With the contact type still empty the save is refused and the error sits on that field.
        shadowOf(form).clickMenuItem(R.id.gorusmekaydet);
        assertEquals(form.getString(R.string.error_field_required),
                ((EditText) form.findViewById(R.id.edittext_bagirtibat)).getError().toString());
        // Products cannot be opened before the meeting is first saved: a message appears and no
        // intent is started.
        shadowOf(form).clickMenuItem(R.id.tanitilanurunler);
        gosterir(form, form.getString(R.string.oncegorusmeyikaydet));
        assertNull(Ortam.sonraki(form));
        idle(5); // the snackbar goes

        // The firm card is gone by the time the meeting is saved: the service refuses it.
        try (Connection c = erp.db()) {
            // Deleting the firm underneath the open form makes the server refuse the next save.
            c.createStatement().execute("DELETE FROM firmalar WHERE kodu = 'M001'");
        }
        yaz(form, R.id.edittext_bagirtibat, "TELEFON");
        shadowOf(form).clickMenuItem(R.id.gorusmekaydet);
        gosterir(form, form.getString(R.string.gorusmekaydibasarisiz));
        // P001 still has two meetings, so the refused save inserted nothing.
        assertEquals("2", sorgu("SELECT COUNT(*) FROM gorusmeler WHERE gorusen = 'P001'"));
    }

    // ------------------------------------------------------------ my open meetings

    /** Gorusmeler_Menu → my open meetings → G0001, loaded. */
    private Acikgorusmelerimdetayi acikGorusme() {
        Acikgorusmelerimlistesi liste = Ortam.ac(Acikgorusmelerimlistesi.class, menudenAc(R.string.acikgorusmelerim));
        ListView lv = liste(liste);
        // The list loads asynchronously, so its first row is read only once it shows.
        Ortam.bekle(() -> satir(lv, "Ege Makina A.Ş.") >= 0);
        String satir = Ortam.metinler(lv.getAdapter().getView(0, null, lv));
        assertTrue(satir, satir.contains("02/05/2024") && satir.contains("Ali Yılmaz") && satir.contains("Kazan bakımı konuşuldu"));
        // Only one meeting is open for the user.
        assertEquals(1, lv.getAdapter().getCount());
        tikla(lv, "Ege Makina A.Ş.");
        Acikgorusmelerimdetayi detay = Ortam.ac(Acikgorusmelerimdetayi.class, Ortam.sonraki(liste));
        // The detail fields fill asynchronously, so the firm name appearing marks the load as
        // done.
        Ortam.bekle(() -> metin(detay, R.id.edittext_bagfirma).length() > 0);
        return detay;
    }

    @Test
    public void acikGorusmeGosterilirDegistirilirVeSonlandirilir() throws SQLException {
        Acikgorusmelerimdetayi detay = acikGorusme();
        int[] alanlar = {R.id.edittext_bagfirma, R.id.edittext_bagtarih, R.id.edittext_bagbassaat,
            R.id.edittext_bagbitsaat, R.id.edittext_baggorusulen, R.id.edittext_baggorusen,
            R.id.edittext_bagrandtarihi, R.id.edittext_bagransaat, R.id.edittext_bagransaat2,
            R.id.edittext_bagranalan, R.id.edittext_bagaktivite, R.id.edittext_bagirtibat,
            R.id.edittext_bagaciklama, R.id.edittext_bagpazdurum};
        StringBuilder ekran = new StringBuilder();
        for (int alan : alanlar) {
            ekran.append(metin(detay, alan)).append('|');
        }
        // Dates are shown as day/month/year and times without seconds, unlike the stored values
        // checked below.
        assertEquals("Ege Makina A.Ş.|02/05/2024|10:00|11:30|Ali Yılmaz|P001|10/05/2024|14:00|15:00|P001|ZİYARET|"
                + "YÜZ YÜZE|Kazan bakımı konuşuldu|TEKLİF|", ekran.toString());

        sec(detay, R.id.edittext_baggorusulen2, YeniGorusmeEkleBulunanKisiler2.class, "Zeynep Demir", false);
        yaz(detay, R.id.edittext_bagaciklama, "Kazan ve pompa konuşuldu");
        // A date and an end time whose pickers are cancelled after a long press are saved as shown.
        for (int alan : new int[] {R.id.edittext_bagtarih, R.id.edittext_bagbitsaat}) {
            detay.findViewById(alan).performLongClick();
            ShadowDialog.getLatestDialog().cancel();
        }
        shadowOf(detay).clickMenuItem(R.id.gorusmekaydet);
        gosterir(detay, detay.getString(R.string.gorusmeguncellendi));
        // The cancelled pickers make the meeting date today and keep the end time the field shows,
        // while the start time stays 10:00.
        assertEquals(java.time.LocalDate.now() + " 10:00:00 " + metin(detay, R.id.edittext_bagbitsaat)
                + ":00 2024-05-10 14:00:00 15:00:00 Zeynep Demir Kazan ve pompa konuşuldu FALSE",
                sorgu("SELECT CONCAT_WS(' ', tarih, saat, saat2, rtarih, rsaat, rsaat2, gorusulen2, aciklama, kapali)"
                        + " FROM gorusmeler WHERE gorusno = 'G0001'"));

        idle(5); // the snackbar goes
        shadowOf(detay).clickMenuItem(R.id.gorusmesonlandir);
        // Ending asks for confirmation first; onayla accepts it.
        onayla();
        gosterir(detay, detay.getString(R.string.gorusmesonlandirildi));
        // Ending sets kapali, and the menu's open count then drops from 1 to 0.
        assertEquals("TRUE", sorgu("SELECT kapali FROM gorusmeler WHERE gorusno = 'G0001'"));
        Gorusmeler_Menu menu = Ortam.ac(Gorusmeler_Menu.class);
        Ortam.bekle(() -> satir(liste(menu), menu.getString(R.string.acikgorusmelerim)) >= 0);
        ListView lv = liste(menu);
        assertTrue(Ortam.metinler(lv.getAdapter().getView(satir(lv, menu.getString(R.string.acikgorusmelerim)), null, lv))
                .contains("\n0\n"));
    }

    @Test
    public void bosAlanlaDegisiklikGonderilmezKapanmisGorusmeDegistirilemez() throws SQLException {
        Acikgorusmelerimdetayi detay = acikGorusme();
        // A description of one space counts as empty.
        yaz(detay, R.id.edittext_bagaciklama, " ");
        // Ending with an empty field is refused before any confirmation dialog appears.
        shadowOf(detay).clickMenuItem(R.id.gorusmesonlandir);
        assertEquals(detay.getString(R.string.error_field_required),
                ((EditText) detay.findViewById(R.id.edittext_bagaciklama)).getError().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // Ended meanwhile (e.g. on another device): the service answers that the change failed.
        try (Connection c = erp.db()) {
            // The meeting is closed on the server behind the screen's back.
            c.createStatement().execute("UPDATE gorusmeler SET kapali = TRUE WHERE gorusno = 'G0001'");
        }
        yaz(detay, R.id.edittext_bagaciklama, "Geç not");
        shadowOf(detay).clickMenuItem(R.id.gorusmekaydet);
        // The server refuses to change a closed meeting, so the description keeps its seeded text.
        gosterir(detay, detay.getString(R.string.gorusmeguncellemebasarisiz));
        assertEquals("Kazan bakımı konuşuldu", sorgu("SELECT aciklama FROM gorusmeler WHERE gorusno = 'G0001'"));
    }

    // ------------------------------------------------------------ presented products

    @Test
    public void tanitilanUrunBarkodlaEklenirDegistirilirSilinir() throws SQLException {
        Acikgorusmelerimdetayi detay = acikGorusme();
        shadowOf(detay).clickMenuItem(R.id.tanitilanurunler);
        YeniGorusmeTanitilanUrunlerListesi urunler = Ortam.ac(YeniGorusmeTanitilanUrunlerListesi.class, Ortam.sonraki(detay));
        // A meeting with no products shows an empty list once its adapter is set.
        ListView bos = liste(urunler);
        Ortam.bekle(() -> bos.getAdapter() != null);
        assertEquals(0, bos.getAdapter().getCount());
        shadowOf(urunler).clickMenuItem(R.id.urun_ekle);
        YeniGorusmeTanitilanUrunEkle ekle = Ortam.ac(YeniGorusmeTanitilanUrunEkle.class, Ortam.sonraki(urunler));

        assertTrue(ekle.findViewById(R.id.tustokkod).performLongClick());
        Intent istek = Ortam.sonraki(ekle);
        GorusmelerBulunanUrunler stoklar = Ortam.ac(GorusmelerBulunanUrunler.class, istek);
        ListView lv = liste(stoklar);
        // Both seeded stock items are listed before scanning.
        Ortam.bekle(() -> satir(lv, "ST001") >= 0 && satir(lv, "ST002") >= 0);
        shadowOf(stoklar).clickMenuItem(R.id.stokbarkodokut);
        Intent tarayici = Ortam.sonraki(stoklar);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        Barcode barkod = new Barcode();
        barkod.displayValue = "8690000000028";
        // The scanned barcode narrows the stock list to the one item that matches it.
        shadowOf(stoklar).receiveResult(tarayici, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barkod));
        Ortam.bekle(() -> lv.getAdapter().getCount() == 1 && satir(lv, "ST002") == 0);
        tikla(lv, "ST002");
        // The stock picker was opened from the add screen's request, so its result goes back to
        // the add screen.
        shadowOf(ekle).receiveResult(istek, shadowOf(stoklar).getResultCode(), shadowOf(stoklar).getResultIntent());
        assertEquals("ST002 Pompa Motoru", metin(ekle, R.id.tustokkod) + " " + metin(ekle, R.id.tustokadi));
        yaz(ekle, R.id.tustokmiktar, "3");
        ekle.findViewById(R.id.tubutton_stokekle).performClick();
        // Quantities are stored with three decimals, so 3 reads back as 3.000.
        assertEquals("ST002 3.000", sorgu("SELECT CONCAT_WS(' ', stokkod, miktar) FROM tanitilan_urunler WHERE prmrefno = 'G0001'"));

        urunler = Ortam.ac(YeniGorusmeTanitilanUrunlerListesi.class, Ortam.sonraki(ekle));
        // A product row shows code, a dash and name, then the quantity on its own line.
        tikla(liste(urunler), "ST002 - Pompa Motoru\n3\n");
        YeniGorusmeTanitilanUrunGuncelle degistir = Ortam.ac(YeniGorusmeTanitilanUrunGuncelle.class, Ortam.sonraki(urunler));
        // The change screen opens with the stored quantity, and saving it replaces the existing
        // row rather than adding one.
        assertEquals("3", metin(degistir, R.id.tustokmiktar));
        yaz(degistir, R.id.tustokmiktar, "5");
        degistir.findViewById(R.id.tubutton_stokekle).performClick();
        assertEquals("ST002 5.000", sorgu("SELECT CONCAT_WS(' ', stokkod, miktar) FROM tanitilan_urunler WHERE prmrefno = 'G0001'"));

        YeniGorusmeTanitilanUrunlerListesi son = Ortam.ac(YeniGorusmeTanitilanUrunlerListesi.class, Ortam.sonraki(degistir));
        // A long press on the row, once confirmed, deletes the product, leaving none for the
        // meeting.
        uzunBas(liste(son), "ST002 - Pompa Motoru\n5\n");
        onayla();
        gosterir(son, son.getString(R.string.tanitilanurunsilindi));
        assertEquals("0", sorgu("SELECT COUNT(*) FROM tanitilan_urunler WHERE prmrefno = 'G0001'"));
    }

    // ------------------------------------------------------------ meeting history, all meetings

    @Test
    public void gorusmeGecmisiFirmalarGorusmelerDetayVeUrunleriGosterir() {
        GorusmeKaydiOlanFirmalar ara = Ortam.ac(GorusmeKaydiOlanFirmalar.class, menudenAc(R.string.gorusmegecmisi));
        // Searching with every field empty lists each firm that has a meeting record.
        ara.findViewById(R.id.btnara).performClick();
        Ortam.bekle(ara::isFinishing);
        GorusmeKaydiOlanFirmalarBulunanFirmalar firmalar = Ortam.ac(GorusmeKaydiOlanFirmalarBulunanFirmalar.class, Ortam.sonraki(ara));
        ListView lv = liste(firmalar);
        Ortam.bekle(() -> satir(lv, "Başkent Isı Ltd.") >= 0);
        // Two firms have meetings, and a firm without one is left out.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(-1, satir(lv, "Marmara Otel"));
        tikla(lv, "Başkent Isı Ltd.");
        GorusmeKaydiOlanFirmalarGorusmeListesi gorusmeler = Ortam.ac(GorusmeKaydiOlanFirmalarGorusmeListesi.class, Ortam.sonraki(firmalar));
        tikla(liste(gorusmeler), "Yeni pompa sunuldu");
        GorusmeKaydiOlanFirmalarGorusmeDetayi detay = Ortam.ac(GorusmeKaydiOlanFirmalarGorusmeDetayi.class, Ortam.sonraki(gorusmeler));
        Ortam.bekle(() -> metin(detay, R.id.edittext_bagfirma).length() > 0);
        // The history detail shows the same field layout as an open meeting, filled from the
        // chosen past meeting.
        assertEquals("Başkent Isı Ltd. 15/04/2024 09:00 Can Öztürk TELEFON", metin(detay, R.id.edittext_bagfirma) + " "
                + metin(detay, R.id.edittext_bagtarih) + " " + metin(detay, R.id.edittext_bagbassaat) + " "
                + metin(detay, R.id.edittext_baggorusulen) + " " + metin(detay, R.id.edittext_bagaktivite));
        shadowOf(detay).clickMenuItem(R.id.tgtanitilanurunler);
        GorusmelerTanitilanUrunlerListesi urunler = Ortam.ac(GorusmelerTanitilanUrunlerListesi.class, Ortam.sonraki(detay));
        // The history's product list shows the meeting's product in the same row format as the
        // open-meeting list.
        Ortam.bekle(() -> satir(liste(urunler), "ST002 - Pompa Motoru\n2\n") >= 0);
    }

    @Test
    public void tumGorusmelerDurumlariylaListelenirVeDetayAcilir() {
        TumGorusmelerListesi tum = Ortam.ac(TumGorusmelerListesi.class, menudenAc(R.string.tumgorusmeler));
        ListView lv = liste(tum);
        Ortam.bekle(() -> satir(lv, "Başkent Isı Ltd.") >= 0);
        // The list holds three meetings, with the second row belonging to the firm asserted here.
        assertEquals(1, satir(lv, "Ege Makina A.Ş."));
        assertEquals(3, lv.getAdapter().getCount());
        // Each row's status view background is created from a colour drawable chosen by the
        // meeting's state.
        int[] renkler = {R.drawable.rec_kirmizi, R.drawable.rec_turuncu, R.drawable.rec_yesil}; // open, follow-up pending, ended
        for (int i = 0; i < renkler.length; i++) {
            View durum = lv.getAdapter().getView(i, null, lv).findViewById(R.id.durum);
            assertEquals(renkler[i], shadowOf(durum.getBackground()).getCreatedFromResId());
        }
        tikla(lv, "Yeni pompa sunuldu");
        Intent detay = Ortam.sonraki(tum);
        assertEquals(GorusmeKaydiOlanFirmalarGorusmeDetayi.class.getName(), detay.getComponent().getClassName());
        // The detail screen is given the meeting number and the calling list's class name.
        assertEquals("G0F02 com.velvavex.TumGorusmelerListesi", detay.getStringExtra("gorusno") + " " + detay.getStringExtra("activity"));
    }
}
