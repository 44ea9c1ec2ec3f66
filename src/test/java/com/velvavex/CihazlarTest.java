/*
 * Robolectric tests that drive the device screens through taps, menu items and scanner results
 * against an ErpServer, then check both what the screens show and what sorgu reads back from its
 * database. Each test gets a server from Ortam.baslat and a logged-in session before it runs, and
 * the server is stopped afterwards. Screens are opened with Ortam.ac from the intent the previous
 * screen started, taken with Ortam.sonraki, and asynchronous loads are awaited with Ortam.bekle or
 * yenilenir. The helpers chain: aramaFormu leads to cihazKarti, which altSistemFormu and the meter
 * tests build on, so a change in the search flow reaches those tests too.
 */
package com.velvavex;

import static com.velvavex.Ortam.yenilenir;
import static com.velvavex.Ortam.tikla;
import static com.velvavex.Ortam.satir;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;

import erp.ErpServer;

/**
 * Devices: search (with the scanner), device card and its position, new device and its
 * sub-systems, systems linked to a service slip, meter readings.
 */
@RunWith(RobolectricTestRunner.class)
public class CihazlarTest {

    /**
     * Started in baslat and stopped in durdur around every test, so each test talks to its own
     * server instance.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
        // The session is opened with the "servisler" and "cihazlar" arguments, which every screen
        // in this class is reached through.
        Ortam.girisYapilmis(erp, "servisler", "cihazlar");
    }

    @After
    public void durdur() {
        erp.stop();
    }

    /** The texts of every row the list shows, once it has its adapter. */
    private static String satirlar(ListView liste) {
        // Waiting for the adapter covers lists that are filled only after their data arrives;
        // reading the rows before that would see no adapter at all.
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and followed by "|". Two rows give
            // "a|b|", and an empty list gives "", which kayitliOlmayanSistemeOkumaKaydedilmez
            // relies on.
            sb.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste))).append("|");
        }
        return sb.toString();
    }



    /**
     * Finds the first row showing the text and calls the long-click listener directly with that
     * row's view, using the row index as both position and id. The positive button of the newest
     * dialog is then pressed, so the listener must open its AlertDialog before this returns.
     */
    private static void uzunBasVeOnayla(ListView liste, String yazi) {
        int i = satir(liste, yazi);
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getAdapter().getView(i, null, liste), i, i);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the screen's snackbar holds the text (shown, or still sliding in). */
    private static void gosterir(Activity ekran, String yazi) {
        Ortam.bekle(() -> Ortam.snackbarda(ekran.getWindow().getDecorView(), yazi));
    }


    /**
     * Runs the SQL with its positional parameters through Ortam.sorgu and returns one value as
     * text, for example "1" for a count or null for an empty column.
     */
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    /** Servis_menu → the device search form. */
    private static Cihazkartiara aramaFormu() {
        // The service menu's devices row starts the search form, which is opened from the intent
        // it started.
        Servis_menu servis = Ortam.ac(Servis_menu.class);
        ListView liste = servis.findViewById(R.id.listview);
        tikla(liste, servis.getString(R.string.cihazlar));
        return Ortam.ac(Cihazkartiara.class, Ortam.sonraki(servis));
    }

    /** The device search for the firm name, then the card of the row showing the system number. */
    private static CihazDetayi cihazKarti(String firma, String sisno) {
        Cihazkartiara form = aramaFormu();
        yaz(form, R.id.edittext_sorgu_s, firma);
        form.findViewById(R.id.buton_sorgu_s).performClick();
        BulunanCihazlar bulunan = Ortam.ac(BulunanCihazlar.class, Ortam.sonraki(form));
        tikla(bulunan.findViewById(R.id.cihazlistesi), sisno);
        CihazDetayi kart = Ortam.ac(CihazDetayi.class, Ortam.sonraki(bulunan));
        // The card fills its fields after loading, so the helper waits until the system number
        // field shows the requested value before the caller reads any other field.
        Ortam.bekle(() -> metin(kart, R.id.edittext_sisno_s).equals(sisno));
        return kart;
    }

    // ------------------------------------------------------------ search (Cihazkartiara, BulunanCihazlar)

    @Test
    public void firmayaGoreBulunanCihazlarListeFiltresiyleDaralirVeKartiAcar() {
        Cihazkartiara form = aramaFormu();
        // Firm text "ege" together with brand "Isıtek" narrows the search to two devices of M001,
        // whose serial, system number, brand and model lines are checked below.
        yaz(form, R.id.edittext_sorgu_s, "ege");
        yaz(form, R.id.txtmarka, "Isıtek");
        form.findViewById(R.id.buton_sorgu_s).performClick();
        BulunanCihazlar bulunan = Ortam.ac(BulunanCihazlar.class, Ortam.sonraki(form));
        ListView liste = bulunan.findViewById(R.id.cihazlistesi);
        String ekran = satirlar(liste);
        assertEquals(ekran, 2, liste.getAdapter().getCount());
        assertTrue(ekran, ekran.contains("M001\nEge Makina A.Ş.\n") && ekran.contains(":SN1001 / ")
                && ekran.contains(":SR-778") && ekran.contains("Marka :Isıtek/ Model :K24") && ekran.contains(":SN1B01"));

        // Submitting "p10" filters the loaded rows in place, and lower-case text matches model
        // P10. Two rows drop to the single SN1B01 row.
        yenilenir(liste, () -> ((SearchView) bulunan.findViewById(R.id.txtsearch)).setQuery("p10", true));
        ekran = satirlar(liste);
        assertEquals(ekran, 1, liste.getAdapter().getCount());
        assertTrue(ekran, ekran.contains(":SN1B01") && ekran.contains("Model :P10"));

        tikla(liste, "SN1B01");
        Intent kart = Ortam.sonraki(bulunan);
        assertEquals(CihazDetayi.class.getName(), kart.getComponent().getClassName());
        // The card is opened with the firm code in "kodu" and the system number in "sisno".
        assertEquals("M001 SN1B01", kart.getStringExtra("kodu") + " " + kart.getStringExtra("sisno"));
    }

    @Test
    public void okunanSeriNumarasiCihaziBulur() {
        Cihazkartiara form = aramaFormu();
        // A long click on the serial field starts the barcode scanner for a result rather than
        // typing.
        assertTrue(form.findViewById(R.id.edittext_serino_s).performLongClick());
        Intent tarayici = Ortam.sonraki(form);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        Barcode barkod = new Barcode();
        barkod.displayValue = "SR-901";
        // The scanned displayValue is copied into the serial field, and the search starts on its
        // own. No search button is pressed before the results screen is taken from the form's next
        // intent.
        shadowOf(form).receiveResult(tarayici, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barkod));
        assertEquals("SR-901", metin(form, R.id.edittext_serino_s));

        BulunanCihazlar bulunan = Ortam.ac(BulunanCihazlar.class, Ortam.sonraki(form));
        ListView liste = bulunan.findViewById(R.id.cihazlistesi);
        String ekran = satirlar(liste);
        assertEquals(ekran, 1, liste.getAdapter().getCount());
        assertTrue(ekran, ekran.contains("Başkent Isı Ltd.") && ekran.contains(":SN2001"));
    }

    @Test
    public void eslesmeyenAramaKayitBulunamadiDer() {
        Cihazkartiara form = aramaFormu();
        // System number "XX" matches nothing, so the results screen shows the not-found snackbar
        // over an empty adapter.
        yaz(form, R.id.edittext_sisno_s, "XX");
        form.findViewById(R.id.buton_sorgu_s).performClick();
        BulunanCihazlar bulunan = Ortam.ac(BulunanCihazlar.class, Ortam.sonraki(form));
        gosterir(bulunan, bulunan.getString(R.string.kayitbulunamadi));
        assertEquals(0, ((ListView) bulunan.findViewById(R.id.cihazlistesi)).getAdapter().getCount());
    }

    // ------------------------------------------------------------ device card (CihazDetayi)

    @Test
    public void cihazKartiGosterirKonumunuKaydederVeEylemleriAcar() throws SQLException {
        // The "gpskullanimi" preference set to "E" and the fine-location permission are both
        // granted before the card opens, so its location item is allowed to read a fix.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gpskullanimi", "E").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CihazDetayi kart = cihazKarti("Ege", "SN1001");
        String ekran = Ortam.metinler(kart.findViewById(R.id.coordinatorLayout));
        for (String alan : new String[] {"M001", "Ege Makina A.Ş.", "Cemal Gürsel Cad. No:12 Kazan Dairesi", "İzmir",
                "Karşıyaka", "Bostanlı", "SR-778", "BR-24", "Isıtek", "K24", "KAZAN", "01.03.2023", "15.03.2023",
                "01.01.2024", "31.12.2024"}) {
            // Each value is checked with a trailing newline, so it must appear as a whole line of
            // the card and not only inside a longer text.
            assertTrue(alan + " in " + ekran, ekran.contains(alan + "\n"));
        }

        shadowOf(kart).clickMenuItem(R.id.gpsverisial);
        Location konum = new Location(LocationManager.GPS_PROVIDER);
        konum.setLatitude(38.4611);
        konum.setLongitude(27.0967);
        konum.setTime(System.currentTimeMillis());
        // The simulated fix at 38.4611, 27.0967 is what the card saves, and it reads back as
        // "enlem boylam" joined by one space.
        shadowOf((LocationManager) kart.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(konum);
        gosterir(kart, kart.getString(R.string.konumkaydedildi));
        assertEquals("38.4611 27.0967", sorgu("SELECT CONCAT(enlem, ' ', boylam) FROM cihazlar WHERE sisno = 'SN1001'"));

        shadowOf(kart).clickMenuItem(R.id.servisler);
        Intent servisler = Ortam.sonraki(kart);
        assertEquals(ServisKaydiOlanFirmalarServisListesi.class.getName(), servisler.getComponent().getClassName());
        // The service list receives the firm code under "kodu2", unlike the readings and card
        // screens, which use "kodu".
        assertEquals("M001 SN1001", servisler.getStringExtra("kodu2") + " " + servisler.getStringExtra("sisno"));
        shadowOf(kart).clickMenuItem(R.id.cnumaratorbilgisi);
        Intent numarator = Ortam.sonraki(kart);
        assertEquals(Numarator.class.getName(), numarator.getComponent().getClassName());
        assertEquals("M001 SN1001", numarator.getStringExtra("kodu") + " " + numarator.getStringExtra("sisno"));
        shadowOf(kart).clickMenuItem(R.id.digeralanlar);
        Intent digerAlanlar = Ortam.sonraki(kart);
        assertEquals(DigerAlanlar.class.getName(), digerAlanlar.getComponent().getClassName());
        // The extra-fields screen is told the table TEKNIKT, its key column SISNO and the key
        // value of this device.
        assertEquals("TEKNIKT SISNO SN1001", digerAlanlar.getStringExtra("tablo") + " "
                + digerAlanlar.getStringExtra("pkey") + " " + digerAlanlar.getStringExtra("value"));
    }

    @Test
    public void kayitliOlmayanCihazinKartiUyarir() {
        // As Acikservislerimdetayi opens the card of its slip's system number.
        CihazDetayi kart = Ortam.ac(CihazDetayi.class, new Intent(RuntimeEnvironment.getApplication(), CihazDetayi.class)
                .putExtra("kodu", "M001").putExtra("sisno", "SN9999"));
        // An unregistered system number leaves the card's fields empty and shows only the
        // not-registered snackbar.
        gosterir(kart, kart.getString(R.string.cihazkayitlidegil));
        assertEquals("", metin(kart, R.id.edittext_firma_s));
    }

    // ------------------------------------------------------------ new device (YeniCihazEkle)

    /** The card's "sub-system" item: the new device form under SN1001. */
    private static YeniCihazEkle altSistemFormu() {
        CihazDetayi kart = cihazKarti("Ege", "SN1001");
        shadowOf(kart).clickMenuItem(R.id.cihazaltsistemd);
        YeniCihazEkle form = Ortam.ac(YeniCihazEkle.class, Ortam.sonraki(kart));
        assertEquals("M001 Ege Makina A.Ş. SN1001", metin(form, R.id.edittext_kodu_se) + " "
                + metin(form, R.id.edittext_firma_se) + " " + metin(form, R.id.edittext_usisno_se));
        return form;
    }

    @Test
    public void yeniAltSistemOtomatikNumarayiAlirKaydedilirVeZincirlenir() throws SQLException {
        YeniCihazEkle form = altSistemFormu();
        // A long click on the system number field asks the server for the next automatic number.
        // S00001 is the first one here, and S00002 follows once it is used.
        assertTrue(form.findViewById(R.id.edittext_sisno_se).performLongClick());
        Ortam.bekle(() -> metin(form, R.id.edittext_sisno_se).equals("S00001"));
        yaz(form, R.id.edittext_serino_se, "SR-1000");
        yaz(form, R.id.edittext_marka_se, "Termo");
        yaz(form, R.id.edittext_model_se, "T10");
        shadowOf(form).clickMenuItem(R.id.cihazkaydet);
        gosterir(form, form.getString(R.string.cihazkaydedildi));
        // CONCAT_WS joins the stored columns with single spaces, so one string checks firm, upper
        // system, serial, brand and model together.
        assertEquals("M001 SN1001 SR-1000 Termo T10", sorgu("SELECT CONCAT_WS(' ', kodu, ustsisno, serino, marka, model)"
                + " FROM cihazlar WHERE sisno = 'S00001'"));

        yaz(form, R.id.edittext_model_se, "T12");
        // The chaining item saves the current form first, so the edited model T12 is written
        // before the form finishes.
        shadowOf(form).clickMenuItem(R.id.cihazaltsistem);
        assertEquals("T12", sorgu("SELECT model FROM cihazlar WHERE sisno = 'S00001'"));
        assertTrue(form.isFinishing());
        YeniCihazEkle alt = Ortam.ac(YeniCihazEkle.class, Ortam.sonraki(form));
        // The chained form has S00001 as its upper system and an empty system number, which leaves
        // the trailing space in the expected text.
        assertEquals("M001 S00001 ", metin(alt, R.id.edittext_kodu_se) + " " + metin(alt, R.id.edittext_usisno_se)
                + " " + metin(alt, R.id.edittext_sisno_se));
        assertTrue(alt.findViewById(R.id.edittext_sisno_se).performLongClick());
        Ortam.bekle(() -> metin(alt, R.id.edittext_sisno_se).equals("S00002"));
        shadowOf(alt).clickMenuItem(R.id.cihazkaydet);
        assertEquals("S00001", sorgu("SELECT ustsisno FROM cihazlar WHERE sisno = 'S00002'"));
    }

    @Test
    public void bosVeyaKullanilanSistemNumarasiKaydedilmez() throws SQLException {
        YeniCihazEkle form = altSistemFormu();
        // A number of only spaces counts as empty and puts the required-field error on the field
        // instead of saving.
        yaz(form, R.id.edittext_sisno_se, "  ");
        shadowOf(form).clickMenuItem(R.id.cihazkaydet);
        assertEquals(form.getString(R.string.error_field_required),
                ((EditText) form.findViewById(R.id.edittext_sisno_se)).getError().toString());

        // SN2001 already belongs to firm M002, so the save is refused with the code-exists
        // snackbar.
        yaz(form, R.id.edittext_sisno_se, "SN2001");
        shadowOf(form).clickMenuItem(R.id.cihazkaydet);
        gosterir(form, form.getString(R.string.kodmevcut));
        // After a refused save, the chaining item neither finishes the form nor writes anything.
        // SN2001 keeps firm M002, and SN1001 still has one sub-system.
        shadowOf(form).clickMenuItem(R.id.cihazaltsistem);
        assertFalse(form.isFinishing());
        assertEquals("M002", sorgu("SELECT kodu FROM cihazlar WHERE sisno = 'SN2001'"));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM cihazlar WHERE ustsisno = 'SN1001'"));
    }

    // ------------------------------------------------------------ linked systems (DigerSistemler)

    /** DigerSistemler as Acikservislerimdetayi's "other systems" item opens it for slip S0001. */
    private static DigerSistemler digerSistemler() {
        // The activity is started with the firm code and the slip number S0001 as extras, as the
        // slip screen does.
        return Ortam.ac(DigerSistemler.class, new Intent(RuntimeEnvironment.getApplication(), DigerSistemler.class)
                .putExtra("kodu", "M001").putExtra("afis", "S0001"));
    }

    @Test
    public void dokunulanSistemFiseBaglanirUzunBasilanCikarilir() throws SQLException {
        DigerSistemler ekran = digerSistemler();
        ListView liste = ekran.findViewById(R.id.listview);
        String ekranda = satirlar(liste);
        assertEquals(ekranda, 3, liste.getAdapter().getCount());
        // getCnt reports whether a system is linked to the slip: "0" for SN1B01 before the tap,
        // and "1" after it.
        assertEquals("0", ((BulunanCihazlarDetayAlanlari) liste.getAdapter().getItem(satir(liste, "SN1B01"))).getCnt());

        yenilenir(liste, () -> tikla(liste, "SN1B01"));
        gosterir(ekran, ekran.getString(R.string.cihazeklendi));
        // A tap links the row by setting bagli TRUE. The later long press sets bagli back to
        // FALSE, so the row stays in diger_sistemler and is not deleted.
        assertEquals("TRUE", sorgu("SELECT bagli FROM diger_sistemler WHERE afis = 'S0001' AND sisno = 'SN1B01'"));
        assertEquals("1", ((BulunanCihazlarDetayAlanlari) liste.getAdapter().getItem(satir(liste, "SN1B01"))).getCnt());

        yenilenir(liste, () -> uzunBasVeOnayla(liste, "SN1B01"));
        gosterir(ekran, ekran.getString(R.string.cihazkaldirildi));
        assertEquals("FALSE", sorgu("SELECT bagli FROM diger_sistemler WHERE afis = 'S0001' AND sisno = 'SN1B01'"));
        assertEquals("0", ((BulunanCihazlarDetayAlanlari) liste.getAdapter().getItem(satir(liste, "SN1B01"))).getCnt());
    }

    @Test
    public void fisinKendiSistemiCikarilamazBagliSistemYenidenBaglanmaz() throws SQLException {
        DigerSistemler ekran = digerSistemler();
        ListView liste = ekran.findViewById(R.id.listview);
        // SN1001 is the slip's own system. Tapping it only reports that it is already registered,
        // and a confirmed long press reports that it cannot be removed.
        tikla(liste, "SN1001");
        gosterir(ekran, ekran.getString(R.string.cihazkayitli));
        yenilenir(liste, () -> uzunBasVeOnayla(liste, "SN1001"));
        gosterir(ekran, ekran.getString(R.string.cihazsilinemez));
        // Neither action writes a diger_sistemler row, yet SN1001 still counts as linked with "1".
        assertEquals("0", sorgu("SELECT COUNT(*) FROM diger_sistemler"));
        assertEquals("1", ((BulunanCihazlarDetayAlanlari) liste.getAdapter().getItem(satir(liste, "SN1001"))).getCnt());
    }

    @Test
    public void okunanSistemListeyiDaraltirCihazEkleFirmasiylaAcilir() {
        DigerSistemler ekran = digerSistemler();
        ListView liste = ekran.findViewById(R.id.listview);
        // Reading the rows first waits for the initial load, so the refresh caused by the scan is
        // the one yenilenir observes.
        satirlar(liste);
        shadowOf(ekran).clickMenuItem(R.id.barkodokut);
        Intent tarayici = Ortam.sonraki(ekran);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        Barcode barkod = new Barcode();
        barkod.displayValue = "SR-779";
        yenilenir(liste, () -> shadowOf(ekran).receiveResult(tarayici, CommonStatusCodes.SUCCESS,
                new Intent().putExtra("barcode", barkod)));
        String ekranda = satirlar(liste);
        assertEquals(ekranda, 1, liste.getAdapter().getCount());
        assertTrue(ekranda, ekranda.contains(":SN1B01"));

        shadowOf(ekran).clickMenuItem(R.id.cihazekle);
        YeniCihazEkle form = Ortam.ac(YeniCihazEkle.class, Ortam.sonraki(ekran));
        assertEquals("M001 Ege Makina A.Ş. ", metin(form, R.id.edittext_kodu_se) + " "
                + metin(form, R.id.edittext_firma_se) + " " + metin(form, R.id.edittext_usisno_se));
        // The add-device item opens the new-device form with M001 and its name filled in and no
        // upper system, and it finishes the linked-systems screen.
        assertTrue(ekran.isFinishing());
    }

    // ------------------------------------------------------------ meter readings (Numarator, NumaratorEkle)

    @Test
    public void numaratorOkumalariListelenirYeniOkumaToplamiylaKaydedilir() throws SQLException {
        CihazDetayi kart = cihazKarti("Ege", "SN1001");
        shadowOf(kart).clickMenuItem(R.id.cnumaratorbilgisi);
        Numarator numarator = Ortam.ac(Numarator.class, Ortam.sonraki(kart));
        String ekran = satirlar(numarator.findViewById(R.id.listview));
        // The seeded reading's lines are date and time, system number, the four counters and the
        // total 1200 + 300 + 450 + 50 = 2000.
        assertEquals("10.04.2024 11:00\nSN1001\nA4 Siyah Beyaz = 1200\nA3 Siyah Beyaz = 300\nA4 Renkli = 450\n"
                + "A3 Renkli = 50\n2000\n|", ekran);

        shadowOf(numarator).clickMenuItem(R.id.numaratorgirisi);
        NumaratorEkle giris = Ortam.ac(NumaratorEkle.class, Ortam.sonraki(numarator));
        yaz(giris, R.id.numarator_a4sb, "1300");
        yaz(giris, R.id.numarator_a3sb, "320");
        yaz(giris, R.id.numarator_a4r, "470");
        yaz(giris, R.id.numarator_a3r, "60");
        yaz(giris, R.id.numarator_fire, "4");
        // The total is worked out on the form as 1300 + 320 + 470 + 60 = 2150, and the waste value
        // 4 is not added.
        assertEquals("2150", metin(giris, R.id.numarator_toplam));
        giris.findViewById(R.id.button_numaratorekle).performClick();
        Ortam.bekle(giris::isFinishing);
        // Only the newest row, by refno, is read back, and it carries P001 as its kullanici.
        assertEquals("M001 SN1001 1300 320 470 60 4 2150 P001", sorgu("SELECT CONCAT_WS(' ', kodu, sisno, a4sb, a3sb, a4r,"
                + " a3r, fire, toplam, kullanici) FROM numaratorler ORDER BY refno DESC LIMIT 1"));

        // After saving, the entry form finishes and reopens the readings list. The new reading
        // comes first at index 0, so the list now has 2 rows.
        Numarator sonra = Ortam.ac(Numarator.class, Ortam.sonraki(giris));
        ListView liste = sonra.findViewById(R.id.listview);
        satirlar(liste);
        assertEquals(2, liste.getAdapter().getCount());
        assertTrue(Ortam.metinler(liste.getAdapter().getView(0, null, liste)).endsWith("A3 Renkli = 60\n2150\n"));
    }

    @Test
    public void kayitliOlmayanSistemeOkumaKaydedilmez() throws SQLException {
        // As Acikservislerimdetayi opens the readings of its slip's (unregistered) system number.
        Numarator numarator = Ortam.ac(Numarator.class, new Intent(RuntimeEnvironment.getApplication(), Numarator.class)
                .putExtra("kodu", "M001").putExtra("sisno", "SN9999").putExtra("afis", "S0001"));
        ListView liste = numarator.findViewById(R.id.listview);
        // The list loads with no rows, and satirlar returns "".
        assertEquals("", satirlar(liste));
        shadowOf(numarator).clickMenuItem(R.id.numaratorgirisi);
        NumaratorEkle giris = Ortam.ac(NumaratorEkle.class, Ortam.sonraki(numarator));
        yaz(giris, R.id.numarator_a4sb, "10");
        giris.findViewById(R.id.button_numaratorekle).performClick();
        // Saving for an unregistered system shows the failure toast, keeps the form open, starts
        // nothing and leaves the single reading in numaratorler.
        Ortam.bekle(() -> giris.getString(R.string.kayitbasarisiz).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(giris.isFinishing());
        assertNull(Ortam.sonraki(giris));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM numaratorler"));
    }
}
