/*
 * Drives the used-material screens of a service slip under Robolectric against an ErpServer that
 * every test starts and logs into, then checks both the screens and the kullanilan_malzemeler
 * table. The material list opens for slip S0001, which starts with one material row. The add form
 * is reached through that list's options menu. Every picker (stock, currency, depot, device) is
 * opened by long-pressing a field, answered by tapping a row, and fed back to the caller with
 * receiveResult. The row helpers wait for loading to finish before reading any view, because lists
 * fill asynchronously behind a progress dialog.
 */
package com.velvavex;

import static com.velvavex.Ortam.barkod;
import static com.velvavex.Ortam.gosterir;
import static com.velvavex.Ortam.yaz;
import static com.velvavex.Ortam.metin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.sql.SQLException;

import erp.ErpServer;

/**
 * The materials used on an open service slip (list, delete, add, change) with the
 * stock, currency and depot pickers, and the device picker of a slip.
 */
@RunWith(RobolectricTestRunner.class)
public class MalzemelerTest {

    /**
     * Replaced in every setup, so rows that one test deletes or inserts are not seen by the next
     * test.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        erp = Ortam.baslat();
        // Every screen here needs a logged-in session, so the login is done before any activity
        // opens.
        Ortam.girisYapilmis(erp);
    }

    @After
    public void durdur() {
        // JUnit runs @After even when a test fails, so the server is stopped either way.
        erp.stop();
    }

    /** Waits until the list's rows are loaded and shown (the progress dialog closed). */
    private static ListView satirlar(Activity a, int id, int adet) {
        ListView liste = a.findViewById(id);
        // All three conditions must hold together: an adapter exists, it has exactly adet rows,
        // and the newest dialog is not a ProgressDialog that is still showing. A caller therefore
        // never reads rows while a load is running.
        Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() == adet
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return liste;
    }

    private static String satir(ListView liste, int i) {
        // Builds a fresh row view (convertView null) and joins its texts through Ortam.metinler,
        // so callers check the result with contains.
        return Ortam.metinler(liste.getAdapter().getView(i, null, liste));
    }

