/*
 * Drives the customer, prospect and person screens under Robolectric against a server that each
 * test starts and stops, then checks both what the screens show and what the database holds. Each
 * test first calls Ortam.girisYapilmis with the server and a set of names, and only then opens
 * screens. The helpers chain screens together: a click records the intent it started,
 * Ortam.sonraki reads that intent, and Ortam.ac opens the target screen from it. Picker results
 * are never delivered on their own, so they are fed back to the calling screen through
 * receiveResult. Database checks run SQL through the same server.
 */
package com.velvavex;

import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import erp.ErpServer;

/**
 * Customers, prospects and persons. Search, the firm and person cards, new and changed
 * firms with their special codes, new persons, shipping addresses and the place pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class MusterilerTest {

    /**
     * Set by baslat before each test and stopped by durdur after it, so each test works against
     * its own server instance.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        erp.stop();
    }

    /** The texts of every row the list shows, once its rows have arrived. */
    private static String satirlar(ListView liste) {
        // The rows arrive after the screen opens, so reading them before the adapter exists would
        // fail.
        Ortam.bekle(() -> liste.getAdapter() != null);
        // The row texts are joined with no separator, so a contains check could match text that
        // spans two rows. An empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // Each row's view is built from the adapter itself, so a row is counted whether or not
            // the list has laid it out.
            sb.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste)));
        }
        return sb.toString();
    }

    /** Waits for the list's rows, then taps the first row showing the text. */
    private static void tikla(ListView liste, String satir) {
        // Waits, because the list's rows arrive after the screen opens.
        Ortam.bekle(() -> liste.getAdapter() != null);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            android.view.View v = a.getView(i, null, liste);
            if (Ortam.metinler(v).contains(satir)) {
                // The row's position is passed as both the position and the id.
                liste.performItemClick(v, i, i);
                return;
            }
        }
        // If no row shows the text, the test fails here instead of carrying on with nothing
        // tapped.
        throw new AssertionError("no row " + satir);
    }

    /** Long-presses the field, opens the picker it starts, taps the row and hands back its result. */
    private static Intent sec(Activity ekran, int alan, Class<? extends Activity> secici, String satir) {
        // The long-press must report that it was handled; a field with no picker behind it fails
        // here.
        assertTrue(ekran.findViewById(alan).performLongClick());
        // The intent that the long-press started is also the request that the result is matched
        // against later.
        Intent istek = Ortam.sonraki(ekran);
        Activity liste = Ortam.ac(secici, istek);
        tikla(liste.findViewById(R.id.listview), satir);
        // Tapping a row must close the picker, otherwise it produced no result.
        assertTrue(liste.isFinishing());
        // Robolectric does not hand results back by itself, so the picker's result code and intent
        // are passed to the calling screen here, and that screen fills the field from them.
        shadowOf(ekran).receiveResult(istek, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
        return istek;
    }

    /**
     * Waits until the screen shows the text (a snackbar's, for one). Time passes meanwhile, so
     * that a snackbar still showing (snackbars queue app-wide) goes and lets the next one in.
     */
    private static void gosterir(Activity ekran, String yazi) {
        // Each time the condition is checked, the main looper first moves 100 ms ahead, so queued
        // UI work and timed messages run before the screen text is read again.
        Ortam.bekle(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return Ortam.metinler(ekran.getWindow().getDecorView()).contains(yazi);
        });
    }

    /** Clicks the options-menu item and opens the screen it starts. */
    private static <T extends Activity> T menudenAc(Activity ekran, int oge, Class<T> hedef) {
        // clickMenuItem goes through the screen's options-menu handling, just as a tap on the item
        // would.
        shadowOf(ekran).clickMenuItem(oge);
        return Ortam.ac(hedef, Ortam.sonraki(ekran));
    }

    private String sorgu(String sql, String... degerler) throws SQLException {
        // Returns the query's result as a string, which is why tests compare it with strings such
        // as "38.4601 27.1132".
        return Ortam.sorgu(erp, sql, degerler);
    }

    private void yurut(String sql) throws SQLException {
        // The connection is closed when the block ends. Tests use this to change the schema
        // between steps.
        try (Connection c = erp.db()) {
            c.createStatement().execute(sql);
        }
    }

    /** Menu → drawer → cards pop-up → the card's search form. */
    private static <T extends Activity> T kartlardan(int oge, Class<T> form) {
        Menu menu = Ortam.ac(Menu.class);
        android.view.Menu cekmece = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        // Selecting the cards item in the drawer shows a pop-up menu instead of starting a screen.
        menu.onNavigationItemSelected(cekmece.findItem(R.id.kartlar));
        // The pop-up is never tapped on screen, so the most recently shown one is taken and its
        // click listener is called directly with the wanted item.
        PopupMenu kartlar = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(kartlar).getOnMenuItemClickListener().onMenuItemClick(kartlar.getMenu().findItem(oge));
        return Ortam.ac(form, Ortam.sonraki(menu));
    }

    /** Presses the form's search button and opens the results screen it starts. */
    private static <T extends Activity> T ara(Activity form, Class<T> sonuclar) {
        form.findViewById(R.id.btnara).performClick();
        // The search button must close the form; the results screen is opened only after that.
        Ortam.bekle(form::isFinishing);
        return Ortam.ac(sonuclar, Ortam.sonraki(form));
    }

    /** The customer search for the code, its results screen. */
    private static BulunanMusteriler musteriBul(String kodu) {
        // An empty code is passed by some tests, presumably to reach the results screen and its
        // options menu without narrowing the search.
        Musteriler form = kartlardan(R.id.musteriler, Musteriler.class);
        yaz(form, R.id.txtkodu, kodu);
        return ara(form, BulunanMusteriler.class);
    }

    /** The customer card of M001, opened from the customer search and loaded. */
    private static Musteriler2 kart() {
        BulunanMusteriler bulunan = musteriBul("M001");
        // Tapping the firm row starts the card; the card is opened from the intent that the tap
        // started.
        tikla(bulunan.findViewById(R.id.musterilistesi), "Ege Makina");
        Musteriler2 kart = Ortam.ac(Musteriler2.class, Ortam.sonraki(bulunan));
        // The card fills its fields after it opens, so the code field showing M001 is the sign
        // that loading has finished.
        Ortam.bekle(() -> metin(kart, R.id.edittext_kodu_m).equals("M001"));
        return kart;
    }

    // ------------------------------------------------------------ customer search

    @Test
    public void musteriAramasiSecilenSehrinMusterileriniListelerKartiAcar() {
        Ortam.girisYapilmis(erp, "musteriler");
        Musteriler form = kartlardan(R.id.musteriler, Musteriler.class);
        // The country is picked before the city, in the order a user would fill the form.
        sec(form, R.id.txtulke, UlkeListesi.class, "Türkiye");
        sec(form, R.id.txtsehir, SehirListesi.class, "İzmir");
        BulunanMusteriler bulunan = ara(form, BulunanMusteriler.class);
        ListView liste = bulunan.findViewById(R.id.musterilistesi);
        String satir = satirlar(liste);
        assertTrue(satir, satir.contains("M001") && satir.contains("Ege Makina A.Ş.")
                && satir.contains("Cemal Gürsel Cad. No:12") && satir.contains("0232 111 22 33"));
        // Firms outside İzmir must be missing from the results, not just the İzmir firm present.
        assertFalse(satir, satir.contains("Başkent") || satir.contains("Marmara Otel"));

        tikla(liste, "Ege Makina");
        // Tapping a row starts the card with the firm's code in the "kodu2" extra.
        assertEquals("M001", Ortam.sonraki(bulunan).getStringExtra("kodu2"));
    }

    // ------------------------------------------------------------ customer card

    @Test
    public void musteriKartiFirmaBilgileriniKisileriniGosterirKonumunuKaydeder() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler", "kisiler", "gpskullanimi");
        // Location permission is granted up front; without it the location step below would have
        // no fix to save.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Musteriler2 kart = kart();
        assertEquals("Ege Makina A.Ş.", metin(kart, R.id.edittext_firma_m));
        assertEquals("Karşıyaka Bostanlı İzmir Türkiye", metin(kart, R.id.edittext_ilce_m) + " "
                + metin(kart, R.id.edittext_semt_m) + " " + metin(kart, R.id.edittext_sehir_m) + " "
                + metin(kart, R.id.edittext_ulke_m));
        assertEquals("3210012345 Ali Yılmaz info@egemakina.example BAYI SANAYI EGE",
                metin(kart, R.id.edittext_vnumara_m) + " " + metin(kart, R.id.edittext_yetkili_m) + " "
                + metin(kart, R.id.edittext_email1_m) + " " + metin(kart, R.id.edittext_okod1_m) + " "
                + metin(kart, R.id.edittext_grkod_m) + " " + metin(kart, R.id.edittext_bolgekod_m));
        // An empty second phone shows as an empty field, not as a placeholder.
        assertEquals("", metin(kart, R.id.edittext_tel2_m));

        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) kart.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's items appear only after the card has loaded, so the wait comes before any
        // visibility check.
        Ortam.bekle(() -> menu.findItem(R.id.kisiler) != null);
        assertTrue(menu.findItem(R.id.kisiler).isVisible());
        assertTrue(menu.findItem(R.id.gpsverisial).isVisible());
        assertFalse(menu.findItem(R.id.teklifler).isVisible());
        assertFalse(menu.findItem(R.id.servisekle).isVisible());

        MusterilerBulunanKisiler kisiler = menudenAc(kart, R.id.kisiler, MusterilerBulunanKisiler.class);
        String satir = satirlar(kisiler.findViewById(R.id.musterilistesi));
        assertTrue(satir, satir.contains("Ali Yılmaz") && satir.contains("Zeynep Demir"));
        assertFalse(satir, satir.contains("Can Öztürk"));

        LocationManager konum = (LocationManager) kart.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned on before the menu item is clicked, and the fix is simulated only after
        // it, so the location reaches a request that is already waiting.
        shadowOf(konum).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(kart).clickMenuItem(R.id.gpsverisial);
        Location yer = new Location(LocationManager.GPS_PROVIDER);
        yer.setLatitude(38.4601);
        yer.setLongitude(27.1132);
        yer.setTime(System.currentTimeMillis());
        shadowOf(konum).simulateLocation(yer);
        gosterir(kart, kart.getString(R.string.konumkaydedildi));
        // The simulated coordinates 38.4601 and 27.1132 must be stored exactly as given in the
        // firm's enlem and boylam columns.
        assertEquals("38.4601 27.1132", sorgu("SELECT CONCAT(enlem, ' ', boylam) FROM firmalar WHERE kodu = 'M001'"));
    }

    @Test
    public void musteriCihazininDigerAlanlariGosterilir() {
        Ortam.girisYapilmis(erp, "musteriler", "cihazlar");
        BulunanCihazlar cihazlar = menudenAc(kart(), R.id.firmacihazlari, BulunanCihazlar.class);
        ListView liste = cihazlar.findViewById(R.id.cihazlistesi);
        // SN2001 belongs to another firm, so the card's device list must not show it.
        assertFalse(satirlar(liste).contains("SN2001"));
        tikla(liste, "SN1001");
        CihazDetayi cihaz = Ortam.ac(CihazDetayi.class, Ortam.sonraki(cihazlar));
        DigerAlanlar diger = menudenAc(cihaz, R.id.digeralanlar, DigerAlanlar.class);
        // The other-fields text is filled after the screen opens, hence the wait.
        Ortam.bekle(() -> metin(diger, R.id.lbldigeralanlar).contains("Kurulum Yeri: Kazan Dairesi"));
    }

    // ------------------------------------------------------------ new or changed customer

    @Test
    public void yeniMusteriSecilenKodVeYerlerleKaydedilirSonraGuncellenir() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler");
        MusteriEkle ekle = menudenAc(musteriBul(""), R.id.musteriekle, MusteriEkle.class);
        yaz(ekle, R.id.edittext_kodu_ekle, "M0A1");
        yaz(ekle, R.id.edittext_firma_ekle, "Kuzey Enerji");
        Intent istek = sec(ekle, R.id.edittext_okod1_ekle, OkodListesi.class, "Son kullanıcı");
        // The special-code 1 picker is asked for the MOZELKOD1 family of codes.
        assertEquals("MOZELKOD1", istek.getStringExtra("falan"));
        sec(ekle, R.id.edittext_grkod_ekle, OkodListesi.class, "SANAYI");
        sec(ekle, R.id.edittext_ulke_ekle, UlkeListesi.class, "Türkiye");
        sec(ekle, R.id.edittext_sehir_ekle, SehirListesi.class, "İzmir");
        sec(ekle, R.id.edittext_ilce_ekle, IlceListesi.class, "Karşıyaka");
        sec(ekle, R.id.edittext_semt_ekle, SemtListesi.class, "Bostanlı");

        shadowOf(ekle).clickMenuItem(R.id.musterikaydet);
        gosterir(ekle, ekle.getString(R.string.firmakaydedildi));
        // Once the first save succeeds, the code field is locked. The second save below then
        // reports an update instead of a new firm.
        assertFalse(ekle.findViewById(R.id.edittext_kodu_ekle).isEnabled());
        assertEquals("K Kuzey Enerji SON SANAYI Türkiye İzmir Karşıyaka Bostanlı P001", sorgu("SELECT CONCAT_WS(' ', ckp,"
                + " firma, okod1, grkod, ulke, sehir, ilce, semt, pkodu) FROM firmalar WHERE kodu = 'M0A1'"));

        yaz(ekle, R.id.edittext_firma_ekle, "Kuzey Enerji A.Ş.");
        shadowOf(ekle).clickMenuItem(R.id.musterikaydet);
        gosterir(ekle, ekle.getString(R.string.firmaguncellendi));
        // Only the firm name changed, and the same row M0A1 now holds the new name.
        assertEquals("Kuzey Enerji A.Ş.", sorgu("SELECT firma FROM firmalar WHERE kodu = 'M0A1'"));
        assertFalse(ekle.findViewById(R.id.edittext_kodu_ekle).isEnabled());
    }

    @Test
    public void listedeOlmayanOzelKodEklenirUzunluguSinirlanirListedeCikar() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler", "okodyetki");
        MusteriEkle ekle = menudenAc(musteriBul(""), R.id.musteriekle, MusteriEkle.class);
        // The long-press is done by hand because the picker must stay open so that its add item
        // can be used.
        assertTrue(ekle.findViewById(R.id.edittext_bolgekod_ekle).performLongClick());
        OkodListesi liste = Ortam.ac(OkodListesi.class, Ortam.sonraki(ekle));
        assertTrue(satirlar(liste.findViewById(R.id.listview)).contains("Ege Bölgesi"));
        OkodEkle kodEkle = menudenAc(liste, R.id.okodekle, OkodEkle.class);
        assertTrue(liste.isFinishing());
        EditText kod = kodEkle.findViewById(R.id.okodekleokod);
        // Waits, because the 10-character limit may not be set yet right after the screen opens.
        Ortam.bekle(() -> kod.getFilters().length > 0 && kod.getFilters()[0] instanceof InputFilter.LengthFilter
                && ((InputFilter.LengthFilter) kod.getFilters()[0]).getMax() == 10);
        kod.setText("MARMARA-BOLGESI");
        // The length filter cuts "MARMARA-BOLGESI" (15 characters) down to its first 10,
        // "MARMARA-BO", and that shorter value is the one saved.
        assertEquals("MARMARA-BO", kod.getText().toString());
        yaz(kodEkle, R.id.okodekleaciklama, "Marmara Bölgesi");
        kodEkle.findViewById(R.id.btnokod).performClick();
        Ortam.bekle(kodEkle::isFinishing);
        assertEquals("Marmara Bölgesi", sorgu("SELECT aciklama FROM okodlar WHERE falan = 'CAR_BOLKOD' AND okod = 'MARMARA-BO'"));

        // Picking the new row by its description puts its code in the field.
        sec(ekle, R.id.edittext_bolgekod_ekle, OkodListesi.class, "Marmara Bölgesi");
        assertEquals("MARMARA-BO", metin(ekle, R.id.edittext_bolgekod_ekle));
    }

    // ------------------------------------------------------------ prospects

    @Test
    public void adayMusteriAramasiAdaylariListelerYeniAdayKaydedilir() throws SQLException {
        Ortam.girisYapilmis(erp, "adaymusteriler");
        Adaymusteriler form = kartlardan(R.id.adaymusteriler, Adaymusteriler.class);
        // The address search for "sahil" must find the Marmara Otel prospect and not the Ege
        // Makina customer.
        yaz(form, R.id.txtadres, "sahil");
        BulunanAdayMusteriler bulunan = ara(form, BulunanAdayMusteriler.class);
        ListView liste = bulunan.findViewById(R.id.musterilistesi);
        String satir = satirlar(liste);
        assertTrue(satir, satir.contains("A001") && satir.contains("Marmara Otel"));
        assertFalse(satir, satir.contains("Ege Makina"));
        tikla(liste, "Marmara Otel");
        assertEquals("A001", Ortam.sonraki(bulunan).getStringExtra("kodu2"));

        AdayMusteriEkle ekle = menudenAc(bulunan, R.id.adaymusteriekle, AdayMusteriEkle.class);
        yaz(ekle, R.id.edittext_kodu_ekle, "A0A1");
        yaz(ekle, R.id.edittext_firma_ekle, "Körfez Pansiyon");
        sec(ekle, R.id.edittext_ulke_ekle, UlkeListesi.class, "Türkiye");
        sec(ekle, R.id.edittext_sehir_ekle, SehirListesi.class, "Ankara");
        sec(ekle, R.id.edittext_ilce_ekle, IlceListesi.class, "Çankaya");
        sec(ekle, R.id.edittext_semt_ekle, SemtListesi.class, "Kızılay");
        // The prospect form saves with the same menu item id as the customer form.
        shadowOf(ekle).clickMenuItem(R.id.musterikaydet);
        gosterir(ekle, ekle.getString(R.string.firmakaydedildi));
        assertEquals("P Körfez Pansiyon Türkiye Ankara Çankaya Kızılay", sorgu("SELECT CONCAT_WS(' ', ckp, firma, ulke,"
                + " sehir, ilce, semt) FROM firmalar WHERE kodu = 'A0A1'"));

        // After the first save, changing only the phone and saving again must update the same A0A1
        // row.
        yaz(ekle, R.id.edittext_tel_ekle, "0312 555 66 77");
        shadowOf(ekle).clickMenuItem(R.id.musterikaydet);
        gosterir(ekle, ekle.getString(R.string.firmaguncellendi));
        assertEquals("P 0312 555 66 77", sorgu("SELECT CONCAT_WS(' ', ckp, telefon) FROM firmalar WHERE kodu = 'A0A1'"));
    }

    // ------------------------------------------------------------ persons

    @Test
    public void kisiAramasiKisiKartiniVeFirmasiniAcar() {
        Ortam.girisYapilmis(erp, "kisiler");
        Kisiler2 form = kartlardan(R.id.kisiler, Kisiler2.class);
        yaz(form, R.id.txtadsoyad, "ali");
        BulunanKisiler bulunan = ara(form, BulunanKisiler.class);
        ListView liste = bulunan.findViewById(R.id.musterilistesi);
        String satir = satirlar(liste);
        // A person row shows the name, the firm code and a phone.
        assertTrue(satir, satir.contains("Ali Yılmaz") && satir.contains("M001") && satir.contains("0532 000 11 22"));
        assertFalse(satir, satir.contains("Zeynep"));

        tikla(liste, "Ali Yılmaz");
        Kisiler3 kisi = Ortam.ac(Kisiler3.class, Ortam.sonraki(bulunan));
        Ortam.bekle(() -> metin(kisi, R.id.edittext_kisiadsoyad).equals("Ali Yılmaz"));
        // The person's firm shows as its name, Ege Makina A.Ş., not as the code M001.
        assertEquals("Ege Makina A.Ş. ali@egemakina.example Teknik Müdür Bakım", metin(kisi, R.id.edittext_kisiustkodu)
                + " " + metin(kisi, R.id.edittext_kisiemail1) + " " + metin(kisi, R.id.edittext_kisigorevi)
                + " " + metin(kisi, R.id.edittext_kisidepartman));
        assertEquals("", metin(kisi, R.id.edittext_kisitelefon2));
        shadowOf(kisi).clickMenuItem(R.id.firmabilgisi);
        // The firm-info item starts the firm card with the person's firm code in "kodu2".
        assertEquals("M001", Ortam.sonraki(kisi).getStringExtra("kodu2"));
    }

    @Test
    public void kartvizittenOkunanKisiFirmayaKaydedilir() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler", "kisiler");
        // Opened from the M001 card, the new-person form arrives with the firm already filled in.
        YeniKisiEkle ekle = menudenAc(kart(), R.id.kisiekle, YeniKisiEkle.class);
        assertEquals("Ege Makina A.Ş.", metin(ekle, R.id.edittext_kisiustkodu));

        // A card without a name keeps the name typed so far.
        yaz(ekle, R.id.edittext_kisiadsoyad, "Deniz");
        shadowOf(ekle).clickMenuItem(R.id.qrcode);
        // The result carries a card with a null name, which must leave "Deniz" in place.
        shadowOf(ekle).receiveResult(Ortam.sonraki(ekle), CommonStatusCodes.SUCCESS, new Intent().putExtra("CONTACT_INFO",
                new Barcode.ContactInfo(null, "Ege Makina", "", new Barcode.Phone[0], new Barcode.Email[0],
                        new String[0], new Barcode.Address[0])));
        assertEquals("Deniz", metin(ekle, R.id.edittext_kisiadsoyad));

        shadowOf(ekle).clickMenuItem(R.id.qrcode);
        Intent tarayici = Ortam.sonraki(ekle);
        // The scan item must start QRCodeScanner; its result is then faked with a full contact
        // card.
        assertEquals(QRCodeScanner.class.getName(), tarayici.getComponent().getClassName());
        // The card's WORK phone is expected to land in telefon, the MOBILE phone in ceptel, the
        // email in email and the title "Satınalma" in gorevi.
        Barcode.ContactInfo kartvizit = new Barcode.ContactInfo(
                new Barcode.PersonName("Deniz Aksoy", null, null, "Deniz", null, "Aksoy", null), "Ege Makina",
                "Satınalma", new Barcode.Phone[] {new Barcode.Phone(Barcode.Phone.WORK, "0232 111 22 36"),
                        new Barcode.Phone(Barcode.Phone.MOBILE, "0535 000 77 88")},
                new Barcode.Email[] {new Barcode.Email(Barcode.Email.WORK, "deniz@egemakina.example", null, null)},
                new String[0], new Barcode.Address[0]);
        shadowOf(ekle).receiveResult(tarayici, CommonStatusCodes.SUCCESS, new Intent().putExtra("CONTACT_INFO", kartvizit));
        assertEquals("Deniz Aksoy", metin(ekle, R.id.edittext_kisiadsoyad));
        yaz(ekle, R.id.edittext_kisidepartman, "Satınalma");

        // A save that the service fails says so, and the form stays.
        yurut("ALTER TABLE kisiler RENAME TO kisiler_yedek");
        shadowOf(ekle).clickMenuItem(R.id.kisikaydet);
        Ortam.gosterir(ekle, ekle.getString(R.string.birhataolustu));
        assertFalse(ekle.isFinishing());
        yurut("ALTER TABLE kisiler_yedek RENAME TO kisiler");
        shadowOf(ekle).clickMenuItem(R.id.kisikaydet);
        assertTrue(ekle.isFinishing());
        assertEquals("M001 0232 111 22 36 0535 000 77 88 deniz@egemakina.example Satınalma Satınalma",
                sorgu("SELECT CONCAT_WS(' ', ustkodu, telefon, ceptel, email, gorevi, departman) FROM kisiler"
                        + " WHERE kodu = 'Deniz Aksoy'"));
    }

    // ------------------------------------------------------------ the place pickers

    @Test
    public void sehirSeciciAramayaGoreDaraltirSecilenSehrinKisileriBulunur() {
        Ortam.girisYapilmis(erp, "kisiler");
        Kisiler2 form = kartlardan(R.id.kisiler, Kisiler2.class);
        sec(form, R.id.txtulke, UlkeListesi.class, "Türkiye");
        // Done by hand, not through sec, because the list is filtered before a row is tapped.
        assertTrue(form.findViewById(R.id.txtsehir).performLongClick());
        Intent istek = Ortam.sonraki(form);
        SehirListesi sehirler = Ortam.ac(SehirListesi.class, istek);
        ListView liste = sehirler.findViewById(R.id.listview);
        String satir = satirlar(liste);
        assertTrue(satir, satir.contains("Ankara") && satir.contains("İzmir"));
        SearchView arama = sehirler.findViewById(R.id.txtsearch);
        // The second argument submits the query. "Bursa" matches no city, so the not-found message
        // must appear.
        arama.setQuery("Bursa", true);
        gosterir(sehirler, sehirler.getString(R.string.kayitbulunamadi));
        arama.setQuery("Ank", true);
        // "Ank" leaves exactly one row, and Ankara is tapped from it.
        Ortam.bekle(() -> liste.getAdapter().getCount() == 1);
        tikla(liste, "Ankara");
        // The result is handed back by hand, as sec would do, since the picker was opened by hand.
        shadowOf(form).receiveResult(istek, shadowOf(sehirler).getResultCode(), shadowOf(sehirler).getResultIntent());
        assertEquals("Ankara", metin(form, R.id.txtsehir));

        BulunanKisiler bulunan = ara(form, BulunanKisiler.class);
        satir = satirlar(bulunan.findViewById(R.id.musterilistesi));
        // The search uses the picked city Ankara, so Can Öztürk is found and the İzmir person Ali
        // Yılmaz is not.
        assertTrue(satir, satir.contains("Can Öztürk"));
        assertFalse(satir, satir.contains("Ali Yılmaz"));
    }

    // ------------------------------------------------------------ shipping address

    @Test
    public void sevkAdresiSehirVeSemtSecilerekKaydedilir() throws SQLException {
        Ortam.girisYapilmis(erp, "alinansiparisler");
        // The addresses screen is opened straight from an intent holding the firm code and name,
        // the same extras the new-address screen then shows.
        Intent adresler = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                YeniSiparisEkleBulunanDigerAdresler.class).putExtra("kodu", "M001").putExtra("firmaunvan", "Ege Makina A.Ş.");
        YeniSevkAdresiEkle ekle = menudenAc(Ortam.ac(YeniSiparisEkleBulunanDigerAdresler.class, adresler),
                R.id.sevkadresiekle, YeniSevkAdresiEkle.class);
        assertEquals("M001 Ege Makina A.Ş.", metin(ekle, R.id.sevkadresi_kodu) + " " + metin(ekle, R.id.sevkadresi_firmaunvani));
        // Only the city and district are picked; the address, code and fax are typed.
        sec(ekle, R.id.sevkadresi_sehir, SehirListesi.class, "İzmir");
        sec(ekle, R.id.sevkadresi_semt, SemtListesi.class, "Bostanlı");
        yaz(ekle, R.id.sevkadresi_adreskod, "SUBE");
        yaz(ekle, R.id.sevkadresi_adres, "Liman Cad. No:7");
        yaz(ekle, R.id.sevkadresi_faks, "0232 111 22 40");
        shadowOf(ekle).clickMenuItem(R.id.sevkadresikaydet);
        // A successful save closes the screen.
        Ortam.bekle(ekle::isFinishing);
        assertEquals("Liman Cad. No:7 İzmir Bostanlı 0232 111 22 40", sorgu("SELECT CONCAT_WS(' ', adres, sehir, semt, fax)"
                + " FROM sevk_adresleri WHERE kodu = 'M001' AND adreskod = 'SUBE'"));
    }

    // ------------------------------------------------------------ error paths

    @Test
    public void bosZorunluAlanlarUyarirVeKaydedilmez() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler", "kisiler");
        MusteriEkle firma = Ortam.ac(MusteriEkle.class);
        yaz(firma, R.id.edittext_firma_ekle, "Adsız");
        shadowOf(firma).clickMenuItem(R.id.musterikaydet);
        // Saving without a code puts an error on the code field.
        assertNotNull(((EditText) firma.findViewById(R.id.edittext_kodu_ekle)).getError());

        YeniKisiEkle kisi = Ortam.ac(YeniKisiEkle.class, new Intent(firma, YeniKisiEkle.class)
                .putExtra("kodu", "M001").putExtra("firmaunvan", "Ege Makina A.Ş."));
        // A name made only of spaces counts as empty, so the save is refused and the form stays
        // open.
        yaz(kisi, R.id.edittext_kisiadsoyad, "  ");
        shadowOf(kisi).clickMenuItem(R.id.kisikaydet);
        assertNotNull(((EditText) kisi.findViewById(R.id.edittext_kisiadsoyad)).getError());
        assertFalse(kisi.isFinishing());

        YeniSevkAdresiEkle adres = Ortam.ac(YeniSevkAdresiEkle.class, new Intent(firma, YeniSevkAdresiEkle.class)
                .putExtra("kodu", "M001").putExtra("firmaunvan", "Ege Makina A.Ş."));
        // Saving with no address code marks that field.
        shadowOf(adres).clickMenuItem(R.id.sevkadresikaydet);
        assertNotNull(((EditText) adres.findViewById(R.id.sevkadresi_adreskod)).getError());
        // With no city picked, long-pressing the district shows a warning and starts no picker, so
        // sonraki returns null.
        assertTrue(adres.findViewById(R.id.sevkadresi_semt).performLongClick());
        gosterir(adres, adres.getString(R.string.sehirsecilmemis));
        assertNull(Ortam.sonraki(adres));

        OkodEkle kod = Ortam.ac(OkodEkle.class, new Intent(firma, OkodEkle.class).putExtra("falan", "CKARTGRUP")
                .putExtra("aktivite", "com.velvavex.MusteriEkle").putExtra("activityadi", "Grup"));
        // Pressing the button with no code typed marks the code field.
        kod.findViewById(R.id.btnokod).performClick();
        assertNotNull(((EditText) kod.findViewById(R.id.okodekleokod)).getError());
        // These fixed counts of firms, persons and CKARTGRUP codes would go up if any save above
        // had slipped past its check.
        assertEquals("3 3 1", sorgu("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM firmalar), (SELECT COUNT(*) FROM kisiler),"
                + " (SELECT COUNT(*) FROM okodlar WHERE falan = 'CKARTGRUP'))"));
    }

    @Test
    public void varOlanKodlarReddedilirKayitDegismez() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler", "kisiler");
        MusteriEkle firma = Ortam.ac(MusteriEkle.class);
        yaz(firma, R.id.edittext_kodu_ekle, "M001");
        yaz(firma, R.id.edittext_firma_ekle, "Başka Firma");
        shadowOf(firma).clickMenuItem(R.id.musterikaydet);
        gosterir(firma, firma.getString(R.string.kodmevcut));
        // When the code already exists, the code field stays editable so that another code can be
        // typed; the existing firm keeps its name.
        assertTrue(firma.findViewById(R.id.edittext_kodu_ekle).isEnabled());
        assertEquals("Ege Makina A.Ş.", sorgu("SELECT firma FROM firmalar WHERE kodu = 'M001'"));

        YeniKisiEkle kisi = Ortam.ac(YeniKisiEkle.class, new Intent(firma, YeniKisiEkle.class)
                .putExtra("kodu", "M002").putExtra("firmaunvan", "Başkent Isı Ltd."));
        yaz(kisi, R.id.edittext_kisiadsoyad, "Ali Yılmaz");
        shadowOf(kisi).clickMenuItem(R.id.kisikaydet);
        // A second "Ali Yılmaz" is refused even under M002. The form stays open and the existing
        // row still belongs to M001.
        assertFalse(kisi.isFinishing());
        assertEquals("M001", sorgu("SELECT ustkodu FROM kisiler WHERE kodu = 'Ali Yılmaz'"));

        OkodEkle kod = Ortam.ac(OkodEkle.class, new Intent(firma, OkodEkle.class).putExtra("falan", "MOZELKOD1")
                .putExtra("aktivite", "com.velvavex.MusteriEkle").putExtra("activityadi", "Özel Kod 1"));
        EditText okod = kod.findViewById(R.id.okodekleokod);
        // Waits for the length filter, so that setText below passes through the same filter a
        // user's typing would.
        Ortam.bekle(() -> okod.getFilters().length > 0 && okod.getFilters()[0] instanceof InputFilter.LengthFilter);
        okod.setText("BAYI");
        kod.findViewById(R.id.btnokod).performClick();
        // Saving an existing code shows a dialog. The test waits for it to close, then checks that
        // the screen stays open and the description "Bayi" is unchanged.
        Ortam.bekle(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(kod.isFinishing());
        assertEquals("Bayi", sorgu("SELECT aciklama FROM okodlar WHERE falan = 'MOZELKOD1' AND okod = 'BAYI'"));
    }

    @Test
    public void bulunamayanAramaUyarirKapaliGpsAyarlaraYonlendirir() throws SQLException {
        Ortam.girisYapilmis(erp, "musteriler", "gpskullanimi");
        // Searching for code "X" finds nothing: the not-found message appears and the list has no
        // rows.
        BulunanMusteriler bulunan = musteriBul("X");
        gosterir(bulunan, bulunan.getString(R.string.kayitbulunamadi));
        assertEquals(0, ((ListView) bulunan.findViewById(R.id.musterilistesi)).getAdapter().getCount());

        Musteriler2 kart = kart();
        LocationManager konum = (LocationManager) kart.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(konum).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(konum).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the location item shows a dialog instead of saving a location.
        shadowOf(kart).clickMenuItem(R.id.gpsverisial);
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The stored latitude still reads 38.4600, not a new fix.
        assertEquals("38.4600", sorgu("SELECT enlem FROM firmalar WHERE kodu = 'M001'"));
    }

    @Test
    public void ikinciAramaIlkSonuclarinSatirlariniDegistirmez() {
        Ortam.girisYapilmis(erp, "musteriler");
        BulunanMusteriler ilk = musteriBul("M001");
        ListView liste = ilk.findViewById(R.id.musterilistesi);
        // Each list is passed to Ortam.satir with the row it must show, before the test goes on.
        Ortam.satir(liste, "Ege Makina");
        BulunanMusteriler ikinci = musteriBul("M002");
        Ortam.satir(ikinci.findViewById(R.id.musterilistesi), "Başkent Isı");

        // The first results screen, still open, must keep its own rows after the second search, so
        // tapping Ege Makina there still starts the card for M001.
        tikla(liste, "Ege Makina");
        assertEquals("M001", Ortam.sonraki(ilk).getStringExtra("kodu2"));
    }
}
