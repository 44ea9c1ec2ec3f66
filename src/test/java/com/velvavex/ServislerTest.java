/*
 * Robolectric tests that drive the open-service screens through their real activities, against an
 * ErpServer started before each test and stopped after it. Each test logs in through Ortam, sets
 * preferences, and opens each screen from the intent the previous one started. It then touches
 * views, menu items and dialog buttons as a user would, and checks the results on screen or in the
 * database with SQL. Shared helpers follow the usual path: service menu, open slip list, slip
 * S0001, waiting for each asynchronous load before asserting. Location fixes come from the shadow
 * LocationManager, and rows are changed directly to force started, closed or refused states.
 */
package com.velvavex;

import static com.velvavex.Ortam.uzunBas;
import static com.velvavex.Ortam.tikla;
import static com.velvavex.Ortam.tercih;
import static com.velvavex.Ortam.gosterir;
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
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalTime;

import erp.ErpServer;

/**
 * Open services: the service menu, the open-slip list, the technician's slip screen
 * with start and finish of work, saving, ready steps and its other screens, operations,
 * navigation, the past service detail, and the customer's signature from the slip screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServislerTest {

    /**
     * The server behind every screen and behind the sorgu and guncelle helpers; baslat replaces it
     * for each test.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        // Runs even when an assertion has failed, so each server started in baslat is stopped.
        erp.stop();
    }





    /** The texts of every row the list shows. */
    private static String satirlar(ListView liste) {
        // Adapters are set only after an asynchronous load, so reading rows any earlier would find
        // no adapter at all.
        Ortam.bekle(() -> liste.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so rows below the visible area are
            // read too; the assertions expect each text to be followed by a newline, as in "M001 -
            // SN1001\n".
            sb.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste)));
        }
        return sb.toString();
    }

    /** Presses the button of the dialog on screen, as the user would. */
    private static void tus(int dugme) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dugme).performClick();
        // The main looper stays paused in these tests, so work the click posts runs only when the
        // looper is idled here, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void onayla() {
        // The confirm dialogs used here (start work, finish work, delete a step) are all answered
        // with the positive button.
        tus(DialogInterface.BUTTON_POSITIVE);
    }


    /** The GPS as the device gives it: enabled, allowed, and its fix delivered when asked for. */
    private static LocationManager gpsAcik() {
        Context app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so any runtime permission check the screen
        // makes passes without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network providers are both enabled, so whichever provider the screen asks for
        // reports itself on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The screens read this preference for GPS use;
        // gpsKullanilmayincaNavigasyonListesiYuklenir leaves it unset to show the list still loads
        // without it.
        tercih("gpskullanimi", "E");
        return lm;
    }

    private static void konum(LocationManager lm, double enlem, double boylam) {
        // The fix is built for the GPS provider with the given latitude and longitude.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(enlem);
        l.setLongitude(boylam);
        // Stamped with the current wall-clock time, so the fix carries a time equal to the moment
        // it is handed over.
        l.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners registered with the shadow at this moment, so callers
        // call this only after the screen has asked for location, such as right after a start or
        // finish confirmation.
        shadowOf(lm).simulateLocation(l);
    }
    private String sorgu(String sql, String... degerler) throws SQLException {
        // Returns one query result as text; a SQL NULL comes back as null, which the closed-slip
        // test checks with assertNull.
        return Ortam.sorgu(erp, sql, degerler);
    }

    private void guncelle(String sql) throws SQLException {
        // Runs one statement straight on the server's database, outside the app, to put rows into
        // the states the screens then meet.
        try (Connection c = erp.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.executeUpdate();
        }
    }

    /** Servis_menu's row titled so, tapped: the screen it starts, started. */
    private static <T extends Activity> T menudenAc(int baslik, Class<T> ekran) {
        // Menu rows are found by their displayed title, so the resource string given must match
        // the row text.
        Servis_menu menu = Ortam.ac(Servis_menu.class);
        tikla(menu.findViewById(R.id.listview), menu.getString(baslik));
        // Builds the target activity from the intent the menu started, so a tap that opens
        // something else fails there.
        return Ortam.ac(ekran, Ortam.sonraki(menu));
    }

    /** Service menu → my open slips → the slip S0001, once its fields have arrived. */
    private static Acikservislerimdetayi fis() {
        Acikservislerimlistesi liste = menudenAc(R.string.acikservislerim, Acikservislerimlistesi.class);
        // The open-slip list shows S0001 as "M001 - SN1001"; tapping it starts the detail screen
        // with the slip's extras.
        tikla(liste.findViewById(R.id.musterilistesi), "M001 - SN1001");
        Acikservislerimdetayi ekran = Ortam.ac(Acikservislerimdetayi.class, Ortam.sonraki(liste));
        // The slip's fields arrive asynchronously; the company field being non-empty is taken as
        // the sign the rest are filled too.
        Ortam.bekle(() -> metin(ekran, R.id.edittext_basfirma).length() > 0);
        return ekran;
    }

    /** With operations on, the slip S0001's "add step" menu → its operations screen. */
    private IslemEkle islemEkle() {
        Ortam.girisYapilmis(erp);
        // Operations are turned on with the servisislem preference before the slip opens; the "add
        // step" menu item then leads to IslemEkle.
        tercih("servisislem", "E");
        Acikservislerimdetayi fis = fis();
        shadowOf(fis).clickMenuItem(R.id.adimekle);
        return Ortam.ac(IslemEkle.class, Ortam.sonraki(fis));
    }

    // ------------------------------------------------------------ service menu and open slips

    @Test
    public void servisMenusuIzinliGirisleriVeAcikFisSayisiniGosterirVeAcar() {
        // Only the devices and navigation permissions are granted, so rows needing other
        // permissions (open service, technician signature, all services) must be absent.
        Ortam.girisYapilmis(erp, "cihazlar", "navigasyon");
        tercih("fisyolu", "anyType{}");
        Servis_menu menu = Ortam.ac(Servis_menu.class);
        ListView liste = menu.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null);
        String ekran = satirlar(liste);
        // The open-slip row shows its title and then the count of open slips on the next line; the
        // seed has one, S0001.
        assertTrue(ekran, ekran.contains(menu.getString(R.string.acikservislerim) + "\n1\n"));
        assertTrue(ekran, ekran.contains(menu.getString(R.string.cihazlar)));
        assertFalse(ekran, ekran.contains(menu.getString(R.string.servisac)));
        assertFalse(ekran, ekran.contains(menu.getString(R.string.teknimza)));
        assertFalse(ekran, ekran.contains(menu.getString(R.string.tumservisler)));

        // Tapping navigation starts AcikServislerimNavigasyon and finishes the menu, as the next
        // two assertions check.
        tikla(liste, menu.getString(R.string.navigasyon));
        assertEquals(AcikServislerimNavigasyon.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void acikFisListesiFisleriGosterirUzunBasmaArarDokunmaFisiAcar() {
        // Only plain login is needed here; the open-slip row is reached through menudenAc.
        Ortam.girisYapilmis(erp);
        Acikservislerimlistesi liste = menudenAc(R.string.acikservislerim, Acikservislerimlistesi.class);
        ListView lv = liste.findViewById(R.id.musterilistesi);
        String ekran = satirlar(lv);
        // Each slip row shows its code and serial number, the company, the date with the reporter,
        // and the complaint text, each on its own line.
        assertTrue(ekran, ekran.contains("M001 - SN1001\n"));
        assertTrue(ekran, ekran.contains("Ege Makina A.Ş.\n"));
        assertTrue(ekran, ekran.contains("02.05.2024 - " + liste.getString(R.string.bildiren) + " :Ali Yılmaz\n"));
        assertTrue(ekran, ekran.contains("Kombi su akıtıyor\n"));
        // M002's slip does not show here, which the list's filter must keep so.
        assertFalse(ekran, ekran.contains("M002"));

        // A long press opens a dialog whose negative button dials the customer's phone number.
        uzunBas(lv, "M001 - SN1001");
        tus(DialogInterface.BUTTON_NEGATIVE);
        Intent arama = Ortam.sonraki(liste);
        assertEquals(Intent.ACTION_DIAL, arama.getAction());
        // The dial intent carries the number as a tel: URI, spaces and all.
        assertEquals("tel:0532 000 11 22", arama.getData().toString());

        tikla(lv, "M001 - SN1001");
        Intent fis = Ortam.sonraki(liste);
        assertEquals(Acikservislerimdetayi.class.getName(), fis.getComponent().getClassName());
        // The slip number and customer code travel as the extras "afis" and "kodu"; the list
        // finishes once the slip opens.
        assertEquals("S0001 M001", fis.getStringExtra("afis") + " " + fis.getStringExtra("kodu"));
        assertTrue(liste.isFinishing());
    }

    // ------------------------------------------------------------ the technician's slip screen

    @Test
    public void iseKonumlaBaslanirIsKonumlaBitirilirMusteriImzasiAcilir() throws SQLException {
        Ortam.girisYapilmis(erp);
        // A report path is set so the finish flow goes on to the customer signature screen this
        // test expects.
        tercih("fisyolu", "http://rapor.example/");
        LocationManager lm = gpsAcik();
        Acikservislerimdetayi ekran = fis();
        assertEquals("02.05.2024 08:45", metin(ekran, R.id.edittext_bastarih) + " "
                + metin(ekran, R.id.edittext_basbildirilensaat));
        assertEquals("SN1001", metin(ekran, R.id.edittext_bassistemno));
        assertEquals("Isıtek", metin(ekran, R.id.edittext_basmarka));
        assertEquals("03.05.2024", metin(ekran, R.id.edittext_basrandtarihi));
        // The service date stays empty until work starts; starting work fills it.
        assertEquals("", metin(ekran, R.id.edittext_basservistarihi));

        ekran.findViewById(R.id.fab_isebasla).performClick();
        // The location fix is sent only after the start confirmation, when the screen is waiting
        // for it; sent any earlier, the screen would never receive it.
        onayla();
        konum(lm, 38.45, 27.12);
        gosterir(ekran, ekran.getString(R.string.isebaslandi));
        // The start fix's latitude and longitude are stored on the slip as enlem and boylam, 38.45
        // and 27.12 here.
        assertEquals("38.45 27.12", sorgu("SELECT CONCAT(enlem, ' ', boylam) FROM servisler WHERE afis = 'S0001'"));
        // The start date written to gtarih is the same date the screen now shows as the service
        // date.
        assertEquals(metin(ekran, R.id.edittext_basservistarihi),
                sorgu("SELECT FORMATDATETIME(gtarih, 'dd/MM/yyyy') FROM servisler WHERE afis = 'S0001'"));

        // The field edittext_basaciklama is stored in the column netice, as the later query shows,
        // and it must be filled before finishing.
        yaz(ekran, R.id.edittext_basaciklama, "Conta değiştirildi");
        yaz(ekran, R.id.edittext_istesalmus, "Ali Yılmaz");
        ekran.findViewById(R.id.fab_isibitir).performClick();
        onayla();
        // A second, different fix is sent after the finish confirmation, so the finish latitude
        // (38.46) can be told apart from the start latitude (38.45).
        konum(lm, 38.46, 27.13);
        // Finishing saves the slip in the background; the started signature screen is the sign
        // that the save has ended.
        Ortam.bekle(() -> shadowOf(ekran).peekNextStartedActivity() != null);
        // After finishing, the slip is closed in the database; kapali reads back as TRUE.
        assertEquals("TRUE", kapali());
        // The result text, the receiving person and the finish latitude aenlem are stored in one
        // row, joined here with "|".
        assertEquals("Conta değiştirildi|Ali Yılmaz|38.46", sorgu(
                "SELECT CONCAT_WS('|', netice, istesalmus, aenlem) FROM servisler WHERE afis = 'S0001'"));
        Intent imza = Ortam.sonraki(ekran);
        assertEquals(MusteriImza.class.getName(), imza.getComponent().getClassName());
        assertEquals("S0001 M001 SN1001", imza.getStringExtra("afis") + " " + imza.getStringExtra("kodu") + " "
                + imza.getStringExtra("sisno"));
        // Opening the signature screen from the intent checks it can start with those extras.
        Ortam.ac(MusteriImza.class, imza);
    }

    private String kapali() {
        // Wraps the checked SQLException in an AssertionError, so a failing query ends the test as
        // a failure.
        try {
            return sorgu("SELECT kapali FROM servisler WHERE afis = 'S0001'");
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sonucAlanlariKaydedilirHazirIslemEklenirFisYazdirilir() throws SQLException {
        // Saving, a ready step and printing all go through the slip screen's options menu.
        Ortam.girisYapilmis(erp);
        tercih("fisyolu", "http://rapor.example/");
        Acikservislerimdetayi ekran = fis();
        yaz(ekran, R.id.edittext_basaciklama, "Pompa değişecek");
        yaz(ekran, R.id.edittext_basnot, "Parça siparişi verildi");
        yaz(ekran, R.id.edittext_basarzokod1, "BAKIM");
        // The update menu item saves the fields without closing the slip; kapali stays FALSE
        // below.
        shadowOf(ekran).clickMenuItem(R.id.guncelle);
        gosterir(ekran, ekran.getString(R.string.servisguncellendi));
        // The fields map as result to netice, note to aciklama and code to arzokod1.
        assertEquals("Pompa değişecek|Parça siparişi verildi|BAKIM|FALSE", sorgu(
                "SELECT CONCAT_WS('|', netice, aciklama, arzokod1, kapali) FROM servisler WHERE afis = 'S0001'"));

        // The "start shift" ready step writes one row to servis_islemleri with a fixed status and
        // description, under technician P001.
        shadowOf(ekran).clickMenuItem(R.id.mesaibasla);
        gosterir(ekran, ekran.getString(R.string.islemkaydedildi));
        assertEquals("MESAİ BAŞLA|MESAİYE BAŞLANDI|P001", sorgu(
                "SELECT CONCAT_WS('|', durum, aciklama, teknisyen) FROM servis_islemleri WHERE afis = 'S0001'"));

        // The document number typed here is saved as part of printing; the query after the print
        // screen opens shows it stored.
        yaz(ekran, R.id.edittext_basevrakno, "EVR-7");
        shadowOf(ekran).clickMenuItem(R.id.fisyazdir);
        // The print screen starts only after the save returns, so the test waits for a started
        // activity.
        Ortam.bekle(() -> shadowOf(ekran).peekNextStartedActivity() != null);
        assertEquals(ServisFisiYazdir.class.getName(), Ortam.sonraki(ekran).getComponent().getClassName());
        assertEquals("EVR-7", sorgu("SELECT evrak FROM servisler WHERE afis = 'S0001'"));
    }

    @Test
    public void fisEkraniDigerEkranlariniAcar() throws SQLException {
        // A start date and start time are set in the database, so the slip opens as already
        // started and its menu items lead to their screens.
        guncelle("UPDATE servisler SET gtarih = DATE '2024-05-03', vsaat = TIME '10:05:00' WHERE afis = 'S0001'");
        Ortam.girisYapilmis(erp);
        Acikservislerimdetayi ekran = fis();
        // The start time shows as hours and minutes only, 10:05 from 10:05:00.
        assertEquals("10:05", metin(ekran, R.id.edittext_basservisbaslangicsaati));
        int[] menuler = {R.id.kullanilanmalzemeekle, R.id.digersistemler, R.id.fotocek, R.id.checklistitem,
                R.id.digeralanlar, R.id.firmabilgisi, R.id.cihazbilgisi};
        Class<?>[] ekranlar = {AcikServislerimKullanilanMalzemeListesi.class, DigerSistemler.class,
                Servisfotoekle.class, CheckListRaporlari.class, DigerAlanlar.class, Musteriler2.class, CihazDetayi.class};
        // The two arrays are paired by index: each menu item must start the screen class at the
        // same position.
        for (int i = 0; i < menuler.length; i++) {
            shadowOf(ekran).clickMenuItem(menuler[i]);
            Intent acilan = Ortam.sonraki(ekran);
            assertEquals(ekranlar[i].getName(), acilan.getComponent().getClassName());
        }
    }

    @Test
    public void baslamadanBitirmeSonucsuzBitirmeVeKapaliFisUyarir() throws SQLException {
        Ortam.girisYapilmis(erp);
        Acikservislerimdetayi ekran = fis();
        // Finishing before any start date shows a warning and changes nothing.
        ekran.findViewById(R.id.fab_isibitir).performClick();
        onayla();
        gosterir(ekran, ekran.getString(R.string.isebaslanmamis));
        shadowOf(ekran).clickMenuItem(R.id.fotocek);
        // While work has not started the photo menu item starts nothing; sonraki returns null when
        // no activity was started.
        assertNull(Ortam.sonraki(ekran));

        // Typing a service date and start time stands in for a start, which is enough for the
        // screen to go on and check the required result field.
        yaz(ekran, R.id.edittext_basservistarihi, "03/05/2024");
        yaz(ekran, R.id.edittext_basservisbaslangicsaati, "10:05");
        ekran.findViewById(R.id.fab_isibitir).performClick();
        onayla();
        // With the result empty, finishing stops with the required-field error on that field
        // instead of saving.
        assertEquals(ekran.getString(R.string.error_field_required),
                ((EditText) ekran.findViewById(R.id.edittext_basaciklama)).getError().toString());

        // The slip is closed behind the screen's back, so the server refuses the start.
        guncelle("UPDATE servisler SET kapali = TRUE WHERE afis = 'S0001'");
        ekran.findViewById(R.id.fab_isebasla).performClick();
        onayla();
        gosterir(ekran, ekran.getString(R.string.birhataolustu));
        // After the refusal the start date is still NULL, so nothing was written.
        assertNull(sorgu("SELECT gtarih FROM servisler WHERE afis = 'S0001'"));
    }

    // ------------------------------------------------------------ operations

    @Test
    public void islemEklenirListelenirVeSilinir() throws SQLException {
        // Slip S0001 has no operations in the seed, so the list starts empty.
        IslemEkle ekran = islemEkle();
        ListView liste = ekran.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null);
        assertEquals(0, liste.getAdapter().getCount());

        // Saving with no description is stopped by the required-field error, and no row is
        // written.
        shadowOf(ekran).clickMenuItem(R.id.islemkaydet);
        assertEquals(ekran.getString(R.string.error_field_required),
                ((EditText) ekran.findViewById(R.id.edittext_servisislem_aciklama)).getError().toString());
        assertEquals("0", sorgu("SELECT COUNT(*) FROM servis_islemleri WHERE afis = 'S0001'"));

        yaz(ekran, R.id.edittext_servisislem_durumkodu, "ARIZA");
        yaz(ekran, R.id.edittext_servisislem_aciklama, "Filtre temizlendi");
        // A time picked, then a long press whose picker is cancelled: the time shown is saved.
        for (int alan : new int[] {R.id.edittext_servisislem_saat1, R.id.edittext_servisislem_saat2}) {
            ekran.findViewById(alan).performLongClick();
            TimePickerDialog secici = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The hour is always moved 12 hours from now, such as 9 to 21 or 15 to 3, so the
            // picked time differs from the default the field shows.
            secici.updateTime((LocalTime.now().getHour() + 12) % 24, 0);
            secici.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ekran.findViewById(alan).performLongClick();
            ShadowDialog.getLatestDialog().cancel();
        }
        // The text shown in both fields is taken as the expected value, however the hour turned
        // out.
        String saat = metin(ekran, R.id.edittext_servisislem_saat1) + " - " + metin(ekran, R.id.edittext_servisislem_saat2);
        shadowOf(ekran).clickMenuItem(R.id.islemkaydet);
        gosterir(ekran, ekran.getString(R.string.islemkaydedildi));
        // The list reloads after the save; waiting for one row avoids reading the old, empty
        // adapter.
        Ortam.bekle(() -> liste.getAdapter().getCount() == 1);
        // Each operation row shows its time range, then "status - description" on the next line.
        assertTrue(satirlar(liste), satirlar(liste).contains(saat + "\nARIZA - Filtre temizlendi\n"));
        assertEquals("P001", sorgu("SELECT teknisyen FROM servis_islemleri WHERE afis = 'S0001'"));

        // A long press on the row asks for confirmation; confirming deletes it on the server and
        // shows a message.
        uzunBas(liste, "Filtre temizlendi");
        onayla();
        gosterir(ekran, ekran.getString(R.string.islemsilindi));
        assertEquals("0", sorgu("SELECT COUNT(*) FROM servis_islemleri WHERE afis = 'S0001'"));
    }

    @Test
    public void islemSayfayiDoldurunkaSonrakiIslemlerKaydirincaGelir() throws SQLException {
        // 49 operations are seeded for S0001 with SYSTEM_RANGE, one short of the list's first page
        // of 50.
        guncelle("INSERT INTO servis_islemleri (afis, teknisyen, saat1, saat2) SELECT 'S0001', 'P001',"
                + " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM SYSTEM_RANGE(1, 49)");
        IslemEkle ekran = islemEkle();
        ListView liste = ekran.findViewById(R.id.listview);
        // All 49 seeded rows must have arrived before the first add, so that each add is checked
        // against a known count.
        Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() == 49);
        for (String aciklama : new String[] {"Filtre temizlendi", "Conta değişti"}) {
            yaz(ekran, R.id.edittext_servisislem_durumkodu, "ARIZA");
            yaz(ekran, R.id.edittext_servisislem_aciklama, aciklama);
            // Ortam.yenilenir runs the save and waits for the list to reload, so the second save
            // starts only after the first one's reload.
            Ortam.yenilenir(liste, () -> shadowOf(ekran).clickMenuItem(R.id.islemkaydet));
        }
        // After two adds there are 51 rows, but the list still shows 50: only one page is loaded.
        assertEquals(50, liste.getAdapter().getCount());
        Ortam.sonaKaydir(liste);
        // Scrolling to the end loads the next page, which brings the 51st row.
        Ortam.bekle(() -> liste.getAdapter().getCount() == 51);
    }

    // ------------------------------------------------------------ navigation

    @Test
    public void navigasyonUzakliklariGosterirVeHaritayaAdresVerir() throws SQLException {
        Ortam.girisYapilmis(erp, "navigasyon");
        // GPS is on here, so the list shows each slip's distance from the device.
        LocationManager lm = gpsAcik();
        PackageInfo harita = new PackageInfo();
        harita.packageName = "com.google.android.apps.maps";
        harita.applicationInfo = new ApplicationInfo();
        harita.applicationInfo.packageName = harita.packageName;
        // An installed maps package makes the route intent target that app; the assertions check
        // its package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(harita);
        AcikServislerimNavigasyon ekran = menudenAc(R.string.navigasyon, AcikServislerimNavigasyon.class);
        // Same latitude and 0.1° of longitude apart: 0.1 × 111.32 km × cos 38.46° ≈ 8.7 km, the
        // distance the row shows.
        konum(lm, 38.4622, 27.2112);
        ListView liste = ekran.findViewById(R.id.musterilistesi);
        Ortam.bekle(() -> liste.getAdapter() != null);
        assertTrue(satirlar(liste), satirlar(liste).contains("M001 - SN1001 - 8.7 Km\n"));

        tikla(liste, "M001 - SN1001");
        Intent yol = Ortam.sonraki(ekran);
        // Tapping a slip starts a route view whose destination is the slip's stored coordinates.
        assertEquals(Intent.ACTION_VIEW, yol.getAction());
        assertEquals("com.google.android.apps.maps", yol.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?f=d&daddr=38.4622,27.1112&dirflg=d&layer=t", yol.getDataString());

        // With the coordinates blanked, the route intent uses the customer's address text as its
        // destination instead.
        guncelle("UPDATE servisler SET enlem = '', boylam = '' WHERE afis = 'S0001'");
        AcikServislerimNavigasyon yeni = menudenAc(R.string.navigasyon, AcikServislerimNavigasyon.class);
        // A fix is sent again, because the second screen is a new activity waiting for a location
        // of its own.
        konum(lm, 38.4622, 27.2112);
        tikla(yeni.findViewById(R.id.musterilistesi), "M001 - SN1001");
        assertEquals("http://maps.google.com/maps?f=d&daddr=Cemal Gürsel Cad. No:12 Karşıyaka İzmir&dirflg=d&layer=t",
                Ortam.sonraki(yeni).getDataString());
    }

    // ------------------------------------------------------------ past service detail

    @Test
    public void gecmisServisDetayiVeIslemleriGosterilirFisiYazdirilir() {
        Ortam.girisYapilmis(erp);
        // Operations are turned on, and a report path is set for the print screen.
        tercih("servisislem", "E");
        tercih("fisyolu", "http://rapor.example/");
        // The past slip S0C01 is opened straight from an intent carrying the same extras the
        // all-services list would pass, including that list as the activity to return to.
        ServisDetayi ekran = Ortam.ac(ServisDetayi.class, new Intent(RuntimeEnvironment.getApplication(), ServisDetayi.class)
                .putExtra("afis", "S0C01").putExtra("kodu", "M002").putExtra("gonderilenkodu", "M002")
                .putExtra("gonderilensisno", "SN2001").putExtra("activity", TumServislerListesi.class.getName()));
        // The detail loads asynchronously; a non-empty company field is taken as the sign it has
        // arrived.
        Ortam.bekle(() -> metin(ekran, R.id.edittext_basfirma).length() > 0);
        // All texts on the screen's window are joined, so field values can be found without naming
        // each view.
        String alanlar = Ortam.metinler(ekran.getWindow().getDecorView());
        assertTrue(alanlar, alanlar.contains("Başkent Isı Ltd.\n"));
        assertTrue(alanlar, alanlar.contains("Ateşleme elektrodu değişti\n"));
        assertTrue(alanlar, alanlar.contains("11:15\n"));

        shadowOf(ekran).clickMenuItem(R.id.servisislemleri);
        ServisGecmisiIslemler islemler = Ortam.ac(ServisGecmisiIslemler.class, Ortam.sonraki(ekran));
        ListView liste = islemler.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null);
        // The history rows arrive in this order, each as a time range, then "status -
        // description", then the date.
        assertEquals("09:00 - 09:00\nYOLA ÇIK - YOLA ÇIKILDI\n11.04.2024\n09:40 - 10:30\nARIZA - Elektrod değiştirildi\n11.04.2024\n",
                satirlar(liste));

        int[] menuler = {R.id.digeralanlar, R.id.kullanilanmalzemeler, R.id.eklenenresimler, R.id.firmakarti};
        Class<?>[] ekranlar = {DigerAlanlar.class, ServisGecmisiKullanilanMalzemeListesi.class, EklenenResimler.class,
                Musteriler2.class};
        // The menu items and screen classes are paired by index, as on the open slip screen.
        for (int i = 0; i < menuler.length; i++) {
            shadowOf(ekran).clickMenuItem(menuler[i]);
            assertEquals(ekranlar[i].getName(), Ortam.sonraki(ekran).getComponent().getClassName());
        }
        shadowOf(ekran).clickMenuItem(R.id.fisyazdir);
        Intent yazdir = Ortam.sonraki(ekran);
        assertEquals(ServisFisiYazdir.class.getName(), yazdir.getComponent().getClassName());
        // The print intent carries the slip, firm and serial number, and "SD" as its donus value.
        assertEquals("S0C01 M002 SN2001 SD", yazdir.getStringExtra("afis") + " " + yazdir.getStringExtra("kodu") + " "
                + yazdir.getStringExtra("sisno") + " " + yazdir.getStringExtra("donus"));
    }

    @Test
    public void gpsKullanilmayincaNavigasyonListesiYuklenir() {
        // The GPS preference is not set here, and the navigation list still loads and shows the
        // slip.
        Ortam.girisYapilmis(erp, "navigasyon");
        AcikServislerimNavigasyon ekran = menudenAc(R.string.navigasyon, AcikServislerimNavigasyon.class);
        ListView liste = ekran.findViewById(R.id.musterilistesi);
        Ortam.bekle(() -> liste.getAdapter() != null);
        assertTrue(satirlar(liste), satirlar(liste).contains("M001 - SN1001"));
    }
}