    /** Taps the first row showing the text. */
    private static void tikla(ListView liste, String yazi) {
        Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() > 0);
        ListAdapter a = liste.getAdapter();
        // Scans the rows in adapter order and clicks the first match, passing i as both position
        // and id. If no row matches, it throws an AssertionError that names the text.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, liste);
            if (Ortam.metinler(v).contains(yazi)) {
                liste.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + yazi);
    }

    /** Long-presses the field, taps the row in the picker it opens and hands back its result. */
    private static void sec(Activity ekran, int alan, Class<? extends Activity> secici, int liste, String yazi) {
        // performLongClick is true only when a long-click handler consumed the press, so this
        // assert proves that the field is wired to open a picker.
        assertTrue(ekran.findViewById(alan).performLongClick());
        Intent istek = Ortam.sonraki(ekran);
        Activity s = Ortam.ac(secici, istek);
        tikla(s.findViewById(liste), yazi);
        // The picker must finish itself after the row tap; only then are its result code and
        // intent final.
        assertTrue(s.isFinishing());
        // Robolectric does not carry one activity's result to another, so the picker's code and
        // data are delivered to the caller by hand under the same request intent.
        shadowOf(ekran).receiveResult(istek, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }



    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    /** The material list as the open slip's menu item "used materials" opens it for S0001. */
    private AcikServislerimKullanilanMalzemeListesi liste() {
        // The "afis" extra names the slip. S0001 holds one seeded material row, which the tests
        // rely on.
        return Ortam.ac(AcikServislerimKullanilanMalzemeListesi.class, new Intent(RuntimeEnvironment.getApplication(),
                AcikServislerimKullanilanMalzemeListesi.class).putExtra("afis", "S0001"));
    }

    /** Long-presses the row and answers the delete question with "Sil". */
    private static void sil(ListView liste, int i) {
        View v = liste.getAdapter().getView(i, null, liste);
        // Calls the long-click listener directly instead of simulating a press, then confirms with
        // the newest AlertDialog's positive button.
        liste.getOnItemLongClickListener().onItemLongClick(liste, v, i, i);
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        soru.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Acikservislerimkullanilanmalzemeekle ekleFormu() {
        AcikServislerimKullanilanMalzemeListesi liste = liste();
        // The menu is used only after the single seeded row has loaded. The list finishes itself
        // when it starts the add form, which the next assert checks.
        satirlar(liste, R.id.listview, 1);
        shadowOf(liste).clickMenuItem(R.id.stok_ekle);
        assertTrue(liste.isFinishing());
        return Ortam.ac(Acikservislerimkullanilanmalzemeekle.class, Ortam.sonraki(liste));
    }

    @Test
    public void malzemeListelenirVeSatirSilinir() throws SQLException {
        AcikServislerimKullanilanMalzemeListesi liste = liste();
        ListView lv = satirlar(liste, R.id.listview, 1);
        String s = satir(lv, 0);
        // The seeded row shows quantity 2.000 ADET, the stock code with its name, and 300.00 in
        // lira.
        assertTrue(s, s.contains("2.000 ADET") && s.contains("ST001 - Filtre Kartuşu") && s.contains("₺ 300.00"));

        sil(lv, 0);
        // After the delete, a snackbar confirms it, the list reloads to zero rows, and the table
        // has no row left for the slip.
        gosterir(liste, liste.getString(R.string.kullanilanmalzsilindi));
        satirlar(liste, R.id.listview, 0);
        assertEquals("0", sorgu("SELECT COUNT(*) FROM kullanilan_malzemeler WHERE afis = 'S0001'"));
    }

    @Test
    public void stokDovizVeDepoSecilerekMalzemeEklenir() throws SQLException {
        Acikservislerimkullanilanmalzemeekle form = ekleFormu();
        // Picking the stock fills in the code, name, unit, price 150.0000 and default depot D01,
        // and the currency defaults to lira.
        sec(form, R.id.kmstokkod, ServisBulunanStoklar.class, R.id.listview, "ST001 - Filtre Kartuşu");
        assertEquals("ST001 Filtre Kartuşu ADET 150.0000 D01", metin(form, R.id.kmstokkod) + " " + metin(form, R.id.kmstokadi)
                + " " + metin(form, R.id.kmstokbirim) + " " + metin(form, R.id.kmstokfiyat) + " " + metin(form, R.id.kmstokdepokod));
        assertEquals("₺ - " + form.getString(R.string.turklirasi), metin(form, R.id.kmstokdovkod));

        yaz(form, R.id.kmstokmiktar, "2");
        String euro = "€ - " + form.getString(R.string.euro);
        // The currency row is found by its visible text: the symbol and the localized name joined
        // by " - ".
        sec(form, R.id.kmstokdovkod, DovizKurlariListesi.class, R.id.listview, euro);
        yaz(form, R.id.edittext_satisk1, "10");
        yaz(form, R.id.edittext_satisk2, "10");
        yaz(form, R.id.edittext_satisk3, "10");
        // Worked trace: 2 × 150 = 300.00 in the stock's price currency. At the stored rate of
        // 35.4000 that is 10620.00 in lira. Three successive 10% discounts give 10620 × 0.9 × 0.9
        // × 0.9 = 7741.98 net.
        assertEquals("300.00 10620.00 7741.98", metin(form, R.id.kmstoktutar) + " " + metin(form, R.id.kmstoktutartl)
                + " " + metin(form, R.id.kmstoknettutartl));
        sec(form, R.id.kmstokdepokod, IlgiliDepoListesi.class, R.id.listview, "D02");

        form.findViewById(R.id.kmbutton_stokekle).performClick();
        // Saving finishes the form, and waiting on isFinishing lets the server write the row
        // before it is read back.
        Ortam.bekle(form::isFinishing);
        // The highest refno is the row just added. It holds the third discount 10.00, currency
        // code E, the rate, both totals, kdv 18 and the depot changed to D02.
        assertEquals("ST001 2.000 300.00 10.00 E 35.4000 10620.00 7741.98 18 D02", sorgu("SELECT CONCAT_WS(' ', stokkod, miktar,"
                + " tutar, iskonto3, dovkod, dovkur, tutartl, nettutar, kdv, depokod) FROM kullanilan_malzemeler WHERE refno = (SELECT MAX(refno) FROM kullanilan_malzemeler)"));
        // The form reopens the list. The list now has the seeded row plus the new one at index 1,
        // which shows the net lira total.
        AcikServislerimKullanilanMalzemeListesi liste = Ortam.ac(AcikServislerimKullanilanMalzemeListesi.class, Ortam.sonraki(form));
        assertTrue(satir(satirlar(liste, R.id.listview, 2), 1).contains("₺ 7741.98"));
    }

    @Test
    public void stokSecicideOkunanBarkodStoguBulur() {
        Acikservislerimkullanilanmalzemeekle form = ekleFormu();
        assertTrue(form.findViewById(R.id.kmstokkod).performLongClick());
        ServisBulunanStoklar secici = Ortam.ac(ServisBulunanStoklar.class, Ortam.sonraki(form));
        // The stock picker lists two stocks before the scan and only the matching stock after it.
        satirlar(secici, R.id.listview, 2);
        shadowOf(secici).clickMenuItem(R.id.stokbarkodokut);
        Intent tarayici = Ortam.sonraki(secici);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        // The scanner activity is never run; its success result is delivered straight to the
        // picker.
        shadowOf(secici).receiveResult(tarayici, CommonStatusCodes.SUCCESS, barkod("8690000000028"));
        ListView lv = satirlar(secici, R.id.listview, 1);
        assertTrue(satir(lv, 0), satir(lv, 0).contains("ST002 - Pompa Motoru"));
    }

    @Test
    public void yenilenenListedenAcilanTlSatiriGuncellenir() throws Exception {
        AcikServislerimKullanilanMalzemeListesi liste = liste();
        satirlar(liste, R.id.listview, 1);
        SwipeRefreshLayout yenile = liste.findViewById(R.id.yenile);
        // The swipe gesture is not performed here. Instead, the listener kept in
        // SwipeRefreshLayout's private mListener field is read by reflection and called, as a
        // swipe would call it.
        Field dinleyici = SwipeRefreshLayout.class.getDeclaredField("mListener");
        dinleyici.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) dinleyici.get(yenile)).onRefresh();
        // The list must again hold exactly one row before the tap, so the edit form opens from the
        // reloaded data.
        ListView lv = satirlar(liste, R.id.listview, 1);
        tikla(lv, "ST001");
        Acikservislerimkullanilanmalzemeguncelle form = Ortam.ac(Acikservislerimkullanilanmalzemeguncelle.class,
                Ortam.sonraki(liste));
        assertEquals("₺ - " + form.getString(R.string.turklirasi), metin(form, R.id.kmstokdovkod));

        yaz(form, R.id.kmstokmiktar, "3");
        // Quantity 3 × price 150 = 450.00. In lira with no discount, the net equals the total.
        assertEquals("450.00", metin(form, R.id.kmstoktutar));
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        Ortam.bekle(form::isFinishing);
        // refno 1 is the seeded row. The update keeps currency code L and writes 3.000, with
        // 450.00 in both tutar and nettutar.
        assertEquals("3.000 450.00 L 450.00", sorgu("SELECT CONCAT_WS(' ', miktar, tutar, dovkod, nettutar)"
                + " FROM kullanilan_malzemeler WHERE refno = 1"));
        // After saving, the edit form returns to the material list.
        assertEquals(AcikServislerimKullanilanMalzemeListesi.class.getName(), Ortam.sonraki(form).getComponent().getClassName());
    }

    @Test
    public void eksikAlanlarUyarirVeKaydetmez() throws SQLException {
        Acikservislerimkullanilanmalzemeekle form = ekleFormu();
        // Saving an empty form flags the first missing field, the stock code. Each later press
        // moves the error on, first to quantity and then to depot.
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        String zorunlu = form.getString(R.string.error_field_required);
        assertEquals(zorunlu, ((EditText) form.findViewById(R.id.kmstokkod)).getError().toString());

        sec(form, R.id.kmstokkod, ServisBulunanStoklar.class, R.id.listview, "ST002");
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        assertEquals(zorunlu, ((EditText) form.findViewById(R.id.kmstokmiktar)).getError().toString());

        yaz(form, R.id.kmstokmiktar, "1");
        // Clearing the depot that the stock pick filled in leaves depot as the only missing field.
        // That error appears after a wait, so the check polls for it.
        yaz(form, R.id.kmstokdepokod, "");
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        EditText depo = form.findViewById(R.id.kmstokdepokod);
        Ortam.bekle(() -> depo.getError() != null);
        assertEquals(zorunlu, depo.getError().toString());
        assertFalse(form.isFinishing());
        // The count is still the one seeded row, so nothing was saved.
        assertEquals("1", sorgu("SELECT COUNT(*) FROM kullanilan_malzemeler WHERE afis = 'S0001'"));
    }

    @Test
    public void silinmisSatiraIslemHataGosterir() throws SQLException {
        AcikServislerimKullanilanMalzemeListesi liste = liste();
        ListView lv = satirlar(liste, R.id.listview, 1);
        tikla(lv, "ST001");
        // The edit intent is captured before the rows are removed, so the form later opens on a
        // row that no longer exists.
        Intent duzenle = Ortam.sonraki(liste);
        // Wraps a DELETE of every material row in a SELECT over its OLD TABLE, so the single-value
        // query helper can run a statement that changes data.
        sorgu("SELECT COUNT(*) FROM OLD TABLE (DELETE FROM kullanilan_malzemeler)");

        // Deleting the vanished row from the stale list shows the generic error instead of the
        // deleted message.
        sil(lv, 0);
        gosterir(liste, liste.getString(R.string.birhataolustu));

        Acikservislerimkullanilanmalzemeguncelle form = Ortam.ac(Acikservislerimkullanilanmalzemeguncelle.class, duzenle);
        // Saving the missing row also shows the error, and the form stays open.
        form.findViewById(R.id.kmbutton_stokekle).performClick();
        gosterir(form, form.getString(R.string.birhataolustu));
        assertFalse(form.isFinishing());
    }

    @Test
    public void servisFisineMusterininCihaziAranipSecilir() {
        // The device picker opens for customer M001 with an empty "sisno" serial filter.
        ServisBulunanCihazlar secici = Ortam.ac(ServisBulunanCihazlar.class, new Intent(RuntimeEnvironment.getApplication(),
                ServisBulunanCihazlar.class).putExtra("kodu", "M001").putExtra("firmaunvan", "Ege Makina A.Ş.")
                .putExtra("sisno", ""));
        ListView lv = satirlar(secici, R.id.cihazlistesi, 3);
        assertTrue(satir(lv, 0).contains("SN1001") && satir(lv, 2).contains("SND101"));

        SearchView ara = secici.findViewById(R.id.txtsearch);
        // Submitting "Termo" narrows three devices to the one whose row shows SND101. Clearing the
        // query without submitting brings back all three.
        ara.setQuery("Termo", true);
        assertTrue(satir(satirlar(secici, R.id.cihazlistesi, 1), 0).contains("SND101"));
        ara.setQuery("", false);
        satirlar(secici, R.id.cihazlistesi, 3);

        shadowOf(secici).clickMenuItem(R.id.barkodokut);
        Intent tarayici = Ortam.sonraki(secici);
        assertEquals(BarcodeScanner.class.getName(), tarayici.getComponent().getClassName());
        // A scanned serial leaves only the matching device, which is then tapped.
        shadowOf(secici).receiveResult(tarayici, CommonStatusCodes.SUCCESS, barkod("SND101"));
        tikla(satirlar(secici, R.id.cihazlistesi, 1), "SND101");
        assertTrue(secici.isFinishing());
        Intent sonuc = shadowOf(secici).getResultIntent();
        // The tap finishes the picker with result code 3 and returns the customer code, serial,
        // brand and model as extras.
        assertEquals(3, shadowOf(secici).getResultCode());
        assertEquals("M001 SND101 Termo T20", sonuc.getStringExtra("kodu") + " " + sonuc.getStringExtra("SISTEM_NO") + " "
                + sonuc.getStringExtra("MARKA") + " " + sonuc.getStringExtra("MODEL"));
    }
}
